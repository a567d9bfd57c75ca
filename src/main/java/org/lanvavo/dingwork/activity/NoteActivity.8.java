package org.lanvavo.dingwork.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.audio.AudioController;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.view.RichNoteEdit;
import org.lanvavo.dingwork.view.SpanablePopupMenu;
import org.lanvavo.dingwork.view.SpannableTextView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class NoteActivity extends BaseActivity implements View.OnClickListener {
	private NoteInfo tempInfo;
	private boolean isShareNote;
	private ImageView sendBtn;
	private String noteID;
	private String originContent;
	private String noteContent;
	private View titleEditLayout;
	private EditText titleEdit;
	private RichNoteEdit tempEdit;
	private SpannableTextView tempText;
	private Handler handler;
	private Runnable tempInsertDBRunnable;
	private ScrollView allLayout;
	private RelativeLayout actionLayout;
	private TextView noteDateTx;
	private ImageButton mChangebutton;
	private TextView saveToNote;
	private TextView completeBt;
	private AudioRecorderView recordLayout;
	private boolean isInserImgClick;
	private boolean isInserVoiceClick;
	private Context mContext;
	private AudioController audioRecordUtil;
	private boolean needAudio;
	private boolean isInput;
	private long work_creattime;
	private boolean isdonebtnclick;
	private float selectionY;
	private String attachmentFilePath;
	private boolean fromgroupchat;
	private int img_num;
	private boolean isLoad;
	private String mimgattachment_url;
	private String mlocal_imgs;
	private String saveTime;
	private String share_time;
	private String title;
	private String voiceLength;
	private String voiceFilePath;
	private String startType;

	private void addNote(final String entry, final int category, final String second_line, final String content, final
	String voicepath, final String repeat_custom_name, ArrayList<UpImages> images, boolean hidden) {
		// Cancels the pending delayed local write so it cannot run after this save.
		tempEdit.removeCallbacks(tempInsertDBRunnable);

		// An active recording counts as content, so the editor stays visible while recording even
		// with empty text.
		boolean is_recording = audioRecordUtil != null && audioRecordUtil.isRecording();

		if (isNull(tempEdit.getText().toString()) && !is_recording) {
			findViewById(R.id.title_line).setVisibility(View.GONE);
			tempEdit.setVisibility(View.INVISIBLE);
		}

		final User user = getCurrentUser();
		final String uid = user.getId();
		final String realname = user.getNickname();
		final int nuid;
		if (!isNull(uid)) {
			nuid = Integer.parseInt(uid);
		} else {
			nuid = 0;
		}
		// Returns before anything is written when the user id is empty. A non-numeric id makes
		// parseInt throw.
		if (nuid == 0)
			return;

		// drop any pending "add note" upload task for this note before queueing a new one
		List<NewWorkParam> delWorks = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find(NewWorkParam.class);
		// Only add tasks (category 8) are removed. Edit tasks (category 100) for the same note are
		// left queued.
		if (delWorks != null && delWorks.size() > 0) {
			for (NewWorkParam item : delWorks) {
				if (item.getCategory() == 8)
					item.delete();
			}
		}

		NewWorkParam newWorkParam = new NewWorkParam();
		newWorkParam.setMyuid(nuid);
		newWorkParam.setCategory(8);
		newWorkParam.setEntry(entry);

		// The title is joined to the content with no separator, so title "A" and content "b" give
		// "Ab". The title field itself is always sent empty.
		if (!TextUtils.isEmpty(title))
			newWorkParam.setContent(title + content);
		else
			newWorkParam.setContent(content);

		newWorkParam.setTitle("");
		newWorkParam.setSecond_line(second_line);
		newWorkParam.setRepeat_name(repeat_custom_name);
		// The category travels as text in repeat_custom_name, so 2 becomes "2". repeat_custom_name
		// goes into repeat_name and start_time instead.
		newWorkParam.setRepeat_custom_name(category + "");
		if (!isNull(mlocal_imgs))
			newWorkParam.setImages(mlocal_imgs);
		if (!isNull(voicepath))
			newWorkParam.setVoicepath(voicepath);

		// 2: voice, 1: image, 3: file attachment
		String attachment_url = "";
		if (category == 2) {
			attachment_url = "file://" + voicepath;
		} else if (category == 1) {
			attachment_url = mimgattachment_url;
		} else if (category == 3) {
			attachment_url = attachmentFilePath;
		}

		// File fields from tempInfo win over attachmentFilePath. A non-numeric file size makes
		// parseInt throw.
		if (tempInfo != null) {
			newWorkParam.setFile_name(tempInfo.getFile_name());
			if (!isNull(tempInfo.getFile_size()))
				newWorkParam.setFile_size(Integer.parseInt(tempInfo.getFile_size()));
			newWorkParam.setFile_path(tempInfo.getFile_url());
		} else if (!isNull(attachmentFilePath)) {
			File attachmentFile = new File(attachmentFilePath);
			// A missing local file leaves the file fields unset.
			if (attachmentFile.exists()) {
				newWorkParam.setFile_name(attachmentFile.getName());
				newWorkParam.setFile_size(attachmentFile.length());
				newWorkParam.setFile_path(attachmentFilePath);
			}
		}

		newWorkParam.setStart_time(repeat_custom_name);
		String temp_endTime = String.valueOf(System.currentTimeMillis());
		// share_time gets the same timestamp as end_time.
		if (isShareNote) {
			share_time = temp_endTime;
		}
		newWorkParam.setEnd_time(temp_endTime);
		// Hidden saves are marked stopped 2. They also skip the broadcast, analytics and UI reset
		// below.
		if (hidden) {
			newWorkParam.setStopped(2);
		} else {
			newWorkParam.setStopped(0);
		}

		NoteDBClient client = NoteDBClient.get(mappContext, getCurrentUser().getId());

		NoteInfo sendInfo = null;

		// work_creattime of 0 means this note has no local row yet, so the current time becomes
		// its key for both the local row and the upload task and the row is inserted. Otherwise
		// the existing row is updated by that same time. saveTime keeps its first value and is
		// only filled when empty.
		if (work_creattime == 0) {
			work_creattime = System.currentTimeMillis();
			String timestr = BaseUtil.TransLongTimeAndDate(work_creattime);
			saveTime = (TextUtils.isEmpty(saveTime) ? timestr : saveTime);
			sendInfo = new NoteInfo(-1, uid, 0, img_num, content, voicepath, repeat_custom_name, realname, saveTime, mlocal_imgs,
					"0", category, second_line, attachment_url, work_creattime, "sending", newWorkParam
					.getFile_name(), newWorkParam.getFile_size() + "", newWorkParam.getFile_path(), newWorkParam.getTitle());
			client.insert(sendInfo, getCurrentUser().getId());
		} else {
			String timestr = BaseUtil.getnowdaytimestr();
			saveTime = (TextUtils.isEmpty(saveTime) ? timestr : saveTime);
			sendInfo = new NoteInfo(-1, uid, 0, img_num, content, voicepath, repeat_custom_name, realname, saveTime, mlocal_imgs,
					"0", category, second_line, attachment_url, work_creattime, "sending", newWorkParam
					.getFile_name(), newWorkParam.getFile_size() + "", newWorkParam.getFile_path(), newWorkParam.getTitle());
			client.update_bytime(sendInfo, getCurrentUser().getId());
		}
		// Set after the branch above because work_creattime may only just have been assigned. The
		// delete query further up then ran with 0.
		newWorkParam.setLocal_create_time(work_creattime);
		newWorkParam.setApprove_items_1(saveTime);
		newWorkParam.save();

		// Must follow save() so the background sender finds the new task.
		DingBackgroundNetter.getInstance().addNetRequest();

		if (!hidden) {
			Intent resultIntent = new Intent();
			resultIntent.setAction("org.lanvavo.dingwork.SendNote");
			resultIntent.putExtra("sendnote", sendInfo);
			LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
			HashMap<String, String> map = new HashMap<String, String>();
			if (startType.equals("1")) {
				map.put("entry", "camera");
			} else if (startType.equals("2")) {
				map.put("entry", "microphone");
			} else if (startType.equals("4")) {
				if (fromgroupchat) {
					map.put("entry", "workgroup_chat_record");
				} else {
					map.put("entry", "user_chat_record");
				}
			} else {
				map.put("entry", "navigation");
			}
			MobclickAgent.onEvent(mContext, "add_note", map);

			// After the first send the screen is switched to type "3", so later keyboard handling
			// treats it as an existing note.
			startType = "3";
			isInserVoiceClick = false;
			hideSoftInput();
			leftBackBtn();
			freshTopButton();
			freshContentEdit(false);
			tempText.setVisibility(View.GONE);
			tempEdit.setVisibility(View.VISIBLE);
			titleEdit.setEnabled(true && !startType.equals("4"));
			hideSaveButton();
		}
	}

	private void saveNote(String workgroup_id, final int category, final String second_line, final String content, String
			voicepath,
	                      final String repeat_custom_name, ArrayList<UpImages> images, boolean hidden) {
		tempEdit.removeCallbacks(tempInsertDBRunnable);
		if (isNull(tempEdit.getText().toString())) {
			findViewById(R.id.title_line).setVisibility(View.GONE);
			tempEdit.setVisibility(View.INVISIBLE);
		}
		final User user = getCurrentUser();
		final String uid = user.getId();
		final String realname = user.getNickname();
		final int nuid;
		if (!isNull(uid)) {
			nuid = Integer.parseInt(uid);
		} else {
			nuid = 0;
		}
		if (nuid == 0)
			return;

		// drop any pending "edit note" upload task for this note before queueing a new one
		List<NewWorkParam> delWorks = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find
				(NewWorkParam.class);
		if (delWorks != null && delWorks.size() > 0) {
			for (NewWorkParam item : delWorks) {
				if (item.getCategory() == 100)
					item.delete();
			}
		}

		NewWorkParam newWorkParam = new NewWorkParam();
		newWorkParam.setMyuid(nuid);
		newWorkParam.setCategory(100);
		newWorkParam.setWorkgroup_id(workgroup_id);
		if (!TextUtils.isEmpty(title))
			newWorkParam.setContent(title + content);
		else
			newWorkParam.setContent(content);

		newWorkParam.setTitle("");
		newWorkParam.setSecond_line(second_line);
		newWorkParam.setRepeat_name(repeat_custom_name);
		newWorkParam.setRepeat_custom_name(category + "");


		if (tempInfo != null) {
			newWorkParam.setFile_name(tempInfo.getFile_name());
			if (!isNull(tempInfo.getFile_size()))
				newWorkParam.setFile_size(Integer.parseInt(tempInfo.getFile_size()));
			newWorkParam.setFile_path(tempInfo.getFile_url());
		} else if (!isNull(attachmentFilePath)) {
			File attachmentFile = new File(attachmentFilePath);
			if (attachmentFile.exists()) {
				newWorkParam.setFile_name(attachmentFile.getName());
				newWorkParam.setFile_size(attachmentFile.length());
				newWorkParam.setFile_path(attachmentFilePath);
			}
		}

		if (!isNull(voicepath))
			newWorkParam.setVoicepath(voicepath);
		if (!isNull(mlocal_imgs))
			newWorkParam.setImages(mlocal_imgs);


		// Unlike addNote, the attachment URL is the first attachment found in the content.
		String attachment = NoteAttachmentUtils.getAttachmentFirstUrl(content);
		newWorkParam.setStart_time(repeat_custom_name);
		newWorkParam.setLocal_create_time(work_creattime);
		String temp_endTime = String.valueOf(System.currentTimeMillis());
		if (isShareNote) {
			share_time = temp_endTime;
		}
		newWorkParam.setEnd_time(temp_endTime);
		if (hidden) {
			newWorkParam.setStopped(2);
		} else {
			newWorkParam.setStopped(0);
		}
		// saveTime is stored here as it stands. The default to the current time below only reaches
		// the local row.
		newWorkParam.setApprove_items_1(saveTime);
		newWorkParam.save();

		String nowTimeStr = BaseUtil.getnowdaytimestr();
		saveTime = (TextUtils.isEmpty(saveTime) ? nowTimeStr : saveTime);

		NoteInfo sendInfo = null;

		NoteDBClient client = NoteDBClient.get(mappContext, getCurrentUser().getId());
		// A null or "-1" workgroup_id updates the local row by creation time. Any other value must
		// parse as an int and updates by id.
		if (isNull(workgroup_id) || "-1".equals(workgroup_id)) {
			String status = client.get_status_bytime(getCurrentUser().getId(), work_creattime);
			// A "fail" status is kept so a failed note stays flagged. Any other status is reset to
			// "sending" for the new upload.
			if (!"fail".equals(status))
				status = "sending";
			sendInfo = new NoteInfo(-1, uid, 0, img_num, content, voicepath, repeat_custom_name, realname, saveTime,
					mlocal_imgs, "0", category, second_line, attachment, work_creattime, status, newWorkParam.getFile_name(),
					newWorkParam.getFile_size() + "", newWorkParam.getFile_path(), newWorkParam.getTitle());
			client.update_bytime(sendInfo, getCurrentUser().getId());
		} else {
			String status = client.get_status_bytime(getCurrentUser().getId(), work_creattime);
			if (!"fail".equals(status))
				status = "sending";
			sendInfo = new NoteInfo(Integer.parseInt(workgroup_id), uid, 0, img_num, content, voicepath, repeat_custom_name,
					realname, saveTime, mlocal_imgs, "0", category, second_line, attachment, work_creattime, status,
					newWorkParam.getFile_name(), newWorkParam.getFile_size() + "", newWorkParam.getFile_path(),
					newWorkParam.getTitle());
			client.update_byid(sendInfo, getCurrentUser().getId());
		}

		DingBackgroundNetter.getInstance().addNetRequest();

		if (!hidden) {
			Intent resultIntent = new Intent();
			resultIntent.setAction("org.lanvavo.dingwork.changednote");
			resultIntent.putExtra("sendnote", sendInfo);
			LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
			isInserVoiceClick = false;
			freshTopButton();
			freshContentEdit(false);
			hideSaveButton();
			hideSoftInput();
			MobclickAgent.onEvent(mappContext, "edit_note");
		}
	}

	private void share_Note(String workgroup_id, String user_id) {
		// The response is wrapped as an MResult holding a ShareInfo.
		String url = addSysWebService("system_service.php?action=share_note");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("note_id", noteID);
		param.put("workgroup_id", workgroup_id);
		param.put("user_id", user_id);

		HttpRequest request = new HttpRequest(247, url, param) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<ShareInfo>(json) {
					@Override
					public ShareInfo parse(JSONObject json) throws DataParseException {
						return new ShareInfo(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}


	/**
	 * The response is wrapped as an MResult holding a NoteInfo.
	 */
	private void GetShareNoteDetail(String share_note_id) {
		String url = addSysWebService("system_service.php?action=get_share_note_detail");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("share_note_id", share_note_id);

		HttpRequest request = new HttpRequest(248, url, param) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<NoteInfo>(json) {
					@Override
					public NoteInfo parse(JSONObject json) throws DataParseException {
						return new NoteInfo(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	public void GetNoteDetail(String work_id) {
		String url = addSysWebService("system_service.php?action=get_note_detail");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("note_id", work_id);
		HttpRequest request = new HttpRequest(239, url, param) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<NoteInfo>(json) {
					@Override
					public NoteInfo parse(JSONObject json) throws DataParseException {
						return new NoteInfo(json);
					}
				};
			}
		};
		getDataFromServer(request);

	}

	/**
	 * isInput makes repeated keyboard-up events run this body once. freshtipsredpoint still runs
	 * every time.
	 */
	private void onKeyboardUp() {
		if (!isInput) {
			Log.d("tag", "键盘弹出状态");
			isInput = true;
			isdonebtnclick = false;
			findViewById(R.id.title_line).setVisibility(View.VISIBLE);
			titleEditLayout.setVisibility(View.GONE);
			tempEdit.setVisibility(View.VISIBLE);
			if (startType.equals("1") || startType.equals("0") || startType.equals("2") || startType.equals("3")) {
				if (startType.equals("3")) {
					// For an existing note the text is snapshotted at the moment editing starts.
					originContent = tempEdit.getText().toString();
					isLoad = true;
					leftBackBtn();
				}

				// needAudio moves the cursor to the start once, then clears itself.
				if (needAudio) {
					needAudio = false;
					Selection.setSelection(tempEdit.getText(), 0);
				}
				if (recordLayout.getVisibility() == View.VISIBLE) {
					actionLayout.setVisibility(View.VISIBLE);
				} else {
					actionLayout.setVisibility(View.VISIBLE);
				}
				tempEdit.clearallMyClcikSpan();
				if (!TextUtils.isEmpty(tempEdit.getText().toString())) {
					sendBtn.setVisibility(View.GONE);
					mChangebutton.setVisibility(View.GONE);
					saveToNote.setVisibility(View.GONE);
					completeBt.setVisibility(View.VISIBLE);
				}
				freshShareButton();
			} else {
				// Other start types (for example "4") close the keyboard again at once.
				hideSoftInput();
			}
			noteDateTx.setVisibility(View.GONE);
			tempEdit.setCursorVisible(true);
			titleEdit.setCursorVisible(true);
			// After 500 ms the view scrolls so the selection sits above the action bar. With
			// selectionY 1200 and the bar top at 900 it scrolls by 300. A negative amount means
			// the selection is already visible, so nothing scrolls.
			allLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					LinearLayout writeLayout = (LinearLayout) findViewById(R.id.write_lay);
					int[] locations = new int[]{0, 0};
					actionLayout.getLocationOnScreen(locations);
					int amountY = (int) selectionY - locations[1];
					int scrollY = allLayout.getScrollY();
					if (amountY >= 0) {
						allLayout.scrollBy(0, amountY);
					}
				}
			}, 500);
		}
		freshtipsredpoint();
	}

	/**
	 * Runs once per keyboard-up. noteContent must be non-null here.
	 */
	private void onKeyboardDown() {
		if (isInput) {
			isInput = false;
			Log.d("tag", "键盘收起状态" + isInserImgClick);
			if (startType.equals("3") || startType.equals("4") || startType.equals("0") || startType.equals("2")) {
				// An insert-voice click is consumed here and reset. With an insert-image click
				// pending, nothing changes on keyboard down.
				if (isInserVoiceClick) {
					leftBackBtn();
					isInserVoiceClick = false;
				} else if (!isInserImgClick) {
					if (startType.equals("3")) {
						// A done-button click consumes its flag instead of calling leftBackBtn.
						// For type "3", an empty body with a non-empty title also hides the body
						// editor.
						if (isdonebtnclick) {
							isdonebtnclick = false;
						} else if (!isNull(noteContent.trim()) || !isNull(titleEdit.getText().toString())) {
							leftBackBtn();
							if (isNull(noteContent.trim())) {
								tempEdit.setVisibility(View.GONE);
								findViewById(R.id.title_line).setVisibility(View.GONE);
							}
						}
					} else if (startType.equals("0")) {
						if (isdonebtnclick) {
							isdonebtnclick = false;
						} else if (!isNull(noteContent.trim())) {
							leftBackBtn();
						}
					} else {
						leftBackBtn();
						freshContentEdit(false);
					}
				}
			}
			if (isNull(noteContent.trim())) {
				titleEditLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * TYPE_NULL keeps the soft keyboard from opening for 500 ms as audio starts. The original
	 * input type is captured first and then restored.
	 */
	private void disableSoftInputWhenAudioStart() {
		final int inputType = tempEdit.getInputType();
		tempEdit.setInputType(InputType.TYPE_NULL);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tempEdit.setInputType(inputType);
			}
		}, 500);
	}

	/**
	 * The editor is disabled for 100 ms, then re-enabled with its selection cleared.
	 */
	private void disableTempEditSoftInput() {
		tempEdit.setEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tempEdit.setEnabled(true);
				Editable etext = tempEdit.getText();
				Spannable spannable = etext instanceof Spannable ? (Spannable) etext : new SpannableString(etext);
				Selection.removeSelection(spannable);
			}
		}, 100);
	}

	/**
	 * Single shares are routed by MIME type. text/plain must match exactly, and both audio/ and
	 * application/ types go to handleSendAudio. Multiple shares are handled only for images.
	 */
	private void getShareContent() {
		Intent shareIntent = getIntent();
		String action = shareIntent.getAction();
		String type = shareIntent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(shareIntent);
			} else if (type.startsWith("image/")) {
				handleSendImage(shareIntent);
			} else if (type.startsWith("audio/")) {
				handleSendAudio(shareIntent);
			} else if (type.startsWith("application/")) {
				handleSendAudio(shareIntent);
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(shareIntent);
			}
		}
	}

	void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		String sharedSubject = intent.getStringExtra(Intent.EXTRA_TITLE);
		if (sharedText != null) {
			tempEdit.setText(sharedText);
		}
	}

	void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			editImage(imageUri.getPath(), 3);
		}
	}

	void handleSendAudio(Intent intent) {
		Uri audioUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		try {
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(NoteActivity.this, audioUri);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.prepare();
			// The duration is in ms and integer division truncates it, so 65432 ms becomes "65".
			// On IOException voiceLength is left unchanged, but the path is still taken.
			voiceLength = String.valueOf(mp.getDuration() / 1000);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (audioUri != null) {
			voiceFilePath = audioUri.getPath();
		}
	}

	void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	private SpanablePopupMenu mSpanPopupMenu;

	private void showSpanPopupMenu(String s, int spantype) {
		if (mSpanPopupMenu == null) {
			mSpanPopupMenu = new SpanablePopupMenu(this);
		}
		if (spantype == 1)
		{
			mSpanPopupMenu.setSpantext(s);
			// A string starting with "1" and longer than 10 characters, such as any 11-character
			// one, gets the first prompt text.
			if (s.startsWith("1") && s.length() > 10) {
				mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
			} else {
				mSpanPopupMenu.setMaybetext("可能是一个电话号码或盯盯号，您可以:");
			}
			mSpanPopupMenu.setbt1visable(View.VISIBLE);
			mSpanPopupMenu.setbt2visable(View.VISIBLE);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		} else if (spantype == 2) {
			mSpanPopupMenu.setSpantext(s);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			mSpanPopupMenu.setbt1visable(View.GONE);
			mSpanPopupMenu.setbt2visable(View.GONE);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}
		mSpanPopupMenu.show();
	}
}
