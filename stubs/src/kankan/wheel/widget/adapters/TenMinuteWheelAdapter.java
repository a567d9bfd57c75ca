// Stand-in for the android-wheel library (kankan.wheel, not served here; the app names this class only by its
// obfuscated name): only the members this app calls.
package kankan.wheel.widget.a;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel items in steps of ten: item i stands for (minValue + i) * 10 (the minute wheel's ten-minute
 * slots), shown through a String.format pattern.
 */
public class d extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public d(Context context, int minValue, int maxValue, String format) {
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
