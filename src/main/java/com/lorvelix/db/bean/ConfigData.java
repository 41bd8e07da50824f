/*
 * Stores settings as text key and value rows, both columns required to be non-null, with the
 * constants naming the keys in use.
 */
package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.common.db.base.BaseBean;

public class ConfigData extends BaseBean{
	
	public static final String KEY_SELF_MSG_ID="key_self_msg_id";
	public static final String KEY_TAG_LOAD_TIME = "key_tag_load_time";
	public static final String KEY_MSG_READ_ID = "key_msg_read_id";
	public static final String KEY_CMSG_READ_ID = "key_cmsg_read_id";
	public static final String KEY_MSG_READ_GROUP_PRE = "key_gmsg_read_id_";

	@EADBField(mode=EADBField.EADBFieldMode.NotNull,type=EADBField.EADBFieldType.Text)
	public String key;
	@EADBField(mode=EADBField.EADBFieldMode.NotNull,type=EADBField.EADBFieldType.Text)
	public String value;


}
