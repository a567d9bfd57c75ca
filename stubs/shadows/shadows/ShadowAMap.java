// Stand-in for the AMap map (com.amap.api.maps.AMap), whose native renderer can't run here: it keeps
// the markers and the camera that the code sets and calls the map's listeners as the map would.
package shadows;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.interfaces.IMarker;
import com.autonavi.amap.mapcore.interfaces.IUiSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(AMap.class)
public class ShadowAMap {
	private final List<Marker> markers = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private UiSettings uiSettings;
	private AMap.OnCameraChangeListener cameraListener;

	/** The markers on the map now. */
	public List<Marker> markers() {
		return markers;
	}

	@Implementation
	protected UiSettings getUiSettings() {
		if (uiSettings == null) uiSettings = new UiSettings(quiet(IUiSettings.class, new HashMap<>()));
		return uiSettings;
	}

	@Implementation
	protected CameraPosition getCameraPosition() {
		return camera;
	}

	@Implementation
	protected void moveCamera(CameraUpdate update) {
		AbstractCameraUpdateMessage m = update.getCameraUpdateFactoryDelegate();
		if (m == null) return;
		if (m.cameraPosition != null) {
			CameraPosition p = m.cameraPosition;
			camera = new CameraPosition(p.target == null ? camera.target : p.target,
					Float.isNaN(p.zoom) ? camera.zoom : p.zoom, 0, 0);
		} else if (m.zoom != 0) {
			camera = new CameraPosition(camera.target, m.zoom, 0, 0);
		}
		final AMap.OnCameraChangeListener listener = cameraListener;
		final CameraPosition now = camera;
		if (listener != null) new Handler(Looper.getMainLooper()).post(() -> {
			listener.onCameraChange(now);
			listener.onCameraChangeFinish(now);
		});
	}

	@Implementation
	protected void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	@Implementation
	protected void animateCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) callback.onFinish();
	}

	/**
	 * Applies the update at once and ignores the duration, whereas AMap animates over that time
	 * and only then calls onFinish.
	 */
	@Implementation
	protected void animateCamera(CameraUpdate update, long duration, AMap.CancelableCallback callback) {
		animateCamera(update, callback);
	}

	@Implementation
	protected Marker addMarker(MarkerOptions options) {
		Map<String, Object> values = new HashMap<>();
		values.put("Position", options.getPosition());
		values.put("Title", options.getTitle());
		values.put("Snippet", options.getSnippet());
		values.put("Id", "marker" + markers.size());
		values.put("Visible", true);
		final Marker[] self = new Marker[1];
		IMarker delegate = (IMarker) Proxy.newProxyInstance(IMarker.class.getClassLoader(), new Class<?>[] {IMarker.class}, (p, method, args) -> {
			String name = method.getName();
			if (name.equals("remove") || name.equals("destroy")) {
				markers.remove(self[0]);
				return name.equals("remove") ? Boolean.TRUE : null;
			}
			if (name.equals("equalsRemote")) return args[0] == p;
			if (name.equals("hashCodeRemote") || name.equals("hashCode")) return System.identityHashCode(p);
			if (name.equals("equals")) return args[0] == p;
			if (name.startsWith("set") && args != null && args.length == 1) {
				values.put(name.substring(3), args[0]);
				return null;
			}
			String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : name;
			if (values.containsKey(key)) return values.get(key);
			return empty(method.getReturnType());
		});
		self[0] = new Marker(delegate);
		markers.add(self[0]);
		return self[0];
	}

	/**
	 * Gives null in this stub, unlike AMap, which returns a Polyline for the line it draws.
	 */
	@Implementation
	protected Polyline addPolyline(PolylineOptions options) {
		return null;
	}

	@Implementation
	protected void clear() {
		markers.clear();
	}

	@Implementation
	protected List<Marker> getMapScreenMarkers() {
		return new ArrayList<>(markers);
	}

	@Implementation
	protected void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	@Implementation
	protected void setOnMapLoadedListener(AMap.OnMapLoadedListener listener) {
		if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onMapLoaded);
	}

	/**
	 * Drops the listener, so marker taps never reach it, unlike AMap, which calls it when a marker
	 * is tapped.
	 */
	@Implementation
	protected void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
	}

	/**
	 * Drops the listener, unlike AMap, which calls it when the map is tapped.
	 */
	@Implementation
	protected void setOnMapClickListener(AMap.OnMapClickListener listener) {
	}

	/**
	 * Ignores the adapter, so no info window is ever built from it.
	 */
	@Implementation
	protected void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) {
	}

	/** An interface whose calls do nothing and answer empty values. */
	static <T> T quiet(Class<T> type, Map<String, Object> values) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
			if (method.getName().startsWith("set") && args != null && args.length == 1) values.put(method.getName().substring(3), args[0]);
			return empty(method.getReturnType());
		}));
	}

	static Object empty(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		if (type == double.class) return 0d;
		if (type == long.class) return 0L;
		return null;
	}
}
