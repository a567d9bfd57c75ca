/*
 * Declares an empty class with no fields or methods of its own.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

public class RefreEbookProgress {

}
