package org.lanvavo.dingwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Contacts and organisation: companies, departments, members, teams. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppHost.backend();
		backend.store.clear();
	}

	// The organisation service's calls carry the caller only as an "Authorization: Bearer" header,
	// which Backend does not pass on to routes yet (ContactsRoutes reads it as "access_token").
	@Test
	public void createACompanyFromTheContactsTab() throws Exception {
		Activity home = AppHost.logIn("13900000001");
		home.findViewById(R.id.tab_contacts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.button_title_right).performClick();
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option1_3).performClick();
		Activity create = AppHost.awaitNext(home);
		((EditText) create.findViewById(R.id.edit_company_name)).setText("星河科技");
		((EditText) create.findViewById(R.id.edit_company_creator)).setText("张三");
		create.findViewById(R.id.nextstep).performClick();
		// Once made, the company goes on to the buy page (pay part); the contacts tab lists it.
		AppHost.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		android.support.v7.widget.RecyclerView list = home.findViewById(R.id.list);
		AppHost.waitFor(() -> listTexts(list).contains("星河科技"));
	}


	/** The texts of all rows of a list, scrolling each into view. */
	private static java.util.List<String> listTexts(android.support.v7.widget.RecyclerView list) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idle();
			out.addAll(AppHost.texts(list));
		}
		return out;
	}
}
