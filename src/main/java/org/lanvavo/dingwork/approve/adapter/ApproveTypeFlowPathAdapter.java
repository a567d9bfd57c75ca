/*
 * Lists ApproveFlowPath.DataBean entries, each showing a title and a group name. A tap on a row
 * hands its position and bean to an optional OnClickApproveFlowPathListener. setDatas replaces the
 * list and refreshes the view, and ignores null.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.ApproveFlowPath;

/**
 * 审批列表
 */
public class ApproveTypeFlowPathAdapter extends RecyclerView.Adapter {
    Context mContext;
    /**
     * Starts empty, but the constructor stores whatever it is given, including null; getItemCount
     * tolerates null.
     */
    ArrayList<ApproveFlowPath.DataBean> datas = new ArrayList<>();
    OnClickApproveFlowPathListener onClickApproveFlowPathListener;
    private DisplayImageOptions options2;

    public ApproveTypeFlowPathAdapter(Context mContext, ArrayList<ApproveFlowPath.DataBean> datas) {

        this.mContext = mContext;
        this.datas = datas;

        options2 = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
    }

    /**
     * A null argument is ignored and the current rows stay; a non-null list is stored by reference
     * and the whole view is refreshed.
     */
    public void setDatas(ArrayList<ApproveFlowPath.DataBean> datas) {
        if (datas != null) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_approve_type_list, parent, false);
        return new ApproveTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ApproveTypeViewHolder viewHolder = (ApproveTypeViewHolder) holder;
        final ApproveFlowPath.DataBean bean = datas.get(position);
        viewHolder.approveTitleTv.setText(bean.getTitle());
        viewHolder.approveGroupTv.setText(bean.getFullname());
        // A new listener is made per bind, capturing that bind's position and bean; the position
        // reported is the one at the time of binding.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so one set after binding still
                // receives clicks, and with none set a tap does nothing.
                if (onClickApproveFlowPathListener != null) {
                    onClickApproveFlowPathListener.clickItemListener(position,bean);
                }
            }
        });
    }

    public void setOnClickApproveFlowPath(OnClickApproveFlowPathListener onClickApproveFlowPathListener) {
        this.onClickApproveFlowPathListener = onClickApproveFlowPathListener;
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }


    public static class ApproveTypeViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public ImageView approveTypeGroupIv;

        public TextView approveTitleTv;
        public TextView approveGroupTv;


        public ApproveTypeViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            approveTypeGroupIv = (ImageView) rootView.findViewById(R.id.approveTypeGroupIv);
            approveTitleTv = (TextView) rootView.findViewById(R.id.approveTitleTv);
            approveGroupTv = (TextView) rootView.findViewById(R.id.approveGroupTv);
        }
    }

    /**
     * Receives the tapped row's bound position and its DataBean.
     */
    public interface OnClickApproveFlowPathListener {
        public void clickItemListener(int position,ApproveFlowPath.DataBean bean);
    }

}
