package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_get_service_messages_resp;
import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_service_envelope;

import com.lorvelix.protocol.base.MsgResp;
import com.lorvelix.protocol.util.ProtocolUtils;

import java.util.List;

public class GetServiceMessagesResp extends MsgResp {
    private static final String TAG = GetServiceMessagesResp.class.getSimpleName();

    public int ret;
    public List<qd_service_envelope> serviceEnvelopes;

    public GetServiceMessagesResp(qd_mailer qdMailer) {
        super(qdMailer);
        qd_get_service_messages_resp getServiceMessages = qdMailer.response_set.qd_get_service_messages;
        ret = ProtocolUtils.convert(getServiceMessages.result_code);
        serviceEnvelopes = getServiceMessages.service_envelopes;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(TAG).append("[").append("ret:").append(ret)
                .append(", serviceEnvelopes:").append(serviceEnvelopes.size()).append("]").append(super.toString());
        return builder.toString();
    }
}
