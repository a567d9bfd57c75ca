// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.calllib.message;

import android.os.Parcel;

import org.json.JSONObject;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** The record a finished call leaves in the conversation. */
@MessageTag(value = "RC:VCSummary", flag = 3)
public class CallSTerminateMessage extends MessageContent {

	public enum CallCompletedReason {
		CANCEL, REJECT, HANGUP, BUSY_LINE, NO_RESPONSE, ENGINE_UN_SUPPORTED, NETWORK_ERROR,
		REMOTE_CANCEL, REMOTE_REJECT, REMOTE_HANGUP, REMOTE_BUSY_LINE, REMOTE_NO_RESPONSE, REMOTE_NETWORK_ERROR
	}

	private String direction;
	private RongCallCommon.CallMediaType mediaType = RongCallCommon.CallMediaType.AUDIO;
	private CallCompletedReason reason = CallCompletedReason.HANGUP;
	private String extra;

	public CallSTerminateMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			direction = json.optString("direction", null);
			mediaType = RongCallCommon.CallMediaType.valueOf(json.optString("mediaType", "AUDIO"));
			reason = CallCompletedReason.valueOf(json.optString("reason", "HANGUP"));
			extra = json.optString("extra", null);
		} catch (Exception e) {
		}
	}

	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			json.put("direction", direction);
			json.put("mediaType", mediaType.name());
			json.put("reason", reason.name());
			json.put("extra", extra);
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public String getDirection() { return direction; }
	public RongCallCommon.CallMediaType getMediaType() { return mediaType; }
	public CallCompletedReason getReason() { return reason; }
	public String getExtra() { return extra; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) { dest.writeByteArray(encode()); }

	public static final Creator<CallSTerminateMessage> CREATOR = new Creator<CallSTerminateMessage>() {
		@Override
		public CallSTerminateMessage createFromParcel(Parcel in) { return new CallSTerminateMessage(in.createByteArray()); }

		@Override
		public CallSTerminateMessage[] newArray(int size) { return new CallSTerminateMessage[size]; }
	};
}
