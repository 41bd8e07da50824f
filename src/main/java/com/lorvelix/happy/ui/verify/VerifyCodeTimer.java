/*
 * Requests a verification code for the number typed into editText and then runs a resend countdown
 * on viewButton. requestCode checks the input and sends the request with the country code
 * prefixed. A successful reply starts startCountdown, which disables the button and posts this
 * Runnable. Each run lowers secondsLeft by one and reposts itself one second later until it
 * reaches zero and re-enables the button.
 */
package com.lorvelix.happy.ui.verify;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.happy.ui.tools.InputValidator;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.VerCodeResult;
import com.lorvelix.util.CharUtil;

/**
 * Helper class for countdown timer. e.g. getVerifyCode timer.
 */
public class VerifyCodeTimer implements Runnable {

    /**
     * True from startCountdown until run reaches zero; it stops a second countdown from starting
     * on top of a running one.
     */
    private boolean counting;
    private TextView viewButton;
    private TextView countryCodeText;
    private EditText editText;
    private int secondsLeft;
    private boolean isRegister;

    public VerifyCodeTimer(TextView viewCountryCode, EditText editT, TextView button, boolean register) {
        this.viewButton = button;
        this.countryCodeText = viewCountryCode;
        this.editText = editT;
        isRegister = register;
    }

    @Override
    public void run() {
        // The first run is posted with no delay, so the label goes from 30 to 29 at once; 29 runs
        // of one second follow, and the button returns when secondsLeft reaches 0.
        secondsLeft--;
        if (0 == secondsLeft) {
            counting = false;
            viewButton.setText("重发验证码");
            viewButton.setEnabled(true);
        } else {
            viewButton.setText(secondsLeft + "秒后可重发");
            viewButton.postDelayed(this, 1000);
        }
    }

    /**
     * An empty field gives an error toast and no request; a non-empty number that InputValidator
     * rejects also sends no request.
     */
    public void requestCode(final Context context) {
        if (editText.getText().length() > 0) {
            if (InputValidator.validatePhone(context, editText.getText().toString())) {
                UserDataClient client = new UserDataClient();
                client.requestVerCode(fullPhoneNumber(), true, isRegister, new UICallBack() {
                    @Override
                    public void onUICallBack(Object result) {
                        onCodeResult((VerCodeResult) result);
                    }

                    public void onCodeResult(VerCodeResult response) {
                        // Only a non-null, successful result starts the countdown; server errors
                        // reach the user through onTipError instead.
                        if (response != null && response.isSuccess()) {
                            ToastHelper.showSuccessToast(context, "已发送", Toast.LENGTH_SHORT);
                            startCountdown();
                        }
                    }

                    @Override
                    protected void onTipError(String errMsg) {
                        ToastHelper.showErrorToast(context, errMsg, Toast.LENGTH_SHORT);
                    }
                });

            }
        } else {
            ToastHelper.showErrorToast(context, "请输入手机号", Toast.LENGTH_SHORT);
        }
    }

    private void startCountdown() {
        if (!counting) {
            secondsLeft = 30;
            viewButton.setEnabled(false);
            viewButton.setText(secondsLeft + "秒后可重发");
            viewButton.post(this);
            counting = true;
        }
    }

    private String fullPhoneNumber() {
        // Removes "+" from the country code label before formatting, so "+86" is passed to
        // CharUtil.formatCountryCode as "86", and the typed number is appended after the result.
        return CharUtil.formatCountryCode(countryCodeText.getText().toString().replace("+", "")) + editText.getText().toString();
    }
}
