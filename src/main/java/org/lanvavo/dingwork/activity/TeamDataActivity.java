/*
 * Lets a user edit a team's name and avatar and dismiss the team, with each change sent to the
 * server as a request. Picking an avatar opens the camera or the gallery, then a square crop that
 * is written to tempPath; after that, changedavator marks that the image must be uploaded before
 * the team is saved. Save either uploads first, where the request 9 success stores the returned
 * URLs and then calls saveTeamData, or calls saveTeamData directly. The request 104 success hands
 * the new name and URLs back to the caller and finishes. Request 117 dismisses the team, clears it
 * from the stored user and restarts at FirstPageActivity.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

public class TeamDataActivity extends BaseActivity {
	private static final String IMAGE_TYPE = ".jpg";
	private ImageButton back;
	private Button right;
	private TextView title;
	private ImageView mimgView;
	private Button mRemove;
	private EditText medittext1;

	/**
	 * These come from the launching intent in getExras and are restored from saved state;
	 * mTeamavator and mTeamavator_large are replaced by the upload result before being sent on
	 * save.
	 */
	private String mTeamId, mTeamName, mTeamavator, mTeamavator_large,
			admin_flag;

	/**
	 * Request codes for the gallery and camera intents; onActivityResult matches them as the
	 * literals 1 and 2, and code 3 is used for the crop step.
	 */
	private int albumRequestCode = 1;
	private int cameraRequestCode = 2;
	private String imagePathByCamera;
	private String tempPath;
	DDPopupMenu mPopupMenu;
	/**
	 * Set only after a crop result is shown; save uses it to decide whether tempPath is uploaded
	 * first.
	 */
	private boolean changedavator = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the restore below writes into medittext1,
		// so that view must already be bound when this branch runs.
		setContentView(R.layout.activity_creatteam);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			String teamName = savedInstanceState.getString("teamName");
			changedavator = savedInstanceState.getBoolean("changedavator", false);
			if (!isNull(teamName)) {
				medittext1.setText(teamName);
			}
			mTeamId = savedInstanceState.getString("mTeamId");
			admin_flag = savedInstanceState.getString("admin_flag");
			mTeamName = savedInstanceState.getString("mTeamName");
			mTeamavator = savedInstanceState.getString("mTeamavator");
			mTeamavator_large = savedInstanceState.getString("mTeamavator_large");
			String sessionId = savedInstanceState.getString("sessionID");
			if(!isNull(sessionId)){
				// Restoring the cookie saved in onSaveInstanceState keeps the server session if
				// the activity is recreated while the camera, gallery or cropper is in front.
				xtom.frame.http.HttpUtil.cookie = sessionId;
			}
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Paths that isNull rejects are not written, so the restore reads null for them.
		if(!isNull(imagePathByCamera)){
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if(!isNull(tempPath)){
			outState.putString("tempPath", tempPath);
		}
		String teamName = medittext1.getText().toString();
		if (!isNull(teamName)) {
			outState.putString("teamName", teamName);
		}
		outState.putString("mTeamId", mTeamId);
		outState.putString("admin_flag", admin_flag);
		outState.putString("mTeamName", mTeamName);
		outState.putString("mTeamavator", mTeamavator);
		outState.putString("mTeamavator_large", mTeamavator_large);
		outState.putBoolean("changedavator", changedavator);
		outState.putString("sessionID", xtom.frame.http.HttpUtil.cookie);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void callBackForServerSucess(HttpRequest r, BaseResult result) {
		switch (r.getId()) {
		case 9: // 上传头像
			// The first parsed object is taken as the upload result; its small and large image
			// URLs replace the current ones, and the team is then saved with them, making a save
			// with a new avatar a two-request chain.
			UpImages mupimage = (UpImages) ((MResult) result).getObjects().get(0);
			mTeamavator = mupimage.getimgurl();
			mTeamavator_large = mupimage.getimgurlbig();
			saveTeamData();
			break;
		case 104:
			ToastUtil.showToast(mappContext, "修改成功!");
			// The caller receives the edited name and the avatar URLs that were actually sent,
			// under the keys tname, tavator and tavator_large.
			mIntent.putExtra("tname", mTeamName);
			mIntent.putExtra("tavator", mTeamavator);
			mIntent.putExtra("tavator_large", mTeamavator_large);
			setResult(Activity.RESULT_OK, mIntent);
			finish();
			break;
		case 117: // 解散团队
			ToastUtil.showToast(mappContext, "解散成功!");
			// The team is cleared on the stored user, every activity in the registry is finished,
			// and then FirstPageActivity is opened.
			User user = getCurrentUser();
			user.setTeamname("");
			user.setTeamid("");
			saveUser(user);
			xtom.frame.ActivityRegistry.finishAll();
			Intent it = new Intent(mContext, FirstPageActivity.class);
			startActivity(it);
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest r, BaseResult result) {
		// All three requests report failure the same way, by showing the server message. No state
		// changes, so after a failed avatar upload changedavator stays set and the next save
		// uploads again.
		switch (r.getId()) {
		case 9:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		case 104:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		case 117:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		// Returns true only when it closed the open popup, so the first back press just dismisses
		// the menu.
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
			return true;
		}
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mimgView = (ImageView) findViewById(R.id.addpic);
		medittext1 = (EditText) findViewById(R.id.edittext);
		mRemove = (Button) findViewById(R.id.btncreat);
	}

	@Override
	protected void getExras() {
		mTeamName = getIntent().getStringExtra("teamName");
		mTeamId = getIntent().getStringExtra("teamId");
		mTeamavator = getIntent().getStringExtra("teamavator");
		mTeamavator_large = getIntent().getStringExtra("teamavator_large");
		admin_flag = getIntent().getStringExtra("admin_flag");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.team_data);
		medittext1.setText(mTeamName);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		right.setText(R.string.save);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
		mRemove.setText(R.string.remove_team);
		mRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quitdialog();
			}
		});
		// An admin_flag of "1" hides the dismiss button; the flag must be non-null at this point.
		if (admin_flag.equals("1")) {
			mRemove.setVisibility(View.GONE);
		}
		mimgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupMenu();
			}
		});
		loadImageround_all(mTeamavator, mimgView);
		medittext1.setText(mTeamName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, including the super call. Codes 1 and 2 lead
		// into the crop step, and the crop result (3) shows the cropped file found at tempPath.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				this.album(data);
				break;
			case 2:
				this.camera();
				break;
			case 3:
				addHeadPic(tempPath);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private View.OnClickListener cameraListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			gotocamera();
		}
	};

	private View.OnClickListener albumListener = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			gotoalbum();
			mPopupMenu.dimiss();
		}
	};

	final void showPopupMenu() {
		// The menu is built once and reused; its first button opens the camera and the second the
		// gallery.
		if (mPopupMenu == null) {
			mPopupMenu = new DDPopupMenu(mContext);
			mPopupMenu.setbt1lisner(cameraListener);
			mPopupMenu.setbt2lisner(albumListener);
		}
		mPopupMenu.show();
	}

	final void gotoalbum() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent wrapperIntent = Intent.createChooser(intent, getResources().getString(R.string.select_pic));
		mContext.startActivityForResult(wrapperIntent, albumRequestCode);
	}

	final void gotocamera() {
		// Each capture gets a fresh file name. The full path is kept in imagePathByCamera, which
		// is also saved to state, so camera() can find the photo after the camera app returns.
		String imgPath = xtom.frame.util.ParamUtil.getFileName() + IMAGE_TYPE;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String imgFolder = FileUtil.getFilesPath(mContext);
		imagePathByCamera = imgFolder + imgPath;
		File folder = new File(imgFolder);
		if (folder.exists() == false) {
			folder.mkdir();
		}
		Uri imageUri = Uri.fromFile(new File(folder, imgPath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		mContext.startActivityForResult(intent, cameraRequestCode);
	}

	private void camera() {
		// The captured photo's size is unknown here, so the crop falls back to the 640 default.
		editImage(imagePathByCamera, 3, 0, 0);
	}

	@SuppressWarnings("deprecation")
	private void album(Intent data) {
		if (data != null) {
			Uri originalUri = data.getData();
			// A file: URI gives the path directly; any other URI is resolved through MediaStore to
			// the file path in the DATA column.
			if (originalUri.getScheme().startsWith("file")) {
				editImage(originalUri.getPath(), 3, 0, 0);
			} else {
				// Above API 15 the width and height columns are also read, so the crop size can be
				// capped at the image's shorter side; older versions pass 0, 0.
				if (Build.VERSION.SDK_INT > 15) {// jelly bean
					String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT };
					Cursor cursor = getContentResolver().query(originalUri, projection, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					int width_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
					int height_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
					cursor.moveToFirst();
					editImage(cursor.getString(column_index), 3, cursor.getInt(width_index), cursor.getInt(height_index));
					cursor.close();
				} else {
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(originalUri, projection, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					editImage(cursor.getString(column_index), 3, 0, 0);
					cursor.close();
				}
			}
		}
	}

	private void editImage(String imgPath, int requestCode, int srcW, int srcH) {
		Uri uri = Uri.fromFile(new File(imgPath));
		startPhotoZoom(uri, requestCode, srcW, srcH);
	}

	private void startPhotoZoom(Uri uri, int requestCode, int srcWidth, int srcHeight) {
		// Asks for a 1:1 crop saved as JPEG into a new temp file rather than returned in the
		// intent, since return-data is false.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The output side is the shorter source side, capped at 640. A 480x800 image gives
		// 480x480, a 1200x900 image gives 640x640, and an unknown size (0) gives 640x640.
		if (srcWidth == 0 || srcHeight == 0) {
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		} else {
			int srcSize = srcWidth <= srcHeight ? srcWidth : srcHeight;
			if (srcSize < 640) {
				intent.putExtra("outputX", srcSize);
				intent.putExtra("outputY", srcSize);
			} else {
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	/** 得到自定义的图片地址 */
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/** 得到图片文件 */
	private File getTempFile() {
		// Each call makes a new file name and overwrites tempPath, so the crop result and the
		// later upload both use the file from the most recent crop request.
		String imgFolder = FileUtil.getFilesPath(mContext);
		File folder = new File(imgFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		tempPath = imgFolder + xtom.frame.util.ParamUtil.getFileName() + IMAGE_TYPE;
		File tempFile = new File(tempPath);
		try {
			tempFile.createNewFile();
		} catch (IOException e) {
		}
		return tempFile;
	}

	private void addHeadPic(String imgPath) {
		// A null path leaves both the shown image and changedavator as they were.
		if (imgPath != null) {
			loadImageOval_all(imgPath, mimgView);
			changedavator = true;
		}
	}

	/**
	 * 打开团队地图页面
	 */
	public void gotomapactivity() {
		Intent intent = new Intent(this, CreatTeamMapActivity.class);
		startActivityForResult(intent, 4);
	}

	/**
	 * 保存团队
	 */
	public void save() {
		// With a new avatar the upload goes first and the team data is saved from its success
		// callback; otherwise the current URLs are sent unchanged.
		if (changedavator) {
			sendImg("2", tempPath);
		} else {
			saveTeamData();
		}
	}

	public void saveTeamData() {
		// The name is read from the field at send time, and mTeamName is updated before the
		// request, so the success handler returns the name that was sent.
		mTeamName = medittext1.getText().toString();
		String url = addSysWebService("system_service.php?action=save_team");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		map.put("tid", mTeamId);
		map.put("team_name", mTeamName);
		map.put("image", mTeamavator);
		map.put("image_large", mTeamavator_large);
		// Request id 104 routes the progress dialog and both callbacks; the response is parsed as
		// a list result of BaseResult entries.
		HttpRequest request = new HttpRequest(104, url, map) {
			@Override
			public Object parse(JSONObject jobj) throws DataParseException {
				return new MResult<BaseResult>(jobj) {
					@Override
					public BaseResult parse(JSONObject jobj) throws DataParseException {
						return new BaseResult(jobj);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Progress dialogs are keyed by the same request ids as the result callbacks and are
		// closed again in callAfterDataBack.
		switch (request.getId()) {
		case 9:
			showProgressDialog("正在上传图片");
			break;
		case 104:
			showProgressDialog(R.string.save_team);
			break;
		case 117:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 9:
			cancelProgressDialog();
			break;
		case 104:
			cancelProgressDialog();
			break;
		case 117:
			cancelProgressDialog();
			break;
		}
	}

	AlertDialog dlg;

	protected void quitdialog() {
		// The dialog is shown before its window content is replaced with the custom layout, so the
		// title, message and buttons are looked up from that window.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my);
		// 设置窗口的标题
		TextView title = (TextView) window.findViewById(R.id.title);
		// 设置窗口的内容
		TextView msg = (TextView) window.findViewById(R.id.msg);

		title.setText("解散团队");
		msg.setText("确定要解散该团队 ?");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirming closes the dialog and sends the dismiss request; cancelling only
				// closes it.
				dlg.dismiss();
				removeteam();
			}
		});
	}

	public void removeteam() {
		// Only the token is sent, with no team id, and request id 117 leads to the user cleanup in
		// callBackForServerSucess.
		String url = addSysWebService("system_service.php?action=dismiss_team");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		HttpRequest request = new HttpRequest(117, url, map) {
			@Override
			public Object parse(JSONObject jobj) throws DataParseException {
				return new BaseResult(jobj);
			}
		};
		getDataFromServer(request);
	}

}
