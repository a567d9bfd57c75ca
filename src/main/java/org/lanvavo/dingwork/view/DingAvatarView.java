/*
 * Shows a user avatar: it loads an image address with Glide into the photo view, and when the
 * address is empty or the load fails it shows a fallback instead, a coloured background picked
 * from the last digit of an ID plus the last two characters of a display name. The public setters
 * may resize both the photo and the fallback container, some replace the shared request options,
 * and then each delegates to one of the loading methods, which call the fallback builders when
 * needed. The request options field is shared state: a setter that replaces it changes every later
 * load, including the fallback colour image. A registered listener hears loadSuccess once either a
 * real image or the fallback is in place.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Field;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GlideRoundTransform;

public class DingAvatarView extends RelativeLayout {
    /**
     * Optional callback, where null means nobody is notified; loadSuccess fires after a downloaded
     * image is ready and also after the name-and-colour fallback is built.
     */
    private AvatarLoadListener loadListener;

    private final TextView avatar_name;
    private final ImageView redpoint;
    private DisplayImageOptions options;
    private Context mContext;
    private final ImageView imgAvatar;
    private final View color_avatar;
    private final ImageView color_img;
    private final RoundedCorners roundedCorners;
    /**
     * Applied to every Glide load in this view, including the fallback colour image. It starts as
     * 4-unit rounded corners with a placeholder, and several setters overwrite it for all later
     * calls, not just the current one.
     */
    private RequestOptions mRequestOptions;

    public DingAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById lookups below search that layout.
        LayoutInflater.from(context).inflate(R.layout.view_ding_avatar,this);
        imgAvatar=findViewById(R.id.list_member_img);
        redpoint=findViewById(R.id.redpoint);
        color_img=findViewById(R.id.color_img);
        avatar_name=findViewById(R.id.avatar_name);
        color_avatar=findViewById(R.id.color_avatar);
        roundedCorners=new RoundedCorners(6);
        mRequestOptions = new RequestOptions().transform(new GlideRoundTransform(context,4)).placeholder(R.drawable.headtest);

    }
    /**
     * 设置头像信息
     */
    public void setAvatarInfo(String avatar_uri,final String disName, final String disId){
        // Delegates with the red dot hidden.
        setAvatarInfo(avatar_uri,disName,disId,false);
    }
    /**
     * Shows the red dot only when asked, then either starts an asynchronous Glide load or, for a
     * null or empty address, goes straight to the fallback.
     */
    public void setAvatarInfo(String avatar_uri,final String disName, final String disId,boolean redpointvisiable){
        redpoint.setVisibility(redpointvisiable?VISIBLE: GONE);
        if (avatar_uri!=null && !avatar_uri.isEmpty()){

            // Addresses recognised as uploaded storage keys are turned into full addresses by
            // prefixing the bucket base; any other address is loaded as given.
            if (BaseUtil.isUploadedOssFile(avatar_uri)){
                avatar_uri = "https://oss-bucket.example/" + avatar_uri;
            }
            // The photo is made visible before the load finishes, so the placeholder from the
            // current options shows while the request runs.
            imgAvatar.setVisibility(VISIBLE);
            color_avatar.setVisibility(GONE);


            // The application context keeps this request out of any screen's lifecycle, so Glide
            // does not pause or clear it when an Activity stops.
            Glide.with(DingdingApplication.getmAppContext())
                    .load(avatar_uri)
                    .apply(mRequestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imgLoadFailed(disName,disId);
                            // Returning true tells Glide the failure is handled, so it puts no
                            // error drawable into the photo view; the fallback covers it instead.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (loadListener!=null) loadListener.loadSuccess();
                            // Returning false lets Glide set the drawable into the photo view as
                            // usual.
                            return false;
                        }
                    })
                    .into(imgAvatar);
        }else {
            // Clearing cancels any earlier request still aimed at this view, so a late result
            // cannot overwrite the fallback when the view is reused.
            Glide.with(DingdingApplication.getmAppContext()).clear(imgAvatar);
            imgLoadFailed(disName,disId);
        }
    }
    /**
     * Same flow as setAvatarInfo but without the storage-address prefix, and failures use the
     * circular fallback drawables.
     */
    public void setAvatarInfoCircle(String avatar_uri,final String disName, final String disId,boolean redpointvisiable){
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
                            imgLoadFailedCircle(disName,disId);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            if (loadListener!=null) loadListener.loadSuccess();
                            return false;
                        }
                    })
                    .into(imgAvatar);
        }else {
            Glide.with(DingdingApplication.getmAppContext()).clear(imgAvatar);
            imgLoadFailedCircle(disName,disId);
        }
    }
    /**
     * Builds the fallback: it hides the photo (INVISIBLE keeps its space), shows the colour
     * container, loads a background chosen by the ID's last digit into the colour image, sets the
     * short name and reports success.
     */
    private void imgLoadFailed(String disName, String disId) {
        imgAvatar.setVisibility(View.INVISIBLE);
        color_avatar.setVisibility(View.VISIBLE);
        int id = 0;
        if (!TextUtils.isEmpty(disId)){
            // Only the final character of the ID matters: "u1237" gives 7 and so drawable
            // bg_oval_7, while a non-digit ending such as "abc" fails parsing and leaves 0.
            String lastChar = disId.substring(disId.length() - 1);
            try {
                id = Integer.parseInt(lastChar);
            } catch (NumberFormatException e) {
                id = 0;
            }
        }
        int resourId = R.drawable.bg_oval_0;
        // Looks the drawable id up by name through reflection on the generated resource class; if
        // no field has that name, the exception is caught and bg_oval_0 stays selected.
        try {
            Class<R.drawable> cls = R.drawable.class;
            Field field = cls.getDeclaredField("bg_oval_" + id);
            Object first = field.get(null);
            resourId = Integer.parseInt(first.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This load uses the view's own context, and Glide rejects loads for a destroyed Activity,
        // so the colour image is skipped once the hosting screen is gone; the name text below is
        // still set.
        if(!((mContext instanceof Activity) && ((Activity)mContext).isDestroyed())){
            Glide.with(mContext).load(resourId).apply(mRequestOptions).into(color_img);
        }
        // Keeps only the last two characters, so a three-character name shows its final two while
        // names of one or two characters stay whole; null or empty becomes null, which clears the
        // text.
        if (!TextUtils.isEmpty(disName)) {
            int length = disName.length();
            if (length > 2)
                disName = disName.substring(length - 2);
        }else {
            disName = null;
        }
        avatar_name.setText(disName);
        // Fires even though the photo failed, because a usable avatar is now on screen.
        if (loadListener!=null) loadListener.loadSuccess();

    }
    /**
     * Mirror of imgLoadFailed that uses the bg_oval_new_ drawable family, with bg_oval_new_0 as
     * the default.
     */
    private void imgLoadFailedCircle(String disName, String disId) {
        imgAvatar.setVisibility(View.INVISIBLE);
        color_avatar.setVisibility(View.VISIBLE);
        int id = 0;
        if (!TextUtils.isEmpty(disId)){
            String lastChar = disId.substring(disId.length() - 1);
            try {
                id = Integer.parseInt(lastChar);
            } catch (NumberFormatException e) {
                id = 0;
            }
        }
        int resourId = R.drawable.bg_oval_new_0;
        try {
            Class<R.drawable> cls = R.drawable.class;
            Field field = cls.getDeclaredField("bg_oval_new_" + id);
            Object first = field.get(null);
            resourId = Integer.parseInt(first.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!((mContext instanceof Activity) && ((Activity)mContext).isDestroyed())){
            Glide.with(mContext).load(resourId).apply(mRequestOptions).into(color_img);
        }
        if (!TextUtils.isEmpty(disName)) {
            int length = disName.length();
            if (length > 2)
                disName = disName.substring(length - 2);
        }else {
            disName = null;
        }
        avatar_name.setText(disName);
        if (loadListener!=null) loadListener.loadSuccess();

    }
    //设置默认头像(自适应布局大小)
    public void setAvatarInfo(String avatar_url, String disName, String disId, int width, int height){

        // Both the colour container and the photo receive this same params object, so they share
        // the requested size. Sizes are in dp: 40 on a screen density of 2 gives 80 px.
        RelativeLayout.LayoutParams params= (LayoutParams) color_avatar.getLayoutParams();
        params.width = (int) BaseUtil.dp2px(mContext.getResources(), width);
        params.height = (int) BaseUtil.dp2px(mContext.getResources(), height);
        color_avatar.setLayoutParams(params);
        imgAvatar.setLayoutParams(params);
        setAvatarInfo(avatar_url,disName,disId);

    }
    //设置椭圆头像(自适应布局大小)
    public void setAvatarovalInfo(String avatar_url, String disName, String disId, int width, int height){
        // Circle crop replaces the shared options, which drops the rounded corners and the
        // placeholder for this load and every later one.
        mRequestOptions =RequestOptions.circleCropTransform();
        RelativeLayout.LayoutParams params= (LayoutParams) color_avatar.getLayoutParams();
        params.width = (int) BaseUtil.dp2px(mContext.getResources(), width);
        params.height = (int) BaseUtil.dp2px(mContext.getResources(), height);
        color_avatar.setLayoutParams(params);
        imgAvatar.setLayoutParams(params);
        setAvatarInfoCircle(avatar_url,disName,disId,false);

    }
    //设置椭圆头像(自适应布局大小，填充父view)
    public void setAvatarovalInfo(String avatar_url, String disName, String disId, float textsize){
        mRequestOptions =RequestOptions.circleCropTransform();
        // Fresh MATCH_PARENT params make both inner views fill this layout instead of taking a
        // fixed size.
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        color_avatar.setLayoutParams(params);
        imgAvatar.setLayoutParams(params);
        avatar_name.setTextSize(textsize);
        setAvatarInfoCircle(avatar_url,disName,disId,false);

    }

    //展示圆角头像(自适应布局大小)
    public void setAvatarInfoNoDef(String avatar_url, String disName, String disId, int width, int height){
        // Rounded corners without a placeholder, so nothing is drawn in the photo while the image
        // downloads.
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

        // Unlike setAvatarInfo, visibility is not switched before loading: the photo is shown and
        // the fallback hidden only once the image is ready, so whatever was on screen stays until
        // then.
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
                            if (loadListener!=null) loadListener.loadSuccess();
                            return false;
                        }
                    })
                    .into(imgAvatar);
        }else {
            Glide.with(DingdingApplication.getmAppContext()).clear(imgAvatar);
            imgLoadFailed(disName,disId);
        }
    }

    public void setAvatarInfoShowErrorImg(String avatar_url, int resId, int resErr,int width, int height){
        // Replaces the shared options with 3-unit rounded corners, the error drawable resErr and
        // automatic disk caching; these stay in force for later loads.
        mRequestOptions = new RequestOptions().transform(new GlideRoundTransform(mContext,3))
                .error(resErr)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // A resId of zero or below means no placeholder is requested.
        if(resId>0){
            mRequestOptions.placeholder(resId);
        }
        RelativeLayout.LayoutParams params= (LayoutParams) color_avatar.getLayoutParams();
        params.width = (int) BaseUtil.dp2px(mContext.getResources(), width);
        params.height = (int) BaseUtil.dp2px(mContext.getResources(), height);
        color_avatar.setLayoutParams(params);
        imgAvatar.setLayoutParams(params);
        setAvatarInfoShowErrorImg(avatar_url,resId, resErr,false);

    }
    /**
     * Variant without the name-and-colour fallback: on failure Glide shows the error drawable from
     * the options, and with no address the error resource is set directly.
     */
    public void setAvatarInfoShowErrorImg(String avatar_url, int resId, int resErr,boolean redpointvisiable){
        redpoint.setVisibility(redpointvisiable?VISIBLE: GONE);
        if (avatar_url!=null && !avatar_url.isEmpty()){
            GlideApp.with(DingdingApplication.getmAppContext())
                    .load(avatar_url)
                    .apply(mRequestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide apply the error drawable configured in
                            // the options.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imgAvatar.setVisibility(VISIBLE);
                            color_avatar.setVisibility(GONE);
                            if (loadListener!=null) loadListener.loadSuccess();
                            return false;
                        }
                    })
                    .into(imgAvatar);
        }else {
            Glide.with(DingdingApplication.getmAppContext()).clear(imgAvatar);
            // The photo's visibility is not changed here, so resErr is seen only if the photo is
            // already visible.
            imgAvatar.setImageResource(resErr);
        }
    }

    //展示图标资源
    public void setAvatarImgsrcInfo(int resourceId){
        // Shows a local resource in the photo slot directly, without Glide or the shared options.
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
     * Creates the zero-saturation filter once and reuses it. It is applied to both the photo and
     * the fallback colour image, so either state renders in greyscale until setNoFilter removes it
     * from both.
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

    public void setLoadListener(AvatarLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface AvatarLoadListener{
        void loadFailed();
        void loadSuccess();
    }
}
