/*
 * Callback the member list adapter invokes with the row whose delete button was tapped.
 */
package org.lanvavo.dingwork.stuffLocation.interface2;

import org.lanvavo.dingwork.stuffLocation.entity.PersonLocationInfo;

/**
 * 点击成员列表里的删除按钮
 */
public interface IondelbtnClickListener {
    void onClick(PersonLocationInfo personLocationInfo);
}
