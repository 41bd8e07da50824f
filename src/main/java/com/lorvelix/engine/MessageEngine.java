/*
 * Sends and receives one-to-one chat messages and keeps the local message and conversation
 * (mailbox) tables in step with them. On the way out, a builder makes a QdOneMsg and
 * saveMsgToMailBox stores it. deliverMsg then checks the network and encodes the content, and
 * sendMsgToServer queues a DeliverMessageReq on PacketManager. The task callbacks set the message
 * status, with 2 on every failure path and 1 on success, and report it to the listener and
 * sendStateHandler. On the way in, fetchMessages pulls pages and handleMessages routes each
 * message by type or combined subtype to a handler; most handlers end in saveIncomingMsg, which
 * stores the message, dispatches it and shows a notification. The shared volatile fetchingMessages
 * flag keeps a second fetch from starting while one is in flight.
 */
package com.lorvelix.engine;

import android.text.TextUtils;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.callback.TaskBase;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.connection.ConnectManager;
import com.lorvelix.connection.PacketManager;
import com.lorvelix.db.bean.ChatBg;
import com.lorvelix.db.bean.ConfigData;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.ReceiptMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.ChatBgDAO;
import com.lorvelix.db.dao.ConfigDataDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.db.dao.ReceiptMsgDAO;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.entity.Moment;
import com.lorvelix.entity.ReceiptNotify;
import com.lorvelix.entity.SaveRet;
import com.lorvelix.message.MediaMsgCodec;
import com.lorvelix.message.MsgBuilder;
import com.lorvelix.message.MsgContentFactory;
import com.lorvelix.message.MsgIdGenerator;
import com.lorvelix.message.model.content.IMsgContent;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.message.content.entity.ThumbContent;
import com.lorvelix.message.model.reserve.ReserveInfo;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.MomentMsgComment;
import com.lorvelix.network.http.data.result.UserInfoMapResult;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.protocol.model.DeliverMessageReq;
import com.lorvelix.protocol.model.DeliverMessageResp;
import com.lorvelix.protocol.model.GetMessagesReq;
import com.lorvelix.protocol.model.GetMessagesResp;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.NetworkState;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.GroupCache.Callback2;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.ByteUtil;
import com.lorvelix.util.CharUtil;
import com.lorvelix.util.JsonUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.util.NotificationHelper;
import com.lorvelix.util.NotificationHelper.NotifyMessage;
import com.lorvelix.util.StorageUtils;
import com.lorvelix.util.TrackLog;
import com.lorvelix.util.image.AvatarLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageEngine
{
    private static final String TAG = MessageEngine.class.getSimpleName();

    /**
     * Created lazily by getInstance; every engine method below reaches the other methods through
     * this one instance.
     */
    private static MessageEngine instance = null;
    /**
     * Set true when fetchMessages starts a request. It is cleared by that request's run, onSuccess
     * or onFailure callback, so until then any further fetchMessages call returns at once.
     */
    public  volatile boolean fetchingMessages = false;

    private MessageEngine(){

    }

    /**
     * The first caller creates the instance under the class lock, and the second null check stops
     * a thread that waited on the lock from making another one. Later calls skip the lock and
     * return the existing instance.
     */
    public static MessageEngine getInstance(){
        if(instance == null){
            synchronized (MessageEngine.class){
                if(instance == null){
                    instance = new MessageEngine();
                }
                return instance;
            }
        }else {
            return instance;
        }
    }

    /**
     * The id comes from MsgIdGenerator, and the time is the current clock in whole seconds:
     * 1234567 ms divided by 1000 gives 1234. The flag true and the 0 are passed on to MsgBuilder
     * as given.
     */
    public QdOneMsg buildMessage(int msgtype , String msgBody , String extra, String chatId){
        return MsgBuilder.createOneTextMsg(msgtype, MsgIdGenerator.getInstance().nextMsgId(), msgBody, true, chatId, 0,
                System.currentTimeMillis()/1000, extra);
    }

    /**
     * The extra is a one-key JSON object holding the goods-chat subtype. The receiver reads it
     * back through handleMessages to rebuild the combined subtype.
     */
    public QdOneMsg createSubtype1001Message(String msgBody, String chatId) {
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("messagesubtype", MsgType.MessageType_10013.MessageSubType._MSG_GOODS_CHAT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildMessage(MsgType.MSG_GOODS_CHAT, msgBody, extraJson.toString(), chatId);

    }
    /**
     * Same pattern as the goods-chat builder, with the room-invite subtype in the extra.
     * sendRoomInvite puts the room JSON in the body.
     */
    public QdOneMsg createSubtype1004Message(String msgBody, String chatId){
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("messagesubtype", MsgType.MessageType_10013.MessageSubType._MSG_INVOKE_ROOM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildMessage(MsgType.MSG_INVOKE_ROOM, msgBody, extraJson.toString(), chatId);
    }
    // 发送回执
    public void sendReceipt(final ReceiptMsg receipt) {
        // The receipt is stored before sending and its row id is kept. The row is removed only
        // when the server answers with success, so a failed send leaves it in the table.
        long rowId = ReceiptMsgDAO.saveOrUpdate(receipt);
        Logger.info("Receipt", "content:" + receipt._content);
        byte[] body_bytes = ByteUtil.toBytes(receipt._content);
        String msgType_String = String.valueOf(receipt._msgtype);
        if (!TextUtils.isEmpty(msgType_String)) {
            // A long type such as 100131005 starts with "10013" but is not equal to it, so it is
            // replaced by the base MESSAGE_TYPE_10013; 10013 itself is left alone. This change is
            // made after the save, so the stored row keeps the long type.
            if (msgType_String.startsWith("10013") && !msgType_String.equals("10013")) {
                receipt._msgtype = MsgType.MessageType_10013.MESSAGE_TYPE_10013;
            }
            if (msgType_String.startsWith("10012") && !msgType_String.equals("10012")) {
                receipt._msgtype = MsgType.MessageType_10012.MESSAGE_TYPE_10012;
            }
        }
        // The request carries the receipt body bytes, its reserve, the type after collapsing, the
        // current user's jid and the receipt's jid.
        final DeliverMessageReq req = new DeliverMessageReq(body_bytes, receipt._reserve, receipt._msgtype, UserSession.getCurrentUser().jid, receipt._jid);
        PacketManager.getInstance().addPacket(req, new TaskBase (req.getMailerSerial()){
            @Override
            public void run() {

            }

            @Override
            public void onSuccess(Object obj) {
                ReceiptMsgDAO.delete(rowId);
                // After the server accepts the receipt, the conversation for receipt._jid is
                // updated using the receipt's uuid.
                QdOneMsgDAO.updateCommonUnreaded(receipt._jid, receipt._uuid);
            }

            @Override
            public void onFailure(Object obj) {

            }
        });
    }

    /**
     * Messages addressed to SYSTEM_JID are never sent; the listener is simply told success with a
     * null result. Otherwise the message must already have a rowid, because every status update
     * below uses it.
     */
    public void deliverMsg(final QdOneMsg msg, final ResultListener listener) {
        if (msg.jid.equals(UserInfoCache.SYSTEM_JID)) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }
        // When offline, handleOffline has already marked the message failed and reported it, so
        // nothing is sent.
        if (handleOffline(msg.rowid, msg.jid)) {
            return;
        }

        IMsgContent content = MsgContentFactory.createContent(msg.msgtype,msg.content);
        // If no content can be built from msgtype and content, the message is marked failed and
        // the listener and sendStateHandler are told, as on a failed send.
        if (content == null) {
            Logger.info(TAG, "deliverMsg IMsgContent null error");
            QdOneMsgDAO.updateMsgStatus(msg.rowid, 2, -1);
            MailBoxDAO.updateInfo(msg.jid, 0, msg.rowid, 0, 2);
            JSONObject json = buildMailStatusJson(msg.jid, msg.rowid, 2);
            if (listener != null) {
                listener.onFailure(json);
            }
            ProtocolHandlers.getInstance().sendStateHandler.handle(json);
            return;
        }
        // The encoded content bytes become the request body.
        sendMsgToServer(content.toBytes(),msg,listener);
    }

    private void sendMsgToServer(byte[] body, final QdOneMsg msg, final ResultListener listener){

        // For a long 10013-prefixed type the push reserve is built first, while msgtype still
        // holds the full subtype. Only then is msgtype collapsed to the base type. The msg object
        // is changed in place, so the caller sees both changes.
        String msgType_String = String.valueOf(msg.msgtype);
        if (!TextUtils.isEmpty(msgType_String)) {
            if (msgType_String.startsWith("10013") && !msgType_String.equals("10013")) {
                msg.reserve = MsgBuilder.buildPushReserve(msg);
                Logger.info(TAG, "reserve >>>> " + msg.reserve);
                msg.msgtype = MsgType.MessageType_10013.MESSAGE_TYPE_10013;
            }
            if (msgType_String.startsWith("10012") && !msgType_String.equals("10012")) {
                msg.msgtype = MsgType.MessageType_10012.MESSAGE_TYPE_10012;
            }
        }
        final DeliverMessageReq req = new DeliverMessageReq(body, msg.reserve, msg.msgtype, UserSession.getCurrentUser().jid, msg.jid);
        // The task gets the request serial and the message rowid. All four callbacks update the
        // message and mailbox by the task's end value and report the same status JSON.
        PacketManager.getInstance().addPacket(req, new TaskBase (req.getMailerSerial(), msg.rowid){

            @Override
            public void run() {
                // Same result as a failed send: status 2 with time -1, mailbox state 2, and the
                // status JSON to the listener and sendStateHandler.
                QdOneMsgDAO.updateMsgStatus(end, 2, -1);
                MailBoxDAO.updateInfo(msg.jid, 0, end, 0, 2);

                JSONObject json = buildMailStatusJson(msg.jid, end, 2);
                if (listener != null) {
                    listener.onFailure(json);
                }
                ProtocolHandlers.getInstance().sendStateHandler.handle(json);
            }

            @Override
            public void onSuccess(Object obj) {
                qd_mailer res =(qd_mailer) obj;
                DeliverMessageResp resp = new DeliverMessageResp(res);
                Logger.info(TAG, "res.ret >>> " + resp.ret);
                // A response with a nonzero ret is handled like a failed send, even though the
                // packet itself came back.
                if (resp.ret != 0) {
                    QdOneMsgDAO.updateMsgStatus(end, 2, -1);
                    MailBoxDAO.updateInfo(msg.jid, 0, end, 0, 2);

                    JSONObject json = buildMailStatusJson(msg.jid, end, 2);
                    if (listener != null) {
                        listener.onFailure(json);
                    }
                    ProtocolHandlers.getInstance().sendStateHandler.handle(json);
                } else {
                    // On ret 0 the server timestamp, cut to int, is stored as the message time and
                    // mailbox time with status 1. The listener gets end rather than JSON.
                    QdOneMsgDAO.updateMsgStatus(end, 1, resp.serverTimestamp.intValue());
                    MailBoxDAO.updateInfo(msg.jid, 0, end, resp.serverTimestamp.intValue(), 1);
                    if (listener != null) {
                        listener.onSuccess(end);
                    }
                    JSONObject json = buildMailStatusJson(msg.jid, end, 1);
                    ProtocolHandlers.getInstance().sendStateHandler.handle(json);
                }
            }

            @Override
            public void onFailure(Object obj) {

                // Unlike the other failure paths, here the listener gets null instead of the
                // status JSON, and it is told before the tables are updated.
                if (listener != null) {
                    listener.onFailure(null);
                }

                QdOneMsgDAO.updateMsgStatus(end, 2, -1);
                MailBoxDAO.updateInfo(msg.jid, 0, end, 0, 2);

                JSONObject json = buildMailStatusJson(msg.jid, end, 2);
                ProtocolHandlers.getInstance().sendStateHandler.handle(json);
            }
        });
    }

    /**
     * Builds the payload that sendStateHandler and listeners receive. For example ("u1", 42, 2)
     * gives {"mail_type":0,"mail_id":"u1","msgid":42,"status":2}; mail_type is always 0, meaning a
     * one-to-one chat here.
     */
    private JSONObject buildMailStatusJson(String jid, long msgId, int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("mail_type", 0);
            json.put("mail_id", jid);
            json.put("msgid", msgId);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Only uploads the image file named in the message content, through MediaFileEngine with the
     * content url, the local path, the "message" folder tag and pathArray. It does not send the
     * message itself. A missing file or empty content is only logged.
     */
    public void deliverImgMsg(QdOneMsg msg, String[] pathArray) {
        if (msg != null && !TextUtils.isEmpty(msg.content)) {
            ImageContent content = ImageContent.parse(msg.content);
            File f = new File(content.path);
            if (!f.exists()) {
                Logger.error(TAG, "deliverImgMsg file:" + content.path + " not found ");
            } else {
                MediaFileEngine.getInstance().uploadMsgPic(content.url, content.path, "message", pathArray, null);
            }
        } else {
            Logger.error(TAG, "msg content invalid.");
        }
    }

    /**
     * The new rowid is written back into msg because deliverMsg needs it for status updates. The
     * conversation entry takes text as its preview and the avatar only from the in-memory cache,
     * with no network lookup. The second argument to MailBoxDAO.saveOrUpdate is 0 here.
     */
    public long saveMsgToMailBox(QdOneMsg msg, String text) {
        SaveRet ret = QdOneMsgDAO.save(msg);
        msg.rowid = ret.rowid;
        MailBox box = MsgBuilder.toMailBox(msg, text, 0);
        UserInfo info = UserInfoCache.getInstance().getUserInfo(box.mail_id, false);
        if (info != null) {
            box.icon = info.avatar;
        }
        MailBoxDAO.saveOrUpdate(box, 0);
        return ret.rowid;
    }

    /**
     * The mailbox is touched only when QdOneMsgDAO reports a new row, so a message seen twice, for
     * example from a re-fetch, changes nothing but the save call. The cached user name wins over
     * the nickname argument. The nickname is used only when the cache has no name; saveIncomingMsg
     * passes null for it.
     */
    public SaveRet saveMsgAndMailBox(final QdOneMsg msg, String text, String nickname) {
        SaveRet ret = QdOneMsgDAO.save(msg);
        msg.rowid = ret.rowid;
        if (ret.isNew) {
            final MailBox mailBox = MsgBuilder.createMailBox(msg.jid, 0, null, msg._time, text,
                    ret.rowid, msg.msgtype, msg.jid, nickname, msg.stat, msg.msg_uuid);
            UserInfo info = UserInfoCache.getInstance().getUserInfo(msg.jid, false);
            String userName = null;
            if (info != null) {
                userName = info.getName();
                mailBox.icon = info.avatar;
            }
            if (TextUtils.isEmpty(userName)) {
                mailBox.name = nickname;
            } else {
                mailBox.name = userName;
            }
            MailBoxDAO.saveOrUpdate(mailBox, 1);
            // When the user is not cached, the avatar is filled in later from the network, and so
            // is the name if it is still empty; then mailBoxHandler is told. A failed lookup leaves
            // the row as saved.
            if (info == null) {
                UserDataClient client = new UserDataClient();
                client.getUserInfoMapByJid(mailBox.mail_id, new NetCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onUserInfoMap((UserInfoMapResult) result);
                    }

                    public void onUserInfoMap(UserInfoMapResult result) {
                        // The result is used only if its map holds an entry for this exact
                        // mail_id; any other reply is ignored like a failure.
                        if (result != null && result.infos != null && result.infos.get(mailBox.mail_id) != null) {
                            UserInfo info = result.infos.get(mailBox.mail_id);
                            mailBox.icon = info.avatar;
                            MailBoxDAO.updateAvatar(mailBox.mail_id, mailBox.mail_type, mailBox.icon);
                            if (TextUtils.isEmpty(mailBox.name) && !TextUtils.isEmpty(info.nickname)) {
                                mailBox.name = info.nickname;
                                MailBoxDAO.updateName(mailBox.mail_id, mailBox.mail_type, mailBox.name);
                            }
                            // mailBoxHandler is told only after the avatar and name are written.
                            // The fetched user is then cached in memory and stored, so later
                            // messages from the same jid hit the cache and skip this lookup.
                            ProtocolHandlers.getInstance().mailBoxHandler.handle(mailBox.mail_id);
                            UserInfoCache.getInstance().cacheUserInfo(info);
                            UserInfoDAO.saveOrUpdate(info);
                        }
                    }

                    @Override
                    public void onFailed(Object msg) {
                        onUserInfoFailed((String) msg);
                    }

                    public void onUserInfoFailed(String msg) {

                    }
                });
            }
        }
        return ret;
    }

    /**
     * Asks the server for count messages starting from fromMsgId. The reply is processed and the
     * next page is then requested from the last id received, 20 at a time, until a page comes back
     * empty or its last id is not positive.
     */
    public void fetchMessages(long fromMsgId, final int count) {
        Logger.info("WLTest", "get msg msgid:" + fromMsgId + ", offset:" + count);

        if (fetchingMessages) {
            Logger.info("WLTest", "is getting so do nothing.");
            return;
        }
        fetchingMessages = true;
        GetMessagesReq req = new GetMessagesReq(fromMsgId, count);
        TrackLog.log("get_messages_req seriid: " + req.getMailerSerial() + ", msgId:" + fromMsgId);

        PacketManager.getInstance().addPacket(req, new TaskBase(req.getMailerSerial()) {
            @Override
            public void run() {
                // The task's run callback ends the fetch without processing anything, so the flag
                // must be cleared here or no later fetch could start.
                fetchingMessages = false;
            }

            @Override
            public void onSuccess(final Object obj) {
                ConnectManager.getInstance().startMsgTimer();

                qd_mailer res = (qd_mailer) obj;
                GetMessagesResp rsp = new GetMessagesResp(res);
                TrackLog.log("get_messages_resp recv seriid: " + start);

                handleMessages(rsp);

                int n = rsp.messages.size();
                if (n > 0) {
                    // The last message's id is saved under "key_msg_read_id" as the read position.
                    // For example, a page ending in id 512 stores "512" and then calls
                    // fetchMessages(512, 20). The client read id is only read for the log line.
                    long fId = rsp.messages.get(n - 1).message_id;
                    ConfigData configData = new ConfigData();
                    configData.key = "key_msg_read_id";
                    configData.value = String.valueOf(fId);
                    ConfigDataDAO.saveOrUpdate(configData);
                    long clientId = ConfigDataDAO.queryClientReadId();
                    // The flag has to be cleared before the next call, or that call would return
                    // at the guard and paging would stop.
                    fetchingMessages = false;

                    if (fId > 0) {
                        Logger.info(TAG, "client read id:" + clientId + ", server last id:" + rsp.lastMessageId);
                        fetchMessages(fId, 20);
                    }
                } else {
                    fetchingMessages = false;
                }
            }

            @Override
            public void onFailure(Object obj) {
                fetchingMessages = false;
            }
        });
    }

    /**
     * Messages with a null type are skipped, and unlisted types fall to default and are dropped.
     * The image type goes to handleTextMsg and the audio type to handleMediaMsg, as the cases
     * read.
     */
    private void handleMessages(GetMessagesResp resp) {
        List<qd_message> messages = resp.messages;
        if(messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                qd_message msg = messages.get(i);
                Logger.info(TAG, "msg.message_type:" + msg.message_type);
                if(msg.message_type != null) {
                    switch (msg.message_type) {
                        case MsgType.MSG_P2P_IMAGE:
                            handleTextMsg(msg, msg.message_type);
                            break;
                        case MsgType.MSG_P2P_AUDIO:
                            handleMediaMsg(msg, msg.message_type);
                            break;
                        case MsgType.MSG_P2P_BUDDY_REQUEST:
                            handleFriendAdd(msg);
                            break;
                        case MsgType.MSG_P2P_TEXT:
                            String textContent = TextCodec.decode(msg.message_body);
                            saveIncomingMsg(msg, textContent, textContent, 3, msg.message_type.intValue());
                            break;
                        case MsgType.MessageType_10013.MESSAGE_TYPE_10013:
                        case MsgType.MessageType_10012.MESSAGE_TYPE_10012:
                            // 10013 and 10012 messages carry their real kind in the extra JSON
                            // under "messagesubtype". Without it the message is dropped; if the
                            // extra is not JSON, the JSONException is caught and the message is
                            // dropped too.
                            String extra = TextCodec.decode(msg.message_extra);
                            try {
                                JSONObject extraJson = new JSONObject(extra);
                                Logger.info(TAG, "extraJson >>> " + extraJson);
                                String subType = extraJson.optString("messagesubtype");
                                if (!TextUtils.isEmpty(subType)) {
                                    // 消息类型与子类型拼接成完整的子类型编号
                                    StringBuilder sb = new StringBuilder();
                                    // The two are joined as text, not added. Type 10013 with
                                    // subtype "2001" gives 100132001, which falls in the range
                                    // handled by the default branch of handleSubTypeMessage.
                                    sb.append(String.valueOf(msg.message_type)).append(subType);
                                    handleSubTypeMessage(msg, Integer.parseInt(sb.toString()));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void handleSubTypeMessage(qd_message msg, int subtype) {
        Logger.info(TAG, "handleSubTypeMessage >>> " + subtype);
        // The snapshot, story, mass-snapshot, canceled and blacklist subtypes listed first are
        // accepted but do nothing here. Each other listed subtype has its own handler below.
        switch (subtype) {
            case MsgType.MSG_P2P_GIF:
            case MsgType.MSG_P2P_SNAPSHOT_IMAGE:
            case MsgType.MSG_P2P_SNAPSHOT_VIDEO:
            case MsgType.MSG_P2P_SNAPSHOT_IMAGE_CAPTURE:
            case MsgType.MSG_P2P_SNAPSHOT_VIDEO_CAPTURE:
            case MsgType.MSG_P2P_SNAPSHOT_GIF:
            case MsgType.MSG_P2P_SNAPSHOT_GIF_CAPTURE:
            case MsgType.MSG_P2P_STORY:
            case MsgType.MASS_SNAPSHORT_IMAGE:
            case MsgType.MASS_SNAPSHORT_VIDEO:
            case MsgType.MSG_IS_CANCELED_OR_BLACKED:
            case MsgType.MSG_IS_BLACKLIST:
                break;
            case MsgType.MSG_P2P_BUDDY_STATUS:
                handleNotifyMsg(msg, subtype);
                break;
            case MsgType.MSG_P2P_BACKGROUND_REFRESH:
                handleChatBg(msg, subtype);
                break;
            case MsgType.MSG_P2P_AWAKE:
                handleConfigMsg(msg, subtype);
                break;
            case MsgType.MSG_FANS_REQUEST:
                String jsonStr = TextCodec.decode(msg.message_body);
                saveNotifyMsg(msg, jsonStr, jsonStr, 3, subtype);
                break;
            case MsgType.MSG_RECEIPT:
                handleReceiptMsg(msg, subtype);
                break;
            case MsgType.MSG_GOODS_CHAT:
                handleGiftMsg(msg, MsgType.MSG_GOODS_CHAT);
                break;
            case MsgType.MSG_PIC_COMMENT:
                handleMomentComment(msg, MsgType.MSG_PIC_COMMENT);
                break;
            case MsgType.MSG_PIC_FLOWER:
                handleMomentComment(msg, MsgType.MSG_PIC_FLOWER);
                break;
            case MsgType.MSG_INVOKE_ROOM:
                handleRoomInvite(msg);
                break;

            default:
                // Every subtype from 100132000 to 100134999 goes to GoodsMsgEngine; all but 100132015
                // are also saved here in the system conversation. Any other unlisted subtype is dropped.
                if (subtype >= 100132000 && subtype < 100135000) {
                    if (subtype != MsgType.MSG_NEW_PHOTO) {
                        handleGoodsMsg(msg, subtype);
                    }
                    GoodsMsgEngine.getInstance().handleGoodsMsg(msg, subtype);
                }
                break;
        }

    }

    /**
     * The body names both sides of the chat. The chat id is the jid that is not the current
     * user's, and the background comes from userinfo1 when it has "bg", otherwise from userinfo2,
     * with that side's jid as owner. For example, with current user A, userinfo1 {jid A, bg} and
     * userinfo2 {jid B}, the row gets chat_id B, A's background and owner A.
     */
    private void handleChatBg(qd_message msg, int subtype) {
        String jsonStr = TextCodec.decode(msg.message_body);
        JSONObject jsonObject = JsonUtil.parseObject(jsonStr);
        if (jsonObject != null) {
            JSONObject info1 = jsonObject.optJSONObject("userinfo1");
            JSONObject info2 = jsonObject.optJSONObject("userinfo2");
            String chatId = info1.optString("jid").equals(UserSession.getCurrentUser().jid) ? info2.optString("jid") : info1.optString("jid");
            ChatBg chatBg = new ChatBg();
            chatBg.chat_type = 0;
            chatBg.chat_id = chatId;
            if (info1.has("bg")) {
                if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().jid.equals(info1.optString("jid"))) {
                }
                chatBg.chat_bg = info1.optString("bg");
                chatBg.bg_owner = info1.optString("jid");
            } else {
                if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().jid.equals(info2.optString("jid"))) {
                }
                chatBg.chat_bg = info2.optString("bg");
                chatBg.bg_owner = info2.optString("jid");
            }
            // The background is stored before chatBgHandler is told, so a listener that reads
            // ChatBgDAO sees the new value.
            ChatBgDAO.saveOrUpdate(chatBg);
            ProtocolHandlers.getInstance().chatBgHandler.handle(chatBg);
        }
    }

    private void handleGoodsMsg(qd_message msg, int subtype) {
        // Goods messages keep their JSON in the extra, read as UTF-8, and not in the body. The
        // preview is the parsed content field and stays at the fixed system-notice text if parsing
        // fails or gives null.
        String msgBdy = msg.message_extra.utf8();
        String content = "系统通知";
        Gson gson = new Gson();
        try {
            GoodsMsg goodsMsg = gson.fromJson(msgBdy, GoodsMsg.class);
            if (goodsMsg != null) {
                content = goodsMsg.content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mail type 4 is passed here, where other handlers pass 3. Because the subtype lies in the
        // goods range, saveIncomingMsg files it under SYSTEM_JID.
        saveIncomingMsg(msg, msgBdy, content, 4, subtype);
    }

    private void handleGiftMsg(qd_message msg, int subtype) {
        // The decoded body is stored as is; the conversation preview is always the fixed gift
        // text.
        String giftContent = TextCodec.decode(msg.message_body);
        String giftDesc = "[给你送了礼物]";
        saveIncomingMsg(msg, giftContent, giftDesc, 3, subtype);
    }

    private void handleRoomInvite(qd_message msg) {
        String body = TextCodec.decode(msg.message_body);
        String content = body;
        try {
            JSONObject json = new JSONObject(body);
            // The preview is built from the "roomid" field that sendRoomInvite writes. If the body
            // is not JSON the preview stays the raw body, and a missing roomid gives org.json's
            // empty string.
            content = "我在" + json.optString("roomid") + "房间，来一起玩吧！点击进入";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveIncomingMsg(msg, body, content, 3, MsgType.MSG_INVOKE_ROOM);
    }

    private void handleMomentComment(qd_message msg, int subtype) {
        // The body bytes are saved as a file under storage dir 1, named from the message's key, so
        // each message gets its own file name.
        String fileName = CharUtil.toFileName(buildOtherKey(msg));
        String dir = StorageUtils.getDir(1);
        StorageUtils.writeFile(dir, fileName, msg.message_body.toByteArray());

        String body = TextCodec.decode(msg.message_extra);
        try {
            Gson gson = new Gson();
            MomentMsgComment comment = gson.fromJson(body, MomentMsgComment.class);
            // thumbPath is set to the file just written, so the stored JSON points at the local
            // copy. If the extra does not parse, it is stored unchanged and no path is added.
            comment.thumbPath = dir + fileName;
            body = gson.toJson(comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveIncomingMsg(msg, body, body, 3, subtype);
    }

    /**
     * Nothing is stored; the parsed JSON is handed as text to NotificationHelper. A body that does
     * not parse is ignored.
     */
    private void handleConfigMsg(qd_message msg, int subtype) {
        String jsonStr = TextCodec.decode(msg.message_body);
        JSONObject jsonObject = JsonUtil.parseObject(jsonStr);
        if (jsonObject != null) {
            NotificationHelper.getInstance().checkNotificationService(jsonObject.toString());
        }
    }

    private void handleMediaMsg(qd_message msg, int msgtype) {
        // The body bytes are encoded together with the message key into a JSON string. A null
        // result drops the message, and the same string serves as both body and preview.
        String jsonStr = MediaMsgCodec.encodeBytes(msg.message_body.toByteArray(), buildOtherKey(msg));
        if (jsonStr != null) {
            saveIncomingMsg(msg, jsonStr, jsonStr, 3, msgtype);
        }
    }

    /**
     * The chat is the "jid" named inside the body, not the sender. The message is stored with mail
     * type 4 but gets no mailbox entry and no notification, and messageHandler hears only of new
     * rows.
     */
    private void handleNotifyMsg(qd_message msg, int subtype) {
        String jsonStr = TextCodec.decode(msg.message_body);
        JSONObject jsonObject = JsonUtil.parseObject(jsonStr);

        if (jsonObject != null) {
            QdOneMsg oneMsg = MsgBuilder.createOneTextMsg(subtype, String.valueOf(msg.message_id), jsonStr, false,
                    jsonObject.optString("jid"), 4,
                    msg.message_time.intValue(), TextCodec.decode(msg.message_extra));
            SaveRet ret = QdOneMsgDAO.save(oneMsg);
            if (ret.isNew) {
                ProtocolHandlers.getInstance().messageHandler.handle(oneMsg);
            }
        }
    }

    private void handleReceiptMsg(qd_message msg, int subtype) {
        Logger.info(TAG, "handleReceiptMsg >>> " + subtype);
        String jsonStr = TextCodec.decode(msg.message_body);
        JSONObject jsonObject = JsonUtil.parseObject(jsonStr);
        if (jsonObject != null) {
            // optLong gives 0 when "gid" is missing, so only one-to-one receipts pass; any receipt
            // with a positive gid is ignored here.
            Long chatId = jsonObject.optLong("gid");
            if (chatId == null || chatId <= 0) {
                int readType = jsonObject.optInt("type");
                long lastRowId;
                Logger.info(TAG, "handleReceiptMsg type >>> " + readType);
                // Type 2 marks received messages from the sender read up to the given uuid and
                // records the receipt time. Any other type marks messages sent to that sender as
                // read. Both paths set mailbox state 4 and pass the DAO's last row id on to
                // readReceiptHandler.
                if (2 == readType) {
                    lastRowId = QdOneMsgDAO.updateReceivedReaded(msg.sender_jid, jsonObject.optString("uuid"), msg.message_time.intValue());
                    MailBoxDAO.updateState(jsonObject.optString("uuid"), 4);
                    ReceiptNotify notify = new ReceiptNotify();
                    notify.isGroup = false;
                    notify.isSingle = true;
                    notify.jid = msg.sender_jid;
                    notify.lastRowid = lastRowId;
                    notify.readedTime = msg.message_time;
                    ProtocolHandlers.getInstance().readReceiptHandler.handle(notify);
                } else {
                    lastRowId = QdOneMsgDAO.updateCommonSend2Read(msg.sender_jid, jsonObject.optString("uuid"));
                    MailBoxDAO.updateCommonState(jsonObject.optString("uuid"), 4);
                    ReceiptNotify notify = new ReceiptNotify();
                    notify.isGroup = false;
                    notify.jid = msg.sender_jid;
                    notify.lastRowid = lastRowId;
                    ProtocolHandlers.getInstance().readReceiptHandler.handle(notify);
                }
            }
        }
    }

    private String buildOtherKey(qd_message msg) {
        // For example message_id 7, sender "u1", time 100 gives "other_7_u1_100". The same message
        // always yields the same key, for both codec keys and file names.
        return "other" + "_" + msg.message_id + "_" + msg.sender_jid + "_" + msg.message_time;
    }

    private void handleTextMsg(qd_message msg, int msgtype) {
        // Used for the image type: the body bytes are encoded with the message key, a null result
        // drops the message, and the preview is empty.
        String jsonStr = MediaMsgCodec.encodeMedia(msg.message_body.toByteArray(), buildOtherKey(msg));
        if (jsonStr != null) {
            TextCodec.decode(msg.message_extra);
            saveIncomingMsg(msg, jsonStr, "", 3, msgtype);
        }
    }

    private void handleFriendAdd(final qd_message msg) {
        // The sender's profile is fetched first, and the message is saved only once it arrives. If
        // the lookup fails, the request is dropped.
        UserInfoCache.getInstance().fetchUserInfo(msg.sender_jid, new Callback2() {
            @Override
            public void onGet(Object obj) {
                showFriendAdded((UserInfo) obj);
            }

            @Override
            public void onFail(String err) {

            }

            public void showFriendAdded(UserInfo userInfo) {
                String content = TextCodec.decode(msg.message_body);
                JSONObject jsonObject = JsonUtil.parseObject(content);
                // "spend" is the value sendFriendRequest puts in the body. For example 0 gives
                // "<name> added you as a friend" in the fixed text, while 5 gives the text naming
                // 5 roses.
                int value = jsonObject.optInt("spend");
                String text = "";
                if (value == 0) {
                    text = userInfo.getName() + "加你好友了";
                } else {
                    text = userInfo.getName() + "送你" + value + "朵玫瑰花，加你好友了";
                }
                saveIncomingMsg(msg, content, text, 3, msg.message_type.intValue());
            }

        });
    }

    /**
     * 离线
     */
    private boolean handleOffline(long rowId, String chatId) {
        // With no network, this marks the message failed, reports it to sendStateHandler and
        // returns true, and the caller must stop. It returns false otherwise.
        if (!NetworkState.getInstance().isNetworkAvailable()) {
            // Same payload shape as buildMailStatusJson with status 2, so sendStateHandler gets
            // one format on every failure path.
            JSONObject json = new JSONObject();
            try {
                json.put("mail_type", 0);
                json.put("mail_id", chatId);
                json.put("msgid", rowId);
                json.put("status", 2);
                QdOneMsgDAO.updateMsgStatus(rowId , 2, -1);
                QdOneMsgDAO.updateMsgStatus(rowId, 2, -1);
                MailBoxDAO.updateInfo(chatId, 0, rowId, 0, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ProtocolHandlers.getInstance().sendStateHandler.handle(json);
            return true;
        }
        return false;
    }

    private QdOneMsg saveIncomingMsg(qd_message msg, String msgBody, String desc, int mailType, int subType) {
        // The sender jid is used if present, otherwise the "jid" in a JSON body. Goods-range
        // subtypes are always moved to SYSTEM_JID, and with no jid at all the message is dropped
        // and null returned.
        String jid = msg.sender_jid;
        if (TextUtils.isEmpty(jid)) {
            JSONObject jsonObject = JsonUtil.parseObject(msgBody);
            if (jsonObject != null) {
                jid = jsonObject.optString("jid");
            }
        }

        if (subType >= 100132000 && subType < 100135000) {
            jid = UserInfoCache.SYSTEM_JID;
        }

        if (TextUtils.isEmpty(jid)) {
            return null;
        }

        QdOneMsg oneMsg = null;
        String extraRegistry = TextCodec.decode(msg.message_extra);
        // For the 10012/10013 envelope the stored msgtype is the combined subtype; other messages
        // keep their wire type.
        if (msg.message_type == MsgType.MessageType_10012.MESSAGE_TYPE_10012
                || msg.message_type == MsgType.MessageType_10013.MESSAGE_TYPE_10013) {
            oneMsg = MsgBuilder.createOneTextMsg(subType, String.valueOf(msg.message_id), msgBody, false, jid,
                    mailType, msg.message_time.intValue(), extraRegistry);
        } else {
            oneMsg = MsgBuilder.createOneTextMsg(msg.message_type, String.valueOf(msg.message_id), msgBody, false, jid,
                    mailType, msg.message_time.intValue(), extraRegistry);
        }
        if (msg.message_type == MsgType.MSG_P2P_IMAGE) {
            // Image messages take their group id from the reserve info parsed out of the extra.
            oneMsg.group_id = new ReserveInfo(extraRegistry).groupId;
        }
        // A nickname of null leaves the conversation name to the user cache or to the later
        // network lookup in saveMsgAndMailBox.
        SaveRet saveRet = saveMsgAndMailBox(oneMsg, desc, null);
        // Only a new row is dispatched and notified, so a message that was already stored causes
        // no second alert.
        if (saveRet.isNew) {
            ProtocolHandlers.getInstance().messageHandler.handle(oneMsg);

            NotifyMessage notifyMessage = new NotifyMessage();
            notifyMessage.chatId = jid;
            notifyMessage.senderId = jid;
            notifyMessage.isGroup = false;
            notifyMessage.subtype = subType;
            notifyMessage.content = msgBody;
            notifyMessage.count = 1;
            // For the three snapshot types the notification priority is the read flag from the
            // message's reserve; every other message gets priority 0.
            boolean isWhisper = (oneMsg.msgtype == MsgType.MSG_P2P_SNAPSHOT_GIF ||
                    oneMsg.msgtype == MsgType.MSG_P2P_SNAPSHOT_IMAGE ||
                    oneMsg.msgtype == MsgType.MSG_P2P_SNAPSHOT_VIDEO);
            notifyMessage.priority = isWhisper ? new ReserveInfo(oneMsg.reserve).readFlag : 0;
            NotificationHelper.getInstance().showNotification(notifyMessage);
        }
        return oneMsg;
    }

    // 系统通知消息：只分发和提醒，不写入数据库
    private QdOneMsg saveNotifyMsg(qd_message msg, String msgBody, String desc, int mailType, int subType) {
        Logger.info("Notify", "content:" + msgBody);
        // The notification text is the body's "text" field. Without one, the message still reaches
        // systemNoticeHandler but no notification is shown.
        JSONObject jsonObject = JsonUtil.parseObject(msgBody);
        String text = null;
        if (jsonObject != null) {
            text = jsonObject.optString("text");
        }
        QdOneMsg oneMsg = MsgBuilder.createOneTextMsg(subType, String.valueOf(msg.message_id), msgBody, false,
                null, mailType, msg.message_time.intValue(), null);

        ProtocolHandlers.getInstance().systemNoticeHandler.handle(oneMsg);
        if (!TextUtils.isEmpty(text)) {
            NotifyMessage notifyMessage = new NotifyMessage();
            // With no chat to tie it to, the notification uses the message id as its chat id.
            notifyMessage.chatId = String.valueOf(msg.message_id);
            notifyMessage.subtype = subType;
            notifyMessage.content = text;
            notifyMessage.count = 1;
            NotificationHelper.getInstance().showNotification(notifyMessage);
        }

        return oneMsg;
    }

    /**
     * The caller's extra JSON is kept and the flower subtype is added to it. If extra is not JSON,
     * the message is sent with an empty extra and no subtype.
     */
    public QdOneMsg createSubtype1003Message(String msgBody, String extra, String chatId) {
        JSONObject extraJson = null;
        try {
            extraJson = new JSONObject(extra);
            extraJson.put("messagesubtype", MsgType.MessageType_10013.MessageSubType._MSG_PIC_FLOWER);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return buildMessage(MsgType.MSG_PIC_FLOWER, msgBody, extraJson != null ? extraJson.toString() : "", chatId);

    }

    /**
     * Same merge as for the flower message, using the comment subtype; invalid extra JSON again
     * gives an empty extra.
     */
    public QdOneMsg createSubtype1002Message(String msgBody, String extra, String chatId) {
        JSONObject extraJson = null;
        try {
            extraJson = new JSONObject(extra);
            extraJson.put("messagesubtype", MsgType.MessageType_10013.MessageSubType._MSG_PIC_COMMENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return buildMessage(MsgType.MSG_PIC_COMMENT, msgBody, extraJson != null ? extraJson.toString() : "", chatId);
    }



    /**
     * Sharing one's own moment sends nothing and reports success at once. Otherwise the moment
     * image must already be in the image loader's disk cache under its avatar download URL, or the
     * call returns without telling the listener.
     */
    public void shareMoment(final Moment moment, final ResultListener listener) {
        UserInfoCache.getInstance().cacheUserInfo(moment.userInfo);
        if (moment.jid.equals(UserSession.getCurrentUser().jid)){
            if (listener != null)
                listener.onSuccess(null);
            return;
        }
        DiskCache imageCache = ImageLoader.getInstance().getDiskCache();
        File imageFile = imageCache.get(MediaFileEngine.getDownloadUrl(moment.res, "avatar"));
        if (imageFile == null) {
            Logger.error(TAG, "get image disk cache failed!!");
            return;
        }
        String thumbFile = AvatarLoader.createThumb(imageFile.getAbsolutePath());
        if (thumbFile == null) {
            Logger.error(TAG, "get image thumb failed!!");
            return;
        }
        IMsgContent cnt = new ThumbContent(thumbFile);
        MomentMsgComment momentMsgComment = new MomentMsgComment();
        momentMsgComment.moment = moment;
        momentMsgComment.thumbPath = thumbFile;
        // The JSON of the moment and thumbnail path is both the message extra and the conversation
        // preview. It is stored first so deliverMsg has a rowid to update.
        String description = new Gson().toJson(momentMsgComment);
        QdOneMsg retMsg = MessageEngine.getInstance().createSubtype1003Message(cnt.toContent(), description, moment.jid);
        MessageEngine.getInstance().saveMsgToMailBox(retMsg, description);
        MessageEngine.getInstance().deliverMsg(retMsg, listener);
    }

    /**
     * Same flow as shareMoment with the comment text added. There is no self check, so commenting
     * on one's own moment is sent too.
     */
    public void commentMoment(final String commentText, final Moment moment, final ResultListener listener) {
        UserInfoCache.getInstance().cacheUserInfo(moment.userInfo);
        DiskCache imageCache = ImageLoader.getInstance().getDiskCache();
        File imageFile = imageCache.get(MediaFileEngine.getDownloadUrl(moment.res, "avatar"));
        if (imageFile == null) {
            Logger.error(TAG, "get image disk cache failed!!");
            return;
        }
        String thumbFile = AvatarLoader.createThumb(imageFile.getAbsolutePath());
        if (thumbFile == null) {
            Logger.error(TAG, "get image thumb failed!!");
            return;
        }
        IMsgContent cnt = new ThumbContent(thumbFile);
        MomentMsgComment momentMsgComment = new MomentMsgComment();
        momentMsgComment.comment = commentText;
        momentMsgComment.moment = moment;
        momentMsgComment.thumbPath = thumbFile;
        String description = new Gson().toJson(momentMsgComment);
        QdOneMsg retMsg = MessageEngine.getInstance().createSubtype1002Message(cnt.toContent(), description, moment.jid);
        MessageEngine.getInstance().saveMsgToMailBox(retMsg, description);
        MessageEngine.getInstance().deliverMsg(retMsg, listener);
    }



    public void sendFriendRequest(final UserInfo info, final ResultListener listener) {
        UserInfoCache.getInstance().cacheUserInfo(info);
        // The body carries only the "spend" value, which the receiver's handleFriendAdd reads to
        // build its text; the extra is null.
        JSONObject json = new JSONObject();
        try {
            json.put("spend", info.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String extra = json.toString();
        QdOneMsg msg = MessageEngine.getInstance().buildMessage(MsgType.MSG_P2P_BUDDY_REQUEST, extra, null, info.jid);
        String description = "Hi，咱们是好友啦！";
        MessageEngine.getInstance().saveMsgToMailBox(msg, description);
        MessageEngine.getInstance().deliverMsg(msg, listener);
    }

    public void sendRoomInvite(final UserInfo info, long roomid, final ResultListener listener) {
        // A null user fails at once with a null result. Nothing is stored or sent.
        if (info == null) {
            if (listener != null)
                listener.onFailure(null);
            return;
        }

        UserInfoCache.getInstance().cacheUserInfo(info);
        JSONObject json = new JSONObject();
        try {
            // roomid is written as a string. The receiver's handleRoomInvite reads it back with
            // optString and builds the same preview text.
            json.put("roomid", roomid + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String extra = json.toString();
        QdOneMsg msg = MessageEngine.getInstance().createSubtype1004Message(extra, info.jid);
        String description = "我在" + roomid + "房间，来一起玩吧！点击进入";
        MessageEngine.getInstance().saveMsgToMailBox(msg, description);
        MessageEngine.getInstance().deliverMsg(msg, listener);
    }
}
