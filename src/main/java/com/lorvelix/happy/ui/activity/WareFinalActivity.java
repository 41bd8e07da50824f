/*
 * Shows one auction item's detail page as a ListView: a header holds the item's images, price,
 * state, countdown, seller, bid history and other items, and comment rows follow below it.
 * onCreate reads the item id, owner jid, company id and comment flag from the Intent, then
 * loadWareDetail fetches the detail and bindWareDetail fills the header and the bottom bar. While
 * bidding is open, a one-second Handler loop counts down to expire_time and fetches again once
 * time runs out; setCounting starts and stops that loop from the lifecycle callbacks.
 * notifyHandler is registered with three notifiers in onCreate and removed in onDestroy, and
 * fetches again on trade-status pushes. A scroll listener estimates the scroll offset from cached
 * row heights to fade the title bar in.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.GoodsMsgEngine;
import com.lorvelix.engine.SyncTime;
import com.lorvelix.entity.GoodsMsg;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.dialog.WareShareDialog;
import com.lorvelix.util.image.AvatarLoader;
import com.lorvelix.util.Logger;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.result.WareDetailResult;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.protocol.base.MsgType;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.base.PicBrowserView;
import com.lorvelix.ui.base.WareBottomBar;
import com.lorvelix.ui.base.WareCommentListPanel;
import com.lorvelix.ui.base.WareRecycleView;
import com.lorvelix.ui.input.MainThreadUtil;
import com.lorvelix.ui.view.TimeTextView;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.TimeUtil;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.google.gson.Gson;

import java.util.Arrays;

public class WareFinalActivity extends QDActivity implements View.OnClickListener  {

    /**
     * Used as the log tag for this screen.
     */
    public static final String pageTag = WareFinalActivity.class.getSimpleName();


    private ListView wareList;
    private TextView titleText;
    private FrameLayout bottomContainer;
    private View popBidGroup;
    private View sendCommentBar;

    private PicBrowserView imageGallery;

    private TextView wareNameText;
    private TextView wareDescrText;
    private TextView priceText;
    private ImageView stateImage;
    private TimeTextView timeText;

    private PorterShapeImageView avatarImage;
    private TextView nameText;
    private TextView companyText;
    private TextView publicTimeText;
    private TextView locationText;

    private PorterShapeImageView victoryAvatar;
    private FrameLayout victoryFrame;

    private TextView commentCountText;

    private TextView introduceText;
    private FrameLayout imageListContainer;
    private FrameLayout priceListContainer;
    private FrameLayout otherWareContainer;
    private View titleBar;

    private WareShareDialog moreMenu;

    private WareRecycleView auctionList;
    private WareRecycleView otherWareList;

    private WareCommentListPanel commentList;

    private WareBottomBar bidBar;
    View headerView;

    /**
     * jid, wareId and companyId come from Intent extras in onCreate and are passed unchanged to
     * every detail and comment request.
     */
    private String jid;
    private String wareId;
    private String companyId;
    /**
     * Latest fetched item, null until the first successful load; click handlers and the countdown
     * check it before use.
     */
    private WareInfo ware;

    /**
     * Milliseconds left until expire_time, recomputed on every countdown tick; onResume reads it
     * to decide whether to restart the loop.
     */
    private long countdownMillis;
    /**
     * While true, each countdown tick schedules the next one; cleared by setCounting(false) or by
     * the tick that sees the time run out.
     */
    private boolean counting;

    /**
     * Pixel values set in onCreate from 440dp and 270dp; the scroll listener compares its offset
     * estimate against them.
     */
    private int collapseHeight;
    private int titleThreshold;

    /**
     * When true, every successful bind scrolls the list past the header to the comments.
     */
    private boolean isComment;

    /**
     * Overloads fill in a null company id and isComment false.
     */
    public static void start(final Context context, final String wareId, final String userJid) {
        start(context, wareId, userJid, null);
    }

    public static void start(final Context context, final String wareId, final String userJid, String companyId) {
        start(context, wareId, userJid, companyId, false);
    }

    public static void start(final Context context, final String wareId, final String userJid, String companyId,boolean isComment) {
        Intent intent = new Intent(context, WareFinalActivity.class);
        intent.putExtra("ware_id", wareId);
        intent.putExtra("ware_jid", userJid);
        intent.putExtra("is_comment", isComment);
        intent.putExtra("company_id", companyId);
        context.startActivity(intent);
    }
    /**
     * Builds the same extras as start without launching; the keys must match the ones read in
     * onCreate.
     */
    public static Intent createIntent(final Context context, final String wareId, final String userJid, String companyId,boolean isComment){
        Intent intent = new Intent(context, WareFinalActivity.class);
        intent.putExtra("ware_id", wareId);
        intent.putExtra("ware_jid", userJid);
        intent.putExtra("is_comment", isComment);
        intent.putExtra("company_id", companyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_ware_final);

        // The header must be inflated before bindViews, because bindViews looks up the header's
        // children through headerView.
        headerView = LayoutInflater.from(this).inflate(R.layout.view_ware_header, null, false);
        bindViews();
        AndroidAutowire.autowireView(headerView, headerView.getClass(), wareList.getContext());
        wareList.addHeaderView(headerView);
        getTintManager().setTintColor(0);
        setStatusBarDarkMode();

        if (getIntent() != null) {
            jid = getIntent().getStringExtra("ware_jid");
            wareId = getIntent().getStringExtra("ware_id");
            isComment = getIntent().getBooleanExtra("is_comment",false);
            companyId = getIntent().getStringExtra("company_id");
        }
        // The bid popup stays hidden until a WareBottomBar is created for it after the first
        // successful load.
        popBidGroup.setVisibility(View.GONE);
        imageGallery = new PicBrowserView(imageListContainer);

        wareList.setOnScrollListener(scrollListener);
        commentList = new WareCommentListPanel(this, wareList, sendCommentBar, commentCountText);
        // First comment load; the scroll listener later calls it with true when the last row is
        // reached.
        commentList.loadComments(jid, wareId, false);
        commentList.setCountListener(new WareCommentListPanel.OnCommentCountListener() {
            @Override
            public void onCountChanged(int count) {
                WareFinalActivity.this.bidBar.setCommentCount(count);
            }
        });

        wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so comment rows start at 1 and position - 1
                // indexes the comment adapter; tapping position 3 replies to comment 2.
                if (position > 0 && WareFinalActivity.this.bidBar.isNormalShown()) {
                    WareFinalActivity.this.commentList.showInput();
                    WareFinalActivity.this.commentList.setReplyTarget(WareFinalActivity.this.commentList.getAdapter().getComment(position - 1), true);
                }
            }
        });
        bindClickListeners();

        collapseHeight = DisplayUtils.dpToPx(this, 440);
        titleThreshold = DisplayUtils.dpToPx(this, 270);

        // The progress dialog is dismissed in loadWareDetail's callback, whether or not the
        // request succeeds.
        showProgressDialog("");
        loadWareDetail();
        GoodsMsgEngine.getInstance().addHandler(notifyHandler);
        ProtocolHandlers.getInstance().wareUpdateHandler.addHandler(notifyHandler);
        ProtocolHandlers.getInstance().userInfoRefreshNotifier.addHandler(notifyHandler);

    }

    private void bindViews() {
        wareList = (ListView) findViewById(R.id.ware_list);
        titleText = (TextView) findViewById(R.id.tv_center);
        bottomContainer = (FrameLayout) findViewById(R.id.container_bottom);
        popBidGroup = findViewById(R.id.group_pop_bid);
        sendCommentBar = findViewById(R.id.View_send_comment_bottom);
        titleBar = findViewById(R.id.view_title_bar);

        wareNameText = (TextView) headerView.findViewById(R.id.tv_ware_name);
        wareDescrText = (TextView) headerView.findViewById(R.id.tv_ware_descr);
        priceText = (TextView) headerView.findViewById(R.id.tv_ware_price);
        stateImage = (ImageView) headerView.findViewById(R.id.iv_ware_state);
        timeText = (TimeTextView) headerView.findViewById(R.id.tv_time);

        avatarImage = (PorterShapeImageView) headerView.findViewById(R.id.iv_avatar);
        nameText = (TextView) headerView.findViewById(R.id.tv_name);
        publicTimeText = (TextView) headerView.findViewById(R.id.tv_public_time);
        companyText = (TextView) headerView.findViewById(R.id.tv_company);
        locationText = (TextView) headerView.findViewById(R.id.tv_location);

        victoryFrame = (FrameLayout) headerView.findViewById(R.id.frame_victory_avatar);
        victoryAvatar = (PorterShapeImageView) headerView.findViewById(R.id.iv_victory_avatar);

        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_count);
        introduceText = (TextView) headerView.findViewById(R.id.tv_introduce);
        imageListContainer = (FrameLayout) headerView.findViewById(R.id.container_image_list);
        priceListContainer = (FrameLayout) headerView.findViewById(R.id.container_list_price);
        otherWareContainer = (FrameLayout) headerView.findViewById(R.id.container_other_ware);
    }


    /**
     * Countdown tick: remaining time is expire_time minus server time. With expire 12:00:10 and
     * server time 12:00:07, it shows 3000 ms; about three ticks later the value reaches zero or
     * below, and the item is fetched again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ware == null) {
                return;
            }
            countdownMillis = TimeUtil.parseDateTime(ware.expire_time) - SyncTime.getServerTime();
            if (countdownMillis > 0) {
                timeText.calculateTime(countdownMillis, true);
            } else {
                // Because counting is cleared right after, the fetch on expiry happens only once
                // per countdown.
                if (counting) {
                    showProgressDialog("");
                    loadWareDetail();
                }
                counting = false;
                Logger.info(pageTag, "doRequest=====>");
            }
            // When counting is false the message is not reposted, which ends the loop.
            if (counting) {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Two kinds of messages arrive: a BaseNotifyMsg in obj with one of four trade-state types
     * triggers a fetch, and other messages are dispatched by their what code.
     */
    private Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof BaseNotifyMsg) {
                BaseNotifyMsg baseMsg = (BaseNotifyMsg) msg.obj;
                switch (baseMsg.msg_type) {
                    case MsgType.MSG_NOTIFY_GOODS_UNSOLD:
                    case MsgType.MSG_NOTIFY_APPLY_BACK_MONEY:
                    case MsgType.MSG_NOTIFY_AUCTION_SUC:
                    case MsgType.MSG_NOTIFY_BACK_MONEY_SUC:
                        if (!TextUtils.isEmpty(baseMsg.msg_body)) {
                            GoodsMsg goodsMsg = new Gson().fromJson(baseMsg.msg_body, GoodsMsg.class);
                            if (goodsMsg != null) {
                                // The progress dialog is shown only when the push names this
                                // item's goods id, but the fetch below runs for any such push that
                                // has a body.
                                if (goodsMsg.shop != null && wareId.equals(goodsMsg.shop.goods_id)) {
                                    showProgressDialog("");
                                }
                            }
                            loadWareDetail();
                        }
                        break;
                }
            } else {
                switch (msg.what) {
                    case 4169:
                        loadWareDetail();
                        break;
                    case 4182:
                        // bidBar is created only on the first successful bind, so it may still be
                        // null here.
                        if (bidBar != null) {
                            bidBar.release();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Public entry point used by onCreate, the countdown expiry and notifyHandler. Each call uses
     * a new WareApi; a failed or null result only dismisses the dialog and leaves the page as it
     * was.
     */
    public void loadWareDetail() {
        WareApi api = new WareApi();
        api.getWareDetail(jid,wareId,companyId, new UICallBack() {
            @Override
            public void onUICallBack(Object object) {
                handleResult((WareDetailResult) object);
            }

            public void handleResult(WareDetailResult result){
                dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    bindWareDetail(result);
                }
            }
        });
    }

    /**
     * Stores goods_info into ware before the null check, then picks the price, state icon and time
     * text from buy_count and show_trade_status. Lists, bottom bar and comment count are refreshed
     * on every successful call.
     */
    private void bindWareDetail(WareDetailResult result) {
        WareInfo tempWare = result.goods_info;
        ware = tempWare;

        if (tempWare != null) {
            imageGallery.setImages(Arrays.asList(tempWare.pics));
            wareNameText.setText(tempWare.title);
            wareDescrText.setText(tempWare.intro);
            titleText.setText(tempWare.title);

            // No bids yet: shows the start price; status 0 means bidding is still open and runs
            // the countdown, and any other status shows the bid-over text.
            if(tempWare.buy_count == 0){
                priceText.setText(String.valueOf(tempWare.set_start_price));
                stateImage.setImageResource(0);
                stateImage.setImageResource(R.drawable.commodity_start_price);
                if (tempWare.show_trade_status == 0){
                    timeText.setPrefixText("\u8ddd\u7ed3\u675f");
                    // This local shadows the field; the field is set by the first tick that
                    // setCounting(true) posts.
                    long countdownMillis = TimeUtil.parseDateTime(tempWare.expire_time) - SyncTime.getServerTime();
                    timeText.calculateTime(countdownMillis, true);
                    // Posts an immediate tick, which then reposts itself every second.
                    setCounting(true);
                }else {
                    timeText.setText(R.string.bid_over_tip);
                }
            }else {
                priceText.setText(String.valueOf(tempWare.price));
                if (tempWare.show_trade_status == 0) {
                    timeText.setPrefixText("\u8ddd\u7ed3\u675f");
                    long countdownMillis = TimeUtil.parseDateTime(tempWare.expire_time) - SyncTime.getServerTime();
                    timeText.calculateTime(countdownMillis, true);
                    stateImage.setImageResource(R.drawable.commodity_highest_bid);
                    setCounting(true);
                }else if (tempWare.show_trade_status == -2) {

                    priceText.setText(String.valueOf(tempWare.set_start_price));
                    stateImage.setImageResource(R.drawable.commodity_start_price);
                    timeText.setText(R.string.bid_over_tip);

                }else {
                    stateImage.setImageResource(R.drawable.commodity_complete);
                    if (result.buy_userinfo != null) {
                        timeText.setText("\u62cd\u5356\u80dc\u51fa\uff1a" + result.buy_userinfo.nickname);
                        victoryFrame.setVisibility(View.VISIBLE);
                        AvatarLoader.loadAvatar(victoryAvatar, result.buy_userinfo);
                        victoryAvatar.setOnClickListener(this);
                        // The tag carries the winner's UserInfo to onClick, which opens that
                        // profile.
                        victoryAvatar.setTag(result.buy_userinfo);
                    }
                }
            }


            // Both lists are created once and reused on later loads; a null or empty list leaves
            // the earlier contents in place.
            if (result.auction_list != null && result.auction_list.size() > 0) {
                if (auctionList == null) {
                    auctionList = new WareRecycleView(priceListContainer, true);
                }
                auctionList.setItems(result.auction_list, false);
            }

            if (result.other_goods_list != null && result.other_goods_list.size() > 0) {
                if (otherWareList == null)
                    otherWareList = new WareRecycleView(otherWareContainer, false);
                // The second argument comes from the seller's gender.
                otherWareList.setItems(result.other_goods_list, UserInfo.isGirl(tempWare.userinfo.gender));
            }

            nameText.setText(tempWare.userinfo.nickname);
            AvatarLoader.loadAvatar(avatarImage, tempWare.userinfo);
            if(tempWare.userinfo.getCompanyInfo() != null){
                companyText.setText(tempWare.userinfo.getCompanyInfo().company_name);
            }
            // The icon reflects company_valid: nonzero shows the company icon, zero shows the
            // question icon. build_valid sets the location icon the same way below.
            Drawable drawable = getResources().getDrawable(tempWare.userinfo.company_valid != 0 ? R.drawable.commodity_icon_company : R.drawable.commodity_icon_question);
            companyText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            if(tempWare.userinfo.getBuildInfo() != null){
                locationText.setText(tempWare.userinfo.getBuildInfo().build_name);
            }
            drawable = getResources().getDrawable(tempWare.userinfo.build_valid != 0 ? R.drawable.commodity_icon_lbs : R.drawable.commodity_icon_question);
            locationText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            if(!TextUtils.isEmpty(tempWare.ctime)) {
                publicTimeText.setText(TimeUtil.formatRelativeOrDateText(this, tempWare.ctime));
            }

            // Shown only when both the invite account and the invite company are present;
            // otherwise it is hidden so text from an earlier load does not linger.
            if (result.invite_company_info != null && result.invite_accountinfo != null) {
                introduceText.setVisibility(View.VISIBLE);
                introduceText.setText(String.format(getString(R.string.ware_introduce), result.invite_accountinfo.nickname, result.invite_company_info.company_name));
            } else {
                introduceText.setVisibility(View.GONE);
            }

            // Created on the first successful bind and reused; setWare runs on every load so the
            // bar follows the latest state.
            if (bidBar == null) {
                bidBar = new WareBottomBar(bottomContainer, popBidGroup);
            }
            bidBar.setWare(tempWare, result.buy_userinfo);

            // The count line is hidden when there are zero comments.
            commentCountText.setVisibility(tempWare.comment_count == 0 ? View.GONE : View.VISIBLE);
            commentCountText.setText(tempWare.comment_count + "\u6761\u8bc4\u8bba");
            commentList.setCommentCount(tempWare.comment_count);

            if(isComment){
                // Scrolls by the header's measured height over 500 ms, so the first comment comes
                // to the top.
                wareList.smoothScrollBy(headerView.getMeasuredHeight(),500);
            }
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        companyText.setOnClickListener(this);
        locationText.setOnClickListener(this);
    }

    /**
     * Reads ware.buy_count, so it needs a successful load first.
     */
    public void openAuction() {
        AuctionActivity.start(this,jid,wareId,ware.buy_count);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the loop only when bidding is open and the last tick left time remaining.
        if (ware != null && ware.show_trade_status == 0 && countdownMillis > 0) {
            setCounting(true);
            Logger.info(pageTag, "onResume=====>");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the rescheduling; a tick already queued still runs once but does not repost.
        setCounting(false);
        Logger.info(pageTag, "onResume=====>");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        setCounting(false);
        // Cleared after setCounting(false), so later setCounting calls cannot post more ticks.
        handler = null;
        GoodsMsgEngine.getInstance().removeHandler(notifyHandler);
        ProtocolHandlers.getInstance().wareUpdateHandler.removeHandler(notifyHandler);
        ProtocolHandlers.getInstance().userInfoRefreshNotifier.removeHandler(notifyHandler);
    }

    /**
     * Each case that reads ware checks it first; the winner avatar case reads the UserInfo stored
     * in the view's tag by bindWareDetail.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                if(ware!=null){
                    if(moreMenu == null)
                        moreMenu = new WareShareDialog(this);
                    if(!moreMenu.isShowing())
                        moreMenu.showWare(ware,null,this);
                }
                break;
            case R.id.iv_avatar:
                if(ware!=null)
                    ProfileActivity.start(this, ware.userinfo, ware.jid);
                break;
            case R.id.tv_company:
            case R.id.tv_location:
                if(ware!=null)
                    LocationInfoActivity.start(this,ware.userinfo);
                break;
            case R.id.iv_victory_avatar:
                UserInfo userInfo = (UserInfo)v.getTag();
                if(userInfo!=null)
                    ProfileActivity.start(this, userInfo, userInfo.jid);
                break;
        }
    }


    /**
     * Caches each seen row's height and top by adapter position, to estimate how far the list has
     * scrolled, since a ListView offers no absolute offset.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        int firstVisible;
        // metrics of the list items seen so far, by position
        private SparseArray<ItemMetrics> itemCache = new SparseArray<>(0);

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Once scrolling stops with the last row visible, the next comment page is
                // requested.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    commentList.loadComments(jid, wareId, true);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            firstVisible = firstVisibleItem;
            // first visible item
            View child = view.getChildAt(0);
            if (child != null) {
                ItemMetrics metrics = itemCache.get(firstVisibleItem);
                if (metrics == null) {
                    metrics = new ItemMetrics();
                }
                metrics.height = child.getHeight();
                metrics.top = child.getTop();

                // SparseArray.append on an existing key replaces the value, so a row's metrics are
                // overwritten on each pass.
                itemCache.append(firstVisibleItem, metrics);
                int offset = computeScrollOffset();
                // The centre title is shown past titleThreshold and hidden below it.
                if (offset > titleThreshold) {
                    if(titleText.getAlpha()==0)
                        titleText.setAlpha(1);
                }else {
                    titleText.setAlpha(0);
                }
                if(offset<= collapseHeight){
                    // Alpha starts at 0.5 and grows with offset; with collapseHeight 1320 px,
                    // offset 0 gives 0.5 and offset 330 gives 0.75. Past collapseHeight the alpha
                    // keeps its last value.
                    titleBar.setAlpha(1f*offset/ collapseHeight +0.5f);
                }
            }

        }

        /**
         * Estimated scroll offset of the list, from the cached item heights.
         */
        int computeScrollOffset() {
            // Sums the cached heights of rows above the first visible one, then subtracts that
            // row's top, which is zero or negative. Row 0 at 900 px with row 1 first visible at
            // top -200 gives 900 + 200 = 1100. Rows never seen count as zero.
            int height = 0;
            for (int index = 0; index < firstVisible; index++) {
                ItemMetrics metrics = itemCache.get(index);
                if (metrics != null) {
                    height += metrics.height;
                }
            }

            ItemMetrics metrics = itemCache.get(firstVisible);
            if (metrics == null) {
                metrics = new ItemMetrics();
            }
            return height - metrics.top;
        }

        /**
         * Height and top of a ListView item.
         */
        class ItemMetrics {
            int height = 0;
            int top = 0;
        }
    };


    public void refreshComments() {
        // Only opens the comment input; it does not reload comments.
        commentList.showInput();
    }

    /**
     * Enabling posts an immediate tick when the handler still exists; disabling only clears the
     * flag, so the next tick stops reposting.
     */
    private void setCounting(boolean enable) {
        counting = enable;
        if (counting && handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1101) {
            // The bottom bar's input is opened 500 ms after a result for request 1101, on the main
            // thread.
            MainThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bidBar.showInput();
                }
            }, 500);
        }
    }


}
