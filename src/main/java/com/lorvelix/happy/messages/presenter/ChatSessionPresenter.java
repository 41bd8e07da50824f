package com.lorvelix.happy.messages.presenter;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.connection.MessageCounter;
import com.lorvelix.db.bean.ChatBg;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.ReceiptMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.ChatBgDAO;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.engine.ChatShowMsgBuilder;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.entity.ChatShowMsg;
import com.lorvelix.happy.presenter.ChatPresenterContract;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.message.MsgBuilder;
import com.lorvelix.message.SystemMsgBuilder;
import com.lorvelix.message.content.entity.AudioContent;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.message.chat.reserve.CardReserve;
import com.lorvelix.message.chat.reserve.ChatReserve;
import com.lorvelix.message.chat.reserve.VoiceReserve;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.GiftWrapper;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WareInfoWrap;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.input.MainThreadUtil;
import com.lorvelix.util.AudioRecorderManager;
import com.lorvelix.util.Logger;
import com.lorvelix.util.RandomUtil;
import com.lorvelix.util.StorageUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Presenter for a one-to-one chat. index counts the messages already in the view and is the offset
 * of the next history page.
 */
public class ChatSessionPresenter implements ChatPresenterContract {
    private UserInfo user;

    private String TAG = "chatPresenter";

    private boolean hasMore = true;

    private int index;

    private String jid;

    private ChatActivity view;

    private boolean loading = false;

    public ChatSessionPresenter(ChatActivity view) {
        this.view = view;
    }

    /**
     * The user comes first from the intent object, then from the cache by jid, then from the
     * network. Without a jid the screen closes. The jid field is set only on the jid path.
     */
    @Override
    public void loadUser() {
        user = (UserInfo) view.getIntent().getSerializableExtra("user_info");
        if (user == null) {
            jid = view.getIntent().getStringExtra("user_jid");
            if (!TextUtils.isEmpty(jid)) {
                user = UserInfoCache.getInstance().getUserInfo(jid, false);
                if (user == null) {
                    // Both callbacks switch to the UI thread for view work; the cache and database
                    // writes run on the callback's own thread.
                    UserInfoCache.getInstance().fetchUserInfo(jid, new NetCallback() {
                        @Override
                        public void onFailed(Object error) {
                            handleUserError((String) error);
                        }

                        @Override
                        public void onSuccess(Object info) {
                            handleUserInfo((UserInfo) info);
                        }

                        public void handleUserInfo(final UserInfo info) {
                            if (info != null) {
                                user = info;
                                view.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setUserInfo(user);
                                    }
                                });
                                UserInfoCache.getInstance().cacheUserInfo(user);
                                UserInfoDAO.saveOrUpdate(user);
                            } else {
                                view.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.showToast("用户信息数据错误");
                                        Logger.error(TAG, "用户数据错误:获取到为空");
                                        view.finish();
                                    }
                                });
                            }
                        }

                        public void handleUserError(final String error) {
                            view.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.showToast("用户信息数据错误" + "");
                                    Logger.error(TAG, "用户数据错误:" + error);
                                    view.finish();
                                }
                            });
                        }
                    });
                } else {
                    view.setUserInfo(user);
                }
            } else {
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showToast("用户信息数据错误");
                        view.finish();
                    }
                });
            }
        } else {
            // A user passed in the intent is cached and stored before it is shown.
            UserInfoCache.getInstance().cacheUserInfo(user);
            UserInfoDAO.saveOrUpdate(user);
            view.setUserInfo(user);
        }
    }

    @Override
    public void resend(QdBaseMsg msg) {
        sendMessage((QdOneMsg) msg);
    }

    @Override
    public void delete(QdBaseMsg msg) {
        deleteMessage((QdOneMsg) msg);
    }

    /**
     * After the row is deleted, a mailbox that pointed at it is moved to the newest remaining
     * message, or removed when none is left.
     */
    public void deleteMessage(final QdOneMsg msg) {
        if (msg != null) {
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    QdOneMsgDAO.deleteMsgByRid(msg.rowid);
                    MailBox box = MailBoxDAO.queryByMailIdType(msg.jid, 0);
                    if (box.msg_id == msg.rowid) {
                        QdOneMsg lastMsg = QdOneMsgDAO.queryLast(msg.jid);
                        if (lastMsg == null) {
                            MailBoxDAO.deleteMailBox(box.mail_id, 0);
                        } else {
                            MailBoxDAO.saveOrUpdate(MsgBuilder.toMailBox(lastMsg, lastMsg.content, lastMsg.stat), 0);
                        }
                    }
                }
            }.submit();
        }
    }

    @Override
    public void reload() {
        // Resetting index makes loadMessages fetch the first page again.
        index = 0;
        loadMessages();
        markRead();
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void loadMessages() {
        loading = true;
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                Logger.info(TAG, "load_more_curIndex:" + index);
                ArrayList<QdOneMsg> result = (ArrayList<QdOneMsg>) QdOneMsgDAO.queryMsgList(user.jid, index, 20);
                // hasMore is true only when exactly 20 rows came back, so a last page of exactly
                // 20 needs one more query.
                if (result.size() == 20) hasMore = true;
                else hasMore = false;
                final ArrayList<ChatShowMsg> list = ChatShowMsgBuilder.buildChatShowMsgs(result);
                // index grows by the rows actually returned, so the next page starts right after
                // them.
                index += result.size();
                view.prependMessages(list);
                handleHistory(result);
                loading = false;
            }
        }.submit();
    }

    /**
     * Scans the page from its last element. It posts onSpecialMessage for the first incoming
     * stat-3 message of type 100131001, then sends at most one read receipt: for the first message
     * that qualifies.
     */
    private void handleHistory(ArrayList<QdOneMsg> result) {
        if (result == null || result.size() == 0) return;
        for (int i = result.size() - 1; i >= 0; i--) {
            final QdOneMsg msg = result.get(i);
            if (msg.direct == 1) {
                if (msg.stat == 3) {
                    if (msg.msgtype == MsgType.MSG_GOODS_CHAT) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                              view.onSpecialMessage(msg);
                            }
                        });
                        break;
                    }
                }
            }
        }
        for (int i = result.size() - 1; i >= 0; i--) {
            if (sendReceipt(result.get(i))) break;
        }
    }

    /**
     * All send paths share one pattern: save the mailbox, deliver, then on the result set stat 1
     * (success) or 2 (failure) in the view, the row and the mailbox. index++ keeps the history
     * offset aligned with the added message. Empty text sends nothing.
     */
    @Override
    public void sendText(final Editable editable) {
        final String content = editable.toString();
        if (!TextUtils.isEmpty(content)) {
            final QdOneMsg msg = MessageEngine.getInstance().buildMessage(MsgType.MSG_P2P_TEXT, content, null, user.jid);
            MessageEngine.getInstance().saveMsgToMailBox(msg, msg.content);
            MessageEngine.getInstance().deliverMsg(msg, new ResultListener() {
                @Override
                public void onSuccess(Object data) {
                    msg.stat = 1;
                    view.updateMessageState(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBox(msg);
                }

                @Override
                public void onFailure(Object data) {
                    msg.stat = 2;
                    view.updateMessageState(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBox(msg);
                }
            });
            index++;
            view.addOutgoingMessage(msg);
        }
    }

    @Override
    public void sendGift(GiftKind gift, final String number) {
        if (gift != null && number != null) {
            GiftWrapper wrapper = new GiftWrapper();
            wrapper.gift = gift;
            // Integer.valueOf throws NumberFormatException when number is not an integer string.
            wrapper.number = Integer.valueOf(number);
            final String giftJson = new Gson().toJson(wrapper);
            final QdOneMsg msg = MessageEngine.getInstance().createSubtype1001Message(giftJson, user.jid);
            MessageEngine.getInstance().saveMsgToMailBox(msg, "[你给对方送了礼物]");
            MessageEngine.getInstance().deliverMsg(msg, new ResultListener() {
                @Override
                public void onSuccess(Object data) {
                    msg.stat = 1;
                    view.updateMessageState(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBox(msg);
                }

                @Override
                public void onFailure(Object data) {
                    msg.stat = 2;
                    view.updateMessageState(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBox(msg);
                }
            });
            index++;
            // msgtype is changed after deliverMsg is called and before the view adds the message.
            // handleHistory treats this type specially.
            msg.msgtype = MsgType.MSG_GOODS_CHAT;
            view.addOutgoingMessage(msg);
        }
    }

    @Override
    public void sendShop(WareInfo shop) {
        if (shop != null) {
            WareInfoWrap wrapper = new WareInfoWrap();
            wrapper.shop = shop;
            final String shopJson = new Gson().toJson(wrapper);
            final QdOneMsg msg = MessageEngine.getInstance().createSubtype1001Message(shopJson, user.jid);
            MessageEngine.getInstance().saveMsgToMailBox(msg, "商品消息");
            MessageEngine.getInstance().deliverMsg(msg, new ResultListener() {
                @Override
                public void onSuccess(Object data) {
                    msg.stat = 1;
                    view.updateMessageState(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBox(msg);
                }

                @Override
                public void onFailure(Object data) {
                    msg.stat = 2;
                    view.updateMessageState(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBox(msg);
                }
            });
            index++;
            msg.msgtype = MsgType.MSG_GOODS_CHAT;
            view.addOutgoingMessage(msg);
        }
    }

    @Override
    public void sendVoice(String filePath) {
        int duration = AudioRecorderManager.getDuration(filePath);
        AudioContent chatVoice = new AudioContent(filePath, duration);
        ChatReserve chatCardCacheModel = new VoiceReserve(user.jid);
        String mContent = chatVoice.toContent();
        String cardCache = chatCardCacheModel.build();
        final QdOneMsg msg = MessageEngine.getInstance().buildMessage(MsgType.MSG_P2P_AUDIO, mContent, cardCache, user.jid);
        if (msg != null) {
            MessageEngine.getInstance().saveMsgToMailBox(msg, msg.content);
            MessageEngine.getInstance().deliverMsg(msg, new ResultListener() {

                @Override
                public void onSuccess(Object data) {

                    msg.stat = 1;
                    view.updateMessageState(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBox(msg);
                }

                @Override
                public void onFailure(Object data) {
                    msg.stat = 2;
                    view.updateMessageState(msg);
                    QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                    updateMailBox(msg);
                }
            });
        }
        index++;
        view.addOutgoingMessage(msg);
    }

    @Override
    public void sendCard(final String path) {
        // Eight random digits form the group id, which is shared by the card reserve and
        // msg.group_id. The picture at path is stored under a new object id of this user.
        String groupId = RandomUtil.randomDigits(8);
        String[] arrayUsers = new String[]{this.user.jid, UserSession.getCurrentUser().jid};
        String imageUrl = StorageUtils.generateFileKey(UserSession.getCurrentUser().jid);

        if (imageUrl != null) {
            ImageContent card = new ImageContent(imageUrl, null, path, null);
            ChatReserve chatCardCacheModel = new CardReserve(false, true, false, groupId);
            String mContent = card.toContent();
            String cardCache = chatCardCacheModel.build();
            final QdOneMsg msg = MessageEngine.getInstance().buildMessage(MsgType.MSG_P2P_IMAGE, mContent, cardCache, user.jid);
            if (msg != null) {
                msg.group_id = groupId;
                MessageEngine.getInstance().saveMsgToMailBox(msg, msg.content);
                // The card image goes to both users before the message itself is delivered.
                MessageEngine.getInstance().deliverImgMsg(msg, arrayUsers);
                MessageEngine.getInstance().deliverMsg(msg, new ResultListener() {
                    @Override
                    public void onSuccess(Object data) {

                        msg.stat = 1;
                        view.updateMessageState(msg);
                        QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                        updateMailBox(msg);
                    }

                    @Override
                    public void onFailure(Object data) {
                        msg.stat = 2;
                        view.updateMessageState(msg);
                        QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                        updateMailBox(msg);

                    }
                });
                index++;
                view.addOutgoingMessage(msg);
            }
        }
    }

    /**
     * Resend does not touch the mailbox preview or index. Only type 10002 delivers its image again
     * first.
     */
    public void sendMessage(final QdOneMsg msg) {
        if (msg.msgtype == MsgType.MSG_P2P_IMAGE) {
            String[] arrayUsers = new String[]{user.jid, UserSession.getCurrentUser().jid};
            MessageEngine.getInstance().deliverImgMsg(msg, arrayUsers);
        }
        MessageEngine.getInstance().deliverMsg(msg, new ResultListener() {

            @Override
            public void onSuccess(Object data) {

                msg.stat = 1;
                view.updateMessageState(msg);
                QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                updateMailBox(msg);
            }

            @Override
            public void onFailure(Object data) {
                msg.stat = 2;
                view.updateMessageState(msg);
                QdOneMsgDAO.updateMsgStatus(msg.msg_uuid, msg.stat);
                updateMailBox(msg);

            }
        });
    }


    /**
     * Updates the mailbox only while its latest message is this one, so a newer message's state is
     * never overwritten.
     */
    private void updateMailBox(QdOneMsg msg) {
        MailBox box = MailBoxDAO.queryByMailIdType(msg.jid, 0);
        if (box != null && box.msg_uuid.equals(msg.msg_uuid)) {
            MailBoxDAO.updateState(msg.msg_uuid, msg.stat);
        }
    }

    @Override
    public void onReceive(Message msg) {
        // Only QdOneMsg objects from the open conversation are handled; others are ignored.
        if (msg == null || msg.obj == null || !(msg.obj instanceof QdOneMsg)) return;
        final QdOneMsg result = (QdOneMsg) msg.obj;
        if (user.jid.equals(result.jid)) {
            view.addIncomingMessage(result);
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    sendReceipt(result);
                    // Decrements the counter by one for the single message read here.
                    MessageCounter.getInstance().reduceNum(1);
                    //只管当前聊天对话框
                    MailBoxDAO.updateUnread(user.jid, 0, 0);
                }
            }.submit();
            markRead();
        }
    }

    @Override
    public void clearUnread() {
        // jid is preferred because it is set only when loadUser used the jid extra. If neither jid
        // nor user is present, nothing is cleared.
        if (!TextUtils.isEmpty(jid)) {
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    MailBoxDAO.updateUnread(jid, 0, 0);
                }
            }.submit();
        } else if (user != null) {
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    MailBoxDAO.updateUnread(user.jid, 0, 0);
                }
            }.submit();
        }
    }


    @Override
    public void onChatBackground(Message msg) {
        // A null obj means the saved background is read from the database. A non-null obj is
        // applied only when it targets this one-to-one chat.
        if (msg == null || msg.obj == null) { //查询数据库背景设置
            new BackgroundTask() {
                ChatBg bg = null;

                @Override
                protected void doInBackground() {
                    bg = ChatBgDAO.queryByMailIdType(user.jid, 0);
                }

                @Override
                protected void onTimeout() {
                    super.onTimeout();
                    view.setChatBackground(bg);
                }
            }.submit();
        } else {
            ChatBg bg = (ChatBg) msg.obj;
            if (bg.chat_type == 0 && bg.chat_id != null && bg.chat_id.equals(user.jid)) {
                view.setChatBackground(bg);
            }
        }
    }


    /**
     * Returns true only when a receipt was sent: an incoming stat-3 message whose type is not
     * excluded. handleHistory uses this to stop after one receipt.
     */
    private boolean sendReceipt(QdOneMsg result) {
        boolean ret = false;

        if (result.direct == 1 && result.stat == 3 &&
                result.msgtype != MsgType.MSG_P2P_SNAPSHOT_IMAGE && result.msgtype != MsgType.MSG_P2P_SNAPSHOT_VIDEO &&
                result.msgtype != MsgType.MSG_P2P_SNAPSHOT_GIF && result.msgtype != MsgType.MSG_P2P_AUDIO &&
                result.msgtype != MsgType.MSG_P2P_VIDEO && result.msgtype != MsgType.MASS_SNAPSHORT_IMAGE &&
                result.msgtype != MsgType.MASS_SNAPSHORT_VIDEO && result.msgtype != MsgType.MASS_SNAPSHORT_GIF &&
                result.msgtype != MsgType.MSG_IS_BLACKLIST) {
            QdOneMsg sysMsg = SystemMsgBuilder.createSystemMsg(result.msg_uuid, user.jid, null, 0, 0);

            ReceiptMsg receiptMsg = new ReceiptMsg();
            receiptMsg._content = sysMsg.content;
            receiptMsg._reserve = sysMsg.reserve;
            receiptMsg._jid = sysMsg.jid;
            receiptMsg._uuid = sysMsg.msg_uuid;
            receiptMsg._msgtype = sysMsg.msgtype;
            MessageEngine.getInstance().sendReceipt(receiptMsg);
            ret = true;
        }
        return ret;
    }

    /**
     * Only a mailbox in stat 3 moves to 4; other states are left as they are.
     */
    private void markRead() {
        new BackgroundTask() {

            @Override
            protected void doInBackground() {
                MailBox box = MailBoxDAO.queryByMailIdType(user.jid, 0);
                if (box.stat == 3) {
                    MailBoxDAO.updateState(box.msg_uuid, 4);
                }
            }
        }.submit();
    }
}
