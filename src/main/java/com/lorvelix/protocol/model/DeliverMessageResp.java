package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_deliver_message_resp;
import campus.protocol.messages.qd_mailer;

import com.lorvelix.protocol.base.MsgResp;
import com.lorvelix.protocol.util.ProtocolUtils;

public class DeliverMessageResp extends MsgResp {
    private static final String TAG = DeliverMessageResp.class.getSimpleName();

    public int ret;
    public Long serverTimestamp;

    public DeliverMessageResp(qd_mailer qdMailer) {
        super(qdMailer);
        qd_deliver_message_resp deliver = qdMailer.response_set.qd_deliver_message;
        ret = ProtocolUtils.convert(deliver.result_code);
        serverTimestamp = ProtocolUtils.convert(deliver.server_time);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(TAG).append("[").append("ret:").append(ret)
                .append(", serverTimestamp:").append(serverTimestamp).append("]").append(super.toString());
        return builder.toString();
    }
}
