/*
 * Saves and restores two history lists for each company in preferences, plus small clipboard and
 * exit helpers. Each list is stored as a count under one key and one entry per index, under keys
 * made from a prefix, the company id and the index. A read finds saved data only when it uses the
 * same prefix and companyId as the write. The search list keeps up to four entries and the recent
 * list up to ten.
 */
package org.lanvavo.dingwork.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.infostream.entity.HistorySearchEntity;

import xtom.frame.ActivityRegistry;
import xtom.frame.util.PreferenceUtil;

public class HistoryUtil {

    public static final String SEARCH_NUM = "search_num";
    public static final String SEARCH_CONENT = "search_conent";
    public static final String SEARCH_NUM_RECENTLY = "search_num_recently";
    public static final String SEARCH_CONENT_RECENTLY = "search_conent_recently";

    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The content is trimmed before it is copied, so null content throws here.
        cmb.setText(content.trim());
    }

    public static void exit(Context context) {
        // Finishes every activity tracked by ActivityRegistry.
        ActivityRegistry.finishAll();
    }

    /** 保存搜索的历史数据 */
    public static void saveSearchData(Context context, String companyId, List<HistorySearchEntity> searchEntityList) {
        if(searchEntityList == null)
            return;
        // Only the first four entries are kept: a list of six stores indexes 0 to 3 and a count of
        // 4. Entries left over from an earlier, longer save stay stored, but reads are bounded by
        // the count.
        int size = 4;
        if(searchEntityList.size() <= 4){
            size = searchEntityList.size();
        }
        PreferenceUtil.putString2(context, SEARCH_NUM + companyId, size + "");
        for(int i = 0; i < size; i ++){
            String content = searchEntityList.get(i).getContent();
            PreferenceUtil.putString2(context, SEARCH_CONENT + companyId + i, content);
        }
    }

    /** 获取搜索的历史数据 */
    public static ArrayList<HistorySearchEntity> getSearchData(Context context, String companyId) {
        ArrayList<HistorySearchEntity> searchEntityList = new ArrayList<>();
        // A missing count reads as zero, so a company with no saved data gets an empty list; a
        // stored count that is not a number would throw NumberFormatException.
        int size = TextUtils.isEmpty(PreferenceUtil.getString2(context, SEARCH_NUM + companyId)) ? 0 :
                Integer.parseInt(PreferenceUtil.getString2(context, SEARCH_NUM + companyId));
        for(int i = 0; i < size; i ++){
            HistorySearchEntity searchEntity = new HistorySearchEntity();
            searchEntity.setContent(PreferenceUtil.getString2(context, SEARCH_CONENT + companyId + i));
            searchEntityList.add(searchEntity);
        }
        return searchEntityList;
    }

    /** 保存最近的历史数据 */
    public static void saveRecentlyData(Context context, String companyId, List<String> searchRecentlyEntityList) {
        if(searchRecentlyEntityList == null)
            return;
        // Uses the same scheme as saveSearchData with a cap of ten; for example, twelve items
        // store indexes 0 to 9 and a count of 10.
        int size = 10;
        if(searchRecentlyEntityList.size() <= 10){
            size = searchRecentlyEntityList.size();
        }
        PreferenceUtil.putString2(context, SEARCH_NUM_RECENTLY + companyId, size + "");
        for(int i = 0; i < size; i ++){
            String content = searchRecentlyEntityList.get(i);
            PreferenceUtil.putString2(context, SEARCH_CONENT_RECENTLY + companyId + i, content);
        }
    }

    /** 获取最近的历史数据 */
    public static ArrayList<String> getRecentlyData(Context context, String companyId) {
        ArrayList<String> searchEntityList = new ArrayList<>();
        // Reads back what saveRecentlyData wrote, in saved order, and gives an empty list when no
        // count is stored.
        int size = TextUtils.isEmpty(PreferenceUtil.getString2(context, SEARCH_NUM_RECENTLY + companyId)) ? 0 :
                Integer.parseInt(PreferenceUtil.getString2(context, SEARCH_NUM_RECENTLY + companyId));
        for(int i = 0; i < size; i ++){
            searchEntityList.add(PreferenceUtil.getString2(context, SEARCH_CONENT_RECENTLY + companyId + i));
        }
        return searchEntityList;
    }
}
