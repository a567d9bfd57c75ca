/*
 * Mutable holder pairing a map SDK coordinate point with a title and an address; every field has a
 * getter and setter, and the constructor stores the given point reference as it is.
 */
package com.brirobex.map.entity;

import com.amap.api.services.core.LatLonPoint;

import xtom.frame.BaseRequest;

public class PoiInfo extends BaseRequest {
    private LatLonPoint point;
    private String title;
    private String address;

    public PoiInfo(LatLonPoint points, String title, String address) {
        this.point = points;
        this.title = title;
        this.address = address;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public void setPoint(LatLonPoint points) {
        this.point = points;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
