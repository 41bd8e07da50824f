package com.lorvelix.happy.room;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the room-area tests: texts on screen, the tabs, a room owner's sign-in. */
public abstract class RoomTestCase extends AppTestCase {

    /** The user has allowed the microphone the room's voice asks for (VoiceTest takes it back). */
    @org.junit.Before
    public void allowMicrophone() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A room screen runs in its own process, which ends with it; here the tests share one, so
     * what that process held (the room socket, the messages to the game) ends with each test.
     */
    @org.junit.After
    public void endRoomProcess() {
        org.cocos2dx.socket.GameSocketClient.getInstance().close();
        while (org.cocos2dx.javascript.Cocos2dBridge.nextMessage() != null) {
            // drop
        }
        org.cocos2dx.javascript.Cocos2dBridge.loadGameFinish(null);
    }

    /** Every text shown under view, one per line. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        collect(view, all);
        return all.toString();
    }

    static String texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder all) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), all);
            }
        }
    }

    /** The texts of every row of a list, scrolling it as a user would to bring each row into view. */
    static String rowTexts(android.support.v7.widget.RecyclerView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            android.support.v7.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row == null) {
                // a list with no room on screen: the row as its adapter draws it
                row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                list.getAdapter().bindViewHolder(row, i);
            }
            all.append(texts(row.itemView));
        }
        list.scrollToPosition(0);
        return all.toString();
    }

    /** The next intent the app starts, checked to open screen, without building that screen. */
    static android.content.Intent nextIntent(Class<?> screen) {
        android.content.Intent[] started = new android.content.Intent[1];
        waitFor(screen.getSimpleName() + " to start", () -> (started[0] = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        org.junit.Assert.assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Clicks row position of a ListView as a user would. */
    static void clickRow(android.widget.ListView list, int position) {
        tappable(list).performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** In the lobby (tab 0), taps the game named name; returns the intent of the room screen it starts. */
    static android.content.Intent tapGame(MainActivity main, String name) {
        android.widget.ListView list = main.findViewById(R.id.view_list);
        waitFor("game list", () -> list.getAdapter().getCount() > 1);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                clickRow(list, i);
                return nextIntent(com.lorvelix.happy.ui.activity.GameRoomActivity.class);
            }
        }
        throw new AssertionError("no game " + name);
    }

    /**
     * Opens the room screen; the test plays the engine: it starts, takes the game the app names
     * and reports its start; waits until the room socket seats the user (as observer).
     */
    static com.lorvelix.happy.ui.activity.GameRoomActivity openRoom(android.content.Intent intent) {
        com.lorvelix.happy.ui.activity.GameRoomActivity room = org.robolectric.Robolectric.buildActivity(
                com.lorvelix.happy.ui.activity.GameRoomActivity.class, intent).setup().get();
        org.cocos2dx.javascript.Cocos2dBridge.startLoadGame();
        waitFor("the game to load", () -> org.cocos2dx.javascript.Cocos2dBridge.getLoadedGame() != null);
        org.cocos2dx.javascript.Cocos2dBridge.handleAction("{\"action\":\"cocos_game_init_done\"}");
        waitFor("the room's members", () -> room.findViewById(R.id.view_gamers) != null
                && ((ViewGroup) room.findViewById(R.id.view_gamers)).getChildCount() > 1);
        return room;
    }

    /** The text of the latest toast (the app's toasts carry their own view), or "". */
    static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? "" : toast.getView() != null ? texts(toast.getView())
                : String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** From the lobby header, "进入房间", then the row of room; returns the intent of the room screen. */
    static android.content.Intent roomFromEntry(MainActivity main, long room) {
        click(main, R.id.right_container);
        com.lorvelix.happy.ui.activity.EntryGameRoomActivity entry = next(com.lorvelix.happy.ui.activity.EntryGameRoomActivity.class);
        android.support.v7.widget.RecyclerView list = entry.findViewById(R.id.recyclerview);
        waitFor("room " + room, () -> rowTexts(list).contains(room + " 房"));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            android.support.v7.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && texts(row.itemView).contains(room + " 房")) {
                tappable(row.itemView).performClick();
                return nextIntent(com.lorvelix.happy.ui.activity.GameRoomActivity.class);
            }
        }
        throw new AssertionError("no row of room " + room);
    }

    /** Takes what the app sent the game until a message holding text; fails when none comes. */
    static String gameMessage(String text) {
        String[] found = new String[1];
        waitFor("a message to the game with " + text, () -> {
            String m;
            while ((m = org.cocos2dx.javascript.Cocos2dBridge.nextMessage()) != null) {
                if (m.contains(text)) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the Discovery tab of a signed-in MainActivity. */
    static void openDiscovery(MainActivity main) {
        click(main, R.id.tab_find);
    }

    /** A user who signs in after the server gave them things (a room, gold): create, prepare, sign in. */
    MainActivity signInPrepared(String mobile11, String pwd, java.util.function.Consumer<String> prepare) {
        String jid = createUser(mobile11, pwd);
        prepare.accept(jid);
        typeLogin(mobile11, pwd);
        return next(MainActivity.class);
    }

    /** Clicks the views under view whose text is text, as a user taps a dialog's button. */
    static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            tappable(view).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
