package com.lorvelix.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog built in code: a spinner above an optional message.
 */
public class QdProgressDialog extends Dialog {
    private TextView contentView;

    public QdProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (context.getResources().getDisplayMetrics().density * 20 + 0.5f);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        contentView = new TextView(context);
        contentView.setPadding(0, padding / 2, 0, 0);
        contentView.setVisibility(View.GONE);
        layout.addView(contentView);
        setContentView(layout);
    }

    public static QdProgressDialog createLoadingDialog(Context context, String message) {
        QdProgressDialog dialog = new QdProgressDialog(context);
        dialog.updateContent(message);
        return dialog;
    }

    /**
     * Null or empty text hides the message line.
     */
    public void updateContent(String message) {
        contentView.setText(message);
        contentView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
