/*
 * Holds the numbers behind a work statistics chart, parsed from server JSON or rebuilt from a
 * Parcel. Three float counts come first, followed by a ranking, a comment template and fourteen
 * sum strings split by finished, in-progress and overdue, each by my and been, with warning
 * variants and, for finished only, overdue variants. All fields are public and there are no
 * accessors. The Parcel constructor and writeToParcel must keep the same order of the nineteen
 * fields.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class PowerChart extends BaseRequest implements Parcelable {
	public float finish_nums;
	public float doing_nums;
	public float overdue_nums;
	/**
	 * ranking and all sums are text, not numbers; only the three counts are numeric.
	 */
	public String ranking;
	public String comment_tpl;
	public String finish_my_sum;
	public String finish_my_warning_sum;
	public String finish_my_overdue_sum;
	public String finish_been_sum;
	public String finish_been_warning_sum;
	public String finish_been_overdue_sum;
	public String doing_my_sum;
	public String doing_my_warning_sum;
	public String doing_been_sum;
	public String doing_been_warning_sum;
	public String overdue_my_sum;
	public String overdue_my_warning_sum;
	public String overdue_been_sum;
	public String overdue_been_warning_sum;

	/**
	 * Builds an empty chart with counts 0 and every string null.
	 */
	public PowerChart() {
	}

	public PowerChart(JSONObject obj) throws DataParseException {
		// A null obj leaves counts 0 and strings null; a JSONException from any string read
		// becomes DataParseException.
		if (obj != null) {
			try {
				// optDouble returns NaN when the key is missing or not numeric, so a count can be
				// Float.NaN rather than 0; e.g. no finish_nums gives NaN. The cast from double to
				// float can also drop precision past about seven digits.
				finish_nums = (float) obj.optDouble("finish_nums");
				doing_nums = (float) obj.optDouble("doing_nums");
				overdue_nums = (float) obj.optDouble("overdue_nums");
				ranking = get(obj, "ranking");
				comment_tpl = get(obj, "comment_tpl");
				finish_my_sum = get(obj, "finish_my_sum");
				finish_my_warning_sum = get(obj, "finish_my_warning_sum");
				finish_my_overdue_sum = get(obj, "finish_my_overdue_sum");
				finish_been_sum = get(obj, "finish_been_sum");
				finish_been_warning_sum = get(obj, "finish_been_warning_sum");
				finish_been_overdue_sum = get(obj, "finish_been_overdue_sum");
				doing_my_sum = get(obj, "doing_my_sum");
				doing_my_warning_sum = get(obj, "doing_my_warning_sum");
				doing_been_sum = get(obj, "doing_been_sum");
				doing_been_warning_sum = get(obj, "doing_been_warning_sum");
				overdue_my_sum = get(obj, "overdue_my_sum");
				overdue_my_warning_sum = get(obj, "overdue_my_warning_sum");
				overdue_been_sum = get(obj, "overdue_been_sum");
				overdue_been_warning_sum = get(obj, "overdue_been_warning_sum");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Reads the three floats then the sixteen strings in writeToParcel's order.
	 */
	protected PowerChart(Parcel in) {
		finish_nums = in.readFloat();
		doing_nums = in.readFloat();
		overdue_nums = in.readFloat();
		ranking = in.readString();
		comment_tpl = in.readString();
		finish_my_sum = in.readString();
		finish_my_warning_sum = in.readString();
		finish_my_overdue_sum = in.readString();
		finish_been_sum = in.readString();
		finish_been_warning_sum = in.readString();
		finish_been_overdue_sum = in.readString();
		doing_my_sum = in.readString();
		doing_my_warning_sum = in.readString();
		doing_been_sum = in.readString();
		doing_been_warning_sum = in.readString();
		overdue_my_sum = in.readString();
		overdue_my_warning_sum = in.readString();
		overdue_been_sum = in.readString();
		overdue_been_warning_sum = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(finish_nums);
		dest.writeFloat(doing_nums);
		dest.writeFloat(overdue_nums);
		dest.writeString(ranking);
		dest.writeString(comment_tpl);
		dest.writeString(finish_my_sum);
		dest.writeString(finish_my_warning_sum);
		dest.writeString(finish_my_overdue_sum);
		dest.writeString(finish_been_sum);
		dest.writeString(finish_been_warning_sum);
		dest.writeString(finish_been_overdue_sum);
		dest.writeString(doing_my_sum);
		dest.writeString(doing_my_warning_sum);
		dest.writeString(doing_been_sum);
		dest.writeString(doing_been_warning_sum);
		dest.writeString(overdue_my_sum);
		dest.writeString(overdue_my_warning_sum);
		dest.writeString(overdue_been_sum);
		dest.writeString(overdue_been_warning_sum);
	}

	/**
	 * Android uses this to rebuild PowerChart objects and arrays from a Parcel.
	 */
	public static final Creator<PowerChart> CREATOR = new Creator<PowerChart>() {
		@Override
		public PowerChart createFromParcel(Parcel in) {
			return new PowerChart(in);
		}

		@Override
		public PowerChart[] newArray(int size) {
			return new PowerChart[size];
		}
	};

}
