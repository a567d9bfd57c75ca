/*
 * Hosts the attendance web pages and answers the calls they make through the JavaScript bridge
 * with native screens, pickers, dialogs and location checks. Page calls enter through
 * otherMothdForH5, which hands each method name to a helper. Most helpers either answer at once
 * through a jsApi completion handler or start another activity and answer later from
 * onActivityResult, using the request code to pick the handler. Location answers come back
 * asynchronously through the receivers registered in onCreate, so fields such as targetJsonArray,
 * targetJson and isCreateCompany must be set before the location result is handled. Fields such as
 * dlg, typeMessage, agree and groupinfo carry state between a dialog or request and its later
 * result.
 */
package org.lanvavo.dingwork.attendance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.brirobex.filemanager.OssManager;
import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.guideview.HighlightArea;

import io.rong.imkit.userInfoCache.RongUserInfoManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.ExportSignActivity;
import org.lanvavo.dingwork.activity.SelGroupActivity;
import org.lanvavo.dingwork.activity.SelMemberFragmentActivity;
import org.lanvavo.dingwork.activity.StoreSignActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.ListCategory;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.pictimeview.MyDatePicker;
import org.lanvavo.dingwork.view.pictimeview.SinglePicker;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Builds on CommonWebActivity, whose fields webView, jsApi, url, isNeedCache, mContext and
 * mIntent, and whose callbacks (getExras, findView, setListener, onH5StartGiveParams), are used or
 * overridden throughout.
 */
public class AttendanceManagementActivity extends CommonWebActivity{

	/**
	 * Single target point set by h5distanceNoOff; locsuccess answers the h5distanceNoOff handler
	 * only while this and the current position are both non-null.
	 */
	private LatLng targetLatLng;
	private LatLng currentLatLng;
	/**
	 * Radius shared by two checks: nearTarget stores the page's "distance" here and compares it to
	 * meters directly, while the scope loop in locsuccess stores each location's "scope" here and
	 * compares against it times 100; the last parsed value persists when a later entry has no
	 * value.
	 */
	private float targetDistance=0;
	/**
	 * The "locations" array from the last isInAttendanceScope call; while it is null, locsuccess
	 * skips the scope check and sends no isInAttendanceScope answer.
	 */
	private JSONArray targetJsonArray;
	/**
	 * The whole h5distanceNoOff request, read again by nearTarget on every location result.
	 */
	private JSONObject targetJson;
	private Position position;
	/**
	 * Request codes for the map picker and the map preview; both are matched in onActivityResult
	 * alongside the literal codes 11, 12, 13 and 321.
	 */
	private final int CODE_LOCATION = 216;
	private final int CODE_LOCATION_PREVIEW = 217;
	private int isNew;
	private String nickName;
	private String notenickName;
	/**
	 * Answer from the universal popup: "1" after the left button, "0" after the right one; case 13
	 * of onActivityResult sends whatever value is left here.
	 */
	private String agree = "0";
	
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver mReceiver1;

	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	/**
	 * The dialog currently shown; case 13 of onActivityResult dismisses it after the approver has
	 * been picked, so it must still be the universal popup at that point.
	 */
	private AlertDialog dlg;
	/**
	 * Copy of the last location object sent by getLocationDone.
	 */
	private JSONObject temp = new JSONObject();
	/**
	 * Type tag from the last universal popup, echoed back in its answer, including the delayed
	 * answer sent from case 13.
	 */
	private String typeMessage;
	private boolean regetloc;
	private int rule_type;
	private String entrance;
	private ImageButton left;
	private TextView title;
	private String attendanceinfoStr;
	/**
	 * JSON text of the Wi-Fi list of the last in-range location that had one;
	 * previewAttendanceScope parses it for the Wi-Fi preview.
	 */
	private String selectWifis;
	/**
	 * Set when a company creation had to wait for a position; the next location broadcast then
	 * retries creatCompany instead of running the scope check.
	 */
	private boolean isCreateCompany;
	private Group groupinfo;
	private boolean mloc_fail;
	private String titleStr;
	/**
	 * Passed to the configuration page as its close parameter and handed on, plus one, to the
	 * attendance type chooser, so each deeper screen carries a larger count.
	 */
	private int countBefore;
	private int sign_type;
	private String taskid;
	private String team_id;	
	private AllUserDBClient allUserDBClient;
	private ArrayList<NoteName> note_names;
	
	/**
	 * Set once the page calls h5StopLeftDefalt; from then on the back key and the title's left
	 * button are handed to the page.
	 */
	private boolean h5KeyBackEnable=false;
	private int subtype=0;
	/**
	 * Set to 1605 and not read again in this file.
	 */
	private int type=1605;
	private PersionDBClient mDdClient;
	
	/**
	 * Uids left out of the multi-person selector; built by h5AttendanceSelectMultiPerson and
	 * consumed entry by entry by GetAllUserTask.
	 */
	private ArrayList<String> filterMultiUidList;
	/**
	 * All members of the current group, loaded in setListener and passed to the export screen.
	 */
	private ArrayList<SimpleUser> seluserss=new ArrayList<SimpleUser>();
	private AllUserDBClient alluserClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so whatever the base class does during onCreate
		// already runs against this web view layout.
		setContentView(R.layout.activity_dswebview);
		
		super.onCreate(savedInstanceState);
		
		// Receivers are registered before the first location request so that the location
		// broadcast answering it can be handled.
		registerReloadRecevier();

		// Requests a fresh position as the page opens.
		getLocationAttendance();
		
		allUserDBClient = AllUserDBClient.get(mContext, getCurrentUser().getId());
		
		// Note names are used in onActivityResult to replace a picked user's nickname with the
		// note name the current user gave them.
		note_names = getApplicationContext().getnote_names();
	}
	
	/**
	 * Asks for fine location permission with request code 100, handled in
	 * onRequestPermissionsResult, or starts a location fix at once when permission is already
	 * held.
	 */
	private void getLocation() {
		
		//更新地址
		if (ContextCompat.checkSelfPermission(AttendanceManagementActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(AttendanceManagementActivity.this,new String[] { Manifest.permission.ACCESS_FINE_LOCATION },100);
		} else {
			getApplicationContext().nowgetlocation();
		}
	}

	private void getLocationAttendance() {
		// Sets the regetloc flag on each request.
		regetloc = true;

		boolean need_re = true;
		if (need_re) {

			// Same permission step as getLocation: without permission the result arrives in
			// onRequestPermissionsResult, where a denial is reported through locfailed.
			if (ContextCompat.checkSelfPermission(AttendanceManagementActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(AttendanceManagementActivity.this,new String[] { Manifest.permission.ACCESS_FINE_LOCATION },100);
			} else {
				getApplicationContext().nowgetlocation();
			}

		} else {

			position = getPosition();
			String lng = position.getLng();
			String lat = position.getLat();
			if (lng.startsWith("0")) {
				locfailed();
			} else {
				locsuccess();
			}

		}

	}

	/**
	 * Handles a successful fix and can answer two page calls: the h5distanceNoOff check against
	 * targetLatLng, then the isInAttendanceScope check against each entry in targetJsonArray.
	 */
	private void locsuccess() {
		mloc_fail = false;
		position = getPosition();
		String location = position.getLocationName();
		String location_address = position.getDistrict();
		String lng = position.getLng();
		String lat = position.getLat();
		
		// Yields null when either coordinate is empty, "0" or not a number, which turns off both
		// checks below.
		currentLatLng = getLatLngFronStr(lng, lat);
		
		// Example: a target 80 m away with "distance" "100" gives turnOff "1"; with "distance"
		// "50" it gives "0".
		if(targetLatLng!=null && currentLatLng!=null){
			float mdistance = AMapUtils.calculateLineDistance(currentLatLng, targetLatLng);
			JSONObject task = new JSONObject();
			try {
				if(nearTarget(mdistance)){
					task.put("turnOff", "1");
				}else {
					task.put("turnOff", "0");	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CompletionHandler handler = jsApi.getCompleteHandler_h5distanceNoOff();
			if (handler != null) {
				handler.complete(task.toString());
			}
			
		}
		// The scope check needs both the page's locations and a usable current position.
		if (targetJsonArray == null || currentLatLng == null) {
			return;
		}
		/**
		 * 去除调用h5#h5workAttendanceLocation返回的保存的坐标，以取实际定位为准
		 * 如果定位的坐标在h5#previewAttendanceScope里面，并且当前wifi以及在h5#previewAttendanceScope里面的话，就算是在考勤范围内，否则就不在考勤范围；
		 * **/
		float distance = 0;
		boolean inscope = false;
		boolean iswifi = true;
		
		location = position.getLocationName();
		location_address = position.getDistrict();
		
		
		boolean curwifi = false;
		// Walks the locations in order and stops at the first one that is in range and whose Wi-Fi
		// rule passes; once an entry is in range, inscope stays true for later entries even if
		// they are out of range.
		for (int i = 0; i < targetJsonArray.length(); i++) {
			try {
				JSONObject jsonobj = targetJsonArray.getJSONObject(i);

				String lat_t = getJsonString(jsonobj, "latitude");
				String lng_t = getJsonString(jsonobj, "longitude");
				LatLng targetLatLng = getLatLngFronStr(lng_t, lat_t);

				// calculateLineDistance gives the straight-line distance in meters between the two
				// points.
				distance = AMapUtils.calculateLineDistance(currentLatLng, targetLatLng);
				String targetstr = getJsonString(jsonobj, "scope");
				
				if (!isNull(targetstr)) {
					targetDistance = Float.parseFloat(targetstr);
				}

				// The scope value is counted in hundreds of meters: a scope of "3" accepts any
				// distance up to 300 m.
				if (distance <= targetDistance * 100) {
					inscope = true;

					// An in-range location replaces the reported name and address with its own
					// caption and address.
					location = getJsonString(jsonobj, "caption");
					location_address = getJsonString(jsonobj, "address");

					JSONArray wifis = getJSONArray(jsonobj, "wifi");
					// A location with no Wi-Fi list accepts any network, and no mac or ssid is
					// reported for it.
					if (wifis == null || wifis.length() == 0) {
						iswifi = true;
						curwifi = false;
					} else {
						
						selectWifis=wifis.toString();
						curwifi = true;
						// The current BSSID, held upper-case in wifiCode, must equal a stored mac
						// exactly; iswifi ends true on the first match and false if no entry
						// matches, while entries that fail to parse are skipped.
						for (int j = 0; j < wifis.length(); j++) {
							try {
								JSONObject jsOb = wifis.getJSONObject(j);
								String mac = getJsonString(jsOb, "mac");
								if (wifiCode.equals(mac)) {
									iswifi = true;
									break;
								}
								iswifi = false;
							} catch (JSONException e) {
							}
						}
						
					}
				}
				if (inscope && iswifi) {
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Falls back to the device's own place name and district when the matched location had no
		// caption or address.
		if(isNull(location)){
			location=position.getLocationName();
		}
		if(isNull(location_address)){
			location_address=position.getDistrict();
		}
		
		// The answer uses "1" and "0" strings and always carries the device's own coordinates; mac
		// and ssid are filled only when the matched location had a Wi-Fi list.
		JSONObject task = new JSONObject();
		try {
			task.put("inscope", inscope?"1":"0");
			task.put("iswifi", iswifi?"1":"0");
			task.put("longitude", lng);
			task.put("latitude", lat);
			task.put("name", location);
			task.put("location", location_address);
			task.put("mac", curwifi?wifiCode:"");
			task.put("ssid", curwifi?wifiName:"");
			task.put("device_id", DeviceIdUtil.getDeviceId2(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The handler is null-checked because the page may not have made an isInAttendanceScope
		// call that is waiting.
		CompletionHandler handler = jsApi.getCompleteHandler_isInAttendanceScope();
		if (handler != null) {
			handler.complete(task.toString());
		}
	}

	/**
	 * Takes longitude first but builds LatLng as (latitude, longitude); returns null for empty or
	 * "0" values and for text that is not a number. Example: lng "120.1", lat "30.2" gives
	 * LatLng(30.2, 120.1).
	 */
	private LatLng getLatLngFronStr(String lng, String lat) {
		boolean islat = !isNull(lat)	&&!"0".equals(lat);
		boolean islng = !isNull(lng)	&&!"0".equals(lng);
		LatLng targetLatLng = null;
		
		if (islat && islng) {
			try {
				targetLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			} catch (NumberFormatException e) {
			}
		}
		return targetLatLng;
	}

	/**
	 * Returns false when no h5distanceNoOff request is stored; otherwise compares the distance in
	 * meters to the request's "distance" value taken as meters, with no scaling.
	 */
	private boolean nearTarget(float mdistance) {
		boolean nearTarget = false;
		
		if(targetJson!=null){
			
			String scop = getJsonString(targetJson, "distance");
			if(!isNull(scop)){
				targetDistance = Float.parseFloat(scop);
			}
			nearTarget = mdistance<=targetDistance;
		}
		
		return nearTarget;
	}
	
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100, used by both location requests, is handled; an empty result array
        // counts as a denial.
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	getApplicationContext().nowgetlocation();
            } else {
            	locfailed();
            }
        }
    }

	/**
	 * Reports the device as out of scope with the Wi-Fi rule passed, using whatever cached
	 * position exists or empty strings when there is none; mac and ssid are the current network
	 * values whether or not any location needs them.
	 */
	private void locfailed() {
		mloc_fail = true;
		position = getPosition();

		JSONObject task = new JSONObject();
		try {
			task.put("inscope", "0");
			task.put("iswifi", "1");
			if(position==null){
				task.put("longitude", "");
				task.put("latitude", "");
				task.put("name", "");
				task.put("location", "");
			}else {
				task.put("longitude", position.getLng());
				task.put("latitude", position.getLat());
				task.put("name", position.getLocationName());
				task.put("location", position.getDistrict());	
			}
			
			task.put("device_id", DeviceIdUtil.getDeviceId2(mContext));
			task.put("mac", wifiCode);
			task.put("ssid", wifiName);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		CompletionHandler handler = jsApi.getCompleteHandler_isInAttendanceScope();
		if (handler != null) {
			handler.complete(task.toString());
		}
		
	}

	/**
	 * 广播处理
	 * 
	 */
	private void registerReloadRecevier() {
		// Local broadcast that lets one attendance page reload or close the other open instances;
		// sent by sendReloadUrlBroadcast.
		mFilter = new IntentFilter("org.lanvavo.dingwork.sign.h5.reload");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				handleEvent(intent);
				
			}
		};
		// The local manager is kept in a field because correctFinish in otherMothdForH5 also sends
		// through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		// This local filter, which shadows the field, is registered system-wide because the Wi-Fi
		// and connectivity actions come from the platform; both receivers hand their intents to
		// handleEvent and are removed in onDestroy.
		IntentFilter mFilter = new IntentFilter("org.lanvavo.dingwork.location");
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver1 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context mContext, Intent intent) {
				
				handleEvent(intent);
				
			}
		};
		registerReceiver(mReceiver1, mFilter);
		
	}

	/**
	 * Dispatches by action: location results drive company creation or the scope checks, reload
	 * requests act only on pages whose url contains the given fragment, and Wi-Fi state changes
	 * are only logged.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		
		if ("org.lanvavo.dingwork.location".equals(action)) {
			boolean locsuccess = intent.getBooleanExtra("success", false);
			// A pending company creation takes the location result instead of the scope checks;
			// the flag is cleared after the retry so later fixes go back to locsuccess or
			// locfailed.
			if (isCreateCompany) {
				creatCompany();
				isCreateCompany = false;
			} else {
				if (locsuccess) {
					locsuccess();
				} else {
					locfailed();
					ToastUtil.showToast(mappContext, R.string.disable_location);
				}
			}

		} else if ("org.lanvavo.dingwork.sign.h5.reload".equals(action)) {
			String reloadurl = intent.getStringExtra("reloadurl");
			String closeurl = intent.getStringExtra("closeurl");
			
			// Each open instance tests its own url; a match clears the right-hand title buttons,
			// since the reloaded page sets them again through h5RightShow.
			if(!isNull(reloadurl)&&url.contains(reloadurl)){
				((LinearLayout)findViewById(R.id.button_right_layout)).removeAllViews();
				reloadUrl();
			}
			if(!isNull(closeurl)&&url.contains(closeurl)){
				finish();
			}
			
		}else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
				Logger.logDebug("ddjs", "WIFI_STATE_DISABLED");
				
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				NetworkInfo.State state = networkInfo.getState();
				boolean isConnected = state == NetworkInfo.State.CONNECTED;
				if (isConnected) {
					Logger.logDebug("ddjs", "CONNECTED");
				} else {
					Logger.logDebug("ddjs", "DIS-CONNECTED");
				}
			}
		}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
					activeNetInfo.getType();
				} 
			} 

		}
	}

	@Override
	protected void h5openWebView(JSONObject dataJson) {

		String weburl = getJsonString(dataJson, "url");
		String title = "";
		if(dataJson.has("title")){
			title = getJsonString(dataJson, "title");
		}
		String isNeedCache = getJsonString(dataJson,"isNeedCache");
		if (isNeedCache.equals("0")) {
			this.isNeedCache=false;
		}else{
			this.isNeedCache = true;
		}
		if(!(weburl.startsWith("http"))){
			weburl = H5UrlFactory.getH5AttendanceFullHttpUrl(weburl);
		}
		
		h5openWebView(dataJson, getNewIntent(title,weburl));
		
	}

	/**
	 * Carries the current page's sign_type, task id, team id, entrance and group into the new
	 * page; since weburl is set, the new page's getExras keeps that url instead of building one
	 * from sign_type.
	 */
	private Intent getNewIntent(String title,String weburl) {
		Intent newIntent = new Intent(this, AttendanceManagementActivity.class).putExtra("weburl", weburl)
				.putExtra("title", title)
				.putExtra("sign_type", sign_type)
				.putExtra("id", taskid)
				.putExtra("team_id", team_id)
				.putExtra("entrance", entrance);
		
		if(groupinfo!=null){
			newIntent.putExtra("groupinfo", groupinfo);
		}
		return newIntent;
	}
	
	/**
	 * 发送url重新加载广播
	 * 
	 */
	private void sendReloadUrlBroadcast(String reloadurlstr,String closeurlstr) {
		if(broadcastManager==null){
			broadcastManager = LocalBroadcastManager.getInstance(this);
		}
		
		Intent intent = new Intent("org.lanvavo.dingwork.sign.h5.reload")
		.putExtra("reloadurl", reloadurlstr)
		.putExtra("closeurl", closeurlstr);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void closeCurrentActivity() {
		finish();
	}

	@Override
	protected boolean onKeyBack() {
		boolean onKeyBack=false;
		if(h5KeyBackEnable){
			webView.callHandler("h5clickLeft", null);
			onKeyBack=true;
		}else {
			checkfinish();
			onKeyBack=true;
		}
		return onKeyBack;
	}
	
	private void checkfinish() {
		this.finish();
	}
	
  @Override
  public void finish() {
  	
  	// When callH5DraftCache reports a draft-cache call, the activity stays open and only
  	// isNeedFinish is set.
  	boolean callcache = callH5DraftCache();
  	if(!callcache){
  		super.finish();	
  	}else {
  		isNeedFinish=true;
		}
  	
  }
	@Override
	protected void getExras() {
		url = getIntent().getStringExtra("weburl");
		titleStr= getIntent().getStringExtra("title");
		isNew= getIntent().getIntExtra("isNew", 1);
		groupinfo= getIntent().getParcelableExtra("groupinfo");
		sign_type = getIntent().getIntExtra("sign_type", 0);
		rule_type = getIntent().getIntExtra("rule_type", 0);
		taskid =  getIntent().getStringExtra("id");
		team_id =  getIntent().getStringExtra("team_id");
		entrance = getIntent().getStringExtra("entrance");
		countBefore = getIntent().getIntExtra("count_before", 1);
		
		if(entrance==null){
			entrance = "0";
		}
		
		if(groupinfo==null && !isNull(team_id)){
			groupinfo = GroupListDBClient.get(this).select(team_id, getCurrentUser().getId());
		}
		int from = getIntent().getIntExtra("from",0);

		// from equal to 1 records an analytics event for opening the page from a push message.
		if(from == 1){
			BaseUtil.setUmengEvent(mappContext, "480_kaoqin_clickpush");
		}		

		if(null==url){
			url = getH5FulHttpUrlFromtype(sign_type);
		}

		Logger.logDebug(TAG,"load web url"+url);
	}

	/**
	 * Maps sign_type to a page path under the sign pages root, with unknown types falling back to
	 * common.html. Example: sign_type 11 with team_id "8" gives
	 * "teamStatics/teamStatics.html?teamID=8".
	 */
	private String getH5FulHttpUrlFromtype(int sign_type) {
		
		String path="";
		switch (sign_type) {
		case 0:	Logger.logDebug(TAG, "需要关闭的页数"+countBefore);
				path = "attendConfig/attendConfig.html?template="+rule_type+"&close="+countBefore+"&isNew="+isNew;
			break;
		case 9:	path = "clockIn/clockIn.html?userId="+getCurrentUser().getId()+
			"&taskId="+taskid+"&entrance="+entrance;
			break;
		case 10:path = "checkUpdate/checkUpdate.html?uId="+getCurrentUser().getId()+
			"&did="+taskid;			
			break;			
		case 11:path = "teamStatics/teamStatics.html?teamID="+team_id;
			break;
		case 12:path = "attendList/attendList.html";
			break;
		default:path = "common.html";
			break;
		}
		
		return H5UrlFactory.getH5DignSignFullHttpUrl(path);
	}
	
	@Override
	protected void findView() {
		super.findView();
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		
	}

	@Override
	protected void setTitleFromH5(String title) {
		
		if(true==isNull(titleStr)){
			this.title.setText(title);
		}
		
	}
	
	@Override
	protected void onH5StartGiveParams() {

		JSONObject startParams = new JSONObject();
		
		if(groupinfo==null ){
			setH5StartParams(startParams);
		}else {
			try {
				startParams.put("workgroup_id", groupinfo.getGroup_id());
				startParams.put("entry", "1");
				startParams.put("userId", getCurrentUser().getId());
				JSONArray ddarray = new JSONArray();
				JSONObject ddObject= new JSONObject();
				JSONObject ddObject1 = new JSONObject();
				try {
					ddObject.put("personName", getCurrentUser().getNickname());
					ddObject.put("personId", getCurrentUser().getId());
					ddObject1.put("teamName",getCompanyShortName(groupinfo));
					ddObject1.put("workgroup_id",groupinfo.getGroup_id());
					ddarray.put(ddObject);
					ddarray.put(ddObject1);
					startParams.put("defaultUser", ddarray.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setH5StartParams(startParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void otherMothdForH5(String method,JSONObject dataJson) {
		if ("chooseManyPersons".equals(method)) {
			chooseManyPersons(dataJson);
		}else if ("chooseSomeone".equals(method)) {
			chooseSomeoneAttendance(dataJson);
		}  else if ("h5RevocationTransferDialog".equals(method)) {
				revocationTransferDialog(dataJson);

		}else if ("h5UniversalPopup".equals(method)) {
			universalPopup(dataJson);
		}else if ("h5CloseQuestionnaire".equals(method)) {
			this.finish();
		}else if ("h5workAttendanceLocation".equals(method)) {
			chooseAttendanceLocation(dataJson);
		}else if ("h5GetAttendanceData".equals(method)) {
			h5GetAttendanceData();
		}else if ("h5wakeUpTime".equals(method)) {
			h5wakeUpTime(dataJson);
		}else if ("h5distance".equals(method)) {
			h5distance(dataJson);
		} else if ("h5distanceNoOff".equals(method)) {
			h5distanceNoOff(dataJson);
		} else if ("isInAttendanceScope".equals(method)) {
			isInAttendanceScope(dataJson);
		}else if ("h5RightShow".equals(method)) {
			h5RightShow(dataJson);
		}else if ("h5GetAttendanceYearMonth".equals(method)) {
			h5GetAttendanceYearMonth(dataJson);
		}else if ("h5GetAttendanceDayType".equals(method)) {
			h5GetAttendanceDayType(dataJson);
		}else if ("h5SetTitleName".equals(method)) {
			h5SetTitleName(dataJson);
		}else if ("h5StopLeftDefalt".equals(method)) {
			h5KeyBackEnable=true;
		}else if ("correctFinish".equals(method)) {
			// Tells other screens, through a local broadcast, which correction entry was
			// completed.
			String task_detail_id = getJsonString(dataJson, "task_detail_id");
			
			Intent intent = new Intent("org.lanvavo.dingwork.delete_attendance_correct");
			intent.putExtra("task_detail_id", task_detail_id);
			broadcastManager.sendBroadcast(intent);
		} else if ("toMineAttHistory".equals(method)) {
			String mine_team_id = getJsonString(dataJson, "team_id");
			Intent i =new Intent(mappContext, StoreSignActivity.class);
			i.putExtra("entry", "2");
			// An empty team_id from the page falls back to this activity's own team.
			i.putExtra("workgroup_id", isNull(mine_team_id) ? team_id : mine_team_id);
			startActivity(i);
			rightInLeftOut();

			BaseUtil.setUmengEvent(mappContext, "480_kaoqin_wode");
		}else if ("expAttCount".equals(method)) {
			doWhenExpAttCount(dataJson);
		}else if ("h5FinishActivity".equals(method)) {
			checkfinish();
		}else if ("h5reloadWebView".equals(method)) {
			reloadUrl();
		}else if ("h5AttendanceSelectPCTimes".equals(method)) {
			h5AttendanceSelectPCTimes(dataJson);
		}else if ("h5AttendanceGetTeamMembers".equals(method)) {
			h5AttendanceGetTeamMembers(dataJson);
		}else if ("h5AttendanceSelectMultiPerson".equals(method)) {
			h5AttendanceSelectMultiPerson(dataJson);
		}else if ("h5AddNewAttendanceGroup".equals(method)) {
			doWhenAddNewAttendanceAction(dataJson);
		}else if ("h5ListItemPosition".equals(method)) {
			h5ListItemPosition(dataJson);
		} else if ("previewAttendanceScope".equals(method)) {
			previewAttendanceScope(dataJson);
		} else if ("h5CreateCompany".equals(method)) {
			// The names are kept in fields because creatCompany may have to wait for a location
			// fix before it can send them.
			nickName = getJsonString(dataJson, "fullname");
			notenickName = getJsonString(dataJson, "shortname");
			creatCompany();
		} else if ("h5SelectGroup".equals(method) ) {
			h5SelectGroup();
		}
	}
	/**
	 * Opens the group selector; the chosen group is expected back through onNewIntent, which
	 * answers the page's h5SelectGroup call.
	 */
	private void h5SelectGroup(){
		Intent it = new Intent(mappContext, SelGroupActivity.class);
		it.putExtra("fromSetSignRule", true);
		it.putExtra("fromtoday", mIntent.getBooleanExtra("fromtoday", false));
		it.putExtra("SignRuleType", rule_type);
		startActivity(it);
		 
	}

	/**
	 * "map" opens the location preview for a result, reloading this page on RESULT_OK; "wifi"
	 * shows the Wi-Fi list found by the last scope check; any other type does nothing.
	 */
	private void previewAttendanceScope(JSONObject dataJson) {
		String type = getJsonString(dataJson, "type");
		
		if(type.equals("map")){
			
			Intent intent = new Intent(mContext, AttendancePreviewLocationActivity.class)
			.putExtra("locationinfos", dataJson.toString())
			.putExtra("id", taskid);
			
			startActivityForResult(intent, CODE_LOCATION_PREVIEW);
		}else if (type.equals("wifi")) {
			ArrayList<Wifi> wifiarray = new ArrayList<>();
			// Without a prior scope match the Wi-Fi list is empty; entries that Wifi cannot parse
			// are skipped.
			if(!isNull(selectWifis)){
				try {
					JSONArray wifisarray = new JSONArray(selectWifis);
					for (int i = 0; i < wifisarray.length(); i++) {
						try {
							Wifi wifi = new Wifi(wifisarray.getJSONObject(i));
							wifiarray.add(wifi);
						} catch (DataParseException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			Intent intent = new Intent(mContext, AttendancePreviewWiFiActivity.class)
			.putExtra("locationinfos", dataJson.toString())
			.putParcelableArrayListExtra("wifiarray", wifiarray);
			startActivity(intent);
			
		}
		
	}

	/**
	 * Within entrance "2", type "1" requests a group export and "0" a personal export, and other
	 * types set neither flag; other entrances always request a personal export.
	 */
	private void doWhenExpAttCount(JSONObject dataJson) {
		String type = getJsonString(dataJson, "type");
		
		Intent intent = new Intent(this, ExportSignActivity.class);
		
		if(entrance.equals("2")){
			if(type.equals("1")){
				intent.putExtra("groupexport", true);
				BaseUtil.setUmengEvent(mappContext, "480_kaoqin_wode", "entry", "2");
			}
			if(type.equals("0")){
				intent.putExtra("persionexport", true);
				BaseUtil.setUmengEvent(mappContext, "480_kaoqin_wode", "entry", "1");
			}
		}else {
			intent.putExtra("persionexport", true);
		}
		
		intent.putParcelableArrayListExtra("members", seluserss);
		intent.putExtra("groupname", getCompanyShortName(groupinfo));
		// groupinfo must be set here, because its id is read without a null check.
		intent.putExtra("groupid", groupinfo.getGroup_id());
		intent.putExtra("schedule_id", taskid);
		
		startActivity(intent);
	}

	/**
	 * groupid and post_uid are optional; the uids under canchooselist limit who can be picked, and
	 * the choice comes back through request code 12.
	 */
	private void chooseSomeoneAttendance(JSONObject dataJson) {
		String groupid = "";
		String post_uid = "";
		try {
			if(dataJson.has("groupid")){
				groupid = dataJson.getString("groupid");
			}
			
			if(dataJson.has("post_uid")){
				post_uid = dataJson.getString("post_uid");
			}
			
			ArrayList<String> idlist = new ArrayList<>();
			if(dataJson.has("canchooselist")){
				Object selonesjson = dataJson.get("canchooselist");
				if(selonesjson instanceof JSONArray){
					JSONArray settingjson = (JSONArray) selonesjson;
						for (int j = 0; j < settingjson.length(); j++) {
							JSONObject onesj = settingjson.getJSONObject(j);
							idlist.add(get(onesj, "uid"));
						}
				}
			}
			
			selOne(groupid,post_uid,idlist);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

	private void chooseManyPersons(JSONObject dataJson) {
		String groupid="";
		ArrayList<String> idlist = new ArrayList<>();
		try {
			// groupid is required: getString throws when it is missing, and the catch below then
			// ends the call without opening the selector.
			groupid = dataJson.getString("groupid");
			if(dataJson.has("selones")){
				Object selonesjson = dataJson.get("selones");
				if(selonesjson instanceof JSONArray){
					JSONArray settingjson = (JSONArray) selonesjson;
						for (int j = 0; j < settingjson.length(); j++) {
							JSONObject onesj = settingjson.getJSONObject(j);
							idlist.add(onesj.getString("uid"));
						}
					}
				}
			
			// This local list shadows the field; each "choosed" personId is looked up in the local
			// user table so the selector opens with those users pre-picked.
			ArrayList<SimpleUser> seluserss = new ArrayList<>();
			if(dataJson.has("choosed")){
				Object choosedjson = dataJson.get("choosed");
				if(choosedjson instanceof JSONArray){
					JSONArray choosedarray = (JSONArray) choosedjson;
					for (int i = 0; i < choosedarray.length(); i++) {
						JSONObject choiceobj = choosedarray.getJSONObject(i);
						String choice = get(choiceobj, "personId");
						OneUser users_local = allUserDBClient.getOnesUer(getCurrentUser().getId(),choice);
						SimpleUser localu = new SimpleUser(users_local);
						seluserss.add(localu);
						
					}
				}
			}
			
			selMany(groupid,idlist,seluserss);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}

	/**
	 * H5界面判断是否在考勤范围内
	 */
	private void isInAttendanceScope(JSONObject device_id) {
		getLocationAttendance();
		getCurWifiInfo();
		targetJsonArray = getJSONArray(device_id, "locations");
	}

	/**
	 * Current network values, empty when Wi-Fi is off or location is disabled; they are sent as
	 * mac and ssid in the scope answers.
	 */
	private String wifiCode = "", wifiName = "";

	// 获取wifi信息
	public void getCurWifiInfo() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled() && BaseUtil.getLocationEnable(this)) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			wifiName = isNull(wifiInfo.getSSID()) ? "" : wifiInfo.getSSID();
			wifiCode = isNull(wifiInfo.getBSSID()) ? "" : wifiInfo.getBSSID().toUpperCase();
		} else {
			wifiName = "";
			wifiCode = "";
		}
	}

	/**
	 * Prefers the short name and falls back to the nickname; mainGroup must not be null.
	 */
	public String getCompanyShortName(Group mainGroup) {
		String shortName = mainGroup.getShort_name();
		if (isNull(shortName)) {
			shortName = mainGroup.getNickname();
		}
		return shortName;
	}

	/**
	 * The bottom divider is shown only for the attendance records title and is not hidden again by
	 * later titles.
	 */
	private void h5SetTitleName(JSONObject dataJson) {
		
		if(dataJson.has("title")){
			title.setText(getJsonString(dataJson, "title"));
			if(getJsonString(dataJson, "title").equals("考勤记录")){
				findViewById(R.id.title_bottom_line).setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Rebuilds the right-hand title area on each call: it is cleared and hidden, then shown again
	 * only if the page sent at least one item.
	 */
	private void h5RightShow(JSONObject dataJson) {
		LinearLayout  right_layout =(LinearLayout) findViewById(R.id.button_right_layout);
		//当指定一位数字为0的时候，通知小图标
		JSONArray rightarray = getJSONArray(dataJson, "rightTxt");
		right_layout.removeAllViews();
		right_layout.setVisibility(View.GONE);
		if(rightarray!=null && rightarray.length()>0){
			for (int i = 0; i < rightarray.length(); i++) {
				try {
					right_layout.setVisibility(View.VISIBLE);
					right_layout.addView(getMenuView(getJsonString(rightarray.getJSONObject(i), "txt"),getJsonString(rightarray.getJSONObject(i), "color")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A txt of "0" becomes the notification icon; any other txt becomes a text button whose color
	 * must be a string Color.parseColor accepts, such as "#RRGGBB". Both send an h5clickRight call
	 * carrying rightTxt.
	 */
	private View getMenuView(String txt,String color) {
		if(txt.equals("0")){
			ImageButton imageButton = new ImageButton(this);
			imageButton.setBackgroundColor(getResources().getColor(R.color.transparent));
			imageButton.setImageResource(R.drawable.ico_attendance_notify);
			imageButton.setPadding(BaseUtil.dip2px(mappContext,15), 0, BaseUtil.dip2px(mappContext, 15),0);
			imageButton.setScaleType(ImageView.ScaleType.CENTER);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject mjson = new JSONObject();
					try {
						mjson.put("rightTxt", "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					BaseUtil.setUmengEvent(mappContext, "480_kaoqin_tixing");
					webView.callHandler("h5clickRight", new Object[]{mjson.toString()},null);
				}
			});
			return imageButton;
		}else {
			TextView txtview = new TextView(this);
			txtview.setText(txt);
			txtview.setTextColor(Color.parseColor(color));
			txtview.setTextSize(16);
			txtview.setPadding(BaseUtil.dip2px(mappContext, 5), 0, BaseUtil.dip2px(mappContext, 15),0);
			txtview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = ((TextView)v).getText().toString();
					JSONObject mjson = new JSONObject();
					
					try {
						mjson.put("rightTxt", msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					webView.callHandler("h5clickRight", new Object[]{mjson.toString()},null);
					
					// The statistics button records an analytics event only on entrance "0".
					if(msg.equals("统计")){
						if(entrance.equals("0")){
							BaseUtil.setUmengEvent(mappContext, "480_kaoqin_jinri_tongji");
						}
					}
							
				}
			});
			return txtview;
		}
		
	}

	/**
	 * Keeps the request for nearTarget and sets the target point, then asks for a fix; the answer
	 * is sent from locsuccess only if both coordinates are usable.
	 */
	private void h5distanceNoOff(JSONObject dataJson) {
		targetJson = dataJson;
		String destlng0 = getJsonString(dataJson, "longitude");
		String destlat0 = getJsonString(dataJson, "latitude");
		targetLatLng = getLatLngFronStr(destlng0, destlat0);
		
		getLocationAttendance();
	}

	/**
	 * H5界面返回距离
	 */
	private void h5distance(JSONObject dataJson) {
		String distance = getJsonString(dataJson, "distance");
		
		int range = 0;
		if (!isNull(distance)) {
			// An unparsable value still counts as set, with range left at 1, the 100 m entry.
			range = 1;
			try {
				range = Integer.parseInt(distance);
			} catch (NumberFormatException e) {
			}
		}
		
		List<ListCategory> list = new ArrayList<ListCategory>();
		for (int i = 1; i <= 10; i++) {
			list.add(new ListCategory(i, i*100+"米"));
		}
		
		ListCategory category = null;
		int selectedIndex = 0;
		SinglePicker<ListCategory> picker = new SinglePicker<ListCategory>(this,list);
		
		for (; selectedIndex < list.size(); selectedIndex++) {
			category = list.get(selectedIndex);
			if (range == category.getId()) {
				break;
			}
		}
		picker.setCanceledOnTouchOutside(true);
		picker.setSelectedIndex(selectedIndex);
		picker.setTitleText("有效范围");
		picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<ListCategory>() {
			@Override
			public void onItemPicked(int index, ListCategory item) {
				JSONObject distance1 = new JSONObject();
				try {
					distance1.put("distance", String.valueOf(item.getId()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CompletionHandler handler = jsApi.getCompleteHandler_h5distance();
				if (handler != null) {
					handler.complete(distance1.toString());
				}
			}
		});
		picker.show();
	}
	
	/**
	 * H5界面返回唤醒时间
	 */
	
	private void h5wakeUpTime(JSONObject dataJson){
		
		
		String min = getJsonString(dataJson, "wakeTime");
		
		int stime = 0;
		if (!isNull(min)) {
			try {
				stime = Integer.parseInt(min);
			} catch (NumberFormatException e) {
			}
		}

		
		List<ListCategory> list = new ArrayList<ListCategory>();

		list.add(new ListCategory(0, "关闭"));
		list.add(new ListCategory(3, "提前3分钟"));
		list.add(new ListCategory(5, "提前5分钟"));
		list.add(new ListCategory(10, "提前10分钟"));
		list.add(new ListCategory(15, "提前15分钟"));
		ListCategory category = null;
		int selectedIndex = 0;
		SinglePicker<ListCategory> picker = new SinglePicker<ListCategory>(this,list);
		
		for (; selectedIndex < list.size(); selectedIndex++) {
			category = list.get(selectedIndex);
			if (stime == category.getId()) {
				break;
			}
		}
		picker.setCanceledOnTouchOutside(true);
		picker.setSelectedIndex(selectedIndex);
		picker.setTitleText("提醒时间");
		picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<ListCategory>() {
			@Override
			public void onItemPicked(int index, ListCategory item) {
				JSONObject wakeTime = new JSONObject();
				try {
					wakeTime.put("wakeTime", String.valueOf(item.getId()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CompletionHandler handler = jsApi.getCompleteHandler_h5wakeUpTime();
				if (handler != null) {
					handler.complete(wakeTime.toString());
				}
			}
		});
		picker.show();
		
		
	}
	
	
	/**
	 * H5界面返全部数据
	 */
	private void h5GetAttendanceData() {
		JSONObject mjson = new JSONObject();
		JSONObject attdata = new JSONObject();
		try {
			if(groupinfo!=null){
				attdata.put("team_id", groupinfo.getGroup_id());
				attdata.put("team_name", groupinfo.getNickname());
			}
			attdata.put("user_id", getCurrentUser().getId());
			mjson.put("attendancedata", attdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsApi.getCompleteHandler_h5GetAttendanceData().complete(mjson.toString());
	}
	
	/**
	 * With isOpen "1" the map picker opens on the page's saved location, with category "16" by
	 * default, and answers through CODE_LOCATION; otherwise the device's cached position is sent
	 * at once.
	 */
	private void chooseAttendanceLocation(JSONObject dataJson) {
		String broadsel = getJsonString(dataJson, "isOpen");
		
		if(!isNull(broadsel) && broadsel.equals("1")){
			String category = getJsonString(dataJson, "category");
			JSONObject workAttendanceLocation = getJSONObject(dataJson, "workAttendanceLocation");
			
			Intent i = new Intent(this,AttendanceLocationActivity.class);
			i.putExtra("lat", getJsonString(workAttendanceLocation, "latitude"));
			i.putExtra("lng", getJsonString(workAttendanceLocation, "longitude"));
			i.putExtra("location_name", getJsonString(workAttendanceLocation, "name"));
			i.putExtra("location_address", getJsonString(workAttendanceLocation, "location"));
			i.putExtra("category",(isNull(category)?"16":category));
			
			startActivityForResult(i, CODE_LOCATION);
		}else {
			
			Position position = getPosition();
			if(null==position){
				getLocationDone("", "", "", "", "location");
			}else {
				try {
					// Strips the province and city from the site name. Example: "ProvinceCity Road
					// 5" becomes " Road 5"; any exception here is swallowed and no answer is sent.
					String location = position.getSitename().replace(position.getProvince(), "").replace(position.getCity(), "");
					getLocationDone(position.getLocationName(), location, position.getLat(), position.getLng(), "location");
				} catch (Exception e) {
					
				}
			}
			
		}
		
	}
	
	
	/**
	 * 考勤虚拟通用弹窗样式
	 * @param dataJson
	 */
	@Override
	public void universalPopup(JSONObject dataJson) {
		// Shows a two-button dialog built from the page's texts; the left button is hidden with
		// its divider when no left text is given.
		final String msg = getJsonString(dataJson, "popupMessage");
		final String leftText = getJsonString(dataJson, "leftMessage");
		final String rightText = getJsonString(dataJson, "rightMessage");
		typeMessage =getJsonString(dataJson, "typeMessage");
		final JSONObject extraneousInformation = getJSONObject(dataJson,
				"extraneousInformation");  

		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();

		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);

		TextView dialog_msg = ((TextView) window.findViewById(R.id.msg));
		if (!isNull(msg)) {
			dialog_msg.setText(msg);
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		if (!isNull(leftText)) {
			cancel.setText(leftText);
		}else {
			cancel.setVisibility(View.GONE);
			window.findViewById(R.id.line_v).setVisibility(View.GONE);
		}
		TextView ok = (TextView) window.findViewById(R.id.ok);
		if (!isNull(rightText)) {
			ok.setText(rightText);
		}

		// These objects are shared by both buttons; the answer nests the agree object as a JSON
		// string under returnedValue next to typeMessage.
		final JSONObject task = new JSONObject();
		final JSONObject task2 = new JSONObject();
		try {
			task.put("typeMessage",typeMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dlg.dismiss();
				// The left button always answers at once with agree "1".
				agree = "1";
				
				try {
					task2.put("agree", agree);
					
					task.put("returnedValue", task2.toString());
					
					jsApi.getCompleteHandler_h5UniversalPopup().complete(task.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				agree = "0";
				// Without extraneousInformation the right button answers at once with agree "0";
				// with it the dialog stays open while an approver is picked, and case 13 of
				// onActivityResult sends the answer with the chosen uid.
				if(extraneousInformation==null){
					
					
					dlg.dismiss();
					try {
						task2.put("agree", agree);
						
						task.put("returnedValue", task2.toString());
						
						jsApi.getCompleteHandler_h5UniversalPopup().complete(task.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					
					String groupid = getJsonString(extraneousInformation, "workgroup_id");
					selOne(groupid);
				}
			}
		});
	}

	/**
	 * Opens the single-choice member selector with the current user filtered out and returns
	 * through request code 13; a given group id also replaces groupinfo with the stored group.
	 */
	private void selOne(String groupid) {
		// Stores the label the selector uses when nobody is picked, here the approver label.
		PreferenceUtil.putString2(mContext, "tipofnoperson", "审批人");
		Intent mIntent = new Intent(this, SelMemberFragmentActivity.class);
		mIntent.putExtra("list_type", 1);
		mIntent.putExtra("choiceType", 1);
		ArrayList<String> defaultSelectIdList = new ArrayList<String>(1);
		defaultSelectIdList.add(getCurrentUser().getId());
		mIntent.putStringArrayListExtra("filterUidList", defaultSelectIdList);
		if(!isNull(groupid)){
			
			groupinfo = GroupListDBClient.get(this).select(groupid, getCurrentUser().getId());
			mIntent.putExtra("groupinfo", groupinfo);
		}
		startActivityForResult(mIntent, 13);
	}
	
	/**
	 * Opens the multiple-choice selector for the group, with the current user filtered out, the
	 * uids already chosen marked and the pre-picked users passed in; returns through request code
	 * 11.
	 */
	private void selMany(String groupid,ArrayList<String> idlist,ArrayList<SimpleUser> seluserss) {
		PreferenceUtil.putString2(mContext, "tipofnoperson", "抄送人");
		Group groupbean = GroupListDBClient.get(mContext).select(groupid, getCurrentUser().getId());
		Intent intent = new Intent(this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 2);
		intent.putExtra("choiceType", 2);
		intent.putExtra("groupinfo", groupbean);
		intent.putExtra("fromSetSignRule", true);
		ArrayList<String> filterUidList = new ArrayList<String>(1);
		filterUidList.add(getCurrentUser().getId());
		intent.putStringArrayListExtra("filterUidList", filterUidList);
		intent.putStringArrayListExtra("haved_ids", idlist);
		intent.putExtra("userselList", seluserss);
		startActivityForResult(intent, 11);
	}

	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		// Request codes: CODE_LOCATION answers the location call, CODE_LOCATION_PREVIEW reloads,
		// 11 and 12 answer the person pickers, 13 completes the universal popup, and 321 answers
		// the multi-person selector.
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case CODE_LOCATION:
			if (resultCode == RESULT_OK) {
				getLocationDone(
						data.getStringExtra("location"),
						data.getStringExtra("address"), 
						data.getStringExtra("save_lat"),
						data.getStringExtra("save_lng"), 
						data.getStringExtra("type"));

			}
			break;
		case CODE_LOCATION_PREVIEW:
			if (resultCode == RESULT_OK) {
				reloadUrl();
			}
			break;
		// Converts every picked user to personName and personId, using the current user's note
		// name when one exists; nothing is sent when no users come back.
		case 11:
			if (data == null) {
				return;
			}
			
			JSONArray array = new JSONArray();
			ArrayList<SimpleUser> selectedBeen = data.getParcelableArrayListExtra("add_users");
			if(selectedBeen!=null && selectedBeen.size()>0){
				for (int i = 0; i < selectedBeen.size(); i++) {
					SimpleUser bean = selectedBeen.get(i);
					String uid = bean.getClient_id();
					String nickname = bean.getNickname();
					if(note_names!=null && note_names.size()>0){
						
						for (NoteName noteName : note_names) {
							if(noteName.getuid().equals(uid)){
								nickname = noteName.getnote_name();
								break;
							}
						}
					}
					
					JSONObject ddObject= new JSONObject();
					try {
						ddObject.put("personName", nickname);
						ddObject.put("personId", uid);
						array.put(ddObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				String data1 = array.toString();
				jsApi.getCompleteHandler_chooseManyPersons().complete(data1);
				
			}
			break;
		// Only the first picked user is used; the second array element holds the team and stays an
		// empty object when no group is known.
		case 12:
			if (data == null) {
				return;
			}
			
			ArrayList<SimpleUser> selectedBeen1 = data.getParcelableArrayListExtra("add_users");
			if(selectedBeen1!=null && selectedBeen1.size()>0){
				SimpleUser bean = selectedBeen1.get(0);
				String uid = bean.getClient_id();
				String nickname = bean.getNickname();
				if(note_names!=null && note_names.size()>0){
					
					for (NoteName noteName : note_names) {
						if(noteName.getuid().equals(uid)){
							nickname = noteName.getnote_name();
							break;
						}
					}
				}
				
				JSONArray ddarray = new JSONArray();
				JSONObject ddObject= new JSONObject();
				JSONObject ddObject1 = new JSONObject();
				try {
					ddObject.put("personName", nickname);
					ddObject.put("personId", uid);
					if(groupinfo!=null){
						String ddId = groupinfo.getGroup_id();
						ddObject1.put("teamName", getCompanyShortName(groupinfo));
						ddObject1.put("workgroup_id", ddId);
					} 
					ddarray.put(ddObject);
					ddarray.put(ddObject1);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String data1 = ddarray.toString();
				CompletionHandler handler = jsApi.getCompleteHandler_chooseSomeone();
				if (handler != null) {
					handler.complete(data1);
				}
			}
			break;	
		// Sends the first picked user as receive_uid together with the agree value and typeMessage
		// from the pending popup; the list must hold at least one user.
		case 13:
			if (data == null) {
				return;
			}
			ArrayList<SimpleUser> selectedBeen3 = data.getParcelableArrayListExtra("add_users");
			
			dlg.dismiss();
			JSONObject taskjson2 = new JSONObject();
			JSONObject taskjson3 = new JSONObject();
			
			try {
				taskjson2.put("typeMessage",typeMessage);
				taskjson3.put("agree", agree);
				taskjson3.put("receive_uid", selectedBeen3.get(0).getClient_id());
				taskjson2.put("returnedValue", taskjson3.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			jsApi.getCompleteHandler_h5UniversalPopup().complete(taskjson2.toString());
			
			break;
		// Builds avatar data for each picked user, preferring the note nickname and turning
		// relative avatar paths into full object urls.
		case 321:if(resultCode==RESULT_OK){
			  JSONObject mjson = new JSONObject();
			  JSONArray array1 = new JSONArray();
			  
			  ArrayList<DdUser> ddUsers = data.getParcelableArrayListExtra("sel_users");
			  if(ddUsers!=null && ddUsers.size()>0){
				  for (int i = 0; i < ddUsers.size(); i++) {
					  
					  JSONObject mjson2 = new JSONObject();
					  DdUser ddUser = ddUsers.get(i);
					  String noid = ddUser.getUid();
					  String delname = "";
					  if(!isNull(ddUser.getNoteNickname())){
						  delname = ddUser.getNoteNickname(); 
					  }else {
						  delname = ddUser.getNickname();  
					  }
					  String name_words = "";
					  //用户名永远取最后二位
					  if(delname.length()>2){
						  name_words = delname.substring(delname.length()-2);
					  }else {
						  name_words = delname;
					  }
					  
					  String avatar = "";
					  if(!isNull(ddUser.getAvatar())){
						  avatar = ddUser.getAvatar();
						  if(!avatar.startsWith("http")){
							  avatar = OssManager.getObjectUrl(avatar);
						  }
					  }
					  
					  // The key is the uid, or the mobile number when the uid is empty.
					  String laststr = "";
					  if(!isNull(ddUser.getUid())){
						  laststr = ddUser.getUid();
					  }else {
						  if(!isNull(ddUser.getMobile())){
							  laststr = ddUser.getMobile();
						  }else {
							  laststr = ddUser.getUid();
						  }
					  }
					  // The key's last character must be a digit, which picks one of ten colors.
					  // Example: a uid ending in "7" gets the eighth color, "#ff8e6b".
					  String color = (new String[]{"#ffb534", "#fd798f", "#b4d032", "#51c3d7", "#fa7878", "#a48e86",
							  "#9e8ebb", "#ff8e6b", "#82b9f6", "#4dc5a7"})[Integer.parseInt(laststr.substring(laststr.length()-1))];
					  
					  try {
						  
						  mjson2.put("uid", noid);
						  mjson2.put("avatar", avatar);
						  mjson2.put("avatar_words", name_words);
						  mjson2.put("nickname", delname);
						  mjson2.put("color", color);
						  
						  array1.put(mjson2);
					  } catch (JSONException e) {
						  e.printStackTrace();
					  }
				  }
			  }
			  try {
				  // The list goes in as a JSON string, not as a nested array.
				  mjson.put("selectedPersons", array1.toString());
			  } catch (JSONException e) {
				  e.printStackTrace();
			  }
			  CompletionHandler handler = jsApi.getCompleteHandler_h5AttendanceSelectMultiPerson();
			  if (handler != null) {
				  handler.complete(mjson.toString());
			  }
		  }
			break;
		}
	}
	
	/**
	 * Sends the location object as a JSON string under workAttendanceLocation along with the given
	 * type and keeps a copy in temp; the handler is null-checked because the page may not be
	 * waiting.
	 */
	private void getLocationDone(String location,String address,String save_lat,String save_lng,String type) {
		        JSONObject task = null;
		try {
			task = new JSONObject();
			task.put("name", location);
			task.put("location", address);
			task.put("latitude", save_lat);
			task.put("longitude", save_lng);
			temp = task;
			
			JSONObject taskjson = new JSONObject();
			taskjson.put("workAttendanceLocation", task.toString());
			taskjson.put("type", type);
        CompletionHandler handler = jsApi.getCompleteHandler_h5workAttendanceLocation();
		if (handler != null) {
			handler.complete(taskjson.toString());
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
		
	/**
	 * Answers the page with the plain strings "cancel" or "ok" and closes the dialog first in
	 * either case.
	 */
	private void revocationTransferDialog(JSONObject dataJson) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView msg = (TextView) window.findViewById(R.id.msg);
			title.setText("");
			try {
				msg.setText(dataJson.getString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
				(window.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("cancel");
					}
				});
				(window.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("ok");
					}
				});
	}

	
	@Override
	protected void setListener() {
		// A title passed as an extra is shown at once, ahead of any title from the page.
		if(!isNull(titleStr)){
			title.setText(titleStr);
		}
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title's left button follows the same path as the hardware back key.
				onKeyBack();
			}
		});

		// Loads the group's members once here for the export screen.
		if(groupinfo!=null){
			seluserss = AllUserDBClient.get(this, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(), groupinfo.getGroup_id());				
		}

	}
	
	@Override
	protected void loadUrlFailed() {
		super.loadUrlFailed();
		title.setText("");
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations from registerReloadRecevier; the null check covers the local
		// manager only.
		if(broadcastManager!=null){
			broadcastManager.unregisterReceiver(mReceiver);
		}
		unregisterReceiver(mReceiver1);
	}
	
	@Override
	protected void reloadUrl(){
		// Does nothing when no url has been set.
		if(!isNull(url)){
			loadUrl(url);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
  /**
   * Like the one-argument selOne, but also filters out post_uid when given, limits choices to the
   * canchooselist uids and returns through request code 12.
   */
  private void selOne(String groupid, String post_uid, ArrayList<String> idlist) {
  	PreferenceUtil.putString2(mContext, "tipofnoperson", "审批人");
  	Intent mIntent = new Intent(this, SelMemberFragmentActivity.class);
  	mIntent.putExtra("list_type", 1);
  	mIntent.putExtra("choiceType", 1);
  	ArrayList<String> defaultSelectIdList = new ArrayList<String>(1);
  	defaultSelectIdList.add(getCurrentUser().getId());
  	if(!isNull(post_uid)){
			defaultSelectIdList.add(post_uid);
		}
  	mIntent.putStringArrayListExtra("filterUidList", defaultSelectIdList);
  	if(!isNull(groupid)){
			
			groupinfo = GroupListDBClient.get(this).select(groupid, getCurrentUser().getId());
			mIntent.putExtra("groupinfo", groupinfo);
		}
  	mIntent.putStringArrayListExtra("canchooselist", idlist);
  	startActivityForResult(mIntent, 12);
	}
  
  private void h5GetAttendanceDayType(JSONObject dataJson) {
			
			String day_type = getJsonString(dataJson, "day_type");
			
			getAttendanceDayType(day_type);
		}
  /**
   * Offers rest day (id 0) and workday (id 1); the parsed day_type is used directly as the picker
   * index, and an empty or unparsable value selects workday.
   */
  public void getAttendanceDayType(String day_type) {
  	
		List<ListCategory> list = new ArrayList<ListCategory>();
		
		list.add(new ListCategory(0, "休息日"));
		list.add(new ListCategory(1, "工作日"));
		int selectedIndex = 0;
		int day_type_int = getIntegerFromString(day_type, 1);
		
		selectedIndex = day_type_int;
		
		SinglePicker<ListCategory> picker = new SinglePicker<ListCategory>(this,list);
		picker.setCanceledOnTouchOutside(true);
		picker.setSelectedIndex(selectedIndex);
		picker.setTitleText("日期类型");
		picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<ListCategory>() {
			@Override
			public void onItemPicked(int index, ListCategory item) {
				
				JSONObject task = new JSONObject();
				try {
					task.put("select_type", String.valueOf(item.getId()));
					task.put("select_name", item.getName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				CompletionHandler handler = jsApi.getCompleteHandler_h5GetAttendanceDayType();
				if (handler != null) {
					handler.complete(task.toString());
				}
			}
		});
		picker.show();
	}
  /**
   * Returns the default for empty or unparsable input. Example: "abc" with default 1 gives 1.
   */
  private int getIntegerFromString(String str,int default_size){
  	
  	int i = default_size;
  	if(!isNull(str)){
			try {
				i = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				
			}
		}
  	return i;
  }
	private void h5GetAttendanceYearMonth(JSONObject dataJson) {
			
			String cal_start = getJsonString(dataJson, "cal_start");
			
			String start_year = getJsonString(dataJson, "start_year");
			String start_month = getJsonString(dataJson, "start_month");
			this.getAttendanceYearMonth(cal_start, start_year, start_month);
		}
	/**
	 * Without cal_start the range starts at tomorrow's month, so a call on the last day of a year
	 * starts at January of the next year; the range ends ten years later in December.
	 */
	public void getAttendanceYearMonth(String cal_start,String start_year,String start_month) {
  	
		int curYear;
		int curMonth;
		int curDay;
		int day_type = 1;
		Calendar mCalendar = Calendar.getInstance();
		if(isNull(cal_start)){
			mCalendar.setTimeInMillis(System.currentTimeMillis()+24 * 60 * 60 * 1000L);
			
		}else {
			mCalendar = BaseUtil.TransCalendar2(cal_start);
		}
		curYear = mCalendar.get(Calendar.YEAR);
		curMonth = mCalendar.get(Calendar.MONTH) + 1;
		curDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		MyDatePicker picker = new MyDatePicker(this,1);
		// day_type is 1 here, so the range starts on the first day of the starting month.
		picker.setRangeStart(curYear, curMonth, day_type);
		picker.setRangeEnd(curYear + 10, 12, 31);
		// The page's start year and month are preselected when given; otherwise the range start
		// is.
		int selectLestartYear = getIntegerFromString(start_year, curYear);
		int selectLestartMonth = getIntegerFromString(start_month, curMonth);
		picker.setSelectedItem(selectLestartYear, selectLestartMonth);
		picker.setResetWhileWheel(true);
		picker.setOnDatePickListener(new MyDatePicker.OnYearMonthPickListener() {
			@Override
			public void onDatePicked(String year, String month) {
				
				JSONObject task = new JSONObject();
				try {
					task.put("select_year", year);
					task.put("select_month", month);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				CompletionHandler handler = jsApi.getCompleteHandler_h5GetAttendanceYearMonth();
				if (handler != null) {
					handler.complete(task.toString());
				}
			}
		});
		picker.show();
		
	}

	/**
	 * Uses the page's team_id when given and this activity's own team otherwise; count_before
	 * grows by one for the extra screen opened.
	 */
	private void doWhenAddNewAttendanceAction(JSONObject dataJson) {
		
		try {
			String auto_team_id = get(dataJson, "team_id");
			if(isNull(auto_team_id)){
				auto_team_id = team_id;
			}
			Intent intent = new Intent(mContext, AttendanceTypeChooseActivity.class)
			.putExtra("groupid", auto_team_id)
			.putExtra("count_before", countBefore+1)
			.putExtra("fromtoday", mIntent.getBooleanExtra("fromtoday", false));
			
			startActivity(intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * H5界面选择签到次数
	 */
	private void h5AttendanceSelectPCTimes(JSONObject dataJson) {
		
		String wifiArray = getJsonString(dataJson, "index");
		int index = 0;
		if (!isNull(wifiArray)) {
			try {
				index = Integer.parseInt(wifiArray);
			} catch (NumberFormatException e) {
				
			}
		}
		
		List<ListCategory> list = new ArrayList<ListCategory>();
//		0 不限次数   1,一次 2,两次 3，三次 4，４次，5，５次　６，６次７，７次８，８次９，９次１０，１０次
		list.add(new ListCategory(0, "不限次数"));
		for (int i = 1; i <= 10; i++) {
			list.add(new ListCategory(i, i+"次"));
		}
		
		ListCategory category = null;
		int selectedIndex = 0;
		SinglePicker<ListCategory> picker = new SinglePicker<ListCategory>(this,list);
		
		for (int i = 0; i < list.size(); i++) {
			category = list.get(i);
			if (index == category.getId()) {
				selectedIndex = i;
				break;
			}
		}
		picker.setCanceledOnTouchOutside(true);
		picker.setSelectedIndex(index);
		picker.setTitleText("签到次数");
		picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<ListCategory>() {
			@Override
			public void onItemPicked(int index, ListCategory item) {
				JSONObject wi = new JSONObject();
				try {
					wi.put("index", String.valueOf(item.getId()));
					wi.put("title", item.getName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CompletionHandler handler = jsApi.getCompleteHandler_h5AttendanceSelectPCTimes();
				if (handler != null) {
					handler.complete(wi.toString());
				}
			}
		});
		picker.show();
	}
	/**
	 * Opens a multi-person selector for choosing admins; the creator and every company manager are
	 * left out, and only the creator or a manager may proceed when a group is known.
	 */
	private void h5AttendanceSelectMultiPerson(JSONObject dataJson) {
		String groupid = getJsonString(dataJson, "team_id");
		String create_uid = getJsonString(dataJson, "create_uid");
		
		if(groupinfo==null){
			groupinfo = GroupListDBClient.get(this).select(groupid,getCurrentUser().getId());
		} 
		filterMultiUidList = new ArrayList<String>();
		if(!isNull(create_uid)){
			filterMultiUidList.add(create_uid);
		}
		if (mDdClient == null) {
			mDdClient = PersionDBClient.get(mappContext);
		}
		if(alluserClient == null){
			alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		}
		if(groupinfo!=null){
			String nodeid = groupinfo.getGroup_id();
			ArrayList<SimpleUser> allManager = alluserClient.getCompanyManager(getCurrentUser().getId(), nodeid);
			boolean isadmin = false;
			if(allManager!=null){
				for (SimpleUser simpleUser : allManager) {
					filterMultiUidList.add(simpleUser.getClient_id());
					
					if(simpleUser.getClient_id().equals(getCurrentUser().getId())){
						isadmin = true;
					}
				}
			}
			// A non-admin who is not the creator gets a permission toast and no selector.
			if(!getCurrentUser().getId().equals(create_uid) && !isadmin){
				ToastUtil.showToast(mContext, "您没有权限设置管理员");
				return;
				
			}
		}
		
		ArrayList<DdUser> default_selected_ddusers = new ArrayList<DdUser>();
		
		JSONArray array1 = getJSONArray(dataJson, "admin_list");
		
		// Admins already set are pre-picked only if they belong to the group and are not the
		// current user.
		if(array1!=null&&array1.length()>0){
			for (int i = 0; i < array1.length(); i++) {
				try {
					String select_uid = array1.getString(i);
					boolean isuser = allUserDBClient.isUserInGroup(getCurrentUser().getId(), select_uid, groupid); 
					if(isuser && !select_uid.equals(getCurrentUser().getId())){
						
						OneUser onesUer = allUserDBClient.getOnesUer(getCurrentUser().getId(), select_uid);
						DdUser ddUser = new DdUser(onesUer.getUid(),onesUer.getusercode(),onesUer.getNickname(),onesUer.getPinyin(),onesUer.getmobile(),onesUer.getAvatar(),onesUer.getAvatar_large(),onesUer.getis_activated(),onesUer.getnote_nickname(),"");
						
						default_selected_ddusers.add(ddUser);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Waits with a "please wait" toast while the contact table is still empty.
		if(mDdClient.isEmpty() ){
			ToastUtil.showToast(mContext, "请稍候");
			return;
		}
		
		ArrayList<String> filterCompanyIdList = new ArrayList<String>();
		
		String tips = groupinfo==null?"":groupinfo.getShort_nameOrNick_name() ;
		// Opens the selector with request code 321 and then loads the group's users in the
		// background, handing them to SelUserDataHolder once done.
		startSelAcvity(2000 , filterCompanyIdList, default_selected_ddusers, tips, false, 321);
		new GetAllUserTask().execute(groupid);	
	}
	
	/**
	 * Answers with the team name and a JSON-string list of every stored member of the team, using
	 * the same name, avatar and color rules as case 321; a uid not ending in a digit cannot be
	 * mapped to a color.
	 */
	private void h5AttendanceGetTeamMembers(JSONObject dataJson) {
		String groupid = getJsonString(dataJson, "team_id");
		//所有成员
		ArrayList<OneUser> users_group = AllUserDBClient.get(
				mappContext, getCurrentUser().getId()).getGroupUers(getCurrentUser().getId(), groupid);
		
		Group group = GroupListDBClient.get(this).select(groupid,getCurrentUser().getId());
		
		JSONArray array = new JSONArray();
		if(users_group != null && users_group.size()>0){
			for (int i = 0; i < users_group.size(); i++) {
				JSONObject mjson = new JSONObject();
				
				OneUser oneuser = users_group.get(i);
				String noid = oneuser.getUid();
				String delname = "";
				if(!isNull(oneuser. getnote_nickname())){
					delname = oneuser. getnote_nickname(); 
				}else {
					delname = oneuser.getNickname();  
				}
				String name_words = "";
				//取最后二位
				if(delname.length()>2){
					int size = delname.length();
					name_words = delname.substring(size-2);
				}else {
					name_words = delname;
				}
				
				String avatar = "";
				if(!isNull(oneuser. getAvatar())){
					avatar = oneuser. getAvatar();
					if(!avatar.startsWith("http")){
						avatar = OssManager.getObjectUrl(avatar);
					}
				}
				
				String laststr = "";
				if(!isNull(oneuser. getUid())){
					laststr = oneuser. getUid();
				}else {
					if(!isNull(oneuser. getmobile())){
						laststr = oneuser. getmobile();
					}else {
						laststr = oneuser. getUid();
					}
				}
				String color = (new String[]{"#ffb534", "#fd798f", "#b4d032", "#51c3d7", "#fa7878", "#a48e86", "#9e8ebb",
						"#ff8e6b", "#82b9f6", "#4dc5a7"})[Integer.parseInt(laststr.substring(laststr.length()-1))];
				
				try {
					
					mjson.put("uid", noid);
					mjson.put("avatar", avatar);
					mjson.put("avatar_words", name_words);
					mjson.put("nickname", delname);
					mjson.put("color", color);
					
					array.put(mjson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("teamName", group == null ? "" : group.getShort_nameOrNick_name());
			mjson.put("teamMembers", array.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CompletionHandler handler = jsApi.getCompleteHandler_h5AttendanceGetTeamMembers();
		if (handler != null) {
			handler.complete(mjson.toString());
		}
	}
	
	/**
	 * Each guide shows once: its preference flag is checked and then set before the guide is
	 * built, so a later call returns early.
	 */
	private void h5ListItemPosition(JSONObject dataJson) {
		
		String type = getJsonString(dataJson, "type");
		if("fill".equals(type)){
			
			boolean realvisible = PreferenceUtil.getBoolean2(mContext, "attendance_v2_setting_rule");
			if(realvisible){
				return;
			}
			PreferenceUtil.putBoolean2(mContext, "attendance_v2_setting_rule", true);
			HighlightArea beginLoc = new HighlightArea();
			beginLoc.height = 0;
			beginLoc.width = webView.getWidth();
			beginLoc.left = 0;
			beginLoc.top = webView.getHeight()/2;
			
			ImageView guide_sign = (ImageView) LayoutInflater.from(this).inflate(R.layout.guide_mode_layout, (ViewGroup) getWindow().getDecorView(),false).findViewById(R.id.img);
			guide_sign.setImageResource(R.drawable.guide_attsign_3_1);
			guide_sign.setPadding(0, 0, 0, 0);
			guide_sign.setScaleType(ImageView.ScaleType.CENTER);
			
		}else {
			boolean realvisible = PreferenceUtil.getBoolean2(mContext, "attendance_v2_rule_type");
			if(realvisible){
				return;
			}
			PreferenceUtil.putBoolean2(mContext, "attendance_v2_rule_type", true);
			int top = getJsonInt(dataJson, "top");
			int left = getJsonInt(dataJson, "left");
			int width = getJsonInt(dataJson, "width");
			int height = getJsonInt(dataJson, "height");
			int[] webviewLocation = new int[2];
			webView.getLocationOnScreen(webviewLocation);
			HighlightArea beginLoc = new HighlightArea();
			beginLoc.height = BaseUtil.dip2px(this, height);
			beginLoc.width = BaseUtil.dip2px(this, width);
			beginLoc.left = BaseUtil.dip2px(this, left);
			// The page sends dp values relative to the web view, so the top adds the web view's
			// on-screen y position to the converted offset.
			beginLoc.top = webviewLocation[1] + BaseUtil. dip2px(this, top);
			
			View view = LayoutInflater.from(this).inflate(R.layout.guide_mode_layout, (ViewGroup) getWindow().getDecorView(),false);
			ImageView guide_sign = (ImageView) view.findViewById(R.id.img);
			guide_sign.setImageResource(R.drawable.guide_attsign_type);
		}
	}
	
	/**
	 * Without a cached position the call is deferred: isCreateCompany is set and a fix is
	 * requested, and handleEvent calls this again when the location broadcast arrives.
	 */
	private void creatCompany() {
		Position position = getPosition();
		if (position == null) {
			isCreateCompany = true;
			getLocation();
		}else {
			String url = addCompanyWebService("companies");
			
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("fullname", nickName);
			map.put("shortname", notenickName);
			map.put("lng", getPosition().getLng());
			map.put("lat", getPosition().getLat());
			map.put("location", getPosition().getSitename());
			
			// Request id 316 links this call to the success and failure callbacks; the reply is
			// parsed into a list of groups.
			HttpRequest request = new HttpRequest(316, url,map) {
				@Override
				public Object parse(JSONObject json) throws DataParseException {
					return new GResult<Group>(json) {
						@Override
						public Group parse(JSONObject json) throws DataParseException {
							return new Group(json);
						}
					};
				}
			};
			
			this.getDataFromServer_OAuth(request);
		}
	}
	
	@Override
	public void callBackForServerData(HttpRequest request, String data) {
		super.callBackForServerData(request, data);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,BaseResult data) {
		super.callBackForServerSucess(request, data);
		JSONObject task = null;
	// Stores the new company locally: the current user is added as its admin, the group is saved
	// with the names sent in the request, other screens and the chat layer are told, and the page
	// receives the new company id.
	if (request.getId() == 316) {
			GResult<Group> result = (GResult<Group>) data;
			Group rs = result.getObjects().get(0);
			rs.setGroup_type(2);
			final GUser admin = new GUser();
			// Integer.valueOf requires the user id and group id to be numeric strings.
			admin.uid = Integer.valueOf(getCurrentUser().getId());
			admin.avatar=getCurrentUser().getAvatarbig();
			admin.avatar_thumb = getCurrentUser().getAvatar();
			admin.role="admin";
			admin.nickname = getCurrentUser().getNickname();
			admin.node_id = Integer.valueOf(rs.getGroup_id());
			admin.mobile = getCurrentUser().getMobile();
			admin.is_activated = 1;

			AllUserDBClient aDbClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
			aDbClient.insert(admin, getCurrentUser().getId());
		
			final String fullname = request.getParams().get("fullname");
			final String shortname = request.getParams().get("shortname");
			String parent_id = request.getParams().get("parent_id");

			rs.setNickname(fullname);
			rs.setShort_name(shortname);
			rs.setParent_id("0");
			rs.setGroup_type(2);
			String created_at_str = result.getCurrent_time();
			rs.setCreated_at(created_at_str);
			rs.setAdd_at(created_at_str);
			rs.setCompany_id(rs.getGroup_id());
			
			GroupListDBClient dbClient = ((GroupListDBClient.get(mappContext)));
			dbClient.insert(rs, getCurrentUser().getId());
			
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
			Intent intent = new Intent(); 
			intent.setAction("org.lanvavo.dingwork.company.create");
			intent.putExtra("groupids",rs.getGroup_id());
			intent.putExtra("groupname", fullname);
			broadcastManager.sendBroadcast(intent);	
			
			Intent notiintent = new Intent();
			notiintent.setAction("org.lanvavo.dingwork.creatgroup");
			notiintent.putExtra("addedgroup", rs);
			notiintent.putExtra("groupids",rs.getGroup_id());
			notiintent.putExtra("groupname", fullname);
			broadcastManager.sendBroadcast(notiintent);
			
			Group localg = rs;
			io.rong.imlib.model.Group group = new io.rong.imlib.model.Group(localg.getGroup_id(),localg.getNickname(),null);
			RongUserInfoManager.getInstance().setGroupInfo(group);
		
			getApplicationContext().addGroupInfo(rs);		
			// Records the time of the user's first company creation only; later creations leave it
			// unchanged.
			if(TextUtils.isEmpty(PreferenceUtil.getString2(mappContext, "group_create_time" + getCurrentUser().getId()))){
					PreferenceUtil.putString2(mappContext, "group_create_time" + getCurrentUser().getId(), BaseUtil.getnowdaytimestr());
			}
			
			task = new JSONObject();
			try {
				task.put("company_id", rs.getCompany_id());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CompletionHandler handler = jsApi.getCompleteHandler_h5CreateCompany();
			if (handler != null) {
				handler.complete(task.toString());
			}
		
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Only company creation shows the server message; other failed requests are ignored here.
		if (request.getId() == 316) {
			ToastUtil.showToast(mappContext, result.getMsg());
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		groupinfo = intent.getParcelableExtra("groupinfo");
		
		JSONObject mjson = new JSONObject();
		try {
			if(groupinfo!=null){
			mjson.put("team_id", groupinfo.getGroup_id());
			mjson.put("team_name", getCompanyShortName(groupinfo));
			}
			mjson.put("user_id", getCurrentUser().getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CompletionHandler handler = jsApi.getCompleteHandler_h5SelectGroup();
		if (handler != null) {
			handler.complete(mjson.toString());
		}
	}
	
	/**
	 * Builds the selector's user list off the main thread from the group's stored members, without
	 * the filtered uids, and stores it in SelUserDataHolder; the group list stays empty.
	 */
	private class GetAllUserTask extends AsyncTask<String, Void, Void> {

		private ArrayList<DdUser> dduserList = new ArrayList<DdUser>();
		private ArrayList<DdGroup> ddGroups = new ArrayList<DdGroup>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			String selGroupId = params[0];
			AllUserDBClient alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
			List<OneUser> alldbusers = alluserClient.getGroupUers(getCurrentUser().getId(), selGroupId);
			for (OneUser user : alldbusers) {
				
				boolean isfiltered = false;
				if(filterMultiUidList!=null){
					for (String filterID : filterMultiUidList) {
						// Each matched uid is removed so the filter list is consumed as it is
						// used; breaking right after the removal keeps the for-each loop from
						// going on over the changed list.
						if(user.getUid().equals(filterID)){
							isfiltered = true;
							filterMultiUidList.remove(filterID);
							break;
						}
					}
				}
				if(!isfiltered){
					DdUser duser = new DdUser(user.getUid(), user.getusercode(), user.getNickname(), user.getPinyin(),user.getmobile(), user.getAvatar(), user.getAvatar_large(), user.getis_activated(),user.getnote_nickname(), "");
					dduserList.add(duser);
				}
			}
			if (dduserList != null && dduserList.size() > 0) {
				String name = "";
				for (DdUser user : dduserList) {
					// Users without pinyin get a sort letter from their note nickname, or their
					// nickname when there is none.
					if(isNull(user.getPinyin())){
						if(!isNull(user.getNoteNickname())){
							name = user.getNoteNickname();
						}else {
							name = user.getNickname();
						}
						String letter = BaseUtil.getLetter(name);
						user.setPinyin(letter);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			SelUserDataHolder.getInstance().setData(ddGroups, dduserList);
		}

	}
	
	
	
}
