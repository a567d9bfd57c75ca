/*
 * Base activity for group and department info screens. It holds the group id, the group details,
 * the user's role and local database clients, and turns confirmed leave or dissolve actions into
 * server requests plus local cleanup. listdialog_2 asks for confirmation and, by type and role,
 * sends request 342 (leave department), 242 (dissolve team) or 127 (leave team). The success
 * handler for these ids, and for 327 and 326, broadcasts the removal, deletes cached rows, returns
 * RESULT_OK with a type tag and finishes. Subclasses fill the fields in getExras and must call
 * super.setListener before responses arrive, since the handlers use the DB clients it creates.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.RecentDbClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.GroupAuth;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class GroupInfoBaseActivity extends BaseCompatActivity {

    /**
     * Confirmation dialog from listdialog_2, kept as a field so its button listeners can dismiss
     * it.
     */
    protected AlertDialog dlg;

    /**
     * A value of 1 selects the department wording and action in listdialog_2; any other value
     * selects leaving or dissolving the team.
     */
    public int type;
    protected ArrayList<SimpleUser> userList;

    protected String groupid;
    protected Group groupinfo;
    protected String role;
    /**
     * Filled from the first object of a 179 response.
     */
    protected GroupAuth groupauth;

    protected GroupListDBClient mGroupClient;// 工作群DB组件类
    protected AllUserDBClient alluserdb;

    private LocalBroadcastManager broadcastManager;

    @Override
    protected void findView() {
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        // Both clients are bound to the application context, and alluserdb is also scoped to the
        // current user's id.
        mGroupClient = GroupListDBClient.get(mappContext);
        alluserdb = AllUserDBClient.get(mappContext, getCurrentUser().getId());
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
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            // The progress dialog is shown only for the leave and dissolve requests; other ids
            // show nothing at this level.
            case 127:
            case 242:
            case 342:
                showProgressDialog("请稍候");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 127:
            case 242:
            case 342:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Empty, so failures of the leave and dissolve requests give no feedback unless a subclass
     * handles their ids.
     */
    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult data) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult data) {

        // Ids without a case fall through and are ignored, since there is no default branch.
        switch (request.getId()) {

            // 获取组权限
            case 179: {
                groupauth = ((MResult<GroupAuth>) data).getObjects()
                        .get(0);
                break;
            }

            // 退出团队或部门
            case 127:
            case 342: {
                send_del_broadcast();
                // The toast text depends on the request: team leave (127) or department leave
                // (342).
                ToastUtil.showToast(mappContext, request.getId() == 127 ? R.string.quit_team_ok : R.string.quit_success);
                // Only leaving a team removes the group list row and its recent-conversation
                // entry. Both cases remove the current user from the group's member cache.
                if (request.getId() == 127) {
                    mGroupClient.delete(groupinfo, getCurrentUser().getId());
                    RecentDbClient.get(this, getCurrentUser().getId()).delete(
                            groupinfo.getGroup_id(), true,getCurrentUser().getId());
                }
                String meuserid = getCurrentUser().getId();
                AllUserDBClient
                        .get(mappContext, meuserid)
                        .deleteFromGroup(meuserid, meuserid,
                                groupinfo.getGroup_id());

                // Notifies local receivers registered for the workgroup.changed action.
                Intent intent = new Intent("org.lanvavo.dingwork.workgroup.changed");
                LocalBroadcastManager.getInstance(GroupInfoBaseActivity.this)
                        .sendBroadcast(intent);
                // The caller receives type quit_team and quit_team=true in a result intent built
                // on mIntent.
                Bundle bu = new Bundle();
                bu.putString("type", "quit_team");
                mIntent.putExtras(bu);
                mIntent.putExtra("quit_team", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            }

            case 327: {
                // Handled like team leave, but the member cache is not touched and no
                // workgroup.changed broadcast is sent.
                send_del_broadcast();
                ToastUtil.showToast(mappContext, R.string.quit_success);
                mGroupClient.delete(groupinfo, getCurrentUser().getId());
                RecentDbClient.get(this, getCurrentUser().getId()).delete(
                        groupinfo.getGroup_id(), true,getCurrentUser().getId());
                Bundle bu1 = new Bundle();
                bu1.putString("type", "quit_team");
                mIntent.putExtras(bu1);
                mIntent.putExtra("quit_team", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            }

            // 解散组
            case 242: {
                // Dissolving first calls the application's removegroupafter with the group id. It
                // then does the same cleanup as team leave, but tags the result remove_team.
                getApplicationContext().removegroupafter(groupinfo.getGroup_id());
                send_del_broadcast();

                ToastUtil.showToast(mappContext, "解散成功");
                mGroupClient.delete(groupinfo, getCurrentUser().getId());
                RecentDbClient.get(this, getCurrentUser().getId()).delete(
                        groupinfo.getGroup_id(), true,getCurrentUser().getId());
                Bundle bu2 = new Bundle();
                bu2.putString("type", "remove_team");
                mIntent.putExtras(bu2);
                mIntent.putExtra("quit_team", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            }

            case 326: {
                // Handled exactly like 242.
                getApplicationContext().removegroupafter(groupinfo.getGroup_id());
                send_del_broadcast();

                ToastUtil.showToast(mappContext, "解散成功");
                mGroupClient.delete(groupinfo, getCurrentUser().getId());
                RecentDbClient.get(this, getCurrentUser().getId()).delete(
                        groupinfo.getGroup_id(), true,getCurrentUser().getId());
                Bundle bu2 = new Bundle();
                bu2.putString("type", "remove_team");
                mIntent.putExtras(bu2);
                mIntent.putExtra("quit_team", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            }
        }
    }

    protected void listdialog_2() {
        // show runs before setContentView because AlertDialog installs its own layout when first
        // shown, which would otherwise replace dialog_my2.
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // 添加布局文件到 Dialog
        window.setContentView(R.layout.dialog_my2);

        TextView msg = (TextView) window.findViewById(R.id.msg);
        // The message and the ok action use the same branches: type 1 leaves the department,
        // otherwise an admin dissolves the team and any other role leaves it.
        if (type == 1) {
            msg.setText("确定要退出部门 ？");
        } else {
            if ("admin".equals(role)) {
                msg.setText("确定要解散团队 ？");
            } else {
                msg.setText("确定要退出团队 ？");
            }
        }
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (type == 1) {
                    quit_department();
                } else {
                    if ("admin".equals(role)) {
                        remove_group();
                    } else {
                        quit_group();
                    }
                }
            }
        });

    }

    /**
     * 退出群组
     */
    public void quit_group() {
        // Sends node_id as the group id taken from groupinfo, so groupinfo must already be set.
        String life_quit_group = addCompanyWebService("members/leave");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("node_id", groupinfo.getGroup_id());
        getDataFromServer_OAuth(new HttpRequest(
                127, life_quit_group, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        });
    }

    /**
     * 退出部门
     */
    public void quit_department() {
        // Uses the same members/leave endpoint and params as quit_group. Only the request id 342
        // differs, and it selects the department branch in the success handler.
        String quit_department = addCompanyWebService("members/leave");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("node_id", groupinfo.getGroup_id());
        getDataFromServer_OAuth(new HttpRequest(342, quit_department, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        });
    }

    /**
     * * 解散群组
     */
    public void remove_group() {
        // Dissolve sends the group id under id rather than node_id.
        String deltasks = addCompanyWebService("teams/dissolve");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", groupinfo.getGroup_id());
        getDataFromServer_OAuth(new HttpRequest(242, deltasks,
                params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        });
    }

    protected void addorremove_hxdisable(boolean add) {

        DingdingApplication application = getApplicationContext();
        if (add) {
            // true adds groupid to the application's disabled-group set, and false removes it.
            application.addHxDisabledGroups(groupid);
        } else {
            application.removeHxDisabledGroup(groupid);
        }
        // The same flag is then passed to setConverstionNotif for the GROUP conversation with that
        // id.
        DingdingApplication.setConverstionNotif(
                Conversation.ConversationType.GROUP, groupid, add);
    }

    private void send_del_broadcast() {
        // The manager is obtained once and cached for later broadcasts.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        }
        Intent intent = new Intent("org.lanvavo.dingwork.removegroup");
        // Receivers read the id under teamid; its value is the groupid field, not groupinfo's
        // group id.
        intent.putExtra("teamid", groupid);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // Canceled child results are ignored, so this activity stays open.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // Request codes 1 and 3 pass the child's result on to this activity's caller, tagged
            // addmember or remisegroup, and then finish; other codes do nothing.
            case 1: {
                Bundle bu = new Bundle();
                bu.putString("type", "addmember");
                data.putExtras(bu);
                setResult(RESULT_OK, data);
                finish();
                break;
            }
            case 3: {
                Bundle bu = new Bundle();
                bu.putString("type", "remisegroup");
                data.putExtras(bu);
                setResult(RESULT_OK, data);
                finish();
                break;
            }
        }
    }

}
