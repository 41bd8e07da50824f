/*
 * Base for stored chat messages that also serve as list items, whose item type is the message
 * type. Equality and the hash both combine the base bean's result with msgid and msgtype, so the
 * two stay consistent.
 */
package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.common.db.base.BaseBean;
import com.lorvelix.components.common.controller.adapter.IItemData;

import java.io.Serializable;

public class QdBaseMsg extends BaseBean
		implements IItemData, Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * DIRECT_OTHER and DIRECT_MINE are the two values given for direct.
	 */
	public static final int DIRECT_OTHER = 1;
	public static final int DIRECT_MINE = 0;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String msgid;
	/**
	 * img_progress has no EADBField annotation, unlike its neighbours.
	 */
	public int img_progress;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String jid;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public long _time;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int direct;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int msgtype;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String content;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int stat;

	@EADBField(type = EADBField.EADBFieldType.Text)
	public String reserve;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String msg_uuid;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int is_shot;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int read_destroy;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public long read_time;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String group_id;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String msg_readed_users; //记录已经阅读此消息的用户
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String msg_snap_users;


	@Override
	public int getDataType() {
		return getDataType(msgtype);
	}

	/**
	 * Subclasses can override this hook to map a message type to another item type; here it is
	 * returned unchanged.
	 */
	protected int getDataType(int msg_type) {
		return msg_type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the base bean hash so that objects equal under equals, which also requires
		// super.equals, hash alike.
		int result = super.hashCode();
		result = prime * result
				+ ((msgid == null) ? 0 : msgid.hashCode());
		result = prime * result + msgtype;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean r;
		if (this == obj) {
			r = true;
		} else if (!super.equals(obj)) {
			r = false;
		} else if (getClass() != obj.getClass()) {
			r = false;
		} else {
			QdBaseMsg other = (QdBaseMsg) obj;
			// Two null msgids match; a null and a non-null do not.
			if (msgid == null) {
				if (other.msgid != null) {
					return false;
				}
			} else if (!msgid.equals(other.msgid)) {
				return false;
			}
            // The same msgid with a different msgtype still makes the messages unequal.
            if (msgtype != other.msgtype) {
                r = false;
            }else {
                r = true;
            }
		}
		return r;
	}

	@Override
	public String toString() {
		// rowid is inherited from BaseBean.
		return "QdBaseMsg [msgid=" + msgid + ", stat=" + stat+
				", rowid=" + rowid+"]";
	}

}
