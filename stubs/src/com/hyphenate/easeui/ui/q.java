// Stand-in for the EaseUI chat-screen library (com.hyphenate.easeui, not served here; the hyphenate-chat SDK under
// it is served): only the members this app calls. The app names this type only by its obfuscated name.
package com.hyphenate.easeui.ui;

import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.a.ae;

/**
 * What a chat screen asks of the app: on avatar click (a(String)), on an extra menu item
 * (a(int, View), true when handled), before a message is sent (a(EMMessage)), on a message click
 * (b(EMMessage), true when handled), on a message long press (c(EMMessage)), and for its own rows
 * (l_()).
 */
public interface q {

	void a(String username);

	boolean a(int itemId, View view);

	void a(EMMessage message);

	boolean b(EMMessage message);

	void c(EMMessage message);

	ae l_();
}
