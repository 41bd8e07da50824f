package com.lorvelix.db.dao;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.UGCJob;

/**
 * Static helpers over the UGCJob table.
 */
public class UGCJobDAO {

    public static int delJob(String sourcePath) {
        return IMDBHelper.getInstance().delete(UGCJob.TABLE_NAME, "source_path=?", new String[]{sourcePath});
    }
}
