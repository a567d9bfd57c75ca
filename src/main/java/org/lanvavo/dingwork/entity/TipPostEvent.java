/*
 * Carries a title, a message and a class name as public fields, set once by the constructor.
 */
package org.lanvavo.dingwork.entity;

public class TipPostEvent {
	public TipPostEvent(String title,String msg,String className) {
		 this.title=title;
		 this.msg=msg;
		 this.className=className;
	 }
	 public String title ;
	 public String msg ;
	 public String className ;
}
