/*
 * Shows the activity_thanks layout and hands its button to a ButtonClickListener built with this
 * activity; showInputPrompt shows a short toast asking for input.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import org.lanvavo.dingwork.R;

public class TestActivity extends Activity {
	
	final void showInputPrompt() {
		Toast.makeText(this, "请输入内容!", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_thanks);
		
		super.onCreate(savedInstanceState);

		((Button) findViewById(R.id.btn)).setOnClickListener(new ButtonClickListener(this));
	}
}
