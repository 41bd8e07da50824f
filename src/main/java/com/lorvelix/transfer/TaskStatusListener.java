package com.lorvelix.transfer;

/**
 * Result of a transfer step or a task status request: the success value or the failure value.
 * An error (a reply that is neither a success nor a redirect) is reported as a failure.
 */
public abstract class TaskStatusListener<S, F> {

    public abstract void onSuccess(S result);

    public abstract void onFailure(F error);

    public void onError(F error) {
        onFailure(error);
    }
}
