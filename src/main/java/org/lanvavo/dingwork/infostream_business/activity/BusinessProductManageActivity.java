/*
 * Hosts a product and service management screen with three tabs, each backed by a
 * BusinessProductManageFragment for one listing status of the same company. The company id comes
 * from the launching intent in getExras. It is passed to each fragment, and to
 * ProductPublishActivity when the create button is tapped. The tab bar and the ViewPager each
 * listen to the other, so selecting a tab moves the pager and swiping the pager highlights the
 * tab.
 */
package org.lanvavo.dingwork.infostream_business.activity;

import android.content.Intent;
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
import org.lanvavo.dingwork.infostream_business.adapter.BusinessProductVpAdapter;
import org.lanvavo.dingwork.infostream_business.fragment.BusinessProductManageFragment;
import org.lanvavo.dingwork.mediaaccount.view.TabEntity;

import xtom.frame.http.HttpRequest;

//产品/服务管理
public class BusinessProductManageActivity extends BaseCompatActivity implements View.OnClickListener{

    private ImageButton button_title_left;
    private ImageButton button_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private CommonTabLayout tablayout;
    private ViewPager viewpager;
    private ImageView createBusinessProductIv;
    /**
     * Tab entries are only appended, one per title, so their order must match fragments.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
    private String[] titles;

    BusinessProductVpAdapter businessProductVpAdapter;
    ArrayList<BaseFragment> fragments=new ArrayList<>();

    String businessId;

    /**
     * Status codes handed to the fragments; they are not consecutive, so they cannot double as tab
     * indexes: tab 0 maps to 1, tab 1 to 3 and tab 2 to 5.
     */
    public static final int TYPE_ON_LINE=1;//已上线
    public static final int TYPE_UNDER_LINE=3;//已下线
    public static final int TYPE_DRAFT=5;//草稿

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_product_manage);
        title_bottom_line.setVisibility(View.VISIBLE);
        text_title.setText("产品/服务管理");
        // The fragments receive businessId when they are created here, so getExras must have
        // filled it in before this point.
        initTabLayout();
    }


    /**
     * Index i of titles, fragments and mTabEntities all describe the same tab; reordering one list
     * without the others would label a tab with the wrong status.
     */
    private void initTabLayout(){
        titles=new String[]{"已上线","已下线","草稿箱"};
        fragments=new ArrayList<>();
        fragments.add(BusinessProductManageFragment.newInstance(TYPE_ON_LINE,businessId));
        fragments.add(BusinessProductManageFragment.newInstance(TYPE_UNDER_LINE,businessId));
        fragments.add(BusinessProductManageFragment.newInstance(TYPE_DRAFT,businessId));
        for (int i = 0; i < titles.length; i++) {
            mTabEntities.add(new TabEntity(titles[i]));
        }
        tablayout.setTabData(mTabEntities);
        // The adapter receives the fragment list, so page i of the pager is fragments.get(i).
        businessProductVpAdapter=new BusinessProductVpAdapter(getSupportFragmentManager(),fragments);
        viewpager.setAdapter(businessProductVpAdapter);
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                // Selecting a tab moves the pager; the pager listener below then calls
                // setCurrentTab with the same index, which keeps both in step.
                viewpager.setCurrentItem(i);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted tab matched to the page after a swipe.
                tablayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    @Override
    protected void findView() {
        button_title_left = (ImageButton)findViewById(R.id.button_title_left);
        button_right = (ImageButton)findViewById(R.id.button_right);
        text_title = (TextView)findViewById(R.id.text_title);
        title_bottom_line = (ImageView)findViewById(R.id.title_bottom_line);
        title = (FrameLayout)findViewById(R.id.title);
        tablayout = (CommonTabLayout)findViewById(R.id.tablayout);
        viewpager = (ViewPager)findViewById(R.id.viewpager);
        createBusinessProductIv=(ImageView)findViewById(R.id.createBusinessProductIv);
    }

    @Override
    protected void getExras() {
        businessId=mIntent.getStringExtra("businessId");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        createBusinessProductIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.createBusinessProductIv:
                // Opens the publish screen for this same company; no result is awaited, so this
                // activity does not itself refresh the tabs on return.
                Intent intent=new Intent(mContext,ProductPublishActivity.class);
                intent.putExtra("businessId",businessId);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
