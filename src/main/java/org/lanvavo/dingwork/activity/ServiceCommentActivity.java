/*
 * Two-page review screen: a ViewPager holds a review-list fragment and a reply fragment, and two
 * text labels act as its tabs. Tapping a label only moves the pager. Each page change restyles the
 * labels through setTopText, so the pager alone decides which label is highlighted.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.MyFragmentPagerAdapter;
import org.lanvavo.dingwork.fragment.ServiceHuifuFragment;
import org.lanvavo.dingwork.fragment.ServicePinglunFragment;

import xtom.frame.http.HttpRequest;

public class ServiceCommentActivity extends BaseCompatActivity implements View.OnClickListener{
    private View back;
	private TextView title;
	private TextView pinglun;
	private TextView huifu;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments= new ArrayList<Fragment>();
	/**
	 * Only onPageSelected acts. It keeps the label styling in step with the page, whether the
	 * change came from a swipe or a label tap.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			setTopText(position);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	
	/**
	 * Opaque ARGB colours: dark grey for the selected label and light grey for the other one.
	 */
	private final int TOP_TEXT_SELED_COLOR =0xff444444;
	private final int TOP_TEXT_NO_SELED_COLOR =0xffBBBBBB;
	private final int TOP_TEXT_SELED_SIZE = 18;
	private final int TOP_TEXT_NO_SELED_SIZE = 15;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicecomment);
		// Needs viewPager to have been looked up by findView already, because the adapter is
		// attached to it here.
		initFragment();
	}

	@Override
	protected void findView() {
		back = findViewById(R.id.button_title_left);
		title = (TextView)findViewById(R.id.text_title);
		pinglun = (TextView)findViewById(R.id.pinglun);
		huifu = (TextView)findViewById(R.id.huifu);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		title.setText("产品/服务评价");
		pinglun.setOnClickListener(this);
		huifu.setOnClickListener(this);
	}

	@Override
	protected void getExras() {
		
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
	
	private void initFragment(){
		
		// Clearing first means a second call rebuilds the same two pages instead of appending
		// duplicates. List order sets the page indices: reviews are 0 and replies are 1.
		fragments.clear();
		ServicePinglunFragment fragment1 = new ServicePinglunFragment();
		fragments.add(fragment1);
		ServiceHuifuFragment fragment2 = new ServiceHuifuFragment();
		fragments.add(fragment2);
		
		MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(myFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(pageListener);
		viewPager.setCurrentItem(0);
	}
	
	
	
	private void setTopText(int position){
		// Index 0 highlights pinglun and index 1 highlights huifu; any other position leaves both
		// labels unchanged.
		if(position==0){
			setTextSeled(pinglun, true);
			setTextSeled(huifu, false);
		}else if(position==1){
			setTextSeled(pinglun, false);
			setTextSeled(huifu, true);
		}
	}
	
	private void setTextSeled(TextView tv, boolean seled){
		if(seled){
			tv.setTextColor(TOP_TEXT_SELED_COLOR);
			// COMPLEX_UNIT_DIP makes 18 and 15 density-independent pixels rather than raw pixels.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TOP_TEXT_SELED_SIZE);
		}else{
			tv.setTextColor(TOP_TEXT_NO_SELED_COLOR);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TOP_TEXT_NO_SELED_SIZE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_title_left:
			finish();
			break;
			
		case R.id.pinglun:
			// Only the page is changed here; the label styling follows through pageListener.
			viewPager.setCurrentItem(0);
			break;
			
		case R.id.huifu:
			viewPager.setCurrentItem(1);
			break;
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

}
