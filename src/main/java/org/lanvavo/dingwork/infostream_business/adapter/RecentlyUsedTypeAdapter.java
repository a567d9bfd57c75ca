/*
 * Lists product type entries in a flow, drawing entries flagged as headers as title rows and the
 * rest as tag rows. On a title row, the delete icon shows only for the history header, and the top
 * divider shows only for a non-history header at position 0. A tag row is drawn selected when its
 * title is in ProductPublishActivity.hasSelectType. Clicking a tag reports that selected state
 * with the title, and the delete icon reports a clear-history request, both to the listener set
 * through setOnClickItemSomeListener.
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
import org.lanvavo.dingwork.infostream_business.activity.ProductPublishActivity;
import org.lanvavo.dingwork.infostream_business.entity.ProductTypeEntity;

public class RecentlyUsedTypeAdapter extends RecyclerView.Adapter {

    /**
     * The view type comes from each entry's isHeader flag: header entries are TYPE_TITLE and all
     * others TYPE_NORMAL.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TITLE = 1;


    Context context;
    /**
     * A null list gives a count of 0. getItemViewType and onBindViewHolder index it directly, so
     * they only run while it holds entries.
     */
    ArrayList<ProductTypeEntity> datas = new ArrayList<>();
    OnClickItemSomeListener onClickItemSomeListener;


    public RecentlyUsedTypeAdapter(Context context,ArrayList<ProductTypeEntity> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        switch (viewType){
            case TYPE_NORMAL:
                view = LayoutInflater.from(context).inflate(R.layout.item_product_type,parent,false);
                RecyclerView.ViewHolder viewHolderNormal = new ViewHolderNormal(view);
                return viewHolderNormal;
            case TYPE_TITLE:
                view = LayoutInflater.from(context).inflate(R.layout.item_product_type_title,parent,false);
                RecyclerView.ViewHolder viewHolderTitle = new ViewHolderTitle(view);
                return viewHolderTitle;
            default:
                break;
        }
        // Not reached in practice, since getItemViewType returns only the two handled types.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ProductTypeEntity productTypeEntity = datas.get(position);

        if (holder instanceof ViewHolderTitle){
            final ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
            viewHolderTitle.title.setText(productTypeEntity.getTitle());
            // The history header hides the top divider and shows the delete icon on the right.
            if (productTypeEntity.isHistoryHeader()){
                //最近使用title时，delte才显示在右边
                viewHolderTitle.topLine.setVisibility(View.GONE);
                viewHolderTitle.delete.setVisibility(View.VISIBLE);
            }else {
                // For a non-history header, the divider appears only at the very top. For example,
                // a header at position 4 has none.
                if(position==0){
                    viewHolderTitle.topLine.setVisibility(View.VISIBLE);
                }else {
                    viewHolderTitle.topLine.setVisibility(View.GONE);
                }
                viewHolderTitle.delete.setVisibility(View.GONE);
            }
            // The listener is set on every title row, but the icon is visible only on the history
            // header, so only there can it be clicked.
            viewHolderTitle.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemSomeListener!=null){
                        //删除最近使用的记录
                        onClickItemSomeListener.clickDeleteRecentlyUsedListener();
                    }
                }
            });
        }else if (holder instanceof ViewHolderNormal) {
            final ViewHolderNormal viewHolderNormal = (ViewHolderNormal) holder;

            viewHolderNormal.name.setText(productTypeEntity.getTitle());
            // The selected state is recomputed from the shared static set on each bind, so
            // recycled views do not keep an old state. A change to the set shows only after the
            // row is rebound.
            if (ProductPublishActivity.hasSelectType.contains(productTypeEntity.getTitle())){
                viewHolderNormal.name.setSelected(true);
            }else {
                viewHolderNormal.name.setSelected(false);
            }

            // The adapter never toggles the state itself. It reports isSelected as it is at click
            // time and leaves the change to the listener.
            viewHolderNormal.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemSomeListener!=null){
                            //点击最近使用的标签
                        onClickItemSomeListener.clickTypeItemListener(viewHolderNormal.name.isSelected(),productTypeEntity.getTitle());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (datas==null){
            return 0;
        }
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header flag alone decides the row kind, so the data order defines the grouping.
        if (datas.get(position).isHeader()){
            return TYPE_TITLE;
        }
        return TYPE_NORMAL;
    }

    public static class ViewHolderNormal extends RecyclerView.ViewHolder {

        public View rootView;
        public View leftLine;
        public TextView name;

        public ViewHolderNormal(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.leftLine = rootView.findViewById(R.id.leftLine);
            this.name = (TextView) rootView.findViewById(R.id.name);

        }

    }
    public static class ViewHolderTitle extends RecyclerView.ViewHolder {

        public View rootView;
        public View topLine;
        public ImageView delete;
        public TextView title;

        public ViewHolderTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.topLine = rootView.findViewById(R.id.topLine);
            this.delete = (ImageView) rootView.findViewById(R.id.delete);
            this.title = (TextView) rootView.findViewById(R.id.title);

        }

    }

    /**
     * 最近使用回调
     */
    public interface OnClickItemSomeListener{

        //点击最近使用标签
        void clickTypeItemListener(boolean iselect,String title);
        //删除最近使用
        void clickDeleteRecentlyUsedListener();
    }

    public void setOnClickItemSomeListener(OnClickItemSomeListener onClickItemSomeListener) {
        this.onClickItemSomeListener = onClickItemSomeListener;
    }
}
