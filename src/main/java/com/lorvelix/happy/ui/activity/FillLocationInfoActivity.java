/*
 * Sets up a location-filling screen on top of BaseLocationInfoActivity: it hides the back arrow,
 * shows a disabled "完成" action and binds the current user's info, first fetching it by jid when
 * the session holds none. Tapping the action sends the chosen building and company ids to
 * joinBuilding. On success the returned user info replaces the session copy, and MainActivity
 * opens in place of this screen.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Intent;
import android.view.View;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.happy.R;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.UserInfoMapResult;
import com.lorvelix.session.UserSession;

public class FillLocationInfoActivity extends BaseLocationInfoActivity {


    @Override
    protected void loadInfo() {
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("完成");
        rightView.setEnabled(false);
        rightView.setOnClickListener(clickListener2);
        // The network fetch runs only when the session has no user info yet; otherwise the cached
        // info is bound at once.
        if (UserSession.getUserInfo() == null) {
            new UserDataClient().getUserInfoMapByJid(UserSession.getCurrentUser().jid, new UICallBack<UserInfoMapResult>() {
                @Override
                public void onUICallBack(UserInfoMapResult result) {
                    if (result != null && result.isSuccess()) {
                        // The result map is keyed by jid, so the current user's entry is stored in
                        // the session before it is bound.
                        UserSession.setUserInfo(result.infos.get(UserSession.getCurrentUser().jid));
                        bindUser(UserSession.getUserInfo());
                    }
                }
            });
        } else {
            bindUser(UserSession.getUserInfo());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fill_location;
    }

    private View.OnClickListener clickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showProgressDialog("");
            // buildInfo and companyInfo are dereferenced directly, so both must be set by the base
            // screen before this tap.
            new UserDataClient().joinBuilding(buildInfo.build_id, companyInfo.company_id, new UICallBack<AccountInfoResult>() {
                @Override
                public void onUICallBack(AccountInfoResult result) {
                    dismissProgressDialog();
                    // On failure only the progress dialog is dismissed and the user stays on this
                    // screen to retry.
                    if (result != null && result.isSuccess()) {
                        UserSession.setUserInfo(result.userInfo);
                        Intent intent = new Intent(currentContext(), MainActivity.class);
                        startActivity(intent);
                        // Finishing keeps back navigation from MainActivity from returning to this
                        // setup screen.
                        finish();
                    }
                }
            });

        }
    };
}
