/*
 * Pairs a Moment with its comment text and a thumbnail path.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.entity.Moment;

public class MomentMsgComment {

    public String thumbPath;

    public String comment;

    public Moment moment;
}
