/*
 * Sets a window's keyboard adjustment mode, given either a Window or a Context that is an
 * Activity, and shows or hides the soft keyboard for an EditText through InputMethodManager.
 */
package com.lorvelix.ui.input;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorvelix.ui.activity.QDActivity;

public abstract class SoftInputUtil {

    public static void setAdjustPan(Context context) {
        // Writes ADJUST_PAN only when the current mode differs; the whole softInputMode is
        // compared, so a mode holding ADJUST_PAN plus a state flag counts as different and is
        // replaced by plain ADJUST_PAN. Contexts that are not an Activity are ignored.
        if(context instanceof Activity && ((Activity)context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
            ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Window variant of the same check; a null window does nothing.
     */
    public static void setAdjustPan(Window window) {
        if(window!=null && window.getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Same compare-then-set rule as setAdjustPan, but for ADJUST_RESIZE.
     */
    public static void setAdjustResize(Window window) {
        if(window!=null && window.getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public static void setAdjustResize(Context context) {
        if(context instanceof Activity && ((Activity)context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Always writes, with no comparison, combining ADJUST_RESIZE with STATE_ALWAYS_HIDDEN so the
     * keyboard stays hidden when the window gains focus.
     */
    public static void setAdjustResizeAlwaysHidden(Window window) {
        if(window!=null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public static void setAdjustResizeAlwaysHidden(Context context) {
        if(context instanceof Activity) {
            ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    // -----------------------------------------------------------------------------------------------------
    public static void showSoftInput3(EditText editText){
        // SHOW_IMPLICIT marks the request as not made explicitly by the user.
        InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * hide input keyboard
     */
    public static void hideSoftInput(Context context, EditText wordEdit) {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(wordEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
