/*
 * Shows a dialog-style result screen after a punch: startAction packs the punch details into
 * Intent extras, and onCreate reads them back through getExras, binds views in initView, wires
 * clicks, then fills in the time, the late or normal badge, the capped rank, the group name and
 * the first signer's avatar. getExras and initView must run before the filling code, which reads
 * the fields they set. One click handler serves two views: the list row opens
 * AttGroupRankListActivity with the task id and create time, and the close button finishes without
 * a transition animation.
 */
package org.lanvavo.dingwork.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.view.DingAvatarView;

/**
 * The activity is its own click listener and tells the two clickable views apart by reference in
 * onClick.
 */
public class FirstAttSignSuccessDialogActivity extends Activity implements View.OnClickListener {

    private TextView attendanceSigntimeTv;
    private ImageView attendanceArriveLateIv;
    private ImageView attendanceArriveNormalIv;
    private TextView attendanceRankTv;
    private TextView attendanceRankMoreTenAddTv;
    private TextView attendanceGroupNameTv;
    private DingAvatarView attendanceFirstSignAvatarIv;
    private ImageView attendanceFirstSignIv;
    private TextView attendanceAllListTv;
    private LinearLayout attendanceAllListLl;
    /**
     * This and the other non-view fields are set only in getExras, from extras whose keys must
     * match those written in startAction.
     */
    private String punchTime;
    private String punchGroupName;
    /**
     * Defaults to 0 when the extra is missing; only the value 2 selects the late badge.
     */
    private int punchStatus;
    /**
     * Defaults to 0 when missing, so the screen then shows "0".
     */
    private int rank;
    private String firstAvatar;
    private String firstName;
    private String firstId;
    private ImageView close;
    private String attGroupTaskId;
    private String attGroupCreateTime;
    /**
     * The value "2" hides both arrival badges, whatever punchStatus is.
     */
    private String punchType;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the application
     * context, where starting an activity without that flag throws.
     */
    public static void startAction(Context context, String punchTime, String punchGroupName, int punchStatus, int rank, String firstAvatar,
                                   String firstName, String firstId, String attGroupTaskId, String attGroupCreateTime,String punchType) {
        Intent intent = new Intent(context, FirstAttSignSuccessDialogActivity.class);
        intent.putExtra("punch_time", punchTime);
        intent.putExtra("punch_group_name", punchGroupName);
        intent.putExtra("punch_status", punchStatus);
        intent.putExtra("rank", rank);
        intent.putExtra("firstAvatar", firstAvatar);
        intent.putExtra("firstName", firstName);
        intent.putExtra("firstId", firstId);

        intent.putExtra("attGroupTaskId", attGroupTaskId);
        intent.putExtra("attGroupCreateTime", attGroupCreateTime);

        intent.putExtra("punchType",punchType);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById returns null for every view.
        setContentView(R.layout.activity_first_attsign_puch_dialog);
        getExras();
        initView();
        setListener();
        // An empty or missing time keeps the layout's default text.
        if (!TextUtils.isEmpty(punchTime)) {
            attendanceSigntimeTv.setText(punchTime);
        }

        // punchType is checked first, so punchType "2" with punchStatus 2 still hides both badges.
        if ("2".equals(punchType)) {
            attendanceArriveNormalIv.setVisibility(View.GONE);
            attendanceArriveLateIv.setVisibility(View.GONE);
        } else if (punchStatus == 2) {
            attendanceArriveNormalIv.setVisibility(View.GONE);
            attendanceArriveLateIv.setVisibility(View.VISIBLE);
        } else {
            attendanceArriveLateIv.setVisibility(View.GONE);
            attendanceArriveNormalIv.setVisibility(View.VISIBLE);
        }

        // Ranks are capped for display: rank 15 shows "10" and reveals the extra indicator view,
        // while rank 7 shows "7" and leaves that view at its layout visibility.
        if (rank > 10) {
            attendanceRankTv.setText("10");
            attendanceRankMoreTenAddTv.setVisibility(View.VISIBLE);
        } else {
            attendanceRankTv.setText(rank + "");
        }

        if (!TextUtils.isEmpty(punchGroupName)) {
            attendanceGroupNameTv.setText(punchGroupName);
        }

        // With no avatar, name or id, the avatar view is left unset and the first-sign marker
        // keeps its layout visibility.
        if (TextUtils.isEmpty(firstAvatar) && TextUtils.isEmpty(firstName) && TextUtils.isEmpty(firstId)) {

        } else {
            // A relative avatar path gets the fixed avatar host prepended; a full http or https
            // address and a null value pass through unchanged.
            if(firstAvatar != null && !firstAvatar.startsWith("http")){
                firstAvatar = "https://avatars.example/" + firstAvatar;
            }
            attendanceFirstSignAvatarIv.setAvatarovalInfo(firstAvatar, firstName, firstId, (int) 30, (int) 30);
            attendanceFirstSignIv.setVisibility(View.VISIBLE);
        }
    }

    protected void getExras() {
        punchTime = getIntent().getStringExtra("punch_time");
        punchGroupName = getIntent().getStringExtra("punch_group_name");
        punchStatus = getIntent().getIntExtra("punch_status", 0);//默认0
        rank = getIntent().getIntExtra("rank", 0);
        firstAvatar = getIntent().getStringExtra("firstAvatar");
        firstName = getIntent().getStringExtra("firstName");
        firstId = getIntent().getStringExtra("firstId");

        attGroupTaskId = getIntent().getStringExtra("attGroupTaskId");
        attGroupCreateTime = getIntent().getStringExtra("attGroupCreateTime");

        punchType = getIntent().getStringExtra("punchType");
    }


    protected void setListener() {
        attendanceAllListLl.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than these two are ignored.
        if (v == attendanceAllListLl) {
            AttGroupRankListActivity.startAction(this, attGroupTaskId, attGroupCreateTime);
        } else if (v == close) {
            finish();
        }
    }


    @Override
    public void finish() {
        // The override runs on every call to finish(), so each exit path that calls it, including
        // the close button, skips the closing animation.
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.none);//没有过度动画
    }

    private void initView() {
        attendanceSigntimeTv = (TextView) findViewById(R.id.attendanceSigntimeTv);
        attendanceArriveLateIv = (ImageView) findViewById(R.id.attendanceArriveLateIv);
        attendanceArriveNormalIv = (ImageView) findViewById(R.id.attendanceArriveNormalIv);
        attendanceRankTv = (TextView) findViewById(R.id.attendanceRankTv);
        attendanceRankMoreTenAddTv = (TextView) findViewById(R.id.attendanceRankMoreTenAddTv);
        attendanceGroupNameTv = (TextView) findViewById(R.id.attendanceGroupNameTv);
        attendanceFirstSignAvatarIv = (DingAvatarView) findViewById(R.id.attendanceFirstSignAvatarIv);
        attendanceFirstSignIv = (ImageView) findViewById(R.id.attendanceFirstSignIv);
        attendanceAllListTv = (TextView) findViewById(R.id.attendanceAllListTv);
        attendanceAllListLl = (LinearLayout) findViewById(R.id.attendanceAllListLl);
        close = (ImageView) findViewById(R.id.close);

        // The font is loaded once and shared by both rank text views.
        Typeface typeFaceNumber_bold = ResourcesCompat.getFont(this, R.font.din_alternate_bold);
        attendanceRankTv.setTypeface(typeFaceNumber_bold);
        attendanceRankMoreTenAddTv.setTypeface(typeFaceNumber_bold);

    }

}
