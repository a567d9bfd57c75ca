/*
 * Shows the members of one group as a selectable list inside a member picker, with a slide-in
 * search overlay and an optional select-all toggle. Loading starts from onCreate: members come
 * from the local user database, or from the members/innode request when the database has none,
 * while sign-rule and export modes first fetch each member's schedules and attach them to members
 * as labels. Every loaded list goes through the same steps: drop filtered ids, keep only choosable
 * ids, compute index letters and sort, reset the search, then hand the list to the main adapter in
 * filllist. Both adapters use the userselList given through setseled_list, so changes made by
 * select-all or the delete callback reach both lists.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SelMemberFragmentActivity;
import org.lanvavo.dingwork.adapter.GroupMemselRecyclerAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SignGroup;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.interface2.MyGroupSelListener;
import org.lanvavo.dingwork.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.LoadAnimationUtils;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.exception.DataParseException;

/**
 * Receives selection events from both adapters through MyChangeSelListener and passes them on to
 * the host activity.
 */
public class GroupMemSelFragment extends BaseFragment implements MyChangeSelListener {
    private XRecyclerView mrecyclerView;
    private GroupMemselRecyclerAdapter adapter;
    private TextView title;
    /**
     * Read from the "groupinfo" argument in setListener; its group id keys the database lookups,
     * the members/innode request and the schedule request.
     */
    private Group groupinfo;//该群组的信息
    private ImageButton back;
    private TextView text_right;
    /**
     * When non-empty, resetUserList keeps only members whose client id appears here.
     */
    private ArrayList<String> canchooselist;

    private EditText exittxt;
    private View search_lay;
    private MyGroupSelListener myListener;
    private View mainLayout;
    private View search_layout2;
    private View search_cancel;//搜索取消按钮
    private RecyclerView search_list;
    private GroupMemselRecyclerAdapter adapter_search;
    private ImageButton searchbtn;
    /**
     * The list currently shown. Each load replaces it, and resortUserList, resetUserList and
     * sortlist then edit it in place.
     */
    private ArrayList<SimpleUser> userList;
    private ProgressBar progressbar;

    /**
     * The 0 here only survives when the fragment has no arguments; with arguments, a missing
     * "choiceType" key gives 2.
     */
    private int choiceType = 0;
    private int list_type = 0;
    private boolean creat_team = false;
    private boolean show_admin_leader = false;
    private boolean hide_noactive = false;
    private ArrayList<String> haved_ids;

    /**
     * Client ids that resortUserList removes from every loaded list; both adapters also receive
     * it.
     */
    private ArrayList<String> filterUidList;
    private String filter_sel_str;
    private ArrayList<String> seledUidList;
    /**
     * Selected users, set from outside through setseled_list and never created here. Select-all
     * and the delete listener clear and refill this same object.
     */
    private ArrayList<SimpleUser> userselList;
    private String seldedtoast;
    private int maxnum;
    private boolean fromSetSignRule;
    private boolean groupexport;
    /**
     * In export mode this list replaces the whole member list instead of a database read.
     */
    private ArrayList<SimpleUser> signGroupUsers;
    protected InputMethodManager mInputMethodManager;
    private ImageView tipimg;
    private TextView tiptext;
    private CoordinatorLayout coordonator;
    private View tiplayout;
    private TextView emptyView;
    private boolean showfilter = false;

    /**
     * One entry per user from the schedule response. getClientList and case 123 read it in
     * sign-rule mode, so the 367 response must have filled it first.
     */
    ArrayList<SignGroup> signGroups;
    private ArrayList<SimpleUser> filterDateList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views used below, such as title, mrecyclerView and search_list, are assigned in
        // findView, so they must exist once super.onCreate returns.
        setContentView(R.layout.activity_groupchatsel_sea);
        super.onCreate(savedInstanceState);
        // The first load runs 300 ms later on the UI thread. Sign-rule and export modes fetch
        // schedules first (request 367) and the response continues the load; all other modes read
        // the database directly.
        title.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (fromSetSignRule || groupexport) {
                    getScheludeList(groupinfo.getGroup_id());
                } else {
                    getClientList();
                }
            }
        }, 300);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mrecyclerView.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        search_list.setLayoutManager(layoutManager1);

        exittxt.clearFocus();

        // The posted load runs only after this line, so userList is already an empty list when the
        // export branch of the 367 handler clears and refills it.
        userList = new ArrayList<>();

    }

    public void setCanChooseUserlist(ArrayList<String> cl) {
        canchooselist = cl;
    }

    /**
     * The list object is kept, not copied, so select-all and the delete listener change the
     * caller's list as well.
     */
    public void setseled_list(ArrayList<SimpleUser> list) {
        userselList = list;
    }

    public void setSignGroupLUserist(ArrayList<SimpleUser> list) {
        signGroupUsers = list;
    }

    public void sethaved_ids(ArrayList<String> haved_ids) {
        this.haved_ids = haved_ids;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MyGroupSelListener, or this cast throws
        // ClassCastException; allUsersel and oneUserSel forward to it.
        myListener = (MyGroupSelListener) activity;
        // Used to show the keyboard when search opens and to hide it when search closes.
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initBroadCast();
        // Registers deleteListener through the base class so user removals from outside update the
        // selection here.
        setDeleteListener(deleteListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        log_w("GroupMemSelFragment -- onDestroy");
        super.onDestroy();
    }

    private void getDBList() {

        new LoadDBTask()
                .execute();
    }

    private void saveDBList() {
        new SaveDBTask()
                .execute();
    }

    /**
     * Requests the team's participant schedules with the common sign parameters plus team_id. The
     * response has id 367 and is handled in callBackForServerData from the raw JSON string.
     */
    private void getScheludeList(String teamid) {
        String url = addWebSignService("settings/schedule/participantScheduleList");
        HashMap<String, String> params = BaseUtil.setSignCommonData(new HashMap<String, String>(), "settings/schedule/participantScheduleList");
        params.put("team_id", teamid);
        HttpRequest request = new HttpRequest(367, url, params) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new MResult<BaseResult>(jo) {
                    @Override
                    public BaseResult parse(JSONObject jo) throws DataParseException {
                        return new BaseResult(jo);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * Also runs on pull-to-refresh and after the schedule response in sign-rule mode. A null or
     * empty database result hands off to request 399, whose success handler repeats the same
     * pipeline on the server list.
     */
    public void getClientList() {
        ArrayList<SimpleUser> tlist = AllUserDBClient.get(mappContext, getUser().getId()).getGroupUers_s(getUser().getId(), groupinfo.getGroup_id());
        userList = tlist;
        if (tlist == null || tlist.size() == 0) {
            getMembersFromNode();
            return;
        }
        // Filtered ids go first, then the choosable-id restriction, then sortlist, which also
        // computes the index letters that search matches on.
        resortUserList();
        if (canchooselist != null && canchooselist.size() != 0) {
            resetUserList();
        }
        sortlist();
        // setText fires the TextWatcher, so filterData("") runs on the new list: search results
        // are hidden and the search adapter is created or refreshed.
        exittxt.setText("");
        // Each schedule entry is matched to members by client id. A user with 3 schedules, the
        // first named "A", gets att_name "A" and att_num "等3个". With one schedule only the name is
        // set, and att_num keeps its previous value.
        if (fromSetSignRule) {
            for (int i = 0; i < signGroups.size(); i++) {
                SignGroup signGroup = signGroups.get(i);
                String uid = signGroup.getUser_id();
                for (int j = 0; j < userList.size(); j++) {
                    SimpleUser tempuser = userList.get(j);
                    if (uid.equals(tempuser.getClient_id())) {
                        tempuser.setAtt_name(signGroup.getSignname());
                        if (signGroup.getGroupnum() > 1) {
                            tempuser.setAtt_num("等" + signGroup.getGroupnum() + "个");
                        }
                    }
                }
            }
            text_right.setVisibility(View.VISIBLE);
            if (userselList != null) {
                // Counts only, not ids: 10 members with 10 selected shows the cancel-all label,
                // and 10 members with 9 selected shows select-all.
                if (userList.size() == userselList.size()) {
                    text_right.setText("取消全选");
                    text_right.setTextColor(Color.parseColor("#888888"));
                } else {
                    text_right.setText("全选");
                    text_right.setTextColor(Color.parseColor("#2DC4B9"));
                }
            } else {
                text_right.setText("全选");
                text_right.setTextColor(Color.parseColor("#2DC4B9"));
            }
        }
        filllist();

    }

    private void getMembersFromNode() {
        // Fetches the node's members through the OAuth request path. Each array entry becomes a
        // SimpleUser, and the list arrives as a GResult in case 399.
        String url = addCompanyWebService("members/innode");
        HashMap<String, String> params = new HashMap<>();
        params.put("node_id", groupinfo.getGroup_id());
        HttpRequest request = new HttpRequest(399, url, params) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new GResult<SimpleUser>(jo) {

                    @Override
                    public SimpleUser parse(JSONObject jo) throws DataParseException {
                        return new SimpleUser(jo, 0.0f);
                    }

                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    /**
     * The final step of every load. The progress bar is hidden and the pull refresh is ended on
     * every call, so a refresh that finds nothing still stops spinning.
     */
    private void filllist() {
        log_w("filllist  --");
        progressbar.setVisibility(View.GONE);
        mrecyclerView.refreshComplete();
        // With no members the select-all label is hidden. The tip only appears when the
        // "tipofnoperson" preference holds text, and it is cleared right after, so each stored
        // message shows once.
        if (userList == null || userList.size() == 0) {
            text_right.setVisibility(View.INVISIBLE);
            String message = PreferenceUtil.getString2(mappContext, "tipofnoperson");
            if (!isNull(message)) {
                tiplayout.setVisibility(View.VISIBLE);
                coordonator.setVisibility(View.GONE);
                tiptext.setText("没有" + message + "可以选了~");
                PreferenceUtil.putString2(mappContext, "tipofnoperson", "");
                FragmentActivity activity = getActivity();
                if (activity instanceof SelMemberFragmentActivity) {
                    ((SelMemberFragmentActivity) activity).setBottom_layGone();
                }
            }
        }
        // The adapter is built once. The filter ids, selected-id toast, max count, selection list
        // and note names are applied only here; later calls just swap in the new list and redraw.
        if (adapter == null) {
            adapter = new GroupMemselRecyclerAdapter(this, userList, groupinfo, list_type, choiceType, show_admin_leader);
            if (filterUidList != null) {
                adapter.setfilterUserid(filterUidList);
            }
            if (seledUidList != null) {
                adapter.setSeledUidList(seledUidList);
                adapter.setSeldedtoast(seldedtoast);
            }
            if (!isNull(filter_sel_str)) {
                adapter.setfilter_sel_str(filter_sel_str);
            }
            if (haved_ids != null) {
                adapter.setHavedUserId(haved_ids);
            }
            if (maxnum > 0) {
                adapter.setMaxNum(maxnum);
            }
            adapter.sethide_noactive(hide_noactive);
            adapter.setSeledList(userselList);
            adapter.setcreat_team(creat_team);
            adapter.setmyuserid(getUser().getId());
            adapter.setSeledListener(this);
            // A server response can leave userList null, so the total size falls back to 0.
            if (userList == null) {
                adapter.setAllUserSize(0);
            } else {
                adapter.setAllUserSize(userList.size());
            }
            ArrayList<NoteName> nota = getApplicationContext().getnote_names();
            adapter.setnote_names(nota);
            mrecyclerView.setAdapter(adapter);
        } else {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
    }

    private void setUngroupMembers(ArrayList<SimpleUser> list) {
        ArrayList<Group> childGroup = GroupListDBClient.get(mappContext).selectDirectChildGroup(getUser().getId(), groupinfo.getGroup_id());
        ArrayList<String> userids;
        AllUserDBClient udbclient = AllUserDBClient.get(mappContext, getUser().getId());
        if (childGroup != null && childGroup.size() > 0) {
            userids = udbclient.getCompanyUersList(getUser().getId(), childGroup);
        } else {
            userids = udbclient.getGroupUers_uid(getUser().getId(), groupinfo.getGroup_id());
        }
        if (list != null) {
            ArrayList<SimpleUser> templist = new ArrayList<>();
            ArrayList<SimpleUser> templist2 = new ArrayList<>();
            templist2.addAll(list);
            for (SimpleUser user : list) {
                if (user.getLeader_flag() == 0) {
                    boolean from = false;
                    for (String item : userids) {
                        if (user.getClient_id().equals(item)) {
                            from = true;
                            userids.remove(item);
                            break;
                        }
                    }
                    if (!from) {
                        templist.add(user);
                        templist2.remove(user);
                    }
                }
            }
            list.clear();
            list.addAll(templist);
            list.addAll(templist2);
            if (!templist.isEmpty()) {
                list.get(templist.size() - 1).setback("ungroupbottom");
            }
            if (!templist2.isEmpty()) {
                list.get(templist.size()).setback("line");
            }
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        switch (request.getId()) {
            case 367:
                // A new list for each response, so repeated requests do not add entries twice.
                signGroups = new ArrayList<>();
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONArray ja = jo.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo2 = ja.getJSONObject(i);
                        String userid = jo2.getString("user_id");
                        // optJSONArray returns null when "schedules" is missing, so that user gets
                        // an empty entry and parsing continues with the next user.
                        JSONArray ruleJa = jo2.optJSONArray("schedules");
                        if (ruleJa == null || ruleJa.length() == 0) {
                            SignGroup signGroup = new SignGroup(userid, "", 0);
                            signGroups.add(signGroup);
                        } else {
                            // The first schedule name becomes the label and the array length
                            // becomes the count. For example, ["A","B","C"] gives SignGroup(uid,
                            // "A", 3).
                            String signname = (String) ruleJa.get(0);
                            int num = ruleJa.length();
                            SignGroup signGroup = new SignGroup(userid, signname, num);
                            signGroups.add(signGroup);
                        }
                    }
                } catch (JSONException e) {
                    // If parsing stops with an exception, entries already added stay, later ones
                    // are lost, and the flow below still runs.
                    e.printStackTrace();
                }
                // getClientList reads the database and then applies the labels from signGroups.
                if (fromSetSignRule) {
                    getClientList();
                }
                if (groupexport) {
                    // Pull-to-refresh calls getClientList, which would replace this list with
                    // database contents, so refresh is turned off in export mode.
                    mrecyclerView.setPullRefreshEnabled(false);
                    if (signGroupUsers != null) {
                        // The list is refilled in place. If signGroupUsers is null, the list keeps
                        // whatever it held before.
                        userList.clear();
                        userList.addAll(signGroupUsers);
                    }
                    sortlist();
                    exittxt.setText("");

                    for (int i = 0; i < signGroups.size(); i++) {
                        SignGroup signGroup = signGroups.get(i);
                        String uid = signGroup.getUser_id();
                        for (int j = 0; j < userList.size(); j++) {
                            SimpleUser tempuser = userList.get(j);
                            if (uid.equals(tempuser.getClient_id())) {
                                tempuser.setAtt_name(signGroup.getSignname());
                                if (signGroup.getGroupnum() > 1) {
                                    tempuser.setAtt_num("等" + signGroup.getGroupnum() + "个");
                                }
                            }
                        }
                    }
                    // The label is set once after the sign-group loop, also when signGroups is empty.
                        text_right.setVisibility(View.VISIBLE);
                        if (userselList != null) {
                            if (userList.size() == userselList.size()) {
                                text_right.setText("取消全选");
                                text_right.setTextColor(Color.parseColor("#888888"));
                            } else {
                                text_right.setText("全选");
                                text_right.setTextColor(Color.parseColor("#2DC4B9"));
                            }
                        } else {
                            text_right.setText("全选");
                            text_right.setTextColor(Color.parseColor("#2DC4B9"));
                        }
                    filllist();

                }
                break;

        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
        switch (request.getId()) {
            case 399:
                // The result type comes from the parse override of the 399 request, so this cast
                // matches it.
                userList = ((GResult<SimpleUser>) baseResult).getObjects();
                resortUserList();
                if (canchooselist != null && canchooselist.size() != 0) {
                    resetUserList();
                }
                sortlist();
                exittxt.setText("");
                filllist();
                break;
            case 123:
                // Same steps as the database path in getClientList, including the sign-rule labels
                // and select-all label.
                userList = ((MResult<SimpleUser>) baseResult).getObjects();
                resortUserList();
                if (canchooselist != null && canchooselist.size() != 0) {
                    resetUserList();
                }
                sortlist();
                exittxt.setText("");
                if (fromSetSignRule) {
                    for (int i = 0; i < signGroups.size(); i++) {
                        SignGroup signGroup = signGroups.get(i);
                        String uid = signGroup.getUser_id();
                        for (int j = 0; j < userList.size(); j++) {
                            SimpleUser tempuser = userList.get(j);
                            if (uid.equals(tempuser.getClient_id())) {
                                tempuser.setAtt_name(signGroup.getSignname());
                                if (signGroup.getGroupnum() > 1) {
                                    tempuser.setAtt_num("等" + signGroup.getGroupnum() + "个");
                                }
                            }
                        }
                    }
                    text_right.setVisibility(View.VISIBLE);
                    if (userselList != null) {
                        if (userList.size() == userselList.size()) {
                            text_right.setText("取消全选");
                            text_right.setTextColor(Color.parseColor("#888888"));
                        } else {
                            text_right.setText("全选");
                            text_right.setTextColor(Color.parseColor("#2DC4B9"));
                        }
                    } else {
                        text_right.setText("全选");
                        text_right.setTextColor(Color.parseColor("#2DC4B9"));
                    }
                }
                filllist();
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
        // Failures of other requests, including 367, show nothing here.
        if (request.getId() == 123 || request.getId() == 399) {
            // Error 172 together with a stored tip message shows the one-time "nothing left to
            // choose" tip. Any other failure shows the server message as a toast.
            if (baseResult.getError_code() == 172) {
                String message = PreferenceUtil.getString2(mappContext, "tipofnoperson");
                if (!isNull(message)) {
                    tiplayout.setVisibility(View.VISIBLE);
                    coordonator.setVisibility(View.GONE);
                    tiptext.setText("没有" + message + "可选了");
                    PreferenceUtil.putString2(mappContext, "tipofnoperson", "");
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SelMemberFragmentActivity) {
                        ((SelMemberFragmentActivity) activity).setBottom_layGone();
                    }
                } else {
                    ToastUtil.showToast(mappContext, baseResult.getMsg());
                }
            } else {
                ToastUtil.showToast(mappContext, baseResult.getMsg());
            }
        }
    }

    private void getDBList_done() {
    }

    @Override
    protected void callBackForGetDataFailed(int action, int requesid) {
        super.callBackForGetDataFailed(action, requesid);
        // Only request 123 has a follow-up step when fetching data fails.
        switch (requesid) {
            case 123:
                getDBList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
        mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);
        title = (TextView) rootView.findViewById(R.id.title);
        emptyView = (TextView) rootView.findViewById(R.id.emptytxt);
        search_lay = rootView.findViewById(R.id.search_lay);
        back = (ImageButton) rootView.findViewById(R.id.button_title_left);
        searchbtn = (ImageButton) rootView.findViewById(R.id.button_title_right);
        text_right = (TextView) rootView.findViewById(R.id.text_right);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        search_layout2 = rootView.findViewById(R.id.search_layout2);
        exittxt = (EditText) rootView.findViewById(R.id.exittxt);
        search_list = (RecyclerView) rootView.findViewById(R.id.search_list);
        search_cancel = rootView.findViewById(R.id.search_cancel);
        coordonator = (CoordinatorLayout) rootView.findViewById(R.id.coordonator);
        tiplayout = rootView.findViewById(R.id.tiplayout);
        tipimg = (ImageView) rootView.findViewById(R.id.tipimg);
        tiptext = (TextView) rootView.findViewById(R.id.tiptext);

    }

    @Override
    protected void setListener() {

        // Arguments are read before the listeners are set up and before the delayed load, since
        // groupinfo is used for the title below and for every load.
        if (getArguments() != null) {
            groupinfo = getArguments().getParcelable("groupinfo");
            list_type = getArguments().getInt("list_type", 0);
            choiceType = getArguments().getInt("choiceType", 2);
            creat_team = getArguments().getBoolean("creat_team", false);
            show_admin_leader = getArguments().getBoolean("show_admin_leader", false);
            hide_noactive = getArguments().getBoolean("hide_noactive", false);
            filterUidList = getArguments().getStringArrayList("filterUidList");
            filter_sel_str = getArguments().getString("filter_sel_str");
            seledUidList = getArguments().getStringArrayList("seledUidList");
            seldedtoast = getArguments().getString("seldedtoast");
            maxnum = getArguments().getInt("maxnum", 0);
            fromSetSignRule = getArguments().getBoolean("fromSetSignRule", false);
            groupexport = getArguments().getBoolean("groupexport", false);
            // This flag only records an analytics event; it does not change the list.
            if (getArguments().getBoolean("for_location", false)) {
                BaseUtil.setUmengEvent(mappContext, "743_peoplelocation_selectmember");
            }
        }

        text_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action is chosen from the label text, so the label must match the selection;
                // getClientList, the 367 handler and setTextRightStatus keep it current.
                if (text_right.getText().toString().equals("全选")) {
                    text_right.setText("取消全选");
                    text_right.setTextColor(Color.parseColor("#888888"));
                    // userselList must be non-null here. Clearing and refilling it in place means
                    // the activity and both adapters see the new selection.
                    userselList.clear();
                    userselList.addAll(userList);
                } else {
                    text_right.setText("全选");
                    text_right.setTextColor(Color.parseColor("#2DC4B9"));
                    userselList.clear();
                }
                FragmentActivity activity = getActivity();
                if (activity instanceof SelMemberFragmentActivity) {
                    ((SelMemberFragmentActivity) activity).fill_list(userselList, groupinfo);
                }
                // Only the main adapter is redrawn here; the search adapter redraws on its next
                // filter or callback.
                adapter.setList(userList);
                adapter.setSeledList(userselList);
                adapter.notifyDataSetChanged();
            }
        });

        //设置标题
        String groupname = groupinfo.getShort_name();
        // Falls back to the nickname when the short name is empty.
        if (isNull(groupname)) {
            title.setText(groupinfo.getNickname());
        } else {
            title.setText(groupname);
        }

        search_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps are ignored while a slide animation is still running, so fast taps cannot
                // stack animations.
                if (LoadAnimationUtils.isAnimatinFinish()) {
                    hideInputMethod();
                    // Clearing the text fires the watcher, which hides the search results.
                    exittxt.setText("");
                    mainLayout.startAnimation(LoadAnimationUtils.getInstance(getActivity()).getLeftInAnimation());
                    search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
                    // GONE is set after the 300 ms slide so the out-animation stays visible;
                    // setting it at once would cut the animation off.
                    search_layout2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            search_layout2.setVisibility(View.GONE);
                        }
                    }, 300);
                    // Selections made in the search overlay change the shared list, so the main
                    // list is redrawn to show them.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }

            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SelMemberFragmentActivity) {
                    // When the activity hasGroup, the whole activity finishes. Otherwise every
                    // back-stack entry is popped, since a null name with POP_BACK_STACK_INCLUSIVE
                    // pops them all.
                    if (((SelMemberFragmentActivity) activity).hasGroup())
                        ((SelMemberFragmentActivity) activity).myfinish();
                    else
                        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });

        // The whole member list arrives at once, so paging is off and only pull-to-refresh stays.
        mrecyclerView.setLoadingMoreEnabled(false);
        search_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoadAnimationUtils.isAnimatinFinish()) {
                    search_layout2.setVisibility(View.VISIBLE);
                    mainLayout.startAnimation(LoadAnimationUtils.getInstance(getActivity()).getLeftOutAnimation());
                    search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
                    // Focus and the keyboard wait for the 300 ms slide-in, so the field is on
                    // screen before input starts.
                    search_lay.postDelayed(new Runnable() {

                        public void run() {
                            exittxt.requestFocus();
                            mInputMethodManager.showSoftInput(exittxt, 0);
                        }
                    }, 300);
                }
            }
        });


        mrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The progress bar shown here is hidden again in filllist, or when the database is
                // empty, after request 399 reaches filllist.
                progressbar.setVisibility(View.VISIBLE);
                getClientList();
            }

            @Override
            public void onLoadMore() {

            }
        });

        exittxt.setHint("姓名/手机号/盯盯号");
        exittxt.addTextChangedListener(watcher);
        // Returning true consumes every touch on the overlay, so taps do not reach the list
        // beneath it.
        search_layout2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Lets the host set the toggle label. The color must be a string Color.parseColor accepts, or
     * it throws IllegalArgumentException.
     */
    public void setTextRightStatus(String status, String color) {
        text_right.setText(status);
        text_right.setTextColor(Color.parseColor(color));
    }

    private class LoadDBTask extends AsyncTask<Void, Void, Void> {
        boolean loading = false;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loading = false;
            getDBList_done();
            super.onPostExecute(result);
        }

    }

    private class SaveDBTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Only the member requests 123 and 399 show a blocking dialog; the schedule request 367
        // runs without one.
        switch (request.getId()) {
            case 123:
            case 399:
                showProgressDialog("请稍候");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 123:
            case 399:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void allUsersel(Group bsuer) {
        // Adapter events pass straight through to the activity listener set in onAttach.
        myListener.allselGroup(bsuer);
    }

    @Override
    public void oneUserSel(boolean flag, int index) {
        myListener.oneUserSel(flag, index);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change, including the setText("") calls used to reset the search.
            filterData(s.toString());
        }
    };

    private void filterData(String newText) {
        // A new list each call, so the search adapter never shares results from an earlier query.
        filterDateList = new ArrayList<SimpleUser>();
        filterDateList.clear();
        //数据没有加载完不执行搜索
        if (userList == null || userList.size() == 0) {
            showfilter = false;
            return;
        }
        SimpleUser user;
        if (!TextUtils.isEmpty(newText)) {
            emptyView.setText(R.string.nosearch_content);
            Iterator iterator = this.userList.iterator();

            while (true) {
                if (iterator.hasNext()) {
                    user = (SimpleUser) iterator.next();
                    String name = user.getNickname();
                    String pinyin;
                    // The index letters are missing when sortlist returned early (fewer than two
                    // members), so null is treated as no letters.
                    if (user.getCharindex() != null) {
                        pinyin = user.getCharindex().toLowerCase();
                    } else {
                        pinyin = "";
                    }
                    String noteNickName = user.getnote_nickname();

                    // A member matches on note name, nickname, index letters, mobile number or
                    // user code. The text is lowercased only for the prefix test: with index
                    // letters "abc", typing "AB" fails the contains test but matches
                    // startsWith("ab").
                    if ((noteNickName != null && noteNickName.contains(newText))
                            || (name.contains(newText)
                            || pinyin.contains(newText)
                            || name.indexOf(newText.toString()) != -1
                            || pinyin.startsWith(newText.toString().toLowerCase())
                            || !isNull(user.getmobile()) && user.getmobile().contains(newText)
                            || !(isNull(user.getusercode()) || !user.getusercode().contains(newText)))) {
                        this.filterDateList.add(user);
                    }
                } else {
                    break;
                }
            }
            showfilter = true;
            search_list.setVisibility(View.VISIBLE);
        }
        // Three outcomes: results show the list; empty text hides both the list and the empty
        // message; text with no match shows the empty message.
        if (filterDateList != null && filterDateList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            search_list.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(newText)) {
            emptyView.setVisibility(View.GONE);
            search_list.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            search_list.setVisibility(View.INVISIBLE);
        }
        // Built on first use with the same settings as the main adapter. Later calls update only
        // the search text, total size, selection list and result list.
        if (adapter_search != null) {
            adapter_search.setSearchStr(newText);
            adapter_search.setAllUserSize(userList.size());
            adapter_search.setSeledList(userselList);
            adapter_search.setList(this.filterDateList);
            adapter_search.notifyDataSetChanged();
        } else {
            adapter_search = new GroupMemselRecyclerAdapter(this, filterDateList, groupinfo, list_type, choiceType, show_admin_leader);
            if (filterUidList != null) {
                adapter_search.setfilterUserid(filterUidList);
            }
            if (!isNull(filter_sel_str)) {
                adapter_search.setfilter_sel_str(filter_sel_str);
            }
            if (seledUidList != null) {
                adapter_search.setSeledUidList(seledUidList);
                adapter_search.setSeldedtoast(seldedtoast);
            }
            if (haved_ids != null) {
                adapter_search.setHavedUserId(haved_ids);
            }
            if (maxnum > 0) {
                adapter_search.setMaxNum(maxnum);
            }
            adapter_search.sethide_noactive(hide_noactive);
            adapter_search.setSeledList(userselList);
            adapter_search.setcreat_team(creat_team);
            adapter_search.setmyuserid(getUser().getId());
            adapter_search.setSeledListener(this);
            adapter_search.setAllUserSize(userList.size());
            //查询所有note_name
            ArrayList<NoteName> nota = getApplicationContext().getnote_names();
            adapter_search.setnote_names(nota);
            adapter_search.setSearchStr(newText);
            search_list.setAdapter(adapter_search);
        }
    }

    private void resortUserList() {
        // Iterates over a copy because removing from userList while iterating it would throw
        // ConcurrentModificationException. remove(Object) drops the first equal element.
        if (userList != null) {
            ArrayList<SimpleUser> newlist = new ArrayList<>();
            newlist.addAll(userList);
            for (SimpleUser user : newlist) {
                if (filterUidList != null && filterUidList.contains(user.getClient_id()))
                    userList.remove(user);
            }
        }
    }

    private void resetUserList() {
        // Keeps member order and refills the same list object, so holders of userList see the
        // restricted list.
        if (userList != null) {
            ArrayList<SimpleUser> newlist = new ArrayList<>();
            for (SimpleUser user : userList) {
                if (canchooselist != null && canchooselist.contains(user.getClient_id())) {
                    newlist.add(user);
                }
            }
            userList.clear();
            userList.addAll(newlist);
        }
    }

    private void sortlist() {
        // With fewer than two members nothing is sorted and no index letters are computed.
        if (userList == null || userList.size() < 2)
            return;
        Iterator iterator = this.userList.iterator();
        while (iterator.hasNext()) {
            SimpleUser user = (SimpleUser) iterator.next();
            String noteNickName = user.getnote_nickname();
            // The note nickname takes priority for the index letter; the nickname is used when it
            // is empty.
            if (isNull(noteNickName)) {
                noteNickName = user.getNickname();
            }
            String letter = BaseUtil.getLetter(noteNickName);
            user.setCharindex(letter);
        }
        if (show_admin_leader) {
            Collections.sort(userList, new Comparator<SimpleUser>() {
                @Override
                public int compare(SimpleUser lhs, SimpleUser rhs) {
                    // Rank by role: admin 0, leader 1, everyone else 2. So an admin sorts before a
                    // leader whatever their letters.
                    int p1 = "admin".equals(lhs.getRole()) ? 0 : "leader".equals(lhs.getRole()) ? 1 : 2;
                    int p2 = "admin".equals(rhs.getRole()) ? 0 : "leader".equals(rhs.getRole()) ? 1 : 2;
                    if (p1 > p2)
                        return 1;
                    if (p1 < p2)
                        return -1;
                    // The swapped names still give ascending order. For lhs "a" and rhs "b" this
                    // compares "b" with "a", gets a positive result and returns -1, so "a" comes
                    // first.
                    String lhscharIndex = rhs.getCharindex();
                    String rhscharIndex = lhs.getCharindex();
                    if (lhscharIndex.compareTo(rhscharIndex) > 0)
                        return -1;
                    if (lhscharIndex.compareTo(rhscharIndex) < 0)
                        return 1;
                    return 0;
                }

            });
        } else {
            Collections.sort(userList, new Comparator<SimpleUser>() {
                @Override
                public int compare(SimpleUser lhs, SimpleUser rhs) {
                    // Same ascending letter order as the role comparator, without the role
                    // ranking.
                    String lhscharIndex = rhs.getCharindex();
                    String rhscharIndex = lhs.getCharindex();
                    if (lhscharIndex.compareTo(rhscharIndex) > 0)
                        return -1;
                    if (lhscharIndex.compareTo(rhscharIndex) < 0)
                        return 1;
                    return 0;
                }

            });
        }
    }

    private void hideInputMethod() {
        // peekDecorView returns null if the window has no decor view yet, and then the keyboard is
        // left alone.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns true when it handled the back press, and false so the host can handle it.
     */
    public boolean onBackPressed() {
        // An open search overlay closes first, the same way as the cancel button, and the press
        // stops here.
        if (search_layout2.getVisibility() == (View.VISIBLE)) {
            hideInputMethod();
            exittxt.setText("");
            mainLayout.startAnimation(LoadAnimationUtils.getInstance(getActivity()).getLeftInAnimation());
            search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
            search_layout2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    search_layout2.setVisibility(View.GONE);
                }
            }, 300);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return true;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof SelMemberFragmentActivity) {
            if (((SelMemberFragmentActivity) activity).hasGroup()) {
                ((SelMemberFragmentActivity) activity).myfinish();
                return true;
            }
        }
        // The activity has no group, or is not a SelMemberFragmentActivity, so the caller decides.
        return false;
    }

    /**
     * Called with the new selection after users are removed elsewhere. It copies that selection
     * into userselList in place and redraws both lists; if userselList is null, only the redraw
     * happens.
     */
    private SelFragmentUsersDeleteListener deleteListener = new SelFragmentUsersDeleteListener() {//删除用户之后调用的接口

        @Override
        public void onUserChange(ArrayList<SimpleUser> ulist) {
            if (userselList != null) {
                userselList.clear();
                userselList.addAll(ulist);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (adapter_search != null) {
                adapter_search.notifyDataSetChanged();
            }
        }
    };

    /**
     * Only the adapters receive the passed list; userselList keeps pointing to the list set
     * through setseled_list.
     */
    public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> selectuserlist) {
        if (adapter != null) {
            adapter.setSeledList(selectuserlist);
            adapter.notifyDataSetChanged();
        }
        if (adapter_search != null) {
            adapter_search.setSeledList(selectuserlist);
            adapter_search.notifyDataSetChanged();
        }

    }
}
