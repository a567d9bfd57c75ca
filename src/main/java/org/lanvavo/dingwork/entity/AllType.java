/*
 * A key string and a value string, fixed at construction and only read back afterwards.
 */
package org.lanvavo.dingwork.entity;


public class AllType {
	private String type_key;
	private String type_value;

	public AllType(String type_key, String type_value) {
		this.type_key = type_key;
		this.type_value = type_value;
	}

	public String getType_key() {
		return type_key;
	}

	public String getType_value() {
		return type_value;
	}

}
