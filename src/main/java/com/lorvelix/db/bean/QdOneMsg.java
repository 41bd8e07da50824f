package com.lorvelix.db.bean;

/**
 * A one-to-one chat message; every column comes from QdBaseMsg.
 */
public class QdOneMsg extends QdBaseMsg {

	private static final long serialVersionUID = 1L;

}
