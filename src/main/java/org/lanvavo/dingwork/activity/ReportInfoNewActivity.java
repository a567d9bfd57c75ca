/*
 * Hosts a work report's H5 detail page in a bridged web view and answers the page's native calls:
 * picking CC persons or a single receiver, confirm and popup dialogs, a reply input bar, and
 * sharing to external platforms or to an in-app chat. Requests arrive through otherMothdForH5 and
 * h5openWebView. Most of them open a dialog or a selector activity, and the answer goes back to
 * the page through a jsApi completion handler, either from a click listener or from
 * onActivityResult keyed by request codes 3, 11, 12 and 13. The intent extras read in getExras
 * decide the page URL and the report id; that id is later used to mark the report read by
 * broadcast and to delete matching report notices from the system conversation. Open pages reload
 * one another through a local broadcast carrying a URL fragment. The fields dlg, groupinfo,
 * typeMessage and agree carry state from a request to its later result, so a new request of the
 * same kind overwrites a pending one.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.entity.ChatMsgInfo;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.SharePopWindowView;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

import xtom.frame.ActivityRegistry;
import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Extends CommonWebActivity, which supplies url, jsApi, loadUrl and the getExras, findView and
 * setListener hooks overridden here.
 */
public class ReportInfoNewActivity extends CommonWebActivity {
    private DWebView webview;
    private ImageButton left;
    private ImageView right;
    private String titleStr;
    private TextView title;
    /**
     * Payload of the latest h5GetInputMessage call; udpUIRunnable reads replyName from it, so a
     * newer call replaces the hint used when the bar opens.
     */
    private JSONObject jo;
    private EditText et_sendmessage;
    private TextView btn_send;
    private View input_bottom;
    private View view_bottom;
    private ViewStub viewStub_input;
    private View container_layout;

    /**
     * Report id kept as text; taken from an int extra when non-zero, else from a string extra;
     * "-1" is treated as no real report, so no read broadcast and no notice cleanup happen for it.
     */
    private String report_id;
    private String copy_from_uid;

    private ReportDBClient mreportClient;
    /**
     * One-shot guards: first_cleanedmsg limits notice cleanup to the first onResume, and
     * first_sendmsg limits the read broadcasts to the first title callback from H5.
     */
    private boolean first_cleanedmsg = false;
    private boolean first_sendmsg = false;

    /**
     * Per-user remark names; when a picked user's uid matches one, the remark replaces the
     * picker's name in the answer sent to the page.
     */
    private ArrayList<NoteName> note_names;

    private boolean from_cs = false;
    private boolean msgcleaned = false;

    /**
     * Filled from the page's share data in showInviteMenu and read at click time by the share-menu
     * listeners and send_report_chat, so they always hold the most recent share request.
     */
    private String sharetype = "", sharecontent = "", sharetitle = "", sharereportId = "";
    private SharePopWindowView mShareMenu;
    private String from = "";

    /**
     * Single dialog slot shared by the universal popup, the revocation dialog and the success
     * dialog; each new dialog replaces the reference, and both runnable and the request-13 result
     * dismiss whatever dialog it holds at that moment.
     */
    private AlertDialog dlg;
    /**
     * Choice in the universal popup: "1" after the left button, "0" after the right one; request
     * 13 forwards the value set by the right button.
     */
    private String agree = "0";
    /**
     * Group loaded by the last selOne call that had a groupid; read in onActivityResult to add the
     * team name and id to the chooseSomeone answer.
     */
    private Group groupinfo;
    /**
     * Echoed back unchanged in both kinds of universal popup answer.
     */
    private String typeMessage;

    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Created on the UI thread in onCreate, so udpUIRunnable posted from a worker thread and the
     * delayed runnable both run on that thread.
     */
    private Handler handler;
    private Runnable runnable;
    private Handler handlerui;
    /**
     * Launch-origin flags from extras: widget and notification origins change back navigation in
     * checkfinish, and from_today is passed on in the read broadcast.
     */
    private boolean from_today;
    private boolean from_widget;
    private boolean from_notification;
    private AllUserDBClient allUserDBClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadFileCategory = "7";
        registerReloadRecevier();
        // Per-user contact store, used to turn H5 person ids into DdUser entries for preselection
        // in the CC picker.
        allUserDBClient = AllUserDBClient.get(mContext, getCurrentUser().getId());

        note_names = getApplicationContext().getnote_names();
        handler = new Handler();
        // Dismisses whatever dialog dlg holds when it fires; success_dialog schedules it 2500 ms
        // after showing.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        };

        handlerui = new Handler();
        jo = new JSONObject();
        // from is read from the "from" extra in getExras; when it names ReportNewActivity, a
        // close-last-page broadcast is sent.
        if (false == isNull(from)) {
            if (from.equals("ReportNewActivity")) {
                sendCloseLastPageBroadcast();
            }
        }
        // Needs viewStub_input, which findView sets; inflating a null stub would throw.
        init_bottom_view();
    }

    /**
     * Inflates the stub into the reply bar and wires it: view_bottom cancels the reply, and
     * btn_send passes the text to H5. Both paths hide the keyboard, hide the bar and clear the
     * field.
     */
    private void init_bottom_view() {
        input_bottom = viewStub_input.inflate();
        view_bottom = input_bottom.findViewById(R.id.view_bottom);
        et_sendmessage = (EditText) input_bottom.findViewById(R.id.et_sendmessage);
        btn_send = (TextView) input_bottom.findViewById(R.id.btn_send);

        // The watcher keeps send disabled while the field is empty.
        et_sendmessage.addTextChangedListener(watcher);

        view_bottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // peekDecorView does not create a decor view just to get a window token; when it
                // returns null, the keyboard is left as it is.
                View v1 = getWindow().peekDecorView();
                if (v1 != null) {
                    mInputMethodManager.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }

                input_bottom.setVisibility(View.GONE);
                // Clearing the field drops the draft, so the next reply starts empty.
                et_sendmessage.setText("");
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = et_sendmessage.getText().toString().trim();
                // Checked after trimming, so whitespace-only input is refused, but the text passed
                // on below is the untrimmed one.
                if (isNull(content)) {
                    ToastUtil.showToast(ReportInfoNewActivity.this, "回复不能为空");
                    return;
                }

                JSONObject json = new JSONObject();
                try {
                    json.put("inputMsg", et_sendmessage.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Answers the pending h5GetInputMessage call; typing " ok" sends {"inputMsg":"
                // ok"}.
                jsApi.getCompleteHandler_h5GetInputMessage().complete(json.toString());

                View v1 = getWindow().peekDecorView();
                if (v1 != null) {
                    mInputMethodManager.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                }

                input_bottom.setVisibility(View.GONE);
                et_sendmessage.setText("");
            }
        });
    }

    /**
     * Listens for local reload broadcasts for the whole life of the page; onDestroy unregisters
     * the receiver.
     */
    private void registerReloadRecevier() {
        mFilter = new IntentFilter("org.lanvavo.dingwork.h5.reload");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reloadurl = intent.getStringExtra("reloadurl");

                if (false == isNull(reloadurl)) {
                    // Substring match: a broadcast with reloadurl "details.html?reportId=42"
                    // reloads every open page whose url contains that text.
                    if (url.contains(reloadurl)) {
                        reloadUrl();
                    }
                }
            }
        };

        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Opens a URL from H5 as another report page, and isfinish decides what happens to this page.
     * A missing value or "1" opens the new page and closes this one, and "0" keeps this one
     * underneath. "2" opens nothing: it broadcasts a reload for the raw url and closes this page
     * 500 ms later. Any other value does nothing. A missing url key throws JSONException, which is
     * only printed.
     */
    @Override
    protected void h5openWebView(JSONObject data) {
        String url = null;
        try {
            url = data.getString("url");

            String isfinish = "1";

            if (data.has("isfinish")) {
                isfinish = data.getString("isfinish");
            }

            // Only the two new-page branches use the full URL; the reload branch broadcasts the
            // raw value, which receivers match as a substring.
            String newurl = H5UrlFactory.getH5ReportDetailFullHttpUrl(url);

            if (isfinish.equals("0")) {
                startActivity(new Intent(this, ReportInfoNewActivity.class).putExtra("weburl", newurl));
            } else if (isfinish.equals("1")) {
                startActivity(new Intent(this, ReportInfoNewActivity.class).putExtra("weburl", newurl));
                finish();
            } else if (isfinish.equals("2")) {
                sendReloadUrlBroadcast(url);
                // finish is queued on the title view and runs 500 ms after the reload broadcast is
                // sent.
                title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeCurrentActivity() {
        finish();
    }

    /**
     * Always reports the back key as handled. A showing share menu is only closed; otherwise
     * checkfinish decides how the page leaves.
     */
    @Override
    protected boolean onKeyBack() {
        if (hideInviteMenu()) {
            return true;
        }

        checkfinish();
        return true;
    }

    /**
     * When the page was opened for a report from a widget or notification and ActivityRegistry has
     * no FirstPageActivity, FirstPageActivity is started before finishing, so a home screen
     * remains after this page closes. Every other case just finishes.
     */
    private void checkfinish() {
        if (!TextUtils.isEmpty(report_id) && (from_widget || from_notification)
                && ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
            startActivity(new Intent(mContext, FirstPageActivity.class));
            finish();
        } else
            finish();
    }

    /**
     * Reads all launch extras; when no weburl is given, it builds the detail URL from the
     * report-list base with copy and report ids.
     */
    @Override
    protected void getExras() {
        url = getIntent().getStringExtra("weburl");
        titleStr = getIntent().getStringExtra("title");
        from_cs = getIntent().getBooleanExtra("from_cs", false);

        // A non-zero int extra wins; otherwise the string extra is used, which may be null.
        int mreport_id = getIntent().getIntExtra("report_id", 0);
        if (mreport_id != 0) {
            report_id = String.valueOf(mreport_id);
        } else {
            report_id = getIntent().getStringExtra("report_id");
        }

        copy_from_uid = getIntent().getStringExtra("copy_from_uid");

        // Missing ids default to 0. For example, copy_from_uid "5" and report_id 42 give
        // base?copyFromUid=5&reportId=42, and no extras give base?copyFromUid=0&reportId=0.
        if (url == null) {
            url = H5UrlFactory.getReportDetailFromList();

            if (false == isNull(copy_from_uid)) {
                url += "?copyFromUid=" + copy_from_uid;
            } else {
                url += "?copyFromUid=0";
            }

            if (false == isNull(report_id)) {
                url += "&reportId=" + report_id;
            } else {
                url += "&reportId=0";
            }
        }

        from_widget = getIntent().getBooleanExtra("from_widget", false);

        from_notification = getIntent().getBooleanExtra("from_notification", false);

        from_today = getIntent().getBooleanExtra("from_today", false);

        from = getIntent().getStringExtra("from");

        // A non-zero copy_from_uid marks the copy as read in the local report table;
        // Integer.valueOf requires report_id to hold a number here.
        if (false == isNull(copy_from_uid)) {
            if (false == copy_from_uid.equals("0")) {
                mreportClient = ReportDBClient.get(mContext, getCurrentUser().getId());
                mreportClient.setCopyIsRead(Integer.valueOf(report_id), getCurrentUser().getId());
            }
        }
    }

    /**
     * Looks up the title bar, web view and reply-bar stub; these fields stay null until it runs.
     */
    @Override
    protected void findView() {
        super.findView();

        title = (TextView) findViewById(R.id.text_title);

        left = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageView) findViewById(R.id.button_title_right1);

        container_layout = findViewById(R.id.container_layout);

        webview = (DWebView) findViewById(R.id.webview);

        viewStub_input = (ViewStub) findViewById(R.id.viewstub_input);
    }

    /**
     * The H5 title is shown only when no title extra was given, and the share button becomes
     * visible only for URLs containing details.html.
     */
    @Override
    protected void setTitleFromH5(String new_title) {
        if (true == isNull(titleStr)) {
            title.setText(new_title);
        }

        if (false == isNull(url)) {
            if (url.contains("details.html")) {
                right.setVisibility(View.VISIBLE);
            }

        }

        // On the first title callback only, and only for a real report id, a local broadcast marks
        // the report read with its from_today flag. Pages opened as CC also send a system-wide
        // newreport broadcast. Integer.parseInt requires a numeric id.
        if (false == first_sendmsg) {
            first_sendmsg = true;

            if (false == isNull(report_id)) {
                if (!"-1".equals(report_id)) {
                    if (broadcastManager == null) {
                        broadcastManager = LocalBroadcastManager.getInstance(this);
                    }

                    Intent intent = new Intent("org.lanvavo.dingwork.report.cs.read");
                    intent.putExtra("report_id", Integer.parseInt(report_id));
                    intent.putExtra("from_today", from_today);
                    broadcastManager.sendBroadcast(intent);

                    if (from_cs) {
                        Intent intent1 = new Intent();
                        intent1.setAction("org.lanvavo.dingwork.easemob.newreport");
                        sendBroadcast(intent1);
                    }
                }
            }
        }
    }

    /**
     * Dispatches H5 method names and ignores unknown ones. Most branches only start a native step;
     * the page gets its answer later through the matching completion handler.
     */
    @Override
    public void otherMothdForH5(String method, JSONObject obj) {
        if ("chooseManyPersons".equals(method)) {

            try {
                // groupid is required: without it getString throws, the exception is printed and
                // no selector opens.
                String groupid = obj.getString("groupid");

                ArrayList<String> haved_ids = new ArrayList<String>();
                // selones uids become haved_ids for the selector; choosed personIds below are
                // looked up in the local user store and passed in as already selected users.
                if (obj.has("selones")) {
                    Object o = obj.get("selones");

                    if (o instanceof JSONArray) {
                        JSONArray array = (JSONArray) o;

                        for (int i = 0; i < array.length(); ++i) {
                            String uid = array.getJSONObject(i).getString("uid");

                            haved_ids.add(uid);
                        }
                    }
                }

                ArrayList<DdUser> userselList = new ArrayList<>();
                if (obj.has("choosed")) {
                    Object o = obj.get("choosed");

                    if (o instanceof JSONArray) {
                        JSONArray array = (JSONArray) o;

                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject o1 = array.getJSONObject(i);
                            String uid = get(o1, "personId");
                            OneUser oneUer = allUserDBClient.getOnesUer(getCurrentUser().getId(), uid);

                            DdUser simpleUser = new DdUser(oneUer.getUid(),oneUer.getNickname(),oneUer.getAvatar());
                            userselList.add(simpleUser);
                        }
                    }
                }

                selMany(groupid,haved_ids,userselList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("chooseSomeone".equals(method)) {
            // Both keys are optional and default to empty; post_uid is excluded from the choice
            // together with the current user.
            String groupid = "";
            String post_uid = "";
            try {
                if (obj.has("groupid")) {
                    groupid = obj.getString("groupid");
                }

                if (obj.has("post_uid")) {
                    post_uid = obj.getString("post_uid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            selOne(groupid, post_uid);
        } else if ("h5RevocationTransferDialog".equals(method)) {
            revocationTransferDialog(obj);
        } else if ("h5GetInputMessage".endsWith(method)) {
            // The payload is kept in jo, and the thread posts udpUIRunnable to handler, so the
            // view work runs on the UI thread.
            jo = obj;
            Thread th = new Thread() {
                public void run() {
                    handler.post(udpUIRunnable);
                }
            };
            th.start();
        } else if ("h5UniversalPopup".equals(method)) {
            universalPopup(obj);
        } else if ("h5CloseQuestionnaire".equals(method)) {
            finish();
        } else if ("nativeGetShareInfo".equals(method)) {
            // Both share branches touch views, so they go through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInviteMenu(obj);
                }
            });
        } else if ("hiddenShareButton".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    right.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Shows a two-button dialog with texts from H5 and keeps the layout's default text where a
     * field is empty. The left button closes the dialog and answers at once with agree "1". The
     * right one sets agree "0" and opens a receiver picker for extraneousInformation.workgroup_id;
     * the answer is then sent from onActivityResult as request 13. Each answer looks like
     * {"typeMessage":..., "returnedValue":...}, where returnedValue is a JSON text such as
     * {"agree":"1"}.
     */
    @Override
    public void universalPopup(JSONObject obj) {
        String popupMessage = getJsonString(obj, "popupMessage");
        String leftMessage = getJsonString(obj, "leftMessage");
        String rightMessage = getJsonString(obj, "rightMessage");
        typeMessage = getJsonString(obj, "typeMessage");
        final JSONObject extraneousInformation = getJSONObject(obj, "extraneousInformation");

        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        // Touching outside closes the dialog without sending any answer to H5.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();

        Window dialogWindow = dlg.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);

        TextView tv_c = (TextView) window.findViewById(R.id.msg);
        if (false == isNull(popupMessage)) {
            tv_c.setText(popupMessage);
        }

        TextView tv_ignore = (TextView) window.findViewById(R.id.cancel);
        if (false == isNull(leftMessage)) {
            tv_ignore.setText(leftMessage);
        }

        TextView tv_sure = (TextView) window.findViewById(R.id.ok);
        if (false == isNull(rightMessage)) {
            tv_sure.setText(rightMessage);
        }

        // typeMessage is written here once, while returnedValue is filled and nested as a string
        // only on the left click.
        final JSONObject returnjson = new JSONObject();
        final JSONObject returnedValue = new JSONObject();
        try {
            returnjson.put("typeMessage", typeMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tv_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                agree = "1";
                try {
                    returnedValue.put("agree", agree);
                    returnjson.put("returnedValue", returnedValue.toString());
                    jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree = "0";

                // The dialog stays open; the request-13 result dismisses it after a receiver is
                // picked.
                String workgroup_id = getJsonString(extraneousInformation, "workgroup_id");
                selOne(workgroup_id);
            }
        });

    }

    /**
     * Opens SelUserActivity for multi-selection of CC persons (up to 2000, no groups), with the
     * earlier picks and preselected users when present and the group name as title. The result
     * arrives as request 11.
     */
    private void selMany(String groupid, ArrayList<String> haved_ids,ArrayList<DdUser> userselList) {
        // Writes the CC label under tipofnoperson before the selector starts; selOne writes the
        // receiver label under the same key.
        PreferenceUtil.putString2(mContext, "tipofnoperson", "抄送人");

        Group group = GroupListDBClient.get(mContext).select(groupid, getCurrentUser().getId());
        Intent selManyIntent = new Intent(mContext, SelUserActivity.class);
        selManyIntent.putExtra("maxnum", 2000);
        selManyIntent.putExtra("sel_group", false);
        selManyIntent.putExtra("force_multisel", true);
        selManyIntent.putExtra("bottom_in_out", false);
        if (null != userselList && userselList.size() > 0) {
            selManyIntent.putParcelableArrayListExtra("userselList", userselList);
        }
        if (null != haved_ids && haved_ids.size() > 0) {
            selManyIntent.putStringArrayListExtra("haved_ids", haved_ids);
        }
        selManyIntent.putExtra("showOnlyNumber",true);
        if (group != null) {
            String groupName = group.getShort_nameOrNick_name();
            selManyIntent.putExtra("titlestr", groupName);
        }
        startActivityForResult(selManyIntent, 11);
        rightInLeftOut();

        // The selector is already started at this point; the member list reaches it only through
        // SelUserDataHolder once this task finishes.
        new getAllUserTask().execute(groupid);
    }

    /**
     * Loads the members of one group from the local store off the UI thread, removes the current
     * user, then hands the list to SelUserDataHolder with an empty group list. myuid is captured
     * in onPreExecute on the UI thread. If the store returns null, null is handed on.
     */
    private class getAllUserTask extends AsyncTask<String, Void, Void> {
        private String myuid, groupid;
        private ArrayList<DdUser> dduserList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            myuid = getCurrentUser().getId();

        }

        @Override
        protected Void doInBackground(String... params) {
            groupid = params[0];
            ArrayList<DdUser> teamGroupUers_dd = AllUserDBClient.get(mContext, myuid).getGroupUers_dd(myuid, groupid);
            dduserList = teamGroupUers_dd;
            if (teamGroupUers_dd != null) {
                // Removal goes through the iterator, because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException.
                for (Iterator<DdUser> iter = teamGroupUers_dd.iterator(); iter.hasNext(); ) {
                    DdUser ddUser = iter.next();

                    if (ddUser.getUid().equals(getCurrentUser().getId())) {
                        iter.remove();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void value) {
            SelUserDataHolder.getInstance().setData(new ArrayList<DdGroup>(),dduserList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with null data returns before any branch runs, so that page call gets no
        // answer.
        if (data == null) {
            return;
        }

        // 11: CC persons chosen in SelUserActivity
        if (requestCode == 11) {
            if (data == null) {
                return;
            }

            JSONArray array = new JSONArray();

            List<DdUser> simpleUsers = data.getParcelableArrayListExtra("sel_users");
            if (simpleUsers != null && simpleUsers.size() > 0) {
                for (int i = 0; i < simpleUsers.size(); i++) {
                    DdUser user = simpleUsers.get(i);
                    String uid = user.getUid();
                    String name = user.getName();

                    // A remark name for the same uid overrides the selector's name, and the first
                    // match wins.
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName note_name : note_names) {
                            if (note_name.getuid().equals(uid)) {
                                name = note_name.getnote_name();
                                break;
                            }

                        }
                    }

                    JSONObject o = new JSONObject();
                    try {
                        o.put("personName", name);
                        o.put("personId", uid);

                        array.put(o);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String inputStr = array.toString();
                // Example answer: [{"personName":"name","personId":"7"}]; an empty selection
                // answers "[]".
                jsApi.getCompleteHandler_chooseManyPersons().complete(inputStr);
            } else {
                jsApi.getCompleteHandler_chooseManyPersons().complete("[]");
            }
            return;
        }

        // 12: single receiver chosen for the H5 page
        if (requestCode == 12) {
            if (data == null) {
                return;
            }

            ArrayList<SimpleUser> simpleUsers = data.getParcelableArrayListExtra("add_users");
            if (simpleUsers != null && simpleUsers.size() > 0) {
                // Only the first picked user is used, and an empty list sends no answer at all.
                SimpleUser su = simpleUsers.get(0);
                String id = su.getClient_id();
                String name = su.getNickname();

                if (note_names != null && note_names.size() > 0) {
                    for (NoteName note_name : note_names) {
                        if (note_name.getuid().equals(id)) {
                            name = note_name.getnote_name();
                            break;
                        }

                    }
                }

                // The answer is a two-element array: the person, then the group object, for
                // example [{personName, personId},{teamName, workgroup_id}]. The group object
                // stays {} when selOne had no groupid, and teamName falls back to the nickname
                // when the short name is empty.
                JSONArray array = new JSONArray();
                JSONObject o = new JSONObject();
                JSONObject o1 = new JSONObject();

                try {
                    o.put("personName", name);
                    o.put("personId", id);

                    if (groupinfo != null) {
                        String group_id = groupinfo.getGroup_id();
                        String short_name = groupinfo.getShort_name();

                        if (isNull(short_name)) {
                            short_name = groupinfo.getNickname();
                        }

                        o1.put("teamName", short_name);
                        o1.put("workgroup_id", group_id);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                array.put(o);
                array.put(o1);

                String result = array.toString();
                jsApi.getCompleteHandler_chooseSomeone().complete(result);
            }
            return;
        }

        // 3: target chosen for sharing the report in chat
        if (requestCode == 3) {
            getSelOneToShareReport(data);
            return;
        }

        // 13: receiver chosen from the universal popup
        if (requestCode == 13) {
            if (data == null) {
                return;
            }

            // dlg is expected to be the universal popup, which is still open because its right
            // button does not dismiss it. The answer adds receive_uid from the first picked user
            // next to agree.
            List<SimpleUser> list = data.getParcelableArrayListExtra("add_users");
            dlg.dismiss();
            JSONObject ojo = new JSONObject();
            JSONObject rv = new JSONObject();

            try {
                ojo.put("typeMessage", typeMessage);
                rv.put("agree", agree);
                rv.put("receive_uid", list.get(0).getClient_id());
                ojo.put("returnedValue", rv.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsApi.getCompleteHandler_h5UniversalPopup().complete(ojo.toString());
            return;
        }
    }

    /**
     * 撤销转发对话框
     */
    private void revocationTransferDialog(JSONObject message) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();

        Window window = dlg.getWindow();

        Window dialogWindow = dlg.getWindow();

        dialogWindow.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my);

        TextView tv_title = (TextView) window.findViewById(R.id.title);
        TextView tv = (TextView) window.findViewById(R.id.msg);
        tv_title.setText("");

        try {
            tv.setText(message.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView tv_cancel = (TextView) window.findViewById(R.id.cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("cancel");
            }
        });

        TextView tv_ok = (TextView) window.findViewById(R.id.ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("ok");
            }
        });
    }

    /**
     * Sets the fixed title when one was passed, routes the on-screen back button through onKeyBack
     * so it behaves like the back key, and prepares the share button.
     */
    @Override
    protected void setListener() {
        if (false == isNull(titleStr)) {
            title.setText(titleStr);
        }

        // 返回键的监听
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });

        // Stays hidden until setTitleFromH5 sees a details.html URL; hiddenShareButton can hide it
        // again.
        right.setVisibility(View.INVISIBLE);
        right.setImageResource(R.drawable.share2);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the page for its share data; the returned value is only logged here.
                webView.callHandler("nativeClickGetShareData", null, new OnReturnValue() {
                    @Override
                    public void onValue(String retValue) {
                        Logger.logDebug("ddjsbridege", "shareinfo" + retValue);
                    }
                });
            }
        });
    }

    @Override
    protected void loadUrlFailed() {
        super.loadUrlFailed();

        // After a failed load, the title falls back to the fixed report-detail text and replaces
        // any H5 title.
        title.setText("汇报详情");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the reload receiver registered in onCreate, so the manager no longer holds
        // this activity.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void onH5StartGiveParams() {

    }

    /**
     * Runs on the UI thread through handler. If the reply bar is hidden, it is shown 200 ms later
     * with focus, the replyName hint and the keyboard toggled. If the bar is already visible,
     * nothing changes, including the hint. A JSONException from get leaves the bar untouched.
     */
    Runnable udpUIRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                final String replyName = get(jo, "replyName");

                if (input_bottom.getVisibility() == View.GONE) {
                    input_bottom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            input_bottom.setVisibility(View.VISIBLE);
                            et_sendmessage.setFocusable(true);
                            et_sendmessage.setFocusableInTouchMode(true);
                            et_sendmessage.requestFocus();
                            et_sendmessage.setHint(replyName);
                            mInputMethodManager.toggleSoftInputFromWindow(et_sendmessage.getWindowToken(), 0, 0);
                        }
                    }, 200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reloads the current url, or a fixed common details page when url is null.
     */
    @Override
    protected void reloadUrl() {
        loadUrl(url == null ? "http://203.0.113.10:8008/app/html/common/my_common_the_details.html" : url);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume, and only for a real report id, clears the report's notices, so
        // coming back to the page does not query again.
        if (false == first_cleanedmsg) {
            first_cleanedmsg = true;

            if (false == isNull(report_id)) {
                if (!"-1".equals(report_id)) {
                    clearunreadnum();
                }
            }
        }
    }

    /**
     * Fetches the latest 200 messages of the SYSTEM conversation with target task_message. It
     * deletes the text messages whose extra JSON has category 7 and a workid equal to report_id.
     * Older messages are not examined.
     */
    private void clearunreadnum() {
        RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages == null || messages.size() <= 0) {
                    return;
                }

                ArrayList<Integer> msgids = new ArrayList<>();
                for (Message msg : messages) {

                    MessageContent mc = msg.getContent();

                    JSONObject obj = null;
                    if (mc instanceof TextMessage) {
                        TextMessage textMsg = (TextMessage) mc;
                        // An extra that is missing or is not valid JSON is skipped silently.
                        try {
                            String extra = textMsg.getExtra();
                            obj = new JSONObject(extra);
                        } catch (Exception e) {
                        }
                    }

                    if (obj != null) {
                        int cat = BaseUtil.jsonget_int(obj, "category");
                        // If jsonget_int gives 0, the string form is read instead; for example,
                        // {"category":7,"workid":"42"} matches report_id "42".
                        String category = cat != 0 ? String.valueOf(cat) : BaseUtil.jsonget_str(obj, "category");
                        if ("7".equals(category)) {

                            String reportId = BaseUtil.jsonget_str(obj, "workid");

                            if (report_id.equals(reportId)) {
                                msgids.add(msg.getMessageId());
                            }
                        }
                    }
                }

                if (msgids.size() > 0) {
                    // The Integer list is copied into the int array that deleteMessages takes;
                    // nothing is deleted when no message matched.
                    int[] delmsgids = new int[msgids.size()];
                    int i = 0;
                    for (Integer x : msgids) {
                        delmsgids[i] = x;
                        i++;
                    }

                    del_msgs(delmsgids);
                }

                log_w("approve read finish");
            }


            // Errors are ignored, and the notices stay in place.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

        };
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, callback);
    }

    /**
     * Deletes by message id without a result callback and sets msgcleaned.
     */
    private void del_msgs(int[] ids) {
        RongIM.getInstance().deleteMessages(ids, null);

        msgcleaned = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Opens SelMemberFragmentActivity to pick one receiver (list_type 1, choiceType 1), excluding
     * the current user and, when given, the post author. With a groupid, the group is loaded, kept
     * in groupinfo and passed to the picker. The result arrives as request 12.
     */
    private void selOne(String groupid, String post_uid) {
        PreferenceUtil.putString2(mContext, "tipofnoperson", "接收人");
        Intent intent = new Intent(ReportInfoNewActivity.this, SelMemberFragmentActivity.class);

        intent.putExtra("list_type", 1);
        intent.putExtra("choiceType", 1);

        ArrayList<String> filterUidList = new ArrayList<String>(1);
        filterUidList.add(getCurrentUser().getId());
        if (false == isNull(post_uid)) {
            filterUidList.add(post_uid);
        }
        intent.putStringArrayListExtra("filterUidList", filterUidList);

        if (false == isNull(groupid)) {
            groupinfo = GroupListDBClient.get(this).select(groupid, getCurrentUser().getId());

            intent.putExtra("groupinfo", groupinfo);
        }

        startActivityForResult(intent, 12);
    }

    /**
     * Same picker as the two-argument selOne, with only the current user excluded; it answers as
     * request 13 for the universal popup.
     */
    private void selOne(String groupid) {
        PreferenceUtil.putString2(mContext, "tipofnoperson", "接收人");
        Intent intent = new Intent(ReportInfoNewActivity.this, SelMemberFragmentActivity.class);

        intent.putExtra("list_type", 1);
        intent.putExtra("choiceType", 1);

        ArrayList<String> filterUidList = new ArrayList<String>(1);
        filterUidList.add(getCurrentUser().getId());
        intent.putStringArrayListExtra("filterUidList", filterUidList);

        if (false == isNull(groupid)) {
            groupinfo = GroupListDBClient.get(this).select(groupid, getCurrentUser().getId());

            intent.putExtra("groupinfo", groupinfo);
        }

        startActivityForResult(intent, 13);
    }

    /**
     * Keeps send disabled for empty text. At 200 or more characters it shows a limit toast on each
     * change, but send stays enabled and the text is not cut.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int size = s.length();
            if (size == 0) {
                btn_send.setEnabled(false);
            } else {
                if (size >= 200) {
                    ToastUtil.showToast(ReportInfoNewActivity.this, "评论不能超过200字");
                }
                btn_send.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns false for what isNull treats as empty and for the placeholder id "0", and true
     * otherwise.
     */
    private boolean isvaild(String uid) {
        if (isNull(uid)) {
            return false;
        }

        if ("0".equals(uid)) {
            return false;
        }

        return true;
    }

    /**
     * Stores the page's share data in the share fields, builds the share menu once anchored on the
     * title, then shows it. The listeners read the fields at click time, so a later call with new
     * data reuses the same menu with the new values.
     */
    private void showInviteMenu(JSONObject obj) {
        sharetype = getJsonString(obj, "workreport_type");
        sharecontent = getJsonString(obj, "content");
        sharetitle = getJsonString(obj, "title");
        sharereportId = getJsonString(obj, "workreport_id");

        if (mShareMenu == null) {
            mShareMenu = new SharePopWindowView(this, title);

            mShareMenu.setActionListener(mplatformActionListener);
            mShareMenu.setOnShareBtnClickListener(new SharePopWindowView.OnShareBtnClickListener() {
                @Override
                public void onShareBtnCLick(String platform) {
                    // Maps the platform to the share URL type: WechatMoments gives 2, QQ gives 3,
                    // and Wechat or anything else gives 1; the in-app chat uses 4 in
                    // send_report_chat. The URL also carries the app version, the user id and the
                    // current time in milliseconds.
                    String sharetype = "1";
                    if ("WechatMoments".equals(platform)) {
                        sharetype = "2";
                    } else if ("Wechat".equals(platform)) {
                        sharetype = "1";
                    } else if ("QQ".equals(platform)) {
                        sharetype = "3";
                    }

                    String wap = H5UrlFactory.getH5ReportShareUrl(sharetype, sharereportId, getVersionString(), getCurrentUser().getId(), String.valueOf(System.currentTimeMillis()));
                    mShareMenu.share(getSharetitle(sharetitle), wap, sharecontent);
                }
            });

            // The extra menu entry closes the menu and opens SelOneActivity; its result arrives as
            // request 3.
            mShareMenu.setOnOtherBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareMenu.dissmiss();
                    Intent intent = new Intent(mContext, SelOneActivity.class);
                    intent.putExtra("cc_approve", true);
                    startActivityForResult(intent, 3);
                }
            });

            // Adds the in-app chat entry with its label and icon next to the external platforms.
            mShareMenu.setOtherShareView("\u76ef\u76ef", R.drawable.share_ding);
        }

        mShareMenu.show();
    }

    /**
     * Turns the codes "1" to "4" into the daily, weekly, monthly and progress report titles; any
     * other value, such as a real title, is returned unchanged.
     */
    private String getSharetitle(String sharetitle) {
        String titlestr = sharetitle;
        if (sharetitle.equals("1")) {
            titlestr = "日报";
        } else if (sharetitle.equals("2")) {
            titlestr = "周报";
        } else if (sharetitle.equals("3")) {
            titlestr = "月报";
        } else if (sharetitle.equals("4")) {
            titlestr = "进度汇报";
        }

        return titlestr;
    }

    /**
     * Returns true when the menu was showing, so onKeyBack stops there; the dismissal itself is
     * posted to the UI thread.
     */
    public boolean hideInviteMenu() {
        if (mShareMenu != null && mShareMenu.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShareMenu.dissmiss();
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Sends the report card to the chosen group, the chosen user, or both. The success dialog is
     * shown even when neither extra is present.
     */
    private void getSelOneToShareReport(Intent data) {
        Group selgroup = data.getParcelableExtra("selgroup");
        SimpleUser seluser = data.getParcelableExtra("seluser");

        if (null != selgroup) {
            send_report_chat(2, selgroup.getGroup_id());
        }

        if (null != seluser) {
            send_report_chat(1, seluser.getClient_id());
        }

        success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
    }

    /**
     * Builds a card message: its text is the bracketed report label, and its extra JSON holds
     * category 7, a type-4 share URL, the content and the title. iconv_type 2 sends to a group and
     * 1 to a private chat; any other value sends nothing.
     */
    private void send_report_chat(int iconv_type, String converation_id) {
        String content = mContext.getResources().getString(R.string.string_report);
        String contentstr = "[" + content + "]";

        JSONObject extra = new JSONObject();

        try {
            // Category "7" is the same value that clearunreadnum looks for when it deletes report
            // notices.
            extra.put("category", "7");

            String reportShareURL = H5UrlFactory.getH5ReportShareUrl("4", sharereportId, getVersionString(), getCurrentUser().getId(), String.valueOf(System.currentTimeMillis()));
            extra.put("reportShareURL", reportShareURL);
            extra.put("workreport_content", sharecontent);
            extra.put("report_title", sharetitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String exstr = extra.toString();

        ExMessageContent mContent = ExMessageContent.obtain(contentstr, exstr);

        Conversation.ConversationType conversationType = Conversation.ConversationType.NONE;
        if (iconv_type == 2) {
            conversationType = Conversation.ConversationType.GROUP;
        } else if (iconv_type == 1) {
            conversationType = Conversation.ConversationType.PRIVATE;
        }

        if (conversationType != Conversation.ConversationType.NONE) {
            sendChatMessage(conversationType, converation_id, mContent, contentstr, null);
        }
    }

    private void sendChatMessage(Conversation.ConversationType conversationType, String converation_id, ExMessageContent mContent, String contentstr, String pushdata) {
        RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = RongIMClient.getInstance().getCurrentConnectionStatus();

        // Sends right away only when the client reports CONNECTED. Any other status, including
        // connecting, saves a ChatMsgInfo instead, with chat_type 2 for groups and 1 otherwise.
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            RongIM.getInstance().sendMessage(conversationType, converation_id, mContent, contentstr, pushdata, null, null);
        } else {
            // Not connected: store the message locally to send later
            ChatMsgInfo chatMsgInfo = new ChatMsgInfo();

            chatMsgInfo.setContentstr(mContent.getContent());
            chatMsgInfo.setExtra(mContent.getExtra());


            if (conversationType == Conversation.ConversationType.GROUP) {
                chatMsgInfo.setChat_type(2);
            } else {
                chatMsgInfo.setChat_type(1);
            }

            chatMsgInfo.setChat_targetId(converation_id);
            chatMsgInfo.setPushcontent(contentstr);
            chatMsgInfo.setPushdata(pushdata);

            chatMsgInfo.save();

            log_w("sendChatMessage  chatMsgInfo.save()");
        }
    }

    /**
     * Records each successful share as a share_invite analytics event tagged qq, weixin or
     * wechatcircle; errors, cancels and other platforms record nothing.
     */
    private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            String name = platform.getName();
            if ("QQ".equals(name)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", "qq");
                MobclickAgent.onEvent(mappContext, "share_invite", map);
            } else if ("Wechat".equals(name)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", "weixin");
                MobclickAgent.onEvent(mappContext, "share_invite", map);
            } else if ("WechatMoments".equals(name)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", "wechatcircle");
                MobclickAgent.onEvent(mappContext, "share_invite", map);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };

    /**
     * Shows a result dialog that touching outside cannot close; runnable closes it 2500 ms later.
     */
    @Override
    protected void success_dialog(String result) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();

        Window dialogWindow = dlg.getWindow();

        dialogWindow.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);

        TextView tv_c = (TextView) window.findViewById(R.id.title);
        tv_c.setText(result);

        handler.postDelayed(runnable, 2500);
    }
}
