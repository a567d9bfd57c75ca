/*
 * Callback with six hooks, covering a progress dialog, logout, and failed, successful or
 * in-progress outcomes.
 */
package org.lanvavo.dingwork.interface2;

public interface PayListener {
    void cancelPayProgressDialog();

    void dealWithLogoutClick();

    void doWhenPayFailed();

    void doWhenPaySuccess();

    void doWhenPaying();

    void showPayProgressDialog(String message);
}
