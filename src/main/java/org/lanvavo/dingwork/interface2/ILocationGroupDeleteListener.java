/*
 * Callback that receives one LocationGrouplistinfo group to act on when deleting.
 */
package org.lanvavo.dingwork.interface2;

import org.lanvavo.dingwork.stuffLocation.entity.LocationGrouplistinfo;

public interface ILocationGroupDeleteListener {
    void delete(LocationGrouplistinfo group);
}
