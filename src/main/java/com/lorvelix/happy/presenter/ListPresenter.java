/*
 * Contract for a paged list presenter covering first page, further pages, removal and live
 * messages.
 */
package com.lorvelix.happy.presenter;

import android.os.Message;

public interface ListPresenter<T> {
    void loadFirst();

    void loadMore();

    void remove(Object msg);

    boolean hasMore();

    void onMessage(Message msg);
}
