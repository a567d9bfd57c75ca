/*
 * Holds process-wide state and runs the network jobs that screens hand over. onCreate sets the
 * static instance and main handler in every process. The database, storage, image loader, push and
 * IM kit are set up only in the main process. The signed-in user, system settings and note names
 * are cached in fields, backed by preferences or the DB clients, and most lookups are keyed by the
 * current user's id. Requests go through one lazily built NetRequestWorker whose listener finds
 * each request's callback in a map. Results reach screens as broadcasts, and each reminder kind
 * keeps one alarm.
 */
package org.lanvavo.dingwork;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brirobex.audio.ProxyServerHolder;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.text.SimpleDateFormat;

import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.AttendanceClockDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.db.DBClient;
import org.lanvavo.dingwork.db.SysInitInfoDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.db.WorkNoticeDBClient;
import org.lanvavo.dingwork.entity.AttendanceInfo;
import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.WorkNotice;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.PbAllUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.SysInitInfo;
import org.lanvavo.dingwork.entity.Token;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.qyxy.SchoolCourseInfo;
import org.lanvavo.dingwork.qyxy.SchoolPlayUtil;
import org.lanvavo.dingwork.receiver.AlarmReceiver;
import org.lanvavo.dingwork.receiver.AttendanceReceiver;
import org.lanvavo.dingwork.rongIM.RongCloudEvent;
import org.lanvavo.dingwork.rongIM.widget.provider.ApplyCustomerMessageProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.ApplyCustomerResultMessageProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.ApproveInviteProvideEx;
import org.lanvavo.dingwork.rongIM.widget.provider.ApproveMessageProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.ArriveMessageProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.CallEndMessageItemProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.FileMessageProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.GreetingCardMessageProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.InfoNotificationMsgItemProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.LocationMessageProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.MediaCreatorSetProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRMessageProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRNewMessageProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.RecallMessageItemProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.SignRemindMessageProvider;
import org.lanvavo.dingwork.rongIM.widget.provider.TextMessageProviderEx;
import org.lanvavo.dingwork.rongIM.widget.provider.TransmitMessageProvider;

import xtom.frame.OAuthManager;
import xtom.frame.OAuthToken;
import xtom.frame.TokenRefresher;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetRequestWorker;
import xtom.frame.util.PreferenceUtil;

/**
 * The application: keeps the signed-in user, the system settings (SysInitInfo), the last
 * position and the shared contact caches, refreshes the session token, and does the
 * background jobs the screens hand over to it (user, group and note-name lists, alarms,
 * notices after a work item was sent or changed).
 */
public class DingdingApplication extends MultiDexApplication {
	/**
	 * Set at the start of onCreate and null before that. DingHandlerThread.write checks for null
	 * and drops the log line.
	 */
	private static DingdingApplication instance;
	/**
	 * Handler on the main looper, for posting work back to the UI thread.
	 */
	private static Handler mainThreadHandler;

	/**
	 * Cache of the user stored as JSON under "login_user". See getCurrentUser and setUser for how
	 * the two are kept in step.
	 */
	private User user;
	private SysInitInfo sysInitInfo;
	/**
	 * Last fix handed in by setPosition. positionTime below records when it came, and
	 * maybegetlocation judges its age by that.
	 */
	private Position position;
	private long positionTime;
	private boolean isonforground;

	/**
	 * Created on the first send and reused afterwards. Its one listener routes every result
	 * through the pending map.
	 */
	private NetRequestWorker netWorker;
	private final Gson gson = new Gson();

	/**
	 * In-flight flags. Each loader returns at once while its flag is set and clears it in its
	 * callback on success and failure alike. A second call during a request is therefore dropped,
	 * not queued.
	 */
	private boolean gettingUser;
	private boolean gettingGroup;
	/**
	 * Set and cleared together with gettingMycustomer by get_mycustomer.
	 */
	private boolean gettingClient;
	private boolean gettingMycustomer;
	/**
	 * Null means not loaded. getnote_names reloads it from the DB, and the setters null it to
	 * force that reload.
	 */
	private ArrayList<NoteName> note_names;
	private ArrayList<WorkList> ccworklist;
	private MessageContent sharemessageContent;
	private SchoolPlayUtil.OnCourseDetailCallback detailCallback;
	private PbAllUser pbAllUser;

	public static DingdingApplication getInstance() {
		return instance;
	}

	public static Context getmAppContext() {
		return instance;
	}

	public static Handler getMainHandler() {
		return mainThreadHandler;
	}

	/**
	 * Passes the application context to ProxyServerHolder instead of the caller's context.
	 */
	public static HttpProxyCacheServer getProxy(Context context) {
		return ProxyServerHolder.getProxy(context.getApplicationContext());
	}

	/**
	 * Matches this process's pid among the running processes. If the list is unavailable or has no
	 * match, it falls back to the package name, and onCreate then treats the process as the main
	 * one.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return context.getPackageName();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the process check, so code in secondary processes also sees the instance and
		// the main handler.
		instance = this;
		mainThreadHandler = new Handler(Looper.getMainLooper());
		String processName = getCurProcessName(this);
		// Any other process stops here and skips every database, SDK and IM setup step below.
		if (!getPackageName().equals(processName)) {
			return;
		}
		AppCrashHandler.getInstance().init(this);
		// The prebuilt database is copied in only when no file exists. An existing file is never
		// overwritten here.
		if (!getDatabasePath("dingding.db").exists()) {
			DBClient.copyDataBase(this);
		}
		LitePal.initialize(this);
		MMKV.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		PushHelper.preInit(this, "official", processName);
		// The IM kit is initialised before the two steps below, which go through
		// RongIM.getInstance().
		RongIM.init(this);
		// messages carry their sender's name and id: a location request's card reads them
		RongIM.getInstance().setMessageAttachedUserInfo(true);
		RongCloudEvent.init(this);
		// the app's own chat rows: work cards, must-arrive messages, files, places, cards and notices
		for (IContainerItemProvider.MessageProvider provider : new IContainerItemProvider.MessageProvider[] {
				new ExMessageProvider(), new ArriveMessageProviderEx(), new ApplyCustomerMessageProvider(), new ApplyCustomerResultMessageProvider(),
				new ApproveInviteProvideEx(), new ApproveMessageProviderEx(), new CallEndMessageItemProvider(), new FileMessageProviderEx(),
				new GreetingCardMessageProvider(), new InfoNotificationMsgItemProviderEx(this), new LocationMessageProvider(), new MediaCreatorSetProvider(),
				new OKRMessageProvider(), new OKRNewMessageProvider(), new RecallMessageItemProviderEx(this), new ShareMessageProvider(),
				new SignRemindMessageProvider(), new TextMessageProviderEx(), new TransmitMessageProvider() }) {
			// Each provider is registered once per main-process start. Without it, the IM kit has
			// no view for that custom message type.
			RongIM.registerMessageTemplate(provider);
		}
		DingBackgroundNetter.init(this);
		// Push is fully started only for a remembered user whose auto-login preference is present
		// and not "off". A missing or empty preference counts as off. Every main-process start
		// still runs preInit above.
		if (getCurrentUser() != null && !isNull(PreferenceUtil.getString2(this, "automaticlogin"))
				&& !"off".equals(PreferenceUtil.getString2(this, "automaticlogin"))) {
			PushHelper.init(this, "official");
		}
	}

	/**
	 * Null or zero length counts as missing. A string of spaces does not.
	 */
	private boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	// ========================= user =========================
	/**
	 * The signed-in user, kept in memory and, as JSON, in the preferences so it survives a
	 * restart. Null when nobody is signed in.
	 */
	public User getCurrentUser() {
		// The preference is parsed only once. After that the field is returned even if the
		// preference changes behind it. The empty string written by setUser(null) leaves user
		// null, which means signed out.
		if (user == null) {
			String json = PreferenceUtil.getString2(this, "login_user");
			if (!isNull(json)) {
				user = gson.fromJson(json, User.class);
			}
		}
		return user;
	}

	public User getLoginUser() {
		return getCurrentUser();
	}

	/**
	 * Memory and preferences change together. With null, both keys are set to empty strings, which
	 * getCurrentUser reads as signed out.
	 */
	public void setUser(User user) {
		this.user = user;
		if (user == null) {
			PreferenceUtil.putString2(this, "login_user", "");
			PreferenceUtil.putString2(this, "now_user_id", "");
			return;
		}
		PreferenceUtil.putString2(this, "login_user", gson.toJson(user));
		PreferenceUtil.putString2(this, "now_user_id", user.getId());
		// Only a real sign-in stamps the refresher's last-token time. The null branch returns
		// before this line.
		TokenRefresher.getInstance().setLastTime(System.currentTimeMillis());
	}

	/**
	 * Null when signed out. post, the loaders, sendImg and getCourseDetail use this as their guard
	 * and send nothing.
	 */
	private String getToken() {
		User u = getCurrentUser();
		return u == null ? null : u.getToken();
	}

	/**
	 * Empty string when signed out. Every per-user DB query and preference key below is built from
	 * this.
	 */
	private String myId() {
		User u = getCurrentUser();
		return u == null ? "" : u.getId();
	}

	// ========================= system settings =========================
	public SysInitInfo getSysInitInfo() {
		// Read from the DB once and then cached. A null result is not cached, so the next call
		// asks the DB again.
		if (sysInitInfo == null) {
			sysInitInfo = SysInitInfoDBClient.get(this).select();
		}
		return sysInitInfo;
	}

	/**
	 * Null only clears the cache. The stored row stays, so the next getSysInitInfo reads it back
	 * from the DB.
	 */
	public void setSysInitInfo(SysInitInfo info) {
		this.sysInitInfo = info;
		if (info != null) {
			SysInitInfoDBClient.get(this).insertOrUpdate(info);
		}
	}

	/**
	 * Absolute URLs pass through unchanged. Paths starting "webservice.php?" go under
	 * sys_web_root, and every other path goes under sys_web_service. Without settings, a fixed
	 * default host is used. For example, "system_service.php?action=get_token" with
	 * sys_web_service "S/" becomes "S/system_service.php?action=get_token".
	 */
	public String addSysWebService(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		SysInitInfo info = getSysInitInfo();
		if (url.startsWith("webservice.php?")) {
			if (info == null || info.getSys_web_root() == null)
				return "https://dd.service.example/" + url;
			return info.getSys_web_root() + url;
		}
		if (info == null || info.getSys_web_service() == null)
			return "https://dd.service.example/web/webservice/" + url;
		return info.getSys_web_service() + url;
	}

	public boolean getisonforground() {
		return isonforground;
	}

	public void setisonforground(boolean isonforground, boolean notify) {
		this.isonforground = isonforground;
	}

	// ========================= requests made by the application =========================
	private interface Done {
		/**
		 * The result is the parsed BaseResult, or null when the request failed.
		 */
		void done(HttpRequest request, BaseResult result);
	}

	/**
	 * Maps each submitted request object to its callback. An entry is removed when the worker
	 * reports success or failure. A null callback is stored too, and its result is then dropped.
	 */
	private final HashMap<HttpRequest, Done> pending = new HashMap<HttpRequest, Done>();

	/**
	 * Every request of this class goes through here. Replies come back through the worker's
	 * listener, which looks up the callback registered for that request.
	 */
	private void send(HttpRequest request, Done done) {
		if (netWorker == null) {
			netWorker = new NetRequestWorker(this);
			netWorker.setListener(new NetRequestWorker.NetRequestListener() {
				@Override
				public void onPreExecute(NetRequestWorker worker, HttpRequest pack) {
				}

				@Override
				public void onExecuteSuccess(NetRequestWorker worker, HttpRequest pack, Object object) {
					// The entry is removed whether or not it is used. Only a parsed object that is
					// a BaseResult reaches the callback.
					Done d = pending.remove(pack);
					if (d != null && object instanceof BaseResult) {
						d.done(pack, (BaseResult) object);
					}
				}

				@Override
				public void onExecuteFailed(NetRequestWorker worker, HttpRequest pack, int code) {
					Done d = pending.remove(pack);
					if (d != null) {
						// A failure reaches the callback as null. The numeric failure code is not
						// passed on.
						d.done(pack, null);
					}
				}

				@Override
				public void onPostExecute(NetRequestWorker worker, HttpRequest pack) {
				}
			});
		}
		// The callback is registered before submitting, so the listener finds it whenever the
		// reply arrives.
		pending.put(request, done);
		netWorker.submit(request);
	}

	/**
	 * Posts an event of the signed-in user to the system service; the reply carries only a
	 * status.
	 */
	private void post(String action, HashMap<String, String> params) {
		// When signed out, nothing is sent. The token is added to the callers' map here, so
		// callers pass only their own fields. With no callback, the reply is parsed and then
		// discarded.
		if (getToken() == null) {
			return;
		}
		params.put("token", getToken());
		send(new HttpRequest(addSysWebService("system_service.php?action=" + action), params, null, null) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new BaseResult(jo);
			}
		}, null);
	}

	// ========================= tokens =========================
	/**
	 * Asks for a new session token with the user's secret (request 166); on success the user
	 * gets the new token and every waiting screen is told to send its queue again.
	 */
	public void getMyToken() {
		final TokenRefresher refresher = TokenRefresher.getInstance();
		User u = getCurrentUser();
		// When signed out, the refresher's flags are cleared and listeners are told of failure at
		// once, so screens waiting on a refresh are released.
		if (u == null) {
			refresher.setExpired(false);
			refresher.setPending(false);
			refresher.notifyListeners(false);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", u.getId());
		params.put("user_secret", PreferenceUtil.getString2(this, "user_secret"));
		send(new HttpRequest(166, addSysWebService("system_service.php?action=get_token"), params) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<Token>(jo) {
					@Override
					public Token parse(JSONObject json) throws DataParseException {
						return new Token(json);
					}
				};
			}
		}, new Done() {
			@Override
			public void done(HttpRequest request, BaseResult result) {
				// Success needs status 1 and at least one Token. Any other outcome, including a
				// network failure, still clears both refresher flags and notifies with false.
				boolean ok = result != null && result.getStatus() == 1
						&& ((MResult) result).getObjects().size() > 0;
				if (ok) {
					Token token = (Token) ((MResult) result).getObjects().get(0);
					User cur = getCurrentUser();
					if (cur != null) {
						cur.setToken(token.getToken());
						// setUser writes the new token to the preferences and stamps the
						// refresher's last time.
						setUser(cur);
					}
				}
				refresher.setExpired(false);
				refresher.setPending(false);
				refresher.notifyListeners(ok);
			}
		});
	}

	/**
	 * Gets a new OAuth access token for the organisation service with the stored refresh token
	 * and tells the waiting screens.
	 */
	public void getOAuthToken(boolean refresh) {
		final OAuthManager manager = OAuthManager.getInstance();
		// Stays busy until the callback below, which clears busy and refreshing on every path.
		manager.setBusy(true);
		HashMap<String, String> params = new HashMap<String, String>();
		String refresh_token = manager.getRefreshToken(this);
		// If refresh is true and a refresh token is stored, the refresh_token grant is used.
		// Otherwise the app session token is exchanged, sent as empty when signed out.
		if (refresh && !isNull(refresh_token)) {
			params.put("grant_type", "refresh_token");
			params.put("refresh_token", refresh_token);
		} else {
			params.put("grant_type", "token");
			params.put("token", getToken() == null ? "" : getToken());
		}
		send(new HttpRequest("https://org.work.example/v1/oauth/token", params, null, null) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new BaseResult(jo);
			}
		}, new Done() {
			@Override
			public void done(HttpRequest request, BaseResult result) {
				manager.setBusy(false);
				manager.setRefreshing(false);
				if (result == null) {
					manager.notifyListeners(null);
					return;
				}
				try {
					JSONObject jo = new JSONObject(result.getJsonString());
					// The token fields are accepted either wrapped in "data" or at the top level.
					JSONObject data = jo.has("data") ? jo.getJSONObject("data") : jo;
					long now = System.currentTimeMillis();
					// Lifetimes arrive in seconds and are stored as absolute epoch milliseconds.
					// With expires_in 7200, the expiry is now + 7,200,000 ms. A missing field
					// gives 0, so that token counts as expired at once.
					OAuthToken token = new OAuthToken(data.optString("uid"), data.optString("access_token"),
							data.optString("refresh_token"), now + data.optLong("expires_in") * 1000,
							now + data.optLong("refresh_expires_in") * 1000);
					manager.saveToken(DingdingApplication.this, token);
					// Listeners get null on every path, success or failure, so this call passes
					// them no outcome of its own.
					manager.notifyListeners(null);
				} catch (Exception e) {
					manager.notifyListeners(null);
				}
			}
		});
	}

	// ========================= position =========================
	public Position getPosition() {
		return position;
	}

	/**
	 * Stamps the time of the fix, which maybegetlocation compares against.
	 */
	public void setPosition(Position position) {
		this.position = position;
		this.positionTime = System.currentTimeMillis();
	}

	public void nowgetlocation() {
		Location.get(this).enableMyLocation(0);
	}

	/**
	 * Starts a new fix when there is none or the last one is older than a minute; returns
	 * whether one was started.
	 */
	public boolean maybegetlocation() {
		// For example, a fix taken 61 seconds ago starts a new request, while one taken 30 seconds
		// ago is reused and false is returned.
		if (position == null || System.currentTimeMillis() - positionTime > 60 * 1000) {
			nowgetlocation();
			return true;
		}
		return false;
	}

	// ========================= contacts and groups =========================
	public boolean isGettingUser() {
		return gettingUser;
	}

	public boolean isGettingGroup() {
		return gettingGroup;
	}

	/**
	 * Same flag as isGettingGroup, under another name.
	 */
	public boolean getting_group() {
		return gettingGroup;
	}

	public boolean getting_client() {
		return gettingClient;
	}

	public boolean isGetting_mycustomer() {
		return gettingMycustomer;
	}

	/**
	 * Loads every user of the user's companies and teams into the shared user table, then
	 * sends "org.lanvavo.dingwork.alluserlist".
	 */
	public void get_alluser() {
		// Skipped while a load is running or when signed out. The flag is cleared in the callback
		// whatever the outcome.
		if (gettingUser || getToken() == null) {
			return;
		}
		gettingUser = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		send(new HttpRequest(addSysWebService("webservice.php?m=Webservice&c=Public&a=userAllv2"), params, null, null) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<GUser>(jo) {
					@Override
					public GUser parse(JSONObject json) throws DataParseException {
						return new GUser(json);
					}
				};
			}
		}, new Done() {
			@Override
			public void done(HttpRequest request, BaseResult result) {
				gettingUser = false;
				if (result != null && result.getStatus() == 1) {
					// clearGroupUses runs before insert, both for the current user's id, so the
					// new list replaces the stored one rather than merging into it.
					AllUserDBClient db = AllUserDBClient.get(DingdingApplication.this, myId());
					db.clearGroupUses(myId());
					db.insert(((MResult<GUser>) result).getObjects(), myId());
					// The chats name people as the contacts tab does: the note name, else the nickname.
					for (GUser u : ((MResult<GUser>) result).getObjects())
						RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(String.valueOf(u.uid), isNull(u.notename) ? u.nickname : u.notename, isNull(u.avatar) ? null : Uri.parse(u.avatar)));
				}
				// Also sent on failure, so listeners hear back either way.
				sendLocal(new Intent("org.lanvavo.dingwork.alluserlist"));
			}
		});
	}

	/**
	 * The backed-up phone books last loaded by the phone book screen, for its search screen.
	 */
	public PbAllUser getpbAllUser() {
		return pbAllUser;
	}

	public void setpbAllUser(PbAllUser pbAllUser) {
		this.pbAllUser = pbAllUser;
	}

	/**
	 * Loads the user's work groups (companies, departments, teams) into the group table and
	 * sends them with "org.lanvavo.dingwork.mygrouplist".
	 */
	public void get_workgroup_list() {
		// Same guard scheme as get_alluser, with its own flag.
		if (gettingGroup || getToken() == null) {
			return;
		}
		gettingGroup = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		send(new HttpRequest(addSysWebService("system_service.php?action=get_workgroup_list"), params, null, null) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<Group>(jo) {
					@Override
					public Group parse(JSONObject json) throws DataParseException {
						return new org.lanvavo.dingwork.entity.Group(json);
					}
				};
			}
		}, new Done() {
			@Override
			public void done(HttpRequest request, BaseResult result) {
				gettingGroup = false;
				// Starts empty, so a failed request still broadcasts an empty list and leaves the
				// group table untouched.
				ArrayList<Group> groups = new ArrayList<Group>();
				if (result != null && result.getStatus() == 1) {
					groups = ((MResult<Group>) result).getObjects();
					GroupListDBClient.get(DingdingApplication.this).insert(groups, myId());
				}
				Intent intent = new Intent("org.lanvavo.dingwork.mygrouplist");
				// The list travels in the intent under "grouplist". Group is Parcelable, which
				// putParcelableArrayListExtra requires.
				intent.putParcelableArrayListExtra("grouplist", groups);
				sendLocal(intent);
			}
		});
	}

	public void clearAll_groups() {
		GroupListDBClient.get(this).clear(myId());
	}

	/**
	 * Wraps one group in a list to reuse the bulk insert for the current user.
	 */
	public void addGroupInfo(Group group) {
		ArrayList<Group> groups = new ArrayList<Group>();
		groups.add(group);
		GroupListDBClient.get(this).insert(groups, myId());
	}

	/** The IM's view of a locally stored group (the chat screen's title and avatar). */
	public io.rong.imlib.model.Group findGroupById(String groupId) {
		// Converts the local row into the IM kit's Group. A missing row gives null, and an empty
		// avatar gives a null Uri.
		Group g = GroupListDBClient.get(this).select(groupId, myId());
		return g == null ? null : new io.rong.imlib.model.Group(g.getGroup_id(), g.getNickname(), isNull(g.getGroup_avatar()) ? null : Uri.parse(g.getGroup_avatar()));
	}

	/** The IM's view of a locally stored user (name and avatar in chats). */
	public io.rong.imlib.model.UserInfo findUserById(String uid) {
		// Uses the stored nickname. get_alluser's cache refresh uses the note name when there is
		// one.
		OneUser u = AllUserDBClient.get(this, myId()).getOnesUer(myId(), uid);
		return u == null ? null : new io.rong.imlib.model.UserInfo(u.getUid(), u.getNickname(), isNull(u.getAvatar()) ? null : Uri.parse(u.getAvatar()));
	}

	/**
	 * The service account's id comes from system settings. The result is null when the settings or
	 * the id are missing, or when that user is not in the local table.
	 */
	public OneUser getkefuUser() {
		SysInitInfo info = getSysInitInfo();
		String uid = info == null ? null : info.getsys_service_uid();
		return uid == null ? null : AllUserDBClient.get(this, myId()).getOnesUer(myId(), uid);
	}

	public void get_mycustomer() {
		if (gettingMycustomer || getToken() == null) {
			return;
		}
		gettingMycustomer = true;
		// Both flags are set, so the customer list and client list share one in-flight request.
		gettingClient = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		send(new HttpRequest(addSysWebService("system_service.php?action=get_my_customer"), params, null, null) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new BaseResult(jo);
			}
		}, new Done() {
			@Override
			public void done(HttpRequest request, BaseResult result) {
				// The reply's content is not stored here. Only the two refresh broadcasts go out,
				// on success or failure.
				gettingMycustomer = false;
				gettingClient = false;
				sendLocal(new Intent("org.lanvavo.dingwork.mycustomer"));
				sendLocal(new Intent("org.lanvavo.dingwork.client.list"));
			}
		});
	}

	// ========================= note names =========================
	/**
	 * The names the user gave to friends (stored with the friend list), read once and then kept
	 * in memory.
	 */
	public ArrayList<NoteName> getnote_names() {
		if (note_names == null) {
			note_names = PersionDBClient.get(this).selectnotes();
			// A null DB result becomes an empty list. Callers can then iterate without checks, and
			// the DB is not asked again until the cache is reset.
			if (note_names == null) {
				note_names = new ArrayList<NoteName>();
			}
		}
		return note_names;
	}

	/**
	 * Linear scan. A null uid never matches, and a uid without a note gives null.
	 */
	public String getnote_name(String uid) {
		for (NoteName n : getnote_names()) {
			if (uid != null && uid.equals(n.getuid())) {
				return n.getnote_name();
			}
		}
		return null;
	}

	/**
	 * Written to the friend store and the all-user table, then the cache is dropped so the next
	 * read includes the change.
	 */
	public void setnote_name(String name, String uid) {
		PersionDBClient.get(this).setNoteName(new NoteName(uid, null, name));
		AllUserDBClient.get(this, myId()).updatenotenamebyuid(uid, name, myId());
		note_names = null;
	}

	/**
	 * Called with the freshly loaded friend list: the note names are read again from it.
	 */
	public void setnote_name_all(ArrayList<SimpleUser> friends) {
		// Only resets the cache. The next getnote_names reads PersionDBClient again.
		note_names = null;
	}

	// ========================= disabled notifications =========================
	public String[] getHxDisabledIds() {
		// Ids are stored per user as one comma-joined preference string.
		return split(PreferenceUtil.getString2(this, "hx_disabled_ids_" + myId()));
	}

	public void addHxDisabledId(String id) {
		changeDisabled("hx_disabled_ids_", id, true);
	}

	public void removeHxDisabledId(String id) {
		changeDisabled("hx_disabled_ids_", id, false);
	}

	public void addHxDisabledGroups(String id) {
		changeDisabled("hx_disabled_groups_", id, true);
	}

	public void removeHxDisabledGroup(String id) {
		changeDisabled("hx_disabled_groups_", id, false);
	}

	/**
	 * Read, modify and write through a LinkedHashSet, so duplicates collapse and order is kept.
	 * For example, stored "a,b" plus add "b" stays "a,b", and removing "a" stores "b".
	 */
	private void changeDisabled(String prefix, String id, boolean add) {
		String key = prefix + myId();
		LinkedHashSet<String> ids = new LinkedHashSet<String>(Arrays.asList(split(PreferenceUtil.getString2(this, key))));
		if (add) {
			ids.add(id);
		} else {
			ids.remove(id);
		}
		PreferenceUtil.putString2(this, key, TextUtils.join(",", ids));
	}

	public String[] getHxDisabledGroups() {
		return split(PreferenceUtil.getString2(this, "hx_disabled_groups_" + myId()));
	}

	/**
	 * A missing or empty value gives no ids, because "".split(",") would return one empty id.
	 */
	private String[] split(String s) {
		if (isNull(s)) {
			return new String[0];
		}
		return s.split(",");
	}

	/**
	 * Switches notifications of one conversation off (isadd true) or on again; callers keep the
	 * list of switched-off ids with addHxDisabled... / removeHxDisabled....
	 */
	public static void setConverstionNotif(Conversation.ConversationType type, String targetId, boolean isadd) {
		// isadd true mutes with DO_NOT_DISTURB, and false restores NOTIFY. No result callback is
		// passed.
		RongIM.getInstance().setConversationNotificationStatus(type, targetId,
				isadd ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
						: Conversation.ConversationNotificationStatus.NOTIFY, null);
	}

	// ========================= chat =========================
	public static void startPrivateChat(Context context, String targetId, String title) {
		// Uses "3" as the default from value.
		startPrivateChat(context, targetId, title, "3");
	}

	public static void startPrivateChat(Context context, String targetId, String title, String from) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath("private")
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title)
				.appendQueryParameter("from", from).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Limited to this package, so only this app's activity can handle the link.
		intent.setPackage(context.getPackageName());
		// Starting an activity from a non-activity context needs a new task.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void logout_RongIm() {
		RongIM.getInstance().logout();
	}

	public void Logineasemob() {
		// Fetches an IM connect token from the system service, then connects. A failed request, a
		// status other than 1, or a reply without infor[0].token ends silently.
		User u = getCurrentUser();
		if (u == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		send(new HttpRequest(addSysWebService("system_service.php?action=get_rc_token"), params, null, null) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new BaseResult(jo);
			}
		}, new Done() {
			@Override
			public void done(HttpRequest request, BaseResult result) {
				if (result == null || result.getStatus() != 1) {
					return;
				}
				try {
					JSONObject jo = new JSONObject(result.getJsonString());
					// The token is read from the raw JSON: the first element of "infor", field
					// "token".
					String rcToken = jo.getJSONArray("infor").getJSONObject(0).getString("token");
					RongIM.connect(rcToken, new RongIMClient.ConnectCallback() {
						@Override
						public void onTokenIncorrect() {
						}

						@Override
						public void onSuccess(String userid) {
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}
					});
				} catch (Exception e) {
				}
			}
		});
	}

	public MessageContent getSharemessageContent() {
		return sharemessageContent;
	}

	/**
	 * Holder for a message that is being shared, handed from one screen to another.
	 */
	public void setSharemessageContent(MessageContent sharemessageContent) {
		this.sharemessageContent = sharemessageContent;
	}

	// ========================= work items =========================
	public ArrayList<WorkList> getCcworklist() {
		return ccworklist;
	}

	public void setCcworklist(ArrayList<WorkList> ccworklist) {
		this.ccworklist = ccworklist;
	}

	public void saveworkstatus(String work_id, String status) {
		// work_id must be numeric, because parseInt throws on any other text.
		WorkDBClient.get(this, myId()).update_status(Integer.parseInt(work_id), status, myId());
		sendLocal(new Intent("org.lanvavo.dingwork.todaylist.fresh"));
	}

	/** A deleted task leaves the device's lists: the works and the sent ones (a task list the sender keeps). */
	public void removetaskafter(String work_id) {
		// The same id is removed from both lists. canceloneAlarm with kind "-1" then drops every
		// reminder and re-arms the next alarm.
		WorkDBClient.get(this, myId()).delete(work_id, myId());
		WorkDBClient.get(this, myId()).delete_sent(Integer.parseInt(work_id), "2", myId());
		canceloneAlarm(work_id, "-1");
		sendLocal(new Intent("org.lanvavo.dingwork.todaylist.fresh"));
	}

	/**
	 * Cancels the reminder alarm of one work item; kind "-1" cancels all of its reminders. They
	 * leave the device's reminders, and the one alarm goes to the next reminder there.
	 */
	public void canceloneAlarm(String work_id, String kind) {
		// "-1" deletes all of the item's reminders. Any other kind deletes only reminders of that
		// kind.
		if ("-1".equals(kind)) {
			WorkNoticeDBClient.get(this, myId()).delete(work_id, myId());
		} else {
			WorkNoticeDBClient.get(this, myId()).delete(work_id, myId(), kind);
		}
		// Rescheduling afterwards keeps the single alarm on the next remaining reminder, not on a
		// removed one.
		loadandsetAlarm();
	}

	/**
	 * Sets the alarm of the next reminder kept on the device (WorkNoticeDBClient, its time in
	 * summary_notice_time, yyyy-MM-dd HH:mm:ss); AlarmReceiver shows it and calls this again for
	 * the one after. Lists of today's work are refreshed too.
	 */
	public void loadandsetAlarm() {
		// The refresh broadcast goes out first, even when signed out.
		sendLocal(new Intent("org.lanvavo.dingwork.todaylist.fresh"));
		if (getCurrentUser() == null) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// Times are compared as strings. This fixed-width, zero-padded pattern sorts like time
		// order, so compareTo finds the earliest future reminder. For example, with now at
		// 09:00:00, reminders at 10:30:00 and 09:45:00 of the same day make next the 09:45:00 one.
		String now = format.format(new java.util.Date());
		WorkNotice next = null;
		ArrayList<WorkNotice> notices = WorkNoticeDBClient.get(this, myId()).select(myId());
		if (notices != null) {
			for (WorkNotice n : notices) {
				if (n.summary_notice_time != null && n.summary_notice_time.compareTo(now) > 0
						&& (next == null || n.summary_notice_time.compareTo(next.summary_notice_time) < 0)) {
					next = n;
				}
			}
		}
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		if (next != null) {
			intent.putExtra("workinfo_id", next.id);
			intent.putExtra("workinfo_content", next.content);
			intent.putExtra("notice_type", next.notice_type);
			intent.putExtra("post_nickname", next.post_nickname);
			intent.putExtra("post_uid", next.post_uid);
		}
		// A fixed request code with FLAG_UPDATE_CURRENT always yields the same PendingIntent,
		// since extras do not count in matching. cancel therefore removes whatever alarm was set
		// before.
		PendingIntent pi = PendingIntent.getBroadcast(this, 1090519041, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The old alarm is cancelled first, so an empty reminder list leaves no alarm.
		am.cancel(pi);
		if (next == null) {
			return;
		}
		try {
			// A time that fails to parse leaves no alarm, because the old one is already
			// cancelled.
			am.set(AlarmManager.RTC_WAKEUP, format.parse(next.summary_notice_time).getTime(), pi);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the clock-in reminders the server sent (a JSON list, alone or under "list") and
	 * sets the alarm for the earliest one.
	 */
	public void setAttendanceAlarms(String content) {
		if (getCurrentUser() == null || isNull(content)) {
			return;
		}
		try {
			JSONArray array;
			// Accepts either a bare array or an object with "list". Anything else throws, and
			// nothing is stored.
			String trimmed = content.trim();
			if (trimmed.startsWith("[")) {
				array = new JSONArray(trimmed);
			} else {
				array = new JSONObject(trimmed).getJSONArray("list");
			}
			ArrayList<AttendanceInfo> infos = new ArrayList<AttendanceInfo>();
			for (int i = 0; i < array.length(); i++) {
				infos.add(new AttendanceInfo(array.getJSONObject(i)));
			}
			AttendanceClockDBClient db = AttendanceClockDBClient.get(this, myId());
			db.insert(infos, myId());
			// Whatever getEarlyTips returns is handed on, and a null there cancels the clock-in
			// alarm.
			setnextAttendanceAlarms(db.getEarlyTips(myId()));
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the one pending clock-in reminder to the given one ("date" is its time,
	 * yyyy-MM-dd HH:mm:ss); null cancels it. AttendanceReceiver shows it and sets the next.
	 */
	public void setnextAttendanceAlarms(AttendanceInfo info) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// A different receiver and request code from the work alarm, so the two alarms never
		// replace each other.
		Intent intent = new Intent(this, AttendanceReceiver.class);
		if (info != null) {
			intent.putExtra("id", info.getId());
			intent.putExtra("team_id", info.getTeam_id());
			intent.putExtra("min", minutesBefore(info.getDate(), info.getSchedule()));
		}
		PendingIntent pi = PendingIntent.getBroadcast(this, 1107296256, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.cancel(pi);
		// A disabled reminder is cancelled and not set again.
		if (info == null || !info.isEnabled()) {
			return;
		}
		try {
			long when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(info.getDate()).getTime();
			// A time already past sets nothing.
			if (when > System.currentTimeMillis()) {
				am.set(AlarmManager.RTC_WAKEUP, when, pi);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Minutes from the reminder time to the start of work ("HH:mm" of the same day).
	 */
	private String minutesBefore(String date, String schedule) {
		// For example, schedule "09:00" and date "… 08:50:00" give 540 − 530 = 10. Only the first
		// two characters of schedule's minute part are read, so "09:00:00" also works. Any parse
		// failure gives null, and the "min" extra is then null.
		try {
			String[] hm = schedule.split(":");
			int start = Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim().substring(0, 2));
			String[] t = date.split(" ")[1].split(":");
			int at = Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
			return String.valueOf(start - at);
		} catch (Exception e) {
			return null;
		}
	}

	public void save_work_chang_db(String uids) {
		sendLocal(new Intent("org.lanvavo.dingwork.changdb.changed"));
	}

	public void delete_work_chang_db(String uid) {
		sendLocal(new Intent("org.lanvavo.dingwork.changdb.changed"));
	}

	/** The works widget's refresh: its list reads today's work again, and the spinner gives way to the refresh button. */
	public void getTodayWork(boolean fresh) {
		// Tells the works widget its list data changed, then marks loading finished.
		org.lanvavo.dingwork.widget.WorksRemoteViews views = new org.lanvavo.dingwork.widget.WorksRemoteViews(this);
		views.notifyAppWidgetViewDataChanged();
		views.loadComplete();
	}

	public void getworknotice() {
		post("get_work_notice", new HashMap<String, String>());
	}

	public void getnewsnum() {
		post("get_news_num", new HashMap<String, String>());
	}

	/**
	 * Starts both loads, and each keeps its own in-flight guard.
	 */
	public void get_workmate_data() {
		get_alluser();
		get_workgroup_list();
	}

	/**
	 * callback_action is passed through to the service unchanged.
	 */
	public void getSystemNotice(String action) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("callback_action", action);
		post("get_system_notice", params);
	}

	public void getNewGroupNotice(String groupId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("group_id", groupId);
		post("get_new_group_notice", params);
	}

	// Notices to the server after the user sent or changed something; it tells the people
	// involved.
	public void send_work_after(String work_id, String workmate_uids, String do_phone_usernames, String hear_phone_usernames) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("work_id", work_id);
		params.put("workmate_uids", workmate_uids);
		params.put("do_phone_usernames", do_phone_usernames);
		params.put("hear_phone_usernames", hear_phone_usernames);
		post("send_work_after", params);
	}

	public void finish_work_after(String work_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("work_id", work_id);
		post("finish_work_after", params);
	}

	public void save_task_after(Object task_change) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The change object is serialized with Gson into the one "task" field.
		params.put("task", gson.toJson(task_change));
		post("save_task_after", params);
	}

	public void add_reply_after(String work_id, String reply_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("work_id", work_id);
		params.put("reply_id", reply_id);
		post("add_reply_after", params);
	}

	public void sendreplyafter(String report_id, String reply_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("report_id", report_id);
		params.put("reply_id", reply_id);
		post("send_reply_after", params);
	}

	public void add_report_after(int report_id, String uids, String phone_usernames) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The numeric id goes out as its decimal string.
		params.put("report_id", String.valueOf(report_id));
		params.put("uids", uids);
		params.put("phone_usernames", phone_usernames);
		post("add_report_after", params);
	}

	public void add_approve_after(int approve_id, String do_uid, String workmate_uids, String approve_phone_usernames, String copy_phone_usernames) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("approve_id", String.valueOf(approve_id));
		params.put("do_uid", do_uid);
		params.put("workmate_uids", workmate_uids);
		params.put("approve_phone_usernames", approve_phone_usernames);
		params.put("copy_phone_usernames", copy_phone_usernames);
		post("add_approve_after", params);
	}

	public void deal_approve_after(String approve_id, String status, String to_uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("approve_id", approve_id);
		params.put("status", status);
		params.put("to_uid", to_uid);
		post("deal_approve_after", params);
	}

	public void cancel_approve_after(String approve_id, String to_uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("approve_id", approve_id);
		params.put("to_uid", to_uid);
		post("cancel_approve_after", params);
	}

	public void cc_approve_after(String approve_id, String to_uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("approve_id", approve_id);
		params.put("to_uid", to_uid);
		post("cc_approve_after", params);
	}

	public void add_invite_after(int invite_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("invite_id", String.valueOf(invite_id));
		post("add_invite_after", params);
	}

	public void agree_request_after(String friend_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("friend_id", friend_id);
		post("agree_request_after", params);
	}

	/**
	 * After asking to join a group (the request's notice id): the service tells the group's
	 * managers, and the group list is loaded again.
	 */
	public void join_group_after(int notice_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("notice_id", String.valueOf(notice_id));
		post("join_group_after", params);
		// The group list is reloaded right after the notice is posted. The two requests run
		// independently.
		get_workgroup_list();
	}

	public void removegroupafter(String group_id) {
		// The local row goes at once, then the list is fetched again from the service.
		GroupListDBClient.get(this).delete(group_id, myId());
		get_workgroup_list();
	}

	public void receive_file_after(String friend_id, String message_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("friend_id", friend_id);
		params.put("message_id", message_id);
		post("receive_file_after", params);
	}

	/** The team's group chat gets the finish card (OKRMessageContent), as the new OKR's card is sent. */
	public void sendText_OKRFinish(String okr_id, String group_id, String objective) {
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("okr_id", okr_id);
		extra.put("okr_objective", objective);
		// Sent straight through the IM kit to the group conversation. The JSON extra carries
		// okr_id and okr_objective, and the same text is used as the push content.
		RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, group_id,
				OKRMessageContent.obtain("结束了[OKR]", gson.toJson(extra)), "结束了[OKR]", null, null, null);
	}

	public void senddingcall(Object sendcall) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The call object is serialized with Gson into the "call" field, just as stop_dingcall
		// does below.
		params.put("call", gson.toJson(sendcall));
		post("send_dingcall", params);
	}

	public void senddingcall_stop(Object sendcall) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("call", gson.toJson(sendcall));
		post("stop_dingcall", params);
		// Broadcast right after posting, without waiting for the reply.
		sendLocal(new Intent("org.lanvavo.dingwork.stopdingcall"));
	}

	public void save_recent_db(String targetid) {
		// Last-chat time, keyed by target id in the preferences. Groups use their own key prefix,
		// below.
		PreferenceUtil.putLong2(this, "recent_private_" + targetid, System.currentTimeMillis());
	}

	public void save_recent_db_group(String targetid) {
		PreferenceUtil.putLong2(this, "recent_group_" + targetid, System.currentTimeMillis());
	}

	public void saveAppOrder(String ids) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ids", ids);
		post("save_app_order", params);
	}

	public void sel_more_func(String id, String entry) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("entry", entry);
		post("sel_more_func", params);
	}

	public void setMyInfoChannel(String infotabids) {
		// Stored per user, under a key built from the current id.
		PreferenceUtil.putString2(this, "my_info_channel_" + myId(), infotabids);
	}

	public void onRegsiter() {
		// A per-user flag, so each account on the device keeps its own value.
		PreferenceUtil.putBoolean2(this, "registered_" + myId(), true);
	}

	public void RPSDKinitialize() {
	}

	public void upload_logErr(String error) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("error", error);
		post("upload_log_err", params);
	}

	/**
	 * Uploads an image in the background (request 9), for example a third-party avatar right
	 * after sign-up.
	 */
	public void sendImg(String keytype, String filepath) {
		// When signed out, nothing is sent. The files map names the local path under the field
		// name temp_file, and with no callback the reply is dropped.
		if (getToken() == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("keytype", keytype);
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("temp_file", filepath);
		send(new HttpRequest(9, addSysWebService("system_service.php?action=upload_file"), params, files) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<UpImages>(jo) {
					@Override
					public UpImages parse(JSONObject json) throws DataParseException {
						return new UpImages(json);
					}
				};
			}
		}, null);
	}

	// ========================= college and wallet =========================
	public void setDetailCallback(SchoolPlayUtil.OnCourseDetailCallback callback) {
		// Only the last callback set is kept. getCourseDetail calls whichever one is set when its
		// reply arrives.
		this.detailCallback = callback;
	}

	public void get_my_wallet() {
		post("get_my_wallet", new HashMap<String, String>());
	}

	/**
	 * Like every post-based event, this does nothing when signed out.
	 */
	public void studyGetScore(String cid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);
		post("study_get_score", params);
	}

	public void sendLearnProgress(String cid, String progress) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);
		params.put("progress", progress);
		post("send_learn_progress", params);
	}

	public void startCourseLearn(String cid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);
		post("start_course_learn", params);
	}

	public void finishCourseLearn(String cid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);
		post("finish_course_learn", params);
	}

	/** The course's detail, as the player screen asks it; the player's callback then plays it. */
	public void getCourseDetail(String cid) {
		if (getToken() == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);
		params.put("token", getToken());
		send(new HttpRequest(addSysWebService("system_service.php?action=ac_course_detail"), params, null, null) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<SchoolCourseInfo>(jo) {
					@Override
					public SchoolCourseInfo parse(JSONObject json) throws DataParseException {
						return new SchoolCourseInfo(json);
					}
				};
			}
		}, new Done() {
			@Override
			public void done(HttpRequest request, BaseResult result) {
				// The callback gets the result only for status 1 with at least one course. In
				// every other case nothing is called.
				if (detailCallback != null && result != null && result.getStatus() == 1 && ((MResult) result).getObjects().size() > 0) {
					detailCallback.detailBack((MResult<SchoolCourseInfo>) result);
				}
			}
		});
	}

	/**
	 * Screens listen either on the local broadcast manager or with registerReceiver, so the
	 * event goes out both ways.
	 */
	private void sendLocal(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		// A copy limited to this package, so the global broadcast reaches only this app's
		// receivers.
		Intent global = new Intent(intent);
		global.setPackage(getPackageName());
		sendBroadcast(global);
	}
}
