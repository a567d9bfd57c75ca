/*
 * Shows a searchable list of group members loaded from the local user database, in one of two
 * modes chosen by the "type" extra. In TYPE_NOJOB_USER mode an admin can switch on multi-select;
 * picked users appear in a bottom avatar strip and are sent on to CompanyJobListActivity. In
 * TYPE_SHOW_JOBUSER mode an admin opens a popup menu to add or remove members of one job, and
 * finish hands back the updated uids. Data flows from the comma-separated uids through getMembers
 * into userList, then through filterData into the adapter; uids, userList and seluserList are
 * shared state that each step keeps in step.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AvatarAdapter;
import org.lanvavo.dingwork.adapter.DdFriendRecyclerAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 职称下的成员列表
 */
public class CompanySelMemberActivity extends BaseCompatUIContorlActivity implements MyChangeSelListener {
	/**
	 * Mode where the title reads 成员列表 and the right-hand text toggles multi-select for assigning a
	 * job.
	 */
	public static final int TYPE_NOJOB_USER = 0;//未设值岗位页面
	/**
	 * Mode for one job's members: the option button and its popup replace the right-hand text, and
	 * finish returns uids with RESULT_OK.
	 */
	public static final int TYPE_SHOW_JOBUSER = 1;//显示岗位成员列表页面
	/**
	 * Comma-separated client ids of the members shown; it comes from the intent, or from
	 * companyJob when that extra is empty, and is rebuilt after each add or delete.
	 */
	private String uids = null;
	private String keyword;
	private ProgressBar progressbar;
	private TextView emptyView,title,right;
	private View emptyLayout,bottom_lay,bottom_lay_top_ty;
	private String groupidstr,my_admin_flag;//组id
	private ImageButton back,option;
	private ArrayList<SimpleUser> userList;
	/**
	 * When the keyword is empty this is the same list object as userList; otherwise it is a new
	 * list holding only the matches.
	 */
	private ArrayList<SimpleUser> filterDateList;
	private DdFriendRecyclerAdapter adapter;
	private boolean showSel = false;
	private RecyclerView mSelRecyclerView;
	/**
	 * Created once in filterData together with the adapter and shared by the list adapter and
	 * AvatarAdapter, so clearing it empties the selection in both.
	 */
	private ArrayList<SimpleUser> seluserList;//选择的人
	private AvatarAdapter mSelAdapter;
	private Button confirm_btn;
	private CompanyJob companyJob;
	private int type=TYPE_NOJOB_USER;
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	public static final int RESULT_ADD_USER = 0x0a;
	public static final int RESULT_DEL_USER = 0x0b;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_selmember);
		getMembers();
		// seluserList is still empty here, so the button starts as 下一步(0).
		setconfirm_btn();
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
	public void finish() {
		// Only job mode returns data; the caller gets the uids as they stand after any adds or
		// removals.
		if(type==TYPE_SHOW_JOBUSER) {
			Intent data = new Intent();
			data.putExtra("uids", uids);
			setResult(RESULT_OK, data);
		}
		super.finish();
		// Drops the member list cached by deleteUserListener.
		TempDataUtil.getInstance().setUserList(null);
	}
	
	@Override
	protected void getExras() {
		groupidstr = getIntent().getStringExtra("groupidstr");
		uids = getIntent().getStringExtra("uids");
		type = getIntent().getIntExtra("type", TYPE_NOJOB_USER);
		my_admin_flag = getIntent().getStringExtra("my_admin_flag");
		companyJob=getIntent().getParcelableExtra("companyJob");
		// When no uids extra is given, companyJob must be present, because its uids are used
		// instead.
		if(isNull(uids)) {
			uids = companyJob.getUids();
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Request id 123 is the member list: the result replaces userList and the current keyword
		// filter is applied again.
		if (request.getId() == 123) {//人员列表
			MResult<SimpleUser> mResult = (MResult<SimpleUser>) result;
			userList = mResult.getObjects();
			filterData();
		}
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		if (request.getId() == 123) {//获取人员列表
			ToastUtil.showToast(mContext, result.getMsg());
		}else {
			if(!isNull(result.getMsg())) {
				ToastUtil.showToast(mContext, result.getMsg() );
			}
		}
	}
	
	
	@Override
	protected void callBackForGetDataFailed(int requestType, int errorType) {
		super.callBackForGetDataFailed(requestType, errorType);
	}
	
	@Override
	protected void findView() {
		super.findView();
		
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptyView = (TextView) findViewById(R.id.emptyview);
		emptyLayout = findViewById(R.id.empty_layout);
		mRecyclerView.setEmptyView(emptyLayout);
		title=(TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		option = (ImageButton) findViewById(R.id.button_title_right);
		right = (TextView) findViewById(R.id.text_right);
		
		bottom_lay = findViewById(R.id.bottom_lay);
		bottom_lay_top_ty = findViewById(R.id.bottom_lay_top_ty);
		mSelRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		confirm_btn=(Button) findViewById(R.id.confirm_btn);
	}
	@Override
	protected void setListener() {
		hideTopTextShowEdit();
		// exittxt is the search box; its edits reach filterData through watcher.
		exittxt.setHint("搜索");
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		emptyView.setText("还没有成员");
		
		if(type==TYPE_SHOW_JOBUSER) {
			right.setVisibility(View.GONE);
			option.setVisibility(View.VISIBLE);
			option.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showPopupMenu_2();
				}
			});
			title.setText(companyJob.getName());
		}else {
			title.setText("成员列表");
			right.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(showSel) {
						showSel = false;
						showSelView();
					}else {
						showSel = true;
						showSelView();
					}
				}
			});
		}
	
		// Non-admins lose both the option button and the select toggle, so neither mode can change
		// membership from here.
		if(BaseUtil.isManager(my_admin_flag)) {//管理员，可见
			
		}else {//不是管理员，不可见
			option.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		}
		
		confirm_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Joins the selected client ids with commas, so ids 5 and 8 become "5,8", and
				// opens the job list in pick mode (type 1).
				if(seluserList!=null&&seluserList.size()>0) {
					String ids="";
					int len = seluserList.size();
					int i=0;
					for(SimpleUser su:seluserList) {
						ids +=su.getClient_id();
						if(i<len-1) {
							ids +=",";
						}
						i++;
					}
					Intent intent = new Intent(mContext,CompanyJobListActivity.class);
					intent.putExtra("seluids", ids);
					intent.putExtra("groupid", groupidstr);
					intent.putExtra("type",1);//选择岗位的岗位列表
					startActivity(intent);
				}else {
					ToastUtil.showToast(mContext, "请选择人员!");
				}
				
			}
		});
		
		mRecyclerView.setLoadingMoreEnabled(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setPullRefreshEnabled(false);
		mRecyclerView.setLoadingMoreEnabled(false);
		exittxt.addTextChangedListener(watcher);
	
		// showSel is false at this point, so the bottom bar starts hidden and the right-hand text
		// reads 设置岗位.
		showSelView();
	}
	private void showSelView() {
		// Switches the list adapter between choice type 2 (selectable) and 0 (plain); leaving
		// select mode also discards the current selection.
		if(showSel) {
			right.setText("取消");
			bottom_lay.setVisibility(View.VISIBLE);
			bottom_lay_top_ty.setVisibility(View.VISIBLE);
			if(adapter!=null) {
				adapter.setChoiceType(2);
				adapter.setList_type(2);
				adapter.notifyDataSetChanged();
			}
		}else {
			right.setText("设置岗位");
			if(seluserList!=null) {
				seluserList.clear();
			}
			if(mSelAdapter!=null) {
				mSelAdapter.notifyDataSetChanged();
			}
			setconfirm_btn();
			bottom_lay.setVisibility(View.GONE);
			bottom_lay_top_ty.setVisibility(View.GONE);
			if(adapter!=null) {
				adapter.setChoiceType(0);
				adapter.setList_type(0);
				// Passes the same list that was just cleared, so the adapter shows no ticks.
				adapter.setSeledList(seluserList);
				adapter.notifyDataSetChanged();
			}
		}
	}
	private OptionPopupMenu_New mPopupMenu;
	private void showPopupMenu_2() {
		// The popup is built once and reused for every later tap.
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 2);
			mPopupMenu.setoptiontxt_1("添加成员");
			mPopupMenu.setoptiontxt_2("移除成员");
			mPopupMenu.setop1lisner(addUserListener);
			mPopupMenu.setop2lisner(deleteUserListener);
		}
		mPopupMenu.getpopwindow().showAsDropDown(option, 0, -20);
	}
	private OnClickListener addUserListener = new OnClickListener() {
		public void onClick(View v) {
			mPopupMenu.dimiss();
			Intent intent = new Intent(mContext,CompanyJobAddMemberActivity.class);
			// Copies the current uids into companyJob so the add screen sees the up-to-date
			// membership.
			companyJob.setUids(uids);//将组成员赋予
			intent.putExtra("companyJob", companyJob);
			intent.putExtra("groupidstr", groupidstr);
			startActivityForResult(intent, RESULT_ADD_USER);
		}
	};
	private OnClickListener deleteUserListener = new OnClickListener() {
		public void onClick(View v) {
			mPopupMenu.dimiss();
			if(userList==null||userList.size()==0) {
				ToastUtil.showToast(mContext, "还没有成员!");
				return;
			}
			// The list is handed over through TempDataUtil rather than the intent; finish clears
			// it again.
			TempDataUtil.getInstance().setUserList(userList);//人员缓存
			
			Intent intent = new Intent(mContext,CompanyJobDelMemberActivity.class);
			intent.putExtra("companyJob", companyJob);
			intent.putExtra("groupidstr", groupidstr);
			startActivityForResult(intent, RESULT_DEL_USER);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; the inner switch then tells an add result from a delete
		// result by request code.
		switch (resultCode) {
		case RESULT_OK:
			int i = 0;
			String tmp="";
			switch (requestCode) {
			case RESULT_ADD_USER://添加成员
				ArrayList<SimpleUser> tmpList = data.getParcelableArrayListExtra("addusers");
				if (userList==null) {
					userList = new ArrayList<SimpleUser>();
				}
				// Returned users are appended, the filter is run again, and uids is rebuilt from
				// the whole list, so existing 3 plus added 7 gives "3,7".
				userList.addAll(tmpList);
				filterData();
				if(userList!=null&&userList.size()>0) {
					int len = userList.size();
					for(SimpleUser su:userList) {
						tmp +=su.getClient_id();
						if(i<len-1) {
							tmp +=",";
						}
						i++;
					}
					uids = tmp;
				}
				break;
			case RESULT_DEL_USER:
				// The delete screen returns the full remaining list, which replaces userList; if
				// nothing is left, uids becomes "".
				userList = data.getParcelableArrayListExtra("users");
				filterData();
				if(userList!=null&&userList.size()>0) {
					int len = userList.size();
					for(SimpleUser su:userList) {
						tmp +=su.getClient_id();
						if(i<len-1) {
							tmp +=",";
						}
						i++;
					}
					uids = tmp;
				}else {
					uids="";
				}
				break;
			}
			default:
			break;
		}
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {
		case 123:
			
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == 123) {
			cancelProgressDialog();
		}
	}
	/**
	 * 获取组成员
	 */
	private void getMembers() {
		// Splits uids and looks the users up in the database for the current user and this group;
		// if uids is empty, userList is left as it is and filterData still runs so the adapter and
		// empty view get set up.
		if(!isNull(uids)) {
			String userid = getCurrentUser().getId();
			
			String arr[] = uids.split(",");
			
			AllUserDBClient client = AllUserDBClient.get(mappContext,userid);
			userList = client.getSomeUersList(userid,arr, groupidstr);
		}
		filterData();
	}
	/**
	 * 过滤数据
	 */
	private void filterData() {
		// Matches are substring checks, case-sensitive, on the nickname or on the note nickname
		// when there is one.
		if (TextUtils.isEmpty(keyword)) {
			filterDateList = userList;
			emptyView.setText("还没有成员");
		} else {
			filterDateList = new ArrayList<SimpleUser>();
			String str;
			if (userList != null && userList.size() > 0) {
				for (SimpleUser group : userList) {
					str=group.getNickname();
					String str1 = group.getnote_nickname();//备注
					if((str1!=null&&str1.contains(keyword))||str.contains(keyword)||str.indexOf(keyword.toString()) != -1){
						filterDateList.add(group);
					}
				}
			}
			emptyView.setText(R.string.nosearch_content);
		}
		mRecyclerView.setEmptyView(emptyLayout);

		// The first call creates the adapter and the selection list; later calls only swap in the
		// new list and search string.
		if (adapter == null) {
			
			adapter = new DdFriendRecyclerAdapter(this, filterDateList, 0, 0);
			
			// Note names let the adapter show each user's note instead of the nickname.
			ArrayList<NoteName> note_names=getApplicationContext().getnote_names();//获取昵称备注表
			adapter.setnote_names(note_names);
			
			seluserList = new ArrayList<SimpleUser>();
			adapter.setSeledList(seluserList);
			adapter.setShowbottomview(false);
			adapter.setSeledListener(this);
			adapter.setSearchStr(keyword);
			mRecyclerView.setAdapter(adapter);	
			mRecyclerView.setVisibility(View.VISIBLE);
		} else {
			adapter.setList(filterDateList);
			adapter.setSearchStr(keyword);
			adapter.notifyDataSetChanged();
		}
		progressbar.setVisibility(View.GONE);
	}	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit filters again at once with the full current text.
			keyword = s.toString();
			filterData();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
	//提示请求网络失败
	@Override
	public void noNetWork() {
		super.noNetWork();
		mRecyclerView.refreshFail();
	}
	@Override
	public void oneUserSel(boolean sel_bool,int position) {
		// Called by the adapter whenever one user is selected or deselected.
		fill_bottom_list(sel_bool,position);
	}
	@Override
	public void allUsersel(Group group) {
		
	}
	/**
	 * 填充底部头像
	 */
	private void fill_bottom_list(boolean sel_bool,int position) {
		// The first call builds the horizontal avatar strip over seluserList, so it shows the list
		// as it is; later calls animate a single insert or removal at position.
		if(mSelAdapter==null) {
			mSelAdapter = new AvatarAdapter(this,seluserList);
			mSelRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
			mSelRecyclerView.setAdapter(mSelAdapter);
			mSelRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}else {
			if(sel_bool) {//选择进来被
				mSelAdapter.notifyItemInserted(position);
				mSelRecyclerView.smoothScrollToPosition(position);
			}else {//被去掉了
				mSelAdapter.notifyItemRemoved(position);
			}
		}
		setconfirm_btn();
	}
	/**
	 * 设置确定按钮
	 */
	private void setconfirm_btn() {
		int count = 0;
		if(seluserList!=null) {
			count = seluserList.size();
		}
		// Shows how many users are picked, for example 下一步(3) for three.
		confirm_btn.setText("下一步("+count+")");
	}
}
