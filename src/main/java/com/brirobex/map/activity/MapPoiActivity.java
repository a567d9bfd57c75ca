/*
 * Lets the user pick a place on an AMap map and returns it as a MapPoi. Once a location broadcast
 * reports success, the map is centred on the stored last position. Each camera stop the code did
 * not cause itself starts a reverse geocode and a nearby POI search in parallel, and the list is
 * rebuilt only when both replies for the current queries are in. Row 0 of the list is the
 * reverse-geocoded centre and row n is poiItems[n - 1], an offset that confirmSelection and
 * moveCameraToItem both rely on. A keyword panel fetches input tips, and picking one pans the map
 * and puts the adapter into tip mode; the title-bar button then broadcasts and returns whichever
 * entry is selected.
 */
package com.brirobex.map.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.brirobex.map.LocationHelper;
import com.brirobex.map.R;
import com.brirobex.map.adapter.PoiAdapter;
import com.brirobex.map.adapter.TipAdapter;
import com.brirobex.map.entity.MapPoi;
import com.brirobex.map.entity.PoiInfo;
import com.brirobex.map.entity.Position;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import xtom.frame.XtomCompatActivity;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Implements the camera, geocode, input-tip and POI-search callbacks itself, so each async request
 * registers this activity as its listener; the View.OnClickListener onClick is empty and each view
 * gets its own anonymous listener instead.
 */
public class MapPoiActivity extends XtomCompatActivity implements View.OnClickListener, AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener {
    /**
     * Zoom used when centring on the stored position; the zoom buttons change it freely
     * afterwards.
     */
    public static final float ZOOM_LEVEL = 16;
    private ImageButton backButton;
    private TextView rightText;
    private TextView titleText;
    private String titleStr, rightStr;
    private XRecyclerView recyclerView;
    private EditText searchEdit;
    private ImageView clearSearch;
    private TextView cancelSearch;

    private MapView mapView;
    private ProgressBar progressBar;
    /**
     * From the has_search extra. When false, the map ignores pan, zoom and rotate gestures, the
     * locate button stays hidden and the search bar is never shown, so the user can only choose
     * from the list around the stored position.
     */
    private boolean searchEnabled;
    private boolean locationFailed = false;
    private View searchLayout;
    private View locateButton;
    private View zoomInButton;
    private View zoomOutButton;
    /**
     * Camera centre the current list was built for; an unflagged stop at this same centre is
     * skipped, and tapping row 0 pans back here.
     */
    private LatLng lastCenter;
    private AMap aMap;
    private GeocodeSearch geocodeSearch;
    /**
     * The last reverse-geocode query sent; replies carrying any other query are dropped by the
     * equals check in onRegeocodeSearched.
     */
    private RegeocodeQuery regeocodeQuery;
    View searchContainer;

    private XRecyclerView searchRecyclerView;
    private String keyword;

    private View emptyView;
    private Button retryButton;
    private View emptySearchView;

    private Position lastPosition;
    private TipAdapter tipAdapter;
    private ArrayList<Tip> tips = new ArrayList<Tip>();
    /**
     * True while the search keyword is empty, so tip replies that arrive after the field was
     * cleared do not refill the tip list.
     */
    private boolean emptyKeyword = false;
    private View topLayout, bottomLayout;
    private BroadcastReceiver locationReceiver;
    private IntentFilter locationFilter;
    /**
     * Null until the first POI search loads it from the stored position, and empty when no city is
     * stored; tip requests made before that pass null.
     */
    private String cityCode = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code passed in checkLocationPermission; only the first result is
        // checked because only one permission is requested.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocating();
            } else {
                locationFailed = true;
                ToastUtil.showToast(mappContext, R.string.disable_location);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts the shared LocationHelper only when it is not already running, so a retry does not
     * start a second run. The spinner stays up until a failed location broadcast or until both
     * search replies are handled.
     */
    private void startLocating() {
        LocationHelper locationHelper = LocationHelper.getInstance(getApplication());
        if (!locationHelper.isLocating()) {
            locationHelper.startLocation(15000);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields are used right after super.onCreate, so the layout has to be inflated
        // before it.
        setContentView(R.layout.map_poi_activity);

        super.onCreate(savedInstanceState);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        LinearLayoutManager llm1 = new LinearLayoutManager(this);
        llm1.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecyclerView.setLayoutManager(llm1);

        // Each list shows one fixed result set, so paging and pull-to-refresh are turned off on
        // both.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        searchRecyclerView.setLoadingMoreEnabled(false);
        searchRecyclerView.setPullRefreshEnabled(false);

        // MapView needs its own lifecycle calls; onResume, onPause, onSaveInstanceState and
        // onDestroy below forward to it.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);

        // The receiver takes two actions, but handleLocationResult acts only on the location
        // action, so Wi-Fi state broadcasts change nothing.
        locationFilter = new IntentFilter("org.lanvavo.dingwork.location");
        locationFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");// 网络状态改变
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleLocationResult(intent);
            }
        };
        // Paired with unregisterReceiver in onDestroy. A broadcast may arrive before the map is
        // set up, which onLocationReady covers by creating it on first success.
        registerReceiver(locationReceiver, locationFilter);

        // 尝试定位 location
        checkLocationPermission();
    }

    /**
     * A success reply centres the map. A failure hides the spinner and then either shows a toast
     * (network available and API below 23) or shows the empty view, whose retry button runs the
     * permission check again; with no active network, or on API 23 and above, the empty view is
     * chosen.
     */
    private void handleLocationResult(Intent intent) {
        if ("org.lanvavo.dingwork.location".equals(intent.getAction())) {
            boolean suc = intent.getBooleanExtra("success", false);
            log_w("org.lanvavo.dingwork.location suc =" + suc);
            if (suc) {
                onLocationReady();
            } else {
                // 定位失败 网络
                locationFailed = true;
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetInfo != null && activeNetInfo.isAvailable();
                if (isConnected && Build.VERSION.SDK_INT < 23) {
                    ToastUtil.showToast(mappContext, R.string.disable_location);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests fine location when it is not held and leaves the rest to
     * onRequestPermissionsResult; otherwise starts locating at once.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            startLocating();
        }
    }

    /**
     * The first call builds the adapter from poiItems and addressInfo. Later calls push the new
     * data, leave tip mode and select row 0, so every new camera stop resets the choice to the map
     * centre.
     */
    private void showPoiList() {
        // 展示
        if (poiAdapter == null) {
            poiAdapter = new PoiAdapter(this, poiItems, addressInfo);
            poiAdapter.setOnItemClickListener(poiItemClickListener);
            recyclerView.setAdapter(poiAdapter);
        } else {
            selectedIndex = 0;
            poiAdapter.setTipSearch(null, false);
            poiAdapter.setSelectedIndex(selectedIndex);
            poiAdapter.setPoiItems(poiItems);
            poiAdapter.setSelfLocation(addressInfo);
            poiAdapter.notifyDataSetChanged();
        }
        // The confirm button appears only once a list exists; confirmSelection also returns early
        // while poiAdapter is null.
        rightText.setVisibility(View.VISIBLE);
    }

    /**
     * Only ever reset to 0 here; the adapter keeps the live selection that confirmSelection reads.
     */
    private int selectedIndex;

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Runs after layout and turns the weight-based heights of the map area and the list area
        // into fixed pixel heights with weight 0, so later changes in available height no longer
        // redistribute space between them. On later resumes the weights are already 0 and the
        // current heights are simply reapplied.
        topLayout.post(new Runnable() {
            @Override
            public void run() {
                int topHeight = topLayout.getHeight();
                int totalHeight = bottomLayout.getHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                lp.height = topHeight;
                lp.weight = 0;
                topLayout.setLayoutParams(lp);
                lp = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                lp.height = totalHeight;
                lp.weight = 0;
                bottomLayout.setLayoutParams(lp);
            }
        });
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
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
        }
        // Nulled so that search replies arriving after destroy return early in onRegeocodeSearched
        // and onPoiSearched.
        progressBar = null;
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Back first closes the search panel and clears the field, which also fires the text
        // watcher with an empty keyword; only with the panel closed does it finish. The key is
        // reported as handled either way.
        if (searchContainer.getVisibility() == View.VISIBLE) {
            searchContainer.setVisibility(View.GONE);
            searchRecyclerView.setVisibility(View.GONE);
            emptySearchView.setVisibility(View.GONE);
            searchEdit.setText("");
            return true;
        } else {
            finish();
            return true;
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        backButton = (ImageButton) findViewById(R.id.button_title_left);
        titleText = (TextView) findViewById(R.id.title_txt);
        rightText = (TextView) findViewById(R.id.txt_title_right);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        mapView = (MapView) findViewById(R.id.a_mapview);
        searchLayout = findViewById(R.id.search_lay);
        locateButton = findViewById(R.id.pos_img);
        zoomOutButton = findViewById(R.id.zoom_reduce);
        zoomInButton = findViewById(R.id.zoom_add);
        searchContainer = findViewById(R.id.container);
        searchRecyclerView = (XRecyclerView) findViewById(R.id.search_rv);
        searchEdit = (EditText) findViewById(R.id.edit_txt);
        clearSearch = (ImageView) findViewById(R.id.del_search);
        cancelSearch = (TextView) findViewById(R.id.cancel_search);
        topLayout = findViewById(R.id.topmaplay);
        bottomLayout = findViewById(R.id.bottomlay);
        emptyView = findViewById(R.id.emptyview);
        retryButton = (Button) findViewById(R.id.retrybtn);
        emptySearchView = findViewById(R.id.emptysearchview);
    }

    @Override
    protected void getExras() {
        Intent intent = getIntent();
        // The title and button strings may be absent; setListener falls back to default labels.
        searchEnabled = intent.getBooleanExtra("has_search", false);
        // 页面顶部标题和 右边按钮 文字
        titleStr = intent.getStringExtra("titlestr");
        rightStr = intent.getStringExtra("rightstr");
    }

    @Override
    protected void setListener() {
        if (isNull(titleStr)) {
            titleText.setText("位置");
        } else {
            titleText.setText(titleStr);
        }
        if (isNull(rightStr)) {
            rightText.setText("确定");
        } else {
            rightText.setText(rightStr);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                searchContainer.setVisibility(View.GONE);
                searchRecyclerView.setVisibility(View.GONE);
                emptySearchView.setVisibility(View.GONE);
                searchEdit.setText("");
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
                // The search or go action with an empty field only sets emptyKeyword; otherwise it
                // requests tips just as typing does.
                if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_GO) {
                    keyword = v.getText().toString();
                    if (isNull(keyword)) {
                        emptyKeyword = true;
                        return true;
                    }
                    requestTips(keyword);
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing included, requests tips. requestTips recomputes
                // emptyKeyword first, so clearing marks any reply still in flight to be ignored.
                keyword = s.toString();
                requestTips(keyword);
            }
        });
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentres on the stored position and flags the move, so the next camera stop
                // starts no new search and the list keeps the previous centre.
                moveToLastPosition();
                ignoreCameraChange = true;
            }
        });
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes back through the permission check, which starts locating again if
                // permission is held.
                emptyView.setVisibility(View.GONE);
                checkLocationPermission();
            }
        });
    }

    /**
     * Builds the MapPoi from the source the adapter is in: the tapped tip in tip mode, otherwise
     * row 0 as the geocoded centre or row n as poiItems[n - 1]. For example, selected index 3
     * returns the third POI after sorting.
     */
    private void confirmSelection() {
        if (poiAdapter == null) {
            return;
        }
        MapPoi tipPoiInfo;
        if (poiAdapter.isTipSearch()) {
            Tip selpoi = poiAdapter.getTip();
            String title = selpoi.getName();
            String address = selpoi.getAddress();
            // Tips kept by onGetInputtips always have a non-empty district, so this fallback
            // always yields some text.
            if (TextUtils.isEmpty(address)) {
                address = selpoi.getDistrict();
            }
            tipPoiInfo = new MapPoi(selpoi.getPoint().getLatitude(), selpoi.getPoint().getLongitude(), title, address);
        } else {
            int selected = poiAdapter.getSelectedIndex();
            if (selected == 0) {
                PoiInfo info = poiAdapter.getSelfLocation();
                tipPoiInfo = new MapPoi(info.getPoint().getLatitude(), info.getPoint().getLongitude(),
                        info.getAddress(), info.getTitle());
            } else {
                PoiItem item = poiItems.get(selected - 1);
                String title = item.getTitle();
                String address = item.getSnippet();
                tipPoiInfo = new MapPoi(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(),
                        title, address);
            }
        }
        // The same intent is sent as a local broadcast and also set as the activity result, so a
        // caller can receive the choice either way.
        Intent intent = new Intent("com.brirobex.map.selpoi");
        intent.putExtra("selpoi", tipPoiInfo);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void openSearch() {
        searchContainer.setVisibility(View.VISIBLE);
        // Focus and the keyboard are requested 100 ms later, once the panel is visible; the tip
        // list is scrolled back to the top meanwhile.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                mInputMethodManager.showSoftInput(searchEdit, 0);
            }
        }, 100);
        searchRecyclerView.scrollToPosition(0);
    }

    /**
     * The map is fetched and set up only on the first successful location; later successes just
     * recentre. This move is not flagged, so its camera stop starts the first geocode and POI
     * search.
     */
    private void onLocationReady() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
        moveToLastPosition();
    }

    private void setupMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 不显示默认定位
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // searchEnabled governs all three gestures; without it the camera moves only by code or
        // the zoom buttons.
        aMap.getUiSettings().setZoomGesturesEnabled(searchEnabled);
        aMap.getUiSettings().setScrollGesturesEnabled(searchEnabled);
        aMap.getUiSettings().setRotateGesturesEnabled(searchEnabled);

        // This listener is what ties camera stops to the geocode and POI searches.
        aMap.setOnCameraChangeListener(this);

        if (searchEnabled) {
            locateButton.setVisibility(View.VISIBLE);
        } else {
            locateButton.setVisibility(View.GONE);
        }
        zoomOutButton.setVisibility(View.VISIBLE);
        zoomInButton.setVisibility(View.VISIBLE);
    }

    private void loadLastPosition() {
        // Read on each call, so a newer stored position is picked up by each recentre and by
        // loadCityCode.
        String posStr = PreferenceUtil.getString2(getApplication(), "last_position");
        lastPosition = new Position(posStr);
    }

    /**
     * Needs aMap to be set; the locate button that also calls this is shown only after setupMap.
     * Coordinates that isNull rejects or that equal "0" leave the camera where it is, and an
     * unparsable number is caught with the same result.
     */
    private void moveToLastPosition() {
        loadLastPosition();
        String latStr = lastPosition.getLat();
        String lonStr = lastPosition.getLng();
        boolean hasLat = !isNull(latStr) && !"0".equals(latStr);
        boolean hasLon = !isNull(lonStr) && !"0".equals(lonStr);
        try {
            LatLng temp = null;
            if (hasLat && hasLon) {
                temp = new LatLng(Double.parseDouble(latStr), Double.parseDouble(lonStr));
            } else {
                return;
            }
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(temp, ZOOM_LEVEL));
        } catch (NumberFormatException e) {
        }
    }

    private List<PoiItem> poiItems;
    private String formatAddress;
    private PoiInfo addressInfo;
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    private PoiResult poiResult;

    @Override
    public void onCameraChange(CameraPosition arg0) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // A stop flagged by ignoreCameraChange skips the search, and the flag is cleared on every
        // stop either way, so it covers exactly one stop. An unflagged stop at lastCenter is also
        // skipped.
        if (!ignoreCameraChange) {
            LatLng llLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
            if (lastCenter != null) {
                if (llLng.equals(lastCenter)) {
                    ignoreCameraChange = false;
                    return;
                }
            }
            lastCenter = llLng;

            LatLonPoint point = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
            log_w("latitude = " + cameraPosition.target.latitude + ". lon = " + cameraPosition.target.longitude);
            // Both ready flags are cleared before the two requests go out; whichever reply arrives
            // second shows the list.
            addressReady = poiReady = false;
            getAddress(point);
            searchPoisNear(point);
        }
        ignoreCameraChange = false;
    }

    public void getAddress(LatLonPoint latLonPoint) {
        // A new GeocodeSearch on each call. The query kept in regeocodeQuery lets older replies be
        // told apart, and 200 is the radius in metres searched around the point.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * 开始进行poi搜索
     */
    protected void searchPoisNear(LatLonPoint llp) {
        // Empty keyword with a category filter, limited to the loaded city: up to 100 items from
        // page 0 inside a 400 m circle around the camera centre. The PoiSearch is reused, but
        // poiQuery is replaced each time so onPoiSearched can discard replies to older queries.
        ensureCityCode();
        poiQuery = new PoiSearch.Query("", "地铁站|公司|住宅|生活|政府", cityCode);

        poiQuery.setPageSize(100);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(0);// 设置查第一页

        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(llp, 400);
        if (poiSearch == null) {
            poiSearch = new PoiSearch(this, poiQuery);
        } else {
            poiSearch.setQuery(poiQuery);
        }
        poiSearch.setBound(searchBound);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    private void ensureCityCode() {
        // Loaded once per activity, so a later change to the stored city does not affect this
        // screen.
        if (cityCode == null) {
            loadCityCode();
        }
    }

    private void loadCityCode() {
        loadLastPosition();
        if (lastPosition != null) {
            cityCode = lastPosition.getCity();
            if (cityCode == null) {
                cityCode = "";
            }
        } else {
            cityCode = "";
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        log_w("onRegeocodeSearched  rCode=" + i);
        if (progressBar == null) {
            return;
        }
        // Only code 1000 with the current query is taken; any other reply leaves addressReady
        // false, so the list is not rebuilt for this stop.
        if (i == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeQuery().equals(regeocodeQuery)) {
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                formatAddress = regeocodeAddress.getFormatAddress();
                AoiItem address;
                String secLine = "";
                try {
                    // The second line is the name of the first AOI; with no AOI list, or an empty
                    // one, the exception is swallowed and it stays empty.
                    address = regeocodeAddress.getAois().get(0);// 第一个最近地点
                    secLine = address.getAoiName();
                } catch (Exception e) {
                }
                // The same PoiInfo object is updated in place after the first reply and handed to
                // the adapter again by showPoiList.
                if (addressInfo == null) {
                    addressInfo = new PoiInfo(regeocodeQuery.getPoint(), formatAddress, secLine);
                } else {
                    addressInfo.setPoint(regeocodeQuery.getPoint());
                    addressInfo.setTitle(formatAddress);
                    addressInfo.setAddress(secLine);
                }
                addressReady = true;
                // Same completion check as in onPoiSearched: whichever callback sets its flag last
                // hides the spinner, shows the list and, when allowed, the search bar.
                if (poiReady && addressReady) {
                    progressBar.setVisibility(View.GONE);
                    hideResults();
                    showPoiList();
                    if (searchEnabled) {
                        searchLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void hideResults() {
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    private boolean addressReady = false;
    private boolean poiReady = false;

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        log_w("onPoiSearched  rCode=" + rCode);
        if (progressBar == null) {
            return;
        }
        // poiReady is set only once the reply to the current query has been stored.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    // For a query with a keyword, an empty reply ends loading with a toast and
                    // leaves poiReady false.
                    if (!isNull(poiQuery.getQueryString())) {
                        if (result.getPois() == null || result.getPois().size() == 0) {
                            progressBar.setVisibility(View.GONE);
                            hideResults();
                            ToastUtil.showLongToast(mappContext, R.string.no_search_result);
                            return;
                        }
                    }
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    poiReady = true;
                    // Sorted in place by poiComparator before display, so list row n and
                    // poiItems[n - 1] stay in step.
                    if (poiItems != null && poiItems.size() > 1) {
                        Collections.sort(poiItems, poiComparator);
                    }
                    if (poiReady && addressReady) {
                        progressBar.setVisibility(View.GONE);
                        hideResults();
                        showPoiList();
                        if (searchEnabled) {
                            searchLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        } else {
            // A failed reply for the current query only hides the spinner; the previous list stays
            // on screen.
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    progressBar.setVisibility(View.GONE);
                    hideResults();
                }
            }
        }
    }

    @Override
    protected void addTokenManager() {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest what) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBackForGetDataSuccess(HttpRequest what, Object obj) {

    }

    protected void requestTips(String keyword) {
        // Tips are limited to cityCode, which is null until the first POI search has loaded it.
        emptyKeyword = isNull(keyword);
        InputtipsQuery query = new InputtipsQuery(keyword, cityCode);
        Inputtips inputTips = new Inputtips(mContext, query);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    protected void hideKeyboard() {
        View v = getWindow().peekDecorView();
        if (v != null) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Pans to the tip and flags the pan so no nearby search runs, closes the panel through
     * onKeyBack, then puts the adapter into tip mode with row 0 selected. Confirming afterwards
     * returns the tip, not the earlier geocoded centre. The view tag holds the index into tips.
     */
    private View.OnClickListener tipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Tip tipPoiItem = tips.get(position);
            LatLonPoint point = tipPoiItem.getPoint();
            LatLng center = new LatLng(point.getLatitude(), point.getLongitude());
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(center), cameraDuration, null);
            ignoreCameraChange = true;
            onKeyBack();
            poiAdapter.setTipSearch(tipPoiItem, true);
            poiAdapter.setSelectedIndex(0);
            poiAdapter.notifyDataSetChanged();
            hideKeyboard();
        }
    };
    /**
     * Pan animation length in milliseconds for list and tip taps.
     */
    private int cameraDuration = 250;
    /**
     * Set around code-driven camera moves so that the next onCameraChangeFinish skips the nearby
     * search; it is cleared there.
     */
    private boolean ignoreCameraChange = false;
    private PoiAdapter poiAdapter;

    @Override
    /**
     * 输入提示后回调
     */
    public void onGetInputtips(List<Tip> tips, int i) {
        // Replies are dropped while the keyword is empty, so the tip list is not refilled after
        // the field was cleared.
        if (emptyKeyword) {
            return;
        }
        // On code 1000 the list is rebuilt from tips that have both a district and a point. The
        // adapter shares this.tips, so notifyDataSetChanged is enough after the first reply; other
        // codes leave the list untouched.
        if (i == 1000) {
            this.tips.clear();
            for (int j = 0; j < tips.size(); j++) {// 排除无区域或无坐标的数据
                if (!TextUtils.isEmpty(tips.get(j).getDistrict()) && tips.get(j).getPoint() != null) {
                    this.tips.add(tips.get(j));
                    Log.e("ttag", cityCode + "place_info=>" + tips.get(j).getName() + "|code|" + tips.get(j).getAdcode() + "|distric|" + tips.get(j).getDistrict());
                }
            }
            if (tipAdapter == null) {
                tipAdapter = new TipAdapter(mContext, this.tips);
                tipAdapter.setOnItemClickListener(tipClickListener);
                searchRecyclerView.setAdapter(tipAdapter);
                searchRecyclerView.setEmptyView(emptySearchView);
            } else {
                tipAdapter.notifyDataSetChanged();
            }
            searchRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the tapped row and pans to it; the view tag holds the adapter row, where 0 is the
     * geocoded centre.
     */
    private View.OnClickListener poiItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            poiAdapter.setSelectedIndex(position);
            poiAdapter.notifyDataSetChanged();
            moveCameraToItem(position);
        }
    };

    /**
     * Row 0 returns to lastCenter, and row n goes to poiItems[n - 1] when it exists, e.g. row 1 is
     * the first sorted POI. The move is flagged so the list and the selection survive the camera
     * stop.
     */
    private void moveCameraToItem(int position) {
        if (position == 0) {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(lastCenter), cameraDuration, null);
        } else if (position - 1 < poiItems.size()) {
            LatLonPoint llp = poiItems.get(position - 1).getLatLonPoint();
            LatLng center = new LatLng(llp.getLatitude(), llp.getLongitude());
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(center), cameraDuration, null);
        }
        ignoreCameraChange = true;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Orders POIs by a rank taken from the prefix of the type description: transport or office 1,
     * buildings 2, commercial residential 3, residential 4, other types 10, life services 100,
     * missing type 1000. Smaller ranks come first and equal ranks compare as 0, so
     * Collections.sort, being stable, keeps the server order within a rank.
     */
    private Comparator<PoiItem> poiComparator = new Comparator<PoiItem>() {

        @Override
        public int compare(PoiItem item1, PoiItem item2) {
            return comparePoiType(item1, item2);
        }

        // 按类型优先级排序，数值小的靠前
        public int comparePoiType(PoiItem item1, PoiItem item2) {
            String type1 = item1.getTypeDes();
            String type2 = item2.getTypeDes();
            int d1 = 10;
            int d2 = 10;
            if (isNull(type1)) {
                d1 = 1000;
            } else {
                if (type1.startsWith("交通设施") || type1.startsWith("商务写字楼")) {
                    d1 = 1;
                } else if (type1.startsWith("楼宇")) {
                    d1 = 2;
                } else if (type1.startsWith("商务住宅")) {
                    d1 = 3;
                } else if (type1.startsWith("住宅")) {
                    d1 = 4;
                } else if (type1.startsWith("生活服务")) {
                    d1 = 100;
                }
            }
            if (isNull(type2)) {
                d2 = 1000;
            } else {
                if (type2.startsWith("交通设施") || type2.startsWith("商务写字楼")) {
                    d2 = 1;
                } else if (type2.startsWith("楼宇")) {
                    d2 = 2;
                } else if (type2.startsWith("商务住宅")) {
                    d2 = 3;
                } else if (type2.startsWith("住宅")) {
                    d2 = 4;
                } else if (type2.startsWith("生活服务")) {
                    d2 = 100;
                }
            }
            // Example: a type starting with "住宅" against one starting with "生活服务" gives 4 against
            // 100, so -1 is returned and the residential item sorts first.
            if (d1 > d2) {
                return 1;
            } else if (d1 == d2) {
                return 0;
            } else {
                return -1;
            }
        }
    };

}
