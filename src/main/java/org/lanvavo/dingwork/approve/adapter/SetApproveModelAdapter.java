/*
 * Lists approval templates, each as a card with its name, type name and a nested list of its
 * fields, followed by one trailing "add template" row. selectPos holds the index of the single
 * selected template; tapping a card's select icon moves it, refreshes the list and then notifies
 * OnClickItmeListener. The first template is labelled as default and shows the top divider. Each
 * bind builds a fresh SetApproveModelChildAdapter for the card's nested NoScrollListView.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.ApproveModel;
import org.lanvavo.dingwork.widget.NoScrollListView;

public class SetApproveModelAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<ApproveModel> datas;
    OnClickItmeListener onClickItmeListener;
    private static final int VIEWTYPE_NORMAL = 0;
    private static final int VIEWTYPE_ADD_TEMPLATE = 1;
    private LayoutInflater mInflater;
    /**
     * Index into datas of the selected template. An index outside 0 to size-1 matches no card, so
     * none shows as selected.
     */
    int selectPos = 0;
    /**
     * Read when the add row is bound, so setting it later only takes effect after the next rebind.
     */
    private View.OnClickListener addOnClickListener;

    public SetApproveModelAdapter(Context context, ArrayList<ApproveModel> datas,int selectPos) {
        this.context = context;
        this.datas = datas;
        this.selectPos = selectPos;
        mInflater = LayoutInflater.from(context);
    }

    public void setAddOnClickListener(View.OnClickListener addOnClickListener) {
        this.addOnClickListener = addOnClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 templates, positions 0 and 1 are cards and position 2 is the add row.
        int count = datas == null ? 0 : datas.size();
        if (position < count) {
            return VIEWTYPE_NORMAL;
        } else {
            return VIEWTYPE_ADD_TEMPLATE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEWTYPE_NORMAL:
                return new SetModelHolder(mInflater.inflate(R.layout.item_set_approve_model, parent, false));

            case VIEWTYPE_ADD_TEMPLATE:
                return new AddModelHolder(mInflater.inflate(R.layout.item_add_approve_model, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The add row simply forwards to the caller's listener; a null listener leaves the button
        // without a click handler.
        if(viewHolder instanceof AddModelHolder){
            ((AddModelHolder)viewHolder).add_btn.setOnClickListener(addOnClickListener);
        }else if(viewHolder instanceof SetModelHolder){
            SetModelHolder viewHolderDepartment = (SetModelHolder) viewHolder;
            ApproveModel approveModel = datas.get(position);
            viewHolderDepartment.modelNumTv.setText(approveModel.getName());
            viewHolderDepartment.modelTitleTv.setText(approveModel.getTypeName());
            // Only the first template is shown as the default; recycled holders are reset in the
            // else branch.
            if(position == 0){
                viewHolderDepartment.defaultModelTv.setVisibility(View.VISIBLE);
            }else {
                viewHolderDepartment.defaultModelTv.setVisibility(View.GONE);
            }
            // The top divider also shows only on the first card.
            if(position == 0){
                viewHolderDepartment.topLine.setVisibility(View.VISIBLE);
            }else {
                viewHolderDepartment.topLine.setVisibility(View.GONE);
            }
            if(position == selectPos){
                viewHolderDepartment.isSelectIv.setSelected(true);
            }else {
                viewHolderDepartment.isSelectIv.setSelected(false);
            }
            // A new child adapter on every bind keeps the nested field list matched to whichever
            // template the recycled holder now shows.
            SetApproveModelChildAdapter approveModelChildAdapter = new SetApproveModelChildAdapter(context, approveModel.getContent());
            viewHolderDepartment.ModelListView.setAdapter(approveModelChildAdapter);
            viewHolderDepartment.isSelectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectPos is updated before the refresh so the rebind moves the mark, and
                    // the listener is told afterwards with the same index.
                    selectPos = position;
                    notifyDataSetChanged();
                    if (onClickItmeListener != null) {
                        onClickItmeListener.clickItemSelectListener(position);
                    }
                }
            });
        }

    }

    /**
     * The count is always one more than the number of templates, so the add row shows even when
     * datas is null.
     */
    @Override
    public int getItemCount() {
        // one extra row for the "add template" button
        int count = datas == null ? 0 : datas.size();
        return ++count;
    }

    public static class SetModelHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public View topLine;
        public TextView modelNumTv;
        public TextView defaultModelTv;
        public ImageView isSelectIv;
        public TextView modelTitleTv;
        public NoScrollListView ModelListView;

        public SetModelHolder(View parent) {
            super(parent);
            rootView = parent;
            topLine = parent.findViewById(R.id.topLine);
            modelNumTv = (TextView) parent.findViewById(R.id.modelNumTv);
            defaultModelTv = (TextView) parent.findViewById(R.id.defaultModelTv);
            isSelectIv = (ImageView) parent.findViewById(R.id.isSelectIv);
            modelTitleTv = (TextView) parent.findViewById(R.id.modelTitleTv);
            ModelListView = (NoScrollListView) parent.findViewById(R.id.ModelListView);
        }

    }

    /**
     * Holds only the add button; it is declared without static, unlike SetModelHolder.
     */
    class AddModelHolder extends RecyclerView.ViewHolder {
        public TextView add_btn;

        public AddModelHolder(View view) {
            super(view);
            add_btn = (TextView) view.findViewById(R.id.add_btn);
        }
    }

    public void setOnClickItmeListener(OnClickItmeListener listener) {
        this.onClickItmeListener = listener;
    }


    public interface OnClickItmeListener {
        void clickItemSelectListener(int position);
    }
}
