/*
 * Shows a bottom-sliding dialog with five share icons and a close icon, and passes a link, text,
 * title and image to ShareManager when an icon is tapped. Call setShareInfo or setWareInfo before
 * the user can tap, because onClick reads the fields and hostActivity that these setters fill.
 * Each setter overwrites all five share fields, so the last call wins. show and dismiss add and
 * remove a handler on the wxRespHandler dispatcher, so a dialog closed through dismiss leaves no
 * handler behind.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.ShareUtil;
import com.lorvelix.urls.UrlConfig;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private ImageView closeView;
    private TextView contentView;
    private ImageView weiboView;
    private ImageView weixinFriendView;
    private ImageView weixinCircleView;
    private ImageView qqSpaceView;
    private ImageView qqFriendView;

    /**
     * Filled only by the setters; all stay null if neither setter ran before a tap.
     */
    private String shareUrl;
    private String shareText;
    private String shareTitle;
    private String shareImage;
    private String localImage;

    /**
     * Both setters cast the given Activity to QDActivity, so passing any other Activity throws
     * ClassCastException at set time.
     */
    private QDActivity hostActivity;

    public ShareDialog(Context context) {
        super(context, R.style.FullScreenDialog_BottomIn);
        setContentView(R.layout.dialog_share);

        closeView = (ImageView) findViewById(R.id.iv_close);
        contentView = (TextView) findViewById(R.id.tv_content);
        weiboView = (ImageView) findViewById(R.id.iv_weibo);
        weixinFriendView = (ImageView) findViewById(R.id.iv_weixin_friend);
        weixinCircleView = (ImageView) findViewById(R.id.iv_weixin_circle);
        qqSpaceView = (ImageView) findViewById(R.id.iv_qq_space);
        qqFriendView = (ImageView) findViewById(R.id.iv_qq_friend);

        // With both flags off, the back key and outside taps do nothing, and iv_close is the only
        // control that closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        closeView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        weixinFriendView.setOnClickListener(this);
        weixinCircleView.setOnClickListener(this);
        qqSpaceView.setOnClickListener(this);
        qqFriendView.setOnClickListener(this);

    }

    /**
     * The link puts jid before wareId; for example, jid "a1" and wareId "7" give the happy base
     * URL followed by "web/trade/share/wish/a1/7". localImageUrl goes through toFileUri, so a
     * plain path becomes a file URI.
     */
    public void setShareInfo(String wareId, String jid, String text, String title, String imageUrl, String localImageUrl, Activity activity) {
        shareUrl = UrlConfig.getHappyUrl() + "web/trade/share/wish/" + jid + "/" + wareId;
        shareText = text;
        shareTitle = title;
        shareImage = imageUrl;
        localImage = toFileUri(localImageUrl);
        hostActivity = (QDActivity) activity;
    }

    private String toFileUri(String picUrl) {
        if (!TextUtils.isEmpty(picUrl)) {
            if (!picUrl.startsWith("file://")) {
                picUrl = "file://" + picUrl;
            }
        } else {
            picUrl = null;
        }
        return picUrl;
    }

    /**
     * The link uses the ware's jid and goods_id, the text is a fixed sentence, and the image is
     * the current user's avatar download URL rather than a picture of the ware. localImage is
     * cleared so that shareImage is the one sent.
     */
    public void setWareInfo(WareInfo ware, String tags, String productInfo, Activity activity) {
        shareUrl = UrlConfig.getHappyUrl() + "web/trade/share/goods/" + ware.jid + "/" + ware.goods_id;
        shareText = "我刚在小豆换物里发了一个物品，想拍的速来，手慢就没～";
        shareTitle = ware.title;
        shareImage = MediaFileEngine.getDownloadUrl(UserSession.getUserInfo().avatar, "avatar");
        localImage = null;
        hostActivity = (QDActivity) activity;
    }

    /**
     * Empty or null text is ignored, so the layout's default text stays.
     */
    public void setContentText(String text) {
        if (contentView != null && !TextUtils.isEmpty(text)) {
            contentView.setText(text);
        }
    }

    // registered while the dialog is shown; messages are ignored
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void show() {
        super.show();
        // Registration happens only after the window is shown, and dismiss undoes it.
        ProtocolHandlers.getInstance().wxRespHandler.addHandler(handler);
    }

    @Override
    public void dismiss() {
        // Unregisters first, so no response reaches the handler once the dialog starts closing.
        ProtocolHandlers.getInstance().wxRespHandler.removeHandler(handler);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close: {
                dismiss();
                break;
            }

            case R.id.iv_weibo: {
                // The image argument is localImage when it is non-empty and shareImage otherwise.
                // Unlike the other four platforms, WB has no install check here. No branch
                // dismisses the dialog after sharing.
                ShareManager.getInstance().shareImageByUrl(hostActivity, ShareManager.SharePlatform.WB, shareUrl, TextUtils.isEmpty(localImage) ? shareImage : localImage, shareText, shareTitle);
                break;
            }

            case R.id.iv_weixin_friend: {
                // A missing app only shows an error toast, and the dialog stays open so another
                // platform can be picked.
                if (ShareUtil.isWeixinInstalled()) {
                    ShareManager.getInstance().shareImageByUrl(hostActivity, ShareManager.SharePlatform.WX, shareUrl, TextUtils.isEmpty(localImage) ? shareImage : localImage, shareText, shareTitle);
                } else {
                    ToastHelper.showErrorToast(hostActivity, "请安装微信", 0);
                }
                break;
            }

            case R.id.iv_weixin_circle: {
                if (ShareUtil.isWeixinInstalled()) {
                    ShareManager.getInstance().shareImageByUrl(hostActivity, ShareManager.SharePlatform.PYQ, shareUrl, TextUtils.isEmpty(localImage) ? shareImage : localImage, shareText, shareTitle);
                } else {
                    ToastHelper.showErrorToast(hostActivity, "请安装微信", 0);
                }
                break;
            }

            case R.id.iv_qq_space: {
                // The QQ and QZONE branches check installation with hostActivity, unlike the
                // Weixin check, which takes no argument.
                if (ShareUtil.isQqInstalled(hostActivity)) {
                    ShareManager.getInstance().shareImageByUrl(hostActivity, ShareManager.SharePlatform.QZONE, shareUrl, TextUtils.isEmpty(localImage) ? shareImage : localImage, shareText, shareTitle);
                } else {
                    ToastHelper.showErrorToast(hostActivity, "请安装QQ", 0);
                }
                break;
            }

            case R.id.iv_qq_friend: {
                if (ShareUtil.isQqInstalled(hostActivity)) {
                    ShareManager.getInstance().shareImageByUrl(hostActivity, ShareManager.SharePlatform.QQ, shareUrl, TextUtils.isEmpty(localImage) ? shareImage : localImage, shareText, shareTitle);
                } else {
                    ToastHelper.showErrorToast(hostActivity, "请安装QQ", 0);
                }
                break;
            }
        }
    }
}
