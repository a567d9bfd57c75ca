/*
 * Shows a list of tag strings as selectable RecyclerView rows and keeps the chosen tags in
 * selectStrings, which each bind checks to set the row's selected state. In single mode a click
 * makes the clicked tag the only selection. In multi mode the literal tag 全部 works as a catch-all:
 * it cannot be selected together with any other tag, and it comes back whenever the selection
 * would become empty. After the selection is updated, every click, whether or not it changed
 * anything, is forwarded by position to an optional OnClickItemListener.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;

public class GroupApproveTypeAdapter extends RecyclerView.Adapter {
    List<String> tags;
    Context context;
    /**
     * Single-choice mode. Both the constructor and the one-argument setTags reset it to false.
     */
    boolean isSingle = false;
    /**
     * Selected tag strings, matched by equals against the entries in tags. The selection is kept
     * when setTags is called.
     */
    ArrayList<String> selectStrings;

    public GroupApproveTypeAdapter(Context context, List<String> tags){
        selectStrings = new ArrayList<>();
        this.context = context;
        this.tags = tags;
        isSingle = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建自定义的Holder对象，实际上是继承至ViewHolder
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_approve_tag, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the tags and forces multi mode. The current selection is kept even if some of its
     * tags are no longer in the new list.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
        isSingle = false;
        notifyDataSetChanged();
    }

    public void setTags(List<String> tags, boolean isSingle) {
        this.tags = tags;
        this.isSingle = isSingle;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list with the same elements, so callers can change it without affecting the
     * adapter's selection.
     */
    public ArrayList<String> getSelectStrings() {
        ArrayList<String> strings = new ArrayList<>();
        for (int i=0; i<selectStrings.size(); i++) {
            strings.add(selectStrings.get(i));
        }
        return strings;
    }

    /**
     * Copies the given elements into the existing list instead of keeping the argument. No redraw
     * is requested here, so rows show the new selection only after their next bind.
     */
    public void setSelectStrings(ArrayList<String> selectStrings) {
        this.selectStrings.clear();
        for (int i=0; i<selectStrings.size(); i++) {
            this.selectStrings.add(selectStrings.get(i));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //定位数据使用参数position
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tag.setText(tags.get(position));
        // The selected state is set on every bind, so a recycled row never keeps the previous
        // tag's state.
        if (selectStrings.contains(tags.get(position))) {
            viewHolder.tag.setSelected(true);
        } else {
            viewHolder.tag.setSelected(false);
        }
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single mode drops every earlier choice, including 全部, and keeps only the clicked
                // tag.
                if (isSingle) {
                    selectStrings.clear();
                    selectStrings.add(tags.get(position));
                    notifyDataSetChanged();
                } else {
                    // Clicking 全部 when it is already the only selection changes nothing and skips
                    // the redraw. Otherwise 全部 replaces the whole selection.
                    if ("全部".equals(tags.get(position))) {
                        if (selectStrings.size() == 1 && "全部".equals(selectStrings.get(0))) {
                        } else {
                            selectStrings.clear();
                            selectStrings.add("全部");
                            notifyDataSetChanged();
                        }
                    } else {
                        // Worked case: from [全部], clicking A gives [A] and then clicking B gives
                        // [A, B]. Clicking A and then B again empties the list, so it falls back
                        // to [全部].
                        if (selectStrings.contains(tags.get(position))) {
                            selectStrings.remove(tags.get(position));
                        } else {
                            if (selectStrings.contains("全部")) {
                                selectStrings.remove("全部");
                            }
                            selectStrings.add(tags.get(position));
                        }
                        if (selectStrings.size() == 0) {
                            selectStrings.add("全部");
                        }
                        notifyDataSetChanged();
                    }
                }

                // Called after the selection is updated, so a listener that reads getSelectStrings
                // sees the new state.
                if (onClickItemListener != null) {
                    onClickItemListener.clickItemListener(position);
                }
            }
        });
    }

    OnClickItemListener onClickItemListener;
    public void setOnClickListener( OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemCount() {
        //返回Item总条数
        return tags.size();
    }

    public interface OnClickItemListener{
        public void clickItemListener(int position);
    }

    /**
     * Non-static inner class. It reads no adapter fields, but each instance still holds a
     * reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tag;
        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tag = (TextView) itemView.findViewById(R.id.tag);
        }
    }
}
