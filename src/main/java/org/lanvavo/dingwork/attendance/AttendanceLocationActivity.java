/*
 * Lets the user pick a sign-in location on a map and returns it to the caller. Once location
 * permission is granted it asks the application for a fix and waits for the
 * "org.lanvavo.dingwork.location" broadcast, then centers the map on the passed-in coordinates or
 * on the current position. Each camera stop not caused by code starts a reverse geocode and a 1000
 * m nearby POI search, and the list is built only when both replies are in (addressgetd and
 * poigetd), whichever comes last. A place picked on the search screen runs a city-wide keyword
 * search instead, and the confirm button returns the selected item's coordinates, title and
 * address.
 */
package org.lanvavo.dingwork.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PoiplaceAdapter;
import org.lanvavo.dingwork.entity.AddressLoc;
import org.lanvavo.dingwork.entity.Position;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 位置签到界面
 */
public class AttendanceLocationActivity extends BaseActivity implements
        View.OnClickListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
        PoiSearch.OnPoiSearchListener {
    private MapView mapView;// 地图控件
    private AMap aMap;// 地图对象
    private View searchPlace;
    private LatLng latlng;// 地图的坐标
    private View mfootview;// 列表的最后部分
    private ImageButton back;// 返回键按钮
    private Button right;
    private TextView title;
    private ListView listview;// 地址列表
	private ProgressBar progressbar;// 正在获取数据的等待框
    private String address;
    private ImageView map_pos_img;
    private String lat;// 纬度
    private String lng;// 经度
    private Position position;
    private String locationName;
    private String locationAddress;
    private boolean addressgetd = false;
    private boolean poigetd = false;
    /**
     * Set when code moves the camera to a list item, so that the following onCameraChangeFinish
     * does not start a nearby search that would replace the list.
     */
    private boolean animating = false;
    private String category;
    private int mAnimationDuration = 250;
    private PoiplaceAdapter adapter;
    private PoiSearch poiSearch;// poi搜索
    private List<PoiItem> poitems;// poi数据
    private AlertDialog dlg;
    private PoiItem startLocation;
    private boolean searchkey = false;// 标识是否是关键字搜索获得的数据，true表示使用搜索的关键字查询，false表示直接使用回到地址反编码获得的坐标查询
    /**
     * Index into poitems of the highlighted row; saveloc returns this item.
     */
    private int select_position;// 选择的位置
    private ImageView pos_img;
    /**
     * False until the first POI result has been matched against the incoming location name and
     * address; after that each new result selects its first item.
     */
    private boolean isPointChange = false;
    /**
     * Null means not yet chosen; resetCitycode stores "" rather than null when no code is known.
     */
    private String citycode = null;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private String keyword;
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        }
    };
    private Runnable runnable4 = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    };

    private GeocodeSearch geocoderSearch;
    private PoiResult poiResult; // poi返回的结果
    /**
     * Zoom used for the first centering and after a forward geocode.
     */
    public static final float ZOOM_LEVEL = 17;
    private PoiSearch.Query poiquery;// 根据坐标获取地址的方式通过Poi搜索查询,查询的限制
    /**
     * The callbacks compare the query of each reply with this field, so only the reply to the
     * latest request is used.
     */
    private RegeocodeQuery query;// 根据地图的坐标获取地址
    private AddressLoc addressloc;// 包括地址和对应得坐标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_attendance);
        super.onCreate(savedInstanceState);
        // mapView is used right after super.onCreate, so it must already be set by then; the
        // receiver is registered before the location request so the reply broadcast can be caught.
        mapView.onCreate(savedInstanceState);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        registFileter();
        get_loc_M();
    }

    /**
     * M检查权限并获取定位成功
     */
    private void get_loc_M(){
    	// Request code 100 is the one onRequestPermissionsResult checks.
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
		}else{
			get_loc();
		}
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	if(requestCode == 100){
    		// An empty grantResults array (request cancelled) counts as denied.
    		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
    			get_loc();
    		}else{
    			ToastUtil.showToast(mappContext,R.string.disable_location);
    		}
    		return;
    	}
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	private void get_loc() {
    	// The outcome comes back as the "org.lanvavo.dingwork.location" broadcast handled in
    	// handleEvent. The progress bar stays up until both the address and the POI results have
    	// arrived.
    	getApplicationContext().nowgetlocation();
    	progressbar.setVisibility(View.VISIBLE);
	}
    /** 注册广播接收器 */
    private void registFileter() {
        // One filter takes both the location reply and Wi-Fi state changes; handleEvent acts only
        // on the location action.
        mFilter = new IntentFilter("org.lanvavo.dingwork.location");
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        this.registerReceiver(mReceiver, mFilter);
    }

    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingwork.location".equals(intent.getAction())) {
            // A missing "success" extra counts as failure. Each successful broadcast calls
            // initmap, which recenters the map again.
            boolean result = intent.getBooleanExtra("success", false);
            if (result) {
            	initmap();
            }else{
            	ToastUtil.showToast(mappContext,R.string.disable_location);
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
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // With progressbar null, late geocode and POI callbacks hit their null check and return
        // without touching views.
        progressbar = null;        
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void findView() {

        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        // The confirm button stays hidden until isShowQdBtn runs after results arrive.
        right.setVisibility(View.GONE);
        mapView = (MapView) findViewById(R.id.a_mapview);
        listview = (ListView) findViewById(R.id.listview);
        progressbar = (ProgressBar) findViewById(R.id.progress);
        map_pos_img = (ImageView) findViewById(R.id.map_pos_img);
        pos_img = (ImageView) findViewById(R.id.pos_img);
        searchPlace = (View) findViewById(R.id.search_place);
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
    protected void getExras() {
        // Either coordinate may be null, empty or "0"; initLocation and onPoiSearched treat all
        // three as missing.
        lat = mIntent.getStringExtra("lat");// 纬度
        lng = mIntent.getStringExtra("lng"); // 经度
        locationName = mIntent.getStringExtra("location_name");
        locationAddress = mIntent.getStringExtra("location_address");
        // Only the value "16" changes behavior: it adds a row without coordinates at the top of
        // the list.
        category = mIntent.getStringExtra("category");
    }

    @Override
    protected void setListener() {
        title.setText("选择地点");
        back.setOnClickListener(this);
        right.setText("确定");
        right.setVisibility(View.INVISIBLE);
        right.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                    long id) {
                // Tapping the row already selected, or an index at or past the adapter's count,
                // changes nothing.
                if (select_position == index || index >= adapter.getCount()) {
                    return;
                }
                // Marks the selection as user-made, so later POI results no longer try to match
                // the incoming location.
                isPointChange = true;
                select_position = index;
                adapter.resetitemsimg(index);// 重置适配器点击的图标
                LatLonPoint latLonPoint = poitems.get(index).getLatLonPoint();// 获得item对应的点的位置
                if (latLonPoint != null) {// 点位置不为空，地图中心跳动到此点
                    // mapanimation sets animating, so this camera stop does not trigger a new
                    // search and the list and selection stay as they are.
                    mapanimation(index);// 地图中心跳动到选中的点
                }
            }
        });
        pos_img.setOnClickListener(this);
        searchPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchPlaceButtonClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_title_left:
            finish();
            break;
        case R.id.pos_img:
            // The city code is reset first, so the next nearby search uses the current position's
            // city and not one picked by keyword search.
            resetCitycode();
            movetopos();
            break;
        case R.id.button_title_right:
            saveloc();
            break;
        }
    }

    /** 回到定位点 */
    private void movetopos() {
        // If position is null or its coordinates don't parse, the exception is swallowed and the
        // camera stays put.
        try {
            LatLng loc = new LatLng(Double.parseDouble(position.getLat()),
                    Double.parseDouble(position.getLng()));
            // animating is not set here, so the stop at the position starts a fresh reverse
            // geocode and nearby search.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(loc),
                    mAnimationDuration, null);
        } catch (Exception e) {
        }
    }

    /**
     * 保存坐标信息
     */
    private void saveloc() {
        // No list yet, or an index past its end, returns without finishing the activity.
        if (poitems == null || select_position >= poitems.size()) {
            return;
        }
        LatLonPoint latLonPoint = poitems.get(select_position)
                .getLatLonPoint();
        String save_lat = "";
        String save_lng = "";
        String location = "";
        String address = "";
        String type = "free";
        // A row without a point (the one added for category "16") is returned as type "free" with
        // empty coordinates, location and address.
        if (latLonPoint == null) {// 不显示坐标
            address = "";
            save_lat = "";
            save_lng = "";
            type = "free";
        } else {
            LatLonPoint point = poitems.get(select_position).getLatLonPoint();
            save_lat = String.valueOf(point.getLatitude());
            save_lng = String.valueOf(point.getLongitude());
            location = poitems.get(select_position).getTitle();
            String detailAddress = poitems.get(select_position).getSnippet();
            // location is always the title; address is the snippet when it is non-empty, else the
            // title. Example: title "A Tower", snippet "" gives address "A Tower".
            address = location;
            type = "location";
            if (!isNull(detailAddress)) {
                address = detailAddress;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("save_lat", save_lat);
        intent.putExtra("save_lng", save_lng);
        intent.putExtra("location", location);
        intent.putExtra("address", address);
        intent.putExtra("type", type);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化地图
     */
    private void initmap() {
        // The map is fetched and configured only once; later location broadcasts only recenter it.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        initLocation();
    }

    private void setUpMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setAllGesturesEnabled(true);
        aMap.setOnCameraChangeListener(this);
    }

    private void initLocation() {
        position = getPosition();
        // Either coordinate empty or "0" makes both come from the current position. Example: lat
        // "0", lng "116.4" still uses position's pair.
        boolean isLatNull = isNull(lat) || "0".equals(lat);
        boolean isLngNull = isNull(lng) || "0".equals(lng);
        try {
            LatLng latlng = null;
            if (isLatNull || isLngNull) {// 坐标信息为空
                latlng = new LatLng(Double.parseDouble(position
                        .getLat()), Double.parseDouble(position
                        .getLng()));
            } else {// 坐标信息不为空
                latlng = new LatLng(Double.parseDouble(lat),
                        Double.parseDouble(lng));
            }
            // animating is not set here; onCameraChangeFinish is where the search at the new
            // center starts.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,
                    ZOOM_LEVEL));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * 对应的position位置的动画
     */
    private void mapanimation(int position) {
        // The camera target is the item's point, which the list click handler has checked for
        // null; the nearby branch also bounds-checks the index.
        if (searchkey) {// 使用关键字地址搜索获得的地点
            LatLonPoint llp = poitems.get(position).getLatLonPoint();
            LatLng latlng = new LatLng(llp.getLatitude(), llp.getLongitude());
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng),
                    mAnimationDuration, null);
        } else {
            if (position < poitems.size()) {
                LatLonPoint llp = poitems.get(position).getLatLonPoint();
                LatLng latlng = new LatLng(llp.getLatitude(), llp.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng),
                        mAnimationDuration, null);
            }
        }
        // Cleared again by the next onCameraChangeFinish, so exactly one camera stop is skipped.
        animating = true;
    }

    
    /**
     * 根据关键字搜索地点
     */
    public void getLatlon(Tip adCode) {
		// A tip from a different city switches citycode, with a toast, before the keyword search
		// runs within that city.
		if (!TextUtils.equals(citycode, adCode.getAdcode())) {
	        Toast.makeText(this, "已切换到" + adCode.getDistrict(), Toast.LENGTH_SHORT).show();
            citycode = adCode.getAdcode();
		}
		keyword = adCode.getName();
		doSearchQuery();
            
    }

    /**
     * 把LatLonPoint对象转化为LatLng对象
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 根据坐标获取地址
     */
    public void getAddress(LatLonPoint latlon) {
        // Looks up the address within 200 m of the point, in AMap coordinates; the reply arrives
        // in onRegeocodeSearched.
        query = new RegeocodeQuery(latlon, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
    }

    /**
     * 判断城市编码是否为空
     */
    private void isNullCityCode() {
        // Only null triggers a reset; "" counts as already set, so a city picked by keyword search
        // is kept until the locate button resets it.
        if (citycode == null) {
            resetCitycode();
        }
    }

    /**
     * 复位城市编码
     */
    private void resetCitycode() {
        // With no position or no city code, "" is stored.
        Position position = getPosition();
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
     * 开始进行poi搜索
     */
    protected void doSearchQuery(LatLonPoint point) {
        // Nearby search: empty keyword, four types joined by "|", up to 100 items from the first
        // page only, within 1000 m of the point.
        isNullCityCode();
        String searchType = "住宅|生活|政府|公司";
        poiquery = new PoiSearch.Query("", searchType, citycode);
        // 设置每页最多返回多少条poi item
        poiquery.setPageSize(100);
        // 设置查第一页
        poiquery.setPageNum(0);
        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(point, 1000);
        // The PoiSearch object is reused, so its query, bound and listener are all set again on
        // each call.
        if (poiSearch == null) {
            poiSearch = new PoiSearch(this, poiquery);
        } else {
            poiSearch.setQuery(poiquery);
        }
        poiSearch.setBound(bound);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
    	// With no keyword nothing is searched and the list stays as it is.
    	if(isNull(keyword)){
    		return;
    	}
        isNullCityCode();
        String searchType = ""; // 搜索类型
        poiquery = new PoiSearch.Query(keyword, searchType, citycode);
        // 设置每页最多返回多少条poi item
        poiquery.setPageSize(100);// 设置每页最多返回多少条poiitem
        poiquery.setPageNum(0);// 设置查第一页
        if (poiSearch == null) {
            poiSearch = new PoiSearch(this, poiquery);
        } else {
            poiSearch.setQuery(poiquery);
        }
        // Clears the 1000 m bound a previous nearby search left on the shared PoiSearch, so the
        // keyword search spans the whole city.
        poiSearch.setBound(null);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    @Override
    protected void onActivityResult(final int requestCode,
    		final int resultCode, final Intent data) {
    	// Non-OK results return before super.onActivityResult is reached.
    	if (resultCode != RESULT_OK) {
    		return;
    	}
    	// Request code 1 is the one onSearchPlaceButtonClick uses.
    	if (requestCode == 1) {
    		Tip mAdcode = data.getParcelableExtra("search_tip");
    		getLatlon(mAdcode);
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        request.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        request.getId();
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        request.getId();
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        request.getId();
    }

    private void sendnewwork_broadcast() {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.group.sign");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCameraChange(CameraPosition cp) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cp) {
        // Only stops not caused by mapanimation or a keyword result start a new lookup; animating
        // is cleared on every stop.
        if (!animating) {// 动画播放状态
            latlng = new LatLng(cp.target.latitude, cp.target.longitude);// 记录拖动结束时的坐标
            LatLonPoint llp = new LatLonPoint(cp.target.latitude,
                    cp.target.longitude);// 把对应的经纬度赋值给LatLonPoint对象
            log_w("latitude = " + cp.target.latitude + ". lon = "
                    + cp.target.longitude);
            // Both flags are cleared so the list waits for the new address and the new POI reply.
            addressgetd = false;
            poigetd = false;
            getAddress(llp);// 根据坐标获取地址
            doSearchQuery(llp);// 进行poi搜索
        }
        animating = false;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Moves the camera to the first address found; animating is not set, so the stop starts a
        // nearby search there.
        if (rCode == 0 && result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
            GeocodeAddress address = result.getGeocodeAddressList().get(0);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(convertToLatLng(address.getLatLonPoint()), ZOOM_LEVEL));// 检索到位置,移动锚点
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    	log_w("onRegeocodeSearched" + "  rCode=" + rCode);
        // Null once onDestroy has run, so late replies are dropped.
        if (progressbar == null) {
            return;
        }
        if (rCode == 1000) {
            // A reply for an older query (the map was moved again in the meantime) is ignored.
            if (result != null && result.getRegeocodeQuery().equals(query)) {
                address = result.getRegeocodeAddress().getFormatAddress();// 获取最新的地址
                // addressloc is kept and updated, so an adapter built earlier sees the new
                // address.
                if (addressloc == null) {
                    addressloc = new AddressLoc(query.getPoint(), address);
                } else {
                    addressloc.setLatLng(query.getPoint());
                    addressloc.setAddress(address);
                }
                // If POI results came first, the category "16" row is added here. The check that
                // item 0 has a point stops a second row being added, since the added row has none.
                // Example: [A, B] with selection 0 becomes [L, A, B] with selection 1, so A stays
                // selected.
                addressgetd = true;
                // poi结果可能尚未返回
                if ("16".equals(category) && poitems != null && poitems.size() > 0
                        && poitems.get(0).getLatLonPoint() != null) {
                    PoiItem locationItem = new PoiItem("0", null, locationName, locationAddress);
                    if (select_position == 0) {
                        select_position = 1;
                    }
                    poitems.add(0, locationItem);
                }
                // Whichever of the two callbacks arrives second builds or refreshes the adapter.
                if (poigetd && addressgetd) {
                    progressbar.setVisibility(View.GONE);
                    isShowQdBtn();
                    if (adapter == null) {
                        adapter = new PoiplaceAdapter(this, poitems, addressloc,listview);
                        adapter.setShowico(false);
                        adapter.setselectpos(select_position);
                        listview.setAdapter(adapter);
                    } else {
                    	adapter.setShowico(false);
                        adapter.setselectpos(select_position);
                        adapter.setListData(poitems);
                        adapter.setAddressData(addressloc);
                        adapter.notifyDataSetChanged();// 数据改变，更新UI
                        // Posted so the scroll runs after the ListView has laid out the new data.
                        listview.post(new Runnable() {
							@Override
							public void run() {
								setListPosition(select_position);
							}
						});
                    }
                }
            }
        }
    }
    private void setListPosition(int position){
    	// Scrolls only when the row is below the last visible one; a row above the visible area is
    	// not scrolled to.
    	if (listview.getLastVisiblePosition() < position) {
    		listview.setSelection(position);
    	}
    }

    /**
     * 显示确定按钮以及中心点的小图标
     */
    private void isShowQdBtn() {
        right.setVisibility(View.VISIBLE);
        map_pos_img.setVisibility(View.VISIBLE);
        searchPlace.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        log_w("onPoiSearched" + "  rCode=" + rCode);
        if (progressbar == null) {
            return;
        }
        // Set before the result code is checked, so a failed search also counts as arrived.
        poigetd = true;
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                cancelProgressDialog();// 且清除进度条
                // Replies for an older query only clear the progress dialog.
                if (result.getQuery().equals(poiquery)) {
                    // A non-empty query string means a keyword search, because nearby searches use
                    // "".
                    if (!isNull(poiquery.getQueryString())) {// poi返回的结果
                        // A keyword search with no hits keeps the previous list, hides the confirm
                        // button and shows a toast.
                        if (result.getPois() == null || result.getPois().size() == 0) {
                            progressbar.setVisibility(View.GONE);
                            isShowQdBtn();
                            right.setVisibility(View.GONE);
                            ToastUtil.showToast(mappContext,R.string.no_search_result);
                            return;
                        }
                        searchkey = true;
                    } else {
                        searchkey = false;
                    }
                    poiResult = result;
                    poitems = poiResult.getPois();// 取得poi item数据
                    // Sorted by type rank; see comparator.
                    if (poitems != null && poitems.size() > 1) {
                        Collections.sort(poitems, comparator);
                    }
                    // First result only: select the row whose title matches the incoming name,
                    // else the one whose snippet matches the incoming address, else add the
                    // incoming point as row 0.
                    if (!isPointChange) {// 位置没有改变过，寻找指定位置
                        isPointChange = true;
                        boolean flags = false;
                        for (int i = 0; i < poitems.size(); i++) {
                            if (poitems.get(i).getTitle().equals(locationName)) {
                                select_position = i;
                                flags = true;
                                break;
                            }
                        }
                        if (!flags) {// 第一次进来是否没有找到该地点
                            for (int i = 0; i < poitems.size(); i++) {
                                if (poitems.get(i).getSnippet().equals(locationAddress)) {
                                    select_position = i;
                                    flags = true;
                                    break;
                                }
                            }
                        }
                        if (!flags) {// 仍未找到，把传入的坐标作为起点
                            String latStr = lat;
                            String lonStr = lng;
                            // The incoming coordinates are used only when both are present and not
                            // "0"; otherwise select_position keeps its value, 0 at start.
                            if (!isNull(latStr) && !isNull(lonStr) && !"0".equals(latStr) && !"0".equals(lonStr)) {
                                LatLonPoint llp = new LatLonPoint(Double.parseDouble(latStr), Double.parseDouble(lonStr));
                                PoiItem startpoint = new PoiItem("0", llp, locationName, locationAddress);
                                select_position = 0;
                                poitems.add(0, startpoint);
                            }
                        }
                    } else {
                        // Every later result, nearby or keyword, selects its first row.
                        select_position = 0;
                    }
                    // The point check on item 0 keeps this row from being added twice when
                    // onRegeocodeSearched already added it.
                    if ("16".equals(category) && poitems.size() > 0 && poitems.get(0).getLatLonPoint() != null) {
                        PoiItem locationItem = new PoiItem("0", null, locationName, locationAddress);
                        if (select_position == 0) {
                            select_position = 1;
                        }
                        poitems.add(0, locationItem);
                    }
                    if (poigetd && addressgetd) {
                        progressbar.setVisibility(View.GONE);
                        isShowQdBtn();
                        if (adapter == null) {
                            adapter = new PoiplaceAdapter(this, poitems,addressloc, listview);
                            adapter.setShowico(false);
                            adapter.setselectpos(select_position);
                            listview.setAdapter(adapter);
                        } else {
                            adapter.setsearched(searchkey);
                            adapter.setShowico(false);
                            adapter.setselectpos(select_position);
                            adapter.setListData(poitems);
                            adapter.setAddressData(addressloc);
                            adapter.notifyDataSetChanged();// 数据改变，更新UI
                            // Keyword results move the camera to the selected hit (the first with a
                            // point; in "16" the pointless entry stands before it). The animating flag
                            // stops the resulting camera change from replacing them with a nearby
                            // search.
                            if(searchkey && poitems.size()>0){
	                            LatLonPoint llp = poitems.get(select_position).getLatLonPoint();
	                            LatLng latlng = new LatLng(llp.getLatitude(), llp.getLongitude());
	                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
	                            animating = true;
                            }
                        }
                        listview.post(new Runnable() {
							@Override
							public void run() {
								setListPosition(select_position);
							}
						});
                    }
                }
            }
        } else {
            // On a failed search the list is left unchanged; only a reply to the latest query
            // hides the progress bar and shows the buttons.
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(poiquery)) {
                    progressbar.setVisibility(View.GONE);
                    isShowQdBtn();
                }
            }
        }
    }

    /** 添加尾部为空的view */
    private void addFootView() {
        if (mfootview == null) {
            mfootview = LayoutInflater.from(mContext).inflate(
                    R.layout.emptyfootview, null);
            listview.addFooterView(mfootview);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    private void success_dialog(String msg) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window win = dlg.getWindow();
        win.setWindowAnimations(R.style.dialog_style);
        win.setContentView(R.layout.dialog_delete_success);
        TextView tv1 = (TextView) win.findViewById(R.id.title);
        tv1.setText(msg);
        title.postDelayed(runnable2, 2000);

    }

    private void onSearchPlaceButtonClick() {
        // Does nothing without a current position; the chosen tip comes back through
        // onActivityResult with request code 1.
        if (getPosition() != null) {
        	startActivityForResult(
                    new Intent(this, AttendanceSearchPlaceActivity.class)
                            .putExtra("citycode", getPosition().getCityCode())
                            .putExtra("type", "att_loc_search"), 1);
        }
    }

    private Uri getMapUrl(double mLatitude, double mLongitude) {
        Uri uri = Uri
                .parse("http://restapi.amap.com/v3/staticmap?zoom=13&size=400*240&markers=-1,http://static.example/images/pin.png,0:"
                        + mLongitude
                        + ","
                        + mLatitude
                        + "&key=YOUR_AMAP_KEY");
        return uri;
    }
    
    /**
     * Lower rank sorts first: type prefix "商务写字楼" 1, "楼宇" 2, "商务住宅" 3, "住宅" 4, any other type 10,
     * "生活服务" 100, empty type 1000. Example: "住宅…" (4) against "生活服务…" (100) returns -1, so the
     * first goes ahead. Collections.sort is stable, so equal ranks keep the search's order.
     */
    private Comparator<PoiItem> comparator = new Comparator<PoiItem>() {
    	@Override
    	public int compare(PoiItem p1, PoiItem p2) {
			String t1 = p1.getTypeDes();
			String t2 = p2.getTypeDes();
			int s1 = 100;
			int s2 = 100;
			if(isNull(t1)){
				s1 = 1000;
			}else if (t1.startsWith("商务写字楼")) {
				s1 = 1;
			}else if (t1.startsWith("楼宇")) {
				s1 = 2;
			}else if (t1.startsWith("商务住宅")) {
				s1 = 3;
			}else if (t1.startsWith("住宅")) {
				s1 = 4;
			}else if (t1.startsWith("生活服务")) {
				s1 = 100;
			}else{
				s1 = 10;
			}
			
			if(isNull(t2)){
				s2 = 1000;
			}else if (t2.startsWith("商务写字楼")) {
				s2 = 1;
			}else if (t2.startsWith("楼宇")) {
				s2 = 2;
			}else if (t2.startsWith("商务住宅")) {
				s2 = 3;
			}else if (t2.startsWith("住宅")) {
				s2 = 4;
			}else if (t2.startsWith("生活服务")) {
				s2 = 100;
			}else{
				s2 = 10;
			}
			if (s2 < s1)
				return 1;
			if (s2 == s1)
				return 0;
			return -1;
		}
	};
}
