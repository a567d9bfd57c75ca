package com.brirobex.selectuser;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

/**
 * The picker's data under its older name: it hands everything on to SelUserDataHolder, which
 * SelUserActivity reads.
 */
public class SelectUserData {
    private static final SelectUserData instance = new SelectUserData();

    public static SelectUserData getInstance() {
        return instance;
    }

    public void setData(ArrayList<DdGroup> groups, ArrayList<DdUser> users) {
        SelUserDataHolder.getInstance().setData(groups, users);
    }

    public void setDataWithSelected(ArrayList<DdGroup> groups, ArrayList<DdUser> users, ArrayList<DdUser> selectedUsers) {
        SelUserDataHolder.getInstance().setData(groups, users, selectedUsers);
    }
}
