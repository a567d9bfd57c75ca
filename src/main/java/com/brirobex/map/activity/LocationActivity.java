/*
 * Shows one location on a map screen: coordinates, name and an optional address come from the
 * launching intent, a marker is placed at the coordinates and the camera zoomed to it. getExras
 * fills latitude, longitude, locationName and address, findView binds mapView and the text views,
 * and onCreate reads them all. When no address was passed, the name is shown and an asynchronous
 * reverse-geocode request is sent; its formatted address fills addressView in onRegeocodeSearched.
 * MapView lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.brirobex.map.activity;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brirobex.map.R;

import xtom.frame.XtomCompatActivity;
import xtom.frame.http.HttpRequest;

/**
 * @ClassName:LocationActivity
 * @Description:位置详情地图
 */
public class LocationActivity extends XtomCompatActivity implements
		AMap.OnMapLoadedListener, GeocodeSearch.OnGeocodeSearchListener {
	//title
	private ImageButton backButton;
	private TextView rightTitleView;
	private TextView titleView;

	private TextView nameView;// 位置名
	private TextView addressView;// 地址

	// address lat lng location
	private String locationName, address;
	private double latitude = 0;
	private double longitude = 0;

	private AMap aMap;// 地图控制器对象
	private MapView mapView;

	/**
	 * Set by addPositionMarker and reused by backToLocation to recentre.
	 */
	private LatLng position; // 当前的位置坐标
	private MarkerOptions markerOptions;// 标记的位置、图标、是否可进行拖动参数设置类

	public static final float ZOOM_LEVEL = 15F; // 用于地图展现的缩放级别

	private BroadcastReceiver receiver;
	private GeocodeSearch geocodeSearch;
	/**
	 * The last query sent by getAddress; onRegeocodeSearched compares against it to drop results
	 * from any other request.
	 */
	private RegeocodeQuery regeocodeQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.map_activity_locationmap);
		super.onCreate(savedInstanceState);
		// mapView.onCreate runs before initMap asks the view for its map.
		mapView.onCreate(savedInstanceState);
		initMap();

		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);

		// When isNull(address) holds, the intent coordinates are reverse-geocoded and only the
		// name is shown for now; otherwise both text views are filled straight from the extras.
		if(isNull(address)) {
			nameView.setText(locationName);
			getAddress(new LatLonPoint(latitude,longitude));
		} else {
			showLocationInfo();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle event forwarded; onResume, onPause,
		// onSaveInstanceState and onDestroy each pass theirs on after the activity's own handling.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The null check lets destroy run whether or not a receiver is held, and clearing it
		// prevents a second unregister.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	protected void findView() {
		backButton = (ImageButton) findViewById(R.id.button_title_left);
		rightTitleView = (TextView)findViewById(R.id.txt_title_right);
		titleView = (TextView)findViewById(R.id.title_txt);
		addressView = (TextView) findViewById(R.id.location_address);
		nameView = (TextView)findViewById(R.id.location_name);
		mapView = (MapView) findViewById(R.id.a_mapview);
	}

	@Override
	protected void addTokenManager() {

	}

	@Override
	protected void getExras() {
		// Missing coordinate extras default to 0, which puts the marker and camera at 0,0.
		latitude = mIntent.getDoubleExtra("lat", 0d);
		longitude = mIntent.getDoubleExtra("lng", 0d);
		locationName = mIntent.getStringExtra("location");
		address = mIntent.getStringExtra("address");
	}

	@Override
	protected void setListener() {
		titleView.setText("位置详情");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		rightTitleView.setVisibility(View.GONE);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callBackForGetDataSuccess(HttpRequest request, Object result) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	/**
	 * @Title: initMap
	 * @return: void
	 */
	private void initMap() {
		// aMap is fetched and configured once, but addPositionMarker runs on every call, so
		// calling initMap again adds another marker.
		if (aMap == null) {
			aMap = mapView.getMap(); // 实例化地图对象
			configureMap(); // 设置地图属性
		}
		addPositionMarker(); // 设置标记
	}

	/**
	 * @Title: configureMap
	 * @Description: 配置地图属性(新)
	 * @return: void
	 */
	private void configureMap() {
		// 设置自动定位按钮是否在界面上显示
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// 设置地图的缩放控件是否在界面上显示
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setOnMapLoadedListener(this);
	}

	/**
	 * @Title: addPositionMarker
	 * @Description: 设置标记（新）;
	 * @return: void
	 */
	private void addPositionMarker() {
		// Builds a LatLng from the intent coordinates, centres the camera on it at ZOOM_LEVEL and
		// adds one marker there.
		position = new LatLng(latitude, longitude);
		markerOptions = new MarkerOptions();
		// Anchor values are fractions of the icon's width and height: the map coordinate sits 60%
		// across and 84% down the map_position bitmap.
		markerOptions.anchor((float) 0.6, (float) 0.84);// 用于设置当前的显示坐标在图标中的位置
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.map_position);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
		markerOptions.position(position);
		// 改变地图位置，使其首先显示当前位置处
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM_LEVEL));
		aMap.addMarker(markerOptions);
	}

	@Override
	public void onMapLoaded() {
		log_w("onMapLoaded ---");
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	public void backToLocation(View view) {
		// Does nothing until initMap has set both aMap and position; otherwise jumps back to the
		// marker at ZOOM_LEVEL without animation.
		if(null != position && null != aMap) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM_LEVEL));
		}
	}

	/**
	 * Used only when the intent supplied an address, in which case no geocoding is done.
	 */
	private void showLocationInfo() {
		nameView.setText(locationName);
		addressView.setText(address);
	}

	public void getAddress(LatLonPoint latlon) {
		// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		regeocodeQuery = new RegeocodeQuery(latlon, 200,
				GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(regeocodeQuery);// 设置异步逆地理编码请求
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 1000 is handled; any other code leaves addressView unchanged with no
		// message.
		if (rCode == 1000) {
			// Equality with the stored regeocodeQuery ensures the result belongs to the latest
			// request sent by getAddress.
			if (result != null && result.getRegeocodeQuery().equals(regeocodeQuery)) {
				RegeocodeAddress ad = result.getRegeocodeAddress();
				addressView.setText(ad.getFormatAddress());
			}
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
