/*
 * Shows a selectable list of members and/or groups, with search filtering and a select-all toggle
 * in the title bar. The host sets the data through setters (setUsers, setGroups, setGroup,
 * setSelectedUsers and the id lists) before creation or before calling refresh, and the fragment
 * arguments configure behaviour in setListener. User clicks and select-all actions are forwarded
 * to the hosting activity, which must implement SelUserCallback. Selection changes come back as a
 * local broadcast; the handler updates each group's selected-user ids, recomputes the select-all
 * label and redraws the adapter. Typing in the search box swaps the adapter between the full lists
 * and the filtered lists.
 */
package com.brirobex.selectuser.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.selectuser.R;
import com.brirobex.selectuser.adapter.UserSelectAdapter;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.callback.SelUserCallback;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import xtom.frame.XtomFragment;

public class SelMemberFragment extends XtomFragment implements TextWatcher,SelUserCallback {
  
  private DdGroup group;
  private boolean firstLoad;
  /**
   * Handed to the adapter by reference in refreshList/refreshSearchList. Single-user clicks append
   * to it, and it feeds the selected count in updateSelectAll.
   */
  private ArrayList<DdUser> selectedUsers;// 已选
  /**
   * Ids the adapter shows as disabled; updateSelectAll also counts them as already selected when
   * no group is set.
   */
  private ArrayList<String> selectedIds;
  private ArrayList<String> filterUids;// 需过滤的用户id
  private XRecyclerView memberList;
  /**
   * Read from the "maxnum" argument, default 0; the select-all label is only shown when this is
   * above 1.
   */
  private int maxNum;
  private String filterSelection;
  private boolean hideInactive;
  private String maxNumToast;
  private boolean selGroup;
  private String title;
  private boolean createTeam = false;
  private UserSelectAdapter adapter;
  private int listType = 0;
  private SelUserCallback listener;
  private String searchText;
  private View emptyLayout;
  private View searchRoot;
  private TextView emptyText;
  private EditText searchEdit;
  /**
   * Compared with the number of selected, filtered and disabled ids to decide whether the label
   * reads "取消全选" (cancel select all).
   */
  private int totalCount;
  private TextView titleText;
  private ImageButton titleLeftButton;
  private ProgressBar progressBar;
  private boolean approveMode = false;
  /**
   * Passed to the adapter as the header click handler; its onClick does nothing, so header taps
   * are ignored.
   */
  private OnClickListener emptyClickListener = new OnClickListener() {
    
    @Override
    public void onClick(View arg0) {
      
    }
  };
  private IntentFilter filter;
  private BroadcastReceiver receiver;
  private View.OnClickListener itemClickListener;
  private ImageView titleLine;
  private ArrayList<DdGroup> groups;
  private ArrayList<DdGroup> filteredGroups;
  private ArrayList<DdUser> users;
  private ArrayList<DdUser> filteredUsers;
  private ArrayList<DdUser> allUsers;
  private TextView selectAllText;
  /**
   * Member ids of the current group minus filterUids, built once on the first updateSelectAll call
   * that has a group and reused afterwards.
   */
  private ArrayList<String> groupUserIds;
  /**
   * Shared list supplied by setSelectedGroupIds; updateSelectAll removes the current group's id
   * from it when the group is no longer fully selected.
   */
  private ArrayList<String> selectedGroupIds;
  private ArrayList<String> selectedUserIds;
  
  // 单个用户点击
  private OnClickListener userClickListener = new OnClickListener() {
    
    @Override
    public void onClick(View v) {
      // The view's tag must hold the DdUser, otherwise the cast fails. The user is recorded
      // locally and reported to the host as an addition with index 0.
      DdUser mUser = (DdUser) v.getTag();
      selectedUsers.add(mUser);
      listener.oneUserSel(true, 0, mUser);
    }
  };
  private View.OnClickListener backListener;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // memberList and firstLoad are only assigned in findView and setListener, so those must have
    // run inside super.onCreate before the layout manager is attached below.
    setContentView(R.layout.frag_selmember_sel);
    
    super.onCreate(savedInstanceState);
    
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(OrientationHelper.VERTICAL);
    memberList.setLayoutManager(layoutManager);
    // The restored flag is only logged; it does not change how the list is filled.
    boolean isonSaveInstanceState =savedInstanceState != null ? savedInstanceState.getBoolean("onSaveInstanceState", false) : false;
    log_w("onSaveInstanceState ="+isonSaveInstanceState);
    // With the "first" argument set, the list is filled only when some data was supplied.
    // Otherwise fillList runs even with no data, and refreshList then shows the empty state.
    if (firstLoad) {
      // 刚进来时不应该有群组显示
      if ((groups != null) || (users != null))
        fillList();
    }else 
      fillList(); 
    // Listens for selection changes from elsewhere in the flow; the receiver is unregistered in
    // onDestroy.
    filter = new IntentFilter("com.brirobex.selectuser.changesel");
    receiver = new BroadcastReceiver() {
      
      @Override
      public void onReceive(Context context, Intent intent) {
        handleSelChange(intent);
      }
    };
    
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    
    updateSelectAll();
  }
  
  /** 外部调用来设置已选展示名单 */
  public void setSelectedUsers(ArrayList<DdUser> selectedUsers) {
    this.selectedUsers = selectedUsers;
  }
  
  /** 外部调用来设置 展示群组 */
  public void setGroups(ArrayList<DdGroup> groups) {
    this.groups = groups;
  }
  
  /** 外部调用来设置 展示成员 */
  public void setUsers(ArrayList<DdUser> users) {
    this.users = users;
  }
  
  public void setGroup(DdGroup mDdGroup) {
    group = mDdGroup;
    
  }
  
  public void setTotalCount(int count) {
    this.totalCount = count;
  }
  
  /**
   * Rebuilds the list only when some data exists, but always recomputes the select-all label.
   */
  public void refresh() {
    if ((groups != null) || (users != null))
      fillList();
    updateSelectAll();
  }
  
  public void setSelectedIds(ArrayList<String> disabledIds) {
    this.selectedIds = disabledIds;
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement SelUserCallback, or this cast throws ClassCastException.
    listener = (SelUserCallback) activity;
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Written so that onCreate can tell a recreated instance from a fresh one.
    outState.putBoolean("onSaveInstanceState", true);
    log_w("onSaveInstanceState ");
    super.onSaveInstanceState(outState);
  }
  
  @Override
  public void onResume() {
    super.onResume();
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }
  
  @Override
  public void onDestroy() {
    if (receiver != null) {
      LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(receiver);
    }
    // The listener was added in setListener; it is detached here together with the receiver.
    searchEdit.removeTextChangedListener(this);
    super.onDestroy();
  }
  
  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // When the fragment becomes visible again, the rows are redrawn to show selection changes made
    // while it was hidden.
    if (hidden)
      return;
    if (adapter != null)
      adapter.notifyDataSetChanged();
  }
  
  /** 处理已选列表改变的广播 */
  private void handleSelChange(Intent intent) {
    // A single "ddUser" extra takes precedence over the "ddUsers" list. A missing "add" extra
    // counts as a removal.
    String action = intent.getAction();
    if ("com.brirobex.selectuser.changesel".equals(action)) {
      ArrayList<DdUser> mUsers = intent.getParcelableArrayListExtra("ddUsers");
      DdUser ddUser = intent.getParcelableExtra("ddUser");
      boolean add = intent.getBooleanExtra("add", false);
      if (ddUser != null) {
        updateGroupsForUser(add, ddUser);
      } else if (mUsers != null) {
        updateGroupsForUsers(add, mUsers);
      }
      updateSelectAll();
      log_w("com.brirobex.selectuser.changesel ---");
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
  
  /**
   * For every group whose member set contains the user, adds the user id to or removes it from the
   * group's selected set. The set is created on first add. Example: group members {1,2}, selected
   * null, add user 2 gives selected {2}. Groups with a null or empty member set are left
   * untouched.
   */
  private void updateGroupsForUser(boolean add, DdUser ddUser) {
    if (groups != null && groups.size() > 0) {
      
      for (DdGroup ddgroup : groups) {
        HashSet<String> conslist = ddgroup.getUserIds();
        if (conslist != null && conslist.size() > 0 && conslist.contains(ddUser.getUserId())) {
          
          if (add) {
            HashSet<String> memlist = ddgroup.getSelectedUserIds();
            if (memlist == null) {
              memlist = new HashSet<String>();
              ddgroup.setSelectedUserIds(memlist);
              
            }
            memlist.add(ddUser.getUserId());
          } else {
            HashSet<String> memlist = ddgroup.getSelectedUserIds();
            if (memlist != null)
              memlist.remove(ddUser.getUserId());
          }
        }
      }
    }
    
  }
  
  /**
   * Batch form of updateGroupsForUser: the same add or remove is applied for each pair of group
   * and user. An empty user list returns at once.
   */
  private void updateGroupsForUsers(boolean add, ArrayList<DdUser> mUsers) {
    if (mUsers == null || mUsers.size() == 0)
      return;
    if (groups != null && groups.size() > 0) {
      
      for (DdGroup ddgroup : groups) {
        HashSet<String> conslist = ddgroup.getUserIds();
        if (conslist != null && conslist.size() > 0) {
          
          for (DdUser ddUser : mUsers) {
            
            if (conslist.contains(ddUser.getUserId())) {
              
              if (add) {
                HashSet<String> memlist = ddgroup.getSelectedUserIds();
                if (memlist == null) {
                  memlist = new HashSet<String>();
                  ddgroup.setSelectedUserIds(memlist);
                }
                memlist.add(ddUser.getUserId());
              }
              else {
                HashSet<String> memlist = ddgroup.getSelectedUserIds();
                if (memlist != null)
                  memlist.remove(ddUser.getUserId());
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Hides the loading spinner, rebuilds the rows, then ends the XRecyclerView refresh state.
   */
  private void fillList() {
    log_w("filllist  --");
    progressBar.setVisibility(View.GONE);
    
    refreshList();
 
    memberList.refreshComplete();
  }
  
  @SuppressWarnings("deprecation")
  private void refreshList() {
    // With no users and no groups, the title divider shows and the search box is hidden (INVISIBLE
    // keeps its space). In approve mode the select-all label and the SelUserActivity bottom bar
    // are hidden too, so the host must be SelUserActivity.
    int usercount = (users== null ? 0: users.size()); 
    int grpcount = (groups == null? 0:groups.size());
    if ( usercount + grpcount == 0) {
      titleLine.setVisibility(View.VISIBLE);
      searchRoot.setVisibility(View.INVISIBLE);
      if (approveMode) {
        selectAllText.setVisibility(View.GONE);

        ((SelUserActivity)getActivity()).setBottomLayVisable(false);
      }
    } else {
      titleLine.setVisibility(View.GONE);
      searchRoot.setVisibility(View.VISIBLE);
    }
    // The first call configures a new adapter from the current fields. Later calls only swap in
    // the full lists and clear the search key, so option fields changed afterwards do not reach
    // the adapter.
    if (adapter == null) {
      adapter = new UserSelectAdapter(getActivity(), users, groups, listType);
      
      if (filterUids != null) {
        adapter.setExcludedIds(filterUids);
      }
      if (selectedIds != null) {
        adapter.setDisabledIds(selectedIds);
      }
      if (!isNull(filterSelection)) {
        adapter.setTipText(filterSelection);
      }
      adapter.setMaxSelect(this.maxNum);
      if (!isNull(maxNumToast)) {
        adapter.setLimitMessage(maxNumToast);
      }
      adapter.setHideRight(selGroup);
      adapter.setSkipUnregistered(hideInactive);
      adapter.setSelectedUsers(selectedUsers);
      adapter.setSelectListener(this);
      adapter.setHeadClickListener(emptyClickListener);
      adapter.setUserClickListener(userClickListener);
      memberList.setEmptyView(emptyLayout);
      adapter.setGroupClickListener(itemClickListener);
      memberList.setAdapter(adapter);
    } else {
      adapter.setSearchKey(null);
      adapter.setUsers(users);
      adapter.setGroups(groups);
      adapter.notifyDataSetChanged();
    }
  }
  
  /** 显示搜索结果 */
  private void refreshSearchList() {
    
    if (adapter == null) {
      adapter = new UserSelectAdapter(getActivity(), filteredUsers, filteredGroups, listType);
      if (filterUids != null) {
        adapter.setExcludedIds(filterUids);
      }
      if (selectedIds != null) {
        adapter.setDisabledIds(selectedIds);
      }
      if (!isNull(filterSelection)) {
        adapter.setTipText(filterSelection);
      }
      adapter.setMaxSelect(this.maxNum);
      if (!isNull(maxNumToast)) {
        adapter.setLimitMessage(maxNumToast);
      }
      adapter.setHideRight(selGroup);
      adapter.setSkipUnregistered(hideInactive);
      adapter.setSelectedUsers(selectedUsers);
      adapter.setSelectListener(this);
      adapter.setSearchKey(searchText);
      adapter.setHeadClickListener(emptyClickListener);
      adapter.setUserClickListener(userClickListener);
      memberList.setEmptyView(emptyLayout);
      adapter.setGroupClickListener(itemClickListener);
      memberList.setAdapter(adapter);
    } else {
      adapter.setSearchKey(searchText);
      adapter.setUsers(filteredUsers);
      adapter.setGroups(filteredGroups);
      adapter.notifyDataSetChanged();
    }
  }
  
  @Override
  protected void callAfterDataBack(xtom.frame.http.HttpRequest request) {
    
  }
  
  @Override
  protected void callBackForGetDataSuccess(xtom.frame.http.HttpRequest request, Object data) {
    
  }
  
  @Override
  protected void callBeforeDataBack(xtom.frame.http.HttpRequest request) {
    
  }
  
  @Override
  protected void findView() {
    // Views are looked up from rootView; onCreate and setListener use these fields.
    memberList = (XRecyclerView) rootView.findViewById(R.id.teammember_listview);
    progressBar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
    
    titleLeftButton = (ImageButton) rootView.findViewById(R.id.button_title_left);
    selectAllText = (TextView) rootView.findViewById(R.id.txt_title_right);
    titleText = (TextView) rootView.findViewById(R.id.title_txt);
    titleLine = (ImageView) rootView.findViewById(R.id.titleline);
    searchEdit = (EditText) rootView.findViewById(R.id.exittxt);
    searchRoot = rootView.findViewById(R.id.search_rootlay);
    emptyText = (TextView) rootView.findViewById(R.id.emptyview);
    emptyLayout = rootView.findViewById(R.id.emptylay);
    
  }
  
  @Override
  protected void setListener() {
    // Reads all options from the arguments. Options whose keys are missing keep their defaults (0,
    // false or null).
    if (getArguments() != null) {
      listType = getArguments().getInt("list_type", 0);
      createTeam = getArguments().getBoolean("creat_team", false);
      title = getArguments().getString("titlestr");
      filterUids = getArguments().getStringArrayList("filterUidList");
      filterSelection = getArguments().getString("filter_sel_str");
      hideInactive = getArguments().getBoolean("hide_noactive", false);
      maxNum = getArguments().getInt("maxnum", 0);
      maxNumToast = getArguments().getString("maxnum_toast");
      selGroup = getArguments().getBoolean("sel_group", false);
      firstLoad = getArguments().getBoolean("first", false);
      approveMode = getArguments().getBoolean("approve_cc", false);
    }
    
    if (maxNum > 1) {
      selectAllText.setVisibility(View.VISIBLE);
    } else
      selectAllText.setVisibility(View.GONE);
    // Title priority: the group's remark, then the group's name, then the "titlestr" argument,
    // else blank.
    if (group != null) {
      String remark = group.getRemark();
      if (!TextUtils.isEmpty(remark))
        titleText.setText(remark);
      else
      {
        titleText.setText(group.getName());
      }
    }else if (!isNull(title)) {
      titleText.setText(title);
    }else {
      titleText.setText("");
    }
    titleLeftButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        hideKeyboard();
        // setBackListener must have been called before this button is tapped.
        backListener.onClick(v);
      }
    });
    selectAllText.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // The label text chooses the direction: "全选" (select all) selects all of the current
        // group; any other text deselects. The group may be null when no group is set.
        if ("全选".equals(selectAllText.getText().toString())){
          allselGroup(true, group);
        }
        else
          allselGroup(false, group);
      }
    });
    // Pull-to-refresh and load-more are disabled because the rows come only from the setters.
    memberList.setPullRefreshEnabled(false);
    memberList.setLoadingMoreEnabled(false);
    searchEdit.addTextChangedListener(this);
    if (approveMode) {
      emptyText.setText("没有抄送人可以选了~");
    } else
      emptyText.setText("没有可以选择的成员～");
  }
  
  /**
   * The label is hidden when there is no data, when maxNum is at most 1, or while a search is
   * active. Otherwise its state comes from the group's selected ids or from the overall selected
   * count.
   */
  private void updateSelectAll() {
    boolean isEmpty = groups == null && users == null;
    if (isEmpty) {
      selectAllText.setVisibility(View.GONE);
      return;
    }
    if (maxNum > 1) {
      selectAllText.setVisibility(View.VISIBLE);
    } else {
      selectAllText.setVisibility(View.GONE);
      return;
    }
    if (!TextUtils.isEmpty(searchText)) {
      // 搜索过滤
      selectAllText.setVisibility(View.GONE);
      return;
    }
    if (group != null) {
      // Example: group members {a,b,c} with filterUids [c] gives groupUserIds [a,b], so a selected
      // set of {a,b} counts as complete.
      if (groupUserIds == null) {
        groupUserIds= new ArrayList<String>();
        groupUserIds.addAll(group.getUserIds());
        if (filterUids != null&&filterUids.size()>0) {
          
          groupUserIds.removeAll(filterUids);
        }
      }
        
      HashSet<String> conslist = group.getSelectedUserIds();
      if (conslist!= null && groupUserIds!=null&&groupUserIds.size()>0 &&conslist.size()>0) {
        // Every member is selected, but the label reads "cancel select all" only if the group's
        // own id is also in selectedGroupIds.
        if (conslist.containsAll(groupUserIds)) {
          if (isGroupSelected()) {
            setSelectAllText(true);
          }
          else
            setSelectAllText(false);
        } else {
          setSelectAllText(false);
          // A partial selection clears the group-level selection in the shared selectedGroupIds
          // list.
          if (isGroupSelected())
            selectedGroupIds.remove(group.getId());
        }
      }else {
        setSelectAllText(false);
        if (isGroupSelected())
          selectedGroupIds.remove(group.getId());
      }

    } else {
      // 未指定群组时
      if (selectedUserIds== null) {
        selectedUserIds= new ArrayList<String>();
      }
      else
        selectedUserIds.clear();
      if (selectedUsers!=null&&selectedUsers.size()>0) {
        for (DdUser ddUser : selectedUsers) {
          selectedUserIds.add(ddUser.getUserId());
        }
      }
      if (filterUids != null&&filterUids.size()>0) {
        selectedUserIds.addAll(filterUids);
      }
      if (selectedIds!=null &&selectedIds.size()>0) {
        selectedUserIds.addAll(selectedIds);
      }
      // Example: 3 selected users, 2 filtered ids and no disabled ids give 5; with totalCount 5
      // the label switches to "取消全选".
      int selectCount = selectedUserIds.size();
      int allcount = (users== null ? 0: users.size())+
      (groups == null? 0:groups.size());
      // Empty data in approve mode also hides the SelUserActivity bottom bar, as refreshList does.
      if (allcount == 0&&approveMode) {
        selectAllText.setVisibility(View.GONE);
        ((SelUserActivity)getActivity()).setBottomLayVisable(false);
      }
      else if (allcount == 0)
        selectAllText.setVisibility(View.GONE);
      else if (selectCount == totalCount) {
        selectAllText.setText("取消全选");
        selectAllText.setTextColor(Color.GRAY);
      } else {
        selectAllText.setText("全选");
        selectAllText.setTextColor(0xff2dc4b9);
      }
    }
  }
  
  /**
   * True shows "取消全选" in gray; false shows "全选" in the other text color.
   */
  private void setSelectAllText(boolean isSelectAll) {
    if (isSelectAll) {
      selectAllText.setText("取消全选");
      selectAllText.setTextColor(Color.GRAY);
    }else {
      selectAllText.setText("全选");
      selectAllText.setTextColor(0xff2dc4b9);
    }
  }
  
  /** 群组是否全选 */
  private boolean isGroupSelected() {
    // Looks for the current group's id in selectedGroupIds; with no group, "0" is compared
    // instead.
    String gid = (group==null? "0":group.getId());
    if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
      for (String id : selectedGroupIds) {
        if (gid.equals(id)) {
          return true;
        }
      }
    }
    return false;
  }
  
  /** 全选 */
  @Override
  public boolean allselGroup(boolean isSelAll, DdGroup gitem) {
    // Select-all decisions are made by the host activity; the fragment only relays them.
    return listener.allselGroup(isSelAll, gitem);
  }
  
  /** 单选 */
  @Override
  public void oneUserSel(boolean isAdd, int index, DdUser user) {
    // Relays single selections from the adapter to the host.
    listener.oneUserSel(isAdd, index, user);
  }

  public void setItemClickListener(View.OnClickListener clickListener) {
    itemClickListener = clickListener;
  }

  public void setBackListener(View.OnClickListener backListener) {
    this.backListener = backListener;
  } 
  public void setSelectedGroupIds(ArrayList<String> gids) {
    selectedGroupIds = gids;
  }

  @Override
  public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
  }

  @Override
  public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
    // On each change, groups are filtered in group-selection mode, users otherwise. The select-all
    // label is then recomputed and stays hidden while the text is non-empty.
    searchText = p1.toString();
    if (selGroup)
      filterGroups();
    else
      filterUsers();
    updateSelectAll();
  }
  /** 过滤user */
  private void filterUsers() {
    if (allUsers == null) {
      // Fetched from the activity once and cached; later searches reuse the same list. If it is
      // null or empty, the search does nothing.
      allUsers = ((SelUserActivity) getActivity()).getAllGroupUsers(group,true);
    }
    if (allUsers == null || allUsers.size() == 0)
      return;
    // Clearing the search restores the full lists through updateEmptyView.
    if (TextUtils.isEmpty(searchText)) {
      updateEmptyView();
      return;
    }
    if (filteredUsers == null) {
      filteredUsers = new ArrayList<DdUser>();
    }else
      filteredUsers.clear();
    if (allUsers != null && allUsers.size() > 0) {
      for (DdUser item : allUsers) {
        String itemname = item.getName();
        String itempingyin = "";
        if (!TextUtils.isEmpty(item.getPinyin())) {
          // Pinyin is lowercased, but the raw contains check uses the typed text unchanged. Typing
          // "Zh" for pinyin "ZhangSan" ("zhangsan") fails contains and matches through the
          // lowercased startsWith check.
          itempingyin = item.getPinyin().toLowerCase();
        }

        String itemremark = item.getRemark();
        // A user matches on a remark substring, a name substring, a pinyin substring or a pinyin
        // prefix. getName must not return null.
        if ((itemremark != null && itemremark.contains(searchText))
            || (itemname.contains(searchText))
            || (itempingyin.contains(searchText))
            || (itemname.indexOf(searchText.toString()) != -1)
            || (itempingyin.startsWith(searchText.toString().toLowerCase()))) {
          filteredUsers.add(item);
        }
      }
    }
    updateEmptyView();
  }
  /** 过滤群组 */
  private void filterGroups() {
    if (TextUtils.isEmpty(searchText)) {
      updateEmptyView();
      return;
    }
    if (filteredGroups == null) {
      filteredGroups = new ArrayList<DdGroup>();
    }
    else
      filteredGroups.clear();
    // Unlike filterUsers, this loop assumes groups is non-null and that every group has a non-null
    // pinyin and name.
    for (DdGroup item : groups) {
      String itemname = item.getName();
      String itempingyin = item.getPinyin().toLowerCase();
      String itemremark = item.getRemark();
      if ((itemremark != null && itemremark.contains(searchText))
          || (itemname.contains(searchText))
          || (itempingyin.contains(searchText))
          || (itemname.indexOf(searchText.toString()) != -1)
          || (itempingyin.startsWith(searchText.toString().toLowerCase()))) {
        filteredGroups.add(item);
      }
    }
    updateEmptyView();
  }
  private void updateEmptyView() {
    // Without search text, the default empty message and icon show and the full lists return. With
    // text, a "no results" message shows and the filtered lists are displayed.
    if (TextUtils.isEmpty(searchText)) {
      if (approveMode) {
        emptyText.setText("没有抄送人可以选了~");
      } else
        emptyText.setText("没有可以选择的成员～");
      emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.seluser_nouser, 0, 0);
      refreshList();
    } else {
      emptyText.setText("未找到结果，换个姿势再来~");
      emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_search, 0, 0);
      refreshSearchList();
    }

  }
  private void hideKeyboard() {
    // If the decor view does not exist yet, no window token is available and the keyboard is left
    // as it is.
    View view = getActivity().getWindow().peekDecorView();

    if (view != null) {
      InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

  }
  @Override
  public void afterTextChanged(Editable p1) {
  }

  @Override
  protected void addTokenManager() {
  }
  
}
