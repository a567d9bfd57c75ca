/*
 * Shows a media account page, either a person's or a company's: a header of profile data sits
 * above a paged list of posts, and the viewer can act on both. The intent extras read in getExras
 * set the mode: own or someone else's, personal or company, and the viewer's company role.
 * findView, setListener and every request method then branch on those fields. Header data comes
 * from initHeadData or getCompanyMediaInfo and is drawn by refreshHead or refreshBusinessHead.
 * Posts come from initListData, which pages by mCurrentPage into mList, the same list
 * PersonalMediaAdapter was built with. Avatar and background changes run picker, crop, storage
 * upload and then an edit request, with onActivityResult routing each step by request code.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirobex.photo.PhotosActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ActiveWebActivity;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.infostream.activity.MediaAccountHeadBgActivity;
import org.lanvavo.dingwork.infostream.activity.PublishDynamicActivity;
import org.lanvavo.dingwork.mediaaccount.adapter.BusinessAuthorAvatarAdapter;
import org.lanvavo.dingwork.mediaaccount.adapter.PersonalMediaAdapter;
import org.lanvavo.dingwork.mediaaccount.entity.BusinessMediaAuthor;
import org.lanvavo.dingwork.mediaaccount.entity.Event;
import org.lanvavo.dingwork.mediaaccount.entity.MediaCompanyInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;
import org.lanvavo.dingwork.mediaaccount.entity.MediaItemInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.dingwork.mediaaccount.entity.PariseResult;
import org.lanvavo.dingwork.mediaaccount.iinterface.ICommentClickListener;
import org.lanvavo.dingwork.mediaaccount.iinterface.IOnLikeButtonClickListener;
import org.lanvavo.dingwork.mediaaccount.iinterface.IOnPopviewClickListener;
import org.lanvavo.dingwork.mediaaccount.iinterface.ITransmitAreaClickListener;
import org.lanvavo.dingwork.mediaaccount.iinterface.ITransmitListener;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.CropImgFor11Util;
import org.lanvavo.dingwork.util.FileUtils;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.CustomLoadMoreView;
import org.lanvavo.dingwork.view.CustomPopWindow;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;
import org.lanvavo.dingwork.view.RoundImageView;

import rx.functions.Action1;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Implements View.OnClickListener so one onClick switch, keyed by view id, handles taps from the
 * title bar, the header view, the send popup and the empty-state back buttons.
 */
public class PersonalMediaActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Result code a child screen can return; onActivityResult answers it by reloading the post
     * list from page 1 through refreshListData.
     */
    public static int RESULTCODE_REFRESH = 100;
    /**
     * Request code for the fans and follows screens; any return with this code re-fetches the
     * header. Its value is 1, the same code the share flow passes to startActivityForResult, so
     * coming back from TransmitActivity also re-fetches the header.
     */
    public static int REQUESTCODE_HEADREFRESH = 1;
    /**
     * Result code a child screen can return to make onActivityResult re-fetch the header for the
     * current mode, personal or company.
     */
    public static int RESULTCODE_HEADREFRESH = 101;
    /**
     * Page modes kept in MEDIATYPE: TYPE_OWN for the signed-in user's own account, TYPE_OTHWERS
     * for anyone else's.
     */
    public static int TYPE_OWN = 1;
    public static int TYPE_OTHWERS = 2;
    /**
     * Send menu popup, created lazily on the first tap of tv_title_right and reused after that;
     * its two buttons dismiss it after starting their screens.
     */
    private CustomPopWindow popWindow;
    private View popview;
    private ImageView tv_title_right;
    private TextView tv_sendarticle, tv_sendmedia;
    private ImageButton mButtonTitleLeft;
    private TextView mTextTitle;
    private ImageView tv_edit;
    private RecyclerView mRv;
    private RoundImageView mIvTx;
    private ImageView mIvRz;
    private TextView mTvName, mTvLoacation;
    private View mView3;
    private TextView mTvCountSend, mTvCountFans, mTvCountFollow;
    private TextView mTvCare;
    private ImageView mediaAccountHeadBgIv;
    private RelativeLayout touxiangRl;
    private RelativeLayout businessMediaAccountRl;
    private TextView authorNumTv;
    private ImageView authorArrowIv;
    private RecyclerView businessAuthorRcv;
    /**
     * Avatar strip adapter for company authors; findView creates it only for the admin and dredge
     * roles on company pages, so elsewhere it stays null.
     */
    BusinessAuthorAvatarAdapter businessAuthorAvatarAdapter;
    private int screenWidth;
    private LinearLayout mLinearLayout1;
    private LinearLayout mLinearLayout2;
    private LinearLayout mLinearLayout3;
    private Group mGroupOther;
    /**
     * Mutual-follow icon beside the follow label, made visible only when the follow state is
     * mutual ('2').
     */
    private ImageView iv_huxiang, iv_right;
    /**
     * Follow button container; its background switches between the not-followed and followed
     * drawables along with the label colour.
     */
    private LinearLayout ll_care;
    private TextView mCaogaoTv;
    private LinearLayout emptyView;
    private ProgressBar progressbar;
    private TextView tv_jianjie, tv_renzheng;
    /**
     * Id of the account being shown: the userid extra when viewing someone else, otherwise the
     * signed-in user's id.
     */
    private String userId;
    /**
     * Report reasons for a post (reportitems) and for an author (reportAuthoritems). showReport
     * binds each reason to one child TextView of the dialog layout, so that layout needs at least
     * as many children as the longer list.
     */
    private List<Reportitem> reportitems = new ArrayList<>();
    private List<Reportitem> reportAuthoritems = new ArrayList<>();
    /**
     * Title bar container whose background setShowTitle switches between white and transparent as
     * the header scrolls.
     */
    private FrameLayout titleFl;
    private ImageView title_bottom_line;
    private TextView dataCenterTv;
    /**
     * Starts as TYPE_OTHWERS, but getExras overwrites it and defaults to TYPE_OWN when no type
     * extra is passed; the background tap on a company page rewrites it again from the role.
     */
    private int MEDIATYPE = TYPE_OTHWERS;
    /**
     * Request codes for the photo picker and the background chooser; the crop step uses 3, passed
     * as a literal from dealImages to editImage.
     */
    private final int PIC_SEL_REQUEST_CODE = 102;
    private final int BG_SEL_REQUEST_CODE = 103;
    /**
     * Local path of the avatar image to upload. On older platforms getTempFile sets it before the
     * crop starts; on R and later the crop result sets it; a zero-length file may replace it with
     * a copy.
     */
    private String tempPath = "";
    /**
     * Authors of the company account, replaced on every author response or author-change event and
     * deduplicated by user id in delSame before display.
     */
    List<BusinessMediaAuthor> businessMediaAuthors = new ArrayList<>();

    /**
     * 从intent获取来的参数
     */
    boolean isBusinessMedia = false;
    /**
     * Company id from the intent; when it is non-empty, findView hands it to the adapter in place
     * of userId.
     */
    String businessId = "";
    /**
     * Viewer's role in this company, taken from the intent or the local database. 'admin' and
     * 'dredge' get full control, 'framer' can post and see the data center, and any other value,
     * empty included, is treated like a visitor.
     */
    String role;
    /**
     * Id of the post being deleted, kept in a field so delFromList can find it when the delete
     * request returns.
     */
    private String del_mid;
    /**
     * Local path of the chosen background image; it is uploaded, and once the server accepts it
     * the path is also stored into the cached header info.
     */
    private String bgPath;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity registers with EventBus below and unregisters in onDestroy, so
        // onMessageEvent receives refresh events only while the activity exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalmedia);
        EventBus.getDefault().register(this);
        // Fills both report reason lists once; a second call would append duplicate reasons.
        initReportData();
        setRxListen();
        // Company pages load the company header and, for admin or dredge only, the author strip;
        // personal pages load the person's header. Both then request page 1 of posts.
        if (isBusinessMedia) {
            if ("admin".equals(role) || "dredge".equals(role)) {
                getBusinessMediaAuthor();
            }
            getCompanyMediaInfo();
            initListData();
        } else {
            initHeadData();
            initListData();
        }
    }

    /**
     * 进度条显示
     */
    boolean list_geted = false;
    boolean info_geted = false;

    /**
     * 设置状态栏字体颜色
     */
    private void setStatusFontColor(boolean dark) {
        // Starts from full-screen layout flags so content draws under the transparent status bar;
        // setStatusBarDarkFont then adds the dark-icon flag or leaves it off.
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        visibility = setStatusBarDarkFont(visibility, dark);
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * 当前状态栏字体颜色
     */
    boolean statusBarDarkFont = false;

    /**
     * 设置沉浸式状态栏
     */
    @Override
    protected void setStatusBar() {
        // The status bar is made transparent only from API 23 (M); older versions keep the default
        // bar. It starts with light icons over the header image.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //可变颜色状态栏
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            setStatusFontColor(false);
        }
    }


    private void setShowTitle(boolean isShow) {
        // Solid state: dark back and send icons, visible title text, bottom line and white
        // background. The other state uses white icons over a transparent bar so the header image
        // shows through.
        if (isShow) {
            statusBarDarkFont = true;
            setStatusFontColor(true);
            mButtonTitleLeft.setImageResource(R.drawable.arrow_back2_s);
            tv_title_right.setImageResource(R.drawable.icon_send_black);
            mTextTitle.setVisibility(View.VISIBLE);
            title_bottom_line.setVisibility(View.VISIBLE);
            titleFl.setBackgroundResource(R.drawable.white);
        } else {
            statusBarDarkFont = false;
            setStatusFontColor(false);
            mButtonTitleLeft.setImageResource(R.drawable.arrow_back_white);
            tv_title_right.setImageResource(R.drawable.icon_send_white);
            mTextTitle.setVisibility(View.GONE);
            title_bottom_line.setVisibility(View.GONE);
            titleFl.setBackgroundResource(R.drawable.transparent);
        }
    }

    @Override
    protected void findView() {
        mButtonTitleLeft = findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mTextTitle = findViewById(R.id.text_title);
        title_bottom_line = findViewById(R.id.title_bottom_line);
        titleFl = findViewById(R.id.title);
        tv_title_right = findViewById(R.id.tv_title_right);
        iv_right = findViewById(R.id.iv_right);
        // An own page shows the send button and another person's page the more menu; for company
        // pages this is overridden further down by role.
        if (MEDIATYPE == TYPE_OWN) {
            tv_title_right.setVisibility(View.VISIBLE);
            iv_right.setVisibility(View.GONE);
        } else if (MEDIATYPE == TYPE_OTHWERS) {
            iv_right.setVisibility(View.VISIBLE);
            tv_title_right.setVisibility(View.GONE);
        }
        refreshLoadmoreLayout = findViewById(R.id.refreshLoadmoreLayout);
        noMediaLl = findViewById(R.id.noMediaLl);
        noMediaBackBt = findViewById(R.id.noMediaBackBt);
        noMediaBackTv = findViewById(R.id.noMediaBackTv);
        emptyIv = findViewById(R.id.emptyIv);
        emptyContentTv = findViewById(R.id.emptyContentTv);
        noMediaBackBt.setOnClickListener(this);
        noMediaBackTv.setOnClickListener(this);

        mRv = findViewById(R.id.rv);
        linearLayoutManager = new LinearLayoutManager(this);
        mRv.setLayoutManager(linearLayoutManager);
        // The adapter gets the company id when one was passed, otherwise the user id, along with
        // the mode, the role and the signed-in id.
        boolean hasBusinessId = !isNull(businessId);
        personalMediaAdapter = new PersonalMediaAdapter(mList, this, MEDIATYPE, hasBusinessId ? businessId : userId, hasBusinessId, role, getCurrentUser().getId());
        // The header is inflated with no parent and added to the adapter as a header view. It
        // therefore scrolls as item 0 of the list, which the scroll listener and the post-count
        // tap both rely on.
        View headView = LayoutInflater.from(this).inflate(R.layout.headview_personalmediaaccount1, null);
        mIvTx = headView.findViewById(R.id.iv_tx);
        mIvRz = headView.findViewById(R.id.iv_rz);
        mTvName = headView.findViewById(R.id.tv_name);
        tv_renzheng = headView.findViewById(R.id.tv_renzheng);
        tv_jianjie = headView.findViewById(R.id.tv_jianjie);
        mTvLoacation = headView.findViewById(R.id.tv_loacation);
        mView3 = headView.findViewById(R.id.view3);
        mTvCountSend = headView.findViewById(R.id.tv_count_send);
        mLinearLayout1 = headView.findViewById(R.id.linearLayout1);
        mLinearLayout1.setOnClickListener(this);
        mTvCountFans = headView.findViewById(R.id.tv_count_fans);
        mLinearLayout2 = headView.findViewById(R.id.linearLayout2);
        mLinearLayout2.setOnClickListener(this);
        mTvCountFollow = headView.findViewById(R.id.tv_count_care);
        mLinearLayout3 = headView.findViewById(R.id.linearLayout3);
        mLinearLayout3.setOnClickListener(this);
        // Company accounts have no follow count, so that block is hidden but keeps its space
        // (INVISIBLE) and the layout does not shift.
        if (isBusinessMedia) {
            mLinearLayout3.setVisibility(View.INVISIBLE);
        } else {
            mLinearLayout3.setVisibility(View.VISIBLE);
        }
        tv_edit = headView.findViewById(R.id.tv_edit);
        mTvCare = headView.findViewById(R.id.tv_care);
        ll_care = headView.findViewById(R.id.ll_care);
        iv_huxiang = headView.findViewById(R.id.iv_huxiang);
        mCaogaoTv = headView.findViewById(R.id.caogaoTv);
        mCaogaoTv.setOnClickListener(this);
        mediaAccountHeadBgIv = headView.findViewById(R.id.mediaAccountHeadBgIv);
        mediaAccountHeadBgIv.setOnClickListener(this);
        touxiangRl = headView.findViewById(R.id.touxiangRl);
        /**
         * 数据中心入口
         */
        dataCenterTv = headView.findViewById(R.id.dataCenterTv);
        //企业账户入口，
        businessMediaAccountRl = headView.findViewById(R.id.businessMediaAccountRl);
        // Company page controls by role: admin, dredge and framer get the data center entry and
        // the send button, and the rest get the more menu instead.
        if (isBusinessMedia) {
            dataCenterTv.setOnClickListener(this);
            if ("admin".equals(role) || "dredge".equals(role) || "framer".equals(role)) {
                dataCenterTv.setVisibility(View.VISIBLE);
                tv_title_right.setVisibility(View.VISIBLE);
                iv_right.setVisibility(View.GONE);
            } else {
                dataCenterTv.setVisibility(View.GONE);
                tv_title_right.setVisibility(View.GONE);
                iv_right.setVisibility(View.VISIBLE);
            }

            // Only admin and dredge see the author strip. authorNumTv, authorArrowIv and
            // businessAuthorRcv are looked up only here, so any code that touches them must run
            // only for these two roles.
            if ("admin".equals(role) || "dredge".equals(role)) {
                businessMediaAccountRl.setVisibility(View.VISIBLE);
                authorNumTv = headView.findViewById(R.id.authorNumTv);
                authorArrowIv = headView.findViewById(R.id.authorArrowIv);
                businessAuthorRcv = headView.findViewById(R.id.businessAuthorRcv);
                authorArrowIv.setVisibility(View.VISIBLE);
                authorArrowIv.setOnClickListener(this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                businessAuthorRcv.setLayoutManager(layoutManager);
                businessAuthorAvatarAdapter = new BusinessAuthorAvatarAdapter(this, businessMediaAuthors);
                businessAuthorRcv.setAdapter(businessAuthorAvatarAdapter);
            } else {
                businessMediaAccountRl.setVisibility(View.GONE);
            }
        } else {
            dataCenterTv.setVisibility(View.GONE);
            businessMediaAccountRl.setVisibility(View.GONE);
        }

        personalMediaAdapter.addHeaderView(headView);
        personalMediaAdapter.setLoadMoreView(new CustomLoadMoreView());
        // The empty view is given a fixed height of 230dp. With setHeaderAndEmpty(true),
        // BaseQuickAdapter keeps the header visible above the empty view when mList has no items.
        emptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.emptyview_media, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = UIUtils.dip2Px(230);
        emptyView.setLayoutParams(params);
        personalMediaAdapter.setHeaderAndEmpty(true);
        personalMediaAdapter.setEmptyView(emptyView);
        mRv.setAdapter(personalMediaAdapter);

        // The popup content is inflated once here; setListener wires its two buttons, and the
        // popup window wraps it on first use.
        popview = LayoutInflater.from(this).inflate(R.layout.popview_media, null);
        tv_sendarticle = popview.findViewById(R.id.tv_sendarticle);
        tv_sendmedia = popview.findViewById(R.id.tv_sendmedia);
        screenWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        progressbar = findViewById(R.id.progressbar);
    }

    /**
     * Full-page placeholder shown when a person has no media account (is_kong '1') or a company
     * has been dissolved; both of its back controls finish the activity.
     */
    LinearLayout noMediaLl;
    ImageButton noMediaBackBt;
    TextView noMediaBackTv;
    ImageView emptyIv;
    TextView emptyContentTv;
    /**
     * Set by refreshListData so the next successful list response first clears mList and ends the
     * pull-to-refresh animation.
     */
    private boolean isRefresh;//是否为下拉刷新
    /**
     * Page size sent with every list request and compared with each response's length to detect
     * the last page.
     */
    private int pageSize = 20;
    /**
     * Next page to request, 1-based; it goes up after every successful response and
     * refreshListData resets it to 1.
     */
    private int mCurrentPage = 1;
    private RefreshLoadmoreLayout refreshLoadmoreLayout;
    private PersonalMediaAdapter personalMediaAdapter;
    /**
     * Backing list shared with PersonalMediaAdapter. It is changed in place and followed by
     * notifyDataSetChanged, never reassigned, so the adapter keeps seeing the same list.
     */
    private List<MediaContent> mList = new ArrayList<>();//我的作品列表
    /**
     * Stops load-more requests from overlapping: cleared when a page request starts and set again
     * in the request's onAfter.
     */
    private boolean showLoadMore = true;
    /**
     * Set when a page comes back shorter than pageSize; it blocks further load-more until
     * refreshListData clears it.
     */
    private boolean loadMoreEnd = false;
    /**
     * Last header data received for each mode; both stay null until the first successful header
     * request, which is why click handlers test them before reading.
     */
    MediaCompanyInfo mediaCompanyInfo;
    MediaPersonalInfo mediaPersonalInfo;

    /**
     * 按内容类型跳转到详情页
     */
    private void stepToWebDetail(MediaContent mediaContent) {
        // Media types 2 and 3, or 4 with a non-empty video URL, open the video detail screen;
        // everything else opens the web detail screen. Source type 1 uses startMediaActivity, 2
        // the same call with an extra true, and 0 startActivity. Any other source type opens
        // nothing.
        if ("2".equals(mediaContent.getMediaType()) || "3".equals(mediaContent.getMediaType()) || ("4".equals(mediaContent.getMediaType()) && !TextUtils.isEmpty(mediaContent.getVideo_url()))) {
            if ("1".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startMediaActivity(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id(), true);
            } else if ("2".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startMediaActivity(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id(), true, true);
            } else if ("0".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startActivity(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id(), true);
            }
        } else {
            if ("1".equals(mediaContent.getSource_type())) {
                InfoStreamWebActivity.startMediaActivity(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id(), true);
            } else if ("2".equals(mediaContent.getSource_type())) {
                InfoStreamWebActivity.startMediaActivity(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id(), true, true);
            } else if ("0".equals(mediaContent.getSource_type())) {
                InfoStreamWebActivity.startActivity(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id(), true);
            }
        }
    }

    /**
     * Uses the same video-or-web split as stepToWebDetail but opens the comment entry points.
     * Source 1 calls startActivityForMediaComment with false, 2 the same call with true, and 0
     * startActivityForComment.
     */
    private void stepToWebCommentDetail(MediaContent mediaContent) {
        if ("2".equals(mediaContent.getMediaType()) || "3".equals(mediaContent.getMediaType()) || ("4".equals(mediaContent.getMediaType()) && !TextUtils.isEmpty(mediaContent.getVideo_url()))) {
            if ("1".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startActivityForMediaComment(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id(), false);
            } else if ("0".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startActivityForComment(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id());
            } else if ("2".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startActivityForMediaComment(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id(), true);
            }
        } else {
            if ("1".equals(mediaContent.getSource_type())) {
                InfoStreamWebActivity.startActivityForMediaComment(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id(), false);
            } else if ("0".equals(mediaContent.getSource_type())) {
                InfoStreamWebActivity.startActivityForComment(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id());
            } else if ("2".equals(mediaContent.getSource_type())) {
                InfoStreamWebActivity.startActivityForMediaComment(PersonalMediaActivity.this, mediaContent.getId(), mediaContent.getAuthor_id(), true);
            }
        }
    }


    /**
     * Opens the shared original, not the sharing post: the id is getTransmitId and the branch
     * follows the transmit source type. Types 2 and 3 call startMediaActivity (3 with an extra
     * true) and 1 calls startActivity. The video test reads getTransmit_media_type for 2 and 3 but
     * the post's own getMediaType for 4.
     */
    private void stepToTranmistWebDetail(MediaContent mediaContent) {
        if ("2".equals(mediaContent.getTransmit_media_type()) || "3".equals(mediaContent.getTransmit_media_type()) || ("4".equals(mediaContent.getMediaType()) && !TextUtils.isEmpty(mediaContent.getVideo_url()))) {
            //音频，视频类型
            if ("2".equals(mediaContent.getTransmit_source_type())) {
                InfoStreamVideoActivity.startMediaActivity(PersonalMediaActivity.this, mediaContent.getTransmitId(), mediaContent.getAuthor_id(), true);
            } else if ("1".equals(mediaContent.getTransmit_source_type())) {
                InfoStreamVideoActivity.startActivity(PersonalMediaActivity.this, mediaContent.getTransmitId(), mediaContent.getAuthor_id(), true);
            } else if ("3".equals(mediaContent.getTransmit_source_type())) {
                InfoStreamVideoActivity.startMediaActivity(PersonalMediaActivity.this, mediaContent.getTransmitId(), mediaContent.getAuthor_id(), true, true);
            }
        } else {
            //普通文章 圈子分享
            if ("2".equals(mediaContent.getTransmit_source_type())) {
                InfoStreamWebActivity.startMediaActivity(PersonalMediaActivity.this, mediaContent.getTransmitId(), mediaContent.getAuthor_id(), true);
            } else if ("1".equals(mediaContent.getTransmit_source_type())) {
                InfoStreamWebActivity.startActivity(PersonalMediaActivity.this, mediaContent.getTransmitId(), mediaContent.getAuthor_id(), true);
            } else if ("3".equals(mediaContent.getTransmit_source_type())) {
                InfoStreamWebActivity.startMediaActivity(PersonalMediaActivity.this, mediaContent.getTransmitId(), mediaContent.getAuthor_id(), true, true);
            }
        }
    }

    @Override
    protected void getExras() {
        // The type extra defaults to TYPE_OWN, so a caller that leaves it out opens the signed-in
        // user's own page.
        MEDIATYPE = getIntent().getIntExtra("type", TYPE_OWN);
        isBusinessMedia = getIntent().getBooleanExtra("isBusinessMedia", false);
        // businessId is null when no extra is passed; findView checks it with isNull before
        // choosing it over userId.
        businessId = getIntent().getStringExtra("businessId");
        if (MEDIATYPE == TYPE_OTHWERS) {
            userId = getIntent().getStringExtra("userid");
        } else {
            userId = getCurrentUser().getId();
        }
        if (isBusinessMedia) {
            // 未传入角色时从本地数据库读取
            if (isNull(role = getIntent().getStringExtra("role"))) {
                MediaItemInfo mediaItemInfo = LitePal.where("uid = ? and groupId = ?", getCurrentUser().getId(), businessId).findFirst(MediaItemInfo.class);
                if (mediaItemInfo != null) {
                    role = mediaItemInfo.getRole();
                } else {
                    role = "";
                }
            }
        }
    }

    @Override
    protected void setListener() {
        // findView already gave the back button this listener; setting it again just replaces it
        // with the same one.
        mButtonTitleLeft.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        tv_sendarticle.setOnClickListener(this);
        tv_sendmedia.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        personalMediaAdapter.setPopViewItemOnclickListener(new IOnPopviewClickListener() {
            @Override
            public void onClick(final MediaContent mediaContent) {
                // The clicktype on the item picks the action: 4 reports the post, 1 pins or
                // unpins, 2 deletes after a confirmation, 3 collects or uncollects, and 5 edits.
                // Any other value does nothing.
                if (mediaContent.getClicktype() == 4) {
                    showReport(false, mediaContent.getId());
                } else if (mediaContent.getClicktype() == 1) {//置顶，取消置顶
                    setTop(mediaContent);
                } else if (mediaContent.getClicktype() == 2) {//delete
                    showDeleteDialog(mediaContent);
                } else if (mediaContent.getClicktype() == 3) {//添加到收藏
                    addCollection(mediaContent);
                } else if (mediaContent.getClicktype() == 5) {//edit
                    // Media type 4 posts reopen in the dynamic publisher by id; every other type
                    // reopens in the article editor, along with the company context.
                    if ("4".equals(mediaContent.getMediaType())) {//动态
                        startActivity(new Intent(mContext, PublishDynamicActivity.class).putExtra("dynamicId", mediaContent.getId()));

                    } else {//文章
                        //编辑文章
                        startActivity(new Intent(mContext, SendMediaArticleActivity.class)
                                .putExtra("articleId", mediaContent.getId())
                                .putExtra("isBusinessMedia", isBusinessMedia)
                                .putExtra("businessId", businessId));
                    }
                }
            }
        });
        personalMediaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's position is used directly as an index into mList.
                stepToWebDetail(mList.get(position));
            }
        });
        //转发事件监听
        personalMediaAdapter.setOnTransmitListener(new ITransmitListener() {
            @Override
            public void onClick(MediaContent mediaContent) {
                // Status 2, 3 and 4 block sharing with a toast; any other status opens
                // TransmitActivity with the whole item, using request code 1.
                if ("2".equals(mediaContent.getStatus())) {
                    ToastUtil.showToast(mContext, "审核中，不支持转发");
                } else if ("3".equals(mediaContent.getStatus())) {
                    ToastUtil.showToast(mContext, "审核未通过，不支持转发");
                } else if ("4".equals(mediaContent.getStatus())) {
                    ToastUtil.showToast(mContext, "已下线状态，不支持转发");
                } else {
                    Intent intent = new Intent(PersonalMediaActivity.this, TransmitActivity.class);
                    intent.putExtra("media", mediaContent);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onClickShareLink(String shareLinkUrl, String title, String imageUrl) {
                //文件，图片底部链接转发类型
                Intent intent = new Intent(PersonalMediaActivity.this.mContext, TransmitActivity.class);
                intent.putExtra("shareLink", true);
                intent.putExtra("mhtmlTitle", title);
                intent.putExtra("shareUrl", shareLinkUrl);
                intent.putExtra("imageString", imageUrl);
                startActivity(intent);
            }
        });
        personalMediaAdapter.setiCommentClickListener(new ICommentClickListener() {
            @Override
            public void onClick(MediaContent mediaContent) {
                // Commenting is blocked for status 2, 3 and 4 with a toast; any other status opens
                // the comment entry for the item's media and source type.
                if ("2".equals(mediaContent.getStatus())) {
                    ToastUtil.showToast(mContext, "审核中，不支持评论");
                } else if ("3".equals(mediaContent.getStatus())) {
                    ToastUtil.showToast(mContext, "审核未通过，不支持评论");
                } else if ("4".equals(mediaContent.getStatus())) {
                    ToastUtil.showToast(mContext, "已下线，不支持评论");
                } else {
                    stepToWebCommentDetail(mediaContent);
                }

            }
        });
        //点赞
        personalMediaAdapter.setiOnLikeButtonClickListener(new IOnLikeButtonClickListener() {
            @Override
            public void onClick(View view, MediaContent mediaContent) {
                // Likes are blocked only for status 2 and 3, so an offline (status 4) post can
                // still be liked, unlike sharing and commenting.
                if ("2".equals(mediaContent.getStatus())) {
                    ToastUtil.showToast(mContext, "审核中，不支持点赞");
                } else if ("3".equals(mediaContent.getStatus())) {
                    ToastUtil.showToast(mContext, "审核未通过，不支持点赞");
                } else {
                    dianzan(view, mediaContent);
                }
            }
        });
        //转发区域监听
        personalMediaAdapter.setOnTransimitAreaClickListener(new ITransmitAreaClickListener() {
            @Override
            public void onClick(MediaContent mediaContent) {
                stepToTranmistWebDetail(mediaContent);
            }

            @Override
            public void onClickLink(String linkUrl, String title) {
                Intent intent = new Intent(PersonalMediaActivity.this.mContext, ActiveWebActivity.class);
                intent.putExtra("weburl", linkUrl);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
        // Pull-to-refresh re-fetches the header for the current mode and reloads posts from page
        // 1. The layout's own load-more is turned off just below because the adapter does the
        // paging.
        refreshLoadmoreLayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout xtomRefreshLoadmoreLayout) {
                if (isBusinessMedia) {
                    getCompanyMediaInfo();
                } else {
                    initHeadData();
                }
                refreshListData();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout xtomRefreshLoadmoreLayout) {
            }
        });
        refreshLoadmoreLayout.setLoadmoreable(false);
        //Rv加载更多数据
        personalMediaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //延时加载下一页，showLoadMore由接口返回后复位
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (showLoadMore && !loadMoreEnd) {
                            initListData();
                            showLoadMore = false;
                        }
                    }
                }, 200);
            }
        }, mRv);

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset is computed only while the header, position 0, is the first visible
                // item. Once the header has scrolled off, the title keeps whatever state it had
                // last.
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                View firstVisibleView = linearLayoutManager.findViewByPosition(position);
                int itemHeight = firstVisibleView.getHeight();//获取recyclerview的每项高度
                if (position == 0) {
                    // With position 0 the product term is 0, so the offset is just minus the
                    // header's top. For example, if 80dp is 240px and the header top is -120, the
                    // offset is 120 and range is 0.5, so the title stays hidden; at a top of -240,
                    // range reaches 1.0 and the solid title appears.
                    int i = position * itemHeight - firstVisibleView.getTop();//得到当前recyclerview的偏移量
                    log_i("-----------------------------------------------偏移量：" + i);
                    if (i > 0) {
                        float range = i * 1.0f / (UIUtils.dip2Px(80));
                        if (range >= 1.0f) {
                            //超过80dp，显示标题栏
                            if (!statusBarDarkFont) {
                                setShowTitle(true);
                            }

                        } else {
                            //未超过80dp，隐藏标题栏
                            if (statusBarDarkFont) {
                                setShowTitle(false);
                            }
                        }
                    } else {
                        // An offset of 0 or less means the header is fully in view, so the
                        // transparent title is restored if it was solid.
                        if (statusBarDarkFont) {
                            setShowTitle(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the message, confirm and cancel labels and wires confirm to deleteData; cancel does
     * nothing.
     */
    private void showDeleteDialog(final MediaContent mediaContent) {
        CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(mContext, null);
        cloudDiskWarnDialog.setContent("文章将被删除,确认从媒体号中删除吗");
        cloudDiskWarnDialog.setConfirmText("删除");
        cloudDiskWarnDialog.setCancelText("取消");
        cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
            @Override
            public void dialogClickConfirmListener() {
                /**
                 * 请求网络，删除数据
                 */
                deleteData(mediaContent);
            }

            @Override
            public void dialogClickCloseListener() {

            }
        });
    }

    /**
     * Report reasons in display order; each reason's id is attached to its option view as a tag.
     */
    private void initReportData() {
        reportitems.add(new Reportitem("标题不符", ""));
        reportitems.add(new Reportitem("旧闻重复", ""));
        reportitems.add(new Reportitem("涉嫌违法", ""));
        reportitems.add(new Reportitem("低俗色情", ""));
        reportitems.add(new Reportitem("广告软文", ""));
        reportitems.add(new Reportitem("侵权", ""));
        reportitems.add(new Reportitem("错别字多", ""));
        reportitems.add(new Reportitem("内容不实", ""));
        reportitems.add(new Reportitem("其它", ""));

        reportAuthoritems.add(new Reportitem("信息骚扰", ""));
        reportAuthoritems.add(new Reportitem("涉嫌违法", ""));
        reportAuthoritems.add(new Reportitem("政治敏感", ""));
        reportAuthoritems.add(new Reportitem("低俗色情", ""));
        reportAuthoritems.add(new Reportitem("广告", ""));
        reportAuthoritems.add(new Reportitem("其它", ""));

    }

    /**
     * 获取的标题信息
     */
    private void initHeadData() {
        String url = null;
        HashMap<String, String> params = new HashMap<>();
        // An own page asks for the user centre with just user_id; another person's page sends the
        // viewer as user_id and the shown account as other_id.
        if (MEDIATYPE == TYPE_OWN) {
            params.put("user_id", userId);
            url = "http://flow.media-platform.example/app/user/center";

        } else {
            params.put("user_id", getCurrentUser().getId());
            params.put("other_id", userId);
            url = "http://flow.media-platform.example/app/user/otherCenter";
        }

        HttpRequest dataRequest = new HttpRequest(439, url, params) {
            @Override
            public Object parse(JSONObject json) {
                // The response is parsed into a single MediaPersonalInfo, which onSuccess receives
                // as t.
                return BaseResult_New.fromJsonObject(json.toString(), MediaPersonalInfo.class);
            }
        };


        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack<MediaPersonalInfo>() {
            @Override
            public void onSuccess(HttpRequest httpRequest, MediaPersonalInfo t) {
                // The header is marked done before anything else, so the progress bar can clear
                // even when t is null.
                info_geted = true;
                checkProgrssbar();
                if (null != t) {
                    // is_kong '1' shows the no-media placeholder and leaves both the header and
                    // mediaPersonalInfo unchanged; otherwise the info is cached and drawn.
                    if ("1".equals(t.getIs_kong())) {
                        noMediaLl.setVisibility(View.VISIBLE);
                    } else {
                        noMediaLl.setVisibility(View.GONE);
                        mediaPersonalInfo = t;
                        refreshHead(t);
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {
                // On failure the server message is shown and the header still counts as done, so
                // the progress bar is not left up.
                ToastUtil.showToast(mContext, errorInfo.getMsg());
                info_geted = true;
                checkProgrssbar();
            }
        });
    }

    private void initListData() {
        String url = null;
        HashMap<String, String> params = new HashMap<>();
        // Company members with role admin, dredge, framer or general all ask for the company list
        // as themselves. Any other role, empty included, asks for the visitor list with the
        // company as other_id.
        if (isBusinessMedia) {
            // 本企业成员按角色请求企业列表，否则请求他人企业列表
            if ("admin".equals(role) || "dredge".equals(role)) {
                url = "http://flow.media-platform.example/app/company/list";
                params.put("company_id", this.businessId);
                params.put("user_id", userId);
            } else if ("framer".equals(role)) {
                url = "http://flow.media-platform.example/app/company/list";
                params.put("company_id", this.businessId);
                params.put("user_id", userId);
            } else if ("general".equals(role)) {
                url = "http://flow.media-platform.example/app/company/list";
                params.put("company_id", this.businessId);
                params.put("user_id", userId);
            } else {// 非自己的企业媒体号
                url = "http://flow.media-platform.example/app/company/otherList";
                params.put("user_id", getCurrentUser().getId());
                params.put("other_id", businessId);
            }
        } else if (MEDIATYPE == TYPE_OWN) {
            url = "http://flow.media-platform.example/app/media/list";
            params.put("user_id", userId);
        } else {
            url = "http://flow.media-platform.example/app/media/otherList";
            params.put("user_id", getCurrentUser().getId());
            params.put("other_id", userId);
        }
        // Page numbers start at 1; the page size is always pageSize.
        params.put("page", mCurrentPage + "");
        params.put("page_size", pageSize + "");

        HttpRequest dataRequest = new HttpRequest(440, url, params) {
            @Override
            public Object parse(JSONObject json) {
                return BaseResult_New.<MediaContent>fromJsonArray(json.toString(), MediaContent.class);
            }
        };

        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack<List<MediaContent>>() {
            @Override
            public void onSuccess(HttpRequest httpRequest, List<MediaContent> list) {
                // A refresh clears mList only when its first page arrives, so the old posts stay
                // on screen until then.
                if (isRefresh) {
                    mList.clear();
                    isRefresh = false;
                    refreshLoadmoreLayout.refreshSuccess();
                }
                // Each item gets an item type from its fields, checked in this order. Shared posts
                // (type '1') get 10 or 9 when the original is media type 4, depending on whether
                // it has more than one picture, and 4 otherwise. Media type '2' gets 3. Media type
                // '4' gets 8 with more than one picture, else 7. Anything else gets 5 with no
                // pictures and 1 otherwise; for example, a plain article with three pictures gets
                // 1.
                for (MediaContent m : list) {
                    if ("1".equals(m.getType())) {
                        //圈子分享类型
                        if ("4".equals(m.getTransmit_media_type())) {
                            //图文分享单独处理
                            if (m.getPic().size() > 1) {
                                m.setItemtype(10);
                            } else {
                                m.setItemtype(9);
                            }
                        } else {
                            m.setItemtype(4);
                        }
                    } else if ("2".equals(m.getMediaType())) {

                        m.setItemtype(3);

                    } else if ("4".equals(m.getMediaType())) {
                        //单独处理图文的动态发布,其它动态类型与文章类型一样
                        if (m.getPic().size() > 1) {
                            m.setItemtype(8);
                        } else {
                            m.setItemtype(7);
                        }

                    } else if (m.getPic().size() > 1) {
                        m.setItemtype(1);
                    } else if (m.getPic().size() == 0) {
                        m.setItemtype(5);
                    } else {
                        m.setItemtype(1);
                    }

                }

                mList.addAll(list);

                // A page shorter than pageSize is the last one. Load-more is ended and a type-6
                // placeholder item is appended, except when page 1 came back empty, so the empty
                // view can show. For example, pages of 20, 20 and 7 end the list after page 3 with
                // 47 posts plus the placeholder.
                if (list.size() < pageSize) {
                    personalMediaAdapter.loadMoreEnd(true);
                    loadMoreEnd = true;

                    //添加底部占位项
                    if (!(mCurrentPage == 1 && list.size() == 0)) {
                        MediaContent m = new MediaContent();
                        m.setItemtype(6);
                        mList.add(m);
                    }

                }
                // Incremented after every successful response, including the last page.
                mCurrentPage++;
                personalMediaAdapter.notifyDataSetChanged();

                //无数据显示空布局
                emptyView.setVisibility(View.VISIBLE);
                list_geted = true;
                checkProgrssbar();

            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {
                ToastUtil.showToast(mContext, errorInfo.getMsg());
                // A failed refresh stops the pull animation but leaves isRefresh set, so the next
                // successful response still clears the list first.
                if (isRefresh) {
                    refreshLoadmoreLayout.refreshFailed();
                }
                list_geted = true;
                checkProgrssbar();
            }

            @Override
            public void onAfter(HttpRequest request) {
                // Re-arms the load-more guard and tells the adapter the current load has finished.
                showLoadMore = true;
                personalMediaAdapter.loadMoreComplete();
            }


        });
    }

    /**
     * 置顶、取消置顶
     */
    private void setTop(final MediaContent mediaContent) {
        String url = null;
        HashMap<String, String> params = new HashMap<>();
        // Company posts use the company endpoint with company_id, personal posts the media
        // endpoint.
        if (isBusinessMedia) {
            url = "http://flow.media-platform.example/app/company/top";
            params.put("company_id", this.businessId);
        } else {
            url = "http://flow.media-platform.example/app/media/top";
        }
        params.put("user_id", userId);
        params.put("mid", mediaContent.getId());
        // is_top is sent as the opposite of the current value: '1' sends '0', and any other value
        // sends '1'.
        if ("1".equals(mediaContent.getIsTop())) {
            params.put("is_top", "0");
        } else {
            params.put("is_top", "1");
        }

        HttpRequest dataRequest = new HttpRequest(441, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };

        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest httpRequest, Object o) {
                //刷新列表并滚动到顶部
                refreshListData();
                mRv.post(new Runnable() {
                    @Override
                    public void run() {
                        mRv.smoothScrollToPosition(0);
                    }
                });
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {

            }
        });
    }


    /**
     * 删除刚刚点击的item ,并刷新适配器
     */
    private void deleteData(final MediaContent mediaContent) {
        String url = null;
        HashMap<String, String> params = new HashMap<>();
        if (isBusinessMedia) {
            url = "http://flow.media-platform.example/app/company/del";
            params.put("company_id", this.businessId);
        } else {
            url = "http://flow.media-platform.example/app/media/del";
        }
        params.put("user_id", userId);
        params.put("mid", mediaContent.getId());
        // Stored in a field because delFromList runs later, from the callback, and finds the post
        // by this id.
        del_mid = mediaContent.getId();

        HttpRequest dataRequest = new HttpRequest(442, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };

        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest httpRequest, Object o) {
                delFromList();
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {

            }
        });
    }

    private void delFromList() {
        // Nothing is removed when no delete id is stored.
        if (isNull(del_mid)) {
            return;
        }
        // Only the first post with a matching id is removed, and the loop stops there.
        Iterator<MediaContent> it = mList.iterator();
        while (it.hasNext()) {
            if (it.next().getId().equals(del_mid)) {
                it.remove();
                break;
            }
        }

        if (null != mList) {
            // If the type-6 footer placeholder is all that is left, the list is cleared so the
            // empty view can appear.
            if (mList.size() == 1) {
                if (mList.get(0).getItemType() == 6) {
                    mList.clear();
                }
            }
        }
        personalMediaAdapter.notifyDataSetChanged();
        //发文数量减1
        int count = Integer.valueOf(mTvCountSend.getText().toString());        //基数
        count--;
        mTvCountSend.setText(String.valueOf(count));
    }


    /**
     * 下拉刷新
     */
    private void refreshListData() {
        // Resets paging and marks a refresh, so initListData's success handler clears the old
        // posts before adding page 1.
        mCurrentPage = 1;
        loadMoreEnd = false;
        isRefresh = true;
        initListData();
    }

    private void refreshHead(MediaPersonalInfo mediaPersonalInfo) {
        // Background image: an empty value uses the bundled drawable, a value starting with http
        // is used as it is, and anything else is treated as a storage key and appended to the
        // fixed bucket base URL.
        if (TextUtils.isEmpty(mediaPersonalInfo.getBack_img())) {
            mediaAccountHeadBgIv.setImageResource(R.drawable.bg_mediaaccount_head);
        } else {
            String picUrl = "";
            if (mediaPersonalInfo.getBack_img().startsWith("http")) {
                picUrl = mediaPersonalInfo.getBack_img();
            } else {
                picUrl = "https://media-bucket.oss-storage.example/" + mediaPersonalInfo.getBack_img();
            }
            // On a load failure the bundled background is set and true is returned, telling Glide
            // the failure is handled. onResourceReady returns false so Glide places the image
            // itself.
            GlideApp.with(mappContext).load(picUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    mediaAccountHeadBgIv.setImageResource(R.drawable.bg_mediaaccount_head);
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(mediaAccountHeadBgIv);
        }

        mTextTitle.setText(mediaPersonalInfo.getUserName());
        // The avatar falls back to the bundled icon while loading and on error. Avatar, name and
        // approval text are also written to preferences under keys ending in userId.
        GlideApp.with(mappContext).load(mediaPersonalInfo.getAvatar()).placeholder(R.drawable.icon_media).error(R.drawable.icon_media).into(mIvTx);
        // 保存账号 使用前预先加载本地信息用
        PreferenceUtil.putString2(this, "media_avatar_" + userId, mediaPersonalInfo.getAvatar());
        mTvName.setText(mediaPersonalInfo.getUserName());
        PreferenceUtil.putString2(this, "media_username_" + userId, mediaPersonalInfo.getUserName());
        // is_approve '1' shows both the badge and a fixed verification label, and that label is
        // saved to preferences.
        if ("1".equals(mediaPersonalInfo.getIs_approve())) {
            mIvRz.setVisibility(View.VISIBLE);
        } else {
            mIvRz.setVisibility(View.GONE);
        }
        if ("1".equals(mediaPersonalInfo.getIs_approve())) {
            tv_renzheng.setText("认证：实名认证");
            tv_renzheng.setVisibility(View.VISIBLE);
            PreferenceUtil.putString2(this, "approve_" + userId, tv_renzheng.getText().toString().trim());
        } else {
            tv_renzheng.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mediaPersonalInfo.getAbstractX())) {
            tv_jianjie.setText("简介：" + mediaPersonalInfo.getAbstractX());
            tv_jianjie.setVisibility(View.VISIBLE);
        } else {
            tv_jianjie.setVisibility(View.GONE);
        }
        // When province, city and district are all empty, a fixed default location is shown;
        // otherwise the three parts are joined with no separator.
        if (TextUtils.isEmpty(mediaPersonalInfo.getProvince()) && TextUtils.isEmpty(mediaPersonalInfo.getCity()) && TextUtils.isEmpty(mediaPersonalInfo.getDistrict())) {
            mTvLoacation.setText("位置：北京市北京市朝阳区");
        } else {
            mTvLoacation.setText("位置：" + mediaPersonalInfo.getProvince() + mediaPersonalInfo.getCity() + mediaPersonalInfo.getDistrict());
        }
        // Counts are shown exactly as the server sends them; delFromList later parses the post
        // count back as an integer.
        mTvCountSend.setText(mediaPersonalInfo.getArticleNum());
        mTvCountFollow.setText(mediaPersonalInfo.getAttentionNum());
        mTvCountFans.setText(mediaPersonalInfo.getFansNum());

        // An own page shows drafts and edit and hides the follow button. Another person's page
        // shows the follow button, with its label taken from the blacklist flag and is_attention.
        if (MEDIATYPE == TYPE_OWN) {
            ll_care.setVisibility(View.GONE);
            mCaogaoTv.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.VISIBLE);
        } else {
            ll_care.setVisibility(View.VISIBLE);
            mCaogaoTv.setVisibility(View.INVISIBLE);
            tv_edit.setVisibility(View.GONE);
            // 是否显示黑名单
            if ("1".equals(mediaPersonalInfo.getIs_blacklist())) {
                iv_huxiang.setVisibility(View.GONE);
                mTvCare.setText("解除拉黑");
                mTvCare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBlackList(userId);
                    }
                });
            } else {
                // is_attention '0' means not followed, '1' followed and '2' mutual; any other
                // value keeps whatever label the button had before.
                if ("0".equals(mediaPersonalInfo.getIs_attention())) {
                    iv_huxiang.setVisibility(View.GONE);
                    mTvCare.setText("关注");
                    ll_care.setBackgroundResource(R.drawable.bg_media_notice);
                    mTvCare.setTextColor(Color.parseColor("#FFFFFF"));
                } else if ("1".equals(mediaPersonalInfo.getIs_attention())) {
                    iv_huxiang.setVisibility(View.GONE);
                    mTvCare.setText("已关注");
                    mTvCare.setTextColor(Color.parseColor("#333333"));
                    ll_care.setBackgroundResource(R.drawable.bg_media_isnotice);
                } else if ("2".equals(mediaPersonalInfo.getIs_attention())) {
                    iv_huxiang.setVisibility(View.VISIBLE);
                    mTvCare.setText("互相关注");
                    mTvCare.setTextColor(Color.parseColor("#333333"));
                    ll_care.setBackgroundResource(R.drawable.bg_media_isnotice);

                }
                mTvCare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //解除
                        if ("已关注".equals(mTvCare.getText().toString()) || "互相关注".equals(mTvCare.getText().toString())) {
                            addattention(true);
                        } else {//关注
                            addattention(false);
                        }

                    }
                });
            }

        }
    }

    private void refreshBusinessHead(MediaCompanyInfo mediaCompanyInfo) {
        // Company version of refreshHead. Background and avatar follow the same rules, and
        // preferences use businessId as the key suffix. The title comes from the company name, and
        // the follow count is not filled.
        if (TextUtils.isEmpty(mediaCompanyInfo.getBackImg())) {
            mediaAccountHeadBgIv.setImageResource(R.drawable.bg_mediaaccount_head);
        } else {
            String picUrl = "";
            if (mediaCompanyInfo.getBackImg().startsWith("http")) {
                picUrl = mediaCompanyInfo.getBackImg();
            } else {
                picUrl = "https://media-bucket.oss-storage.example/" + mediaCompanyInfo.getBackImg();
            }
            GlideApp.with(mappContext).load(picUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    mediaAccountHeadBgIv.setImageResource(R.drawable.bg_mediaaccount_head);
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(mediaAccountHeadBgIv);
        }

        GlideApp.with(mappContext).load(mediaCompanyInfo.getAvatar()).placeholder(R.drawable.icon_media).error(R.drawable.icon_media).into(mIvTx);
        // 保存账号 使用前预先加载本地信息用
        PreferenceUtil.putString2(this, "media_avatar_" + businessId, mediaCompanyInfo.getAvatar());
        mTextTitle.setText(mediaCompanyInfo.getCompany_name());
        mTvName.setText(mediaCompanyInfo.getCompany_name());
        PreferenceUtil.putString2(this, "media_username_" + businessId, mediaCompanyInfo.getCompany_name());
        if ("1".equals(mediaCompanyInfo.getIs_approve())) {
            mIvRz.setVisibility(View.VISIBLE);
        } else {
            mIvRz.setVisibility(View.GONE);
        }
        if ("1".equals(mediaCompanyInfo.getIs_approve())) {
            // The approval label is built from the approve name plus fixed text marking an
            // official account, and is then saved under the company key.
            tv_renzheng.setText("认证：" + mediaCompanyInfo.getApprove_name() + "官方账号");
            tv_renzheng.setVisibility(View.VISIBLE);
            PreferenceUtil.putString2(this, "approve_" + businessId, tv_renzheng.getText().toString().trim());
        } else {
            tv_renzheng.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mediaCompanyInfo.getAbstractX())) {
            tv_jianjie.setText("简介：" + mediaCompanyInfo.getAbstractX());
            tv_jianjie.setVisibility(View.VISIBLE);
        } else {
            tv_jianjie.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mediaCompanyInfo.getProvince()) && TextUtils.isEmpty(mediaCompanyInfo.getCity()) && TextUtils.isEmpty(mediaCompanyInfo.getDistrict())) {
            mTvLoacation.setText("位置：北京市北京市朝阳区");
        } else {
            mTvLoacation.setText("位置：" + mediaCompanyInfo.getProvince() + mediaCompanyInfo.getCity() + mediaCompanyInfo.getDistrict());
        }
        mTvCountSend.setText(mediaCompanyInfo.getArticle_num());
        mTvCountFans.setText(mediaCompanyInfo.getFans_num());

        // admin and dredge get drafts and edit, framer gets drafts only, and every other role sees
        // the follow or unblock button.
        if ("admin".equals(role) || "dredge".equals(role)) {
            ll_care.setVisibility(View.GONE);
            mCaogaoTv.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.VISIBLE);
        } else if ("framer".equals(role)) {
            ll_care.setVisibility(View.GONE);
            mCaogaoTv.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);

        } else {
            ll_care.setVisibility(View.VISIBLE);
            mCaogaoTv.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);

            // 是否显示黑名单
            if ("1".equals(mediaCompanyInfo.getIs_blacklist())) {
                iv_huxiang.setVisibility(View.GONE);
                mTvCare.setText("解除拉黑");
                mTvCare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBlackList(businessId);
                    }
                });
            } else {
                if ("0".equals(mediaCompanyInfo.getIs_attention())) {
                    iv_huxiang.setVisibility(View.GONE);
                    mTvCare.setText("关注");
                    ll_care.setBackgroundResource(R.drawable.bg_media_notice);
                    mTvCare.setTextColor(Color.parseColor("#FFFFFF"));
                } else if ("1".equals(mediaCompanyInfo.getIs_attention())) {
                    iv_huxiang.setVisibility(View.GONE);
                    mTvCare.setText("已关注");
                    mTvCare.setTextColor(Color.parseColor("#333333"));
                    ll_care.setBackgroundResource(R.drawable.bg_media_isnotice);
                } else if ("2".equals(mediaCompanyInfo.getIs_attention())) {
                    iv_huxiang.setVisibility(View.VISIBLE);
                    mTvCare.setText("互相关注");
                    mTvCare.setTextColor(Color.parseColor("#333333"));
                    ll_care.setBackgroundResource(R.drawable.bg_media_isnotice);
                }
                mTvCare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //解除
                        if ("已关注".equals(mTvCare.getText().toString()) || "互相关注".equals(mTvCare.getText().toString())) {
                            addattention(true);
                        } else {//关注
                            addattention(false);
                        }

                    }
                });
            }


        }
    }


    /**
     * 关注状态
     */
    public class AttationStatus {
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * A report reason: title is the option's text and id becomes the option view's tag.
     */
    private class Reportitem {
        private String title;
        private String id;

        public Reportitem(String title, String id) {
            this.title = title;
            this.id = id;
        }
    }

    /**
     * 处理关注
     */
    private void addattention(final boolean isattention) {
        HashMap<String, String> params = new HashMap<>();
        String url;
        // isattention true cancels an existing follow, false adds one. Company pages use the
        // company endpoints with businessId as attention_id, personal pages the user endpoints
        // with userId.
        params.put("user_id", getCurrentUser().getId());
        if (isBusinessMedia) {
            if (isattention) {
                url = "http://flow.media-platform.example/app/attention/canclecompanyAttention";
            } else {
                url = "http://flow.media-platform.example/app/attention/addcompanyAttention";
            }
            params.put("attention_id", this.businessId);
        } else {
            if (isattention) {
                url = "http://flow.media-platform.example/app/attention/cancleAttention";
            } else {
                url = "http://flow.media-platform.example/app/attention/addAttention";
            }
            params.put("attention_id", userId);
        }

        HttpRequest dataRequest = new HttpRequest(443, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {

                return BaseResult_New.fromJsonObject(json.toString(), AttationStatus.class);
            }
        };

        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack<AttationStatus>() {

            @Override
            public void onSuccess(HttpRequest httpRequest, AttationStatus attationStatus) {
                // A local broadcast carries the account id and the new state ('0', '1' or '2'), so
                // other screens listening for this action can update their own follow buttons.
                Intent intent = new Intent("org.lanvavo.dingwork.infoflow.recommend.attention");
                intent.putExtra("id", isBusinessMedia ? businessId : userId);
                // After a cancel the button returns to follow without reading the response. After
                // a follow, the returned status picks the followed or mutual look; any other
                // status changes nothing and the broadcast goes out without a state.
                if (isattention) {
                    iv_huxiang.setVisibility(View.GONE);
                    mTvCare.setText("关注");
                    mTvCare.setTextColor(Color.parseColor("#FFFFFF"));
                    ll_care.setBackgroundResource(R.drawable.bg_media_notice);
                    intent.putExtra("attentionState", "0");
                } else if ("1".equals(attationStatus.getStatus())) {
                    iv_huxiang.setVisibility(View.GONE);
                    mTvCare.setText("已关注");
                    mTvCare.setTextColor(Color.parseColor("#333333"));
                    ll_care.setBackgroundResource(R.drawable.bg_media_isnotice);
                    intent.putExtra("attentionState", "1");
                } else if ("2".equals(attationStatus.getStatus())) {
                    iv_huxiang.setVisibility(View.VISIBLE);
                    mTvCare.setText("互相关注");
                    mTvCare.setTextColor(Color.parseColor("#333333"));
                    ll_care.setBackgroundResource(R.drawable.bg_media_isnotice);
                    intent.putExtra("attentionState", "2");
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {

            }
        });
    }


    /**
     * 处理举报
     */
    private void showReport(final boolean isauthor, final String mediaid) {
        // Builds a bottom sheet of toggleable reasons: post reasons when isauthor is false, author
        // reasons when true. For authors, group is hidden but keeps its space.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                this);
        bottomSheetDialog
                .setContentView(R.layout.bottomdialog_report);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        final ConstraintLayout clayout = bottomSheetDialog.findViewById(R.id.clayout);
        TextView tv_finish = bottomSheetDialog.findViewById(R.id.tv_finish);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        Group group = bottomSheetDialog.findViewById(R.id.group);

        final List<Reportitem> list = isauthor ? reportAuthoritems : reportitems;
        if (isauthor) {
            group.setVisibility(View.INVISIBLE);

            title.setText("举报用户");
        } else {
            group.setVisibility(View.VISIBLE);
            title.setText("举报内容");
        }
        // Reason i is bound to child i of clayout, so the layout's first children must be the
        // option TextViews; extra children keep their layout text. Each tap toggles the option's
        // selected state.
        for (int i = 0; i < list.size(); i++) {
            final TextView tv = (TextView) clayout.getChildAt(i);
            tv.setText(list.get(i).title);
            tv.setTag(list.get(i).id);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tv.isSelected()) {
                        tv.setSelected(false);
                    } else {
                        tv.setSelected(true);
                    }
                }
            });
        }

        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected reasons are joined, each followed by a comma, for example 'A,B,'. If
                // none is selected, a toast asks for one and the sheet stays open.
                StringBuilder reporttype = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    if (clayout.getChildAt(i).isSelected()) {
                        reporttype.append(((TextView) clayout.getChildAt(i)).getText() + ",");
                    }
                }
                if (TextUtils.isEmpty(reporttype.toString())) {
                    ToastUtil.showToast(mContext, "请选择举报内容");
                    return;
                }
                report(isauthor, reporttype, mediaid);
                // The sheet is closed right after the request is sent, without waiting for its
                // result.
                bottomSheetDialog.cancel();
            }
        });
        bottomSheetDialog.show();
    }

    private void report(boolean isauthor, StringBuilder reporttype, String mediaid) {
        // type '2' reports an author and '1' a post. media_id carries the user id, 'c-' plus the
        // company id, or the post id, depending on the caller.
        String url = "http://flow.media-platform.example/app/dislike/add";
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("media_id", mediaid);
        params.put("type", isauthor ? "2" : "1");
        params.put("content", reporttype.toString());
        HttpRequest dataRequest = new HttpRequest(449, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };

        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest httpRequest, Object data) {
                ToastUtil.showToast(PersonalMediaActivity.this, "举报成功,系统将尽快处理");
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {
                ToastUtil.showToast(PersonalMediaActivity.this, "举报失败");
            }
        });
    }


    /**
     * 处理添加收藏、删除收藏
     */
    private void addCollection(final MediaContent mediaContent) {
        String url = null;
        // is_collect '0' picks the add endpoint and '1' the remove endpoint.
        if (mediaContent.getIs_collect().equals("0")) {
            url = "http://flow.media-platform.example/app/collect/add";
        } else if (mediaContent.getIs_collect().equals("1")) {
            url = "http://flow.media-platform.example/app/collect/del";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("item_id", mediaContent.getId());
        HttpRequest dataRequest = new HttpRequest(449, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };

        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack() {
            @Override
            public void onResultData(HttpRequest httpRequest, BaseResult_New data) {

            }

            @Override
            public void onSuccess(HttpRequest httpRequest, Object o) {
                // The item's collect flag is flipped only after the server confirms, and only the
                // in-memory item is changed.
                if (mediaContent.getIs_collect().equals("0")) {
                    mediaContent.setIs_collect("1");
                    ToastUtil.showToast(PersonalMediaActivity.this, "收藏成功");
                } else if (mediaContent.getIs_collect().equals("1")) {
                    mediaContent.setIs_collect("0");
                    ToastUtil.showToast(PersonalMediaActivity.this, "取消收藏成功");
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {
                ToastUtil.showToast(PersonalMediaActivity.this, errorInfo.getMsg());
            }
        });
    }


    /**
     * 处理点赞
     */
    private void dianzan(final View view, final MediaContent mediaContent) {
        String url = "http://flow.media-platform.example/app/praise/addPraise";
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("item_id", mediaContent.getId());
        //未点赞时点赞，否则取消点赞
        params.put("status", "0".equals(mediaContent.getIs_praise()) ? "1" : "2");
        HttpRequest dataRequest = new HttpRequest(451, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString(), PariseResult.class);
            }
        };
        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack<PariseResult>() {
            @Override
            public void onSuccess(HttpRequest httpRequest, PariseResult pariseResult) {
                // view is the like TextView passed in by the adapter. Its count text is parsed,
                // changed by one and written back. Status 1 adds one and turns the count red;
                // status 2 subtracts one but never goes below 0, so '0' stays '0'.
                TextView textView = (TextView) view;
                if (pariseResult.getStatus() == 1) {//点赞成功
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_media_zan_success), null, null, null);
                    textView.setText(Integer.parseInt(textView.getText().toString()) + 1 + "");
                    textView.setTextColor(Color.parseColor("#F46E6E"));

                } else if (pariseResult.getStatus() == 2) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_media_zan), null, null, null);
                    int zannum = Integer.parseInt(textView.getText().toString()) - 1;
                    textView.setText((zannum < 0 ? 0 : zannum) + "");
                    textView.setTextColor(Color.parseColor("#888888"));
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {

            }
        });
    }

    /**
     * 底部菜单，BottomSheetDialog背景设为透明
     */
    private void showbottom(boolean  isLahei) {
        // More-menu sheet for someone else's page: block or unblock, report the author, or cancel.
        // isLahei chooses both the block label and what tapping it does.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                this);
        bottomSheetDialog
                .setContentView(R.layout.bottomdialog_menu);
        // Clears the default background of the bottom sheet container, so only the menu layout's
        // own background shows.
        View parent = bottomSheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        final TextView tv_report = bottomSheetDialog.findViewById(R.id.tv_report);
        final TextView tv_lh = bottomSheetDialog.findViewById(R.id.tv_lh);
        if(isLahei){
            tv_lh.setText("解除拉黑");
        }else{
            tv_lh.setText("拉黑");
        }
        TextView tv_cancel = bottomSheetDialog.findViewById(R.id.tv_cancel);
        tv_lh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unblocking uses the company id on company pages and the user id otherwise;
                // blocking first asks for confirmation in showBlackDialog.
                if (isLahei) {
                    //执行解除拉黑
                    cancelBlackList(isBusinessMedia?businessId:userId);
                } else {
                    showBlackDialog();
                }

                bottomSheetDialog.cancel();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.cancel();
            }
        });
        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 作者举报
                if (isBusinessMedia) {
                    // 企业号举报标记
                    PersonalMediaActivity.this.showReport(true, "c-" + businessId);
                } else {
                    PersonalMediaActivity.this.showReport(true, userId);
                }
                bottomSheetDialog.cancel();
            }
        });
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.show();
    }

    /**
     * 拉黑确认弹框
     */
    private void showBlackDialog() {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is set, because AlertDialog installs its
        // own content when it is shown and would replace an earlier setContentView.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_mediaaccount_addblack);
        TextView cancel = window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok = window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sends the block request and closes the dialog without waiting for the
                // result.
                addBlack();
                dialog.dismiss();
            }
        });
    }

    private void getCompanyMediaInfo() {
        // Uses the base activity's getDataFromServer with a NewResult parse, unlike the personal
        // header, which goes through NetWorkBuilder. Success and failure both mark the header
        // done.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", getCurrentUser().getId());
        paramsMap.put("company_id", businessId);
        getDataFromServer("http://flow.media-platform.example/app/company/companyDetail", paramsMap, new HttpCallback() {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new NewResult<>(jo, MediaCompanyInfo.class);
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse result) {
                mediaCompanyInfo = (MediaCompanyInfo) ((NewResult) result).getData();
                info_geted = true;
                checkProgrssbar();
                if (null != mediaCompanyInfo) {
                    // is_dissolve '1' switches the placeholder image and text to the dissolved
                    // state and shows it, and the header is not drawn.
                    if ("1".equals(mediaCompanyInfo.getIs_dissolve())) {
                        emptyIv.setImageResource(R.drawable.icon_company_dissolve);
                        emptyContentTv.setText("该企业已解散");
                        noMediaLl.setVisibility(View.VISIBLE);
                    } else {
                        noMediaLl.setVisibility(View.GONE);
                        refreshBusinessHead(mediaCompanyInfo);
                    }
                }

            }

            @Override
            public void onFailure(HttpRequest request, NetResponse result) {
                info_geted = true;
                checkProgrssbar();
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onAfter() {

            }
        });

    }

    private void getBusinessMediaAuthor() {
        // Called only for admin and dredge, the roles for which findView created authorNumTv and
        // the avatar adapter. The response replaces businessMediaAuthors, which is then
        // deduplicated, counted and handed to the adapter.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", getCurrentUser().getId());
        paramsMap.put("company_id", businessId);
        getDataFromServer("http://flow.media-platform.example/app/company/framer", paramsMap, new HttpCallback() {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new NewResult<>(jo, BusinessMediaAuthor.class);
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse result) {
                businessMediaAuthors = ((NewResult) result).getDatas();
                delSame();
                authorNumTv.setText(businessMediaAuthors.size() + "人");
                businessAuthorAvatarAdapter.setAuthors(businessMediaAuthors);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse baseResult) {
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    private void changeBacking(String fileName) {
        // Tells the server the new background's storage key: type '2' with company_id for a
        // company, type '1' for a person.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", getCurrentUser().getId());
        if (isBusinessMedia) {
            paramsMap.put("company_id", businessId);
            paramsMap.put("type", "2");
        } else {
            paramsMap.put("type", "1");
        }
        paramsMap.put("back_img", fileName);
        getDataFromServer("http://flow.media-platform.example/app/company/backimg", paramsMap, new HttpCallback() {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new NewResult<>(jo, BaseResult.class);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse result) {
                ToastUtil.showToast(mContext, "更换成功");
                if (isBusinessMedia) {
                    // On success the cached info gets the local file path rather than the uploaded
                    // key, so the next background tap passes that local path to the chooser.
                    mediaCompanyInfo.setBackImg(bgPath);
                } else {
                    mediaPersonalInfo.setBack_img(bgPath);
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse result) {
                ToastUtil.showToast(mContext, result.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }
        });
    }

    /**
     * 黑名单添加
     */
    private void addBlack() {
        String url = null;
        HashMap<String, String> params = new HashMap<>();
        // Company pages block the company id, personal pages the user id.
        params.put("user_id", getCurrentUser().getId());
        if (isBusinessMedia) {
            url = "http://flow.media-platform.example/app/blacklist/addCompanyBlack";
            params.put("blacklist_id", businessId);
        } else {
            url = "http://flow.media-platform.example/app/blacklist/addBlacklist";
            params.put("blacklist_id", userId);
        }
        HttpRequest dataRequest = new HttpRequest(448, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };
        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack() {

            @Override
            public void onSuccess(HttpRequest httpRequest, Object o) {
                // On success the header is re-fetched, so the returned is_blacklist turns the
                // follow button into unblock.
                if (isBusinessMedia) {
                    getCompanyMediaInfo();
                } else {
                    initHeadData();
                }
                ToastUtil.showToast(PersonalMediaActivity.this, "拉黑成功");
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {
                ToastUtil.showToast(PersonalMediaActivity.this, "拉黑失败");
            }
        });
    }

    /**
     * 取消拉黑
     */
    private void cancelBlackList(String blacklist_id) {
        String url = null;
        // Company pages use the company unblock endpoint; the id to unblock comes from the caller.
        if (isBusinessMedia) {
            url = "http://flow.media-platform.example/app/blacklist/cancleCompanyBlack";
        } else {
            url = "http://flow.media-platform.example/app/blacklist/cancleBlacklist";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("blacklist_id", blacklist_id);

        HttpRequest dataRequest = new HttpRequest(446, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };

        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack() {
            @Override
            public void onBefore(HttpRequest request) {
                super.onBefore(request);
                showProgressDialog("正在操作");
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                cancelProgressDialog();
            }

            // Outcome is read here: errcode 0 re-fetches the header, and any other code shows the
            // server message. The progress dialog is shown in onBefore and removed in onAfter.
            @Override
            public void onResultData(HttpRequest request, BaseResult_New data) {
                if (data.getErrcode() == 0) {
                    if (isBusinessMedia) {
                        getCompanyMediaInfo();
                    } else {
                        initHeadData();
                    }

                } else {
                    ToastUtil.showToast(mContext, data.getMsg());
                }
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, Object o) {
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {
            }
        });

    }

    public void noThing(View v) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
            case R.id.noMediaBackBt:
            case R.id.noMediaBackTv:
                finish();
                break;
            case R.id.tv_title_right:
                // The popup is built once, with a dark background and outside-touch dismissal, and
                // shown 40dp to the left of the send button.
                if (null == popWindow) {
                    popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                            .setView(popview)
                            .enableBackgroundDark(true)
                            .setFocusable(true)
                            .setOutsideTouchable(true)
                            .create();
                }
                popWindow.showAsDropDown(tv_title_right, -BaseUtil.dip2px(this, 40), 0);
                break;
            case R.id.tv_sendarticle:
                startActivity(new Intent(this, SendMediaArticleActivity.class)
                        .putExtra("isBusinessMedia", isBusinessMedia)
                        .putExtra("businessId", businessId));
                // popWindow is already set here, because these buttons live inside the popup
                // content and can only be tapped after it has been shown.
                popWindow.dissmiss();
                break;
            case R.id.tv_sendmedia:
                Intent intent = new Intent(this, PublishVideoActivity.class);
                intent.putExtra("isBusinessMedia", isBusinessMedia);
                intent.putExtra("businessId", businessId);
                startActivity(intent);
                popWindow.dissmiss();
                break;
            case R.id.dataCenterTv:
                //跳转到数据中心列表
                startActivity(new Intent(this, MediaDataCenterActivity.class)
                        .putExtra("businessId", businessId));
                break;
            case R.id.tv_edit:
                //编辑
                Intent intent1 = new Intent(this, MyMediaAccountInfoActivity.class);
                intent1.putExtra("isBusinessMedia", isBusinessMedia);
                intent1.putExtra("businessId", businessId);
                // Started with request code 0, which matches none of the requestCode checks in
                // onActivityResult, so only the returned result code can trigger a refresh.
                startActivityForResult(intent1, 0);
                break;
            case R.id.authorArrowIv:
                Intent intent2 = new Intent(this, BusinessMediaManagerSetAuthorActivity.class);
                intent2.putExtra("businessId", businessId);
                if (mediaCompanyInfo != null) {
                    intent2.putExtra("businessName", mediaCompanyInfo.getCompany_name());
                }
                startActivityForResult(intent2, 0);
                break;
            case R.id.iv_right:
                if(isBusinessMedia){
                    if (mediaCompanyInfo != null) {
                        // Until the header has loaded, the menu assumes the account is not
                        // blacklisted.
                        showbottom("1".equals(mediaCompanyInfo.getIs_blacklist()));
                    }else{
                        showbottom(false);
                    }
                }else{
                    if(mediaPersonalInfo!=null){
                        showbottom("1".equals(mediaPersonalInfo.getIs_blacklist()));
                    }else{
                        showbottom(false);
                    }
                }

                break;
            case R.id.linearLayout1://已发文，滚动到第一个item位置
                if (mList != null && mList.size()>0) {
                    ((LinearLayoutManager) mRv.getLayoutManager()).scrollToPositionWithOffset(1, UIUtils.dip2Px(60));
                }
                break;
            case R.id.linearLayout2://粉丝
                Intent intent00 = new Intent(mappContext, FansAttentionWebActivity.class);
                String url_att;
                // The fans page URL carries company_id for a company, id for another person, and
                // no query for one's own account.
                if (isBusinessMedia) {
                    url_att = H5UrlFactory.getH5MediaHttpUrl( "fansList/fansList.html?company_id=") + businessId;
                } else if (MEDIATYPE == TYPE_OTHWERS) {
                    url_att = H5UrlFactory.getH5MediaHttpUrl( "fansList/fansList.html?id=") + userId;
                } else {
                    url_att = H5UrlFactory.getH5MediaHttpUrl( "fansList/fansList.html");
                }
                intent00.putExtra("weburl", url_att);
                // Using REQUESTCODE_HEADREFRESH makes the header refresh on return, whatever
                // result comes back.
                startActivityForResult(intent00, REQUESTCODE_HEADREFRESH);
                break;
            case R.id.linearLayout3://关注
                Intent intent000 = new Intent(mContext, MyAttentionActivity.class);
                // The follows screen gets userId, which is the signed-in id on one's own page.
                intent000.putExtra("otherId", userId);
                startActivityForResult(intent000, REQUESTCODE_HEADREFRESH);
                break;
            case R.id.caogaoTv:
                //草稿箱
                Intent intent_draft = new Intent(this, MediaDraftActivity.class);
                intent_draft.putExtra("isBusinessMedia", isBusinessMedia);
                intent_draft.putExtra("businessId", businessId);

                startActivity(intent_draft);
                break;
            case R.id.mediaAccountHeadBgIv:
                Intent intent_bg = new Intent(this, MediaAccountHeadBgActivity.class);
                String bgurl = "";
                // The background is read from the header info. Both info fields are null until
                // their request succeeds; a company page ignores the tap until then.
                if (isBusinessMedia) {
                    if (mediaCompanyInfo == null) {
                        break;
                    }
                    bgurl = mediaCompanyInfo.getBackImg();
                    // On company pages MEDIATYPE is overwritten from the role before being passed
                    // as type, and the field keeps that new value afterwards.
                    if ("admin".equals(role) || "dredge".equals(role)) {
                        MEDIATYPE = TYPE_OWN;
                    } else {
                        MEDIATYPE = TYPE_OTHWERS;
                    }
                } else {
                    bgurl = mediaPersonalInfo.getBack_img();
                }
                intent_bg.putExtra("picUrl", bgurl);
                intent_bg.putExtra("type", MEDIATYPE);
                startActivityForResult(intent_bg, BG_SEL_REQUEST_CODE);
                break;
            case R.id.touxiangRl:
                if (!hasNetWork()) {//修改头像需要联网
                    ToastUtil.showToast(mappContext, "无网络连接，不能编辑头像。");
                    return;
                }
                showPopupMenu();
                break;
            default:
        }
    }

    private void showPopupMenu() {
        // Only accounts that canEdit allows may change the avatar; the picker is limited to one
        // image and returns with PIC_SEL_REQUEST_CODE.
        if (!canEdit()) {
            return;
        }
        Intent intent = new Intent(mappContext, PhotosActivity.class);

        intent.putExtra("maxselnum", 1);
        startActivityForResult(intent, PIC_SEL_REQUEST_CODE);

        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    //用户【管理员】 或者本人
    private boolean canEdit() {
        // Company pages allow admin or dredge; personal pages allow only one's own account.
        return isBusinessMedia ? ("admin".equals(role) || "dredge".equals(role))
                : MEDIATYPE == TYPE_OWN;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each check below is independent, so one return can match several. For example,
        // TransmitActivity, started with code 1, returning RESULTCODE_REFRESH both re-fetches the
        // header and reloads the list.
        if (requestCode == REQUESTCODE_HEADREFRESH) {
            if (isBusinessMedia) {
                getCompanyMediaInfo();
            } else {
                initHeadData();
            }
        }

        if (resultCode == RESULTCODE_REFRESH) {
            refreshListData();
        }
        if (resultCode == RESULTCODE_HEADREFRESH) {
            if (isBusinessMedia) {
                getCompanyMediaInfo();
            } else {
                initHeadData();
            }
        }
        // Crop result. On R and later the crop wrote to CropImgFor11Util.crop_uri, which is turned
        // into a file; if that uri is missing, handling stops. Earlier versions wrote to tempPath,
        // which getTempFile set when the crop started.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(CropImgFor11Util.crop_uri == null){
                    return;
                }

                File crop_file = CropImgFor11Util.getCropFile(this,CropImgFor11Util.crop_uri);
                tempPath = crop_file.getAbsolutePath();

            }else{
                File file = new File(tempPath);
                file.setReadable(true);
                // A zero-length file is copied into a new temp file in the app files directory,
                // and the copy's path is used from then on.
                if (file.length() == 0) {
                    File destFile = getCopyTempFile();
                    FileUtils.copyFile(file, destFile, false);
                    long nLength = destFile.length();
                    tempPath = destFile.getAbsolutePath();
                    log_w("send file 611 tempPath=" + tempPath + ",size=" + nLength);
                }
            }


            // Shows the cropped file right away, wrapped as a file URI, then starts the upload.
            GlideApp.with(mappContext).load(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(tempPath)).error(R.drawable.icon_media).into(mIvTx);
            savaInfoAvatar();
        }
        if (requestCode == PIC_SEL_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The picked uris arrive under EXTRA_RETURN_RESULT and go to dealImages, which starts
            // the crop.
            List<Uri> files = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
            dealImages(files);
        }

        if (requestCode == BG_SEL_REQUEST_CODE && resultCode == RESULT_OK) {
            // bgPath is the file to upload; bgPath1 is the form passed to Glide for immediate
            // display.
            bgPath = data.getStringExtra("bgPath");
            String forGlidePath = data.getStringExtra("bgPath1");

            File file = new File(bgPath);
            file.setReadable(true);
            // A zero-length file is copied to a fresh temp file, and bgPath then points at the
            // copy, which is what gets uploaded.
            if (file.length() == 0) {
                File destFile = getCopyTempFile();
                FileUtils.copyFile(file, destFile, false);
                long nLength = destFile.length();
                bgPath = destFile.getAbsolutePath();
                log_w("send file 611 tempPath=" + bgPath + ",size=" + nLength);
            }
            // The upload runs, and the image is shown locally straight away without waiting for
            // it.
            savaInfoBg();

            /**
             * 本地立即显示
             */
            Glide.with(mContext)
                    .load(forGlidePath)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(mediaAccountHeadBgIv);


        }
    }

    /**
     * 创建用于复制的临时文件
     *
     * @return
     */
    private File getCopyTempFile() {
        // Makes sure the files directory exists, then creates an empty .jpg named by
        // ParamUtil.getFileName(). A failed createNewFile is ignored, and the File is returned
        // either way.
        String roodPath = FileUtil.getFilesPath(mContext);//空间所在的位置
        File rootDir = new File(roodPath);//空间目录文件
        if (!rootDir.exists()) {
            rootDir.mkdirs();//目录不存在，创建目录
        }

        String fileFullName = roodPath + ParamUtil.getFileName() + ".jpg";
        File file = new File(fileFullName);
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        return file;
    }

    private void savaInfoBg() {
        // Uploads bgPath under the 'avatar/' prefix; on success the request's storage key goes to
        // changeBacking.
        showProgressDialog(R.string.uploading);
        sendFileToOss("avatar/", bgPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                cancelProgressDialog();
                String avatarUrl = request.getObjectKey();
                changeBacking(avatarUrl);
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                cancelProgressDialog();
                // The toast is posted with runOnUiThread so it reaches the main thread from the
                // upload callback. Both exception kinds are logged when present.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });
                if (clientException != null) {
                    log_w("clientExcepion =" + clientException.getMessage());
                }
                if (serviceException != null) {
                    log_w("serviceException =" + serviceException.getMessage());
                }
            }
        });
    }

    /**
     * @param pictureFileList
     * @方法名: dealImages
     */
    private void dealImages(List<Uri> pictureFileList) {
        // Only the first uri is used, and an empty or null list does nothing.
        if (null == pictureFileList || pictureFileList.size() == 0) {
            return;
        }
        Uri image = pictureFileList.get(0);
        String imagePath = null;
        // File uris are cropped from their encoded path. Other uris are resolved through the
        // MediaStore DATA column, read from the first row of the query. Both start the crop with
        // request code 3 and no size.
        if (image.getScheme().startsWith("file")) {
            editImage(image.getEncodedPath(), 3, 0, 0);//旧版本的返回
        } else {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(image, filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            imagePath = cursor.getString(columnIndex);
            cursor.close();
            editImage(imagePath, 3, 0, 0);
        }
    }


    /**
     * 根据位置编辑图片
     *
     * @param imagePath
     * @param requestCode
     * @param w
     * @param h
     * @方法名: editImage
     */
    private void editImage(String imagePath, int requestCode, int w, int h) {
        File file = new File(imagePath);
        // Turns the path into a file uri and starts the crop with the given request code and size.
        startPhotoZoom(Uri.fromFile(file), requestCode, w, h);
    }

    /***
     * @param uri
     * @param w
     * @param h
     * @方法名: startPhotoZoom
     */
    private void startPhotoZoom(Uri uri, int requestCode, int w, int h) {
        // Sends the system crop action. On R and later the output uri comes from CropImgFor11Util;
        // before that it comes from getTempUri, which also sets tempPath, the path
        // onActivityResult reads later.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            CropImgFor11Util.getCropUriFor11(mContext);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CropImgFor11Util.crop_uri);
        }else{
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        }

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1001);
        intent.putExtra("aspectY", 1000);
        // A zero width or height gives 640x640. Otherwise the smaller side, capped at 640, is used
        // for both: 800x500 gives 500x500 and 1000x900 gives 640x640.
        if (w == 0 || h == 0) {
            w = 640;
            h = 640;
            intent.putExtra("outputX", w);
            intent.putExtra("outputY", h);
        } else {
            int wh = w > h ? h : w;
            if (wh < 640) {
                intent.putExtra("outputX", wh);
                intent.putExtra("outputY", wh);
            } else {
                intent.putExtra("outputX", 640);
                intent.putExtra("outputY", 640);
            }
        }

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // return-data false asks the crop activity to write to the output uri instead of returning
        // a bitmap in the result.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Same steps as getCopyTempFile, but also stores the new path in tempPath; the crop result
     * handling on older platforms depends on this.
     */
    private File getTempFile() {
        String roodPath = FileUtil.getFilesPath(mContext);//空间所在的位置
        File rootDir = new File(roodPath);//空间目录文件
        if (!rootDir.exists()) {
            rootDir.mkdirs();//目录不存在，创建目录
        }

        tempPath = roodPath + ParamUtil.getFileName() + ".jpg";
        File file = new File(tempPath);
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        return file;
    }


    private void savaInfoAvatar() {
        // Uploads tempPath under the 'avatar/' prefix, then saves the returned storage key as the
        // account avatar.
        showProgressDialog(R.string.uploading);
        sendFileToOss("avatar/", tempPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                cancelProgressDialog();
                String avatarUrl = request.getObjectKey();
                saveMediaInfo(avatarUrl);
                log_w("send file ok");
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });
                if (clientException != null) {
                    log_w("clientExcepion =" + clientException.getMessage());
                }
                if (serviceException != null) {
                    log_w("serviceException =" + serviceException.getMessage());
                }
            }
        });
    }


    private void saveMediaInfo(String avatarUrl) {
        String url = null;
        HashMap<String, String> params = new HashMap<>();
        // Company avatars go to the company edit endpoint with company_id, personal avatars to the
        // user edit endpoint.
        if (isBusinessMedia) {
            url = "http://flow.media-platform.example/app/company/edit";
            params.put("company_id", this.businessId);
        } else {
            url = "http://flow.media-platform.example/app/user/edit";
        }
        params.put("user_id", getCurrentUser().getId());
        params.put("avatar", avatarUrl);
        HttpRequest dataRequest = new HttpRequest(444, url, params) {
            @Override
            public Object parse(JSONObject json) {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };

        NetWorkBuilder.get().getDataFromServer(dataRequest, new AbsNetWorkCallBack() {

            @Override
            public void onBefore(HttpRequest request) {
                super.onBefore(request);
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                cancelProgressDialog();
            }

            @Override
            public void onResultData(HttpRequest request, BaseResult_New data) {
                // errcode 0 confirms the save; any other code shows the server message.
                if (data.getErrcode() == 0) {
                    ToastUtil.showToast(mContext, "保存成功");
                } else {
                    ToastUtil.showToast(mContext, data.getMsg());
                }

            }

            @Override
            public void onSuccess(HttpRequest httpRequest, Object o) {

            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New errorInfo) {
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.isRefreshHead()) {
            if (isBusinessMedia) {
                getCompanyMediaInfo();
            } else {
                initHeadData();
            }
        }
        if (event.isTop()) {
            mRv.smoothScrollToPosition(0);
        }

        if (event.isRefreshData()) {
            refreshListData();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setRxListen() {
        //监听作者变更
        mRxManager.on("event_media_author_chaned", new Action1<Object>() {
            @Override
            public void call(Object o) {
                businessMediaAuthors = (List<BusinessMediaAuthor>) o;
                delSame();
                authorNumTv.setText(businessMediaAuthors.size() + "人");
                businessAuthorAvatarAdapter.setAuthors(businessMediaAuthors);
            }
        });

    }

    /**
     * 删除重复作者
     */
    private void delSame() {
        // Keeps the first occurrence of each user id. The inner loop walks from the end down to
        // i+1, so removing index j never shifts an index still to be checked, and the outer bound
        // is re-read as the list shrinks. For example, ids a,b,a,a become a,b.
        for (int i = 0; i < businessMediaAuthors.size() - 1; i++) {
            //后面的元素与前面的重复则删除后面的
            for (int j = businessMediaAuthors.size() - 1; j > i; j--) {
                if (businessMediaAuthors.get(j).getUserId().equals(businessMediaAuthors.get(i).getUserId())) {
                    businessMediaAuthors.remove(j);
                }
            }
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    //检查进度条
    private void checkProgrssbar() {
        // For example, with the header done but the list still pending, the bar stays up; once
        // both are done it is hidden, and no later call shows it again.
        if (list_geted && info_geted) {
            progressbar.setVisibility(View.GONE);
        }
    }
}
