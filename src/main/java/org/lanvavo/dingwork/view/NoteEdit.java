package org.lanvavo.dingwork.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The multi-line text box of a work item's content.
 */
public class NoteEdit extends AppCompatEditText {

	public NoteEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
