/*
 * Represents one conversation entry in the mailbox list, stored in its own table, and orders
 * entries for display. compareTo puts pinned entries first, then ranks by online state, and
 * otherwise puts the newest first. Fields without EADBField, such as gender, vip and online_state,
 * are set on the object but not declared as columns.
 */
package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.common.db.base.BaseBean;

public class MailBox extends BaseBean implements Comparable<MailBox>{
	public final static String TABLE_NAME = MailBox.class.getSimpleName();
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String icon;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String name;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String body;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public long _time;
	@EADBField(type = EADBField.EADBFieldType.Integer, mode = EADBField.EADBFieldMode.NotNull)
	public long msg_id;
	@EADBField(type = EADBField.EADBFieldType.Integer, mode = EADBField.EADBFieldMode.NotNull)
	public int msg_type;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int stat;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String from_jid;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String from_nick;
	@EADBField(type = EADBField.EADBFieldType.Text, mode = EADBField.EADBFieldMode.NotNull)
	public String mail_id;
	@EADBField(type = EADBField.EADBFieldType.Integer, mode = EADBField.EADBFieldMode.NotNull)
	public int mail_type;

	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int top;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int noremind;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int shot_snap;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String reserve;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String msg_uuid;
	public String gender;
	public long own_room;
	public long curr_room;
	public int vip;

	/**
	 * snapshot_id starts at -1, not the 0 a long would default to.
	 */
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public long snapshot_id = -1;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String massid;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int mass_read_count = 0;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int mass_snap_count = 0;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int unread;

	public boolean gname_empty = false;
	public boolean online = false;
	public int online_state = 0;
	public boolean strangerMailReaded = false;

	//排序优先级：1、Top会话位置置顶 2、在线状态排序 3、时间排序
	@Override
	public int compareTo(MailBox another) {
		// Higher top sorts first: this top 0 against another top 1 gives 1 - 0 = 1, so this entry
		// goes after.
		if(another.top != top) {
			return another.top - top;
		} else {
			// With equal online states the order falls back to time, newest first through
			// Long.compare on another's time.
			if(another.online_state == online_state) {
				return Long.compare(another._time, _time);
			} else {
				// Two different positive states, e.g. 1 and 2, count as equally online and are
				// ordered by time alone.
				if(another.online_state > 0 && online_state > 0) {
					return Long.compare(another._time, _time);
				} else {
					// Only when either state is not positive does the state decide: this 0 against
					// another 2 gives 2, placing this entry after.
					return another.online_state - online_state;
				}
			}
		}
	}

	@Override
	public String toString() {
		// Includes each annotated column but none of the unannotated fields.
		return "MailBox [mail_id=" + mail_id + ", mail_type=" + mail_type + ", msg_id=" + msg_id + ", " +
				"msg_type=" + msg_type +
				", icon=" + icon + ", name=" + name + ", body=" + body + ", _time=" + _time + ", stat=" + stat +
				", from_jid=" + from_jid + ", from_nick=" + from_nick + ", unread=" + unread + ", top=" + top +
				", noremind=" + noremind + ", shot_snap=" + shot_snap + ", reserve=" + reserve + ", msg_uuid=" +
				msg_uuid +
				", snapshot_id=" + snapshot_id +
				", massid=" + massid + ", mass_read_count=" + mass_read_count + ", mass_snap_count=" +
				mass_snap_count +
				"]";
	}

	
	
}
