/*
 * Shows the apps passed in through the intent as a four-column grid that can be reordered by
 * dragging, and opens the matching feature when a tile is tapped. Tapping the edit toggle switches
 * edit mode on and off; switching it off saves the comma-joined app ids and copies the current
 * list into done_items. On finish, if that copy's joined names differ from those captured at
 * start, the list is returned as the activity result. Attendance and 盯盘 taps first make a server
 * request (421 and 497), and the reply picks the next screen. A local broadcast on team creation
 * closes the page.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AppAdapter;
import org.lanvavo.dingwork.attendance.AttendanceManagementActivity;
import org.lanvavo.dingwork.attendance.AttendanceTypeChooseActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.ding_cloud_disk.activity.DingCloudDiskProtocolActivity;
import org.lanvavo.dingwork.entity.App;
import org.lanvavo.dingwork.infostream.helper.ItemDragHelperCallback;
import org.lanvavo.dingwork.util.AppUtil;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 应用列表页，支持拖拽排序并进入各个应用
 */
public class ApplicationListActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Set by findView and used by init and onClick; init needs it already assigned, and this class
     * never calls findView itself.
     */
    private RecyclerView mRecy;
    private TextView editBtn, editHint;
    
    private ImageButton back;
    private Button right;
    private TextView title;

    //标记是否进入了编辑模式，默认是不进入
    private boolean isEditMode;
    
    private BroadcastReceiver mReceiver;
    /**
     * The same list instance is handed to AppAdapter, and the save step in onClick reads its
     * order, so it must not be replaced after init.
     */
    private ArrayList<App> items;
    /**
     * Stays null until edit mode has been switched off once; finish only sets a result when this
     * holds items.
     */
    private ArrayList<App> done_items;

    private AppAdapter adapter;
    private GroupListDBClient mGroupClient;
    /**
     * App names joined with no separator at startup, compared in finish to tell whether the order
     * changed.
     */
    private String initIds;
    
    /**
     * Pending counts and latest-item texts from the caller, passed unchanged to whichever 盯盘
     * screen is opened.
     */
    private int mnote_num, mtask_num, mapprove_num, mreport_num, mokr_num, mgg_num, mvote_num;
    private String mlast_note_str, mlast_task_str, mlast_approve_str, mlast_report_str, mlast_okr_str, mlast_vote_str, mlast_gg_str;
    
    /**
     * Gates the 盯盘 tile; it stays false unless the caller sets the extra, and then the tap only
     * closes this page.
     */
    boolean loadedallworks = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, so findViewById in findView can find views
        // that exist.
        setContentView(R.layout.application_list);
        super.onCreate(savedInstanceState);
        mGroupClient = GroupListDBClient.get(mappContext);
        // init dereferences items and mRecy, so getExras and findView must have run by this point.
        init();
    }

    private void init() {
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        mRecy.setLayoutManager(mLayoutManager);

        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecy);
        adapter = new AppAdapter(this, itemTouchHelper, items,mRecy);
        mRecy.setAdapter(adapter);
       
        adapter.setOnMyChannelItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App data = (App) v.getTag(R.id.TAG);
                clickItem(data);
            }
        });
        
        // Example: items named 记事 then 任务 give "记事任务"; finish builds the same kind of string from
        // done_items.
        initIds = "";
        for(App green : items){
        	initIds = initIds + green.getApp_name();
        }
        
        //广播接受者，团队创建成功后关闭本页
        IntentFilter filter = new IntentFilter("org.lanvavo.dingwork.company.create");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Registered with the local manager, so only broadcasts sent through LocalBroadcastManager
        // in this process arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }
    
    private void handleEvent(Intent intent){
    	String action = intent.getAction();
    	// Only intents matching the filter's single action reach here, so action is never null and
    	// the string switch is safe from that.
    	switch(action){
    	case "org.lanvavo.dingwork.company.create"://创建团队成功
    		this.finish();
    		break;
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppUtil.clear();
        if (mReceiver != null){
        	LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void finish(){
    	// When edit mode was never switched off, the page closes without setting any result.
    	if(null == done_items || done_items.isEmpty()){
            super.finish();
            return;
        }
        String finalIds = "";
        for(App green : done_items){
        	finalIds = finalIds + green.getApp_name();
        }
        // Only names are compared, so any change of order counts. Example: "记事任务" becomes "任务记事"
        // after a swap, and the list is returned with RESULT_OK. Dragging back to the start order
        // gives an equal string, and no result is set.
        if(!finalIds.equals(initIds)){
        	Intent data = new Intent();
            data.putParcelableArrayListExtra("apps",done_items);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
    
    @Override
    protected boolean onKeyBack() {
        // Back goes through finish so the changed-order result is still delivered; returning true
        // consumes the key.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        // temp1 is the hint shown during edit mode and temp2 is the edit toggle; onClick matches
        // R.id.temp2.
        editHint = (TextView) findViewById(R.id.temp1);
        editBtn = (TextView) findViewById(R.id.temp2);
        mRecy = (RecyclerView) findViewById(R.id.recyclerview);
    }

	@Override
    protected void getExras() {
    	//从列表中获取数据
    	items = mIntent.getParcelableArrayListExtra("apps");
    	
    	//各类待办数量，进入盯盘时传递
    	mnote_num = getIntent().getIntExtra("mnote_num", 0);
    	mtask_num = getIntent().getIntExtra("mtask_num", 0);
    	mapprove_num = getIntent().getIntExtra("mapprove_num", 0);
    	mreport_num = getIntent().getIntExtra("mreport_num", 0);
    	mokr_num = getIntent().getIntExtra("mokr_num", 0);
    	mgg_num = getIntent().getIntExtra("mgg_num", 0);
    	mvote_num = getIntent().getIntExtra("mvote_num", 0);
    	//各类待办的最近一条内容，进入盯盘时传递
    	mlast_note_str = getIntent().getStringExtra("mlast_note_str");
    	mlast_task_str = getIntent().getStringExtra("mlast_task_str");
    	mlast_approve_str = getIntent().getStringExtra("mlast_approve_str");
    	mlast_report_str = getIntent().getStringExtra("mlast_report_str");
    	mlast_okr_str = getIntent().getStringExtra("mlast_okr_str");
    	mlast_vote_str = getIntent().getStringExtra("mlast_vote_str");
    	mlast_gg_str = getIntent().getStringExtra("mlast_gg_str");
    	//是否已加载全部工作数据
    	loadedallworks = getIntent().getBooleanExtra("loadedallworks", false);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        title.setText("应用");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest dataEntity) {
        // Requests 421 and 497 open a progress dialog here, and callAfterDataBack closes it for
        // the same ids; an id added to one switch must be added to the other.
        int id = dataEntity.getId();
        switch (id) {
            case 421://获取考勤数量
                showProgressDialog("请稍后");
                break;
            case 497://查询盯盘协议状态
                showProgressDialog("正在进入盯盘");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest dataEntity) {
        int id = dataEntity.getId();
        switch (id) {
            case 421://获取考勤数量
                cancelProgressDialog();
                break;
            case 497:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void callBackForServerSucess(HttpRequest dataEntity,
                                        BaseResult result) {
        switch (dataEntity.getId()) {

            case 366:
                MResult infoResult = (MResult) result;
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest dataEntity,
                                        BaseResult result) {
        // Only attendance-count failures show the server message; a failed 497 request gives no
        // feedback here.
        if (dataEntity.getId() == 421) {
            ToastUtil.showToast(mappContext, result.getMsg());
        } 
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.temp2:
            	isEditMode = !isEditMode;
            	if(isEditMode){
            		editBtn.setText("完成");
            		// The adapter is told about the mode change; clickItem separately ignores taps
            		// while isEditMode is true.
            		adapter.startEditMode(mRecy);
            		editHint.setVisibility(View.VISIBLE);
            	}else{
            		editBtn.setText("编辑");
            		adapter.cancelEditMode(mRecy);
                    editHint.setVisibility(View.GONE);
                    // Joins ids with commas and no trailing comma: ids 3, 7, 9 give "3,7,9", one
                    // app gives "3", and an empty list gives "".
                    int count = 0;
                    int size = items.size();
                    String ids = "";
                	if(!items.isEmpty()){
                		for(App channel : items){
                			if(count<size-1){
                				ids = ids + channel.getApp_id() + ",";
                			} else {
                				ids = ids + channel.getApp_id();
                			}
                			count++;
                		}
                	}
                	// Stores the new order on the application object's saveAppOrder whether or not
                	// it changed.
                	getApplicationContext().saveAppOrder(ids);//保存应用顺序
                	// A fresh copy, so items moved later while editing do not change what finish
                	// returns until edit mode is switched off again.
                	done_items = new ArrayList<App>(); 
                	done_items.addAll(items);
                	MobclickAgent.onEvent(mContext, "apps_save") ;
            	}
            	break;
        }
    }
    
    private void clickItem(App data) {
    	// Taps are ignored while editing, so tapping tiles during rearranging does not open apps.
    	if(isEditMode){
    		return;
    	}
    	// 点击某个应用的处理
		String appName = data.getApp_name();
		HashMap<String, String> map = new HashMap<>();
    	switch (appName) {
    	case "记事":
    		AppUtil.sendNote(mContext);
    		break;
    	case "任务":
    		AppUtil.sendTask(mContext, getCurrentUser());
    		break;
    	case "请假":
    		AppUtil.chooseApproveGroup(mContext, getCurrentUser().getId(), 1, "请假");
    		break;
    	case "审批":
    		AppUtil.chooseApproveGroup(mContext, getCurrentUser().getId(), 0, "通用审批");
    		break;
    	case "公出":
    		AppUtil.chooseApproveGroup(mContext, getCurrentUser().getId(), 3, "公出");
    		break;
    	case "加班":
    		AppUtil.chooseApproveGroup(mContext, getCurrentUser().getId(), 6, "加班");
    		break;
    	case "出差":
    		AppUtil.chooseApproveGroup(mContext, getCurrentUser().getId(), 5, "出差");
    		break;
    	case "请款":
    		AppUtil.chooseApproveGroup(mContext, getCurrentUser().getId(), 7, "请款");
    		break;
    	case "报销":
    		AppUtil.chooseApproveGroup(mContext, getCurrentUser().getId(), 2, "报销");
    		break;
    	case "采购":
    		AppUtil.chooseApproveGroup(mContext, getCurrentUser().getId(), 4, "采购");
    		break;
    	case "通用审批":
    		AppUtil.chooseApproveGroup(mContext, getCurrentUser().getId(), 0, "通用审批");
    		break;
    	case "考勤":
    	case "设置考勤":
    		// The screen to open is chosen later, when request 421 answers in
    		// callBackForServerData.
    		getAttendanceSignNumber();
    		BaseUtil.setUmengEvent(mappContext, "480_kaoqin_setting", "entry", "bangong_630");
    		break;
    	case "人员定位":
    		AppUtil.location(mContext);
    		break;
    	case "客户管理":
    		// The preference flag is written before navigating, so the target sees it already set.
    		PreferenceUtil.putBoolean2(this, "customer_app_red", true);
    		BaseUtil.setUmengEvent(mappContext, "crm_addcustomer_office");//从工作台-应用处进入
    		AppUtil.customer(mContext, getCurrentUser().getId());
    		break;
    	case "签到":
    		AppUtil.sendQianDao(mContext, getCurrentUser().getId());
    		break;
    	case "盯盘":
    		// Without loaded data the page toasts, closes with a slide animation, and returns,
    		// skipping the protocol check.
    		if (!loadedallworks) {
                ToastUtil.showToast(mappContext, "正在加载数据，请稍候!");
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.none);
                return;
            }
    		/*已同意盯盘协议则直接进入盯盘，否则先向服务端查询协议状态*/
    		getDingProtocol();
    		break;
    	case "汇报":
    		AppUtil.sendReport(mContext, getCurrentUser().getId());
    		// The map is shared by all cases but only filled by the ones that log it; the OKR and
    		// vote cases log under the same event name as the notice case.
    		map.put("entry", "today_apps");//通过常用应用进入采集
    		MobclickAgent.onEvent(mappContext, "workreport", map);
            break;
    	case "发布公告":
    		AppUtil.sendGongGao(mContext,  getCurrentUser().getId());
    		map.put("entry", "today_apps");//通过常用应用进入采集
    		MobclickAgent.onEvent(mappContext, "workgroup_notice",map);
            break;
    	case "设置OKR":
    		PreferenceUtil.putBoolean2(this, "action.showokr", true);
    		AppUtil.sendOKR(mContext,  getCurrentUser().getId());
    		map.put("entry", "today_apps");//通过常用应用进入采集
    		MobclickAgent.onEvent(mappContext, "workgroup_notice",map);
            break;
    	case "发起投票":
    		PreferenceUtil.putBoolean2(this, "action.showtp", true);
    		AppUtil.sendVote(mContext,  getCurrentUser().getId());
    		map.put("entry", "today_apps");//通过常用应用进入采集
    		MobclickAgent.onEvent(mappContext, "workgroup_notice",map);
            break;
        }
	}

    private void getDingProtocol(){
    	// Fast path: a per-user consent flag cached earlier skips the server and also sets the
    	// shared "isAgreeDingDiskProtocol" flag to "1".
    	if(PreferenceUtil.getBoolean2(this, "Has_Agree_DingDiskProtocol_" + getCurrentUser().getId())){/*已同意*/
			PreferenceUtil.putString2(mappContext, "isAgreeDingDiskProtocol", "1");
    		gotoDingDisk();
    	}else{
			HashMap<String, String> map = new HashMap<>();
			map.put("user_id", getCurrentUser().getId());
			// The parsed result is not used here; callBackForServerData case 497 reads the raw
			// reply string.
			getDataFromServer(new HttpRequest(497, "https://pan.app.example//app/agreement/agreementDetail", map) {
				@Override
				public BaseResult parse(JSONObject t) throws DataParseException {
					return new BaseResult(t);
				}
			});
		}
    }

    private void getAttendanceSignNumber() {
        // The URL and the signing parameters are both built from the same path, and user_id is
        // added after signing data is set.
        String attendanceTypeUrl = addWebSignService("settings/schedule/number");
        HashMap<String, String> maps = new HashMap<String, String>();
        maps = setSignCommonData(maps, "settings/schedule/number");
        maps.put("user_id", getCurrentUser().getId());
        // Wraps the reply in an MResult; callBackForServerData case 421 parses the raw string
        // instead.
        getDataFromServer(new HttpRequest(421, attendanceTypeUrl, maps) {
            @Override
            public Object parse(JSONObject t) throws DataParseException {
                return new MResult<BaseResult>(t) {
                    @Override
                    public BaseResult parse(JSONObject t) throws DataParseException {
                        return new BaseResult(t);
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerData(HttpRequest dataEntity, String result) {
        int id = dataEntity.getId();
        switch (id) {
            case 421:
                parseAttendanceNumberData(result, dataEntity);
                break;
            case 497://盯盘协议状态返回
            	try {
                    JSONObject jsonObject = new JSONObject(result);
                    // errcode 0 means success; a null "data" then leads to no navigation and no
                    // toast.
                    int errcode = jsonObject.getInt("errcode");
                    if (errcode == 0) {
                        if (!jsonObject.isNull("data")){
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // A missing consent field counts as "0", so the user is sent to the
                            // protocol screen.
                            String isAgree = "0";
                            if (!dataObject.isNull("consent")){
                                isAgree = dataObject.getString("consent");
                            }
                            // On consent the per-user flag is cached, so the next tap takes the
                            // fast path in getDingProtocol.
                            if ("1".equals(isAgree)){/*已经同意盯盘协议，进入盯盘*/
                    			PreferenceUtil.putBoolean2(this, "Has_Agree_DingDiskProtocol_" + getCurrentUser().getId(), true);
                				PreferenceUtil.putString2(this, "isAgreeDingDiskProtocol", "1");
                				gotoDingDisk();
                            } else {
                    			PreferenceUtil.putString2(this, "isAgreeDingDiskProtocol", "0");
                    			// The protocol screen gets the same fourteen extras as
                    			// gotoDingDisk plus goAll set to true.
                    			Intent i = new Intent(this, DingCloudDiskProtocolActivity.class);
                    			i.putExtra("mnote_num", mnote_num);
                    	    	i.putExtra("mtask_num", mtask_num);
                    	    	i.putExtra("mapprove_num", mapprove_num);
                    	    	i.putExtra("mreport_num", mreport_num);
                    	    	i.putExtra("mokr_num", mokr_num);
                    	    	i.putExtra("mgg_num", mgg_num);
                    	    	i.putExtra("mvote_num", mvote_num);
                    	    	i.putExtra("mlast_note_str", mlast_note_str);
                    	    	i.putExtra("mlast_task_str", mlast_task_str);
                    	    	i.putExtra("mlast_approve_str", mlast_approve_str);
                    	    	i.putExtra("mlast_report_str", mlast_report_str);
                    	    	i.putExtra("mlast_okr_str", mlast_okr_str);
                    	    	i.putExtra("mlast_vote_str", mlast_vote_str);
                    	    	i.putExtra("mlast_gg_str", mlast_gg_str);
                    	    	i.putExtra("goAll", true);
                    	    	this.startActivity(i);
                            }
                        }
                    } else {
            			// Any nonzero errcode clears the shared agree flag and shows the server
            			// msg, or a fixed retry message when msg is null.
            			PreferenceUtil.putString2(this, "isAgreeDingDiskProtocol", "0");
                        ToastUtil.showToast(this, jsonObject.isNull("msg") ? "确认身份失败，请重试" : jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; the user sees no message and stays on this
                    // page.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }
    
    private void gotoDingDisk(){
    	// Passes all seven counts and seven latest-item texts unchanged to WorkStoreActivity.
    	Intent i = new Intent(this, WorkStoreActivity.class);
    	i.putExtra("mnote_num", mnote_num);
    	i.putExtra("mtask_num", mtask_num);
    	i.putExtra("mapprove_num", mapprove_num);
    	i.putExtra("mreport_num", mreport_num);
    	i.putExtra("mokr_num", mokr_num);
    	i.putExtra("mgg_num", mgg_num);
    	i.putExtra("mvote_num", mvote_num);
    	i.putExtra("mlast_note_str", mlast_note_str);
    	i.putExtra("mlast_task_str", mlast_task_str);
    	i.putExtra("mlast_approve_str", mlast_approve_str);
    	i.putExtra("mlast_report_str", mlast_report_str);
    	i.putExtra("mlast_okr_str", mlast_okr_str);
    	i.putExtra("mlast_vote_str", mlast_vote_str);
    	i.putExtra("mlast_gg_str", mlast_gg_str);
    	this.startActivity(i);
    }

    private void parseAttendanceNumberData(String result, HttpRequest dataEntity) {
        try {
            JSONObject attendanceobject = new JSONObject(result);
            int jsonObjectCode = attendanceobject.getInt("errcode");
            // Navigation needs errcode 0 and "data" to be an object holding "number"; any missing
            // step leaves the user on this page silently.
            if (jsonObjectCode == 0) {
                if (attendanceobject.has("data")){
                    if (attendanceobject.get("data") instanceof JSONObject){
                        JSONObject jsonObject = attendanceobject.getJSONObject("data");
                        if (jsonObject.has("number")){
                            int attendNumber = jsonObject.getInt("number");
                            // Example: number 0 opens attendance type selection, and any other
                            // value, such as 3, opens attendance management.
                            if (attendNumber == 0){ /*如果返回0，进入考勤类型选择页面*/
                                startActivity(new Intent(this, AttendanceTypeChooseActivity.class));
                                this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } else { /*已有考勤设置，进入考勤管理*/
                                Intent intent = new Intent(mappContext, AttendanceManagementActivity.class);
                                intent.putExtra("has_bottom_line", false);
                                intent.putExtra("sign_type", 12);
                                intent.putExtra("entrance", "4");//通过常用应用入口进入
                                startActivity(intent);
                                this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }
                    }
                }
            } else {
                // On error the "data" value is shown as the message, or "请求失败" when there is no
                // data.
                ToastUtil.showToast(this, !attendanceobject.has("data") ? "请求失败" : attendanceobject.getString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
