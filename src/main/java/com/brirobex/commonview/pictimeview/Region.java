package com.brirobex.commonview.pictimeview;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a tree read from a JSON asset (id, name and the entries below it).
 */
public class Region {
    private int id;
    private String name;
    private List<Region> children;

    public Region() {
    }

    public Region(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Never null: an entry without children gets an empty list. */
    public List<Region> getChildren() {
        if (children == null) {
            children = new ArrayList<Region>();
        }
        return children;
    }
}
