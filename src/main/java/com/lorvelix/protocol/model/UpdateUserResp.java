/*
 * Reads the server's answer to an update-user request: ret takes the result code from the
 * qd_update_user response.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;

import com.lorvelix.protocol.base.MsgResp;

public class UpdateUserResp extends MsgResp {
	private static final String TAG = UpdateUserResp.class.getSimpleName();

    public int ret;

	public UpdateUserResp(qd_mailer qdMailer) {
		super(qdMailer);
		ret = qdMailer.response_set.qd_update_user.result_code;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Yields e.g. UpdateUserResp[ret:0] followed by MsgResp's own toString text.
		builder.append(TAG).append("[").append("ret:").append(ret).append("]").append(super.toString());
		return builder.toString();
	}
}
