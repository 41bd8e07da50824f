package com.lorvelix.network.socket;

/**
 * Events of one socket connection, called from the connection thread.
 */
public interface SocketListener {

    void onConnected();

    void onDisconnected();

    void onDataReceived(byte[] data);
}
