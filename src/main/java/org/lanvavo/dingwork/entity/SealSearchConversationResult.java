/*
 * Carries one conversation search hit (match count, Rong IM Conversation, title, id and portrait
 * URI) between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * use the same order: the int count, three strings, then the Conversation. CREATOR rebuilds
 * instances through that constructor.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcelable;
import android.os.Parcel;
import io.rong.imlib.model.Conversation;


public class SealSearchConversationResult implements Parcelable {
	private int matchCount;
	private Conversation conversation;
	private String title;
	private String id;
	private String portraitUri;

	public SealSearchConversationResult() {
	}

	public int getMatchCount() {
		return matchCount;
	}

	public Conversation getConversation() {
		return conversation;
	}

	public String getTitle() {
		return title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPortraitUri(String portraitUri) {
		this.portraitUri = portraitUri;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	public void setMatchCount(int matchCount) {
		this.matchCount = matchCount;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Moving title after id here would swap the
	 * two values on every round trip.
	 */
	protected SealSearchConversationResult(Parcel in) {
		matchCount = in.readInt();
		title = in.readString();
		id = in.readString();
		portraitUri = in.readString();
		// Passes Conversation's class loader so the library's parcelable class can be found while
		// unmarshalling.
		conversation = in.readParcelable(Conversation.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(matchCount);
		dest.writeString(title);
		dest.writeString(id);
		dest.writeString(portraitUri);
		dest.writeParcelable(conversation, flags);
	}

	public static final Creator<SealSearchConversationResult> CREATOR = new Creator<SealSearchConversationResult>() {
		@Override
		public SealSearchConversationResult createFromParcel(Parcel in) {
			return new SealSearchConversationResult(in);
		}

		@Override
		public SealSearchConversationResult[] newArray(int size) {
			return new SealSearchConversationResult[size];
		}
	};
}
