/*
 * Shows one user's location trace for a single day on an AMap map and lets the viewer switch days.
 * On creation it may take a one-shot location fix, which centers the map only if no trace has
 * moved the camera yet. It then asks the server for that day's trace points under request id 472.
 * The response fills traceList, and markerList is filtered from it. A map redraw then clears the
 * map, draws dashed polylines colored by online or offline runs, adds one marker per filtered
 * point and fits the camera to the trace. Marker taps toggle one expanded marker, tracked by
 * sel_marker_id and last_sel_marker, and a date picked in the dialog clears the map, reloads the
 * trace and retitles the screen.
 */
package org.lanvavo.dingwork.stuffLocation.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.brirobex.commonview.pictimeview.DateTimePicker;
import com.brirobex.commonview.pictimeview.DateTimePickerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.StuffTrace;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class LocationTraceActivity extends BaseActivity implements
		AMapLocationListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener,
		AMap.OnMarkerClickListener {
	private ImageButton back;
	private TextView title, daytxt;
	private MapView mapView;
	private AMap aMap;
	/**
	 * traceList holds every trace point in server order and drives the polylines and camera
	 * bounds; markerList is the subset from cal_MarkerList that gets clickable markers.
	 */
	private ArrayList<StuffTrace> traceList, markerList;
	private ArrayList<LatLng> latLngs;
	private Bitmap startBitmap, stopBitmap, pauseBitmap;
	private String username, uid;
	/**
	 * setTitle reads location_date by character position: year in 0-3, month in 5-6, day in 8-9.
	 * BaseUtil.TransData output is stored here and shown in daytxt.
	 */
	private String location_date, todaystr;
	public static final float ZOOM_LEVEL = 15;
	private int tpading, text_max_width;
	private int polyline_width;
	private int map_pading;
	/**
	 * Set once the camera has been fitted to a trace, so that a later location fix in
	 * onLocationChanged does not pull the view away from it.
	 */
	private boolean aMap_moved = false;
	private com.nostra13.universalimageloader.cache.disc.DiskCache diskCache;
	/**
	 * Holds at most one midpoint marker at a time; onMarkerClick removes it on any marker tap.
	 */
	private Marker middleMarker;
	/**
	 * Id of the marker currently shown expanded, or null when none is selected; its id is matched
	 * against on-screen markers to find it again.
	 */
	private String sel_marker_id = null;
	private String prepage_id;
	private View day_lay;
	/**
	 * Picker bounds and selection, created lazily on the first tap of the day row and kept for
	 * later picks so the dialog reopens on the last chosen day.
	 */
	private Calendar startTime, endTime, selectTime;
	/**
	 * Fallback reference to the selected marker, used when the id lookup finds it neither on
	 * screen nor in the visible-marker list.
	 */
	private Marker last_sel_marker;
	private int mindp = 0, windowPadding;
	private AMapLocationClient locationClient;

	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.stufflocation_activity_tracemap);
		super.onCreate(bundle);
		get_loc_M();
		initsome();
		// The map view receives the saved bundle before initmap calls getMap on it.
		mapView.onCreate(bundle);
		initmap();
		setTitle();
		daytxt.setText(location_date);
		mindp = BaseUtil.dip2px(mContext, 10);

		// location_date is already set here, either from the intent or from initsome's default of
		// today.
		getGroupTraceList();
	}

	/**
	 * Builds the title as the note name (or username if none) plus a Chinese date, dropping
	 * leading zeros: a month of "03" gives "3月", while "11" gives "11月"; the same applies to the
	 * day.
	 */
	private void setTitle() {
		String str = getApplicationContext().getnote_name(uid);
		String tempname = isNull(str) ? username : str;
		String calstr = "";
		// The year is prefixed only when BaseUtil.equal_str does not match todaystr and
		// location_date with argument 4.
		if (!BaseUtil.equal_str(todaystr, location_date, 4)) {
			calstr = location_date.substring(0, 4) + "年";
		}
		char cc = location_date.charAt(5);
		if (cc == '0') {
			calstr = calstr + location_date.charAt(6) + "月";
		} else {
			calstr = calstr + cc + location_date.charAt(6) + "月";
		}

		cc = location_date.charAt(8);
		if (cc == '0') {
			calstr = calstr + location_date.charAt(9) + "日";
		} else {
			calstr = calstr + cc + location_date.charAt(9) + "日";
		}

		title.setText(tempname + " (" + calstr + ")");
	}

	/**
	 * Converts dp to pixels with +0.5 rounding; at density 2.0, tpading is 28 × 2 + 0.5 = 56.5,
	 * truncated to 56 px.
	 */
	private void initsome() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		tpading = (int) (28 * metrics.density + 0.5f);
		text_max_width = (int) (212 * metrics.density + 0.5f);
		polyline_width = (int) (3 * metrics.density + 0.5f);
		map_pading = (int) (110 * metrics.density + 0.5f);
		windowPadding = (int) (15 * metrics.density + 0.5f);

		diskCache = ImageLoader.getInstance().getDiskCache();
		todaystr = BaseUtil.TransData(Calendar.getInstance());
		// With no date passed in the intent, the activity shows today's trace.
		if (isNull(location_date)) {
			location_date = todaystr;
		}
	}

	/**
	 * Requests a single high-accuracy fix without address lookup; the result arrives in
	 * onLocationChanged.
	 */
	private void getLocation() {
		locationClient = new AMapLocationClient(mappContext);
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位参数是否需要地址信息
		locationOption.setNeedAddress(false);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 设置是否只定位一次
		locationOption.setOnceLocation(true);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	/**
	 * Request code 100 is the one onRequestPermissionsResult matches; if permission is already
	 * held, the location request starts at once.
	 */
	private void get_loc_M() {
		// 获取定位权限
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 100);
		} else {
			getLocation();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// An empty grantResults array, as when the request is interrupted, is treated like a
		// denial and shows the disabled-location toast.
		if (requestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getLocation();
			} else {
				ToastUtil.showToast(mappContext, R.string.disable_location);
			}
		} else
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
	}

	/**
	 * Sends user_id, id and, when set, date. The response is read as a raw string in
	 * callBackForServerData under the same id 472, and the progress dialog is shown and hidden
	 * around it.
	 */
	public void getGroupTraceList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", uid);
		map.put("id", prepage_id);
		if (location_date != null) {
			map.put("date", location_date);
		}
		getDataFromServer(new HttpRequest(472, "https://location.example/app/user/trace", map) {
			@Override
			public Object parse(JSONObject jsonobj)
					throws DataParseException {
				return new MResult<BaseResult>(jsonobj) {
					@Override
					public BaseResult parse(JSONObject jsonobj2)
							throws DataParseException {
						return new BaseResult(jsonobj2);
					}
				};
			}
		});
	}

	private void testdata() {
		StuffTrace test = new StuffTrace();
		test.id = "1";
		test.uid = "867";
		test.lng_d = 117.125038;
		test.lat_d = 36.650804;
		test.address = "测试省测试市测试区测试街道测试广场2期测试广场11";
		test.start = 1;
		test.starttime = "08:40";
		traceList = new ArrayList<StuffTrace>();
		traceList.add(test);

		StuffTrace test1 = new StuffTrace();
		test1.lng_d = 117.125238;
		test1.lat_d = 36.651804;
		test1.address = "测试省测试市测试区测试街道测试广场2期测试广场";
		test1.offline = 1;
		traceList.add(test1);
		StuffTrace test2 = new StuffTrace();
		test2.lng_d = 117.125438;
		test2.lat_d = 36.650804;
		test2.status = "1";
		test2.address = "测试省测试市测试区测试街道测试广场2期测试广场33";
		test2.remain_long = "10分钟";
		test2.starttime = "09:40";
		test2.endtime = "09:50";
		test2.offline = 1;
		traceList.add(test2);

		StuffTrace test3 = new StuffTrace();
		test3.lng_d = 117.125738;
		test3.lat_d = 36.651804;
		test3.status = "1";
		test3.address = "测试省测试市测试区测试街道测试广场2期测试广场33444444444444";
		test3.remain_long = "15分钟";
		test3.starttime = "10:40";
		test3.endtime = "10:55";
		test3.offline = 1;
		traceList.add(test3);
		StuffTrace test4 = new StuffTrace();
		test4.lng_d = 117.126138;
		test4.lat_d = 36.651954;
		test4.address = "测试省测试市测试区测试街道测试广场2期测试广场";
		test4.endtime = "17:40";
		traceList.add(test4);

		StuffTrace test5 = new StuffTrace();
		test5.lng_d = 117.126638;
		test5.lat_d = 36.651954;
		test5.address = "测试省测试市测试区测试街道测试广场2期测试广场";
		test5.endtime = "17:40";
		test5.offline = 1;
		traceList.add(test5);
		StuffTrace test6 = new StuffTrace();
		test6.lng_d = 117.126538;
		test6.lat_d = 36.652854;
		test6.end = 1;
		test6.address = "测试省测试市测试区测试街道测试广场2期测试广场";
		test6.endtime = "17:40";
		traceList.add(test6);
	}

	/**
	 * Rebuilds markerList in place from traceList, keeping only start points, end points and stays
	 * (status "1"). The else-if chain adds a point once even when several flags are set; an empty
	 * or null traceList leaves markerList empty.
	 */
	private void cal_MarkerList() {
		if (markerList == null) {
			markerList = new ArrayList<StuffTrace>();
		} else {
			markerList.clear();
		}
		if (traceList != null && traceList.size() > 0) {
			for (StuffTrace item : traceList) {
				if (item.start == 1) {
					markerList.add(item);
				} else if (item.end == 1) {
					markerList.add(item);
				} else if ("1".equals(item.status)) {
					markerList.add(item);
				}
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
		super.onDestroy();
		// Stops and releases the location client so a pending one-shot fix cannot call back into a
		// destroyed activity.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
		mapView.onDestroy();
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		mapView = (MapView) findViewById(R.id.a_mapview);
		day_lay = findViewById(R.id.day_lay);
		daytxt = (TextView) findViewById(R.id.daytxt);
	}

	@Override
	protected void getExras() {
		uid = mIntent.getStringExtra("uid");
		username = mIntent.getStringExtra("username");
		prepage_id = mIntent.getStringExtra("prepage_id");
		location_date = mIntent.getStringExtra("location_date");

	}

	@Override
	protected void setListener() {
		title.setText("位置分布");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		day_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectTime == null) {
					selectTime = Calendar.getInstance();
				}
				// The picker range runs from a fixed earliest day up to the moment of the first
				// tap, so days after that tap cannot be picked until a new activity is opened.
				if (startTime == null) {
					startTime = Calendar.getInstance();
					startTime.set(Calendar.YEAR, 2010);
					startTime.set(Calendar.MONTH, 0);
					startTime.set(Calendar.DAY_OF_MONTH, 1);
				}
				if (endTime == null) {
					endTime = Calendar.getInstance();
				}
				showYearMonthDayPicker();
			}
		});
		day_lay.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化AMap对象
	 */
	private void initmap() {
		// Guard so listeners and UI settings are applied only once per map instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * Hides the built-in location and zoom buttons and routes load, marker-tap and map-tap events
	 * to this activity.
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 监听amap地图加载成功事件回调
		aMap.setOnMapLoadedListener(this);
		// 监听地图上覆盖物点击
		aMap.setOnMarkerClickListener(this);
		// 监听地图空白区域点击
		aMap.setOnMapClickListener(this);

	}

	/**
	 * Runs only when markerList has points, yet the bounds cover every point in traceList so the
	 * whole route fits, padded by map_pading pixels on each side.
	 */
	private void moveCamera() {
		if (markerList != null && markerList.size() > 0) {
			aMap_moved = true;
			LatLngBounds.Builder bound = new LatLngBounds.Builder();
			for (StuffTrace trace : traceList) {
				bound.include(new LatLng(trace.lat_d, trace.lng_d));
			}
			CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(
					bound.build(), map_pading);
			aMap.moveCamera(mCameraUpdate);
		}
	}

	/**
	 * Each marker starts collapsed, so its icon shows only the status image.
	 */
	private void addMarkersToMap() {
		if (markerList != null && markerList.size() > 0) {
			for (StuffTrace item : markerList) {
				LatLng tmp_latLng = new LatLng(item.lat_d, item.lng_d);
				View view = renderView(item, false);
				Marker tmpmarker = aMap.addMarker(new MarkerOptions()
						.position(tmp_latLng)
						.icon(BitmapDescriptorFactory.fromView(view))
						.draggable(false));
				// The StuffTrace is attached to its marker so onMarkerClick can read it back and
				// re-render the icon.
				tmpmarker.setObject(item);
				tmpmarker.setClickable(true);
			}
		}
	}

	private void addMiddleMarkerToMap(int index) {
		StuffTrace trace = traceList.get(index + 1);
		if (trace.offline == 0) {
			return;
		}
		if (sel_marker_id != null) {
			Marker sel_marker = null;
			List<Marker> visiblemarkers = aMap.getMapScreenMarkers();
			if (visiblemarkers != null && visiblemarkers.size() > 0) {
				Iterator<Marker> markers = visiblemarkers.iterator();
				while (markers.hasNext()) {
					Marker tmpmark = markers.next();
					if (tmpmark.getId().equals(sel_marker_id)) {
						sel_marker = tmpmark;
						break;
					}
				}
			}
			if (null == sel_marker) {
				sel_marker = last_sel_marker;
			}
			if (null != sel_marker) {
				StuffTrace object = (StuffTrace) sel_marker.getObject();
				View view = renderView(object, false);
				sel_marker.setIcon(BitmapDescriptorFactory.fromView(view));
				setMarkAu(sel_marker, object, false);
			}
			sel_marker_id = null;
		}
		double lat_d = (traceList.get(index).lat_d + traceList.get(index + 1).lat_d) / 2;
		double lng_d = (traceList.get(index).lng_d + traceList.get(index + 1).lng_d) / 2;
		LatLng tmppoint = new LatLng(lat_d, lng_d);
		if (middleMarker != null) {
			LatLng position = middleMarker.getPosition();
			if (position.longitude != lng_d || position.latitude != lat_d) {
				middleMarker.remove();
				middleMarker = null;
			} else {
				return;
			}
		}
		TextView view = (TextView) getLayoutInflater().inflate(
				R.layout.stufflocation_middle_window, null);
		view.setText("该段无轨迹 (" + trace.starttime + "-" + trace.endtime
				+ ")\n离线约" + trace.offline_long);
		middleMarker = aMap.addMarker(new MarkerOptions().position(tmppoint)
				.anchor(0.5f, 0.8f).icon(BitmapDescriptorFactory.fromView(view)).draggable(false));
	}

	/**
	 * Builds a marker icon view. The status image favors a stay (status "1") over a start point,
	 * and a start point over an end point.
	 */
	private View renderView(StuffTrace item, boolean whenSelect) {
		View view = getLayoutInflater().inflate(
				R.layout.stufflocation_trace_window, null);
		TextView timetxt = (TextView) view.findViewById(R.id.timetxt);
		ImageView statusimg = (ImageView) view.findViewById(R.id.statusimg);
		if ("1".equals(item.status)) {
			statusimg.setImageResource(R.drawable.location_pause);
		} else if (item.start == 1) {
			statusimg.setImageResource(R.drawable.location_start);
		} else if (item.end == 1) {
			statusimg.setImageResource(R.drawable.location_stop);
		}
		// Expanded stays show duration, time span and address on two lines; start points show
		// starttime and others endtime, each with the address on one line. Collapsed icons hide
		// the text.
		if (whenSelect) {
			if ("1".equals(item.status)) {
				String content = "停留约" + item.remain_long + " (" + item.starttime
						+ "-" + item.endtime + ")\n" + item.address;
				timetxt.setBackgroundResource(R.drawable.infowindow_twoline);
				timetxt.setMaxLines(2);
				timetxt.setText(content);
			} else if (item.start == 1) {
				String content = item.starttime + " " + item.address;
				timetxt.setMaxLines(1);
				timetxt.setText(content);
			} else {
				String content = item.endtime + " " + item.address;
				timetxt.setMaxLines(1);
				timetxt.setText(content);
			}
			timetxt.setVisibility(View.VISIBLE);
		} else {
			timetxt.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Splits the route into runs of equal offline flag and draws each as a dashed polyline, with
	 * gray for offline and orange for online. A segment takes the flag of the point it arrives at.
	 * For flags [0,1,1,0], p0-p1-p2 is drawn gray at i=2, and p2-p3 orange at the last point.
	 */
	private void addPolyline() {
		if (traceList == null || traceList.size() < 2) {
			return;
		}
		if (traceList != null && traceList.size() > 1) {
			int traceitemnum = traceList.size();
			PolylineOptions two = new PolylineOptions();
			two.setDottedLine(true);
			two.width(polyline_width);
			for (int i = 0; i < traceitemnum; i++) {
				LatLng medpoint = new LatLng(traceList.get(i).lat_d,
						traceList.get(i).lng_d);
				if (i == 0) {
					two.add(medpoint);
					// 第一个点是起点 不画结束的道路
				} else if (i == traceitemnum - 1) {
					// 最后一个点
					two.add(medpoint);
					if (traceList.get(i).offline == 1) {
						two.color(Color.argb(255, 198, 198, 198));// 灰色
					} else {
						two.color(Color.argb(255, 255, 148, 0));// 橙色
					}
					aMap.addPolyline(two);// 画这段路
				} else { // 途中的点
					// Safe to read i + 1 here, because this branch excludes the last index.
					if (traceList.get(i).offline != traceList.get(i + 1).offline) {
						if (traceList.get(i).offline == 1) {
							two.color(Color.argb(255, 198, 198, 198));// 灰色
						} else {
							two.color(Color.argb(255, 255, 148, 0));// 橙色
						}
						two.add(medpoint);
						aMap.addPolyline(two);
						two = new PolylineOptions();
						two.setDottedLine(true);
						two.width(polyline_width);
						// The new run starts at the break point too, so consecutive polylines join
						// without a gap.
						two.add(medpoint);
					} else {
						two.add(medpoint);
					}
				}
			}
		}
	}

	private class addMarkerTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		/**
		 * Runs on the UI thread after the empty background step, which is where map objects may be
		 * changed.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Clearing the map drops every old marker, so the selection references are reset with
			// it.
			aMap.clear();
			sel_marker_id = null;
			last_sel_marker = null;
			addPolyline();
			addMarkersToMap();
			if (traceList != null && traceList.size() > 0) {
				latLngs = new ArrayList<LatLng>();
				for (StuffTrace trace : traceList) {
					LatLng tmp_latLng = new LatLng(trace.lat_d, trace.lng_d);
					latLngs.add(tmp_latLng);
				}
			}
			moveCamera();
		}
	};

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		// Only the trace request (id 472) shows the wait dialog; callAfterDataBack dismisses it
		// for the same id.
		if (req.getId() == 472) {
			showProgressDialog("请稍后");
		}
	}

	@Override
	public void callBackForServerData(HttpRequest req, String data) {
		super.callBackForServerData(req, data);
		// The body is parsed as a JSON array of StuffTrace.
		if (req.getId() == 472) {
			BaseResult_New<List<StuffTrace>> tmpresult = BaseResult_New.fromJsonArray(
					data, StuffTrace.class);
			traceList = (ArrayList<StuffTrace>) tmpresult.getData();
			cal_MarkerList();
			// With no start, end or stay point, nothing is drawn and a toast says the date has no
			// trace. After a date change the map was already cleared, so it stays empty.
			if (markerList != null && markerList.size() != 0) {
				new addMarkerTask().execute();
			} else {
				ToastUtil.showToast(mContext, "该日期没有轨迹");
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		if (req.getId() == 472) {
			cancelProgressDialog();
		}
	}

	/**
	 * Shows the server's own message for a failed trace request.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		if (req.getId() == 472) {
			ToastUtil.showToast(mappContext, result.getMsg());
		}
	}

	@Override
	public void onMapLoaded() {
		log_w("onMapLoaded ---");
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	/**
	 * Any tap first dismisses the midpoint marker; tapping that marker itself only dismisses it.
	 * Returning true consumes the event, so AMap's default marker handling does not run.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		if (middleMarker != null) {
			if (marker.getId().equals(middleMarker.getId())) {
				middleMarker.remove();
				middleMarker = null;
				return true;
			} else {
				middleMarker.remove();
				middleMarker = null;
			}
		}
		// Three cases: with no selection the tapped marker expands; tapping the selected marker
		// collapses it; otherwise the old selection collapses and the tapped one expands.
		StuffTrace object = (StuffTrace) marker.getObject();
		if (sel_marker_id == null) {
			// 当还没有选中的点时
			View view = renderView(object, true);
			marker.setIcon(BitmapDescriptorFactory.fromView(view));
			setMarkAu(marker, object, true);
			sel_marker_id = marker.getId();
			last_sel_marker = marker;
		} else if (sel_marker_id.equals(marker.getId())) {
			// 当点击的是被选中的点时,则设为没有选中点
			View view = renderView(object, false);
			marker.setIcon(BitmapDescriptorFactory.fromView(view));
			setMarkAu(marker, object, false);
			sel_marker_id = null;
			last_sel_marker = null;
		} else {
			// 找到以前被选中的点 如果没有====>> 取以前被最近选中的点
			Marker sel_marker = null;
			// The previous selection is looked up by id among on-screen markers, falling back to
			// last_sel_marker when it is not found there.
			List<Marker> visiblemarkers = aMap.getMapScreenMarkers();
			if (visiblemarkers != null && visiblemarkers.size() > 0) {
				Iterator<Marker> markers = visiblemarkers.iterator();
				while (markers.hasNext()) {
					Marker tmpmark = markers.next();
					if (tmpmark.getId().equals(sel_marker_id)) {
						sel_marker = tmpmark;
						break;
					}
				}
			}
			if (null == sel_marker) {
				sel_marker = last_sel_marker;
			}
			if (null != sel_marker) {
				StuffTrace object_lastsel = (StuffTrace) sel_marker
						.getObject();
				View view = renderView(object_lastsel, false);
				sel_marker.setIcon(BitmapDescriptorFactory.fromView(view));
				setMarkAu(sel_marker, object_lastsel, false);
			}

			// 选中新点
			View temp_view = renderView(object, true);
			marker.setIcon(BitmapDescriptorFactory.fromView(temp_view));
			setMarkAu(marker, object, true);
			sel_marker_id = marker.getId();
			last_sel_marker = marker;
		}
		return true;
	}

	private void setMarkAu(Marker marker2, StuffTrace object, boolean b) {
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * 定位结果回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 means a successful fix. The map then zooms to level 10 on the user,
		// but only while no trace has been fitted.
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				if (!aMap_moved) {
					Double tmpdb = amapLocation.getLatitude();
					Double tmpdb2 = amapLocation.getLongitude();
					CameraUpdate tmpupdate = CameraUpdateFactory
							.newLatLngZoom(new LatLng(tmpdb, tmpdb2), 10);
					aMap.moveCamera(tmpupdate);
				}
			}
		}
	}

	// -- 设置时间和日期的方法
	public void showYearMonthDayPicker() {
		// Opens a date-only picker limited to startTime through endTime, preselected on
		// selectTime.
		DateTimePickerDialog picker = new DateTimePickerDialog(this, 0);
		picker.setStartDate(startTime);
		picker.setEndDate(endTime);
		picker.setSelectedDate(selectTime);

		picker.setOnDateTimePickListener(new DateTimePicker.OnDateTimePickListener() {

			@Override
			public void onDateTimePicked(String year, String month, String day,
					String hour, String minute, Calendar calendar) {
				selectTime = calendar;
				String date = BaseUtil.TransData(calendar);
				// Compares with the day label, so picking the day already shown does not reload
				// anything.
				if (!date.equals(daytxt.getText().toString())) {
					daytxt.setText(date);
					location_date = date;
					aMap.clear();
					getGroupTraceList();
					// setTitle runs after location_date is updated because it formats the title
					// from that field.
					setTitle();
				}
			}
		});

		picker.show();
	}

}
