/*
 * Shows the rules for earning points: a fixed header above a list of tasks loaded once from the
 * server in onCreate. getRuleData sends the user id and app version and appends the returned tasks
 * to taskList, which the adapter shares. The inner adapter turns each task into a title, an amount
 * and a frequency line chosen by the task's type.
 */
package org.lanvavo.dingwork.rewardpoints.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rewardpoints.entity.Task;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ParamUtil;

public class RewardPontRule extends BaseActivity implements View.OnClickListener {
    private ImageButton mButtonTitleLeft;
    private TextView mTextTitle;
    private TextView mTvTitleRight;
    private Button mButtonTitleRight;
    private ImageView mIvRight;
    private FrameLayout mTitle;
    private ImageView mTitleBottomLine;
    private RecyclerView mRvRule;
    /**
     * Backing list shared with taskAdapter; the request appends to it and then notifies the
     * adapter.
     */
    private List<Task.TaskBean> taskList = new ArrayList<>();
    private TaskAdapter taskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rule);
        super.onCreate(savedInstanceState);
        getRuleData();
    }

    private void getRuleData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        // Fallback version sent when ParamUtil throws NameNotFoundException, since the catch
        // leaves this value in place.
        String versionName = "1.0.0";
        try {
            versionName = ParamUtil.getVersionName(mContext);
        } catch (PackageManager.NameNotFoundException e) {
        }
        map.put("version",versionName);
        HttpRequest req = new HttpRequest(0,//
                "http://flow.app.example/integral/index/task"
                , map) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return BaseResult_New.fromJsonObject(jsonObject.toString(), Task.class);
            }
        };
        NetWorkBuilder.get().getDataFromServer(req, new AbsNetWorkCallBack<Task>() {
            @Override
            public void onSuccess(HttpRequest request, Task result) {
                List<Task.TaskBean> task = result.getTask();
                // Appends, not replaces, so the list grows each time the request succeeds for the
                // same activity.
                taskList.addAll(task);
                taskAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New r) {
            }
        });
    }

    @Override
    protected void findView() {
        mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = (Button) findViewById(R.id.button_title_right);
        mButtonTitleRight.setOnClickListener(this);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        // The title is fixed text set here, not taken from the layout.
        mTextTitle.setText("获取规则");
        mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
        mTitle = (FrameLayout) findViewById(R.id.title);
        mRvRule= (RecyclerView) findViewById(R.id.rv_rule);
        LinearLayoutManager manager=new LinearLayoutManager(RewardPontRule.this);
        mRvRule.setLayoutManager(manager);
        View headView = LayoutInflater.from(mContext).inflate(R.layout.headview_jifenrule, null);
        taskAdapter = new TaskAdapter(taskList);
        // The header sits above the task rows and is inflated with a null parent so the adapter
        // can attach it.
        taskAdapter.addHeaderView(headView);
        mRvRule.setAdapter(taskAdapter);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_title_left) {
            finish();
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

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    private class TaskAdapter extends BaseQuickAdapter<Task.TaskBean, BaseViewHolder> {

        public TaskAdapter(List<Task.TaskBean> data) {
            // Every row uses the single item_rv_jifenrule layout.
            super(R.layout.item_rv_jifenrule, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Task.TaskBean item) {
            TextView tv1 = helper.getView(R.id.tv1);
            TextView tv2 = helper.getView(R.id.tv2);
            TextView tv3 = helper.getView(R.id.tv3);
            tv1.setText(item.getTitle());
            // Shows the task's integral value followed by a fixed unit character.
            tv2.setText(item.getIntegral() + "元");
            // The literal is on the left of each equals, so a null type matches none of the
            // branches and falls through to the per-day limit text.
            if (("4").equals(item.getType()) || ("5".equals(item.getType()))) {
                // Types "4" and "5" are shown as having no daily limit.
                tv3.setText("每天不限次数");
            } else if ("7".equals(item.getType())) {
                // Type "7" is shown as accumulating over a month.
                tv3.setText("每月累积");
            } else {
                // Any other type shows its daily limit; for example, day_counts 3 gives "每天限3次".
                tv3.setText("每天限" + item.getDay_counts() + "次");
            }
        }
    }
}
