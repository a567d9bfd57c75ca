package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;

import xtom.frame.util.PreferenceUtil;

/**
 * Receives taps on Umeng push notifications and forwards the user to the screen named in the
 * message. onMessage reads the notification body as JSON, takes type, url and isVideo from its
 * "extra" object, starts the matching info-stream, school, course player or web activity, and
 * finishes. When the automatic-login preference is empty or "off" it opens the login screen
 * instead. Both the title-bar back button and the back key go to StartActivity.
 */
public class UMPushActivity extends UmengNotifyClickActivity {
	private static final String TAG = "UMPushActivity";

	ImageButton button_title_left;
	boolean isPushFail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps);

		button_title_left = (ImageButton) findViewById(R.id.button_title_left);

		Log.i(TAG, "onCreate");

		// 初始化视图
		button_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The title-bar back button leaves the push screen for StartActivity.
				Intent server1 = new Intent(UMPushActivity.this,
						StartActivity.class);

				startActivity(server1);
				finish();

			}
		});

	}

	@Override
	public void onMessage(Intent intent) {
		// The Umeng base class handles the message first; the body is then read from the "body"
		// extra.
		super.onMessage(intent);

		String body = intent.getStringExtra("body");

		Log.i(TAG, "onMessage body :" + body);

		String automaticlogin = PreferenceUtil.getString2(this,
				"automaticlogin");

		// An empty or "off" auto-login value counts as logged out, so the push content is skipped
		// and the login screen opens.
		boolean isLoginOff = TextUtils.isEmpty(automaticlogin)
				|| "off".equals(automaticlogin);
		if (isLoginOff) {
			Intent organIntent = new Intent(this, LoginActivity.class);
			startActivity(organIntent);
			finish();
		} else {
			try {
				JSONObject jobj = new JSONObject(body);
				// With no "extra" object no activity is started and this screen stays open.
				if (!jobj.isNull("extra")) {
					JSONObject extra = jobj.getJSONObject("extra");
					// Missing fields default to "": for example, a message without "type" matches
					// no branch and opens nothing.
					String type = "";
					if (!extra.isNull("type")) {
						type = extra.getString("type");
					}
					String url = "";
					if (!extra.isNull("url")) {
						url = extra.getString("url");
					}
					String isVideo = "";
					if(!extra.isNull("isVideo")) {
						isVideo = extra.getString("isVideo");
					}

					// Types "1" and "2" open the same screens and differ only in source_type, "0"
					// or "1"; isVideo "1" picks the video activity, anything else picks the web
					// activity.
					if ("1".equals(type)) {
						if("1".equals(isVideo)){
							Intent targetIntent = new Intent(this, InfoStreamVideoActivity.class);
							targetIntent.putExtra("fromPushBackground", true);
							targetIntent.putExtra("weburl", url);
							targetIntent.putExtra("source_type", "0");
							startActivity(targetIntent);
							finish();
						}else {
							Intent targetIntent = new Intent(this, InfoStreamWebActivity.class);
							targetIntent.putExtra("fromPushBackground", true);
							targetIntent.putExtra("weburl", url);
							targetIntent.putExtra("source_type", "0");
							startActivity(targetIntent);
							finish();
						}
					} else
					if ("2".equals(type)) {
						if("1".equals(isVideo)) {
							Intent targetIntent = new Intent(this, InfoStreamVideoActivity.class);
							targetIntent.putExtra("fromPushBackground", true);
							targetIntent.putExtra("weburl", url);
							targetIntent.putExtra("source_type", "1");
							startActivity(targetIntent);
							finish();
						}else {
							Intent targetIntent = new Intent(this, InfoStreamWebActivity.class);
							targetIntent.putExtra("fromPushBackground", true);
							targetIntent.putExtra("weburl", url);
							targetIntent.putExtra("source_type", "1");
							startActivity(targetIntent);
							finish();
						}
					} else
					if ("3".equals(type)) {
						// For type "3", isVideo "1" opens the school web page with the URL as
						// given; otherwise the course player is fed from the URL's query.
						if ("1".equals(isVideo)) {
							Intent targetIntent = new Intent(this, SchoolWebActivity.class);
							targetIntent.putExtra("fromPush", true);
							targetIntent.putExtra("weburl", url);
							startActivity(targetIntent);
							finish();
						} else {
							Uri uri = Uri.parse(url);
							// The course fields are query parameters of the push URL:
							// "...?id=5&sid=2&title=A&order=1" gives cId "5", sId "2", cTitle "A",
							// order "1"; a missing parameter gives null.
							String cId = uri.getQueryParameter("id");
							String sId = uri.getQueryParameter("sid");
							String cTitle = uri.getQueryParameter("title");
							String order = uri.getQueryParameter("order");
							Intent targetIntent = new Intent(this, SchoolCoursePlayerActivity.class);
							targetIntent.putExtra("cId", cId);
							targetIntent.putExtra("sId", sId);
							targetIntent.putExtra("cTitle", cTitle);
							targetIntent.putExtra("order", order);
							targetIntent.putExtra("fromPush", true);
							startActivity(targetIntent);
							finish();
						}
					} else if ("4".equals(type)) {
						// Type "4" opens the URL in the general web activity.
						Intent targetIntent = new Intent(this, CommonWebActivity.class);
						targetIntent.putExtra("frompush", true);
						targetIntent.putExtra("weburl",url);
						startActivity(targetIntent);
						finish();
					}

				}
			} catch (JSONException e) {
				// A body that is not valid JSON is only logged; no activity is started.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back-key down event is taken over, opening StartActivity; all other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				Intent server1 = new Intent(UMPushActivity.this,
						StartActivity.class);

				startActivity(server1);
				finish();

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
