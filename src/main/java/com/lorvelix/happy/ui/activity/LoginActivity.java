/*
 * Signs a user in with an account name or mobile number and a password, and prefills the account
 * from the session. The login button is enabled only while both fields hold non-blank text, and
 * isLoggingIn blocks every click while a request is in flight. A successful login stores the
 * result in UserSession, then opens FillInfoActivity if the profile is incomplete or MainActivity
 * otherwise, and finishes with RESULT_OK. onActivityResult takes back the region pick and the
 * reset-password result and refills the fields.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.User;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.util.CharUtil;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;

import java.util.regex.Pattern;

public class LoginActivity extends QDActivity implements View.OnClickListener {
    /**
     * These fields are filled by AndroidAutowire.autowire in onCreate from the ids in the
     * annotations. They are null before that call.
     */
    @AndroidView(R.id.iv_left)
    ImageView backButton;
    @AndroidView(R.id.et_account)
    EditText accountEdit;
    @AndroidView(R.id.et_key)
    EditText keyEdit;
    @AndroidView(R.id.btn_login)
    Button loginButton;
    @AndroidView(R.id.tv_right)
    TextView forgotPwdTextView;
    @AndroidView(R.id.iv_switch_key_visible)
    ImageView keyVisibleToggle;

    TextView forgotPwdView;
    /**
     * Set by setLoggingInState and cleared by resetLoginState. While true, onClick ignores every
     * view.
     */
    private boolean isLoggingIn;
    /**
     * Prepended to 11-digit all-numeric accounts before sending, for example "12345678901" becomes
     * "008612345678901".
     */
    private String countryCode = "0086";

    /**
     * Request codes that onActivityResult uses to tell the region result from the reset-password
     * result.
     */
    private int regionRequestCode = 1;
    private int resetPwdRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_login);
        AndroidAutowire.autowire(this, LoginActivity.class);

        getTintManager().setStatusBarTintResource(R.color.color_fbcf27);
        forgotPwdTextView.setOnClickListener(this);
        if (forgotPwdView != null)
            forgotPwdView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forgotPwdTextView.setVisibility(View.VISIBLE);
        forgotPwdTextView.setText("忘记密码");
        forgotPwdTextView.setEnabled(true);

        keyVisibleToggle.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Both watchers recheck after every edit, so the button follows the two fields live,
        // including text set in code below.
        accountEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        keyEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        // The account is prefilled from the session user's mobile without its region. If there is
        // no mobile, the username is used, or the recent login when the username is empty too.
        // Without a session user the recent login is used.
        if (UserSession.getCurrentUser() != null) {
            if (!TextUtils.isEmpty(UserSession.getCurrentUser().mobile)) {
                accountEdit.setText(UserSession.getCurrentUser().getMobileNoRegion());
            } else if (TextUtils.isEmpty(UserSession.getCurrentUser().username)){
                accountEdit.setText(UserSession.getRecentLogin());
            } else {
                accountEdit.setText(UserSession.getCurrentUser().username);
            }
        } else {
            accountEdit.setText(UserSession.getRecentLogin());
        }

        // Focus and keyboard are delayed 500 ms, presumably until the window can take input. Focus
        // goes to the account field when it is empty, otherwise to the password field.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (accountEdit.getText().length() == 0) {
                    accountEdit.requestFocus();
                    SoftInputUtil.showSoftInput3(accountEdit);
                } else {
                    keyEdit.requestFocus();
                    SoftInputUtil.showSoftInput3(keyEdit);
                }
            }
        }, 500);
    }

    /**
     * Whitespace-only input counts as empty here because both values are trimmed.
     */
    private void updateLoginButtonState() {
        String accountStr = accountEdit.getText().toString().trim();
        String pwdStr = keyEdit.getText().toString().trim();

        if (TextUtils.isEmpty(accountStr) || TextUtils.isEmpty(pwdStr)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A region other than 0086 allows up to 13 characters in the account field; 0086 allows
        // 11.
        if (resultCode == Activity.RESULT_OK && requestCode == regionRequestCode) {
            String region = data.getStringExtra("code");
            if (forgotPwdView != null)
                forgotPwdView.setText("+" + region);

            String regionCode = CharUtil.toRegionCode(region);
            if (!regionCode.equals("0086")) {
                accountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            } else {
                accountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == resetPwdRequestCode) {
            // Values returned by ResetPwdActivity fill the form, so the user can log in right
            // away.
            String mobile = data.getStringExtra("mobile");
            String region = data.getStringExtra("region");
            String pwd = data.getStringExtra("pwd");

            if (forgotPwdView != null) {
                forgotPwdView.setText(region);
            }
            accountEdit.setText(mobile);
            keyEdit.setText(pwd);
        }
    }

    @Override
    public void onClick(View v) {
        // This guard also blocks the back arrow and the password toggle until resetLoginState
        // runs.
        if (isLoggingIn) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_switch_key_visible:
                // Switches between plain text and password input. Any type other than plain text
                // is treated as hidden, so the first tap shows the password.
                if (InputType.TYPE_CLASS_TEXT != keyEdit.getInputType()) {
                    keyEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    keyEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the caret back to the end, since changing the input type can move it.
                keyEdit.setSelection(keyEdit.getText().length());
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, ResetPwdActivity.class);
                // A value passed by CharUtil.isMobile is forwarded to the reset screen so it can
                // prefill it.
                if (CharUtil.isMobile(accountEdit.getText().toString())) {
                    intent.putExtra("mobile", accountEdit.getText().toString());
                }
                startActivityForResult(intent, resetPwdRequestCode);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * isInputValid checks the raw text without trimming, while the request sends trimmed values.
     */
    private void login() {
        if (!isInputValid()) {
            Logger.error(TAG, "输入有误");
            showConfrimTip("输入有误");
            return;
        }
        // Locked before the request so that a second tap cannot start a second login.
        setLoggingInState();
        final boolean isMobileNumber = isMobileNumber();
        UserDataClient userData = new UserDataClient();
        // Only an 11-digit numeric account gets the country code; usernames and other strings are
        // sent trimmed and unchanged.
        userData.login(isMobileNumber ? countryCode + accountEdit.getText().toString().trim() : accountEdit.getText().toString().trim(),
                keyEdit.getText().toString().trim(), DisplayUtils.getDeviceId(), new UICallBack() {
                    @Override
                    public void onUICallBack(Object o) {
                        onLoginResult((LoginResult) o);
                    }

                    public void onLoginResult(LoginResult result) {
                        if (result != null && result.isSuccess()) {
                            User user = result.user;
                            // The trimmed account text is stored, which is what onCreate shows
                            // next time when there is no session user.
                            UserSession.setRecentLogin(accountEdit.getText().toString().trim());
                            user.setUserPwd(keyEdit.getText().toString().trim());
                            UserSession.setLoginResult(result);

                            // markLoggedIn runs only for complete profiles, so an incomplete one
                            // goes to FillInfoActivity without auto-login being set here.
                            if (!UserSession.isUserInfoComplete(result.userInfo)) {
                                Intent intent = new Intent(LoginActivity.this, FillInfoActivity.class);
                                startActivity(intent);
                            } else {
                                markLoggedIn();
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                            // Both branches end here with RESULT_OK, so the caller learns of the
                            // login either way.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // An unsuccessful result unlocks the form. onTipError only shows the
                            // message and does not reset the state itself.
                            resetLoginState();
                        }
                    }

                    @Override
                    protected void onTipError(String errorMsg) {
                        showConfrimTip(errorMsg);
                    }
                }
        );
    }

    /**
     * The fields are disabled so the submitted values cannot change while the request runs.
     */
    private void setLoggingInState() {
        isLoggingIn = true;
        accountEdit.setEnabled(false);
        loginButton.setText("登录中...");
        keyEdit.setEnabled(false);
    }

    private void resetLoginState() {
        isLoggingIn = false;
        loginButton.setText("登录");
        accountEdit.setEnabled(true);
        keyEdit.setEnabled(true);
    }

    /**
     * Turns on auto-login in LoginEngine for later launches.
     */
    private void markLoggedIn() {
        LoginEngine.getInstance().autoLogin(true);
    }

    /**
     * True only for exactly 11 digits. The pattern is built with the text's own length, so it
     * matches only all-digit text. Empty text matches the pattern but fails the length test.
     */
    private boolean isMobileNumber() {
        String mobile = accountEdit.getText().toString().trim();
        String regex = "^[0-9]{" + mobile.length() + "}";
        Pattern pattern = Pattern.compile(regex);
        if (pattern.matcher(mobile).matches() && mobile.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when either field is empty. Spaces count as input here, unlike in
     * updateLoginButtonState.
     */
    private boolean isInputValid() {
        if (TextUtils.isEmpty(accountEdit.getText()) || TextUtils.isEmpty(keyEdit.getText())) {
            return false;
        } else {
            return true;
        }
    }
}
