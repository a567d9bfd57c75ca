/*
 * Shows which members of a group have read a given chat message and which have not, as two grids
 * of users. onCreate first draws both sections empty. A background task then loads the group's
 * members from the local user database, drops the current user and any entry without a client id,
 * and splits the rest using the message's read receipts. If that yields nobody, the member list is
 * requested from the server once, and the task runs again over the server result. Tapping the icon
 * at the right end of the unread count opens a dialog that sends the message again to the unread
 * members.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.NoReadPeopleAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.messagearrive.ArriveMessageSendModeDialog;
import org.lanvavo.dingwork.messagearrive.GuideArriveMsgUtil;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.widget.NoScrollGridView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 群组消息未读/已读成员列表页面
 */
public class NoReadPeopleActivity extends BaseActivity implements View.OnClickListener{

	private TextView text_title;
	private ImageButton button_title_left;
	private Button button_title_right;
	
	private TextView noReadPeopleNumTv, alreadyReadPeopleNumTv, noReadPeopleMoreTv, alreadyReadPeopleMoreTv;
	private NoScrollGridView noReadPeopleGv, alreadyReadPeopleGv;
	private ImageView noReadPeopleMoreIv, alreadyReadPeopleMoreIv;
	private LinearLayout noReadPeopleMoreLl, alreadyReadPeopleMoreLl;

	/**
	 * Read from the intent in getExras; when the activity is recreated, onCreate overwrites it
	 * from the saved bundle.
	 */
	private String groupidstr;
	private Message mMessage;
	/**
	 * Each grid has its own adapter, backing list and expand flag. getAllUserTask fills the lists
	 * in place, and each flag records whether that section's more bar is currently expanded.
	 */
	NoReadPeopleAdapter noReadPeopleAdapter, alreadyReadPeopleAdapter;
	ArrayList<SimpleUser> noReadPeopleList = new ArrayList<>();
	boolean noReadMoreIsOpen = false;
	ArrayList<SimpleUser> alreadyReadPeopleList = new ArrayList<>();
	boolean alreadyReadMoreIsOpen = false;

	private AllUserDBClient alluserdb;

	private View tipsRing;

	/**
	 * Set for special groups, and in that case every fillList call leaves the unread count without
	 * its resend icon.
	 */
	private boolean isSpecial = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the view fields are used right after it, so
		// they must be bound by the time super.onCreate returns.
		setContentView(R.layout.activity_no_read_people);
		super.onCreate(savedInstanceState);
		text_title.setText("未读");
		if (savedInstanceState != null) {
			// 获取参数
			groupidstr = savedInstanceState.getString("groupidstr");
		}
		String user_id = getCurrentUser().getId();
		alluserdb = AllUserDBClient.get(mappContext, user_id);
		// This first render runs with both lists still empty, so both counts read 0 and both grids
		// stay hidden until the task refills them.
		fillList();

		GroupListDBClient groupListDBClient = GroupListDBClient.get(mContext);
		// group is used without a null check, so the group must exist in the local group table for
		// the current user.
		Group group = groupListDBClient.select(groupidstr,getCurrentUser().getId());
		if (BaseUtil.isSpecialGroup(mContext,group.getGroup_usercode()))
		{
			isSpecial = true;
			noReadPeopleNumTv.setCompoundDrawables(null,null,null,null);
		}
		else
		{
			// Posting runs the guide after the current layout pass instead of inside onCreate.
			noReadPeopleNumTv.post(new Runnable() {
				@Override
				public void run() {
					GuideArriveMsgUtil.getInstance().showArriveNoReadGuide(mContext,tipsRing,R.drawable.arrive_guide_noread_tips);
				}
			});
		}
		showProgressDialog("正在加载...");
		// The task ignores this argument and reads groupidstr directly.
		new getAllUserTask().execute(groupidstr);
	}

	private void fillList() {
		// 初始化数据

		noReadPeopleNumTv.setText("未读：" + noReadPeopleList.size());
		alreadyReadPeopleNumTv.setText("已读：" + alreadyReadPeopleList.size());

		// Twelve is the cutoff for the more bar. With no users, both the grid and the bar are
		// hidden. With 12 or fewer, only the grid shows. With 13, both show.
		if ((noReadPeopleList == null || noReadPeopleList.size() == 0)) {
			noReadPeopleMoreLl.setVisibility(View.GONE);
			noReadPeopleGv.setVisibility(View.GONE);
		}else{
			if(noReadPeopleList.size() <= 12){
				noReadPeopleGv.setVisibility(View.VISIBLE);
				noReadPeopleMoreLl.setVisibility(View.GONE);
			}else{
				noReadPeopleGv.setVisibility(View.VISIBLE);
				noReadPeopleMoreLl.setVisibility(View.VISIBLE);
			}
		}

		if ((alreadyReadPeopleList == null || alreadyReadPeopleList.size() == 0)) {
			alreadyReadPeopleMoreLl.setVisibility(View.GONE);
			alreadyReadPeopleGv.setVisibility(View.GONE);
		}else{
			if(alreadyReadPeopleList.size() <= 12){
				alreadyReadPeopleGv.setVisibility(View.VISIBLE);
				alreadyReadPeopleMoreLl.setVisibility(View.GONE);
			}else{
				alreadyReadPeopleGv.setVisibility(View.VISIBLE);
				alreadyReadPeopleMoreLl.setVisibility(View.VISIBLE);
			}
		}
		// 初始化 adapter
		noReadPeopleAdapter = new NoReadPeopleAdapter(this, noReadPeopleList);
		noReadPeopleGv.setAdapter(noReadPeopleAdapter);
		alreadyReadPeopleAdapter = new NoReadPeopleAdapter(this, alreadyReadPeopleList);
		alreadyReadPeopleGv.setAdapter(alreadyReadPeopleAdapter);

		// The right-hand resend icon appears only when someone is unread and the group is not
		// special; the touch listener below does nothing without it.
		if(noReadPeopleList.size() == 0 || isSpecial)
		{
			noReadPeopleNumTv.setCompoundDrawables(null,null,null,null);
		}
		else
		{
			noReadPeopleNumTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrive_send_tips,0);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		if (!TextUtils.isEmpty(groupidstr)) 
			savedInstanceState.putString("groupidstr", groupidstr);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected boolean onKeyBack() {
		// The guide overlay gets Back first; the key is left to default handling only when the
		// guide does not consume it.
		if (GuideArriveMsgUtil.getInstance().onKeyBack()){
			return true;
		}
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		
		noReadPeopleNumTv = (TextView)findViewById(R.id.noReadPeopleNumTv);
		noReadPeopleGv = (NoScrollGridView)findViewById(R.id.noReadPeopleGv);
		noReadPeopleMoreTv = (TextView)findViewById(R.id.noReadPeopleMoreTv);
		noReadPeopleMoreIv = (ImageView)findViewById(R.id.noReadPeopleMoreIv);
		noReadPeopleMoreLl = (LinearLayout)findViewById(R.id.noReadPeopleMoreLl);
		
		alreadyReadPeopleNumTv = (TextView)findViewById(R.id.alreadyReadPeopleNumTv);
		alreadyReadPeopleGv = (NoScrollGridView)findViewById(R.id.alreadyReadPeopleGv);
		alreadyReadPeopleMoreTv = (TextView)findViewById(R.id.alreadyReadPeopleMoreTv);
		alreadyReadPeopleMoreIv = (ImageView)findViewById(R.id.alreadyReadPeopleMoreIv);
		alreadyReadPeopleMoreLl = (LinearLayout)findViewById(R.id.alreadyReadPeopleMoreLl);

		tipsRing = findViewById(R.id.tips_ring);
	}

	@Override
	protected void getExras() {
		Intent intent = getIntent();
		groupidstr = intent.getStringExtra("groupidstr");
		mMessage = intent.getParcelableExtra("message");
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
		noReadPeopleMoreLl.setOnClickListener(this);
		alreadyReadPeopleMoreLl.setOnClickListener(this);
		// Both grids open the tapped member's home page with that member's client id and this
		// group id; position indexes the list behind the same grid.
		noReadPeopleGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, HomePageActivity.class);
				intent.putExtra("useridstr", noReadPeopleList.get(position).getClient_id());
				intent.putExtra("group_id", groupidstr);
				startActivity(intent);
			}
		});
		alreadyReadPeopleGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, HomePageActivity.class);
				intent.putExtra("useridstr", alreadyReadPeopleList.get(position).getClient_id());
				intent.putExtra("group_id", groupidstr);
				startActivity(intent);
			}
		});

		noReadPeopleNumTv.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event){
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					// Index 2 of getCompoundDrawables is the right-hand drawable; when none is
					// set, the touch is not consumed.
					Drawable drawable = noReadPeopleNumTv.getCompoundDrawables()[2];
					if(drawable==null)
						return false;
					// A press counts only within the icon's width at the right edge: for a 300 px
					// wide view and a 48 px icon, x must be at least 252.
					if (event.getX() >= (noReadPeopleNumTv.getWidth()-drawable.getBounds().width()))
					{
						// The dialog is handed a copy, so later refills of noReadPeopleList do not
						// change the list it holds.
						ArrayList<SimpleUser> mNoReadPeopleList = new ArrayList<>();
						mNoReadPeopleList.addAll(noReadPeopleList);
						BaseUtil.setUmengEvent(mContext,"bida_groupiweidu");
						// The message content is cast to TextMessage, so mMessage must be non-null
						// and hold a text message when the icon is tapped.
						ArriveMessageSendModeDialog.getInstance(mContext)
								.sendMessageDialog(NoReadPeopleActivity.this)
								.setMessageContent(((TextMessage)mMessage.getContent()).getContent())
								.setNoReadPeopleList(mNoReadPeopleList)
								.setInfo_type(0)
								.setConversationMessage(mMessage);
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Loads and partitions members off the UI thread, writing straight into the two activity
	 * lists; onPostExecute then either renders them or falls back to the server.
	 */
	private class getAllUserTask extends AsyncTask<String, Void, Void>{
		@Override
		protected Void doInBackground(String... params) {
			ArrayList<SimpleUser> tmpUserList = alluserdb.getGroupUers_s(getCurrentUser().getId(), groupidstr);

			// An empty database result falls back to userList, which stays empty until the server
			// request succeeds.
			if (tmpUserList == null || tmpUserList.size() <= 0) {
				tmpUserList = userList;
			}
			// When neither source has members, the lists keep their previous contents instead of
			// being cleared.
			if(tmpUserList != null && tmpUserList.size() > 0){
				noReadPeopleList.clear();
				alreadyReadPeopleList.clear();
				for (SimpleUser mSimpleUser : tmpUserList) {
					// The current user and members without a client id end up in neither list.
					if(!isNull(mSimpleUser.getClient_id())){
						if(!mSimpleUser.getClient_id().equals(getCurrentUser().getId())) {
							if (isReadMember(mSimpleUser)) {
								alreadyReadPeopleList.add(mSimpleUser);
							} else {
								noReadPeopleList.add(mSimpleUser);
							}
						}
					}
				}
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Once serverFetched is set, even an empty result is rendered, so an empty group does
			// not trigger the server request again in a loop.
			if ((noReadPeopleList.size() + alreadyReadPeopleList.size()) > 0 || serverFetched) {
				cancelProgressDialog();
				fillList();
			} else {
				// 从服务器获取群组成员
				getGroupMembers();
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Each more bar switches its adapter between collapsed and expanded and changes its label
		// and arrow to match; the flag records the state now shown.
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.noReadPeopleMoreLl:
			if(noReadMoreIsOpen){
				noReadPeopleAdapter.setIsOpen(false);
				noReadPeopleMoreTv.setText("更多");
				noReadPeopleMoreIv.setImageResource(R.drawable.people_open);
				noReadMoreIsOpen = false;
			}else{
				noReadPeopleAdapter.setIsOpen(true);
				noReadPeopleMoreTv.setText("收起");
				noReadPeopleMoreIv.setImageResource(R.drawable.people_close);
				noReadMoreIsOpen = true;
			}
			break;
		case R.id.alreadyReadPeopleMoreLl:
			if(alreadyReadMoreIsOpen){
				alreadyReadPeopleAdapter.setIsOpen(false);
				alreadyReadPeopleMoreTv.setText("更多");
				alreadyReadPeopleMoreIv.setImageResource(R.drawable.people_open);
				alreadyReadMoreIsOpen = false;
			}else{
				alreadyReadPeopleAdapter.setIsOpen(true);
				alreadyReadPeopleMoreTv.setText("收起");
				alreadyReadPeopleMoreIv.setImageResource(R.drawable.people_close);
				alreadyReadMoreIsOpen = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// 123 is the id given to the member-list request in getGroupMembers. The result replaces
		// userList, and the task runs again, still trying the database first.
		if (request.getId() == 123) {
			userList = ((MResult<SimpleUser>) result).getObjects();
			serverFetched = true;
			new getAllUserTask().execute();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Any failed request hides the progress dialog and shows the server's message, leaving the
		// lists as last rendered.
		cancelProgressDialog();
		ToastUtil.showToast(mappContext, result.getMsg());
	}

	private ArrayList<SimpleUser>  userList = new ArrayList<SimpleUser>();
	private boolean serverFetched = false;
	/**
	 * Returns true only when the message has read-receipt info whose responder map holds the
	 * member's client id as a key; a null message, missing info or an empty map all count as
	 * unread.
	 */
	private boolean isReadMember(SimpleUser mSimpleUser){
		// 判断是否已读
		boolean isReadMember = false;
		if (mMessage != null)
		{
			if ((mMessage.getReadReceiptInfo() != null)) {
				if (mMessage.getReadReceiptInfo().getRespondUserIdList() != null
						&& mMessage.getReadReceiptInfo().getRespondUserIdList().size() > 0)
					isReadMember = mMessage.getReadReceiptInfo().getRespondUserIdList()
							.containsKey(mSimpleUser.getClient_id());
			}
		}
		return isReadMember;
	}
	
	private void getGroupMembers() {
		String mURL = addSysWebService("system_service.php?action=get_workgroup_member_list");
		HashMap<String, String> pamars = new HashMap<String, String>();
		pamars.put("token", getCurrentUser().getToken());
		String group_id = groupidstr;
		pamars.put("workgroup_id", group_id);
		// Id 123 routes the reply to callBackForServerSucess, and the parser turns each entry of
		// the response into a SimpleUser.
		HttpRequest request = new HttpRequest(123, mURL, pamars) {
			@Override
			public Object parse(JSONObject json)
					throws DataParseException {
				return new MResult<SimpleUser>(json) {
					@Override
					public SimpleUser parse(JSONObject json)
							throws DataParseException {
						return new SimpleUser(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return for request 202 only refreshes the arrive count in the send dialog,
		// and super is skipped.
		if(requestCode == 202 && resultCode == Activity.RESULT_OK){
			ArriveMessageSendModeDialog.getInstance(mContext).freshArriveNumber(mContext);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
