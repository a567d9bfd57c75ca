/*
 * Collects a company name and a creator name, checks them, then saves the creator name as the
 * user's nickname with request 96. Only when that succeeds does it create the company with request
 * 316, using the last location received by broadcast. A successful creation stores the new group
 * and an admin member locally, broadcasts the creation and opens FirstPageActivity. The receiver
 * registered in onCreate supplies the location and a close signal, and it is unregistered in
 * onDestroy. Scrolling past a threshold switches the header between transparent and white.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.userInfoCache.RongUserInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Avatarpath;
import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class CreateCompanyNewUserActivity  extends BaseCompatActivity  implements View.OnClickListener {
    
	private ImageView back;
	private TextView title;
	private EditText edit_companyname; // 公司名称
	private ImageView img_nameclear;
	private EditText edit_companycreator; // 创建者姓名
	private ImageView img_creatorclear;
	private TextView input_remind_tv;
	private TextView input_remind_tv1; 
	private Button next;
	private String companyName;
	private String creatorName;
	private AlertDialog dlg;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private Group addedgroup;
	private String lat ;
	private String lng ;
	private String pos_site ;
	private GroupListDBClient mGroupClient;
	private boolean fromApproveDetails;
	
	/**
	 * One or more CJK ideographs, underscores, ASCII letters or digits. For example "Ab_1"
	 * matches, "A b" fails on the space, and an empty string fails because of the +.
	 */
	private String regular = "^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$";
	
	/**
	 * Returning null keeps the inserted text, and "" drops it. The whole inserted chunk is tested,
	 * so a paste with one disallowed character is dropped entirely. A deletion passes an empty
	 * source, which fails the pattern and returns "", which still deletes.
	 */
	InputFilter filter_speChat = new InputFilter() {  

        @Override  
        public CharSequence filter(CharSequence source, int start,  
                int end, Spanned dest, int dstart, int dend) {  
            if(Pattern.matches(regular, source)){
            	 return null;  
            }else{
            	return "";
            }
           
           
        }  
    };
	
    private String fullname;
    private String nickname;
    private boolean gotoed_selpersion = false;
    LinearLayout topLl;
    /**
     * 105dp converted to pixels is the scroll offset at which the header turns opaque.
     * showStateBar records the current header state so the views change only when the offset
     * crosses the threshold.
     */
    int showStateBarHeight =UIUtils.dip2Px(105);
	boolean showStateBar =false;
    NestedScrollView scrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_company_new_user);
        mGroupClient = GroupListDBClient.get(this);
        mFilter = new IntentFilter("org.lanvavo.dingwork.location");
        mFilter.addAction("org.lanvavo.dingwork.close.buy.approve");
        mReceiver = new BroadcastReceiver() {
    		
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			handleEvent(intent);
    		}
    	};
    	 // Registered on the activity context rather than LocalBroadcastManager, so it must be
    	 // unregistered in onDestroy.
    	 registerReceiver(mReceiver, mFilter);
    	 
    	 // No location is read here. lat, lng and pos_site are filled only when the location
    	 // broadcast reaches handleEvent.
    	 getApplicationContext().nowgetlocation();
    	 
    	 // The character filter runs before the length caps of 20 characters for the company name
    	 // and 11 for the creator name.
    	 edit_companyname.setFilters(new InputFilter[]{filter_speChat,new InputFilter.LengthFilter(20)});
    	 edit_companycreator.setFilters(new InputFilter[]{filter_speChat,new InputFilter.LengthFilter(11)});
    	 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void setStatusBar() {
		// Below API 23 the status bar is left unchanged. From 23 it becomes transparent with light
		// icons, because the header starts transparent.
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);

			setStatusFontColor(false);
		}
	}

	private void setStatusFontColor(boolean dark) {
		// These layout flags let the content draw under the status bar. setStatusBarDarkFont then
		// adds or clears the dark-icon flag.
		int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		systemUiVisibility = setStatusBarDarkFont(systemUiVisibility, dark);
		getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
	}
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		
		if ("org.lanvavo.dingwork.location".equals(action)) {
			boolean success = intent.getBooleanExtra("success", false);
			log_w("org.lanvavo.dingwork.location suc ="+success);
			// On failure the position fields keep their previous values, which are null if no fix
			// has arrived. creatCompany sends them as they are.
			if (success) {
				Position mylocation = getPosition();

				lng = mylocation.getLng();
				lat = mylocation.getLat();
				pos_site = mylocation.getSitename();

			}


		} else if ("org.lanvavo.dingwork.close.buy.approve".equals(action)) {
		    // The close signal navigates only once request 316 has set addedgroup. Before that it
		    // is ignored.
		    if(addedgroup!=null) {
                gotoFirst();
            }

        }else{
			finish();
		}
	}

    /**
     * Needs addedgroup to be non-null. fullname comes from the parameters of request 316, and the
     * activity finishes so that back does not return here.
     */
    private void gotoFirst(){
        Intent intent = new Intent(mContext, FirstPageActivity.class);

        intent.putExtra("fromRegister", true);

        intent.putExtra("groupids",addedgroup.getGroup_id());
        intent.putExtra("groupname",fullname);
        startActivity(intent);
        finish();

        
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Puts the current HTTP session cookie into the saved state under "sessionID".
		outState.putString("sessionID", HttpUtil.cookie);

		super.onSaveInstanceState(outState);
	}

    @Override
    protected void getExras() {



	}
    
    
    @Override
	protected void onDestroy() {
		// Clearing the field after unregistering prevents a second unregister call, which would
		// throw.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}
    
    
    /**
     * Checks run in a fixed order: company empty, creator empty, company pattern, creator pattern.
     * Each failure turns its field red, shows a message and stops, so at most one error is shown.
     * For example, an empty company name returns before the creator name is looked at.
     */
    private void nextbtn(){

		 creatorName = edit_companycreator.getText().toString().trim();//创建者姓名
		 companyName = edit_companyname.getText().toString().trim();//企业名称

			if(TextUtils.isEmpty(companyName)){
			    edit_companyname.setBackgroundResource(R.drawable.shape_white_red_bg_4_ff451a);
			    input_remind_tv.setText("*不能为空，请输入");
				input_remind_tv.setVisibility(View.VISIBLE);
				return;
			}
			
			if(TextUtils.isEmpty(creatorName)){
			    edit_companycreator.setBackgroundResource(R.drawable.shape_white_red_bg_4_ff451a);
				input_remind_tv1.setText("*不能为空，请输入");
				input_remind_tv1.setVisibility(View.VISIBLE);
				return;
			}
	
			
			 if(!Pattern.matches(regular, companyName)){ //Only chinese, English, digits or '_'
				 edit_companyname.setBackgroundResource(R.drawable.shape_white_red_bg_4_ff451a);
				 input_remind_tv.setText("*只能包含汉字、字母、数字和下划线");
				 input_remind_tv.setVisibility(View.VISIBLE);
				 return;
			 }
			
			 if(!Pattern.matches(regular, creatorName)){ //Only chinese, English, digits or '_'
				 edit_companycreator.setBackgroundResource(R.drawable.shape_white_red_bg_4_ff451a);
				 input_remind_tv1.setText("*只能包含汉字、字母、数字和下划线");
				 input_remind_tv1.setVisibility(View.VISIBLE);
				 return;
			 }
			 
			 // Clears both error states before the request, because earlier failures may have left
			 // them set.
			 edit_companyname.setBackgroundResource(R.drawable.shape_white_gray_bg_4_e0);
			 edit_companycreator.setBackgroundResource(R.drawable.shape_white_gray_bg_4_e0);
			 input_remind_tv.setVisibility(View.GONE);
			 input_remind_tv1.setVisibility(View.GONE);
			saveUserInfor();

    }

    /**
     * Request 96 sends the creator name as the nickname. Its result is parsed as
     * MResult<Avatarpath>, and the callbacks below dispatch on the id 96.
     */
    private void saveUserInfor(){
		String serviceURL = addLoginService("user/info");
		HashMap<String, String> valuePairs2 = new HashMap<String, String>();
		valuePairs2.put("uid", getCurrentUser().getId());
		valuePairs2.put("nickname", creatorName);
		valuePairs2.put("token", getCurrentUser().getToken());
		valuePairs2.put("dx_encrypt_login", "1");
		HttpRequest httpRequest2 = new HttpRequest(96, serviceURL,
				valuePairs2) {

			@Override
			public BaseResult parse(JSONObject jo)
					throws DataParseException {
				return new MResult<Avatarpath>(jo) {

					@Override
					public Avatarpath parse(JSONObject jo)
							throws DataParseException {

						return new Avatarpath(jo);
					}
				};
			}

		};
		getDataFromServer(httpRequest2);
	
    };
    

	
	@Override
	protected boolean onKeyBack() {

		// Returning true consumes the back key, so leaving always goes through the confirmation
		// dialog.
		show_exit_dialog();

		return true;
	}
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

    @Override
    protected void findView() {
    	back = (ImageView) findViewById(R.id.button_title_left);

		title = (TextView) findViewById(R.id.text_title);
		edit_companyname = (EditText) findViewById(R.id.edit_company_name);
		img_nameclear = (ImageView) findViewById(R.id.img_name_clear);
		edit_companycreator = (EditText) findViewById(R.id.edit_company_creator);
		img_creatorclear = (ImageView) findViewById(R.id.img_creator_clear);
		input_remind_tv = (TextView) findViewById(R.id.input_remind_tv);
		input_remind_tv1 = (TextView) findViewById(R.id.input_remind_tv1);
		next = (Button) findViewById(R.id.nextstep);
		topLl = findViewById(R.id.topLl);
		scrollView = findViewById(R.id.scrollView);


    }
    
    
    @Override
	protected void setListener() {
		back.setOnClickListener(this);
		img_nameclear.setOnClickListener(this);
		img_creatorclear.setOnClickListener(this);		
		// Hides the clear icon when the field is empty. Typing into a field that shows an error
		// removes the red border and the message.
		edit_companyname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					img_nameclear.setVisibility(View.GONE);

				} else {
					if(img_nameclear.getVisibility()!=View.VISIBLE){
						img_nameclear.setVisibility(View.VISIBLE);
					}
					 
					 
					if(input_remind_tv.getVisibility()== View.VISIBLE){
						edit_companyname.setBackgroundResource(R.drawable.shape_white_gray_bg_4_e0);
						input_remind_tv.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}


			@Override
			public void afterTextChanged(Editable s) {
				 

			}
		});
		
		edit_companycreator.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					img_creatorclear.setVisibility(View.GONE);

				} else {
					if(img_creatorclear.getVisibility()!=View.VISIBLE){
						img_creatorclear.setVisibility(View.VISIBLE);
					}
					 
					if(input_remind_tv1.getVisibility()== View.VISIBLE){
						edit_companycreator.setBackgroundResource(R.drawable.shape_white_gray_bg_4_e0);
						input_remind_tv1.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}


			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		next.setOnClickListener(this);
		// Above the threshold it shows the title, a white header and dark status icons. Back
		// below, it restores transparency. For example, at a density of 2 the threshold is 210px.
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				log_i("scrollView setOnScrollChangeListener:" + scrollY);
				if(scrollY > showStateBarHeight ){
					if(!showStateBar) {
						title.setVisibility(View.VISIBLE);
						topLl.setBackgroundResource(R.drawable.white);
						setStatusFontColor(true);
						showStateBar = true;
					}
				}else{
					if(showStateBar){
						title.setVisibility(View.GONE);
						topLl.setBackgroundResource(R.drawable.transparent_background);
						setStatusFontColor(false);
						showStateBar =false;
					}
				}
			}
		});
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			show_exit_dialog();

			break;
		case R.id.img_name_clear:
			edit_companyname.setText("");
			// Puts the cursor at the start of the now-empty field and focuses it for retyping.
			edit_companyname.setSelection(0);//设置光标居左显示
			edit_companyname.requestFocus(0);
			break;

		case R.id.img_creator_clear:
			edit_companycreator.setText("");
			edit_companycreator.setSelection(0);//设置光标居左显示
			edit_companycreator.requestFocus(0);
			break;
		case R.id.nextstep:
			nextbtn();
			break;

		}
	}


    @Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		int id = httpRequest.getId();
		switch (id) {
		// Request 96 shows a saving message and request 316 a generic wait message. Other ids show
		// no progress.
		case 96:
			showProgressDialog("正在保存");
			break;

		case 316:
			showProgressDialog("请稍后");
			break;

		default:
			break;

		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		int id = httpRequest.getId();
		switch (id) {
		case 96:
			cancelProgressDialog();
			break;

		case 316:
			cancelProgressDialog();
			break;

		default:
			break;

		}
	}
	
	
	
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {
		int id = httpRequest.getId();
		switch (id) {
		case 96:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			// The nickname is taken from the request parameters, not the response, then saved and
			// announced locally. creatCompany is chained here, so the company is created only
			// after the nickname save succeeds.
			String nickname = httpRequest.getParams().get("nickname");
			
			getCurrentUser().setNickname(nickname);
			saveUser(getCurrentUser());

			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
					.getInstance(mappContext);
			Intent intent = new Intent();

			intent.setAction("org.lanvavo.dingwork.changemyinfo");

			mLocalBroadcastManager.sendBroadcast(intent);
			creatCompany();
			break;

		case 316:
			MobclickAgent.onEvent(mContext, "805_register_create_company_step2");
			GResult group_result = (GResult) baseResult;
			// The first object of the result is taken as the new group. Integer.valueOf throws
			// NumberFormatException if the user id or group id is not numeric.
			addedgroup = (Group) group_result.getObjects().get(0);
			addedgroup.setGroup_type(2);
			GUser person = new GUser();
			person.uid = Integer.valueOf(getCurrentUser().getId());
			person.avatar =  getCurrentUser().getAvatarbig();
			person.avatar_thumb =  getCurrentUser().getAvatar();

			// The creator is stored locally as an activated admin member whose node is the new
			// group.
			person.role = "admin";
			person.nickname =  getCurrentUser().getNickname();
			person.node_id = Integer.valueOf(addedgroup.getGroup_id());
			person.mobile =  getCurrentUser().getMobile();
			person.is_activated = 1;
			
			AllUserDBClient.get(mappContext,getCurrentUser().getId()).insert(
					person, getCurrentUser().getId());
			
			
			
			fullname = httpRequest.getParams().get("fullname");
			String short_name = httpRequest.getParams().get(
					"shortname");
			String parent_id = httpRequest.getParams().get(
					"parent_id");
			addedgroup.setNickname(fullname);
			addedgroup.setShort_name(short_name);
			// Parent "0" together with company_id equal to the group's own id stores the group as
			// a top-level company.
			addedgroup.setParent_id("0");
			addedgroup.setGroup_type(2);
			String current_time = group_result.getCurrent_time();
			addedgroup.setCreated_at(current_time);
			addedgroup.setAdd_at(current_time);
			addedgroup.setCompany_id(addedgroup.getGroup_id());
			
			GroupListDBClient.get(mappContext).insert(addedgroup,
					getCurrentUser().getId());
			LocalBroadcastManager mLocalBroadcastManager2 = LocalBroadcastManager
					.getInstance(mappContext);
			Intent intent2 = new Intent();

			intent2.setAction("org.lanvavo.dingwork.company.create");
			intent2.putExtra("groupids", addedgroup.getGroup_id());
			intent2.putExtra("groupname", fullname);
			mLocalBroadcastManager2.sendBroadcast(intent2);
			
			Intent intent3 = new Intent();

			intent3.setAction("org.lanvavo.dingwork.creatgroup");
			// This putExtra compiles only because Group is Parcelable or Serializable. The
			// receiver gets the whole object, along with its id and name.
			intent3.putExtra("addedgroup", addedgroup);
			intent3.putExtra("groupids", addedgroup.getGroup_id());
			intent3.putExtra("groupname", fullname);
			mLocalBroadcastManager2.sendBroadcast(intent3);
			
			io.rong.imlib.model.Group group = new io.rong.imlib.model.Group(addedgroup.getGroup_id(), addedgroup.getNickname(),
					null);
			// Registers the group's id and name with the RongIM info cache.
			RongUserInfoManager.getInstance().setGroupInfo(group);
			getApplicationContext().addGroupInfo(addedgroup);
			
				// Records a creation time for this user only if none is stored yet. Later
				// companies keep the first value.
				if(TextUtils.isEmpty(PreferenceUtil.getString2(mappContext,
						"group_create_time" + getCurrentUser().getId()))){
					PreferenceUtil.putString2(mappContext,
							"group_create_time" + getCurrentUser().getId(),BaseUtil.getnowdaytimestr());
				}
			
				  gotoFirst();
			 
			 
			break;
		}
	}
	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {
		int id = httpRequest.getId();
		switch (id) {
		case 96:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			// A server message mentioning prohibited words marks the field that the failed request
			// sent. Request 96 carries the creator name and request 316 the company name.
			if(baseResult!=null && baseResult.getMsg()!=null && baseResult.getMsg().contains("违禁词汇")){
				edit_companycreator.setBackgroundResource(R.drawable.shape_white_red_bg_4_ff451a);
				input_remind_tv1.setText("*包含违禁词汇，不能使用");
				input_remind_tv1.setVisibility(View.VISIBLE);
				
			}
			break;

		case 316:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			if(baseResult!=null && baseResult.getMsg()!=null && baseResult.getMsg().contains("违禁词汇")){
				edit_companyname.setBackgroundResource(R.drawable.shape_white_red_bg_4_ff451a);
				input_remind_tv.setText("*包含违禁词汇，不能使用");
				input_remind_tv.setVisibility(View.VISIBLE);
				
			}
			break;

		}
	}
	protected void show_exit_dialog() {

		// The custom layout is set after show() so that it replaces the content of a window that
		// already exists.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定要放弃创建企业吗？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		// Confirming closes the dialog and finishes the activity without creating anything.
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();

				finish();

			}
		});
	}
	
	/**
	 * Request 316 goes through the OAuth path with an empty shortname, plus whatever position the
	 * location broadcast last stored.
	 */
	private void creatCompany() {
		String serviceURL = addCompanyWebService("companies");
		HashMap<String, String> valuePairs = new HashMap<String, String>();
		valuePairs.put("fullname", companyName);
		valuePairs.put("shortname", "");
		valuePairs.put("lng", lng);
		valuePairs.put("lat", lat);
		valuePairs.put("location", pos_site);
		HttpRequest httpRequest = new HttpRequest(316, serviceURL, valuePairs) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new GResult<Group>(jo) {

					@Override
					public Group parse(JSONObject jo)
							throws DataParseException {

						return new Group(jo);
					}
				};
			}

		};
		getDataFromServer_OAuth(httpRequest);
	}

	private void gotoBuy(String group_id) {

		Intent intent = new Intent(mContext, ApproveBuyActivity.class);
		intent.putExtra("weburl", H5UrlFactory.getH5ApproveFullHttpUrl("payway") + "?from=alert");
		intent.putExtra("fromCreateCompanyOrTeam", true);
		// "-1" selects the first group returned by getGroupNoDep for the current user. Any other
		// id is looked up directly. If neither yields a group, the intent carries no groupinfo.
		if (!"-1".equals(group_id)) {
			Group info = GroupListDBClient.get(mContext).select(group_id,
					DingdingApplication.getInstance().getCurrentUser()
							.getId());
			intent.putExtra("groupinfo", info);
		} else {
			ArrayList<Group> groupinfolist = GroupListDBClient.get(mContext)
					.getGroupNoDep(
							DingdingApplication.getInstance().getCurrentUser().getId());
			if (groupinfolist != null && groupinfolist.size() > 0) {
				Group info = groupinfolist.get(0);
				intent.putExtra("groupinfo", info);
			}
		}

		startActivity(intent);
	}
}
