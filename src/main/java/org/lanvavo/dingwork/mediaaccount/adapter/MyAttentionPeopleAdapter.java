/*
 * Feeds a RecyclerView from one list of RecommendAttention entries, in which entries flagged
 * isTitle act as section headers and the rest are account rows. getItemViewType picks the header
 * or account layout for each index, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it from the same list index. Account rows show an avatar, an approval
 * badge, a brief text and a follow button whose look depends on getIsAttention. Their taps go to
 * an optional OnClickItemListener, while a header's "more" link opens RecommendUserActivity
 * directly. The current user's id is read once at construction and hides the follow button on that
 * user's own entry.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.activity.RecommendUserActivity;
import org.lanvavo.dingwork.mediaaccount.entity.RecommendAttention;
import org.lanvavo.dingwork.view.RoundImageView;

public class MyAttentionPeopleAdapter extends RecyclerView.Adapter {
    Context context;
    List<RecommendAttention> datas;
    /**
     * Read once in the constructor, so it keeps that id for the adapter's lifetime and is compared
     * against each entry's getId in the not-following branch.
     */
    String userId;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * code makes onCreateViewHolder return null.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_TITLE = 1;

    private static final int TYPE_NO_OPEN = 1;

    /**
     * Stays null until setOnClickItemListener is called; until then, follow-button and row taps do
     * nothing.
     */
    OnClickItemListener onClickItemListener;


    public MyAttentionPeopleAdapter(Context context, List<RecommendAttention> datas) {
        this.context = context;
        this.datas = datas;
        // Requires a current user at construction time, because getCurrentUser() is dereferenced
        // directly.
        userId = DingdingApplication.getInstance().getCurrentUser().getId();
    }

    public void setDatas(List<RecommendAttention> datas) {
        // Keeps the caller's list reference and rebinds every row, so header and divider decisions
        // are recomputed for the new list.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
                View viewTitle = LayoutInflater.from(context).inflate(R.layout.item_type_title, parent, false);
                return new ViewHolderTitle(viewTitle);
            case TYPE_NORMAL:

                View view = LayoutInflater.from(context).inflate(R.layout.item_my_attention, parent, false);
                return new ViewHolder(view);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int pos) {
        // Fetched before the holder check because both header and account rows read their text
        // from the same entry.
        final RecommendAttention recommendAttention = datas.get(pos);
        if (holder1 instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) holder1;

            // The divider above a row is hidden at the top of the list and directly under a
            // header, so each section starts without a line. For [title, A, B], A at position 1
            // follows a header and hides its line, while B at position 2 shows its line.
            if (pos==0){
                holder.top_line.setVisibility(View.GONE);
            }else {
                if (getItemViewType(pos-1)==TYPE_TITLE){
                    holder.top_line.setVisibility(View.GONE);
                }else {
                    holder.top_line.setVisibility(View.VISIBLE);
                }
            }

            holder.nicknameTv.setText(recommendAttention.getUserName());
            // Reset on every bind because holders are recycled; the image avatar is always shown
            // here and the colored-initials frame is always hidden.
            holder.avatarIv.setVisibility(View.VISIBLE);
            holder.color_avatar_fl.setVisibility(View.GONE);
            // Avatar source: an empty value loads the placeholder, a value starting with "http" is
            // loaded as-is, and anything else is treated as a path and appended to the fixed media
            // host base. Every branch falls back to the same placeholder on error.
            if (TextUtils.isEmpty(recommendAttention.getAvatar())) {
                GlideApp.with(DingdingApplication.getmAppContext()).load(R.drawable.icon_media).error(R.drawable.icon_media).into(holder.avatarIv);
            } else {
                if (recommendAttention.getAvatar().startsWith("http")) {
                    GlideApp.with(DingdingApplication.getmAppContext()).load(recommendAttention.getAvatar()).error(R.drawable.icon_media).into(holder.avatarIv);
                } else {
                    GlideApp.with(DingdingApplication.getmAppContext()).load("https://media-cdn.example/"+recommendAttention.getAvatar()).error(R.drawable.icon_media).into(holder.avatarIv);
                }
            }
            // The badge shows only for the exact string "1"; null or any other value hides it.
            if ("1".equals(recommendAttention.getIsApprove())) {
                holder.iv_mediaaccount_isauth.setVisibility(View.VISIBLE);
            } else {
                holder.iv_mediaaccount_isauth.setVisibility(View.GONE);
            }

            // For entries whose getMyType is "1" but that are not approved, a fixed prompt text
            // replaces the abstract; every other combination shows getAbstractX.
            if ("1".equals(recommendAttention.getMyType())) {
                if ("1".equals(recommendAttention.getIsApprove()))
                    holder.briefTv.setText(recommendAttention.getAbstractX());
                else {
                    holder.briefTv.setText("可能感兴趣的企业媒体号");
                }
            } else {
                holder.briefTv.setText(recommendAttention.getAbstractX());
            }

            // Both "1" and "2" give a gray label on a gray background. Any other value, including
            // null, falls to the not-following branch.
            if ("1".equals(recommendAttention.getIsAttention())) {//关注
                holder.attentionLl.setVisibility(View.VISIBLE);
                holder.xiangHuGuanZhuIv.setVisibility(View.GONE);
                holder.attentionTv.setTextColor(Color.GRAY);
                holder.attentionTv.setText("已关注");
                holder.attentionLl.setBackgroundResource(R.drawable.shape_write_gray_bg_2);
            } else if ("2".equals(recommendAttention.getIsAttention())) {//互相关注
                holder.attentionLl.setVisibility(View.VISIBLE);
                holder.xiangHuGuanZhuIv.setVisibility(View.GONE);
                holder.attentionTv.setTextColor(Color.GRAY);
                holder.attentionTv.setText("互相关注");
                holder.attentionLl.setBackgroundResource(R.drawable.shape_write_gray_bg_2);
            } else {//未关注
                // getId() is dereferenced here, so not-followed entries need a non-null id; the
                // user's own entry gets no follow button at all.
                if (recommendAttention.getId().equals(userId)){
                    holder.attentionLl.setVisibility(View.GONE);
                }else {
                    holder.attentionLl.setVisibility(View.VISIBLE);
                    holder.xiangHuGuanZhuIv.setVisibility(View.GONE);
                    holder.attentionTv.setTextColor(Color.WHITE);
                    holder.attentionTv.setText("关注");
                    holder.attentionLl.setBackgroundResource(R.drawable.shape_green_bg_2);
                }
            }
            // Listeners are reassigned on every bind so a recycled view reports the entry it now
            // shows; pos is the position captured at bind time.
            holder.attentionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemListener != null) {
                        onClickItemListener.clickAttention(pos, recommendAttention);
                    }
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemListener != null) {
                        onClickItemListener.clickItem(pos, recommendAttention);
                    }
                }
            });
        } else if (holder1 instanceof ViewHolderTitle) {
            ViewHolderTitle holder = (ViewHolderTitle) holder1;
            // Header rows use only getTitle and isShowMore from their entry.
            holder.typeTitleTv.setText(recommendAttention.getTitle());
            if (recommendAttention.isShowMore()){
                holder.moreTv.setVisibility(View.VISIBLE);
            }else {
                holder.moreTv.setVisibility(View.GONE);
            }

            holder.moreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the recommendation screen with extra "type" set to 1, independent of
                    // onClickItemListener.
                    Intent intent = new Intent(context, RecommendUserActivity.class);
                    intent.putExtra("type",1);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds a colored initials placeholder. The last character of id, read as a digit, picks
     * drawable bg_oval_N through reflection on R.drawable; an empty id or a non-digit gives 0, and
     * any reflection failure keeps bg_oval_0. For example, id "u7" selects bg_oval_7.
     */
    private void noAvatarImg(ViewHolder holder, String name, String id) {
        int idNumber = 0;
        if (!TextUtils.isEmpty(id)) {
            id = id.substring(id.length() - 1);
            try {
                idNumber = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                idNumber = 0;
            }
        }
        int picId = R.drawable.bg_oval_0;
        try {
            Field field = R.drawable.class.getDeclaredField("bg_oval_" + idNumber);
            Object o = field.get(null);
            picId = Integer.parseInt(o.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.color_img_iv.setBackgroundResource(picId);
        if (!TextUtils.isEmpty(name)) {
            int length = name.length();
            // Only the last two characters are shown: "abcd" becomes "cd", and a null or empty
            // name shows nothing.
            if (length > 2) {
                name = name.substring(length - 2);
            }
        } else {
            name = "";
        }

        holder.avatar_name_tv.setText(name);
    }


    @Override
    public int getItemViewType(int position) {
        // The type is decided per entry, so headers can sit at any index in the list.
        if (datas.get(position).isTitle())
            return TYPE_TITLE;
        return TYPE_NORMAL;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * Callbacks receive the bound position and the entry; clickAttention fires from the follow
     * label, clickItem from the whole row.
     */
    public interface OnClickItemListener {
        void clickItem(int pos, RecommendAttention recommendAttention);

        void clickAttention(int pos, RecommendAttention recommendAttention);
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view rather than a failure.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Holder for section headers: a title plus an optional "more" link.
     */
    public static class ViewHolderTitle extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView moreTv, typeTitleTv;

        public ViewHolderTitle(View view) {
            super(view);
            this.rootView = view;
            typeTitleTv = (TextView) view.findViewById(R.id.typeTitleTv);
            moreTv = (TextView) view.findViewById(R.id.moreTv);
        }
    }

    /**
     * Holder for account rows; every child view is looked up once here, and onBindViewHolder only
     * sets values on them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView, top_line;
        public RoundImageView avatarIv;

        public ImageView color_img_iv, iv_mediaaccount_isauth, xiangHuGuanZhuIv;
        public TextView avatar_name_tv, nicknameTv, briefTv, attentionTv;
        public LinearLayout attentionLl;
        public RelativeLayout avatarRl;
        public FrameLayout color_avatar_fl;

        public ViewHolder(View view) {
            super(view);
            this.rootView = view;
            top_line = view.findViewById(R.id.top_line);
            avatarIv = (RoundImageView) view.findViewById(R.id.avatarIv);
            color_avatar_fl = (FrameLayout) view.findViewById(R.id.color_avatar_fl);
            color_img_iv = (ImageView) view.findViewById(R.id.color_img_iv);
            avatar_name_tv = (TextView) view.findViewById(R.id.avatar_name_tv);
            iv_mediaaccount_isauth = (ImageView) view.findViewById(R.id.iv_mediaaccount_isauth);
            avatarRl = (RelativeLayout) view.findViewById(R.id.avatarRl);
            attentionTv = (TextView) view.findViewById(R.id.attentionTv);
            xiangHuGuanZhuIv = (ImageView) view.findViewById(R.id.xiangHuGuanZhuIv);
            attentionLl = (LinearLayout) view.findViewById(R.id.attentionLl);
            nicknameTv = (TextView) view.findViewById(R.id.nicknameTv);
            briefTv = (TextView) view.findViewById(R.id.briefTv);
        }
    }
}
