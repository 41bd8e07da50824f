/*
 * Builds the request that updates a user's profile and notification settings. The constructor
 * stores the nickname, notify values, start and end times, detail and sound settings and a device
 * token. encode() copies them into qd_update_user_req, wraps that in qd_request and a qd_mailer,
 * runs the bytes through Rc4Codec.decrypt with RC4Key's current key and hands them to addLen.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_request;
import campus.protocol.messages.qd_update_user_req;

import com.lorvelix.protocol.base.MsgReq;
import com.lorvelix.protocol.base.Protocol;
import com.lorvelix.protocol.base.QdMailerType;
import com.lorvelix.protocol.base.RC4Key;
import com.lorvelix.protocol.util.Rc4Codec;

public class UpdateUserReq extends MsgReq {
	private static final String TAG = UpdateUserReq.class.getSimpleName();

    private String nickname;
    private int receiveNotify;
    private int onDisturb;
    private int startTime;
    private int endTime;
    private int notifyDetail;
    private int notifySound;
    private String deviceToken;

	public UpdateUserReq(String nickname, int receiveNotify, int onDisturb, int startTime,
                         int endTime,  int notifyDetail, int notifySound,
                         String deviceToken, String senderJid){
		// The type passed here is not QD_SERVICE_REQ, so encodeReq below dumps the composed
		// mailer.
		super(QdMailerType.QD_REQUEST.QD_UPDATE_USER_REQ, senderJid);
		this.nickname = nickname;
        this.receiveNotify = receiveNotify;
        this.onDisturb = onDisturb;
        this.startTime = startTime;
        this.endTime = endTime;
        this.notifyDetail = notifyDetail;
        this.notifySound = notifySound;
        this.deviceToken = deviceToken;
	}

	@Override
	public byte[] encode() {
		// All eight values go into the builder unchanged; no field is checked or given a default
		// here.
		qd_update_user_req userReq = (new qd_update_user_req.Builder()).nickname(nickname).receive_notify(receiveNotify).on_disturb(onDisturb).
                start_time(startTime).end_time(endTime).notify_detail(notifyDetail).notify_sound(notifySound).
                device_token(deviceToken).build();
		qd_request qdRequest = (new qd_request.Builder().qd_update_user(userReq).build());		
		return addLen(Rc4Codec.decrypt(qd_mailer.ADAPTER.encode(encodeReq(TAG, qdRequest)), RC4Key.getInstance().curKey));
	}
	
	/**
	 * 返回手Qd_mailer(末encode(只拼好到struct)
	 */
	protected qd_mailer encodeReq(String tag, qd_request request){		
			   
		// composeQdMailer combines the serial, request, type and sender JID inherited from MsgReq;
		// the mailer comes back unencoded, and encode() serializes it.
		qd_mailer mailer = Protocol.composeQdMailer(mailerSerial, request, mailerType,	senderJid);	
	
		if(this.mailerType != QdMailerType.QD_REQUEST.QD_SERVICE_REQ){
			dumpReqStr(tag, mailer.toString());
		}
		
		return mailer;
	}
}
