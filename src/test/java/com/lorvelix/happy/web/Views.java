package com.lorvelix.happy.web;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.happy.AppTestCase;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What a screen shows: the texts under a view, a shown view by id, the latest toast. */
public final class Views {
    private Views() {
    }

    /** Like AppTestCase.waitFor, and lets the main looper's clock run on, for what the screen posts with a delay. */
    public static void waitPosted(String what, BooleanSupplier condition) {
        AppTestCase.waitFor(what, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** The texts of all TextViews under view, one a line. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                b.append(texts(group.getChildAt(i))).append('\n');
            }
        }
        return b.toString();
    }

    /** The first shown view with this id under view, or null. */
    public static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast, the app's own toast view included; "" when none. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return "";
        }
        View view = ShadowToast.getLatestToast().getView();
        return view != null ? texts(view) : String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
