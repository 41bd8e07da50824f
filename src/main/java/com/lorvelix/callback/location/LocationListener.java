/*
 * Receives location fixes from the Baidu SDK and sorts them by location type. Network, GPS, cache
 * and offline fixes update the shared LocationEngine singleton's coordinates, accuracy and city.
 * They are then persisted, reported as success and submitted. If the fix has no city name, these
 * last steps wait for a reverse lookup through LocationEngine.resolveCity. Criteria,
 * offline-failure and server-error types are reported as failure, and any other type reports
 * nothing. Every call ends by logging a text dump of the fix.
 */
package com.lorvelix.callback.location;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorvelix.callback.ResultListener;
import com.lorvelix.common.prefs.HyConfigPrefs;
import com.lorvelix.dispatch.ProtocolHandlers;
import com.lorvelix.engine.LocationEngine;
import com.lorvelix.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Baidu location fixes. A usable fix is saved to prefs as JSON with time, la, lo and city
 * keys, then reported through locationResultHandler and submitted.
 */
public class LocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		Logger.info("QdLocationListener","onReceiveLocation.");
		// Collects a diagnostic dump that is logged at the end whichever branch runs; the latitude
		// label is added here but its value only after the branch.
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		location.getLocType();
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		// Only these four types count as a usable fix; everything below this check up to the
		// else-if relies on that.
		if (location.getLocType() == BDLocation.TypeNetWorkLocation
            || location.getLocType() == BDLocation.TypeGpsLocation
            || location.getLocType() == BDLocation.TypeCacheLocation
            || location.getLocType() == BDLocation.TypeOffLineLocation) {
			// GPS fixes put location.getSpeed() into the engine's accuracy field; the other three
			// types reset it to 0.
			if (BDLocation.TypeGpsLocation == location.getLocType()) {
                LocationEngine.getInstance().accuracy = location.getSpeed();
            }else
			    LocationEngine.getInstance().accuracy = 0f;
			JSONObject obj = new  JSONObject();
			try {
				// The timestamp is the device clock when the fix arrives, not location.getTime().
				obj.put("time", System.currentTimeMillis());
				obj.put("la", location.getLatitude());
				obj.put("lo", location.getLongitude());
                String city = stripCitySuffix(location.getCity());
                LocationEngine.getInstance().latitude = location.getLatitude();
                LocationEngine.getInstance().longitude = location.getLongitude();
                // An empty city or the literal string "null" starts a reverse lookup, and saving,
                // reporting and submitting then happen only when the lookup calls back.
                if(TextUtils.isEmpty(city) || "null".equals(city)){
                    // 定位结果没有城市时，根据经纬度解析城市
                    LocationEngine.getInstance().resolveCity(location.getLatitude(), location.getLongitude(), new ResultListener() {

                        @Override
                        public void onSuccess(Object dataObj) {
                            // The cast expects a String result; any other non-null type throws
                            // ClassCastException.
                            String data = (String) dataObj;
                            Logger.info("QdLocationListener",">>>>>>>> city:" + data);
                            // stripCitySuffix returns null for null input, so a null result leaves
                            // out the city key and sets the engine city to null.
                            String city = stripCitySuffix(data);
                            if(city != null){
                                try {
                                    obj.put("city", city);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            LocationEngine.getInstance().city = city;
						    // Prefs are written before the handler hears success and before
						    // submitLocation, the same order as the branch with a known city.
						    HyConfigPrefs.getInstance().putString("location", obj.toString());
						    ProtocolHandlers.getInstance().locationResultHandler.onLocationResult(true);
						    LocationEngine.getInstance().submitLocation();
                        }

                        // A failed lookup is handled like a lookup without a city: the fix is
                        // saved without a city key, reported and submitted.
                        @Override
                        public void onFailure(Object msgObj) {
                            onSuccess(null);
                        }
                    });
                }else {
                    // Here the city came with the fix, so everything completes before this method
                    // returns.
                    obj.put("city", city);
                    LocationEngine.getInstance().city = city;
                    HyConfigPrefs.getInstance().putString("location", obj.toString());
                    ProtocolHandlers.getInstance().locationResultHandler.onLocationResult(true);
                    LocationEngine.getInstance().submitLocation();
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (location.getLocType() == BDLocation.TypeCriteriaException
                || location.getLocType() == BDLocation.TypeOffLineLocationFail
                || location.getLocType() == BDLocation.TypeServerError) {
			ProtocolHandlers.getInstance().locationResultHandler.onLocationResult(false);
		}
		sb.append(String.valueOf(location.getLatitude()));
		sb.append("\nlontitude : ");
		sb.append(String.valueOf(location.getLongitude()));
		sb.append("\nradius : ");
		sb.append(location.getRadius());
		// GPS fixes add speed, satellite count, direction and address to the dump.
		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
			sb.append("\ndirection : ");
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append(location.getDirection());
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			sb.append("\nprovince : ");
			sb.append(location.getProvince());
			sb.append("\ncity : ");
			sb.append(location.getCity());
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append("\ncode : ");
			sb.append(location.getCityCode());
			sb.append("\noperationers : ");
			sb.append(location.getOperators());
		}
		Logger.info("QdLocationListener",sb.toString());
	}

    // 去掉城市名末尾的"市"
    private String stripCitySuffix(String locationCity) {
        if (!TextUtils.isEmpty(locationCity)
                && locationCity.endsWith("市")){
                locationCity = locationCity.substring(0, locationCity.length() -1);
        }
        return locationCity;
    }
}
