// Stand-in for the EaseUI chat-screen library (com.hyphenate.easeui, not served here; the hyphenate-chat SDK under
// it is served): only the members this app calls. The app names this type only by its obfuscated name.
package com.hyphenate.easeui.widget.a;

/**
 * Supplies the chat screen's own kinds of message rows.
 */
public interface ae {
}
