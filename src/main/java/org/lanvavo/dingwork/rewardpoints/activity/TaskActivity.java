/*
 * Shows the reward task centre: a balance line and a list of tasks, each with a reward button and
 * a daily progress bar. The balance first comes from the "jifen" intent extra in getExras and is
 * drawn when findView calls showJifen. getData then asks the server for the user's tasks and
 * balance. Its success callback appends the tasks to taskList, refreshes TaskAdapter and redraws
 * the balance with the server value. TaskAdapter binds each task row and picks a click target from
 * the task's type.
 */
package org.lanvavo.dingwork.rewardpoints.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rewardpoints.entity.Task;
import org.lanvavo.dingwork.schoolCollege.activity.CollegeActivity;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ParamUtil;

public class TaskActivity extends BaseActivity implements View.OnClickListener {
    private TextView mImmediateUseTv;
    private ImageButton mButtonTitleLeft;
    private ImageView mIvRight;
    private TextView mTvTitleRight;
    private Button mButtonTitleRight;
    private TextView mTextTitle;
    private FrameLayout mTitle;
    private ImageView mTitleBottomLine;
    private RecyclerView mRecyclerview;
    private TaskAdapter taskAdapter;
    TextView tv_jine;
    /**
     * The adapter holds this same list object, so appending here and calling notifyDataSetChanged
     * is enough to show new rows.
     */
    private List<Task.TaskBean> taskList = new ArrayList<>();
    /**
     * Starts empty, is replaced by the intent extra (which may be null), then by the server's
     * integral; showJifen treats null and empty alike.
     */
    private String jifen="";

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callAfterDataBack(HttpRequest r) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest r) {
    }

    @Override
    protected void onCreate(Bundle b) {
        // getData runs after super.onCreate because its callback uses taskAdapter and tv_jine,
        // which findView creates.
        setContentView(R.layout.activity_task);
        super.onCreate(b);
        getData();
    }
        /**
         * Sends user_id and the app version name to the task endpoint and parses the reply into a
         * Task through BaseResult_New.
         */
        private void getData(){
        HashMap params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        // Used as the version when the package lookup throws NameNotFoundException, so the
        // parameter is always sent.
        String version="1.0.0";
        try {
            version=ParamUtil.getVersionName(mContext);
        } catch (PackageManager.NameNotFoundException e) {

        }

        params.put("version", version);
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(0, "http://flow.rewards.example/integral/index/task", params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString(), Task.class);
            }
        }, new AbsNetWorkCallBack<Task>() {
            @Override
            public void onSuccess(HttpRequest r, Task task) {
                // Rows are appended, not replaced, so each successful call adds its tasks after
                // any already in the list.
                List<Task.TaskBean> task1 = task.getTask();
                taskList.addAll(task1);
                taskAdapter.notifyDataSetChanged();

                jifen=task.getUser().getIntegral();
                showJifen();

            }

            // A failed request leaves the list as it was and keeps the balance from the intent
            // extra.
            @Override
            public void onFailure(HttpRequest r, BaseResult_New result) {

            }
        });

    }

    @Override
    protected void findView() {
        tv_jine = (TextView) findViewById(R.id.jine);
        mImmediateUseTv = (TextView) findViewById(R.id.immediate_use_tv);
        mImmediateUseTv.setOnClickListener(this);
        mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = (Button) findViewById(R.id.button_title_right);
        mButtonTitleRight.setOnClickListener(this);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText("任务中心");
        mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
        mTitle = (FrameLayout) findViewById(R.id.title);

        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // Nested scrolling is turned off so the list scrolls together with its parent and not on
        // its own.
        mRecyclerview.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        taskAdapter = new TaskAdapter(taskList);
        mRecyclerview.setAdapter(taskAdapter);
        showJifen();

    }
 /**
  * Builds "label + amount元" and styles everything from index 7, the length of the label, to the
  * end. For example, jifen "12.5" gives a 12-character string with the span over indexes 7 to 12.
  * An empty or null jifen gives the label alone, and the span is then zero-width.
  */
 private void showJifen() {
     String head = "当前金额:  ";
     String middle =  TextUtils.isEmpty(jifen)?"":(jifen + "元");
     String result = head + middle;
     SpannableString spannableString = new SpannableString(result);
     // the amount after the 7-character label is coloured and bold
     ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2DC4B9"));
     spannableString.setSpan(colorSpan, 7, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
     StyleSpan style = new StyleSpan(Typeface.BOLD);
     spannableString.setSpan(style, 7, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
     tv_jine.setText(spannableString);
 }
    @Override
    protected void setListener() {

    }

    @Override
    protected void getExras() {
        // Returns null when the extra is missing; showJifen then shows only the label.
        jifen = getIntent().getStringExtra("jifen");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.immediate_use_tv:
                startActivity(new Intent(this, RewardPointsActivity.class));

                break;

        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest r, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest r, BaseResult result) {

    }

    /**
     * Binds item_rv_task rows. Every visibility, colour and listener is set on both branches
     * because row views are reused for other tasks.
     */
    private class TaskAdapter extends BaseQuickAdapter<Task.TaskBean, BaseViewHolder> {

        public TaskAdapter(List<Task.TaskBean> taskList) {
            super(R.layout.item_rv_task, taskList);
        }

        @Override
        protected void convert(BaseViewHolder helper, Task.TaskBean item) {
            ProgressBar pb = helper.getView(R.id.progress);
            TextView tvPgvalue = helper.getView(R.id.progress_tv);
            ImageView iconImage = helper.getView(R.id.iv_taskicon);

            LinearLayout titleCourseInvite = (LinearLayout) helper.getView(R.id.courseInviteTaskTitleLl);
            // Only type "7" rows show the course-invite title block.
            if("7".equals(item.getType())){
                titleCourseInvite.setVisibility(View.VISIBLE);
            }else{
                titleCourseInvite.setVisibility(View.GONE);
            }

            GlideApp.with(mContext).load(item.getImg()).into(iconImage);
            TextView jine_tv = helper.getView(R.id.jine);
            // A completed task shows a finished badge. Its listener is cleared so a reused view
            // does not keep the click target of an earlier row.
            if ("1".equals(item.getIs_complete())) {
                jine_tv.setTextColor(Color.WHITE);
                jine_tv.setBackgroundResource(R.drawable.bg_btn_finish);
                jine_tv.setText("已完成");
                jine_tv.setOnClickListener(null);
            } else {
                jine_tv.setTextColor(Color.WHITE);
                jine_tv.setBackgroundResource(R.drawable.bg_btn_task);
                jine_tv.setText("领" + item.getIntegral() + "元");
                // Types "4" and "5" open CollegeActivity, type "7" opens the web page in
                // CommonWebActivity, and any other type opens FirstPageActivity with toRecommand
                // set.
                if ("4".equals(item.getType()) || "5".equals(item.getType())) {
                    jine_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(mContext, CollegeActivity.class));
                        }
                    });
                }else if("7".equals(item.getType())){
                    // For type "7", an integral given as a range shows its upper bound: "5-20"
                    // becomes "领20元". A value with no second part keeps the full text set above.
                    if(!TextUtils.isEmpty(item.getIntegral()) && item.getIntegral().contains("-")){
                        String[] split = item.getIntegral().split("-");
                        if(split.length > 1){
                            jine_tv.setText("领" + split[1] + "元");
                        }
                    }

                    jine_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(TaskActivity.this,CommonWebActivity.class);
                            intent.putExtra("weburl","http://web.rewards.example/growing/v1/#/");
                            startActivity(intent);
                        }
                    });
                }else {
                    jine_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(TaskActivity.this,FirstPageActivity.class);
                            intent.putExtra("toRecommand",true);
                            startActivity(intent);
                        }
                    });
                }

            }
            helper.<TextView>getView(R.id.tv_title).setText(item.getTitle());
            TextView tv_sub = helper.getView(R.id.tv_subtitle);
            // A day_counts of "0" means no daily limit, so the subtitle says unlimited and the
            // progress bar and counter are hidden.
            if ("0".equals(item.getDay_counts())) {
                if ("5".equals(item.getType())) {
                    tv_sub.setText("分享课程专题并邀请成功，每次奖励" + item.getIntegral() + "元,每天不限次数");

                }else if("7".equals(item.getType())){
                    tv_sub.setText("获取成长值，每月可领取"+item.getIntegral()+"元不等");
                } else {
                    tv_sub.setText("每次奖励" + item.getIntegral() + "元,每天不限次数");

                }
                pb.setVisibility(View.GONE);
                tvPgvalue.setVisibility(View.GONE);
            } else {
                tv_sub.setText("每次奖励" + item.getIntegral() + "元,每天限" + item.getDay_counts() + "次");
                pb.setVisibility(View.VISIBLE);
                tvPgvalue.setVisibility(View.VISIBLE);
                // Here day_counts must be a numeric string other than "0". For example, 2
                // completions of 3 give 0.666…, and the progress is cut to 66.
                int counts = Integer.parseInt(item.getDay_counts());
                float pgvalue = (float) item.getComplete_count() / counts;

                pb.setProgress((int) (pgvalue * 100));
                tvPgvalue.setText(item.getComplete_count() + "/" + item.getDay_counts());

            }
        }
    }

}
