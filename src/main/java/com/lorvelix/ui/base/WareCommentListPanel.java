/*
 * Runs the comment section for one ware: a ListView backed by a CommentAdapter, plus an input bar
 * that can be shown and hidden. loadComments fetches pages from WareApi using the id of the last
 * loaded comment as a cursor and appends them to the adapter. sendComment posts the typed text, as
 * a reply when setReplyTarget has stored a target jid, and on success inserts the new comment and
 * raises the count. The count must be seeded with setCommentCount, since sends and deletes only
 * step it by one before it is shown and passed to the optional listener. The host must be a
 * QDActivity, because the input bar setup and the progress dialogs cast to it.
 */
package com.lorvelix.ui.base;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.adapter.CommentAdapter;
import com.lorvelix.happy.ui.chat.InputViewController;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.tools.ViewUtils;
import com.lorvelix.network.http.data.WareApi;
import com.lorvelix.network.http.data.result.CommentInfo;
import com.lorvelix.network.http.data.result.WareAddCommentResult;
import com.lorvelix.network.http.data.result.WareCommentResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.InputLengthFilter;
import com.lorvelix.ui.input.MainThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class WareCommentListPanel {
    private String wareId;
    private String shopId;
    /**
     * This is the paging cursor; null means the next load starts from the top and first clears the
     * adapter.
     */
    private String lastCommentId;
    private Context context;
    private View commentView;
    private ListView listView;
    private InputViewController inputBar;
    private CommentAdapter adapter;
    private UserInfo currentUser;
    private TextView countText;
    private int commentCount;
    private String replyHint;
    /**
     * Holds at most one jid, because setReplyTarget clears the list before adding. A non-empty
     * list marks the next send as a reply.
     */
    private List<String> replyToJids = new ArrayList<>();
    private Activity activity;
    private OnCommentCountListener countListener;

    public WareCommentListPanel(Activity activity, ListView listView, View commentView, TextView countView) {
        context = activity;
        this.commentView = commentView;
        this.countText = countView;
        this.listView = listView;
        adapter = new CommentAdapter(activity, this);
        listView.setAdapter(adapter);
        initInputBar(activity, commentView);
        currentUser = UserSession.getUserInfo();
        // Any touch on the list collapses the input and resets the bar; returning false lets the
        // list still scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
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

    public CommentAdapter getAdapter() {
        return adapter;
    }

    public void setReplyTarget(CommentInfo ci, boolean init) {
        // Missing targets, targets without a jid and the user's own comments are ignored, so the
        // hint and the target stay unchanged in those cases.
        if (ci == null || ci.userInfo == null || TextUtils.isEmpty(ci.userInfo.jid) || UserSession.getCurrentUser().jid.equals(ci.userInfo.jid)) {
            return;
        }
        replyHint = "回复" + ci.userInfo.nickname + ": ";
        inputBar.getInputEdit().setHint(replyHint);
        // Focus is taken first, and the keyboard request is posted so that it runs after the focus
        // change has been handled.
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
        // Text that is empty or only whitespace resets the bar without sending; for example, "  "
        // trims to "" and no request is made.
        if (inputBar.getInputEdit().getText() != null) {
            String content = inputBar.getInputEdit().getText().toString();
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
                // The hint set by setReplyTarget is prefixed to the text; for example, the hint
                // "回复Ann: " and the text "hi" are sent as "回复Ann: hi".
                text = inputBar.getInputEdit().getHint() + text;
            }
            ((QDActivity) activity).showProgressDialog("");
            new WareApi().addWareComment(wareId, shopId, text, replyToJids, new UICallBack() {
                @Override
                public void onUICallBack(Object response) {
                    onCommentSent((WareAddCommentResult) response);
                }

                public void onCommentSent(WareAddCommentResult result) {
                    if (result != null && result.ret.equals("succ")) {
                        ((QDActivity) activity).dismissProgressDialog();
                        inputBar.clearText();
                        replyToJids.clear();
                        // The pre-increment passes the new total, so a count of 4 becomes 5.
                        updateCommentCount(++commentCount);
                        // The locally cached user is attached to the returned comment so its row
                        // can show the author.
                        result.info.userInfo = currentUser;
                        adapter.addComment(result.info);
                        listView.smoothScrollToPosition(1);
                        hideInput();
                    } else {
                        ((QDActivity) activity).dismissProgressDialog();
                        ToastHelper.showErrorToast(context, "评论失败", 1000);
                    }
                }
            });
        }
        // This reset runs as soon as the request has been started, not when it completes, and it
        // also runs when the text is null.
        inputBar.reset();
    }

    private void updateCommentCount(int count) {
        // Negative totals are clamped to zero; for example, deleting at a count of 0 passes -1 and
        // stores 0.
        commentCount = count < 0 ? 0 : count;
        countText.setText(commentCount + "条评论");
        if (countListener != null) {
            countListener.onCountChanged(commentCount);
        }
    }

    public void onCommentDeleted() {
        // The decrement happens before the call, so the field passes through -1 before clamping
        // when it was 0.
        updateCommentCount(--commentCount);
    }

    /**
     * A fresh load (loadMore false) stores the ids and resets the cursor. A load-more reuses the
     * cursor, but if no page has arrived yet the adapter is still cleared and loading restarts
     * from the top.
     */
    public void loadComments(String ware_id, String shop_id, boolean loadMore) {
        if (!loadMore) {
            wareId = ware_id;
            shopId = shop_id;
            lastCommentId = null;
        }
        if (TextUtils.isEmpty(lastCommentId)) {
            adapter.clear();
        }
        new WareApi().getWareComments(ware_id, shop_id, lastCommentId, new UICallBack() {
            @Override
            public void onUICallBack(Object response) {
                onCommentsLoaded((WareCommentResult) response);
            }

            public void onCommentsLoaded(WareCommentResult result) {
                if (result != null && result.list != null) {
                    List<CommentInfo> data = result.list;
                    adapter.addComments(data);
                    if (!data.isEmpty()) {
                        // The cursor moves to the id of the last item received; an empty page
                        // leaves it unchanged.
                        lastCommentId = data.get(data.size() - 1).comment_id;
                    }
                }
            }
        });
    }

    /**
     * Acts only when the input is not already visible; the keyboard request is posted after focus
     * is taken.
     */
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
     * Collapsing also drops any reply target and restores the default hint, so any collapse,
     * including a touch on the list, cancels a pending reply.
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

    /**
     * Only sets the base value; the label and the listener are not updated until the next send or
     * delete.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setCountListener(OnCommentCountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Receives the clamped total after each successful send and after each deletion.
     */
    public interface OnCommentCountListener {
        void onCountChanged(int count);
    }
}
