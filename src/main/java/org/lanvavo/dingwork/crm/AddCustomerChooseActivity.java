/*
 * Offers three fixed ways to add a customer: scanning a business card, importing phone contacts in
 * bulk, or entering one by hand. A tap is forwarded to OcrActivity, AddPhoneToCustomerActivity or
 * CRMActivity. getExras stores the category and company group from the intent, and setListener
 * builds the three options and their adapter. Each branch passes the category and group on,
 * together with count_before plus one. A missing count_before is read as 1, so the next page gets
 * 2.
 */
package org.lanvavo.dingwork.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.OcrActivity;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;

/**
 * 选择通过何种方式添加客户到共享客户／私密客户
 */
public class AddCustomerChooseActivity extends BaseActivity {

    private ImageButton back;
    private ImageButton right;
    private TextView title;
    private RecyclerView mRecyclerView;
    private List<ChooseEntity> chooseDataList;
    private String categary;
    private Group companyGroup;
    /**
     * These values tie each option to its branch in the click switch and, for TYPE_HANDED, to the
     * hidden divider.
     */
    public static final int TYPE_SCAN = 1; //扫名片识别
    public static final int TYPE_IMPORT = 2; //批量导入手机联系人
    public static final int TYPE_HANDED = 3; //手动添加


    /**
     * count_before grows by one at each page that passes it on: ActivityCRMSelectCompany sends 2,
     * and this page forwards 3.
     */
    public static void startAction(Activity act,Group groupinfo,String category,int count_before) {
        Intent intent = new Intent(act, AddCustomerChooseActivity.class);
        intent.putExtra("categary", category);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("count_before",count_before); //区分页面的标识
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addcustomer_choose);
        super.onCreate(savedInstanceState);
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
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void getExras() {
        categary = getIntent().getStringExtra("categary");
        // Null when no group came with the intent, and that null is forwarded unchanged to the
        // next page.
        companyGroup = (Group) mIntent.getParcelableExtra("groupinfo");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.add_customer);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.titlelay).setBackgroundColor(getResources().getColor(R.color.white));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The order of these adds is the display order. Keeping TYPE_HANDED last matters, because
        // the adapter hides the divider by type, not by position.
        chooseDataList = new ArrayList();
        chooseDataList.add(new ChooseEntity(TYPE_SCAN, R.drawable.crm_add_scan_v3, "扫名片"));
        chooseDataList.add(new ChooseEntity(TYPE_IMPORT, R.drawable.crm_add_phone_v3, "批量导入手机联系人"));
        chooseDataList.add(new ChooseEntity(TYPE_HANDED, R.drawable.crm_add_hand_v3, "手动添加"));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ChooseAdapter mAdapter = new ChooseAdapter(R.layout.listitem_img_name_oneline, chooseDataList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChooseEntity mChooseItem = (ChooseEntity) adapter.getItem(position);
                int itemType = mChooseItem.getType();
                // A type outside the three constants matches no case, so the tap does nothing.
                switch (itemType) {
                    case TYPE_SCAN:
                        Intent itent = new Intent(mContext, OcrActivity.class);
                        itent.putExtra("category", categary);
                        itent.putExtra("groupinfo", companyGroup);
                        itent.putExtra("count_before",getIntent().getIntExtra("count_before",1) + 1);
                        startActivity(itent);
                        break;
                    case TYPE_IMPORT:
                        BaseUtil.setUmengEvent(mappContext, "crm_addcustomer_phone");
                        AddPhoneToCustomerActivity.startAction(mContext, companyGroup, categary, true,getIntent().getIntExtra("count_before",1) + 1);
                        break;
                    case TYPE_HANDED:
                        BaseUtil.setUmengEvent(mappContext, "crm_addcustomer_hand_movement");
                        // The manual path passes an empty entrance string and "1", along with the
                        // category and the incremented count.
                        CRMActivity.startAction(mContext, companyGroup, getResources().getString(R.string.add_customer),
                                "", "1", categary,
                                getIntent().getIntExtra("count_before",1) + 1
                        );
                        break;
                }
            }
        });
    }

    @Override
    public void callBackForServerData(HttpRequest request, String json) {
        super.callBackForServerData(request, json);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A plain holder for one option: its type constant, drawable resource id and label.
     */
    class ChooseEntity {
        int type;
        int resid;
        String title;

        public ChooseEntity(int type, int resid, String title) {
            this.type = type;
            this.resid = resid;
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public int getResid() {
            return resid;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Draws one option per row from its local drawable and label, without loading any images from
     * the network.
     */
    class ChooseAdapter extends BaseQuickAdapter<ChooseEntity, BaseViewHolder> {
        public ChooseAdapter(int layoutResId, List<ChooseEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChooseEntity item) {
            ImageView mAvatar = (ImageView) helper.getView(R.id.appimg);
            mAvatar.setImageResource(item.getResid());
            TextView mTitle = (TextView) helper.getView(R.id.appname);
            mTitle.setText(item.getTitle());
            View mBottomLine = helper.getView(R.id.bottomline);
            int itemType = item.getType();
            // Only the TYPE_HANDED row loses its divider. In the order built in setListener that
            // is the last row, so rows 0 and 1 keep theirs.
            mBottomLine.setVisibility(TYPE_HANDED == itemType ? View.GONE : View.VISIBLE);

        }
    }
}
