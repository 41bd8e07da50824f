package com.lorvelix.protocol.base;

import campus.protocol.messages.qd_mailer;

import com.lorvelix.protocol.util.ProtocolUtils;

/**
 * 服务器回包的公共部分，取自 qd_mailer。
 */
public abstract class MsgResp {

    protected long mailerSerial;
    protected int mailerType;
    public String senderJid;
    protected int resultCode;

    public MsgResp(qd_mailer qdMailer) {
        this.mailerSerial = ProtocolUtils.convert(qdMailer.mailer_serial);
        this.mailerType = ProtocolUtils.convert(qdMailer.mailer_type);
        this.senderJid = qdMailer.sender_jid;
        this.resultCode = ProtocolUtils.convert(qdMailer.result_code);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MsgResp").append("[").append("mailerSerial:").append(mailerSerial)
                .append(", mailerType:").append(mailerType)
                .append(", senderJid:").append(senderJid)
                .append(", resultCode:").append(resultCode).append("]");
        return builder.toString();
    }
}
