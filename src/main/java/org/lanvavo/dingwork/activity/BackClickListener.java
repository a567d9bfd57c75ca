/*
 * Sends each click on the attached view to the activity's onKeyBack, which finishes the activity.
 */
package org.lanvavo.dingwork.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	private final HomeDingCallActivity activity;


	BackClickListener(HomeDingCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onKeyBack();
	}

}
