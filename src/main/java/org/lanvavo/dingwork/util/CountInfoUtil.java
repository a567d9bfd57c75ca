/*
 * Keeps per-day usage counters in a LitePal table, with one CountInfo row per date string, for
 * info stream use and four share targets. Each add method starts an asynchronous lookup of today's
 * row. Its callback ignores the row it receives and repeats the query synchronously under a lock
 * on CountInfoUtil.class. It then increments the matching counter or inserts a new row with that
 * counter at 1. All five methods share the lock, so their read-increment-save steps run one at a
 * time within the process.
 */
package org.lanvavo.dingwork.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;
import org.lanvavo.dingwork.entity.CountInfo;

public class CountInfoUtil {
    /**
     * 信息流使用次数
     */
    public static void addInfoStreamUseCount() {
        //1、查询今天的
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                // Holding the class lock across query and save keeps two callbacks from reading
                // the same count and losing an increment, or from both inserting a row for today.
                synchronized (CountInfoUtil.class) {
                    CountInfo info = LitePal.where("datastr = ?", getTodayStr()).findFirst(CountInfo.class);
                    if (info != null) {
                        info.setInfostream_use_count(info.getInfostream_use_count() + 1);
                        info.save();
                        return;
                    }
                    // There is no row for today yet, so a new one starts this counter at 1. The
                    // other counters keep whatever defaults CountInfo gives them.
                    info = new CountInfo();
                    info.setDatastr(getTodayStr());
                    info.setInfostream_use_count(1);
                    info.save();
                }
            }
        });
    }
    /**
     * 信息流分享QQ次数
     */
    public static void addInfoStream_Share_QQ_Count() {
        //1、查询今天的
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                synchronized (CountInfoUtil.class) {
                    CountInfo info = LitePal.where("datastr = ?", getTodayStr()).findFirst(CountInfo.class);
                    if (info != null) {
                        info.setInfostream_share_qq(info.getInfostream_share_qq() + 1);
                        info.save();
                        return;
                    }
                    info = new CountInfo();
                    info.setDatastr(getTodayStr());
                    info.setInfostream_share_qq(1);
                    info.save();
                }
            }
        });
    }
    /**
     * 信息流分享微信次数
     */
    public static void addInfoStream_Share_Wechat_Count() {
        //1、查询今天的
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                synchronized (CountInfoUtil.class) {
                    CountInfo info = LitePal.where("datastr = ?", getTodayStr()).findFirst(CountInfo.class);
                    if (info != null) {
                        info.setInfostream_share_wechat(info.getInfostream_share_wechat() + 1);
                        info.save();
                        return;
                    }
                    info = new CountInfo();
                    info.setDatastr(getTodayStr());
                    info.setInfostream_share_wechat(1);
                    info.save();
                }
            }
        });
    }
    /**
     * 信息流分享微信朋友圈次数
     */
    public static void addInfoStream_Share_WechatMoment_Count() {
        //1、查询今天的
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                synchronized (CountInfoUtil.class) {
                    CountInfo info = LitePal.where("datastr = ?", getTodayStr()).findFirst(CountInfo.class);
                    if (info != null) {
                        info.setInfostream_share_wechatmoment(info.getInfostream_share_wechatmoment() + 1);
                        info.save();
                        return;
                    }
                    info = new CountInfo();
                    info.setDatastr(getTodayStr());
                    info.setInfostream_share_wechatmoment(1);
                    info.save();
                }
            }
        });
    }
    /**
     * 信息流分享钉钉次数
     */
    public static void addInfoStream_Share_Dd_Count() {
        //1、查询今天的
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                synchronized (CountInfoUtil.class) {
                    CountInfo info = LitePal.where("datastr = ?", getTodayStr()).findFirst(CountInfo.class);
                    if (info != null) {
                        info.setInfostream_share_dd(info.getInfostream_share_dd() + 1);
                        info.save();
                        return;
                    }
                    info = new CountInfo();
                    info.setDatastr(getTodayStr());
                    info.setInfostream_share_dd(1);
                    info.save();
                }
            }
        });
    }
    /**
     * Uses the device's default time zone, so the day boundary follows the local clock. Because
     * the callbacks call this again, the date recorded is the one at the time the callback runs.
     */
    public static String getTodayStr() {
        Date curr_date = new Date(System.currentTimeMillis());
        return new SimpleDateFormat("yyyy-MM-dd").format(curr_date);
    }
}
