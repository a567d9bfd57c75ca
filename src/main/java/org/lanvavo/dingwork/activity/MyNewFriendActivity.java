/*
 * Shows the new-friend and group verification messages for the current user: it hosts a
 * MyNewFriendFragment that loads the list, and it handles taps on list items. On create it reads
 * the phone book into a number-to-name map, asking for contacts permission first if needed, and
 * then asks the fragment to refresh. Tapping a person notice loads the local friend list on a
 * background task, checks whether the sender is already a friend, and opens one of two profile
 * screens based on that. Unread counters and stored notices are cleared each time the screen
 * resumes.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.db.QiandaoLastDBClient;
import org.lanvavo.dingwork.entity.GroupNotice;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Notice;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.fragment.MyNewFriendFragment;
import org.lanvavo.dingwork.parent_son_company.activity.ApplyCompanyInfoActivity;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class MyNewFriendActivity extends BaseCompatActivity implements View.OnClickListener{


	private ImageButton back;
	private Button rightBtn;
	private TextView title;


	private MyNewFriendFragment newfragment;
	/**
	 * Starting tab handed to the fragment as "init_index"; setNowIndex sets it to 0 or 1.
	 */
	private int index;



	private PersionDBClient mClient;

	private Notice sel_notice;
	private GroupNotice sel_GroupNotice;
	/**
	 * Filled by LoadDBTask or LoadDBTask2 on a background thread, then read on the UI thread in
	 * the matching done method.
	 */
	private ArrayList<SimpleUser> userList;
	private ArrayList<NoteName> note_names;
	/**
	 * True when the tapped notice's sender id matches a stored friend; this picks HomePageActivity
	 * over HomePageActivity2.
	 */
	private boolean bfriend =false;
	private String useridstr;

	/**
	 * Maps each normalized 11-digit number to its contact name, with the name stripped of commas
	 * and pipes; getpbname reads it.
	 */
	private HashMap<String, String> mContactsOnlyNumber = new HashMap<String, String>();
	/**
	 * One "number|time" entry per accepted phone row; a number stored twice in the phone book
	 * gives two entries.
	 */
	private ArrayList<String> mContactsNumber = new ArrayList<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfriend);
		mClient = PersionDBClient.get(this);
		note_names = this.getApplicationContext().getnote_names();
		setNowIndex();
		initFragment();
		// Request code 100 is matched in onRequestPermissionsResult, which loads the contacts and
		// then refreshes. Only the already-granted path does both here.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
		}else {
			getThisPhoneContacts();
			getNewFriend("刷新");
		}

		// Resets this user's group-message unread count and removes the posted notification with
		// that id.
		PreferenceUtil.putInt2(mContext, "newgroup_msg_unread_" + getCurrentUser().getId(), 0);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(BaseCompatActivity.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0x50000002);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the counters are zeroed again each time the user returns to
		// this screen.
		sendNoticeReadBroadcast();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			// An empty grantResults, as when the request is interrupted, is treated like a denial:
			// the list still refreshes, but without phone contacts.
			if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getThisPhoneContacts();
				getNewFriend("刷新");
			}else {
				getNewFriend("刷新");
			}
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void setNowIndex() {
		String tmp = PreferenceUtil.getString2(mappContext,"last_friend_category_type_" + getCurrentUser().getId());
		// A missing value or "3" selects index 0; any other stored value selects 1.
		if(isNull(tmp)||"3".equals(tmp)){
			index = 0;
		}else{
			index = 1;
		}
	}

	private void initFragment(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 0);
		bundle.putInt("init_index", index);
		newfragment = new MyNewFriendFragment();
		newfragment.setArguments(bundle);
		transaction.add(R.id.fragment_container, newfragment, "MyNewFriendFragment");
		transaction.commit();

	}

	/**
	 * Forwards a refresh to the fragment. If the fragment is not attached yet, it tries once more
	 * after 200 ms through title's handler, so title must already be bound by findView. The retry
	 * does not check attachment again.
	 */
	protected void getNewFriend(final String description) {
		if (newfragment != null) {
			if(newfragment.getActivity() != null){
				newfragment.getNewFriend(description);
			}else {
				// Fragment not attached yet, retry shortly
				title.postDelayed(new Runnable() {
					@Override
					public void run() {
						newfragment.getNewFriend(description);
					}
				}, 200);
			}
		}
	}


	private void getThisPhoneContacts(){
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DATA_VERSION,
				ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP,
				"sort_key"};
		ContentResolver cr = mContext.getContentResolver();
		Cursor phones = null;
		try {
			// Any exception from the query is swallowed and leaves phones null, so no contacts are
			// loaded.
			phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "sort_key COLLATE LOCALIZED asc");
		}catch (Exception e){
		}
		try {
		if(phones != null &&phones.getCount() > 0){
			int tmpsize = 0;
			phones.moveToFirst();
			long firstopentimelong = PreferenceUtil.getLong2(mappContext, "firstopentimelong");
			// Inside this do-while, continue jumps to moveToNext, so skipped rows still advance
			// the cursor.
			do{
				String phonenum = phones.getString(2);
				if(this.isNull(phonenum)) continue;
				// Example: "+86 138-0013-8000" loses "+86", then its spaces and dashes, giving
				// "13800138000", which passes the 11-digit, leading-1 check below.
				if(phonenum.startsWith("+86"))phonenum = phonenum.substring(3);
				phonenum = phonenum.replace(" ","").replace("-","");

				if(phonenum.length() !=  11|| !phonenum.startsWith("1")) continue;
				long cl = phones.getLong(4);
				// Contacts updated before the first launch get decreasing times from the first launch time
				long c2 = firstopentimelong > cl ? (firstopentimelong - tmpsize) : cl;
				tmpsize++;
				String pbname = phones.getString(1);
				if(this.isNull(pbname)) continue;
				// Names that are empty once commas and pipes are removed are dropped. For a
				// repeated number the map keeps the last name seen.
				pbname = pbname.replace(",","").replace("|","");
				if(this.isNull(pbname)) continue;
				mContactsOnlyNumber.put(phonenum, pbname);
				mContactsNumber.add(phonenum + "|" + c2);
			}while(phones.moveToNext());
		}
		} finally {
			if (phones != null) phones.close();
		}

	}



	/**
	 * Joins the entries with commas, for example ["13800138000|5","13900139000|7"] becomes
	 * "13800138000|5,13900139000|7". A null or empty list gives "".
	 */
	private String listToString2() {
		if (mContactsNumber == null || mContactsNumber.size() == 0) {
			return "";
		}
		StringBuilder mstringBuilder = new StringBuilder();
		boolean isfirst = false;
		for (String pbstr : mContactsNumber) {
			if (isfirst)
				mstringBuilder.append(",");
			else
				isfirst = true;
			mstringBuilder.append(pbstr);
		}
		return mstringBuilder.toString();
	}


	@Override
	protected boolean onKeyBack() {
		checkfinish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton)findViewById(R.id.button_title_left);
		rightBtn = (Button)findViewById(R.id.button_title_right);
		title = (TextView)findViewById(R.id.text_title);




	}


	/**
	 * Zeroes this user's new-friend unread count and clears notices in the per-user database. Then
	 * a local broadcast tells in-app listeners to refresh their unread badges.
	 */
	protected void sendNoticeReadBroadcast() {
		PreferenceUtil.putInt2(this, "newfriend_unread_" + getCurrentUser().getId(), 0);
		QiandaoLastDBClient qianDaoLastDBClient = QiandaoLastDBClient.get(mContext, getCurrentUser().getId());
		qianDaoLastDBClient.clear_notice();

		Intent mintent = new Intent("org.lanvavo.dingwork.newfriend.freshunread");
		LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
		mgr.sendBroadcast(mintent);
	}


	@Override
	protected void getExras() {

	}


	@Override
	protected void setListener() {
		// Title and button labels are set here, as well as the click listeners.
		title.setText("验证消息");
		rightBtn.setText("添加盯友");
		rightBtn.setTextColor(getResources().getColor(R.color.color_green_pressed));




		back.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

	}


	public void setUserNewmsgLay(int num){

	}

	public void setGroupNewmsgLay(int num) {

	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.button_title_left:
				checkfinish();
				break;
			case R.id.button_title_right:
				doWhenRightButtonClick();
				break;
			default:
				break;
		}

	}

	private void doWhenRightButtonClick() {
		startActivity(new Intent(mappContext, AddLianxirenActivity.class));
	}


	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {

			default:
				break;
		}
	}


	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Only requests 284 and 108 show the server's message as a toast; other failures are
		// ignored.
		switch (request.getId()) {
			case 284:
				ToastUtil.showToast(mappContext, result.getMsg());
				break;
			case 108:
				ToastUtil.showToast(mContext, result.getMsg());
				break;


			default:
				break;
		}

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request){
		switch (request.getId()) {
			case 108:
				// Request 108 shows a progress dialog before its data arrives.
				showProgressDialog("请稍后");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	/**
	 * Gives out the single itemClickListener so item views can send their clicks to this activity.
	 */
	public View.OnClickListener getitemClickListener(){
		return itemClickListener;
	}



	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The item's model is read from the R.id.TAG tag. A Notice leads to a friend lookup
			// and then gotofriendinfo. A GroupNotice of type 1 opens the company application
			// screen with its fields. Any other GroupNotice goes through LoadDBTask2 and
			// gotofriendinfo2.
			Object tag = v.getTag(R.id.TAG);
			if (tag != null && tag instanceof Notice) {
				sel_notice = (Notice) v.getTag(R.id.TAG);
				sel_notice.setis_read("1");
				getDBList();
			}else if(tag !=null && tag instanceof GroupNotice){
				sel_GroupNotice = (GroupNotice) v.getTag(R.id.TAG);
				sel_GroupNotice.setis_read("1");
				if(1 == sel_GroupNotice.getType()){
					Intent mintent = new Intent(mContext,ApplyCompanyInfoActivity.class);
					mintent.putExtra("companyid",sel_GroupNotice.getFrom_nodeid() + "");
					mintent.putExtra("content",sel_GroupNotice.getattachment());
					mintent.putExtra("status",sel_GroupNotice.getStatus());
					mintent.putExtra("applyId",sel_GroupNotice.getId());
					mintent.putExtra("addchild",sel_GroupNotice.getAddchild());
					mintent.putExtra("origin",sel_GroupNotice.getOrigin());
					startActivity(mintent);
				}else{
					new LoadDBTask2().execute();
				}
			}
		}
	};



	private void gotofriendinfo(){
		// notice_type 5 sets fromtype to 1, and 4 sets iscontactsadd. origin is turned into a
		// label by getFromType.
		int noticetype = Integer.parseInt(sel_notice.getnotice_type());
		int origin = sel_notice.getorigin();
		String fromstr = getFromType(origin);
		if(!bfriend){
			Intent intent = new Intent(getApplicationContext(), HomePageActivity2.class);
			intent.putExtra("useravatorstr", sel_notice.getavatar());
			// Falls back to the phone-book nickname when the user nickname is empty.
			if(!isNull(sel_notice.getnickname())) {
				intent.putExtra("usernamestr", sel_notice.getnickname());
			}else{
				intent.putExtra("usernamestr", sel_notice.getPhone_nickname());
			}
			intent.putExtra("userphonenamestr", sel_notice.getPhone_nickname());
			intent.putExtra("useridstr", sel_notice.getfrom_uid());
			intent.putExtra("usermobile", sel_notice.getPhone_mobile());
			intent.putExtra("usercode", sel_notice.getusercode());
			intent.putExtra("fromstr", fromstr);
			intent.putExtra("origin", origin);
			intent.putExtra("fromtype",noticetype == 5 ? 1 : 0);
			intent.putExtra("ishidemessageinvite",true);
			if(noticetype == 4){
				intent.putExtra("iscontactsadd",true);
			}else{
				intent.putExtra("iscontactsadd",false);
			}

			startActivity(intent);
		}else{
			Intent intent = new Intent(getApplicationContext(), HomePageActivity.class);
			intent.putExtra("useravatorstr", sel_notice.getavatar());
			intent.putExtra("usernamestr", sel_notice.getnickname());
			intent.putExtra("useridstr", sel_notice.getfrom_uid());
			intent.putExtra("usercode", sel_notice.getusercode());
			intent.putExtra("useravatar_large",sel_notice.getavatar_large());
			startActivity(intent);
		}
		if(sel_notice.getis_read().equals("0"))
			sel_notice.setis_read("1");
	}

	private void gotofriendinfo2(){
		if(!bfriend){
			Intent intent = new Intent(getApplicationContext(), HomePageActivity2.class);
			intent.putExtra("useridstr", sel_GroupNotice.getfrom_uid());
			String fromstr = "搜索";
			intent.putExtra("fromstr", fromstr);
			intent.putExtra("fromtype",0);
			intent.putExtra("ishidemessageinvite",true);
			intent.putExtra("iscontactsadd",false);
			startActivity(intent);
		}else{
			Intent intent = new Intent(getApplicationContext(), HomePageActivity.class);
			intent.putExtra("useridstr", sel_GroupNotice.getfrom_uid());
			startActivity(intent);
		}
		if(sel_GroupNotice.getis_read().equals("0"))
			sel_GroupNotice.setis_read("1");
	}

	private void getDBList(){
		new LoadDBTask().execute();
	}

	/**
	 * Scans userList for a client id equal to the sender id. An empty sender id never matches, and
	 * an empty list leaves bfriend false. Both branches then open the profile.
	 */
	private void getDBList_done(){

		bfriend = false;
		useridstr = sel_notice.getfrom_uid();
		if(userList != null && userList.size()>0) {
			for (SimpleUser pb:userList) {
				if (isNull(useridstr)) continue;
				if (useridstr.equals(pb.getClient_id())) {
					bfriend = true;
					break;
				}
			}
			gotofriendinfo();
		}else{
			gotofriendinfo();
		}

	}

	/**
	 * Same friend match as getDBList_done, but for the selected group notice's sender, followed by
	 * gotofriendinfo2.
	 */
	private void getDBList_done2(){
		bfriend = false;
		useridstr = sel_GroupNotice.getfrom_uid();
		for (SimpleUser pb:userList) {
			if (isNull(useridstr)) continue;
			if (useridstr.equals(pb.getClient_id())) {
				bfriend = true;
				break;
			}
		}
		gotofriendinfo2();
	}

	/**
	 * Returns the contact name for a normalized number, or null when HashMap.get finds no entry.
	 */
	public String getpbname(String id){
		String name = "";
		if(mContactsOnlyNumber != null)
			name = mContactsOnlyNumber.get(id);
		return name;
	}

	/**
	 * Reads the friend table off the UI thread. onPostExecute runs on the UI thread, where it is
	 * safe to start activities.
	 */
	private class LoadDBTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			userList = mClient.select();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			getDBList_done();

		}
	}

	private class LoadDBTask2 extends AsyncTask<Void,Void,Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			userList = mClient.select();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			getDBList_done2();

		}
	}

	/**
	 * If FirstPageActivity is not in the registry, it is started before this screen finishes, so
	 * the user lands back on it.
	 */
	private void checkfinish(){
		if(ActivityRegistry.findActivity(FirstPageActivity.class) == null){
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
		finish();
	}

	/**
	 * Turns an origin code from 1 to 7 into its source label, and any other code into "". The
	 * labels for 4, 5 and 6 start with a space.
	 */
	private String getFromType(int originint){
		switch (originint){
			case 1:
				return "搜索";
			case 2:
				return "附近盯友";
			case 3:
				return "手机通讯录";
			case 4:
				return " 扫一扫";
			case 5:
				return " 附近团队";
			case 6:
				return " 好友邀请";
			case 7:
				return "名片分享";
			default:
				return "";
		}
	}




}
