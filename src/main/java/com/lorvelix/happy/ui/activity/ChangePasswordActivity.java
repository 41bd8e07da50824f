/*
 * Lets the signed-in user change their password. All three password fields share one key listener
 * that filters input and one text watcher that enables the save button only once every field holds
 * at least six characters. Tapping save runs local checks in order, shows a progress dialog and
 * sends the old and new passwords through UserDataClient. On success, the returned user gets the
 * new password and becomes the UserSession current user, and a dialog's button closes the screen.
 * Error tips from the callback are shown as toasts.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.InputValidator;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.verify.PasswordKeyListener;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;

public class ChangePasswordActivity extends QDActivity {

    private TextView saveButton;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private View oldPwdToggle;
    private View newPwdToggle;
    private View confirmPwdToggle;

    /**
     * One watcher is shared by all three fields, so it cannot tell which field changed. It first
     * rejects on the edited text alone, then checks every field. Example: old and new hold 6
     * characters and confirm reaches 5, so the button stays disabled; typing a sixth confirm
     * character enables it.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (!TextUtils.isEmpty(s)) {
                if (s.length() < 6) {
                    saveButton.setEnabled(false);
                    return;
                }
            } else {
                saveButton.setEnabled(false);
                return;
            }
            if (oldPwdEdit.getText().length() >= 6 && newPwdEdit.getText().length() >= 6
                    && confirmPwdEdit.getText().length() >= 6) {
                saveButton.setEnabled(true);
            } else {
                saveButton.setEnabled(false);
            }

        }
    };

    /**
     * Kept in a field so the dialog's own click handler can dismiss it and clear the reference
     * before finishing.
     */
    private Dialog successDialog;
    /**
     * NumberKeyListener only accepts the characters its subclass lists, so all three fields share
     * the same allowed character set.
     */
    private NumberKeyListener keyListener = new PasswordKeyListener();

    /**
     * The back icon closes the screen and the save button submits; onCreate registers both views
     * with this single listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    submitPasswordChange();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.layout_change_password);
        saveButton = (TextView) findViewById(R.id.tv_right);
        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
        oldPwdToggle = findViewById(R.id.iv_pwd_vibility);
        newPwdToggle = findViewById(R.id.iv_new_pwd);
        confirmPwdToggle = findViewById(R.id.iv_pwd_confirm);
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);
        // The button starts disabled because the fields start empty; only textWatcher turns it on.
        saveButton.setEnabled(false);
        ((TextView) findViewById(R.id.tv_title)).setText("修改密码");
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        // The key listener is set before the watchers are added, so every field is filtered no
        // matter which one the user edits first.
        oldPwdEdit.setKeyListener(keyListener);
        newPwdEdit.setKeyListener(keyListener);
        confirmPwdEdit.setKeyListener(keyListener);
        oldPwdEdit.addTextChangedListener(textWatcher);
        newPwdEdit.addTextChangedListener(textWatcher);
        confirmPwdEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Each check shows its own toast and returns at the first failure, so only one message
     * appears. Because the mismatch check comes first, old "abc123", new "abc123" and confirm
     * "abc124" report the mismatch, not the same-as-old error.
     */
    private void submitPasswordChange() {
        // 判断两次密码是否一致
        if (!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
            ToastHelper.showErrorToast(this, "新密码输入不一致，请重试", Toast.LENGTH_SHORT);
            return;
        }

        if (oldPwdEdit.getText().toString().equals(newPwdEdit.getText().toString())) {
            ToastHelper.showErrorToast(this, "新旧密码不能相同，请重试", Toast.LENGTH_SHORT);
            return;
        }

        // 判断密码是否合法
        if (!InputValidator.validatePassword(this, newPwdEdit.getText().toString())) {
            return;
        }

        // 合法，存入用户信息，提交服务器
        showProgressDialog("");
        new UserDataClient().changePassword(oldPwdEdit.getText().toString(),
                newPwdEdit.getText().toString(), new UICallBack() {
                    @Override
                    public void onUICallBack(Object response) {
                        handleLoginResult((LoginResult) response);
                    }

                    public void handleLoginResult(LoginResult result) {
                        dismissProgressDialog();
                        if (result != null && result.isSuccess()) {
                            // The new password is read from the field again at response time and
                            // stored on the returned user before it replaces the session's current
                            // user.
                            result.user.setUserPwd(newPwdEdit.getText().toString());
                            UserSession.setCurrentUser(result.user);
                            showSuccessDialog();
                        }
                    }

                    @Override
                    protected void onTipError(String userTip) {
                        // Maps the server's wrong username-or-password tip to a message about the
                        // old password field; any other tip is shown unchanged.
                        if (userTip.equals("用户名或密码错误")) {
                            userTip = "原始密码输入有误，请重新输入";
                        }
                        ToastHelper.showErrorToast(ChangePasswordActivity.this, userTip, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Builds a one-button dialog whose click dismisses it, nulls the field and finishes the
     * activity, returning to the previous screen.
     */
    private void showSuccessDialog() {
        successDialog = DialogUtils.generateDialog(this, "密码修改成功", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (successDialog != null) {
                    successDialog.dismiss();
                    successDialog = null;
                }
                finish();
            }
        });
        successDialog.show();
    }
}
