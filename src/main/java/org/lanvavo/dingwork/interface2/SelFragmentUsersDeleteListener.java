/*
 * Callback that receives the current list of SimpleUser entries after a change.
 */
package org.lanvavo.dingwork.interface2;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.SimpleUser;

public interface SelFragmentUsersDeleteListener {
    void onUserChange(ArrayList<SimpleUser> users);
}
