/*
 * Binds a list of subsidiary entries into the same row layout the parent-company list uses,
 * without relationship labels or manage mode. Each row shows the avatar and full name, hides the
 * top divider on the first row, and shows the drill-down area only when the entry's child count is
 * not zero. Taps go to OnClickItemListener: a row tap reports the entry for selection, and the
 * drill-down area reports it so the caller can open that entry's own subsidiaries. The list comes
 * from the constructor or from setDatas, which rebinds every row.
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
import org.lanvavo.dingwork.parent_son_company.entity.SonListBean;
import org.lanvavo.dingwork.view.RoundImageView;

public class SonCompanyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Stays null until setOnClickListener is called; both click handlers check for null before
     * calling it.
     */
    OnClickItemListener onClickItemListener;
    Context context;
    List<SonListBean> datas;

    public SonCompanyListAdapter(Context context, List<SonListBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the parent list's row layout, so the holder finds the same child views even where
        // this adapter leaves some of them untouched.
        View view = LayoutInflater.from(context).inflate(R.layout.item_parent_son_company_list, parent, false);
        return new ViewHolderCompany(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderCompany vh = (ViewHolderCompany) holder;
        final SonListBean sonListBean = datas.get(position);
        // The first row has no divider above it, and every other row shows one.
        if (position == 0) {
            vh.topLine.setVisibility(View.GONE);
        } else {
            vh.topLine.setVisibility(View.VISIBLE);
        }
        // Child is compared as a number here: 0 hides the drill-down area, and any other value
        // shows it and attaches a handler for this entry.
        if (0 == sonListBean.getChild()) {
            vh.haveSonCompanyLl.setVisibility(View.GONE);
        } else {
            vh.haveSonCompanyLl.setVisibility(View.VISIBLE);
            vh.haveSonCompanyLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemListener != null) {
                        onClickItemListener.clickLookSonListListener(sonListBean);
                    }
                }
            });
        }
        // Loads through the application context; the default company image shows while loading and
        // also when the load fails.
        GlideApp.with(DingdingApplication.getmAppContext())
                .load(sonListBean.getAvatar())
                .placeholder(R.drawable.default_company_avatar)
                .error(R.drawable.default_company_avatar)
                .into(vh.companyAvatarIv);
        vh.companyNameTv.setText(sonListBean.getFullname());
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.clickItemListener(sonListBean);
                }
            }
        });
    }

    /**
     * Holds the row's child views, looked up once for each inflated row.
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


    /**
     * Replaces the list reference and rebinds all rows; a null list shows no rows.
     */
    public void setDatas(List<SonListBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * clickItemListener fires on a tap anywhere on the row, clickLookSonListListener only on the
     * drill-down area of an entry that has subsidiaries.
     */
    public interface OnClickItemListener {
        void clickItemListener(SonListBean son);

        void clickLookSonListListener(SonListBean son);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
