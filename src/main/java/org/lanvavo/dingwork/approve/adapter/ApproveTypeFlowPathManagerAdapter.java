/*
 * Binds a list of ApproveTypeFlowPath records to RecyclerView rows, one inflated item layout per
 * record, filling title, sponsor limit, business group, approver, a trimmed creation time and a
 * status label with matching text colours. The list is replaced only through
 * setApproveTypeFlowPaths, which redraws all rows. Each bind attaches two click handlers that
 * forward to one optional OnClickApproveFlowPathListener: the operation icon passes the position
 * and the record, and the rest of the row passes only the position. The listener field is read
 * when a click happens, not when the row is bound, so it may be set or replaced at any time.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.ApproveTypeFlowPath;

public class ApproveTypeFlowPathManagerAdapter extends RecyclerView.Adapter {
    /**
     * Backing list. The constructor replaces this initial empty list with the caller's reference,
     * so this class holds that same list rather than a copy of it.
     */
    List<ApproveTypeFlowPath> datas = new ArrayList<>();
    Context mContext;

    /**
     * Optional. While it is null, both click handlers do nothing.
     */
    OnClickApproveFlowPathListener onClickApproveFlowPathListener;
    public ApproveTypeFlowPathManagerAdapter(Context context, List<ApproveTypeFlowPath> datas){
        this.mContext = context;
        this.datas = datas;
    }

    /**
     * A null argument is ignored, so the current list and rows stay as they are. Any other list
     * replaces the reference and redraws every row.
     */
    public void setApproveTypeFlowPaths(List<ApproveTypeFlowPath> approveTypeFlowPaths) {
        if (approveTypeFlowPaths != null) {
            datas = approveTypeFlowPaths;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout parameters but without attaching, because
        // RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_approve_type_flowpath_manager, parent, false);
        ApproveFlowPathMangerViewHolder viewHolder = new ApproveFlowPathMangerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ApproveFlowPathMangerViewHolder viewHolder = (ApproveFlowPathMangerViewHolder) holder;
        // The position indexes straight into datas, so datas must be the same list whose size
        // getItemCount reports.
        final ApproveTypeFlowPath approveTypeFlowPath = datas.get(position);
        viewHolder.approveFlowPathTitleTv.setText(approveTypeFlowPath.getTitle());
        // A sponsor count of "all" shows a fixed label. Any other value, for example 5, is shown
        // followed by the 人 suffix.
        if ("all".equals(approveTypeFlowPath.getSponsorCount())) {
            viewHolder.approveFlowPathManageLimitTv.setText("所有人");
        } else {
            viewHolder.approveFlowPathManageLimitTv.setText(approveTypeFlowPath.getSponsorCount()+"人");
        }
        viewHolder.approveFlowPathManageGroupTv.setText(approveTypeFlowPath.getBusiness());
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the fallback
        // text instead of a name.
        if (TextUtils.isEmpty(approveTypeFlowPath.getApproveUser())) {
            viewHolder.approveFlowPathManagePeopleTv.setText("未设置");
        } else {
            viewHolder.approveFlowPathManagePeopleTv.setText(approveTypeFlowPath.getApproveUser());
        }
        // Keeps at most the first 16 characters, so a 19-character time shows only its first 16.
        // Shorter values are shown whole, and both branches use the same prefix.
        if (approveTypeFlowPath.getCreateTime().length() >= 16) {
            viewHolder.approveFlowPathCreateTimeTv.setText("创建于"+approveTypeFlowPath.getCreateTime().substring(0, 16));
        } else {
            viewHolder.approveFlowPathCreateTimeTv.setText("创建于"+approveTypeFlowPath.getCreateTime());
        }
        // Statuses "0" and "2" set their own state text and colours. Any other status clears the
        // state text and uses the normal colours.
        if ("0".equals(approveTypeFlowPath.getStatus())) {
            viewHolder.approveFlowPathManagerStateTv.setText("生效中");
            viewHolder.approveFlowPathManagerStateTv.setTextColor(Color.parseColor("#777777"));
            viewHolder.approveFlowPathTitleTv.setTextColor(Color.parseColor("#333333"));
            viewHolder.approveFlowPathManageLimitTv.setTextColor(Color.parseColor("#444444"));
            viewHolder.approveFlowPathManageGroupTv.setTextColor(Color.parseColor("#444444"));
            viewHolder.approveFlowPathManagePeopleTv.setTextColor(Color.parseColor("#444444"));
        } else if ("2".equals(approveTypeFlowPath.getStatus())) {
            viewHolder.approveFlowPathManagerStateTv.setText("已停用");
            viewHolder.approveFlowPathManagerStateTv.setTextColor(Color.parseColor("#FF6060"));
            viewHolder.approveFlowPathTitleTv.setTextColor(Color.parseColor("#888888"));
            viewHolder.approveFlowPathManageLimitTv.setTextColor(Color.parseColor("#888888"));
            viewHolder.approveFlowPathManageGroupTv.setTextColor(Color.parseColor("#888888"));
            viewHolder.approveFlowPathManagePeopleTv.setTextColor(Color.parseColor("#888888"));
        } else {
            // This branch sets every colour again even though the state text is blank. Holders are
            // recycled, so a row that last showed status "2" would otherwise keep that status's
            // colours.
            viewHolder.approveFlowPathManagerStateTv.setText("");
            viewHolder.approveFlowPathManagerStateTv.setTextColor(Color.parseColor("#777777"));
            viewHolder.approveFlowPathTitleTv.setTextColor(Color.parseColor("#333333"));
            viewHolder.approveFlowPathManageLimitTv.setTextColor(Color.parseColor("#444444"));
            viewHolder.approveFlowPathManageGroupTv.setTextColor(Color.parseColor("#444444"));
            viewHolder.approveFlowPathManagePeopleTv.setTextColor(Color.parseColor("#444444"));
        }
        // Position and record are captured when the row is bound, and a click on the operation
        // icon reports both.
        viewHolder.approveFlowPathManageOpeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickApproveFlowPathListener != null) {
                    onClickApproveFlowPathListener.clickOpeListener(position, approveTypeFlowPath);
                }
            }
        });

        // A click anywhere else on the row reports only the position captured when it was bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickApproveFlowPathListener != null) {
                    onClickApproveFlowPathListener.clickItemListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Passing null turns off click forwarding for both handlers.
     */
    public void setOnClickApproveFlowPath(OnClickApproveFlowPathListener onClickApproveFlowPathListener) {
        this.onClickApproveFlowPathListener = onClickApproveFlowPathListener;
    }

    /**
     * Looks up each child view once per inflated row, so later binds reuse these references
     * instead of searching the view tree again.
     */
    public static class ApproveFlowPathMangerViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView approveFlowPathTitleTv;
        public TextView approveFlowPathManageLimitText;
        public TextView approveFlowPathManageLimitTv;
        public TextView approveFlowPathManageGroupText;
        public TextView approveFlowPathManageGroupTv;
        public TextView approveFlowPathManagePeopleText;
        public TextView approveFlowPathManagePeopleTv;
        public TextView approveFlowPathCreateTimeTv;
        public TextView approveFlowPathManagerStateTv;
        public ImageView approveFlowPathManageOpeIv;
        public ApproveFlowPathMangerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            approveFlowPathManageOpeIv = (ImageView) itemView.findViewById(R.id.approveFlowPathManageOpeIv);
            approveFlowPathTitleTv = (TextView) itemView.findViewById(R.id.approveFlowPathTitleTv);
            approveFlowPathManageLimitText = (TextView) itemView.findViewById(R.id.approveFlowPathManageLimitText);
            approveFlowPathManageLimitTv = (TextView) itemView.findViewById(R.id.approveFlowPathManageLimitTv);
            approveFlowPathManageGroupText = (TextView) itemView.findViewById(R.id.approveFlowPathManageGroupText);
            approveFlowPathManageGroupTv = (TextView) itemView.findViewById(R.id.approveFlowPathManageGroupTv);
            approveFlowPathManagePeopleText = (TextView) itemView.findViewById(R.id.approveFlowPathManagePeopleText);
            approveFlowPathManagePeopleTv = (TextView) itemView.findViewById(R.id.approveFlowPathManagePeopleTv);
            approveFlowPathCreateTimeTv = (TextView) itemView.findViewById(R.id.approveFlowPathCreateTimeTv);
            approveFlowPathManagerStateTv = (TextView) itemView.findViewById(R.id.approveFlowPathManagerStateTv);
        }
    }

    /**
     * Callback for row clicks: clickOpeListener comes from the operation icon, and
     * clickItemListener comes from the row itself.
     */
    public interface OnClickApproveFlowPathListener{
        public void clickOpeListener(int position, ApproveTypeFlowPath approveTypeFlowPath);
        public void clickItemListener(int position);
    }
}
