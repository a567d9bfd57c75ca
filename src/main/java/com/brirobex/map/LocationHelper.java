/*
 * Runs one-shot AMap location requests and reports each outcome as a broadcast with a boolean
 * "success" extra, caching results in shared preferences. startLocation checks connectivity,
 * starts the client and schedules timeoutTask on the handler. onLocationChanged and timeoutTask
 * each write "last_position" and broadcast; onLocationChanged also removes the pending timeout
 * before stopping. The locating flag ties these paths together: startLocation sets it,
 * stopLocation clears it, and while it is true further startLocation calls are ignored.
 */
package com.brirobex.map;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brirobex.map.entity.Position;

import xtom.frame.BaseRequest;
import xtom.frame.util.PreferenceUtil;

public class LocationHelper extends BaseRequest implements
		AMapLocationListener {
	/**
	 * Application context used for preferences, the connectivity service and every broadcast sent
	 * here.
	 */
	protected Application appContext;

	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	// 是否正在定位
	private boolean locating;

	/**
	 * Created in the constructor with no Looper argument, so timeoutTask runs on the thread that
	 * constructed the helper.
	 */
	private Handler handler;

	/**
	 * Runs when no fix arrives in time: stops the client, then rebuilds "last_position" from the
	 * cached "lastlat"/"lastlng" strings (coordinates only, no address fields), or from "0","0"
	 * when either is missing, and broadcasts success=false. Unlike the failure branch of
	 * onLocationChanged, it overwrites any existing "last_position".
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// 超时
			log_w("Location failed!!! ");
			stopLocation();

			String latitude = PreferenceUtil.getString2(appContext, "lastlat");
			String longitude = PreferenceUtil.getString2(appContext, "lastlng");
			String content = "";
			if (!isNull(latitude) && !isNull(longitude)) {
				Position position = new Position(longitude, latitude, null, null, null, null, null, 0f);
				content = position.toJson();
				PreferenceUtil.putString2(appContext, "last_position", content);
			} else {
				Position position = new Position("0", "0", null, null, null, null, null, 0f);
				content = position.toJson();
				PreferenceUtil.putString2(appContext, "last_position", content);
			}
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.location");
			intent.putExtra("success", false);
			appContext.sendBroadcast(intent);
		}
	};

	private static LocationHelper instance = null;

	/**
	 * Lazily creates the shared instance under the class lock; a later call with another
	 * Application still returns the first instance.
	 */
	public static synchronized LocationHelper getInstance(Application context) {
		if (instance == null) {
			instance = new LocationHelper(context);
		}
		return instance;
	}

	public boolean isLocating() {
		return locating;
	}

	/**
	 * Configures a single, latest-result, high-accuracy request with address lookup and Wi-Fi
	 * scanning, refusing mock locations and not preferring GPS, and registers this object as
	 * listener; nothing starts until startLocation.
	 */
	public LocationHelper(Application context) {
		appContext = context;
		locationClient = new AMapLocationClient(context);
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setNeedAddress(true); // 需要返回地址
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 设置是否只定位一次
		locationOption.setOnceLocation(true);
		locationOption.setWifiScan(true);
		locationOption.setOnceLocationLatest(true);
		locationOption.setMockEnable(false);
		locationOption.setGpsFirst(false);
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		handler = new Handler();
	}


	/**
	 * timeout is in milliseconds and 0 selects 20 000 ms; for example startLocation(5000) queues
	 * timeoutTask 5 s after the client starts, and a fix arriving sooner cancels it in
	 * onLocationChanged.
	 */
	public void startLocation(int timeout) {
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		boolean isNetAvailable = (networkInfo != null && networkInfo
				.isAvailable());
		// Without an active network it only broadcasts failure: locating stays false, no timeout
		// is queued and "last_position" is left as it was.
		if (!isNetAvailable) { // 无网络
			// 创建广播
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.location");
			intent.putExtra("success", false);
			appContext.sendBroadcast(intent);
			return;
		}
		// Returning here while a request is pending keeps just one timeoutTask queued per request.
		if (locating) { // 定位中
			return;
		}
		locationClient.startLocation();
		locating = true;
		log_w("enableMyLocation ---");
		if (timeout == 0) {
			handler.postDelayed(timeoutTask, 20 * 1000L); // 20s超时
		} else {
			handler.postDelayed(timeoutTask, timeout);
		}
	}

	/**
	 * @Title: stopLocation
	 * @Description: 停止定位
	 */
	public void stopLocation() {
		// Does not remove timeoutTask; onLocationChanged removes it itself, and timeoutTask calls
		// this from inside its own run.
		if (locationClient != null) {
			locationClient.stopLocation();
		}
		locating = false;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Only a non-null result whose error code equals LOCATION_SUCCESS counts as a fix;
		// anything else takes the failure branch.
		if (aMapLocation != null
				&& aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
			Double geoLat = aMapLocation.getLatitude();
			Double geoLng = aMapLocation.getLongitude();
			String cityCode = aMapLocation.getCityCode();
			String desc = aMapLocation.getAddress();
			String province = aMapLocation.getProvince();
			String city = aMapLocation.getCity();
			String district = aMapLocation.getDistrict(); // 城区信息

			Position position = new Position(geoLng.toString(), geoLat.toString(), province, city, cityCode, district, desc, aMapLocation.getAccuracy(), aMapLocation.getPoiName());
			String content = position.toJson();
			// A fix stores the full Position JSON plus its time in epoch milliseconds, and
			// separately the raw lat/lng strings and address that timeoutTask reads later.
			PreferenceUtil.putString2(appContext, "last_position", content);
			PreferenceUtil.putLong2(appContext, "last_position_time", System.currentTimeMillis());

			PreferenceUtil.putString2(appContext, "lastlat", geoLat.toString());
			PreferenceUtil.putString2(appContext, "lastlng", geoLng.toString());
			PreferenceUtil.putString2(appContext, "lastname", desc);

			// 创建广播
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.location");
			intent.putExtra("success", true);
			appContext.sendBroadcast(intent);

			log_w(aMapLocation.getPoiName() + "==" + aMapLocation.getAccuracy() + "onLocationChanged geoLng = "
					+ geoLng.toString() + ",desc=" + desc);
		} else {
			// 定位失败
			if (TextUtils.isEmpty(PreferenceUtil.getString2(appContext, "last_position"))) {
				// On failure an existing "last_position" is kept; a zero-coordinate Position is
				// written only when none is stored.
				Position position = new Position("0", "0", null, null, null, null, null, 0f);
				String content = position.toJson();
				PreferenceUtil.putString2(appContext, "last_position", content);
			}
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.location");
			intent.putExtra("success", false);
			appContext.sendBroadcast(intent);
		}
		// Runs for both outcomes: removes the pending timeout so no second, failing broadcast
		// follows, then clears locating.
		handler.removeCallbacks(timeoutTask);
		stopLocation();
	}
}
