package com.lorvelix.network.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import campus.protocol.messages.qd_mailer;

import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.model.InitLoginReq;
import com.lorvelix.protocol.util.Rc4Codec;
import com.lorvelix.testing.Loopback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IM socket frames: int32 length including itself, RC4 payload, four zero bytes as heartbeat, 5 MiB at most. */
@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    @Test
    public void framesGoBothWaysAndAnOversizeLengthEndsTheLoop() throws Exception {
        List<byte[]> received = new CopyOnWriteArrayList<>();
        Throwable[] ended = new Throwable[1];
        SocketClient client = new SocketClient(new SocketListener() {
            public void onConnected() {
            }

            public void onDisconnected() {
            }

            public void onDataReceived(byte[] data) {
                received.add(data);
            }
        });
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread reader = new Thread(() -> {
                try {
                    client.connect("127.0.0.1", server.getLocalPort());
                    client.receiveLoop();
                } catch (Throwable e) {
                    ended[0] = e;
                }
            });
            reader.start();
            Socket peer = server.accept();
            peer.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(peer.getInputStream());
            DataOutputStream out = new DataOutputStream(peer.getOutputStream());

            Loopback.await(client::isConnected);
            client.send(new InitLoginReq("r1").encode());
            byte[] payload = new byte[in.readInt() - 4];
            in.readFully(payload);
            qd_mailer login = qd_mailer.ADAPTER.decode(Rc4Codec.decrypt(payload, Protocol.getDefaultKey()));
            assertEquals(Integer.valueOf(100000), login.mailer_type);
            assertEquals("r1", login.request_set.qd_init_login.client_ram);

            byte[] body = Rc4Codec.encrypt(qd_mailer.ADAPTER.encode(
                    new qd_mailer.Builder().mailer_serial(5L).mailer_type(300001).build()), Protocol.getDefaultKey());
            Thread writer = new Thread(() -> {
                try {
                    out.writeInt(0);
                    out.writeInt(4 + body.length);
                    out.write(body);
                    out.write(new byte[]{'q', 'd', 0, 0, 0, 9, 1, 2, 3});
                    out.writeInt(4 + 5 * 1024 * 1024);
                    out.write(new byte[5 * 1024 * 1024]);
                    out.flush();
                } catch (Exception e) {
                    // the reader stopped early; the checks below tell
                }
            });
            writer.setDaemon(true);
            writer.start();
            Loopback.await(() -> received.size() == 4);
            assertTrue(Protocol.isPingData(received.get(0)));
            assertEquals(Long.valueOf(5), Protocol.compostToMsg(received.get(1)).mailer_serial);
            assertArrayEquals(new byte[]{1, 2, 3}, received.get(2));
            assertEquals(5 * 1024 * 1024, received.get(3).length);

            out.writeInt(4 + 5 * 1024 * 1024 + 1);
            out.flush();
            reader.join(10000);
            assertTrue(String.valueOf(ended[0]), ended[0] instanceof RuntimeException
                    && "length large!!!".equals(ended[0].getMessage()));
            peer.close();
        }
        client.close();
    }
}
