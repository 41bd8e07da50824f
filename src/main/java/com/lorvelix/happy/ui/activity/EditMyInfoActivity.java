/*
 * Shows the signed-in user's profile from UserSession each time the screen resumes, and lets each
 * row be edited. Nickname, signature, hometown and hobbies open other screens. Zodiac and emotion
 * use an in-place string picker, and location uses a LocationEngine lookup. In-place edits send
 * one value to UserDataClient.updateProfileField with a numeric field code, then copy it into the
 * session's UserInfo once the result reports success. Location results arrive as messages to a
 * Handler that is registered with the location result dispatcher while the activity is started.
 * The hometown screen returns its JSON selection through onActivityResult under request code 4097.
 */
package com.lorvelix.happy.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.callback.ResultListener;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.dialog.SelectStrDialog;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.QdWrapView;
import com.lorvelix.util.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMyInfoActivity extends QDActivity {

    private TextView nicknameText;

    private TextView signatureText;

    private TextView locationText;

    private TextView zodiacText;

    private TextView emotionText;

    private TextView hometownText;

    private QdWrapView hobbyContainer;

    private View emotionView;

    /**
     * Last hometown taken from the hometown screen's result; it is a field so the asynchronous
     * update callback can read it when the server replies.
     */
    private String hometownName;

    /**
     * Text shown in the location row and toast when a location result reports failure.
     */
    private String overseasLabel;

    /**
     * Launches the editor with no extras; all data shown comes from UserSession in onResume.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, EditMyInfoActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_edit_my_info);
        // Registers the handler so location results are routed to onLocationResult.
        ProtocolHandlers.getInstance().locationResultHandler.addHandler(handler);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ProtocolHandlers.getInstance().locationResultHandler.addHandler(handler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the handler here means location results that arrive while the screen is stopped
        // are not delivered to it.
        ProtocolHandlers.getInstance().locationResultHandler.removeHandler(handler);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("编辑资料");

        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        emotionView = findViewById(R.id.view_emotion);
        emotionView.setOnClickListener(clickListener);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        locationText = (TextView) findViewById(R.id.tv_location);
        zodiacText = (TextView) findViewById(R.id.tv_star_signs);
        emotionText = (TextView) findViewById(R.id.tv_emotion);
        hometownText = (TextView) findViewById(R.id.tv_hometown);

        hobbyContainer = (QdWrapView) findViewById(R.id.hobby_container);
        // The 5 dp spacing for the hobby wrap container is converted to pixels for the current
        // display density.
        hobbyContainer.setMargin(DisplayUtils.dp2px(getApplicationContext(), 5));

        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        findViewById(R.id.view_nickname).setOnClickListener(clickListener);
        findViewById(R.id.view_signature).setOnClickListener(clickListener);
        findViewById(R.id.view_location).setOnClickListener(clickListener);
        findViewById(R.id.view_star_signs).setOnClickListener(clickListener);
        findViewById(R.id.view_emotion).setOnClickListener(clickListener);
        findViewById(R.id.view_hometown).setOnClickListener(clickListener);
        findViewById(R.id.view_hobby).setOnClickListener(clickListener);
        findViewById(R.id.view_more_info).setOnClickListener(clickListener);
    }

    /**
     * Routes row clicks to their editors; a registered row with no case here, such as the
     * more-info row, does nothing when tapped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.view_nickname:
                    // Passes the title, current nickname and type byte 0 to FillSettingActivity as
                    // the extras "title", "str" and "type"; the new value reappears through
                    // onResume.
                    startFillSetting("昵称", nicknameText.getText().toString(), (byte) 0);
                    break;
                case R.id.view_signature:
                    openSignatureEditor();
                    break;
                case R.id.view_location:
                    requestLocation();
                    break;
                case R.id.view_star_signs:
                    editZodiac();
                    break;
                case R.id.view_emotion:
                    editEmotion();
                    break;
                case R.id.view_hometown:
                    openHometownEditor();
                    break;
                case R.id.view_hobby:
                    EditHobbyActivity.start(getApplicationContext());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Re-reading the session on every resume is what makes changes saved by the sub-screens
        // (nickname, signature, hobbies) visible on return; with no UserInfo nothing is refreshed.
        super.onResume();
        if (UserSession.getUserInfo() != null) {
            nicknameText.setText(UserSession.getUserInfo().nickname);
            String status = UserSession.getUserInfo().status;
            if (status != null) {
                // Long signatures are cut to 20 characters plus "...": a 25-character status shows
                // its first 20 characters and the ellipsis, and a 20-character one shows in full.
                if (status.length() <= 20) {
                    signatureText.setText(status);
                } else {
                    signatureText.setText(status.substring(0, 20) + "...");
                }
            }

            zodiacText.setText(UserSession.getUserInfo().zodiac);
            emotionText.setText(UserSession.getUserInfo().emotion);
            hometownText.setText(UserSession.getUserInfo().hometown);
            locationText.setText(UserSession.getUserInfo().location);

            showHobbies(UserSession.getUserInfo());
        }
    }

    private void startFillSetting(String title, String edittext, byte msgType) {
        Intent intent = new Intent(this, FillSettingActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("str", edittext);
        intent.putExtra("type", msgType);
        startActivity(intent);
    }

    private void openSignatureEditor() {
        startActivity(new Intent(this, EditSignatureActivity.class));
    }

    /**
     * When location is enabled and a latitude is already known, locating starts at once behind a
     * progress dialog. Otherwise a dialog is shown whose confirm button starts locating anyway and
     * whose cancel button only dismisses the progress dialog.
     */
    private void requestLocation() {
        if (LocationEngine.getInstance().isLocationEnabled() &&
                LocationEngine.getInstance().latitude != null) {
            showProgressDialog("正在定位");
            LocationEngine.getInstance().initLocationClient();
            LocationEngine.getInstance().startLocating();
        } else {
            DialogUtils.generateDialog(this, "定位失败",
                    "请在设置中允许\"Happy\"访问位置", "去开启", "取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressDialog("正在定位");
                            LocationEngine.getInstance().initLocationClient();
                            LocationEngine.getInstance().startLocating();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissProgressDialog();
                        }
                    }).show();
        }
    }

    /**
     * Receives location results on the main thread; for what 4116, obj must be a Boolean, because
     * a null obj would throw when unboxed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4116:
                    boolean success = (boolean) msg.obj;
                    onLocationResult(success);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * On success with both coordinates present, resolves them to an address asynchronously; the
     * address is shown, sent as field code 8 and stored in the session when the server accepts it.
     * On success with a missing coordinate, it asks LocationEngine to refresh and returns before
     * the dismiss at the end, so the progress dialog stays open until a later result.
     */
    protected void onLocationResult(boolean success) {
        if (success) {
            if (LocationEngine.getInstance().latitude == null || LocationEngine.getInstance().longitude == null) {
                LocationEngine.getInstance().refreshLocation();
                return;
            } else {
                LocationEngine.getInstance().resolveCity(LocationEngine.getInstance().latitude,
                        LocationEngine.getInstance().longitude, new ResultListener() {

                    @Override
                    public void onSuccess(Object object) {
                        final String address = (String) object;
                        // resolveCity's callback may run off the main thread, so the view update
                        // and request are posted to the UI thread.
                        postRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                locationText.setText(address);
                                UserDataClient updateProfileRequest = new UserDataClient();
                                updateProfileRequest.updateProfileField(8, address, new UICallBack<BaseResult>() {

                                    @Override
                                    public void onUICallBack(BaseResult httpResult) {
                                        handleResult(httpResult);
                                    }

                                    public void handleResult(BaseResult httpResult) {
                                        if (httpResult != null && httpResult.isSuccess()) {
                                            UserSession.getUserInfo().location = address;
                                        }
                                    }
                                });
                            }
                        });
                    }


                    @Override
                    public void onFailure(Object object) {
                        // The failure path also switches to the UI thread before touching the
                        // dialog and showing the toast.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast("定位失败");
                            }
                        });
                    }
                });
            }
        } else {
            // A false result shows the overseas label both as a toast and in the location row, and
            // it is not sent to the server.
            overseasLabel = "海外";
            showToast(overseasLabel);
            locationText.setText(overseasLabel);
        }
        dismissProgressDialog();
    }

    /**
     * Opens a picker over twelve zodiac strings, starting at index 0. A non-empty choice is sent
     * as field code 4 behind a progress dialog, and the session copy changes only after a
     * successful result. The row first shows the session value; the picker then overwrites it as
     * the selection changes.
     */
    private void editZodiac() {
        if (zodiacText != null) {
            final String zodiac = UserSession.getUserInfo().zodiac;
            zodiacText.setText(zodiac);
            String[] zodiacs = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
            showOptionPicker(zodiacText, zodiacs, 0, new SelectCallback() {

                @Override
                public void onSelected(final String zodiac) {
                    if (zodiac != null && zodiac.length() > 0) {
                        showProgressDialog("");
                        UserDataClient updateProfileRequest = new UserDataClient();
                        updateProfileRequest.updateProfileField(4, zodiac, new UICallBack<BaseResult>() {

                            @Override
                            public void onUICallBack(BaseResult httpResult) {
                                handleResult(httpResult);
                            }

                            public void handleResult(BaseResult httpResult) {
                                dismissProgressDialog();
                                if (httpResult != null && httpResult.isSuccess()) {
                                    UserSession.getUserInfo().zodiac = zodiac;
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same flow as editZodiac over five emotion strings, sent as field code 6; an empty or null
     * pick sends nothing.
     */
    private void editEmotion() {
        if (emotionText != null) {
            String[] statuses = new String[]{"单身", "暗恋", "恋爱", "已婚", "(⊙o⊙)"};
            showOptionPicker(emotionText, statuses, 0, new SelectCallback() {

                @Override
                public void onSelected(final String emotion) {
                    if (emotion != null && emotion.length() > 0) {
                        showProgressDialog("");
                        UserDataClient updateProfileRequest = new UserDataClient();
                        updateProfileRequest.updateProfileField(6, emotion, new UICallBack<BaseResult>() {

                            @Override
                            public void onUICallBack(BaseResult httpResult) {
                                handleResult(httpResult);
                            }

                            public void handleResult(BaseResult httpResult) {
                                dismissProgressDialog();
                                if (httpResult != null && httpResult.isSuccess()) {
                                    UserSession.getUserInfo().emotion = emotion;
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void openHometownEditor() {
        Intent intent = new Intent(this, EditHometownActivity.class);
        // The request code must match the case in onActivityResult for the hometown result to be
        // handled.
        startActivityForResult(intent, 4097);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4097:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("sel_value")) {
                        JSONObject jsObj;
                        try {
                            jsObj = new JSONObject(data.getStringExtra("sel_value"));
                            if (jsObj != null) {
                                final String city = (String) jsObj.get("name");
                                // Municipalities are used as-is, otherwise the sub-level name is taken
                                if (city.equals("北京") || city.equals("上海") || city.equals("天津") || city.equals("重庆")) {
                                    hometownName = city;
                                } else {
                                    hometownName = (String) jsObj.getJSONObject("sub").get("name");
                                }

                                // The row and session are updated, and the session is stored
                                // through setUserInfo, before the request is sent; the success
                                // callback then writes the same value again.
                                hometownText.setText(hometownName);
                                UserSession.getUserInfo().hometown = hometownName;
                                UserSession.setUserInfo(UserSession.getUserInfo());
                                showProgressDialog("");
                                UserDataClient updateProfileRequest = new UserDataClient();
                                updateProfileRequest.updateProfileField(7, hometownName, new UICallBack<BaseResult>() {

                                    @Override
                                    public void onUICallBack(BaseResult httpResult) {
                                        handleResult(httpResult);
                                    }

                                    public void handleResult(BaseResult httpResult) {
                                        dismissProgressDialog();
                                        if (httpResult != null && httpResult.isSuccess()) {
                                            UserSession.getUserInfo().hometown = hometownName;
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e(TAG, "onActivityResult: select hometown failed: code = " + resultCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示兴趣爱好
     */
    private void showHobbies(UserInfo userInfo) {
        // A null or empty hobby list hides the container. Otherwise the container is cleared and
        // rebuilt with one 24 dp high, 13 sp, centred label per hobby, padded 11 dp on each side.
        // The clearing matters because onResume calls this repeatedly, and without it the labels
        // would pile up on each return.
        if (userInfo.hobbies != null && userInfo.hobbies.size() > 0) {
            hobbyContainer.setVisibility(View.VISIBLE);
            hobbyContainer.removeAllViews();

            int paddingLR = DisplayUtils.dp2px(getApplicationContext(), 11);
            int labelHeight = DisplayUtils.dp2px(getApplicationContext(), 24);
            for (int i = 0; i < userInfo.hobbies.size(); i++) {
                TextView tv = new TextView(getApplicationContext());
                tv.setBackgroundResource(R.drawable.profile_hobby_label_bottom);
                tv.setTextSize(13);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(getResources().getColor(R.color.color_222222));
                tv.setPadding(paddingLR, 0, paddingLR, 0);
                tv.setText(userInfo.hobbies.get(i));

                hobbyContainer.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight);
            }
        } else {
            hobbyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a SelectStrDialog seeded with options and initial index select, and mirrors each
     * selection change into view. On any dismissal the final getSelected() value is written to
     * view and passed to cb, so callers see a value even when the dialog is closed without a new
     * choice and must filter empty results themselves.
     */
    private void showOptionPicker(final TextView view, String[] options, int select, final SelectCallback cb) {
        final SelectStrDialog dialog = new SelectStrDialog(this, options, select);
        dialog.setListener(new SelectStrDialog.OnStrSelectedListener() {
            @Override
            public void onSelected(String result) {
                view.setText(result);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                view.setText(dialog.getSelected());
                if (cb != null)
                    cb.onSelected(dialog.getSelected());
            }
        });
        dialog.show();
    }

    /**
     * Receives the picker's final value when the dialog is dismissed; it may be null or empty, and
     * both callers ignore those values.
     */
    interface SelectCallback {
        void onSelected(String result);
    }
}
