/*
 * Declares an empty class with no state or behaviour of its own.
 */
package org.lanvavo.dingwork.entity;

public class AllWorkLoaded {
}
