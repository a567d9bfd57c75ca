/*
 * Runs in the background and punches attendance automatically when the device joins a Wi-Fi
 * network whose access-point address matches a punch location. On creation it takes the pending
 * punch entries from `TempDataUtil` and clears them there, then listens for Wi-Fi network state
 * broadcasts. Each connection records the BSSID, selects the matching entries into
 * `needAutoPunchDataList` and hands them to `PunchSignService` one at a time. `currentPosition`
 * tracks progress. It advances when a JSON event with "autopunch" arrives, while a "punchDelay"
 * event retries the same entry after five seconds.
 */
package org.lanvavo.dingwork.attendance;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.service.PunchSignService;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.http.NetRequestWorker;
import xtom.frame.util.Logger;

public class AutoPunchService extends Service {

    private static final String TAG = "AutoPunchService 自动打卡";
    /**
     * Entries matched for the current run. Together with `currentPosition`, it tells whether a run
     * is still in progress.
     */
    private ArrayList<AttendanceAutoPunchSignEntity> needAutoPunchDataList = new ArrayList<>();
    private List<AttendanceAutoPunchSignEntity> allAutoPunchDataList;
    /**
     * Index of the entry being punched. When it equals the list size, the run is finished.
     */
    private int currentPosition = 0;
    private BroadcastReceiver mReceiver;
    private String mWifiMac;
    private NetRequestWorker netWorker;
    private Handler mHandler = new Handler();
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logError(TAG,"启动自动打卡服务");
        IntentFilter filter  = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= 26) {
            // From API level 26 the service is promoted to the foreground with a notification,
            // using id 2001.
            startForeground(2001, BaseUtil.getONotificationBuidler(this).build());
        }

        allAutoPunchDataList = TempDataUtil.getInstance().getAutoPunchSignEntities();
        // Ownership moves to this service. The holder is emptied so the entries are read only
        // once.
        TempDataUtil.getInstance().setAutoPunchSignEntities(null);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra)
                    {
                        //获取联网状态的NetWorkInfo对象
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        //获取的State对象则代表着连接成功与否等状态
                        NetworkInfo.State state = networkInfo.getState();
                        Logger.logError(TAG,"NetWork Sate Change:" + state);
                        //判断网络是否已经连接
                        boolean isConnected = state == NetworkInfo.State.CONNECTED;
                        // Only a CONNECTED state triggers matching. Disconnects and intermediate
                        // states are logged and otherwise ignored.
                        if (isConnected){
                            // 获取当前wifi信息
                            WifiManager wifimanagers = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiinfo = wifimanagers.getConnectionInfo();
                            if (wifiinfo != null){
                                final String ssid = wifiinfo.getSSID();
                                // The BSSID is what gets compared with each location's mac. It may
                                // be null, in which case no entry matches.
                                mWifiMac = wifiinfo.getBSSID();
                                Logger.logError(TAG,"链接到WiFi:" + ssid + ",mac =" + mWifiMac);
                                cal_WifiInfo();
                            }
                        }
                    }

                }
            }
        };
        registerReceiver(mReceiver,filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        // Cancels any pending five-second retry so it cannot run after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only started use works.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void cal_WifiInfo(){
        if (allAutoPunchDataList == null || allAutoPunchDataList.size() == 0)
            return;
        // A new connection during an unfinished run does nothing. For example, with two matched
        // entries and `currentPosition` at 1, the run continues undisturbed. Once the position
        // reaches 2, the next connection rebuilds the list.
        if (!needAutoPunchDataList.isEmpty() && currentPosition < needAutoPunchDataList.size())
            return;
        needAutoPunchDataList.clear();
        currentPosition = 0;
        for (AttendanceAutoPunchSignEntity entity : allAutoPunchDataList){
            boolean needpunch = false;
            List<AttendanceAutoPunchSignEntity.RuleInfo> ruleInfos = entity.getList();
            if (ruleInfos != null)
                for (AttendanceAutoPunchSignEntity.RuleInfo ruleInfo : ruleInfos){
                    List<AttendanceAutoPunchSignEntity.RuleInfo.SignLocation> locations = ruleInfo.getLocation();
                    if(locations != null)
                    for (AttendanceAutoPunchSignEntity.RuleInfo.SignLocation location : locations){
                        if (mWifiMac != null){
                            Logger.logDebug(TAG,"dealWithAutoPunchList: 是否需要打卡" + mWifiMac + "==" + location.getMac()+ mWifiMac.equalsIgnoreCase(location.getMac()));
                            // Compared case-insensitively, so a mac stored in upper or lower case
                            // both match.
                            if (mWifiMac.equalsIgnoreCase(location.getMac())) {//当前WiFi是否为打卡地点
                                Logger.logDebug(TAG,"自动打卡=>" + entity.getCaption());
                                needpunch = true;
                                // The break leaves only the location loop. `needpunch` is already
                                // true, though, so each matching entity is still added just once.
                                break;
                            }
                        }
                    }
                }
            if (needpunch){
                needAutoPunchDataList.add(entity);
            }
        }
        dealWithAutoPunchList();
    }

    private void dealWithAutoPunchList() {
        Logger.logDebug(TAG,"dealWithAutoPunchList: 需要自动打卡的设备" + currentPosition + ":" + needAutoPunchDataList.size());
        // Does nothing when nothing matched or the run is already finished. Otherwise it starts
        // only the entry at `currentPosition` and waits for an event before going further.
        if (!needAutoPunchDataList.isEmpty()&& currentPosition < needAutoPunchDataList.size()) {
            final AttendanceAutoPunchSignEntity ae = needAutoPunchDataList.get(currentPosition);
            // 去打卡
            PunchSignService.startActionFoo(getApplicationContext(),((DingdingApplication) getApplicationContext()).getLoginUser().getId(), ae.getTask_id(), ae.getSchedule_id(),true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(JSONObject jsonObject){
        if(jsonObject.has("autopunch")){
            // Each "autopunch" event moves on to the next entry. After the last one, the call
            // below finds the position at the end of the list and stops.
            currentPosition++;
            Logger.logDebug(TAG,"自动打卡完成" + currentPosition + "==>all==>" + needAutoPunchDataList.size());
            dealWithAutoPunchList();
        }else if(jsonObject.has("punchDelay")){
            // "punchDelay" keeps the same position, so the same entry is tried again after 5,000
            // ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dealWithAutoPunchList();
                }
            },1000 * 5);
        }
    }
}
