/*
 * Runs as a started service that asks the AMap location client for a high-accuracy fix every
 * minute. Each successful fix is posted to the location server along with the current user's id
 * and the address. onCreate configures the client and onStartCommand starts it. The client then
 * calls onLocationChanged, which either logs the failure or calls upload. onDestroy stops and
 * releases the client. Every outcome is appended as one line, prefixed with the HH:mm:ss time, to
 * the static mStringBuider.
 */
package org.lanvavo.dingwork.stuffLocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

/**
 * 员工位置共享：同意共享后启动，每分钟定位一次并把位置上报给位置服务，供同事查看轨迹。
 * 退出登录或注销时停止。每次上报的结果记在 mStringBuider 里（测试页显示）。
 */
public class LocationUploadService extends Service implements AMapLocationListener {
    private static final long INTERVAL = 60 * 1000L;
    /**
     * Static, so its lines outlive a single service instance and can be read from any screen in
     * the same process.
     */
    public static StringBuilder mStringBuider = new StringBuilder();

    private AMapLocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 60 000 ms between fixes. The client repeats on its own, so no timer is needed here.
        option.setInterval(INTERVAL);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs for every startService call, so a repeated start calls startLocation again on the
        // same client. START_STICKY asks the system to recreate the service after killing it, and
        // in that case onCreate builds a new client first.
        locationClient.startLocation();
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
        // Error code 0 is the client's success value. A null location is logged with an empty code
        // after the time and the failure label.
        if (location == null || location.getErrorCode() != 0) {
            mStringBuider.append(time).append(" 定位失败 ")
                    .append(location == null ? "" : location.getErrorCode()).append('\n');
            return;
        }
        upload(location, time);
    }

    private void upload(AMapLocation location, final String time) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Precondition: a current user must exist, because its id is read without a check.
        map.put("user_id", DingdingApplication.getInstance().getCurrentUser().getId());
        map.put("lat", String.valueOf(location.getLatitude()));
        map.put("lng", String.valueOf(location.getLongitude()));
        map.put("address", location.getAddress());
        HttpRequest request = new HttpRequest(0, "https://location.example/app/user/upload", map) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };
        // Built before the request is sent, so both callbacks log the same "lat,lng" text, for
        // example "31.2,121.4".
        final String point = location.getLatitude() + "," + location.getLongitude();
        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest request, Object object) {
                mStringBuider.append(time).append(" 上报 ").append(point).append('\n');
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New baseResult) {
                mStringBuider.append(time).append(" 上报失败 ").append(point).append('\n');
            }
        });
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it can only be started and stopped.
        return null;
    }
}
