/*
 * Drives a three-section app store grid in a RecyclerView: the user's own apps, a block of
 * approval apps, and the remaining "other" apps, each section preceded by a title row and the
 * whole list closed by a footer. getItemViewType and getItemCount map a flat adapter position onto
 * the three lists using fixed offsets for the title rows. Tapping an approval or other app, or
 * deleting one of the user's apps in edit mode, moves the App object between lists, notifies a
 * move, and plays a flying-icon animation on a snapshot view added to the RecyclerView's parent.
 * The header holder also shows a purchase or renewal banner whose state, held in approveAppCanGet,
 * decides what each approval row offers. Changes to the user's app list are reported through
 * OnMyAppEditCompleteListener.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AppStoreActivity;
import org.lanvavo.dingwork.activity.ApproveBuyActivity;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.App;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NewUserAction;
import org.lanvavo.dingwork.entity.UserWorkGroup;
import org.lanvavo.dingwork.infostream.helper.OnItemMoveListener;
import org.lanvavo.dingwork.util.AppUtil;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.TimeUtil;

import xtom.frame.ActivityRegistry;

public class AppStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {

    /**
     * Number of non-app rows before each section: one title before my apps, two (my title plus
     * approval title) before approval apps, three before other apps. With 3 my, 2 approval and 4
     * other apps the rows are: 0 my title, 1-3 my apps, 4 approval title, 5-6 approval apps, 7
     * other title, 8-11 other apps, 12 footer.
     */
    private static final int COUNT_PRE_MY_HEADER = 1;
    private static final int COUNT_PRE_APPROVE_HEADER = 2;
    private static final int COUNT_PRE_OTHER_HEADER = 3;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct, not ordered.
     */
    public static final int TYPE_MY_APP_HEADER = 0;
    public static final int TYPE_APPROVE_APP_TITLE = 5;
    public static final int TYPE_APPROVE_APP = 6;
    public static final int TYPE_OTHER_APP_HEADER = 2;
    public static final int TYPE_MY = 1;
    public static final int TYPE_OTHER = 3;
    public static final int TYPE_FOOTER = 4;

    /**
     * Toggled by the edit button in the my-app title row; when true, setMyAppIcon shows delete
     * badges and enables dragging instead of normal clicks.
     */
    boolean isEditMode = false;
    /**
     * Banner state read when binding approval rows: "1" shows the animated get button, "2" shows
     * the buy label and blocks the get action, any other value hides both. setApproveTitle writes
     * it.
     */
    String approveAppCanGet = "0";

    private LayoutInflater mInflater;
    private ItemTouchHelper mItemTouchHelper;
    private ArrayList<App> mMyAppItems;
    private ArrayList<App> mApproveAppItems;
    private ArrayList<App> mOtherAppItems;
    private View.OnClickListener mItemClickListener;
    private Context mContext;

    /**
     * Used to look up on-screen item views by adapter position for the move animations and to size
     * my-app cells to a quarter of its width.
     */
    private RecyclerView recyclerView;

    /**
     * References to the most recently created title holders, kept so that moves can show or hide
     * the titles directly without rebinding.
     */
    private ApproveAppTitleViewHolder approveAppHeaderHolder;

    private View otherAppHeaderView;

    private OnHideSmallTitleListener hideSmallTitleListener;
    private OnMyAppEditCompleteListener onMyAppEditCompleteListener;

    /**
     * Set in onCreateViewHolder; setApproveTitle does nothing until the header row has been
     * created.
     */
    private MyAppTitleViewHolder myAppTitleViewHolder;

    /**
     * Remote icons are cached on disk only, not in memory.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Cached width of one my-app cell, computed lazily once the RecyclerView has a non-zero width.
     */
    private int oneMyAppWidth; // 1/4 item的宽

    /**
     * The three lists are held by reference, so later moves mutate the caller's lists; the
     * RecyclerView is expected to use a GridLayoutManager, as the move code casts to it.
     */
    public AppStoreAdapter(Context context, ItemTouchHelper itemTouchHelper,
                           ArrayList<App> myAppItems, ArrayList<App> approveAppItems,
                           ArrayList<App> otherAppItems, RecyclerView recyclerView) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemTouchHelper = itemTouchHelper;
        mMyAppItems = myAppItems;
        mApproveAppItems = approveAppItems;
        mOtherAppItems = otherAppItems;
        this.recyclerView = recyclerView;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Null is ignored. Removes only the first entry named "盯盘" from the given list in place, then
     * replaces the whole my-app list and rebinds every row.
     */
    public void setMyAppItems(ArrayList<App> myAppItems) {
        if(myAppItems != null) {
            for (int i = 0; i < myAppItems.size(); i++) {
                // Removing inside the loop is only safe because the loop breaks right after the
                // first match.
                if ("盯盘".equals(myAppItems.get(i).getApp_name())) { // 过滤掉盯盘
                    myAppItems.remove(i);
                    break;
                }
            }
            mMyAppItems = myAppItems;
            notifyDataSetChanged();
        }
    }

    public void setApproveItems(ArrayList<App> approveItems) {
        if(approveItems != null) {
            mApproveAppItems = approveItems;
            notifyDataSetChanged();
        }
    }

    public void setOtherItems(ArrayList<App> otherItems) {
        if(otherItems != null) {
            mOtherAppItems = otherItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Only my and other lists are null-checked; approveAppItems is assigned as given. Each of the
     * two checked lists loses at most its first "盯盘" entry before all three replace the current
     * data and every row is rebound.
     */
    public void setAllItem(ArrayList<App> myAppItems, ArrayList<App> approveAppItems, ArrayList<App> otherAppItems) {
        if(myAppItems != null && otherAppItems != null) {
            for (int i = 0; i < myAppItems.size(); i++) {
                if ("盯盘".equals(myAppItems.get(i).getApp_name())) { // 过滤掉盯盘
                    myAppItems.remove(i);
                    break;
                }
            }
            for (int i = 0; i < otherAppItems.size(); i++) {
                if ("盯盘".equals(otherAppItems.get(i).getApp_name())) { // 过滤掉盯盘
                    otherAppItems.remove(i);
                    break;
                }
            }
            mMyAppItems = myAppItems;
            mApproveAppItems = approveAppItems;
            mOtherAppItems = otherAppItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Group passed to the buy page from the approval rows' buy label; set only when an expired
     * group needs purchase.
     */
    private UserWorkGroup needBuyGroup;
    /**
     * Picks one of four banner states in the my-app title row: a countdown offer when
     * countDownTime is positive, a renewal notice when needRenewals is set, a buy prompt tied to
     * needBuy, or an open buy prompt. Each sets approveAppCanGet and wires the banner click to
     * gotoBuy; notifyDataSetChanged then rebinds the approval rows so they reflect the new state.
     */
    public void setApproveTitle(long countDownTime, UserWorkGroup needBuy, UserWorkGroup needRenewals, final NewUserAction newUserAction) { // needBuy有值的话需要购买
        if(myAppTitleViewHolder != null) {
            if (countDownTime > 0) {
                // countDownTime is in milliseconds; dividing by 1000 gives whole seconds for the
                // formatter.
                String timeStr = TimeUtil.secondToHourMinS(countDownTime / 1000);
                approveAppCanGet = "2";
                myAppTitleViewHolder.userRegIn24HourBuyLl.setVisibility(View.VISIBLE);
                // 隐藏下面两个信息
                myAppTitleViewHolder.appStoreApproveRenewalsLl.setVisibility(View.GONE);
                myAppTitleViewHolder.appStoreApproveBuyLl.setVisibility(View.GONE);

                try {
                    // The formatted time is split on the full-width colon "：" into three fields; a
                    // string with fewer than three parts throws, and the catch shows "00" in all
                    // three boxes.
                    String[] times = timeStr.split("：");
                    myAppTitleViewHolder.countdownTv.setText(times[0]);
                    myAppTitleViewHolder.countdownTv2.setText(times[1]);
                    myAppTitleViewHolder.countdownTv3.setText(times[2]);
                } catch (Exception e) {
                    myAppTitleViewHolder.countdownTv.setText("00");
                    myAppTitleViewHolder.countdownTv2.setText("00");
                    myAppTitleViewHolder.countdownTv3.setText("00");
                }
                // Each call starts a new one-second-interval timer that rewrites the same three
                // text views on every tick.
                new CountDownTimer(countDownTime, 1000) {
                    public void onTick(long millisUntilFinished) {
                        String timeStr = TimeUtil.secondToHourMinS(millisUntilFinished / 1000);
                        try {
                            String[] times = timeStr.split("：");
                            myAppTitleViewHolder.countdownTv.setText(times[0]);
                            myAppTitleViewHolder.countdownTv2.setText(times[1]);
                            myAppTitleViewHolder.countdownTv3.setText(times[2]);
                        } catch (Exception e) {
                            myAppTitleViewHolder.countdownTv.setText("00");
                            myAppTitleViewHolder.countdownTv2.setText("00");
                            myAppTitleViewHolder.countdownTv3.setText("00");
                        }
                    }
                    // Casts mContext to AppStoreActivity, so the adapter must be created with that
                    // activity as its context for this branch.
                    public void onFinish() { // 倒计时结束，重新获取审批信息
                        ((AppStoreActivity) mContext).getApproveAction();
                        // Also refreshes the first page if that activity is still registered, so
                        // both screens pick up the expired offer.
                        Activity activity = ActivityRegistry.findActivity(FirstPageActivity.class);
                        if(activity != null) {
                            ((FirstPageActivity)activity).getApproveAction();
                        }
                    }
                }.start();

                // In the countdown branch the offer opens the buy page for needBuy's group when
                // present, otherwise with the "-1" sentinel that makes gotoBuy fall back to the
                // first group.
                myAppTitleViewHolder.userRegIn24HourBuyLl.setOnClickListener(new View.OnClickListener() { // 限时开通
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "795_approve_ad_market");
                        // needBuy and needRenewals are referenced from anonymous listeners, so
                        // they are effectively final parameters.
                        if(needBuy != null) {
                            gotoBuy(needBuy.getId());
                        } else {
                            gotoBuy("-1");
                        }
                    }
                });
            } else {
                // Renewal case: the approval rows get the "1" state, so their get buttons stay
                // usable while the banner shows the remaining validity.
                if(needRenewals != null) { // 即将到期
                    approveAppCanGet = "1";
                    myAppTitleViewHolder.userRegIn24HourBuyLl.setVisibility(View.GONE);
                    myAppTitleViewHolder.appStoreApproveBuyLl.setVisibility(View.GONE);

                    myAppTitleViewHolder.appStoreApproveRenewalsLl.setVisibility(View.VISIBLE);
                    // The validity text is derived from the current time and the group's
                    // expire_time by TimeUtil.getTimeAfter.
                    myAppTitleViewHolder.approveAppRemainderDaysTv.setText("有效期：" + TimeUtil.getTimeAfter(new Date(System.currentTimeMillis()), needRenewals.getExpire_time()));
                    myAppTitleViewHolder.appStoreApproveRenewalsLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { // 买、续费
                            gotoBuy(needRenewals.getId());
                        }
                    });
                } else {
                    myAppTitleViewHolder.userRegIn24HourBuyLl.setVisibility(View.GONE);
                    myAppTitleViewHolder.appStoreApproveRenewalsLl.setVisibility(View.GONE);
                    // Expired case: remembers the group so that the approval rows' buy label also
                    // opens the purchase for it.
                    if(needBuy != null) { // 过期（需要买）

                        this.needBuyGroup = needBuy;
                        approveAppCanGet = "2";
                        myAppTitleViewHolder.appStoreApproveBuyLl.setVisibility(View.VISIBLE);
                        // -1 from getMinPrice means no price is known, and a fixed 1000 text is
                        // shown. Otherwise a whole-number price such as 1000.0 is printed as
                        // "1000", while 998.5 keeps its decimal part.
                        if(-1 != newUserAction.getMinPrice()) {
                            int price = (int)newUserAction.getMinPrice();
                            if(price == newUserAction.getMinPrice()) {
                                myAppTitleViewHolder.tvBuyPrice.setText(price + "元起，解决所有办公烦恼");
                            } else {
                                myAppTitleViewHolder.tvBuyPrice.setText(newUserAction.getMinPrice() + "元起，解决所有办公烦恼");
                            }
                        } else {
                            // Fallback price text when newUserAction reports -1.
                            myAppTitleViewHolder.tvBuyPrice.setText("1000元起，解决所有办公烦恼");
                        }

                        myAppTitleViewHolder.appStoreApproveBuyLl.setOnClickListener(new View.OnClickListener() { // 普通购买
                            @Override
                            public void onClick(View v) { // 买、续费
                                MobclickAgent.onEvent(mContext, "795_approve_ad_market");
                                gotoBuy(needBuy.getId());
                            }
                        });
                    } else { // 自由购买
                        // Open purchase: no specific group, so the banner click passes "-1" and
                        // gotoBuy picks a group itself.
                        approveAppCanGet = "2";
                        myAppTitleViewHolder.appStoreApproveBuyLl.setVisibility(View.VISIBLE);
                        if(-1 != newUserAction.getMinPrice()) {
                            int price = (int)newUserAction.getMinPrice();
                            if(price == newUserAction.getMinPrice()) {
                                myAppTitleViewHolder.tvBuyPrice.setText(price + "元起，解决所有办公烦恼");
                            } else {
                                myAppTitleViewHolder.tvBuyPrice.setText(newUserAction.getMinPrice() + "元起，解决所有办公烦恼");
                            }
                        } else {
                            myAppTitleViewHolder.tvBuyPrice.setText("1000元起，解决所有办公烦恼");
                        }
                        myAppTitleViewHolder.appStoreApproveBuyLl.setOnClickListener(new View.OnClickListener() { // 普通购买
                            @Override
                            public void onClick(View v) { // 自由购买
                                MobclickAgent.onEvent(mContext, "795_approve_ad_market");
                                gotoBuy("-1");
                            }
                        });
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Opens the approval purchase page. A real group id looks the group up for the current user;
     * "-1" attaches the first group returned by getGroupNoDep, and attaches no group at all if
     * that list is null or empty.
     */
    private void gotoBuy(String groupId) {
        Intent intent = new Intent(mContext, ApproveBuyActivity.class);
        intent.putExtra("weburl", H5UrlFactory.getH5ApproveFullHttpUrl("payway") + "?from=alert");
        // "-1" is the sentinel meaning no specific group was chosen.
        if(!"-1".equals(groupId)) {
            intent.putExtra("groupinfo", GroupListDBClient.get(mContext).select(groupId, DingdingApplication.getInstance().getCurrentUser().getId()));
        } else { // 强制购买传入第一个work组
            ArrayList<Group> groupNoDep = GroupListDBClient.get(mContext).getGroupNoDep(DingdingApplication.getInstance().getCurrentUser().getId());
            if (groupNoDep != null && groupNoDep.size() > 0) {
                intent.putExtra("groupinfo", groupNoDep.get(0));
            }
        }
        mContext.startActivity(intent);
    }

    /**
     * Same group selection as gotoBuy, but opens the introduction page in CommonWebActivity.
     */
    private void gotoIntroducePage(String groupId) {
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("weburl", H5UrlFactory.getH5ApproveFullHttpUrl("applyintro") + "?from=market");
        if(!"-1".equals(groupId)) {
            intent.putExtra("groupinfo", GroupListDBClient.get(mContext).select(groupId, DingdingApplication.getInstance().getCurrentUser().getId()));
        } else { // 强制购买传入第一个work组
            ArrayList<Group> groupNoDep = GroupListDBClient.get(mContext).getGroupNoDep(DingdingApplication.getInstance().getCurrentUser().getId());
            if (groupNoDep != null && groupNoDep.size() > 0) {
                intent.putExtra("groupinfo", groupNoDep.get(0));
            }
        }
        mContext.startActivity(intent);
    }

    /**
     * Converts a flat position to a row kind using the section sizes; the checks run in section
     * order, so anything after the other title that is not the last position is an other app. With
     * 3 my, 2 approval and 4 other apps, position 4 is the approval title, 7 the other title and
     * 12 the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) { // 第一个是我的应用标题
            return TYPE_MY_APP_HEADER;
        } else if (position > 0 && position < mMyAppItems.size() + COUNT_PRE_MY_HEADER) { // 我的应用
            return TYPE_MY;
        } else if(position == mMyAppItems.size() + COUNT_PRE_MY_HEADER) { // 审批应用标题
            return TYPE_APPROVE_APP_TITLE;
        } else if(position > mMyAppItems.size() + COUNT_PRE_MY_HEADER
                && position < mMyAppItems.size() + mApproveAppItems.size() + COUNT_PRE_APPROVE_HEADER) {
            // Approval app rows span from one past the approval title up to, but not including,
            // the other title.
            return TYPE_APPROVE_APP;
        } else if(position == mMyAppItems.size() + mApproveAppItems.size() + COUNT_PRE_APPROVE_HEADER) { // 其他应用标题
            return TYPE_OTHER_APP_HEADER;
        } else if (position == getItemCount() - 1) { // 尾部
            // The footer is always the last position, checked after the other title so that, with
            // no other apps, the row right after that title becomes the footer.
            return TYPE_FOOTER;
        }
        return TYPE_OTHER;
    }

    @Override
    public int getItemCount() {
        // The three lists plus three title rows plus one footer; with empty lists this is 4, so
        // the titles and footer always exist.
        return mMyAppItems.size() + mApproveAppItems.size() + mOtherAppItems.size() + COUNT_PRE_OTHER_HEADER + 1;
    }

    /**
     * Title holders are stored in fields as they are created, so later banner updates and moves
     * act on the latest instance.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_MY_APP_HEADER: { // 我的应用标题
                View view = mInflater.inflate(R.layout.item_app_store_my_app_title, parent, false);
                myAppTitleViewHolder = new MyAppTitleViewHolder(view);
                return myAppTitleViewHolder;
            }
            case TYPE_MY:{ // 一般应用
                View view = mInflater.inflate(R.layout.item_my_app, parent, false);
                // The width is measured only once; if the RecyclerView has not been laid out yet
                // (width 0) the inflated width is kept and measurement is retried on the next
                // my-app row. A width of 1080 px gives 270 px cells.
                if(oneMyAppWidth == 0) {
                    int width = recyclerView.getWidth();
                    if(width > 0) {
                        oneMyAppWidth = width / 4;
                    }
                }
                if(oneMyAppWidth > 0) {
                    view.getLayoutParams().width = oneMyAppWidth;
                }
                MyAppViewHolder holder = new MyAppViewHolder(view);
                return holder;
            }
            case TYPE_APPROVE_APP_TITLE: { // 审批应用标题
                View view = mInflater.inflate(R.layout.item_app_store_approve_app_title, parent, false);
                // Kept so that moves can toggle this title's text without rebinding.
                approveAppHeaderHolder = new ApproveAppTitleViewHolder(view);
                return approveAppHeaderHolder;
            }
            case TYPE_APPROVE_APP: { // 审批应用
                View view = mInflater.inflate(R.layout.item_app_store_other_app, parent, false);
                ApproveAppViewHolder holder = new ApproveAppViewHolder(view);
                return holder;
            }
            case TYPE_OTHER_APP_HEADER: { // 其他应用标题
                View view = mInflater.inflate(R.layout.item_app_store_other_app_title, parent, false);
                OtherAppTitleViewHolder holder = new OtherAppTitleViewHolder(view);
                // Only the root view is kept; the move methods hide it with INVISIBLE when the
                // other list becomes empty.
                otherAppHeaderView = holder.itemView;
                return holder;
            }
            case TYPE_OTHER: { // 其他应用
                View view = mInflater.inflate(R.layout.item_app_store_other_app, parent, false);
                OtherAppViewHolder holder = new OtherAppViewHolder(view);
                return holder;
            }
            case TYPE_FOOTER: { // 页脚
                View view = mInflater.inflate(R.layout.item_app_store_footer, parent, false);
                // RecyclerView.ViewHolder is abstract, so the footer uses an empty anonymous
                // subclass.
                return new RecyclerView.ViewHolder(view) {
                };
            }
        }
        return null;
    }

    /**
     * Each holder type maps position back to a list index by subtracting the rows that come before
     * its section, e.g. approval index = position - myCount - 2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyAppTitleViewHolder) {
            final MyAppTitleViewHolder viewHolder = (MyAppTitleViewHolder) holder;

            // The same button switches between "编辑" and "完成" according to isEditMode.
            if (isEditMode) {
                viewHolder.appStoreEditTv.setTextColor(ContextCompat.getColor(mContext, R.color.appcolor));
                viewHolder.appStoreEditTv.setText("完成");
                viewHolder.appStoreEditTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_app_store_complete, 0, 0, 0);
            } else {
                viewHolder.appStoreEditTv.setTextColor(ContextCompat.getColor(mContext, R.color.gray66));
                viewHolder.appStoreEditTv.setText("编辑");
                viewHolder.appStoreEditTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_app_store_edit, 0, 0, 0);
            }

            // Leaving edit mode reports the current my-app list to the listener; either way every
            // row is rebound so that setMyAppIcon swaps click, drag and delete handlers.
            viewHolder.appStoreEditTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditMode) {
                        isEditMode = false;
                        if(onMyAppEditCompleteListener != null) {
                            onMyAppEditCompleteListener.myAppEditComplete(mMyAppItems);
                        }
                    } else {
                        isEditMode = true;
                    }
                    notifyDataSetChanged();
                }
            });
        } else if (holder instanceof MyAppViewHolder) {
            MyAppViewHolder htvh = (MyAppViewHolder) holder;
            // Subtracts the single title row before the my-app section.
            App app = mMyAppItems.get(position - COUNT_PRE_MY_HEADER);
            htvh.appName.setText(app.getApp_name());
            setMyAppIcon(htvh, app);
        } else if (holder instanceof ApproveAppTitleViewHolder) {
            ApproveAppTitleViewHolder viewHolder = (ApproveAppTitleViewHolder) holder;
            // 显示或隐藏即将过期和即将购买的小标题
            if(mApproveAppItems == null || mApproveAppItems.size() == 0) {
                // Hides only the title text, not the row, when there are no approval apps.
                viewHolder.appStoreApproveTitleTv.setVisibility(View.GONE);
            } else {
                viewHolder.appStoreApproveTitleTv.setVisibility(View.VISIBLE);
            }

        } else if (holder instanceof ApproveAppViewHolder) {
            ApproveAppViewHolder htvh = (ApproveAppViewHolder) holder;
            // Approval index is the position minus the my-app count minus the two title rows
            // before the section.
            App app = mApproveAppItems.get(position - mMyAppItems.size() - COUNT_PRE_APPROVE_HEADER);
            htvh.approveAppName.setText(app.getApp_name());
            htvh.approveAppIntro.setText(app.getTitle());
            setApproveAppIcon(htvh, app);

            // The get button's background is a frame animation; stopping it here resets a recycled
            // row that may have been mid-animation.
            AnimationDrawable animator = (AnimationDrawable) htvh.approveAppGet.getBackground();
            if (animator != null) {
                animator.stop();
            }
            // State "1" shows the get button, which shares otherAppGetClickListener with other
            // apps; the holder in the tag lets that listener find the row's position.
            if("1".equals(approveAppCanGet)) {
                htvh.approveAppBuyTv.setVisibility(View.GONE);
                htvh.approveAppGet.setVisibility(View.VISIBLE);
                htvh.approveAppGet.setTag(htvh);
                htvh.approveAppGet.setOnClickListener(otherAppGetClickListener);
            } else if("2".equals(approveAppCanGet)) {
                // State "2" swaps the get button for a buy label that opens the purchase page with
                // the remembered group, or with "-1" when there is none.
                htvh.approveAppGet.setVisibility(View.GONE);
                htvh.approveAppBuyTv.setVisibility(View.VISIBLE);
                htvh.approveAppBuyTv.setTag(htvh);
                htvh.approveAppBuyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty group id is also treated as no group and mapped to the "-1"
                        // sentinel.
                        if(needBuyGroup != null) {
                            gotoBuy(TextUtils.isEmpty(needBuyGroup.getId()) ? "-1" : needBuyGroup.getId());
                        } else {
                            gotoBuy("-1");
                        }
                    }
                });
            } else {
                // Any other state, including the initial "0", shows neither action.
                htvh.approveAppGet.setVisibility(View.GONE);
                htvh.approveAppBuyTv.setVisibility(View.GONE);
            }
        } else if (holder instanceof OtherAppTitleViewHolder) {
            // 根据上一项的类型调整标题的上边距
            int viewType = getItemViewType(position - 1);
            // The row before the other title is an approval app only when that section is
            // non-empty, which gets a larger top gap: 25dp instead of 8dp.
            OtherAppTitleViewHolder viewHolder = (OtherAppTitleViewHolder) holder;
            LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) viewHolder.titleTv.getLayoutParams();
            if(viewType == TYPE_APPROVE_APP) {
                rl.topMargin = BaseUtil.dip2px(mContext, 25);
            } else {
                rl.topMargin = BaseUtil.dip2px(mContext, 8);
            }

            ((OtherAppTitleViewHolder) holder).titleTv.setLayoutParams(rl);

            // INVISIBLE rather than GONE keeps the row's space while hiding it when there are no
            // other apps.
            if (mOtherAppItems == null || mOtherAppItems.size() == 0) {
                viewHolder.itemView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.itemView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof OtherAppViewHolder) {
            OtherAppViewHolder htvh = (OtherAppViewHolder) holder;
            // Other index is the position minus both earlier lists minus the three title rows;
            // with 3 my and 2 approval apps, position 8 maps to index 0.
            App app = mOtherAppItems.get(position - mMyAppItems.size() - mApproveAppItems.size() - COUNT_PRE_OTHER_HEADER);
            htvh.otherAppName.setText(app.getApp_name());
            htvh.otherAppIntro.setText(app.getTitle());
            setOtherAppIcon(htvh, app);

            // Resets a recycled get-button animation before the row is reused.
            AnimationDrawable animator = (AnimationDrawable) htvh.otherAppGet.getBackground();
            if (animator != null) {
                animator.stop();
            }
            // Other apps always show the get button; unlike approval rows, no purchase state
            // applies.
            htvh.otherAppGet.setVisibility(View.VISIBLE);
            htvh.otherAppGet.setTag(htvh);
            htvh.otherAppGet.setOnClickListener(otherAppGetClickListener);
        }
    }

    /**
     * Edit-mode delete: moves one of the user's apps back into the approval list or the other
     * list, ordered by App.getOrder. Holder and App come from the tags set in setMyAppIcon.
     */
    private View.OnClickListener myAppDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyAppViewHolder htvh = (MyAppViewHolder) v.getTag();
            final App app = (App) v.getTag(R.id.TAG); // 需删除的

            // Order 2 means return to the other list, order 1 to the approval list.
            int order = 2; // 我的应用添加到其他应用
            View targetItem = null;
            View targetLastItem = null;

            // The names listed here go back to the approval section; every other name returns to
            // the other section.
            switch (app.getApp_name()) {
                // 如果要添加到购买应用
                case "请假":
                case "加班":
                case "换班":
                case "出差":
                case "采购":
                case "请款":
                case "报销":
                case "办公用品申请":
                case "用章申请":
                case "自由类型":{
                    order = 1;
                    // Target views are looked up by position before the data changes, so the
                    // animation can aim at where the app will land.
                    int pos = getOrderPos(mApproveAppItems, app);
                    targetItem = recyclerView.getLayoutManager().findViewByPosition(mMyAppItems.size() + COUNT_PRE_APPROVE_HEADER + pos);
                    // The approval title row, whose coordinates are used when the removal shifts
                    // rows.
                    targetLastItem = recyclerView.getLayoutManager().findViewByPosition(mMyAppItems.size() + (COUNT_PRE_APPROVE_HEADER - 1));
                    break;
                }
                default: {
                    // Same idea for the other section: the row at the app's future index, and the
                    // other title row.
                    int pos = getOrderPos(mOtherAppItems, app);
                    targetItem = recyclerView.getLayoutManager().findViewByPosition(mMyAppItems.size() + mApproveAppItems.size() + COUNT_PRE_OTHER_HEADER + pos);
                    targetLastItem = recyclerView.getLayoutManager().findViewByPosition(mMyAppItems.size() + mApproveAppItems.size() + (COUNT_PRE_OTHER_HEADER - 1));
                    break;
                }
            }

            // Captured before moveMyToOther mutates the lists and notifies the move.
            int position = htvh.getAdapterPosition();
            View currentItem = recyclerView.getLayoutManager().findViewByPosition(position);
            // 新的位置显示
            if (recyclerView.indexOfChild(targetItem) >= 0) { // 已显示
                // The animation runs only when the target row is currently a child of the
                // RecyclerView; indexOfChild returns -1 for a view that is null or off screen, and
                // then only the data is moved.
                int left = 0;
                int top = 0;
                int spanCount = ((GridLayoutManager)recyclerView.getLayoutManager()).getSpanCount();
                // mMyAppItems.size() - 1 is the count after removal; when it is a multiple of
                // spanCount, e.g. 5 apps with 4 spans gives 4 % 4 == 0, the target coordinates are
                // taken from the section title view instead of the target row.
                if((mMyAppItems.size() - 1) % spanCount == 0) { // 新的位置是这一行的首位
                    left = targetLastItem.getLeft();
                    top = targetLastItem.getTop();
                } else {
                    left = targetItem.getLeft();
                    top = targetItem.getTop();
                }

                // Data is moved first; the animation then flies a snapshot of the old row to the
                // precomputed coordinates.
                moveMyToOther(htvh, order);
                startAnimation(recyclerView, currentItem, left, top, false);
            } else {
                moveMyToOther(htvh, order);
            }
        }
    };

    /**
     * Handles the get button on approval and other rows: plays the button's frame animation, then
     * after a fixed delay moves the app into the user's list.
     */
    private View.OnClickListener otherAppGetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Approval rows in the "2" purchase state ignore taps, even though the get button
            // would be hidden in that state.
            if(v.getTag() instanceof ApproveAppViewHolder) { // 购买的应用，如果不能购买提前拦截
                if("2".equals(approveAppCanGet)) {
                    return;
                }
            }
            // The background must be an AnimationDrawable. A running animation means a move is
            // already pending, so repeated taps are ignored.
            AnimationDrawable animator = (AnimationDrawable) v.getBackground();
            if (animator.isRunning()) {
                return;
            }
            animator.stop();
            animator.start();
            final AnimationDrawable mAnimationDrawable = animator;
            // The move is posted 661 ms later so that the button animation can play first; the
            // Runnable stops it before moving.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAnimationDrawable != null) {
                        mAnimationDrawable.stop();
                    }
                    // 获得应用
                    View view = v;
                    getApp(view);
                }
            }, 661);
        }

        // 由点击间接激发
        private void getApp(View view) {
            // Order 2 marks an other app and 1 an approval app; it picks which formula computes
            // curRow below.
            int order = 0;

            View targetItem = null;
            View currentItem = null;
            View targetLastItem = null;
            int position = 0;

            // The holder comes from the tag set in onBindViewHolder; its adapter position is read
            // at run time, after the delay.
            RecyclerView.ViewHolder htvh = (RecyclerView.ViewHolder) view.getTag();
            if (htvh instanceof OtherAppViewHolder) {
                htvh = (OtherAppViewHolder) view.getTag();
                position = htvh.getAdapterPosition();
                order = 2;
            } else if (htvh instanceof ApproveAppViewHolder) {
                htvh = (AppStoreAdapter.ApproveAppViewHolder) view.getTag();
                position = htvh.getAdapterPosition();
                order = 1;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The last my-app row sits at position myCount, so the new app will land in the cell
            // after it.
            currentItem = layoutManager.findViewByPosition(position);
            // 先获取我的应用中最后一项的位置
            targetLastItem = layoutManager.findViewByPosition(mMyAppItems.size() - 1 + COUNT_PRE_MY_HEADER); // 最后一项
            // 新的位置显示
            if (recyclerView.indexOfChild(targetLastItem) >= 0) // 已显示
            {
                // Default target is the last my-app row's corner; it is adjusted below depending
                // on whether the new app starts a new grid row.
                int left = targetLastItem.getLeft();
                int top = targetLastItem.getTop();
                // The position the appended app will take, which equals the current my-app count
                // plus the one title row minus the zero-based offset.
                int targetPos = mMyAppItems.size() + (COUNT_PRE_MY_HEADER - 1) + 1;
                GridLayoutManager glManager = (GridLayoutManager) layoutManager;
                int spanCount = glManager.getSpanCount();
                // Zero-based column of the new cell; with 4 spans and 8 apps, (9 - 1) % 4 == 0, so
                // the new app opens a new row and aims at the row currently at that position.
                int curCol = (targetPos - 1) % spanCount;
                // On a new row the target view is the row currently at targetPos, which is the
                // approval title.
                if(curCol == 0) { // 说明item在新的一行才出现
                    targetItem = layoutManager.findViewByPosition(targetPos);
                    left = targetItem.getLeft();
                    top = targetItem.getTop();
                } else {
                    // 目标左坐标叠加目标的宽度
                    left = left + targetLastItem.getWidth();

                    // The top adjustments only apply when the footer is the last visible row.
                    int current = glManager.findLastVisibleItemPosition();
                    // 如果当前是最后一个元素
                    if (current == getItemCount() - 1) {
                        // For approval apps curRow works out to approvalCount + otherCount + 1;
                        // for other apps it works out to otherCount.
                        int curRow = -1;
                        if (1 == order) {
                            curRow = getItemCount() - 1 - mMyAppItems.size()
                                    - COUNT_PRE_APPROVE_HEADER;
                        } else if (2 == order) {
                            curRow = getItemCount() - 1 - mMyAppItems.size()
                                    - mApproveAppItems.size()
                                    - (COUNT_PRE_OTHER_HEADER - 1) - 1;
                        }

                        // 当前是替换行的首位
                        if (curRow % spanCount == 0) {
                            // When curRow is a multiple of spanCount the target top is shifted. If
                            // the list starts at position 0 and that row is partly scrolled off,
                            // the hidden part, minus top padding, is added; otherwise one my-app
                            // row height is added.
                            if (glManager.findFirstVisibleItemPosition() == 0) {
                                if (glManager
                                        .findFirstCompletelyVisibleItemPosition() != 0) { // 说明第一个首行没有被完全也显示
                                    View childAt = recyclerView
                                            .getChildAt(0);
                                    // childAt.getTop() is negative when the first row is partly
                                    // scrolled off, so negating it gives the hidden amount.
                                    int one = -childAt.getTop();
                                    top = top + one
                                            - recyclerView.getPaddingTop();
                                }
                            } else {
                                int one = targetLastItem.getHeight();
                                top = top + one;
                            }
                        }
                    } else { // 说明还有其他item
                        System.out.println("current--No");
                    }
                }

                // When the tapped row is the last visible one and either its column in the other
                // section and curCol are both non-zero, or it is the only other app, the adapter
                // notification is delayed 352 ms; otherwise the move is notified at once.
                if ((position == glManager
                        .findLastVisibleItemPosition())
                        && ((position - mMyAppItems.size() - mApproveAppItems.size()
                        - COUNT_PRE_OTHER_HEADER) % spanCount) != 0 &&
                        curCol != 0) {
                    // 自选加入时
                    moveOtherToMyWithDelay(htvh);
                } else if (position == glManager
                        .findLastVisibleItemPosition()
                        && mOtherAppItems.size() == 1) {
                    // 自选为0且是屏幕最后一个时
                    moveOtherToMyWithDelay(htvh);
                } else {
                    // Data moves and the adapter is notified now, while the snapshot animation
                    // below runs over the new layout.
                    moveOtherToMy(htvh);
                }
                // isget is true, so only the row's icon is snapshotted and flown to the target.
                startAnimation(recyclerView, currentItem, left, top, true);
            } else {
                // With the last my-app row off screen there is no target to animate to, so only
                // the data is moved.
                moveOtherToMy(htvh);
            }
        }
    };

    /**
     * Called by the ItemTouchHelper callback during a drag in the my-app section; positions are
     * adapter positions, so one is subtracted for the title row.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // 判断是否可以交换，禁止移动盯盘任务报表考勤
        App fromApp = mMyAppItems.get(toPosition - COUNT_PRE_MY_HEADER);
        // Apps whose url is dingpan, task, report or attendance are checked at toPosition, so a
        // drag cannot displace them; the move is ignored.
        if ("dingpan".equals(fromApp.getUrl())
                || "task".equals(fromApp.getUrl()) || "report".equals(fromApp.getUrl()) || "attendance".equals(fromApp.getUrl())) {
            return;
        }
        // Remove then insert at the target index, e.g. from 2 to 4 moves list index 1 to index 3,
        // before notifying the adapter.
        App app = mMyAppItems.get(fromPosition - COUNT_PRE_MY_HEADER);
        mMyAppItems.remove(fromPosition- COUNT_PRE_MY_HEADER);
        mMyAppItems.add(toPosition- COUNT_PRE_MY_HEADER, app);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Stores the listener; nothing shown here calls it.
     */
    public void setHideSmallTitleListener(OnHideSmallTitleListener hideSmallTitleListener) {
        this.hideSmallTitleListener = hideSmallTitleListener;
    }

    public void setOnMyAppEditCompleteListener(OnMyAppEditCompleteListener onMyAppEditCompleteListener) {
        this.onMyAppEditCompleteListener = onMyAppEditCompleteListener;
    }

    /**
     * Click handler applied to my-app rows outside edit mode; the row's tags carry its holder and
     * App.
     */
    public void setOnMyAppItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Binds a my-app icon and swaps row behaviour by mode. A positive id from AppUtil.getAppImgId
     * means a bundled image; any pending remote load for the recycled ImageView is cancelled first
     * so it cannot overwrite the bundled image.
     */
    private void setMyAppIcon(MyAppViewHolder htvh, App app) {
        int id = AppUtil.getAppImgId(app.getApp_name());
        if(id > 0) { // 本地图片
            ImageLoader.getInstance().cancelDisplayTask(htvh.appImg);
            htvh.appImg.setImageResource(id);
        } else {
            // Otherwise the remote icon URL is loaded with the disk-only cache options.
            ImageLoader.getInstance().displayImage(app.getIcon(), htvh.appImg, displayOptions);
        }
        // In edit mode the row's own click is cleared; removable apps get a delete badge plus
        // long-press and touch-drag handlers.
        if (isEditMode) {
            // 盯盘任务报表考勤只有白色蒙版，没有删除，消息不会拦截
            if ("dingpan".equals(app.getUrl())
                    || "task".equals(app.getUrl())
                    || "report".equals(app.getUrl())
                    || "attendance".equals(app.getUrl())) {
                // Fixed apps get a white shade and no delete or drag handlers, so they stay in
                // place.
                htvh.whiteShade.setVisibility(View.VISIBLE);
                htvh.appDelete.setVisibility(View.GONE);
                htvh.item_layout.setOnLongClickListener(null);
                htvh.item_layout.setOnTouchListener(null);
            } else {
                htvh.whiteShade.setVisibility(View.GONE);
                htvh.appDelete.setVisibility(View.VISIBLE);
                htvh.item_layout.setOnLongClickListener(myitemLongClickListener);
                htvh.item_layout.setOnTouchListener(myitemTouchListener);
            }
            // Default tag holds the holder and R.id.TAG holds the App; the delete listener and the
            // drag listeners read these tags.
            htvh.item_layout.setTag(htvh);
            htvh.item_layout.setTag(R.id.TAG, app);
            htvh.item_layout.setOnClickListener(null);
            htvh.appDelete.setTag(htvh);
            htvh.appDelete.setTag(R.id.TAG, app);
            htvh.appDelete.setOnClickListener(myAppDeleteClickListener);
        } else {
            // Normal mode: no shade or delete badge, drag disabled, clicks go to
            // mItemClickListener.
            htvh.whiteShade.setVisibility(View.GONE);
            htvh.appDelete.setVisibility(View.GONE);
            htvh.item_layout.setTag(htvh);
            htvh.item_layout.setTag(R.id.TAG, app);
            htvh.item_layout.setOnClickListener(mItemClickListener);
            htvh.item_layout.setOnLongClickListener(null);
            htvh.item_layout.setOnTouchListener(null);
            htvh.appDelete.setTag(htvh);
            htvh.appDelete.setOnClickListener(null);
        }
    }

    private void setOtherAppIcon(OtherAppViewHolder htvh, App app) {
        int id = AppUtil.getAppImgId(app.getApp_name());
        if(id > 0) { // 本地图片
            ImageLoader.getInstance().cancelDisplayTask(htvh.otherAppImg);
            htvh.otherAppImg.setImageResource(id);
        } else {
            ImageLoader.getInstance().displayImage(app.getIcon(), htvh.otherAppImg, displayOptions);
        }
    }

    private void setApproveAppIcon(ApproveAppViewHolder htvh, App app) {
        int id = AppUtil.getAppImgId(app.getApp_name());
        if(id > 0) { // 本地图片
            ImageLoader.getInstance().cancelDisplayTask(htvh.approveAppImg);
            htvh.approveAppImg.setImageResource(id);
        } else {
            ImageLoader.getInstance().displayImage(app.getIcon(), htvh.approveAppImg, displayOptions);
        }
    }

    /**
     * Starts a drag on long-press, but only in edit mode; returning true consumes the long click
     * in both modes.
     */
    private View.OnLongClickListener myitemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            MyAppViewHolder htvh = (MyAppViewHolder) v.getTag();
            if (!isEditMode) {
                return true;
            }
            // startDrag requires the ItemTouchHelper to be attached to this RecyclerView.
            mItemTouchHelper.startDrag(htvh);
            return true;
        }
    };

    /**
     * Time of the last ACTION_DOWN, shared across rows through the single touch listener; reset to
     * 0 on up or cancel.
     */
    private long startTime;
    /**
     * Lets a finger that moves more than 100 ms after touching down start dragging without waiting
     * for a long press.
     */
    private View.OnTouchListener myitemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isEditMode) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        startTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        MyAppViewHolder htvh = (MyAppViewHolder) v.getTag();
                        long diffTime = System.currentTimeMillis() - startTime;
                        // Short gaps are ignored, so a quick tap or a brief jitter does not start
                        // a drag.
                        if (diffTime > 100) {
                            mItemTouchHelper.startDrag(htvh);
                        }
                        // Returning false in every branch leaves the event to the view's own
                        // handling, including long-click detection.
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startTime = 0;
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Created with the looper of the thread that constructs the adapter; posts the delayed move
     * notifications.
     */
    private Handler delayHandler = new Handler();

    /**
     * Duration in milliseconds of the flying-icon translate animation.
     */
    private static final long ANIM_TIME = 360;
    private static final long SPACE_TIME = 100;
    /**
     * Callback type with one method; the adapter only stores it through the setter.
     */
    public interface OnHideSmallTitleListener {
        void hideSmaleTitle();
    }

    /**
     * Receives the live my-app list after edits, drags into the list, and deletions.
     */
    public interface OnMyAppEditCompleteListener {
        void myAppEditComplete(ArrayList<App> items);
    }

    /**
     * Holder for one grid cell in the user's app section; item_layout carries the tags and
     * listeners that setMyAppIcon sets.
     */
    class MyAppViewHolder extends RecyclerView.ViewHolder {
        private TextView appName;
        private ImageView appImg;
        private View whiteShade;
        private ImageView appDelete;
        private View item_layout;
        public MyAppViewHolder(View view) {
            super(view);
            appName = (TextView) view.findViewById(R.id.appName);
            appImg = (ImageView) view.findViewById(R.id.appImg);
            whiteShade = view.findViewById(R.id.whiteShade);
            appDelete = (ImageView) view.findViewById(R.id.appDelete);
            item_layout = view.findViewById(R.id.item_layout);
        }
    }

    /**
     * Header holder holding the edit button and the three banners setApproveTitle switches
     * between: countdown offer, buy prompt and renewal notice.
     */
    private class MyAppTitleViewHolder extends RecyclerView.ViewHolder {
        ImageView appStoreTitleIv;
        TextView appStoreEditTv;

        public LinearLayout userRegIn24HourBuyLl;
        public TextView countdownTv;
        public TextView countdownTv2;
        public TextView countdownTv3;

        public TextView tvBuyPrice;

        public LinearLayout appStoreApproveBuyLl;

        public TextView approveAppRemainderDaysTv;
        public TextView appStoreApproveRenewalsTv;
        public LinearLayout appStoreApproveRenewalsLl;

        public MyAppTitleViewHolder(View view) {
            super(view);
            appStoreTitleIv = (ImageView) view.findViewById(R.id.appStoreTitleIv);
            appStoreEditTv = (TextView) view.findViewById(R.id.appStoreEditTv);

            userRegIn24HourBuyLl = (LinearLayout) view.findViewById(R.id.userRegIn24HourBuyLl);
            countdownTv = (TextView) view.findViewById(R.id.countdownTv);
            countdownTv2 = (TextView) view.findViewById(R.id.countdownTv2);
            countdownTv3 = (TextView) view.findViewById(R.id.countdownTv3);

            tvBuyPrice = (TextView) view.findViewById(R.id.tvBuyPrice);

            appStoreApproveBuyLl = (LinearLayout) view.findViewById(R.id.appStoreApproveBuyLl);
            appStoreApproveRenewalsTv = (TextView) view.findViewById(R.id.appStoreApproveRenewalsTv);
            approveAppRemainderDaysTv = (TextView) view.findViewById(R.id.approveAppRemainderDaysTv);
            appStoreApproveRenewalsLl = (LinearLayout) view.findViewById(R.id.appStoreApproveRenewalsLl);
        }
    }

    /**
     * Approval title holder; only its text view is toggled, the row itself stays.
     */
    private class ApproveAppTitleViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView appStoreApproveTitleTv;

        public ApproveAppTitleViewHolder(View view) {
            super(view);
            rootView = view;
            appStoreApproveTitleTv = (TextView) view.findViewById(R.id.appStoreApproveTitleTv);
        }
    }

    /**
     * Other title holder; titleTv's top margin is adjusted on bind according to the row above.
     */
    private class OtherAppTitleViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleTv;

        public OtherAppTitleViewHolder(View view) {
            super(view);
            rootView = view;
            titleTv = (TextView) view.findViewById(R.id.titleTv);
        }
    }

    /**
     * Uses the same item layout as other apps, hence the otherApp* ids, plus an extra buy label.
     */
    public static class ApproveAppViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView approveAppImg;
        public ImageView approveAppGet;
        public TextView approveAppName;
        public TextView approveAppIntro;
        public TextView approveAppBuyTv;

        public ApproveAppViewHolder(View view) {
            super(view);
            rootView = view;
            approveAppImg = (ImageView) view.findViewById(R.id.otherAppImg);
            approveAppGet = (ImageView) view.findViewById(R.id.otherAppGet);
            approveAppBuyTv = (TextView) view.findViewById(R.id.approveAppBuyTv);
            approveAppName = (TextView) view.findViewById(R.id.otherAppName);
            approveAppIntro = (TextView) view.findViewById(R.id.otherAppIntro);
        }
    }

    /**
     * Row holder for apps in the other section; the get button's background is the frame animation
     * that otherAppGetClickListener plays.
     */
    public static class OtherAppViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView otherAppImg;
        public ImageView otherAppGet;
        public TextView otherAppName;
        public TextView otherAppIntro;

        public OtherAppViewHolder(View view) {
            super(view);
            rootView = view;
            otherAppImg = (ImageView) view.findViewById(R.id.otherAppImg);
            otherAppGet = (ImageView) view.findViewById(R.id.otherAppGet);
            otherAppName = (TextView) view.findViewById(R.id.otherAppName);
            otherAppIntro = (TextView) view.findViewById(R.id.otherAppIntro);
        }
    }

    /**
     * Returns true when the view is not fully on screen, when any ancestor is not VISIBLE, or when
     * a later sibling at any level up the tree intersects it, since later children draw on top.
     */
    public boolean isViewCovered(final View view) {
        View currentView = view;

        Rect currentViewRect = new Rect();
        boolean partVisible = currentView.getGlobalVisibleRect(currentViewRect);
        // Full visibility requires the visible rectangle to be at least the measured size in both
        // directions.
        boolean totalViewVisible = currentViewRect.bottom - currentViewRect.top >= view.getMeasuredHeight()
                && currentViewRect.right - currentViewRect.left >= view.getMeasuredWidth();
        boolean totalViewNotVisible = !partVisible || !totalViewVisible;
        if (totalViewNotVisible) {
            return true;
        }
        // Walks up the tree until the parent is no longer a ViewGroup, checking each ancestor's
        // visibility and the siblings after it.
        while (currentView.getParent() instanceof ViewGroup) {
            ViewGroup currentParent = (ViewGroup) currentView.getParent();
            if (currentParent.getVisibility() != View.VISIBLE) {
                return true;
            }
            // Only children after the current view are checked; indexOfViewInParent returns
            // childCount when the view is not found, which skips the loop.
            int start = indexOfViewInParent(currentView, currentParent);
            for (int i = start + 1; i < currentParent.getChildCount(); i++) {
                Rect viewRect = new Rect();
                view.getGlobalVisibleRect(viewRect);
                View otherView = currentParent.getChildAt(i);
                Rect otherViewRect = new Rect();
                otherView.getGlobalVisibleRect(otherViewRect);
                if (Rect.intersects(viewRect, otherViewRect)) {
                    return true;
                }
            }
            currentView = currentParent;
        }
        return false;
    }

    /**
     * Linear search for the child index; returns parent.getChildCount() when the view is not a
     * child.
     */
    private int indexOfViewInParent(View view, ViewGroup parent) {
        int index;
        for (index = 0; index < parent.getChildCount(); index++) {
            if (parent.getChildAt(index) == view) {
                break;
            }
        }
        return index;
    }

    /**
     * Same as moveOtherToMy, but the notifyItemMoved and listener call are posted 352 ms later,
     * while the list data changes at once.
     */
    private void moveOtherToMyWithDelay(RecyclerView.ViewHolder holder) {
        // -1 means the holder's position no longer maps into its section, and nothing is moved.
        final int position = processItemRemoveAdd(holder);
        if(position == -1) {
            return;
        }

        // The target is the last my-app row, computed at run time from the already-enlarged list.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyItemMoved(position,
                        mMyAppItems.size() - 1 + COUNT_PRE_MY_HEADER);
                if(onMyAppEditCompleteListener != null) {
                    onMyAppEditCompleteListener.myAppEditComplete(mMyAppItems);
                }
            }
        }, 352);

        // Titles of sections that became empty are hidden directly through the stored references
        // rather than by rebinding.
        if (mOtherAppItems.size() == 0) {
            if (otherAppHeaderView != null) {
                otherAppHeaderView.setVisibility(View.INVISIBLE);
            }
        }

        if( mApproveAppItems.size() == 0) {
            if (approveAppHeaderHolder != null) {
                approveAppHeaderHolder.appStoreApproveTitleTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves a tapped approval or other app to the end of the user's list, notifies the move,
     * reports the new list and hides the titles of emptied sections.
     */
    private void moveOtherToMy(RecyclerView.ViewHolder holder) {
       int position = processItemRemoveAdd(holder);
        if(position == -1) {
            return;
        }

        // After processItemRemoveAdd appended the app, size() - 1 + 1 is its new adapter position.
        // With 3 my and 2 approval apps, tapping position 9 moves it to 4.
        notifyItemMoved(position, mMyAppItems.size() - 1
                + COUNT_PRE_MY_HEADER);
        if(onMyAppEditCompleteListener != null) {
            onMyAppEditCompleteListener.myAppEditComplete(mMyAppItems);
        }

        if (mOtherAppItems.size() == 0) {
            if (otherAppHeaderView != null) {
                otherAppHeaderView.setVisibility(View.INVISIBLE);
            }
        }

        if( mApproveAppItems.size() == 0) {
            if (approveAppHeaderHolder != null) {
                approveAppHeaderHolder.appStoreApproveTitleTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the App behind the holder from its source list to the end of mMyAppItems and returns
     * the original adapter position. The section index is computed before removal; an index out of
     * range returns -1 without changes.
     */
    private int processItemRemoveAdd(RecyclerView.ViewHolder holder) {
        int fromPosition = holder.getAdapterPosition();
        if(holder instanceof OtherAppViewHolder) {
            // Other index = position - myCount - approvalCount - 3; with 3 and 2, position 9 is
            // index 1.
            int pos = fromPosition - mMyAppItems.size() - mApproveAppItems.size() - COUNT_PRE_OTHER_HEADER;
            if (pos > mOtherAppItems.size() - 1) {
                return -1;
            }
            if (pos < 0) { // 当自选为0时，pos为-1
                return -1;
            }
            App app = mOtherAppItems.get(pos);
            mOtherAppItems.remove(pos);
            // Appended, so a newly added app always lands last in the user's section.
            mMyAppItems.add(app);
        } else if(holder instanceof ApproveAppViewHolder) {
            // Approval index = position - myCount - 2.
            int pos = fromPosition - mMyAppItems.size() - COUNT_PRE_APPROVE_HEADER;
            if (pos > mApproveAppItems.size() - 1) {
                return -1;
            }
            if (pos < 0) { // 当自选为0时，pos为-1
                return -1;
            }
            App app = mApproveAppItems.get(pos);
            mApproveAppItems.remove(pos);
            mMyAppItems.add(app);
        }
        // For a holder of any other type both lists are left unchanged and the position is still
        // returned.
        return fromPosition;
    }

    // 获取新的item位置
    private int getOrderPos(ArrayList<App> apps, App targetApp) {
        // Index before the first app with a larger order value, or the list size if none is
        // larger. Orders [1, 3, 5] with target 4 give 2; an empty list gives 0.
        if(apps.size() == 0) {
            return 0;
        }
        int pos = 0;
        // Equal order values do not stop the scan, so a tie is inserted after the existing equal
        // entries.
        for (int i = 0; i < apps.size(); i++) {
            if(targetApp.getOrder() < apps.get(i).getOrder()) {
                return i;
            }
        }
        pos = apps.size();
        return pos;
    }

    // 只有自选应用才可能添加到另外俩标签。由于我的应用的views必须与items对应。所以会操作items
    private void moveMyToOther(MyAppViewHolder htvh, int order) {
        // Removes the app from the user's list and inserts it into the approval or other list at
        // its order position, then notifies the move and reports the shortened list.
        int fromPosition = htvh.getAdapterPosition();
        // One is subtracted for the my-app title row.
        int pos = fromPosition - 1;
        if (pos > mMyAppItems.size() - 1) {
            return;
        }
        App currentApp = mMyAppItems.get(pos);
        mMyAppItems.remove(pos);

        // The destination index is computed with the already-reduced my-app count. With 5 apps
        // reduced to 4 and ppos 0, 4 + 2 + 0 gives adapter position 6, the first approval row.
        if (order == 1) {
            int ppos = getOrderPos(mApproveAppItems, currentApp);
            mApproveAppItems.add(ppos, currentApp);
            // The approval title text is shown again because its section now has an item.
            notifyItemMoved(fromPosition, mMyAppItems.size() + COUNT_PRE_APPROVE_HEADER + ppos);
            if (approveAppHeaderHolder != null) {
                approveAppHeaderHolder.appStoreApproveTitleTv.setVisibility(View.VISIBLE);
            }
        } else if (order == 2) {
            int ppos = getOrderPos(mOtherAppItems, currentApp);
            mOtherAppItems.add(ppos, currentApp);
            // Other destination = new myCount + approvalCount + 3 title rows + ppos; the other
            // title is made visible again.
            notifyItemMoved(fromPosition, mMyAppItems.size() + mApproveAppItems.size() + COUNT_PRE_OTHER_HEADER + ppos);
            if (otherAppHeaderView != null) {
                otherAppHeaderView.setVisibility(View.VISIBLE);
            }
        }

        // Reports the list after removal so the caller can persist the new set.
        if(onMyAppEditCompleteListener != null) {
            onMyAppEditCompleteListener.myAppEditComplete(mMyAppItems);
        }
    }

    /**
     * Flies a snapshot from currentItem to (left, top) in RecyclerView coordinates. isget true
     * snapshots only the icon, false the whole row. Runs only when the row contains an
     * R.id.otherAppImg view.
     */
    private void startAnimation(final RecyclerView recyclerView, final View currentItem,
                                float left, float top, boolean isget) {

        // The snapshot is added to the RecyclerView's parent with FrameLayout params, so it floats
        // above the list during the flight.
        final ViewGroup parent = (ViewGroup) recyclerView.getParent();

        if(currentItem != null) {
            View iconView = null;
            if((iconView = currentItem.findViewById(R.id.otherAppImg)) != null) {
                final View icon = isget ? iconView: currentItem;

                final ImageView mirrorView = addMirrorView(parent, recyclerView, icon);
                // The translation is the target minus the row's own left and top, in pixels.
                Animation animation = getTranslateAnimator(left
                        - currentItem.getLeft(), top - currentItem.getTop());
                // The real row is hidden for the flight and made visible again when the animation
                // ends.
                currentItem.setVisibility(View.INVISIBLE);
                mirrorView.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The snapshot is removed at the end; visibility is restored only if the
                        // row is still INVISIBLE, so a visibility set elsewhere meanwhile is kept.
                        parent.removeView(mirrorView);
                        int vi = currentItem.getVisibility();
                        if (vi == View.INVISIBLE) {
                            currentItem.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Translate animation from the view's own position to an absolute pixel offset (x, y).
     */
    private TranslateAnimation getTranslateAnimator(float x, float y) {
        // Start offsets are 0 relative to self; end offsets are absolute pixels.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, x,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, y);
        translateAnimation.setDuration(ANIM_TIME);
        // fillAfter keeps the snapshot at the end position until onAnimationEnd removes it.
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    /**
     * Builds an ImageView showing the current drawing of view and places it over the same spot
     * inside parent.
     */
    private ImageView addMirrorView(ViewGroup parent, RecyclerView recyclerView, View view) {
        // Clearing and re-enabling the cache makes getDrawingCache render the current state rather
        // than a stale bitmap.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        ImageView mirrorView = new ImageView(recyclerView.getContext());
        // The snapshot bitmap is created before the cache is turned off again.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        mirrorView.setImageBitmap(bitmap);
        view.setDrawingCacheEnabled(false);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int[] parenLocations = new int[2];
        recyclerView.getLocationOnScreen(parenLocations);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                bitmap.getWidth(), bitmap.getHeight());
        // The left margin uses the view's screen x directly; the top margin is the view's screen y
        // minus the RecyclerView's screen y.
        layoutParams.setMargins(locations[0], locations[1]
                - parenLocations[1], 0, 0);
        parent.addView(mirrorView, layoutParams);
        return mirrorView;
    }
}
