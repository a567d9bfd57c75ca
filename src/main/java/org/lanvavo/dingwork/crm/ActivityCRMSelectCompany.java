/*
 * Shows the current user's companies from the local group database in a list sorted by their
 * add_at string, and opens the next customer page for the company the user taps. onCreate fills
 * and sorts chooseDataList in place. The adapter built in setListener wraps that same list object,
 * so sorting it and calling notifyDataSetChanged is enough to refresh the rows. The fromindex
 * extra, read in getExras, decides which page a tap opens.
 */
package org.lanvavo.dingwork.crm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.http.HttpRequest;

/**
 * 企业列表，选择企业页
 */
public class ActivityCRMSelectCompany extends BaseActivity {

    private ImageButton back;
    private ImageButton right;
    private TextView title;
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this list by reference, so it must stay the same object; assigning a new
     * list would leave the adapter showing the old one.
     */
    private List<Group> chooseDataList = new ArrayList();
    private String categary;
    /**
     * Taken from the "fromindex" extra, and false when that extra is missing.
     */
    private boolean fromIndex; //是否从crm首页进入的此页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addcustomer_choose);
        super.onCreate(savedInstanceState);
        // Any exception from the database read is swallowed, so a failed read leaves the list
        // empty and the page shows no rows.
        try {
            chooseDataList.addAll(GroupListDBClient.get(mContext).getAllCompany(getCurrentUser().getId()));
        } catch (Exception e) {
        }
        // Sorts ascending by plain string comparison of add_at. For "a" and "b", s2.compareTo(s1)
        // is positive, so -1 is returned and "a" comes first; equal strings return 0.
        Collections.sort(chooseDataList, new Comparator<Group>() {
            @Override
            public int compare(Group o1, Group o2) {
                String s1 = o1.getAdd_at();
                String s2 = o2.getAdd_at();
                if (s2.compareTo(s1) > 0)
                    return -1;
                if (s2.compareTo(s1) == 0)
                    return 0;
                return 1;
            }
        });
        // The RecyclerView must already have its adapter, which setListener attaches; without it,
        // getAdapter() would return null here.
        mRecyclerView.getAdapter().notifyDataSetChanged();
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
        fromIndex = mIntent.getBooleanExtra("fromindex", false);
    }

    @Override
    protected void setListener() {
        title.setText("选择企业");
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.titlelay).setBackgroundColor(getResources().getColor(R.color.white));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CompanyAdapter mAdapter = new CompanyAdapter(R.layout.listitem_company_name_oneline, chooseDataList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Group mGroup = (Group) adapter.getItem(position);
                // Opening the choose page passes count_before 2, and that page adds one before
                // passing it on.
                if (!fromIndex) {
                    AddCustomerChooseActivity.startAction(mContext, mGroup, "company", 2);
                } else {
                    // From the CRM index, the tapped company goes straight to CRMActivity with the
                    // customer_company title and count 2.
                    CRMActivity.startAction(mContext, mGroup, getResources().getString(R.string.customer_company),
                            "1", "2", "company", 2);
                }
            }
        });
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Binds each Group to one row: a rounded avatar loaded through ImageLoader, the short or nick
     * name, and a divider line.
     */
    class CompanyAdapter extends BaseQuickAdapter<Group, BaseViewHolder> {
        private DisplayImageOptions options_company;

        {
            // The same creat_company drawable is shown while loading, for an empty URI and on
            // failure, so a row never lacks an image. Bitmaps are decoded as RGB_565 and cached in
            // memory and on disk.
            options_company = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.creat_company)
                    .showImageForEmptyUri(R.drawable.creat_company)
                    .showImageOnFail(R.drawable.creat_company)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
                    .build();
        }

        public CompanyAdapter(int layoutResId, List<Group> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Group item) {
            ImageView mAvatar = (ImageView) helper.getView(R.id.appimg);
            ImageLoader.getInstance().displayImage(item.getgroup_avatar(),
                    mAvatar, options_company, null);
            TextView mTitle = (TextView) helper.getView(R.id.appname);
            mTitle.setText(item.getShort_nameOrNick_name());
            View mBottom = helper.getView(R.id.bottomline);
            // Hides the divider under the last row only. With 3 companies, position 2 equals
            // getItemCount() - 1 and is set to GONE, while positions 0 and 1 keep their divider.
            mBottom.setVisibility(helper.getLayoutPosition() == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
