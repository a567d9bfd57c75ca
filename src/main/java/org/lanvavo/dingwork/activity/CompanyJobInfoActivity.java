/*
 * Shows one company job in one of three modes chosen by the status extra: add (0), detail (1) or
 * edit (2). It saves, loads or deletes the job through the company web service. setStatus switches
 * the title, the buttons and whether the two text fields can be edited. The save button sends an
 * add or an update, the right-hand popup in detail mode offers edit or delete, and the member row
 * and template link open other screens for a result. Each request carries a numeric id that the
 * before, after, success and failure callbacks switch on. Saves, deletes and member changes send a
 * local job-list change broadcast, while a template add returns the typed job to the caller
 * instead.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;

import com.brirobex.commonview.dialog.ConfirmDialog;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CompanyJobInfoActivity extends BaseCompatActivity {
	/**
	 * Request code for the member picker; onActivityResult reads the new uids from its reply and
	 * refreshes the member count.
	 */
	private static final int RESULT_CHANGE_USER = 10;
	/**
	 * Request code for the template picker; its reply fills the name and description fields.
	 */
	private static final int RESULT_TEMPLATE = 11;
	private ImageButton back;
	private ImageButton right;
	private TextView save;
	private TextView title;
	private TextView member_number;
	private TextView job_template;
	private EditText jobname_edit;
	private EditText jobdetail_edit;
	private View member_lay;
	private OptionPopupMenu_New mPopupMenu;
	private String groupidstr;
	private String my_admin_flag;
	private String jobid;
	private String uids;
	/**
	 * When true, saving posts to the vacancies endpoint and hands the typed job back to the caller
	 * instead of switching to detail mode.
	 */
	private boolean add_template;
	private ProgressBar progressbar;
	private int status = 0;// 0添加 1详情页 2编辑
	private String company_id;
	private View scroolview;
	private CompanyJob companyJob;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_editjob);
		setStatus();
		// In detail mode the form stays hidden behind the progress bar, and the popup button stays
		// hidden, until the detail request answers.
		if (status == 1) {
			getJobDetail();
			right.setVisibility(View.GONE);
			scroolview.setVisibility(View.INVISIBLE);
			progressbar.setVisibility(View.VISIBLE);
		}
		// company_id comes from the locally stored group for groupidstr and the current user; if
		// no group is found it stays null.
		Group group = GroupListDBClient.get(mappContext).select(groupidstr,
				getCurrentUser().getId());
		if (null != group) {
			company_id = group.getCompany_id();
		}
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		save = (TextView) findViewById(R.id.right_save);
		member_number = (TextView) findViewById(R.id.member_number);
		jobname_edit = (EditText) findViewById(R.id.jobname_edit);
		job_template = (TextView) findViewById(R.id.job_template);
		jobdetail_edit = (EditText) findViewById(R.id.jobdetail_edit);
		member_lay = findViewById(R.id.member_lay);
		scroolview = findViewById(R.id.scroolview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		status = mIntent.getIntExtra("status", 0);
		groupidstr = mIntent.getStringExtra("groupidstr");
		jobid = mIntent.getStringExtra("jobid");
		uids = mIntent.getStringExtra("uids");
		my_admin_flag = mIntent.getStringExtra("my_admin_flag");
		add_template = mIntent.getBooleanExtra("add_template", false);
	}

	@Override
	protected void setListener() {
		// title back
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In detail mode the save button is hidden by setStatus, so neither branch runs.
				if (status == 0) {
					addOrChangeJob(true);
				} else if (status == 2) {
					addOrChangeJob(false);
				}
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu_2();
			}
		});
		member_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						CompanySelMemberActivity.class);
				// companyJob is still null here until a detail load or a successful add has set
				// it.
				intent.putExtra("companyJob", companyJob);
				intent.putExtra("uids", uids);
				intent.putExtra("groupidstr", groupidstr);
				intent.putExtra("my_admin_flag", my_admin_flag);
				intent.putExtra("type", 1);
				startActivityForResult(intent, RESULT_CHANGE_USER);
			}
		});
		job_template.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CompanyJobTemplateActivity.class);
				intent.putExtra("groupidstr", groupidstr);
				intent.putExtra("my_admin_flag", my_admin_flag);
				String jobstr = jobname_edit.getEditableText().toString();
				// Passes the current name on only when isNull rejects it as blank.
				if (!isNull(jobstr)) {
					intent.putExtra("jobName", jobstr);
				}
				startActivityForResult(intent, RESULT_TEMPLATE);
			}
		});
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	/**
	 * Must run after status has been read from the intent and the views have been found, since it
	 * reads the one and changes the others.
	 */
	private void setStatus() {
		if (status == 1) {
			title.setText("岗位详情");
			right.setVisibility(View.VISIBLE);
			save.setVisibility(View.GONE);
			member_lay.setVisibility(View.VISIBLE);
			jobname_edit.setEnabled(false);
			jobname_edit.setFocusable(false);
			jobdetail_edit.setEnabled(false);
			jobdetail_edit.setFocusable(false);
			job_template.setVisibility(View.GONE);
		} else if (status == 2) {
			title.setText("编辑岗位");
			right.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
			member_lay.setVisibility(View.GONE);
			jobname_edit.setEnabled(true);
			jobname_edit.setFocusable(true);
			jobname_edit.setFocusableInTouchMode(true);
			// Puts the cursor at the end of any name already in the field.
			jobname_edit.setSelection(jobname_edit.getEditableText().toString()
					.length());
			jobdetail_edit.setEnabled(true);
			jobdetail_edit.setFocusable(true);
			jobdetail_edit.setFocusableInTouchMode(true);
			jobname_edit.requestFocus();
			job_template.setVisibility(View.VISIBLE);
		} else {
			title.setText("添加岗位");
			right.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
			member_lay.setVisibility(View.GONE);
			jobdetail_edit.setEnabled(true);
			jobdetail_edit.setFocusable(true);
			jobname_edit.setEnabled(true);
			jobname_edit.setFocusable(true);
			jobname_edit.requestFocus();
			// Adding a template hides the template link.
			if (add_template) {
				job_template.setVisibility(View.GONE);
			} else {
				job_template.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == RESULT_CHANGE_USER) {
			// Members are counted by their comma-separated ids, e.g. "12,34,56" gives 3, while
			// empty or null gives 0.
			uids = data.getStringExtra("uids");
			int len = 0;
			if (!TextUtils.isEmpty(uids)) {
				len = uids.split(",").length;
			}
			member_number.setText(len + "人");
			// A member change also counts as a job-list change.
			sendJoblistChangeBD();
		} else if (requestCode == RESULT_TEMPLATE) {
			CompanyJob job = (CompanyJob) data
					.getParcelableExtra("selTemplate");
			if (job != null) {
				jobname_edit.setText(job.getName());
				// Caps the cursor position, e.g. a 20-character template name puts it at 15, and a
				// 600-character description puts it at 500.
				int namelen = job.getName().length();
				if (namelen > 15) {
					namelen = 15;
				}
				jobname_edit.setSelection(namelen);

				jobdetail_edit.setText(job.getDetail());
				int detaillen = job.getDetail().length();
				if (detaillen > 500) {
					detaillen = 500;
				}
				jobdetail_edit.setSelection(detaillen);
			}
		}

	}

	private void addOrChangeJob(boolean add) {
		String jobname = jobname_edit.getEditableText().toString();
		String jobstr = jobdetail_edit.getEditableText().toString();
		if (isNull(jobname)) {
			ToastUtil.showToast(mContext, "请输入岗位名称");
			return;
		}
		if (isNull(jobstr)) {
			ToastUtil.showToast(mContext, "请输入岗位描述");
			return;
		}
		// Windows line breaks are turned into plain newlines before sending.
		jobstr = jobstr.replaceAll("\r\n", "\n");
		String url;
		int id;
		// Chooses the endpoint and request id: a template add goes to positions/vacancies as 515,
		// otherwise an add goes to positions as 505 and an edit goes to positions/update as 509.
		if (add_template) {
			url = addCompanyWebService("positions/vacancies");
			id = 515;
		} else {
			if (add) {
				url = addCompanyWebService("positions");
				id = 505;
			} else {
				url = addCompanyWebService("positions/update");
				id = 509;
			}
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Only edits send the job id, and company_id is sent except for template adds and updates.
		// For example, an edit sends id, title and content, and an add sends company_id, title and
		// content.
		if (!add)
			map.put("id", jobid);
		if (!(add_template || id == 509))
			map.put("company_id", company_id);
		map.put("title", jobname);
		map.put("content", jobstr);
		getDataFromServer_OAuth(new HttpRequest(id, url, map) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<CompanyJob>(json) {
					public CompanyJob parse(JSONObject json)
							throws DataParseException {
						return new CompanyJob(json);
					}
				};
			}
		});
	}

	private void getJobDetail() {
		// Loads the detail from the same positions endpoint as an add, passing the job id, the
		// group as node_id and dx_get=1.
		String url = addCompanyWebService("positions");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", jobid);
		map.put("node_id", groupidstr);
		map.put("dx_get", "1");
		getDataFromServer_OAuth(new HttpRequest(506, url, map) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<CompanyJob>(json) {
					public CompanyJob parse(JSONObject json)
							throws DataParseException {
						return new CompanyJob(json);
					}
				};
			}
		});
	}

	private void deleteJob() {
		String url = addCompanyWebService("positions/delete");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("company_id", company_id);
		// The single job id goes in the same ids field that the list delete fills with
		// comma-joined ids.
		map.put("ids", jobid);
		getDataFromServer_OAuth(new HttpRequest(508, url, map) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<BaseResult>(json) {
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest tag) {
		int id = tag.getId();
		// The detail load (506) gets no dialog because it shows its own progress bar, which the
		// after-callback hides.
		if (id == 505 || id == 508 || id == 509 || id == 515) {
			showProgressDialog("请稍后");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest tag) {
		int id = tag.getId();
		if (id == 505 || id == 508 || id == 509 || id == 515) {
			cancelProgressDialog();
		} else if (id == 506) {
			cancelProgressDialog();
			progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest tag, BaseResult result) {
		int id = tag.getId();
		if (id == 515) {
			// A template add returns a job built from the fields, not from the server reply.
			String jobname = jobname_edit.getEditableText().toString();
			String jobstr = jobdetail_edit.getEditableText().toString();
			CompanyJob job = new CompanyJob();
			job.setName(jobname);
			job.setDetail(jobstr);
			Intent intent = new Intent();
			intent.putExtra("addTemplate", job);
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == 505) {
			// Only the new id comes from the first parsed object; the name and description kept
			// come from the fields.
			GResult<CompanyJob> glist = (GResult<CompanyJob>) result;
			String jobname = jobname_edit.getEditableText().toString();
			String jobstr = jobdetail_edit.getEditableText().toString();
			jobid = glist.getObjects().get(0).getId();
			companyJob = new CompanyJob();
			companyJob.setId(jobid);
			companyJob.setName(jobname);
			companyJob.setDetail(jobstr);
			ToastUtil.showToast(mContext, "保存成功");
			sendJoblistChangeBD();
			// After saving, the screen switches in place to detail mode, where setStatus shows the
			// popup button.
			status = 1;
			setStatus();
		} else if (id == 506) {
			GResult<CompanyJob> glist = (GResult<CompanyJob>) result;
			// Fills the fields and the member count from the first object in the reply.
			companyJob = glist.getObjects().get(0);
			uids = companyJob.getUids();
			jobid = companyJob.getId();
			jobname_edit.setText(companyJob.getName());
			jobdetail_edit.setText(companyJob.getDetail());
			int len = 0;
			if (!TextUtils.isEmpty(uids)) {
				len = uids.split(",").length;
			}
			member_number.setText(len + "人");
			// After a load the edit and delete popup button is shown only when BaseUtil.isManager
			// accepts my_admin_flag.
			if (BaseUtil.isManager(my_admin_flag)) {
				right.setVisibility(View.VISIBLE);
			}
			scroolview.setVisibility(View.VISIBLE);
		} else if (id == 508) {
			ToastUtil.showToast(mContext, "删除成功!");
			sendJoblistChangeBD();
			// A deleted job has nothing left to show, so the screen closes.
			finish();
		} else if (id == 509) {
			ToastUtil.showToast(mContext, "保存成功");
			status = 1;
			sendJoblistChangeBD();
			setStatus();
		}
	}

	private void sendJoblistChangeBD() {
		LocalBroadcastManager.getInstance(mappContext).sendBroadcast(
				new Intent("org.lanvavo.dingwork.joblist.change"));
	}

	@Override
	public void callBackForServerFailed(HttpRequest tag, BaseResult result) {
		int id = tag.getId();
		if (id == 515) {
			ToastUtil.showToast(mContext, result.getMsg());
		} else if (id == 505) {
			ToastUtil.showToast(mContext, result.getMsg());
		} else if (id == 506) {
			ToastUtil.showToast(mContext, result.getMsg());
		} else if (id == 508) {
			ToastUtil.showToast(mContext, result.getMsg());
		} else if (id == 509) {
			ToastUtil.showToast(mContext, result.getMsg());
		}
	}

	private void showPopupMenu_2() {
		if (mPopupMenu == null) {
			// The popup is built once and reused: option 1 edits and option 2 asks before
			// deleting.
			mPopupMenu = new OptionPopupMenu_New(this, 2);
			mPopupMenu.setoptiontxt_1("编辑");
			mPopupMenu.setoptiontxt_2("删除");
			mPopupMenu.setop1lisner(editListener);
			mPopupMenu.setop2lisner(deleteListener);
		}
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

	private View.OnClickListener editListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			// Editing switches the same screen to mode 2 without reloading, keeping the text
			// already shown.
			status = 2;
			setStatus();
		}
	};
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			// Deletion waits for the confirmation dialog; nothing is sent from here.
			ConfirmDialog dialog = new ConfirmDialog(mContext, "确认删除该岗位吗？",
					null, "取消", "确定", 0xff8a8a8a, 0xff2dc4b9, false,
					commonDialogInterface);
			dialog.show();
		}
	};
	private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {

		@Override
		public void sel_button_2() {
			log_w("sel_button_2");
			// The delete request is sent only from this callback, because sel_button_1 does
			// nothing.
			deleteJob();
		}

		@Override
		public void sel_button_1() {

		}
	};
}
