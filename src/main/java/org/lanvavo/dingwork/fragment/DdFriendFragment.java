/*
 * Shows the user's friend list for picking one person. A background task loads the list from the
 * local database. The list is flagged from stored id sets, sorted by letter index with inactive
 * users moved to the end, and bound to a RecyclerView. A search overlay filters the same in-memory
 * list into a second adapter that has the same settings. Tapping a user returns that user to the
 * host activity as its result, after a confirmation dialog in the cc modes, or opens the greeting
 * card screen instead. Local broadcasts for a deleted contact or a changed note name keep the list
 * current, and a server response with request id 123 replaces the list.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.DdFriendRecyclerAdapter;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.greetingcard.GreetingCardActivity;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.interface2.MyGroupSelListener;
import org.lanvavo.dingwork.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.LoadAnimationUtils;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * The host activity must implement MyGroupSelListener, because onAttach casts it. The adapter
 * callbacks for group and single selection are passed straight on to it.
 */
public class DdFriendFragment extends BaseFragment implements MyChangeSelListener {
    private TextView title;
    private TextView emptyView;
    private ProgressBar progressbar;
    private XRecyclerView mrecyclerView;
    private DdFriendRecyclerAdapter adapter;
    private MyGroupSelListener myListener;
    /**
     * Set from the "list_type" argument. A value of 0 makes the back button finish the activity
     * instead of popping the fragment back stack.
     */
    private int list_type = 0;
    /**
     * The list that both adapters read from. It is replaced on each load, then edited in place by
     * sorting, filtering, broadcast deletions and auth flags.
     */
    private ArrayList<SimpleUser> userList;
    private PersionDBClient mDdClient;
    protected InputMethodManager mInputMethodManager;
    private View search_lay;
    private ImageButton back;
    private ImageButton searchbtn;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private View mainLayout;
    private View search_layout2;
    private EditText exittxt;
    private RecyclerView search_list;
    /**
     * Holds the search results. filterData builds a new list on each keystroke and hands it to
     * adapter_search.
     */
    private ArrayList<SimpleUser> filterDateList;
    private DdFriendRecyclerAdapter adapter_search;
    private View search_cancel;
    /**
     * Defaults to 2 when arguments exist but omit the key, and stays 0 when the fragment has no
     * arguments at all.
     */
    private int choiceType = 0;
    private ArrayList<String> haved_ids;
    private boolean creat_team = false;
    /**
     * Shared with both adapters as their selected list. deleteListener refills it in place rather
     * than replacing the reference.
     */
    private ArrayList<SimpleUser> userselList;
    private int maxnum;
    private boolean hide_noactive;
    private boolean cc_approve;
    private boolean cc_report;
    private boolean fromgreetingcard;
    /**
     * The user tapped last. cc_dialog and sendresult read it, so it must be set before either
     * runs.
     */
    private SimpleUser seluser;
    /**
     * Ids the adapters are told to filter. When filter_no_show is true, filllist also removes
     * these users from userList.
     */
    private ArrayList<String> filterUidList;
    private AlertDialog dlg;
    private String filter_sel_str;
    private boolean filter_no_show;
    private boolean isFromDDActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the views found from it are used just below
        // for the layout managers.
        setContentView(R.layout.activity_groupchatsel_sea);
        super.onCreate(savedInstanceState);
        mDdClient = PersionDBClient.get(mappContext);
        // Starts the asynchronous database load. The list is only filled once LoadDBTask finishes
        // on the main thread.
        getDBList();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mrecyclerView.setLayoutManager(linearLayoutManager);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        search_list.setLayoutManager(linearLayoutManager2);
        mFilter = new IntentFilter(
                "org.lanvavo.dingwork.deletecontact");
        mFilter.addAction(
                "org.lanvavo.dingwork.notename.set");
        // The receiver is registered here and unregistered in onDestroy, so it only gets
        // broadcasts for as long as the fragment exists.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }

        };
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Only reaches an adapter created after this call, or one updated later through
     * cancelSelectIcoForSelectUser, so call it before the list is first filled.
     */
    public void setseled_list(ArrayList<SimpleUser> userselectlist) {
        userselList = userselectlist;
    }
    /**
     * Given only to adapters at the moment they are built, so a later call has no effect on an
     * adapter that already exists.
     */
    public void sethaved_ids(ArrayList<String> userselectlist) {
        haved_ids = userselectlist;
    }

    /**
     * A deleted contact is removed from the in-memory list without reloading the database. Only
     * the first user whose client id matches is removed. A note name change triggers a full
     * reload, because names feed both the letter index and the sort order.
     */
    private void handleEvent(Intent intent) {
       String ac = intent.getAction();
        if("org.lanvavo.dingwork.deletecontact".equals(ac)){
            String useridstr= intent.getStringExtra("useridstr");
            if (userList!=null && userList.size()>0){
                boolean fnd=false;
                int posindex=0;
                // posindex counts up to the match. It ends equal to the list size when nothing
                // matches, which is why the removal is guarded by fnd.
                for(SimpleUser ds : userList){
                    String uidstr_ds=ds.getClient_id();
                    if (uidstr_ds.equals(useridstr)){
                        fnd=true;
                        break;
                    }
                    posindex++;
                }
                if (fnd){
                    userList.remove(posindex);
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }else  if("org.lanvavo.dingwork.notename.set".equals(ac)){
            getDBList();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement MyGroupSelListener.
        myListener = (MyGroupSelListener) activity;
        mInputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initBroadCast();
        setDeleteListener(deleteListener);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        log_w("DdFriendFragment -- onDestroy");
        if (mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void getDBList() {
        new LoadDBTask().execute();
    }

    private void saveDBList() {
        new SaveDBTask().execute();
    }

    private void getDBList_done() {
        filllist();
    }

    /**
     * Linear scan that returns false for a null or empty filter list. The caller must pass a
     * non-null string, since equals is called on it.
     */
    private boolean foundInFilterList(String str) {
        if (filterUidList == null || filterUidList.size() <= 0) {
            return false;
        }
        boolean fnd = false;
        for (String ds : filterUidList) {
            if (str.equals(ds)) {
                fnd = true;
                break;
            }
        }
        return fnd;
    }

    /**
     * Called after each database load finishes. It hides the progress bar and ends any refresh
     * state. The first call builds the main adapter with every setting from the arguments. Later
     * calls only swap in the new list, so settings changed afterwards do not reach the existing
     * adapter.
     */
    private void filllist() {
        log_w("filllist  --");
        progressbar.setVisibility(View.GONE);
        mrecyclerView.refreshComplete();
        // This removal changes userList itself, so the search overlay never offers these users
        // either.
        if (filter_no_show && filterUidList != null && filterUidList.size() > 0 && userList != null && userList.size() > 0) {
            // The iterator's remove is used so that entries can be deleted while the list is being
            // walked.
            Iterator iter = userList.iterator();
            while (iter.hasNext()) {
                SimpleUser ds = (SimpleUser) iter.next();
                if (foundInFilterList(ds.getClient_id())) {
                    iter.remove();
                }
            }
        }
        if (adapter == null) {
            adapter = new DdFriendRecyclerAdapter(getActivity(), userList, list_type, choiceType);
            adapter.setseloneclicklistener(seloneclickListener);
            if (filterUidList != null) {
                adapter.setfilterUserid(filterUidList);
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
            ArrayList<NoteName> nn = getApplicationContext().getnote_names();
            adapter.setnote_names(nn);
            mrecyclerView.setAdapter(adapter);
        } else {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult data) {
        int id = req.getId();
        if (id == 123) {
            MResult<SimpleUser> mresult = (MResult<SimpleUser>) data;
            userList = mresult.getObjects();
            sortddusers();
            filllist();
            exittxt.setText("");
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult data) {
        int id = req.getId();
        if (id == 123) {
            ToastUtil.showToast(mappContext, data.getMsg());
            getDBList();
        }
    }

    @Override
    protected void callBackForGetDataFailed(int reason, int id) {
        super.callBackForGetDataFailed(reason, id);
        if (id == 123) {
            getDBList();
        }
    }

    /**
     * Replaces the contents of the shared selected list with the given users, then redraws the
     * main list. Nothing happens until the main adapter and userselList both exist.
     */
    private SelFragmentUsersDeleteListener deleteListener = new SelFragmentUsersDeleteListener() {
        @Override
        public void onUserChange(ArrayList<SimpleUser> users) {
            if (adapter != null && userselList != null) {
                userselList.clear();
                for (SimpleUser ds : users) {
                    userselList.add(ds);
                }
                adapter.setList(userList);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void findView() {
        progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
        mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);
        title = (TextView) rootView.findViewById(R.id.title);
        emptyView = (TextView) rootView.findViewById(R.id.emptytxt);
        search_lay = rootView.findViewById(R.id.search_lay);
        back = (ImageButton) rootView.findViewById(R.id.button_title_left);
        searchbtn = (ImageButton) rootView.findViewById(R.id.button_title_right);
        mainLayout = (View) rootView.findViewById(R.id.mainLayout);
        search_layout2 = rootView.findViewById(R.id.search_layout2);
        exittxt = (EditText) rootView.findViewById(R.id.exittxt);
        search_list = (RecyclerView) rootView.findViewById(R.id.search_list);
        search_cancel = rootView.findViewById(R.id.search_cancel);
    }

    @Override
    protected void setListener() {
        if (getArguments() != null) {
            list_type = getArguments().getInt("list_type", 0);
            choiceType = getArguments().getInt("choiceType", 2);
            creat_team = getArguments().getBoolean("creat_team", false);
            hide_noactive = getArguments().getBoolean("hide_noactive", false);
            filterUidList = getArguments().getStringArrayList("filterUidList");
            filter_sel_str = getArguments().getString("filter_sel_str");
            filter_no_show = getArguments().getBoolean("filter_no_show", false);
            maxnum = getArguments().getInt("maxnum", 0);
            cc_approve = getArguments().getBoolean("cc_approve", false);
            cc_report = getArguments().getBoolean("cc_report", false);
            fromgreetingcard = getArguments().getBoolean("fromgreetingcard", false);
            isFromDDActivity = getArguments().getBoolean("is_from_ddfriendactivity", false);
        }
        title.setText("盯盯好友");
        search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while a slide animation is still running, so the two panels
                // cannot get out of step.
                if (!LoadAnimationUtils.getInstance(getActivity()).isAnimatinFinish())
                    return;
                hideInputMethod();
                exittxt.setText("");
                mainLayout.startAnimation(LoadAnimationUtils.getInstance(getActivity()).getLeftInAnimation());
                search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
                // The overlay is hidden only after 300 ms, so the right-out animation can play
                // before the view is gone.
                search_layout2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search_layout2.setVisibility(View.GONE);
                    }
                }, 300);
                // Redraws the main list so any selection made in the search results is shown
                // there.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity for list_type 0 or when opened from the DD activity.
                // Otherwise it pops every entry on the fragment back stack.
                if (list_type == 0 || isFromDDActivity)
                    getActivity().finish();
                else
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        mrecyclerView.setLoadingMoreEnabled(false);
        mrecyclerView.setPullRefreshEnabled(false);
        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoadAnimationUtils.getInstance(getActivity()).isAnimatinFinish())
                    return;
                search_layout2.setVisibility(View.VISIBLE);
                // Focus and the soft keyboard are requested only after the 300 ms slide-in.
                search_lay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exittxt.requestFocus();
                        mInputMethodManager.showSoftInput(exittxt, 0);
                    }
                }, 300);
                mainLayout.startAnimation(LoadAnimationUtils.getInstance(getActivity()).getLeftOutAnimation());
                search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
            }
        });
        exittxt.addTextChangedListener(watcher);
        // Returning true consumes every touch on the overlay, so taps do not fall through to the
        // main list underneath.
        search_layout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        req.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        req.getId();
    }

    /**
     * Combines two stored id sets and sets auth_flag to 1 on the first user whose client id
     * matches each id. It only ever sets flags and never clears them, and it does nothing when
     * both sets are empty or the list is empty.
     */
    private void setAuthFlag() {
        Set<String> set = PreferenceUtil
                .getStringSet2(mappContext,
                        "auth_user_ids");
        Set<String> set2 = PreferenceUtil
                .getStringSet2(mappContext,
                        "auth_user_ids2");
        Set<String> allset = new HashSet<String>();
        if (set != null && set.size() > 0) {
            allset.addAll(set);
        }
        if (set2 != null && set2.size() > 0) {
            allset.addAll(set2);
        }
        if (allset.size() > 0) {
            if (userList != null && userList.size() > 0) {
                for (String ds : allset) {
                    for (SimpleUser simpleUser : userList) {
                        String uid_ds = simpleUser.getClient_id();
                        if (uid_ds.equals(ds)) {
                            simpleUser.setAuth_flag(1);
                            break;
                        }
                    }
                }

            }
        }
    }

    @Override
    public void allUsersel(Group group) {
        myListener.allselGroup(group);
    }

    @Override
    public void oneUserSel(boolean isSel, int type) {
        myListener.oneUserSel(isSel, type);
    }

    /**
     * Only afterTextChanged does any work. It runs a fresh filter on every edit, including edits
     * made in code with setText.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            filterData(s.toString());
        }
    };

    /**
     * Returns early when there are no users, leaving the views and the search adapter as they
     * were.
     */
    private void filterData(String str) {
        filterDateList = new ArrayList<SimpleUser>();
        filterDateList.clear();
        if (userList == null || userList.size() == 0)
            return;

        if (!TextUtils.isEmpty(str)) {
            emptyView.setText(R.string.nosearch_content);

            for (SimpleUser user : userList) {
                String uname = user.getNickname();
                // The letter index is lowercased but the query is not, so "Z" does not pass the
                // contains test here. It still matches through the startsWith test below, which
                // lowercases the query, for an index that begins with z.
                String namestr = user.getCharindex().toLowerCase();
                String nnam = user.getnote_nickname();
                if ((nnam != null && nnam.contains(str)) || uname.contains(str)
                        || namestr.contains(str)
                        || uname.indexOf(str.toString()) != -1
                        || namestr.startsWith(str.toString().toLowerCase())) {
                    filterDateList.add(user);
                }

            }
            search_list.setVisibility(View.VISIBLE);

        }
        // Results found: the list is shown and the empty text hidden. Empty query: both are
        // hidden. Query with no match: only the "no results" text is shown.
        if (filterDateList != null && filterDateList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            search_list.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(str)) {
                emptyView.setVisibility(View.GONE);
                search_list.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                search_list.setVisibility(View.INVISIBLE);
            }

        }
        if (adapter_search != null) {
            adapter_search.setSearchStr(str);
            adapter_search.setList(filterDateList);
            adapter_search.notifyDataSetChanged();
        } else {
            adapter_search = new DdFriendRecyclerAdapter(getActivity(), filterDateList, list_type, choiceType);
            adapter_search.setseloneclicklistener(seloneclickListener);
            adapter_search.setSearchStr(str);
            if (filterUidList != null) {
                adapter_search.setfilterUserid(filterUidList);
            }
            if (!isNull(filter_sel_str)) {
                adapter_search.setfilter_sel_str(filter_sel_str);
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
            ArrayList<NoteName> nn = getApplicationContext().getnote_names();
            adapter_search.setnote_names(nn);
            search_list.setAdapter(adapter_search);
        }
    }

    private void hideInputMethod() {
        // peekDecorView can return null before the window's decor exists, so the keyboard is
        // hidden only when there is a view to take a token from.
        View v = getActivity().getWindow().peekDecorView();
        if (null != v) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Returns true when the back press was used to close the search overlay, including while an
     * animation is still running, in which case it is swallowed. Returns false when the overlay is
     * not showing.
     */
    public boolean onBackPressed() {
        if (search_layout2.getVisibility() == View.VISIBLE) {
            if (!LoadAnimationUtils.getInstance(getActivity()).isAnimatinFinish())
                return true;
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
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Expects the adapter to tag each row with its SimpleUser under R.id.TAG. Choosing yourself is
     * refused. The cc_approve, cc_report and fromgreetingcard flags are checked in that order, so
     * the first one set decides the action. Otherwise the user is returned straight away.
     */
    private View.OnClickListener seloneclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag(R.id.TAG);
            if (obj instanceof SimpleUser) {
                seluser = (SimpleUser) obj;
                String mid = getUser().getId();
                if (mid.equals(seluser.getClient_id())) {
                    ToastUtil.showToast(mappContext, "不能选择自己!");
                    return;
                }
                if (cc_approve) {
                    cc_dialog(6);
                } else if (cc_report) {
                    cc_dialog(7);
                } else if (fromgreetingcard) {
                    // The tapped user is passed on as a Parcelable, so SimpleUser must implement
                    // Parcelable or this cast fails.
                    startActivity(new Intent(getActivity(),
                            GreetingCardActivity.class).putExtra("member", (Parcelable) obj).putExtra("weburl", "https://web.app.example/greetingCard/v1/#/gcardlist"));
                } else {
                    sendresult();
                }
            }
        }
    };

    private void cc_dialog(int type) {
        if (seluser == null) {
            ToastUtil.showToast(mappContext, "最少要选择一个转发对象!");
            return;
        }

        // The dialog is shown before its window content is replaced, because an AlertDialog only
        // builds its own content when show runs and would otherwise overwrite this layout.
        dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog)
                .create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_approve);
        TextView msgtxt = (TextView) window.findViewById(R.id.msg);
        msgtxt.append("确定发送给");
        if (seluser != null) {
            String namestr = seluser.getNickname();
            // The note name set for this user takes priority over the nickname in the confirmation
            // message.
            String name_note = getApplicationContext().getnote_name(seluser.getClient_id());
            String showname = namestr;
            if (!isNull(name_note)) {
                showname = name_note;
            }
            SpannableString ss = new SpannableString(showname);
            msgtxt.append(ss);
        }
        msgtxt.append("吗?");
        TextView btn = (TextView) window.findViewById(R.id.cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        btn = (TextView) window.findViewById(R.id.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog before sendresult finishes the activity.
                dlg.dismiss();
                sendresult();
            }
        });

    }
    /**
     * Puts the chosen user under the "seluser" extra with RESULT_OK and finishes the host
     * activity. It does nothing when no user is chosen.
     */
    private void sendresult(){
        if (seluser != null) {
            Intent intent = new Intent();
            intent.putExtra(
                    "seluser", seluser);
            getActivity().setResult(
                    Activity.RESULT_OK,
                    intent);
            getActivity().finish();
        }
    }
    /**
     * A new instance is created on every load, because an AsyncTask can only be executed once.
     */
    private class LoadDBTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the background thread and read in onPostExecute. AsyncTask makes the write
         * visible to the main thread.
         */
        private ArrayList<SimpleUser> loaded;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Reads the list on the background thread. userList is replaced, flagged and sorted on
         * the main thread in onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... params) {
            loaded = mDdClient.select();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The order matters: auth flags are set, then the letter index is built and the list
            // sorted, and only then does filllist bind it.
            userList = loaded;
            setAuthFlag();
            sortddusers();
            getDBList_done();
        }
    }

    private class SaveDBTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Computes each user's letter index, from the note name when one is set and the nickname
     * otherwise. It then sorts the active users by that index and appends the inactive ones in
     * their original order. Example: [A, B inactive, C, D inactive] gives the index list [3, 1].
     * Removing 3 and then 1 leaves [A, C], which is sorted, and appending gives [A, C, B, D].
     */
    private void sortddusers() {
        if (userList != null && userList.size() > 0) {
            ArrayList<SimpleUser> lastlist = new ArrayList<SimpleUser>();
            ArrayList<Integer> list = new ArrayList<Integer>();
            int intlen = userList.size();
            for (int i = 0; i < intlen; i++) {
                SimpleUser ds = userList.get(i);
                int isact = ds.getis_activated();
                if (isact == 0) {
                    // Indices are inserted at the front, so the list runs in descending order.
                    // Removing the highest index first keeps the lower ones valid.
                    list.add(0, i);
                    lastlist.add(ds);
                }
                String name_note = ds.getnote_nickname();
                String name = name_note;
                if (isNull(name_note)) {
                    name = ds.getNickname();
                }
                // The index is computed for inactive users too, so search can match them.
                ds.setCharindex(BaseUtil
                        .getLetter(name));
            }
            if (list.size() > 0) {
                for (int aa : list) {
                    // aa is an int, so remove(int index) is called, not remove(Object).
                    userList.remove(aa);
                }
            }
            sortusersbypinyin(userList);
            if (lastlist.size() > 0) {
                userList.addAll(lastlist);
            }
        }
    }

    /**
     * Sorts the list in place with a bubble sort on the letter index, using String.compareTo.
     * Elements are swapped only when one is strictly greater, so users with equal indexes keep
     * their order. The time is quadratic in the list size.
     */
    private void sortusersbypinyin(List<SimpleUser> data) {
        if (data == null) {
            return;
        }
        int size = data.size();
        for (int i = 0; i < size - 1; i++) {
            for (int j = 0; j < size - 1 - i; j++) {
                String pre = data.get(j).getCharindex();
                String current = data.get(j + 1).getCharindex();
                if (pre.compareTo(current) > 0) {
                    SimpleUser temp = data.get(j);
                    data.set(j, data.get(j + 1));
                    data.set(j + 1, temp);
                }

            }
        }
    }
    /**
     * Pushes a new selected list to whichever of the two adapters has been created, so the
     * selection marks in both views match the given list.
     */
    public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> list){
        if(adapter!=null){
            adapter.setSeledList(list);
            adapter.notifyDataSetChanged();
        }
        if(adapter_search!=null){
            adapter_search.setSeledList(list);
            adapter_search.notifyDataSetChanged();
        }
    }
}
