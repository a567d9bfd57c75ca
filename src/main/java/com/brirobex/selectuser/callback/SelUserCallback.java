package com.brirobex.selectuser.callback;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

/**
 * Told when the picker's selection changes: one user added or removed, or a whole group selected
 * or cleared.
 */
public interface SelUserCallback {
    void oneUserSel(boolean add, int position, DdUser user);

    boolean allselGroup(boolean select, DdGroup group);
}
