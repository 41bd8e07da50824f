/*
 * Shows the user's bean screen: a title bar with a back arrow and a right-hand details link, a
 * bean count view and a bean-center button. onCreate binds the views and routes all three clicks
 * through one shared listener. That listener either finishes the activity or opens WebViewActivity
 * with a URL read from ModuleConfigManager at click time. Whether the details link and the
 * bean-center button appear is decided once, in onCreate, from the same manager's module switches.
 */
package com.lorvelix.happy.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.model.ModuleConfigManager;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;

public class MyBeanActivity extends QDActivity {

    private TextView tvBeanCount;
    private TextView btnBeanCenter;

    /**
     * One listener serves the back arrow, the right-hand title text and the bean-center button,
     * and dispatches on view id; any other id falls through and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.iv_left :
                    finish();
                    break;
                case R.id.tv_right :
                    WebViewActivity.start(MyBeanActivity.this, ModuleConfigManager.getInstance().getAccountFlowUrl());
                    break;
                case R.id.btn_bean_center :
                    WebViewActivity.start(MyBeanActivity.this, ModuleConfigManager.getInstance().getBorrowBeanUrl());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0xffffffff is an ARGB int for opaque white; dark mode is set right after the tint.
        getTintManager().setStatusBarTintColor(0xffffffff);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_my_bean);

        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText("豆子");
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("明细");
        tvRight.setEnabled(true);
        tvBeanCount = (TextView) findViewById(R.id.tv_bean_count);
        btnBeanCenter = (TextView) findViewById(R.id.btn_bean_center);

        tvRight.setOnClickListener(clickListener);
        btnBeanCenter.setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);

        // GONE rather than INVISIBLE, so the button takes no layout space when the module is off;
        // its click listener stays attached, but a gone view cannot be tapped.
        if (ModuleConfigManager.getInstance().isBorrowBeanModuleOpen()) {
            btnBeanCenter.setVisibility(View.VISIBLE);
        } else {
            btnBeanCenter.setVisibility(View.GONE);
        }

        // Same rule for the details link, so a closed account-flow module also hides the only way
        // to reach getAccountFlowUrl here.
        if (ModuleConfigManager.getInstance().isAccountFlowModuleOpen()) {
            tvRight.setVisibility(View.VISIBLE);
        } else {
            tvRight.setVisibility(View.GONE);
        }
    }
}
