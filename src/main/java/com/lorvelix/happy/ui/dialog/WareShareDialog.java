/*
 * A full-screen, bottom-in dialog that shares one goods item to one of five targets or reports it.
 * showWare or showShare first fill the share fields (link, text, title, images, owner, goods id,
 * type) and then show the dialog, and onClick reads those fields when a button is tapped. While
 * the dialog is shown, dismissHandler is registered with the wxRespHandler from ProtocolHandlers,
 * so a message there closes it; dismiss unregisters it again. Reporting sends the owner, goods id
 * and shareType through UserDataClient and closes the dialog only on a "succ" reply.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.ShareUtil;
import com.lorvelix.urls.UrlConfig;

public class WareShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Built as the happy base URL plus "web/trade/share/goods/<owner jid>/<goods id>" by both show
     * methods.
     */
    private String shareUrl;
    private String shareText;
    private String shareTitle;
    private String shareImage;
    private String localImage;
    /**
     * Set to 5 by showWare and 8 by showShare, and sent as the type argument when reporting.
     */
    private int shareType;
    private QDActivity activity;
    private String goodsId;
    private String ownerJid;
    private TextView reportView;

    /**
     * Any message delivered here closes the dialog through the overridden dismiss, which also
     * unregisters this handler.
     */
    private Handler dismissHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };

    /**
     * Every click target goes to onClick; the root view counts as a cancel, so tapping the
     * dialog's background closes it.
     */
    public WareShareDialog(Context context) {
        super(context, R.style.FullScreenDialog_BottomIn);
        setContentView(R.layout.dialog_share_ware);
        reportView = (TextView) findViewById(R.id.tv_report);

        reportView.setOnClickListener(this);
        findViewById(R.id.iv_weixin_friend).setOnClickListener(this);
        findViewById(R.id.iv_weibo).setOnClickListener(this);
        findViewById(R.id.iv_weixin_circle).setOnClickListener(this);
        findViewById(R.id.iv_qq_space).setOnClickListener(this);
        findViewById(R.id.iv_qq_friend).setOnClickListener(this);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.rootview).setOnClickListener(this);

    }

    /**
     * The shared image is the current user's avatar download URL, not a picture of the goods, and
     * localImage is cleared so that URL is the one sent.
     */
    public void showWare(WareInfo ware, String desc, QDActivity activity) {
        shareType = 5;
        goodsId = ware.goods_id;
        shareUrl = UrlConfig.getHappyUrl() + "web/trade/share/goods/" + ware.jid + "/" + ware.goods_id;
        // The text depends on whether the owner of the item is the logged-in user; otherwise it
        // quotes the owner's name from ware.userinfo.
        if (ware.jid.equals(UserSession.getCurrentUser().jid)) {
            shareText = "我刚在小豆换物里发了一个物品，想拍的速来，手慢就没～";
        } else {
            shareText = ware.userinfo.getName() + "在小豆换物里发的物品超赞，谁来帮我拍一下";
        }
        shareTitle = ware.title;
        ownerJid = ware.jid;
        shareImage = MediaFileEngine.getDownloadUrl(UserSession.getUserInfo().avatar, "avatar");
        localImage = null;
        this.activity = activity;
        show();
    }

    private String toFileUri(String localImage) {
        if (!TextUtils.isEmpty(localImage)) {
            if (!localImage.startsWith("file://")) {
                localImage = "file://" + localImage;
            }
        } else {
            localImage = null;
        }
        return localImage;
    }

    /**
     * The caller supplies text, title and images directly; the activity is cast to QDActivity, so
     * any other Activity type throws ClassCastException.
     */
    public void showShare(String goodsId, String ownerJid, String desc, String title, String shareImage, String localImage, Activity activity) {
        shareType = 8;
        this.ownerJid = ownerJid;
        this.goodsId = goodsId;
        shareUrl = UrlConfig.getHappyUrl() + "web/trade/share/goods/" + ownerJid + "/" + goodsId;
        shareText = desc;
        shareTitle = title;
        this.shareImage = shareImage;
        this.localImage = toFileUri(localImage);
        this.activity = (QDActivity) activity;
        show();
    }

    @Override
    public void show() {
        super.show();
        // Registered after super.show so the handler is active only while the dialog is visible.
        ProtocolHandlers.getInstance().wxRespHandler.register(dismissHandler);
    }

    @Override
    public void dismiss() {
        // Unregistered before super.dismiss; this path runs for cancel taps, a successful report
        // and messages on dismissHandler alike.
        ProtocolHandlers.getInstance().wxRespHandler.unregister(dismissHandler);
        super.dismiss();
    }

    /**
     * Each share case checks its target's app with ShareUtil before sharing, except the WB case; a
     * missing app gives an error toast and returns with the dialog still open. Sharing does not
     * close the dialog itself.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_weixin_friend:
                if (!ShareUtil.isWeixinInstalled()) {
                    ToastHelper.showErrorToast(activity, "请安装微信", Toast.LENGTH_SHORT);
                    return;
                }
                ShareManager.getInstance().shareImageByUrl(activity,
                        ShareManager.SharePlatform.WX,
                        shareUrl,
                        TextUtils.isEmpty(localImage) ? shareImage : localImage,
                        shareText, shareTitle);
                break;
            case R.id.iv_weibo:
                ShareManager.getInstance().shareImageByUrl(activity,
                        ShareManager.SharePlatform.WB,
                        shareUrl,
                        TextUtils.isEmpty(localImage) ? shareImage : localImage,
                        shareText, shareTitle);
                break;
            case R.id.iv_weixin_circle:
                if (!ShareUtil.isWeixinInstalled()) {
                    ToastHelper.showErrorToast(activity, "请安装微信", Toast.LENGTH_SHORT);
                    return;
                }
                ShareManager.getInstance().shareImageByUrl(activity,
                        ShareManager.SharePlatform.PYQ,
                        shareUrl,
                        TextUtils.isEmpty(localImage) ? shareImage : localImage,
                        shareText, shareTitle);
                break;
            case R.id.iv_qq_space:
                if (!ShareUtil.isQqInstalled(activity)) {
                    ToastHelper.showErrorToast(activity, "请安装QQ", Toast.LENGTH_SHORT);
                    return;
                }
                ShareManager.getInstance().shareImageByUrl(activity,
                        ShareManager.SharePlatform.QZONE,
                        shareUrl,
                        TextUtils.isEmpty(localImage) ? shareImage : localImage,
                        shareText, shareTitle);
                break;
            case R.id.iv_qq_friend:
                if (!ShareUtil.isQqInstalled(activity)) {
                    ToastHelper.showErrorToast(activity, "请安装QQ", Toast.LENGTH_SHORT);
                    return;
                }
                ShareManager.getInstance().shareImageByUrl(activity,
                        ShareManager.SharePlatform.QQ,
                        shareUrl,
                        TextUtils.isEmpty(localImage) ? shareImage : localImage,
                        shareText, shareTitle);
                break;

            case R.id.tv_cancle:
            case R.id.rootview:
                dismiss();
                break;
            case R.id.tv_report:
                reportWare();
                break;
        }
    }

    private void reportWare() {
        UserDataClient client = new UserDataClient();
        // goodsId is parsed to an int here; the owner jid, that id and shareType are sent with 0
        // and null for the remaining arguments.
        client.sendResourceMessage(ownerJid, Integer.parseInt(goodsId), shareType, 0, null, new UICallBack() {
            @Override
            public void onUICallBack(Object result) {
                onReportResult((BaseResult) result);
            }

            public void onReportResult(BaseResult response) {
                // Only a non-null response whose ret equals "succ" counts; any other reply leaves
                // the dialog open and shows nothing from this callback.
                if (response != null && "succ".equals(response.ret)) {
                    ToastHelper.showSuccessToast(getContext(), "举报成功，谢谢反馈", 1000);
                    dismiss();
                }
            }
        });
    }

}
