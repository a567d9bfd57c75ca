/*
 * Shows speech-recognition output. A progress message is shown during setup, and the recognizer
 * dialog's listener parses each result's JSON into text and appends it to the text view. The text
 * view and cancel button stay hidden until the first result arrives, and either a result or an
 * error dismisses the progress message.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.speechutil.JsonParser;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class AudioToWordsActivity extends BaseActivity {

	private TextView mTextView;
	private Button cancelBtn;
	/**
	 * Registered on iatDialog in onCreate after initRecognizer, so it receives that dialog's
	 * results and errors.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String result = JsonParser.parseIatResult(results.getResultString());
			// Appends rather than replaces, so text from successive result callbacks accumulates
			// in one view.
			mTextView.append(result);
			mTextView.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
			cancelProgressDialog();
		}
		
		@Override
		public void onError(SpeechError error) {
			iatDialog.dismiss();
			// Codes 20006 and 20001 get fixed messages about the recording permission and the
			// network. Any other code falls back to the error's own plain description.
			if (error.getErrorCode() == 20006) {
				ToastUtil.showToast(mappContext, "您现在禁止了"
						+ "盯盯应用的" +
						"录音权限，请在安全设置中开启!");
			}else if(error.getErrorCode() == 20001){				
				ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
			} else {
				ToastUtil.showToast(mappContext, error.getPlainDescription(true));
			}
			cancelProgressDialog();
		}
	};
	@Override
	protected void findView() {
		mTextView = (TextView) findViewById(R.id.textView);
		cancelBtn = (Button) findViewById(R.id.cancel);	
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		mTextView.setVisibility(View.INVISIBLE);
		cancelBtn.setVisibility(View.INVISIBLE);
		showProgressDialog("转化中请稍后...");
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_audio_to_words);
		super.onCreate(savedInstanceState);
		initRecognizer();
		iatDialog.setListener(recognizerDialogListener);
	}

	@Override
	public void callBackForServerSucess(HttpRequest oldRequest, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest oldRequest, BaseResult result) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}


}
