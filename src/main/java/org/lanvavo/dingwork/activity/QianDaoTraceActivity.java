/*
 * Shows a day's check-in points on an AMap map, either for a whole work group or for the current
 * user alone, and lets the viewer pick a member, a marker or another date. Server replies (request
 * id 382 for the group, 383 for one user) land in callBackForServerSucess. There cal_marker sorts
 * the points into grid cells, keeping one marker per cell, and addMarkerTask then redraws the map.
 * The redraw clears the map and chooses the team or single-member drawing path by testing bshowme
 * and last_sel_userindex, the same test used by onMarkerClick, moveCamera and
 * show_bottom_infoview. Avatars missing from the disk cache are fetched in the background and
 * painted onto their markers when loading completes. The bottom panel shows the member strip, an
 * empty message, or a summary of the selected cell that opens a list screen when tapped.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.DatePicker;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.UserAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.QianDao;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.BitmapUtil;
import xtom.frame.util.ToastUtil;

/**
 * Acts as its own location, map-loaded and marker-click listener; the two map callbacks are
 * registered in setUpMap and the location listener in getLocation.
 */
public class QianDaoTraceActivity extends BaseActivity implements
        AMapLocationListener, AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener {
    private ImageButton back;
    private TextView mytxt;
    private TextView title;
    private int type;

    private MapView mapView;
    private AMap aMap;
    public static final float ZOOM_LEVEL = 15f;

    private View day_lay;
    private TextView daytxt;

    private View infolay;
    private TextView infotxt;

    private View userlay;
    private TextView hasnumtxt;
    private RecyclerView mRecyclerView;

    private View bottomview;
    private TextView emptytxt;

    /**
     * Points of the whole group for the selected day, after SetUserinfo has dropped points with no
     * known member; cal_marker also writes grid indices onto these same objects.
     */
    private ArrayList<QianDao> qianList;

    /**
     * Points of one member: the current user's own list in own-trace mode, otherwise the subset of
     * qianList for the member picked in the strip, rebuilt by cal_user_qdlist.
     */
    private ArrayList<QianDao> qianList_oneuser;

    /**
     * True when the screen shows only the current user's own trace; it is read only from the
     * intent, so the mode holds for the whole life of the activity.
     */
    private boolean bshowme;

    /**
     * Sent to the server as the source parameter, 1 when true and 0 otherwise, and passed on to
     * the own-trace screen opened from mytxt.
     */
    private boolean fromqiandao;

    /**
     * Day to load; the date picker writes it as year-month-day with two-digit month and day before
     * each reload.
     */
    private String sign_date;
    private String workgroup_id;
    private String signMemberId;
    private String signTeamId;

    /**
     * One representative point per grid cell for the team view; each entry becomes one marker.
     */
    private ArrayList<QianDao> markerList;
    /**
     * Group members read from the local database, used by SetUserinfo to attach names and avatars
     * by uid.
     */
    private ArrayList<SimpleUser> alluserList;

    /**
     * One representative point per grid cell for the single-member view, in the order of
     * qianList_oneuser; that order drives the numbered labels and the polyline.
     */
    private ArrayList<QianDao> markerList_oneuser;

    /**
     * Points behind the current bottom summary, handed to the list screen when infolay is tapped;
     * it is cleared and refilled in place on each summary update.
     */
    private ArrayList<QianDao> qianList_nowsel;

    /**
     * Id of the expanded marker, or null when none is; each redraw resets it because aMap.clear
     * removes every marker.
     */
    private String sel_marker_id = null;
    /**
     * Fallback used when the previously expanded marker is not among the on-screen markers.
     */
    private Marker last_sel_marker;


    /**
     * Distinct members of the team list in first-seen order, filled by cal_marker; the adapter
     * holds this same list, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<SimpleUser> userList;
    private UserAdapter mAdapter;
    private UserAdapter.OnItemClickLitener avatarItemClickListener;
    /**
     * Position in userList of the picked member, or -1 for the whole-team view; any value of 0 or
     * more switches drawing to the single-member path.
     */
    private int last_sel_userindex = -1;



    /**
     * Maps an avatar URL to the ids of the markers waiting for it, joined with && when several
     * markers share one URL.
     */
    private HashMap<String, String> loadimgs;

    /**
     * Markers whose icons still need their avatar; each is removed once repainted so a later
     * completion for the same URL does not repaint it again.
     */
    private HashSet<Marker> loadimgs_markers;

    /**
     * Enables disk caching only, which is what lets renderView find a downloaded avatar with
     * DiskCacheUtils.findInCache and draw it synchronously.
     */
    private DisplayImageOptions options;
    private com.nostra13.universalimageloader.cache.disc.DiskCache diskCache;


    /**
     * Origin of the grid in cal_marker: the first point of the latest non-empty reply; an empty
     * reply leaves the old value in place.
     */
    private double first_lat;
    private double first_lng;


    /**
     * Pixel sizes converted from dp in initsome.
     */
    private int tpading;
    private int text_max_width;
    private int polyline_width;
    private int map_pading;
    private int infoTextSize;

    /**
     * Set once the camera has been fitted to markers, so a later location fix does not pull it
     * away.
     */
    private boolean aMap_moved =false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView, daytxt and the intent values are used right after super.onCreate without being
        // assigned here, so they must already be filled during it through findView and getExras,
        // which needs the layout set first.
        setContentView(R.layout.activity_qdtrace);
        super.onCreate(savedInstanceState);


        // Starts a one-shot location fix, or asks for permission first; the fix only centres the
        // map if no markers have been fitted yet.
        get_loc_M();

        initsome();

        // The MapView must receive onCreate before initmap calls getMap.
        mapView.onCreate(savedInstanceState);
        initmap();

        daytxt.setText(sign_date);

        // Team mode loads the member table before the request, because SetUserinfo matches the
        // reply's points against it.
        if(!bshowme) {
            alluserList = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(),workgroup_id);

            getGroupTraceList();
        }
        else{
            // Own-trace mode always asks for the current user's points.
            getUserTraceList(getCurrentUser().getId());
        }

    }

    private void initsome() {
        // Each size is dp times density plus 0.5, truncated, which rounds to the nearest pixel;
        // with density 2.0, 28 dp gives 56.5 and so 56 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tpading = (int) (28 * dm.density + 0.5f);
        text_max_width = (int) (212 * dm.density + 0.5f);
        polyline_width = (int) (3 * dm.density + 0.5f);
        map_pading = (int) (110 * dm.density + 0.5f);
        infoTextSize = (int) (15 * dm.density + 0.5f);

        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

        diskCache = ImageLoader.getInstance().getDiskCache();

        // Without a date extra the screen opens on today.
        if(isNull(sign_date)){
            sign_date = BaseUtil.TransData(Calendar.getInstance());
        }
    }

    /**
     * Requests a single high-accuracy fix without address lookup; the result arrives in
     * onLocationChanged because this activity is the listener.
     */
    private void getLocation() {
        //初始化定位
        final AMapLocationClient mLocationClient = new AMapLocationClient(mappContext);
        AMapLocationClientOption mLocationOption = null;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否需要显示地址信息
        mLocationOption.setNeedAddress(false);
        mLocationClient.setLocationListener(this);
        //设置为单次定位
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        //开启定位
        mLocationClient.startLocation();
    }

    /**
     * 获得定位服务权限
     */

    private void get_loc_M() {
        // Request code 100 must match the case in onRequestPermissionsResult, which starts the fix
        // once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 进入这里只有一种可能，那就是定位的权限没有授权
            // 提示用户授权
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            // 进入这里就是有权限了
            getLocation();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // A result of 0 equals PackageManager.PERMISSION_GRANTED; an empty result array,
                // as when the request is cancelled, counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    // 用户同意权限
                    // 获得定位
                    getLocation();
                } else {
                    //用户拒绝了权限请求
                    ToastUtil.showToast(mappContext, R.string.disable_location);
                }
                break;
            }

            default:
                // Other request codes are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Fetches the group's points for sign_date; id 382 routes the reply to the team branch of
     * callBackForServerSucess and to the progress-dialog handling.
     */
    public void getGroupTraceList(){
        String url = addSysWebService("system_service.php?action=get_workgroup_track_data_v2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("", getVersionString());
        params.put("workgroup_id", workgroup_id);
        params.put("sign_date", sign_date);
        params.put("source",String.valueOf(fromqiandao?1:0));

        getDataFromServer(new HttpRequest(382,
                url, params) {
            @Override
            public Object parse(JSONObject jobj) throws DataParseException {
                // Each JSON object in the reply becomes one QianDao through the per-item parse of
                // MResult.
                MResult<QianDao> result = new MResult<QianDao>(jobj){
                    @Override
                    public QianDao parse(JSONObject jobj) throws DataParseException {
                        return new QianDao(jobj);
                    }
                };
                return result;
            }
        });
    }

    /**
     * Same request as getGroupTraceList plus user_id; id 383 selects the single-user branch when
     * the reply comes back.
     */
    public void getUserTraceList(String user_id){
        String url = addSysWebService("system_service.php?action=get_user_track_data_v2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("", getVersionString());
        params.put("workgroup_id", workgroup_id);
        params.put("user_id", user_id);
        params.put("sign_date", sign_date);
        params.put("source",String.valueOf(fromqiandao?1:0));

        getDataFromServer(new HttpRequest(383,
                url, params) {
            @Override
            public Object parse(JSONObject jobj) throws DataParseException {
                MResult<QianDao> result = new MResult<QianDao>(jobj){
                    @Override
                    public QianDao parse(JSONObject jobj) throws DataParseException {
                        return new QianDao(jobj);
                    }
                };
                return result;
            }
        });
    }


    /**
     * Builds a list of points in memory, each a copy of one template shifted by a multiple of its
     * index, e.g. i = 3 adds 0.0036 to the latitude; it fills qianList_oneuser in own-trace mode
     * and qianList otherwise.
     */
    private void testdata(){
        QianDao tmp = new QianDao();
        tmp.id = "1";
        tmp.uid = "867";
        String addr = "";

        tmp.lng_d = 117.125038;
        tmp.lat_d = 36.650684;
        tmp.location = addr;
        tmp.create_time = "";
        tmp.avatar = "";
        tmp.nickname = "";

        if(bshowme){
            qianList_oneuser = new ArrayList<QianDao>();
            for(int i=1 ;i< 10;i++){
                QianDao tmp2 = new QianDao(tmp);
                tmp2.id = String.valueOf(i);
                tmp2.lat_d += 0.0012*i;
                tmp2.lng_d += 0.0016*i;
                if(i>10){
                    tmp2.lat_d -= 0.0018*(i-6);
                }
                if(i % 2 ==0){
                    addr = "";
                    tmp.location = addr;
                    tmp.create_time = "";
                }
                tmp2.lat = String.valueOf(tmp2.lat_d);
                tmp2.lng = String.valueOf(tmp2.lng_d);

                qianList_oneuser.add(tmp2);
            }

        }
        else {
            qianList = new ArrayList<QianDao>();
            for (int i = 1; i < 20; i++) {
                QianDao tmp2 = new QianDao(tmp);
                tmp2.id = String.valueOf(i);
                tmp2.lat_d += 0.0012 * i;
                tmp2.lng_d += 0.0012 * i;
                // From i = 11 on, latitude steps back by 0.0018 per index, so the later team
                // points turn back toward the start in latitude.
                if (i > 10) {
                    tmp2.lat_d -= 0.0018 * (i - 10);
                }
                if (i % 2 == 0) {
                    addr = "";
                    tmp.location = addr;
                    tmp.create_time = "";

                }

                // The uid, avatar and nickname changes go to the template rather than the copy
                // just made, so they show up in copies made on later iterations.
                int x = i % 3;
                switch (x) {
                    case 0:
                        break;
                    case 1:
                        tmp.uid = "142";
                        tmp.avatar = "";
                        tmp.nickname = "";
                        break;
                    case 2:
                        tmp.uid = "65";
                        tmp.avatar = "";
                        tmp.nickname = "";
                        break;
                }

                tmp2.lat = String.valueOf(tmp2.lat_d);
                tmp2.lng = String.valueOf(tmp2.lng_d);

                qianList.add(tmp2);
            }
        }
    }


    /**
     * Sorts points into grid cells around first_lat/first_lng, writes each point's cell indices
     * onto it, and appends to caled only the first point met in each cell; with bq true it also
     * adds each new uid to userList. Both scans are linear per point, so the cost grows with the
     * square of the list size.
     */
    private void cal_marker(ArrayList<QianDao> originlist,ArrayList<QianDao> caled,boolean bq){
        if(originlist != null && originlist.size()>0) {
            for (QianDao a : originlist) {
                double a_lat = a.lat_d - first_lat;
                double a_lng = a.lng_d - first_lng;
                // Offsets in degrees are scaled by 1000 and truncated toward zero, so 0.0032
                // becomes 3 and -0.0032 becomes -3.
                int lat_i = (int) (a_lat * 1000.0);
                int lng_i = (int) (a_lng * 1000.0);

                // Halving with rounding away from zero makes cells two units wide except cell 0:
                // values 1 and 2 go to cell 1, -1 and -2 to cell -1, and only 0 maps to cell 0.
                // For example 3 gives (3+1)/2 = 2 and -3 gives (-4)/2 = -2.
                int lat_index = lat_i>= 0?(lat_i+1)/2 : (lat_i-1)/2;
                int lng_index = lng_i>= 0?(lng_i+1)/2 : (lng_i-1)/2;
                //判断caled里面有没有使用这个坐标的
                a.lat_index = lat_index;
                a.lng_index = lng_index;

                // A point whose cell is already taken gets no marker of its own, but it is still
                // counted in that cell's summary.
                if (caled.size() != 0) {
                    boolean has = false;
                    for (QianDao b : caled) {
                        if (b.lat_index == a.lat_index && b.lng_index == a.lng_index) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        caled.add(a);
                    }
                } else {
                    caled.add(a);
                }
                // Users are matched by uid against getClient_id, and the uid fills both id fields
                // of the new SimpleUser.
                if(bq){
                    if (userList == null) {
                        userList = new ArrayList<SimpleUser>();
                    }

                    if(userList.size() == 0){
                        SimpleUser suser = new SimpleUser(a.uid, a.uid, a.nickname, a.avatar);
                        userList.add(suser);

                    }
                    else{
                        boolean has = false;
                        for(SimpleUser suser : userList){
                            if(suser.getClient_id().equals(a.uid)){
                                has = true;
                                break;
                            }
                        }
                        if(!has){
                            SimpleUser suser = new SimpleUser(a.uid, a.uid, a.nickname, a.avatar);
                            userList.add(suser);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills qianList_oneuser with the points of qianList whose uid equals the picked member's;
     * with no member picked it only logs and leaves the list as it was. The list is cleared in
     * place, so references to it stay valid.
     */
    private void cal_user_qdlist(){
        if (last_sel_userindex<0){
            log_e("");
            return;
        }
        if(qianList_oneuser == null){
            qianList_oneuser = new ArrayList<QianDao>();
        }
        else{
            qianList_oneuser.clear();
        }
        String uid = userList.get(last_sel_userindex).getClient_id();
        for (QianDao q : qianList){
            if(q.uid.equals(uid)){
                qianList_oneuser.add(q);
            }
        }
    }


    /**
     * Each lifecycle callback is forwarded to the MapView, which needs them to manage its
     * rendering and state.
     */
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
        // The map view saves its state into the same bundle that onCreate later passes back to
        // mapView.onCreate.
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
        mytxt = (TextView) findViewById(R.id.mytxt);
        title = (TextView) findViewById(R.id.text_title);

        mapView = (MapView) findViewById(R.id.a_mapview);

        day_lay = findViewById(R.id.day_lay);
        daytxt = (TextView) findViewById(R.id.daytxt);

        infolay = findViewById(R.id.infolay);
        infotxt = (TextView) findViewById(R.id.infotxt);

        userlay = findViewById(R.id.userlay);
        hasnumtxt = (TextView) findViewById(R.id.hasnumtxt);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_recyclerview);

        bottomview = findViewById(R.id.bottomview);
        emptytxt = (TextView) findViewById(R.id.emptytxt);
    }

    @Override
    protected void getExras() {
        type = mIntent.getIntExtra("", 0);

        // A list passed in the intent is replaced as soon as a group reply succeeds.
        qianList = mIntent.getParcelableArrayListExtra("qianList");
        bshowme = mIntent.getBooleanExtra("bshowme",false);
        fromqiandao = mIntent.getBooleanExtra("fromqiandao",false);
        sign_date = mIntent.getStringExtra("sign_date");

        workgroup_id = mIntent.getStringExtra("workgroup_id");
        signMemberId = mIntent.getStringExtra("user_id");
        signTeamId = mIntent.getStringExtra("signteam_id");

    }




    @Override
    protected void setListener() {
        title.setText("");

        // The own-trace button stays hidden until the first redraw, which shows it only in the
        // team view.
        mytxt.setVisibility(View.GONE);

        mytxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens another instance of this screen in own-trace mode for the same group and
                // source flag; no date is sent, so it starts on today.
                Intent mIntent = new Intent(mContext, QianDaoTraceActivity.class);
                mIntent.putExtra("bshowme",true);
                mIntent.putExtra("workgroup_id",workgroup_id);
                mIntent.putExtra("fromqiandao",fromqiandao);
                startActivity(mIntent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        day_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdatadialog();
            }
        });

        infolay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the points behind the current summary, as last filled by
                // show_bottom_infoview.
                Intent mIntent = new Intent(mContext, QdListActivity.class);
                mIntent.putExtra("qianList", qianList_nowsel);
                startActivity(mIntent);
            }
        });

        avatarItemClickListener = new UserAdapter.OnItemClickLitener(){
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the picked member again returns to the team view; markerList is still
                // intact, so only a redraw is needed.
                if(last_sel_userindex == position){
                    last_sel_userindex = -1;
                    mAdapter.setSel_pos(last_sel_userindex);
                    mAdapter.notifyItemChanged(position);
                    new addMarkerTask().execute();
                }
                else{
                    mAdapter.setSel_pos(position);
                    // Both the old and the new item are refreshed so the highlight moves; with
                    // nothing picked before, only the new item changes.
                    if(last_sel_userindex >=0){
                        mAdapter.notifyItemChanged(last_sel_userindex);
                        mAdapter.notifyItemChanged(position);
                    }else{
                        mAdapter.notifyItemChanged(position);
                    }

                    // The index must be set before cal_user_qdlist, which reads it to choose the
                    // member.
                    last_sel_userindex = position;

                    cal_user_qdlist();

                    if(markerList_oneuser == null){
                        markerList_oneuser = new ArrayList<QianDao>();
                    }
                    else{
                        markerList_oneuser.clear();
                    }
                    // bq is false so the member strip is left alone; the cell indices come out the
                    // same as in the team pass because first_lat/first_lng are unchanged.
                    cal_marker(qianList_oneuser,markerList_oneuser,false);

                    new addMarkerTask().execute();
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        };

    }


    /**
     * 初始化AMap对象
     */
    private void initmap() {
        // Fetches and configures the map only on the first call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The built-in location and zoom buttons are hidden; map loading and marker clicks are
        // handled by this activity.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);

    }

    /**
     * Fits the camera to every marker of the current mode with map_pading pixels of margin; with
     * no markers it leaves the camera where it is and aMap_moved unchanged.
     */
    private void moveCamera(){
        ArrayList<QianDao> list = null;

        if(bshowme || last_sel_userindex>=0){
            list = markerList_oneuser;
        }
        else{
            list = markerList;
        }
        if (list == null || list.size() <= 0) {
            return;
        }
        aMap_moved = true;
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (QianDao a : list) {
            b.include(new LatLng(a.lat_d,a.lng_d));
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(b.build(), map_pading);
        aMap.moveCamera(cameraUpdate);
    }

    /**
     * Adds one marker per team grid cell, each carrying its QianDao as the marker object so clicks
     * and repaints can read it back. When renderView finds the avatar missing from the disk cache
     * it leaves the URL as the view's tag; the marker is then queued for a repaint, and each
     * distinct URL is requested once.
     */
    private void addMarkersToMap() {
        if (markerList == null || markerList.size() <= 0) {
            return;
        }

        for (QianDao a : markerList) {

            LatLng kt = new LatLng(a.lat_d, a.lng_d);
            View mview = renderView(a, false);
            Marker marker = aMap.addMarker(new
                    MarkerOptions().position(kt)
                    .icon(BitmapDescriptorFactory.fromView(mview))
                    .draggable(false));

            marker.setObject(a);
            marker.setClickable(true);

            String tag = (String) mview.getTag();
            if (!isNull(tag)) {
                String marker_id = marker.getId();

                if (loadimgs == null) {
                    loadimgs = new HashMap<String, String>();
                }
                String markids = loadimgs.get(tag);
                if (isNull(markids)) {
                    loadimgs.put(tag, marker_id);
                } else {
                    // Markers sharing one avatar URL are chained, so two markers with ids A and B
                    // give A&&B and a single download repaints both.
                    markids += "&&" + marker_id;
                    loadimgs.put(tag, markids);
                }

                if (loadimgs_markers == null) {
                    loadimgs_markers = new HashSet<Marker>();
                }
                loadimgs_markers.add(marker);

                mview.setTag(null);
            }
        }

        if(loadimgs!= null && loadimgs.size()>0 ){
            for(String url : loadimgs.keySet()){
                // Completions arrive in imageLoadingListener, which repaints the queued markers
                // for that URL.
                ImageLoader.getInstance().loadImage(url, options, imageLoadingListener);
            }
        }

    }

    /**
     * Builds a team marker view: with bpos false a compact time label, with bpos true an expanded
     * label showing the place. The avatar is drawn from the disk cache when present; otherwise a
     * coloured circle with name letters is shown and the URL is left as the view's tag for
     * addMarkersToMap.
     */
    private View renderView(QianDao q,boolean bpos) {
        View tmv = null;
        if(bpos) {
            tmv = getLayoutInflater().inflate(R.layout.custom_info_pos_window, null);
        }
        else{
            tmv = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }


        TextView timetxt = (TextView) tmv.findViewById(R.id.timetxt);

        ImageView avatarimg = (ImageView) tmv.findViewById(R.id.avatarimg);
        View color_avatar = tmv.findViewById(R.id.color_avatar);
        View avatarlay = tmv.findViewById(R.id.avatarlay);

        boolean avatar_loaded = false;
        if(bpos) {
            TextPaint textPaint = timetxt.getPaint();

            String thestr;
            float text_width;

            // location is preferred; address is the fallback when location is null or empty.
            if(!isNull(q.location) && !"".equals(q.location)) {
                thestr = q.location;
                text_width = textPaint.measureText(thestr);
            }else{
                thestr = q.address;
                text_width = textPaint.measureText(thestr);
            }

            // Text wider than text_max_width switches to a two-line background with side padding.
            if (text_width > text_max_width) {//位置变长
                timetxt.setBackgroundResource(R.drawable.infowindow_twoline);
                timetxt.setPadding(tpading, 0, tpading, 0);
            }

            timetxt.setText(thestr);

        }
        else{
            // Characters 11 to 15 of create_time are shown; for a timestamp laid out as yyyy-MM-dd
            // HH:mm:ss that is HH:mm, so create_time must have at least 16 characters.
            timetxt.setText(q.create_time.substring(11, 16));

        }
        if (!isNull(q.avatar)) {
            // Only a disk-cache hit is loaded synchronously, so building the view never waits on a
            // download.
            if(com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(q.avatar,diskCache)!= null) {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(q.avatar);
                avatarimg.setImageBitmap(BitmapUtil.toCircleBitmap(bitmap));
                bitmap.recycle();
                avatar_loaded = true;
            }else{
                tmv.setTag(q.avatar);
            }
        }
        // The fallback colour is picked by the last character of uid, which must be a digit
        // because Integer.parseInt throws otherwise; uid 867 ends in 7 and gets bg_oval_new_7.
        if(!avatar_loaded){//默认图片

                ImageView color_random = (ImageView) tmv.findViewById(R.id.color_img);
                TextView avatar_name = (TextView) tmv.findViewById(R.id.avatar_name);
                avatarimg.setVisibility(View.GONE);
                color_avatar.setVisibility(View.VISIBLE);

                String uid = q.uid;
                uid = uid.substring(uid.length() - 1);
                int a = Integer.parseInt(uid);
                switch (a) {
                    case 0:
                        color_random.setImageResource(R.drawable.bg_oval_new_0);
                        break;
                    case 1:
                        color_random.setImageResource(R.drawable.bg_oval_new_1);
                        break;
                    case 2:
                        color_random.setImageResource(R.drawable.bg_oval_new_2);
                        break;
                    case 3:
                        color_random.setImageResource(R.drawable.bg_oval_new_3);
                        break;
                    case 4:
                        color_random.setImageResource(R.drawable.bg_oval_new_4);
                        break;
                    case 5:
                        color_random.setImageResource(R.drawable.bg_oval_new_5);
                        break;
                    case 6:
                        color_random.setImageResource(R.drawable.bg_oval_new_6);
                        break;
                    case 7:
                        color_random.setImageResource(R.drawable.bg_oval_new_7);
                        break;
                    case 8:
                        color_random.setImageResource(R.drawable.bg_oval_new_8);
                        break;
                    case 9:
                        color_random.setImageResource(R.drawable.bg_oval_new_9);
                        break;
                    default:
                        break;
                }

                // Only the last two characters of the nickname are shown, e.g. a three-character
                // name shows its final two; shorter names are shown whole.
                String name_str = q.nickname;
                int name_len = name_str.length();
                name_str = name_len > 2 ? name_str.substring(name_len - 2) : name_str;
                avatar_name.setText(name_str);
            }

        return tmv;
    }

    /**
     * Repaints a marker once its avatar has loaded, choosing the expanded or compact layout by
     * whether the marker is the selected one, then replaces the marker's icon with the new view.
     */
    private void renderMarker(Marker marker, Bitmap bitmap){
        QianDao a = (QianDao) marker.getObject();
        View tmv = null;
        boolean bsel = false;
        if(marker.getId().equals(sel_marker_id)) {
            bsel =true;
            tmv = getLayoutInflater().inflate(R.layout.custom_info_pos_window, null);
        }
        else{
            tmv = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        TextView timetxt = (TextView) tmv.findViewById(R.id.timetxt);

        ImageView avatarimg = (ImageView) tmv.findViewById(R.id.avatarimg);

        if(bsel) {
            TextPaint textPaint = timetxt.getPaint();

            String thestr;
            float text_width;

            if(!isNull(a.location) && !"".equals(a.location)) {
                thestr = a.location;
                text_width = textPaint.measureText(thestr);
            }else{
                thestr = a.address;
                text_width = textPaint.measureText(thestr);
            }

            if (text_width > text_max_width) {//位置变长
                timetxt.setBackgroundResource(R.drawable.infowindow_twoline);
                timetxt.setPadding(tpading, 0, tpading, 0);
            }

            timetxt.setText(thestr);



        }
        else{
            timetxt.setText(a.create_time.substring(11, 16));
        }

        avatarimg.setImageBitmap(BitmapUtil.toCircleBitmap(bitmap));
        marker.setIcon(BitmapDescriptorFactory.fromView(tmv));

    }

    /**
     * Receives the avatar downloads started in addMarkersToMap; only completion does any work.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A URL with no waiting markers just has its bitmap recycled.
            String markids = loadimgs.get(imageUri);
            if (isNull(markids)) {
                loadedImage.recycle();
                return;
            }
            String[] ids = markids.split("&&");
            if(ids == null || ids.length==0){
                loadedImage.recycle();
                return;
            }
            if (loadimgs_markers != null && loadimgs_markers.size() != 0) {
                // For each waiting id the matching pending marker is repainted and dropped from
                // the set; the bitmap is recycled only after all matches have used it.
                for (String mid : ids) {
                    Marker tmpmarker = null;
                    for (Marker mka : loadimgs_markers) {
                        if (mid.equals(mka.getId())) {
                            renderMarker(mka, loadedImage);
                            tmpmarker = mka;
                            break;
                        }
                    }
                    if (tmpmarker != null) {
                        loadimgs_markers.remove(tmpmarker);
                    }
                }
                loadedImage.recycle();
            } else {
                loadedImage.recycle();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Draws the single-member view: one numbered marker per grid cell plus a dotted orange
     * polyline joining them in list order. No avatars are fetched on this path.
     */
    private void addMarkersToMap_oneuser() {
        PolylineOptions polylineOptions = new PolylineOptions();

        if (markerList_oneuser == null || markerList_oneuser.size() <= 0) {
            return;
        }

        for (QianDao a : markerList_oneuser) {

            LatLng kt = new LatLng(a.lat_d, a.lng_d);
            View mview = renderView_oneuser(a, false);
            Marker marker = aMap.addMarker(new
                    MarkerOptions().position(kt)
                    .icon(BitmapDescriptorFactory.fromView(mview))
                    .draggable(false));

            marker.setObject(a);
            marker.setClickable(true);

            polylineOptions.add(kt);

        }
        // Opaque orange, drawn dotted at polyline_width pixels.
        polylineOptions.color(Color.argb(255,255,148,0));
        polylineOptions.setDottedLine(true);
        polylineOptions.width(polyline_width);
        aMap.addPolyline(polylineOptions);

    }

    /**
     * Builds a single-member marker view with a number and either the time or, with bpos true, the
     * place.
     */
    private View renderView_oneuser(QianDao q,boolean bpos) {
        View tmv = null;
        if(bpos) {
            tmv = getLayoutInflater().inflate(R.layout.custom_info_oneuser_pos_window, null);
        }
        else{
            tmv = getLayoutInflater().inflate(R.layout.custom_info_oneuser_time_window, null);
        }



        TextView indextxt = (TextView) tmv.findViewById(R.id.indextxt);

        // The number counts down along markerList_oneuser: with 5 cells the first gets 5, the
        // third (position 2) gets 5 - 2 = 3 and the last 1. Values above 99 are capped at 99; an
        // id not found in the list gives 0, and duplicate ids take the first match.
        String key = q.id;
        int size  = markerList_oneuser.size();
        int index = 0;
        for(QianDao mqian : markerList_oneuser){
            if(mqian.id.equals(key)){
                break;
            }
            index++;
        }

        index = size - index;
        index = index>99?99:index;
        String index_str = String.valueOf(index );

        indextxt.setText(index_str);

        TextView timetxt = (TextView) tmv.findViewById(R.id.timetxt);
        if(bpos) {

            TextPaint textPaint = timetxt.getPaint();

            String thestr;
            float text_width;

            if(!isNull(q.location) && !"".equals(q.location)) {
                thestr = q.location;
                text_width = textPaint.measureText(thestr);
            }else{
                thestr = q.address;
                text_width = textPaint.measureText(thestr);
            }

            if (text_width > text_max_width) {//位置变长
                timetxt.setBackgroundResource(R.drawable.infowindow_twoline);
                timetxt.setPadding(tpading, 0, tpading, 0);
            }

            timetxt.setText(thestr);

        }
        else{
            timetxt.setText(q.create_time.substring(11, 16));
        }

        return tmv;
    }


    /**
     * Only the two trace requests show the progress dialog, which callAfterDataBack closes for the
     * same ids.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        int rid = request.getId();
        if (rid == 382||rid == 383) {
            showProgressDialog("");
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        int rid = request.getId();
        if (rid == 382||rid == 383) {
            cancelProgressDialog();
        }
    }

    /**
     * Routes replies by request id: 382 rebuilds the team view and 383 the own-trace view; both
     * end by starting a redraw and updating the bottom area.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {


        int reqid = request.getId();
        switch (reqid) {
            case 382:
                qianList = ((MResult<QianDao>) result).getObjects();
                // SetUserinfo runs before anything else reads the list, so points without a known
                // member are gone before cells and the strip are built.
                SetUserinfo();
                // A new day's list shows the whole team: no member stays picked.
                last_sel_userindex = -1;
                if(mAdapter != null){
                    mAdapter.setSel_pos(last_sel_userindex);
                }

                // The first point becomes the grid origin, which must be set before cal_marker
                // runs.
                if (qianList != null && qianList.size() > 0) {
                    first_lat = qianList.get(0).lat_d;
                    first_lng = qianList.get(0).lng_d;
                }


                markerList = new ArrayList<QianDao>();
                // userList is cleared in place because the adapter shares it; cal_marker then
                // refills it from the new points.
                if(userList != null){
                    userList.clear();
                }

                cal_marker(qianList,markerList,true);

                new addMarkerTask().execute();

                showbottom();

                break;

            case 383: {


                qianList_oneuser = ((MResult<QianDao>) result).getObjects();

                // Own-trace points get the current user's name and avatar, since only the current
                // user's id is ever requested here.
                if(qianList_oneuser != null && qianList_oneuser.size()>0){
                    User mu = getCurrentUser();
                    for(QianDao tqd : qianList_oneuser){
                        tqd.nickname = mu.getNickname();
                        tqd.avatar = mu.getAvatar();
                    }
                }

                if(qianList_oneuser != null && qianList_oneuser.size()>0){
                    first_lat = qianList_oneuser.get(0).lat_d;
                    first_lng = qianList_oneuser.get(0).lng_d;
                }

                markerList_oneuser = new ArrayList<QianDao>();

                cal_marker(qianList_oneuser,markerList_oneuser,false);

                new addMarkerTask().execute();

                showbottom();

                break;
            }
        }
    }

    /**
     * Copies nickname and avatar onto each point from alluserList by uid, then removes points
     * still without a nickname. Removal runs from the highest recorded position down so earlier
     * positions stay valid: for positions 1 and 4, index 4 goes first, then 1.
     */
    private void SetUserinfo(){
        for(QianDao q : qianList){
            for(SimpleUser a : alluserList){
                if(q.uid.equals(a.getClient_id())){
                    q.nickname = a.getNickname();
                    q.avatar = a.getAvatar();
                    break;
                }
            }
        }
        ArrayList<Integer> elsepos = new ArrayList<Integer>();
        int i = 0;
        for(QianDao q : qianList){
            if(isNull(q.nickname)){
                elsepos.add(i);
            }
            i++;
        }
        i = elsepos.size();
        if(i>0){
            for(int k=i-1;k>=0;k--){
               // del_i is an int, so remove(int) removes by position rather than looking for an
               // equal object.
               int del_i = elsepos.get(k);
                qianList.remove(del_i);
            }

        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        int reqid = request.getId();
        switch (reqid) {
            case 382:
            case 383:
                 // Both trace requests show the server's message on failure; the map keeps
                 // whatever it already showed.
                 ToastUtil.showToast(mappContext,result.getMsg());

                break;
        }
    }


    @Override
    public void onMapLoaded() {
        log_w("onMapLoaded ---");
    }


    /**
     * Toggles the expanded label: with nothing selected the clicked marker expands, a click on the
     * selected one collapses it, and a click on another collapses the old one and expands the new.
     * Returning true marks the click as handled.
     */
    @Override
    public boolean onMarkerClick(Marker clickmarker) {
        QianDao q = (QianDao) clickmarker.getObject();
        if(sel_marker_id == null){
            View tmv = null;
            // The single-member path uses the numbered layout and the team path the avatar layout,
            // matching how addMarkerTask drew the markers.
            if(bshowme ||last_sel_userindex>=0){
                tmv = renderView_oneuser(q,true);
            }
            else{
                tmv = renderView(q,true);
            }
            clickmarker.setIcon(BitmapDescriptorFactory.fromView(tmv));
            sel_marker_id = clickmarker.getId();
            last_sel_marker = clickmarker;
        }
        else if(sel_marker_id.equals(clickmarker.getId())){
            View tmv = null;
            if(bshowme ||last_sel_userindex>=0){
                tmv = renderView_oneuser(q,false);
            }
            else{
                tmv = renderView(q,false);
            }
            clickmarker.setIcon(BitmapDescriptorFactory.fromView(tmv));
            sel_marker_id = null;
            last_sel_marker = null;
        }
        else{
            Marker del_marker = null;

            // The old marker is looked up among the on-screen markers first, then taken from
            // last_sel_marker if it is not there.
            List<Marker> mks = aMap.getMapScreenMarkers();
            if(mks != null && mks.size()>0){
                for(Marker mk : mks){
                    if(mk.getId().equals(sel_marker_id)){
                        del_marker = mk;
                        break;
                    }
                }
            }

            if(del_marker == null){
                del_marker = last_sel_marker;
            }

            if (del_marker != null) {
                QianDao dq = (QianDao) del_marker.getObject();

                View tmv2 = null;
                if(bshowme ||last_sel_userindex>=0){
                    tmv2 = renderView_oneuser(dq,false);
                }
                else{
                    tmv2 = renderView(dq,false);
                }
                del_marker.setIcon(BitmapDescriptorFactory.fromView(tmv2));
            }

            View tmv3 = null;
            if(bshowme ||last_sel_userindex>=0){
                tmv3 = renderView_oneuser(q,true);
            }
            else{
                tmv3 = renderView(q,true);
            }
            clickmarker.setIcon(BitmapDescriptorFactory.fromView(tmv3));
            sel_marker_id = clickmarker.getId();
            last_sel_marker = clickmarker;
        }
        // The summary is refreshed after sel_marker_id holds its new value, which the summary
        // reads.
        show_bottom_infoview();


        return true;
    }

    /**
     * Chooses the summary: with a selection, the points of the selected cell; without one, the
     * member's whole day in single-member mode, or nothing in the team view.
     */
    private void show_bottom_infoview(){
        if(bshowme || last_sel_userindex>=0){
            if(sel_marker_id == null){
                show_oneuser_info();
            }
            else{
                show_oneuser_sel_info();
            }
        }
        else{
            if(sel_marker_id == null){
                infolay.setVisibility(View.GONE);
            }
            else{
                show_alluser_sel_info();
            }
        }
    }

    /**
     * Collects every team point in the selected marker's cell, counts distinct uids, and shows the
     * representative's shortened name with the highlighted point count; more than one user adds a
     * phrase with the user count. If the marker is not on screen the panel is left unchanged.
     */
    private void show_alluser_sel_info(){

        Marker marker = null;
        List<Marker> mks = aMap.getMapScreenMarkers();
        if(mks != null && mks.size()>0){
            for(Marker mk : mks){
                if(mk.getId().equals(sel_marker_id)){
                    marker = mk;
                    break;
                }
            }
        }

        if(marker != null) {
            QianDao q = (QianDao) marker.getObject();
            if(qianList != null && qianList.size()>0){
                if(qianList_nowsel == null){
                    qianList_nowsel = new ArrayList<QianDao>();
                }
                else{
                    qianList_nowsel.clear();
                }
                Set<String> uids = new HashSet<String>();
                for(QianDao quant : qianList){
                    if(q.lat_index == quant.lat_index && q.lng_index == quant.lng_index){
                        qianList_nowsel.add(quant);
                        uids.add(quant.uid);
                    }
                }

                String nickname = q.nickname;
                nickname = BaseUtil.getString_max6(nickname, true);

                if(uids.size()>1){

                    String renshu = ""+uids.size() + "人在此处签到";
                    String index_str = " " + qianList_nowsel.size() + " ";
                    String strtmp = nickname + "" + renshu + index_str + "";
                    SpannableString styledText = new SpannableString(strtmp);
                    // The red, enlarged span starts after the name and the user-count phrase and
                    // covers only the padded point count.
                    styledText.setSpan(new ForegroundColorSpan(0xfffe7a7a), nickname.length()+renshu.length(), nickname.length()+renshu.length()+index_str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    styledText.setSpan(new AbsoluteSizeSpan(infoTextSize), nickname.length()+renshu.length(), nickname.length() + renshu.length() + index_str.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                    infotxt.setText(styledText);
                }
                else{
                    String renshu = "";
                    String index_str = " " + qianList_nowsel.size() + " ";
                    String strtmp = nickname + "" + renshu + index_str + "";
                    SpannableString styledText = new SpannableString(strtmp);
                    // With the phrase empty the span starts right after the name: a two-character
                    // name and 3 points give " 3 " and a span from 2 to 5.
                    styledText.setSpan(new ForegroundColorSpan(0xfffe7a7a), nickname.length(), nickname.length()+renshu.length()+index_str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    styledText.setSpan(new AbsoluteSizeSpan(infoTextSize), nickname.length(), nickname.length() + renshu.length() + index_str.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                    infotxt.setText(styledText);
                }

                infolay.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Summarises the member's whole day: qianList_nowsel receives every point and the count is
     * highlighted. In own-trace mode the name part is empty, so the span starts at 0.
     */
    private void show_oneuser_info(){
        if(qianList_oneuser == null || qianList_oneuser.size() == 0){
            infolay.setVisibility(View.GONE);
        }
        else{
            if(qianList_nowsel == null){
                qianList_nowsel = new ArrayList<QianDao>();
            }
            else{
                qianList_nowsel.clear();
            }
            qianList_nowsel.addAll(qianList_oneuser);
            String nickname = bshowme?"":BaseUtil.getString_max6(qianList_oneuser.get(0).nickname, true);
            String renshu = "";
            String index_str = " " + qianList_oneuser.size() + " ";
            String strtmp = nickname+""+renshu + index_str + "";
            SpannableString styledText = new SpannableString(strtmp);
            styledText.setSpan(new ForegroundColorSpan(0xfffe7a7a), nickname.length(), nickname.length()+renshu.length()+index_str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(infoTextSize), nickname.length(), nickname.length()+renshu.length()+index_str.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            infotxt.setText(styledText);
            infolay.setVisibility(View.VISIBLE);
        }
    }




    /**
     * Works like show_alluser_sel_info but only over qianList_oneuser, so only the shown member's
     * points in the selected cell are counted, and no user count is shown.
     */
    private void show_oneuser_sel_info(){


        Marker marker = null;
        List<Marker> mks = aMap.getMapScreenMarkers();
        if(mks != null && mks.size()>0){
            for(Marker mk : mks){
                if(mk.getId().equals(sel_marker_id)){
                    marker = mk;
                    break;
                }
            }
        }
        if(marker != null){
            QianDao q = (QianDao) marker.getObject();

            if(qianList_oneuser != null && qianList_oneuser.size()>0){
                String nickname = bshowme?"":BaseUtil.getString_max6(qianList_oneuser.get(0).nickname, true);

                if(qianList_nowsel == null){
                    qianList_nowsel = new ArrayList<QianDao>();
                }
                else{
                    qianList_nowsel.clear();
                }

                for(QianDao a : qianList_oneuser){
                    if(q.lat_index == a.lat_index && q.lng_index == a.lng_index){
                        qianList_nowsel.add(a);
                    }
                }

                String renshu = "";
                String index_str = " "+qianList_nowsel.size()+" ";
                String strtmp = nickname+""+renshu + index_str + "";
                SpannableString styledText = new SpannableString(strtmp);
                styledText.setSpan(new ForegroundColorSpan(0xfffe7a7a), nickname.length(), nickname.length()+renshu.length()+index_str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                styledText.setSpan(new AbsoluteSizeSpan(infoTextSize), nickname.length(), nickname.length()+renshu.length()+index_str.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                infotxt.setText(styledText);
                infolay.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * The adapter is created once on the shared userList; later calls only notify it, which is
     * enough because the list is refilled in place.
     */
    private void fill_list() {
        if (userList == null||userList.size() == 0) {
            return;
        }

        int num = userList.size();

        hasnumtxt.setText(""+num+"");

        if (mAdapter == null) {
            mAdapter = new UserAdapter(this, userList);

            mAdapter.setOnItemClickLitener(avatarItemClickListener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        } else {
            mAdapter.notifyDataSetChanged();
        }
    }



    /**
     * In own-trace mode the bottom area is hidden when points exist, since no member strip is
     * needed, and shows the empty message otherwise; in team mode it shows the strip or the empty
     * message.
     */
    private void showbottom(){
        if(bshowme){
            if(qianList_oneuser!= null && qianList_oneuser.size() != 0){
                bottomview.setVisibility(View.GONE);
            }else{
                bottomview.setVisibility(View.VISIBLE);
                userlay.setVisibility(View.GONE);
                emptytxt.setText("每次签到，都是努力的足迹~");
                emptytxt.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (qianList != null && qianList.size() != 0) {
                bottomview.setVisibility(View.VISIBLE);
                emptytxt.setVisibility(View.GONE);

                fill_list();

                userlay.setVisibility(View.VISIBLE);


            } else {
                bottomview.setVisibility(View.VISIBLE);
                userlay.setVisibility(View.GONE);
                emptytxt.setText("暂时还没有小伙伴签到哟~");
                emptytxt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * doInBackground does nothing, so the task only defers the redraw to a later turn of the main
     * thread; all map work runs in onPostExecute.
     */
    private class addMarkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Clearing removes all markers and polylines, so the selection is dropped with them.
            aMap.clear();

            sel_marker_id = null;
            last_sel_marker = null;

            if(bshowme || last_sel_userindex>=0) {
                addMarkersToMap_oneuser();
            }
            else{
                addMarkersToMap();
            }
            show_bottom_infoview();


            // The own-trace button is offered only in the team view.
            if(bshowme||last_sel_userindex>=0) {
                mytxt.setVisibility(View.GONE);
            }
            else{
                mytxt.setVisibility(View.VISIBLE);
            }
            // The camera fit comes last, once the markers for the current mode exist.
            moveCamera();
        }
    }


    /**
     * Opens the picker on the current sign_date; Calendar months are 0-based, which is what
     * DatePickerDialog expects.
     */
    private void showdatadialog(){
        Calendar calendar = BaseUtil.TransCalendar2(sign_date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, Datelistener, year, month, day).show();
    }


    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // month is 0-based, so one is added; month < 9 means the shown month is below 10 and
            // gets a leading zero, e.g. month 8 gives 09 and month 9 gives 10.
            String month_str = ""+(month+1);
            month_str = month< 9?"0"+month_str:month_str;
            String day_str = ""+day;
            day_str = day< 10?"0"+day_str:day_str;

            sign_date = ""+year+"-"+month_str+"-"+day_str;
            daytxt.setText(sign_date);
            // The reload uses the mode fixed at start, and its reply resets the selection and
            // markers.
            if (!bshowme) {
                getGroupTraceList();
            }
            else{
                getUserTraceList(getCurrentUser().getId());
            }
        }

        private void updateDate() {

        }
    };

    /**
     * Centres the map on the fix at zoom 10 only while no markers have been fitted, so a fix
     * arriving after moveCamera is ignored; a non-zero error code means no usable position.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {

                if(!aMap_moved) {

                    Double geoLat = aMapLocation.getLatitude();
                    Double geoLng = aMapLocation.getLongitude();

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(geoLat, geoLng), 10);
                    aMap.moveCamera(cameraUpdate);
                }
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
