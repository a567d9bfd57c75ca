/*
 * Shows a map on which the user either checks in to a work group or picks a place to send or
 * return, and lets a check-in carry up to four watermarked photos. Control runs from the location
 * permission and a location broadcast to initmap, which centres the map on the stored position.
 * Each finished camera move not flagged by animating starts a reverse geocode and a nearby POI
 * search, and whichever reply arrives second fills the list through PoiplaceAdapter. The selected
 * row then feeds saveloc (request 181), sendLocation or sendLocation1. After a check-in succeeds,
 * each photo goes to OSS, and request 307 links the returned keys to sign_id.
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
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.umeng.analytics.MobclickAgent;

import io.rong.message.LocationMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PoiplaceAdapter;
import org.lanvavo.dingwork.adapter.QianDaoPicAdapter;
import org.lanvavo.dingwork.entity.AddressLoc;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.Sign;
import org.lanvavo.dingwork.rongIM.RongCloudEvent;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 签到及选择位置的地图页面
 */
public class QianDaomMapActivity extends BaseActivity implements View.OnClickListener,
        AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {

    /**
     * Map controller, obtained in initmap; it stays null until initmap runs, either from a
     * successful location broadcast or at once in getloc mode.
     */
    private AMap aMap;
    private TextureMapView mapView;

    private ImageButton back;
    private Button right;

    private TextView title;
    private LinearLayout mlinlay1;

    private ListView listview;

    private ProgressBar progressbar;
    private ImageView map_pos_img;
    private ImageView pos_img;
    private Button qdbtn;

    /**
     * Row 0 of a nearby list: the reverse-geocoded address of the camera centre, created on the
     * first accepted geocode reply and then updated in place.
     */
    private AddressLoc addressloc;
    /**
     * POIs from the latest accepted search, sorted by comparator; replaced on every accepted
     * reply, whether it came from a nearby search or a keyword search.
     */
    private List<PoiItem> poitems;
    private PoiplaceAdapter adapter;
    /**
     * Camera centre recorded by onCameraChangeFinish; it supplies the coordinates of the address
     * row, while addressloc supplies its text.
     */
    private LatLng latlng;
    private String address;
    /**
     * addressgetd and poigetd pair the two async replies started together in onCameraChangeFinish.
     * Both are cleared there, and only the reply that finds the other flag already set rebuilds
     * the list.
     */
    private boolean addressgetd = false;
    private boolean poigetd = false;

    /**
     * Set around programmatic camera moves (row taps, keyword results) so the next
     * onCameraChangeFinish skips a new geocode and POI search, which would reset the selection.
     * That callback clears the flag again every time.
     */
    private boolean animating = false;
    private int mAnimationDuration = 250;
    /**
     * True when the list came from a keyword search, so rows map straight to poitems. Otherwise
     * row 0 is the address and row n is poitems[n-1].
     */
    private boolean searchkey = false;
    private GeocodeSearch geocoderSearch;
    private PoiSearch.Query poiquery;
    private RegeocodeQuery query;
    private PoiSearch poiSearch;
    private PoiResult poiResult;

    private String keyword;
    /**
     * Taken from the getloc extra; when true the page only picks a location (gestures on, send or
     * confirm button) instead of checking in.
     */
    private boolean onlyGetLocation = false;
    /**
     * Set when the location permission is denied or the location broadcast reports failure.
     */
    private boolean mloc_fail = false;

    private int sendindex;
    /**
     * Selected list row, read according to searchkey; every list refresh resets it to 0.
     */
    private int select_position;

    /**
     * City scope for POI searches. Null means not yet set; resetCitycode stores an empty string
     * when no city is known, and isNullCityCode only resets on null.
     */
    private String citycode = null;

    private boolean isWifiEnable = false;
    private boolean isGpsEnable = false;
    /**
     * Set when the user chooses to turn Wi-Fi on; handleEvent then starts location once Wi-Fi
     * reports enabled and clears the flag.
     */
    private boolean waitWifiEnable = false;
    private WifiManager wifiManager;

    /**
     * Stored device position, refreshed by initLocation and read by movetopos.
     */
    private Position position;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private ImageView seearchPlace;

    /**
     * Zoom used for the initial centring and for forward-geocode results.
     */
    public static final float ZOOM_LEVEL = 17f;

    /**
     * Shared by the success, device, survey, Wi-Fi and notice dialogs; runnable2, runnable4 and
     * the dialog buttons dismiss whichever of these was shown last.
     */
    private AlertDialog dlg;
    /**
     * With value 3 the picked place is returned as the activity result. With value 2 the one-time
     * check-in notice is skipped.
     */
    private int from;
    private String groupid;
    private TextView timetxt;
    private String up_img_big_url;

    private View mfootview;
    private View qddetaillayout;
    private EditText ed_remark;
    private View qiandao_aboveline;
    private View qiandao_bottom;
    private ImageView camera;
    private RecyclerView img_rv;//照片列表
    ArrayList<Bitmap> bitmaps;
    ArrayList<String> waterPicsAddress;//水印照片地址
    ArrayList<String> picsAddress;

    /**
     * mapView, from, onlyGetLocation and img_rv are only assigned in findView, getExras and
     * setListener, so those hooks must have run by the time super.onCreate returns. The layout is
     * set first for the same reason. The method then registers the broadcast receiver, picks
     * between the one-time notice and the permission check, builds the photo strip and subscribes
     * to EventBus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qiandao);
        super.onCreate(savedInstanceState);
        mapView.onCreate(savedInstanceState);

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // One receiver handles two actions: the custom action carries the result of a location
        // request, and Wi-Fi state changes resume location after wifidialog. It is unregistered in
        // onDestroy.
        mFilter = new IntentFilter("org.lanvavo.dingwork.location");
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        registerReceiver(mReceiver, mFilter);

        // Location-only mode and from==2 go straight to the permission check. Otherwise the
        // anti-cheating notice is shown while its preference flag is unset, and the flag is
        // written immediately so the notice appears once; its OK button performs the same
        // permission check.
        if (from == 2 || onlyGetLocation) {
            get_loc_M();
        } else {
            boolean signDealgV = PreferenceUtil.getBoolean2(mappContext, "sign_with_sn_dialog");
            if (!signDealgV) {
                first_dialog();
                PreferenceUtil.putBoolean2(mappContext, "sign_with_sn_dialog", true);
            } else {
                get_loc_M();
            }
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        img_rv.setLayoutManager(linearLayoutManager);
        bitmaps = new ArrayList<>();
        waterPicsAddress = new ArrayList<>();
        picsAddress = new ArrayList<>();
        // The adapter holds the same waterPicsAddress list, so adding or removing paths and then
        // calling notifyDataSetChanged is enough to update the strip.
        qianDaoPicAdapter = new QianDaoPicAdapter(waterPicsAddress, this);
        img_rv.setAdapter(qianDaoPicAdapter);

        boolean hide_kqqd = PreferenceUtil.getBoolean2(mContext, "hide_kqqd");
        String versionString = getVersionString();
        // The guide appears only for new users, only when the version string is exactly 4.8.0, and
        // only while hide_kqqd is unset.
        if (!hide_kqqd && versionString.equals("4.8.0") && getCurrentUser().isNewUser()) {
            guide_kqqd();
        }
        //注册eventBus
        EventBus.getDefault().register(this);
    }

    /**
     * 新用户第一个版本引导开启+
     */
    private void guide_kqqd() {
        // Writes the flag before showing, so the guide appears at most once. The dialog is resized
        // to the full display after show(), and both images simply cancel it.
        PreferenceUtil.putBoolean2(mContext, "hide_kqqd", true);
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(false);
        dlg.show();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
        p.height = d.getHeight();
        p.width = d.getWidth();
        dlg.getWindow().setAttributes(p);
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_kqqd);
        ImageView kq_close = (ImageView) window.findViewById(R.id.kq_close);
        ImageView kq_get = (ImageView) window.findViewById(R.id.kq_get);

        kq_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        kq_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

    }

    /**
     * Request code 100 links the runtime prompt to onRequestPermissionsResult; when the permission
     * is already granted, the method goes straight to get_loc.
     */
    private void get_loc_M() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            get_loc();
        }
    }

    /**
     * Code 100 either continues location or marks it failed. Code 101 comes from startCamera and,
     * when granted, opens the watermark camera with request code 2. An empty result array, as from
     * a cancelled prompt, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                get_loc();
            } else {
                //denied
                mloc_fail = true;
                ToastUtil.showToast(mappContext, R.string.disable_location);
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, CustomActivity.class);
                intent.putExtra("nickName", getCurrentUser().getNickname());//名字
                startActivityForResult(intent, 2);
            } else {
                ToastUtil.showToast(mappContext, R.string.disable_camera);
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * In location-only mode it asks the application to locate at once. In check-in mode Wi-Fi must
     * be on first; otherwise wifidialog decides between locating anyway and enabling Wi-Fi. GPS
     * state is recorded only to choose the dialog and toast wording. The result arrives later as
     * the location broadcast.
     */
    private void get_loc() {
        if (onlyGetLocation) {
            getApplicationContext().nowgetlocation();
            progressbar.setVisibility(View.VISIBLE);
        } else {
            wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(WIFI_SERVICE);
            isWifiEnable = wifiManager.isWifiEnabled();
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context
                    .LOCATION_SERVICE);
            isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isWifiEnable) {
                getApplicationContext().nowgetlocation();
                progressbar.setVisibility(View.VISIBLE);
            } else {
                wifidialog();
                progressbar.setVisibility(View.GONE);
            }
        }

    }
    /**
     * 监听事件
     */
    private void handleEvent(Intent intent) {
        // A successful location result builds and centres the map through initmap; a failure only
        // marks mloc_fail and shows a toast. Wi-Fi changes matter only while waitWifiEnable is
        // set.
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.location".equals(action)) {
            boolean success = intent.getBooleanExtra("success", false);
            log_w("org.lanvavo.dingwork.location suc =" + success);
            if (success) {
                initmap();
            } else {
                mloc_fail = true;
                ToastUtil.showToast(mappContext, R.string.disable_location);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (wifiState == 3) {//3是wifi已启用
                // Clearing the flag before locating means repeated enabled broadcasts start only
                // one location request.
                if (waitWifiEnable) {
                    waitWifiEnable = false;
                    getApplicationContext().nowgetlocation();
                    String s = "WIFI已开启";
                    if (!isGpsEnable) {
                        s = "WIFI已开启，户外定位建议打开GPS";
                    }
                    Toast toast = Toast.makeText(mappContext, s, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view gets each lifecycle call forwarded from the activity.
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
        // progressbar is nulled here so geocode and POI replies that arrive after destroy hit the
        // null check in their callbacks and return without touching views. Pending runnables are
        // removed from timetxt when both exist.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        progressbar = null;
        if (timetxt != null && runnable4 != null) {
            timetxt.removeCallbacks(runnable4);
            runnable4 = null;
        }
        if (timetxt != null && runnable3 != null) {
            timetxt.removeCallbacks(runnable3);
            runnable3 = null;
        }

        super.onDestroy();
        mapView.onDestroy();
        //反注册eventBus
        EventBus.getDefault().unregister(this);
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
        // The right button starts hidden; setListener and isShowQdBtn decide when it appears.
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        right.setVisibility(View.GONE);

        mapView = (TextureMapView) findViewById(R.id.a_mapview);
        mlinlay1 = (LinearLayout) findViewById(R.id.linearlay);
        listview = (ListView) findViewById(R.id.listview);
        progressbar = (ProgressBar) findViewById(R.id.progress);

        map_pos_img = (ImageView) findViewById(R.id.map_pos_img);
        camera = (ImageView) findViewById(R.id.camera);
        pos_img = (ImageView) findViewById(R.id.pos_img);
        qdbtn = (Button) findViewById(R.id.qdbtn);
        seearchPlace = (ImageView) findViewById(R.id.search_place);

        qddetaillayout = findViewById(R.id.qddetaillayout);
        ed_remark = (EditText) findViewById(R.id.ed_remark);
        img_rv = (RecyclerView) findViewById(R.id.img_rv);
        qiandao_aboveline = findViewById(R.id.qiandao_aboveline);
        qiandao_bottom = findViewById(R.id.qiandao_bottom);

    }

    @Override
    protected void getExras() {
        // groupid identifies the work group for the check-in, the history page and the sign
        // broadcast.
        groupid = mIntent.getStringExtra("groupid");
        onlyGetLocation = mIntent.getBooleanExtra("getloc", false);
        from = mIntent.getIntExtra("from", 0);
    }

    @Override
    protected void setListener() {
        // In location-only mode the right button reads confirm when from is 3 and send otherwise.
        // It stays invisible until the first list fills, and the map is built immediately without
        // waiting for a location broadcast. In check-in mode the detail area is INVISIBLE, keeping
        // its space, until isShowQdBtn shows it.
        title.setText(onlyGetLocation == true ? R.string.position : R.string.qiandao);
        back.setOnClickListener(this);

        if (onlyGetLocation) {
            if (3 == from) {
                right.setText("确定");
            } else {
                right.setText("发送");
            }
            right.setVisibility(View.INVISIBLE);
            initmap();
            // Inside this branch onlyGetLocation is true, so the search icon is always shown here.
            seearchPlace.setVisibility(onlyGetLocation ? View.VISIBLE : View.GONE);
        } else {
            qddetaillayout.setVisibility(onlyGetLocation ? View.GONE : View.INVISIBLE);
        }
        pos_img.setVisibility(onlyGetLocation ? View.VISIBLE : View.GONE);
        right.setOnClickListener(this);
        qdbtn.setOnClickListener(this);
        camera.setOnClickListener(this);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on the row already selected and on positions at or beyond the
                // adapter count, such as the footer from addFootView. Otherwise it moves the
                // highlight and animates the camera to that row.
                if (select_position != position && position < adapter.getCount()) {
                    select_position = position;
                    adapter.resetitemsimg(position);
                    mapanimation(position);
                }
            }
        });
        pos_img.setOnClickListener(this);
        //打开地点搜索页面
        seearchPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchPlaceButtonClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The check-in button is disabled before saveloc so a double tap sends one request;
        // callAfterDataBack and callBackForServerFailed re-enable it for request 181. The position
        // image restores the city scope from the stored position and returns the camera there.
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                if (3 == from) {
                    sendLocation1();
                } else {
                    sendLocation();
                }
                break;
            case R.id.camera:
                startCamera();//启动照相
                break;
            case R.id.pos_img:
                resetCitycode();
                movetopos();
                break;
            case R.id.qdbtn:
                v.setEnabled(false);
                saveloc();
                break;
        }

    }


    /*******
     * 签到图片
     ******/
    String mPhotoPath;
    private ArrayList<String> mUpPics = new ArrayList<>();//oss返回的图片的key

    /**
     * Uploads one photo under the workgroup_sign/ prefix. Each success appends its object key, and
     * only the success that makes the key count equal the photo count calls sendQiandaoImg. For
     * example, three photos give three uploads, and only the third success sends 307. A failed
     * upload leaves the count short, so 307 is not sent for that batch.
     */
    private void sendOssFile_qiandao_img(String absolutePath) {
        showProgressDialog(R.string.uploading);
        sendFileToOss("workgroup_sign/", absolutePath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                log_w("send file ok");
                cancelProgressDialog();
                String objectKey = request.getObjectKey();
                mUpPics.add(objectKey);

                if (mUpPics.size() == waterPicsAddress.size())
                    sendQiandaoImg();//把图片发送到服务器上
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                cancelProgressDialog();
                // The toast goes through runOnUiThread so it is shown on the main thread,
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });
                if (clientExcepion != null) {
                    log_w("clientExcepion =" + clientExcepion.getMessage());
                }
                if (serviceException != null) {
                    log_w("serviceException =" + serviceException.getMessage());
                }
            }
        });
    }

    private String sign_id;

    /**
     * Sends sign_id, taken from the request 181 reply, with the keys as images[0], images[1] and
     * so on, in the order the uploads finished. The try count is 2, and on success case 307
     * deletes the local photo files.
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
        HttpRequest req = new HttpRequest(307, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                MResult<BaseResult> result = new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
                return result;
            }
        };
        req.setTryTimes(2);
        getDataFromServer(req);
    }

    /**
     * Opens this user's own check-in history for the current group.
     */
    private void gotohistory() {
        Intent intent = new Intent(this, QianDaoHisActivity.class);
        intent.putExtra("workgroup_id", groupid);
        intent.putExtra("myhistory", true);
        startActivity(intent);
    }

    /**
     * A missing position or a bad number is swallowed and the camera stays put. animating is not
     * set, so the finished move starts a fresh geocode and nearby search around the stored
     * position.
     */
    private void movetopos() {
        try {
            LatLng ll = new LatLng(Double.parseDouble(position.getLat()),
                    Double.parseDouble(position.getLng()));
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(ll), mAnimationDuration, null);
        } catch (Exception e) {
        }
    }

    /**
     * Request 366 for survey 1. In callBackForServerSucess the answer decides between
     * guide_yunying and returning the result.
     */
    private void getSurveyResult() {
        String url = addSysWebService("system_service.php?action=get_survey_result");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("v", getVersionString());
        params.put("survey_id", "1");
        HttpRequest req = new HttpRequest(366, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                MResult<BaseResult> result = new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
                return result;
            }
        };
        getDataFromServer(req);
    }

    /**
     * Resolves the selected row to coordinates and texts. Keyword lists index poitems directly;
     * nearby lists use row 0 for the geocoded address and row n for poitems[n-1]. For example,
     * select_position 2 in a nearby list sends the point of poitems[1], its title as location and
     * its snippet as address.
     */
    private void saveloc() {

        String lat = "0";
        String lng = "0";
        String loc = "0";
        String address = "0";

        if (searchkey) {
            LatLonPoint latlngp = poitems.get(select_position).getLatLonPoint();
            lat = String.valueOf(latlngp.getLatitude());
            lng = String.valueOf(latlngp.getLongitude());
            loc = poitems.get(select_position).getTitle();
            address = poitems.get(select_position).getSnippet();
        } else if (select_position == 0 && addressloc != null) {
            // With no recorded camera centre there are no coordinates for the address row, so the
            // method returns without a request.
            if (latlng == null) return;

            lat = String.valueOf(latlng.latitude);
            lng = String.valueOf(latlng.longitude);
            loc = addressloc.getAddress();
            address = addressloc.getAddress();
        } else {
            // Guards the nearby-list index against a missing or shorter POI list before row n is
            // mapped to poitems[n-1].
            if (poitems == null || select_position - 1 >= poitems.size()) return;
            LatLonPoint latlngp = poitems.get(select_position - 1).getLatLonPoint();
            lat = String.valueOf(latlngp.getLatitude());
            lng = String.valueOf(latlngp.getLongitude());
            loc = poitems.get(select_position - 1).getTitle();
            address = poitems.get(select_position - 1).getSnippet();
        }

        String url = addSysWebService("system_service.php?action=add_workgroup_sign");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());

        params.put("workgroup_id", groupid);

        params.put("lng", lng);
        params.put("lat", lat);
        params.put("location", loc);
        // An empty snippet falls back to the location title, so address is always sent with text
        // when a title exists.
        if (isNull(address)) address = loc;
        params.put("address", address);
        // The device id and remark go with the check-in; the reply's issame flag drives the
        // device-mismatch dialog.
        params.put("device_sn", DeviceIdUtil.getDeviceId2(mContext));
        params.put("remark", ed_remark.getText().toString());
        HttpRequest req = new HttpRequest(181, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                MResult<Sign> result = new MResult<Sign>(json) {
                    @Override
                    public Sign parse(JSONObject json) throws DataParseException {
                        return new Sign(json);
                    }
                };
                return result;
            }
        };
        getDataFromServer(req);
    }

    /**
     * The map and its settings are created only once, but every call re-centres on the stored
     * position.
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
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Gestures are enabled only in location-only mode, so during a check-in the camera moves
        // only through code.
        aMap.getUiSettings().setAllGesturesEnabled(onlyGetLocation);// 设置所有手势是否打开
        aMap.setOnCameraChangeListener(this);
    }


    /**
     * Returns without moving when no position is stored, or when either coordinate is empty or
     * "0". A non-numeric value is swallowed by the NumberFormatException catch.
     */
    private void initLocation() {
        position = getPosition();
        if (position == null) return;
        String lat = position.getLat();
        String lng = position.getLng();

        boolean lat_yes = !isNull(lat) && !"0".equals(lat);
        boolean lng_yes = !isNull(lng) && !"0".equals(lng);
        if (!lat_yes || !lng_yes) return;
        try {
            LatLng ll;
            if (lat_yes && lng_yes)
                ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            else
                ll = new LatLng(Double.parseDouble(position.getLat()),
                        Double.parseDouble(position.getLng()));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, ZOOM_LEVEL));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Uses the same row mapping as saveloc. In nearby mode row 0 returns to latlng, and rows past
     * the POI list leave the camera still. animating is set afterwards so the finished move keeps
     * the current list and selection.
     */
    private void mapanimation(int position) {
        if (searchkey) {
            LatLonPoint latpoint = poitems.get(position).getLatLonPoint();
            LatLng ll = new LatLng(latpoint.getLatitude(), latpoint.getLongitude());
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(ll), mAnimationDuration, null);
        } else {
            if (position == 0) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng), mAnimationDuration, null);
            } else if (position - 1 < poitems.size()) {
                LatLonPoint latpoint = poitems.get(position - 1).getLatLonPoint();
                LatLng ll = new LatLng(latpoint.getLatitude(), latpoint.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(ll), mAnimationDuration, null);
            }
        }
        animating = true;
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {

    }

    /**
     * Receives a tip chosen in SearchPlaceActivity. When its area code differs from the current
     * scope, it announces the district and adopts the code, which the keyword search and later
     * nearby searches then use.
     */
    public void getLatlon(Tip tip) {
        if (!TextUtils.equals(citycode, tip.getAdcode())) {
            Toast.makeText(this, "已切换到" + tip.getDistrict(), Toast.LENGTH_SHORT).show();
            citycode = tip.getAdcode();
        }
        keyword = tip.getName();
        doSearchQuery();
    }

    /**
     * 响应地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // The query is kept in a field so onRegeocodeSearched can drop replies to older requests.
        query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    private void isNullCityCode() {
        if (citycode == null)
            resetCitycode();
    }

    /**
     * Reads the city from the stored position; the field ends as the stored city code, or as an
     * empty string when there is no position or no code.
     */
    private void resetCitycode() {
        Position position = getPosition();
        if (position != null) {
            citycode = position.getCityCode();
            if (citycode == null) citycode = "";
        } else
            citycode = "";
    }

    /**
     * Nearby search within 400 m of the given point, limited to the listed categories, with up to
     * 100 results. Its empty keyword makes onPoiSearched treat the reply as a nearby list. The
     * PoiSearch object is reused, and replacing poiquery marks replies to earlier queries as
     * stale.
     */
    protected void doSearchQuery(LatLonPoint point) {
        isNullCityCode();
        poiquery = new PoiSearch.Query("", "地铁站|公司|住宅|生活|政府", citycode);
        poiquery.setPageSize(100);// 设置每页最多返回多少条poiitem
        poiquery.setPageNum(0);//设置查询页码
        PoiSearch.SearchBound searchbound = new PoiSearch.SearchBound(point, 400);

        if (poiSearch == null) {
            poiSearch = new PoiSearch(this, poiquery);
        } else {
            poiSearch.setQuery(poiquery);// 设置查询city
        }
        poiSearch.setBound(searchbound);//周边
        poiSearch.setOnPoiSearchListener(this);// 设置数据返回的监听器
        poiSearch.searchPOIAsyn();// 开始搜索
    }

    /**
     * Keyword search in the city scope, 20 results, returning at once for an empty keyword.
     * setBound(null) removes any 400 m circle a previous nearby search left on the shared
     * PoiSearch.
     */
    protected void doSearchQuery() {
        if (isNull(keyword)) return;
        isNullCityCode();
        poiquery = new PoiSearch.Query(keyword, "", citycode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        poiquery.setPageSize(20);// 设置每页最多返回多少条poiitem
        poiquery.setPageNum(0);//设置查询页码

        if (poiSearch == null) {
            poiSearch = new PoiSearch(this, poiquery);
        } else {
            poiSearch.setQuery(poiquery);// 设置查询city
        }
        poiSearch.setBound(null);
        poiSearch.setOnPoiSearchListener(this);// 设置数据返回的监听器
        poiSearch.searchPOIAsyn();// 开始搜索
    }

    //相机的
    public void startCamera() {
        if (waterPicsAddress.size() >= 4) {
            ToastUtil.showToast(this, "只能添加4张图片!");
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        } else {
            Intent intent = new Intent(this, CustomActivity.class);
            intent.putExtra("nickName", getCurrentUser().getNickname());//名字
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Deletes the file on disk, then removes its path; the strip hides when no photos remain. The
     * index comes from the delete event and must be inside the list.
     */
    public void deletePic(int position) {
        File file = new File(waterPicsAddress.get(position));
        file.delete();
        waterPicsAddress.remove(position);
        qianDaoPicAdapter.notifyDataSetChanged();
        if (waterPicsAddress.size() == 0)
            img_rv.setVisibility(View.GONE);


    }

    QianDaoPicAdapter qianDaoPicAdapter;

    /**
     * Pairs each photo path with the adapter view at the same index for the zoom animation, so
     * getAllView must hold at least one view per photo.
     */
    public void showBigPics(int currentPosition) {

        ArrayList allView = qianDaoPicAdapter.getAllView();
        ArrayList imageInfos = new ArrayList<>();
        int i = 0;
        for (String picRealPath : waterPicsAddress) {

            imageInfos.add(getImageInfos((ImageView) allView.get(i), "file://" + picRealPath, ""));
            i++;
        }
        startToShowPicAnimationActivity(currentPosition, imageInfos, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Code 1 passes a search tip to getLatlon; code 2 adds a
        // watermarked photo path and shows the strip.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                Tip tip = data.getParcelableExtra("search_tip");
                getLatlon(tip);
                break;
            case 2:
                img_rv.setVisibility(View.VISIBLE);
                String picPath = data.getStringExtra("picPath");
                waterPicsAddress.add(picPath);
                qianDaoPicAdapter.notifyDataSetChanged();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        // The progress dialogs opened here for ids 181 and 9 are closed by callAfterDataBack.
        switch (req.getId()) {
            case 181:
                showProgressDialog("请稍后");
                break;
            case 9:
                showProgressDialog("正在上传图片");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        switch (req.getId()) {
            case 181:
                cancelProgressDialog();
                qdbtn.setEnabled(true);
                break;
            case 9:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult baseResult) {
        switch (req.getId()) {

            case 181: {
                PreferenceUtil.putBoolean2(mContext, "signDone", true);
                MResult<Sign> result = (MResult<Sign>) baseResult;
                Sign sign = result.getObjects().get(0);
                HashMap<String, String> params = req.getParams();
                String lat = params.get("lat");
                String lng = params.get("lng");
                String loc = params.get("location");
                mIntent.putExtra("lat", lat);
                mIntent.putExtra("lng", lng);
                mIntent.putExtra("location", loc);

                // When issame is "0", the page stays open until the user confirms the
                // device-mismatch dialog. Otherwise the success dialog closes the page after 2
                // seconds through runnable2.
                if ("0".equals(sign.issame())) {
                    device_nosame_dialog();
                } else {
                    success_dialog("签到成功");
                }
                sign_id = sign.getSign_id();
                for (int i1 = 0; i1 < waterPicsAddress.size(); i1++) {
                    String absolutePath = waterPicsAddress.get(i1);
                    Log.d("objectKey_s", absolutePath);
                    sendOssFile_qiandao_img(absolutePath);
                }
            }
            sendnewwork_broadcast();
            break;

            case 307:
                // After the server saves the images, the local watermarked files are deleted; the
                // path list itself is left as it is.
                for (int i = 0; i < waterPicsAddress.size(); i++) {
                    File file = new File(waterPicsAddress.get(i));
                    file.delete();
                }
                break;
            case 366:
                MResult<BaseResult> result2 = (MResult<BaseResult>) baseResult;
                BaseResult mbaseresult = result2.getObjects().get(0);
                String json = mbaseresult.getJsonString();
                try {
                    JSONObject jsonobj = new JSONObject(json);
                    // An answer of "0" shows the survey invitation using target_url, and any other
                    // answer returns the result and closes. A reply without answer does nothing.
                    if (jsonobj.has("answer")) {
                        String answer = jsonobj.getString("answer");
                        target_url = jsonobj.getString("target_url");
                        //返回结果判断，第一个弹出框是否需要显示
                        if (answer.equals("0")) {
                            guide_yunying();
                        } else {
                            setResult(RESULT_OK, mIntent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Survey link from the 366 reply, opened by guide_yunying.
     */
    private String target_url = "";

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult baseResult) {
        switch (req.getId()) {
            case 181:
                qdbtn.setEnabled(true);
                break;
        }
    }

    private void sendnewwork_broadcast() {
        //发送签到广播
        Intent intent = new Intent();
        // Sent through LocalBroadcastManager, so only receivers inside this app see the new
        // check-in.
        intent.setAction("org.lanvavo.dingwork.group.sign");
        intent.putExtra("workgroup_id", groupid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // For a move not flagged by animating, it records the centre, clears both reply flags, and
        // starts the reverse geocode and the nearby search together. The list refreshes only after
        // both have replied.
        if (!animating) {
            latlng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
            LatLonPoint llp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
            log_w("latitude = " + cameraPosition.target.latitude + ". lon = " + cameraPosition.target.longitude);
            addressgetd = false;
            poigetd = false;

            getAddress(llp);

            doSearchQuery(llp);
        }
        animating = false;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

        // A reply with code 0 and at least one match animates the camera to the first match at
        // ZOOM_LEVEL. animating is not set, so the move triggers a new nearby query.
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);

                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(convertToLatLng(address
                        .getLatLonPoint()), ZOOM_LEVEL));
            }
        }

    }

    // 将 LatLonPoint 转 LatLng
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * Accepts only replies with code 1000 that answer the current query, so a slower reply for an
     * earlier centre is dropped. It fills addressloc, and if the POI reply has already arrived, it
     * either creates the adapter and footer on first use or refreshes the adapter with row 0
     * selected.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        log_w("onRegeocodeSearched  rCode=" + rCode);
        if (progressbar == null) {
            return;
        }
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeQuery().equals(query)) {

                address = result.getRegeocodeAddress().getFormatAddress();
                if (addressloc == null)
                    addressloc = new AddressLoc(query.getPoint(), address);
                else {
                    addressloc.setLatLng(query.getPoint());
                    addressloc.setAddress(address);
                }
                addressgetd = true;
                if (poigetd && true) {
                    progressbar.setVisibility(View.GONE);
                    isShowQdBtn();
                    if (adapter == null) {
                        addFootView();
                        adapter = new PoiplaceAdapter(this, poitems, addressloc, listview);
                        listview.setAdapter(adapter);
                        if (!onlyGetLocation) {
                            qiandao_aboveline.setVisibility(View.VISIBLE);
                            qiandao_bottom.setVisibility(View.VISIBLE);
                        }
                    } else {
                        adapter.setsearched(searchkey);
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
    }

    //是否显示签到按钮
    private void isShowQdBtn() {
        // In check-in mode it shows the check-in button and detail area; in location-only mode it
        // shows the send or confirm button and the search icon instead.
        qdbtn.setVisibility(onlyGetLocation ? View.GONE : View.VISIBLE);
        right.setVisibility(onlyGetLocation ? View.VISIBLE : View.GONE);
        seearchPlace.setVisibility(onlyGetLocation ? View.VISIBLE : View.GONE);
        qddetaillayout.setVisibility(onlyGetLocation ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPoiItemSearched(PoiItem arg0, int arg1) {

    }

    //按POI类型排序
    private Comparator<PoiItem> comparator = new Comparator<PoiItem>() {
        // Ranks POIs by type prefix: transport facilities or office buildings 1, buildings 2,
        // commercial housing 3, housing 4, other types 10, life services 100, missing type 1000.
        // For example, housing (4) against an office (1) returns 1, so the office sorts first.
        // Equal ranks return 0, and Collections.sort keeps their original order.
        @Override
        public int compare(PoiItem lhs, PoiItem rhs) {
            String s = lhs.getTypeDes();
            String s1 = rhs.getTypeDes();
            int m;
            int s_i;
            int s1_i;
            if (isNull(s))
                s_i = 1000;
            else if (s.startsWith("交通设施") || s.startsWith("商务写字楼"))
                s_i = 1;
            else if (s.startsWith("楼宇"))
                s_i = 2;
            else if (s.startsWith("商务住宅"))
                s_i = 3;
            else if (s.startsWith("住宅"))
                s_i = 4;
            else if (s.startsWith("生活服务"))
                s_i = 100;
            else
                s_i = 10;
            if (isNull(s1))
                s1_i = 1000;
            else if (s1.startsWith("交通设施")) {
                s1_i = 1;
            } else if (s1.startsWith("商务写字楼"))
                s1_i = 1;
            else if (s1.startsWith("楼宇"))
                s1_i = 2;
            else if (s1.startsWith("商务住宅"))
                s1_i = 3;
            else if (s1.startsWith("住宅"))
                s1_i = 4;
            else if (s1.startsWith("生活服务"))
                s1_i = 100;
            else
                s1_i = 10;

            // Returns -1 when lhs has the lower rank, which places it earlier in the list.
            if (s1_i < s_i)
                m = 1;
            else if (s1_i == s_i)
                m = 0;
            else
                m = -1;
            return m;
        }
    };

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // poigetd is set before the code is checked, so even a failed reply counts as arrived.
        // Only replies to the current poiquery are used; a non-empty query string marks a keyword
        // search.
        log_w("onPoiSearched  rCode=" + rcode);
        if (progressbar == null) {
            return;
        }
        poigetd = true;
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {
                cancelProgressDialog();
                if (result.getQuery().equals(poiquery)) {
                    if (!isNull(poiquery.getQueryString())) {
                        // A keyword search with no results shows a toast and returns before
                        // poitems is replaced, so the previous list stays.
                        if (result.getPois() == null || result.getPois().size() == 0) {
                            progressbar.setVisibility(View.GONE);
                            isShowQdBtn();
                            ToastUtil.showToast(mappContext, R.string.no_search_result);

                            return;
                        } else {
                            searchkey = true;
                        }
                    } else
                        searchkey = false;
                    poiResult = result;
                    poitems = result.getPois();
                    // Sorting is skipped for zero or one result, where the order cannot change.
                    if (poitems != null)
                        if (poitems.size() > 1)
                            Collections.sort(poitems, comparator);

                    if (poigetd && addressgetd) {
                        progressbar.setVisibility(View.GONE);
                        isShowQdBtn();
                        if (adapter == null) {
                            addFootView();
                            adapter = new PoiplaceAdapter(this, poitems, addressloc, listview);
                            listview.setAdapter(adapter);
                            if (!onlyGetLocation) {
                                qiandao_aboveline.setVisibility(View.VISIBLE);
                                qiandao_bottom.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.setsearched(searchkey);
                            select_position = 0;
                            adapter.setselectpos(0);
                            adapter.setListData(poitems);
                            adapter.setAddressData(addressloc);
                            adapter.notifyDataSetChanged();
                            listview.setSelection(0);
                            // For keyword lists the camera jumps to the first result. animating
                            // keeps that jump from starting a nearby search that would replace the
                            // keyword results.
                            if (searchkey && poitems != null && poitems.size() > 0) {
                                LatLonPoint latpoint = poitems.get(0).getLatLonPoint();
                                LatLng ll = new LatLng(latpoint.getLatitude(), latpoint.getLongitude());
                                aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
                                animating = true;
                            }
                        }
                    }

                }
            }
        } else if (result != null && result.getQuery() != null && result.getQuery().equals(poiquery)) {
            progressbar.setVisibility(View.GONE);
            isShowQdBtn();
        }

    }

    /**
     * The footer is added only once, and before setAdapter, which older Android ListView versions
     * require for footers.
     */
    private void addFootView() {
        if (mfootview == null) {
            mfootview = LayoutInflater.from(mContext).inflate(R.layout.emptyfootview3, null);
            listview.addFooterView(mfootview);
        }
    }

    /**
     * Shows the message, then posts runnable2 on the title view to run 2000 ms later; runnable2
     * dismisses the dialog and returns RESULT_OK with mIntent.
     */
    private void success_dialog(String msg1) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_qd_suc);
        TextView msg = (TextView) window.findViewById(R.id.title);
        msg.setText(msg1);//内容
        title.postDelayed(runnable2, 2000);
    }

    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) dlg.dismiss();
            setResult(RESULT_OK, mIntent);
            finish();
        }
    };
    private Runnable runnable3 = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) {
                timetxt.setText("1");
            }
        }
    };
    private Runnable runnable4 = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) dlg.dismiss();
        }
    };

    /**
     * Full-screen survey invitation. Opening the web page finishes this page without calling
     * setResult and logs an entry tag, sign or sign_2nd, chosen by the firstqiandao count. The
     * first close switches to the second layout, and close2 returns the result.
     */
    private void guide_yunying() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(false);
        dlg.show();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
        p.height = d.getHeight();
        p.width = d.getWidth();
        dlg.getWindow().setAttributes(p);
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_question_sign);
        final View firstlayout = window.findViewById(R.id.firstlayout);
        final ImageView close = (ImageView) window.findViewById(R.id.close);
        ImageView openweb = (ImageView) window.findViewById(R.id.openweb);
        final View secondlayout = window.findViewById(R.id.secondlayout);
        ImageView close2 = (ImageView) window.findViewById(R.id.close2);
        openweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShowTipNoTitleActivity.class);
                intent.putExtra("weburl", target_url);
                startActivity(intent);
                finish();
                HashMap<String, String> map = new HashMap<String, String>();
                int qdcount = PreferenceUtil.getIntWithDefault(mContext, "firstqiandao", 0);
                if (qdcount == 0) {
                    map.put("entry", "sign");
                } else {
                    map.put("entry", "sign_2nd");
                }
                MobclickAgent.onEvent(mappContext, "451_join_survey", map);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondlayout.setVisibility(View.VISIBLE);
                firstlayout.setVisibility(View.GONE);
                // Stores closeTime as midnight two days ahead, with the date moved by 2 and hour
                // and minute zeroed. For example, closing at 15:30 on day D stores 00:00 on day
                // D+2; seconds and milliseconds of the current time remain.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Calendar date1 = Calendar.getInstance();
                date1.add(Calendar.DATE, 2);
                date1.set(Calendar.HOUR_OF_DAY, 0);
                date1.set(Calendar.MINUTE, 0);
                Date time = date1.getTime();

                long tl = time.getTime();
                String times = sdf.format(time);
                PreferenceUtil.putLong2(mContext, "closeTime", tl);
                MobclickAgent.onEvent(mappContext, "451_screen_close_button");
            }
        });
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg != null) dlg.dismiss();
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    private void onSearchPlaceButtonClick() {
        // Opens place search as request 1, scoped to the stored city code. Nothing happens when no
        // position is stored.
        if (getPosition() != null) {
            startActivityForResult(new Intent(this, SearchPlaceActivity.class)
                    .putExtra("citycode", getPosition().getCityCode()), 1);
        }

    }

    /**
     * Resolves the selected row with the same mapping as saveloc and builds a RongCloud
     * LocationMessage with a static-map preview. It hands the message to the pending location
     * callback and clears that callback. finish runs in finally, so the page closes even when
     * delivery throws.
     */
    private void sendLocation() {

        double latudate;
        double longitude;
        String title = "";
        String snippet = "";
        if (searchkey) {
            LatLonPoint latlngp = poitems.get(select_position).getLatLonPoint();
            latudate = latlngp.getLatitude();
            longitude = latlngp.getLongitude();
            title = poitems.get(select_position).getTitle();
            snippet = poitems.get(select_position).getSnippet();
        } else {
            if (select_position == 0 && addressloc != null && latlng != null) {

                latudate = latlng.latitude;
                longitude = latlng.longitude;
                title = addressloc.getAddress();
                snippet = addressloc.getAddress();
            } else {
                LatLonPoint latlngp = poitems.get(select_position - 1).getLatLonPoint();
                latudate = latlngp.getLatitude();
                longitude = latlngp.getLongitude();
                title = poitems.get(select_position - 1).getTitle();
                snippet = poitems.get(select_position - 1).getSnippet();
            }
        }

        LocationMessage locationMessage;
        Uri uri = getMapUrl(latudate, longitude);
        locationMessage = LocationMessage.obtain(latudate, longitude, title, uri);
        if (null != locationMessage) {

            try {
                RongCloudEvent.getInstance().getLastLocationCallback().onSuccess(locationMessage);
                RongCloudEvent.getInstance().setLastLocationCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                finish();
            }
        }

    }

    /**
     * Uses the same row mapping as sendLocation, but returns save_lat, save_lng and location to
     * the caller as the activity result instead of sending a message.
     */
    private void sendLocation1() {

        double latitude;
        double longitude;
        String location = "";
        String snippet = "";
        if (searchkey) {
            LatLonPoint latlngp = poitems.get(select_position).getLatLonPoint();
            latitude = latlngp.getLatitude();
            longitude = latlngp.getLongitude();
            location = poitems.get(select_position).getTitle();
            snippet = poitems.get(select_position).getSnippet();
        } else {
            if (select_position == 0 && addressloc != null && latlng != null) {

                latitude = latlng.latitude;
                longitude = latlng.longitude;
                location = addressloc.getAddress();
                snippet = addressloc.getAddress();
            } else {
                LatLonPoint latlngp = poitems.get(select_position - 1).getLatLonPoint();
                latitude = latlngp.getLatitude();
                longitude = latlngp.getLongitude();
                location = poitems.get(select_position - 1).getTitle();
                snippet = poitems.get(select_position - 1).getSnippet();
            }
        }

        Intent intent = new Intent();
        intent.putExtra("save_lat", latitude);
        intent.putExtra("save_lng", longitude);
        intent.putExtra("location", location);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * 生成地图 URL 静态图地址写死
     */
    private Uri getMapUrl(double latitude, double longitude) {

        // Static map at zoom 13 and 400×240, with the marker given as longitude then latitude.
        return Uri.parse("http://restapi.amap.com/v3/staticmap?"
                + "zoom=13&"
                + "size=400*240&"
                + "markers=-1,http://cdn.example/images/pin.png,0:"
                + longitude + ","
                + latitude + "&key=YOUR_AMAP_KEY"
        );
    }

    /**
     * The message mentions GPS only when GPS is already on. Cancel still locates when a network is
     * available; enabling Wi-Fi leaves location to handleEvent.
     */
    private void wifidialog() {

        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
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
                    getApplicationContext().nowgetlocation();
                    progressbar.setVisibility(View.VISIBLE);
                } else
                    ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
            }

        });

        TextView okbutton = (TextView) window.findViewById(R.id.ok);
        okbutton.setText("开启");
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                waitWifiEnable = true;
                progressbar.setVisibility(View.VISIBLE);
                // Wi-Fi comes on asynchronously; the location request starts from the Wi-Fi
                // enabled broadcast, not here.
                wifiManager.setWifiEnabled(true);
            }
        });

    }

    /**
     * One-time notice about the watermark camera and device-number export; its OK button continues
     * with the location permission check.
     */
    private void first_dialog() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_ok2);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("盯盯签到防作弊功能来啦!");
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("签到时增加水印相机，导出的签到记录中增加手机设备号信息，双重防作弊呦~");

        TextView okbutton = (TextView) window.findViewById(R.id.ok);
        okbutton.setText("知道啦");
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                get_loc_M();

            }
        });

    }

    /**
     * The three text views together tell the user that the device differs from the last check-in
     * and that the device number is recorded in exported records. OK returns RESULT_OK with
     * mIntent and closes the page.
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
        TextView msg2 = (TextView) window.findViewById(R.id.msg2);
        msg2.setText("会将设备号记录到");
        TextView msg3 = (TextView) window.findViewById(R.id.msg3);
        msg3.setText("签到记录的导出数据中");


        TextView okbutton = (TextView) window.findViewById(R.id.ok);
        okbutton.setText("知道啦");
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    /**
     * 处理删除照片的事件
     *
     * @param event type 为 deletephoto 时删除 position 对应的照片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(JSONObject event) {
        // 在主线程执行
        try {
            // An event without type, or a deletephoto event without position, throws
            // JSONException, which is only printed. Other types are ignored.
            String type = event.getString("type");
            if ("deletephoto".equals(type)) {
                deletePic(event.getInt("position"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
