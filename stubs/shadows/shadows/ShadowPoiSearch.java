// Stand-in for AMap's place search (com.amap.api.services.poisearch.PoiSearch), a cloud service that
// can't be reached here: the one place it knows is where the location stand-in puts the device, found
// by a nearby search whose circle holds it or a keyword search that its name contains; any other
// search finds nothing.
package shadows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(PoiSearch.class)
public class ShadowPoiSearch {
	private Context context;
	private PoiSearch.Query query;
	private PoiSearch.SearchBound bound;
	private PoiSearch.OnPoiSearchListener listener;

	@Implementation
	protected void __constructor__(Context context, PoiSearch.Query query) {
		this.context = context;
		this.query = query;
	}

	@Implementation
	protected void setQuery(PoiSearch.Query query) {
		this.query = query;
	}

	@Implementation
	protected void setBound(PoiSearch.SearchBound bound) {
		this.bound = bound;
	}

	@Implementation
	protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
		this.listener = listener;
	}

	@Implementation
	protected void searchPOIAsyn() {
		final PoiSearch.Query q = query;
		final PoiSearch.SearchBound b = bound;
		final PoiSearch.OnPoiSearchListener l = listener;
		final ArrayList<PoiItem> found = new ArrayList<>();
		AMapLocation here = new AMapLocationClient(context).getLastKnownLocation();
		if (here != null) {
			boolean near = b == null || b.getCenter() == null
					|| ShadowGeocodeSearch.metres(here.getLatitude(), here.getLongitude(), b.getCenter().getLatitude(), b.getCenter().getLongitude()) <= b.getRange();
			boolean named = q.getQueryString() == null || q.getQueryString().isEmpty() || here.getPoiName().contains(q.getQueryString());
			if (near && named) found.add(new PoiItem("here", new LatLonPoint(here.getLatitude(), here.getLongitude()), here.getPoiName(), here.getAddress()));
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (l != null) l.onPoiSearched(PoiResult.createPagedResult(q, b, null, null, q.getPageSize(), 1, found), 1000);
		});
	}
}
