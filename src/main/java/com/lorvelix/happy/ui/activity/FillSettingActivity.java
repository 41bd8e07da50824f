package com.lorvelix.happy.ui.activity;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.session.UserSession;

/**
 * Generic one-line profile editor. The title comes from the "title" extra, the starting text from
 * "str" and the field from the byte extra "type" (0 is the nickname). A successful save stores the
 * text in UserSession and the local database before the screen closes.
 */
public class FillSettingActivity extends BaseSingleEditActivity {
    private byte type;

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void onSaveClicked() {
        switch (type) {
            case 0:
                // Index 1 of the profile keys is "nickname".
                new UserDataClient().updateProfileField(1, editText.getText().toString(), getCallback());
                break;
        }
    }

    @Override
    protected void setupViews() {
        type = getIntent().getByteExtra("type", (byte) 0);
    }

    @Override
    protected void onSaveResult(BaseResult result) {
        if (result != null && result.isSuccess() && type == 0) {
            UserSession.getUserInfo().nickname = editText.getText().toString();
            UserInfoDAO.saveOrUpdate(UserSession.getUserInfo());
        }
        super.onSaveResult(result);
    }
}
