/*
 * Shows the current locations of a group's members as avatar markers on an AMap map and lets the
 * user toggle one marker into an expanded name-and-address view. onCreate starts a one-shot device
 * location fix, prepares the map and sends request 473 for the member list. callBackForServerData
 * turns the reply into markerList, and addMarkerTask then redraws the markers and fits the camera
 * to them. Avatars already in the disk cache are drawn at once. The others get a coloured
 * placeholder and are fetched asynchronously, and imageLoadingListener redraws each waiting marker
 * when its image arrives. Selection state lives in sel_marker_id and last_sel_marker, and
 * aMap_moved stops a late location fix from overriding the fitted camera.
 */
package org.lanvavo.dingwork.stuffLocation.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.StuffLocation;
import org.lanvavo.dingwork.network.BaseResult_New;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.BitmapUtil;
import xtom.frame.util.ToastUtil;

public class LocationUsersActivity  extends BaseActivity implements AMapLocationListener,AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
    private ImageButton back;
    private MapView mapView;
    private AMap aMap;
    private TextView title;
    private String user_id;
    private String group_id;
    /**
     * Id of the expanded marker, or null when none is selected; reset whenever the markers are
     * rebuilt.
     */
    private String sel_marker_id = null;
    private int last_sel_userindex = -1;

    /**
     * Fallback reference to the selected marker, used by onMarkerClick when that marker is not
     * among the on-screen markers.
     */
    private Marker last_sel_marker = null;
    private int tpading = 0;
    private int text_max_width = 0;
    private int polyline_width = 0;
    private double first_lat = 0;
    private double first_lng = 0;
    private int map_pading = 0;
    private View emptyview;
    private int avatarSize = 0;
    private DisplayImageOptions options;
    private ImageLoadingListener imageLoadingListener;
    private DiskCache diskCache;
    /**
     * Set once the camera has been fitted to the members, so onLocationChanged no longer recentres
     * on the device.
     */
    private boolean aMap_moved = false;
    private boolean bshowme = false;

    /**
     * Markers still showing a placeholder while their avatar downloads; each is removed once its
     * image has been drawn.
     */
    private HashSet<Marker> loadimgs_markers = null;
    /**
     * Avatar URL mapped to the ids of all markers that use it, joined by "&&", e.g. "m1&&m3", so
     * each URL is downloaded only once.
     */
    private HashMap<String,String> loadimgs;

    private ArrayList<StuffLocation> markerList;

    /**
     * Zero-saturation filter that renders offline members' avatars and placeholder circles in
     * grayscale.
     */
    private ColorMatrixColorFilter grayColorFilter;

    public static final float	ZOOM_LEVEL		=					15;// 调整地图显示大小


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate, and mapView must be found before
        // mapView.onCreate runs here.
        setContentView(R.layout.stufflocation_activity_usermap);
        super.onCreate(savedInstanceState);
        get_loc_M();
        initsome();
        mapView.onCreate(savedInstanceState);
        initmap();
        ColorMatrix mColorMatrix = new ColorMatrix();
        mColorMatrix.setSaturation(0);
        // Built before the member request is sent, because both renderView and renderMarker apply
        // it.
        grayColorFilter =new ColorMatrixColorFilter(mColorMatrix);

        getGroupTraceList();
    }

    private void initsome(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp to pixels with rounding, e.g. at density 2.0 map_pading becomes (int)(220.5)
        // = 220.
        tpading = (int) (dm.density * 28 + 0.5f);
        text_max_width = (int) (dm.density * 212 + 0.5f);
        polyline_width = (int) (dm.density * 3 + 0.5f);
        map_pading = (int) (dm.density * 110 + 0.5f);
        avatarSize = (int) (dm.density * 15 + 0.5f);
        imageLoadingListener= new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Looks up which markers wait for this URL. With "m1&&m3", each of m1 and m3 is
                // found in the pending set, redrawn with the bitmap and dropped from the set, so a
                // later callback cannot redraw it again.
                String markids = loadimgs.get(s);
                if (isNull(markids)) {
                    bitmap.recycle();
                } else {
                    String[] ids = markids.split("&&");
                    if (ids == null || ids.length == 0) {
                        bitmap.recycle();
                    } else {
                        if (loadimgs_markers == null || loadimgs_markers.size() == 0)
                            bitmap.recycle();
                        else {
                            for (String a_id : ids) {
                                Marker a_marker = null;
                                for (Marker marker : loadimgs_markers) {
                                    if (a_id.equals(marker.getId())) {
                                        a_marker = marker;
                                        renderMarker(marker, bitmap);
                                        break;
                                    }
                                }
                                if (a_marker != null)
                                    loadimgs_markers.remove(a_marker);
                            }
                            // Recycled only after every marker for this URL has been rendered from
                            // it.
                            bitmap.recycle();
                        }
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        };
        // Disk caching lets renderView find these avatars with DiskCacheUtils the next time
        // markers are built.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).build();
        diskCache = ImageLoader.getInstance().getDiskCache();
    }

    private void getLocation() {
        // Requests a single high-accuracy fix without an address; the result arrives in
        // onLocationChanged.
        AMapLocationClient mLocationClient = new AMapLocationClient(mappContext);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(false);	//不需要返回地址
        mLocationClient.setLocationListener(this);
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
//启动定位
        mLocationClient.startLocation();
    }

    private void get_loc_M() {
        // Without the fine-location permission, a request is made with code 100 and the fix is
        // deferred to onRequestPermissionsResult.
        int checkPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        //系统定位
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            return;
        }
        getLocation();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 matches the request in get_loc_M. A grant starts the fix, and a denial or an
        // empty result only shows a toast.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            }else{
                ToastUtil.showToast(mappContext, R.string.disable_location);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * 获取组人员轨迹列表
     */
    public void getGroupTraceList() {
        // user_id and group_id come from the launching intent in getExras and may be null if those
        // extras are absent.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", user_id);
        map.put("group_id", group_id);
        // Id 473 ties this request to the progress dialog, success and failure handlers below.
        HttpRequest request = new HttpRequest(473, "https://location.app-host.example/app/user/mapList", map) {
            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                return new MResult<BaseResult>(jobject) {
                    @Override
                    public BaseResult parse(JSONObject jobject) throws DataParseException {
                        return new BaseResult(jobject);
                    }
                };
            }

        };
        getDataFromServer(request);
    }
    private void testdata(){
        // Builds 19 sample entries (i = 1..19) around one base point, each shifted by i*0.0012 in
        // both axes. Above 10 the latitude is pulled back by (i-10)*0.0018, so i = 12 gets +0.0144
        // then -0.0036. By i % 3 it assigns uid 867, 142 or 65, and only the uid-65 entries are
        // offline.
        StuffLocation t = new StuffLocation();
        t.id = "1";
        t.uid = "867";
        t.lng_d=117.125038;
        t.lat_d= 36.650684;
        t.address ="";
        t.avatar = "";
        t.user_name="";
        markerList = new ArrayList<>();
        for(int i=1;i<20;i++){
            StuffLocation tn = new StuffLocation(t);
            tn.id = String.valueOf(i);

            tn.lat_d += i*0.0012;
            tn.lng_d += i*0.0012;
            if (i >10){
                tn.lat_d -= (i-10)*0.0018;
            }
            if (i % 2 == 0){
                tn.address = "";
            }
            tn.isonline =1;
            switch (i % 3) {
                case 0:
                    break;
                case 1:
                    tn.uid = "142";
                    tn.avatar = "";
                    tn.user_name="";

                    break;
                case 2:
                    tn.uid = "65";
                    tn.avatar = "";
                    tn.user_name="";
                    tn.isonline =0;
                    break;
                default:
                    break;
            }
            markerList.add(tn);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle callback forwarded to it to manage its rendering and
        // resources.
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
    }



    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        mapView = (MapView) findViewById(R.id.a_mapview); // 获取地图
        emptyview = (View) findViewById(R.id.emptyview);
    }

    @Override
    protected void getExras() {
        // The member's id arrives under the extra key "uid".
        user_id = mIntent.getStringExtra("uid");
        group_id = mIntent.getStringExtra("group_id");
    }

    @Override
    protected void setListener() {
        title.setText("");

        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }



    private void initmap() {
        // Fetches the map and registers the listeners only on the first call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        UiSettings ui = aMap.getUiSettings();
        ui.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。

        ui.setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);
    }

    private void moveCamera(){
        // Fits every member's position into view with map_pading pixels of margin; an empty list
        // leaves the camera and aMap_moved untouched.
        if (markerList != null && markerList.size()>0){
            aMap_moved = true;
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for(StuffLocation p : markerList){
                b.include(new LatLng(p.lat_d , p.lng_d));
            }
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(b.build(), map_pading);
            aMap.moveCamera(update);
        }
    }



    private void addMarkersToMap() {

        // Each marker keeps its StuffLocation as its object, which click and image callbacks read
        // back. A non-null view tag means the avatar was not cached, so the marker is queued under
        // that URL before the tag is cleared.
        if (markerList != null && markerList.size()>0) {
            for(StuffLocation sl:markerList) {
                LatLng nLatLng = new LatLng(sl.lat_d, sl.lng_d);
                View bm_view = renderView(sl,false);
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(nLatLng)
                        .icon(BitmapDescriptorFactory.fromView(bm_view))
                        .draggable(false));
                marker.setObject(sl);
                marker.setClickable(true);
                String avatar_url = (String)bm_view.getTag();
                if(!isNull(avatar_url)){
                    String marker_id = marker.getId();
                    if (loadimgs == null)
                        loadimgs = new HashMap<>();
                    String markers_id = loadimgs.get(avatar_url);
                    if(isNull(markers_id)){
                        markers_id = marker_id;
                        loadimgs.put(avatar_url,markers_id);
                    }else{
                        markers_id += "&&";
                        markers_id += marker_id;
                        loadimgs.put(avatar_url,markers_id);
                    }
                    if (loadimgs_markers == null)
                        loadimgs_markers = new HashSet<>();
                    loadimgs_markers.add(marker);
                    bm_view.setTag(null);

                }
            }
            // Starts one download per distinct URL after all markers exist, so the listener can
            // find every marker that shares an image.
            if(loadimgs != null && loadimgs.size()>0){
                for(String uri:loadimgs.keySet()) {
                    ImageLoader.getInstance().loadImage(uri, options,imageLoadingListener);
                }
            }
        }
    }

    private View renderView(StuffLocation location,boolean bselected) {
        View rview;

        // Selected entries use the expanded layout, unselected online members the normal one, and
        // offline members the gray one.
        if(bselected){
            rview = getLayoutInflater().inflate(R.layout.stufflocation_info_sel, null);
        }else{
            if (location.isonline ==1)
                rview = getLayoutInflater().inflate(R.layout.stufflocation_info_nosel, null);
            else
                rview = getLayoutInflater().inflate(R.layout.stufflocation_info_gray, null);
        }
        TextView textView = (TextView) rview.findViewById(R.id.timetxt);
        ImageView imageView = (ImageView) rview.findViewById(R.id.avatarimg);
        View l_color_avatar = rview.findViewById(R.id.color_avatar);
        rview.findViewById(R.id.avatarlay);

        // Shows "name: address" with the name and colon tinted. The note name wins over user_name,
        // so for a name "Li" the text is "Li: addr" and the span 0..3 covers "Li:".
        if (bselected) {
            textView.getPaint();
            String name = getApplicationContext().getnote_name(location.uid);
            if (isNull(name))
                name = location.user_name;
            String info = name + ": " + location.address;
            SpannableString spannableString = new SpannableString(info);
            spannableString.setSpan(new ForegroundColorSpan(0xFF2DC4B9), 0, name.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(spannableString);
        }else{
            textView.setVisibility(View.GONE);
        }
        boolean exist_image = false;
        // A cached avatar is loaded synchronously and drawn as a circle. An uncached one leaves
        // its URL in the view tag for addMarkersToMap to download later.
        if (!isNull(location.avatar)) {
            if (DiskCacheUtils.findInCache(location.avatar, diskCache) != null) {
                exist_image = true;
                Bitmap bmpmid = ImageLoader.getInstance().loadImageSync(location.avatar);
                Bitmap circleBitmap = BitmapUtil.toCircleBitmap(bmpmid);
                if (location.isonline ==0)
                    imageView.setColorFilter(grayColorFilter);
                else
                    imageView.setColorFilter(null);
                imageView.setImageBitmap(circleBitmap);

                bmpmid.recycle();

            } else
                rview.setTag(location.avatar);

        }
        // Without an image, shows a coloured circle with the last two characters of the name, e.g.
        // "abcd" gives "cd".
        if (!exist_image) {
            ImageView color_l = (ImageView) rview.findViewById(R.id.color_img);
            TextView avatar_name_txt = (TextView) rview.findViewById(R.id.avatar_name);
            imageView.setVisibility(View.GONE);
            l_color_avatar.setVisibility(View.VISIBLE);

            // 根据uid的末位数字来确定颜色

            String f_uid = location.uid;
            // The circle colour is chosen by the uid's last character, e.g. uid "867" selects
            // bg_oval_new_7. The uid must be non-empty and end in a digit, otherwise substring or
            // parseInt throws.
            String hashid = f_uid.substring(f_uid.length() - 1);

                int hash_id = Integer.parseInt(hashid);
                switch (hash_id) {
                    case 0:
                        color_l.setImageResource(R.drawable.bg_oval_new_0);
                        break;
                    case 1:
                        color_l.setImageResource(R.drawable.bg_oval_new_1);
                        break;
                    case 2:
                        color_l.setImageResource(R.drawable.bg_oval_new_2);
                        break;
                    case 3:
                        color_l.setImageResource(R.drawable.bg_oval_new_3);
                        break;
                    case 4:
                        color_l.setImageResource(R.drawable.bg_oval_new_4);
                        break;
                    case 5:
                        color_l.setImageResource(R.drawable.bg_oval_new_5);
                        break;
                    case 6:
                        color_l.setImageResource(R.drawable.bg_oval_new_6);
                        break;
                    case 7:
                        color_l.setImageResource(R.drawable.bg_oval_new_7);
                        break;
                    case 8:
                        color_l.setImageResource(R.drawable.bg_oval_new_8);
                        break;
                    case 9:
                        color_l.setImageResource(R.drawable.bg_oval_new_9);
                        break;
                }
           if (location.isonline ==0)
               color_l.setColorFilter(grayColorFilter);
           else
               color_l.setColorFilter(null);
            String name = location.user_name;
            int len = name.length();
            name = len > 2 ? name.substring(len - 2) : name;
            avatar_name_txt.setText(name);

        }

        return rview;
    }
    /**
     * Redraws a marker with its downloaded avatar. The expanded layout is used if the marker is
     * currently selected, so an image that arrives late keeps the selection. Here the tinted span
     * covers the name only, not the colon.
     */
    private void renderMarker(Marker result,Bitmap bmp){

        StuffLocation sl = (StuffLocation)result.getObject();

        boolean showinfo = result.getId().equals(sel_marker_id);
        View rview;

        if(showinfo){
            rview = getLayoutInflater().inflate(R.layout.stufflocation_info_sel, null);
        }else{
            if(sl.isonline ==1)
                rview = getLayoutInflater().inflate(R.layout.stufflocation_info_nosel, null);
            else
                rview = getLayoutInflater().inflate(R.layout.stufflocation_info_gray, null);
        }

        TextView textView = (TextView) rview.findViewById(R.id.timetxt);
        ImageView imageView = (ImageView)rview.findViewById(R.id.avatarimg);

        if (showinfo) {
            textView.getPaint();
            String name = getApplicationContext().getnote_name(sl.uid);
            if(isNull(name))
                name = sl.user_name;
            String info = name + ": " + sl.address;
            SpannableString spannableString = new SpannableString(info);
            spannableString.setSpan(new ForegroundColorSpan(0xFF2DC4B9), 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(spannableString);
        }else{
            textView.setVisibility(View.GONE);
        }


        Bitmap circleBitmap = BitmapUtil.toCircleBitmap(bmp);
        if (sl.isonline ==0)
            imageView.setColorFilter(grayColorFilter);
        else
            imageView.setColorFilter(null);
        imageView.setImageBitmap(circleBitmap);
        result.setIcon(BitmapDescriptorFactory.fromView(rview));

    }


    @Override
    protected void callBeforeDataBack(HttpRequest r) {
        // The progress dialog is shown and hidden only for the member-list request.
        if(r.getId() == 473)
            showProgressDialog("");
    }

    @Override
    protected void callAfterDataBack(HttpRequest r) {
        if(r.getId() == 473)
            cancelProgressDialog();
    }

    @Override
    public void callBackForServerSucess(HttpRequest request,
                                        BaseResult baseResult) {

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
    public void callBackForServerData(HttpRequest r, String content) {
        super.callBackForServerData(r, content);
        if(r.getId() == 473){
            // The raw reply is parsed into StuffLocation entries. The map is shown only when the
            // list is non-empty, and the empty view is shown otherwise.
            markerList = (ArrayList<StuffLocation>) BaseResult_New.fromJsonArray(content, StuffLocation.class).getData();
            if(markerList != null && markerList.size()>0){
                mapView.setVisibility(View.VISIBLE);
                new addMarkerTask().execute();
            }else{
                emptyview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does no background work; it only runs the marker rebuild in onPostExecute on the main
     * thread.
     */
    private class addMarkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Clearing the map and the selection first keeps a repeated reply from stacking
            // duplicate markers or leaving a stale selected id.
            aMap.clear();
            sel_marker_id = null;
            last_sel_marker = null;
            addMarkersToMap();
            moveCamera();
        }

        @Override
        protected void onPreExecute() {
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request,
                                        BaseResult baseResult) {
        if(request.getId() == 473){
            ToastUtil.showToast(mappContext, baseResult.getMsg());
        }
    }

    @Override
    public void onMapLoaded() {
        log_w("onMapLoaded ---");
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        StuffLocation stupm = (StuffLocation) marker.getObject();
        // Handles three cases: nothing selected, so the marker is expanded; the same marker is
        // clicked again, so it collapses; another marker is clicked, so the old one collapses and
        // the new one expands.
        if (sel_marker_id == null) {
            marker.setIcon(BitmapDescriptorFactory
                    .fromView(renderView(stupm, true)));
            sel_marker_id = marker.getId();
            last_sel_marker = marker;
        } else {
            if (sel_marker_id.equals(marker.getId())) {
                marker.setIcon(BitmapDescriptorFactory
                        .fromView(renderView(stupm, false)));
                sel_marker_id = null;
                last_sel_marker = null;
            } else {
                Marker last_sel_marker_real = null;
                // The old selection is looked up by id among the on-screen markers, with
                // last_sel_marker as the fallback.
                List<Marker> allmarks = aMap.getMapScreenMarkers();
                if (allmarks != null && allmarks.size() > 0) {
                    for (Marker m : allmarks) {
                        if (m.getId().equals(sel_marker_id)) {
                            last_sel_marker_real = m;
                            break;
                        }
                    }
                }
                if (last_sel_marker_real == null)
                    last_sel_marker_real = last_sel_marker;
                if (last_sel_marker_real != null) {
                    StuffLocation olds = (StuffLocation) last_sel_marker_real.getObject();
                    last_sel_marker_real.setIcon(BitmapDescriptorFactory
                            .fromView(renderView(olds, false)));
                }
                marker.setIcon(BitmapDescriptorFactory
                        .fromView(renderView(stupm, true)));
                sel_marker_id = marker.getId();
                last_sel_marker = marker;
            }
        }
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Recentres at zoom 10 only on a successful fix (error code 0), and only while the camera
        // has not yet been fitted to the members.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && !aMap_moved) {
            //定位成功，移动地图到当前位置
           Double lat = aMapLocation.getLatitude();//获取纬度
            Double lon = aMapLocation.getLongitude();//获取经度
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 10);
            aMap.moveCamera(camera);

        }
    }


}
