/*
 * Callback that receives a start signal and Android Message objects.
 */
package com.lorvelix.happy.presenter;

import android.os.Message;

public interface MessageListener {

    public void onStart();

    public void onMessage(Message msg);


}
