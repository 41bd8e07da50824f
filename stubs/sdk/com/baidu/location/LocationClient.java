// Stand-in for the Baidu location SDK's LocationClient: there is no location device here. The fix
// it reports is read, each time a location is requested, from Java system properties:
//   location.latitude, location.longitude (both needed for a fix), location.city,
//   location.province, location.address.
// With both coordinates set it reports a network fix (TypeNetWorkLocation) at that place; without
// them it reports a failed fix (TypeCriteriaException). Fixes are delivered to the registered
// listeners on the main thread, after start() and after each requestLocation() while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            requestLocation();
        }
    }

    public void stop() {
        started = false;
    }

    /**
     * Does nothing while the client is not started.
     */
    public void requestLocation() {
        if (!started) {
            return;
        }
        final BDLocation location = readFix();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation readFix() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        if (latitude == null || longitude == null) {
            return new BDLocation(time, BDLocation.TypeCriteriaException);
        }
        BDLocation location = new BDLocation(time, BDLocation.TypeNetWorkLocation);
        location.setPosition(Double.parseDouble(latitude), Double.parseDouble(longitude),
                System.getProperty("location.city"), System.getProperty("location.province"),
                System.getProperty("location.address"));
        return location;
    }
}
