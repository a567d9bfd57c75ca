/*
 * Holds one temporary token string, readable through its only getter.
 */
package org.lanvavo.dingwork.entity;


public class TempToken {
	private String temp_token;

	public TempToken() {
	}

	public String getTemp_token() {
		return temp_token;
	}

}
