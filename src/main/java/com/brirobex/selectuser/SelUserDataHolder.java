package com.brirobex.selectuser;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.brirobex.selectuser.listener.SelectionChangeListener;

import java.util.ArrayList;

/**
 * Hands the picker's users, groups and preselected users from the screen that opens the picker
 * to SelUserActivity. The opener may publish the data after the picker has started: a picker
 * that found no data asks through loadData and gets the data as soon as it is published.
 */
public class SelUserDataHolder {
    private static SelUserDataHolder instance;

    private ArrayList<DdGroup> groups;
    private ArrayList<DdUser> users;
    private ArrayList<DdUser> selectedUsers;
    private SelectionChangeListener listener;

    private SelUserDataHolder() {
    }

    public static synchronized SelUserDataHolder getInstance() {
        if (instance == null) {
            instance = new SelUserDataHolder();
        }
        return instance;
    }

    public void setData(ArrayList<DdGroup> groups, ArrayList<DdUser> users) {
        setData(groups, users, null);
    }

    public void setData(ArrayList<DdGroup> groups, ArrayList<DdUser> users, ArrayList<DdUser> selectedUsers) {
        this.groups = groups;
        this.users = users;
        this.selectedUsers = selectedUsers;
        if (listener != null) {
            SelectionChangeListener waiting = listener;
            listener = null;
            waiting.onalldata_getted(users, groups, selectedUsers);
        }
    }

    /** Delivers the data to the listener once it is published. */
    public void loadData(SelectionChangeListener listener) {
        this.listener = listener;
    }

    public ArrayList<DdGroup> getGroups() {
        return groups;
    }

    public ArrayList<DdUser> getUsers() {
        return users;
    }

    public ArrayList<DdUser> getSelectedUsers() {
        return selectedUsers;
    }

    /** Forgets the data and the waiting picker. */
    public void release() {
        groups = null;
        users = null;
        selectedUsers = null;
        listener = null;
    }
}
