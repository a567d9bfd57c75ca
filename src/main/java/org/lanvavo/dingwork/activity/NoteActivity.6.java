package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.audio.AudioController;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.ApproveFlowPath;
import org.lanvavo.dingwork.entity.AudioInfo;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.NoteContentToOffice;
import org.lanvavo.dingwork.view.RichNoteEdit;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class NoteActivity extends BaseActivity implements OnClickListener {

	private Context mContext;
	private TextView recordTx;
	private RichNoteEdit tempEdit;
	private EditText titleEdit;
	private ArrayList<UpImages> mUpPics;
	private ImageButton deleteVoiceBtn;
	private Button sendVoiceBtn;
	private ImageView sendBtn;
	private AlertDialog dlg;
	private LinearLayout bgContainerLayout, bgContainerLayout2;
	private RelativeLayout actionLayout;
	private AudioRecorderView recordLayout;

	private View upview;
	private AudioController audioRecordUtil;
	private String voiceLength;
	private int selectionStart;
	private ViewGroup mViewGroup;
	private PopupWindow switchpopmenu;
	private PopupWindow sharepopmenmnu;
	private LinearLayout shareContentLayout;
	private LinearLayout switchContentLayout;
	private boolean isInserImgClick;

	private boolean isInserVoiceClick;
	private boolean isShareDissmissing;
	private boolean isShareNote;
	private boolean isPlayerStart;
	private String startType;

	private MediaPlayer mPlayer;
	private ImageView recode_ani;
	private boolean isPause;
	private ShareInfo tempShareInfo;
	private PopupWindow.OnDismissListener mDismissListener;

	private ValueAnimator animator_brightness;
	private int old_brightness_mode;
	private int old_brightness_value;
	private float old_brightness_auto_adj;

	// Continues a numbered list: if the current line starts with "N<sep>", a new line "N+1<sep>" is inserted
	private void lineFeedOrder() {
		// With no content, the whole text becomes "1." and the cursor sits after it at index 2.
		if (TextUtils.isEmpty(getOfficeContent())) {
			tempEdit.setText("1.");
			tempEdit.setSelection(2);
		} else {
			int selectionEndNum = tempEdit.getSelectionStart();
			String startString = tempEdit.getText().toString();
			// Only text before the cursor is searched, so lastIndexOf finds the start of the
			// cursor's line. On the first line there is no "\n" and the start stays 0.
			startString = startString.substring(0, selectionEndNum);
			int lastIndex = startString.lastIndexOf("\n");
			int startIndex = 0;
			startIndex = lastIndex >= 0 ? lastIndex + 1 : startIndex;
			String trimStr = tempEdit.getText().toString();

			String str = trimStr.substring(startIndex, selectionEndNum);

			// Matches a line that starts with digits followed by exactly one separator: . , 、 。 :
			// ： ， / or whitespace. For "12、buy milk" the match is "12、", so the inserted text is
			// "\n13、" with the same separator kept.
			Pattern pattern = Pattern.compile("^(\\d+)[\\.,、。:：，/\\s]");
			Matcher matcher = pattern.matcher(str);

			if (matcher.find()) {
				String matchedString = matcher.group();
				String splitString = matchedString.substring(matchedString.length() - 1);
				String numString = matchedString.substring(0, matchedString.length() - 1);
				// A digit run longer than int range, such as "99999999999", makes parseInt throw
				// NumberFormatException.
				int num = Integer.parseInt(numString);
				num++;
				String inertStr = "\n" + num + splitString;

				tempEdit.getText().insert(selectionEndNum, inertStr);
			} else {
				// A line with no number prefix starts a new list at the end of the whole text, not
				// at the cursor, and moves the cursor there.
				String inertStr = "\n1.";
				tempEdit.getText().insert(tempEdit.getText().toString().length(), inertStr);
				tempEdit.setSelection(tempEdit.getText().toString().length());
			}

		}
	}

	public void getAllApproveFlowPath() {
		String uri = addSysWebService("webservice.php?m=webservice&c=user&a=approveallv2");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		// 580 identifies this response in the shared callback. Each item is parsed into an
		// ApproveFlowPath.
		HttpRequest req = new HttpRequest(580, uri, params) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<ApproveFlowPath>(jo) {

					@Override
					public ApproveFlowPath parse(JSONObject jo) throws DataParseException {
						return new ApproveFlowPath(jo);
					}

				};
			}

		};
		getDataFromServer(req);
	}

	private void insertVoiceToContent(AudioInfo audioInfo) {
		// Resets the recorder UI, inserts the clip at the cursor, then swaps the action bar back
		// in.
		deleVoiceView();
		inSertVoiceLayout(audioInfo, "");

		initVoiceLayout();

	}

	private void dowhenInsertFileclick() {
		isInserImgClick = true;
		// Stores the cursor position before the keyboard hides, so the file can be inserted there
		// later.
		selectionStart = tempEdit.getSelectionStart();
		hideSoftInput();
	}

	private void set_brightness() {
		ContentResolver contentResolver = this.getContentResolver();
		try {
			log_w("mlp, old_brightness_value =" + old_brightness_value);

			old_brightness_mode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
			log_w("mlp, old_brightness_mode =" + old_brightness_mode);
			// In automatic mode only this window is dimmed and the system setting is left alone.
			// In manual mode the system SCREEN_BRIGHTNESS setting itself is animated and later
			// written back.
			if (old_brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				old_brightness_auto_adj = Settings.System.getFloat(contentResolver,
						"screen_auto_brightness_adj");

				start_brightness_animator_adj();
			} else {
				// Falls back to 125 when the setting is absent.
				old_brightness_value = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 125);

				start_brightness_animator_int();
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

	}

	// -2 marks that there is no saved brightness to restore
	private void restore_brightness() {
		// Cancel first so a pending animation frame cannot overwrite the restored value.
		if (animator_brightness != null && animator_brightness.isRunning()) {
			animator_brightness.cancel();
		}
		// -2 means nothing is saved. It is set again below, so a second call is a no-op.
		if (old_brightness_mode == -2) {
			return;
		}
		ContentResolver contentResolver = this.getContentResolver();
		if (old_brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// -1 drops the window override and the window follows the system brightness again.
			layoutParams.screenBrightness = -1;
			window.setAttributes(layoutParams);
		} else {
			Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, old_brightness_value);
		}
		old_brightness_mode = -2;
	}

	private void start_brightness_animator_int() {
		// Linear ramp from the saved value down to 0 over 2000 ms. From 125 that is about 62
		// levels per second, each written to the system setting.
		animator_brightness = ValueAnimator.ofInt(old_brightness_value, 0);
		animator_brightness.setDuration(2000);
		animator_brightness.setRepeatCount(0);
		animator_brightness.setInterpolator(new LinearInterpolator());
		animator_brightness.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The cast holds because the animator was built with ofInt.
				Integer h = (Integer) animation.getAnimatedValue();

				log_w("mlp, set  SCREEN_BRIGHTNESS h=" + h);
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, h);
			}
		});

		animator_brightness.start();

	}

	private void start_brightness_animator_adj() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.screenBrightness = 0.05f;
		window.setAttributes(layoutParams);
	}

	private void deleVoiceView() {
		if (mPlayer != null) {
			mPlayer.isPlaying();
		}
		recode_ani.setBackgroundResource(R.drawable.recode_idle);
		recordTx.setText("点击开始录音");
		sendVoiceBtn.setVisibility(View.INVISIBLE);
		deleteVoiceBtn.setVisibility(View.GONE);
	}

	private void insertVoice(View view) {
		// Stores the cursor position before the recorder popup takes focus.
		selectionStart = tempEdit.getSelectionStart();

		isInserVoiceClick = true;
		showRecordVoicePopwindow();

	}

	private void BtnClickOfRecordVoice_M(View view) {
		// Does nothing when permission is already granted. The answer arrives with request code
		// 101.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(NoteActivity.this,
					new String[]{Manifest.permission.RECORD_AUDIO},
					101);
		}
	}

	private void inSertVoiceLayout() {
		Bitmap bitmap = createVoiceDrawble(this, voiceLength);
		if (bitmap != null) {
			SpannableString span = getBitmapMime(bitmap, "");
			insertIntoEditText(span);
		}
	}

	private void inSertVoiceLayout(AudioInfo audioInfo, String content) {
		Bitmap bitmap = createVoiceDrawble(this, audioInfo.getDuration());
		if (bitmap != null) {

			SpannableString span = getAudioBitmapMutil(bitmap, "", audioInfo);
			insertIntoEditText(span, content);

			// startType must be non-null here. Type "4" also mirrors the span into the text view.
			if (startType.equals("4")) {
				insertIntoTextView(span, content);
			}

		}
	}

	private void inSertVoiceLayout(String content) {
		Bitmap bitmap = createVoiceDrawble(this, voiceLength, false);
		if (bitmap != null) {
			SpannableString span = getBitmapMime(bitmap, "");
			insertIntoEditText(span, content);

			if (startType.equals("4")) {
				insertIntoTextView(span, content);
			}
		}
	}

	private Bitmap createVoiceDrawble(Context context, String length) {
		return createVoiceDrawble(context, length, true);
	}

	// Renders the voice player layout into a bitmap so it can be embedded in the text
	private Bitmap createVoiceDrawble(Context context, String length, boolean isStop) {

		LayoutInflater mInflater = LayoutInflater.from(context);

		View myview = mInflater.inflate(R.layout.message_inner_voice_player, null);
		myview.setLayoutParams(tempEdit.getLayoutParams());

		// length must be a decimal integer string, or parseInt throws.
		int voice_len = Integer.parseInt(length);
		TextView tv = (TextView) myview.findViewById(R.id.audio_duration);
		tv.setText(BaseUtil.getTimeString(voice_len));

		ImageView icoAudio = (ImageView) myview.findViewById(R.id.ico_audio);

		// The play icon is hidden while the player is started, while the recorder is playing and
		// isStop is set, or while paused.
		if (isPlayerStart) {
			icoAudio.setVisibility(View.GONE);
		} else {
			if (audioRecordUtil != null && audioRecordUtil.isPlaying() && isStop) {
				icoAudio.setImageResource(R.drawable.audio_stop_icon);
				icoAudio.setVisibility(View.GONE);
			} else {
				icoAudio.setImageResource(R.drawable.audio_play_icon);
				icoAudio.setVisibility(isPause ? View.GONE : View.VISIBLE);
			}
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Height is 52.5dp plus 20dp, each rounded separately. At density 2 that is 105 + 40 = 145
		// px. Width is the screen width minus margin_30 on both sides.
		int h = (int) (dm.density * 52.5 + 0.5) + (int) (dm.density * 20 + 0.5f);
		int margin_30 = (int) (context.getResources().getDimension(R.dimen.margin_30) + 0.5f);

		int width = dm.widthPixels - margin_30 * 2;

		int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

		myview.measure(widthSpec, heightSpec);
		myview.layout(0, 0, myview.getMeasuredWidth(), myview.getMeasuredHeight());
		myview.buildDrawingCache();
		Bitmap bm = myview.getDrawingCache();
		if (bm != null) {
			// The drawing cache belongs to the view and is released by destroyDrawingCache, so a
			// copy is returned instead.
			Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
			myview.destroyDrawingCache();
			return bitmap;
		} else {
			myview.destroyDrawingCache();
			// Returns null when no cache could be built. Callers insert nothing in that case.
			return bm;
		}
	}

	private Bitmap createImgDrawble(View view, String url) {

		UpImages upImages = null;
		for (int i = 0; i < mUpPics.size(); i++) {
			String thumb = getFileName(mUpPics.get(i).getimgurl());
			String big = getFileName(mUpPics.get(i).getimgurlbig());
			String qiniu = getFileName(url);

			// An image is found by file name, matching either its thumbnail or its large URL.
			// Returns null when the URL is not among mUpPics.
			if (qiniu.equals(thumb) || qiniu.equals(big)) {
				upImages = mUpPics.get(i);
				break;
			}
		}
		if (upImages == null) return null;
		int imgWidth = Integer.parseInt(upImages.getwidth());
		int imgHeight = Integer.parseInt(upImages.getheight());

		int width = tempEdit.getWidth();
		// Keeps the aspect ratio at the editor's width. With a width of 1000 and an 800x600 image,
		// height is 750. Integer division truncates.
		int height = width * imgHeight / imgWidth;

		int widthSpec = MeasureSpec.makeMeasureSpec(tempEdit.getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bm = view.getDrawingCache();
		if (bm != null) {
			// Mutable ARGB_4444 copy, half the memory of ARGB_8888.
			Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_4444, true);
			view.destroyDrawingCache();
			return bitmap;
		} else {
			view.destroyDrawingCache();
			return bm;
		}

	}

	private void selonemember() {
		Intent intent = new Intent(mContext, SelOneActivity.class);
		// Request code 3 identifies the selected member in onActivityResult.
		this.startActivityForResult(intent, 3);

	}

	private void initVoiceLayout() {
		actionLayout.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);

	}

	public void insertPic(View view) {
		dowhenInsertFileclick();
		showPopupMenu();
	}

	protected void tipsdialog(Spannable span, BaseRequest baseRequest) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_my4);
		window.setWindowAnimations(R.style.dialog_style_top);

		TextView msg = ((TextView) window.findViewById(R.id.msg));
		msg.setText(span);

		TextView textView = (TextView) window.findViewById(R.id.cancel);
		textView.setText("取消");
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();

			}
		});
		TextView confirm = ((TextView) window.findViewById(R.id.ok));
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();

				// A null request means "convert to task", which needs text in the body or the
				// title. Otherwise the note is shared: startType "4" shares text directly, and
				// other types push or save the note first.
				if (baseRequest == null) {
					if (!TextUtils.isEmpty(refreshNoteContent(false)) || !TextUtils.isEmpty(titleEdit.getText().toString())) {
						turnToTask();
					} else {
						ToastUtil.showToast(mContext, "内容中没有文字");
					}
				} else {
					isShareNote = true;
					showProgressDialog("正在生成链接");
					if (startType.equals("4")) {
						sentTextShare(tempShareInfo);
					} else {
						doPushOrSaveNote();
					}

				}
			}
		});
	}

	protected void turnToTask() {
		NoteContentToOffice.turnToTask(this, getOfficeContent(), getUser());

	}

	private void selectChangeModel() {
		// Send is enabled when either the title or the body has non-whitespace text.
		if (tempEdit.getText().toString().trim().isEmpty() && titleEdit.getText().toString().trim().isEmpty()) {
			sendBtn.setEnabled(false);
		} else {
			sendBtn.setEnabled(true);
		}
	}

	private void closeMediaLayout() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			recode_ani.setBackgroundResource(R.drawable.recode_new_play);
		}

		// An IOException from stopping the recording is only logged.
		try {
			stop_record();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void showswitchMenu(View view) {
		hideSoftInput();

		if (switchpopmenu == null) {
			switchpopmenu = new PopupWindow(mContext);
			switchpopmenu.setWidth(LayoutParams.MATCH_PARENT);
			switchpopmenu.setHeight(LayoutParams.WRAP_CONTENT);

			// A background drawable is set so that the focusable popup can be dismissed by an
			// outside touch or Back.
			switchpopmenu.setBackgroundDrawable(new BitmapDrawable());
			switchpopmenu.setFocusable(true);

			// mViewGroup is shared by both menus and holds whichever was built last. Each popup is
			// built once and then reused.
			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(R.layout.note_pop_switch, null);

			mViewGroup.setFocusable(true);
			mViewGroup.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
					// 4 is KeyEvent.KEYCODE_BACK. Back runs the exit animation instead of closing
					// at once.
					if (keyCode == 4) {
						popmenuAnimationDissmiss2();
						return true;
					} else {
						return false;
					}
				}
			});
			bgContainerLayout2 = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
			switchContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);
			View cancel = mViewGroup.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popmenuAnimationDissmiss2();

				}
			});
			View temp1 = mViewGroup.findViewById(R.id.temp1);
			View temp2 = mViewGroup.findViewById(R.id.temp2);
			View temp4 = mViewGroup.findViewById(R.id.temp4);
			View toreport = mViewGroup.findViewById(R.id.toreport);
			View togonggao = mViewGroup.findViewById(R.id.togonggao);
			View toapprove = mViewGroup.findViewById(R.id.toapprove);


			temp1.setOnClickListener(this);
			temp2.setOnClickListener(this);
			temp4.setOnClickListener(this);
			toreport.setOnClickListener(this);
			togonggao.setOnClickListener(this);
			toapprove.setOnClickListener(this);

			switchpopmenu.setAnimationStyle(R.style.PopdownAnimation);
			switchpopmenu.setOnDismissListener(mDismissListener);
			switchpopmenu.setContentView(mViewGroup);

		}



		int height = view.getHeight();

		bgContainerLayout2.setBackgroundColor(getResources().getColor(R.color.transhalf));
		// A y offset of minus the anchor height places the popup over the anchor instead of below
		// it.
		switchpopmenu.showAsDropDown(view, 0, 0 - height);

		bgContainerLayout2.setVisibility(View.VISIBLE);
		bgContainerLayout2.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));

		switchContentLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		switchContentLayout.setAnimation(animation);
	}

	private void showshareMenu(View view) {
		hideSoftInput();

		if (sharepopmenmnu == null) {
			sharepopmenmnu = new PopupWindow(mContext);
			sharepopmenmnu.setWidth(LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setHeight(LayoutParams.WRAP_CONTENT);

			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			sharepopmenmnu.setFocusable(true);

			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(R.layout.note_popupshare, null);

			mViewGroup.setFocusable(true);
			mViewGroup.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
					if (keyCode == 4) {
						popmenuAnimationDissmiss();
						return true;
					} else {
						return false;
					}
				}
			});
			View temp1 = mViewGroup.findViewById(R.id.temp1);
			View temp2 = mViewGroup.findViewById(R.id.temp2);
			View temp3 = mViewGroup.findViewById(R.id.temp3);
			View temp4 = mViewGroup.findViewById(R.id.temp4);

			bgContainerLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);
			upview = mViewGroup.findViewById(R.id.upview);
			upview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignores repeat taps while the exit animation runs. Clickability comes back
					// on the next show.
					v.setClickable(false);

					popmenuAnimationDissmiss();

				}
			});

			temp1.setOnClickListener(this);
			temp2.setOnClickListener(this);
			temp3.setOnClickListener(this);
			temp4.setOnClickListener(this);
			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
			sharepopmenmnu.setOnDismissListener(mDismissListener);
			sharepopmenmnu.setContentView(mViewGroup);

		}



		int height = view.getHeight();

		bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transhalf));
		sharepopmenmnu.showAsDropDown(view, 0, 0 - height);

		bgContainerLayout.setVisibility(View.VISIBLE);
		bgContainerLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
		shareContentLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		shareContentLayout.setAnimation(animation);
		upview.setClickable(true);
	}

	private void popmenuAnimationDissmiss() {
		Animation alphainAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		alphainAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isShareDissmissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				isShareDissmissing = false;
				// Reset to transparent before dismissing. The half-transparent colour is applied
				// again on each show.
				bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				// Dismissed only when the fade ends, so the animation is visible.
				// isShareDissmissing is true for its duration.
				sharepopmenmnu.dismiss();

			}
		});

		shareContentLayout.setVisibility(View.INVISIBLE);
		shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_out));

		bgContainerLayout.setVisibility(View.INVISIBLE);
		bgContainerLayout.setAnimation(alphainAnimation);
	}
}
