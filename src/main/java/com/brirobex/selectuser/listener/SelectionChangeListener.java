package com.brirobex.selectuser.listener;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

/**
 * Told when the picker's data (users, groups and the preselected users) has arrived.
 */
public interface SelectionChangeListener {
    void onalldata_getted(ArrayList<DdUser> users, ArrayList<DdGroup> groups, ArrayList<DdUser> selectedUsers);
}
