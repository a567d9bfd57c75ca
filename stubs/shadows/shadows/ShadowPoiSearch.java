// Stand-in for AMap's place search (com.amap.api.services.poisearch.PoiSearch), a cloud service that
// can't be reached here: the one place known is the position that the location stand-in reports. A
// search around a point finds it when it lies within the search circle; a search by word finds it
// when its name holds the word; anything else finds no place.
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
		AMapLocation here = new AMapLocationClient(context).getLastKnownLocation();
		ArrayList<PoiItem> found = new ArrayList<>();
		if (here != null) {
			String word = q.getQueryString();
			boolean near = b == null || ShadowGeocodeSearch.metres(here.getLatitude(), here.getLongitude(),
					b.getCenter().getLatitude(), b.getCenter().getLongitude()) <= b.getRange();
			if (near && (word == null || word.isEmpty() || here.getPoiName().contains(word)))
				found.add(new PoiItem("here", new LatLonPoint(here.getLatitude(), here.getLongitude()), here.getPoiName(), here.getAddress()));
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (l != null) l.onPoiSearched(PoiResult.createPagedResult(q, b, null, null, q.getPageSize(), found.isEmpty() ? 0 : 1, found), 1000);
		});
	}
}
