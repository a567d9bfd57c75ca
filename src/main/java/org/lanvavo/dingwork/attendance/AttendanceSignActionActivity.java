/*
 * Runs the attendance punch screen in one of two modes: a single schedule, with its punch rules, a
 * map of the current fix and a punch button, or a list of all the user's schedules with today's
 * punch count. onCreate picks the mode from the extras and starts a location fix, whose result
 * comes back as a broadcast into handleEvent. Server replies arrive in callBackForServerData keyed
 * by request id, and the getted_* flags and loc_status decide in checkShow which layout becomes
 * visible. A punch uploads any photos to OSS and then posts the punch (398), which reloads the
 * detail. After the first detail load a one-second timer keeps the button state in step with the
 * clock and refreshes the location about once a minute.
 */
package org.lanvavo.dingwork.attendance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brirobex.map.activity.MapPoiActivity;
import com.brirobex.map.entity.MapPoi;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;

import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.OvalBitmapDisplayer;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CustomActivity;
import org.lanvavo.dingwork.adapter.QianDaoPicAdapter;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.AttendanceInfo;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.Sign;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.qyxy.QyxyWebActivity;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingwork.service.PunchSignService;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Listens to its own view clicks, to AMap camera moves (to geocode the first centered position)
 * and to geocoder results (to fill the address line).
 */
public class AttendanceSignActionActivity extends BaseCompatActivity implements OnClickListener,
		OnCameraChangeListener, OnGeocodeSearchListener {

	/**
	 * Zoom used when centering on a new fix in initLocation; onGeocodeSearched uses the same value
	 * as a literal 16.
	 */
	public static final float ZOOM_LEVEL = 16f;
	private ImageButton back;
	private TextView title;
	private TextureMapView mapView; // 地图
	private AMap aMap; // 地图
	private ImageView camera;
	private View contain_layout;
	private TextView changeLocationTx;
	private TextView addresstxt;
	private View addresstxtContainer;
	private View logDetailTx;
	private View qddetaillayout;
	private View qdimg;
	private View progressbarTransHalfBackground;
	private View contentlay;
	private EditText ed_remark;
	/**
	 * One dialog slot shared by every dialog on this screen: show_dialog reuses it when it exists,
	 * the other dialog builders replace it, and runnable4 dismisses whatever it holds at the time
	 * it runs.
	 */
	private AlertDialog dlg;
	private ProgressBar progressbar;
	private View titleLayout;
	private ImageButton right;
	private RecyclerView img_rv;
	private RecyclerView signListView;
	private TextView avatar_name;
	private ImageView useravatar;
	QianDaoPicAdapter qianDaoPicAdapter;
	/**
	 * Task id of the schedule being punched, sent as task_id; getExras assigns it from the team_id
	 * extra, and the task-id and index-schedule responses can fill it later.
	 */
	private String teamid = "0";
	/**
	 * Team id, sent as team_id or workgroup_id; it is parsed with Integer.parseInt when opening
	 * statistics, so it must hold digits there.
	 */
	private String groupid;
	private String groupname;
	private String scheduleId;
	private int from;
	private Group mGroup;
	ArrayList<String> picsAddress;
	private TextView signNameView;
	private TextView punchTitleView;
	private TextView punchCountTextView;
	private TextView signBtnTipsTextView;
	private String punchTips;
	private AttendanceSignLogsAdapter signAdapter;
	private RegeocodeQuery query;
	private GeocodeSearch geocoderSearch;
	private View padview;
	private View useravatarlay;
	private String citycode = null;
	private WifiManager wifiManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private boolean isWifiEnable = false;
	private boolean isGpsEnable = false;
	/**
	 * Set by the Wi-Fi prompt's enable button; while true, the next Wi-Fi-enabled broadcast
	 * restarts the location fix once.
	 */
	private boolean waitWifiEnable = false;
	/**
	 * Readiness flags for checkShow: ScheduleInfo after the detail response (430), SchedulesList
	 * and oneMoreSchedule when the index returns two or more schedules, ScheduleCount after the
	 * count response (601), set even when its body failed to parse.
	 */
	private boolean getted_ScheduleInfo;
	private boolean getted_SchedulesList;
	private boolean getted_ScheduleCount;
	private boolean getted_oneMoreSchedule = false;
	private int loc_status = 0;// 1正在获取中， 2获取失败，3获取成功

	private View qiandaolay_container;
	ArrayList<Bitmap> bitmaps;
	/**
	 * Rows for signAdapter; the adapter holds this same list, so freshSignInfoView clears and
	 * refills it in place rather than replacing it.
	 */
	private List<AttendanceSignLogEntity> signLogsList = new ArrayList<>();
	private RecyclerView signListView2;
	/**
	 * mTimer ticks into mHandler once a second, started after the first detail load and cancelled
	 * in onDestroy.
	 */
	private Timer mTimer;
	private TimerTask timerTask;
	/**
	 * Last fix from getPosition, set only in initLocation; while null, doAttendancePunch refuses
	 * to punch and the scope check skips distance tests.
	 */
	private Position position;
	/**
	 * Rule chosen by freshSignInfoView that drives the button label, style and scope tip; mHandler
	 * and setPunchSignDone also read it.
	 */
	private AttendanceSignDetailEntity.PunchLogs signPunchRule;
	private AttendanceSignDetailEntity signDetailInfo;
	/**
	 * Row index the log list scrolls to after a rebuild; see freshSignInfoView for how it is
	 * counted.
	 */
	private int punchPosition = 0;
	private View count_sign_lay;
	private TextView count_sign2;
	private TextView chakan2;

	private final String WORKSTART = "0";
	private final String WORKEND = "1";
	private final String WORKFREE = "2";
	/**
	 * Status codes as compared in freshSignInfoView: "0" means the rule has no punch yet, "1" a
	 * normal punch; PUNCHNORMAL is also compared with the rule type there.
	 */
	private final String PUNCHEMPTY = "0";
	private final String PUNCHNORMAL = "1";
	private final String PUNCHELATE = "2";
	private final String PUNCHEARLY = "3";
	/**
	 * next_type value meaning the rule has no following rule, so no next_time limit applies to it.
	 */
	private final String TYPENULL = "-1";

	/**
	 * Time of the last accepted punch attempt for the 10-second throttle; starting at 0 lets the
	 * first attempt through.
	 */
	private long lastPunchTime = 0;
	private int count = 0;
	/**
	 * Place from reverse geocoding or the POI picker; when set, these override the matching fields
	 * of position in the punch request.
	 */
	String save_lat;
	String save_lng;
	String save_location;
	String save_address;
	/**
	 * Which side of the current rule's require time and next_time the previous tick saw; mHandler
	 * acts only on the tick where a side changes.
	 */
	private boolean isBeforeRequireTime = true;
	private boolean isBeforeNextTime = true;

	/**
	 * Created on the main thread, so its messages are handled there even though mTimer sends them
	 * from the timer's own thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// count runs 0 to 60 and resets on the tick after reaching 60, so location is
			// refreshed every 61st tick, about once a minute.
			if (count == 60) {
				get_loc_M();
				count = 0;
			} else {
				count++;
			}
			// Only in single-schedule mode, once a detail has loaded and a rule has been chosen.
			if (signDetailInfo != null && signPunchRule != null) {
				long ts = getCurrentTime();
				// Joins the day of work_time and the rule's require_time into one string for
				// BaseUtil.TransLongTime, then compares with now.
				boolean isBefore = ts <= BaseUtil.TransLongTime(signDetailInfo.getWork_time()
						+ " " + signPunchRule.getRequire_time());
				// Re-styles the button only on the tick that crosses the require time, for example
				// turning an on-duty rule from its normal style to the late style.
				if (isBeforeRequireTime != isBefore && signPunchRule != null) {
					setSignData(signPunchRule);
				}
				isBeforeRequireTime = isBefore;
				// After the require time, a rule that has a following rule is watched for its
				// next_time; crossing it rebuilds the log view so the next rule can become
				// current.
				if (!isBefore
						&& !TYPENULL.equals(signPunchRule.getNext_type())
						&& !isNull(signPunchRule.getNext_time())) {
					boolean isBeforeNext = ts <= BaseUtil.TransLongTime(signPunchRule.getNext_time());
					if (isBeforeNextTime != isBeforeNext) {
						freshSignInfoView();
					}
					isBeforeNextTime = isBeforeNext;
				}
			}
		}
	};
	private ArrayList<String> mUpPics = new ArrayList<String>();
	boolean move_first = true;
	private String sign_id;
	private Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
			setResult(RESULT_OK, mIntent);
			finish();
		}
	};

	/**
	 * Closes the success dialog; success_dialog posts this two seconds after showing it.
	 */
	private Runnable runnable4 = new Runnable() {

		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};

	/**
	 * Sets up the map, geocoder, receivers and timer task, then picks a mode: a task id loads that
	 * schedule's detail, a group id alone asks the server for a system task, and neither loads the
	 * index of all schedules plus today's count. A location fix is started in every mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attsign_action);

		// Relies on findView having bound mapView by this point; the map view has to get onCreate
		// before its other lifecycle calls.
		mapView.onCreate(savedInstanceState);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		initSignView();

		// One receiver serves the system broadcasts registered here (location result and Wi-Fi
		// state) and the local ones registered below; onDestroy unregisters it from both.
		mFilter = new IntentFilter("org.lanvavo.dingwork.location");
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		registerReceiver(mReceiver, mFilter);

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		IntentFilter intentFilter = new IntentFilter("org.lanvavo.dingwork.sign.del");
		intentFilter.addAction("org.lanvavo.dingwork.sign.success");
		intentFilter.addAction("org.lanvavo.dingwork.indexSchedule");
		broadcastManager.registerReceiver(mReceiver, intentFilter);

		mTimer = new Timer();
		// The task only posts to mHandler; it is scheduled after the first detail response, not
		// here.
		timerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
		// The punch area stays hidden until checkShow decides which mode to show.
		qiandaolay_container.setVisibility(View.GONE);
		boolean empty_layout_inflate = false;
		// With both ids empty the content is hidden until checkShow reveals the list.
		if (isNull(teamid)) {
			if (isNull(groupid)) {
				contentlay.setVisibility(View.INVISIBLE);
				getAttendanceIndexSchedule();
				getAllSignCount();
			} else {
				progressbar.setVisibility(View.VISIBLE);
				getSignTaskId();
			}
		} else {
			empty_layout_inflate = true;
			getSignDetail();
		}

		if (empty_layout_inflate) {
			// post runs after layout, so contentlay has a measured height. Example: at density 3.0
			// a height of 1600 px is about 533 dp, under 580, so the log list is fixed at 165 dp,
			// which is 495 px.
			contentlay.post(new Runnable() {

				@Override
				public void run() {
					int h_px = contentlay.getHeight();
					DisplayMetrics dm = getResources().getDisplayMetrics();
					float h_dp = h_px / dm.density;
					log_w("h_dp =" + h_dp);
					if (h_dp < 580) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) signListView
								.getLayoutParams();
						lp.height = (int) (165 * dm.density);
						signListView.setLayoutParams(lp);
					}
				}
			});
		}

		get_loc_M();

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);// 设置横向的listview
		img_rv.setLayoutManager(linearLayoutManager);
		// The photo list must exist before qianDaoPicAdapter wraps it, since the adapter,
		// startCamera and the punch path all share it.
		bitmaps = new ArrayList<>();
		waterPicsAddress = new ArrayList<>();
		picsAddress = new ArrayList<>();
		qianDaoPicAdapter = new QianDaoPicAdapter(waterPicsAddress, AttendanceSignActionActivity.this);
		img_rv.setAdapter(qianDaoPicAdapter);

		// Looks up the cached group for this team and user in the local database.
		if (!isNull(groupid)) {
			mGroup = GroupListDBClient.get(mContext).select(groupid, getCurrentUser().getId());
		}

		signAdapter = new AttendanceSignLogsAdapter(this);
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		signListView.setLayoutManager(linearLayoutManager);
		signAdapter.setDataList(signLogsList);
		signListView.setAdapter(signAdapter);

		// Registers handleMessage, through which photo deletions arrive; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		if (!hasNetWork()) {
			ToastUtil.showToast(AttendanceSignActionActivity.this.mContext,
					"网络好像出问题了，请检查网络设置");
		}

	}

	/**
	 * The punch button starts disabled until setSignData enables it for a rule.
	 */
	private void initSignView() {
		disablePunchFunction();
		signBtnTipsTextView.setVisibility(View.GONE);
	}

	/**
	 * Asks for fine location with request code 100 when it is missing; onRequestPermissionsResult
	 * then starts get_loc itself, so get_loc runs here only when the permission is already held.
	 * Below API 23 the compat check compares with 0, the value of PERMISSION_GRANTED.
	 */
	private void get_loc_M() {
		boolean flag = false;
		if (Build.VERSION.SDK_INT >= 23) {
			int result = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			if (result != PackageManager.PERMISSION_GRANTED)
			{
				requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 100);
				flag = true;
			}
		} else {
			int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (result != 0)
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
				flag = true;
			}
		}
		if (!flag) {
			get_loc();
			loc_status = 1;
		}
	}

	/**
	 * Code 100 answers the location request from get_loc_M: granted starts the fix, denied marks
	 * location failed and shows the fallback avatar and retry text. Code 101 answers the camera
	 * request from startCamera: granted opens the watermark camera with request 2, as startCamera
	 * does when permission is already held.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] results) {
		if (requestCode == 100) {
			if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
				loc_status = 1;
				get_loc();
			} else {
				loc_status = 2;

				renderAvatarView();
				setAddressFail();
				hideProgressbar();
				ToastUtil.showToast(mappContext, R.string.disable_location);
			}
		} else if (requestCode == 101) {
			if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(AttendanceSignActionActivity.this, CustomActivity.class);
				intent.putExtra("nickName", getCurrentUser().getNickname());
				startActivityForResult(intent, 2);
			} else {
				ToastUtil.showToast(mappContext, R.string.disable_camera);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, results);
		}
	}

	/**
	 * Records Wi-Fi and GPS state for later tips, marks location in progress and asks the
	 * application object for a new fix; the result comes back as the location broadcast handled in
	 * handleEvent.
	 */
	private void get_loc() {
		wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		isWifiEnable = wifiManager.isWifiEnabled();
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		loc_status = 1;
		progressbar.setVisibility(View.VISIBLE);
		getApplicationContext().nowgetlocation();
	}

	/**
	 * Dispatches broadcasts: location results update loc_status and the map, Wi-Fi enabling may
	 * restart location, a punch success or an index update refreshes the list and count, and a
	 * deletion removes a schedule from the list.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.location".equals(action)) {
			boolean issuc = intent.getBooleanExtra("success", false);
			log_w("org.lanvavo.dingwork.location suc =" + issuc);
			// Success sets status 3, recenters the map and lets checkShow reveal the view if the
			// detail has also arrived.
			if (issuc) {
				loc_status = 3;
				hideProgressbar();
				initmap();
				checkShow();
			} else {
				loc_status = 2;
				hideProgressbar();
				// On failure the map is still set up so it renders, and the address line becomes a
				// retry link.
				if (aMap == null) {
					aMap = mapView.getMap();
					setUpMap();
				}
				renderAvatarView();
				setAddressFail();
				ToastUtil.showToast(mappContext, R.string.disable_location);
			}

		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			if (state == WifiManager.WIFI_STATE_ENABLED) {
				// Acts only while the Wi-Fi prompt is waiting; the flag is cleared first so later
				// Wi-Fi broadcasts do nothing.
				if (waitWifiEnable) {
					waitWifiEnable = false;
					loc_status = 1;
					progressbar.setVisibility(View.VISIBLE);
					getApplicationContext().nowgetlocation();
					String tip = isGpsEnable ? "WIFI已开启" : "WIFI已开启，户外定位建议打开GPS";
					Toast mToast = Toast.makeText(mappContext, tip, Toast.LENGTH_LONG);
					mToast.setGravity(Gravity.CENTER, 0, 0);
					mToast.show();
				}
			}
		}
		else if ("org.lanvavo.dingwork.sign.success".equals(action)) {
			getAllSignCount();
		}
		else if ("org.lanvavo.dingwork.sign.del".equals(action)) {
			String id = intent.getStringExtra("id");
			// A deletion without an id is ignored.
			if (isNull(id)) {
				return;
			}
			if (attIndexSchedulesList != null && attIndexSchedulesList.size() > 0) {
				// Removes every schedule with that id through the iterator, which avoids
				// ConcurrentModificationException; an emptied list switches to the empty view.
				Iterator<AttendanceSignIndexScheduleEntity> iterator = attIndexSchedulesList.iterator();
				while (iterator.hasNext()) {
					AttendanceSignIndexScheduleEntity entity = iterator.next();
					if (id.equals(entity.getId())) {
						iterator.remove();
					}
				}
				if (attIndexSchedulesList.size() > 0) {
					showAllScheduleList();
					getAllSignCount();
				} else {
					showEmptyView();
				}
			}

		}
		else if ("org.lanvavo.dingwork.indexSchedule".equals(action)) {
			// Only in list mode, where the adapter exists; the new list is taken from TempDataUtil
			// and handed to the adapter.
			if (attendanceSignsAdapter == null) {
				return;
			}
			attIndexSchedulesList = TempDataUtil.getInstance().getAttIndexSchedulesList();
			if (attIndexSchedulesList != null && attIndexSchedulesList.size() > 0) {
				attendanceSignsAdapter.setDataList(attIndexSchedulesList);
				attendanceSignsAdapter.notifyDataSetChanged();
				getAllSignCount();
			} else {
				showEmptyView();
			}

		}
	}

	/**
	 * Also clears the half-transparent overlay that onResume shows.
	 */
	private void hideProgressbar() {
		progressbar.setVisibility(View.GONE);
		if (progressbarTransHalfBackground.getVisibility() == View.VISIBLE) {
			progressbarTransHalfBackground.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Refreshes the fix on return to a loaded single schedule, so the scope check uses a
		// current position.
		if (signDetailInfo != null && !isNull(teamid)) {
			get_loc_M();
			progressbarTransHalfBackground.setVisibility(View.VISIBLE);
		}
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
		// Receivers are unregistered and the timer cancelled before super, so the timer posts no
		// further ticks after teardown.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
			broadcastManager.unregisterReceiver(mReceiver);
		}
		EventBus.getDefault().unregister(this);
		if (mTimer != null)
			mTimer.cancel();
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
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mapView = (TextureMapView) findViewById(R.id.a_mapview);
		titleLayout = findViewById(R.id.title);
		camera = (ImageView) findViewById(R.id.camera);
		qdimg = findViewById(R.id.qiandaolay);
		logDetailTx = findViewById(R.id.chakan);
		qddetaillayout = findViewById(R.id.qddetaillayout);
		ed_remark = (EditText) findViewById(R.id.ed_remark);
		img_rv = (RecyclerView) findViewById(R.id.img_rv);
		padview = findViewById(R.id.padview);
		qiandaolay_container = findViewById(R.id.qiandaolay_container);
		useravatarlay = findViewById(R.id.useravatarlay);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
		useravatar = (ImageView) findViewById(R.id.useravatar);
		addresstxt = (TextView) findViewById(R.id.addresstxt);
		changeLocationTx = (TextView) findViewById(R.id.change_location);
		addresstxtContainer = findViewById(R.id.addresstxt_container);
		count_sign_lay = findViewById(R.id.count_sign_lay);
		count_sign2 = (TextView) findViewById(R.id.count_sign2);
		chakan2 = (TextView) findViewById(R.id.chakan2);
		signListView2 = (RecyclerView) findViewById(R.id.sign_list2);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		signListView = (RecyclerView) findViewById(R.id.sign_list);
		contentlay = findViewById(R.id.contentlay);
		contain_layout = findViewById(R.id.contain_layout);
		signNameView = (TextView) findViewById(R.id.sign_name);
		punchTitleView = (TextView) findViewById(R.id.punch_title);
		punchCountTextView = (TextView) findViewById(R.id.count_sign);
		signBtnTipsTextView = (TextView) findViewById(R.id.qiandao_tips);
		progressbarTransHalfBackground = findViewById(R.id.back_ground);
	}

	/**
	 * Reads the launch extras; schedulesOnClickListener sends the same keys when opening one
	 * schedule from the list.
	 */
	@Override
	protected void getExras() {
		teamid = mIntent.getStringExtra("team_id");
		groupid = mIntent.getStringExtra("group_id");
		groupname = mIntent.getStringExtra("team_name");
		scheduleId = mIntent.getStringExtra("schedule_id");
		from = mIntent.getIntExtra("from", 0);
	}

	@Override
	protected void setListener() {

		title.setText("考勤");
		back.setOnClickListener(this);
		qdimg.setOnClickListener(this);
		camera.setOnClickListener(this);
		changeLocationTx.setOnClickListener(this);
		right.setOnClickListener(this);
		logDetailTx.setOnClickListener(this);
		chakan2.setOnClickListener(this);
		// Once the remark box has grown to its maximum height, the parent is told not to intercept
		// touches so the text scrolls inside the box, and interception is allowed again on
		// ACTION_UP. Returning false leaves normal EditText handling in place.
		ed_remark.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText textview = (EditText) v;
				if (textview.getHeight() >= textview.getMaxHeight()) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					if (MotionEvent.ACTION_UP == event.getAction()) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right:
			getAttendanceSignNumber();
			break;
		case R.id.camera:
			startCamera();
			break;
		// The address text has this listener only in the failed state (setAddressFail sets it,
		// setAddressTxt clears it). Failed retries the fix when online; succeeded opens the POI
		// picker; in progress does nothing.
		case R.id.change_location:
		case R.id.addresstxt:
			if (loc_status == 2) {
				if (hasNetWork()) {
					loc_status = 1;
					progressbar.setVisibility(View.VISIBLE);
					getApplicationContext().nowgetlocation();
				} else {
					ToastUtil.showToast(AttendanceSignActionActivity.this.mContext,
							"网络好像出问题了，请检查网络设置");
				}
			} else if (loc_status == 3) {
				gotoPoiSel();
			}
			break;
		case R.id.chakan:
			// Schedule id for statistics: the extra first, replaced by the detail's schedule_id
			// when present; a value that does not parse keeps the previous one, 0 at worst.
			int sid = 0;
			if (scheduleId != null) {
				try {
					sid = Integer.parseInt(scheduleId);
				} catch (Exception e) {
				}
			}

			if (signDetailInfo != null) {
				if (!isNull(signDetailInfo.getSchedule_id())) {
					try {
						sid = Integer.parseInt(signDetailInfo.getSchedule_id());
					} catch (Exception e) {
					}
				}
			}
			// A today's schedule opens statistics with mode 4; another day passes work_time as
			// both ends of the range. groupid and the user id must be digit strings for parseInt.
			if (isTodayDaySign()) {
				AttendanceSignStatisticsActivity
						.startAction(this, 2, Integer.parseInt(getCurrentUser().getId()), Integer.parseInt(groupid), sid,
								getCurrentUser().getNickname(), 0, 4, getCurrentUser().getAvatar());
			} else {
				AttendanceSignStatisticsActivity
						.startAction(this, 2, Integer.parseInt(getCurrentUser().getId()), Integer.parseInt(groupid), sid,
								getCurrentUser().getNickname(), 0, 3
								, signDetailInfo.getWork_time(), signDetailInfo.getWork_time()
								, getCurrentUser().getAvatar(), 4, "");
			}
			break;
		case R.id.chakan2: // 考勤统计
			AttendanceSignStatisticsActivity.startAction(this, 2,
					Integer.parseInt(getCurrentUser().getId()), 0, 0, getCurrentUser().getNickname(),
					0, 4, getCurrentUser().getAvatar());
			break;
		case R.id.qiandaolay:
			// Any status other than 1 (locating) or 2 (failed), including the initial 0, goes on
			// to the punch.
			if (loc_status == 1) {
				ToastUtil.showToast(AttendanceSignActionActivity.this, "正在获取位置，请稍候!");
			} else if (loc_status == 2) {
				ToastUtil.showToast(AttendanceSignActionActivity.this, "位置加载失败，请刷新位置后再签到!");
			} else {
				setPunchSignDone();
			}

			break;
		}
	}

	/**
	 * Uploads one photo under the workgroup_sign/ prefix. Each success appends its object key to
	 * mUpPics, and the upload that makes the count equal the number of local photos sends the
	 * punch: with 3 photos the third completion sends it once, whatever the order of completion. A
	 * failure only shows a toast and hides the bar, so the punch is not sent by this path.
	 */
	private void sendOssFile_qiandao_img(String objectName) {
		showProgressDialog(R.string.uploading);
		sendFileToOss("workgroup_sign/", objectName, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				log_w("send file ok");
				cancelProgressDialog();
				String objectKey = request.getObjectKey();
				mUpPics.add(objectKey);
				if (mUpPics.size() == waterPicsAddress.size()) {
					sendPunchDataToServer();
				}
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				cancelProgressDialog();
				// Toast and view changes go through runOnUiThread so they run on the main thread
				// whatever thread delivers the callback.
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showToast(AttendanceSignActionActivity.this.mContext,
								"网络好像出问题了，请检查网络设置");
						hideProgressbar();
					}
				});
				if (clientExcepion != null) {
					// Client exception
					log_w("clientExcepion =" + clientExcepion.getMessage());
				}
				if (serviceException != null) {
					// Service exception
					log_w("serviceException =" + serviceException.getMessage());
				}

			}
		});
	}

	private void sendQiandaoImg() {
		String url = addSysWebService("system_service.php?action=save_workgroup_sign_image");
		HashMap<String, String> params = new HashMap<String, String>();
		String token = getToken();
		params.put("token", token);
		params.put("sign_id", sign_id);
		if (mUpPics != null && mUpPics.size() > 0) {
			for (int i = 0; i < mUpPics.size(); i++) {
				params.put("images[" + i + "]", mUpPics.get(i));
			}
		}
		HttpRequest r = new HttpRequest(307, url, params) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<BaseResult>(obj) {
					@Override
					public BaseResult parse(JSONObject obj) throws DataParseException {
						return new BaseResult(obj);
					}
				};
			}
		};
		r.setTryTimes(2);
		getDataFromServer(r);
	}

	private void saveloc() {

		String url = addSysWebService("system_service.php?action=add_workgroup_sign");
		HashMap<String, String> params = new HashMap<String, String>();
		String token = getCurrentUser().getToken();
		params.put("token", token);
		params.put("workgroup_id", groupid);
		params.put("lng", save_lng);
		params.put("lat", save_lat);
		params.put("location", save_location);
		if (isNull(save_address)) {
			params.put("address", save_location);
		} else {
			params.put("address", save_address);
		}

		params.put("device_sn", DeviceIdUtil.getDeviceId2(mContext));
		params.put("remark", ed_remark.getText().toString());
		HttpRequest r = new HttpRequest(181, url, params) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<Sign>(obj) {
					@Override
					public Sign parse(JSONObject obj) throws DataParseException {
						return new Sign(obj);
					}
				};

			}
		};
		getDataFromServer(r);
	}

	/**
	 * Sets the map up once, then recenters on each successful fix.
	 */
	private void initmap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		initLocation();
	}

	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// With all gestures off the camera moves only from code, so onCameraChangeFinish follows
		// initLocation and POI choices.
		aMap.getUiSettings().setAllGesturesEnabled(false);
		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * Leaves the camera where it is when there is no fix, a coordinate is empty or "0", or a value
	 * does not parse. A move fires onCameraChangeFinish, which geocodes only the first position.
	 */
	private void initLocation() {
		position = getPosition();
		if (position == null) {
			return;
		}
		String latStr = position.getLat();
		String lngStr = position.getLng();
		boolean hasLat = !(isNull(latStr) || "0".equals(latStr));
		boolean hasLng = !(isNull(lngStr) || "0".equals(lngStr));
		if (!hasLat || !hasLng) {
			return;
		}
		LatLng lateLng = null;
		try {
			if (hasLat && hasLng) {
				lateLng = new LatLng(Double.parseDouble(latStr), Double.parseDouble(lngStr));
			} else {
				lateLng = new LatLng(Double.parseDouble(position.getLat()),
						Double.parseDouble(position.getLng()));
			}

			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lateLng, ZOOM_LEVEL));
		} catch (NumberFormatException e) {
		}

	}

	/**
	 * Reverse geocodes within 200 meters of the point; query is kept so onRegeocodeSearched can
	 * drop replies to older requests.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	public void startCamera() {
		// Caps photos at 4, counted on the local list; a missing camera permission goes through
		// request 101.
		if (waterPicsAddress.size() >= 4) {
			ToastUtil.showToast(AttendanceSignActionActivity.this, "只能添加4张图片!");
		} else {
			if (ContextCompat.checkSelfPermission(AttendanceSignActionActivity.this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(AttendanceSignActionActivity.this, new String[]{Manifest.permission.CAMERA}, 101);
			} else {
				Intent intent = new Intent(AttendanceSignActionActivity.this, CustomActivity.class);
				intent.putExtra("nickName", getCurrentUser().getNickname());
				startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * Local file paths of photos from the watermark camera, backing qianDaoPicAdapter; they are
	 * uploaded in this order when punching and the list is cleared after a successful punch.
	 */
	ArrayList<String> waterPicsAddress;

	/**
	 * Deletes the file before removing its path; with no photos left the list hides and the
	 * padding view returns. Reached from handleMessage.
	 */
	public void deletePic(int position) {
		File file = new File(waterPicsAddress.get(position));
		file.delete();
		waterPicsAddress.remove(position);
		qianDaoPicAdapter.notifyDataSetChanged();
		if (waterPicsAddress.size() == 0) {
			img_rv.setVisibility(View.GONE);
			padview.setVisibility(View.VISIBLE);
		}
	}

	public void showBigPics(int position) {
		ArrayList qianDaoImgList = qianDaoPicAdapter.getAllView();
		ArrayList infos_qiandao = new ArrayList<>();
		int i = 0;
		for (String imgPath : waterPicsAddress) {
			infos_qiandao.add(getImageInfos((ImageView) qianDaoImgList.get(i), "file://" + imgPath, ""));
			i++;
		}
		ShowPicAnimationActivity.startAcvity(AttendanceSignActionActivity.this, position, infos_qiandao);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the POI picker, request 2 the watermark camera.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			// The picked place replaces the geocoded one: the label shows its name, or its address
			// when the name is empty, and the camera moves there without geocoding again because
			// move_first is already false. save_location falls back to the address.
			if (data != null && data.hasExtra("selpoi")) {

				MapPoi poi = (MapPoi) data.getParcelableExtra("selpoi");
				String caption = poi.getName();
				if (isNull(caption))
					setAddressTxt(poi.getAddress());
				else setAddressTxt(poi.getName());
				LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
				save_lat = String.valueOf(poi.getLatitude());
				save_lng = String.valueOf(poi.getLongitude());
				save_address = poi.getAddress();
				save_location = poi.getName();
				if (isNull(save_location))
					save_location = save_address;
			}
			break;
		case 2:
			// Expects the camera result to carry picPath.
			img_rv.setVisibility(View.VISIBLE);
			padview.setVisibility(View.GONE);
			String picPath = data.getStringExtra("picPath");
			waterPicsAddress.add(picPath);
			qianDaoPicAdapter.notifyDataSetChanged();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest r) {
		// Ids 181 and 421 show a wait dialog and 9 an upload dialog; callAfterDataBack closes
		// them, re-enables the punch view after 181 and hides the bar after the punch response
		// 398.
		switch (r.getId()) {
		case 181:
			showProgressDialog("请稍后");
			break;
		case 9:
			showProgressDialog("正在上传图片");
			break;
		case 421:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest r) {
		switch (r.getId()) {
		case 181:
			cancelProgressDialog();
			qdimg.setEnabled(true);
			break;
		case 9:
			cancelProgressDialog();
			break;
		case 421:
			cancelProgressDialog();
			break;
		case 398:
			hideProgressbar();
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest r, BaseResult result) {
		// For 181 the coordinates that were sent are copied into mIntent as result extras, photos
		// are uploaded, a group notice and a local broadcast go out and the signDone preference is
		// set. For 307 the local photo files are deleted.
		switch (r.getId()) {
		case 181:
			Sign sign = (Sign) ((MResult<Sign>) result).getObjects().get(0);
			HashMap<String, String> params = r.getParams();
			String lat_s = params.get("lat");
			String lng_s = params.get("lng");
			String location_s = params.get("location");
			mIntent.putExtra("lat", lat_s);
			mIntent.putExtra("lng", lng_s);
			mIntent.putExtra("location", location_s);
			success_dialog("签到成功");
			sign_id = sign.getSign_id();
			for (int i = 0; i < waterPicsAddress.size(); i++) {
				String obj_s = waterPicsAddress.get(i);
				Log.d("objectKey_s", obj_s);
				sendOssFile_qiandao_img(obj_s);
			}
			sendSignNtfMessage();
			sendnewwork_broadcast();
			PreferenceUtil.putBoolean2(mContext, "signDone", true);
			break;
		case 307:
			for (int i = 0; i < waterPicsAddress.size(); i++) {
				File file = new File(waterPicsAddress.get(i));
				file.delete();
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest rq, BaseResult result) {
		// 181 re-enables the punch view; 385, 421 and 601 show the server message.
		int id = rq.getId();
		switch (id) {
		case 181:
			qdimg.setEnabled(true);
			break;
		case 385:
		case 421:
		case 601:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		}
	}

	@Override
	public void callBackForServerData(HttpRequest rq, String data) {

		// Raw response bodies, routed by the ids given to each HttpRequest in this class.
		switch (rq.getId()) {
		case 398:
			// The local name points at the same list as the field; clearing it lets the next punch
			// start with no keys.
			ArrayList<String> mUpPics = this.mUpPics;
			if (mUpPics != null) {
				mUpPics.clear();
			}
			doWhenSignPunchDone(rq, data);
			break;
		case 421:
			parseAttendanceNumberData(data, rq);
			break;
		case 385:
			doWhenGetIndexScheduleDone(data);
			break;
		case 601:
			doWhenGetSignCountDone(data);
			break;
		case 430:
			doWhenGetSignDetailParse(data);
			// The flag is set even when parsing failed, so checkShow can still switch views once
			// location succeeds.
			getted_ScheduleInfo = true;
			checkShow();
			break;
		case 433:
			doWhenGetTaskidDone(data);
			break;
		}
	}

	/**
	 * Request 430 for one schedule's detail; it is also re-sent after each successful punch to
	 * refresh the view.
	 */
	private void getSignDetail() {
		String url = addWebSignService("settings/schedule/taskDetail");
		String api = "settings/schedule/taskDetail";
		HashMap<String, String> postParams = new HashMap<>();
		postParams = setSignCommonData(postParams, api);
		String user_id = getCurrentUser().getId();
		postParams.put("user_id", user_id);
		postParams.put("task_id", teamid);
		postParams.put("schedule_id", scheduleId);
		HttpRequest request = new HttpRequest(430, url,
				postParams) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<BaseResult>(obj) {
					@Override
					public BaseResult parse(JSONObject obj) throws DataParseException {
						return new BaseResult(obj);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	private void doWhenGetSignDetailParse(String data) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			// Parses the detail, warns when the schedule is deleted, disabled or the user was
			// removed, stores it in signDetailInfo and starts the timer. A non-zero errcode only
			// shows errmsg.
			if (jsonObject.getInt("errcode") == 0) {
				if (jsonObject.has("data") && (jsonObject.get("data") instanceof JSONObject)) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					// Each of the three checks can disable punching and show a dialog; show_dialog
					// ignores calls while its dialog is open, so when several apply only the first
					// message is seen. A missing key raises JSONException, which skips the rest
					// including the Gson parse and the timer.
					if ("1".equals(dataObject.getString("schedule_deleted"))) {
						disablePunchFunction();
						show_dialog(mContext, "该考勤组已被管理员删除，将不再支持考勤打卡，仅可查看历史考勤记录");
						deleteAttendanceId();
					}
					if ("0".equals(dataObject.getString("schedule_enabled"))) {
						deleteAttendanceId();
						disablePunchFunction();
						show_dialog(mContext, "该考勤组已被管理员停用，停用期间将不再支持考勤打卡，仅可查看历史考勤记录");
					}
					int part_status = dataObject.getInt("participant_status");
					if (part_status == 0) {
						deleteAttendanceId();
						disablePunchFunction();
						show_dialog(mContext, "您已被管理员移出该考勤组，将不再支持考勤打卡，仅可查看历史考勤记录");
					}

					Gson gson = new Gson();
					// A Gson failure keeps the previous signDetailInfo.
					try {
						signDetailInfo = gson.fromJson(dataObject.toString(), AttendanceSignDetailEntity.class);
					} catch (Exception ee) {
					}

					AttendanceSignActionActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A TimerTask can be scheduled only once, so on later loads, such as
							// the reload after a punch, schedule throws IllegalStateException and
							// the catch leaves the first schedule running.
							if (mTimer != null)
								try {
									mTimer.schedule(timerTask, 1000, 1000);
								} catch (Exception e) {
								}
						}
					});
				}
			} else {
				ToastUtil.showToast(mContext, jsonObject.getString("errmsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells other screens through a local broadcast that this task no longer takes punches;
	 * delete_id is left out when teamid is empty.
	 */
	private void deleteAttendanceId() {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.update_attendance_punch");
		if (!TextUtils.isEmpty(teamid)) {
			intent.putExtra("delete_id", teamid);
		}
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Rebuilds the log rows from the detail's rule list, chooses the rule now due and hands it to
	 * setSignData. Does nothing until a detail has loaded.
	 */
	private void freshSignInfoView() {
		if (signDetailInfo != null) {
			signNameView.setText(signDetailInfo.getSchedule_caption());

			boolean todaySign = isTodayDaySign();
			int punchCount = signDetailInfo.getPunch_count();
			// With no punches on today's schedule the count text is left as it was; on another day
			// it reports that nothing was punched.
			if (punchCount > 0) {
				punchCountTextView.setText(String
						.format(getResources().getString(
								todaySign ? R.string.sign_punch_count_today
										: R.string.sign_punch_count),
								signDetailInfo.getPunch_count()));
			} else if (!todaySign) {
				punchCountTextView.setText("您未打卡");
			}
			logDetailTx.setVisibility(signDetailInfo.getPunch_count() > 0 ? View.VISIBLE
					: View.GONE);
			List<AttendanceSignDetailEntity.PunchLogs> list = signDetailInfo.getList();
			long ts = getCurrentTime();
			AttendanceSignDetailEntity.PunchLogs currentLogs = null;
			signLogsList.clear();
			punchPosition = 0;
			// Type and status that do not parse count as 0.
			for (int i = 0; i < list.size(); i++) {
				AttendanceSignDetailEntity.PunchLogs logs = list.get(i);
				int type = 0;
				try {
					type = Integer.parseInt(logs.getType());
				} catch (Exception e) {
				}
				// A type "2" rule is chosen at once, before the time tests below.
				if ("2".equals(logs.getType())) {
					currentLogs = logs;
				}
				int status = 0;
				try {
					status = Integer.parseInt(logs.getStatus());
				} catch (Exception e) {
				}
				// An unpunched rule is shown as skipped (status 3) when it has no following rule
				// and the day is not today, or when its next_time has passed.
				boolean hasIgnored = false;
				if (status == 0) {
					if (TYPENULL.equals(logs.getNext_type())) {
						hasIgnored = !isTodayDaySign();
					} else if (!isNull(logs.getNext_time())
							&& (ts >= BaseUtil.TransLongTime(logs.getNext_time()))) {
						hasIgnored = true;
					}
				}
				// step counts the rows this rule adds: a required-time row for types other than
				// "2" and a punch-time row when punched, so 0, 1 or 2.
				int step = 0;
				if (2 != type) {
					step = 1;
					signLogsList.add(new AttendanceSignLogEntity(logs.getRequire_time(), 0,
							hasIgnored ? 3 : 0, type));
				}
				if (status != 0) {
					step++;
					signLogsList.add(new AttendanceSignLogEntity(logs.getPunch().getPunch_time(),
							2 == type ? 0 : 1, status, type));
				}
				// Until a rule is chosen, punchPosition sums the steps, ending as the number of
				// rows up to and including the chosen rule: a punched rule (2 rows) then a due one
				// (1 row) give 3.
				if (currentLogs == null) {
					punchPosition += step;
					// && binds before ||, so the status test applies only to the next_time
					// alternative. A rule is chosen when now is before its require time, or it has
					// no following rule, or now is before its next_time and it is unpunched or an
					// off-duty rule not punched normally. Example: type "0", status "1", require
					// time passed, next_time an hour away: nothing holds and the next rule is
					// tried.
					if ((ts <= BaseUtil.TransLongTime(signDetailInfo.getWork_time() + " "
							+ logs.getRequire_time()))
							|| (TYPENULL.equals(logs.getNext_type()))
							|| (!isNull(logs.getNext_time()) && (ts < BaseUtil.TransLongTime(logs
									.getNext_time())))
							&& ((PUNCHEMPTY.equals(logs.getStatus())) || (PUNCHNORMAL.equals(logs
									.getType()) && !PUNCHNORMAL.equals(logs.getStatus())))) {
						currentLogs = logs;
					}
				}
				// With a type "2" rule the scroll target becomes the last index of the rule list.
				if (2 == type) {
					punchPosition = list.size() - 1;
				}
			}
			if (signAdapter != null) {
				signAdapter.notifyDataSetChanged();
				signListView.scrollToPosition(punchPosition);
				Logger.logDebug(TAG, "移動到位置" + punchPosition);
			}

			// A null rule leaves the button as it was.
			setSignData(currentLogs);
		}
	}

	/**
	 * False when work_time is null or names another day than now; signDetailInfo must be loaded.
	 */
	private boolean isTodayDaySign() {
		if (signDetailInfo.getWork_time() == null
				|| !BaseUtil.isSameDay(BaseUtil.TransCalendar2(signDetailInfo.getWork_time()),
						Calendar.getInstance())) {
			return false;
		}
		return true;
	}

	/**
	 * Makes the rule current, then sets the button label and style from its type, its status and
	 * whether now is past its require time. Types other than "2" get on-duty, early-leave, late or
	 * off-duty labels; a punched rule with no follower is disabled as done, except an off-duty
	 * rule not punched normally, which can punch again.
	 */
	private void setSignData(AttendanceSignDetailEntity.PunchLogs currentLogs) {
		if (currentLogs != null) {
			signPunchRule = currentLogs;
			sign_id = signPunchRule.getId();
			boolean insort = isInSignPunchScop(signPunchRule);
			long ts = getCurrentTime();
			punchTips = "打卡";
			setNormalWorkView();
			// Type "2" keeps the generic label with the normal style.
			if (!"2".equals(signPunchRule.getType())) {
				if (ts <= BaseUtil.TransLongTime(signDetailInfo.getWork_time() + " "
						+ signPunchRule.getRequire_time())) {
					if ("0".equals(signPunchRule.getType())) {
						punchTips = "上班打卡";
						setNormalWorkView();
					} else if ("1".equals(signPunchRule.getType())) {
						punchTips = "早退打卡";
						setUnNormalWorkView();
					}
				} else {
					if ("0".equals(signPunchRule.getStatus())) {
						if ("0".equals(signPunchRule.getType())) {
							punchTips = "迟到打卡";
							setUnNormalWorkView();
						} else if ("1".equals(signPunchRule.getType())) {
							punchTips = "下班打卡";
							setNormalWorkView();
						}
					} else {
						// Among punched rules that have a follower, only the off-duty type is
						// restyled here; the on-duty type keeps the generic label and normal
						// style.
						if (TYPENULL.equals(signPunchRule.getNext_type())) {
							if ("0".equals(signPunchRule.getType())) {
								punchTips = "已上班";
								disablePunchFunction();
							} else if ("1".equals(signPunchRule.getType())) {
								if ("1".equals(signPunchRule.getStatus())) {
									punchTips = "已下班";
									disablePunchFunction();
								} else {
									punchTips = "下班打卡";
									setNormalWorkView();
								}
							}
						} else if ("1".equals(signPunchRule.getType())) {
							if ("1".equals(signPunchRule.getStatus())) {
								punchTips = "已下班";
								disablePunchFunction();
							} else {
								punchTips = "下班打卡";
								setNormalWorkView();
							}
						}
					}
				}
			}
			// These checks run after the styling so they override it: no punching on another day,
			// a disabled or deleted schedule, or a removed member.
			if (!isTodayDaySign() || ("0".equals(signDetailInfo.getSchedule_enabled()))
					|| "1".equals(signDetailInfo.getSchedule_deleted())
					|| signDetailInfo.getParticipant_status() == 0) {
				disablePunchFunction();
			}
			// Free-address rules hide the scope tip; others show whether the fix is inside the
			// range and disable punching outside it.
			if (1 == signPunchRule.getFree_address()) {
				signBtnTipsTextView.setVisibility(View.GONE);
			} else {
				AttendanceSignViewControl.setIsInnerSignScopeView(signBtnTipsTextView, insort);
				if (!insort)
					disablePunchFunction();
			}
			punchTitleView.setText(punchTips);
			setLocationChangeView();
		}
	}

	private void disablePunchFunction() {
		qdimg.setClickable(false);
		qdimg.setBackgroundResource(R.drawable.bg_att_sign_corner_disable);
	}

	private void setNormalWorkView() {
		qdimg.setClickable(true);
		qdimg.setBackgroundResource(R.drawable.bg_att_sign_corner_normal);
	}

	private void setUnNormalWorkView() {
		qdimg.setClickable(true);
		qdimg.setBackgroundResource(R.drawable.bg_att_sign_corner_late);
	}

	public void setPunchSignDone() {
		// 规则要求拍照时，没有照片不可打卡
		if (signPunchRule != null && "1".equals(signPunchRule.getPhoto())) {
			if (waterPicsAddress == null || waterPicsAddress.isEmpty()) {
				ToastUtil.showToast(mContext, "需要拍照备注后才可打卡哦~");
				return;
			}
		}
		doAttendancePunch();
	}

	/**
	 * Needs a fix and at least 10 seconds since the last attempt: 9500 ms after it is refused,
	 * 10000 ms passes. With photos the punch is sent by the last upload's callback, otherwise at
	 * once.
	 */
	private void doAttendancePunch() {
		if (position == null) {
			ToastUtil.showToast(this, "定位失败");
			return;
		}
		long ts = getCurrentTime();
		if (ts - lastPunchTime < 10000) {
			ToastUtil.showToast(this, "10秒内不可连续打卡哟~");
			return;
		}
		// Stored before any request, so an attempt that later fails also blocks the next 10
		// seconds.
		lastPunchTime = ts;
		progressbar.setVisibility(View.VISIBLE);
		if (!waterPicsAddress.isEmpty()) {
			mUpPics.clear();
			for (int i = 0; i < waterPicsAddress.size(); i++) {
				String obj_s = waterPicsAddress.get(i);
				Log.d("objectKey_s", obj_s);
				sendOssFile_qiandao_img(obj_s);
			}
		} else {
			sendPunchDataToServer();
		}
	}

	/**
	 * Request 398 with user, device, place, Wi-Fi, photo keys and remark; reads the Wi-Fi fields
	 * first so mac and ssid are current.
	 */
	private void sendPunchDataToServer() {
		getCurWifiInfo();
		String api = "settings/schedule/punch";
		String url = addWebSignService(api);
		String user_id = getCurrentUser().getId();
		HashMap<String, String> postParams = new HashMap<>();
		postParams = setSignCommonData(postParams, api);
		postParams.put("user_id", user_id);
		postParams.put("nickname", getCurrentUser().getNickname());
		postParams.put("avatar", getCurrentUser().getAvatar());
		postParams.put("httptype", "attendance");
		postParams.put("device_id", DeviceIdUtil.getDeviceId2(mContext));
		// Caption falls back from save_location to the fix's location name to its site name;
		// address, latitude and longitude fall back from the saved place to the fix.
		postParams.put(
				"caption",
				isNull(save_location) ? isNull(position.getLocationName()) ? position.getSitename()
						: position.getLocationName() : save_location);
		postParams.put("address", isNull(save_address) ? position.getSitename() : save_address);
		postParams.put("latitude", isNull(save_lat) ? position.getLat() : save_lat);
		postParams.put("longitude", isNull(save_lng) ? position.getLng() : save_lng);
		postParams.put("task_id", teamid);
		postParams.put("schedule_id", scheduleId);
		postParams.put("mac", wifiCode);
		postParams.put("ssid", wifiName);
		// Joins the uploaded keys with "|": keys a, b and c give "a|b|c"; with no photos the value
		// is empty.
		String img_s = "";
		if (mUpPics != null && mUpPics.size() > 0) {
			for (int i = 0; i < mUpPics.size(); i++) {
				if (i == 0) {
					img_s += mUpPics.get(i);
				} else {
					img_s += "|" + mUpPics.get(i);
				}
			}
		}
		postParams.put("images", img_s);
		postParams.put("remark", ed_remark.getText().toString());
		HttpRequest request = new HttpRequest(398, url, postParams) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new BaseResult(obj);
			}
		};

		getDataFromServer(request);
	}

	private long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * On errcode 0, either opens the first-punch dialog with rank and top user data or shows a
	 * toast with the time, then clears the remark and photo list and reloads the detail. Other
	 * errcodes do nothing here.
	 */
	private void doWhenSignPunchDone(HttpRequest rq, String data) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			if (jsonObject.getInt("errcode") == 0) {
				boolean showDialog = false;
				String avatar = "";
				String name = "";
				String uid = "";
				String countDate = "";
				String task_id = "";
				int rank = 0;
				if (jsonObject.has("data")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					if (dataObject.has("is_first")) {
						showDialog = dataObject.getBoolean("is_first");
					}
					if (showDialog) {
						if (dataObject.has("rank")) {
							rank = dataObject.getInt("rank");
						}
						if (dataObject.has("schedule_create_time")) {
							countDate = dataObject.getString("schedule_create_time");
						}
						if (dataObject.has("top_one")) {
							JSONArray top_one = dataObject.getJSONArray("top_one");
							// An empty top_one array raises JSONException, which skips everything
							// after it, including the form reset and reload.
							JSONObject obj_one = top_one.getJSONObject(0);
							if (obj_one.has("avatar")) {
								avatar = obj_one.getString("avatar");
							}
							if (obj_one.has("nickname")) {
								name = obj_one.getString("nickname");
							}
							if (obj_one.has("user_id")) {
								uid = obj_one.getString("user_id");
							}
						}
						task_id = rq.getParams().get("task_id");
					}
				}
				if (showDialog) {
					// The late label gives status 2, otherwise 0; the generic label gives caption
					// "2", any other label "1".
					int status = "迟到打卡".equals(punchTips) ? 2 : 0;
					String caption = "打卡".equals(punchTips) ? "2" : "1";
					FirstAttSignSuccessDialogActivity.startAction(getApplicationContext(),
							BaseUtil.getTimeStrFormat("HH:mm"), signDetailInfo.getSchedule_caption(),
							status, rank, avatar, name, uid, task_id, countDate, caption);

				} else {
					ToastUtil.showToast(mContext, "打卡成功\n  " + BaseUtil.getTimeStrFormat("HH:mm:ss"));
				}
				ed_remark.setText("");
				// Only the path list is cleared here; the files themselves are left on disk.
				waterPicsAddress.clear();
				qianDaoPicAdapter.notifyDataSetChanged();
				getSignDetail();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills wifiName and wifiCode for the punch: read only when Wi-Fi is on and the BaseUtil
	 * location check passes, otherwise both are empty. An empty BSSID becomes "", any other is
	 * upper-cased.
	 */
	public void getCurWifiInfo() {
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		boolean isEnable = wifiManager.isWifiEnabled();
		if (isEnable && BaseUtil.getLocationEnable(this)) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			wifiName = wifiInfo.getSSID();
			if (isNull(wifiName)) {
				wifiName = "";
			}
			wifiCode = wifiInfo.getBSSID();
			if (isNull(wifiCode)) {
				wifiCode = "";
			}
			else wifiCode = wifiCode.toUpperCase();
		} else {
			wifiName = "";
			wifiCode = "";
		}
	}

	private String wifiCode, wifiName;

	/**
	 * Free-address rules are always in range. Otherwise the fix must be within scope × 100 meters
	 * of one listed place. A place whose coordinates do not parse counts as in range once no place
	 * matched, while a null list, an empty list or no fix gives false.
	 */
	private boolean isInSignPunchScop(AttendanceSignDetailEntity.PunchLogs punchlogs) {
		int free_scop = punchlogs.getFree_address();
		if (1 == free_scop) {
			return true;
		} else {
			List<AttendanceSignDetailLocationEntity> locationEntities = punchlogs.getLocation();
			if (locationEntities != null) {
				// 有无法解析坐标的打卡地点时视为在范围内
				boolean hasInvalidLocation = false;
				for (AttendanceSignDetailLocationEntity entity : locationEntities) {
					LatLng latlng_1 = null;
					try {
						latlng_1 = new LatLng(Double.parseDouble(entity.getLatitude()),
								Double.parseDouble(entity.getLongitude()));
					} catch (Exception ee) {
					}
					if (latlng_1 == null) {
						hasInvalidLocation = true;
						continue;
					}
					if (position == null)
						continue;
					LatLng latlng_2 = new LatLng(Double.parseDouble(position.getLat()),
							Double.parseDouble(position.getLng()));

					float distance = AMapUtils.calculateLineDistance(latlng_2, latlng_1);
					Logger.logDebug(TAG, "打卡距离" + distance);
					String scope_s = entity.getScope();
					// A missing or unparsable scope counts as 3, so 300 m; scope "5" allows 500 m,
					// and a distance of 480 m is then inside.
					int scope = 3;
					if (!isNull(scope_s))
						try {
							scope = Integer.parseInt(scope_s);
						} catch (Exception e) {
						}
					if (distance <= scope * 100)
						return true;
				}
				return hasInvalidLocation;
			}
			return false;
		}
	}

	/**
	 * Shows a one-button message in the shared dialog; while that dialog is already showing, the
	 * call returns and the new text is dropped.
	 */
	private void show_dialog(Context context, String title) {
		if (dlg == null) {
			dlg = new AlertDialog.Builder(context).create();
		}
		dlg.setCanceledOnTouchOutside(true);
		if (!dlg.isShowing()) {
			dlg.show();
		} else {
			return;
		}
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_ok_title);
		TextView title_t = (TextView) window.findViewById(R.id.msg);
		title_t.setText(title);
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("好的，我知道了");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Request 433 asking the server for a system-created task for this team when only a group id
	 * was given.
	 */
	private void getSignTaskId() {
		String url = addWebSignService("settings/schedule/sysCreateScheduleTask");
		String api = "settings/schedule/sysCreateScheduleTask";
		HashMap<String, String> postParams = new HashMap<>();
		postParams = setSignCommonData(postParams, api);
		String user_id = getCurrentUser().getId();
		postParams.put("user_id", user_id);
		postParams.put("team_id", groupid);
		HttpRequest request = new HttpRequest(433, url, postParams) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new BaseResult(obj);
			}
		};
		getDataFromServer(request);
	}

	/**
	 * A task id of 0, a non-zero errcode or a JSON error shows the empty layout; a real id becomes
	 * teamid, starts location and shows the notice dialog.
	 */
	private void doWhenGetTaskidDone(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.getInt("errcode") == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				int id = dataObject.getInt("task_id");
				if (id == 0) {
					doWhenGetTaskidFailed();
				} else {
					teamid = String.valueOf(id);
					get_loc_M();
					tipForSystemAttendanceRule();
				}
			} else {
				doWhenGetTaskidFailed();
			}
		} catch (JSONException e) {
			doWhenGetTaskidFailed();
			e.printStackTrace();
		}
	}

	/**
	 * A ViewStub inflates only once and then leaves the hierarchy, so this and showEmptyView can
	 * run at most once per screen.
	 */
	private void doWhenGetTaskidFailed() {
		progressbar.setVisibility(View.GONE);
		ViewStub viewStub = (ViewStub) findViewById(R.id.empty_layout);
		viewStub.inflate();
	}

	/**
	 * Replaces the shared dialog with a one-button notice.
	 */
	private void tipForSystemAttendanceRule() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_ok_title);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("我们将在下个版本“去掉【签到】”入口， \n以后大家签到打卡直接在首页打卡就可以哟~");
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("知道了");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Opens the help page in the in-app web screen, passed as the weburl extra.
	 */
	public void goToInstructionPage(View v) {
		Intent instructionPager = new Intent(mContext, QyxyWebActivity.class);
		instructionPager.putExtra("weburl",
				"https://app.example:6443/taste.php/Index/questionList/id/19.html");
		startActivity(instructionPager);
	}

	/**
	 * Outside touches do not dismiss it; runnable4, posted on the title view, closes it after 2000
	 * ms.
	 */
	private void success_dialog(String msg) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_qd_suc);
		TextView tv = (TextView) window.findViewById(R.id.title);
		tv.setText(msg);
		title.postDelayed(runnable4, 2000);
	}

	private void wifidialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);

		if (isGpsEnable)
			msg.setText("打开WIFI和GPS提升定位精确度，签到位置更准确。");
		else msg.setText("打开WIFI提升定位精确度，签到位置更准确。");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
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
					hideProgressbar();
					ToastUtil.showToast(AttendanceSignActionActivity.this.mContext,
							"网络好像出问题了，请检查网络设置");
				}

			}
		});

		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("开启");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				progressbar.setVisibility(View.VISIBLE);
				waitWifiEnable = true;
				wifiManager.setWifiEnabled(true);

			}
		});
	}

	private void first_dialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_ok2);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("囧囧签到防作弊功能来啦!");
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("签到时增加水印相机，导出的签到记录中增加手机设备号信息，双重防作弊呦~");
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("知道啦");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				get_loc_M();
			}
		});
	}

	/**
	 * Shows the user's avatar as an oval, cached on disk only. Without an avatar, the last digit
	 * of the user code picks one of ten oval backgrounds and the last two characters of the
	 * nickname are drawn on it.
	 */
	private void renderAvatarView() {
		User user = getCurrentUser();
		if (!isNull(user.getAvatar())) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new OvalBitmapDisplayer()).cacheInMemory(false).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(user.getAvatar(), useravatar, options);
		} else {
			String mobile = user.getusercode();
			// Example: a code ending in 7 picks bg_oval_new_7; a nickname of "abcde" shows "de".
			int mod10 = Integer.parseInt(mobile.substring(mobile.length() - 1));
			switch (mod10) {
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
			String name = user.getNickname();
			int len = name.length();
			if (len > 2) {
				name = name.substring(len - 2);
			}
			avatar_name.setText(name);
		}

		useravatarlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty addresses leave the line unchanged. Removing the click listener ends the retry
	 * behavior set by setAddressFail.
	 */
	private void setAddressTxt(String address) {
		if (isNull(address)) {
			return;
		}
		int length = address.length();
		addresstxt.setText(address);
		addresstxt.setVisibility(View.VISIBLE);
		addresstxtContainer.setVisibility(View.VISIBLE);
		addresstxt.setOnClickListener(null);
		setLocationChangeView();
	}

	/**
	 * The change-location link is shown only when the current rule allows a free address.
	 */
	private void setLocationChangeView() {
		if (signPunchRule != null) {
			if (1 == signPunchRule.getFree_address()) {
				changeLocationTx.setVisibility(View.VISIBLE);
			} else {
				changeLocationTx.setVisibility(View.GONE);
			}
		} else {
			changeLocationTx.setVisibility(View.GONE);
		}

	}

	private void setAddressFail() {
		changeLocationTx.setVisibility(View.GONE);
		SpannableString ss = new SpannableString("位置加载失败，请重试 重新加载>>");
		ForegroundColorSpan fc = new ForegroundColorSpan(0xff2dc4b9);
		// Characters 10 to 17 cover the space and the reload link at the end of the text, which
		// gets the accent color.
		ss.setSpan(fc, 10, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		addresstxt.setText(ss);
		addresstxt.setVisibility(View.VISIBLE);
		addresstxt.setOnClickListener(this);
		addresstxtContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Required by OnCameraChangeListener; only finished moves matter here.
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	/**
	 * 地图首次移动结束后获取地址信息
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Only the first finished move geocodes, so later moves, such as one to a picked POI, keep
		// the saved place.
		if (move_first) {
			LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
			log_w("latitude = " + cameraPosition.target.latitude + ". lon = " + cameraPosition.target.longitude);
			getAddress(latLonPoint);
		}
		move_first = false;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Forward geocode replies use 0 for success and recenter on the first match at zoom 16.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {

				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						convertToLatLng(address.getLatLonPoint()), 16));
			}
		}

	}

	/**
	 * 将LatLonPoint转化为LatLng
	 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		log_w("onRegeocodeSearched  rCode=" + rCode);
		// Reverse geocode replies use 1000 for success; replies for an older query fail the equals
		// check and are dropped.
		if (rCode == 1000) {
			if (regeocodeResult != null
					&& regeocodeResult.getRegeocodeQuery().equals(query)) {

				String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();

				// The saved coordinates are the query point, i.e. the camera target, and the
				// formatted address serves as both address and location.
				save_lat = String.valueOf(query.getPoint().getLatitude());
				save_lng = String.valueOf(query.getPoint().getLongitude());
				save_address = address;
				save_location = address;

				renderAvatarView();
				setAddressTxt(address);
			}
		}
	}

	/**
	 * Opens the POI picker with request 1; onActivityResult applies the choice.
	 */
	private void gotoPoiSel() {
		Intent poiPageIntent = new Intent(mappContext, MapPoiActivity.class);
		poiPageIntent.putExtra("has_search", false);
		poiPageIntent.putExtra("titlestr", "位置");
		poiPageIntent.putExtra("rightstr", "确定");
		startActivityForResult(poiPageIntent, 1);
	}

	/**
	 * Sends a hidden group notice about the sign, only when the group is in the local database;
	 * the extra JSON marks it as category 9.
	 */
	private void sendSignNtfMessage() {
		Group group = GroupListDBClient.get(this).select(groupid, getCurrentUser().getId());
		if (group != null) {
			InformationNotificationMessage message = InformationNotificationMessage
					.obtain("新签到：" + getCurrentUser().getNickname());
			JSONObject jo = new JSONObject();
			try {
				jo.put("category", "9");
				jo.put("groupid", groupid);
				jo.put("groupname", groupname);
				jo.put("groupavatar", group.getgroup_avatar_large());
				jo.put("is_hidden_notify", "1");
				jo.put("uid", getCurrentUser().getId());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			message.setExtra(jo.toString());
			new ForwardOrShareMessagecontent(this).onMessageForwardOrShare(message, group,
					getCurrentUser().getUsername());
		}
	}

	/**
	 * Tells other screens through a local broadcast that this team has a new sign.
	 */
	private void sendnewwork_broadcast() {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.group.sign");// 群签到成功广播
		intent.putExtra("workgroup_id", groupid);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * List-mode state: the schedule adapter, the list it wraps, and today's punch count from the
	 * count request.
	 */
	private AttendanceSignsAdapter attendanceSignsAdapter;
	private ArrayList<AttendanceSignIndexScheduleEntity> attIndexSchedulesList = new ArrayList<>();
	private int daySignCount = 0;

	/**
	 * Request 421 for how many schedules the user has; parseAttendanceNumberData opens the type
	 * chooser when there are none, else the management screen.
	 */
	private void getAttendanceSignNumber() {
		String api = "settings/schedule/number";
		String url = addWebSignService(api);
		HashMap<String, String> postParams = new HashMap<>();
		postParams = setSignCommonData(postParams, api);
		String user_id = getCurrentUser().getId();
		postParams.put("user_id", user_id);
		HttpRequest request = new HttpRequest(421, url, postParams) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<BaseResult>(obj) {
					@Override
					public BaseResult parse(JSONObject obj) throws DataParseException {
						return new BaseResult(obj);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	private void parseAttendanceNumberData(String data, HttpRequest request) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			if (jsonObject.getInt("errcode") == 0) {
				if (jsonObject.has("data") && (jsonObject.get("data") instanceof JSONObject)) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					if (dataObject.has("number")) {
						int n = dataObject.getInt("number");
						if (n == 0) {
							startActivity(new Intent(AttendanceSignActionActivity.this,
									AttendanceTypeChooseActivity.class));
						} else {
							Intent intent = new Intent(mappContext, AttendanceManagementActivity.class);
							intent.putExtra("has_bottom_line", false);
							intent.putExtra("sign_type", 12);
							intent.putExtra("entrance", "4");
							startActivity(intent);
						}
					}
				}
			} else {
				// Error replies show the data field when present, else a generic failure text.
				String msg = "请求失败";
				if (jsonObject.has("data")) {
					msg = jsonObject.getString("data");
				}
				ToastUtil.showToast(this, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request 385 for the index of all schedules of the user.
	 */
	private void getAttendanceIndexSchedule() {
		String url = addWebSignService("statistics/team/indexSchedule");
		String api = "statistics/team/indexSchedule";
		HashMap<String, String> postParams = new HashMap<>();
		postParams = setSignCommonData(postParams, api);
		String user_id = getCurrentUser().getId();
		postParams.put("user_id", user_id);
		HttpRequest request = new HttpRequest(385, url, postParams) {

			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<AttendanceInfo>(obj) {
					@Override
					public AttendanceInfo parse(JSONObject obj) throws DataParseException {
						return new AttendanceInfo(obj);
					}
				};
			}

		};
		getDataFromServer(request);
	}

	/**
	 * Request 601 for today's punch count across schedules.
	 */
	private void getAllSignCount() {
		String api = "settings/schedule/taskCount";
		String url = addWebSignService(api);
		HashMap<String, String> postParams = new HashMap<>();
		postParams = setSignCommonData(postParams, api);
		String user_id = getCurrentUser().getId();
		postParams.put("user_id", user_id);
		HttpRequest request = new HttpRequest(601, url,
				postParams) {
			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<BaseResult>(obj) {
					@Override
					public BaseResult parse(JSONObject obj) throws DataParseException {
						return new BaseResult(obj);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * List mode wins once the index (two or more schedules) and the count are in; the first time
	 * it swaps the layout and hides the map, later calls only refresh. Otherwise it waits for a
	 * successful fix and then shows the single schedule once its detail is in. Because both the
	 * detail response and the location broadcast call this, the view appears on the later of the
	 * two.
	 */
	private void checkShow() {
		if (getted_oneMoreSchedule && getted_ScheduleCount) {
			if (attendanceSignsAdapter == null) {
				qiandaolay_container.setVisibility(View.GONE);
				count_sign_lay.setVisibility(View.VISIBLE);
				signListView2.setVisibility(View.VISIBLE);
				signListView.setVisibility(View.GONE);

				hideMap();

				hideProgressbar();
			}
			showAllScheduleList();
			showDaySignCount();
			contentlay.setVisibility(View.VISIBLE);
		} else if (loc_status == 3) {
			if (getted_ScheduleInfo) {
				freshSignInfoView();
				qiandaolay_container.setVisibility(View.VISIBLE);
				contentlay.setVisibility(View.VISIBLE);
			} else if (getted_SchedulesList && getted_ScheduleCount) {
				qiandaolay_container.setVisibility(View.GONE);
				count_sign_lay.setVisibility(View.VISIBLE);
				signListView2.setVisibility(View.VISIBLE);
				signListView.setVisibility(View.GONE);
				showAllScheduleList();
				showDaySignCount();
				contentlay.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showDaySignCount() {
		count_sign2.setText(String.format(getResources().getString(R.string.sign_punch_count_today),
				daySignCount));
		chakan2.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the shared list from the data array. Exactly one schedule switches to single mode by
	 * adopting its ids and loading its detail; two or more set the list flags; none shows the
	 * empty view. A body without data does nothing.
	 */
	private void doWhenGetIndexScheduleDone(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("data")) {
				JSONArray dataarray = jsonObject.getJSONArray("data");
				attIndexSchedulesList.clear();
				if (dataarray.length() > 0) {
					for (int i = 0; i < dataarray.length(); i++) {
						JSONObject ginfoObject = dataarray.getJSONObject(i);
						AttendanceSignIndexScheduleEntity entity = new AttendanceSignIndexScheduleEntity(
								ginfoObject);
						attIndexSchedulesList.add(entity);
					}
					if (attIndexSchedulesList.size() == 1) {
						teamid = attIndexSchedulesList.get(0).getId();
						scheduleId = attIndexSchedulesList.get(0).getSchedule_id();
						groupid = attIndexSchedulesList.get(0).getTeam_id();
						getSignDetail();

					} else {
						getted_SchedulesList = true;
						getted_oneMoreSchedule = true;
						checkShow();
					}
				} else {
					showEmptyView();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DataParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hides the map area and detail header and pulls the content to the top.
	 */
	private void hideMap() {
		findViewById(R.id.temp0).setVisibility(View.GONE);
		qddetaillayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) contain_layout
				.getLayoutParams();
		rl.topMargin = 0;
		contain_layout.setLayoutParams(rl);
	}

	/**
	 * daySignCount keeps its old value when the body fails to parse.
	 */
	private void doWhenGetSignCountDone(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("data")) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				daySignCount = dataObject.getInt("count");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getted_ScheduleCount = true;
		checkShow();
	}

	/**
	 * The adapter is created once around attIndexSchedulesList with both click handlers; later
	 * calls only notify it.
	 */
	private void showAllScheduleList() {
		if (attendanceSignsAdapter == null) {
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			signListView2.setLayoutManager(linearLayoutManager);
			attendanceSignsAdapter = new AttendanceSignsAdapter(mContext, attIndexSchedulesList);
			attendanceSignsAdapter.setOnClickListener(schedulesOnClickListener);
			attendanceSignsAdapter.setPunchClickListener(punchClickListener);
			signListView2.setAdapter(attendanceSignsAdapter);
		} else {
			attendanceSignsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each row's tag holds its schedule; a tap opens a new instance of this screen in
	 * single-schedule mode.
	 */
	private View.OnClickListener schedulesOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 将班次数据传给下个页面
			AttendanceSignIndexScheduleEntity entity = (AttendanceSignIndexScheduleEntity) v.getTag();
			Intent intent = new Intent(mContext, AttendanceSignActionActivity.class);
			intent.putExtra("team_id", entity.getId());
			intent.putExtra("group_id", entity.getTeam_id());
			intent.putExtra("schedule_id", entity.getSchedule_id());
			intent.putExtra("from", 0);
			mContext.startActivity(intent);
		}
	};

	/**
	 * Punches from the list row without opening it, through PunchSignService; ignored while a
	 * progress dialog is up.
	 */
	private View.OnClickListener punchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isProgressDialogShowing())
				return;
			AttendanceSignIndexScheduleEntity entity = (AttendanceSignIndexScheduleEntity) v.getTag();
			long prevPunchTime = entity.getLastPunchTime();
			long curPunchTime = System.currentTimeMillis();
			// Each schedule keeps its own last punch time: a second tap 10000 ms or less after the
			// first is refused.
			if (curPunchTime - prevPunchTime <= 10000) {
				ToastUtil.showToast(mContext, "10秒内不可连续打卡哟~");
				return;
			}
			entity.setLastPunchTime(curPunchTime);
			PunchSignService.startActionFoo(mContext, getCurrentUser().getId(), entity.getId(),
					entity.getSchedule_id());
		}
	};

	/**
	 * Swaps the empty-state stub in; see doWhenGetTaskidFailed for the one-inflate rule.
	 */
	private void showEmptyView() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.empty_layout);
		viewStub.inflate();
	}

	/**
	 * EventBus delivers on the main thread; a "deletephoto" object carries the index of the photo
	 * to remove.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessage(JSONObject object) {
		try {
			String type = object.getString("type");
			if ("deletephoto".equals(type)) {
				int position1 = object.getInt("position");
				deletePic(position1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
