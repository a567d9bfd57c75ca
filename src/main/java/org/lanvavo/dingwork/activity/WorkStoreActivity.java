/*
 * Shows the "盯盘" hub screen: rows for notes, tasks, approvals, attendance, plans, OKR, votes and
 * notices, each with a count and a latest item, plus company, team and personal cloud-disk
 * sections and links to other screens. Counts and latest texts arrive as intent extras and are
 * drawn by showInfo, and later EventBus events update them in place. Two server requests are
 * routed by id through callBackForServerData: 372 stores the attendance count and title in
 * per-user preferences and redraws that row from them, and 486 parses the disk list into
 * dingDiskList and redraws the disk sections. Taps on most rows go through one shared listener
 * that switches on view id.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileUtils2;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.activity.CloudDiskSendRecordActivity;
import org.lanvavo.dingwork.ding_cloud_disk.activity.DingCloudDiskDetailsActivity;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.CompanyCloudDiskLvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.entity.DingDiskList;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.entity.WorkStoreEvent;
import org.lanvavo.dingwork.mediaaccount.activity.MyAttentionActivity;
import org.lanvavo.dingwork.qyxy.CompanySchoolDownActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.YearReportUtil;
import org.lanvavo.dingwork.widget.NoScrollListView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 工作仓库(盯盘)
 */
public class WorkStoreActivity extends BaseCompatActivity{

	private TextView text_title;
  		// 便签
  		private View note_store_lay;
  		// 任务
  		private View task_store_lay;
  		// 审批
  		private View approve_store_lay;
  		// 考勤
  		private View sign_store_lay;
  		// 计划总结
  		private View report_store_lay;
  		// OKR
  		private View okr_store_lay;
  		// 投票
  		private View vote_store_lay;
  		// 分享公告
  		private View gonggao_store_lay;

		//云盘
		private RelativeLayout mineDiskRl, mPCDownloadNowRl;
		/**
		 * Personal-disk usage block; memoryTv shows used/capacity, and the two time views show
		 * either days to expiry or a validity end date, never both.
		 */
		private LinearLayout memoryLl;
		private TextView companyDiskTitle, teamDiskTitle,memoryTv;
		private TextView exportReport, memoryEndTimeTv, memoryValidityTimeTv;
		/**
		 * Company and team disk lists are filled by refreshDingDisk and hidden together with their
		 * titles when their list is empty.
		 */
		private NoScrollListView companyDiskLv, teamDiskLv;
		private ImageView mineDiskImg, mineDiskLine;
		/**
		 * Last disk list parsed from a 486 response, null until one succeeds; refreshDingDisk and
		 * the list and mineDiskRl click handlers all read this field at the time they run.
		 */
		private DingDiskList dingDiskList;
  		// download
  		private View download_lay;
  		/**
  		 * Tapping this text opens a fixed web page in CommonWebActivity.
  		 */
  		private TextView mPCDownloadNowTv;
  		// collection
  		private View collection_lay;
  		// ask
  		private View ask_lay;
  		// service
  		private View service_lay;
  		// care
  		private View care_lay;
  		// 曾经的生活
  		private View history_lay;
  		// 搜索
  		private View search_lay;
  		/**
  		 * Banner image; its height is set in setListener to keep the bitmap's aspect ratio, and
  		 * review2018IsShow toggles it.
  		 */
  		private ImageView review2018Iv;

  		/**
  		 * Left title button; its click goes through onKeyBack, so it closes the screen.
  		 */
  		private ImageButton button_today;
		
  		/**
  		 * Right title button, labelled "传输列表" in onCreate; it is routed by its id
  		 * button_title_right in storeClickListener.
  		 */
  		private Button exportBtn ;

  		/**
  		 * Set by every getMyDingDiskList call and read by callBeforeDataBack, so it decides
  		 * whether the progress dialog shows for the most recent 486 request.
  		 */
  		boolean isShowNetDialog = true;
  		

  		/**
  		 * Returning false here leaves menu-key handling to the caller of this hook.
  		 */
  		@Override
		protected boolean onKeyMenu() {
			return false;
		}

		/**
		 * Binds every view field by id; setListener, showInfo and the server callbacks use these
		 * fields without null checks, so each id must exist in activity_workstore.
		 */
		@Override
		protected void findView() {
			button_today = (ImageButton) findViewById(R.id.button_title_left);
			exportBtn = (Button) findViewById(R.id.button_title_right);
			text_title = (TextView) findViewById(R.id.text_title);
		// 便签
		note_store_lay = findViewById(R.id.note_store_lay);
		// 任务
		task_store_lay = findViewById(R.id.task_store_lay);
		// 审批
		approve_store_lay = findViewById(R.id.approve_store_lay);
		// 考勤
		sign_store_lay = findViewById(R.id.sign_store_lay);
		// 计划总结
		report_store_lay = findViewById(R.id.report_store_lay);
		// OKR
		okr_store_lay = findViewById(R.id.okr_store_lay);
		// 投票
		vote_store_lay = findViewById(R.id.vote_store_lay);
		// 分享公告
		gonggao_store_lay = findViewById(R.id.gonggao_store_lay);
		// download
		download_lay = findViewById(R.id.download_lay);
		// collection
		collection_lay = findViewById(R.id.collection_lay);
		// ask
		ask_lay = findViewById(R.id.ask_lay);
		// service
		service_lay = findViewById(R.id.service_lay);
		// care
		care_lay = findViewById(R.id.care_lay);
		// 曾经的生活
		history_lay = findViewById(R.id.history_lay);

		// 便签内容
		note_store_content = (TextView) findViewById(R.id.notecontent);
		// 任务内容
		task_store_content = (TextView) findViewById(R.id.taskcontent);
		// 审批内容
		approve_store_content = (TextView) findViewById(R.id.approvecontent);
		// 考勤内容
		sign_store_content = (TextView) findViewById(R.id.signcontent);
		// 计划总结内容
		report_store_content = (TextView) findViewById(R.id.reportcontent);
		// OKR内容
		okr_store_content = (TextView) findViewById(R.id.okrcontent);
		// 公告内容
		gonggao_store_content = (TextView) findViewById(R.id.gonggaocontent);
		// 投票内容
		vote_store_content = (TextView) findViewById(R.id.votecontent);

  		// 便签数量
  		notenum = (TextView) findViewById(R.id.notenum);
  		// 任务数量
  		tasknum = (TextView) findViewById(R.id.tasknum);
  		// 签到数量
  		signnum = (TextView) findViewById(R.id.signnum);
  		// 审批数量
  		approvenum = (TextView) findViewById(R.id.approvenum);
  		// 计划总结数量
  		reportnum = (TextView) findViewById(R.id.reportnum);
  		// OKR数量
  		okrnum = (TextView) findViewById(R.id.okrnum);
  		// 公告数量
  		gonggaonum = (TextView) findViewById(R.id.gonggaonum);
  		// 投票数量
  		votenum = (TextView) findViewById(R.id.votenum);

  		// 便签分隔线
  		note_devide_img = findViewById(R.id.note_devide_img);
  		// 任务分隔线
  		task_devide_img = findViewById(R.id.task_devide_img);

  		// 审批分隔线
  		approve_devide_img = findViewById(R.id.approve_devide_img);
		// 搜索
		search_lay = findViewById(R.id.search_lay);
  		
  		//元旦报告
  		review2018Iv = (ImageView) findViewById(R.id.review2018Iv);
  		//云盘组件
		companyDiskTitle = (TextView) findViewById(R.id.companyDiskTitle);//公司云盘标题
		// NoScrollListView is used for both disk lists, which sit inside a larger page.
		companyDiskLv = (NoScrollListView) findViewById(R.id.companyDiskLv);//公司云盘列表
		teamDiskTitle = (TextView) findViewById(R.id.teamDiskTitle);//团队云盘标题
		exportReport = (TextView) findViewById(R.id.exportReport);//记录
		teamDiskLv = (NoScrollListView) findViewById(R.id.teamDiskLv);//团队云盘列表
		mineDiskImg = (ImageView) findViewById(R.id.mineDiskImg);
		memoryTv = (TextView) findViewById(R.id.memoryTv);
		memoryEndTimeTv = (TextView) findViewById(R.id.memoryEndTimeTv);
		memoryValidityTimeTv = (TextView) findViewById(R.id.memoryValidityTimeTv);
		memoryLl = (LinearLayout) findViewById(R.id.memoryLl);
		mineDiskLine = (ImageView) findViewById(R.id.mineDiskLine);
		mineDiskRl = (RelativeLayout) findViewById(R.id.mineDiskRl);
		mPCDownloadNowRl = (RelativeLayout)findViewById(R.id.download_now_rl);
		mPCDownloadNowTv = (TextView)findViewById(R.id.download_now_tv);
		}


		/**
		 * Reads the per-section counts and latest-item texts from the launching intent; a missing
		 * count becomes 0 and a missing text becomes null, and showInfo shows "暂无" for any count
		 * of 0 or below.
		 */
		@Override
		protected void getExras() {
			        mnote_num = getIntent().getIntExtra("mnote_num", 0);
			        mtask_num = getIntent().getIntExtra("mtask_num", 0);
			        mapprove_num = getIntent().getIntExtra("mapprove_num", 0);
			        mreport_num = getIntent().getIntExtra("mreport_num", 0);
			        mokr_num = getIntent().getIntExtra("mokr_num", 0);
			        mgg_num = getIntent().getIntExtra("mgg_num", 0);
			        mvote_num = getIntent().getIntExtra("mvote_num", 0);
			        mlast_note_str = getIntent().getStringExtra("mlast_note_str");
			        mlast_task_str = getIntent().getStringExtra("mlast_task_str");
			        mlast_approve_str = getIntent().getStringExtra("mlast_approve_str");
			        mlast_report_str = getIntent().getStringExtra("mlast_report_str");
			        mlast_okr_str = getIntent().getStringExtra("mlast_okr_str");
			        mlast_vote_str = getIntent().getStringExtra("mlast_vote_str");
			        mlast_gg_str = getIntent().getStringExtra("mlast_gg_str");
		}

		/**
		 * Most rows share storeClickListener, which picks the target by view id; search, back,
		 * banner and the download-now text get their own listeners, and the banner's height is set
		 * once after layout.
		 */
		@Override
		protected void setListener() {
    		// 便签
    		note_store_lay.setOnClickListener(storeClickListener);
    		// 任务
    		task_store_lay.setOnClickListener(storeClickListener);
    		// 审批
    		approve_store_lay.setOnClickListener(storeClickListener);
    		// 考勤
    		sign_store_lay.setOnClickListener(storeClickListener);
    		// 计划总结
    		report_store_lay.setOnClickListener(storeClickListener);
    		// OKR
    		okr_store_lay.setOnClickListener(storeClickListener);
			// 传输列表
			exportBtn.setOnClickListener(storeClickListener);
			
			//记录导出
			exportReport.setOnClickListener(storeClickListener);
    		
    		// 分享公告
    		gonggao_store_lay.setOnClickListener(storeClickListener);
    		// 投票
    		vote_store_lay.setOnClickListener(storeClickListener);
    		// download
    		download_lay.setOnClickListener(storeClickListener);
    		// collection
    		collection_lay.setOnClickListener(storeClickListener);
    		// ask
    		ask_lay.setOnClickListener(storeClickListener);
    		// service
    		service_lay.setOnClickListener(storeClickListener);
    		// care
    		care_lay.setOnClickListener(storeClickListener);
    		// 曾经的生活
    		history_lay.setOnClickListener(storeClickListener);
			//云盘
    		mineDiskRl.setOnClickListener(storeClickListener);
    		// 搜索
    		search_lay.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				// from_firstpage is passed as true to the search screen.
    				Intent transpondIntent = new Intent(mContext, SearchWorkActivity.class);
    						transpondIntent.putExtra("from_firstpage", true);
    						startActivity(transpondIntent);
    				
    			}
    		});
    		button_today.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				onKeyBack();
    			}
    		});

			//手动设置宽高
			review2018Iv.post(new Runnable() {
				// Runs through post so the ImageView has been measured and getWidth returns its
				// laid-out width instead of 0.
				@Override
				public void run() {
					BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.review_2018);
					Bitmap bitmap = bd.getBitmap();
					review2018Iv.setImageBitmap(bitmap);

					//获取图片宽高
					int picture_width = bitmap.getWidth();
					int picture_height = bitmap.getHeight();

					//根据比例设置宽高
					int screen_width = review2018Iv.getWidth();
					// The two 0.1 factors cancel, so scale is view width over bitmap width; a
					// 750x300 bitmap in a 1080-pixel-wide view gives scale 1.44.
					float scale = (float)(screen_width*0.1)/(float)(picture_width*0.1);
					// Despite its name this is the target height: bitmap height times scale, so
					// the 750x300 example gives 432.
					int layout_width = (int) (picture_height*scale);

					//设置view的宽高
					ViewGroup.LayoutParams params = review2018Iv.getLayoutParams();
					// Only the height is changed; the width stays as laid out, so the banner keeps
					// the bitmap's aspect ratio at full view width.
					params.height = layout_width;
					review2018Iv.setLayoutParams(params);

				}
			});
			review2018Iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the report detail screen tied to the banner.
					YearReportUtil.getInstance().goToReportDetial(mContext);
				}
			});
			mPCDownloadNowTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CommonWebActivity.class);
					// The page address is fixed here; no user or session value is added to it.
					intent.putExtra("weburl", "http://web.app.example/dingtoutiao/pcdetail.html?type=4");
					mContext.startActivity(intent);
				}
			});
		}
		/**
		 * Handles disk refresh requests posted on EventBus with the library's default thread mode;
		 * id "3" reloads without the progress dialog and "7" reloads with it, and any other id is
		 * ignored.
		 */
		@Subscribe
		public void onMessageEvent(EventBusBean eventBusBean) {
			log_w("-----------------------onMessageEvent");

			if ("3".equals(eventBusBean.id)){
				getMyDingDiskList(false);
			}else if ("7".equals(eventBusBean.id)){
				getMyDingDiskList(true);
			}
		}

		/**
		 * GONE, not INVISIBLE, so the banner gives up its layout space when hidden.
		 */
		public void review2018IsShow(boolean is_show){
			if (is_show){
				review2018Iv.setVisibility(View.VISIBLE);
			}else {
				review2018Iv.setVisibility(View.GONE);
			}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Matches the register call in onCreate; both @Subscribe methods stop receiving events
			// once the activity is unregistered.
			EventBus.getDefault().unregister(this);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The layout is set before super.onCreate, and exportBtn and text_title are used right
			// after that call, so they must already be bound; this class never calls findView,
			// getExras or setListener itself.
			setContentView(R.layout.activity_workstore);

			super.onCreate(savedInstanceState);
			exportBtn.setText("传输列表");
			text_title.setText("盯盘");
			// showInfo draws from fields filled by getExras and from cached preferences, so the
			// page shows values before either request returns.
			showInfo();
			getWorkGroupSignNum();
			// Registered before the disk list request is sent, so disk refresh and count events
			// that come during loading are not missed; the first disk load shows the progress
			// dialog.
			EventBus.getDefault().register(this);
			//元旦报告
			YearReportUtil.getInstance().showYearReportOrNot(mContext,review2018Iv);
			//仓库
			getMyDingDiskList(true);
		}

		@Override
		protected boolean onKeyBack() {
			// Returning true marks the back action as handled after the activity finishes.
			finish();
			return true;
		}
		/**
		 * Sends request 486 for the disk list of the current user; the response is handled in
		 * callBackForServerData via parseMyDingDiskList, and the argument only controls whether
		 * callBeforeDataBack shows a progress dialog.
		 */
		private void getMyDingDiskList(boolean isShowNetDialog) {
			this.isShowNetDialog = isShowNetDialog;
			HashMap<String, String> params = new HashMap<>();
			params.put("user_id", getCurrentUser().getId());
			getDataFromServer( new HttpRequest(486, "https://pan.app.example/app/dingpan/list", params) {
				@Override
				public BaseResult parse( JSONObject data ) throws DataParseException {
					// The parsed BaseResult is not used for display; callBackForServerData parses
					// the raw content string instead.
					return new BaseResult(data);
				}
			});
		}
		/**
		 * Sends request 372 for the attendance statistics; the URL and the signed common params
		 * are both built from the same path string, and the user id is added afterwards.
		 */
		private void getWorkGroupSignNum(){
			String url = addWebSignService("statistics/team/gzk");
			HashMap<String, String> params = BaseUtil.setSignCommonData(new HashMap<String, String>(), "statistics/team/gzk");
			params.put("user_id", getCurrentUser().getId());
			getDataFromServer( new HttpRequest(372, url, params) {
				@Override
				public Object parse( JSONObject data ) throws DataParseException {
					// The MResult wrapper is returned here, but display is driven by
					// callBackForServerData, which parses the raw response content again.
					return new MResult<BaseResult>(data) {
						@Override
						public BaseResult parse(JSONObject data) throws DataParseException {
							return new BaseResult(data);
						}
					};
				}
			});
		}
		/**
		 * Every successful response is routed here by request id; ids other than 372 and 486 are
		 * ignored.
		 */
		@Override
		public void callBackForServerData( HttpRequest request, String content ) {
			switch (request.getId()) {
				case 372:
					try {
						// Throws JSONException if the content has no "data" object; that is caught
						// below and the attendance row keeps its previous text.
						JSONObject signObj = new JSONObject(content).getJSONObject("data");
						if (signObj.has("nums")) {
							int signNum = signObj.getInt("nums");
							// Keys are suffixed with the user id, so different accounts on one
							// device keep separate cached counts and titles.
							PreferenceUtil.putInt2(mappContext, "store_att_his" + getCurrentUser().getId(), signNum);
						}else{
							// A response without "nums" resets the cached count to 0 rather than
							// leaving an older value.
							PreferenceUtil.putInt2(mappContext, "store_att_his" + getCurrentUser().getId(), 0);
						}
						if (!signObj.isNull("name")) {
							String signTitle = signObj.getString("name");
							// A present but blank name writes nothing, so the previously cached
							// title stays.
							if (!isNull(signTitle)) {
								PreferenceUtil.putString2(mappContext, "store_att_his_title" + getCurrentUser().getId(), signTitle);
							}
						}else{
							// A null or missing name clears the cached title, and
							// setSign_store_lay then shows "暂无" if isNull treats the empty string
							// as empty.
							PreferenceUtil.putString2(mappContext, "store_att_his_title" + getCurrentUser().getId(), "");
						}
						// Redraws the attendance row from the preferences just written, not from
						// signObj.
						setSign_store_lay();
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
					break;
				case 486:
					parseMyDingDiskList(content, request);
					break;
			}
		}
		/**
		 * Parses a 486 response; a non-zero errcode, a null data or a data value that isNull
		 * rejects all return without touching dingDiskList, so the old list stays shown.
		 */
		private void parseMyDingDiskList(String content, HttpRequest request) {
			try {
				JSONObject retObj = new JSONObject(content);
				if (retObj.getInt("errcode") == 0) {
					if (retObj.isNull("data") || isNull(retObj.getString("data"))) {
						return;
					}
					JSONObject dataObj = retObj.getJSONObject("data");
					// DingDiskList may throw DataParseException, which is caught below; in that
					// case the field keeps its previous value and no refresh happens.
					dingDiskList = new DingDiskList(dataObj);
					refreshDingDisk();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DataParseException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Redraws all three disk sections from dingDiskList; each list section is shown with a
		 * fresh adapter when non-empty and hidden with its title when empty.
		 */
		private void refreshDingDisk() {
			if (dingDiskList != null ) {
				if (dingDiskList.getCompany().size() > 0) {
					companyDiskTitle.setVisibility(View.VISIBLE);
					companyDiskLv.setVisibility(View.VISIBLE);
					// A new adapter is built on every refresh, so the list always reflects the
					// latest parse.
					companyDiskLv.setAdapter(new CompanyCloudDiskLvAdapter(WorkStoreActivity.this, dingDiskList.getCompany()));
					companyDiskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The click reads dingDiskList at tap time, so position indexes into
							// the list from the latest refresh, which is the list the adapter was
							// built from.
							Intent intent = new Intent(WorkStoreActivity.this, DingCloudDiskDetailsActivity.class);
							// The extra key "end_data" and the fixed folderId "0" are what
							// DingCloudDiskDetailsActivity is sent for every company disk;
							// isMineDisk is false for shared disks.
							intent.putExtra("diskName", dingDiskList.getCompany().get(position).getGroup_name() + "盯盘");
							intent.putExtra("capacity", dingDiskList.getCompany().get(position).getCapacity());
							intent.putExtra("used", dingDiskList.getCompany().get(position).getUsed());
							intent.putExtra("expiration", dingDiskList.getCompany().get(position).getExpiration());
							intent.putExtra("end_data", dingDiskList.getCompany().get(position).getEnd_date());
							intent.putExtra("diskId", dingDiskList.getCompany().get(position).getId());
							intent.putExtra("folderId", "0");
							intent.putExtra("diskType", dingDiskList.getCompany().get(position).getGroup_type());
							intent.putExtra("adminFlag",dingDiskList.getCompany().get(position).getAdmin_flag());
							intent.putExtra("isMineDisk", false);
							startActivity(intent);
						}
					});
				} else {
					companyDiskTitle.setVisibility(View.GONE);
					companyDiskLv.setVisibility(View.GONE);
				}

				if (dingDiskList.getTeam().size() > 0) {
					teamDiskLv.setVisibility(View.VISIBLE);
					teamDiskTitle.setVisibility(View.VISIBLE);
					// The team section uses the same adapter class as the company section and
					// sends the same extras.
					teamDiskLv.setAdapter(new CompanyCloudDiskLvAdapter(WorkStoreActivity.this, dingDiskList.getTeam()));
					teamDiskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(WorkStoreActivity.this, DingCloudDiskDetailsActivity.class);
							intent.putExtra("diskName", dingDiskList.getTeam().get(position).getGroup_name() + "盯盘");
							intent.putExtra("capacity", dingDiskList.getTeam().get(position).getCapacity());
							intent.putExtra("used", dingDiskList.getTeam().get(position).getUsed());
							intent.putExtra("expiration", dingDiskList.getTeam().get(position).getExpiration());
							intent.putExtra("end_data", dingDiskList.getTeam().get(position).getEnd_date());
							intent.putExtra("diskId", dingDiskList.getTeam().get(position).getId());
							intent.putExtra("folderId", "0");
							intent.putExtra("diskType", dingDiskList.getTeam().get(position).getGroup_type());
							intent.putExtra("adminFlag", dingDiskList.getTeam().get(position).getAdmin_flag());
							intent.putExtra("isMineDisk", false);
							startActivity(intent);
						}
					});
				} else {
					teamDiskLv.setVisibility(View.GONE);
					teamDiskTitle.setVisibility(View.GONE);
				}
				// Used and capacity are both formatted by FileUtils2.formatFileSize and joined
				// with "/", giving text in the form "used/capacity".
				memoryTv.setText(FileUtils2.formatFileSize(dingDiskList.getPersonal().getUsed()) + "/" + FileUtils2.formatFileSize(dingDiskList.getPersonal().getCapacity()));
				// With no expiration value the end-time view is hidden and the validity date is
				// shown only if end_date is non-empty, as "有效期" followed by the date.
				if (TextUtils.isEmpty(dingDiskList.getPersonal().getExpiration())) {
					memoryEndTimeTv.setVisibility(View.GONE);
					if (TextUtils.isEmpty(dingDiskList.getPersonal().getEnd_date())) {
						memoryValidityTimeTv.setVisibility(View.GONE);
					} else {
						memoryValidityTimeTv.setVisibility(View.VISIBLE);
						memoryValidityTimeTv.setText("有效期" + dingDiskList.getPersonal().getEnd_date());
					}
				} else {
					// An expiration of "0" shows the expired-expansion text; any other value is
					// shown as days left, so "15" becomes "15天后到期".
					if ("0".equals(dingDiskList.getPersonal().getExpiration())) {
						memoryEndTimeTv.setVisibility(View.VISIBLE);
						memoryEndTimeTv.setText("扩容已过期");
						memoryValidityTimeTv.setVisibility(View.GONE);
					} else {
						memoryEndTimeTv.setVisibility(View.VISIBLE);
						memoryEndTimeTv.setText(dingDiskList.getPersonal().getExpiration() + "天后到期");
						memoryValidityTimeTv.setVisibility(View.GONE);
					}
				}
			}
		}
		@Override
		protected void callBackForGetDataFailed( int error, HttpRequest request ) {

			// Failures of the disk request (486) are dropped silently here; every other request
			// falls through to the base class handling.
			if (request.getId() == 486) {
			} else {
				super.callBackForGetDataFailed(error, request);
			}
		}
		/**
		 * Left empty; all result handling in this screen happens in callBackForServerData from the
		 * raw content.
		 */
		@Override
		public void callBackForServerFailed( HttpRequest request, BaseResult error ) {

		}
		@Override
		protected void callBeforeDataBack(HttpRequest request) {
			// The progress dialog is shown only for the disk request and only when the last
			// getMyDingDiskList call asked for it.
			if (request.getId() == 486) {
				if (isShowNetDialog) {
					showProgressDialog("请稍后");
				}
			}
		}

		@Override
		protected void callAfterDataBack(HttpRequest request) {
			if (request.getId() == 486) {
				// Cancelled for every 486 request, even when no dialog was shown because
				// isShowNetDialog was false.
				cancelProgressDialog();
			}
		}

		@Override
		public void callBackForServerSucess( HttpRequest request, BaseResult result ) {

		}
		
		// 便签
			private int mnote_num;
			// 任务
			private int mtask_num;
			// 审批
			private int mapprove_num;
			// 计划总结
			private int mreport_num;
			// okr
			private int mokr_num;
			// 投票
			private int mvote_num;
			// 公告
			private int mgg_num;
			
			/**
			 * Latest-item texts from the intent or from WorkStoreEvent; null when the intent lacks
			 * them, and shown only when the matching count is above 0.
			 */
			private String mlast_gg_str;
			private String mlast_note_str;
			private String mlast_task_str;
			private String mlast_approve_str;
			private String mlast_report_str;
			private String mlast_okr_str;
			private String mlast_vote_str;
			// 便签分隔线
			private View note_devide_img;
			// 任务分隔线
			private View task_devide_img;
			
			// 审批分隔线
			private View approve_devide_img;
			
			// 便签内容
			private TextView note_store_content;
			// 任务内容
			private TextView task_store_content;
			// 签到内容
			private TextView sign_store_content;
			// 审批内容
			private TextView approve_store_content;
			// 计划总结内容
			private TextView report_store_content;
			// okr内容
			private TextView okr_store_content;
			// 投票内容
			private TextView vote_store_content;
			
			
			//便签数量
			private TextView notenum;
			//任务数量
			private TextView tasknum;
			//签到
			private TextView signnum;
			//审批
			private TextView approvenum;
			//计划总结
			private TextView reportnum;
			//okr
			private TextView okrnum;
			//投票
			private TextView votenum;
			
			/**
			 * The notice row's count and latest-item views, bound in findView like the other rows.
			 */
			private TextView gonggaonum;
			private TextView gonggao_store_content;
			
			/**
			 * Draws the attendance row from the per-user preferences written by the 372 handler,
			 * so on start it shows the value cached by an earlier run until the new response
			 * arrives.
			 */
			private void setSign_store_lay() {
				// The count is shown with the "条" suffix, the same format as the other rows.
				signnum.setText(PreferenceUtil.getInt2(mappContext, "store_att_his" + getCurrentUser().getId()) + "条");
				String companyStr=PreferenceUtil.getString2(mappContext, "store_att_his_title" + getCurrentUser().getId());
				if (isNull(companyStr)) {
					// A missing or empty cached title is shown as "暂无".
					companyStr="暂无";
				}
				sign_store_content.setText(companyStr);
			}
			
			/**
			 * One listener shared by most rows; it starts the target screen by view id, and the
			 * section rows also call rightInLeftOut after starting their screen.
			 */
			private View.OnClickListener storeClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;
					switch (v.getId()) {
						case R.id.note_store_lay:
							intent = new Intent(mappContext, MyNoteWorkActivity.class);
							startActivity(intent);
							rightInLeftOut();
							break;
						case R.id.task_store_lay:
							intent = new Intent(
									mappContext,
									StoreTaskActivity.class);
							startActivity(intent);
							rightInLeftOut();
							break;
						case R.id.okr_store_lay:
							intent = new Intent(
									mappContext,
									StoreOKRActivity.class);
							startActivity(intent);
							rightInLeftOut();
							break;
						case R.id.approve_store_lay:
							intent = new Intent(
									mappContext,
									StoreApproveActivity.class);
							startActivity(intent);
							rightInLeftOut();
							break;

						case R.id.gonggao_store_lay:
							intent = new Intent(
									mappContext,
									StoreGongGaoActivity.class);
							startActivity(intent);
							rightInLeftOut();
							break;

						case R.id.sign_store_lay:
							// Two analytics events are recorded before the attendance history
							// screen opens, and entry "1" is passed on to it.
							BaseUtil.setUmengEvent(mappContext, "480_kaoqin_history", "entry", "1");
							BaseUtil.setUmengEvent(mappContext, "480_kaoqin_setting", "entry", "lishi_630");
							intent = new Intent(
									mappContext,
									StoreSignActivity.class);
							intent.putExtra("entry","1");
							startActivity(intent);
							rightInLeftOut();
							
							break;
						case R.id.report_store_lay:
							intent = new Intent(mappContext, StoreReportActivity.class);
							startActivity(intent);
							rightInLeftOut();
							break;
						case R.id.vote_store_lay:
							intent = new Intent(
									mappContext,
									StoreVoteActivity.class);
							startActivity(intent);
							rightInLeftOut();
							break;
						// The right title button opens the transfer record list without a
						// transition call.
						case R.id.button_title_right:
							intent = new Intent(mappContext, CloudDiskSendRecordActivity.class);
							startActivity(intent);
							break;
						case R.id.mineDiskRl:
							// The personal disk can only be opened after a 486 response has been
							// parsed; before that, or if it had no personal part, a toast reports
							// that loading failed.
							if (dingDiskList != null && dingDiskList.getPersonal() != null) {
								intent = new Intent(WorkStoreActivity.this, DingCloudDiskDetailsActivity.class);
								intent.putExtra("diskName", "个人盯盘");
								intent.putExtra("capacity", dingDiskList.getPersonal().getCapacity());
								intent.putExtra("used", dingDiskList.getPersonal().getUsed());
								intent.putExtra("expiration", dingDiskList.getPersonal().getExpiration());
								intent.putExtra("end_data", dingDiskList.getPersonal().getEnd_date());
								// The personal disk id is the current user's id, not a value from
								// the disk list.
								intent.putExtra("diskId", getCurrentUser().getId());
								intent.putExtra("folderId", "0");
								intent.putExtra("diskType", dingDiskList.getPersonal().getGroup_type());
								intent.putExtra("isMineDisk", true);
								startActivity(intent);
							} else {
								ToastUtil.showToast(mContext, "数据获取失败");
							}
							break;
						case R.id.ask_lay:
							 intent = new Intent(mappContext, MyCommentAnswerActivity.class);
			    			    startActivity(intent);
							break;
						case R.id.collection_lay:
							intent = new Intent(mappContext, SchoolWebActivity.class);
							// The collection page URL carries the current user id as a query
							// parameter.
							intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl(
									"wdsc/wdsc3.html?user_id=" + getCurrentUser().getId()));
							startActivity(intent);
							break;
						case R.id.service_lay:
							intent = new Intent(mappContext, ServiceCommentActivity.class);
			    			    startActivity(intent);
							break;
						case R.id.care_lay:
									intent = new Intent(mContext, MyAttentionActivity.class);
			    					// The current user's own id is passed as otherId, so the
			    					// followed-accounts screen shows the viewer's own list.
			    					intent.putExtra("otherId", getCurrentUser().getId());
			    					startActivity(intent);
							
							break;
						case R.id.download_lay:
							intent = new Intent(mappContext, CompanySchoolDownActivity.class);
			    			startActivity(intent);
							
							break;
						case R.id.history_lay:
							intent = new Intent(mappContext, SchoolWebActivity.class);
							intent.putExtra("weburl", H5UrlFactory.getH5InfoStreamFullHttpUrl("history/history.html"));
							startActivity(intent);
							break;
							
						case R.id.exportReport:
							intent = new Intent(mappContext, ExportActivity.class);
							// 999 is sent as export_item_type for exports started from this
							// screen.
							intent.putExtra("export_item_type", 999);
							startActivity(intent);
							// Called after starting ExportActivity, so the preference flag and
							// analytics event are recorded on each tap.
							doWhenStoreExportClick();
							break;

					default:
						break;
					}
				}
			};
			
			/**
			 * 同步显示工作仓库未读消息数量
			 * */
			private void showInfo() {

				// The three divider views and the plan row are forced visible each time this runs.
				note_devide_img.setVisibility(View.VISIBLE);
				task_devide_img.setVisibility(View.VISIBLE);
				report_store_lay.setVisibility(View.VISIBLE);
				approve_devide_img.setVisibility(View.VISIBLE);
				
				//便签
				notenum.setText(mnote_num + "条");
				//任务
				tasknum.setText(mtask_num + "条");
				//审批
				approvenum.setText(mapprove_num + "条");
				//计划总结
				reportnum.setText(mreport_num + "条");
				//okr
				okrnum.setText(mokr_num + "条");
				//投票
				votenum.setText(mvote_num + "条");
				//分享公告
				gonggaonum.setText(mgg_num + "条");
				
				//便签内容
				if (mnote_num <= 0) {
					// For zero or negative counts the text becomes "暂无" and the view's visibility
					// is left as the layout set it; positive counts make it visible with the
					// latest text, which may be null if the extra was absent.
					note_store_content.setText("暂无");
				} else {
					note_store_content.setVisibility(View.VISIBLE);
					note_store_content.setText(mlast_note_str);
				}
				
				//任务内容
				if (mtask_num <= 0) {
					task_store_content.setText("暂无");
				} else {
					task_store_content.setVisibility(View.VISIBLE);
					task_store_content.setText(mlast_task_str);
				}
				
				//审批内容
				if (mapprove_num <= 0) {
					approve_store_content.setText("暂无");
				} else {
					approve_store_content.setVisibility(View.VISIBLE);
					approve_store_content.setText(mlast_approve_str);
				}
				
				//计划总结内容
				if (mreport_num <= 0) {
					report_store_content.setText("暂无");
				} else {
					report_store_content.setVisibility(View.VISIBLE);
					report_store_content.setText(mlast_report_str);
				}
				
				//投票内容
				if (mvote_num <= 0) {
					vote_store_content.setText("暂无");
				} else {
					vote_store_content.setVisibility(View.VISIBLE);
					vote_store_content.setText(mlast_vote_str);
				}
				//公告内容
				if (mgg_num <= 0) {
					gonggao_store_content.setText("暂无");
				} else {
					gonggao_store_content.setVisibility(View.VISIBLE);
					gonggao_store_content.setText(mlast_gg_str);
				}
				
				//okr内容
				if (mokr_num <= 0) {
					okr_store_content.setText("暂无");
				} else {
					okr_store_content.setVisibility(View.VISIBLE);
					okr_store_content.setText(mlast_okr_str);
				}
				// The attendance row has no intent extra, so it is drawn from cached preferences
				// instead.
				setSign_store_lay();	
				freshRedPoint();
			}
			
			/**
			 * 发布点击导出时须做的其他处理（图标焉掉，统计等）
			 * */
			private void doWhenStoreExportClick() {
				// Sets the preference flag action.show_work_db_red_point to true, then calls
				// freshRedPoint.
				PreferenceUtil.putBoolean2(mappContext, "action.show_work_db_red_point", true);
				freshRedPoint();
				// umeng统计
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The entry value "work_store" tells the export_excel analytics event which screen
				// it came from.
				hashMap.put("entry", "work_store");
				MobclickAgent.onEvent(mappContext, "export_excel", hashMap);
			}
			
			private void freshRedPoint() {
			}

		// 刷新各项数量与最新内容
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onWorkStoreEvent( WorkStoreEvent event) {
			// Type codes map to rows: 8 notes, 2 tasks, 6 approvals, 7 plans, 11 OKR, 12 votes, 9
			// notices; any other type is ignored, and attendance has no case here.
			switch (event.getType()) {
				case 8:
					mnote_num = event.getWorkNum();
					mlast_note_str = event.getLast_work_str();
					// The count and latest text are set first, and a count of 0 or below then
					// replaces the text with "暂无"; a task event with workNum 3 gives "3条" and the
					// event's latest text.
					notenum.setText(mnote_num + "条");
					note_store_content.setText(mlast_note_str);
					if (mnote_num <= 0) {
						note_store_content.setText("暂无");
					}
					break;
				case 2:
					mtask_num = event.getWorkNum();
					mlast_task_str = event.getLast_work_str();
					tasknum.setText(mtask_num + "条");
					task_store_content.setText(mlast_task_str);
					if (mtask_num <= 0) {
						task_store_content.setText("暂无");
					}
					break;
				case 6:
					mapprove_num = event.getWorkNum();
					mlast_approve_str = event.getLast_work_str();
					approvenum.setText(mapprove_num + "条");
					approve_store_content.setText(mlast_approve_str);
					if (mapprove_num <= 0) {
						approve_store_content.setText("暂无");
					}
					break;
				case 7:
					mreport_num = event.getWorkNum();
					mlast_report_str = event.getLast_work_str();
					reportnum.setText(mreport_num + "条");
					report_store_content.setText(mlast_report_str);
					if (mreport_num <= 0) {
						report_store_content.setText("暂无");
					}
					break;
				case 11:
					mokr_num = event.getWorkNum();
					mlast_okr_str = event.getLast_work_str();
					okrnum.setText(mokr_num + "条");
					okr_store_content.setText(mlast_okr_str);
					if (mokr_num <= 0) {
						okr_store_content.setText("暂无");
					}else{
						// A positive count also makes the content view visible here, which matters
						// when the view was hidden in the layout.
						okr_store_content.setVisibility(View.VISIBLE);
					}
					break;
				case 12:
					mvote_num = event.getWorkNum();
					mlast_vote_str = event.getLast_work_str();
					votenum.setText(mvote_num + "条");
					vote_store_content.setText(mlast_vote_str);
					if (mvote_num <= 0) {
						vote_store_content.setText("暂无");
					}else{
						vote_store_content.setVisibility(View.VISIBLE);
					}
					break;
				case 9:
					mgg_num = event.getWorkNum();
					mlast_gg_str = event.getLast_work_str();
					gonggaonum.setText(mgg_num + "条");
					gonggao_store_content.setText(mlast_gg_str);
					if (mgg_num <= 0) {
						gonggao_store_content.setText("暂无");
					}else{
						gonggao_store_content.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}

	}
