/*
 * Follow response whose only own field, isfocus, is an int read from the key of the same name.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.components.common.network.data.BaseResult;

public class FollowResult extends BaseResult {
    public int isfocus;

}
