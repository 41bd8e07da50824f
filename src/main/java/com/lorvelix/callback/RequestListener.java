/*
 * Declares callbacks for when a BaseRequest finishes or fails.
 */
package com.lorvelix.callback;

import com.lorvelix.network.http.data.BaseRequest;

public interface RequestListener {
    void onRequestDone(BaseRequest request);

    void onRequestError(BaseRequest request);

}
