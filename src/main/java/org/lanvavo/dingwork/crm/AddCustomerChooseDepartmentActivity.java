/*
 * Lets the user pick a department for one of two flows: adding or importing customers (TYPE_ADD),
 * or assigning a member to a department (TYPE_CHOOSE). The intent extras fill the fields in
 * getExras. onCreate then builds chooseDataList from the local group database, keeping only the
 * deepest joined departments with the company row first. chooseDataList is the same list the
 * ChooseAdapter displays. In TYPE_ADD a tap sends a CRM request, and a success reply shows a timed
 * dialog that closes earlier screens and opens CRMActivity. In TYPE_CHOOSE the chosen id is
 * written into the member, which is posted on EventBus, after an optional confirm dialog.
 */
package org.lanvavo.dingwork.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.DingAvatarView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class AddCustomerChooseDepartmentActivity extends BaseActivity {

	public static final int TYPE_ADD = 1;//新建客户
	public static final int TYPE_CHOOSE = 2;//将客户分配到某成员所属组的界面

	private TextView title;
	private ImageButton back, right;

	/**
	 * Only the value "import_phones" changes behaviour: it selects the batch-add request instead
	 * of the single-customer add.
	 */
	private String categary;
	/**
	 * Request parameters from the previous screen; TYPE_ADD taps write into it, so TYPE_ADD
	 * callers must pass a non-null map.
	 */
	private HashMap<String, String> sendargs;

	private int type;

	/**
	 * 当前企业
	 */
	private Group companyGroup;

	/**
	 * type=2中,表示当前成员
	 */
	private SimpleUser uid;

	/**
	 * 由上个界面传递过来的部门列表
	 */
	private ArrayList<Group> groups;

	private RecyclerView mRecyclerView;
	/**
	 * The adapter is built on this same instance, so changes made here only appear after
	 * notifyDataSetChanged.
	 */
	private List<Group> chooseDataList = new ArrayList<>();

	//需要注意顺序
	public static void startAction(Activity mContext, SimpleUser uid, ArrayList<Group> groups, String tips_msg) {
		// Member-assignment entry: no category or request args, and count_before 0 because no
		// screens are closed on this path.
		startAction(mContext, "", null, TYPE_CHOOSE, uid, groups, 0, tips_msg);
	}

	public static void startAction(Activity mContext, String categary, HashMap<String, String> sendargs, ArrayList<Group> groups, int count_before) {
		// Customer-add entry: there is no member to assign, so uid is null and no confirmation
		// text is passed.
		startAction(mContext, categary, sendargs, TYPE_ADD, null, groups, count_before);
	}

	public static void startAction(Activity mContext, String categary, HashMap<String, String> sendargs, int type, SimpleUser uid, ArrayList<Group> groups, int count_before) {
		startAction(mContext, categary, sendargs, type, uid, groups, count_before, "");
	}

	public static void startAction(Activity mContext, String categary, HashMap<String, String> sendargs, int type, SimpleUser uid, ArrayList<Group> groups, int count_before, String tips_msg) {
		Intent intent = new Intent(mContext, AddCustomerChooseDepartmentActivity.class);
		intent.putExtra("categary", categary);
		intent.putExtra("sendargs", sendargs);
		intent.putExtra("type", type);
		intent.putExtra("uid", uid);
		intent.putExtra("groups", groups);
		// Read back in doWhenAddSuccess as the number of activities to close after a successful
		// add.
		intent.putExtra("count_before", count_before);//这里为什么要传值呢?这里就是为了隐藏掉几个界面
		intent.putExtra("tips_msg", tips_msg);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the code below reads type, uid,
		// companyGroup and the RecyclerView adapter. Those are only assigned in getExras, findView
		// and setListener, so this method relies on super.onCreate having run them.
		setContentView(R.layout.activity_addcustomer_choose);
		super.onCreate(savedInstanceState);

		String cid = getCurrentUser().getId();//默认为用户ID
		if (type == TYPE_CHOOSE && uid != null) {
			cid = uid.getClient_id();//指定为客户ID
		}

		// Departments of the company that cid has joined, looked up from local storage.
		ArrayList<Group> departments = getRealDepartmentFromAllGroups(cid);
		chooseDataList.addAll(departments);
		// Drops every department that is the parent of another joined department, so only the
		// deepest ones stay. Example: joined A (under the company) and B (under A) leaves only B.
		for (Group temp_group : departments) {
			for (Group m_g : chooseDataList) {
				if (temp_group.getParent_id().equals(m_g.getGroup_id())) {
//                   将该项是另一项的父组，即需要将该项移除
					chooseDataList.remove(m_g);
					// Stops at the first parent found; removing from the list and then iterating
					// on would throw ConcurrentModificationException.
					break;
				}
			}
		}

//        修改成员部门界面只保留groups中的部门
		if (groups != null && type == TYPE_CHOOSE) {
			// Iterator.remove is used so entries can be deleted while walking the list.
			Iterator<Group> iterator = chooseDataList.iterator();
			while (iterator.hasNext()) {
				Group department = iterator.next();

				boolean flag = false;
				for (Group current : groups) {
					if (current.getGroup_id().equals(department.getGroup_id())) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					iterator.remove();
				}
			}
		}
//        新建客户或者修改成员所属组都可以选择企业,为了将方法聚合,此处将companyGroup放置到第一个位置
		chooseDataList.add(0, companyGroup);
		// companyGroup was just inserted at index 0 of the adapter's list; without this refresh
		// the rows already bound would be stale.
		mRecyclerView.getAdapter().notifyDataSetChanged();
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv);
	}

	@Override
	protected void getExras() {
		categary = getIntent().getStringExtra("categary");
		sendargs = (HashMap<String, String>) getIntent().getSerializableExtra("sendargs");
		type = getIntent().getIntExtra("type", TYPE_ADD);

		uid = getIntent().getParcelableExtra("uid");
		groups = getIntent().getParcelableArrayListExtra("groups");
		if (groups != null && groups.size() > 0) {
			// companyGroup comes from the first passed group's real company.
			// getRealDepartmentFromAllGroups dereferences it, so groups must hold at least one
			// entry.
			companyGroup = GroupListDBClient.get(mContext).select(groups.get(0).getRealCompany_id(), getCurrentUser().getId());
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {

	}

	@Override
	protected void setListener() {
		title.setText(R.string.crm_choose_department);
		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
		findViewById(R.id.titlelay).setBackgroundColor(getResources().getColor(R.color.white));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Rows use the layout whose sel_img marker convert shows for group_type 2.
		ChooseAdapter mAdapter = new ChooseAdapter(R.layout.listitem_avatar_name_oneline_img, chooseDataList);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Group chooseGroup = (Group) adapter.getItem(position);
				// Rows with group_type 2 are shown with the marker but ignore taps.
				if (chooseGroup.getGroup_type() == 2) {
					return;
				}
				if (TYPE_ADD == type) {//新建客户
					doWhenChooseGroupAddDone(chooseGroup);
				} else {
					// With a confirmation text, the assignment waits for the OK button in
					// selone_tipsmsg; otherwise it is applied at once.
					if (!isNull(getIntent().getStringExtra("tips_msg"))) {
						selone_tipsmsg(chooseGroup, getIntent().getStringExtra("tips_msg"));
						return;
					}
					doWhenChooseDepartmentDone(chooseGroup);//只是为了选择,并且带回该部门的ID
				}
			}
		});
	}

	private void doWhenChooseDepartmentDone(Group chooseGroup) {
		// The chosen group id is written into the member object, and that object is posted as the
		// event for whichever subscriber is listening.
		uid.setcompany(chooseGroup.getGroup_id());
		EventBus.getDefault().post(uid);
		finish();
	}

	/**
	 * 选择部门,提交添加或导入请求
	 * @param group
	 */
	private void doWhenChooseGroupAddDone(Group group) {

		// Both branches send request id 435, which callBackForServerData handles. The import
		// request carries only the department. The single add also carries the company and the
		// current user.
		if ("import_phones".equals(categary)) {
			String url = addCRMWebService("enterprise/customer/batch_add");
			sendargs.put("department_id", group.getGroup_id());
			sendargs = BaseUtil.setCrmSignCommonData(mContext, sendargs);
			getDataFromServer(new HttpRequest(435, url, sendargs) {
				@Override
				public Object parse(JSONObject json) throws DataParseException {
					return new BaseResult(json);
				}
			});
		} else {
			String url = addCRMWebService("enterprise/customer/add");
			sendargs.put("company_id", companyGroup.getGroup_id());
			sendargs.put("department_id", group.getGroup_id());
			sendargs.put("user_id", getCurrentUser().getId());
			sendargs = BaseUtil.setCrmSignCommonData(mContext, sendargs);
			getDataFromServer(new HttpRequest(435, url, sendargs) {
				@Override
				public Object parse(JSONObject json) throws DataParseException {
					return new BaseResult(json);
				}
			});
		}
	}

	@Override
	public void callBackForServerData(HttpRequest req, String data) {
		super.callBackForServerData(req, data);
		int reqid = req.getId();
		try {
			switch (reqid) {
				case 389:
				case 435:

					JSONObject object = new JSONObject(data);
					// A missing errcode counts as failure. A failure without msg is silently
					// ignored.
					if (object.has("errcode") && object.getInt("errcode") == 0) {
						addCustomerSuccess();
					} else if (object.has("msg")) {
						ToastUtil.showToast(this, object.getString("msg"));
					}
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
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
	protected void onDestroy() {
		// Removes the pending 2.5 s callback so it cannot dismiss the dialog or start a new screen
		// after this activity is gone.
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 返回真实部门值
	 *
	 * @param cid
	 * @return
	 */
	private ArrayList<Group> getRealDepartmentFromAllGroups(String cid) {
		// Loads all departments of the company for the current user, then narrows them to those
		// cid belongs to.
		ArrayList<Group> groups = GroupListDBClient.get(mContext).selectDepartments(companyGroup.getRealCompany_id(), getCurrentUser().getId());
		return AllUserDBClient.get(mappContext, getCurrentUser().getId())
				.getJoinedGroups(getCurrentUser().getId(), cid, groups);//cid加入的部门
	}

	/**
	 * 添加客户成功,然后派发数据刷新页面,刷新当前页面
	 */
	private void addCustomerSuccess() {
		success_dialog(getString(R.string.success_add));
	}

	private AlertDialog dlg;

	protected void success_dialog(String msg) {
		// No dim behind it and no dismissal by an outside touch, so the timed runnable is the only
		// thing that closes it.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.getWindow().setDimAmount(0f);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_add_success);
		TextView textView = (TextView) window.findViewById(R.id.title);
		textView.setText(msg);
		// After 2500 ms the runnable dismisses the dialog and runs doWhenAddSuccess.
		mHandler.postDelayed(runnable, 2500L);
	}

	private Handler mHandler = new Handler();
	/**
	 * Acts on the shared dlg field, which selone_tipsmsg also assigns, so it dismisses whichever
	 * dialog dlg holds when it fires.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			dlg.dismiss();
			doWhenAddSuccess();
		}
	};

	//添加新客户之后,跳转到新客户页面
	private void doWhenAddSuccess() {
		// Falls back to 1 when the extra is missing. The count goes to
		// BaseUtil.CloseCountActivities as a string before CRMActivity is opened for companyGroup.
		int count = getIntent().getIntExtra("count_before", 1);
		BaseUtil.CloseCountActivities(String.valueOf(count));//要添加之后,跳转到当前客户页面,这里把界面隐藏掉,
		CRMActivity.startAction(mContext, companyGroup, mContext.getResources().getString(R.string.customer_company), "1", "2", "company");
	}

	class ChooseAdapter extends BaseQuickAdapter<Group, BaseViewHolder> {

		public ChooseAdapter(int layoutResId, List<Group> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder holder, Group item) {
			DingAvatarView avatarView = holder.getView(R.id.appimg);
			avatarView.setAvatarInfo(item.getgroup_avatar(), item.getShort_nameOrNick_name(), item.getGroup_id());
			holder.<TextView>getView(R.id.appname).setText(item.getShort_nameOrNick_name());

			holder.getView(R.id.sel_img).setVisibility(item.getGroup_type() == 2 ? View.VISIBLE : View.GONE);

			// Hides the divider on the last row. indexOf matches by equals, so with duplicate
			// entries only the first position is compared with the end.
			holder.getView(R.id.bottomline).setVisibility(chooseDataList.indexOf(item) == chooseDataList.size() - 1 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 确认将成员分配到所选部门
	 */
	protected void selone_tipsmsg(Group group, String tips_msg) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView textView = (TextView) window.findViewById(R.id.msg);
		// The member's nickname is appended as a question, so the dialog asks whether to assign
		// the given text to that member.
		tips_msg += "分配给" + uid.getNickname() + "吗？";
		if (!isNull(tips_msg)) {
			textView.setText(tips_msg);
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before finishing, and the assignment then follows the same
				// path as the no-confirmation case.
				dlg.dismiss();
				doWhenChooseDepartmentDone(group);
			}
		});
	}
}
