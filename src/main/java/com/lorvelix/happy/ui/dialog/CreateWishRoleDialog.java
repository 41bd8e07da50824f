/*
 * Lets the user enter a name for a new wish role. The hint and avatar are chosen by the boss flag,
 * the name is sent through WishApi, and on success the created Role goes to a registered listener.
 * While the dialog is showing, a global layout listener on the window content tracks the visible
 * display height to tell when the soft keyboard opens or closes. It then scrolls the content so
 * the confirm button stays above the keyboard. The listener is added in show and removed in
 * dismiss, so each show must be matched by a dismiss.
 */
package com.lorvelix.happy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.entity.Role;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.tools.ToastHelper;
import com.lorvelix.network.http.data.WishApi;
import com.lorvelix.network.http.data.result.RoleResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.input.SoftInputUtil;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.util.DisplayUtils;

public class CreateWishRoleDialog extends Dialog {

    /**
     * The constructor casts its context to this type, so the dialog must be created from a
     * QDActivity; it hosts the progress dialog shown during the request.
     */
    private QDActivity activity;
    private static String TAG = "CreateWishRoleDialog";
    private View rootView;
    private EditText nameInput;
    /**
     * Visible frame height from the previous layout pass; 0 means nothing has been measured yet,
     * so the first pass only records a height.
     */
    private int lastWindowHeight;
    private Handler handler = new Handler();
    private boolean isBoss;
    private OnRoleCreatedListener roleListener;
    private ImageView avatarView;
    private TextView confirmButton;

    /**
     * Built in the constructor because it needs the content view; added to the view tree in show
     * and removed in dismiss.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public interface OnRoleCreatedListener{
        void onRoleCreated(Role role);
    }


    public CreateWishRoleDialog(Context context
    ) {
        super(context, R.style.FullScreenDialog_ScaleIn);
        activity = (QDActivity) context;
        setContentView(R.layout.dialog_create_role);
        rootView = getWindow().findViewById(android.R.id.content);
        nameInput = (EditText) findViewById(R.id.et);
        getWindow().setGravity(Gravity.CENTER);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

        layoutListener =new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // Example: with lastWindowHeight 1200 and a new height of 1900, the 700 px gain is
                // above 50dp, so the scroll is reset; any smaller change, including a shrink,
                // takes the other branch.
                int windowHeight = r.bottom - r.top;
                // 高度增加超过50dp 说明键盘收起
                if (lastWindowHeight != 0) {
                    // 键盘弹起时高度变小
                    if (windowHeight - lastWindowHeight > DisplayUtils.dpToPx(context, 50.0F)) {
                        // 键盘收起
                        adjustScroll(false);
                    } else {
                        // Also runs when the height is unchanged or slightly changed, so it can
                        // run on passes unrelated to the keyboard; it only scrolls when the button
                        // is actually covered.
                        adjustScroll(true);
                    }
                }
                lastWindowHeight = windowHeight;
            }
        };
    }

    /**
     * When open is true, it waits 300 ms, measures how far the confirm button's bottom lies below
     * the visible frame, and scrolls the content up by that much. When false, it resets the scroll
     * at once.
     */
    private void adjustScroll(boolean open){
        if(open){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    int[] loc = new int[2];
                    confirmButton.getLocationInWindow(loc);
                    // Example: a button top at 1500 px in the window, a height of 100 and a
                    // visible bottom of 1400 give dis 200, so the content scrolls up 200 px; zero
                    // or less means the button is visible and nothing moves.
                    int dis = loc[1] + confirmButton.getMeasuredHeight() - r.bottom;
                    if (dis > 0) {
                        rootView.scrollTo(0, dis);
                    }
                }
            }, 300);

        }else{
            rootView.scrollTo(0, 0);
        }
    }

    /**
     * Read in show, so it must be set before show for the hint and avatar to match.
     */
    public void setBoss(boolean boss){
        isBoss = boss;
    }

    @Override
    public void show(){
        super.show();

        // Paired with the removal in dismiss; the error path below calls show again, which re-adds
        // it after the earlier dismiss removed it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if(isBoss){
            nameInput.setHint("请输入老板名字");
            avatarView.setImageResource(R.drawable.wish_boss);
        }else{
            nameInput.setHint("请输入女神名字");
            avatarView.setImageResource(R.drawable.wish_beauty);
        }
        // Posted so focus and the keyboard request run after the dialog's views are attached.
        nameInput.post(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
                SoftInputUtil.showSoftInput3(nameInput);
            }
        });

    }

    @Override
    public void dismiss(){
        super.dismiss();

        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           switch (v.getId()){
               case R.id.btn_confirm:
                   // An empty name shows an error toast and keeps the dialog open.
                   if(nameInput.length() == 0){
                       ToastHelper.showErrorToast(getContext(), "请输入名字", 0);
                       return ;
                   }
                   // The dialog closes before the request; the host activity's progress dialog
                   // covers the wait.
                   dismiss();
                   activity.showProgressDialog("");
                   WishApi wishApi = new WishApi();
                   wishApi.createRole(nameInput.getText().toString(), isBoss, new UICallBack() {
                       @Override
                       public void onUICallBack(Object result) {
                           handleResult((RoleResult)result);
                       }

                       public void handleResult(RoleResult result) {
                           activity.dismissProgressDialog();
                           // The listener fires only for a non-null, successful result with a
                           // listener set; otherwise the progress dialog just goes away.
                           if(result != null && result.isSuccess() && roleListener != null){
                               roleListener.onRoleCreated(result.role);
                           }
                       }

                       @Override
                       protected void onTipError(String error){
                           // The error dialog's button reopens this same dialog instance, so the
                           // typed name is still in the field.
                           DialogUtils.generateDialog(CreateWishRoleDialog.this.getContext(), error, "确定", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.dismiss();
                                   CreateWishRoleDialog.this.show();
                               }
                           }).show();
                       }
                   });
                   break;
               case R.id.btn_cancel:
                   dismiss();
                   break;
               default:
                   break;
           }
        }
    };

    public void setRoleListener(OnRoleCreatedListener roleListener) {
        this.roleListener = roleListener;
    }


    /**
     * Caps text at 8 units, counting each char below 0x80 as 1 and any other char as 2.
     */
    InputFilter lengthFilter = new InputFilter() {
        private int maxLength = 8; // 这里最好用一个整形常量，也可从调用本Filter的地方传入

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int destCount = 0;
            int i = 0;
            while (destCount <= maxLength && i < dest.length()) {
                int tmp = i++;
                char c = dest.charAt(tmp);
                if (c < 0x80) // 简单判断单字节字符。当然这样的判断对于unicode来说并不准确
                    destCount++;
                else
                    destCount += 2;
            }
            // If the existing text alone passes the limit, it returns dest up to, but not
            // including, the char that crossed it, since i was already advanced past that char.
            if (destCount > maxLength)
                return dest.subSequence(0, i - 1);
            int sourceCount = 0;
            i = 0;
            while (destCount + sourceCount <= maxLength && i < source.length()) {
                if (source.charAt(i++) < 0x80) // 简单判断单字节字符。当然这样的判断对于unicode来说并不准确
                    sourceCount++;
                else
                    sourceCount += 2;
            }
            // Example: dest "abc" (3) with a source of three non-ASCII chars counts 5, 7, then 9;
            // the loop stops with i = 3, and 9 > 8 returns the first 2 source chars.
            if (destCount + sourceCount > maxLength)
                return source.subSequence(0, i - 1);
            // Reached when the whole source fits, since the loop then ended by running out of
            // source.
            return source.subSequence(0, i);
        }
    };

}
