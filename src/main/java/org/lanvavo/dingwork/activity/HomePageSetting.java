/*
 * Settings screen for one contact, whose id arrives as the to_uid extra, offering a note name, a
 * notification switch, add or delete friend, a complaint entry and a list of company jobs. A
 * LoadDBTask reads the local contact table off the main thread, and its result decides through
 * bmyddhy whether the action button deletes or adds the contact. Note edits return through
 * onActivityResult with request code 1 and are saved both through AllUserDBClient and as a LitePal
 * NoteNameInfo row. Deleting posts request 119, which callBackForServerSucess completes. finish
 * always returns RESULT_OK with mIntent, whose setting_type extra tells the caller what changed.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.NoteNameInfo;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.SwitchView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class HomePageSetting extends BaseActivity implements View.OnClickListener {
	private ScrollView scrollView;
	private ImageButton back, right;
	private TextView title,delView,nameBeizhu;
	private String useridstr, nickname, note_nickname;
	private boolean bmyddhy = false;
	private SwitchView usetx_box;
	private TextView name_txt;
	private PersionDBClient mClient;
	private AlertDialog dlg;
	private AllUserDBClient mAllClient;
	private ArrayList<SimpleUser> userList;
	private RelativeLayout tousu_layout;
	// 岗位
	private LinearLayout joblay;
	/**
	 * Jobs come from the TempDataUtil singleton, not from this screen's extras; onCreate builds
	 * one clickable row per job from this list.
	 */
	private ArrayList<CompanyJob> companyJobs;

	/**
	 * Each job row carries its CompanyJob as its view tag, so one shared listener can open the
	 * template page for whichever row was tapped, with fromuserInfo set to true.
	 */
	private View.OnClickListener jobclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View checkView) {
			CompanyJob mCompanyJob = (CompanyJob) checkView.getTag();
			Intent intent = new Intent(mContext, CompanyJobTemplatInfoActivity.class);
			intent.putExtra("selTemplate", mCompanyJob);
			intent.putExtra("fromuserInfo", true);
			startActivity(intent);

		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the code after super reads views and extras
		// that only findView and getExras in this class assign.
		setContentView(R.layout.activity_homepage_setting);
		super.onCreate(savedInstanceState);
		mClient = PersionDBClient.get(mappContext);
		mAllClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());

		// Shows the placeholder prompt when no note name is set; otherwise shows the note itself.
		if (isNull(note_nickname)) {
			nameBeizhu.setText("请输入备注");
		} else {
			nameBeizhu.setText(note_nickname);
		}

		name_txt.setText(nickname);
		// The contact lookup runs asynchronously, so the delete or add label on delView is only
		// set later, in getDBList_done.
		getDBList();
		set_hx_box();

		companyJobs = TempDataUtil.getInstance().getCompanyJobs();
		// Rows are numbered from 1: with three jobs the labels read 岗位1, 岗位2 and 岗位3. A null or
		// empty job list hides the whole section.
		if (companyJobs != null  && companyJobs.size()  > 0) {
			int jobId = 1;
			for (CompanyJob mCompanyJob: companyJobs) {
				View view = LayoutInflater.from(HomePageSetting.this).inflate(R.layout.company_job_inner, null);
				TextView mjobid = (TextView) view.findViewById(R.id.jobid);
				TextView jobname = (TextView) view.findViewById(R.id.jobname);
				mjobid.setText("岗位" + (jobId));
				jobname.setText(mCompanyJob.getName());
				view.setTag(mCompanyJob);
				view.setOnClickListener(jobclickListener);
				joblay.addView(view);
				jobId += 1;
			}
		} else {
			joblay.setVisibility(View.GONE);
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest mRequest, BaseResult mBaseResult) {
		// Only request 119, the contact removal, is handled here; any other request id succeeds
		// with no effect.
		if (mRequest.getId() == 119) {
			ToastUtil.showToast(getApplication(), "删除成功!");
			mClient.delete(useridstr);
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mappContext);
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.deletecontact");
			intent.putExtra("useridstr", useridstr);
			mLocalBroadcastManager.sendBroadcast(intent);
			// setting_type must go into mIntent before finish, because finish hands mIntent to
			// setResult.
			mIntent.putExtra("setting_type", "remove_friend");
			finish();
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		nameBeizhu = (TextView) findViewById(R.id.name_beizhu);
		delView = (TextView) findViewById(R.id.delview);
		usetx_box = (SwitchView) findViewById(R.id.usetx_box);
		name_txt = (TextView) findViewById(R.id.name_txt);
		tousu_layout = (RelativeLayout) findViewById(R.id.tousu_layout);
		joblay = (LinearLayout) findViewById(R.id.joblay);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
	}

	@Override
	protected void getExras() {
		useridstr = mIntent.getStringExtra("to_uid");
		note_nickname = mIntent.getStringExtra("notename");
		nickname = mIntent.getStringExtra("name");
		if (isNull(note_nickname)) {
			note_nickname = "";
		}
	}

	@Override
	protected void setListener() {
		title.setText(R.string.setting);
		back.setOnClickListener(this);
		right.setVisibility(View.GONE);
		delView.setOnClickListener(this);
		tousu_layout.setOnClickListener(this);
		findViewById(R.id.beizhu_layout).setOnClickListener(this);
	}

	private void set_hx_box() {
		// The switch shows on when the contact's id is absent from the application's disabled-id
		// list. For example, if the id is listed, the switch starts off.
		String[] strs = getApplicationContext().getHxDisabledIds();
		boolean ishx = false;
		if(strs != null && strs.length > 0){
			for(String str: strs){
				if(str.equals(useridstr)){
					ishx = true;
					break;
				}
			}
		}
		usetx_box.setSwitch(!ishx);
		
		usetx_box.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(View v) {
				addorremove_hxdisable(false);
			}

			@Override
			public void toggleToOff(View v) {
				addorremove_hxdisable(true);
			}
		});
	}
	/**
	 * isadd is true when the switch is turned off. The id is then added to the application's list
	 * and notifications for the private conversation are turned off, so both settings stay in
	 * step.
	 */
	private void addorremove_hxdisable(boolean isadd){
		DingdingApplication mApplication = getApplicationContext();
		if(isadd){
			mApplication.addHxDisabledId(useridstr);
		}else{
			mApplication.removeHxDisabledId(useridstr);
		}
		DingdingApplication.setConverstionNotif(Conversation.ConversationType.PRIVATE, useridstr, isadd);
	}

	private void getDBList(){
		LoadDBTask mLoadDBTask = new LoadDBTask();
		mLoadDBTask.execute();
	}

	/**
	 * A null or empty table leaves bmyddhy at false and the button text unchanged, so a tap on the
	 * button then leads to adding the contact.
	 */
	private void getDBList_done(){
		if(userList == null || userList.size() == 0){
			return;
		}

		boolean isinDb = false;
		for(SimpleUser mSimpleUser: userList){
			// The contact counts as a friend when any stored user's client id equals useridstr.
			if(useridstr.equals(mSimpleUser.getClient_id())){
				isinDb = true;
				break;
			}
		}
		
		if (!isinDb){
			delView.setText("加为好友");
			bmyddhy = false;
		}else{
			getSysInitInfo().getsys_service_uid();
			delView.setText("删除好友");
			bmyddhy = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result from the note editor changes nothing.
		if(resultCode != RESULT_OK)
			return;

		switch (requestCode) {
			case 1 :
				// The note returned by EditNoteNameActivity replaces the current one and is shown
				// at once, or the placeholder is shown if it is empty.
				note_nickname = data.getStringExtra("note_nickname");
				if (isNull(note_nickname)) {
					nameBeizhu.setText("请输入备注");
				} else {
					nameBeizhu.setText(note_nickname);
				}

				/**修改备注**/
				mAllClient.updatenotenamebyuid(
					useridstr,
					note_nickname,
					getCurrentUser().getId()
				);

				// Looks up the NoteNameInfo row for this pair of current user and contact, creates
				// it if it is missing, and otherwise updates its note.
				String numuserid = getCurrentUser().getId();
				NoteNameInfo myNoteNameInfo = LitePal.where("myid = ? and note_id = ?", numuserid, useridstr)
						.findFirst(NoteNameInfo.class);
				if (myNoteNameInfo == null) {
					myNoteNameInfo = new NoteNameInfo();
					myNoteNameInfo.setMyid(numuserid);
					myNoteNameInfo.setNote_id(useridstr);
					myNoteNameInfo.setNotekname(note_nickname);
					myNoteNameInfo.save();
				} else {
					myNoteNameInfo.setNotekname(note_nickname);
					myNoteNameInfo.save();
				}

				// The caller receives the new note through the result intent, while other screens
				// are told only through a broadcast that carries no extras.
				mIntent.putExtra("note_nickname", note_nickname);
				mIntent.putExtra("setting_type", "edit_nickname");
				Intent intent = new Intent("org.lanvavo.dingwork.notename.set");
				LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
				break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.beizhu_layout :
				Intent intent1 = new Intent(mContext, EditNoteNameActivity.class);
				intent1.putExtra("to_uid", useridstr);
				intent1.putExtra("notename", note_nickname);
				// Request code 1 is the one case that onActivityResult handles.
				startActivityForResult(intent1, 1);
				break;
			case R.id.button_title_left :
				finish();
				break;
			case R.id.delview :
				// Before LoadDBTask has finished, bmyddhy is still false, so a tap opens the
				// add-friend page.
				if(bmyddhy){
					deldialog();
				}else{
					addmember();
				}
				break;
			case R.id.tousu_layout:
				Intent tousuIntent = new Intent(mappContext, AdviceActivity.class);
				tousuIntent.putExtra("userId", useridstr);
				startActivity(tousuIntent);
				break;
			default :
				break;
		}
	}

	private void addmember(){
		Intent intent1 = new Intent(mContext, VerifyPersionActivity.class);
		intent1.putExtra("bgroup", false);
		intent1.putExtra("uid", useridstr);
		startActivity(intent1);
	}

	@Override
	public void finish() {
		// Every exit, including after deletion or a note edit, reports RESULT_OK along with
		// whatever extras have been put into mIntent.
		setResult(RESULT_OK, mIntent);
		super.finish();
	}

	protected void deldialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		// The custom layout is put on the dialog's window after show(), and the cancel and ok
		// buttons are then looked up from that window.
		window.setContentView(R.layout.dialog_del);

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
				// Dismisses the dialog first, then sends the remove request, whose success is
				// handled in callBackForServerSucess.
				dellianxiren();
			}
		});
	}

	/**
	 * 删除联系人
	 */
	private void dellianxiren() {
		String token = getToken();
		String url = addSysWebService("system_service.php?action=remove_user");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("remove_uid", useridstr);
		// Id 119 is the value callBackForServerSucess checks to recognise this response.
		int id = 119;
		HttpRequest request1 = new HttpRequest(id, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject jsonObject) throws DataParseException {
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request1);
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
	protected void callAfterDataBack(HttpRequest mHttpRequest) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest mRequest, BaseResult mBaseResult) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest mHttpRequest) {

	}

	/**
	 * Fills userList from mClient.select() on a background thread, then calls getDBList_done on
	 * the main thread in onPostExecute.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(!loading){
				loading = true;
				userList = mClient.select();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getDBList_done();
		}
	}
}
