/*
 * Shows centered custom toasts built from one inflated layout that holds an icon and a text. The
 * public show methods differ only in the icon resource and in whether the icon gets vertical
 * padding. Each of them calls buildToastView and then showToast. showToast keeps a single static
 * Toast, so a new toast cancels the one still showing. A duration other than the two Toast
 * constants is handled by a delayed cancel posted on the toast view.
 */
package com.lorvelix.happy.ui.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.happy.R;
import com.lorvelix.util.DisplayUtils;

public class ToastHelper {
    /**
     * The most recently shown toast. It is cancelled and replaced on each show, so at most one
     * toast from this class is visible at a time.
     */
    private static Toast toast;

    public static float getDefaultTextSize() {
        return DisplayUtils.dpToPx(QDApplication.getAppContext(), 14.0F);
    }

    private static View buildToastView(Context context, int iconRes, CharSequence text, boolean bigToast, View.OnTouchListener l) {
        View toastView = LayoutInflater.from(context).inflate(R.layout.global_toast_view, null);
        ImageView iv = (ImageView) toastView.findViewById(R.id.iv_toast_icon);
        TextView tv = (TextView) toastView.findViewById(R.id.tv_toast_info);
        // Returns null when the layout lacks the icon or the text view; showToast then shows
        // nothing.
        if (toastView == null || iv == null || tv == null) return null;

        // The wide variants add 16 px of padding above and below the icon.
        if (bigToast) iv.setPadding(0, 16, 0, 16);
        // An icon of 0 hides the icon. INVISIBLE still takes layout room, so the text does not
        // shift.
        if (iconRes == 0) {
            iv.setVisibility(View.INVISIBLE);
        } else {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(iconRes);
        }
        tv.setText(text);
        if (l != null) toastView.setOnTouchListener(l);
        return toastView;
    }

    private static void showToast(View toastView, final int duration) {
        if (toastView == null) return;
        if (toast != null) toast.cancel();
        toast = new Toast(toastView.getContext());
        // Captured in a final local so the delayed cancel closes this toast, not a later one
        // stored in the static field.
        final Toast shownToast = toast;
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Any value other than LENGTH_SHORT / LENGTH_LONG is treated as a custom duration in milliseconds
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG)
            toast.setDuration(duration);
        else
            toastView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs duration milliseconds after posting; for example, 1500 cancels this
                    // toast about 1.5 s later.
                    shownToast.cancel();
                }
            }, duration);
        toast.setView(toastView);
        toast.show();
    }

    public static void showNormalToast(Context context, int iconRes, CharSequence text, int duration, View.OnTouchListener l) {
        View toastView = buildToastView(context, iconRes, text, false, l);
        showToast(toastView, duration);
    }

    public static void showWideToast(Context context, int iconRes, CharSequence text, int duration, View.OnTouchListener l) {
        View toastView = buildToastView(context, iconRes, text, true, l);
        showToast(toastView, duration);
    }


    /**
     * Builds the same padded view as showWideToast; no animation is applied here.
     */
    public static void showAnimateToast(Context context, int iconRes, CharSequence text, int duration, View.OnTouchListener l) {
        View toastView = buildToastView(context, iconRes, text, true, l);
        showToast(toastView, duration);
    }


    public static void showErrorToast(Context context, CharSequence text, final int duration) {
        // Error toasts use the padded icon, while success and failure toasts do not.
        View toastView = buildToastView(context, R.drawable.global_icon_error_nor, text, true, null);
        showToast(toastView, duration);
    }

    public static void showSuccessToast(Context context, CharSequence text, final int duration) {
        View toastView = buildToastView(context, R.drawable.floating_layer_cue_success, text, false, null);
        showToast(toastView, duration);
    }

    public static void showFailureToast(Context context, CharSequence text, final int duration) {
        View toastView = buildToastView(context, R.drawable.floating_layer_cue_error, text, false, null);
        showToast(toastView, duration);
    }


}
