package org.lanvavo.dingwork.entity;

/**
 * One embedded item (image, voice or attachment tag) in a note's text: where it starts and ends
 * and the tag text itself.
 */
public class NoteSpanEntity {
	private int startSelection;
	private int endSelection;
	private String path;

	public NoteSpanEntity(int startSelection, int endSelection, String path) {
		this.startSelection = startSelection;
		this.endSelection = endSelection;
		this.path = path;
	}

	public int getStartSelection() {
		return startSelection;
	}

	public int getEndSelection() {
		return endSelection;
	}
}
