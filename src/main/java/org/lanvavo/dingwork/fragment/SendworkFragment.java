/*
 * Screen for composing a new work item, by typing into an edit box or by speech through the
 * iflytek SpeechRecognizer and RecognizerDialog. Arguments supply starting text and whether the
 * voice dialog opens at once. onCreate fills the box, builds the recognizer, dialog and a reusable
 * toast, and then applies the recognition parameters. On the first resume ever, tracked by the
 * guide_newwork preference, guideRunnable is posted after 500 ms; showGuide dims the window and
 * shows a guide popup beside the settings button. Clicks, dismissal and recognizer events go to
 * the Sendwork listener classes, which reach this fragment through package-level members.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.lanvavo.dingwork.ApiResponse;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.R;
import xtom.frame.net.RequestTask;
import xtom.frame.util.PreferenceUtil;

public class SendworkFragment extends BaseFragment {

	private TextView titleText;
	private ImageButton backButton;
	private Button rightButton;
	private ImageButton voiceButton;
	private ImageButton nextButton;
	private ImageButton settingsButton;
	EditText inputEdit;
	/**
	 * From the voicework argument; true opens the voice dialog in onCreate.
	 */
	private boolean voiceMode;
	/**
	 * Starting text from the content argument, placed in the edit box with the cursor at its end.
	 */
	private String content;
	private View writeLayout;
	/**
	 * The host activity, cast in onAttach; it must implement SendworkFragmentListener.
	 */
	SendworkFragmentListener listener;
	protected InputMethodManager inputMethodManager;
	private SpeechRecognizer recognizer;
	/**
	 * One Toast reused by showToast, so a new message changes the text of the same toast instead
	 * of queueing another.
	 */
	private Toast toast;
	RecognizerDialog recognizerDialog;
	/**
	 * Built on the first showGuide call and dismissed in onDestroy if still showing.
	 */
	PopupWindow guidePopup;
	
	private InitListener initListener = new SendworkInitListener(this);
	private InitListener dialogInitListener = new SendworkDialogInitListener(this);
	RecognizerDialogListener dialogListener = new SendworkRecognizerDialogListener(this);

	private Runnable guideRunnable = new SendworkGuideRunnable(this);
	
	private PopupWindow.OnDismissListener guideDismissListener=new SendworkGuideDismissListener(this);
	private View.OnClickListener guideClickListener = new SendworkGuideClickListener(this);
	
	
	/**
	 * Window alpha applies to the whole activity window. Below 1 it also adds FLAG_DIM_BEHIND; 1
	 * or more clears it. E.g. showGuide passes 0.5.
	 */
	private void setWindowAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = this.getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; 
		this.getActivity().getWindow().setAttributes(lp);
		if (bgAlpha < 1) {
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	/**
	 * Static bridge to the private setWindowAlpha for other classes in this package.
	 */
	static void callSetWindowAlpha(SendworkFragment fragment, float alpha) {
		fragment.setWindowAlpha(alpha);
	}
	
	
	/**
	 * toast is created in onCreate, so this must not run before it.
	 */
	final void showToast(String msg)
	{
		this.toast.setText(msg);
		this.toast.show();
	}

	// Dims the window and shows the first-use guide next to the settings button
	final void showGuide() {
		this.setWindowAlpha(0.5F);
		// The popup is built, placed and shown only when guidePopup is still null.
		if (this.guidePopup == null) {
			this.guidePopup = new PopupWindow(this.getActivity());
			this.guidePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.guidePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// On older Android versions a PopupWindow needs a background drawable for an outside
			// touch or the back key to dismiss it.
			this.guidePopup.setBackgroundDrawable(new BitmapDrawable());
			this.guidePopup.setFocusable(true);
			ViewGroup guideView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.guide_newwork_1, null);
			guideView.findViewById(R.id.guideview).setOnClickListener(this.guideClickListener);
			this.guidePopup.setContentView(guideView);
			int[] location = new int[2];
			// Fills location with the button's x and y on screen.
			this.settingsButton.getLocationOnScreen(location);
			float density = this.getActivity().getResources().getDisplayMetrics().density;
			// Offsets are 100dp left of and 168dp above the settings button, rounded to pixels. At
			// density 2 that is 200px and 336px. Gravity.NO_GRAVITY uses absolute screen coordinates.
			this.guidePopup.showAtLocation(guideView, Gravity.NO_GRAVITY, location[0] - (int) (density * 100.0F + 0.5), location[1] - (int) (168.0F * density + 0.5));
			this.guidePopup.setOnDismissListener(this.guideDismissListener);
		}
	}

	@Override
	public void onServerSuccess(RequestTask task, ApiResponse apiResponse) {

	}

	@Override
	protected void onTaskStart(RequestTask task) {
		// Tasks 53 and 123 show a wait dialog at start, which onTaskFinish closes for the same
		// ids.
		switch (task.getId()) {
		case 53:
			showProgressDialog("请稍后");
			break;
		case 123:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	public void onServerFailed(RequestTask task, ApiResponse apiResponse) {

	}

	@Override
	protected void onTaskFinish(RequestTask task) {
		switch (task.getId()) {
		case 53:
			cancelProgressDialog();
			break;
		case 123:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	private void readArguments() {
		// getArguments() must be non-null here, or this throws.
		voiceMode = this.getArguments().getBoolean("voicework", false);
		content = this.getArguments().getString("content");
	}
	
	@Override
	protected void findView() {
		this.titleText = (TextView) rootView.findViewById(R.id.text_title);
		this.backButton = (ImageButton) rootView.findViewById(R.id.button_title_left);
		this.rightButton = (Button) rootView.findViewById(R.id.button_title_right);
		voiceButton = (ImageButton) rootView.findViewById(R.id.work_voice);
		this.nextButton = (ImageButton) rootView.findViewById(R.id.nextbtn);
		
		this.settingsButton = (ImageButton) rootView.findViewById(R.id.setbtn);
		
		this.inputEdit = (EditText) rootView.findViewById(R.id.edittxt);
		writeLayout = rootView.findViewById(R.id.write_lay);
		// voiceMode and content are set while the views are found, so they are ready for onCreate
		// only if findView has run by then.
		this.readArguments();

	}

	@Override
	protected void setListener() {
		this.titleText.setText(R.string.write_new_work2);
		this.backButton.setOnClickListener(new SendworkBackClickListener(this));
		this.rightButton.setVisibility(View.GONE);
		this.nextButton.setOnClickListener(new SendworkNextClickListener(this));
		this.settingsButton.setOnClickListener(new SendworkSetClickListener(this));

	}
	
	public String getInputText()
	{
		return this.inputEdit.getText().toString();
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.listener = (SendworkFragmentListener) activity;

	}
	
	/**
	 * recognizer must already exist, so this runs after createRecognizer in onCreate. The audio
	 * path points to iflytek/wavaudio.pcm under external storage.
	 */
	public void setupRecognizer()
	{
		this.recognizer.setParameter("params", null);
		this.recognizer.setParameter("engine_type", "cloud");
		this.recognizer.setParameter("result_type", "json");
		this.recognizer.setParameter("language", "zh_cn");
		this.recognizer.setParameter("vad_bos", "4000");
		this.recognizer.setParameter("vad_eos", "1000");
		this.recognizer.setParameter("asr_ptt", "1");
		this.recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frag_sendwork);
		super.onCreate(savedInstanceState);
		// inputEdit, voiceButton and content are used after super.onCreate, so the layout and
		// views must be in place once it returns.
		if (!this.isNull(content)) {
			inputEdit.setText(content);
			int length = content.length();
			// Selecting at the text length puts the cursor after the prefilled text.
			inputEdit.setSelection(length);
		}
		// The recognizer must exist before setupRecognizer below.
		this.recognizer = SpeechRecognizer.createRecognizer(this.getActivity(), initListener);
		this.recognizerDialog = new RecognizerDialog(this.getActivity(), this.dialogInitListener);
		this.toast = Toast.makeText(this.context,"", Toast.LENGTH_LONG);
		this.voiceButton.setOnClickListener(new SendworkVoiceClickListener(this));
		
		this.setupRecognizer();
		if(this.voiceMode)
		{
			// In voice mode the dialog opens right away, with dialogListener receiving its
			// results.
			this.recognizerDialog.setListener(dialogListener);
			this.recognizerDialog.show();
		}
		this.inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onDestroy() {
		// The recognizer is cancelled before it is destroyed, and the dialog and popup are
		// dismissed so their windows are not left on a finishing activity.
		if (this.recognizer != null) {
			this.recognizer.cancel();
			this.recognizer.destroy();
		}
		if (this.recognizerDialog != null && this.recognizerDialog.isShowing()) {
			this.recognizerDialog.dismiss();
		}
		if (this.guidePopup != null && this.guidePopup.isShowing()) {
			this.guidePopup.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is saved before the delayed post, so the guide is scheduled once for the stored
		// preferences, not on every resume.
		if (!PreferenceUtil.getBoolean(this.context, "guide_newwork")) {
			PreferenceUtil.saveBoolean(this.context, "guide_newwork", true);
			// A Handler made here posts to the thread running onResume, the main thread.
			new Handler().postDelayed(guideRunnable, 500);
		}
	}

}
