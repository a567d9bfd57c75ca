/*
 * Gets a single AMap location fix and publishes the result as a Position on the application. A
 * caller runs enableMyLocation(). It checks for a network and for a fix already in progress,
 * starts the client and posts a timeout runnable on mHandler. Whichever comes first sets a
 * Position, either onLocationChanged or the timeout, and sends the "success" broadcast. A good fix
 * saves its latitude, longitude and address to preferences, and later failures use these as a
 * fallback. The locing flag and the shared timeout runnable keep only one request active.
 */
package org.lanvavo.dingwork;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.lanvavo.dingwork.entity.Position;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.BaseRequest;

/**
 * Process-wide singleton obtained through get(); every outcome is announced with the
 * "org.lanvavo.dingwork.location" broadcast and its "success" flag.
 */
public class Location extends BaseRequest implements AMapLocationListener {
	protected DingdingApplication mapplication;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private Handler mHandler;
	private static Location loc;

	public static synchronized Location get(Application application) {
		if (loc == null) {
			loc = new Location(application);
		}
		return loc;
	}

	public boolean getlocing() {
		return locing;
	}

	private boolean locing;

	/**
	 * Handler() binds to the Looper of the constructing thread, so the first get() call must come
	 * from a thread that has one. Otherwise the timeout cannot be posted.
	 */
	public Location(Application application) {
		mapplication = (DingdingApplication) application;
		locationClient = new AMapLocationClient(application);
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setNeedAddress(true);// 返回地址，否则不返回
		locationClient.setLocationListener(Location.this);
		// With once-location set, each startLocation() delivers a single fix. That is why locing
		// is cleared after the first callback.
		locationOption.setOnceLocation(true);
		locationOption.setWifiActiveScan(true);
		locationOption.setLocationCacheEnable(true);
		locationOption.setMockEnable(false);
		locationClient.setLocationOption(locationOption);// 设置定位参数
		mHandler = new Handler();
	}

	/**
	 * Returns without starting and without any broadcast when there is no usable network or a fix
	 * is already running. Listeners then hear nothing for this call.
	 */
	public void enableMyLocation(int delay) {
		ConnectivityManager cm = (ConnectivityManager)mapplication.getSystemService(mapplication.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isAvailable();
		if (!isConnected) {
			return;
		}
		if (locing) {
			return;
		}
		locationClient.startLocation();
		locing = true;
		log_w("enableMyLocation ---");
		// A delay of 0 means the default 20000 ms timeout. Any other value is used as the timeout
		// in milliseconds.
		if (delay == 0) {
			mHandler.postDelayed(runnable, 20000);
		} else {
			mHandler.postDelayed(runnable, delay);
		}
	}

	public void disableMyLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
		}
		locing = false;
	}

	/**
	 * Runs only if no location callback arrived in time, because onLocationChanged removes it. It
	 * always overwrites the application's position: first with the saved last coordinates if both
	 * are present, else with fixed fallback coordinates. Then it broadcasts failure.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			log_w("Location failed!!! ");
			disableMyLocation();
			String lat = PreferenceUtil.getString2(mapplication, "lastlat");
			String lng = PreferenceUtil.getString2(mapplication, "lastlng");
			if (!isNull(lat) && !isNull(lng)) {
				Position p = new Position(lng, lat, null, null, null, null, null, 0);
				mapplication.setPosition(p);
			} else {
				Position p = new Position("116.397428", "39.90923", null, null, null, null, null, 0);
				mapplication.setPosition(p);
			}

			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.location");
			intent.putExtra("success", false);
			mapplication.sendBroadcast(intent);
		}
	};

	@Override
	public void onLocationChanged(AMapLocation location) {
		// 定位回调：成功时保存位置，失败时使用上次保存的位置

		if (location != null && location.getErrorCode()==0) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String address = location.getAddress();
			Position p = new Position(geoLng.toString(), geoLat.toString(),
					location.getProvince(), location.getCity(),
					location.getCityCode(), location.getDistrict(),
					address, location.getAccuracy(), location.getPoiName());
			mapplication.setPosition(p);
			PreferenceUtil.putString2(mapplication, "lastlat", geoLat.toString());
			PreferenceUtil.putString2(mapplication, "lastlng", geoLng.toString());
			PreferenceUtil.putString2(mapplication, "lastname", address);
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.location");
			intent.putExtra("success", true);
			mapplication.sendBroadcast(intent);
			log_w(location.getPoiName()+"=="+location.getAccuracy()+"onLocationChanged geoLng = "+geoLng.toString()+",desc="+address);
		} else {
			// On failure the saved values fill in a position only when the application has none
			// yet. A position from an earlier success is kept unchanged.
			String lat = PreferenceUtil.getString2(mapplication, "lastlat");
			String lng = PreferenceUtil.getString2(mapplication, "lastlng");
			String desc = PreferenceUtil.getString2(mapplication, "lastname");
			if (mapplication.getPosition() == null) {
				if (!isNull(lat) && !isNull(lng)) {
					Position p = new Position(lng, lat, null, null, null, null, desc, 0);
					mapplication.setPosition(p);
				} else {
					Position p = new Position("116.397428", "39.90923", null, null, null, null, null, 0);
					mapplication.setPosition(p);
				}
			}
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.location");
			intent.putExtra("success", false);
			mapplication.sendBroadcast(intent);

		}
		// Cancels the pending timeout so it cannot later overwrite this result and send a second
		// broadcast. Clearing locing lets the next enableMyLocation() start again.
		mHandler.removeCallbacks(runnable);
		disableMyLocation();
	}

}
