/*
 * Receives calls from a web page through the DSBridge JavaScript bridge and passes them to one
 * native listener, JsAndroidBridge, as an action name plus a JSON payload. Most entry points first
 * strip the page's wrapper object with getrealJsonObject. They then either answer the page at once
 * through its CompletionHandler, or park that handler in a per-action field that native code later
 * fetches with the matching getter and completes. Network-style calls instead tag their arguments
 * with an id from the static networkid counter and keep their handlers in a SparseArray keyed by
 * that id, so several can be pending at once. setJsAndroidBridge has to be called before the page
 * starts calling in: with no listener most entry points do nothing, and some still send the page
 * an empty reply. A few calls are served locally: key-value storage in preferences through the
 * constructor's Context, fixed reply strings, and a countdown that streams progress values.
 */
package org.lanvavo.dingwork;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;

/**
 * H5交互接口
 *
 */
public class JsApi {
	/**
	 * Static, so one counter is shared by every JsApi instance in the process. Each network-style
	 * call pre-increments it, so the first request gets id 1, and that id keys both the
	 * h5_networkid field added to args and the handler stored in completeHandler_h5getworks.
	 */
	private static int networkid = 0;
	/**
	 * Read only by the three preference methods that save, read and delete page key-value data; no
	 * other method here uses it.
	 */
	Context context;

	/**
	 * Stores the context only. The listener is attached separately through setJsAndroidBridge, and
	 * most entry points check for it before doing anything.
	 */
	public JsApi(Context context) {
		this.context = context;
	}

	/**
	 * Synchronous test call that reads the raw payload's msg key without unwrapping it, so
	 * {"msg":"hi"} returns "hi［syn call］". A payload without msg makes getString throw
	 * JSONException back to the bridge.
	 */
	@JavascriptInterface
	public String testSyn(JSONObject msg) throws JSONException {
		return msg.getString("msg") + "［syn call］";
	}

	public String testNever(JSONObject msg) throws JSONException {
		return msg.getString("msg") + "[ never call]";
	}

	/**
	 * Ignores its payload and replies at once with a fixed string through complete, the
	 * asynchronous form where the result travels through the handler instead of a return value.
	 */
	@JavascriptInterface
	public void testNoArgAsyn(JSONObject msg, CompletionHandler handler) throws JSONException {
		handler.complete("testNoArgAsyn  called [ asyn call]");
	}

	/**
	 * Synchronous counterpart of testNoArgAsyn: the fixed string is the return value, and the
	 * payload is never read.
	 */
	@JavascriptInterface
	public String testNoArgSyn(JSONObject msg) throws JSONException {
		return "testNoArgSyn called [ syn call]";
	}

	/**
	 * Asynchronous echo: {"msg":"hi"} completes with "hi [ asyn call]". A missing msg key throws
	 * before complete runs, so the page gets no reply from this method.
	 */
	@JavascriptInterface
	public void testAsyn(JSONObject msg, CompletionHandler handler) throws JSONException {
		handler.complete(msg.getString("msg") + " [ asyn call]");
	}

	/**
	 * Forwards the payload as received, without getrealJsonObject, so the listener sees any
	 * parameter or msg wrapper the page sent. The page gets an empty completion whether or not a
	 * listener is attached.
	 */
	@JavascriptInterface
	public void goAnswer(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("goAnswer", msg);
		}
		handler.complete();
	}

	/**
	 * Same shape as goAnswer under the action name zwx: the raw payload is forwarded, and the
	 * empty completion is sent even when no listener is set.
	 */
	@JavascriptInterface
	public void zwx(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("zwx", msg);
		}
		handler.complete();
	}

	/**
	 * h5网络请求 回调
	 * 使用 addCompleteHandler_getwork  移除 removeCompleteHandler_getwork
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5NetRequest(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Without a listener nothing happens, not even the counter bump, and the page gets no
		// reply. With one, the id is taken before the payload is checked, so it is used up even
		// when unwrapping yields null.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			networkid++;
			if (msg != null) {
				// args may arrive as a JSON string or as an object; getString turns either into
				// text, which is then parsed again. For example, {"args":"{\"page\":2}"} with the
				// counter moving to 5 becomes args {"page":2,"h5_networkid":5}.
				if (msg.has("args")) {
					String str = msg.getString("args");
					JSONObject json = null;
					// Empty args text skips parsing and falls through to a fresh object holding
					// only the id. Text that is not a JSON object makes the JSONObject constructor
					// throw, leaving the id consumed and no handler registered.
					if (!TextUtils.isEmpty(str)) {
						json = new JSONObject(str);
					}
					if (json != null) {
						json.put("h5_networkid", networkid);
					} else {
						json = new JSONObject();
						json.put("h5_networkid", networkid);
					}
					// put replaces the page's original args value, so the listener receives args
					// as an object carrying the id rather than the string form.
					msg.put("args", json);
				} else {
					// With no args key at all the id still has to travel, so a new args object
					// containing only h5_networkid is created.
					JSONObject json = new JSONObject();
					json.put("h5_networkid", networkid);
					msg.put("args", json);
				}
			}
			// Registered before forwarding, so a listener that answers synchronously already finds
			// the handler under this id. Native code reads it with getCompleteHandler_getwork(id),
			// and the entry stays in the array until removeCompleteHandler_getwork(id) is called.
			addCompleteHandler_getwork(handler, networkid);
			// The action string is the only difference between this method and the other
			// network-style entry points; the listener routes on it.
			jsAndroidBridge.handler("h5NetRequest", msg);
		}
	}

	/**
	 * h5网络请求 回调
	 * 使用 addCompleteHandler_getwork  移除 removeCompleteHandler_getwork
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5NetWebRequest(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Same steps as h5NetRequest, down to registering the handler under the new id; only the
		// action name forwarded at the end differs.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			networkid++;
			if (msg != null) {
				if (msg.has("args")) {
					String str = msg.getString("args");
					JSONObject json = null;
					// An args value of "" is treated like a missing one and replaced by an object
					// holding only the id.
					if (!TextUtils.isEmpty(str)) {
						json = new JSONObject(str);
					}
					if (json != null) {
						json.put("h5_networkid", networkid);
					} else {
						json = new JSONObject();
						json.put("h5_networkid", networkid);
					}
					msg.put("args", json);
				} else {
					JSONObject json = new JSONObject();
					json.put("h5_networkid", networkid);
					msg.put("args", json);
				}
			}
			// Because the id comes from the shared static counter, this handler gets its own key
			// and does not replace a pending one from another network-style call.
			addCompleteHandler_getwork(handler, networkid);
			jsAndroidBridge.handler("h5NetWebRequest", msg);
		}
	}

	/**
	 * h5网络请求 回调
	 * 使用 addCompleteHandler_getwork  移除 removeCompleteHandler_getwork
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5SignNetRequest(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Third copy of the id-tagging flow; the listener tells it apart only by the action
		// h5SignNetRequest.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			// Incremented before the null check, so a call whose payload unwraps to null still
			// uses an id and registers its handler under it, while the listener receives a null
			// payload with no id inside.
			networkid++;
			if (msg != null) {
				if (msg.has("args")) {
					String str = msg.getString("args");
					JSONObject json = null;
					if (!TextUtils.isEmpty(str)) {
						json = new JSONObject(str);
					}
					if (json != null) {
						json.put("h5_networkid", networkid);
					} else {
						json = new JSONObject();
						json.put("h5_networkid", networkid);
					}
					msg.put("args", json);
				} else {
					JSONObject json = new JSONObject();
					json.put("h5_networkid", networkid);
					msg.put("args", json);
				}
			}
			addCompleteHandler_getwork(handler, networkid);
			// The handler was filed under the same networkid value written into args, which lets
			// the native response be matched back to this page call.
			jsAndroidBridge.handler("h5SignNetRequest", msg);
		}
	}

	/**
	 * h5网络请求 回调
	 * 使用 addCompleteHandler_getwork  移除 removeCompleteHandler_getwork
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5NetWebRequest1(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Fourth copy of the flow. With the counter at 9 and no args key, the listener receives
		// args {"h5_networkid":10} and the handler is filed under 10.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			networkid++;
			if (msg != null) {
				if (msg.has("args")) {
					String str = msg.getString("args");
					JSONObject json = null;
					if (!TextUtils.isEmpty(str)) {
						json = new JSONObject(str);
					}
					if (json != null) {
						json.put("h5_networkid", networkid);
					} else {
						json = new JSONObject();
						json.put("h5_networkid", networkid);
					}
					msg.put("args", json);
				} else {
					JSONObject json = new JSONObject();
					json.put("h5_networkid", networkid);
					msg.put("args", json);
				}
			}
			addCompleteHandler_getwork(handler, networkid);
			// Forwarded only after the handler is in the array, the order every network-style
			// method keeps.
			jsAndroidBridge.handler("h5NetWebRequest1", msg);
		}
	}

	/**
	 * h5网络请求 回调
	 * 使用 addCompleteHandler_getwork  移除 removeCompleteHandler_getwork
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5NetWebRequest2(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Fifth copy. With args present as an empty string and the counter moving from 2 to 3, the
		// listener receives args {"h5_networkid":3}.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			networkid++;
			if (msg != null) {
				if (msg.has("args")) {
					String str = msg.getString("args");
					JSONObject json = null;
					if (!TextUtils.isEmpty(str)) {
						json = new JSONObject(str);
					}
					if (json != null) {
						json.put("h5_networkid", networkid);
					} else {
						json = new JSONObject();
						json.put("h5_networkid", networkid);
					}
					msg.put("args", json);
				} else {
					JSONObject json = new JSONObject();
					json.put("h5_networkid", networkid);
					msg.put("args", json);
				}
			}
			addCompleteHandler_getwork(handler, networkid);
			jsAndroidBridge.handler("h5NetWebRequest2", msg);
		}
	}

	/**
	 * h5网络请求 回调
	 * 使用 addCompleteHandler_getwork  移除 removeCompleteHandler_getwork
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5NetRequest_OAuth(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Sixth copy, under the OAuth action. Its handler shares completeHandler_h5getworks with
		// the other network-style calls, so native code finds it by id alone, not by action.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			networkid++;
			if (msg != null) {
				if (msg.has("args")) {
					String str = msg.getString("args");
					JSONObject json = null;
					if (!TextUtils.isEmpty(str)) {
						json = new JSONObject(str);
					}
					if (json != null) {
						json.put("h5_networkid", networkid);
					} else {
						json = new JSONObject();
						json.put("h5_networkid", networkid);
					}
					msg.put("args", json);
				} else {
					JSONObject json = new JSONObject();
					json.put("h5_networkid", networkid);
					msg.put("args", json);
				}
			}
			addCompleteHandler_getwork(handler, networkid);
			jsAndroidBridge.handler("h5NetRequest_OAuth", msg);
		}
	}

	/**
	 * 拍照 回调
	 * 使用 setCompleteHandler_takePictures
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void takePictures(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Stores the handler in the single takePictures slot before forwarding. A second call made
		// before native code answers replaces the first, and only the newer page call can then be
		// completed. With no listener the handler is not kept and the page gets no reply.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_takePictures(handler);
			jsAndroidBridge.handler("takePictures", msg);
		}
	}

	/**
	 * Fire-and-forget: the unwrapped payload goes to the listener, and the page gets an empty
	 * completion right away, listener or not, so the reply carries no result.
	 */
	@JavascriptInterface
	public void viewPictureInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("viewPictureInfo", msg);
		}
		handler.complete();
	}

	/**
	 * 选择人 回调
	 * 使用 setCompleteHandler_chooseSomeone
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void chooseSomeone(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Single-slot deferral like takePictures: the latest call owns
		// completeHandler_chooseSomeone until native code fetches it with
		// getCompleteHandler_chooseSomeone and completes it.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_chooseSomeone(handler);
			jsAndroidBridge.handler("chooseSomeone", msg);
		}
	}

	/**
	 * 选择多个人 回调
	 * 使用 setCompleteHandler_chooseManyPersons
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void chooseManyPersons(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Keeps its own slot, separate from chooseSomeone, so a single-person pick and a
		// multi-person pick can be pending at the same time.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_chooseManyPersons(handler);
			jsAndroidBridge.handler("chooseManyPersons", msg);
		}
	}

	/**
	 * Avatar taps are reported without a result: the empty completion goes out even when no
	 * listener received the event.
	 */
	@JavascriptInterface
	public void h5AvatarOnClick(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AvatarOnClick", msg);
		}
		handler.complete();
	}

	/**
	 * 上传文件 回调
	 * 使用 setCompleteHandler_uploadFile
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void uploadFile(JSONObject msg, CompletionHandler handler) throws JSONException {
		// The setter for this slot is private, so only this method can fill it. Native code reads
		// it through getCompleteHandler_uploadFile and cannot replace it from outside.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_uploadFile(handler);
			jsAndroidBridge.handler("uploadFile", msg);
		}
	}


	/**
	 * The listener gets the unwrapped file description, and the page is released immediately with
	 * no value.
	 */
	@JavascriptInterface
	public void viewFileInfo(JSONObject msg, CompletionHandler handler) throws JSONException {//查看某个文件
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("viewFileInfo", msg);
		}
		handler.complete();
	}

	/**
	 * Parks the handler in completeHandler_recordView. The getter is named
	 * getCompleteHandler_recordView, not after showRecordView, so native lookups have to use that
	 * name; its setter is private.
	 */
	@JavascriptInterface
	public void showRecordView(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_showRecordView(handler);
			jsAndroidBridge.handler("showRecordView", msg);
		}
	}
	/**
	 * 播放音频文件
	 *
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5playAudio(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Slot with a private setter, filled only here; the handler stays in place until native
		// code completes it through getCompleteHandler_h5playAudio.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5playAudio(handler);
			jsAndroidBridge.handler("h5playAudio", msg);
		}
	}

	/**
	 * 停止某个文件的播放
	 *
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5stopAudio(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Unlike h5playAudio, nothing is parked: the page gets an empty completion right after the
		// stop request is forwarded, or at once if no listener exists.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5stopAudio", msg);
		}
		handler.complete();
	}

	/**
	 * Deletion is reported to the listener; the page's reply is empty and does not say whether
	 * anything was removed.
	 */
	@JavascriptInterface
	public void deletedPhoto(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("deletedPhoto", msg);
		}
		handler.complete();
	}

	/**
	 * Forwards the unwrapped answer data and releases the page at once; nothing is stored here.
	 */
	@JavascriptInterface
	public void getAnswerFromH5(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("getAnswerFromH5", msg);
		}
		handler.complete();
	}

	/**
	 * The listener receives the unwrapped payload describing the page to open; the call completes
	 * empty regardless of a listener.
	 */
	@JavascriptInterface
	public void h5openWebView(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5openWebView", msg);
		}
		handler.complete();
	}

	/**
	 * Same immediate-completion pattern as h5openWebView, under the reload action.
	 */
	@JavascriptInterface
	public void h5reloadWebView(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5reloadWebView", msg);
		}
		handler.complete();
	}

	/**
	 * The completion is sent after the listener returns, or straight away when none is attached.
	 */
	@JavascriptInterface
	public void h5RightShow(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5RightShow", msg);
		}
		handler.complete();
	}

	/**
	 * Deferred call; the handler waits in completeHandler_h5createAppreveParams, whose public
	 * setter also lets native code replace or clear it.
	 */
	@JavascriptInterface
	public void h5createAppreveParams(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5createAppreveParams(handler);
			jsAndroidBridge.handler("h5createAppreveParams", msg);
		}
	}

	@JavascriptInterface
	public void saveHtmlJsondata(JSONObject msg, CompletionHandler handler) throws JSONException {//存储key value
		// Writes to preferences before telling the listener, so the listener can already read the
		// saved value. A missing key or value becomes "" through getJsonString. The page gets its
		// empty completion only when a listener is set and the payload is not null.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			if (msg != null) {
				// getJsonString turns numbers into text, so {"key":"a","value":3} stores the
				// string "3".
				String key = getJsonString(msg, "key");
				String value = getJsonString(msg, "value");
				PreferenceUtil.putString2(context, key, value);
				jsAndroidBridge.handler("saveHtmlJsondata", msg);
				handler.complete();
			}
		}
	}

	@JavascriptInterface
	public void getHtmlJsondata(JSONObject msg, CompletionHandler handler) throws JSONException {//获取key value
		// Answers from preferences without forwarding anything to the listener, though a listener
		// must still be attached for the call to run at all.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			if (msg != null) {
				String key = getJsonString(msg, "key");
				String value = PreferenceUtil.getString2(context, key);
				// If PreferenceUtil returns null or "" for the key, the page receives "0" instead,
				// so a stored "0" and an empty result look the same to the page.
				if (TextUtils.isEmpty(value)) {
					value = "0";
				}
				handler.complete(value);
			}
		}
	}

	@JavascriptInterface
	public void deleteHtmlJsondata(JSONObject msg, CompletionHandler handler) throws JSONException {//删除key
		// Removes the key through PreferenceUtil and replies "true" whether or not the key
		// existed; like the other preference calls it needs a listener attached to run.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			if (msg != null) {
				String key = getJsonString(msg, "key");
				PreferenceUtil.removePreference(context, key);
				handler.complete("true");
			}
		}
	}

	/**
	 * 获取用户编码,参考 setCompleteHandler_obtainUserUid
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void obtainUserUid(JSONObject msg, CompletionHandler handler) throws JSONException {//获取用户编码
		// The handler waits in completeHandler_obtainUserUid until native code has the value;
		// nothing here completes it.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_obtainUserUid(handler);
			jsAndroidBridge.handler("obtainUserUid", msg);
		}
	}

	/**
	 * 获取时间段  setCompleteHandler_h5GetTimeStartEnd
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5GetTimeStartEnd(JSONObject msg, CompletionHandler handler) throws JSONException {//获取时间段
		// A second range request replaces the waiting handler, so only the latest page call can
		// receive the chosen start and end.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetTimeStartEnd(handler);
			jsAndroidBridge.handler("h5GetTimeStartEnd", msg);
		}
	}

	/**
	 * 获取单个时间  setCompleteHandler_h5GetTimeSingle
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5GetTimeSingle(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Kept apart from the range picker's slot, so single-time and range requests do not
		// overwrite each other.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetTimeSingle(handler);
			jsAndroidBridge.handler("h5GetTimeSingle", msg);
		}
	}

	/**
	 * 获取定位信息 setCompleteHandler_h5SelectMapLocation
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5SelectMapLocation(JSONObject msg, CompletionHandler handler) throws JSONException {//选择定位点
		// Stored before forwarding, so a listener that already has a location can complete the
		// call synchronously through the getter.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5SelectMapLocation(handler);
			jsAndroidBridge.handler("h5SelectMapLocation", msg);
		}
	}

	/**
	 * 底部选择框   setCompleteHandler_h5SelectBottomDialog
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5SelectBottomDialog(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Bottom-dialog choices come back through completeHandler_h5SelectBottomDialog; no reply
		// is sent here.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5SelectBottomDialog(handler);
			jsAndroidBridge.handler("h5SelectBottomDialog", msg);
		}
	}

	/**
	 * Colleague selection parks its handler in its own slot; a repeat call before completion takes
	 * over that slot.
	 */
	@JavascriptInterface
	public void h5SelectColleagues(JSONObject msg, CompletionHandler handler) throws JSONException {//选择同事
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5SelectColleagues(handler);
			jsAndroidBridge.handler("h5SelectColleagues", msg);
		}
	}

	/**
	 * Same deferral as h5SelectColleagues but in a separate slot, so both pickers can be pending
	 * together.
	 */
	@JavascriptInterface
	public void h5SelectCoSSigner(JSONObject msg, CompletionHandler handler) throws JSONException {//选择抄送人
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5SelectCoSSigner(handler);
			jsAndroidBridge.handler("h5SelectCoSSigner", msg);
		}
	}

	/**
	 * Approver picking from the promoter flow; its slot is separate from those used by
	 * h5SelectApprover and h5SelectApproverNew further down.
	 */
	@JavascriptInterface
	public void h5SelectApproverFromPromoter(JSONObject msg, CompletionHandler handler) throws JSONException {//选择审批人
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5SelectApproverFromPromoter(handler);
			jsAndroidBridge.handler("h5SelectApproverFromPromoter", msg);
		}
	}

	/**
	 * 部门选择   setCompleteHandler_h5SelectDepartment
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5SelectDepartment(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Department choice returns through completeHandler_h5SelectDepartment once native code
		// completes it.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5SelectDepartment(handler);
			jsAndroidBridge.handler("h5SelectDepartment", msg);
		}
	}

	/**
	 * The empty completion is inside the listener check, so with no listener the page gets no
	 * reply from this call.
	 */
	@JavascriptInterface
	public void h5ShowApproveDutyDialog(JSONObject msg, CompletionHandler handler) throws JSONException {//弹出值班审批人弹窗
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ShowApproveDutyDialog", msg);
			handler.complete();
		}
	}

	/**
	 * Completes after the listener has handled the close request; without a listener the page gets
	 * no reply.
	 */
	@JavascriptInterface
	public void h5CloseActivity(JSONObject msg, CompletionHandler handler) throws JSONException {//关闭当前页面
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5CloseActivity", msg);
			handler.complete();
		}
	}

	/**
	 * Fire-and-forget save of the chosen subtype; the reading counterpart, h5GetSelectedSubtype,
	 * uses a deferred slot instead.
	 */
	@JavascriptInterface
	public void h5SaveSelectedSubtype(JSONObject msg, CompletionHandler handler) throws JSONException {//保存-切换代办事件类型
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SaveSelectedSubtype", msg);
		}
		handler.complete();
	}

	/**
	 * Forwards the unwrapped message and completes empty even without a listener.
	 */
	@JavascriptInterface
	public void h5AlterMessage(JSONObject msg, CompletionHandler handler) throws JSONException {//发送消息--切换代办事件类型
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AlterMessage", msg);
		}
		handler.complete();
	}

	/**
	 * Reports that the guide is finished; no value goes back to the page.
	 */
	@JavascriptInterface
	public void h5GuideFinished(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5GuideFinished", msg);
		}
		handler.complete();
	}

	/**
	 * 撤销弹出  setCompleteHandler_h5RevocationDialog
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5revocationDialog(JSONObject msg, CompletionHandler handler) throws JSONException {
		// The forwarded action is spelled h5revocationDialog with a lower-case r, while the slot
		// and its accessors use h5RevocationDialog.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5RevocationDialog(handler);
			jsAndroidBridge.handler("h5revocationDialog", msg);
		}
	}

	/**
	 * 撤销转审   setCompleteHandler_h5RevocationTransferDialog
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5RevocationTransferDialog(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Shares nothing with the plain revocation dialog; each keeps its own pending handler.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5RevocationTransferDialog(handler);
			jsAndroidBridge.handler("h5RevocationTransferDialog", msg);
		}
	}
	/**
	 * 获取wifi名称
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5getWifi(JSONObject msg, CompletionHandler handler) throws JSONException {
		// The Wi-Fi name comes back later through completeHandler_h5getWifi.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5getWifi(handler);
			jsAndroidBridge.handler("h5getWifi", msg);
		}
	}
	/**
	 * 语音播放信息  setCompleteHandler_h5AudioCurrentPlayInfo
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5AudioCurrentPlayInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Playback info requests park their handler here; a separate slot,
		// completeHandler_h5AudioCurrentPlayItem, serves h5AudioCurrentPlayItem.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5AudioCurrentPlayInfo(handler);
			jsAndroidBridge.handler("h5AudioCurrentPlayInfo", msg);
		}
	}

	/**
	 * Title changes are applied by the listener; the page is released at once with no value.
	 */
	@JavascriptInterface
	public void h5SetTitleName(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SetTitleName", msg);
		}
		handler.complete();
	}

	/**
	 * Requests the input method and completes empty straight away, listener or not.
	 */
	@JavascriptInterface
	public void h5ShowInputMethod(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ShowInputMethod", msg);
		}
		handler.complete();
	}

	/**
	 * Filled by h5getWifi. Reading it through the getter leaves the handler in place, and the
	 * public setter lets native code replace or null it.
	 */
	private CompletionHandler completeHandler_h5getWifi;

	public CompletionHandler getCompleteHandler_h5getWifi() {
		return completeHandler_h5getWifi;
	}

	public void setCompleteHandler_h5getWifi(CompletionHandler completeHandler_h5getWifi) {
		this.completeHandler_h5getWifi = completeHandler_h5getWifi;
	}

	/**
	 * Holds the latest h5AudioCurrentPlayInfo caller; null until the page has made that call with
	 * a listener attached.
	 */
	private CompletionHandler completeHandler_h5AudioCurrentPlayInfo;

	public CompletionHandler getCompleteHandler_h5AudioCurrentPlayInfo() {
		return completeHandler_h5AudioCurrentPlayInfo;
	}

	public void setCompleteHandler_h5AudioCurrentPlayInfo(CompletionHandler completeHandler_h5AudioCurrentPlayInfo) {
		this.completeHandler_h5AudioCurrentPlayInfo = completeHandler_h5AudioCurrentPlayInfo;
	}

	/**
	 * Separate from chooseManyPersons and h5AttendanceSelectMultiPerson; each multi-person picker
	 * keeps its own waiting handler.
	 */
	@JavascriptInterface
	public void h5chosenManyPeople(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5chosenManyPeople(handler);
			jsAndroidBridge.handler("h5chosenManyPeople", msg);
		}
	}

	/**
	 * Its slot, completeHandler_h5GetAttendanceYearMonth, is declared further down with the other
	 * attendance slots.
	 */
	@JavascriptInterface
	public void h5GetAttendanceYearMonth(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetAttendanceYearMonth(handler);
			jsAndroidBridge.handler("h5GetAttendanceYearMonth", msg);
		}
	}

	/**
	 * Day-type lookup; the handler is parked in completeHandler_h5GetAttendanceDayType before the
	 * listener sees the request.
	 */
	@JavascriptInterface
	public void h5GetAttendanceDayType(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetAttendanceDayType(handler);
			jsAndroidBridge.handler("h5GetAttendanceDayType", msg);
		}
	}

	/**
	 * Holds the waiting h5chosenManyPeople caller; the getter returns null until that call has run
	 * with a listener attached.
	 */
	private CompletionHandler completeHandler_h5chosenManyPeople;

	public CompletionHandler getCompleteHandler_h5chosenManyPeople() {
		return completeHandler_h5chosenManyPeople;
	}

	public void setCompleteHandler_h5chosenManyPeople(CompletionHandler completeHandler_h5chosenManyPeople) {
		this.completeHandler_h5chosenManyPeople = completeHandler_h5chosenManyPeople;
	}

	/**
	 * Popup results return through completeHandler_h5bottomPopup once native code completes it.
	 */
	@JavascriptInterface
	public void h5bottomPopup(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5bottomPopup(handler);
			jsAndroidBridge.handler("h5bottomPopup", msg);
		}
	}

	/**
	 * Latest h5bottomPopup handler; a new popup request replaces it.
	 */
	private CompletionHandler completeHandler_h5bottomPopup;

	public CompletionHandler getCompleteHandler_h5bottomPopup() {
		return completeHandler_h5bottomPopup;
	}

	public void setCompleteHandler_h5bottomPopup(CompletionHandler completeHandler_h5bottomPopup) {
		this.completeHandler_h5bottomPopup = completeHandler_h5bottomPopup;
	}

	/**
	 * Deferred request; nothing here completes the handler, so the page waits until native code
	 * uses the getter below.
	 */
	@JavascriptInterface
	public void h5wakeUpTime(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5wakeUpTime(handler);
			jsAndroidBridge.handler("h5wakeUpTime", msg);
		}
	}

	/**
	 * Waiting handler for h5wakeUpTime; reading it does not clear it.
	 */
	private CompletionHandler completeHandler_h5wakeUpTime;

	public CompletionHandler getCompleteHandler_h5wakeUpTime() {
		return completeHandler_h5wakeUpTime;
	}

	public void setCompleteHandler_h5wakeUpTime(CompletionHandler completeHandler_h5wakeUpTime) {
		this.completeHandler_h5wakeUpTime = completeHandler_h5wakeUpTime;
	}

	/**
	 * Attendance location requests park their handler before forwarding, so a synchronous answer
	 * from the listener is possible.
	 */
	@JavascriptInterface
	public void h5workAttendanceLocation(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5workAttendanceLocation(handler);
			jsAndroidBridge.handler("h5workAttendanceLocation", msg);
		}
	}

	/**
	 * Latest h5workAttendanceLocation caller, or null before the first call.
	 */
	private CompletionHandler completeHandler_h5workAttendanceLocation;

	public CompletionHandler getCompleteHandler_h5workAttendanceLocation() {
		return completeHandler_h5workAttendanceLocation;
	}

	public void setCompleteHandler_h5workAttendanceLocation(CompletionHandler completeHandler_h5workAttendanceLocation) {
		this.completeHandler_h5workAttendanceLocation = completeHandler_h5workAttendanceLocation;
	}

	/**
	 * Distance request; its slot is separate from h5distanceNoOff, so the two can be pending at
	 * once.
	 */
	@JavascriptInterface
	public void h5distance(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5distance(handler);
			jsAndroidBridge.handler("h5distance", msg);
		}
	}

	/**
	 * Waiting handler for h5distance.
	 */
	private CompletionHandler completeHandler_h5distance;

	public CompletionHandler getCompleteHandler_h5distance() {
		return completeHandler_h5distance;
	}

	public void setCompleteHandler_h5distance(CompletionHandler completeHandler_h5distance) {
		this.completeHandler_h5distance = completeHandler_h5distance;
	}

	/**
	 * Same deferral as h5distance with its own slot and action name.
	 */
	@JavascriptInterface
	public void h5distanceNoOff(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5distanceNoOff(handler);
			jsAndroidBridge.handler("h5distanceNoOff", msg);
		}
	}

	/**
	 * Waiting handler for h5distanceNoOff.
	 */
	private CompletionHandler completeHandler_h5distanceNoOff;

	public CompletionHandler getCompleteHandler_h5distanceNoOff() {
		return completeHandler_h5distanceNoOff;
	}

	public void setCompleteHandler_h5distanceNoOff(CompletionHandler completeHandler_h5distanceNoOff) {
		this.completeHandler_h5distanceNoOff = completeHandler_h5distanceNoOff;
	}

	/**
	 * Attendance data is delivered later through completeHandler_h5GetAttendanceData.
	 */
	@JavascriptInterface
	public void h5GetAttendanceData(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetAttendanceData(handler);
			jsAndroidBridge.handler("h5GetAttendanceData", msg);
		}
	}

	/**
	 * Holds the latest h5GetAttendanceData caller.
	 */
	private CompletionHandler completeHandler_h5GetAttendanceData;

	public CompletionHandler getCompleteHandler_h5GetAttendanceData() {
		return completeHandler_h5GetAttendanceData;
	}

	public void setCompleteHandler_h5GetAttendanceData(CompletionHandler completeHandler_h5GetAttendanceData) {
		this.completeHandler_h5GetAttendanceData = completeHandler_h5GetAttendanceData;
	}

	/**
	 * Filled by h5GetAttendanceYearMonth higher up in the class.
	 */
	private CompletionHandler completeHandler_h5GetAttendanceYearMonth;

	public CompletionHandler getCompleteHandler_h5GetAttendanceYearMonth() {
		return completeHandler_h5GetAttendanceYearMonth;
	}

	public void setCompleteHandler_h5GetAttendanceYearMonth(CompletionHandler completeHandler_h5GetAttendanceYearMonth) {
		this.completeHandler_h5GetAttendanceYearMonth = completeHandler_h5GetAttendanceYearMonth;
	}

	/**
	 * Filled by h5GetAttendanceDayType; null until that call has run with a listener.
	 */
	private CompletionHandler completeHandler_h5GetAttendanceDayType;

	public CompletionHandler getCompleteHandler_h5GetAttendanceDayType() {
		return completeHandler_h5GetAttendanceDayType;
	}

	public void setCompleteHandler_h5GetAttendanceDayType(CompletionHandler completeHandler_h5GetAttendanceDayType) {
		this.completeHandler_h5GetAttendanceDayType = completeHandler_h5GetAttendanceDayType;
	}

	/**
	 * app 后台执行网络请求并定义回调
	 */
	@JavascriptInterface
	public void h5requestBackground(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Seventh copy of the id-tagging flow. Its handler also goes into
		// completeHandler_h5getworks, not a slot of its own, so native code answers it by id like
		// the other network-style requests.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			networkid++;
			if (msg != null) {
				if (msg.has("args")) {
					String str = msg.getString("args");
					JSONObject json = null;
					if (!TextUtils.isEmpty(str)) {
						json = new JSONObject(str);
					}
					if (json != null) {
						json.put("h5_networkid", networkid);
					} else {
						json = new JSONObject();
						json.put("h5_networkid", networkid);
					}
					msg.put("args", json);
				} else {
					JSONObject json = new JSONObject();
					json.put("h5_networkid", networkid);
					msg.put("args", json);
				}
			}
			addCompleteHandler_getwork(handler, networkid);
			// Forwarded after the handler is registered, the same order as the other network-style
			// calls.
			jsAndroidBridge.handler("h5requestBackground", msg);
		}
	}

	private CompletionHandler completeHandler_h5requestBackground;

	/**
	 * 标题右边文字
	 *
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5SetTitleRight(JSONObject msg, CompletionHandler handler) throws JSONException {
		// The right-hand title text is applied by the listener; the page gets an empty reply even
		// without one.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SetTitleRight", msg);
		}
		handler.complete();
	}

	/**
	 * 课程分享
	 *
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5share_lesson(JSONObject msg, CompletionHandler handler) throws JSONException {
		// The only method here that edits the unwrapped payload besides the network-style ones; it
		// reads msg without a null check.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			// Fills a default lesson_type of "课程" when the page left it out, so {"id":3} reaches
			// the listener as {"id":3,"lesson_type":"课程"}; an explicit value is kept.
			if (!msg.has("lesson_type")) {
				msg.put("lesson_type", "课程");
			}
			jsAndroidBridge.handler("h5share_lesson", msg);
		}
		handler.complete();
	}

    /**
     * Login confirmation is passed on, and the page is released at once with no value.
     */
    @JavascriptInterface
    public void h5ConfirmLogin(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5ConfirmLogin", msg);
        }
        handler.complete();
    }

    /**
     * Like h5ConfirmLogin: forwarded, then an empty completion whether or not a listener took it.
     */
    @JavascriptInterface
    public void h5ConfirmPay(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5ConfirmPay", msg);
        }
        handler.complete();
    }

	/**
	 * Answers from a constant without consulting the listener, yet only when one is attached; with
	 * none, the page gets no reply.
	 */
	@JavascriptInterface
	public void h5DeviceType(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			handler.complete("2");//2表示androidclient
		}
	}

	/**
	 * Ignores the page's payload and forwards null; the network type comes back later through
	 * completeHandler_h5NetworkType.
	 */
	@JavascriptInterface
	public void h5NetworkType(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			this.setCompleteHandler_h5NetworkType(handler);
			jsAndroidBridge.handler("h5NetworkType", null);
		}
	}

	/**
	 * Unwraps and forwards the play request, then completes empty, but only when a listener is
	 * present.
	 */
	@JavascriptInterface
	public void h5XYPlayAudio(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5XYPlayAudio", msg);
			handler.complete();
		}
	}

	/**
	 * Takes no input from the page: the listener gets null, and the handler waits in
	 * completeHandler_h5XYGetPlayAudioInfo.
	 */
	@JavascriptInterface
	public void h5XYGetPlayAudioInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			this.setCompleteHandler_h5XYGetPlayAudioInfo(handler);
			jsAndroidBridge.handler("h5XYGetPlayAudioInfo", null);
		}
	}

	/**
	 * Forwards with a null payload and completes empty right after; without a listener the page
	 * gets no reply.
	 */
	@JavascriptInterface
	public void h5XYReturnPlayView(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5XYReturnPlayView", null);
			handler.complete();
		}
	}

	/**
	 * The play list travels unwrapped to the listener; the completion carries no value.
	 */
	@JavascriptInterface
	public void h5AudioPlayList(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AudioPlayList", msg);
			handler.complete();
		}
	}

	/**
	 * Progress is answered later through completeHandler_h5AudioProgress; the page's payload is
	 * not passed on.
	 */
	@JavascriptInterface
	public void h5AudioProgress(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			this.setCompleteHandler_h5AudioProgress(handler);
			jsAndroidBridge.handler("h5AudioProgress", null);
		}
	}

	/**
	 * Pause carries no data: null goes to the listener and the page gets an empty completion.
	 */
	@JavascriptInterface
	public void h5AudioPause(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5AudioPause", null);
			handler.complete();
		}
	}

	/**
	 * Same no-payload pattern as h5AudioPause, under the stop action.
	 */
	@JavascriptInterface
	public void h5AudioStop(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5AudioStop", null);
			handler.complete();
		}
	}

	/**
	 * The unwrapped rate value is forwarded, and the page is released once the listener returns.
	 */
	@JavascriptInterface
	public void h5AudioSetPlayRate(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AudioSetPlayRate", msg);
			handler.complete();
		}
	}

	/**
	 * Forwards the unwrapped play request; unlike h5playAudio, no handler is kept for a later
	 * result.
	 */
	@JavascriptInterface
	public void h5AudioPlay(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AudioPlay", msg);
			handler.complete();
		}
	}

	/**
	 * Moves to the next item with a null payload and an immediate empty completion.
	 */
	@JavascriptInterface
	public void h5AudioPlayNext(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5AudioPlayNext", null);
			handler.complete();
		}
	}

	/**
	 * Mirror of h5AudioPlayNext for the previous item.
	 */
	@JavascriptInterface
	public void h5AudioPlayPrevious(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5AudioPlayPrevious", null);
			handler.complete();
		}
	}

	/**
	 * The seek target is in the unwrapped payload; the reply is empty and does not confirm the new
	 * position.
	 */
	@JavascriptInterface
	public void h5AudioSeekToTime(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AudioSeekToTime", msg);
			handler.complete();
		}
	}

	/**
	 * Current-item lookup: the listener gets null, and the handler waits in
	 * completeHandler_h5AudioCurrentPlayItem.
	 */
	@JavascriptInterface
	public void h5AudioCurrentPlayItem(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			this.setCompleteHandler_h5AudioCurrentPlayItem(handler);
			jsAndroidBridge.handler("h5AudioCurrentPlayItem", null);
		}
	}
	@JavascriptInterface
	public void h5PayforAli(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			// Here the handler is stored before the payload is unwrapped, unlike most deferred
			// calls, but it is still in place before the listener is told.
			this.setCompleteHandler_h5PayforAli(handler);
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5PayforAli", msg);
		}
	}
	/**
	 * Same order as h5PayforAli with its own slot, so both payment calls can be pending together.
	 */
	@JavascriptInterface
	public void h5PayforWx(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			this.setCompleteHandler_h5PayforWx(handler);
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5PayforWx", msg);
		}
	}

	/**
	 * Forwards with no payload and never touches the handler, so the page receives no reply from
	 * this call.
	 */
	@JavascriptInterface
	public void h5openxyindex(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5openxyindex", null);
		}
	}

	/**
	 * Same pattern as h5openxyindex: null payload, no completion from this class.
	 */
	@JavascriptInterface
	public void h5IntoStore(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5IntoStore", null);
		}
	}

	/**
	 * Forwards null and leaves the page's handler untouched.
	 */
	@JavascriptInterface
	public void h5UpdateVersion(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5UpdateVersion", null);
		}
	}

	/**
	 * Replies a fixed "1" without forwarding anything; like h5DeviceType it stays silent when no
	 * listener is attached.
	 */
	@JavascriptInterface
	public void h5ProductMode(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			handler.complete("1");
		}
	}

	/**
	 * 点击分享
	 *
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5ClickToShare(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Share taps are forwarded unwrapped, and the page gets an empty completion regardless.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ClickToShare", msg);
		}
		handler.complete();
	}

	/**
	 * h5获取用户信息
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5GetUserInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		// User info comes back later through completeHandler_h5GetUserInfo.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetUserInfo(handler);
			jsAndroidBridge.handler("h5GetUserInfo", msg);
		}
	}
	/**
	 * Forwards the close request and completes empty, listener or not.
	 */
	@JavascriptInterface
	public void h5CloseQuestionnaire(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5CloseQuestionnaire", msg);
		}
		handler.complete();
	}
	/**
	 * Read side of the subtype pair: the value arrives later through
	 * completeHandler_h5GetSelectedSubtype, while h5SaveSelectedSubtype answers at once.
	 */
	@JavascriptInterface
	public void h5GetSelectedSubtype(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetSelectedSubtype(handler);
			jsAndroidBridge.handler("h5GetSelectedSubtype", msg);
		}
	}
	/**
	 * The default week is delivered through its own slot once native code completes it.
	 */
	@JavascriptInterface
	public void h5GetDefaultWeek(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetDefaultWeek(handler);
			jsAndroidBridge.handler("h5GetDefaultWeek", msg);
		}
	}

	/**
	 * Parks the handler until native input is collected; a second request replaces the first.
	 */
	@JavascriptInterface
	public void h5GetInputMessage(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetInputMessage(handler);
			jsAndroidBridge.handler("h5GetInputMessage", msg);
		}
	}

	/**
	 * 回调  setCompleteHandler_h5UniversalPopup
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5UniversalPopup(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Generic popup whose result comes back through completeHandler_h5UniversalPopup.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5UniversalPopup(handler);
			jsAndroidBridge.handler("h5UniversalPopup", msg);
		}
	}

	/**
	 * Default people are returned later through completeHandler_h5GetDefaultPeople.
	 */
	@JavascriptInterface
	public void h5GetDefaultPeople(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetDefaultPeople(handler);
			jsAndroidBridge.handler("h5GetDefaultPeople", msg);
		}
	}

	/**
	 * Share info is supplied by native code later through completeHandler_nativeGetShareInfo.
	 */
	@JavascriptInterface
	public void nativeGetShareInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_nativeGetShareInfo(handler);
			jsAndroidBridge.handler("nativeGetShareInfo", msg);

		}
	}

	/**
	 * Hides the share button through the listener; the empty completion does not depend on the
	 * listener.
	 */
	@JavascriptInterface
	public void hiddenShareButton(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("hiddenShareButton", msg);

		}
		handler.complete();

	}

	/**
	 * Forwarded unwrapped; the page is released at once.
	 */
	@JavascriptInterface
	public void h5StopLeftDefalt(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5StopLeftDefalt", msg);
		}
		handler.complete();
	}

	/**
	 * Finish requests complete empty even when no listener is attached.
	 */
	@JavascriptInterface
	public void h5FinishActivity(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5FinishActivity", msg);
		}
		handler.complete();
	}

	/**
	 * Purchase success is passed on without any value going back.
	 */
	@JavascriptInterface
	public void h5ApproveBuySuccess(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ApproveBuySuccess", msg);
		}
		handler.complete();
	}

	/**
	 * The payment jump is forwarded; the page is not told how the payment ends.
	 */
	@JavascriptInterface
	public void h5gotoPay(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5gotoPay", msg);
		}
		handler.complete();
	}

	/**
	 * Punch completion is reported, followed by an immediate empty reply.
	 */
	@JavascriptInterface
	public void attPunchDone(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("attPunchDone", msg);
		}
		handler.complete();
	}

	/**
	 * Forwards the count event and completes empty regardless of a listener.
	 */
	@JavascriptInterface
	public void expAttCount(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("expAttCount", msg);
		}
		handler.complete();
	}

	/**
	 * Navigation request passed on; empty reply either way.
	 */
	@JavascriptInterface
	public void toMineAttHistory(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("toMineAttHistory", msg);
		}
		handler.complete();
	}

	/**
	 * 回调   setCompleteHandler_h5AlertDialog
	 * @param msg
	 * @param handler
	 * @throws JSONException
     */
	@JavascriptInterface
	public void h5AlertDialog(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Dialog result comes back through completeHandler_h5AlertDialog; h5AlertDialogWithNoShow
		// keeps a separate slot.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5AlertDialog(handler);
			jsAndroidBridge.handler("h5AlertDialog", msg);
		}
	}

	/**
	 * 回调
	 * setCompleteHandler_h5AlertSelectDialog
	 * @param msg
	 * @param handler
	 * @throws JSONException
     */
	@JavascriptInterface
	public void h5AlertSelectDialog(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Select-dialog choices arrive later through their own slot.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5AlertSelectDialog(handler);
			jsAndroidBridge.handler("h5AlertSelectDialog", msg);
		}
	}

	/**
	 * Share action forwarded unwrapped; the page gets no result.
	 */
	@JavascriptInterface
	public void h5ShareAction(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ShareAction", msg);
		}
		handler.complete();
	}

	/**
	 * Anchor count is reported to the listener; the reply is empty.
	 */
	@JavascriptInterface
	public void h5AnchorCount(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AnchorCount", msg);
		}
		handler.complete();
	}

	/**
	 * Scope check result is delivered later through completeHandler_isInAttendanceScope.
	 */
	@JavascriptInterface
	public void isInAttendanceScope(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_isInAttendanceScope(handler);
			jsAndroidBridge.handler("isInAttendanceScope", msg);
		}
	}

	/**
	 * Forwards and completes immediately.
	 */
	@JavascriptInterface
	public void correctFinish(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("correctFinish", msg);
		}
		handler.complete();
	}

	/**
	 * The listener toggles refreshing; the page is released with no value.
	 */
	@JavascriptInterface
	public void h5AllowRefresh(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AllowRefresh", msg);
		}
		handler.complete();
	}

	/**
	 * Title info is forwarded; the empty completion comes whether or not a listener applied it.
	 */
	@JavascriptInterface
	public void h5SetTitleInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SetTitleInfo", msg);
		}
		handler.complete();
	}

	/**
	 * Signals the end of a refresh; nothing returns to the page.
	 */
	@JavascriptInterface
	public void h5RefreshCompleted(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5RefreshCompleted", msg);
		}
		handler.complete();
	}

	/**
	 * Signals search completion with an immediate empty reply.
	 */
	@JavascriptInterface
	public void h5SearchDataCompleted(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SearchDataCompleted", msg);
		}
		handler.complete();
	}


	/**
	 * Study-person choice is returned later through completeHandler_h5ChooseStudyPersons.
	 */
	@JavascriptInterface
	public void h5ChooseStudyPersons(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5ChooseStudyPersons(handler);
			jsAndroidBridge.handler("h5ChooseStudyPersons", msg);
		}
	}

	/**
	 * Download request forwarded; the page is not told when the download finishes.
	 */
	@JavascriptInterface
	public void h5DownloadCourse(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5DownloadCourse", msg);
		}
		handler.complete();
	}

	/**
	 * Ignores the payload, forwards null and completes empty even without a listener.
	 */
	@JavascriptInterface
   public void h5GotoMyDownload(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5GotoMyDownload", null);
		}
		handler.complete();
	}

	/**
	 * Download status comes back later through completeHandler_h5CourseIsDownloaded.
	 */
	@JavascriptInterface
	public void h5CourseIsDownloaded(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5CourseIsDownloaded(handler);
			jsAndroidBridge.handler("h5CourseIsDownloaded", msg);
		}
	}

	/**
	 * Null payload forwarded; the empty completion is outside the listener check.
	 */
	@JavascriptInterface
   public void h5GotoCreateEnterprise(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5GotoCreateEnterprise", null);
		}
		handler.complete();
	}

	/**
	 * Completes only inside the listener check, so with no listener the page gets no reply.
	 */
	@JavascriptInterface
	public void h5goCollageInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5goCollageInfo", msg);
			handler.complete();
		}
	}


	/**
	 * Share-view result returns through completeHandler_h5ShowShareView.
	 */
	@JavascriptInterface
	public void h5ShowShareView(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5ShowShareView(handler);
			jsAndroidBridge.handler("h5ShowShareView", msg);
		}
	}

	/**
	 * Community sharing has its own slot, separate from h5ShowShareView.
	 */
	@JavascriptInterface
	public void h5ShowCommunityShareView(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5ShowCommunityShareView(handler);
			jsAndroidBridge.handler("h5ShowCommunityShareView", msg);
		}
	}

	/**
	 * Stores into the h5ShowShareView slot, not a slot of its own, so
	 * getCompleteHandler_h5ShowShareView returns whichever of the two share calls ran last.
	 */
	@JavascriptInterface
	public void h5ShowinforFlowShareView(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5ShowShareView(handler);
			jsAndroidBridge.handler("h5ShowinforFlowShareView", msg);
		}
	}

	/**
	 * Forwarded unwrapped; the empty completion is sent only when a listener exists.
	 */
	@JavascriptInterface
	public void h5OpenArticleDetailVC(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5OpenArticleDetailVC", msg);
			handler.complete();
		}
	}

	/**
	 * Same pattern as h5OpenArticleDetailVC for share-link details.
	 */
	@JavascriptInterface
	public void h5OpenShareLinkDetails(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5OpenShareLinkDetails", msg);
			handler.complete();
		}
	}
	/**
	 * Forwards the details request and completes empty inside the listener check.
	 */
	@JavascriptInterface
	public void h5LookCoSignerApproveDetails(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5LookCoSignerApproveDetails", msg);
			handler.complete();
		}
	}

	/**
	 * Video detail opening, completed empty only with a listener attached.
	 */
	@JavascriptInterface
	public void h5OpenVideoDetailVC(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5OpenVideoDetailVC", msg);
			handler.complete();
		}
	}

	/**
	 * Recommendation info forwarded; the reply carries no value.
	 */
	@JavascriptInterface
	public void h5goRecommendInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5goRecommendInfo", msg);
			handler.complete();
		}
	}

	/**
	 * Ignores the payload and forwards null before completing.
	 */
	@JavascriptInterface
	public void h5OpenMoreAttentionVC(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("h5OpenMoreAttentionVC", null);
			handler.complete();
		}
	}

	/**
	 * Payment success is signalled with a null payload; the page gets an empty reply only when a
	 * listener is present.
	 */
	@JavascriptInterface
	public void collegePaySuccess(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			jsAndroidBridge.handler("collegePaySuccess", null);
			handler.complete();
		}
	}

	/**
	 * Unlike collegePaySuccess, this one passes the unwrapped payload on.
	 */
	@JavascriptInterface
	public void buyCollegeVipSuccess(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("buyCollegeVipSuccess", msg);
			handler.complete();
		}
	}
	/**
	 * Video taps are forwarded and completed empty inside the listener check.
	 */
	@JavascriptInterface
	public void h5ClickVideo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ClickVideo", msg);
			handler.complete();
		}
	}

	/**
	 * Phone-number taps go to the listener; the page learns nothing of the outcome.
	 */
	@JavascriptInterface
	public void h5ClickTel(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ClickTel", msg);
			handler.complete();
		}
	}

	/**
	 * Business info taps are forwarded with an empty reply.
	 */
	@JavascriptInterface
	public void h5ClickBusinessAboutInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ClickBusinessAboutInfo", msg);
			handler.complete();
		}
	}

	/**
	 * Product list request forwarded; completion only with a listener.
	 */
	@JavascriptInterface
	public void h5ShowBusinessProductList(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ShowBusinessProductList", msg);
			handler.complete();
		}
	}

	/**
	 * Tells the listener to refresh after a reply was added.
	 */
	@JavascriptInterface
	public void h5AddReplyRefreshDetails(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AddReplyRefreshDetails", msg);
			handler.complete();
		}
	}
	/**
	 * Certification taps are forwarded and completed empty.
	 */
	@JavascriptInterface
	public void h5ClickCompanyCertify(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ClickCompanyCertify", msg);
			handler.complete();
		}
	}
	/**
	 * Reading progress is forwarded; no value comes back.
	 */
	@JavascriptInterface
	public void h5RefreshEbookProgress(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5RefreshEbookProgress", msg);
            handler.complete();
        }
	}

    /**
     * Play time is passed to the listener; the reply is empty and sent only with a listener.
     */
    @JavascriptInterface
    public void h5VideoPlayTime(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5VideoPlayTime", msg);
            handler.complete();
        }
    }
    /**
     * The badge number travels in the unwrapped payload; the page gets an empty completion.
     */
    @JavascriptInterface
    public void h5SetRightRedPointNumber(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5SetRightRedPointNumber", msg);
            handler.complete();
        }
    }
    /**
     * Page-open requests go to the listener, which decides the target from the payload.
     */
    @JavascriptInterface
    public void h5OpenAppPage(JSONObject msg,CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5OpenAppPage", msg);
            handler.complete();
        }
    }

    /**
     * Follow actions are forwarded and completed empty.
     */
    @JavascriptInterface
    public void h5AttentionAction(JSONObject msg,CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5AttentionAction", msg);
            handler.complete();
        }
    }

	/**
	 * Link parameters are returned later through completeHandler_h5getMobLinkParams.
	 */
	@JavascriptInterface
	public void h5getMobLinkParams(JSONObject msg,CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5getMobLinkParams(handler);
			jsAndroidBridge.handler("h5getMobLinkParams", msg);
		}
	}

	/**
	 * Chat start forwarded, completed empty inside the listener check.
	 */
	@JavascriptInterface
	public void h5StartChat(JSONObject msg,CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5StartChat", msg);
			handler.complete();
		}
	}
	/**
	 * Course play time is supplied later through completeHandler_h5GetCoursePlayTime.
	 */
	@JavascriptInterface
	public void h5GetCoursePlayTime(JSONObject msg,CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetCoursePlayTime(handler);
			jsAndroidBridge.handler("h5GetCoursePlayTime", msg);
		}
	}

	/**
	 * Holds the latest h5GetCoursePlayTime caller.
	 */
	private CompletionHandler completeHandler_h5GetCoursePlayTime;

	public CompletionHandler getCompleteHandler_h5GetCoursePlayTime() {
		return completeHandler_h5GetCoursePlayTime;
	}

	public void setCompleteHandler_h5GetCoursePlayTime(CompletionHandler completeHandler_h5GetCoursePlayTime) {
		this.completeHandler_h5GetCoursePlayTime = completeHandler_h5GetCoursePlayTime;
	}

	/**
	 * Filled by isInAttendanceScope; the getter returns it without clearing it.
	 */
	private CompletionHandler completeHandler_isInAttendanceScope;

	public CompletionHandler getCompleteHandler_isInAttendanceScope() {
		return completeHandler_isInAttendanceScope;
	}

	public void setCompleteHandler_isInAttendanceScope(CompletionHandler completeHandler_isInAttendanceScope) {
		this.completeHandler_isInAttendanceScope = completeHandler_isInAttendanceScope;
	}

	/**
	 * Unwraps the page's payload: a parameter key wins over msg, and either must hold a JSON
	 * object. For example {"parameter":{"id":7},"msg":{}} yields {"id":7}, while {"msg":"text"}
	 * fails getJSONObject and the original object comes back. A null input gives null.
	 */
	private JSONObject getrealJsonObject(JSONObject msg) {
		if (msg != null) {
			try {
				// Logs each non-null raw payload under the tag ddjsbridge-android before
				// unwrapping, so the log shows what the page actually sent.
				Logger.logDebug("ddjsbridge-android", msg.toString());
				// has is checked first because getJSONObject throws for a missing key; the catch
				// then covers only values that are present but not objects.
				if (msg.has("parameter")) {
					return msg.getJSONObject("parameter");
				} else if (msg.has("msg")) {
					return msg.getJSONObject("msg");
				}
			} catch (JSONException e) {
			}
			// Reached when neither key is present or the matching value is not an object; the
			// wrapper is then passed on unchanged.
			return msg;
		}
		// Callers forward this null as the payload; only the network-style methods and the three
		// preference methods check for it.
		return null;
	}

	/**
	 * Streams replies without a listener: interim values go out through setProgressData, which
	 * keeps the page's call open, and complete("") closes it when the timer ends.
	 */
	@JavascriptInterface
	public void callProgress(JSONObject msg, final CompletionHandler handler) throws JSONException {
		// 11 seconds in total at a 1-second interval. CountDownTimer fires its first tick right
		// after start(), so the page sees about one value per second counting down from 10 before
		// onFinish.
		new CountDownTimer(11 * 1000, 1000) {
			// Per-timer counter; the post-decrement sends the value before it drops, so the first
			// tick sends "10", the next "9", and so on.
			int count = 10;

			@Override
			public void onTick(long millisUntilFinished) {
				handler.setProgressData(count-- + "");
			}

			@Override
			public void onFinish() {
				// The empty-string result ends the call after the last tick.
				handler.complete("");
			}
		}.start();
	}

	/**
	 * Returns null until setJsAndroidBridge has run; entry points check this same field before
	 * forwarding.
	 */
	public JsAndroidBridge getJsAndroidBridge() {
		return jsAndroidBridge;
	}

	/**
	 * Attaching the listener switches nearly all entry points from doing nothing to forwarding.
	 * Passing null turns them off again, leaving any parked handlers in their slots.
	 */
	public void setJsAndroidBridge(JsAndroidBridge jsAndroidBridge) {
		this.jsAndroidBridge = jsAndroidBridge;
	}

	/**
	 * The single receiver for every forwarded action. Only one listener can be attached at a time,
	 * so setting a new one replaces the old one for all actions.
	 */
	private JsAndroidBridge jsAndroidBridge;

	/**
	 * Implemented on the native side; it receives the action name exactly as written in each entry
	 * point, plus the unwrapped payload or null.
	 */
	public interface JsAndroidBridge {
		public void handler(String action, JSONObject jsonObject);
	}

	/**
	 * 获取json字符串
	 *
	 * @param jsonObject
	 * @param name
	 * @return
	 */
	public String getJsonString(JSONObject jsonObject, String name) {
		// Returns "" rather than null for a missing key or a JSON null, so callers such as
		// saveHtmlJsondata can pass the result straight to preferences.
		String str = "";
		// isNull is true both when the key is absent and when it maps to JSON null, so both cases
		// return "".
		if (jsonObject.isNull(name)) {
			return str;
		}
		try {
			// getString turns non-string values into text, so true comes back as "true" and 12 as
			// "12".
			str = jsonObject.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	//getLinkMan
	private CompletionHandler completeHandler_getLinkMan;

	public CompletionHandler getCompleteHandler_getLinkMan() {
		return completeHandler_getLinkMan;
	}

	public void setCompleteHandler_getLinkMan(CompletionHandler completeHandler_getLinkMan) {
		this.completeHandler_getLinkMan = completeHandler_getLinkMan;
	}

	private CompletionHandler completeHandler_getwork;

	/**
	 * Pending handlers of the network-style calls, keyed by the h5_networkid sent in args. It is
	 * created on the first add, so it stays null until the first such call.
	 */
	private SparseArray<CompletionHandler> completeHandler_h5getworks;

	/**
	 * Returns null when the array was never created, is empty, or has no entry for id; a response
	 * whose id was already removed therefore finds nothing.
	 */
	public CompletionHandler getCompleteHandler_getwork(int id) {
		if (completeHandler_h5getworks == null || completeHandler_h5getworks.size() <= 0) {
			return null;
		}
		return completeHandler_h5getworks.get(id);
	}

	/**
	 * Public, but inside this class it is called only from the network-style methods, each with a
	 * fresh counter value; put replaces any handler already stored under the same id.
	 */
	public void addCompleteHandler_getwork(CompletionHandler completeHandler, int id) {
		if (completeHandler_h5getworks == null) {
			completeHandler_h5getworks = new SparseArray<CompletionHandler>();
		}
		completeHandler_h5getworks.put(id, completeHandler);
	}

	/**
	 * Removing an absent id, or calling this before any add, changes nothing.
	 */
	public void removeCompleteHandler_getwork(int id) {
		if (completeHandler_h5getworks == null || completeHandler_h5getworks.size() <= 0) {
			return ;
		}
		completeHandler_h5getworks.remove(id);
	}

	//chooseSomeone
	private CompletionHandler completeHandler_chooseSomeone;

	/**
	 * Returns the most recent chooseSomeone handler, or null if the page has not made that call;
	 * reading leaves the handler in place.
	 */
	public CompletionHandler getCompleteHandler_chooseSomeone() {
		return completeHandler_chooseSomeone;
	}

	public void setCompleteHandler_chooseSomeone(CompletionHandler completeHandler_chooseSomeone) {
		this.completeHandler_chooseSomeone = completeHandler_chooseSomeone;
	}

	private CompletionHandler completeHandler_chooseManyPersons;

	/**
	 * Read side for chooseManyPersons; the public setter also lets native code clear the slot
	 * after completing it.
	 */
	public CompletionHandler getCompleteHandler_chooseManyPersons() {
		return completeHandler_chooseManyPersons;
	}

	public void setCompleteHandler_chooseManyPersons(CompletionHandler completeHandler_chooseManyPersons) {
		this.completeHandler_chooseManyPersons = completeHandler_chooseManyPersons;
	}

	//takePictures
	private CompletionHandler completeHandler_takePictures;

	/**
	 * Latest takePictures caller; a newer call from the page replaces it.
	 */
	public CompletionHandler getCompleteHandler_takePictures() {
		return completeHandler_takePictures;
	}

	public void setCompleteHandler_takePictures(CompletionHandler completeHandler_takePictures) {
		this.completeHandler_takePictures = completeHandler_takePictures;
	}

	//obtainUserUid
	private CompletionHandler completeHandler_obtainUserUid;

	/**
	 * Waiting handler for obtainUserUid, null until that call has run with a listener.
	 */
	public CompletionHandler getCompleteHandler_obtainUserUid() {
		return completeHandler_obtainUserUid;
	}

	public void setCompleteHandler_obtainUserUid(CompletionHandler completeHandler_obtainUserUid) {
		this.completeHandler_obtainUserUid = completeHandler_obtainUserUid;
	}

	//uploadFile
	private CompletionHandler completeHandler_uploadFile;

	/**
	 * Public read access for a slot whose setter below is private, so outside code can fetch the
	 * handler but not replace it.
	 */
	public CompletionHandler getCompleteHandler_uploadFile() {
		return completeHandler_uploadFile;
	}

	/**
	 * Private, so uploadFile is the only writer of this slot.
	 */
	private void setCompleteHandler_uploadFile(CompletionHandler completeHandler_uploadFile) {
		this.completeHandler_uploadFile = completeHandler_uploadFile;
	}

	//showRecordView
	private CompletionHandler completeHandler_recordView;

	/**
	 * Private writer used only by showRecordView; note the field and getter are named recordView.
	 */
	private void setCompleteHandler_showRecordView(CompletionHandler completeHandler_recordView) {
		this.completeHandler_recordView = completeHandler_recordView;
	}

	/**
	 * Public read side for showRecordView's handler.
	 */
	public CompletionHandler getCompleteHandler_recordView() {
		return completeHandler_recordView;
	}

	//h5playAudio
	private CompletionHandler completeHandler_h5playAudio;

	/**
	 * Read access for h5playAudio's handler; its setter is private.
	 */
	public CompletionHandler getCompleteHandler_h5playAudio() {
		return completeHandler_h5playAudio;
	}

	/**
	 * Only h5playAudio writes this slot.
	 */
	private void setCompleteHandler_h5playAudio(CompletionHandler completeHandler_h5playAudio) {
		this.completeHandler_h5playAudio = completeHandler_h5playAudio;
	}

	//h5createAppreveParams
	private CompletionHandler completeHandler_h5createAppreveParams;

	/**
	 * Waiting handler for h5createAppreveParams.
	 */
	public CompletionHandler getCompleteHandler_h5createAppreveParams() {
		return completeHandler_h5createAppreveParams;
	}

	public void setCompleteHandler_h5createAppreveParams(CompletionHandler completeHandler_h5createAppreveParams) {
		this.completeHandler_h5createAppreveParams = completeHandler_h5createAppreveParams;
	}

	public static final int CC_RESULT = 10;

	//h5GetTimeSingle
	private CompletionHandler completeHandler_h5GetTimeSingle;

	/**
	 * Latest single-time caller, kept apart from the time-range slot.
	 */
	public CompletionHandler getCompleteHandler_h5GetTimeSingle() {
		return completeHandler_h5GetTimeSingle;
	}

	public void setCompleteHandler_h5GetTimeSingle(CompletionHandler completeHandler_h5GetTimeSingle) {
		this.completeHandler_h5GetTimeSingle = completeHandler_h5GetTimeSingle;
	}

	//h5SelectMapLocation
	private CompletionHandler completeHandler_h5SelectMapLocation;

	/**
	 * Waiting handler for h5SelectMapLocation.
	 */
	public CompletionHandler getCompleteHandler_h5SelectMapLocation() {
		return completeHandler_h5SelectMapLocation;
	}

	public void setCompleteHandler_h5SelectMapLocation(CompletionHandler completeHandler_h5SelectMapLocation) {
		this.completeHandler_h5SelectMapLocation = completeHandler_h5SelectMapLocation;
	}

	//h5SelectBottomDialog
	private CompletionHandler completeHandler_h5SelectBottomDialog;

	/**
	 * Waiting handler for h5SelectBottomDialog.
	 */
	public CompletionHandler getCompleteHandler_h5SelectBottomDialog() {
		return completeHandler_h5SelectBottomDialog;
	}

	public void setCompleteHandler_h5SelectBottomDialog(CompletionHandler completeHandler_h5SelectBottomDialog) {
		this.completeHandler_h5SelectBottomDialog = completeHandler_h5SelectBottomDialog;
	}

	//h5SelectColleagues
	private CompletionHandler completeHandler_h5SelectColleagues;

	/**
	 * Latest colleague-picker caller.
	 */
	public CompletionHandler getCompleteHandler_h5SelectColleagues() {
		return completeHandler_h5SelectColleagues;
	}

	public void setCompleteHandler_h5SelectColleagues(CompletionHandler completeHandler_h5SelectColleagues) {
		this.completeHandler_h5SelectColleagues = completeHandler_h5SelectColleagues;
	}

	//h5SelectCoSSigner
	private CompletionHandler completeHandler_h5SelectCoSSigner;

	/**
	 * Latest caller of h5SelectCoSSigner.
	 */
	public CompletionHandler getCompleteHandler_h5SelectCoSSigner() {
		return completeHandler_h5SelectCoSSigner;
	}

	public void setCompleteHandler_h5SelectCoSSigner(CompletionHandler completeHandler_h5SelectCoSSigner) {
		this.completeHandler_h5SelectCoSSigner = completeHandler_h5SelectCoSSigner;
	}

	//h5SelectApproverFromPromoter
	private CompletionHandler completeHandler_h5SelectApproverFromPromoter;

	/**
	 * Handler for approver selection from the promoter flow.
	 */
	public CompletionHandler getCompleteHandler_h5SelectApproverFromPromoter() {
		return completeHandler_h5SelectApproverFromPromoter;
	}

	public void setCompleteHandler_h5SelectApproverFromPromoter(CompletionHandler completeHandler_h5SelectApproverFromPromoter) {
		this.completeHandler_h5SelectApproverFromPromoter = completeHandler_h5SelectApproverFromPromoter;
	}

	//h5SelectDepartment
	private CompletionHandler completeHandler_h5SelectDepartment;

	/**
	 * Latest department-picker caller.
	 */
	public CompletionHandler getCompleteHandler_h5SelectDepartment() {
		return completeHandler_h5SelectDepartment;
	}

	public void setCompleteHandler_h5SelectDepartment(CompletionHandler completeHandler_h5SelectDepartment) {
		this.completeHandler_h5SelectDepartment = completeHandler_h5SelectDepartment;
	}

	//h5GetTimeStartEnd
	private CompletionHandler completeHandler_h5GetTimeStartEnd;

	/**
	 * Latest time-range caller.
	 */
	public CompletionHandler getCompleteHandler_h5GetTimeStartEnd() {
		return completeHandler_h5GetTimeStartEnd;
	}

	public void setCompleteHandler_h5GetTimeStartEnd(CompletionHandler completeHandler_h5GetTimeStartEnd) {
		this.completeHandler_h5GetTimeStartEnd = completeHandler_h5GetTimeStartEnd;
	}

	//h5AudioProgress
	private CompletionHandler completeHandler_h5AudioProgress;

	/**
	 * Waiting handler for h5AudioProgress; that call forwards no payload.
	 */
	public CompletionHandler getCompleteHandler_h5AudioProgress() {
		return completeHandler_h5AudioProgress;
	}

	public void setCompleteHandler_h5AudioProgress(CompletionHandler completeHandler_h5AudioProgress) {
		this.completeHandler_h5AudioProgress = completeHandler_h5AudioProgress;
	}

	//h5AudioCurrentPlayItem
	private CompletionHandler completeHandler_h5AudioCurrentPlayItem;

	/**
	 * Waiting handler for h5AudioCurrentPlayItem.
	 */
	public CompletionHandler getCompleteHandler_h5AudioCurrentPlayItem() {
		return completeHandler_h5AudioCurrentPlayItem;
	}

	public void setCompleteHandler_h5AudioCurrentPlayItem(CompletionHandler completeHandler_h5AudioCurrentPlayItem) {
		this.completeHandler_h5AudioCurrentPlayItem = completeHandler_h5AudioCurrentPlayItem;
	}

	//h5PayforAli
	private CompletionHandler completeHandler_h5PayforAli;

	/**
	 * Latest h5PayforAli caller; a second payment call replaces it.
	 */
	public CompletionHandler getCompleteHandler_h5PayforAli() {
		return completeHandler_h5PayforAli;
	}

	public void setCompleteHandler_h5PayforAli(CompletionHandler completeHandler_h5PayforAli) {
		this.completeHandler_h5PayforAli = completeHandler_h5PayforAli;
	}

	//h5PayforWx
	private CompletionHandler completeHandler_h5PayforWx;

	/**
	 * Latest h5PayforWx caller, kept apart from the Alipay slot.
	 */
	public CompletionHandler getCompleteHandler_h5PayforWx() {
		return completeHandler_h5PayforWx;
	}

	public void setCompleteHandler_h5PayforWx(CompletionHandler completeHandler_h5PayforWx) {
		this.completeHandler_h5PayforWx = completeHandler_h5PayforWx;
	}

	//h5RevocationDialog
	private CompletionHandler completeHandler_h5RevocationDialog;

	/**
	 * Filled by h5revocationDialog despite the different capitalisation.
	 */
	public CompletionHandler getCompleteHandler_h5RevocationDialog() {
		return completeHandler_h5RevocationDialog;
	}

	public void setCompleteHandler_h5RevocationDialog(CompletionHandler completeHandler_h5RevocationDialog) {
		this.completeHandler_h5RevocationDialog = completeHandler_h5RevocationDialog;
	}

	//h5RevocationTransferDialog
	private CompletionHandler completeHandler_h5RevocationTransferDialog;

	/**
	 * Waiting handler for h5RevocationTransferDialog.
	 */
	public CompletionHandler getCompleteHandler_h5RevocationTransferDialog() {
		return completeHandler_h5RevocationTransferDialog;
	}

	public void setCompleteHandler_h5RevocationTransferDialog(CompletionHandler completeHandler_h5RevocationTransferDialog) {
		this.completeHandler_h5RevocationTransferDialog = completeHandler_h5RevocationTransferDialog;
	}

	//h5NetworkType
	private CompletionHandler completeHandler_h5NetworkType;

	/**
	 * Filled by h5NetworkType, which sends no payload to the listener.
	 */
	public CompletionHandler getCompleteHandler_h5NetworkType() {
		return completeHandler_h5NetworkType;
	}

	public void setCompleteHandler_h5NetworkType(CompletionHandler completeHandler_h5NetworkType) {
		this.completeHandler_h5NetworkType = completeHandler_h5NetworkType;
	}

	//h5XYGetPlayAudioInfo
	private CompletionHandler completeHandler_h5XYGetPlayAudioInfo;

	/**
	 * Filled by h5XYGetPlayAudioInfo.
	 */
	public CompletionHandler getCompleteHandler_h5XYGetPlayAudioInfo() {
		return completeHandler_h5XYGetPlayAudioInfo;
	}

	public void setCompleteHandler_h5XYGetPlayAudioInfo(CompletionHandler completeHandler_h5XYGetPlayAudioInfo) {
		this.completeHandler_h5XYGetPlayAudioInfo = completeHandler_h5XYGetPlayAudioInfo;
	}

	//h5GetUserInfo
	private CompletionHandler completeHandler_h5GetUserInfo;

	/**
	 * Latest h5GetUserInfo caller.
	 */
	public CompletionHandler getCompleteHandler_h5GetUserInfo() {
		return completeHandler_h5GetUserInfo;
	}

	public void setCompleteHandler_h5GetUserInfo(CompletionHandler completeHandler_h5GetUserInfo) {
		this.completeHandler_h5GetUserInfo = completeHandler_h5GetUserInfo;
	}


	//h5GetSelectedSubtype
	private CompletionHandler completeHandler_h5GetSelectedSubtype;

	/**
	 * Read side for h5GetSelectedSubtype.
	 */
	public CompletionHandler getCompleteHandler_h5GetSelectedSubtype() {
		return completeHandler_h5GetSelectedSubtype;
	}

	public void setCompleteHandler_h5GetSelectedSubtype(CompletionHandler completeHandler_h5GetSelectedSubtype) {
		this.completeHandler_h5GetSelectedSubtype = completeHandler_h5GetSelectedSubtype;
	}


	//h5GetDefaultWeek
	private CompletionHandler completeHandler_h5GetDefaultWeek;

	/**
	 * Waiting handler for h5GetDefaultWeek.
	 */
	public CompletionHandler getCompleteHandler_h5GetDefaultWeek() {
		return completeHandler_h5GetDefaultWeek;
	}

	public void setCompleteHandler_h5GetDefaultWeek(CompletionHandler completeHandler_h5GetDefaultWeek) {
		this.completeHandler_h5GetDefaultWeek = completeHandler_h5GetDefaultWeek;
	}

	//h5GetInputMessage
	private CompletionHandler completeHandler_h5GetInputMessage;

	/**
	 * Waiting handler for h5GetInputMessage.
	 */
	public CompletionHandler getCompleteHandler_h5GetInputMessage() {
		return completeHandler_h5GetInputMessage;
	}

	public void setCompleteHandler_h5GetInputMessage(CompletionHandler completeHandler_h5GetInputMessage) {
		this.completeHandler_h5GetInputMessage = completeHandler_h5GetInputMessage;
	}


	//h5UniversalPopup
	private CompletionHandler completeHandler_h5UniversalPopup;

	/**
	 * Latest h5UniversalPopup caller.
	 */
	public CompletionHandler getCompleteHandler_h5UniversalPopup() {
		return completeHandler_h5UniversalPopup;
	}

	public void setCompleteHandler_h5UniversalPopup(CompletionHandler completeHandler_h5UniversalPopup) {
		this.completeHandler_h5UniversalPopup = completeHandler_h5UniversalPopup;
	}

	//h5GetDefaultPeople
	private CompletionHandler completeHandler_h5GetDefaultPeople;

	/**
	 * Waiting handler for h5GetDefaultPeople.
	 */
	public CompletionHandler getCompleteHandler_h5GetDefaultPeople() {
		return completeHandler_h5GetDefaultPeople;
	}

	public void setCompleteHandler_h5GetDefaultPeople(CompletionHandler completeHandler_h5GetDefaultPeople) {
		this.completeHandler_h5GetDefaultPeople = completeHandler_h5GetDefaultPeople;
	}

	/**
	 * Filled by nativeGetShareInfo higher up in the class.
	 */
	private CompletionHandler completeHandler_nativeGetShareInfo;

	public CompletionHandler getCompleteHandler_nativeGetShareInfo() {
		return completeHandler_nativeGetShareInfo;
	}

	public void setCompleteHandler_nativeGetShareInfo(CompletionHandler completeHandler_nativeGetShareInfo) {
		this.completeHandler_nativeGetShareInfo = completeHandler_nativeGetShareInfo;
	}

	//h5GetDefaultInfo
	@JavascriptInterface
	public void h5GetDefaultInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Default info arrives later through completeHandler_h5GetDefaultInfo.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetDefaultInfo(handler);
			jsAndroidBridge.handler("h5GetDefaultInfo", msg);
		}
	}

	/**
	 * Latest h5GetDefaultInfo caller.
	 */
	private CompletionHandler completeHandler_h5GetDefaultInfo;

	public CompletionHandler getCompleteHandler_h5GetDefaultInfo() {
		return completeHandler_h5GetDefaultInfo;
	}

	public void setCompleteHandler_h5GetDefaultInfo(CompletionHandler completeHandler_h5GetDefaultInfo) {
		this.completeHandler_h5GetDefaultInfo = completeHandler_h5GetDefaultInfo;
	}

	//h5GetLocationInfo
	@JavascriptInterface
	public void h5GetLocationInfo(JSONObject msg, CompletionHandler handler) throws JSONException {//获取地址
		// The address result is returned later through completeHandler_h5GetLocationInfo.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetLocationInfo(handler);
			jsAndroidBridge.handler("h5GetLocationInfo", msg);
		}
	}

	private CompletionHandler completeHandler_h5GetLocationInfo;

	public CompletionHandler getCompleteHandler_h5GetLocationInfo() {
		return completeHandler_h5GetLocationInfo;
	}

	public void setCompleteHandler_h5GetLocationInfo(CompletionHandler completeHandler_h5GetLocationInfo) {
		this.completeHandler_h5GetLocationInfo = completeHandler_h5GetLocationInfo;
	}

	//h5chooseAllUsers
	@JavascriptInterface
	public void h5chooseAllUsers(JSONObject msg, CompletionHandler handler) throws JSONException {//从联系人中选择全员
		// All-users selection returns through its own slot once native code completes it.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5chooseAllUsers(handler);
			jsAndroidBridge.handler("h5chooseAllUsers", msg);
		}
	}

	private CompletionHandler completeHandler_h5chooseAllUsers;

	public CompletionHandler getCompleteHandler_h5chooseAllUsers() {
		return completeHandler_h5chooseAllUsers;
	}

	public void setCompleteHandler_h5chooseAllUsers(CompletionHandler completeHandler_h5chooseAllUsers) {
		this.completeHandler_h5chooseAllUsers = completeHandler_h5chooseAllUsers;
	}

	/**
	 * Despite asking for a list, this call completes empty at once; any list has to reach the page
	 * some other way.
	 */
	@JavascriptInterface
	public void h5GetUserList(JSONObject msg, CompletionHandler handler) throws JSONException {//获取用户列表
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5GetUserList", msg);
		}
		handler.complete();
	}

	/**
	 * Forwarded unwrapped, with an immediate empty completion.
	 */
	@JavascriptInterface
	public void h5ConnectCustomer(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ConnectCustomer", msg);
		}
		handler.complete();
	}

	/**
	 * Friend requests are passed on; the page gets no result.
	 */
	@JavascriptInterface
	public void h5AddFriend(JSONObject msg, CompletionHandler handler) throws JSONException {//添加好友
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AddFriend", msg);
		}
		handler.complete();
	}

	/**
	 * The location preview is opened by the listener; the reply is empty.
	 */
	@JavascriptInterface
	public void h5PreviewLocation(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5PreviewLocation", msg);
		}
		handler.complete();
	}

	/**
	 * Menu display forwarded, completed regardless of a listener.
	 */
	@JavascriptInterface
	public void showMenuList(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("showMenuList", msg);
		}
		handler.complete();
	}


	//发送文件到服务器
	@JavascriptInterface
	public void h5sendFilesToServer(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Upload results come back later through completeHandler_h5sendFilesToServer.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5sendFilesToServer(handler);
			jsAndroidBridge.handler("h5sendFilesToServer", msg);
		}
	}


	/**
	 * Unlike chooseManyPersons, nothing is parked; the page is released right away.
	 */
	@JavascriptInterface
	public void checkManyPersons(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("checkManyPersons", msg);
		}
		handler.complete();
	}

	/**
	 * Forwards the delay approval and completes empty.
	 */
	@JavascriptInterface
	public void h5SendTaskDelayApprove(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SendTaskDelayApprove", msg);
		}
		handler.complete();
	}

	/**
	 * Latest h5sendFilesToServer caller.
	 */
	private CompletionHandler completeHandler_h5sendFilesToServer;

	public CompletionHandler getCompleteHandler_h5sendFilesToServer() {
		return completeHandler_h5sendFilesToServer;
	}

	public void setCompleteHandler_h5sendFilesToServer(CompletionHandler completeHandler_h5sendFilesToServer) {
		this.completeHandler_h5sendFilesToServer = completeHandler_h5sendFilesToServer;
	}

	//加密h5请求参数
	@JavascriptInterface
	public void h5NetReqParamsEncrypt(JSONObject msg, CompletionHandler handler) throws JSONException {
		// The encrypted parameters are returned later through
		// completeHandler_h5NetReqParamsEncrypt, not through the id-keyed array used for requests.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5NetReqParamsEncrypt(handler);
			jsAndroidBridge.handler("h5NetReqParamsEncrypt", msg);
		}
	}

	private CompletionHandler completeHandler_h5NetReqParamsEncrypt;

	public CompletionHandler getCompleteHandler_h5NetReqParamsEncrypt() {
		return completeHandler_h5NetReqParamsEncrypt;
	}

	public void setCompleteHandler_h5NetReqParamsEncrypt(CompletionHandler completeHandler_h5NetReqParamsEncrypt) {
		this.completeHandler_h5NetReqParamsEncrypt = completeHandler_h5NetReqParamsEncrypt;
	}

	@JavascriptInterface
	public void h5SendMsgToApp(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Messages that expect a reply park their handler in completeHandler_h5SendMsgToApp.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5SendMsgToApp(handler);
			jsAndroidBridge.handler("h5SendMsgToApp", msg);
		}
	}

	private CompletionHandler completeHandler_h5SendMsgToApp;

	public CompletionHandler getCompleteHandler_h5SendMsgToApp() {
		return completeHandler_h5SendMsgToApp;
	}

	public void setCompleteHandler_h5SendMsgToApp(CompletionHandler completeHandler_h5SendMsgToApp) {
		this.completeHandler_h5SendMsgToApp = completeHandler_h5SendMsgToApp;
	}

	/**
	 * Scope preview forwarded with an immediate empty reply.
	 */
	@JavascriptInterface
	public void previewAttendanceScope(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("previewAttendanceScope", msg);
		}
		handler.complete();
	}

	/**
	 * Comment dialog request forwarded; the page gets no result.
	 */
	@JavascriptInterface
	public void h5AppCommentDialog(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AppCommentDialog", msg);
		}
		handler.complete();
	}

	/**
	 * The item position is passed on; the completion carries nothing.
	 */
	@JavascriptInterface
	public void h5ListItemPosition(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ListItemPosition", msg);
		}
		handler.complete();
	}

	/**
	 * Follow-up end forwarded and completed empty.
	 */
	@JavascriptInterface
	public void h5CustomerFollowEnd(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5CustomerFollowEnd", msg);
		}
		handler.complete();
	}

	/**
	 * Group creation request forwarded; empty reply regardless of a listener.
	 */
	@JavascriptInterface
	public void h5AddNewAttendanceGroup(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AddNewAttendanceGroup", msg);
		}
		handler.complete();
	}


	/**
	 * 选择PC考勤类型 回调
	 *
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5AttendanceSelectPCTimes(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Private setter below, so this is the only way the slot is filled; native code reads it
		// through the public getter.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5AttendanceSelectPCTimes(handler);
			jsAndroidBridge.handler("h5AttendanceSelectPCTimes", msg);

		}
	}

	private CompletionHandler completeHandler_h5AttendanceSelectPCTimes;

	public CompletionHandler getCompleteHandler_h5AttendanceSelectPCTimes() {
		return completeHandler_h5AttendanceSelectPCTimes;
	}

	/**
	 * Private writer used only by h5AttendanceSelectPCTimes.
	 */
	private void setCompleteHandler_h5AttendanceSelectPCTimes(CompletionHandler completeHandler_h5AttendanceSelectPCTimes) {
		this.completeHandler_h5AttendanceSelectPCTimes = completeHandler_h5AttendanceSelectPCTimes;
	}


	/**
	 * 选择多个人 回调
	 *
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5AttendanceSelectMultiPerson(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Another multi-person picker with its own slot, separate from chooseManyPersons and
		// h5chosenManyPeople.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5AttendanceSelectMultiPerson(handler);
			jsAndroidBridge.handler("h5AttendanceSelectMultiPerson", msg);

		}
	}

	private CompletionHandler completeHandler_h5AttendanceSelectMultiPerson;

	public CompletionHandler getCompleteHandler_h5AttendanceSelectMultiPerson() {
		return completeHandler_h5AttendanceSelectMultiPerson;
	}

	private void setCompleteHandler_h5AttendanceSelectMultiPerson(CompletionHandler completeHandler_h5AttendanceSelectMultiPerson) {
		this.completeHandler_h5AttendanceSelectMultiPerson = completeHandler_h5AttendanceSelectMultiPerson;
	}

	/**
	 * 获取团队成员 回调
	 *
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5AttendanceGetTeamMembers(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Team members are returned later through a slot whose setter is private.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5AttendanceGetTeamMembers(handler);
			jsAndroidBridge.handler("h5AttendanceGetTeamMembers", msg);
		}
	}

	private CompletionHandler completeHandler_h5AttendanceGetTeamMembers;

	public CompletionHandler getCompleteHandler_h5AttendanceGetTeamMembers() {
		return completeHandler_h5AttendanceGetTeamMembers;
	}

	private void setCompleteHandler_h5AttendanceGetTeamMembers(CompletionHandler completeHandler_h5AttendanceGetTeamMembers) {
		this.completeHandler_h5AttendanceGetTeamMembers = completeHandler_h5AttendanceGetTeamMembers;
	}

	/**
	 * 查找团队创建人 回调
	 *
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5GetTeamCreater(JSONObject msg, CompletionHandler handler) throws JSONException {
		// The team creator lookup parks its handler; only this method can write the slot.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetTeamCreater(handler);
			jsAndroidBridge.handler("h5GetTeamCreater", msg);

		}
	}

	private CompletionHandler completeHandler_h5GetTeamCreater;

	public CompletionHandler getCompleteHandler_h5GetTeamCreater() {
		return completeHandler_h5GetTeamCreater;
	}

	private void setCompleteHandler_h5GetTeamCreater(CompletionHandler completeHandler_h5GetTeamCreater) {
		this.completeHandler_h5GetTeamCreater = completeHandler_h5GetTeamCreater;
	}

	/**
	 * 获取客户信息 回调
	 *
	 * @param msg
	 * @param handler
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void h5GetCustomerInfo(JSONObject msg, CompletionHandler handler) throws JSONException {
		// Customer info returns later through completeHandler_h5GetCustomerInfo, whose setter,
		// unlike the nearby attendance slots, is public.
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5GetCustomerInfo(handler);
			jsAndroidBridge.handler("h5GetCustomerInfo", msg);

		}
	}


	/**
	 * Home-page navigation forwarded; empty reply either way.
	 */
	@JavascriptInterface
	public void h5GotoHomePage(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5GotoHomePage", msg);
		}
		handler.complete();
	}


	/**
	 * Forwards the add-customer request and completes at once.
	 */
	@JavascriptInterface
	public void h5AddCustomer(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5AddCustomer", msg);
		}
		handler.complete();
	}

	/**
	 * Customer data is handed to the listener; nothing comes back.
	 */
	@JavascriptInterface
	public void h5SendCustomerData(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5SendCustomerData", msg);
		}
		handler.complete();
	}

	/**
	 * Button display forwarded with an immediate empty reply.
	 */
	@JavascriptInterface
	public void h5ShowAttentionButton(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5ShowAttentionButton", msg);
		}
		handler.complete();
	}


	/**
	 * Signals an empty detail page and completes empty.
	 */
	@JavascriptInterface
	public void h5InforFlowDetailEmpty(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			jsAndroidBridge.handler("h5InforFlowDetailEmpty", msg);
		}
		handler.complete();
	}

	/**
	 * The chosen address returns later through completeHandler_h5ShowAddressPicker.
	 */
	@JavascriptInterface
	public void h5ShowAddressPicker(JSONObject msg, CompletionHandler handler) throws JSONException {
		if (jsAndroidBridge != null) {
			msg = getrealJsonObject(msg);
			setCompleteHandler_h5ShowAddressPicker(handler);
			jsAndroidBridge.handler("h5ShowAddressPicker", msg);
		}
	}

	/**
	 * Latest h5GetCustomerInfo caller.
	 */
	private CompletionHandler completeHandler_h5GetCustomerInfo;

	public CompletionHandler getCompleteHandler_h5GetCustomerInfo() {
		return completeHandler_h5GetCustomerInfo;
	}

	public void setCompleteHandler_h5GetCustomerInfo(CompletionHandler completeHandler_h5GetCustomerInfo) {
		this.completeHandler_h5GetCustomerInfo = completeHandler_h5GetCustomerInfo;
	}

	/**
	 * Waiting handler for h5AlertDialog.
	 */
	private CompletionHandler completeHandler_h5AlertDialog;

	public CompletionHandler getCompleteHandler_h5AlertDialog() {
		return completeHandler_h5AlertDialog;
	}

	public void setCompleteHandler_h5AlertDialog(CompletionHandler completeHandler_h5AlertDialog) {
		this.completeHandler_h5AlertDialog = completeHandler_h5AlertDialog;
	}

	/**
	 * Waiting handler for h5AlertSelectDialog.
	 */
	private CompletionHandler completeHandler_h5AlertSelectDialog;

	public CompletionHandler getCompleteHandler_h5AlertSelectDialog() {
		return completeHandler_h5AlertSelectDialog;
	}

	public void setCompleteHandler_h5AlertSelectDialog(CompletionHandler completeHandler_h5AlertSelectDialog) {
		this.completeHandler_h5AlertSelectDialog = completeHandler_h5AlertSelectDialog;
	}

	/**
	 * Waiting handler for h5ChooseStudyPersons.
	 */
	private CompletionHandler completeHandler_h5ChooseStudyPersons;

	public CompletionHandler getCompleteHandler_h5ChooseStudyPersons() {
		return completeHandler_h5ChooseStudyPersons;
	}

	public void setCompleteHandler_h5ChooseStudyPersons(CompletionHandler completeHandler_h5ChooseStudyPersons) {
		this.completeHandler_h5ChooseStudyPersons = completeHandler_h5ChooseStudyPersons;
	}

	/**
	 * Waiting handler for h5CourseIsDownloaded.
	 */
	private CompletionHandler completeHandler_h5CourseIsDownloaded;

	public CompletionHandler getCompleteHandler_h5CourseIsDownloaded() {
		return completeHandler_h5CourseIsDownloaded;
	}

	public void setCompleteHandler_h5CourseIsDownloaded(CompletionHandler completeHandler_h5CourseIsDownloaded) {
		this.completeHandler_h5CourseIsDownloaded = completeHandler_h5CourseIsDownloaded;
	}

	/**
	 * Waiting handler for h5ShowAddressPicker.
	 */
	private CompletionHandler completeHandler_h5ShowAddressPicker;

	public CompletionHandler getCompleteHandler_h5ShowAddressPicker() {
		return completeHandler_h5ShowAddressPicker;
	}

	public void setCompleteHandler_h5ShowAddressPicker(CompletionHandler completeHandler_h5ShowAddressPicker) {
		this.completeHandler_h5ShowAddressPicker = completeHandler_h5ShowAddressPicker;
	}

	/**
	 * Waiting handler for h5getMobLinkParams.
	 */
	private CompletionHandler completeHandler_h5getMobLinkParams;

	public CompletionHandler getCompleteHandler_h5getMobLinkParams() {
		return completeHandler_h5getMobLinkParams;
	}

	public void setCompleteHandler_h5getMobLinkParams(CompletionHandler completeHandler_h5getMobLinkParams) {
		this.completeHandler_h5getMobLinkParams = completeHandler_h5getMobLinkParams;
	}

	/**
	 * Written by both h5ShowShareView and h5ShowinforFlowShareView; the later call wins.
	 */
	private CompletionHandler completeHandler_h5ShowShareView;

	public CompletionHandler getCompleteHandler_h5ShowShareView() {
		return completeHandler_h5ShowShareView;
	}

	public void setCompleteHandler_h5ShowShareView(CompletionHandler completeHandler_h5ShowShareView) {
		this.completeHandler_h5ShowShareView = completeHandler_h5ShowShareView;
	}

	/**
	 * Written only by h5ShowCommunityShareView.
	 */
	private CompletionHandler completeHandler_h5ShowCommunityShareView;

	public CompletionHandler getCompleteHandler_h5ShowCommunityShareView() {
		return completeHandler_h5ShowCommunityShareView;
	}

	public void setCompleteHandler_h5ShowCommunityShareView(CompletionHandler completeHandler_h5ShowCommunityShareView) {
		this.completeHandler_h5ShowCommunityShareView = completeHandler_h5ShowCommunityShareView;
	}

    /**
     * The card name is supplied later through completeHandler_h5GreetingCardGetName.
     */
    @JavascriptInterface
    public void h5GreetingCardGetName(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5GreetingCardGetName(handler);
            jsAndroidBridge.handler("h5GreetingCardGetName", msg);

        }
    }

    private CompletionHandler completeHandler_h5GreetingCardGetName;

    public CompletionHandler getCompleteHandler_h5GreetingCardGetName() {
        return completeHandler_h5GreetingCardGetName;
    }

    public void setCompleteHandler_h5GreetingCardGetName(CompletionHandler completeHandler_h5GreetingCardGetName) {
        this.completeHandler_h5GreetingCardGetName = completeHandler_h5GreetingCardGetName;
    }

    @JavascriptInterface
    public void h5GreetingCardAddButtonSend(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            // This slot's accessors drop the completeHandler_ prefix, so native code reads it with
            // getH5GreetingCardAddButtonSend.
            setH5GreetingCardAddButtonSend(handler);
            jsAndroidBridge.handler("h5GreetingCardAddButtonSend", msg);

        }
    }

    /**
     * Latest h5GreetingCardAddButtonSend caller.
     */
    private CompletionHandler h5GreetingCardAddButtonSend;

    public CompletionHandler getH5GreetingCardAddButtonSend() {
        return h5GreetingCardAddButtonSend;
    }

    public void setH5GreetingCardAddButtonSend(CompletionHandler h5GreetingCardAddButtonSend) {
        this.h5GreetingCardAddButtonSend = h5GreetingCardAddButtonSend;
    }

    /**
     * Person selection for cards, read back through getH5GreetingCardOpenSelectPersonVC.
     */
    @JavascriptInterface
    public void h5GreetingCardOpenSelectPersonVC(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setH5GreetingCardOpenSelectPersonVC(handler);
            jsAndroidBridge.handler("h5GreetingCardOpenSelectPersonVC", msg);
        }
    }

    private CompletionHandler h5GreetingCardOpenSelectPersonVC;

    public CompletionHandler getH5GreetingCardOpenSelectPersonVC() {
        return h5GreetingCardOpenSelectPersonVC;
    }

    public void setH5GreetingCardOpenSelectPersonVC(CompletionHandler h5GreetingCardOpenSelectPersonVC) {
        this.h5GreetingCardOpenSelectPersonVC = h5GreetingCardOpenSelectPersonVC;
    }

    /**
     * Separate slot from h5GreetingCardOpenSelectPersonVC, so both person pickers can be pending
     * together.
     */
    @JavascriptInterface
    public void h5GreetingCardSystemMessageOpenSelectPersonVC(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setH5GreetingCardSystemMessageOpenSelectPersonVC(handler);
            jsAndroidBridge.handler("h5GreetingCardSystemMessageOpenSelectPersonVC", msg);
        }
    }

    private CompletionHandler h5GreetingCardSystemMessageOpenSelectPersonVC;

    public CompletionHandler getH5GreetingCardSystemMessageOpenSelectPersonVC() {
        return h5GreetingCardSystemMessageOpenSelectPersonVC;
    }

    public void setH5GreetingCardSystemMessageOpenSelectPersonVC(CompletionHandler h5GreetingCardSystemMessageOpenSelectPersonVC) {
        this.h5GreetingCardSystemMessageOpenSelectPersonVC = h5GreetingCardSystemMessageOpenSelectPersonVC;
    }

    /**
     * Deletion forwarded; the page is released immediately.
     */
    @JavascriptInterface
    public void h5deleteBeReachMessage(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5deleteBeReachMessage", msg);
        }
        handler.complete();
    }

    /**
     * Alert selection forwarded, with an empty reply carrying no choice.
     */
    @JavascriptInterface
    public void h5BeReachSelectAlert(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5BeReachSelectAlert", msg);
        }
        handler.complete();
    }

    /**
     * Navigation to data details forwarded and completed empty.
     */
    @JavascriptInterface
    public void h5BeReachGoDataDetail(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5BeReachGoDataDetail", msg);
        }
        handler.complete();
    }

    /**
     * Person-page result returns through completeHandler_h5MediaOpenPersonVC.
     */
    @JavascriptInterface
    public void h5MediaOpenPersonVC(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5MediaOpenPersonVC(handler);
            jsAndroidBridge.handler("h5MediaOpenPersonVC", msg);
        }
    }

    private CompletionHandler completeHandler_h5MediaOpenPersonVC;

    public CompletionHandler getCompleteHandler_h5MediaOpenPersonVC() {
        return completeHandler_h5MediaOpenPersonVC;
    }

    public void setCompleteHandler_h5MediaOpenPersonVC(CompletionHandler completeHandler_h5MediaOpenPersonVC) {
        this.completeHandler_h5MediaOpenPersonVC = completeHandler_h5MediaOpenPersonVC;
    }

    /**
     * Forwarded unwrapped; the empty completion does not depend on a listener.
     */
    @JavascriptInterface
    public void h5GoCompanyMeida(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5GoCompanyMeida", msg);
        }
        handler.complete();
    }

    /**
     * Network state comes back through the slot read with getH5GetNetworkState, separate from
     * h5NetworkType's slot.
     */
    @JavascriptInterface
    public void h5GetNetworkState(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setH5GetNetworkState(handler);
            jsAndroidBridge.handler("h5GetNetworkState", msg);

        }
    }

    private CompletionHandler h5GetNetworkState;

    public CompletionHandler getH5GetNetworkState() {
        return h5GetNetworkState;
    }

    public void setH5GetNetworkState(CompletionHandler h5GetNetworkState) {
        this.h5GetNetworkState = h5GetNetworkState;
    }

    /**
     * Transformed content is returned later through getH5NoteContentTransform's slot.
     */
    @JavascriptInterface
    public void h5NoteContentTransform(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setH5NoteContentTransform(handler);
            jsAndroidBridge.handler("h5NoteContentTransform", msg);

        }
    }

    private CompletionHandler h5NoteContentTransform;

    public CompletionHandler getH5NoteContentTransform() {
        return h5NoteContentTransform;
    }

    public void setH5NoteContentTransform(CompletionHandler h5NoteContentTransform) {
        this.h5NoteContentTransform = h5NoteContentTransform;
    }

    /**
     * The listener reloads with the new URL; the empty reply goes out before or without any reload
     * result.
     */
    @JavascriptInterface
    public void changeUrlAndReload(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("changeUrlAndReload", msg);

        }
        handler.complete();

    }

    /**
     * Although it asks a question, the call completes empty at once; the answer is not sent
     * through this handler.
     */
    @JavascriptInterface
    public void h5JudgeHasTeam(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5JudgeHasTeam", msg);
        }
        handler.complete();
    }

    /**
     * The team is returned later through completeHandler_h5GetAutoApprovalTeam.
     */
    @JavascriptInterface
    public void h5GetAutoApprovalTeam(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5GetAutoApprovalTeam(handler);
            jsAndroidBridge.handler("h5GetAutoApprovalTeam", msg);
        }

    }

    private CompletionHandler completeHandler_h5GetAutoApprovalTeam;

    public CompletionHandler getCompleteHandler_h5GetAutoApprovalTeam() {
        return completeHandler_h5GetAutoApprovalTeam;
    }

    public void setCompleteHandler_h5GetAutoApprovalTeam(CompletionHandler completeHandler_h5GetAutoApprovalTeam) {
        this.completeHandler_h5GetAutoApprovalTeam = completeHandler_h5GetAutoApprovalTeam;
    }


    /**
     * Group info arrives later through completeHandler_h5GetGroupInfor.
     */
    @JavascriptInterface
    public void h5GetGroupInfor(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5GetGroupInfor(handler);
            jsAndroidBridge.handler("h5GetGroupInfor", msg);

        }
    }

    private CompletionHandler completeHandler_h5GetGroupInfor;

    public CompletionHandler getCompleteHandler_h5GetGroupInfor() {
        return completeHandler_h5GetGroupInfor;
    }

    public void setCompleteHandler_h5GetGroupInfor(CompletionHandler completeHandler_h5GetGroupInfor) {
        this.completeHandler_h5GetGroupInfor = completeHandler_h5GetGroupInfor;
    }

    /**
     * Chat request forwarded, then an empty completion.
     */
    @JavascriptInterface
    public void h5ChatWithDingding(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5ChatWithDingding", msg);
        }
        handler.complete();
    }

    /**
     * Same pattern as h5ChatWithDingding under its own action name.
     */
    @JavascriptInterface
    public void h5GoChat(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5GoChat", msg);
        }
        handler.complete();
    }

    /**
     * Buy status is handed over; nothing is returned.
     */
    @JavascriptInterface
    public void h5SetBuyStatus(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5SetBuyStatus", msg);
        }
        handler.complete();
    }

    /**
     * The coupon payment result waits in the slot read with getH5PayCourseCoupon.
     */
    @JavascriptInterface
    public void h5PayCourseCoupon(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setH5PayCourseCoupon(handler);
            jsAndroidBridge.handler("h5PayCourseCoupon", msg);

        }
    }

    private CompletionHandler h5PayCourseCoupon;

    public CompletionHandler getH5PayCourseCoupon() {
        return h5PayCourseCoupon;
    }

    public void setH5PayCourseCoupon(CompletionHandler h5PayCourseCoupon) {
        this.h5PayCourseCoupon = h5PayCourseCoupon;
    }

    /**
     * Parks its handler in a slot read with getH5SetLocationFunction.
     */
    @JavascriptInterface
    public void h5SetLocationFunction(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setH5SetLocationFunction(handler);
            jsAndroidBridge.handler("h5SetLocationFunction", msg);

        }
    }

    private CompletionHandler h5SetLocationFunction;

    public CompletionHandler getH5SetLocationFunction() {
        return h5SetLocationFunction;
    }

    public void setH5SetLocationFunction(CompletionHandler h5SetLocationFunction) {
        this.h5SetLocationFunction = h5SetLocationFunction;
    }

    /**
     * Refresh results return through the slot read with getH5RefreshMediaData.
     */
    @JavascriptInterface
    public void h5RefreshMediaData(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setH5RefreshMediaData(handler);
            jsAndroidBridge.handler("h5RefreshMediaData", msg);

        }
    }

    private CompletionHandler h5RefreshMediaData;

    public CompletionHandler getH5RefreshMediaData() {
        return h5RefreshMediaData;
    }

    public void setH5RefreshMediaData(CompletionHandler h5RefreshMediaData) {
        this.h5RefreshMediaData = h5RefreshMediaData;
    }

    /**
     * Search results return later through completeHandler_h5OpenSearchVC.
     */
    @JavascriptInterface
    public void h5OpenSearchVC(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5OpenSearchVC(handler);
            jsAndroidBridge.handler("h5OpenSearchVC", msg);
        }
    }

    private CompletionHandler completeHandler_h5OpenSearchVC;

    public CompletionHandler getCompleteHandler_h5OpenSearchVC() {
        return completeHandler_h5OpenSearchVC;
    }

    public void setCompleteHandler_h5OpenSearchVC(CompletionHandler completeHandler_h5OpenSearchVC) {
        this.completeHandler_h5OpenSearchVC = completeHandler_h5OpenSearchVC;
    }

    /**
     * The point result arrives through completeHandler_h5AddPoint, declared after h5PurchasePopup.
     */
    @JavascriptInterface
    public void h5AddPoint(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5AddPoint(handler);
            jsAndroidBridge.handler("h5AddPoint", msg);
        }
    }

    /**
     * The purchase outcome is delivered later through completeHandler_h5PurchasePopup.
     */
    @JavascriptInterface
    public void h5PurchasePopup(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5PurchasePopup(handler);
            jsAndroidBridge.handler("h5PurchasePopup", msg);
        }
    }

    private CompletionHandler completeHandler_h5PurchasePopup;

    public CompletionHandler getCompleteHandler_h5PurchasePopup() {
        return completeHandler_h5PurchasePopup;
    }

    public void setCompleteHandler_h5PurchasePopup(CompletionHandler completeHandler_h5PurchasePopup) {
        this.completeHandler_h5PurchasePopup = completeHandler_h5PurchasePopup;
    }


    /**
     * Latest h5AddPoint caller.
     */
    private CompletionHandler completeHandler_h5AddPoint;

    public CompletionHandler getCompleteHandler_h5AddPoint() {
        return completeHandler_h5AddPoint;
    }

    public void setCompleteHandler_h5AddPoint(CompletionHandler completeHandler_h5AddPoint) {
        this.completeHandler_h5AddPoint = completeHandler_h5AddPoint;
    }

    /**
     * Parks the handler while native code opens the task center.
     */
    @JavascriptInterface
    public void h5GoTaskCenter(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5GoTaskCenter(handler);
            jsAndroidBridge.handler("h5GoTaskCenter", msg);
        }
    }

    private CompletionHandler completeHandler_h5GoTaskCenter;

    public CompletionHandler getCompleteHandler_h5GoTaskCenter() {
        return completeHandler_h5GoTaskCenter;
    }

    public void setCompleteHandler_h5GoTaskCenter(CompletionHandler completeHandler_h5GoTaskCenter) {
        this.completeHandler_h5GoTaskCenter = completeHandler_h5GoTaskCenter;
    }

    /**
     * The copy result returns through completeHandler_h5CopyString; nothing here completes it.
     */
    @JavascriptInterface
    public void h5CopyString(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5CopyString(handler);
            jsAndroidBridge.handler("h5CopyString", msg);
        }
    }

    private CompletionHandler completeHandler_h5CopyString;

    public CompletionHandler getCompleteHandler_h5CopyString() {
        return completeHandler_h5CopyString;
    }

    public void setCompleteHandler_h5CopyString(CompletionHandler completeHandler_h5CopyString) {
        this.completeHandler_h5CopyString = completeHandler_h5CopyString;
    }

    /**
     * Forwarded with an immediate empty reply.
     */
    @JavascriptInterface
    public void h5TaskTurnNewActivity(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5TaskTurnNewActivity", msg);
        }
        handler.complete();
    }

    /**
     * Task actions are handed over; the page gets no result.
     */
    @JavascriptInterface
    public void h5TaskHandleAction(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5TaskHandleAction", msg);
        }
        handler.complete();
    }

    /**
     * Purchase-record navigation keeps its handler for a later answer.
     */
    @JavascriptInterface
    public void h5GoPurchaseRecord(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5GoPurchaseRecord(handler);
            jsAndroidBridge.handler("h5GoPurchaseRecord", msg);
        }
    }

    private CompletionHandler completeHandler_h5GoPurchaseRecord;

    public CompletionHandler getCompleteHandler_h5GoPurchaseRecord() {
        return completeHandler_h5GoPurchaseRecord;
    }

    public void setCompleteHandler_h5GoPurchaseRecord(CompletionHandler completeHandler_h5GoPurchaseRecord) {
        this.completeHandler_h5GoPurchaseRecord = completeHandler_h5GoPurchaseRecord;
    }

    /**
     * Member-center navigation keeps its handler, like h5GoPurchaseRecord.
     */
    @JavascriptInterface
    public void h5GoMemberCenter(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5GoMemberCenter(handler);
            jsAndroidBridge.handler("h5GoMemberCenter", msg);
        }
    }

    private CompletionHandler completeHandler_h5GoMemberCenter;

    public CompletionHandler getCompleteHandler_h5GoMemberCenter() {
        return completeHandler_h5GoMemberCenter;
    }

    public void setCompleteHandler_h5GoMemberCenter(CompletionHandler completeHandler_h5GoMemberCenter) {
        this.completeHandler_h5GoMemberCenter = completeHandler_h5GoMemberCenter;
    }

    /**
     * The location start result returns through completeHandler_h5StuffLocation_Begin.
     */
    @JavascriptInterface
    public void h5StuffLocation_Begin(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5StuffLocation_Begin(handler);
            jsAndroidBridge.handler("h5StuffLocation_Begin", msg);

        }
    }

    private CompletionHandler completeHandler_h5StuffLocation_Begin;

    public CompletionHandler getCompleteHandler_h5StuffLocation_Begin() {
        return completeHandler_h5StuffLocation_Begin;
    }

    public void setCompleteHandler_h5StuffLocation_Begin(CompletionHandler completeHandler_h5StuffLocation_Begin) {
        this.completeHandler_h5StuffLocation_Begin = completeHandler_h5StuffLocation_Begin;
    }

    /**
     * Search navigation keeps its handler in completeHandler_h5_gosearch.
     */
    @JavascriptInterface
    public void h5_gosearch(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5_gosearch(handler);
            jsAndroidBridge.handler("h5_gosearch", msg);
        }
    }

    private CompletionHandler completeHandler_h5_gosearch;

    public CompletionHandler getCompleteHandler_h5_gosearch() {
        return completeHandler_h5_gosearch;
    }

    public void setCompleteHandler_h5_gosearch(CompletionHandler completeHandler_h5_gosearch) {
        this.completeHandler_h5_gosearch = completeHandler_h5_gosearch;
    }


    /**
     * Copy request forwarded; unlike h5CopyString, nothing is parked.
     */
    @JavascriptInterface
    public void h5OrderDetailCopy(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5OrderDetailCopy", msg);
        }
        handler.complete();
    }

    /**
     * Share request forwarded and completed empty.
     */
    @JavascriptInterface
    public void h5ShareAttendanceOrder(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5ShareAttendanceOrder", msg);
        }
        handler.complete();
    }

    /**
     * Urge request forwarded; the reply carries no status.
     */
    @JavascriptInterface
    public void h5ApproveUrge(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5ApproveUrge", msg);
        }
        handler.complete();
    }

    /**
     * The company creation result arrives later through completeHandler_h5CreateCompany.
     */
    @JavascriptInterface
    public void h5CreateCompany(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5CreateCompany(handler);
            jsAndroidBridge.handler("h5CreateCompany", msg);
        }
    }


    private CompletionHandler completeHandler_h5CreateCompany;

    public CompletionHandler getCompleteHandler_h5CreateCompany() {
        return completeHandler_h5CreateCompany;
    }

    public void setCompleteHandler_h5CreateCompany(CompletionHandler completeHandler_h5CreateCompany) {
        this.completeHandler_h5CreateCompany = completeHandler_h5CreateCompany;
    }

    /**
     * The group number comes back later through its own slot.
     */
    @JavascriptInterface
    public void h5GetGroupNumber(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5GetGroupNumber(handler);
            jsAndroidBridge.handler("h5GetGroupNumber", msg);
        }
    }

    private CompletionHandler completeHandler_h5GetGroupNumber;


    public CompletionHandler getCompleteHandler_h5GetGroupNumber() {
        return completeHandler_h5GetGroupNumber;
    }

    public void setCompleteHandler_h5GetGroupNumber(CompletionHandler completeHandler_h5GetGroupNumber) {
        this.completeHandler_h5GetGroupNumber = completeHandler_h5GetGroupNumber;
    }

    /**
     * Team count returns through completeHandler_h5getTeamNums.
     */
    @JavascriptInterface
    public void h5getTeamNums(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5getTeamNums(handler);
            jsAndroidBridge.handler("h5getTeamNums", msg);
        }
    }


    private CompletionHandler completeHandler_h5getTeamNums;


    public CompletionHandler getCompleteHandler_h5getTeamNums() {
        return completeHandler_h5getTeamNums;
    }

    public void setCompleteHandler_h5getTeamNums(CompletionHandler completeHandler_h5getTeamNums) {
        this.completeHandler_h5getTeamNums = completeHandler_h5getTeamNums;
    }


    /**
     * The chosen team is returned later through completeHandler_h5choseOneTeam.
     */
    @JavascriptInterface
    public void h5choseOneTeam(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5choseOneTeam(handler);
            jsAndroidBridge.handler("h5choseOneTeam", msg);
        }
    }


    private CompletionHandler completeHandler_h5choseOneTeam;


    public CompletionHandler getCompleteHandler_h5choseOneTeam() {
        return completeHandler_h5choseOneTeam;
    }

    public void setCompleteHandler_h5choseOneTeam(CompletionHandler completeHandler_h5choseOneTeam) {
        this.completeHandler_h5choseOneTeam = completeHandler_h5choseOneTeam;
    }

    /**
     * Certification taps keep their handler for a later reply, unlike h5ClickCompanyCertify, which
     * completes at once.
     */
    @JavascriptInterface
    public void h5ClickPeopleCertify(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5ClickPeopleCertify(handler);
            jsAndroidBridge.handler("h5ClickPeopleCertify", msg);

        }
    }

    private CompletionHandler completeHandler_h5ClickPeopleCertify;

    public CompletionHandler getCompleteHandler_h5ClickPeopleCertify() {
        return completeHandler_h5ClickPeopleCertify;
    }

    public void setCompleteHandler_h5ClickPeopleCertify(CompletionHandler completeHandler_h5ClickPeopleCertify) {
        this.completeHandler_h5ClickPeopleCertify = completeHandler_h5ClickPeopleCertify;
    }

    /**
     * Separate from h5AlertDialog's slot, so both dialogs can be pending together.
     */
    @JavascriptInterface
    public void h5AlertDialogWithNoShow(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5AlertDialogWithNoShow(handler);
            jsAndroidBridge.handler("h5AlertDialogWithNoShow", msg);

        }
    }


    private CompletionHandler completeHandler_h5AlertDialogWithNoShow;

    public CompletionHandler getCompleteHandler_h5AlertDialogWithNoShow() {
        return completeHandler_h5AlertDialogWithNoShow;
    }

    public void setCompleteHandler_h5AlertDialogWithNoShow(CompletionHandler completeHandler_h5AlertDialogWithNoShow) {
        this.completeHandler_h5AlertDialogWithNoShow = completeHandler_h5AlertDialogWithNoShow;
    }


    /**
     * Approver choice returns through completeHandler_h5SelectApprover, apart from the promoter
     * and New variants.
     */
    @JavascriptInterface
    public void h5SelectApprover(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5SelectApprover(handler);
            jsAndroidBridge.handler("h5SelectApprover", msg);

        }
    }

    private CompletionHandler completeHandler_h5SelectApprover;

    public CompletionHandler getCompleteHandler_h5SelectApprover() {
        return completeHandler_h5SelectApprover;
    }

    public void setCompleteHandler_h5SelectApprover(CompletionHandler completeHandler_h5SelectApprover) {
        this.completeHandler_h5SelectApprover = completeHandler_h5SelectApprover;
    }

    /**
     * Has its own slot, so it does not replace a pending h5SelectApprover call.
     */
    @JavascriptInterface
    public void h5SelectApproverNew(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5SelectApproverNew(handler);
            jsAndroidBridge.handler("h5SelectApproverNew", msg);

        }
    }

    private CompletionHandler completeHandler_h5SelectApproverNew;

    public CompletionHandler getCompleteHandler_h5SelectApproverNew() {
        return completeHandler_h5SelectApproverNew;
    }

    public void setCompleteHandler_h5SelectApproverNew(CompletionHandler completeHandler_h5SelectApproverNew) {
        this.completeHandler_h5SelectApproverNew = completeHandler_h5SelectApproverNew;
    }

    /**
     * Alert forwarded; the page is released at once.
     */
    @JavascriptInterface
    public void h5ApproveNoPurchaseAlert(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5ApproveNoPurchaseAlert", msg);
        }
        handler.complete();
    }

    /**
     * Unlike h5SelectBottomDialog, no handler is kept, so the reply carries no choice.
     */
    @JavascriptInterface
    public void h5ShowBottomDialog(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5ShowBottomDialog", msg);
        }
        handler.complete();
    }

    /**
     * The selected group comes back through completeHandler_h5SelectGroup.
     */
    @JavascriptInterface
    public void h5SelectGroup(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5SelectGroup(handler);
            jsAndroidBridge.handler("h5SelectGroup", msg);

        }
    }

    private CompletionHandler completeHandler_h5SelectGroup;

    public CompletionHandler getCompleteHandler_h5SelectGroup() {
        return completeHandler_h5SelectGroup;
    }

    public void setCompleteHandler_h5SelectGroup(CompletionHandler completeHandler_h5SelectGroup) {
        this.completeHandler_h5SelectGroup = completeHandler_h5SelectGroup;
    }


    /**
     * Company choice returns later through completeHandler_h5CollegeSelectCompany.
     */
    @JavascriptInterface
    public void h5CollegeSelectCompany(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5CollegeSelectCompany(handler);
            jsAndroidBridge.handler("h5CollegeSelectCompany", msg);
        }
    }

    private CompletionHandler completeHandler_h5CollegeSelectCompany;

    public CompletionHandler getCompleteHandler_h5CollegeSelectCompany() {
        return completeHandler_h5CollegeSelectCompany;
    }

    public void setCompleteHandler_h5CollegeSelectCompany(CompletionHandler completeHandler_h5CollegeSelectCompany) {
        this.completeHandler_h5CollegeSelectCompany = completeHandler_h5CollegeSelectCompany;
    }

    /**
     * Alert forwarded with an immediate empty reply.
     */
    @JavascriptInterface
    public void h5CollegeStudyOverAlert(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5CollegeStudyOverAlert", msg);
        }
        handler.complete();
    }

    /**
     * Delete request forwarded; the page does not learn whether it succeeded.
     */
    @JavascriptInterface
    public void h5DeleteAppoval(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5DeleteAppoval", msg);
        }
        handler.complete();
    }

    /**
     * Company info is supplied later through completeHandler_h5CollegeGetCompanyInfor.
     */
    @JavascriptInterface
    public void h5CollegeGetCompanyInfor(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            setCompleteHandler_h5CollegeGetCompanyInfor(handler);
            jsAndroidBridge.handler("h5CollegeGetCompanyInfor", msg);
        }
    }

    private CompletionHandler completeHandler_h5CollegeGetCompanyInfor;

    public CompletionHandler getCompleteHandler_h5CollegeGetCompanyInfor() {
        return completeHandler_h5CollegeGetCompanyInfor;
    }

    public void setCompleteHandler_h5CollegeGetCompanyInfor(CompletionHandler completeHandler_h5CollegeGetCompanyInfor) {
        this.completeHandler_h5CollegeGetCompanyInfor = completeHandler_h5CollegeGetCompanyInfor;
    }

    /**
     * Load-finished signal forwarded, then an empty completion whether or not a listener is
     * attached.
     */
    @JavascriptInterface
    public void h5PageAllLoadFinished(JSONObject msg, CompletionHandler handler) throws JSONException {
        if (jsAndroidBridge != null) {
            msg = getrealJsonObject(msg);
            jsAndroidBridge.handler("h5PageAllLoadFinished", msg);
        }
        handler.complete();
    }

}
