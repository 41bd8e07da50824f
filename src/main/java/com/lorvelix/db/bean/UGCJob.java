package com.lorvelix.db.bean;

import com.lorvelix.common.db.annotate.EADBField;
import com.lorvelix.common.db.base.BaseBean;

/**
 * A pending user content job, keyed by the local file it uploads.
 */
public class UGCJob extends BaseBean {
	public final static String TABLE_NAME = UGCJob.class.getSimpleName();

	@EADBField(type = EADBField.EADBFieldType.Text)
	public String source_path;
}
