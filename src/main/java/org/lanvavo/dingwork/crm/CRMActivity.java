/*
 * Hosts the CRM web pages in a web view and answers the page's bridge calls with native screens
 * and data. The static startAction overloads write extras into an Intent, getExras reads them back
 * into fields, and onCreate turns the "type" extra into a page path through fullCRMUrl. Bridge
 * calls reach otherMothdForH5, which dispatches by method name. Many handlers start another
 * activity, and onActivityResult turns the returned extras into JSON handed to a completion
 * handler from jsApi or to webView.callHandler. A location receiver and an EventBus subscription
 * registered in onCreate must be released in onDestroy, and the share fields set by showInviteMenu
 * are read later by send_chat.
 */
package org.lanvavo.dingwork.crm;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirobex.ddjni.JniUtils;
import com.brirobex.map.activity.MapPoiActivity;
import com.brirobex.map.entity.MapPoi;
import com.brirobex.selectuser.entity.DdUser;
import com.brirobex.share.DdShareManager;
import com.guideview.GuideView;
import com.guideview.ViewInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.VerifyPersionActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.ChatMsgInfo;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.fragment.LianxirenFragment2;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.SharePopWindowView;

import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtil;

/**
 * webView, jsApi, url, groupinfo, mContext, mappContext and title are used here without being
 * declared in this class, so they come from CommonWebActivity or above.
 */
public class CRMActivity extends CommonWebActivity {

	/**
	 * Kept as a field so onDestroy can unregister the same instance that registerReloadRecevier
	 * registered.
	 */
	private BroadcastReceiver mReceiver1;
    /**
     * Same as locsuccess except for the flag: both refresh position from getPosition, and only
     * mloc_fail tells the two outcomes apart.
     */
    private void locfailed() {// 定位失败
        mloc_fail = true;
        position = getPosition();
    }

    /**
     * Listens for the app's location action and two Wi-Fi actions, but handleEvent acts only on
     * the location action, so the Wi-Fi intents are received and ignored.
     */
    private void registerReloadRecevier() {

        // 注册要接收的消息
        IntentFilter intentFilter = new IntentFilter("org.lanvavo.dingwork.location");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Registered on the activity, so the unregisterReceiver call in onDestroy has to balance
        // it or the receiver outlives the screen.
        registerReceiver(mReceiver1, intentFilter);

    }
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.location".equals(action)) {
            // A missing "success" extra defaults to false, so such a broadcast is handled as a
            // failure and shows the disable_location toast.
            boolean isSuccess = intent.getBooleanExtra("success", false);
            if (isSuccess) {
                locsuccess();
            } else {
                locfailed();
                ToastUtil.showLongToast(mappContext, R.string.disable_location);
            }
        }
    }

	@Override
	protected void reloadUrl(String url) {
        // The url argument is not passed on; the page is asked to reload itself through the
        // h5ReloadUrl handler, with no arguments and no callback.
        webView.callHandler("h5ReloadUrl", new Object[0], null);
	}

    /**
     * Replaces this screen with a fresh instance built from the current fields and the customerid
     * extra. The seven-argument overload resets count_before and list type to 1 and scan data and
     * user id to empty. Both animation ids are none, so nothing is animated before leftInRightOut
     * runs.
     */
    protected void openOtherUrl(String url) {
        finish();
        overridePendingTransition(R.anim.none, R.anim.none);
        startAction(this, groupinfo, titlestr, entry, type, category, getIntent().getStringExtra("customerid"));
        leftInRightOut();
    }

    private void getLocationAttendance() {
        boolean flag = true;
        regetloc = true;
        if (flag) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 103 is matched in onRequestPermissionsResult, which starts the
                // location fetch once the permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 103);
            } else {
                // The permission is already held, so the location fetch starts right away.
                getApplicationContext().nowgetlocation();
            }
        } else {
            position = getPosition();
            String lng = position.getLng();
            String lat = position.getLat();
            // A longitude string that starts with "0", such as "0" or "0.0", counts as no fix.
            if (lng.startsWith("0")) {
                locfailed();
            } else {
                locsuccess();
            }
        }
    }

    private void locsuccess() {
        mloc_fail = false;
        position = getPosition();
    }
    /**
     * Set each time getLocationAttendance runs.
     */
    private boolean regetloc;
    /**
     * True after a failed location broadcast and false after a successful one.
     */
    private boolean mloc_fail;
    /**
     * The last Position read from getPosition, refreshed on each location broadcast.
     */
    private Position position;

	public static final String PERSON = "person";
	public static final String COMPANY = "company";

	private PopupWindow mWindow;
	private String type;
	private String entry;
	private String category;
	private com.guideview.GuideViewHelper guideViewHelper;
	
	/**
	 * Request codes matched in onActivityResult; codes 32 and 3 are matched there as bare numbers.
	 */
	private final int REQUEST_ADD_SHARE = 200;
	private final int REQUEST_IMPORT = 300;
	private final int REQUEST_CUSTOMER = 215;
	private final int CODE_LOCATION = 216;
	private final int REQUEST_OCRCARD = 217;
	/**
	 * Looked up lazily in h5GetDefaultInfo from userId and reused afterwards.
	 */
	private OneUser userinfo;
	/**
	 * From the "list_type" extra, defaulting to 1; a value of 0 forces department_next to 0 in
	 * h5GetDefaultInfo.
	 */
	private int listType;
	/**
	 * Starts as the "userid" extra, but showInviteMenu overwrites it with the page's user_id.
	 */
	private String userId;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so a non-activity context such as a service can start the
     * screen. type must be non-null because equals is called on it, and "3" also sets web_intop.
     * scan_data, list_type and count_before are not set, so getExras and fullCRMUrl fall back to
     * their defaults of 1 and null.
     */
    public static void startActionFromservie(Context context, Group group, String titlestr, String entry, String type, String category, String customerid) {
        Intent intent = new Intent(context, CRMActivity.class);
        intent.putExtra("groupinfo", group);
        intent.putExtra("title", titlestr);
        intent.putExtra("entry", entry);
        intent.putExtra("type", type);
        if (type.equals("3"))
            intent.putExtra("web_intop", true);
        intent.putExtra("customerid", customerid);

        intent.putExtra("category", category);
        intent.putExtra("has_bottom_line", false);
        // A "search" entry adds a search view whose own page is addsearchpage under the same
        // category.
        if (entry != null && entry.equals("search")) {
            intent.putExtra("has_search_view", true);
            intent.putExtra("search_url", H5UrlFactory.getH5CRMFullHttpUrl(category, "addsearchpage/"));
            intent.putExtra("search_hint", "搜索手机号/名字");
            intent.putExtra("search_web_show_first", true);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Each shorter overload forwards to the eleven-argument one, using "" for missing strings and
     * 1 for missing list type and count_before.
     */
    public static void startAction(Context context, Group group, String titlestr, String type, String category, int listtype, String userId) {
        startAction(context, group, titlestr, "", type, category, "", "",listtype, userId,1);
    }

    public static void startAction(Context context, Group group, String titlestr, String entry, String type, String category, String customerid) {
        startAction(context, group, titlestr, entry, type, category, customerid, "",1,"",1);

    }

    public static void startAction(Context context, Group group, String titlestr, String entry, String type, String category) {
        startAction(context, group, titlestr, entry, type, category, "", "",1,"",1);
    }

    public static void startAction(Context context, Group group, String titlestr, String entry, String type, String category,int count_before) {
        startAction(context, group, titlestr, entry, type, category, "", "",1,"",count_before);
    }


    public static void startAction(Context context, Group group, String titlestr, String entry, String type, String category, String customerid, String scanData,int count_before) {
        startAction(context, group, titlestr, entry, type, category, customerid, scanData, 1, "", count_before);
    }


    /**
     * No FLAG_ACTIVITY_NEW_TASK is added here, so context needs to be an Activity;
     * startActionFromservie covers other callers.
     */
    public static void startAction(Context context, Group group, String titlestr, String entry, String type, String category, String customerid, String scanData,int listType, String userId,int count_before) {
        Intent intent = new Intent(context, CRMActivity.class);
        intent.putExtra("groupinfo", group);
        intent.putExtra("title", titlestr);
        intent.putExtra("entry", entry);
        intent.putExtra("customerid", customerid);
        intent.putExtra("userid", userId);

        intent.putExtra("type", type);

        intent.putExtra("category", category);

        intent.putExtra("has_bottom_line", false);
        if (entry != null && entry.equals("search")) {
            intent.putExtra("has_search_view", true);
            intent.putExtra("search_url", H5UrlFactory.getH5CRMFullHttpUrl(category, "addsearchpage/"));
            intent.putExtra("search_hint", "搜索手机号/名字");
            intent.putExtra("search_web_show_first", true);
        }
        intent.putExtra("scan_data", scanData);
        intent.putExtra("list_type", listType);
        // count_before becomes the close query parameter of the manual-add page, and the add flows
        // pass it on increased by one.
        intent.putExtra("count_before",count_before);

        context.startActivity(intent);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// fullCRMUrl reads type, entry and category, which only getExras sets, so it relies on
		// them being filled in before this point.
		super.onCreate(savedInstanceState);
		uploadFileCategory = "15";
        registerReloadRecevier();
        getLocationAttendance();
        fullCRMUrl();
		isShowDialog = false;
		// Lets onCloseEvent receive posted SimpleUser events; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	/**
	 * Maps type to a page path under category and loads it. A null or unknown type loads nothing.
	 * Example: type "1", entry "scan", count_before 2 gives close "?close=2&type=scan" and path
	 * "manualadd?close=2&type=scan". Entry "apply" gives "manualadd?close=2", and then
	 * "&type=scan" is appended.
	 */
	private void fullCRMUrl() {
		if (isNull(type)) {
			return;
		}
		String childUrl = "";
		switch (type) {
		case "1":
			String close = "?close="+getIntent().getIntExtra("count_before",1);
			if (entry != null && entry.equals("scan")) {
				// close always holds "?" by now, so "&" is the separator chosen.
				close = close + (close.contains("?") ? "&" : "?") + "type=scan";
			}
			childUrl = "manualadd" + close;
			if (entry != null && entry.equals("apply")) {
				childUrl = childUrl + (!childUrl.contains("?") ? "?" : "&") + "type=scan";
			}
			break;
		case "2":
		case "8":
			childUrl = "customerlist";
			break;
		case "3":
			childUrl = "customerdetails/" + getIntent().getStringExtra("customerid") + "/fromapp";
			break;
		case "9":
			childUrl = "writefollow/3/" + getIntent().getStringExtra("customerid");
			break;
		case "4":
			childUrl = "statisticsleader/date";
			break;
		case "5":
			childUrl = "statisticsleader/month";
			break;
		// "6" has no break and falls through to "7"; both open the statistics page.
		case "6":

		case "7":
			childUrl = "statistics";
			break;
		default:
			break;
		}

		if (!isNull(childUrl)) {
			url = H5UrlFactory.getH5CRMFullHttpUrl(category, childUrl);
			loadUrl(url);
		}
		// Runs even when nothing was loaded, in which case it logs whatever url already held.
		Logger.logDebug("CRMurl", url);
	}

	@Override
	protected void getExras() {
		// Reads back the extras written by startAction and startActionFromservie; list_type falls
		// back to 1 when a caller did not set it.
		super.getExras();
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		entry = getIntent().getStringExtra("entry");
		type = getIntent().getStringExtra("type");
		category = getIntent().getStringExtra("category");
        listType = getIntent().getIntExtra("list_type", 1);
        userId = getIntent().getStringExtra("userid");
	}

	@Override
	public void otherMothdForH5(String method, JSONObject args) {
		// The base class sees every method first; names it does not know and none below match are
		// ignored.
		super.otherMothdForH5(method, args);
		if ("h5SetTitleName".equals(method)) {
			h5SetTitleName(args);
		} else if ("showMenuList".equals(method)) {
			h5RightShow(args);
		} else if ("chooseSomeone".equals(method)) {
			chooseSomeone(args);
		} else if ("h5GetUserList".equals(method)) {
			h5GetUserList(args);
		} else if ("h5ConnectCustomer".equals(method)) {
			h5ConnectCustomer(args);
		} else if ("h5AddFriend".equals(method)) {
			h5AddFriend(args);
		} else if ("h5GetLocationInfo".equals(method)) {
			h5GetLocationInfo(args);
		} else if ("h5ShareAction".equals(method)) {
			showInviteMenu(args);
		} else if ("h5GetCustomerInfo".equals(method)) {
			h5GetCustomerInfo(args);
		} else if ("h5ListItemPosition".equals(method)) {
			h5ListItemPosition(args);
		} else if ("h5AddCustomer".equals(method)) {
			// The add screen gets count_before plus 1 plus from_search; for example count_before 1
			// and from_search 1 give 3.
			AddCustomerChooseActivity.startAction(this, groupinfo, category,getIntent().getIntExtra("count_before", 1)+1+getJsonInt(args,"from_search"));
		} else if ("h5GotoHomePage".equals(method)) {
			h5GotoHomePage(args);
		} else if ("h5SendCustomerData".equals(method)) {
			h5SendCustomerData(args);
		} else if ("h5CustomerFollowEnd".equals(method)) {
			h5CustomerFollowEnd(args);
		}
	}

	/**
	 * "args" carries a JSON string, not an object, so it is parsed again and flattened into a
	 * string map. JSONObject.getString coerces numbers and booleans to their text form. Only
	 * groupinfo goes into the department list passed on.
	 */
	private void h5SendCustomerData(JSONObject args) {
		if (args.has("args")) {
			try {
				HashMap<String,String> info = new HashMap<String, String>();
				JSONObject data = new JSONObject(args.getString("args"));
				Iterator<String> iterator = data.keys();
				while (iterator.hasNext()){
					String key = iterator.next();
					info.put(key,data.getString(key));
				}
				ArrayList<Group> all = new ArrayList<Group>();
				all.add(groupinfo);
				AddCustomerChooseDepartmentActivity.startAction(mContext, "add_customer", info, all,getIntent().getIntExtra("count_before",1)+1);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * "0" opens a user home page, "1" and "2" open a group home page with view type 2 and 1, and
	 * "3" opens the member chooser; other values do nothing.
	 */
	private void h5GotoHomePage(JSONObject args) {
		String type = getJsonString(args, "type");
		String id = getJsonString(args, "id");
		if ("0".equals(type)) {
			Intent intent = new Intent(mContext, HomePageActivity.class);
			intent.putExtra("useridstr", id);
			startActivity(intent);
		} else if ("1".equals(type)) {
			Intent intent = new Intent(mContext, GroupHomePageActivity.class);
			intent.putExtra("groupidstr", id);
			intent.putExtra("type", 2);
			mContext.startActivity(intent);
		}else if("2".equals(type)){
			Intent intent = new Intent(mContext, GroupHomePageActivity.class);
			intent.putExtra("groupidstr", id);
			intent.putExtra("type", 1);
			mContext.startActivity(intent);
		}else if("3".equals(type)){
			// this.type is written out because the local type read from args shadows the field.
			CRMChooseSomeoneActivity.startAction(mContext,groupinfo,this.type,category,0);
		}
	}

	private void h5CustomerFollowEnd(JSONObject args) {
		String type = getJsonString(args,"type");
		// Sent through LocalBroadcastManager, so only receivers in this process that registered
		// for that action get it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingwork.firstpage.showguide").putExtra("type",type));
	}

	@Override
	protected boolean onKeyBack() {
		// Back first closes a visible guide overlay and consumes the key, so the page is not left
		// while the overlay shows.
		if (guideViewHelper != null && guideViewHelper.isShowing()){
			guideViewHelper.dismiss();
			return true;
		}
		return super.onKeyBack();
	}

	/**
	 * The page sends an element's box in dp relative to the web view; each value is converted to
	 * px. The y offset adds the web view's on-screen top so the highlight lines up; for example, a
	 * top that converts to 40 px with the web view at y 150 gives offsetY 190. x gets no such
	 * offset.
	 */
	private void h5ListItemPosition(JSONObject args) {
		String type = getJsonString(args,"type");
		int top = getJsonInt(args,"top");
		int left = getJsonInt(args,"left");
		int width = getJsonInt(args,"width");
		int height = getJsonInt(args,"height");
		int[] webviewPosition = new int[2];
		webView.getLocationOnScreen(webviewPosition);
		ViewInfo guideItem = new ViewInfo();
		guideItem.height = BaseUtil.dip2px(this,height);
		guideItem.width = BaseUtil.dip2px(this,width);
		guideItem.offsetX = BaseUtil.dip2px(this,left);
		guideItem.offsetY = webviewPosition[1]+BaseUtil.dip2px(this,top);
		guideItem.paddingX = 5;
		guideItem.paddingY = 5;
		// Shown only while LianxirenFragment2.guideType is nonzero; any tap on the overlay resets
		// it to 0, so the guide is not shown again until it is set again.
		if (LianxirenFragment2.guideType != 0){
			View guideview = LayoutInflater.from(this).inflate(R.layout.guide_mode_layout, (ViewGroup) getWindow().getDecorView(),false);
			ImageView img = (ImageView) guideview.findViewById(R.id.img);
			img.setImageResource(R.drawable.guide_crm_list_customer_end);
			guideViewHelper = new com.guideview.GuideViewHelper(this)
					.addView(guideItem, new com.guideview.style.BottomStyle(guideview,10))
					.type(com.guideview.LightType.Rectangle)
					.showAll()
					.onDismiss(new GuideView.OnDismissListener() {
						@Override
						public void dismiss() {

						}

						@Override
						public void areaClick(boolean isInside) {
							LianxirenFragment2.guideType = 0;
						}
					});
			guideViewHelper.show();
		}
	}

	/**
	 * "phone" opens the phone picker, whose result is handled under REQUEST_CUSTOMER. "scan" reads
	 * the scan_data extra: for the apply entry it is a flat object that must hold "name", and
	 * otherwise it is a recognition result whose first result_list entry must have code 0. Both
	 * reply through sendCustomerInfoToWeb.
	 */
	private void h5GetCustomerInfo(JSONObject args) {
		String type = getJsonString(args, "type");
		if (type.equals("phone")) {
			AddPhoneToCustomerActivity.startActionForResult(this, 0, groupinfo,category, REQUEST_CUSTOMER);
		} else if (type.equals("scan")) {
			String data = getIntent().getStringExtra("scan_data");
			if ("apply".equals(entry)){
				try {
					JSONObject info = new JSONObject(data);
					if (info.has("name"))
						sendCustomerInfoToWeb(info);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}else {
				try {
					JSONObject info = new JSONObject(data);
					// Only the first entry of result_list is used; an empty list shows the failure
					// toast.
					if (info.has("result_list") && info.getJSONArray("result_list").length() > 0 && info.getJSONArray("result_list").getJSONObject(0).getInt("code") ==0)
						sendCustomerInfoToWeb(info.getJSONArray("result_list").getJSONObject(0).getJSONArray("data"));
					else
						ToastUtil.showToast(mContext, "名片识别失败");
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Signs the page's request parameters. A 16-character nonce and a 10-digit timestamp are added
	 * first, so both are signed. All keys are then sorted by TreeMap in natural string order,
	 * empty values are skipped, the pairs are joined with "&", and the lowercase JNI MD5 of that
	 * string is stored as "sign".
	 */
	private void h5NetReqParamsEncrypt(JSONObject param) {
		if (param != null) {
			Logger.logDebug("encryptstart", param.toString());
			String nonce = BaseUtil.getRandomString(16);
			String timestamp = String.valueOf(System.currentTimeMillis());
			// Cutting a 13-digit millisecond value to its first 10 digits drops the last three
			// digits, which gives whole seconds.
			if (timestamp.length() > 10)
				timestamp = timestamp.substring(0, 10);
			try {
				param.put("nonce", nonce);
				param.put("timestamp", timestamp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Iterator<String> iterator = param.keys();
			SortedMap<String, String> temp_param_map = new TreeMap<String, String>();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = param.optString(key);
				temp_param_map.put(key, value);
			}
			// Example: {"b":"2","a":"1","c":""} with nonce N and timestamp T gives
			// "a=1&b=2&nonce=N&timestamp=T"; c is left out because it is empty.
			String full_param_str = "";
			Set<Map.Entry<String, String>> entrySet = temp_param_map.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();
				if (isNull(entry.getValue())) {
					continue;// 排除为空的字符串
				}
				full_param_str += "&" + key + "=" + entry.getValue();
			}

			// Drops the leading "&". The timestamp is always a non-empty run of digits, so there
			// is always at least one pair to cut from.
			full_param_str = full_param_str.substring(1);
			Logger.logDebug("encryptfinish", full_param_str);
			JniUtils.getInstance(this);
			String md5 = JniUtils.getJniMd5String(full_param_str).toLowerCase();
			try {
				// sign is added after the string was built, so it is not part of what is hashed.
				param.put("sign", md5);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			wendu.dsbridge.CompletionHandler call = jsApi.getCompleteHandler_h5NetReqParamsEncrypt();
			// The signed parameters go back through the pending completion handler; with no
			// handler there is no one to answer.
			if (call != null)
				call.complete(param.toString());
		}
	}

	private void h5GetLocationInfo(JSONObject args) {
		String isOpen = getJsonString(args, "isOpen");
		// "1" opens the map picker, and its result comes back through CODE_LOCATION to
		// getLocationDone; any other value answers at once from the cached position.
		if (!isNull(isOpen) && isOpen.equals("1")) {
			JSONObject json = getJSONObject(args, "selectedLocation");
			Intent locationIntent = new Intent(this, MapPoiActivity.class);
			locationIntent.putExtra("rightstr","确定");
			locationIntent.putExtra("titlestr", "位置");
			locationIntent.putExtra("has_search", false);
			startActivityForResult(locationIntent, CODE_LOCATION);
		} else {
			Position pList = getPosition();
			if (pList == null)
				getLocationDone("","","","");
			else
				getLocationDone(pList.getLocationName(), pList.getDistrict(), pList.getLat(), pList.getLng());
		}
	}

	/**
	 * The page receives selectedLocation as a nested JSON string, not an object. An empty
	 * coordinate or one equal to "0" sends "" instead, so a null Position from getPosition also
	 * ends up as "".
	 */
	private void getLocationDone(String locname, String locdis, String lat, String lng) {
		try {
			JSONObject point = new JSONObject();
			point.put("name", locname);
			point.put("location", locdis);
			point.put("latitude", lat);
			point.put("longitude", lng);

			JSONObject json = new JSONObject();
			if (isNull(lng) || isNull(lat) || lng.equals("0") || lat.equals("0")) {
				json.put("selectedLocation", "");
			} else
				json.put("selectedLocation", point.toString());

			wendu.dsbridge.CompletionHandler call = jsApi.getCompleteHandler_h5GetLocationInfo();
			if (call != null)
				call.complete(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void h5AddFriend(JSONObject args) {
		String extra = getJsonString(args, "extra");
		String type = getJsonString(args, "type");
		// An empty type or "add" opens the verification screen for the uid in "extra" with origin
		// 7. Other types are "invite", which sends an SMS, and "import" and "share", which open
		// AddCustomerActivity for a result in mode 1 and mode 2; any other value does nothing.
		if (!isNull(type) && !type.equals("add")) {
			if (type.equals("invite")) {
				String phoneto = getJsonString(args, "phone");
				// The SMS text is the invite title formatted with the current user's nickname,
				// followed by the invite content string.
				String title = String.format(getResources().getString(R.string.share_invite_tile), getCurrentUser().getNickname());
				title += getResources().getString(R.string.share_invite_content);
				BaseUtil.sendMsg(mContext, phoneto, title);
			} else if (type.equals("import")) {
				String id = getJsonString(args, "customer_id");
				String size = getJsonString(args, "entrance");
				AddCustomerActivity.startActionForesult(this, category, groupinfo, id, size, 1, REQUEST_IMPORT);
				// entranceType is inherited state; the bottom-in animation is used only when it is
				// "1".
				if ("1".equals(entranceType))
					bottomIn();
			} else if (type.equals("share")) {
				String customerid = getJsonString(args, "customer_id");
				AddCustomerActivity.startActionForesult(this, category, groupinfo, customerid, entranceType, 2, REQUEST_ADD_SHARE);
			}

		} else {
			Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
				intent.putExtra("bgroup", false);
			intent.putExtra("uid", extra);
			intent.putExtra("origin", 7);
			startActivity(intent);
		}
	}

	/**
	 * type: chat->聊天，call->电话
	 */
	private void h5ConnectCustomer(JSONObject args) {
		String type = getJsonString(args, "type");
		String uid = getJsonString(args, "extra");
		// A local lookup supplies the nickname for chat; an unknown uid gives an empty name.
		SimpleUser userbyuid = PersionDBClient.get(getApplicationContext()).getuserbyuid(uid);

		switch (type) {
		case "chat":
			DingdingApplication.startPrivateChat(mContext, uid, userbyuid != null ? userbyuid.getNickname() : "");
			break;
		case "call":
			gotocall(uid, "3", userbyuid);
			break;
		}
	}

	/**
	 * Does nothing here; subclasses can override it to place the call.
	 */
	protected void gotocall(String uid, String entrance, SimpleUser userbyuid) {
	}

	@Override
	protected void h5GetDefaultInfo(JSONObject args) {
		/**
		 * group_is_leader	"当前组织架构下当前用户是否是秘书，1->是，0->否"</br>
		 * group_is_creater	"当前组织架构下当前用户是否是创建者，1->是，0->否"</br>
		 * department_next	"是否需要应该点击 列表中的部门进入下一视图,1->需要，0->不需要"</br>
		 * department_is_leader	"当前部门下当前用户是秘书/负责人 时，才需要调用部门分布统计 1->有，0->无"</br>
		 * department_multi	"部门如果不能切换 那么部门多不多，1->多，0->不多"</br>
		 * department_id	"当切换部门的时候 给我部门id就行了 部门名等我本地搞"</br>
		 * member_id		"成员id"</br>
		 * member_name	"成员姓名"</br>
		 * version	"版本号"</br>
		 * user_id		"当前登录用户的ID"</br>
		 * user_name		"当前登录用户名字"</br>
		 * group_id		"当前公司(群)ID"</br>
		 * group_name	"当前公司(群)名"</br>
		 */
		JSONObject info = new JSONObject();
		try {
			Group group = null;
			int group_leader = 0;
			int group_creater = 0;

			if (groupinfo != null) {
				// The group is looked up by groupinfo's real company id, not taken from groupinfo
				// itself.
				group = GroupListDBClient.get(this).select(groupinfo.getRealCompany_id(), getCurrentUser().getId());
			}
			if (group != null) {
				AllUserDBClient db = AllUserDBClient.get(this, getCurrentUser().getId());
				String role = db.getRole(getCurrentUser().getId(), group.getGroup_id());
				// "admin" sets group_creater to 2 and "leader" sets group_leader to 1. Either one
				// makes group_is_leader "1", and only admin makes group_is_creater "1".
				if ("admin".equals(role)) {// 管理员
					group_creater = 2;
				} else if ("leader".equals(role)) {// 负责人
					group_leader = 1;
				} else {
					group_creater = 0;
				}
			}

			info.put("user_id", getCurrentUser().getId());
			info.put("user_name", getCurrentUser().getNickname());
			info.put("group_id", group != null ? group.getGroup_id() : "");
			info.put("group_name", group != null ? group.getShort_nameOrNick_name() : "");
			info.put("group_is_leader", group != null && (group_leader != 0 || group_creater != 0) ? "1" : "0");// 是否是领导
			info.put("group_is_creater", group != null && group_creater == 2 ? "1" : "0");// 是否是创建者
			info.put("version", getVersionString());// 版本

			boolean department_multi = false;//不是负责人才判断多不多
			boolean department_is_leader = false;
			info.put("list_type", listType);

			if (groupinfo != null) {
				// all starts as the user's joined departments. Each department removes its parent
				// from all, which leaves only departments that are not the parent of another
				// joined one. For example, with A and its child B joined, B removes A and all
				// becomes [B]. The loop walks allgroups and removes from the separate all list,
				// and break leaves the inner loop right after a removal.
				ArrayList<Group> allgroups = getRealDepartmentFromAllGroups();
				ArrayList<Group> all = new ArrayList<>();
				ArrayList<Group> leaders = new ArrayList<>();
				all.addAll(allgroups);

				for (Group group2 : allgroups) {
					for(Group group1 : all){
						if (group2.getParent_id().equals(group1.getGroup_id())){
							all.remove(group1);
							break;
						}
					}
					// Recomputed on every pass, so after the loop it reflects the final size of
					// all.
					department_multi = all.size() > 1;
					{
						boolean isleader = AllUserDBClient.get(mContext, getCurrentUser().getId()).isUserLeaderInGroup(getCurrentUser().getId(), getCurrentUser().getId(), group2.getGroup_id());
						if (isleader) {
							leaders.add(group2);
						}
					}
				}
				// For a department-type groupinfo, multi is true only when more than one entry of
				// all lies under it; for example, leaves L1 and L2 both under it make oneCount 2.
				// An empty all keeps the earlier value.
				if (groupinfo.getGroup_type() == 1){
					int oneCount = 0;
					for (Group group1 : all){
						boolean result = isSubGroup(group1,groupinfo);
						if (result)
							oneCount++;
						if (oneCount > 1) {
							department_multi = true;
							break;
						}else {
							department_multi = false;
						}
					}
				}
				String dId = getJsonString(args, "department_id");
				if (!isNull(dId)){
					// This replaces the groupinfo field itself, so the checks below and every
					// later call use the department the page asked for. An id missing from the local
					// store leaves groupinfo as it was.
					Group dGroup = GroupListDBClient.get(mContext).select(dId, getCurrentUser().getId());
					if (dGroup != null)
						groupinfo = dGroup;
				}
				for (Group group1: leaders){
					// isSubGroup also matches equal ids, so leading the department itself counts,
					// as well as leading any ancestor or descendant of it.
					if (isSubGroup(groupinfo,group1) || isSubGroup(group1,groupinfo)){
						department_is_leader = true;
						break;
					}
				}

				// For type "1", a single main department is reported only when multi is false. The
				// iterator simply ends on the last entry of all.
				if ("1".equals(type)) {
					Group mainGroup = null;//主部门
					if(all.size() !=  0){
						if (department_multi == false){
							Iterator<Group> it = all.iterator();
							while (it.hasNext()){
								mainGroup = it.next();
							}
						}
					}

					info.put("department_id", mainGroup != null ? mainGroup.getGroup_id(): "");//主部门
					info.put("department_name", mainGroup != null ? mainGroup.getNickname(): "");//主部门
					info.put("department_is_leader", department_is_leader ? "1" : "0");

				} else {
					// For a company-type groupinfo, leading any department is enough; department
					// id and name are sent only for a department-type groupinfo.
					if (groupinfo.getGroup_type() == 2 && !leaders.isEmpty()) //公司类型，负责部门才有部门
						department_is_leader = true;
					info.put("department_is_leader", department_is_leader ? "1" : "0");
					info.put("department_id", groupinfo != null && groupinfo.getGroup_type() == 1 ? groupinfo.getGroup_id() : "");
					info.put("department_name", groupinfo != null && groupinfo.getGroup_type() == 1 ? groupinfo.getNickname() : "");// 当前部门(公司)名
				}
			}

			// Group leaders and admins always get department_multi 0.
			if ("1".equals(info.getString("group_is_leader"))){
				department_multi = false;
			}

			info.put("department_multi", department_multi ? 1 : 0);

			if (userinfo == null && !isNull(userId)){
				AllUserDBClient db = AllUserDBClient.get(mContext,getCurrentUser().getId());
				userinfo = db.getOnesUer(getCurrentUser().getId(), userId);
			}

			info.put("member_id", userinfo != null ? userinfo.getUid() : "");// 成员id
			info.put("member_name", userinfo != null ? userinfo.getNickname() : "");// 成员名
            // For example, listType 1, multi false, group_is_leader "0" and department_is_leader
            // "1" give 1; listType 0 always gives 0.
            info.put("department_next", listType != 0 && (department_multi || "1".equals(info.getString("group_is_leader")) || "1".equals(info.getString("department_is_leader"))) ? 1:0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject data = new JSONObject();
		try {
			data.put("data", info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String obj = data.toString();
		wendu.dsbridge.CompletionHandler call = jsApi.getCompleteHandler_h5GetDefaultInfo();
		if (call != null)
			call.complete(obj);
	}

	/**
	 * Walks up group's parent chain, one local store lookup per step, until a parent or the group
	 * itself has group1's id. It returns false at a missing group, an empty parent or parent "0",
	 * so a top-level group never matches, even against itself.
	 */
	private boolean isSubGroup(Group group , Group group1){
		if (group == null || isNull(group.getParent_id()) || group.getParent_id().equals("0")){
			return false;
		}
		if (group.getParent_id().equals(group1.getGroup_id()) || group.getGroup_id().equals(group1.getGroup_id())){
			return true;
		}
		GroupListDBClient groupListDBClient = GroupListDBClient.get(mContext);
		Group group2 = groupListDBClient.select(group.getParent_id(),getCurrentUser().getId());
		return isSubGroup(group2,group1);
	}

	private void h5GetUserList(JSONObject args) {
		// "dingding" opens the picker in mode 1 and "phone" in mode 0; neither waits for a result,
		// and other types are ignored.
		switch (getJsonString(args, "type")) {
		case "dingding":
			AddPhoneToCustomerActivity.startAction(this, 1, groupinfo, category);
			break;
		case "phone":
			BaseUtil.setUmengEvent(mappContext, "490_add_customer", "entry", "phone_address_book");
			AddPhoneToCustomerActivity.startAction(this, 0, groupinfo, category);
			break;
		}
	}

	/**
	 * @param args
	 *            type: right_icon_1->导航右按钮，right_icon_2->移除按钮
	 *            items: 弹出层内容，json数组，每项含 txt(文本内容)、color(文本RGB颜色值)、redpoint(红点，1显示，0不显示)，
	 *            比如：{"items":[{"txt":"上传图片","color":"#FF0000","redpoint":"1"}]}
	 */
	@SuppressWarnings("deprecation")
	private void h5RightShow(JSONObject args) {

		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The empty background together with setFocusable lets a touch outside the popup dismiss
		// it.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.options_new, null);

		mWindow.setContentView(contentView);

		LinearLayout option_layout = (LinearLayout) contentView.findViewById(R.id.option_layout);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		option_layout.removeAllViews();
		// The list stays hidden when items is missing or empty.
		option_layout.setVisibility(View.GONE);
		JSONArray itemArr = getJSONArray(args, "items");
		if (itemArr != null && itemArr.length() > 0) {
			for (int i = 0; i < itemArr.length(); i++) {
				try {
					option_layout.setVisibility(View.VISIBLE);
					option_layout.addView(getMenuView(getJsonString(itemArr.getJSONObject(i), "txt"), getJsonString(itemArr.getJSONObject(i), "color"),
							getJsonString(itemArr.getJSONObject(i), "redpoint")), param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		topViewStr = getJsonString(args, "type");
		if ("right_icon_1".equals(topViewStr)) {
			mWindow.showAsDropDown(imgbtn_right1, 0 - BaseUtil.dip2px(mappContext, 10), 0 - BaseUtil.dip2px(mappContext, 15));
		} else if ("right_icon_2".equals(topViewStr)) {
			mWindow.showAsDropDown(imgbtn_right2, 0 - BaseUtil.dip2px(mappContext, 10), 0 - BaseUtil.dip2px(mappContext, 15));
		}
	}

	private String topViewStr;

	/**
	 * No red point, or "0", builds a plain TextView; "1" inflates the red-point row; any other
	 * value returns null. color must be empty, which uses gray, or a form Color.parseColor accepts
	 * such as "#FF0000", otherwise it throws. Both rows send {"txt","type"} to menuItemClick and
	 * dismiss the popup.
	 */
	private View getMenuView(String title, String color, String redpoint) {
		//无需显示红点
		if (isNull(redpoint) || redpoint.equals("0")) {
			TextView mView = new TextView(this);
			mView.setText(title);
			mView.setBackground(getResources().getDrawable(R.drawable.item_press_bg4));
			mView.setTextColor(isNull(color) ? getResources().getColor(R.color.gray33) : Color.parseColor(color));
			mView.setTextSize(16);
			mView.setMinWidth(BaseUtil.dip2px(mappContext, 100));
			mView.setGravity(Gravity.CENTER);
			mView.setPadding(BaseUtil.dip2px(mappContext, 15), BaseUtil.dip2px(mappContext, 10), BaseUtil.dip2px(mappContext, 15), BaseUtil.dip2px(mappContext, 10));
			mView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label is read back from the clicked view, and type comes from topViewStr
					// as it stands at click time.
					String name = ((TextView) v).getText().toString();
					JSONObject json = new JSONObject();
					try {
						json.put("txt", name);
						json.put("type", topViewStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 通知 h5 弹出层菜单项被点击
					webView.callHandler("menuItemClick", new Object[]{json.toString()}, null);
					if (mWindow != null && mWindow.isShowing())
						mWindow.dismiss();
				}
			});
			return mView;
		} else if (redpoint.equals("1")) {
			View newone = LayoutInflater.from(mappContext).inflate(R.layout.layout_red_point_menu_item, null);
			newone.setBackground(getResources().getDrawable(R.drawable.item_press_bg4));
			final TextView mView = (TextView) newone.findViewById(R.id.text);
			mView.setText(title);
			mView.setTextColor(isNull(color) ? getResources().getColor(R.color.gray33) : Color.parseColor(color));
			mView.setTextSize(16);
			mView.setPadding(0, BaseUtil.dip2px(mappContext, 10), 0, BaseUtil.dip2px(mappContext, 10));
			newone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = mView.getText().toString();
					JSONObject json = new JSONObject();
					try {
						json.put("txt", name);
						json.put("type", topViewStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					webView.callHandler("menuItemClick", new Object[]{json.toString()}, null);
					if (mWindow != null && mWindow.isShowing())
						mWindow.dismiss();

				}
			});
			return newone;
		} else {
			return null;
		}

	}

	private void h5SetTitleName(JSONObject args) {
		if (args.has("title")) {
			title.setText(getJsonString(args, "title"));
			// The bottom line appears only for this exact title.
			if (getJsonString(args, "title").equals("考勤记录"))
				findViewById(R.id.title_bottom_line).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every non-OK result returns here, so the resultCode checks below always hold.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CODE_LOCATION && resultCode == RESULT_OK) {
			// The map picker returns either a selpoi parcel or separate string extras for the
			// name, address and coordinates.
			if (data != null && data.hasExtra("selpoi")){
				MapPoi mappoi = data.getParcelableExtra("selpoi");
				getLocationDone(mappoi.getName(),mappoi.getAddress(),String.valueOf(mappoi.getLatitude()),String.valueOf(mappoi.getLongitude()));
			}else
				getLocationDone(data.getStringExtra("location"), data.getStringExtra("address"), data.getStringExtra("save_lat"), data.getStringExtra("save_lng"));
		}
		if (requestCode == REQUEST_ADD_SHARE && resultCode == RESULT_OK) {
            JSONObject json = new JSONObject();
            try {
                // put returns the same object, so these reassignments change nothing.
                json = json.put("type", data.getStringExtra("type"));
                json = json.put("user_id", data.getStringExtra("user_id"));
                json = json.put("company_id", data.getStringExtra("company_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
			webView.callHandler("shareCustomerAdd", new Object[]{json.toString()}, null);
		}
		if (requestCode == REQUEST_IMPORT && resultCode == RESULT_OK) {
			// The import screen can ask this screen to close as well by setting "finish".
			if (data.getBooleanExtra("finish", false)) {
				finish();
			}
		}

		if (requestCode == REQUEST_CUSTOMER && resultCode == RESULT_OK) {
			JSONObject json = new JSONObject();
			JSONObject info = new JSONObject();
			try {
				JSONArray phone = new JSONArray();
				JSONArray email = new JSONArray();
				// phone and e_mail arrive as JSON array strings and are parsed; missing ones
				// become empty arrays, and other missing fields become "".
				info.put("phone", data.hasExtra("phone") ? new JSONArray(getDataString(data, "phone")) : phone);
				info.put("e_mail", data.hasExtra("e_mail") ? new JSONArray(getDataString(data, "e_mail")) : email);
				info.put("name", getDataString(data, "name"));
				info.put("company", getDataString(data, "company"));
				info.put("job", getDataString(data, "job"));
				info.put("address", getDataString(data, "address"));
				info.put("birthday", getDataString(data, "birthday"));
				info.put("etc", getDataString(data, "etc"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				json.put("type", data.getStringExtra("type"));
				json.put("info", info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			wendu.dsbridge.CompletionHandler call = jsApi.getCompleteHandler_h5GetCustomerInfo();
			if (call != null)
				call.complete(json.toString());
		}

		if (requestCode == 32) {
			// A member selection is sent as an array of objects with isFromPhone "0"; when nothing
			// was selected an empty array is sent.
			ArrayList<DdUser> dduserslist = data.getParcelableArrayListExtra("sel_users");
			JSONArray jsonarr = new JSONArray();
			if (dduserslist != null && !dduserslist.isEmpty()) {
				for (DdUser ddUser : dduserslist) {
					JSONObject json = new JSONObject();
					try {
						json.put("name", ddUser.getName());
						json.put("uid", ddUser.getUid());
						json.put("phoneNumber", ddUser.getPhoneNumber());
						json.put("isFromPhone", "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonarr.put(json);
				}
			}
			wendu.dsbridge.CompletionHandler call = jsApi.getCompleteHandler_h5chooseAllUsers();
			if (call != null)
				call.complete(jsonarr.toString());
		}

		// Code 3 returns a group or user chosen as the target for sharing the customer card.
		if (requestCode == 3) {
			getSelOneToShareReport(data);
		}
		if (requestCode == REQUEST_OCRCARD && resultCode == RESULT_OK) {
			String result = data.getStringExtra("data");
			try {
				JSONObject json = new JSONObject(result);
				// Same recognition format as the scan_data extra: the first result_list entry must
				// have code 0.
				if (json.has("result_list") && json.getJSONArray("result_list").getJSONObject(0).getInt("code") ==0)
					sendCustomerInfoToWeb(json.getJSONArray("result_list").getJSONObject(0).getJSONArray("data"));
				else
					ToastUtil.showToast(mContext, "名片识别失败");
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns info's value only when its "item" equals the label and _default is still empty, so
	 * the first match wins for a field. Calls that pass "" as _default get every match.
	 */
	private String getStringValue(String item , JSONObject info,String _default){
		try {
			String _item = info.getString("item");
			if (_item != null && _item.equals(item) && _default.isEmpty())
				return info.getString("value");
		}catch (JSONException e){
			e.printStackTrace();
		}
		return _default;
	}

	/**
	 * Each list entry is a label and value pair. Mobile and landline numbers both go into phone,
	 * and the reply has the same shape as the REQUEST_CUSTOMER answer, with type "scan".
	 */
	private void sendCustomerInfoToWeb(JSONArray list){
		JSONObject json = new JSONObject();
		JSONObject info = new JSONObject();
		JSONArray phone = new JSONArray();
		JSONArray email = new JSONArray();

		String name = "";
		String job = "";
		String company = "";
		String address = "";

		for (int i = 0; i < list.length(); ++i){
			// 每项形如 {"item":"姓名","value":"..."}
			try {
				JSONObject o = list.getJSONObject(i);
				name = getStringValue("姓名",o,name);
				job = getStringValue("职位",o,job);
				company = getStringValue("公司",o,company);
				address = getStringValue("地址",o,address);
				String phoneV = getStringValue("手机",o,"");
				if (!phoneV.isEmpty())
					phone.put(phoneV);
				String tel = getStringValue("电话",o,"");
				if (!tel.isEmpty())
					phone.put(tel);
				String mail = getStringValue("邮箱",o,"");
				if (!mail.isEmpty())
					email.put(mail);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		try {
			info.put("phone", phone);
			info.put("e_mail", email);
			info.put("name", name);
			info.put("company", company);
			info.put("job", job);
			info.put("address", address);
			info.put("birthday", "");
			info.put("etc", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("type", "scan");
			json.put("info", info);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		wendu.dsbridge.CompletionHandler call = jsApi.getCompleteHandler_h5GetCustomerInfo();
		if (call != null)
			call.complete(json.toString());
	}

	/**
	 * Only name and phone are filled, and phone always has exactly one element, whatever
	 * getJsonStr returned.
	 */
	private void sendCustomerInfoToWeb(JSONObject info){
		JSONObject json = new JSONObject();
		JSONObject o = new JSONObject();
		JSONArray phone = new JSONArray();

		try {
			String name = getJsonStr(info,"name");
			String phoneV = getJsonStr(info,"phone");
			phone.put(phoneV);
			o.put("name",name);
			o.put("phone",phone);
			o.put("e_mail","");
			o.put("company","");
			o.put("job","");
			o.put("address","");
			o.put("birthday", "");
			o.put("etc", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("type", "scan");
			json.put("info", o);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		wendu.dsbridge.CompletionHandler call = jsApi.getCompleteHandler_h5GetCustomerInfo();
		if (call != null)
			call.complete(json.toString());
	}

	private String getDataString(Intent data, String key) {
		// Gives "" when the key is absent; a present extra holding null still comes back as null.
		return data.hasExtra(key) ? data.getStringExtra(key) : "";
	}

	/**
	 * These fields are set by showInviteMenu and read later by the share listener and by send_chat
	 * after the chooser returns with code 3.
	 */
	private String customeruid;
	private String customerMobile;
	private String customerName;
	private String customerAvatar;
	private String companyId;
	private String shareUrl;
	private String shareUrlDing;
	private SharePopWindowView mShareMenu;

	/**
	 * The menu and its listeners are built once and reused. The listeners read the fields when
	 * clicked, so they always see the latest values. Overwriting userId here also changes which
	 * member h5GetDefaultInfo looks up, but only while userinfo is still null.
	 */
	private void showInviteMenu(JSONObject args) {
		customeruid = getJsonString(args, "uid");
		customerName = getJsonString(args, "name");
		customerMobile = getJsonString(args, "mobile");
		customerAvatar = getJsonString(args, "avatar");
		companyId = getJsonString(args, "company_id");
		userId = getJsonString(args, "user_id");
		shareUrl = getJsonString(args,"share_url");
		shareUrlDing = getJsonString(args,"share_url_ding");
		if (mShareMenu == null) {
			mShareMenu = new SharePopWindowView(this, title);
			mShareMenu.setTitle(getResources().getString(R.string.share_customer_title));
			mShareMenu.setOnShareBtnClickListener(new SharePopWindowView.OnShareBtnClickListener() {

				@Override
				public void onShareBtnCLick(String platformname) {
					if ("WechatMoments".equals(platformname) || "Wechat".equals(platformname) || "QQ".equals(platformname)) {
					}
					String shareUrl = H5UrlFactory.getH5CRMFullHttpUrl(category, "recommended");
					String companyId = CRMActivity.this.companyId;
					String userId = CRMActivity.this.userId;
					String uid = CRMActivity.this.customeruid;
					String title = getCurrentUser().getNickname() + "给你分享了客户名片";
					String desc = "客户姓名：" + CRMActivity.this.customerName + "\n手机号：" + CRMActivity.this.customerMobile;
					// The share uses the page-supplied shareUrl field, together with a title and
					// description built from the current fields.
					mShareMenu.share(title, CRMActivity.this.shareUrl, desc);
				}
			});
			mShareMenu.setOnOtherBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The menu is closed before the in-app share flow starts.
					mShareMenu.dissmiss();
					DdShareManager.startShare(mContext, null, getCurrentUser().getId(), 3, "推荐", "推荐");
				}
			});
			mShareMenu.setOtherShareView("盯盯",R.drawable.share_ding);
		}
		mShareMenu.show();
	}

	/**
	 * A group target sends to the group chat and a user target to a private chat, and both are
	 * sent when both are present. The success dialog is shown either way.
	 */
	private void getSelOneToShareReport(Intent data) {
		Group group = data.getParcelableExtra("selgroup");
		SimpleUser userone = data.getParcelableExtra("seluser");

		if (group != null) {
			send_chat(2, group.getGroup_id());
		}
		if (userone != null) {
			send_chat(1, userone.getClient_id());// 私聊的uid
		}
		success_dialog_crm(getResources().getString(R.string.success_share));
	}

	/**
	 * 发送聊天到群，或者转发
	 */
	private void send_chat(int chat_type, String giv) {

		String content = "["+mContext.getResources().getString(R.string.customer_company)+"]";
		JSONObject lastdata = new JSONObject();
		try {
			String extra = H5UrlFactory.getH5CRMFullHttpUrl(category,"recommended");
			lastdata.put("url",shareUrlDing);
			lastdata.put("avatar",customerAvatar);
			lastdata.put("name",customerName);
            lastdata.put("mobile",customerMobile);
            lastdata.put("id", customeruid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ShareMessageContent messageContent = ShareMessageContent.obtain(content, lastdata.toString());

		io.rong.imlib.model.Conversation.ConversationType conversationType = io.rong.imlib.model.Conversation.ConversationType.NONE;
		if (chat_type == 2) {
			conversationType = io.rong.imlib.model.Conversation.ConversationType.GROUP;
		} else if (chat_type == 1)
			conversationType = io.rong.imlib.model.Conversation.ConversationType.PRIVATE;

		if (conversationType != io.rong.imlib.model.Conversation.ConversationType.NONE) {
			sendChatMessage(conversationType, giv, messageContent, content, null);

		}

	}

	/**
	 * 已连接时直接发送，否则先保存到本地
	 */
	private void sendChatMessage(io.rong.imlib.model.Conversation.ConversationType conversationType, String targetId, ShareMessageContent content, String pushContent, String pushData) {
		// When connected, the message is sent through RongIM at once. Otherwise it is stored as a
		// ChatMsgInfo with chat type 2 for a group or 1 for anything else, so it can be sent
		// later.
		if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {// 连接
			RongIM.getInstance().sendMessage(conversationType, targetId, content, pushContent, pushData, null, null);
		} else {
			ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
			chatMsgInfo.setContentstr(content.getContent());
			chatMsgInfo.setExtra(content.getExtra());
			if (conversationType == io.rong.imlib.model.Conversation.ConversationType.GROUP) {
				chatMsgInfo.setChat_type(2);
			} else {
				chatMsgInfo.setChat_type(1);
			}
			chatMsgInfo.setChat_targetId(targetId);
			chatMsgInfo.setPushcontent(pushContent);
			chatMsgInfo.setPushdata(pushData);
			chatMsgInfo.save();
			log_w("sendChatMessage  chatMsgInfo.save()");
		}
	}

	/**
	 * 跳转到其他页面
	 * 
	 * @param args
	 */
	@Override
	protected void h5openWebView(JSONObject args) {
        // Pages opened from here get another CRMActivity with the same category.
        h5openWebView(args,CRMActivity.class,null,category);
	}

	@Override
	protected void addParamsToIntent(Intent intent) {
		// When this screen's type is "1", the new screen is given type "2".
		if ("1".equals(type))
			intent.putExtra("type", "2");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the receiver and EventBus registrations made in onCreate.
		unregisterReceiver(mReceiver1);
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 103 is the location request from getLocationAttendance; it is handled fully here and not
		// passed to the base class.
		if (requestCode == 103) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getApplicationContext().nowgetlocation();
			} else {
				ToastUtil.showLongToast(mappContext, "您现在禁止了盯盯的读写手机存储权限，请在安全设置中开启!");
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private ArrayList<Group> getRealDepartmentFromAllGroups() {
		// Takes the departments of the real company and keeps only those the current user has
		// joined.
		ArrayList<Group> groups = GroupListDBClient.get(mContext).selectDepartments(groupinfo.getRealCompany_id(), getCurrentUser().getId());
		return AllUserDBClient.get(mappContext,getCurrentUser().getId()).getJoinedGroups(getCurrentUser().getId(), groups);
	}

	protected void chooseSomeone(JSONObject args) {
		String title = "选择成员";
		String msg = "";
		// For type "1" it is a plain member choice. Otherwise a "tipsmsg" turns it into an
		// assignment: for example, tipsmsg "X" gives msg "确定将客户X", with the title "分配给" or the
		// page's "title" if one is given. Without tipsmsg the title stays "选择成员".
		if (this.type != null && this.type.equals("1")){
			msg = "";
			title = "选择成员";
		}else {
			if(args.has("tipsmsg"))
				msg = "确定将客户" + getJsonString(args,"tipsmsg");
			title = "分配给";
			if (isNull(msg)){
				title = "选择成员";
			}else if (args.has("title"))
				title = getJsonString(args, "title");
		}
		Group group = GroupListDBClient.get(CRMActivity.this).select(groupinfo.getRealCompany_id(), getCurrentUser().getId());
		CRMChooseSomeoneActivity.startAction(mContext, group, this.type, category,1,msg,title);
	}

	/**
	 * Runs on the main thread for any SimpleUser posted while this screen is registered. It
	 * answers the pending chooseSomeone handler with a one-element array holding the name, id and
	 * company.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloseEvent(SimpleUser user) {
		String uid = user.getClient_id();
		String nickname = user.getNickname();
		JSONArray data = new JSONArray();
		JSONObject info = new JSONObject();
		try {
			info.put("personName", nickname);
			info.put("personId", uid);
			info.put("department_id", user.getcompany());
			data.put(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String obj = data.toString();
		wendu.dsbridge.CompletionHandler call = jsApi.getCompleteHandler_chooseSomeone();
		if (call != null)
			call.complete(obj);
	}

    @Override
    protected void setTitleFromH5(String titlestr) {

    }
}
