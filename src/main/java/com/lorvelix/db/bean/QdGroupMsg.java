package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;

/**
 * A group chat message: the QdBaseMsg columns plus the group id and the group state sent with it.
 */
public class QdGroupMsg extends QdBaseMsg {

	private static final long serialVersionUID = 1L;

	@EADBField(type = EADBField.EADBFieldType.Integer)
	public long gid;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int gstat;

}
