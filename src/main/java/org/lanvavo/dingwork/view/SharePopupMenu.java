/*
 * Shows a full-screen PopupWindow at the position of a top view, with a dimmed background and a
 * sliding content panel that offers three share platforms and a configurable fourth button. Each
 * platform button records its name in type, reports it to the OnShareBtnClickListener and starts
 * the dismiss animation. share and sharePicture then pass type to OnekeyShare, so a tap or setType
 * must come first. Dismissal fades and slides the views out and closes the window only when the
 * background fade ends, while isShareMenumDissing blocks button taps in between. The popup is
 * built once in the constructor and reused by every show.
 */
package org.lanvavo.dingwork.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

/**
 * 三个小按钮直接调用方法share（）即可分享到微信朋友圈\微信\qq，
 */
public class SharePopupMenu extends BaseRequest {
    private Context mContext;
    private OnShareBtnClickListener shareBtnClickListener;
    private View.OnClickListener otherBtnClicklistener;
    /**
     * Created once in the constructor; show, the dismiss animation and isShowing all act on this
     * same window.
     */
    private PopupWindow sharepopmenmnu;
    private LinearLayout bgContainerLayout, shareContentLayout;
    private View upview;
    private View topView;
    private String type = "";
    private PlatformActionListener mplatformActionListener;
    /**
     * Set true when the background fade-out starts and false when it ends; button handlers return
     * early while it is true.
     */
    private boolean isShareMenumDissing = false;

    private ViewGroup mViewGroup;

    public SharePopupMenu(Context context, View topView) {
        mContext = context;
        this.topView = topView;
        if (sharepopmenmnu == null) {
            sharepopmenmnu = new PopupWindow(mContext);
            // Both dimensions match the parent so the half-transparent background layer can cover
            // the whole screen behind the panel.
            sharepopmenmnu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sharepopmenmnu.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
            // The popup does not take focus, so touches it does not consume and key events are
            // left to the underlying window.
            sharepopmenmnu.setFocusable(false);
            mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.popupshare, null);

            View labelShareWechatLayout = mViewGroup.findViewById(R.id.temp1);
            View labelShareQQLayout = mViewGroup.findViewById(R.id.temp2);
            View labelShareWeiBoLayout = mViewGroup.findViewById(R.id.temp3);
            //第四个分享按钮
            View labelShareCopyLayout = mViewGroup.findViewById(R.id.temp4);
            // 分享微信朋友圈
            labelShareWechatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShareMenumDissing) {
                        return;
                    }

                    // Stored so a later share or sharePicture call targets this platform; the
                    // listener receives the same string first.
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
                    type = "QQ";

                    if (shareBtnClickListener != null) {
                        shareBtnClickListener.onShareBtnCLick(type);
                    }
                    dissmiss();

                }
            });

            //第四个分享按钮
            if(otherBtnClicklistener!=null){
                labelShareCopyLayout.setOnClickListener(otherBtnClicklistener);
            }else{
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
                    // The upview disables itself so that repeated taps during the fade-out do
                    // nothing; show makes it clickable again.
                    v.setClickable(false);
                    popmenuAnimationDissmiss();
                }
            });

            sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
            sharepopmenmnu.setContentView(mViewGroup);
        }
    }


    /**
     * 设置其他的分享view
     */
    public void setOtherShareView(String showTitle,int resourceInt) {
        ImageView otherShareViewImageView = (ImageView) mViewGroup.findViewById(R.id.temp4);
        otherShareViewImageView.setImageResource(resourceInt);
        if(otherBtnClicklistener!=null){
            otherShareViewImageView.setOnClickListener(otherBtnClicklistener);
        }
    }

    /**
     * 设置回调的接口，如果有的话，默认的回调将会失效
     * sdk分享调用的回调
     */
    public void setActionListener(PlatformActionListener actionListener) {
        mplatformActionListener = actionListener;
    }

    /**
     * 设置回调的接口，如果有的话，默认的回调将会失效
     * sdk分享调用的回调
     */
    public SharePopupMenu setActionResultListener(PlatformActionListener actionListener) {
        mplatformActionListener = actionListener;
        return this;
    }

    /**
     * showAsDropDown places the popup just below topView, and a y offset of minus its height moves
     * it back up so the popup starts at topView's top. For example, a 120-pixel anchor gives an
     * offset of -120.
     */
    public void show() {
        float statusbar_hight = topView.getTranslationY();
        int top[] = new int[2];
        topView.getLocationOnScreen(top);
        int statusBar=top[1];
        // The dim colour is restored on every show because the dismiss animation leaves the
        // background transparent.
        bgContainerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transhalf));
        sharepopmenmnu.showAsDropDown(topView, 0, 0 - topView.getHeight());
        bgContainerLayout.setVisibility(View.VISIBLE);
        bgContainerLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
        shareContentLayout.setVisibility(View.VISIBLE);
        // Undoes the setClickable(false) that the upview's own click handler applied during the
        // last dismissal.
        upview.setClickable(true);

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
                // After the slide-in, a 500 ms translationY change from 5 to 0 pixels settles the
                // panel into its final place.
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
     * Both views are made invisible at once and given exit animations. The window itself is
     * dismissed only in the background fade's onAnimationEnd, so the fade has time to play before
     * the popup disappears.
     */
    private void popmenuAnimationDissmiss() {
        Animation bgAlpha_out = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
        bgAlpha_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                isShareMenumDissing = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                isShareMenumDissing = false;
                // The background is made transparent before the dismiss so no dim frame remains;
                // show sets the half-transparent colour again.
                bgContainerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                sharepopmenmnu.dismiss();
            }
        });

        shareContentLayout.setVisibility(View.INVISIBLE);
        shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.top_out2));
        bgContainerLayout.setVisibility(View.INVISIBLE);
        bgContainerLayout.setAnimation(bgAlpha_out);

    }

    /**
     * Sets the target platform directly, so share can be called without a button tap; it returns
     * this for chaining.
     */
    public SharePopupMenu setType(String type) {
        this.type = type;
        return this;
    }
    /**
     * 直接调用share就会分享到type对应的平台，首先需要设置type参数
     */
    public void share(String title, String titleUrl, String text) {
        showShare(true, type, title, titleUrl, text);
    }
    /**
     * 分享图片
     */
    public void sharePicture(String title, String titleUrl, String text,String imagePath,View view) {
        showSharePicture(true, type, title, titleUrl, text,imagePath,view);
    }

    /**
     * Builds a fresh OnekeyShare for each call, always with the same fixed image URL. Text is
     * passed as given even when empty, and titleUrl serves as both the title link and the shared
     * URL.
     */
    private void showShare(boolean silent, String platform, String title,
                           String titleUrl, String text) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setImageUrl("http://share.example/images/logo.png");
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setText(text);

        oks.setUrl(titleUrl);
        oks.setVenueName("ShareSDK");
        oks.setVenueDescription("This is a beautiful place!");

        oks.setSilent(silent);
        if (mplatformActionListener != null) {
            oks.setCallback(mplatformActionListener);
        }

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 指定了平台时直接分享到该平台
        if(platform!=null){
            oks.setPlatform(platform);
        }
        oks.show(mContext);
    }
    /**
     * 分享图片
     */
    private void showSharePicture(boolean silent, String platform, String title,
                                  String titleUrl, String text,String imagePath,View view) {
        final OnekeyShare oks=new OnekeyShare();
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setText(text);
        oks.setImagePath(imagePath);
        oks.setUrl(titleUrl);
        oks.setViewToShare(view);
        oks.setSilent(silent);
        if(mplatformActionListener!=null)
            oks.setCallback(mplatformActionListener);

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        if(platform!=null){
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
    public boolean isShowing(){
        return sharepopmenmnu.isShowing();
    }
}
