/*
 * Shows a paged list of stored notification messages whose types come from
 * ChatBoxFragment.getIdsForType(1), reading 20 rows per page in a BackgroundTask and appending
 * each page in its onTimeout. Scrolling down near the end asks for the next page, and the loading
 * and hasMore flags gate that request. While the activity is resumed, its handler is registered
 * with GoodsMsgEngine, and each message with code 801 is put at the top of the list and shifts
 * queryOffset. Pausing marks every listed type read and unregisters the handler. Clearing deletes
 * those rows and resets the list and the offset.
 */
package com.lorvelix.happy.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.SysNotifyAdapter;
import com.lorvelix.happy.ui.fragment.ChatBoxFragment;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.util.NotificationHelper;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;
import java.util.List;

public class SysNotifyActivity extends QDActivity implements View.OnClickListener {

    private TextView clearButton;
    private RecyclerView notifyList;
    private View emptyView;
    private SysNotifyAdapter adapter;
    /**
     * This list is the adapter's data through setMessages, so each change here must be followed by
     * an adapter notify call.
     */
    private List<BaseNotifyMsg> notifyMsgs = new ArrayList<>();
    /**
     * Counts the rows already read plus the stored arrivals counted in handleContextMessage. The
     * next page starts at this count, and clearAll sets it back to 0.
     */
    private int queryOffset = 0;
    private NotifyMsgDAO notifyMsgDao;
    /**
     * Is true only when the last page came back full. A page of 20 sets it true and a page of 13
     * sets it false. It starts false, so the scroll listener loads nothing until the first page is
     * in.
     */
    boolean hasMore = false;
    /**
     * Set before each page query and cleared in onTimeout, so scrolling never starts a second
     * query while one is running.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_system_notify);
        getTintManager().setStatusBarTintResource(R.color.color_fbcf27);
        setStatusBarWhiteMode();
        initViews();
        // The first page loads without a progress dialog. Later pages come from the scroll
        // listener.
        loadNextPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks every queried type read when the screen is left, including rows that were never
        // shown.
        markAllRead();
        NotificationHelper.skipKey = null;
        GoodsMsgEngine.getInstance().unregister(mHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same key as the notification cancelled on the next line, which has id 2.
        // onPause clears the key again.
        NotificationHelper.skipKey = "goods_notify_2";
        NotificationHelper.getInstance().cancelNotification("goods_notify_2", 2);
        // Registering here and unregistering in onPause limits handleContextMessage to the time
        // the screen is in the foreground.
        GoodsMsgEngine.getInstance().register(mHandler);
    }

    @Override
    protected void handleContextMessage(Message msg) {
        super.handleContextMessage(msg);
        final BaseNotifyMsg message;
        switch (msg.what) {
            case 801:
                // Messages with code 801 whose obj is not a BaseNotifyMsg are ignored.
                if (msg.obj instanceof BaseNotifyMsg) {
                    message = (BaseNotifyMsg) msg.obj;
                    // A stored row of the queried types moves every unread page down by one.
                    for (int type : ChatBoxFragment.getIdsForType(1)) {
                        if (type == message.msg_type) {
                            queryOffset++;
                        }
                    }
                    // MSG_NEW_PHOTO messages still move queryOffset above, but they are never
                    // shown or marked read here.
                    if (message.msg_type != MsgType.MSG_NEW_PHOTO) {
                        notifyMsgs.add(0, message);
                        adapter.notifyItemInserted(0);
                        // Rebinds the rows shifted down by the insert. With 5 items after the
                        // insert, rows 1 to 4 change.
                        adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1);
                        // The shown message is marked read by its msg_id, off the calling thread.
                        new BackgroundTask() {
                            @Override
                            protected void doInBackground() {
                                notifyMsgDao.updateReadStateByMsgId(message.msg_id);
                            }
                        }.submit();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void markAllRead() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                notifyMsgDao.updateReadStateByMstTypes(ChatBoxFragment.getIdsForType(1));
            }
        }.submit();
    }

    private void clearAll() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                notifyMsgDao.deleteAll(ChatBoxFragment.getIdsForType(1));
            }

            @Override
            protected void onTimeout() {
                // The rows are reset only after the delete has run, so the offset and the list
                // agree with the empty table.
                super.onTimeout();
                queryOffset = 0;
                notifyMsgs.clear();
                adapter.notifyDataSetChanged();
                clearButton.setEnabled(false);
            }
        }.submit();
    }

    private void initViews() {
        notifyMsgDao = new NotifyMsgDAO();
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("系统通知");
        clearButton = (TextView) findViewById(R.id.tv_right);
        // The clear view is hidden, and its enabled state is then kept in step with whether the
        // list is empty.
        clearButton.setVisibility(View.GONE);
        clearButton.setEnabled(true);
        clearButton.setText("清空");
        emptyView = findViewById(R.id.empty_notify_view);
        adapter = new SysNotifyAdapter(this);
        adapter.setMessages(notifyMsgs);
        notifyList = (RecyclerView) findViewById(R.id.recyclerview);
        notifyList.setAdapter(adapter);
        notifyList.setLayoutManager(new LinearLayoutManager(this));
        notifyList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can ask for more rows.
                if (dy > 0) {
                    int lastVisiblePosition = ((LinearLayoutManager) notifyList.getLayoutManager()).findLastVisibleItemPosition();
                    //加载更多
                    if (lastVisiblePosition >= adapter.getItemCount() - 3) {
                        // The request fires once the last visible row is within 3 of the end. With
                        // 20 items, position 17 triggers it.
                        if (hasMore && !loading) {
                            showProgressDialog("");
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    private void loadNextPage() {
        loading = true;
        new BackgroundTask() {

            // Holds the page from doInBackground until onTimeout. It stays null if the query never
            // returned.
            List<BaseNotifyMsg> queriedMsgs;

            @Override
            protected void doInBackground() {
                queriedMsgs = notifyMsgDao.queryMsgListByMsgTypes(ChatBoxFragment.getIdsForType(1),
                        queryOffset, 20);
                // A page shorter than 20 rows means the table has no rows beyond it.
                if (queriedMsgs.size() < 20) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                // The offset moves by the rows actually read, e.g. 0, 20, 40. It changes on the
                // worker thread before onTimeout touches the list.
                queryOffset = queryOffset + queriedMsgs.size();
            }

            @Override
            protected void onTimeout() {
                super.onTimeout();
                dismissProgressDialog();
                if (queriedMsgs != null && queriedMsgs.size() > 0) {
                    // The old size is where the insert starts. With 20 rows shown and 20 new ones,
                    // positions 20 to 39 are inserted.
                    int lastPos = notifyMsgs.size();
                    notifyMsgs.addAll(queriedMsgs);
                    adapter.notifyItemRangeInserted(lastPos, queriedMsgs.size());
                }
                clearButton.setEnabled(notifyMsgs.size() > 0);
                // Clearing the flag lets the scroll listener ask for another page.
                loading = false;
                emptyView.setVisibility(notifyMsgs.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }.submit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                clearAll();
                break;
        }
    }
}
