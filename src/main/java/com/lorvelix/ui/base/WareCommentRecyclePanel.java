/*
 * Runs the comment input and paging for one ware over a RecyclerView, but leaves all list display
 * to a CommentPanelListener. loadComments pages through WareApi using the id of the last loaded
 * comment as a cursor and passes each page to the listener. sendComment posts through WishApi, as
 * a reply when setReplyTarget has stored a target jid, and reports success through the listener.
 * Without a listener, pages and new comments are dropped. The host must be a QDActivity, because
 * the input bar setup and the progress dialogs cast to it.
 */
package com.lorvelix.ui.base;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.ui.chat.InputViewController;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.WishApi;
import com.lorvelix.network.http.data.result.CommentInfo;
import com.lorvelix.network.http.data.result.WareAddCommentResult;
import com.lorvelix.network.http.data.result.WareCommentResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.InputLengthFilter;
import com.lorvelix.ui.input.MainThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class WareCommentRecyclePanel {

    private String wareId;
    private String shopId;
    /**
     * This is the paging cursor; null means the next load is a fresh list and triggers
     * onLoadStart.
     */
    private String lastCommentId;
    private Context context;
    private View commentView;
    private RecyclerView recyclerView;
    private InputViewController inputBar;
    private UserInfo currentUser;
    private String replyHint;
    /**
     * Holds at most one jid, because setReplyTarget clears the list before adding. A non-empty
     * list turns the next send into a reply.
     */
    private List<String> replyToJids = new ArrayList<>();
    private Activity activity;
    private CommentPanelListener listener;

    public WareCommentRecyclePanel(Activity activity, RecyclerView recyclerView, View commentView) {
        context = activity;
        this.commentView = commentView;
        this.recyclerView = recyclerView;
        initInputBar(activity, commentView);
        currentUser = UserSession.getUserInfo();
        // Touching the list collapses the input; returning false lets the list still scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInput();
                inputBar.reset();
                return false;
            }
        });
    }

    private void initInputBar(Activity activity, View commentView) {
        this.activity = activity;
        inputBar = new InputViewController(activity, commentView, ((QDActivity) activity).getTintManager().getConfig(), activity.getWindow());
        inputBar.setSendListener(new InputViewController.SendListener() {

            @Override
            public void onSend() {
                sendComment();
            }
        });
        inputBar.getInputEdit().setFilters(new InputFilter[]{new InputLengthFilter(1000)});
    }

    public void setReplyTarget(CommentInfo ci, boolean init) {
        // Missing targets, targets without a jid and the user's own comments are ignored, so the
        // current hint and target stay as they are.
        if (ci == null || ci.userInfo == null || TextUtils.isEmpty(ci.userInfo.jid) || UserSession.getCurrentUser().jid.equals(ci.userInfo.jid)) {
            return;
        }
        replyHint = "回复" + ci.userInfo.nickname + ": ";
        inputBar.getInputEdit().setHint(replyHint);
        // The keyboard request is posted so it runs after the edit field has taken focus.
        if (init && inputBar.getInputEdit() != null && inputBar.getInputEdit().isShown()) {
            inputBar.getInputEdit().requestFocus();
            inputBar.getInputEdit().post(new Runnable() {
                @Override
                public void run() {
                    inputBar.showSoftInput2(context);
                }
            });
        }

        if (replyToJids != null) {
            replyToJids.clear();
            replyToJids.add(ci.fjid);
        }

    }

    private void sendComment() {
        if (inputBar.getInputEdit().getText() != null) {
            String content = inputBar.getInputEdit().getText().toString();
            // Empty or whitespace-only text resets the bar and sends nothing.
            if (TextUtils.isEmpty(content)) {
                inputBar.reset();
                return;
            }
            String text = content.trim();
            if (TextUtils.isEmpty(text)) {
                inputBar.reset();
                return;
            }
            // A reply carries the "reply to" hint in front of the text
            if (replyToJids != null && replyToJids.size() > 0) {
                // The reply hint is prefixed; for example, the hint "回复Ann: " and the text "hi"
                // become "回复Ann: hi".
                text = inputBar.getInputEdit().getHint() + text;
            }
            ((QDActivity) activity).showProgressDialog("");
            // Comments are posted through WishApi, while loadComments reads them through WareApi.
            new WishApi().addWishComment(wareId, shopId, text, replyToJids, new UICallBack() {
                @Override
                public void onUICallBack(Object response) {
                    onCommentResult((WareAddCommentResult) response);
                }

                public void onCommentResult(WareAddCommentResult result) {
                    if (result != null && result.ret.equals("succ")) {
                        ((QDActivity) activity).dismissProgressDialog();
                        inputBar.clearText();
                        replyToJids.clear();
                        // On success, onCommentPosted fires first, then the comment gets the
                        // cached user attached and is passed to onCommentAdded.
                        if (listener != null) {
                            listener.onCommentPosted();
                        }
                        result.info.userInfo = currentUser;
                        if (listener != null) {
                            listener.onCommentAdded(result.info);
                        }
                        hideInput();
                    } else {
                        ((QDActivity) activity).dismissProgressDialog();
                        ToastHelper.showErrorToast(context, "评论失败", 1000);
                    }
                }
            });
        }
        // This reset runs as soon as the request has been started, before any result arrives.
        inputBar.reset();
    }

    /**
     * A fresh load stores the ids and resets the cursor, while a load-more keeps them.
     */
    public void loadComments(String ware_id, String shop_id, boolean loadMore) {
        if (!loadMore) {
            wareId = ware_id;
            shopId = shop_id;
            lastCommentId = null;
        }
        // onLoadStart fires only when the cursor is empty, which lets the listener clear its old
        // list before the first page arrives.
        if (TextUtils.isEmpty(lastCommentId) && listener != null) {
            listener.onLoadStart();
        }
        new WareApi().getWareComments(ware_id, shop_id, lastCommentId, new UICallBack() {
            @Override
            public void onUICallBack(Object response) {
                onCommentsResult((WareCommentResult) response);
            }

            public void onCommentsResult(WareCommentResult result) {
                if (result != null && result.list != null) {
                    List<CommentInfo> data = result.list;
                    if (listener != null) {
                        listener.onCommentsLoaded(data);
                    }
                    if (!data.isEmpty()) {
                        // The cursor moves to the id of the last comment received; an empty page
                        // leaves it unchanged.
                        lastCommentId = data.get(data.size() - 1).comment_id;
                    }
                }
            }
        });
    }

    public void showInput() {
        if (commentView.getVisibility() != View.VISIBLE) {
            ViewUtils.show(commentView);
            inputBar.getInputEdit().requestFocus();
            MainThreadUtil.post(new Runnable() {
                public void run() {
                    inputBar.showSoftInput2(context);
                }
            });
        }
    }

    /**
     * Collapsing also drops the reply target and restores the default hint, which cancels a
     * pending reply.
     */
    public void hideInput() {
        if (commentView.getVisibility() != View.GONE) {
            replyToJids.clear();
            inputBar.getInputEdit().setHint("我要评论...");
            ViewUtils.hide(commentView);
            MainThreadUtil.post(new Runnable() {
                public void run() {
                    inputBar.hideSoftInput(context);
                }
            });
        }

    }

    public void setListener(CommentPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback is skipped while no listener is set.
     */
    public interface CommentPanelListener {
        void onCommentAdded(CommentInfo info);

        void onCommentsLoaded(List<CommentInfo> list);

        void onCommentPosted();

        void onLoadStart();
    }
}
