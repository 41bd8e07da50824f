/*
 * Static checks for password and phone input. Each delegates the rule to CharUtil and, when the
 * check fails, shows an error toast on the given context before returning false.
 */
package com.lorvelix.happy.ui.tools;

import android.content.Context;
import android.widget.Toast;

import com.lorvelix.util.CharUtil;

/**
 * Input validator
 *
 */
public class InputValidator {

    public static boolean validatePassword(Context context, String password) {
        boolean flag = false;
        // The toast text only describes the rule to the user; what counts as valid is decided by
        // CharUtil.
        if (!CharUtil.isValidPassword(password)) {
            ToastHelper.showErrorToast(context, "密码至少为6位或以上数字和字母组合", Toast.LENGTH_SHORT);
        } else
            flag = true;
        return flag;
    }

    public static boolean validatePhone(Context context, String phone) {
        boolean flag = false;
        if (!CharUtil.isValidPhone(phone)) {
            ToastHelper.showErrorToast(context, "你输入的手机号有误，请重新输入", Toast.LENGTH_SHORT);
        } else
            flag = true;
        return flag;
    }
}
