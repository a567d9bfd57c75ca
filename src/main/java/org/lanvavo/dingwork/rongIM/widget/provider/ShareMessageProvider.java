/*
 * Renders shared-link chat messages as RongIM conversation rows. From the JSON in the message's
 * ddsendinfo it picks either a rich "dynamic" card (title, author, a picture grid or a single
 * picture) or a plain link card (title, summary, icon). newView inflates the row and caches its
 * child views in a ViewHolder stored as the view tag, and bindView reads that tag on every bind.
 * Taps are routed by the infocategory number in the same JSON to news, video or business screens,
 * or else to a webview for the extra URL. Long presses offer delete or forward.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamBusinessActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.view.MyRoundImageView;
import org.lanvavo.dingwork.view.RoundImageView;
import org.lanvavo.dingwork.widget.NoScrollGridView;

import xtom.frame.XtomAdapter;

/**
 * Provider for ShareMessageContent messages, with read state shown on them.
 */
@ProviderTag(messageContent = ShareMessageContent.class, showReadState = true)
public class ShareMessageProvider extends IContainerItemProvider.MessageProvider<ShareMessageContent> {

    /**
     * Each bind first picks a layout. A payload whose isDynamic is "1" gets the dynamic card. No
     * payload, another isDynamic value, no isDynamic key, or any parse or missing-key failure
     * falls back to the plain card through setNoDynamicContent. The bubble background is then
     * chosen from the message direction in every case.
     */
    @Override
    public void bindView(View v, int position, ShareMessageContent content, UIMessage message) {

        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // Row views are reused, and setNoDynamicContent may have made this label visible for an
        // earlier message, so it is hidden before the layout is chosen.
        viewHolder.clickSeeDetails.setVisibility(View.GONE);

        // 动态类型，特殊处理
        if (!TextUtils.isEmpty(content.getDdsendinfo())) {
            try {
                // getString/getInt throw when a key is missing. An "isDynamic" payload must
                // therefore carry pic, avatar, user_name and infocategory, or the catch below
                // falls back to the plain link card.
                JSONObject jsonObject = new JSONObject(content.getDdsendinfo());
                if (jsonObject.has("isDynamic")) {// 圈子和动态
                    if ("1".equals(jsonObject.getString("isDynamic"))) {
                        viewHolder.no_dynamic_content_layout.setVisibility(View.GONE);
                        viewHolder.dynamicContentLayout.setVisibility(View.VISIBLE);
                        String pic = jsonObject.getString("pic");
                        String author_avatar = jsonObject.getString("avatar");
                        String user_name = jsonObject.getString("user_name");
                        int infocategory = jsonObject.getInt("infocategory");
                        // 标题
                        // 如果标题是空的，隐藏掉标题
                        if (TextUtils.isEmpty(content.getContent())) {
                            viewHolder.dynamicTitleTv.setVisibility(View.GONE);
                        } else {
                            viewHolder.dynamicTitleTv.setVisibility(View.VISIBLE);
                            viewHolder.dynamicTitleTv.setText(content.getContent());
                        }
                        // 作者名称
                        viewHolder.authorNameTv.setText(user_name);
                        // 作者
                        GlideApp.with(v.getContext()).load(author_avatar).centerCrop().
                                                error(R.drawable.icon_media).into(viewHolder.authorAvatarIv);
                        // 配图
                        if (!TextUtils.isEmpty(pic)) {
                            // split drops trailing empty strings, so a value such as ",," gives
                            // zero URLs and reaches the last branch below. "a.jpg,b.jpg" gives two
                            // URLs and shows the grid.
                            String[] picUrls = pic.split(",");
                            if (picUrls.length > 1) {
                                // 显示网格
                                viewHolder.dynamicTitleTv.setMaxLines(2);// 一行大图，一行九宫格，所以标题只显示两行（大图单独成行)
                                viewHolder.bigPicRl.setVisibility(View.GONE);
                                viewHolder.multiImgGridView.setVisibility(View.VISIBLE);
                                // A new adapter is built on each bind from this message's URLs, so
                                // a reused grid is refilled with the current message's pictures.
                                viewHolder.multiImgGridView.setAdapter(new PicAdapter(v.getContext(), picUrls));
                                // 网格的触摸事件交给整个消息条目处理
                                viewHolder.multiImgGridView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent event) {
                                        return v.onTouchEvent(event);
                                    }
                                });

                            } else if (picUrls.length == 1) {
                                // 显示左图
                                viewHolder.dynamicTitleTv.setMaxLines(2);
                                viewHolder.bigPicRl.setVisibility(View.VISIBLE);
                                viewHolder.multiImgGridView.setVisibility(View.GONE);
                                // Relative picture paths get a fixed host prefix, so "x/a.jpg"
                                // loads as that prefix followed by "x/a.jpg". Values already
                                // starting with "http" load unchanged. Only the single-picture
                                // case applies this prefix; grid URLs go to PicAdapter as given.
                                GlideApp.with(v.getContext())
                                        .load(picUrls[0].startsWith("http") ? picUrls[0] :
                                                "https://files.example/" + picUrls[0])
                                        .into(viewHolder.bigPicIv);

                                // 如果是视频，显示视频播放的箭头
                                if (2 == infocategory) {
                                    viewHolder.videoIv.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.videoIv.setVisibility(View.GONE);
                                }
                            } else {
                                // 都不显示
                                viewHolder.dynamicTitleTv.setMaxLines(3);
                                // 没有图片，标题显示更多
                                viewHolder.bigPicRl.setVisibility(View.GONE);
                                viewHolder.multiImgGridView.setVisibility(View.GONE);
                            }
                        }
                        // 没有图片
                        else {
                            viewHolder.dynamicTitleTv.setMaxLines(3);
                            // 没有图片，标题显示更多
                            viewHolder.bigPicRl.setVisibility(View.GONE);
                            viewHolder.multiImgGridView.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.dynamicContentLayout.setVisibility(View.GONE);
                        viewHolder.no_dynamic_content_layout.setVisibility(View.VISIBLE);
                        setNoDynamicContent(content, viewHolder);
                    }

                }// 老的动态和普通链接
                else {
                    viewHolder.dynamicContentLayout.setVisibility(View.GONE);
                    viewHolder.no_dynamic_content_layout.setVisibility(View.VISIBLE);
                    setNoDynamicContent(content, viewHolder);
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.dynamicContentLayout.setVisibility(View.GONE);
                viewHolder.no_dynamic_content_layout.setVisibility(View.VISIBLE);
                setNoDynamicContent(content, viewHolder);
            }
        }
        // 老的动态和普通链接
        else {
            viewHolder.dynamicContentLayout.setVisibility(View.GONE);
            viewHolder.no_dynamic_content_layout.setVisibility(View.VISIBLE);
            setNoDynamicContent(content, viewHolder);
        }

        // 整体布局颜色（动态和普通分享一样）
        viewHolder.contentLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ?
                R.drawable.chatto_expand : R.drawable.chatfrom_expand);
    }

    /**
     * Fills the plain link card, and the title always comes from content. The second line is the
     * article title built from brief when brief is present. Otherwise it is the raw extra, which
     * is blanked and replaced by the details label when ddsendinfo has infocategory 4. The icon is
     * then picked from imgurl: an "http" value loads through setAvatar with the link drawable, an
     * empty or null value hides the icon, and anything else is treated as Base64 image data.
     */
    private void setNoDynamicContent(ShareMessageContent content, ViewHolder viewHolder) {
        viewHolder.ex_message_title.setText(content.getContent());

        if (TextUtils.isEmpty(content.getBrief())) {
            viewHolder.ex_messagee_content.setText(content.getExtra());

            String ddsendinfo = content.getDdsendinfo();
            if (!TextUtils.isEmpty(ddsendinfo)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(ddsendinfo);
                    if (jsonObject.has("infocategory")) {// 业务和场区
                        // For category 4, extra holds the query URL that onItemClick parses, so
                        // the text is cleared instead of showing it.
                        if (4 == jsonObject.getInt("infocategory")) {
                            viewHolder.ex_messagee_content.setText("");
                            viewHolder.clickSeeDetails.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // A malformed payload only leaves extra shown as set above.
                    e.printStackTrace();
                }
            }
        } else {
            viewHolder.ex_messagee_content.setText(getArticleTitle(content.getBrief()));
        }
        String url = content.getimgurl();
        if (url != null && url.startsWith("http")) {
            viewHolder.ex_message_ico.setVisibility(View.VISIBLE);
            viewHolder.ex_message_ico.setAvatar(content.getimgurl(), R.drawable.rc_share_link);

        } else if (TextUtils.isEmpty(url)) {
            viewHolder.ex_message_ico.setVisibility(View.GONE);
        } else {
            // 解码，然后显示bitmap
            try {
                // Base64.decode throws IllegalArgumentException on bad input, and the catch turns
                // that into the default link icon.
                byte[] bitmapArray = Base64.decode(url, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                viewHolder.ex_message_ico.setImageBitmap(bmp);
                viewHolder.ex_message_ico.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.ex_message_ico.setVisibility(View.VISIBLE);
                viewHolder.ex_message_ico.setImageResource(R.drawable.rc_share_link);
            }
        }
    }

    /**
     * Builds a one-line title from HTML-like brief text. It removes each img tag and attach
     * element (the non-greedy patterns match them one at a time), then every space and newline,
     * and cuts what is left to 40 characters. Example: "<img src=\"p.png\"/>Team plan\nQ3" becomes
     * "TeamplanQ3". If nothing is left, the text that
     * NoteAttachmentUtils.getContentFirstTypeString returns for the untouched brief is used
     * instead.
     */
    private String getArticleTitle(String brief) {
        String delimage = brief.replaceAll("<img src.*?/>", "");
        final String s = delimage.replaceAll("<attach src.*?</attach>", "").replace(" ", "").replace("\n", "");
        String title;
        if (isNull(s.trim())) {//如果没有标题，直接插入附件名
            title = NoteAttachmentUtils.getInstance().getContentFirstTypeString(brief, "");
        } else {
            // The cut is by UTF-16 char count, so a 45-char string keeps its first 40.
            if (s.length() > 40)
                title = s.substring(0, 40);
            else
                title = s;
        }
        return title;
    }

    /**
     * True only for null or "". A whitespace-only string counts as non-empty here, which is why
     * getArticleTitle trims before calling it.
     */
    private boolean isNull(String title) {
        if (title == null || "".equals(title))
            return true;
        else return false;
    }

    @Override
    public Spannable getContentSummary(ShareMessageContent data) {
        if (data.getContent() != null) {
            return new SpannableString(data.getContent());
        }
        return new SpannableString("");
    }

    /**
     * Routing uses infocategory from ddsendinfo. Categories 1 and 2 open their screen only when
     * infoid is non-empty and source_type is "1" or "0". Category 3 always ends in the business
     * screen or a plain return. Category 4 always returns, opening the service page only when
     * extra has both query params. Any other case falls through to the webview for extra,
     * including a JSONException from a missing infoid or source_type.
     */
    @Override
    public void onItemClick(View view, int position, ShareMessageContent content, UIMessage message) {

        String ddsendinfo = content.getDdsendinfo();
        if (!isNull(ddsendinfo)) {
            try {
                JSONObject jsonObject = new JSONObject(ddsendinfo);
                if (jsonObject.has("infocategory")) {// 圈子和动态
                    int infocategory = jsonObject.getInt("infocategory");
                    // 新闻资讯跳转
                    // 其中1表示新闻；2表示视频；3表示业务；4表示场是
                    if (infocategory == 1) {
                        String infoid = jsonObject.getString("infoid");
                        if (!TextUtils.isEmpty(infoid)) {
                            String source_type = jsonObject.getString("source_type");
                            String media;
                            // media is optional. Only the string "1" sets the last argument to
                            // true, so a missing key and "0" behave the same.
                            if (jsonObject.has("media"))
                                media = jsonObject.getString("media");
                            else
                                media = "";

                            // A source_type other than "1" or "0" skips both returns and ends at
                            // the webview fallback.
                            if ("1".equals(source_type)) {
                                InfoStreamWebActivity.startMediaActivity(view.getContext(), infoid, "", "1".equals(media));
                                return;
                            } else if ("0".equals(source_type)) {
                                InfoStreamWebActivity.startActivity(view.getContext(), infoid, "", "1".equals(media));
                                return;
                            }
                        }
                    }
                    // 视频跳转
                    else if (infocategory == 2) {
                        String infoid = jsonObject.getString("infoid");
                        if (!TextUtils.isEmpty(infoid)) {
                            String source_type = jsonObject.getString("source_type");
                            String media;
                            if (jsonObject.has("media"))
                                media = jsonObject.getString("media");
                            else
                                media = "";

                            if ("1".equals(source_type)) {
                                InfoStreamVideoActivity.startMediaActivity(view.getContext(), infoid, "", "1".equals(media));
                                return;
                            } else if ("0".equals(source_type)) {
                                InfoStreamVideoActivity.startActivity(view.getContext(), infoid, "", "1".equals(media));
                                return;
                            }
                        }
                    }
                    // 业务跳转
                    else if (infocategory == 3) {
                        String infoid = jsonObject.getString("infoid");
                        Intent intent = new Intent(view.getContext(), InfoStreamBusinessActivity.class);
                        String businessWebUrl = "";
                        if (!TextUtils.isEmpty(infoid)) {
                            // A non-empty infoid becomes the creditcode query value of the fixed
                            // detail page URL.
                            businessWebUrl = "https://web.example/enterprise/v3/#/detail?creditcode=" + infoid;
                            intent.putExtra("weburl", businessWebUrl);
                        } else {
                            // 兼容老版本
                            businessWebUrl = content.getExtra();
                            // Without infoid, extra must be an http or https URL or the tap does
                            // nothing.
                            if (!isWebUrl(businessWebUrl)) {
                                return;
                            }
                            intent.putExtra("weburl", businessWebUrl);
                        }
                        view.getContext().startActivity(intent);
                        return;
                    }
                    // 场地服务跳转
                    else if (infocategory == 4) {
                        String extra = content.getExtra();
                        if (!TextUtils.isEmpty(extra)) {
                            // Example: extra "x?credit_code=C9&service_id=12" gives credit_code
                            // [C9] and service_id [12], and opens the service detail URL with
                            // those two values. If either key is absent, nothing opens.
                            Map<String, List<String>> extraQuerys = getQueryParams(extra);
                            List<String> credit_code = extraQuerys.get("credit_code");
                            List<String> service_id = extraQuerys.get("service_id");
                            if (credit_code == null || service_id == null) {
                                return;
                            }
                            // When a key repeats in the query, only its first value is used.
                            String certicode = credit_code.get(0);
                            String infoid = service_id.get(0);

                            Intent intent = new Intent(view.getContext(), InfoStreamBusinessActivity.class);
                            String businessWebUrl = "https://web.example/enterprise/v3/#/servicedetail?credit_code=" + certicode +
                                    "&service_id=" + infoid;
                            intent.putExtra("weburl", businessWebUrl);
                            view.getContext().startActivity(intent);
                        }
                        return;
                    }
                }
            } catch (JSONException e) {
                // 老版本和动态，顺其自然往下走
            }
        }
        // Only a non-empty extra without an http or https scheme stops here. An empty or null
        // extra still starts the webview intent.
        if (!TextUtils.isEmpty(content.getExtra()) && !isWebUrl(content.getExtra())) {
            return;
        }
        // setPackage limits the implicit action to components in this app's own package. NEW_TASK
        // lets the launch work from a non-activity context.
        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", content.getExtra());
        intent.setPackage(view.getContext().getPackageName());
        view.getContext().startActivity(intent);
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * 取链接链接参数
     *
     * @param url
     * @return
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        // Splits on '?' and keeps only the text between the first and second '?'. That text is
        // split on '&' and then '=', and each key and value is URL-decoded as UTF-8. A pair
        // without '=' maps to "", and repeated keys collect their values in order. Example:
        // "a?k=1&k=2&f" gives {k=[1,2], f=[""]}. A URL with no '?' gives an empty map, and as a
        // HashMap the result keeps no key order.
        try {
            Map<String, List<String>> params = new HashMap<String, List<String>>();
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        params.put(key, values);
                    }
                    values.add(value);
                }
            }

            return params;
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this exception cannot occur and is
            // rethrown as an error.
            throw new AssertionError(ex);
        }
    }

    /**
     * Shows a two-item dialog whose order fixes the which index. 0 deletes this message by id with
     * no callback. 1 opens SelOneActivity with the content as the forward extra, started for
     * result with request code 32. The context must be a FragmentActivity, since both the result
     * launch and the dialog cast to it.
     */
    @Override
    public void onItemLongClick(View view, int position, ShareMessageContent OKRMessageContent, final UIMessage message) {

        ArraysDialogFragment
                .newInstance("", new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete), view.getContext().getResources().getString(R.string.forward)})
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, (RongIMClient.ResultCallback) null);
                        } else if (which == 1) {

                            Intent intent = new Intent(view.getContext(), SelOneActivity.class);
                            intent.putExtra("forward_msg_type", true);
                            intent.putExtra("forward_msg", OKRMessageContent);
                            ((FragmentActivity) view.getContext()).startActivityForResult(intent, 32);

                        }

                    }
                })
                .show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_row_sharelink_message, null);
        ViewHolder holder = new ViewHolder();
        holder.ex_messagee_content = (TextView) view.findViewById(R.id.ex_message_content);
        holder.ex_message_title = (TextView) view.findViewById(R.id.ex_message_title);
        holder.clickSeeDetails = (TextView) view.findViewById(R.id.clickSeeDetails);
        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
        holder.ex_message_ico = (AsyncImageView) view.findViewById(R.id.ico_link);
        // 动态新增
        holder.no_dynamic_content_layout = view.findViewById(R.id.no_dynamic_content_layout);
        holder.dynamicTitleTv = view.findViewById(R.id.dynamicTitleTv);
        holder.bigPicIv = view.findViewById(R.id.bigPicIv);
        holder.videoIv = view.findViewById(R.id.videoIv);
        holder.bigPicRl = view.findViewById(R.id.bigPicRl);
        holder.multiImgGridView = view.findViewById(R.id.multiImgGridView);
        holder.authorAvatarIv = view.findViewById(R.id.authorAvatarIv);
        holder.authorNameTv = view.findViewById(R.id.authorNameTv);
        holder.dynamicContentLayout = view.findViewById(R.id.dynamicContentLayout);
        // bindView gets the holder back from this tag, so every view passed to bindView must have
        // been built here.
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the child views of one row. The first group belongs to the plain link card and the
     * second to the dynamic card; bindView switches the two containers so only one shows.
     */
    private class ViewHolder {
        TextView ex_messagee_content;
        AsyncImageView ex_message_ico;
        RelativeLayout contentLayout;
        TextView ex_message_title;
        TextView clickSeeDetails;

        TextView dynamicTitleTv;
        RelativeLayout bigPicRl;
        RoundImageView authorAvatarIv;
        TextView authorNameTv;
        ImageView videoIv;
        ImageView bigPicIv;
        NoScrollGridView multiImgGridView;
        RelativeLayout no_dynamic_content_layout;
        LinearLayout dynamicContentLayout;
    }

    /**
     * Grid adapter for the dynamic card's pictures. Each cell shows one URL from the array passed
     * in, loaded exactly as given.
     */
    private class PicAdapter extends XtomAdapter {

        public PicAdapter(Context ctx, String[] datas) {
            super(ctx);
            this.context = ctx;
            this.datas = datas;
        }

        String[] datas;
        Context context;

        @Override
        public int getCount() {
            return datas.length;
        }

        @Override
        public Object getItem(int position) {
            return datas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String pic = (String) getItem(position);
            ViewHolder holder;
            // Inflates only when the grid has no cell to reuse; otherwise it takes the holder from
            // the recycled cell's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_dynamic_pic, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Loading with the application context ties the request to the app rather than to the
            // row's activity.
            GlideApp.with(DingdingApplication.getmAppContext()).
                    load(pic).into(holder.pic);
            return convertView;
        }

        // 视图持有者模式
        public class ViewHolder {
            public MyRoundImageView pic;

            public View rootView;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.pic = (MyRoundImageView) rootView.findViewById(R.id.pic);
            }

        }

    }
}
