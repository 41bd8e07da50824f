/*
 * Base for screens that edit one text value and save it. The starting text comes from the "str"
 * extra. Subclasses give the title, set up extra views and handle the save click. A subclass can
 * pass getCallback to its request. A successful BaseResult shows a toast and returns the edited
 * text under "result" with RESULT_OK, then closes the screen. Typing turns the save button and the
 * clear icon on or off depending on whether the field has text.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.ui.activity.QDActivity;

public abstract class BaseSingleEditActivity extends QDActivity {
    protected EditText editText;
    private ImageView cleanView;
    private TextView saveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fill_setting);
        getTintManager().setTintColor(Color.WHITE);
        setStatusBarDarkMode();
        saveView = (TextView) findViewById(R.id.tv_right);

        saveView.setText("保存");
        saveView.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_title)).setText(getTitleText());
        editText = (EditText) findViewById(R.id.et_single);
        editText.setText(getIntent().getStringExtra("str"));
        // The cursor goes after the starting text so typing continues at its end.
        editText.setSelection(editText.length());
        editText.requestFocus();
        cleanView = (ImageView) findViewById(R.id.iv_clean);
        cleanView.setOnClickListener(clickListener);
        setupViews();
        // This runs after setupViews, so the tip stays hidden whatever a subclass does with it
        // there.
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                saveView.setEnabled(hasText());
                updateCleanVisibility();
            }
        });
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        saveView.setOnClickListener(clickListener);
        updateCleanVisibility();
    }

    private boolean hasText() {
        return editText.getText().length() > 0;
    }

    protected abstract String getTitleText();

    protected abstract void onSaveClicked();
    protected abstract void setupViews();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    onSaveClicked();
                    break;
                case R.id.iv_clean:
                    // Clearing triggers the text watcher, which disables save and hides the clear
                    // icon.
                    editText.setText("");
                    break;
            }
        }
    };


    private NetCallback<BaseResult,String> callback;

    /**
     * A null or unsuccessful result does nothing here, so the screen stays open with the edited
     * text. Error text goes through onTipError instead.
     */
    protected void onSaveResult(BaseResult result) {
        if (result != null && result.isSuccess()) {
            ToastHelper.showSuccessToast(BaseSingleEditActivity.this, "已保存", 0);
            Intent intent = new Intent();
            // The result carries the field's text at the moment the reply arrives, not the text
            // that was sent.
            intent.putExtra("result", editText.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void updateCleanVisibility() {
        if (editText != null && cleanView != null) {
            if (editText.getText() != null && editText.getText().length() > 0) {
                cleanView.setVisibility(View.VISIBLE);
            } else {
                cleanView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built on first use and reused, so every save on this screen shares one callback instance.
     */
    protected NetCallback<BaseResult,String> getCallback() {
        if (callback == null) {
            callback = new UICallBack() {
                @Override
                public void onUICallBack(Object data) {
                    handleResult((BaseResult)data);
                }

                public void handleResult(BaseResult result) {
                    onSaveResult(result);
                }

                @Override
                protected void onTipError(String error) {
                    ToastHelper.showErrorToast(BaseSingleEditActivity.this, error, 0);
                }
            };
        }
        return callback;
    }
}
