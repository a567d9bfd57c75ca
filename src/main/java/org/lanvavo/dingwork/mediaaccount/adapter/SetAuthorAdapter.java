/*
 * Lists BusinessMediaAuthor entries, mixing author rows with two kinds of title row, and the row
 * kind comes from the entry's type string. Types "4" and "5" become title rows with their own
 * fixed layouts and no bound data. Every other type is an author row showing an avatar, a name and
 * one of three states: a note that the person already has rights ("1" or "2"), a revoke action
 * ("0"), or a set-as-creator action (any other value). Taps on revoke or set go to an optional
 * OnClickItemOperateListener along with the entry.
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

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.entity.BusinessMediaAuthor;
import org.lanvavo.dingwork.view.DingAvatarView;

/**
 * 设置作者
 */
public class SetAuthorAdapter extends RecyclerView.Adapter {
    /**
     * These are the view-type codes that getItemViewType returns and onCreateViewHolder switches
     * on.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_HASSET_TITLE = 1;
    private final int TYPE_NOSET_TITLE = 2;
    Context context;
    /**
     * The constructor replaces this initial empty list with its argument.
     */
    List<BusinessMediaAuthor> datas = new ArrayList<>();
    OnClickItemOperateListener onClickItemOperateListener;

    public SetAuthorAdapter(Context context, List<BusinessMediaAuthor> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setDatas(List<BusinessMediaAuthor> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_NORMAL:
                 view = LayoutInflater.from(context).inflate(R.layout.item_set_author, parent, false);
                viewHolder = new SetAuthorViewHolder(view);
                break;
            case TYPE_HASSET_TITLE:
                 view = LayoutInflater.from(context).inflate(R.layout.item_set_author_hasset_title, parent, false);
                // RecyclerView.ViewHolder is abstract, so title rows use an empty anonymous
                // subclass. They need no view lookups because nothing is bound on them.
                viewHolder = new RecyclerView.ViewHolder(view) {
                };
                break;
            case TYPE_NOSET_TITLE:
                 view = LayoutInflater.from(context).inflate(R.layout.item_set_author_noset_title, parent, false);
                viewHolder = new RecyclerView.ViewHolder(view) {
                };
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only author rows are bound. Title rows keep their inflated content as it is.
        if (holder instanceof SetAuthorViewHolder) {
            SetAuthorViewHolder viewHolder = (SetAuthorViewHolder) holder;
            final BusinessMediaAuthor businessMediaAuthor = datas.get(position);
            // getAvatar() must be non-null here because startsWith is called on it. Full "http"
            // URLs are drawn at 40 by 40. Anything else is treated as a relative path on the fixed
            // storage base and drawn at 38 by 38.
            if(businessMediaAuthor.getAvatar().startsWith("http")){
                viewHolder.iv_tx.setAvatarInfoNoDef(businessMediaAuthor.getAvatar(),businessMediaAuthor.getUserName(),businessMediaAuthor.getUserId(),40,40);
            }else {
                String picUrl = "https://media-storage.example/"+businessMediaAuthor.getAvatar();
                viewHolder.iv_tx.setAvatarInfoNoDef(picUrl,businessMediaAuthor.getUserName(),businessMediaAuthor.getUserId(),38,38);
            }
            viewHolder.nicknameTv.setText(businessMediaAuthor.getUserName());
            // Type "1" (account opener) and type "2" (company admin) differ only in the note text.
            // Both show the publish count and hide the action button, since these users hold the
            // rights without being set.
            if("1".equals(businessMediaAuthor.getType())){
                viewHolder.managerTv.setVisibility(View.VISIBLE);
                viewHolder.setAuthorTv.setVisibility(View.GONE);
                viewHolder.publishNumTv.setVisibility(View.VISIBLE);
                viewHolder.publishNumTv.setText("已发布 "+businessMediaAuthor.getArticleNum());
                viewHolder.managerTv.setText("媒体号开通者无需设置即享受权限");
            }else if("2".equals(businessMediaAuthor.getType())){
                viewHolder.managerTv.setVisibility(View.VISIBLE);
                viewHolder.setAuthorTv.setVisibility(View.GONE);
                viewHolder.publishNumTv.setVisibility(View.VISIBLE);
                viewHolder.publishNumTv.setText("已发布 "+businessMediaAuthor.getArticleNum());
                viewHolder.managerTv.setText("企业管理员无需设置即享受权限");
            }else if("0".equals(businessMediaAuthor.getType())){
                viewHolder.managerTv.setVisibility(View.GONE);
                viewHolder.setAuthorTv.setVisibility(View.VISIBLE);
                viewHolder.publishNumTv.setVisibility(View.VISIBLE);
                viewHolder.publishNumTv.setText("已发布 "+businessMediaAuthor.getArticleNum());
                viewHolder.setAuthorTv.setText("撤销");
                // The click listener captures this bind's entry. It is replaced whenever a
                // recycled row rebinds into the revoke or set state.
                viewHolder.setAuthorTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onClickItemOperateListener!=null){
                            onClickItemOperateListener.clickCancel(businessMediaAuthor);
                        }
                    }
                });
            }else {
                viewHolder.managerTv.setVisibility(View.GONE);
                viewHolder.setAuthorTv.setVisibility(View.VISIBLE);
                // Authors who are not yet creators get no publish count. Their action button sets
                // them as creator.
                viewHolder.publishNumTv.setVisibility(View.GONE);
                viewHolder.setAuthorTv.setText("设为创作者");
                viewHolder.setAuthorTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onClickItemOperateListener!=null){
                            onClickItemOperateListener.clickSet(businessMediaAuthor);
                        }
                    }
                });
            }
        }
    }

    public void setOnClickItemOperateListener(OnClickItemOperateListener onClickItemOperateListener) {
        this.onClickItemOperateListener = onClickItemOperateListener;
    }

    /**
     * "4".equals and "5".equals are safe on a null type, which falls through to TYPE_NORMAL. This
     * mapping must stay in step with the layouts chosen in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        final BusinessMediaAuthor businessMediaAuthor = datas.get(position);
        if("4".equals(businessMediaAuthor.getType())){
            return TYPE_HASSET_TITLE;
        }else if("5".equals(businessMediaAuthor.getType())){
            return TYPE_NOSET_TITLE;
        }else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Caches the author-row views once per inflated row. The casts assume item_set_author declares
     * each id with the matching view class.
     */
    public class SetAuthorViewHolder extends RecyclerView.ViewHolder  {
        public View rootView;
        public DingAvatarView iv_tx;
        public ImageView iv_rz;
        public RelativeLayout tx;
        public TextView nicknameTv;
        public TextView publishNumTv;
        public TextView managerTv;
        public TextView setAuthorTv;

        public SetAuthorViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.iv_tx = (DingAvatarView) rootView.findViewById(R.id.iv_tx);
            this.iv_rz = (ImageView) rootView.findViewById(R.id.iv_rz);
            this.tx = (RelativeLayout) rootView.findViewById(R.id.tx);
            this.nicknameTv = (TextView) rootView.findViewById(R.id.nicknameTv);
            this.publishNumTv = (TextView) rootView.findViewById(R.id.publishNumTv);
            this.managerTv = (TextView) rootView.findViewById(R.id.managerTv);
            this.setAuthorTv = (TextView) rootView.findViewById(R.id.setAuthorTv);
        }
    }

    /**
     * Called with the tapped entry, not its position: clickCancel from a type "0" row and clickSet
     * from a non-creator row.
     */
    public interface OnClickItemOperateListener {
        public void clickCancel(BusinessMediaAuthor businessMediaAuthor);
        public void clickSet(BusinessMediaAuthor businessMediaAuthor);
    }
}
