/*
 * Binds a feed of news entries into a RecyclerView list, choosing a row layout from each entry's
 * item type code and filling in its separator line, title, source, time, view count, pictures and
 * click handlers. convert draws each row, and setMediaInfo adds the author header for the two
 * media row types. A row's close button opens one of two popup views that are inflated once in
 * initView and reused. The popup lists reason tags held in the shared taglist and shown through a
 * fresh CloseTagAdapter. Confirming the popup removes the entry from data, notifies the list, and
 * reports the tags and entry id to the no-interest listener. Small pictures go through Universal
 * Image Loader with options built from each view's measured size, and large ones go through Glide.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.InfoNews;
import org.lanvavo.dingwork.interface2.InoInterestListener;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.RoundedCenterBitmapDisplayer;
import org.lanvavo.dingwork.util.TimeUtil;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.CustomPopWindow;
import org.lanvavo.dingwork.view.MyRoundImageView;
import org.lanvavo.dingwork.view.RoundImageView;

import xtom.frame.util.PreferenceUtil;

/**
 * The base multi-item adapter picks a layout from each bean's item type. Codes 0 to 6 are
 * registered in the constructor, and rows of code 4 are the city-choice rows.
 */
public class NewsAdapter extends BaseMultiItemQuickAdapter<InfoNews.DataBeanX.DataBean, BaseViewHolder> {
    /**
     * Screen height in pixels. closeItemListener compares the touched button's screen y with half
     * of it to decide whether the popup opens below or above the button.
     */
    private int screenheight;
    /**
     * Modes for the type field. Only SEARCH changes anything: it turns on keyword colouring of
     * titles in convert.
     */
    public static int INDEX = 0x01;//首页
    public static int SEARCH = 0x02;//搜索
    public int type = INDEX;
    private int popviewheight;
    /**
     * Popup content shown below the close button when the button sits in the upper half of the
     * screen.
     */
    private View view;
    /**
     * Popup content shown above the close button when the button sits in the lower half of the
     * screen.
     */
    private View view_down;
    /**
     * The most recently created popup. Its confirm button dismisses it.
     */
    private CustomPopWindow popWindow;
    /**
     * Compared with a fixed tab label in convert to choose between the two TimeUtil time formats.
     */
    private String tabName;

    /**
     * The same list handed to the base adapter, so removing from it here also changes what the
     * base adapter shows. closeItemListener reads it by position and removes from it.
     */
    private List<InfoNews.DataBeanX.DataBean> data;
    RecyclerView rv_grid1;
    RecyclerView rv_grid2;
    /**
     * The tag adapter created by the latest close click. The confirm handler passes its data to
     * the no-interest listener.
     */
    CloseTagAdapter adapter;
    /**
     * Backing list for every CloseTagAdapter. It is cleared and refilled on each close click, so
     * only the latest popup's tags are valid.
     */
    private List<Tag> taglist = new ArrayList<>();
    private InoInterestListener inoInterestListener;
    private Context mContext;

    /**
     * Rounded thumbnail options. Row type 1 replaces this with options sized to its image view.
     */
    private DisplayImageOptions options1;

    private DisplayImageOptions options2;
    /**
     * Unbuilt builder shared by getOptionNewPlayer. Each call sets a new displayer on it before
     * building.
     */
    private DisplayImageOptions.Builder optionsBuilder;

    /**
     * Avatar options used by setMediaInfo, with the same placeholder for loading, failure and an
     * empty URI.
     */
    private DisplayImageOptions options3;
    private View.OnClickListener itemOnClickListener;
    private View.OnClickListener clickAttentionListener;
    private View.OnClickListener cityChoiceListner;

    /**
     * Registers one layout per item type code, with code 0 reusing the type 3 layout. initView
     * runs last because it needs mContext.
     */
    public NewsAdapter(List<InfoNews.DataBeanX.DataBean> data, Context context) {
        super(data);
        this.data = data;
        this.mContext = context;
        addItemType(1, R.layout.item_info_type1);
        addItemType(2, R.layout.item_info_type2);
        addItemType(3, R.layout.item_info_type3);
        addItemType(4, R.layout.item_info_type4);
        addItemType(6, R.layout.item_info_media_big_pic);//自媒体大图
        addItemType(5, R.layout.item_info_media_mul_pic);//自媒体多图
        addItemType(0, R.layout.item_info_type3);
        initView();
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNointerestListener(InoInterestListener inoInterestListener) {
        this.inoInterestListener = inoInterestListener;
    }

    public void setItemOnClickListener(View.OnClickListener onClickListener) {
        this.itemOnClickListener = onClickListener;
    }

    public void setItemOnClickAttentionListener(View.OnClickListener onclickAttentionListener) {
        this.clickAttentionListener = onclickAttentionListener;
    }

    public void setCityChoiceListener(View.OnClickListener onCityChoiceListner) {
        this.cityChoiceListner = onCityChoiceListner;
    }

    /**
     * Inflates both popup views with a null parent, so they are built once per adapter and shared
     * by every close click.
     */
    private void initView() {
        screenheight = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_info_close, null);
        view_down = LayoutInflater.from(mContext).inflate(R.layout.popwindow_info_close2, null);
        rv_grid1 = (RecyclerView) view.findViewById(R.id.rv_grid);
        rv_grid2 = (RecyclerView) view_down.findViewById(R.id.rv_grid);
        setListAdapter(rv_grid1);
        setListAdapter(rv_grid2);

        // Kept unbuilt, without a displayer, so getOptionNewPlayer can add a size-dependent
        // displayer each time.
        optionsBuilder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_bg_small)      // resource or drawable
                .showImageForEmptyUri(R.drawable.img_bg_small)    // resource or drawable
                .showImageOnFail(R.drawable.img_bg_small)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true);

        // Built with a fixed second displayer argument of 2. getOptionNewPlayer passes the real
        // width-to-height ratio of the view in that position instead.
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_bg_small)      // resource or drawable
                .showImageForEmptyUri(R.drawable.img_bg_small)    // resource or drawable
                .showImageOnFail(R.drawable.img_bg_small)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedCenterBitmapDisplayer(6, 2))
                .build();

        // Unlike the other option sets, this one sets no image for an empty URI.
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_bg_mid)      // resource or drawable
                .showImageOnFail(R.drawable.img_bg_mid)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
                .build();

        options3 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_media)      // resource or drawable
                .showImageOnFail(R.drawable.icon_media)    // resource or drawable
                .showImageForEmptyUri(R.drawable.icon_media)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    /**
     * Only sets a two-column grid. The tag adapter is attached later, on each close click.
     */
    private void setListAdapter(RecyclerView view) {
        view.setLayoutManager(new GridLayoutManager(mContext, 2));
    }

    /**
     * Called for every bind of a row. Holders are reused between rows, so each branch sets
     * visibility both ways rather than only showing views.
     */
    @Override
    protected void convert(final BaseViewHolder holder, final InfoNews.DataBeanX.DataBean bean) {
        final InfoNews.DataBeanX.DataBean data = bean;

        // City-choice rows return here, before any of the shared views below are looked up, and
        // get only the city listener.
        if (holder.getItemViewType() == 4) {
            holder.itemView.setOnClickListener(cityChoiceListner);
            return;
        }

        // The separator is hidden on the first row and on any row right after a city-choice row.
        // Otherwise its height and margins depend on the previous row's type.
        View topLine = holder.getView(R.id.top_line);
        if (holder.getAdapterPosition() == 0) {
            topLine.setVisibility(View.GONE);
        } else if (4 == this.getItemViewType(holder.getAdapterPosition() - 1)) {
            topLine.setVisibility(View.GONE);
        } else {
            topLine.setVisibility(View.VISIBLE);
            // Media rows get a 6dp full-width separator after a plain news row (types 0 to 3), and
            // a 1dp separator inset 14dp on each side otherwise. For example, type 5 after type 2
            // gets 6dp with no margins, and type 5 after type 6 gets 1dp with 14dp margins.
            if (holder.getItemViewType() == 6
                    || holder.getItemViewType() == 5) {
                // The cast matches the parent layout of the top line in each row layout:
                // LinearLayout for the media rows here, RelativeLayout for type 1 and
                // ConstraintLayout for the rest.
                LinearLayout.LayoutParams topLineParams = (LinearLayout.LayoutParams) topLine.getLayoutParams();
                if (0 == this.getItemViewType(holder.getAdapterPosition() - 1) ||
                        1 == this.getItemViewType(holder.getAdapterPosition() - 1) ||
                        3 == this.getItemViewType(holder.getAdapterPosition() - 1) ||
                        2 == this.getItemViewType(holder.getAdapterPosition() - 1)) {
                    topLineParams.height = UIUtils.dip2Px(6);
                    topLineParams.leftMargin = UIUtils.dip2Px(0);
                    topLineParams.rightMargin = UIUtils.dip2Px(0);
                } else {
                    topLineParams.height = UIUtils.dip2Px(1);
                    topLineParams.leftMargin = UIUtils.dip2Px(14);
                    topLineParams.rightMargin = UIUtils.dip2Px(14);
                }
                topLine.setLayoutParams(topLineParams);
            } else if (holder.getItemViewType() == 1) {
                RelativeLayout.LayoutParams topLineParams = (RelativeLayout.LayoutParams) topLine.getLayoutParams();
                if (6 == this.getItemViewType(holder.getAdapterPosition() - 1) ||
                        5 == this.getItemViewType(holder.getAdapterPosition() - 1)) {
                    topLineParams.height = UIUtils.dip2Px(6);
                    topLineParams.leftMargin = UIUtils.dip2Px(0);
                    topLineParams.rightMargin = UIUtils.dip2Px(0);
                } else {
                    topLineParams.height = UIUtils.dip2Px(1);
                    topLineParams.leftMargin = UIUtils.dip2Px(14);
                    topLineParams.rightMargin = UIUtils.dip2Px(14);
                }
                topLine.setLayoutParams(topLineParams);
            } else {
                ConstraintLayout.LayoutParams topLineParams = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
                if (6 == this.getItemViewType(holder.getAdapterPosition() - 1) ||
                        5 == this.getItemViewType(holder.getAdapterPosition() - 1)) {
                    topLineParams.height = UIUtils.dip2Px(6);
                    topLineParams.leftMargin = UIUtils.dip2Px(0);
                    topLineParams.rightMargin = UIUtils.dip2Px(0);
                } else {
                    topLineParams.height = UIUtils.dip2Px(1);
                    topLineParams.leftMargin = UIUtils.dip2Px(14);
                    topLineParams.rightMargin = UIUtils.dip2Px(14);
                }
                topLine.setLayoutParams(topLineParams);
            }
        }


        // Some layouts lack some of these views, so iv_top, from and browsetext are null-checked
        // before use.
        final ImageView iv_close = (ImageView) holder.getView(R.id.iv_close);
        TextView from = (TextView) holder.getView(R.id.tv_from);
        TextView time = (TextView) holder.getView(R.id.tv_time);
        TextView browsetext = (TextView) holder.getView(R.id.tv_browsecount);
        TextView title = (TextView) holder.getView(R.id.tv_title);
        ImageView iv_top = (ImageView) holder.getView(R.id.iv_top);
        if (iv_top != null) {
            if (data.isTop()) {
                iv_top.setVisibility(View.VISIBLE);
            } else {
                iv_top.setVisibility(View.GONE);
            }
        }
        // A stored boolean keyed by the entry id greys the title, for example for an entry already
        // opened.
        if (PreferenceUtil.getBoolean2(mContext, data.getId())) {
            title.setTextColor(Color.parseColor("#AAAAAA"));
        } else {
            title.setTextColor(Color.parseColor("#333333"));
        }

        switch (holder.getItemViewType()) {
            case 1:
                final ImageView iv_right = (ImageView) holder.getView(R.id.iv_right);
                // The row's holder is stored on the close button so closeItemListener can find the
                // entry in data by the row's position at the touch.
                iv_close.setTag(R.id.index, holder);
                iv_close.setOnClickListener(closeItemListener);
                iv_right.setVisibility(View.VISIBLE);
                // Posted to the view's queue so it runs later on the UI thread, when the view has
                // normally been measured and getOptionNewPlayer can read its size.
                iv_right.post(new Runnable() {
                    @Override
                    public void run() {
                        // This overwrites the shared options1 field with options built for this
                        // view.
                        options1 = getOptionNewPlayer(iv_right);
                        ImageLoader.getInstance().displayImage(data.getPic().get(0), iv_right, options1, null);
                    }
                });
                break;
            case 2:
                iv_close.setTag(R.id.index, holder);
                iv_close.setOnClickListener(closeItemListener);
                final MyRoundImageView iv1 = (MyRoundImageView) holder.getView(R.id.imageView1);
                final MyRoundImageView iv2 = (MyRoundImageView) holder.getView(R.id.imageView2);
                final MyRoundImageView iv3 = (MyRoundImageView) holder.getView(R.id.imageView3);

                // With three or more pictures, the first three are shown. With exactly two, the
                // third slot is INVISIBLE. With fewer than two, all three slots are GONE. For
                // example, a list of five shows entries 0 to 2.
                if (data.getPic().size() >= 3) {
                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.VISIBLE);
                    iv3.setVisibility(View.VISIBLE);
                    iv1.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(data.getPic().get(0), iv1, getOptionNewPlayer(iv1), null);
                        }
                    });
                    iv2.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(data.getPic().get(1), iv2, getOptionNewPlayer(iv2), null);
                        }
                    });
                    iv3.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(data.getPic().get(2), iv3, getOptionNewPlayer(iv3), null);
                        }
                    });
                } else if (data.getPic().size() >= 2) {
                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.VISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv1.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(data.getPic().get(0), iv1, getOptionNewPlayer(iv1), null);
                        }
                    });
                    iv2.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(data.getPic().get(1), iv2, getOptionNewPlayer(iv2), null);
                        }
                    });
                } else {
                    iv1.setVisibility(View.GONE);
                    iv2.setVisibility(View.GONE);
                    iv3.setVisibility(View.GONE);
                }
                break;
            case 3:

                iv_close.setTag(R.id.index, holder);
                iv_close.setOnClickListener(closeItemListener);
                ImageView iv_big = (ImageView) holder.getView(R.id.imageView1);
                ImageView iv_video = (ImageView) holder.getView(R.id.imageView5);
                // Type 3 shows one big picture through Glide with the application context, and
                // shows the video overlay with it. Both are hidden when there is no picture.
                if (data.getPic().size() > 0) {
                    GlideApp.with(DingdingApplication.getmAppContext()).load(data.getPic().get(0))
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.img_bg_mid)
                            .error(R.drawable.img_bg_mid)
                            .into(iv_big);
                    iv_big.setVisibility(View.VISIBLE);
                    iv_video.setVisibility(View.VISIBLE);
                } else {
                    iv_big.setVisibility(View.GONE);
                    iv_video.setVisibility(View.GONE);
                }
                break;
            // Media big-picture row: a picture, if present, replaces the text body. The play icon
            // shows when the entry's type is "video" or it has a non-empty video URL.
            case 6://自媒体大图
                iv_close.setTag(R.id.index, holder);
                iv_close.setOnClickListener(closeItemListener);
                setMediaInfo(holder, data);
                TextView content = (TextView) holder.getView(R.id.tv_content);
                RelativeLayout rl_bigpic = (RelativeLayout) holder.getView(R.id.rl_big_pic);
                ImageView video_play = (ImageView) holder.getView(R.id.video_play);
                ImageView iv_big_pic = (ImageView) holder.getView(R.id.iv_big_pic);
                // The body text follows the same grey rule as the title.
                if (PreferenceUtil.getBoolean2(mContext, data.getId())) {
                    content.setTextColor(Color.parseColor("#AAAAAA"));
                } else {
                    content.setTextColor(Color.parseColor("#333333"));
                }
                if (data.getPic().size() > 0) {
                    rl_bigpic.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                    GlideApp.with(DingdingApplication.getmAppContext()).load(data.getPic().get(0))
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.img_bg_mid)
                            .error(R.drawable.img_bg_mid).into(iv_big_pic);
                    if ("video".equals(data.getType()) ||
                            !TextUtils.isEmpty(data.getVideo_url())) {
                        video_play.setVisibility(View.VISIBLE);
                    } else {
                        video_play.setVisibility(View.GONE);
                    }
                } else {
                    content.setVisibility(View.VISIBLE);
                    rl_bigpic.setVisibility(View.GONE);
                    content.setText(data.getContent());
                }
                break;
            case 5://自媒体多图
                iv_close.setTag(R.id.index, holder);
                iv_close.setOnClickListener(closeItemListener);
                setMediaInfo(holder, data);
                RecyclerView recyclerview = (RecyclerView) holder.getView(R.id.recyclerView);
                // A new grid is set on every bind. Vertical scrolling is turned off so the picture
                // grid scrolls with the outer list instead of on its own.
                recyclerview.setLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                DynamicPicAdapter picAdapter;
                // Media type 4 hands over the full picture list with the flag set. Otherwise,
                // entries past the third are removed from the bean's own list, from the end
                // backwards. For example, five pictures lose indices 4 and 3, and the bean keeps
                // only three from then on.
                if (4 == (data.getMedia_type())) {
                    picAdapter = new DynamicPicAdapter(mContext, data.getPic(), true);
                } else {
                    if (data.getPic() != null && data.getPic().size() > 3) {
                        for (int i = data.getPic().size() - 1; i > 2; i--) {
                            data.getPic().remove(i);
                        }
                    }
                    picAdapter = new DynamicPicAdapter(mContext, data.getPic(), false);
                }
                recyclerview.setAdapter(picAdapter);
                break;
            // Type 0 uses the type 3 layout with both images hidden, so it shows text only.
            case 0:

                iv_close.setTag(R.id.index, holder);
                iv_close.setOnClickListener(closeItemListener);
                ImageView imageView1 = (ImageView) holder.getView(R.id.imageView1);
                ImageView imageView5 = (ImageView) holder.getView(R.id.imageView5);
                imageView5.setVisibility(View.GONE);
                imageView1.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // style stays null when the title is empty, and that skips the search colouring further
        // down.
        SpannableStringBuilder style = null;
        if (!TextUtils.isEmpty(data.getTitle())) {
            style = new SpannableStringBuilder(data.getTitle());
            title.setText(data.getTitle());
            title.setVisibility(View.VISIBLE);
            // Pinned media rows get a two-character prefix whose first character is covered by the
            // pin icon span (range 0 to 1). The space separates the icon from the title.
            if ((holder.getItemViewType() == 6 ||
                    holder.getItemViewType() == 5) &&
                    data.isTop()) {
                ImageSpan img = new ImageSpan(DingdingApplication.getmAppContext(), R.drawable.icon_toptext1, ImageSpan.ALIGN_BOTTOM);
                String topdesc = "顶 ";
                style = new SpannableStringBuilder(topdesc + data.getTitle());
                style.setSpan(img, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); //设置指定位置图片

                title.setText(style);
            }
        } else {
            title.setVisibility(View.GONE);
        }
        if (from != null) {
            from.setText(data.getInfo_platform());
        }
        // createtime is in seconds and is multiplied by 1000L for Date. The long literal keeps the
        // product from overflowing int. For example, 1500000000 becomes 1500000000000 ms.
        if ("关注".equals(tabName)) {
            time.setText(TimeUtil.getTimeFormatText2(new Date(data.getCreatetime() * 1000L)));
        } else {
            time.setText(TimeUtil.getTimeFormatText(new Date(data.getCreatetime() * 1000L)));
        }
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_browsecount);
        if (browsetext != null) {
            browsetext.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            browsetext.setCompoundDrawablePadding(BaseUtil.dip2px(mContext, 6));
            // Appending "" makes the count a String, so setText never treats it as a resource id.
            browsetext.setText(data.getView() + "");
        }
        // In search mode, every literal occurrence of each title tag is coloured with appcolor.
        // Matches are found in style and applied to a copy of it, so offsets still line up when
        // the pin prefix is present. For example, the title "ab ab" with tag "ab" gets spans 0–2
        // and 3–5.
        if (type == SEARCH) {
            if (style != null) {
                String[] tags = data.getTitle_tags();
                SpannableStringBuilder builder = new SpannableStringBuilder(style);
                if (builder.length() > 0) {
                    for (int i = 0; i < tags.length; i++) {
                        String key_red = tags[i];
                        // keywords are matched literally, not as regular expressions
                        Pattern redPattern = Pattern.compile(Pattern.quote(key_red));
                        Matcher redMatcher = redPattern.matcher(style);
                        while (redMatcher.find()) {
                            ForegroundColorSpan redSapn = new ForegroundColorSpan(
                                    mContext.getResources().getColor(R.color.appcolor));
                            builder.setSpan(redSapn, redMatcher.start(), redMatcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                title.setText(builder);
            }
        }
        // The bean is stored as the row's plain tag, so the shared item listener can tell which
        // entry was tapped.
        if (itemOnClickListener != null) {
            holder.itemView.setTag(data);
            holder.itemView.setOnClickListener(itemOnClickListener);
        }
    }

    /**
     * Fills the author header of media rows: avatar, approval badge with company label, name, and
     * follow button. The avatar and name also get a click listener that opens the author's page.
     */
    private void setMediaInfo(BaseViewHolder holder, InfoNews.DataBeanX.DataBean data) {
        RoundImageView imageView = (RoundImageView) holder.getView(R.id.iv_mediaaccount_avatar);
        ImageView is_auth = (ImageView) holder.getView(R.id.iv_mediaaccount_isauth);
        TextView tv_name = (TextView) holder.getView(R.id.tv_media_name);
        TextView is_attention = (TextView) holder.getView(R.id.tv_has_attention);
        TextView tv_auth_name = (TextView) holder.getView(R.id.tv_media_authname);
        ImageLoader.getInstance().displayImage(data.getUser_avtar(), imageView, options3, null);
        // An approval value of 1 shows the badge. The company name, with a fixed suffix, is shown
        // only when it is non-empty.
        if (1 == data.getIs_approve()) {
            is_auth.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.getApprove_company_name())) {
                tv_auth_name.setText(data.getApprove_company_name() + "官方账号");
            } else {
                tv_auth_name.setText("");
            }
        } else {
            is_auth.setVisibility(View.GONE);
            tv_auth_name.setText("");
        }
        tv_name.setText(data.getAuthor());
        // Attention values 1 and 2 both show the followed state in grey, and any other value shows
        // the follow label in teal. In both cases the bean goes on the button for the shared
        // listener.
        if (1 == data.getAttention() || 2 == data.getAttention()) {
            is_attention.setText("已关注");
            is_attention.setTextColor(0xffaaaaaa);
            if (clickAttentionListener != null) {
                is_attention.setTag(data);
                is_attention.setOnClickListener(clickAttentionListener);
            }
        } else {
            is_attention.setText("关注");
            is_attention.setTextColor(0xff2dc4b9);
            if (clickAttentionListener != null) {
                is_attention.setTag(data);
                is_attention.setOnClickListener(clickAttentionListener);
            }
        }
        // The bean is stored under R.id.TAG, where mediaAvatarListener reads it back.
        imageView.setTag(R.id.TAG, data);
        tv_name.setTag(R.id.TAG, data);
        imageView.setOnClickListener(mediaAvatarListener);
        tv_name.setOnClickListener(mediaAvatarListener);
    }

    /**
     * Entry ids containing "c-" open the business media page with the author id. Any other id
     * opens the personal page, in own mode when the author id equals the stored user id and in
     * others mode otherwise.
     */
    private View.OnClickListener mediaAvatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InfoNews.DataBeanX.DataBean data =
                    (InfoNews.DataBeanX.DataBean) v.getTag(R.id.TAG);
            if (data.getId() != null && data.getId().contains("c-")) {
                String businessId = data.getAuthor_id();
                Intent intent = new Intent(mContext,
                        PersonalMediaActivity.class);
                intent.putExtra("isBusinessMedia", true);
                intent.putExtra("businessId", businessId);

                mContext.startActivity(intent);
            } else {
                String userid = data.getAuthor_id();
                Intent intent = new Intent(mContext, PersonalMediaActivity.class);
                if (userid.equals(PreferenceUtil.getString2(mContext, "userId"))) {
                    mContext.startActivity(
                            intent.putExtra("userid", userid).putExtra("type", PersonalMediaActivity.TYPE_OWN));//看自己
                } else {
                    mContext.startActivity(
                            intent.putExtra("userid", userid).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));//看别人
                }
            }
        }
    };

    /**
     * Builds the reason tags for the tapped row and shows the popup on whichever side of the
     * button has room. The confirm button then removes the row.
     */
    private View.OnClickListener closeItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's position at the touch counts the header (the recommended accounts) when
            // there is one, even one added after the row was drawn; data is indexed without it.
            final int position = ((BaseViewHolder) view.getTag(R.id.index)).getAdapterPosition() - getHeaderLayoutCount();
            // Three fixed reasons come first, followed by at most three of the entry's own tags.
            // For example, five entry tags give six entries in total.
            List<String> tags = data.get(position).getTags();
            String author = data.get(position).getAuthor();
            final String id = data.get(position).getId();
            taglist.clear();

            taglist.add(new Tag("标题党"));
            taglist.add(new Tag("内容质量差"));
            taglist.add(new Tag("拉黑作者"));
            for (int i = 0; i < (tags.size() > 3 ? 3 : tags.size()); i++) {
                taglist.add(new Tag(tags.get(i)));
            }

            // For example, with a screen height of 1920 and a button at y 800, the popup opens
            // below the button using view. At y 1200 it opens above the button using view_down.
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            final TextView tv_nointerest;
            if (location[1] < screenheight / 2) {
                tv_nointerest = (TextView) NewsAdapter.this.view.findViewById(R.id.tv_nointerest);
                tv_nointerest.setText("不感兴趣");
                // A new tag adapter is created over the shared taglist on every click, so each
                // popup shows the freshly filled tags.
                adapter = new CloseTagAdapter(tv_nointerest);
                rv_grid1.setAdapter(adapter);
                // The size arguments -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout
                // constants.
                popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                        .setView(NewsAdapter.this.view)
                        .size(-1, -2)// 显示大小
                        .enableBackgroundDark(true)
                        .setFocusable(true)// 是否获取焦点
                        .setOutsideTouchable(true)// 是否PopupWindow 以外触摸dissmiss
                        .create();
                // The x offset of minus getLeft shifts the popup back to the left edge of the
                // button's parent, so the full-width popup lines up with the row.
                popWindow.showAsDropDown(view, -view.getLeft(), 0);
                ImageView iv_sanjiao = (ImageView) NewsAdapter.this.view.findViewById(R.id.iv_sanjiao);
                RelativeLayout.LayoutParams linearparams =
                        (RelativeLayout.LayoutParams) iv_sanjiao.getLayoutParams();
                // The arrow is moved to sit under the button: its left margin is the button's left
                // minus 20dp.
                linearparams.leftMargin = view.getLeft() -
                        BaseUtil.dip2px(mContext, 20);
                iv_sanjiao.setLayoutParams(linearparams);
            } else {
                tv_nointerest = (TextView) view_down.findViewById(R.id.tv_nointerest);
                adapter = new CloseTagAdapter(tv_nointerest);
                tv_nointerest.setText("不感兴趣");
                rv_grid2.setAdapter(adapter);
                popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                        .setView(NewsAdapter.this.view_down)
                        .size(-1, -2)// 显示大小
                        .enableBackgroundDark(true)
                        .setFocusable(true)// 是否获取焦点
                        .setOutsideTouchable(true)// 是否PopupWindow 以外触摸dissmiss
                        .create();
                // The y offset lifts the popup by the button's height plus the popup's height, so
                // it sits above the button instead of below it.
                popWindow.showAsDropDown(view, 0,
                        -(view.getHeight() + popWindow.getHeight()));
                ImageView iv_sanjiao = (ImageView) view_down.findViewById(R.id.iv_sanjiao);
                RelativeLayout.LayoutParams linearparams =
                        (RelativeLayout.LayoutParams) iv_sanjiao.getLayoutParams();
                linearparams.leftMargin = view.getLeft()
                        - BaseUtil.dip2px(mContext, 20);
                iv_sanjiao.setLayoutParams(linearparams);
            }
            // Confirm uses the position captured when the popup opened. The removal is notified at
            // that position plus the header count. Later rows get a range change so they rebind
            // with new positions, which is skipped when the last entry was removed. Then the
            // listener receives every tag with its selection flag, plus the entry id.
            tv_nointerest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //移除Item
                    data.remove(position);
                    notifyItemRemoved(position + getHeaderLayoutCount());
                    //刷新被删除数据，以及其后面的数据
                    if (position != data.size()) {
                        notifyItemRangeChanged(position + getHeaderLayoutCount(), data.size() - position);
                    }
                    inoInterestListener.onNoInterest(adapter.getData(), id);
                    popWindow.dissmiss();
                }
            });
        }
    };


    /**
     * Shows the shared taglist as toggle chips. The confirm button's label switches to the confirm
     * text while any chip is selected.
     */
    private class CloseTagAdapter extends BaseQuickAdapter<Tag, BaseViewHolder> {


        TextView tv_nointerest;

        public CloseTagAdapter(TextView textView) {
            // Backed by the outer taglist, so the confirm handler reads the same Tag objects whose
            // flags this adapter sets.
            super(R.layout.item_rv_pop_infoclose, taglist);
            this.tv_nointerest = textView;
        }

        @Override
        protected void convert(BaseViewHolder helper, final Tag item) {

            final TextView tv_content = (TextView) helper.getView(R.id.tv_content);
            tv_content.setText(item.getTagString());
            tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection is kept both on the view and on the Tag, because only the Tag's
                    // flag reaches the no-interest listener.
                    boolean selected = tv_content.isSelected();
                    if (selected) {
                        tv_content.setSelected(false);
                        item.setSelected(false);
                    } else {
                        tv_content.setSelected(true);
                        item.setSelected(true);
                    }
                    // The label is reset for each unselected entry until a selected one is found.
                    // The end result is the confirm text if any tag is selected and the
                    // no-interest text otherwise.
                    List<Tag> data = getData();
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isSelected) {
                            tv_nointerest.setText("确定");
                            break;
                        } else {
                            tv_nointerest.setText("不感兴趣");
                        }
                    }
                }
            });
        }
    }

    /**
     * 不感兴趣Item的bean类
     */
    public class Tag {
        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getTagString() {
            return tagString;
        }

        public void setTagString(String tagString) {
            this.tagString = tagString;
        }

        /**
         * Reason text, plus whether the user picked it in the popup. The flag starts false for
         * each new Tag.
         */
        private String tagString;
        private boolean isSelected;

        public Tag(String tagString) {
            this.tagString = tagString;
        }
    }

    /**
     * Builds options whose displayer gets the view's width-to-height ratio, for example 1.5 for a
     * 300×200 view. The division is in float, so a zero height gives an infinite or NaN ratio
     * rather than an exception. Each call also changes the shared builder's displayer.
     */
    private DisplayImageOptions getOptionNewPlayer(ImageView imageView) {
        int imgWidth = imageView.getWidth();
        int imgHeight = imageView.getHeight();
        float ratio = imgWidth * (float) 1 / imgHeight;
        DisplayImageOptions options1 = optionsBuilder.displayer(new RoundedCenterBitmapDisplayer(6, ratio)).build();
        return options1;
    }

}
