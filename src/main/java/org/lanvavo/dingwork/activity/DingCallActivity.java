/*
 * Composes a ding call to a list of users, made of a typed message, a voice clip or both, and
 * sends it while the call button is held down. Recipients come from intent extras and are replaced
 * by the results of the member picker and removal screens. setstate switches the visible layout
 * among composing, writing, recording and sending, while the fields state, hastext and hasrecode
 * record what has been prepared. Holding the call button for one second enters the sending state,
 * which builds a SendDingCall and passes it to the object returned by getApplicationContext();
 * releasing the button reports the stop time and closes the screen. In the meantime, local
 * broadcasts carrying the sent call's id are counted as receipts.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingCallManager;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.OvalBitmapDisplayer;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AvatarAdapter;
import org.lanvavo.dingwork.entity.SendDingCall;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.WorkChange;
import org.lanvavo.dingwork.view.MyLinearLayoutManager;
import org.lanvavo.dingwork.view.RoundProgressBar;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class DingCallActivity extends BaseActivity implements View.OnClickListener, AvatarAdapter.OnItemClickLitener{
	
	/**
	 * Request code shared by the member picker and the member removal screen; a result from either
	 * one replaces the recipient list in onActivityResult.
	 */
	private final int EXE_RESULT = 1;
	
	private ImageButton back;
	private RecyclerView mRecyclerView;
	private ArrayList<SimpleUser> exeuserList;
	private AvatarAdapter mAdapter;
	private ImageView addbtn;
	private View edit_lay;
	private TextView hinttxt;
	private EditText edit_txt;
	TextView numtxt;
	/**
	 * The confirmed message text; it is shown in writetxt and sent as content only while hastext
	 * is true.
	 */
	private String write_txt_str;
	/**
	 * Pixel width of write_txt_str as measured with the edit field's paint, plus one; it is used
	 * to size writedlay.
	 */
	private int write_txt_len;
	/**
	 * Screen width minus del_w. Text narrower than this gets an exact-width bubble, and wider text
	 * wraps.
	 */
	private int write_widthmax;
	private View writedlay;
	private TextView writetxt;
	private ImageView deltxt;
	private ImageView callbtn;
	private View recodelay;
	private ImageView recodebtn,recodebtn2;
	private View recodinglay;
	TextView recodetime,recodetime_has;
	private ImageView recoding_img;
	private View recodelay2;
	/**
	 * Recording length in whole seconds, formatted as m:ss for display and sent as the call
	 * duration.
	 */
	private int recode_length;
	private String recode_path;
	private ImageButton del_recode;
	private View recodeplaylay;
	private View roundlay;
	private ImageView recodeplay;
	private TextView recode_time2;
	private RoundProgressBar roundProgressBar;
	private ImageButton okbtn;
	private View bottomview;
	private View textlay;
	/**
	 * Width in pixels of 44dp, reserved beside the text for the delete icon.
	 */
	private int del_w;
	private DingCallManager mdingManager;
	private View translay;
	private View sendinglay;
	private View sendtimelay;
	private TextView sendtime;
	private View sendinfolay;
	private ImageView multiflagimg;
	private ImageView firstuserimg;
	private TextView sendtxt;
	/**
	 * hastext and hasrecode together decide whether clearing one part falls back to
	 * TEXT_OR_RECODE_STATE or to INIT_STATE.
	 */
	private boolean hasrecode = false;
	private boolean hastext = false;
	private View sendrecodelay;
	private TextView recode_time3;
	private TextView presstime_yu;
	private View color_avatar;
	private ImageView color_img;
	private TextView avatar_name;
	private DisplayImageOptions options;
	private TextView relation_str_1,relation_str_2;
	/**
	 * Null means the call is not tied to a relation: the add button stays visible, the relation
	 * labels are left alone and the call is sent with relation type and id "0".
	 */
	private String relation_type;
	private String relation_id;
	private String relation_str;
	private String workgroup_id;
	
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private TextView recivednum;
	private int screen_widthmax;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the view fields are used right after it, so
		// edit_txt, recodebtn and callbtn must already be assigned by then.
		setContentView(R.layout.activity_dingcall);
		super.onCreate(savedInstanceState);
		
		setRecyclerView();
		
		edit_txt.addTextChangedListener(watcher); 
		
		edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consuming Enter key events keeps the key from acting on the field; other editor
				// actions return false and get default handling.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquired while the call button is held and released on lift or on pause, so the screen
		// stays on during a hold.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"demo");
		
		pressListener = new PressToSpeakListen();
		recodebtn.setOnTouchListener(pressListener);
		recodebtn2.setOnTouchListener(pressListener);
		
		// Sending needs a long press; see PressToSendListen for the one-second threshold.
		callbtn.setOnTouchListener(new PressToSendListen());
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_widthmax = dm.widthPixels;
		
		// Converts 44dp to pixels, rounded to nearest: at density 2.0, 88.0 + 0.5 truncates to 88,
		// and on a 1080-pixel screen write_widthmax becomes 992.
		float px = 44 * dm.density;
		int densityDpi = (int) (px + 0.5f);
		
		del_w =densityDpi;
		
		write_widthmax = screen_widthmax - del_w;

		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		mFilter = new IntentFilter(
				"org.lanvavo.dingwork.knoweddingcall");
		// Receipt broadcasts arrive through the local broadcast manager and are counted only once
		// a call has been built; see handleEvent.
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.headtest)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.headtest) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new OvalBitmapDisplayer())// 设置成圆角图片
				.build();
		// Relation type "6" starts with a preset message already confirmed, so the call button is
		// enabled at once. write_txt_len stays 0, but it is not read because relation_type is not
		// null.
		if("6".equals(relation_type)){
			state = TEXT_OR_RECODE_STATE;
			hastext = true;
			write_txt_str ="审批的事儿就拜托您啦!";
			edit_txt.setText(write_txt_str);
			setstate(state);
			
		}else{
			state = INIT_STATE;
			// Other types start empty, and setrelation_str shows the relation label when a
			// relation was given.
			setrelation_str();
		}
		
		
		
	}
	
	/**
	 * Counts one receipt for each broadcast whose call id matches the sent call. A missing id
	 * arrives as 0 and is ignored, and nothing is counted before SENDING_STATE creates sendcall.
	 * The id is compared as a string against light_call_id.
	 */
	final void handleEvent(Intent intent) {
		if("org.lanvavo.dingwork.knoweddingcall".equals(intent.getAction())){
			String fromuid = intent.getStringExtra("fromuid");
			int call_id = intent.getIntExtra("callid", 0);
			if(call_id != 0 && sendcall != null){
				if(String.valueOf(call_id).equals(sendcall.light_call_id)){
					reciver_num++;
					showknowednum();
				}
			}
			
		}
	}
	
	
	/**
	 * Updates the receipt label by comparing reciver_num with the recipient count. When the single
	 * recipient has received, or when every recipient has, the timer and shake also stop. With 3
	 * recipients and 2 receipts, the label shows the count 2 and the timer keeps running. If the
	 * count exceeds the list size, no branch matches and the previous text stays, though the label
	 * is still made visible.
	 */
	private void showknowednum(){
		int exesize = exeuserList.size();
		if(1==exesize && reciver_num == 1){
			recivednum.setText("对方已接收");
			stopSendingAnimation();
		}else if(exesize > reciver_num && reciver_num > 0){
			recivednum.setText("已接收"+reciver_num+"人");
		}else if(exesize == reciver_num && reciver_num > 0){
			recivednum.setText("已全部接收");
			stopSendingAnimation();
		}
		recivednum.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops playback and drops any wake lock held by a press that never saw
		// its ACTION_UP.
		if(isPlaying){
			stopPlayVoice();
		}
		
		if(wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	
	@Override
	protected void onDestroy() {
		// mdingManager is only obtained when a call is sent, so it is fetched here to make sure
		// the outgoing flag is cleared on every exit.
		if (mdingManager == null)
			mdingManager = DingCallManager.get(mappContext);
		
		mdingManager.setcall_outgoing(false);
		
		if (mReceiver != null && broadcastManager != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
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
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		addbtn  = (ImageView) findViewById(R.id.addbtn);
		edit_lay = findViewById(R.id.edit_lay);
		hinttxt  = (TextView) findViewById(R.id.hinttxt);
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		numtxt = (TextView) findViewById(R.id.numtxt);
		// relation_type must already be set by getExras when this runs. Type "6" binds the
		// alternative text bubble ids, and setListener attaches clicks to whichever set was chosen
		// here.
		if("6".equals(relation_type)){
			writedlay = findViewById(R.id.writedlay2);
			writetxt = (TextView) findViewById(R.id.writetxt2);
			deltxt  = (ImageView) findViewById(R.id.deltxt2);
		}else{
			writedlay = findViewById(R.id.writedlay);
			writetxt = (TextView) findViewById(R.id.writetxt);
			deltxt  = (ImageView) findViewById(R.id.deltxt);
		}
		callbtn  = (ImageView) findViewById(R.id.callbtn);
		recodelay = findViewById(R.id.recodelay);
		bottomview = findViewById(R.id.bottomview);
		okbtn   = (ImageButton) findViewById(R.id.okbtn);
		textlay = findViewById(R.id.textlay);
		recodebtn= (ImageView) findViewById(R.id.recodebtn);
		recodinglay= findViewById(R.id.recodinglay);
		recodetime= (TextView) findViewById(R.id.recodetime);
		recodetime_has= (TextView) findViewById(R.id.recodetime_has);
		recoding_img=(ImageView) findViewById(R.id.recoding_img);
		recodelay2 = findViewById(R.id.recodelay2);
		recodeplaylay = findViewById(R.id.recodeplaylay);
		roundlay = findViewById(R.id.roundlay);
		roundProgressBar=(RoundProgressBar) findViewById(R.id.roundProgressBar);
		recodeplay=(ImageView) findViewById(R.id.recodeplay);
		del_recode = (ImageButton) findViewById(R.id.del_recode);
		recode_time2= (TextView) findViewById(R.id.recode_time2);
		recodebtn2= (ImageView) findViewById(R.id.recodebtn2);
		translay = findViewById(R.id.translay);
		sendinglay = findViewById(R.id.sendinglay);
		sendtimelay = findViewById(R.id.sendtimelay);
		sendtime = (TextView) findViewById(R.id.sendtime);
		recivednum= (TextView) findViewById(R.id.recivednum);
		sendinfolay = findViewById(R.id.sendinfolay);
		multiflagimg = (ImageView) findViewById(R.id.multiflagimg);
		firstuserimg= (ImageView) findViewById(R.id.firstuserimg);
		sendtxt = (TextView) findViewById(R.id.sendtxt);
		sendrecodelay = findViewById(R.id.sendrecodelay);
		recode_time3 = (TextView) findViewById(R.id.recode_time3);
		presstime_yu = (TextView) findViewById(R.id.presstime_yu);
		color_avatar = findViewById(R.id.color_avatar);
		color_img = (ImageView) findViewById(R.id.color_img);
		avatar_name =  (TextView) findViewById(R.id.avatar_name);
		relation_str_1 =  (TextView) findViewById(R.id.relation_str_1);
		relation_str_2 =  (TextView) findViewById(R.id.relation_str_2);
		
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void getExras() {
		// A missing list becomes empty so later size checks work, and a single "user" extra is
		// appended to it.
		exeuserList = mIntent.getParcelableArrayListExtra("userList");
		workgroup_id = mIntent.getStringExtra("groupid");
		relation_type = mIntent.getStringExtra("relation_type");
		relation_id =mIntent.getStringExtra("relation_id");
		relation_str = mIntent.getStringExtra("relation_str");
		if(exeuserList == null ){
			exeuserList = new ArrayList<SimpleUser>();
		}
		SimpleUser freuser = mIntent.getParcelableExtra("user");
		if(freuser != null){
			exeuserList.add(freuser);
		}
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		addbtn.setOnClickListener(this);
		hinttxt.setOnClickListener(this);
		okbtn.setOnClickListener(this);
		deltxt.setOnClickListener(this);
		del_recode.setOnClickListener(this);
		roundlay.setOnClickListener(this);
		translay.setOnClickListener(this);
		writetxt.setOnClickListener(this);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored, and super.onActivityResult is only reached for RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case EXE_RESULT:
					// The returned list replaces the current recipients as a whole rather than
					// being merged into them.
					exeuserList = data.getParcelableArrayListExtra("add_users");
					setRecyclerView();
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
			
		}
	}
	private void setRecyclerView(){
		// The first call builds a horizontal avatar strip; later calls hand the new list to the
		// existing adapter and redraw it.
		if(mAdapter == null){
			mAdapter = new AvatarAdapter(this, exeuserList);
			mAdapter.setOnItemClickLitener(this);
			mAdapter.setavatar_size(36);
			mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this,
					LinearLayoutManager.HORIZONTAL,false,46,36));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}else{
			mAdapter.setuserList(exeuserList);
			mAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Requests task 199 with the session token and the given update time, parsing each entry into
	 * a WorkChange. A failure shows the server message as a toast in callBackForServerFailed.
	 */
	private void getlistdata(String updatetime) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		getDataFromServer(new HttpRequest(199, addSysWebService("system_service.php?action=get_task_content_history_list"), params,updatetime) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<WorkChange>(json) {
					@Override
					public WorkChange parse(JSONObject json) throws DataParseException {
						WorkChange user = new WorkChange(json);
						return user;
					}
				};
			}
		});
	}

	/**
	 * No request id has a pre- or post-callback action or a success action; only failures of task
	 * 199 are handled.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest task) {
		switch (task.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest task) {
		switch (task.getId()) {
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callBackForServerSucess(HttpRequest task, BaseResult result) {
		switch (task.getId()) {
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest task, BaseResult result) {
		switch (task.getId()) {
		case 199:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			onKeyBack();
			break;
		case R.id.okbtn:
			// Confirming hides the keyboard. Empty text discards the message and returns to the
			// recording-only state or the initial state.
			mInputMethodManager.hideSoftInputFromWindow(edit_txt.getWindowToken(), 0);
			writedlay.setVisibility(View.VISIBLE);
			String write_txt2 = edit_txt.getEditableText().toString();
			if(isNull(write_txt2)){
				hastext = false;
				if(hasrecode){
					state = TEXT_OR_RECODE_STATE;
				}else{
					state = INIT_STATE;
				}
				setstate(state);
			}else{
				hastext = true;
				write_txt_str = write_txt2;
				// Measured with the edit field's paint. For example, 120.4 pixels truncates to 120
				// and becomes 121, so the bubble is not a fraction of a pixel too narrow.
				float textWidth = edit_txt.getPaint().measureText(write_txt2);
				log_w("textWidth ="+textWidth);
				write_txt_len = (int)textWidth+1;
				state = TEXT_OR_RECODE_STATE;
				setstate(state);
			}
			break;
		case R.id.addbtn:
			// Opens the member picker with the current recipients preselected and the current
			// user's id filtered out; the result arrives under EXE_RESULT.
			Intent i = new Intent(mappContext, SelMemberFragmentActivity.class);
	        i.putExtra("list_type", 2);
	        i.putExtra("userselList", exeuserList);
	        String myid = getCurrentUser().getId();
	        ArrayList<String> list = new ArrayList<String>(1);
	        list.add(myid);
	        i.putStringArrayListExtra("filterUidList",list);
	        i.putExtra("hide_noactive", true);
	        startActivityForResult(i, EXE_RESULT);
			break;
		case R.id.roundlay:
			// Tapping the play area toggles playback of the recorded clip.
			if(!isPlaying){
				playVoice();
			}else{
				stopPlayVoice();
			}
			break;
		case R.id.del_recode:
			// Deleting the recording stops playback first, then falls back to the text-only state
			// if text remains.
			if(isPlaying){
				stopPlayVoice();
			}
			hasrecode = false;
			if(hastext){
				state = TEXT_OR_RECODE_STATE;
			}else{
				state = INIT_STATE;
			}
			setstate(state);
			break;
		case R.id.hinttxt:
		case R.id.writetxt:
		case R.id.writetxt2:
			// Editing the text stops any playback before the keyboard opens.
			if(isPlaying){
				stopPlayVoice();
			}
			setstate(WRITE_STATE);
			break;
		case R.id.deltxt:
		case R.id.deltxt2:
			hastext = false;
			if(hasrecode){
				state = TEXT_OR_RECODE_STATE;
			}else{
				state = INIT_STATE;
			}
			setstate(state);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Acts only when the call is tied to a relation. It hides the add button and shows
	 * relation_str in relation_str_2 while writing and in relation_str_1 otherwise. It reads the
	 * field state, which setstate's parameter of the same name does not change. An empty
	 * relation_str leaves the target label's visibility as it was.
	 */
	private void setrelation_str(){
		if(relation_type != null){
			addbtn.setVisibility(View.GONE);
			if(state == WRITE_STATE){
				if(!isNull(relation_str)){
					relation_str_2.setText(relation_str);
					relation_str_2.setVisibility(View.VISIBLE);
				}
				relation_str_1.setVisibility(View.GONE);
			}else{
				if(!isNull(relation_str)){
					relation_str_1.setText(relation_str);
					relation_str_1.setVisibility(View.VISIBLE);
				}
				relation_str_2.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Screen states handled by setstate.
	 */
	private final int INIT_STATE 			= 0;
	private final int WRITE_STATE 		= 1;
	private final int TEXT_OR_RECODE_STATE = 2;
	private final int RECODEING_STATE 	= 3;
	private final int SENDING_STATE 		= 4;
	
	/**
	 * Current state as seen by the call button and setrelation_str. Callers assign it before
	 * calling setstate; setstate itself does not set it.
	 */
	int state ;
	
	/**
	 * Shows and hides the layout groups for the given state and, for SENDING_STATE, builds and
	 * sends the call. setrelation_str runs after every case.
	 */
	final void setstate(int state){
		switch (state) {
		case INIT_STATE:
			textlay.setVisibility(View.VISIBLE);
			hinttxt.setVisibility(View.VISIBLE);
			writedlay.setVisibility(View.GONE);
			recodelay.setVisibility(View.VISIBLE);
			recodebtn.setVisibility(View.VISIBLE);
			recodelay2.setVisibility(View.GONE);
			callbtn.setImageResource(R.drawable.dingcall_unbtn);
			callbtn.setVisibility(View.VISIBLE);
			callbtn.setEnabled(false);
			bottomview.setVisibility(View.GONE);
			edit_lay.setVisibility(View.GONE);
			translay.setVisibility(View.GONE);
			recodinglay.setVisibility(View.GONE);
			break;
		case WRITE_STATE:
			hinttxt.setVisibility(View.GONE);
			writedlay.setVisibility(View.GONE);
			recodelay.setVisibility(View.GONE);
			callbtn.setVisibility(View.GONE);
			translay.setVisibility(View.GONE);
			recodinglay.setVisibility(View.GONE);
			bottomview.setVisibility(View.VISIBLE);
			edit_lay.setVisibility(View.VISIBLE);
			edit_txt.setFocusable(true);
			edit_txt.setFocusableInTouchMode(true);
			edit_txt.requestFocus();
			mInputMethodManager.showSoftInput(edit_txt, 0);
			break;
		case TEXT_OR_RECODE_STATE:
			if(hastext){
				hinttxt.setVisibility(View.GONE);
				writetxt.setText(write_txt_str);
				writetxt.setVisibility(View.VISIBLE);
				writedlay.setVisibility(View.VISIBLE);
				// With a relation, the bubble keeps its layout width; otherwise it fits the text.
				// For example, text of 300 px plus a del_w of 88 gives 388, while text measuring
				// 1000 against a limit of 992 switches to WRAP_CONTENT.
				if(relation_type == null){
					if(write_txt_len < write_widthmax){
						ViewGroup.LayoutParams layoutParams = writedlay.getLayoutParams();
						layoutParams.width = write_txt_len + del_w ;
						writedlay.setLayoutParams(layoutParams);
					}else{
						ViewGroup.LayoutParams layoutParams = writedlay.getLayoutParams();
						layoutParams.width =  ViewGroup.LayoutParams.WRAP_CONTENT;
						writedlay.setLayoutParams(layoutParams);
					}
				}
				
			}else{
				hinttxt.setVisibility(View.VISIBLE);
				writetxt.setVisibility(View.GONE);
				writedlay.setVisibility(View.GONE);
			}
			if(hasrecode){
				recodebtn.setVisibility(View.GONE);
				recodelay2.setVisibility(View.VISIBLE);
				recodeplaylay.setVisibility(View.VISIBLE);
				// Formats seconds as m:ss: 75 gives 1:15, and 65 gives 1:05 because seconds under
				// 10 get a leading zero.
				int minute = recode_length/60;
				int second = recode_length%60;
				String secondstr;
				if(second < 10)
					secondstr = minute+":0"+second;
				else
					secondstr = minute+":"+second;
				recode_time2.setText(secondstr);
				recodeplay.setImageResource(R.drawable.recode_play);
				// With a recording present, the small record button is greyed out and disabled.
				recodebtn2.setImageResource(R.drawable.recode_unbtn);
				recodebtn2.setClickable(false);
				recodebtn2.setEnabled(false);
			}else{
				recodebtn.setVisibility(View.GONE);
				recodelay2.setVisibility(View.VISIBLE);
				recodeplaylay.setVisibility(View.INVISIBLE);
				recodebtn2.setImageResource(R.drawable.recode_small);
				recodebtn2.setClickable(true);
				recodebtn2.setEnabled(true);
			}
			// The record area and the enabled call button are shown whatever combination of text
			// and recording exists.
			recodelay.setVisibility(View.VISIBLE);
			edit_lay.setVisibility(View.GONE);
			bottomview.setVisibility(View.GONE);
			callbtn.setImageResource(R.drawable.dingcall);
			callbtn.setVisibility(View.VISIBLE);
			callbtn.setEnabled(true);
			translay.setVisibility(View.GONE);
			recodinglay.setVisibility(View.GONE);
			break;
		case RECODEING_STATE:
			translay.setVisibility(View.VISIBLE);
			recodinglay.setVisibility(View.VISIBLE);
			// The recording image's drawable is cast and cached on first use, so it must be an
			// AnimationDrawable.
			if(animationDrawable == null){
				animationDrawable = (AnimationDrawable) recoding_img.getDrawable();
			}
			animationDrawable.start();
			break;
		case SENDING_STATE:
			// Joins client ids with commas and strips the trailing one: ids a and b give "a,b,"
			// and then "a,b".
			sendcall = new SendDingCall();
			String call_uids="";
			for (SimpleUser simpleUser : exeuserList) {
				call_uids += simpleUser.getClient_id()+",";
			}
			if (call_uids.endsWith(",")) {
				call_uids = call_uids.substring(0, call_uids.length()-1);
			}
			sendcall.call_uids = call_uids ;
			sendcall.entry = "1";
			// Without a relation, the server gets relation type and id "0" and an empty title.
			if(relation_type != null){
				sendcall.relation_type = relation_type;
				sendcall.relation_id = relation_id;
				sendcall.title = relation_str;
			}else{
				sendcall.relation_type = "0";
				sendcall.relation_id = "0";
				sendcall.title = "";
			}
			if(hastext){
				sendcall.content  = write_txt_str;
			}else{
				sendcall.content = "";
			}
			if(hasrecode){
				sendcall.audio=recode_path;
				sendcall.duration = ""+recode_length;
			}else{
				sendcall.audio="";
				sendcall.duration="0";
			}
			// startsendingtime was stamped by runnable3 just before this state was entered.
			sendcall.starttimetamp = ""+startsendingtime;
			if(isNull(workgroup_id)){
				sendcall.workgroup_id = "0";
			}else{
				sendcall.workgroup_id = workgroup_id;
			}
			// Needs at least one recipient; the press handler only schedules this state when the
			// list is not empty.
			SimpleUser first_exeuser = exeuserList.get(0);
			sendcall.douid= first_exeuser.getClient_id();
			sendcall.doname= first_exeuser.getNickname();
			getApplicationContext().senddingcall(sendcall);
			
			// The manager's outgoing flag is set here and cleared in onDestroy.
			mdingManager = DingCallManager.get(mappContext);
			mdingManager.setcall_outgoing(true);
			
			// The compose controls become INVISIBLE rather than GONE, so they keep their space
			// under the sending overlay.
			mRecyclerView.setVisibility(View.INVISIBLE);
			addbtn.setVisibility(View.INVISIBLE);
			recodelay.setVisibility(View.INVISIBLE);
			textlay.setVisibility(View.INVISIBLE);
			
			translay.setVisibility(View.VISIBLE);
			sendinglay.setVisibility(View.VISIBLE);
			setSendUserimg();
			
			if(hastext){
				sendtxt.setText(write_txt_str);
				sendtxt.setVisibility(View.VISIBLE);
			}else{
				sendtxt.setVisibility(View.GONE);
			}
			if(hasrecode){
				sendrecodelay.setVisibility(View.VISIBLE);
				int minute = recode_length/60;
				int second = recode_length%60;
				String secondstr;
				if(second < 10)
					secondstr = minute+":0"+second;
				else
					secondstr = minute+":"+second;
				recode_time3.setText(secondstr);
			}else{
				sendrecodelay.setVisibility(View.GONE);
			}
				
			startSendingAnimation();
			break;
		default:
			break;
		}
		setrelation_str();
	}

	@Override
	public void onItemClick(View view, int position) {
		// Tapping any avatar opens the removal screen for the whole list. position is not used,
		// and the result comes back under EXE_RESULT, just as it does for the picker.
		Intent i = new Intent(mappContext,DelPersionActivity.class);
    	i.putExtra("userselList",exeuserList);
    	i.putExtra("canedit_persion", true);
		i.putExtra("seldingtype", true);
    	startActivityForResult(i, EXE_RESULT);
	}

	@Override
	public void onItemLongClick(View view, int position) {
	}
	
	MediaPlayer mediaPlayer = null;
	/**
	 * Plays recode_path through the speaker, only if the file exists. On completion, the player is
	 * released and nulled before stopPlayVoice runs, which then finds it null and only resets the
	 * animation. A setup failure is logged, and the player is released and nulled.
	 */
	private void playVoice() {
		String playmsgName = recode_path;
		File file = new File(playmsgName);
		if (file.exists()) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = new MediaPlayer();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			
			try {
				mediaPlayer.setDataSource(playmsgName);
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							
							mediaPlayer.release();
							mediaPlayer = null;
							stopPlayVoice(); 
						}
				});
				isPlaying = true;
				mediaPlayer.start();
				startAnimation();
			} catch (Exception e) {
				Log.e("voiceplay ","e = "+e);
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	private boolean isPlaying;
	/**
	 * Stops the progress timer and resets the icon and ring, then stops and releases any player
	 * still referenced.
	 */
	final void stopPlayVoice() {
		stopAnimation();
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying =  false ;
	}
	
	/**
	 * Progress as a percentage of duration: 1500 ms into a 6000 ms clip gives 25. runnable calls
	 * this every 100 ms while playing.
	 */
	final void updateprogress(){
		int currentPosition = mediaPlayer.getCurrentPosition();
		int Duration = mediaPlayer.getDuration();
		int progress = currentPosition *100/Duration;
		roundProgressBar.setProgress(progress);
	}
	
	private void startAnimation(){
		// The first progress update comes after 100 ms; runnable then reposts itself until
		// stopAnimation removes it.
		mHandler.postDelayed(runnable, 100);
		recodeplay.setImageResource(R.drawable.recode_stop);
	}
	
	private void stopAnimation(){
		mHandler.removeCallbacks(runnable);
		recodeplay.setImageResource(R.drawable.recode_play);
		roundProgressBar.setProgress(0);
	}
	
	
	private void startSendingAnimation(){
		// The elapsed timer first ticks after one second and then every second through runnable2.
		mHandler.postDelayed(runnable2, 1000);
		shakeAnim = AnimationUtils.loadAnimation(mappContext,R.anim.shake_y);
		sendinfolay.startAnimation(shakeAnim);
	}
	private Animation shakeAnim;
	private void stopSendingAnimation(){
		// Called when receipts are complete; the send still ends only when the button is released.
		mHandler.removeCallbacks(runnable2);
		if(shakeAnim != null){
			shakeAnim.cancel();
		}
		sendtimelay.setVisibility(View.GONE);
		
	}
	
	/**
	 * Shows the first recipient's avatar, plus a marker when there are more recipients. Without an
	 * avatar URL, it draws a colored oval chosen by the last character of usercode, else mobile,
	 * else client id; an id ending in 5 picks bg_oval_5. That character must be a digit, or
	 * Integer.parseInt throws. The name label keeps the last two characters, so "ABCD" shows "CD".
	 */
	private void setSendUserimg(){
		if(exeuserList.size() == 0)
			return;
		if(exeuserList.size() >1){
			multiflagimg.setVisibility(View.VISIBLE);
		}else{
			multiflagimg.setVisibility(View.GONE);
		}
		SimpleUser first_exeuser = exeuserList.get(0);
		if(!isNull(first_exeuser.getAvatar())){
			ImageLoader.getInstance().displayImage(first_exeuser.getAvatar(), firstuserimg,
					options, null);
			firstuserimg.setVisibility(View.VISIBLE);
			color_avatar.setVisibility(View.GONE);
		}else{
			firstuserimg.setVisibility(View.INVISIBLE);
			color_avatar.setVisibility(View.VISIBLE);
			String usercode = first_exeuser.getusercode();
			if(isNull(usercode)){
				usercode = first_exeuser.getmobile();
			}
			if(isNull(usercode)){
				usercode = first_exeuser.getClient_id();
			}
			int code = Integer.parseInt(usercode.substring(usercode.length()-1));
			switch (code) {
			case 0:
				color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			}
			String nickname = first_exeuser.getNickname();
			int names = nickname.length();
			if(names >2){
				names = names-2;
				nickname = nickname.substring(names);
			}
			avatar_name.setText(nickname);
		}
	}
	AnimationDrawable animationDrawable;
	/**
	 * Updates the recording timer when the whole seconds elapsed since starttime pass pretime, so
	 * repeated messages within one second change nothing. At 60 seconds or more, it shows the
	 * limit text and "0:60" and stops the animation. From 51 to 59 seconds, it shows the seconds
	 * left, for example 5 at second 55. msg.what is only logged.
	 */
	private Handler micImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			log_w("micImageHandler  vol =" + msg.what);
			
			int time = (int) ((System.currentTimeMillis() - starttime) / 1000);
			if(time > pretime){
				pretime = time;
				if(time >= 60){
					recodetime_has.setText("不能再说了 ~~");
					recodetime.setText("0:60");
					if(animationDrawable != null){
						animationDrawable.stop();
					}
				}else{
					int minute = pretime/60;
					int second = pretime%60;
					String secondstr;
					if(second < 10)
						secondstr = minute+":0"+second;
					else
						secondstr = minute+":"+second;
					recodetime.setText(secondstr);
				}
				if(time >=51 && time <60){
					String tiptxt = "还可以说 "+(60-time) +" 秒";
					recodetime_has.setText(tiptxt);
				}
				
			}
		}
	};
	/**
	 * Start of the recording in milliseconds, the base for micImageHandler's elapsed time.
	 */
	long starttime;
	//录音的时间
	int pretime;
	Handler mHandler = new Handler();
	private Runnable runnable = new Runnable() {

        @Override
        public void run() {
    		updateprogress();
    		mHandler.postDelayed(this, 100);
        }
    };
    /**
     * Updates the counter to the current length over 70, for example "12/70"; the watcher itself
     * does not limit the length.
     */
    private TextWatcher watcher=new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String a = String.valueOf(s.length()) + "/70";
			numtxt.setText(a);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * The moment the hold passed the one-second threshold; it is the base for the send timer and
	 * is sent as the start timestamp.
	 */
	long startsendingtime;
	private Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
        	updatesendingtime();
    		mHandler.postDelayed(this, 1000);
        }
    };
    
    /**
     * Shows the elapsed send time capped at 60 seconds, so 75 seconds displays 1:00. Past 50
     * seconds it shows the seconds remaining, 5 at second 55, and the hint stays visible once
     * shown.
     */
    final  void updatesendingtime(){
    	long currenttime = System.currentTimeMillis();
    	int time = (int) ((currenttime - startsendingtime) / 1000);
    	if(time > 60){
    		time = 60;
    	}
    	
    	int minute = time/60;
		int second = time%60;
		String secondstr;
		if(second < 10)
			secondstr = minute+":0"+second;
		else
			secondstr = minute+":"+second;
		sendtime.setText(secondstr);
		
		if(time >50 ){
			String tiptxt = "还可以按 "+(60-time) +"秒";
			presstime_yu.setText(tiptxt);
			presstime_yu.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Runs one second after the press begins, unless releasing the button removes it first.
     */
    private Runnable runnable3 = new Runnable() {

        @Override
        public void run() {
        	startsendingtime = System.currentTimeMillis();
        	state = SENDING_STATE;
    		setstate(state);
        }
    };
	private PressToSpeakListen pressListener;
	/**
	 * Consumes press and move events on both record buttons and returns false for every other
	 * action.
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					return true;
				case MotionEvent.ACTION_MOVE:
					return true;
			}
			return false;
		}
	}
	private PowerManager.WakeLock wakeLock;
	private SendDingCall sendcall;
	/**
	 * Receipts counted by handleEvent for the current call.
	 */
	private int reciver_num=0;
	/**
	 * Implements the hold-to-send gesture on the call button.
	 */
	class PressToSendListen implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Only a composed message can be sent. In any other state the press is
					// refused, and returning false stops further events of this gesture.
					if(state == TEXT_OR_RECODE_STATE){
						v.setPressed(true);
						// The wake lock is taken even when the list is empty, and it is released
						// on ACTION_UP.
						wakeLock.acquire();
						if(exeuserList != null && exeuserList.size() > 0){
							// The call starts only if the hold lasts one second.
							mHandler.postDelayed(runnable3, 1000);
						}else{
							ToastUtil.showToast(mappContext, "请先选择人员");
						}
						return true;
					}else{
						v.setPressed(false);
						if(wakeLock.isHeld()){
							wakeLock.release();
						}
						return false;
					}
				case MotionEvent.ACTION_MOVE:
					return true;
				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					if(wakeLock.isHeld()){
						wakeLock.release();
					}
					// Releasing during a send ends it: the timer stops, and the stop time is
					// capped at 60 s after the start, so a 75 s hold sends start + 60000. The stop
					// is then reported and the screen closes.
					if(state == SENDING_STATE){
						mHandler.removeCallbacks(runnable2);
						long stoptimetamp = System.currentTimeMillis();
						if((stoptimetamp - startsendingtime) > 60000){
							stoptimetamp = startsendingtime + 60000;
						}
						sendcall.stoptimetamp = String.valueOf(stoptimetamp);
						getApplicationContext().senddingcall_stop(sendcall);
						finish();
					}else{
						// A release before the second has passed cancels the pending start and
						// shows a long-press hint.
						mHandler.removeCallbacks(runnable3);
						ToastUtil.showLongToast(mappContext, "请长按呼出");
						
					}
					return true;
			}
		
			return false;
		}
		
	}
}
