/*
 * Edits the signed-in user's status text, prefilled from UserSession with the cursor placed at the
 * end. A watcher disables save for empty text and shows the remaining count out of 60. Save sends
 * the text as profile field code 2; on success the text is copied into the session, persisted with
 * UserInfoDAO, and the screen closes. Error tips from the request are shown in a dialog.
 */
package com.lorvelix.happy.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;

public class EditSignatureActivity extends QDActivity {
    private EditText signatureEdit;
    private TextView saveButton;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_edit_signature);

        ((TextView) findViewById(R.id.tv_title)).setText("个性签名");

        signatureEdit = (EditText) findViewById(R.id.et_single);
        saveButton = (TextView) findViewById(R.id.tv_right);
        saveButton.setText("保存");
        countText = (TextView) findViewById(R.id.tv_count);
        saveButton.setVisibility(View.VISIBLE);

        // Requires a signed-in user, because getUserInfo() is dereferenced without a null check.
        signatureEdit.setText(UserSession.getUserInfo().status);
        signatureEdit.setSelection(signatureEdit.length());
        signatureEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                saveButton.setEnabled(!TextUtils.isEmpty(editable));
                // The count is 60 minus the current length, so 45 characters show 15. It is set
                // only after an edit, so until then the counter shows whatever the layout
                // provides.
                countText.setText(String.valueOf(60 - editable.length()));
            }
        });

        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDataClient request = new UserDataClient();
                final String text = signatureEdit.getText().toString();
                // No progress dialog is shown here, so the screen stays interactive while the
                // request runs.
                request.updateProfileField(2, text,
                        new UICallBack<BaseResult>() {
                            @Override
                            public void onUICallBack(BaseResult httpResult) {
                                handleResult(httpResult);
                            }

                            public void handleResult(BaseResult result) {
                                // Session and database change only after the server accepts the
                                // text. The stored text is the one that was sent in the request.
                                if (result != null && result.isSuccess()) {
                                    UserSession.getUserInfo().status = text;
                                    UserInfoDAO.saveOrUpdate(UserSession.getUserInfo());
                                    finish();
                                    ToastHelper.showSuccessToast(EditSignatureActivity.this, "已保存", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            protected void onTipError(String tip) {
                                DialogUtils.generateDialog(EditSignatureActivity.this, tip, "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        });
            }
        });
    }
}
