/*
 * Lets the user pick people from two tabbed lists and then either starts team creation or hands
 * the picks back to the calling screen. The first tab shows workmates, loaded from a local
 * database cache or from the server. The second shows phone address-book contacts, which are
 * checked against the server. list_type, read from the launch intent in getExras, decides the
 * title, the selection caps and what the confirm button does. Loading runs as a chain: onCreate,
 * then the group DB load (type 3 only), then getlianxiren, then the cache or request 38, then
 * setlianxi_adapter, loadcontacts, the contacts task, request 110 and finally setcontact_adapter.
 * For type 0, a location fix is fetched alongside; creat_wait_loc lets a confirm tap made before
 * the fix arrives resume once it does.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.userInfoCache.RongUserInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ContactListAdapter;
import org.lanvavo.dingwork.adapter.LianxirenListAdapter;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.ContactInfo;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.InviteUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.SelInterface;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.ActivityRegistry;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 创建团队
 * 
 */

public class CreatTeamActivity extends BaseActivity implements SelInterface {
	private TextView title;
	private ImageButton back;
	private Button right;
	private XtomListView listview_lianxi;
	private XtomListView listview_contact;
	private Button nextbtn;

	private ViewPager viewpager;
	private TextView title_lianxi, title_contact;
	private ImageView lianxi_img, contact_img;
	private ImageView lianxiselimg, contactselimg;
	private LinearLayout lianxilay, contactlay;
	private EditText exittxt;

	private View view1, view2;
	/**
	 * The two ViewPager pages: view1 holds the workmate list and view2 the address-book list, both
	 * inflated from the same layout.
	 */
	private List<View> list;
	private PersionDBClient mClient;
	private GroupListDBClient mGroupClient;
	private LianxirenListAdapter adapter;
	private ContactListAdapter contact_adapter;
	private ArrayList<SimpleUser> userList;
	private ArrayList<Group> groupList;// 外部群
	/**
	 * One entry per userList row, in the same order; selandback maps each selected entry back to
	 * userList by index, so the two lists must stay aligned.
	 */
	private ArrayList<LianxirenListAdapter.Userselinfo> userselList;
	/**
	 * One entry per groupList row, in the same order, read by index in selandback.
	 */
	private ArrayList<LianxirenListAdapter.Userselinfo> groupuserselList;
	private View emptyview;
	/**
	 * True while the workmate tab shows filterDateList instead of userList; the type 2 tap handler
	 * uses it to resolve a position against the list actually on screen.
	 */
	private boolean showfilter = false;
	private boolean showfilter_Contact = false;
	private ArrayList<SimpleUser> filterDateList;// 联系人过滤结果
	private ArrayList<Group> filtergroupList;// 过滤群
	private ArrayList<ContactInfo> filterContactList;// 通讯录过滤结果
	private int list_type = 0;// 0创建团队，1创建普通任务添加联系人，2创建普通任务添加执行人 3外部抄送人
	private String lng;
	private String lat;
	private String pos_site;
	/**
	 * Registered only when getloc asks for a fresh fix, and set back to null after unregistering
	 * so that neither onDestroy nor a second callback unregisters it twice.
	 */
	private BroadcastReceiver mReceiver2;
	private IntentFilter mFilter2;
	private boolean fromreg = false;// 是否从注册过来
	private boolean regetloc = false;
	private boolean creat_wait_loc = false;// 创建团队，等待定位
	private boolean getcontactd = false;// 开始获取通讯录
	
	/**
	 * Phone contacts filled by getPhoneContactsTask, then pruned and sorted; each ContactInfo
	 * carries its own selection flag, which creatTeam and selandback read.
	 */
	private ArrayList<ContactInfo> mContactsNumber = new ArrayList<ContactInfo>();

	private CharacterParser characterParser;// 汉字转拼音类
	/**
	 * Kept separately from userList because userList loses the already-present ids, while phone
	 * pruning must compare against every workmate.
	 */
	private ArrayList<SimpleUser> userList_retain;// 联系人列表的完整副本
	private ProgressBar progressbar_1;// 加载联系人列表
	private ProgressBar progressbar_2;// 获取通讯录

	private int maxselnum_group;// 外部群可选数量
	/**
	 * Set in setListener for types 2 and 3; each tab's adapter is given this cap minus the count
	 * already chosen on the other side.
	 */
	private int maxselnum;// 最大可选数量
	private int sel_index = 0;// 当前选中的页签
	private int sel_num_1 = 0;// 已选择的通讯录联系人数量
	private int sel_num_2 = 0;// 已选择的内部联系人数量
	private int sel_num_group = 0;// 已选择的外部群数量
	private int havedsize = 0;// 已有的内部联系人数量
	/**
	 * Client ids already in the target; they are removed from userList before the list is
	 * displayed.
	 */
	private ArrayList<String> haveduserids;
	private String havedgroupid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_creatteam3);
		super.onCreate(savedInstanceState);
		mGroupClient = GroupListDBClient.get(this);
		mClient = PersionDBClient.get(this);
		// list_type is filled by getExras from the intent and stays 0 when no extra is given; type
		// 3 loads saved groups first, and that load continues into getlianxiren itself.
		if (list_type == 3) {
			new LoadGroupDBTask().execute();
		} else {
			getlianxiren();
		}

		creat_wait_loc = false;
		if (list_type == 0) {
			getloc();// 如果是创建团队，要获取位置
		}
	}

	/**
	 * Picks cache or server by comparing the stored workmate timestamp (oldtime) with the current
	 * user's (newtime, left at 0 if unparsable). The first branch wins when newtime is lower:
	 * newtime 0 and oldtime 5 goes to the cache. Equal values 5 and 5 also use the cache. 7
	 * against 5, or both 0, go to the server.
	 */
	private void getlianxiren() {
		// 获取已保存的修改时间
		int oldtime = PreferenceUtil.getInt2(mappContext, "workmate_time");
		int newtime = 0;
		try {
			newtime = Integer.parseInt(getCurrentUser().getworkmate_time());
		} catch (NumberFormatException e) {
		}
		if (newtime < oldtime) {
			getDBList();
		} else if (newtime == 0 || oldtime == 0 || newtime > oldtime) {// 跟服务器拿数据
			getClientList();
		} else {
			getDBList();
		}
	}

	/**
	 * 创建团队，等待定位
	 * 
	 */
	private void getloc() {
		// When maybegetlocation reports that a fresh fix is needed, location permission is
		// requested under code 101 or the fix is started. Otherwise the last saved position is
		// used at once.
		regetloc = getApplicationContext().maybegetlocation();
		if (regetloc) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 101);
			} else {
				getApplicationContext().nowgetlocation();
			}
			// 位置保存广播
			if (mFilter2 == null) {
				mFilter2 = new IntentFilter("org.lanvavo.dingwork.location");
			}
			if (mReceiver2 == null) {
				mReceiver2 = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						handleEvent2(intent);
					}
				};
			}
			// The receiver is registered even while the permission prompt is open, which is why
			// the permission-denied path in onRequestPermissionsResult also unregisters it.
			registerReceiver(mReceiver2, mFilter2);
		} else {
			lng = getPosition().getLng();
			lat = getPosition().getLat();
			pos_site = getPosition().getSitename();
		}
	}

	/**
	 * 处理定位完成的广播
	 * 
	 * @param intent
	 */
	private void handleEvent2(Intent intent) {
		if ("org.lanvavo.dingwork.location".equals(intent.getAction())) {
			// A failed fix still fills lng, lat and pos_site, with zeros and an empty site name,
			// so a pending creation can go ahead instead of waiting for ever.
			boolean success = intent.getBooleanExtra("success", false);
			if (success) {
				lng = getPosition().getLng();
				lat = getPosition().getLat();
				pos_site = getPosition().getSitename();
			} else {
				lng = "0";
				lat = "0";
				pos_site = "";
			}
			if (creat_wait_loc) {// 如果之前创建团队点了创建，则现在定位完成后，继续执行
				// The flag is cleared before creatTeam so that a later broadcast cannot start
				// creation a second time.
				creat_wait_loc = false;
				cancelProgressDialog();
				creatTeam();
			}
			if (mReceiver2 != null) {
				unregisterReceiver(mReceiver2);
				mReceiver2 = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadcontacts() {
		// getcontactd makes the address book load only once, although both getDBList_done and
		// aftersave call this method; code 100 is matched in onRequestPermissionsResult.
		if (!getcontactd) {
			getcontactd = true;
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.READ_CONTACTS }, 100);
			} else {
				new getPhoneContactsTask().execute();
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		if (requestCode == 100) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new getPhoneContactsTask().execute();
			} else {
				// Denied contacts permission leaves the address-book tab showing its empty view.
				getPhoneContactsDone(false);
			}
		} else if (requestCode == 101) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getApplicationContext().nowgetlocation();
			} else {
				// Denied location is handled like a failed fix: zero coordinates, resume any
				// pending creation, drop the receiver.
				lng = "0";
				lat = "0";
				pos_site = "";
				if (creat_wait_loc) {// 如果之前创建团队点了创建，则现在定位完成后，继续执行
					creat_wait_loc = false;
					cancelProgressDialog();
					creatTeam();
				}
				if (mReceiver2 != null) {
					unregisterReceiver(mReceiver2);
					mReceiver2 = null;
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * 获取手机通讯录完成
	 * 
	 * @param success
	 */
	private void getPhoneContactsDone(boolean success) {
		// success means the device returned at least one usable number before pruning. In that
		// case the remaining contacts are sent to the server to be matched to accounts.
		if (success) {
			getContactInfo();
		} else {
			listview_contact.setVisibility(View.GONE);
			emptyview.setVisibility(View.VISIBLE);
			progressbar_2.setVisibility(View.GONE);
		}
	}

	/**
	 * 进行首字母排序
	 */
	private void sortusers() {
		// Bubble sort ascending by getCharindex. It swaps only on a strictly greater value, so
		// equal keys keep their query order. It runs inside getPhoneContactsTask, off the main
		// thread.
		int len = mContactsNumber.size();
		for (int i = 0; i < len - 1; i++) {
			for (int j = 0; j < len - 1 - i; j++) {
				if (mContactsNumber.get(j).getCharindex().compareTo(mContactsNumber.get(j + 1).getCharindex()) > 0) {
					ContactInfo temp = mContactsNumber.get(j);
					mContactsNumber.set(j, mContactsNumber.get(j + 1));
					mContactsNumber.set(j + 1, temp);
				}
			}
		}
	}

	public void getContactInfo() {
		String url_s = addSysWebService("system_service.php?action=get_phone_list");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getToken());
		String phone = "";
		// Builds "name|phone|py" records joined by commas, for example "N1|P1|Y1,N2|P2|Y2".
		// getPhoneContacts strips ',' and '|' from names so these separators stay unambiguous.
		for (ContactInfo info : mContactsNumber) {
			phone += info.name + "|" + info.phone + "|" + info.py + ",";
		}
		if (phone.endsWith(",")) {
			phone = phone.substring(0, phone.length() - 1);
		}
		param.put("phone", phone);
		// Id 110 routes the reply to the matching cases in callBackForServerSucess,
		// callBackForServerFailed and callAfterDataBack.
		HttpRequest request = new HttpRequest(110, url_s, param) {

			@Override
			public Object parse(JSONObject jsonObj) throws DataParseException {
				return new MResult<InviteUser>(jsonObj) {

					@Override
					public InviteUser parse(JSONObject jsonObj) throws DataParseException {
						InviteUser task = new InviteUser(jsonObj);
						return task;
					}
				};
			}
		};
		getDataFromServer(request);
	}

	@Override
	protected void onDestroy() {
		// Covers leaving the screen before any location broadcast or permission answer arrived.
		if (mReceiver2 != null) {
			unregisterReceiver(mReceiver2);
			mReceiver2 = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取缓存中保存过的数据， 耗时操作，需要在异步线程中执行，执行之后，并处理结果，获取新的数据
	 * */
	private void getDBList() {
		LoadDBTask task = new LoadDBTask();
		task.execute();
	}

	private void saveDBList() {
		SaveDBTask task = new SaveDBTask();
		task.execute();
	}

	/**
	 * 获取缓存中保存过的数据结束
	 */
	private void getDBList_done() {
		// An empty or missing cache falls through to the server request. Otherwise the cached list
		// is shown straight away.
		if (userList == null || userList.size() == 0) {
			getClientList();// 从服务器拿数据
		} else {
			// 将已经有的联系人去掉
			if (haveduserids != null && haveduserids.size() > 0) {
				// Each id removes at most one row; the scan runs backward and stops at the first
				// match, so a client id present twice in userList keeps one copy.
				for (String uid : haveduserids) {
					for (int i = userList.size() - 1; i >= 0; i--) {
						SimpleUser item = userList.get(i);
						if (item.getClient_id().equals(uid)) {
							userList.remove(item);
							break;
						}
					}
				}
			}
			setlianxi_adapter();// 显示缓存数据
			loadcontacts();
		}
	}

	private void getGroupDBList_done() {
		log_w("getGroupDBList_done  --");
		// The group already attached is dropped from the choices. Breaking right after the removal
		// keeps the for-each loop from continuing over a changed list.
		if (!isNull(havedgroupid)) {
			for (Group group : groupList) {
				if (group.getGroup_id().equals(havedgroupid)) {
					groupList.remove(group);
					break;
				}
			}
		}
		getlianxiren();
	}

	/**
	 * 获取团队联系人
	 * 
	 */
	public void getClientList() {
		// 拼串
		String url_s = addSysWebService("system_service.php?action=get_workmate_data");

		// 参数
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());

		// Id 38's reply replaces userList and is saved to the database before being shown; see
		// callBackForServerSucess.
		HttpRequest request = new HttpRequest(38, url_s, param) {

			@Override
			public Object parse(JSONObject jsonObj) throws DataParseException {
				return new MResult<SimpleUser>(jsonObj) {

					@Override
					public SimpleUser parse(JSONObject jsonObj) throws DataParseException {
						SimpleUser task = new SimpleUser(jsonObj);
						return task;
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * 右上道按钮点击
	 */
	private void rightbtnclick() {
		// Team creation needs a position. If lat is still unset, the tap is parked behind a
		// progress dialog, and handleEvent2 or the permission-denied path calls creatTeam later.
		if (list_type == 0) {
			if (isNull(lat)) {
				creat_wait_loc = true;
				showProgressDialog("正在等待定位...");
			} else {
				creatTeam();
			}
		} else {
			selandback();
		}
	}

	/**
	 * 已选择，返回
	 */
	private void selandback() {
		ArrayList<SimpleUser> selectUsers = null;
		String phones = "";
		boolean hasGroup = false;
		// 添加外部群
		if (list_type == 3) {
			// Only the first selected group is returned, under the extra "groupsel"; its index in
			// groupuserselList is the same index in groupList.
			int position = 0;
			for (LianxirenListAdapter.Userselinfo userselinfo : groupuserselList) {
				if (userselinfo.sel) {
					Group group = groupList.get(position);
					mIntent.putExtra("groupsel", group);
					hasGroup = true;
					break;
				}
				position++;
			}
		}
		if (userselList != null && userselList.size() > 0) {
			selectUsers = new ArrayList<SimpleUser>();
			int position = 0;
			for (LianxirenListAdapter.Userselinfo userselinfo : userselList) {
				if (userselinfo.sel) {
					SimpleUser user = userList.get(position);
					selectUsers.add(user);
				}
				position++;
			}
		}

		// For types 2 and 3, every selected contact becomes a full SimpleUser. For the other
		// types, a contact whose uid is still "0" (no account matched by request 110) goes into
		// the phones string. A matched contact goes in as a SimpleUser carrying only its uid and
		// phone.
		for (ContactInfo info : mContactsNumber) {
			if (info.sel) {
				if (list_type == 2 || list_type == 3) {
					SimpleUser user = new SimpleUser(info.uid, "0", info.name, info.py, info.phone, "", "");
					if (selectUsers == null) {
						selectUsers = new ArrayList<SimpleUser>();
					}
					selectUsers.add(user);
				} else {
					if ("0".equals(info.uid)) {
						phones += info.name + "|" + info.phone + "|" + info.py + ",";
					} else {
						SimpleUser user = new SimpleUser(info.uid, "0", "", "", info.phone, "", "");
						if (selectUsers == null) {
							selectUsers = new ArrayList<SimpleUser>();
						}
						selectUsers.add(user);
					}
				}
			}
		}
		if (selectUsers != null && selectUsers.size() > 0) {
			mIntent.putParcelableArrayListExtra("add_users", selectUsers);
		}
		if (phones.endsWith(",")) {
			phones = phones.substring(0, phones.length() - 1);
		}
		// The result is returned only if at least one user, phone or group was chosen; otherwise a
		// toast is shown and the screen stays open.
		if ((selectUsers != null && selectUsers.size() != 0) || !isNull(phones) || hasGroup) {
			if (!isNull(phones)) {
				mIntent.putExtra("add_phones", phones);
			}
			setResult(RESULT_OK, mIntent);
			finish();
		} else {
			ToastUtil.showToast(mappContext, "请选择人员!");
		}
	}

	/**
	 * 创建团队
	 * 
	 */
	private void creatTeam() {
		String phones = "";
		String uids = "";
		int selectUsers = 0;

		if (userselList == null || userselList.size() == 0) {
			ToastUtil.showToast(mappContext, "请选择联系人!");
			return;
		} else {
			// For type 0, setlianxi_adapter marks the current user's own row as selected, so that
			// id is always included in uids and counts toward the minimum.
			for (LianxirenListAdapter.Userselinfo userselinfo : userselList) {
				if (userselinfo.sel) {
					uids += userselinfo.client_id;
					uids += ",";
					selectUsers++;
				}
			}
			for (ContactInfo info : mContactsNumber) {
				if (info.sel) {
					if ("0".equals(info.uid)) {
						phones += info.name + "|" + info.phone + "|" + info.py + ",";
					} else {
						uids += info.uid;
						uids += ",";
					}
					selectUsers++;
				}
			}
		}
		// Example: the own row plus one workmate plus one unmatched contact gives 3 and passes;
		// uids becomes "me,w1" and phones becomes the single "name|phone|py" record.
		if (selectUsers < 3) {
			ToastUtil.showToast(mappContext, "最少要选择三个人才能创建团队!");
			return;
		}
		if (uids.endsWith(",")) {
			uids = uids.substring(0, uids.length() - 1);
		}
		if (phones.endsWith(",")) {
			phones = phones.substring(0, phones.length() - 1);
		}
		Intent intent = new Intent(this, CreatTeamNameActivity.class);
		intent.putExtra("uids", uids);
		intent.putExtra("lng", lng);
		intent.putExtra("lat", lat);
		intent.putExtra("pos_site", pos_site);
		intent.putExtra("fromreg", fromreg);
		if (!isNull(phones)) {
			intent.putExtra("phone", phones);
		}
		// Request code 1; onActivityResult closes this screen when the naming screen returns
		// RESULT_OK.
		startActivityForResult(intent, 1);
	}

	/**
	 * Runs after server data has been saved: removes already-present ids the same way
	 * getDBList_done does, then shows the list and starts the address-book load.
	 */
	private void aftersave() {
		if (haveduserids != null && haveduserids.size() > 0) {
			for (String uid : haveduserids) {
				for (int i = userList.size() - 1; i >= 0; i--) {
					SimpleUser item = userList.get(i);
					if (item.getClient_id().equals(uid)) {
						userList.remove(item);
						break;
					}
				}
			}
		}
		setlianxi_adapter();// 显示缓存数据
		loadcontacts();
	}

	/**
	 * 设置联系人列表适配器
	 */
	private void setlianxi_adapter() {
		// The adapter is built once; later calls only swap in the current userList. userselList is
		// rebuilt here from userList, after already-present ids were removed, which keeps the two
		// aligned by index.
		if (adapter == null) {
			if (list_type == 2) {
				adapter = new LianxirenListAdapter(this, userList, listview_lianxi, 1);
			} else {
				adapter = new LianxirenListAdapter(this, userList, listview_lianxi, 2);
			}
			if (list_type == 2) {
				adapter.setmaxseltype(0);
			} else if (list_type == 3) {
				adapter.setmaxseltype(1);
				adapter.setgroupList(groupList);
			}
			userselList = new ArrayList<LianxirenListAdapter.Userselinfo>();
			String myid = getCurrentUser().getId();
			for (SimpleUser user : userList) {
				// For types 0 and 1 the current user's own row starts selected, and its id is
				// passed to the adapter; for types 2 and 3 every row starts unselected and no own
				// id is set.
				if ((list_type == 2 || list_type == 3) || !user.getClient_id().equals(myid)) {
					LianxirenListAdapter.Userselinfo userselinfo = new LianxirenListAdapter.Userselinfo(
							user.getClient_id(), false);
					userselList.add(userselinfo);
				} else {
					LianxirenListAdapter.Userselinfo userselinfo = new LianxirenListAdapter.Userselinfo(myid, true);
					userselList.add(userselinfo);
				}

			}
			if (list_type == 3) {
				// 每次打开默认不选中
				groupuserselList = new ArrayList<LianxirenListAdapter.Userselinfo>();
				if (groupList != null && groupList.size() > 0) {
					for (Group group : groupList) {
						LianxirenListAdapter.Userselinfo userselinfo = new LianxirenListAdapter.Userselinfo(
								group.getGroup_id(), false);
						groupuserselList.add(userselinfo);
					}
				}
				adapter.setgroupselList(groupuserselList);
				adapter.setmaxselnum_group(maxselnum_group);
			}

			adapter.setuserselList(userselList);// 已选择的内部联系人
			if (list_type == 2 || list_type == 3) {
				adapter.setmyuserid("");
			} else {
				adapter.setmyuserid(myid);
			}
			if (list_type == 2 || list_type == 3) {
				// The workmate cap is the total cap minus the count last stored by setselnum_2.
				adapter.setmaxselnum(maxselnum - sel_num_2);
				adapter.setselListener(this);
			}
			listview_lianxi.setAdapter(adapter);
			if (list_type == 2) {
				// Type 2 is single-pick: a tap returns that one user immediately, taken from the
				// filtered list while a search is active so the position matches what is shown.
				listview_lianxi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ArrayList<SimpleUser> selectUsers = new ArrayList<SimpleUser>();
						SimpleUser user = showfilter ? filterDateList.get(position) : userList.get(position);
						selectUsers.add(user);
						if (selectUsers.size() > 0) {
							mIntent.putParcelableArrayListExtra("add_users", selectUsers);
						}
						setResult(RESULT_OK, mIntent);
						finish();
					}
				});
			}
		} else {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
		// The next button was left invisible in setListener and only appears for type 0 once the
		// workmate list is ready.
		progressbar_1.setVisibility(View.GONE);
		if (list_type == 0) {
			nextbtn.setVisibility(View.VISIBLE);
		}
	}

	private void setcontact_adapter() {
		// A new adapter is built on every call, so selection state lives only in the ContactInfo
		// objects themselves.
		contact_adapter = new ContactListAdapter(this, mContactsNumber);
		if (list_type == 2 || list_type == 3) {
			// The contact tab's cap is the total cap minus the count last stored by setselnum_1.
			contact_adapter.setmaxselnum(maxselnum - sel_num_1);
			contact_adapter.setselListener(this);
			if (list_type == 2) {
				contact_adapter.setmaxseltype(0);
			} else if (list_type == 3) {
				contact_adapter.setmaxseltype(1);
			}
		}
		if (list_type == 2) {
			contact_adapter.setnomunltisel(true);
			listview_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArrayList<SimpleUser> selectUsers = new ArrayList<SimpleUser>();
					ContactInfo info = showfilter_Contact ? filterContactList.get(position) : mContactsNumber.get(position);
					SimpleUser user = new SimpleUser(info.uid, "0", info.name, info.py, info.phone, "", "");
					selectUsers.add(user);

					if (selectUsers.size() > 0) {
						mIntent.putParcelableArrayListExtra("add_users", selectUsers);
					}
					setResult(RESULT_OK, mIntent);
					finish();
				}
			});
		}

		listview_contact.setAdapter(contact_adapter);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 38:
			MResult result2 = (MResult) result;
			// userList_retain is copied here because getPhoneContactsTask prunes against it. The
			// server timestamp is then stored so the next visit can use the cache.
			userList = result2.getObjects();
			userList_retain = new ArrayList<SimpleUser>(userList);
			try {
				int workmate_time = Integer.parseInt(result2.getWorkmate_time());
				PreferenceUtil.putInt2(mappContext, "workmate_time", workmate_time);
			} catch (NumberFormatException e) {
			}
			saveDBList();// 将查到的联系人保存
			break;
		case 110:
			MResult result1 = (MResult) result;
			ArrayList<InviteUser> userList2 = result1.getObjects();
			// A contact gets an account uid when a returned entry has the same mobile and a
			// workgroup id of "0"; if several entries match, the last one wins. Unmatched contacts
			// keep their existing uid.
			for (ContactInfo info : mContactsNumber) {
				for (InviteUser user : userList2) {
					if (user.getworkgroup_id().equals("0") && user.getmobile().equals(info.phone)) {
						info.uid = user.getuid();
					}
				}
			}
			setcontact_adapter();
			break;
		case 122:
			// Only the first returned object is used. It is stored in the local group table for
			// the current user before navigating.
			Group group = (Group) ((MResult) result).getObjects().get(0);// 得到群对象
			mGroupClient.insert(group, getCurrentUser().getId());
			// Coming from registration, every open activity is finished and the first page is
			// started fresh. Otherwise the group is registered with the IM kit's cache and the
			// app, announced by local broadcast, and this screen closes.
			if (fromreg) {
				ActivityRegistry.finishAll();
				Intent intent = new Intent(mappContext, FirstPageActivity.class);
				startActivity(intent);
			} else {
				Intent bintent = new Intent();
				bintent.setAction("org.lanvavo.dingwork.creatgroup");
				bintent.putExtra("addedgroup", group);
				// 创建群储存
				io.rong.imlib.model.Group group2 = new io.rong.imlib.model.Group(group.getGroup_id(),
						group.getNickname(), null);
				RongUserInfoManager.getInstance().setGroupInfo(group2);
				getApplicationContext().addGroupInfo(group);
				LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
				broadcastManager.sendBroadcast(bintent);
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 110:
			ToastUtil.showToast(mappContext, result.getMsg());
			// Hides the address-book spinner so the tab does not stay in its loading state after
			// an error.
			progressbar_2.setVisibility(View.GONE);
			break;
		case 38:
		case 122:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}

	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title_lianxi = (TextView) findViewById(R.id.title_lianxi);
		title_contact = (TextView) findViewById(R.id.title_contact);
		lianxi_img = (ImageView) findViewById(R.id.lianxi_img);
		contact_img = (ImageView) findViewById(R.id.contact_img);
		lianxiselimg = (ImageView) findViewById(R.id.lianxiselimg);
		contactselimg = (ImageView) findViewById(R.id.contactselimg);
		lianxilay = (LinearLayout) findViewById(R.id.lianxilay);
		contactlay = (LinearLayout) findViewById(R.id.contactlay);
		exittxt = (EditText) findViewById(R.id.exittxt);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		nextbtn = (Button) findViewById(R.id.nextbtn);
		// Both pages use the same layout, so their views must be looked up through view1 and view2
		// rather than through findViewById on the activity.
		view1 = LayoutInflater.from(this).inflate(R.layout.creat_team_list, null);
		view2 = LayoutInflater.from(this).inflate(R.layout.creat_team_list, null);

		list = new ArrayList<View>();
		list.add(view1);
		list.add(view2);

		viewpager.setAdapter(new MyAdapter(list));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		listview_lianxi = (XtomListView) view1.findViewById(R.id.listview);
		listview_contact = (XtomListView) view2.findViewById(R.id.listview);
		emptyview = (View) view2.findViewById(R.id.emptyview);
		progressbar_1 = (ProgressBar) view1.findViewById(R.id.teammember_progress);
		progressbar_2 = (ProgressBar) view2.findViewById(R.id.teammember_progress);

		listview_lianxi.init();
		listview_contact.init();
	}

	@Override
	protected void getExras() {
		list_type = getIntent().getIntExtra("list_type", 0);
		// -1 marks "not given"; in that case the size of the haved_ids list is used instead, and
		// it stays -1 when that list is absent too.
		havedsize = getIntent().getIntExtra("havedsize", -1);
		haveduserids = getIntent().getStringArrayListExtra("haved_ids");
		if (havedsize < 0 && haveduserids != null) {
			havedsize = haveduserids.size();
		}
		havedgroupid = getIntent().getStringExtra("haved_groupid");
		fromreg = mIntent.getBooleanExtra("fromreg", false);
	}

	@Override
	protected void setListener() {
		if (list_type == 0) {
			title.setText(R.string.add_team);
		} else if (list_type == 1) {
			title.setText(R.string.add_team_member);
		} else if (list_type == 2) {
			title.setText(R.string.excuse_ren2);
		} else if (list_type == 3) {
			title.setText(R.string.write_cc);
		} else {
			title.setText(R.string.add_team_member);
		}
		// Type 0 confirms with the bottom next button; every other type uses the title bar's right
		// button. Both end in rightbtnclick.
		if (list_type == 0) {
			right.setVisibility(View.GONE);
			nextbtn.setVisibility(View.INVISIBLE);
			nextbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rightbtnclick();
				}
			});
		} else {
			right.setText(R.string.ensure);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightbtnclick();
				}
			});
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lianxilay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0);
			}
		});
		contactlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
			}
		});
		exittxt.addTextChangedListener(watcher);
		// Caps: type 2 allows 1 minus havedsize, type 3 allows 3 minus havedsize. Example for type
		// 3: havedsize 1 with a group already attached gives maxselnum 3-1-1 = 1 and a group cap
		// of 0. With no group attached, one group may be picked, and it consumes a slot through
		// setselnum_group.
		if (list_type == 2) {
			if (havedsize > 0) {
				maxselnum = 1 - havedsize;
			} else {
				maxselnum = 1;
			}
		} else if (list_type == 3) {
			if (havedsize > 0) {
				maxselnum = 3 - havedsize;
			} else {
				maxselnum = 3;
			}
			if (isNull(havedgroupid)) {
				maxselnum_group = 1;
			} else {
				maxselnum_group = 0;
				maxselnum--;
			}
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 122:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 110:
			// The pager is made visible once the contact match finishes, whether it succeeded or
			// failed.
			progressbar_2.setVisibility(View.GONE);
			viewpager.setVisibility(View.VISIBLE);
			break;
		case 122:
			cancelProgressDialog();
			break;
		default:
			break;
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

	// 搜索
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each keystroke filters both tabs with the same text.
			filterData(s.toString());
			filterData_Contact(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/*
	 * 根据输入的内容过滤
	 */
	private void filterData(String filterStr) {
		// With no workmates loaded, nothing is filtered and the adapter is left alone.
		filterDateList = new ArrayList<SimpleUser>();

		if (userList == null || userList.size() == 0) {
			showfilter = false;
			return;
		}
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = userList;
			showfilter = false;
		} else {
			for (SimpleUser info : userList) {
				String name = info.getNickname();
				String py = info.getCharindex().toLowerCase();
				// A row matches when the nickname contains the text, or when the lower-cased char
				// index starts with the lower-cased text; the name test is case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| py.startsWith(filterStr.toString().toLowerCase())) {
					filterDateList.add(info);
				}
			}
			showfilter = true;
		}
		if (adapter != null) {
			adapter.setList(filterDateList);
			adapter.notifyDataSetChanged();
		}
	}

	/*
	 * 根据输入的内容过滤
	 */
	private void filterData_Contact(String filterStr) {
		filterContactList = new ArrayList<ContactInfo>();

		// Returns early until the contact adapter exists, so typing before the address book loads
		// has no effect on that tab.
		if (contact_adapter == null || mContactsNumber == null || mContactsNumber.size() == 0) {
			showfilter_Contact = false;
			return;
		}
		if (TextUtils.isEmpty(filterStr)) {
			filterContactList = mContactsNumber;
			showfilter_Contact = false;
		} else {
			for (ContactInfo info : mContactsNumber) {
				String name = info.name;
				String py = info.getCharindex().toLowerCase();
				if (name.indexOf(filterStr.toString()) != -1
						|| py.startsWith(filterStr.toString().toLowerCase())) {
					filterContactList.add(info);
				}
			}
			showfilter_Contact = true;
		}
		if (contact_adapter != null) {
			contact_adapter.setData(filterContactList);
			contact_adapter.notifyDataSetChanged();
		}
	}

	private void getPhoneContacts() {
		// 得到ContentResolver对象
		ContentResolver cr = mContext.getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { "display_name", "data1" }, null, null, "sort_key COLLATE LOCALIZED asc");
		// Rows come from the phone-number table ordered by the localized sort key; the cursor is
		// closed in finally even if a row throws.
		try {
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String name;
				ContactInfo info;
				// 取得联系人号码
				String number = cursor.getString(1);
				if (isNull(number)) {
					// Inside do-while, continue jumps to the moveToNext condition, so a skipped
					// row still advances the cursor.
					continue;
				}
				String beginchar = "+86";
				// Normalization: drop a leading +86, then spaces and dashes. Only an 11-character
				// number starting with 1 is kept; a "+86 1xx-xxxx-xxxx" entry becomes 11 digits
				// and passes.
				if (number.startsWith(beginchar)) {
					number = number.substring(beginchar.length());
				}
				number = number.replace(" ", "");
				number = number.replace("-", "");
				if (number.length() != 11 || !number.startsWith("1")) {// 只有删除空字符以后，仍然是11位数才会被加入
					continue;
				}
				// 取得联系人名字
				name = cursor.getString(0);
				if (isNull(name)) {
					continue;
				}
				// Separator characters are removed from the name before the pinyin is computed, so
				// the stored name and py both stay free of ',' and '|'.
				name = name.replace(",", "");
				name = name.replace("|", "");
				String py = characterParser.getSelling(name);
				info = new ContactInfo(name, number, py, false);
				mContactsNumber.add(info);// 手机通讯录所有联系人

			} while (cursor.moveToNext());
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Always serves the two pre-inflated pages. instantiateItem returns the view itself as the
	 * page key, which is why isViewFromObject compares identity.
	 */
	class MyAdapter extends PagerAdapter {

		public List<View> mListViews;

		public MyAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Besides restyling the tab headers, it refreshes the visible tab's cap for types 2
			// and 3, so picks made on the other tab shrink what remains here.
			sel_index = position;
			if (position == 0) {
				title_lianxi.setTextColor(0xFF1CB49D);
				title_contact.setTextColor(0xFF4F5357);
				lianxi_img.setImageResource(R.drawable.lianxiren_sel);
				contact_img.setImageResource(R.drawable.contact);
				lianxiselimg.setVisibility(View.VISIBLE);
				contactselimg.setVisibility(View.INVISIBLE);
				if (list_type == 2 && adapter != null) {
					adapter.setmaxselnum(maxselnum - sel_num_2);
				} else if (list_type == 3 && adapter != null) {
					adapter.setmaxselnum(maxselnum - sel_num_2);
				}
			} else if (position == 1) {
				title_lianxi.setTextColor(0xFF4F5357);
				title_contact.setTextColor(0xFF1CB49D);
				lianxi_img.setImageResource(R.drawable.lianxiren_nosel);
				contact_img.setImageResource(R.drawable.contact_click);
				lianxiselimg.setVisibility(View.INVISIBLE);
				contactselimg.setVisibility(View.VISIBLE);
				if (list_type == 2 && contact_adapter != null) {
					contact_adapter.setmaxselnum(maxselnum - sel_num_1);
				} else if (list_type == 3 && contact_adapter != null) {
					contact_adapter.setmaxselnum(maxselnum - sel_num_1);
				}
			}
		}

	}

	private class SaveDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Replaces the whole workmate table with the server list off the main thread;
			// onPostExecute then continues on the main thread with aftersave.
			mClient.clear();
			mClient.insert(userList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			aftersave();
		}

	}

	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (loading == false) {
				loading = true;
				// A null result leaves userList null, which getDBList_done treats as an empty
				// cache; userList_retain still gets an empty list so contact pruning can iterate
				// it.
				userList = mClient.select();
				if (userList != null) {
					userList_retain = new ArrayList<SimpleUser>(userList);
				} else {
					userList_retain = new ArrayList<SimpleUser>();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getDBList_done();
		}

	}

	private class LoadGroupDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (loading == false) {
				// Loads the saved groups for the current user; getGroupDBList_done then goes on to
				// the workmate load.
				groupList = mGroupClient.select(getCurrentUser().getId());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getGroupDBList_done();
		}

	}

	// 开启一个线程获取当前手机通信录联系人列表
	private class getPhoneContactsTask extends AsyncTask<Void, Void, Void> {
		boolean loadsuc = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			characterParser = CharacterParser.getInstance();// 汉字转拼音
			getPhoneContacts();
			// loadsuc is decided before pruning, so it stays true even if every contact is later
			// removed as an existing workmate.
			if (mContactsNumber != null && mContactsNumber.size() > 0) {
				loadsuc = true;
			}
			// 剔除已在联系人列表中的手机号码
			ArrayList<Integer> todelete = new ArrayList<Integer>();
			int index = 0;
			// Contacts whose phone equals any workmate's mobile in userList_retain are marked for
			// removal, since those people already appear on the first tab.
			for (ContactInfo info : mContactsNumber) {
				boolean match = false;
				for (SimpleUser user : userList_retain) {
					if (user.getmobile().equals(info.phone)) {
						match = true;
						break;
					}
				}

				if (match) {
					todelete.add(index);
				}
				index++;
			}
			int deleteSize = todelete.size();
			if (deleteSize > 0) {
				// Indices were collected in ascending order and are removed from last to first, so
				// each removal leaves the earlier indices valid; assigning to the int index makes
				// remove act by position.
				for (int i = deleteSize - 1; i >= 0; i--) {
					index = todelete.get(i);
					mContactsNumber.remove(index);
				}
			}
			sortusers();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getPhoneContactsDone(loadsuc);

		}

	}

	@Override
	public void setselnum_1(int selnum) {
		log_w("setselnum_1  selnum=" + selnum);
		sel_num_1 = selnum;
	}

	@Override
	public void setselnum_2(int selnum) {
		log_w("setselnum_2  selnum=" + selnum);
		sel_num_2 = selnum;
	}

	@Override
	public void setselnum_group(int selnum) {
		sel_num_group = selnum;
		if (selnum > 0) {
			maxselnum--;
		} else {
			maxselnum++;
		}
		adapter.setmaxselnum(maxselnum - sel_num_2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request 1 is the team-naming screen started by creatTeam; once it succeeds, this picker
		// closes as well.
		if (requestCode == 1) {
			finish();
		}
	}
}
