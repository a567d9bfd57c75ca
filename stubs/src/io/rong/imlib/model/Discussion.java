// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.model;

import java.util.List;

public class Discussion {
	private String id;
	private String name;
	private List<String> memberIdList;

	public Discussion(String id, String name, List<String> memberIdList) {
		this.id = id;
		this.name = name;
		this.memberIdList = memberIdList;
	}

	public String getId() { return id; }
	public String getName() { return name; }
}
