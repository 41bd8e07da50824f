/*
 * Abstract base activity that forces portrait, hides the action bar, tints the status bar black,
 * and subscribes mBaseHandler to the shared ProtocolHandlers broadcasters in onCreate, removing it
 * from the same set in onDestroy. Broadcast messages drive the kickout, ban, forced-update and
 * close-screen flows: a non-cancelable dialog when the window is active, otherwise a plain finish.
 * The class also owns the progress, alert and tip dialogs and a list of Retrofit calls, all torn
 * down in onDestroy, so subclasses register their requests through addCall. Static helpers set
 * status bar icon colour by trying two reflection-based setters before falling back to platform
 * system UI flags on API 23 and later.
 */
package com.lorvelix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.model.VersionUpdateManager;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.Logger;
import com.lorvelix.util.NotificationHelper;
import com.lorvelix.util.TransitionUtil;
import com.lorvelix.protocol.model.QdError;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.QdProgressDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.tauth.Tencent;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * base class Activity for QD
 */
public abstract class QDActivity extends FragmentActivity {

    private static final String QDTAG = QDActivity.class.getSimpleName();
    /**
     * Uses getClass(), so each subclass logs under its own runtime name, while QDTAG stays fixed
     * to the base class.
     */
    protected String TAG = getClass().getSimpleName();
    public static final int RESULT_CLOSE = 2;
    public static final int RESULT_RESTART = 3;
    /**
     * Same value as the platform's light-status-bar flag; setStatusBarMode ORs it into the decor
     * view's visibility on API 23+ when isDark is true.
     */
    public static final int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 0x00002000;
    /**
     * Read in onCreate, onDestroy and message 4114. A subclass must set it before super.onCreate
     * runs, for example in a field initializer, and must not change it afterwards, or the
     * closeScreensHandler subscription and removal will not match.
     */
    protected boolean isMain = false;
    protected boolean isDestory = false;

    protected SystemBarTintManager mTintManager;

    /**
     * Created during construction, so the no-argument Handler constructor binds it to the
     * constructing thread's looper; postRunOnUiThread posts through it and its messages reach
     * handleContextMessage.
     */
    protected ActivityHandler mHandler = new ActivityHandler(this);
    /**
     * onDestroy sets this to null, so addCall after destruction silently drops the call.
     */
    private List<Call<?>> mCalls = new ArrayList<Call<?>>();
    /**
     * True only between onResume and onPause; the ban message shows its dialog only while this is
     * true.
     */
    private boolean isShow = false;

    /**
     * Keeps the activity behind a weak reference and forwards each message to
     * handleContextMessage, which does nothing unless a subclass overrides it.
     */
    public class ActivityHandler extends Handler {
        WeakReference<QDActivity> activityRef;

        public ActivityHandler(QDActivity activity) {
            activityRef = new WeakReference<QDActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef != null) {
                handleContextMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Each broadcaster subscribed here has a matching removeHandler in onDestroy; a new
        // subscription needs a matching removal there, or messages keep reaching a destroyed
        // activity.
        ProtocolHandlers.getInstance().accountBannedHandler.addHandler(mBaseHandler);
        ProtocolHandlers.getInstance().kickoutHandler.addHandler(mBaseHandler);
        ProtocolHandlers.getInstance().kickoutDismissHandler.addHandler(mBaseHandler);
        ProtocolHandlers.getInstance().forceUpdateHandler.addHandler(mBaseHandler);
        ProtocolHandlers.getInstance().handler275.addHandler(mBaseHandler);
        // The main screen does not listen to closeScreensHandler.
        if (!isMain) {
            ProtocolHandlers.getInstance().closeScreensHandler.addHandler(mBaseHandler);
        }
        initTintManager();
    }

    private void initTintManager() {
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintColor(Color.BLACK);
    }

    protected void showConfrimTip(String text) {
        // Delegates with a fixed confirmation button label.
        showConfirmTip(text, "确定");
    }

    /**
     * Each call replaces tipDialog. The button dismisses whatever tipDialog refers to at click
     * time and clears it, and onDestroy dismisses any dialog still held.
     */
    protected void showConfirmTip(String text, String button) {
        tipDialog = DialogUtils.generateDialog(this, text, button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
            }
        });
        tipDialog.show();
    }

    public SystemBarTintManager getTintManager() {
        return mTintManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(QDTAG, "onActivityResult:" + requestCode);
        // results that belong to the Tencent SDK
        switch (requestCode) {
            case 10103:
            case 10104:
            case 11101:
                Tencent.onActivityResultData(requestCode, resultCode, data, null);
                break;
        }
        // Still calls super, so fragments and subclasses receive every result, including the ones
        // forwarded to Tencent.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers a request to be cancelled in onDestroy. Null entries are tolerated because the
     * cancel loop skips them.
     */
    public void addCall(Call<?> call) {
        if (mCalls != null) {
            mCalls.add(call);
        }
    }

    @Override
    protected void onDestroy() {
        isDestory = true;
        // Removal needs the mBaseHandler reference, so it must happen before the field is nulled
        // further down.
        ProtocolHandlers.getInstance().accountBannedHandler.removeHandler(mBaseHandler);
        ProtocolHandlers.getInstance().kickoutHandler.removeHandler(mBaseHandler);
        ProtocolHandlers.getInstance().kickoutDismissHandler.removeHandler(mBaseHandler);
        ProtocolHandlers.getInstance().forceUpdateHandler.removeHandler(mBaseHandler);
        ProtocolHandlers.getInstance().handler275.removeHandler(mBaseHandler);
        if (!isMain) {
            ProtocolHandlers.getInstance().closeScreensHandler.removeHandler(mBaseHandler);
        }
        // Every dialog still held is dismissed before its reference is dropped.
        if (mKickoutDialog != null) {
            mKickoutDialog.dismiss();
            mKickoutDialog = null;
        }
        if (mVersionDialog != null) {
            mVersionDialog.dismiss();
            mVersionDialog = null;
        }
        dismissProgressDialog();
        // dismissProgressDialog clears the field only when the dialog is showing, so it is cleared
        // here in every case.
        mProgressDialog = null;
        if (mBanDialog != null) {
            mBanDialog.dismiss();
        }
        mBanDialog = null;
        if (mSureDialog != null) {
            mSureDialog.dismiss();
            mSureDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (mBaseHandler != null) {
            // A null token removes every pending message and runnable, so nothing queued earlier
            // runs against the destroyed activity.
            mBaseHandler.removeCallbacksAndMessages(null);
        }
        mBaseHandler = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Cancels each registered call that is not already cancelled, then empties and nulls the
        // list so later addCall calls do nothing.
        if (mCalls != null && !mCalls.isEmpty()) {
            for (Call<?> call : mCalls) {
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
            mCalls.clear();
        }
        mCalls = null;
        super.onDestroy();
    }

    /**
     * Reached through message 4133. It dismisses the kickout dialog if one was built and finishes
     * the activity either way; the field itself is cleared in onDestroy.
     */
    protected void dismissKickoutDialog() {
        if (mKickoutDialog != null) {
            mKickoutDialog.dismiss();
        }
        this.finish();
    }

    /**
     * Runs the action inline on the main thread. From any other thread it posts to mHandler, and
     * the action is dropped if mHandler is null.
     */
    protected final void postRunOnUiThread(Runnable action) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            if (mHandler != null) {
                mHandler.post(action);
            }
        } else {
            action.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
        // The TCAgent pause here is paired with the resume in onResume.
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
        TCAgent.onResume(this);
    }

    /**
     * Each showProgressDialog overload dismisses a showing dialog before creating a new one. While
     * the activity is finishing, the new dialog is stored but not shown.
     */
    public void showProgressDialog(int msg) {
        dismissProgressDialog();
        mProgressDialog = QdProgressDialog.createLoadingDialog(this, getString(msg));
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    protected void updateProgressDialog(final String tip) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
        }
    }

    protected void showProgressDialog(int resId, boolean canceled) {
        dismissProgressDialog();
        mProgressDialog = QdProgressDialog.createLoadingDialog(this, getString(resId));
        // canceled decides whether a touch outside the dialog dismisses it.
        mProgressDialog.setCanceledOnTouchOutside(canceled);
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void showProgressDialog(String tip, boolean canceled) {
        dismissProgressDialog();
        mProgressDialog = QdProgressDialog.createLoadingDialog(this, tip);
        mProgressDialog.setCanceledOnTouchOutside(canceled);
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void showProgressDialog(String tip) {
        dismissProgressDialog();
        mProgressDialog = QdProgressDialog.createLoadingDialog(this, tip);
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * A stored dialog that was never shown, for example one created while finishing, is neither
     * dismissed nor cleared here.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Hook for messages sent to mHandler; the default ignores them.
     */
    protected void handleContextMessage(Message message) {

    }

    protected QdProgressDialog mProgressDialog;
    private AlertDialog mKickoutDialog;
    private AlertDialog mVersionDialog;
    private Dialog mBanDialog;
    private Dialog mSureDialog;
    private Dialog tipDialog;

    /**
     * Negative ids show nothing. Exceptions from show() are swallowed. Each call replaces
     * mSureDialog, so mResCallback dismisses the most recent alert.
     */
    public void showAlertDialog(int msgId) {
        if (msgId >= 0) {
            mSureDialog = DialogUtils.generateDialog(this, getString(msgId), getString(R.string.ok), mResCallback);
            if (mSureDialog != null) {
                try {
                    mSureDialog.show();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A null or empty message shows nothing.
     */
    public void showAlertDialog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mSureDialog = DialogUtils.generateDialog(this, msg, getString(R.string.ok), mResCallback);
            if (mSureDialog != null) {
                try {
                    mSureDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The caller's listener replaces mResCallback, so that listener is responsible for dismissing
     * the dialog.
     */
    public void showAlertDialog(String msg, DialogInterface.OnClickListener listener) {
        if (!TextUtils.isEmpty(msg)) {
            mSureDialog = DialogUtils.generateDialog(this, msg, getResources().getString(R.string.ok), listener);
            if (mSureDialog != null) {
                try {
                    mSureDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dismisses mSureDialog but leaves the field set; onDestroy dismisses it again and clears it.
     */
    DialogInterface.OnClickListener mResCallback = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(mSureDialog != null){
                mSureDialog.dismiss();
            }
        }
    };

    /**
     * Built once and then reused. It cannot be cancelled, so the button is the only way out: it
     * resets kickoutDismissHandler and finishes.
     */
    private void showKickoutDialog() {
        // The message is fixed, so the first dialog is kept and reshown on later kickouts.
        if (mKickoutDialog == null) {
            mKickoutDialog = new AlertDialog.Builder(this)
                    .setMessage("你的账号已在其他地方登录，你已经被强制下线，请重新登录")
                    .setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProtocolHandlers.getInstance().kickoutDismissHandler.reset();
                            QDActivity.this.finish();
                        }
                    }).create();
        }
        mKickoutDialog.show();
    }

    /**
     * Built once and non-cancelable. The button clears all sessions, opens VersionUpdateManager's
     * download URL in a view intent and finishes. If no activity can handle that URL, the
     * exception is caught and the activity stays open with the sessions already cleared.
     */
    private void showVersionDialog(final QdError serverError) {
        if (mVersionDialog == null) {
            mVersionDialog = new AlertDialog.Builder(this)
                    .setMessage("该版本过低，需要强制升级")
                    .setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                UserSession.clearAllSessions();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(VersionUpdateManager.getInstance().getDownloadUrl()));
                                startActivity(intent);
                                finish();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        }
        mVersionDialog.show();
    }

    /**
     * time is in seconds, rounded up to whole days plus one. For example, 90000 / 86400 = 1 gives
     * 2 days, and 1 gives 1 day. The count appears only when time > 0 and time < 31,536,000 (365
     * days); zero, negative or larger values get the generic message. Because the dialog is built
     * once, later calls reuse the first message until onDestroy clears it.
     */
    protected void showBanDialog(int time, final boolean isFinish) {
        if (mBanDialog == null) {
            int dayCount = time / 86400 + 1;
            String msg;
            if (time > 0 && dayCount <= 365) {
                msg = "该账号已经被封禁，将在" + dayCount + "天后解禁";
            } else {
                msg = "该账号已经被封禁";
            }
            mBanDialog = DialogUtils.generateDialog(this, msg, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mBanDialog != null) {
                        mBanDialog.dismiss();
                    }
                    // isFinish decides whether dismissing the ban dialog also closes the screen.
                    if (isFinish) {
                        QDActivity.this.finish();
                    }
                }
            });
        }
        mBanDialog.show();
    }

    /**
     * Every showToast overload goes through ToastHelper.showErrorToast, so all toasts use its
     * error style.
     */
    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int msgId) {
        showToast(msgId, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int duration) {
        ToastHelper.showErrorToast(this, msg, duration);
    }

    public void showToast(int msgId, int duration) {
        ToastHelper.showErrorToast(this, getResources().getString(msgId), duration);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies TransitionUtil's left transition right after finishing. Every finish in this
        // class, including those from dialog buttons and broadcast messages, goes through it.
        TransitionUtil.transitionLeft(this);
    }

    /**
     * Created at construction, so it is bound to the constructing thread's looper; it receives the
     * broadcasts subscribed in onCreate.
     */
    private Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.info(QDTAG, "msg.what:" + msg.what);
            switch (msg.what) {
                case 256: // kicked out
                    // Notifications are cleared before either branch. When the window is not
                    // active, the screen finishes without a dialog.
                    NotificationHelper.getInstance().clearAll();
                    if (QDActivity.this.getWindow().isActive()) {
                        showKickoutDialog();
                    } else {
                        finish();
                    }
                    break;
                case 4114:
                    // Non-main screens always finish; the main screen finishes only when the
                    // message carries a non-null obj.
                    if (!QDActivity.this.isMain) {
                        finish();
                    } else {
                        if (msg.obj != null) {
                            finish();
                        }
                    }
                    break;
                case 4133:
                    dismissKickoutDialog();
                    break;
                case 276: // account banned
                    // The dialog needs an active window and a resumed screen; otherwise the screen
                    // finishes. msg.obj is unboxed to int as the ban duration in seconds, so it
                    // must be a non-null Integer.
                    if (QDActivity.this.getWindow().isActive() && QDActivity.this.isShow) {
                        showBanDialog((int) msg.obj, true);
                    } else {
                        finish();
                    }
                    break;
                case 272: // forced version update
                    // With an active window, a null error does nothing; with an inactive window,
                    // the screen finishes regardless.
                    QdError serverError = (QdError) msg.obj;
                    if (QDActivity.this.getWindow().isActive()) {
                        if (serverError != null) {
                            showVersionDialog(serverError);
                        }
                    } else {
                        finish();
                    }
                default:
                    break;
            }
        }
    };

    public void setStatusBarDarkMode() {
        // true means dark icons: the platform fallback sets the light-status-bar flag.
        setStatusBarMode(this, true);
    }

    public void setStatusBarWhiteMode() {
        setStatusBarMode(this, false);
    }

    public void setStatusBarMode(Activity activity, boolean isDark) {
        if (activity != null) {
            Window window = activity.getWindow();
            setStatusBarMode(window, isDark);
        }
    }

    /**
     * Passes true (dark icons) at each step. The last step calls setStatusBarMode, which repeats
     * the two reflection attempts before the platform fallback.
     */
    public static void setStatusBarWhiteMode(Window window) {
        if (window != null) {
            boolean isMiui = setMiuiStatusBarDarkMode(window, true);
            if (isMiui) {
                Logger.info("WTEST", "isMIUI:");
            }
            if (!isMiui) {
                boolean isMeizu = setMeizuStatusBarDarkIcon(window, true);
                if (isMeizu) {
                    Logger.info("WTEST", "isMeiZu");
                }
                if (!isMeizu) {
                    setStatusBarMode(window, true);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public static void setStatusBarMode(Window window, boolean isDark) {
        if (window != null) {
            boolean isMiui = setMiuiStatusBarDarkMode(window, isDark);
            boolean isMeizu = false;
            if (!isMiui) {
                isMeizu = setMeizuStatusBarDarkIcon(window, isDark);
                if (!isMeizu) {
                    if (Build.VERSION.SDK_INT >= 23) {//android 6
                        View decorView = window.getDecorView();
                        if (isDark) {
                            // Replaces the whole visibility value, clearing any other system UI
                            // flags set earlier. Layout-fullscreen together with the transparent
                            // colour below lets content draw under the status bar.
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                    }
                }
            }
            if (isMiui || isMeizu) {
                Logger.info("WTEST", "isMIUI:" + isMiui);
                Logger.info("WTEST", "isMeiZu:" + isMeizu);
            }
        }
    }

    /**
     * Reads a static int flag from the named class by reflection and calls setExtraFlags(value,
     * mask) with the flag as the mask: passing the flag sets it, passing 0 clears it. Any
     * reflection failure returns false so the caller can fall back.
     */
    private static boolean setMiuiStatusBarDarkMode(Window window, boolean isDark) {
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(window, isDark ? darkModeFlag : 0, darkModeFlag);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Sets or clears a static bit in a declared int field of the window's LayoutParams. It returns
     * false if either field is absent.
     */
    private static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The attributes are written back so the changed field takes effect on the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
}
