/*
 * Shows one person's profile card and picks the follow-up actions (add, invite by SMS, chat, call,
 * message) that fit whether they are registered and already a friend. Intent extras set the
 * starting fields. Then onCreate picks one of three routes: render at once, look the user up in
 * the local contact database on a background task, or hide the page and query the server. Each
 * route ends in SetUserinfo, which reads the shared string fields and the bfriend flag to decide
 * what is visible. When a non-contact-entry user turns out to be a friend, it redirects to
 * HomePageActivity instead.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class HomePageActivity2 extends BaseActivity implements View.OnClickListener {

	private View scrollview;
	private View topbarview;
	private ImageButton back;
	
	private View infolay;
	private ImageView userimg;
	private TextView avatar_name;
	private TextView username;
	private TextView userid;
	private TextView phonenum;
	
	private TextView nickname;
	private TextView position;
	private TextView from;
	private View mobilelay;
	private View nicknamelay;
	private View positionlay;
	private View add_btn;
	private View yq_btn;
	private View userlay;
	private View messagelay;
	private TextView descriptiontxt;
	private View memberlayout;
	private ImageButton chatlay;
	private View hometxt;
	private ImageView dingico;
	

	private String useravatorstr;
	private String useravatar_large;
	private String useridstr;
	private String usernamestr;
	private String userphonenamestr;	
	/**
	 * True only when the local database has a row whose client id matches useridstr, or when the
	 * server reports is_added == 1; SetUserinfo branches on it.
	 */
	private boolean bfriend;
	private String usermobilestr;
	private String usernicknamestr;
	private String userjobstr;			//"任职"
	private String usercompanystr;		//"公司"
	private String userpositionstr;
	private String userpinyinstr;
	private String usercode;
	
	/**
	 * Read from the "fromtype" extra, default 0; value 1 takes the local-database path, every
	 * other value takes the server path, and addmember maps it to an origin code.
	 */
	private int fromtype;
	private String fromstr;
	
	private PersionDBClient mClient;
	private ArrayList<SimpleUser> userList;
	private boolean isHideInviteMessage = false;
	private boolean iscontactsadd = false; 
	/**
	 * Passed through unchanged to VerifyPersionActivity only when fromtype is 0.
	 */
	private int origin = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The branches below read fromtype, useridstr, usernamestr and usercode, which in this
		// class only getExras assigns, so they rely on it having run during super.onCreate.
		setContentView(R.layout.activity_homepage3);
		super.onCreate(savedInstanceState);
		mClient = PersionDBClient.get(this);
		
		// For fromtype 1, an empty id or "0" means the person has no account, so there is nothing
		// to look up; otherwise the local friend list decides bfriend.
		if (fromtype == 1) {
			if (isNull(useridstr) || useridstr.equals("0")) {
				SetUserinfo();
			} else {
				getDBList();
			}
		} else {		
			// A known name with no code (or code "0") is an unregistered person and is rendered
			// from the extras alone; any other case needs server data.
			if (!isNull(usernamestr) && (isNull(usercode) || "0".equals(usercode))){
				SetUserinfo();
			} else {
				// Both panes stay hidden until the server reply renders them, so stale or partial
				// extras are never shown.
				scrollview.setVisibility(View.INVISIBLE);
				topbarview.setVisibility(View.INVISIBLE);
				getUserInfo();
			}
		}
	}
	
	private void getUserInfo() {
		// The same useridstr is sent as both keyword and uid, with page "0". The id 113 links this
		// request to case 113 in the success and failure callbacks.
		String url = addSysWebService("system_service.php?action=get_user_list");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		map.put("keyword", useridstr);
		map.put("uid", useridstr);
		map.put("page", "0");
		getDataFromServer(new HttpRequest(113, url, map) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				// Each element of the reply is parsed into a SimpleUser; the success callback uses
				// only the first one.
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
		super.onDestroy();
	}

	@Override
	protected void findView() {
		scrollview = findViewById(R.id.scrollview);
		topbarview = findViewById(R.id.topbarview);
		back = (ImageButton) findViewById(R.id.button_title_left);
		infolay = findViewById(R.id.infolay);
		userimg = (ImageView) findViewById(R.id.userimg);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
		username = (TextView) findViewById(R.id.username);
		userid = (TextView) findViewById(R.id.userid);
		phonenum = (TextView) findViewById(R.id.phonenum);
		
		
		nickname = (TextView) findViewById(R.id.nickname);
		position = (TextView) findViewById(R.id.position);
		from = (TextView) findViewById(R.id.from);
		mobilelay = findViewById(R.id.mobilelay);
		nicknamelay = findViewById(R.id.nicknamelay);
		positionlay = findViewById(R.id.positionlay);
		add_btn = findViewById(R.id.add_btn);
		yq_btn = findViewById(R.id.yq_btn);
		userlay = findViewById(R.id.userlay);
		messagelay = findViewById(R.id.messagelay);
		descriptiontxt = (TextView) findViewById(R.id.descriptiontxt);
		memberlayout = findViewById(R.id.memberlayout);
		chatlay = (ImageButton) findViewById(R.id.chatlay);
		hometxt = findViewById(R.id.hometxt);
		dingico = (ImageView) findViewById(R.id.dingico);
	}

	@Override
	protected void getExras() {
		// Missing string extras stay null, which the isNull checks throughout treat as absent.
		useravatorstr = mIntent.getStringExtra("useravatorstr");
		usernamestr = mIntent.getStringExtra("usernamestr");
		userphonenamestr = mIntent.getStringExtra("userphonenamestr");

		useridstr = mIntent.getStringExtra("useridstr");
		usercode = mIntent.getStringExtra("usercode");
		usernicknamestr = mIntent.getStringExtra("usernicknamestr");
		usermobilestr = mIntent.getStringExtra("usermobile");
		useravatar_large = mIntent.getStringExtra("useravatar_large");
		userpinyinstr = mIntent.getStringExtra("userpinyin");
		userpositionstr = mIntent.getStringExtra("userposition");
		
		fromstr = mIntent.getStringExtra("fromstr");
		fromtype = mIntent.getIntExtra("fromtype", 0);
		origin = mIntent.getIntExtra("origin",0);
		isHideInviteMessage = mIntent.getBooleanExtra("ishidemessageinvite", false);
		iscontactsadd = mIntent.getBooleanExtra("iscontactsadd", false);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		infolay.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		yq_btn.setOnClickListener(this);
		phonenum.setOnClickListener(this);
		chatlay.setOnClickListener(this);
		hometxt.setOnClickListener(this);
		messagelay.setOnClickListener(this);
	}

	/**
	 * In the fromtype 1 branch, the description text and the add, invite and member-action views
	 * follow three cases: no account, a friend, or a registered non-friend.
	 */
	private void SetUserinfo() {
		if (fromtype == 1) {
			userid.setVisibility(View.INVISIBLE);
			if (isNull(useridstr) || useridstr.equals("0")) {
				descriptiontxt.setText("TA还不是盯盯用户，你可以");
				descriptiontxt.setVisibility(isHideInviteMessage ? View.GONE : View.VISIBLE);
				memberlayout.setVisibility(View.GONE);
				add_btn.setVisibility(View.GONE);
				yq_btn.setVisibility(View.VISIBLE);
			} else {
				dingico.setVisibility(View.VISIBLE);
				if (bfriend) {
					memberlayout.setVisibility(View.VISIBLE);
					add_btn.setVisibility(View.GONE);
					yq_btn.setVisibility(View.GONE);
					descriptiontxt.setText("TA是你的盯盯好友，你可以");
					descriptiontxt.setVisibility(isHideInviteMessage ? View.GONE : View.VISIBLE);
				} else {
					memberlayout.setVisibility(View.GONE);
					add_btn.setVisibility(View.VISIBLE);
					yq_btn.setVisibility(View.GONE);
					descriptiontxt.setText("TA还不是你的盯盯好友，你可以");
					descriptiontxt.setVisibility(isHideInviteMessage ? View.GONE : View.VISIBLE);
				}
			}
		} else {
			// In the other branch, a missing or "0" code marks the person as unregistered and
			// offers the invite button. A registered friend is not shown here at all.
			if (isNull(usercode) || "0".equals(usercode)) {
				userid.setText("未注册");
				yq_btn.setVisibility(View.VISIBLE);
				add_btn.setVisibility(View.GONE);
			} else {
				userid.setText(usercode);
				if (bfriend) {
					// The friend profile is opened in HomePageActivity and this screen closes. The
					// early return skips the rendering below.
					gotohomepage();
					finish();
					overridePendingTransition(R.anim.right_in,R.anim.left_out);
					return;
				}
				yq_btn.setVisibility(View.GONE);
				add_btn.setVisibility(View.VISIBLE);
			}
		}
		// With no avatar URL, a coloured oval with the last two characters of the name stands in
		// for the photo.
		if (!isNull(useravatorstr)) {
			loadImageround(useravatorstr, R.drawable.headtest, userimg);
			avatar_name.setVisibility(View.GONE);
		} else {
			avatar_name.setVisibility(View.VISIBLE);
			// background colour is chosen by the last digit of the code, id or mobile
			int index = 0;
			// Code takes priority over id, then mobile, and the last character must be a digit.
			// For example, code "10237" gives index 7 and bg_oval_7. With none of the three, index
			// stays 0.
			if (!isNull(usercode)) {
				int len = usercode.length();
				index = Integer.parseInt(usercode.substring(len-1));
			} else if (!isNull(useridstr) && !"0".equals(useridstr)) {
				int len = useridstr.length();
				index = Integer.parseInt(useridstr.substring(len-1));
			} else if (!isNull(usermobilestr)) {
				int len = usermobilestr.length();
				index = Integer.parseInt(usermobilestr.substring(len-1));
			}
			switch (index) {
			case 0:
				userimg.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				userimg.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				userimg.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				userimg.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				userimg.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				userimg.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				userimg.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				userimg.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				userimg.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				userimg.setImageResource(R.drawable.bg_oval_9);
				break;
			default:
				break;
			}
			// Names longer than two characters keep only their last two. For example, "Alexander"
			// shows "er", and "Li" is shown whole.
			String name = usernamestr;
			int len = name.length();
			if (len > 2) 
				name = name.substring(len - 2);
			avatar_name.setText(name);
		}
		
		username.setText(usernamestr);
		
		if (fromtype == 1) {
			userlay.setVisibility(View.GONE);
			messagelay.setVisibility(isHideInviteMessage ? View.GONE : View.VISIBLE);
			nicknamelay.setVisibility(View.GONE);
			positionlay.setVisibility(View.GONE);
			mobilelay.setVisibility(View.VISIBLE);
			phonenum.setText(usermobilestr);
			from.setText(fromstr);
			
		} else {
			// With invite text hidden, mobile and nickname rows appear only for contact additions
			// (iscontactsadd). Otherwise both rows are hidden.
			if (isHideInviteMessage) {
				mobilelay.setVisibility(iscontactsadd ? View.VISIBLE : View.GONE);
				nicknamelay.setVisibility(iscontactsadd ? View.VISIBLE : View.GONE);
				
				phonenum.setText(usermobilestr);
				nickname.setText(userphonenamestr);
			} else {
				mobilelay.setVisibility(View.GONE);
				nicknamelay.setVisibility(View.GONE);
			}
			positionlay.setVisibility(View.VISIBLE);
			// A literal "null" string from the data is treated like a missing position and shown
			// as the unknown label.
			if (isNull(userpositionstr) || "null".equals(userpositionstr)) position.setText("未知");
			else position.setText(userpositionstr);
			from.setText(fromstr);
			// The source row is dropped entirely when fromstr is empty.
			findViewById(R.id.fromlay).setVisibility(isNull(fromstr) ? View.GONE : View.VISIBLE);
		}
		
		// Tapping the avatar opens a viewer for the large image if present, else the small one.
		// With neither URL, the tap does nothing.
		userimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNull(useravatar_large)) {
					if (!isNull(useravatorstr)) {
						ArrayList<ImageInfos> imageInfos = new ArrayList<ImageInfos>();
						imageInfos.add(getImageInfos((ImageView) v,
								useravatorstr, ""));
						startToShowPicAnimationActivity(0, imageInfos);
					}
				} else {
					ArrayList<ImageInfos> imageInfos = new ArrayList<ImageInfos>();
					imageInfos.add(getImageInfos((ImageView) v,
							useravatar_large, ""));
					startToShowPicAnimationActivity(0, imageInfos);
				}
			}
		});

		// These are made visible at the end because the server path hid them in onCreate.
		scrollview.setVisibility(View.VISIBLE);
		topbarview.setVisibility(View.VISIBLE);
	}

	private void call() {
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call
		// itself.
		Intent phoneIntent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + usermobilestr));
		startActivity(phoneIntent);
	}

	private void gotohdwork() {
		Intent intent = new Intent(mContext, HomeWorkActivity.class);
		intent.putExtra("userid", useridstr);
		intent.putExtra("username", usernamestr);
		startActivity(intent);
	}

	/**
	 * Reads the whole local contact table off the main thread into userList. onPostExecute then
	 * runs getDBList_done back on the UI thread, after the write is complete.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			userList = mClient.select();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDBList_done();
		}
	}

	private void getDBList() {
		new LoadDBTask().execute();
	}

	private void getDBList_done() {
		// The person is a friend only if some row's client id equals useridstr. The first match
		// copies that row's profile fields over the extras, including job and company, which only
		// this path fills.
		if (userList != null && userList.size() != 0) {
			boolean flag = false;
			for (SimpleUser user : userList) {
				if (isNull(useridstr) || !useridstr.equals(user.getClient_id())) continue;
				flag = true;
				bfriend = true;
				useravatorstr = user.getAvatar();
				usernamestr = user.getNickname();
				usercode = user.getusercode();
				usermobilestr = user.getmobile();
				useravatar_large = user.getAvatar_large();
				userjobstr = user.getjob();
				usercompanystr = user.getcompany();
				SetUserinfo();
				break;
			}
			// With no match, the page renders from the extras with bfriend still false.
			if (!flag) {
				SetUserinfo();
			}
		} else {
			if (fromtype == 1)
				SetUserinfo();
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 111:
		case 119:
		case 159:
			showProgressDialog("请稍后");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 111:
		case 119:
		case 159:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Only request 113 is handled. An empty result list shows a toast and leaves the panes
		// hidden.
		switch (request.getId()) {
		case 113:
			MResult mres = (MResult) result;
			ArrayList<SimpleUser> userlist = mres.getObjects();
			if (userlist != null && userlist.size() > 0) {
				SimpleUser user = userlist.get(0);
				useravatorstr = user.getAvatar();
				usernamestr = user.getNickname();
				usercode = user.getusercode();
				// The server's is_added flag sets friendship, and city_name is stored as the
				// position text shown later.
				bfriend = (user.getis_added() == 1);
				usermobilestr = user.getmobile();
				useravatar_large = user.getAvatar_large();
				userpositionstr = user.getcity_name();
				SetUserinfo();
			} else {
				ToastUtil.showToast(mContext, "没找到相关人员!");
			}
			break;
		
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		
		case 111:
		case 159:
		case 118:
		case 119:
			ToastUtil.showToast(getApplication(), result.getMsg());
			break;
		case 113:
			// The top bar is revealed so the back button stays usable while the profile pane
			// remains hidden.
			topbarview.setVisibility(View.VISIBLE);
			ToastUtil.showToast(getApplication(), result.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from the views registered in setListener arrive here; the avatar's click is set
		// separately in SetUserinfo.
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.mobilecallbtn:
		case R.id.calllay:
		case R.id.phonenum:
			call();
			break;
		case R.id.add_btn:
			addmember();
			break;
		case R.id.yq_btn:
			invite_sms();
			break;
		case R.id.chatlay:
			gotochat();
			break;
		case R.id.hometxt:
			gotohomepage();
			break;
		case R.id.messagelay:
			write_sms();
			break;
		}
	}
	/**
	 * Opens the verification screen for this uid as a person, not a group. The origin extra is
	 * derived from fromtype: 1→3, 2→2, 3→4, 7→7, 8→1, and 0 passes the incoming origin through.
	 * Any other fromtype sends no origin extra.
	 */
	private  void  addmember(){
		Intent intent=new Intent(mContext, VerifyPersionActivity.class);
		intent.putExtra("bgroup", false);
		intent.putExtra("uid", useridstr);
		if (fromtype == 1) {
			intent.putExtra("origin", 3);
		} else if (fromtype == 2) {
			intent.putExtra("origin", 2);
		} else if(fromtype == 3)
		{
			intent.putExtra("origin", 4);
		} else if (fromtype == 7) {
			intent.putExtra("origin", 7);
		} else if (fromtype == 0) {
			intent.putExtra("origin", origin);
		} else if (fromtype == 8) {
			intent.putExtra("origin", 1);
		}
		
		startActivity(intent);
		
	}

	private  void invite_sms(){
		Uri smsToUri = Uri.fromParts("smsto", usermobilestr, null);
		Intent intent2 = new Intent(Intent.ACTION_SENDTO, smsToUri);
		// The SMS body is prefilled with the system-configured invite message, unlike write_sms,
		// which opens an empty message to the same number.
		intent2.putExtra("sms_body", getSysInitInfo().getSys_msg_invite());
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent2);
	}

	private void write_sms(){
		Uri smsToUri = Uri.fromParts("smsto", usermobilestr, null);
		Intent intent2 = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent2);
	}
	
	private void gotochat(){
		// Starts a private chat keyed by the user id, with the name passed as the display title.
		DingdingApplication.startPrivateChat(mContext, useridstr, usernamestr);
	}
	
	private void gotohomepage(){
		// Passes the current fields, which may have been replaced by database or server data, to
		// the full profile screen.
		Intent intent = new Intent(mContext, HomePageActivity.class);
		intent.putExtra("useravatorstr", useravatorstr);
		intent.putExtra("useravatar_large", useravatar_large);
		intent.putExtra("usernamestr", usernamestr);
		intent.putExtra("useridstr", useridstr);
		intent.putExtra("usercode", usercode);
		intent.putExtra("userjob", userjobstr);
		intent.putExtra("usercompany", usercompanystr);
		startActivity(intent);
	}
	
	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
