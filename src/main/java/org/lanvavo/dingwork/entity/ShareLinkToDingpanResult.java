/*
 * An empty type with no fields or methods, so instances carry no data.
 */
package org.lanvavo.dingwork.entity;

public class ShareLinkToDingpanResult {
}
