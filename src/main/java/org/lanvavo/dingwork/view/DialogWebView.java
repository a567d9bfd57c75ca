/*
 * Declares an empty public class with no fields or methods.
 */
package org.lanvavo.dingwork.view;

public class DialogWebView
{
}
