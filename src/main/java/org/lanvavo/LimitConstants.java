/*
 * Holds a single mutable static default limit, initially 500.
 */
package org.lanvavo;

public class LimitConstants {
	public static int defaultLimit = 500;

}
