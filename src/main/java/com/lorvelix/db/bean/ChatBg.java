package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.common.db.base.BaseBean;

/**
 * The background of one chat: chat_type 0 is a one-to-one chat keyed by jid, 1 a group.
 */
public class ChatBg extends BaseBean {
	public final static String TABLE_NAME = ChatBg.class.getSimpleName();

	@EADBField(type = EADBField.EADBFieldType.Text, mode = EADBField.EADBFieldMode.NotNull)
	public String chat_id;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int chat_type;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String chat_bg;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String bg_owner;
}
