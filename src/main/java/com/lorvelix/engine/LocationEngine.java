package com.lorvelix.engine;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.lorvelix.callback.RequestListener;
import com.lorvelix.callback.ResultListener;
import com.lorvelix.callback.location.LocationListener;
import com.lorvelix.campus.QDApplication;
import com.lorvelix.common.prefs.HyConfigPrefs;
import com.lorvelix.network.http.data.BaiduMapRequest;
import com.lorvelix.network.http.data.BaseRequest;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.LocationUtil;
import com.lorvelix.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationEngine {
    private static volatile LocationEngine instance;
    private LocationClient locationClient;
    private LocationListener locationListener;
    public Double latitude;
    public Double longitude;
    public String city;
    public Float accuracy;
    private Double lastLatitude;
    private Double lastLongitude;

    private LocationEngine() {
    }

    public static LocationEngine getInstance() {
        if (null == instance) {
            synchronized (LocationEngine.class) {
                if (null == instance) {
                    instance = new LocationEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化locationclient
     */
    public void initLocationClient() {
        if (locationClient == null) {
            locationClient = new LocationClient(QDApplication.getAppContext());
            locationListener = new LocationListener();
            locationClient.registerLocationListener(locationListener);
        }
    }

    public void submitLocation() {
        Logger.info("LocationEngine", "submitLocation  lat:" + latitude + ", lon:" + longitude);
        if (latitude != null && longitude != null) {
            if (lastLatitude == null || lastLongitude == null || lastLatitude <= 0 || lastLongitude <= 0) {
                Logger.info("LocationEngine", "First submit data mLat:" + latitude + ", mLon:" + longitude + ", city:" + city);
                if (latitude > 0 && longitude > 0) {
                    uploadLocation(longitude, latitude, city);
                }
            } else if (latitude > 0 && longitude > 0) {
                float meter = LocationUtil.distanceMeters(latitude, longitude, lastLatitude, lastLongitude);
                Logger.info("LocationEngine", "Meter:" + meter + ", city:" + city);
                if (meter > 2000) {
                    Logger.info("LocationEngine", "Second submit data >> meter:" + meter + ", mLat:" + latitude + ", mLon:" + longitude);
                    uploadLocation(longitude, latitude, city);
                } else {
                    Logger.info("LocationEngine", "Second don't submit data");
                    lastLatitude = null;
                    lastLongitude = null;
                }
            }
            stopLocation();
        }
    }


    private void uploadLocation(Double longitude, Double latitude, String city) {
    }

    public boolean loadCachedLocation() {
        String data = HyConfigPrefs.getInstance().getString("location");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                Logger.info("Location", "location >>> " + object.toString());
                if (object != null) {
                    this.latitude = object.optDouble("la");
                    this.longitude = object.optDouble("lo");
                    this.city = object.optString("city");
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void resolveCity(Double newLatitube, Double newLongitude, final ResultListener listener) {
        if (latitude != null && longitude != null) {
            BaiduMapRequest baiduMapRequest = new BaiduMapRequest();
            baiduMapRequest.searchPlace(newLatitube, newLongitude, new RequestListener() {
                @Override
                public void onRequestError(BaseRequest request) {
                    try {
                        if (request == null) {
                            if (listener != null)
                                listener.onFailure(null);
                        } else {
                            JSONObject jsonData = request.getJsonData();
                            if (jsonData == null || jsonData.optInt("status") != 0) {
                                if (listener != null)
                                    listener.onFailure(null);
                            } else {
                                if (listener != null) {
                                    listener.onSuccess(jsonData.optJSONObject("result").optJSONObject("addressComponent").optString("city"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logException(e);
                    }
                }

                @Override
                public void onRequestDone(BaseRequest request) {
                    if (request == null) {
                        if (listener != null)
                            listener.onFailure(null);
                    } else {
                        JSONObject jsonData = request.getJsonData();
                        if (jsonData == null || jsonData.optInt("status") != 0) {
                            if (listener != null)
                                listener.onFailure(null);
                        } else {
                            if (listener != null) {
                                listener.onSuccess(request.getJsonData().optJSONObject("result").optJSONObject("addressComponent").optString("city"));
                            }
                        }
                    }
                }
            });
        } else {
            if (listener != null)
                listener.onSuccess(null);
        }

    }

    public void refreshLocation() {
        String data = HyConfigPrefs.getInstance().getString("location");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                if (object != null) {
                    this.latitude = object.optDouble("la");
                    this.longitude = object.optDouble("lo");
                    this.city = object.optString("city");
                    long time = object.optLong("time");
                    int delayTime = 120 * 60 * 1000;
                    if (DisplayUtils.isScreenOn() && DisplayUtils.isAppForeground()) {
                        delayTime = 10 * 60 * 1000;
                    }
                    if ((System.currentTimeMillis() - time) < delayTime) {
                        Logger.info("LocationEngine", "Location needn't execute.");
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startLocating();
    }

    /**
     * 开启定位
     */
    public void startLocating() {

        if (locationClient != null) {
            if (locationClient.isStarted()) {
                Logger.info("LocationEngine", ">>>request location...");
                locationClient.requestLocation();
            } else {
                Logger.info("LocationEngine", ">>>start location...");
                locationClient.start();
            }
        }
    }

    public void stopLocation() {
        if (locationClient != null)
            locationClient.stop();
    }

    public boolean isLocationEnabled() {

        boolean enable = false;
        LocationManager locationManager = (LocationManager) QDApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        enable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || enable;

        return enable;
    }

    public void openLocationSettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        intent.addCategory("android.intent.category.ALTERNATIVE");
        intent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, intent, 0).send();
            return;
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
