// Stand-in for AMap's geocoding service (com.amap.api.services.geocoder.GeocodeSearch), a cloud
// service that can't be reached here: a reverse geocode near the position that the location
// stand-in reports answers with that place's address; any other point finds no address.
package shadows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GeocodeSearch.class)
public class ShadowGeocodeSearch {
	private Context context;
	private GeocodeSearch.OnGeocodeSearchListener listener;

	@Implementation
	protected void __constructor__(Context context) {
		this.context = context;
	}

	@Implementation
	protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	@Implementation
	protected RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
		// AMap's servers answer for any point; here only the last known location from
		// AMapLocationClient is known, and its address fills the result.
		AMapLocation here = new AMapLocationClient(context).getLastKnownLocation();
		LatLonPoint p = query.getPoint();
		if (here == null || p == null || metres(here.getLatitude(), here.getLongitude(), p.getLatitude(), p.getLongitude()) > query.getRadius())
			throw new AMapException("无结果");
		RegeocodeAddress address = new RegeocodeAddress();
		address.setFormatAddress(here.getAddress());
		return address;
	}

	@Implementation
	protected void getFromLocationAsyn(final RegeocodeQuery query) {
		final GeocodeSearch.OnGeocodeSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (l == null) return;
			try {
				l.onRegeocodeSearched(new RegeocodeResult(query, getFromLocation(query)), 1000);
			} catch (AMapException e) {
				l.onRegeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR);
			}
		});
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
