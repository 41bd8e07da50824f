package campus.protocol.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import okio.ByteString;

import org.junit.Test;

/** Both mailers keep every field through a Wire encode and decode (the messages define no equals). */
public class MailerWireTest {

    @Test
    public void qdMailerRoundTrip() throws Exception {
        qd_message message = new qd_message.Builder().message_id(7L).message_type(1).sender_jid("u2")
                .message_body(ByteString.encodeUtf8("你好")).message_time(1700000000000L).build();
        qd_mailer mailer = new qd_mailer.Builder().mailer_serial(5L).mailer_type(200000).sender_jid("u1")
                .request_set(new qd_request.Builder().qd_deliver_message(new qd_deliver_message_req.Builder()
                        .receiver_jid("u2").message_type(1).message_body(ByteString.encodeUtf8("hi")).build()).build())
                .response_set(new qd_response.Builder().qd_get_messages(new qd_get_messages_resp.Builder()
                        .messages(Arrays.asList(message, message)).last_message_id(7L).build()).build())
                .result_code(0).build();
        byte[] bytes = qd_mailer.ADAPTER.encode(mailer);
        assertArrayEquals(new byte[]{0x08, 0x05, 0x10}, Arrays.copyOf(bytes, 3));
        qd_mailer back = qd_mailer.ADAPTER.decode(bytes);
        assertEquals(mailer.toString(), back.toString());
        assertArrayEquals(bytes, qd_mailer.ADAPTER.encode(back));
        assertEquals("你好", back.response_set.qd_get_messages.messages.get(1).message_body.utf8());
    }

    @Test
    public void gpMailerRoundTrip() throws Exception {
        gp_mailer mailer = new gp_mailer.Builder().mailer_serial(9L).mailer_type(400000).app_id("1003").sender_jid("u1")
                .request(new gp_request.Builder().gp_deliver_message(new gp_deliver_message_req.Builder()
                        .refer_to("42").message_type(2).message_body(ByteString.encodeUtf8("x")).gstat(-1).build()).build())
                .response(new gp_response.Builder().gp_deliver_message(new gp_deliver_message_resp.Builder()
                        .result_code(0).message_time(1L).build()).build())
                .build();
        byte[] bytes = gp_mailer.ADAPTER.encode(mailer);
        gp_mailer back = gp_mailer.ADAPTER.decode(bytes);
        assertEquals(mailer.toString(), back.toString());
        assertArrayEquals(bytes, gp_mailer.ADAPTER.encode(back));
        assertEquals(Integer.valueOf(-1), back.request.gp_deliver_message.gstat);
    }
}
