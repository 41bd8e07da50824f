/*
 * Converts the cursor's current row into an object.
 */
package com.lorvelix.common.db.base;

import android.database.Cursor;

public interface Db2Object {
    Object fromContentValue(Cursor cursor);
}
