package com.lorvelix.common.db.base;

import android.provider.BaseColumns;

import com.lorvelix.common.db.annotate.EADBField;

import java.io.Serializable;

/**
 * Base of the stored beans: the "_id" key column, which parseToEntity maps onto rowid.
 */
public class BaseBean implements Serializable {

    @EADBField(fieldName = BaseColumns._ID, mode = EADBField.EADBFieldMode.Key)
    public long rowid;

    public static class Columns implements BaseColumns {
    }
}
