/*
 * Renders a list of MediaContent posts in a RecyclerView, choosing one of several row layouts by
 * each item's type and filling in author info, counters, like state, titles, pictures and
 * forwarded content. Comment, like, share and forwarded-area taps are handed to listeners
 * registered through the setters, so those listeners should be set before rows are shown. Each
 * row's arrow opens one popup view that is inflated once in the constructor and shared by every
 * row. The arrow's click handler picks the two menu labels from account role, post status and pin
 * or collect flags, and stores that row's item in mCurrentClickitem. A popup label tap then turns
 * the label's text into a click type on that item before handing it to the popup listener.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.adapter.DynamicPicAdapter;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;
import org.lanvavo.dingwork.mediaaccount.iinterface.ICommentClickListener;
import org.lanvavo.dingwork.mediaaccount.iinterface.IOnLikeButtonClickListener;
import org.lanvavo.dingwork.mediaaccount.iinterface.IOnPopviewClickListener;
import org.lanvavo.dingwork.mediaaccount.iinterface.ITransmitAreaClickListener;
import org.lanvavo.dingwork.mediaaccount.iinterface.ITransmitListener;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GlideRoundTransform;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.CustomPopWindow;
import org.lanvavo.dingwork.view.RoundImageView;

/**
 * Several image loads cast mContext to Activity, so the list this adapter feeds has to be hosted
 * in an Activity.
 */
public class PersonalMediaAdapter extends BaseMultiItemQuickAdapter<MediaContent, BaseViewHolder> {
    private RequestOptions mRequestOptions;
    /**
     * Pixel distance from the bottom of the screen: an arrow closer to the bottom than this opens
     * its menu upward instead of downward.
     */
    private int pop_down_threshold;
    /**
     * Rebuilt on every arrow tap, so the popup label handlers dismiss whichever window was built
     * last.
     */
    private CustomPopWindow popWindow;
    private View popview;
    private View popview_down;
    /**
     * Compared with PersonalMediaActivity.TYPE_OWN and TYPE_OTHWERS to choose the menu labels when
     * bCompanyMedia is false.
     */
    private int type;
    private LinearLayout poplayout;
    private TextView tv_sendarticle;
    private TextView tv_sendmedia;
    private IOnPopviewClickListener iOnPopviewClickListener;
    /**
     * The item whose arrow was tapped last; the shared popup has no other link back to a row, so
     * its label handlers read and tag this item.
     */
    private MediaContent mCurrentClickitem;
    private ITransmitListener iTransmitListener;
    private ICommentClickListener iCommentClickListener;
    private ITransmitAreaClickListener iTransmitAreaClickListener;
    /**
     * When true, the menu labels and the author-name line depend on role and myuid rather than on
     * type.
     */
    private boolean bCompanyMedia;
    private String role;
    private String myuid;
    private View middle_line;
    private Context context;
    private IOnLikeButtonClickListener iOnLikeButtonClickListener;
    private String userId;

    public PersonalMediaAdapter(List<MediaContent> data, Context context, int type, String userId, boolean bCompanyMedia,
                                String role, String myuid) {
        super(data);
        // Each number is a value MediaContent.getItemType can return, and convert switches on the
        // same numbers, so a new row type needs an entry here and a case there.
        addItemType(1, R.layout.item_medialist_img);
        addItemType(2, R.layout.item_medialist_multiimg);
        addItemType(3, R.layout.item_medialist_bigimg);
        addItemType(4, R.layout.item_medialist_zf);
        addItemType(5, R.layout.item_medialist_text);
        addItemType(6, R.layout.item_media_footer);
        addItemType(7, R.layout.item_media_dynamic_bigpic);
        addItemType(8, R.layout.item_media_dynamic_mulpic);
        addItemType(9, R.layout.item_media_dynamic_bigpic_zf);
        addItemType(10, R.layout.item_media_dynamic_mulpic_zf);
        this.type = type;
        // initPopView is given the constructor argument directly because this.context is only
        // assigned on the following line.
        initPopView(context);
        this.context = context;
        this.userId = userId;
        this.bCompanyMedia = bCompanyMedia;
        this.role = role;
        this.myuid = myuid;
        mRequestOptions = new RequestOptions().transform(new GlideRoundTransform(context, 4));
        // Converted once here so every bind compares screen positions in pixels against the same
        // 150 dp distance.
        pop_down_threshold = BaseUtil.dip2px(context, 150);
    }

    /**
     * Both popup labels call this listener without checking it, so it has to be set before any
     * menu item can be tapped.
     */
    public void setPopViewItemOnclickListener(IOnPopviewClickListener iOnPopviewClickListener) {
        this.iOnPopviewClickListener = iOnPopviewClickListener;
    }

    public void setOnTransmitListener(ITransmitListener iTransmitListener) {
        this.iTransmitListener = iTransmitListener;
    }

    public void setiCommentClickListener(ICommentClickListener iCommentClickListener) {
        this.iCommentClickListener = iCommentClickListener;
    }

    public void setiOnLikeButtonClickListener(IOnLikeButtonClickListener iOnLikeButtonClickListener) {
        this.iOnLikeButtonClickListener = iOnLikeButtonClickListener;
    }

    public void setOnTransimitAreaClickListener(ITransmitAreaClickListener iTransmitAreaClickListener) {
        this.iTransmitAreaClickListener = iTransmitAreaClickListener;
    }

    /**
     * Footer rows return before any view lookup, so the footer layout needs none of the view ids
     * used further down.
     */
    @Override
    protected void convert(BaseViewHolder helper, final MediaContent item) {

        // 6: footer
        if (item.getItemType() == 6) {
            return;
        }
        final ImageView iv = helper.getView(R.id.iv_arrow);
        TextView tvTop = helper.getView(R.id.tv_top);

        // Screen height is read on each bind and captured by the arrow handler for the up-or-down
        // placement test.
        WindowManager wm1 = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm1.getDefaultDisplay().getWidth();
        final int height = wm1.getDefaultDisplay().getHeight();

        // The top tag's right margin makes room for the arrow: 45 dp when the arrow is visible, 15
        // dp when it is hidden.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvTop.getLayoutParams();//取控件textView当前的布局参数
        if (bCompanyMedia) {
            // For company media a "framer" sees the arrow only on posts whose author id equals
            // myuid; roles other than admin, dredge and framer get it on every row.
            if ("admin".equals(role) || "dredge".equals(role)) {
                // 管理员、开户账号：保持当前箭头与边距
            } else if ("framer".equals(role) && myuid.equals(item.getAuthor_id())) {
                iv.setVisibility(View.VISIBLE);
                params.setMargins(0, UIUtils.dip2Px(17), UIUtils.dip2Px(45), 0);
            } else if ("framer".equals(role) && !myuid.equals(item.getAuthor_id())) {
                iv.setVisibility(View.GONE);
                params.setMargins(0, UIUtils.dip2Px(17), UIUtils.dip2Px(15), 0);
            } else {
                iv.setVisibility(View.VISIBLE);
                params.setMargins(0, UIUtils.dip2Px(17), UIUtils.dip2Px(45), 0);
            }
        } else {
            iv.setVisibility(View.VISIBLE);
            params.setMargins(0, UIUtils.dip2Px(17), UIUtils.dip2Px(45), 0);
        }
        tvTop.setLayoutParams(params); //使设置好的布局参数应用到控件中
        // A new handler is attached on every bind so it captures this row's item, even though the
        // view holder is reused for other items.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before the labels are chosen, because setCurrentClicktype and the popup
                // listener act on mCurrentClickitem, not on the captured item.
                mCurrentClickitem = item;
                if (bCompanyMedia) {//企业传播
                    // && binds tighter than ||, so this reads: admin, or dredge, or a framer who
                    // wrote the post.
                    if ("admin".equals(role) || "dredge".equals(role) || "framer".equals(role) && myuid.equals(item.getAuthor_id())) {//管理员、开户账号或作者本人
                        // Status "2" or "4" leaves a single delete label. Status "3" offers
                        // re-edit and delete unless the media type is "2", which allows delete
                        // only. Any other status offers pin or unpin, chosen by isTop, plus
                        // delete.
                        if ("2".equals(item.getStatus()) || "4".equals(item.getStatus())) {//审核中、已下线
                            tv_sendarticle.setText("删除");
                            middle_line.setVisibility(View.GONE);
                            tv_sendmedia.setVisibility(View.GONE);
                        } else if ("3".equals(item.getStatus())) {
                            if ("2".equals(item.getMediaType())) {//审核未通过，只可以删除
                                tv_sendarticle.setText("删除");
                                tv_sendmedia.setText("");
                                middle_line.setVisibility(View.GONE);
                                tv_sendmedia.setVisibility(View.GONE);
                            } else {
                                tv_sendarticle.setText("重新编辑");
                                tv_sendmedia.setText("删除");
                                middle_line.setVisibility(View.VISIBLE);
                                tv_sendmedia.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if ("1".equals(mCurrentClickitem.getIsTop())) {
                                tv_sendarticle.setText("取消置顶");
                            } else {
                                tv_sendarticle.setText("置顶");
                            }
                            tv_sendmedia.setText("删除");
                            middle_line.setVisibility(View.VISIBLE);
                            tv_sendmedia.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Company members who may not manage the post get collect or uncollect,
                        // chosen by is_collect, plus report.
                        if ("1".equals(mCurrentClickitem.getIs_collect())) {//已收藏
                            tv_sendarticle.setText("取消收藏");
                        } else {
                            tv_sendarticle.setText("收藏");
                        }
                        tv_sendmedia.setText("举报");
                        middle_line.setVisibility(View.VISIBLE);
                        tv_sendmedia.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A user's own page follows the same status rules as the company owner branch
                    // above.
                    if (type == PersonalMediaActivity.TYPE_OWN) {// 个人
                        if ("2".equals(item.getStatus()) || "4".equals(item.getStatus())) {//审核中、已下线
                            tv_sendarticle.setText("删除");
                            middle_line.setVisibility(View.GONE);
                            tv_sendmedia.setVisibility(View.GONE);
                        } else if ("3".equals(item.getStatus())) {
                            if ("2".equals(item.getMediaType())) {//审核未通过，只可以删除
                                tv_sendarticle.setText("删除");
                                tv_sendmedia.setText("");
                                middle_line.setVisibility(View.GONE);
                                tv_sendmedia.setVisibility(View.GONE);
                            } else {
                                tv_sendarticle.setText("重新编辑");
                                tv_sendmedia.setText("删除");
                                middle_line.setVisibility(View.VISIBLE);
                                tv_sendmedia.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if ("1".equals(mCurrentClickitem.getIsTop())) {
                                tv_sendarticle.setText("取消置顶");
                            } else {
                                tv_sendarticle.setText("置顶");
                            }
                            tv_sendmedia.setText("删除");
                            middle_line.setVisibility(View.VISIBLE);
                            tv_sendmedia.setVisibility(View.VISIBLE);
                        }
                    }
                    // Other users' pages offer collect or uncollect plus report, regardless of the
                    // post's status.
                    if (type == PersonalMediaActivity.TYPE_OTHWERS) {// 他人
                        if ("1".equals(mCurrentClickitem.getIs_collect())) {//已收藏
                            tv_sendarticle.setText("取消收藏");
                        } else {
                            tv_sendarticle.setText("收藏");
                        }
                        tv_sendmedia.setText("举报");
                        middle_line.setVisibility(View.VISIBLE);
                        tv_sendmedia.setVisibility(View.VISIBLE);
                    }
                }

                // location[1] is the arrow's top edge on screen. Example: with a 2000 px screen
                // and a 450 px threshold, an arrow at y 1400 is above 1550, so the menu drops
                // down; an arrow at y 1700 opens upward.
                int[] location = new int[2];
                iv.getLocationOnScreen(location);
                if (location[1] < height - pop_down_threshold) {
                    // The background is set on every tap because the same layout serves both
                    // directions, each with its own drawable.
                    poplayout.setBackgroundResource(R.drawable.popview_media_1);
                    popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                            .setView(popview)
                            .enableBackgroundDark(true)
                            .setFocusable(true)
                            .setOutsideTouchable(true)
                            .create();
                    // Placed directly below the arrow and shifted 108 dp to its left.
                    popWindow.showAsDropDown(iv, -BaseUtil.dip2px(context, 108), 0);
                } else {

                    // Upward case: the popup is shown with a different background drawable on the
                    // same shared layout.
                    poplayout.setBackgroundResource(R.drawable.popview_media_down_1);
                    popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                            .setView(popview)
                            .enableBackgroundDark(true)
                            .setFocusable(true)
                            .setOutsideTouchable(true)
                            .create();
                    // A vertical offset of minus the arrow height plus the popup height lifts the
                    // window so it sits above the arrow; view here is the tapped arrow itself.
                    popWindow.showAsDropDown(view, -BaseUtil.dip2px(context, 108), -(iv.getHeight() +
                            popWindow.getHeight()));
                }

            }
        });

        TextView name = helper.getView(R.id.tv_name);
        TextView time = helper.getView(R.id.tv_time);
        TextView accounttype = helper.getView(R.id.tv_accounttype);
        RoundImageView avatar = helper.getView(R.id.iv_tx);
        // The avatar load uses the application context, so it does not depend on the Activity
        // still being alive, and icon_media covers both loading and failure.
        GlideApp.with(DingdingApplication.getmAppContext()).load(item.getAvatar()).placeholder(R.drawable.icon_media)
                .error(R.drawable.icon_media).into(avatar);
        TextView tvComment = helper.getView(R.id.tv_comment);
        TextView tvZan = helper.getView(R.id.tv_zan);
        final TextView tvShare = helper.getView(R.id.tv_share);

        name.setText(item.getUserName());
        time.setText(item.getArticleTime());
        // The author-name line is filled only for company media with a non-empty author name; it
        // is cleared otherwise so a recycled row keeps no stale name.
        if (bCompanyMedia) {
            if (TextUtils.isEmpty(item.getAuthor_name()))
                accounttype.setText("");
            else
                accounttype.setText(item.getAuthor_name());
        } else
            accounttype.setText("");
        // Counters are shown exactly as the strings the item holds, with no formatting.
        tvComment.setText(item.getCommentNum());
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iCommentClickListener.onClick(item);
            }
        });
        tvShare.setText(item.getShareNum());
        tvZan.setText(item.getPraiseNum());
        tvZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iOnLikeButtonClickListener.onClick(view, item);
            }
        });

        // Only the string "1" shows the top tag; any other value, including null, hides it.
        if ("1".equals(item.getIsTop())) {
            tvTop.setVisibility(View.VISIBLE);
        } else {
            tvTop.setVisibility(View.GONE);
        }
        // Default share handler; an "outlink" forward in the type 4 case replaces it later in this
        // same bind.
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iTransmitListener.onClick(item);
            }
        });
        // Both branches are needed because rows are recycled: a liked item gets the success icon
        // and red text, any other value gets the plain icon and grey text.
        if ("1".equals(item.getIs_praise())) {
            tvZan.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable
                    .icon_media_zan_success), null, null, null);
            tvZan.setTextColor(Color.parseColor("#F46E6E"));
        } else {
            tvZan.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_media_zan), null, null, null);
            tvZan.setTextColor(Color.parseColor("#888888"));
        }
        switch (item.getItemType()) {
            // Text-only rows set the styled title directly and never hide it, unlike
            // setMediaInfoTitle.
            case 5:
                TextView title = helper.getView(R.id.tv_title);
                title.setText(getSpannableString(item));
                break;
            case 1:
                setMediaInfoTitle(helper, item);
                ImageView oneImgIv = helper.getView(R.id.iv_right);
                if (item.getPic() != null && item.getPic().size() > 0) {
                    // Glide refuses to start a load tied to a destroyed Activity, so the picture
                    // is skipped instead of failing when the screen is already gone.
                    if (!((Activity) mContext).isDestroyed()) {
                        Glide.with(mContext).load(item.getPic().get(0)).apply
                            (mRequestOptions)
                            .into(oneImgIv);
                    }
                }
                break;
            case 3:
                setMediaInfoTitle(helper, item);
                ImageView bigImgIv = helper.getView(R.id.imageView1);
                if (item.getPic() != null && item.getPic().size() > 0) {
                    if (!((Activity) mContext).isDestroyed()) {
                        Glide.with(mContext).load(item.getPic().get(0)).apply
                            (mRequestOptions)
                            .into(bigImgIv);
                    }
                }
                break;
            case 2:
                setMediaInfoTitle(helper, item);
                ImageView imageView1 = helper.getView(R.id.imageView1);
                ImageView imageView2 = helper.getView(R.id.imageView2);
                ImageView imageView3 = helper.getView(R.id.imageView3);
                // Three or more pictures fill all three slots with the first three. Exactly two
                // fill the first two slots and make the third INVISIBLE, which keeps its space in
                // the layout.
                if (item.getPic() != null && item.getPic().size() >= 3) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageView2.setVisibility(View.VISIBLE);
                    imageView3.setVisibility(View.VISIBLE);
                    if (!((Activity) mContext).isDestroyed()) {
                        Glide.with(mContext).load(item.getPic().get(0)).apply(mRequestOptions).into(imageView1);
                        Glide.with(mContext).load(item.getPic().get(1)).apply(mRequestOptions).into(imageView2);
                        Glide.with(mContext).load(item.getPic().get(2)).apply(mRequestOptions).into(imageView3);
                    }
                } else if (item.getPic() != null && item.getPic().size() >= 2) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageView2.setVisibility(View.VISIBLE);
                    imageView3.setVisibility(View.INVISIBLE);
                    if (!((Activity) mContext).isDestroyed()) {
                        Glide.with(mContext).load(item.getPic().get(0)).apply(mRequestOptions).into(imageView1);
                        Glide.with(mContext).load(item.getPic().get(1)).apply(mRequestOptions).into(imageView2);
                    }
                }
                break;

            case 7:
                setMediaInfoTitle(helper, item);
                RelativeLayout rlBigPic = helper.getView(R.id.rl_big_pic);
                ImageView ivVideoPlay = helper.getView(R.id.video_play);
                RoundImageView ivBigPic = helper.getView(R.id.iv_big_pic);
                // The picture block shows only when there is at least one picture; the play icon
                // shows only when the item has a non-empty video URL.
                if (item.getPic().size() > 0) {
                    rlBigPic.setVisibility(View.VISIBLE);
                    // skipMemoryCache(false) keeps memory caching on, and AUTOMATIC lets Glide
                    // choose the disk cache strategy for this source.
                    GlideApp.with(DingdingApplication.getmAppContext()).load(item.getPic().get(0)).skipMemoryCache
                        (false).diskCacheStrategy
                        (DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.img_bg_mid).error(R.drawable
                        .img_bg_mid).into(ivBigPic);
                    if (!TextUtils.isEmpty(item.getVideo_url())) {
                        ivVideoPlay.setVisibility(View.VISIBLE);
                    } else {
                        ivVideoPlay.setVisibility(View.GONE);
                    }
                } else {
                    rlBigPic.setVisibility(View.GONE);
                }
                break;
            case 8:
                setMediaInfoTitle(helper, item);
                RecyclerView recyclerView = helper.getView(R.id.recyclerView);
                // Touches on the inner grid are passed to the row's own view, so a tap on the
                // pictures still reaches the row's touch handling.
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return helper.itemView.onTouchEvent(motionEvent);
                    }
                });
                // Three columns with vertical scrolling turned off, so the nested grid lays out
                // all its pictures and never scrolls on its own inside the list.
                GridLayoutManager manager = new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                recyclerView.setLayoutManager(manager);
                // A new adapter is set on each bind because every item carries its own picture
                // list.
                recyclerView.setAdapter(new DynamicPicAdapter(mContext, item.getPic(), true));
                break;

            case 4:
                LinearLayout contentlayout = helper.getView(R.id.contentlayout);
                final RelativeLayout layoutTransmit = helper.getView(R.id.layout_transmit);
                final TextView title1 = helper.getView(R.id.tv_title);
                final TextView zftitleTv = helper.getView(R.id.tv_zftitle);

                final ImageView zfimg = helper.getView(R.id.iv_right);

                title1.setText(item.getTitle());
                // "outlink" forwards carry a JSON content string; shareTitle, shareURL and
                // shareImageURL stay empty strings when a key is missing or parsing throws.
                if ("outlink".equals(item.getTransmitId())) {
                    String content = item.getContent();
                    String shareTitle = "";
                    String shareURL = "";
                    String shareImageURL = "";
                    try {
                        JSONObject jsonobject = new JSONObject(content);
                        if (jsonobject.has("shareTitle")) {
                            shareTitle = jsonobject.getString("shareTitle");
                        }
                        if (jsonobject.has("shareURL")) {
                            shareURL = jsonobject.getString("shareURL");
                        }
                        if (jsonobject.has("shareImageURL")) {
                            shareImageURL = jsonobject.getString("shareImageURL");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // External link text may wrap without limit, while in-app forwards below are
                    // capped at three lines.
                    zftitleTv.setMaxLines(Integer.MAX_VALUE);
                    ImageSpan imageSpan = new ImageSpan(DingdingApplication.getmAppContext(), R.drawable.icon_link,
                            ImageSpan.ALIGN_BASELINE);
                    // Example: a shareTitle of "News" gives a 9-character string. The colour span
                    // covers indices 4 to 9, and the image span swaps the "+" at index 4 for the
                    // link icon. With an empty title, the icon sits at index 0.
                    String linkStr = shareTitle + "+网页链接";
                    SpannableStringBuilder builder = new SpannableStringBuilder(linkStr);
                    builder.setSpan(new ForegroundColorSpan(0xFF698CCD), shareTitle.length(), linkStr.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(imageSpan, shareTitle.length(), shareTitle.length() + 1, Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                    zftitleTv.setText(builder);
                    zfimg.setVisibility(View.GONE);
                    // Copied into final locals so the anonymous listeners below can capture them.
                    final String finalShareURL = shareURL;
                    final String finalShareTitle = shareTitle;
                    final String finalShareImageURL = shareImageURL;
                    layoutTransmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (iTransmitAreaClickListener != null) {
                                iTransmitAreaClickListener.onClickLink(finalShareURL, finalShareTitle);
                            }
                        }
                    });
                    // Replaces the default share handler set earlier, so sharing this row shares
                    // the external link's title, URL and image.
                    tvShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iTransmitListener.onClickShareLink(finalShareURL, finalShareTitle, finalShareImageURL);
                        }
                    });
                } else {
                    // In-app forwards show the flow title in up to three lines. The flow image is
                    // shown only when it is non-empty and the Activity is alive; otherwise it is
                    // hidden.
                    zfimg.setVisibility(View.VISIBLE);
                    zftitleTv.setMaxLines(3);
                    zftitleTv.setText(item.getFlowTitle());
                    if (!TextUtils.isEmpty(item.getFlowImg()) && !((Activity) mContext).isDestroyed()) {
                        Glide.with(mContext).load(item.getFlowImg()).apply(mRequestOptions).into(zfimg);
                    } else {
                        zfimg.setVisibility(View.GONE);
                    }
                    layoutTransmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iTransmitAreaClickListener.onClick(item);
                        }
                    });
                }
                break;
            case 9:
                setZfInfo(helper, item);
                ImageView zfDynamicImg = helper.getView(R.id.iv_zf_dynamic_pic);
                // The flow image is preferred. Failing that, the item's first picture is used
                // unless it equals exactly the fixed prefix string that setZfInfo puts before
                // relative avatar paths. With neither, the image is hidden.
                if (!TextUtils.isEmpty(item.getFlowImg())) {
                    zfDynamicImg.setVisibility(View.VISIBLE);
                    Glide.with(DingdingApplication.getmAppContext()).load(item.getFlowImg()).apply
                        (mRequestOptions)
                        .into(zfDynamicImg);
                } else {
                    if (item.getPic().size() > 0 && !"https://media-bucket.example/".equals
                        (item.getPic().get(0))) {
                        zfDynamicImg.setVisibility(View.VISIBLE);
                        Glide.with(DingdingApplication.getmAppContext()).load(item.getPic().get
                            (0)).apply(mRequestOptions)
                            .into(zfDynamicImg);
                    } else {
                        zfDynamicImg.setVisibility(View.GONE);
                    }
                }
                break;
            case 10:
                setZfInfo(helper, item);
                RecyclerView zfRecyclerView = helper.getView(R.id.recyclerView);
                zfRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return helper.itemView.onTouchEvent(motionEvent);
                    }
                });
                GridLayoutManager zfManager = new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                zfRecyclerView.setLayoutManager(zfManager);
                // Same touch forwarding and non-scrolling three-column grid as type 8, but filled
                // by a different pictures adapter.
                zfRecyclerView.setAdapter(new MdeiaDynamicZfPicAdapter(mContext, item.getPic()));
                break;
        }
    }

    /**
     * The title is hidden only when the styled string is empty, which happens only when the status
     * adds no prefix and the title itself is empty.
     */
    private void setMediaInfoTitle(BaseViewHolder helper, MediaContent item) {
        TextView title = helper.getView(R.id.tv_title);
        SpannableString str = getSpannableString(item);
        if (!TextUtils.isEmpty(str)) {
            title.setVisibility(View.VISIBLE);
            title.setText(str);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the forwarded-author header used by types 9 and 10: name, abstract, approval badge,
     * avatar and flow title, plus a tap handler on the forwarded block.
     */
    private void setZfInfo(BaseViewHolder helper, final MediaContent item) {
        TextView title = helper.getView(R.id.tv_title);
        title.setText(item.getTitle());
        TextView zftitleTv = helper.getView(R.id.tv_zftitle);
        ImageView zfAtarImg = helper.getView(R.id.avatarIv);
        TextView nicknameTv = helper.getView(R.id.nicknameTv);
        TextView briefTv = helper.getView(R.id.briefTv);
        ImageView approve = helper.getView(R.id.iv_mediaaccount_isauth);


        nicknameTv.setText(item.getTransmit_user_name());
        briefTv.setText(item.getTransmit_user_abstract());

        LinearLayout mLayout = helper.getView(R.id.layout_transmit);
        //1  是认证用户
        if (1 == item.getTransmitIsapprove()) {
            // The badge shows only when the approval flag is the integer 1.
            approve.setVisibility(View.VISIBLE);
        } else {
            approve.setVisibility(View.GONE);
        }
        // An empty avatar path loads the default icon, and a path starting with "http" loads as
        // is. Any other path is treated as relative and gets the fixed prefix, so "u/5.png"
        // becomes that prefix followed by "u/5.png".
        if (TextUtils.isEmpty(item.getTransmit_user_img())) {
            GlideApp.with(DingdingApplication.getmAppContext()).load(R.drawable.icon_media).error(R.drawable
                    .icon_media)
                    .into(zfAtarImg);
        } else {
            if (item.getTransmit_user_img().startsWith("http")) {
                GlideApp.with(DingdingApplication.getmAppContext()).load(item.getTransmit_user_img())
                        .error(R.drawable.icon_media)
                        .into(zfAtarImg);
            } else {
                GlideApp.with(DingdingApplication.getmAppContext()).load("https://media-bucket.example/" + (item
                        .getTransmit_user_img())).error(R.drawable.icon_media).into(zfAtarImg);
            }
        }
        if (TextUtils.isEmpty(item.getFlowTitle())) {
            zftitleTv.setVisibility(View.GONE);
        } else {
            zftitleTv.setVisibility(View.VISIBLE);
            zftitleTv.setText(item.getFlowTitle());
        }
        // Taps on the forwarded block go to the transmit-area listener only when one has been set.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iTransmitAreaClickListener != null) {
                    iTransmitAreaClickListener.onClick(item);
                }
            }
        });
    }

    /**
     * Example: status "3" gives the 8-character prefix "[审核未通过] " before the title, and both spans
     * below cover indices 0 to 8, colouring that prefix and sizing it.
     */
    private SpannableString getSpannableString(MediaContent item) {
        String stringPrefix = "";
        if ("2".equals(item.getStatus())) {
            stringPrefix = "[审核中] ";
        } else if ("3".equals(item.getStatus())) {
            stringPrefix = "[审核未通过] ";
        } else if ("4".equals(item.getStatus())) {
            stringPrefix = "[已下线] ";
        }
        SpannableString spanString = new SpannableString(stringPrefix + item.getTitle());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF7C7C"));
        // For any status other than "2", "3" or "4" the prefix is empty, so both spans cover 0 to
        // 0 and the title is left unstyled.
        spanString.setSpan(span, 0, stringPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan takes pixels by default, so 14 dp is converted first.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(BaseUtil.dip2px(mContext, 14));
        spanString.setSpan(ass, 0, stringPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Inflated once and shared by all rows; both labels get the same handler, because what they do
     * depends only on their current text.
     */
    private void initPopView(final Context context) {
        popview = LayoutInflater.from(context).inflate(R.layout.popview_media, null);
        poplayout = popview.findViewById(R.id.poplayout);
        tv_sendarticle = popview.findViewById(R.id.tv_sendarticle);
        middle_line = popview.findViewById(R.id.middle_line);
        tv_sendmedia = popview.findViewById(R.id.tv_sendmedia);
        tv_sendarticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click type is set first so the listener receives an item that is already
                // tagged, and the popup is dismissed only afterwards.
                setCurrentClicktype(view);
                iOnPopviewClickListener.onClick(mCurrentClickitem);
                popWindow.dissmiss();
            }
        });
        tv_sendmedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentClicktype(view);
                iOnPopviewClickListener.onClick(mCurrentClickitem);
                popWindow.dissmiss();
            }
        });
    }

    /**
     * Maps label text back to a click type, so these strings must exactly match the labels the
     * arrow handler sets. Pin and unpin share 1, and collect and uncollect share 3. Any other
     * text, such as an empty label, leaves the click type unchanged.
     */
    private void setCurrentClicktype(View textView) {
        String text = ((TextView) textView).getText().toString();
        if ("置顶".equals(text) || "取消置顶".equals(text)) {
            mCurrentClickitem.setClicktype(1);
        } else if ("收藏".equals(text) || "取消收藏".equals(text)) {
            mCurrentClickitem.setClicktype(3);
        } else if ("删除".equals(text)) {
            mCurrentClickitem.setClicktype(2);
        } else if ("举报".equals(text)) {
            mCurrentClickitem.setClicktype(4);
        } else if ("重新编辑".equals(text)) {
            mCurrentClickitem.setClicktype(5);
        }
    }

}
