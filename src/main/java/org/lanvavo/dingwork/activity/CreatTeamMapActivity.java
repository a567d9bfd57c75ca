/*
 * Lets the user pick a location on an AMap map and returns the chosen coordinates and address to
 * the calling screen as an activity result. When the location broadcast reports success, the map
 * centres on the group's stored coordinates or on the device position. After that, each camera
 * stop the user causes starts a reverse geocode and a nearby place search at the same time. The
 * list is rebuilt only after both answers for the current queries have arrived. A typed keyword
 * runs a city-wide place search that replaces the list, and the confirm button reads the selected
 * row, whose index means something different in nearby and keyword mode.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PoiplaceAdapter;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.AddressLoc;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.Position;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Serves as its own listener for clicks, editor actions, camera changes, geocode results and POI
 * results, so every asynchronous callback reaches this instance and shares its fields.
 */
public class CreatTeamMapActivity extends BaseActivity implements
		OnClickListener, OnEditorActionListener, OnCameraChangeListener,
		OnGeocodeSearchListener, OnPoiSearchListener {
	/**
	 * Used only when the map is first centred; later moves use changeLatLng, which keeps the
	 * user's current zoom.
	 */
	public static final float ZOOM_LEVEL = 16f;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private Position position;
	private ImageButton back;
	private Button right;
	private TextView title;
	private MapView mapView;
	private Button sea_btn;
	private EditText sea_edit;
	private ProgressBar progressbar;
	private ImageView map_pos_img;
	private ImageView pos_img;

	private Group teamgroup;

	/**
	 * 0 hides the confirm button; any other value, including the default 1 when the extra is
	 * absent, leaves it visible.
	 */
	private int showRight;
	/**
	 * Highlighted list row. In nearby mode row 0 is the reverse-geocoded address and row n is
	 * poitems.get(n - 1); in keyword mode row n is poitems.get(n).
	 */
	private int select_position;

	private GroupListDBClient mGroupClient;
	private PoiResult poiResult;
	private String address;
	/**
	 * Camera target of the last camera stop this class did not cause; row 0 in nearby mode uses it
	 * as its coordinate.
	 */
	private LatLng latlng;
	private AddressLoc addressloc;
	private GeocodeSearch geocoderSearch;
	/**
	 * Latest reverse-geocode request; an answer for any other query is ignored, so only the newest
	 * camera stop fills the address.
	 */
	private RegeocodeQuery query;
	/**
	 * addressgetd and poigetd record whether the answers for the current camera stop have arrived;
	 * each new stop resets both, and the list refreshes only when both are true.
	 */
	private boolean addressgetd = false;
	private boolean poigetd = false;
	/**
	 * Set when this class moves the camera itself, so the next onCameraChangeFinish skips the
	 * lookups; that callback clears it again.
	 */
	private boolean animating = false;

	private AMap aMap;

	private PoiSearch poiSearch;
	/**
	 * Latest POI query, nearby or keyword; results for older queries are dropped by comparing
	 * against it.
	 */
	private Query poiquery;

	private List<PoiItem> poitems;

	private PoiplaceAdapter adapter;
	private ListView listview;

	private LinearLayout mlinlay1;

	private int mAnimationDuration = 250;
	/**
	 * True while the list shows keyword results, which have no address row at index 0.
	 */
	private boolean searchkey = false;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mapView is assigned only in findView, so the mapView call below needs findView to have
		// run by the end of super.onCreate, and that needs the layout to be set first.
		setContentView(R.layout.activity_creatteammap);
		super.onCreate(savedInstanceState);
		this.position = getPosition();
		mapView.onCreate(savedInstanceState);// 必须写
		mFilter = new IntentFilter("org.lanvavo.dingwork.location");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// The receiver stays registered until onDestroy.
		registerReceiver(mReceiver, mFilter);

		// Request code 100 is matched in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(CreatTeamMapActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(CreatTeamMapActivity.this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					100);
		} else {
			// The result comes back through the "org.lanvavo.dingwork.location" broadcast
			// handled in handleEvent.
			getApplicationContext().nowgetlocation();
		}

		// The geocoder is first used from onCameraChangeFinish, which can fire only after initmap
		// has registered the camera listener.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		mGroupClient = GroupListDBClient.get(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// An empty grantResults array, as when the request is cancelled, counts as a denial.
		if (requestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getApplicationContext().nowgetlocation();
			} else {
				ToastUtil.showToast(mappContext, R.string.disable_location);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * position is read again before initmap so that initLocation falls back to the freshly
	 * reported device position. A failed fix only shows a toast, so the map is never set up and no
	 * lookups run.
	 */
	private void handleEvent(Intent intent) {
		// 服务开启定位成功
		if ("org.lanvavo.dingwork.location".equals(intent.getAction())) {
			boolean suc = intent.getBooleanExtra("success", false);
			position = getPosition();
			log_w("org.lanvavo.dingwork.location" + " suc =" + suc);
			if (suc) {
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
		// Unregistering first keeps a late location broadcast from calling initmap on a destroyed
		// map view.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
		mapView.onDestroy();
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
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mapView = (MapView) findViewById(R.id.a_mapview);
		mlinlay1 = (LinearLayout) findViewById(R.id.linlay1);
		listview = (ListView) findViewById(R.id.listview);
		sea_btn = (Button) findViewById(R.id.sea_btn);
		sea_edit = (EditText) findViewById(R.id.exittxt);
		progressbar = (ProgressBar) findViewById(R.id.progress);
		map_pos_img = (ImageView) findViewById(R.id.map_pos_img);
		pos_img = (ImageView) findViewById(R.id.pos_img);
	}

	@Override
	protected void getExras() {
		// movetopos and initLocation read teamgroup without a null check, so the caller must pass
		// the groupinfo extra.
		teamgroup = mIntent.getParcelableExtra("groupinfo");
		showRight = mIntent.getIntExtra("showRight", 1);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.position);
		back.setOnClickListener(this);

		if (showRight == 0) {
			right.setVisibility(View.INVISIBLE);
		}
		right.setText(R.string.ensure);
		right.setOnClickListener(this);

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Tapping the row that is already selected does nothing. Any other row moves the
				// adapter's marker and pans the camera to that row's place.
				if (select_position != position) {
					select_position = position;
					adapter.resetitemsimg(position);
					mapanimation(position);
				}
			}
		});
		sea_btn.setOnClickListener(this);
		pos_img.setOnClickListener(this);
		sea_edit.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_left:
				this.finish();
				break;
			case R.id.button_title_right:
				String data_lat;
				String data_lng;
				String data_address;
				// Maps the selected row to coordinates and a title using the select_position index
				// rule. For example, row 3 in nearby mode reads poitems.get(2). The values go back
				// as strings under save_lat, save_lng and save_address on the incoming intent.
				if (searchkey) {
					LatLonPoint llp = poitems.get(select_position)
							.getLatLonPoint();
					data_lat = String.valueOf(llp.getLatitude());
					data_lng = String.valueOf(llp.getLongitude());
					data_address = poitems.get(select_position).getTitle();
				} else {
					if (select_position == 0) {
						// Before the first camera stop and address answer, row 0 has no data, so
						// confirming does nothing and the screen stays open.
						if (latlng == null || addressloc == null) {
							break;
						}
						data_lat = String.valueOf(latlng.latitude);
						data_lng = String.valueOf(latlng.longitude);
						data_address = addressloc.getAddress();
					} else {
						LatLonPoint llp = poitems.get(select_position - 1)
								.getLatLonPoint();
						data_lat = String.valueOf(llp.getLatitude());
						data_lng = String.valueOf(llp.getLongitude());
						data_address = poitems.get(select_position - 1)
								.getTitle();
					}
				}
				mIntent.putExtra("save_lat", data_lat);
				mIntent.putExtra("save_lng", data_lng);
				mIntent.putExtra("save_address", data_address);
				this.setResult(RESULT_OK, mIntent);
				this.finish();
				break;
			case R.id.pos_img:
				movetopos();
				break;
			case R.id.sea_btn:
				// The search button reuses the keyboard search path.
				onEditorAction(sea_edit, EditorInfo.IME_ACTION_SEARCH, null);
				break;
			default:
				break;
		}
	}

	/**
	 * Pans back to the group's stored location. It does nothing when the map is not ready or when
	 * a stored value is empty, "0" or not numeric. animating stays false, so the camera stop after
	 * this pan reloads the address and nearby places for that spot.
	 */
	private void movetopos() {
		String slat = teamgroup.getlat();
		String slng = teamgroup.getlng();
		if (aMap == null || isNull(slat) || isNull(slng) || "0".equals(slat)
				|| "0".equals(slng)) {
			return;
		}
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(slat);
			lng = Double.parseDouble(slng);
		} catch (NumberFormatException e) {
			return;
		}
		LatLng latlng = new LatLng(lat, lng);
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng),
				mAnimationDuration, null);
	}

	@SuppressWarnings("unused")
	private void saveloc() {
		String data_lat;
		String data_lng;
		String data_address;
		if (searchkey) {
			LatLonPoint llp = poitems.get(select_position).getLatLonPoint();
			data_lat = String.valueOf(llp.getLatitude());
			data_lng = String.valueOf(llp.getLongitude());
			data_address = poitems.get(select_position).getTitle();
		} else {
			if (select_position == 0) {
				data_lat = String.valueOf(latlng.latitude);
				data_lng = String.valueOf(latlng.longitude);
				data_address = addressloc.getAddress();
			} else {
				LatLonPoint llp = poitems.get(select_position - 1)
						.getLatLonPoint();
				data_lat = String.valueOf(llp.getLatitude());
				data_lng = String.valueOf(llp.getLongitude());
				data_address = poitems.get(select_position - 1).getTitle();
			}
		}
		String path = addSysWebService("system_service.php?action=save_workgroup_position");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", teamgroup.getGroup_id());
		params.put("lng", data_lng);
		params.put("lat", data_lat);
		params.put("location", data_address);
		HttpRequest req = new HttpRequest(133,
				path, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(req);
	}

	/**
	 * aMap is fetched and configured only once; later successful location broadcasts only
	 * re-centre the camera.
	 */
	private void initmap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		initLocation();
	}

	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 右下角的小点不显示
		aMap.getUiSettings().setZoomControlsEnabled(false);// +-不显示
		// Registering this listener is what starts the lookup cycle; no search runs before it.
		aMap.setOnCameraChangeListener(this);
	}

	private void initLocation() {
		String lat = teamgroup.getlat();
		String lng = teamgroup.getlng();
		// The stored group coordinates are used only if neither is empty or "0". For example, lat
		// "31.2" with lng "0" falls back to the device position for both.
		boolean teamlatlng = (!isNull(lat)) && (!"0".equals(lat));
		boolean teamlnglng = (!isNull(lng)) && (!"0".equals(lng));
		// A coordinate that fails to parse leaves the camera where it is.
		try {
			LatLng latlng = null;
			if (teamlatlng && teamlnglng) {
				latlng = new LatLng(Double.parseDouble(lat),
						Double.parseDouble(lng));
			} else {
				latlng = new LatLng(Double.parseDouble(position.getLat()),
						Double.parseDouble(position.getLng()));
			}
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,
					ZOOM_LEVEL));
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Uses the same row rule as select_position; row 0 in nearby mode pans back to latlng, the
	 * last camera target the user chose. Setting animating makes the camera stop at the end of
	 * this pan skip the lookups.
	 */
	private void mapanimation(int position) {
		if (searchkey) {
			LatLonPoint llp = poitems.get(position).getLatLonPoint();
			LatLng latlng = new LatLng(llp.getLatitude(), llp.getLongitude());
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng),
					mAnimationDuration, null);
		} else {
			if (position == 0) {
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng),
						mAnimationDuration, null);
			} else {
				LatLonPoint llp = poitems.get(position - 1).getLatLonPoint();
				LatLng latlng = new LatLng(llp.getLatitude(), llp.getLongitude());
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng),
						mAnimationDuration, null);
			}
		}
		animating = true;
	}

	public void getAddress(final LatLonPoint point) {
		// Asks for the address within 200 meters of the point in AMap coordinates. The progress
		// bar shows until the pair of answers completes or the POI search fails.
		query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
		progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Nearby search with an empty keyword and the fixed type filter below, for the first page of
	 * up to 40 results within 1000 meters of the point. It uses the current city code, or an empty
	 * one if that is unknown.
	 */
	protected void doSearchQuery(LatLonPoint point) {
		String city = getPosition().getCityCode();
		if(city==null)city="";
		poiquery = new Query("", "住宅|生活", city);
		poiquery.setPageSize(40);
		poiquery.setPageNum(0);
		SearchBound searchBound = new SearchBound(point, 1000);
		if (poiSearch == null) {
			poiSearch = new PoiSearch(this, poiquery);
		} else {
			poiSearch.setQuery(poiquery);
		}
		poiSearch.setBound(searchBound);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * Keyword search across the current city for the first page of 20 results. The bound is
	 * cleared so that a bound left by a nearby search does not limit it, and an empty keyword
	 * issues no query.
	 */
	protected void doSearchQuery() {
		if (isNull(keyword)) {
			return;
		}
		String city = getPosition().getCityCode();
		if(city==null)city="";
		poiquery = new Query(keyword, "", city);
		poiquery.setPageSize(20);
		poiquery.setPageNum(0);
		if (poiSearch == null) {
			poiSearch = new PoiSearch(this, poiquery);
		} else {
			poiSearch.setQuery(poiquery);
		}
		poiSearch.setBound(null);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are not passed to the base class.
		if (resultCode != RESULT_OK)
			return;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		switch (req.getId()) {
			case 9:
				showProgressDialog("正在上传图片");
				break;
			case 133:
				showProgressDialog("请稍后");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
			case 9:
				cancelProgressDialog();
				break;
			case 133:
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest req,
			BaseResult result) {
		// On success of request 133, the coordinates and address sent in the request params are
		// written into the group and stored in the local group table for the current user. They
		// are then returned under lat, lng and location, which differ from the save_ keys the
		// confirm button uses.
		switch (req.getId()) {
			case 133:
				HashMap<String, String> params = req.getParams();

				String lat = params.get("lat");
				String lng = params.get("lng");
				String location = params.get("location");

				teamgroup.setlat(lat);
				teamgroup.setlng(lng);
				teamgroup.setlocation(location);
				mGroupClient.update(teamgroup, getCurrentUser().getId());
				mIntent.putExtra("lat", lat);
				mIntent.putExtra("lng", lng);
				mIntent.putExtra("location", location);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
			case 133:
				// Shows the server's message as given; the screen stays open.
				String msg = result.getMsg();
				ToastUtil.showLongToast(mappContext, msg);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Only camera stops this class did not cause record latlng and start a new reverse geocode
		// and nearby search. Both flags are reset first, so answers from an earlier stop cannot
		// complete the new pair.
		if (animating == false) {
			latlng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
			LatLonPoint point = new LatLonPoint(cameraPosition.target.latitude,
					cameraPosition.target.longitude);
			log_w("latitude = " + cameraPosition.target.latitude + ". lon = "
					+ cameraPosition.target.longitude);
			addressgetd = false;
			poigetd = false;
			getAddress(point);
			doSearchQuery(point);
		}
		// Cleared on every stop, so a programmatic move suppresses exactly one stop's lookups.
		animating = false;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		log_w("onRegeocodeSearched  rCode=" + rCode);
		// A failed reverse geocode leaves addressgetd false, so the list is not rebuilt for this
		// camera stop.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null
					&& result.getRegeocodeQuery().equals(query)) {
				address = result.getRegeocodeAddress()
						.getFormatAddress();
			} else {
				return;
			}
			// The existing AddressLoc is updated in place rather than replaced, and setAddressData
			// passes it to the adapter again below.
			if (addressloc == null) {
				addressloc = new AddressLoc(query.getPoint(), address);
			} else {
				addressloc.setLatLng(query.getPoint());
				addressloc.setAddress(address);
			}
			addressgetd = true;
			// Whichever of the two answers arrives last rebuilds the list, and this branch resets
			// the selection to row 0.
			if (poigetd && addressgetd) {
				progressbar.setVisibility(View.GONE);
				// The first completed pair creates the adapter; later pairs refill it.
				if (adapter == null) {
					adapter = new PoiplaceAdapter(this, poitems, addressloc, listview);
					listview.setAdapter(adapter);
				} else {
					select_position = 0;
					adapter.setselectpos(0);
					adapter.setListData(poitems);
					adapter.setAddressData(addressloc);
					adapter.notifyDataSetChanged();
					listview.setSelection(0);
				}
			}
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		log_w("onPoiSearched  rCode=" + rCode);
		// poigetd is set only for the current query, also when it failed, so a failed POI search
		// still lets the next address result refresh the list.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getQuery() != null) {
				cancelProgressDialog();
				// Answers for an older query are ignored, even when they succeeded.
				if (result.getQuery().equals(poiquery)) {
					poigetd = true;
					// A non-empty query string marks a keyword search. A keyword search with no
					// results shows a toast and returns before poitems or searchkey change, so the
					// list keeps its previous contents.
					if (!isNull(poiquery.getQueryString())) {
						if (result.getPois() == null
								|| result.getPois().size() == 0) {
							progressbar.setVisibility(View.GONE);
							ToastUtil.showLongToast(mappContext, R.string.no_search_result);
							return;
						}
						searchkey = true;
					} else {
						searchkey = false;
					}
					poiResult = result;
					poitems = poiResult.getPois();
					if (poigetd && addressgetd) {
						progressbar.setVisibility(View.GONE);
						if (adapter == null) {
							adapter = new PoiplaceAdapter(this, poitems,
									addressloc, listview);
							listview.setAdapter(adapter);
						} else {
							adapter.setsearched(searchkey);
							select_position = 0;
							adapter.setselectpos(0);
							adapter.setListData(poitems);
							adapter.setAddressData(addressloc);
							adapter.notifyDataSetChanged();
							listview.setSelection(0);
							// After a keyword search the camera jumps to the first result with
							// animating set, so a nearby search does not replace the result list.
							if (searchkey) {
								if (poitems.size() > 0) {
									LatLonPoint llp = poitems.get(0)
											.getLatLonPoint();
									LatLng latlng = new LatLng(
											llp.getLatitude(),
											llp.getLongitude());
									aMap.moveCamera(CameraUpdateFactory
											.changeLatLng(latlng));
									animating = true;
								}
							}
						}
					}
				}
			}
		} else {
			// A failed search for the current query still counts as answered and hides the
			// progress bar.
			if (result != null && result.getQuery() != null) {
				if (result.getQuery().equals(poiquery)) {
					poigetd = true;
					progressbar.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search and Go both run the search. Other actions return false, so the editor handles
		// them itself.
		switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
			case EditorInfo.IME_ACTION_GO:
				keyword = v.getText().toString();
				// An empty keyword clears the field and hides the keyboard without searching.
				if (isNull(keyword)) {
					mInputMethodManager.hideSoftInputFromWindow(
							sea_edit.getWindowToken(), 0);
					sea_edit.setText("");
					return true;
				}
				// Results arrive in onPoiSearched. addressgetd is not reset here, so if the
				// previous address answer arrived, the list refreshes as soon as the keyword
				// results come in.
				doSearchQuery();
				progressbar.setVisibility(View.VISIBLE);
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				return true;
		}
		return false;
	}

}
