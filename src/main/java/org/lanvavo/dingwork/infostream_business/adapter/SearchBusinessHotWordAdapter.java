/*
 * Lists search words grouped under title rows, choosing each row's kind from the entity's header
 * flag. Title rows show a divider above all but the first row, and a delete icon only on the
 * history header. Word rows show the word and carry it as the row's tag. Clicks go straight to the
 * two View.OnClickListener fields, which are read at bind time, so they must be set before rows
 * bind or the rows rebound to pick them up.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.entity.SearchBusinessEntity;

public class SearchBusinessHotWordAdapter extends RecyclerView.Adapter {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TITLE = 1;


    Context context;
    /**
     * A null list gives a count of 0. The other methods index it directly, so they only run while
     * it holds entries.
     */
    ArrayList<SearchBusinessEntity> datas = new ArrayList<>();
    View.OnClickListener onClickDeleteListener;
    View.OnClickListener onClickHotWordListener;


    public SearchBusinessHotWordAdapter(Context context,ArrayList<SearchBusinessEntity> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setOnClickDeleteListener(View.OnClickListener onClickDeleteListener) {
        this.onClickDeleteListener = onClickDeleteListener;
    }

    public void setOnClickHotWordListener(View.OnClickListener onClickHotWordListener) {
        this.onClickHotWordListener = onClickHotWordListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType){
            case TYPE_NORMAL:
                View view = LayoutInflater.from(context).inflate(R.layout.item_rv_infosearch, parent, false);
                return new ViewHolderWord(view);
            case TYPE_TITLE:
                View view2 = LayoutInflater.from(context).inflate(R.layout.item_search_business_title, parent, false);
                return new ViewHolderTitle(view2);
            default:
                // Not reached in practice, since getItemViewType returns only the two handled
                // types.
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderTitle){
            ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
            // For example, a title at position 0 has no divider, and a title at position 5 shows
            // one.
            if (position==0){
                viewHolderTitle.titleLine.setVisibility(View.GONE);
            }else {
                viewHolderTitle.titleLine.setVisibility(View.VISIBLE);
            }

            if (datas.get(position).isHistoryHeader()){
                viewHolderTitle.delete.setVisibility(View.VISIBLE);

                // Only the history header gets the delete listener. On other title rows the icon
                // is hidden, so it cannot be clicked.
                viewHolderTitle.delete.setOnClickListener(onClickDeleteListener);
            }else {
                viewHolderTitle.delete.setVisibility(View.GONE);
            }

            viewHolderTitle.title.setText(datas.get(position).getTitle());
        }else if (holder instanceof ViewHolderWord) {
            ViewHolderWord viewHolderWord = (ViewHolderWord) holder;
            viewHolderWord.tv_tag.setText(datas.get(position).getTitle());

            // The word goes in the tag so the one shared hot-word listener can read which word was
            // tapped.
            viewHolderWord.rootView.setTag(datas.get(position).getTitle());
            viewHolderWord.rootView.setOnClickListener(onClickHotWordListener);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The header flag alone decides the row kind, so the data order defines the grouping.
        if (datas.get(position).isHeader()){
            return TYPE_TITLE;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        if (datas==null){
            return 0;
        }
        return datas.size();
    }


    public static class ViewHolderWord extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView tv_tag;

        public ViewHolderWord(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.tv_tag = (TextView) rootView.findViewById(R.id.tv_tag);

        }

    }
    public static class ViewHolderTitle extends RecyclerView.ViewHolder {

        public View rootView;
        public View titleLine;
        public TextView title;
        public ImageView delete;

        public ViewHolderTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.titleLine = rootView.findViewById(R.id.titleLine);
            this.title = (TextView) rootView.findViewById(R.id.title);
            this.delete = (ImageView) rootView.findViewById(R.id.delete);

        }

    }
}
