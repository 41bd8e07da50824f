/*
 * Screen where the signed-in user attaches a phone number and password to their account. onCreate
 * routes every control to one shared click listener, which leads to submitBind, the region picker,
 * the password-visibility toggle or requestVercode. The region picked in CountryCodeActivity
 * returns through onActivityResult, which rewrites regionView and swaps the phone field's length
 * filter. getFullPhone later reads regionView back to build the number sent to the server. On a
 * successful response the session user is updated with the new password and number, and the screen
 * closes.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.InputValidator;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.verify.PasswordKeyListener;
import com.lorvelix.happy.ui.verify.VerifyCodeTimer;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.CountryCodeActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.util.CharUtil;

public class BindMobileActivity extends QDActivity {

    private TextView regionView;
    private EditText phoneInput;
    private EditText vercodeInput;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private TextView vercodeView;
    private TextView confirmButton;

    /**
     * Request code passed to startActivityForResult in openRegionPicker and matched in
     * onActivityResult; both must see the same value or the picked region is ignored.
     */
    private int regionRequestCode = 1;
    /**
     * Set in onActivityResult to 5 or 11 together with the phone field's length filter.
     */
    private int phoneMaxLength = 11;
    /**
     * Created on the first code request and reused after that, so every tap goes through the same
     * timer object.
     */
    private VerifyCodeTimer vercodeHelper;
    /**
     * Built lazily by getApi and shared by every bind request on this screen.
     */
    private UserDataClient userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_bind_activity);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("绑定手机");

        View back = findViewById(R.id.iv_left);
        // Back, confirm, region, toggle and code views all share clickListener, which dispatches
        // on the view id.
        back.setOnClickListener(clickListener);
        phoneInput = (EditText) findViewById(R.id.et_phone_num);
        passwordInput = (EditText) findViewById(R.id.et_password);
        vercodeInput = (EditText) findViewById(R.id.et_vercode);
        regionView = (TextView) findViewById(R.id.tv_region);
        vercodeView = (TextView) findViewById(R.id.tv_vercode);

        passwordToggle = (ImageView) findViewById(R.id.iv_password_visiblity);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);

        vercodeView.setOnClickListener(clickListener);
        regionView.setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        passwordInput.setKeyListener(new PasswordKeyListener());
        // Hides the visibility toggle while the password field is empty and shows it once there is
        // text to reveal.
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (null == s || s.length() == 0) {
                    passwordToggle.setVisibility(View.INVISIBLE);
                } else {
                    passwordToggle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void submitBind() {
        // The phone check runs first and the password check only if it passes, because &&
        // short-circuits.
        if (InputValidator.validatePhone(getActivityContext(), phoneInput.getText().toString())
                && InputValidator.validatePassword(getActivityContext(), passwordInput.getText().toString())) {

            // A code shorter than 4 characters stops here with an error toast and sends no
            // request; for example "123" is rejected, while "1234" goes on to the server.
            if (vercodeInput.length() < 4) {
                ToastHelper.showErrorToast(getActivityContext(), "验证码错误", Toast.LENGTH_SHORT);
                return;
            }

            // The progress dialog is dismissed at the start of the callback, on both success and
            // failure.
            showProgressDialog("");
            // Sends the full number (country code plus digits), the typed password and the code
            // through the shared client from getApi.
            getApi().resetPassword(getFullPhone(), passwordInput.getText().toString(), vercodeInput.getText().toString(),
                    new UICallBack() {
                        @Override
                        public void onUICallBack(Object data) {
                            handleLoginResult((LoginResult) data);
                        }

                        public void handleLoginResult(LoginResult resetPwdInfo) {
                            dismissProgressDialog();
                            if (null != resetPwdInfo && resetPwdInfo.isSuccess()) {
                                // Copies the server's password value and the bound number onto the
                                // session user, records the typed password through setUserPwd,
                                // then passes the same user back to setCurrentUser.
                                UserSession.getCurrentUser().pwd = resetPwdInfo.user.pwd;
                                UserSession.getCurrentUser().mobile = getFullPhone();
                                UserSession.getCurrentUser().setUserPwd(passwordInput.getText().toString());
                                UserSession.setCurrentUser(UserSession.getCurrentUser());

                                ToastHelper.showSuccessToast(getActivityContext(), "已绑定", Toast.LENGTH_SHORT);
                                // The screen closes only on success; on failure it stays open with
                                // the inputs intact so the user can retry.
                                finish();

                            } else {
                                ToastHelper.showErrorToast(getActivityContext(), "绑定失败，请重试", Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }

    // country code without "+" followed by the entered number
    private String getFullPhone() {
        // Example: regionView "+86" becomes "86" once the "+" is removed, goes through
        // formatCountryCode, and the typed digits are appended directly with no separator.
        return CharUtil.formatCountryCode(regionView.getText().toString().replace("+", "")) + phoneInput.getText().toString();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.btn_confirm:
                    submitBind();
                    break;
                case R.id.tv_region:
                    openRegionPicker();
                    break;

                case R.id.iv_password_visiblity:
                    // switch between plain text and hidden password
                    if (InputType.TYPE_CLASS_TEXT != passwordInput.getInputType()) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Changing the input type can move the cursor, so it is placed back after the
                    // last character.
                    passwordInput.setSelection(passwordInput.getText().length());
                    break;

                case R.id.tv_vercode:
                    requestVercode();
                    break;
                default:
                    break;
            }
        }
    };


    private void requestVercode() {
        if (vercodeHelper == null) {
            // Built once with the region, phone and code views, and reused on every later tap.
            vercodeHelper = new VerifyCodeTimer(regionView, phoneInput, vercodeView, true);
        }
        vercodeHelper.requestCode(getActivityContext());
    }

    private UserDataClient getApi() {
        if (null == userApi) {
            userApi = new UserDataClient();
        }
        return userApi;
    }

    private Context getActivityContext() {
        // Returns the activity itself; the anonymous callbacks use it to reach the outer context
        // for validators and toasts.
        return this;
    }

    private void openRegionPicker() {
        Intent intent = new Intent(this, CountryCodeActivity.class);
        startActivityForResult(intent, regionRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any result other than RESULT_OK, leaves the region and the filter
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == regionRequestCode) {
                String mobileCode = data.getStringExtra("code");
                // regionView shows the code with a leading "+", which getFullPhone strips again.
                regionView.setText("+" + mobileCode);
                // The code is normalized before the comparison, so the test below works on the
                // formatted form and not on the raw extra.
                mobileCode = CharUtil.formatCountryCode(mobileCode);
                // The "0086" code limits phone input to 11 characters and any other code to 13;
                // setFilters replaces every filter set before, including any from the layout.
                if (!mobileCode.equals("0086")) {
                    phoneMaxLength = 5;
                    phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                } else {
                    phoneMaxLength = 11;
                    phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }
            }
        }
    }
}
