/*
 * Keeps one game room's connection on the shared socket client. Outgoing actions are wrapped in an
 * envelope carrying the user's jid and the room id, serialized to JSON and sent. Server messages
 * arrive through socketCallback, are routed by their action name and reach the RoomCallback on the
 * main thread. enterRoom must come first: the enter request it stores is resent by onOpen whenever
 * the socket opens, and its presence tells onDisconnect to schedule a reconnect. A handler drives
 * a 30-second ping loop and a delayed reconnect task capped at five tries, a cap that resets
 * whenever a message arrives.
 */
package com.lorvelix.happy.ui.model;

import android.os.Handler;
import android.text.TextUtils;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.game.data.ActionMsg;
import com.lorvelix.game.data.CommonShowMsg;
import com.lorvelix.game.data.EnterInfo;
import com.lorvelix.game.data.GameChangeInfo;
import com.lorvelix.game.data.KickReq;
import com.lorvelix.game.data.KickoutMsg;
import com.lorvelix.game.data.SeatInfo;
import com.lorvelix.game.data.SeatReq;
import com.lorvelix.game.data.ServerException;
import com.lorvelix.game.data.SystemMsg;
import com.lorvelix.game.data.TimerInfo;
import com.lorvelix.game.data.VisitorList;
import com.lorvelix.session.UserSession;
import com.lorvelix.ui.input.MainThreadUtil;
import com.lorvelix.util.Logger;
import com.lorvelix.session.NetworkState;
import com.google.gson.Gson;

import java.util.HashMap;

import org.cocos2dx.socket.GameSocketClient;
import org.cocos2dx.socket.GameSocketClientWrapper;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRoomModel {

    /**
     * Serializes outgoing ActionMsg envelopes; incoming bodies are parsed with jsonParser instead.
     */
    private Gson gson;
    private Gson jsonParser;
    /**
     * Captured once at construction from the current user and stamped on every envelope built by
     * send.
     */
    private String jid;
    private long roomId;
    /**
     * Non-null means the room should be entered or re-entered. onOpen resends it, onDisconnect
     * only reconnects while it is set, and leaveRoom nulls it.
     */
    private EnterInfo enterInfo;

    /**
     * Obtained through GameSocketClient.getInstance(), so connection state is read from that
     * instance rather than kept here.
     */
    private GameSocketClient socketClient;

    private RoomCallback listener;
    /**
     * One-shot: the visitors reply handler invokes it once and then clears it.
     */
    private NetCallback<VisitorList, String> visitorCallback;

    private String host;
    private String port;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this model; the ping and reconnect tasks and the onDisconnect work run there.
     */
    private Handler handler = new Handler();


    /**
     * Only stores settings; no connection is made until enterRoom.
     */
    public GameRoomModel(long roomId, String host, String port, RoomCallback listener) {
        this.jid = UserSession.getCurrentUser().jid;
        this.socketClient = GameSocketClient.getInstance();
        this.roomId = roomId;
        this.host = host;
        this.port = port;
        this.gson = new Gson();
        this.jsonParser = new Gson();
        this.listener = listener;


    }

    /**
     * enterInfo is cleared before close() so that any onDisconnect caused by the close sees null
     * and schedules no reconnect. Removing reconnectTask and clearing the flag also drops a
     * pending retry.
     */
    public void leaveRoom() {
        this.enterInfo = null;
        handler.removeCallbacks(reconnectTask);
        reconnecting = false;
        if (socketClient.isConnect()) {
            socketClient.close();
        }
    }

    public void changeGame(String gameId) {
        GameChangeInfo gameChangeInfo = new GameChangeInfo();
        gameChangeInfo.gameId = gameId;
        send("client_room_change_game", gameChangeInfo);
    }

    /**
     * On an open socket the enter request goes out at once. Otherwise the socket is configured
     * (URI, 30 s timeout, identity headers) and connected, and onOpen sends the stored request.
     * room_token is set only when non-empty.
     */
    public void enterRoom(String room_token) {
        this.enterInfo = new EnterInfo();
        enterInfo.userinfo = UserSession.getUserInfo().toSimple();
        enterInfo.user_token = UserSession.getCurrentUser().game_token;
        if (!TextUtils.isEmpty(room_token)) {
            enterInfo.room_token = room_token;
        }
        if (socketClient.isConnect()) {
            send("client_room_enter", enterInfo);
        } else {
            socketClient.setServerURI(host, port);
            socketClient.setConnectTimeout(30000);
            // Capacity 4 matches the four identity headers added below.
            HashMap<String, String> extraHeaders = new HashMap<>(4);
            extraHeaders.put("X-Qudian-Jid", UserSession.getCurrentUser().jid);
            extraHeaders.put("X-Qudian-Gametoken", UserSession.getCurrentUser().game_token);
            extraHeaders.put("X-Qudian-Deviceid", UserSession.getCurrentUser().deviceId);
            extraHeaders.put("X-Qudian-Appver", "1.1.0");
            socketClient.addExtraHeaders(extraHeaders);
            Logger.verbose("RoomModel", "connect---->" + host + "::" + port);
            socketClient.connect(socketCallback);
        }
    }

    public void sitDown(int pos) {
        SeatReq seatReq = new SeatReq();
        seatReq.seatNum = pos;
        send("client_room_sit", seatReq);
    }

    public void visit() {
        send("client_room_visit", null);
    }

    /**
     * Only the latest callback is kept. If a request is still pending, its callback is replaced
     * and never invoked.
     */
    public void requestVisitors(NetCallback<VisitorList, String> visitorCallback) {
        this.visitorCallback = visitorCallback;
        send("client_room_seats_visitors", null);
    }

    public void ready() {
        send("client_room_ready", null);
    }

    public void leaveSeat() {
        send("client_room_left", null);
    }

    /**
     * Wraps plain text as a CommonShowMsg with chatType 0, the same shape the system-message case
     * builds for incoming server text.
     */
    public void sendChatMessage(String message) {
        CommonShowMsg msg = new CommonShowMsg();
        msg.chatType = 0;
        msg.chatBody = new CommonShowMsg.ChatBody();
        msg.chatBody.message = message;
        dispatchMessage(msg);
    }

    public void dispatchMessage(CommonShowMsg commonShowMsg) {
        send("dispatch_room_message", commonShowMsg);
    }

    /**
     * Sends the string as given, without the action/jid/roomId envelope; while disconnected it is
     * dropped.
     */
    public void sendRawMessage(String json) {
        if (socketClient.isConnect()) {
            socketClient.sendMessage(json);
        }
    }

    public void startGame() {
        send("room_owner_start_game", null);
    }

    public void kickUser(String jid) {
        KickReq req = new KickReq();
        req.jid = jid;
        send("client_room_kickout_user", req);
    }

    /**
     * Builds the envelope and leaves body unset when null. Nothing is queued: if the socket is not
     * connected, the message is discarded.
     */
    private <T> void send(String action, T body) {
        ActionMsg<T> msg = new ActionMsg<>();
        msg.action = action;
        msg.jid = jid;
        msg.roomId = roomId;
        if (body != null) {
            msg.body = body;
        }
        if (socketClient.isConnect()) {
            socketClient.sendMessage(gson.toJson(msg));
        }
    }

    private long pingTime;
    /**
     * pingTime starts at 0, so the first run passes the guard. Every onOpen posts this task, so
     * two chains can exist after a reconnect. The run arriving within 30 s of the last ping
     * returns without rescheduling, which collapses them back to one. The loop also stops while
     * disconnected and restarts at the next onOpen.
     */
    private Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - pingTime < 30000) {
                return;
            }
            if (!socketClient.isConnect())
                return;
            socketClient.ping();
            pingTime = System.currentTimeMillis();
            handler.postDelayed(this, 30000);
        }
    };

    /**
     * reconnecting keeps at most one reconnectTask pending. lastReconnectTime enforces at least 5
     * s between attempts. reconnectCount allows five attempts until a message resets it: after
     * five failures with no message received, later runs do nothing.
     */
    private boolean reconnecting;
    private long lastReconnectTime;
    private int reconnectCount;
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Cleared before the checks, so a later disconnect can schedule another attempt even
            // when this run skips.
            reconnecting = false;
            if (reconnectCount < 5 && null != socketClient && !socketClient.isConnect() &&
                    NetworkState.getInstance().isNetworkAvailable() &&
                    System.currentTimeMillis() - lastReconnectTime >= 5 * 1000) {
                lastReconnectTime = System.currentTimeMillis();
                socketClient.reconnect(socketCallback);
                reconnectCount++;
                Logger.verbose("RoomModel", "reconnect---times:" + reconnectCount);
            }
        }
    };

    /**
     * Manual reconnect. It bypasses the attempt cap and the 5-second spacing, but still requires a
     * stored enter request and an available network.
     */
    public void reconnect() {
        if (enterInfo != null && null != socketClient && NetworkState.getInstance().isNetworkAvailable()) {
            socketClient.reconnect(socketCallback);
        }
    }

    /**
     * Shared by connect and both reconnect paths, so re-entry, pinging and reconnect scheduling
     * behave the same on every connection.
     */
    private GameSocketClientWrapper.GameWebSocketCallback socketCallback = new GameSocketClientWrapper.GameWebSocketCallback() {
        @Override
        public void onOpen() {
            Logger.verbose("RoomModel", "onOpen");
            if (enterInfo != null) {
                send("client_room_enter", enterInfo);
            }
            // Starts the ping loop 30 s after the socket opens.
            handler.postDelayed(pingTask, 30000);
            // The listener's connection callback is posted through MainThreadUtil rather than
            // called on the socket callback's thread.
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectionChanged(true);
                }
            });
        }

        @Override
        public void onMessage(String message) {
            final String msg = message;
            Logger.verbose("RoomModel", "onMessage::" + message);
            // Any inbound message counts as a live connection and restores the full five reconnect
            // attempts.
            reconnectCount = 0;
            // Called directly on the socket callback's thread, before and outside the main-thread
            // post used for every other listener method.
            listener.onRawMessage(msg);

            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    KickoutMsg kickoutMsg;
                    SeatInfo seatInfo;
                    TimerInfo timerInfo;
                    SystemMsg systemMsg;
                    CommonShowMsg commonShowMsg;
                    VisitorList visitorList;

                    Logger.verbose("action---", msg);
                    // Both default to empty. If the message is not valid JSON, action stays "" and
                    // the switch matches no case. body stays "" when there is no object under
                    // "body".
                    String body = "";
                    String action = "";
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        action = jsonObject.getString("action");
                        if (jsonObject.optJSONObject("body") != null) {
                            body = jsonObject.optJSONObject("body").toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Actions with no case are ignored.
                    switch (action) {
                        case "server_exception":
                            ServerException serverException = jsonParser.fromJson(body, ServerException.class);
                            listener.onServerError(serverException.type, serverException.message);
                            break;
                        case "server_room_seats":
                            seatInfo = jsonParser.fromJson(body, SeatInfo.class);
                            if (listener != null)
                                listener.onSeatsChanged(seatInfo);
                            break;

                        // Delivered only to a pending requestVisitors callback, which is then
                        // cleared so a later unsolicited list is ignored.
                        case "server_room_seats_visitors":
                            visitorList = jsonParser.fromJson(body, VisitorList.class);
                            if (visitorCallback != null) {
                                visitorCallback.onSuccess(visitorList);
                                visitorCallback = null;
                            }
                            break;

                        // Seats are updated before onGameStart, so the listener already has the
                        // starting seat layout when the start is announced.
                        case "server_room_game_start":
                            seatInfo = jsonParser.fromJson(body, SeatInfo.class);
                            listener.onSeatsChanged(seatInfo);
                            listener.onGameStart();
                            break;

                        case "server_room_timer":
                            timerInfo = jsonParser.fromJson(body, TimerInfo.class);
                            listener.onTimer(timerInfo.seconds);
                            break;

                        // The server text is rewrapped as a chatType 0 CommonShowMsg, so system
                        // notices reach the UI through onChatMessage like chat.
                        case "server_room_system_message":
                            systemMsg = jsonParser.fromJson(body, SystemMsg.class);

                            commonShowMsg = new CommonShowMsg();
                            commonShowMsg.chatType = 0;
                            commonShowMsg.chatBody = new CommonShowMsg.ChatBody();
                            commonShowMsg.chatBody.message = systemMsg.message;

                            listener.onChatMessage(commonShowMsg);
                            break;

                        case "dispatch_room_message":
                            commonShowMsg = jsonParser.fromJson(body, CommonShowMsg.class);
                            listener.onChatMessage(commonShowMsg);
                            break;

                        case "server_room_kickout_user":
                            kickoutMsg = jsonParser.fromJson(body, KickoutMsg.class);
                            listener.onKickout(kickoutMsg);
                            break;

                        // The body is not read; a KickoutMsg with type 1 is built here and handed
                        // to onKickout.
                        case "server_clear_user":
                            kickoutMsg = new KickoutMsg();
                            kickoutMsg.type = 1;
                            listener.onKickout(kickoutMsg);
                            break;

                        case "server_room_change_game":
                            seatInfo = jsonParser.fromJson(body, SeatInfo.class);
                            listener.onSeatsChanged(seatInfo);
                            break;


                    }
                }
            });
        }

        // Ignored when no enter request is stored, for example after leaveRoom. The work is posted
        // to the handler so the reconnecting flag is only touched on its thread. isConnect is
        // rechecked, so a connection restored in the meantime is not reported as lost. A single
        // retry is then scheduled 5 s later.
        @Override
        public void onDisconnect(int code, String reason) {
            if (enterInfo != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.warn("RoomModel", "onDisconnect");
                        if (!socketClient.isConnect()) {
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.warn("RoomModel", "onDisconnect--invoke");
                                    listener.onConnectionChanged(false);
                                }
                            });
                        }
                        if (!reconnecting) {
                            reconnecting = true;
                            handler.postDelayed(reconnectTask, 5000);
                        }

                    }
                });
            }
        }

        // Only logs. Reconnect scheduling depends on onDisconnect being called.
        @Override
        public void onError(Exception e) {
            Logger.warn("RoomModel", "onError");
        }
    };

    /**
     * Every method except onRawMessage is invoked from a MainThreadUtil post.
     */
    public interface RoomCallback {
        void onSeatsChanged(SeatInfo seatInfo);

        void onGameStart();

        void onTimer(int remainCount);

        void onConnectionChanged(boolean b);

        void onChatMessage(CommonShowMsg commonShowMsg);

        void onRawMessage(String message);

        void onKickout(KickoutMsg kickoutMsg);

        void onServerError(int type, String message);
    }
}
