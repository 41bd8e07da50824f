/*
 * Shows a paged list of stored notification messages for one category, twenty rows per page.
 * loadFirst and loadMore query NotifyMsgDAO on BackgroundTask jobs, parse each msg_body JSON into
 * GoodsMsg, advance offset and hand the rows to BaseMessageFragment from onTimeout. onMessage puts
 * matching live messages at the top of the list, and read state and deletes are written back
 * through the DAO on their own tasks. loadFirst must have filled messages before loadMore or
 * onMessage can add to it.
 */
package com.lorvelix.happy.messages.presenter;

import android.os.Message;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.happy.presenter.ListPresenter;
import com.lorvelix.happy.ui.fragment.BaseMessageFragment;
import com.lorvelix.job.BackgroundTask;
import com.google.gson.Gson;

import java.util.ArrayList;

public class NotifyListPresenter implements ListPresenter<BaseNotifyMsg> {

    /**
     * Rows shown so far. It is null until the first page is loaded, and loadMore and onMessage
     * then append to it or insert into it.
     */
    private ArrayList<BaseNotifyMsg> messages;
    private NotifyMsgDAO dao;
    /**
     * Number of rows already taken from the database, used as the next query's start. It is 40
     * after two full pages, and each accepted live message adds one.
     */
    private int offset = 0;
    private BaseMessageFragment fragment;
    /**
     * Last page fetched by loadMore, kept in a field so that onTimeout can merge it into messages.
     */
    private ArrayList<BaseNotifyMsg> moreMessages;
    /**
     * Passed to MainMessagePresenter.getMsgTypes to pick which message types this list queries and
     * accepts.
     */
    int category = 0;

    /**
     * Starts true and is set after each query by whether a full page of 20 came back.
     */
    boolean hasMore = true;

    public NotifyListPresenter(BaseMessageFragment fragment, int category) {
        this.fragment = fragment;
        dao = new NotifyMsgDAO();
        this.category = category;
    }

    @Override
    public void loadFirst() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                // Resetting offset makes a reload start again from the first row.
                offset = 0;
                messages = (ArrayList<BaseNotifyMsg>) dao.queryMsgListByMsgTypes(MainMessagePresenter.getMsgTypes(category), offset, 20);
                // A page shorter than the limit marks the end: 13 rows set hasMore false. A last
                // page of exactly 20 keeps it true, and the next loadMore returns 0 rows and sets
                // it false.
                if (messages.size()<20)hasMore = false;
                else hasMore = true;
                Gson gson = new Gson();
                // Each body is parsed on its own, so one that fails to parse leaves only that
                // message without parsed goods.
                for (BaseNotifyMsg msg : messages) {
                    try {
                        msg.mGoodsMsg = gson.fromJson(msg.msg_body,GoodsMsg.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Advancing by the rows actually returned keeps the next page contiguous, for
                // example 0 to 20, then 20 to 33.
                offset += messages.size();
                //进入时，所有的未读消息应该为已读
                markAllRead();
            }

            @Override
            protected void onTimeout() {
                super.onTimeout();
                // The fragment receives the whole list built in doInBackground, replacing whatever
                // it showed before.
                fragment.showItems(messages);
            }
        }.submit();
    }

    @Override
    public void loadMore() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                moreMessages = (ArrayList<BaseNotifyMsg>) dao.queryMsgListByMsgTypes(MainMessagePresenter.getMsgTypes(category), offset, 20);
                if (moreMessages.size()<20)hasMore = false;
                else hasMore = true;
                Gson gson = new Gson();
                for (BaseNotifyMsg msg : moreMessages) {
                    try {
                        msg.mGoodsMsg = gson.fromJson(msg.msg_body,GoodsMsg.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                offset += moreMessages.size();
            }

            @Override
            protected void onTimeout() {
                super.onTimeout();
                // A null or empty page adds nothing and leaves the view untouched.
                if (moreMessages != null && moreMessages.size() > 0) {
                    // The range starts at the first row of the new block. With 20 shown and 5
                    // more loaded, this calls loadRange(20, 5).
                    int index = messages.size();
                    messages.addAll(moreMessages);
                    fragment.loadRange(index, moreMessages.size());
                }
            }
        }.submit();


    }

    public void markAllRead() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                // Marks every stored message of this category's types as read, not only the loaded
                // page.
                dao.updateReadStateByMstTypes(MainMessagePresenter.getMsgTypes(category));
            }
        }.submit();
    }

    public void markRead(final BaseNotifyMsg msg) {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                // Only the single row with this msg_id is updated.
                dao.updateReadStateByMsgId(msg.msg_id);
            }
        }.submit();
    }

    @Override
    public void onMessage(Message msg) {
        int  msg_what = msg.what;
        // Only what 801 with a non-null obj is handled, and only for types of this category.
        // Before loadFirst has filled the list, its query reads the saved row instead.
        if (msg_what == 801 && msg.obj != null && messages != null) {
            // obj is cast without a check, so with what 801 any object other than a BaseNotifyMsg
            // throws ClassCastException.
            BaseNotifyMsg notifyMsg = (BaseNotifyMsg) msg.obj;
            int[] msgTypes = MainMessagePresenter.getMsgTypes(category);
            // If getMsgTypes returns null, no live message is accepted.
            if (msgTypes != null && contains(msgTypes, notifyMsg.msg_type)) {
                try {
                    notifyMsg.mGoodsMsg = new Gson().fromJson(notifyMsg.msg_body,GoodsMsg.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // New items go on top, and offset grows by one so the next page does not return
                // this row again.
                messages.add(0, notifyMsg);
                offset++;
                fragment.onEmpty();
                // 当前在界面中， 所以消息也应该被被去除
                markRead(notifyMsg);
            }
        }
    }

    /**
     * Linear scan that stops at the first match. An empty array returns false.
     */
    private boolean contains(int[] src, int target) {
        boolean hasItem = false;
        for (int i : src) {
            if (i == target) {
                hasItem = true;
                break;
            }
        }
        return hasItem;
    }

    @Override
    public void remove(Object msg) {
        // Anything that is not a BaseNotifyMsg is ignored.
        if (msg instanceof BaseNotifyMsg) {
            final BaseNotifyMsg notifyMsg = (BaseNotifyMsg) msg;
            new BackgroundTask() {
                @Override
                protected void doInBackground() {
                    NotifyMsgDAO dao = new NotifyMsgDAO();
                    // Only the stored row with this rowid is deleted. messages, offset and the
                    // fragment are not changed here.
                    dao.delete(notifyMsg.rowid);
                }
            }.submit();
        }
    }

    @Override
    public boolean hasMore() {
        // Reflects the most recent loadFirst or loadMore query.
        return hasMore;
    }
}
