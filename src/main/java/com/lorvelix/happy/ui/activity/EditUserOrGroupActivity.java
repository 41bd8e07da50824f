/*
 * Provides a screen for editing one text value, a name or nickname, for a friend or a group, and
 * returns the saved text to the caller. start packs the type, title, initial text and target id
 * into the intent, and onCreate reads them back into the views and fields. A text watcher keeps
 * the save button and the clear icon in step with the input. submit picks one of three update
 * requests by type, and every request ends in the shared handleResult. On success, handleResult
 * sets RESULT_OK with the new text and closes the screen.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.job.BackgroundTask;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.ui.activity.QDActivity;

public class EditUserOrGroupActivity extends QDActivity {
    private ImageView cleanButton;
    private EditText inputEdit;
    private TextView saveText;
    private String targetId;
    /**
     * Selects the request in submit: 0 sends a friend "nickname" extra, 1 sends the group "name"
     * setting, and any other value sends the group "nickname" setting. It is 0 when the extra is
     * missing.
     */
    private byte type;

    /**
     * The caller's onActivityResult gets RESULT_OK and the text under "result" only after a save
     * succeeds. The int type is narrowed to a byte, so it wraps outside -128..127; for example,
     * 257 arrives as 1 and picks the group-name request.
     */
    public static void start(Activity activity, int requestCode, int type, String userId, String title, String content) {
        Intent intent = new Intent(activity, EditUserOrGroupActivity.class);
        // read back with getByteExtra, so it has to be stored as a byte
        intent.putExtra("type", (byte) type);
        intent.putExtra("title", title);
        intent.putExtra("str", content);
        intent.putExtra("id", userId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_fill_setting);
        getTintManager().setStatusBarTintColor(-1);
        setStatusBarDarkMode();
        saveText = (TextView) findViewById(R.id.tv_right);
        saveText.setText("保存");
        saveText.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        inputEdit = (EditText) findViewById(R.id.et_single);
        inputEdit.setText(getIntent().getStringExtra("str"));
        // Moves the caret to the end of the prefilled text rather than the start.
        inputEdit.setSelection(inputEdit.length());
        inputEdit.setHint("请输入备注名称...");
        inputEdit.requestFocus();
        cleanButton = (ImageView) findViewById(R.id.iv_clean);
        cleanButton.setOnClickListener(clickListener);
        type = getIntent().getByteExtra("type", (byte) 0);
        targetId = getIntent().getStringExtra("id");
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
        // Runs after every edit, including the programmatic clear from the clean icon. An empty
        // field therefore disables save and hides the icon at once.
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                saveText.setEnabled(isInputNotEmpty());
                updateCleanVisibility();
            }
        });
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        saveText.setOnClickListener(clickListener);
        // The watcher was attached after the initial setText, so it never saw the prefilled text;
        // this call sets the clear icon's first state by hand.
        updateCleanVisibility();
    }

    /**
     * Whitespace counts as content, so a name of only spaces still enables save.
     */
    private boolean isInputNotEmpty() {
        return inputEdit.getText().length() > 0;
    }

    /**
     * Shared by the back arrow, the save label and the clean icon, and dispatched on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
                case R.id.iv_clean:
                    inputEdit.setText("");
                    break;
            }
        }
    };

    /**
     * The text is sent exactly as typed, with no trimming. The progress dialog opened here is
     * closed in handleResult.
     */
    private void submit() {
        showProgressDialog("");
        if (type == 1) {
            // For group requests, targetId goes through Long.parseLong, so it must be a decimal
            // number; a friend id in the type 0 branch is passed on as a string.
            new UserDataClient().updateGroupSetting(Long.parseLong(targetId), "name", inputEdit.getText().toString(), new UICallBack() {
                @Override
                public void onUICallBack(Object obj) {
                    handleResult((BaseResult) obj);
                }

                public void handleResult(BaseResult baseResult) {
                    EditUserOrGroupActivity.this.handleResult(baseResult);
                }

                @Override
                protected void onTipError(String msg) {
                    ToastHelper.showErrorToast(EditUserOrGroupActivity.this, msg, Toast.LENGTH_SHORT);
                }
            });
        } else if (type == 0) {
            new UserDataClient().updateFriendExtra(targetId, "nickname", inputEdit.getText().toString(), new UICallBack() {
                @Override
                public void onUICallBack(Object obj) {
                    handleResult((BaseResult) obj);
                }

                // Only type 0 also updates friendAliasHandler and the mailbox entry. Both read the
                // current input text at the moment they run, and the mailbox write runs on a
                // BackgroundTask.
                public void handleResult(BaseResult baseResult) {
                    EditUserOrGroupActivity.this.handleResult(baseResult);
                    if (baseResult == null || !baseResult.isSuccess()) {
                        return;
                    }
                    ProtocolHandlers.getInstance().friendAliasHandler.updateName(inputEdit.getText().toString());
                    new BackgroundTask() {
                        @Override
                        protected void doInBackground() {
                            MailBoxDAO.updateName(targetId, 0, inputEdit.getText().toString());
                        }
                    }.submit();
                }

                @Override
                protected void onTipError(String msg) {
                    ToastHelper.showErrorToast(EditUserOrGroupActivity.this, msg, Toast.LENGTH_SHORT);
                }
            });
        } else {
            // Reached for every type other than 0 and 1. It uses the same group request as type 1
            // but sets "nickname" instead of "name".
            new UserDataClient().updateGroupSetting(Long.parseLong(targetId), "nickname", inputEdit.getText().toString(), new UICallBack() {
                @Override
                public void onUICallBack(Object obj) {
                    handleResult((BaseResult) obj);
                }

                public void handleResult(BaseResult baseResult) {
                    EditUserOrGroupActivity.this.handleResult(baseResult);
                }

                @Override
                protected void onTipError(String msg) {
                    ToastHelper.showErrorToast(EditUserOrGroupActivity.this, msg, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * A null or failed result only closes the progress dialog, so the screen stays open with the
     * user's text. Success returns the text as it is at this moment.
     */
    private void handleResult(BaseResult baseResult) {
        dismissProgressDialog();
        if (baseResult != null && baseResult.isSuccess()) {
            ToastHelper.showSuccessToast(this, "已保存", Toast.LENGTH_SHORT);
            Intent intent = new Intent();
            intent.putExtra("result", inputEdit.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns early if either view is not bound yet. Otherwise it shows the icon only when there
     * is at least one character.
     */
    private void updateCleanVisibility() {
        if (inputEdit == null || cleanButton == null) {
            return;
        }
        if (inputEdit.getText() == null || inputEdit.getText().length() <= 0) {
            cleanButton.setVisibility(View.GONE);
        } else {
            cleanButton.setVisibility(View.VISIBLE);
        }
    }
}
