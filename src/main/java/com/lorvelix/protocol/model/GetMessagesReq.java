package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_get_messages_req;
import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_request;

import com.lorvelix.protocol.base.MsgReq;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.base.QdMailerType;
import com.lorvelix.protocol.base.RC4Key;
import com.lorvelix.protocol.util.Rc4Codec;
import com.lorvelix.session.UserSession;

/**
 * 拉取 fromMsgId 之后的单聊消息，最多 count 条。
 */
public class GetMessagesReq extends MsgReq {
    private static final String TAG = GetMessagesReq.class.getSimpleName();

    private long fromMsgId;
    private int count;

    public GetMessagesReq(long fromMsgId, int count) {
        super(QdMailerType.QD_REQUEST.QD_GET_MESSAGES_REQ, UserSession.getCurrentUser().jid);
        this.fromMsgId = fromMsgId;
        this.count = count;
    }

    @Override
    public byte[] encode() {
        qd_get_messages_req getMessages = new qd_get_messages_req.Builder().message_id(fromMsgId).count(count).build();
        qd_request qdRequest = new qd_request.Builder().qd_get_messages(getMessages).build();
        qd_mailer mailer = Protocol.composeQdMailer(mailerSerial, qdRequest, mailerType, senderJid);
        dumpReqStr(TAG, mailer.toString());
        return addLen(Rc4Codec.encrypt(qd_mailer.ADAPTER.encode(mailer), RC4Key.getInstance().curKey));
    }
}
