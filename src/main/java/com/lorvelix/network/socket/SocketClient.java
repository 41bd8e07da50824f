/*
 * Keeps one blocking TCP connection and splits its byte stream into length-prefixed frames for a
 * SocketListener. connect opens the socket and its data streams and reports onConnected. send
 * writes bytes that are already framed. receiveLoop blocks reading frames until the stream ends or
 * fails, handing each payload or heartbeat to the listener. close tears everything down and
 * reports onDisconnected. The socket and stream fields are shared state that close() nulls, and
 * receiveLoop and readSome check for that.
 */
package com.lorvelix.network.socket;

import com.lorvelix.connection.ConnectManager;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.util.IntPacket;
import com.lorvelix.util.Logger;
import com.lorvelix.util.TcLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {

    private static final String tag = SocketClient.class.getSimpleName();

    private Socket socket;
    private DataOutputStream output;
    private DataInputStream input;
    private SocketListener listener;
    /**
     * Connect timeout in milliseconds (30 seconds).
     */
    private int timeout = 30 * 1000;

    public SocketClient(SocketListener connListener) {
        listener = connListener;
    }

    /**
     * Any existing socket is closed first, without notifying the listener. Streams are created and
     * onConnected fires only after connect succeeds; a failed or timed-out connect throws
     * IOException and leaves the streams unset.
     */
    public void connect(String host, int port) throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        socket = new Socket();
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        socket.connect(remoteAddress, timeout);
        if (isConnected()) {
            Logger.info(tag, "connect " + host + ":" + port + " suc.");
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
            if (listener != null) {
                listener.onConnected();
            }
        }
    }

    public boolean isConnected() {
        return (socket != null) ? socket.isConnected() : false;
    }

    /**
     * 发包
     *
     * @param body 包体数据，已含长度
     * @throws IOException
     */
    public void send(byte[] body) throws IOException {
        // Does nothing when there is no output stream or body is null, so a send after close is
        // silently dropped.
        if (output != null && body != null) {
            output.write(body);
            output.flush();
        }
    }

    /**
     * Errors from shutting down input or output are ignored so that the close can continue. The
     * finally block notifies the listener and clears all fields even when there was no socket, so
     * it runs the same way on repeated calls.
     */
    public void close() {
        try {
            if (socket != null) {
                try {
                    if (!socket.isInputShutdown()) {
                        socket.shutdownInput();
                    }
                    if (!socket.isOutputShutdown()) {
                        socket.shutdownOutput();
                    }
                } catch (IOException e) {
                    Logger.info(tag, "shutdown socket exception, continue closing.");
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                socket.close();
            }
        } catch (Exception e) {
            Logger.info(tag, "close socket exception. here goto finally, so don't care.");
            e.printStackTrace();
        } finally {
            if (listener != null) {
                listener.onDisconnected();
            }
            output = null;
            input = null;
            socket = null;
        }
    }

    /**
     * Blocks the calling thread until the connection ends. Each frame starts with two header
     * bytes. When Protocol.isFlag marks them as a flag, the next four bytes hold the length;
     * otherwise the two header bytes and the next two form it. The length counts the header bytes
     * already read, so a non-flag frame of length 10 carries 10 - 2 - 2 = 6 payload bytes, and a
     * flag frame of length 10 carries 10 - 2 - 4 = 4.
     */
    public void receiveLoop() throws IOException {
        if (input == null) {
            return;
        }

        while (true) {
            // 更新心跳计时器
            ConnectManager.getInstance().scheduleReadTimeout();

            // len byte数组 长度至少2位
            byte[] lenPkt = new byte[2];
            // read may return fewer bytes than asked for. A result of -1 (end of stream) or 0 ends
            // the loop, and a single byte is topped up with readFully below.
            int count = input.read(lenPkt);
            Logger.info(tag, "read count >>> " + count);

            // close() on another thread clears input, so a null here also ends the loop.
            if (input == null || count <= 0) {
                Logger.info(tag, "connection exception!!!!!");
                break;
            }
            if (count == 1) {
                input.readFully(lenPkt, 1, 1);
            }

            // 计算应该去读几位
            byte[] signed_lenPkt = new byte[Protocol.isFlag(lenPkt) ? 4 : 2];
            // 读取剩下的位置，构建shortlen
            input.readFully(signed_lenPkt);

            // 保证长度一致。
            byte[] shortLen = Protocol.isFlag(lenPkt) ? signed_lenPkt : new byte[]{lenPkt[0], lenPkt[1], signed_lenPkt[0], signed_lenPkt[1]};
            IntPacket intPacket = new IntPacket();
            intPacket.readFrom(shortLen, 0);

            int slen = intPacket.getValue();

            // A zero length is a heartbeat with no payload; the listener receives the four length
            // bytes in place of data.
            if (slen == 0) {  // heartbeat
                if (listener != null) {
                    listener.onDataReceived(shortLen);
                }
                continue;
            }

            int dataLen = slen;

            // 去掉标志位
            dataLen -= 2;
            // 去掉已经获取到的内容
            dataLen -= signed_lenPkt.length;
            // 长度异常：记录包头后抛出
            if (dataLen > 1024 * 1024 * 5) {
                try {
                    String logData = "lenData:";
                    for (int i = 0; i < shortLen.length; i++) {
                        logData += ((int) shortLen[i]) + "|";
                    }

                    String outputString = logData + "header:";
                    for (int i = 0; i < lenPkt.length; i++) {
                        outputString += ((int) lenPkt[i]) + "|";
                    }

                    TcLogger.logDebug("SocketBase-read-lengthError:" + outputString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                throw new RuntimeException("length large!!!");
            }

            byte[] data = new byte[dataLen];
            if (input == null) {
                return;
            }
            int len = 0;
            try {
                // readSome returns the count of bytes read or throws EOFException at end of
                // stream; the loop repeats until dataLen bytes have arrived.
                len += readSome(data, len, (dataLen - len));
                while (len < dataLen) {
                    len += readSome(data, len, (dataLen - len));
                }

                if (listener != null) {
                    listener.onDataReceived(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                TcLogger.logDebug("SocketBase-read-readException:" + e.getMessage());
                // A failure before the payload is complete ends the loop. A failure after it is
                // complete, such as one from the listener, is logged and the next frame is read.
                if (len < dataLen) {
                    break;
                }
                continue;
            }
        }
    }

    /**
     * Reads through a local copy of input so that a concurrent close() cannot null it between the
     * check and the read; end of stream becomes an EOFException.
     */
    private int readSome(byte[] data, int off, int count) throws IOException {
        DataInputStream in = input;
        int n = (in != null) ? in.read(data, off, count) : -1;
        if (n < 0) {
            throw new EOFException("stream closed");
        }
        return n;
    }
}
