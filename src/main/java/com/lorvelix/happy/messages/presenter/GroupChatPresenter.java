package com.lorvelix.happy.messages.presenter;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.connection.MessageCounter;
import com.lorvelix.db.bean.MailBox;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdGroupMsgDAO;
import com.lorvelix.engine.ChatShowMsgBuilder;
import com.lorvelix.engine.GroupEngine;
import com.lorvelix.entity.ChatShowMsg;
import com.lorvelix.happy.presenter.ChatPresenterContract;
import com.lorvelix.happy.ui.activity.GroupChatActivity;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.message.MsgBuilder;
import com.lorvelix.message.chat.reserve.CardReserve;
import com.lorvelix.message.chat.reserve.ChatReserve;
import com.lorvelix.message.content.entity.AudioContent;
import com.lorvelix.message.content.entity.ImageContent;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.GiftWrapper;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WareInfoWrap;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.input.MainThreadUtil;
import com.lorvelix.util.AudioRecorderManager;
import com.lorvelix.util.Logger;
import com.lorvelix.util.RandomUtil;
import com.lorvelix.util.StorageUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for a group chat, the group counterpart of ChatSessionPresenter. Messages go through
 * GroupEngine and are kept in QdGroupMsg rows and the group's mailbox (mail_type 1). index counts
 * the rows already loaded and is the offset of the next history page.
 */
public class GroupChatPresenter implements ChatPresenterContract<QdGroupMsg> {
    private Group group;

    private String TAG = "groupChatPresenter";

    private boolean hasMore = true;

    private int index;

    private long gid;

    private GroupChatActivity view;

    public GroupChatPresenter(GroupChatActivity view) {
        this.view = view;
    }

    /**
     * Reads the group id from the "gid" extra and fetches the group with its members through
     * GroupCache; the view then shows it and asks for the first page. Without a gid, or when the
     * group cannot be fetched, the screen closes.
     */
    @Override
    public void loadUser() {
        String groupId = view.getIntent().getStringExtra("gid");
        if (TextUtils.isEmpty(groupId)) {
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    view.showToast("群组信息数据错误");
                    view.finish();
                }
            });
            return;
        }
        gid = Long.parseLong(groupId);
        GroupCache.getGroup(gid, new GroupCache.Callback2<Group>() {
            @Override
            public void onGet(final Group result) {
                group = result;
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.updateGroup(group);
                    }
                });
            }

            @Override
            public void onFail(final String err) {
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.showToast("群组信息数据错误");
                        Logger.error(TAG, "群组数据错误:" + err);
                        view.finish();
                    }
                });
            }
        });
    }

    @Override
    public void resend(QdGroupMsg msg) {
        sendMessage(msg);
    }

    /**
     * After the row is deleted, a mailbox that pointed at it is moved to the newest remaining
     * message, or removed when none is left.
     */
    @Override
    public void delete(final QdGroupMsg msg) {
        if (msg != null) {
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    QdGroupMsgDAO.deleteMsgByRid(msg.rowid);
                    MailBox box = MailBoxDAO.queryByMailIdType(String.valueOf(msg.gid), 1);
                    if (box != null && box.msg_id == msg.rowid) {
                        QdGroupMsg lastMsg = QdGroupMsgDAO.queryLast(msg.gid);
                        if (lastMsg == null) {
                            MailBoxDAO.deleteMailBox(box.mail_id, 1);
                        } else {
                            MailBoxDAO.saveOrUpdate(MsgBuilder.toGroupMailBox(lastMsg, box.name, lastMsg.content,
                                    UserSession.getUserInfo().nickname, lastMsg.stat), 0);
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

    /**
     * GroupEngine fills missing ids of the page from the server before handing it over; it passes
     * null for an empty page, which still reaches the view so its history loading ends.
     */
    @Override
    public void loadMessages() {
        Logger.info(TAG, "load_more_curIndex:" + index);
        GroupEngine.getInstance().loadGroupMessages(gid, index, 20, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                List<QdGroupMsg> result = data == null ? new ArrayList<QdGroupMsg>() : (List<QdGroupMsg>) data;
                hasMore = result.size() == 20;
                index += result.size();
                ArrayList<ChatShowMsg> list = ChatShowMsgBuilder.buildChatShowMsgs(result);
                view.prependHistoryMessages(list);
            }

            @Override
            public void onFailure(Object data) {
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.showToast("加载失败");
                    }
                });
                view.prependHistoryMessages(new ArrayList<ChatShowMsg>());
            }
        });
    }

    /**
     * All send paths share one pattern: save the row and the mailbox, deliver, then show the
     * message. GroupEngine writes the send state to the row and the mailbox; the listener sets it on
     * the shown message. index++ keeps the history offset aligned with the added message. Empty
     * text sends nothing.
     */
    @Override
    public void sendText(Editable editable) {
        String content = editable.toString();
        if (!TextUtils.isEmpty(content)) {
            QdGroupMsg msg = GroupEngine.getInstance().newLocalGroupMsg(MsgType.MSG_GROUP_TEXT, content, null, gid);
            GroupEngine.getInstance().saveMessageAndMailBox(msg, getGroupName(), msg.content);
            sendMessage(msg);
            index++;
            view.appendMessage(msg);
        }
    }

    @Override
    public void sendGift(GiftKind gift, String number) {
        if (gift != null && number != null) {
            GiftWrapper wrapper = new GiftWrapper();
            wrapper.gift = gift;
            // Integer.valueOf throws NumberFormatException when number is not an integer string.
            wrapper.number = Integer.valueOf(number);
            String giftJson = new Gson().toJson(wrapper);
            QdGroupMsg msg = GroupEngine.getInstance().newSubtypeMessage(giftJson, gid);
            GroupEngine.getInstance().saveMessageAndMailBox(msg, getGroupName(), "[你给对方送了礼物]");
            sendMessage(msg);
            index++;
            // Delivery sends subtype messages as 20014 and changes msgtype to it; the view shows
            // the stored type.
            msg.msgtype = MsgType.MSG_GOODS_CHAT_GROUP;
            view.appendMessage(msg);
        }
    }

    @Override
    public void sendShop(WareInfo shop) {
        if (shop != null) {
            WareInfoWrap wrapper = new WareInfoWrap();
            wrapper.shop = shop;
            String shopJson = new Gson().toJson(wrapper);
            QdGroupMsg msg = GroupEngine.getInstance().newSubtypeMessage(shopJson, gid);
            GroupEngine.getInstance().saveMessageAndMailBox(msg, getGroupName(), "商品消息");
            sendMessage(msg);
            index++;
            msg.msgtype = MsgType.MSG_GOODS_CHAT_GROUP;
            view.appendMessage(msg);
        }
    }

    @Override
    public void sendVoice(String filePath) {
        int duration = AudioRecorderManager.getDuration(filePath);
        AudioContent voice = new AudioContent(filePath, duration);
        QdGroupMsg msg = GroupEngine.getInstance().newLocalGroupMsg(MsgType.MSG_GROUP_AUDIO, voice.toContent(), null, gid);
        GroupEngine.getInstance().saveMessageAndMailBox(msg, getGroupName(), msg.content);
        sendMessage(msg);
        index++;
        view.appendMessage(msg);
    }

    /**
     * The group chat screen passes the local path of a picked or taken picture. The picture gets a
     * new upload object id and eight random digits as its group id, shared by the reserve and
     * msg.group_id.
     */
    @Override
    public void sendCard(String path) {
        String groupId = RandomUtil.randomDigits(8);
        String objectId = StorageUtils.generateFileKey(UserSession.getCurrentUser().jid);
        ImageContent image = new ImageContent(objectId, null, path, null);
        ChatReserve reserve = new CardReserve(false, true, false, groupId);
        QdGroupMsg msg = GroupEngine.getInstance().newLocalGroupMsg(MsgType.MSG_GROUP_IMAGE, image.toContent(), reserve.build(), gid);
        msg.group_id = groupId;
        GroupEngine.getInstance().saveMessageAndMailBox(msg, getGroupName(), msg.content);
        sendMessage(msg);
        index++;
        view.appendMessage(msg);
    }

    /**
     * Resend does not touch the mailbox preview or index. A picture (20002) is uploaded again
     * before the message is delivered.
     */
    public void sendMessage(final QdGroupMsg msg) {
        if (msg.msgtype == MsgType.MSG_GROUP_IMAGE) {
            GroupEngine.getInstance().sendImageMessage(msg);
        }
        GroupEngine.getInstance().deliverMsg(msg, new ResultListener() {
            @Override
            public void onSuccess(Object data) {
                msg.stat = 1;
            }

            @Override
            public void onFailure(Object data) {
                msg.stat = 2;
            }
        });
    }

    @Override
    public void onReceive(Message msg) {
        // Only QdGroupMsg objects of the open group are handled; others are ignored.
        if (msg == null || msg.obj == null || !(msg.obj instanceof QdGroupMsg)) return;
        QdGroupMsg result = (QdGroupMsg) msg.obj;
        if (result.gid == gid) {
            index++;
            view.addMessageWhenReady(result);
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    MessageCounter.getInstance().reduceNum(1);
                    MailBoxDAO.updateUnread(String.valueOf(gid), 1, 0);
                }
            }.submit();
            markRead();
        }
    }

    @Override
    public void clearUnread() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                MailBoxDAO.updateUnread(String.valueOf(gid), 1, 0);
            }
        }.submit();
    }

    /**
     * The group chat screen shows no chat background.
     */
    @Override
    public void onChatBackground(Message msg) {
    }

    /**
     * Only a mailbox in stat 3 moves to 4; other states are left as they are.
     */
    private void markRead() {
        new BackgroundTask() {

            @Override
            protected void doInBackground() {
                MailBox box = MailBoxDAO.queryByMailIdType(String.valueOf(gid), 1);
                if (box != null && box.stat == 3) {
                    MailBoxDAO.updateState(box.msg_uuid, 4);
                }
            }
        }.submit();
    }

    private String getGroupName() {
        return group == null ? null : group.name;
    }
}
