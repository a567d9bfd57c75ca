/*
 * Binds visitor entries (FangkeData) to a RecyclerView. Each normal row shows the nickname and
 * avatar, and a tap hands that row's entry to the registered OnClickItemListener. A second row
 * type, inflated from item_fangke_goto_authentication, carries a fixed prompt whose click goes to
 * the listener set through setOnClickgotoAuthenticationListener. onCreateViewHolder chooses the
 * layout from the view type code, and onBindViewHolder fills each row according to its holder
 * class.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.entity.FangkeData;
import org.lanvavo.dingwork.view.DingAvatarView;

public class FangkeAdapter extends RecyclerView.Adapter {
    Context context;
    List<FangkeData> datas;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_GOTO_AUTHENTICATION = 1;
    View.OnClickListener onClickgotoAuthenticationListener;



    public FangkeAdapter(Context context, List<FangkeData> datas) {
        this.context = context;
        this.datas = datas;
    }


    /**
     * Replaces the list reference and redraws all rows. Null is allowed and shows nothing.
     */
    public void setDatas(List<FangkeData> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }


    /**
     * Read when a prompt row is bound, so it takes effect only if set before binding or if the
     * rows are bound again.
     */
    public void setOnClickgotoAuthenticationListener(View.OnClickListener onClickgotoAuthenticationListener) {
        this.onClickgotoAuthenticationListener = onClickgotoAuthenticationListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_GOTO_AUTHENTICATION:
                View view = LayoutInflater.from(context).inflate(R.layout.item_fangke_goto_authentication, parent, false);
                ViewHolderAuthentication holderAuthentication = new ViewHolderAuthentication(view);
                return holderAuthentication;
            case TYPE_NORMAL:
                view = LayoutInflater.from(context).inflate(R.layout.item_fangke_normal, parent, false);
                ViewHolderNormal holder = new ViewHolderNormal(view);
                return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {

        if (holder_ instanceof ViewHolderAuthentication) {
            ViewHolderAuthentication holder = (ViewHolderAuthentication) holder_;
            holder.gotoAuthenticationTv.setText("立即认证，查看更多访客信息");
            // The prompt takes whatever listener the field holds at bind time. A null field leaves
            // the text with no click action.
            holder.gotoAuthenticationTv.setOnClickListener(onClickgotoAuthenticationListener);
        } else if (holder_ instanceof ViewHolderNormal) {
            // Declared final so the click handler below can capture this row's entry.
            final FangkeData fangkeData = datas.get(position);
            ViewHolderNormal holder = (ViewHolderNormal) holder_;
            holder.nicknameTv.setText(fangkeData.getNickname());
            holder.iv_tx.setAvatarInfoNoDef(fangkeData.getAvatar(), fangkeData.getNickname(), fangkeData.getClient_id(), 40, 40);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so it can be set after the rows are
                    // bound. With none set, a tap does nothing.
                    if (onClickItemListener != null) {
                        onClickItemListener.clickItem(fangkeData);
                    }
                }
            });
        }


    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never indexes it.
        if (datas == null) {
            return 0;
        }
        return datas.size();

    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    public static class ViewHolderAuthentication extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView gotoAuthenticationTv;

        public ViewHolderAuthentication(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.gotoAuthenticationTv = (TextView) rootView.findViewById(R.id.gotoAuthenticationTv);
        }
    }

    /**
     * Looks up the normal row's views once per holder. Binding fills only the avatar and the
     * nickname.
     */
    public static class ViewHolderNormal extends RecyclerView.ViewHolder {

        public View rootView;
        public DingAvatarView iv_tx;
        public ImageView iv_rz;
        public RelativeLayout tx;
        public TextView nicknameTv;
        public TextView publishNumTv;

        public ViewHolderNormal(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.iv_tx = (DingAvatarView) rootView.findViewById(R.id.iv_tx);
            this.iv_rz = (ImageView) rootView.findViewById(R.id.iv_rz);
            this.tx = (RelativeLayout) rootView.findViewById(R.id.tx);
            this.nicknameTv = (TextView) rootView.findViewById(R.id.nicknameTv);
            this.publishNumTv = (TextView) rootView.findViewById(R.id.publishNumTv);
        }
    }

    OnClickItemListener onClickItemListener;

    /**
     * Callback for a tap on a normal row; it receives that row's FangkeData.
     */
    public interface OnClickItemListener {
        public void clickItem(FangkeData fangkeData);
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }


}
