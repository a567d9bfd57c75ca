package org.lanvavo.dingwork;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.CoreRoutes;

/** The business part: media accounts. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		backend.store.clear();
	}

	@Test
	public void followAnotherMediaAccountAndItCountsAsAFan() throws Exception {
		JSONObject other = CoreRoutes.signUp(backend.store, "13900000003").put("nickname", "Other Writer");
		backend.store.insert("media_accounts", new JSONObject().put("user_id", other.getString("id")).put("user_name", "Other Writer"));
		AppHost.logIn("13900000002");
		// A user's home page opens that user's media page this way.
		Intent intent = new Intent().putExtra("userid", other.getString("id")).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS);
		PersonalMediaActivity page = AppHost.start(PersonalMediaActivity.class, intent);
		AppHost.waitFor(() -> AppHost.texts(page.getWindow().getDecorView()).contains("Other Writer"));
		page.findViewById(R.id.tv_care).performClick();
		AppHost.waitFor(() -> "已关注".equals(((TextView) page.findViewById(R.id.tv_care)).getText().toString()));
		PersonalMediaActivity again = AppHost.start(PersonalMediaActivity.class, intent);
		AppHost.waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.tv_count_fans)).getText().toString()));
		assertTrue(backend.store.find("media_visits", v -> v.optString("user_id").equals(other.optString("id"))).size() >= 2);
	}

}
