/*
 * Response carrying one Moment, read from the JSON key info.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.entity.Moment;

public class MomentResult extends BaseResult{
    public Moment info;
}
