// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:RcNtf", flag = 1)
public class RecallNotificationMessage extends MessageContent {
	private String operatorId;
	private long recallTime;
	private String originalObjectName;

	protected RecallNotificationMessage() {
	}

	public RecallNotificationMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			operatorId = json.optString("operatorId", null);
			recallTime = json.optLong("recallTime");
			originalObjectName = json.optString("originalObjectName", null);
			if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		} catch (Exception e) {
		}
	}

	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			json.put("operatorId", operatorId);
			json.put("recallTime", recallTime);
			json.put("originalObjectName", originalObjectName);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public String getOperatorId() { return operatorId; }
	public void setOperatorId(String operatorId) { this.operatorId = operatorId; }
	public long getRecallTime() { return recallTime; }
	public void setRecallTime(long recallTime) { this.recallTime = recallTime; }
	public String getOriginalObjectName() { return originalObjectName; }
	public void setOriginalObjectName(String originalObjectName) { this.originalObjectName = originalObjectName; }

	public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName) {
		this.operatorId = operatorId;
		this.recallTime = recallTime;
		this.originalObjectName = originalObjectName;
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<RecallNotificationMessage> CREATOR = new Creator<RecallNotificationMessage>() {
		@Override
		public RecallNotificationMessage createFromParcel(Parcel in) { return new RecallNotificationMessage(in.createByteArray()); }

		@Override
		public RecallNotificationMessage[] newArray(int size) { return new RecallNotificationMessage[size]; }
	};
}
