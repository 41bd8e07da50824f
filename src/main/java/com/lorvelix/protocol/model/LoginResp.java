package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_login_resp;
import campus.protocol.messages.qd_mailer;

import com.lorvelix.protocol.base.MsgResp;
import com.lorvelix.protocol.util.ProtocolUtils;

public class LoginResp extends MsgResp {
    public long serverTimeStamp;
    public String sessionKey;

    public LoginResp(qd_mailer qdMailer) {
        super(qdMailer);
        qd_login_resp login = qdMailer.response_set.qd_login;
        serverTimeStamp = ProtocolUtils.convert(login.server_time);
        sessionKey = login.session_key;
    }
}
