/*
 * Builds a receipt-type one-to-one record whose JSON content reports a status and type for a user
 * id and an optional group id.
 */
package com.lorvelix.message;

import android.text.TextUtils;

import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.protocol.base.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgBuilder {

    public static QdOneMsg createSystemMsg(String msgUuid, String uuid, Long gid, int status, int nType) {

        long time = System.currentTimeMillis();
        // Passes the current time in milliseconds as msgid and in seconds as _time, with stat 1
        // and isSend true. The record therefore counts as sent, and msgid stays unset.
        QdOneMsg qdOneMsg = MsgBuilder.createOneMsg(msgUuid, uuid, time, time/1000, 1, true, null);

        JSONObject reserveJson = null;
        try {
            if (TextUtils.isEmpty(qdOneMsg.reserve)) {
                reserveJson = new JSONObject();
            } else {
                reserveJson = new JSONObject(qdOneMsg.reserve);
            }
            reserveJson.put("messagesubtype", MsgType.MessageType_10012.MessageSubType.MSG_RECEIPT);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The reserve ends with muuid, messagesubtype and receipt "1"; an existing receipt would
        // be kept.
        qdOneMsg.reserve = MsgBuilder.putReceipt(1, reserveJson.toString());

        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("status", status);
            // gid is left out of the content when null.
            if (gid != null) {
                json.put("gid", gid);
            }
            json.put("type", nType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        qdOneMsg.msgtype = MsgType.MSG_RECEIPT;
        qdOneMsg.content = json.toString();

        return qdOneMsg;
    }
}
