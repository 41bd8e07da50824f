/*
 * Wraps a single Moment, without the BaseResult fields.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.entity.Moment;

public class MomentMsgFlower {

    public Moment moment;

}
