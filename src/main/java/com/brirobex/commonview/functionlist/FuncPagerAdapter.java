/*
 * Supplies a ViewPager with pages of function cells, each page a GridView of four rows at the
 * configured column count. Each page gets its own FunctionGridAdapter over the whole item list
 * plus the page index, and that adapter picks out the page's slice. The inflated page view is also
 * the key object returned to the pager, so destroyItem and isViewFromObject work on the same view
 * that instantiateItem added.
 */
package com.brirobex.commonview.functionlist;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

public class FuncPagerAdapter extends PagerAdapter
{
	private ArrayList<FunctionItem> items;
	private Context context;
	private int columns;
	private int horizontalPadding;
	private int verticalSpacing;
	private int topPadding;
	private int bottomPadding;
	private View.OnClickListener clickListener;
	private int iconSize;

	//页数
	@Override
	public int getCount()
	{
		int size = items != null ? items.size() : 0;
		// Pages hold four rows of cells: with 4 columns and 17 items, ceil(17 / 16) gives 2 pages;
		// a null list gives 0.
		return (int)Math.ceil((double)size / (columns * 4));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.commom_function_pager, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
		gridview.setVerticalSpacing(verticalSpacing);
		// The adapter receives the full list and uses the position to compute which items belong
		// to this page.
		FunctionGridAdapter adapter = new FunctionGridAdapter(context, items, columns, position, clickListener);
		adapter.setIconSize(iconSize);
		gridview.setAdapter(adapter);
		// Taps are handled by the listener that each cell container gets from the grid adapter,
		// not by the grid's item click.
		gridview.setOnItemClickListener(null);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		Log.i("PagerAdapter", "method destroyItem be calling");
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
