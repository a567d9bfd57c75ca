/*
 * Fetches three counts (finished, doing and overdue, from PowerChart) with request id 150, or
 * restores them from saved state, and draws them as an animated MPAndroidChart pie. The counts
 * feed setData, which keeps them in finish_num, doing_num and yuqi_num and counts the non-zero
 * slices in pie_num. When the chart's entry animation ends, onAnimationEnd places an overlay over
 * the chart centre, stores the slice angles in mDrawAngles and picks the first non-zero slice as
 * sel_index. It then spins that slice into place; onSpinAnimationEnd highlights it and showinfos
 * fills the detail rows for it. Taps on slices change sel_index and spin again, a tap on the
 * centre opens a ranking screen, and the share flows capture linearlayout through ShareSDK and log
 * Umeng events.
 */
package org.lanvavo.dingwork.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnAnimationListener;
import com.github.mikephil.charting.listener.OnChartTapUpListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.dialog.ShareGroupFragment;
import org.lanvavo.dingwork.entity.PowerChart;
import org.lanvavo.dingwork.view.MyRefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class StatisticsActivity extends BaseFragmentActivity implements OnChartValueSelectedListener, OnAnimationListener, OnChartTapUpListener {
	private TextView title;
	private ImageButton back;
	private ImageButton share;
	private MyRefreshLoadmoreLayout layout;

    private PieChart mChart;
    
    private LinearLayout linearlayout;
    
    private PowerChart powerchartdata;
    
    private TextView sendwork;
    
    private ImageView type_img;
    private TextView type_txt;
    private TextView fabutxt;
    private TextView chaoshitxt;
    private TextView jinggaotxt;
    private TextView anpaitxt;
    private TextView chaoshi2txt;
    private TextView jinggao2txt;
    
    private LinearLayout workinfolay;
    
    private ProgressBar preogressbar;
    
    /**
     * Slice sweep angles in degrees, read from the chart after the first animation; null until
     * then, so setspin and onSpinAnimationEnd must not run before onAnimationEnd.
     */
    private float[] mDrawAngles;
    
    /**
     * Index of the selected slice, 0 to 2, in the same order as the entries added in setData; it
     * also picks the branch in showinfos.
     */
    private int sel_index;
    
    private LinearLayout lin_0;
	private LinearLayout lin_1;
	
	private TextView mingci;
    
    private RelativeLayout nowork_rel;//没工作item
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_statistics);
        super.onCreate(savedInstanceState);
        // Restoring the parcel written by onSaveInstanceState lets a recreated activity redraw
        // without a network round trip.
        if(savedInstanceState!=null){
        	powerchartdata = savedInstanceState.getParcelable("powerchartdata");
        }

		// With restored data the progress bar is hidden and the chart is drawn at once; otherwise
		// request 150 is sent and callBackForServerSucess draws it later.
		if(powerchartdata!=null){
			preogressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);

			showchart();
		}else{
			getDoMsgList();
		}
        MobclickAgent.onEvent(this,"view_user_power");
    }
    
    @Override
    public void onStart(){
    	log_w(" onStart ---");
    	super.onStart();

    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the fetched data across recreation so onCreate can skip the request.
		outState.putParcelable("powerchartdata", powerchartdata);
		super.onSaveInstanceState(outState);
	}
    
    @Override
    protected  boolean onKeyBack() {
    	// While the share popup is open and not already fading out, back starts the dismiss
    	// animation and is consumed; isShareMenuDissing stops a second press from restarting it.
    	if(sharepopmenmnu!=null && sharepopmenmnu.isShowing() && !isShareMenuDissing){
			popmenuAnimationDissmiss();
			return true;
		}
		finish();
		return true;
    }
    
    @Override
	public void onBackPressed() {
		// Unlike onKeyBack, this does not check isShareMenuDissing, so a press during the fade
		// restarts the dismiss animation.
		if(sharepopmenmnu!=null && sharepopmenmnu.isShowing() ){
			popmenuAnimationDissmiss();
		}else{
			super.onBackPressed();
		}
	}
    
    /**
     * Sends the chart request; id 150 is the key that callAfterDataBack, callBackForServerSucess
     * and callBackForServerFailed match on.
     */
    private void getDoMsgList() {

		String abUrl = addSysWebService("system_service.php?action=get_power_chart");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		
		getDataFromServer(new HttpRequest(150,
				abUrl, params) {

			@Override
			public Object parse(JSONObject json) throws DataParseException {
				// The MResult wrapper calls the inner parse to build each PowerChart; only the
				// first object is used on success.
				return new MResult<PowerChart>(json) {

					@Override
					public PowerChart parse(JSONObject json) throws DataParseException {
						return new PowerChart(json);
					}
				};
			}

		});
	}

    /**
     * Configures the pie and draws it; this activity is registered as the value, animation and
     * tap-up listener, so the end of animateXY leads on to onAnimationEnd.
     */
    private void showchart(){
    	mChart.setHoleColorTransparent(true);
    	// Hole and translucent ring radii are percentages of the pie radius, so the translucent
    	// band is 4 percent of the radius wide.
    	mChart.setHoleRadius(60f);
    	mChart.setTransparentCircleRadius(64f);
    	
    	mChart.setDescription("");
    	
    	mChart.setDrawYValues(true);
    	mChart.setDrawCenterText(true);
    	mChart.setDrawHoleEnabled(true);
    	// Starting at 90 degrees puts the first slice's start at the bottom; rotation by touch is
    	// off so only setspin turns the pie.
    	mChart.setRotationAngle(90);
    	mChart.setDrawXValues(true);
    	mChart.setRotationEnabled(false);
    	// Values are shown as percentages of the total rather than raw counts.
    	mChart.setUsePercentValues(true);

		mChart.setOnChartValueSelectedListener(this);
		mChart.setOnAnimationListener(this);
		mChart.setOnChartTapUpListener(this);

		mChart.setCenterText("MPAndroidChart\nLibrary");
		setData(2, 100);
    	mChart.animateXY(1000, 1000);
    }
    
    /**
     * The count and range arguments affect only the number of x labels; the slice values come from
     * powerchartdata.
     */
    private void setData(int count, float range) {

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		
		 this.finish_num = powerchartdata.finish_nums;
		 this.doing_num = powerchartdata.doing_nums;
		 this.yuqi_num = powerchartdata.overdue_nums;
		 
		 // Any non-zero count gives the real three-slice pie; all zero falls through to a single
		 // grey placeholder slice.
		 if(finish_num + doing_num + yuqi_num > 0){
			 pie_num=0;
			 // pie_num counts only non-zero slices; e.g. 4 finished, 0 doing, 2 overdue gives
			 // pie_num 2, which decides whether taps and the first selection spin the chart.
			 if(finish_num>0){
				 pie_num ++;
			 }
			 if(doing_num>0){
				 pie_num ++;
			 }
			 if(yuqi_num>0){
				 pie_num ++;
			 }
			 
			 log_w("finish_num ="+ finish_num+", doing_num="+ doing_num+", yuqi_num="+ yuqi_num);
			 
			 // All three entries are always added, even at zero, so x index 0, 1 and 2 stay tied
			 // to finished, doing and overdue for setspin, showinfos and taps; a zero entry gets a
			 // zero draw angle.
			 yVals1.add(new Entry(finish_num, 0));
			 yVals1.add(new Entry(doing_num, 1));
			 yVals1.add(new Entry(yuqi_num, 2));
			 
			 ArrayList<String> xVals = new ArrayList<String>();

			// With count 2 this adds three labels, "0" to "2", one per entry.
			for (int i = 0; i < count + 1; i++)
				xVals.add(i + "");

			PieDataSet dataSet = new PieDataSet(yVals1, "Election Results");
			dataSet.setSliceSpace(0f); // 间隔
			// add a lot of colors

			ArrayList<Integer> colors = new ArrayList<Integer>();
			// Colours are applied by entry order: the first to index 0, the second to index 1, the
			// third to index 2.
			colors.add(Color.rgb(205, 205, 205));
			
			colors.add(Color.rgb(161, 219, 83));
			
			colors.add(Color.rgb(255, 123, 124));

			dataSet.setColors(colors);

			// Converts 5 dp to pixels from the screen density; at 480 dpi this is 5 * 3 = 15 px of
			// outward shift for the highlighted slice.
			float px =5 * (getResources().getDisplayMetrics().densityDpi/ 160f);
			dataSet.setSelectionShift(px); // 选中态多出的长度

			PieData data = new PieData(xVals, dataSet);
			mChart.setData(data);
		 }else{
			 pie_num=0;
			 // A single entry of 1 fills the whole ring, so an empty result still draws a full
			 // grey circle; pie_num stays 0 so nothing spins.
			 yVals1.add(new Entry(1, 0));
			 
			 ArrayList<String> xVals = new ArrayList<String>();
			 xVals.add("0");
			 PieDataSet dataSet = new PieDataSet(yVals1, "Election Results");
			dataSet.setSliceSpace(0f); // 间隔

			ArrayList<Integer> colors = new ArrayList<Integer>();
			colors.add(Color.rgb(223, 223, 223));

			dataSet.setColors(colors);

			float px = 5 * (getResources().getDisplayMetrics().densityDpi/ 160f);
			dataSet.setSelectionShift(px); // 选中态多出的长度

			PieData data = new PieData(xVals, dataSet);
			mChart.setData(data);
		 }
		
		// Clears any highlight left from an earlier data set before the redraw.
		mChart.highlightValues(null);
		

		mChart.invalidate();
	}
    
    /**
     * Spins the pie over 800 ms so the middle of the chosen slice lands at 90 degrees. Slices run
     * clockwise from the rotation angle, so slice 0 centres at rotation plus half its angle: with
     * angle 120 the target is 90 - 60 = 30. For slice 1 with angles 120 and 90 the target is 90 -
     * (120 + 45) = -75. Slice 2 is last and ends a full turn after the start, so with angle 150
     * the target is 90 + 75 = 165.
     */
    public void setspin(int index){
    	if(index==0){
    		float seltop = 90 - mDrawAngles[0]/2;
    		// Adding 360 before the modulo keeps the target non-negative; e.g. angle 240 gives 90
    		// - 120 = -30, which becomes 330.
    		float realsel = (seltop +360) % 360;
    		mChart.spin(800, mChart.getRotationAngle(), realsel);
    	}else if(index==1){
    		float seltop = 90 - (mDrawAngles[0]+mDrawAngles[1]/2);
    		mChart.spin(800, mChart.getRotationAngle(), seltop);
    	}else if(index==2){

    		float seltop = 90 + mDrawAngles[2]/2;
			mChart.spin(800, mChart.getRotationAngle(), seltop);
    	} 
    }
    
    @Override
    public void onValueSelected(Entry entry, int dataSetIndex) {
    }

	@Override
	public void onNothingSelected() {
	}

	@Override
	public void onAnimationEnd() {

		Log.i("PieChart", "onAnimationEnd ");
		mChart.highlightValues(null); // 选中为空
		if ((finish_num + doing_num + yuqi_num) > 0) {
			// The overlay's top margin is the chart centre y minus half the overlay height; e.g.
			// centre 400 and height 120 give 340.
			int h = lin_1.getHeight();
			int top2 = (int)mChart.getCenterOffsets().y;
		    int top = PreferenceUtil.getInt2(getApplicationContext(), "statistics_top");
			// A stored value of 0 counts as none. The first computed positive top is saved and
			// reused on later visits, so heights measured differently on later runs do not move
			// the overlay.
			if(top ==0){
				top = top2 - h/2;
				if(top >0){
					PreferenceUtil.putInt2(getApplicationContext(), "statistics_top", top);
				}
			}
			
		    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lin_1.getLayoutParams();
	        layoutParams.setMargins(0, top, 0, 0);
	        lin_1.setLayoutParams(layoutParams );
			lin_1.setVisibility(View.VISIBLE);
			
			mingci.setText(String.valueOf(powerchartdata.ranking));
			lin_0.setVisibility(View.GONE);
			
			nowork_rel.setVisibility(View.GONE);
			workinfolay.setVisibility(View.VISIBLE);
		} else {
			// The no-work overlay is centred the same way but recomputed every time and never
			// stored.
			int h = lin_0.getHeight();
			int centerOffsets =(int)mChart.getCenterOffsets().y;
			int top = centerOffsets - h/2;
			
			 FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lin_0.getLayoutParams();
		     layoutParams.setMargins(0, top, 0, 0);
		     lin_0.setLayoutParams(layoutParams );
			
			lin_0.setVisibility(View.VISIBLE);
			lin_1.setVisibility(View.GONE);
			
			nowork_rel.setVisibility(View.VISIBLE);
			workinfolay.setVisibility(View.GONE);
		}
    	 // Draw angles are only valid after the chart has laid out its data, so they are read here
    	 // before any setspin call.
    	 mDrawAngles = mChart.getDrawAngles();
     
         // With two or more slices the first non-zero slice, in finished, doing, overdue order, is
         // spun into place and onSpinAnimationEnd shows its details.
         if(pie_num >1){
        	 if(finish_num!=0){
        		 sel_index = 0;
        		 setspin(0);
        	 }else if(doing_num!=0){
        		 sel_index = 1;
        		 setspin(1);
        	 }else if(yuqi_num!=0){
        		 sel_index = 2;
        		 setspin(2);
        	 }
         }else {
        	 // With one slice nothing spins, so the details for the only non-zero slice are shown
        	 // directly; with no data nothing is selected.
        	 if(finish_num + doing_num + yuqi_num>0){
        		 //选中态
        		 if(finish_num!=0){
            		 sel_index = 0;
            	 }else if(doing_num!=0){
            		 sel_index = 1;
            	 }else if(yuqi_num!=0){
            		 sel_index = 2;
            	 }
        		 showinfos();
        	 }
         }
	}

	@Override
	public void onSpinAnimationEnd() {
		Log.i("PieChart", "onSpinAnimationEnd ");
		// A slice is highlighted only if its angle is above 0 and below 180 degrees; e.g. a 200
		// degree slice just shows its details with no highlight.
		float f = mDrawAngles[sel_index];
		if(f<180 && f>0)
		mChart.highlightValue(sel_index, 0);
		showinfos();
	}
	
    /**
     * Number of non-zero slices from the last setData, from 0 to 3.
     */
    private int pie_num=0;
	
	@Override
	public void onChartTapUp(Highlight high) {
		 // The chart's current highlight index, compared below with the tapped index.
		 int nowh = mChart.getNowHighlight();
		 int xIndex = high.getXIndex();
		 // A tap on the slice that is already selected does nothing.
		 if(xIndex == sel_index && sel_index >= 0){
			 return;
		 }
		 
		// sel_index changes before the highlight check, so even when the tap returns early the
		// next showinfos uses the new slice.
		sel_index = xIndex;
		Log.i("PieChart", "onChartTapUp index="+sel_index+",nowh ="+nowh);
		if(nowh==sel_index){
			return;
		}else{
			mChart.highlightValues(null); //选中为空
			
			// Only a pie with several slices spins; onSpinAnimationEnd then highlights the slice
			// and refreshes the details.
			if (pie_num > 1) {
				setspin(sel_index);
			}

		}
	}

	@Override
	public void onChartCenterTapUp() {
		Log.i("PieChart", "onChartCenterTapUp ");
		// Opens the ranking screen with the comment template and ranking; the "nome" extra is true
		// when all three counts are zero.
		float total = finish_num + doing_num + yuqi_num;
		Intent it1 = new Intent(this,RankListActivity.class);
		it1.putExtra("comment_str", powerchartdata.comment_tpl);
		it1.putExtra("paiming", String.valueOf(powerchartdata.ranking));
		if(total<=0){
			it1.putExtra("nome", true);//没工作
		}else{
			it1.putExtra("nome", false);//有工作
		}
		startActivity(it1);
	}
    
    @Override
    public void onResume() {
    	log_w("vis ="+ linearlayout.getVisibility()+", vis2 ="+mChart.getVisibility());
    	super.onResume();
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void findView() {
		mChart = (PieChart) findViewById(R.id.chart1);
		
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		lin_0 = (LinearLayout) findViewById(R.id.lin_0);
		lin_1= (LinearLayout) findViewById(R.id.lin_1);
		mingci = (TextView) findViewById(R.id.mingci);
		
		nowork_rel = (RelativeLayout) findViewById(R.id.nowork_rel);
		workinfolay = (LinearLayout) findViewById(R.id.workinfolay);
		sendwork = (TextView) findViewById(R.id.sendwork);
		type_img = (ImageView) findViewById(R.id.type_img);
		type_txt = (TextView) findViewById(R.id.type_txt);
		fabutxt = (TextView) findViewById(R.id.fabutxt);
		chaoshitxt= (TextView) findViewById(R.id.chaoshitxt);
		
		jinggaotxt = (TextView) findViewById(R.id.jinggaotxt);
		anpaitxt= (TextView) findViewById(R.id.anpaitxt);
		chaoshi2txt= (TextView) findViewById(R.id.chaoshi2txt);
		jinggao2txt= (TextView) findViewById(R.id.jinggao2txt);
		preogressbar = (ProgressBar) findViewById(R.id.preogressbar);
		
		share = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);

		// Pull-to-refresh container that holds the chart; it stays hidden until data is available.
		layout = (MyRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.zhixingli);
		
		// Share stays hidden until callBackForServerSucess has data to share.
		share.setVisibility(View.GONE);
		
		share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	shareOnlyShareFragment();
            }
        });
		
		
		sendwork.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it1 = new Intent(mappContext,SelMemberFragmentActivity.class);
					it1.putExtra("list_type", 2);
					it1.putExtra("first_me", true);
					it1.putExtra("selme", true);
					it1.putExtra("for_task", true);
					// Opens member selection for a new task with the extras shown, including the
					// source value "9".
					it1.putExtra("entry", "9"); //新建任务来源
					
					startActivity(it1);
				}
            });
		
		back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		// Pull-to-refresh just sends request 150 again; the result redraws the chart via
		// callBackForServerSucess.
		layout.setOnStartListener(new MyRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(MyRefreshLoadmoreLayout layout) {
				refresh();

			}

			@Override
			public void onStartLoadmore(MyRefreshLoadmoreLayout layout) {

			}
		});
		layout.setLoadmoreable(false); // 关闭加载更多


	}
	
	/**
	 * Passes the current selection as "type" and the argument as "index", together with the full
	 * chart data.
	 */
	private void gotoworklistactivity(int type){
		Intent it1 = new Intent(this,ZxlinfoActivity.class);
		it1.putExtra("powerchartdata", powerchartdata);
		it1.putExtra("type", sel_index);
		it1.putExtra("index", type);
		startActivity(it1);
	}
	private float doing_num;
    private float finish_num;
    private float yuqi_num;
	private void refresh() {
		getDoMsgList();//请求http
	}
	
	/**
	 * Fills the detail rows for sel_index. Index 0 uses all six rows; indexes 1 and 2 put warning
	 * sums into chaoshitxt and chaoshi2txt and hide both jinggao rows. Index 0 therefore sets
	 * every row visible again after a switch back.
	 */
	private void showinfos(){
		if (sel_index==0) {
			type_img.setImageResource(R.color.chart_0);
			type_txt.setText("已完成");
			fabutxt.setText("我发布  "+ powerchartdata.finish_my_sum);
			
			jinggaotxt.setText("被警告  "+ powerchartdata.finish_my_warning_sum);
            jinggaotxt.setVisibility(View.VISIBLE);
            
			chaoshitxt.setText("超时  "+ powerchartdata.finish_my_overdue_sum);
			chaoshitxt.setVisibility(View.VISIBLE);
			
			anpaitxt.setText("被安排  "+ powerchartdata.finish_been_sum);
			
			jinggao2txt.setText("被警告  "+ powerchartdata.finish_been_warning_sum);
            jinggao2txt.setVisibility(View.VISIBLE);
			chaoshi2txt.setText("超时  "+ powerchartdata.finish_been_overdue_sum);
			chaoshi2txt.setVisibility(View.VISIBLE);

			
		}else if(sel_index ==1){
			type_img.setImageResource(R.color.chart_1);
			type_txt.setText("进行中");
			fabutxt.setText("我发布  "+ powerchartdata.doing_my_sum);
			chaoshitxt.setText("被警告  "+ powerchartdata.doing_my_warning_sum);
            jinggaotxt.setVisibility(View.GONE);
            
			anpaitxt.setText("被安排  "+ powerchartdata.doing_been_sum);
			chaoshi2txt.setText("被警告  "+ powerchartdata.doing_been_warning_sum);
            jinggao2txt.setVisibility(View.GONE);
			
		}else if(sel_index ==2){
			type_img.setImageResource(R.color.chart_2);
			type_txt.setText("超期进行");
			fabutxt.setText("我发布  "+ powerchartdata.overdue_my_sum);
			chaoshitxt.setText("被警告  "+ powerchartdata.overdue_my_warning_sum);
            jinggaotxt.setVisibility(View.GONE);
            
			anpaitxt.setText("被安排  "+ powerchartdata.overdue_been_sum);
			chaoshi2txt.setText("被警告  "+ powerchartdata.overdue_been_warning_sum);
			jinggao2txt.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void getExras() {
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Hides the progress bar for request 150 whether it succeeded or failed.
		if (request.getId() == 150)
			preogressbar.setVisibility(View.GONE);
	}
	

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if(request.getId() == 150){
			MResult<PowerChart> r2 = (MResult<PowerChart>) result;
			// Only the first parsed PowerChart is used; it replaces any earlier data before
			// showchart redraws and re-animates.
			powerchartdata = r2.getObjects().get(0);
			
			preogressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			layout.refreshSuccess();
			share.setVisibility(View.VISIBLE);
			
			showchart();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Shows the server message and ends the pull-to-refresh state so the gesture can be tried
		// again.
		if (request.getId() == 150) {
			ToastUtil.showToast(mappContext, result.getMsg()); 
			layout.refreshFailed(); // 刷新失败
		}
	}
	
	/**
	 * Shared click handler for the three share targets in the popup; taps during the dismiss fade
	 * are ignored. Each case closes the popup, shares silently to one platform and logs the choice
	 * under "share_power".
	 */
	private OnClickListener shareviewListener = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 if(isShareMenuDissing){return;};
			switch (v.getId()) {
				 case R.id.temp1:
					 if(sharepopmenmnu!=null) popmenuAnimationDissmiss();
					 //	微信朋友圈
	            	showShare(true, "WechatMoments", true,true);
	            	HashMap<String, String> m=new HashMap<String,String>();
            		m.put("entry", "wechatcircle");
            		MobclickAgent.onEvent(mappContext, "share_power", m);
					 break;
				 case R.id.temp2:
					 if(sharepopmenmnu!=null) popmenuAnimationDissmiss();
	            	//	微信
	            	showShare(true, "Wechat", true,true);
	            	HashMap<String, String> mm=new HashMap<String,String>();
            		mm.put("entry", "weixin");
            		MobclickAgent.onEvent(mappContext, "share_power", mm);
					 break;
				 case R.id.temp3:
					 if(sharepopmenmnu!=null) popmenuAnimationDissmiss();
	            	//	qq
	            	showShare(true, "QQ", true,true);
	            	HashMap<String, String> m1=new HashMap<String,String>();
            		m1.put("entry", "qq");
            		MobclickAgent.onEvent(mappContext, "share_power", m1);
					 break;

			 }
		 }
	 };

	 private PopupWindow sharepopmenmnu=null;
	 private LinearLayout bgContainerLayout;
	 private LinearLayout shareContentLayout;
	 private ViewGroup mViewGroup;
	 private View upview;
	 
	 /**
	  * The popup, its inflated view and click listeners are built on the first call only; later
	  * calls reuse them and only replay the show animations.
	  */
	 private void showshareMenu(View parent){
	    	if(sharepopmenmnu==null){
	    		sharepopmenmnu = new PopupWindow(this);;
			 	sharepopmenmnu.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
			 	sharepopmenmnu.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
			 	sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			 	sharepopmenmnu.setFocusable(false);
			 	
			 	LayoutInflater inflater = LayoutInflater.from(mappContext);
		        mViewGroup = (ViewGroup) inflater.inflate(R.layout.popupshare2, null);
		        mViewGroup.setFocusable(true);
		        
		        View temp1 = mViewGroup.findViewById(R.id.temp1);
		        View temp2 = mViewGroup.findViewById(R.id.temp2);
		        View temp3 = mViewGroup.findViewById(R.id.temp3);
		        temp1.setOnClickListener(shareviewListener);
		        temp2.setOnClickListener(shareviewListener);
		        temp3.setOnClickListener(shareviewListener);
		        
		        bgContainerLayout = (LinearLayout)mViewGroup.findViewById(R.id.pop_layout_bg);
		        shareContentLayout = (LinearLayout)mViewGroup.findViewById(R.id.share_content_layout);
		        upview = (View)mViewGroup.findViewById(R.id.upview);
		        upview.setOnClickListener(new OnClickListener() {
		     		 @Override
		     		 public void onClick(View view) {
		     			 view.setClickable(false);
		     			 popmenuAnimationDissmiss();
		     		 }
		     	 });
		     	
		     	sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
		     	sharepopmenmnu.setOnDismissListener(mDismissListener);
		     	sharepopmenmnu.setContentView(mViewGroup);
	    	}
	    	
	    	float translateY = parent.getTranslationY();
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			int top = location[1];
			bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transhalf));
			// Offsetting by minus the anchor height makes the popup's top line up with the
			// anchor's top rather than its bottom.
			sharepopmenmnu.showAsDropDown(parent,0,0-parent.getHeight());
			bgContainerLayout.setVisibility(View.VISIBLE);
			bgContainerLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
			
			shareContentLayout.setVisibility(View.VISIBLE);
			// Re-enables the outside area, which its own click handler disables so one tap cannot
			// start the dismiss twice.
			upview.setClickable(true);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_in2);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// After the slide-in, the content settles from 5 px down to 0 over 500 ms.
					float mHight=5.0f;
					ObjectAnimator translationY = ObjectAnimator.ofFloat(
							shareContentLayout, "translationY", mHight,
							0);
					
					translationY.setDuration(500);
					translationY.start();
				
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			
			shareContentLayout.setAnimation(anim);
			
			HashMap<String, String> m=new HashMap<String,String>();
    		m.put("entry", "button");
    		MobclickAgent.onEvent(this, "share_power", m);
		}
	 /**
	  * Fades the background and slides the content out; isShareMenuDissing is true for the length
	  * of the fade. At its end the background is made transparent and the popup is dismissed, so
	  * the shared views are ready for the next showshareMenu.
	  */
	 private void popmenuAnimationDissmiss() {
	    	Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
	    	anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isShareMenuDissing=true;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					isShareMenuDissing=false;
					bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
	                sharepopmenmnu.dismiss();
	                
				}
			});
	    	shareContentLayout.setVisibility(View.INVISIBLE);
			shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.top_out2));
			
			bgContainerLayout.setVisibility(View.INVISIBLE);
	        bgContainerLayout.setAnimation(anim);
	    }
	 
	 private boolean isShareMenuDissing=false;
	 //监听popupwindow取消
	 private OnDismissListener mDismissListener = new OnDismissListener() {
	        @Override
	        public void onDismiss() {
	        }
	    };
	    
	    @Override
		public void noNetWork() {
			// Ends the refresh state when there is no network, since no callback for request 150
			// will arrive.
			super.noNetWork();
			layout.refreshFailed(); // 刷新失败
		}
	    
	    /**
	     * Opens the share dialog with the current user's id and name and the system share
	     * settings; the shared platform listener logs each successful share.
	     */
	    private void shareOnlyShareFragment(){
	    	ShareGroupFragment dialogF = new ShareGroupFragment();
	    	Bundle bundle = new Bundle();
	    	bundle.putString("myname", getCurrentUser().getNickname());
	    	bundle.putString("myuid", getCurrentUser().getId());
	    	bundle.putString("type", "onlyShare");
	    	bundle.putString("userCode", getCurrentUser().getId());
	    	bundle.putString("userName", getCurrentUser().getNickname());
	    	bundle.putString("rootUrl", getSysInitInfo().getSys_web_root());
	    	bundle.putString("systemShare", getSysInitInfo().getsys_share_content());
	    	
	    	dialogF.setArguments(bundle);
	    	dialogF.setmCustomActionListener(mplatformActionListener);
	    	dialogF.show(getSupportFragmentManager(),"SharePowerFragment");
		}
	    
	    
	    /**
	     * Builds a one-key share that captures linearlayout as the shared view. With lingdang set
	     * it also sets title, text and links; Moments gets the share content as its title and
	     * other platforms a fixed title. A null platform opens the chooser instead of sharing
	     * straight to one.
	     */
	    private void showShare(boolean silent, String platform, boolean captureView,boolean lingdang) {
			if(lingdang){
				OnekeyShare sc = new OnekeyShare();
				//自己
				String share_content = getSysInitInfo().getsys_share_content();
				
				if("WechatMoments".equals(platform)){
					sc.setTitle(share_content);
				}else{
					sc.setTitle("盯盯");   
				}

				sc.setTitleUrl("http://www.taskapp.example/");
				sc.setText(share_content); 
				sc.setUrl("http://www.taskapp.example/");
				sc.setVenueName("ShareSDK");
				sc.setVenueDescription("This is a beautiful place!");

				sc.setSilent(silent);
				if (platform != null) {
		        	sc.setViewToShare(linearlayout);  
		        	sc.setTheme(OnekeyShareTheme.CLASSIC);
					sc.setPlatform(platform);

				}else{
					sc.setViewToShare(linearlayout); 
		        	sc.setTheme(OnekeyShareTheme.CLASSIC);
				}
				sc.setDialogMode(true);
				// WechatFavorite is hidden from the platform list in both branches.
				sc.addHiddenPlatform("WechatFavorite");
				sc.setInstallUrl("http://www.mob.com");
				sc.setExecuteUrl("kakaoTalkTest://starActivity");
				sc.setCallback(mplatformActionListener); 
				sc.show(this);
			}else{
				OnekeyShare oks = new OnekeyShare();
				oks.setSilent(silent);
	        	oks.setViewToShare(linearlayout);
	        	oks.setTheme(OnekeyShareTheme.CLASSIC);
	        	oks.addHiddenPlatform("WechatFavorite");
	        	if(platform!=null){
				 	oks.setPlatform(platform);
				 }
	        	oks.setCallback(mplatformActionListener);
				oks.setDialogMode(true);
				oks.show(this);
			}
	    }
	    
/**
 * On success, logs a "share_power" event keyed by the platform name for QQ, Wechat and
 * WechatMoments only; other platforms, errors and cancels log nothing.
 */
private PlatformActionListener mplatformActionListener = new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				if("QQ".equals(platform.getName())){
	        		HashMap<String, String> m=new HashMap<String,String>();
		    		m.put("success", "qq");
		    		com.umeng.analytics.MobclickAgent.onEvent(mappContext, "share_power", m);
	        	}else if("Wechat".equals(platform.getName())){
	        		HashMap<String, String> m=new HashMap<String,String>();
		    		m.put("success", "weixin");
		    		com.umeng.analytics.MobclickAgent.onEvent(mappContext, "share_power", m);
				}else if("WechatMoments".equals(platform.getName())){
					HashMap<String, String> m=new HashMap<String,String>();
		    		m.put("success", "wechatcircle");
		    		com.umeng.analytics.MobclickAgent.onEvent(mappContext, "share_power", m);
				}
			}
			
			@Override
			public void onCancel(Platform platform, int action) {}
			};
}
