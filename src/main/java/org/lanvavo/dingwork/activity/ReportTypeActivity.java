/*
 * Lets the user pick a report kind. Each of the five rows maps to a report_type code and opens
 * ReportNewActivity with that code, plus context carried in from the launching intent: entry,
 * group, chat target, user and contentstr. When a group was passed, the local group table must
 * hold a record of the current user in it, or the page shows a toast and opens nothing. A local
 * broadcast on the closelastpage action finishes this page; the receiver is registered in onCreate
 * and removed in onDestroy. With fromnote set, the project row is greyed out and made unclickable.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class ReportTypeActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private Button right;
    private TextView title;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private View day_lay;
    private View week_lay;
    private View month_lay;
    private View pro_lay;
    private View nor_lay;
    private String entry;
    private boolean fromgroup = false;
    private Group groupinfo;
    private int chat_type;
    private String chat_targetId;
    private GroupListDBClient mGroupClient;
    /**
     * Defaults to 3 when absent. Any other value makes gotoSendapprove forward the group extras
     * even when fromgroup is false.
     */
    private int from;
    private SimpleUser user;
    /**
     * Set from the "fromnote" extra. It greys out the project row in onCreate and disables its
     * clicks in setListener.
     */
    private boolean fromNote;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reporttype);
        super.onCreate(savedInstanceState);
        // Any sender of this action through the local broadcast manager finishes this page.
        mFilter = new IntentFilter("org.lanvavo.dingwork.closelastpage");
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        mGroupClient = GroupListDBClient.get(mappContext);
        // Only the look of the project row changes here; setListener is what stops its clicks.
        if (fromNote) {
            ((ImageView) findViewById(R.id.temp5)).setImageResource(R.drawable.report_t_progress_disable);
            ((TextView) findViewById(R.id.progresstext)).setTextColor(0xffcccccc);
        }
    }

    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingwork.closelastpage".equals(intent.getAction())) {
            finish();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
    }

    @Override protected boolean onKeyBack() {
        this.finish();
        return true;
    }

    @Override protected void findView() {
        this.back = (ImageButton) findViewById(R.id.button_title_left);
        this.right = (Button) findViewById(R.id.button_title_right);
        this.title = (TextView) findViewById(R.id.text_title);
        this.day_lay = findViewById(R.id.day_lay);
        this.week_lay = findViewById(R.id.week_lay);
        this.month_lay = findViewById(R.id.month_lay);
        this.pro_lay = findViewById(R.id.pro_lay);
        this.nor_lay = findViewById(R.id.nor_lay);
    }

    @Override protected void getExras() {
        this.entry = mIntent.getStringExtra("entry");
        fromgroup = mIntent.getBooleanExtra("fromgroup", false);
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        user = mIntent.getParcelableExtra("user");
        chat_type = mIntent.getIntExtra("chat_type", 0);
        chat_targetId = mIntent.getStringExtra("chat_targetId");
        this.from = mIntent.getIntExtra("from", 3);
        this.fromNote = mIntent.getBooleanExtra("fromnote", false);
    }

    @Override protected void setListener() {
        this.right.setVisibility(View.GONE);
        this.back.setOnClickListener(this);
        this.title.setText("\u6c47\u62a5\u7c7b\u578b");

        this.day_lay.setOnClickListener(this);
        this.week_lay.setOnClickListener(this);
        this.month_lay.setOnClickListener(this);
        this.pro_lay.setOnClickListener(this);
        this.nor_lay.setOnClickListener(this);

        // This must come after setOnClickListener, because setting a listener makes the view
        // clickable again. With fromnote set, taps on the project row are then ignored.
        this.pro_lay.setClickable(!fromNote);
    }

    @Override public void onClick(View v) {
        // 常规汇报(0) 日报(1) 周报(2) 月报(3) 项目汇报(4)
        int id = v.getId();
        // Every row passes its own code to gotoSendapprove; the title back button only finishes.
        switch (id) {
        case R.id.button_title_left:
            finish();
            break;

        case R.id.day_lay:
            this.gotoSendapprove(1);
            break;

        case R.id.month_lay:
            this.gotoSendapprove(3);
            break;

        case R.id.nor_lay:
            this.gotoSendapprove(0);
            break;

        case R.id.pro_lay:
            this.gotoSendapprove(4);
            break;

        case R.id.week_lay:
            this.gotoSendapprove(2);
            break;
        }
    }

    /**
     * Checks group membership, then builds the intent for ReportNewActivity with the chosen code
     * and forwards only the extras that are set.
     */
    private void gotoSendapprove(int reporttype) {
        if (groupinfo != null) {
            String myid = getCurrentUser().getId();
            // A missing row for this group and user means the user is no longer a member, so the
            // page shows a toast with the group's nickname and stops.
            if (mGroupClient.select(groupinfo.getGroup_id(), myid) == null) {
                ToastUtil.showToast(mContext, "\u4f60\u5df2\u4e0d\u5728" + groupinfo.getNickname());
                return;
            }
        }

        Intent intent = new Intent(this, ReportNewActivity.class);
        intent.putExtra("report_type", reporttype);
        // Read again from the launching intent rather than kept in a field; the value may be null.
        intent.putExtra("contentstr", getIntent().getStringExtra("contentstr"));
        if (entry != null) {
            intent.putExtra("entry", entry);
        }
        // from keeps its default of 3 unless the launcher gave another value, so the group extras
        // go out only for group launches or a non-default source.
        if (fromgroup || from != 3) {
            intent.putExtra("fromgroup", fromgroup);
            intent.putExtra("groupinfo", groupinfo);
            intent.putExtra("workgroup_id", groupinfo.getGroup_id());// : 工作圈id
            intent.putExtra("workgroup_name", groupinfo.getNickname());// : 工作圈名称
        }
        // chat_type defaults to 0, in which case no chat target is forwarded.
        if (chat_type > 0) {
            intent.putExtra("chat_type", chat_type);
            intent.putExtra("chat_targetId", chat_targetId);
        }
        if (user != null) {
            intent.putExtra("user", user);
        }
        // Put in every case, even when groupinfo is null, which replaces any value set above with
        // the same object.
        intent.putExtra("groupinfo", groupinfo);
        startActivity(intent);
    }

    @Override public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override protected boolean onKeyMenu() {
        return false;
    }

    @Override protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override protected void callAfterDataBack(HttpRequest request) {

    }
}
