/*
 * Tracks the device's connection type as one of the STATE_ constants in a lazily created
 * singleton. refreshState reads Wi-Fi and mobile status from ConnectivityManager and stores the
 * result, and setState overrides it directly. isNetworkAvailable reuses the ConnectivityManager
 * that refreshState saved, so it returns false until refreshState has run once.
 */
package com.lorvelix.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvelix.util.Logger;

public class NetworkState {

    private static NetworkState instance;

    private NetworkState() {
        state = STATE_NONE;
    }

    public static NetworkState getInstance(){
        synchronized (NetworkState.class){
            if(instance == null){
                instance = new NetworkState();
            }
            return instance;
        }
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_WIFI = 2;
    public static final int STATE_MOBILE = 3;

    /**
     * Starts at STATE_NONE until refreshState or setState runs.
     */
    private int state = STATE_NONE;
    private ConnectivityManager connectivityManager;

    /**
     * Wi-Fi wins when both are connected. A missing ConnectivityManager, or any state other than
     * CONNECTED such as CONNECTING, leaves STATE_NONE.
     */
    public void refreshState(Context context) {
        NetworkInfo.State wifiState = null;
        NetworkInfo.State mobileState = null;

        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo wifiInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                wifiState = wifiInfo.getState();
            }

            NetworkInfo mobileInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                mobileState = mobileInfo.getState();
            }
        }

        if (wifiState != null && wifiState == NetworkInfo.State.CONNECTED) {
            state = STATE_WIFI;
        } else if (mobileState != null && mobileState == NetworkInfo.State.CONNECTED) {
            state = STATE_MOBILE;
        } else {
            state = STATE_NONE;
        }
        Logger.info("NetState","net state:"+state);
    }

    public void setState(int state) {
        Logger.info("NetState","net state:"+state);
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Checks the active network rather than the stored state, so it can differ from getState until
     * refreshState or setState runs again.
     */
    public boolean isNetworkAvailable() {
        boolean boo = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                boo = activeNetwork.isAvailable();
            }
        }
        return boo;
    }

}
