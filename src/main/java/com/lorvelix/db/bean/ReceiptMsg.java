package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.common.db.base.BaseBean;

/**
 * A read receipt kept until the server has accepted it, so it can be sent again after a login.
 */
public class ReceiptMsg extends BaseBean {
	public final static String TABLE_NAME = ReceiptMsg.class.getSimpleName();

	@EADBField(type = EADBField.EADBFieldType.Text)
	public String _jid;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String _uuid;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String _content;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int _msgtype;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String _reserve;
}
