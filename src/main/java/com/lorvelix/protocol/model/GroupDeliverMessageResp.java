package com.lorvelix.protocol.model;

import campus.protocol.messages.gp_deliver_message_resp;
import campus.protocol.messages.qd_mailer;

import com.lorvelix.protocol.util.ProtocolUtils;

public class GroupDeliverMessageResp extends ServiceResp {
    private static final String TAG = GroupDeliverMessageResp.class.getSimpleName();

    public int timestamp;

    public GroupDeliverMessageResp(qd_mailer qdMailer) {
        super(qdMailer);
        gp_deliver_message_resp deliver = gpmailer.response.gp_deliver_message;
        ret = ProtocolUtils.convert(deliver.result_code);
        timestamp = (int) ProtocolUtils.convert(deliver.message_time);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(TAG).append("[").append("ret:").append(ret)
                .append(", timestamp:").append(timestamp).append("]").append(super.toString());
        return builder.toString();
    }
}
