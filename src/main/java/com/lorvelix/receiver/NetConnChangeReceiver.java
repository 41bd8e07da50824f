/*
 * Handles connectivity broadcasts by classing the network as Wi-Fi, mobile or none and publishing
 * that to NetworkState. It calls autoLogin(false) only when the class differs from the one seen on
 * the previous broadcast.
 */
package com.lorvelix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvelix.engine.LoginEngine;
import com.lorvelix.session.NetworkState;
import com.lorvelix.util.Logger;

public class NetConnChangeReceiver extends BroadcastReceiver {
    /**
     * Starts at -1, which no broadcast produces, so the first broadcast after the process starts
     * always triggers autoLogin; being static, the value survives across receiver instances.
     */
    private static int lastStatus = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager localConnectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        localConnectivityManager.getActiveNetworkInfo();
        NetworkInfo.State gprsState = null;
        NetworkInfo.State wifiState = null;
        NetworkInfo mobileInfo = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo;
        wifiInfo = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null)
            wifiState = wifiInfo.getState();

        // A failure here is logged and leaves gprsState null, which the checks below treat as not
        // connected.
        try {
            if (mobileInfo != null)
                gprsState = mobileInfo.getState();
        } catch (Exception localException) {
            Logger.info("NetConnChangeReceiver", "no gprs moduel.");
            localException.printStackTrace();
        }

        int tempStatus = 0;
        // Wi-Fi wins when both are connected; the mobile case records 1 locally but sets 3 in
        // NetworkState.
        if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
            tempStatus = 2;
            NetworkState.getInstance().setState(2);
        } else if (gprsState != null && NetworkInfo.State.CONNECTED == gprsState) {
            tempStatus = 1;
            NetworkState.getInstance().setState(3);
        } else {
            NetworkState.getInstance().setState(0);
        }

        Logger.info("NetConnChangeReceiver", "CurStatus:" + lastStatus + ", tempStatus：" + tempStatus);
        // For example, moving from Wi-Fi (2) to mobile (1) logs in again, while a repeated Wi-Fi
        // broadcast (2 to 2) does nothing.
        if (lastStatus != tempStatus) {
            Logger.info("NetConnChangeReceiver", "mStatus与改变后的网络不同，网络真的改变了");
            LoginEngine.getInstance().autoLogin(false);
        } else {
            Logger.info("NetConnChangeReceiver", "mStatus与改变后的网络相同，不处理");
        }
        lastStatus = tempStatus;
    }
}
