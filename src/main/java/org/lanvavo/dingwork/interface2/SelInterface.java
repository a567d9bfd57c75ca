/*
 * Callback with three setters, each taking one int count.
 */
package org.lanvavo.dingwork.interface2;

public interface SelInterface {
    void setselnum_1(int num);

    void setselnum_2(int num);

    void setselnum_group(int num);
}
