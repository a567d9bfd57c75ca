/*
 * Shows two RecommendUserFragment pages in a ViewPager, one built with TYPE_RECOMMEND and one with
 * TYPE_USER, under two text tabs. The "type" extra picks the starting page. Tab clicks move the
 * pager, and the pager's page-change listener bolds the matching tab through setTitleSelect. The
 * tab styling therefore follows whatever page the pager reports.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.adapter.FangkeVpAdapter;
import org.lanvavo.dingwork.mediaaccount.fragment.RecommendUserFragment;

import xtom.frame.http.HttpRequest;

public class RecommendUserActivity extends BaseCompatActivity implements View.OnClickListener{

    /**
     * These values serve two roles: the argument passed to each fragment, and the start-page
     * selector read from the "type" extra. Any value other than TYPE_RECOMMEND opens the second
     * page.
     */
    public static final int TYPE_RECOMMEND=1;
    public static final int TYPE_USER=2;
    private android.widget.TextView recommendTv;
    private android.widget.TextView userTv;
    private android.support.v4.view.ViewPager viewPager;
    FangkeVpAdapter recommendVpAdapter;
    private ImageView backIv;
    ArrayList<BaseFragment> fragments =new ArrayList<>();
    /**
     * Replaced in getExras; stays TYPE_RECOMMEND when the extra is missing.
     */
    int type=TYPE_RECOMMEND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_user);
        initTabLayout();
    }

    private void initTabLayout() {
        // List order fixes the page indices: 0 is recommend, 1 is user. setTitleSelect, onClick
        // and the start-page choice below all hard-code these indices.
        fragments=new ArrayList<>();
        fragments.add(RecommendUserFragment.newInstance(TYPE_RECOMMEND));
        fragments.add(RecommendUserFragment.newInstance(TYPE_USER));
        recommendVpAdapter=new FangkeVpAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(recommendVpAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTitleSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab is styled directly instead of relying on onPageSelected for the initial page.
        // For example, type 2 bolds userTv and shows page 1; a missing extra bolds recommendTv and
        // shows page 0.
        if(type==TYPE_RECOMMEND){
            setTitleSelect(0);
            viewPager.setCurrentItem(0);
        }else{
            setTitleSelect(1);
            viewPager.setCurrentItem(1);
        }

    }

    /**
     * Position 0 bolds recommendTv and un-bolds userTv; any other position does the reverse. Both
     * typefaces are set each time, so switching tabs never leaves both bold.
     */
    private void setTitleSelect(int position) {
        if(position==0){
            recommendTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            userTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }else{
            userTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            recommendTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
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
        this.backIv = (ImageView) findViewById(R.id.backIv);
        this.recommendTv = (TextView)findViewById( R.id.recommendTv );
        this.userTv = (TextView)findViewById( R.id.userTv );
        this.viewPager = (ViewPager)findViewById( R.id.viewPager );
    }

    @Override
    protected void getExras() {
        // Read with TYPE_RECOMMEND as the fallback, so only an explicit non-1 value selects the
        // user page.
        type=getIntent().getIntExtra("type",TYPE_RECOMMEND);
    }

    @Override
    protected void setListener() {
        backIv.setOnClickListener(this);
        recommendTv.setOnClickListener(this);
        userTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break;
            case R.id.recommendTv:
                // Tab clicks only move the pager. Bolding follows through the page-change listener
                // when the page actually changes.
                viewPager.setCurrentItem(0);
                break;
            case R.id.userTv:
                viewPager.setCurrentItem(1);
                break;
        }
    }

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
