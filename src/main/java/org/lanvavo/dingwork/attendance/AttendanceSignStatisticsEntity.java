/*
 * Parses one attendance record from a JSONObject: group member counts, the sign time, type,
 * status, date and address, approval, remark, the user and the photos. The constructor reads each
 * key through the get and getInt helpers of BaseRequest, then turns each element of the photos
 * array into a PhotoInfo. photoArray and photoJsonArray are never parsed; they are filled through
 * their setters later.
 */
package org.lanvavo.dingwork.attendance;

import org.lanvavo.dingwork.entity.PhotoInfo;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;

public class AttendanceSignStatisticsEntity extends BaseRequest {
	/**
	 * The member counts are kept as strings, while id, attendanceIndex, signNum and signStatus are
	 * ints.
	 */
	private String groupName;
	private String totalMembers;
	private String signMembers;
	private String laterMembers;
	private String earlyMembers;
	private String emptyMembers;
	private int id;
	private int attendanceIndex;
	private String attendanceName;
	private int signNum;
	private String signTime;
	private String signType;
	private int signStatus;
	private String signDate;
	private String signAddress;
	private String signApprove;
	private String remark;
	// Built from photos by the screen that shows them, not read from the server.
	private ArrayList<String> photoArray;
	/**
	 * Like photoArray, this is filled only through its setter, never from the JSON in the
	 * constructor.
	 */
	private JSONArray photoJsonArray;
	private String userName;
	private String userAvatar;
	private String uid;
	private ArrayList<PhotoInfo> photos;

	/**
	 * Callers parse inside their own JSON handling, so a parse failure is only logged, as in
	 * AlipayOrderInfo; fields read before it keep their values.
	 */
	public AttendanceSignStatisticsEntity(JSONObject obj) {
		// A null obj leaves every field at its default, and photos stays null.
		if (obj != null) {
			try {
				groupName = get(obj, "groupName");
				totalMembers = get(obj, "totalMembers");
				signMembers = get(obj, "signMembers");
				laterMembers = get(obj, "laterMembers");
				earlyMembers = get(obj, "earlyMembers");
				emptyMembers = get(obj, "emptyMembers");
				id = getInt(obj, "id");
				attendanceIndex = getInt(obj, "attendanceIndex");
				attendanceName = get(obj, "attendanceName");
				signNum = getInt(obj, "signNum");
				signTime = get(obj, "signTime");
				signType = get(obj, "signType");
				signStatus = getInt(obj, "signStatus");
				signDate = get(obj, "signDate");
				signAddress = get(obj, "signAddress");
				signApprove = get(obj, "signApprove");
				remark = get(obj, "remark");
				userName = get(obj, "userName");
				userAvatar = get(obj, "userAvatar");
				uid = get(obj, "uid");
				// Created before the photos check, so a record without photos gets an empty list.
				// A JSONException thrown before this line leaves photos null instead.
				photos = new ArrayList<PhotoInfo>();
				// isNull is true both for a missing key and for a JSON null, and either case keeps
				// the list empty.
				if (!obj.isNull("photos")) {
					// getJSONArray throws if "photos" is not an array, leaving the list empty.
					// getJSONObject(i) throws at the first element that is not an object; for
					// [{..},{..},"x"], photos keeps the first 2 entries.
					JSONArray arr = obj.getJSONArray("photos");
					for (int i = 0; i < arr.length(); i++) {
						photos.add(new PhotoInfo(arr.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				// No exception reaches the caller, so the object is still returned, partly filled.
				e.printStackTrace();
				log_e("parse AttendanceSignStatisticsEntity json error");
			}
		}
	}

	public String getGroupName() {
		return groupName;
	}

	public String getTotalMembers() {
		return totalMembers;
	}

	public String getSignMembers() {
		return signMembers;
	}

	public String getLaterMembers() {
		return laterMembers;
	}

	public String getEarlyMembers() {
		return earlyMembers;
	}

	public String getEmptyMembers() {
		return emptyMembers;
	}

	public int getId() {
		return id;
	}

	public int getAttendanceIndex() {
		return attendanceIndex;
	}

	public String getAttendanceName() {
		return attendanceName;
	}

	public int getSignNum() {
		return signNum;
	}

	public String getSignTime() {
		return signTime;
	}

	public String getSignType() {
		return signType;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public String getSignDate() {
		return signDate;
	}

	public String getSignAddress() {
		return signAddress;
	}

	public String getSignApprove() {
		return signApprove;
	}

	public String getRemark() {
		return remark;
	}

	public ArrayList<String> getPhotoArray() {
		return photoArray;
	}

	public JSONArray getPhotoJsonArray() {
		return photoJsonArray;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUid() {
		return uid;
	}

	public ArrayList<PhotoInfo> getPhotos() {
		return photos;
	}

	/**
	 * signNum, attendanceIndex, attendanceName, photoArray and photoJsonArray are the only fields
	 * that can change after parsing.
	 */
	public void setSignNum(int signNum) {
		this.signNum = signNum;
	}

	public void setAttendanceIndex(int attendanceIndex) {
		this.attendanceIndex = attendanceIndex;
	}

	public void setPhotoArray(ArrayList<String> photoArray) {
		this.photoArray = photoArray;
	}

	public void setPhotoJsonArray(JSONArray photoJsonArray) {
		this.photoJsonArray = photoJsonArray;
	}

	public void setAttendanceName(String attendanceName) {
		this.attendanceName = attendanceName;
	}
}
