/*
 * Holds one person (id, user code, avatars, display name and activation value), built from JSON,
 * from explicit strings or from a Parcel so it can be passed between Android components. The JSON
 * path can replace the nickname with a masked phone number. writeToParcel and the Parcel
 * constructor must read and write the fields in the same order: id, usercode, avatar,
 * avatar_large, nickname, then is_activated.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class Ccpersion extends BaseRequest implements Parcelable {
    private String avatar;
    private String avatar_large;
    private String id;
    private String nickname;
    private String usercode;
    private int is_activated;

    public Ccpersion(JSONObject jo) throws DataParseException {
        if (jo != null) {
            try {
                // The id field is filled from the "uid" key, not "id".
                id = get(jo, "uid");
                usercode = get(jo, "usercode");
                avatar = get(jo, "avatar");
                avatar_large = get(jo, "avatar_large");
                nickname = get(jo, "nickname");
                is_activated = getInt(jo,"is_activated");
                // Only when is_activated equals 100 is the nickname replaced by the "mobile"
                // value. An 11-character value keeps its first 3 and last 4 characters, so
                // "12345678901" becomes "123****8901". Any other length is used unmasked, and null
                // stays null.
                if(is_activated == 100) {
                    nickname = get(jo, "mobile");
                    if (nickname != null && nickname.length() == 11) {
                        nickname = nickname.subSequence(0, 3) + "****" + nickname.substring(7);
                    }
                }
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. Any change to one side must
     * be made to the other.
     */
    protected Ccpersion(Parcel in) {
        id = in.readString();
        usercode = in.readString();
        avatar = in.readString();
        avatar_large = in.readString();
        nickname = in.readString();
        is_activated = in.readInt();
   }

    /**
     * Required by the Parcelable contract to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Ccpersion> CREATOR = new Creator<Ccpersion>() {
        @Override
        public Ccpersion createFromParcel(Parcel in) {
            return new Ccpersion(in);
        }

        @Override
        public Ccpersion[] newArray(int size) {
            return new Ccpersion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(usercode);
        dest.writeString(avatar);
        dest.writeString(avatar_large);
        dest.writeString(nickname);
        dest.writeInt(is_activated);
    }

    /**
     * is_activated is not a parameter here and stays 0.
     */
    public Ccpersion(String id, String usercode, String avatar, String avatar_large, String nickname) {
        this.id = id;
        this.usercode = usercode;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getusercode() {
        return usercode;
    }

    public int getis_activated() {
        return is_activated;
    }
}
