package org.lanvavo.dingwork.activity;

import android.view.View;

/**
 * The test screen's button shows its input prompt.
 */
class ButtonClickListener implements View.OnClickListener {
	private final TestActivity activity;

	ButtonClickListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showInputPrompt();
	}

}
