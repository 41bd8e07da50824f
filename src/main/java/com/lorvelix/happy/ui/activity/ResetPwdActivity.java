/*
 * Drives the password reset screen, where the user enters a phone number, a verification code and
 * a new password and submits them. Text watchers on all three fields call updateFinishState, which
 * enables the finish button only when the length rules are met. phoneMaxLength and the phone
 * field's length filter change when a country code comes back from CountryCodeActivity. A number
 * passed in the "mobile" extra is filled in on start, and after a short delay focus goes to the
 * first field still to fill. A successful reply shows a non-cancelable dialog, and closing it
 * returns the region, number and new password to the caller with RESULT_OK.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.InputValidator;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.verify.PasswordKeyListener;
import com.lorvelix.happy.ui.verify.VerifyCodeTimer;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.ui.activity.CountryCodeActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.CharUtil;

/**
 * 重置登录密码界面，和注册界面结构相似
 */
public class ResetPwdActivity extends QDActivity {

    private TextView regionView;
    private TextView vercodeView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText vercodeEdit;

    private View passwordToggle;
    private Button finishButton;

    /**
     * Minimum phone length for enabling finish: 11 for 0086 and 5 for other codes, set in
     * onActivityResult.
     */
    private int phoneMaxLength = 11;

    private UserDataClient request;
    /**
     * Created on the first code request and reused after that.
     */
    private VerifyCodeTimer vercodeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintResource(R.color.color_fcf9f8);
        setContentView(R.layout.layout_reset_pwd);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        finishButton = (Button) findViewById(R.id.btn_finish);
        titleView.setText("重置密码");

        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        // Starts disabled; the text watchers enable it.
        finishButton.setEnabled(false);
        regionView = (TextView) findViewById(R.id.tv_region);
        vercodeView = (TextView) findViewById(R.id.tv_vercode);
        passwordToggle = findViewById(R.id.iv_password_visiblity);
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        vercodeEdit = (EditText) findViewById(R.id.et_vercode);

        regionView.setOnClickListener(clickListener);
        vercodeView.setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);

        passwordEdit.setKeyListener(new PasswordKeyListener());
        // An empty password disables finish and hides the visibility toggle at once; otherwise all
        // fields are re-checked.
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (null == s || 0 == s.length()) {
                    finishButton.setEnabled(false);
                    passwordToggle.setVisibility(View.INVISIBLE);
                } else {
                    passwordToggle.setVisibility(View.VISIBLE);
                    updateFinishState();
                }
            }
        });
        vercodeEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        String mobile = getIntent().getStringExtra("mobile");
        // Setting the text fires textWatcher, so a prefilled number is checked straight away.
        phoneEdit.setText(mobile);
        // Runs 300 ms after onCreate. Focus and the soft keyboard go to the phone field when it is
        // empty, and otherwise to the code field, since the number is already there.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (phoneEdit.getText().length() == 0) {
                    phoneEdit.requestFocus();
                    SoftInputUtil.showSoftInput3(phoneEdit);
                } else {
                    vercodeEdit.requestFocus();
                    SoftInputUtil.showSoftInput3(vercodeEdit);
                }
            }
        }, 300);
    }

    /**
     * Shared by the code and phone fields. An empty field disables finish, and any other change
     * re-checks all three.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (null == s || 0 == s.length()) {
                finishButton.setEnabled(false);
            } else {
                updateFinishState();
            }
        }
    };

    private void updateFinishState() {
        // Needs at least phoneMaxLength phone characters, a password of 6 or more and a non-empty
        // code. For example, with a non-0086 code a 5-digit number is enough.
        if (phoneEdit.getText().length() >= phoneMaxLength
                && passwordEdit.getText().length() >= 6
                && vercodeEdit.getText().length() > 0) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    // The back icon finishes at once, with no confirmation dialog.
                    finish();
                    break;
                case R.id.tv_region:
                    openCountryPicker();
                    break;
                case R.id.iv_password_visiblity:
                    // Switches between visible text and the password variation, then puts the
                    // cursor back at the end of the text.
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
                case R.id.btn_finish:
                    submitReset();
                    break;

            }
        }
    };

    private void submitReset() {
        final String password = passwordEdit.getText().toString();
        // Rejected input stops here, before any request.
        if (!InputValidator.validatePhone(getActivityContext(), phoneEdit.getText().toString())
                || !InputValidator.validatePassword(getActivityContext(), password)) {
            return;
        }
        showProgressDialog("");
        String phoneNumber = getFullPhoneNumber();
        String verifyCode = vercodeEdit.getText().toString();
        // Sends the full number, new password and code through registerAccount; the callback casts
        // its argument to BaseResult.
        getRequest().registerAccount(phoneNumber, password, verifyCode, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                handleResetResult((BaseResult) o);
            }

            public void handleResetResult(BaseResult obj) {
                // The progress dialog is closed for any reply, whether it succeeded or not.
                dismissProgressDialog();
                if (obj != null && obj.isSuccess()) {
                    Dialog dialog = DialogUtils.generateDialog(getActivityContext(), "重置密码成功", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent inoutData = new Intent();
                            inoutData.putExtra("region", regionView.getText().toString());
                            inoutData.putExtra("mobile", phoneEdit.getText().toString());
                            inoutData.putExtra("pwd", passwordEdit.getText().toString());
                            setResult(Activity.RESULT_OK, inoutData);
                            finish();
                        }
                    });
                    // The dialog can't be cancelled by back or by an outside touch, so its button
                    // is the only way out. That button returns the entered region, number and
                    // password with RESULT_OK.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }

            @Override
            protected void onTipError(String message) {
                // Errors are shown as a toast with the server message.
                ToastHelper.showErrorToast(getActivityContext(), message, Toast.LENGTH_SHORT);
            }
        });
    }

    private UserDataClient getRequest() {
        if (request == null) {
            request = new UserDataClient();
        }
        return request;
    }

    private void sendVerificationCode() {
        if (vercodeHelper == null) {
            // The timer reads the region and number from these views and updates the code button
            // itself.
            vercodeHelper = new VerifyCodeTimer(regionView, phoneEdit, vercodeView, false);
        }
        vercodeHelper.requestCode(getActivityContext());
    }

    private Context getActivityContext() {
        return this;
    }

    private String getFullPhoneNumber() {
        String region = regionView.getText().toString();
        // Strips the plus sign, formats the code with CharUtil.formatCountryCode and puts it in
        // front of the typed number.
        return CharUtil.formatCountryCode(region.replace("+", "")) + phoneEdit.getText().toString();
    }

    private void openCountryPicker() {
        Intent intent = new Intent(this, CountryCodeActivity.class);
        // Request code 1 is the only request this activity starts.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result is read as a country pick, since no other request is started. The
        // code sets the region text, and non-0086 codes lower phoneMaxLength to 5 with a
        // 13-character filter, while 0086 gets 11 and 11.
        if (resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("code");
            regionView.setText("+" + code);
            if (!CharUtil.formatCountryCode(code).equals("0086")) {
                phoneMaxLength = 5;
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            } else {
                phoneMaxLength = 11;
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            }
        }
    }
}
