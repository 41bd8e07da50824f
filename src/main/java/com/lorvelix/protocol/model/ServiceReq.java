/*
 * Base for requests carried inside a generic service envelope. A subclass fills requestBytes, and
 * encode() wraps them with serviceId into qd_service_req, qd_request and a qd_mailer. It then runs
 * the mailer bytes through Rc4Codec.decrypt with RC4Key's current key and passes the result to
 * addLen.
 */
package com.lorvelix.protocol.model;

import okio.ByteString;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_request;
import campus.protocol.messages.qd_service_req;

import com.lorvelix.protocol.base.MsgReq;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.base.QdMailerType;
import com.lorvelix.protocol.base.RC4Key;
import com.lorvelix.protocol.util.Rc4Codec;

public abstract class ServiceReq extends MsgReq {
	private static final String TAG = ServiceReq.class.getSimpleName();
	
	/**
	 * Serialized inner request that encode() wraps unchanged as the service body.
	 */
	protected byte [] requestBytes;
	/**
	 * Used unless the one-argument constructor overrides it.
	 */
	private String serviceId = "10000001";
	
	public ServiceReq(){
		super(QdMailerType.QD_REQUEST.QD_SERVICE_REQ,null);
	}
	
	public ServiceReq(String serviceId){
		super(QdMailerType.QD_REQUEST.QD_SERVICE_REQ,null);
		this.serviceId = serviceId;
	}

	@Override
	public byte[] encode() {
		qd_service_req.Builder serviceBuilder = (new qd_service_req.Builder()).service_id(serviceId).request(ByteString.of(requestBytes));
		qd_request qdRequest = (new qd_request.Builder().qd_service(serviceBuilder.build()).build());
		return addLen(Rc4Codec.decrypt(qd_mailer.ADAPTER.encode(encodeReq(TAG, qdRequest)), RC4Key.getInstance().curKey));
	}
	
	/**
	 * 返回手Qd_mailer(末encode(只拼好到struct)
	 */
	protected qd_mailer encodeReq(String tag, qd_request request){		
			   
		qd_mailer mailer = Protocol.composeQdMailer(mailerSerial, request, mailerType,	senderJid);	
	
		// Both constructors pass QD_SERVICE_REQ to the superclass, so service requests skip
		// dumpReqStr.
		if(this.mailerType != QdMailerType.QD_REQUEST.QD_SERVICE_REQ){
			dumpReqStr(tag, mailer.toString());
		}
		
		return mailer;
	}

}
