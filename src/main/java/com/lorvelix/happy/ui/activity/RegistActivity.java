/*
 * Drives the phone sign-up screen, where the user picks a country code and enters a phone number,
 * a verification code and a password, then submits them to the server. onCreate wires the views to
 * one shared click listener and to text watchers that call updateSubmitState, so the next button
 * is enabled only once all three fields meet their length rules. A country code picked in
 * CountryCodeActivity comes back through onActivityResult and changes phoneMaxLength and the phone
 * field's length filter, which updateSubmitState then checks against. Submitting validates the
 * input and sends the full number through UserDataClient. On success the result is stored in
 * UserSession and the activity finishes with RESULT_OK.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.CharUtil;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.StorageUtils;
import com.lorvelix.util.TransitionUtil;

/**
 * 注册界面
 */
public class RegistActivity extends QDActivity {

    /**
     * Minimum phone length that enables the next button: 11 for the 0086 country code and 5 for
     * other codes, switched in onActivityResult.
     */
    private int phoneMaxLength = 11;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private int countryCodeRequest = 1;
    private int avatarRequest = 2;

    private TextView provisionsView;
    private TextView regionView;
    private TextView countryView;
    private TextView vercodeView;
    private ImageView passwordToggle;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText vercodeEdit;
    private TextView nextButton;
    /**
     * Kept in a field so the button listeners created in onBackPressed can dismiss the dialog they
     * belong to.
     */
    private Dialog dialog;

    /**
     * Created lazily by getRequest and reused for every submission.
     */
    private UserDataClient request;
    /**
     * Created on the first tap of the code button and reused after that, so the same timer keeps
     * its state between taps.
     */
    private VerifyCodeTimer verifyTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_fbcf27));
        setContentView(R.layout.layout_regist);
        ((TextView) findViewById(R.id.tv_title)).setText("注册账号");
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        nextButton = (TextView) findViewById(R.id.tv_next);
        // Starts disabled; only updateSubmitState enables it, once all three fields are filled in.
        nextButton.setEnabled(false);
        provisionsView = (TextView) findViewById(R.id.tv_provisions);
        regionView = (TextView) findViewById(R.id.tv_region);
        countryView = (TextView) findViewById(R.id.tv_country);
        vercodeView = (TextView) findViewById(R.id.tv_vercode);
        passwordToggle = (ImageView) findViewById(R.id.iv_password_visiblity);
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        vercodeEdit = (EditText) findViewById(R.id.et_vercode);

        nextButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        findViewById(R.id.layout_country).setOnClickListener(clickListener);
        vercodeView.setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);

        phoneEdit.addTextChangedListener(textWatcher);
        vercodeEdit.addTextChangedListener(textWatcher);

        passwordEdit.setKeyListener(new PasswordKeyListener());
        // The password field has its own watcher, so an empty password disables the button and
        // hides the visibility toggle straight away, without looking at the other fields.
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (null == s || 0 == s.length()) {
                    nextButton.setEnabled(false);
                    passwordToggle.setVisibility(View.INVISIBLE);
                } else {
                    passwordToggle.setVisibility(View.VISIBLE);
                    updateSubmitState();
                }
            }
        });

        // Span offsets index this 22-character string: 13 to 17 covers the four characters of the
        // privacy policy name and 18 to 22 covers the four characters of the terms of service, and
        // each span opens its page in WebViewActivity.
        SpannableString spancontent = new SpannableString("注册即代表你同意Happy隐私政策及服务条款");
        spancontent.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                String url = "http://portal.example/web/app/private";
                WebViewActivity.start(getActivityContext(), url);
            }

            // Overrides the default link drawing without calling super, so the text gets this
            // colour and not the usual underline.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_14b6ee));
            }
        }, 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spancontent.setSpan(new ClickableSpan() {
            public void onClick(View view) {
                String url = "http://portal.example/web/app/terms";
                WebViewActivity.start(getActivityContext(), url);
            }

            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_14b6ee));
            }
        }, 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        provisionsView.setText(spancontent);
        // LinkMovementMethod is what lets the ClickableSpans react to taps inside the TextView.
        provisionsView.setMovementMethod(LinkMovementMethod.getInstance());

        phoneEdit.requestFocus();
    }

    /**
     * Lazily builds the single client, so no network object exists before the first submit.
     */
    private UserDataClient getRequest() {
        if (request == null) {
            request = new UserDataClient();
        }
        return request;
    }

    @Override
    public void onBackPressed() {
        // Leaves directly only when all three fields are empty. Any typed text brings up a
        // confirmation dialog: its yes button finishes the activity and its no button only closes
        // the dialog.
        if (phoneEdit.getText().length() <= 0 && passwordEdit.getText().length() <= 0 && vercodeEdit.length() <= 0) {
            super.onBackPressed();
        } else {
            dialog = DialogUtils.generateDialog(getActivityContext(), "确认放弃注册吗？", "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * One listener is shared by every clickable view, and it dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    onBackPressed();
                    break;
                case R.id.btn_avatar:
                    Intent iintent = new Intent(getActivityContext(), SelectPicturesActivity.class);
                    iintent.putExtra("mode", 0);
                    iintent.putExtra("title", "相册");
                    startActivityForResult(iintent, avatarRequest);
                    break;
                case R.id.iv_password_visiblity:
                    // Any input type other than plain text, such as the password variation, is
                    // switched to visible text, and plain text is switched back to hidden. Moving
                    // the selection afterwards keeps the cursor after the last character.
                    if (InputType.TYPE_CLASS_TEXT != passwordEdit.getInputType()) {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    break;
                case R.id.tv_vercode:
                    sendVerificationCode();
                    break;
                case R.id.layout_country:
                    openCountryPicker();
                    break;
                case R.id.tv_next:
                    submitRegistration();
                    break;

            }
        }
    };

    private void openCountryPicker() {
        Intent intent = new Intent(RegistActivity.this, CountryCodeActivity.class);
        startActivityForResult(intent, countryCodeRequest);
    }

    private void submitRegistration() {
        final String password = passwordEdit.getText().toString();
        // The validators return false when the input is rejected, and then nothing is sent.
        if (!InputValidator.validatePhone(getActivityContext(), phoneEdit.getText().toString())
                || !InputValidator.validatePassword(getActivityContext(), password)) {
            return;
        }
        showProgressDialog("");
        String phoneNumber = getFullPhoneNumber();
        String verifyCode = vercodeEdit.getText().toString();
        String deviceId = DisplayUtils.getDeviceId();
        // The full number, including the country prefix, is saved locally before the request is
        // made, so it is stored whatever the reply.
        StorageUtils.savePhoneNumber(phoneNumber);
        // Sends the full number, password, code and device id through loginByMobile; the callback
        // casts its argument to LoginResult.
        getRequest().loginByMobile(phoneNumber, password, verifyCode, deviceId, new UICallBack() {

            @Override
            public void onUICallBack(Object o) {
                handleLoginResult((LoginResult) o);
            }

            public void handleLoginResult(LoginResult obj) {
                if (obj != null && obj.isSuccess()) {
                    // On success the typed password is set on the returned user before the result
                    // goes into UserSession.
                    obj.user.setUserPwd(password);
                    UserSession.setLoginResult(obj);
                    onRegisterSuccess();
                }
            }

            @Override
            protected void onTipError(String message) {
                // Errors close the progress dialog and show the server message as a toast.
                dismissProgressDialog();
                ToastHelper.showErrorToast(getActivityContext(), message, Toast.LENGTH_SHORT);
            }
        });
    }

    private void onRegisterSuccess() {
        // Runs on the main thread through runOnUiThread. setResult comes before finish, so the
        // caller receives RESULT_OK.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                ToastHelper.showErrorToast(getActivityContext(), "恭喜你，注册成功啦！", Toast.LENGTH_SHORT);
                setResult(Activity.RESULT_OK);
                finish();
                TransitionUtil.transitionRight(RegistActivity.this);
            }
        });
    }

    /**
     * Strips the plus sign from the region text, formats what is left with
     * CharUtil.formatCountryCode and puts it in front of the typed number.
     */
    private String getFullPhoneNumber() {
        String region = regionView.getText().toString();
        return CharUtil.formatCountryCode(region.replace("+", "")) + phoneEdit.getText().toString();
    }

    private void sendVerificationCode() {
        if (verifyTimer == null) {
            // The timer is given the region, phone and code views, so it reads the number from
            // them itself when a code is requested.
            verifyTimer = new VerifyCodeTimer(regionView, phoneEdit, vercodeView, true);
        }
        verifyTimer.requestCode(getActivityContext());
    }

    private Context getActivityContext() {
        return this;
    }

    /**
     * Shared by the phone and code fields. An empty field disables the button, and any other
     * change re-checks all three fields.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (null == s || 0 == s.length()) {
                nextButton.setEnabled(false);
            } else {
                updateSubmitState();
            }
        }
    };

    private void updateSubmitState() {
        // Enables the button only if the phone has at least phoneMaxLength characters, the
        // password at least 6 and the code at least 1. With 0086, an 11-digit number, a
        // 6-character password and a 4-digit code enable it, but a 10-digit number does not.
        if (phoneEdit.getText().length() >= phoneMaxLength
                && passwordEdit.getText().length() >= 6
                && vercodeEdit.getText().length() > 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful country pick is handled. The chosen code is shown with a plus sign and
        // the country name next to it.
        if (resultCode == Activity.RESULT_OK && requestCode == countryCodeRequest) {
            String code = data.getStringExtra("code");
            String countryName = data.getStringExtra("cname");
            regionView.setText("+" + code);
            countryView.setText(countryName);
            // 非 0086 号码放宽长度要求
            if (!CharUtil.formatCountryCode(code).equals("0086")) {
                // For other codes, 5 digits are enough to enable submit and up to 13 can be typed.
                // 0086 needs 11 digits, and its filter also caps the field at 11.
                phoneMaxLength = 5;
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            } else {
                phoneMaxLength = 11;
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == avatarRequest) {
        }
    }
}
