/*
 * Owns one socket connection on its own thread. It connects, starts a WriteTask that moves
 * PacketManager's queued requests onto the socket, then blocks in the receive loop until the
 * socket fails. A read or write failure closes the socket and stops the writer, and while the
 * thread is still marked running it asks ConnectManager for a delayed reconnect. The constructor
 * starts the thread itself.
 */
package com.lorvelix.connection;

import com.lorvelix.engine.LoginEngine;
import com.lorvelix.network.socket.SocketClient;
import com.lorvelix.network.socket.SocketListener;
import com.lorvelix.protocol.base.MsgReq;
import com.lorvelix.util.LoopTask;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TrackLog;

import java.io.IOException;
import java.util.Arrays;

public class ConnectionThread extends Thread {
    private static final String TAG = ConnectionThread.class.getSimpleName();
    private SocketClient socket;
    /**
     * disconnect clears this, so the loop in run ends after the first session; any further attempt
     * goes through ConnectManager's backoff.
     */
    private boolean running = false;
    /**
     * Set after a successful connect and never cleared here; the writer sends nothing until it is
     * true.
     */
    private boolean connected = false;
    private WriteTask writer;
    private int port = -1;
    private String host;

    public ConnectionThread(SocketListener listener, String host, int port) {
        socket = new SocketClient(listener);
        writer = new WriteTask();
        this.host = host;
        this.port = port;
        this.running = true;
        // The current connection is stored before it runs: the writer is woken through this field,
        // and the login reply can come back before the constructor returns.
        ConnectManager.getInstance().connectionThread = this;
        this.start();
    }

    @Override
    public void run() {
        // Thrown on the new thread itself, so the constructor's caller never sees it.
        if (host == null || port == -1) {
            throw new NullPointerException("not set address");
        }
        while (running) {
            Logger.verbose(TAG, "run---request----synchronized");
            synchronized (this) {
                Logger.verbose(TAG, "run---has----synchronized");
                try {
                    socket.connect(host, port);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed connect is reported to LoginEngine and ends the thread without a
                    // backoff reconnect.
                    LoginEngine.getInstance().onSocketConnectFailed();
                    socket.close();
                    return;
                }
                Logger.verbose(TAG, "run---free----synchronized");
            }
            Logger.verbose(TAG, "run---real---free----synchronized");
            connected = true;
            // The writer is started only once the socket is connected.
            writer.start();
            try {
                Logger.info(TAG, "read >>>>>>> ");
                socket.receiveLoop();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info(TAG, "read exception >>> " + e.getMessage());
            } finally {
                Logger.info(TAG, "debug ----------------------->before ");
                Logger.info(TAG, "read block connect disconnected.");
                TrackLog.log("Socket read thread disconnected so reconnected.");
                Logger.info(TAG, "debug ----------------------->after ");
                // Passing running reconnects only if shutdown has not already cleared it; a
                // receive loop that ends on its own reconnects with backoff.
                disconnect(running);
            }
        }
    }

    /**
     * Closes the connection without scheduling a reconnect.
     */
    public void shutdown() {
        disconnect(false);
    }

    /**
     * Both the reader and the writer end up here, so one failure can call this twice. A write
     * failure passes true and schedules a reconnect; the reader then fails on the closed socket
     * and calls again with running already false, so no second reconnect is scheduled.
     */
    public void disconnect(boolean reconnect) {
        running = false;
        writer.stop();
        socket.close();
        if (reconnect) {
            ConnectManager.getInstance().reconnectWithBackoff();
        }
    }

    /**
     * PacketManager calls this through notifyWriter whenever a request is queued, to wake the
     * writer.
     */
    public void requestWrite() {
        Logger.verbose(TAG, "shouldWrite");
        if (writer != null)
            writer.signal();
        Logger.verbose(TAG, "shouldWrite---end");
    }

    /**
     * Returns false after a send failure, which has already torn down the connection; the writer
     * does not check the result.
     */
    private boolean write(byte[] data) {
        boolean succ = true;
        try {
            socket.send(data);
        } catch (IOException e) {
            Logger.info(TAG, "exception  >>> " + e.getMessage());
            e.printStackTrace();
            Logger.info(TAG, "read block connect disconnected.");
            disconnect(running);
            TrackLog.log("Socket write thread disconnected so reconnected.");
            succ = false;
        }
        return succ;
    }

    public boolean isRunning() {
        return running;
    }

    private class WriteTask extends LoopTask {

        public WriteTask() {
            super(WriteTask.class.getSimpleName());
        }

        @Override
        public void onLoop() {
            if (connected) {
                MsgReq request = PacketManager.getInstance().nextRequest();
                // When nothing is left to send while logged in, the keep-alive is re-armed before
                // the writer waits for the next signal.
                if (request == null) {
                    if (LoginEngine.getInstance().loggedIn) {
                        ConnectManager.getInstance().startKeepAlive();
                    }
                    waitForWork();
                } else {
                    try {
                        // An encode error is logged, that request is dropped, and the loop moves
                        // on to the next one.
                        byte[] data = request.encode();
                        if(data != null) {
                            Logger.info(TAG, Arrays.toString(data));
                            Logger.info(TAG, "length  >>> " + data.length);
                        }
                        write(data);
                    } catch (Exception e) {
                        Logger.info(TAG, "process exception >>> " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
