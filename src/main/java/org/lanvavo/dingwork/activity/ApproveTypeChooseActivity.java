/*
 * Web screen for choosing an approval subtype. When the page calls "h5SaveSelectedSubtype", it
 * returns the JSON it received as the "subtypeinfo" result and closes. It loads its own URL extra,
 * takes its title from an extra when one is given, and overrides several H5 hooks with empty
 * bodies.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.lanvavo.dingwork.R;

public class ApproveTypeChooseActivity extends CommonWebActivity {
	private String titlestr;
	private ImageButton left;
	private TextView title;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// needRecord is set before super.onCreate so the base class already sees false while it
		// sets up.
		needRecord = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		url = getIntent().getStringExtra("weburl");
		titlestr = getIntent().getStringExtra("title");
	}

	@Override
	protected void findView() {
		super.findView();
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
	}

	@Override
	protected void onH5StartGiveParams() {
	}

	@Override
	protected void h5openWebView(JSONObject params) {
	}

	@Override
	protected void setTitleFromH5(String txt) {
		// A title passed in the intent takes priority, so the page title is only used when no
		// title extra was given.
		if (isNull(titlestr)) {
			title.setText(txt);
		}
	}

	@Override
	public void otherMothdForH5(String method, JSONObject jsonData) {
		// Any other H5 method is ignored here, because the base handler is not called.
		if ("h5SaveSelectedSubtype".equals(method)) {
			Intent intent = new Intent();
			intent.putExtra("subtypeinfo", jsonData.toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void setListener() {
		if (!isNull(titlestr)) {
			title.setText(titlestr);
		}
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void reloadUrl() {
		// When no "weburl" extra was given, this loads a fixed default page instead.
		loadUrl(url == null ? "http://203.0.113.10:8008/groupa/dingdinghtml/common/my_common_the_details.html" : url);
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}
}
