/*
 * Custom RelativeLayout that inflates a pager and a row of five page-indicator dots, and reads the
 * dots' dimensions from its styled attributes. setpoint marks the current page. It hides the whole
 * row when there is exactly one page. Otherwise it shows one dot per page, up to five, and
 * highlights the dot at the given index. The page count uses the same four-rows-per-page rule as
 * the pager adapter.
 */
package com.brirobex.commonview.functionlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

/**
 * 功能列表使用viewpager 实现
 */
public class FunctionsView extends RelativeLayout
{
	private Context context;
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private int defaultSize;
	private ArrayList<ImageView> pointViews;
	private ImageView pointImage1;
	private ImageView pointImage2;
	private ImageView pointImage3;
	private ImageView pointImage4;
	private ImageView pointImage5;
	private ArrayList<FunctionItem> items;
	private int pointSpacing;
	private int pointSize;
	private int pointMargin;
	private int pointPadding;
	private int columns;


	public FunctionsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, attrs);
	}

	public FunctionsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs)
	{
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FunctionsView);
		// Attributes are read by index, 0 for padding, 1 for spacing, 2 for size and 3 for margin,
		// each defaulting to 0 px. These indices must match the positions the attributes have in
		// the FunctionsView styleable.
		pointSpacing = (int) array.getDimension(1, 0);
		pointSize = (int) array.getDimension(2, 0);
		pointMargin = (int) array.getDimension(3, 0);
		pointPadding = (int) array.getDimension(0, 0);
		// recycle comes after every read, because the TypedArray goes back to a shared pool.
		array.recycle();
		defaultSize = dpToPx(context, 18);
		this.context = context;
		// This layout is the root and attachToRoot is true, so the inflated children become this
		// view's own children and the findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.commom_function_groupview, FunctionsView.this, true);
		viewPager = (ViewPager) findViewById(io.rong.sight.R.id.viewpager);
		pointLayout = (LinearLayout) findViewById(R.id.pointlay);
		pointImage1 = (ImageView) findViewById(R.id.point_1);
		pointImage2 = (ImageView) findViewById(R.id.point_2);
		pointImage3 = (ImageView) findViewById(R.id.point_3);
		pointImage4 = (ImageView) findViewById(R.id.point_4);
		pointImage5 = (ImageView) findViewById(R.id.point_5);
		// The order of this list decides which dot stands for which page index in setpoint.
		pointViews = new ArrayList<ImageView>();
		pointViews.add(pointImage1);
		pointViews.add(pointImage2);
		pointViews.add(pointImage3);
		pointViews.add(pointImage4);
		pointViews.add(pointImage5);
	}

	private void setpoint(int index)
	{
		int pageCount = getCount();
		// Exactly one page hides the dots. Zero pages takes the else branch, which leaves the row
		// visible but hides each of the five dots.
		if (pageCount == 1)
		{
			pointLayout.setVisibility(View.GONE);
		}
		else
		{
			pointLayout.setVisibility(View.VISIBLE);
			
			// Only five dots exist, so pages past the fifth get no dot, and an index of 5 or more
			// highlights none.
			for(int i = 0; i < 5; i++)
			{
				if(i < pageCount)
				{
					ImageView pointView = pointViews.get(i);
					pointView.setVisibility(View.VISIBLE);
					
					if(i == index)
					{
						pointView.setImageResource(R.drawable.bg_view_oval_sel);
					}
					else
					{
						pointView.setImageResource(R.drawable.bg_view_oval_nosel);
					}
				}else
				{
					pointViews.get(i).setVisibility(View.GONE);
				} 
			}
		}
	}

	public int dpToPx(Context context, float dp)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 18 dp at density 1.33 is
		// 23.94, which becomes 24, where plain truncation would give 23.
		return (int) (dp * density + 0.5f);
	}

	public int getCount()
	{
		int size = items != null ? items.size() : 0;
		// With 3 columns and 13 items, ceil(13 / 12) gives 2 pages.
		return (int)Math.ceil((double)size / (columns * 4));
	}
}
