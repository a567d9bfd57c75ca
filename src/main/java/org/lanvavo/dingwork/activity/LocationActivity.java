/*
 * Shows a single place on an AMap map in one of two modes. In pick mode (getloc) it shows the last
 * known position at once, asks the application for a fresh fix, and moves the marker when the
 * location broadcast reports success. The send button then returns the coordinates and place name.
 * In view mode it just marks the place passed in the intent. The MapView's lifecycle calls are
 * forwarded from the activity's own.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Position;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * A place on the map. With "getloc" true it finds the user's position and "发送" returns it as
 * "lat", "lng" (doubles) and "location"; otherwise it shows the place given by "lat", "lng" and
 * "location".
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {
	private boolean getloc;
	/**
	 * Coordinates default to 0 when absent; in pick mode each position shown overwrites them.
	 */
	private double lat;
	private double lng;
	private String location;

	private ImageButton left;
	private TextView right;
	private TextView locationText;
	private MapView mapView;
	private AMap aMap;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_location);
		super.onCreate(savedInstanceState);
		// The MapView needs its own onCreate with the saved state before getMap is used. The
		// onResume, onPause, onSaveInstanceState and onDestroy overrides below forward the rest of
		// its lifecycle.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		if (getloc) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getBooleanExtra("success", false)) {
						showPosition(getPosition());
					} else {
						ToastUtil.showToast(mappContext, R.string.disable_location);
					}
				}
			};
			// The receiver exists only in pick mode. onDestroy unregisters it only when it was
			// set, since unregistering a receiver that was never registered throws.
			registerReceiver(mReceiver, new IntentFilter("org.lanvavo.dingwork.location"));
			if (getPosition() != null) {
				showPosition(getPosition());
			}
			// The cached position is shown first, so the map is not empty while the new fix is
			// pending.
			getApplicationContext().nowgetlocation();
		} else {
			showPlace();
		}
	}

	@Override
	protected void getExras() {
		getloc = mIntent.getBooleanExtra("getloc", false);
		lat = mIntent.getDoubleExtra("lat", 0);
		lng = mIntent.getDoubleExtra("lng", 0);
		location = mIntent.getStringExtra("location");
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (TextView) findViewById(R.id.txt_title_right1);
		locationText = (TextView) findViewById(R.id.location_text);
		mapView = (MapView) findViewById(R.id.map);
		((TextView) findViewById(R.id.text_title)).setText("位置");
		right.setText("发送");
		right.setVisibility(getloc ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	private void showPosition(Position p) {
		if (p == null) {
			return;
		}
		// The position holds its coordinates as strings, which are parsed here before the marker
		// moves.
		lat = Double.parseDouble(p.getLat());
		lng = Double.parseDouble(p.getLng());
		location = p.getLocationName();
		showPlace();
	}

	private void showPlace() {
		LatLng latLng = new LatLng(lat, lng);
		// Clearing first keeps a single marker as the position updates.
		aMap.clear();
		aMap.addMarker(new MarkerOptions().position(latLng).title(location));
		// Centres the camera on the marker at zoom level 16.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		locationText.setText(location);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		} else if (v == right) {
			// Nothing is sent until a place is known: with no name and both coordinates still 0
			// the tap is ignored. A name at 0,0, or coordinates without a name, are still
			// returned.
			if (location == null && lat == 0 && lng == 0) {
				return;
			}
			Intent data = new Intent();
			data.putExtra("lat", lat);
			data.putExtra("lng", lng);
			data.putExtra("location", location);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}
}
