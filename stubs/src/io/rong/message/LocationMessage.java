// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:LBSMsg", flag = 3)
public class LocationMessage extends MessageContent {
	private double lat;
	private double lng;
	private String poi;
	private Uri imgUri;
	private String extra;

	protected LocationMessage() {
	}

	public LocationMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			lat = json.optDouble("lat");
			lng = json.optDouble("lng");
			poi = json.optString("poi", null);
			imgUri = json.has("imgUri") ? Uri.parse(json.optString("imgUri")) : null;
			extra = json.optString("extra", null);
			if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		} catch (Exception e) {
		}
	}

	/**
	 * This stub writes lat, lng and imgUri. The SDK's location message uses latitude and longitude
	 * and sends the map thumbnail as base64 text under content, so this JSON is not in the SDK's
	 * format.
	 */
	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			json.put("lat", lat);
			json.put("lng", lng);
			json.put("poi", poi);
			if (imgUri != null) json.put("imgUri", imgUri.toString());
			json.put("extra", extra);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
	public String getPoi() { return poi; }
	public void setPoi(String poi) { this.poi = poi; }
	public Uri getImgUri() { return imgUri; }
	public void setImgUri(Uri imgUri) { this.imgUri = imgUri; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		LocationMessage m = new LocationMessage();
		m.lat = lat;
		m.lng = lng;
		m.poi = poi;
		m.imgUri = imgUri;
		return m;
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
		@Override
		public LocationMessage createFromParcel(Parcel in) { return new LocationMessage(in.createByteArray()); }

		@Override
		public LocationMessage[] newArray(int size) { return new LocationMessage[size]; }
	};
}
