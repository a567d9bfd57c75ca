// Stand-in for the FlycoTabLayout library (not served here): only the members this app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tab titles bound to a ViewPager: tapping a title shows its page, and paging marks
 * (and scrolls to) the page's title.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int SELECTED_COLOR = Color.parseColor("#333333");
	private static final int UNSELECTED_COLOR = Color.parseColor("#999999");

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private int currentTab;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(Color.parseColor("#ff4b8ef0"));
	}

	/** Tabs titled by the pager adapter's page titles. */
	public void setViewPager(ViewPager vp) {
		int count = vp.getAdapter().getCount();
		String[] titles = new String[count];
		for (int i = 0; i < count; i++) {
			CharSequence title = vp.getAdapter().getPageTitle(i);
			titles[i] = title == null ? "" : title.toString();
		}
		setViewPager(vp, titles);
	}

	public void setViewPager(ViewPager vp, String[] titles) {
		// This stub checks neither pager, adapter nor titles, whereas FlycoTabLayout throws
		// IllegalStateException for a null pager or adapter, empty titles, or a title count unlike
		// the page count.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = vp;
		vp.addOnPageChangeListener(this);
		tabsContainer.removeAllViews();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		for (int i = 0; i < titles.length; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager.getCurrentItem() != position) {
						viewPager.setCurrentItem(position);
					}
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		select(vp.getCurrentItem());
	}

	private void select(int position) {
		currentTab = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
		}
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
		invalidate();
	}

	/**
	 * Empty in this stub, so the indicator jumps once a page is selected; FlycoTabLayout moves its
	 * indicator and scroll here along with the drag offset.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentTab);
		if (tab == null) {
			return;
		}
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
	}
}
