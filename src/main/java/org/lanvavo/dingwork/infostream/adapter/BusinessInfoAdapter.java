/*
 * Feeds a RecyclerView with business records, optionally preceded by one header row that shows up
 * to four hot words in a nested horizontal list. getItemViewType routes each record either to a
 * company card (isCompany equals 1) or to a product card with no, one or three pictures, judged
 * from the comma-separated img field. onCreateViewHolder inflates the layout for that type and
 * onBindViewHolder fills it. When the header is on, every data lookup subtracts one from the
 * adapter position. searchType and keyword pick which text gets highlighted, and clicks go to
 * listeners set from outside, with the bound record or word stored as the view's tag.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.flexbox.FlexboxLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.entity.BusinessInfo;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.RoundImageView;

/**
 * The adapter is not parameterised, so onBindViewHolder tells holders apart with instanceof checks
 * and casts them to the concrete holder classes below.
 */
public class BusinessInfoAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType. TYPE_TITLE is used only for position 0 when the
     * header is shown.
     */
    static final int TYPE_NORMAL = 0;
    static final int TYPE_TITLE = 1;
    static final int TYPE_NO_PIC = 2;
    static final int TYPE_ONE_PIC = 3;
    static final int TYPE_THREE_PIC = 4;

    Context context;
    /**
     * Replaced by reference in the constructor and the setters and may become null. getItemCount
     * covers null, so binding never reaches a data row in that case.
     */
    List<BusinessInfo> datas = new ArrayList<>();
    /**
     * Passed to a new HotWordAdapter each time the header row is bound, so a later setHotWords
     * shows up after the rebind.
     */
    List<String> hotWords = new ArrayList<>();

    /**
     * Fixed at construction. When true, every adapter position is one higher than its index in
     * datas.
     */
    boolean isShowHeader;

    /**
     * Receives the clicked row's root view, whose tag is the BusinessInfo bound to that row.
     */
    View.OnClickListener onClickItemListener;
    View.OnClickListener onClickHotWordListener;

    /**
     * Used for company logos: cached on disk but not in memory, with no image on failure.
     */
    private DisplayImageOptions options2;

    /**
     * Used for comment avatars. It is the same as options2 except that a default comment drawable
     * is shown if loading fails.
     */
    private DisplayImageOptions options3;

    public void setOnClickItemListener(View.OnClickListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public void setOnClickHotWordListener(View.OnClickListener onClickHotWordListener) {
        this.onClickHotWordListener = onClickHotWordListener;
    }

    /**
     * notifyDataSetChanged rebinds every row, including the header, which then builds its nested
     * adapter from this new list.
     */
    public void setHotWords(List<String> hotWords) {
        this.hotWords = hotWords;
        notifyDataSetChanged();
    }

    /**
     * Leaves searchType and keyword as they were, so an earlier highlight mode still applies to
     * the new list.
     */
    public void setBusinessInfos(List<BusinessInfo> businessInfos) {
        this.datas = businessInfos;
        notifyDataSetChanged();
    }

    /**
     * The default of -1 matches none of the branches for 0, 1 or 2 in onBindViewHolder, so nothing
     * is highlighted until the three-argument setter runs.
     */
    int searchType = -1;
    String keyword = "";

    /**
     * Stores the list by reference together with the search mode. searchType 0 highlights company
     * names, 1 highlights legal persons and 2 highlights the keyword in product titles.
     */
    public void setBusinessInfos(List<BusinessInfo> businessInfos, int searchType, String keyword) {
        this.datas = businessInfos;
        this.searchType = searchType;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    /**
     * Builds both image option sets once, so each bind reuses them instead of creating new
     * builders.
     */
    public BusinessInfoAdapter(Context context, List<BusinessInfo> businessInfos, boolean isShowHeader) {
        this.context = context;
        this.datas = businessInfos;
        this.isShowHeader = isShowHeader;
        options2 = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        options3 = new DisplayImageOptions.Builder().cacheInMemory(false)
                .showImageOnFail(R.drawable.icon_default_comment_business)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The checks run in order and the company check wins over img. For a product, "" gives NO_PIC,
     * "a.jpg" gives ONE_PIC, "a.jpg,b.jpg,c.jpg" splits into 3 parts and gives THREE_PIC, and
     * "a.jpg,b.jpg" (2 parts) falls through to ONE_PIC.
     */
    @Override
    public int getItemViewType(int position) {
        if (isShowHeader && position == 0)
            return TYPE_TITLE;

        BusinessInfo businessInfo;
        if (isShowHeader) {
            // The header occupies position 0, so data row n sits at position n+1.
            businessInfo = datas.get(position - 1);
        } else {
            businessInfo = datas.get(position);
        }
        if (1 == businessInfo.getIsCompany()) {
            return TYPE_NORMAL;
        } else if (TextUtils.isEmpty(businessInfo.getImg())) {
            return TYPE_NO_PIC;
        } else if (!businessInfo.getImg().contains(",")) {
            return TYPE_ONE_PIC;
        } else if (businessInfo.getImg().split(",").length == 3) {
            return TYPE_THREE_PIC;
        } else {
            return TYPE_ONE_PIC;
        }
    }

    /**
     * Each of the five codes from getItemViewType has its own layout and holder. Any other code
     * yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_NORMAL:
                view = LayoutInflater.from(context).inflate(R.layout.item_business_info, parent, false);
                return new BusinessInfoViewHolder(view);
            case TYPE_NO_PIC:
                view = LayoutInflater.from(context).inflate(R.layout.item_business_product_no_pic, parent, false);
                return new ViewHolderNoPic(view);
            case TYPE_ONE_PIC:
                view = LayoutInflater.from(context).inflate(R.layout.item_business_product_one_pic, parent, false);
                return new ViewHolderOnePic(view);
            case TYPE_THREE_PIC:
                view = LayoutInflater.from(context).inflate(R.layout.item_business_product_three_pic, parent, false);
                return new ViewHolderThreePic(view);
            case TYPE_TITLE:
                view = LayoutInflater.from(context).inflate(R.layout.head_business_info, parent, false);
                return new HeadViewHolder(view);

            default:
                return null;
        }
    }

    /**
     * Has three branches: company cards, the header row, and everything else, which is treated as
     * a product card built on ViewHolderBase.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BusinessInfoViewHolder) {
            BusinessInfoViewHolder businessInfoViewHolder = (BusinessInfoViewHolder) holder;
            BusinessInfo businessInfo;

            // topLine is hidden only on the first data row, which is position 1 with a header and
            // 0 without.
            if (isShowHeader) {
                businessInfo = datas.get(position - 1);
                if (position == 1)
                    businessInfoViewHolder.topLine.setVisibility(View.GONE);
                else
                    businessInfoViewHolder.topLine.setVisibility(View.VISIBLE);
            } else {
                businessInfo = datas.get(position);
                if (position == 0)
                    businessInfoViewHolder.topLine.setVisibility(View.GONE);
                else
                    businessInfoViewHolder.topLine.setVisibility(View.VISIBLE);
            }

            // Picks the logo in three ways. An empty avatar shows the default company drawable.
            // Fewer than 5 characters, for example "ABC", is shown as text on a coloured circle by
            // noLogoImg. Anything longer is loaded as an image.
            if (TextUtils.isEmpty(businessInfo.getAvatar())) {
                businessInfoViewHolder.color_avatar_fl.setVisibility(View.GONE);
                businessInfoViewHolder.businessLogoIv.setVisibility(View.VISIBLE);
                businessInfoViewHolder.businessLogoIv.setImageResource(R.drawable.default_company_avatar);
            } else if (businessInfo.getAvatar().length() < 5) {
                // The short avatar string, not the company name, becomes the circle text, and
                // randNum selects the circle colour.
                noLogoImg(businessInfoViewHolder,
                        businessInfo.getAvatar(), businessInfo.getRandNum());
            } else {
                businessInfoViewHolder.color_avatar_fl.setVisibility(View.GONE);
                businessInfoViewHolder.businessLogoIv.setVisibility(View.VISIBLE);
                // Values that do not start with "http" are treated as paths and get the fixed
                // image host prefix. For example, "logo/1.png" becomes that prefix followed by
                // "logo/1.png".
                if (businessInfo.getAvatar().startsWith("http")) {
                    ImageLoader.getInstance().displayImage(businessInfo.getAvatar(), businessInfoViewHolder.businessLogoIv, options2);
                } else {
                    ImageLoader.getInstance().displayImage("https://images.example/" + businessInfo.getAvatar(), businessInfoViewHolder.businessLogoIv, options2);
                }
            }

            // The plain name is set first. The highlight call further down replaces it with a
            // spanned copy when searchType is 0 and tags exist.
            businessInfoViewHolder.businessNameTv.setText(businessInfo.getCompanyName());


            // Visibility is set in both branches because recycled holders keep whatever the
            // previous record left.
            if (TextUtils.isEmpty(businessInfo.getLegalPerson())) {
                businessInfoViewHolder.legalPersonTv.setVisibility(View.GONE);
            } else {
                businessInfoViewHolder.legalPersonTv.setVisibility(View.VISIBLE);
                businessInfoViewHolder.legalPersonTv.setText(businessInfo.getLegalPerson());
            }

            if (TextUtils.isEmpty(businessInfo.getRegCapital())) {
                businessInfoViewHolder.registeredCapitalTv.setVisibility(View.GONE);
            } else {
                businessInfoViewHolder.registeredCapitalTv.setVisibility(View.VISIBLE);
                businessInfoViewHolder.registeredCapitalTv.setText(businessInfo.getRegCapital());
            }

            // Set unconditionally, so an empty establish time leaves the view visible with no
            // text.
            businessInfoViewHolder.registeredDateTv.setText(businessInfo.getEstablishTime());

            //搜索公司名称的时候，公司名称高亮
            if (searchType == 0) {
                // The words to colour come from the record's title tags, not from the adapter's
                // keyword field.
                changeTextColor(businessInfoViewHolder.businessNameTv, businessInfo.getCompanyName(), businessInfo.getTitle_tags());
            } else if (searchType == 1) {
                // searchType 1 colours the title tags inside the legal-person text, using the same
                // matching as changeTextColor.
                changeTextColorToRed(businessInfoViewHolder.legalPersonTv, businessInfo.getLegalPerson(), businessInfo.getTitle_tags());
            }

            // The auth icon is shown only when isRealname is exactly the string "3". Any other
            // value, including null, hides it.
            if ("3".equals(businessInfo.getIsRealname())) {
                businessInfoViewHolder.businessAuthIv.setVisibility(View.VISIBLE);
            } else {
                businessInfoViewHolder.businessAuthIv.setVisibility(View.GONE);
            }

            // abstractX is preferred over business_scope. The prefix "简介：" is three characters
            // long, so the span from 0 to 3 colours exactly the prefix and leaves the body in the
            // view's own colour.
            if (!TextUtils.isEmpty(businessInfo.getAbstractX())) {
                String strLabel = "简介：" + businessInfo.getAbstractX();

                SpannableString spannableString = new SpannableString(strLabel);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#AAAAAA"));//#AAAAAA
                spannableString.setSpan(colorSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                businessInfoViewHolder.businessIntroTv.setText(spannableString);
                businessInfoViewHolder.businessIntroTv.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(businessInfo.getBusiness_scope())) {
                String strLabel = "简介：" + businessInfo.getBusiness_scope();

                SpannableString spannableString = new SpannableString(strLabel);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#AAAAAA"));//#AAAAAA
                spannableString.setSpan(colorSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                businessInfoViewHolder.businessIntroTv.setText(spannableString);
                businessInfoViewHolder.businessIntroTv.setVisibility(View.VISIBLE);
            } else {
                businessInfoViewHolder.businessIntroTv.setVisibility(View.GONE);
            }

            // Each comma-separated entry becomes a tag chip with a "#" prefix. For example, "a,b"
            // adds "#a" and "#b", each with a 6dp left margin.
            if (!TextUtils.isEmpty(businessInfo.getChangeContent())) {
                businessInfoViewHolder.changeFlexboxLayout.setVisibility(View.VISIBLE);
                // Clearing first is needed because a recycled holder still holds the chips of the
                // record it showed before.
                businessInfoViewHolder.changeFlexboxLayout.removeAllViews();
                String[] label = businessInfo.getChangeContent().split(",");
                for (int i = 0; i < label.length; i++) {
                    TextView textView = new TextView(context);
                    textView.setText("#" + label[i]);
                    textView.setTextColor(0xFF5F9AE6);
                    textView.setBackgroundResource(R.drawable.shape_blue_bg_2_f0f7ff);
                    textView.setGravity(4);
                    textView.setTextSize(11);
                    // Padding is 5dp horizontally and 2dp vertically, converted to pixels by
                    // dip2Px.
                    textView.setPadding(UIUtils.dip2Px(5), UIUtils.dip2Px(2),
                            UIUtils.dip2Px(5), UIUtils.dip2Px(2));
                    FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = UIUtils.dip2Px(6);
                    businessInfoViewHolder.changeFlexboxLayout.addView(textView, lp);
                }
            } else {
                businessInfoViewHolder.changeFlexboxLayout.setVisibility(View.GONE);
            }

            // The comment avatar is chosen in this order: an anonymous drawable when is_anonymity
            // is "1", a default drawable when userAvatar is empty, and otherwise the image loaded
            // through ImageLoader with the fallback in options3.
            if (!TextUtils.isEmpty(businessInfo.getCommentContent())) {
                businessInfoViewHolder.commentLl.setVisibility(View.VISIBLE);
                // The coloured-circle avatar is always hidden here, and the image view is always
                // shown for comments.
                businessInfoViewHolder.comment_color_avatar_fl.setVisibility(View.GONE);
                businessInfoViewHolder.commentAvatarIv.setVisibility(View.VISIBLE);
                if ("1".equals(businessInfo.getIs_anonymity())) {
                    GlideApp.with(context).load(R.drawable.icon_default_anonymity).into(businessInfoViewHolder.commentAvatarIv);
                } else if (TextUtils.isEmpty(businessInfo.getUserAvatar())) {
                    GlideApp.with(context).load(R.drawable.icon_default_comment_business).into(businessInfoViewHolder.commentAvatarIv);
                } else if (businessInfo.getUserAvatar().startsWith("http")) {
                    ImageLoader.getInstance().displayImage(businessInfo.getUserAvatar(), businessInfoViewHolder.commentAvatarIv, options3);
                } else {
                    ImageLoader.getInstance().displayImage("https://images.example/" + businessInfo.getUserAvatar(), businessInfoViewHolder.commentAvatarIv, options3);
                }
                businessInfoViewHolder.commentContentTv.setText(businessInfo.getCommentContent());
            } else {
                businessInfoViewHolder.commentLl.setVisibility(View.GONE);
            }

            // The tag is set before the listener, so the listener can read the record with getTag
            // from the clicked view.
            businessInfoViewHolder.rootView.setTag(businessInfo);
            businessInfoViewHolder.rootView.setOnClickListener(onClickItemListener);

        } else if (holder instanceof HeadViewHolder) {
            // Each bind creates a new horizontal layout manager and a new HotWordAdapter around
            // the current hotWords list.
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            headViewHolder.hotWordRv.setLayoutManager(layoutManager);
            headViewHolder.hotWordRv.setAdapter(new HotWordAdapter(hotWords));
        } else {
            // onCreateViewHolder builds only product holders besides the company and header
            // holders, so this cast holds for the remaining types.
            ViewHolderBase viewHolderBase = (ViewHolderBase) holder;
            BusinessInfo businessInfo;
            if (isShowHeader) {
                businessInfo = datas.get(position - 1);
                if (position == 1)
                    viewHolderBase.topLine.setVisibility(View.GONE);
                else
                    viewHolderBase.topLine.setVisibility(View.VISIBLE);
            } else {
                businessInfo = datas.get(position);
                if (position == 0)
                    viewHolderBase.topLine.setVisibility(View.GONE);
                else
                    viewHolderBase.topLine.setVisibility(View.VISIBLE);
            }

            // The company line is always made visible because the product layouts may hide it by
            // default or after reuse.
            viewHolderBase.productName.setText(businessInfo.getTitle());
            viewHolderBase.productBusinessLl.setVisibility(View.VISIBLE);
            viewHolderBase.productBusinessTv.setText(businessInfo.getCompanyName());
            // An empty score shows "0分". Otherwise the unit "分" is appended, so "4.5" becomes
            // "4.5分".
            if (TextUtils.isEmpty(businessInfo.getScore())) {
                viewHolderBase.productScore.setText("0分");
            } else {
                viewHolderBase.productScore.setText(businessInfo.getScore() + "分");
            }

            // Shows up to three labels from serviceThree. "快递,仓储" shows two labels and "a,b,c,d"
            // shows only the first three.
            if (TextUtils.isEmpty(businessInfo.getServiceThree())) {
                viewHolderBase.productLabel1.setVisibility(View.GONE);
                viewHolderBase.productLabel2.setVisibility(View.GONE);
                viewHolderBase.productLabel3.setVisibility(View.GONE);
            } else if (!businessInfo.getServiceThree().contains(",")) {
                viewHolderBase.productLabel1.setVisibility(View.VISIBLE);
                viewHolderBase.productLabel2.setVisibility(View.GONE);
                viewHolderBase.productLabel3.setVisibility(View.GONE);
                viewHolderBase.productLabel1.setText(businessInfo.getServiceThree());
            } else {
                String[] label = businessInfo.getServiceThree().split(",");
                // Reached when the string has commas but split leaves fewer than two parts. "a,"
                // gives ["a"] and shows one label, while "," gives an empty array and hides all
                // three.
                if (label.length < 2) {
                    viewHolderBase.productLabel1.setVisibility(label.length == 1 ? View.VISIBLE : View.GONE);
                    viewHolderBase.productLabel2.setVisibility(View.GONE);
                    viewHolderBase.productLabel3.setVisibility(View.GONE);
                    if (label.length == 1)
                        viewHolderBase.productLabel1.setText(label[0]);
                } else if (label.length == 2) {
                    viewHolderBase.productLabel1.setVisibility(View.VISIBLE);
                    viewHolderBase.productLabel2.setVisibility(View.VISIBLE);
                    viewHolderBase.productLabel3.setVisibility(View.GONE);
                    viewHolderBase.productLabel1.setText(label[0]);
                    viewHolderBase.productLabel2.setText(label[1]);
                } else {
                    viewHolderBase.productLabel1.setVisibility(View.VISIBLE);
                    viewHolderBase.productLabel2.setVisibility(View.VISIBLE);
                    viewHolderBase.productLabel3.setVisibility(View.VISIBLE);
                    viewHolderBase.productLabel1.setText(label[0]);
                    viewHolderBase.productLabel2.setText(label[1]);
                    viewHolderBase.productLabel3.setText(label[2]);
                }

            }

            // Highlights the adapter's keyword inside the product title. Other search types leave
            // the plain title set above.
            if (searchType == 2) {
                changeTextColorToRed_1(viewHolderBase.productName, businessInfo.getTitle(), keyword);
            }

            // As with company cards, the record is stored on the root view for the shared item
            // click listener.
            viewHolderBase.rootView.setTag(businessInfo);
            viewHolderBase.rootView.setOnClickListener(onClickItemListener);

            // The no-picture card needs nothing beyond the shared fields bound above.
            if (holder instanceof ViewHolderNoPic) {

            } else if (holder instanceof ViewHolderOnePic) {
                ViewHolderOnePic viewHolderOnePic = (ViewHolderOnePic) holder;
                // A one-picture card also receives records with 2 or 4+ comma parts. Only the
                // first entry is loaded, with the host prefix added when it is not a full URL.
                if (businessInfo.getImg().contains(",")) {
                    String[] img = businessInfo.getImg().split(",");
                    if (img[0].startsWith("http")) {
                        GlideApp.with(context).load(img[0]).into(viewHolderOnePic.pic);
                    } else {
                        GlideApp.with(context).load("https://images.example/" + img[0]).into(viewHolderOnePic.pic);
                    }
                } else {
                    if (businessInfo.getImg().startsWith("http")) {
                        GlideApp.with(context).load(businessInfo.getImg()).into(viewHolderOnePic.pic);
                    } else {
                        GlideApp.with(context).load("https://images.example/" + businessInfo.getImg()).into(viewHolderOnePic.pic);
                    }
                }
            } else if (holder instanceof ViewHolderThreePic) {
                ViewHolderThreePic viewHolderThreePic = (ViewHolderThreePic) holder;

                // The image string is split again here. Each entry that does not start with "http"
                // gets the fixed host prefix before Glide loads it.
                String[] img = businessInfo.getImg().split(",");
                if (img.length == 2) {
                    viewHolderThreePic.pic_1.setVisibility(View.VISIBLE);
                    viewHolderThreePic.pic_2.setVisibility(View.VISIBLE);
                    viewHolderThreePic.pic_3.setVisibility(View.INVISIBLE);
                    GlideApp.with(context).load(img[0].startsWith("http") ? img[0] : "https://images.example/" + img[0]).into(viewHolderThreePic.pic_1);
                    GlideApp.with(context).load(img[1].startsWith("http") ? img[1] : "https://images.example/" + img[1]).into(viewHolderThreePic.pic_2);
                } else {
                    // All three slots are shown and filled in order from the first three entries
                    // of the split img value.
                    viewHolderThreePic.pic_1.setVisibility(View.VISIBLE);
                    viewHolderThreePic.pic_2.setVisibility(View.VISIBLE);
                    viewHolderThreePic.pic_3.setVisibility(View.VISIBLE);
                    GlideApp.with(context).load(img[0].startsWith("http") ? img[0] : "https://images.example/" + img[0]).into(viewHolderThreePic.pic_1);
                    GlideApp.with(context).load(img[1].startsWith("http") ? img[1] : "https://images.example/" + img[1]).into(viewHolderThreePic.pic_2);
                    GlideApp.with(context).load(img[2].startsWith("http") ? img[2] : "https://images.example/" + img[2]).into(viewHolderThreePic.pic_3);
                }
            }
        }


    }

    /**
     * 改变特定字段的文字颜色
     *
     * @param textView
     * @param text     文本
     * @param strings  特定字符数组
     */
    private void changeTextColor(TextView textView, String text, String[] strings) {
        // Each tag is matched literally, not as a regular expression. Every match of every tag gets a
        // span. With null or no tags, the text set earlier is left as it is.
        if (strings != null && strings.length > 0) {
            // Spans are added to a copy of the text, so the original string used for matching
            // keeps its character positions.
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            Pattern pattern;
            String reg;
            //遍历数组 把数组中符合的进行替换
            for (int j = 0; j < strings.length; j++) {
                Matcher matcher;
                //正则表达式
                reg = strings[j];
                // Every tag is compiled fresh for each bind, and the tags are applied one after
                // another over the whole text.
                pattern = Pattern.compile(Pattern.quote(reg));
                // Matches are searched in the plain text and then applied at the same positions in
                // the builder. For text "ABC公司ABC" and tag "ABC", the spans cover 0–3 and 5–8.
                matcher = pattern.matcher(text);
                //查找内容 ,以及查找结束的位置
                while (matcher.find()) {
                    //设置颜色
                    spannable.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.color_f46e6e)), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // The text is set once, after all tags have added their spans.
            textView.setText(spannable);
        }
    }

    /**
     * 改变特定字段的文字颜色
     *
     * @param textView
     * @param text     文本
     * @param strings  特定字符数组
     */
    private void changeTextColorToRed(TextView textView, String text, String[] strings) {
        // Follows the same steps as changeTextColor with the same colour resource, and is used for
        // the legal-person field. Null or no tags leave the existing text untouched.
        if (strings != null && strings.length > 0) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            Pattern pattern;
            String reg;
            //遍历数组 把数组中符合的进行替换
            for (int j = 0; j < strings.length; j++) {
                Matcher matcher;
                //正则表达式
                reg = strings[j];
                // The quoted pattern makes characters such as "." or "(" in a tag match literally.
                pattern = Pattern.compile(Pattern.quote(reg));
                matcher = pattern.matcher(text);
                //查找内容 ,以及查找结束的位置
                while (matcher.find()) {
                    //设置颜色
                    spannable.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.color_f46e6e)), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(spannable);
        }
    }

    /**
     * 改变特定字段的文字颜色
     *
     * @param textView
     * @param text     文本
     * @param keyword  关键字
     */
    private void changeTextColorToRed_1(TextView textView, String text, String keyword) {
        // 找出关键字在整个字符串中的起始点
        if (text.contains(keyword)) {
            // Only the first exact occurrence is coloured. For example, "Tea Cup Cup" with keyword
            // "Cup" colours positions 4–7.
            int start = text.indexOf(keyword);
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            // 改变字符串中关键字的颜色
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_f46e6e)), start, start
                    + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(spannable);
        } else {
            // 忽略大小写查找，原文本保持不变
            String lowerKeyword = keyword.toLowerCase();
            // The fallback compares lower-cased copies but colours the original text. For "Tea
            // CUP" with keyword "cup", it finds start 4 and colours 4–7. If nothing matches either
            // way, the text set earlier stays as it is.
            int start = text.toLowerCase().indexOf(lowerKeyword);
            if (start >= 0) {// 改变关键字的颜色
                SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_f46e6e)), start, start
                        + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(spannable);
            }
        }
    }

    /**
     * The header adds one row. With null data, the count is 1 (the header alone) or 0.
     */
    @Override
    public int getItemCount() {
        if (isShowHeader)
            return datas != null ? datas.size() + 1 : 1;
        else
            return datas != null ? datas.size() : 0;
    }

    /**
     * Looks up every child view of the company layout once, so binding does not repeat
     * findViewById for each record.
     */
    public static class BusinessInfoViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public View topLine;

        public RoundImageView businessLogoIv;
        public FrameLayout color_avatar_fl;
        public ImageView color_img_iv;
        public TextView avatar_name_tv;
        public ImageView businessAuthIv;
        public RelativeLayout businessLogoRl;
        public TextView businessNameTv;
        public TextView legalPersonTv;
        public TextView registeredCapitalTv;
        public TextView registeredDateTv;
        public TextView businessIntroTv;
        public FlexboxLayout changeFlexboxLayout;

        public RoundImageView commentAvatarIv;
        public TextView comment_avatar_name_tv;
        public ImageView comment_color_img_iv;
        public FrameLayout comment_color_avatar_fl;
        public RelativeLayout commentAvatarRl;
        public TextView commentContentTv;

        public LinearLayout commentLl;

        public BusinessInfoViewHolder(View view) {
            super(view);
            rootView = view;
            topLine = view.findViewById(R.id.topLine);
            businessLogoIv = (RoundImageView) view.findViewById(R.id.businessLogoIv);
            color_avatar_fl = (FrameLayout) view.findViewById(R.id.color_avatar_fl);
            color_img_iv = (ImageView) view.findViewById(R.id.color_img_iv);
            avatar_name_tv = (TextView) view.findViewById(R.id.avatar_name_tv);
            businessAuthIv = (ImageView) view.findViewById(R.id.businessAuthIv);
            businessLogoRl = (RelativeLayout) view.findViewById(R.id.businessLogoRl);
            businessNameTv = (TextView) view.findViewById(R.id.businessNameTv);
            legalPersonTv = (TextView) view.findViewById(R.id.legalPersonTv);
            registeredCapitalTv = (TextView) view.findViewById(R.id.registeredCapitalTv);
            registeredDateTv = (TextView) view.findViewById(R.id.registeredDateTv);
            businessIntroTv = (TextView) view.findViewById(R.id.businessIntroTv);
            changeFlexboxLayout = (FlexboxLayout) view.findViewById(R.id.changeFlexboxLayout);

            commentAvatarIv = (RoundImageView) view.findViewById(R.id.commentAvatarIv);
            comment_avatar_name_tv = (TextView) view.findViewById(R.id.comment_avatar_name_tv);
            comment_color_img_iv = (ImageView) view.findViewById(R.id.comment_color_img_iv);
            comment_color_avatar_fl = (FrameLayout) view.findViewById(R.id.comment_color_avatar_fl);
            commentAvatarRl = (RelativeLayout) view.findViewById(R.id.commentAvatarRl);
            commentContentTv = (TextView) view.findViewById(R.id.commentContentTv);
            commentLl = (LinearLayout) view.findViewById(R.id.commentLl);
        }
    }

    /**
     * Holds the hot-word icon and the nested list that shows the hot words in the header row.
     */
    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView hotWord;
        public RecyclerView hotWordRv;

        public HeadViewHolder(View view) {
            super(view);
            rootView = view;
            hotWord = (ImageView) view.findViewById(R.id.hotWord);
            hotWordRv = (RecyclerView) view.findViewById(R.id.hotWordRv);
        }
    }

    /**
     * Non-static, so it uses the outer adapter's context and onClickHotWordListener. A new one is
     * created on every header bind.
     */
    public class HotWordAdapter extends RecyclerView.Adapter {

        List<String> words = new ArrayList<>();

        public HotWordAdapter(List<String> words) {
            this.words = words;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_business_hot_word, parent, false);
            return new HotWordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HotWordViewHolder hotWordViewHolder = (HotWordViewHolder) holder;

            // The separator line is hidden before the first word, so separators appear only
            // between words.
            if (position == 0) {
                hotWordViewHolder.line.setVisibility(View.GONE);
            } else {
                hotWordViewHolder.line.setVisibility(View.VISIBLE);
            }

            hotWordViewHolder.word.setText(words.get(position));

            // The word string itself is the tag that the hot-word listener reads.
            hotWordViewHolder.rootView.setTag(words.get(position));
            hotWordViewHolder.rootView.setOnClickListener(onClickHotWordListener);
        }

        @Override
        public int getItemCount() {
            if (words == null)
                return 0;
            // Shows at most four words. A list of 6 shows the first 4, and a list of 3 shows all
            // 3.
            return words.size() <= 4 ? words.size() : 4;
        }

        public class HotWordViewHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public View line;
            public TextView word;

            public HotWordViewHolder(View view) {
                super(view);
                rootView = view;
                line = view.findViewById(R.id.line);
                word = (TextView) view.findViewById(R.id.word);
            }
        }
    }

    /**
     * Holds the fields shared by the three product layouts. Each of those layouts must define
     * these ids, since the subclasses call this constructor.
     */
    public static class ViewHolderBase extends RecyclerView.ViewHolder {

        public View rootView;
        public View topLine;
        public TextView productName;
        public TextView productBusinessTv;
        public LinearLayout productBusinessLl;
        public TextView productScore;
        public TextView productLabel1;
        public TextView productLabel2;
        public TextView productLabel3;

        public ViewHolderBase(View view) {
            super(view);
            rootView = view;
            topLine = view.findViewById(R.id.topLine);
            productName = (TextView) view.findViewById(R.id.productName);
            productBusinessTv = (TextView) view.findViewById(R.id.productBusinessTv);
            productBusinessLl = (LinearLayout) view.findViewById(R.id.productBusinessLl);
            productScore = (TextView) view.findViewById(R.id.productScore);
            productLabel1 = (TextView) view.findViewById(R.id.productLabel1);
            productLabel2 = (TextView) view.findViewById(R.id.productLabel2);
            productLabel3 = (TextView) view.findViewById(R.id.productLabel3);
        }
    }

    /**
     * Adds nothing to the base, but gives onBindViewHolder a separate type to branch on.
     */
    public static class ViewHolderNoPic extends ViewHolderBase {
        public ViewHolderNoPic(View view) {
            super(view);
        }
    }

    /**
     * Adds the single picture view of the one-picture layout.
     */
    public static class ViewHolderOnePic extends ViewHolderBase {
        public RoundImageView pic;

        public ViewHolderOnePic(View view) {
            super(view);
            pic = (RoundImageView) view.findViewById(R.id.pic);
        }
    }

    /**
     * Adds the three picture slots of the three-picture layout.
     */
    public static class ViewHolderThreePic extends ViewHolderBase {
        public RoundImageView pic_1;
        public RoundImageView pic_2;
        public RoundImageView pic_3;
        public LinearLayout threePicLl;

        public ViewHolderThreePic(View view) {
            super(view);
            pic_1 = (RoundImageView) view.findViewById(R.id.pic_1);
            pic_2 = (RoundImageView) view.findViewById(R.id.pic_2);
            pic_3 = (RoundImageView) view.findViewById(R.id.pic_3);
            threePicLl = (LinearLayout) view.findViewById(R.id.threePicLl);
        }
    }

    /**
     * The last character of randStr picks the circle drawable bg_oval_<n>. For example, "27"
     * becomes "7", which gives bg_oval_7. A null, empty or non-digit value fails parseInt and
     * falls back to 0.
     */
    private void noLogoImg(BusinessInfoViewHolder holder, String companyName, String randStr) {
        holder.businessLogoIv.setVisibility(View.INVISIBLE);
        holder.color_avatar_fl.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(randStr)) {
            randStr = randStr.substring(randStr.length() - 1);
        }
        int id = 0;
        try {
            id = Integer.parseInt(randStr);
        } catch (NumberFormatException ex) {
            id = 0;
        }
        int colorImg = R.drawable.bg_oval_0;

        // 按编号通过反射取对应的背景资源
        try {
            // The drawable id is read by name from the generated R.drawable class. A missing field
            // throws, the exception is caught, and colorImg stays bg_oval_0.
            Field e = R.drawable.class.getDeclaredField("bg_oval_" + id);
            // The field is static, so get(null) reads it, and its value is turned into the int
            // resource id.
            colorImg = Integer.parseInt(e.get(null).toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        holder.color_img_iv.setBackgroundResource(colorImg);
        // The circle text is cut to four characters. Null or empty text becomes "", which shows an
        // empty circle.
        if (!TextUtils.isEmpty(companyName)) {
            if (companyName.length() > 4) {
                companyName = companyName.substring(0, 4);
            }
        } else {
            companyName = "";
        }
        // Text longer than two characters is split across two lines with a 2dp left margin, so
        // "ABCD" shows "AB" over "CD". Two or fewer characters stay on one line.
        if (companyName.length() > 2) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.avatar_name_tv.getLayoutParams();
            params.leftMargin = UIUtils.dip2Px(2);
            holder.avatar_name_tv.setLayoutParams(params);
            holder.avatar_name_tv.setText(companyName.substring(0, 2) + "\n" + companyName.substring(2, companyName.length()));
        } else {
            // The margin is reset to 0 because a recycled holder may still carry the 2dp margin
            // from a longer name.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.avatar_name_tv.getLayoutParams();
            params.leftMargin = 0;
            holder.avatar_name_tv.setLayoutParams(params);
            holder.avatar_name_tv.setText(companyName);
        }
    }

    /**
     * Uses the same last-digit colour choice as noLogoImg but with the bg_oval_new_<n> drawables,
     * and fills the comment avatar circle.
     */
    private void noAvatarImg(BusinessInfoViewHolder holder, String nickname, String randStr) {
        int stringLength;
        if (!TextUtils.isEmpty(randStr)) {
            randStr = randStr.substring(randStr.length() - 1);
        }
        int id = 0;
        try {
            id = Integer.parseInt(randStr);
        } catch (NumberFormatException ex) {
            id = 0;
        }
        int colorImg = R.drawable.bg_oval_new_0;

        try {
            Field e = R.drawable.class.getDeclaredField("bg_oval_new_" + id);
            colorImg = Integer.parseInt(e.get(null).toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        holder.comment_color_img_iv.setBackgroundResource(colorImg);
        // Only the last character of the nickname is shown, so "Alice" displays "e". A single
        // character is kept as it is, and an empty value shows nothing.
        if (!TextUtils.isEmpty(nickname)) {
            stringLength = nickname.length();
            if (stringLength > 1) {
                nickname = nickname.substring(stringLength - 1);
            }
        } else {
            nickname = "";
        }
        holder.comment_avatar_name_tv.setText(nickname);
    }
}
