/*
 * Minimal CustomTabEntity for the tab layout library, returning exactly the title and icon ids it
 * was constructed with.
 */
package org.lanvavo.dingwork.mediaaccount.view;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * 标签栏的一个标签：标题，以及选中、未选中时的图标（没有图标时为 0）
 */
public class TabEntity implements CustomTabEntity {
    private String title;
    private int selectedIcon;
    private int unSelectedIcon;

    /**
     * The title-only form leaves both icon ids at 0.
     */
    public TabEntity(String title) {
        this.title = title;
    }

    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    public String getTabTitle() {
        return title;
    }

    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
