package com.brirobex.commonview.pictimeview;

import android.app.Activity;

/**
 * The date (mode 0) or date-and-time picker, shown as a dialog rising from the bottom of the
 * screen.
 */
public class DateTimePickerDialog extends DateTimePicker {

    public DateTimePickerDialog(Activity activity, int mode) {
        super(activity, mode);
    }
}
