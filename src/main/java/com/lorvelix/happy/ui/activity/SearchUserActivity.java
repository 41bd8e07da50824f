/*
 * Lets the user look up another user by ID or phone number and opens the profile of the first
 * match. The keyboard's search action or Enter triggers search, which checks the input length,
 * locks the field and sends one request at a time. The searching flag ties the pending request to
 * the screen, so a reply that arrives after back or after the activity is destroyed is dropped.
 * When nothing is found, the view that normally shows the user's own ID is reused for a not-found
 * tip.
 */
package com.lorvelix.happy.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.UserSearchResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;

public class SearchUserActivity extends QDActivity {

    private ImageView backView;
    private EditText inputView;
    private TextView idView;

    /**
     * True from the start of a request until its reply is handled or back is pressed; while true,
     * the input is disabled and new searches are ignored.
     */
    private boolean searching;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintResource(R.color.color_fbcf27);
        setStatusBarWhiteMode();
        setContentView(R.layout.layout_search_user);
        ((TextView) findViewById(R.id.tv_title)).setText("加好友");
        backView = (ImageView) findViewById(R.id.iv_left);
        backView.setImageResource(R.drawable.tab_button_close_selector);
        findViewById(R.id.iv_left).setOnClickListener(backClickListener);
        inputView = (EditText) findViewById(R.id.et);
        idView = (TextView) findViewById(R.id.tv_aidou);

        // The own-ID line is hidden when the current user has no jid.
        if(TextUtils.isEmpty(UserSession.getCurrentUser().jid)){
            idView.setVisibility(View.GONE);
        } else {
            idView.setVisibility(View.VISIBLE);
            idView.setText("我的ID号:  " + UserSession.getCurrentUser().jid);
        }

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Handles both the IME search action and a hardware Enter key; returning true
                // consumes the event.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag before leaving makes a late reply fail the searching check in the
        // callback and do nothing.
        if(searching){
            setSearching(false);
        }
        super.onBackPressed();
    }

    private void search(){
        // Inputs shorter than 6 characters are rejected locally with a toast, so a 5-digit entry
        // never reaches the server.
        if(inputView.getText().length() == 0){
            ToastHelper.showErrorToast(this, "请输入ID号或手机号", 0);
        }else if(inputView.getText().length() < 6){
            ToastHelper.showErrorToast(this, "输入的内容太短", 0);
        }else if(!searching){
            setSearching(true);
            UserDataClient dataClient = new UserDataClient();
            dataClient.searchUsers(inputView.getText().toString(), new UICallBack() {
                @Override
                public void onUICallBack(Object obj) {
                    UserSearchResult response = (UserSearchResult) obj;
                    // The reply is acted on only if this search was not cancelled and the activity
                    // is still alive.
                    if(searching && !isDestory){
                        setSearching(false);
                        // Only the first user in the result is opened, even when several match.
                        if (response != null && response.isSuccess() && response.users.size() > 0) {
                            ProfileActivity.start(SearchUserActivity.this, null, response.users.get(0).jid);
                        }else{
                            idView.setVisibility(View.VISIBLE);
                            idView.setText(getString(R.string.no_search_people_tip, inputView.getText().toString()));
                        }
                    }
                }
            });
        }
    }

    private void setSearching(boolean is) {
        if (is) {
            this.searching = true;
            inputView.setEnabled(false);
        } else {
            this.searching = false;
            inputView.setEnabled(true);
        }
    }

    /**
     * Routes the close icon through onBackPressed so that a pending search is cancelled as well.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
}
