/*
 * Edits a room's entry permission. The value 0 is the join-fast option, and any other value
 * selects the password option with a visible password field. start packs the room's enter_priv,
 * pwd and room_id into extras and launches for a result; onCreate restores them and selects the
 * matching row. Save starts disabled and is enabled by switching rows or by typing a password.
 * savePermission sends both fields through RoomRequest.updateRoom and, on success, returns the
 * saved permission and password to the caller with RESULT_OK.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.RoomRequest;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.ui.activity.QDActivity;

public class EditRoomPermissionActivity extends QDActivity {
    private View joinFastView;
    private View passwordView;
    private View fillPasswordView;
    private EditText passwordEdit;
    private TextView saveButton;
    /**
     * Holds the incoming value from the extras, then 0 or 1 as derived from the selected row at
     * save time.
     */
    private int permission;
    private String password;
    private int roomId;

    public static void start(Activity activity, int requestCode, RoomInfo roomInfo) {
        Intent intent = new Intent(activity, EditRoomPermissionActivity.class);
        intent.putExtra("permission", roomInfo.enter_priv);
        intent.putExtra("pwd", roomInfo.pwd);
        intent.putExtra("id", roomInfo.room_id);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_room_permission);

        joinFastView = findViewById(R.id.view_join_fast);
        passwordView = findViewById(R.id.view_password);
        fillPasswordView = findViewById(R.id.view_fill_password);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        saveButton = (TextView) findViewById(R.id.tv_right);
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tv_title)).setText("包间进入权限");
        passwordView.setOnClickListener(clickListener);
        joinFastView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);

        password = getIntent().getStringExtra("pwd");
        permission = getIntent().getIntExtra("permission", 0);
        // The id is read as a long extra and narrowed to int, so a missing extra gives 0 and a
        // value beyond int range would wrap.
        roomId = (int) getIntent().getLongExtra("id", 0);

        passwordEdit.setText(password);
        // Disabled even though setText above already triggered no watcher, so nothing can be saved
        // until the user changes a row or the password.
        saveButton.setEnabled(false);

        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Tracks only whether the password text is non-empty, regardless of which row is
                // selected.
                if (editable.length() > 0) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });

        if (permission == 0) {
            joinFastView.setSelected(true);
            passwordView.setSelected(false);
        } else {
            joinFastView.setSelected(false);
            passwordView.setSelected(true);
            fillPasswordView.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    savePermission();
                    break;
                case R.id.view_join_fast:
                    // Tapping an already-selected row changes nothing; switching to join-fast
                    // enables save without requiring a password.
                    if (!view.isSelected()) {
                        saveButton.setEnabled(true);
                        joinFastView.setSelected(true);
                        passwordView.setSelected(false);
                        fillPasswordView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.view_password:
                    if (!view.isSelected()) {
                        // Switching to the password row enables save only if a password is already
                        // typed.
                        saveButton.setEnabled(isPasswordFilled());
                        joinFastView.setSelected(false);
                        passwordView.setSelected(true);
                        fillPasswordView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    private boolean isPasswordFilled() {
        return passwordEdit.getText().length() > 0;
    }

    private void savePermission() {
        showProgressDialog("");
        // Permission is 0 if the join-fast row is selected and 1 otherwise. The password field's
        // current text is sent in both cases.
        permission = joinFastView.isSelected() ? 0 : 1;
        password = passwordEdit.getText().toString();
        new RoomRequest().updateRoom(String.valueOf(roomId),
                new String[]{"enter_priv", "pwd"},
                new String[]{String.valueOf(permission), password},
                new UICallBack<BaseResult>() {
                    @Override
                    public void onUICallBack(BaseResult httpResult) {
                        handleResult(httpResult);
                    }

                    public void handleResult(BaseResult result) {
                        dismissProgressDialog();
                        if (result != null && result.isSuccess()) {
                            ToastHelper.showSuccessToast(EditRoomPermissionActivity.this, "已保存", Toast.LENGTH_SHORT);
                            Intent intent = new Intent();
                            // The caller receives the same permission and password values that
                            // were just sent, as the extras "permission" and "pwd".
                            intent.putExtra("permission", permission);
                            intent.putExtra("pwd", password);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastHelper.showErrorToast(EditRoomPermissionActivity.this, "保存失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}
