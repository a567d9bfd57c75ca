/*
 * Shows the members of the current user's team, lets the user narrow the list by typing, and
 * removes a member after a confirmation dialog. Two server requests drive the screen, told apart
 * by their ids: 38 loads the whole list, and 107 removes one member. The base class's before,
 * after, success and failure callbacks switch on that id to toggle progress views, fill the
 * adapter or show the server's message. Tapping a member's remove button stores that member in
 * sel_user, which the dialog and the removal's success handler both read later.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.TeamMemberListAdapter;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class MemberManageActivity extends BaseActivity {
	private ProgressBar progressbar;
	private ImageButton back;
	private Button setting;
	private TextView title, emptyview;
	private XtomListView userListView;
	/**
	 * userList holds the full list from the server, while filterDateList holds what the adapter
	 * currently shows; after an empty query both names refer to the same list.
	 */
	private ArrayList<SimpleUser> userList, filterDateList;
	private String teamId;
	private EditText exittxt;
	private boolean showfilter = false;
	private RelativeLayout addmember_lay;
	private TeamMemberListAdapter adapter;

	private String teamName;
	AlertDialog dlg;
	/**
	 * Member picked by the most recent remove tap; it is overwritten on each tap and read after
	 * the server confirms the removal.
	 */
	SimpleUser sel_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_managemember);
		super.onCreate(savedInstanceState);
		getClientList();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and clears its reference so it is not held after the activity is destroyed.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		dlg = null;
		super.onDestroy();
	}
	
	/**
	 * Sends the token, the last stored coordinates and user_type 3; the response is parsed into an
	 * MResult of SimpleUser and handled under id 38.
	 */
	public void getClientList() {
		String url = addSysWebService("system_service.php?action=get_workmate_data");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		String lat = PreferenceUtil.getString2(mappContext, "lastlat");
		String lng = PreferenceUtil.getString2(mappContext, "lastlng");
		// A missing stored coordinate is sent as "0" instead of being left out.
		if (isNull(lng)) {
			params.put("lng", "0");
		} else {
			params.put("lng", lng);
		}
		if (isNull(lat)) {
			params.put("lat", "0");
		} else {
			params.put("lat", lat);
		}
		params.put("user_type", "3");
		getDataFromServer(new HttpRequest(38, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<SimpleUser>(json) {
					@Override
					public SimpleUser parse(JSONObject jsonItem) throws DataParseException {
						return new SimpleUser(jsonItem);
					}
				};
			}
		});
	}

	/**
	 * Asks the server to remove one member; on success the member is dropped from the local lists
	 * under id 107 instead of reloading the list.
	 */
	final void removemember(String uid) {
		String url = addSysWebService("system_service.php?action=remove_user");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("remove_uid", uid);
		getDataFromServer(new HttpRequest(107, url,
				params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject jsonItem) throws DataParseException {
						return new BaseResult(jsonItem);
					}
				};
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest task, BaseResult result) {
		switch (task.getId()) {
		case 38:
			// The cast matches the MResult built by the parser of request 38.
			userList = ((MResult<SimpleUser>) result).getObjects();
			// With no members only the empty view shows and no adapter is created; filterData then
			// returns early because the empty view is visible.
			if (userList == null || userList.size() == 0) {
				emptyview.setVisibility(View.VISIBLE);
				userListView.setVisibility(View.GONE);
			} else {
				adapter = new TeamMemberListAdapter(MemberManageActivity.this,
						userList, userListView, 4);
				userListView.setAdapter(adapter);
				// The adapter's remove buttons call removelistener, which takes the member from
				// the clicked view's tag.
				adapter.setdellisener(removelistener);
			}

			break;
		case 107:
			// When the last query was empty, filterDateList is the same list as userList, so the
			// second remove finds nothing left; the adapter is refreshed either way.
			userList.remove(sel_user);
			if (filterDateList != null) {
				filterDateList.remove(sel_user);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Expects the clicked view's tag to be a SimpleUser, and stores it before opening the dialog
	 * because the dialog and the later success callback both read sel_user.
	 */
	private View.OnClickListener removelistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sel_user = (SimpleUser) v.getTag();
			removedialog();
		}
	};

	@Override
	public void callBackForServerFailed(HttpRequest task, BaseResult result) {
		// Both requests report failure the same way, with the server's message in a toast.
		switch (task.getId()) {
		case 38:
			ToastUtil.showToast(this, result.getMsg());
			break;
		case 107:
			ToastUtil.showToast(this, result.getMsg());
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

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		setting = (Button) findViewById(R.id.button_title_right);
		userListView = (XtomListView) findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		emptyview = (TextView) findViewById(R.id.emptyview);
		exittxt = (EditText) findViewById(R.id.exittxt);
		addmember_lay = (RelativeLayout) findViewById(R.id.addmember_lay);
	}

	@Override
	protected void getExras() {
		// A teamId extra takes precedence; otherwise the team comes from the current user, and
		// teamName is read from the same source.
		if (!(isNull(mIntent.getStringExtra("teamId")))) {
			teamId = mIntent.getStringExtra("teamId");
			teamName = mIntent.getStringExtra("teamName");
		} else {
			User user = getCurrentUser();
			teamId = user.getTeamid();
			teamName = user.getTeamname();
		}
	}

	@Override
	protected void setListener() {
		// Uses teamName, so getExras must already have run.
		title.setText(teamName);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberManageActivity.this, AdminTeamMagActivity.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FirstPageActivity.class);
				startActivity(intent);
			}
		});
		addmember_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InviteMemberActivity.class);
				startActivity(intent);
			}
		});

		exittxt.addTextChangedListener(watcher);
		// The whole list arrives in one request with no paging, so load-more is finished and
		// turned off.
		userListView.loadmoreFinished();
		userListView.setLoadmoreable(false);
		// The right title button is hidden, so its listener above does nothing until it is made
		// visible again.
		setting.setVisibility(View.GONE);
		emptyview.setText("没有人员可选!");
	}

	@Override
	protected void callBeforeDataBack(HttpRequest task) {
		// Loading the list hides it behind an inline progress bar, while a removal shows a
		// blocking progress dialog; callAfterDataBack reverses each of these.
		switch (task.getId()) {
		case 38:
			userListView.setVisibility(View.GONE);
			progressbar.setVisibility(View.VISIBLE);
			break;
		case 107:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest task) {
		switch (task.getId()) {
		case 38:
			userListView.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			break;
		case 107:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Filters again on every edit, so the shown list always follows the current text.
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// Keeps members whose nickname contains the query or whose index string starts with it
	final void filterData(String query) {
		// The empty view is shown after a load that returned no members, when userList may be null
		// and no adapter exists. userList is also null before a load succeeds. Returning here keeps
		// the loop below from reading it.
		if (emptyview.getVisibility() == View.VISIBLE || userList == null) {
			return;
		}
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		if (TextUtils.isEmpty(query)) {
			// An empty query shows the full list again by sharing userList itself, not a copy.
			filterDateList = userList;
			showfilter = false;
		} else {
			for (SimpleUser dateInfo : userList) {
				String name = dateInfo.getNickname();
				// Only the index string is lowercased on both sides, so the nickname test is
				// case-sensitive: query "z" keeps a member with index "ZS" because "zs" starts
				// with "z", even when the nickname has no "z".
				String firstName = dateInfo.getCharindex().toLowerCase();

				if (name.indexOf(query.toString()) != -1
						|| firstName.startsWith(query.toString().toLowerCase())) {
					filterDateList.add(dateInfo);
				}
			}
			showfilter = true;
		}
		// Before a successful load there is no adapter, and the filtered list is built but not
		// shown.
		if (adapter != null) {
			adapter.setList(filterDateList);
			adapter.notifyDataSetChanged();
		}
	}

	protected void removedialog() {
		// The dialog is shown before its window content is replaced, because an AlertDialog
		// installs its own layout when first shown; dlg keeps the latest dialog so onDestroy can
		// dismiss it.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		title.setText("踢出团队");
		String p1 = sel_user.getNickname();
		String p2 = "确定要将 " + p1 + " 踢出团队?";
		// The prefix "确定要将 " is 5 characters long, so the span from 5 to n + 5 colours exactly the
		// nickname: for a two-character name it covers indices 5 to 7.
		int n = p1.length();
		SpannableString style = new SpannableString(p2);
		style.setSpan(new ForegroundColorSpan(0xff49c3c8), 5, n + 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msg.setText(style);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal starts only from the OK button, using the client id of the member stored
				// when the remove button was tapped.
				dlg.dismiss();
				removemember(sel_user.getClient_id());
			}
		});
	}

}
