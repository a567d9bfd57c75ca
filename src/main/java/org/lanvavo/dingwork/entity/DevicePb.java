package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

import xtom.frame.BaseRequest;

/**
 * Holds a DeviceMy and a PbUser list, both set by callers; it has no JSON constructor.
 */
public class DevicePb extends BaseRequest {

    private DeviceMy device_my;

    private ArrayList<PbUser> pbUsers;

    public ArrayList<PbUser> getPbUsers() {
        return pbUsers;
    }

    public void setPbUsers(ArrayList<PbUser> pbUsers) {
        this.pbUsers = pbUsers;
    }

    public DeviceMy getDevice_my() {
        return device_my;
    }

    public void setDevice_my(DeviceMy device_my) {
        this.device_my = device_my;
    }

}
