/*
 * Response base for service replies: the constructor takes the raw response bytes from the
 * qd_service entry of the mailer's response set and decodes them into gpmailer.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.gp_mailer;
import campus.protocol.messages.qd_mailer;

import com.lorvelix.protocol.base.MsgResp;
import com.lorvelix.protocol.util.DebugLog;

import java.io.IOException;

public abstract class ServiceResp extends MsgResp {
	private static final String TAG = ServiceResp.class.getSimpleName();

	public gp_mailer gpmailer;
	public int ret;
	/**
	 * When true, each decoded gp_mailer is logged between begin and end markers.
	 */
	private static boolean PRINT_IM_LOG = false;
	public ServiceResp(qd_mailer qdMailer){
		super(qdMailer);
		byte [] bytes = qdMailer.response_set.qd_service.response.toByteArray();
		decodeGpMailer(bytes);
	}
	
	private void decodeGpMailer(byte [] bytes){
		if(bytes != null){
			// On a parse failure gpmailer stays null, so readers must check it before use.
			try {
				gpmailer = gp_mailer.ADAPTER.decode(bytes);
				if(PRINT_IM_LOG) {
					DebugLog.debug(TAG, "--------------Resp BEGIN---------------");
					DebugLog.debug(TAG, this.gpmailer.toString());
					DebugLog.debug(TAG, "--------------Resp END-----------------");
				}
			} catch (IOException e) {
				DebugLog.debug(TAG, "parse gp_mailer error.");
				e.printStackTrace();
			}
		}
	}
}
