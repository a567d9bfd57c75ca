/*
 * Reports true when the server tab list holds a channel id that the local list lacks; a null or
 * empty local list always counts as new.
 */
package org.lanvavo.dingwork.util;

import java.util.List;

import org.lanvavo.dingwork.entity.InfoTab;

public class InfoTabUtils {
    /**
     * 是否有新订阅或新加入企业
     */
    public static boolean hasNewInfoTab(List<InfoTab> localInfoTabs, List<InfoTab> netInfotabs) {
        if (localInfoTabs == null || localInfoTabs.size() <= 0) {
            return true;
        }
        // Each server tab is compared with every local tab by channel id, and the first unmatched
        // one returns true at once; a null netInfotabs throws here once the local list is
        // non-empty.
        for (InfoTab netInfoTab : netInfotabs) {
            boolean tabExist = false;
            for (InfoTab localInfoTab : localInfoTabs) {
                if (netInfoTab.getChannelid().equals(localInfoTab.getChannelid())) {
                    tabExist = true;
                    break;
                }
            }
            if (!tabExist) {
                return true;
            }
        }
        return false;
    }
}
