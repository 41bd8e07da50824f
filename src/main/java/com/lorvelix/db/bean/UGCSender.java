package com.lorvelix.db.bean;

/**
 * One entry of a contact picker: a user (utype 0) or a group (utype 1).
 */
public class UGCSender {

	public String uid;
	public String uname;
	public String uicon;
	public int utype;
	public boolean uischecked;
	public boolean uisrecent;
	public boolean selected;
	public boolean disable;

}
