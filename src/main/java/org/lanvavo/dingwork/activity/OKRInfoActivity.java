/*
 * Shows one OKR record, loaded from the server by okr_id or, when the record has no server id yet,
 * from the local OKR database by its local creation time. Each load ends in
 * doWhenOKRDetailGetBack, which chooses the in-progress or finished layout by okr_status, rebuilds
 * the list headers and refills the progress list. Local broadcasts about publishing update a
 * status banner and trigger a reload. Finishing an OKR goes through a confirm dialog, then server
 * request 294, then local database updates, a chat notice, a broadcast and the scoring screen.
 * After the first successful server load, related system chat messages for this OKR are deleted
 * once.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.OKRProgressAdapter;
import org.lanvavo.dingwork.db.OKRDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OKRDetail;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.DrawableRightClickTextView;
import org.lanvavo.dingwork.view.OKRDateDisplayView;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * OKRInfoActivity 详情
 */

public class OKRInfoActivity extends BaseActivity {

	private ImageButton back;
	private Button right;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	/**
	 * Set with from_notification from the launch intent; checkfinish reads both when the screen
	 * closes.
	 */
	private boolean from_widget=false;
	private boolean from_notification=false;
	private XtomListView listview;
	private OKRProgressAdapter mAdapter;
	private ProgressBar progressbar;
	/**
	 * Server id as a string; null or "-1" means the record is read from the local database
	 * instead, where a positive stored id replaces it.
	 */
	private String okr_id;
	private String myuid;
	private Button addProgressBtn, addScoreBtn;
	private View messageBtn;
	private TextView message_number;
	private View bottomLayout;

	/**
	 * Set in onCreate so only the first onResume starts a fetch, not every return to the screen.
	 */
	private boolean needget_taskinfo = false;

	private View sendstatuslay;
	private ImageView sendstatusimg;
	private TextView sendstatustxt;

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	/**
	 * Local creation time from the intent (0 if absent); it matches publish broadcasts and finds
	 * the local database row.
	 */
	private long work_creattime;
	private OKRDetail okr_detail;
	private View scoreLayout;

	private TextView scoreTx;
	private Handler mHandler;
	/**
	 * Becomes true in send_change_brodcast, so unread messages are cleared at most once after a
	 * successful server load.
	 */
	private boolean sended_broadcast=false;

	private int page=0;

	private View mheadview;
	private View mheadview_0;
	private View mheadview_top;

	private AlertDialog dlg;

	private DrawableRightClickTextView titleTipsTxt;
	private DrawableRightClickTextView contentTipsTxt;
	private OKRDateDisplayView dateDisplayView;

	private EditText contentEdit;
	private EditText titleEdit;

	private View postUserInfo;
	private TextView okrPostDateTx;

	private String okr_postname;
	private String okr_postuid;
	/**
	 * Character code in the key-result text that freshContentSpan replaces with a point image.
	 */
	private int spChar = 30; //关键结果


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and beforeDataBack below needs progressbar,
		// layout and bottomLayout to be bound already.
		setContentView(R.layout.activity_okr_info);

		super.onCreate(savedInstanceState);

		myuid = getLoginUser().getId();
		mHandler	= new Handler();

		// Both publish outcomes arrive on this filter; the receiver stays registered until
		// onDestroy.
		mFilter	= new IntentFilter("org.lanvavo.dingwork.okr.send.sucess");
		mFilter.addAction("org.lanvavo.dingwork.work.send.fail");

		mReceiver	= new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				handleEvent(intent);
			}
		};

		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);

		needget_taskinfo = true;
		// Hides the content and shows the spinner until the first load reports back.
		beforeDataBack(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(needget_taskinfo)
		{
			needget_taskinfo = false;
			getDetailInfo("refresh");
		}
	}

	/**
	 * A success broadcast is used only when this screen has a creation time and the parcelable's
	 * local_create_time equals it; a failure broadcast is matched on its local_create_time long
	 * extra.
	 */
	private void handleEvent(Intent intent)
	{
		String action	= intent.getAction();
		if("org.lanvavo.dingwork.okr.send.sucess".equals(action))
		{
			log_w("reportinfo org.lanvavo.dingwork.okr.send.sucess work_creattime ="+work_creattime);
			if(work_creattime==0){
				return;
			}
			OKRInfo okrinfo = (OKRInfo) intent.getParcelableExtra("okrinfo");
			if(okrinfo!=null && work_creattime==okrinfo.local_create_time){
				// onSendSuccess only reloads; the banner is changed by the reload and not by this
				// path.
				onSendSuccess(okrinfo);
			}
		}
		else if("org.lanvavo.dingwork.work.send.fail".equals(action))
		{
			long local_create_time	= intent.getLongExtra("local_create_time", 0);
			if(local_create_time==work_creattime)
			{
				setSendingStatus("fail");
			}

		}
	}

	private void onSendSuccess(OKRInfo okrInfo)
	{
		getDetailInfo("refresh");
	}

	//获取详情
	private void getDetailInfo(String deal_type) {
		// Request id 297 tells this load apart in the callbacks; deal_type is passed through
		// unchanged.
		if(!isNull(okr_id)&&!okr_id.equals("-1")){
			String url = addSysWebService("system_service.php?action=get_okr_detail");
			HashMap<String, String> params = new HashMap<>();
			params.put("token", getToken());
			params.put("id", okr_id);
			getDataFromServer(new HttpRequest(297, url, params, deal_type) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new MResult<OKRDetail>(jsonObject) {
						@Override
						public OKRDetail parse(JSONObject jsonObject) throws DataParseException {
							return new OKRDetail(jsonObject);
						}

					};
				}
			});
		}else {

			// No usable server id, so the local copy keyed by work_creattime is shown instead.
			getDetailFromDB();
		}

	}

	private void getDetailFromDB()
	{
		OKRDBClient dbClient = OKRDBClient.get(this, myuid);
		OKRInfo okrInfo = dbClient.select_bytime(myuid, work_creattime);

		if(okrInfo!=null)
		{
			// Any send status other than "fail" or "success", including null, shows the sending
			// banner.
			if("fail".equals(okrInfo.getSendstatus())) setSendingStatus("fail");
			else if("success".equals(okrInfo.getSendstatus())) setSendingStatus("success");
			else setSendingStatus("sending");

			if(okrInfo.id>0)
			{
				// Once the local row has a server id, later reloads, messages and finishing go to
				// the server.
				okr_id=String.valueOf(okrInfo.id);
			}

			// No request callback runs on this path, so the content is revealed here.
			beforeDataBack(false);
			okr_detail = new OKRDetail(okrInfo);
			doWhenOKRDetailGetBack(okr_detail);
		}else {
			log_w("okrInfo ==null");
		}

	}

	@Override
	protected void onDestroy() {
		progressbar=null;
		dlg = null;
		try
		{
			// The delayed banner-hiding task is removed first so it can't touch views after the
			// activity is gone; any exception during this cleanup is ignored.
			if(mHandler!=null && runnable4!=null)
			{
				mHandler.removeCallbacks(runnable4);
			}
			mHandler=null;
			runnable4=null;

			broadcastManager.unregisterReceiver(mReceiver);
		}
		catch(Exception e){}
		super.onDestroy();
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right =(Button)findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listview = (XtomListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		bottomLayout = findViewById(R.id.bottom_lay);
		addProgressBtn = (Button) findViewById(R.id.add_progress);
		addScoreBtn = (Button) findViewById(R.id.add_score);
		messageBtn = findViewById(R.id.add_message);
		message_number = (TextView) findViewById(R.id.message_number);

		sendstatuslay = findViewById(R.id.sendstatuslay);
		sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
		sendstatustxt 		= (TextView) findViewById(R.id.sendstatustxt);

	}

	@Override
	protected void getExras() {

		// Values are read from the launch intent; okr_postname and okr_postuid only change the
		// title.
		okr_id=mIntent.getStringExtra("okr_id");
		work_creattime=mIntent.getLongExtra("work_creattime", 0);
		from_widget=mIntent.getBooleanExtra("from_widget", false);
		from_notification=mIntent.getBooleanExtra("from_notification", false);
		okr_postname = mIntent.getStringExtra("okr_postname");
		okr_postuid = mIntent.getStringExtra("okr_postuid");
	}


	@Override
	protected void setListener() {
		right.setText("结束");
		title.setText("我的OKR记录");
		//查看他人的OKR时显示发布人名称
		if(!isNull(okr_postuid) && !okr_postuid.equals(getLoginUser().getId()) &&!isNull(okr_postname)){
			title.setText(okr_postname + "的OKR记录");
		}
		// Hidden until a loaded detail shows that the current user is the poster.
		right.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			// 处理刷新
			@Override
			public void onStartRefresh(final XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
				// Pull-to-refresh always reloads the whole detail; load-more is turned off below.
				page = 0;
				getDetailInfo("refresh");
			}
			@Override
			public void onStartLoadmore(final XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
			}
		});
		layout.setLoadmoreable(false);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onKeyBack();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doWhenFinishBtnClick();
			}
		});
		addProgressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doWhenAddProgressBtnClick();
			}
		});
		addScoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doWhenAddScoreBtnClick();
			}
		});

		messageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenAddMessageBtnClick();
			}
		});

	}

	/*********************
	 * 更改发布状态
	 ********************/
	private Runnable runnable4 = new Runnable() {
		// Passing an empty status falls into the last branch of setSendingStatus and hides the
		// banner.
		@Override
		public void run() {
			setSendingStatus("");
		}
	};
	/**
	 * Maps "fail", "sending" and "success" to banner colour, icon and text; any other value hides
	 * the banner. Only "success" hides itself, via runnable4 after 1500 ms.
	 */
	private void setSendingStatus(String status)
	{
		if("fail".equals(status))
		{
			sendstatuslay.setBackgroundColor(0xffffadad);
			sendstatuslay.setVisibility(View.VISIBLE);

			sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
			sendstatusimg.setVisibility(View.VISIBLE);

			sendstatustxt.setText("发布失败");
		}
		else if("sending".equals(status))
		{
			sendstatuslay.setBackgroundColor(0xffff9310);
			sendstatuslay.setVisibility(View.VISIBLE);

			sendstatusimg.setVisibility(View.GONE);

			sendstatustxt.setText("发布中...");
		}
		else if("success".equals(status))
		{
			sendstatuslay.setBackgroundColor(0xff12b594);
			sendstatuslay.setVisibility(View.VISIBLE);

			sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
			sendstatusimg.setVisibility(View.VISIBLE);

			sendstatustxt.setText("发布成功");

			mHandler.postDelayed(runnable4, 1500);
		}
		else
		{
			sendstatuslay.setVisibility(View.GONE);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// The detail load (297) uses beforeDataBack instead of the progress bar, so only other
		// requests such as finishing (294) show it.
		if(request.getId() != 297) {
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if(request.getId() != 297) {
			progressbar.setVisibility(View.GONE);
		}else{
			// The detail load reveals the list and bottom bar once its response arrives, whether
			// it succeeded or failed.
			beforeDataBack(false);
		}

	}

	/**
	 * Rebinds the reply badge and progress list from okr_detail; a missing reply count counts as
	 * "0" and hides the badge.
	 */
	private void filllist_task() {

		layout.refreshSuccess();

		String reply_num;
		if(isNull(okr_detail.getReply_num())){
			reply_num = "0";
		}else{
			reply_num = okr_detail.getReply_num();
		}
		if("0".equals(reply_num)){
			message_number.setVisibility(View.GONE);
		}else{
			message_number.setText(reply_num);
			message_number.setVisibility(View.VISIBLE);
		}

		// The adapter is created on the first fill only; later fills swap its list and notify, so
		// the scroll position and listview binding stay.
		if(mAdapter==null)
		{
			if(okr_detail!=null && okr_detail.getAllProgressLists()!=null) {
				mAdapter=new OKRProgressAdapter(this, okr_detail.getAllProgressLists(), listview);
			} else {
				mAdapter = new OKRProgressAdapter(this);
			}
			listview.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.setOrkList(okr_detail.getAllProgressLists());
			mAdapter.notifyDataSetChanged();
		}
		listview.stopLoadmore();
		listview.setLoadmoreable(false);
	}

	private void addHeadView_0()//初始化headview 完成
	{
		// Inflated once; later calls remove and re-add the same view so the header never appears
		// twice.
		if(mheadview_0==null)
		{

			mheadview_0 = LayoutInflater.from(mContext).inflate(R.layout.layout_okr_info_status_top, null);
			scoreLayout = mheadview_0.findViewById(R.id.scort_layout);
			scoreTx = (TextView) mheadview_0.findViewById(R.id.score);
			scoreTx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doWhenScorelayoutClick();
				}
			});
		}
		else
		{
			listview.removeHeaderView(mheadview_0);
		}

		// OKRFinishLayout calls this before addHeadView, which re-adds the content header after
		// it, so the score header always ends up on top.
		listview.addHeaderView(mheadview_0);
	}

	/**
	 * Builds the objective, key-result, date and poster header once, with both text fields
	 * disabled so the record is read-only here.
	 */
	private void addHeadView()//初始化headview
	{

		if(mheadview==null)
		{
			mheadview = LayoutInflater.from(mContext).inflate(R.layout.layout_okr_info_content, null);
			mheadview_top = mheadview.findViewById(R.id.headview_top);
			titleTipsTxt = (DrawableRightClickTextView) mheadview.findViewById(R.id.setting_object_tips);
			contentTipsTxt = (DrawableRightClickTextView) mheadview.findViewById(R.id.key_result_tips);

			dateDisplayView = (OKRDateDisplayView) mheadview.findViewById(R.id.display_date);

			contentTipsTxt.setCompoundDrawables(null, null, null, null);
			titleTipsTxt.setCompoundDrawables(null, null, null, null);

			contentEdit = (EditText) mheadview.findViewById(R.id.key_result_edit);
			titleEdit = (EditText) mheadview.findViewById(R.id.object_edit);

			postUserInfo = mheadview.findViewById(R.id.post_user_info_layout);
			okrPostDateTx = (TextView) mheadview.findViewById(R.id.okr_date_info);

			titleEdit.setEnabled(false);
			contentEdit.setEnabled(false);

		}
		else
		{
			listview.removeHeaderView(mheadview);
		}

		listview.addHeaderView(mheadview);
	}


	/******************************
	 * 添加备注onclick
	 ******************************/
	private void doWhenAddMessageBtnClick()
	{
		// Request code 2; the result's reply_num updates the badge in onActivityResult. Nothing
		// opens until okr_id is known.
		Intent in = new Intent(OKRInfoActivity.this, OKRMessageListsActivity.class);
		if(!isNull(okr_id)) {
			in.putExtra("okr_id", okr_id);

			startActivityForResult(in, 2);
		}
	}


	/******************************
	 * 添加进度OnClick
	 ******************************/
	private void doWhenAddProgressBtnClick() {
		// Request code 1 is shared with scoring; a RESULT_OK result reloads the detail.
		Intent in = new Intent(OKRInfoActivity.this, OKRAddProgressActivity.class);
		if(!isNull(okr_id)) {
			in.putExtra("okr_id", okr_id);
			startActivityForResult(in, 1);
		}
	}


	/******************************
	 * 点击结束按钮onclick
	 ******************************/
	private void doWhenFinishBtnClick()
	{
		// Finishing needs a server id, so a record known only locally is not offered the dialog.
		if(isNull(okr_id))
		{
			return;
		}
		finishdialog();
	}

	private void finishdialog()
	{
		// The dialog's window content is replaced after show so the custom layout dialog_my4 is
		// used.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style_top);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定结束该OKR吗？");

		// The view with id cancel is relabelled as the confirm button and starts finishwork; the
		// view with id ok is relabelled as "not finished yet" and only closes the dialog.
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("确定");
		cancel.setTextColor(getResources().getColor(R.color.dwork_green));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();

				finishwork();

			}
		});

		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("还没完成");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();

			}
		});
	}

	//结束OKR
	private void finishwork()
	{
		if(isNull(okr_id))
		{
			return;
		}
		// Request 294; its success is handled in callBackForServerSucess, which switches the
		// screen to the finished layout.
		String url=addSysWebService("system_service.php?action=finish_okr");
		HashMap<String, String> params=new HashMap<>();
		params.put("token", getLoginUser().getToken());
		params.put("id", okr_id);

		getDataFromServer(new HttpRequest(294, url, params)
		{

			@Override
			public Object parse(JSONObject jsonObj)
					throws DataParseException
			{
				return new MResult<BaseResult>(jsonObj)
				{
					@Override
					public BaseResult parse(JSONObject jsonObj)
							throws DataParseException
					{
						return new BaseResult(jsonObj);
					}
				};
			}
		});

	}

	/******************************
	 * 点击评分按钮onclick
	 ******************************/
	private void doWhenAddScoreBtnClick()
	{
		// Uses request code 1 so that a RESULT_OK score reloads the detail; also opened
		// automatically after finishing.
		Intent in=new Intent(this, OKRAddScoreActivity.class);
		in.putExtra("okr_id", okr_id);
		startActivityForResult(in, 1);
	}

	/******************************
	 * 点击评分展示 onclick
	 ******************************/
	private void doWhenScorelayoutClick(){
		Intent in=new Intent(this, OKRScoreListsActivity.class);
		in.putExtra("okr_id",okr_id);
		startActivity(in);
	}

	/****************************
	 * 更新页面内容
	 ******************************/
	private void doWhenOKRDetailGetBack(OKRDetail okr_detail){

		// A null is_delete or a value of "1" closes the screen with a toast. Otherwise status "0"
		// shows the in-progress layout and "9" the finished one; any other status leaves the
		// screen unchanged.
		if((okr_detail.getIs_delete() !=null) && !okr_detail.getIs_delete().equals("1")){

			if (okr_detail.getOkr_status().equals("0")){
				OKRUnderWayLayout(okr_detail);
			}
			if (okr_detail.getOkr_status().equals("9")){
				OKRFinishLayout(okr_detail);
			}
		}else{// 如果 is_delete =1 或为空
			ToastUtil.showToast(this, "OKR不存在");
			finish();
		}
	}

	private void OKRUnderWayLayout(OKRDetail okr_detail){

		// Only the poster sees the finish and add-progress buttons while the OKR is running;
		// scoring is never offered here.
		right.setVisibility(okr_detail.getPost_uid().equals(myuid)?View.VISIBLE:View.INVISIBLE);
		addProgressBtn.setVisibility(okr_detail.getPost_uid().equals(myuid)?View.VISIBLE:View.INVISIBLE);
		addScoreBtn.setVisibility(View.GONE);
		addHeadView();
		setHeadViewDate(okr_detail);
		mheadview_top.setVisibility(View.VISIBLE);
		filllist_task(); // 进度列表
	}

	private void OKRFinishLayout(OKRDetail okr_detail){
		right.setVisibility(View.INVISIBLE);
		addProgressBtn.setVisibility(View.GONE);

		// The score button is hidden once is_score is "1" and shown for any other value, including
		// null.
		if (!isNull(okr_detail.getIs_score())&& okr_detail.getIs_score().equals("1")){
			addScoreBtn.setVisibility(View.GONE);
		}else{
			addScoreBtn.setVisibility(View.VISIBLE);
		}

		addHeadView_0();
		addHeadView();
		setHeadView_0Date(okr_detail);
		setHeadViewDate(okr_detail);
		mheadview_top.setVisibility(View.GONE);
		filllist_task();
	}
	/******************************
	 * headview_top 评分信息填充
	 ******************************/
	private void setHeadView_0Date(OKRDetail okr_detail){
		boolean is_score = false;
		if(!isNull(okr_detail.getScore_num())) {
			// The score header appears only when score_num parses to more than zero, e.g. "0"
			// hides it and "3" shows final_score.
			is_score = Integer.parseInt(okr_detail.getScore_num()) > 0;
		}
		if(is_score){
			scoreTx.setText(okr_detail.getFinal_score());
			scoreLayout.setVisibility(View.VISIBLE);
		}else {
			scoreLayout.setVisibility(View.GONE);
		}
	}

	/******************************
	 * headview 信息填充
	 ******************************/
	private void setHeadViewDate(OKRDetail okrDetail){
		titleTipsTxt.setText(getResources().getString(R.string.okr_setting_object));
		contentTipsTxt.setText(getResources().getString(R.string.okr_setting_keyresult));

		// The key-result text is set before freshContentSpan, which reads contentEdit to place its
		// images.
		titleEdit.setText(okrDetail.getObjective());
		contentEdit.setText(okrDetail.getKey_result());

		dateDisplayView.setDate(okrDetail.getStart_date(), okrDetail.getEnd_date());

		freshContentSpan();

		postUserInfo.setVisibility(View.VISIBLE);
		ArrayList<NoteName> note_names	= getApplicationContext().getnote_names();
		String okr_user_name = okrDetail.getPost_uid();
		String okr_post_nickname = okrDetail.getPost_nickname();
		String okr_post_time = okrDetail.getCreate_time();
		// A note name saved for the poster's uid replaces the nickname; the first matching entry
		// wins.
		if(note_names!=null&&note_names.size()>0){
			for(NoteName noteName : note_names){
				if(noteName.getuid().equals(okr_user_name)){
					okr_post_nickname = noteName.getnote_name();
					break;
				}
			}
		}
		// The name and create_time are joined with two spaces, and every '-' in the time becomes
		// '.'.
		String info = String.format("%s  %s" , okr_post_nickname, okr_post_time.replace("-","."));
		okrPostDateTx.setText(info);
	}







	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		switch (request.getId()) {
			case 297:
				// Only the first parsed object is used; an empty list leaves the screen as it was.
				MResult<OKRDetail> ml_okrdetail = (MResult<OKRDetail>) result;
				List<OKRDetail> data = ml_okrdetail.getObjects();

				if(!data.isEmpty())
				{
					okr_detail = data.get(0);
					doWhenOKRDetailGetBack(okr_detail);

					// Messages are cleared on the first successful load; if the chat fetch fails,
					// sended_broadcast stays false and the next load tries again.
					if(sended_broadcast==false && okr_detail!=null){
						clearunreadmsg();
					}
				}

				break;
			case 294:
				// The status is set to finished locally, without a reload, and the view re-renders
				// through OKRFinishLayout.
				okr_detail.setOkr_status("9");
				doWhenOKRDetailGetBack(okr_detail);

				//更改本地数据库状态
				int okr_id_int = 0;
				// A non-numeric okr_id leaves 0 for the database updates below.
				try {okr_id_int=Integer.parseInt(okr_id);}catch (Exception e){}
				OKRDBClient dbClient = OKRDBClient.get(mappContext,getLoginUser().getId());
				dbClient.finish_okr_status(okr_id_int, result.getCurrent_time(), getLoginUser().getId());
				WorkDBClient workDBClient = WorkDBClient.get(mappContext, getLoginUser().getId());
				workDBClient.set_sent_taskstatus(okr_id_int,"11","9", getLoginUser().getId());
				//发送OKR结束消息
				if(okr_detail!=null) getApplicationContext().sendText_OKRFinish(okr_id,okr_detail.getWorkgroup_id(),okr_detail.getObjective());

				// Tells other screens the OKR is finished, with the server's current_time from the
				// finish response.
				Intent it=new Intent();
				it.setAction("org.lanvavo.dingwork.okr.deal");
				it.putExtra("okr_id", okr_id);
				it.putExtra("okr_status", "9");
				it.putExtra("current_time", result.getCurrent_time());
				if(broadcastManager==null)
				{
					broadcastManager = LocalBroadcastManager.getInstance(this);
				}
				broadcastManager.sendBroadcast(it);
				
				//结束后打开评分页面
				this.doWhenAddScoreBtnClick();

				break;
		}
	}


	/*******************************
	 * 点击返回键 onBackPressed onclick
	 *******************************/
	@Override
	protected boolean onKeyBack() {
		// Consumes the key or click: checkfinish may first open the home page, then this screen
		// closes.
		checkfinish();
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}


	private void checkfinish()
	{
		// When opened from a widget or notification with no FirstPageActivity registered, the home
		// page is started so closing this screen lands there.
		if((from_widget||from_notification)&&ActivityRegistry.findActivity(FirstPageActivity.class)==null)
		{
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 covers both adding progress and scoring; either reloads on RESULT_OK.
		if(requestCode==1)
		{
			if(resultCode==RESULT_OK){
				getDetailInfo("fresh");
			}

		}else if(requestCode==2 && resultCode==RESULT_OK)
		{
			// The message list returns the new reply count; an empty or null value leaves the
			// badge text unchanged.
			String reply_num=data.getStringExtra("reply_num");
			if(!isNull(reply_num)){
				message_number.setText(reply_num);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void beforeDataBack(boolean isBegin) {
		// true shows only the spinner; false hides it and shows the list and bottom bar.
		progressbar.setVisibility(isBegin?View.VISIBLE:View.GONE);
		layout.setVisibility(isBegin?View.GONE:View.VISIBLE);
		bottomLayout.setVisibility(isBegin?View.GONE:View.VISIBLE);
	}

	/**
	 * Fetches the newest 200 messages of the "task_message" system conversation and deletes those
	 * that point to this OKR, then broadcasts the read state.
	 */
	private void clearunreadmsg()
	{
		RongIMClient.ResultCallback callback = new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> list) {
				if(list!=null && list.size()>0){
					ArrayList<Integer> ids = new ArrayList<>();
					for(Message msg : list){
						MessageContent msgContent = msg.getContent();
						JSONObject json = null;
						// Only text messages whose extra parses as JSON are checked; others are
						// skipped.
						if(msgContent instanceof TextMessage){
							TextMessage textMsg = (TextMessage) msgContent;
							String extra = textMsg.getExtra();
							try {
								json = new JSONObject(extra);
							}catch (Exception e){}
						}
						if(json==null)continue;
						int category	= BaseUtil.jsonget_int(json, "category");
						// category is read as an int and, when that gives 0, read again as a
						// string; e.g. {"category":11,"workid":"42"} with okr_id "42" is deleted,
						// while category 12 is kept.
						String str_cate	= category!=0?String.valueOf(category):BaseUtil.jsonget_str(json, "category");
						if(!"11".equals(str_cate))continue;
						String okr_id = BaseUtil.jsonget_str(json, "workid");
						if(OKRInfoActivity.this.okr_id.equals(okr_id)) ids.add(msg.getMessageId());
					}
					if(ids.size()>0){
						int[] msgids = new int[ids.size()];
						int i=0;
						for(Integer id : ids){
							msgids[i] = id;
							i++;
						}
						del_msgs(msgids);
					}
				}
				// Runs even when nothing matched, so the read broadcast is still sent after each
				// successful fetch.
				send_change_brodcast();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

			}
		};
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, callback);
	}

	private void del_msgs(int[] ids)
	{
		RongIM.getInstance().deleteMessages(ids,null);
	}

	/**
	 * Broadcasts is_read 1 for this OKR on the same action used when finishing, and marks the
	 * clear step as done.
	 */
	private void send_change_brodcast()
	{
		Intent it=new Intent();
		it.setAction("org.lanvavo.dingwork.okr.deal");
		it.putExtra("okr_id", okr_id+"");
		it.putExtra("is_read", 1);
		LocalBroadcastManager.getInstance(this).sendBroadcast(it);
		sended_broadcast=true;
	}

	//关键结果 设置左边图片
	private void freshContentSpan(){
		// Scans a snapshot of the key-result text and adds a point image over each character equal
		// to spChar.
		SpannableStringBuilder spannable = new SpannableStringBuilder(contentEdit.getText());
		for (int i=0;i<spannable.length();i++){
			char c = spannable.charAt(i);

			if(c == spChar){
				insertImgSpan(i);
			}
		}

	}
	private void insertImgSpan(int start){
		// Copies the current field text, including spans added by earlier calls, so images for
		// earlier positions are kept when the text is set again.
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentEdit.getText());
		Drawable d = getResources().getDrawable(R.drawable.okr_point);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		VerticalImageSpan span = new VerticalImageSpan(d);
		// The span covers exactly the one matched character, which the image replaces on screen.
		spannableStringBuilder.setSpan(span,start,start+1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		contentEdit.setText(spannableStringBuilder);
	}
	/**
	 * ImageSpan that centres its drawable on the text line instead of sitting on the baseline.
	 */
	public class VerticalImageSpan extends ImageSpan{

		public VerticalImageSpan(Drawable drawable) {
			super(drawable);
		}

		/**
		 * update the text line height
		 **/
		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
						   Paint.FontMetricsInt fontMetricsInt) {
			Drawable d = getDrawable();
			Rect rect = d.getBounds();
			if (fontMetricsInt != null) {
				Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
				// Makes the line as tall as the drawable, offset by a quarter of the font height;
				// e.g. drawable height 40 and font height 32 give ascent -28 and descent 12, a
				// 40-pixel line.
				int fontHeight = fmPaint.bottom - fmPaint.top;
				int halfDrHeight = (rect.bottom - rect.top) / 2;
				int quarterFontHeight = fontHeight / 4;
				int lineBottom = halfDrHeight - quarterFontHeight;

				fontMetricsInt.ascent = -(halfDrHeight + quarterFontHeight);
				fontMetricsInt.top = fontMetricsInt.ascent;
				fontMetricsInt.bottom = lineBottom;
				fontMetricsInt.descent = lineBottom;
			}
			// The drawable's right bound, set to its intrinsic width in insertImgSpan, is the
			// width the span takes up.
			return rect.right;
		}

		/**
		 * see detail message in android.text.TextLine
		 *
		 * @param canvas the canvas, can be null if not rendering
		 * @param text the text to be draw
		 * @param start the text start position
		 * @param end the text end position
		 * @param x the edge of the replacement closest to the leading margin
		 * @param top the top of the line
		 * @param y the baseline
		 * @param bottom the bottom of the line
		 * @param paint the work paint
		 */
		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
						 float x, int top, int y, int bottom, Paint paint) {

			// draw
			Drawable d = getDrawable();
			canvas.save();
			int drHeight = d.getBounds().bottom;
			// Centres the drawable between the line's top and bottom; e.g. top 0, bottom 50 and a
			// drawable height of 40 give an offset of 5.
			int transY =(bottom - top - drHeight) / 2 + top;
			canvas.translate(x, transY);

			d.draw(canvas);
			// Restores the canvas state saved above, so the translation does not shift text drawn
			// later.
			canvas.restore();
		}
	}
}
