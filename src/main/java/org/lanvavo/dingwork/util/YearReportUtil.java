package org.lanvavo.dingwork.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.lanvavo.dingwork.activity.CommonWebActivity;

import java.util.Calendar;

/**
 * The New Year's review of last year's work: its entry shows in January only and opens the
 * review's web page.
 */
public class YearReportUtil {
	private static final YearReportUtil instance = new YearReportUtil();

	public static YearReportUtil getInstance() {
		return instance;
	}

	public void showYearReportOrNot(Context context, View entry) {
		boolean january = Calendar.getInstance().get(Calendar.MONTH) == Calendar.JANUARY;
		entry.setVisibility(january ? View.VISIBLE : View.GONE);
	}

	public void goToReportDetial(Context context) {
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		Intent intent = new Intent(context, CommonWebActivity.class);
		intent.putExtra("weburl", H5UrlFactory.getH5FulHttpUrl("yearReport/index.html?year=" + year));
		context.startActivity(intent);
	}
}
