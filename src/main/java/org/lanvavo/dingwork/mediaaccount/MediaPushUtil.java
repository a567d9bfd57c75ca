/*
 * Turns the extras of a tapped push notification into the Intent that opens the matching screen.
 * The "type" extra picks the kind of notification. For likes, comments and replies, the item
 * counts as video when item_type equals MEDIA_TYPE_VIDEO or video_url is non-empty, and otherwise
 * the web article screen is used. The current user id comes from preferences and the company flag
 * from "iscompany". A type matching no branch leaves the result null, so callers must check it.
 */
package org.lanvavo.dingwork.mediaaccount;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;
import org.lanvavo.dingwork.activity.SystemMessageActivty;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.mediaaccount.activity.FansAttentionWebActivity;
import org.lanvavo.dingwork.mediaaccount.activity.MediaFangkeDataActivity;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.util.PreferenceUtil;

public class MediaPushUtil {
    /**
     * Item type codes carried in the "item_type" extra; only the video code is compared in this
     * class.
     */
    public static final String MEDIA_TYPE_WENZHANG = "1";// 文章
    public static final String MEDIA_TYPE_VIDEO = "2";// 视频

    public static Intent getPushClickIntent(Context context, JSONObject extras) {
        String type = BaseUtil.jsonget_str(extras, "type");
        String itemId = BaseUtil.jsonget_str(extras, "item_id");
        String item_type = BaseUtil.jsonget_str(extras, "item_type");
        String iscompany = BaseUtil.jsonget_str(extras, "iscompany");
        String item_title = BaseUtil.jsonget_str(extras,"item_title");
        String comment = BaseUtil.jsonget_str(extras, "comment");
        String commentId = BaseUtil.jsonget_str(extras, "commentid");
        String reply = BaseUtil.jsonget_str(extras, "reply");
        String companyid = BaseUtil.jsonget_str(extras, "companyid");
        String video_url = BaseUtil.jsonget_str(extras, "video_url");
        String user_id = PreferenceUtil.getString2(context,"userId");
        // Only the exact string "1" counts as a company account; any other value is treated as
        // personal.
        boolean isCompany = "1".equals(iscompany) ? true : false;
        Intent intent = null;
        if ("normal".equals(type) || "new_fans".equals(type)) {
            intent = new Intent(context, SystemMessageActivty.class);
        } else if ("zan".equals(type)) { // 点赞
            if (MEDIA_TYPE_VIDEO.equals(item_type) || !TextUtils.isEmpty(video_url)){ //视频
                intent = InfoStreamVideoActivity.getStartMediaZanIntent(context,itemId,user_id,isCompany);
            }else { //图文
                intent = InfoStreamWebActivity.getStartMediaZanIntent(context,itemId,user_id,isCompany);
            }
        } else if ("comment".equals(type)) { //评论
            if (MEDIA_TYPE_VIDEO.equals(item_type)|| !TextUtils.isEmpty(video_url)){ //视频
                intent = InfoStreamVideoActivity.getStartMediaCommentIntent(context,itemId,user_id,isCompany);
            }else {//图文
                intent = InfoStreamWebActivity.getStartMediaCommentIntent(context,itemId,user_id,isCompany);
            }
        } else if ("reply".equals(type)) { //回复
            if (MEDIA_TYPE_VIDEO.equals(item_type) || !TextUtils.isEmpty(video_url)){ //视频
                intent = InfoStreamVideoActivity.getStartMediaReplyIntent(context,itemId,commentId,user_id,isCompany);
            }else { //图文
                intent = InfoStreamWebActivity.getStartMediaReplyIntent(context,itemId,commentId,user_id,isCompany);
            }
        } else if ("report".equals(type)) {
            // Both branches open PersonalMediaActivity; a companyid other than "0" also sets
            // isBusinessMedia and passes the id as businessId.
            if ("0".equals(companyid)) {
                intent = new Intent(context, PersonalMediaActivity.class);
            }else {
                intent = new Intent(context,PersonalMediaActivity.class);
                intent.putExtra("isBusinessMedia",true);
                intent.putExtra("businessId",companyid);
            }
        } else if ("fans".equals(type)) { //有粉丝关注
            String finalUrl;
            Intent mIntent = new Intent(context, FansAttentionWebActivity.class);
            if ("0".equals(companyid)) {
                finalUrl = H5UrlFactory.getH5MediaHttpUrl("fansList/fansList.html");
            }else {
                // The id is appended after the factory has built the URL, e.g. companyid "12"
                // gives the built address of "fansList/fansList.html?company_id=" followed by 12.
                finalUrl = H5UrlFactory.getH5MediaHttpUrl("fansList/fansList.html?company_id=") + companyid;
            }
            mIntent.putExtra("weburl", finalUrl);
            intent = mIntent;
        } else if ("new_customer".equals(type)) { //有新访客
            Intent mvIntent = new Intent(context, MediaFangkeDataActivity.class);
            // Extra type 3 is passed as is, and businessId gets companyid unchanged, even when it
            // is "0".
            mvIntent.putExtra("type",3);
            mvIntent.putExtra("businessId",companyid);
            intent = mvIntent;
        }
        return intent;
    }
}
