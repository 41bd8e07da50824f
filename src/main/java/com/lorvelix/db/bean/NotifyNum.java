package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.common.db.base.BaseBean;

/**
 * How many messages a shown notification stands for, per notification key.
 */
public class NotifyNum extends BaseBean {
	public final static String TABLE_NAME = NotifyNum.class.getSimpleName();

	@EADBField(type = EADBField.EADBFieldType.Text, mode = EADBField.EADBFieldMode.NotNull)
	public String _key;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int _num;
}
