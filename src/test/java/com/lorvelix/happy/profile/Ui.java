package com.lorvelix.happy.profile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Small steps on this area's screens: texts of toasts and dialogs, list dialogs, search boxes. */
public final class Ui {
    private Ui() {
    }

    public static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** All texts under a view, one a line. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        collect(view, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** Waits until the latest toast says this. */
    public static void waitToast(String says) {
        AppTestCase.waitFor("toast " + says, () -> ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains(says));
    }

    /** Waits for a shown dialog holding this text and returns it. */
    public static Dialog waitDialog(String holding) {
        AppTestCase.waitFor("dialog with " + holding, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(holding));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the item with this label in the shown list dialog. */
    public static void pick(String label) {
        Dialog dialog = waitDialog(label);
        ListView list = dialog.findViewById(R.id.list_dialog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (texts(item).contains(label)) {
                AppTestCase.tappable(list).performItemClick(item, i, i);
                AppTestCase.waitFor("list tap", () -> true);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Measures and lays out the screen at the display's size, as a frame would. */
    public static void layOut(Activity a) {
        layOut(a, a.getResources().getDisplayMetrics().heightPixels);
    }

    /** Lays the screen out this many pixels tall, as if the user had scrolled through it. */
    public static void layOut(Activity a, int height) {
        View root = a.getWindow().getDecorView();
        int width = a.getResources().getDisplayMetrics().widthPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** Types into a search box and presses the keyboard's search key. */
    public static void search(Activity a, int id, String text) {
        EditText box = a.findViewById(id);
        assertTrue(box.isShown() && box.isEnabled());
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestCase.waitFor("search", () -> true);
    }
}
