/*
 * A settings screen that sends each row tap through one click listener to a sub-screen, a web page
 * or a confirmation dialog. onCreate wires up the rows, and onResume re-reads the current user's
 * mobile each time the screen comes to the front, so changes made on a sub-screen show up when the
 * user returns. The three dialogs are built on first use, kept in fields and reused. Confirming
 * one clears the cache directory, deletes stored chat messages, or logs out and starts
 * WelcomeActivity.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.StorageUtils;

import java.util.ArrayList;

public class SettingActivity extends QDActivity {

    /**
     * Each dialog field stays null until its dialog is first requested; after that the same
     * instance is shown each time.
     */
    private Dialog exitDialog;
    private Dialog clearHistoryDialog;
    private Dialog clearCacheDialog;
    private TextView mobileText;
    private View mobileIcon;
    private View mobileView;

    private View passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(-1);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_setting);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        passwordView = findViewById(R.id.view_password);
        mobileIcon = findViewById(R.id.iv_mobile);
        mobileView = findViewById(R.id.view_mobile);
        mobileView.setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        findViewById(R.id.view_blacklist).setOnClickListener(clickListener);
        findViewById(R.id.view_news).setOnClickListener(clickListener);
        passwordView.setOnClickListener(clickListener);
        findViewById(R.id.view_clear_history).setOnClickListener(clickListener);
        findViewById(R.id.view_clear_cache).setOnClickListener(clickListener);
        findViewById(R.id.view_privacy_policy).setOnClickListener(clickListener);
        findViewById(R.id.view_service_terms).setOnClickListener(clickListener);
        findViewById(R.id.view_exit).setOnClickListener(clickListener);

        if(UserSession.getCurrentUser().getUserPwd() == null){
            passwordView.setVisibility(View.GONE);
        }else {
            passwordView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume rather than once in onCreate, so a number bound on another
        // screen is reflected when the user comes back.
        String mobile = UserSession.getCurrentUser().mobile;
        // With no mobile, the bind row is tappable and shows its icon, and the password row is
        // hidden.
        if(TextUtils.isEmpty(mobile)){
            mobileIcon.setVisibility(View.VISIBLE);
            mobileView.setEnabled(true);
            mobileText.setEnabled(true);
            mobileText.setText(null);
            passwordView.setVisibility(View.GONE);
        }else {
            // Once a mobile exists, the bind row is disabled and the password row is shown.
            mobileView.setEnabled(false);
            passwordView.setVisibility(View.VISIBLE);
            mobileIcon.setVisibility(View.INVISIBLE);
            mobileText.setEnabled(false);
            // Drops the country prefix before display. For example, "+0086123" loses its 5
            // characters and "0086123" its 4, so both show "123"; any other format is shown
            // unchanged.
            if (mobile.startsWith("+0086")) {
                mobile = mobile.substring(5, mobile.length());
            } else if (mobile.startsWith("0086")) {
                mobile = mobile.substring(4, mobile.length());
            }
            mobileText.setText(mobile);
        }

    }

    /**
     * Dispatches by view id. Both web rows open WebViewActivity with a fixed page address.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.view_blacklist:
                    openBlackList();
                    break;
                case R.id.view_password:
                    openChangePassword();
                    break;
                case R.id.view_mobile:
                    openBindMobile();
                    break;
                case R.id.view_news:
                    openNotifySettings();
                    break;
                case R.id.view_clear_history:
                    showClearHistoryDialog();
                    break;
                case R.id.view_clear_cache:
                    showClearCacheDialog();
                    break;
                case R.id.view_privacy_policy:
                    WebViewActivity.start(SettingActivity.this,"http://service.example/web/happy/app/private");
                    break;
                case R.id.view_service_terms:
                    WebViewActivity.start(SettingActivity.this,"http://service.example/web/happy/app/terms");
                    break;
                case R.id.view_exit:
                    showExitDialog();
                    break;
            }
        }
    };

    private void showClearCacheDialog() {
        // Built only once; later calls go straight to show.
        if (clearCacheDialog == null) {
            ArrayList<String> titles = new ArrayList<>(2);
            titles.add("确认清空缓存");
            titles.add("取消");
            // Colors are matched to titles by index, so the confirm row takes the first color and
            // cancel the second.
            ArrayList<Integer> colors = new ArrayList<>(2);
            colors.add(getResources().getColor(R.color.color_eb4738));
            colors.add(getResources().getColor(R.color.color_1a1a1a));
            clearCacheDialog = DialogUtils.generateLongTitleListDialog(this, titles, colors, "确定要清空本地的缓存数据？\n(聊天记录将不会被清除)", new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is dismissed for every row. Only position 0, the confirm row,
                    // does any work.
                    clearCacheDialog.dismiss();
                    if (position == 0) {
                        // A failure while clearing is printed and ignored, so the "cleared" toast
                        // appears even if clearDir threw.
                        try {
                            StorageUtils.clearDir(StorageUtils.getCachePath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastHelper.showErrorToast(SettingActivity.this, "已清空", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
        clearCacheDialog.show();
    }

    private void showClearHistoryDialog() {
        if (clearHistoryDialog == null) {
            ArrayList<String> titles = new ArrayList<>(2);
            titles.add("确认清空聊天记录");
            titles.add("取消");
            ArrayList<Integer> colors = new ArrayList<>(2);
            colors.add(getResources().getColor(R.color.color_eb4738));
            colors.add(getResources().getColor(R.color.color_1a1a1a));
            clearHistoryDialog = DialogUtils.generateLongTitleListDialog(this, titles, colors, "确定要清空本地的所有聊天记录？", new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clearHistoryDialog.dismiss();
                    if (position == 0) {
                        // Empties both message stores; the clear-cache path does not touch these.
                        QdOneMsgDAO.deleteAllMsg();
                        MailBoxDAO.deleteAllMsg();
                        ToastHelper.showErrorToast(SettingActivity.this, "已清空", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
        clearHistoryDialog.show();
    }

    private void showExitDialog() {
        if (exitDialog == null) {
            // The first listener handles confirm and the second handles cancel; both dismiss the
            // dialog first.
            exitDialog = DialogUtils.generateDialog(this, "确定退出？", "确定", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    // The user is logged out with a null callback, other screens are told to
                    // close, and then the start of WelcomeActivity is handed to postRunOnUiThread
                    // rather than run directly.
                    LoginEngine.getInstance().logout(null);
                    ProtocolHandlers.getInstance().closeScreensHandler.handle(true);
                    postRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SettingActivity.this, WelcomeActivity.class);
                            SettingActivity.this.startActivity(intent);
                        }
                    });
                    // This screen finishes right away without waiting for the posted start of
                    // WelcomeActivity.
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
        }
        exitDialog.show();
    }

    private void openBindMobile() {
        startActivity(new Intent(this, BindMobileActivity.class));
    }

    private void openBlackList() {
        startActivity(new Intent(this, BlackListActivity.class));
    }

    private void openChangePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void openNotifySettings() {
        startActivity(new Intent(this, SetNotifyActivity.class));
    }
}
