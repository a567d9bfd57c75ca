/*
 * Shows a list of media-account drafts in a RecyclerView, choosing a single-image or a multi-image
 * row layout from how many image addresses a draft holds. Binding fills each row with the account
 * name and avatar read from preferences, a trimmed creation date, the title and thumbnails loaded
 * through Glide. One popup view is inflated once and reused: tapping a row's arrow records that
 * draft in mCurrentClickItem, then builds a new CustomPopWindow around the shared view, placed
 * below or above the arrow depending on screen space. Row taps and popup buttons report to an
 * optional OnClickDraftOperateListener.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountDraftParam;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.CalendarUtil;
import org.lanvavo.dingwork.util.GlideRoundTransform;
import org.lanvavo.dingwork.view.CustomPopWindow;
import org.lanvavo.dingwork.view.RoundImageView;

import xtom.frame.util.PreferenceUtil;

/**
 * Two view types share one data list; getItemViewType decides the type and onCreateViewHolder
 * inflates the matching layout, so both must use the same rule.
 */
public class MediaDraftAdapter extends RecyclerView.Adapter {

    /**
     * Replaced wholesale by the constructor and setDatas; getItemCount treats null as an empty
     * list.
     */
    List<MediaAccountDraftParam> datas = new ArrayList<>();

    /**
     * Optional; every callback site checks it for null, so rows and popup buttons do nothing when
     * it is unset.
     */
    OnClickDraftOperateListener onClickDraftOperateListener;
    /**
     * Returned by getItemViewType when a draft has at most one image segment.
     */
    private final int TYPE_SINGLEIMG = 0;
    private final int TYPE_MULTIIMG = 1;
    Context context;

    /**
     * Popup content inflated once in initPopView and reused by every CustomPopWindow this adapter
     * creates.
     */
    private View popview;
    private LinearLayout poplayout;
    private TextView tv_sendarticle;
    private TextView tv_sendmedia;
    private View middle_line;
    private View popview_down;
    private CustomPopWindow popWindow;
    /**
     * The draft whose arrow was tapped last; the popup's buttons act on this item, so it must be
     * set before the popup is shown.
     */
    public MediaAccountDraftParam mCurrentClickItem;
    /**
     * Pixel height of the strip at the bottom of the screen in which the popup opens upward
     * instead of downward.
     */
    private int pop_down_threshold;
    /**
     * Read once when the adapter is built; its id keys the preference lookups and its username is
     * the fallback display name.
     */
    User user = DingdingApplication.getInstance().getCurrentUser();
    /**
     * When true the name and avatar are looked up under businessId; otherwise under the current
     * user's id.
     */
    boolean isBusinessMedia = false;
    String businessId = "";
    /**
     * Shared Glide options applying a rounded-corner transform to every draft thumbnail.
     */
    private RequestOptions mRequestOptions;

    /**
     * The popup view is built here, before any row is bound, because every arrow click relies on
     * popview and its text views already existing.
     */
    public MediaDraftAdapter(Context context, List<MediaAccountDraftParam> datas, boolean isBusinessMedia, String businessId) {
        this.context = context;
        this.datas = datas;
        this.isBusinessMedia = isBusinessMedia;
        this.businessId = businessId;
        initPopView(context);
        mRequestOptions = new RequestOptions().transform(new GlideRoundTransform(context,3));
        pop_down_threshold = BaseUtil.dip2px(context, 150);
    }

    /**
     * Swaps in a new list and redraws all rows; the list is held, not copied.
     */
    public void setDatas(List<MediaAccountDraftParam> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Inflates with a null parent because the view is later hosted by a popup window, not attached
     * to a row.
     */
    private void initPopView(Context context) {
        popview = LayoutInflater.from(context).inflate(R.layout.popview_media, null);
        poplayout = (LinearLayout) popview.findViewById(R.id.poplayout);
        tv_sendarticle = (TextView) popview.findViewById(R.id.tv_sendarticle);
        middle_line = popview.findViewById(R.id.middle_line);
        tv_sendmedia = (TextView) popview.findViewById(R.id.tv_sendmedia);
        tv_sendarticle.setText("编辑");
        // The edit entry and its divider are hidden, so the popup shows only the delete entry,
        // even though its click handler stays wired.
        tv_sendarticle.setVisibility(View.GONE);
        middle_line.setVisibility(View.GONE);
        tv_sendmedia.setText("删除");
        // Both popup buttons first report the remembered draft and then dismiss the popup, which
        // must already exist from an arrow click.
        tv_sendarticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickDraftOperateListener != null){
                    onClickDraftOperateListener.clickEdit(mCurrentClickItem);
                }
                popWindow.dissmiss();
            }
        });
        tv_sendmedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickDraftOperateListener != null){
                    onClickDraftOperateListener.clickDelete(mCurrentClickItem);
                }
                popWindow.dissmiss();
            }
        });

    }

    /**
     * Can be set at any time; handlers read the field when clicked, not when bound.
     */
    public void setOnClickDraftOperateListener(OnClickDraftOperateListener onClickDraftOperateListener) {
        this.onClickDraftOperateListener = onClickDraftOperateListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only the two declared constants are expected
        // here.
        switch (viewType) {
            case TYPE_SINGLEIMG:
                View view_single = LayoutInflater.from(context).inflate(R.layout.item_media_draft_singimg, parent, false);
                ViewHolderSingleImg viewHolderSingleImg = new ViewHolderSingleImg(view_single);
                return viewHolderSingleImg;
            case TYPE_MULTIIMG:
                View view_multi = LayoutInflater.from(context).inflate(R.layout.item_medial_draft_multiimg, parent, false);
                ViewHolderMultiImg viewHolderMultiImg = new ViewHolderMultiImg(view_multi);
                return viewHolderMultiImg;
        }
        return null;
    }

    /**
     * Binds one row; both branches repeat the same steps for their holder type: arrow popup, name
     * and avatar, date, title, images and row click.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int screenwidth;
        int screenHight;
        // Screen size is read on every bind and only the height is used, to decide where the popup
        // opens.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenwidth = wm.getDefaultDisplay().getWidth();
        screenHight = wm.getDefaultDisplay().getHeight();
        MediaAccountDraftParam mediaAccountDraftParam = datas.get(position);
        if (holder instanceof ViewHolderSingleImg) {
            ViewHolderSingleImg viewHolderSingleImg = (ViewHolderSingleImg) holder;
            // The listener captures this position's draft, so a recycled holder gets a new
            // listener with the right item on each bind.
            viewHolderSingleImg.iv_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentClickItem = mediaAccountDraftParam;
                    // Resets the shared delete label each time the popup opens.
                    tv_sendmedia.setText("删除");
                    final int[] location = new int[2];
                    viewHolderSingleImg.iv_arrow.getLocationOnScreen(location);
                    // Compares the arrow's top on screen with the screen height minus the
                    // threshold: with a 1920 px screen and a 450 px threshold, an arrow at y=1600
                    // is not above 1470, so the else branch opens the popup upward.
                    if (location[1] < screenHight - pop_down_threshold) {
                        poplayout.setBackgroundResource(R.drawable.popview_media_1);
                        popWindow = new CustomPopWindow.PopupWindowBuilder(context)
                                .setView(popview)
                                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                                .setBgDarkAlpha(0.6f) //控制亮度
                                .setFocusable(true)
                                .setOutsideTouchable(true)
                                .create();
                        // Shifts the popup left by a fixed dp amount so it lines up to the left of
                        // the arrow, directly below it.
                        popWindow.showAsDropDown(viewHolderSingleImg.iv_arrow, -BaseUtil.dip2px(context, 107), 0);
                    } else {
                        // The downward-pointing background is used when the popup is drawn above
                        // the arrow.
                        poplayout.setBackgroundResource(R.drawable.popview_media_down_1);
                        popWindow = new CustomPopWindow.PopupWindowBuilder(context)
                                .setView(popview)
                                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                                .setBgDarkAlpha(0.6f) //控制亮度
                                .setFocusable(true)
                                .setOutsideTouchable(true)
                                .create();
                        // Moving up by the arrow's height plus the popup's height puts the popup's
                        // bottom edge at the arrow's top edge.
                        popWindow.showAsDropDown(viewHolderSingleImg.iv_arrow, -BaseUtil.dip2px(context, 107),
                                -(viewHolderSingleImg.iv_arrow.getHeight() + popWindow.getHeight()));
                    }
                }
            });

            String targetName = "";
            String targetAvatar = "";
            // Display name and avatar are stored in preferences under keys ending in the business
            // id or the user id, so every row in one list shows the same account.
            if (isBusinessMedia) {
                targetName = PreferenceUtil.getString2(context, "media_username_" + businessId);
                targetAvatar = PreferenceUtil.getString2(context, "media_avatar_" + businessId);
            } else {
                targetName = PreferenceUtil.getString2(context, "media_username_" + user.getId());
                targetAvatar = PreferenceUtil.getString2(context, "media_avatar_" + user.getId());
            }
            // Falls back to the logged-in user's name when no name was stored for the key.
            viewHolderSingleImg.tv_name.setText(TextUtils.isEmpty(targetName) ? user.getUsername() : targetName);
            // Loads through the application context, so this request is not tied to the activity;
            // a missing or failing avatar shows the default media icon.
            GlideApp.with(DingdingApplication.getmAppContext())
                    .load(targetAvatar)
                    .placeholder(R.drawable.icon_media)
                    .error(R.drawable.icon_media)
                    .into(viewHolderSingleImg.iv_tx);


            // Account type text is always cleared for drafts.
            viewHolderSingleImg.tv_accounttype.setText("");

            // The creation time is formatted to a string; when its start equals the current year,
            // the year and the separator after it are cut off, otherwise the first ten characters
            // are shown, so the string must be at least ten characters long.
            String time = BaseUtil.TransLongTimeAndDate(mediaAccountDraftParam.getLocal_create_time());
            String currentYear = String.valueOf(CalendarUtil.getCurrentDayYear());
            if (!TextUtils.isEmpty(time)) {
                if (time.startsWith(currentYear)) {
                    viewHolderSingleImg.tv_time.setText(time.subSequence(5, 10));
                } else {
                    viewHolderSingleImg.tv_time.setText(time.subSequence(0, 10));
                }
            }
            viewHolderSingleImg.tv_title.setText(mediaAccountDraftParam.getTitle());
            // Splits the stored image string on the separator and shows only its first part; rows
            // reach this branch only with one segment or no image string at all.
            if (mediaAccountDraftParam.getImages() != null && mediaAccountDraftParam.getImages().split("a12b@").length > 0) {
                viewHolderSingleImg.iv_right.setVisibility(View.VISIBLE);
                Glide.with(context).load(mediaAccountDraftParam.getImages().split("a12b@")[0]).apply(mRequestOptions).into(viewHolderSingleImg.iv_right);
            } else {
                viewHolderSingleImg.iv_right.setVisibility(View.GONE);
            }
            // Tapping anywhere on the row sends the draft to the edit callback.
            viewHolderSingleImg.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDraftOperateListener != null){
                        onClickDraftOperateListener.clickEdit(mediaAccountDraftParam);
                    }
                }
            });
        } else if (holder instanceof ViewHolderMultiImg) {
            ViewHolderMultiImg viewHolderMultiImg = (ViewHolderMultiImg) holder;
            // Same popup logic as the single-image row, with a slightly different left offset.
            viewHolderMultiImg.iv_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentClickItem = mediaAccountDraftParam;
                    tv_sendmedia.setText("删除");
                    final int[] location = new int[2];
                    viewHolderMultiImg.iv_arrow.getLocationOnScreen(location);
                    // Same screen-space test as the single-image row: open below unless the arrow
                    // sits within the bottom threshold.
                    if (location[1] < screenHight - pop_down_threshold) {
                        poplayout.setBackgroundResource(R.drawable.popview_media_1);
                        popWindow = new CustomPopWindow.PopupWindowBuilder(context)
                                .setView(popview)
                                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                                .setBgDarkAlpha(0.6f) //控制亮度
                                .setFocusable(true)
                                .setOutsideTouchable(true)
                                .create();
                        popWindow.showAsDropDown(viewHolderMultiImg.iv_arrow, -BaseUtil.dip2px(context, 108), 0);
                    } else {
                        poplayout.setBackgroundResource(R.drawable.popview_media_down_1);
                        popWindow = new CustomPopWindow.PopupWindowBuilder(context)
                                .setView(popview)
                                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                                .setBgDarkAlpha(0.6f) //控制亮度
                                .setFocusable(true)
                                .setOutsideTouchable(true)
                                .create();
                        // Negative y offset lifts the popup above the arrow by the arrow height
                        // plus popup height.
                        popWindow.showAsDropDown(viewHolderMultiImg.iv_arrow, -BaseUtil.dip2px(context, 108),
                                -(viewHolderMultiImg.iv_arrow.getHeight() + popWindow.getHeight()));
                    }
                }
            });

            String targetName = "";
            String targetAvatar = "";
            // Name and avatar lookup identical to the single-image row.
            if (isBusinessMedia) {
                targetName = PreferenceUtil.getString2(context, "media_username_" + businessId);
                targetAvatar = PreferenceUtil.getString2(context, "media_avatar_" + businessId);
            } else {
                targetName = PreferenceUtil.getString2(context, "media_username_" + user.getId());
                targetAvatar = PreferenceUtil.getString2(context, "media_avatar_" + user.getId());
            }
            viewHolderMultiImg.tv_name.setText(TextUtils.isEmpty(targetName) ? user.getUsername() : targetName);
            GlideApp.with(DingdingApplication.getmAppContext())
                    .load(targetAvatar)
                    .placeholder(R.drawable.icon_media)
                    .error(R.drawable.icon_media)
                    .into(viewHolderMultiImg.iv_tx);
            viewHolderMultiImg.tv_accounttype.setText("");
            String time = BaseUtil.TransLongTimeAndDate(mediaAccountDraftParam.getLocal_create_time());
            String currentYear = String.valueOf(CalendarUtil.getCurrentDayYear());
            if (!TextUtils.isEmpty(time)) {
                if (time.startsWith(currentYear)) {
                    viewHolderMultiImg.tv_time.setText(time.subSequence(5, 10));
                } else {
                    viewHolderMultiImg.tv_time.setText(time.subSequence(0, 10));
                }
            }
            viewHolderMultiImg.tv_title.setText(mediaAccountDraftParam.getTitle());
            // getItemViewType only returns the multi-image type when the image string is non-null
            // and splits into more than one part, so this split has at least two segments.
            String[] strs = mediaAccountDraftParam.getImages().split("a12b@");
            // Three or more segments fill all three image slots; segments beyond the third are
            // ignored.
            if (strs != null && strs.length >= 3) {
                viewHolderMultiImg.imageView1.setVisibility(View.VISIBLE);
                viewHolderMultiImg.imageView2.setVisibility(View.VISIBLE);
                viewHolderMultiImg.imageView3.setVisibility(View.VISIBLE);
                // Casting the context to Activity means this adapter must be given an Activity for
                // multi-image rows; loads are skipped once that activity is destroyed.
                if (!((Activity) context).isDestroyed()) {
                    Glide.with(context).load(strs[0]).apply(mRequestOptions).into(viewHolderMultiImg.imageView1);
                    Glide.with(context).load(strs[1]).apply(mRequestOptions).into(viewHolderMultiImg.imageView2);
                    Glide.with(context).load(strs[2]).apply(mRequestOptions).into(viewHolderMultiImg.imageView3);
                }
            } else if (strs != null && strs.length >= 2) {
                viewHolderMultiImg.imageView1.setVisibility(View.VISIBLE);
                viewHolderMultiImg.imageView2.setVisibility(View.VISIBLE);
                // INVISIBLE, not GONE, keeps the third slot's space so the two images keep the
                // same size and position as in a three-image row.
                viewHolderMultiImg.imageView3.setVisibility(View.INVISIBLE);
                if (!((Activity) context).isDestroyed()) {
                    Glide.with(context).load(strs[0]).apply(mRequestOptions).into(viewHolderMultiImg.imageView1);
                    Glide.with(context).load(strs[1]).apply(mRequestOptions).into(viewHolderMultiImg.imageView2);
                }
            }
            // Row tap opens the draft for editing, as in the single-image row.
            viewHolderMultiImg.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDraftOperateListener != null){
                        onClickDraftOperateListener.clickEdit(mediaAccountDraftParam);
                    }
                }
            });
        }
    }

    /**
     * Java's split drops trailing empty strings, so "x" plus the separator gives one part and a
     * single-image row, while "x", the separator and "y" give two parts and a multi-image row.
     */
    @Override
    public int getItemViewType(int position) {
        MediaAccountDraftParam item = datas.get(position);
        if (item.getImages() != null && item.getImages().split("a12b@").length > 1) {
            return TYPE_MULTIIMG;
        }
        return TYPE_SINGLEIMG;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Implemented by the screen hosting the list; clickEdit comes from row taps and the edit
     * button, clickDelete from the popup's delete button.
     */
    public interface OnClickDraftOperateListener {
        void clickEdit(MediaAccountDraftParam item);
        void clickDelete(MediaAccountDraftParam item);
    }

    /**
     * Caches the views of the single-image layout so binding does not search the hierarchy again.
     */
    public static class ViewHolderSingleImg extends RecyclerView.ViewHolder {
        public View rootView;
        public View devideline;
        public RoundImageView iv_tx;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_accounttype;
        public TextView tv_top;
        public ImageView iv_arrow;
        public ConstraintLayout head;
        public TextView tv_title;
        public ImageView iv_right;

        /**
         * The layout must contain every listed id with the cast types, or the casts here fail when
         * the holder is created.
         */
        public ViewHolderSingleImg(View itemView) {
            super(itemView);
            rootView = itemView;
            devideline = itemView.findViewById(R.id.devideline);
            iv_tx = (RoundImageView) itemView.findViewById(R.id.iv_tx);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_accounttype = (TextView) itemView.findViewById(R.id.tv_accounttype);
            tv_top = (TextView) itemView.findViewById(R.id.tv_top);
            iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            head = (ConstraintLayout) itemView.findViewById(R.id.head);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            iv_right = (ImageView) itemView.findViewById(R.id.iv_right);
        }
    }

    /**
     * Caches the views of the multi-image layout, including the three thumbnail slots filled from
     * the split image string.
     */
    public static class ViewHolderMultiImg extends RecyclerView.ViewHolder {
        public View rootView;
        public View devideline;
        public RoundImageView iv_tx;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_accounttype;
        public TextView tv_top;
        public ImageView iv_arrow;
        public ConstraintLayout head;
        public TextView tv_title;
        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;

        /**
         * Same lookup as the single-image holder, plus the three image slots the multi-image
         * layout must provide.
         */
        public ViewHolderMultiImg(View itemView) {
            super(itemView);
            rootView = itemView;
            devideline = itemView.findViewById(R.id.devideline);
            iv_tx = (RoundImageView) itemView.findViewById(R.id.iv_tx);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_accounttype = (TextView) itemView.findViewById(R.id.tv_accounttype);
            tv_top = (TextView) itemView.findViewById(R.id.tv_top);
            iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            head = (ConstraintLayout) itemView.findViewById(R.id.head);
            imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
            imageView2 = (ImageView) itemView.findViewById(R.id.imageView2);
            imageView3 = (ImageView) itemView.findViewById(R.id.imageView3);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
