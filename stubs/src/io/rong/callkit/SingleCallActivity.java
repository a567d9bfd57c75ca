// Stand-in for the IM SDK's call screen (io.rong.callkit, not served here). A call is a device service and is
// not rebuilt: this plain screen, which the SDK's own manifest would register for the single audio and video
// call actions, shows whom it calls and closes on hang-up; no call is placed.
package io.rong.callkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

/** io.rong.intent.action.voip.SINGLEAUDIO / SINGLEVIDEO: the callee (extra targetId) by name, and a hang-up button. */
public class SingleCallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String targetId = getIntent().getStringExtra("targetId");
		UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.setGravity(Gravity.CENTER);
		TextView name = new TextView(this);
		name.setText(user != null && user.getName() != null ? user.getName() : targetId);
		screen.addView(name);
		Button hangUp = new Button(this);
		hangUp.setText("Hang up");
		hangUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		screen.addView(hangUp);
		setContentView(screen);
	}
}
