/*
 * Callback with two methods, one passing a whole Group, one a flag with position.
 */
package org.lanvavo.dingwork.interface2;

import org.lanvavo.dingwork.entity.Group;

public interface MyGroupSelListener {
    void allselGroup(Group group);

    void oneUserSel(boolean selected, int position);
}
