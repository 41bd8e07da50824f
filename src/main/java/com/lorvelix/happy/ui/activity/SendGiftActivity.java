/*
 * Lets the user pick a gift kind from a three-column grid and type a quantity, then hands both
 * back to the calling activity as its result. start passes a jid, and onCreate builds the views
 * before loadUser fetches that user's info and the gift list at the same time. The two responses
 * can arrive in either order, so each callback fills the gold tip only when the other's data is
 * already present. A missing jid, a missing user or an empty or failed gift list shows a toast and
 * closes the screen.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.adapter.GiftsAdapter;
import com.lorvelix.network.http.data.GameRequest;
import com.lorvelix.network.http.data.result.GiftInfoResult;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.session.GroupCache;
import com.lorvelix.session.UserInfoCache;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;
import java.util.List;

public class SendGiftActivity extends QDActivity implements View.OnClickListener {

    /**
     * Built on the same giftKinds list instance, so items appended to that list appear once the
     * adapter is notified.
     */
    private GiftsAdapter adapter;
    private RecyclerView giftList;
    private TextView goldTipView;
    private TextView confirmView;
    private EditText numberInput;
    private UserInfo user;
    /**
     * Filled in place by onGiftInfo through addAll; it is never replaced, because the adapter
     * keeps a reference to this exact list.
     */
    List<GiftKind> giftKinds = new ArrayList<>();
    /**
     * The kind put into the result. It starts as the first loaded kind and is replaced by
     * selectKind.
     */
    private GiftKind selectedKind;

    /**
     * The caller gets the result in onActivityResult under request_code, with extras "kind" and
     * "number".
     */
    public static void start(QDActivity activity, int request_code, String jid) {
        Intent intent = new Intent(activity,SendGiftActivity.class);

        intent.putExtra("jid",jid);
        activity.startActivityForResult(intent,request_code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift);
        getTintManager().setStatusBarTintResource(R.color.white);
        setStatusBarDarkMode();
        initViews();
        // Runs after initViews because the callbacks write to goldTipView and the adapter, which
        // must already exist.
        loadUser();

    }

    private void loadUser() {
        String jid = getIntent().getStringExtra("jid");
        // A null or empty jid closes the screen before any request is sent.
        if(TextUtils.isEmpty(jid)){
            showToast("数据错误，即将关闭页面");
            finish();
            return;
        }
        // onUserLoaded stores the user at once and then touches views only inside runOnUiThread.
        UserInfoCache.getInstance().fetchUserInfo(jid, new GroupCache.Callback2() {
            @Override
            public void onGet(Object userInfo) {
                onUserLoaded((UserInfo) userInfo);
            }

            public void onUserLoaded(UserInfo userInfo) {
                user = userInfo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(user == null){
                            showToast("数据错误，即将关闭页面");
                            finish();
                            return;
                        }

                        // The tip needs a selected kind's price, so it is set here only if the
                        // gift list arrived first; otherwise onGiftInfo sets it once the list
                        // loads.
                        if(giftKinds != null && giftKinds.size() > 0){
                            goldTipView.setText(getString(R.string.consume_tip,selectedKind.price,user.gold_num));
                        }

                    }
                });
            }

            @Override
            public void onFail(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("数据错误，即将关闭页面");
                        finish();
                    }
                });
            }
        });
        // Started straight after the user request without waiting for it, which is why both
        // callbacks guard on each other's data.
        loadGiftKinds();
    }

    /**
     * Records the new choice and refreshes the tip with its price, but only once the user is
     * known; before that the tip is left for onUserLoaded to fill.
     */
    public void selectKind(GiftKind giftKind) {
        this.selectedKind = giftKind;
        if(user != null){
            goldTipView.setText(getString(R.string.consume_tip,selectedKind.price,user.gold_num));

        }
    }

    private void loadGiftKinds() {
        GameRequest request = new GameRequest();
        request.fetchGiftList(new UICallBack() {
            @Override
            public void onUICallBack(Object obj) {
                onGiftInfo((GiftInfoResult) obj);
            }

            public void onGiftInfo(GiftInfoResult obj) {
                // A null result or a null list is treated as a failure: a toast is shown and the
                // screen closes.
                if(obj != null && obj.list != null){
                    giftKinds.addAll(obj.list.kind_list);
                    // An empty kind list leaves nothing to choose, so the screen closes.
                    if(giftKinds.size() == 0){
                        showToast("获取数据错误");
                        finish();
                    }else {
                        // The first kind becomes the default: its selected flag is set and it
                        // becomes the choice returned if the user picks no other.
                        giftKinds.get(0).selected = true;
                        selectedKind = giftKinds.get(0);
                        if(user != null){
                            goldTipView.setText(getString(R.string.consume_tip,giftKinds.get(0).price,user.gold_num));
                        }

                        // Needed because the list was changed in place after the adapter was
                        // attached.
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    showToast("数据错误，即将关闭页面");
                    finish();
                }
            }

            // Runs the base error handling first, then closes the screen the same way as an empty
            // result.
            @Override
            protected void onTipError(String obj) {
                super.onTipError(obj);
                showToast("数据错误，即将关闭页面");
                finish();
            }
        });
    }

    private void initViews() {
        ImageView iv_close = (ImageView) findViewById(R.id.iv_left);
        iv_close.setImageResource(R.drawable.global_nav_btn_close_selector);
        findViewById(R.id.iv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("送礼物");
        goldTipView = (TextView) findViewById(R.id.tv_gold_tip);
        giftList = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new GiftsAdapter(this,giftKinds);
        giftList.setAdapter(adapter);
        // Lays the gift kinds out three per row.
        giftList.setLayoutManager(new GridLayoutManager(this,3));
        confirmView = (TextView) findViewById(R.id.tv_right);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText("确定");
        confirmView.setOnClickListener(this);
        numberInput = (EditText) findViewById(R.id.et_input);
        numberInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void afterTextChanged(Editable s) {
                // Enables confirm only for non-empty text that does not start with "0". For
                // example, "12" enables it, while "" and "05" disable it.
                if(numberInput.getText().length()>0&&!numberInput.getText().toString().startsWith("0")){
                    confirmView.setEnabled(true);
                }else{
                    confirmView.setEnabled(false);
                }

            }
        });

        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME send action or an Enter key-down. event can be null for IME
                // actions, so it is checked before it is read.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    String input = numberInput.getText().toString();
                    // Rejected input still returns true: the key is consumed and the screen stays
                    // open.
                    if(input.length()==0||input.startsWith("0")){
                        return true;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("kind",selectedKind);
                    intent.putExtra("number",input);
                    setResult(RESULT_OK,intent);
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            // Returns the same "kind" and "number" extras as the keyboard send path, taking the
            // text as it stands.
            case R.id.tv_right:
                String input = numberInput.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("kind",selectedKind);
                intent.putExtra("number",input);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
}
