/*
 * Gift catalogue holder, not a BaseResult: list wraps kind_list, the GiftKind entries.
 */
package com.lorvelix.network.http.data.result;

import java.util.List;

public class GiftInfoResult {

    public GiftInfoList list;

    public class GiftInfoList {
        public List<GiftKind> kind_list;
    }
}
