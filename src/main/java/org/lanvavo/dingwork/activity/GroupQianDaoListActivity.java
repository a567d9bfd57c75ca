/*
 * Shows, for one work group and one date, which members signed in and which did not. onResume
 * loads the group's members once, from the local user database or else from the server (request
 * 123), and the member response chains into the sign-in request (182) for sign_date. Each sign-in
 * response replaces qianList, and filllist then rebuilds the header (counts plus a grid of members
 * without a sign-in) and the list. Picking a date, pulling to refresh, or an OK result from the
 * sign-in screen all re-run getSignList. SetHeadinfo reads alluserList and qianList together, so
 * both must be loaded before it runs.
 */
package org.lanvavo.dingwork.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.GroupQiandaoListAdapter;
import org.lanvavo.dingwork.adapter.GroupmemGridAdapter2;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.QianDao;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.MyGridView;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class GroupQianDaoListActivity extends BaseActivity {


	private ImageButton back;
	private ImageButton right;
	private XtomListView mListView;
	private ProgressBar progressbar;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	private GroupQiandaoListAdapter adapter;
	private AllUserDBClient alluserdb;
	
	private String workgroup_id; 
	private Group groupinfo;
	/**
	 * Shared by both adapters so they can look up names from the application-level note names.
	 */
	private ArrayList<NoteName> note_names;
	/**
	 * All members of the group; null until the first onResume loads it, and that null check keeps
	 * it from being loaded again on later resumes.
	 */
	private ArrayList<SimpleUser>  alluserList;
	/**
	 * Members with no sign-in on sign_date; the same list is cleared and refilled so the grid
	 * adapter built on it sees new contents after notifyDataSetChanged.
	 */
	private ArrayList<SimpleUser> userList;
	/**
	 * Sign-ins for sign_date, replaced on each request 182 response and then pruned in
	 * SetHeadinfo.
	 */
	private ArrayList<QianDao> qianList;
	/**
	 * Sent with every sign-list request and shown in the header; Datelistener builds it as
	 * year-month-day with two-digit month and day.
	 */
	private String sign_date;
	private TextView emptyview;
	
	private View mheadview;
	private TextView daytxt;
	private TextView noqianTx;
	private TextView qiannum;
	private MyGridView gridview;
	private GroupmemGridAdapter2 gridadapter;
	private ImageView selday;
	private int all_num;
	private int qian_num;
	/**
	 * Grid columns, computed once in onCreate from the screen width.
	 */
	private int column_num;

	private Button qdbtn;
	private TextView exportQdList;
	private TextView guiji;


	/**
	 * Avatar click in the not-signed-in grid; gotohistory reads the member from the view's tag.
	 */
	private OnClickListener imglisener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			gotohistory(v);
		}
	};
	/**
	 * Opens a member's sign-in history without a date, while moreclicklistener below also passes
	 * sign_date.
	 */
	private OnClickListener imgclicklistener2=new OnClickListener() {
		@Override
		public void onClick(View v) {
			QianDao qiandao=(QianDao)v.getTag();
			Intent mintent =new Intent(mContext, QianDaoHisActivity.class);
			mintent.putExtra("workgroup_id", workgroup_id);
			mintent.putExtra("member_id", qiandao.uid);
			mintent.putExtra("nickname", qiandao.nickname);
			startActivity(mintent);
		}
	};

	private OnClickListener moreclicklistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			QianDao qiandao=(QianDao)v.getTag();
			Intent mintent =new Intent(mContext, QianDaoHisActivity.class);
			mintent.putExtra("workgroup_id", workgroup_id);
			mintent.putExtra("member_id", qiandao.uid);
			mintent.putExtra("nickname", qiandao.nickname);
			mintent.putExtra("sign_date", sign_date);
			startActivity(mintent);
		}
	};
	
	private OnClickListener dataclick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			showdatadialog();
		}
	};
	
	/**
	 * monthOfYear is zero-based, so one is added before padding; for example monthOfYear 2 and
	 * dayOfMonth 5 become "03" and "05".
	 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			int month=monthOfYear+1;
			String m;
			String d;
			if(month<10){
				m="0"+String.valueOf(month);
			}else{
				m=String.valueOf(month);
			}
			if(dayOfMonth<10){
				d="0"+String.valueOf(dayOfMonth);
			}else{
				d=String.valueOf(dayOfMonth);
			}
			sign_date=String.valueOf(year)+"-"+m+"-"+d;
			updateDate();
		}
		// Shows the progress bar and hides the sign-in button before the request;
		// callAfterDataBack hides the progress bar again.
		private void updateDate() {
			progressbar.setVisibility(View.VISIBLE);
			qdbtn.setVisibility(View.INVISIBLE);
			getSignList();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupqianlist);
		super.onCreate(savedInstanceState);
		note_names= getApplicationContext().getnote_names();
		// If sign_date is still empty here, it falls back to a value built from the current
		// calendar.
		if(isNull(sign_date)){
			sign_date=BaseUtil.TransData(Calendar.getInstance());
		}
		calculatenum();
		alluserdb=AllUserDBClient.get(mappContext, getCurrentUser().getId());
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// With cached members the sign list is requested directly; otherwise the member request
		// runs first and its success callback requests the sign list.
		if(alluserList==null){
			alluserList=alluserdb.getGroupUers_s(getCurrentUser().getId(), workgroup_id);
			if(alluserList!=null&&alluserList.size()>0){
				getSignList();
			}else{
				getClientList();
			}
		}


	}

	@Override
	protected void onDestroy() {
		progressbar=null;
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	//获取群详情、群的id和签到日期
	@Override
	protected void getExras() {
		// groupinfo must be in the intent; a missing extra makes the next line throw.
		groupinfo=mIntent.getParcelableExtra("groupinfo");
		workgroup_id=groupinfo.getGroup_id();
		sign_date=mIntent.getStringExtra("sign_date");

	}
	
	// 签到界面返回时，刷新签到列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only an OK result for request code 1, the sign-in screen started by qdbtn, reloads the
		// list.
		if(resultCode != RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
			case 1:
				getSignList();
				break;

			default:
				break;
		}
	}
	
	private void getSignList(){
		// Request id 182 routes the response to the case-182 branches of the callbacks; each item
		// is parsed into a QianDao.
		String url=addSysWebService("system_service.php?action=get_workgroup_sign_list");
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("token", getCurrentUser().getToken());
		requestData.put("workgroup_id", workgroup_id);
		requestData.put("sign_date", sign_date);
		Log.d("qiandao_111", "workgroup_id:"+workgroup_id+",sign_date:"+sign_date);
		getDataFromServer(new HttpRequest(182, url, requestData) {
			@Override
			public MResult<QianDao> parse(JSONObject jsonObject)
					throws DataParseException {
				Log.d("qiandao_jsonObject", jsonObject.toString());
				return new MResult<QianDao>(jsonObject) {
					@Override
					public QianDao parse(JSONObject jsonObject)
							throws DataParseException {
						return new QianDao(jsonObject);
					}
				};
			}
		});
	}
	
	/**
	 * Request id 123; on success the members are stored and the sign list is requested.
	 */
	private void getClientList(){
		String url=addSysWebService("system_service.php?action=get_workgroup_member_list");
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("token", getCurrentUser().getToken());
		requestData.put("workgroup_id", workgroup_id);
		getDataFromServer(new HttpRequest(123, url, requestData) {
			@Override
			public MResult<SimpleUser> parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<SimpleUser>(jsonObject) {
					@Override
					public SimpleUser parse(JSONObject jsonObject)
							throws DataParseException {
						return new SimpleUser(jsonObject);
					}
				};
			}
		});
	}
	

	/**
	 * The header is inflated and added once, before filllist first sets the adapter, which older
	 * ListView versions require; later calls only refresh its contents.
	 */
	private void addHeadView(){
		if(mheadview==null){
			mheadview=LayoutInflater.from(mContext).inflate(R.layout.head_group_qiandao, null);
			findHeadView(mheadview);
			SetHeadinfo();
			mListView.addHeaderView(mheadview);
		}else{
			SetHeadinfo();
		}
	}
	
	private void findHeadView(View view){
		daytxt=(TextView)view.findViewById(R.id.daytxt);
		qiannum=(TextView)view.findViewById(R.id.qiannum);
		noqianTx=(TextView)view.findViewById(R.id.noqian);
		gridview=(MyGridView)view.findViewById(R.id.gridview);
		selday=(ImageView)view.findViewById(R.id.selday);
	}
	
	private void SetHeadinfo(){
		if(userList==null){
			userList=new ArrayList<SimpleUser>();
		}else{
			userList.clear();
		}
		
		// Copies the member's nickname and avatar onto the matching sign-in; a member with no
		// match goes to userList. Cost grows with members times sign-ins.
		for(SimpleUser user:alluserList){
			boolean hasqiandao=false;
			for(QianDao qiandao:qianList){
				if(qiandao.uid.equals(user.getClient_id())){
					qiandao.nickname=user.getNickname();
					qiandao.avatar=user.getAvatar();
					
					hasqiandao=true;
					break;
				}
			}
			if(!hasqiandao){
				userList.add(user);//gridview中不在qiandaolist里面，就是还没签到的
			}
		}
		// Sign-ins whose nickname is still empty after matching are dropped. Indices are removed
		// from highest to lowest so earlier removals don't shift later ones, e.g. [1, 3] removes 3
		// then 1.
		ArrayList<Integer> delindexs=new ArrayList<Integer>();
		int index=0;
		for(QianDao qiandao:qianList){
			if(isNull(qiandao.nickname)){
				delindexs.add(index);
			}
			index++;
		}
		int delsize=delindexs.size();
		if(delsize>0){
			for(int t=delsize-1;t>=0;t--){
				// Unboxing to int makes remove take an index; passing the Integer would call
				// remove(Object) and remove nothing.
				int o = delindexs.get(t);
				qianList.remove(o);
			}
		}
		
		daytxt.setText(sign_date);
		all_num=alluserList.size();
		qian_num=qianList.size();
		// For example, 4 of 10 members signed in gives "(4/10)" and "未签到 (6/10)"; when the counts
		// are equal the grid and its label are hidden.
		String qiannumstr="("+String.valueOf(qian_num)+"/"+String.valueOf(all_num)+")";
		qiannum.setText(qiannumstr);
		int nottime=all_num-qian_num;
		if(qian_num==all_num){
			noqianTx.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
		}else{
			noqianTx.setText("未签到 ("+nottime+"/"+all_num+")");
			noqianTx.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.VISIBLE);
		}
		selday.setOnClickListener(dataclick);
		fillgridview();
	}
	//根据屏幕宽度，计算gridview一行能够放几个列
	private void calculatenum(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		 int lr_margin=(int)(20*dm.density+0.5);//左右整体margin
		 int imgwidth=(int)(52*dm.density+0.5);//每个图片宽度
		 column_num=(dm.widthPixels-lr_margin)/imgwidth;
	}
	//填充Gridview 没有签到的群成员的头像展示
	private void fillgridview(){
		// The adapter is built once on userList; later calls only notify it, since userList is
		// refilled in place.
		gridview.setNumColumns(column_num);
		if(gridadapter==null){
			gridadapter=new GroupmemGridAdapter2(GroupQianDaoListActivity.this, userList);
			gridadapter.setnote_names(note_names);
			gridadapter.setImgListener(imglisener);
			gridview.setAdapter(gridadapter);
		}else{
			gridadapter.notifyDataSetChanged();
		}
	}

	/**
	 * addHeadView runs before the adapter is updated because SetHeadinfo prunes qianList and sets
	 * qian_num and all_num, which the adapter receives next.
	 */
	private void filllist(){
		log_w("filllist  --");
		this.progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		addHeadView();
		if(adapter==null){
			adapter = new GroupQiandaoListAdapter(GroupQianDaoListActivity.this, qianList, mListView);
			adapter.setnote_names(note_names);
			adapter.setimgListener(imgclicklistener2);
			adapter.setmoreListener(moreclicklistener);
			adapter.setHasAndAllnum(qian_num, all_num);
			this.mListView.setAdapter(adapter);
		}else{
			adapter.setHasAndAllnum(qian_num, all_num);
			adapter.setList(qianList);
			adapter.notifyDataSetChanged();
		}
		
	}
	

	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult baseResult) {
		// The casts match the MResult types built in each request's parse method.
		switch (request.getId()){
		case 123://群成员列表
			alluserList=((MResult<SimpleUser>)baseResult).getObjects();	
			getSignList();
			break;
		case 182://所选日期的签到列表
			qianList=((MResult<QianDao>)baseResult).getObjects();
			filllist();
			break;
		}
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult baseResult) {
		// A server-reported failure for either request shows the server's message and hides the
		// progress bar.
		int id =request.getId();
		switch (id){
		case 123:
		case 182:
			ToastUtil.showToast(mappContext,baseResult.getMsg());
			progressbar.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errorMsg, int id) {
		// Transport failures for either request show a generic network-error toast.
		super.callBackForGetDataFailed(errorMsg, id);
		switch (id){
		case 123:
		case 182:
			ToastUtil.showToast(mappContext, "网络异常");
			progressbar.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	protected void findView() {
		
		mListView=(XtomListView)findViewById(R.id.teammember_listview);
		progressbar=(ProgressBar)findViewById(R.id.teammember_progress);
		title =(TextView)findViewById(R.id.title);
		emptyview=(TextView)findViewById(R.id.emptyview);
		// Shown instead of the list when the adapter has no rows.
		mListView.setEmptyView(emptyview);
		layout=(RefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		qdbtn=(Button)findViewById(R.id.qdbtn);
		exportQdList=(TextView)findViewById(R.id.button_title_export);
		guiji=(TextView)findViewById(R.id.button_title_guiji);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.sigin_history);
		emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content),getResources().getString(R.string.sigin_history)));
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hidden, though it is still wired to open search.
		right.setVisibility(View.INVISIBLE);
		right.setImageResource(R.drawable.title_search);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch();
			}
		});
		// Opens the sign-in screen with request code 1, which onActivityResult matches; the short
		// name is preferred when it is not empty.
		qdbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(mContext,QianDaoActivity.class);
				intent.putExtra("groupid", groupinfo.getGroup_id());
				String short_name=groupinfo.getShort_name();
				if(isNull(short_name)){
					intent.putExtra("groupname", groupinfo.getNickname());
				}else{
					intent.putExtra("groupname", short_name);
				}
				startActivityForResult(intent, 1);
			}
		});
		// Only pull-to-refresh is used; it re-requests the sign list, and load-more is disabled on
		// both the list and the layout.
		mListView.init();
		mListView.setLoadmoreable(false);
		layout.setOnStartListener(new OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getSignList();
			}
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		layout.setLoadmoreable(false);

		exportQdList.setOnClickListener(
				new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							doWhenExportQdBtnClick();
						}
					});
		guiji.setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						doWhenGuijiBtnClick();
					}
				});

	}

	/**
	 * Export type 8; unlike qdbtn, the short name replaces the nickname only when the group type
	 * is 2. An analytics event is recorded after starting the screen.
	 */
	private void doWhenExportQdBtnClick()
	{
		Intent intent = new Intent(this, ExportActivity.class);
		intent.putExtra("export_item_type", 8);
		String groupname = groupinfo.getNickname();
		if (groupinfo.getGroup_type() == 2)
		{
			String short_name = groupinfo.getShort_name();
			if (!isNull(short_name))
			{
				groupname = short_name;
			}
		}
		intent.putExtra("groupname", groupname);
		intent.putExtra("groupid", workgroup_id);
		intent.putExtra("group_fixed", true);
		startActivity(intent);
		MobclickAgent.onEvent(mappContext, "workgroup_homepage_sign_export_excel");
	}

	private void doWhenGuijiBtnClick()
	{

		// Opens the trace screen for this group, passing flags that the trace activity reads.
		Intent intent = new Intent(this, QianDaoTraceActivity.class);
		intent.putExtra("fromqiandao",true);
		intent.putExtra("bshowme",false);
		intent.putExtra("workgroup_id", workgroup_id);
		startActivity(intent);
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 182:
			break;
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 182:
			// Hides the progress bar after sign-list requests return.
			progressbar.setVisibility(View.GONE);
			break;
		}
	}
	

	/**
	 * Expects the view's R.id.TAG tag to hold the SimpleUser of the tapped avatar.
	 */
	public void gotohistory(View view) {
		SimpleUser user=(SimpleUser)view.getTag(R.id.TAG);
		Intent mintent =new Intent(mContext, QianDaoHisActivity.class);
		mintent.putExtra("workgroup_id", workgroup_id);
		mintent.putExtra("member_id", user.getClient_id());
		mintent.putExtra("nickname", user.getNickname());
		startActivity(mintent);
	}
	
	

	private void showdatadialog(){
		// Parses sign_date back into a Calendar; Calendar.MONTH is zero-based, as DatePickerDialog
		// expects, so it is passed through unchanged.
		Calendar calendar2=BaseUtil.TransCalendar2(sign_date);
		int year=calendar2.get(Calendar.YEAR);
		int month=calendar2.get(Calendar.MONTH);
		int date=calendar2.get(Calendar.DATE);
		new DatePickerDialog(this, 
				Datelistener,
				year,
				month,
				date).show();
	}
	
	



	private void gotoSearch() {
		Intent search=new Intent(mappContext, SearchActivity.class);
		startActivity(search);
	}
	

	
	@Override
	public void noNetWork() {
		// Ends a pending pull-to-refresh as failed when there is no network.
		super.noNetWork();
		layout.refreshFailed();
	}

}
