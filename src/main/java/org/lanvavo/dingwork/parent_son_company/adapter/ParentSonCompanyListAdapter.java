/*
 * Binds a list of company entries into rows that label each one as parent or subsidiary, and
 * reports taps through OnClickItemListener. The hosting screen supplies the list through the
 * constructor or setDatas, and turns manage mode on or off with setManage; both rebind every row.
 * During binding, the status and child fields choose the label style and whether the drill-down
 * area shows, and manage mode can then replace that area with a delete icon.
 */
package org.lanvavo.dingwork.parent_son_company.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.parent_son_company.entity.ParentSonListBean;
import org.lanvavo.dingwork.view.RoundImageView;

public class ParentSonCompanyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives all three row callbacks and stays null until setOnClickListener is called; the
     * drill-down and delete handlers check for null before using it.
     */
    OnClickItemListener onClickItemListener;
    Context context;
    List<ParentSonListBean> datas;

    /**
     * When true, every bound row shows the delete icon and hides the drill-down area.
     */
    private boolean isManage = false;

    public ParentSonCompanyListAdapter(Context context, List<ParentSonListBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Rebinds all rows because manage mode changes the icons on every row.
     */
    public void setManage(boolean manage) {
        isManage = manage;
        notifyDataSetChanged();
    }


    /**
     * Keeps the given list reference and rebinds every row; a null list makes getItemCount report
     * zero rows.
     */
    public void setDatas(List<ParentSonListBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_parent_son_company_list, parent, false);
        return new ViewHolderCompany(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolderCompany vh = (ViewHolderCompany) holder;
        // Made visible on every bind, because a recycled holder carries over the settings of
        // whichever row used it before.
        vh.guanxiTv.setVisibility(View.VISIBLE);
        final ParentSonListBean parentSonListBean = datas.get(position);
        GlideApp.with(DingdingApplication.getmAppContext())
                .load(parentSonListBean.getAvatar())
                .placeholder(R.drawable.default_company_avatar)
                .error(R.drawable.default_company_avatar)
                .into(vh.companyAvatarIv);

        vh.companyNameTv.setText(parentSonListBean.getFullname());
        // Hides the divider above the first row; every later row shows it.
        if (position == 0) {
            vh.topLine.setVisibility(View.GONE);
        } else {
            vh.topLine.setVisibility(View.VISIBLE);
        }
        // Status 2 marks the parent company, which gets the yellow label and no drill-down area.
        // Any other status is labelled as a subsidiary, and the child field then decides whether
        // the drill-down area shows.
        if (2 == parentSonListBean.getStatus()) {//就是母公司
            vh.haveSonCompanyLl.setVisibility(View.GONE);
            vh.guanxiTv.setText("母公司");
            vh.guanxiTv.setTextColor(0xFFF89D00);
            vh.guanxiTv.setBackgroundResource(R.drawable.shape_yellow_bg_2);
        } else {
            // Child is compared with the string "0", so null or any other value counts as having
            // subsidiaries.
            if ("0".equals(parentSonListBean.getChild())) {//没有子公司
                vh.haveSonCompanyLl.setVisibility(View.GONE);
                vh.guanxiTv.setText("子公司");
                vh.guanxiTv.setTextColor(0xFF3F8CF2);
                vh.guanxiTv.setBackgroundResource(R.drawable.shape_blue_bg_2);
            } else {//有子公司
                vh.haveSonCompanyLl.setVisibility(View.VISIBLE);
                vh.guanxiTv.setText("子公司");
                vh.guanxiTv.setTextColor(0xFF3F8CF2);
                vh.guanxiTv.setBackgroundResource(R.drawable.shape_blue_bg_2);
                vh.haveSonCompanyLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickItemListener != null) {
                            onClickItemListener.clickSonCompanyListener(parentSonListBean);
                        }
                    }
                });

            }
        }
        // Runs after the status branch so manage mode can hide a drill-down area that branch has
        // just shown.
        if (isManage) {
            vh.isSelectIv.setVisibility(View.VISIBLE);
            vh.haveSonCompanyLl.setVisibility(View.GONE);
            vh.isSelectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemListener != null) {
                        onClickItemListener.clickDeleteListener(parentSonListBean);
                    }
                }
            });
        } else {
            vh.isSelectIv.setVisibility(View.GONE);
        }
        // The position passed here is the one captured when this row was bound.
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemListener.clickItemListener(position, parentSonListBean);
            }
        });
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public static class ViewHolderCompany extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView isSelectIv;
        public View topLine;
        public RoundImageView companyAvatarIv;
        public LinearLayout haveSonCompanyLl;
        public TextView companyNameTv;
        public TextView guanxiTv;

        public ViewHolderCompany(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.isSelectIv = (ImageView)rootView.findViewById(R.id.isSelectIv);
            this.topLine = (View)rootView.findViewById(R.id.topLine);
            this.companyAvatarIv = (RoundImageView)rootView.findViewById(R.id.companyAvatarIv);
            this.haveSonCompanyLl = (LinearLayout)rootView.findViewById(R.id.haveSonCompanyLl);
            this.companyNameTv = (TextView)rootView.findViewById(R.id.companyNameTv);
            this.guanxiTv = (TextView)rootView.findViewById(R.id.guanxiTv);
        }
    }


    public void setOnClickListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * clickItemListener fires on a tap anywhere on the row, clickSonCompanyListener on the
     * drill-down area of an entry with subsidiaries, and clickDeleteListener on the icon shown in
     * manage mode.
     */
    public interface OnClickItemListener {
        void clickItemListener(int position,ParentSonListBean parentSonListBean);

        void clickSonCompanyListener(ParentSonListBean son);//有子公司

        void clickDeleteListener(ParentSonListBean son);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return datas == null ? 0 : datas.size();
    }
}
