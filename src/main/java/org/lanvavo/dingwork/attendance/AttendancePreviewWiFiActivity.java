/*
 * Builds the list of Wi-Fi networks available for attendance near the current position. It takes a
 * JSON string of attendance locations and, optionally, a ready list of Wifi objects from the
 * intent. When that list is missing or empty, parseWifiList measures the distance from the current
 * position to each location and collects the Wi-Fi entries of every location within its scope. The
 * list is shown through WifiAdapter, and tapping a row's connect view closes this screen and the
 * location preview, then opens the system Wi-Fi settings.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Position;

import xtom.frame.ActivityRegistry;
import xtom.frame.XtomAdapter;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

/**
 * 考勤 考勤设置 Wifi列表
 */
public class AttendancePreviewWiFiActivity extends BaseActivity {
    /**
     * getExras may replace this list with the intent's wifiarray extra, which is null when that
     * extra is absent.
     */
    private   ArrayList<Wifi> WifiList = new ArrayList<>();
    private WifiAdapter mAdapter;
    private LatLng curLatlng;
    private String wifiInfos;
    private ListView listview;
    private ImageButton back;
    private Button right;
    private TextView title;

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wifi_attendance_preview);
        super.onCreate(savedInstanceState);
        // Parsing runs only when no usable list came from the intent. A null list is first
        // replaced with an empty one so that parseWifiList can add to it.
        if (WifiList == null || WifiList.isEmpty()) {
            if (WifiList == null) {
                WifiList = new ArrayList<>();
            }
            parseWifiList();// 处理wifi数据
        }
        listview = (ListView) findViewById(R.id.listview);
        mAdapter = new WifiAdapter(this, WifiList);
        listview.setAdapter(mAdapter);
    }

    private void parseWifiList() {
        Position position = getPosition();// 获取当前位置
        try {
            // If the position's coordinates cannot be parsed, curLatlng stays unset, and the loop
            // below then skips every location.
            curLatlng = new LatLng(Double.parseDouble(position.getLat()), Double.parseDouble(position.getLng()));
        } catch (NumberFormatException e) {
        }
        try {
            JSONObject jObject = new JSONObject(wifiInfos);
            // The locations field is read as a string and parsed again as an array.
            JSONArray locationArr = new JSONArray(jObject.getString("locations"));// 获取当前所有的考勤点
            for (int i = 0; i < locationArr.length(); i++) {
                JSONObject object = locationArr.getJSONObject(i);
                String latitude = object.getString("latitude");
                String longitude = object.getString("longitude");
                String scope = object.getString("scope");
                // Without a current position no distance can be measured, so the location is
                // skipped.
                if (curLatlng == null) {
                    continue;
                }
                LatLng calulatorLatlng;
                try {
                    calulatorLatlng = new LatLng(
                            Double.parseDouble(latitude),
                            Double.parseDouble(longitude));
                } catch (NumberFormatException e) {
                    continue;
                }
                // AMap returns the straight-line distance in metres.
                float distance = AMapUtils.calculateLineDistance(curLatlng, calulatorLatlng);
                // Any exception in this block skips the rest of this location only. A non-integer
                // scope is one example.
                try {
                    // Scope counts steps of 100 metres. Scope "3" accepts locations up to 300 m
                    // away, and a location 350 m away is skipped.
                    if (distance <= Integer.parseInt(scope) * 100) {// 0.1km 转换成100m 为一格
                        if (!object.has("wifi"))
                            continue;
                        Object wifiObj = object.get("wifi");
                        // Only array values are read. A wifi value that is a single object is
                        // skipped.
                        if (wifiObj instanceof JSONArray) {// 点的 wifi 属性存在一个点只有一个wifi的情况下--会出现转换错误的情况
                            JSONArray wifiArr = (JSONArray) wifiObj;
                            for (int j = 0; j < wifiArr.length(); j++) {
                                try {
                                    // An entry that fails Wifi parsing is logged and skipped, and
                                    // the rest of the array is still read.
                                    WifiList.add(new Wifi(wifiArr.getJSONObject(j)));
                                } catch (DataParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
            // A malformed top-level string or a missing locations field ends parsing. Anything
            // added before that point stays in the list.
            e.printStackTrace();
        }
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);

    }

    @Override
    protected void getExras() {
        // Raw location JSON used by parseWifiList.
        wifiInfos = getIntent().getStringExtra("locationinfos");
        WifiList = getIntent().getParcelableArrayListExtra("wifiarray");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.attendance_sign_wifi_preview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The title bar's right button is hidden here.
        right.setVisibility(View.INVISIBLE);
    }

    // Wifi展示列表
    class WifiAdapter extends XtomAdapter {
        private Context mContext;
        private List<Wifi> wifiList;

        public WifiAdapter(Context mContext, List<Wifi> wifiList) {
            this.wifiList = wifiList;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // Reads the same list object that onCreate passed in, so entries added to it later
            // show after a refresh.
            return wifiList.size();
        }

        @Override
        public Object getItem(int position) {
            return wifiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates and binds a new row, and convertView is not reused.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_attendace_preview_wifi_item, null);
            ViewHolder viewHolder = new ViewHolder();
            findView(viewHolder, convertView);
            convertView.setTag(R.id.TAG, viewHolder);
            Wifi wifi = (Wifi) getItem(position);
            viewHolder.name.setText(wifi.ssid);
            viewHolder.mac.setText(wifi.mac);
            viewHolder.connect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the location preview and this screen before opening the system Wi-Fi
                    // settings, so leaving the settings does not return to either one.
                    ActivityRegistry.finishActivity(AttendancePreviewLocationActivity.class);
                    finish();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));// 去连接wifi
                    rightInLeftOut();
                }
            });
            return convertView;
        }

        private void findView(ViewHolder viewHolder, View view) {
            viewHolder.name = (TextView) view.findViewById(R.id.wifi_name);
            viewHolder.mac = (TextView) view.findViewById(R.id.wifi_mac);
            viewHolder.connect = (TextView) view.findViewById(R.id.connect);
        }

        class ViewHolder {
            TextView name, mac, connect;
        }
    }
}
