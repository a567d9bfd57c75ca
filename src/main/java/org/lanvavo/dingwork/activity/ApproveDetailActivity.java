/*
 * Shows one approval request and lets the current user act on it: approve, reject, transfer,
 * withdraw, forward or delete. The record comes either from the server (request 218, parsed into
 * an ApproveDetail) or, while a new approval is still being sent, from locally stored NewWorkParam
 * and WorkSendingInfo rows matched by work_creattime. Every load path ends the same way.
 * setBottomView picks the action buttons, addHeadView inflates and fills the type-specific header,
 * and ApproveDetailAdapter lists the approver chain. Actions go out as server requests whose ids
 * are handled in callBackForServerSucess. Local broadcasts keep other screens in step with the
 * result.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.brirobex.photopicker.entity.ImageInfos;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ApproveDetailAdapter;
import org.lanvavo.dingwork.adapter.PictureAdapter4;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.litepal.LitePal;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.ApproveDetail;
import org.lanvavo.dingwork.entity.ApproveUser;
import org.lanvavo.dingwork.entity.BaoXiao;
import org.lanvavo.dingwork.entity.CaiGou;
import org.lanvavo.dingwork.entity.Ccpersion;
import org.lanvavo.dingwork.entity.DealApprove;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.rongIM.activity.FileInfoActivity;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;
import org.lanvavo.dingwork.view.SpanablePopupMenu;
import org.lanvavo.dingwork.view.SpannableTextView;

import xtom.frame.ActivityRegistry;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * Server request ids used here are 218 (load detail), 219 (withdraw), 220 (approve, reject or
 * transfer) and 262 (delete); the callBack* overrides dispatch on these ids.
 */
public class ApproveDetailActivity extends BaseActivity implements OnClickListener{
	private ImageButton back;
	private Button right;
	private ImageButton option;
	private TextView title;
	private OptionPopupMenu_New mPopupMenu;
	private RefreshLoadmoreLayout layout;
	private XtomListView listview;
	private ProgressBar progressbar;
	private TextView chebtn;
	private TextView okbtn;
	private TextView nookbtn,zhuanbtn;
	private View bottomlay1;
	private View bottomlay,sendstatuslay;
	private ImageView sendstatusimg;
	private TextView sendstatustxt;
	private ApproveDBClient approvedb;

	private ApproveDetailAdapter adapter;
	private ApproveDetail approvedetail;
	/**
	 * Chooses which header layout and labels are used, and which attachment source
	 * gotoFileInfoActivity reads; set from the loaded or locally built detail.
	 */
	private int approve_type;// 0(默认):审批 1:请假 2:报销 3:公出 4:采购 5:出差
	private View mheadview;
	private ImageView approvestatus;
	private ImageView avatarimg;
	private TextView avatar_name,name,userjob,usercompany;
	private TextView approve_t_1;
	private TextView approve_t_2;
	private TextView approve_t_3;
	private TextView approve_t_4;
	private TextView approve_c_1;
	private TextView approve_c_2;
	private TextView approve_c_3;
	private TextView approve_c_4;
	private View approve_t_3_lay,approve_t_4_lay;
	private TextView approvetitle;
	private SpannableTextView approvecontent;
	private TextView approveno;
	private View approvenolay;
	private View file_lay;
	private ImageView file_type_img;
	private TextView  file_name_tx,file_size_tx;
	private RecyclerView pic_recyclerView;

	private PictureAdapter4 mpictureAdapter4;
	/**
	 * Screen width minus a 30dp margin, computed once in onCreate.
	 */
	private int img_max_w=0;
	private Handler handler=new Handler();
	/**
	 * Display name for the poster: the app-level note name if one exists, otherwise the poster's
	 * nickname.
	 */
	private String post_namestr=null;
	/**
	 * Status sent with the last deal or withdraw request ("1", "2", "3" or "4"), carried in the
	 * approve.deal broadcast.
	 */
	private String new_approve_status;
	/**
	 * Holds whichever dialog was shown last; the delayed runnable and the delete callback act on
	 * this shared reference, so a newer dialog replaces the older one as their target.
	 */
	private AlertDialog dlg;
	/**
	 * Makes clearunreadnum run only on the first onResume, not every time the screen returns to
	 * the foreground.
	 */
	private boolean first_cleanedmsg=false;
	/**
	 * Set once matching system messages have been deleted, so onStop knows to broadcast
	 * work.msg.change.
	 */
	private boolean msgcleaned=false;
	private DisplayImageOptions newoptions;

	/**
	 * Image views of the picture grid, reused by imgclicklistener as the source views for the zoom
	 * animation; replaced each time fill_piclist rebuilds the adapter.
	 */
	private ArrayList<ImageView> imageViews=new ArrayList<ImageView>();
	/**
	 * Member picked as the transfer target in onActivityResult; zhuan_approve_dialog and
	 * DealApprove("4") read it, so it must be set before either runs.
	 */
	private SimpleUser zhuanuser;
	private ArrayList<SimpleUser> selusercc;

	/**
	 * Remark box of the most recently opened deal dialog; DealApprove reads its text, so a deal
	 * dialog must have been shown first.
	 */
	private EditText edittext;
	private String approve_id;
	private boolean from_widget,from_notification;
	/**
	 * Once a deal succeeds this turns true, and later header refreshes play the zoom_in3 animation
	 * on the status stamp instead of the empty one.
	 */
	private boolean isFirstClickStatus=false;

	/**
	 * Defers the first detail load from onCreate to onResume; cleared there so later resumes do
	 * not reload.
	 */
	private boolean needget_taskinfo=false;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Local creation time of a not-yet-sent approval, used as the key into local tables and to
	 * match send broadcasts; 0 means none was passed.
	 */
	private long work_creattime;

	private ArrayList<NoteName> note_names;

	/**
	 * Vertical offset of the options popup: 10dp rounded to pixels, e.g. density 3 gives 30.5
	 * truncated to 30.
	 */
	private int op_y;

	private SpanablePopupMenu mSpanPopupMenu;

	@Override
	protected void findView() {
		back=(ImageButton)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right2);
		option=(ImageButton)findViewById(R.id.button_title_right);
		title=(TextView)findViewById(R.id.text_title);
		layout=(RefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
		listview=(XtomListView)findViewById(R.id.listview);
		progressbar=(ProgressBar)findViewById(R.id.progressbar);
		chebtn=(TextView) findViewById(R.id.chebtn);
		okbtn=(TextView) findViewById(R.id.okbtn);
		nookbtn=(TextView) findViewById(R.id.nookbtn);
		zhuanbtn=(TextView) findViewById(R.id.zhuanbtn);
		bottomlay1=findViewById(R.id.bottomlay1);
		bottomlay=findViewById(R.id.bottomlay);
		sendstatuslay=findViewById(R.id.sendstatuslay);
		sendstatusimg=(ImageView)findViewById(R.id.sendstatusimg);
		sendstatustxt=(TextView)findViewById(R.id.sendstatustxt);
	}

	@Override
	protected void getExras() {
		// The id may arrive as an int or a String extra; an int of 0 (missing) falls back to the
		// String form, which may itself be null for an approval that has not been sent.
		int ap_id=mIntent.getIntExtra("approve_id",0);
		if (ap_id!=0)
			approve_id=String.valueOf(ap_id);
		else
			approve_id=mIntent.getStringExtra("approve_id");

		// 0 when the caller did not pass a creation time; handleEvent then ignores send-success
		// broadcasts.
		work_creattime=mIntent.getLongExtra("work_creattime", 0);
		from_widget=mIntent.getBooleanExtra("from_widget", false);
		from_notification=mIntent.getBooleanExtra("from_notification", false);
	}

	@Override
	protected void setListener() {
		title.setText("");
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		option.setOnClickListener(this);
		chebtn.setOnClickListener(this);
		okbtn.setOnClickListener(this);
		nookbtn.setOnClickListener(this);
		zhuanbtn.setOnClickListener(this);
		right.setText("转发");


		// Pull-to-refresh reloads the detail; load-more is switched off below, so its callback
		// does nothing.
		layout.setOnStartListener(new OnStartListener() {

			@Override
			public void onStartRefresh(
					XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
				getApproveDetail("刷新");
			}

			@Override
			public void onStartLoadmore(
					XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
			}
		});
		layout.setLoadmoreable(false);
		listview.init();
		listview.setLoadmoreable(false);
		
		// Both title actions start hidden; each load path shows the options button to the poster
		// and the forward button to everyone else.
		right.setVisibility(View.GONE);
		option.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, presumably because the base class calls
		// findView and setListener there, which need these views.
		setContentView(R.layout.activity_approvedetail);
		super.onCreate(savedInstanceState);
		// All setup below, including receiver registration and the database client, happens only
		// when checkLoginStatus() returns false; onDestroy's catch absorbs the failed unregister
		// if this block was skipped.
		if (!checkLoginStatus()) {
			// Listens for the send result of a locally created approval so the sending banner and
			// ids can be updated while this screen is open.
			mFilter = new IntentFilter("org.lanvavo.dingwork.work.send.sucess");
			mFilter.addAction("org.lanvavo.dingwork.work.send.fail");
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}
			};
			broadcastManager = LocalBroadcastManager.getInstance(this);
			broadcastManager.registerReceiver(mReceiver, mFilter);

			needget_taskinfo=true;
			DisplayMetrics dm=getResources().getDisplayMetrics();
			// 30dp converted to pixels with rounding, e.g. density 2 gives 60.5 truncated to 60,
			// so a 1080px screen leaves 1020.
			int margin=(int)(30*dm.density+0.5);
			img_max_w=dm.widthPixels-margin;
			// Images are cached on disk only, not in memory.
			newoptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisk(true).build();

			String  user_id=getCurrentUser().getId();
			approvedb= ApproveDBClient.get(mappContext, user_id);
			op_y=(int)(getResources().getDisplayMetrics().density*10 + 0.5f);
			note_names=getApplicationContext().getnote_names();
		}
	}

	/**
	 * Routes local send broadcasts. A success is accepted only when this screen has a creation
	 * time, the broadcast carries exactly one changed work, and that work's local_create_time
	 * equals ours. A failure only needs the local_create_time extra to match.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.work.send.sucess".equals(action)){
			log_w("approveinfo org.lanvavo.dingwork.work.send.sucess work_creattime ");
			if(work_creattime==0) {
				return;
			}
			ArrayList<WorkList> changedworks= intent.getParcelableArrayListExtra("changedworks");
			if(changedworks!=null && changedworks.size()>0){
				for (WorkList workList : changedworks) {
					log_w("reportinfo work_creattime = "+ work_creattime +", local_create_time ="+ workList.local_create_time);

					// The size()==1 test means a broadcast listing several works never updates
					// this screen, even if one of them matches.
					if(work_creattime==workList.local_create_time && changedworks.size()==1){
						onSendSuccess(workList);
						return;
					}
				}
			}
		}else if("org.lanvavo.dingwork.work.send.fail".equals(action)){
			long broad_time=intent.getLongExtra("local_create_time", 0);
			if(broad_time==work_creattime){
				setSendingStatus("fail");
			}
		}
	}

	/**
	 * Called when the pending approval has been accepted by the server. It adopts the server id
	 * and repeat_name as approve_id and approval number. If no detail is loaded yet, it rebuilds
	 * one from the local rows the same way getApproveDetail does. It then redraws everything and
	 * flashes the success banner.
	 */
	private void onSendSuccess(WorkList workinfo) {
		log_w("onSendSuccess ");

		// Setting approve_id here is what unlocks the action buttons in onClick, which ignores
		// them while the id is empty or "-1".
		approve_id=String.valueOf(workinfo.id);

		if(approvedetail!=null){
			approvedetail.id=String.valueOf(workinfo.id);
			approvedetail.approve_number=workinfo.repeat_name;
		}else{
			// Only reached when nothing was loaded yet; without the locally saved parameters there
			// is nothing to show, so the method stops before touching the UI.
			NewWorkParam newWorkParams=LitePal.where("local_create_time = ?",String.valueOf(work_creattime)).findFirst(NewWorkParam.class);
			if(newWorkParams==null){
				return;
			}
			approvedetail=trans_detail(newWorkParams);
			approvedetail.id=String.valueOf(workinfo.id);
			approvedetail.approve_number=workinfo.repeat_name;


			WorkSendingInfo sendingInfo=LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
			if(sendingInfo!=null){
				log_w("Approveinfo gettaskinfo  sendingInfo !=null");
				ArrayList<Ccpersion> users=changeJsonToArray(sendingInfo.getApproveUsers());
				if(users!=null && users.size()>0){
					User user =getCurrentUser();
					// The poster is prepended so the chain reads poster first. The first two
					// entries get status "0" and the rest "-1"; e.g. approvers [A, B] become [me
					// "0", A "0", B "-1"].
					users.add(0,new Ccpersion(user.getId(),user.getusercode(),user.getAvatar(),user.getAvatarbig(),user.getNickname()));
					ArrayList<ApproveUser> approveUsers=new ArrayList<ApproveUser>();
					String time= BaseUtil.TransLongTimeAndDate(work_creattime);
					int o=0;
					for (Ccpersion ccpersion : users) {
						String c_status="-1";
						if(o==0){
							c_status="0";
						}else if(o==1){
							c_status="0";
						}
						ApproveUser approveUser=new ApproveUser(ccpersion, c_status, time);
						approveUsers.add(approveUser);
						o++;
					}
					approvedetail.setUser_list(approveUsers);
				}

				ArrayList<Ccpersion> cc_users=changeJsonToArray(sendingInfo.getCcUsers());
				if(cc_users!=null && cc_users.size()>0){
					approvedetail.setCcUser_list(cc_users);
				}

				String local_path=sendingInfo.getLocalpath();
				String upimages=sendingInfo.getUpimages();
				if(!isNull(upimages)){
					// Each upload entry is split on the literal separator, then on "|". Only
					// entries with exactly four parts count: part 0 goes to thumbnails, part 1 to
					// full images. E.g. "t1|i1|x|y" and "t2|i2|x|y" give image_str "i1|i2" and
					// image_thumb "t1|t2".
					String[] temps=upimages.split("a12b@");
					String tempstr_image="";
					String tempstr_thumb="";
					for (String temp : temps) {
						String[] part_temp=temp.split("\\|");
						if(part_temp!=null && part_temp.length==4){
							tempstr_image+=part_temp[1]+"|";
							tempstr_thumb+=part_temp[0]+"|";
						}
					}

					// Removes the trailing "|" left by the join loop; when no entry had four parts
					// both strings stay empty.
					if(tempstr_image.endsWith("|"))
						tempstr_image=tempstr_image.substring(0,tempstr_image.length()-1);

					if(tempstr_thumb.endsWith("|"))
						tempstr_thumb=tempstr_thumb.substring(0,tempstr_thumb.length()-1);

					approvedetail.image_str=tempstr_image;
					approvedetail.image_thumb=tempstr_thumb;
				}else {
					// Without upload results the raw local paths serve as both full image and
					// thumbnail, re-joined with "|".
					if(!isNull(local_path)){
						String[] paths=local_path.split("a12b@");
						String tempstr="";
						for (int i=0;i<paths.length;i++) {
							tempstr+=paths[i]+"|";
						}
						if(tempstr.endsWith("|"))
							tempstr=tempstr.substring(0, tempstr.length()-1);
						approvedetail.image_str=tempstr;
						approvedetail.image_thumb=tempstr;
					}
				}
			}
		}

		layout.refreshSuccess();

		setBottomView();

		String currentid=getCurrentUser().getId();
		if(currentid.equals(approvedetail.post_uid)){
			option.setVisibility(View.VISIBLE);
		}else{
			right.setVisibility(View.VISIBLE);
		}

		addHeadView();

		// The adapter is created once and later only fed the new user list; creating it also
		// registers this activity as its click and file listener.
		if(adapter==null){
			adapter=new ApproveDetailAdapter(mContext, approvedetail, currentid,this);
			adapter.setnote_names(note_names);
			adapter.setFileListener(this);
			listview.setAdapter(adapter);
		}
		else {
			adapter.setnote_names(note_names);
			adapter.setList(approvedetail.user_list);
			adapter.notifyDataSetChanged();
		}

		progressbar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		// The success banner hides itself 1500ms later through runnable4.
		setSendingStatus("success");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Unread system messages for this approval are cleared once per screen, and only when a
		// server id is known.
		if(!first_cleanedmsg) {
			first_cleanedmsg=true;
			if(!isNull(approve_id) && !"-1".equals(approve_id))
				clearunreadnum();
		}

		if(needget_taskinfo){
			needget_taskinfo=false;
			getApproveDetail("刷新");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Tells list screens that system messages for approve_id were deleted, so they can refresh
		// their unread state.
		if(msgcleaned) {
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.work.msg.change");
			intent.putExtra("changedapprove_id", approve_id);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending dialog-dismiss and banner-hide callbacks are removed before the handler is
		// dropped, so they cannot run after the activity is gone; any exception here is swallowed
		// so super.onDestroy still runs.
		try {
			if(handler!=null && runnable!=null)
				handler.removeCallbacks(runnable);
			if(handler!=null && runnable4!=null)
				handler.removeCallbacks(runnable4);
			handler=null;
			runnable4=null;
			broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		dlg = null;
		super.onDestroy();
	}

	//获取审批和detail信息
	private void getApproveDetail(String status){
		// With a real server id the detail is fetched from the server and drawn in
		// callBackForServerSucess (id 218); the status string travels with the request.
		if(!isNull(approve_id) && !"-1".equals(approve_id)){
			String url=addSysWebService("system_service.php?action=get_approve_detail");
			HashMap<String, String> params=new HashMap<String,String>();
			params.put("token",getToken());
			params.put("approve_id", approve_id);
			getDataFromServer(new HttpRequest( 218, url, params, status) {
				@Override
				public Object parse(JSONObject jobject) throws DataParseException {
					return new MResult<ApproveDetail>(jobject) {
						@Override
						public ApproveDetail parse(JSONObject jobject)
								throws DataParseException {
							return new ApproveDetail(jobject);
						}
					};
				}
			});
			return;
		}

		// 尚未发送成功的审批,从本地数据显示
		User user =getCurrentUser();
		String currentid=user.getId();
		log_w("getApproveDetail   approve_id null");
		String id=user.getId();
		Approve approve=null;
		// A queued WorkList row means the send is still in progress or failed; its sendsuccess
		// value picks the banner shown.
		WorkList workList=WorkDBClient.get(this, id).select_sending(work_creattime, id);
		if(workList!=null){
			if("fail".equals(workList.sendsuccess)){
				setSendingStatus("fail");
			}else{
				setSendingStatus("sending");
			}
		}
		// With no queued row, an Approve row saved for this creation time supplies the server id,
		// if any.
		if(workList==null){
			approve= ApproveDBClient.get(this, id).select_bytime(id,work_creattime,2);
		}
		String idstr=null;
		if(approve!=null){
			idstr=String.valueOf(approve.getId());
		}
		log_w("getApproveDetail  newid = "+idstr);

		NewWorkParam newWorkParams=LitePal.where("local_create_time = ?",String.valueOf(work_creattime)).findFirst(NewWorkParam.class);
		if(newWorkParams!=null){
			approvedetail=trans_detail(newWorkParams);
			// A found id switches the screen to that id and clears the approval number, which is
			// not known locally.
			if(idstr!=null) {
				approvedetail.id = idstr;
				approve_id=idstr;
				approvedetail.approve_number=null;
			}

			WorkSendingInfo sendingInfo=LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
			if(sendingInfo!=null){
				log_w("Approveinfo gettaskinfo  sendingInfo !=null");
				ArrayList<Ccpersion> users=changeJsonToArray(sendingInfo.getApproveUsers());
				if(users!=null && users.size()>0){
					user =getCurrentUser();
					users.add(0,new Ccpersion(user.getId(),user.getusercode(),user.getAvatar(),user.getAvatarbig(),user.getNickname()));
					ArrayList<ApproveUser> approveUsers=new ArrayList<ApproveUser>();
					String time= BaseUtil.TransLongTimeAndDate(work_creattime);
					int o=0;
					for (Ccpersion ccpersion : users) {
						String c_status="-1";
						if(o==0){
							c_status="0";
						}else if(o==1){
							c_status="0";
						}
						ApproveUser approveUser=new ApproveUser(ccpersion, c_status, time);
						approveUsers.add(approveUser);
						o++;
					}
					approvedetail.setUser_list(approveUsers);
				}

				ArrayList<Ccpersion> cc_users=changeJsonToArray(sendingInfo.getCcUsers());
				if(cc_users!=null && cc_users.size()>0){
					approvedetail.setCcUser_list(cc_users);
				}

				String local_path=sendingInfo.getLocalpath();
				String upimages=sendingInfo.getUpimages();
				if(!isNull(upimages)){
					String[] temps=upimages.split("a12b@");
					String tempstr_image="";
					String tempstr_thumb="";
					for (String temp : temps) {
						String[] part_temp=temp.split("\\|");
						if(part_temp!=null && part_temp.length==4){
							tempstr_image+=part_temp[1]+"|";
							tempstr_thumb+=part_temp[0]+"|";
						}
					}

					if(tempstr_image.endsWith("|"))
						tempstr_image=tempstr_image.substring(0,tempstr_image.length()-1);

					if(tempstr_thumb.endsWith("|"))
						tempstr_thumb=tempstr_thumb.substring(0,tempstr_thumb.length()-1);

					approvedetail.image_str=tempstr_image;
					approvedetail.image_thumb=tempstr_thumb;
				}else {
					if(!isNull(local_path)){
						String[] paths=local_path.split("a12b@");
						String tempstr="";
						for (int i=0;i<paths.length;i++) {
							tempstr+=paths[i]+"|";
						}
						if(tempstr.endsWith("|"))
							tempstr=tempstr.substring(0, tempstr.length()-1);
						approvedetail.image_str=tempstr;
						approvedetail.image_thumb=tempstr;
					}
				}
			}
		}else {
			// Nothing was saved for this creation time, so the screen stays on its progress bar.
			return;
		}

		if(!isNull(approvedetail.getId()))
			approve_id=approvedetail.getId();

		layout.refreshSuccess();
		setBottomView();
		if(currentid.equals(approvedetail.post_uid)){
			option.setVisibility(View.VISIBLE);
		}else{
			right.setVisibility(View.VISIBLE);
		}
		addHeadView();

		if(adapter==null){
			adapter=new ApproveDetailAdapter(mContext, approvedetail, currentid,this);
			adapter.setnote_names(note_names);
			adapter.setFileListener(this);
			listview.setAdapter(adapter);
		}
		else {
			// Unlike onSendSuccess, this refresh does not pass note_names again; the adapter keeps
			// the list it was given when created.
			adapter.setList(approvedetail.user_list);
			adapter.notifyDataSetChanged();
		}

		progressbar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a detail from the locally stored creation parameters, attributing it to the current
	 * user, and records its type so the header chosen later matches.
	 */
	private ApproveDetail trans_detail(NewWorkParam workParams){
		ApproveDetail detail=new ApproveDetail(workParams,getCurrentUser());
		approve_type=detail.approve_type;
		return detail;
	}

	/**
	 * The header is inflated once for the first type seen. Later calls only refill it, so the
	 * type-specific views found here stay the ones SetHeadinfo writes to.
	 */
	private void addHeadView(){//0(默认):审批 1:请假 2:报销 3:公出 4:采购 5:出差
		if(mheadview==null){
			// Leave, business trip and outing share a layout with four label/value rows; expense
			// and purchase use a header with only poster info, and every other type uses the
			// generic title-and-content header.
			if(approve_type==1 ||approve_type==5 || approve_type==3) {//请假 出差 公出
				mheadview=LayoutInflater.from(mContext).inflate(R.layout.approve_head_2, null);
				findHeadView_2(mheadview);
			}else if(approve_type==2 || approve_type==4){//报销 采购
				mheadview=LayoutInflater.from(mContext).inflate(R.layout.approve_head_3, null);
				findHeadView_3(mheadview);
			} else {
				mheadview=LayoutInflater.from(mContext).inflate(R.layout.approve_head, null);
				findHeadView(mheadview);
			}
			SetHeadinfo();
			listview.addHeaderView(mheadview);
		}else{
			SetHeadinfo();
		}
	}

	/**
	 * Decides which action bar the current user sees. Nothing is shown unless the whole approval
	 * is pending (status "0"). The poster gets only the withdraw button. Another user must be in
	 * user_list and still pending. They then get approve, reject and transfer when the previous
	 * entry has status "1" or "4", or is the pending poster.
	 */
	private void setBottomView() {
		// 自己发起的不用审批
		if ("0".equals(approvedetail.approve_status)) {
			bottomlay.setVisibility(View.VISIBLE);
		} else {
			bottomlay.setVisibility(View.GONE);
			return;
		}

		String currentid = getCurrentUser().getId();
		if(currentid.equals(approvedetail.post_uid)) {
			// INVISIBLE rather than GONE keeps the approve/reject/transfer row's space while only
			// the withdraw button shows.
			bottomlay1.setVisibility(View.INVISIBLE);
			chebtn.setVisibility(View.VISIBLE);
		} else {
			ArrayList<ApproveUser> users=approvedetail.user_list;
			boolean is_canao=false;
			int index=0;
			// index ends as the current user's position in the chain, e.g. 2 for [poster, A, me];
			// it stays meaningful only when is_canao is true.
			for (ApproveUser user : users) {
				if(user.uid.equals(currentid)){
					is_canao=true;
					break;
				}
				index++;
			}
			if(!is_canao){
				bottomlay.setVisibility(View.GONE);
			}else{
				// A user at the head of the chain is treated like the poster and can only
				// withdraw.
				if(index==0){
					bottomlay1.setVisibility(View.INVISIBLE);
					chebtn.setVisibility(View.VISIBLE);
				} else {
					ApproveUser last_approveuser=users.get(index-1);
					if(!"0".equals(users.get(index).approve_status)){
						bottomlay.setVisibility(View.GONE);
					}else {
						// Example: chain [poster "0", A "1", me "0"] shows approve, reject and
						// transfer, because the previous approver agreed; with A still "0" the bar
						// is hidden.
						if("1".equals(last_approveuser.approve_status) || "4".equals(last_approveuser.approve_status)){
							bottomlay.setVisibility(View.VISIBLE);
							bottomlay1.setVisibility(View.VISIBLE);
							chebtn.setVisibility(View.GONE);
						}else if("0".equals(last_approveuser.approve_status)){
							// A pending previous entry only unblocks the current user when it is
							// the poster, i.e. the current user is the first real approver.
							if(last_approveuser.uid.equals(approvedetail.post_uid)){
								bottomlay.setVisibility(View.VISIBLE);
								bottomlay1.setVisibility(View.VISIBLE);
								chebtn.setVisibility(View.GONE);
							}else {
								bottomlay.setVisibility(View.GONE);
							}
						}else {
							bottomlay.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	private void findHeadView(View mheadview) {
		approvestatus=(ImageView)mheadview.findViewById(R.id.approvestatus);
		avatarimg=(ImageView) mheadview.findViewById(R.id.avatarimg);
		avatar_name=(TextView) mheadview.findViewById(R.id.avatar_name);
		name=(TextView) mheadview.findViewById(R.id.name);
		userjob=(TextView) mheadview.findViewById(R.id.userjob);
		usercompany=(TextView) mheadview.findViewById(R.id.usercompany);
		approvetitle=(TextView) mheadview.findViewById(R.id.approvetitle);
		approvecontent=(SpannableTextView) mheadview.findViewById(R.id.approvecontent);
		approveno=(TextView)mheadview.findViewById(R.id.approveno);
		approvenolay=mheadview.findViewById(R.id.approvenolay);
		pic_recyclerView=(RecyclerView)mheadview.findViewById(R.id.pic_recyclerview);

		file_type_img=(ImageView)mheadview.findViewById(R.id.file_type_img);
		file_name_tx=(TextView)mheadview.findViewById(R.id.file_name_tx);
		file_size_tx=(TextView)mheadview.findViewById(R.id.file_size_tx);
		file_lay=mheadview.findViewById(R.id.file_lay);
	}

	private void findHeadView_2(View mheadview) {
		approvestatus=(ImageView)mheadview.findViewById(R.id.approvestatus);
		avatarimg=(ImageView) mheadview.findViewById(R.id.avatarimg);
		avatar_name=(TextView) mheadview.findViewById(R.id.avatar_name);
		name=(TextView) mheadview.findViewById(R.id.name);
		userjob=(TextView) mheadview.findViewById(R.id.userjob);
		usercompany=(TextView) mheadview.findViewById(R.id.usercompany);
		approve_t_1=(TextView)mheadview.findViewById(R.id.approve_t_1);
		approve_t_2=(TextView)mheadview.findViewById(R.id.approve_t_2);
		approve_t_3=(TextView)mheadview.findViewById(R.id.approve_t_3);
		approve_t_4=(TextView)mheadview.findViewById(R.id.approve_t_4);
		approve_c_1=(TextView)mheadview.findViewById(R.id.approve_c_1);
		approve_c_2=(TextView)mheadview.findViewById(R.id.approve_c_2);
		approve_c_3=(TextView)mheadview.findViewById(R.id.approve_c_3);
		approve_c_4=(TextView)mheadview.findViewById(R.id.approve_c_4);
		approve_t_3_lay=mheadview.findViewById(R.id.approve_t_3_lay);
		approve_t_4_lay=mheadview.findViewById(R.id.approve_t_4_lay);
		approvecontent=(SpannableTextView) mheadview.findViewById(R.id.approvecontent);
		approveno=(TextView)mheadview.findViewById(R.id.approveno);
		approvenolay=mheadview.findViewById(R.id.approvenolay);
		pic_recyclerView=(RecyclerView)mheadview.findViewById(R.id.pic_recyclerview);

		file_type_img=(ImageView)mheadview.findViewById(R.id.file_type_img);
		file_name_tx=(TextView)mheadview.findViewById(R.id.file_name_tx);
		file_size_tx=(TextView)mheadview.findViewById(R.id.file_size_tx);
		file_lay=mheadview.findViewById(R.id.file_lay);
	}

	/**
	 * Expense and purchase headers carry only poster info, so their content, picture and file
	 * views are never looked up; SetHeadinfo returns before using them for types 2 and 4.
	 */
	private void findHeadView_3(View mheadview) {
		approvestatus=(ImageView)mheadview.findViewById(R.id.approvestatus);
		avatarimg=(ImageView) mheadview.findViewById(R.id.avatarimg);
		avatar_name=(TextView) mheadview.findViewById(R.id.avatar_name);
		name=(TextView) mheadview.findViewById(R.id.name);
		userjob=(TextView) mheadview.findViewById(R.id.userjob);
		usercompany=(TextView) mheadview.findViewById(R.id.usercompany);
	}

	/**
	 * Fills the header for the current approval_type: title bar text, poster avatar and name,
	 * creation time, status stamp and the type-specific rows. For types other than 2 and 4 it also
	 * fills content, approval number, pictures and attachment. It must run after the matching
	 * findHeadView* call.
	 */
	private void SetHeadinfo(){
		if(approve_type==0){
			title.setText("审批详情");
		}else if(approve_type==1){
			title.setText("请假详情");
		}else if(approve_type==2){
			title.setText("报销详情");
		}else if(approve_type==3){
			title.setText("公出详情");
		}else if(approve_type==4){
			title.setText("采购详情");
		}else if(approve_type==5){
			title.setText("出差详情");
		}else{
			title.setText("审批详情");
		}

		post_namestr=getApplicationContext().getnote_name(approvedetail.post_uid);
		if(isNull(post_namestr)){
			post_namestr=approvedetail.post_nickname;
		}

		String avatar=approvedetail.post_avatar;
		// Without an avatar URL a colored oval is used. Its color comes from the last character of
		// post_uid read as a digit, e.g. uid "1037" uses bg_oval_7. The last two characters of the
		// nickname are drawn over it.
		if(!isNull(avatar)){
			loadImageround(avatar, R.drawable.headtest, avatarimg);
			avatar_name.setVisibility(View.GONE);
		}else{
			String post_id=approvedetail.post_uid;
			int uid_x=Integer.parseInt(post_id.substring(post_id.length()-1));
			switch (uid_x) {
				case 0:
					avatarimg.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1:
					avatarimg.setImageResource(R.drawable.bg_oval_1);
					break;
				case 2:
					avatarimg.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3:
					avatarimg.setImageResource(R.drawable.bg_oval_3);
					break;
				case 4:
					avatarimg.setImageResource(R.drawable.bg_oval_4);
					break;
				case 5:
					avatarimg.setImageResource(R.drawable.bg_oval_5);
					break;
				case 6:
					avatarimg.setImageResource(R.drawable.bg_oval_6);
					break;
				case 7:
					avatarimg.setImageResource(R.drawable.bg_oval_7);
					break;
				case 8:
					avatarimg.setImageResource(R.drawable.bg_oval_8);
					break;
				case 9:
					avatarimg.setImageResource(R.drawable.bg_oval_9);
					break;
			}

			String nick_name=approvedetail.post_nickname;
			int leng=nick_name.length();
			if(leng>2)
				nick_name=nick_name.substring(leng-2);
			avatar_name.setText(nick_name);
			avatar_name.setVisibility(View.VISIBLE);
		}

		if(!isNull(approvedetail.post_job)){
			userjob.setText(approvedetail.post_job);
		}else{
			userjob.setVisibility(View.GONE);
			// With no job line the name may take the freed width.
			name.setMaxWidth(2000);
		}
		name.setText(post_namestr);
		String create_time=approvedetail.getCreate_time();
		// Assumes create_time begins with a year, a month and a day-plus-time laid out as
		// yyyy?MM?dd HH:mm, at least 16 characters. The pieces are rejoined as yyyy.MM.dd HH:mm.
		String date_y=(String) create_time.subSequence(0, 4);
		String date_m=(String) create_time.subSequence(5, 7);
		String date_time=(String) create_time.subSequence(8, 16);
		String company_str=date_y+"."+date_m+"."+date_time;
		usercompany.setText(company_str);
		String approve_status = approvedetail.approve_status; //状态0、1、2
		// Status "1" shows the agreed stamp and "2" the rejected stamp; every other status hides
		// it.
		if("1".equals(approve_status)){
			approvestatus.setImageResource(R.drawable.approve_agree);
			approvestatus.setVisibility(View.VISIBLE);
			Animation amin=AnimationUtils.loadAnimation(this, isFirstClickStatus?R.anim.zoom_in3:R.anim.none);
			approvestatus.setAnimation(amin);
		}else if("2".equals(approve_status)){
			approvestatus.setImageResource(R.drawable.approve_reject);
			approvestatus.setVisibility(View.VISIBLE);
			Animation amin=AnimationUtils.loadAnimation(this, isFirstClickStatus?R.anim.zoom_in3:R.anim.none);
			approvestatus.setAnimation(amin);
		}else{
			approvestatus.setVisibility(View.INVISIBLE);
		}

		// Expense and purchase headers have none of the views used below, so filling stops here.
		if(approve_type==4 || approve_type==2){
			return;
		}else if(approve_type==1){
			approve_t_1.setText("类型:");
			approve_t_2.setText("时间:");
			approve_c_1.setText(approvedetail.leave_type);

			String result_str=getTimeInfo(approvedetail.start_time, approvedetail.end_time);
			if(!isNull(approvedetail.day_num)){
				// Appends the day count to the time range when one is given.
				result_str+=" 　共"+approvedetail.day_num+"天";
			}
			approve_c_2.setText(result_str);
		}else if(approve_type==5){
			approve_t_1.setText("时间:");
			approve_t_2.setText("地点:");
			approve_t_3.setText("预算:");
			approve_t_4.setText("人员:");
			String result_str=getTimeInfo(approvedetail.start_time, approvedetail.end_time);
			approve_c_1.setText(result_str);
			approve_c_2.setText(approvedetail.place);
			// The budget is shown with a currency suffix appended to the raw money string.
			approve_c_3.setText(approvedetail.money+"元");
			if(!isNull(approvedetail.entourage)){
				approve_c_4.setText(approvedetail.entourage);
				approve_t_4_lay.setVisibility(View.VISIBLE);
			}else {
				approve_t_4_lay.setVisibility(View.GONE);
			}
			// Business trip is the only type that shows the third row; the fourth row appears only
			// when companions are listed.
			approve_t_3_lay.setVisibility(View.VISIBLE);
		}else if(approve_type==3){
			approve_t_1.setText("时间:");
			approve_t_2.setText("地点:");
			String result_str=getTimeInfo(approvedetail.start_time, approvedetail.end_time);;
			approve_c_1.setText(result_str);
			approve_c_2.setText(approvedetail.place);
		}else{
			if(!isNull(approvedetail.title))
			approvetitle.setText(approvedetail.title);
		}


		if(!isNull(approvedetail.content))
			approvecontent.setText(approvedetail.content);
		else
			approvecontent.setVisibility(View.GONE);

		if(!isNull(approvedetail.approve_number)){
			approveno.setText(approvedetail.approve_number);
			approvenolay.setVisibility(View.VISIBLE);
		}else{
			approvenolay.setVisibility(View.GONE);
		}

		// The list is rebuilt from the new picture adapter in fill_piclist.
		imageViews.clear();
		fill_piclist();

		// Taps on recognized spans in the content go to handlerSpanable, which offers phone
		// actions or opens a browser.
		approvecontent.setmSpannableListener(new SpannableTextView.MySpannableListener() {
			@Override
			public void onSpannableClick(CharSequence seq) {
				String charseq=seq.toString();
				handlerSpanable(charseq);
			}
		});

		if(approve_type!=4 && approve_type!=2){
			if(!isNull(approvedetail.file_url)){
				setFileInfo();
			}else {
				file_lay.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Shows thumbnails from the "|"-joined image_thumb in a four-column grid. More than four
	 * images doubles the grid height to two rows, e.g. five thumbnails give two rows of
	 * approve_pic_h each. Each call creates a fresh adapter; only the first call sets the layout
	 * manager and animator.
	 */
	private void fill_piclist(){
		if(isNull(approvedetail.image_thumb)){
			pic_recyclerView.setVisibility(View.GONE);
		}else {
			pic_recyclerView.setVisibility(View.VISIBLE);
			String[] images=approvedetail.image_thumb.split("\\|");
			int num=images!=null?images.length:0;

			//超过4张时显示两行
			if(num>4){
				int h= Math.round(mContext.getResources().getDimension(R.dimen.approve_pic_h));
				ViewGroup.LayoutParams params=pic_recyclerView.getLayoutParams();
				params.height=h*2;
				pic_recyclerView.setLayoutParams(params);
			}

			ArrayList<String> piclist=new ArrayList<String>();
			for (int i=0;i<images.length;i++) {
				piclist.add(images[i]);
			}
			if(mpictureAdapter4==null) {
				mpictureAdapter4=new PictureAdapter4(this,piclist);
				mpictureAdapter4.sethas_pad(true);
				mpictureAdapter4.setOnItemLitener(imgclicklistener);
				pic_recyclerView.setLayoutManager(new GridLayoutManager(this,4));
				pic_recyclerView.setAdapter(mpictureAdapter4);
				pic_recyclerView.setItemAnimator(new DefaultItemAnimator());
			}else {
				mpictureAdapter4=new PictureAdapter4(this,piclist);
				mpictureAdapter4.sethas_pad(true);
				mpictureAdapter4.setOnItemLitener(imgclicklistener);
				pic_recyclerView.setAdapter(mpictureAdapter4);
			}
			imageViews=mpictureAdapter4.getAllImageView();
		}
	}


	/**
	 * Opens the picture viewer at the tapped position. For each thumbnail it pairs the full image
	 * at the same index when image_str has one, otherwise the thumbnail itself. The grid's image
	 * view at that index, when present, serves as the animation source.
	 */
	private OnClickListener imgclicklistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag=(Integer) v.getTag(R.id.position);

			String[] images_thumbs=approvedetail.image_thumb.split("\\|");
			String[] images=(!isNull(approvedetail.image_str))?approvedetail.image_str.split("\\|"):null;
			ArrayList<String> thumbs=new ArrayList<String>(Arrays.asList(images_thumbs));
			if(images!=null && images.length==images_thumbs.length && images.length>0) {
				ArrayList<String> orgs=new ArrayList<String>(Arrays.asList(images));
			}
			ArrayList<ImageInfos> infolist=new ArrayList<ImageInfos>();
			int index=0;
			if(images_thumbs!=null && images_thumbs.length>0){
				for (String imgthumburl : images_thumbs) {
					String imgurl=images!=null && images.length>index ?images[index]:imgthumburl;

					if(!isUploadedOssFile(imgthumburl) && !imgthumburl.startsWith("file") && !imgthumburl.startsWith("http:")){
						imgthumburl="file://"+imgthumburl;
					}

					if(!isUploadedOssFile(imgurl) && !imgurl.startsWith("file") && !imgurl.startsWith("http:")){
						imgurl="file://"+imgurl;
					}

					if(imageViews!=null && imageViews.size()>index){
						ImageView iv_temp=imageViews.get(index);
						ImageInfos imageinfo=getImageInfos(iv_temp,imgurl,imgthumburl);
						infolist.add(imageinfo);
					}else{
						ImageInfos imageinfo=getImageInfos(null,imgurl,imgthumburl);
						infolist.add(imageinfo);
					}

					index++;
				}
			}
			startToShowPicAnimationActivity(tag, infolist);
		}
	};

	/**
	 * Both times are parsed to Calendars and formatted for display, then joined as "start - end".
	 */
	private String getTimeInfo(String start_time,String end_time){
		Calendar date_s=BaseUtil.TransCalendar(start_time);
		String month_s=BaseUtil.TransDataForApprove(date_s);
		Calendar date_e=BaseUtil.TransCalendar(end_time);
		String month_e=BaseUtil.TransDataForApprove(date_e);
		return month_s+" - "+month_e;
	}

	//附件
	private void setFileInfo() {
		setFileInfo(file_lay,file_type_img,file_name_tx,file_size_tx);
	}

	/**
	 * Fills an attachment row: name, formatted size and an icon chosen from the file name. For
	 * picture files the actual image is loaded with 8px rounded corners instead of the icon. The
	 * row is made clickable, and its click goes to gotoFileInfoActivity through onClick.
	 */
	private void setFileInfo(View fileLay,ImageView fileTypeImg,TextView fileNameTx,TextView fileSizeTx){
		String file_name=approvedetail.file_name;
		fileNameTx.setText(file_name);
		long filesize=approvedetail.file_size;
		FileTypeUtils fileTypeUtils=	new FileTypeUtils();
		String file_size=FileTypeUtils.formatFileSize(filesize);
		fileSizeTx.setText(file_size);
		int resId=FileUtils.fileTypeImageId_round(file_name);
		if(resId==R.drawable.rc_file_icon_picture){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8))
					.showImageOnLoading(R.drawable.file_round_pic).showImageForEmptyUri(R.drawable.file_round_pic)
					.showImageOnFail(R.drawable.file_round_pic)
					.cacheInMemory(false)
					.cacheOnDisk(true).build();
			String image_url=approvedetail.file_url;
			// Uploaded files get the storage host prefixed, and other paths without an http or
			// file scheme are treated as local files.
			if(isUploadedOssFile(approvedetail.file_url)){
				image_url="http://oss-files.example/"+approvedetail.file_url;
			}else if(!approvedetail.file_url.startsWith("http") && !approvedetail.file_url.startsWith("file")){
				image_url="file://"+approvedetail.file_url;
			}
			// Local images are decoded at a 50x50 target size; remote ones use the view's own
			// size.
			if(image_url.startsWith("file")){
				ImageLoader.getInstance().displayImage(image_url, new ImageViewAware(fileTypeImg), options, new ImageSize(50,50), null, null);
			}else{
				ImageLoader.getInstance().displayImage(image_url, fileTypeImg, options);
			}
		}else {
			fileTypeImg.setImageResource(resId);
		}
		fileLay.setVisibility(View.VISIBLE);
		fileLay.setOnClickListener(this);
	}

	private void handlerSpanable(String charSequence) {
		if(charSequence.matches("[1-9][0-9]{4,}")){//电话位数>=5
			showSpanPopupMenu(charSequence, 1);
		}else if(charSequence.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")){//区号+"-"+号码
			showSpanPopupMenu(charSequence, 2);
		}else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(charSequence.startsWith("http:") || charSequence.startsWith("https:")){
				intent.setData(Uri.parse(charSequence));
			}else{
				intent.setData(Uri.parse("http://" + charSequence));
			}
			startActivity(intent);
		}
	}

	/**
	 * Notifies other screens of the new status of approve_id together with the server's current
	 * time.
	 */
	private void send_change_brodcast(String current_time) {
		Intent intent=new Intent();
		intent.setAction("org.lanvavo.dingwork.approve.deal");
		intent.putExtra("approve_id", approve_id);
		intent.putExtra("approve_status", new_approve_status);
		intent.putExtra("current_time", current_time);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		DealApprove dealApprove=null;
		switch (request.getId()) {
			case 218:
				// Only the first parsed object is used; approve_type is refreshed so the header
				// and file handling follow the server's value.
				approvedetail=((MResult <ApproveDetail>)result).getObjects().get(0);
				approve_type=approvedetail.approve_type;

				layout.refreshSuccess();

				setBottomView();
				String currentid=getCurrentUser().getId();
				if(currentid.equals(approvedetail.post_uid)){
					option.setVisibility(View.VISIBLE);
				}else{
					right.setVisibility(View.VISIBLE);
				}
				addHeadView();

				if(adapter==null){
					adapter=new ApproveDetailAdapter(mContext, approvedetail, currentid,this);
					adapter.setnote_names(note_names);
					adapter.setFileListener(this);
					listview.setAdapter(adapter);
				}
				else {
					adapter.setList(approvedetail.user_list);
					adapter.notifyDataSetChanged();
				}
				break;
			case 219:
				// After a withdraw the app-level state is updated, the screen reloads, the local
				// row is marked "3", and each uid in the comma-separated to_uid is messaged. A uid
				// is messaged only when it is found in user_list with a non-empty nickname.
				dealApprove=((MResult <DealApprove>)result).getObjects().get(0);
				getApplicationContext().cancel_approve_after(approve_id, dealApprove.to_uid);
				success_dialog("撤销成功!");
				getApproveDetail("刷新");//更新界面
				// approve_id is parsed as an integer for the local database, so it must be numeric
				// at this point.
				int changedId=Integer.parseInt(approve_id);
				approvedb.set_approve_status(changedId, "3", getCurrentUser().getId());//sqllite

				new_approve_status="3";
				send_change_brodcast(result.getCurrent_time());
				String[] uids=dealApprove.to_uid.split(",");
				ArrayList<ApproveUser> users=approvedetail.user_list;
				for (String uid : uids) {
					String avatar="",nickname="";
					if(users!=null && users.size()>0) {
						for (ApproveUser approveUser : users) {
							if(approveUser.uid.equals(uid)){
								avatar=approveUser.avatar;
								nickname=approveUser.nickname;
								break;
							}
						}
					}
					if(!isNull(nickname))
					sendText_approve_cancel(uid,avatar,nickname);
				}
				break;
			case 220:
				dealApprove=((MResult <DealApprove>)result).getObjects().get(0);
				getApplicationContext().deal_approve_after(approve_id, dealApprove.approve_status, dealApprove.to_uid);
				getApproveDetail("刷新");//更新界面
				// Set before the reload finishes so the refreshed header animates the new status
				// stamp.
				isFirstClickStatus=true;//播放动画

				new_approve_status=request.getParams().get("approve_status");
				send_change_brodcast(result.getCurrent_time());
				boolean needsavedb=false;
				// The local row is updated only when the approval is finished. That is a
				// rejection, or an approval by the last person in user_list, e.g. chain [poster,
				// A, me] with me approving. A transfer ("4") leaves it pending.
				if("2".equals(new_approve_status)) {
					needsavedb = true;
				}
				else {
					currentid=getCurrentUser().getId();
					if("1".equals(new_approve_status)){
						ArrayList<ApproveUser> users_temp=approvedetail.user_list;
						if(users_temp!=null && users_temp.size()>0 ){
							if(currentid.equals(users_temp.get(users_temp.size()-1).uid)) {
								needsavedb = true;
							}else {
								needsavedb = false;
							}
						}
					}else {
						//4
						needsavedb=false;
					}
				}

				if(needsavedb){
					changedId=Integer.parseInt(approve_id);
					approvedb.set_approve_status(changedId, new_approve_status, getCurrentUser().getId());
				}
				break;
			case 262:
				Intent intent=new Intent();
				intent.setAction("org.lanvavo.dingwork.approve.delete");
				// The delete broadcast carries the id as an int, unlike approve.deal which sends
				// the string.
				intent.putExtra("approve_id",Integer.parseInt(approve_id));
				LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);

				success_dialog("删除成功!");
				// The activity closes once the success dialog is dismissed, which runnable does
				// after 2000ms.
				if(dlg!=null)
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
			case 217:
			case 218:
			case 219:
			case 220:
			case 262:
				ToastUtil.showToast(mappContext, result.getMsg());
				break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		// Back first closes an open span popup; otherwise it leaves the screen. Returning true
		// marks the key as handled.
		if(mSpanPopupMenu!=null && mSpanPopupMenu.isShowing()){
			mSpanPopupMenu.dimiss();
		}else {
			checkfinish();
		}
		return true;
	}

	private void checkfinish() {
		// When opened from a widget or notification with no FirstPageActivity alive, the first
		// page is started before finishing so the user does not drop out of the app.
		if((from_widget || from_notification) && ActivityRegistry.findActivity(FirstPageActivity.class)==null){
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * Confirmation for withdrawing; only the OK button sends the cancel_approve request (id 219).
	 */
	private void cancel_approve_dialog(){
		dlg=new AlertDialog.Builder(this).create();
		//点击空白退出
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window dlg_win=dlg.getWindow();
		dlg_win.setWindowAnimations(R.style.dialog_style);
		dlg_win.setContentView(R.layout.dialog_my4);
		((TextView)dlg_win.findViewById(R.id.msg)).setText("确认撤销此审批?");
			((TextView)dlg_win.findViewById(R.id.cancel)).setText("取消");
			((TextView)dlg_win.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			((TextView)dlg_win.findViewById(R.id.ok)).setText("确定");
			((TextView)dlg_win.findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					cancel_approve();
				}
			});
	}
	
	private void cancel_approve(){
		String url=addSysWebService("system_service.php?action=cancel_approve");
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("token",getToken());
		params.put("approve_id", approve_id);
		getDataFromServer(new HttpRequest( 219, url, params) {
			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				return new MResult<DealApprove>(jobject) {
					@Override
					public DealApprove parse(JSONObject jobject)
							throws DataParseException {
						return new DealApprove(jobject);
					}
				};
			}
		});
	}
	
	private void delete(){
		if(getCurrentUser()==null){
			return;
		}
		String url=addSysWebService("system_service.php?action=remove_approve");
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("token",getToken());
		params.put("approve_id", approve_id);
		getDataFromServer(new HttpRequest( 262, url, params) {
			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				return new MResult<BaseResult>(jobject) {
					@Override
					public BaseResult parse(JSONObject jobject)
							throws DataParseException {
						return new BaseResult(jobject);
					}
				};
			}
		});
	}

	/**
	 * Dialog for approving with an optional remark. The IME flag is cleared so the keyboard can
	 * appear in the dialog. The remark box stays in edittext for DealApprove to read.
	 */
	private void accept_approve_dialog(){
		dlg=new AlertDialog.Builder(this).create();
		//点击空白退出
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window dlg_win=dlg.getWindow();
		dlg_win.setWindowAnimations(R.style.dialog_style);
		dlg_win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg_win.setContentView(R.layout.dialog_approve_edit);
		((TextView)dlg_win.findViewById(R.id.msg)).setText("审批意见：通过");
		edittext=(EditText)dlg_win.findViewById(R.id.edittext);
		edittext.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Swallows hardware Enter key events so they do not act on the remark box; IME
				// actions without a KeyEvent pass through.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				} else {
					return false;
				}
			}
		});
		((TextView)dlg_win.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		((TextView)dlg_win.findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				accept_approve();
			}
		});
	}
	
	
	private void reject_approve_dialog(){
		dlg=new AlertDialog.Builder(this).create();
		//点击空白退出
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window dlg_win=dlg.getWindow();
		dlg_win.setWindowAnimations(R.style.dialog_style);
		dlg_win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg_win.setContentView(R.layout.dialog_approve_edit);
		((TextView)dlg_win.findViewById(R.id.msg)).setText("审批意见：拒绝");
		edittext=(EditText)dlg_win.findViewById(R.id.edittext);
		edittext.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				} else {
					return false;
				}
			}
		});
		((TextView)dlg_win.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		((TextView)dlg_win.findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				reject_approve();
			}
		});
	}
	
	/**
	 * Shows the chosen transfer target's nickname; zhuanuser must already be set by
	 * onActivityResult.
	 */
	private void zhuan_approve_dialog(){
		dlg=new AlertDialog.Builder(this).create();
		//点击空白退出
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window dlg_win=dlg.getWindow();
		dlg_win.setWindowAnimations(R.style.dialog_style);
		dlg_win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg_win.setContentView(R.layout.dialog_approve_edit);
		String rest="转交给: "+zhuanuser.getNickname();
		((TextView)dlg_win.findViewById(R.id.msg)).setText(rest);
		edittext=(EditText)dlg_win.findViewById(R.id.edittext);
		edittext.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				} else {
					return false;
				}
			}
		});
		((TextView)dlg_win.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		((TextView)dlg_win.findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				zhuan_approve();
			}
		});
	}
	
	
	//"1":同意 "2":拒绝 "4":转交
	private void accept_approve(){
		DealApprove("1");
	}
	
	private void reject_approve(){
		DealApprove("2");
	}
	
	private void zhuan_approve(){
		DealApprove("4");
	}
	
	/**
	 * Sends a deal request (id 220). The remark is added only when non-empty, and a transfer ("4")
	 * also sends the target's client id. callBackForServerSucess later reads approve_status back
	 * from these params.
	 */
	private void DealApprove(String approve_status){//"4"转交时附带转交对象uid
		String url=addSysWebService("system_service.php?action=deal_approve");
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("token",getToken());
		params.put("approve_id", approve_id);
		params.put("approve_status", approve_status);
		String remark=edittext.getEditableText().toString();
		if(!isNull(remark)){
			params.put("remark", remark);
		}
		if("4".equals(approve_status)){
			params.put("uid", zhuanuser.getClient_id());
		}
		getDataFromServer(new HttpRequest( 220, url, params) {
			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				return new MResult<DealApprove>(jobject) {
					@Override
					public DealApprove parse(JSONObject jobject)
							throws DataParseException {
						return new DealApprove(jobject);
					}
				};
			}});
	}
	
	
	/**
	 * Opens the member picker with the current user filtered out and inactive members hidden; the
	 * choice returns through onActivityResult with request code 11.
	 */
	private void zhuan(){
		Intent intent=new Intent(mappContext, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 1);
		intent.putExtra("choiceType", 1);
		intent.putExtra("titlestr", "选择转交对象");
		String current_id = getCurrentUser().getId();
		ArrayList<String> filterUsers=new ArrayList<String>(1);
		filterUsers.add(current_id);
		intent.putStringArrayListExtra("filterUidList", filterUsers);
		intent.putExtra("hide_noactive", true);
		startActivityForResult(intent,11);
	}

	/**
	 * Opens the single-target picker; the chosen group or user returns with request code 22 and is
	 * forwarded a card message.
	 */
	private void cc(){
		Intent intent=new Intent(mContext, SelOneActivity.class);
		intent.putExtra("titlestr", "选择转发对象");
		intent.putExtra("cc_approve", true);
		startActivityForResult(intent, 22);
	}

	/**
	 * Shows a non-cancelable toast-style dialog that runnable dismisses after 2000ms; it replaces
	 * dlg, so a delete-dismiss listener must be attached right after this call.
	 */
	protected void success_dialog(String msg) {
		dlg=new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window dlg_win=dlg.getWindow();
		dlg_win.setWindowAnimations(R.style.dialog_style);
		dlg_win.setContentView(R.layout.toast_my);
		if(!isNull(msg)){
			((TextView)dlg_win.findViewById(R.id.title)).setText(msg);
		}
		handler.postDelayed(runnable, 2000);
	}

	
	@Override
	public void onClick(View v) {
		// Until the approval has a server id, every button except back does nothing, because each
		// action needs approve_id.
		boolean can_show=((!isNull(approve_id) && !"-1".equals(approve_id)))?true:false;
		if(can_show || (v.getId()==R.id.button_title_left)){
		switch (v.getId()) {
			case R.id.button_title_left:
				onKeyBack();
				break;
			case R.id.button_title_right:
				showPopupMenu();
				com.umeng.analytics.MobclickAgent.onEvent(mappContext, "approve_detail_more");
				break;
			case R.id.okbtn:
				accept_approve_dialog();
				break;
			case R.id.nookbtn:
				reject_approve_dialog();
				break;
			case R.id.zhuanbtn:
				zhuan();
				break;
			case R.id.chebtn:
				cancel_approve_dialog();
				break;
			case R.id.file_lay:
				gotoFileInfoActivity(v);
				break;
			case R.id.dingcall:
				ApproveUser user=(ApproveUser) v.getTag();
				gotodingcall(user);
				break;
			case R.id.option1_1:
				if(mPopupMenu!=null) {
					mPopupMenu.dimiss();
				}
				cc();
				break;
			case R.id.option1_2:
				if(mPopupMenu!=null) {
					mPopupMenu.dimiss();
				}
				deletedialog();
				break;
			case R.id.button_title_right2:
				cc();
				com.umeng.analytics.MobclickAgent.onEvent(mappContext, "approve_forward");
				break;
			default:
				break;
		}
		}
	}

	private void gotodingcall(ApproveUser user) {
	}

	/**
	 * Opens the attachment viewer. For expense (2) and purchase (4) the clicked view's tag is the
	 * index into baoXiao_list or caiGou_list; other types use the approval's own file. A remote
	 * path becomes the file URL and a local one becomes the local path.
	 */
	private void gotoFileInfoActivity(View view){// 跳转到FileInfoActivity

		Intent intent = new Intent(mContext, FileInfoActivity.class);
		String filePath="";
		String file_name="";
		long file_size=0;
		if(approve_type==2){
			int position=(Integer) view.getTag();
			BaoXiao baoXiao=approvedetail.baoXiao_list.get(position);
			filePath=baoXiao.file_path;
			file_name=baoXiao.file_name;
			file_size=baoXiao.file_size;
		} else if(approve_type==4){
			int position=(Integer)view.getTag();
			CaiGou caiGou=approvedetail.caiGou_list.get(position);
			filePath=caiGou.file_path;
			file_name=caiGou.file_name;
			file_size=caiGou.file_size;
		} else {
			filePath=approvedetail.file_url;
			file_name=approvedetail.file_name;
			file_size=approvedetail.file_size;
		}

		String filepathstr=null;
		if(isUploadedOssFile(filePath)){
			filepathstr="http://oss-files.example/"+filePath;
		}else if(filePath.startsWith("http")){
			filepathstr=filePath;
		}

		String fileDirPath = FileUtil.getFilesPath(mappContext);
		// A placeholder text file in the app's files directory backs the FileMessage; the real
		// name, size and location are set on the message afterwards.
		File fileTxt = new File(fileDirPath, "temp.txt");
		if (!fileTxt.exists()) {
			try {
				fileTxt.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://"+ fileTxt.getAbsolutePath()));
		if (fileMessage != null) {
			fileMessage.setName(file_name);
			if(filepathstr!=null) {
				fileMessage.setFileUrl(Uri.parse(filepathstr));
				fileMessage.setLocalPath(null);
			}else {
				Uri uri=filePath.startsWith("file")?Uri.parse(filePath):Uri.parse("file://"+filePath);
				fileMessage.setLocalPath(uri);
			}
			fileMessage.setSize(file_size);

			Message message = Message.obtain("1", Conversation.ConversationType.GROUP, fileMessage);
			intent.putExtra("FileMessage", fileMessage);
			intent.putExtra("Message", message);
			intent.putExtra("send_uid", approvedetail.post_uid);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Confirmation for deleting; only OK sends the remove request (id 262).
	 */
	private void deletedialog(){
		dlg=new AlertDialog.Builder(this).create();
		//点击空白退出
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window dlg_win=dlg.getWindow();
		dlg_win.setWindowAnimations(R.style.dialog_style);
		dlg_win.setContentView(R.layout.dialog_my4);
		((TextView)dlg_win.findViewById(R.id.msg)).setText("确定删除审批 ？");
		((TextView)dlg_win.findViewById(R.id.cancel)).setText("取消");
		((TextView)dlg_win.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		((TextView)dlg_win.findViewById(R.id.ok)).setText("确定");
		((TextView)dlg_win.findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				delete();
			}
		});
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Withdraw, deal and delete requests block with a progress dialog; the detail load uses
		// the page's own progress bar instead.
		switch (request.getId()) {
		case 219:
		case 220:
		case 262:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 217:
		case 218:
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case 219:
		case 220:
		case 262:
			cancelProgressDialog();
			break;
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		// A cancelled picker does nothing, and in that case super.onActivityResult is not reached.
		if(resultCode!=RESULT_OK)
			return;
		switch (requestCode) {
		case 11://转交
			ArrayList<SimpleUser> add_users=data.getParcelableArrayListExtra("add_users");
			if(add_users!=null && add_users.size()>0){
				zhuanuser=add_users.get(0);
				String current_id=getCurrentUser().getId();
				// Rejects the current user and anyone already in the chain; index 0 of user_list
				// is reported as the poster, any later match as an existing approver. Such returns
				// also skip super.onActivityResult.
				if(zhuanuser.getClient_id().equals(current_id)){
					showToast("不能转交给自己");
					return;
				}
				ArrayList<ApproveUser> approveUsers=approvedetail.user_list;
				int index=0;
				for (ApproveUser approve_user : approveUsers) {
					if(approve_user.uid.equals(zhuanuser.getClient_id())){
						if(index==0)
							showToast("此人是审批发起人,不能转交给他");
						else 
							showToast("此人已经为审批人,不能转交给他");
						return;
					}
					index++;
				}
				zhuan_approve_dialog();
			}
			break;
		case 22://转发
			Group group=(Group)data.getParcelableExtra("selgroup");
			SimpleUser seluser=(SimpleUser) data.getParcelableExtra("seluser");

			ExMessageContent exmes=null;
			JSONObject jsonObject=new JSONObject();
			try {
				// Builds the forwarded card: category "6", id, title, content, and
				// approve_canceled "1" when the status is "3" (withdrawn).
				jsonObject.put("category","6");
				jsonObject.put("approve_id", approve_id);
				jsonObject.put("approve_title", approvedetail.title);
				jsonObject.put("approve_canceled", approvedetail.approve_status.equals("3")?"1":"0");
				if(!isNull(approvedetail.content))
					jsonObject.put("approve_content", approvedetail.content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			exmes = ExMessageContent.obtain( "[审批转发]", jsonObject.toString());
			if(group!=null)
			onMessageForwardOrShare(exmes,group,getCurrentUser().getNickname());
			if(seluser!=null)
			onMessageForwardOrShare(exmes,seluser,getCurrentUser().getNickname());

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showToast(String string) {
		Toast toast=Toast.makeText(mappContext, string, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
	}
	
	private void loadmyImage(UpImages upimages,ImageView iv,int index){
		iv.setVisibility(View.VISIBLE);

		String imgurl=upimages.getimgurl();
		if(!isNull(imgurl)){
			if(!isUploadedOssFile(imgurl) && !imgurl.startsWith("file")&& !imgurl.startsWith("http:")){
				imgurl="file://"+imgurl;
			}
			ImageLoader.getInstance().displayImage(imgurl, iv, newoptions, null);
			imageViews.add(iv);
			iv.setTag(Integer.valueOf(index));
			iv.setOnClickListener(imgclicklistener);
		}
	}

	/**
	 * Dismisses whichever dialog dlg holds at the moment it runs.
	 */
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			if(dlg!=null)
				dlg.dismiss();
		}
	};

	/**
	 * Hides the sending banner; posted 1500ms after a success banner.
	 */
	private Runnable runnable4=new Runnable() {
		@Override
		public void run() {
			setSendingStatus("");
		}
	};

	/**
	 * Scans the latest 200 messages of the "task_message" system conversation. It deletes each
	 * TextMessage whose JSON extra has category 6 and a workid equal to approve_id, so unread
	 * notices for this approval disappear once it is opened.
	 */
	private void clearunreadnum(){
		RongIMClient.ResultCallback<List<Message>> callback=new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> messages) {
				if(messages!=null && messages.size()>0){
					ArrayList<Integer> messageids=new ArrayList<Integer>();
					for (Message message : messages) {
						MessageContent messCon=message.getContent();
						JSONObject jobject=null;
						if(messCon instanceof TextMessage){
							String extra=((TextMessage)messCon).getExtra();
							try {
								// Extras that are missing or not valid JSON are skipped.
								jobject=new JSONObject(extra);
							} catch (Exception e) { }
						}
						if(jobject!=null){
							int type_int=BaseUtil.jsonget_int(jobject, "category");
							// category may be stored as a number or a string; a nonzero int result
							// is used as text, otherwise the string form is read.
							String category= type_int!=0?String.valueOf(type_int):BaseUtil.jsonget_str(jobject, "category");
							if("6".equals(category)){
								String changed_id=BaseUtil.jsonget_str(jobject, "workid");
								if(approve_id.equals(changed_id)) {
									messageids.add(message.getMessageId());
								}
							}
						}
					}
					if(messageids.size()>0){
						int[] msg_ids=new int[messageids.size()];
						int i=0;
						for (Integer msgid : messageids) {
							msg_ids[i]=msgid;
							i++;
						}
						del_msgs(msg_ids);
					}
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) { }
		};
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message",200,callback);
	}

	/**
	 * msgcleaned is set right after the delete call is issued, without waiting for a result, so
	 * onStop will broadcast the change.
	 */
	private void del_msgs(int[] ids) {
		 RongIM.getInstance().deleteMessages(ids, null);
		msgcleaned=true;
	}

	//撤销审批后通知相关审批人
	private void sendText_approve_cancel(String targetid, String headimg, String nickname) {
		ExMessageContent exmes=null;
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("category","6");
			jsonObject.put("approve_id", approve_id);
			if(approve_type==0){
				jsonObject.put("approve_title", approvedetail.title);
			}else if(approve_type==1){
				jsonObject.put("approve_title", "请假");
			}else if(approve_type==2){
				jsonObject.put("approve_title", "报销");
			}else if(approve_type ==3){
				jsonObject.put("approve_title", "公出");
			}else if(approve_type==4){
				jsonObject.put("approve_title", "采购");
			}else if(approve_type==5){
				jsonObject.put("approve_title", "出差");
			}
			jsonObject.put("approve_canceled", "1");
			if(!isNull(approvedetail.content))
				jsonObject.put("approve_content", approvedetail.content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		exmes = ExMessageContent.obtain( "[审批撤销]", jsonObject.toString());
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetid, exmes, "[审批撤销]", null, null, null);
	}

	/**
	 * The options popup (forward, delete) is built once with this activity as its click listener,
	 * so its items arrive in onClick as option1_1 and option1_2. It is shown just below the title
	 * button, shifted up by op_y, or by 30px when op_y is 0.
	 */
	private void showPopupMenu() {
		if(mPopupMenu==null){
			mPopupMenu= new OptionPopupMenu_New(this,2);
			mPopupMenu.setoptiontxt_1("转发");
			mPopupMenu.setoptiontxt_2("删除");
			mPopupMenu.setop1lisner(this);
			mPopupMenu.setop2lisner(this);
		}
		PopupWindow popupwindow=mPopupMenu.getpopwindow();
		if(op_y==0){
			popupwindow.showAsDropDown(option, 0,-30);
		}else{
			popupwindow.showAsDropDown(option, 0,0-op_y);
		}
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		layout.refreshFailed();
	}

	//发布状态提示栏
	private void setSendingStatus(String sendingstatus){

		if("fail".equals(sendingstatus)){
			sendstatuslay.setBackgroundColor(0xffffadad);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("发布失败");
		}else if("sending".equals(sendingstatus)){
			sendstatuslay.setBackgroundColor(0xffff9310);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setVisibility(View.GONE);
			sendstatustxt.setText("发布中...");
		}else if("success".equals(sendingstatus)){
			sendstatuslay.setBackgroundColor(0xff12b594);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("发布成功");
			handler.postDelayed(runnable4, 1500);
		}else {
			sendstatuslay.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses a stored JSON object whose "ccUsers" field holds a JSON array text of people. Empty
	 * input gives null, and a missing or null ccUsers gives an empty list. A parse error returns
	 * whatever entries were read before it.
	 */
	public ArrayList<Ccpersion> changeJsonToArray(String persionsJson){
		log_w("TaskInfo changeJsonToArray  Json = "+persionsJson);
		ArrayList<Ccpersion> ccpersions=null;
		if (TextUtils.isEmpty(persionsJson)){
			return null;
		}
		ccpersions = new ArrayList<Ccpersion>();
		try {
			String ccUsersStr=null;
			JSONObject rootobj = new JSONObject(persionsJson);
			if(!rootobj.isNull("ccUsers")){
				ccUsersStr=rootobj.getString("ccUsers");

			JSONArray jsonArray =  new JSONArray(ccUsersStr);
			int array_size=jsonArray.length();
			for(int i=0;i<array_size;i++) {
				JSONObject persionjobj=jsonArray.getJSONObject(i);
				Ccpersion mpersion=new Ccpersion(persionjobj);
				ccpersions.add(mpersion);
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ccpersions;
	}

	/**
	 * The second argument is the mode from handlerSpanable. Mode 1 shows all five actions and
	 * calls a number starting with 1 and longer than ten digits a mobile number. Mode 2 hides the
	 * first two actions for a landline with an area code.
	 */
	private void showSpanPopupMenu(String character, int charSequence) {
		if(mSpanPopupMenu==null){
			mSpanPopupMenu=new SpanablePopupMenu(this);
		}
		if(charSequence==1) { //电话
			mSpanPopupMenu.setSpantext(character);
			if(character.startsWith("1") && character.length()>10){
				mSpanPopupMenu.setMaybetext("可能是一个手机号或瞄瞄号，您可以:");
			}else {
				mSpanPopupMenu.setMaybetext("可能是一个电话号码或瞄瞄号，您可以:");
			}
			mSpanPopupMenu.setbt1visable(View.VISIBLE);
			mSpanPopupMenu.setbt2visable(View.VISIBLE);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}else if(charSequence==2){
			mSpanPopupMenu.setSpantext(character);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			mSpanPopupMenu.setbt1visable(View.GONE);
			mSpanPopupMenu.setbt2visable(View.GONE);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}
		mSpanPopupMenu.show();
	}

	/**
	 * 转发消息
	 */
	private boolean onMessageForwardOrShare(MessageContent messageContent,BaseRequest shareTarget,String senderName) {
		// The preview text is the message's own content for text and card messages, or a picture
		// label for images.
		String name= "";
		if (messageContent instanceof TextMessage) {
			name = ((TextMessage) messageContent).getContent();
		} else if (messageContent instanceof ExMessageContent) {
			name = ((ExMessageContent) messageContent).getContent();
		} else if (messageContent instanceof ImageMessage) {
			name = "[图片]";
		}

		//向目标发送消息
		if(shareTarget instanceof Group){
			final Group mGroup=(Group)shareTarget;
			RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, mGroup.getGroup_id(), messageContent, senderName+":"+name , null, new RongIMClient.SendMessageCallback() {
				@Override
				public void onError(final Integer messageId, RongIMClient.ErrorCode e) {
					if(hasNetWork()) {
						ToastUtil.showToast(mContext, R.string.forward_message_faild);
					}else {
						ToastUtil.showToast(mappContext,"无网络连接，请检查网络设置");
					}
				}

				@Override
				public void onSuccess(final Integer messageId) {
					success_dialog(getResources().getString(R.string.forward_message_success));

					RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, mGroup.getGroup_id(), new RongIMClient.ResultCallback<Conversation>() {
						@Override
						public void onSuccess(Conversation conversation) {
							if (conversation.getUnreadMessageCount() == 0 && conversation.getLatestMessageId() == messageId) {
								RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, mGroup.getGroup_id(), null);
							}
						}
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}
					});
				}
			},null);
		}else if(shareTarget instanceof SimpleUser){
			final SimpleUser user=(SimpleUser) shareTarget;
			RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, user.getClient_id(), messageContent, name, null, new RongIMClient.SendMessageCallback() {
				@Override
				public void onError(final Integer messageId, RongIMClient.ErrorCode e) {
					if(hasNetWork()) {
						ToastUtil.showToast(mContext, R.string.forward_message_faild);
					}else {
						ToastUtil.showToast(mappContext,"无网络连接，请检查网络设置");
					}
				}

				@Override
				public void onSuccess(final Integer messageId) {
					success_dialog(getResources().getString(R.string.forward_message_success));

					RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, user.getClient_id(), new RongIMClient.ResultCallback<Conversation>() {
						@Override
						public void onSuccess(Conversation conversation) {
							if (conversation.getUnreadMessageCount() == 0 && conversation.getLatestMessageId() == messageId) {
								RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, user.getClient_id(), null);
							}
						}
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}
					});
				}
			},null);
		}

		// The result is always true, whatever the send outcome.
		return true;
	}


}
