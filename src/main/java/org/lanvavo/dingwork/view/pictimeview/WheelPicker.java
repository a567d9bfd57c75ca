package org.lanvavo.dingwork.view.pictimeview;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.commonview.pictimeview.ButtonPickerView;

/**
 * What the app's wheel pickers share: the sheet with title, cancel and confirm (from
 * ButtonPickerView), and a row of wheels with unit labels.
 */
abstract class WheelPicker extends ButtonPickerView<View> {
	protected boolean useWeight = true;
	protected boolean resetWhileWheel = true;
	protected int topPadding = 0;
	protected int labelTextColor = 0xFF333333;
	protected int wheelDividerColor = 0xFF83CDE6;
	private int gravity = Gravity.BOTTOM;
	private int width = ViewGroup.LayoutParams.MATCH_PARENT;
	private DialogInterface.OnDismissListener onDismissListener;

	WheelPicker(Activity activity) {
		super(activity);
	}

	@Override
	public WheelPicker setCanceledOnTouchOutside(boolean cancelable) {
		super.setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public void setTitleText(String text) {
		titleText = text;
	}

	public void setSubmitText(String text) {
		confirmText = text;
	}

	/** Space above the wheels, in px. */
	public void setTopPadding(int padding) {
		topPadding = padding;
	}

	/** Wheels share the width equally (true) or take their own width. */
	public void setUseWeight(boolean useWeight) {
		this.useWeight = useWeight;
	}

	/** When an earlier wheel turns, the later ones go back to their first item (true) or keep their value. */
	public void setResetWhileWheel(boolean reset) {
		resetWhileWheel = reset;
	}

	/** Colour of the line under the title bar. */
	public void setTopLineColor(int color) {
		dividerColor = color;
	}

	public void setLabelTextColor(int color) {
		labelTextColor = color;
	}

	/** Colour of the lines around the selected items. */
	public void setDividerColor(int color) {
		wheelDividerColor = color;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getScreenWidthPixels() {
		return screenWidth;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		onDismissListener = listener;
	}

	@Override
	public void show() {
		super.show();
		contentContainer.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
	}

	@Override
	public void onDismissFinished() {
		super.onDismissFinished();
		if (onDismissListener != null) {
			onDismissListener.onDismiss(null);
		}
	}

	/** A horizontal row to hold the wheels. */
	protected LinearLayout newRow() {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, topPadding, 0, 0);
		return row;
	}

	/** Adds a wheel (and its unit label, if any) to the row. */
	protected WheelView addWheel(LinearLayout row, String label) {
		WheelView wheel = new WheelView(activity);
		wheel.setUseWeight(useWeight);
		WheelView.DividerConfig config = new WheelView.DividerConfig();
		config.setColor(wheelDividerColor);
		wheel.setDividerConfig(config);
		wheel.setTextColor(0xFFBBBBBB, 0xFF333333);
		row.addView(wheel, useWeight
				? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (label != null) {
			TextView labelView = new TextView(activity);
			labelView.setText(label);
			labelView.setTextColor(labelTextColor);
			row.addView(labelView);
		}
		return wheel;
	}

	/** Two-digit text of a number, as the pickers report months, days, hours and minutes. */
	protected static String two(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
