/*
 * Serializable approval template: an id, a type name, a name and a list of content fields, each an
 * ApproveModelContentBean, all read only.
 */
package org.lanvavo.dingwork.approve.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ApproveModel implements Serializable {
	private String id;
	private String typeName;
	private ArrayList<ApproveModelContentBean> content;
	private String name;

	public ApproveModel() {
	}

	public String getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public ArrayList<ApproveModelContentBean> getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

}
