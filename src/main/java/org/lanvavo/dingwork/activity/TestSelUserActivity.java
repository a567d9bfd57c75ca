/*
 * Exercises the selectuser library's pickers: each button opens a group, user or option picker,
 * and onActivityResult writes the returned choice into the matching text view, keyed by request
 * codes 1 to 6. Group and user data come from local database clients opened in onCreate.
 * getAllUserTask and getAllGroupTask read them off the main thread and hand the lists to the
 * SelUserDataHolder singleton instead of passing them as intent extras. sel_1 and sel_3 open the
 * picker only after their task has filled the holder.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.activity.SelCommenListActivity;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdCommonOption;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class TestSelUserActivity extends BaseActivity {
	private ImageButton back;
	private Button sel_1, sel_2, sel_3, sel_4,sel_5,sel_6;
	private TextView txt_1, txt_2, txt_3,txt_4,txt_5,txt_6;
	private GroupListDBClient mGroupClient;
	private PersionDBClient mDdClient;
	private AllUserDBClient alluserClient;
	/**
	 * Sorts groups by descending type: lhs type 1 against rhs type 3 returns 1, so the higher type
	 * goes first and types 1, 3, 2 end up ordered 3, 2, 1.
	 */
	private Comparator<DdGroup> comparator_type = new Comparator<DdGroup>() {

		@Override
		public int compare(DdGroup lhs, DdGroup rhs) {
			if (lhs.getType() < rhs.getType())
				return 1;
			else if (lhs.getType() == rhs.getType())
				return 0;
			else
				return -1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_test_sel_user);
		super.onCreate(savedInstanceState);
		mGroupClient = GroupListDBClient.get(mappContext);
		mDdClient = PersionDBClient.get(mappContext);
		// The all-user client is opened for the logged-in user's id, so the member lists it
		// returns later belong to that user's data.
		alluserClient=AllUserDBClient.get(mappContext, getLoginUser().getId());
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
		sel_1 = (Button) findViewById(R.id.sel_1);
		sel_2 = (Button) findViewById(R.id.sel_2);
		sel_3 = (Button) findViewById(R.id.sel_3);
		sel_4 = (Button) findViewById(R.id.sel_4);
		sel_5 = (Button) findViewById(R.id.sel_5);
		sel_6 = (Button) findViewById(R.id.sel_6);
		txt_1 = (TextView) findViewById(R.id.txt_1);
		txt_2 = (TextView) findViewById(R.id.txt_2);
		txt_3 = (TextView) findViewById(R.id.txt_3);
		txt_4 = (TextView) findViewById(R.id.txt_4);
		txt_5 = (TextView) findViewById(R.id.txt_5);
		txt_6 = (TextView) findViewById(R.id.txt_6);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sel_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker for request code 1 is opened from this task's onPostExecute, not
				// here, so it only appears once the group list is ready.
				new getAllGroupTask().execute();

			}
		});
		sel_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the person table is still empty, a wait message is shown and no picker is
				// opened.
				if (mDdClient.isEmpty()) {
					ToastUtil.showToast(mContext, "请稍候");
					return;
				}
				// Request code 2 routes the result to case 2. The picker is started first;
				// getAllUserTask hands its lists to SelUserDataHolder only when it finishes.
				startSelAcvity(1, null , null, "选择人员", false,2);
				new getAllUserTask().execute();
			}
		});
		sel_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDdClient.isEmpty()) {
					ToastUtil.showToast(mContext, "请稍候");
					return;
				}
				// sel_3 allows up to 1000 picks, unlike the single pick of sel_2, and result case
				// 3 reports the count instead of a name.
				final String myuid = getLoginUser().getId();
				alluserClient.getUers_dd(myuid,myuid);
				// The list holds the current user's id and the id "3" and is sent to the picker as
				// filterUidList.
				final ArrayList<String> filterUid = new ArrayList<String>();
				filterUid.add(myuid);
				filterUid.add("3");
				// The anonymous subclass calls super.onPostExecute first, so SelUserDataHolder is
				// filled before the picker starts.
				new getAllUserTask() {
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						startSelAcvity(1000, filterUid, null, "选择人员", false,3);
					}
				}.execute();
			}
		});
		sel_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selops(false,4);

			}
		});
		
		sel_5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selops(true,5);

			}
		});
		
		sel_6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 6 opens the option list in multi-select mode; the result is read as
				// a list in case 6.
				selops6(true,6);

			}
		});

	}

	/**
	 * Array extras are added only when the list is non-empty, so the picker sees a missing extra
	 * rather than an empty list. This overload always uses request code 1, which onActivityResult
	 * reads as a group choice.
	 */
	public void startSelAcvity(ArrayList<DdGroup> ddGroups,
			ArrayList<DdUser> ddUsers, ArrayList<DdUser> userselList,
			int mmaxselnum, ArrayList<String> filterUidList, String titlestr) {
		Intent intent = new Intent(mContext, SelUserActivity.class);
		if (ddGroups != null && ddGroups.size() > 0) {
			intent.putParcelableArrayListExtra("ddGroups", ddGroups);
		}
		if (ddUsers != null && ddUsers.size() > 0) {
			intent.putParcelableArrayListExtra("ddUsers", ddUsers);
		}
		if (userselList != null && userselList.size() > 0) {
			intent.putParcelableArrayListExtra("userselList", userselList);
		}
		intent.putExtra("maxnum", mmaxselnum);
		// Unlike the lists above, filterUidList is put even when null.
		intent.putStringArrayListExtra("filterUidList", filterUidList);
		intent.putExtra("titlestr", titlestr);
		startActivityForResult(intent, 1);
	}
	/**
	 * The parameter named resultcode is passed to startActivityForResult as the request code,
	 * which onActivityResult switches on. No group or user lists go in the intent; the picker is
	 * given only limits, filters and an optional preselection.
	 */
	public void startSelAcvity(int mmaxselnum, ArrayList<String> filterUidList, ArrayList<DdUser> userselList,
			 String titlestr,boolean sel_group,int resultcode) {
		Intent intent = new Intent(mContext, SelUserActivity.class);
		intent.putExtra("maxnum", mmaxselnum);
		intent.putExtra("sel_group", sel_group);
		intent.putStringArrayListExtra("filterUidList", filterUidList);
		if (userselList != null && userselList.size() > 0) {
		intent.putParcelableArrayListExtra("userselList", userselList);
		}
		intent.putExtra("titlestr", titlestr);
		startActivityForResult(intent, resultcode);
	}

	/**
	 * Holds the option returned under request code 4 and is sent back as the preselection when
	 * selops6 runs in single-select mode.
	 */
	private DdCommonOption selop;
	/**
	 * Builds a fixed list of seven leave-type options and opens SelCommenListActivity with them
	 * under the given request code.
	 */
	private void selops6(boolean multi_sel,int requestcode){
		ArrayList<DdCommonOption> commons=new ArrayList<DdCommonOption>();
		DdCommonOption option1 = new DdCommonOption(1, "事假", "",0,1);
		commons.add(option1);
		DdCommonOption option2 = new DdCommonOption(2, "病假", "",0,1);
		commons.add(option2);
		DdCommonOption option3 = new DdCommonOption(3, "调休", "",0,1);
		commons.add(option3);
		DdCommonOption option4 = new DdCommonOption(4, "类型4", "",0,2);
		commons.add(option4);
		DdCommonOption option5 = new DdCommonOption(5, "类型5,哈哈航哈航海行行号航航航行行号航航航行行号航航航行行号", "",0,2);
		commons.add(option5);
		DdCommonOption option6 = new DdCommonOption(6, "类型6", "",0,2);
		commons.add(option6);
		DdCommonOption option7 = new DdCommonOption(7, "类型7", "",0,2);
		commons.add(option7);
		Intent intent=new Intent(mContext, SelCommenListActivity.class);
		intent.putExtra("titlestr", "请假类型");
		intent.putParcelableArrayListExtra("ddCommonOptions", commons);
		// Only single-select mode gets the earlier choice and the seltxtcolor extra; multi-select
		// sends neither.
		if (!multi_sel) {
		if (selop!=null ) {
			intent.putExtra("seled_commonOption", selop);
		}
		intent.putExtra("seltxtcolor", 0xff2dc4b9);
		}
		// The multi_sel flag tells the list how to return its result: case 4 reads one
		// "sel_option", cases 5 and 6 read a "sel_options" list.
		intent.putExtra("multi_sel", multi_sel);
		startActivityForResult(intent, requestcode);
		
	}
	private void selops(boolean multi_sel,int requestcode){
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			 Intent data) {
		
		// A cancelled or failed picker leaves every text view unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return; 
		}
		switch (requestCode) {
		case 1:
			// The group picker returns a single parcelable under "sel_group".
			DdGroup selGroup = data.getParcelableExtra("sel_group");
			String gid = selGroup.getId();
			String gname = selGroup.getName();
			String showgname = gname;
			// Falls back to the group id when the name is empty, so the label is never just the
			// prefix.
			if (isNull(gname)) {
				showgname = gid;
			}
			txt_1.setText("选择团队：" + showgname);
			break;
		case 2:
			ArrayList<DdUser> userList = data.getParcelableArrayListExtra("sel_users");
			if (userList!=null&&userList.size() > 0) {
				String nickname = userList.get(0).getNickname();
				String remark = userList.get(0).getRemark();
				String showname = nickname;
				// A non-empty remark takes the place of the nickname: nickname "Li" with remark
				// "Team lead" shows "Team lead".
				if (!isNull(remark)) {
					showname = remark;
				}
				txt_2.setText("选择人员：" + showname);
			}else{
				txt_2.setText("没有选择人员");
			}
			
			break;

		case 3:
			ArrayList<DdUser> userList3 = data
					.getParcelableArrayListExtra("sel_users");
			if (userList3!=null&&userList3.size()>0) {
				String nickname3 = userList3.get(0).getNickname();
				String remark3 = userList3.get(0).getRemark();
				String showname3 = nickname3;
				if (!isNull(remark3)) {
					showname3 = remark3;
				}
				// Shows only the number of people picked, for example "选择3人" for three users.
				txt_3.setText("选择" + userList3.size() + "人");
			}else{
				txt_3.setText("没有选择人员");
			}
			break;
		case 4:
			// Stored in the field as well as shown, so the next single-select call can send it
			// back as the preselection.
			selop = data.getParcelableExtra("sel_option");
			if (selop!=null) {
			txt_4.setText("选择 :"+selop.getName());
			}
		break;
		case 5:
			ArrayList<DdCommonOption> ddcacacts = data.getParcelableArrayListExtra("sel_options");

			if (ddcacacts!=null&&ddcacacts.size()>0) {
			// Shows the count and the first option's name, for example two picks starting with
			// "病假" give "共选择 :2项，第一项：病假".
			txt_5.setText("共选择 :"+ddcacacts.size()+"项，第一项："+ddcacacts.get(0).getName());
			}else{
				txt_5.setText("选择空");
			}
		break;
		case 6:
			ArrayList<DdCommonOption> ddcacacts6 = data.getParcelableArrayListExtra("sel_options");
			if (ddcacacts6!=null&&ddcacacts6.size()>0) {
				txt_6.setText("共选择 :"+ddcacacts6.size()+"项，第一项："+ddcacacts6.get(0).getName());
				}else{
					txt_6.setText("选择空");
				}
		break;
		default:
			break;
		}

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}
	/**
	 * Loads users and groups off the main thread, wraps groups that have members as DdGroup, and
	 * publishes everything to SelUserDataHolder with the first user preselected.
	 */
	private class getAllUserTask extends AsyncTask<Void, Void, Void> {
		private  ArrayList<DdUser> dduserList;
		private ArrayList<Group> tempgroupList;
		private String myuid;
		private ArrayList<DdGroup> ddGroups;

		@Override
		protected void onPreExecute() {
			// Read on the main thread before the background work starts; doInBackground uses it to
			// look up each group's members.
			myuid = getLoginUser().getId();
		}

		@Override
		protected Void doInBackground(Void... params) {
			dduserList = mDdClient.select_dduser();
			tempgroupList = mGroupClient.select(getLoginUser().getId());
			// When there are more than three users, the third one gets the note "third item"
			// before the lists are handed to the picker.
			if (dduserList!=null&&dduserList.size()>3) {
				DdUser third=dduserList.get(2);
				third.setNote("third item");
			}
			// Groups are built only when the group table returns rows; otherwise ddGroups stays
			// null and is passed to the holder as null.
			if (tempgroupList != null && tempgroupList.size() > 0) {
				ddGroups = new ArrayList<DdGroup>();
				for (Group borrow_tempgroup : tempgroupList) {
					DdGroup temp_grouo = new DdGroup(
							borrow_tempgroup.getGroup_id(),
							borrow_tempgroup.getNickname(),
							borrow_tempgroup.getgroup_avatar(),
							borrow_tempgroup.getPinyin(),
							borrow_tempgroup.getGroup_type(),
							borrow_tempgroup.getGroup_type(),
							borrow_tempgroup.getShort_name(),
							borrow_tempgroup.getParent_id(),
							borrow_tempgroup.getCompany_id(), null);
					ArrayList<DdUser> duses = alluserClient.getGroupUers_dd(myuid,
							borrow_tempgroup.getGroup_id());
					// Groups with no members are dropped, so the picker lists only groups that
					// have users to choose.
					if (duses!=null&&duses.size()>0) {
						temp_grouo.setUsers(duses);
						ddGroups.add(temp_grouo);	
					}
				}
				
				// Sorting is skipped for zero or one group, since nothing could change order.
				if (ddGroups != null && ddGroups.size() > 1) {
					Collections.sort(ddGroups, comparator_type);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			SelUserDataHolder selectUserData = SelUserDataHolder.getInstance();
			ArrayList<DdUser> userselList = new ArrayList<DdUser>();
			// The first user is passed as the preselected entry together with the full user and
			// group lists.
			userselList.add(dduserList.get(0));
			selectUserData.setData(ddGroups, dduserList,userselList);
		}

	}
	/**
	 * Loads only top-level groups for the group picker, without member lists, and opens the picker
	 * once they are ready.
	 */
	private class getAllGroupTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<DdGroup> ddGroups;
		private ArrayList<Group> tempgroupList;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			tempgroupList = mGroupClient.select(getLoginUser().getId());
			if (tempgroupList != null && tempgroupList.size() > 0) {
				ddGroups = new ArrayList<DdGroup>();
				for (Group borrow_tempgroup : tempgroupList) {
					// The type value from the table is passed twice and the member list is null,
					// since this picker selects groups rather than users.
					DdGroup temp_grouo = new DdGroup(
							borrow_tempgroup.getGroup_id(),
							borrow_tempgroup.getNickname(),
							borrow_tempgroup.getgroup_avatar(),
							borrow_tempgroup.getPinyin(),
							borrow_tempgroup.getGroup_type(),
							borrow_tempgroup.getGroup_type(),
							borrow_tempgroup.getShort_name(),
							borrow_tempgroup.getParent_id(),
							borrow_tempgroup.getCompany_id(), null);

					String parentid = borrow_tempgroup.getParent_id();
					// only top-level groups
					if (TextUtils.isEmpty(parentid) || "0".equals(parentid)) {
						ddGroups.add(temp_grouo);
					}
				}
				if (ddGroups != null && ddGroups.size() > 1) {
					Collections.sort(ddGroups, comparator_type);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			SelUserDataHolder selectUserData = SelUserDataHolder.getInstance();
			// The two-argument setData replaces the holder's groups and passes null for users, so
			// earlier user data from getAllUserTask is not offered here.
			selectUserData.setData(ddGroups,null);
			if (ddGroups != null && ddGroups.size() > 0) {
				// Like sel_3 and unlike sel_2, the picker opens only after SelUserDataHolder has been
				// filled.
				startSelAcvity(1, null , null, "选择团队", true,1);
			} else {
				// With no top-level groups, a message is shown instead of an empty picker.
				ToastUtil.showToast(mContext, "没有团队");
			}
		}

	}
}
