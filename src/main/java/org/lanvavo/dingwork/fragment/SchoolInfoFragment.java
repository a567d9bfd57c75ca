/*
 * Hosts the school information web page and answers its bridge calls for audio playback and course
 * search. onCreate points the inherited url at the collageInfo page with the current user's id.
 * otherMothdForH5 lets the parent handle each call first, then matches the audio and search names
 * here. The audio handlers share one AudioController held in audioRecordUtil and fetched lazily.
 * The query handlers read the stored playaudioSource and audio_isPlaying preferences and reply to
 * the page with JSON strings through completion handlers taken from jsApi.
 */
package org.lanvavo.dingwork.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.schoolCollege.activity.CollegeSearchJPCourseActivity;
import org.lanvavo.dingwork.util.H5UrlFactory;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

public class SchoolInfoFragment extends CommenWebFragment {

	/**
	 * Filled lazily from AudioController.getInstance by whichever handler needs it first, so no
	 * handler depends on another having run before it.
	 */
	private AudioController audioRecordUtil;

	public void onCreate(Bundle savedInstanceState) {
		// The url and the has_statuslay argument are both set before super.onCreate runs, and
		// getArguments() must be non-null here or putBoolean throws. The same url, with the user
		// id in it, later becomes the base URL of each AudioItem in h5AudioPlayList.
		url = H5UrlFactory.getH5SchoolFullHttpUrl("collageInfo/collageInfo1.html") + "?user_id=" + getUser().getId();
		getArguments().putBoolean("has_statuslay", false);
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so top_status_layout must be non-null by the time the
		// parent's creation returns.
		top_status_layout.setVisibility(LinearLayout.GONE);
		log_w("SchoolInfoFragment  oncreat");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void otherMothdForH5(String functionName, JSONObject jsonObject) {
		// The parent handles the call first; a name that matches none of the branches below gets
		// nothing more here.
		super.otherMothdForH5(functionName, jsonObject);
		if ("h5AudioPlayList".equals(functionName)) {
			log_w("mlp_0524 SchoolInfoFragment h5AudioPlayList , jsonObject=" + jsonObject.toString());
			h5AudioPlayList(jsonObject);
		} else if ("h5AudioProgress".equals(functionName)) {
			log_w("SchoolInfoFragment h5AudioProgress=");
			h5AudioProgress();
		} else if ("h5AudioPause".equals(functionName)) {
			log_w("mlp_0524 SchoolInfoFragment h5AudioPause");
			h5AudioPause();
		} else if ("h5AudioStop".equals(functionName)) {
			log_w("mlp_0524 SchoolInfoFragment h5AudioStop");
			h5AudioStop();
		} else if ("h5AudioSetPlayRate".equals(functionName)) {
			h5AudioSetPlayRate(jsonObject);
		} else if ("h5AudioPlayNext".equals(functionName)) {
			h5AudioPlayNext();
		} else if ("h5AudioPlayPrevious".equals(functionName)) {
			h5AudioPlayPrevious();
		} else if ("h5AudioSeekToTime".equals(functionName)) {
			h5AudioSeekToTime(jsonObject);
		} else if ("h5AudioCurrentPlayItem".equals(functionName)) {
			h5AudioCurrentPlayItem();
		} else if ("h5_gosearch".equals(functionName)) {
			h5gosearch();
		}
	}

	// 搜索课程
	private void h5gosearch() {
		// Opens the course search screen as a new activity; the bridge call's JSON is not used.
		Intent intent = new Intent(getActivity(), CollegeSearchJPCourseActivity.class);
		startActivity(intent);
	}

	private void h5AudioPlayList(JSONObject jsonObject) {
		try {
			ArrayList<AudioItem> playlist = new ArrayList<AudioItem>();
			// getJSONArray throws JSONException when playlist is missing, and the catch below then
			// ends the call with nothing played.
			JSONArray playlistjsonarray = jsonObject.getJSONArray("playlist");
			String currentIndexstr = get(jsonObject, "currentIndex");
			String playRatestr = get(jsonObject, "playRate");
			String audioSource = get(jsonObject, "audioSource");
			// playRate defaults to 1.0, and a parsed value of exactly 0 is also replaced by 1.0:
			// an empty string and "0" both give 1.0, while "1.5" gives 1.5.
			float playRate = 1.0f;
			if (!TextUtils.isEmpty(playRatestr))
				playRate = Float.parseFloat(playRatestr);
			if (playRate == 0)
				playRate = 1.0f;
			// currentIndex stays 0 unless the page sends one, so by default the list starts from
			// its first item.
			int currentIndex = 0;
			if (!isNull(currentIndexstr)) {
				currentIndex = Integer.parseInt(currentIndexstr);
			}
			// Each entry becomes an AudioItem whose base URL is this fragment's page URL. An empty
			// array still reaches playList as an empty list.
			if (playlistjsonarray != null && playlistjsonarray.length() > 0) {
				for (int i = 0, count = playlistjsonarray.length(); i < count; i++) {
					JSONObject jsitem = playlistjsonarray.getJSONObject(i);
					AudioItem audioItem = new AudioItem(jsitem);
					String basurl = url;
					audioItem.setBaseUrl(basurl);
					playlist.add(audioItem);
				}
			}
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioController.getInstance(getActivity());
			}
			// Hands the whole list, start index, rate and audioSource string to the controller in
			// one call.
			audioRecordUtil.playList(playlist, currentIndex, playRate, audioSource);
		} catch (JSONException e) {
		}

	}

	private void h5AudioProgress() {
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioController.getInstance(getActivity());
		}
		String audioSource = PreferenceUtil.getString2(getActivity(), "playaudioSource");
		long currentPosition = 0;
		long duration = 0;
		// Progress is reported only while the stored playaudioSource equals Academy. Any other
		// source, or none, reports 0 for both progress and duration.
		if ("Academy".equals(audioSource)) {
			// Both values are integer-divided by 1000, so a position of 65432 is reported as 65.
			currentPosition = audioRecordUtil.getCurrentPosition() / 1000;
			duration = audioRecordUtil.getDuration() / 1000;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("progress", String.valueOf(currentPosition));
			jsonObject.put("duration", String.valueOf(duration));
			// isPausing is the negation of the stored audio_isPlaying flag rather than a query to
			// the controller.
			jsonObject.put("isPausing", !PreferenceUtil.getBoolean2(getActivity(), "audio_isPlaying"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = jsonObject.toString();
		// The reply goes only to a handler the bridge has stored for this call; without one, the
		// result is dropped.
		CompletionHandler handler = jsApi.getCompleteHandler_h5AudioProgress();
		if (handler != null)
			handler.complete(result);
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
		// stopAndReset is delegated directly, and no reply is sent to the page.
		audioRecordUtil.stopAndReset();

	}

	private void h5AudioSetPlayRate(JSONObject jsonObject) {
		try {
			// A missing or non-numeric playRate raises an exception that the catch swallows, and
			// the controller is not called.
			String playRatestr = get(jsonObject, "playRate");
			float playRate = Float.parseFloat(playRatestr);
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioController.getInstance(getActivity());
			}
			audioRecordUtil.setVolume(playRate);
		} catch (Exception e) {
		}

	}

	private void h5AudioSeekToTime(JSONObject jsonObject) {
		try {
			// seekPercent must parse as an int; otherwise the exception is swallowed and the
			// controller is not called.
			String playRatestr = get(jsonObject, "seekPercent");
			int seekPercent = Integer.parseInt(playRatestr);
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioController.getInstance(getActivity());
			}
			audioRecordUtil.setSpeed(seekPercent);
		} catch (Exception e) {
		}
	}

	private void h5AudioCurrentPlayItem() {
		AudioItem playItem = null;
		String audioSource = PreferenceUtil.getString2(getActivity(), "playaudioSource");
		// The current item is looked up only for the Academy source. For any other source playItem
		// stays null and the empty reply below is sent.
		if ("Academy".equals(audioSource)) {
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioController.getInstance(getActivity());
			}
			playItem = audioRecordUtil.getCurrentItem();
		}

		JSONObject jsonObject = new JSONObject();
		// The empty reply has blank url, title and extraInfo with isPausing false. It is sent
		// before returning, so the page still gets an answer whenever a handler is stored.
		if (playItem == null) {
			try {
				jsonObject.put("url", "");
				jsonObject.put("title", "");
				jsonObject.put("isPausing", false);
				jsonObject.put("extraInfo", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = jsonObject.toString();
			CompletionHandler handler = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
			if (handler != null)
				handler.complete(result);
			return;
		}
		try {
			jsonObject.put("url", playItem.getUrl());
			jsonObject.put("title", playItem.getTitle());
			jsonObject.put("extraInfo", playItem.getExtraInfo());
			// isPausing again comes from the audio_isPlaying preference, as in h5AudioProgress.
			jsonObject.put("isPausing", !PreferenceUtil.getBoolean2(getActivity(), "audio_isPlaying"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = jsonObject.toString();
		log_w("h5AudioCurrentPlayItem =" + result);
		CompletionHandler handler = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
		if (handler != null)
			handler.complete(result);
	}

	/**
	 * 打开别的H5
	 */
	protected void h5openWebView(JSONObject jsonObject) {
		try {
			// A missing url key throws JSONException, which is printed, and the method ends
			// without opening anything.
			String url = jsonObject.getString("url");
			// isfinish defaults to 1. Values 0 and 1 both open SchoolWebActivity with the resolved
			// URL, while 2 or any other value opens nothing.
			String isfinish = "1";
			if (jsonObject.has("isfinish")) {
				isfinish = jsonObject.getString("isfinish");
			}
			// The page's path is resolved to a full address by H5UrlFactory before it is passed on
			// as the weburl extra.
			url = H5UrlFactory.getH5FulHttpUrl(url);
			if (isfinish.equals("0")) {
				startActivity(new Intent(getActivity(), SchoolWebActivity.class).putExtra("weburl", url));
			} else if (isfinish.equals("1")) {
				startActivity(new Intent(getActivity(), SchoolWebActivity.class).putExtra("weburl", url));
			} else if (isfinish.equals("2")) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		super.callBackForServerSucess(request, result);
	}
}
