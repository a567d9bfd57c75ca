/*
 * Lists ProductBean records for a management screen and adds one footer row after them when the
 * list is not empty. The type given to the constructor sets the action text, the status line and
 * whether the score block shows, for the values 1, 3 and 5. getItemCount and getItemViewType
 * together place the footer at index datas.size(), and onBindViewHolder fills only the normal
 * rows. Taps on the manage text and on the row itself go to separate listener methods.
 */
package org.lanvavo.dingwork.infostream_business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.entity.ProductBean;

public class BusinessProductManageAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Same reference as the list passed in; setDatas replaces it and redraws all rows.
     */
    List<ProductBean> datas = new ArrayList<>();
    /**
     * Only 1, 3 and 5 change the bound texts; any other value leaves the status text, action text
     * and score block as the layout or a recycled row had them.
     */
    int type;
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public static final int TYPE_NORMAL = 0;
    /**
     * View type of the single footer row shown after the last item.
     */
    public static final int TYPE_FOODER = 1;

    public BusinessProductManageAdapter(Context context, List<ProductBean> datas, int type) {
        this.context = context;
        this.datas = datas;
        this.type = type;
    }

    public void setDatas(List<ProductBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_NORMAL:
                View view = LayoutInflater.from(context).inflate(R.layout.item_business_product_manage, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            case TYPE_FOODER:
                View foodview = LayoutInflater.from(context).inflate(R.layout.item_prodct_manager_footer, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // footer view; it holds no fields because nothing is bound to it.
                viewHolder = new RecyclerView.ViewHolder(foodview) {
                };
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer rows fail this check and stay unbound, which also keeps datas.get from being
        // called at index datas.size().
        if (holder instanceof ViewHolder) {
            ProductBean productBean = datas.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            if (position == 0) {
                viewHolder.topLine.setVisibility(View.GONE);
            } else {
                viewHolder.topLine.setVisibility(View.VISIBLE);
            }
            // Type 1 shows the offline action and the publisher's nickname in the status line.
            if (this.type == 1) {
                viewHolder.productScoreLl.setVisibility(View.VISIBLE);
                viewHolder.manageTv.setText("下线");
                viewHolder.productOpe.setText("发布者:" + productBean.getNickname());
            } else if (this.type == 3) {
                viewHolder.productScoreLl.setVisibility(View.VISIBLE);
                viewHolder.manageTv.setText("管理");
                if (!TextUtils.isEmpty(productBean.getOffline_reasion())) {
                    viewHolder.productOpe.setText(productBean.getOffline_reasion());
                } else {
                    viewHolder.productOpe.setText("下架:" + productBean.getNickname());
                }
            } else if (this.type == 5) {
                viewHolder.productScoreLl.setVisibility(View.GONE);
                viewHolder.manageTv.setText("管理");
                viewHolder.productOpe.setText(productBean.getNickname() + "保存");
            }
            viewHolder.productName.setText(productBean.getTitle());
            viewHolder.productCommentNum.setText(productBean.getCommentCount() + "条评价");
            // A null or empty score shows as 0 with the same suffix.
            if (TextUtils.isEmpty(productBean.getScore())) {
                viewHolder.productScore.setText(0 + "分");
            } else {
                viewHolder.productScore.setText(productBean.getScore() + "分");
            }
            // updateTime takes precedence over createTime; with neither set, the text is cleared
            // so that a recycled row does not keep an old time.
            if (!TextUtils.isEmpty(productBean.getUpdateTime())) {
                viewHolder.productTime.setText(productBean.getUpdateTime());
            } else if (!TextUtils.isEmpty(productBean.getCreateTime())) {
                viewHolder.productTime.setText(productBean.getCreateTime());
            } else {
                viewHolder.productTime.setText("");
            }
            // Both listeners report the position passed to this bind, and a null listener makes
            // taps do nothing.
            viewHolder.manageTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickItemManageListener(position);
                    }
                }
            });
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickSomeThingListener != null) {
                        onItemClickSomeThingListener.clickItemListener(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, but only when there is at least one item: a null or empty
        // list gives 0 rows, and three items give 4, with the footer at index 3.
        return datas == null || datas.size() == 0 ? 0 : datas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index datas.size(); with a null list every position would be a
        // footer, although getItemCount then reports no rows.
        if (datas == null || position == datas.size()) {
            return TYPE_FOODER;
        } else {
            return TYPE_NORMAL;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View topLine;
        public View rootView;
        public TextView productName;
        public TextView manageTv;
        public TextView productScore;
        public TextView productCommentNum;
        public TextView productTime;
        public TextView productOpe;
        public LinearLayout productScoreLl;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            topLine = itemView.findViewById(R.id.topLine);
            productScoreLl = (LinearLayout) itemView.findViewById(R.id.productScoreLl);
            productName = (TextView) itemView.findViewById(R.id.productName);
            manageTv = (TextView) itemView.findViewById(R.id.manageTv);
            productScore = (TextView) itemView.findViewById(R.id.productScore);
            productCommentNum = (TextView) itemView.findViewById(R.id.productCommentNum);
            productTime = (TextView) itemView.findViewById(R.id.productTime);
            productOpe = (TextView) itemView.findViewById(R.id.productOpe);
        }
    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * Row taps and taps on the manage text arrive through separate methods, and both receive the
     * position from the last bind.
     */
    public interface OnItemClickSomeThingListener {
        void clickItemListener(int position);

        void clickItemManageListener(int position);
    }
}
