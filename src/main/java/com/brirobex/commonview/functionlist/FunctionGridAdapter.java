/*
 * Fills one pager page's grid with function cells, taking only the slice of the full item list
 * that belongs to its page index. The grid always reports four rows of cells, so a page with fewer
 * items is padded with blank cells. Each filled cell stores its FunctionItem as a tag on its
 * container and shares the one click listener, so that listener reads the tag to learn which
 * function was tapped. Cell views are recycled through a holder kept as the root view's tag.
 */
package com.brirobex.commonview.functionlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import xtom.frame.XtomAdapter;
import xtom.frame.R;

/**
 * Function Item adapter
 */
public class FunctionGridAdapter extends XtomAdapter
{

    private List<FunctionItem> items;
    private int columns;
    private int page;
    private View.OnClickListener clickListener;
    private LayoutInflater inflater;
    private int iconSize = 0;

    public FunctionGridAdapter(Context mContext, List<FunctionItem> items, int columns, int page, View.OnClickListener listener)
    {
        this.mContext = mContext;
        this.items = items;
        this.columns = columns;
        this.page = page;
        this.clickListener = listener;
        this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public void setIconSize(int size)
    {
        iconSize = size;
    }

    @Override
    public int getCount()
    {
        // Fixed at four rows whatever the item count, so every page has the same grid shape; a
        // null list shows no cells.
        return items != null ? columns * 4 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null)
        {
            view = createItemView(type);
        }
        bindItem(position, view);
        return view;
    }

    private void bindItem(int position, View view)
    {
        FunctionViewHolder holder = (FunctionViewHolder) view.getTag();
        // Page p starts at item p*4*columns. With 4 columns, page 1 and 20 items, the offset is
        // 16, so positions 0 to 3 show items 16 to 19 and positions 4 to 15 take the blank branch.
        int offset = page * 4 * columns;
        if (position < items.size() - offset)
        {
            FunctionItem item = items.get(offset + position);
            holder.icon.setImageResource(item.iconResId);
            holder.title.setText(item.getName());
            holder.container.setTag(R.id.TAG, item);
            holder.container.setOnClickListener(clickListener);
        } else
        {
            holder.icon.setImageResource(0);
            holder.title.setText("");
            holder.container.setTag(R.id.TAG, null);
            holder.container.setOnClickListener(null);
        }
    }

    private View createItemView(int type)
    {
        //adapter里不包含任何容器，无默认parent
        View view = inflater.inflate(org.lanvavo.dingwork.R.layout.commom_function_item, null);
        FunctionViewHolder holder = new FunctionViewHolder();
        holder.icon = (ImageView) view.findViewById(org.lanvavo.dingwork.R.id.func_img);
        holder.title = (TextView) view.findViewById(org.lanvavo.dingwork.R.id.func_name);
        holder.container = view.findViewById(org.lanvavo.dingwork.R.id.func_lay);
        // Icon size is applied only when a cell view is first created, so setIconSize has to be
        // called before the grid asks for views; zero keeps the layout's own size. The cast
        // expects the icon's parent to be a RelativeLayout.
        if (iconSize > 0)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
            params.width = iconSize;
            params.height = iconSize;
            holder.icon.setLayoutParams(params);
        }
        // bindItem reads this holder back, so every view it binds must have been built here.
        view.setTag(holder);
        return view;
    }

    private static class FunctionViewHolder
    {
        private View container;
        private ImageView icon;
        private TextView title;
    }
}
