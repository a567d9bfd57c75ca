/*
 * Runs the screen where a user writes and publishes a media-account article. The screen has a
 * title field and a rich body editor. Images and a single file attachment live in the body as
 * `<img src='...'/>` and `<attach src='...'></attach>` tag text, and each tag is drawn as a
 * clickable image span. On start the body is filled from a LitePal draft keyed by
 * `work_creattime`, or from the server's article detail when an `articleId` is given. Publishing
 * first calls `refreshNoteContent`, which scans the tags into the image list and the
 * used-attachment list. It then uploads local files to OSS one at a time, rewriting their paths in
 * the content, and finally posts to an add or edit endpoint. A publish result and a
 * back-with-changes both save a local draft row through `addMedia`.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileTransferManager;
import com.brirobex.photo.PhotosActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.ClickableImageSpan;
import org.lanvavo.dingwork.ClickableMovementMethod;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.dialog.TwoLineWranDialog;
import org.lanvavo.dingwork.entity.AudioInfo;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.infostream.activity.PublishDynamicSuccessActivity;
import org.lanvavo.dingwork.mediaaccount.entity.ArtcleDetail;
import org.lanvavo.dingwork.mediaaccount.entity.Event;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountDraftParam;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;
import org.lanvavo.dingwork.view.RichNoteEdit;
import org.lanvavo.dingwork.view.SpanablePopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Registered as the click listener for the submit button, the title-bar back button, the done
 * button and the picture button, so all their taps arrive in `onClick`'s switch.
 */
public class SendMediaArticleActivity extends BaseCompatActivity implements View.OnClickListener {

	private TextView  tv_submit;
	private Context mContext;
	/**
	 * Appended to the generated name of every camera photo file in `gotocamera`.
	 */
	private static final String IMAGE_TYPE = ".png";
	/**
	 * Holds `DdFileInfo.getName()` of the last picked file. That value is also the text inside the
	 * `<attach>` tag, the key matched in `refreshNoteContent`, and the value replaced by the OSS
	 * object key after upload.
	 */
	private String attachFileName;
	private String attachmentFilePath;
	private String attachFileSize;
	private EditText titleEdit;
	private View titleEditLayout;
	private RelativeLayout actionLayout;
	/**
	 * Images parsed from a loaded draft's image JSON. `refreshNoteContent` copies into `mUsePics`
	 * only those whose file name still matches an `<img>` tag in the body.
	 */
	private ArrayList<UpImages> mUpPics;
	private ArrayList<UpImages> mUsePics;
	/**
	 * Width that inline images are drawn at: screen width minus two `margin_30` margins. For
	 * example, a 1080 px screen with a 45 px margin gives 990.
	 */
	private int imgwidth;
	private TextView noteDateTx;
	private NoteInfo tempInfo;
	/**
	 * Every image path added through `addPic`, in the order picked; created lazily on the first
	 * add.
	 */
	private ArrayList<String> mPics;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	final int albumRequestCode = 1;
	final int cameraRequestCode = 2;
	private String tempPath;
	private AlertDialog dlg;
	/**
	 * Vertical padding above inline images, 10 dp rounded to pixels (30 px at density 3).
	 */
	private int imgmargin;

	/**
	 * Values of `startType`. `PHOTOSTART` opens the camera at once in `refreshDate`. Any value
	 * other than these two puts the editor into a read-only look in `onCreate` and
	 * `onKeyboardDown`.
	 */
	public static final String NORMALSTART = "0";
	public static final String PHOTOSTART = "1";
	private RichNoteEdit tempEdit;
	private String imagePathByCamera;
	private boolean from_widget;
	private boolean from_homepage;
	/**
	 * Passed unchanged into every saved draft row; replaced by the "entry" extra when present.
	 */
	private String entry = "2";
	/**
	 * Local creation time that keys the draft row. Zero means there is no draft to load, and every
	 * `addMedia` call replaces it with the current time of the newly saved row.
	 */
	private long work_creattime;
	private boolean iskeyboardUp;

	private DisplayImageOptions options;
	private ValueAnimator animator_brightness;
	/**
	 * The value -2 marks "nothing saved"; `restore_brightness` returns early while the mode is
	 * still -2 and resets it to -2 after restoring.
	 */
	private int old_brightness_mode = -2;
	private int old_brightness_value = -2;
	private float old_brightness_auto_adj = -2;
	private String noteContent = "";
	/**
	 * Recomputed by `refreshNoteContent`: 0 for text only, 1 once the body holds at least one
	 * `<img>` tag.
	 */
	private int type = 0;
	private String summery = "";
	private String mimgattachment_url;
	private String mlocal_imgs;
	/**
	 * Count of `<img>` tags seen by the last `refreshNoteContent` run; `showPopupMenu` caps the
	 * picker at 9 minus this value.
	 */
	private int img_num;
	private int imgspanindex;
	/**
	 * Title and body as loaded by `fillContentView`. The back paths finish without a prompt when
	 * both fields still equal these.
	 */
	private String startType = NORMALSTART;
	private String oldContent = "";
	private String oldTitle = "";
	/**
	 * Set when the user picks "save" on exit. `isFinish` then closes the screen after any server
	 * callback, and `callBeforeDataBack` skips the progress dialog.
	 */
	private boolean needFinish = false;
	private boolean needDialog = false;
	private boolean isdonebtnclick = false;
	private ScrollView allLayout;
	private boolean saveneedDialog = false;

	/**
	 * Touch tracking that lets a tap on the scroll view (movement of 10 px or less) focus the
	 * editor while a drag only scrolls.
	 */
	private boolean isEventMove = false;
	private boolean isInput = false;
	private int scrollStartTouchX = 0;
	private int scrollStartTouchY = 0;
	private boolean isInserImgClick = false;
	/**
	 * Body cursor captured on each touch and when picture insertion starts;
	 * `insertIntoEditText(SpannableString)` places the attachment card here.
	 */
	private int selectionStart = 0; 

	/**
	 * Fires on every clipboard change while registered, so text copied out of the editor loses its
	 * tag markup.
	 */
	private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener 
	= new ClipboardManager.OnPrimaryClipChangedListener() {
		@Override
		public void onPrimaryClipChanged() {
			doWhenClipboardChanged();
		}
	};
	private ClipboardManager cb;

	/**
	 * Despite the names, `selectionX` stores the touch Y within the editor and `selectionY` the
	 * raw screen Y. `onKeyboardUp` scrolls using `selectionY`.
	 */
	private float selectionX;

	private float selectionY;
	/**
	 * Raised once per `<img>` tag found while filling a loaded body and lowered each time an image
	 * load completes.
	 */
	private int fileCount = 0; //图片数量
	private boolean isDetialStart = false;
	private final int IMGHEIGHT = 0;
	private boolean needdelete = false; //是否删除此条笔记
	/**
	 * Activity request code for the picture picker; it shares the value 100 with the camera
	 * permission request, but the two arrive through different callbacks.
	 */
	private final int PIC_SEL_REQUEST_CODE = 100;
	private final int SYS_SETTING_REQUEST_CODE = 120;
	final int FILE_ADD_RESULT = 4;
	/**
	 * Every file picked as an attachment. `usedAttachmentFils` is rebuilt by `refreshNoteContent`
	 * with the ones still referenced by an `<attach>` tag.
	 */
	private ArrayList<DdFileInfo> attachmentFils = new ArrayList<>();
	private ArrayList<DdFileInfo> usedAttachmentFils = new ArrayList<>();
	/**
	 * Position in `usedAttachmentFils` during the chained upload; reset to 0 by `sendArticle`
	 * before each run.
	 */
	private int attchIndex;
	/**
	 * OSS key prefix for uploads. A name already starting with it is treated as uploaded and
	 * skipped, and `gotoFileInfoActivity` turns it into a remote URL.
	 */
	private String pre = "article/";//文件储存前缀
	boolean isBusinessMedia = false;
	String businessId = "";
	String articleId;
	boolean fromInfoStream;
	/**
	 * An `isOpen` value of 2 makes submit show the agreement dialog and open the account before
	 * publishing.
	 */
	int isOpen;

	/**
	 * The "type" extra becomes `startType` and "entry" becomes `entry` when `getExras` reads the
	 * intent.
	 */
	public static void actionStart(Activity activity, String entry, String nId, String type) {
		Intent intent = new Intent(activity, SendMediaArticleActivity.class);
		intent.putExtra("entry", entry);
		intent.putExtra("nId", nId);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	/**
	 * The two share-detail starters differ only in taking an `Activity` or a `Context` to call
	 * `startActivity` on.
	 */
	public static void actionShareDetailStart(Activity activity, String share_content, String nId, String type) {
		Intent intent = new Intent(activity, SendMediaArticleActivity.class);
		intent.putExtra("share_content", share_content);
		intent.putExtra("nId", nId);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	public static void actionShareDetailStart(Context context, String share_content, String nId, String type) {
		Intent intent = new Intent(context, SendMediaArticleActivity.class);
		intent.putExtra("share_content", share_content);
		intent.putExtra("nId", nId);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_send_media_article);
		// A true result ends setup here, leaving the receiver, clipboard listener and image sizes
		// unset; `onDestroy` copes with that.
		if(checkLoginStatus()){
			return;
		}
		// `imgwidth` matches the editor's content width. `imgmargin` is 10 dp with +0.5 for
		// rounding, so density 2.75 gives 28 px.
		int margin = Math.round(mContext.getResources().getDimension(R.dimen.margin_30));
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		imgwidth = outMetrics.widthPixels - margin * 2;
		imgmargin = (int) (10*outMetrics.density + 0.5f);

		mUpPics = new ArrayList<UpImages>();
		mUsePics = new ArrayList<UpImages>();
		// Images are cached on disk only and decoded as RGB_565 (2 bytes per pixel instead of 4),
		// which keeps many large inline bitmaps affordable.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		refreshDate();
		regClipboardListener();

		// Any start type other than normal opens read-only: focus moves to the done button, the
		// keyboard hides, and the action bar is removed.
		if(!startType.equals(NORMALSTART)){
			findViewById(R.id.donebtn).requestFocus();
			hideSoftInput();
			freshContentEdit(false);
		}
		// Shared text or images from another app are applied before any draft or server content is
		// loaded.
		getShareContent();
		// A nonzero creation time loads the matching local draft; only the first matching row is
		// used.
		if (0 != work_creattime) {
			List<MediaAccountDraftParam> mData = LitePal.where("local_create_time = ?",
					String.valueOf(work_creattime)).find(MediaAccountDraftParam.class);
			if (mData != null && mData.size() > 0) {
				MediaAccountDraftParam draftData = mData.get(0);
				String timeString = BaseUtil.TransLongTimeAndDate(work_creattime);
				// The draft row is mapped into a `NoteInfo` so `viewParseDate` can rebuild title,
				// body and images the same way as for a server article.
				NoteInfo noteInfo = new NoteInfo(-1,
						getCurrentUser().getId(),
						0,
						draftData.getImagesSize(),
						draftData.getContent(),
						draftData.getVoicepath(),
						draftData.getRepeat_name(),
						getCurrentUser().getNickname(),
						timeString,
						draftData.getImages(),
						"0",
						draftData.getAttachmentType(),
						draftData.getSecond_line(),
						draftData.getAttachment_url(),
						work_creattime,
						"sending",
						draftData.getFile_name(),
						draftData.getFile_size() + "",
						draftData.getFile_path(), draftData.getTitle());
				viewParseDate(noteInfo);
			}
		} else if (!TextUtils.isEmpty(articleId)) {
			getArticleDetails();
		}
		// The local "back" broadcast closes this screen; the "again" action is received but leads
		// to no action in `handleEvent`.
		mFilter = new IntentFilter("org.lanvavo.dingwork.publish.again");
		mFilter.addAction("org.lanvavo.dingwork.publish.back");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * Fetches an existing article for editing from the company or personal media detail endpoint,
	 * chosen by `isBusinessMedia`.
	 */
	private void getArticleDetails() {
		String url = "";
		if (isBusinessMedia) {
			url = "http://flow.app.example/app/company/detail";
		} else {
			url = "http://flow.app.example/app/media/detail";
		}
		HashMap<String, String> map = new HashMap<>();
		map.put("user_id", getCurrentUser().getId());
		map.put("id", articleId);
		getDataFromServer(url, map, new HttpCallback() {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new NewResult(jsonObject, ArtcleDetail.class);
			}

			@Override
			public void onSuccess(HttpRequest httpRequest, NetResponse newResult) {
				ArtcleDetail articleDetail = (ArtcleDetail) ((NewResult) newResult).getData();
				String title = "";
				if (!TextUtils.isEmpty(articleDetail.getTitle())) {
					title = articleDetail.getTitle();
				}
				if (!TextUtils.isEmpty(articleDetail.getContent())) {
					// Unescapes angle brackets so stored tags become real markup. For example,
					// `&lt;img src='a.png'/&gt;` becomes `<img src='a.png'/>`. "<br />" is dropped
					// because line breaks are kept as newlines in the editor.
					String content = articleDetail.getContent()
							.replace("&lt;", "<")
							.replace("&gt;", ">")
							.replace("<br />", "");
					// Only a non-empty content reaches `viewParseDate`, so the title is filled
					// only together with content.
					NoteInfo noteInfo = new NoteInfo(-1,
							getCurrentUser().getId(),
							0,
							0,
							content,
							"",
							"",
							getCurrentUser().getNickname(),
							"",
							"",
							"0",
							0,
							"",
							"",
							work_creattime,
							"sending",
							"",
							"0",
							"", title);
					viewParseDate(noteInfo);
				}
			}

			@Override
			public void onNetFailure(HttpRequest httpRequest) {
				super.onNetFailure(httpRequest);
			}

			@Override
			public void onBefore() {

			}

			@Override
			public void onAfter() {

			}

			// A failed detail load closes the editor after showing the server message, so an
			// article is never edited from a blank state.
			@Override
			public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
				ToastUtil.showToast(mContext, netResponse.getMsg());
				finish();
			}
		});
	}

	/**
	 * Shows the guide dialog with `canceledOnTouchOutside` false, so only its OK button dismisses
	 * it.
	 */
	private void showTipsGuide() {
		dlg = new android.app.AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_note_yd);
		window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.publish.again".equals(action)) {
		} else if ("org.lanvavo.dingwork.publish.back".equals(action)) {
			finish();
		}

	}


	/**
	 * The manager is fetched lazily because `doWhenClipboardChanged` may also be the first to need
	 * it.
	 */
	private void regClipboardListener() {
		if(cb==null){
			cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		}
		cb.addPrimaryClipChangedListener(mClipChangedListener);
	}

	/**
	 * Strips image, audio and attachment tags from copied text. For example, "hi<img src='x'/>"
	 * becomes "hi". The clip is rewritten only when text changed. Setting the clip fires this
	 * listener again, and on that second pass the text has no tags left, so the loop stops. A clip
	 * item without text becomes the string "null".
	 */
	protected void doWhenClipboardChanged() {
		if(cb==null){
			cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		}
		if(cb.hasPrimaryClip()){
			ClipData cd =cb.getPrimaryClip();
			ClipData.Item  item = cd.getItemAt(0);
			String copyContent = item.getText()+"";
			//只保留文本
			copyContent = removeContentUrl(false, copyContent);
			if(!copyContent.equals(item.getText()+"")){
				ClipData data1 = ClipData.newPlainText(null, copyContent);
				cb.setPrimaryClip(data1);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// In both editing modes the keyboard is brought up 200 ms after resume, posted on the
		// editor.
		if(startType.equals(PHOTOSTART) || startType.equalsIgnoreCase(NORMALSTART)){
			tempEdit.postDelayed(new Runnable() {

				@Override
				public void run() {
					showSoftInput();
				}
			} , 200);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels a pending dimming start and undoes any dimming when the screen leaves view.
		handler.removeCallbacks(runnable_bright);
		restore_brightness();
	}

	@Override
	protected void onDestroy() {
		// `cb` stays null when `onCreate` returned early after the login check.
		if(cb!=null){
			cb.removePrimaryClipChangedListener(mClipChangedListener);
		}
		mClipChangedListener = null;
		// `broadcastManager` is unassigned when `onCreate` returned early, so the unregister may
		// throw; the exception is swallowed.
		try {
			broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Order matters: an open span menu closes first. An empty screen or an unchanged title and
	 * body then finishes directly. Only a real change shows the save-draft dialog.
	 */
	@Override
	protected boolean onKeyBack() {
		//如果有弹窗 关闭弹窗
		if (mSpanPopupMenu != null&&mSpanPopupMenu.isShowing()) {
			mSpanPopupMenu.dimiss();
			return true;
		}
		if (TextUtils.isEmpty(tempEdit.getText().toString()) && TextUtils.isEmpty(titleEdit.getText().toString())) {
			finish();
		} else {
			if (titleEdit.getText().toString().equals(oldTitle) &&
					tempEdit.getText().toString().equals(oldContent)) {
				finish();
				return true;
			}
			CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(mContext, null);
			cloudDiskWarnDialog.setContent("是否保存草稿？");
			cloudDiskWarnDialog.setConfirmText("保存");
			cloudDiskWarnDialog.setCancelText("直接退出");
			cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
				@Override
				public void dialogClickCloseListener() {
					finish();
				}

				@Override
				public void dialogClickConfirmListener() {
					// Saving a draft sets `needFinish` and then closes after 500 ms, giving the
					// local save time to complete.
					needFinish = true;
					doWhenBackClick();
					delayedToFinish();
				}
			});
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * Wires views. The done button starts disabled and is enabled by `selectChangeModel` once the
	 * title or body has non-blank text.
	 */
	@Override
	protected void findView() {
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		findViewById(R.id.donebtn).setOnClickListener(this);
		findViewById(R.id.button_title_left).setOnClickListener(this);
		findViewById(R.id.donebtn).setEnabled(false);
		noteDateTx = (TextView) findViewById(R.id.note_update_time);
		actionLayout  = (RelativeLayout) findViewById(R.id.action_layout);
		tempEdit = (RichNoteEdit) findViewById(R.id.editText1);
		tempEdit.addTextChangedListener(editTextChangeWatcher);

		ClickableMovementMethod clickableMovementMethod = ClickableMovementMethod.getInstance();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int margin = (int) (getResources().getDimension(R.dimen.margin_30)+0.5f);
		// The movement method is given the editor content width and that width minus 20 dp; with a
		// 990 px width at density 3 these are 990 and 930.
		clickableMovementMethod.setMax_x(dm.widthPixels - margin*2, dm.widthPixels - margin*2 - (int) (10 * 2 *dm.density));
		tempEdit.setMovementMethod(clickableMovementMethod);
		setEditHint("开始你的创作...");
		allLayout = (ScrollView) findViewById(R.id.scrollViewLayout);
		// The listener returns false, so the ScrollView still scrolls. A tap with 10 px of
		// movement or less in each axis calls `doWithScrollViewClick`.
		allLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isEventMove = false;
						scrollStartTouchX = (int) event.getRawX();
						scrollStartTouchY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						if(Math.abs((int) event.getRawX() - scrollStartTouchX) > 10
								|| Math.abs((int) event.getRawY() - scrollStartTouchY) > 10){
							isEventMove = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						if(!isEventMove){
							doWithScrollViewClick();
						}
						break;

					default:
						break;
				}
				return false;
			}
		});
		// This local `allLayout` shadows the ScrollView field and refers to the writing layout.
		final LinearLayout allLayout = (LinearLayout) findViewById(R.id.write_lay);
		allLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The keyboard counts as up when the layout is shorter than the root view by more
				// than a quarter of the root height. For example, a 2000 px root and a 1400 px
				// layout differ by 600, which is more than 500.
				int visibleHeight = allLayout.getRootView().getHeight();
				int TestHeight = allLayout.getHeight();
				int heightDifference = (int) (visibleHeight *0.25f);
				// 高度差超过根布局的四分之一视为键盘弹出
				int differenceOfList = visibleHeight - TestHeight;
				iskeyboardUp = differenceOfList > heightDifference;
				if (differenceOfList > heightDifference) {
					onKeyboardUp();
				} else {
					onKeyboardDown();
				}
			}


		});
		titleEdit = (EditText) findViewById(R.id.titleedit);
		titleEditLayout = (View) findViewById(R.id.title_layout);

	}

	private void setEditHint(String s) {
		tempEdit.setHint(s);
	}

	@Override
	protected void getExras() {
		// A missing "entry" or "type" extra keeps the defaults "2" and `NORMALSTART`.
		if (mIntent.getStringExtra("entry") != null) {
			entry = mIntent.getStringExtra("entry");
		}
		if (mIntent.getStringExtra("type") != null) {
			startType = mIntent.getStringExtra("type");
		}
		// Zero means no draft; `onCreate` then falls back to `articleId` for an online article.
		work_creattime = mIntent.getLongExtra("work_creattime", 0);

		from_widget = mIntent.getBooleanExtra("from_widget", false);
		isBusinessMedia = getIntent().getBooleanExtra("isBusinessMedia", false);
		businessId = getIntent().getStringExtra("businessId");
		articleId = mIntent.getStringExtra("articleId");
		fromInfoStream = getIntent().getBooleanExtra("fromInfoStream", false);
		isOpen = getIntent().getIntExtra("isOpen", 0);
		from_homepage = mIntent.getBooleanExtra("from_homepage", false);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.work_pic).setOnClickListener(this);

		// Clickable text spans in the body, such as numbers or links, are routed to
		// `handlerSpanable` after the editor is briefly disabled.
		tempEdit.setmSpannableListener(new RichNoteEdit.MySpannableListener() {

			@Override
			public void onSpannableClick(CharSequence text) {
				disableTempEditSoftInput();
				String result = text.toString();
				handlerSpanable(result);
			}
		});

		tempEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Records the touch position and current cursor on every touch; returning false
				// lets the editor handle the touch normally.
				selectionX = event.getY();
				selectionY = event.getRawY();
				selectionStart = tempEdit.getSelectionStart();
				return false;
			}
		});

		titleEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				// Titles longer than 30 characters are cut back. The `setText` here re-enters this
				// watcher with exactly 30 characters, which passes the check. For example, pasting
				// 35 characters keeps the first 30 and shows a toast.
				if (s.length() > 30) {
					titleEdit.setText(s.subSequence(0, 30));
					titleEdit.setSelection(30);
					ToastUtil.showToast(mContext, "最多只能输入30个字");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the done button state and `needdelete` in sync; `needdelete` is true only
				// when both title and body are empty.
				selectChangeModel();
				if(TextUtils.isEmpty(s.toString())&&tempEdit.getText().toString().isEmpty()){
					needdelete = true;
				}else {
					needdelete = false;
				}
			}
		});
	}

	private void handlerSpanable(String result) {
		if(result.matches("[1-9][0-9]{4,}")){//纯数字
			showSpanPopupMenu(result,1);
		}else if(result.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")){
			//带区号的电话号码
			showSpanPopupMenu(result,2);
		}else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(result.startsWith("http:") || result.startsWith("https:")){
				intent.setData(Uri.parse(result));
			}else {
				intent.setData(Uri.parse("http://"+result));
			}
			startActivity(intent);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		httpRequest.getId();
		// Progress is not shown while closing after a draft save, since the screen is about to
		// finish.
		if (!needFinish) {
			showProgressDialog("");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		// `isFinish` also cancels the progress dialog and closes the screen when `needFinish` is
		// set.
		cancelProgressDialog();
		isFinish();
		int id = httpRequest.getId();
		if (id == 9) {
			Log.d("upload", "上传图片成功"+httpRequest.getParams().toString());
			cancelProgressDialog();
		} else if (id == 96) {
			cancelProgressDialog();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
	                                    BaseResult baseResult) {
		// Request id 246 shows a progress message about generating a link before the finish check.
		if (httpRequest.getId() == 246) {
			showProgressDialog("正在生成链接");
		}
		isFinish();
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
	                                    BaseResult baseResult) {
		ToastUtil.showToast(getApplication(), baseResult.getMsg());
		isFinish();
		//发布失败 跳转结果页
		if (httpRequest.getId() == 238) {
			Intent resultIntent = new Intent(mContext, PulishResultActivity.class);
			resultIntent.putExtra("isSuccess", false);
			resultIntent.putExtra("isArticle", true);
			resultIntent.putExtra("isBusinessMedia", isBusinessMedia);
			resultIntent.putExtra("businessId", businessId);
			resultIntent.putExtra("from_homepage", from_homepage);
			startActivity(resultIntent);
			overridePendingTransition(R.anim.bottom_in, R.anim.none);
		}
	}

	/**
	 * Shared main-thread handler for dimming starts, editor re-enabling and the auto-closing
	 * success dialog.
	 */
	private Handler handler = new Handler();

	private void refreshDate() {
		// The camera opens right away for a photo start; `gotocamera_M` asks for camera permission
		// first when needed.
		if (startType.equals(PHOTOSTART)) {  //拍照就唤起拍照
			gotocamera_M();
			showSoftInput();
		}
	}

	/**
	 * Called with false to show the body read-only: no cursors in either field and the action bar
	 * hidden.
	 */
	private void freshContentEdit(boolean b) {
		tempEdit.setCursorVisible(b);
		titleEdit.setCursorVisible(b);
		actionLayout.setVisibility(View.GONE);
		tempEdit.setallMyClcikSpan();
	}

	private void viewParseDate(NoteInfo tempInfo) {
		this.tempInfo = tempInfo;
		// Backslashes are removed before parsing, so `src=\'a.png\'` becomes `src='a.png'` and the
		// tag pattern can match.
		noteContent = tempInfo.getContent().replace("\\", ""); //替换\
		freshImageList(tempInfo.getImageList());
		fillContentView(noteContent);
	}

	/**
	 * With an empty body only the title is restored; a null or empty title then leaves the form
	 * untouched. The parameter shadows the `oldContent` field and is copied into it.
	 */
	private void fillContentView(String oldContent) {
		if (oldContent == null || oldContent.isEmpty()) {
			if(tempInfo==null||tempInfo.getTitle().isEmpty()){
				return;
			}
			oldTitle = tempInfo.getTitle();
			titleEdit.setText(tempInfo.getTitle());
			titleEdit.setSelection(tempInfo.getTitle().length());
			titleEditLayout.setVisibility
					(isNull(tempInfo.getTitle())?View.GONE:View.VISIBLE);
			return;
		}
		oldTitle = tempInfo.getTitle();
		this.oldContent = oldContent;
		log_d("oldContent==>"+this.oldContent);
		tempEdit.setText(oldContent);
		titleEdit.setText(tempInfo.getTitle());
		// Each tag is matched lazily up to the first "/>" and handed to `addImageView`. The tag
		// text stays in place until its image loads, then the span replaces it at its current
		// index.
		Pattern p = Pattern.compile("<img src.*?/>");
		Matcher m = p.matcher(oldContent);
		while(m.find()){
			fileCount++;
			String imgOldTag = m.group();
			String imgUrl = NoteAttachmentUtils.getImagePath(imgOldTag);
			log_d("imgUrl==>"+imgUrl);
			addImageView(imgUrl, imgOldTag);
		}
		tempEdit.setSelection(oldContent.length());
		tempEdit.requestFocus();
	}

	/**
	 * Extracts the last path segment ending in jpg, png or mp3. For example, "note/2x/abc.png"
	 * gives "abc.png". With no match the whole input is returned, so comparisons then use full
	 * strings.
	 */
	private String getFileName(String mailAttachment) {
		Matcher m = Pattern.compile("[^/\\\\]+(jpg|png|mp3)").matcher(mailAttachment);
		if(m.find()){
			return m.group();
		}else{
			return mailAttachment;
		}
	}

	/**
	 * The list is cleared before parsing, so malformed JSON leaves it empty; a single unparseable
	 * entry is skipped while the rest load.
	 */
	private void freshImageList(String fileList){
		if (isNull(fileList)) {
			return;
		}
		JSONArray jsonArray;
		try {
			mUpPics.clear();
			jsonArray = new JSONArray(fileList);
			for(int i = 0 ; i<jsonArray.length();i++){
				try {
					mUpPics.add(new UpImages(jsonArray.getJSONObject(i)));
				} catch (DataParseException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	private  void mUpPicsToString(){
		JSONObject json = new JSONObject();
		int index = 0;
		for (UpImages temp : mUsePics) {
			try {
				json.put("image"+index, temp.getJsonString());
			} catch (JSONException e) {

				e.printStackTrace();
			}
			index++;
		}
	}

	private void showDealTime(NoteInfo tempInfo) {
		noteDateTx.setVisibility(View.VISIBLE);
		String t = tempInfo.getDealTime();
		noteDateTx.setText(tempInfo.getDealTime());
		if(t.length()>3){
			noteDateTx.setText(t.substring(0, t.length()-3));
		}
	}

	private SpanablePopupMenu mSpanPopupMenu;

	/**
	 * Caps the picker at the images still allowed out of 9. With `img_num` 7 the picker allows 2;
	 * with 9 or more a toast replaces it.
	 */
	private void showPopupMenu() {
		int maxNum = 9-img_num;
		if (maxNum<=0) {
			ToastUtil.showToast(mContext, "最多只能添加9张图片");
			return;
		}
		Intent intent = new Intent(mappContext, PhotosActivity.class);
		intent.putExtra("maxselnum", maxNum);
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	/**
	 * Camera permission is requested with code 100. `onRequestPermissionsResult` handles that code
	 * itself and passes others to the superclass.
	 */
	private void gotocamera_M() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA}, 100);
		} else {
			gotocamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode ==100){
			// An empty result array, as on a cancelled request, is treated as a denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				gotocamera();
			} else {
				ToastUtil.showLongToast(mappContext, "您现在禁止了瞄瞄应用的拍照权限，请在安全设置中开启!");
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 跳转到相机
	 */
	private void gotocamera() {
		String fileName = ParamUtil.getFileName()
				+ IMAGE_TYPE;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String dirPath = FileUtil.getFilesPath(this);
		imagePathByCamera = dirPath + fileName;
		File fileDir = new File(dirPath);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		File file = new File(fileDir, fileName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		PreferenceUtil.putString2(mappContext, "approve_camear_path", imagePathByCamera);
		startActivityForResult(intent, cameraRequestCode);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
		log_w("gotocamera  imagePathByCamera = " + imagePathByCamera);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each successful result first schedules the keyboard to come back 500 ms later, then
		// inserts the returned images or file.
		switch (requestCode) {
			case albumRequestCode:
				if (resultCode == Activity.RESULT_OK) {
					doWhenPicDataback();
					album(data);
				}
				break;
			case cameraRequestCode:
				if (resultCode == Activity.RESULT_OK) {
					doWhenPicDataback();
					camera();
				} else {
					// A cancelled camera brings the keyboard straight back, since
					// `doWhenPicDataback` is skipped.
					mInputMethodManager.showSoftInput(tempEdit, 0);
				}

				break;
			case PIC_SEL_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					doWhenPicDataback();
					boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
					ArrayList<Uri> parcelableArrayListExtra = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
					dealImages(parcelableArrayListExtra, sendOrigin);
				}
				break;
			case FILE_ADD_RESULT:
				// Only the first selected file becomes the attachment; `setFileInfo` then replaces
				// any earlier `<attach>` tag in the body.
				if (data != null) {
					ArrayList selection = data.getParcelableArrayListExtra("sendSelectedFiles");
					FileTransferManager instance = FileTransferManager.getInstance(mappContext);
					ArrayList<String> selectedFiles = new ArrayList<>();
					if (selection != null && selection.size() > 0) {
						// 只取第一个选中的文件作为附件
						Iterator iterator = selection.iterator();
						if (iterator.hasNext()) {
							DdFileInfo mFileInfo = (DdFileInfo) iterator.next();
							attachmentFils.add(mFileInfo);
							setFileInfo(mFileInfo);
						}
						instance.recordFiles(selectedFiles, getCurrentUser().getId());
					}
				}
				break;
			case SYS_SETTING_REQUEST_CODE:
				// After returning from the system settings screen with write permission granted on
				// API 23+, dimming starts 1.2 s later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Settings.System.canWrite(mContext)) {
						handler.postDelayed(runnable_bright, 1200);
					}
				}
				break;


			default:
				break;
		}
	}

	/**
	 * Refocuses the editor and shows the keyboard 500 ms after a picker or camera returns.
	 */
	private void doWhenPicDataback() {
		tempEdit.postDelayed(new Runnable() {

			@Override
			public void run() {
				tempEdit.requestFocus();
				mInputMethodManager.showSoftInput(tempEdit, 0);
			}
		}, 500);
	}

	/**
	 * Uses the instance path first and the preference copy as fallback; if neither is set, nothing
	 * is inserted.
	 */
	private void camera() {
		if (!isNull(imagePathByCamera)) {
			editImage(imagePathByCamera,3);
		} else {
			String path_re = PreferenceUtil.getString2(mappContext, "approve_camear_path");
			if (!isNull(path_re)) {
				editImage(path_re,3);
			}
		}
	}

	/**
	 * Each path in "selimgs" is inserted in list order; a missing or empty list does nothing.
	 */
	private void album(Intent data) {
		if (data == null) {
			return;
		}
		ArrayList<String> result = data.getStringArrayListExtra("selimgs");
		if ((result == null) || (result.size() <= 0)) {
			return;
		}
		Iterator extras = result.iterator();
		while (extras.hasNext()) {
			String face_path = (String) extras.next();
			editImage(face_path,3);
		}
	}

	/**
	 * Each Uri is resolved to a file path before insertion. file: Uris use their encoded path.
	 * Others are looked up through the MediaStore DATA column of the first cursor row.
	 */
	private void dealImages(List<Uri> result, boolean sendOrigin) {
		if ((result == null) || (result.size() == 0)) {
			return;
		}
		for (Uri uri : result) {
			if (uri.getScheme().startsWith("file")) {
				editImage(uri.getEncodedPath(), sendOrigin);
			} else {
				// MediaStore (and general)
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(uri,
						filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(columnIndex);
				cursor.close();
				editImage(path, sendOrigin);
			}
		}
	}

	/**
	 * Always forwards with `sendOrigin` false, so camera and album images are inserted as scaled
	 * copies.
	 */
	private void editImage(String imagePath, int op) {
		editImage(imagePath, false);
	}

	/**
	 * The picker's "original" option keeps the picked file. Otherwise `ImageUtils` supplies a
	 * scaled copy, and that path is what goes into the tag.
	 */
	private void editImage(String imagePath, boolean sendOrigin) {
		String path;
		if(sendOrigin){
			path = imagePath;
		}else {
			path = ImageUtils.getScaledImage(mappContext, imagePath);
		}
		tempPath = path;
		addPic(tempPath);
	}

	/**
	 * The image is loaded asynchronously and inserted at the editor's cursor when loading
	 * completes; an empty old tag means nothing is replaced.
	 */
	private void addPic(String path) {
		log_w("addPic  imagePath=" + path);
		if (mPics == null) {
			mPics = new ArrayList<String>();
		}
		mPics.add(path);
		addImageView(path, "");


	}

	private void freshLayoutImage(String path, UpImages upImages) {
		mUpPics.add(upImages);
		String oldTag = "";
		log_d("添加新突破");
		addImageView(path, upImages.getimgurl(),oldTag);

	}

	private void addImageView(String imageContent, final String oldTag) {
		String uri = imageContent;

		if(!imageContent.contains("note/")){
			if(imageContent.contains("http:")) {
				uri = imageContent.replace("http://203.0.113.68/","").replace("http://203.0.113.66/","");
			} else if(imageContent.contains("file:")) {
				uri = imageContent;
			} else if(imageContent.startsWith("/")) {
				uri = "file://" + imageContent;
			}
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(uri,options,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,com.nostra13.universalimageloader.core.assist.FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				fileCount--;
				// The span is tagged with the URI that was loaded, so that string is what later
				// lands in the `<img>` tag.
				insertIntoEditText(getBitmapImageMime(loadedImage,imageUri),oldTag);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Loads from the local path but tags the span with `urlPath`, so the body stores the remote
	 * address rather than the local file.
	 */
	public void addImageView(final String imageContentString, final String urlPath, final String oldTag) {
		String imagePath = imageContentString;
		if(!imageContentString.contains("note/")&&imageContentString.startsWith("/")){
			imagePath = "file://"+imageContentString;
		}

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.loadImage(imagePath,options,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,com.nostra13.universalimageloader.core.assist.FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				fileCount--;
				insertIntoEditText(getBitmapImageMime(loadedImage,urlPath),oldTag);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	protected void freshFileCount() {
		if (isDetialStart && fileCount == 0) {
			cancelProgressDialog();
			isDetialStart = false;
			allLayout.post(new Runnable() {

				@Override
				public void run() {
					allLayout.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}

	/**
	 * Wraps the image tag in a span of its own text. A space is prefixed unless the body is empty,
	 * the tag sits at index 0, or the character before an existing copy is already a space. For a
	 * new image the tag is not yet in the text (`indexOf` gives -1), so the space is added. The
	 * span then starts at offset 1 and covers only the tag characters.
	 */
	private SpannableString getBitmapImageMime(Bitmap bitmap, String imagePath) {
		String picMine = "<img src='" + imagePath + "'/>";
		SpannableString ss1;
		String content = tempEdit.getText().toString();
		int getX = 0;
		if(!isNull(content)){
			int tlength = content.indexOf(picMine);
			String letter = null;
			if(tlength==0){
				letter = null;
			}
			else if(tlength>0){
				letter = content.substring(tlength - 1, tlength);
			}
			if(" ".equals(letter)||tlength==0){//前面已有空格 加图片的时候不用加空格
				ss1 = new SpannableString(picMine);
			}else{
				ss1 = new SpannableString(" "+picMine);
				getX = 1;
			}
		}else{
			ss1 = new SpannableString(picMine);
		}

		// Inline images get a corner radius of 10 and `imgmargin` padding, stretched to exactly
		// `imgwidth` by the five-argument constructor.
		RoundedDrawable3 ddd =new RoundedDrawable3(bitmap,10,imgmargin, imgwidth,0);
		ImageClickableSpan imgSpan = new ImageClickableSpan(this,ddd,imagePath);

		ss1.setSpan(imgSpan, getX, picMine.length()+getX, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss1;
	}

	/**
	 * The marker path "file" switches the tag to `<attach>` with `attachmentFilePath`.
	 * `ImageClickableSpan` uses the same marker to open file info instead of the gallery.
	 */
	private SpannableString getBitmapMime(Bitmap bitmap, String imagePath) {
		String picMine = "<img src='" + imagePath + "'/>";
		if(imagePath.equals("file")){
			picMine = "<attach src='"+attachmentFilePath+"'></attach>";
		}
		return getAudioSpannableString(bitmap, imagePath, picMine, null);
	}

	private SpannableString getAudioBitmapMutil(Bitmap bitmap, String imagePath, AudioInfo audioInfo) {
		String contentString = audioInfo.getFullPath();
		SpannableString ss1 = getAudioSpannableString(bitmap, imagePath, contentString, audioInfo);
		return ss1;
	}
	/**
	 * Same spacing rule as `getBitmapImageMime`, but without margin or corner radius. For audio it
	 * records the tag's start and end in the text, which are -1 and the tag length when the tag is
	 * not yet present.
	 */
	private SpannableString getAudioSpannableString(Bitmap bitmap, String imagePath, String picMine, AudioInfo audioInfo) {
		SpannableString ss1;
		String content = tempEdit.getText().toString();
		int getX = 0;

		if(!isNull(content)){

			int tlength = content.indexOf(picMine);
			if(audioInfo != null ) {
				audioInfo.setStartPosition(tlength);
				audioInfo.setEndPosition(tlength + picMine.length());
			}
			String letter = null;
			if(tlength==0){
				letter = null;
			}
			else if(tlength>0){
				letter = content.substring(tlength-1, tlength);
			}

			if(" ".equals(letter) || tlength==0){//前面已有空格 加图片的时候不用加空格
				ss1 = new SpannableString(picMine);
			}else{
				ss1 = new SpannableString(" "+picMine);
				getX = 1;
			}
		}else{
			ss1 = new SpannableString(picMine);
		}

		RoundedDrawable3 ddd =new RoundedDrawable3(bitmap,0,0, imgwidth,0);
		ImageClickableSpan imgSpan = new ImageClickableSpan(this,ddd,imagePath,audioInfo,ss1);
		ss1.setSpan(imgSpan,getX,picMine.length()+getX, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss1;
	}


	/**
	 * Draws a bitmap scaled to a fixed width with preserved aspect ratio and rounded corners. The
	 * destination height is `width * bitmapHeight / bitmapWidth`, so a 500x400 bitmap at width 990
	 * draws 792 px tall. The bounds add `imgmargin` above and below the image, making the span
	 * line `2*imgmargin+792` high.
	 */
	private static class RoundedDrawable3 extends Drawable {

		protected final RectF mRect = new RectF(), mBitmapRect;
		protected final BitmapShader bitmapShader;
		protected final Paint paint;
		protected final float cornerRadius; //圆角半径


		public RoundedDrawable3(Bitmap bitmap, int cornerRadius,int imgmargin, int width) {
			this.cornerRadius = cornerRadius;

			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

			paint = new Paint();
			paint.setAntiAlias(true);

			// Resize/translate the matrix to ensure bitmap fits the dimensions of this RoundedDrawable
			Matrix shaderMatrix = new Matrix();
			int width2 = bitmap.getWidth();
			int height2 = width * bitmap.getHeight() / width2;
			Rect boundsRect = new Rect(0, imgmargin, width ,imgmargin*2+height2);
			mRect.set(0, imgmargin, width, imgmargin+height2);

			// START keeps the aspect ratio and aligns the image to the top-left of `mRect`; the
			// other constructor uses FILL, which stretches it to the rect exactly.
			shaderMatrix
					.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.START);
			bitmapShader.setLocalMatrix(shaderMatrix);
			paint.setShader(bitmapShader);
			setBounds(boundsRect);
		}

		public RoundedDrawable3(Bitmap bitmap, int cornerRadius,int imgmargin, int width,int a) {
			this.cornerRadius = cornerRadius;

			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

			paint = new Paint();
			paint.setAntiAlias(true);

			// Resize/translate the matrix to ensure bitmap fits the dimensions of this RoundedDrawable
			Matrix shaderMatrix = new Matrix();
			int width2 = bitmap.getWidth();
			int height2 = width * bitmap.getHeight() / width2;
			Rect boundsRect = new Rect(0, imgmargin, width ,imgmargin*2+height2);
			mRect.set(0, imgmargin, width, imgmargin+height2);

			shaderMatrix
					.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
			bitmapShader.setLocalMatrix(shaderMatrix);
			paint.setShader(bitmapShader);
			setBounds(boundsRect);
		}

		@Override
		public void draw(Canvas canvas) {
			// The shader paints the bitmap inside the rounded rect, so the corners outside the
			// radius stay transparent.
			canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because of the transparent rounded corners and the empty
			// margin band.
			return PixelFormat.TRANSLUCENT;
		}
	}

	/**
	 * Span used for inline images and the attachment card. A click opens the gallery at the tapped
	 * image, or file info for the card. It then moves the cursor just past the span.
	 */
	public class ImageClickableSpan extends ClickableImageSpan{
		private String imagePath;
		private int end;
		private AudioInfo audioInfo;
		private SpannableString parentSpannalbe;

		public ImageClickableSpan(Context context, Drawable d) {
			super(d);

		}
		public ImageClickableSpan(Context context, Drawable d,String imagePath) {
			super(d);
			this.imagePath = imagePath;

		}
		public ImageClickableSpan(Context context, Drawable d, String imagePath, AudioInfo audioInfo) {
			super(d);
			this.imagePath = imagePath;
			this.audioInfo = audioInfo;

		}
		public ImageClickableSpan(Context context, Drawable d, String imagePath, AudioInfo audioInfo, SpannableString spannableString) {
			super(d);
			this.imagePath = imagePath;
			this.audioInfo = audioInfo;
			this.parentSpannalbe = spannableString;
		}
		@Override
		public void onClick(View widget) {
			if(!isNull(imagePath)
					){
				disableTempEditSoftInput();
				if("file".equals(imagePath)){
					gotoFileInfoActivity();
				}else {
					ArrayList<ImageInfos> mList = new ArrayList<ImageInfos>();
					log_d(imagePath+"==>"+mUsePics.size());
					ArrayList<String> isnImageList = new ArrayList<String>();
					int currentItem = 0;
					int index = 0;

					//用内容来解析
					noteContent = tempEdit.getText().toString();
					Pattern p = Pattern.compile("<img src.*?/>");
					Matcher m = p.matcher(noteContent);
					index = 0;
					while(m.find()){
						String imgurl = m.group().replace("<img src=", "").replace("/>", "").replace("'", "");
						if(imgurl.equals(imagePath)){
							currentItem = index;
							Rect frame = new Rect();
							widget.getGlobalVisibleRect(frame);//获取globalRect
							ImageInfos e = new ImageInfos(imagePath,"");

							mList.add(e);
						}else{
							mList.add(new ImageInfos(imgurl,""));
						}
						index++;
					}
					if (mList.size()>0) {
						startToShowPicAnimationActivity(currentItem, mList);
					}
				}

				//定位到后面
				end = tempEdit.getText().getSpanEnd(this);
				if (-1 != end) {
					tempEdit.setSelection(end+1);
					imgspanindex = end+1;

				}
			}
		}

		public SpannableString getParentSpannalbe() {
			return parentSpannalbe;
		}

		public void setEnd(int end){
			this.end = end;
		}

		public void removeSpan(){
			tempEdit.getText().removeSpan(this);
		}
	}

	/**
	 * Inserts the attachment card at the saved cursor. Any existing `<attach>` tags are deleted
	 * first, so at most one attachment shows. The matcher is reset after each deletion because the
	 * edit shifts later positions.
	 */
	private void insertIntoEditText(SpannableString ss) {
		Editable editableText = tempEdit.getText();
		Pattern p = Pattern.compile("<attach src.*?</attach>");
		Matcher m = p.matcher(editableText);
		while (m.find()) {
			String t = m.group();
			editableText.replace(m.start(), m.start() + t.length(), "");
			tempEdit.setSelection(m.start());
			m.reset(editableText);
		}

		// The saved cursor is clamped to the text length, since tag deletions above may have
		// shortened the text.
		int selectionStart = Math.min(this.selectionStart, editableText.length());
		if(selectionStart > 1){
			// A newline just before the cursor is removed so the card does not leave a blank line.
			// For example, "ab\n" with the cursor at 3 inserts at 2.
			if(editableText.toString().substring(selectionStart-1, selectionStart).equals("\n")){
				editableText.replace(selectionStart-1, selectionStart, "");
				selectionStart = selectionStart - 1;
			}
		}
		
		editableText.insert(selectionStart, ss);
		// Ensures a newline follows the card. At the very end of the text the one-character
		// substring throws, and the catch appends the newline instead.
		try {
			if(!editableText.toString().substring(ss.length()+selectionStart, ss.length()+selectionStart+1).equals("\n")){
				editableText.insert(ss.length()+selectionStart, "\n");
			}
		} catch (IndexOutOfBoundsException e) {
			editableText.insert(ss.length()+selectionStart, "\n");
		}

		tempEdit.setText(editableText);		
		tempEdit.setSelection(selectionStart+ss.length()+1);
		tempEdit.post(new Runnable() {

			@Override
			public void run() {
				isInserImgClick = false;
			}
		});
	}

	/**
	 * 插入图片，oldTag 不为空时替换原有标签
	 */
	private void insertIntoEditText(SpannableString spanString, String oldTag) {
		Editable etext = tempEdit.getText();
		int start;
		if(isNull(oldTag)){
			start = tempEdit.getSelectionStart();
		}else {
			start = etext.toString().indexOf(oldTag);
			etext.replace(start, start+oldTag.length(), "");
		}
		if(start == -1) {
			start = 0;
		}else {
			if(start>1){
				if(etext.toString().substring(start-1, start).equals("\n")){
					etext.replace(start-1, start, "");
					start = start -1;
				}
			}
		}
		etext.insert(start, spanString);
		try {
			if(!etext.toString().substring(spanString.length()+start, spanString.length()+start+1).equals("\n")){
				etext.insert(spanString.length()+start, "\n");
			}
		} catch (IndexOutOfBoundsException e) {
			etext.insert(start+spanString.length(), "\n");
		}
		tempEdit.setText(etext);		
		tempEdit.setSelection(tempEdit.getText().length());
	}

	/**
	 * `isInput` makes this run once per keyboard opening, although layout callbacks fire
	 * repeatedly. Editing modes show the action bar and clear span clickability; any other mode
	 * hides the keyboard again.
	 */
	private void onKeyboardUp() {
		if(!isInput){
			Log.d("tag","键盘弹出状态");
			isInput = true;
			isdonebtnclick=false;
			findViewById(R.id.title_line).setVisibility(View.VISIBLE);
			titleEditLayout.setVisibility(View.VISIBLE);
			tempEdit.setVisibility(View.VISIBLE);
			if(startType.equals(PHOTOSTART)||startType.equals(NORMALSTART)){
				actionLayout.setVisibility(View.VISIBLE);
				tempEdit.clearallMyClcikSpan();
			}else{
				hideSoftInput();
			}
			noteDateTx.setVisibility(View.GONE);
			tempEdit.setCursorVisible(true);	
			titleEdit.setCursorVisible(true);	
			allLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					// After 500 ms the view scrolls by the distance from the action bar's screen
					// top down to the last touch. A touch at Y 1500 with the bar at 1200 scrolls
					// 300 px; touches above the bar do not scroll.
					int[] location = {0,0};
					actionLayout.getLocationOnScreen(location);
					int viewY = (int) selectionY-location[1];
					if(viewY>=0){
						allLayout.scrollBy(0, viewY);
					} 
				}
			}, 500);
		}

	}

	/**
	 * Runs once per keyboard close. Outside normal mode it restores the read-only look and the
	 * date line.
	 */
	private void onKeyboardDown() {
		if(isInput){
			isInput=false;
			Log.d("tag","键盘收起状态" + isInserImgClick);
			if(startType.equals(NORMALSTART)){
				if(isdonebtnclick){
					isdonebtnclick = false;
				}
			}else {
				freshContentEdit(false);
				noteDateTx.setVisibility(View.VISIBLE);
			}
			if(isNull(noteContent.trim())){
				titleEditLayout.setVisibility(View.VISIBLE);
			} 
		}
	}

	private void disableSoftInputWhenAudioStart() {
		final int type = tempEdit.getInputType();
		tempEdit.setInputType(InputType.TYPE_NULL);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tempEdit.setInputType(type);
			}
		}, 500);
	}


	/**
	 * Disables the editor for 100 ms so the tap that hit a span does not also edit. It then
	 * re-enables the editor and clears any selection the tap left.
	 */
	private void disableTempEditSoftInput() {
		tempEdit.setEnabled(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tempEdit.setEnabled(true);
				CharSequence text = tempEdit.getText();
				if (text instanceof Spannable) {
					Selection.removeSelection((Spannable) text);
				} else {
					SpannableString spannable = new SpannableString(text);
					Selection.removeSelection(spannable);
				}
			}
		}, 100);
	}


	/**
	 * Handles content shared from other apps. `ACTION_SEND` with text fills the body, and with a
	 * single image inserts it scaled. Multiple images are matched only by MIME type.
	 */
	private void getShareContent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent); // Handle text being sent
			} else if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple images being sent
			}
		}
	}


	void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		String title = intent.getStringExtra(Intent.EXTRA_TITLE);
		// Shared text replaces the whole body; the shared title extra is read but not applied.
		if (sharedText != null) {
			tempEdit.setText(sharedText);
		}
	}

	void handleSendImage(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(imageUri);
			dealImages(uris, false);
		}
	}

	void handleSendMultipleImages(Intent intent) {
		intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	private TextWatcher editTextChangeWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			selectChangeModel();
			if(TextUtils.isEmpty(s.toString())&&titleEdit.getText().toString().isEmpty()){
				needdelete = true;
			}else {
				needdelete = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {
		}
	};


	/**
	 * Shows the editor and keyboard, then 500 ms later puts the cursor at the end of the body.
	 */
	private void doWithScrollViewClick(){
		tempEdit.setVisibility(View.VISIBLE);
		showSoftInput();
		tempEdit.postDelayed(new Runnable() {

			@Override
			public void run() {
				tempEdit.setSelection(tempEdit.getText().length());
				tempEdit.requestFocus();
			}
		}, 500);
	}

	/**
	 * Takes the file's name as `attachmentFilePath` and its path as `attachFileName`, mirrors both
	 * into `tempInfo` when present, then draws the card. The marker path "file" makes the inserted
	 * tag an `<attach>` tag.
	 */
	private void setFileInfo(DdFileInfo mFileInfo) {
		attachmentFilePath = mFileInfo.getName();
		attachFileName = mFileInfo.getPath();
		attachFileSize = mFileInfo.getSize()+"";
		if(tempInfo!=null){
			tempInfo.setFile_name(attachFileName);
			tempInfo.setFile_size(attachFileSize);
			tempInfo.setFile_url(attachmentFilePath);
		}
		Bitmap bitmap = createAttachmentFileDrawble(getApplicationContext(), attachmentFilePath);
		if(bitmap!=null){
			insertIntoEditText(getBitmapMime(bitmap, "file"));
		}
	}

	/**
	 * A true result from `fillFileInfoLayout` yields no bitmap. Otherwise the inflated card is
	 * rendered off-screen into a bitmap.
	 */
	private Bitmap createAttachmentFileDrawble(Context mappContext, String path) {
		LayoutInflater layoutInflater = LayoutInflater.from(mappContext);
		View fileView = layoutInflater.inflate(R.layout.layout_file_attachment,null);
		fileView.setLayoutParams(tempEdit.getLayoutParams());
		if(fillFileInfoLayout(fileView,path)){
			return null;
		}
		return createViewBitmap(mappContext,fileView);
	}


	/**
	 * The card is never attached to a window, so it is measured and laid out by hand before
	 * drawing. Height is 52.5 dp plus 20 dp; at density 3 that is 158 + 60 = 218 px. Width matches
	 * `imgwidth`.
	 */
	private Bitmap createViewBitmap(Context mappContext,View v) {
		Bitmap bitmap = null;
		DisplayMetrics dm = mappContext.getResources().getDisplayMetrics();
		int height  = (int) (52.5*dm.density+0.5f)+(int) (10*2*dm.density+0.5f);
		int margin = (int) (mappContext.getResources().getDimension(R.dimen.margin_30)+0.5f);
		int width = dm.widthPixels - margin*2;
		int heightSpec  = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.EXACTLY);
		int widthSpec  = View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY);
		v.measure(widthSpec, heightSpec);    
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());    
		v.buildDrawingCache();    
		bitmap = v.getDrawingCache(); 
		if(bitmap!=null){
			// The drawing cache belongs to the view and is freed by `destroyDrawingCache`, so a
			// copy is kept first.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			v.destroyDrawingCache(); 
		}else{
			v.destroyDrawingCache(); 
			return bitmap;
		}
		return bitmap;
	}

	private boolean fillFileInfoLayout(View v, String attachmentFilePath2) {
		View content = v.findViewById(R.id.file_lay);
		ImageView file_type_img = (ImageView) content.findViewById(R.id.file_type_img);
		TextView file_name_tx = (TextView) content.findViewById(R.id.file_name_tx);
		TextView file_size_tx = (TextView) content.findViewById(R.id.file_size_tx);
		ImageView file_delet_img = (ImageView) content.findViewById(R.id.file_delete);
		String name ;
		// A loaded note supplies name and size; the size string is parsed as an int and formatted.
		// Otherwise the size comes from a `FileMessage` built on the local path, and a null
		// message stops filling early.
		if(tempInfo!=null){
			name = tempInfo.getFile_name();
			file_name_tx.setText(tempInfo.getFile_name());
			if(tempInfo.getFile_size() != null){
				FileTypeUtils fileUtils = new FileTypeUtils();
				file_size_tx.setText(fileUtils.formatFileSize(Integer.parseInt(tempInfo.getFile_size())));
			}
		}else{
			FileMessage message = FileMessage.obtain(Uri.parse("file://"+attachmentFilePath2));
			if(message==null){
				return false;
			}
			name  = attachFileName;
			if(!isNull(attachmentFilePath)){
				file_name_tx.setText(attachFileName);
				FileTypeUtils fileUtils = new FileTypeUtils();
				file_size_tx.setText(fileUtils.formatFileSize(message.getSize()));
			}
		}
		file_delet_img.setVisibility(View.GONE);
		content.setBackgroundResource(R.drawable.bg_white_corner_stroke);
		content.setVisibility(View.VISIBLE);
		final int resID  = FileUtils.fileTypeImageId_round(name);
		// Picture attachments show a thumbnail: local paths load directly, while "note/" keys load
		// remotely with a style suffix. The type icon is the placeholder and the failure fallback.
		if(resID==R.drawable.rc_file_icon_picture){
			if (!attachmentFilePath.startsWith("note/")) {
				file_type_img.setImageURI(Uri.fromFile(new File(attachmentFilePath)));
			}else{
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(resID)
						.showImageForEmptyUri(resID)
						.showImageOnFail(resID)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
				ImageLoader.getInstance().displayImage(attachmentFilePath+"?x-oss-process=style/workgroup_file",file_type_img,options,new com.nostra13.universalimageloader.core.listener.ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
					                            com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						((ImageView) view).setImageResource(resID);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
					                              Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}
			return false;
		}else{
			file_type_img.setImageResource(resID);
		}
		return false;
	}

	/**
	 * A name under the upload prefix is opened as a remote URL; anything else is opened as a local
	 * path. The stored size string must parse as a long.
	 */
	private void gotoFileInfoActivity() {
		String url = null,path=null;
		if(attachmentFilePath.startsWith(pre)){
			url = "https://files.app.example/"+attachmentFilePath;
		}else{
			path = attachmentFilePath;
		}

		FileTransferManager.openFileInfo(this, url, path, attachFileName, Long.parseLong(attachFileSize), null, getCurrentUser().getId());
	}

	/**
	 * Opens the user's media account and announces that with two local broadcasts. It then
	 * continues straight into publishing, so one confirm both opens the account and publishes.
	 */
	private void openPersion(){
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", getCurrentUser().getId());
		getDataFromServer("http://flow.app.example/app/company/userOpen", params, new HttpCallback() {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new NewResult(jsonObject, BaseResult.class);
			}

			@Override
			public void onSuccess(HttpRequest httpRequest, NetResponse newResult) {
				LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mappContext);
				Intent intent = new Intent("org.lanvavo.dingwork.mediaaccount.change");
				manager.sendBroadcast(intent);
				intent = new Intent("org.lanvavo.dingwork.mediaaccount.userOpen");
				manager.sendBroadcast(intent);
				doWithDoneBtnClick();
			}

			@Override
			public void onNetFailure(HttpRequest httpRequest) {
				super.onNetFailure(httpRequest);
			}

			@Override
			public void onBefore() {
				showProgressDialog("正在开通");
			}

			@Override
			public void onAfter() {
				cancelProgressDialog();
			}

			@Override
			public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
				ToastUtil.showToast(mContext, netResponse.getMsg());
			}
		});
	}

	private void showSpanPopupMenu(String result,int eventtype) {
		if(mSpanPopupMenu == null){
			mSpanPopupMenu = new SpanablePopupMenu(this);		
		}
		if(eventtype == 1){
			mSpanPopupMenu.setSpantext(result);
			// For pure numbers, one starting with 1 and longer than 10 digits (such as
			// 12345678901) gets phone-or-account wording; others get telephone-or-account wording.
			// Area-code numbers hide the first two buttons.
			if(result.startsWith("1")&&result.length()>10){
				mSpanPopupMenu.setMaybetext("可能是一个手机号或瞄瞄号，您可以:");
			}else{
				mSpanPopupMenu.setMaybetext("可能是一个电话号码或瞄瞄号，您可以:");
			}
			mSpanPopupMenu.setbt1visable(View.VISIBLE);
			mSpanPopupMenu.setbt2visable(View.VISIBLE);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}else if(eventtype == 2 ){
			mSpanPopupMenu.setSpantext(result);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			mSpanPopupMenu.setbt1visable(View.GONE);
			mSpanPopupMenu.setbt2visable(View.GONE);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}

		mSpanPopupMenu.show();

	}

	@Override
	protected void setStatusBar() {
		// API 23+ is required for dark status-bar icons on the white bar.
		if(Build.VERSION.SDK_INT >= 23){
			getWindow().setStatusBarColor(Color.WHITE);
			int mask = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE,true);
			getWindow().getDecorView().setSystemUiVisibility(mask);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit:
				// With `isOpen` 2 the user must accept the agreement dialog, which opens the
				// account before publishing; otherwise publishing starts at once.
				if (isOpen == 2) {
					TwoLineWranDialog twoLineWranDialog = new TwoLineWranDialog(mContext, "提交发布即视为您已阅读并同意《媒体号使用协议》");
					twoLineWranDialog.setTitle("内容将被发布");
					twoLineWranDialog.setContent("提交发布即视为您已阅读并同意《媒体号使用协议》", 3);
					twoLineWranDialog.setContentColor(R.color.gray88);
					twoLineWranDialog.setContentSize(13);
					twoLineWranDialog.setConfirmText("发布");
					twoLineWranDialog.setCancelText("取消");
					twoLineWranDialog.setOnDialogClickListener(new TwoLineWranDialog.OnDialogClickListener() {
						@Override
						public void dialogClickConfirmListener() {
							needDialog = true;
							isdonebtnclick=true;
							openPersion();
						}

						@Override
						public void dialogClickCloseListener() {

						}
					});
				} else {
					needDialog = true;
					isdonebtnclick=true;
					doWithDoneBtnClick();
				}
				break;
			case R.id.button_title_left:
				// Same exit rule as `onKeyBack`: empty or unchanged fields close directly,
				// anything else asks whether to save a draft.
				if(TextUtils.isEmpty(tempEdit.getText().toString()) && TextUtils.isEmpty(titleEdit.getText().toString())){
					finish();
				} else {
					if (titleEdit.getText().toString().equals(oldTitle) &&
							tempEdit.getText().toString().equals(oldContent)){
						finish();
						return;
					}
					CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(mContext, null);
					cloudDiskWarnDialog.setContent("是否保存草稿？");
					cloudDiskWarnDialog.setConfirmText("保存");
					cloudDiskWarnDialog.setCancelText("直接退出");
					cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
						@Override
						public void dialogClickCloseListener() {
							finish();
						}

						@Override
						public void dialogClickConfirmListener() {
							needFinish = true;
							doWhenBackClick();
							delayedToFinish();
						}
					});
				}
				break;
			case R.id.work_pic:
				insertPic(v);
				break;
			default:
				break;
		}
	}

	public class PublishMediaEvent {
		int state;
	}

	/**
	 * State 1 marks a draft saved on exit or after a failed publish; state 2 is used after a
	 * successful publish.
	 */
	private void doWhenBackClick(){
		saveNote(1);
	}

	/**
	 * Content and image lists are refreshed from the editor before the row is written, so the
	 * draft matches what is on screen.
	 */
	private void saveNote(int state) {
		refreshNoteContent();
		addMedia(entry, type, summery, noteContent, "", "0", mUsePics, false, state);
	}

	private void delayedToFinish(){
		tempEdit.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 500);
	}

	private void showExitDialog() {
		final Dialog dg = new android.app.AlertDialog.Builder(this).create();
		dg.show();

		dg.setCanceledOnTouchOutside(true);
		Window window = dg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_mediaaccount_exit);

		TextView cancelTv = (TextView) window.findViewById(R.id.cancel);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dg.dismiss();
			}
		});
		TextView confirmTv = (TextView) window.findViewById(R.id.ok);
		confirmTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dg.dismiss();
			}
		});
	}

	/**
	 * The cursor is captured before the keyboard hides, so later inserts still know where the user
	 * was typing.
	 */
	private void dowhenInsertFileclick() {
		isInserImgClick = true;
		// 获取光标位置
		selectionStart = tempEdit.getSelectionStart();
		hideSoftInput();

	}

	private Runnable runnable_bright = new Runnable() {
		public void run() {
			set_brightness();
		}
	};

	/**
	 * Saves the current brightness setup before dimming. In automatic mode (value 1) it reads the
	 * auto-adjust value and dims only this window. In manual mode it reads the system value
	 * (default 125) and animates the system setting down. A missing setting aborts without
	 * dimming.
	 */
	private void set_brightness() {
		ContentResolver cr = getContentResolver(); 
		try { 
			log_w("mlp, old_brightness_value =" + old_brightness_value); 
			old_brightness_mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE); 
			log_w("mlp, old_brightness_mode =" + old_brightness_mode); 
			if (old_brightness_mode == 1) { 
				old_brightness_auto_adj = Settings.System.getFloat(cr, "screen_auto_brightness_adj"); 
				start_brightness_animator_adj(); 
			} 
			else { 
				old_brightness_value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 125); 
				start_brightness_animator_int(); 
			} 
		} 
		catch (Settings.SettingNotFoundException e1) { 
			e1.printStackTrace(); 
		}
	}

	/**
	 * Undoes dimming: a running animation is cancelled, automatic mode clears the window override,
	 * and manual mode writes the saved value back.
	 */
	private void restore_brightness() {
		if (animator_brightness != null && animator_brightness.isRunning()) { 
			animator_brightness.cancel(); 
		} 
		if (old_brightness_mode == -2) { 
			return; 
		} 
		ContentResolver cr = getContentResolver(); 
		if (old_brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) { 
			Window mywindow=getWindow(); 
			WindowManager.LayoutParams lp=mywindow.getAttributes(); 
			// A screen brightness of -1 tells the window to follow the system brightness again.
			lp.screenBrightness = -1.0f; 
			mywindow.setAttributes(lp); 
		} 
		else { 
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, old_brightness_value); 
		} 
		old_brightness_mode = -2;
	}

	private void start_brightness_animator_int() {
		// Linear animation from the saved value to 0 over 2 s, writing each step to the system
		// setting. From 125 it passes about 62 at the 1 s mark.
		animator_brightness = ValueAnimator.ofInt(old_brightness_value, 0); 
		animator_brightness.setDuration(2000);
		animator_brightness.setRepeatCount(0); 
		animator_brightness.setInterpolator(new LinearInterpolator());

		// h 为当前动画亮度值
		animator_brightness.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
			@Override 
			public void onAnimationUpdate(ValueAnimator animation) { 
				Integer h = (Integer) animation.getAnimatedValue(); 
				log_w("mlp, set  SCREEN_BRIGHTNESS h=" + h); 
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, h); 
			} 
		}); 
		animator_brightness.start(); 
	}

	private void start_brightness_animator_adj() {
		Window mywindow=getWindow(); 
		WindowManager.LayoutParams lp=mywindow.getAttributes(); 
		// Sets only this window's brightness to 5%; the system setting is untouched, so
		// `restore_brightness` only resets the window.
		lp.screenBrightness = 0.05f;
		mywindow.setAttributes(lp); 
	}

	private void doWhenTipsHelpBtnClick() {
		PreferenceUtil.putBoolean2(mappContext, "guide_yindao_note_opt", true);
		showTipsGuide();
	}



	/**插入图片
	 * @param insetPic
	 */
	public void insertPic(View insetPic) {
		dowhenInsertFileclick();
		showPopupMenu();
	}


	/**
	 * The done button is enabled as soon as either the title or the body has non-whitespace text.
	 */
	private void selectChangeModel() {
		if( tempEdit.getText().toString().trim().isEmpty()&& titleEdit.getText().toString().trim().isEmpty()){
			findViewById(R.id.donebtn).setEnabled(false);
		}else {
			findViewById(R.id.donebtn).setEnabled(true);
		}
	}
	private void setwindowalpha(float f){
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = f;
		getWindow().setAttributes(params);
		if(f<1.0){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener(){
		@Override
		public void onDismiss() {
			setwindowalpha(1f);
		}
	};
	private String getNoteTitle(String content){

		String name =content.trim();
		Pattern p = Pattern.compile(".*\n");
		Matcher m = p.matcher(content);
		while(m.find()){
			name = m.group();
			String temp = name.replace("\n", "").replace(" ", "");
			if(!isNull(temp)){
				break;
			}
		}

		String index = name.length()>7?name.substring(0, 7):name;


		return index;
	}

	protected void success_dialog(String msg) {
		dlg = new android.app.AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.toast_my);
		window.setGravity(Gravity.CENTER);
		if(!isNull(msg)){
			TextView tx = (TextView) window.findViewById(R.id.title);
			tx.setText(msg);
		}
		handler.postDelayed(runnable, 2500);
	}
	private Runnable runnable = new Runnable() {
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
				finish();
			}
		}
	};
	/*
	 * 是否关闭界面
	 * @return
	 */
	private boolean isFinish() {
		cancelProgressDialog();
		if (needFinish) {
			finish();
		}
		return needFinish;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// `peekDecorView` returns null before the window's decor exists, in which case there is
		// nothing to hide from.
		View _v = getWindow().peekDecorView();
		if (_v != null) {
			mInputMethodManager.hideSoftInputFromWindow(
					_v.getWindowToken(), 0);
		}
	}
	/**
	 * 显示软件盘
	 */
	private void showSoftInput() {
		tempEdit.requestFocus();
		mInputMethodManager.showSoftInput(tempEdit, 0);
	}


	private boolean isTitleChange() {
		String title = titleEdit.getText().toString();
		if(tempInfo==null){
			return isNull(title);
		}else{
			if(tempInfo.getTitle()!=null){
				return tempInfo.getTitle().equals(title);
			}else
				return false;
		}

	}

	private String getRealContent(String title) {
		return title.replace("'", "")
				.replace(" ", "")
				.replace("\n", "");
	}

	private boolean isNoteEmpty(){
		if (TextUtils.isEmpty(noteContent.replace("\n", "").trim()) &&
				TextUtils.isEmpty(titleEdit.getText().toString())
				) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * A blank body blocks publishing even when a title is present. Otherwise the content is
	 * rescanned before sending so uploads and images match the editor.
	 */
	private boolean doWithDoneBtnClick(){
		if(TextUtils.isEmpty(tempEdit.getText().toString().trim())){
			ToastUtil.showToast(mContext, "请填写文章内容");
			return false;
		}
		showProgressDialog("发布中...");
		refreshNoteContent();
		sendArticle(entry, type, summery, noteContent, "", "0", mUsePics, false);
		return true;
	}

	/**
	 * Rescans the body markup into the send state: image lists, local paths, first-image
	 * thumbnail, used attachments, type and summary. `noteContent` ends holding the full markup
	 * again.
	 */
	private void refreshNoteContent(){
		noteContent = tempEdit.getText().toString();
		mUsePics.clear();
		type = 0;
		summery = "";
		mimgattachment_url = "";
		mlocal_imgs = "";
		int index = 0;
		img_num = 0;
		Pattern p = Pattern.compile("<img src.*?/>");
		Matcher m = p.matcher(noteContent);
		while(m.find()){
			String imgOldTag = m.group().replace("<img src=", "").replace("/>", "").replace("'", "");
			if (index == 0) {//第一张图要放在缩略图里面
				mimgattachment_url = imgOldTag;
			}
			if(imgOldTag.startsWith("file")){
				mlocal_imgs +=imgOldTag.substring(7)+"a12b@";
			}else if(imgOldTag.startsWith("note")){
				mlocal_imgs +=imgOldTag+"a12b@";
			}else if(imgOldTag.startsWith("http")){
				mlocal_imgs +=imgOldTag+"a12b@";
			}
			for (int i = 0; i < mUpPics.size(); i++) {
				String s1 = getFileName(mUpPics.get(i).getimgurl());
				String s2 = getFileName(mUpPics.get(i).getimgurlbig());
				String s3 = getFileName(imgOldTag);
				if(s3.equals(s1)||s3.equals(s2)){
					mUsePics.add(mUpPics.get(i));
					break;
				}
			}
			index++;	
			img_num++;
		}
		// The trailing separator is cut. For example, "x" + "a12b@" + "y" + "a12b@" becomes "x" +
		// "a12b@" + "y".
		if(mlocal_imgs.endsWith("a12b@")){
			int i = mlocal_imgs.length();
			mlocal_imgs = mlocal_imgs.substring(0, i-5) ;
		}
		Pattern p1 = Pattern.compile("<attach src.*?</attach>");
		Matcher m1 = p1.matcher(noteContent);
		usedAttachmentFils.clear();
		// An attachment counts as used only when its `DdFileInfo` name equals the path inside an
		// `<attach>` tag still in the body.
		while(m1.find()){
			String imgurl = NoteAttachmentUtils.getFilePath(m1.group());
			for (DdFileInfo d:attachmentFils){
				if (d.getName().equals(imgurl)){
					usedAttachmentFils.add(d);
					break;
				}
			}
		}
		if (img_num>0) {
			type = 1;
		}
		String getnoteContent = noteContent;
		// The summary comes from tag-free text: the first newline and the line after it. For
		// "Title\nBody text\nMore" the match is "\nBody text", giving "Body text".
		noteContent = refreshNoteContent(false);
		Pattern pa = Pattern.compile("\n.*");
		Matcher ma = pa.matcher(noteContent);
		if(ma.find()){
			String t = ma.group();
			summery = getSummery(t);
		}
		noteContent = getnoteContent;
		mUpPicsToString();
	}

	/**
	 * Newlines are removed and the result is capped at 50 characters.
	 */
	private String getSummery(String t) {
		String summeryString = t.replace("\n", "");
		if(summeryString.length()>50)
			summeryString = summeryString.substring(0, 50);
		return summeryString;
	}

	private void sendArticle(String entry,int type,String summery,String content,String local_path_attachment,
	                      String Repeat_name_temp,ArrayList<UpImages> mUsePics, boolean isstoped){
		String content_1 = content;
		int myuid = 0;
		User mMeInfo = getCurrentUser();
		String id = mMeInfo.getId();
		mMeInfo.getNickname();
		// An empty id leaves `myuid` at 0, so nothing is sent.
		if (!isNull(id)) {
			myuid = Integer.parseInt(id);
		}
		if(myuid==0){
			return ;
		}
		// With no image paths and no used attachments, the article posts at once. Otherwise the
		// chained upload runs first and posts when it finishes.
		if(isNull(mlocal_imgs) && usedAttachmentFils.isEmpty()) {
			setArticle(content_1, getArticleSendTitle(content_1));
		} else {
			//若为本地图片，则先进行图片上传
			String imageArray[] = mlocal_imgs.split("a12b@");

			ArrayList<String> listImice = new ArrayList<String>();
			for (int i = 0; i < imageArray.length; i++) {
				if(!isNull(imageArray[i])){
					listImice.add(imageArray[i]);
				}
			}

			//文件上传
			attchIndex = 0;
			sendImagToOss(listImice, content_1);
		}
	}

	/**
	 * Uploads one file per call and recurses from the completion callback, so uploads run strictly
	 * in sequence. Images come first, removed from the list's head; attachments follow by
	 * `attchIndex`. Each local path in the content is replaced with the returned object key. Any
	 * failure stops the chain with a toast and no post.
	 */
	private void sendImagToOss(final ArrayList<String> listImice, final String content_1) {

		if (listImice.size() > 0){
			final String filePath = listImice.get(0);
			// Images already on the server (http or note keys) are skipped without upload.
			if (filePath.startsWith("http")||filePath.startsWith("note")){
				listImice.remove(0);
				sendImagToOss(listImice, content_1);
			}else {
				sendFileToOss(pre, filePath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						String path = request.getObjectKey();
						String ConternString = content_1.replace("file://"+filePath, path);
						listImice.remove(0);
						sendImagToOss(listImice, ConternString);
					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
						cancelProgressDialog();
						ToastUtil.showLongToast(mContext, "发送失败");
					}
				});
			}
		}else if (attchIndex<usedAttachmentFils.size()) {
			final String dfile = usedAttachmentFils.get(attchIndex).getName();
			// Attachments whose name already starts with the upload prefix were uploaded earlier
			// and are skipped.
			if (dfile.startsWith(pre)){
				attchIndex++;
				sendImagToOss(listImice,content_1);
			}else {
				sendFileToOss(pre, dfile, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						String path = request.getObjectKey();
						String ConternString = content_1.replace(dfile, path);
						// The attachment's name becomes its object key, so `setArticle` sends the
						// uploaded location as `file_url`.
						usedAttachmentFils.get(attchIndex).setName(path);
						attchIndex++;
						sendImagToOss(listImice, ConternString);
					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
						cancelProgressDialog();
						ToastUtil.showToast(mContext, "发送失败");
					}
				});
			}

		}else {
			String title = getArticleSendTitle(content_1);
			setArticle(content_1, title);
		}
	}

	/**
	 * Chooses among four endpoints: company or personal, add or edit. Edit requests carry
	 * `item_id` and company requests carry `company_id`.
	 */
	private void setArticle(String content, String title){
		HashMap<String, String> params = new HashMap<>();
		String articleAddUrl = "";
		if (isBusinessMedia) {
			if (TextUtils.isEmpty(articleId)) {
				articleAddUrl = "http://flow.app.example/app/company/addImageText";
			} else {
				params.put("item_id", articleId);
				articleAddUrl = "http://flow.app.example//app/company/editImageText";
			}
			params.put("company_id", businessId);
		} else {
			if (TextUtils.isEmpty(articleId)) {
				articleAddUrl = "http://flow.app.example/app/media/addImageText";
			} else {
				params.put("item_id", articleId);
				articleAddUrl = "http://flow.app.example//app/media/editImageText";
			}
		}
		params.put("user_id", getCurrentUser().getId());
		params.put("content", content);
		params.put("title", title);

		// Each used attachment is sent as a JSON string under "attachments[i]". The file type is
		// the text after the last dot, so "report.pdf" gives "pdf"; a name without a dot is sent
		// whole.
		for (int i = 0; i < usedAttachmentFils.size(); i++) {
			DdFileInfo file = usedAttachmentFils.get(i);
			JSONObject jsonObject1 = new JSONObject();
			try {
				jsonObject1.put("file_name", file.getPath());
				jsonObject1.put("file_type",
						file.getPath().substring(file.getPath(). lastIndexOf(".") + 1));
				FileTypeUtils utils = new FileTypeUtils();
				String size1 = utils.formatFileSize(file.getSize());
				jsonObject1.put("file_size", size1);
				jsonObject1.put("file_url", file.getName());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("attachments[" + i + "]", jsonObject1.toString());
		}
		NetWorkBuilder.get().getDataFromServer(new HttpRequest(441, articleAddUrl, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {

				return BaseResult_New.fromJsonObject(jsonObject.toString());
			}
		}, new AbsNetWorkCallBack() {


			@Override
			public void onSuccess(final HttpRequest httpRequest, final Object object) {
				// On success, listeners receive a refresh event and a publish event. The final
				// content is then stored as a state-2 draft before the success screen opens.
				Event event = new Event();
				event.setRefreshData(true);
				event.setRefreshHead(true);
				event.setTop(true);
				EventBus.getDefault().post(event);
				sendPublishMediaEvent();
				saveNote(2);
				if (fromInfoStream) {
					Intent intent = new Intent(mContext, PublishDynamicSuccessActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(mContext, PulishResultActivity.class);
					intent.putExtra("isSuccess", true);
					intent.putExtra("isArticle", true);
					intent.putExtra("isBusinessMedia", isBusinessMedia);
					intent.putExtra("businessId", businessId);
					intent.putExtra("from_homepage", from_homepage);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.bottom_in, R.anim.none);
				}
			}

			@Override
			public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult) {
				cancelProgressDialog();
				// A failed publish keeps the work as a state-1 draft before the failure screen
				// opens; this screen stays in the back stack.
				saveNote(1);
				Intent resultIntent = new Intent(mContext, PulishResultActivity.class);
				resultIntent.putExtra("isSuccess", false);
				resultIntent.putExtra("isArticle", true);
				resultIntent.putExtra("isBusinessMedia", isBusinessMedia);
				resultIntent.putExtra("businessId", businessId);
				resultIntent.putExtra("from_homepage", from_homepage);
				startActivity(resultIntent);
				overridePendingTransition(R.anim.bottom_in, R.anim.none);
			}
			@Override
			public void onAfter(HttpRequest httpRequest) {
				super.onAfter(httpRequest);
				cancelProgressDialog();
			}
		});
	}

	private void sendPublishMediaEvent(){
		PublishMediaEvent event = new PublishMediaEvent();
		EventBus.getDefault().post(event);
	}

	//本地存储草稿
	private void addMedia(String entry,int type,String summery,String content,String local_path_attachment,
	                      String Repeat_name_temp,ArrayList<UpImages> mUsePics, boolean isstoped, int state){
		isNull(tempEdit.getText().toString());
		int myuid = 0;
		User mMeInfo = getCurrentUser();
		String id = mMeInfo.getId();
		mMeInfo.getNickname();
		if (!isNull(id)) {
			myuid = Integer.parseInt(id);
		}
		if(myuid==0){
			return ;
		}
		List<MediaAccountDraftParam> mData = LitePal.where("local_create_time = ?",
				String.valueOf(work_creattime)).find(MediaAccountDraftParam.class);
		if (mData != null && mData.size() > 0) {
			for (MediaAccountDraftParam param : mData) {
				if (param.getCategory() == 8) {
					param.delete();
				}
			}
		}
		MediaAccountDraftParam mLocal = new MediaAccountDraftParam();
		mLocal.setMyuid(myuid);
		mLocal.setCategory(8);
		mLocal.setEntry(entry);
		mLocal.setContent(content);
		mLocal.setTitle(getArticleSendTitle(content));
		mLocal.setSecond_line(summery);
		mLocal.setRepeat_name(Repeat_name_temp);
		mLocal.setRepeat_custom_name(type+"");
		mLocal.setState(state);
		if(!isNull(mlocal_imgs)){
			mLocal.setImages(mlocal_imgs);
		}
		if(!isNull(local_path_attachment)){
			mLocal.setVoicepath(local_path_attachment);
		}
		String att_url="";
		// Type 2 points the attachment URL at the local file; type 1 uses the first image found by
		// `refreshNoteContent`.
		if(type == 2){
			att_url = "file://"+local_path_attachment;
		}else if(type == 1){
			att_url = mimgattachment_url;
		}
		mLocal.setAttachmentType(type);
		mLocal.setAttachment_url(att_url);
		if(tempInfo!=null){
			mLocal.setFile_name(tempInfo.getFile_name());
			// The file size is stored as an int parsed from the `NoteInfo` string; a null size
			// leaves the field unset.
			if (tempInfo.getFile_size() != null){
				mLocal.setFile_size(Integer.parseInt(tempInfo.getFile_size()));}
			mLocal.setFile_path(tempInfo.getFile_url());
		}
		mLocal.setStart_time(Repeat_name_temp);
		mLocal.setEnd_time(String.valueOf(System.currentTimeMillis()));
		if(isstoped){
			mLocal.setStopped(2);
		}else {
			mLocal.setStopped(0);
		}
		// The row gets a new creation time each save; keeping it in the field lets the next save
		// find and replace this row.
		work_creattime = System.currentTimeMillis();
		mLocal.setLocal_create_time(work_creattime);
		if(isBusinessMedia){
			mLocal.setWorkgroup_id(businessId);
		}
		mLocal.save();
		if(!isstoped){
			hideSoftInput();
			tempEdit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A typed title wins; otherwise a title is derived from the content.
	 */
	private String getArticleSendTitle(String content){
		String title = "";
		if (titleEdit.getText().length() > 0) {
			title = titleEdit.getText().toString();
		} else {
			title = getArticleTitle(content);
		}
		return title;
	}

	/**
	 * Strips tags, spaces and newlines, then keeps up to 15 characters, so "Hello world\n<img
	 * src='a'/>" gives "Helloworld". When nothing is left, the title comes from
	 * `NoteAttachmentUtils` for the content.
	 */
	private String getArticleTitle(String content) {
		String title;
		title = content.replaceAll(("<img src.*?/>"),"");
		title = title.replaceAll(("<attach src.*?</attach>"),"");
		title = title.replace(" ", "");
		title = title.replace("\n", "");
		if(isNull(title.trim())){
			title = NoteAttachmentUtils.getInstance().getContentFirstTypeString(content, "1");
		}else {
			if(title.length()>15){
				title = title.substring(0,15);
			}
		}
		return title;
	}

	private String refreshNoteContent(boolean removeaudio) {
		String noteContent = tempEdit.getText().toString();
		noteContent = removeContentUrl(removeaudio, noteContent);
		return noteContent;
	}

	/**
	 * False strips image, audio and attachment tags, so "a<img src='x'/>b" becomes "ab"; true
	 * returns the text unchanged.
	 */
	private String removeContentUrl(boolean removeaudio, String noteContent) {
		if(!removeaudio){ //去掉图片、音频、附件标签，只保留文本
			noteContent = noteContent.replaceAll(("<img src.*?/>"),"");
			noteContent = noteContent.replaceAll(("<audio src.*?</audio>"),"");
			noteContent = noteContent.replaceAll(("<attach src.*?</attach>"),"");
		}
		return noteContent;
	}
}
