/*
 * Binds a two-type list for a course player screen: type 1 rows draw a head with the course
 * details from a SchoolCourseInfo, and type 2 rows draw one SchoolCourseComment. The owner passes
 * the row list to the constructor, then sets avatarDataList, audioSpeed and the speed listener,
 * which are read again each time the head row binds. The head registers its buttons as child
 * clicks with the base adapter, so the owner handles them there. The course intro is drawn as HTML
 * in a TextView, or in a WebView below API 23 when it contains an img tag. In both cases the
 * expand and collapse controls appear once the measured height reaches 300dp.
 */
package org.lanvavo.dingwork.qyxy;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.reflect.Field;
import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.schoolCollege.util.UIUtil;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.PlayerSpeedSelTextView;

/**
 * Row types are 1 (head) and 2 (comment), and each SchoolPlayerItem's getItemType decides which
 * layout and which branch of convert it gets.
 */
public class SchoolCourseAdapter extends BaseMultiItemQuickAdapter<SchoolPlayerItem, BaseViewHolder> {

    /**
     * Used for dp conversion and the avatar strip's layout manager. Glide loads are skipped once
     * this activity is finishing or destroyed.
     */
    private final Activity mActivity;
    /**
     * Read each time the head binds, so it must be set before then, because isEmpty is called on
     * it directly. The same list reference is handed to each new AvatarAdapter.
     */
    private List<SchoolCourseComment> avatarDataList;
    /**
     * Stays 0.0f until setAudioSpeed is called, and is pushed into the speed selector on every
     * head bind.
     */
    private float audioSpeed;
    private PlayerSpeedSelTextView.OnSpeedChangeListener speedChangeListener;


    /**
     * Both types must be registered before any row binds, otherwise the base adapter has no layout
     * for the item type.
     */
    public SchoolCourseAdapter(List<SchoolPlayerItem> data, Activity activity) {
        super(data);
        this.mActivity = activity;
        //播放详情头部
        addItemType(1, R.layout.school_player_head);

        //播放评论列表
        addItemType(2, R.layout.school_player_item);
    }


    /**
     * notifyDataSetChanged rebinds every row, so the head rebuilds the avatar strip and rechecks
     * whether the mates container is shown.
     */
    public void setAvatarDataList(List<SchoolCourseComment> avatarDataList) {
        this.avatarDataList = avatarDataList;
        notifyDataSetChanged();
    }


    public float getAudioSpeed() {
        return audioSpeed;
    }

    /**
     * Does not notify the adapter, so a new speed only reaches the selector the next time the head
     * row binds.
     */
    public void setAudioSpeed(float audioSpeed) {
        this.audioSpeed = audioSpeed;
    }

    /**
     * Like setAudioSpeed, this takes effect only at the next head bind.
     */
    public void setSpeedChangeListener(PlayerSpeedSelTextView.OnSpeedChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, SchoolPlayerItem item) {
        switch (item.getItemType()) {
            case 1:
                final TextView courseInfoView = helper.getView(R.id.course_info);
                // The info_cover view is stored as the intro TextView's tag before the image
                // getter is built from that TextView.
                courseInfoView.setTag(helper.getView(R.id.info_cover));
                SchoolCourseIntroImageGetter getter = new SchoolCourseIntroImageGetter(courseInfoView, mActivity);
                // When the getter calls finish, the 300dp check is run again, so an intro whose
                // height changes after the first post is still measured against the final height.
                getter.setFinishListener(new SchoolCourseIntroImageGetter.onIMageLoadFinishListener() {
                    @Override
                    public void finish() {
                        //简介高度达到300dp时显示"展开"和"收起"的按钮
                        if (courseInfoView.getHeight() >= BaseUtil.dip2px(mActivity, 300)) {
                            helper.setVisible(R.id.more_layout, true);
                            helper.getView(R.id.info_follow).setVisibility(View.VISIBLE);
                        } else {
                            helper.setVisible(R.id.more_layout, false);
                            helper.getView(R.id.info_follow).setVisibility(View.GONE);
                        }
                    }
                });

                final SchoolCourseInfo headInfo = item.getHeadInfo();
                helper.setText(R.id.cover_title, headInfo.getSubject_title())
                        .setText(R.id.cover_price, headInfo.getPosted_price());
                // getKeytype never returns null. For example, subscribe_num "25" with keytype "1"
                // shows "25人购买" (bought), and any other keytype shows "25人订阅" (subscribed).
                if ("1".equals(headInfo.getKeytype())) {
                    helper.setText(R.id.sub_num, headInfo.getSubscribe_num() + "人购买");
                } else {
                    helper.setText(R.id.sub_num, headInfo.getSubscribe_num() + "人订阅");
                }
                final WebView mIntroWeb = helper.getView(R.id.intro_web);
                // The WebView path is taken only when both conditions hold. getCourse_intro must
                // be non-null here, since contains is called on it.
                if ((Build.VERSION.SDK_INT < 23) && headInfo.getCourse_intro().contains("<img")) {
                    // The intro is wrapped in a page whose style sets 14px text in #666666 on
                    // every element, and it is loaded with no base URL.
                    mIntroWeb.loadDataWithBaseURL(null, "<html><head><style>*{font-size:14px;color:#666666;}</style></head><body>"
                            + headInfo.getCourse_intro() + "</body></html>", "text/html", "utf-8", null);
                    mIntroWeb.setVisibility(View.VISIBLE);
                    courseInfoView.setVisibility(View.GONE);
                    final View webContainer = helper.getView(R.id.webview_layout);
                    mIntroWeb.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // The container height is read 200 ms after onPageFinished, not inside
                            // the callback itself.
                            mIntroWeb.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //简介高度达到300dp时显示"展开"和"收起"的按钮
                                    if (webContainer.getHeight() >= BaseUtil.dip2px(mActivity, 300)) {
                                        helper.setVisible(R.id.more_layout, true);
                                        helper.setVisible(R.id.info_follow, true);
                                        // Both the WebView and its container are clamped to 300dp.
                                        // The casts require the WebView's parent to be a
                                        // RelativeLayout and the container's parent a
                                        // LinearLayout, and another parent type throws
                                        // ClassCastException.
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIntroWeb.getLayoutParams();
                                        layoutParams.height = BaseUtil.dip2px(mActivity, 300);
                                        mIntroWeb.setLayoutParams(layoutParams);
                                        LinearLayout.LayoutParams webContainerParams = (LinearLayout.LayoutParams) webContainer.getLayoutParams();
                                        webContainerParams.height = BaseUtil.dip2px(mActivity, 300);
                                        webContainer.setLayoutParams(webContainerParams);
                                    } else {
                                        helper.setVisible(R.id.more_layout, false);
                                        helper.setVisible(R.id.info_follow, false);
                                    }
                                }
                            }, 200);

                        }
                    });
                    // Returning true consumes the long press, so the WebView's default long-press
                    // handling never runs.
                    mIntroWeb.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                } else {
                    mIntroWeb.setVisibility(View.GONE);
                    courseInfoView.setVisibility(View.VISIBLE);
                    // The getter supplies drawables for img tags, and SchoolCourseIntroHtmlTag
                    // receives the tags that Html does not handle itself.
                    CharSequence charSequence = Html.fromHtml(headInfo.getCourse_intro(), getter, new SchoolCourseIntroHtmlTag());
                    courseInfoView.setText(charSequence);
                    //简介高度达到300dp时显示"展开"和"收起"的按钮
                    courseInfoView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (courseInfoView.getHeight() >= BaseUtil.dip2px(mActivity, 300)) {
                                helper.setVisible(R.id.more_layout, true);
                                helper.setVisible(R.id.info_follow, true);
                            } else {
                                helper.setVisible(R.id.more_layout, false);
                                helper.setVisible(R.id.info_follow, false);
                            }
                        }
                    });
                }
                helper.getView(R.id.content_tips);
                //音频倍速播放选择
                PlayerSpeedSelTextView speedPlayView = helper.getView(R.id.speed_play);
                speedPlayView.setSelSpeed(audioSpeed);
                speedPlayView.setSpeedChangeListener(speedChangeListener);

                // The base adapter delivers these ids to the owner as child clicks, and no click
                // logic lives in this class.
                helper.addOnClickListener(R.id.play_1v1)
                        .addOnClickListener(R.id.player_pre)
                        .addOnClickListener(R.id.player_play)
                        .addOnClickListener(R.id.player_next)
                        .addOnClickListener(R.id.video_play)
                        .addOnClickListener(R.id.pull_all)
                        .addOnClickListener(R.id.hide_all)
                        .addOnClickListener(R.id.sub_layout)
                        .addOnClickListener(R.id.mates_layout)
                        .addOnClickListener(R.id.timer_close_play);
                ImageButton prePlay = helper.getView(R.id.player_pre);
                // "0" disables the button. TextUtils.equals is null-safe, so a null or any other
                // id leaves it enabled. The same rule applies to next_cid below.
                prePlay.setEnabled(TextUtils.equals("0", headInfo.getPrev_cid()) ? false : true);
                ImageButton nextPlay = helper.getView(R.id.player_next);
                nextPlay.setEnabled(TextUtils.equals("0", headInfo.getNext_cid()) ? false : true);

                // isvideo must be exactly "1" to show video_play.
                helper.setVisible(R.id.video_play, TextUtils.equals("1", headInfo.getIsvideo()));
                // When an original price is present, it is shown and passed to
                // UIUtils.setDeleteLine.
                if (!UIUtil.priceIsNull(headInfo.getPosted_original_price())) {
                    // 有原价
                    helper.getView(R.id.originalPrice).setVisibility(View.VISIBLE);
                    TextView originalPrice = (TextView) helper.getView(R.id.originalPrice);
                    originalPrice.setText(headInfo.getPosted_original_price());
                    UIUtils.setDeleteLine(originalPrice);
                } else {
                    // 原价不存在
                    helper.getView(R.id.originalPrice).setVisibility(View.GONE);
                }
                //是否已购买
                if (TextUtils.equals("1", headInfo.getIs_pay())) {
                    // This block runs after the original-price block, so a paid course hides
                    // originalPrice even when the block above made it visible.
                    helper.getView(R.id.cover_price).setVisibility(View.GONE);
                    helper.getView(R.id.right_arrow).setVisibility(View.VISIBLE);
                    helper.getView(R.id.originalPrice).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.cover_price).setVisibility(View.VISIBLE);
                    helper.getView(R.id.right_arrow).setVisibility(View.GONE);
                }


                ImageView ico_cover = helper.getView(R.id.ico_cover);
                // The head loads its images with the application context, while comment rows load
                // with the activity.
                if (mActivity != null) {
                    if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                        GlideApp.with(DingdingApplication.getmAppContext())
                                .load(headInfo.getSubject_cover())
                                .placeholder(R.drawable.pictures_no)
                                .into(ico_cover);
                    }
                }

                //课程名称
                TextView titleCourseName = (TextView) helper.getView(R.id.title_course);
                // The title is set only when it is non-null, non-empty and not "0". Otherwise the
                // TextView keeps whatever text it already has.
                if (headInfo.getCourse_title() != null && !headInfo.getCourse_title().isEmpty()) {
                    if (!"0".equals(headInfo.getCourse_title())) {
                        titleCourseName.setText(headInfo.getCourse_title());
                    }
                }

                //课程图片
                ImageView ico_course = helper.getView(R.id.info_course);
                if (mActivity != null) {
                    if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                        GlideApp.with(DingdingApplication.getmAppContext())
                                .load(headInfo.getCourse_cover())
                                .placeholder(R.drawable.pictures_no)
                                .into(ico_course);
                    }
                }
                //有其他同学学习
                View mates_layout_container = helper.getView(R.id.mates_layout_container);
                // An empty list hides the whole mates section, but the strip below is still given
                // a fresh adapter.
                if (avatarDataList.isEmpty()) {
                    mates_layout_container.setVisibility(View.GONE);
                } else {
                    mates_layout_container.setVisibility(View.VISIBLE);
                }
                RecyclerView mateslist = (RecyclerView) helper.getView(R.id.mateslist);
                // A new horizontal layout manager and a new AvatarAdapter are created on every
                // head bind, replacing the previous ones.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mateslist.setLayoutManager(mLayoutManager);
                mateslist.setAdapter(new AvatarAdapter(R.layout.player_mates_avatar_img, avatarDataList));
                break;
            case 2:
                final SchoolCourseComment commentInfo = item.getCommentInfo();
                helper.setText(R.id.user_name, commentInfo.getNickname())
                        .setText(R.id.num_zan, commentInfo.getZan_num())
                        .setText(R.id.commit_date, BaseUtil.getTimeStrFormat(Long.parseLong(commentInfo.getCreate_time()) * 1000, "yyyy-MM-dd HH:mm"))
                        .setText(R.id.content, commentInfo.getContent());
                View zanIcon = helper.getView(R.id.ico_zan);
                TextView zanNum = helper.getView(R.id.num_zan);
                // Storing the count TextView as the icon's tag lets the code that handles the
                // ico_zan child click reach the count from the clicked view.
                zanIcon.setTag(zanNum);
                // is_zan "1" selects the icon and colours the count red_course. Any other value,
                // including null, leaves the icon unselected and the count gray99.
                zanIcon.setSelected(TextUtils.equals("1", commentInfo.getIs_zan()));
                zanNum.setTextColor(zanNum.getContext().
                        getResources().getColor(TextUtils.equals("1", commentInfo.getIs_zan()) ?
                                R.color.red_course : R.color.gray99));

                helper.addOnClickListener(R.id.ico_zan)
                        .addOnClickListener(R.id.zan_layout);

                ImageView ico_avatar = helper.getView(R.id.ico_avatar);
                FrameLayout color_avatar_fl = helper.getView(R.id.color_avatar_fl);
                ImageView color_img = helper.getView(R.id.color_img_iv);
                TextView avatar_name = helper.getView(R.id.avatar_name_tv);
                // An empty or null image_url gets a coloured oval with a short name in place of a
                // picture.
                if (TextUtils.isEmpty(commentInfo.getImage_url())) {
                    ico_avatar.setVisibility(View.GONE);
                    color_avatar_fl.setVisibility(View.VISIBLE);
                    noAvatarImg(avatar_name, color_img, commentInfo.getNickname(), commentInfo.getUid());
                } else {
                    color_avatar_fl.setVisibility(View.GONE);
                    ico_avatar.setVisibility(View.VISIBLE);
                    if (mActivity != null) {
                        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                            // Values that start with "http" (which also covers https) are loaded
                            // as given, and any other value is prefixed with a fixed host.
                            GlideApp.with(mActivity)
                                    .load(commentInfo.getImage_url().startsWith("http") ? commentInfo.getImage_url() : "https://files.example/" + commentInfo.getImage_url())
                                    .error(R.drawable.play_avatar_default)
                                    .into(ico_avatar);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Picks the drawable bg_oval_N, where N is the last character of uid, and shows the last two
     * characters of the nickname on it. For example, uid "1037" gives bg_oval_7, "12a" fails to
     * parse and gives bg_oval_0, and an empty uid stays at 0. A nickname "abcde" shows "de", "ab"
     * shows "ab", and an empty one shows nothing.
     */
    private void noAvatarImg(TextView avatar_name, ImageView color_img, String nickName, String uid) {
        int id = R.drawable.bg_oval_0;
        int tuid = 0;
        if (!TextUtils.isEmpty(uid)) {
            String substring = uid.substring(uid.length() - 1);
            try {
                tuid = Integer.parseInt(substring);
            } catch (NumberFormatException e) {
                tuid = 0;
            }
        }
        try {
            // The drawable is found by reflection on the generated R.drawable class, reading the
            // static int field. If no bg_oval_N field exists, the exception is caught and id keeps
            // bg_oval_0.
            Field field = R.drawable.class.getDeclaredField("bg_oval_" + tuid);
            id = Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        color_img.setBackgroundResource(id);
        String name = "";
        if (!TextUtils.isEmpty(nickName)) {
            int length = nickName.length();
            if (length > 2) {
                name = nickName.substring(length - 2);
            } else {
                name = nickName;
            }
        }
        avatar_name.setText(name);
    }

    /**
     * An inner class that reads the outer adapter's mActivity. Each row shows one comment's avatar
     * in the horizontal mates strip.
     */
    class AvatarAdapter extends BaseQuickAdapter<SchoolCourseComment, BaseViewHolder> {

        public AvatarAdapter(int layoutResId, List<SchoolCourseComment> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SchoolCourseComment item) {
            ImageView color_img = helper.getView(R.id.color_img);
            try {
                // An 18dp right margin spaces the avatars. If the image's layout params are not
                // FrameLayout params, the cast throws inside the try and the margin is skipped.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) color_img.getLayoutParams();
                layoutParams.setMargins(0, 0, BaseUtil.dip2px(mActivity, 18), 0);
                color_img.setLayoutParams(layoutParams);
            } catch (Exception e) {
            }
            if (mActivity != null) {
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    // Unlike the comment rows, image_url is loaded as given with no host prefix,
                    // and it is cropped to a circle.
                    GlideApp.with(mActivity)
                            .load(item.getImage_url())
                            .circleCrop()
                            .placeholder(R.drawable.play_avatar_default)
                            .into(color_img);
                }
            }
        }
    }
}
