/*
 * Lists the direct child departments of the group passed in "groupinfo", reading them from the
 * local group database, and lets the user dissolve the selected one. The save button checks that a
 * row is selected and opens a confirmation dialog; confirming sends a dissolve request with id
 * 338. On success, the group is dropped from the list, and it and every descendant are deleted
 * from the local database. Change broadcasts are then sent. finish always returns the current list
 * to the caller as "departlist".
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.DeleteDepartmentAdapter;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class DeleteDeparmentActivity extends BaseCompatActivity {
	private TextView emptyView;
	private ProgressBar progressbar;
	private ImageButton left, right;
	private XtomListView deparment_listview;
	private Button savebtn;
	/**
	 * Index into departlist of the selected row, with -1 meaning nothing is selected; both the
	 * save click and the dialog's OK check it.
	 */
	private int choosed = -1;
	private Group groupinfo;
	private ArrayList<Group> departlist = new ArrayList<Group>();
	private String groupidstr;
	private DeleteDepartmentAdapter deleteAdapter;
	private AlertDialog dlg;
	/**
	 * Maps each in-flight dissolve request to the group it was sent for, so the callbacks act on
	 * that group and not on whatever is selected later.
	 */
	private HashMap<HttpRequest, Group> dissolvingGroups = new HashMap<HttpRequest, Group>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deletedeparment);
		// Depends on groupinfo having been set from the intent in getExras; without it, the list
		// cannot be loaded.
		getDepartmentList(groupinfo);
	}

	/**
	 * Builds a new adapter on every call with the current choosed value, so calling it after
	 * choosed is reset to -1 also clears the highlighted row.
	 */
	private void filllist() {
		progressbar.setVisibility(View.GONE);
		deleteAdapter = new DeleteDepartmentAdapter(DeleteDeparmentActivity.this, departlist, choosed);
		deparment_listview.setAdapter(deleteAdapter);
	}

	private void getDepartmentList(Group groupinfo) {
		departlist = GroupListDBClient.get(this).selectDirectChildGroup(getLoginUser().getId(), groupinfo.getGroup_id());
		filllist();
	}

	/**
	 * Stores a row index into departlist as the current selection.
	 */
	public void addChoosed(int choosed) {
		this.choosed = choosed;
	}

	@Override
	protected void findView() {
		emptyView = (TextView) findViewById(R.id.emptyview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		deparment_listview = (XtomListView) findViewById(R.id.deparment_listview);
		deparment_listview.init();
		savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.setText("解散部门");
	}

	@Override
	protected void getExras() {
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		groupidstr = mIntent.getStringExtra("groupid");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (choosed != -1) {
					showDelPop();
				} else {
					ToastUtil.showToast(mContext, "请选择部门");
				}
			}
		});
		deparment_listview.setEmptyView(emptyView);
	}

	private void showDelPop() {
		dlg = new AlertDialog.Builder(DeleteDeparmentActivity.this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 设置窗口弹出动画
		window.setContentView(R.layout.dialog_my2);

		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定解散此部门吗？");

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
				dlg.dismiss();
				// The index is read at confirmation time and resolved to a Group here, before the
				// request is sent.
				if (choosed != -1) {
					dismissDepartment(departlist.get(choosed));
				}
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseresult) {
		if (request.getId() == 338) {
			// The group is the one this request was sent for, not the current selection.
			// choosed is reset so it never points at a shifted row.
			Group group = dissolvingGroups.remove(request);
			if (group == null) {
				return;
			}
			// The stored Group is the same element that was taken from departlist, so
			// remove(Object) finds it even if rows have shifted.
			departlist.remove(group);
			choosed = -1;
			filllist();
			// Shows a two-second confirmation while the local database cleanup below runs.
			success_dialog("解散部门成功");
			GroupListDBClient groupdb = GroupListDBClient.get(mContext);
			ArrayList<Group> groups = groupdb.select(getLoginUser().getId());
			ArrayList<String> delids = new ArrayList<String>();
			delids.add(group.getGroup_id());
			// The whole company tree is loaded so getDelId can find descendants. For example, if
			// B's parent is A and C's parent is B, dissolving A yields delids [A, B, C].
			getDelId(group, groups, delids);
			groupdb.deleteByIds(getLoginUser().getId(), delids);
			Intent intent = new Intent("org.lanvavo.dingwork.company.departnum");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			LocalBroadcastManager.getInstance(mappContext)
					.sendBroadcast(new Intent("org.lanvavo.dingwork.workgroup.changed"));
		}
	}

	// Collects the ids of all descendant groups of the given group
	private void getDelId(Group group, ArrayList<Group> groups, ArrayList<String> delids) {
		// Depth-first: each child id is appended before its own children are searched, and
		// children are matched on parent_id equal to this group's id.
		String id = group.getGroup_id();
		for (Group group1 : groups) {
			if (group1.getParent_id().equals(id)) {
				delids.add(group1.getGroup_id());
				getDelId(group1, groups, delids);
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseresult) {
		if (request.getId() == 338) {
			// On failure the mapping is dropped and the list and selection are left unchanged, so
			// the user can retry.
			dissolvingGroups.remove(request);
			ToastUtil.showToast(mappContext, baseresult.getMsg());
		}
	}

	private void dismissDepartment(Group group) {
		String distributeurl = addCompanyWebService("departments/dissolve");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", group.getGroup_id());
		HttpRequest request = new HttpRequest(338, distributeurl, params) {

			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		};

		// Registered before sending, so the callback can look the group up when the response
		// arrives.
		dissolvingGroups.put(request, group);
		getDataFromServer_OAuth(request);
	}

	@Override
	public void finish() {
		// Runs on every exit, including the title's left button, so the caller always gets
		// RESULT_OK with the list as it now stands, even if nothing was dissolved.
		mIntent.putExtra("departlist", departlist);
		setResult(RESULT_OK, mIntent);
		super.finish();
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			// dlg is shared by both dialogs, so this dismisses whichever dialog the field holds
			// when the delay expires.
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};

	protected void success_dialog(String msgstr) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 设置窗口弹出动画

		window.setContentView(R.layout.dialog_delete_success);
		TextView bottomtext = (TextView) window.findViewById(R.id.title);
		bottomtext.setText(msgstr);
		// The dialog cannot be cancelled by the user, so this delayed runnable is what closes it
		// after 2000 ms.
		new Handler().postDelayed(runnable2, 2000);
	}
}
