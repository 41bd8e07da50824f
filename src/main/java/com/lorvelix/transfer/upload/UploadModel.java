/*
 * Holds one upload's file, checksum, content type and id lists, and converts to and from a stored
 * UploadSession. The id arrays are stored as comma-joined strings, and loadFromSession maps the
 * session's integer status to a TransferStatus.
 */
package com.lorvelix.transfer.upload;

import android.text.TextUtils;

import com.lorvelix.transfer.TransferModel;
import com.lorvelix.transfer.TransferStatus;
import com.lorvelix.db.bean.UploadSession;
import com.lorvelix.util.Base64Util;
import com.lorvelix.util.DigestUtil;
import com.lorvelix.util.Logger;

import java.util.Arrays;

public class UploadModel extends TransferModel {

    private static final String TAG = UploadModel.class.getSimpleName();

    /**
     * The session row id, matched against UploadTask.rowId when deciding whether a session is
     * already queued.
     */
    public long rowId;
    public String checkSum;
    public String contentType;
    public String sourcePath;
    public String[] jids;
    public String[] gids;

    /**
     * Joins with commas and no trailing separator: {"a","b","c"} gives "a,b,c", and a null or
     * empty array gives "".
     */
    public String joinIds(String[] ids) {
        String str = "";
        if (ids != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                if (i != ids.length - 1) {
                    sb.append(ids[i]).append(",");
                } else {
                    sb.append(ids[i]);
                }
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * The inverse of joinIds: "a,b" gives {"a","b"}, while null or "" gives null, so an array that
     * was empty or null comes back as null.
     */
    public String[] splitIds(String string) {
        String[] array = null;
        if (!TextUtils.isEmpty(string)) {
            try {
                array = string.split(",");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Digests the file with DigestUtil.md5File and Base64-encodes the bytes; the result is null
     * when the digest is null, and uploadTask treats an empty result as a failure.
     */
    public String computeChecksum(String filePath) {
        String encodeStr = null;
        byte[] md5Hash = DigestUtil.md5File(filePath);
        if (md5Hash != null) {
            Logger.info(TAG, "md5Hash:" + Arrays.toString(md5Hash));
            encodeStr = Base64Util.encode(md5Hash);
        } else {
            Logger.warn(TAG, "md5Hash:null");
        }
        if (encodeStr != null) {
            Logger.info(TAG, "encode:" + encodeStr);
        } else {
            Logger.warn(TAG, "encode:null");
        }
        return encodeStr;
    }

    @Override
    public String toString() {
        return "UploadModel [checkSum=" + checkSum + ", contentType=" + contentType + ", sourcePath="
                + sourcePath + ", jids=" + Arrays.toString(jids) + ", gids=" + Arrays.toString(gids)
                + ", fileName=" + fileName + ", fileType=" + fileType + ", status=" + status + "]";
    }

    public void loadFromSession(UploadSession session) {
        this.rowId = session.rowid;
        this.fileName = session.filename;
        this.fileType = session.file_type;
        this.checkSum = session.checksum;
        this.sourcePath = session.source_path;
        this.contentType = session.content_type;
        this.jids = splitIds(session.jids);
        this.gids = splitIds(session.gids);

        // Only three stored codes are mapped; any other value leaves status unchanged.
        switch (session.status) {
            case 2147483647:
                status = TransferStatus.PENDING;
                break;
            case -1:
                status = TransferStatus.FAILED;
                break;
            case 0:
                status = TransferStatus.SUCCESS;
                break;
        }
    }
}
