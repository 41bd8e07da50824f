/*
 * Pulls group messages from the server into the local store and sends the user's own group
 * messages out. getGroupMessages builds a service-envelope request, and requestServiceMessages
 * hands it to PacketManager. Its callbacks feed either insertMissingMessages (catch-up, offset 0)
 * or handleServiceMessages (history page, offset > 0), and both route each message through
 * processMessage to a type-specific save and then saveGroupMessage, which may update the mailbox
 * and post a notification. Catch-up requests for one group are serialized by the pendingGroupIds
 * map, and each finished batch re-requests from its last message id until the server returns none.
 * Sending goes through deliverMsg, which checks the network, encodes the content and reports
 * status 1 or 2 to the database, the mailbox and sendStateHandler.
 */
package com.lorvelix.engine;

import android.text.TextUtils;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;
import campus.protocol.messages.qd_service_envelope;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.callback.TaskBase;
import com.lorvelix.connection.ConnectManager;
import com.lorvelix.connection.PacketManager;
import com.lorvelix.db.IMDBHelper;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.dao.ConfigDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdGroupMsgDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.entity.SaveRet;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.message.GroupMsgContents;
import com.lorvelix.message.MediaMsgCodec;
import com.lorvelix.message.MsgBuilder;
import com.lorvelix.message.MsgContentFactory;
import com.lorvelix.message.MsgIdGenerator;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.message.model.content.IMsgContent;
import com.lorvelix.message.model.reserve.ReserveInfo;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.protocol.model.GetServiceMessagesReq;
import com.lorvelix.protocol.model.GetServiceMessagesResp;
import com.lorvelix.protocol.model.GroupDeliverMessageReq;
import com.lorvelix.protocol.model.GroupDeliverMessageResp;
import com.lorvelix.protocol.util.ProtocolUtils;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.NetworkState;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.Logger;
import com.lorvelix.util.NotificationHelper;
import com.lorvelix.util.TrackLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEngine {

    /**
     * Lazily created singleton; volatile lets the double-checked locking in getInstance publish a
     * fully constructed object.
     */
    private static volatile GroupEngine instance;

    private GroupEngine() {
    }

    /**
     * The unlocked first check skips locking once the instance exists; the second check inside the
     * lock stops two threads that both saw null from each creating one.
     */
    public static GroupEngine getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (GroupEngine.class) {
            if (instance == null)
                instance = new GroupEngine();
        }
        return instance;
    }

    /******************************************* getGroupMessages Section **************************************************/
    private HashMap<String, Boolean> pendingGroupIds = new HashMap<String, Boolean>();

    /**
     * An offset of zero asks for new messages after msgId (catch-up) and is guarded by
     * pendingGroupIds so only one such request per group is in flight. A positive offset is a
     * history page, as requested by loadGroupMessages, and skips the guard. The listener is only
     * used when offset is positive. A second catch-up call for a group already pending returns
     * without any callback.
     */
    public void getGroupMessages(final long groupId, long msgId, int offset, final ResultListener listener) {
        final boolean hasOffset = offset > 0;
        if (!hasOffset) {
            // The guard key is the group id as a decimal string. It is cleared on timeout, on
            // failure, on a non-zero ret, on null or empty envelopes, and when a batch finishes.
            Boolean pending = pendingGroupIds.get(String.valueOf(groupId));
            if (pending != null && pending) {
                Logger.info("GroupEngine", "gid:" + groupId + ", msgid:" + msgId + ", offset:" + offset + " do nothing.");
                return;
            } else {
                pendingGroupIds.put(String.valueOf(groupId), true);
            }
        }
        List<qd_service_envelope> serviceList = new ArrayList<qd_service_envelope>();
        // refer_to carries the group id as a string, which the response handler parses back with
        // Long.parseLong.
        qd_service_envelope.Builder msgBuilder = new qd_service_envelope.Builder().refer_to(String.valueOf(groupId)).message_id(msgId);
        // message_offset is left unset for catch-up requests, so the server sees only the message
        // id.
        if (offset > 0) msgBuilder.message_offset(offset);
        serviceList.add(msgBuilder.build());
        Logger.info("GroupEngine", "getGroupMsg >>> build");
        requestServiceMessages(groupId, serviceList, hasOffset, listener);
    }

    /**
     * 申请服务器离线消息
     */
    private void requestServiceMessages(final long groupId, List<qd_service_envelope> service_envelopes, final boolean hasOffset, final ResultListener listener) {
        // Each failure callback either clears the guard key for catch-up requests or forwards the
        // failure to the listener for history requests. The key cleared here is the requested
        // groupId, while the success path in insertMissingMessages clears the gid parsed from each
        // envelope.
        Logger.info("GroupEngine", "getGroupMsg >>> service_envelopes >>> " + service_envelopes.size());
        GetServiceMessagesReq getServiceMessagesReq = new GetServiceMessagesReq(service_envelopes);
        TrackLog.log("get_service_msgs_req seriid: " + getServiceMessagesReq.getMailerSerial());
        PacketManager.getInstance().addPacket(getServiceMessagesReq, new TaskBase(getServiceMessagesReq.getMailerSerial()) {

            @Override
            public void run() {
                // run() is the timeout path; a timed-out history request gets onFailure(null).
                if (!hasOffset){
                    pendingGroupIds.remove(String.valueOf(groupId));
                } else if (listener != null) {
                    listener.onFailure(null);
                }
            }

            @Override
            public void onSuccess(Object entity) {
                GetServiceMessagesResp resp = new GetServiceMessagesResp((qd_mailer) entity);
                // Only ret 0 is processed; any other value is handled like a failure, passing the
                // raw mailer entity to a history listener.
                if (resp.ret == 0) {
                    ConnectManager.getInstance().startMsgTimer();
                    List<qd_service_envelope> service_envelopes = resp.serviceEnvelopes;
                    if (service_envelopes != null && !service_envelopes.isEmpty()) {
                        final int size = service_envelopes.size();
                        for (int i = 0; i < size; i++) {
                            qd_service_envelope envelope = service_envelopes.get(i);
                            long gid = Long.parseLong(envelope.refer_to);
                            // A missing last_message_id or unread_message_count becomes 0, which
                            // skips the recount below.
                            Long readId = envelope.last_message_id == null ? 0L : envelope.last_message_id.longValue();
                            Integer unreadCount = envelope.unread_message_count == null ? 0 : envelope.unread_message_count;
                            if (unreadCount != 0 && readId > 0) {
                                long localLastRead = ConfigDataDAO.queryGroupReadId(gid);
                                // The server's count is replaced by the gap between the server's
                                // last message id and the locally stored read id, minus the
                                // messages delivered in this envelope. Example: readId 120, local
                                // read id 100 and 5 messages give 120 - 100 - 5 = 15; a negative
                                // result is clamped to 0.
                                unreadCount = (int) (readId - localLastRead) - envelope.messages.size();

                                if (unreadCount < 0) unreadCount = 0;
                            }
                            // For history requests the listener's onSuccess is called once per
                            // envelope, after that envelope's messages are stored.
                            if (!hasOffset) {
                                insertMissingMessages(gid, unreadCount, envelope.messages, readId);
                            } else {
                                handleServiceMessages(gid, envelope.messages);
                                if (listener != null) listener.onSuccess(null);
                            }
                        }
                    } else {
                        // An empty envelope list ends the catch-up chain, so the guard is released
                        // here.
                        if (!hasOffset) {
                            pendingGroupIds.remove(String.valueOf(groupId));
                        }
                    }
                }else{
                    if (!hasOffset) {
                        pendingGroupIds.remove(String.valueOf(groupId));
                    } else if (listener != null) {
                        listener.onFailure(entity);
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                if (!hasOffset) {
                    pendingGroupIds.remove(String.valueOf(groupId));
                } else if (listener != null) {
                    listener.onFailure(o);
                }
            }
        });
    }

    /**
     * 处理服务器离线历史消息
     */
    private void insertMissingMessages(long gid, int unreadCount, List<qd_message> messages, long readId) {
        // msgGetIdStart is the id of the first delivered message; it stays 0 when the batch is
        // empty, which skips the placeholder step.
        int size = 0;
        long msgGetIdStart = 0;
        if (messages != null && messages.size() > 0) {
            size = messages.size();
            msgGetIdStart = messages.get(0).message_id;
        }
        // Messages the server counted as unread but did not send are filled with "invalid"
        // placeholder rows with status -1 and ids just below the first delivered one. Example:
        // first id 50 and unreadCount 3 give start 47 and placeholders 47, 48 and 49.
        // processMessage does not treat a stat -1 row as already stored, and loadGroupMessages
        // looks for these rows to fetch their content.
        if (unreadCount > 0 && msgGetIdStart > 0) {
            Logger.info("GroupEngine", "execute insert invalid msg. msgGetIdStart:" + msgGetIdStart + ",unread:" + unreadCount);
            long start = msgGetIdStart - unreadCount;
            // A negative start means the recount exceeded the first id; no placeholders are
            // written then.
            if (start >= 0) {
                for (int k = 0; k < unreadCount; k++) {
                    QdGroupMsgDAO.save(MsgBuilder.createGroupTextMsg(MsgType.MSG_GROUP_TEXT, gid,
                            String.valueOf(k + start), "invalid", false, "0", -1, 0L, 0, null));
                }
            } else {
                Logger.info("GroupEngine", "start < 0 so is error...");
            }
        }

        if (messages != null && size != 0) {
            boolean needUpdateRecent = false;
            int i = 0;
            // unread starts as placeholders plus delivered messages and is lowered for each
            // message sent by the current user, each message whose type is not text, audio, image,
            // video or URL, and each message already stored; a message matching two of these is
            // subtracted twice. Example: 3 placeholders and 4 messages, one of them the user's
            // own, give 3 + 4 - 1 = 6.
            int unread = unreadCount + size;
            String owner = UserSession.getCurrentUser().jid;
            if (messages != null && messages.size() > 0) {
                // Only the message at this index is flagged as last, so the mailbox and
                // notification follow the last non-refresh message in the list; if every message
                // is a refresh the index is -1 and none is flagged.
                int lastValidIndex = findLastValidIndex(messages);
                for (qd_message m : messages) {
                    // 过滤自己的消息
                    if (m.sender_jid != null && m.sender_jid.equals(owner)) {
                        unread--;
                    }
                    if (m.message_type != MsgType.MSG_GROUP_TEXT && m.message_type != MsgType.MSG_GROUP_AUDIO
                            && m.message_type != MsgType.MSG_GROUP_IMAGE
                            && MsgType.MSG_GROUP_VIDEO != m.message_type && MsgType.MSG_GROUP_URL != m.message_type) {
                        unread--;
                    }
                    // unread is passed as it stands at this point, so the last message carries the
                    // count after all earlier subtractions.
                    int ret = processMessage(gid, m, (lastValidIndex == i), unread, false);
                    if (ret == 1) needUpdateRecent = true;
                    else if (ret < 0) unread--;
                    i++;
                    // After the final message the read id is advanced to its id, the guard is
                    // released and a new catch-up request is issued from that id; the chain
                    // repeats until a batch arrives with no messages.
                    if (i == size) {
                        ConfigDataDAO.saveOrUpdate(gid, ProtocolUtils.convert(m.message_id));
                        Logger.info("WLTest", "gid:" + gid + " handle finished.");
                        pendingGroupIds.remove(String.valueOf(gid));
                        getGroupMessages( gid, ProtocolUtils.convert(m.message_id), 0, null);
                    }
                }
            }
        } else {
            // With no messages delivered, the server's last message id becomes the stored read id
            // and the guard is released.
            ConfigDataDAO.saveOrUpdate(gid, readId);
            pendingGroupIds.remove(String.valueOf(gid));
        }
    }

    /**
     * Scans from the end for the first message that is not a background-refresh type. Example:
     * types TEXT, IMAGE, BACKGROUND_REFRESH give index 1; a null or empty list gives -1.
     */
    private int findLastValidIndex(List<qd_message> messages) {
        int ret = -1;
        if (messages != null && messages.size() > 0) {
            int size = messages.size();
            for (int i = size - 1; i >= 0; i--) {
                qd_message message = messages.get(i);
                if (message.message_type != MsgType.MSG_GROUP_BACKGROUND_REFRESH) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * History messages are stored with isLastMessage false and unread 0, so they never update the
     * mailbox or notify, and saveGroupMessage routes them to updateHistory.
     */
    private void handleServiceMessages(long gid, List<qd_message> service_messages) {
        if (service_messages != null) {
            int size = service_messages.size();
            for (int k = 0; k < size; k++) {
                qd_message m = service_messages.get(k);
                processMessage(gid, m, false, 0, true);
            }
        }
    }

    /**
     * 返回值:
     * -1 该消息已经被插入了
     * 0 该消息未被插入
     */
    private int processMessage(long gid, qd_message m, boolean isLastMessage, int unread, boolean isHistory) {
        // Looks up an existing row by group, server message id and direction (0 when the current
        // user sent it, 1 otherwise). A row whose stat is not -1 counts as stored and yields -1; a
        // missing row or a placeholder is saved again. Type 20014 messages are routed by the
        // messagesubtype field of their decoded extra JSON; text and QR-code bodies are stored as
        // decoded text, images and audio go through MediaMsgCodec, and any other type is ignored.
        int ret = 0;
        String owner = UserSession.getCurrentUser().jid;
        int direct = owner.equals(m.sender_jid) ? 0 : 1;
        String msgId = String.valueOf(m.message_id);
        QdGroupMsg msg = QdGroupMsgDAO.queryByMsgId(gid, msgId, direct);
        if (msg != null && msg.stat != -1) {
            ret = -1;
        } else {
            int type = m.message_type;
            Logger.info("GroupEngine","messageType >>> " + type);
            if (type == MsgType.MessageType_20014.MESSAGE_TYPE_20014) {
                String extraStr = TextCodec.decode(m.message_extra);
                try {
                    JSONObject jsonObject = new JSONObject(extraStr);
                    Logger.info("GroupEngine","extraJson >>> " + jsonObject);
                    String subtype = jsonObject.optString("messagesubtype");
                    if (!TextUtils.isEmpty(subtype)) {
                        // The combined type is the decimal digits of the type followed by the
                        // subtype string, so subtype "7" gives 200147; an empty subtype skips the
                        // message.
                        ret = dispatchSubtypeMessage(false, gid, m, Integer.parseInt(type + subtype), isLastMessage, unread, isHistory);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                switch (m.message_type) {
                    case MsgType.MSG_GROUP_TEXT:
                    case MsgType.MSG_GROUP_QR_CODE:
                        saveRawMessage(gid, m, isHistory, isLastMessage, unread);
                        break;
                    case MsgType.MSG_GROUP_IMAGE:
                        saveEncodedMessage(gid, m, isHistory, isLastMessage, unread);
                        break;
                    case MsgType.MSG_GROUP_AUDIO:
                        saveDecodedMessage(gid, m, isHistory, isLastMessage, unread);
                        break;
                    default:
                        break;
                }
            }
        }
        return ret;
    }

    /**
     * Only the combined MSG_GOODS_CHAT_GROUP type is stored; other combined types are left
     * unsaved. The result is 1 only when ret is true, and the one caller passes false.
     */
    private int dispatchSubtypeMessage(boolean ret, long gid, qd_message m, int type, final boolean isLastMessage, final int unread, final boolean isHistory) {
        switch (type) {
            case MsgType.MSG_GOODS_CHAT_GROUP:
                saveSubtypeMessage(m, type, gid, isHistory, isLastMessage, unread);
                break;
        }
        return ret ? 1 : 0;
    }

    private void saveDecodedMessage(final long gid, final qd_message message,
                                    final boolean isHistory, final boolean isLastMessage, final int unread) {
        // The body bytes are encoded with a key unique to this message, and a null result skips
        // saving. Status 3 is used by both media paths and 4 by both text paths.
        String content = MediaMsgCodec.encodeBytes(message.message_body.toByteArray(), buildGroupKey(gid, message));
        if (content != null) saveGroupMessage(gid, null, isHistory, message, content,
                3, isLastMessage, unread, message.message_type);
    }

    /**
     * Stored under the combined subtype rather than 20014; buildGroupMsg uses it as the row's
     * type.
     */
    private void saveSubtypeMessage(qd_message m, int subtype, long gid, boolean isHistory, boolean isLastMessage, int unread) {
        String originContent = TextCodec.decode(m.message_body);
        saveGroupMessage(gid, null, isHistory, m, originContent, 4, isLastMessage, unread, subtype);
    }

    private void saveEncodedMessage(long gid, qd_message message, boolean isHistory, boolean isLastMessage, int unread) {
        String content = MediaMsgCodec.encodeMedia(message.message_body.toByteArray(), buildGroupKey(gid, message));
        if (content != null) {
            saveGroupMessage(gid, null, isHistory, message, content, 3, isLastMessage, unread, message.message_type);
        }
    }

    /**
     * Joins group id, message id, sender and send time with underscores. Example: gid 7, message
     * 99, sender "u1" and time 1600 give "group_7_99_u1_1600".
     */
    private String buildGroupKey(long gid, qd_message message) {
        return "group_" + gid + "_" + message.message_id + "_" + message.sender_jid + "_" + message.message_time;
    }

    private void saveRawMessage(long gid, qd_message message, boolean isHistory, boolean isLastMessage, int unread) {
        String originContent = TextCodec.decode(message.message_body);
        saveGroupMessage(gid, null, isHistory, message, originContent, 4, isLastMessage, unread, message.message_type);
    }

    private SaveRet saveGroupMessage(final long gid, String senderJid, boolean isHistory, final qd_message message, final String content,
                                     final int status, final boolean isLastMessage, final int unread, final int msgType) {
        // For images the row's group_id is replaced by the groupId parsed from the message's
        // reserve data.
        final QdGroupMsg msg = buildGroupMsg(gid, senderJid, message, content, status, msgType);
        if (msgType == MsgType.MSG_GROUP_IMAGE) {
            ReserveInfo reserveInfo = new ReserveInfo(msg.reserve);
            msg.group_id = reserveInfo.groupId;
        }
        SaveRet ret = null;
        // History rows only go through updateHistory and return null. Otherwise a row is saved
        // when it came from someone else or has one of the listed system types; the user's own
        // ordinary messages are not saved here and also return null.
        if (isHistory) {
             QdGroupMsgDAO.updateHistory(msg);
        } else {
            if (msg.direct == 1 || msgType == MsgType.MSG_GROUP_BLACKOUT_ACCEPT
                    || msgType == MsgType.MSG_P2P_GROUP_DELETE
                    || msgType == MsgType.MSG_P2P_BUDDY_APPROVE
                    || msgType == MsgType.MSG_GROUP_BLACKOUT_END
                    || msgType == MsgType.MSG_GROUP_BLACKOUT_PROPOSE
                    || msgType == MsgType.MSG_GROUP_MEMBER_JOIN
                    || msgType == MsgType.MSG_GROUP_BACKGROUND_REFRESH) {
                ret = QdGroupMsgDAO.save(msg);
                msg.rowid = ret.rowid;
                // only the last message of a batch triggers the mailbox update and notification
                if (isLastMessage) {
                    final SaveRet savedRet = ret;
                    // The sender's nickname is resolved asynchronously; a missing member, an empty
                    // nickname or a lookup failure falls back to the sender jid, and notifyMailBox
                    // runs in every case.
                    GroupCache.getGroupMember(gid, msg.jid, new GroupCache.Callback2() {
                        @Override
                        public void onGet(Object member) {
                            onMemberResolved((GroupMember) member);
                        }

                        public void onMemberResolved(GroupMember member){
                            String senderNickname = (member == null || TextUtils.isEmpty(member.nickname)) ? msg.jid : member.nickname;
                            notifyMailBox(gid, message, content, status, unread, msg,
                                    savedRet, senderNickname);
                        }

                        @Override
                        public void onFail(String errmsg) {
                            String senderNickname = msg.jid;
                            notifyMailBox(gid, message, content, status, unread, msg,
                                    savedRet, senderNickname);
                        }
                    });
                }
            }
        }
        return ret;
    }

    /**
     * The senderJid parameter receives the display name chosen by saveGroupMessage. The mailbox
     * write, the notification and the messageNotifier dispatch happen only when the save created a
     * new row, so a repeated message leaves them untouched.
     */
    private void notifyMailBox(final long gid, final qd_message message, final String content, final int status, final int unread, final QdGroupMsg msg, final SaveRet ret, String senderJid) {
        String lastContent = GroupMsgContents.getContent(msg);
        Group group = GroupCache.getCachedGroup(gid);
        MailBox mailBox = MsgBuilder.createMailBox(String.valueOf(gid), 1, group == null ? null : group.name, msg._time,
                lastContent, ret.rowid, msg.msgtype, msg.jid, senderJid, status, msg.msg_uuid);
        if (ret.isNew) {
            MailBoxDAO.saveOrUpdate(mailBox, unread);
            NotificationHelper.NotifyMessage notifyMessage = new NotificationHelper.NotifyMessage();
            notifyMessage.isGroup = true;
            notifyMessage.chatId = String.valueOf(gid);
            notifyMessage.senderId = msg.jid;
            notifyMessage.title = senderJid;
            notifyMessage.subtype = message.message_type;
            notifyMessage.content = content;
            notifyMessage.count = unread;
            // Only snapshot GIF, image and video messages take their notification priority from
            // reserve data; all other types use 0.
            boolean isUserPriority = msg.msgtype == MsgType.MSG_GROUP_SNAPSHOT_GIF
                    || msg.msgtype == MsgType.MSG_GROUP_SNAPSHOT_IMAGE
                    || msg.msgtype == MsgType.MSG_GROUP_SNAPSHOT_VIDEO;
            notifyMessage.priority = isUserPriority ? new ReserveInfo(msg.reserve).priority : 0;
            NotificationHelper.getInstance().showNotification(notifyMessage);

            ProtocolHandlers.getInstance().messageNotifier.dispatch(msg);
        }
    }

    /**
     * A null senderJid is taken from the message. For type 20014 messages the row's type is the
     * combined subtype passed in, not the wire type 20014.
     */
    private QdGroupMsg buildGroupMsg(long gid, String senderJid, qd_message m, String content, int status, int msgType) {
        if (senderJid == null) senderJid = ProtocolUtils.convert(m.sender_jid);
        boolean isOwner = UserSession.getCurrentUser().jid.equals(senderJid);
        QdGroupMsg result;
        if (m.message_type.intValue() == MsgType.MessageType_20014.MESSAGE_TYPE_20014) {
            result = MsgBuilder.createGroupTextMsg(ProtocolUtils.convert(msgType), gid,
                    String.valueOf(ProtocolUtils.convert(m.message_id)), content, isOwner,
                    senderJid, status, ProtocolUtils.convert(m.message_time), 0, TextCodec.decode(m.message_extra));
            // When the combined type's digits end in "1028", msgid is set once more straight from
            // the server message id.
            if (String.valueOf(msgType).endsWith("1028")) {
                result.msgid = String.valueOf(ProtocolUtils.convert(m.message_id));
            }
        } else {
            result = MsgBuilder.createGroupTextMsg(ProtocolUtils.convert(m.message_type), gid,
                    String.valueOf(ProtocolUtils.convert(m.message_id)), content, isOwner,
                    senderJid, status, ProtocolUtils.convert(m.message_time), 0, TextCodec.decode(m.message_extra));
        }
        return result;
    }

    /********************************************  getGroupMessages Section end **************************************************/

    /******************************************* deliverMsg Section  **************************************************/

    public QdGroupMsg newLocalGroupMsg(int type, String content, String extra, long groupId) {
        // Builds an outgoing message from the current user with a new local id, status 0 and the
        // current time in seconds.
        return MsgBuilder.createGroupTextMsg(type, groupId, MsgIdGenerator.getInstance().nextMsgId(),
                content, true, UserSession.getCurrentUser().jid, 0, System.currentTimeMillis()/1000, 0, extra);
    }

    public long saveMessageAndMailBox(QdGroupMsg message, String cacheName, String cacheUrl) {
        // The row is saved first so its rowid can go into the mailbox entry, which is written with
        // an unread increment of 0. message.rowid is set as well, so a later deliverMsg on the
        // same object addresses this row.
        SaveRet ret = QdGroupMsgDAO.save(message);
        message.rowid = ret.rowid;
        MailBox mailBox = MsgBuilder.toGroupMailBox(message, cacheName, cacheUrl,
                UserSession.getUserInfo().nickname, message.stat);
        MailBoxDAO.saveOrUpdate(mailBox, 0);
        return ret.rowid;
    }

    /**
     * 非图片消息
     */
    public void deliver(QdGroupMsg entity) {
        // Sends with no result listener, so only sendStateHandler learns the outcome.
        deliverMsg(entity, null);
    }

    public void deliverMsg(final QdGroupMsg msg, final ResultListener impl) {
        Logger.info("GroupEngine", "deliverMsg msg >>> " + msg.toString());
        // When the network is down the message is marked failed and nothing is sent; the listener
        // is not called on that path.
        if(!markOfflineFailed(msg.rowid, msg.gid)) {
            // A type and content pair that MsgContentFactory cannot turn into content is marked
            // failed (status 2) in the message table and mailbox before any request is made.
            IMsgContent content =  MsgContentFactory.createContent(msg.msgtype, msg.content);
            if (content == null) {
                Logger.info("GroupEngine", "deliverMsg IMsgContent null error");
                QdGroupMsgDAO.updateMsgStatus(msg.rowid, 2, 0);
                MailBoxDAO.updateInfo(String.valueOf(msg.gid), 1, msg.rowid, 0, 2);
                JSONObject jsonObject = buildStatusJson(msg.gid, msg.rowid, 2);
                if (impl != null)
                    impl.onFailure(jsonObject);
                ProtocolHandlers.getInstance().sendStateHandler.dispatch(jsonObject);
            } else {
                sendGroupMessage(content.toBytes(), msg, impl);
            }
        }
    }

    private void sendGroupMessage(final byte[] msg_content, final QdGroupMsg msg, final ResultListener impl) {
        Logger.info("GroupEngine", "deliverMsg");
        String msgtypeStr = String.valueOf(msg.msgtype);
        // A combined subtype such as 200147 is sent as plain type 20014. buildPushReserve runs
        // first, while msg.msgtype still holds the combined value. Both fields are rewritten on
        // msg itself, so the caller's object keeps type 20014 afterwards.
        if (!TextUtils.isEmpty(msgtypeStr) && msgtypeStr.startsWith("20014") && !msgtypeStr.equals("20014")) {
            msg.reserve = MsgBuilder.buildPushReserve(msg);
            msg.msgtype = MsgType.MessageType_20014.MESSAGE_TYPE_20014;
        }
        final GroupDeliverMessageReq deliverMessageReq = new GroupDeliverMessageReq(String.valueOf(msg.gid), msg.msgtype, msg_content, msg.gstat, msg.reserve);
        PacketManager.getInstance().addPacket(deliverMessageReq, new TaskBase(deliverMessageReq.getMailerSerial(), msg.rowid) {

            @Override
            public void run() {
                // The timeout writes status 2 twice, the second time with -1 as the last argument,
                // then gives the status JSON to the listener before dispatching it.
                Logger.info("GroupEngine", "deliver group msg onTimeout");
                // Status 2 is written on every failure path and 1 on success. sendStateHandler
                // receives the same mail_type/mail_id/msgid/status JSON.
                QdGroupMsgDAO.updateMsgStatus(end, 2, 0);
                MailBoxDAO.updateInfo(String.valueOf(msg.gid), 1, end, 0, 2);
                QdGroupMsgDAO.updateMsgStatus(end, 2, -1);
                JSONObject jsonObject = buildStatusJson(msg.gid, end, 2);
                if (impl != null)
                    impl.onFailure(jsonObject);
                ProtocolHandlers.getInstance().sendStateHandler.dispatch(jsonObject);
            }

            @Override
            public void onSuccess(Object entity) {
                Logger.info("GroupEngine", "deliver group msg resp");
                GroupDeliverMessageResp resp = new GroupDeliverMessageResp((qd_mailer) entity);
                Logger.info("GroupEngine", "res ret  >>> " + resp.ret);
                // A non-zero ret is handled the same way as the timeout.
                if (resp.ret != 0) {
                    QdGroupMsgDAO.updateMsgStatus(end, 2, 0);
                    MailBoxDAO.updateInfo(String.valueOf(msg.gid), 1, end, 0, 2);
                    QdGroupMsgDAO.updateMsgStatus(end, 2, -1);
                    JSONObject jsonObject = buildStatusJson(msg.gid, end, 2);
                    if (impl != null)
                        impl.onFailure(jsonObject);
                    ProtocolHandlers.getInstance().sendStateHandler.dispatch(jsonObject);
                } else {
                    // On success the locally stored read id is advanced by one, and the row and
                    // mailbox get status 1 with the server's timestamp. The listener receives end,
                    // the TaskBase value the status updates also use.
                    long readId = ConfigDataDAO.queryGroupReadId(msg.gid);
                    ConfigDataDAO.saveOrUpdate(msg.gid, readId + 1);
                    QdGroupMsgDAO.updateMsgStatus(end, 1, resp.timestamp);
                    MailBoxDAO.updateInfo(String.valueOf(msg.gid), 1, end, resp.timestamp, 1);
                    if (impl != null)
                        impl.onSuccess(end);
                    JSONObject jsonObject = buildStatusJson(msg.gid, end, 1);
                    ProtocolHandlers.getInstance().sendStateHandler.dispatch(jsonObject);
                }
            }

            @Override
            public void onFailure(Object o) {
                // A transport failure writes status 2 once, passes null rather than the JSON to
                // the listener, and dispatches the JSON afterwards.
                Logger.info("GroupEngine", "deliver group msg onError");
                long targetId = ProtocolUtils.convert(msg.gid);
                QdGroupMsgDAO.updateMsgStatus(end, 2, 0);
                MailBoxDAO.updateInfo(String.valueOf(targetId), 1, end, 0, 2);
                if (impl != null)
                    impl.onFailure(null);
                JSONObject jsonObject = buildStatusJson(targetId, end, 2);
                ProtocolHandlers.getInstance().sendStateHandler.dispatch(jsonObject);
            }
        });
    }

    /**
     * Builds the status payload shared by every send outcome: mail_type 1, the group id, the given
     * row id and the status.
     */
    private JSONObject buildStatusJson(long gid, long rowId, int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mail_type", 1);
            jsonObject.put("mail_id", gid);
            jsonObject.put("msgid", rowId);
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private boolean markOfflineFailed(long rowId, long gid) {
        // Returns true only when NetworkState reports no network, after marking the row and
        // mailbox as failed and dispatching the same JSON shape as buildStatusJson. Callers must
        // not send when it returns true.
        boolean ret = false;
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mail_type", 1);
                jsonObject.put("mail_id", gid);
                jsonObject.put("msgid", rowId);
                jsonObject.put("status", 2);
                QdGroupMsgDAO.updateMsgStatus(rowId, 2, 0);
                MailBoxDAO.updateInfo(String.valueOf(gid), 1, rowId, 0, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ProtocolHandlers.getInstance().sendStateHandler.dispatch(jsonObject);
            ret = true;
        }
        return ret;
    }

    public void sendImageMessage(QdGroupMsg msg) {
        // Returns after logging if the message or its content is missing, or if the local file
        // named in the parsed content does not exist. Otherwise the upload is handed to
        // MediaFileEngine with the group id as the only target, and nothing goes through
        // deliverMsg here.
        if (msg == null || TextUtils.isEmpty(msg.content)) {
            Logger.error("GroupEngine", "msg content invalid.");
            return;
        }
        ImageContent content = ImageContent.parse(msg.content);
        if (!new File(content.path).exists()) {
            Logger.error("GroupEngine", "deliverImgMsg file:" + content.path + " not found ");
            return;
        }
        MediaFileEngine.getInstance().uploadMsgPic(content.url, content.path, "message",
                null, new String[]{String.valueOf(msg.gid)});
    }

    /******************************************* deliverMsg Section end **************************************************/


    public QdGroupMsg newSubtypeMessage(String content, long gid){
        // The extra JSON carries the messagesubtype key that processMessage reads on receipt, and
        // the row's type is MSG_GOODS_CHAT_GROUP.
        JSONObject object = new JSONObject();
        try {
            object.put("messagesubtype", MsgType.MessageType_20014.MessageSubType._MSG_GOODS_CHAT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newLocalGroupMsg(MsgType.MSG_GOODS_CHAT_GROUP, content, object.toString(), gid);
    }

    public void loadGroupMessages(final long gid, final int offset, final int limit,  final ResultListener listener){
        // Works in two stages on a BackgroundTask: doInBackground reads one page from the
        // database, then the onTimeout callback either returns it or first fills gaps from the
        // server.
        new BackgroundTask(){
            long topmsgId = 0l;
            List<QdGroupMsg> list;
            @Override
            protected void doInBackground() {
                QdGroupMsgDAO.updateReaded();
                // Rows are read newest first by _id, with "offset, limit" as the limit clause.
                // Offset 20 and limit 20 skip 20 rows and return up to 20.
                list = IMDBHelper.getInstance().queryAll(QdGroupMsg.class, "gid=?",
                        new String[]{String.valueOf(gid)}, "_id desc", offset + ", " + limit);
                Logger.info("Group", "list size >>> " + (list != null? list.size() : 0));
                if(list != null && !list.isEmpty()){
                    for(int i = 0; i < list.size(); i ++){
                        QdGroupMsg msg = list.get(i);
                        // The first placeholder row (stat -1) in this order supplies topmsgId; its
                        // msgid is the numeric string written by insertMissingMessages.
                        if(-1 == msg.stat){
                         topmsgId = Long.parseLong(msg.msgid);
                            break;
                        }
                    }
                    Logger.info("Group", "msgid:" + topmsgId);
                }
            }

            @Override
            protected void onTimeout() {
                Logger.info("Group", "msgid:" + topmsgId);
                // When a placeholder is found, a history request starts limit ids below it with
                // offset limit: topmsgId 500 and limit 20 send message id 480 and offset 20. On
                // success the page is re-read through queryMsgList. With no placeholder the
                // listener gets the page, or null when it is empty.
                if (topmsgId > 0) {
                    getGroupMessages(gid, topmsgId - limit, limit, new ResultListener() {
                        @Override
                        public void onSuccess(Object object) {
                            if(listener!=null)
                                listener.onSuccess(QdGroupMsgDAO.queryMsgList(gid, offset, limit));
                        }

                        @Override
                        public void onFailure(Object object) {
                            if(listener!=null)
                                listener.onFailure(object);
                        }
                    });
                } else {
                    if(list != null && !list.isEmpty()){
                        if(listener!=null)
                            listener.onSuccess(list);
                    }else{
                        if(listener!=null)
                            listener.onSuccess(null);
                    }
                }

            }
        }.submit();
    }

}
