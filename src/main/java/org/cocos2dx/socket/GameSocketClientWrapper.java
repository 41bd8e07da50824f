package org.cocos2dx.socket;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Listens to one connection of GameSocketClient: keeps whether that connection is open and passes
 * its events on to a GameWebSocketCallback, on okhttp's thread of that connection. Once released,
 * the connection's later events reach no callback.
 */
public class GameSocketClientWrapper extends WebSocketListener {

    /**
     * Closure code for a connection that ended without a close frame (RFC 6455).
     */
    private static final int CLOSE_ABNORMAL = 1006;

    private volatile GameWebSocketCallback callback;
    private volatile boolean open;

    public GameSocketClientWrapper(GameWebSocketCallback callback) {
        this.callback = callback;
    }

    public boolean isOpen() {
        return open;
    }

    public void release() {
        open = false;
        callback = null;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        GameWebSocketCallback cb = callback;
        if (cb != null) {
            open = true;
            cb.onOpen();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        GameWebSocketCallback cb = callback;
        if (cb != null) {
            cb.onMessage(text);
        }
    }

    /**
     * The server is closing: the close is answered with the normal code 1000, and onClosed then
     * reports the disconnect.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        open = false;
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        open = false;
        GameWebSocketCallback cb = callback;
        if (cb != null) {
            cb.onDisconnect(code, reason);
        }
    }

    /**
     * A failed connect or a broken connection: reported as an error, then as a disconnect, since
     * okhttp calls neither onClosing nor onClosed for it.
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        open = false;
        GameWebSocketCallback cb = callback;
        if (cb != null) {
            cb.onError(t instanceof Exception ? (Exception) t : new Exception(t));
            cb.onDisconnect(CLOSE_ABNORMAL, t.getMessage());
        }
    }

    public interface GameWebSocketCallback {

        void onOpen();

        void onMessage(String message);

        void onDisconnect(int code, String reason);

        void onError(Exception e);
    }
}
