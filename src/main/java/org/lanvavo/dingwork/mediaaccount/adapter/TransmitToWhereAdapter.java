/*
 * Lists MediaItemInfo entries as destinations to forward to, always followed by one footer row.
 * getItemCount adds one to the data size, and getItemViewType marks every position at or beyond
 * that size as the footer. With 3 entries, positions 0 to 2 are normal rows and position 3 is the
 * footer. A null or empty list shows only the footer. Tapping a normal row passes its position to
 * an optional OnClickItmeListener.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.entity.MediaItemInfo;

public class TransmitToWhereAdapter extends RecyclerView.Adapter {
    Context context;
    List<MediaItemInfo> datas;
    private static final int TYPE_FOOTER = 1;  //说明是FOOTER的type
    private static final int VIEWTYPE_NORMAL=0; //说明是普通item的type
    private LayoutInflater mInflater;
    OnClickItmeListener onClickItmeListener;

    public TransmitToWhereAdapter(Context context, List<MediaItemInfo> datas) {
        this.context = context;
        this.datas = datas;
        // The inflater is created once and reused for every row and the footer.
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the new list reference and rebinds every row, footer included.
     */
    public void setDatas(List<MediaItemInfo> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A null list counts as 0 here too, so the single footer lands at position 0.
        int dataItemCount =  datas == null ? 0 : datas.size();

        //最后一个item设置为FooterView
        if(position <dataItemCount){
            return VIEWTYPE_NORMAL;
        }else{
            return TYPE_FOOTER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEWTYPE_NORMAL){
          return new ViewHolderNormal(mInflater.inflate(R.layout.item_transmit_to_where, parent, false));
        }
        else if(viewType ==TYPE_FOOTER){
            // The footer uses an empty anonymous holder because onBindViewHolder binds nothing on
            // it.
            View v =  mInflater.inflate(R.layout.item_select_department_footer,parent,false);
            return new RecyclerView.ViewHolder(v) {
            };
        }
        RecyclerView.ViewHolder vh = null;
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer's holder is not a ViewHolderNormal, so it is skipped here.
        if(holder instanceof  ViewHolderNormal){

           ViewHolderNormal viewHolder = (ViewHolderNormal) holder;
           // Only the first row hides its top divider. The else branch resets rows that were
           // recycled from position 0.
           if(position == 0){
               viewHolder.topLine.setVisibility(View.GONE);
           }else{
               viewHolder.topLine.setVisibility(View.VISIBLE);
           }
            viewHolder.nameTv.setText(datas.get(position).getUserName());
            // Type 1 marks a personal media account and shows a fixed label. Any other type shows
            // the entry's group name.
            if(1 == datas.get(position).getType()){
                viewHolder.briefTv.setText("个人媒体号");
            }else{
                viewHolder.briefTv.setText( datas.get(position).getGroup_name());
            }
            // Only the position is passed. The listener is expected to look the entry up in its
            // own copy of the list.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickItmeListener!=null){
                        onClickItmeListener.clickItemSelectListener(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // The +1 is the footer row, which is always present.
        return (datas == null ? 0 : datas.size()) + 1;
    }
    public static class ViewHolderNormal extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameTv;
        public TextView briefTv;
        public View topLine;

        public ViewHolderNormal(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.topLine = (View) rootView.findViewById(R.id.topLine);
            this.nameTv = (TextView) rootView.findViewById(R.id.nameTv);
            this.briefTv = (TextView) rootView.findViewById(R.id.briefTv);
        }
    }

    /**
     * May be left unset, in which case row taps are ignored.
     */
    public void setOnClickItmeListener(OnClickItmeListener onClickItmeListener) {
        this.onClickItmeListener = onClickItmeListener;
    }

    public interface OnClickItmeListener {
        public void clickItemSelectListener(int position);
    }
}
