/*
 * Entry screen that first unpacks five bundled games from assets in the background, once per game
 * name, then either forwards a stored user straight to MainActivity or offers register, login and
 * WeChat buttons. Login and register open for a result; on RESULT_OK this screen finishes, and
 * after registration it opens FillInfoActivity first. The WeChat path fetches a token from
 * ThirdPartyAuth, logs in with it through UserDataClient, and opens MainActivity or
 * FillInfoActivity depending on whether the returned profile is complete.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorvelix.common.prefs.HyConfigPrefs;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.game.GameManager;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.util.Logger;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.WXTokenInfo;
import com.lorvelix.session.UserSession;
import com.lorvelix.session.ThirdPartyAuth;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.ShareUtil;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.FileUtil;
import com.lorvelix.util.StorageUtils;

import java.io.InputStream;

public class WelcomeActivity extends QDActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are the asset zip base name, game id and version; each call does nothing once
        // that game's prefs flag is set.
        installDefaultGame("drawguess", "2", "1.1");
        installDefaultGame("undercover", "3", "1.1");
        installDefaultGame("wordpiece", "4", "1.1");
        installDefaultGame("werewolf", "5", "1.0");
        installDefaultGame("werewolf12", "6", "1.0");
        getTintManager().setTintColor(0);
        setContentView(R.layout.layout_welcome);
        autoLogin();
        findViewById(R.id.btn_regist).setOnClickListener(clickListener);
        findViewById(R.id.btn_login).setOnClickListener(clickListener);
        findViewById(R.id.btn_wechat).setOnClickListener(clickListener);
    }

    /**
     * Extracts the asset "<gameName>.zip" into the game root path plus "<gameId>_<gameVersion>",
     * then writes a marker file; drawguess goes to root + "2_1.1". The flag is written after the
     * try block whether or not extraction succeeded, so later launches skip the game either way.
     */
    private void installDefaultGame(final String gameName, final String gameId, final String gameVersion) {
        if (!HyConfigPrefs.getInstance().getBoolean("has_install_default_game" + gameName)) {
            new BackgroundTask() {

                @Override
                protected void doInBackground() {
                    Logger.verbose("ddddd", "haspost");
                    GameManager gameManager = new GameManager();
                    InputStream is = null;
                    try {
                        String jsongame = gameName + ".zip";
                        is = WelcomeActivity.this.getResources().getAssets().open(jsongame);
                        FileUtil.extractZip(is, StorageUtils.getGameRootPath() + gameId + "_" + gameVersion, true);
                        // Closing and nulling the stream on success keeps the finally block from
                        // closing it a second time.
                        is.close();
                        is = null;
                        gameManager.createMarkerFile(gameId, gameVersion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    HyConfigPrefs.getInstance().putBoolean("has_install_default_game" + gameName, true);
                }

            }.submit();
        }
    }

    /**
     * Request code 2 is login and 1 is register; onActivityResult sends only code 1 on to
     * FillInfoActivity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 2);
                    break;
                case R.id.btn_regist:
                    Intent intent2 = new Intent(WelcomeActivity.this, RegistActivity.class);
                    startActivityForResult(intent2, 1);
                    break;
                case R.id.btn_wechat:
                    loginWithWechat();
                    break;
            }
        }
    };


    /**
     * Acts only when a user is stored. A complete profile logs in on a background task and goes
     * straight to MainActivity; an incomplete profile with a mobile number reopens login;
     * otherwise the welcome buttons stay on screen.
     */
    private void autoLogin() {
        if (UserSession.getCurrentUser() != null) {
            if (UserSession.isUserInfoComplete(UserSession.getUserInfo())) {
                // log in in the background and go straight to the main screen
                new BackgroundTask() {
                    @Override
                    protected void doInBackground() {
                        LoginEngine.getInstance().doAutoLogin(true, false);
                    }
                }.submit();

                Intent intent = new Intent(this, MainActivity.class);
                // Passes on an ACTION_VIEW intent's data and action so MainActivity can handle the
                // link this screen was opened with.
                if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    intent.setData(getIntent().getData());
                    intent.setAction(getIntent().getAction());
                }
                startActivity(intent);
                finish();
            } else {
                if(!TextUtils.isEmpty(UserSession.getCurrentUser().mobile)) {
                    Intent intent2 = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivityForResult(intent2, 1);
                }
            }
        }
    }

    private void loginWithWechat() {
        // Without WeChat installed, only a toast is shown and no dialog is opened.
        if (!ShareUtil.isWeixinInstalled()) {
            showToast("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1");
            return;
        }
        showProgressDialog("\u767b\u5f55\u4e2d...");
        ThirdPartyAuth.getInstance().requestWXToken(new NetCallback() {
            @Override
            public void onFailed(Object object) {
                handleFailure((String) object);
            }

            @Override
            public void onSuccess(Object object) {
                handleTokenInfo((WXTokenInfo)object);
            }

            public void handleFailure(String errMsg) {
                Logger.error(TAG, "get Weixin Token Failed!");
                // UI work is posted with runOnUiThread, so it does not depend on which thread the
                // failure callback arrives on.
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastHelper.showErrorToast(WelcomeActivity.this, "\u83b7\u53d6\u5fae\u4fe1\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT);
                    }
                });
            }

            public void handleTokenInfo(WXTokenInfo wxTokenInfo) {
                if (wxTokenInfo != null) {
                    new UserDataClient().loginWithWeixin(wxTokenInfo.accessToken, wxTokenInfo.expiresIn, wxTokenInfo.refreshToken, wxTokenInfo.openId, DisplayUtils.getDeviceId(), new UICallBack() {
                        @Override
                        public void onUICallBack(Object object) {
                            handleLogin((LoginResult) object);
                        }

                        @Override
                        protected void onTipError(String str) {
                            ToastHelper.showErrorToast(WelcomeActivity.this,str,Toast.LENGTH_SHORT);
                        }

                        // The dialog is always dismissed; on success the login result is stored
                        // and the screen routes by profile completeness. On failure nothing else
                        // happens here, and onTipError shows the server's message.
                        public void handleLogin(LoginResult result){
                            dismissProgressDialog();
                            if(result!=null&&result.isSuccess()){
                                UserSession.setLoginResult(result);
                                if (UserSession.isUserInfoComplete(result.userInfo)) {
                                    LoginEngine.getInstance().autoLogin(true);
                                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else {
                                    Intent intent = new Intent(WelcomeActivity.this, FillInfoActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    });
                } else {
                    // A null token info is treated the same as a token failure.
                    dismissProgressDialog();
                    ToastHelper.showErrorToast(WelcomeActivity.this, "\u83b7\u53d6\u5fae\u4fe1\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK acts: both request codes finish this screen, and registration also opens
        // FillInfoActivity; a cancelled result keeps the welcome screen.
        if(resultCode == Activity.RESULT_OK){

            if(requestCode == 1){
                Intent intent = new Intent(this, FillInfoActivity.class);
                startActivity(intent);
            }
            finish();
        }

    }
}
