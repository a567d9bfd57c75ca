/*
 * Builds a chat-style input bar from a layout, letting the user type and send text or attach a
 * photo from the album or camera. A TextWatcher shows the send button while the text box has
 * content and the more button while it is empty. Image flows go through the host BaseActivity set
 * by setMainActivity: it launches the picker or camera, must forward its onActivityResult here,
 * and uploads the scaled file to OSS. After a successful upload, or a send tap, savereply_txt
 * notifies the registered OnInputMessageSendListener. The recording-state fields drive the
 * recode_ani tap handling in onClick.
 */
package org.lanvavo.dingwork.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ImageSelActivity;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.ToastUtil;

public class InputMessageView extends LinearLayout implements View.OnClickListener{
    private static final String IMAGE_TYPE = ".jpg";
	private Context mContext;
	private View btn_more, more;
	private ImageView btn_location, btn_take_picture, btn_picture;
	private View input_bottom;
	private Button btn_send;
	private EditText et_sendmessage;
	private ImageButton btn_set_mode_voice, btn_set_mode_keyboard;
	private View recodeplay;
	private ImageView recode_ani;
	private TextView rec_time;
	private ImageButton del_btn;	
	private Button condirm_recode_btn;
	private ImageView chat_voice_down;
	
	/**
	 * Fetched once in initView and used to hide the soft keyboard when sending and when the more
	 * panel opens.
	 */
	protected InputMethodManager mInputMethodManager;  
	
	/**
	 * Host activity. It must be set through setMainActivity before sending, picking or shooting an
	 * image, because those paths call it without a null check.
	 */
	private BaseActivity mActivity;
    
    public InputMessageView(Context context) {
		super(context);
		mContext= context;
        initView(context);
        setListener();
	}
    
	/**
	 * initView is given the context argument directly, so setting mContext after it has no effect
	 * on inflation; setListener must run after initView because it uses the views that initView
	 * finds.
	 */
	public InputMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 initView(context);
		 mContext= context;
		 setListener();
	}
		
	public void setMainActivity(BaseActivity activity){
		mActivity = activity;
	}
	private OnInputMessageSendListener inputMessageListener;
	public void setInputMessageListener(OnInputMessageSendListener l){
		this.inputMessageListener = l;
	}

	private void initView(Context context){
	 	View.inflate(context, R.layout.layout_message_input, this);
	 	this.mInputMethodManager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	 	btn_more = this.findViewById(R.id.btn_more);
	 	more = this.findViewById(R.id.more);
	 	btn_location = (ImageView) this.findViewById(R.id.btn_location);
	 	btn_take_picture = (ImageView) this.findViewById(R.id.btn_take_picture);
	 	btn_picture = (ImageView) this.findViewById(R.id.btn_picture);
	 	input_bottom = this.findViewById(R.id.input_bottom);
	 	
	 	btn_send = (Button) this.findViewById(R.id.btn_send);
	 	et_sendmessage = (EditText) this.findViewById(R.id.et_sendmessage);
	 	btn_set_mode_voice = (ImageButton) this.findViewById(R.id.btn_set_mode_voice);
	 	btn_set_mode_keyboard = (ImageButton) this.findViewById(R.id.btn_set_mode_keyboard);
	 	
	 	
	 	//录音UI
	 	recodeplay = this.findViewById(R.id.recodeplay);
	 	recode_ani = (ImageView) this.findViewById(R.id.recode_ani);
	 	del_btn = (ImageButton)findViewById(R.id.del_btn);
	 	rec_time = (TextView)findViewById(R.id.rec_time);
	 	condirm_recode_btn = (Button)findViewById(R.id.condirm_recode_btn);
	 	
	 	chat_voice_down = (ImageView) this.findViewById(R.id.chat_voice_down);
	}
	private void setListener(){
		btn_send.setOnClickListener(this);
		btn_set_mode_voice.setOnClickListener(this);
		btn_set_mode_keyboard.setOnClickListener(this);
		chat_voice_down.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		recode_ani.setOnClickListener(this);
		del_btn.setOnClickListener(this);
		condirm_recode_btn.setOnClickListener(this);
		
		et_sendmessage.setOnClickListener(this);
		et_sendmessage.addTextChangedListener(watcher);
		
		// Setting this anonymous listener replaces the one set on btn_send above, so a send tap
		// runs doWhenSendBtnClick and not the switch in onClick; btn_more and et_sendmessage are
		// handled the same way below.
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenSendBtnClick();
			}
		});
		btn_more.setOnClickListener(new OnClickListener() {//more功能
			@Override
			public void onClick(View v) {
				doWhenMoreBtnClick();
			}
		});
		
		btn_picture.setOnClickListener(new OnClickListener() {//选取图片
			@Override
			public void onClick(View arg0) {
				gotoalbum(REPLY_ALBUM_RESULT);
			}
		});
		btn_take_picture.setOnClickListener(new OnClickListener() {//相机照片
			@Override
			public void onClick(View arg0) {
				gotocamera(REPLY_CAMERA_RESULT);
			}
		});

		et_sendmessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text box collapses the more panel so that the keyboard and the panel
				// are not both shown.
				more.setVisibility(View.GONE);
			}
		});
		et_sendmessage.setEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.btn_set_mode_voice:
			setModeVoice(v);
			break;	
		case R.id.btn_set_mode_keyboard:
			setModeKeyboard(v);
			break;
		case R.id.btn_more:
			more(v);
			break;
		case R.id.btn_send:
			View v2 = mActivity.getWindow().peekDecorView();
			if (v2 != null) {
				mInputMethodManager.hideSoftInputFromWindow(v2.getWindowToken(), 0);
			}		
			savereply_txt(REPLY_CONTENT);
			break;
		case R.id.chat_voice_down:
			setModeKeyboard(v);
			break;
			
			
		case R.id.btn_location :
			gotolocation();
			break;
		case R.id.btn_picture:
			gotoalbum(REPLY_ALBUM_RESULT);
			break;	
			
		//录音模块	
		case R.id.recode_ani:
			// recode_state starts at RECODE_STATE_INIT. A tap while recording does nothing, and a
			// tap in the stopped or play state goes to playback.
			if(recode_state == RECODE_STATE_INIT){
				show_recording_lay();
			}
			else if(recode_state == RECODE_STATE_RECING){
			}
			else{
				play_recode();
			}
			break;
		}

	}
	
	/**
	 * Values of recode_state; only its equality with these constants is checked, so their order
	 * carries no meaning.
	 */
	private final int RECODE_STATE_INIT  = 1;
	private final int RECODE_STATE_RECING  = 2;
	private final int RECODE_STATE_STOPED  = 3;
	private final int RECODE_STATE_PLAY = 4;	
	private int recode_state = RECODE_STATE_INIT;			

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Checks recode_state each time it runs, so it acts only while the state is
			// RECODE_STATE_RECING.
			if (recode_state == RECODE_STATE_RECING) {
			}
		}
	};

	private void show_recording_lay(){

	}

	private void show_play_lay(){

	}

	private void play_recode(){
	}
	
	private void del_recode(){

	}

	private void tooshort_recode(){
	}

	public void setModeKeyboard(View v){}
		
	public void setModeVoice(View v){	}


	public void more(View v){
	}
	
	private void gotolocation(){
	}
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {// EditText内容变化时调用
			// Typing "a" makes the length 1, so send replaces more; deleting back to an empty box
			// brings more back and hides send.
			if (s.length() == 0) {
				btn_more.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.GONE);
			} else {
				btn_more.setVisibility(View.GONE);
				btn_send.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private void doWhenMoreBtnClick() {//点击more按钮时
		 more.setVisibility(View.VISIBLE);
		 et_sendmessage.setVisibility(View.VISIBLE);
		 // The keyboard is hidden through the text box's window token, so the panel can take the
		 // space below the input.
		 mInputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);  
	 }
	 
	private void doWhenSendBtnClick() {
		// peekDecorView returns null until the window's decor view exists, so the keyboard is
		// hidden only once there is a window token to use.
		View v = mActivity.getWindow().peekDecorView();
		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}		
		savereply_txt(REPLY_CONTENT);
	}
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int REPLY_ALBUM_RESULT = 1;
	private final int REPLY_CAMERA_RESULT = 2;
	
	/**
	 * Reply kinds passed to savereply_txt: text on send, and a picture after a finished upload.
	 */
	private final int REPLY_CONTENT = 1;	
	private final int REPLY_PIC = 2; 
	private final int REPLY_LOC = 3;
	private final int REPLY_AUDIO = 4;
	
	/**
	 * 选择图片
	 */
	private void gotoalbum(int requestcode){
		Intent it = new Intent(mContext,ImageSelActivity.class);
		// An album request allows one image; any other code allows 4 minus the images already in
		// mPics. For example, with 2 in mPics the limit is 2.
		if(requestcode == REPLY_ALBUM_RESULT)
			it.putExtra("maxnum", 1);
		else
			it.putExtra("maxnum", 4-mPics.size());
		mActivity.startActivityForResult(it, requestcode);
	}
	
	/**
	 * 调用相机
	 */
	private void gotocamera(int requestcode){

		// The name comes from ParamUtil.getFileName() plus ".jpg", and the full path is the files
		// directory string joined directly to that name.
		String img_name = ParamUtil.getFileName() + IMAGE_TYPE;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = FileUtil.getFilesPath(mContext);
		imagePathByCamera = path + img_name;
		File myCaptureFile = new File(path);
		// mkdir creates only the last directory level; if its parent is missing, the call fails
		// and the camera gets a path it cannot write to.
		if (!myCaptureFile.exists()) myCaptureFile.mkdir();
		Uri path_uri = Uri.fromFile( new File( myCaptureFile, img_name ));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, path_uri);
		mActivity.startActivityForResult(intent, requestcode);
		// The path is also saved in preferences so that camera() can find the photo if the field
		// has been cleared by the time the result arrives.
		PreferenceUtil.putString2(mActivity,"task_camear_path_message", imagePathByCamera);
	}
    private String imagePathByCamera;

    /**
     * The host activity must forward its own result here. Anything other than RESULT_OK, or an
     * unknown request code, is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REPLY_ALBUM_RESULT:
					album(data,requestCode);
					break;
				case REPLY_CAMERA_RESULT:
					camera(requestCode);
					break;
				default:
					break;
			}
		}
	}	
	
	/**
	 * 调用相机
	 */
	private void camera(int requestcode) {
		// The field path from gotocamera is used first; the saved preference is the fallback, and
		// if both are empty nothing is uploaded.
		if (!ShowUserAvatarUtil.isNull(imagePathByCamera)) { 
			editImage(imagePathByCamera,requestcode);
		} else {//当前Activity如果被回收的话，Intent携带参数将为空
		     String path_sp = PreferenceUtil.getString2(mContext, "task_camear_path_message");
		     if (!ShowUserAvatarUtil.isNull(path_sp)) {
		    	 editImage(path_sp,requestcode);
		     }
		   }
	}
	
	/**
	 * 选择图片
	 */
	@SuppressWarnings("unchecked")
	private void album(Intent data,int requestcode) {
		if (data != null) {
			// The picker returns its choices under "selimgs". Each path is scaled and uploaded
			// separately, so choosing several images starts several uploads.
			ArrayList<String> selimgs = data.getStringArrayListExtra("selimgs");
			if (selimgs != null && selimgs.size() > 0) {
				for (String imagePath : selimgs){
					editImage(imagePath,requestcode);
				}				
			}
		}
	}
    private String tempPath;
	/**
	 * 编辑图片
	 */
	private void editImage(String imagePath,int requestcode) {

		 // tempPath is overwritten for each image, so after an album batch it holds only the last
		 // scaled file.
		 tempPath = ImageUtils.getScaledImage(mContext, imagePath);
		 if(requestcode == REPLY_CAMERA_RESULT || requestcode == REPLY_ALBUM_RESULT){
			 sendOssFile_reply_img(tempPath);
		}
	}

    private String up_img_url;
    private String up_img_h;
    private String up_img_w;
    private String up_img_big_url;
    private ArrayList<String> mPics = new ArrayList<String>();
	//OSS 发送图片
	private void sendOssFile_reply_img(String tempFile){
		// The progress dialog is shown before the upload starts and closed in both the success and
		// the failure callback.
		mActivity.showProgressDialog(R.string.uploading);
		mActivity.sendFileToOss("okr/", tempFile, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				mActivity.cancelProgressDialog();
				// The OSS object key, under the "okr/" prefix, is kept as the uploaded image's
				// address before the picture reply is reported.
				String ossPath = request.getObjectKey();//获取到地址 这是一个图片地址		
                up_img_big_url =ossPath;
				savereply_txt(REPLY_PIC);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				mActivity.cancelProgressDialog();
				ToastUtil.showToast(mContext,"上传图片失败");
			}
		});
	}
	
	private void savereply_txt(int reply_tpe){
		// reply_tpe is not read. Each call, text or picture, ends in onAudioClick on the listener,
		// and nothing happens if no listener is set.
		if (inputMessageListener != null) {
			inputMessageListener.onAudioClick();
		}
	}

	public static interface OnInputMessageSendListener{
		void onPicClick();
		void onLocationClick();
		void onAudioClick();
	}
}
