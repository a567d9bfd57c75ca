/*
 * Builds a full-width share dialog pinned to the bottom of the screen from one of two layouts, and
 * shows it as soon as the object is constructed. Three share buttons store a platform name in
 * type, report it to the OnShareBtnClickListener and close the dialog. A later share call then
 * hands that stored type to OnekeyShare, so a button tap must come before share for the chosen
 * platform to be used. The media button forwards to the listener set through
 * setOnMediaBtnClickListener, and the cancel view and upview both close the dialog. The dialog is
 * built once and kept, so show reopens the same window instead of building a new one.
 */
package org.lanvavo.dingwork.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class SharePopWindowView_infostream extends BaseRequest {
    private Context mContext;
    private OnShareBtnClickListener shareBtnClickListener;
    private View.OnClickListener otherBtnClicklistener;
    private View.OnClickListener onMediaBtnClickListener;
    private LinearLayout bgContainerLayout, shareContentLayout;
    private View upview,topView;
    private ViewGroup mViewGroup;
    /**
     * Platform name written by the last share button tap; it starts empty, and share passes it to
     * OnekeyShare as the target platform.
     */
    private String type = "";
    private PlatformActionListener mplatformActionListener;
    /**
     * Every share button handler returns early while this is true, so taps are ignored during a
     * dismissal.
     */
    private boolean isShareMenumDissing = false;
    /**
     * Created once by the constructor and then reused by show, dissmiss and isShowing.
     */
    private AlertDialog dlg=null;
    private TextView titleView,tv_cancel;
    /**
     * A noMedia value of "1" picks the layout without the media row; any other value, including
     * null, picks the full layout.
     */
    public SharePopWindowView_infostream(Activity activity, View topView,String noMedia) {
        mContext = activity;
        this.topView = topView;
            if(dlg==null){
                dlg = new AlertDialog.Builder(mContext, R.style.defdialog).create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.setCustomTitle(null);
                // The dialog is shown before its window is sized and given content, so the custom
                // view set on the window afterwards replaces the content the dialog installs when
                // it is first shown.
                dlg.show();
                Window w = dlg.getWindow();
                w.setGravity(Gravity.BOTTOM);
                Display display = activity.getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
                // Setting the width to the display width in pixels makes the bottom sheet span the
                // whole screen instead of the dialog's default width.
                lp.width = display.getWidth();
                dlg.getWindow().setAttributes(lp);
                w.setWindowAnimations(R.style.dialog_style);
                // Calling equals on the literal keeps a null noMedia from throwing, and null falls
                // through to the full layout.
                if("1".equals(noMedia)){
                    mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
                            R.layout.popupshare_h5infostream_nomedia, null);
                }else {
                    mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
                            R.layout.popupshare_h5infostream, null);

                }

                titleView= (TextView) mViewGroup.findViewById(R.id.textView4);
                tv_cancel= (TextView) mViewGroup.findViewById(R.id.tv_cancel);
                // 分享媒体库
                View labelShareWXPYQLayout = mViewGroup.findViewById(R.id.temp0);

                View labelShareWechatLayout = mViewGroup.findViewById(R.id.temp1);
                View labelShareQQLayout = mViewGroup.findViewById(R.id.temp2);
                View labelShareWeiBoLayout = mViewGroup.findViewById(R.id.temp3);
                View labelShareCopyLayout = mViewGroup.findViewById(R.id.temp4);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dissmiss();
                    }
                });
                //分享媒体库
                labelShareWXPYQLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap is passed straight to the listener given to
                        // setOnMediaBtnClickListener, with the tapped view as its argument.
                        onMediaBtnClickListener.onClick(view);
                    }
                });
                // 分享微信朋友圈
                labelShareWechatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isShareMenumDissing) {
                            return;
                        }

                        // Stored so that a later share call targets this platform; the listener
                        // receives the same string before the dialog closes.
                        type = "WechatMoments";

                        if (shareBtnClickListener != null) {
                            shareBtnClickListener.onShareBtnCLick(type);
                        }

                        dissmiss();

                    }
                });

                // 分享微信
                labelShareQQLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isShareMenumDissing) {
                            return;
                        }
                        // Same pattern as the button above, but the layout temp2 maps to the
                        // platform name "Wechat".
                        type = "Wechat";

                        if (shareBtnClickListener != null) {
                            shareBtnClickListener.onShareBtnCLick(type);
                        }
                        dissmiss();

                    }
                });

                // 分享qq
                labelShareWeiBoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isShareMenumDissing) {
                            return;
                        }
                        // The layout temp3 maps to the platform name "QQ".
                        type = "QQ";

                        if (shareBtnClickListener != null) {
                            shareBtnClickListener.onShareBtnCLick(type);
                        }
                        dissmiss();

                    }
                });

                // 第四个分享按钮
                if (otherBtnClicklistener != null) {
                    labelShareCopyLayout.setOnClickListener(otherBtnClicklistener);
                } else {
                    labelShareCopyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isShareMenumDissing) {
                                return;
                            }
                            dissmiss();
                        }
                    });
                }

            bgContainerLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
            shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);
            upview = mViewGroup.findViewById(R.id.upview);
            upview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The upview disables itself so that repeated taps while the dialog closes do
                    // nothing; show makes it clickable again.
                    v.setClickable(false);
                    popmenuAnimationDissmiss();
                }
            });

            // The inflated view becomes the dialog window's whole content, which is how the
            // buttons found above appear on screen.
            w.setContentView(mViewGroup);
            }
    }

    /**
     * 设置其他的分享view
     */
    public void setOtherShareView(String showTitle, int resourceInt) {
        // The view found by the id temp4 is cast to ImageView here, and showTitle is not read.
        ImageView otherShareViewImageView = (ImageView) mViewGroup
                .findViewById(R.id.temp4);
        otherShareViewImageView.setImageResource(resourceInt);
        if (otherBtnClicklistener != null) {
            otherShareViewImageView.setOnClickListener(otherBtnClicklistener);
        }
    }

    /**
     * 设置回调的接口，如果有的话，默认的回调将会失效 sdk分享调用的回调
     */
    public void setActionListener(PlatformActionListener actionListener) {
        mplatformActionListener = actionListener;
    }


    /**
     * Reopens the dialog kept from the constructor and re-enables the upview that its own click
     * handler disabled.
     */
    public void show() {
        if(dlg!=null){
            upview.setClickable(true);
            dlg.show();
            return;
        }
        Animation top_out = AnimationUtils.loadAnimation(mContext, R.anim.top_in2);

        top_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(shareContentLayout, "translationY", 5, 0).setDuration(500);
                anim2.start();
            }
        });

        shareContentLayout.setAnimation(top_out);

    }

    public void dissmiss() {
        popmenuAnimationDissmiss();

    }

    /**
     * Closes the dialog; the window animation set from dialog_style in the constructor plays on
     * the way out.
     */
    private void popmenuAnimationDissmiss() {
        dlg.dismiss();
    }

    /**
     * 直接调用share就会分享到type对应的平台，首先需要设置type参数
     */
    public void share(String title, String titleUrl, String text) {
        // Uses the stored type as the platform, passes no image URL so showShare falls back to its
        // fixed image, and passes false for isHideNotification.
        showShare(true, type, title, titleUrl, text, null, false);

    }

    /**
     * 分享
     */
    public void share(String title, String titleUrl, String text, String imgUrl, boolean isHideNotification) {
        showShare(true, type, title, titleUrl, text, imgUrl, isHideNotification);
    }

    /**
     * Builds a fresh OnekeyShare for each call. An empty or null text falls back to titleUrl, an
     * empty or null image URL falls back to a fixed address, and titleUrl also serves as the link
     * URL. For example, share("T", "u", "") sends text "u" and link "u".
     */
    private void showShare(boolean silent, String platform, String title,
                           String titleUrl, String text, String imageUrl, boolean isHideNotification) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        if(TextUtils.isEmpty(text)){
            oks.setText(titleUrl);
        }else {
            oks.setText(text);
        }
        if(TextUtils.isEmpty(imageUrl)){
            oks.setImageUrl("http://share.example/images/logo.png");
        }else {
            oks.setImageUrl(imageUrl);
        }

        oks.setUrl(titleUrl);
        oks.setVenueName("ShareSDK");
        oks.setVenueDescription("This is a beautiful place!");

        // Both share overloads pass true here, so OnekeyShare is asked to share without its own
        // editing page.
        oks.setSilent(silent);
        // When no listener has been set, the callback is left unset and OnekeyShare keeps its own
        // default handling.
        if (mplatformActionListener != null) {
            oks.setCallback(mplatformActionListener);
        }

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 指定了平台时直接分享到该平台
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(mContext);
    }


    public void setOnShareBtnClickListener(
            OnShareBtnClickListener shareBtnClickListener) {
        this.shareBtnClickListener = shareBtnClickListener;
    }

    public interface OnShareBtnClickListener {
        void onShareBtnCLick(String type);
    }

    public void setOnOtherBtnClickListener(View.OnClickListener otherBtnClicklistener) {

        this.otherBtnClicklistener = otherBtnClicklistener;
    }

    public boolean isShowing() {
        return dlg.isShowing();
    }
    /**
     * The null check guards a layout that lacks the textView4 id, since findViewById then returns
     * null.
     */
    public void setTitle(String strTitle){
        if(titleView!=null){
            titleView.setText(strTitle);
        }

    }
    public void setOnMediaBtnClickListener(View.OnClickListener onMediaBtnClickListener){
        this.onMediaBtnClickListener=onMediaBtnClickListener;
    }

}
