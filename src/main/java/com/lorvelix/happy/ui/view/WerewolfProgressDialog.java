/*
 * Shows a full-screen progress dialog with no background dimming, built from the werewolf progress
 * layout, whose message line is hidden while the message is empty. A message given before creation
 * is stored and applied in onCreate, after the text view has been found. Dismiss listeners are
 * always wrapped, so that a loading view that is a RotationLoadingView is stopped before the
 * caller's listener is notified.
 */
package com.lorvelix.happy.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.ui.view.RotationLoadingView;

public class WerewolfProgressDialog extends ProgressDialog {

    private String message;
    private DialogInterface.OnDismissListener dismissListener;
    private TextView messageView;
    private View loadingView;

    public WerewolfProgressDialog(final Context activity) {
        super(activity, R.style.FullScreenDialog);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.werewolf_progress_dialog);
        loadingView = findViewById(R.id.view_loading_gray);
        loadingView.setVisibility(View.VISIBLE);
        messageView = (TextView) findViewById(R.id.progress_tv);
        // Shows the message stored by an earlier setMessage call; a null or empty one hides the
        // line.
        updateMessage(message);
        this.setCancelable(true);
        // -1 means MATCH_PARENT for width and height, so the dialog covers the screen, and dim
        // amount 0 keeps the content behind it at full brightness.
        getWindow().setLayout(-1, -1);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setDimAmount(0.0F);
        // Installs the wrapper around any caller listener, so the loading view is stopped on dismiss
        // even if no listener is ever set.
        setOnDismissListener(dismissListener);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The unwrapped listener is stored so that onCreate can wrap it again; each call replaces
        // the earlier wrapper.
        dismissListener = listener;
        super.setOnDismissListener(new WerewolfDismissListener(listener));
    }

    @Override
    public void setMessage(CharSequence msg) {
        super.setMessage(msg);
        message = msg == null ? null : msg.toString();
        if (messageView != null)
            updateMessage(message);
    }

    /**
     * messageView must already exist, so this works only after onCreate has run.
     */
    public void updateMessage(String msg){
        if(TextUtils.isEmpty(msg))
            messageView.setVisibility(View.GONE);
        else
            messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
    }

    class WerewolfDismissListener implements DialogInterface.OnDismissListener{
        DialogInterface.OnDismissListener listener;

        public WerewolfDismissListener(DialogInterface.OnDismissListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (loadingView != null && loadingView instanceof RotationLoadingView) {
                ((RotationLoadingView) loadingView).stop();
            }
            if (listener != null)
                listener.onDismiss(dialog);
        }
    }
}
