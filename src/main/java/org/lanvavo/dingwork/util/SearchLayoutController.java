/*
 * Shows or collapses the app bar with id app_bar inside a given window by replacing its layout
 * params. Showing sets full width and a height read from a dimension resource; hiding sets 0x0.
 * The singleton is lazily created with double-checked locking and holds no state, so each call
 * acts only on the window passed in.
 */
package org.lanvavo.dingwork.util;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.Window;

import org.lanvavo.dingwork.R;

public class SearchLayoutController {

    private static volatile SearchLayoutController singleton = null;

    public static SearchLayoutController getInstance() {
        if (singleton == null) {
            synchronized (SearchLayoutController.class) {
                if (singleton == null) {
                    singleton = new SearchLayoutController();
                }
            }
        }
        return singleton;
    }

    public void setSearchLayoutVisibility(Window window, boolean vis) {
        // Each call looks the bar up again in the given window, so the same controller works for
        // any window that contains app_bar.
        AppBarLayout appBarLayout = (AppBarLayout) window.findViewById(R.id.app_bar);
        if (vis) {
            // getDimension returns pixels as a float; the int cast below drops the fraction.
            float searchHeight = window.getContext().getResources().getDimension(R.dimen.search_lay_h);
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) searchHeight);
            appBarLayout.setLayoutParams(layoutParams);
        } else {
            // Zero width and height collapse the bar instead of changing its visibility flag.
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(0, 0);
            appBarLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same show or collapse behaviour as setSearchLayoutVisibility, but the shown height comes
     * from lay_group_approve_select_h.
     */
    public void setSelectLayoutVisibility(Window window, boolean vis) {
        AppBarLayout appBarLayout = (AppBarLayout) window.findViewById(R.id.app_bar);
        if (vis) {
            float searchHeight = window.getContext().getResources().getDimension(R.dimen.lay_group_approve_select_h);
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) searchHeight);
            appBarLayout.setLayoutParams(layoutParams);
        } else {
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(0, 0);
            appBarLayout.setLayoutParams(layoutParams);
        }
    }

    public void setSearchLayoutVisibility2(Window window, boolean vis) {
        // This variant can only collapse the bar; passing true leaves the bar's current size
        // unchanged.
        if (!vis) {
            AppBarLayout appBarLayout = (AppBarLayout) window.findViewById(R.id.app_bar);
            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(0, 0);
            appBarLayout.setLayoutParams(layoutParams);
        }
    }
}
