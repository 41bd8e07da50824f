/*
 * Shows a title-less dialog with an animated icon and a message line. display builds, fills and
 * shows one in a single call. After that, the text can be changed directly with setMessage, or
 * through the handler from getHandler, which either sets the text or cancels the dialog. The
 * handler runs on the main looper and holds the dialog only through a weak reference.
 */
package com.lorvelix.happy.ui.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.happy.R;

import java.lang.ref.WeakReference;

/**
 * 全面text base的 提示窗口，
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GlobalToast extends Dialog {

    public static final int MSG_TOAST_DISPLAY = 256;
    public static final int MSG_TOAST_CANCEL = 258;
    private Handler handler;

    private ImageView iconView;
    private TextView messageView;


    public GlobalToast(Context context){
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.global_toast_view);

        iconView = (ImageView)this.findViewById(R.id.iv_toast_icon);
        messageView = (TextView)this.findViewById(R.id.tv_toast_info);
        // Bound to the main looper, so messages sent from any thread are handled on the UI thread.
        handler = new ToastHandler(this, Looper.getMainLooper());
    }

    public static GlobalToast display(final Context context, final Drawable drawable
            , final String message){
        GlobalToast toast = new GlobalToast(context);
        toast.updateContent(drawable, message);
        toast.show();

        return toast;
    }

    public Handler getHandler(){
        return handler;
    }

    /**
     * Returns false and changes nothing when either view was not found in the layout.
     */
    public boolean updateContent(Drawable iconDrawable, String message){
        boolean ret = false;
        if(iconView != null && messageView != null){

            iconView.setImageResource(0);
            iconView.setBackground(iconDrawable);

            // The cast throws ClassCastException unless iconDrawable is an AnimationDrawable.
            AnimationDrawable anim = (AnimationDrawable)iconView.getBackground();
            anim.start();
            messageView.setText(message);

            ret = true;
        }
        return  ret;
    }



    public void showMessage(String message){
        if(messageView != null){
            messageView.setText(message);

            // The text is set now and also queued as MSG_TOAST_DISPLAY, so the main thread applies
            // the same message once more.
            Message dmsg = handler.obtainMessage(MSG_TOAST_DISPLAY);
            dmsg.obj = message;
            handler.sendMessage(dmsg);
        }
    }

    private static class ToastHandler extends Handler{

        /**
         * Weak, so queued messages do not keep the dialog reachable.
         */
        private WeakReference<GlobalToast> ownerRef;

        public ToastHandler(GlobalToast owner, Looper looper){
            super(looper);
            ownerRef = new WeakReference<GlobalToast>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            Object body = msg.obj;

            GlobalToast owner = ownerRef.get();
            switch (msgId){
                case GlobalToast.MSG_TOAST_DISPLAY:
                    // The message body must be a String, or the cast fails.
                    owner.setMessage((String)msg.obj);
                    break;
                case MSG_TOAST_CANCEL:
                    // MSG_TOAST_CANCEL ignores any body and cancels the dialog.
                    owner.cancel();
                    break;
                default:;
            }

        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
