/*
 * Lists followed accounts as one RecyclerView list with header rows between sections; for the
 * current user it also lists recommended companies and people. For the current user, a reload
 * chains three requests that share one chain tag: getRecommendCompany clears the list and fills
 * the company section, getRecommendPeople adds the people section, and getAttentionList adds a
 * page of followed accounts. For another user only getAttentionList runs. addAttention reports
 * each follow change through a local broadcast, and handleEvent uses it to update the row.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.adapter.FangkeVpAdapter;
import org.lanvavo.dingwork.mediaaccount.fragment.FangkeFragment;
import org.lanvavo.dingwork.mediaaccount.fragment.QianzaiKehuFragment;
import org.lanvavo.dingwork.mediaaccount.view.TabEntity;

import xtom.frame.http.HttpRequest;

/**
 * Shows two tabbed pages built for the "businessId" extra: a FangkeFragment pair or a
 * QianzaiKehuFragment pair, chosen by the int "type" extra. getExras reads both extras. onCreate
 * inflates the layout, calls initTabLayout to build the tab entries and the fragment adapter, then
 * opens the page that matches type. The CommonTabLayout and the ViewPager drive each other through
 * listeners, so a swipe and a tab tap stay in step.
 */
public class MediaFangkeDataActivity extends BaseCompatActivity implements View.OnClickListener {

    private FrameLayout title;
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private CommonTabLayout tablayout;
    private ViewPager viewpager;

    //  昨日访客
    public static final int TYPE_YESTERDAY_FANGKE = 1;
    //    总访客
    public static final int TYPE_ALL_FANGKE = 2;
    //    昨日潜在客户
    public static final int TYPE_YESTERDAY_QIANZAI = 3;
    //    总潜在客户
    public static final int TYPE_ALL_QIANZAI = 4;
    /**
     * Holds the "type" extra, which defaults to TYPE_YESTERDAY_FANGKE when absent. Types 1 and 2
     * pick the Fangke pages; any other value picks the QianzaiKehu pages.
     */
    private int type;
    String businessId;

    private String[] titles;
    /**
     * Tab icons indexed by tab position. Each array holds two entries, so initTabLayout can build
     * at most two tabs without indexing past their end.
     */
    private int[] mIconUnselectIds = {
            R.drawable.ic_launcher, R.drawable.ic_launcher};
    private int[] mIconSelectIds = {
            R.drawable.ic_launcher, R.drawable.ic_launcher};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    /**
     * initTabLayout replaces this with the two pages of the chosen group. Its order matches the
     * tab titles, with the yesterday page at position 0.
     */
    ArrayList<BaseFragment> fragments = new ArrayList<>();
    FangkeVpAdapter fangkeVpAdapter;

    @Override
    protected void getExras() {
        type = mIntent.getIntExtra("type", TYPE_YESTERDAY_FANGKE);
        businessId = mIntent.getStringExtra("businessId");
    }

    @Override
    protected void findView() {

        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        tablayout = (CommonTabLayout) findViewById(R.id.tablayout);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

    }

    /**
     * This class makes no requests, so the base-class request hooks stay empty.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request,
                                        BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request,
                                        BaseResult result) {

    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    protected boolean onKeyMenu() {

        return false;
    }

    @Override
    protected boolean onKeyBack() {

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fangke_data);

        // initTabLayout uses text_title, tablayout and viewpager, so findView must have bound them
        // and getExras must have read type before this call.
        initTabLayout();
        // The yesterday types open page 0 and every other type opens page 1; for example, type 4
        // opens the second QianzaiKehu page. Moving to page 1 fires onPageSelected, which moves
        // the tab indicator with it.
        switch (type) {
            case TYPE_YESTERDAY_FANGKE:
            case TYPE_YESTERDAY_QIANZAI:
                viewpager.setCurrentItem(0);
                break;

            default:
                viewpager.setCurrentItem(1);
                break;
        }
    }

    private void initTabLayout() {
        // Types 1 and 2 share the first group; the default branch takes 3, 4 and any other value.
        // Each page is built with its own fixed type constant, not the incoming type.
        switch (type) {
            case TYPE_YESTERDAY_FANGKE:
            case TYPE_ALL_FANGKE:
                text_title.setText("访客");
                titles = new String[]{"昨日新增", "累计访客"};

                fragments = new ArrayList<>();
                fragments.add(FangkeFragment.newInstance(TYPE_YESTERDAY_FANGKE, businessId));
                fragments.add(FangkeFragment.newInstance(TYPE_ALL_FANGKE, businessId));
                break;
            default:
                text_title.setText("潜在客户");
                titles = new String[]{"昨日新增", "累计客户"};

                fragments = new ArrayList<>();
                fragments.add(QianzaiKehuFragment.newInstance(TYPE_YESTERDAY_QIANZAI, businessId));
                fragments.add(QianzaiKehuFragment.newInstance(TYPE_ALL_QIANZAI, businessId));
                break;
        }

        // Builds one TabEntity per title, so titles must not outnumber the icon entries.
        for (int i = 0; i < titles.length; i++) {
            mTabEntities.add(new TabEntity(titles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        tablayout.setTabData(mTabEntities);
        fangkeVpAdapter = new FangkeVpAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(fangkeVpAdapter);

        // A tab tap moves the pager, and onPageSelected below moves the tab back, so both stay on
        // the same index.
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewpager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tablayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
