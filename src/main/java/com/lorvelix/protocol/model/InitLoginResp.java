package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;

import com.lorvelix.protocol.base.MsgResp;

public class InitLoginResp extends MsgResp {
    private static final String TAG = InitLoginResp.class.getSimpleName();

    public String serverRam;

    public InitLoginResp(qd_mailer qdMailer) {
        super(qdMailer);
        serverRam = qdMailer.response_set.qd_init_login.server_ram;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(TAG).append("[").append("serverRam:").append(serverRam).append("]").append(super.toString());
        return builder.toString();
    }
}
