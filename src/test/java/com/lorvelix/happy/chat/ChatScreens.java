package com.lorvelix.happy.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import campus.protocol.messages.qd_message;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorvelix.happy.AppTestCase;
import com.lorvelix.happy.ImPeer;
import com.lorvelix.happy.R;
import com.lorvelix.happy.ui.activity.ChatActivity;
import com.lorvelix.happy.ui.activity.MainActivity;
import com.lorvelix.protocol.util.TextCodec;
import com.lorvelix.session.UserSession;
import com.lorvelix.util.PercentEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the chat tests: what a view tree shows, the messages tab, and a peer's inbox. */
public abstract class ChatScreens extends AppTestCase {
    /** The other party: made on the server and signed in through the app's HTTP client. */
    protected String peerJid;
    /** The main screen of the app's signed-in user (set by openChat). */
    protected MainActivity main;
    private String peerToken;

    /** Makes the other party and signs it in (call before the app's user signs in). */
    protected void createPeer(String mobile11, String pwd) {
        peerJid = createUser(mobile11, pwd);
        peerToken = tokenOf(mobile11, pwd);
    }

    /** The other party on the IM socket. */
    protected ImPeer connectPeer() throws IOException {
        return new ImPeer(server.getImPort(), peerJid, peerToken);
    }

    /** True when the latest toast says text. */
    public static boolean toastSays(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast()) || holds(toast.getView(), text));
    }

    /** True when a shown TextView under root contains text. */
    public static boolean shows(View root, String text) {
        return root != null && root.isShown() && holds(root, text);
    }

    private static boolean holds(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (holds(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lays out a list so its rows exist, as a visible screen would. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The messages tab, then the conversation row showing text; returns the chat it opens. */
    public static ChatActivity openFromMessagesTab(MainActivity main, String text) {
        click(main, R.id.tab_notify);
        RecyclerView list = main.findViewById(R.id.recyclerview_chatbox);
        View[] row = new View[1];
        waitFor("a conversation row with " + text, () -> {
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        tappable(row[0].findViewById(R.id.item_view)).performClick();
        ChatActivity chat = next(ChatActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        return chat;
    }

    /** Back from a chat to the main screen, which comes to the front again. */
    public static void back(ChatActivity chat, MainActivity main) {
        click(chat, R.id.iv_back);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ShadowLooper.idleMainLooper();
    }

    /** The app's user (signed in as mobile11) opens the chat the peer's text "hi" started. */
    protected ChatActivity openChat(String mobile11, String peerMobile11) {
        createPeer(peerMobile11, "peerpw");
        main = signIn(mobile11, "userpw");
        server.getIm().deliver(peerJid, UserSession.getCurrentUser().jid, 10001, TextCodec.encode("hi"), null);
        ChatActivity chat = openFromMessagesTab(main, "hi");
        waitShown(chat, "hi");
        return chat;
    }

    /** Hands the result of a screen started for a result back to the one that started it. */
    public static void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Picks the entry at position in the list dialog showing now. */
    public static void chooseInDialog(int position) {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        tappable(list).performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The first shown view of this class under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A stored file's bytes, as a peer downloads them. */
    public static byte[] download(String objectId) throws IOException {
        URL url = new URL(server.getBaseUrl() + "downloads/" + PercentEncoder.encode(objectId, true));
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    /** The shown TextView under root whose text contains text, or null. */
    public static TextView textView(View root, String text) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The chat row showing text (its text view), once it is there. */
    public static TextView message(ChatActivity chat, String text) {
        waitShown(chat, text);
        return textView(chat.findViewById(R.id.chat_recyclerview), text);
    }

    /** The intent of the next screen the app starts (not created). */
    public static Intent nextIntent() {
        Intent[] started = new Intent[1];
        waitFor("a screen to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until the chat list shows text. */
    public static void waitShown(ChatActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.chat_recyclerview);
        waitFor("chat shows " + text, () -> {
            layout(list);
            return shows(list, text);
        });
    }

    /** Everything a peer's mailbox receives, gathered on a thread of its own. */
    public static class Inbox {
        final Map<Long, qd_message> got = new ConcurrentHashMap<>();

        public Inbox(ImPeer peer) {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        try {
                            for (qd_message m : peer.awaitMessages()) {
                                got.put(m.message_id, m);
                            }
                        } catch (java.net.SocketTimeoutException quiet) {
                            // nothing came for a while: keep listening
                        }
                    }
                } catch (IOException e) {
                    // peer closed
                }
            });
            t.setDaemon(true);
            t.start();
        }

        /** Waits for a message that matches; returns it. */
        public qd_message await(String what, Predicate<qd_message> match) {
            qd_message[] found = new qd_message[1];
            waitFor(what, () -> got.values().stream().filter(match).findFirst().map(m -> found[0] = m).isPresent());
            return found[0];
        }
    }
}
