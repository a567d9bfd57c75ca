// Stand-in for the android-wheel library (kankan.wheel, not served here): only the members this app calls.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a WheelView its items.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/** The view of an item; cachedView is a view this adapter made before, to reuse, or null. */
	View getItem(int index, View cachedView, ViewGroup parent);
}
