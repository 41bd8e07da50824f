package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_get_service_messages_req;
import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_request;
import campus.protocol.messages.qd_service_envelope;

import com.lorvelix.protocol.base.MsgReq;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.base.QdMailerType;
import com.lorvelix.protocol.base.RC4Key;
import com.lorvelix.protocol.util.Rc4Codec;
import com.lorvelix.session.UserSession;

import java.util.List;

/**
 * 拉取群消息：每个 envelope 指定一个群（refer_to）和起始消息 id。
 */
public class GetServiceMessagesReq extends MsgReq {
    private static final String TAG = GetServiceMessagesReq.class.getSimpleName();

    private List<qd_service_envelope> serviceEnvelopes;

    public GetServiceMessagesReq(List<qd_service_envelope> serviceEnvelopes) {
        super(QdMailerType.QD_REQUEST.QD_GET_SERVICE_MESSAGES_REQ, UserSession.getCurrentUser().jid);
        this.serviceEnvelopes = serviceEnvelopes;
    }

    @Override
    public byte[] encode() {
        qd_get_service_messages_req getServiceMessages = new qd_get_service_messages_req.Builder()
                .service_envelopes(serviceEnvelopes).build();
        qd_request qdRequest = new qd_request.Builder().qd_get_service_messages(getServiceMessages).build();
        qd_mailer mailer = Protocol.composeQdMailer(mailerSerial, qdRequest, mailerType, senderJid);
        dumpReqStr(TAG, mailer.toString());
        return addLen(Rc4Codec.encrypt(qd_mailer.ADAPTER.encode(mailer), RC4Key.getInstance().curKey));
    }
}
