/*
 * Holds an id, an objective and a result text, built either from a JSON string or from a Parcel so
 * it can pass between Android components. The JSON constructor reads the three keys through the
 * inherited get helper and rewrites the separators in the result text. The Parcel path writes and
 * reads the three strings in one fixed order.
 */
package org.lanvavo.dingwork.rongIM.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;

public class OKRMessageUtils extends BaseRequest implements Parcelable  {
    private String okr_id;
    private String okr_objective;
    private String okr_result;

    public String getOkr_id() {
        return okr_id;
    }

    public void setOkr_id(String okr_id) {
        this.okr_id = okr_id;
    }

    public String getOkr_objective() {
        return okr_objective;
    }

    public void setOkr_objective(String okr_objective) {
        this.okr_objective = okr_objective;
    }

    public String getOkr_result() {
        return okr_result;
    }

    public void setOkr_result(String okr_result) {
        this.okr_result = okr_result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order id, objective, result must match the Parcel constructor; changing one side
        // alone swaps field values.
        parcel.writeString(this.okr_id);
        parcel.writeString(this.okr_objective);
        parcel.writeString(this.okr_result);
    }

    public static final Creator<OKRMessageUtils> CREATOR = new Creator<OKRMessageUtils>() {
        @Override
        public OKRMessageUtils createFromParcel(Parcel source) {
            return new OKRMessageUtils(source);
        }

        @Override
        public OKRMessageUtils[] newArray(int size) {
            return new OKRMessageUtils[size];
        }
    };

    protected OKRMessageUtils(Parcel parcel) {
        this.okr_id = parcel.readString();
        this.okr_objective = parcel.readString();
        this.okr_result = parcel.readString();
    }

    public OKRMessageUtils(String data){
        try {
            // A JSONException is printed, not rethrown, so the object is still created with any
            // field not yet set left null.
            JSONObject jay = new JSONObject(data);
            this.setOkr_id(get(jay, "okr_id"));
            this.setOkr_objective(get(jay, "okr_objective"));
            String okr_result = get(jay, "okr_result");
            if(!isNull(okr_result)){
              // results are separated by the record separator character (0x1E)
              char nobox = 30;
              // A leading separator is dropped and each remaining one becomes a space, so RS a RS
              // b becomes "a b".
              if(okr_result.charAt(0) == nobox){
                  okr_result = okr_result.substring(1, okr_result.length());
              }
              okr_result = okr_result.replace(nobox, ' ');
            }
            // Also runs when isNull is true, storing the value from get unchanged.
            this.setOkr_result(okr_result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
