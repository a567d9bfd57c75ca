package com.brirobex.commonview.pictimeview;

import java.util.List;

/**
 * One tab of the product category panel: its id, its title and the categories under it.
 */
public class CategoryTitle {
    private String id;
    private String name;
    private List<TreeNode> children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
