/*
 * Callback with two no-argument methods, one for denial and one for a grant.
 */
package org.lanvavo.dingwork.interface2;

public interface PermissionResult {
    void onDenied();

    void onGranted();
}
