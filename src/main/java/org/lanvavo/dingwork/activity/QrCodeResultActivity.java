/*
 * Turns a scanned QR code string, taken from the intent extra "qrcodestr", into a result screen.
 * setListener sorts the string by prefix. A user code or invite link starts a user search. A group
 * code starts a group detail request and loads the locally stored groups. A login code hands off
 * to LoginQRActivity. Anything else is shown as plain text, with an offer to open it when it is an
 * http or https address. Server replies come back through callBackForServerSucess, keyed by
 * request id, which opens the matching profile or group page and closes this screen. setListener
 * reads qrcodestr and the views, so getExras and findView must have run before it.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

import com.brirobex.commonview.dialog.ConfirmDialog;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * <扫描后的 界面>
 * */

public class QrCodeResultActivity extends BaseCompatActivity {

    /**
     * Title-bar controls and the two alternative bodies: txtlay shows the raw text, and member_lay
     * shows a user or group card with an add button or an "already in" label.
     */
    private ImageButton back, add_btn;
    private Button right;
    private TextView title, codetxt;
    private LinearLayout txtlay;
    /**
     * Raw scanned text; every branch of setListener and both display modes read it, and the
     * confirm dialog opens it as a URL.
     */
    private String qrcodestr;
    private View member_lay;
    private ImageView avatar;
    private TextView name, usercode, location, havein;
    /**
     * Groups the current user already has, read from the local database only when a group code is
     * scanned; showgroupinfo checks membership against it.
     */
    private ArrayList<Group> groupList;
    private GroupListDBClient mGroupClient;
    /**
     * Installed version code as an int; it is parsed from getVersionCode, which always returns
     * digits, so the parse does not throw.
     */
    private int versionCode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcoderesult);
        // getVersionCode returns the string form of an int, or "1000" on lookup failure, so
        // Integer.parseInt always receives digits here.
        versionCode = Integer.parseInt(getVersionCode());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads this package's version code from PackageManager and turns it into a string; if the
     * package lookup throws NameNotFoundException, the exception is swallowed and the default
     * "1000" is returned.
     */
    private String getVersionCode() {
        final PackageManager mPackageManager = mappContext.getPackageManager();
        PackageInfo mPackageInfo;
        String versionCode = "1000";
        try {
            mPackageInfo = mPackageManager.getPackageInfo(mappContext
                    .getPackageName(), 0);
            versionCode = mPackageInfo.versionCode + "";
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        txtlay = (LinearLayout) findViewById(R.id.txtlay);
        codetxt = (TextView) findViewById(R.id.codetxt);
        member_lay = findViewById(R.id.member_lay);
        avatar = (ImageView) findViewById(R.id.list_member_img);
        add_btn = (ImageButton) findViewById(R.id.add_btn);
        havein = (TextView) findViewById(R.id.havein);
        name = (TextView) findViewById(R.id.list_member_name);
        usercode = (TextView) findViewById(R.id.list_member_id);
        location = (TextView) findViewById(R.id.list_member_location);
        
        // These three views draw the fallback avatar, a coloured oval with text, which
        // showuserinfo uses when a user has no avatar image.
        color_avatar = findViewById(R.id.color_avatar);
        color_img = (ImageView) findViewById(R.id.color_img);
        avatar_name = (TextView) findViewById(R.id.avatar_name);
    }

    @Override
    protected void getExras() {
        // getExras must run before setListener, because every branch there dereferences qrcodestr.
        qrcodestr = mIntent.getStringExtra("qrcodestr");
    }

    @Override
    protected void setListener() {
        // The right title button is hidden rather than gone, so the title keeps its layout
        // position.
        right.setVisibility(View.INVISIBLE);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        // The three prefixes share the site URL from the system init info and differ only in their
        // query key. For example, "<site>?usercode=10237" matches the first prefix, and the
        // remaining "10237" becomes the code.
        final String websiteUrl = getSysInitInfo().getsys_website_url();
        final String strindgroupurl = websiteUrl
                + "?usercode=";
        final String strindgroupurl1 = websiteUrl
                + "?group_code=";
        final String strindgroupurl2 = websiteUrl
                + "?qrcode=";
        // Branch order matters only when one prefix starts with another; each branch handles one
        // query key, and anything unmatched falls through to showqrocdetxt.
        if (qrcodestr.startsWith(strindgroupurl)) {
            final String usercode = qrcodestr.replace(strindgroupurl, "");
            try {
                // The parse result is discarded; it only checks that the rest is an integer. Input
                // such as "12ab" lands in showqrocdetxt and is shown as text.
                Integer.parseInt(usercode);
                searchpersion(usercode);
            } catch (final NumberFormatException e) {
                showqrocdetxt();
            }
        } else if (qrcodestr.startsWith(strindgroupurl1)) {
            final String groupcode = qrcodestr.replace(strindgroupurl1, "");
            try {
                Integer.parseInt(groupcode);
                getGroupdetail(groupcode);
                // The group list is loaded from the local database for the current user id, after
                // the detail request has been started.
                mGroupClient = GroupListDBClient.get(this);
                groupList = mGroupClient.select(getCurrentUser().getId());
            } catch (final NumberFormatException e) {
                showqrocdetxt();
            }
        } else if (qrcodestr.startsWith(strindgroupurl2)) {
            // The login QR branch reads the qrcode and type query parameters; if either is empty,
            // the method returns and the screen keeps whatever the layout shows by default.
            final String qrcode = Uri.parse(qrcodestr).getQueryParameter("qrcode");
            final String type = Uri.parse(qrcodestr).getQueryParameter("type");
            if (isNull(qrcode) || isNull(type)) {
                return;
            }
            // This screen is finished before LoginQRActivity is started, so backing out of the
            // login confirmation does not return here.
            finish();
            final Intent intent = new Intent(this, LoginQRActivity.class);
            intent.putExtra("qrcode", qrcode);
            intent.putExtra("type", type);
              intent.putExtra("weburl", "http://app.example/dingdinghtml/company_college/qyxy/v1/loginConfirm/loginConfirm.html");
            startActivity(intent);
            rightInLeftOut();
        } else if (qrcodestr.startsWith("http://web.example/perinvite/v1/#/join?user_code=")) {
            final String id = qrcodestr.replace("http://web.example/perinvite/v1/#/join?user_code=", "");
            try {
                Integer.parseInt(id);
                searchpersion(id);
            } catch (final NumberFormatException e) {
                showqrocdetxt();
            }
        } else {
            showqrocdetxt();
        }
    }

    /**
     * Text-result mode: hides the card, shows the raw string, and, for http: or https: strings
     * only, shows a confirm dialog whose listener is commonDialogInterface.
     */
    private void showqrocdetxt() {
        title.setText("扫描结果");
        member_lay.setVisibility(View.GONE);
        txtlay.setVisibility(View.VISIBLE);
        codetxt.setText(qrcodestr);

        if (qrcodestr.startsWith("http:") || qrcodestr.startsWith("https:")) {
            final ConfirmDialog commomdialog = new ConfirmDialog(mContext,
                    "要打开扫描出的网址吗？", null, "取消", "确认", 0xff8a8a8a, 0xff2dc4b9, false,
                    commonDialogInterface);
            commomdialog.show();
        }
    }

    /**
     * User-card mode. With an avatar URL the image is loaded and the coloured oval is hidden.
     * Without one, a coloured oval with up to the last two characters of the nickname stands in.
     * The add button appears only when getis_added is 0.
     */
    private void showuserinfo(final SimpleUser member) {
        title.setText("添加");
        member_lay.setVisibility(View.VISIBLE);
        txtlay.setVisibility(View.GONE);

        loadImageOval(member.getAvatar(), avatar);
        if (!isNull(member.getAvatar())) {
            loadImageOval(member.getAvatar(), avatar);
            color_avatar.setVisibility(View.GONE);
        } else {
            avatar.setVisibility(View.INVISIBLE);
            color_avatar.setVisibility(View.VISIBLE);

            // The colour key falls back from user code to mobile to client id, taking the first
            // one that is not empty.
            String staff_id = member .getusercode();
            if (isNull(staff_id)) {
                staff_id = member.getmobile();
            }
            if (isNull(staff_id)) {
                staff_id = member.getClient_id();
            }

            // the last digit picks the avatar background colour
            final int selected_pos = Integer.parseInt((staff_id.substring(staff_id.length() - 1)));
            // Cases 0 to 9 map one-to-one to bg_oval_0 through bg_oval_9. For example, a user code
            // "10237" ends in 7 and selects bg_oval_7.
            switch (selected_pos) {
                case 0:
                	color_img.setImageResource(  R.drawable.bg_oval_0);
                    break;
                case 1:
                	color_img.setImageResource( R.drawable.bg_oval_1);
                	break;
                case 2:
                	color_img.setImageResource( R.drawable.bg_oval_2);
                    break;
                case 3:
                	color_img.setImageResource(R.drawable.bg_oval_3);
                	break;
                case 4:
                	color_img.setImageResource(R.drawable.bg_oval_4);
                	break;
                case 5:
                	color_img.setImageResource(R.drawable.bg_oval_5);
                	break;
                case 6:
                	color_img.setImageResource(R.drawable.bg_oval_6);
                	break;
                case 7:
                	color_img.setImageResource(R.drawable.bg_oval_7);
                	break;
                case 8:
                	color_img.setImageResource(R.drawable.bg_oval_8);
                	break;
                case 9:
                	color_img.setImageResource(R.drawable.bg_oval_9);
                	break;
			}

           	// Only the last two characters are kept; a three-character nickname such as "ABC"
           	// shows "BC", and names of two or fewer characters show unchanged.
           	String nickname = member.getNickname();
        	int len = nickname.length();
        	if(len > 2){
        	        nickname = nickname.substring(len - 2);
        	}
        	avatar_name.setText(nickname);
        }
        if (member.getis_added() == 0) {
            add_btn.setVisibility(View.VISIBLE);
            havein.setVisibility(View.GONE);
            // The member is stored as the button's tag, so the click handler reads it back from
            // the view instead of capturing the method parameter.
            add_btn.setTag(member);
            add_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final SimpleUser member = (SimpleUser) v.getTag();
                    // false marks a person invitation; the user's client id, not the user code, is
                    // passed as uid.
                    inviteToTeam(false, member.getClient_id());
                }

            });
        } else {
            add_btn.setVisibility(View.GONE);
            havein.setVisibility(View.VISIBLE);
        }

        name.setText(member.getNickname());
        usercode.setText("盯盯号:" + member.getusercode());
        try {

            // The distance string is taken as metres and divided by 1000. "1500" gives 1.5 and
            // shows "1.5 千米", while "640" gives 0.64, which is below 1, and shows "640 米". A
            // non-numeric value shows the nolocation string.
            final double dd = Double.parseDouble(member.getDistance()) / 1000;
            // The "#.0" pattern keeps one decimal place, so 12.34 km shows as "12.3".
            String str = "" + new DecimalFormat("#.0").format(dd) + " "
                    + "千米";
            if (dd < 1) {
                str = (int) (dd * 1000) + " " + "米";
            }
            location.setText(str);
        } catch (final NumberFormatException e) {
            location.setText(R.string.nolocation);
        }
    }

    
    View  color_avatar;
    ImageView  color_img;
    TextView  avatar_name;
    
    /**
     * Group-card mode. The group avatar loads with team_image passed as a second drawable.
     * Membership is decided locally by matching group ids against groupList. A distance from the
     * current position to the group's coordinates fills the location line.
     */
    private void showgroupinfo(final Group member) {
        title.setText("添加");
        member_lay.setVisibility(View.VISIBLE);
        txtlay.setVisibility(View.GONE);
        loadImageOval(member.getgroup_avatar(), R.drawable.team_image, avatar);
        boolean ishave = false;
        // A null or empty groupList leaves ishave false, so the add button is shown.
        if (groupList != null && groupList.size() > 0) {
            for (final Group g : groupList) {
                if (g.getGroup_id().equals(member.getGroup_id())) {
                    ishave = true;
                    break;
                }
            }
        }
        if (!ishave) {
            add_btn.setVisibility(View.VISIBLE);
            havein.setVisibility(View.GONE);
            add_btn.setTag(member);
            add_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Group group = (Group) v.getTag();
                    // true marks a group request; the group id is passed as uid.
                    inviteToTeam(true, group.getGroup_id());

                }

            });
        } else {
            add_btn.setVisibility(View.GONE);
            havein.setVisibility(View.VISIBLE);
        }

        name.setText(member.getNickname());
        usercode.setText("团队号:" + member.getGroup_usercode());
        try {
            // Both the user's and the group's coordinates must parse as doubles; a failure in any
            // of the four parses falls to the nolocation text.
            final double longitude = Double.parseDouble(getPosition()
                    .getLng());
            final double latitude = Double.parseDouble(getPosition()
                    .getLat());
            final double glongitude = Double.parseDouble(member.getlng());
            final double glatitude = Double.parseDouble(member.getlat());
            final double dd = BaseUtil.GetDistance(latitude, longitude,
                    glatitude, glongitude);
            // The GetDistance result goes through the same formatting as the user card, which
            // treats it as kilometres and switches to whole metres below 1.
            String str = "" + new DecimalFormat("#.0").format(dd) + " "
                    + "千米";
            if (dd < 1) {
                str = (int) (dd * 1000) + " " + "米";
            }
            location.setText(str);
        } catch (final NumberFormatException e) {
            location.setText(R.string.nolocation);
        }
    }

    /**
     * 发送邀请
     * 
     * @param bgroup
     *            是否是组团队
     * @param uid
     *            朋友密友团队号
     */
    public void inviteToTeam(final boolean bgroup, final String uid) {
        // Every invitation goes through VerifyPersionActivity; bgroup tells that screen whether
        // uid is a group id or a user client id, and origin is always 4 from here.
        final Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
        intent.putExtra("bgroup", bgroup);
        intent.putExtra("uid", uid);
        intent.putExtra("origin", 4);
        startActivity(intent);
    }

    /**
     * 搜索个人
     * 
     * @param content 用户号
     */
    private void searchpersion(final String content) {

        // The scanned code is sent as both keyword and usercode, for page "0"; the reply is
        // handled under request id 113.
        final String personmenberfindTools = addSysWebService("system_service.php?action=get_user_list");

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("keyword", content);
        params.put("usercode", content);
        params.put("page", "0");
        getDataFromServer(new HttpRequest(113,
                personmenberfindTools, params) {

            @Override
            public Object parse(final JSONObject jObject)
                    throws DataParseException {
                // The reply is parsed into an MResult whose items are built one by one with the
                // SimpleUser JSON constructor.
                return new MResult<SimpleUser>(jObject) {
                    @Override
                    public SimpleUser parse(final JSONObject jObject)
                            throws DataParseException {
                        return new SimpleUser(jObject);
                    }
                };
            }
        });
    }

    /**
     * 得到组团队的详细信息
     * 
     * @param groupurlidstr 组团队号
     */
    private void getGroupdetail(final String groupurlidstr) {
        // The request goes through getDataFromServer_OAuth, not getDataFromServer, and its reply
        // is handled under request id 135.
        final String getgroupinfoTools = addCompanyWebService("node");
        final HashMap<String, String> params = new HashMap<String, String>();
        try {
            int groupid = Integer.parseInt(groupurlidstr);
            // The scanned group code is offset by 10000 before sending; for example, code 10025 is
            // sent as id "25". If parsing fails, the params stay empty and the request is still
            // sent.
            groupid = groupid - 10000;
            params.put("id", String.valueOf(groupid));
            params.put("dx_get", "1");
        } catch (final NumberFormatException e) {
        }

        getDataFromServer_OAuth(new HttpRequest(135,
                getgroupinfoTools, params) {

            @Override
            public Object parse(final JSONObject jObject)
                    throws DataParseException {
                return new GResult<Group>(jObject) {
                    @Override
                    public Group parse(final JSONObject jObject)
                            throws DataParseException {
                        return new Group(jObject);
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerSucess(final HttpRequest request,
                                        final BaseResult result) {

        // Dispatches on the id given when each HttpRequest was built. The search (113) and group
        // (135) cases open a detail page and finish this activity. An empty list shows a toast and
        // keeps this screen.
        switch (request.getId()) {
            case 111:
                ToastUtil.showToast(mappContext, "已成功发送请求!");
                break;

            case 132:
                ToastUtil.showToast(mappContext, "已成功发送申请!");
                break;
            case 113:
                // The cast matches the MResult that searchpersion's parse returns for id 113.
                final ArrayList<SimpleUser> searchlist = ((MResult<SimpleUser>) result)
                        .getObjects();
                if (searchlist != null && searchlist.size() > 0) {
                    // Only the first match is used, even when the search returns several users.
                    final SimpleUser userinfo = searchlist.get(0);
                    // An is_added value of 1 opens HomePageActivity with profile extras. Any other
                    // value opens HomePageActivity2, which also gets the city and a source label
                    // with fromtype 3.
                    if (userinfo.getis_added() == 1) {
                        final Intent userinfointent = new Intent(mappContext,
                                HomePageActivity.class);
                        userinfointent.putExtra("useravatorstr",
                                userinfo.getAvatar());
                        userinfointent.putExtra("useravatar_large",
                                userinfo.getAvatar_large());
                        userinfointent.putExtra("usernamestr",
                                userinfo.getNickname());
                        userinfointent.putExtra("useridstr",
                                userinfo.getClient_id());
                        userinfointent
                                .putExtra("usercode", userinfo.getusercode());
                        userinfointent.putExtra("usermobile",
                                userinfo.getmobile());
                        userinfointent.putExtra("userjob",
                                userinfo.getjob());
                        userinfointent.putExtra("usercompany",
                                userinfo.getcompany());
                        startActivity(userinfointent);
                    } else {
                        final Intent userinfointent = new Intent(mappContext,
                                HomePageActivity2.class);
                        userinfointent.putExtra("useravatorstr",
                                userinfo.getAvatar());
                        userinfointent.putExtra("useravatar_large",
                                userinfo.getAvatar_large());
                        userinfointent
                                .putExtra("usernamestr", userinfo.getNickname());
                        userinfointent
                                .putExtra("usernicknamestr", userinfo.getNickname());
                        userinfointent.putExtra("useridstr",
                                userinfo.getClient_id());
                        userinfointent
                                .putExtra("usercode", userinfo.getusercode());
                        userinfointent.putExtra("usermobile",
                                userinfo.getmobile());
                        userinfointent.putExtra("userposition",
                                 userinfo.getcity_name());
                        userinfointent.putExtra("fromstr", "扫一扫");
                        userinfointent.putExtra("fromtype", 3);
                        startActivity(userinfointent);
                    }
                    finish();
                } else {
                    ToastUtil.showToast(mappContext, "没找到相关人员!");
                }
                break;
            case 135:
                // This local list shadows the groupList field; the locally stored groups are not
                // changed here.
                final ArrayList<Group> groupList = ((GResult<Group>) result)
                        .getObjects();
                if (groupList != null && groupList.size() > 0) {
                    final Group group = groupList.get(0);
                    // A group that is already added opens GroupHomePageActivity with the whole
                    // Group object as a single extra. Otherwise GroupPageActivity2 receives the
                    // fields one by one, plus fromtype 3.
                    if (group.getis_added() == 1) {
                        final Intent groupinfointent = new Intent(mappContext,
                                GroupHomePageActivity.class);
                        groupinfointent.putExtra("groupinfo", group);
                        startActivity(groupinfointent);
                    } else {
                        final Intent groupinfointent = new Intent(mappContext,
                                GroupPageActivity2.class);
                        groupinfointent.putExtra("groupavatorstr",
                                group.getgroup_avatar());
                        groupinfointent.putExtra("groupnamestr",
                                group.getNickname());
                        groupinfointent.putExtra("groupidstr",
                                group.getGroup_id());
                        groupinfointent.putExtra("groupcode",
                                group.getGroup_usercode());
                        groupinfointent.putExtra("grouppositionstr",
                                group.getlocation());
                        groupinfointent.putExtra("groupavatar_large",
                                group.getgroup_avatar_large());

                        groupinfointent.putExtra("type",
                                group.getGroup_type());
                        groupinfointent.putExtra("company_id",
                                group.getCompany_id());
                        groupinfointent.putExtra("parent_id",
                                group.getParent_id());
                        groupinfointent.putExtra("fromstr", "扫一扫");
                        groupinfointent.putExtra("fromtype", 3);

                        startActivity(groupinfointent);
                    }
                    finish();
                } else {
                    ToastUtil.showToast(mappContext, "没找到相关人员!");
                }
                break;

        }
    }

    /**
     * Listener for the open-URL dialog: the first button only writes a log line, and the second
     * opens qrcodestr with an ACTION_VIEW intent.
     */
    private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {

        @Override
        public void sel_button_1() {
            log_w("sel_button_1");

        }

        @Override
        public void sel_button_2() {
            // The action string is the value of Intent.ACTION_VIEW, so the system picks an app,
            // such as a browser, that handles the scanned URL.
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(qrcodestr));
            startActivity(intent);
        }
    };

    @Override
    public void callBackForServerFailed(final HttpRequest request,
                                        final BaseResult result) {

        // For each of the four request ids, a failure shows the server's message from the result
        // in a toast; the screen stays open.
        switch (request.getId()) {
            case 111:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;

            case 132:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
            case 113:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
            case 135:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;

        }
    }

    @Override
    protected void callBeforeDataBack(final HttpRequest request) {
        // Each of the four request ids shows the same wait dialog, and callAfterDataBack cancels
        // it for the same ids, so the two switches must list matching ids.
        switch (request.getId()) {
            case 111:
                showProgressDialog("请稍后");
                break;
            case 132:
                showProgressDialog("请稍后");
                break;
            case 113:
                showProgressDialog("请稍后");
                break;
            case 135:
                showProgressDialog("请稍后");
                break;
        }

    }

    @Override
    protected void callAfterDataBack(final HttpRequest request) {
        switch (request.getId()) {
            case 111:
                cancelProgressDialog();
                break;
            case 132:
                cancelProgressDialog();
                break;
            case 113:
                cancelProgressDialog();
                break;
            case 135:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

}
