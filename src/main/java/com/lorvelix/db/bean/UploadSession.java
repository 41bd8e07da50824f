package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.common.db.base.BaseBean;

/**
 * A queued upload, stored so it can be restarted after a login. jids and gids are comma-joined;
 * status holds a TransferStatus value.
 */
public class UploadSession extends BaseBean {
	public final static String TABLE_NAME = UploadSession.class.getSimpleName();

	@EADBField(type = EADBField.EADBFieldType.Text)
	public String filename;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String file_type;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String checksum;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String source_path;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String content_type;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String jids;
	@EADBField(type = EADBField.EADBFieldType.Text)
	public String gids;
	@EADBField(type = EADBField.EADBFieldType.Integer)
	public int status;
}
