package org.cocos2dx.javascript;

import com.lorvelix.game.data.GameHandler;
import com.lorvelix.util.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The app's end of the calls between a game's script and the app. The screen running the game
 * registers its GameHandler; the game's calls (startLoadGame, handleAction, gameError) reach that
 * handler and are dropped while none is registered. What the app sends the game waits here until
 * the game takes it: the JSON messages through nextMessage, the game to load through
 * getLoadedGame.
 */
public class Cocos2dBridge {

    private static final String TAG = "Cocos2dBridge";

    private static GameHandler handler;
    private static final ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<>();
    private static volatile String loadedGame;

    public static synchronized void registHandler(GameHandler gameHandler) {
        handler = gameHandler;
    }

    /**
     * Only the registered handler is removed, so a screen going away does not unregister the one
     * that replaced it.
     */
    public static synchronized void unRegistHandler(GameHandler gameHandler) {
        if (handler == gameHandler) {
            handler = null;
        }
    }

    private static synchronized GameHandler getHandler() {
        return handler;
    }

    /**
     * The app has the game ready in this directory and asks the engine to load it.
     */
    public static void loadGameFinish(String gameName) {
        Logger.info(TAG, "loadGame " + gameName);
        loadedGame = gameName;
    }

    /**
     * A message from the app to the game.
     */
    public static void callCocos(String json) {
        messages.add(json);
    }

    /**
     * Called by the game: the directory the app last asked it to load, or null.
     */
    public static String getLoadedGame() {
        return loadedGame;
    }

    /**
     * Called by the game: the oldest message from the app it has not taken yet, or null.
     */
    public static String nextMessage() {
        return messages.poll();
    }

    /**
     * Called by the game once the engine is ready to load a game.
     */
    public static void startLoadGame() {
        GameHandler gameHandler = getHandler();
        if (gameHandler != null) {
            gameHandler.startLoadGame();
        }
    }

    /**
     * Called by the game with a JSON action, such as {"action":"cocos_game_init_done"}.
     */
    public static void handleAction(String json) {
        GameHandler gameHandler = getHandler();
        if (gameHandler != null) {
            gameHandler.handleAction(json);
        }
    }

    /**
     * Called by the game when it fails.
     */
    public static void gameError(String msg) {
        GameHandler gameHandler = getHandler();
        if (gameHandler != null) {
            gameHandler.gameError(msg);
        }
    }
}
