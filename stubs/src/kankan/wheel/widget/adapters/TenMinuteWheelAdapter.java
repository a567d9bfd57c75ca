// Stand-in for the android-wheel library (kankan.wheel, not served here): only the members this app calls.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items in steps of ten: item i stands for (minValue + i) * 10 (the minute wheel's ten-minute
 * slots), shown through a String.format pattern.
 */
public class TenMinuteWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public TenMinuteWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context, 0, 0);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = (minValue + index) * 10;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
