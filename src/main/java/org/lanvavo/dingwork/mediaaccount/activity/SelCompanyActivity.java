/*
 * Lets the user pick one of their companies to open an enterprise media account. onCreate loads
 * the current user's companies from the local database and sorts them by creation time. It then
 * flags companies whose id matches a locally stored MediaCompanyOpened record for this uid, and
 * filllist displays the list. Clicking an unopened row stores the selection in the adapter and
 * enables the open button. The button shows a confirm dialog, and confirming posts the selected
 * company to the companyOpen endpoint. On success the screen broadcasts a change, closes
 * CreateGuideActivity and itself, and opens PersonalMediaActivity for that company.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.mediaaccount.adapter.SelCompanyAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.MediaCompanyOpened;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * 开通企业媒体号，选择企业界面
 */
public class SelCompanyActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton back;
    private Button right;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_selcompany);
        // groups may be null; it is sorted only when it has two or more entries.
        groups = GroupListDBClient.get(mappContext).getAllCompany(getCurrentUser().getId());

        if (groups != null && groups.size() > 1) {
            Collections.sort(groups, comparator_company_time);
        }
        // For each locally recorded opened company, the inner loop flags the first group with an
        // equal group id and then breaks. Duplicate group ids therefore get only their first entry
        // flagged. Nothing is marked when either list is null or empty.
        List<MediaCompanyOpened> mediaCompanyOpeneds = LitePal.where("uid = ?", getCurrentUser().getId()).find(MediaCompanyOpened.class);
        if(mediaCompanyOpeneds!=null&&mediaCompanyOpeneds.size()>0){
            if(groups!=null&&groups.size()>0){
                for (MediaCompanyOpened companyOpened:mediaCompanyOpeneds) {
                    for (Group group:groups) {
                        if(group.getGroup_id().equals(companyOpened.getCompanyid())){
                            group.setMedia_opeded(true);
                            break;
                        }
                    }
                }
            }

        }
        // Uses recyclerview, so it must run after findView has assigned it.
        filllist();
    }

    //为设置监听器方便，找到控件
    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        openbtn = (Button) findViewById(R.id.openbtn);
        recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);
    }

    @Override
    protected void getExras() {

    }

    private ArrayList<Group> groups;

    //监听事件
    @Override
    protected void setListener() {
        title.setText("选择企业");
        back.setOnClickListener(this);
        openbtn.setOnClickListener(this);
        // Starts disabled. The item click listener enables it once an unopened company is chosen,
        // so showOpenDialog has a selection to read.
        openbtn.setEnabled(false);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left://返回
                finish();
                break;
            case R.id.openbtn:
                showOpenDialog();
                break;

        }
    }

    private SelCompanyAdapter adapter;
    private XRecyclerView recyclerview;
    private Button openbtn;

    private void filllist() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);// 设置排版方向
        recyclerview.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh is off. The empty header view is added before the adapter is attached.
        recyclerview.setPullRefreshEnabled(false);
        View header = LayoutInflater.from(this).inflate(R.layout.emptyheadview_selcompany, null);
        recyclerview.addHeaderView(header);

        adapter = new SelCompanyAdapter(mContext, groups);
        //监听事件
        adapter.setItemClickListener(itemClickListener);

        recyclerview.setAdapter(adapter);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag is read as an index into groups. Clicking the already selected row, or
            // a company already flagged as opened, changes nothing. Once enabled, nothing here
            // disables openbtn again.
            int tag = (int) v.getTag();
            if (tag != adapter.getSelIndex()) {
                if(!groups.get(tag).isMedia_opeded()){
                    adapter.setSelIndex(tag);
                    adapter.notifyDataSetChanged();
                    //选中未开通的企业后启用按钮
                    openbtn.setEnabled(true);
                }
            }

        }
    };

    private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {

        // sel_button_2 starts the open request; sel_button_1 takes no action.
        @Override
        public void sel_button_2(){
            //确定开通媒体号
            openComapny();
        }

        @Override
        public void sel_button_1(){
        }

    };

    private void showOpenDialog() {
        // Reads the adapter's current selection, which is set before openbtn can be enabled. For
        // example, choosing a company whose nickname is X produces the prompt 确定为[X]开通企业媒体号吗？
        int index = adapter.getSelIndex();
        String selcomapnyname = groups.get(index).getNickname();
        String mClickEvent = "确定为" + "[" + selcomapnyname + "]" + "开通企业媒体号吗？";
        ConfirmDialog deleteMemberAlert = new ConfirmDialog(this, mClickEvent, null, "取消", "确定", 0xff8a8a8a, 0xff2dc4b9, false, commonDialogInterface);
        deleteMemberAlert.show();
    }

    private void openComapny() {
        int index = adapter.getSelIndex();
        Group curgroup = groups.get(index);
        // The request carries the current user id plus the selected company's id, nickname and
        // avatar.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("company_id", curgroup.getGroup_id());
        params.put("company_name", curgroup.getNickname());
        params.put("avatar", curgroup.getgroup_avatar());
        getDataFromServer("http://flow.example/app/company/companyOpen", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                // Each response is wrapped as a NewResult holding a plain BaseResult; no company
                // data is parsed from it.
                return new NewResult(jsonObject, BaseResult.class);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                ToastUtil.showToast(mContext, "开通成功");
                // Listeners for the "mediaaccount.change" action are notified before any screen
                // closes. The selection is then read again after finish, which is still possible
                // because finish does not clear this object's fields. The company's page opens
                // with role "dredge".
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(new Intent("org.lanvavo.dingwork.mediaaccount.change"));
                //开通成功，关闭这个之前页面
                ActivityRegistry.finishActivity(CreateGuideActivity.class);
                SelCompanyActivity.this.finish();
                int index = adapter.getSelIndex();
                final Group curgroup = groups.get(index);
                Intent intent = new Intent(mContext, PersonalMediaActivity.class);
                intent.putExtra("isBusinessMedia", true);
                intent.putExtra("businessId",curgroup.getGroup_id());
                intent.putExtra("role","dredge");
                SelCompanyActivity.this.startActivity(intent);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                // On a server-side failure, the message carried in the response is shown as a
                // toast.
                ToastUtil.showToast(mContext, netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onBefore() {
                // onBefore and onAfter bracket the request with the "正在开通" progress dialog.
                showProgressDialog("正在开通");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    private Comparator<Group> comparator_company_time = new Comparator<Group>() {
        @Override
        public int compare(Group lhs, Group rhs) {
            // Compares created_at strings lexicographically in ascending order, with null sorting
            // first. For example, "a" against "b" returns -1, so "a" goes first. Timestamps sort
            // in time order only when they share one fixed-width format.
            String pinyin1 = lhs.getCreated_at();
            String pinyin2 = rhs.getCreated_at();
            if (pinyin1 == null || pinyin2 == null) {
                return pinyin1 == null ? (pinyin2 == null ? 0 : -1) : 1;
            }
            //升序
            if (pinyin2.compareTo(pinyin1) > 0) {
                return -1;
            } else if (pinyin2.compareTo(pinyin1) == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * These four callbacks are empty; the only request here is handled by the inline HttpCallback
     * in openComapny.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }
}
