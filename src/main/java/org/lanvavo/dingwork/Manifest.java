/*
 * Holds the app's custom permission names as string constants for code that checks them.
 */
package org.lanvavo.dingwork;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.lanvavo.dingwork.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE="org.lanvavo.dingwork.permission.MIPUSH_RECEIVE";
    }
}
