package org.lanvavo.dingwork.entity;

import android.text.TextUtils;

import java.util.List;

public class Folder {
    public String name;
    public String path;
    public String cover;
    public int count;
    public List<String> images;

    /**
     * Folders match by path alone, and two null paths count as equal. A non-Folder argument falls
     * back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        try {
            Folder other = (Folder) o;
            return other != null && TextUtils.equals(other.path, path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    /**
     * A positive count wins. Otherwise the size of images is used, and null images gives 0.
     */
    public int getcount() {
        if (count>0)return count;
        if (images==null)return 0;
        return images.size();
    }
}
