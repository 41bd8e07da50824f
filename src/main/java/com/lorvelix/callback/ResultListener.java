/*
 * Declares a success and a failure callback, each taking an untyped object.
 */
package com.lorvelix.callback;

public interface ResultListener {
    public void onSuccess(Object dataObj);

    public void onFailure(Object msgObj);
}
