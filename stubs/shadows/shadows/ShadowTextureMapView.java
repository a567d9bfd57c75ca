// Stand-in for AMap's TextureMapView, whose native renderer can't run here: a plain frame whose
// map (see ShadowAMap) keeps what the code sets.
package shadows;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.autonavi.amap.mapcore.interfaces.IAMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(TextureMapView.class)
public class ShadowTextureMapView extends org.robolectric.shadows.ShadowViewGroup {
	private AMap map;

	@Implementation
	protected void __constructor__(Context context) {
	}

	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs) {
	}

	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs, int style) {
	}

	@Implementation
	protected AMap getMap() {
		if (map == null) map = ReflectionHelpers.callConstructor(AMap.class, ClassParameter.from(IAMap.class, null));
		return map;
	}

	/**
	 * These lifecycle calls do nothing here; the real TextureMapView creates, resumes, pauses and
	 * destroys its map with them.
	 */
	@Implementation
	protected void onCreate(Bundle state) {
	}

	@Implementation
	protected void onResume() {
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onDestroy() {
	}

	@Implementation
	protected void onSaveInstanceState(Bundle state) {
	}
}
