/*
 * Feeds a RecyclerView for the college home screen: position 0 is always a header with a type
 * grid, a banner carousel, a friend activity row and top buttons, and every later position shows
 * one entry of recommendBeanNews. setCollegeIndex rebuilds that flat list from the index data, and
 * setCollegeContentBeans or setCollegeContentBeansNew then append pages of content beans to it.
 * Each entry's style string picks a view type in getItemViewType, and onCreateViewHolder turns
 * that type into a holder. Binding fills the holder and forwards taps to the two listener
 * interfaces, except book rows, which open CommonWebActivity directly. The banner pairs
 * HomePicturePagerAdapter, which reports a very large page count, with AutoScrollTask, which
 * advances the pager on the application main handler until touch or setSwitchPicStop halts it.
 */
package org.lanvavo.dingwork.schoolCollege.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeIndex;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeTypeNum;
import org.lanvavo.dingwork.schoolCollege.entity.Dynamics;
import org.lanvavo.dingwork.schoolCollege.entity.RecommendBeanNew;
import org.lanvavo.dingwork.schoolCollege.util.UIUtil;
import org.lanvavo.dingwork.schoolCollege.view.RCRelativeLayout;
import org.lanvavo.dingwork.schoolCollege.view.RoundImageView;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.widget.NoScrollGridView;

import xtom.frame.util.PreferenceUtil;

/**
 * 描述：校园
 */

public class CollegeRvAdapter extends RecyclerView.Adapter {

    /**
     * Raw index data from the last setCollegeIndex call. The header reads its banners from it, and
     * the banner click handler resolves the tapped page against it. While it is null, header
     * binding wires the buttons and then stops.
     */
    CollegeIndex collegeIndex;
    /**
     * Adapter for the header's type grid. It is created on the first header bind and kept
     * afterwards, so setCollegeTypeNum does nothing before the header has been bound once.
     */
    private CollegeTypeRvAdapter collegeTypeRvAdapter;
    /**
     * Flat list of body rows. Entry i is shown at adapter position i + 1 because position 0 is the
     * header. setCollegeIndex rebuilds it, and the content setters only ever append to it.
     */
    ArrayList<RecommendBeanNew> recommendBeanNews = new ArrayList<>();
    /**
     * Last content page given to a content setter, held by reference and not copied. While it is
     * null or empty, the next page counts as a first page and gets a section title row.
     */
    ArrayList<CollegeContentBean> collegeContentBeans;

    // ViewHodler  TYPE
    static final int TYPE_TITLE = 1;
    /**
     * Apart from TYPE_TITLE, which only position 0 gets, these values are what getItemViewType
     * derives from entry style codes and what onCreateViewHolder switches on.
     */
    static final int TYPE_TWO_TWO = 2;
    static final int TYPE_THREE_TWO = 3;
    static final int TYPE_ONE_N_VER = 4;
    static final int TYPE_ONE_N_HOR = 5;
    static final int TYPE_COURSE_TITLE = 6;
    static final int TYPE_BIG_PIC = 7;
    static final int TYPE_COMPETITIVE_SUBJECT = 8;
    static final int TYPE_BIG_BOOK1 = 9;
    static final int TYPE_BIG_BOOK2 = 10;
    /**
     * One banner scroller for the adapter. It is created on the first header bind that has banners
     * and reused by every later bind; the pager's touch listener and setSwitchPicStart/Stop start
     * and stop it.
     */
    AutoScrollTask mAutoScrollTask = null;
    /**
     * Receives header taps: type grid cells, the four top buttons and banner pages. Every call
     * site checks it for null first.
     */
    OnItemClickTitleListener onItemClickTitleListener;
    /**
     * Receives taps on course and subject rows; the grid rows check it for null, the single-item
     * rows call it directly.
     */
    OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener;

    /**
     * Options for list and banner-style covers: RGB_565 stores two bytes per pixel instead of
     * four, and images are cached in memory and on disk.
     */
    DisplayImageOptions options;
    /**
     * Same settings plus rounded corners of 13dp converted to pixels; used only for the avatar in
     * the friend activity row.
     */
    DisplayImageOptions options1;
    Context context;
    private Dynamics dynamics;
    /**
     * Called with the tapped view when the friend activity row in the header is clicked.
     */
    View.OnClickListener collegeDyamicsClickListener;    //好友动态的监听

    public void setCollegeDyamicsClickListener(View.OnClickListener collegeDyamicsClickListener) {
        this.collegeDyamicsClickListener = collegeDyamicsClickListener;
    }

    /**
     * The context is kept for inflating layouts, converting dp to pixels, reading preferences and
     * starting the book detail activity.
     */
    public CollegeRvAdapter(Context context) {
        this.context = context;
        this.options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        this.options1 = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(BaseUtil.dip2px(context, 13))).build();
    }


    /**
     * Position 0 is always the header. Every other position reads the style of entry position - 1
     * and maps it to a layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TITLE;
        } else {
            // Shifts past the header row, e.g. position 3 reads recommendBeanNews.get(2).
            int pos = position - 1;
            if ("2".equals(recommendBeanNews.get(pos).getStyle())) {
                return TYPE_TWO_TWO;
            } else if ("3".equals(recommendBeanNews.get(pos).getStyle())) {
                return TYPE_THREE_TWO;
            } else if ("4".equals(recommendBeanNews.get(pos).getStyle())) {
                return TYPE_THREE_TWO;
            } else if ("5".equals(recommendBeanNews.get(pos).getStyle())) {
                return TYPE_COURSE_TITLE;
            } else if ("6".equals(recommendBeanNews.get(pos).getStyle())) {
                return TYPE_ONE_N_VER;
            } else if ("7".equals(recommendBeanNews.get(pos).getStyle())) {
                return TYPE_ONE_N_HOR;
            } else if ("8".equals(recommendBeanNews.get(pos).getStyle())) {
                return TYPE_COMPETITIVE_SUBJECT;
            } else if ("9".equals(recommendBeanNews.get(pos).getStyle())) {
                return TYPE_BIG_BOOK2;
            } else if ("10".equals(recommendBeanNews.get(pos).getStyle())) {
                return TYPE_BIG_BOOK1;
            }
            // A style that matches no branch falls through to RecyclerView's base implementation.
            return super.getItemViewType(pos);
        }
    }

    /**
     * Rebuilds the body from scratch. Call it before the content setters, because it throws away
     * any content rows they appended.
     */
    public void setCollegeIndex(CollegeIndex collegeIndex) {
        this.collegeIndex = collegeIndex;

        // Emptying the stored content page as well makes the next setCollegeContentBeans call add
        // its section title again.
        recommendBeanNews.clear();
        if (collegeContentBeans != null) {
            collegeContentBeans.clear();
        }

        // Style "1" groups expand into one title row ("5") plus one row per content item; e.g. a
        // group with 3 items becomes 4 entries. Groups of any other style stay as a single entry
        // whose own style picks a grid or book layout.
        for (int i = 0; i < collegeIndex.getRecommend().size(); i++) {
            if ("1".equals(collegeIndex.getRecommend().get(i).getStyle())) {
                recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i), "5"));
                for (int j = 0; j < collegeIndex.getRecommend().get(i).getContent().size(); j++) {
                    // Group type "1" turns items into style "7" rows (TYPE_ONE_N_HOR, subject
                    // holder); any other type gives style "6" rows (TYPE_ONE_N_VER, course
                    // holder).
                    if ("1".equals(collegeIndex.getRecommend().get(i).getType())) {
                        // Only the first item of a group gets false in the third argument and
                        // later items true; the subject and course holders use isShowLine() to
                        // show or hide their divider.
                        if (j == 0) {
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j), "7", false, false));
                        } else {
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j), "7", true, false));
                        }

                    } else {
                        if (j == 0) {
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j), "6", false, false));
                        } else {
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j), "6", true, false));
                        }

                    }
                }
            } else {
                // Non-expanding groups are wrapped whole; their content list later feeds a nested
                // grid or horizontal list.
                recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i)));
            }
        }
        // One full refresh is needed because the whole list may have changed length and order.
        notifyDataSetChanged();
    }

    /**
     * Appends one page of content beans after the index rows. Null or empty pages are ignored, so
     * they neither add a title nor refresh.
     */
    public void setCollegeContentBeans(ArrayList<CollegeContentBean> collegeContentBeans) {
        if (collegeContentBeans == null || collegeContentBeans.size() <= 0) {
            return;
        }
        // Because the stored reference is replaced on every call, this check only looks at the
        // previous page. It is true after construction and after setCollegeIndex has cleared that
        // page.
        if (this.collegeContentBeans == null || this.collegeContentBeans.size() == 0) {
            // Section title row with style "5"; it shows as TYPE_COURSE_TITLE.
            recommendBeanNews.add(new RecommendBeanNew(true, "5"));
            this.collegeContentBeans = collegeContentBeans;
            for (int i = 0; i < collegeContentBeans.size(); i++) {
                if (i == 0) {
                    // Type "1" beans become style "8" (competitive subject) rows and type "2"
                    // become style "6" (course) rows. Beans of any other type add no row at all,
                    // e.g. a page of [type1, type3, type2] adds a title plus 2 rows.
                    if ("1".equals(collegeContentBeans.get(i).getType())) {
                        recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "8", false, true));
                    } else if ("2".equals(collegeContentBeans.get(i).getType())) {
                        recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "6", false, true));
                    }
                } else {
                    if ("1".equals(collegeContentBeans.get(i).getType())) {
                        recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "8", true, true));
                    } else if ("2".equals(collegeContentBeans.get(i).getType())) {
                        recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "6", true, true));
                    }
                }
            }
        } else {
            // For later pages every row gets true, since none of them starts the section; e.g. a
            // second page of 2 beans appends exactly 2 rows and no title.
            this.collegeContentBeans = collegeContentBeans;
            for (int i = 0; i < collegeContentBeans.size(); i++) {
                if ("1".equals(collegeContentBeans.get(i).getType())) {
                    recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "8", true, true));
                } else if ("2".equals(collegeContentBeans.get(i).getType())) {
                    recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "6", true, true));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same paging rules as setCollegeContentBeans, but every bean becomes a style "8" row whatever
     * its type, so none is skipped.
     */
    public void setCollegeContentBeansNew(ArrayList<CollegeContentBean> collegeContentBeans) {
        if (collegeContentBeans == null || collegeContentBeans.size() <= 0) {
            return;
        }
        if (this.collegeContentBeans == null || this.collegeContentBeans.size() == 0) {
            recommendBeanNews.add(new RecommendBeanNew(true, "5"));
            this.collegeContentBeans = collegeContentBeans;
            for (int i = 0; i < collegeContentBeans.size(); i++) {
                // The first row of the first page gets false and all others true, matching the
                // divider rule used elsewhere.
                if (i == 0) {
                    recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "8", false, true));
                } else {
                    recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "8", true, true));
                }
            }
        } else {
            this.collegeContentBeans = collegeContentBeans;
            for (int i = 0; i < collegeContentBeans.size(); i++) {
                recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "8", true, true));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Forwarded only when the header's grid adapter exists and the value is non-null; otherwise
     * the call is silently dropped.
     */
    public void setCollegeTypeNum(CollegeTypeNum collegeTypeNum) {
        if (collegeTypeRvAdapter != null && collegeTypeNum != null) {
            collegeTypeRvAdapter.setCollegeTypeNum(collegeTypeNum);
        }
    }

    /**
     * One extra slot for the header, e.g. 5 entries give 6 positions; an empty list still shows
     * the header.
     */
    @Override
    public int getItemCount() {
        return recommendBeanNews.size() + 1;
    }

    /**
     * Inflates with attachToRoot false so the parent's layout params apply while RecyclerView
     * stays in charge of attaching the view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == TYPE_TITLE) {
            view = LayoutInflater.from(context).inflate(R.layout.item_college_rv_title_noinfo, parent, false);
            viewHolder = new ViewHolderTitle(view);
        } else if (viewType == TYPE_TWO_TWO) {
            view = LayoutInflater.from(context).inflate(R.layout.item_college_rv_2_2, parent, false);
            viewHolder = new ViewHolder2_2(view);
        } else if (viewType == TYPE_THREE_TWO) {
            view = LayoutInflater.from(context).inflate(R.layout.item_college_rv_3_2, parent, false);
            viewHolder = new ViewHolder3_2(view);
        } else if (viewType == TYPE_COURSE_TITLE) {
            view = LayoutInflater.from(context).inflate(R.layout.item_college_rv_course_title, parent, false);
            viewHolder = new ViewHolderCourseTitle(view);
        } else if (viewType == TYPE_ONE_N_VER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_college_1_n_ver_lv, parent, false);
            viewHolder = new ViewHolderCourse(view);
        } else if (viewType == TYPE_ONE_N_HOR) {
            view = LayoutInflater.from(context).inflate(R.layout.item_college_1_n_hor_lv, parent, false);
            viewHolder = new ViewHolderSubject(view);
        } else if (viewType == TYPE_BIG_PIC) {
            view = LayoutInflater.from(context).inflate(R.layout.item_college_big_pic_rv, parent, false);
            viewHolder = new ViewHolderSubjectBigPic(view);
        } else if (viewType == TYPE_BIG_BOOK1) {
            // Style "10" rows use the first book layout with a grid; style "9" rows use the second
            // book layout with a horizontal list.
            view = LayoutInflater.from(context).inflate(R.layout.item_college_big_book_one_rv, parent, false);
            viewHolder = new ViewHolderBook1(view);
        } else if (viewType == TYPE_BIG_BOOK2) {
            view = LayoutInflater.from(context).inflate(R.layout.item_college_big_book_two_rv, parent, false);
            viewHolder = new ViewHolderBook2(view);
        } else if (viewType == TYPE_COMPETITIVE_SUBJECT) {
            view = LayoutInflater.from(context).inflate(R.layout.item_college_competitive_subject, parent, false);
            viewHolder = new ViewHolderCompetitiveSubject(view);
        }
        return viewHolder;
    }


    /**
     * Dispatches on the holder's class rather than on the view type. Position 0 builds the header;
     * every other position reads entry pos = position - 1 and fills the matching holder.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Captured as final so the click listeners created below can use it; each data setter
        // calls notifyDataSetChanged, which rebinds rows with fresh positions.
        final int pos = position - 1;
        // title
        if (holder instanceof ViewHolderTitle) {

            final ViewHolderTitle viewHolder = (ViewHolderTitle) holder;

            // Six spans for the type grid; a new manager is set on every header bind.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
            viewHolder.collegeTitleTypeRv.setLayoutManager(layoutManager);

            // The nested adapter is set only on the bind that creates it; later binds keep using
            // the same instance.
            if (collegeTypeRvAdapter == null) {
                collegeTypeRvAdapter = new CollegeTypeRvAdapter(context);
                viewHolder.collegeTitleTypeRv.setAdapter(collegeTypeRvAdapter);
            }

            // Re-registered on every header bind; the forwarding code reads
            // onItemClickTitleListener at tap time, so a listener set after binding still receives
            // taps.
            collegeTypeRvAdapter.setOnItemClickListener(new CollegeTypeRvAdapter.OnItemClickTypeListener() {
                @Override
                public void clickTypeListener(int typePosition) {
                    if (onItemClickTitleListener != null) {
                        onItemClickTitleListener.clickTitleTypeListener(typePosition);
                    }
                }
            });

            viewHolder.collegeTitleAlreadyBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickTitleListener != null) {
                        onItemClickTitleListener.clickTitleAlreadyBuyListener();
                    }
                }
            });

            viewHolder.collegeTitleSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickTitleListener != null) {
                        onItemClickTitleListener.clickTitleSearchListener();
                    }
                }
            });

            viewHolder.collegeTitleExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickTitleListener != null) {
                        onItemClickTitleListener.clickTitleExchangeListener();
                    }
                }
            });

            viewHolder.back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickTitleListener != null) {
                        onItemClickTitleListener.clickTitleBackListener();
                    }
                }
            });

            // Without index data the header keeps only its buttons; banner and friend activity
            // state are left as they were.
            if (collegeIndex == null) {
                return;
            }

            // The carousel container is shown only when at least one banner exists; otherwise it
            // is hidden in the else branch below.
            if (collegeIndex.getBanner().size() > 0) {
                viewHolder.collegeTitleSwitchRl.setVisibility(View.VISIBLE);

                final ArrayList<String> imageItems = new ArrayList<>();
                imageItems.clear();
                for (int j = 0; j < collegeIndex.getBanner().size(); j++) {
                    imageItems.add(collegeIndex.getBanner().get(j).getPic());
                }
                // A fresh pager adapter on every bind, built from the banner pictures in banner
                // order, so page index modulo size matches the banner index.
                HomePicturePagerAdapter adapter = new HomePicturePagerAdapter(imageItems);
                viewHolder.collegeTitleSwitchVp.setAdapter(adapter);
                // Indicator的圆点
                viewHolder.collegeTitlePointContainer.removeAllViews();

                // One indicator dot per image, the first drawn as selected. The pager then starts
                // at size * 512, halfway through the size * 1024 pages, so it can scroll both
                // ways; e.g. 3 images start at page 1536, and 1536 % 3 = 0 selects the first
                // image.
                if (imageItems.size() > 0) {
                    for (int i = 0; i < imageItems.size(); i++) {
                        ImageView pointImageView = new ImageView(context);
                        pointImageView.setImageResource(R.drawable.switch_indicator_unselected);
                        if (i == 0) {
                            pointImageView.setImageResource(R.drawable.switch_indicator_selected);
                        }
                        // Dots are 5dp square with a 10dp right margin, both converted to pixels
                        // for the current screen density.
                        int size = BaseUtil.dip2px(context, 5);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                        layoutParams.rightMargin = BaseUtil.dip2px(context, 10);
                        viewHolder.collegeTitlePointContainer.addView(pointImageView, layoutParams);
                    }

                    // Clearing first stops repeated binds from stacking page listeners on the same
                    // pager.
                    viewHolder.collegeTitleSwitchVp.clearOnPageChangeListeners();
                    viewHolder.collegeTitleSwitchVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            // Reduces the virtual page to an image index, e.g. page 1537 with 3
                            // images gives 1, so the second dot is selected and the others reset.
                            position = position % imageItems.size();
                            for (int i = 0; i < imageItems.size(); i++) {
                                ImageView pointImageView = (ImageView) viewHolder.collegeTitlePointContainer.getChildAt(i);
                                if (pointImageView != null) {
                                    pointImageView.setImageResource(R.drawable.switch_indicator_unselected);
                                    if (position == i) {
                                        pointImageView.setImageResource(R.drawable.switch_indicator_selected);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                    });

                    // 设置当前项
                    viewHolder.collegeTitleSwitchVp.setCurrentItem(imageItems.size() * 512);
                }

                // Built only once and tied to the first pager it sees; start() posts the first
                // scroll three seconds later.
                if (mAutoScrollTask == null) {
                    mAutoScrollTask = new AutoScrollTask(viewHolder.collegeTitleSwitchVp);
                    mAutoScrollTask.start();
                }

                // Pauses auto-scrolling while a finger is down or moving and restarts the
                // three-second delay when it lifts or the gesture is cancelled.
                viewHolder.collegeTitleSwitchVp.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mAutoScrollTask.stop();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                mAutoScrollTask.stop();
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                mAutoScrollTask.start();
                                break;
                        }
                        // Returning false lets the ViewPager still handle the touch, so manual
                        // swiping keeps working.
                        return false;
                    }
                });
                // Visibility of the friend activity row is only decided here, inside the banner
                // branch; with no banners the row keeps whatever state it had.
                if (dynamics != null) {
                    viewHolder.collegeTitlelayout_dyamics.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(dynamics.getImage_url(), viewHolder.tx, options1);
                    // Shows the nickname followed by the item title in book-title brackets,
                    // telling the user what that friend is studying.
                    viewHolder.title.setText(dynamics.getNickname() + " 正在学习《" + dynamics.getItemtitle() + "》");
                    viewHolder.collegeTitlelayout_dyamics.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            collegeDyamicsClickListener.onClick(v);
                        }
                    });
                } else {
                    viewHolder.collegeTitlelayout_dyamics.setVisibility(View.GONE);
                }
            }
            else {
                viewHolder.collegeTitleSwitchRl.setVisibility(View.GONE);
            }


        } else if (holder instanceof ViewHolder2_2) {

            // Two-column grid rows: a section title above a non-scrolling grid of the entry's
            // content items.
            ViewHolder2_2 viewHolder2_2 = (ViewHolder2_2) holder;

            final RecommendBeanNew recommendBean = recommendBeanNews.get(pos);
            // The divider is hidden for the first body entry, the one right below the header, and
            // shown for every other.
            if (pos == 0) {
                viewHolder2_2.line.setVisibility(View.GONE);
            } else {
                viewHolder2_2.line.setVisibility(View.VISIBLE);
            }
            viewHolder2_2.collegeTitle2_2.setText(recommendBean.getTitle());
            viewHolder2_2.collegeTitleGv2_2.setAdapter(new CollegeHotGvAdapter(context, recommendBean.getContent()));
            viewHolder2_2.collegeTitleGv2_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Group type "1" means subjects and "2" means courses. Subjects with
                    // bought_area equal to 1 go to the buy-area callback; others go to the subject
                    // callback with the competitive flag false. Course taps pass id, sid, title,
                    // video flag and ebook flag, again with false.
                    if (onItemClickSubjectOrCourseListener != null) {
                        if ("1".equals(recommendBean.getType())) {
                            if (1 == recommendBean.getContent().get(position).getBought_area()) {
                                onItemClickSubjectOrCourseListener.clickSubjectBuyAreaListener(recommendBean.getContent().get(position)
                                        .getId(), recommendBean.getContent().get(position).getTitle());
                            } else {
                                onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBean.getContent().get(position)
                                        .getId(), recommendBean.getContent().get(position).getTitle(), false);
                            }
                        } else if ("2".equals(recommendBean.getType())) {
                            onItemClickSubjectOrCourseListener.clickCourseListener(recommendBean.getContent().get(position)
                                    .getId(), recommendBean.getContent().get(position).getSid(), recommendBean.getContent().get(position)
                                    .getTitle(), recommendBean.getContent().get(position).getIsvideo(), false, recommendBean.getContent().get(position).getIs_ebook());
                        }
                    }
                }
            });
        } else if (holder instanceof ViewHolder3_2) {

            // Three-column grid rows. Unlike the two-column rows they have no divider and no
            // bought_area check, so subject taps always go to clickSubjectListener.
            ViewHolder3_2 viewHolder3_2 = (ViewHolder3_2) holder;

            final RecommendBeanNew recommendBean = recommendBeanNews.get(pos);
            viewHolder3_2.collegeTitle3_2.setText(recommendBean.getTitle());
            viewHolder3_2.collegeTitleGv3_2.setAdapter(new College3_2GvAdapter(context, recommendBean.getContent()));
            viewHolder3_2.collegeTitleGv3_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onItemClickSubjectOrCourseListener != null) {
                        if ("1".equals(recommendBean.getType())) {
                            onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBean.getContent().get(position)
                                    .getId(), recommendBean.getContent().get(position).getTitle(), false);
                        } else if ("2".equals(recommendBean.getType())) {
                            onItemClickSubjectOrCourseListener.clickCourseListener(recommendBean.getContent().get(position)
                                    .getId(), recommendBean.getContent().get(position).getSid(), recommendBean.getContent().get(position)
                                    .getTitle(), recommendBean.getContent().get(position).getIsvideo(), false, recommendBean.getContent().get(position).getIs_ebook());
                        }
                    }
                }
            });
        } else if (holder instanceof ViewHolderCourseTitle) {

            // Section title rows show only the entry's title text.
            ViewHolderCourseTitle viewHolderCourseTitle = (ViewHolderCourseTitle) holder;
            viewHolderCourseTitle.collegeCourseTitle.setText(recommendBeanNews.get(pos).getTitle());

        } else if (holder instanceof ViewHolderCourse) {

            // Single course row: divider, bought label, media icon, title, play count, subject
            // name, up to two tags and a cover.
            final ViewHolderCourse viewHolderCourse = (ViewHolderCourse) holder;
            if (recommendBeanNews.get(pos).isShowLine()) {
                viewHolderCourse.line.setVisibility(View.VISIBLE);
            } else {
                viewHolderCourse.line.setVisibility(View.GONE);
            }

            // The bought label appears only when is_bought is exactly 1.
            if (1 == recommendBeanNews.get(pos).getIs_bought()) {
                viewHolderCourse.courseLabel.setVisibility(View.VISIBLE);   // 已购买、已订阅
            } else {
                viewHolderCourse.courseLabel.setVisibility(View.GONE);
            }

            // An ebook flag of "1" wins over the video flag: the ebook label and eye icon are
            // shown even if isvideo is also "1". Otherwise video courses get the video icon and
            // everything else gets the listen icon.
            if ("1".equals(recommendBeanNews.get(pos).getIs_ebook())) {
                viewHolderCourse.collegeEbookLabel.setVisibility(View.VISIBLE);
                viewHolderCourse.listenIcon.setImageResource(R.drawable.eye_icon);
            } else if ("1".equals(recommendBeanNews.get(pos).getIsvideo())) {
                viewHolderCourse.collegeEbookLabel.setVisibility(View.GONE);
                viewHolderCourse.listenIcon.setImageResource(R.drawable.college_video_listen_icon);
            } else {
                viewHolderCourse.collegeEbookLabel.setVisibility(View.GONE);
                viewHolderCourse.listenIcon.setImageResource(R.drawable.college_listen_icon);
            }

            viewHolderCourse.courseTitle.setText(recommendBeanNews.get(pos).getTitledesc());
            // Appending an empty string turns the numeric play count into text for setText.
            viewHolderCourse.courseListenNum.setText(recommendBeanNews.get(pos).getPlay_num() + "");
            viewHolderCourse.courseTypeName.setText("《" + recommendBeanNews.get(pos).getSname() + "》");
            // Shows as many tag views as there are tags, capped at two: 0 tags hide both, 1 tag
            // shows only the first, 2 or more fill both and ignore the rest.
            if (recommendBeanNews.get(pos).getTags().size() == 0) {
                viewHolderCourse.courseType1.setVisibility(View.GONE);
                viewHolderCourse.courseType2.setVisibility(View.GONE);
            } else if (recommendBeanNews.get(pos).getTags().size() >= 1) {
                viewHolderCourse.courseType1.setVisibility(View.VISIBLE);
                viewHolderCourse.courseType1.setText(recommendBeanNews.get(pos).getTags().get(0));
                if (recommendBeanNews.get(pos).getTags().size() >= 2) {
                    viewHolderCourse.courseType2.setVisibility(View.VISIBLE);
                    viewHolderCourse.courseType2.setText(recommendBeanNews.get(pos).getTags().get(1));
                } else {
                    viewHolderCourse.courseType2.setVisibility(View.GONE);
                }
            }
            ImageLoader.getInstance().displayImage(recommendBeanNews.get(pos).getImg(), viewHolderCourse.coursePic,
                    options, null);

            // The course tap passes the entry's own competitive flag, so rows that came from
            // content pages report what their bean says.
            viewHolderCourse.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickSubjectOrCourseListener.clickCourseListener(recommendBeanNews.get(pos)
                            .getId(), recommendBeanNews.get(pos).getSid(), recommendBeanNews.get(pos)
                            .getTitle(), recommendBeanNews.get(pos).getIsvideo(), recommendBeanNews.get(pos).isCompetitive(),
                            recommendBeanNews.get(pos).getIs_ebook());
                }
            });

        } else if (holder instanceof ViewHolderSubject) {
            // Single subject row with divider, cover, bought label, price, purchase count and an
            // optional original price.
            ViewHolderSubject viewHolderSubject = (ViewHolderSubject) holder;

            if (recommendBeanNews.get(pos).isShowLine()) {
                viewHolderSubject.line.setVisibility(View.VISIBLE);
            } else {
                viewHolderSubject.line.setVisibility(View.GONE);
            }

            viewHolderSubject.courseTitle.setText(recommendBeanNews.get(pos).getTitle());

            ImageLoader.getInstance().displayImage(recommendBeanNews.get(pos).getImg(), viewHolderSubject.coursePic,
                    options, null);

            if (1 == recommendBeanNews.get(pos).getIs_bought()) {
                viewHolderSubject.courseLabel.setVisibility(View.VISIBLE);   // 已购买、已订阅
            } else {
                viewHolderSubject.courseLabel.setVisibility(View.GONE);
            }

            // Keytype "2" prices are shown per year with a subscriber count; any other keytype
            // shows a one-off price with a buyer count.
            if ("2".equals(recommendBeanNews.get(pos).getKeytype())) {
                viewHolderSubject.coursePrice.setText("¥" + UIUtil.getPriceNo0(recommendBeanNews.get(pos).getPrice()) + "/年");
                viewHolderSubject.courseSubscribe.setText(recommendBeanNews.get(pos).getCount() + "人订阅");
                // INVISIBLE rather than GONE keeps the original price's space, so the row layout
                // stays the same whether or not that price exists.
                if (UIUtil.priceIsNull(recommendBeanNews.get(pos).getOriginal_price())) {
                    viewHolderSubject.originalPrice.setVisibility(View.INVISIBLE);
                } else {
                    viewHolderSubject.originalPrice.setVisibility(View.VISIBLE);
                    viewHolderSubject.originalPrice.setText("¥" + UIUtil.getPriceNo0(recommendBeanNews.get(pos).getOriginal_price()) + "/年");
                    // Passes the original price view to UIUtils.setDeleteLine after the text is
                    // set, for both price branches.
                    UIUtils.setDeleteLine(viewHolderSubject.originalPrice);
                }
            } else {
                viewHolderSubject.coursePrice.setText("¥" + UIUtil.getPriceNo0(recommendBeanNews.get(pos).getPrice()));
                viewHolderSubject.courseSubscribe.setText(recommendBeanNews.get(pos).getCount() + "人购买");
                if (UIUtil.priceIsNull(recommendBeanNews.get(pos).getOriginal_price())) {
                    viewHolderSubject.originalPrice.setVisibility(View.INVISIBLE);
                } else {
                    viewHolderSubject.originalPrice.setVisibility(View.VISIBLE);
                    viewHolderSubject.originalPrice.setText("¥" + UIUtil.getPriceNo0(recommendBeanNews.get(pos).getOriginal_price()));
                    UIUtils.setDeleteLine(viewHolderSubject.originalPrice);
                }
            }
            viewHolderSubject.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBeanNews.get(pos)
                            .getId(), recommendBeanNews.get(pos).getTitle(), recommendBeanNews.get(pos).isCompetitive());
                }
            });

        } else if (holder instanceof ViewHolderSubjectBigPic) {

            // Big-picture subject rows bind like subject rows but have no original price; no style
            // code in getItemViewType produces this type.
            ViewHolderSubjectBigPic viewHolderSubjectBigPic = (ViewHolderSubjectBigPic) holder;

            if (recommendBeanNews.get(pos).isShowLine()) {
                viewHolderSubjectBigPic.line.setVisibility(View.VISIBLE);
            } else {
                viewHolderSubjectBigPic.line.setVisibility(View.GONE);
            }

            viewHolderSubjectBigPic.courseTitle.setText(recommendBeanNews.get(pos).getTitle());

            ImageLoader.getInstance().displayImage(recommendBeanNews.get(pos).getImg(), viewHolderSubjectBigPic.coursePic,
                    options, null);

            if (1 == recommendBeanNews.get(pos).getIs_bought()) {
                viewHolderSubjectBigPic.courseLabel.setVisibility(View.VISIBLE);   // 已购买、已订阅
            } else {
                viewHolderSubjectBigPic.courseLabel.setVisibility(View.GONE);
            }

            // Same yearly-versus-one-off choice as the subject row, keyed on keytype "2".
            if ("2".equals(recommendBeanNews.get(pos).getKeytype())) {
                viewHolderSubjectBigPic.coursePrice.setText("¥" + UIUtil.getPriceNo0(recommendBeanNews.get(pos).getPrice()) + "/年");
                viewHolderSubjectBigPic.courseSubscribe.setText(recommendBeanNews.get(pos).getCount() + "人订阅");
            } else {
                viewHolderSubjectBigPic.coursePrice.setText("¥" + UIUtil.getPriceNo0(recommendBeanNews.get(pos).getPrice()));
                viewHolderSubjectBigPic.courseSubscribe.setText(recommendBeanNews.get(pos).getCount() + "人购买");
            }

            viewHolderSubjectBigPic.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBeanNews.get(pos)
                            .getId(), recommendBeanNews.get(pos).getTitle(), recommendBeanNews.get(pos).isCompetitive());
                }
            });

        } else if (holder instanceof ViewHolderBook1) {
            // First book layout: a titled grid whose cells open a book detail page inside the app
            // instead of calling a listener.
            ViewHolderBook1 viewHolderBook1 = (ViewHolderBook1) holder;

            final RecommendBeanNew recommendBean = recommendBeanNews.get(pos);
            if (pos == 0) {
                viewHolderBook1.line.setVisibility(View.GONE);
            } else {
                viewHolderBook1.line.setVisibility(View.VISIBLE);
            }
            viewHolderBook1.collegeTitle.setText(recommendBean.getTitle());
            viewHolderBook1.collegeTitleGv.setAdapter(new CollegeBook1GvAdapter(context, recommendBean.getContent()));
            viewHolderBook1.collegeTitleGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The detail address is built from the stored userId preference and the tapped
                    // item's goods_id; CommonWebActivity receives it as "weburl" and the row title
                    // as "title".
                    String goodsId = recommendBean.getContent().get(position).getGoods_id();
                    String getUrl = "https://web.bookmall.example/appmall/v1/page/bookDetail.html?userId="
                            + PreferenceUtil.getString2(context, "userId") + "&goodsId=" + goodsId;
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("weburl",getUrl);
                    intent.putExtra("title",recommendBean.getTitle());
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof ViewHolderBook2) {

            // Second book layout: a titled horizontal list of books; taps open the same detail
            // page as the grid version.
            ViewHolderBook2 viewHolderBook2 = (ViewHolderBook2) holder;
            final RecommendBeanNew recommendBean = recommendBeanNews.get(pos);
            if (pos == 0) {
                viewHolderBook2.line.setVisibility(View.GONE);
            } else {
                viewHolderBook2.line.setVisibility(View.VISIBLE);
            }
            viewHolderBook2.collegeTitle.setText(recommendBean.getTitle());
            // A new horizontal manager and a new nested adapter are set on every bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            viewHolderBook2.collegeBookRv.setLayoutManager(linearLayoutManager);
            viewHolderBook2.collegeBookRv.setAdapter(new CollegeBook2RvAdapter(context,recommendBean.getContent(),new CollegeBook2RvAdapter.OnClickListener() {
                @Override
                public void onItemClickListener(int position, CollegeContentBean collegeContentBean) {
                    // The nested adapter hands back the tapped bean, so goods_id is read from it
                    // directly rather than by index.
                    String goodsId = collegeContentBean.getGoods_id();
                    String getUrl = "https://web.bookmall.example/appmall/v1/page/bookDetail.html?userId="
                            + PreferenceUtil.getString2(context, "userId") + "&goodsId=" + goodsId;
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("weburl",getUrl);
                    intent.putExtra("title",recommendBean.getTitle());
                    context.startActivity(intent);
                }
            }));
        } else if (holder instanceof ViewHolderCompetitiveSubject) {
            // Competitive subject rows come from content pages (style "8") and show title, newest
            // item and cover.
            ViewHolderCompetitiveSubject viewHolderCompetitiveSubject = (ViewHolderCompetitiveSubject) holder;

            if (recommendBeanNews.get(pos).isShowLine()) {
                viewHolderCompetitiveSubject.line.setVisibility(View.VISIBLE);
            } else {
                viewHolderCompetitiveSubject.line.setVisibility(View.GONE);
            }

            viewHolderCompetitiveSubject.competitiveSubjectTitleTv.setText(recommendBeanNews.get(pos).getTitle());
            // Prefixes the newest item title with a "new" marker and a vertical bar.
            viewHolderCompetitiveSubject.competitiveSubjectCourseTv.setText("上新 | " + recommendBeanNews.get(pos).getItem_title());

            ImageLoader.getInstance().displayImage(recommendBeanNews.get(pos).getImg(), viewHolderCompetitiveSubject.competitiveSubjectCoverIv,
                    options, null);

            viewHolderCompetitiveSubject.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subject taps pass the entry's competitive flag, so the host can tell these
                    // rows apart from grid subjects.
                    onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBeanNews.get(pos)
                            .getId(), recommendBeanNews.get(pos).getTitle(), recommendBeanNews.get(pos).isCompetitive());
                }
            });
        }

    }

    /**
     * Header holder; looks up every header view once so binding does not search the tree again.
     */
    public static class ViewHolderTitle extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView back;
        public ImageButton collegeTitleExchange;
        public ImageButton collegeTitleSearch;
        public ImageButton collegeTitleAlreadyBuy;
        public ViewPager collegeTitleSwitchVp;
        public LinearLayout collegeTitlePointContainer;
        public RCRelativeLayout collegeTitleSwitchRl;
        public RecyclerView collegeTitleTypeRv;
        public RelativeLayout collegeTitlelayout_dyamics;
        /**
         * Avatar of the friend in the activity row, loaded with the rounded options.
         */
        public ImageView tx;//头像
        public TextView title;//好友动态的文字描述

        public ViewHolderTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            back = (ImageView) rootView.findViewById(R.id.back);
            collegeTitleExchange = (ImageButton) rootView.findViewById(R.id.collegeTitleExchange);
            collegeTitleSearch = (ImageButton) rootView.findViewById(R.id.collegeTitleSearch);
            collegeTitleAlreadyBuy = (ImageButton) rootView.findViewById(R.id.collegeTitleAlreadyBuy);
            collegeTitleSwitchVp = (ViewPager) rootView.findViewById(R.id.collegeTitleSwitchVp);
            collegeTitlePointContainer = (LinearLayout) rootView.findViewById(R.id.collegeTitlePointContainer);
            collegeTitleSwitchRl = (RCRelativeLayout) rootView.findViewById(R.id.collegeTitleSwitchRl);
            collegeTitleTypeRv = (RecyclerView) rootView.findViewById(R.id.collegeTitleTypeRv);
            collegeTitlelayout_dyamics = (RelativeLayout) rootView.findViewById(R.id.collegeTitlelayout_dyamics);
            tx = (ImageView) rootView.findViewById(R.id.tx);
            title = (TextView) rootView.findViewById(R.id.title);
        }
    }

    /**
     * Holds the title, the non-scrolling grid and the divider for two-column rows.
     */
    public static class ViewHolder2_2 extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView collegeTitle2_2;
        public NoScrollGridView collegeTitleGv2_2;
        public View line;

        public ViewHolder2_2(View rootView) {
            super(rootView);
            this.rootView = rootView;
            line = rootView.findViewById(R.id.line);
            collegeTitle2_2 = (TextView) rootView.findViewById(R.id.collegeTitle2_2);
            collegeTitleGv2_2 = (NoScrollGridView) rootView.findViewById(R.id.collegeTitleGv2_2);
        }
    }

    /**
     * Reuses the view ids of the two-column layout, so the first book layout must declare
     * collegeTitle2_2 and collegeTitleGv2_2.
     */
    public static class ViewHolderBook1 extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView collegeTitle;
        public NoScrollGridView collegeTitleGv;
        public View line;

        public ViewHolderBook1(View rootView) {
            super(rootView);
            this.rootView = rootView;
            line = rootView.findViewById(R.id.line);
            collegeTitle = (TextView) rootView.findViewById(R.id.collegeTitle2_2);
            collegeTitleGv = (NoScrollGridView) rootView.findViewById(R.id.collegeTitleGv2_2);
        }
    }

    /**
     * Holds the title, horizontal RecyclerView and divider for the second book layout.
     */
    public static class ViewHolderBook2 extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView collegeTitle;
        public RecyclerView collegeBookRv;
        public View line;

        public ViewHolderBook2(View rootView) {
            super(rootView);
            this.rootView = rootView;
            line = rootView.findViewById(R.id.line);
            collegeTitle = (TextView) rootView.findViewById(R.id.collegeTitle);
            collegeBookRv = (RecyclerView) rootView.findViewById(R.id.college_book_rv);
        }

    }

    /**
     * Holds the title and grid for three-column rows; this layout has no divider.
     */
    public static class ViewHolder3_2 extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView collegeTitle3_2;
        public NoScrollGridView collegeTitleGv3_2;

        public ViewHolder3_2(View rootView) {
            super(rootView);
            this.rootView = rootView;
            collegeTitle3_2 = (TextView) rootView.findViewById(R.id.collegeTitle3_2);
            collegeTitleGv3_2 = (NoScrollGridView) rootView.findViewById(R.id.collegeTitleGv3_2);
        }
    }

    /**
     * Holds the section title text; the divider view is looked up but never changed by binding.
     */
    public static class ViewHolderCourseTitle extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView collegeCourseTitle;
        public View line;

        public ViewHolderCourseTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            line = rootView.findViewById(R.id.line);
            collegeCourseTitle = (TextView) rootView.findViewById(R.id.collegeCourseTitle);
        }
    }

    /**
     * Caches every view a course row needs, including both tag slots and the media icon.
     */
    public static class ViewHolderCourse extends RecyclerView.ViewHolder {
        public View rootView;
        public RoundImageView coursePic;
        public ImageView courseLabel;
        public ImageView collegeEbookLabel;
        public ImageView listenIcon;
        public TextView courseType1;
        public TextView courseType2;
        public TextView courseTitle;
        public TextView courseListenNum;
        public TextView courseTypeName;
        public View line;

        public ViewHolderCourse(View rootView) {
            super(rootView);
            this.rootView = rootView;
            line = rootView.findViewById(R.id.line);
            coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            collegeEbookLabel = (ImageView) rootView.findViewById(R.id.collegeEbookLabel);
            listenIcon = (ImageView) rootView.findViewById(R.id.listenIcon);
            courseType1 = (TextView) rootView.findViewById(R.id.courseType1);
            courseType2 = (TextView) rootView.findViewById(R.id.courseType2);
            courseTitle = (TextView) rootView.findViewById(R.id.courseTitle);
            courseListenNum = (TextView) rootView.findViewById(R.id.courseListenNum);
            courseTypeName = (TextView) rootView.findViewById(R.id.courseTypeName);
        }
    }

    /**
     * Caches the subject row views, including the original price that the big-picture holder
     * lacks.
     */
    public static class ViewHolderSubject extends RecyclerView.ViewHolder {

        public View rootView;

        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseTitle;
        public TextView courseSubscribe;
        public TextView coursePrice;
        public TextView originalPrice;
        public View line;

        public ViewHolderSubject(View rootView) {
            super(rootView);
            this.rootView = rootView;
            line = rootView.findViewById(R.id.line);
            coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            courseTitle = (TextView) rootView.findViewById(R.id.courseTitle);
            courseSubscribe = (TextView) rootView.findViewById(R.id.courseSubscribe);
            coursePrice = (TextView) rootView.findViewById(R.id.coursePrice);
            originalPrice = (TextView) rootView.findViewById(R.id.originalPrice);
        }
    }

    /**
     * Same views as the subject holder minus the original price.
     */
    public static class ViewHolderSubjectBigPic extends RecyclerView.ViewHolder {

        public View rootView;

        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseTitle;
        public TextView courseSubscribe;
        public TextView coursePrice;
        public View line;

        public ViewHolderSubjectBigPic(View rootView) {
            super(rootView);
            this.rootView = rootView;
            line = rootView.findViewById(R.id.line);
            coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            courseTitle = (TextView) rootView.findViewById(R.id.courseTitle);
            courseSubscribe = (TextView) rootView.findViewById(R.id.courseSubscribe);
            coursePrice = (TextView) rootView.findViewById(R.id.coursePrice);
        }
    }

    /**
     * Caches the cover, title, newest item text and divider of competitive subject rows.
     */
    public static class ViewHolderCompetitiveSubject extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView competitiveSubjectTitleTv;
        public TextView competitiveSubjectCourseTv;
        public RoundImageView competitiveSubjectCoverIv;
        public View line;

        public ViewHolderCompetitiveSubject(View rootView) {
            super(rootView);
            this.rootView = rootView;
            competitiveSubjectCoverIv = (RoundImageView) rootView.findViewById(R.id.competitiveSubjectCoverIv);
            competitiveSubjectTitleTv = (TextView) rootView.findViewById(R.id.competitiveSubjectTitleTv);
            competitiveSubjectCourseTv = (TextView) rootView.findViewById(R.id.competitiveSubjectCourseTv);
            line = rootView.findViewById(R.id.line);
        }
    }


    /**
     * Banner pager adapter that fakes an endless loop by reporting many pages and wrapping each
     * page index onto the real image list.
     */
    class HomePicturePagerAdapter extends PagerAdapter {
        ArrayList<String> imageItems;
        DisplayImageOptions options;

        public HomePicturePagerAdapter(ArrayList<String> imageItems) {
            this.imageItems = imageItems;
            this.options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).build();
        }

        /**
         * With one image there is a single page, so no looping; with n images it reports n * 1024
         * pages, e.g. 3 images give 3072; a null list gives 0.
         */
        @Override
        public int getCount() {
            if (imageItems != null) {
                if (imageItems.size() == 1) {
                    return 1;
                }
                return imageItems.size() * 1024;
            } else {
                return 0;
            }
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int page) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Wraps the virtual page onto a real image, e.g. page 1538 with 3 images shows image
            // 2.
            final int position = page % imageItems.size();
            String imageUrl = imageItems.get(position);
            ImageLoader.getInstance().displayImage(imageUrl, imageView, options, null);
            container.addView(imageView);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the banner up by the wrapped index at tap time and passes its url,
                    // type and info_type to the header listener.
                    if (collegeIndex != null && collegeIndex.getBanner() != null && collegeIndex.getBanner().size() > 0) {
                        if (onItemClickTitleListener != null) {
                            onItemClickTitleListener.clickTitleSwitchListener(collegeIndex.getBanner().get(position).getUrl(), collegeIndex.getBanner().get(position).getType(),
                                    collegeIndex.getBanner().get(position).getInfo_type());
                        }
                    }
                }
            });

            return imageView;
        }

        /**
         * Removes exactly the view instantiateItem added, so pages far from the current one do not
         * pile up.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Works because instantiateItem returns the page view itself as its key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Self-rescheduling Runnable that moves the pager forward one page at a time on the main
     * handler.
     */
    class AutoScrollTask implements Runnable {
        ViewPager viewPager;

        public AutoScrollTask(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        /**
         * Removing any pending post first means repeated start calls never queue more than one
         * scroll; the next step runs 3000 ms later.
         */
        public void start() {
            stop();
            DingdingApplication.getMainHandler().postDelayed(this, 3000);
        }

        /**
         * Cancels any pending scroll for this Runnable; calling it when nothing is queued is
         * harmless.
         */
        public void stop() {
            DingdingApplication.getMainHandler().removeCallbacks(this);
        }

        /**
         * Advances one page with animation and queues the next step, so scrolling continues until
         * stop() is called. Thanks to the huge page count, e.g. page 1537 simply moves to 1538.
         */
        @Override
        public void run() {
            int currentItem = this.viewPager.getCurrentItem() + 1;
            this.viewPager.setCurrentItem(currentItem, true);
            start();
        }
    }

    /**
     * Header callbacks; position is the index reported by the type grid adapter.
     */
    public interface OnItemClickTitleListener {

        void clickTitleTypeListener(int position);

        void clickTitleAlreadyBuyListener();

        void clickTitleSearchListener();

        void clickTitleExchangeListener();

        void clickTitleBackListener();

        /**
         * Receives the tapped banner's url, type and info_type strings as stored in the index
         * data.
         */
        void clickTitleSwitchListener(String webUrl, String type, String info_type);
    }

    public void setOnItemClickTitleListener(OnItemClickTitleListener onItemClickTitleListener) {
        this.onItemClickTitleListener = onItemClickTitleListener;
    }

    /**
     * Row callbacks. For grid rows the competitive flag is always false; single rows pass the
     * entry's own flag.
     */
    public interface OnItemClickSubjectOrCourseListener {

        void clickSubjectListener(String id, String title, boolean isPetitive);

        /**
         * Course taps pass id, sid, title, video flag, competitive flag and ebook flag in that
         * order.
         */
        void clickCourseListener(String id, String sid, String title, String isVideo, boolean type, String isEbook);

        void clickSubjectBuyAreaListener(String id, String title);
    }

    public void setOnItemClickSubjectOrCourseListener(OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener) {
        this.onItemClickSubjectOrCourseListener = onItemClickSubjectOrCourseListener;
    }

    //好友动态
    public void setDymics(Dynamics dynamics) {
        // Storing the friend activity and refreshing everything makes the header rebind and show
        // or hide the activity row.
        this.dynamics = dynamics;
        notifyDataSetChanged();
    }

    /**
     * Lets the host restart the banner, e.g. when the screen becomes visible again; it does
     * nothing until a header with banners has been bound.
     */
    public void setSwitchPicStart() {
        if (mAutoScrollTask != null) {
            mAutoScrollTask.start();
        }
    }

    /**
     * Cancels the pending banner step so the pager stops moving, e.g. while the screen is hidden;
     * it also does nothing before the scroller exists.
     */
    public void setSwitchPicStop() {
        if (mAutoScrollTask != null) {
            mAutoScrollTask.stop();
        }
    }
}
