/*
 * Searches users by keyword through a paged server request and shows them in a list. A search or
 * go action in the text field resets `current_page` to 0 and calls `searchpersion` with the "刷新"
 * description. Load-more gestures increment `current_page` and call it with "加载更多".
 * `callBackForServerSucess` uses that description to replace or append to `userlists`, which the
 * lazily created adapter reads directly. A failed load-more rolls the page back. Tapping a row
 * opens a profile page, and the add button opens `VerifyPersionActivity`.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AddLianxiListAdapter;
import org.lanvavo.dingwork.entity.NoticeId;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 描述：搜索页面
 */
public class SearchPersionActivity extends BaseActivity implements TextWatcher,
		OnEditorActionListener {

	/**
	 * User whose add button was tapped last, taken from the clicked view's tag.
	 */
	private SimpleUser addclient; 
	  
	private ProgressBar progressBar;
	private ImageButton search_cancel;
	private TextView emptyview;
	private EditText exittxt;
	private XtomListView mListView;
	private RefreshLoadmoreLayout layout;

	private AddLianxiListAdapter mAdapter;

	/**
	 * Zero-based page sent with each request; it is reset to 0 for a new keyword, incremented
	 * before every load-more and decremented again when that load-more fails, so a retry asks for
	 * the same page.
	 */
	private int current_page = 0;
	/**
	 * Last submitted search text; `searchpersion` does nothing while `isNull` holds for it, so
	 * load-more is inert until a search has been made.
	 */
	private String keyword; 
 
 	
 	/**
 	 * Backing list handed to the adapter, whose `getCount` and `getView` read it directly; it is
 	 * therefore cleared and refilled in place rather than replaced.
 	 */
 	private ArrayList<SimpleUser> userlists = new ArrayList<SimpleUser>(); 
	private AlertDialog dlg;
 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchteam);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected  void getExras(){
		
	}
	
	@Override
	protected void onDestroy() {
		dlg = null;
		super.onDestroy();
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
     	// 接下来进行后退操作时，需关闭键盘
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		return false;
 	} 

 	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) 
		{
			 keyword = v.getText().toString();
			 
			 if(isNull(keyword)){
				    //如果搜索内容为空，则消失键盘
					mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
					exittxt.setText("");
					return true;
			 }
			 // Text that gets past `isNull` but is blank after trimming, such as "   ", is stopped
			 // here with a prompt instead of being sent as a keyword.
			 if (keyword.trim().isEmpty()) {
					ToastUtil.showToast(mappContext,"请输入内容");
					return true;
			 }
			// Starting again from page 0 with the "刷新" description makes the success callback
			// replace the list instead of appending to it.
			current_page = 0;
			progressBar.setVisibility(View.VISIBLE);
			searchpersion("刷新");
			/**
			 * 关闭键盘
			 */
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
			
			return true;
		} 
		return result;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Hides the keyboard, empties the field and drops the keyword, after which `searchpersion`
	 * returns early for any load-more.
	 */
	private void cancelsearch() {
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		exittxt.setText("");
		if (keyword != null) {
			keyword = null;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		
		case 132: {
 			// The result's first object is read as a `NoticeId`, and its id is passed to the
 			// application object's `join_group_after`.
 			ArrayList<Object> nobjs = ((MResult) result).getObjects();
			NoticeId noid = (NoticeId) nobjs.get(0);
			getApplicationContext().join_group_after(noid.getId());
 			ToastUtil.showToast(mappContext, "已成功发送申请!");
			break;
		}
	    case 111 :
	    	ToastUtil.showToast(mappContext,"已成功发送请求!");
			break;
		case 113: {
			ArrayList resobjs = ((MResult) result).getObjects();
			String description = request.getDescription();
			// A refresh replaces the list contents without notifying here; `callAfterDataBack`
			// notifies the adapter afterwards when one exists.
			if ("刷新".equals(description)) {
				layout.refreshSuccess();
				userlists.clear();
				userlists.addAll(resobjs);
			}

			if ("加载更多".equals(description)) {
				layout.loadmoreSuccess();
				mListView.stopLoadmore();
				// An empty load-more page disables the layout's load-more instead of changing the
				// list.
				if (resobjs.size() > 0) {
					userlists.addAll(resobjs);
					mAdapter.notifyDataSetChanged();
				}else
					layout.setLoadmoreable(false);
			}

			// Example with a page size of 20: a page of 7 rows marks the end and disables list
			// load-more, while a page of 20 keeps it enabled. If that was the last page, the next
			// request returns 0 rows and is handled by the load-more branch above.
			if (resobjs.size() < getSysInitInfo().getSys_pagesize()) {
				mListView.loadmoreFinished();
				mListView.setLoadmoreable(false);
			} else {
				mListView.loadmoreSuccess();
				mListView.setLoadmoreable(true);
			}
			// The adapter is created only once a search returns rows; until then the list shows
			// `emptyview`.
			if (userlists.size() != 0) {
				if (mAdapter == null) {
					// Every row uses view type 1. `getView` reuses `convertView` or gets a new one
					// from `super.get(type)`, hides `view_emp`, fills the row through `setData_1`,
					// prefixes the user code, and stores the user as the row's tag for the click
					// listeners.
					mAdapter = new AddLianxiListAdapter(mContext, userlists,
							mListView) {
						@Override
						public int getItemViewType(int position) {
							return 1;
						}

						@Override
						public int getCount() {
							return userlists == null ? 0 : userlists.size();
						}

						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							
					 			int type = getItemViewType(position);
								if (convertView == null) {
									convertView = super.get(type);
								}
								View display_disv = convertView.findViewById(R.id.view_emp);
								display_disv.setVisibility(View.GONE);
								TextView list_member_id= (TextView) convertView.findViewById(R.id.list_member_id);
								SimpleUser c = userlists.get(position);
								
									
								setData_1(type, convertView, c,
										position);
								
							
								list_member_id.setText("盯盯号："+c.getusercode());
								// 将每一项的Entity对象设置成Tag,作为参数传递
								convertView.setTag(c);
							 		return convertView;
	 				   }
 					};
 					mAdapter.isShowFirstHead(false);
					mListView.setAdapter(mAdapter);
	 				// Both listeners cast the clicked view's tag to `SimpleUser`.
	 				mAdapter.setaddlisener(addclicklisener);
 					mAdapter.setitemlisener(itemlistener);
				} else
					mAdapter.notifyDataSetChanged();
			}
			break;
		}
		}
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
   
		case 113: {
			// Only a failed load-more needs rolling back: the page counter returns to the last
			// loaded page and the spinner stops, while a failed refresh just shows the message.
			if ("加载更多".equals(request.getDescription())) {
				current_page--;
				mListView.stopLoadmore();
			}
			ToastUtil.showToast(mappContext,result.getMsg());
			break;
		}
		case 132:
			ToastUtil.showToast(mappContext,result.getMsg());
			break;
	    case 111 :
	    	ToastUtil.showToast(mappContext,result.getMsg());
			break;
			
		}
	}
 	
 	
 	/**
 	 * 点击添加，邀请加入群组
 	 */
 	private OnClickListener addclicklisener = new OnClickListener() {
		// Stores the tagged user in `addclient` before starting the invitation screen for it.
		@Override
		public void onClick(View v) {
			  
 			addclient = (SimpleUser) v.getTag();
 			InviteToTeam(addclient);
			 
		}
	};
	
	public void InviteToTeam(SimpleUser ch){
		int mworkgroup_id = ch.getworkgroup_id();
		// Example: a `workgroup_id` of 15 gives `bgroup` true and `uid` "15", while 0 or less
		// gives false and `uid` is the user's client id.
		boolean bgroup = (mworkgroup_id>0)?true:false;
 		Intent it = new Intent(mappContext,VerifyPersionActivity.class);
 		it.putExtra("bgroup", bgroup);
		if(bgroup){
  			it.putExtra("uid", String.valueOf(mworkgroup_id));
		}else{
 			it.putExtra("uid", ch.getClient_id());
		}
		
		it.putExtra("origin", 1);//来源于搜索
		startActivity(it);
 	}

	
	 /**
     * 点击列表跳转到人信息详细资料页
     */
 	
	private OnClickListener itemlistener = new OnClickListener() {

		// Users whose `is_added` equals 1 open `HomePageActivity` with only their client id; any
		// other value opens `HomePageActivity2` with the profile fields copied from the search
		// result.
		@Override
		public void onClick(View v) {
 			 SimpleUser  clientproperty = (SimpleUser)v.getTag();
  			 int sfid = clientproperty.getis_added();

 			if(sfid==1){
 				Intent intent = new Intent(mappContext, HomePageActivity.class);
 	 			intent.putExtra("useridstr", clientproperty.getClient_id());
 	 			startActivity(intent);
 			}else{
 				Intent intent = new Intent(mappContext, HomePageActivity2.class);
 		 		intent.putExtra("useravatorstr", clientproperty.getAvatar());
 		 		intent.putExtra("useravatar_large", clientproperty.getAvatar_large());
 		 		intent.putExtra("usernamestr",clientproperty.getNickname());
 		 		intent.putExtra("usernicknamestr", clientproperty.getNickname());
 		 		intent.putExtra("useridstr", clientproperty.getClient_id());
 		 		intent.putExtra("usercode", clientproperty.getusercode());
 		 		intent.putExtra("usermobile", clientproperty.getmobile());
 		 		intent.putExtra("userposition", clientproperty.getcity_name());
 		 		intent.putExtra("fromstr", "搜索");
 		 		intent.putExtra("fromtype", 8);
 		 		startActivity(intent);
 			}
	 				
		}
	};
	
	/**
	 * Sends token, keyword and page as request 113. The description string travels with the
	 * request so the success and failure callbacks can tell a refresh from a load-more. Each
	 * parsed JSON item becomes a `SimpleUser` inside an `MResult`.
	 */
	public void searchpersion(String descrip) {
		if(isNull(keyword)){
			 return;
		}
		String url = addSysWebService("system_service.php?action=get_user_list");
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("token", getToken());
		maps.put("keyword", keyword);
		maps.put("page", String.valueOf(current_page));
		HttpRequest request = new HttpRequest(113, url, maps,descrip) {

			@Override
			public Object parse(JSONObject jsonString)
					throws DataParseException {
				MResult<SimpleUser> result = new MResult<SimpleUser>(jsonString) {

					@Override
					public SimpleUser parse(JSONObject object)
							throws DataParseException {
						return new SimpleUser(object);
					}
				};
				return result;
			}

		};
		getDataFromServer(request);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Only requests 132 and 111 get a blocking dialog; search request 113 relies on the inline
		// progress bar shown in `onEditorAction`.
		switch (request.getId()) {
		case 132:
		case 111:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		// Runs for request 113 whether it succeeded or failed. The progress bar is hidden and the
		// empty view switches to the no-result text, so that text appears only after a search has
		// completed.
		case 113: {
			progressBar.setVisibility(View.GONE);
			emptyview.setText(R.string.nosearch_content);
		 
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
 			break;
		}
		case 111:
		case 132: {
			cancelProgressDialog();
			break;
		}
		}
	}

	@Override
	protected void findView() {
		exittxt = (EditText) findViewById(R.id.exittxt);
		search_cancel = (ImageButton) findViewById(R.id.search_cancel);
 		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		mListView.setEmptyView(emptyview);
	}

	@Override
	protected void setListener() { 
		// The cancel button closes the screen rather than clearing the search.
		search_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
 
		// The layout's refresh callback does nothing, and refreshing is disabled below. Its
		// load-more, like the list's own load-more listener, advances the page and requests more.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout mRefreshLayout) {
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout mRefreshLayout) {
				current_page++;
				searchpersion("加载更多");
			}
		});
		layout.setLoadmoreable(false);
		// 设置加载更多
		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() { 
			@Override
			public void onStartLoadmore() {
				current_page++;
				searchpersion("加载更多");
			}
		}); 
 	 	layout.setRefreshable(false);
 		exittxt.setOnEditorActionListener(this);
		exittxt.addTextChangedListener(this);
		exittxt.setHint(R.string.pls_persion_name);
	}

	 
	 
}
