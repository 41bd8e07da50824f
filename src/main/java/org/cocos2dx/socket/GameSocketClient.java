package org.cocos2dx.socket;

import com.lorvelix.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * The game room's WebSocket, one per process, to ws://host:port with the extra headers added so
 * far. Only the latest connection is kept: connecting again closes the one before and silences
 * its callback. The callback runs on okhttp's thread.
 */
public class GameSocketClient {

    private static final String TAG = "GameSocketClient";

    private static GameSocketClient instance;

    private final OkHttpClient httpClient = new OkHttpClient();
    private final HashMap<String, String> extraHeaders = new HashMap<>();
    private String serverUri;
    private int connectTimeout;

    private WebSocket webSocket;
    private GameSocketClientWrapper wrapper;

    public static synchronized GameSocketClient getInstance() {
        if (instance == null) {
            instance = new GameSocketClient();
        }
        return instance;
    }

    public synchronized boolean isConnect() {
        return wrapper != null && wrapper.isOpen();
    }

    public void setServerURI(String host, String port) {
        serverUri = "ws://" + host + ":" + port;
    }

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void addExtraHeaders(HashMap<String, String> headers) {
        extraHeaders.putAll(headers);
    }

    public synchronized void connect(GameSocketClientWrapper.GameWebSocketCallback callback) {
        close();
        OkHttpClient client = httpClient.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder request = new Request.Builder().url(serverUri);
        for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        Logger.verbose(TAG, "connect " + serverUri);
        wrapper = new GameSocketClientWrapper(callback);
        webSocket = client.newWebSocket(request.build(), wrapper);
    }

    public void reconnect(GameSocketClientWrapper.GameWebSocketCallback callback) {
        connect(callback);
    }

    /**
     * Closes with the normal code 1000; no disconnect is reported for a close asked for here.
     */
    public synchronized void close() {
        if (webSocket != null) {
            wrapper.release();
            webSocket.close(1000, null);
            webSocket = null;
            wrapper = null;
        }
    }

    public synchronized void sendMessage(String message) {
        if (webSocket != null) {
            webSocket.send(message);
        }
    }

    /**
     * okhttp sends no ping frame on request, so the keep-alive is a text frame "ping".
     */
    public void ping() {
        sendMessage("ping");
    }
}
