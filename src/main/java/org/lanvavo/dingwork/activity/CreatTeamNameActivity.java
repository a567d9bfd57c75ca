/*
 * Screen where a user names and creates a team. The name is filtered as it is typed and checked
 * again on submit. It is then sent with the current location and user id to the "teams" web
 * service as request 122. On success the returned group is stored locally, along with the creator
 * as admin when no member list was sent, a local broadcast announces it, and the purchase screen
 * opens. A location broadcast fills the coordinates for that request, and a later close broadcast
 * from the purchase flow picks the next screen and ends this one.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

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
import org.lanvavo.dingwork.entity.CreateTeamInfo;
import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.DDPopupMenu;

import rx.functions.Action1;
import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 创建团队
 */
public class CreatTeamNameActivity extends BaseCompatActivity implements OnClickListener {

    /**
     * Id and name of the team just created. They are set only in the create success callback and
     * read when the purchase flow closes, to open the team's home page.
     */
    private String add_team_id;
    private String add_team_name;

    private ImageView back;
    private TextView title;
    private TextView create_company;

    private Button next;
    private String nickName;
    private String phone;
    private EditText name;
    private AlertDialog dlg;
    private TextView input_remind_tv;
    private TextView creattxt;

    /**
     * Group returned by a successful create. It stays null until then, and handleEvent opens a
     * follow-up screen only when it is set.
     */
    private Group addedgroup;

    /**
     * Coordinates and place name for the create request. They come from the location broadcast or,
     * if still empty or "0" at submit, from the application's last position. If neither exists
     * they become "0", "0" and "".
     */
    private String lat;
    private String lng;
    private String pos_site;
    /**
     * Set when permission is refused or the location broadcast reports failure.
     */
    private boolean mloc_fail = false;
    private DDPopupMenu mPopupMenu;
    private String uids;

    private GroupListDBClient mGroupClient;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    /**
     * When true, a successful create clears all activities and opens the first page, instead of
     * storing the group and opening the purchase screen.
     */
    private boolean fromreg;
    /**
     * How many more teams the user may create. It is passed in by the caller and only displayed.
     */
    private int cancreatnum = 0;
    /**
     * Set by the caller. It routes both the company link and the post-purchase screen toward the
     * approval flow.
     */
    boolean fromApproveDetails;

    private RecyclerView recyclerView;
    List<CreateTeamInfo> createTeamInfos = new ArrayList<>();
    LinearLayout topLl;
    NestedScrollView scrollView;
    /**
     * Scroll offset, 105 dp converted to pixels, past which the header turns opaque. showStateBar
     * records which state is applied, so the header is restyled only when the threshold is
     * crossed.
     */
    int showStateBarHeight = UIUtils.dip2Px(105);
    boolean showStateBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team_new);

        mGroupClient = GroupListDBClient.get(this);

        // On re-creation this restores the typed name and the HTTP session cookie saved in
        // onSaveInstanceState, so requests keep the same session.
        if (savedInstanceState != null) {
            nickName = savedInstanceState.getString("nickName");
            if (!isNull(nickName)) {
                name.setText(nickName);
            }
            String sessionID = savedInstanceState.getString("sessionID");
            if (!isNull(sessionID)) {
                HttpUtil.cookie = sessionID;
            }
        }
        // One receiver handles both the location result and the close signal from the purchase
        // flow. It is unregistered in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.dingwork.location");
        mFilter.addAction("org.lanvavo.dingwork.close.buy.approve");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        registerReceiver(mReceiver, mFilter);
        // Location is requested only once fine-location permission is held. The result arrives
        // later through the location broadcast; otherwise onRequestPermissionsResult handles
        // request code 100.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            getApplicationContext().nowgetlocation();
        }
        MobclickAgent.onEvent(mContext,"linkman_add_workgroup");
        MobclickAgent.onEvent(mContext,"creat_team_activity");

        // Another screen posting "2" on this event closes this one. This screen itself posts "1"
        // when it hands off to the approval web page, and this listener ignores that value.
        mRxManager.on("event_create_group_close_approve", new Action1<Object>() {
            @Override
            public void call(Object integer) {
                if (integer instanceof String) {
                    String event = (String) integer;
                    if ("2".equals(event)) {
                        finish();
                    }
                }
            }
        });

        // The character filter runs before the 20-character limit, so a pasted chunk with any
        // disallowed character is dropped whole. For example, pasting "ab-c" inserts nothing,
        // while "abc" is kept.
        name.setFilters(new InputFilter[]{filter_speChat, new InputFilter.LengthFilter(20)});

        initRecyclerView();

        // Keeps the keyboard hidden on entry even though the name field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Fills the five fixed introduction cards shown below the form.
     */
    private void initRecyclerView() {
        createTeamInfos.add(new CreateTeamInfo(R.drawable.icon_create_team_info_1, "下载即用", "一分钟完成管理设置，无需专人维护，无需培训。"));
        createTeamInfos.add(new CreateTeamInfo(R.drawable.icon_create_team_info_2, "智能审批", "通用模板一键选择，个性审批一分钟设置，统计报表免费导出。"));
        createTeamInfos.add(new CreateTeamInfo(R.drawable.icon_create_team_info_3, "三维立体沟通", "消息已读统计、未读一键提醒、紧急电话直连，确保沟通及时、必达。"));
        createTeamInfos.add(new CreateTeamInfo(R.drawable.icon_create_team_info_4, "职场进阶成长", "行业资讯推荐、专业知识分享、管理课程学习。"));
        createTeamInfos.add(new CreateTeamInfo(R.drawable.icon_create_team_info_5, "企业商讯共享", "汇聚企业、链接买卖，为企业提供产品/服务推广平台，让生意更好做。"));

        // Vertical scrolling is disabled so the list lays out every card at full height. The outer
        // NestedScrollView then does all the scrolling, which the header threshold relies on.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        CreateTeamAdapter adapter = new CreateTeamAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setStatusBar() {
        // A transparent status bar needs API 23 or later; below that nothing is changed here.
        // Light status-bar text is used at first, to match the transparent header.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            setStatusFontColor(false);
        }
    }


    /**
     * Keeps the layout under the status bar (fullscreen and stable flags) while switching the icon
     * colour. Dark text is used once the header turns white.
     */
    private void setStatusFontColor(boolean isDark) {
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flag = setStatusBarDarkFont(flag, isDark);
        getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 100 is this screen's location request; other codes go to the
        // superclass. An empty result array counts as refusal.
        if (requestCode == 100) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getApplicationContext().nowgetlocation();
            } else {
                mloc_fail = true;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        // A successful fix copies the coordinates from the current position. An absent or false
        // "success" extra counts as failure and leaves any earlier values in place.
        if ("org.lanvavo.dingwork.location".equals(action)) {
            boolean suc = intent.getBooleanExtra("success", false);
            log_w("org.lanvavo.dingwork.location suc =" + suc);
            if (suc) {
                Position mCurPosition = getPosition();
                lng = mCurPosition.getLng();
                lat = mCurPosition.getLat();
                pos_site = mCurPosition.getSitename();
            } else {
                mloc_fail = true;
            }
        } else if ("org.lanvavo.dingwork.close.buy.approve".equals(action)) {
            // If a group was created, the approval-details path opens the approval intro web page
            // with the group and posts "1". Otherwise the team's home page opens, marked as coming
            // from creation. This screen finishes either way.
            if (addedgroup != null) {
                if (fromApproveDetails) {
                    Intent toSuccess = new Intent(this, CommonWebActivity.class);
                    String url = H5UrlFactory.getH5ApproveFullHttpUrl("applyintro") + "?from=market";
                    toSuccess.putExtra("weburl", url);
                    toSuccess.putExtra("groupinfo", addedgroup);
                    startActivity(toSuccess);

                    mRxManager.post("event_create_group_close_approve", "1");
                } else {
                    Intent toSuccess = new Intent(mContext, GroupHomePageActivity.class);
                    toSuccess.putExtra("groupidstr", add_team_id);
                    toSuccess.putExtra("groupnamestr", add_team_name);
                    toSuccess.putExtra("fromcreate", true);

                    startActivity(toSuccess);
                    MobclickAgent.onEvent(mContext,"743_teamindex");
                }
            }


            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the raw untrimmed text, and always saves the session cookie, even when it is null.
        nickName = name.getText().toString();
        if (!isNull(nickName)) {
            outState.putString("nickName", nickName);
        }
        outState.putString("sessionID", HttpUtil.cookie);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Nulling the receiver stops a repeated call from unregistering it twice, which would
        // throw.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * One or more CJK unified ideographs, underscores, ASCII letters or digits, with no spaces or
     * punctuation. Both the input filter and the submit check use it.
     */
    private String regular = "^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$";

    /**
     * Validates the trimmed name: empty text shows one error and any character outside the pattern
     * shows another. Only a valid name clears the error style and sends the request. The button is
     * made unclickable first so a second tap cannot create a duplicate team; the failure callbacks
     * for request 122 re-enable it.
     */
    private void nextbtn() {
        nickName = name.getText().toString().trim().trim();

        if (TextUtils.isEmpty(nickName)) {
            name.setBackgroundResource(R.drawable.bg_create_team_edit_error);
            input_remind_tv.setText("*不能为空，请输入");
            input_remind_tv.setVisibility(View.VISIBLE);
        } else {
            if (!Pattern.matches(regular, nickName)) {
                name.setBackgroundResource(R.drawable.bg_create_team_edit_error);
                input_remind_tv.setText("*只能包含汉字、字母、数字和下划线");
                input_remind_tv.setVisibility(View.VISIBLE);
            } else {
                name.setBackgroundResource(R.drawable.bg_create_team_edit_normal);
                input_remind_tv.setVisibility(View.GONE);
                next.setClickable(false);
                creatTeam();
            }

        }
    }

    @Override
    protected boolean onKeyBack() {
        // The back key leads to the same give-up confirmation as the title back arrow.
        show_exit_dialog();
        return true;
    }

    @Override
    protected void findView() {
        back = (ImageView) this.findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        name = (EditText) this.findViewById(R.id.nickname);
        input_remind_tv = (TextView) this.findViewById(R.id.input_remind_tv);
        next = (Button) this.findViewById(R.id.nextstep);
        creattxt = (TextView) findViewById(R.id.creatnum);
        create_company = (TextView) findViewById(R.id.create_company);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        topLl = (LinearLayout) findViewById(R.id.topLl);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
    }

    @Override
    protected void getExras() {
        // Defaults to 0 remaining creations and no approval-details routing when the extras are
        // absent.
        cancreatnum = mIntent.getIntExtra("cancreatnum", 0);
        fromApproveDetails = mIntent.getBooleanExtra("fromApproveDetails", false);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        create_company.setOnClickListener(this);
        UIUtils.setUnderLine(create_company);
        next.setOnClickListener(this);
        name.setHint("团队名字");
        // The limit of 3 is fixed text; only the remaining count comes from the intent.
        creattxt.setText("每人最多可创建3个团队，\n当前还可创建" + cancreatnum + "个");

        // Any non-empty text clears a shown validation error, so the error disappears as soon as
        // the user edits after a failed submit.
        name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    if (input_remind_tv.getVisibility() == View.VISIBLE) {
                        name.setBackgroundResource(R.drawable.bg_create_team_edit_normal);
                        input_remind_tv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                log_i("scrollView setOnScrollChangeListener:" + scrollY);
                // Scrolling down past the threshold shows the title, whitens the header and
                // darkens the status text, once. Scrolling back to or above it reverses all three,
                // once.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                show_exit_dialog();
                break;
            // The company link opens company creation and forwards the approval-details flag so
            // that flow can route the same way.
            case R.id.create_company:
                Intent intent = new Intent(mContext, CreateCompany1Activity.class);
                intent.putExtra("fromApproveDetails", fromApproveDetails);
                startActivity(intent);
                MobclickAgent.onEvent(mContext,"creat_team_creat_company");
                break;
            // These analytics events are sent on every tap, including taps that fail validation.
            case R.id.nextstep:
                nextbtn();

                MobclickAgent.onEvent(mContext,"linkman_add_workgroup_step2");
                MobclickAgent.onEvent(mContext,"creat_team_button");

                break;
        }

    }

    // request ids: 9 = image upload, 122 = create team
    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        // Each progress dialog shown here is closed in callAfterDataBack for the same id.
        switch (req.getId()) {
            case 9:
                showProgressDialog(R.string.uploading);
                break;
            case 122: {
                showProgressDialog("请稍候");
            }
            break;

        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        switch (req.getId()) {
            case 9:
                cancelProgressDialog();
                break;
            case 122: {
                cancelProgressDialog();
            }
            break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest req,
                                        BaseResult result) {
        switch (req.getId()) {
            case 9:
                UpImages uimg = ((MResult<UpImages>) result).getObjects().get(0);

                break;
            case 122: {
                // On the registration path the group is not read from the result; addedgroup is
                // passed as it stands.
                if (fromreg) {
                    ActivityRegistry.finishAll();
                    Intent intent1 = new Intent(mappContext, FirstPageActivity.class);
                    intent1.putExtra("fromreg_creatteam", true);
                    intent1.putExtra("groupinfo", addedgroup);
                    startActivity(intent1);
                } else {
                    // The first parsed object is the new group. Its display name comes from the
                    // "name" parameter that was sent, not from the response, and it is stored
                    // under the current user's id.
                    addedgroup = ((GResult<Group>) result).getObjects().get(0);
                    add_team_id = addedgroup.getGroup_id();
                    add_team_name = req.getParams().get("name");
                    addedgroup.setNickname(add_team_name);
                    mGroupClient.insert(addedgroup, getCurrentUser().getId());

                    // When member mobiles were sent, the full member list is reloaded through the
                    // application. Otherwise only the creator is inserted locally as an activated
                    // admin. Integer.valueOf throws on a non-numeric group or user id.
                    if (req.getParams().containsKey("mobiles")) {
                        getApplicationContext().get_alluser();
                    } else {
                        User user = getCurrentUser();
                        GUser guser = new GUser();
                        guser.is_activated = 1;
                        guser.nickname = user.getNickname();
                        guser.role = "admin";
                        guser.node_id = Integer.valueOf(addedgroup.getGroup_id());
                        guser.avatar = user.getAvatarbig();
                        guser.avatar_thumb = user.getAvatar();
                        guser.uid = Integer.valueOf(user.getId());
                        guser.mobile = user.getMobile();
                        AllUserDBClient.get(mappContext, getCurrentUser().getId()).insert(guser, user.getId());
                    }
                    // This local broadcast carries the new group to receivers in the same process.
                    Intent data2 = new Intent();
                    data2.setAction("org.lanvavo.dingwork.creatgroup");
                    data2.putExtra("addedgroup", addedgroup);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(data2);
                    // Records, per user, the time of the first group creation only; an existing
                    // value is never overwritten.
                    String nowtimecha = PreferenceUtil.getString2(mappContext, "group_create_time" + getCurrentUser().getId());
                    if (TextUtils.isEmpty(nowtimecha)) {
                        PreferenceUtil.putString2(mappContext, "group_create_time" + getCurrentUser().getId(), BaseUtil.getnowdaytimestr());
                    }

                    gotoBuy(add_team_id);

                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Opens the purchase page for a group. "-1" attaches the first group from getGroupNoDep for
     * the current user, or none if that list is null or empty. Any other id is looked up in the
     * local group table, which the success path has just filled.
     */
    private void gotoBuy(String id) {
        Intent intent1 = new Intent(mContext, ApproveBuyActivity.class);
        intent1.putExtra("weburl", H5UrlFactory.getH5ApproveFullHttpUrl("payway") + "?from=alert");
        intent1.putExtra("fromCreateCompanyOrTeam", true);
        if (!"-1".equals(id)) {
            Group mGroup = GroupListDBClient.get(mContext).select(id, DingdingApplication.getInstance().getCurrentUser().getId());
            intent1.putExtra("groupinfo", mGroup);
        } else {
            ArrayList<Group> groups = GroupListDBClient.get(mContext).getGroupNoDep(DingdingApplication.getInstance().getCurrentUser().getId());
            if (groups != null && groups.size() > 0) {
                intent1.putExtra("groupinfo", groups.get(0));
            }
        }
        startActivity(intent1);
    }

    @Override
    public void callBackForServerFailed(HttpRequest req,
                                        BaseResult result) {
        switch (req.getId()) {
            case 9:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
            // Shows the server message. If it contains the prohibited-words phrase, the field also
            // gets the error style. The submit button is re-enabled so the user can retry.
            case 122: {
                ToastUtil.showToast(mappContext, result.getMsg());
                if (result.getMsg().contains("违禁词汇")) {
                    name.setBackgroundResource(R.drawable.bg_create_team_edit_error);
                    input_remind_tv.setText("*包含违禁词汇，不能使用");
                    input_remind_tv.setVisibility(View.VISIBLE);
                }
                next.setClickable(true);
            }
            break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int type, int actionid) {
        super.callBackForGetDataFailed(type, actionid);
        if (actionid == 122) {
            next.setClickable(true);
        }
    }


    /**
     * Builds the create-team request. A missing or "0" longitude counts as no fix and falls back
     * to the application position. Only the current user's id is sent as "uids".
     */
    private void creatTeam() {
        String url = addCompanyWebService("teams");
        HashMap<String, String> params = new HashMap<String, String>();
        if (isNull(lng) || "0".equals(lng)) {
            Position postion = getApplicationContext().getPosition();
            if (postion != null) {
                lng = postion.getLng();
                lat = postion.getLat();
                pos_site = postion.getSitename();
            } else {
                lng = "0";
                lat = "0";
                pos_site = "";
            }
        }
        params.put("lng", lng);
        params.put("lat", lat);
        params.put("location", pos_site);
        params.put("name", nickName);
        params.put("uids", getCurrentUser().getId());

        // The response becomes a GResult whose objects are Group instances built from the JSON.
        HttpRequest request = new HttpRequest(122, url, params) {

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
        };
        request.setTryTimes(2);
        getDataFromServer_OAuth(request);
    }


    protected void show_exit_dialog() {
        // The custom layout is set on the window after show(), when the dialog window already
        // exists, and replaces the default alert content. Tapping outside cancels the dialog.
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my2);
        ((TextView) window.findViewById(R.id.msg)).setText("确定要放弃创建团队吗？");
        ((TextView) window.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg.dismiss();
            }
        });

        ((TextView) window.findViewById(R.id.ok)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Confirming dismisses the dialog before finishing, so it is not left attached to
                // a finished activity.
                dlg.dismiss();
                finish();
            }
        });
    }

    @Override
    protected boolean onKeyMenu() {

        return false;
    }

    //汉字、字母、数字和下划线
    InputFilter filter_speChat = new InputFilter() {
        // Keeps an inserted chunk only if all of it matches the pattern: null keeps it and ""
        // drops it. Deletions pass an empty source, which fails the pattern, but returning ""
        // still leaves them as deletions.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (Pattern.matches(regular, source)) {
                return null;
            }
            return "";
        }
    };

    /**
     * Binds each card by position from createTeamInfos, which is filled once before the adapter is
     * attached.
     */
    private class CreateTeamAdapter extends RecyclerView.Adapter<CreateTeamAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_create_team_info, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.numIv.setImageResource(createTeamInfos.get(position).getRes());
            holder.titleTv.setText(createTeamInfos.get(position).getTitle());
            holder.contentTv.setText(createTeamInfos.get(position).getContent());
        }

        @Override
        public int getItemCount() {
            return createTeamInfos.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public ImageView numIv;
            public TextView titleTv;
            public TextView contentTv;

            public ViewHolder(View view) {
                super(view);
                this.rootView = view;
                this.numIv = (ImageView) view.findViewById(R.id.numIv);
                this.titleTv = (TextView) view.findViewById(R.id.titleTv);
                this.contentTv = (TextView) view.findViewById(R.id.contentTv);
            }
        }
    }

}
