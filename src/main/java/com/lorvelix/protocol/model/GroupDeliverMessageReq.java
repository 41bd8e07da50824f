package com.lorvelix.protocol.model;

import campus.protocol.messages.gp_deliver_message_req;
import campus.protocol.messages.gp_mailer;
import campus.protocol.messages.gp_request;

import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.base.QdMailerType;
import com.lorvelix.session.UserSession;

import okio.ByteString;

/**
 * 群消息：gp_mailer 编码后作为业务请求（qd_service）发送。
 */
public class GroupDeliverMessageReq extends ServiceReq {
    public GroupDeliverMessageReq(String gid, int msgType, byte[] content, int gstat, String reserve) {
        gp_deliver_message_req.Builder deliverBuilder = new gp_deliver_message_req.Builder().refer_to(gid)
                .message_type(msgType).message_body(ByteString.of(content)).gstat(gstat);
        if (reserve != null) deliverBuilder.message_extra(ByteString.encodeUtf8(reserve));
        gp_request request = new gp_request.Builder().gp_deliver_message(deliverBuilder.build()).build();
        requestBytes = gp_mailer.ADAPTER.encode(Protocol.composeGpMailer(mailerSerial, QdMailerType.GP_REQUEST.GP_DELIVER_MESSAGE_REQ,
                UserSession.getCurrentUser().jid, request));
    }
}
