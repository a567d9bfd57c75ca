/*
 * Builds a bottom share dialog for a lesson from string arguments and sends the share through
 * OnekeyShare to one of three platform names. onCreateView reads the arguments into fields and
 * binds views through initView. For the types "专题" and "频道" it also fills a panel with the
 * picture, subscriber count and styled reward text. A tap on a platform calls showShare, which
 * picks a URL and texts by lesson_type and platform, shows the share and logs an analytics event.
 * The "dingding" tap is passed to a listener the caller supplies.
 */
package org.lanvavo.dingwork.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.ParamUtil;

public class ShareCommomFragment extends DialogFragment implements OnClickListener {

    private View wechat, wechat_moment, qq,dingding,textViewshare;
    
    private LinearLayout shareZhuantiContentLl;
    private ImageView zhuantiPicIv;
    private TextView zhuantiNameTv;
    private TextView zhuantiBuyNumTv;
    private TextView zhuantiShareExplainTv1, zhuantiShareExplainTv2, zhuantiShareExplainTv3;

    /**
     * Set through setMplatformActionListener. It reaches the share only if it is set before a
     * platform is tapped.
     */
    private PlatformActionListener mplatformActionListener;
    /**
     * All of these are filled from getArguments() in onCreateView. A missing key leaves the field
     * null, and the null then flows into the texts and URLs.
     */
    private String lesson_name, lesson_subtitle, lesson_img, lesson_id, myname,
            lesson_buyed, myuid, lesson_type, lesson_num, lesson_voucher;

    private View qqlay;

    private OnClickListener ddonClickListener;

    /**
     * Forces fake bold on both drawing and measuring, so the width measured for the span matches
     * the bolder glyphs. The remaining overrides only call the superclass.
     */
    public class MyStyleSpan extends StyleSpan {

        public MyStyleSpan(int style) {
            super(style);
        }

        @Override
        public int describeContents() {
            return super.describeContents();
        }

        @Override
        public int getSpanTypeId() {
            return super.getSpanTypeId();
        }

        @Override
        public int getStyle() {
            return super.getStyle();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setFakeBoldText(true);
            super.updateDrawState(ds);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setFakeBoldText(true);
            super.updateMeasureState(paint);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getArguments() must be non-null, so the caller has to attach a Bundle before showing the
        // dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        lesson_name = getArguments().getString("lesson_name");
        lesson_subtitle = getArguments().getString("lesson_subtitle");
        lesson_img = getArguments().getString("lesson_img");
        lesson_id = getArguments().getString("lesson_id");
        myname = getArguments().getString("myname");
        lesson_buyed = getArguments().getString("lesson_buyed");
        myuid = getArguments().getString("myuid");
        lesson_type = getArguments().getString("lesson_type");

        lesson_num = getArguments().getString("lesson_num");
        lesson_voucher = getArguments().getString("lesson_voucher");

        View view = inflater.inflate(R.layout.share_dialogcommom, null);

        // The views have to be bound before the branch below sets their visibility and text.
        initView(view);

        
        // Any type other than "专题" or "频道", including null, shows textViewshare and hides the
        // panel. Those two types hide qqlay and fill the panel instead.
        if (!("专题".equals(lesson_type) || "频道".equals(lesson_type))) {
            shareZhuantiContentLl.setVisibility(View.GONE);
            textViewshare.setVisibility(View.VISIBLE);
        } else {
            qqlay.setVisibility(View.GONE);
            shareZhuantiContentLl.setVisibility(View.VISIBLE);
            textViewshare.setVisibility(View.GONE);
            // Empty or null values fall back to defaults. The count then reads "0人订阅" and the
            // voucher reads "0代金券".
            if(TextUtils.isEmpty(lesson_num)){
            	lesson_num="0";
            }
            if(TextUtils.isEmpty(lesson_voucher)){
            	lesson_voucher="0代金券";
            }
            Glide.with(getContext()).load(lesson_img).into(zhuantiPicIv);
            zhuantiNameTv.setText(lesson_name);
            zhuantiBuyNumTv.setText(lesson_num+"人订阅");
            String tempString = lesson_voucher;
            StringBuilder stringBuilder = new StringBuilder("1、您可将此专题分享给好友，每成功邀请一人，您将获得");
            stringBuilder.append(tempString).append("作为您影响他人的奖励。");
            // With the default voucher "0代金券" (4 characters), both spans cover offsets 26 to 30.
            // Changing the prefix literal means changing 26 to match.
            SpannableStringBuilder builder = new SpannableStringBuilder(stringBuilder.toString());
            // the voucher text starts right after the 26-character prefix
            builder.setSpan(
            		new ForegroundColorSpan(ContextCompat.getColor(
            				getContext(), R.color.share_get_money_text)),
            		26, 26 + tempString.length(),
            		Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // The bold span covers the same range as the color, so the voucher text is both
            // colored and bold.
            builder.setSpan(new MyStyleSpan(Typeface.NORMAL), 26,
                    26 + tempString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            zhuantiShareExplainTv1.setText(builder);
            
            
            StringBuilder stringBuilder2 = new StringBuilder("3、您可以在“更多-会员中心”中查看成功邀请的记录。");
            SpannableStringBuilder builder2 = new SpannableStringBuilder(stringBuilder2.toString());        
            // Offsets 7 to 14 cover 更多-会员中心, the text between the quote marks. They are tied to
            // this exact literal.
            builder2.setSpan(new MyStyleSpan(Typeface.NORMAL), 7, 14,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            zhuantiShareExplainTv3.setText(builder2);
            zhuantiShareExplainTv3.setMovementMethod(LinkMovementMethod.getInstance());
        }

        wechat.setOnClickListener(this);//分享给朋友
        wechat_moment.setOnClickListener(this);//朋友圈
        qq.setOnClickListener(this);
        dingding.setOnClickListener(this);//钉钉
        view.findViewById(R.id.close_img).setOnClickListener(this);
       
        
        
        // Same bottom full-width window setup as the other dialogs: zero decor padding, a slide
        // animation style and a transparent background.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        return view;

    }
    
    public void setDdonClickListener(OnClickListener ddonClickListener) {
        this.ddonClickListener = ddonClickListener;
    }

    @Override
    public void onClick(View v) {
        // Each share button calls showShare before dismiss, so getActivity() is still attached
        // while the share is built and shown.
        switch (v.getId()) {
            case R.id.wechat://分享给朋友
                showShare("Wechat");
                dismiss();
                break;
            case R.id.wechat_moment://朋友圈
                showShare("WechatMoments");
                dismiss();
                break;
            case R.id.qq:
                showShare("QQ");
                dismiss();
                break;
            case R.id.dingding://钉钉
                // The "dingding" button does no share itself. It only forwards the view to the
                // caller's listener, if one was set, and then closes.
                if(ddonClickListener != null){
                    ddonClickListener.onClick(v);
                }
                dismiss();
                break;
            case R.id.close_img:
                dismiss();
                break;
        }
    }

    public void setMplatformActionListener(PlatformActionListener mplatformActionListener) {
        this.mplatformActionListener = mplatformActionListener;
    }

    private void selonemember() {
        Intent intent = new Intent(getActivity().getApplicationContext(),SelOneActivity.class);
        getActivity().startActivityForResult(intent, 10001);
    }

    /**
     * sharetype maps "Wechat" to "1", "WechatMoments" to "2" and "QQ" to "3". Any other name
     * returns before anything is shown or logged.
     */
    public void showShare(String platform) {
        OnekeyShare oks = new OnekeyShare();
        String sharetype = "0";
        if ("Wechat".equals(platform)) {
            sharetype = "1";
        } else if ("WechatMoments".equals(platform)) {
            sharetype = "2";
        } else if ("QQ".equals(platform)) {
            sharetype = "3";
        } else {
            return;
        }
        String androidversion = getVersionString();
        String surl = "";
        // "课程" builds a URL from sharetype, the app version, the uid and the bought flag. "电台"
        // uses a fixed address. Every other type uses getH5SchoolZtShareUrl, with false and myuid
        // passed for both uid parameters.
        if ("课程".equals(lesson_type)) {
            surl = BaseUtil.getH5SchoolShareUrl(sharetype, lesson_id,
                    androidversion, myuid, lesson_buyed);
        } else if ("电台".equals(lesson_type)) {
            surl = "https://web.share.example/radioShare/v2/index.html";
        } else {
            surl = BaseUtil.getH5SchoolZtShareUrl(false, lesson_id,
                    lesson_name, myuid, myuid);
        }
        oks.setTitleUrl(surl);

        // "专题" and "频道" use the recommendation sentence, and "电台" uses its own invitation. Other
        // types switch on lesson_buyed: "1" gives the first-come sentence and anything else gives
        // the recommendation.
        String wchttitString = "";
        if ("专题".equals(lesson_type) || "频道".equals(lesson_type)) {
            wchttitString = myname + "觉得《" + lesson_name + "》不错，你也来听听？";
        } else if ("电台".equals(lesson_type)) {
            wchttitString = "每日一分钟，了解最新资讯动态。" + myname + "邀你一起来听。";

        } else {
            if ("1".equals(lesson_buyed)) {
                wchttitString = myname + "在锦囊里塞进了《" + lesson_name + "》，先到先得哦~";
            } else {
                wchttitString = myname + "觉得《" + lesson_name + "》不错，你也来听听？";
            }
        }
        oks.setTitle(wchttitString);
        // The text starts as the title. "Wechat" and "QQ" then replace it with the subtitle, so
        // only "WechatMoments" keeps the title as text. For "电台" the text ends as a single space
        // whatever the platform.
        oks.setText(wchttitString);
        if ("Wechat".equals(platform)) {
            oks.setText(lesson_subtitle);
        } else if ("QQ".equals(platform)) {
            oks.setText(lesson_subtitle);
        }
        if ("电台".equals(lesson_type)) {
            oks.setText(" ");
        }
        oks.setImageUrl(lesson_img);
        oks.setUrl(surl);

        oks.setSilent(true);
        oks.setTheme(OnekeyShareTheme.CLASSIC);

        // Here platform is always one of the three accepted names, since any other value has
        // already returned.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.addHiddenPlatform("QQ");
        oks.addHiddenPlatform("WechatFavorite");

        if (null != mplatformActionListener) {
            oks.setCallback(mplatformActionListener);
        }

        oks.show(getActivity());

        // The event records the lesson id under "cid" and is sent for every type except "电台".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cid", lesson_id);
        if (!"电台".equals(lesson_type))
            MobclickAgent.onEvent(getActivity(), "472_share_course", map);
    }

    /**
     * Falls back to "1.0.0" when the package lookup throws. Being protected, it can be overridden
     * by a subclass.
     */
    protected String getVersionString() {
        String androidversion;
        // 版本号
        try {
            androidversion = ParamUtil.getVersionName(getActivity());
        } catch (PackageManager.NameNotFoundException e) {
            androidversion = "1.0.0";
        }
        return androidversion;
    }

    /**
     * Only plain View references are kept for the buttons, since they only need click listeners.
     * zhuantiShareExplainTv2 is bound here but not written anywhere in this class.
     */
    private void initView(View view) {
        textViewshare = view.findViewById(R.id.textViewshare);
        wechat = view.findViewById(R.id.wechat);
        wechat_moment = view.findViewById(R.id.wechat_moment);
        qq = view.findViewById(R.id.qq);
        dingding = view.findViewById(R.id.dingding);
        qqlay = view.findViewById(R.id.qqlay);
        
        zhuantiPicIv = (ImageView) view.findViewById(R.id.zhuantiPicIv);
        zhuantiNameTv = (TextView) view.findViewById(R.id.zhuantiNameTv);
        zhuantiBuyNumTv = (TextView) view.findViewById(R.id.zhuantiBuyNumTv);
        zhuantiShareExplainTv1 = (TextView) view.findViewById(R.id.zhuantiShareExplainTv1);
        zhuantiShareExplainTv2 = (TextView) view.findViewById(R.id.zhuantiShareExplainTv2);
        zhuantiShareExplainTv3 = (TextView) view.findViewById(R.id.zhuantiShareExplainTv3);
        shareZhuantiContentLl = (LinearLayout) view.findViewById(R.id.shareZhuantiContentLl);
    }

}
