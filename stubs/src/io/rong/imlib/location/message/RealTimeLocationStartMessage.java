// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.location.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RLStart", flag = 3)
public class RealTimeLocationStartMessage extends MessageContent {
	private String content;

	public RealTimeLocationStartMessage(byte[] data) {
		content = data == null ? null : new String(data);
	}

	public String getContent() { return content; }

	@Override
	public byte[] encode() { return content == null ? new byte[0] : content.getBytes(); }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) { dest.writeByteArray(encode()); }

	public static final Creator<RealTimeLocationStartMessage> CREATOR = new Creator<RealTimeLocationStartMessage>() {
		@Override
		public RealTimeLocationStartMessage createFromParcel(Parcel in) { return new RealTimeLocationStartMessage(in.createByteArray()); }

		@Override
		public RealTimeLocationStartMessage[] newArray(int size) { return new RealTimeLocationStartMessage[size]; }
	};
}
