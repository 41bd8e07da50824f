package com.lorvelix.db.dao;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.UploadSession;
import com.lorvelix.transfer.TransferStatus;
import com.lorvelix.transfer.upload.UploadModel;
import com.lorvelix.transfer.upload.UploadTask;

import java.util.List;

/**
 * Static helpers over the UploadSession table, the stored upload queue.
 */
public class UploadSessionDAO {

    /**
     * Stores the task's model and returns the new row id.
     */
    public static long insert(UploadTask task) {
        UploadModel model = task.model;
        UploadSession session = new UploadSession();
        session.filename = model.fileName;
        session.file_type = model.fileType;
        session.checksum = model.checkSum;
        session.source_path = model.sourcePath;
        session.content_type = model.contentType;
        session.jids = model.joinIds(model.jids);
        session.gids = model.joinIds(model.gids);
        session.status = model.status;
        return IMDBHelper.getInstance().saveBindId(session);
    }

    public static int deleteRecordById(long rowId) {
        return IMDBHelper.getInstance().delete(UploadSession.TABLE_NAME, BaseColumns._ID + "=?",
                new String[]{String.valueOf(rowId)});
    }

    public static int updateTaskStatusById(int status, long rowId) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return IMDBHelper.getInstance().update(UploadSession.TABLE_NAME, values, BaseColumns._ID + "=?",
                new String[]{String.valueOf(rowId)});
    }

    public static List<UploadSession> queryAllTask() {
        return IMDBHelper.getInstance().queryAll(UploadSession.class, null, null, null, null);
    }

    /**
     * The uploads that failed after their retries.
     */
    public static List<UploadSession> queryAllErrorTask() {
        return IMDBHelper.getInstance().queryAll(UploadSession.class, "status=?",
                new String[]{String.valueOf(TransferStatus.FAILED)}, null, null);
    }
}
