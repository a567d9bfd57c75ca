/*
 * Hosts the school home page in a web view and answers the page's native calls: audio playlist
 * control and status, stored course play progress, opening other pages, and search reporting.
 * Calls from the page arrive in otherMothdForH5, which picks a handler by method name. Handlers
 * that return data build a JSON string and pass it to the matching completion handler from jsApi,
 * skipping the reply if that handler is null. All audio handlers share one AudioController,
 * fetched on first use. The hasclass flag, set by h5openWebView, later decides whether
 * h5SetTitleInfo is forwarded.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.qyxy.SchoolPlayProgressIncludeVideo;
import org.lanvavo.dingwork.schoolCollege.activity.CollegeActivity;
import org.lanvavo.dingwork.util.H5UrlFactory;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

public class SchoolFragment extends CommenWebFragment {

    private ImageView right1;
    /**
     * Starts true; set only from the "hasclass" value of an open-web-view call. While false, title
     * updates from the page are dropped.
     */
    private boolean hasclass = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are written before super.onCreate, so they are already set when the base
        // fragment's onCreate runs. getArguments() must be non-null here, or the first put throws.
        url = H5UrlFactory.getH5SchoolFullHttpUrl("index/index2.html");
        getArguments().putBoolean("has_search_view", true);
        getArguments().putBoolean("refreshable", true);
        getArguments().putBoolean("has_statuslay", false);
        getArguments().putString("search_url", H5UrlFactory.getH5SchoolFullHttpUrl("sousuo/sousuo.html?keyword="));
        getArguments().putInt("max_searchlength", 50);
        super.onCreate(savedInstanceState);
        titlestr = "课堂";
        title.setText(titlestr);
        top_status_layout.setVisibility(View.GONE);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        log_w("SchoolFragment  oncreat");
    }

    @Override
    public void onDestroy() {
        log_w("onDestroy  ---");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only refreshes while this fragment still shows the index page; once h5openWebView swaps
        // url for a class-less page, resuming no longer asks the page to reload its data.
        if(url != null  && url.equals(H5UrlFactory.getH5SchoolFullHttpUrl("index/index2.html"))){
            webView.callHandler("h5RefreshDataNoPull", null);
        }
    }
    @Override
    public void otherMothdForH5(String method, JSONObject obj) {
        // The superclass gets every call first; the branches below only add the audio, progress
        // and college handlers, and unknown method names fall through with no effect.
        super.otherMothdForH5(method, obj);

        // webview JS 调用的原生接口
        if ("h5AudioPlayList".equals(method)) {
            log_w("mlp_0524 SchoolFragment h5AudioPlayList , jsonObject="+obj.toString());
            h5AudioPlayList(obj);
        } else if ("h5AudioProgress".equals(method)) {
            log_w("SchoolFragment h5AudioProgress=");
            h5AudioProgress();
        } else if ("h5AudioPause".equals(method)) {
            log_w("mlp_0524 SchoolFragment h5AudioPause");
            h5AudioPause();
        } else if ("h5AudioStop".equals(method)) {
            log_w("mlp_0524 SchoolFragment h5AudioStop");
            h5AudioStop();
        } else if ("h5AudioSetPlayRate".equals(method)) {
            h5AudioSetPlayRate(obj);
        } else if ("h5AudioPlayNext".equals(method)) {
            h5AudioPlayNext();
        } else if ("h5AudioPlayPrevious".equals(method)) {
            h5AudioPlayPrevious();
        } else if ("h5AudioSeekToTime".equals(method)) {
            h5AudioSeekToTime(obj);
        } else if ("h5AudioCurrentPlayItem".equals(method)) {
            h5AudioCurrentPlayItem();
        } else if ("h5goCollageInfo".equals(method)) {
        	h5goCollageInfo();
        } else if("h5GetCoursePlayTime".equals(method)){
            h5GetCoursePlayTime(obj);
        }
    }

    /**
     * Replaced on each progress request with the current user's saved play-progress rows.
     */
    private List<SchoolPlayProgressIncludeVideo> historyInfos;

    /**
     * 获取课程的播放进度
     */
    private void h5GetCoursePlayTime(JSONObject obj) {
        // Replies with one entry per id in the comma-separated "cIds", taken from the first saved
        // row whose cid matches, or 0/0 when none does. For cIds "12,34" with a row for 34 holding
        // nowplaytime 90 and audioduration 300, the reply is
        // [{"cid":"12","playtime":0,"allTime":0},{"cid":"34","playtime":90,"allTime":300}]. An
        // empty or missing cIds gives "[]".
        String uid = getUser().getId();
        historyInfos = LitePal.where("uid = ?", uid).find(SchoolPlayProgressIncludeVideo.class);
        String cids = getJsonString(obj, "cIds");
        JSONArray arr = new JSONArray();
        if (!isNull(cids)) {
            String[] split = cids.split(",");

            // A JSONException ends the loop early, and the entries built so far are still sent.
            try {
                for (String cid : split) {
                    long nowplaytime = 0;
                    long audioduration = 0;
                    if(historyInfos!=null && historyInfos.size()>0) {
                        for (SchoolPlayProgressIncludeVideo historyInfo : historyInfos) {
                            if (historyInfo.getCid().equals(cid)) {
                                nowplaytime = historyInfo.getNowplaytime();
                                audioduration = historyInfo.getAudioduration();
                                break;
                            }
                        }
                    }
                    JSONObject item = new JSONObject();
                    item.put("cid", cid);
                    item.put("playtime", nowplaytime);
                    item.put("allTime", audioduration);
                    arr.put(item);
                }
            } catch (JSONException ignored) {
            }
        }
        CompletionHandler callback = jsApi.getCompleteHandler_h5GetCoursePlayTime();
        if (callback != null) {
            callback.complete(arr.toString());
        }
    }
    /**
     * Returns "" when the object is null, the key is missing or null, or reading it fails, so
     * callers only need an emptiness check.
     */
    public String getJsonString(JSONObject jsonobj, String pname) {
        if (jsonobj != null)
            if (!jsonobj.isNull(pname))
                try {
                    return jsonobj.getString(pname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        return "";
    }
    
    /**
     * Shared by all audio handlers and obtained lazily, so whichever handler runs first creates
     * it.
     */
    private AudioController audioRecordUtil;
    /**
     * A missing "playlist" array throws JSONException, which abandons the whole call without
     * playing anything.
     */
    private void h5AudioPlayList(JSONObject obj) {
        try {
            float rate = 1;
            int currentIndex = 0;
            ArrayList<AudioItem> audioItems = new ArrayList<AudioItem>();
            // 解析webview中的数据
            JSONArray jsonArray = obj.getJSONArray("playlist");
            String currentIndexStr = get(obj, "currentIndex");
            String rateStr = get(obj, "playRate");
            String audioSource = get(obj, "audioSource");

            if (!TextUtils.isEmpty(rateStr)) {
                rate = Float.parseFloat(rateStr);
            }
            // A missing rate, or an explicit 0, falls back to normal speed 1.
            if (rate == 0) {
                rate = 1;
            }
            if (!isNull(currentIndexStr)) {
                currentIndex = Integer.parseInt(currentIndexStr);
            } else {
                currentIndex = 0;
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    AudioItem audioItem = new AudioItem(json);
                    // Each item is tagged with the page URL current at the time the list is
                    // received.
                    audioItem.setPageUrl(url);
                    audioItems.add(audioItem);
                }
            }
            if (audioRecordUtil == null) {
                audioRecordUtil = AudioController.getInstance(getActivity());
            }
            audioRecordUtil.playList(audioItems, currentIndex, rate, audioSource);
        } catch (JSONException e) {
        }
    }

    private void h5AudioProgress() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(getActivity());
        }
        // 只有"Academy"这个来源，才会返回数据
        String playaudioSource = PreferenceUtil.getString2(getActivity(), "playaudioSource");
        long pos = 0;
        long duration = 0;
        if ("Academy".equals(playaudioSource)) {
            // Integer division by 1000 truncates, e.g. 65432 becomes 65.
            pos = audioRecordUtil.getCurrentPosition() / 1000;
            duration = audioRecordUtil.getDuration() / 1000;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("progress", String.valueOf(pos));
            obj.put("duration", String.valueOf(duration));
            // isPausing is the negation of the stored "audio_isPlaying" flag, read from
            // preferences rather than from the controller.
            obj.put("isPausing", ! PreferenceUtil.getBoolean2(getActivity(), "audio_isPlaying"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CompletionHandler callback = jsApi.getCompleteHandler_h5AudioProgress();
        if (callback != null) {
            callback.complete(obj.toString());
        }
    }

    private void h5AudioPlayNext() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(getActivity());
        }
        audioRecordUtil.playNext();
    }

    private void h5AudioPlayPrevious() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(getActivity());
        }
        audioRecordUtil.playPrevious();
    }

    private void h5AudioPause() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(getActivity());
        }
        audioRecordUtil.pause();
    }

    @SuppressWarnings("unused")
	private void h5AudioPlay() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(getActivity());
        }
        audioRecordUtil.resume();
    }

    private void h5AudioStop() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(getActivity());
        }
        audioRecordUtil.stopAndReset();
    }

    private void h5AudioSetPlayRate(JSONObject obj) {
        // A missing or non-numeric "playRate" throws inside the try, and the call then does
        // nothing.
        try {
            float rate = Float.parseFloat(get(obj, "playRate"));
            if (audioRecordUtil == null) {
                audioRecordUtil = AudioController.getInstance(getActivity());
            }
            audioRecordUtil.setVolume(rate);
        } catch (Exception e) {
        }
    }

    private void h5AudioSeekToTime(JSONObject obj) {
        // A missing or non-numeric "seekPercent" is swallowed the same way, leaving playback
        // untouched.
        try {
            int percent = Integer.parseInt(get(obj, "seekPercent"));
            if (audioRecordUtil == null) {
                audioRecordUtil = AudioController.getInstance(getActivity());
            }
            audioRecordUtil.setSpeed(percent);
        } catch (Exception e) {
        }
    }

    private void h5AudioCurrentPlayItem() {
        // 只有"Academy"这个来源，才会返回数据
        AudioItem currentItem = null;
        String playaudioSource = PreferenceUtil.getString2(getActivity(), "playaudioSource");
        // The controller is asked only when the stored source is "Academy"; otherwise the reply
        // below is the blank item.
        if ("Academy".equals(playaudioSource)) {
            if (audioRecordUtil == null) {
                audioRecordUtil = AudioController.getInstance(getActivity());
            }
            currentItem = audioRecordUtil.getCurrentItem();
        }
        JSONObject obj = new JSONObject();
        // With no current item the page still gets a reply, with empty fields and isPausing false,
        // so its callback always fires.
        if (currentItem == null) {
            try {
                obj.put("url", "");
                obj.put("title", "");
                obj.put("isPausing", false);
                obj.put("extraInfo", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = obj.toString();
            CompletionHandler callback = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
            if (callback != null) {
                callback.complete(json);
            }
            return;
        }
        try {
            obj.put("url", currentItem.getUrl());
            obj.put("title", currentItem.getTitle());
            obj.put("extraInfo", currentItem.getExtraInfo());
            boolean isPlaying = PreferenceUtil.getBoolean2(getActivity(), "audio_isPlaying");
            obj.put("isPausing", ! isPlaying);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s = obj.toString();
        log_w("h5AudioCurrentPlayItem =" + s);
        CompletionHandler callback = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
        if (callback != null) {
            callback.complete(s);
        }
    }


	/**
     * 添加学员行为统计数据
     */
    private void addActionReport(String keytype){
        // Sends a behaviour report with request id 403; callBackForServerSucess handles no id of
        // its own, so the reply is left to the superclass.
        String url = addSysWebService("system_service.php?action=ac_add_action_report");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("token", getToken());
        param.put("v", getVersionString());
        param.put("keytype",keytype);
        getDataFromServer(new HttpRequest(403, url, param) {

            @Override
            public Object parse(JSONObject obj) throws DataParseException {
                return new MResult<BaseResult>(obj) {

                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }

        });
    }

    @Override
    protected void h5openWebView(JSONObject json) {
        try {
            String url = json.getString("url");
            // isfinish defaults to "1", so a call without it opens the new page and closes the
            // current activity.
            String isfinish = "1";
            if (json.has("isfinish")) {
                isfinish = json.getString("isfinish");
            }
            final String s_url = H5UrlFactory.getH5FulHttpUrl(url);
            if (json.has("hasclass")) {
                hasclass = json.getBoolean("hasclass");
                // When hasclass is false the page is loaded into this same web view instead of a
                // new activity. url is replaced so onResume stops refreshing, history is cleared
                // so back does not return to the old page, and the load is posted to the UI
                // thread. The method then returns before isfinish is checked.
                if (!hasclass) {
                    this.url = s_url;
                    try {
                        webView.clearHistory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            loadUrl(s_url);
                        }
                    });
                    return;
                }
            }
            // "0" opens the page and keeps this screen, "1" opens it and finishes the host, and
            // "2" or any other value opens nothing.
            if (isfinish.equals("0")) {
                startActivity(new Intent(getActivity(), SchoolWebActivity.class).putExtra("weburl", s_url));
            } else if (isfinish.equals("1")) {
                startActivity(new Intent(getActivity(), SchoolWebActivity.class).putExtra("weburl", s_url));
                getActivity().finish();
            } else if (isfinish.equals("2")) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void goOtherTab() {
        // The page is told to switch tabs only when isFinish is true; the log line runs either
        // way.
        if (isFinish)
            webView.callHandler("goOtherTab", null);
        log_w("SchoolFragment goOtherTab  isFinish=" + isFinish);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
        super.callBackForServerSucess(request, baseResult);
        int id = request.getId();
        switch (id) {

            default:
                break;
        }
    }

    @Override
    protected void onSearchDone(String search_string) {
        // Every completed search is recorded with keytype "search"; the search text itself is not
        // sent.
        addActionReport("search");
    }

    private void h5goCollageInfo() {
        // Any CollegeActivity already registered is finished before a new one starts, so only the
        // new instance remains; the host activity then finishes too.
        Activity activity = ActivityRegistry.findActivity(CollegeActivity.class);
        if (activity != null) activity.finish();
        startActivity(new Intent(getActivity(), CollegeActivity.class));
        getActivity().finish();
    }

    @Override
    protected void h5SetTitleInfo(JSONObject json) {
        // Title updates from the page are ignored while hasclass is false.
        if (hasclass) {
            super.h5SetTitleInfo(json);
        }
    }
}
