/*
 * Shows the result of looking up either one person or one team and offers to add it. getExras
 * reads a search string and a mode, and onCreate uses the mode to pick the request. Mode 1
 * searches users through the system service (request 113). Mode 2 fetches a team node by its
 * number (request 135). callBackForServerSucess takes the first hit and fills a shared card layout
 * through showuserinfo or showgroupinfo, or shows a not-found text. Tapping the card opens a
 * profile page chosen by whether the person or team is already added. The add button opens
 * VerifyPersionActivity.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class AddActivity extends BaseCompatActivity {
    // title
    private ImageButton back;
    /**
     * Right title button, hidden in setListener because this screen has no right-hand action.
     */
    private Button right;

    private TextView title;
    /**
     * havein is the "already added" label and swaps visibility with add_btn; name and usercode are
     * the card's two text lines.
     */
    private TextView havein,name,usercode;
    TextView avatar_name;
    //qrocde
    private String phonestr;
    /**
     * 1 means user search and 2 means team lookup; getExras defaults it to 1 when the extra is
     * absent.
     */
    private int search_type;
    //
    private ImageButton add_btn;
    /**
     * txtlay shows a plain message and member_lay shows the result card; each show method makes
     * one visible and hides the other.
     */
    private LinearLayout txtlay;
    private View member_lay;
    private ImageView avatar;
    ImageView color_img;
    private TextView codetxt;
    private GroupListDBClient mGroupClient;
    private ArrayList<Group> groupList;

    /**
     * Coloured circle with name text, shown in place of the avatar image when a user has no
     * avatar.
     */
    View color_avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        // Depends on phonestr and search_type already being filled by getExras; any mode other
        // than 1 or 2 sends no request and leaves the layout as inflated.
        if (search_type == 1) {
            searchpersion(phonestr);
        } else if (search_type == 2) {
            getGroupdetail(phonestr);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void findView() {
        // title
        back = (ImageButton) findViewById(R.id.button_title_left);//返回
        right = (Button) findViewById(R.id.button_title_right);//右按钮
        title = (TextView) findViewById(R.id.text_title);//title
        txtlay = (LinearLayout) findViewById(R.id.txtlay);
        codetxt = (TextView) findViewById(R.id.codetxt);
        member_lay = findViewById(R.id.member_lay);
        avatar = (ImageView) findViewById(R.id.list_member_img);
        add_btn = (ImageButton) findViewById(R.id.add_btn);
        havein = (TextView) findViewById(R.id.havein);
        name = (TextView) findViewById(R.id.list_member_name);
        usercode = (TextView) findViewById(R.id.list_member_id);
        color_avatar = findViewById(R.id.color_avatar);
        color_img = (ImageView) findViewById(R.id.color_img);
        avatar_name = (TextView) findViewById(R.id.avatar_name);
    }


    @Override
    protected void getExras() {
        phonestr = mIntent.getStringExtra("phonestr");
        search_type = mIntent.getIntExtra("search_type", 1);//1.搜索用户资料 2.获取团队资料
    }

    @Override
    protected void setListener() {
        title.setText("添加");
        right.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected boolean onKeyBack() {
        // Returning false here and in onKeyMenu leaves the back and menu keys to the base class's
        // default handling.
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Swaps the result card for a text message, used when a lookup finds nothing or fails.
     */
    private void showqrocdetxt(String strmsg) {
        member_lay.setVisibility(View.GONE);
        txtlay.setVisibility(View.VISIBLE);
        codetxt.setText(strmsg);
    }

    /**
     * Added users (is_added 1) open HomePageActivity with contact details such as job and company.
     * Everyone else opens HomePageActivity2 with city, a source label and fromtype 8.
     */
    private void gotohomepage(SimpleUser _com_user) {
        if (_com_user.getis_added() == 1) {
            Intent intent = new Intent(mappContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", _com_user.getAvatar());
            intent.putExtra("useravatar_large", _com_user.getAvatar_large());
            intent.putExtra("usernamestr", _com_user.getNickname());
            intent.putExtra("useridstr", _com_user.getClient_id());
            intent.putExtra("usercode", _com_user.getusercode());
            intent.putExtra("usermobile", _com_user.getmobile());
            intent.putExtra("userjob", _com_user.getjob());
            intent.putExtra("usercompany", _com_user.getcompany());
            startActivity(intent);
        } else {
            Intent intent = new Intent(mappContext, HomePageActivity2.class);
            intent.putExtra("useravatorstr", _com_user.getAvatar());
            intent.putExtra("useravatar_large", _com_user.getAvatar_large());
            intent.putExtra("usernamestr", _com_user.getNickname());
            intent.putExtra("usernicknamestr", _com_user.getNickname());
            intent.putExtra("useridstr", _com_user.getClient_id());
            intent.putExtra("usercode", _com_user.getusercode());
            intent.putExtra("usermobile", _com_user.getmobile());
            intent.putExtra("userposition", _com_user.getcity_name());
            intent.putExtra("fromstr", "搜索");
            intent.putExtra("fromtype", 8);
            startActivity(intent);
        }
    }

    /**
     * Binds the card for a user; the click listener captures this user, so each new result
     * replaces the previous target.
     */
    private void showuserinfo(final SimpleUser _com_user) {
        member_lay.setVisibility(View.VISIBLE);
        txtlay.setVisibility(View.GONE);
        member_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotohomepage(_com_user);
            }
        });
        loadImageround(_com_user.getAvatar(), avatar);
        if (!isNull(_com_user.getAvatar())) {
            loadImageround(_com_user.getAvatar(), avatar);
            color_avatar.setVisibility(View.GONE);
        } else {
            avatar.setVisibility(View.INVISIBLE);
            color_avatar.setVisibility(View.VISIBLE);

            // 无头像时按号码末位选择背景色
            String str_color = _com_user.getusercode();
            if (isNull(str_color)) {
                str_color = _com_user.getmobile();
            }
            if (isNull(str_color)) {
                str_color = _com_user.getClient_id();
            }
            // Only the last character picks the colour, e.g. code "10237" gives "7" and bg_oval_7.
            // A non-digit makes parseInt throw, and a value outside 0-9 would hit default and keep
            // the old image.
            String end_num = str_color.substring(str_color.length() - 1);
            int avatar_index = Integer.parseInt(end_num);

            String finalStr = "";

            switch (avatar_index) {
                case 0:
                    color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    color_img.setImageResource(R.drawable.bg_oval_2);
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
                default:
                    break;

            }

            // The circle shows the last two characters of the nickname, e.g. "abcd" becomes "cd";
            // names of two characters or fewer are shown whole.
            int finalNameL = _com_user.getNickname().length();
            if (finalNameL > 2) {
                finalStr = _com_user.getNickname().substring(finalNameL - 2);
            } else {
                finalStr = _com_user.getNickname();
            }
            avatar_name.setText(finalStr);

        }
        // Only is_added 0 shows the add button; any other value is treated as already added.
        if (_com_user.getis_added() == 0) {
            add_btn.setVisibility(View.VISIBLE);
            havein.setVisibility(View.GONE);
            // The user is stored as the button's tag, and the listener reads it back from the
            // clicked view.
            add_btn.setTag(_com_user);
            add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleUser _co_user = (SimpleUser) view.getTag();
                    inviteToTeam(false, _co_user.getClient_id());
                }
            });
        } else {
            add_btn.setVisibility(View.GONE);
            havein.setVisibility(View.VISIBLE);
        }
        name.setText(_com_user.getNickname());
        usercode.setText("盯盯号:" + _com_user.getusercode());
    }

    /**
     * Added teams open GroupHomePageActivity with the whole Group as an extra. Others open
     * GroupPageActivity2 with separate fields, a source label and fromtype 4.
     */
    private void gotogrouphomepage(Group _com_group) {
        if (_com_group.getis_added() == 1) {
            Intent intent = new Intent(mappContext, GroupHomePageActivity.class);
            intent.putExtra("groupinfo", _com_group);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mappContext, GroupPageActivity2.class);
            intent.putExtra("groupavatorstr", _com_group.getgroup_avatar());
            intent.putExtra("groupnamestr", _com_group.getNickname());
            intent.putExtra("groupidstr", _com_group.getGroup_id());
            intent.putExtra("groupcode", _com_group.getGroup_usercode());
            intent.putExtra("groupavatar_large", _com_group.getgroup_avatar_large());
            intent.putExtra("grouppositionstr", _com_group.getlocation());
            intent.putExtra("fromstr", "搜索");
            intent.putExtra("fromtype", 4);
            startActivity(intent);

        }

    }

    private void showgroupinfo(final Group _com_group) {
        member_lay.setVisibility(View.VISIBLE);
        txtlay.setVisibility(View.GONE);
        member_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotogrouphomepage(_com_group);
            }
        });
        // team_image is passed as the placeholder for teams without an avatar; teams have no
        // colour-circle fallback.
        loadImageround(_com_group.getgroup_avatar(), R.drawable.team_image, avatar);
        // The team check is the inverse of the user one: only is_added 1 counts as added, and any
        // other value shows the add button.
        if (_com_group.getis_added() == 1) {
            add_btn.setVisibility(View.GONE);
            havein.setVisibility(View.VISIBLE);
        } else {
            add_btn.setVisibility(View.VISIBLE);
            havein.setVisibility(View.GONE);
            add_btn.setTag(_com_group);
            add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Group _co_group = (Group) view.getTag();
                    inviteToTeam(true, _co_group.getGroup_id());
                }
            });
        }
        name.setText(_com_group.getNickname());
        usercode.setText("团队号:" + _com_group.getGroup_usercode());
    }

    /**
     * bgroup tells VerifyPersionActivity whether _uid is a team id or a user's client id; origin 4
     * marks the request as coming from this screen.
     */
    public void inviteToTeam(boolean bgroup, String _uid) {
        Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
        intent.putExtra("bgroup", bgroup);
        intent.putExtra("uid", _uid);
        intent.putExtra("origin", 4); //来源
        startActivity(intent);
    }

    /**
     * 通过手机号码搜索用户信息
     *
     * @param _phone
     */
    private void searchpersion(String _phone) {
        // Asks for the first page ("0") of users matching the keyword; only the first hit is later
        // shown.
        String Url = addSysWebService("system_service.php?action=get_user_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("keyword", _phone);
        params.put("page", "0");

        getDataFromServer(new HttpRequest(113, Url, params) {

            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                // MResult parses the list in the response and builds each entry as a SimpleUser.
                return new MResult<SimpleUser>(jobject) {
                    @Override
                    public SimpleUser parse(JSONObject json) throws DataParseException {
                        return new SimpleUser(json);
                    }
                };
            }
        });

    }

    /**
     * 获取团队详情（团队号减去10000为节点id）
     */
    private void getGroupdetail(String _groupid) {
        // As the existing comment notes, the team number is offset by 10000, e.g. "10025" becomes
        // node id "25".
        String str_url = addCompanyWebService("node");
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("id", String.valueOf(Integer.parseInt(_groupid) - 10000));
            params.put("dx_get", "1");
        } catch (NumberFormatException e) {
        }
        // Uses the OAuth request path, unlike the user search, and parses the reply through
        // GResult into Group objects.
        getDataFromServer_OAuth(new HttpRequest(135, str_url, params) {

            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                return new GResult<Group>(jobject) {
                    @Override
                    public Group parse(JSONObject json) throws DataParseException {
                        return new Group(json);
                    }

                };
            }
        });
    }


    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        // Dispatches on the request id given when each request was built: 113 user search, 135
        // team lookup; 111 and 132 only show a confirmation toast.
        switch (request.getId()) {
            case 113:
                MResult<SimpleUser> userResult = (MResult<SimpleUser>) result;
                ArrayList<SimpleUser> memberList = userResult.getObjects();
                // A null or empty list falls through to the not-found text, the same text a failed
                // request shows.
                if (memberList != null && memberList.size() > 0) {
                    // 显示，获取用户资料
                    SimpleUser _com_user = memberList.get(0);
                    showuserinfo(memberList.get(0));
                } else {
                    // 没找到相关用户!
                    showqrocdetxt("没找到相关人员!");
                }
                break;
            case 135:
                GResult<Group> tResult = (GResult<Group>) result;
                ArrayList<Group> groupList = tResult.getObjects();
                if (groupList != null && groupList.size() > 0) {
                    Group _com_group = groupList.get(0);
                    showgroupinfo(groupList.get(0));
                } else {
                    // 没找到相关团队!
                    showqrocdetxt("没找到相关团队!");
                }
                break;
            case 111:
                ToastUtil.showToast(mappContext, "已成功发送请求!");
                break;
            case 132:
                ToastUtil.showToast(mappContext, "已成功发送申请!");
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // A failed lookup shows the same not-found text as an empty result. Cases 111 and 132 show
        // the server's message instead.
        switch (request.getId()) {
            case 113:
                showqrocdetxt("没找到相关人员!");
                break;
            case 135:
                showqrocdetxt("没找到相关团队!");
                break;
            case 111:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
            case 132:
                ToastUtil.showToast(mappContext, result.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Each listed request id opens the same progress dialog, and callAfterDataBack closes it
        // for the same ids; other ids get no dialog.
        switch (request.getId()) {
            case 113:
                showProgressDialog("请稍后");
                break;
            case 135:
                showProgressDialog("请稍后");
                break;
            case 111:
                showProgressDialog("请稍后");
                break;
            case 132:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 113:
                cancelProgressDialog();
                break;
            case 135:
                cancelProgressDialog();
                break;
            case 111:
                cancelProgressDialog();
                break;
            case 132:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }


}
