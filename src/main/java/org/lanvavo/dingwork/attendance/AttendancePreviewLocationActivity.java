/*
 * Shows an attendance check-in screen on an AMap map: it gets the device's location, draws the
 * user's marker and the nearest configured check-in locations, and lets the user punch in. A
 * location fix is requested after the permission check, and its result comes back as a broadcast
 * that drives initmap, then initLocation, then parseLocationStr, then setDataLocation. The poitems
 * list and select_position are shared by the list adapter, the marker info window, the Wi-Fi
 * screen and the punch request. Whether the punch button is enabled is recomputed each time the
 * user's marker info window is drawn. That check uses the distance to the selected location and
 * the current Wi-Fi BSSID.
 */
package org.lanvavo.dingwork.attendance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class AttendancePreviewLocationActivity extends BaseActivity implements
		OnClickListener, OnGeocodeSearchListener {

	/**
	 * Zoom used when the camera first jumps to the current position in initLocation.
	 */
	public static final float ZOOM_LEVEL = 16;
	private String lat;
	private String lng;
	private Position position;
	private LatLng curLatlng;
	private GeocodeSearch geocoderSearch;
	private String address;
	private String locationinfos;
	private View locationLayout;
	private TextView locationView;
	private TextView wifiErrorTextView;
	private ImageButton back;
	private ListView listview;
	private Button right;
	private TextView title;
	private ProgressBar progressbar;
	private AttendancePreviewLocationAdapter adapter;
	/**
	 * Index into poitems of the chosen location, starting at the nearest one (0). It is read by
	 * the info window, the punch request and the Wi-Fi screen, so it must stay below
	 * poitems.size() before those run.
	 */
	private int select_position = 0;
	/**
	 * Camera animation length in milliseconds for every animateCamera call here.
	 */
	private int mAnimationDuration = 250;
	private MapView mapView;
	private AMap aMap;
	private Marker comMarker;
	private Marker myMarker;
	private RegeocodeQuery query;
	private Circle addCircle;
	private ImageView map_pos_img;
	private ImageView pos_img;
	private LinearLayout punchLayout;
	private String taskid;
	private AlertDialog dlg;
	private String citycode = null;
	/**
	 * Filled in place by parseLocationStr and handed to the adapter, so the adapter and this
	 * activity share one list object.
	 */
	private List<Location> poitems = new ArrayList<Location>();
	private String wifiCode;
	private String wifiName;
	private TextView connectWiFiTextView;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private String scheduleId;
	/**
	 * Set after the first setDataLocation so the camera only auto-centres on the nearest location
	 * once.
	 */
	private boolean firstdone = false;

	/**
	 * Posted two seconds after a successful punch: it closes any dialog, returns RESULT_OK to the
	 * caller and finishes.
	 */
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null)
				dlg.dismiss();
			setResult(RESULT_OK, mIntent);
			finish();
		}
	};

	/**
	 * Only closes the dialog; used by failed_dialog, so the screen stays open.
	 */
	private Runnable runnable4 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null)
				dlg.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and mapView (assigned only in findView) is used
		// right after it, so the views must be looked up during the base class's onCreate.
		setContentView(R.layout.activity_location_attendance_preview);
		super.onCreate(savedInstanceState);
		mapView.onCreate(savedInstanceState);
		// Wi-Fi state changes are also registered, but handleEvent only reacts to the location
		// action.
		mFilter = new IntentFilter("org.lanvavo.dingwork.location");
		mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		registerReceiver(mReceiver, mFilter);
		// Reads Wi-Fi first so wifiCode and wifiName are non-null before any scope check or punch.
		getCurWifiInfo();
		get_loc_M();
	}

	@SuppressWarnings("unchecked")
	private void parseLocationStr(List<Location> poitems, String jsonStr) {
		// An empty or null string leaves poitems unchanged.
		if (isNull(jsonStr))
			return;

		JSONObject jsonObject1;
		try {
			jsonObject1 = new JSONObject(jsonStr);
			if (jsonObject1.has("locations")) {
				JSONArray jsonArray = new JSONArray(
						jsonObject1.getString("locations"));
				// The old list is cleared only when the new array has entries; an empty array
				// keeps the previous locations.
				if (jsonArray.length() > 0)
					poitems.clear();

				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						Location p = new Location(jsonArray.getJSONObject(i));


						float mDistance  = 0;
						boolean isScope = true;
						String mDistanceStr = "";
						if(curLatlng != null){
							// A non-numeric latitude or longitude here throws
							// NumberFormatException, which the DataParseException catch does not
							// handle.
							LatLng latLng = new LatLng(Double.parseDouble(p.getLatitude()), Double.parseDouble(p.getLongitude()));
							mDistance = AMapUtils.calculateLineDistance(curLatlng, latLng); // 单位是米
							// Metres to kilometres, rounded to two decimals: 1234 m gives 1.234,
							// then 123.4, rounds to 123, so the string is "1.23".
							mDistanceStr = Math.round(mDistance / 1000f * 100f) / 100f + "";

							try {
								// Scope is in units of 100 m: scope "3" allows up to 300 m, so a
								// location 250 m away is in scope.
								float maxDistance = Float.parseFloat(p.getScope());
								if(mDistance <= (maxDistance * 100)){
									isScope = true;
								}else{
									isScope = false;
								}
							} catch (NumberFormatException e) {
								isScope = false;
							}
						}else{
							// Without a current position every location is out of scope and its
							// distance string stays "".
							isScope = false;
						}
						// 根据计算出的距离设置是否在签到范围内
						p.setDistance(mDistanceStr);
						p.setInScope(isScope);
						poitems.add(p);
					} catch (DataParseException e) {
						e.printStackTrace();
					}
				}
				// Sorts nearest first by the numeric distance string, so index 0 is the closest
				// location after parsing.
				if (poitems != null && poitems.size() > 1)
					Collections.sort(poitems, new Comparator<Location>() {
						@Override
						public int compare(Location lhs, Location rhs) {
							String lhsDistance = lhs.getDistance();
							String rhsDistance = rhs.getDistance();
							// 无距离时按原字符串比较，否则按数值比较
							if (isNull(lhsDistance) || isNull(rhsDistance))
								return lhsDistance.compareTo(rhsDistance);
							return Float.compare(Float.parseFloat(lhsDistance), Float.parseFloat(rhsDistance));
						}
					});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// 100 is the request code used in get_loc_M; other codes go to the base class.
		if(requestCode == 100){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				get_loc();
			}else{
				ToastUtil.showToast(mappContext, R.string.disable_location);
			}
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	private void get_loc_M() {

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED){

			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION
			},100);
		}else{
			get_loc();
		}
	}

	private void get_loc() {
		// The fix arrives asynchronously through the broadcast handled in handleEvent. Until then
		// the progress bar is shown and the location panel hidden; setDataLocation swaps them
		// back.
		getApplicationContext().nowgetlocation();
		progressbar.setVisibility(View.VISIBLE);
		locationLayout.setVisibility(View.INVISIBLE);
	}

	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.location".equals(action)) {
			boolean success = intent.getBooleanExtra("success", false);
			// A successful fix (re)builds the map state; a failed one only shows a toast, and the
			// progress bar stays visible.
			if (success) {
				initmap();
			} else {
				ToastUtil.showToast(mappContext, R.string.disable_location);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
		// Unregisters the receiver registered in onCreate; mapView is destroyed after the base
		// class.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		progressbar = null;
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mapView = (MapView) findViewById(R.id.a_mapview);
		listview = (ListView) findViewById(R.id.listview);
		locationView = (TextView) findViewById(R.id.current_location);
		progressbar = (ProgressBar) findViewById(R.id.progress);
		map_pos_img = (ImageView) findViewById(R.id.map_pos_img);
		pos_img = (ImageView) findViewById(R.id.pos_img);
		punchLayout = (LinearLayout) findViewById(R.id.punch_layout);
		connectWiFiTextView = (TextView) findViewById(R.id.connect_wifi);
		wifiErrorTextView = (TextView) findViewById(R.id.wifi_error);
		locationLayout = findViewById(R.id.location_pre_layout);
	}

	@Override
	protected void getExras() {
		// Incoming lat/lng override the stored position in initLocation unless they are empty or
		// "0".
		lat = mIntent.getStringExtra("lat");
		lng = mIntent.getStringExtra("lng");
		taskid = getIntent().getStringExtra("id");
		scheduleId = getIntent().getStringExtra("schedule_id");
		// Raw JSON with a "locations" array, parsed by parseLocationStr and also forwarded to the
		// Wi-Fi screen.
		locationinfos = mIntent.getStringExtra("locationinfos");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.attendance_location_preview);
		back.setOnClickListener(this);

		right.setText("确定");
		right.setVisibility(View.INVISIBLE);
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the selection in step with the adapter highlight and the map so the info
				// window and punch use the same location.
				select_position = position;
				adapter.resetitemsimg(position);
				mapanimation(position);
			}
		});

		pos_img.setOnClickListener(this);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		MyDigitalClock clock = new MyDigitalClock(this);
		clock.setTextSize(17);
		clock.setTextColor(getResources().getColor(R.color.white));
		punchLayout.addView(clock, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		punchLayout.setOnClickListener(this);
		// Stays disabled until the user's marker info window finds the selected location in scope.
		punchLayout.setEnabled(false);
		connectWiFiTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;

		case R.id.pos_img:
			// Requests a fresh fix; the result comes back through the location broadcast and
			// re-runs initLocation.
			resetCitycode();
			getApplicationContext().nowgetlocation();
			break;

		case R.id.punch_layout:
			doAttendancePunch();
			break;
			
		case R.id.connect_wifi:	
			ArrayList<Wifi> wifiArray = new ArrayList<Wifi>();
			// Falls back to an empty Wi-Fi list when select_position does not index a parsed
			// location.
			if(poitems != null && select_position < poitems.size() && select_position >= 0){
				 wifiArray = poitems.get(select_position).getWifi();
			}
			startActivity(new Intent(mContext, AttendancePreviewWiFiActivity.class)
						.putExtra("locationinfos", locationinfos)
						.putParcelableArrayListExtra("wifiarray", wifiArray));
			break;

		default:
			break;
		}
	}


	/**
	 * 地图移动到当前位置
	 */
	private void movetopos() {
		try {
			aMap.animateCamera(
					CameraUpdateFactory.changeLatLng(curLatlng),
					mAnimationDuration, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 初始化高德地图
	 */
	private void initmap() {
		// Map settings are applied only once; later fixes only refresh the location data.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		initLocation();
	}
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setAllGesturesEnabled(true); // 设置是否允许滑动手势
	}
	
	/**
	 * 初始化地点
	 */
	private void initLocation() {
		position = getPosition();
		boolean latFlag = false;
		// Null, empty or "0" coordinates count as missing, so the stored position is used instead.
		if (isNull(lat) || "0".equals(lat))
			latFlag = false;
		else
			latFlag = true;

		boolean lngFlag = false;
		if (isNull(lng) || "0".equals(lng))
			lngFlag = false;
		else
			lngFlag = true;

		// If coordinates fail to parse, the camera, address lookup and marker are skipped, but the
		// location list is still rebuilt below.
		try {
			if (latFlag && lngFlag) {
				curLatlng = new LatLng(Double.parseDouble(lat),
						Double.parseDouble(lng));
			} else {
				curLatlng = new LatLng(Double.parseDouble(position.getLat()),
						Double.parseDouble(position.getLng()));
			}
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng,
					ZOOM_LEVEL));
			getAddress(new LatLonPoint(curLatlng.latitude,
					curLatlng.longitude));
			// Removes the previous user marker so repeated fixes leave only one.
			if (myMarker != null)
				myMarker.remove();
			AddMapMarker(curLatlng, R.drawable.attendance_mark_mini);
		} catch (NumberFormatException e) {
		}
		// Parsing runs after curLatlng is set so distances and scope flags use the new position.
		parseLocationStr(poitems, locationinfos);
		setDataLocation();
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Looks up addresses within 200 of the point; the query is kept so onRegeocodeSearched can
		// ignore results from older lookups.
		query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	private void drawCirecelArea(LatLng center, Double radius) {
		// Only one scope circle is kept; drawing a new one removes the old.
		if (addCircle != null) {
			addCircle.remove();
		}
		// Fill and stroke share the same translucent colour and the stroke width is 0, so only a
		// filled disc shows.
		addCircle = aMap
				.addCircle(new CircleOptions().center(center)
						.radius(radius)
						.fillColor(Color.argb(26, 45, 196, 185))
						.strokeColor(Color.argb(26, 45, 196, 185)).strokeWidth(0));
	}
	private void AddMapMarker(LatLng latlng, int res) {
		MarkerOptions markerOp = new MarkerOptions();
		markerOp.anchor(0.60f, 0.84f);
		markerOp.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(mContext.getResources(), res)));
		markerOp.position(latlng);
		// Each new marker re-registers the map-wide click listener and info window adapter,
		// replacing the previous ones.
		SetMarkerClickEvent(res, aMap.addMarker(markerOp));
	}

	private void SetMarkerClickEvent(final int res, Marker addmarker) {
		aMap.setOnMarkerClickListener(new OnMarkerClickListener() {// 设置标记点击事件
					public boolean onMarkerClick(Marker marker) {
						marker.showInfoWindow();
						return false;
					}
				});
		addmarker.setClickable(true);
		// The drawable id is stored on the marker so the info window adapter can tell the user
		// marker from the company marker.
		addmarker.setObject(res);
		if (R.drawable.attendance_mark_mini == res) {
			myMarker = addmarker;
		} else {
			comMarker = addmarker;
		}
		aMap.setInfoWindowAdapter(new InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Only the user's marker gets a custom window; the company marker returns null
				// here.
				int temp = (Integer) marker.getObject();
				if (R.drawable.attendance_mark_mini == temp && select_position < poitems.size()) {
					// Drawn only once select_position indexes a parsed location. Scope and Wi-Fi
					// are re-evaluated every time the window is drawn.
					Location position = poitems.get(select_position);
					getCurWifiInfo();
					boolean isInScope = isInAttendanceScope(position, curLatlng, wifiCode);
					// This is the one place the punch button's enabled state is set from the scope
					// check.
					punchLayout.setEnabled(isInScope);
					ImageView item = new ImageView(mContext);
					item.setImageResource(isInScope ? 
							R.drawable.attendance_scrop_mark_in : R.drawable.attendance_scrop_mark_not);
					item.setBackground(getResources().getDrawable(R.drawable.transparent));
					return item;
				}
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		// Hiding and re-showing the user's marker window makes the adapter redraw it, which
		// refreshes the in-scope icon and punch button.
		if (myMarker != null) {
			myMarker.hideInfoWindow();
			myMarker.showInfoWindow();
		}
	}

	// 判断当前是否允许签到
	private boolean isInAttendanceScope(Location position, LatLng curLatLng, String curWifiCode){
		// 刷新wifi信息
		getCurWifiInfo();
		
		boolean isInScope = false;
		float distance = 0;
		// With no current position the result is false.
		if (curLatLng != null) {
			LatLng latLng = new LatLng(Double.parseDouble(position.getLatitude()), Double.parseDouble(position.getLongitude()));
			distance = AMapUtils.calculateLineDistance(curLatLng, latLng); // 单位是米
			try {
				// Here scope is parsed as a float, as in parseLocationStr.
				float scope = Float.parseFloat(position.getScope());
				// The result depends only on distance; the Wi-Fi check below only switches which
				// views are visible, and its return value is not used.
				if(distance <= (scope * 100)){
					isInScope = true;
					try{
						isTheSameWiFi(position, curWifiCode);
					}catch(Exception e){}
				}
			} catch (Exception e) {
				isInScope = false;
			}
		}
		return isInScope;
	}
	
	/**
	 * A location with no Wi-Fi entries accepts any network. Otherwise the current BSSID must match
	 * one entry's mac, ignoring case. A match shows the punch button; no match shows the
	 * connect-Wi-Fi prompt and error text instead.
	 */
	private boolean isTheSameWiFi(Location position, String curWifiCode){
		ArrayList<Wifi> wifis = position.getWifi();
		boolean same = true;
		if(wifis.size() > 0){
			same = false;
			for(Wifi wifi : wifis){
				if(wifi.mac.equalsIgnoreCase(curWifiCode)){
					same = true;
					break;
				}
			}
		}
		if(same){
			punchLayout.setVisibility(View.VISIBLE);
			connectWiFiTextView.setVisibility(View.GONE);
			wifiErrorTextView.setVisibility(View.GONE);
		}else{
			// 不同在范围内的wifi
			punchLayout.setVisibility(View.GONE);
			connectWiFiTextView.setVisibility(View.VISIBLE);
			wifiErrorTextView.setVisibility(View.VISIBLE);
		}
		return same;
	}
	
	private void mapanimation(int select_position) {
		// Out-of-range indexes, such as the footer row, do nothing.
		if (select_position < poitems.size()) {
			try {
				LatLng pos_latlng = new LatLng(Double.parseDouble(poitems
						.get(select_position).getLatitude()), Double.parseDouble(poitems
						.get(select_position).getLongitude()));
				// The camera moves before the scope is parsed, so a bad scope still pans the map
				// but draws no circle or company marker.
				aMap.animateCamera(
						CameraUpdateFactory.changeLatLng(pos_latlng),
						mAnimationDuration, null);
				// Radius in metres is scope times 100, matching parseLocationStr.
				drawCirecelArea(pos_latlng,
						Double.parseDouble(poitems.get(select_position)
								.getScope()) * 100);
				if (comMarker != null)
					comMarker.remove();
				AddMapMarker(pos_latlng, R.drawable.attendance_make_company);
			} catch (Exception e) {
			}
		}
	}

	private void resetCitycode() {
		Position position = getPosition();
		// After this call citycode is never null: a missing position or city code gives "".
		if (position != null) {
			citycode = position.getCityCode();
			if (citycode == null) {
				citycode = "";
			}
		} else {
			citycode = "";
		}
	}

	/**
	 * 请求服务器数据后回调该方法
	 * 
	 * @param request
	 *            请求对象，可以根据请求的id进行过滤
	 * @param serverData
	 *            服务器返回的数据
	 */
	@Override
	public void callBackForServerData(HttpRequest request, String serverData) {
		switch (request.getId()) {
		// 398 is the request id set in doAttendancePunch.
		case 398:
			try {
				JSONObject jsonObject = new JSONObject(serverData);
				// A missing or null errcode reads as -1 and is treated as failure.
				int errcode = getJsonInt(jsonObject, "errcode");
				if (errcode == 0) {
					Toast toast = Toast.makeText(mContext, 
							getResources().getString(R.string.attendance_punch_success) + "\n" + getnowtimestr(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					// Records a completed punch in preferences, then closes the screen two seconds
					// later through runnable2.
					PreferenceUtil.putBoolean2(mContext, "attendanceDone", true);
					title.postDelayed(runnable2, 2000);
				}else{
					ToastUtil.showToast(this, getResources().getString(R.string.attendance_punch_failed));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult data) {
		switch (request.getId()) {

		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult data) {
		switch (request.getId()) {

		default:
			break;
		}
	}

	/**
	 * Sends an app-local broadcast on the group sign action, so only receivers registered with
	 * LocalBroadcastManager get it.
	 */
	private void sendnewwork_broadcast() {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.group.sign");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public void setDataLocation() {
		progressbar.setVisibility(View.GONE);
		locationLayout.setVisibility(View.VISIBLE);
		isShowQdBtn();
		// The footer is added once, before setAdapter, which older ListView versions require for
		// footers.
		if (adapter == null) {
			addFootView();
			adapter = new AttendancePreviewLocationAdapter(this,
					poitems, listview);
			listview.setAdapter(adapter);
		} else {
			// Later fixes keep the current selection and scroll the list back to it.
			adapter.setselectpos(select_position);
			adapter.setListData(poitems);
			adapter.notifyDataSetChanged();
			listview.setSelection(select_position);
		}
		if (!firstdone) {
			firstdone = true;
			// With an empty poitems, get(0) throws and is caught, so nothing is centred or drawn.
			try {
				LatLng pos_latlng = new LatLng(Double.parseDouble(poitems
						.get(0).getLatitude()), Double.parseDouble(poitems
						.get(0).getLongitude()));
				aMap.animateCamera(
						CameraUpdateFactory.changeLatLng(pos_latlng),
						mAnimationDuration, null);
				drawCirecelArea(pos_latlng,
						Double.parseDouble(poitems.get(0).getScope()) * 100);
				if (comMarker != null)
					comMarker.remove();
				AddMapMarker(pos_latlng, R.drawable.attendance_make_company);
			} catch (Exception e) {
			}
		}
	}



	private void isShowQdBtn() {
		map_pos_img.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows text in a modal dialog and closes it after two seconds, leaving the screen open.
	 */
	private void failed_dialog(String text) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView textView = (TextView) window.findViewById(R.id.title);
		textView.setText(text);
		title.postDelayed(runnable4, 2000);
	}

	/**
	 * Like failed_dialog, but the delayed runnable2 also returns RESULT_OK and finishes the
	 * activity.
	 */
	private void success_dialog(String text) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_punch_success);
		TextView textView = (TextView) window.findViewById(R.id.title);
		textView.setText(text);
		title.postDelayed(runnable2, 2000);
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		log_w("onRegeocodeSearched  rCode=" + rCode);
		// Only rCode 1000 updates the address text; other codes are just logged.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeQuery().equals(query)) {
				RegeocodeAddress regeocodeAddress = result
						.getRegeocodeAddress();
				address = regeocodeAddress.getFormatAddress();
				locationView.setText(address);
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}

	/**
	 * The footer row is not selectable, and clicks on it fall outside poitems in mapanimation.
	 */
	private void addFootView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.emptyfootview, null);
		listview.addFooterView(view, null, false);
	}
	
	// 获取wifi信息
	public void getCurWifiInfo() {
		// After this method wifiName and wifiCode are never null: Wi-Fi off or location services
		// off gives empty strings.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean status = wifiManager.isWifiEnabled();
		if (status) {
			if(BaseUtil.getLocationEnable(this)){
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String wifiNamee = wifiInfo.getSSID();
				wifiName = isNull(wifiNamee) ? "" : wifiNamee;
				String macString = wifiInfo.getBSSID();
				// The BSSID is upper-cased; isTheSameWiFi compares ignoring case anyway.
				wifiCode = isNull(macString) ? "" : macString.toUpperCase();
			}else{
				wifiName = "";
				wifiCode = "";
			}
		} else {
			wifiName = "";
			wifiCode = "";
		}
	}
	
	/**
	 * One check-in location from the "locations" JSON. Coordinates and scope stay strings and are
	 * parsed where they are used. distance and isInScope are filled in by parseLocationStr.
	 */
	class Location extends BaseRequest{
		String caption;
		String latitude;
		String longitude;
		String scope;
		ArrayList<Wifi> wifi = new ArrayList<Wifi>();
		String distance;
		boolean isInScope;
		
		public Location(JSONObject jsonObject) throws DataParseException {
			super();
			try{
				this.caption = get(jsonObject, "caption");
				this.latitude = get(jsonObject, "latitude");
				this.longitude = get(jsonObject, "longitude");
				this.scope = get(jsonObject, "scope");
				// Wi-Fi entries are read only when "wifi" is a JSON array. A JSONException stops
				// parsing there, leaving the fields after it null.
				if(jsonObject.has("wifi")){
					Object object = jsonObject.get("wifi");
					if(object instanceof JSONArray){
						JSONArray array = (JSONArray) object;
						for(int i = 0 ; i < array.length() ; i++){
							wifi.add(new Wifi(array.getJSONObject(i)));
						}
					}
				}
			}catch(JSONException e){}
		}
		
		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getCaption() {
			return caption;
		}
		
		public String getLatitude() {
			return latitude;
		}
		
		public String getLongitude() {
			return longitude;
		}
		
		public String getScope() {
			return scope;
		}

		public boolean isInScope() {
			return isInScope;
		}

		public void setInScope(boolean isInScope) {
			this.isInScope = isInScope;
		}

		public ArrayList<Wifi> getWifi() {
			return wifi;
		}
	}
	
	private void doAttendancePunch(){
		// Assumes select_position indexes poitems; the button is only enabled after the info
		// window has checked this.
		Location position = poitems.get(select_position);
		
		String url = addWebSignService("settings/schedule/punch");
		HashMap<String, String> params = setSignCommonData(
				new HashMap<String, String>(), "settings/schedule/punch");
		params.put("user_id", getCurrentUser().getId());
		params.put("httptype", "attendance");
		params.put("device_id", DeviceIdUtil.getDeviceId2(mContext));
		params.put("caption", position.getCaption());
		params.put("latitude", position.getLatitude());
		params.put("longitude", position.getLongitude());
		params.put("task_id", taskid);
		params.put("schedule_id", scheduleId);
		
		// A location with no Wi-Fi entries sends empty mac and ssid; otherwise the current network
		// from getCurWifiInfo is sent.
		if(position.getWifi().isEmpty()){
			// 因是非范围内wifi，默认为空
			params.put("mac", "");
			params.put("ssid", "");
		}else{
			params.put("mac", wifiCode);
			params.put("ssid", wifiName);
		}

		// Request id 398 routes the reply to callBackForServerData.
		getDataFromServer(new HttpRequest(398,
				url, params) {
			@Override
			public Object parse(JSONObject data) throws DataParseException {
				return new BaseResult(data);
			}
		});
	}
	
	/**
	 * Returns -1 for a null object, a missing or null key, or a non-integer value.
	 */
	public int getJsonInt(JSONObject jsonObject, String key) {
		int jsonInt = -1;
		try {
			if (jsonObject == null || jsonObject.isNull(key))
				jsonInt = -1;
			else
				jsonInt = jsonObject.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonInt;
	}
	
	public String getnowtimestr(){
		Date date = new Date();
		// 24-hour time of day, shown under the success toast.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		return formatter.format(date);
	}

}
