// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.model;

import java.io.Serializable;

/** A local file picked for sending. */
public class FileInfo implements Serializable {
	private String filePath;

	public String getFilePath() { return filePath; }

	public void setFilePath(String filePath) { this.filePath = filePath; }
}
