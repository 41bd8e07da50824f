package com.lorvelix.happy.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.GroupActivity;
import com.lorvelix.happy.ui.activity.GroupChatActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.session.GroupCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Steps of the group tests: what a screen shows, and the way from the mailbox into a group's chat. */
public abstract class GroupTestCase extends AppTestCase {

    /** Whether a shown TextView under view has exactly this text. */
    static boolean shows(View view, String text) {
        return has(view, text, true);
    }

    /** Whether the latest toast (the app's toasts carry their own view) says text. */
    static boolean toastSays(String text) {
        return ShadowToast.getLatestToast() != null && has(ShadowToast.getLatestToast().getView(), text, false);
    }

    private static boolean has(View view, String text, boolean shown) {
        if (view instanceof TextView && (!shown || view.isShown()) && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (has(group.getChildAt(i), text, shown)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lays the screen out on a phone-sized window and looks for the text. */
    static boolean shows(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return shows(root, text);
    }

    /** Like next(), but hands back the controller so the test can end the screen as the system would. */
    static <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " to start",
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** Picks the entry with this text in the list dialog now shown. */
    static void choose(String label) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                tappable(list).performItemClick(list, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Presses OK in the confirmation dialog now shown. */
    static void confirm() {
        tappable(ShadowDialog.getLatestDialog().findViewById(R.id.ok)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A circle's page as its hosts open it (GroupActivity.start with the Group the group list gave):
     * nothing on the launcher path opens it, so an explicit intent to its manifest entry; the group
     * is the one the app's own group list (loaded at sign-in) holds.
     */
    static GroupActivity openCircle(long gid) {
        waitFor("group list loaded", () -> GroupCache.getCachedGroup(gid) != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class);
        intent.putExtra("group", GroupCache.getCachedGroup(gid));
        return Robolectric.buildActivity(GroupActivity.class, intent).setup().get();
    }

    /** Messages tab → the group's row (once it shows name) → the group's chat screen. */
    static GroupChatActivity openGroupChat(MainActivity main, String name) {
        click(main, R.id.tab_notify);
        RecyclerView boxes = main.findViewById(R.id.recyclerview_chatbox);
        waitFor("group row", () -> shows(main, name) && boxes.getChildCount() > 0);
        tappable(boxes.getChildAt(0)).performClick();
        return next(GroupChatActivity.class);
    }
}
