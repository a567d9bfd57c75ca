// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.push;

/** Push is a device service not present here; only the conversation types push messages carry. */
public class RongPushClient {
	public enum ConversationType {
		NONE(0, "none"), PRIVATE(1, "private"), DISCUSSION(2, "discussion"), GROUP(3, "group"),
		CHATROOM(4, "chatroom"), CUSTOMER_SERVICE(5, "customer_service"), SYSTEM(6, "system"),
		APP_PUBLIC_SERVICE(7, "app_public_service"), PUBLIC_SERVICE(8, "public_service"), PUSH_SERVICE(9, "push_service");

		private final int value;
		private final String name;

		ConversationType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() { return value; }

		public String getName() { return name; }

		public static ConversationType setValue(int code) {
			for (ConversationType t : values()) {
				if (t.value == code) return t;
			}
			return PRIVATE;
		}
	}
}
