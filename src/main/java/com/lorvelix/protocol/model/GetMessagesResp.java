package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_get_messages_resp;
import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;

import com.lorvelix.protocol.base.MsgResp;
import com.lorvelix.protocol.util.ProtocolUtils;

import java.util.List;

public class GetMessagesResp extends MsgResp {
    private static final String TAG = GetMessagesResp.class.getSimpleName();

    public List<qd_message> messages;
    public long lastMessageId;

    public GetMessagesResp(qd_mailer qdMailer) {
        super(qdMailer);
        qd_get_messages_resp getMessages = qdMailer.response_set.qd_get_messages;
        messages = getMessages.messages;
        lastMessageId = ProtocolUtils.convert(getMessages.last_message_id);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(TAG).append("[").append("messages:").append(messages.size())
                .append(", lastMessageId:").append(lastMessageId).append("]").append(super.toString());
        return builder.toString();
    }
}
