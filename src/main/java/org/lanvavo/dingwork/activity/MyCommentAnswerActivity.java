/*
 * Tabbed screen showing four fragments in a ViewPager under four clickable text headers. onCreate
 * builds the fragment list and adapter. Clicking a header moves the pager to that index, and each
 * page selection restyles the headers so only the matching one is drawn larger and darker. Header
 * order, fragment list order and the indices used in onClick and setTopText must stay aligned: 0
 * pinglun, 1 huifu, 2 tiwen, 3 wenda.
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
import org.lanvavo.dingwork.fragment.CompanyHuifuFragment;
import org.lanvavo.dingwork.fragment.CompanyPinglunFragment;
import org.lanvavo.dingwork.fragment.CompanyTiwenFragment;
import org.lanvavo.dingwork.fragment.CompanyWendaFragment;

import xtom.frame.http.HttpRequest;

public class MyCommentAnswerActivity extends BaseCompatActivity implements View.OnClickListener {
	
	private View back;
	private TextView title;
	
	// 评论，回复，提问，问答
	private TextView pinglun, huifu, tiwen, wenda;

	private ViewPager viewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	// 四个fragment的翻页监听
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Fired when a page becomes current, whether by a swipe or by the setCurrentItem calls
			// in onClick.
			setTopText(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	// title颜色
	private final int TOP_TEXT_SELED_COLOR = 0xff444444;
	/**
	 * Both colours are opaque ARGB values; the selected header gets the darker 0xff444444 and the
	 * others 0xffBBBBBB.
	 */
	private final int TOP_TEXT_NO_SELED_COLOR = 0xffBBBBBB;
	// title大小
	private final int TOP_TEXT_SELED_SIZE = 18;
	/**
	 * setTextSeled applies these sizes in dip units, so 18 versus 15 scales with screen density.
	 */
	private final int TOP_TEXT_NO_SELED_SIZE = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs before setContentView here, and initFragment uses viewPager right
		// after without this method calling findView itself.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycommentanswer);
		initFragment();
	}

	@Override
	protected void findView() {
		back = findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		
		pinglun = (TextView) findViewById(R.id.pinglun);
		huifu = (TextView) findViewById(R.id.huifu);
		tiwen = (TextView) findViewById(R.id.tiwen);
		wenda = (TextView) findViewById(R.id.wenda);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void getExras() {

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
	protected void setListener() {
		back.setOnClickListener(this);
		title.setText("企业评价/问答");
		pinglun.setOnClickListener(this);
		huifu.setOnClickListener(this);
		tiwen.setOnClickListener(this);
		wenda.setOnClickListener(this);
	}
	
	//init fragment
	private void initFragment(){
		// Clearing first keeps the list at exactly four entries if this runs again.
		fragments.clear();
		CompanyPinglunFragment pingLunF = new CompanyPinglunFragment();
		fragments.add(pingLunF);
		CompanyHuifuFragment huiFuF = new CompanyHuifuFragment();
		fragments.add(huiFuF);
		CompanyTiwenFragment tiwenF = new CompanyTiwenFragment();
		fragments.add(tiwenF);
		CompanyWendaFragment wendaF = new CompanyWendaFragment();
		fragments.add(wendaF);
		
		// The adapter is given this list, whose order defines page positions 0 to 3.
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments );
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageListener);
		// Starts on the pinglun page.
		viewPager.setCurrentItem(0);
	}
	
	//根据当前页设置四个标题的选中状态
	private void setTopText(int posititon){
		// Each branch selects exactly one header and clears the other three; a position outside 0
		// to 3 changes nothing.
		if(posititon == 0 ){
			setTextSeled(pinglun, true);
			setTextSeled(huifu,false);
			setTextSeled(tiwen,false);
			setTextSeled(wenda,false);
		}else if(posititon == 1){
			setTextSeled(pinglun, false);
			setTextSeled(huifu,true);
			setTextSeled(tiwen,false);
			setTextSeled(wenda,false);
		}else if(posititon == 2){
			setTextSeled(pinglun, false);
			setTextSeled(huifu,false);
			setTextSeled(tiwen,true);
			setTextSeled(wenda,false);
		}else if(posititon == 3){
			setTextSeled(pinglun, false);
			setTextSeled(huifu,false);
			setTextSeled(tiwen,false);
			setTextSeled(wenda,true);
		}
	}
	
	//设置title选中与不选中的大小颜色不同
	private void setTextSeled(TextView noTiew, boolean seled) {
		// Example: on page 2, tiwen gets 0xff444444 at 18dip and the other three get 0xffBBBBBB at
		// 15dip.
		if (seled) {
			noTiew.setTextColor(TOP_TEXT_SELED_COLOR);
			noTiew.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TOP_TEXT_SELED_SIZE);
		} else {
			noTiew.setTextColor(TOP_TEXT_NO_SELED_COLOR);
			noTiew.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TOP_TEXT_NO_SELED_SIZE);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest reqeust) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest reqeust) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult ret) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_title_left:
			// The back button just closes the activity; header clicks below only move the pager
			// and leave the styling to onPageSelected.
			finish();
			break;
		case R.id.pinglun:
			viewPager.setCurrentItem(0);
			break;
			
		case R.id.huifu:
			viewPager.setCurrentItem(1);
			break;
			
		case R.id.tiwen:
			viewPager.setCurrentItem(2);
			break;
			
		case R.id.wenda:
			viewPager.setCurrentItem(3);
			break;
			
		default:
			break;
		}
	}
	

}
