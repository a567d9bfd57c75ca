// Stand-in for AMap's input tips (com.amap.api.services.help.Inputtips), a cloud service that can't be
// reached here: the one place it knows is where the location stand-in puts the device, suggested when
// its name contains the words typed; any other words get no tips.
package shadows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(Inputtips.class)
public class ShadowInputtips {
	private Context context;
	private InputtipsQuery query;
	private Inputtips.InputtipsListener listener;

	@Implementation
	protected void __constructor__(Context context, Inputtips.InputtipsListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Implementation
	protected void __constructor__(Context context, InputtipsQuery query) {
		this.context = context;
		this.query = query;
	}

	@Implementation
	protected void setInputtipsListener(Inputtips.InputtipsListener listener) {
		this.listener = listener;
	}

	@Implementation
	protected void requestInputtipsAsyn() {
		requestInputtips(query.getKeyword(), query.getCity());
	}

	@Implementation
	protected void requestInputtips(String keyword, String city) {
		final Inputtips.InputtipsListener l = listener;
		final ArrayList<Tip> tips = new ArrayList<>();
		AMapLocation here = new AMapLocationClient(context).getLastKnownLocation();
		if (here != null && keyword != null && !keyword.isEmpty() && here.getPoiName().contains(keyword)) {
			Tip tip = new Tip();
			tip.setID("here");
			tip.setName(here.getPoiName());
			tip.setAddress(here.getAddress());
			tip.setDistrict(here.getDistrict());
			tip.setAdcode(here.getAdCode());
			tip.setPostion(new LatLonPoint(here.getLatitude(), here.getLongitude()));
			tips.add(tip);
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (l != null) l.onGetInputtips(tips, 1000);
		});
	}
}
