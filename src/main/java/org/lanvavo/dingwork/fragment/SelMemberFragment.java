/*
 * Shows a pickable list of frequent contacts and joined groups, filled from local databases and,
 * when the local contact table is empty, from a server request. onCreate starts a background load
 * of users, frequent contacts and groups; a group list may also arrive by local broadcast, and the
 * two flags getting_group and getting_users make filllist run only once both sources are ready.
 * filllist copies names and avatars onto the frequent contacts, sorts the groups and builds or
 * refreshes the adapter. Clicks and selection changes are forwarded to the host activity through
 * MySelListener, and server results are written back to the contact table in the background.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SelMemberFragmentActivity;
import org.lanvavo.dingwork.adapter.LianxirenRecyclerAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.ChangUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class SelMemberFragment extends BaseFragment implements MyChangeSelListener {
  /**
   * Host activity cast in onAttach; every click and selection callback goes through it.
   */
  private MySelListener myListener;
  private XRecyclerView mrecyclerView;
  private ProgressBar progressbar;
  /**
   * Full contact list, loaded from the contact table or replaced by the server result; sortddusers
   * orders it with inactive users last.
   */
  private ArrayList<SimpleUser> dd_userList;
  private ArrayList<Group> groupList;
  /**
   * Frequent contacts of the current user; this is the list the adapter is actually built on.
   */
  private ArrayList<SimpleUser> chang_userList;
  private ChangUserDBClient mChang_Client;
  private PersionDBClient mDdClient;
  private GroupListDBClient mGroupClient;
  /**
   * Readiness flags: filllist runs only when both are false, so whichever source finishes last
   * fills the list.
   */
  private boolean getting_group, getting_users;
  /**
   * Set before the first server fetch so an empty local table cannot trigger a second fetch.
   */
  private boolean requested_users;
  private String titlestr;
  private TextView title_txt;
  private int list_type = 0;
  private String entrance;
  private String seldedtoast;
  private int choiceType = 0;
  private boolean creat_team = false;
  private LianxirenRecyclerAdapter adapter;
  private ArrayList<String> filterUidList;
  private ArrayList<SimpleUser> userselList;
  private ArrayList<String> seledUidList;
  private ImageButton back;
  private ImageButton searchbtn;
  private View search_lay;
  private String filter_sel_str;
  private ArrayList<String> haved_ids;
  private int maxnum;
  private boolean hide_noactive;
  private View mfootview;
  private boolean selme = false;
  /**
   * When true, the current user is taken out of dd_userList and given to the adapter separately.
   */
  private boolean first_me;
  private BroadcastReceiver mReceiver;
  private IntentFilter mFilter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate, and mrecyclerView is used right after it, so the
    // views must already be found by the time the base call returns.
    setContentView(R.layout.frag_selmember);
    super.onCreate(savedInstanceState);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mrecyclerView.setLayoutManager(linearLayoutManager);
    mGroupClient = GroupListDBClient.get(mappContext);
    // If the application is still fetching groups, the database groups are skipped and the
    // broadcast list is awaited instead.
    getting_group = getApplicationContext().getting_group();
    log_w("getting_group =" + getting_group);
    mChang_Client = ChangUserDBClient.get(mappContext, getUser().getId());
    mDdClient = PersionDBClient.get(mappContext);
    // Starts as true so a group broadcast arriving before the database load finishes cannot fill
    // the list early.
    getting_users = true;
    boolean bfrag = false;
    if (savedInstanceState != null) {
      bfrag = savedInstanceState.getBoolean("onSaveInstanceState", false);
    }
    log_w("onSaveInstanceState =" + bfrag);
    getDBList();
  }

  /**
   * The list is kept by reference; deleteListener later clears and refills this same object.
   */
  public void setseled_list(ArrayList<SimpleUser> seledlist) {
    userselList = seledlist;
  }

  public void sethaved_ids(ArrayList<String> list) {
    haved_ids = list;
  }

  public interface MySelListener {
    public void selGroup(Group item);

    public void selmycontact();

    public void selddcontact();

    public void oneUserSel(boolean issel, int total);

    public void onfilllistdone();

    public void searchPersion();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must implement MySelListener, otherwise this cast throws ClassCastException.
    myListener = (MySelListener) activity;
    mFilter = new IntentFilter("org.lanvavo.dingwork.mygrouplist");
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        handleEvent(intent);
      }
    };
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, mFilter);
    initBroadCast();
    setDeleteListener(deleteListener);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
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
    if (mReceiver != null)
      LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(mReceiver);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Refresh on becoming visible so selection changes made while hidden are shown.
    if (!hidden) {
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  private void handleEvent(Intent intent) {
    if ("org.lanvavo.dingwork.mygrouplist".equals(intent.getAction())) {
      log_w("org.lanvavo.dingwork.mygrouplist  ---");
      groupList = intent.getParcelableArrayListExtra("grouplist");
      // The broadcast list is narrowed through the same joined-group filter used for the database
      // groups.
      groupList = getRealDepartmentFromAllGroups(groupList);
      getting_group = false;
      // If users are still loading, the user load path calls filllist instead.
      if (!getting_users) {
        filllist();
      }
    }
  }

  private void getDBList() {
    new LoadDBTask().execute();
  }

  private class LoadDBTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Runs off the main thread; each read is followed by a detach check so a fragment that left
      // its activity stops before calling getUser again.
      dd_userList = mDdClient.select();
      if(getActivity() == null){
        return null;
      }
      chang_userList = mChang_Client.select(getUser().getId(), 0);
      if(getActivity() == null){
        return null;
      }
      // While the group broadcast is pending, groupList stays as is and handleEvent supplies it
      // later.
      if (!getting_group) {
        groupList = getRealDepartment();
      }
      // drop the first group of type 2 whose member status is 3
      if (groupList != null && groupList.size() > 0) {
        int hideindex = -1;
        for (int i = 0; i < groupList.size(); i++) {
          Group group = groupList.get(i);
          if (group.getGroup_type() == 2 &&
              group.getMember_status() == 3) {
            hideindex = i;
            break;
          }
        }
        if (hideindex >= 0) {
          groupList.remove(hideindex);
        }
      }
      // Sorting happens here in the background so onPostExecute only decides whether to fill.
      sortddusers();
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      getDBList_done();
    }

  }


  private void getDBList_done() {
    if (getActivity() == null) {
      return;
    }
    // An empty local contact list starts a server fetch, if the server was not asked yet; the list
    // is filled only once neither groups nor users are pending, otherwise handleEvent or the server
    // callback fills it later.
    if ((dd_userList == null || dd_userList.size() == 0) && !requested_users) {
      // Trace: empty table and no request yet, so the server is asked and getting_users stays
      // true; if the server also returns nothing, getDBList runs again, and this time
      // requested_users is true, so getting_users becomes false and the list fills empty.
      getClientList();
      getting_users = true;
    } else {
      getting_users = false;
    }
    if (!getting_group && !getting_users) {
      filllist();
    }
  }

  private void filllist() {
    log_w("filllist  --");
    progressbar.setVisibility(View.GONE);
    // Each frequent contact takes the nickname, avatar and note nickname of the first contact with
    // the same client id, so the rows show current data; unmatched contacts keep their own values.
    if (chang_userList != null && chang_userList.size() > 0) {
      if (dd_userList != null && dd_userList.size() > 0) {
        for (SimpleUser user : chang_userList) {
          for (SimpleUser cuser : dd_userList) {
            if (user.getClient_id().equals(cuser.getClient_id())) {
              user.setNickname(cuser.getNickname());
              user.setAvatar(cuser.getAvatar());
              user.setnote_nickname(cuser.getnote_nickname());
              break;
            }
          }
        }
      }
    }
    sortgroupsbypinyin();
    fill_All_List();
    // Ends any pull-to-refresh state and tells the host that the list is ready.
    mrecyclerView.refreshComplete();
    myListener.onfilllistdone();
  }


  private void fill_All_List() {
    ArrayList<NoteName> notenamelist = getApplicationContext().getnote_names();
    // Options such as filters, max count and listeners are applied only when the adapter is first
    // built; later calls just swap the two lists.
    if (adapter == null) {
      if (first_me) {
        SimpleUser me = null;
        String meid = getUser().getId();
        int index = 0;
        for (SimpleUser user : dd_userList) {
          if (user.getClient_id().equals(meid)) {
            me = user;
            break;
          }
          index++;
        }
        // If the current user is not in the list, no adapter is created and the list stays empty
        // until a later fill finds them.
        if (me == null) {
          return;
        }
        // index counts the rows passed before the match, so it is the position of me.
        dd_userList.remove(index);
        adapter = new LianxirenRecyclerAdapter(getActivity(), chang_userList, list_type, choiceType);
        adapter.setnote_names(notenamelist);
        if (entrance != null && entrance.equals("crm")) {
          adapter.setshowcontact(false);
        }
        adapter.setFirst_me(true, me);

      } else {
        adapter = new LianxirenRecyclerAdapter(getActivity(), chang_userList, list_type, choiceType);
        adapter.setnote_names(notenamelist);
        if (entrance != null && entrance.equals("crm")) {
          adapter.setshowcontact(false);
        }
      }


      adapter.setShowCreateCompany(false);
      if (filterUidList != null) {
        adapter.setFilterUserId(filterUidList);
      }
      if (haved_ids != null) {
        adapter.setHavedUserId(haved_ids);
      }
      if (!isNull(filter_sel_str)) {
        adapter.setfilter_sel_str(filter_sel_str);
      }
      if (maxnum > 0) {
        adapter.setMaxNum(maxnum);
      }

      // Applied after the entrance check, so hiding inactive users also hides the contact entry
      // whatever the entrance is.
      if (hide_noactive) {
        adapter.setshowcontact(false);
      }
      adapter.sethide_noactive(hide_noactive);
      adapter.setuserselList(userselList);
      adapter.setSeledListener(this);
      adapter.setgroupList(groupList);
      adapter.setgrouplisener(groupclicklistener);
      adapter.setmycontactlisener(mycontactclicklistener);
      adapter.setddhylisener(mddgyClickListener);
      addFootView();
      mrecyclerView.setAdapter(adapter);
    } else {
      adapter.setList(chang_userList);
      adapter.setgroupList(groupList);
      adapter.notifyDataSetChanged();
    }
  }

  private void addFootView() {
    // Inflated once, so repeated fills do not add more footers.
    if (mfootview == null) {
      mfootview = LayoutInflater.from(mappContext).inflate(R.layout.emptyfootview2, null);
      mrecyclerView.setFootView(mfootview);
    }
  }

  public void getClientList() {
    requested_users = true;
    String url = addSysWebService("system_service.php?action=get_workmate_data");
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("token", getUser().getToken());
    // Request id 38 is the key the success and failure callbacks check to recognise this request.
    HttpRequest httpRequest = new HttpRequest(38, url, map) {
      @Override
      public Object parse(JSONObject json) throws DataParseException {
        MResult<SimpleUser> result = new MResult<SimpleUser>(json) {
          @Override
          public SimpleUser parse(JSONObject json) throws DataParseException {
            return new SimpleUser(json);
          }
        };
        return result;
      }
    };
    getDataFromServer(httpRequest);
  }

  @Override
  protected void callAfterDataBack(HttpRequest httpRequest) {

  }

  @Override
  protected void callBeforeDataBack(HttpRequest httpRequest) {

  }

  @Override
  public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
    // Only request 38 is handled; other ids are ignored here.
    if (httpRequest.getId() == 38) {
      MResult<SimpleUser> mresult = (MResult<SimpleUser>) baseResult;
      dd_userList = mresult.getObjects();

      // An empty server result reloads from the database.
      if (dd_userList == null || dd_userList.size() == 0) {
        // Falls back to the local table; since requested_users is already true, that reload will
        // not fetch again.
        getDBList();
      } else {
        sortddusers();
        // A workmate_time that is not a number leaves the stored preference unchanged.
        try {
          int worktime = Integer.parseInt(mresult.getWorkmate_time());
          PreferenceUtil.putInt2(mappContext, "workmate_time", worktime);
        } catch (NumberFormatException e) {

        }
        getting_users = false;
        // The database copy is rewritten in the background while the list is filled from memory at
        // once.
        saveDBList();
        // If groups are still pending, handleEvent fills the list when they arrive.
        if (!getting_group) {
          filllist();
        }
      }
    }
  }

  private void sortddusers() {
    if (dd_userList != null && dd_userList.size() > 0) {
      ArrayList<SimpleUser> huishou_list = new ArrayList<SimpleUser>();
      ArrayList<Integer> huishou_indexlist = new ArrayList<Integer>();
      int len = dd_userList.size();
      for (int i = 0; i < len; i++) {
        SimpleUser client = dd_userList.get(i);
        // Inactive users are collected for moving to the end; add(0, i) keeps their indices in
        // descending order.
        if (client.getis_activated() == 0) {
          huishou_indexlist.add(0, i);
          huishou_list.add(client);
        }
        String noteanme = client.getnote_nickname();
        String name = null;
        if (isNull(noteanme)) {
          name = client.getNickname();
        } else {
          name = noteanme;
        }
        // Every user gets an index letter from the note nickname, or the nickname when no note is
        // set, including inactive ones.
        String letter = BaseUtil.getLetter(name);
        client.setCharindex(letter);
      }
      if (huishou_indexlist.size() > 0) {
        // Descending order keeps earlier indices valid: with inactive users at 1 and 4, the list
        // is [4, 1], so removing 4 first leaves index 1 pointing at the same user; intValue makes
        // this remove by position, not by object.
        for (Integer index : huishou_indexlist) {
          dd_userList.remove(index.intValue());
        }

      }
      sortusersbypinyin(dd_userList);
      if (huishou_list.size() > 0) {
        // Inactive users go back at the end in their original order, without sorting.
        dd_userList.addAll(huishou_list);
      }
    }
  }

  private void sortusersbypinyin(List<SimpleUser> userlist) {
    if (userlist == null) {
      return;
    }
    int len = userlist.size();
    // Bubble sort by index letter; only strictly greater pairs swap, so users with equal letters
    // keep their relative order.
    for (int i = 0; i < len - 1; i++) {
      for (int j = 0; j < len - 1 - i; j++) {

        if (userlist.get(j).getCharindex().compareTo(userlist.get(j + 1).getCharindex()) > 0) {
          SimpleUser tempArr = userlist.get(j);
          userlist.set(j, userlist.get(j + 1));
          userlist.set(j + 1, tempArr);
        }
      }
    }
  }

  private void saveDBList() {
    new SaveDBTask().execute();
  }

  private class SaveDBTask extends AsyncTask<Void, Void, Void> {
    private ArrayList<SimpleUser> users;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The copy is made on the main thread before the background clear and insert begin.
      users = new ArrayList<SimpleUser>(dd_userList);
    }

    /**
     * The table is cleared and then fully rewritten with a copy of dd_userList taken at start.
     */
    @Override
    protected Void doInBackground(Void... params) {
      mDdClient.clear();
      mDdClient.insert(users);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }

  }

  @Override
  public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
    if (httpRequest.getId() == 38) {
      ToastUtil.showToast(getActivity(), baseResult.getMsg());
      // After a server error message, the local table is reloaded; with requested_users set, the
      // list is then filled from whatever is stored.
      getDBList();
    }
  }

  @Override
  protected void callBackForGetDataFailed(int reason, int httpRequestId) {
    super.callBackForGetDataFailed(reason, httpRequestId);
    if (httpRequestId == 38) {
      // Same fallback for transport failures on request 38.
      getDBList();
    }
  }

  @Override
  protected void findView() {
    mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.teammember_listview);
    progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
    searchbtn = (ImageButton) rootView.findViewById(R.id.button_title_right);
    back = (ImageButton) rootView.findViewById(R.id.button_title_left);
    title_txt = (TextView) rootView.findViewById(R.id.title_txt);
    search_lay = rootView.findViewById(R.id.search_lay);
  }

  private View.OnClickListener mddgyClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      myListener.selddcontact();
    }

  };

  private View.OnClickListener groupclicklistener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Each group row carries its Group under the R.id.TAG key.
      Group group = (Group) v.getTag(R.id.TAG);
      myListener.selGroup(group);
    }
  };

  @Override
  protected void setListener() {
    if (getArguments() != null) {
      list_type = getArguments().getInt("list_type", 0);
      // choiceType defaults to 2 only when arguments exist; without arguments it keeps the field
      // value 0.
      choiceType = getArguments().getInt("choiceType", 2);
      creat_team = getArguments().getBoolean("creat_team", false);
      selme = getArguments().getBoolean("selme", false);
      first_me = getArguments().getBoolean("first_me", false);
      titlestr = getArguments().getString("titlestr");
      entrance = getArguments().getString("entrance");
      filterUidList = getArguments().getStringArrayList("filterUidList");
      seledUidList = getArguments().getStringArrayList("seledUidList");
      seldedtoast = getArguments().getString("seldedtoast");
      filter_sel_str = getArguments().getString("filter_sel_str");
      hide_noactive = getArguments().getBoolean("hide_noactive", false);
      maxnum = getArguments().getInt("maxnum", 0);
      boolean for_location = getArguments().getBoolean("for_location", false);
      if (for_location) {
        BaseUtil.setUmengEvent(mappContext, "743_peoplelocation_selectfriend");
      }
    }
    // Title priority: an explicit titlestr, then a fixed text for team creation, then a fixed text
    // for list_type 3, else empty.
    if (!isNull(titlestr)) {
      title_txt.setText(titlestr);
    } else if (creat_team) {
      title_txt.setText("添加成员");
    } else {
      if (list_type == 3) {
        title_txt.setText("发起聊天");
      } else {
        title_txt.setText("");
      }
    }
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentActivity activity = getActivity();
        // The dedicated host activity finishes through its own myfinish; any other host is simply
        // finished.
        if (activity instanceof SelMemberFragmentActivity) {
          ((SelMemberFragmentActivity) activity).myfinish();
        } else {
          getActivity().finish();
        }

      }
    });
    searchbtn.setVisibility(View.GONE);
    search_lay.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        gotosearch();
      }
    });
    mrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
        // The progress bar shown here is hidden again by filllist.
        progressbar.setVisibility(View.VISIBLE);
        getApplicationContext().get_workgroup_list();
      }

      @Override
      public void onLoadMore() {

      }
    });
  }

  private void gotosearch() {
    myListener.searchPersion();
  }

  private View.OnClickListener mycontactclicklistener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      myListener.selmycontact();
    }
  };
  private Comparator<Group> comparator_pinyin = new Comparator<Group>() {

    @Override
    public int compare(Group object1, Group object2) {
      String pinyin1 = object1.getPinyin();
      String pinyin2 = object2.getPinyin();
      // Returns -1 when pinyin1 sorts before pinyin2, so groups come out in ascending order.
      if (pinyin2.compareTo(pinyin1) > 0) {
        return -1;
      } else if (pinyin2.compareTo(pinyin1) == 0) {// 排序后升序显示
        return 0;
      } else {
        return 1;
      }
    }
  };

  private void sortgroupsbypinyin() {
    // With zero or one group nothing is sorted, and no pinyin is set.
    if (groupList != null && groupList.size() > 1) {
      for (Group group : groupList) {
        String pinyin = BaseUtil.getLetter2(group.getNickname());
        group.setPinyin(pinyin);
      }
      Collections.sort(groupList, comparator_pinyin);
    }
  }

  @Override
  public void oneUserSel(boolean isadded, int total) {
    // Adapter selection events are passed straight to the host with the running total.
    myListener.oneUserSel(isadded, total);
  }

  private ArrayList<Group> getRealDepartment() {
    ArrayList<Group> grouplist = mGroupClient.select(getUser().getId());
    grouplist = getRealDepartmentFromAllGroups(grouplist);
    return grouplist;
  }

  private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> grouplist) {
    // Groups are passed to getJoinedGroups together with the current user id, and its return value
    // replaces the list.
    grouplist = AllUserDBClient.get(mappContext, getUser().getId()).getJoinedGroups(getUser().getId(), grouplist);
    return grouplist;
  }


  public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> removedUsers) {
    if (adapter != null) {
      // The adapter's selection is replaced with the given list before redrawing.
      adapter.setuserselList(removedUsers);
      adapter.notifyDataSetChanged();
    }

  }

  private SelFragmentUsersDeleteListener deleteListener = new SelFragmentUsersDeleteListener() {
    @Override
    public void onUserChange(ArrayList<SimpleUser> leftUsers) {
      // The list is refilled in place instead of being replaced, so every holder of the
      // userselList reference sees the remaining users; nothing happens before the adapter exists
      // or when no selection list was set.
      if (adapter != null && userselList != null) {
        userselList.clear();
        for (SimpleUser user : leftUsers) {
          userselList.add(user);
        }
        adapter.setuserselList(userselList);
        adapter.notifyDataSetChanged();
      }
    }
  };

  @Override
  public void allUsersel(Group groupitem) {

  }
}
