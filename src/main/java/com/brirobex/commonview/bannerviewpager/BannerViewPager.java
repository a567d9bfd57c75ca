/*
 * A RelativeLayout that inflates a ViewPager with a row of indicator dots, reads its settings from
 * styled attributes, and drives auto-scrolling through a Handler. init runs from both constructors
 * and fetches the child views that updatePointGravity and setpoint depend on. autoScrollTask moves
 * one page forward and reposts itself. onWindowVisibilityChanged starts it when the window becomes
 * visible and removes it when the window is hidden, so it only ticks while shown. The dot position
 * is set by changing the FrameLayout gravity of the dot row.
 */
package com.brirobex.commonview.bannerviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.lanvavo.dingwork.R;

/**
 * 需要调用	setPoint_Position，设置point的显示位置，默認居中
 * 			setAuto_scrool，设置自动滚动，默認启动
 * 			setScrool_interval，设置滚动间隔，默認5秒滚动
 * 
 * 其他： 窗口变动已在本view内部通过onWindowVisibilityChanged处理，
 *     visiblity = 0 代表复原，开始自动滚动； 4/8代表不可见，暂停自动滚动。
 */

public class BannerViewPager extends RelativeLayout{
	/**
	 * Delay in milliseconds between automatic page moves. It comes from attribute index 3 and
	 * defaults to 5000.
	 */
	private int interval;
	private boolean autoScroll;
	private boolean infinite;
	
	private PointPosition pointPosition;
	private int pointMargin;
	

	private Context context;
	
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private ImageView point1; 
	private ImageView point2;
	
	
	private PointClickListener pointClickListener;

	/**
	 * Incremented only by autoScrollTask and passed to setCurrentItem. Nothing here copies the
	 * pager's own current item back into it.
	 */
	private int currentPosition;
	
	private Handler handler = new Handler();
	
	public enum PointPosition {NO,LEFT,MIDDLE,RIGHT}
	
	/**
	 * Reads the Integer index stored as the clicked view's tag and forwards it to
	 * pointClickListener, if one is set.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer)v.getTag();
			if(pointClickListener!=null)
			pointClickListener.onPointClick(index);
		}
	};
	
	public BannerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
	
	public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
	public void setPoint_Position(PointPosition position){
		this.pointPosition = position;
		updatePointGravity();
	}
	public void setAuto_scrool(boolean auto){
		// Changing this does not start or stop a pending task. It is checked the next time the
		// window becomes visible.
		this.autoScroll = auto;
		
	}
	public void setScrool_interval(int interval){
		// The new delay applies when autoScrollTask next reposts itself or when the window next
		// becomes visible.
		this.interval = interval;
	}
    
    @Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Log.w("BannerViewPager", "onWindowVisibilityChanged  visibility="+visibility);
		if(visibility==View.VISIBLE){
			if(autoScroll){
				// Removing the task before posting it keeps at most one pending task, so repeated
				// VISIBLE calls do not stack several scroll loops.
				handler.removeCallbacks(autoScrollTask);
				handler.postDelayed(autoScrollTask, interval);
			}
    	}else if(visibility==View.INVISIBLE || visibility==View.GONE){
    		handler.removeCallbacks(autoScrollTask);
    	}
	}

	private Runnable autoScrollTask = new Runnable() {
		
		@Override
		public void run() {
			currentPosition++;
			viewPager.setCurrentItem(currentPosition);
			// Reposting itself makes the task repeat every interval until removeCallbacks drops
			// it.
			handler.postDelayed(this, interval);
		}
	};
    
	
    
	private void init(Context context,AttributeSet attrs){
	    TypedArray mtyped = context.obtainStyledAttributes(attrs, R.styleable.bannerViewPager);
	    // The stored integer is used as a PointPosition ordinal: 0 to 3 map to NO, LEFT, MIDDLE
	    // and RIGHT, and the default is MIDDLE (2). Any other value throws
	    // ArrayIndexOutOfBoundsException.
	    int auto_scrool_point_index = mtyped.getInt(2,PointPosition.MIDDLE.ordinal());
	    pointPosition = PointPosition.values()[auto_scrool_point_index];
	    autoScroll = mtyped.getBoolean(0,true);
	    infinite = mtyped.getBoolean(4,true);
	    interval = mtyped.getInt(3,5*1000);
	    pointMargin = (int) mtyped.getDimension(1,0);
	    // The TypedArray must not be read after recycle, so every attribute is copied into a field
	    // first.
	    mtyped.recycle();
	    
		this.context = context;
		// Because attachToRoot is true, the inflated views become children of this layout and
		// findViewById below can find them.
		LayoutInflater.from(context).inflate(R.layout.commom_banner_pager, this, true);
		
		viewPager = (ViewPager)findViewById(io.rong.sight.R.id.viewpager);
		pointLayout = (LinearLayout)findViewById(R.id.pointlay);
		point1 = (ImageView)findViewById(R.id.point_1);
		point2 = (ImageView)findViewById(R.id.point_2);
		
		updatePointGravity();
		
	}
	private void updatePointGravity(){
	    // INVISIBLE hides the dots but keeps the space they take up.
	    if(pointPosition == PointPosition.NO){
            pointLayout.setVisibility(View.INVISIBLE);
        }else{
            if(pointPosition == PointPosition.LEFT){
                // The cast requires the dot row's parent in the inflated layout to be a
                // FrameLayout. Otherwise it throws ClassCastException.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pointLayout.getLayoutParams();
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                pointLayout.setLayoutParams(params);
                pointLayout.setVisibility(View.VISIBLE);
            }else if(pointPosition == PointPosition.MIDDLE){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pointLayout.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                pointLayout.setLayoutParams(params);
                pointLayout.setVisibility(View.VISIBLE);
            }else if(pointPosition == PointPosition.RIGHT){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pointLayout.getLayoutParams();
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                pointLayout.setLayoutParams(params);
                pointLayout.setVisibility(View.VISIBLE);
            }
        }
	}
	/**
	 * @param position	下标从0开始
	 */
	private void setpoint(int position){
		if(pointPosition== PointPosition.NO){
			return;
		}
		
		int size = pointLayout.getChildCount();
		// The remainder maps a page to a dot: with 2 dots, page 5 lights dot 1. A row with no
		// children would throw ArithmeticException here.
		position = position%size;
		pointLayout.setVisibility(View.VISIBLE);
		for(int i=0;i<size;i++){
			ImageView point = (ImageView)pointLayout.getChildAt(i);
			if(i==position){
				point.setImageResource(R.drawable.common_pagger_sel);
			}else{
				point.setImageResource(R.drawable.common_pagger_nosel);
			}
		}
		
	}
	
	public interface PointClickListener{
		public void onPointClick(int index);
	}

}
