package com.lorvelix.components.common.network;

/**
 * Result of a request: S on success, F on failure.
 */
public interface NetCallback<S, F> {

    void onSuccess(S result);

    void onFailed(F error);
}
