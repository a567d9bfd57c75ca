/*
 * Shows departments by full name in a RecyclerView with one footer row after the last department,
 * and reports row taps through OnClickItmeListener. getItemCount, getItemViewType and
 * onCreateViewHolder agree that positions 0 to size-1 are departments and position size is the
 * footer, so a null list yields only the footer. The footer gets no binding and no click handling.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.DepartmentData;

public class SelectDepartmentAdapter extends RecyclerView.Adapter {
    Context context;
    List<DepartmentData> datas;
    /**
     * Receives the tapped department's index into datas; it may stay null.
     */
    OnClickItmeListener onClickItmeListener;
    private static final int VIEWTYPE_NORMAL = 0;
    private static final int TYPE_FOOTER = 1;
    private LayoutInflater mInflater;

    public SelectDepartmentAdapter(Context context, List<DepartmentData> datas) {
        this.context = context;
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<DepartmentData> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 departments, positions 0 to 2 are normal rows and position 3 is the
        // footer.
        if(position<(datas==null ? 0 : datas.size()))
            return VIEWTYPE_NORMAL;
        else{
            return TYPE_FOOTER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case VIEWTYPE_NORMAL:
                return new ViewHolderDepartment(mInflater.inflate(R.layout.item_select_department, parent, false));

            case TYPE_FOOTER:
                // An anonymous holder is enough because the footer's views are never bound.
                return new RecyclerView.ViewHolder(mInflater.inflate(R.layout.item_select_department_footer, parent, false)){};
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolderDepartment) {
            ViewHolderDepartment viewHolderDepartment = (ViewHolderDepartment) viewHolder;

            // Only the first row hides its top divider; the else branch restores it on recycled
            // holders.
            if(position==0)
                viewHolderDepartment.topLine.setVisibility(View.GONE);
            else
                viewHolderDepartment.topLine.setVisibility(View.VISIBLE);

            viewHolderDepartment.departmentNameTv.setText(datas.get(position).getFullname());

            // The index is captured at bind time and refers to datas; a tap with no listener set
            // is ignored.
            viewHolderDepartment.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItmeListener != null) {
                        onClickItmeListener.clickItemSelectListener(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // one extra row for the footer
        int count = datas == null ? 0 : datas.size();
        return ++count;
    }

    public static class ViewHolderDepartment extends RecyclerView.ViewHolder {

        public View rootView;
        public View topLine;
        public TextView departmentNameTv;

        public ViewHolderDepartment(View parent) {
            super(parent);
            rootView = parent;
            topLine = parent.findViewById(R.id.topLine);
            departmentNameTv = (TextView) parent.findViewById(R.id.departmentNameTv);
        }
    }


    /**
     * The listener is read at click time, so it can be set before or after binding.
     */
    public void setOnClickItmeListener(OnClickItmeListener listener) {
        this.onClickItmeListener = listener;
    }


    public interface OnClickItmeListener {
        void clickItemSelectListener(int position);
    }
}
