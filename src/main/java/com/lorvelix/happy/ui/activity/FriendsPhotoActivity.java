/*
 * A photo feed screen that loads one page of moments from UserDataClient.getMoments into a list
 * backing a MomentsAdapter, caching each moment author's user info and showing an empty view when
 * nothing is loaded. At creation it marks one category of notification messages read on a
 * background task. It registers with GoodsMsgEngine only while resumed, so handleContextMessage
 * sees what-801 messages only then. The right title button opens picture selection (request 201);
 * the first chosen image is uploaded and then published as a moment. Request 202 replaces the
 * whole list with moments from the "ml" extra.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.entity.Moment;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.MomentsAdapter;
import com.lorvelix.happy.ui.chat.CommentSendView;
import com.lorvelix.happy.ui.fragment.ChatBoxFragment;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.MomentListResult;
import com.lorvelix.network.http.data.result.MomentResult;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.base.LazyInflateView;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友相册
 */
public class FriendsPhotoActivity extends QDActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * The adapter is handed this same list in initViews, and later code only mutates it in place
     * before notifying the adapter.
     */
    private List<Moment> moments = new ArrayList<>();
    private MomentsAdapter adapter;
    private View emptyView;
    /**
     * Set to the last item's moment_id after a non-empty page.
     */
    private String lastMomentId;
    private boolean loading;
    /**
     * True only when a page holds exactly 20 moments: 20 gives true, 19 or 0 give false.
     */
    private boolean hasMore;
    private CommentSendView previewHelper;

    /**
     * Created in initViews, which onCreate calls before markMessagesRead uses it.
     */
    private NotifyMsgDAO notifyMsgDao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_photo);
        getTintManager().setTintColor(Color.WHITE);
        setStatusBarDarkMode();
        previewHelper = new CommentSendView();
        previewHelper.attach(this, (ViewGroup) findViewById(R.id.view_container));
        previewHelper.setCallback(new CommentSendView.CommentSendListener() {
            @Override
            public void onItemRemoved(LazyInflateView view) {

            }

            @Override
            public void onItemAdded(LazyInflateView view) {

            }
        });
        // Must run before loadMoments and markMessagesRead, which need the adapter, the empty view
        // and notifyMsgDao it creates.
        initViews();
        moments.clear();
        loadMoments();

        markMessagesRead();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the engine only holds the handler while this
        // screen is in front.
        GoodsMsgEngine.getInstance().registerHandler(mHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GoodsMsgEngine.getInstance().unregisterHandler(mHandler);
    }

    @Override
    protected void handleContextMessage(Message msg) {
        super.handleContextMessage(msg);
        switch (msg.what) {
            case 801:
                // Only BaseNotifyMsg payloads on what 801 are examined; others are ignored.
                if (msg.obj instanceof BaseNotifyMsg) {
                    BaseNotifyMsg goodsMsg = (BaseNotifyMsg) msg.obj;
                    if (goodsMsg.msg_type == MsgType.MSG_NEW_PHOTO) {
                    }

                }
                break;
        }
    }

    private void markMessagesRead() {
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                // Marks read every message whose type is in the set ChatBoxFragment returns for 1,
                // off the UI thread.
                notifyMsgDao.updateReadStateByMstTypes(ChatBoxFragment.getIdsForType(1));
            }
        }.submit();
    }

    public void scrollToMoment(final Moment moment, final int position) {
        // The preview helper gets the moment at once; the scroll waits 500 ms before running.
        previewHelper.setMoment(moment);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, getVisibleListHeight());

            }
        }, 500);

    }

    /**
     * Returns the visible window height minus 353 dp. Example: a 1800 px visible frame with 353 dp
     * converted to 1059 px gives an offset of 741 px.
     */
    private int getVisibleListHeight() {
        Rect localRect = new Rect();
        recyclerView.getRootView().getWindowVisibleDisplayFrame(localRect);
        return (localRect.bottom - localRect.top) - DisplayUtils.dpToPx(this, 353.0F);
    }

    private void loadMoments() {
        // loading is set before the request, and each callback branch clears it except a non-null
        // result with a null list.
        loading = true;
        showProgressDialog("");
        UserDataClient dataClient = new UserDataClient();
        // Callbacks are not assumed to be on the UI thread: fields are set directly, while dialog,
        // list and adapter changes go through runOnUiThread.
        dataClient.getMoments(new NetCallback<MomentListResult, String>() {
            @Override
            public void onFailed(final String msg) {
                loading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // An empty message falls back to a fixed failure text with the empty
                        // message appended.
                        showToast(!TextUtils.isEmpty(msg) ? msg : "获取数据失败,s:" + msg);
                    }
                });
            }

            @Override
            public void onSuccess(MomentListResult momentListResult) {
                // A null result or null list goes to the error branch below and leaves the list
                // and empty view as they were.
                if (momentListResult != null && momentListResult.list != null) {
                    final List<Moment> page = momentListResult.list;
                    if (momentListResult.list.size() == 20) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    loading = false;
                    // An empty page still reaches the UI step, where it leaves the empty view
                    // visible when no moments are loaded.
                    if (momentListResult.list.size() != 0) {
                        lastMomentId = momentListResult.list.get(momentListResult.list.size() - 1).moment_id;
                        // Each author's info is cached so later lookups of that user can hit
                        // UserInfoCache.
                        for(Moment moment : momentListResult.list) {
                            UserInfoCache.getInstance().cacheUserInfo(moment.userInfo);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // The list is changed on the UI thread right before the adapter is
                            // notified, keeping the adapter's view of the list consistent.
                            moments.addAll(page);
                            adapter.notifyDataSetChanged();

                            emptyView.setVisibility(moments.size() > 0 ? View.GONE : View.VISIBLE);
                        }
                    });
                } else {
                    Logger.error(TAG, "获取数据失败，momentListResult==null || momentListResult==null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showToast("获取数据失败");
                        }
                    });
                }
            }
        });
    }

    private void initViews() {
        notifyMsgDao = new NotifyMsgDAO();
        ((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.tab_button_blackreturn_normal_selector);
        emptyView = findViewById(R.id.photo_empty_view);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.iv_right)).setImageResource(R.drawable.tab_button_addphoto_selector);
        findViewById(R.id.iv_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("好友照片");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new MomentsAdapter(this);
        adapter.setMoments(moments);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                Intent intent = new Intent(this, SelectPicturesActivity.class);
                intent.putExtra("mode", 0);
                intent.putExtra("title", "上传照片");
                // Request code 201 is what onActivityResult matches for the picked images.
                startActivityForResult(intent, 201);
                overridePendingTransition(R.anim.ani_bottom_in, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                // Only the first image in the list is uploaded; the list is read without an empty
                // check.
                ArrayList<ImageInfo> arrayList = data.getParcelableArrayListExtra("imgs");
                if (arrayList != null) {
                    showProgressDialog("");
                    ImageInfo imageInfo = arrayList.get(0);
                    // The same key is used for the upload and for publishMoment, so the published
                    // moment refers to the uploaded file.
                    final String avatarPath = StorageUtils.getUploadKey(UserSession.getCurrentUser().jid);
                    MediaFileEngine.getInstance().uploadImage(avatarPath, imageInfo.mSquareName, "avatar", new ResultListener() {

                        @Override
                        public void onSuccess(Object result) {
                            UserDataClient client = new UserDataClient();
                            // Publishing starts only after the upload reports success.
                            client.publishMoment(avatarPath, new UICallBack<MomentResult>() {
                                @Override
                                public void onUICallBack(MomentResult momentResult) {
                                    if (momentResult != null && momentResult.isSuccess()) {
                                        dismissProgressDialog();
                                        showToast("上传成功");
                                    }
                                }

                                @Override
                                protected void onTipError(final String errorId) {
                                    // onTipError reaches the UI through runOnUiThread, while
                                    // onUICallBack touches the dialog directly.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            ToastHelper.showErrorToast(FriendsPhotoActivity.this, errorId, Toast.LENGTH_SHORT);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFailure(final Object errorCode) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToastHelper.showErrorToast(FriendsPhotoActivity.this, "上传照片失败" + errorCode, Toast.LENGTH_SHORT);
                                }
                            });

                        }
                    }, null);
                }
            }
        } else if (requestCode == 202) {
            //更新好友照片
            try {
                // The unchecked cast and any null data are inside the try; any exception is
                // printed and the list is left unchanged.
                ArrayList<Moment> moments = (ArrayList<Moment>) data.getSerializableExtra("ml");
                // An empty or missing list keeps the current moments rather than clearing them.
                if (moments != null && moments.size() > 0) {
                    this.moments.clear();
                    this.moments.addAll(moments);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
