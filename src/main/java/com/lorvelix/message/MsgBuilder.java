/*
 * Builds the database records for one-to-one and group chat messages and their mailbox entries,
 * and edits the JSON reserve string those records carry. The message factories set direction, jid,
 * time and status, then pass the reserve through getOrCreateMsgUuid and putMsgUuid so the record
 * carries a muuid. The mailbox builders take a display name and avatar from the user and group
 * caches. For an uncached user they start an async load that later patches the stored avatar.
 * packPayload frames a JSON message and optional file bytes into one buffer.
 */
package com.lorvelix.message;

import android.text.TextUtils;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.UserInfoLoader;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.protocol.util.IntPacket;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.JsonUtil;
import com.lorvelix.util.StorageUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBuilder {

    /**
     * Uses msgId itself as msg_uuid. A received message also stores the numeric msgid as text,
     * while a sent one leaves msgid unset.
     */
    public static QdOneMsg createOneMsg(String msgId, String jid, long msgid, long _time, int stat, boolean isSend, String oldReserve){
        QdOneMsg qdOneMsg = new QdOneMsg();
        if(isSend){
            qdOneMsg.direct = 0;
        }else{
            qdOneMsg.direct = 1;
            qdOneMsg.msgid = String.valueOf(msgid);
        }


        qdOneMsg.jid = jid;
        qdOneMsg._time = _time;
        qdOneMsg.stat = stat;

        qdOneMsg.msg_uuid = msgId;

        // A non-null muuid already present in oldReserve is kept rather than replaced by msgId. A
        // null result, which comes from an unparsable oldReserve, leaves reserve unset.
        String reserve = putMsgUuid(msgId, oldReserve);
        if(!TextUtils.isEmpty(reserve)){
            qdOneMsg.reserve = reserve;
        }

        return qdOneMsg;
    }

    /**
     * Identity fields come from createOneMsgWithId; content and type are then set, and
     * read_destroy is set to 0.
     */
    public static QdOneMsg createOneTextMsg(int msgType, String msgId, String content, boolean isSend, String jid, int stat, long _time, String oldReserve){
        QdOneMsg qdOneMsg = createOneMsgWithId(jid, msgId, _time, stat, isSend, oldReserve);
        qdOneMsg.content = content;
        qdOneMsg.msgtype = msgType;
        qdOneMsg.read_destroy = 0;
        return qdOneMsg;
    }

    /**
     * Unlike createOneMsg, this stores msgId as given in both directions. The muuid is reused from
     * oldReserve when present and otherwise is a fresh random UUID, so rebuilding a message from
     * its saved reserve keeps the same muuid.
     */
    private static QdOneMsg createOneMsgWithId(String jid, String msgId, long _time,
                                        int stat, boolean isSend, String oldReserve){
        QdOneMsg qdOneMsg = new QdOneMsg();
        if(isSend){
            qdOneMsg.direct = 0;
        }else{
            qdOneMsg.direct = 1;
        }

        qdOneMsg.jid = jid;
        qdOneMsg._time = _time;
        qdOneMsg.stat = stat;


        qdOneMsg.msgid = msgId;

        String msgUuid = getOrCreateMsgUuid(oldReserve);
        qdOneMsg.msg_uuid = msgUuid;
        String reserve = putMsgUuid(msgUuid, oldReserve);
        if(!TextUtils.isEmpty(reserve)){
            qdOneMsg.reserve = reserve;
        }
        return  qdOneMsg;
    }

    /**
     * Group counterpart of createOneTextMsg; groupStat is stored as gstat, and jid is what
     * toGroupMailBox later passes as from_jid.
     */
    public static QdGroupMsg  createGroupTextMsg(int msgType, long gid, String msgId, String content, boolean isSend, String jid, int stat, long _time, int groupStat, String oldReserve){
        QdGroupMsg qdOneMsg = createGroupMsgWithId(gid, msgId, isSend, jid, _time, stat, groupStat, oldReserve);
        qdOneMsg.content = content;
        qdOneMsg.msgtype = msgType;
        return qdOneMsg;
    }

    private static QdGroupMsg  createGroupMsgWithId(long gid, String msgId, boolean isSend, String jid, long _time, int stat, int gstat, String oldReserve){
        QdGroupMsg qdOneMsg = new QdGroupMsg();

        qdOneMsg.gid = gid;

        if(isSend){
            qdOneMsg.direct = 0;
        }else{
            qdOneMsg.direct = 1;
        }

        qdOneMsg.jid = jid;
        qdOneMsg._time = _time;
        qdOneMsg.stat = stat;


        // String.valueOf turns a null msgId into the text "null" here.
        qdOneMsg.msgid = String.valueOf(msgId);


        qdOneMsg.gstat = gstat;

        String msgUuid = getOrCreateMsgUuid(oldReserve);
        qdOneMsg.msg_uuid = msgUuid;
        String reserve = putMsgUuid(msgUuid, oldReserve);
        if(!TextUtils.isEmpty(reserve)){
            qdOneMsg.reserve = reserve;
        }
        return qdOneMsg;
    }

    /**
     * Builds a one-to-one entry with mail_type 0, keyed by msg.jid, recording the current user as
     * from_jid and from_nick. Both UserSession lookups must return non-null.
     */
    public static MailBox toMailBox(QdOneMsg msg, String body, int stat){
        return createMailBox(msg.jid, 0, null, msg._time, body, msg.rowid, msg.msgtype, UserSession.getCurrentUser().jid,
                            UserSession.getUserInfo().getName(), stat, msg.msg_uuid);
    }

    /**
     * Builds a group entry with mail_type 1, keyed by the gid as text, which getContactAvatar
     * parses back with Long.parseLong.
     */
    public static MailBox toGroupMailBox(QdGroupMsg msg, String groupName, String desc, String from_nick, int stat){
        return createMailBox(String.valueOf(msg.gid), 1, groupName, msg._time, desc, msg.rowid, msg.msgtype, msg.jid,
                from_nick, stat, msg.msg_uuid);
    }

    /**
     * The name is groupName when given. Otherwise it is the from_nick of a one-to-one message from
     * someone other than the current user. Failing both, it is the cached contact name, which may
     * be null. A one-to-one entry needs a non-null from_jid, since equals is called on it.
     */
    public static MailBox createMailBox(String mailId, int mail_type, String groupName,
                                        final long _time, String body, long msgId, int msgType,
                                        String from_jid, String from_nick, int stat, String msgUuid){
        MailBox mailbox = new MailBox();
        mailbox.mail_id = mailId;
        mailbox.mail_type = mail_type;
        // May be null for an uncached user while a background load updates the stored avatar
        // later.
        mailbox.icon = getContactAvatar(mailId,mail_type);
        mailbox._time = _time;
        mailbox.body =body;
        mailbox.from_jid = from_jid;
        if (from_nick != null) {
            mailbox.from_nick = from_nick;
        }
        mailbox.msg_type = msgType;
        mailbox.msg_id = msgId;
        mailbox.stat = stat;
        if(TextUtils.isEmpty(groupName)){
            if(mail_type == 0 && !from_jid.equals(UserSession.getCurrentUser().jid) && !TextUtils.isEmpty(from_nick)){
                mailbox.name = from_nick;
            }else {
                String name = getContactName(mailId, mail_type);
                mailbox.name = name;
            }
        }else {
            mailbox.name = groupName;
        }

        mailbox.msg_uuid = msgUuid;
        mailbox.shot_snap = 0;

        return mailbox;
    }

    /**
     * 在reserve中加入推送用的昵称、描述和保留时间
     */
    public static String buildPushReserve(QdBaseMsg msg) {
        // Empty content returns the reserve unchanged. Otherwise nickname is taken only for
        // one-to-one messages, and each push field is added only when it is non-empty.
        if (TextUtils.isEmpty(msg.content)) {
            return msg.reserve;
        }
        String nickname = null;
        String desc = null;
        JSONObject reserveJO = null;
        try {
            // Content that is not a JSON object skips only nickname and desc; the push object is
            // still built.
            JSONObject contentJO = new JSONObject(msg.content);
            if (msg instanceof QdOneMsg) {
                if(UserSession.getUserInfo() != null) {
                    nickname = UserSession.getUserInfo().nickname;
                }
            }
            desc = contentJO.optString("desc");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        try {
            String keeptime = null;
            if (TextUtils.isEmpty(msg.reserve)) {
                reserveJO = new JSONObject();
            } else {
                // An unparsable reserve leaves reserveJO null, so the original reserve string is
                // returned.
                reserveJO = new JSONObject(msg.reserve);
                keeptime = reserveJO.optString("keeptime");
            }
            JSONObject pushJO = new JSONObject();
            if(!TextUtils.isEmpty(nickname)){
                pushJO.put("nickname", nickname);
            }
            if(!TextUtils.isEmpty(desc)){
                pushJO.put("desc", desc);
            }
            if(!TextUtils.isEmpty(keeptime)){
                pushJO.put("keeptime", keeptime);
            }
            // put replaces any earlier push object. Example: reserve {"muuid":"a","keeptime":"30"}
            // with group content {"desc":"hi"} gains push {"desc":"hi","keeptime":"30"}.
            reserveJO.put("push", pushJO);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return reserveJO != null ? reserveJO.toString() : msg.reserve;
    }

    /**
     * 4字节长度前缀 + json的utf8数据 + 文件数据
     */
    public static byte[] packPayload(JSONObject message, String path) {
        // Example: 10 bytes of JSON and a 100-byte file give 114 bytes. The length 10 sits in
        // bytes 0-3, the JSON in bytes 4-13, and the file starts at byte 14.
        byte[] utf8JsonByte = TextCodec.encode(message.toString());

        byte[] dat = null;
        // An empty path, or readBytes returning null, sends the JSON alone.
        if (!TextUtils.isEmpty(path)) {
            dat = StorageUtils.readBytes(path);
        }

        int utf8Len = utf8JsonByte.length;
        IntPacket packet = new IntPacket(utf8Len);
        byte[] prefixLenBuffer = packet.toBytes();

        byte[] mediaPk = new byte[4 + utf8Len + (dat != null ? dat.length : 0)];
        System.arraycopy(prefixLenBuffer, 0, mediaPk, 0, 4);
        System.arraycopy(utf8JsonByte, 0, mediaPk, 4, utf8Len);
        if(dat != null && dat.length > 0)
            System.arraycopy(dat, 0, mediaPk, 4 + utf8Len, dat.length);

        return mediaPk;
    }

    /**
     * Returns the reserve's muuid. A new random UUID comes back when reserve is empty,
     * JsonUtil.parseObject gives null, or muuid is missing or empty, because optString yields ""
     * for a missing key.
     */
    public static String getOrCreateMsgUuid(String reserve){
        String msgUuid = null;
        if(!TextUtils.isEmpty(reserve)){
            JSONObject jsonObject = JsonUtil.parseObject(reserve);
            if(jsonObject != null){
                msgUuid = jsonObject.optString("muuid");
            }
        }

        if(TextUtils.isEmpty(msgUuid)){
             msgUuid = UUID.randomUUID().toString();
        }
        return  msgUuid;
    }

    /**
     * Adds muuid only when the key is missing or JSON null, and keeps any existing value. An empty
     * old_reserve starts a fresh object, and invalid JSON returns null. Example: {"a":1} with "u"
     * gains "muuid":"u".
     */
    public static String putMsgUuid(String msgUuid, String old_reserve) {
        JSONObject reserveJO = null;
        try {
            if (TextUtils.isEmpty(old_reserve)) {
                reserveJO = new JSONObject();
                reserveJO.put("muuid", msgUuid);
            } else {
                reserveJO = new JSONObject(old_reserve);
                if(reserveJO.isNull("muuid")){
                    reserveJO.put("muuid", msgUuid);
                }
            }
            return reserveJO.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return  null;
    }

    /**
     * Follows the same keep-existing rule for the receipt key, storing the value as text, so 1
     * becomes "1".
     */
    public static String putReceipt(int value, String old_reserve){
        JSONObject reserveJO = null;
        try {
            if (TextUtils.isEmpty(old_reserve)) {
                reserveJO = new JSONObject();
                reserveJO.put("receipt", String.valueOf(value));
            } else {
                reserveJO = new JSONObject(old_reserve);
                if(reserveJO.isNull("receipt")){
                    reserveJO.put("receipt", String.valueOf(value));
                }
            }
            return reserveJO.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return  null;
    }


    /**
     * mail_type is not used; the uid goes to the user cache, and null comes back when nothing is
     * found.
     */
    public static String getContactName(String uid, int mail_type) {
        String contactName = null;
        String jid = uid;
        UserInfo qdContact = UserInfoCache.getInstance().getUserInfo(jid, true);
        if (qdContact != null) {
            contactName = qdContact.getName();
        }
        return contactName;
    }

    /**
     * For mail_type 0, returns the cached avatar, or null while an async load runs whose success
     * writes the avatar to the stored mailbox and refreshes it through mailBoxHandler. Any other
     * type returns the cached group cover, or "" when the group is uncached. A non-numeric group
     * id throws NumberFormatException.
     */
    public static String getContactAvatar(String uuid, int mail_type) {
        String contactAvatar = null;
        if (mail_type == 0) {
            UserInfo qdContact = UserInfoCache.getInstance().getUserInfo(uuid, true);
            if (qdContact != null) {
                contactAvatar = qdContact.avatar;
            } else {
                UserInfoLoader.getInstance().loadUserInfo(uuid, new ResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        UserInfo contact = (UserInfo)result;
                        MailBoxDAO.updateAvatar(uuid, 0, contact.avatar);

                        ProtocolHandlers.getInstance().mailBoxHandler.update(uuid);
                    }

                    @Override
                    public void onFailure(Object result) {

                    }
                });
            }
        } else {
            contactAvatar = "";
            Group qdGroup = GroupCache.getCachedGroup(Long.parseLong(uuid));
            if (qdGroup != null) {
                contactAvatar = qdGroup.cover;
            }
        }
        return contactAvatar;
    }
}
