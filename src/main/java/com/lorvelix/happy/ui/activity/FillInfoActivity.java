/*
 * Collects a new user's profile (avatar, name, gender, and a year plus star pair) and saves it
 * before entering the main screen. onCreate prefills the fields from the session. A shared text
 * watcher and updateFinishButton enable the finish button only when the name, gender, year and
 * star are all set. submit chooses an avatar route from avatarPath and remoteAvatar: upload a
 * local file then publish it, publish an existing remote avatar, or skip the avatar. Each route
 * ends in saveProfile. On success, saveProfile either enters MainActivity directly or, when the
 * session has no user info, logs in first through loginAndEnter.
 */
package com.lorvelix.happy.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.callback.ResultListener;
import com.lorvelix.db.bean.User;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.engine.MediaFileEngine;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.dialog.StarBirthdayDialog;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.happy.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserDataClient;
import com.lorvelix.network.http.data.result.LoginResult;
import com.lorvelix.network.http.data.result.MomentResult;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.CharUtil;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.util.StorageUtils;
import com.lorvelix.util.TransitionUtil;
import com.lorvelix.util.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class FillInfoActivity extends QDActivity {

    private ImageView avatarView;
    private EditText nameInput;
    private TextView sexText;
    private TextView starText;
    private TextView finishButton;
    private ImageView takeAvatarView;

    /**
     * Created on first use and then reused, so earlier picks stay in the dialog between openings.
     */
    private StarBirthdayDialog starPicker;
    private Dialog sexDialog;

    /**
     * firstPick holds the year pick and secondPick the star pick. Both are required by
     * updateFinishButton, and they are sent to updateProfile, the year after CharUtil.parseYear.
     */
    private String firstPick;
    private String secondPick;
    /**
     * A local image path, taken either from the picture picker or from the image loader's disk
     * cache for a third-party avatar. When it is set and remoteAvatar is empty, submit uploads the
     * file.
     */
    private String avatarPath;
    /**
     * The avatar already stored for the user in the session. Picking a new photo clears it, so
     * submit uploads the new file instead of republishing this one.
     */
    private String remoteAvatar;

    /**
     * Request code for the picture picker, matched again in onActivityResult.
     */
    private int avatarRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fill_info);
        getTintManager().setStatusBarTintResource(R.color.color_dcb522);
        sexText = (TextView) findViewById(R.id.tv_sex);
        starText = (TextView) findViewById(R.id.tv_star);
        avatarView = (ImageView) findViewById(R.id.btn_avatar);
        nameInput = (EditText) findViewById(R.id.et_name);
        finishButton = (TextView) findViewById(R.id.btn_finish);
        takeAvatarView = (ImageView) findViewById(R.id.btn_take_avatar);
        ((TextView) findViewById(R.id.tv_title)).setText("个人资料");
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        finishButton.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        sexText.setOnClickListener(clickListener);
        starText.setOnClickListener(clickListener);
        // One watcher serves all three fields, so an edit in any of them re-runs the full check.
        sexText.addTextChangedListener(textWatcher);
        starText.addTextChangedListener(textWatcher);
        nameInput.addTextChangedListener(textWatcher);
        // Returning true consumes every editor action; only the "next" action also opens the
        // gender dialog.
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 5 is the IME "next" action
                if (actionId == 5) {
                    showSexDialog();
                }
                return true;
            }
        });
        if (UserSession.getUserInfo() != null) {
            // A session avatar takes precedence; the third-party avatar is used only when the
            // session has none.
            if (!TextUtils.isEmpty(UserSession.getUserInfo().avatar)) {
                remoteAvatar = UserSession.getUserInfo().avatar;
                AvatarLoader.displayAvatar(avatarView, UserSession.getUserInfo());
                takeAvatarView.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(UserSession.getCurrentUser().third_avatar)) {
                ImageLoader.getInstance().displayImage(UserSession.getCurrentUser().third_avatar, avatarView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View viewporn) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View viewporn, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View viewporn, Bitmap bitmap) {
                        // Once the third-party image has loaded, its cached file becomes
                        // avatarPath, so submit uploads it just like a picked photo.
                        String str = ImageLoader.getInstance().getDiskCache().get(imageUri).getAbsolutePath();
                        Logger.debug(str);
                        takeAvatarView.setVisibility(View.GONE);
                        avatarPath = str;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View viewporn) {
                    }
                });
            }
            if (!TextUtils.isEmpty(UserSession.getUserInfo().nickname)) {
                nameInput.setText(UserSession.getUserInfo().nickname);
            }
            if (!TextUtils.isEmpty(UserSession.getUserInfo().gender)) {
                // The stored gender code is turned into display text through UserInfo.getGender;
                // convertGender turns it back on save.
                sexText.setText(UserInfo.getGender(UserSession.getUserInfo().gender));
            }
        }
        // Focuses the name field, puts the caret at its end and opens the keyboard 300 ms after
        // onCreate, posted on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
                nameInput.setSelection(nameInput.length());
                SoftInputUtil.showSoftInput3(nameInput);
            }
        }, 300);
    }

    /**
     * Starts the engine's auto-login, with true as its argument, before MainActivity is opened in
     * both success paths.
     */
    private void applyConfig() {
        LoginEngine.getInstance().autoLogin(true);
    }

    /**
     * Clearing any one watched field disables finish at once. A non-empty edit re-checks all four
     * fields; for example, a typed name with no star pick still leaves finish disabled.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            if (editable != null && editable.length() != 0) {
                updateFinishButton();
            } else {
                finishButton.setEnabled(false);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickview) {
            switch (clickview.getId()) {
                case R.id.btn_avatar:
                    // Opens the picker in mode 0; the chosen image comes back to onActivityResult
                    // under request code 2.
                    Intent intent = new Intent(asContext(), SelectPicturesActivity.class);
                    intent.putExtra("mode", 0);
                    intent.putExtra("title", "相册");
                    startActivityForResult(intent, avatarRequestCode);
                    break;
                case R.id.tv_sex:
                    showSexDialog();
                    break;
                case R.id.tv_star:
                    showStarPicker();
                    break;
                case R.id.btn_finish:
                    submit();
                    break;
            }
        }
    };

    private void showStarPicker() {
        if (starPicker == null) {
            starPicker = new StarBirthdayDialog(asContext());
            // Each pick updates the label at once, so choosing only a year shows the year alone.
            starPicker.setListener(new StarBirthdayDialog.OnStarBirthdaySelectedListener() {
                @Override
                public void onStarSelected(String params) {
                    secondPick = params;
                    updateStarText();
                }

                @Override
                public void onYearSelected(String params) {
                    firstPick = params;
                    updateStarText();
                }
            });
        }
        starPicker.show();
    }

    /**
     * Joins the year and star with two spaces; for picks A and B the label reads "A  B". A star
     * alone shows as "  B" with leading spaces.
     */
    private void updateStarText() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(firstPick)) {
            stringBuilder.append(firstPick);
        }
        if (!TextUtils.isEmpty(secondPick)) {
            stringBuilder.append("  ").append(secondPick);
        }
        starText.setText(stringBuilder.toString());
    }

    private String convertGender(String params) {
        // Any text other than the exact male label maps to "f", including an empty label.
        return params.equals("男") ? "m" : "f";
    }

    /**
     * Three routes: no avatar saves the profile with a null path; a local file only is uploaded
     * and then published; an existing remote avatar is published again. Every path either reaches
     * saveProfile or closes the progress dialog with a failure toast.
     */
    private void submit() {
        showProgressDialog("");
        if (TextUtils.isEmpty(avatarPath) && TextUtils.isEmpty(remoteAvatar)) {
            saveProfile(null);
        } else if (TextUtils.isEmpty(remoteAvatar)) {
            // The same key is used for the file upload and for publishMoment, then saved with the
            // profile.
            final String avatarKey = StorageUtils.getUserDir(UserSession.getCurrentUser().jid);
            // The key from the user's storage directory names the upload and is then passed to
            // publishMoment.
            MediaFileEngine.getInstance().uploadImage(avatarKey, avatarPath, "avatar", new ResultListener() {
                @Override
                public void onSuccess(Object object) {
                    new UserDataClient().publishMoment(avatarKey, new UICallBack() {
                        @Override
                        public void onUICallBack(Object object) {
                            // A null or unsuccessful result dismisses the progress dialog and
                            // shows the upload failure message.
                            handleResult((MomentResult) object);
                        }

                        public void handleResult(MomentResult momentResult) {
                            if (momentResult != null && momentResult.isSuccess()) {
                                saveProfile(avatarKey);
                            } else {
                                dismissProgressDialog();
                                showToast("上传头像失败，请重试");
                            }
                        }

                        @Override
                        protected void onTipError(String msg) {
                            dismissProgressDialog();
                            showToast("上传头像失败，请重试");
                        }
                    });
                }

                @Override
                public void onFailure(Object object) {
                    // The failure callback posts its UI work to the main thread before touching
                    // the dialog and toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showToast("上传头像失败，请重试");
                        }
                    });
                }
            }, null);
        } else {
            // The stored remote avatar is published again before the profile is saved with it.
            new UserDataClient().publishMoment(remoteAvatar, new UICallBack() {
                @Override
                public void onUICallBack(Object object) {
                    handleResult((MomentResult) object);
                }

                public void handleResult(MomentResult momentResult) {
                    if (momentResult != null && momentResult.isSuccess()) {
                        saveProfile(remoteAvatar);
                    } else {
                        dismissProgressDialog();
                        showToast("上传头像失败，请重试");
                    }
                }

                @Override
                protected void onTipError(String msg) {
                    dismissProgressDialog();
                    showToast("上传头像失败，请重试");
                }
            });
        }
    }

    /**
     * path is null when no avatar was chosen. The gender label and the year pick are converted
     * here, and the star is sent as picked.
     */
    private void saveProfile(String path) {
        new UserDataClient().updateProfile(path, nameInput.getText().toString(), convertGender(sexText.getText().toString()), CharUtil.parseYear(firstPick), secondPick, new UICallBack() {
            @Override
            public void onUICallBack(Object object) {
                handleResult((BaseResult) object);
            }

            public void handleResult(BaseResult baseResult) {
                if (baseResult != null && baseResult.isSuccess()) {
                    // With no user info in the session, the user is logged in first; otherwise the
                    // screen enters MainActivity directly.
                    if (UserSession.getUserInfo() == null) {
                        loginAndEnter();
                    } else {
                        dismissProgressDialog();
                        ToastHelper.showSuccessToast(asContext(), "已完成", Toast.LENGTH_SHORT);
                        applyConfig();
                        Intent intent = new Intent(asContext(), MainActivity.class);
                        startActivity(intent);
                        TransitionUtil.transitionRight(FillInfoActivity.this);
                        finish();
                    }
                } else {
                    // A null or failed result only closes the dialog, leaving the form filled in
                    // so the user can try again.
                    dismissProgressDialog();
                }
            }

            @Override
            protected void onTipError(String msg) {
                dismissProgressDialog();
                showToast(msg);
            }
        });
    }

    /**
     * Logs in with the mobile number and password held by the current session user plus the device
     * id. Success stores the login and enters MainActivity; failure returns to WelcomeActivity.
     */
    private void loginAndEnter() {
        new UserDataClient().login(UserSession.getCurrentUser().mobile, UserSession.getCurrentUser().getUserPwd(), DisplayUtils.getDeviceId(), new UICallBack() {
            @Override
            public void onUICallBack(Object object) {
                handleResult((LoginResult) object);
            }

            public void handleResult(LoginResult loginResult) {
                dismissProgressDialog();
                if (loginResult != null && loginResult.isSuccess()) {
                    User user = loginResult.user;
                    UserSession.setRecentLogin(UserSession.getCurrentUser().getMobileNoRegion());
                    // Copies the stored password onto the returned user before the result is
                    // saved, so the session keeps it.
                    user.setUserPwd(UserSession.getCurrentUser().getUserPwd());
                    UserSession.setLoginResult(loginResult);
                    applyConfig();
                    Intent intent = new Intent(FillInfoActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    TransitionUtil.transitionRight(FillInfoActivity.this);
                } else {
                    ToastHelper.showFailureToast(FillInfoActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT);
                    Intent intent = new Intent(FillInfoActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            protected void onTipError(String msg) {
                showConfrimTip(msg);
            }
        });
    }

    /**
     * Returns the activity itself, for use inside anonymous classes where this means the inner
     * object.
     */
    private Context asContext() {
        return this;
    }

    /**
     * Built once and reused. The clicked option must be a TextView, whose text and color are
     * copied onto the gender label.
     */
    private void showSexDialog() {
        if (sexDialog == null) {
            sexDialog = DialogUtils.generateSexDialogCancelable(this, "选择性别", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView textView = (TextView) view;
                    sexText.setText(textView.getText());
                    sexText.setTextColor(textView.getTextColors());
                    sexDialog.dismiss();
                }
            });
        }
        sexDialog.show();
    }

    /**
     * Uses only the first returned image's square file. Clearing remoteAvatar makes submit upload
     * this file, and the finish button is re-checked because the watcher does not see avatar
     * changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == avatarRequestCode) {
            ArrayList<ImageInfo> arrayList = data.getParcelableArrayListExtra("imgs");
            avatarPath = arrayList.get(0).mSquareName;
            remoteAvatar = null;
            ImageLoader.getInstance().displayImage("file://" + avatarPath, avatarView);
            takeAvatarView.setVisibility(View.GONE);
            updateFinishButton();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * All four of name, year, star and gender label must be non-empty; the avatar is not required.
     */
    private void updateFinishButton() {
        if (nameInput.getText().length() <= 0 || TextUtils.isEmpty(firstPick) || TextUtils.isEmpty(secondPick) || sexText.getText().length() <= 0) {
            finishButton.setEnabled(false);
        } else {
            finishButton.setEnabled(true);
        }
    }
}
