/*
 * Shows one wish in a single RecyclerView fed by WishDetailAdapter: header info, the posts under
 * it, and a paged comment list. onCreate reads the ware id and jid that start put in the intent.
 * It then loads the detail through WishApi and the first comment page through
 * WareCommentRecyclePanel, which reports back through commentCallback to clear, append or insert
 * comments in the adapter. Scrolling sets the top title's alpha and, at the bottom, asks the panel
 * for the next page. A handler registered on wishPublishNotifier in onCreate and removed in
 * onDestroy inserts newly published posts for the same goods id. wish stays null until the detail
 * arrives, and until then the share and beg taps do nothing.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.Role;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.adapter.WishDetailAdapter;
import com.lorvelix.happy.ui.dialog.WareShareDialog;
import com.lorvelix.happy.ui.scroll.EndlessScrollListener;
import com.lorvelix.network.http.data.WishApi;
import com.lorvelix.network.http.data.result.CommentInfo;
import com.lorvelix.network.http.data.result.PublishWishResult;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.network.http.data.result.WishDetailResult;
import com.lorvelix.network.http.data.result.WishInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.base.WareCommentRecyclePanel;
import com.lorvelix.util.DisplayUtils;

import java.util.List;

public class WishDetailActivity extends QDActivity implements View.OnClickListener {
    public static final String TAG = WishDetailActivity.class.getSimpleName();

    private WishDetailAdapter postAdapter;
    private TextView commentCountView;// 评论按钮
    private RecyclerView recyclerView;
    private TextView centerTitle;

    private WareCommentRecyclePanel commentInput;
    private View bottomBar;
    /**
     * Holds 60dp converted to pixels. It is 0 until the end of onCreate.
     */
    private int scrollThreshold;

    private String wareId;
    private String wareJid;

    /**
     * Set only by a successful detail load. The share, beg and publish-notification paths check it
     * for null first.
     */
    private WishInfo wish;

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static void start(Context context, String goodsId, String jid) {
        Intent intent = new Intent(context, WishDetailActivity.class);
        intent.putExtra("extra_ware_id", goodsId);
        intent.putExtra("extra_ware_jid", jid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail);

        getTintManager().setStatusBarTintColor(Color.TRANSPARENT);
        setStatusBarDarkMode();

        bindViews();

        // Without extras, wareId and wareJid stay null and are passed as null to both loads.
        if (getIntent() != null) {
            wareId = getIntent().getStringExtra("extra_ware_id");
            wareJid = getIntent().getStringExtra("extra_ware_jid");
        }
        bottomBar = findViewById(R.id.view_send_comment_bottom);

        // The custom manager swallows IndexOutOfBoundsException during layout, so the screen stays
        // up when the adapter changes during a layout pass.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        postAdapter = new WishDetailAdapter(this);
        recyclerView.setAdapter(postAdapter);
        // The panel is built only after the adapter is set and bottomBar is found, since it
        // receives both the list and the bar.
        commentInput = new WareCommentRecyclePanel(this, recyclerView, bottomBar);
        commentInput.setListener(commentCallback);
        recyclerView.addOnScrollListener(new EndlessScrollListener<WareInfo>() {
            @Override
            public void onScrollPositions(int dx, int totalDy, int lastPosition) {
                // The title appears once lastPosition passes scrollThreshold; for example, with a
                // threshold of 120, 150 shows it and 100 hides it. setAlpha(1) is called only when
                // alpha is exactly 0, while every pass below the threshold resets it to 0.
                if (lastPosition > scrollThreshold) {
                    if (centerTitle.getAlpha() == 0.f) {
                        centerTitle.setAlpha(1.f);
                    }
                } else {
                    centerTitle.setAlpha(0.f);
                }
            }

            @Override
            public void onReachBottom() {
                // Passes true for the paging loads triggered here, while onCreate passes false for
                // the first page.
                commentInput.loadComments(wareJid, wareId, true);
            }
        });
        postAdapter.setOnCommentClickListener(new WishDetailAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(CommentInfo comment) {
                // Opens the input before setting the reply target, so the reply is aimed at the
                // tapped comment.
                commentInput.showInput();
                commentInput.setReplyTarget(comment, true);
            }
        });

        loadDetail();
        commentInput.loadComments(wareJid, wareId, false);

        scrollThreshold = DisplayUtils.dip2px(this, 60.0F);

        ProtocolHandlers.getInstance().wishPublishNotifier.addHandler(messageHandler);
    }

    /**
     * Creates a new WishApi for each call and casts the result to WishDetailResult. Nothing
     * changes unless the result is non-null and successful. Posts are replaced only when post_list
     * is non-null, and the header, title and comment count all come from wish_info.
     */
    private void loadDetail() {
        WishApi dataManager = new WishApi();
        dataManager.getWishDetail(wareId, new UICallBack() {
            @Override
            public void onUICallBack(Object result) {
                handleDetail((WishDetailResult) result);
            }

            public void handleDetail(WishDetailResult result) {
                if (result != null && result.isSuccess()) {
                    if (result.post_list != null) {
                        postAdapter.setWishPosts(result.post_list);
                    }
                    wish = result.wish_info;
                    postAdapter.setWishInfo(wish);
                    centerTitle.setText(wish.title);
                    setCommentCount(wish.comment_count);
                }
            }
        });
    }

    /**
     * Clamps the count to 99, so 150 shows "评论(99)", and 0 shows the plain label without a number.
     */
    public void setCommentCount(int count) {
        if (count > 99) {
            count = 99;
        }
        if (commentCountView != null) {
            commentCountView.setText(count == 0 ? "评论" : "评论(" + count + ")");
        }
    }

    private void bindViews() {
        centerTitle = (TextView) findViewById(R.id.tv_center);
        recyclerView = (RecyclerView) findViewById(R.id.view_recycle);
        commentCountView = (TextView) findViewById(R.id.tv_comment);
        findViewById(R.id.view_comment).setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setOnClickListener(this);
        findViewById(R.id.tv_beg).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                if (wish != null) {
                    WareShareDialog wareShareDialog=new WareShareDialog(this);
                    // Builds the text from good_count and title. The title is passed as "", the
                    // image is the wish owner's avatar URL, and the local image is null.
                    String shareContent = "有" + wish.good_count + "人在跪" + wish.title + "来小豆换物里拍东西，速来围观～";
                    wareShareDialog.showShare(wish.goods_id, UserSession.getCurrentUser().jid, shareContent, "", MediaFileEngine.getDownloadUrl(wish.avatar, "avatar"), null, this);
                }
                break;
            case R.id.view_comment:
                commentInput.showInput();
                break;
            case R.id.tv_beg:
                if (wish != null) {
                    Role role = new Role();
                    // goods_id must be a decimal integer string, because Integer.valueOf throws
                    // NumberFormatException otherwise.
                    role.goodsId = Integer.valueOf(wish.goods_id);
                    role.icon = wish.avatar;
                    role.name = wish.title;
                    role.jid = wish.user_jid;
                    PublishWishActivity.start(this, role);
                }
                break;
        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only messages whose what is 4181 are handled, and their obj is cast to
                // PublishWishResult.
                case 4181:
                    PublishWishResult result = (PublishWishResult) msg.obj;
                    // A post is inserted only if it belongs to the same goods id as the shown
                    // wish. Its author is set to the session user before insertion, and the list
                    // scrolls to the top, where the new post appears.
                    if (wish != null && wish.goods_id.equals(result.wishInfo.goods_id)) {
                        result.postInfo.userInfo = UserSession.getUserInfo();
                        if (postAdapter != null) {
                            recyclerView.smoothScrollToPosition(0);
                            postAdapter.addWish(result.postInfo);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Implements the panel's callbacks. Clearing, inserting and appending comments all go to
     * postAdapter, and only the post callback updates the comment count.
     */
    WareCommentRecyclePanel.CommentPanelListener commentCallback = new WareCommentRecyclePanel.CommentPanelListener() {

        @Override
        public void onLoadStart() {
            if (postAdapter != null) {
                postAdapter.clearComments();
            }
        }

        @Override
        public void onCommentAdded(CommentInfo commentInfo) {
            if (postAdapter != null) {
                // Scrolls to the first position after the headers, where the newly added comment
                // goes.
                recyclerView.smoothScrollToPosition(postAdapter.getHeaderCount());
                postAdapter.addComment(commentInfo);
            }
        }

        @Override
        public void onCommentsLoaded(List<CommentInfo> comments) {
            if (postAdapter != null) {
                postAdapter.appendComments(comments);
            }
        }

        @Override
        public void onCommentPosted() {
            postAdapter.updateCommentCount(true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops the app-wide notifier from delivering messages to a destroyed
        // activity.
        ProtocolHandlers.getInstance().wishPublishNotifier.removeHandler(messageHandler);
    }

    /**
     * Wraps the standard linear layout so that an IndexOutOfBoundsException thrown while laying
     * out children ends that layout pass instead of crashing the activity.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // swallowed so a layout pass does not crash the screen
            }
        }
    }
}
