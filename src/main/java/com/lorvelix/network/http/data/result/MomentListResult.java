/*
 * Response carrying Moment entries, read from the JSON key that matches the field name list.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.entity.Moment;

import java.util.List;

//CHECKSTYLE IGNORE 1 LINE
public class MomentListResult extends BaseResult {

    public List<Moment> list;
}
