package com.lorvelix.happy.ui.verify;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Lets only digits and latin letters into a password field, which stays a masked text field.
 */
public class PasswordKeyListener extends NumberKeyListener {
    private static final char[] ACCEPTED = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }
}
