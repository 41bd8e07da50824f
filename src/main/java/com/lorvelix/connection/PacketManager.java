/*
 * Queues outgoing requests for the connection's writer and tracks which ones still await a reply.
 * Before login only the pending-login queue is served; after login the main queue is sorted and
 * its head is taken. A request that expects a reply is stored with a two-minute deadline, and its
 * callback is registered in CallbackManager. A main-thread check every two minutes runs the
 * callbacks of expired requests, drops those requests, and starts an auto-login if any expired.
 */
package com.lorvelix.connection;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorvelix.callback.TaskBase;
import com.lorvelix.engine.LoginEngine;
import com.lorvelix.protocol.base.MsgReq;
import com.lorvelix.protocol.base.QdMailerType;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PacketManager {
    /**
     * volatile lets getInstance skip the lock once the instance has been published.
     */
    private static volatile PacketManager instance;
    private static final String TAG = PacketManager.class.getSimpleName();
    private List<MsgReq> sendQueue;
    /**
     * Requests sent before login; enqueue puts a request here only when onConnected is true.
     */
    private List<MsgReq> pendingLoginQueue;

    /**
     * Maps a serial to its request and deadline for requests still awaiting a reply; entries leave
     * through removePending or on timeout.
     */
    private HashMap<Long, PendingEntry> unRespPackets;
    /**
     * Two minutes, which is also the check period. A request that expires just after a check is
     * noticed at the next one, about four minutes after it was queued.
     */
    private final long timeoutMillis;
    private Handler handler;
    private boolean timerRunning;
    public static long emptySerial = -1;

    private PacketManager() {
        sendQueue = new ArrayList<MsgReq>();
        pendingLoginQueue = new ArrayList<MsgReq>();
        unRespPackets = new HashMap<Long, PendingEntry>();
        timeoutMillis = 2 * 60 * 1000;
        handler = new Handler(Looper.getMainLooper());
    }

    public static PacketManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (PacketManager.class) {
            if (instance == null) {
                instance = new PacketManager();
            }
        }
        return instance;
    }

    /**
     * Expired entries are collected first and removed after the loop, since removing from the map
     * while iterating its entry set would throw.
     */
    public synchronized void checkUnRespTimeouts() {
        Logger.info(TAG, "UnRespPacketTimeoutTimer run");
        boolean hasTimeout = false;
        long currentTime = SystemClock.elapsedRealtime();
        List<MsgReq> timeoutPackets = new ArrayList<MsgReq>();
        for (Map.Entry<Long, PendingEntry> entry : unRespPackets.entrySet()) {
            PendingEntry pending = entry.getValue();
            if (currentTime >= pending.deadline) {
                hasTimeout = true;
                handleTimeout(pending.request);
                timeoutPackets.add(pending.request);
            }
        }
        for (MsgReq r : timeoutPackets) {
            removePending(r.getMailerSerial());
        }
        if (hasTimeout) {
            // One auto-login per pass, however many requests expired.
            LoginEngine.getInstance().autoLogin(false);
        }
    }

    private void handleTimeout(MsgReq msg) {
        Logger.info(TAG, "msg is unresp timeout -> msg:" + msg.toString());
        TaskBase taskBase = CallbackManager.getInstance().remove(msg.getMailerSerial());
        if (taskBase != null) {
            taskBase.run();
        }
    }


    /**
     * Every packet goes to the main queue and expects a reply. When not logged in and the request
     * is neither login type, an auto-login starts, but only while the app is in the foreground.
     * Meanwhile the request waits in the main queue, which nextRequest serves only after login.
     */
    public synchronized void addPacket(MsgReq msg, TaskBase taskBase) {
        Logger.verbose(TAG, "add---packet--start");
        enqueue(false, false, msg, taskBase);
        if (!LoginEngine.getInstance().loggedIn
                && msg.getMailerType() != QdMailerType.QD_REQUEST.QD_INIT_LOGIN_REQ
                && msg.getMailerType() != QdMailerType.QD_REQUEST.QD_LOGIN_REQ) {
            if (DisplayUtils.isAppForeground()) {
                Logger.verbose(TAG, "add---packet--doAutoLogin---start");
                LoginEngine.getInstance().autoLogin(false);
                Logger.verbose(TAG, "add---packet--doAutoLogin---end");
            }
        }
    }

    /**
     * The main queue is re-sorted on every call by MsgReq's own ordering, so the head is the
     * lowest-ordered request, not the oldest; the pending-login queue is served in arrival order.
     */
    public synchronized MsgReq nextRequest() {
        MsgReq request = null;
        if (LoginEngine.getInstance().loggedIn) {
            if (sendQueue.size() > 0) {
                Collections.sort(sendQueue);
                request = sendQueue.remove(0);
            }
        } else {
            if (pendingLoginQueue.size() > 0) {
                request = pendingLoginQueue.remove(0);
            }
        }
        return request;
    }


    /**
     * Pings skip reply tracking and always go to the main queue, whatever onConnected and
     * noResponse say.
     */
    public synchronized void enqueue(boolean onConnected,
                                     boolean noResponse, MsgReq request,
                                     TaskBase taskBase) {
        Logger.verbose(TAG, "add-start");
        if (request.isPing) {
            Logger.verbose(TAG, "add---isPing");
            sendQueue.add(request);
            notifyWriter();
            Logger.verbose(TAG, "add---isPing--end");
            return;
        }

        Logger.verbose(TAG, "add---notPing");
        Long serialId = request.getMailerSerial();
        Logger.verbose(TAG, "add---getSeriId");
        if (onConnected) {
            pendingLoginQueue.add(request);
        } else {
            sendQueue.add(request);
        }
        Logger.verbose(TAG, "add---shouldWrite--before");
        notifyWriter();
        Logger.verbose(TAG, "add---shouldWrite--end");
        // A second request with the same serial replaces the map entry, while CallbackManager
        // keeps the callback it already holds for that start.
        if (!noResponse) {
            Logger.verbose(TAG, "add---Resp--start");
            long deadline = SystemClock.elapsedRealtime() + timeoutMillis;
            unRespPackets.put(serialId, new PendingEntry(request, deadline));
            Logger.verbose(TAG, "add--CallBackManager.getInstance().add");
            // A null taskBase is accepted; CallbackManager ignores it, so a timeout then runs no
            // callback.
            CallbackManager.getInstance().add(taskBase);
            Logger.verbose(TAG, "add--CallBackManager.getInstance().add---end");
        }
    }

    /**
     * Does nothing until a ConnectionThread exists; requests queued before then simply stay in
     * their queues.
     */
    public void notifyWriter() {
        if (ConnectManager.getInstance().connectionThread != null) {
            ConnectManager.getInstance().connectionThread.requestWrite();
        }

    }

    public synchronized void removePending(Long serialId) {
        unRespPackets.remove(serialId);
    }

    public synchronized void startTimeoutTimer() {
        Logger.info(TAG, "startUnAckMsgTimeoutTimer  ");
        timerRunning = true;
        scheduleTimeoutCheck();
    }

    /**
     * Each run re-posts itself only while timerRunning is set; after stopTimeoutTimer the pending
     * run fires once and ends the chain.
     */
    private void scheduleTimeoutCheck() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timerRunning) {
                    checkUnRespTimeouts();
                    scheduleTimeoutCheck();
                }
            }
        }, 2 * 60 * 1000);
    }

    public void stopTimeoutTimer() {
        timerRunning = false;
    }

    private class PendingEntry {
        public MsgReq request;
        public long deadline;

        public PendingEntry(MsgReq request, long deadline) {
            this.request = request;
            this.deadline = deadline;
        }
    }

}
