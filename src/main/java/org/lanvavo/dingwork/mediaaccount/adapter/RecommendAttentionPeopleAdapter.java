/*
 * Binds RecommendAttention entries into item_my_attention rows, each showing a name, an avatar, an
 * approval badge, a brief line and a follow button. The brief line is chosen by the type given to
 * the constructor, and the button's text and colours come from the entry's attention state. The
 * list comes in through the constructor or setDatas, and getItemCount reads it on each layout
 * pass. Taps on the follow text or on the whole row go to an optional OnClickItemListener along
 * with the bound position and entry.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.content.Context;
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
import org.lanvavo.dingwork.mediaaccount.entity.RecommendAttention;
import org.lanvavo.dingwork.view.RoundImageView;

public class RecommendAttentionPeopleAdapter extends RecyclerView.Adapter {
    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    Context context;
    List<RecommendAttention> datas;
    OnClickItemListener onClickItemListener;
    /**
     * Selects the brief line in onBindViewHolder: 1 shows a fixed text, 2 shows the abstract or
     * the fan count, and any other value clears it.
     */
    int type;

    public RecommendAttentionPeopleAdapter(Context context, List<RecommendAttention> datas,int type) {
        this.context = context;
        this.datas = datas;
        this.type = type;
    }

    /**
     * Stores the given list reference as it is and calls notifyDataSetChanged, so every visible
     * row is rebound from the new list.
     */
    public void setDatas(List<RecommendAttention> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false uses the parent's layout params but leaves it to
        // RecyclerView to attach the row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_attention, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever builds ViewHolder, so this check always passes here.
        if (holder instanceof ViewHolder) {
            final RecommendAttention recommendAttention = datas.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // The divider above a row is hidden only for the first row. Both branches are needed
            // because a recycled holder may still carry the visibility from an earlier position.
            if(position == 0){
                viewHolder.top_line.setVisibility(View.GONE);
            }else{
                viewHolder.top_line.setVisibility(View.VISIBLE);
            }
            viewHolder.nicknameTv.setText(recommendAttention.getUserName());
            // Recycled holders are reset to the image avatar and the colour-avatar frame is hidden
            // on every bind.
            viewHolder.avatarIv.setVisibility(View.VISIBLE);
            viewHolder.color_avatar_fl.setVisibility(View.GONE);
            // Avatar source: an empty value loads the icon_media placeholder, a value starting
            // with "http" is loaded as given, and anything else is treated as a relative path
            // appended to the fixed storage base. For example "a/b.png" becomes base + "a/b.png".
            // Every branch falls back to icon_media on error. Passing the application context ties
            // the Glide request to the application's lifecycle, not to an Activity's.
            if(TextUtils.isEmpty(recommendAttention.getAvatar())){
                GlideApp.with(DingdingApplication.getmAppContext()).load(R.drawable.icon_media).error(R.drawable.icon_media).into(viewHolder.avatarIv);
            }else {
                if(recommendAttention.getAvatar().startsWith("http")){
                    GlideApp.with(DingdingApplication.getmAppContext()).load(recommendAttention.getAvatar()).error(R.drawable.icon_media).into(viewHolder.avatarIv);
                }else {
                    String url = "https://media-storage.example/"+recommendAttention.getAvatar();
                    GlideApp.with(DingdingApplication.getmAppContext()).load(url).error(R.drawable.icon_media).into(viewHolder.avatarIv);
                }
            }

            // The badge shows only when isApprove is exactly "1". Null or any other value hides
            // it.
            if("1".equals(recommendAttention.getIsApprove())){
                viewHolder.iv_mediaaccount_isauth.setVisibility(View.VISIBLE);
            }else {
                viewHolder.iv_mediaaccount_isauth.setVisibility(View.GONE);
            }
            switch (type){
                case 1:
                    viewHolder.briefTv.setText("可能认识的人");
                    break;
                case 2:
                    // When the abstract is empty (null or ""), the fan count is shown with a fixed
                    // prefix, e.g. 12 fans gives the prefix followed by "12".
                    if(TextUtils.isEmpty(recommendAttention.getAbstractX())){
                        viewHolder.briefTv.setText("粉丝数："+recommendAttention.getFansNum());
                    }else{
                        viewHolder.briefTv.setText(recommendAttention.getAbstractX());
                    }
                    break;
                default:
                    viewHolder.briefTv.setText("");
                    break;
            }
            // isAttention "1" (already followed) and "2" (mutual follow) both get grey text on a
            // grey background and differ only in the label. Any other value, including null, gets
            // white text on a green background. The mutual-follow icon is hidden in all three
            // cases.
            if("1".equals(recommendAttention.getIsAttention())){
                viewHolder.attentionTv.setTextColor(Color.GRAY);
                viewHolder.xiangHuGuanZhuIv.setVisibility(View.GONE);
                viewHolder.attentionTv.setText("已关注");
                viewHolder.attentionLl.setBackgroundResource(R.drawable.shape_write_gray_bg_2);
            }else if("2".equals(recommendAttention.getIsAttention())){
                viewHolder.attentionTv.setTextColor(Color.GRAY);
                viewHolder.xiangHuGuanZhuIv.setVisibility(View.GONE);
                viewHolder.attentionTv.setText("互相关注");
                viewHolder.attentionLl.setBackgroundResource(R.drawable.shape_write_gray_bg_2);
            }else {
                viewHolder.attentionTv.setTextColor(Color.WHITE);
                viewHolder.xiangHuGuanZhuIv.setVisibility(View.GONE);
                viewHolder.attentionTv.setText("关注");
                viewHolder.attentionLl.setBackgroundResource(R.drawable.shape_green_bg_2);
            }
            // Listeners are replaced on every bind so a recycled row never reports an earlier
            // entry. Each captures the position and entry of this bind. The listener field is read
            // at click time, so setOnClickItemListener can be called after binding.
            viewHolder.attentionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickItemListener!=null){
                        onClickItemListener.clickAttention(position,recommendAttention);
                    }
                }
            });
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickItemListener!=null){
                        onClickItemListener.clickItem(position,recommendAttention);
                    }
                }
            });
        }
    }

    private void noAvatarImg(ViewHolder viewHolder, String name, String id) {
        int maxAvatar = 0;
        int drawable =  R.drawable.bg_oval_0;
        if (!TextUtils.isEmpty(id)){
            String aid = id.substring(id.length() - 1);
            try {
                maxAvatar = Integer.parseInt(aid);
            } catch (NumberFormatException e) {
                maxAvatar = 0;
            }
        }
        try {
            Class clazz = R.drawable.class;
            Field field = clazz.getDeclaredField("bg_oval_" + maxAvatar);
            drawable = Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.color_img_iv.setBackgroundResource(drawable);
        String fnameStr = "";
        if (!TextUtils.isEmpty(name)) {
            int length = name.length();
            if (length > 2) {
                fnameStr = name.substring(length - 2);
            } else {
                fnameStr = name;
            }
        }
        viewHolder.avatar_name_tv.setText(fnameStr);
    }

    /**
     * May be set to null, in which case taps are ignored.
     */
    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        if (datas == null) {
            return 0;
        } else {
            return datas.size();
        }
    }

    /**
     * Looks up every child view once per inflated row so that onBindViewHolder only reads fields.
     * The casts assume item_my_attention declares each id with the matching view class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public RoundImageView avatarIv;
        public TextView nicknameTv;
        public ImageView iv_mediaaccount_isauth;
        public TextView briefTv;
        public TextView attentionTv;
        public ImageView xiangHuGuanZhuIv;
        public RelativeLayout avatarRl;
        public LinearLayout attentionLl;
        public  View top_line;
        public  FrameLayout color_avatar_fl;
        public  ImageView  color_img_iv;
        public  TextView  avatar_name_tv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.top_line = rootView.findViewById(R.id.top_line);
            this.avatarIv = (RoundImageView) rootView.findViewById(R.id.avatarIv);
            this.color_avatar_fl = (FrameLayout) rootView.findViewById(R.id.color_avatar_fl);
            this.color_img_iv = (ImageView) rootView.findViewById(R.id.color_img_iv);
            this.avatar_name_tv = (TextView) rootView.findViewById(R.id.avatar_name_tv);
            this.iv_mediaaccount_isauth = (ImageView) rootView.findViewById(R.id.iv_mediaaccount_isauth);
            this.avatarRl = (RelativeLayout) rootView.findViewById(R.id.avatarRl);
            this.attentionTv = (TextView) rootView.findViewById(R.id.attentionTv);
            this.xiangHuGuanZhuIv = (ImageView) rootView.findViewById(R.id.xiangHuGuanZhuIv);
            this.attentionLl = (LinearLayout) rootView.findViewById(R.id.attentionLl);
            this.nicknameTv = (TextView) rootView.findViewById(R.id.nicknameTv);
            this.briefTv = (TextView) rootView.findViewById(R.id.briefTv);
        }
    }

    /**
     * clickAttention fires for the follow text and clickItem for the rest of the row. Both receive
     * the position and entry from the last bind.
     */
    public interface OnClickItemListener {
        public void clickItem(int position, RecommendAttention recommendAttention);

        public void clickAttention(int position, RecommendAttention recommendAttention);
    }
}
