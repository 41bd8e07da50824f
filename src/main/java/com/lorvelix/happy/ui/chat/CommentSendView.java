/*
 * Lazily inflated panel that takes a comment on a Moment and sends it. setMoment stores the moment
 * and shows the panel. onShow clears and focuses the input and raises the keyboard. The
 * InputViewController's send callback passes the typed text to sendComment. That method posts the
 * comment through UserDataClient; if the server accepts it, it increments the moment's comment
 * count and forwards the text through MessageEngine, and it shows a success toast and hides the
 * panel only after that call succeeds. onShow and onHide both use the controller that
 * onViewCreated builds.
 */
package com.lorvelix.happy.ui.chat;

import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.callback.ItemListener;
import com.lorvelix.callback.ResultListener;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.entity.Moment;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.base.LazyInflateView;
import com.lorvelix.ui.input.InputLengthFilter;

/**
 * 发送评论
 */
public class CommentSendView extends LazyInflateView<CommentSendView.CommentSendListener> {
    private UserDataClient commentApi;
    private InputViewController inputController;
    private QDActivity activity;

    private Moment moment;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_ware_comment_send, parent, false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onViewCreated() {
        // context is cast to QDActivity, so hosting this view in any other context throws a
        // ClassCastException. The activity supplies the system-bar config and the window for the
        // controller.
        activity = (QDActivity) context;
        inputController = new InputViewController(activity, getContentView(), activity.getTintManager().getConfig(),
                activity.getWindow());
        inputController.setSendListener(new InputViewController.SendListener() {
            @Override
            public void onSend() {
                sendComment(inputController.getText());
            }
        });
        inputController.getInputEdit().setFilters(new InputFilter[]{new InputLengthFilter(1000)});
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
        // The moment is stored before the panel is shown, so sendComment has a target once the
        // user can type.
        show2();
    }

    /**
     * text is captured when send is pressed and is used only after the server accepts the comment.
     */
    private void sendComment(final String text) {
        UserDataClient userDataClient = inflate2();
        userDataClient.commentMoment(moment.jid, moment.moment_id, new UICallBack(){
            @Override
            public void onUICallBack(Object obj) {
                handleResult((BaseResult) obj);
            }

            public void handleResult(BaseResult baseResult) {
                if (baseResult != null && baseResult.isSuccess()) {
                    // The local count goes up only on a successful server result, before the
                    // message engine call, so it stays incremented even if that call fails.
                    moment.comment_num++;
                    MessageEngine.getInstance().commentMoment(text, moment, new ResultListener() {
                        @Override
                        public void onSuccess(Object object) {
                            // The toast and the hide are queued on the content view's message
                            // queue rather than run directly inside the callback.
                            contentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastHelper.showSuccessToast(context, "你的评论已通过\n消息发送给他", 0);
                                    CommentSendView.this.hide();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Object o) {
                            // On failure it only shows a toast: the panel stays open and
                            // comment_num keeps its increment.
                            ToastHelper.showErrorToast(context, "评论发送失败", 0);
                        }
                    });
                }
            }

            @Override
            protected void onTipError(String s) {
                ToastHelper.showErrorToast(context, s, 0);
            }
        });
    }

    /**
     * Creates the client on first use and reuses it for later comments.
     */
    private UserDataClient inflate2(){
        if (commentApi == null) {
            commentApi = new UserDataClient();
        }
        return commentApi;
    }

    @Override
    protected void onShow() {
        contentView.setVisibility(View.VISIBLE);
        // Clears text left over from the last time the panel was open.
        inputController.getInputEdit().setText("");
        // Focus and the keyboard request are posted, so they run after the visibility change has
        // been queued.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                inputController.getInputEdit().requestFocus();
                inputController.showSoftInput2(context);
            }
        });
    }

    @Override
    protected void onHide() {
        // Reset runs before hiding, so the keyboard, the emoji panel and the toggle all return to
        // their default state before the view is GONE.
        inputController.reset();
        contentView.setVisibility(View.GONE);
    }


    public interface CommentSendListener extends ItemListener {

    }
}
