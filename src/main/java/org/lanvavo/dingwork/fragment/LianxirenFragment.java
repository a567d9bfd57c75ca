/*
 * Shows the user's contacts screen as one expandable list that combines workmates (dd_userList),
 * frequent contacts (chang_userList) and team groups. The data comes from local databases or, when
 * the cached copy is stale or empty, from a server request with id 38. onCreate chooses the source
 * by comparing the stored workmate_time with the logged-in user's value. Background AsyncTasks,
 * server callbacks and the group-list broadcast each clear one of the two pending flags,
 * getting_users and getting_group, and filllist runs only once both are false. Local broadcasts
 * keep the lists in step with edits made elsewhere, and the fragment also hosts the title-bar
 * popup menu, a first-run guide overlay and the new-friend header.
 */
package org.lanvavo.dingwork.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.zxing.WriterException;
import com.zxing.encoding.QrCodeEncoder;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AddLianxirenActivity;
import org.lanvavo.dingwork.activity.AddTeamActivity;
import org.lanvavo.dingwork.activity.CaptureActivity;
import org.lanvavo.dingwork.activity.CreatTeamNameActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.MyNewFriendActivity;
import org.lanvavo.dingwork.activity.SearchActivity;
import org.lanvavo.dingwork.adapter.LianxirenListAdapter2;
import org.lanvavo.dingwork.db.ChangUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;
import org.lanvavo.dingwork.view.AnimatedExpandableListView;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * The AsyncTasks below assign the list fields from a background thread, and their onPostExecute
 * methods run the completion logic back on the main thread.
 */
public class LianxirenFragment extends BaseFragment {
	private ImageButton addbtn, search;
	/**
	 * dd_userList holds workmates from the server or PersionDBClient; chang_userList holds
	 * ChangUserDBClient rows for the current user, and filllist overwrites their names and avatars
	 * from matching workmates.
	 */
	private ArrayList<SimpleUser> dd_userList, chang_userList;
	AnimatedExpandableListView userListView;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LianxirenListAdapter2 adapter;
	private RefreshLoadmoreLayout layout;
	private ChangUserDBClient mClient;
	private PersionDBClient mDdClient;
	private int adapter_list_type = 0;
	private ProgressBar progressbar;
	private AlertDialog dlg;
	private View erweimalay;
	private Drawable progressdrawable;
	/**
	 * getting_users is true while a workmate load from the database or server is pending, which
	 * blocks filllist.
	 */
	private boolean getting_users;
	/**
	 * Set as soon as the server is asked, so an empty database result triggers at most one server
	 * fallback.
	 */
	private boolean requested_users;
	private View mfootview;
	private ArrayList<Group> groupList;
	/**
	 * Nickname of the most recently created group, inserted into the invitation text in showShare.
	 */
	private String addedteam;
	private GroupListDBClient mGroupClient;
	private ImageView addNewImg;
	/**
	 * Vertical offset in pixels used by showPopupMenu, computed in onCreate as 10dp rounded.
	 */
	private int op_y;
	View mHeaderView;
	/**
	 * getting_group is true while the group list is still awaited; fromreg comes from the fragment
	 * arguments and is cleared after the first menu dismissal.
	 */
	boolean getting_group, fromreg;
	PopupWindow guide_popwin;
	OptionPopupMenu_New mPopupMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and progressbar is used just after it, so that
		// call must have bound the views through findView.
		setContentView(R.layout.frag_lianxiren);
		super.onCreate(savedInstanceState);
		progressdrawable = getResources().getDrawable(R.anim.progress);
		progressbar.setIndeterminateDrawable(progressdrawable);
		progressbar.setIndeterminate(true);
		mGroupClient = GroupListDBClient.get(mappContext);
		// Every action registered here is routed to handleEvent by the receiver below.
		mFilter = new IntentFilter("org.lanvavo.dingwork.mygrouplist");
		mFilter.addAction("org.lanvavo.dingwork.creatgroup");
		mFilter.addAction("org.lanvavo.dingwork.deletecontact");
		mFilter.addAction("org.lanvavo.dingwork.teamchanged");
		mFilter.addAction("org.lanvavo.dingwork.addteam");
		mFilter.addAction("org.lanvavo.dingwork.workmate.changed");
		mFilter.addAction("org.lanvavo.dingwork.workgroup.changed");
		mFilter.addAction("org.lanvavo.dingwork.change.notename");
		mFilter.addAction("org.lanvavo.dingwork.changdb.changed");
		mFilter.addAction("org.lanvavo.dingwork.changemyinfo");
		mFilter.addAction("org.lanvavo.dingwork.removegroup");
		mFilter.addAction("org.lanvavo.dingwork.newfriend.freshunread");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// The receiver is registered with the local broadcast manager and removed again in
		// onDestroy.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(mReceiver, mFilter);
		// Starts from the application's own flag, so a group fetch already running there is waited
		// for.
		getting_group = getApplicationContext().getting_group();
		log_w("getting_group =" + getting_group);
		// Set to true from the start so that no early broadcast or group result fills the list
		// before the workmates arrive.
		getting_users = true;
		mDdClient = PersionDBClient.get(mappContext);
		mClient = ChangUserDBClient.get(mappContext, getUser().getId());
		// The stored value is written after each successful server load; the user's value comes
		// with the login data.
		int last_gettime = PreferenceUtil.getInt2(mappContext, "workmate_time");
		int new_login_gettime_n = 0;
		// A missing or non-numeric value leaves 0, which forces the server path below.
		try {
			new_login_gettime_n = Integer.parseInt(getUser().getworkmate_time());
		} catch (NumberFormatException e) {
		}
		boolean onSaveInstanceState = false;
		if (savedInstanceState != null)
			onSaveInstanceState = savedInstanceState.getBoolean("onSaveInstanceState", false);
		log_w("onSaveInstanceState =" + onSaveInstanceState);
		if (!onSaveInstanceState) {
			// The cache is used only if both times are set and the login time is not newer; for
			// example, login 1200 with stored 1200 reads the DB, login 1300 with stored 1200
			// fetches, and stored 0 always fetches.
			if (new_login_gettime_n != 0 && last_gettime != 0 && new_login_gettime_n <= last_gettime)
				getDBList();
			else {
				log_w("new_login_gettime_n =" + new_login_gettime_n + ", last_gettime=" + last_gettime);
				// Workmates come from the server while groups and frequent contacts load from the
				// database in parallel; getting_group stays true until that task reports back.
				getClientList();
				getting_group = true;
				new LoadGroupAndChangDBTask().execute();
			}
		} else {
			// After a restore, groups are not awaited, so LoadDBTask reads them itself because
			// getting_group is false.
			getting_group = false;
			getDBList();
		}
		if (getArguments() != null) {
			fromreg = getArguments().getBoolean("fromreg", false);
		}
		// For example, density 3.0 gives 30.5, which truncates to 30 pixels.
		op_y = (int) (getResources().getDisplayMetrics().density * 10 + 0.5f);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The recreated fragment sees this flag in onCreate and reloads from the database instead
		// of the server.
		outState.putBoolean("onSaveInstanceState", true);
		log_w("onSaveInstanceState ");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		freshRedPotin();
		log_w("lianxi -- onResume");
		// The guide appears only for new users who have never dismissed it, and it is posted 300
		// ms later through the runnable below.
		if (!PreferenceUtil.getBoolean2(mappContext, "guide_lianxiren") && getUser().isNewUser())
			new Handler().postDelayed(runnable, 300);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			guide();
		}
	};

	/**
	 * Builds the full-screen popup once and reuses it, dims the activity to half alpha, and
	 * anchors the popup under addbtn, shifted up by the margin_90_n resource value; dismissing it
	 * restores full alpha.
	 */
	final void guide() {
		if (guide_popwin == null) {
			guide_popwin = new PopupWindow(getActivity());
			guide_popwin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			guide_popwin.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			guide_popwin.setBackgroundDrawable(new BitmapDrawable());
			guide_popwin.setFocusable(false);
			View rootview = LayoutInflater.from(mappContext).inflate(R.layout.guide_lianxiren, null);
			rootview.findViewById(R.id.guideview).setOnClickListener(guide_Listener);
			rootview.findViewById(R.id.button_more_hint).setOnClickListener(guide_Listener);
			guide_popwin.setContentView(rootview);
		}
		int op_y = 0 - getResources().getInteger(R.integer.margin_90_n);
		setwindowalpha(0.5f);
		guide_popwin.showAsDropDown(addbtn, 0, op_y);
		guide_popwin.setOnDismissListener(mDismissListener_Guide);
	}

	/**
	 * An alpha below 1 adds FLAG_DIM_BEHIND, and 1.0 clears it, so each dim must be paired with a
	 * restore.
	 */
	final void setwindowalpha(float alpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = alpha;
		getActivity().getWindow().setAttributes(lp);
		if (alpha < 1)
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		else
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private PopupWindow.OnDismissListener mDismissListener_Guide = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setwindowalpha(1.0f);
		}
	};
	/**
	 * Both clickable views record guide_lianxiren, so onResume will not show the guide again;
	 * alpha is restored before the dismissal.
	 */
	private View.OnClickListener guide_Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			PreferenceUtil.putBoolean2(mappContext, "guide_lianxiren", true);
			setwindowalpha(1.0f);
			if (guide_popwin != null)
				guide_popwin.dismiss();
		}
	};

	/**
	 * The red dot shows only for a new user who has not yet tapped the add button, which writes
	 * action.addcontact in setListener.
	 */
	final void freshRedPotin() {
		addNewImg.setVisibility(!PreferenceUtil.getBoolean2(getActivity(), "action.addcontact") && getUser().isNewUser() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null)
			broadcastManager.unregisterReceiver(mReceiver);
		log_w("onDestroy  ---");
		super.onDestroy();
	}

	final void handleEvent(Intent intent) {
		// Until the first fill there is no adapter; the lists changed here reach it when filllist
		// creates it.
		String action = intent.getAction();
		// Groups fetched by the application arrive here; the list is filled now only if the
		// workmates are already loaded, and otherwise the workmate path fills it.
		if ("org.lanvavo.dingwork.mygrouplist".equals(action)) {
			log_w("org.lanvavo.dingwork.mygrouplist  ---");
			groupList = intent.getParcelableArrayListExtra("grouplist");
			getting_group = false;
			if (!getting_users)
				filllist();
		} else if ("org.lanvavo.dingwork.creatgroup".equals(action)) {
			// The new group is put first and then re-sorted, so it ends up in pinyin order like
			// the others.
			Group group = intent.getParcelableExtra("addedgroup");
			if (groupList == null)
				groupList = new ArrayList<Group>();
			groupList.add(0, group);
			sortgroupsbypinyin();
			if (adapter != null) {
				adapter.setgroupList(groupList);
				adapter.notifyDataSetChanged();
			}
			addedteam = group.getNickname();
			String web_url = getSysInitInfo().getsys_website_url();
			String share_url = web_url + "?group_code=" + group.getGroup_usercode();
		} else if ("org.lanvavo.dingwork.deletecontact".equals(action)) {
			// Removes the first entry with this client id from each list, then asks the
			// application to delete it from the frequent-contact database when the id is
			// non-empty.
			String id = intent.getStringExtra("useridstr");
			boolean have = false;
			if (chang_userList != null && chang_userList.size() > 0) {
				// The loop breaks before incrementing, so index equals the matching position; for
				// example, a match at the third element leaves index 2.
				int index = 0;
				for (SimpleUser user : chang_userList) {
					if (user.getClient_id().equals(id)) {

						have = true;
						break;
					}
					index++;
				}
				if (have) {
					chang_userList.remove(index);
					if (adapter != null)
						adapter.setList(chang_userList);
				}
			}
			have = false;
			if (dd_userList != null && dd_userList.size() > 0) {
				int index = 0;
				for (SimpleUser user : dd_userList) {
					if (user.getClient_id().equals(id)) {

						have = true;
						break;
					}
					index++;
				}
				if (have) {
					dd_userList.remove(index);
					if (adapter != null)
						adapter.setddList(dd_userList);
				}
			}
			if (adapter != null)
				adapter.notifyDataSetChanged();
			if (id.length() > 0)
				getApplicationContext().delete_work_chang_db(id);
		} else if ("org.lanvavo.dingwork.teamchanged".equals(action)) {
			// Only a true teamchanged flag with a non-empty id reloads that team from the group
			// database into the adapter.
			boolean teamcahnged = intent.getBooleanExtra("teamchanged", false);
			String teamid = intent.getStringExtra("teamid");
			if (teamcahnged) {
				if (!isNull(teamid) && adapter != null) {
					Group team = mGroupClient.select(teamid, getUser().getId());
					adapter.setgroupinfo(team, teamid);
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("org.lanvavo.dingwork.addteam".equals(action)) {
			creatteam();
		} else if ("org.lanvavo.dingwork.workmate.changed".equals(action)) {
			// Refetches workmates unless a load is already pending.
			if (!getting_users)
				getClientList();
		} else if ("org.lanvavo.dingwork.workgroup.changed".equals(action)) {
			// Asks the application to refetch groups unless it already is; the result returns
			// through the mygrouplist action.
			if (!getApplicationContext().getting_group())
				getApplicationContext().get_workgroup_list();
		} else if ("org.lanvavo.dingwork.change.notename".equals(action)) {
			// Updates the note name in place on the first match in each list, then pushes both
			// lists to the adapter.
			String to_uid = intent.getStringExtra("to_uid");
			String note_nickname = intent.getStringExtra("note_nickname");
			if (chang_userList != null && chang_userList.size() > 0) {
				for (SimpleUser user : chang_userList) {
					if (user.getClient_id().equals(to_uid)) {
						user.setnote_nickname(note_nickname);
						break;
					}
				}
			}
			if (dd_userList != null && dd_userList.size() > 0) {
				for (SimpleUser simpleUser : dd_userList) {
					if (simpleUser.getClient_id().equals(to_uid)) {
						simpleUser.setnote_nickname(note_nickname);
						break;
					}
				}
			}
			if (adapter != null) {
				adapter.setddList(dd_userList);
				adapter.setList(chang_userList);
				adapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.dingwork.changdb.changed".equals(action)) {
			// Reloads only the frequent contacts and then runs getDBList_done, which may also
			// start a server fetch if no workmates are loaded and none was requested yet.
			new LoadChangDBTask().execute();
		} else if ("org.lanvavo.dingwork.changemyinfo".equals(action)) {
			// Copies the current user's edited profile onto their own entry in the workmate list.
			User user = getUser();
			String uid = user.getId();
			if (dd_userList != null && dd_userList.size() > 0) {
				for (SimpleUser simpleUser : dd_userList) {
					if (simpleUser.getClient_id().equals(uid)) {
						simpleUser.setNickname(user.getNickname());
						simpleUser.setAvatar(user.getAvatar());
						simpleUser.setjob(user.getUserjob());
						simpleUser.setcompany(user.getcompany());
						break;
					}
				}
				if (adapter != null) {
					adapter.setddList(dd_userList);
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("org.lanvavo.dingwork.removegroup".equals(action)) {
			// Removes the first group whose id matches; nothing changes if the id is empty or not
			// found.
			String teamid = intent.getStringExtra("teamid");
			if (!isNull(teamid)) {
				boolean da_teamid = false;
				int index = 0;
				if (groupList != null && groupList.size() > 0) {
					for (Group group : groupList) {
						if (teamid.equals(group.getGroup_id())) {
							da_teamid = true;
							break;
						}
						index++;
					}
				}
				if (da_teamid) {
					groupList.remove(index);
					if (adapter != null) {
						adapter.setgroupList(groupList);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else if ("org.lanvavo.dingwork.newfriend.freshunread".equals(action)) {
			freshLastNewFriend();
		}
	}

	/**
	 * Reads the per-user unread count and last friend's nickname and avatar from preferences; the
	 * header is shown only when the count is positive and the nickname is non-empty, and otherwise
	 * it is removed.
	 */
	private void freshLastNewFriend() {
		int count = PreferenceUtil.getInt2(mappContext, "newfriend_unread_" + getUser().getId());
		freshNewFriendCount(count);
		String last_friend_nickname = PreferenceUtil.getString2(mappContext, "last_friend_nickname_" + getUser().getId());
		if (count > 0 && !isNull(last_friend_nickname)) {
			String last_friend_avatar = PreferenceUtil.getString2(mappContext, "last_friend_avatar_" + getUser().getId());
			// Only the nickname and avatar are used by the header, so a placeholder client id is
			// passed.
			SimpleUser user = new SimpleUser("0", last_friend_nickname, last_friend_avatar, false, 0);
			addHeaderView(user);
		} else if (mHeaderView != null)
			userListView.removeHeaderView(mHeaderView);
	}

	private void freshNewFriendCount(int count) {
		if (adapter != null) {
			adapter.setUnreadcount(count);
			adapter.notifyDataSetChanged();
		}
	}

	private void getDBList() {
		new LoadDBTask().execute();
	}

	private void saveDBList() {
		new SaveDBTask().execute();
	}

	/**
	 * An empty database falls back to the server, if it was not asked yet, and keeps
	 * getting_users true.
	 */
	private void getDBList_done() {
		log_w("getDBList_done  --");
		if ((dd_userList == null || dd_userList.size() == 0) && !requested_users) {
			getClientList();
			getting_users = true;
		} else
			getting_users = false;
		// Whichever of the group load or workmate load finishes last triggers the fill, because
		// both flags must be false.
		if (!getting_group && !getting_users)
			filllist();
	}

	/**
	 * Completion of LoadGroupAndChangDBTask; groupList and chang_userList were already assigned in
	 * the background.
	 */
	private void getGroupDBList_done() {
		getting_group = false;
		log_w("getGroupDBList_done  --");
		if (!getting_users)
			filllist();
	}

	/**
	 * Sends request 38 with the user's token; each JSON object in the result becomes a SimpleUser,
	 * and the outcome reaches the callBackForServer and callBackForGetDataFailed methods by that
	 * id.
	 */
	public void getClientList() {
		requested_users = true;
		String url = addSysWebService("system_service.php?action=get_workmate_data");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		HttpRequest request = new HttpRequest(38, url, params) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<SimpleUser>(jo) {
					@Override
					public SimpleUser parse(JSONObject o) throws DataParseException {
						return new SimpleUser(o);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Hides the progress bar, ends any pull-to-refresh, merges the workmate details into the
	 * frequent contacts, and then either creates the adapter or pushes all three lists into it.
	 */
	private void filllist() {
		log_w("filllist  --");
		layout.setVisibility(View.VISIBLE);
		progressdrawable = null;
		progressbar.setIndeterminateDrawable(null);
		progressbar.setIndeterminate(false);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();

		// For each frequent contact, copies the name, avatar and note name from the workmate with
		// the same client id; with 20 contacts and 200 workmates that is up to 4000 comparisons.
		if (chang_userList != null && chang_userList.size() > 0 && dd_userList != null && dd_userList.size() > 0) {
			for (SimpleUser user : chang_userList) {
				for (SimpleUser user2 : dd_userList) {
					if (user.getClient_id().equals(user2.getClient_id())) {
						user.setNickname(user2.getNickname());
						user.setAvatar(user2.getAvatar());
						user.setnote_nickname(user2.getnote_nickname());
						break;
					}
				}
			}
		}
		sortgroupsbypinyin();
		// On the first fill, the adapter is built; the host activity is cast to FirstPageActivity
		// to read the new-contact count, and the footer is added before setAdapter.
		if (adapter == null) {
			adapter = new LianxirenListAdapter2(getActivity(), chang_userList, dd_userList, adapter_list_type);
			FirstPageActivity activity = (FirstPageActivity) getActivity();
			adapter.setnewcontactimg(activity.getnewcontact_num());
			adapter.setuseFragment(this);
			adapter.setgroupList(groupList);
			userListView.setGroupIndicator(null);
			addFootView();
			userListView.setAdapter(adapter);
			// Returning true replaces the default expand with the animated toggle, and the arrow
			// image follows the new state.
			userListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					ImageView right_arrow = (ImageView) v.findViewById(R.id.right_arrow);
					if (userListView.isGroupExpanded(groupPosition)) {
						userListView.collapseGroupWithAnimation(groupPosition);
						if (right_arrow != null)
							right_arrow.setImageResource(R.drawable.arrow_next);
					} else {
						userListView.expandGroupWithAnimation(groupPosition);
						if (right_arrow != null)
							right_arrow.setImageResource(R.drawable.arrow_down);
					}
					return true;
				}
			});

		} else {
			adapter.setddList(dd_userList);
			adapter.setList(chang_userList);
			adapter.setgroupList(groupList);
			adapter.notifyDataSetChanged();
		}
		// Runs after the adapter exists, so the unread count reaches it.
		freshLastNewFriend();
	}

	/**
	 * The footer is inflated and added once; later fills reuse it.
	 */
	private void addFootView() {
		if (mfootview == null) {
			mfootview = LayoutInflater.from(mappContext).inflate(R.layout.emptyfootview2, null);
			userListView.addFooterView(mfootview);
		}
	}

	/**
	 * Tapping the header opens the new-friends screen and removes the header.
	 */
	private void findHeadView(View view) {
		View layout_newfriend = view.findViewById(R.id.notify_newfriend_layout);
		layout_newfriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(mappContext, MyNewFriendActivity.class));
				userListView.removeHeaderView(mHeaderView);

			}
		});
	}

	/**
	 * The header is inflated once; on later calls it is removed and re-added so it is never
	 * attached twice, and the list scrolls to show it.
	 */
	private void addHeaderView(SimpleUser user) {
		if (mHeaderView == null) {
			mHeaderView = LayoutInflater.from(mappContext).inflate(
					R.layout.listitem_lianxi_headview, null);
			findHeadView(mHeaderView);
		} else
			userListView.removeHeaderView(mHeaderView);
		userListView.addHeaderView(mHeaderView);
		userListView.setSelection(0);
		ShowUserAvatarUtil.getInstance();
		ShowUserAvatarUtil.setUserAvatarInfo(mHeaderView, user);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 38:
			MResult mResult = (MResult) result;
			dd_userList = mResult.getObjects();
			// An empty server result falls back to the database; since requested_users is already
			// true, getDBList_done will not ask the server again.
			if (dd_userList == null || dd_userList.size() == 0) {
				getDBList();
				break;
			}
			// Stores the new workmate_time so that the next onCreate with an equal login time can
			// use the database cache.
			getApplicationContext().setnote_name_all(dd_userList);
			sortddusers();
			try {
				int new_login_gettime_n = Integer.parseInt(mResult.getWorkmate_time());
				PreferenceUtil.putInt2(mappContext, "workmate_time", new_login_gettime_n);
			} catch (NumberFormatException e) {
			}
			getting_users = false;
			// SaveDBTask reads dd_userList when it runs, so it stores the sorted list.
			saveDBList();
			if (!getting_group)
				filllist();
			// Refreshes the RongIM user cache for each workmate, preferring the note name over the
			// nickname and passing a null URI when there is no avatar.
			for (SimpleUser simpleUser : dd_userList) {
				String avatarstr = simpleUser.getAvatar();
				Uri uri = null;
				if (!isNull(avatarstr))
					uri = Uri.parse(avatarstr);
				String name = simpleUser.getnote_nickname();
				if (isNull(name))
					name = simpleUser.getNickname();
				UserInfo userinfo = new UserInfo(simpleUser.getClient_id(), name, uri);
				RongIM.getInstance().refreshUserInfoCache(userinfo);
			}
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 38:
			layout.refreshFailed();
			ToastUtil.showToast(mappContext, result.getMsg());
			getDBList();
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errorType, int requestId) {
		super.callBackForGetDataFailed(errorType, requestId);
		switch (requestId) {
		case 38:
			layout.refreshFailed();
			getDBList();
			break;

		}
	}

	/**
	 * Computes each user's index letter from their note name or nickname, sorts activated users by
	 * it, and appends users with is_activated 0 at the end in their original order.
	 */
	private void sortddusers() {
		if (dd_userList == null || dd_userList.size() <= 0)
			return;
		ArrayList<SimpleUser> lastlist = new ArrayList<SimpleUser>();
		ArrayList<Integer> location = new ArrayList<Integer>();
		for (int i = 0, len = dd_userList.size(); i < len; i++) {
			SimpleUser user = dd_userList.get(i);
			if (user.getis_activated() == 0) {
				// Prepending keeps the indices in descending order; for example, inactive users at
				// 2 and 5 give [5, 2].
				location.add(0, i);
				lastlist.add(user);
			}
			String name = user.getnote_nickname();
			if (isNull(name))
				name = user.getNickname();
			user.setCharindex(BaseUtil.getLetter(name));
		}
		// Indices are stored in descending order, so removing by index stays valid
		if (location.size() > 0) {
			// Each Integer unboxes to int, so remove(int index) is called rather than
			// remove(Object).
			for (int i : location) {
				dd_userList.remove(i);
			}
		}
		sortusersbypinyin(dd_userList);
		if (lastlist.size() > 0)
			dd_userList.addAll(lastlist);
	}

	/**
	 * Swaps only on a strictly greater index, so users with the same letter keep their order; 200
	 * users take up to 19,900 comparisons.
	 */
	private void sortusersbypinyin(List<SimpleUser> list) {
		if (list == null)
			return;
		SimpleUser tempSimpleUser;
		int size = list.size();
		// Bubble
		for (int i = 0; i < size - 1; i++) {
			for (int j = 0; j < size - 1 - i; j++) {
				if ((list.get(j).getCharindex().compareTo(list.get(j + 1).getCharindex())) > 0) {
					tempSimpleUser = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, tempSimpleUser);
				}
			}
		}
	}

	/**
	 * Orders groups ascending by pinyin: when group2's pinyin is greater, the result is -1, which
	 * puts group1 first.
	 */
	private Comparator<Group> comparator_pinyin = new Comparator<Group>() {
		@Override
		public int compare(Group group1, Group group2) {
			return group2.getPinyin().compareTo(group1.getPinyin()) > 0 ? -1
					: group2.getPinyin().compareTo(group1.getPinyin()) == 0 ? 0 : 1;
		}
	};

	/**
	 * Lists of zero or one group are left alone; pinyin is recomputed from the nickname on every
	 * call, so renamed groups sort correctly.
	 */
	private void sortgroupsbypinyin() {
		if (groupList == null || groupList.size() <= 1)
			return;
		for (Group group : groupList) {
			group.setPinyin(BaseUtil.getLetter2(group.getNickname()));
		}
		Collections.sort(groupList, comparator_pinyin);
	}

	@Override
	protected void findView() {
		addbtn = (ImageButton) rootView.findViewById(R.id.button_title_right);
		search = (ImageButton) rootView.findViewById(R.id.button_title_left);
		addNewImg = (ImageView) rootView.findViewById(R.id.newcontactimg);
		userListView = (AnimatedExpandableListView) rootView.findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
	}

	@Override
	protected void setListener() {
		// Pull-to-refresh refetches workmates and asks the application for groups; getting_group
		// becomes true, so the fill waits for the mygrouplist broadcast. Load-more is disabled.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
				getClientList();
				getApplicationContext().get_workgroup_list();
				getting_group = true;
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {

			}
		});
		layout.setLoadmoreable(false);
		addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the tap so that freshRedPotin hides the red dot before the menu opens.
				PreferenceUtil.putBoolean2(getActivity(), "action.addcontact", true);
				freshRedPotin();
				showPopupMenu();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotosearch();
			}
		});
	}

	/**
	 * Opens search with the leftin extra and plays the left-in transition.
	 */
	final void gotosearch() {
		Intent intent = new Intent(mappContext, SearchActivity.class);
		intent.putExtra("leftin", true);
		startActivity(intent);
		leftInRightOut();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 38:
			getting_users = true;
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {

		}
	}

	private void filterData(String filterStr) {
	}

	/**
	 * Has no effect before the first fill; filllist reads the count from the activity when it
	 * builds the adapter.
	 */
	public void showcontact_newimg(int newnum) {
		if (adapter != null) {
			adapter.setnewcontactimg(newnum);
			adapter.notifyDataSetChanged();
		}
	}

	// 创建团队
	public void creatteam() {
		String user_id = getUser().getId();
		int count = 0;
		if (groupList != null && groupList.size() > 0) {
			for (Group group : groupList) {
				if (user_id.equals(group.getback1())) {
					if (count >= 3)
						break;
					count++;
				}
			}
		}
		if (count >= 3) {
			ToastUtil.showToast(mappContext, "最多只能创建3个团队!");
		} else {
			Intent intent = new Intent(mappContext, CreatTeamNameActivity.class);
			intent.putExtra("cancreatnum", 3 - count);
			startActivity(intent);
		}
	}

	/**
	 * Shows a dialog with a QR code made from host and a round avatar when erweima is non-empty;
	 * erweimalay is kept so that showShare can share that view.
	 */
	private void creatteamdialog(String host, String erweima) {
		dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_creatteamsuc);
		ImageView iv_qr_image = (ImageView) window.findViewById(R.id.iv_qr_image);
		ImageView avatar = (ImageView) window.findViewById(R.id.avatar);
		View sharelay = window.findViewById(R.id.sharelay);
		erweimalay = window.findViewById(R.id.erweimalay);
		try {
			iv_qr_image.setImageBitmap(QrCodeEncoder.createQrCode(new String(host.getBytes(), "utf-8"), 165, 37));
		} catch (WriterException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (!isNull(erweima))
			loadRoundImage(erweima, R.drawable.small_launcher, avatar);
		sharelay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare(false, null, true, false);
			}
		});
	}

	/**
	 * from_root shares the system share text, while the other branch shares an invitation naming
	 * the user and addedteam; both share erweimalay, hide WechatFavorite and use dialog mode, and
	 * a null platform lets the user choose.
	 */
	final void showShare(boolean silent, String platform, boolean shareerweima, boolean from_root) {
		if (from_root) {
			OnekeyShare oks = new OnekeyShare();
			String sharecontent = getSysInitInfo().getsys_share_content();
			oks.setTitle(sharecontent);
			oks.setTitleUrl("http://www.teamshare.example/");
			oks.setText(sharecontent);
			oks.setUrl("http://www.teamshare.example/");
			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setSilent(silent);
			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			if (platform != null)
				oks.setPlatform(platform);
			oks.setDialogMode();
			oks.addHiddenPlatform("WechatFavorite");
			oks.setInstallUrl("http://www.mob.com");
			oks.setExecuteUrl("kakaoTalkTest://starActivity");
			oks.show(getActivity());
		} else {
			OnekeyShare oks = new OnekeyShare();
			String username = getUser().getNickname();
			String sharecontent = "盯盯小伙伴 \"" + username + "\"邀请你加入团队 \"" + addedteam + "\"，抓紧扫描加入吧~";
			oks.setTitle(sharecontent);
			oks.setTitleUrl("http://www.teamshare.example/");
			oks.setText(sharecontent);
			oks.setUrl("http://www.teamshare.example/");
			oks.setSilent(silent);
			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.addHiddenPlatform("WechatFavorite");
			if (platform != null)
				oks.setPlatform(platform);
			oks.setDialogMode();
			oks.show(getActivity());
		}
	}

	/**
	 * Each menu listener dismisses the popup before running its action.
	 */
	private View.OnClickListener addpersionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			invitemember();
		}
	};

	private View.OnClickListener creatteamListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			creatteam();
		}
	};

	private View.OnClickListener qrcodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			Intent intent = new Intent(mappContext, CaptureActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener jointeamListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			jointeam();
		}
	};

	/**
	 * Builds the four-option menu once; when opened after registration, a dismiss listener logs
	 * the lianxi_showpop analytics event and clears fromreg.
	 */
	final void showPopupMenu() {
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(getActivity(), 4);
			mPopupMenu.setoptiontxt_1(R.string.add_persion3);
			mPopupMenu.setoptiontxt_2(R.string.join_team);
			mPopupMenu.setoptiontxt_3(R.string.add_team);
			mPopupMenu.setoptiontxt_4(R.string.cap_qrcode2);
			mPopupMenu.setop1lisner(addpersionListener);
			mPopupMenu.setop2lisner(jointeamListener);
			mPopupMenu.setop3lisner(creatteamListener);
			mPopupMenu.setop4lisner(qrcodeListener);
		}
		PopupWindow windows = mPopupMenu.getpopwindow();
		if (fromreg) {
			windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					MobclickAgent.onEvent(getActivity(), "lianxi_showpop");
					fromreg = false;
				}
			});
		}
		// If op_y is 0, the popup falls back to a fixed 30-pixel upward shift.
		if (op_y == 0)
			windows.showAsDropDown(addbtn, 0, -30);
		else
			windows.showAsDropDown(addbtn, 0, 0 - op_y);
	}

	final void invitemember() {
		Intent intent = new Intent(mappContext, AddLianxirenActivity.class);
		startActivity(intent);
	}

	final void jointeam() {
		Intent intent = new Intent(mappContext, AddTeamActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads groups and frequent contacts off the main thread; onPostExecute clears getting_group
	 * and may fill the list.
	 */
	private class LoadGroupAndChangDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			groupList = mGroupClient.select(getUser().getId());
			chang_userList = mClient.select(getUser().getId(), 0);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			getGroupDBList_done();
		}
	}

	/**
	 * Reads workmates and frequent contacts, reads groups only when they are not awaited from the
	 * application, and sorts workmates in the background before getDBList_done.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			dd_userList = mDdClient.select();
			chang_userList = mClient.select(getUser().getId(), 0);
			if (!getting_group)
				groupList = mGroupClient.select(getUser().getId());
			sortddusers();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			getDBList_done();
		}
	}

	/**
	 * Clears the workmate table and then inserts the whole list, so the table mirrors the latest
	 * server result.
	 */
	private class SaveDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			mDdClient.clear();
			mDdClient.insert(dd_userList);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
		}
	}

	/**
	 * Reloads only the frequent contacts, then reuses getDBList_done to decide whether to fill.
	 */
	private class LoadChangDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			chang_userList = mClient.select(getUser().getId(), 0);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			getDBList_done();
		}
	}
}
