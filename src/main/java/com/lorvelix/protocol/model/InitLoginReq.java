package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_init_login_req;
import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_request;

import com.lorvelix.protocol.base.MsgReq;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.base.QdMailerType;
import com.lorvelix.protocol.util.Rc4Codec;

/**
 * 登录第一步：发送客户端随机数。登录阶段的包使用默认密钥加密。
 */
public class InitLoginReq extends MsgReq {
    private static final String TAG = InitLoginReq.class.getSimpleName();

    private String clientRam;

    public InitLoginReq(String clientRam) {
        super(QdMailerType.QD_REQUEST.QD_INIT_LOGIN_REQ, null);
        this.clientRam = clientRam;
    }

    @Override
    public byte[] encode() {
        qd_init_login_req initLogin = new qd_init_login_req.Builder().client_ram(clientRam).build();
        qd_request qdRequest = new qd_request.Builder().qd_init_login(initLogin).build();
        qd_mailer mailer = Protocol.composeQdMailer(mailerSerial, qdRequest, mailerType, senderJid);
        dumpReqStr(TAG, mailer.toString());
        return addLen(Rc4Codec.encrypt(qd_mailer.ADAPTER.encode(mailer), Protocol.getDefaultKey()));
    }
}
