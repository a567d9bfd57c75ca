/*
 * Builds the web addresses of in-app H5 pages by joining a relative path to a fixed host and a
 * module folder chosen per feature. A few methods first return the input unchanged when it already
 * starts with an http or https scheme. Every method is static and keeps no state. The approval
 * methods take their base from ServerConstants.baseUrl instead of a fixed host. The report share
 * method adds a random nonce and signs its query string with MD5.
 */
package org.lanvavo.dingwork.util;

import android.text.TextUtils;

import org.lanvavo.ServerConstants;

public class H5UrlFactory {

    /**
     * 获取h5人脉相关页面
     *
     * @param href 路径
     * @return 拼接后路径
     */
    public static String getH5CRMFullHttpUrl(String operate, String href) {
        // Only the exact value "company" selects the v6 company page, and null or any other value
        // gives the v5 person page; for example ("company", "list") ends in
        // "crm/v6/company/#/list".
        return "https://web.company.example/" + (operate != null && operate.equals("company")
                ? "crm/v6/company/#/" + href : "crm/v5/person/#/" + href);
    }

    /**
     * 获取h5考勤相关页面
     *
     * @param href 路径
     * @return 拼接后路径
     */
    public static String getH5AttendanceFullHttpUrl(String href) {
        return "http://h5.company.example/dingdinghtml/" + href;
    }

    /**
     * 处理全路径
     *
     * @param url
     */
    public static String getH5FulHttpUrl(String url) {
        // An absolute URL is returned unchanged; an empty value is not rejected and is appended,
        // and a null one becomes the text "null" at the end of the URL.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
            return url;
        }
        return "http://h5.company.example/dingdinghtml/" + url;
    }

    /**
     * 获取审批创建URL
     *
     * @param approveId
     */
    public static String createApproveUrlString(String approveId) {
        // The path is fixed and goes through getH5ApproveFullHttpUrl, so the result is
        // ServerConstants.baseUrl followed by "new_approval/v10/#/comm/commhtml".
        String approveUrlString = "comm/commhtml";
        return H5UrlFactory.getH5ApproveFullHttpUrl(approveUrlString);
    }

    /**
     * 获取汇报详情相关Url
     *
     * @param href
     */
    public static String getH5ReportDetailFullHttpUrl(String href) {
        return "http://h5.company.example/dingdinghtml/" + href;
    }

    /**
     * 获取h5汇报相关页面
     *
     * @param href
     * @return h5拼接后路径
     */
    public static String getH5ReportFullHttpUrl(String href) {
        return "http://h5.company.example/dingdinghtml/workreport/v8/" + href;
    }

    /**
     * 获取在线学校相关页面
     *
     * @param href
     * @return h5拼接后路径
     */
    public static String getH5SchoolFullHttpUrl(String href) {
        // Matching is exact. Both share pages go to the https v24 folder, the login confirm page
        // goes to the http v1 folder, and any other href, including a share path with extra query
        // text, goes to the http v24 folder.
        if ("ddshare/ddshare.html?".equals(href)) {
            return "https://h5.company.example/dingdinghtml/academy/v24/" + href;
        }else  if ("ddshare/ddshare1.html?".equals(href)) {
            return "https://h5.company.example/dingdinghtml/academy/v24/" + href;
        }
        if ("author/loginconfirm.html".equals(href)) {
            return "http://h5.company.example/dingdinghtml/academy/v1/" + href;
        }
        return "http://h5.company.example/dingdinghtml/academy/v24/" + href;
    }


    /**
     * 获取青云学院相关页面
     *
     * @param href
     * @return h5拼接后路径
     */
    public static String getH5QyxyFullHttpUrl(String href) {
        return "https://web.company.example/app_college/v1/" + href;
    }


    /**
     * 获取h5信息联动相关页面
     *
     * @param href
     * @return h5拼接后路径
     */
    public static String getH5InfoStreamFullHttpUrl(String href) {
        return "http://web.company.example/inforflow/informationFlow/v8/" + href;
    }

    /**
     * 获取媒体号相关页面
     *
     * @param href
     * @return h5拼接后路径
     */
    public static String getH5MediaHttpUrl(String href) {
        return "http://web.company.example/mediaNumber/v6/" + href;
    }

    /**
     * 获取h5审批相关页面
     *
     * @param href 路径
     * @return 拼接后路径
     */
    public static String getH5ApproveFullHttpUrl(String href) {
        // Uses the same pass-through rule as getH5FulHttpUrl, but a relative path is placed after
        // a "#/" fragment under the configured base.
        if (!TextUtils.isEmpty(href) && (href.startsWith("http:") || href.startsWith("https:"))) {
            return href;
        }
        return ServerConstants.baseUrl + "new_approval/v10/#/" + href;
    }

    /**
     * Builds the older approval page address: an absolute value passes through, and any other
     * value is appended to the fixed v10 ordinary path.
     */
    public static String getH5ApproveOldHttpUrl(String approveId) {
        if (!TextUtils.isEmpty(approveId) && (approveId.startsWith("http:") || approveId.startsWith("https:"))) {
            return approveId;
        }
        return "https://web.company.example/approval/v10/ordinary/" + approveId;
    }
    /**
     * 获取h5签到相关页面
     *
     * @return h5拼接后路径
     */
    public static String getH5DignSignFullHttpUrl(String href) {
        // This check is looser than the others because any value starting with "http" counts as
        // absolute, whether or not a colon follows.
        if (!TextUtils.isEmpty(href) && href.startsWith("http")) {
            return href;
        }
        return "http://h5.company.example/dingdinghtml/attendance/v7/" + href;
    }

    /**
     * 获取审批帮助页
     *
     * @param approveHelp
     */
    public static String getH5ApproveGuideFullHttpUrl(String approveHelp) {
        return "http://h5.company.example/dingdinghtml/approve/" + approveHelp;
    }

    /**
     * 获取oss文件路径
     */
    public static String getH5FulOSSUrl(String href) {
        return "https://oss.company.example/" + href;
    }

    /**
     * 汇报分享
     */
    public static String getH5ReportShareUrl(String shareto, String workreport_id, String v, String uid, String timestamp) {
        // Keys are joined in alphabetical order and values are not URL-encoded; the nonce is 8
        // random characters. The query that is returned is exactly the string that was signed,
        // with the sign appended.
        String signstr = "nonce=" + BaseUtil.getRandomString(8)
                + "&shareto=" + shareto
                + "&timestamp=" + timestamp
                + "&uid=" + uid
                + "&v=" + v
                + "&workreport_id=" + workreport_id;
        // The key is part of the hashed text only and never appears in the returned URL; the sign
        // is lowercase hex from MD5.getMD5Str.
        String md5sign = new MD5().getMD5Str(signstr + "&key=" + "YOUR_WORKREPORT_KEY");
        return "https://h5.company.example/dingdinghtml/workreport/v8/share.html?"
                + signstr + "&sign=" + md5sign;
    }

    /**
     * 考勤分享
     */
    public static String getH5AttendanceShareUrl(String shareto) {
        // shareto becomes the type parameter as it is, without encoding.
        return "http://h5.company.example/dingdinghtml/attendance/attendancecollcard/attendanceShare.html?type=" + shareto;
    }

    /**
     * 考勤卡片
     */
    public static String getH5AttendanceCardUrl(String href) {
        return "http://h5.company.example/dingdinghtml/attendance/attendancecollcard/" + href;
    }

    /**
     * 获取学校八达通路径
     *
     * @param ddtoken
     */
    public static String getH5dyamics(String ddtoken) {
        // The token is appended as a query value without encoding.
        return "http://h5.company.example/dingdinghtml/academy/v24/xxzlhy/xxzlhy.html?token=" + ddtoken;
    }

    public static String getReportDetailFromList(){
        return "http://h5.company.example/dingdinghtml/workreport/v8/details.html";
    }
}
