package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_deliver_message_req;
import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_request;

import com.lorvelix.protocol.base.MsgReq;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.base.QdMailerType;
import com.lorvelix.protocol.base.RC4Key;
import com.lorvelix.protocol.util.Rc4Codec;

import okio.ByteString;

/**
 * 单聊消息：body 为消息内容，reserve 为附加的 JSON，放在 message_extra 中。
 */
public class DeliverMessageReq extends MsgReq {
    private static final String TAG = DeliverMessageReq.class.getSimpleName();

    private byte[] body;
    private String reserve;
    private int msgType;
    private String toJid;

    public DeliverMessageReq(byte[] body, String reserve, int msgType, String senderJid, String toJid) {
        super(QdMailerType.QD_REQUEST.QD_DELIVER_MESSAGE_REQ, senderJid);
        this.body = body;
        this.reserve = reserve;
        this.msgType = msgType;
        this.toJid = toJid;
    }

    @Override
    public byte[] encode() {
        qd_deliver_message_req.Builder deliverBuilder = new qd_deliver_message_req.Builder().receiver_jid(toJid)
                .message_type(msgType).message_body(ByteString.of(body));
        if (reserve != null) deliverBuilder.message_extra(ByteString.encodeUtf8(reserve));
        qd_request qdRequest = new qd_request.Builder().qd_deliver_message(deliverBuilder.build()).build();
        qd_mailer mailer = Protocol.composeQdMailer(mailerSerial, qdRequest, mailerType, senderJid);
        dumpReqStr(TAG, mailer.toString());
        return addLen(Rc4Codec.encrypt(qd_mailer.ADAPTER.encode(mailer), RC4Key.getInstance().curKey));
    }
}
