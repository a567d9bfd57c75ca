// Stand-in for the FlycoTabLayout library (not served here): only the members this app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * A row of equal-width tabs (icon above title when the tab has icons), the selected one marked by its
 * colour and a line under it. Tapping a tab selects it and tells the listener.
 */
public class CommonTabLayout extends FrameLayout {

	private static final int SELECTED_COLOR = Color.parseColor("#333333");
	private static final int UNSELECTED_COLOR = Color.parseColor("#999999");

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
	private int currentTab;
	private OnTabSelectListener listener;

	public CommonTabLayout(Context context) {
		this(context, null);
	}

	public CommonTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		// The attribute set reaches only FrameLayout in this stub, so XML styling is ignored,
		// whereas FlycoTabLayout reads its indicator and text attributes from it.
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(Color.parseColor("#ff4b8ef0"));
	}

	public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
		// A null list fails here with a NullPointerException and an empty one just leaves no tabs,
		// whereas FlycoTabLayout rejects both with an IllegalStateException.
		tabEntities.clear();
		tabEntities.addAll(tabEntitys);
		tabsContainer.removeAllViews();
		for (int i = 0; i < tabEntities.size(); i++) {
			tabsContainer.addView(makeTab(i, tabEntities.get(i)),
					new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		if (currentTab >= tabEntities.size()) {
			currentTab = 0;
		}
		updateTabs();
	}

	private View makeTab(final int position, CustomTabEntity entity) {
		LinearLayout tab = new LinearLayout(getContext());
		tab.setOrientation(LinearLayout.VERTICAL);
		tab.setGravity(Gravity.CENTER);
		if (entity.getTabSelectedIcon() != 0 || entity.getTabUnselectedIcon() != 0) {
			tab.addView(new ImageView(getContext()));
		}
		TextView title = new TextView(getContext());
		title.setText(entity.getTabTitle());
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		title.setGravity(Gravity.CENTER);
		tab.addView(title);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTab != position) {
					setCurrentTab(position);
					if (listener != null) {
						listener.onTabSelect(position);
					}
				} else if (listener != null) {
					listener.onTabReselect(position);
				}
			}
		});
		return tab;
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		this.listener = listener;
	}

	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			LinearLayout tab = (LinearLayout) tabsContainer.getChildAt(i);
			boolean selected = i == currentTab;
			CustomTabEntity entity = tabEntities.get(i);
			View first = tab.getChildAt(0);
			if (first instanceof ImageView) {
				((ImageView) first).setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
			}
			TextView title = (TextView) tab.getChildAt(tab.getChildCount() - 1);
			title.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
		}
		invalidate();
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
