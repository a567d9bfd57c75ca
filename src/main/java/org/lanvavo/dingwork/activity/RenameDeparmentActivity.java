/*
 * Lets the user rename the departments passed in through the intent, and sends each changed name
 * to the server before the screen closes. getExras copies the original nicknames into
 * oldDepartlist, in the same order as departlist, which the adapter edits in place. Every exit
 * goes through finish(), which compares the two lists, sends one update request (id 337) per
 * changed department and keeps the screen open. Each success removes its id from
 * changeDepartmentIDs, and the last one returns the edited list with RESULT_OK; isSaveClick tells
 * a save-button press apart from a plain back press.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.RenameDepartmentAdapter;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class RenameDeparmentActivity extends BaseCompatActivity {

	private ImageButton left;
	private TextView title;
	private ImageButton right;
	private XtomListView deparment_listview;
	private Button savebtn;
	private ProgressBar progressBar;
	private TextView emptyView;
	private ArrayList<Group> departlist =new ArrayList<Group>(); // 部门列表 
	/**
	 * Holds nicknames in the same order as departlist; saveChangedDepartments compares by index,
	 * so departlist must hold at least this many entries.
	 */
	private ArrayList<String>  oldDepartlist = new ArrayList<>();//老数据
	private RenameDepartmentAdapter renameAdapter;
	private Group selGroup;
	private int selIndex;
	private AlertDialog dlg;
	private Group groupinfo;
	/**
	 * Filled by saveChangedDepartments and emptied by getChangedDepartmentName as success replies
	 * arrive; ids whose request failed stay here.
	 */
	private ArrayList<String> changeDepartmentIDs = new ArrayList<String>();//改变的部门ID列表
	/**
	 * True except during a save-button press; saveChangedDepartments and finish() set it back to
	 * true, so later back presses close normally.
	 */
	private boolean isSaveClick = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renameparment);
		fillList();
	}
	
	/**
	 * 填充数据列表
	 */
	private void fillList(){
		// Needs findView and getExras to have run already, so the views are bound and departlist
		// is filled; a null list returns before the progress bar is hidden.
		if (departlist==null){
			return;
		}
		progressBar.setVisibility(ProgressBar.GONE);
		renameAdapter = new RenameDepartmentAdapter(this, departlist);
		deparment_listview.setAdapter(renameAdapter);
		// Row 0 is selected half a second after the adapter is set, not at once, through the save
		// button's message queue.
		savebtn.postDelayed(new Runnable() {
			@Override
			public void run() {
				renameAdapter.setSelIndex(0);
			}
		}, 500);
	}
	@Override
	protected void findView() {
		left = (ImageButton)findViewById(R.id.button_title_left);
		title =(TextView)findViewById(R.id.title);
		right = (ImageButton)findViewById(R.id.button_title_right);
		deparment_listview =(XtomListView)findViewById(R.id.deparment_listview);
		deparment_listview.init();
		savebtn = (Button)findViewById(R.id.savebtn);
		progressBar = (ProgressBar) findViewById(R.id.progressbar); 
		emptyView =(TextView)findViewById(R.id.emptyview);
	}

	@Override
	protected void getExras() {
		departlist = mIntent.getParcelableArrayListExtra("departlist");
		// groupinfo must be present: every update request reads lat, lng and location from it.
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		if (departlist != null && departlist.size() >0) {
				for (Group g:departlist) {
					oldDepartlist.add(g.getNickname());
				}
		}
	}

	@Override
	protected void setListener() {
		title.setText("重命名");
		savebtn.setText("确定");
		deparment_listview.setEmptyView(emptyView);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		savebtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
				// Clearing the flag marks this as a save press. With no changes the toast appears
				// and the screen stays; with changes the requests go out and the screen closes
				// only after every one succeeds.
				isSaveClick = false;
				finish();
			}
		});
	}
	
	/**
	 * 显示确认保存的对话框
	 */
	private void showRenamePop(){
		// The custom layout is put on the window after show(), because an AlertDialog builds its
		// own content when first shown and would replace an earlier one; confirming calls
		// finish(), which runs the same compare-and-save logic.
		dlg = new AlertDialog.Builder(RenameDeparmentActivity.this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); 
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定保存此设置吗？");
		
		TextView canel =(TextView)window.findViewById(R.id.cancel);
		canel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
					dlg.dismiss();
			}
		});
		
		TextView ok =(TextView)window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});
		
	}
	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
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
	public void finish() {
		// It closes at once only when nothing changed and this is not a save press; otherwise it
		// rearms isSaveClick and leaves the close to getChangedDepartmentName. Example: a back
		// press with two renamed departments sends two requests, returns false and stays until
		// both succeed.
		if (saveChangedDepartments() && isSaveClick) {
			super.finish();				
		}else {
			isSaveClick = true;
		}
	}
	/**
	 * 保存修改的部门名称
	 */
	private boolean saveChangedDepartments(){
		// Rebuilt on every call, so a later finish() after a failure resends every name that still
		// differs from oldDepartlist, not only the failed one.
		changeDepartmentIDs.clear();
		for (int i=0;i<oldDepartlist.size();i++) {
			String oldname = oldDepartlist.get(i);
			String changename = departlist.get(i).getNickname();
			if (!oldname.equals(changename)) {
				// A name cleared to blank is not sent; the old name is written back into the item
				// and the list is redrawn.
				if (isNull(departlist.get(i).getNickname())) {
					departlist.get(i).setNickname(oldDepartlist.get(i));
					renameAdapter.notifyDataSetChanged();
				}else {
					saveSelDepartmentName(departlist.get(i));
					changeDepartmentIDs.add(departlist.get(i).getGroup_id());
				}
			}
		} 
		// The toast appears only for a save press with nothing to send; every other outcome rearms
		// isSaveClick.
		if (changeDepartmentIDs.isEmpty() && !isSaveClick) {
			ToastUtil.showToast(mContext, "部门名称没有变化");
		}else {
			isSaveClick = true;
		}
		// True means no request was sent, which finish() reads as permission to close.
		return changeDepartmentIDs.isEmpty();
	}
	/*** 保存部门名称**/
	private void saveSelDepartmentName(Group depart) {
		// The id 337 routes the reply in callBackForServerSucess, and the department id sent in
		// the params is read back there to tell which save completed.
		String url = addCompanyWebService("departments/update");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", depart.getGroup_id());
		params.put("name", depart.getNickname());
		params.put("lat", groupinfo.getlat());
		params.put("lng", groupinfo.getlng());
		params.put("location", groupinfo.getlocation());
		HttpRequest request = new HttpRequest(337, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer_OAuth(request);
	}
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		/****获取部门列表*****/
		case 331:
			// Replaces the list's contents rather than its reference, then rebuilds the adapter
			// through fillList.
			MResult objRes = (MResult) result;
			if (departlist==null){
				departlist = new ArrayList<Group>();
			}
			departlist.clear();
			departlist.addAll(objRes.getObjects());
			fillList();
			break;
		case 337:
			getChangedDepartmentName(request.getParams().get("id"));
			break;
		default:
			break;
		}
	}
	/**
	 * 处理已经保存的部门名称，全部保存后返回结果
	 * @param groupID
	 */
	private void getChangedDepartmentName(String groupID){
		// Removal is by value, so an id present twice needs two replies. When the last pending id
		// clears, the work group list is reloaded unless getting_group() reports a load in
		// progress, and departlist goes back to the caller.
		changeDepartmentIDs.remove(groupID);
		if (changeDepartmentIDs.isEmpty()) {
			if(!getApplicationContext().getting_group()){
				getApplicationContext().get_workgroup_list();
			}
			mIntent.putExtra("departlist", departlist);
			setResult(RESULT_OK, mIntent);
			// super.finish() skips the overridden finish(), which would compare again against the
			// unchanged oldDepartlist and resend every renamed department.
			super.finish();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// The failed id stays in changeDepartmentIDs, so the screen does not close; the next close
		// attempt resends.
		ToastUtil.showToast(getApplication(), result.getMsg());
	}
	/**
	 * 显示虚拟键盘
	 * @param contentedit
	 */
	public void showSoftInput(final EditText contentedit){
		// The keyboard request is posted 200 ms later on the edit text's own queue instead of
		// running at once.
		contentedit.postDelayed(new Runnable() {			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentedit, 0);
			}
		},200);
	}
	
}
