/*
 * Collects a company name and a founder nickname, checks both, then runs two server requests in a
 * chain: request 96 saves the nickname to the user profile, and only when it succeeds does request
 * 316 create the company with the location last reported by broadcast. When creation succeeds, the
 * new group is written to the local group and user databases, announced through local broadcasts
 * and the Rong group cache, and the purchase screen opens. A later close broadcast picks the next
 * screen from the created group and the launch extras read in getExras. Scrolling past a fixed
 * offset turns the top bar from transparent to white with dark status-bar text.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.userInfoCache.RongUserInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Avatarpath;
import org.lanvavo.dingwork.entity.CreateTeamInfo;
import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Acts as the click listener for the back button, both clear icons and the next button; onClick
 * dispatches them by view id.
 */
public class CreateCompany1Activity extends BaseCompatActivity implements
        View.OnClickListener {

    /**
     * Registered in onCreate with the context-wide registerReceiver, not the LocalBroadcastManager
     * used for outgoing events, and removed in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    private IntentFilter mFilter;
    /**
     * Location result broadcast; its boolean "success" extra decides whether the stored position
     * is copied into lat, lng and pos_site.
     */
    private static final String ACTION_NAME_LOCATION = "org.lanvavo.dingwork.location";
    /**
     * Broadcast that ends this flow after the purchase screen; handleEvent routes it using
     * addedgroup and the launch extras.
     */
    private static final String ACTION_NAME_CLOSEBUYAPPROVE = "org.lanvavo.dingwork.close.buy.approve";

    private TextView title;//标题
    NestedScrollView scrollView;
    private ImageView back;//返回按钮
    private EditText edit_companyname;//公司名称
    private ImageView img_nameclear;//公司名称清空
    private EditText edit_companycreator;//创始人名字
    private ImageView img_creatorclear;//创始人昵称清空
    private TextView input_remind_tv;//公司名称提示
    private TextView input_remind_tv1;//创始人昵称
    private Button next;//下一步
    private String companyName;//公司名称
    private String creatorName;//创始人昵称
    private RecyclerView recyclerView;
    /**
     * Matches one or more characters, each a CJK ideograph in the basic range, an underscore, an
     * ASCII letter or a digit; "公司_A1" matches, "A B" fails on the space, and an empty string
     * fails because of the plus.
     */
    private String regular = "^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$";// 特殊字符正则表达式
    /**
     * Accepts or drops each inserted chunk as a whole: returning null keeps the input, returning
     * "" discards it, so pasting "ab-c" inserts nothing rather than "abc". On a deletion the
     * source is empty, fails the pattern and gets "", which still lets the deletion happen because
     * nothing was to be inserted.
     */
    InputFilter filter_speChat = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Matches the whole source sequence; start and end are not used to narrow it.
            if (Pattern.matches(regular, source))
                return null;
            else
                return "";
        }
    }; // 只允许汉字、字母、数字和下划线

    /**
     * Exit confirmation dialog, held in a field so its button listeners can dismiss it.
     */
    private AlertDialog dlg;
    /**
     * lat, lng and pos_site are filled only by a successful location broadcast; until then they
     * stay null and are sent as they are by creatCompany.
     */
    private String lat;
    private String lng;
    private String pos_site;
    private String nickname;

    private int cancreatnum = 0;
    private boolean gotoed_selpersion = false;
    private boolean from_guide;
    /**
     * Launch origin; the values "1", "3" and "4" pick analytics events, the broadcasts sent after
     * creation and the route taken after purchase.
     */
    private String from;
    private GroupListDBClient mGroupClient;
    /**
     * Company full name as sent in request 316, read back from that request's params on success
     * and handed to later screens.
     */
    private String fullname;
    /**
     * Group returned by request 316; it stays null until creation succeeds, and while it is null
     * the close broadcast just finishes this screen.
     */
    private Group addedgroup;
    /**
     * Read from the "fromApproveDetails" launch extra; when true, the close broadcast opens the
     * approval intro page for the new group.
     */
    private boolean fromApproveDetails;//是否从购买套餐的界面过来的
    /**
     * Backs the feature list; filled once in initRecyclerView and read by the adapter by position.
     */
    List<CreateTeamInfo> createTeamInfos = new ArrayList<>();
    /**
     * Scroll offset in pixels beyond which the top bar turns opaque.
     */
    int showStateBarHeight = UIUtils.dip2Px(105);
    /**
     * Current top bar state, so the scroll listener touches views only when the threshold is
     * crossed, not on every scroll event.
     */
    boolean showStateBar = false;
    LinearLayout topLl;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_company_new);
        mGroupClient = GroupListDBClient.get(this);
        // 注册接收
        mFilter = new IntentFilter();
        // One receiver serves both actions; handleEvent tells them apart by action string.
        mFilter.addAction(ACTION_NAME_LOCATION);
        mFilter.addAction(ACTION_NAME_CLOSEBUYAPPROVE);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Receiving starts here and ends only in onDestroy, so close and location broadcasts still
        // arrive while the purchase screen is on top.
        registerReceiver(mReceiver, mFilter);
        // 开启定位
        getApplicationContext().nowgetlocation();
        String TeamCreator_str;
        // The founder field defaults to the nickname and falls back to the mobile number when the
        // nickname is empty.
        if (isNull(getCurrentUser().getNickname())) {
            TeamCreator_str = getCurrentUser().getMobile();
        } else {
            TeamCreator_str = getCurrentUser().getNickname();
        }
        // Keeps the chosen default in the nickname field.
        nickname = TeamCreator_str;
        // from_guide is read here, so getExras must have filled it before this point; when it is
        // true the founder field is left empty for the user to fill in.
        if (!from_guide) {
            edit_companycreator.setText(TeamCreator_str);
        }
        initRecyclerView();
        MobclickAgent.onEvent(mContext, "linkman_add_company");

        MobclickAgent.onEvent(mContext, "743_createcompany");
        MobclickAgent.onEvent(mContext, "743_createcompany_intro");
        // Filters run in order, so the character filter runs before the length cap and a rejected
        // chunk never counts toward the 20-character company or 11-character founder limit.
        edit_companyname.setFilters(new InputFilter[]{filter_speChat, new InputFilter.LengthFilter(20)});
        edit_companycreator.setFilters(new InputFilter[]{filter_speChat, new InputFilter.LengthFilter(11)});
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Fills five fixed feature cards and binds them through CreateCompanyAdapter.
     */
    private void initRecyclerView() {
        createTeamInfos.add(new CreateTeamInfo(R.drawable.icon_company_specific_label, "智能审批", "通用模板一键选择，个性审批一分钟设置，统计报表免费导出"));
        createTeamInfos.add(new CreateTeamInfo(R.drawable.icon_company_specific_label, "透视化管理", "考勤打卡、工作汇报、任务进度全记录，穿透层层架构，管理精准到个人。"));
        createTeamInfos.add(new CreateTeamInfo(R.drawable.icon_company_specific_label, "三维立体沟通", "消息已读统计、未读一键提醒、紧急电话直连，确保沟通及时、必达。"));
        createTeamInfos.add(new CreateTeamInfo(R.drawable.icon_company_specific_label, "职场进阶成长", "行业资讯推荐、专业知识分享、管理课程学习。"));
        createTeamInfos.add(new CreateTeamInfo(R.drawable.icon_company_specific_label, "企业商讯共享", "汇聚企业、链接买卖，为企业提供产品/服务推广平台，让生意更好做。"));
        // With vertical scrolling off, the list lays out at full height and the outer
        // NestedScrollView does all the scrolling, which the top bar logic in setListener depends
        // on.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                //不能滚动
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        CreateCompanyAdapter adapter = new CreateCompanyAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setStatusBar() {
        // Only on API 23 and up; older versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            setStatusFontColor(false);
        }
    }

    private void setStatusFontColor(boolean dark){
        // Layout flags let content draw under the transparent status bar; setStatusBarDarkFont
        // then adds or leaves out the dark text setting according to dark.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags = setStatusBarDarkFont(flags,dark);
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    // 处理返回事件
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_NAME_LOCATION.equals(action)) {
            boolean suc = intent.getBooleanExtra("success", false);
            log_w(ACTION_NAME_LOCATION + " suc =" + suc);
            // A failed fix leaves earlier coordinates unchanged.
            if (suc) {
                Position position = getPosition();
                lng = position.getLng();
                lat = position.getLat();
                pos_site = position.getSitename();
            }
        } else if (ACTION_NAME_CLOSEBUYAPPROVE.equals(action)) {
            // addedgroup is set only when request 316 succeeds; without it the screen just closes.
            if (addedgroup != null) {
                // Guide flow: hands the new group id and name to FirstPageActivity, marked as
                // coming from registration.
                if (from_guide) {
                    Intent intent1 = new Intent(mContext,
                            FirstPageActivity.class);
                    intent1.putExtra("fromRegister", true);
                    intent1.putExtra("groupids", addedgroup.getGroup_id());
                    intent1.putExtra("groupname", fullname);
                    startActivity(intent1);
                    finish();
                } else {
                    // Opened from the package purchase flow: shows the approval intro page with
                    // the new group and posts a close event with "2" on the Rx bus.
                    if (fromApproveDetails) {
                        Intent intent1 = new Intent(this, CommonWebActivity.class);
                        intent1.putExtra("weburl", H5UrlFactory.getH5ApproveFullHttpUrl("applyintro") + "?from=market");
                        intent1.putExtra("groupinfo", addedgroup);
                        startActivity(intent1);
                        mRxManager.post("event_create_group_close_approve", "2");
                        finish();//关闭自己
                    } else if(TextUtils.equals("3", from)){//校园帮理可直接跳转页面
                        BaseUtil.CloseCountActivities("2");
                        Intent intent1 = new Intent(this,
                                SchoolWebActivity.class);
                        intent1.putExtra("weburl", getIntent().getStringExtra("fromurl"));
                        startActivity(intent1);
                        finish();
                    } else if (TextUtils.equals("4", from)) {
                        Intent intent1 = new Intent(mContext, GroupHomePageActivity.class);
                        intent1.putExtra("type", 2);
                        intent1.putExtra("groupnamestr", fullname);
                        intent1.putExtra("groupidstr", addedgroup.getGroup_id());
                        startActivity(intent1);
                        finish();
                    }else{
                        finish();
                    }
                }
            } else {
                finish();
            }
        }
    }

    // 保存会话Cookie
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the HTTP session cookie under "sessionID" so it goes into the saved state.
        outState.putString("sessionID", HttpUtil.cookie);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        // 注销广播
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Checks in a fixed order (empty company name, empty founder, company characters, founder
     * characters) and shows only the first failure; an empty name with a bad founder shows just
     * the name error. Both fields are trimmed first, so "  " counts as empty. When all pass, it
     * clears both error states and starts the save chain.
     */
    private void nextbtn() {
        creatorName = edit_companycreator.getText().toString().trim();
        companyName = edit_companyname.getText().toString().trim();
        if (TextUtils.isEmpty(companyName)) {
            edit_companyname.setBackgroundResource(R.drawable.bg_create_team_edit_error);
            input_remind_tv.setText("*不能为空，请输入");
            input_remind_tv.setVisibility(View.VISIBLE);
            return;

        }
        if (TextUtils.isEmpty(creatorName)) {
            edit_companycreator.setBackgroundResource(R.drawable.bg_create_team_edit_error);
            input_remind_tv1.setText("*不能为空，请输入");
            input_remind_tv1.setVisibility(View.VISIBLE);
            return;
        }

        // Rechecks the pattern on the trimmed text, apart from the input filter.
        if (!Pattern.matches(regular, companyName)) {
            edit_companyname.setBackgroundResource(R.drawable.bg_create_team_edit_error);
            input_remind_tv.setText("*只能包含汉字、字母、数字和下划线");
            input_remind_tv.setVisibility(View.VISIBLE);
            return;
        }

        if (!Pattern.matches(regular, creatorName)) {
            edit_companycreator.setBackgroundResource(R.drawable.bg_create_team_edit_error);
            input_remind_tv1.setText("*只能包含汉字、字母、数字和下划线");
            input_remind_tv1.setVisibility(View.VISIBLE);
            return;
        }

        edit_companyname.setBackgroundResource(R.drawable.bg_create_team_edit_normal);
        edit_companycreator.setBackgroundResource(R.drawable.bg_create_team_edit_normal);
        input_remind_tv.setVisibility(View.GONE);
        input_remind_tv1.setVisibility(View.GONE);
        saveUserInfor();
    }

    /**
     * Request 96 saves the trimmed founder name as the user nickname; its id links it to the
     * progress and result callbacks, and its success branch starts creatCompany.
     */
    private void saveUserInfor() {
        String url = addLoginService("user/info");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", getCurrentUser().getId());
        params.put("nickname", creatorName);
        params.put("token", getCurrentUser().getToken());
        params.put("dx_encrypt_login", "1");

        // The reply is parsed as an MResult of Avatarpath.
        getDataFromServer(new HttpRequest(96, url, params) {

            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                return new MResult<Avatarpath>(json) {

                    @Override
                    public Avatarpath parse(JSONObject json)
                            throws DataParseException {
                        return new Avatarpath(json);
                    }
                };
            }

        });

    }

    @Override
    protected boolean onKeyBack() {
        // The back key opens the exit dialog instead of closing the screen; returning true marks
        // the key as handled.
        show_exit_dialog();
        return true;
    }

    @Override
    protected void findView() {
        back = findViewById(R.id.button_title_left);
        title = findViewById(R.id.text_title);
        edit_companyname = findViewById(R.id.edit_company_name);
        img_nameclear = findViewById(R.id.img_name_clear);
        edit_companycreator = findViewById(R.id.edit_company_creator);
        img_creatorclear = findViewById(R.id.img_creator_clear);
        input_remind_tv = findViewById(R.id.input_remind_tv);
        input_remind_tv1 = findViewById(R.id.input_remind_tv1);
        next = findViewById(R.id.nextstep);
        recyclerView = findViewById(R.id.recyclerView);
        topLl = findViewById(R.id.topLl);
        scrollView = findViewById(R.id.scrollView);

    }

    @Override
    protected void getExras() {
        // Reads the launch extras; a missing extra leaves 0, false or null.
        cancreatnum = mIntent.getIntExtra("cancreatnum", 0);
        from_guide = mIntent.getBooleanExtra("from_guide", false);
        from = mIntent.getStringExtra("from");
        fromApproveDetails = mIntent.getBooleanExtra("fromApproveDetails", false);

    }

    @Override
    protected void setListener() {
        // Wires clicks, text watchers and the scroll listener; the views must already have been
        // found by findView.
        back.setOnClickListener(this);
        img_nameclear.setOnClickListener(this);
        img_creatorclear.setOnClickListener(this);
        edit_companyname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text hides the clear icon; any text shows it and removes a shown error, so
                // a validation error goes away as soon as the user types.
                if (s.length() == 0) {
                    img_nameclear.setVisibility(View.GONE);
                } else {
                    img_nameclear.setVisibility(View.VISIBLE);
                    if (input_remind_tv.getVisibility() == View.VISIBLE) {
                        edit_companyname.setBackgroundResource(R.drawable.bg_create_team_edit_normal);
                        input_remind_tv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edit_companycreator.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same rule for the founder field and its own error text.
                if (s.length() == 0) {
                    img_creatorclear.setVisibility(View.GONE);
                } else {
                    img_creatorclear.setVisibility(View.VISIBLE);
                    if (input_remind_tv1.getVisibility() == View.VISIBLE) {
                        edit_companycreator.setBackgroundResource(R.drawable.bg_create_team_edit_normal);
                        input_remind_tv1.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        next.setOnClickListener(this);
        // Swaps the top bar between two states around showStateBarHeight.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                log_i("scrollView setOnScrollChangeListener:" + scrollY);
                // With a threshold of 315 px, scrolling to 320 shows the title and white bar once,
                // 330 changes nothing, and back at 300 it turns transparent again.
                if (scrollY > showStateBarHeight) {
                    if (!showStateBar) {
                        title.setVisibility(View.VISIBLE);
                        topLl.setBackgroundResource(R.drawable.white);
                        setStatusFontColor(true);
                        showStateBar = true;
                    }
                } else {
                    if (showStateBar) {
                        title.setVisibility(View.GONE);
                        topLl.setBackgroundResource(R.drawable.transparent_background);
                        setStatusFontColor(false);
                        showStateBar = false;
                    }
                }
            }
        });
    }

    private void checkButtonStatus() {
        companyName = edit_companyname.getText().toString();
        creatorName = edit_companycreator.getText().toString();
        if (creatorName.equals(getCurrentUser().getNickname())
                && creatorName.contains("*")) {
            if (isNull(companyName) || !companyName.matches(regular)) {
                next.setEnabled(false);
            } else {
                next.setEnabled(true);
            }
        } else {
            if (isNull(companyName) || isNull(creatorName)
                    || !companyName.matches(regular)) {
                next.setEnabled(false);
            } else {
                next.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                show_exit_dialog();
                break;
            case R.id.img_creator_clear:
                // Clearing the text fires the watcher, which hides this clear icon; the selection
                // and focus calls put the cursor back in the field.
                edit_companycreator.setText("");
                edit_companycreator.setSelection(0);
                edit_companycreator.requestFocus(0);
                break;
            case R.id.img_name_clear:
                edit_companyname.setText("");
                edit_companyname.setSelection(0);
                edit_companyname.requestFocus(0);
                break;
            case R.id.nextstep:
                // The step event is logged on every tap, whether or not validation passed.
                nextbtn();

                MobclickAgent.onEvent(mContext, "linkman_add_company_step2");
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

        // Each request id gets its own progress message while it runs.
        switch (httpRequest.getId()) {
            case 96:
                showProgressDialog("正在保存");
                break;

            case 316:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

        // Both requests close the progress dialog once a response arrives, whatever the outcome.
        switch (httpRequest.getId()) {
            case 96:
                cancelProgressDialog();
                break;

            case 316:
                cancelProgressDialog();
                break;

        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest,
                                        BaseResult result) {
        switch (httpRequest.getId()) {
            case 96:
                ToastUtil.showToast(mappContext, result.getMsg());

                // The nickname comes from the request params, which is the trimmed founder text
                // that was sent, not from the server reply.
                String nickname = httpRequest.getParams().get(
                        "nickname");
                getCurrentUser().setNickname(nickname);
                saveUser(getCurrentUser());

                // Local broadcast so other screens reload the user's profile.
                LocalBroadcastManager mLocalBroadcastManager1 = LocalBroadcastManager
                        .getInstance(mappContext);
                Intent mIntent1 = new Intent();
                mIntent1.setAction("org.lanvavo.dingwork.changemyinfo");
                mLocalBroadcastManager1.sendBroadcast(mIntent1);

                // The company is created only after the nickname is saved; a failure in request 96
                // stops the chain here.
                creatCompany();

                break;
            case 316:
                // The analytics event depends on the origin: guide flow, origin "1", or any other.
                if (from_guide) {
                    MobclickAgent.onEvent(mContext, "802_register_create_company_step2");
                } else {
                    if ("1".equals(from)) {
                        MobclickAgent.onEvent(mappContext, "757_caldarWorks_create_company_step2");
                    } else {
                        MobclickAgent.onEvent(mappContext, "757_lianxiren_create_company_step2");
                    }
                }
                GResult result_add = (GResult) result;
                // The first parsed object is taken as the new group; get(0) throws on an empty
                // list.
                addedgroup = ((Group) result_add.getObjects().get(0));

                // 创建的公司类型为2
                addedgroup.setGroup_type(2);


                // Records the current user as activated admin of the new group node;
                // Integer.valueOf needs both ids to be numeric strings or it throws
                // NumberFormatException.
                GUser admin = new GUser();
                admin.uid = Integer.valueOf(getCurrentUser().getId());
                admin.avatar = getCurrentUser().getAvatarbig();
                admin.avatar_thumb = getCurrentUser().getAvatar();
                admin.role = "admin";
                admin.nickname = getCurrentUser().getNickname();
                admin.node_id = Integer.valueOf(addedgroup.getGroup_id());
                admin.mobile = getCurrentUser().getMobile();
                admin.is_activated = 1;
                AllUserDBClient userDb = AllUserDBClient.get(mappContext,
                        getCurrentUser().getId());
                userDb.insert(admin, getCurrentUser().getId());

                // Name fields are read back from the request params; shortname is always ""
                // because creatCompany sends that.
                fullname = httpRequest.getParams().get("fullname");
                String shortname = httpRequest.getParams().get(
                        "shortname");
                String parant_id = httpRequest.getParams().get(
                        "parent_id");
                addedgroup.setNickname(fullname);
                addedgroup.setShort_name(shortname);

                // Marks the group as a top-level company: parent "0", type 2, created and joined
                // times from the server's current_time, and company id equal to its own group id.
                addedgroup.setParent_id("0");

                addedgroup.setGroup_type(2);
                String current_time = result_add.getCurrent_time();

                addedgroup.setCreated_at(current_time);
                addedgroup.setAdd_at(current_time);
                addedgroup.setCompany_id(addedgroup.getGroup_id());



                // 插入群组到本地数据库
                GroupListDBClient.get(mappContext).insert(addedgroup, getCurrentUser()
                        .getId());

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                        .getInstance(mappContext);
                Intent nintent = null;
                // For origin "3" the company-created broadcast is skipped; the group-created
                // broadcast below is sent in every case and carries the full group.
                if (!TextUtils.equals("3",from)){
                	//校园帮理不需要
                	nintent = new Intent();
                    nintent.setAction("org.lanvavo.dingwork.company.create");
                    nintent.putExtra("groupids", addedgroup.getGroup_id());
                    nintent.putExtra("groupname", fullname);
                    localBroadcastManager.sendBroadcast(nintent);
                }
                Intent ncintent = new Intent();
                ncintent.setAction("org.lanvavo.dingwork.creatgroup");
                ncintent.putExtra("addedgroup", addedgroup);
                ncintent.putExtra("groupids", addedgroup.getGroup_id());
                ncintent.putExtra("groupname", fullname);
                localBroadcastManager.sendBroadcast(ncintent);

                // 刷新融云的群组信息
                io.rong.imlib.model.Group gg = new io.rong.imlib.model.Group(
                        addedgroup.getGroup_id(), addedgroup.getNickname(), null);
                // Refreshes Rong's cached group info with the new id and name and no portrait.
                RongUserInfoManager.getInstance().setGroupInfo(gg);

                // Also adds the group to the application's group info.
                getApplicationContext().addGroupInfo(addedgroup);

                // 设置第一次创建群组的时间
                if (TextUtils.isEmpty(PreferenceUtil.getString2(mappContext,
                        "group_create_time" + getCurrentUser().getId())))
                    PreferenceUtil
                            .putString2(mappContext, "group_create_time"
                                    + getCurrentUser().getId(), BaseUtil
                                    .getnowdaytimestr());

                // The preference above stores the first creation time under "group_create_time"
                // plus the user id, and is written only while empty, so the earliest time is kept.
                // gotoBuy reads the group back from GroupListDBClient by id, so it must run after
                // the insert.
                gotoBuy(addedgroup.getGroup_id());
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest,
                                        BaseResult result) {
        // On failure the server message is shown; a message containing "违禁词汇" also marks the field
        // that was sent, the founder for request 96 and the company name for request 316.
        switch (httpRequest.getId()) {

            case 96:
                ToastUtil.showToast(mappContext, result.getMsg());

                if (result.getMsg() != null
                        && result.getMsg().contains("违禁词汇")) {
                    edit_companycreator.setBackgroundResource(R.drawable.bg_create_team_edit_error);
                    input_remind_tv1.setText("*包含违禁词汇，不能使用");
                    input_remind_tv1.setVisibility(View.VISIBLE);
                }
                break;
            case 316:
                ToastUtil.showToast(mappContext, result.getMsg());

                if (result.getMsg() != null
                        && result.getMsg().contains("违禁词汇")) {
                    edit_companyname.setBackgroundResource(R.drawable.bg_create_team_edit_error);
                    input_remind_tv.setText("*包含违禁词汇，不能使用");
                    input_remind_tv.setVisibility(View.VISIBLE);
                }
                break;

        }
    }


    /**
     * Builds a confirm dialog from a custom layout; confirming closes this screen and cancelling
     * only dismisses the dialog.
     */
    protected void show_exit_dialog() {

        // 创建Builder对象
        dlg = new AlertDialog.Builder(this).create();
        // The custom layout is set on the window after show(), so it replaces the dialog's own
        // content.
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);// 点击窗口外空白处关闭对话框
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // 设置对话框的布局
        window.setContentView(R.layout.dialog_my2);

        // 设置标题内容
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("确定要放弃创建企业吗？");

        // 设置取消按钮
        TextView cancel_btn = (TextView) window.findViewById(R.id.cancel);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // 设置确定按钮
        TextView quit_btn = (TextView) window.findViewById(R.id.ok);
        // Confirming dismisses the dialog before finishing, so the dialog does not outlive the
        // activity.
        quit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        });

    }


    /**
     * Request 316 creates the company with the validated name and the last known position; the
     * success branch of callBackForServerSucess stores and announces the group.
     */
    private void creatCompany() {
        String url = addCompanyWebService("companies");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fullname", companyName);
        params.put("shortname", "");
        // lng, lat and location are still null if no successful location broadcast has arrived.
        params.put("lng", lng);
        params.put("lat", lat);

        params.put("location", pos_site);
        // Sent through the OAuth variant and parsed as a GResult of Group.
        getDataFromServer_OAuth(new HttpRequest(316, url, params) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<Group>(json) {

                    @Override
                    public Group parse(JSONObject json)
                            throws DataParseException {
                        return new Group(json);
                    }
                };
            }

        });
    }

    @Override
    protected boolean onKeyMenu() {

        // The menu key is not handled here.
        return false;
    }

    /**
     * Opens the purchase page for a group: a real id selects that group from the local database
     * for the current user, and "-1" falls back to the first group from getGroupNoDep.
     */
    private void gotoBuy(String groupId) {
        Intent intent = new Intent(mContext, ApproveBuyActivity.class);
        intent.putExtra("weburl", H5UrlFactory
                .getH5ApproveFullHttpUrl("payway")
                + "?from=alert");
        intent.putExtra("fromCreateCompanyOrTeam", true);
        if (!"-1".equals(groupId)) {
            intent.putExtra("groupinfo",
                    GroupListDBClient.get(mContext).select(
                            groupId,
                            DingdingApplication.getInstance().getCurrentUser()
                                    .getId()));
        } else {
            ArrayList<Group> arrayList = GroupListDBClient.get(mContext)
                    .getGroupNoDep(
                            DingdingApplication.getInstance().getCurrentUser()
                                    .getId());
            // With a null or empty list, no groupinfo extra is added.
            if (arrayList != null && arrayList.size() > 0) {
                intent.putExtra("groupinfo", arrayList.get(0));
            }
        }
        // This screen stays open; the close broadcast later decides where to go.
        startActivity(intent);
    }

    /**
     * Binds each CreateTeamInfo to a card by position: its icon, title and content.
     */
    private class CreateCompanyAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_create_company_specific, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.numIv.setImageResource(createTeamInfos.get(position).getRes());
            viewHolder.titleTv.setText(createTeamInfos.get(position).getTitle());
            viewHolder.contentTv.setText(createTeamInfos.get(position).getContent());
        }

        @Override
        public int getItemCount() {
            return createTeamInfos.size();
        }

        /**
         * Caches the card's views so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public ImageView numIv;
            public TextView titleTv;
            public TextView contentTv;

            public ViewHolder(View view) {
                super(view);
                rootView = view;
                numIv = (ImageView) view.findViewById(R.id.numIv);
                titleTv = (TextView) view.findViewById(R.id.titleTv);
                contentTv = (TextView) view.findViewById(R.id.contentTv);
            }

        }
    }
}
