/*
 * Holds three strings for an image: a local file path, a remote path and a secret. It can be
 * passed through an Android Parcel. writeToParcel writes the strings in the order local, remote,
 * secret, and CREATOR rebuilds the object through the package-private Parcel constructor, which
 * reads them back in that same order.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import xtom.frame.BaseRequest;

public class EasyImages extends BaseRequest implements Parcelable {
    private String localUrl;//本地文件路径
    private String remotepath;//网络路径
    private String secret;

    public EasyImages(String localUrl, String remotepath, String secret) {
        this.localUrl = localUrl;
        this.remotepath = remotepath;
        this.secret = secret;
    }

    public String getlocalUrl() {
        return localUrl;
    }
    public String getsecret() {
        return secret;
    }
    public String getremotepath() {
        return remotepath;
    }

    public static final Creator<EasyImages> CREATOR = new Creator<EasyImages>() {
        @Override
        public EasyImages createFromParcel(Parcel source) {
            return new EasyImages(source);
        }

        @Override
        public EasyImages[] newArray(int size) {
            return new EasyImages[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localUrl);
        dest.writeString(remotepath);
        dest.writeString(secret);
    }
    /**
     * Reads the fields in the order writeToParcel writes them; swapping two reads would silently
     * exchange their values.
     */
    EasyImages(Parcel in){
        localUrl = in.readString();
        remotepath = in.readString();
        secret = in.readString();
    }
}
