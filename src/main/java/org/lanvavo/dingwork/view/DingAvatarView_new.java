/*
 * Shows an avatar in the same way as DingAvatarView: a Glide-loaded image, or a fallback made of a
 * colour background chosen from the ID's last digit plus the last two characters of a name. It
 * inflates a different layout and has no load callback. It also sizes itself as a square when only
 * one dimension is fixed, and defaults to 48dp per side when neither is. Setters resize both inner
 * views, may replace the shared request options, then delegate to setAvatarInfo or
 * setAvatarInfoNodef, which fall back to imgLoadFailed on an empty address or a failed load.
 */
package org.lanvavo.dingwork.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Field;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GlideRoundTransform;

public class DingAvatarView_new extends RelativeLayout {
    private final TextView avatar_name;
    private final ImageView redpoint;
    private DisplayImageOptions options;
    private Context mContext;
    private final ImageView imgAvatar;
    private final View color_avatar;
    private final ImageView color_img;
    private final RoundedCorners roundedCorners;
    /**
     * Shared by every load, including the fallback colour image, and starts as 3-unit rounded
     * corners with a placeholder. The size setters below overwrite it for all later loads.
     */
    private RequestOptions mRequestOptions;

    public DingAvatarView_new(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        LayoutInflater.from(context).inflate(R.layout.view_ding_avatar_new,this);
        imgAvatar=findViewById(R.id.list_member_img);
        redpoint=findViewById(R.id.redpoint);
        color_img=findViewById(R.id.color_img);
        avatar_name=findViewById(R.id.avatar_name);
        color_avatar=findViewById(R.id.color_avatar);
        roundedCorners=new RoundedCorners(6);
        mRequestOptions = new RequestOptions().transform(new GlideRoundTransform(context,3)).placeholder(R.drawable.headtest);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children with the original specs; the branches below only override
        // this view's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wmeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int wmeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int hmeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int hmeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        boolean isconstraintw = false;
        boolean isconstrainth = false;
        if(wmeasureSpecMode==MeasureSpec.EXACTLY){
            isconstraintw = true;
        }
        if(hmeasureSpecMode==MeasureSpec.EXACTLY){
            isconstrainth = true;
        }
        // Neither side is exact (for example both wrap_content), so the view becomes a 48dp
        // square.
        if(!isconstraintw&&!isconstrainth){
            setMeasuredDimension(BaseUtil.dip2px(mContext, 48), BaseUtil.dip2px(mContext, 48));
        }else if(!isconstraintw&&isconstrainth){
            // Only the height is exact, so the view becomes a square of that height: height
            // exactly 60px with width wrap_content gives 60x60.
            setMeasuredDimension(hmeasureSpecSize, hmeasureSpecSize);

        }
        // Only the width is exact, so the view becomes a square of that width. When both sides are
        // exact no branch fires and super's measurement stands, so the view may be non-square.
        if(isconstraintw&&!isconstrainth){
            setMeasuredDimension(wmeasureSpecSize, wmeasureSpecSize);

        }

    }
/**
     * 设置头像信息
     */
    public void setAvatarInfo(String avatar_uri,final String disName, final String disId){
        setAvatarInfo(avatar_uri,disName,disId,false);
    }
    /**
     * Shows the photo and hides the fallback before loading so the placeholder appears; there is
     * no address prefixing and no success callback here.
     */
    public void setAvatarInfo(String avatar_uri,final String disName, final String disId,boolean redpointvisiable){
        redpoint.setVisibility(redpointvisiable?VISIBLE: GONE);
        if (avatar_uri!=null && !avatar_uri.isEmpty()){
            imgAvatar.setVisibility(VISIBLE);
            color_avatar.setVisibility(GONE);
            Glide.with(DingdingApplication.getmAppContext())
                    .load(avatar_uri)
                    .apply(mRequestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imgLoadFailed(disName,disId);
                            // Returning true keeps Glide from putting an error drawable into the
                            // photo view; the fallback replaces it.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imgAvatar);
        }else {
            // Cancels any pending request for this view so a late image cannot cover the fallback.
            Glide.with(DingdingApplication.getmAppContext()).clear(imgAvatar);
            imgLoadFailed(disName,disId);
        }
    }
    /**
     * Hides the photo while keeping its space, shows the colour container, loads the background
     * picked by the ID's last digit and shows the shortened name.
     */
    private void imgLoadFailed(String disName, String disId) {
        imgAvatar.setVisibility(View.INVISIBLE);
        color_avatar.setVisibility(View.VISIBLE);
        int id = 0;
        if (!TextUtils.isEmpty(disId)){
            // The last ID character is read as a digit: "a19" gives bg_oval_9, and a non-digit
            // gives 0.
            String lastChar = disId.substring(disId.length() - 1);
            try {
                id = Integer.parseInt(lastChar);
            } catch (NumberFormatException e) {
                id = 0;
            }
        }
        int resourId = R.drawable.bg_oval_0;
        // Reflection finds the drawable by name; any failure leaves bg_oval_0 in place.
        try {
            Class<R.drawable> cls = R.drawable.class;
            Field field = cls.getDeclaredField("bg_oval_" + id);
            Object first = field.get(null);
            resourId = Integer.parseInt(first.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Glide refuses loads for a destroyed Activity, so the colour image is loaded only while
        // the hosting screen is alive.
        if(!((mContext instanceof Activity) && ((Activity)mContext).isDestroyed())){
            Glide.with(mContext).load(resourId).apply(mRequestOptions).into(color_img);
        }
        // Longer names keep their last two characters; empty or null becomes null, which clears
        // the text.
        if (!TextUtils.isEmpty(disName)) {
            int length = disName.length();
            if (length > 2)
                disName = disName.substring(length - 2);
        }else {
            disName = null;
        }
        avatar_name.setText(disName);

    }

    //设置默认头像(自适应布局大小)
    public void setAvatarInfo(String avatar_url, String disName, String disId, int width, int height){

        // Both inner views get the same params object, so they share the size converted from dp.
        RelativeLayout.LayoutParams params= (LayoutParams) color_avatar.getLayoutParams();
        params.width = (int) BaseUtil.dp2px(mContext.getResources(), width);
        params.height = (int) BaseUtil.dp2px(mContext.getResources(), height);
        color_avatar.setLayoutParams(params);
        imgAvatar.setLayoutParams(params);
        setAvatarInfo(avatar_url,disName,disId);

    }
    //设置椭圆头像(自适应布局大小)
    public void setAvatarovalInfo(String avatar_url, String disName, String disId, int width, int height){
        // Circle crop replaces the rounded options, drops the placeholder and persists for later
        // loads. This path goes through the regular setAvatarInfo, so the fallback background is
        // circle-cropped as well.
        mRequestOptions =RequestOptions.circleCropTransform();
        RelativeLayout.LayoutParams params= (LayoutParams) color_avatar.getLayoutParams();
        params.width = (int) BaseUtil.dp2px(mContext.getResources(), width);
        params.height = (int) BaseUtil.dp2px(mContext.getResources(), height);
        color_avatar.setLayoutParams(params);
        imgAvatar.setLayoutParams(params);
        setAvatarInfo(avatar_url,disName,disId);

    }

    //展示圆角头像(自适应布局大小)
    public void setAvatarInfoNoDef(String avatar_url, String disName, String disId, int width, int height){
        // Rounded corners with no placeholder, so the photo stays empty while downloading.
        mRequestOptions = new RequestOptions().transform(new GlideRoundTransform(mContext,3));
        RelativeLayout.LayoutParams params= (LayoutParams) color_avatar.getLayoutParams();
        params.width = (int) BaseUtil.dp2px(mContext.getResources(), width);
        params.height = (int) BaseUtil.dp2px(mContext.getResources(), height);
        color_avatar.setLayoutParams(params);
        imgAvatar.setLayoutParams(params);
        setAvatarInfoNodef(avatar_url,disName,disId,false);

    }
    //设置头像不显示默认图像
    public void setAvatarInfoNodef(String avatar_url, String disName, String disId,boolean redpointvisiable){

        // Visibility switches only once the image is ready, so the previous content stays until
        // then; a failure or an empty address still ends in the fallback.
        redpoint.setVisibility(redpointvisiable?VISIBLE: GONE);
        if (avatar_url!=null && !avatar_url.isEmpty()){
            Glide.with(DingdingApplication.getmAppContext())
                    .load(avatar_url)
                    .apply(mRequestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imgLoadFailed(disName,disId);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imgAvatar.setVisibility(VISIBLE);
                            color_avatar.setVisibility(GONE);
                            return false;
                        }
                    })
                    .into(imgAvatar);
        }else {
            Glide.with(DingdingApplication.getmAppContext()).clear(imgAvatar);
            imgLoadFailed(disName,disId);
        }
    }



    //展示图标资源
    public void setAvatarImgsrcInfo(int resourceId){
        imgAvatar.setVisibility(VISIBLE);
        color_avatar.setVisibility(GONE);
        imgAvatar.setImageResource(resourceId);
    }

    //滤镜
    /**
     * 设置图片的黑白滤镜
     */
    private ColorMatrixColorFilter mGrayColorFilter;
    /**
     * Builds the zero-saturation filter once, then greys both the photo and the fallback colour
     * image; setNoFilter removes it from both.
     */
    public void setBlcakWhiteFilter() {
        if(mGrayColorFilter==null){
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            mGrayColorFilter = new ColorMatrixColorFilter(cm);
        }
        imgAvatar.setColorFilter(mGrayColorFilter);
        color_img.setColorFilter(mGrayColorFilter);
    }
    public void setNoFilter() {
        imgAvatar.setColorFilter(null);
        color_img.setColorFilter(null);
    }
}
