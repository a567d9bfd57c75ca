/*
 * Runs a check-in screen for one work group: it finds the device position, reverse-geocodes the
 * map centre into an address, lets the user attach up to four camera photos and a remark, and
 * posts the check-in to the server. Location progress lives in loc_status, which onClick reads to
 * decide whether the address line opens a POI picker or retries, and whether the check-in button
 * submits. The location outcome arrives as a broadcast handled by handleEvent; on success the map
 * is set up and moved, and the first finished camera move starts one reverse-geocode whose result
 * fills the save_* fields that saveloc sends. When request 181 succeeds, each photo is uploaded to
 * object storage. Once all upload keys are collected, request 307 links them to the returned
 * sign_id, and its success deletes the local photo files. A delayed runnable closes the success
 * dialog and finishes the activity, which may also open the group chat.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brirobex.map.activity.MapPoiActivity;
import com.brirobex.map.entity.MapPoi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.OvalBitmapDisplayer;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.QianDaoPicAdapter;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.Sign;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 签到地图页
 * 
 * 
 */
public class QianDaoActivity extends BaseActivity implements View.OnClickListener,
        AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * 地图缩放显示程度
     */
    public static final float ZOOM_LEVEL = 16;

    private TextureMapView mapView;
    private AMap aMap;// 地图控制器
    private ImageButton back;
    private Button right;
    private GeocodeSearch geocoderSearch;
    /**
     * Cleared when a reverse-geocode starts in onCameraChangeFinish and set once a matching result
     * is accepted in onRegeocodeSearched.
     */
    private boolean addressgetd = false;
    private String groupid;
    private String groupname;
    /**
     * Name passed to the group chat opened in finish; it is the groupname extra or, when that is
     * empty, the local group's short name or nickname.
     */
    private String nameorShortName;
    private WifiManager wifiManager;
    /**
     * Snapshot of the Wi-Fi state taken in get_loc; it decides whether location starts at once or
     * wifidialog is shown first.
     */
    private boolean isWifiEnable = false;
    /**
     * Snapshot of the GPS provider state from get_loc; it only changes the wording of the Wi-Fi
     * dialog and toast.
     */
    private boolean isGpsEnable = false;
    /**
     * Set only when the user taps the enable button in wifidialog, so that only the next Wi-Fi
     * enabled broadcast restarts location and other Wi-Fi toggles are ignored.
     */
    private boolean waitWifiEnable = false;
    /**
     * Shared by every dialog in this screen; each new dialog replaces it, and the runnables
     * dismiss whichever one it holds at that moment.
     */
    private AlertDialog dlg;
    private int loc_status = 0;// 0 初始状态 // 1 获取中 // 2 fail // 3 success
    private ImageView camera;
    private ImageButton qdimg;
    private View qddetaillayout;
    private ImageView seearchPlace;
    private EditText ed_remark;
    private RecyclerView img_rv;
    private View useravatarlay;
    private TextView avatar_name;
    private ImageView useravatar;
    private TextView addresstxt;
    private List<PoiItem> poitems;
    /**
     * Lazily filled by resetCitycode: null means not looked up yet, and an empty string means no
     * cached position or no city code on it.
     */
    private String citycode = null;
    /**
     * The most recent reverse-geocode request; onRegeocodeSearched drops any result whose query is
     * not equal to this one, so stale answers are ignored.
     */
    private RegeocodeQuery query;
    /**
     * The four save_* values are what saveloc submits; they come either from the reverse-geocode
     * result or from a POI picked in onActivityResult, whichever happened last.
     */
    String save_lat;
    String save_lng;
    String save_address;
    String save_location;
    private LatLng latlng;
    /**
     * Intent extra "from", 0 by default; the value 2 skips the one-time intro dialog in onCreate.
     */
    private int from;
    /**
     * When true, finish does not open the group chat after a successful check-in.
     */
    private boolean from_chat = false;
    private ProgressBar progressbar;
    private TextView title;

    /**
     * Set after request 181 succeeds; together with from_chat it tells finish whether to open the
     * group chat.
     */
    private boolean success = false;

    /**
     * Server id of the new check-in, returned by request 181 and sent with the photo keys in
     * request 307.
     */
    private String sign_id;
    private int sendindex;
    ArrayList<Bitmap> bitmaps;
    ArrayList<String> picsAddress;
    /**
     * Local file paths of the photos returned by the camera activity, capped at four by
     * startCamera; the adapter shows this same list, so every change must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<String> waterPicsAddress;
    private int select_position;
    QianDaoPicAdapter qianDaoPicAdapter;
    private Position position;

    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qiandaonew);
        super.onCreate(savedInstanceState);

        // The map view gets its lifecycle calls from this activity, starting here and matched in
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);

        // Both forward and reverse geocode results come back to this activity through
        // onGeocodeSearched and onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // 注册广播接收
        mFilter = new IntentFilter("org.lanvavo.dingwork.location");
        // One receiver handles both the app's location result action and Wi-Fi state changes;
        // handleEvent tells them apart by action.
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }

        };
        // Registered as a context receiver here and unregistered first thing in onDestroy.
        registerReceiver(mReceiver, mFilter);
        // When from is 2, location starts at once; otherwise the intro dialog is shown only while
        // its preference flag is unset, the flag is set right away, and location starts after the
        // user confirms in first_dialog.
        if (from != 2) {
            boolean ischeck = PreferenceUtil.getBoolean2(mappContext, "sign_with_sn_dialog");
            if (!ischeck){
                first_dialog();
                PreferenceUtil.putBoolean2(mappContext, "sign_with_sn_dialog", true);
            }else
                get_loc_M();
        } else {
            get_loc_M();
        }
        // The photo thumbnails scroll horizontally under the remark field.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        img_rv.setLayoutManager(mLayoutManager);
        bitmaps = new ArrayList<Bitmap>();
        waterPicsAddress = new ArrayList<String>();
        picsAddress = new ArrayList<String>();
        // The adapter gets the same list instance, so adding or removing paths here changes what
        // it shows once notified.
        qianDaoPicAdapter = new QianDaoPicAdapter(waterPicsAddress, this);
        img_rv.setAdapter(qianDaoPicAdapter);

        nameorShortName = groupname;

        // Without a passed group name, the group is looked up in the local database by id and
        // current user; the short name is preferred, the nickname is the fallback, and the result
        // becomes both the title and the chat name.
        if (isNull(nameorShortName)) {
            Group g = GroupListDBClient.get(mContext).select(groupid, getCurrentUser().getId());
            if (g != null) {
                String short_name = g.getShort_name();
                if (isNull(short_name))
                    short_name= g.getNickname();
                title.setText(short_name);
                nameorShortName = short_name;
            }
        }

        // Lets handleMessage receive photo deletion events on the main thread; it is unregistered
        // at the end of onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

    }

    /**
     * Starts location only when fine-location permission is already granted; otherwise it asks
     * with request code 100, and onRequestPermissionsResult carries on from there.
     */
    private void get_loc_M(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
    }else{
            get_loc();
            // Set after get_loc returns, so even when get_loc only opens the Wi-Fi dialog the
            // status reads as fetching and the check-in button reports that location is still
            // loading.
            loc_status=1;
        }
    }
    /**
     * Request code 100 continues the location flow from get_loc_M, and 101 continues the camera
     * flow from startCamera; other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loc_status=1;
                get_loc();
            } else {
                // On denial the screen goes to the failed state: the avatar and a tappable failure
                // line are shown, and tapping that line in onClick retries when a network is
                // present.
                loc_status=2;
                renderAvatarView();
                setAddressFail();
                progressbar.setVisibility(View.GONE);
                ToastUtil.showToast(mappContext, R.string.disable_location);
            }
        }  else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Same launch as the granted branch of startCamera: CustomActivity gets the user's
                // nickname, and its result comes back under request code 2.
                Intent intent = new Intent(QianDaoActivity.this, CustomActivity.class);
                intent.putExtra("nickName",getCurrentUser().getNickname());
                startActivityForResult(intent, 2);
            }else{
                ToastUtil.showToast(mappContext, R.string.disable_camera);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the Wi-Fi and GPS state, then either asks the application object to fetch a location,
     * with the outcome read from the location broadcast in handleEvent, or asks the user about
     * Wi-Fi through wifidialog.
     */
    private void get_loc(){
        wifiManager = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        isWifiEnable = wifiManager.isWifiEnabled();
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        isGpsEnable = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isWifiEnable) {
            loc_status = 1;
            progressbar.setVisibility(View.VISIBLE);
            getApplicationContext().nowgetlocation();
        } else {
            wifidialog();
        }
    }

    /**
     * Handles the location outcome, where the "success" extra defaults to false, and the Wi-Fi
     * state change that follows the user's choice in wifidialog.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.location".equals(action)) {
            boolean suc = intent.getBooleanExtra("success", false);
            log_w("org.lanvavo.dingwork.location suc =" + suc);
            if (suc) {
                loc_status = 3;
                progressbar.setVisibility(View.GONE);
                // initmap moves the camera to the cached position; the first finished camera move
                // then triggers the reverse-geocode that supplies the address.
                initmap();
            } else {
                loc_status = 2;
                progressbar.setVisibility(View.GONE);
                // The map is still created and configured on failure, so aMap is non-null for
                // later calls such as moving the camera after a POI pick.
                if (aMap == null) {
                    aMap = mapView.getMap();
                    setUpMap();
                }
                renderAvatarView();
                setAddressFail();
                ToastUtil.showToast(mappContext, R.string.disable_location);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // The fallback 0 equals WIFI_STATE_DISABLING, so a missing extra is never taken as
            // enabled.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                // Only a Wi-Fi enable that the user asked for in wifidialog restarts location; the
                // flag is cleared first so a repeated broadcast does not start a second fetch.
                if (waitWifiEnable) {
                    waitWifiEnable = false;
                    loc_status = 1;
                    progressbar.setVisibility(View.VISIBLE);
                    getApplicationContext().nowgetlocation();
                    // The toast confirms that Wi-Fi is on and, when GPS is off, also suggests
                    // turning GPS on for outdoor positioning.
                    Toast toast = Toast.makeText(
                            mappContext,
                            isGpsEnable ? "WIFI已开启"
                                    : "WIFI已开启，户外定位建议打开GPS", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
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
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Drops a pending runnable2, so a success dialog posted just before the screen closes
        // cannot dismiss, post or finish after destruction.
        title.removeCallbacks(runnable2);
        super.onDestroy();
        mapView.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        right.setVisibility(View.GONE);

        mapView = (TextureMapView) findViewById(R.id.a_mapview);
        camera = (ImageView) findViewById(R.id.camera);
        qdimg = (ImageButton) findViewById(R.id.qdimg);
        qddetaillayout = findViewById(R.id.qddetaillayout);
        ed_remark = (EditText) findViewById(R.id.ed_remark);
        img_rv = (RecyclerView) findViewById(R.id.img_rv);
        useravatarlay = findViewById(R.id.useravatarlay);
        avatar_name = (TextView) findViewById(R.id.avatar_name);
        useravatar = (ImageView) findViewById(R.id.useravatar);
        addresstxt = (TextView) findViewById(R.id.addresstxt);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

    }

    @Override
    protected void getExras() {
        groupid = mIntent.getStringExtra("groupid");
        groupname = mIntent.getStringExtra("groupname");
        from = mIntent.getIntExtra("from", 0);
        // Defaults: from is 0 and from_chat is false when the extras are missing.
        from_chat = mIntent.getBooleanExtra("from_chat", false);
    }

    @Override
    protected void setListener() {
        // The passed group name becomes the title when present; otherwise onCreate may set it from
        // the local group record.
        if (!isNull(groupname))
            title.setText(groupname);
        back.setOnClickListener(this);
        right.setVisibility(View.GONE);
        qdimg.setOnClickListener(this);
        camera.setOnClickListener(this);
        addresstxt.setOnClickListener(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Only the first finished move sets latlng and starts a reverse-geocode. All gestures are off,
     * so later moves come from code, such as the POI choice in onActivityResult, which sets its
     * own address and must not be overwritten by a new lookup.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // 只在首次移动镜头后查询地址
        if(move_first){
            latlng = new LatLng(cameraPosition.target.latitude,
                    cameraPosition.target.longitude);
            LatLonPoint point = new LatLonPoint(cameraPosition.target.latitude,
                    cameraPosition.target.longitude);
            log_w("latitude = " + cameraPosition.target.latitude + ". lon = "
                    + cameraPosition.target.longitude);
            addressgetd = false;
            getAddress(point);
        }

        move_first = false;
    }

    /**
     * Forward geocode result: on code 0 with a non-empty list, the camera animates to the first
     * match at ZOOM_LEVEL.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        convertToLatLng(address.getLatLonPoint()),
                        ZOOM_LEVEL));
            }
        }
    }

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint
                .getLongitude());
    }

    /**
     * Accepts only code 1000 with a result for the current query. Latitude and longitude are taken
     * from the query point, the camera target, rather than from the result, and the formatted
     * address fills both save_address and save_location.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        log_w("onRegeocodeSearched  rCode=" + rCode);
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeQuery().equals(query)) {
                String formatAddress = result.getRegeocodeAddress()
                        .getFormatAddress();
                addressgetd = true;
                save_lat = String.valueOf(query.getPoint().getLatitude());
                save_lng = String.valueOf(query.getPoint().getLongitude());
                save_address = formatAddress;
                save_location = formatAddress;
                renderAvatarView();
                setAddressTxt(formatAddress);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.camera:
                startCamera();
                break;
            // Once located, a tap opens the POI picker; after a failure, a tap retries when a
            // network is present; while fetching or before any attempt, taps do nothing.
            case R.id.addresstxt:
                if (loc_status == 3)
                    gotoPoiSel();
                else if (loc_status == 2) {
                    if (hasNetWork()) {
                        loc_status = 1;
                        progressbar.setVisibility(View.VISIBLE);
                        getApplicationContext().nowgetlocation();
                    }
                }
                break;
            // Fetching and failed states only show a toast; any other state, including 0, submits
            // the check-in.
            case R.id.qdimg:
                if (loc_status == 1)
                    ToastUtil.showToast(this, "正在获取位置，请稍候!");
                else if (loc_status == 2)
                    ToastUtil.showToast(this, "位置加载失败，请刷新位置后再签到!");
                else {
                    // Disabled so a second tap cannot send request 181 again; it is enabled again
                    // when that request fails or when runnable2 runs after success.
                    v.setEnabled(false);
                    saveloc();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Uploads one photo file under the "workgroup_sign/" prefix and records its object key on
     * success.
     */
    private void sendOssFile_qiandao_img(final String pic_address) {
        showProgressDialog(R.string.uploading);
        sendFileToOss("workgroup_sign/", pic_address,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request,
                            PutObjectResult result) {
                        log_w("send file ok");
                        cancelProgressDialog();
                        String fileUrl = request.getObjectKey();
                        // Keys are added in completion order; the link request goes out only when
                        // the key count equals the photo count. If any upload fails its key is
                        // never added, so with e.g. 3 photos and one failure the count stays at 2
                        // and request 307 is not sent.
                        mUpPics.add(fileUrl);
                        if(mUpPics.size() == waterPicsAddress.size())
                            sendQiandaoImg();
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                            ClientException clientExcepion,
                            ServiceException serviceException) {
                        cancelProgressDialog();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                            }
                        });
                        if (clientExcepion != null) {
                            log_w("clientExcepion ="
                                    + clientExcepion.getMessage());
                        }
                        if (serviceException != null) {
                            log_w("serviceException ="
                                    + serviceException.getMessage());
                        }
                    }
                });
    }

    /**
     * Object keys of finished uploads, sent as images[0..n-1] by sendQiandaoImg.
     */
    private ArrayList<String> mUpPics = new ArrayList<String>();

    /**
     * Links the uploaded keys to sign_id: three keys become the params images[0], images[1] and
     * images[2]. The request id is 307 and it is tried up to 2 times; success is handled in
     * callBackForServerSucess.
     */
    private void sendQiandaoImg() {
        String url = addSysWebService("system_service.php?action=save_workgroup_sign_image");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("sign_id", sign_id);

        if (mUpPics != null && mUpPics.size() > 0) {
            for (int i = 0; i < mUpPics.size(); i++) {
                params.put("images[" + i + "]", mUpPics.get(i));
            }

        }

        HttpRequest request = new HttpRequest(307,
                url, params) {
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
        request.setTryTimes(2);
        getDataFromServer(request);
    }

    /**
     * Sends the check-in as request 181 with the saved coordinates, labels, device id and remark;
     * the reply is parsed into Sign objects.
     */
    private void saveloc() {
        String url = addSysWebService("system_service.php?action=add_workgroup_sign");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("workgroup_id", groupid);
        params.put("lng", save_lng);
        params.put("lat", save_lat);
        params.put("location", save_location);
        // When no street address was stored, the location label is sent as the address too, so the
        // field is never left empty by an empty address alone.
        if (isNull(save_address))
            params.put("address", save_location);
        else
            params.put("address", save_address);
        params.put("device_sn", DeviceIdUtil.getDeviceId2(mContext));
        params.put("remark", ed_remark.getText().toString());


        HttpRequest request = new HttpRequest(181, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<Sign>(json) {
                    @Override
                    public Sign parse(JSONObject json) throws DataParseException {
                        return new Sign(json);
                    };
                };
            }
        };
        getDataFromServer(request);

    }

    /**
     * The map controller is fetched and configured only once; the camera move to the cached
     * position happens on every call.
     */
    private void initmap() {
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
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setAllGesturesEnabled(false);
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * 默认的定位视图控制
     */
    private void initLocation() {

        position = getPosition();
        if (position == null)
            return;
        String lat = position.getLat();
        String lng = position.getLng();
        boolean has_lanlng = true;
        if (isNull(lat) || "0".equals(lat))
            has_lanlng = false;
        if (isNull(lng) || "0".equals(lng))
            has_lanlng = false;
        if (!has_lanlng)
            return;

        try {
            LatLng myloc;
            if (has_lanlng)
                myloc = new LatLng(Double.parseDouble(lat),
                        Double.parseDouble(lng));
            else
                myloc = new LatLng(Double.parseDouble(position.getLat()),
                        Double.parseDouble(position.getLng()));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myloc,
                    ZOOM_LEVEL));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        query = new RegeocodeQuery(latLonPoint, 200f,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    private void isNullCityCode() {
        if (citycode == null)
            resetCitycode();

    }

    /**
     * Takes the city code from the cached position and stores an empty string when the position or
     * its code is missing, so the field stays non-null after this runs.
     */
    private void resetCitycode() {
        Position loc = getPosition();
        if (loc != null) {
            citycode = loc .getCityCode();
            if (citycode == null)
                citycode = "";
        } else
            citycode = "";
    }

    /**
     * Rejects a fifth photo, asks for camera permission with code 101 when needed, and otherwise
     * opens CustomActivity, whose result under code 2 carries the photo path as "picPath".
     */
    public void startCamera() {
        //相机选取图片
        if(waterPicsAddress.size() >= 4){
            ToastUtil.showToast(this, "只能添加4张图片!");
            return;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        } else {
            Intent it = new Intent(QianDaoActivity.this, CustomActivity.class);
            it.putExtra("nickName",getCurrentUser().getNickname());
            startActivityForResult(it, 2);
        }
    }


    /**
     * The index must be valid for waterPicsAddress; the file is deleted from disk before its path
     * is removed, and the strip is hidden once no photos remain.
     */
    public void deletePic(int position){
        File file = new File(waterPicsAddress.get(position));
        file.delete();
        waterPicsAddress.remove(position);
        qianDaoPicAdapter.notifyDataSetChanged();
        if(waterPicsAddress.size() == 0)
            img_rv.setVisibility(View.GONE);
    }

    public void showBigPics(int position){
        int index = 0;
        ArrayList viewlist = this.qianDaoPicAdapter.getAllView();
        ArrayList datas = new ArrayList();
        for(String path : waterPicsAddress) {
            ImageView img = (ImageView) viewlist.get(index);
            datas.add(getImageInfos(img, "file://" + path, ""));
            index++;
        }
        startToShowPicAnimationActivity(position, datas, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before either request code is handled.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // A picked POI shows its name, or its address when the name is empty, moves the
                // camera without a new reverse-geocode since move_first is already false, and
                // replaces the save_* values; save_location falls back to the address.
                if (data != null && data.hasExtra("selpoi")) {
                    MapPoi poi = data.getParcelableExtra("selpoi");
                    if (isNull(poi.getName()))
                        setAddressTxt(poi.getAddress());
                    else
                        setAddressTxt(poi.getName());
                    LatLng tolatlng = new LatLng(poi.getLatitude(), poi.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(tolatlng));
                    save_lat = String.valueOf(poi.getLatitude());
                    save_lng = String.valueOf(poi.getLongitude());
                    save_address = poi.getAddress();
                    save_location = poi.getName();
                    if (isNull(save_location))
                        save_location = save_address;
                }
                break;
            // The camera result path is shown in the strip and later uploaded after the check-in
            // succeeds.
            case 2:
                //相机拍照
                img_rv.setVisibility(View.VISIBLE);
                String picPath = data
                        .getStringExtra("picPath");
                waterPicsAddress.add(picPath);
                qianDaoPicAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
        case 181:
            showProgressDialog("请稍后");
            break;
        case 9:
            showProgressDialog("正在上传图片");
            break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
        case 181:
            cancelProgressDialog();
            break;
        case 9:
            cancelProgressDialog();
            break;
        }
    }

    /**
     * Request 181 yields the Sign; the sent lat, lng and location are copied into mIntent, which
     * runnable2 or the device dialog returns as the result. A "0" from issame shows the device
     * notice instead of the success dialog and the closelastpage broadcast. Photo uploads, the
     * group notice, the group broadcast and the signDone flag then follow.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        HashMap<String, String> params;
        switch (request.getId()) {
        case 181:
            MResult<Sign> msign = (MResult<Sign>) result;
            Sign sign = msign.getObjects().get(0);
            params = request.getParams();
            String lat = params.get("lat");
            String lng = params.get("lng");
            String location = params.get("location");
            mIntent.putExtra("lat", lat);
            mIntent.putExtra("lng", lng);
            mIntent.putExtra("location", location);
            success = true;
            if("0".equals(sign.issame()))
                device_nosame_dialog();
            else {
                success_dialog("签到成功");
                Intent intent = new Intent("org.lanvavo.dingwork.closelastpage");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
            sign_id = sign.getSign_id();
            for (int i = 0;i < waterPicsAddress.size();i++) {
                Log.d("objectKey_s",waterPicsAddress.get(i));
                String objectKey = waterPicsAddress.get(i);
                // Each path is uploaded on its own; with no photos no upload starts, so request
                // 307 is never sent.
                sendOssFile_qiandao_img(objectKey);

            }
            sendSignNtfMessage();
            sendnewwork_broadcast();
            PreferenceUtil.putBoolean2(mContext, "signDone", true);
            break;
            case 307:
                // After the server stores the keys, the local photo files are deleted; the paths
                // stay in the list.
                for (int i = 0;i < waterPicsAddress.size();i++) {
                    File file = new File(waterPicsAddress.get(i));
                    file.delete();
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
        case 181:
            // A failed check-in re-enables the button that onClick disabled, so the user can
            // submit again.
            qdimg.setEnabled(true);
            break;
        }
    }

    //发送群内广播
    private void sendnewwork_broadcast(){
        // Local broadcast carrying the group id, sent after each successful check-in.
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.group.sign");
        intent.putExtra("workgroup_id",groupid);
        LocalBroadcastManager.getInstance(QianDaoActivity.this).sendBroadcast(
                intent);
    }

    /**
     * True until the first onCameraChangeFinish, which is the only one that starts a
     * reverse-geocode.
     */
    boolean move_first = true;

    @Override
    public void finish() {
        // After a successful check-in, unless the screen was opened from the chat, the group chat
        // opens with nameorShortName before this activity closes.
        if (success && !from_chat) {
            RongIM.getInstance().startGroupChat(mContext, groupid, nameorShortName);
        }
        super.finish();
    }

    /**
     * Shows the success dialog, which an outside touch does not close, and schedules runnable2 on
     * the title view 2000 ms later; onDestroy removes that callback.
     */
    private void success_dialog(String title) {

        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_qd_suc);
        TextView titletxt = (TextView) window.findViewById(R.id.title);
        titletxt.setText(title);
        this.title.postDelayed(runnable2, 2000);
    }

    /**
     * Closes the success dialog, re-enables the button, posts a JSON object with "qiandao" set to
     * true, returns OK with mIntent, and finishes.
     */
    private Runnable runnable2 = new Runnable() {
        public void run() {
            if (dlg != null)
                dlg.dismiss();
            qdimg.setEnabled(true);
            JSONObject obj = new JSONObject();
            try {
                obj.put("qiandao", true);
            } catch (Exception e) {
            }
            RongContext.getInstance().getEventBus();
            EventBus.getDefault().post(obj);
            setResult(RESULT_OK, mIntent);
            finish();
        }
    };

    private Runnable runnable4 = new Runnable() {
        public void run() {
            if (dlg != null)
                dlg.dismiss();
        }
    };

    /**
     * The dialog cannot be cancelled, so the user must pick one button. Cancel fetches without
     * Wi-Fi when a network exists, or goes straight to the failed state; enable sets
     * waitWifiEnable and turns Wi-Fi on, and location resumes from the Wi-Fi broadcast in
     * handleEvent.
     */
    private void wifidialog() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        if (isGpsEnable)
            msg.setText("打开WIFI和GPS提升定位精确度，签到位置更准确。");
        else
            msg.setText("打开WIFI提升定位精确度，签到位置更准确。");
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (hasNetWork()) {
                    loc_status = 1;
                    progressbar.setVisibility(View.VISIBLE);
                    getApplicationContext().nowgetlocation();
                } else {
                    loc_status = 2;
                    if (aMap == null) {
                        aMap = mapView.getMap();
                        setUpMap();
                    }
                    renderAvatarView();
                    setAddressFail();
                    progressbar.setVisibility(View.GONE);

                }
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("开启");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                progressbar.setVisibility(View.VISIBLE);
                waitWifiEnable = true;
                wifiManager.setWifiEnabled(true);
            }
        });
    }

    /**
     * 展示新功能
     */
    private void first_dialog() {

        dlg = new AlertDialog.Builder(this).create();
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_ok2);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("盯盯签到防作弊功能来啦!");
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("签到时增加水印相机，导出的签到记录中增加手机设备号信息，双重防作弊呦~");
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("知道啦");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                get_loc_M();
            }
        });
    }

    /**
     * 展示签到设备不一致提示
     */
    private void device_nosame_dialog() {

        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_ok3);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("与您上一次签到设备不符，");
        msg = (TextView) window.findViewById(R.id.msg2);
        msg.setText("会将设备号记录到");
        msg = (TextView) window.findViewById(R.id.msg3);
        msg.setText("签到记录的导出数据中");
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("知道啦");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }


    /**
     * With an avatar URL, the image is drawn oval and cached on disk only. Without one, the
     * background is chosen by the last digit of usercode, so "10237" gives bg_oval_new_7, and the
     * label shows the last two characters of the nickname, so "abcd" shows "cd".
     */
    private void renderAvatarView() {
        User user = getCurrentUser();
        if (!isNull(user.getAvatar())) {


            //设置图片半圆角
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new OvalBitmapDisplayer())
                    .cacheInMemory(false).cacheOnDisk(true).build();
            ImageLoader.getInstance().
                    displayImage(user.getAvatar(), useravatar,options);

        } else {
            String usercode = user.getusercode();
            switch (Integer.parseInt(usercode.substring((usercode.length() - 1)))) {
                case 0:
                    useravatar.setImageResource(R.drawable.bg_oval_new_0);
                    break;
                case 1:
                    useravatar.setImageResource(R.drawable.bg_oval_new_1);
                    break;
                case 2:
                    useravatar.setImageResource(R.drawable.bg_oval_new_2);
                    break;
                case 3:
                    useravatar.setImageResource(R.drawable.bg_oval_new_3);
                    break;
                case 4:
                    useravatar.setImageResource(R.drawable.bg_oval_new_4);
                    break;
                case 5:
                    useravatar.setImageResource(R.drawable.bg_oval_new_5);
                    break;
                case 6:
                    useravatar.setImageResource(R.drawable.bg_oval_new_6);
                    break;
                case 7:
                    useravatar.setImageResource(R.drawable.bg_oval_new_7);
                    break;
                case 8:
                    useravatar.setImageResource(R.drawable.bg_oval_new_8);
                    break;
                case 9:
                    useravatar.setImageResource(R.drawable.bg_oval_new_9);
                    break;
            }

            String username = user.getNickname();
            int lenth = username.length();
            String nametxt = username;
            if (lenth > 2)
                nametxt = username.substring(lenth - 2);
            avatar_name.setText(nametxt);
        }
        useravatarlay.setVisibility(View.VISIBLE);
    }
    /**
     * Empty text leaves the previous label. Otherwise a five-character suffix is added and
     * coloured: for "ABC", count is 3 and the span covers characters 3 to 7, the space and the
     * suffix.
     */
    private void setAddressTxt(String txt) {
        if(isNull(txt))
            return;
        int count = txt.length();
        String formatAddress = txt +" 微调>>";
        SpannableString ssb = new SpannableString(formatAddress);
        ssb.setSpan(new ForegroundColorSpan(0xFF2DC4B9), count, count + 5,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        addresstxt.setText(ssb);
        addresstxt.setVisibility(View.VISIBLE);
    }

    /**
     * The span from 10 to 17 colours the space and the reload label at the end of the fixed
     * failure text, which is 17 characters long.
     */
    private void setAddressFail() {
        String txt = "位置加载失败，请重试 重新加载>>";
        SpannableString ssb = new SpannableString(txt);
        ssb.setSpan(new ForegroundColorSpan(0xFF2DC4B9), 10, 17,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        addresstxt.setText(ssb);
        addresstxt.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the POI picker without search under request code 1; onActivityResult reads the chosen
     * item from the "selpoi" extra.
     */
    private void gotoPoiSel() {
        Intent it = new Intent(mappContext, MapPoiActivity.class);
        it.putExtra("has_search", false);
        it.putExtra("titlestr", "位置");
        it.putExtra("rightstr", "确定");
        startActivityForResult(it, 1);
    }

    /**
     * Sends a group notice only when the group is in the local database; the extra JSON marks it
     * as category 9 with notifications hidden. A JSON error is only printed, and the message is
     * still sent with whatever extra was built.
     */
    private void sendSignNtfMessage() {
        Group g = GroupListDBClient.get(this).select(groupid, getCurrentUser().getId());
        if (g == null)
            return;
        InformationNotificationMessage signmsg = InformationNotificationMessage
                .obtain("新签到：" + getCurrentUser().getNickname());
        JSONObject json = new JSONObject();
        try {
            json.put("category", "9");
            json.put("groupid", groupid);
            json.put("groupname", groupname);
            json.put("groupavatar", g.getgroup_avatar_large());
            json.put("is_hidden_notify", "1");
            json.put("uid", getCurrentUser().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        signmsg.setExtra(json.toString());
        new ForwardOrShareMessagecontent(this).onMessageForwardOrShare(signmsg, g, getCurrentUser().getUsername());
    }

    /**
     * EventBus　回调方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(JSONObject obj) {
        try {
            String type = obj.getString("type");
            if ("deletephoto".equals(type)) {
                int position = obj.getInt("position");
                deletePic(position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
