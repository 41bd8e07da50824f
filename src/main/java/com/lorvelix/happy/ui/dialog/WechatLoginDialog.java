/*
 * Asks the user to authorize WeChat login, which is needed to invite WeChat friends, and reuses
 * the location-request layout with its icon and texts replaced. Confirming starts loginWithWechat
 * and closes this dialog. That method needs WeChat installed, shows a progress dialog, requests a
 * WeChat token through ThirdPartyAuth and then binds the token to the account through
 * UserDataClient. A successful bind stores the returned user as the session user and confirms with
 * a dialog.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.WXTokenInfo;
import com.lorvelix.session.ThirdPartyAuth;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.ShareUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.DisplayUtils;

public class WechatLoginDialog extends Dialog{

    private QDActivity activity;

    public WechatLoginDialog(QDActivity activity) {
        super(activity, R.style.FullScreenDialog_ScaleIn);
        this.activity = activity;

        setContentView(R.layout.layout_request_location);
        // Puts the mask drawable behind the full-screen window.
        getWindow().setBackgroundDrawableResource(R.drawable.global_bg_mask);

        ((ImageView)findViewById(R.id.iv_icon)).setImageResource(R.drawable.img_wechat);
        ((TextView)findViewById(R.id.tv_content)).setText("授权微信登录小豆后\n才能使用邀请微信好友的功能");
        ((TextView)findViewById(R.id.btn_confirm)).setText("授权微信登录");
        ((TextView)findViewById(R.id.btn_cancel)).setText("跳过");
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login starts before the dismissal; its replies arrive later and show their own
                // toasts and dialogs.
                loginWithWechat();
                dismiss();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void loginWithWechat() {
        // Without WeChat the user gets a toast, and no progress dialog or request follows.
        if (!ShareUtil.isWeixinInstalled()) {
            activity.showToast("请先安装微信");
        } else {
            activity.showProgressDialog("");
            // The progress dialog shown just above is closed when the bind result arrives, when no
            // token comes back, or when the token request fails.
            ThirdPartyAuth.getInstance().requestWXToken(new NetCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleTokenInfo((WXTokenInfo) data);
                }

                public void handleTokenInfo(WXTokenInfo weixinTokenInfo) {
                    if (weixinTokenInfo != null) {
                        // The token's access token, expiry, refresh token and open id are sent
                        // together with this device's id.
                        new UserDataClient().bindWeixinAccount(weixinTokenInfo.accessToken,
                                weixinTokenInfo.expiresIn, weixinTokenInfo.refreshToken, weixinTokenInfo.openId, DisplayUtils.getDeviceId(),
                                new UICallBack() {
                                    @Override
                                    public void onUICallBack(Object obj) {
                                        handleLoginResult((LoginResult) obj);
                                    }

                                    @Override
                                    protected void onTipError(String msg) {
                                        DialogUtils.generateDialog(getContext(), msg, "确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();
                                    }

                                    public void handleLoginResult(LoginResult data) {
                                        activity.dismissProgressDialog();

                                        // Only a successful result replaces the session user; any
                                        // other result just closes the progress dialog.
                                        if (data != null && data.isSuccess()) {
                                            UserSession.setCurrentUser(data.user);

                                            DialogUtils.generateDialog(getContext(), "已授权微信登录，现在可以使用邀请微信好友的功能", "确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }).show();
                                        }
                                    }
                                });
                    } else {
                        // A null token closes the progress dialog and asks the user to retry.
                        activity.dismissProgressDialog();
                        ToastHelper.showErrorToast(getContext(), "获取微信信息失败，请重试", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailed(Object data) {
                    // The dismissal is posted to the UI thread, since the failure callback's
                    // thread is not fixed by this code.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressDialog();
                        }
                    });
                }
            });
        }
    }

}
