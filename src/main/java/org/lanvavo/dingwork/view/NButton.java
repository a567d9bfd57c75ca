package org.lanvavo.dingwork.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The small delete button on member avatars in the grids.
 */
public class NButton extends AppCompatButton {

	public NButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
