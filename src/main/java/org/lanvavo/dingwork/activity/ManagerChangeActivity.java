/*
 * Lists the user's workmates so that one can be picked either to be added as a manager or to
 * receive a current manager's role, and returns the picked user's details to the caller with
 * RESULT_OK. getClientList loads the list. The success callback removes the current managers from
 * it and binds the rest to TeamMemberListAdapter, and the search box narrows the rows through
 * filterData. Tapping a row's add or transfer control stores the user in sel_user and opens a
 * confirmation dialog, whose OK button sends Addmanager or changemanager. The three requests carry
 * ids 38, 105 and 106, and every callback switches on those ids.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.TeamMemberListAdapter;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class ManagerChangeActivity extends BaseActivity {

    private ImageButton back;
    private TextView title;
    private ImageButton setting;


    private String teamId;

    private String teamName;

    private TextView emptyview;

    private EditText exittxt;

    // 用户列表
    private ArrayList<SimpleUser> userList;

    private TeamMemberListAdapter adapter;

    /**
     * Shows whichever list the adapter currently holds, either the full userList or the filtered
     * copy.
     */
    private XtomListView userListView;

    /**
     * Set by filterData to true while a non-empty filter is applied; nothing shown here reads it
     * back.
     */
    private boolean showfilter = false;
    private ArrayList<SimpleUser> filterDateList;

    private boolean noData;

    private ProgressBar progressbar;

    /**
     * Taken from the "list_type" extra. 2 gives the add-manager title, 3 gives the transfer title,
     * and the value is also passed to the adapter.
     */
    private int list_type = 0;
    /**
     * Ids of the current managers from the "managerid" extra. The list callback and changemanager
     * both read it, so it must be set before either runs.
     */
    private ArrayList<String> manageridlist;
    /**
     * Position in manageridlist of the manager whose role is being transferred; defaults to 0.
     */
    private int from_index;
    /**
     * Row user chosen by the last add or transfer tap. The dialogs and the success callbacks read
     * it.
     */
    SimpleUser sel_user;
    /**
     * Only the most recently created confirmation dialog; a new tap replaces the reference.
     */
    AlertDialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myteam);
        super.onCreate(savedInstanceState);
        getClientList();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and its reference dropped so it does not outlive the activity.
        if (dlg != null && dlg.isShowing())
            dlg.dismiss();
        dlg = null;
        super.onDestroy();
    }

    private boolean isAdmin;

    /**
     * Posts the session token plus the last stored latitude and longitude from preferences. The
     * response is parsed into an MResult of SimpleUser and handled under id 38.
     */
    public void getClientList() {
        String url = addSysWebService("system_service.php?action=get_workmate_data");

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("token", getCurrentUser().getToken());

        String lastlat = PreferenceUtil.getString2(mappContext, "lastlat");
        String lastlng = PreferenceUtil.getString2(mappContext, "lastlng");

        // A missing coordinate is sent as "0", so the request always carries both lat and lng.
        if (isNull(lastlng)) {
            maps.put("lng", "0");
        } else {
            maps.put("lng", lastlng);
        }
        if (isNull(lastlat)) {
            maps.put("lat", "0");
        } else {
            maps.put("lat", lastlat);
        }
        getDataFromServer(new HttpRequest(38, url, maps) {

            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new MResult<SimpleUser>(object) {
                    @Override
                    public SimpleUser parse(JSONObject object)
                            throws DataParseException {
                        return new SimpleUser(object);
                    }
                };
            }
        });
    }
    /**
     * Asks the server to make Uid an admin. On success (id 105) the activity returns sel_user to
     * the caller and finishes.
     */
    final void Addmanager(String Uid) {
        String url = addSysWebService("system_service.php?action=add_admin");

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("token", getCurrentUser().getToken());

        maps.put("admin_uid", Uid);
        getDataFromServer(new HttpRequest(105, url, maps) {

            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new MResult<BaseResult>(object) {

                    @Override
                    public BaseResult parse(JSONObject object) throws DataParseException {

                        return new BaseResult(object);
                    }
                };
            }
        });
    }
    /**
     * Transfers the role from manageridlist.get(from_index) to Uid. from_index must be a valid
     * position in that list or the get throws before anything is sent.
     */
    final void changemanager(String Uid) {
        String url = addSysWebService("system_service.php?action=change_admin");

        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("token", getCurrentUser().getToken());
        maps.put("from_uid", manageridlist.get(from_index));
        maps.put("to_uid", Uid);
        getDataFromServer(new HttpRequest(106, url, maps) {

            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new MResult<BaseResult>(object) {

                    @Override
                    public BaseResult parse(JSONObject object) throws DataParseException {

                        return new BaseResult(object);
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerSucess(HttpRequest task, BaseResult result) {

        // Request ids tie each response back to the call that made it: 38 is the list, 105 is add,
        // 106 is transfer.
        switch (task.getId()) {
            case 38: {
                userList = ((MResult<SimpleUser>) result).getObjects();
                // positions of up to three current managers, removed from the selectable list
                int[] index = new int[]{-1, -1, -1};
                // Each user is checked against every manager id. A match fills the first free
                // slot, and continue moves on to the next id. Once all three slots are taken, the
                // break stops checking further ids for that user, and any later matches stay in
                // the list. Example: managers [a, b] and users [x, a, y, b] give index {1, 3, -1}.
                for (int i = 0; i < userList.size(); i++) {
                    SimpleUser user = userList.get(i);
                    for (String y : manageridlist) {
                        if (user.getClient_id().equals(y)) {
                            if (index[0] < 0) {
                                index[0] = i;
                                continue;
                            }
                            if (index[1] < 0) {
                                index[1] = i;
                                continue;
                            }
                            if (index[2] >= 0) {
                                break;
                            }
                            index[2] = i;
                        }
                    }
                }
                // Indices are recorded in ascending order, so removing the highest first keeps the
                // lower ones valid. With {1, 3, -1}, removing 3 and then 1 leaves [x, y].
                if (index[2] >= 0)
                    userList.remove(index[2]);
                if (index[1] >= 0)
                    userList.remove(index[1]);
                if (index[0] >= 0)
                    userList.remove(index[0]);
                if ((userList != null) && (userList.size() != 0)) {
                    // The adapter holds userList itself, and both tap listeners are attached so
                    // rows can trigger the add or transfer dialogs.
                    adapter = new TeamMemberListAdapter(this, userList, userListView, list_type);
                    userListView.setAdapter(adapter);
                    adapter.setaddlisener(addlistener);
                    adapter.setzhuanlisener(changelistener);
                } else {
                    // 数据为空的处理逻辑
                    emptyview.setVisibility(View.VISIBLE);
                    userListView.setVisibility(View.GONE);
                }

                break;
            }
            case 105: {
                ToastUtil.showToast(mappContext, "添加成功!");
                // sel_user is the user whose row was clicked, set by addlistener before the dialog
                // opened. Its id, name and avatars go back to the caller with RESULT_OK.
                mIntent.putExtra("uid", sel_user.getClient_id());
                mIntent.putExtra("uname",sel_user.getNickname());
                mIntent.putExtra("uavator", sel_user.getAvatar());
                mIntent.putExtra("uavator_large", sel_user.getAvatar_large());
                ManagerChangeActivity.this.setResult(RESULT_OK, mIntent);
                ManagerChangeActivity.this.finish();

                break;
            }
            // The same hand-back as case 105, but after a transfer; the caller receives the new
            // manager's id, name and both avatar URLs.
            case 106: {
                ToastUtil.showToast(mappContext, "转让成功!");
                mIntent.putExtra("uid", sel_user.getClient_id());
                mIntent.putExtra("uname",sel_user.getNickname());
                mIntent.putExtra("uavator", sel_user.getAvatar());
                mIntent.putExtra("uavator_large", sel_user.getAvatar_large());
                ManagerChangeActivity.this.setResult(RESULT_OK, mIntent);
                ManagerChangeActivity.this.finish();

                break;
            }


            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest task, BaseResult result) {
        // Every failure only shows the server's message. The list stays as it was, and after a
        // failed add or transfer the user can try again.
        switch (task.getId()) {
            case 38:{
                ToastUtil.showToast(ManagerChangeActivity.this, result.getMsg());
                break;
            }

            case 105:
            case 106:
                ToastUtil.showToast(ManagerChangeActivity.this, result.getMsg());
                break;
            default:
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

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        setting = (ImageButton) findViewById(R.id.button_title_right);
        userListView = (XtomListView) findViewById(R.id.teammember_listview);
        progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
        emptyview = (TextView) findViewById(R.id.emptyview);
        exittxt = (EditText) findViewById(R.id.exittxt);

    }

    @Override
    protected void getExras() {
        // Team id and name come from the extras when "teamId" is present; otherwise they come from
        // the logged-in user. The name is used as the title only when list_type is neither 2 nor
        // 3.
        if (!isNull(mIntent.getStringExtra("teamId"))) {
            teamId = mIntent.getStringExtra("teamId");
            teamName = mIntent.getStringExtra("teamName");
        } else {
            User user = getCurrentUser();
            teamId = user.getTeamid();
            teamName = user.getTeamname();
        }
        list_type = mIntent.getIntExtra("list_type", 0);
        manageridlist = mIntent.getStringArrayListExtra("managerid");
        from_index = mIntent.getIntExtra("index", 0);

    }

    @Override
    protected void setListener() {
        // The title reflects the mode: adding a manager (2), transferring the role (3), or
        // otherwise the team name.
        if(list_type==2)
            title.setText(R.string.add_guaili);
        else if(list_type==3)
            title.setText(R.string.zhuan_guanli);
        else
        title.setText(teamName);
        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerChangeActivity.this, AdminTeamMagActivity.class);
                startActivity(intent);
            }
        });
        // Back starts FirstPageActivity rather than just closing this screen.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FirstPageActivity.class);
                startActivity(intent);
            }
        });
        exittxt.addTextChangedListener(watcher);
        // The whole list arrives in one response, so load-more is turned off and marked finished.
        userListView.loadmoreFinished();
        userListView.setLoadmoreable(false);
        setting.setVisibility(View.GONE);
        emptyview.setText("没有人员可选!");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest task) {
        // While the list loads, the list is hidden behind the progress bar. Add and transfer show
        // a modal progress dialog instead, which blocks further taps until the reply comes back.
        switch (task.getId()) {
            case 38: {
                userListView.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                break;
            }
            case 105:
            case 106:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest task) {
        // Undoes exactly what callBeforeDataBack did for the same id.
        switch (task.getId()) {
            case 38: {
                userListView.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                break;
            }
            case 105:
            case 106:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Every keystroke runs filterData again on the full text of the box.
     */
    final private TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            filterData(s.toString());

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Works on a fresh list each time and never changes userList, so clearing the box restores
     * every row. A user matches when the nickname contains the text (case-sensitive) or the
     * lowercased charindex starts with the lowercased text. Example: typing "Zh" matches charindex
     * "zhang" because "zh" is a prefix of it.
     */
    final void filterData(String filterStr) {
        if (emptyview.getVisibility() != View.VISIBLE && userList != null) {
            filterDateList = new ArrayList<SimpleUser>();
            filterDateList.clear();
            // An empty filter hands userList itself back to the adapter instead of a copy.
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = userList;
                showfilter = false;
            } else {
                for (SimpleUser sortModel : userList) {
                    String nick = sortModel.getNickname();
                    String key = sortModel.getCharindex().toLowerCase();
                    if (nick.indexOf(filterStr.toString()) != -1
                            || key.startsWith(filterStr.toString().toLowerCase())) {
                        filterDateList.add(sortModel);
                    }
                }
                showfilter = true;
            }
            // The adapter is null until the first list response binds it, so text typed earlier
            // only builds the list.
            if (adapter != null) {
                adapter.setList(filterDateList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The dialog must be shown before getWindow().setContentView, because the custom layout
     * replaces the window's content. Only the nickname is tinted.
     */
    protected void adddialog() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();

        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my);
        TextView title = (TextView) window.findViewById(R.id.title);
        TextView content = (TextView) window.findViewById(R.id.msg);
        title.setText("添加管理员");
        String qun_name = sel_user.getNickname();
        String qun_header = "确定要添加 ";
        String qun_footer = " 为管理员?";
        String str = qun_header + qun_name + qun_footer;
        int n = qun_name.length();
        SpannableString ss = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff49c3c8);
        // Offset 6 is the length of qun_header, so the span starts right after it. For a nickname
        // "Li" (n = 2) the tinted range is 6 to 8.
        ss.setSpan(colorSpan, 6, 6 + n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(ss);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the request so that only the progress dialog is
                // on screen while it runs.
                dlg.dismiss();
                Addmanager(sel_user.getClient_id());

            }
        });
    }

    /**
     * Same construction as adddialog, but the confirmation sends changemanager for sel_user.
     */
    protected void zhuandialog() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();

        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my);
        TextView title = (TextView) window.findViewById(R.id.title);
        TextView content = (TextView) window.findViewById(R.id.msg);
        title.setText("转让管理员");
        String qun_name = sel_user.getNickname();
        String qun_header = "确定要将管理员身份转让给 ";
        String qun_footer = " ?";
        String str = qun_header + qun_name + qun_footer;
        int n = qun_name.length();
        SpannableString ss = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff49c3c8);
        // Offset 13 is the length of the transfer header, spaces included. A nickname of length 3
        // is tinted from 13 to 16.
        ss.setSpan(colorSpan, 13, 13 + n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(ss);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                changemanager(sel_user.getClient_id());

            }
        });
    }
    /**
     * The adapter must tag each row's transfer control with its SimpleUser. That tag becomes
     * sel_user, which both the dialog text and the success callback read later.
     */
    private View.OnClickListener changelistener = new View.OnClickListener() {

        public void onClick(View v) {
            sel_user = ((SimpleUser) v.getTag());
            zhuandialog();
        }

    };
    /**
     * Works like changelistener, but opens the add dialog; the tag must also be the row's
     * SimpleUser.
     */
    private View.OnClickListener addlistener = new View.OnClickListener() {

        public void onClick(View v) {
            sel_user = ((SimpleUser) v.getTag());
            adddialog();
        }

    };
}
