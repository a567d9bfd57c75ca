/*
 * Shows at most three recommended accounts to follow in a RecyclerView, one row per
 * RecommendAttention. onBindViewHolder loads the avatar with Glide and fills the name and caption,
 * which differ for a company entry (type "2") and a person. It also styles the follow button from
 * the isAttention code. Taps on that button or on the rest of the row go to one
 * OnClickItemListener with the bound position and entry. The list is held by reference and
 * replaced through setDatas, which redraws every row.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.entity.RecommendAttention;
import org.lanvavo.dingwork.view.RoundImageView;

/**
 * Every row comes from a single layout, so the view type keeps its default and every holder is
 * this class's ViewHolder.
 */
public class RecommendPeopleAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Stored as passed, not copied; getItemCount treats null as an empty list.
     */
    List<RecommendAttention> datas;

    public RecommendPeopleAdapter(Context context, List<RecommendAttention> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * notifyDataSetChanged makes every visible row rebind from the new list; passing null empties
     * the view because getItemCount then returns 0.
     */
    public void setDatas(List<RecommendAttention> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is still given
        // so the layout params in the XML are applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_people, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The instanceof check guards the cast; with only one view type it always holds here.
        if (viewHolder instanceof ViewHolder) {
            final RecommendAttention recommendAttention = datas.get(position);
            ViewHolder holder = (ViewHolder) viewHolder;
            // Holders are recycled, so each bind shows the image avatar again and hides the
            // coloured fallback frame; otherwise a row could keep the look of an entry bound
            // earlier.
            holder.avatarIv.setVisibility(View.VISIBLE);
            holder.color_avatar_fl.setVisibility(View.GONE);
            // Avatar source: an empty or null value loads icon_media, a value starting with "http"
            // is loaded as given, and any other value is treated as a path and prefixed with a
            // fixed media host. All three fall back to icon_media on a load error.
            if (TextUtils.isEmpty(recommendAttention.getAvatar())) {
                GlideApp.with(DingdingApplication.getmAppContext()).load(R.drawable.icon_media).error(R.drawable.icon_media).into(holder.avatarIv);
            } else if (recommendAttention.getAvatar().startsWith("http")){
                GlideApp.with(DingdingApplication.getmAppContext()).load(recommendAttention.getAvatar()).error(R.drawable.icon_media).into(holder.avatarIv);
            }else {
                GlideApp.with(DingdingApplication.getmAppContext()).load("https://oss-media.example/"+recommendAttention.getAvatar()).error(R.drawable.icon_media).into(holder.avatarIv);
            }
            // "2".equals keeps a null type from throwing. Type "2" shows the company name, with
            // the approved name as caption when isApprove is "1" and otherwise a fixed line about
            // enterprise media accounts you may like. Any other type shows the user name with a
            // fixed "people you may know" caption.
            if ("2".equals(recommendAttention.getType())) {
                holder.nicknameTv.setText(recommendAttention.getCompanyName());
                if ("1".equals(recommendAttention.getIsApprove())){
                    holder.briefTv.setText(recommendAttention.getApproveName());
                }else {
                    holder.briefTv.setText("可能感兴趣的企业媒体号");
                }

            } else {
                holder.nicknameTv.setText(recommendAttention.getUserName());
                holder.briefTv.setText("可能认识的人");
            }

            // isAttention "1" (followed) and "2" (mutual follow) both get grey text on the grey
            // background. Any other value, null included, gets white text on the green background
            // with the label to follow.
            if ("1".equals(recommendAttention.getIsAttention())) {
                holder.attentionTv.setTextColor(0xffaaaaaa);
                holder.attentionTv.setText("已关注");
                holder.attentionTv.setBackgroundResource(R.drawable.shape_write_gray_bg_2);
            } else if ("2".equals(recommendAttention.getIsAttention())) {
                holder.attentionTv.setTextColor(0xffaaaaaa);
                holder.attentionTv.setText("互相关注");
                holder.attentionTv.setBackgroundResource(R.drawable.shape_write_gray_bg_2);
            } else {
                holder.attentionTv.setTextColor(0xffffffff);
                holder.attentionTv.setText("关注");
                holder.attentionTv.setBackgroundResource(R.drawable.shape_green_bg_2);
            }
            // Listeners are set again on every bind so a recycled holder reports its current entry
            // rather than an older one. When no listener is registered, the taps do nothing.
            holder.attentionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickItemListener != null) {
                        onClickItemListener.clickAttention(position, recommendAttention);
                    }
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickItemListener != null) {
                        onClickItemListener.clickItem(position, recommendAttention);
                    }
                }
            });
        }

    }

    // Picks the bg_oval_N drawable by the last digit of code and shows the last two characters of name
    private void noAvatarImg(final ViewHolder holder,String name,String code){
        // Example: code "A17" ends in '7', so colorCode is 7; "AB" fails to parse and keeps 0, as
        // does an empty or null code.
        int colorCode = 0;
        if (!TextUtils.isEmpty(code)) {
            String colorStr = code.substring(code.length() - 1);

            try {
                colorCode = Integer.parseInt(colorStr);
            } catch (NumberFormatException e) {
                // keep the default color
            }
        }
        int colorImg = R.drawable.bg_oval_0;
        // The id is read by name from the static fields of the generated R.drawable class, hence
        // get(null). If bg_oval_N does not exist, the exception is printed and bg_oval_0 stays.
        Class resourceClass = R.drawable.class;
        try {
            Field tempField = resourceClass.getDeclaredField("bg_oval_" + colorCode);
            int alert1 = Integer.parseInt(tempField.get(null).toString());
            colorImg = alert1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.color_img_iv.setBackgroundResource(colorImg);

        // Example: "abcd" shows "cd", while "ab" or "a" is shown whole and a null or empty name
        // leaves the text blank.
        String finalName = "";
        if (!TextUtils.isEmpty(name)) {
            int nameLen = name.length();
            if (nameLen > 2) {
                finalName = name.substring(nameLen - 2);
            } else {
                finalName = name;
            }
        }
        holder.avatar_name_tv.setText(finalName);

    }

    /**
     * One listener shared by all rows; it may be null.
     */
    OnClickItemListener onClickItemListener;

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemCount() {
        // Caps the list at three rows: 5 entries give 3 rows, 2 give 2 and null gives 0, so only
        // the first three entries are ever bound.
        if (datas == null) {
            return 0;
        }
        if (datas.size() > 3) {
            return 3;
        }
        return datas.size();
    }

    /**
     * Looks up each child view once per inflated row so that binding does not call findViewById
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public RoundImageView avatarIv;
        public FrameLayout color_avatar_fl;
        public ImageView color_img_iv;
        public TextView avatar_name_tv;
        public TextView nicknameTv;
        public TextView briefTv;
        public TextView attentionTv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.avatarIv = (RoundImageView) rootView.findViewById(R.id.avatarIv);
            this.color_avatar_fl = (FrameLayout) rootView.findViewById(R.id.color_avatar_fl);
            this.color_img_iv = (ImageView) rootView.findViewById(R.id.color_img_iv);
            this.avatar_name_tv = (TextView) rootView.findViewById(R.id.avatar_name_tv);
            this.attentionTv = (TextView) rootView.findViewById(R.id.attentionTv);
            this.briefTv = (TextView) rootView.findViewById(R.id.briefTv);
            this.nicknameTv = (TextView) rootView.findViewById(R.id.nicknameTv);
        }
    }

    /**
     * clickAttention is for the follow button and clickItem for the rest of the row; both get the
     * bound position and entry.
     */
    public interface OnClickItemListener {
        public void clickAttention(int position, RecommendAttention bean);

        public void clickItem(int position, RecommendAttention bean);
    }
}
