// Stand-in for AMap's location client, whose device positioning can't run here: each start reports,
// on the main thread, the position that the test gives with place(...), or a failed fix when none is given.
package shadows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {
	private static AMapLocation here;
	private final List<AMapLocationListener> listeners = new ArrayList<>();
	private boolean started;

	/** The device is now at this place. */
	public static void place(double lat, double lng, String address) {
		AMapLocation location = new AMapLocation("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAddress(address);
		location.setPoiName(address);
		location.setErrorCode(0);
		here = location;
	}

	@Resetter
	public static void reset() {
		here = null;
	}

	@Implementation
	protected void __constructor__(Context context) {
	}

	/**
	 * Ignores the option, so interval and locate-once settings have no effect here, while AMap's
	 * client follows them.
	 */
	@Implementation
	protected void setLocationOption(AMapLocationClientOption option) {
	}

	@Implementation
	protected void setLocationListener(AMapLocationListener listener) {
		if (listener != null) listeners.add(listener);
	}

	@Implementation
	protected void unRegisterLocationListener(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Posts a single fix for each start, whereas AMap's client keeps reporting at the option's
	 * interval unless set to locate once.
	 */
	@Implementation
	protected void startLocation() {
		started = true;
		final AMapLocation fix;
		if (here != null) {
			fix = here;
		} else {
			fix = new AMapLocation("gps");
			fix.setErrorCode(12);
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!started) return;
			for (AMapLocationListener l : new ArrayList<>(listeners)) l.onLocationChanged(fix);
		});
	}

	@Implementation
	protected void stopLocation() {
		started = false;
	}

	@Implementation
	protected boolean isStarted() {
		return started;
	}

	@Implementation
	protected AMapLocation getLastKnownLocation() {
		return here;
	}

	@Implementation
	protected void onDestroy() {
		started = false;
		listeners.clear();
	}
}
