/*
 * Offers three ways to choose an approver and reports the pick through mRxManager before closing.
 * Each option row posts one event. When the "from_edit" extra is true it posts
 * EVENT_EDIT_APPROVER_USER with a TYPE_ code. Otherwise it posts "event_select_approver_type" with
 * a display label. Nothing is passed back through setResult, so the posted event is the only
 * carrier of the choice.
 */
package org.lanvavo.dingwork.approve.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

public class SelectApproverTypeActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Event key for the re-edit flow; its payload is one of "TYPE_PROMOTER",
     * "TYPE_PROMOTER_SELECT" or "TYPE_SELECT_APPROVER".
     */
    public static final String EVENT_EDIT_APPROVER_USER = "event_edit_approver_user";
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private LinearLayout selectApproverLl;
    private LinearLayout promoterLl;
    private LinearLayout promoterSelectLl;
    private View view2;
    private boolean from_edit;//是否来自重新选择审批人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_approver_type);
        button_title_left.setImageResource(R.drawable.icon_back_down);
        text_title.setText("选择审批人");
        // Read here rather than in getExras, which is empty; it only has to be set before the
        // first click, and a missing extra means false, which picks the label-based event.
        from_edit = getIntent().getBooleanExtra("from_edit", false);
    }

    @Override
    protected boolean onKeyBack() {
        // Back closes the screen without posting any event, so no choice is reported.
        finish();
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        selectApproverLl = (LinearLayout) findViewById(R.id.selectApproverLl);
        promoterLl = (LinearLayout) findViewById(R.id.promoterLl);
        promoterSelectLl = (LinearLayout) findViewById(R.id.promoterSelectLl);
        view2 = (View) findViewById(R.id.view2);
    }

    @Override
    protected void setStatusBar() {
        // Status bar styling starts at API 23 because the dark-font flag needs it; older versions
        // fall back to the base activity's handling.
        if (Build.VERSION.SDK_INT >= 23) {
            //设置状态栏颜色（可以是任何颜色），系统会管理状态栏字体颜色
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            //设置状态栏字体成黑色(android 6.0以上才有效)
            getWindow().getDecorView().setSystemUiVisibility(setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true));
        } else {
            super.setStatusBar();
        }
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        selectApproverLl.setOnClickListener(this);
        promoterLl.setOnClickListener(this);
        promoterSelectLl.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_title_left:
                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
                break;
            // Each row follows the same pattern: from_edit decides which event key and payload are
            // posted, then the screen closes.
            case R.id.promoterLl:
                if (from_edit) {
                    mRxManager.post(EVENT_EDIT_APPROVER_USER, "TYPE_PROMOTER");
                } else {
                    mRxManager.post("event_select_approver_type", "发起人");
                }
                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
                break;
            case R.id.promoterSelectLl:
                if (from_edit) {
                    mRxManager.post(EVENT_EDIT_APPROVER_USER, "TYPE_PROMOTER_SELECT");
                } else {
                    mRxManager.post("event_select_approver_type", "发起人自选");
                }
                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
                break;
            // Unlike the other two rows, this one closes with the right_in animation pair instead
            // of bottom_out.
            case R.id.selectApproverLl:
                if (from_edit) {
                    mRxManager.post(EVENT_EDIT_APPROVER_USER, "TYPE_SELECT_APPROVER");
                } else {
                    mRxManager.post("event_select_approver_type", "选择审批人");
                }
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.none);
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }


}
