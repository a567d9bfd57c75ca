/*
 * Drains a local LitePal queue of unsent NewWorkParam rows (tasks, reports, approvals, notices,
 * OKRs, votes and notes) to the server from one background thread, so items created offline go out
 * later. NetThread asks getNextTask for one HttpRequest at a time: each local image, audio clip or
 * attachment is uploaded to OSS first, then the item itself is posted. doTask runs the request and
 * retries up to FrameConstants.MAX_TRY_TIMES. The result callbacks record uploaded files in
 * FileMap, rewrite local paths in the queued row, update the per-user DB clients, remove or stop
 * the row and send local broadcasts. An expired token pauses the thread until onGetToken wakes it,
 * and chat cards that cannot go out while RongIM is offline are stored as ChatMsgInfo and replayed
 * on reconnect.
 */
package org.lanvavo.dingwork;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.brirobex.filemanager.OssManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.FileMessage;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.db.OKRDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.db.VoteDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.db.WorkNoticeDBClient;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.ChatMsgInfo;
import org.lanvavo.dingwork.entity.FileMap;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.entity.OSSFileMap;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.SysInitInfo;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.Vote;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkNotice;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;

import xtom.frame.BaseRequest;
import xtom.frame.FrameConstants;
import xtom.frame.TokenListener;
import xtom.frame.TokenRefresher;
import xtom.frame.exception.DataParseException;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.PreferenceUtil;

/*
 * 后台定时提交网络数据，没网的时候，也可以存储数据
 */
public class DingBackgroundNetter extends BaseRequest implements TokenListener {
	/**
	 * Process-wide instance, created once by init; getInstance returns null until init has run.
	 */
	private static DingBackgroundNetter mNetterInstance;

	/**
	 * Non-greedy patterns for the img, audio and attach tags inside note HTML content. getNextTask
	 * uses them to find note attachments that still need uploading and to swap local paths for
	 * uploaded ones before the note is posted.
	 */
	private final String IMGAEONLY = "<img src.*?/>";
	private final String AUDIOONLY = "<audio src.*?</audio>";
	private final String FILEONLY = "<attach src.*?</attach>";

	/**
	 * Result codes. doTask passes FAILED_HTTP or FAILED_DATAPARSE to tryAgain, which hands the
	 * code on to callBackForGetDataFailed once retries run out.
	 */
	protected static final int SUCCESS = -1;
	public static final int FAILED_DATAPARSE = -3;
	public static final int FAILED_HTTP = -2;
	public static final int FAILED_NONETWORK = -4;
	private static final int BEFORE = -5;
	private DingdingApplication mContext;

	/**
	 * Shared TokenRefresher. getNextTask and callBackForGetDataSuccess set its expired and pending
	 * flags, and this object is registered as its listener so onGetToken can resume sending after
	 * a refresh.
	 */
	private TokenRefresher mtokenmanager;

	/**
	 * Created and started lazily by the first addNetRequest; later calls only wake it.
	 */
	private NetThread netThread;

	/**
	 * Fetched lazily by each broadcast helper on first use, so it needs no set-up in the
	 * constructor.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Queue row that getNextTask is currently building a request for; it is set to null when no
	 * pending row is found.
	 */
	private NewWorkParam runningParam;

	/**
	 * Registers as token listener and on the RongContext event bus, so connection status changes
	 * reach onEventAsync for the whole lifetime of the singleton.
	 */
	private DingBackgroundNetter(DingdingApplication mContext) {
		super();
		this.mContext = mContext;
		addTokenManager();

		RongContext.getInstance().getEventBus().register(this);
	}

	/**
	 * Double-checked creation under the class lock; once an instance exists, later calls (even
	 * with another application) are ignored.
	 */
	public static void init(DingdingApplication application) {
		if (mNetterInstance == null) {
			synchronized (DingBackgroundNetter.class) {
				if (mNetterInstance == null) {
					mNetterInstance = new DingBackgroundNetter(application);
				}
			}
		}

	}

	/**
	 * On each CONNECTED status, resends every stored ChatMsgInfo, the chat cards that
	 * sendChatMessage saved while the connection was down. chat_type 2 maps to a group
	 * conversation and any other value to private, mirroring how sendChatMessage stores 2 for
	 * group and 1 otherwise.
	 */
	public void onEventAsync(
			ConnectionStatus connectionStatus) {

		log_w("onEventAsync ConnectionStatus status = " + connectionStatus);
		if (connectionStatus
				.equals(ConnectionStatus.CONNECTED)) {
			List<ChatMsgInfo> listmsg = LitePal.findAll(ChatMsgInfo.class);
			if (listmsg != null && listmsg.size() > 0) {
				for (final ChatMsgInfo cm : listmsg) {
					ConversationType conversationType = ConversationType.PRIVATE;
					if (cm.getChat_type() == 2) {
						conversationType = ConversationType.GROUP;
					}
					String targetid = cm.getChat_targetId();
					String contentstr = cm.getContentstr();
					String extra = cm.getExtra();
					String pushcontent = cm.getPushcontent();
					String pushdata = cm.getPushdata();

					ExMessageContent exmessagecontent = ExMessageContent.obtain(contentstr, extra);
					// The row is deleted before the send and saved again only in onError, so a
					// card whose send fails stays stored and is retried on the next CONNECTED
					// event, while a successful one is not sent twice.
					cm.delete();
					RongIM.getInstance().sendMessage(conversationType, targetid, exmessagecontent, pushcontent, pushdata, new RongIMClient.SendMessageCallback() {
						@Override
						public void onSuccess(Integer messageId) {
						}

						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
							cm.save();
						}
					}, null);
				}
			}
		}
	}

	public static DingBackgroundNetter getInstance() {
		return mNetterInstance;
	}

	protected void addTokenManager() {
		mtokenmanager = TokenRefresher.getInstance();
		mtokenmanager.addListener(this);
	}

	/**
	 * The first call starts the thread, which immediately polls the queue. Later calls only notify
	 * it if it is parked in wait; if it is busy, its loop calls getNextTask again anyway, so new
	 * rows are picked up either way.
	 */
	public void addNetRequest() {
		if (netThread == null) {
			netThread = new NetThread();
			netThread.start();
		} else {
			netThread.addTask();
		}
	}
	
	/**
	 * Called by TokenRefresher after a token request; on success the paused thread is woken so it
	 * rebuilds requests with the new token. On failure the thread stays parked until another
	 * addNetRequest.
	 */
	@Override
	public void onGetToken(boolean issucess) {
		if (issucess) {
			// 网络通讯线程恢复
			addNetRequest();
		}

	}

	/**
	 * Single worker that serialises all queued sends: it takes one request from getNextTask, runs
	 * it, and parks on obj when getNextTask has nothing to do (empty queue or expired token).
	 */
	private class NetThread extends Thread {

		/**
		 * Monitor for the wait/notify handshake. isWait is set inside the same synchronized block
		 * as wait, so addTask and cancelTasks only notify while the thread is actually parked or
		 * about to park.
		 */
		private Object obj = new Object();
		private boolean isRun = true;
		private boolean isWait = false;
		private HttpRequest task;

		/**
		 * Wakes the thread if it is parked; otherwise does nothing, because a busy loop will query
		 * the queue again after its current task.
		 */
		public void addTask() {
			synchronized (obj) {
				if (isWait) {
					isWait = false;
					obj.notify();
				}
			}
		}

		/**
		 * Clears isRun before the wake-up so the loop exits instead of polling again; a task
		 * already in doTask still completes.
		 */
		public void cancelTasks() {
			isRun = false;
			synchronized (obj) {
				if (isWait) {
					isWait = false;
					obj.notify();
				}
			}
		}

		/**
		 * Loop body: a non-null request gets wrapped in TR and executed synchronously, then the
		 * next one is fetched at once. Rows leave the queue only when a callback deletes them,
		 * sets successed or sets stopped, which is what lets the loop advance.
		 */
		@Override
		public void run() {
			while (isRun) {
				task = getNextTask();
				if (task != null) {
					TR<HttpRequest, Object> newtask = new TR<HttpRequest, Object>();
					newtask.setTask(task);
					beforeDoTask(newtask);
					doTask(newtask);

				} else {
					try {
						synchronized (obj) {
							isWait = true;
							obj.wait();
						}
					} catch (InterruptedException e) {
						// An interrupt just ends the wait; the loop then polls the queue again if
						// isRun is still true.
						isWait = false;
						log_w("Thread wait failed!!!");
					}
				}
			}
		}

		private void beforeDoTask(TR<HttpRequest, Object> task) {
		}

		/**
		 * Builds at most one request per call for the first row with stopped = 0 and successed =
		 * 0. Checks run in a fixed order: task voice, note audio tags, images, the attachment,
		 * approval item pictures and files, then the final submit. Each pending upload returns
		 * early; once its success callback records a FileMap row or rewrites the queued row, the
		 * next call skips that file and moves on. The final submit is therefore only built when
		 * every local file is accounted for. Returns null when the token is expired or the queue
		 * is empty.
		 */
		private HttpRequest getNextTask() {
			if (mtokenmanager == null) {
				mtokenmanager = TokenRefresher.getInstance();
			}
			// With an expired token, only the first caller starts a refresh (the pending flag
			// blocks repeats); returning null parks the thread until onGetToken wakes it.
			mtokenmanager.checkExpired();
			if (mtokenmanager.isExpired()) {
				if (!mtokenmanager.isPending()) {
					mtokenmanager.setPending(true);
					mContext.getMyToken();
				}
				return null;
			}

			// Rows stopped with 1 or 3 after a failure, and approvals marked successed, drop out
			// of this query, so one bad row does not block the ones behind it.
			NewWorkParam param = LitePal.where("stopped = ? and successed = ?", "0", "0").findFirst(NewWorkParam.class);

			if (param != null) {
				// 找到本地数据库中，最近的未发送且未停止的数据
				String finalpic1 = param.getImages();
				long create_time = param.getLocal_create_time();
				String keytype = "";
				// Only categories 2, 6, 7, 8, 9, 11, 12 and 100 are handled; any other row is
				// deleted and the method recurses to the next row.
				if (param.getCategory() == 2) {
					keytype = "";
				} else if (param.getCategory() == 7) {
					keytype = "";
				} else if (param.getCategory() == 6) {
					keytype = "";
				} else if (param.getCategory() == 9) {
					keytype = "";
				} else if (param.getCategory() == 8) {
					keytype = "";
				} else if (param.getCategory() == 100) {
					keytype = "";
				} else if (param.getCategory() == 11) {
					keytype = "";
				} else if (param.getCategory() == 12) {
					keytype = "";
				} else {
					//异常数据，应该删除
					param.delete();
					return getNextTask();
				}

				// Exposed through getRunningParam while this row is being processed.
				setRunningParam(param);
				// Task voice note: uploaded only while voicepath is still a local path and no
				// FileMap row exists for it; keytype "4" makes case 9 of callBackForServerSucess
				// store a FileMap with file_type 2, which the task submit later reads.
				if (param.getCategory() == 2) {
					String audio_file = param.getVoicepath();
					if (!isNull(audio_file) && !isUploadedOssFile(audio_file)) {
						//发送本地文件到OSS
						FileMap fm = LitePal.where("local_path = ?", audio_file).findFirst(FileMap.class);
						if (fm == null) {
							String path = addSysWebService("system_service.php?action=upload_file");
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("token", mContext.getCurrentUser().getToken());
							params.put("keytype", "4");

							HashMap<String, String> files = new HashMap<String, String>();
							files.put("temp_file", audio_file);
							if (param.getCategory() == 2) {
								files.put("pretype", "task/");
							} else {
								files.put("pretype", "note/");
							}

							// Request id 9 marks an upload. The local path is passed as the
							// description, which case 9 uses as the FileMap key, and create_time
							// ties the result back to this queue row.
							return new HttpRequest(9, path, params, files, audio_file, create_time) {

								@Override
								public Object parse(JSONObject jsonObject) throws DataParseException {
									return new MResult<UpImages>(jsonObject) {
										@Override
										public UpImages parse(JSONObject jsonObj) throws DataParseException {
											return new UpImages(jsonObj);
										}
									};
								}
							};
						}
					}

				}

				// Notes: each audio tag in the content is checked in order, and the first one that
				// is neither an OSS name nor already in FileMap produces an upload request.
				if (param.getCategory() == 8 || param.getCategory() == 100) {
					String note_content = param.getContent();
					if (!isNull(note_content)) {
						Pattern r = Pattern.compile(AUDIOONLY);
						Matcher m = r.matcher(note_content);
						while (m.find()) {
							// When keytype is "9", audio is sent only on Wi-Fi; otherwise the row
							// is stopped with 3, the note is marked failed and the next row is
							// tried.
							if (keytype.equals("9")) {
								// wifi下才能上传
								if (!BaseUtil.isWiFiConnect(mContext)) {
									// 如果不是wifi,就得停止将数据发送到服务器
									param.setStopped(3);
									param.save();
									send_note_fail_broadcast(param.getLocal_create_time());
									return getNextTask();
								}
							}
							String audioattach = m.group();
							String audio_path = NoteAttachmentUtils.getAudioFilePath(audioattach);
							if (!isNull(audio_path) && !isUploadedOssFile(audio_path)) {
								FileMap fm = LitePal.where("local_path = ?", audio_path).findFirst(FileMap.class);
								if (fm == null) {
									String path = addSysWebService("system_service.php?action=upload_file");
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("token", mContext.getCurrentUser().getToken());
									params.put("keytype", "4");

									HashMap<String, String> files = new HashMap<String, String>();
									files.put("temp_file", audio_path);

									if (param.getCategory() == 2) {
										files.put("pretype", "task/");
									} else {
										files.put("pretype", "note/");
									}

									return new HttpRequest(9, path, params, files, audio_path, create_time) {
										@Override
										public Object parse(JSONObject jsonObject) throws DataParseException {
											return new MResult<UpImages>(jsonObject) {
												@Override
												public UpImages parse(JSONObject jsonObj) throws DataParseException {
													return new UpImages(jsonObj);
												}
											};
										}
									};
								}
							}
						}

					}
				}

				// The images field holds paths separated by "a12b@"; each entry is either a local
				// path, an uploaded OSS name or an http URL.
				if (!isNull(finalpic1)) {
					if (param.getCategory() == 8 || param.getCategory() == 100) {
						// 笔记图片：本地没有上传记录的先上传
						String[] picpaths = finalpic1.split("a12b@");
						if (picpaths != null && picpaths.length > 0) {
							for (int i = 0; i < picpaths.length; i++) {
								FileMap fm = LitePal.where("local_path = ?", picpaths[i]).findFirst(FileMap.class);
								if (fm == null && !isUploadedOssFile(picpaths[i]) && !picpaths[i].startsWith("http")) {
									String path = addSysWebService("system_service.php?action=upload_file");
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("token", mContext.getCurrentUser().getToken());
									params.put("keytype", keytype);

									HashMap<String, String> files = new HashMap<String, String>();
									files.put("temp_file", picpaths[i]);
									files.put("pretype", "note/");

									return new HttpRequest(9, path, params, files, picpaths[i], create_time) {
										@Override
										public Object parse(JSONObject jsonObject) throws DataParseException {
											return new MResult<UpImages>(jsonObject) {
												@Override
												public UpImages parse(JSONObject jsonObj) throws DataParseException {
													return new UpImages(jsonObj);
												}
											};
										}
									};
								}
							}
						}
					} else {
						// Non-note images have no FileMap check: after upload, case 9 replaces the
						// local path inside the images string with the uploaded name, which
						// isUploadedOssFile then accepts, so the loop moves to the next picture.
						// pretype chooses the OSS folder by category; other categories add no
						// pretype.
						String[] picpaths = finalpic1.split("a12b@");
						if (picpaths != null && picpaths.length > 0) {
							for (int i = 0; i < picpaths.length; i++) {
								if (!isUploadedOssFile(picpaths[i]) && !picpaths[i].startsWith("http")) {
									//发送本地文件到OSS

									String path = addSysWebService("system_service.php?action=upload_file");
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("token", mContext.getCurrentUser().getToken());
									params.put("keytype", keytype);

									HashMap<String, String> files = new HashMap<String, String>();
									files.put("temp_file", picpaths[i]);
									if (param.getCategory() == 2) {
										files.put("pretype", "task/");
									} else if (param.getCategory() == 7) {
										files.put("pretype", "workreport/");
									} else if (param.getCategory() == 6) {
										files.put("pretype", "approve/");
									} else if (param.getCategory() == 9) {
										files.put("pretype", "workgroup_notice/");
									} else if (param.getCategory() == 12) {
										files.put("pretype", "vote/");
									}

									return new HttpRequest(9, path, params, files, picpaths[i], create_time) {
										@Override
										public Object parse(JSONObject jsonObject) throws DataParseException {
											return new MResult<UpImages>(jsonObject) {
												@Override
												public UpImages parse(JSONObject jsonObj) throws DataParseException {
													return new UpImages(jsonObj);
												}
											};
										}
									};
								}
							}
						}
					}
				}

				// Single attachment of any category. keytype "file", filesender and category are
				// not sent anywhere by doTask; they are read back by case 9 (to save an
				// OSSFileMap) and by callBackForServerFailed (to pick the failure broadcast).
				String attachfile = param.getFile_path();
				if (!isNull(attachfile) && !isUploadedOssFile(attachfile)) {
					//发送本地文件到OSS
					FileMap fm = LitePal.where("local_path = ?", attachfile).findFirst(FileMap.class);
					if (fm == null) {
						String path = addSysWebService("system_service.php?action=upload_file");
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", mContext.getCurrentUser().getToken());
						params.put("keytype", "file");
						params.put("filesender", mContext.getCurrentUser().getNickname());
						params.put("category", String.valueOf(param.getCategory()));

						HashMap<String, String> files = new HashMap<String, String>();
						files.put("temp_file", attachfile);
						if (param.getCategory() == 6) {
							files.put("pretype", "approve/");
						} else if (param.getCategory() == 8) {
							files.put("pretype", "note/");
						} else {
							files.put("pretype", "note/");
						}

						return new HttpRequest(9, path, params, files, attachfile, create_time) {

							@Override
							public Object parse(JSONObject jsonObject) throws DataParseException {
								return new MResult<UpImages>(jsonObject) {
									@Override
									public UpImages parse(JSONObject jsonObj) throws DataParseException {
										return new UpImages(jsonObj);
									}
								};
							}
						};
					}
				}

				if ("approve_item".equals(keytype)) {
					String item1 = param.getApprove_items_1();
					String need_up_pic_1 = find_need_up_pic(item1);
					if (isNull(need_up_pic_1)) {
						String item2 = param.getApprove_items_2();
						need_up_pic_1 = find_need_up_pic(item2);
					}
					if (isNull(need_up_pic_1)) {
						String item3 = param.getApprove_items_3();
						need_up_pic_1 = find_need_up_pic(item3);
					}
					if (isNull(need_up_pic_1)) {
						String item4 = param.getApprove_items_4();
						need_up_pic_1 = find_need_up_pic(item4);
					}
					if (isNull(need_up_pic_1)) {
						String item5 = param.getApprove_items_5();
						need_up_pic_1 = find_need_up_pic(item5);
					}
					if (!isNull(need_up_pic_1)) {
						String path = addSysWebService("system_service.php?action=upload_file");
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", mContext.getCurrentUser().getToken());
						params.put("keytype", keytype);

						HashMap<String, String> files = new HashMap<String, String>();
						files.put("temp_file", need_up_pic_1);

						if (param.getCategory() == 2) {
							files.put("pretype", "task/");
						} else if (param.getCategory() == 7) {
							files.put("pretype", "workreport/");
						} else if (param.getCategory() == 6) {
							files.put("pretype", "approve/");
						} else if (param.getCategory() == 9) {
							files.put("pretype", "workgroup_notice/");
						}
						return new HttpRequest(9, path, params, files, need_up_pic_1, create_time) {

							@Override
							public Object parse(JSONObject jsonObject) throws DataParseException {
								return new MResult<UpImages>(jsonObject) {
									@Override
									public UpImages parse(JSONObject jsonObj) throws DataParseException {
										return new UpImages(jsonObj);
									}
								};
							}
						};
					}
					//发送审批细单附件
					item1 = param.getApprove_items_1();
					// Each item's file goes through getFileNetTask; a null result means the file
					// is already mapped or there is nothing to upload, so the next item is
					// checked.
					String need_up_file_1 = find_need_up_file(item1);
					if (!isNull(need_up_file_1)) {
						HttpRequest request1 = getFileNetTask(need_up_file_1, param);
						if (request1 != null) {
							return request1;
						}
					}

					String item2 = param.getApprove_items_2();
					need_up_file_1 = find_need_up_file(item2);
					if (!isNull(need_up_file_1)) {
						HttpRequest request1 = getFileNetTask(need_up_file_1, param);
						if (request1 != null) {
							return request1;
						}
					}

					String item3 = param.getApprove_items_3();
					need_up_file_1 = find_need_up_file(item3);
					if (!isNull(need_up_file_1)) {
						HttpRequest request1 = getFileNetTask(need_up_file_1, param);
						if (request1 != null) {
							return request1;
						}
					}

					String item4 = param.getApprove_items_4();
					need_up_file_1 = find_need_up_file(item4);
					if (!isNull(need_up_file_1)) {
						HttpRequest request1 = getFileNetTask(need_up_file_1, param);
						if (request1 != null) {
							return request1;
						}
					}

					String item5 = param.getApprove_items_5();
					need_up_file_1 = find_need_up_file(item5);
					if (!isNull(need_up_file_1)) {
						HttpRequest request1 = getFileNetTask(need_up_file_1, param);
						if (request1 != null) {
							return request1;
						}
					}
				}

				// All uploads are done, so the task itself is posted as request 53 to the add_task
				// action.
				if (param.getCategory() == 2) {
					String path = addSysWebService("system_service.php?action=add_task");
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", mContext.getCurrentUser().getToken());
					params.put("entry", param.getEntry());

					String picturecontent = param.getContent();
					params.put("content", picturecontent);
					String second_line = "";

					// second_line is up to 50 characters after the first newline. Example:
					// "Title\nabc" has length 9 and index0 5, so text_len becomes 9 - 5 - 1 = 3
					// and substring(6, 9) gives "abc". A newline at index 0 or as the last
					// character sends an empty second_line.
					int index0 = picturecontent.indexOf("\n");
					int text_len = picturecontent.length();

					if (index0 > 0 && index0 < (text_len - 1)) {
						// 获取剩下的文字内容
						text_len = text_len - index0 - 1;
						if (text_len > 50) {
							text_len = 50;
						}
						second_line = picturecontent.substring(index0 + 1, (index0 + 1 + text_len));
						params.put("second_line", second_line);
					} else {
						params.put("second_line", "");
					}

					// Images are posted as images[0], images[1] and so on, and the final list is
					// also copied onto the WorkSendingInfo row sharing this create_time so the
					// sending view shows uploaded names.
					if (!isNull(finalpic1)) {
						String[] picpaths = finalpic1.split("a12b@");
						int picindex = 0;
						for (String picpath : picpaths) {
							params.put("images[" + picindex + "]", picpath);
							picindex++;
						}
						WorkSendingInfo wsi = LitePal.where("local_create_time = ?", String.valueOf(create_time)).findFirst(WorkSendingInfo.class);
						if (wsi != null) {
							wsi.setUpimages(finalpic1);
							wsi.save();
						}
					}

					// The voice is posted either as its OSS name or as the upfileinfo stored in
					// FileMap; if neither exists the audio and duration fields are left out.
					String audio_file = param.getVoicepath();
					if (!isNull(audio_file)) {
						if (isUploadedOssFile(audio_file)) {
							params.put("audio", audio_file);
							params.put("duration", param.getDuration());
						} else {
							FileMap fm = LitePal.where("local_path = ?", audio_file).findFirst(FileMap.class);
							if (fm != null) {
								params.put("audio", fm.getUpfileinfo());
								params.put("duration", param.getDuration());
							}
						}
					}
					params.put("period_schedule_val", param.getPeriod_schedule_val());
					params.put("do_uid", param.getTouids());
					params.put("do_phones", param.getDo_phones());
					params.put("workgroup_id", param.getWorkgroup_id());
					params.put("hear_uids", param.getHear_uids());
					params.put("hear_phones", param.getHear_phones());
					params.put("remind_time", param.getRemind_time());
					params.put("end_time", param.getEnd_time());
					params.put("start_time", param.getStart_time());
					params.put("is_remind", String.valueOf(param.getIs_remind()));

					params.put("repeat_name", param.getRepeat_name());
					params.put("repeat_custom_name", param.getRepeat_custom_name());
					params.put("repeat_custom_val", param.getRepeat_custom_val());
					params.put("repeat_stop_time", param.getRepeat_stop_time());
					return new HttpRequest(53, path, params, create_time) {

						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException {
							return new MResult<WorkList>(jsonObject) {
								@Override
								public WorkList parse(JSONObject jsonObj) throws DataParseException {
									Log.d("", jsonObj.toString());
									return new WorkList(jsonObj);
								}
							};
						}
					};
				} else if (param.getCategory() == 7) {
					// Work report, request 227. An empty recipient list is sent as workreport_uids
					// "0", and an empty content as an empty string rather than being omitted.
					String path = addSysWebService("system_service.php?action=add_workreport");
					HashMap<String, String> params = new HashMap<String, String>();
					String realcontent = param.getContent();
					params.put("token", mContext.getCurrentUser().getToken());
					params.put("workgroup_id", param.getWorkgroup_id());

					String workreport_phones_str = param.getDo_phones();
					if (!isNull(workreport_phones_str)) {
						params.put("workreport_phones", workreport_phones_str);
					}

					if (isNull(realcontent)) {
						params.put("content", "");
					} else {
						params.put("content", realcontent);
					}
					params.put("entry", param.getEntry());
					String touids = param.getTouids();
					if (isNull(touids)) {
						params.put("workreport_uids", "0");
					} else {
						params.put("workreport_uids", param.getTouids());
					}

					if (!isNull(finalpic1)) {
						String[] picpaths = finalpic1.split("a12b@");
						int picindex = 0;
						for (String picpath : picpaths) {
							params.put("images[" + picindex + "]", picpath);
							picindex++;
						}
						WorkSendingInfo wsi = LitePal.where("local_create_time = ?", String.valueOf(create_time)).findFirst(WorkSendingInfo.class);
						if (wsi != null) {
							wsi.setUpimages(finalpic1);
							wsi.save();
						}
					}

					return new HttpRequest(227, path, params, create_time) {

						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException {
							return new MResult<Report>(jsonObject) {
								@Override
								public Report parse(JSONObject jsonObj) throws DataParseException {
									return new Report(jsonObj);
								}
							};
						}
					};
				} else if (param.getCategory() == 6) {
					// Approval, request 215. The generic NewWorkParam fields carry different
					// meanings depending on approve_type.
					String path = addSysWebService("system_service.php?action=add_approve");
					HashMap<String, String> params = new HashMap<String, String>();
					String realcontent = param.getContent();
					params.put("token", mContext.getCurrentUser().getToken());
					params.put("workgroup_id", param.getWorkgroup_id());
					params.put("entry", param.getEntry());
					params.put("approve_uids", param.getTouids());
					String hear_uids = param.getHear_uids();
					if (!isNull(hear_uids)) {
						params.put("copy_uids", hear_uids);
					}

					/*
					 * 请假，外出，出差，财务类代办任务
					 */
					int approve_type = param.getType();
					params.put("approve_type", String.valueOf(approve_type));
					// Field mapping by type: 0 sends title and content; 1 sends title as
					// leave_type, repeat_name as day_num and the time range; 3 sends repeat_name
					// as place; 5 adds repeat_custom_name as money and repeat_custom_val as
					// entourage; 2 and 4 send detail lines.
					if (approve_type == 0) {

						String leave_type_str = param.getTitle();
						if (!isNull(leave_type_str)) {
							params.put("title", param.getTitle());
						}

						String realcontent2 = realcontent;
						if (!isNull(realcontent2)) {
							params.put("content", realcontent2);
						}

					} else if (approve_type == 1) {
						params.put("leave_type", param.getTitle());
						params.put("start_time", param.getStart_time());
						params.put("end_time", param.getEnd_time());

						String day_num = param.getRepeat_name();
						if (!isNull(day_num)) {
							params.put("day_num", day_num);
						}

						String realcontent2 = realcontent;
						if (!isNull(realcontent2)) {
							params.put("content", realcontent2);
						}
					} else if (approve_type == 3) {
						params.put("place", param.getRepeat_name());
						params.put("start_time", param.getStart_time());
						params.put("end_time", param.getEnd_time());
						String realcontent2 = realcontent;
						if (!isNull(realcontent2)) {
							params.put("content", realcontent2);
						}
					} else if (approve_type == 5) {
						params.put("place", param.getRepeat_name());
						params.put("start_time", param.getStart_time());
						params.put("end_time", param.getEnd_time());
						params.put("money", param.getRepeat_custom_name());

						String approve_holderids = param.getRepeat_custom_val();
						if (!isNull(approve_holderids)) {
							params.put("entourage", approve_holderids);
						}

						String realcontent2 = realcontent;
						if (!isNull(realcontent2)) {
							params.put("content", realcontent2);
						}

					} else if (approve_type == 2) {
						//报销单
						String approve_items_1 = param.getApprove_items_1();
						String approve_items_2 = param.getApprove_items_2();
						String approve_items_3 = param.getApprove_items_3();
						String approve_items_4 = param.getApprove_items_4();
						String approve_items_5 = param.getApprove_items_5();

						if (!isNull(approve_items_1)) {
							// Expense item layout, seven fields split on "a#_@": type, money,
							// content, image list, file URL, file name, file size. File name and
							// size are sent only with a file URL; an item with any other field
							// count is skipped.
							String approve_item_str[] = approve_items_1.split("a#_@");
							if (approve_item_str != null && approve_item_str.length == 7) {
								params.put("detail[1][type] ", approve_item_str[0]);
								params.put("detail[1][money] ", approve_item_str[1]);
								params.put("detail[1][content] ", approve_item_str[2]);
								String image_str = approve_item_str[3];
								if (!isNull(image_str)) {
									params.put("detail[1][image_str] ", image_str);
								}
								String file_url = approve_item_str[4];
								if (!isNull(file_url)) {
									params.put("detail[1][file_url] ", approve_item_str[4]);
									params.put("detail[1][file_name] ", approve_item_str[5]);
									params.put("detail[1][file_size] ", approve_item_str[6]);
								}

							}
						}

						if (!isNull(approve_items_2)) {
							String approve_item_str[] = approve_items_2.split("a#_@");
							if (approve_item_str != null && approve_item_str.length == 7) {
								params.put("detail[2][type] ", approve_item_str[0]);
								params.put("detail[2][money] ", approve_item_str[1]);
								params.put("detail[2][content] ", approve_item_str[2]);
								String image_str = approve_item_str[3];
								if (!isNull(image_str)) {
									params.put("detail[2][image_str] ", image_str);
								}

								String file_url = approve_item_str[4];
								if (!isNull(file_url)) {
									params.put("detail[2][file_url] ", approve_item_str[4]);
									params.put("detail[2][file_name] ", approve_item_str[5]);
									params.put("detail[2][file_size] ", approve_item_str[6]);
								}

							}
						}

						if (!isNull(approve_items_3)) {
							String approve_item_str[] = approve_items_3.split("a#_@");
							if (approve_item_str != null && approve_item_str.length == 7) {
								params.put("detail[3][type] ", approve_item_str[0]);
								params.put("detail[3][money] ", approve_item_str[1]);
								params.put("detail[3][content] ", approve_item_str[2]);
								String image_str = approve_item_str[3];
								if (!isNull(image_str)) {
									params.put("detail[3][image_str] ", image_str);
								}
								
								String file_url = approve_item_str[4];
								if (!isNull(file_url)) {
									params.put("detail[3][file_url] ", approve_item_str[4]);
									params.put("detail[3][file_name] ", approve_item_str[5]);
									params.put("detail[3][file_size] ", approve_item_str[6]);
								}
							}
						}

						if (!isNull(approve_items_4)) {
							String approve_item_str[] = approve_items_4.split("a#_@");
							if (approve_item_str != null && approve_item_str.length == 7) {
								params.put("detail[4][type] ", approve_item_str[0]);
								params.put("detail[4][money] ", approve_item_str[1]);
								params.put("detail[4][content] ", approve_item_str[2]);
								String image_str = approve_item_str[3];
								if (!isNull(image_str)) {
									params.put("detail[4][image_str] ", image_str);
								}
								
								String file_url = approve_item_str[4];
								if (!isNull(file_url)) {
									params.put("detail[4][file_url] ", approve_item_str[4]);
									params.put("detail[4][file_name] ", approve_item_str[5]);
									params.put("detail[4][file_size] ", approve_item_str[6]);
								}
								
							}
						}

						if (!isNull(approve_items_5)) {
							String approve_item_str[] = approve_items_5.split("a#_@");
							if (approve_item_str != null && approve_item_str.length == 7) {
								params.put("detail[5][type] ", approve_item_str[0]);
								params.put("detail[5][money] ", approve_item_str[1]);
								params.put("detail[5][content] ", approve_item_str[2]);
								String image_str = approve_item_str[3];
								if (!isNull(image_str)) {
									params.put("detail[5][image_str] ", image_str);
								}
								
								String file_url = approve_item_str[4];
								if (!isNull(file_url)) {
									params.put("detail[5][file_url] ", approve_item_str[4]);
									params.put("detail[5][file_name] ", approve_item_str[5]);
									params.put("detail[5][file_size] ", approve_item_str[6]);
								}
								
							}
						}

					} else if (approve_type == 4) {
						//物品领用
						String approve_items_1 = param.getApprove_items_1();
						String approve_items_2 = param.getApprove_items_2();
						String approve_items_3 = param.getApprove_items_3();
						String approve_items_4 = param.getApprove_items_4();
						String approve_items_5 = param.getApprove_items_5();

						if (!isNull(approve_items_1)) {
							String approve_item_str[] = approve_items_1.split("a#_@");
							// Goods item layout, ten fields: name, norms, unit, price, num,
							// content, image list, file URL, file name, file size. The file fields
							// are sent only when the URL field is non-empty.
							if (approve_item_str != null && approve_item_str.length == 10) {
								params.put("detail[1][name] ", approve_item_str[0]);
								params.put("detail[1][norms] ", approve_item_str[1]);
								params.put("detail[1][unit] ", approve_item_str[2]);
								params.put("detail[1][price] ", approve_item_str[3]);
								params.put("detail[1][num] ", approve_item_str[4]);
								params.put("detail[1][content] ", approve_item_str[5]);
								String image_str = approve_item_str[6];
								if (!isNull(image_str)) {
									params.put("detail[1][image_str] ", image_str);
								}
								String file_url = approve_item_str[7];
								if (!isNull(file_url)) {
									params.put("detail[1][file_url] ", approve_item_str[7]);
									params.put("detail[1][file_name] ", approve_item_str[8]);
									params.put("detail[1][file_size] ", approve_item_str[9]);
								}
							}
						}

						if (!isNull(approve_items_2)) {
							String approve_item_str[] = approve_items_2.split("a#_@");
							if (approve_item_str != null && approve_item_str.length == 10) {
								params.put("detail[2][name] ", approve_item_str[0]);
								params.put("detail[2][norms] ", approve_item_str[1]);
								params.put("detail[2][unit] ", approve_item_str[2]);
								params.put("detail[2][price] ", approve_item_str[3]);
								params.put("detail[2][num] ", approve_item_str[4]);
								params.put("detail[2][content] ", approve_item_str[5]);
								String image_str = approve_item_str[6];
								if (!isNull(image_str)) {
									params.put("detail[2][image_str] ", image_str);
								}
								String file_url = approve_item_str[7];
								if (!isNull(file_url)) {
									params.put("detail[2][file_url] ", approve_item_str[7]);
									params.put("detail[2][file_name] ", approve_item_str[8]);
									params.put("detail[2][file_size] ", approve_item_str[9]);
								}
							}
						}

						if (!isNull(approve_items_3)) {
							String approve_item_str[] = approve_items_3.split("a#_@");
							if (approve_item_str != null && approve_item_str.length == 10) {
								params.put("detail[3][name] ", approve_item_str[0]);
								params.put("detail[3][norms] ", approve_item_str[1]);
								params.put("detail[3][unit] ", approve_item_str[2]);
								params.put("detail[3][price] ", approve_item_str[3]);
								params.put("detail[3][num] ", approve_item_str[4]);
								params.put("detail[3][content] ", approve_item_str[5]);
								String image_str = approve_item_str[6];
								if (!isNull(image_str)) {
									params.put("detail[3][image_str] ", image_str);
								}
								String file_url = approve_item_str[7];
								if (!isNull(file_url)) {
									params.put("detail[3][file_url] ", approve_item_str[7]);
									params.put("detail[3][file_name] ", approve_item_str[8]);
									params.put("detail[3][file_size] ", approve_item_str[9]);
								}
							}
						}

						if (!isNull(approve_items_4)) {
							String approve_item_str[] = approve_items_4.split("a#_@");
							if (approve_item_str != null && approve_item_str.length == 10) {
								params.put("detail[4][name] ", approve_item_str[0]);
								params.put("detail[4][norms] ", approve_item_str[1]);
								params.put("detail[4][unit] ", approve_item_str[2]);
								params.put("detail[4][price] ", approve_item_str[3]);
								params.put("detail[4][num] ", approve_item_str[4]);
								params.put("detail[4][content] ", approve_item_str[5]);
								String image_str = approve_item_str[6];
								if (!isNull(image_str)) {
									params.put("detail[4][image_str] ", image_str);
								}
								String file_url = approve_item_str[7];
								if (!isNull(file_url)) {
									params.put("detail[4][file_url] ", approve_item_str[7]);
									params.put("detail[4][file_name] ", approve_item_str[8]);
									params.put("detail[4][file_size] ", approve_item_str[9]);
								}
							}
						}

						if (!isNull(approve_items_5)) {
							String approve_item_str[] = approve_items_5.split("a#_@");
							if (approve_item_str != null && approve_item_str.length == 10) {
								params.put("detail[5][name] ", approve_item_str[0]);
								params.put("detail[5][norms] ", approve_item_str[1]);
								params.put("detail[5][unit] ", approve_item_str[2]);
								params.put("detail[5][price] ", approve_item_str[3]);
								params.put("detail[5][num] ", approve_item_str[4]);
								params.put("detail[5][content] ", approve_item_str[5]);
								String image_str = approve_item_str[6];
								if (!isNull(image_str)) {
									params.put("detail[5][image_str] ", image_str);
								}
								String file_url = approve_item_str[7];
								if (!isNull(file_url)) {
									params.put("detail[5][file_url] ", approve_item_str[7]);
									params.put("detail[5][file_name] ", approve_item_str[8]);
									params.put("detail[5][file_size] ", approve_item_str[9]);
								}
							}
						}
					}

					// The attachment is posted only when file_size is positive and FileMap holds
					// its uploaded name; by this point the upload step has already created that
					// mapping.
					long file_size = param.getFile_size();
					if (file_size > 0) {
						FileMap fm = LitePal.where("local_path = ?", param.getFile_path()).findFirst(FileMap.class);
						if (fm != null) {
							String upfileInfo = fm.getUpfileinfo();
							if (!isNull(upfileInfo)) {
								params.put("file_url", upfileInfo);
								params.put("file_size", String.valueOf(file_size));
								params.put("file_name", param.getFile_name());
							}
						}
					}

					if (!isNull(finalpic1)) {
						String[] picpaths = finalpic1.split("a12b@");
						int picindex = 0;
						for (String picpath : picpaths) {
							params.put("images[" + picindex + "]", picpath);
							picindex++;
						}
						WorkSendingInfo wsi = LitePal.where("local_create_time = ?", String.valueOf(create_time)).findFirst(WorkSendingInfo.class);
						if (wsi != null) {
							wsi.setUpimages(finalpic1);
							wsi.save();
						}
					}

					return new HttpRequest(215, path, params, create_time) {

						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException {
							return new MResult<Approve>(jsonObject) {
								@Override
								public Approve parse(JSONObject jsonObj) throws DataParseException {
									return new Approve(jsonObj);
								}

							};
						}
					};
				} else if (param.getCategory() == 9) {
					// Work group notice, request 176; the poster's nickname comes from the current
					// user, not from the queue row.
					String path = addSysWebService("system_service.php?action=add_workgroup_notice");
					HashMap<String, String> params = new HashMap<String, String>();
					String realcontent = param.getContent();

					params.put("token", mContext.getCurrentUser().getToken());
					params.put("workgroup_id", param.getWorkgroup_id());
					params.put("title", param.getTitle());
					if (!isNull(realcontent)) {
						params.put("content", realcontent);
					}

					params.put("create_nickname", mContext.getCurrentUser().getNickname());

					if (!isNull(finalpic1)) {
						String[] picpaths = finalpic1.split("a12b@");
						int picindex = 0;
						for (String picpath : picpaths) {
							params.put("images[" + picindex + "]", picpath);
							picindex++;
						}
						WorkSendingInfo wsi = LitePal.where("local_create_time = ?", String.valueOf(create_time)).findFirst(WorkSendingInfo.class);
						if (wsi != null) {
							wsi.setUpimages(finalpic1);
							wsi.save();
						}
					}
					return new HttpRequest(176, path, params, create_time) {

						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException {
							return new MResult<GongGao>(jsonObject) {
								@Override
								public GongGao parse(JSONObject jsonObj) throws DataParseException {
									return new GongGao(jsonObj);
								}
							};
						}
					};
				} else if (param.getCategory() == 11) {
					// OKR, request 296: the row's title carries the objective and its content the
					// key results.
					String path = addSysWebService("system_service.php?action=add_okr");
					HashMap<String, String> params = new HashMap<String, String>();
					String key_result = param.getContent();

					params.put("token", mContext.getCurrentUser().getToken());
					params.put("workgroup_id", param.getWorkgroup_id());
					params.put("objective", param.getTitle());
					params.put("key_result", key_result);
					params.put("entry", param.getEntry());

					params.put("start_date", param.getStart_time());
					params.put("end_date", param.getEnd_time());

					return new HttpRequest(296, path, params, create_time) {

						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException {
							return new MResult<OKRInfo>(jsonObject) {
								@Override
								public OKRInfo parse(JSONObject jsonObj) throws DataParseException {
									return new OKRInfo(jsonObj);
								}
							};
						}
					};
				} else if (param.getCategory() == 12) {
					// Vote, request 311. Options come from second_line split on "a#_@" and are
					// numbered from 1, while images are numbered from 0; for example "Yes" and
					// "No" become options[1] and options[2].
					String path = addSysWebService("system_service.php?action=add_vote");
					HashMap<String, String> params = new HashMap<String, String>();
					String realcontent = param.getContent();
					params.put("token", mContext.getCurrentUser().getToken());
					params.put("workgroup_id", param.getWorkgroup_id());
					params.put("entry", param.getEntry());
					params.put("title", param.getTitle());
					params.put("content", realcontent);
					params.put("end_time", param.getEnd_time());

					params.put("is_anonymous", param.getRepeat_custom_name());
					params.put("vote_type", param.getRepeat_custom_val());

					String vote_option = param.getSecond_line();

					String[] picpaths = vote_option.split("a#_@");
					if (picpaths != null && picpaths.length > 0) {
						int picindex = 1;
						for (String picpath : picpaths) {
							params.put("options[" + picindex + "]", picpath);
							picindex++;
						}
					}

					if (!isNull(finalpic1)) {
						String[] picpaths2 = finalpic1.split("a12b@");
						int picindex = 0;
						for (String picpath : picpaths2) {
							params.put("images[" + picindex + "]", picpath);
							picindex++;
						}
						WorkSendingInfo wsi = LitePal.where("local_create_time = ?", String.valueOf(create_time)).findFirst(WorkSendingInfo.class);
						if (wsi != null) {
							wsi.setUpimages(finalpic1);
							wsi.save();
						}
					}
					return new HttpRequest(311, path, params, create_time) {

						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException {
							return new MResult<Vote>(jsonObject) {
								@Override
								public Vote parse(JSONObject jsonObj) throws DataParseException {
									return new Vote(jsonObj);
								}
							};
						}
					};
				} else if (param.getCategory() == 8 || param.getCategory() == 100) {
					// Category 8 is a new note posted with add_note as request 238; category 100
					// saves an existing note with save_note as request 246 and needs a note id.
					int isnewnote = 0;
					if (param.getCategory() == 8) {
						isnewnote = 1;
					}

					// The note id travels in workgroup_id; if it is missing or "-1", the note
					// stored under the same create_time is looked up, and without a valid id the
					// row is stopped with 1 and skipped.
					String note_id = param.getWorkgroup_id();
					if (isnewnote == 0) {
						if (isNull(note_id) || note_id.equals("-1")) {
							String smuid = mContext.getCurrentUser().getId();
							NoteDBClient ndb = NoteDBClient.get(mContext, smuid);
							NoteInfo ni = ndb.select_bytime(smuid, create_time);
							if (ni != null) {
								note_id = String.valueOf(ni.getId());
							}
						}

						if (isNull(note_id) || note_id.equals("-1")) {
							param.setStopped(1);
							param.save();
							//没有有效的ID
							return getNextTask();
						}

					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", mContext.getCurrentUser().getToken());
					String content = param.getContent();
					if (isnewnote == 0) {
						params.put("note_id", note_id);
					} else {
						params.put("entry", param.getEntry());
					}
					params.put("second_line", param.getSecond_line());
					params.put("title", param.getTitle());
					params.put("attachment_type", param.getRepeat_custom_name());
					params.put("duration", param.getRepeat_name());

					// 图片替换的是小图地址
					Pattern r = Pattern.compile(IMGAEONLY);
					// Image tags pointing to local files are rewritten to the thumbnail path
					// stored in FileMap; tags already on OSS or http are left alone.
					// attachment_url takes the first usable path found across images, audio and
					// the file.
					Matcher m = r.matcher(content);
					String note_attachment_path = "";
					while (m.find()) {
						String imgattach = m.group();
						String big_imgpath = imgattach.substring(10, imgattach.length() - 3);
						String small_imgpath = null;
						if (isUploadedOssFile(big_imgpath) || big_imgpath.startsWith("http")) {
							//已经上传了到OSS
							if (isNull(note_attachment_path)) {
								note_attachment_path = big_imgpath;
							}
							continue;
						}
						String imgpath = big_imgpath;
						if (big_imgpath.startsWith("file://")) {
							imgpath = big_imgpath.substring(7);
						}
						// 找到文件对应的数据库记录
						FileMap fm = LitePal.where("local_path = ?", imgpath).findFirst(FileMap.class);
						if (fm != null) {
							small_imgpath = fm.getImgSmallPath();
							//没有缩略图，就不要替换路径了
							if (!isNull(small_imgpath)) {
								content = content.replace(big_imgpath, small_imgpath);
								if (isNull(note_attachment_path)) {
									note_attachment_path = small_imgpath;
								}
							}
						}
					}

					// Local audio paths in the content are replaced with the uploaded name from
					// FileMap; a path without a mapping is left unchanged.
					r = Pattern.compile(AUDIOONLY);
					m = r.matcher(content);
					while (m.find()) {
						String audioattach = m.group();
						String audio_path = NoteAttachmentUtils.getAudioFilePath(audioattach);
						if (isUploadedOssFile(audio_path) || audio_path.startsWith("http")) {
							//已经上传了到OSS
							if (isNull(note_attachment_path)) {
								note_attachment_path = audio_path;
							}
							continue;
						}

						String imgpath = audio_path;
						if (audio_path.startsWith("file://")) {
							imgpath = audio_path.substring(7);
						}
						// 找到文件对应的数据库记录
						FileMap fm = LitePal.where("local_path = ?", imgpath).findFirst(FileMap.class);
						if (fm != null) {
							String upfileinfo = fm.getUpfileinfo();
							if (!isNull(upfileinfo)) {
								content = content.replace(audio_path, upfileinfo);

								if (isNull(note_attachment_path)) {
									note_attachment_path = upfileinfo;
								}
							}
						}
					}

					// With an uploaded attachment, every attach tag is replaced by one built from
					// the uploaded name; without a FileMap row, the local path, size and name are
					// posted unchanged.
					long file_size = param.getFile_size();
					if (file_size > 0) {
						FileMap fm = LitePal.where("local_path = ?", param.getFile_path()).findFirst(FileMap.class);
						if (fm != null) {
							String upfileInfo = fm.getUpfileinfo();
							if (!isNull(upfileInfo)) {
								params.put("file_url", upfileInfo);
								params.put("file_size", String.valueOf(file_size));
								params.put("file_name", param.getFile_name());

								content = content.replaceAll(FILEONLY, NoteAttachmentUtils.getFileattachPath(upfileInfo));

								if (isNull(note_attachment_path)) {
									note_attachment_path = upfileInfo;
								}
							}
						} else {

							params.put("file_url", param.getFile_path());
							params.put("file_size", String.valueOf(param.getFile_size()));
							params.put("file_name", param.getFile_name());
							if (isNull(note_attachment_path)) {
								note_attachment_path = param.getFile_path();
							}
						}
					}

					params.put("attachment_url", note_attachment_path);

					params.put("content", content);

					// Local images without a FileMap row are skipped without advancing the index,
					// so keys stay contiguous: ["note/a.jpg", "/x.jpg" unmapped, "note/b.jpg"]
					// becomes images[0] and images[1].
					if (!isNull(finalpic1)) {
						String[] picpaths = finalpic1.split("a12b@");
						int picindex = 0;
						for (String picpath : picpaths) {
							String imgurl = "images[" + picindex + "]";
							if (isUploadedOssFile(picpath) || picpath.startsWith("http")) {
								//图片已经上传到OSS
								params.put(imgurl, picpath);
								picindex++;
							} else {
								//本地图片应该替换为应用服务器链接
								FileMap fm = LitePal.where("local_path = ?", picpath).findFirst(FileMap.class);
								if (fm == null) {
									continue;
									//下次一定还会来发送的
								} else {
									params.put(imgurl, fm.getUpfileinfo());
									picindex++;
								}
							}
						}
					}
					// approve_items_1 carries the client time for notes.
					params.put("client_time", param.getApprove_items_1());

					int picturetoTextType = 246;
					String picturetoText = "system_service.php?action=save_note";
					if (isnewnote == 1) {
						picturetoTextType = 238;
						picturetoText = "system_service.php?action=add_note";
					}

					picturetoText = addSysWebService(picturetoText);
					// end_time is passed as the request description; cases 246 and 238 return it
					// to listeners as the deal_time extra.
					String mytaskid = param.getEnd_time();
					return new HttpRequest(picturetoTextType, picturetoText, params, mytaskid, create_time) {

						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException {
							return new MResult<NoteInfo>(jsonObject) {
								@Override
								public NoteInfo parse(JSONObject jsonObj) throws DataParseException {
									return new NoteInfo(jsonObj);
								}
							};
						}
					};
				} else {
					return null;
				}
			} else {
				setRunningParam(null);
			}
			return null;
		}

		/**
		 * Runs one request on the calling thread: a form post for ordinary requests, or a direct
		 * OSS upload when the request carries files. Either way the result goes to
		 * callBackForGetDataSuccess, and request or parse errors go to tryAgain.
		 */
		private void doTask(TR<HttpRequest, Object> tr) {
			// 执行网络通讯
			HttpRequest r = tr.getTask();

			log_d(r.getTryTimes() + 1 + "");
			int errorcode;
			String errormsg;

			String description = r.getDescription();
			log_d("The Task Description: " + description);
			try {
				Object requestback;
				// The stored now_user_id preference and the request version are sent along with
				// the form.
				if (r.getFiles() == null) {
					String now_user_id = PreferenceUtil.getString2(mContext, "now_user_id");
					requestback = r.parse(HttpUtil.postForm(r.getPath(), r.getParams(), FrameConstants.CHARSET, now_user_id, r.getVersion()));
				} else {
					HashMap<String, String> files = r.getFiles();
					String local_path = files.get("temp_file");
					String pretype = files.get("pretype");
					// Uploads bypass the upload_file URL entirely: the file goes straight to OSS,
					// and the new object name is handed on in a BaseResult that case 9 of
					// callBackForServerSucess reads through getMsg. A path that is already an OSS
					// name is passed through without uploading.
					if (!isUploadedOssFile(local_path)) {
						local_path = sendFileToOss(pretype, local_path);
					}
					requestback = new BaseResult(1, local_path, 0);
				}
				callBackForGetDataSuccess(r, requestback);
			} catch (RequestException re) {
				errorcode = FAILED_HTTP;
				errormsg = re.toString();
				tryAgain(r, errorcode, tr, errormsg);
			} catch (DataParseException de) {
				errorcode = FAILED_DATAPARSE;
				errormsg = de.toString();
				tryAgain(r, errorcode, tr, errormsg);
			}
		}

		/**
		 * Retries immediately and recursively with no delay. If MAX_TRY_TIMES were 3, the third
		 * failure would reach the limit, report the failure (which stops the row) and append an
		 * entry to the error log.
		 */
		private void tryAgain(HttpRequest r, int errorcode, TR<HttpRequest, Object> tr, String errormsg) {
			r.setTryTimes(r.getTryTimes() + 1);
			log_d("tryAgain  ---");
			if (r.getTryTimes() >= FrameConstants.MAX_TRY_TIMES) {
				callBackForGetDataFailed(errorcode, r);
				savelog(errormsg);
			} else {
				log_e("haha tryAgain");
				doTask(tr);
			}
		}

		/**
		 * Appends one line to the error log through DingHandlerThread.write_file, using the path
		 * of the last request the run loop took and the current network type and IPv4 address.
		 */
		private void savelog(String errormsg) {
			String apipath = task.getPath();
			String timestr = BaseUtil.getnowdaytimestr();
			// 保存失败日志

			String ipadree = null;
			String netstate = null;
			String netmac = "";

			ConnectivityManager connectMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				int netType = mNetworkInfo.getType();
				if (netType == ConnectivityManager.TYPE_MOBILE) {
					netstate = "mobile";
				} else if (netType == ConnectivityManager.TYPE_WIFI) {
					netstate = "wifi";
				} else {
					netstate = netType + "";
				}

				try {
					// The break only leaves the inner loop, so the address kept is the one from
					// the last interface that has a non-loopback IPv4 address.
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								ipadree = inetAddress.getHostAddress();
								break;
							}
						}
					}
				} catch (SocketException ex) {
				}

				try {
					InetAddress addr = InetAddress.getByName("");
					netmac = addr.getHostAddress();
				} catch (UnknownHostException e) {
					netmac = "";
				}

				netmac = netstate + ipadree + netmac;
				String fulltext = timestr + " -- " + apipath + "\r\n" + "errmsg =" + errormsg + ", type = ";
				fulltext += netmac + "\r\n";
				DingHandlerThread.write_file(fulltext);
			} else {
				String fulltext = timestr + " -- " + apipath + "  -- net not available \r\n";
				DingHandlerThread.write_file(fulltext);
			}
		}

	}

	/**
	 * Dispatches a successful response by request id. Each branch updates local data and then
	 * removes the queued row (or marks it successed) so getNextTask moves on.
	 */
	@SuppressWarnings("unchecked")
	public void callBackForServerSucess(HttpRequest request, BaseResult br) {
		switch (request.getId()) {
		// Upload finished: local_path is the request description and fileinfo is the uploaded
		// object name.
		case 9: {
			String local_path = request.getDescription();
			String fileinfo = br.getMsg();

			HashMap<String, String> params = request.getParams();
			String keytype = params.get("keytype");

			long createtime = request.getCreate_time();
			// keytype selects what is recorded: "9", "4" and "file" store FileMap rows with
			// file_type 1, 2 and 3; "file" and "item_file" also save an OSSFileMap; "item_file"
			// and "approve_item" rewrite the approval item text; any other keytype rewrites the
			// images string.
			if ("9".equals(keytype)) {
				FileMap fm = new FileMap();
				fm.setFile_type(1);
				fm.setLocal_path(local_path);
				fm.setUpfileinfo(fileinfo);
				fm.save();
			} else if ("4".equals(keytype)) {
				FileMap fm = new FileMap();
				fm.setFile_type(2);
				fm.setLocal_path(local_path);
				fm.setUpfileinfo(fileinfo);
				fm.save();
			} else if ("file".equals(keytype)) {
				FileMap fm = new FileMap();
				fm.setFile_type(3);
				fm.setLocal_path(local_path);
				fm.setUpfileinfo(fileinfo);
				fm.save();

				save_OSSFileMap(local_path, fileinfo, params);
			} else if ("item_file".equals(keytype)) {
				FileMap fm = new FileMap();
				fm.setFile_type(3);
				fm.setLocal_path(local_path);
				fm.setUpfileinfo(fileinfo);
				fm.save();

				save_OSSFileMap(local_path, fileinfo, params);

				NewWorkParam param = LitePal.where("local_create_time = ?", String.valueOf(createtime)).findFirst(NewWorkParam.class);
				if (param != null) {
					param.replace_item_info(local_path, fileinfo);
					param.save();
				}
			} else {
				NewWorkParam param = LitePal.where("local_create_time = ?", String.valueOf(createtime)).findFirst(NewWorkParam.class);
				if (param != null) {
					if ("approve_item".equals(keytype)) {
						param.replace_item_info(local_path, fileinfo);
					} else {
						// 将文件的路径改成上传到文件服务器的信息
						param.setImages(param.getImages().replace(local_path, fileinfo));
					}

					int category = param.getCategory();
					if (category == MConstant.NOTE_CATEGORY_N || category == MConstant.SAVE_NOTE_CATEGORY_N) {
						param.setContent(param.getContent().replace("file://" + local_path, fileinfo));
					}

					param.save();
				}
			}
		}
			break;
		// Task created: every returned WorkList is tagged category "2" with the queue create_time
		// before it is stored.
		case 53: {
			long work_creattime = request.getCreate_time();
			log_w("dingback SVAE_WORK work_creattime = " + work_creattime);
			ArrayList<WorkList> mysvaework = ((MResult<WorkList>) br).getObjects();

			if (mysvaework != null & mysvaework.size() > 0) {
				for (WorkList wl : mysvaework) {
					wl.category = "2";
					wl.local_create_time = work_creattime;
				}
			}
			String smuid = mContext.getCurrentUser().getId();
			WorkDBClient wdb = WorkDBClient.get(mContext, smuid);
			wdb.insert(mysvaework, smuid);
			// The sending copy is deleted, and the sent copy is deleted before being inserted, so
			// a resend leaves just one entry.
			wdb.delete_sending(work_creattime, smuid);
			// 此处删除并添加，不致于导致有两条正在发送的消息
			wdb.delete_sent(work_creattime, smuid);
			wdb.insert_sent(mysvaework, smuid);

			// Only the first returned task drives send_work_after and the optional chat card.
			WorkList svaew = mysvaework.get(0);

			mContext.send_work_after(String.valueOf(svaew.id), svaew.add_workmate_uids, svaew.do_phone_usernames, svaew.hear_phone_usernames);

			int chat_type = 0;
			String chat_targetId = null;
			NewWorkParam param2 = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(NewWorkParam.class);
			if (param2 != null) {
				chat_type = param2.getChat_type();
				chat_targetId = param2.getChat_targetId();
				param2.delete();
			}

			send_work_success_broadcast(mysvaework);
			if (chat_type > 0 && !isNull(chat_targetId)) {
				send_work_chat(svaew, chat_type, chat_targetId);
			}
		}
			break;
		// Note saved. The queue row is deleted by create_time, and the update is keyed by local
		// time when positive, otherwise by server id.
		case 246: {
			long create_time = request.getCreate_time();
			String time = request.getDescription();
			log_w("dingback SAVE_NOTE work_creattime = " + create_time);
			ArrayList<NoteInfo> mysvaformbill = ((MResult<NoteInfo>) br).getObjects();
			if (mysvaformbill != null && mysvaformbill.size() != 0) {
				NoteInfo newnote = mysvaformbill.get(0);
				newnote.local_create_time = create_time;
				newnote.setSendstatus("success");
				String now_userid = mContext.getCurrentUser().getId();

				//保存后，直接获取到最新的，重新显示
				NoteDBClient ndb = NoteDBClient.get(mContext, now_userid);
				// local_create_time comes from the request, so the by-id branch runs only when the
				// request carried no positive create time.
				if (newnote.local_create_time > 0) {
					ndb.update_fromnet_bytime(newnote, now_userid);
				} else if (newnote.id > 0) {
					ndb.update_fromnet_byid(newnote, now_userid);
				}
				LitePal.deleteAll(NewWorkParam.class, "local_create_time = ?", String.valueOf(create_time));
				Intent successintent = new Intent();
				successintent.setAction("org.lanvavo.dingwork.note.save.sucess");
				successintent.putExtra("sendnote", newnote);
				if (!isNull(time)) {
					successintent.putExtra("deal_time", time);
				}

				if (broadcastManager == null) {
					broadcastManager = LocalBroadcastManager.getInstance(mContext);
				}
				broadcastManager.sendBroadcast(successintent);
			}
		}
			break;
		// New note: only rows with the note category and this create_time are deleted.
		case 238: {
			long create_time = request.getCreate_time();
			String time1 = request.getDescription();
			log_w("dingback ADD_NOTE work_creattime = " + create_time);
			ArrayList<NoteInfo> formbill = ((MResult<NoteInfo>) br).getObjects();
			NoteInfo orinote = formbill.get(0);
			orinote.local_create_time = create_time;
			orinote.setSendstatus("success");
			String now_userid = mContext.getCurrentUser().getId();

			//保存后，直接获取到最新的，重新显示
			NoteDBClient ndb2 = NoteDBClient.get(mContext, now_userid);
			if (orinote.local_create_time > 0) {
				ndb2.update_fromnet_bytime(orinote, now_userid);
			}
			LitePal.deleteAll(NewWorkParam.class, "local_create_time = ? and category= ?", String.valueOf(create_time), MConstant.NOTE_CATEGORY);

			Intent successintent = new Intent();
			successintent.setAction("org.lanvavo.dingwork.note.send.sucess");
			successintent.putExtra("sendnote", orinote);
			if (!isNull(time1)) {
				successintent.putExtra("deal_time", time1);
			}

			if (broadcastManager == null) {
				broadcastManager = LocalBroadcastManager.getInstance(mContext);
			}
			broadcastManager.sendBroadcast(successintent);
		}
			break;
		// OKR created: the OKR store is updated, the queue row removed, a sent work entry written,
		// a broadcast sent and a card posted to the work group.
		case 296: {
			long work_creattime = request.getCreate_time();
			log_w("dingback ADD_OKR work_creattime = " + work_creattime);
			ArrayList<OKRInfo> okrs = ((MResult<OKRInfo>) br).getObjects();

			OKRInfo myokr = okrs.get(0);
			myokr.setLocal_create_time(work_creattime);
			myokr.setSendstatus("success");

			String smuid = mContext.getCurrentUser().getId();
			OKRDBClient wdb = OKRDBClient.get(mContext, smuid);
			wdb.update_fromnet_bytime(myokr, smuid);
			LitePal.deleteAll(NewWorkParam.class, "local_create_time = ?", String.valueOf(work_creattime));

			WorkDBClient wdb2 = WorkDBClient.get(mContext, smuid);
			wdb2.delete_sent(work_creattime, smuid);
			wdb2.delete_sending(work_creattime, smuid);
			wdb2.insert_sent(new WorkList(myokr), smuid);

			Intent successintent = new Intent();
			successintent.setAction("org.lanvavo.dingwork.okr.send.sucess");
			successintent.putExtra("okrinfo", myokr);

			if (broadcastManager == null) {
				broadcastManager = LocalBroadcastManager.getInstance(mContext);
			}
			broadcastManager.sendBroadcast(successintent);

			sendText_OKR(myokr);

		}
			break;
		// Report created: it is wrapped as one WorkList tagged "7", stored, and its sending entry
		// removed; the chat card goes out only if the queue row named a chat.
		case 227: {
			long work_creattime = request.getCreate_time();
			log_w("dingback ADD_REPORT work_creattime = " + work_creattime);
			ArrayList<Report> mysvereport = ((MResult<Report>) br).getObjects();

			Report svereport = mysvereport.get(0);
			svereport.local_create_time = work_creattime;

			ArrayList<WorkList> works = new ArrayList<>(1);
			works.add(new WorkList(svereport));
			if (works != null & works.size() > 0) {
				for (WorkList wl : works) {
					wl.category = "7";
					wl.local_create_time = work_creattime;
				}
			}
			String smuid = mContext.getCurrentUser().getId();
			ReportDBClient rpdb = ReportDBClient.get(mContext, smuid);
			rpdb.insert(svereport, smuid);

			WorkDBClient wdb = WorkDBClient.get(mContext, smuid);
			wdb.delete_sending(work_creattime, smuid);

			mContext.add_report_after(svereport.id, svereport.getAdd_workmate_uids(), svereport.getWorkreport_phone_usernames());

			int chat_type = 0;
			String chat_targetId = null;
			NewWorkParam param2 = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(NewWorkParam.class);
			if (param2 != null) {
				chat_type = param2.getChat_type();
				chat_targetId = param2.getChat_targetId();
				param2.delete();
			}

			send_work_success_broadcast(works);
			if (chat_type > 0 && !isNull(chat_targetId)) {
				send_report_chat(svereport, chat_type, chat_targetId);
			}
		}
			break;
		// Vote created; the content sent in the request is copied onto the returned vote before it
		// is stored and shown.
		case 311: {
			long work_creattime = request.getCreate_time();
			log_w("dingback ADD_VOTE work_creattime = " + work_creattime);

			String smuid = mContext.getCurrentUser().getId();

			ArrayList<Vote> mysvereport = ((MResult<Vote>) br).getObjects();
			Vote svereport = mysvereport.get(0);
			svereport.local_create_time = work_creattime;

			HashMap<String, String> params = request.getParams();
			if (params.containsKey("content")) {
				svereport.setVote_content(params.get("content"));
			}

			ArrayList<WorkList> works = new ArrayList<>(1);
			works.add(new WorkList(svereport, smuid));
			if (works != null & works.size() > 0) {
				for (WorkList wl : works) {
					wl.category = "12";
					wl.local_create_time = work_creattime;
				}
			}

			VoteDBClient rpdb = VoteDBClient.get(mContext, smuid);
			rpdb.insert(svereport, smuid);

			WorkDBClient wdb = WorkDBClient.get(mContext, smuid);
			wdb.delete_sending(work_creattime, smuid);
			//删除并添加，应对重发的情况
			wdb.delete_sent(work_creattime, smuid);
			wdb.insert_sent(works, smuid);

			int chat_type = 0;
			String chat_targetId = null;
			NewWorkParam param2 = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(NewWorkParam.class);
			if (param2 != null) {
				chat_type = param2.getChat_type();
				chat_targetId = param2.getChat_targetId();
				param2.delete();
			}

			send_work_success_broadcast(works);

			// A reminder is set 1200000 ms (20 minutes) before the vote ends, e.g. an end of 10:00
			// gives 09:40, and only if that moment is still in the future.
			Calendar cal = BaseUtil.TransCalendar(svereport.getEnd_time());
			long alarmtime = cal.getTimeInMillis() - 1200000;
			cal.setTimeInMillis(alarmtime);
			//只添加有效的闹钟
			if (System.currentTimeMillis() < alarmtime) {
				String workCategoryStartTimeStr = BaseUtil.TransTimeAndDate(cal);
				WorkNotice wn = new WorkNotice(String.valueOf(svereport.getId()), "1", svereport.getVote_title(), workCategoryStartTimeStr, "12");
				WorkNoticeDBClient.get(mContext, smuid).insert_orupdate(wn, smuid, "12");
				mContext.loadandsetAlarm();
			}

			if (chat_type > 0 && !isNull(chat_targetId)) {
				send_vote_chat(svereport, chat_type, chat_targetId);
			}
		}
			break;
		// Approval created: unlike the other branches the queue row is kept but marked successed,
		// which removes it from getNextTask's query.
		case 215: {
			long work_creattime = request.getCreate_time();
			log_w("dingback ADD_APPROVE work_creattime = " + work_creattime);
			ArrayList<Approve> mysvereport = ((MResult<Approve>) br).getObjects();

			Approve svereport = mysvereport.get(0);
			svereport.local_create_time = work_creattime;

			ArrayList<WorkList> works = new ArrayList<>(1);
			works.add(new WorkList(svereport));
			if (works != null & works.size() > 0) {
				for (WorkList wl : works) {
					wl.category = "6";
					wl.local_create_time = work_creattime;
				}
			}

			String now_user_id = mContext.getCurrentUser().getId();
			ApproveDBClient adb = ApproveDBClient.get(mContext, now_user_id);
			adb.insert(svereport, now_user_id, 2);

			WorkDBClient wdb = WorkDBClient.get(mContext, now_user_id);
			wdb.delete_sending(work_creattime, now_user_id);

			mContext.add_approve_after(svereport.id, svereport.getdo_uid(), svereport.getAdd_workmate_uids(), svereport.getApprove_phone_usernames(), svereport.getCopy_phone_usernames());

			int chat_type = 0;
			String chat_targetId = null;
			NewWorkParam param2 = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(NewWorkParam.class);
			if (param2 != null) {
				chat_type = param2.getChat_type();
				chat_targetId = param2.getChat_targetId();
				param2.setSuccessed(1);
				param2.save();
			}

			send_work_success_broadcast(works);

			if (chat_type > 0 && !isNull(chat_targetId)) {
				send_approve_chat(svereport, chat_type, chat_targetId);
			}
		}
			break;
		// Notice created: its stored status becomes success with the server id and time, the queue
		// row is deleted, and the card is posted to its work group.
		case 176: {
			long work_creattime = request.getCreate_time();
			log_w("dingback SEND_GONGGAO work_creattime = " + work_creattime);
			ArrayList<GongGao> gongaos = ((MResult<GongGao>) br).getObjects();
			GongGao myokr = gongaos.get(0);
			myokr.setLocal_create_time(work_creattime);
			myokr.setSendstatus("success");

			String smuid = mContext.getCurrentUser().getId();
			GongGaoDBClient wdb = GongGaoDBClient.get(mContext, smuid);
			wdb.set_status(smuid, work_creattime, "success", myokr.getid(), myokr.getcreate_time());
			LitePal.deleteAll(NewWorkParam.class, "local_create_time = ?", String.valueOf(work_creattime));

			Intent successintent = new Intent();
			successintent.setAction("org.lanvavo.dingwork.gg.send.sucess");
			successintent.putExtra("gginfo", myokr);
			if (broadcastManager == null) {
				broadcastManager = LocalBroadcastManager.getInstance(mContext);
			}
			broadcastManager.sendBroadcast(successintent);

			WorkDBClient wdb2 = WorkDBClient.get(mContext, smuid);
			wdb2.delete_sent(work_creattime, smuid);
			wdb2.insert_sent(new WorkList(myokr, smuid), smuid);

			sendText_GongGao(myokr);

		}
			break;
		}
	}

	/**
	 * Server or transport failure by request id: queue rows are stopped with 1 so they leave the
	 * queue, and the matching local record is marked failed.
	 */
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

		switch (request.getId()) {
		case 176: {
			long work_creattime = request.getCreate_time();
			NewWorkParam param = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(NewWorkParam.class);
			param.setStopped(1);
			param.save();
			String smuid = mContext.getCurrentUser().getId();
			GongGaoDBClient ggndb = GongGaoDBClient.get(mContext, smuid);
			ggndb.set_status(smuid, work_creattime, "fail");
			send_work_fail_broadcast(work_creattime);
		}
			break;
		case 238:
		case 246: {
			long work_creattime = request.getCreate_time();
			NewWorkParam param = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).findFirst(NewWorkParam.class);
			param.setStopped(1);
			param.save();
			send_note_fail_broadcast(work_creattime);
		}
			break;
		// All queue rows sharing the create_time are stopped, so a failed upload also stops the
		// item that would have used it.
		case 9:
		case 53:
		case 215:
		case 227:
		case 296:
		case 311: {
			long work_creattime = request.getCreate_time();
			List<NewWorkParam> params = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find(NewWorkParam.class);
			if (params != null && params.size() > 0) {
				for (NewWorkParam p : params) {
					p.setStopped(1);
					p.save();
				}
			}

			String smuid = mContext.getCurrentUser().getId();
			if (request.getId() == 296) {
				OKRDBClient okrdb = OKRDBClient.get(mContext, smuid);
				okrdb.update_sendstatus("fail", work_creattime, smuid);
			} else {
				WorkDBClient wdb = WorkDBClient.get(mContext, smuid);
				wdb.set_sending_status(work_creattime, smuid, "fail");
				wdb.set_sent_status(work_creattime, smuid, "fail");
			}

			if (request.getId() == 9) {
				HashMap<String, String> params2 = request.getParams();
				String keytype = params2.get("keytype");
				String category = params2.get("category");
				// For uploads, keytype and category pick the broadcast: audio/video or note files
				// use the note failure path, keytype "5" also marks the notice failed, and
				// anything else uses the work failure broadcast.
				if ("4".equals(keytype) || "9".equals(keytype)) {
					//更改数据库记录语音/视频上传失败
					send_note_fail_broadcast(work_creattime);
				} else if ("8".equals(category) || "100".equals(category)) {
					//文件发送失败，需要更改数据库记录
					send_note_fail_broadcast(work_creattime);
				} else if ("5".equals(keytype)) {
					GongGaoDBClient ggndb = GongGaoDBClient.get(mContext, smuid);
					ggndb.set_status(smuid, work_creattime, "fail");
					send_work_fail_broadcast(work_creattime);
				} else {
					send_work_fail_broadcast(work_creattime);
				}
			} else {
				send_work_fail_broadcast(work_creattime);
			}
		}
			break;
		}
	}

	protected void callAfterDataBack(HttpRequest r) {
		r.getId();
	}

	protected void callBeforeDataBack(HttpRequest r) {

	}

	/**
	 * Status 1 is success and status 0 is failure, except that error_code 200 is handled as a
	 * token problem and leaves the row queued; other statuses are ignored.
	 */
	protected void callBackForGetDataSuccess(HttpRequest r, Object result) {
		BaseResult br = (BaseResult) result;
		switch (br.getStatus()) {
		case 0:
			if (br.getError_code() == 200) {
				String nowtoken = r.getParams().get("token");
				String newtoken = mContext.getCurrentUser().getToken();
				// If the request used the current token (or there is none), the token is marked
				// expired and one refresh is started; if the token already changed since the
				// request was built, the thread is woken to rebuild it with the new one.
				if (newtoken == null || newtoken.equals(nowtoken)) {
					// 将正在发送的消息停止，等待新的token
					if (mtokenmanager == null) {
						mtokenmanager = TokenRefresher.getInstance();
					}
					mtokenmanager.setExpired(true);
					Log.d("app", "mtokenmanager.setwaittokenflag(true)");
					if (!mtokenmanager.isPending()) {
						mtokenmanager.setPending(true);
						mContext.getMyToken();
					}
				} else {
					onGetToken(true);
				}
			} else {
				callBackForServerFailed(r, br);
			}
			break;
		case 1:
			callBackForServerSucess(r, br);
			break;
		default:
			break;
		}
	}

	/**
	 * Retries exhausted: handled like a server failure with no result object.
	 */
	protected void callBackForGetDataFailed(int errorcode, HttpRequest lastTask) {
		callBackForServerFailed(lastTask, null);

		lastTask.getId();
	}

	/**
	 * Broadcasts the created work entries so list screens can refresh.
	 */
	private void send_work_success_broadcast(ArrayList<WorkList> mysvaework) {
		Intent successintent = new Intent();
		successintent.setAction("org.lanvavo.dingwork.work.send.sucess");
		successintent.putParcelableArrayListExtra("changedworks", mysvaework);
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(mContext);
		}
		broadcastManager.sendBroadcast(successintent);

	}

	/**
	 * Broadcasts the create time of a work item that failed to send.
	 */
	private void send_work_fail_broadcast(long local_create_time) {
		Intent successintent = new Intent();
		successintent.setAction("org.lanvavo.dingwork.work.send.fail");
		successintent.putExtra("local_create_time", local_create_time);
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(mContext);
		}
		broadcastManager.sendBroadcast(successintent);

		log_w("now send org.lanvavo.dingwork.work.send.fail");
	}

	/**
	 * Marks the note failed in the note store before broadcasting, so screens reading the store
	 * see the new status.
	 */
	private void send_note_fail_broadcast(long create_time) {
		//更改数据库记录为发送失败
		String smuid = mContext.getCurrentUser().getId();
		NoteDBClient ndb2 = NoteDBClient.get(mContext, smuid);
		ndb2.update_sendstatus("fail", create_time, smuid);

		Intent successintent = new Intent();
		successintent.setAction("org.lanvavo.dingwork.note.send.fail");
		successintent.putExtra("local_create_time", create_time);

		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(mContext);
		}
		broadcastManager.sendBroadcast(successintent);
	}

	/**
	 * Prefixes the action with the sys_web_service base from SysInitInfo; the get_init action and
	 * the cases without SysInitInfo or base URL skip that prefix.
	 */
	public String addSysWebService(String realaction) {
		if (realaction.equals("index.php?action=get_init")) {
			return "" + realaction;
		}
		SysInitInfo sii = mContext.getSysInitInfo();
		if (sii == null) {
			return "" + realaction;
		} else {
			String compayurl = sii.getSys_web_service();
			if (compayurl == null) {
				return "" + realaction;
			}
			return compayurl + realaction;
		}
	}

	public NewWorkParam getRunningParam() {
		return runningParam;
	}

	public void setRunningParam(NewWorkParam runningParam) {
		this.runningParam = runningParam;
	}

	/**
	 * Builds the task card JSON and sends it; chat_type 1 is private, 2 is group, and any other
	 * value sends nothing.
	 */
	private void send_work_chat(WorkList wl, int chat_type, String chat_targetId) {
		String n = "[" + mContext.getResources().getString(R.string.string_task) + "]";

		JSONObject second_json = new JSONObject();
		try {
			second_json.put("category", "2");
			second_json.put("workid", String.valueOf(wl.id));
			second_json.put("workcontent", wl.content);
			second_json.put("second_line", wl.second_line);
			second_json.put("attachment_type", String.valueOf(wl.attachment_type));
			// multi_task_id is included only for a task with more than one doer.
			if (wl.multi_do_user_num > 1 && wl.multi_task_id > 0) {
				second_json.put("multi_task_id", String.valueOf(wl.multi_task_id));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ExMessageContent exmessage = ExMessageContent.obtain(n, second_json.toString());

		ConversationType conversationType = ConversationType.NONE;
		if (chat_type == 2) {
			conversationType = ConversationType.GROUP;
		} else if (chat_type == 1) {
			conversationType = ConversationType.PRIVATE;
		}

		if (conversationType != ConversationType.NONE) {
			sendChatMessage(conversationType, chat_targetId, exmessage, n, null);
		}
	}

	private void send_report_chat(Report rv, int chat_type, String chat_targetId) {
		String n = "[" + mContext.getResources().getString(R.string.string_report) + "]";
		JSONObject second_json = new JSONObject();
		try {
			second_json.put("category", "7");
			second_json.put("workreport_id", String.valueOf(rv.getId()));
			second_json.put("create_uid", rv.getpost_uid());
			second_json.put("workreport_content", rv.getcontent());
			second_json.put("create_nickname", rv.getpost_nickname());
			second_json.put("attachment_type", rv.getis_image());
			second_json.put("create_time", rv.getcreate_time());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ExMessageContent exmessage = ExMessageContent.obtain(n, second_json.toString());

		ConversationType conversationType = ConversationType.NONE;
		if (chat_type == 2) {
			conversationType = ConversationType.GROUP;
		} else if (chat_type == 1) {
			conversationType = ConversationType.PRIVATE;
		}

		if (conversationType != ConversationType.NONE) {
			sendChatMessage(conversationType, chat_targetId, exmessage, n, null);
		}
	}

	private void send_approve_chat(Approve rv, int chat_type, String chat_targetId) {
		String n = "[" + mContext.getResources().getString(R.string.string_approve) + "]";
		JSONObject second_json = new JSONObject();
		try {
			second_json.put("category", "6");
			second_json.put("approve_id", String.valueOf(rv.getId()));
			second_json.put("approve_title", rv.gettitle());
			second_json.put("approve_content", rv.getcontent());
			second_json.put("approve_canceled", String.valueOf(rv.getis_delete()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ExMessageContent exmessage = ExMessageContent.obtain(n, second_json.toString());

		ConversationType conversationType = ConversationType.NONE;
		if (chat_type == 2) {
			conversationType = ConversationType.GROUP;
		} else if (chat_type == 1) {
			conversationType = ConversationType.PRIVATE;
		}

		if (conversationType != ConversationType.NONE) {
			sendChatMessage(conversationType, chat_targetId, exmessage, n, null);
		}
	}

	private void send_vote_chat(Vote rv, int chat_type, String chat_targetId) {
		String n = "[" + mContext.getResources().getString(R.string.string_vote) + "]";
		JSONObject second_json = new JSONObject();
		try {
			second_json.put("category", "12");
			second_json.put("vote_id", String.valueOf(rv.getId()));
			second_json.put("vote_title", rv.getVote_title());
			second_json.put("vote_content", rv.getVote_content());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ExMessageContent exmessage = ExMessageContent.obtain(n, second_json.toString());

		ConversationType conversationType = ConversationType.NONE;
		if (chat_type == 2) {
			conversationType = ConversationType.GROUP;
		} else if (chat_type == 1) {
			conversationType = ConversationType.PRIVATE;
		}

		if (conversationType != ConversationType.NONE) {
			sendChatMessage(conversationType, chat_targetId, exmessage, n, null);
		}
	}

	/**
	 * Sends at once when RongIM is connected; otherwise stores the card as ChatMsgInfo, which
	 * onEventAsync resends on the next CONNECTED event.
	 */
	private void sendChatMessage(ConversationType conversationType, String chat_targetId, ExMessageContent exmessage, String pushcontent, String pushdata) {
		if (RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED) {
			RongIM.getInstance().sendMessage(conversationType, chat_targetId, exmessage, pushcontent, pushdata, null, null);
		} else {
			ChatMsgInfo cmi = new ChatMsgInfo();
			cmi.setContentstr(exmessage.getContent());
			cmi.setExtra(exmessage.getExtra());

			if (conversationType == ConversationType.GROUP) {
				cmi.setChat_type(2);
			} else {
				cmi.setChat_type(1);
			}
			cmi.setChat_targetId(chat_targetId);
			cmi.setPushcontent(pushcontent);
			cmi.setPushdata(pushdata);

			cmi.save();
			log_w("sendChatMessage  chatMsgInfo.save()");
		}
	}

	/**
	 * Same behaviour for OKR cards; the stored row keeps only content and extra, so a replay goes
	 * out as an ExMessageContent.
	 */
	private void sendChatMessage(ConversationType conversationType, String chat_targetId, OKRNewMessageContent okrmessage, String pushcontent, String pushdata) {
		if (RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED) {
			RongIM.getInstance().sendMessage(conversationType, chat_targetId, okrmessage, pushcontent, pushdata, null, null);
		} else {
			ChatMsgInfo cmi = new ChatMsgInfo();
			cmi.setContentstr(okrmessage.getContent());
			cmi.setExtra(okrmessage.getExtra());

			if (conversationType == ConversationType.GROUP) {
				cmi.setChat_type(2);
			} else {
				cmi.setChat_type(1);
			}
			cmi.setChat_targetId(chat_targetId);
			cmi.setPushcontent(pushcontent);
			cmi.setPushdata(pushdata);

			cmi.save();
			log_w("sendChatMessage  chatMsgInfo.save()");
		}
	}

	/**
	 * Notice card, always sent to the notice's work group.
	 */
	private void sendText_GongGao(GongGao myokr) {
		String n = "" + mContext.getResources().getString(R.string.string_gonggao) + "]";
		ExMessageContent textOBJ = ExMessageContent.obtain(n, getExtraGongGao(myokr));

		sendChatMessage(ConversationType.GROUP, myokr.getworkgroup_id(), textOBJ, n, null);
	}

	private void sendText_OKR(OKRInfo myokr) {
		OKRNewMessageContent textOBJ = OKRNewMessageContent.obtain("", getExtraOKR(myokr));

		String n = "" + myokr.getPost_nickname() + "";
		sendChatMessage(ConversationType.GROUP, myokr.getWorkgroup_id(), textOBJ, n, null);
	}

	private String getExtraGongGao(GongGao ggo) {
		JSONObject extraObject = new JSONObject();
		try {
			extraObject.put("category", "1");
			extraObject.put("notice_id", String.valueOf(ggo.getid()));
			extraObject.put("workgroup_id", ggo.getworkgroup_id());
			extraObject.put("create_uid", ggo.getcreate_uid());
			extraObject.put("title", ggo.gettitle());
			extraObject.put("content", ggo.getcontent());
			extraObject.put("create_nickname", ggo.getcreate_nickname());
			extraObject.put("create_time", ggo.getcreate_time());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return extraObject.toString();
	}

	private String getExtraOKR(OKRInfo oi) {
		JSONObject extraObject = new JSONObject();
		try {
			extraObject.put("category", "11");
			extraObject.put("okr_id", String.valueOf(oi.id));
			extraObject.put("okr_objective", oi.getObjective());
			extraObject.put("okr_result", oi.getKey_result());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return extraObject.toString();
	}

	/**
	 * Treats a path as an uploaded OSS object name when it has at least 5 characters and does not
	 * start with "/", "file:" or "http:". "/sdcard/a.jpg" gives false and "note/a.jpg" gives true;
	 * callers add their own "http" check for URLs.
	 */
	private boolean isUploadedOssFile(String path) {
		if (path.length() < 5) {
			return false;
		}
		if (path.startsWith("/")) {
			return false;
		}
		if (path.startsWith("file:")) {
			return false;
		}
		if (path.startsWith("http:")) {
			return false;
		}
		return true;
	}

	/**
	 * Uploads a local file under an object name of pretype + day string + 18 random characters +
	 * "_" + user id + extension, e.g. "note/" + day + random + "_42.jpg" for "/sdcard/x.jpg". The
	 * declared exceptions propagate to doTask, which retries.
	 */
	private String sendFileToOss(String pretype, String local_path) throws DataParseException, RequestException {
		String uid = mContext.getCurrentUser().getId();
		String day_time_str = BaseUtil.getnowdaytimestrForOss();

		String filename = local_path.substring(local_path.lastIndexOf("/") + 1);
		boolean hasPrefix = filename.startsWith("");
		if (hasPrefix) {
			day_time_str = filename.replace("", "").replace("", "");
			try {
				if (!isNull(day_time_str)) {
					long time_add = Long.parseLong(day_time_str);
					day_time_str = BaseUtil.getnowdaytimestrForOss(time_add);
				}
			} catch (NumberFormatException e) {
			}
		}
		log_w(day_time_str + "sendFileToOss filePath =" + local_path);

		// The extension starts at the last dot; a path without a dot gets none.
		int pointindex = local_path.lastIndexOf(".");
		String filetype = "";
		if (pointindex > 0) {
			filetype = local_path.substring(pointindex);
		}
		String filehadtoName = pretype + day_time_str + BaseUtil.getRandomString(18) + "_" + uid + filetype;

		OssManager manager = OssManager.getInstance(mContext);
		manager.uploadObject(local_path, filehadtoName);

		return filehadtoName;
	}

	/**
	 * Records an uploaded attachment with its Base64 MD5 (left empty if it cannot be computed),
	 * name, size, upload time and sender; categories 8 and 6 get type 1, everything else type 0.
	 */
	private void save_OSSFileMap(String local_path, String filehadtoName, HashMap<String, String> params) {
		String md5value = "";
		try {
			md5value = BinaryUtil.calculateBase64Md5(local_path);
		} catch (Exception e) {
		}

		//获取文件信息
		FileMessage f = FileMessage.obtain(Uri.parse("file://" + local_path));

		String filename = f.getName();

		long filesize = f.getSize();

		OSSFileMap osf = new OSSFileMap();
		osf.setLocal_path(local_path);
		osf.setFile_md5(md5value);
		osf.setOss_path("https://oss.example/" + filehadtoName);

		//增加类型判断
		boolean isapprove = (params.get("category") != null) && (params.get("category").equals("8") || params.get("category").equals("6"));

		String sender_name = "";

		osf.setType(isapprove ? 1 : 0);

		if (params.get("category") != null && params.get("category").equals("8")) {
			sender_name = "";
		} else if (params.get("category") != null && params.get("category").equals("6")) {
			sender_name = "";
		} else {
			sender_name = params.get("filesender");
		}
		osf.setSender_name(sender_name);
		osf.setUpload_time(System.currentTimeMillis());
		osf.setFile_size(filesize);
		osf.setFile_name(filename);

		osf.save();

	}

	/**
	 * Returns the first picture in an approval item's image field (split on "|") that is not yet
	 * an OSS name, or null. Seven-field items keep images at index 3, ten-field items at index 6.
	 */
	private String find_need_up_pic(String item) {
		if (!isNull(item)) {
			String approve_item_str[] = item.split("a#_@");
			if (approve_item_str != null && approve_item_str.length == 7) {
				String file_url = approve_item_str[3];
				if (!isNull(file_url)) {
					String files[] = file_url.split("\\|");
					if (files != null && files.length > 0) {
						for (String f : files) {
							if (!isUploadedOssFile(f)) {
								return f;
							}
						}
					}
				}
			} else if (approve_item_str != null && approve_item_str.length == 10) {
				String file_url = approve_item_str[6];
				if (!isNull(file_url)) {
					String files[] = file_url.split("\\|");
					if (files != null && files.length > 0) {
						for (String f : files) {
							if (!isUploadedOssFile(f)) {
								return f;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the item's file URL while it is still local, or null; it sits at index 4 for
	 * seven-field items and index 7 for ten-field ones.
	 */
	private String find_need_up_file(String item) {
		if (!isNull(item)) {
			String approve_item_str[] = item.split("a#_@");
			if (approve_item_str != null && approve_item_str.length == 7) {
				String file_url = approve_item_str[4];
				if (!isNull(file_url) && !isUploadedOssFile(file_url)) {
					return file_url;
				}
			} else if (approve_item_str != null && approve_item_str.length == 10) {
				String file_url = approve_item_str[7];
				if (!isNull(file_url) && !isUploadedOssFile(file_url)) {
					return file_url;
				}
			}
		}
		return null;
	}

	/**
	 * Builds an "item_file" upload for a local approval item file. If FileMap already holds it,
	 * the in-memory row's item text is rewritten with the uploaded name and null is returned so
	 * the caller checks the next item.
	 */
	private HttpRequest getFileNetTask(String local_file_url, NewWorkParam param) {
		if (isNull(local_file_url)) {
			return null;
		}

		long create_time = param.getLocal_create_time();

		if (!isUploadedOssFile(local_file_url)) {
			FileMap fm = LitePal.where("local_path = ?", local_file_url).findFirst(FileMap.class);
			if (fm == null) {
				String path = addSysWebService("system_service.php?action=upload_file");
				HashMap<String, String> sparams = new HashMap<String, String>();
				sparams.put("token", mContext.getCurrentUser().getToken());
				sparams.put("keytype", "item_file");

				sparams.put("filesender", mContext.getCurrentUser().getNickname());
				sparams.put("category", String.valueOf(param.getCategory()));

				HashMap<String, String> files = new HashMap<String, String>();
				files.put("temp_file", local_file_url);

				if (param.getCategory() == 6) {
					files.put("pretype", "approve/");
				} else if (param.getCategory() == 8) {
					files.put("pretype", "note/");
				} else {
					files.put("pretype", "note/");
				}

				return new HttpRequest(9, path, sparams, files, local_file_url, create_time) {

					@Override
					public Object parse(JSONObject jsonObject) throws DataParseException {
						return new MResult<UpImages>(jsonObject) {
							@Override
							public UpImages parse(JSONObject jsonObj) throws DataParseException {
								return new UpImages(jsonObj);
							}
						};
					}
				};
			} else {
				param.replace_item_info(local_file_url, fm.getUpfileinfo());
			}
		}

		return null;
	}

	/**
	 * Pairs a task with an optional result; the run loop fills only the task before calling
	 * doTask.
	 */
	private class TR<Task, Result> {
		private Result r;
		private Task t;

		public TR<Task, Result> put(Task task, Result result) {
			setTask(task);
			setResult(result);
			return this;
		}

		public void setTask(Task t) {
			this.t = t;
		}

		public void setResult(Result r) {
			this.r = r;
		}

		public Task getTask() {
			return t;
		}

		public Result getResult() {
			return r;
		}
	}

}
