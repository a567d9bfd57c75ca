/*
 * Shows a selectable list of departments, positions and users for picking approvers, in one of
 * three modes chosen by the "sel_type" argument: the whole group loaded from the server (0), one
 * department (1) or one position (2), the last two built from the host activity's cached
 * CompanyUsers. Selected user ids live in a HashSet taken from ApproveSelUserActivity, and every
 * click listener handed to ApproveSelUserAdapter changes that set in place. After each change
 * Cal_DepAndPos_SeledUser recounts per-group selections and clears stale all-selected flags, the
 * adapter is refreshed, and the activity is told through MySelListener.selChanged. In mode 0 the
 * list only appears once getUsers succeeds and calls fill_All_List.
 */
package org.lanvavo.dingwork.approve.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.activity.ApproveSelUserActivity;
import org.lanvavo.dingwork.approve.adapter.ApproveSelUserAdapter;
import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.lanvavo.dingwork.approve.data.CUser;
import org.lanvavo.dingwork.approve.data.CompanyUsers;
import org.lanvavo.dingwork.approve.data.DepUser;
import org.lanvavo.dingwork.approve.data.Department;
import org.lanvavo.dingwork.approve.data.Position;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * Implements OnClickListener only for topmask, which is registered in setListener and handled in
 * onClick.
 */
public class CompanyUserFargment extends BaseFragment implements OnClickListener{
	/**
	 * Overlay placed below the id-0 department row while that row is selected; while it is
	 * visible, myscroll_layoutManager refuses vertical scrolling.
	 */
	private View topmask;
	private XRecyclerView mrecyclerView;
	private ProgressBar progressbar;
	private CompanyUsers companyUsers;
	private ApproveSelUserAdapter adapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Read from the arguments in setListener; getUsers uses it to choose the endpoint.
	 */
	private int type = 0;
	/**
	 * Also picks the ordering in comparator and the branch taken in selAll.
	 */
	private int sel_type = 0;//0-公司人员选择,1点击部门进入,2点击岗位进入
	/**
	 * Set only by cal_PosUsers in mode 2 and null otherwise; selItemlistener and
	 * afterdel_cal_and_show use null to tell the modes apart.
	 */
	private Position position;
	/**
	 * Set only by cal_DepUsers in mode 1, the department whose members this fragment lists.
	 */
	private Department department;
	private MySelListener myListener;
	private ApproveGroup approveGroup;
	/**
	 * Stops vertical scrolling while topmask is visible, so the mask, placed with a fixed
	 * topMargin, stays lined up with the rows under it.
	 */
	private LinearLayoutManager myscroll_layoutManager = new LinearLayoutManager(getActivity()) {
		
		@Override
		public boolean canScrollVertically() {
			return topmask.getVisibility() != View.VISIBLE;
		}
	};
	/**
	 * Obtained from the activity in onCreate and changed in place by every listener and by selAll,
	 * selAllCancel and addOtherAllSeled.
	 */
	private HashSet<Integer> seledIds;
    /**
     * Rows are ordered departments, then positions, then users. With 3 departments and 2
     * positions, index 0-2 is a department, 3-4 a position and 5 or more a user whose uid is the
     * view tag.
     */
    private OnClickListener selItemlistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer uid;
			Integer index = (Integer) v.getTag(R.id.index);
			int depsize = adapter.getDepSize();
			int pos_size = adapter.getPosSize();
			boolean sel = true;
			if(index<depsize){
				Department department = (Department) v.getTag();
				// Department id 0 is a special row: clicking it toggles selLeader instead of
				// opening a department.
				if(department.getId()==0){
					boolean selall = !department.isAllseled();
					department.setAllseled(selall);
					//计算mask位置	
					int[] location = new int[2];
					v.getLocationInWindow(location);
					int[] location2 = new int[2];
					mrecyclerView.getLocationInWindow(location2);
					// Bottom of the clicked row relative to the top of the list. A row at window y
					// 400 with height 60 and the list at y 200 gives 260, so the mask starts right
					// under that row.
					int lastheight = location[1]-location2[1]+v.getHeight();
					setMaskShow(selall,lastheight);
					myListener.selLeader(selall);
					if (selall) {
						// Turning this row on clears every user, department and position selection
						// in this group.
						selAllCancel();
					}
					notifyDataSetChanged();						
				}else{
					//进入部门人员选择
					myListener.intoDepartment(department);
				}
			}else if (pos_size > 0 && index<depsize+pos_size) {
				//进入岗位人员选择
				Position position = (Position) v.getTag();
				myListener.intoPosition(position);
			}else{
				//选择的用户
				uid = (Integer) v.getTag();
				// Toggles the user: remove if present, add otherwise, and remember which way it
				// went.
				if (seledIds.contains(uid)) {
					sel = false;
					seledIds.remove(uid);					
				}else{
					sel = true;
					seledIds.add(uid);
				}
				//计算人数
				Cal_DepAndPos_SeledUser();
				notifyDataSetChanged();
				// Deselecting one user breaks any select-all state. In department or position mode
				// the group flag and the activity's company flag are cleared, in company mode this
				// fragment's flag is, and the activity's select-all image is reset either way.
				if (!sel) {
					if (CompanyUserFargment.this.department != null) {
						CompanyUserFargment.this.department.setAllseled(false);
						((ApproveSelUserActivity)getActivity()).getCompanyUsers().setSelall(false);
					}else if (CompanyUserFargment.this.position != null) {
							CompanyUserFargment.this.position.setAllseled(false);
							((ApproveSelUserActivity)getActivity()).getCompanyUsers().setSelall(false);
						}else{
							companyUsers.setSelall(false);
						}					
					((ApproveSelUserActivity)getActivity()).setSelAllImg(false);
				}
				myListener.selChanged();
			}
		}
	};
	/**
	 * Checkbox on a department row: selects or deselects all its members at once; a department
	 * with no members is ignored and its flag is left alone.
	 */
	private OnClickListener selDeplistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Department department = (Department) v.getTag();
			boolean sel = !department.isAllseled();
			List<DepUser> members = department.getMembers();
			if (BaseUtil.isListEmpty(members)) {
				return;
			}
			department.setAllseled(sel);
			members = department.getMembers();
			if (members!=null&&members.size()>0) {
				for (DepUser depUser:members) {
					if (sel) {
						seledIds.add(depUser.getUid());
					}else{
						seledIds.remove(depUser.getUid());
					}
				}
			}
			// Unselecting removed ids that may also belong to other all-selected groups. If user 7
			// is in all-selected departments A and B, unselecting A removes 7, then B's members
			// are added back, so 7 stays selected.
			if (!sel) {
				addOtherAllSeled(department.getId(), true);
			}
			Cal_DepAndPos_SeledUser();
			notifyDataSetChanged();
			if (!sel) {
				companyUsers.setSelall(false);
				((ApproveSelUserActivity)getActivity()).setSelAllImg(false);
			}
			myListener.selChanged();
			// The activity's department hint is shown only when selecting, not when clearing.
			if (sel) {
				((ApproveSelUserActivity)getActivity()).showHint_Department();
			}
		}
	};
	/**
	 * Same as selDeplistener for a position row; members here are plain uids, and addOtherAllSeled
	 * is called with isdep false.
	 */
	private OnClickListener selPoslistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Position position = (Position) v.getTag();
			boolean sel = !position.isAllseled();
			List<Integer> members = position.getMembers();
			if (BaseUtil.isListEmpty(members)) {
				return;
			}
			position.setAllseled(sel);
			members = position.getMembers();
			if (members!=null&&members.size()>0) {
				for (Integer depUser:members) {
					if (sel) {
						seledIds.add(depUser);
					}else{
						seledIds.remove(depUser);
					}
				}
			}
			if (!sel) {
				addOtherAllSeled(position.getId(), false);
			}
			Cal_DepAndPos_SeledUser();
			notifyDataSetChanged();
			if (!sel) {
				companyUsers.setSelall(false);
				((ApproveSelUserActivity)getActivity()).setSelAllImg(false);
			}
			myListener.selChanged();
			if (sel) {
				((ApproveSelUserActivity)getActivity()).showHint_Position();
			}
		}
	};
    /**
     * Orders users by role rank, then by pinyin. Mode 0 ranks on getRole and mode 1 on
     * getDep_role: admin 0, leader 1, anything else 2. Mode 2 uses pinyin only. An admin with
     * pinyin "z" sorts before a plain member with "a".
     */
    private Comparator<CUser> comparator = new Comparator<CUser>() {
		
		@Override
		public int compare(CUser left, CUser right) {
			int ldep_role = 2;
			int rdep_role = 2;
			if (sel_type==0) {
				if ("admin".equals(left.getRole())) {
					ldep_role = 0;
				}else if ("leader".equals(left.getRole())) {
					ldep_role = 1;
				}
	
				if ("admin".equals(right.getRole())) {
					rdep_role = 0;
				}else if ("leader".equals(right.getRole())) {
					rdep_role = 1;
				}
				if (ldep_role>rdep_role) {
					return 1;
				}else if (ldep_role<rdep_role) {
					return -1;
				}
			}	
			
			if (sel_type==1) {
				if ("admin".equals(left.getDep_role())) {
					ldep_role = 0;
				}else if ("leader".equals(left.getDep_role())) {
					ldep_role = 1;
				}
				
				if ("admin".equals(right.getDep_role())) {
					rdep_role = 0;
				}else if ("leader".equals(right.getDep_role())) {
					rdep_role = 1;
				}
				
				if (ldep_role>rdep_role) {
					return 1;
				}else if (ldep_role<rdep_role) {
					return -1;
				}
			}
			
			
			// Ties fall back to pinyin; getPinyin must not be null on the left user or compareTo
			// throws.
			int lc = left.getPinyin().compareTo(right.getPinyin());
			if (lc>0) {
				return 1;
			}else if (lc==0) {
				return 0;
			}else{
				return -1;
			}
		}
	};
    /**
     * Department id 0 is placed first, and the rest are ordered by pinyin.
     */
    private Comparator<Department> comparator_Department = new Comparator<Department>() {
		
		@Override
		public int compare(Department lhs, Department rhs) {
			int lid = lhs.getId();
			int rid = rhs.getId();
           if (lid==0) {
			return -1;
		}else if (rid==0) {
			return 1;
		}
			int lc = lhs.getPinyin().compareTo(rhs.getPinyin());
			if (lc>0) {
				return 1;
			}else if (lc==0) {
				return 0;
			}else{
				return -1;
			}
		}
	};
    /**
     * Positions are ordered by pinyin alone.
     */
    private Comparator<Position> comparator_Position = new Comparator<Position>() {
		
		@Override
		public int compare(Position lhs, Position rhs) {
			int lc = lhs.getPinyin().compareTo(rhs.getPinyin());
			if (lc>0) {
				return 1;
			}else if (lc==0) {
				return 0;
			}else{
				return -1;
			}
		}
	};
	/**
	 * Sets up the list, reads the shared selection set and the mode arguments, then loads data for
	 * that mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and mrecyclerView, assigned only in findView,
		// is used right after, so the base class must inflate the view and call findView within
		// these two calls.
		setContentView(R.layout.frag_companyusersel);
		super.onCreate(savedInstanceState);
		mrecyclerView.setLayoutManager(myscroll_layoutManager);
		mrecyclerView.setPullRefreshEnabled(false);
		seledIds = ((ApproveSelUserActivity)getActivity()).getSeledIds();
		approveGroup = (ApproveGroup) getArguments().getParcelable("group");	
		sel_type = getArguments().getInt("sel_type");
		sender_tid = getArguments().getInt("sender_tid");
		// Without a "group" argument nothing is requested and no adapter is created.
		if (sel_type==0) {//公司人员选择
			if (approveGroup != null) {
				getUsers();
			}
		}else if (sel_type==1) {//点击部门进入选择部门人员相应的参数
			// Modes 1 and 2 read the activity's CompanyUsers, so it must already hold data loaded
			// by a mode-0 fragment.
			Department department = (Department) getArguments().getParcelable("department");
			int department_id = department.getId();
			cal_DepUsers(department_id);
			fill_All_List();
		}else if (sel_type==2) {//点击岗位进入选择岗位人员相应的参数
			Position position = (Position) getArguments().getParcelable("position");
			int position_id = position.getId();
			cal_PosUsers(position_id);
			fill_All_List();
		}
	
	}
	/**
	 * Group id from the arguments; getUsers compares it with the group id when type is 1.
	 */
	private int sender_tid;
	/**
	 * Builds a new CompanyUsers with only this department's users, then sorts it. Each matched
	 * CUser gets the member's department role through setDep_role, which the mode-1 comparator
	 * ranks on. If no department has the id, the method returns with department null and no
	 * members list set.
	 */
	private void cal_DepUsers(int department_id){
		CompanyUsers companyUsers = ((ApproveSelUserActivity)getActivity()).getCompanyUsers();
		this.companyUsers = new CompanyUsers();
		ArrayList<CUser> nusers = new ArrayList<CUser>();
		List<Department> departments = companyUsers.getDepartments();
		for (Department department:departments) {
			if (department.getId()==department_id) {
				this.department = department;
				break;
			}
		}
		if (this.department==null) {
			return;
		}
		List<CUser> users = companyUsers.getMembers();
		List<DepUser> members = this.department.getMembers();
		if (members!=null&&members.size()>0) {
			for (DepUser depUser:members) {
				// Every CUser with a matching uid is added, so each member costs a full scan of
				// the company list.
				for (CUser cUser:users) {
					if (cUser.getUid()==depUser.getUid()) {
						cUser.setDep_role(depUser.getRole());
						nusers.add(cUser);
					}
				}
			}
		}
		this.companyUsers.setMembers(nusers);
		if (this.companyUsers.getMembers().size()>1) {
			Collections.sort(this.companyUsers.getMembers(), comparator);
		}		
	}
	/**
	 * Same as cal_DepUsers for a position, whose members are plain uids; no role is copied.
	 */
	private void cal_PosUsers(int position_id){
		CompanyUsers companyUsers = ((ApproveSelUserActivity)getActivity()).getCompanyUsers();
		this.companyUsers = new CompanyUsers();
		ArrayList<CUser> nusers = new ArrayList<CUser>();
		List<Position> positions = companyUsers.getPositions();
		for (Position position:positions) {
			if (position.getId()==position_id) {
				this.position = position;
				break;
			}
		}
		if (this.position==null) {
			return;
		}
		List<CUser> users = companyUsers.getMembers();
		List<Integer> members = this.position.getMembers();
		if (members!=null&&members.size()>0) {
			for (Integer uid:members) {
				for (CUser cUser:users) {
					if (cUser.getUid()==uid) {
						nusers.add(cUser);
					}
				}
			}
		}
		this.companyUsers.setMembers(nusers);
		if (this.companyUsers.getMembers().size()>1) {
			Collections.sort(this.companyUsers.getMembers(), comparator);
		}		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement MySelListener, otherwise this cast throws
		// ClassCastException.
		myListener =  (MySelListener) activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (adapter!=null) {
				Cal_DepAndPos_SeledUser();
				notifyDataSetChanged();
				if (sel_type==0) {
					((ApproveSelUserActivity)getActivity()).setSelAllImg(companyUsers.isSelall());
				}
			}
		}
	}

	/**
	 * Callbacks the host activity implements; this fragment reports selection changes and
	 * navigation into a department or position through it.
	 */
	public static interface MySelListener{
		public void onfilllistdone();
		public void selChanged();
		public void selLeader(boolean selall);
		public void intoDepartment(Department department);
		public void intoPosition(Position position);
		public void searchPersion();
	}
	
	@Override
	protected void findView() {
		mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
		topmask = rootView.findViewById(R.id.topmask);
	}
	/**
	 * The first call creates the adapter and wires the shared set, mode and listeners into it;
	 * later calls only refresh it. The adapter keeps the CompanyUsers, department and position
	 * given here until filterData swaps the CompanyUsers.
	 */
	private void fill_All_List() {
		ArrayList<NoteName> note_names =  getApplicationContext().getnote_names();
		if (adapter==null) {
			adapter = new ApproveSelUserAdapter(getActivity(),companyUsers,approveGroup,department,position);
			adapter.setnote_names(note_names);
			adapter.setSeledIds(seledIds);
			adapter.setSelItemlistener(selItemlistener);
			adapter.setSelDeplistener(selDeplistener);
			adapter.setSelPoslistener(selPoslistener);
			adapter.setSel_type(sel_type);
			mrecyclerView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		// An empty or missing member list gets a white list background.
		if(companyUsers.getMembers() == null||companyUsers.getMembers().size()==0){
			mrecyclerView.setBackgroundColor(Color.WHITE);
		}
		progressbar.setVisibility(View.GONE);
	}
	
	@Override
	protected void setListener() {
		type = getArguments().getInt("type");
		topmask.setOnClickListener(this);
	}
	/**
	 * 从服务器取组内人员
	 */
	private void getUsers() {
		// type 0 or 2 uses "departments". type 1 also uses it when sender_tid equals the group id
		// or the group's child is not 1, otherwise "approvedepart". Example: type 1, group id 5,
		// sender_tid 3, child 1 gives "approvedepart".
		String requestURL;
		if (type==0||type==2) {
			requestURL = "https://approval.example/new/index/departments";
		}else if ((type==1&&sender_tid==approveGroup.getId())||approveGroup.getChild()!=1) {
			requestURL = "https://approval.example/new/index/departments";
		}else{
			requestURL = "https://approval.example/new/index/approvedepart";
		}
		
    	HashMap<String, String> data = new HashMap<String, String>();
      data.put("user_id", getUser().getId());
      data.put("tid", String.valueOf(approveGroup.getId()));
      getDataFromServer(requestURL, data, new HttpCallback() {
			
			@Override
			public void onBefore() {
				
			}
			
			@Override
			public void onAfter() {
				progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(HttpRequest req, NetResponse response) {
				// Order matters: the activity stores the data and marks initial selections before
				// the recount, so the counts include them; sorting and fill_All_List come last.
				companyUsers = ((NewResult<CompanyUsers>) response).getData();
				((ApproveSelUserActivity)getActivity()).setCompanyUsers(companyUsers);
				//初始化已经选择的
				((ApproveSelUserActivity)getActivity()).selInitSeled();
				//计算size,将选中的人归到部门里
				Cal_DepAndPos_SeledUser();
				if(BaseUtil.listSize(companyUsers.getDepartments())>1){
					List<Department> departments = companyUsers.getDepartments();
					for (Department department:departments) {
						// Pinyin from BaseUtil.getLetter is filled in only when there are at least
						// two entries to sort.
						department.setPinyin(BaseUtil.getLetter(department.getFullname()));
					}
					Collections.sort(companyUsers.getDepartments(), comparator_Department);
				}
				if(BaseUtil.listSize(companyUsers.getPositions())>1){
					List<Position> positions = companyUsers.getPositions();
					for (Position position:positions) {
						position.setPinyin(BaseUtil.getLetter(position.getTitle()));
					}
					Collections.sort(companyUsers.getPositions(), comparator_Position);
				}
				
				// The response must include a members list; unlike departments and positions, it
				// is used without a null check.
				if(companyUsers.getMembers().size()>1){
					List<CUser> members = companyUsers.getMembers();
					for (CUser user:members) {
						user.setPinyin(BaseUtil.getLetter(user.getNickname()));
					}
					Collections.sort(companyUsers.getMembers(), comparator);
				}
				
				fill_All_List();
				
			}

			@Override
			public void onNetFailure(HttpRequest req) {
				super.onNetFailure(req);
			}

			@Override
			public void onFailure(HttpRequest req, NetResponse response) {
				// Server-reported failures are shown as a toast with the server message.
				ToastUtil.showToast(getActivity(), response.getMsg());
			}

			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				// Wraps the JSON in NewResult so onSuccess can cast the response and read getData.
				return new NewResult<CompanyUsers>(jo, CompanyUsers.class);
			}
		});   
	
	}
	private CompanyUsers filter_companyUsers;
	/**
	 * An empty key restores the full data. Otherwise departments, positions and users whose full
	 * name, title or nickname contain the key, case-sensitively, are collected into a reused
	 * CompanyUsers and shown in search mode. The adapter must already exist, so this needs
	 * fill_All_List to have run.
	 */
	public void filterData(String key) {
		if (filter_companyUsers == null) {
			filter_companyUsers = new CompanyUsers();
		}else{
			filter_companyUsers.clear();
		}
		if (TextUtils.isEmpty(key)) {
			adapter.setCompanyUsers(companyUsers);
			adapter.setInSearch(false);
			adapter.notifyDataSetChanged();
		}else {
			//查询部门
			List<Department> departments = companyUsers.getDepartments();
			List<Department> nDepartments = filter_companyUsers.getDepartments();
			if (!BaseUtil.isListEmpty(departments)) {
				for (Department department: departments) {
					if (department.getFullname().contains(key)) {
						// A list is attached to the filter copy only on the first match, when the
						// copy has none.
						if (nDepartments == null) {
							nDepartments = new ArrayList<Department>();
							filter_companyUsers.setDepartments(nDepartments);
						}
						nDepartments.add(department);
					}
				}
			}
			
			//查询岗位
			List<Position> positions = companyUsers.getPositions();
			List<Position> nPositions = filter_companyUsers.getPositions();
			if (!BaseUtil.isListEmpty(positions)) {
				for (Position position: positions) {
					if (position.getTitle().contains(key)) {
						if (nPositions == null) {
							nPositions = new ArrayList<Position>();
							filter_companyUsers.setPositions(nPositions);
						}
						nPositions.add(position);
					}
				}
			}
			
			//查询用户
			List<CUser> members = companyUsers.getMembers();
			List<CUser> nmembers = filter_companyUsers.getMembers();
			if (!BaseUtil.isListEmpty(members)) {
				for (CUser member :members ) {
					if (member.getNickname().contains(key)) {
						if (nmembers == null) {
							nmembers = new ArrayList<CUser>();
							filter_companyUsers.setMembers(nmembers);
						}
						nmembers.add(member);
					}
				}
			}
			adapter.setInSearch(true);
			adapter.setCompanyUsers(filter_companyUsers);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 设置mask显示与否
	 * @param show 是否显示
	 * @param topmargin mask的顶部边距
	 */
	private void setMaskShow(boolean show,int topmargin) {
		// topmask sits in a RelativeLayout; topMargin moves it down to the given offset before it
		// is shown, and hiding uses GONE.
		if (show) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topmask.getLayoutParams();
			layoutParams.topMargin = topmargin;
			topmask.setLayoutParams(layoutParams);
			topmask.setVisibility(View.VISIBLE);
		}else{
			topmask.setVisibility(View.GONE);
		}
		
	}
	/**
	 * No work here; getUsers handles its response in its own HttpCallback.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest req) {

	}
	@Override
	protected void callBeforeDataBack(HttpRequest req) {

	}
	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {

	}

	/**
	 * topmask is the only view registered here, and its click does nothing more.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topmask:
			break;	

		default:
			break;
		}
	}

	/**
	 * 对非当前分组选择的人数据的遍历，全选时添加到选择人中
	 */
	private void addOtherAllSeled(int tid,boolean isdep) {
		List<Department> departments = companyUsers.getDepartments();
		if (departments!=null&&departments.size()>0) {
			for (Department department:departments) {
				if (department.isAllseled()&&(isdep?(department.getId()!=tid&&department.getId()>0):department.getId()>0)) {
					List<DepUser> members = department.getMembers();
					if (!BaseUtil.isListEmpty(members)) {
						for (DepUser member:members) {
							seledIds.add(member.getUid());
						}
					}
				}
			}
		}
		List<Position> positions = companyUsers.getPositions();
		if (positions!=null&&positions.size()>0) {
			for (Position position:positions) {
				if (position.isAllseled()&&(isdep||position.getId()!=tid)) {
					List<Integer> members = position.getMembers();
					if (!BaseUtil.isListEmpty(members)) {
						for (Integer member:members) {
							seledIds.add(member);
						}
					}
				}
			}
		}
	}
	private void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();		
	}
	
	/**
	 * @Description 选通隶属于各部门和岗位的人时，根据选择的人，统计各部门和岗位的已选人数
	 */
	private void Cal_DepAndPos_SeledUser() {
		int seled_count = 0;
		List<Department> departments = companyUsers.getDepartments();
		if (departments!=null&&departments.size()>0) {
			for (Department department:departments) {
				List<DepUser> members = department.getMembers();
				seled_count = 0;
				if (members!=null&&members.size()>0) {
					for (DepUser depUser:members) {
						if (seledIds.contains(depUser.getUid())) {
							seled_count++;
						}
					}
				}
				department.setSeled_count(seled_count);
				if (department.isAllseled()&&department.getMember_count()!=seled_count) {
					department.setAllseled(false);
				}
			}
		}
		List<Position> positions = companyUsers.getPositions();
		if (positions!=null&&positions.size()>0) {
			for (Position position:positions) {
				List<Integer> members = position.getMembers();
				seled_count = 0;
				if (members!=null&&members.size()>0) {
					for (Integer depUser:members) {
						if (seledIds.contains(depUser)) {
							seled_count++;
						}
					}
				}
				position.setSeled_count(seled_count);
				if (position.isAllseled()&&position.getMember_count()!=seled_count) {
					position.setAllseled(false);
				}
			}
		}
	}
	
	/**
	 * @Description 本分组中所有相关选择都取消掉
	 */
	private void selAllCancel() {		
		companyUsers.setSelall(false);
		List<Department> departments = companyUsers.getDepartments();
		if (departments!=null&&departments.size()>0) {
			for (Department department:departments) {
				boolean isIndepartment = department.getId()>0&&!BaseUtil.isListEmpty(department.getMembers());
				if (isIndepartment) {
					department.setAllseled(false);
					department.setSeled_count(0);
				}
			}	
		}
		List<Position> positions = companyUsers.getPositions();
		if (positions!=null&&positions.size()>0) {
			for (Position position:positions) {
				boolean selPos = !BaseUtil.isListEmpty(position.getMembers());
				if (selPos) {
					position.setAllseled(false);
					position.setSeled_count(0);
				}
			}
		}
		
		if (seledIds!=null) {
			seledIds.clear();
		}
	}
	
	/**
	 * @Description 全选或取消全选
	 */
	public boolean selAll() {
		boolean selall = false;
		if (sel_type==0) {
			selall = !companyUsers.isSelall();
			companyUsers.setSelall(selall);
			List<Department> departments = companyUsers.getDepartments();
			if (departments!=null&&departments.size()>0) {
				for (Department department:departments) {
					boolean isIndepartment = department.getId()>0&&!BaseUtil.isListEmpty(department.getMembers());
					if (isIndepartment) {
						department.setAllseled(selall);
					}
				}	
			}
			List<Position> positions = companyUsers.getPositions();
			if (positions!=null&&positions.size()>0) {
				for (Position position:positions) {
					boolean selPos = !BaseUtil.isListEmpty(position.getMembers());
					if (selPos) {
						position.setAllseled(selall);
					}
				}
			}
			List<CUser> members = companyUsers.getMembers();
			if (members!=null&&members.size()>0) {
				for (CUser user:members) {
					if (selall) {
						seledIds.add(user.getUid());
					}else{
						seledIds.remove(user.getUid());
					}
				}
			}
			
			Cal_DepAndPos_SeledUser();
			notifyDataSetChanged();
		}else if (sel_type==1) {
			// An empty department returns false without any change or selChanged call.
			if (BaseUtil.isListEmpty(department.getMembers())) {
				return selall;
			}
			selall = !department.isAllseled();
			department.setAllseled(selall);
			List<CUser> members = companyUsers.getMembers();
			if (members!=null&&members.size()>0) {
				for (CUser user:members) {
					if (selall) {
						seledIds.add(user.getUid());
					}else{
						seledIds.remove(user.getUid());
					}
				}
			}		
			notifyDataSetChanged();
			if (selall) {
				((ApproveSelUserActivity)getActivity()).showHint_Department();
			}
		}else if (sel_type==2) {
			if (BaseUtil.isListEmpty(position.getMembers())) {
				return selall;
			}
			selall = !position.isAllseled();
			position.setAllseled(selall);
			List<CUser> members = companyUsers.getMembers();
			if (members!=null&&members.size()>0) {
				for (CUser user:members) {
					if (selall) {
						seledIds.add(user.getUid());
					}else{
						seledIds.remove(user.getUid());
					}
				}
			}			
			notifyDataSetChanged();
			if (selall) {
				((ApproveSelUserActivity)getActivity()).showHint_Position();
			}
		}
		myListener.selChanged();
		return selall;
	}
	
	/**
	 * 删除操作后，进入CompanyUserFargment,计算数据
	 */
	public void afterdel_cal_and_show() {
		if (adapter!=null) {
			Cal_DepAndPos_SeledUser();
			notifyDataSetChanged();
			boolean selall;
			//全选或部分选
			if (department!=null) {
				selall = true;
				List<DepUser> members = department.getMembers();
				if (members!=null&&members.size()>0) {
					for (DepUser user:members) {
						if (!seledIds.contains(user.getUid())) {
							selall = false;
							break;
						}
					}
				}
				if (!selall) {
					department.setAllseled(false);
					((ApproveSelUserActivity)getActivity()).setSelAllImg(false);
				}
			}
			if (position!=null) {
				selall = true;
				List<Integer> members = position.getMembers();
				if (members!=null&&members.size()>0) {
					for (Integer user:members) {
						if (!seledIds.contains(user)) {
							selall = false;
							break;
						}
					}
				}
				if (!selall) {
					position.setAllseled(false);
					((ApproveSelUserActivity)getActivity()).setSelAllImg(false);
				}
			}
			if (sel_type==0) {
				((ApproveSelUserActivity)getActivity()).getCompanyUsers().setSelall(false);
				((ApproveSelUserActivity)getActivity()).setSelAllImg(false);
			}
		}
	}
}
