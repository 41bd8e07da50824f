/*
 * A bottom sheet that shares one link to a social platform. setShareContent stores the link,
 * title, description and image URL, and each platform icon's click hands them to
 * ShareManager.shareImageByUrl. For the two chat apps, the click first checks that the app is
 * installed and otherwise shows an error toast. While the dialog is showing, its handler is
 * registered with ProtocolHandlers' wxRespHandler so that any message delivered there closes the
 * dialog, and dismiss unregisters it.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.ui.input.ShareUtil;

/**
 * Callers should call setShareContent before show; a click made before that passes null for all
 * four fields.
 */
public class ShareDialog extends Dialog {
    private Activity activity;
    protected TextView reportView;
    private String title;
    private String url;
    private String description;
    private String imageUrl;

    /**
     * handleMessage ignores the message content, so every message sent to this handler closes the
     * dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };

    public ShareDialog(Context context) {
        super(context, R.style.FullScreenDialog_BottomIn);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        activity = (Activity) context;

        setContentView(R.layout.dialog_share_ware);
        reportView = (TextView) findViewById(R.id.tv_report);
        // The report entry is always hidden in this dialog.
        reportView.setVisibility(View.GONE);
        //点击事件相关
        findViewById(R.id.iv_weixin_friend).setOnClickListener(clickListener);
        findViewById(R.id.iv_weibo).setOnClickListener(clickListener);
        findViewById(R.id.iv_weixin_circle).setOnClickListener(clickListener);
        findViewById(R.id.iv_qq_space).setOnClickListener(clickListener);
        findViewById(R.id.iv_qq_friend).setOnClickListener(clickListener);
        findViewById(R.id.tv_cancle).setOnClickListener(clickListener);
        findViewById(R.id.rootview).setOnClickListener(clickListener);
    }

    @Override
    public void show() {
        super.show();
        // The handler is registered after super.show(), so only a dialog that is on screen reacts
        // to incoming messages.
        ProtocolHandlers.getInstance().wxRespHandler.addHandler(handler);
    }

    @Override
    public void dismiss() {
        // The handler is unregistered before the dialog closes so the registry keeps no reference
        // to a closed dialog. This runs on every close path: the handler message, cancel and a tap
        // on the root view.
        ProtocolHandlers.getInstance().wxRespHandler.removeHandler(handler);
        super.dismiss();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_weixin_friend:
                    if (ShareUtil.isWeixinInstalled())
                        ShareManager.getInstance().shareImageByUrl(activity, ShareManager.SharePlatform.WX, url, imageUrl, title,
                            description);
                    else
                        ToastHelper.showErrorToast(activity, "请安装微信", Toast.LENGTH_SHORT);
                    break;
                case R.id.iv_weixin_circle:
                    if (ShareUtil.isWeixinInstalled())
                        ShareManager.getInstance().shareImageByUrl(activity, ShareManager.SharePlatform.PYQ, url, imageUrl, title,
                                description);
                    else
                        ToastHelper.showErrorToast(activity, "请安装微信", Toast.LENGTH_SHORT);
                    break;
                case R.id.iv_qq_space:
                    if (ShareUtil.isQqInstalled(activity))
                        ShareManager.getInstance().shareImageByUrl(activity, ShareManager.SharePlatform.QZONE, url, imageUrl, title,
                            description);
                    else
                        ToastHelper.showErrorToast(activity, "请安装QQ", Toast.LENGTH_SHORT);
                    break;
                case R.id.iv_qq_friend:
                    if (ShareUtil.isQqInstalled(activity))
                        ShareManager.getInstance().shareImageByUrl(activity, ShareManager.SharePlatform.QQ, url, imageUrl, title,
                            description);
                    else
                        ToastHelper.showErrorToast(activity, "请安装QQ", Toast.LENGTH_SHORT);
                    break;
                // Weibo is the only platform that is shared without an installed-app check.
                case R.id.iv_weibo:
                    ShareManager.getInstance().shareImageByUrl(activity, ShareManager.SharePlatform.WB, url, imageUrl, title,
                            description);
                    break;
                // A tap on the background root view falls through to cancel and closes the dialog.
                case R.id.rootview:
                case R.id.tv_cancle:
                    dismiss();
                    break;
            }
        }
    };

    public void setShareContent(String url, String title, String description,
                                String imageUrl) {
        this.title = title;
        this.url = url;
        this.description = description;
        this.imageUrl = imageUrl;
    }
}
