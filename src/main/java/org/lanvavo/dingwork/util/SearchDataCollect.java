/*
 * Holds one process-wide list of WorkList items in a lazily created singleton, using
 * double-checked locking on a volatile field. getWorkinfos returns the held list itself, not a
 * copy.
 */
package org.lanvavo.dingwork.util;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.WorkList;

public class SearchDataCollect {

    private static volatile SearchDataCollect singleton = null;
    private ArrayList<WorkList> workinfos = new ArrayList<>();

    public static SearchDataCollect getInstance() {
        if (singleton == null) {
            synchronized (SearchDataCollect.class) {
                if (singleton == null) {
                    singleton = new SearchDataCollect();
                }
            }
        }
        return singleton;
    }

    public ArrayList<WorkList> getWorkinfos() {
        return workinfos;
    }

    public void setWorkinfos(ArrayList<WorkList> workinfos) {
        // Replaces the shared list for every caller of getInstance.
        this.workinfos = workinfos;
    }


}
