package org.lanvavo.dingwork.activity;

/**
 * The picture viewer's extras.
 */
public class PhotoViewActivity {
	/** Boolean extra: whether the viewer offers to delete the picture or set its text. */
	public static final String FLAG_DELETE_OR_SETTEXT = "flag_delete_or_settext";
}
