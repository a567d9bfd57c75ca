/*
 * Shows the teams tied to the phone numbers in the device's contacts. On create it asks for
 * contact-read permission if needed. A background task then reads the numbers into mContactsNumber
 * and a number-to-name map. When it finishes, the numbers go to the server in one request with id
 * 171. The reply fills userList, each entry's creator name is replaced by the local contact name,
 * and the main list shows it. A search overlay filters userList by group name into a second list,
 * and both lists share one pair of click listeners.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.MyContactTeamRecyderAdapter;
import org.lanvavo.dingwork.entity.InviteGroup;
import org.lanvavo.dingwork.util.LoadAnimationUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class MyContactsTeamActivity extends BaseCompatActivity{
	private XRecyclerView mrecyclerView;
	private ProgressBar progressbar;
	private EditText exittxt;
	private View search_cancel;
	private ImageButton back;
	private TextView title_text;
	private View emptyview;
	private TextView emptyview2;
	private MyContactTeamRecyderAdapter adapter;
	/**
	 * Teams returned by the server for request 171; it is the source for both the main list and
	 * the search filter.
	 */
	private ArrayList<InviteGroup> userList;
	private CharacterParser characterParser;
	/**
	 * True while the search overlay is showing filtered results rather than the full list.
	 */
	private boolean showfilter=false;
	private View mainLayout;
	private RecyclerView search_list;
	private View search_layout2;
	private ArrayList<InviteGroup> filterDateList;
	private MyContactTeamRecyderAdapter adapter_search;
	private InviteGroup addclient;
	private View search_lay;
	private int list_type=0;
	private int adapter_list_type=0;
	private boolean getcontactd=false;
	/**
	 * Cleaned 11-digit mobile numbers, in cursor order; the same number can appear more than once
	 * if several contacts share it.
	 */
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	/**
	 * These indexes must match the order of the projection passed to the query in
	 * getPhoneContacts.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	/**
	 * Maps each cleaned number to its contact name; a repeated number keeps the name of the last
	 * contact read.
	 */
	private ArrayMap<String, String> contactArrayMap = new ArrayMap<String, String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycontact_team);
		LinearLayoutManager mlinearLayoutManager=new LinearLayoutManager(this);
		mlinearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		// This needs the view fields to be bound already (findView), or the layout manager calls
		// fail on null views.
		mrecyclerView.setLayoutManager(mlinearLayoutManager);
		LinearLayoutManager mlinearLayoutManager2=new LinearLayoutManager(this);
		mlinearLayoutManager2.setOrientation(OrientationHelper.VERTICAL);
		search_list.setLayoutManager(mlinearLayoutManager2);
		
		//get phone contacts num
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS)!=PackageManager.PERMISSION_GRANTED){    
			// Request code 100 is matched in onRequestPermissionsResult, which continues the load
			// once the user answers.
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},100);
	 	}else{
	 		new getPhoneContactsTask().execute();
	 	}
		
	}
	@Override    
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		if (requestCode==100){
			// An empty grantResults means the request was cancelled, so it is treated like a
			// denial.
			if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
				new getPhoneContactsTask().execute();
			}else{
				// On denial no contacts are read, so mContactsNumber stays empty and
				// getContactInfo only shows the empty view.
				getPhoneContactsDone();
			}
		}else{
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
   private void getPhoneContactsDone(){
	   getContactInfo();
   }
   private void getPhoneContacts() {
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				//得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (isNull(phoneNumber)){
					continue;
				}
				// Normalises a number such as "+86 139-1234-5678": dropping "+86" and then spaces
				// and dashes gives the 11 digits "13912345678".
				if (phoneNumber.startsWith("+86")){
					phoneNumber=phoneNumber.substring(3);
				}
				phoneNumber=phoneNumber.replace(" ", "");
				phoneNumber=phoneNumber.replace("-", "");
				// Keeps only 11-digit numbers starting with 1; landlines and numbers still
				// carrying another prefix are skipped.
				if (phoneNumber.length()!=11 | !phoneNumber.startsWith("1")){
					continue;
				}
				//得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				if (isNull(contactName)){
					continue;
				}
				// Commas and bars are stripped from names.
				contactName = contactName.replace(",", "");
				contactName = contactName.replace("|", "");
				contactArrayMap.put(phoneNumber, contactName);
	            mContactsNumber.add(phoneNumber);  //只要手机号
	          
	        }
	        phoneCursor.close();
	     }
	  }
    public void getContactInfo() {
		// With no usable numbers no request is sent; the spinner and list are hidden and the empty
		// view is shown instead.
		if (mContactsNumber==null || mContactsNumber.size()==0){
			progressbar.setVisibility(View.GONE);
			emptyview.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.GONE);
			return;
		}
		
		String url = addCompanyWebService("nodes/contacts");
		HashMap<String, String> mapparams = new HashMap<String, String>();
		// All numbers go in one comma-joined parameter, so one request covers every contact.
		mapparams.put("mobiles", listToString(mContactsNumber));
		mapparams.put("dx_get", "1");
		// Id 171 ties this request to the callbacks below, which check it before acting; the
		// parser turns each JSON item into an InviteGroup.
		getDataFromServer_OAuth(new HttpRequest(171,url,mapparams) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new GResult<InviteGroup>(jsonObject) {
					@Override
					public InviteGroup parse(JSONObject map)
							throws DataParseException {
						return new InviteGroup(map);
					}

				};
			}
		});
	}
	/**    
	 * 将List<String>转成以逗号分隔的字符串
	 */    
	public String listToString(ArrayList<String> upbeans) {    
	    // A null list gives null and an empty list gives ""; the flag puts a comma before every
	    // item but the first, so ["a","b"] becomes "a,b".
	    if (upbeans == null) {    
	        return null;    
	    }    
	    StringBuilder sb = new StringBuilder();    
	    boolean flag = false;
	    for (String id : upbeans) {   
	        if (flag) {    
	            sb.append(",");    
	        } else {    
	            flag = true;    
	        }    
	        sb.append(id);    
	    }    
	    return sb.toString();    
	}
	private OnClickListener addlistener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold the InviteGroup for its row; it is kept in
			// addclient as well.
			addclient = (InviteGroup) v.getTag();
			InviteToTeam(addclient);
		}
		
	};
	private OnClickListener itemListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			addclient = (InviteGroup) v.getTag();
			// An is_added value of "1" opens the group's home page with just its id; any other
			// value opens the detail page with the group's fields, tagged as coming from the phone
			// contacts with fromtype 1.
			if ("1".equals(addclient.getis_added())){
				 Intent intent = new Intent(mappContext, GroupHomePageActivity.class);
				 intent.putExtra("groupidstr",
					 addclient.getid());
				 startActivity(intent);
			}else{
				 Intent intent = new Intent(mappContext, GroupPageActivity2.class);
				 intent.putExtra("groupavatorstr",
					 addclient.getgroup_avatar());
				 intent.putExtra("groupnamestr",addclient.getgroup_name());
				 intent.putExtra("groupidstr",addclient.getid());
				 intent.putExtra("groupcode",addclient.getgroup_code());
				 intent.putExtra("grouppositionstr", addclient.getcity_name());
				 intent.putExtra("groupavatar_large", addclient.getgroup_avatar_large());
				 intent.putExtra("creaternamestr", addclient.getcreate_nickname());
				 intent.putExtra("fromstr", "手机通讯录");
				 intent.putExtra("fromtype", 1);
				 startActivity(intent);
			}
		}
	};
	public void InviteToTeam(InviteGroup user){
		String userid=user.getid();
		// Opens the verification screen in group mode for this team's id, with origin code 3.
		Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
		intent.putExtra("bgroup", true);
		intent.putExtra("uid", userid);
		intent.putExtra("origin", 3);
		startActivity(intent);
		
	}
	@Override
	protected void getExras() {
		
	}
	@Override
	protected boolean onKeyBack() {
		// When the search overlay is open, back closes it instead of the screen; presses during a
		// running slide animation are ignored.
		if (search_layout2.getVisibility()==View.VISIBLE){
			if (LoadAnimationUtils.getInstance(this).isAnimatinFinish()){
				hideInputMethod();
				// Clearing the text fires the watcher, which resets the filter and hides the
				// search list.
				exittxt.setText("");
				mainLayout.startAnimation(LoadAnimationUtils.getInstance(this).getLeftInAnimation());
				search_layout2.startAnimation(AnimationUtils.loadAnimation(mappContext,R.anim.right_out));
				// The overlay is hidden only after 300 ms so the right-out animation can play
				// first.
				search_layout2.postDelayed(new Runnable() {
					@Override
					public void run() {
						search_layout2.setVisibility(View.GONE);
					}
				}, 300);
				if (adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}else{
			finish();
		}
		// Always returns true, so the key is consumed in both branches.
		return true;
	}
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	@Override
	public void callBackForServerSucess(HttpRequest netTask,BaseResult baseResult) {
		
		if (netTask.getId() == 171){
			@SuppressWarnings("unchecked")
			GResult<InviteGroup> fResult = (GResult<InviteGroup>) baseResult;
			userList=fResult.getObjects();
			
			if (userList !=null && userList.size()>0){
				for (InviteGroup user : userList) {
					// Looks up the creator's mobile in the local map, so the list shows the name
					// from the user's own contacts; a mobile not in the map gives null.
					user.setCreate_nickname(contactArrayMap.get(user.getcreate_mobile()));
				}
				
			}
			if (userList != null && userList.size() != 0) {
				emptyview2.setVisibility(View.GONE);
			} else {
				emptyview2.setVisibility(View.VISIBLE);
			}
			// The adapter is created once with the listeners; later replies only swap its list and
			// refresh.
			if (adapter==null){
				adapter=new MyContactTeamRecyderAdapter(mContext, userList,0);
				mrecyclerView.setAdapter(adapter);
				adapter.setaddlisener(addlistener);
				adapter.setitemlisener(itemListener);
			}else{
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}
		} 
	}
	@Override
	public void callBackForServerFailed(HttpRequest netTask,BaseResult baseResult) {
		if (netTask.getId() == 171){
			// Server-reported failure: shows the message the server sent back.
			ToastUtil.showToast(mappContext, baseResult.getMsg());
		}
	}
	@Override
	protected void callBackForGetDataFailed(int method, int tag) {
		super.callBackForGetDataFailed(method, tag);
		if (tag == 171){
			// Failure getting any data back, such as a network error, shows a fixed message
			// instead.
			ToastUtil.showToast(mappContext, "获取通讯录信息失败");
		}
	}
	@Override
	protected void findView() {
		mrecyclerView=(XRecyclerView) findViewById(R.id.contact_listview);
		progressbar = (ProgressBar) findViewById(R.id.progress);
		exittxt = (EditText) findViewById(R.id.exittxt);
		back = (ImageButton) findViewById(R.id.button_title_left);
		title_text = (TextView) findViewById(R.id.title_text);
		search_lay=findViewById(R.id.search_lay);
		emptyview=findViewById(R.id.emptyview);
		emptyview2=(TextView) findViewById(R.id.emptytxt);
		mainLayout = findViewById(R.id.mainLayout);
		search_layout2 = findViewById(R.id.search_layout2);
		search_list=(RecyclerView)findViewById(R.id.search_list);
		search_cancel = findViewById(R.id.search_cancel);
		search_lay = findViewById(R.id.search_lay);
	}
	@Override
	protected void setListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		exittxt.addTextChangedListener(watcher);
		emptyview2.setText("暂无相关团队");
		search_lay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (LoadAnimationUtils.getInstance(MyContactsTeamActivity.this).isAnimatinFinish()){
					search_layout2.setVisibility(View.VISIBLE);
					mainLayout.startAnimation(LoadAnimationUtils.getInstance(MyContactsTeamActivity.this).getLeftOutAnimation());
					search_layout2.startAnimation(AnimationUtils.loadAnimation(mappContext,R.anim.right_in));
					// Focus and the keyboard wait 300 ms, until the overlay has slid in.
					search_lay.postDelayed(new Runnable() {
						@Override
						public void run() {
							exittxt.requestFocus();
							mInputMethodManager.showSoftInput(exittxt,0);
						}
					}, 300);
				}
			}
		});
		search_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (LoadAnimationUtils.getInstance(MyContactsTeamActivity.this).isAnimatinFinish()){
					hideInputMethod();
					exittxt.setText("");
					mainLayout.startAnimation(LoadAnimationUtils.getInstance(MyContactsTeamActivity.this).getLeftInAnimation());
					search_layout2.startAnimation(AnimationUtils.loadAnimation(mappContext,R.anim.right_out));
					
					search_layout2.postDelayed(new Runnable() {
						@Override
						public void run() {
							search_layout2.setVisibility(View.GONE);
						}
					}, 300);
					if (adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
			
		});
		// Returning true consumes every touch on the overlay, so taps do not reach the main list
		// underneath it.
		search_layout2.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
		// The list is loaded once from the contacts, so paging and pull-to-refresh are turned off.
		mrecyclerView.setLoadingMoreEnabled(false);
		mrecyclerView.setPullRefreshEnabled(false);
	}
	@Override
	protected void callBeforeDataBack(HttpRequest netTask) {
		if (netTask.getId() == 171){
			// While request 171 runs the spinner replaces the list; callAfterDataBack swaps them
			// back.
			progressbar.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void callAfterDataBack(HttpRequest netTask) {
		if (netTask.getId() == 171){
			progressbar.setVisibility(View.GONE);
			mrecyclerView.setVisibility(View.VISIBLE);
		}
	}
	private void filterData(String filterStr) {
		// A new list is built on every call, so the search adapter never shares a list that is
		// being filled.
		filterDateList = new ArrayList<InviteGroup>();
		filterDateList.clear();
		// Before any server result arrives there is nothing to filter, and the search adapter is
		// left untouched.
		if (userList == null || userList.size()==0){
			showfilter=false;
			return;
		}
		if (TextUtils.isEmpty(filterStr)) {
			// An empty query makes the search adapter share userList itself, while the search list
			// is hidden.
			filterDateList = userList;
			showfilter=false;
			search_list.setVisibility(View.INVISIBLE);
		} else {
			for (InviteGroup sortModel : userList) {
				// Plain case-sensitive substring match on the group name: "ab" matches "xaby" but
				// not "AB".
				if ( sortModel.getgroup_name().indexOf(filterStr.toString())!=-1){
					filterDateList.add(sortModel);
				}
			}
			showfilter=true;
			search_list.setVisibility(View.VISIBLE);
		}
		if (adapter_search != null){
			adapter_search.setList(filterDateList);
			adapter_search.notifyDataSetChanged();
		}else{
 			// Created on the first filter with the same listeners as the main list, so clicks in
 			// results act the same way.
 			adapter_search=new MyContactTeamRecyderAdapter(mContext, filterDateList,0);
			search_list.setAdapter(adapter_search);
			adapter_search.setaddlisener(addlistener);
			adapter_search.setitemlisener(itemListener);
		}

	}
	private TextWatcher watcher =new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Runs on every edit, including the clear done when the overlay closes.
			filterData(s.toString());
		}
	};
	private void hideInputMethod() {
		final Window window = getWindow();
		// peekDecorView returns null if the window has no decor view yet; then there is no
		// keyboard to hide.
		final View v = window.peekDecorView();
		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	private class getPhoneContactsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {				
			characterParser = CharacterParser.getInstance();
			// Reads the contacts off the main thread; onPostExecute then runs on the UI thread,
			// where the views can be touched.
			getPhoneContacts();
			return null;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(Void result) {
			// Called whether or not any numbers were found; getContactInfo decides between the
			// empty view and the server request.
			getPhoneContactsDone();
		}
	}
}
