/*
 * Shows the profile of a team or department (avatar, name, location, code number and QR card) and
 * lets the user change it and send the change to the server. getExras reads the Group and the mode
 * from the launching intent, and setListener fills the views and picks which rows are clickable
 * from the editable flag and the type. Name and location edits come back through onActivityResult;
 * a new avatar goes from camera or album through a square crop into tempPath and raises imgFlag.
 * Saving runs nextbtn, then sendOssFile when imgFlag is set, then saveteaminfo. The server success
 * callback then updates the local group table, broadcasts the change, refreshes the RongIM group
 * cache and finishes with RESULT_OK.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photopicker.entity.ImageInfos;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zxing.encoding.QrCodeEncoder;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Avatarpath;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.CropImgFor11Util;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

public class EditTeamNameActivity extends BaseCompatActivity implements
		View.OnClickListener {

	/**
	 * nickname holds the team name shown on screen and is the value sent on save; nickName is a
	 * copy read from it when saving or validating.
	 */
	private TextView nickname, title, locationtxt, dingnumberTx;
	private String nickName;
	private ImageButton back;
	private Button next;
	private ImageView headimg, editNameArrow, editLocationArrow, myQrCardView;
	private String teamnamestr;
	private CharacterParser characterParser;
	private GroupListDBClient mGroupClient;
	/**
	 * 1 selects department mode (departments/update, department title, manager-gated name
	 * editing); any other value is treated as a team.
	 */
	public int type;
	private Group teamgroup;
	private View headlay,namelay, locationlay, qrcodelay, erweimalay;
	/**
	 * Start from the group's stored location and are replaced by the location picker's result; all
	 * three are sent with every update request.
	 */
	private String save_address, save_lat, save_lng;
	private int cameraRequestCode = 2, albumRequestCode = 1;
	/**
	 * imagePathByCamera is the file the camera writes to, and tempPath is the crop output file;
	 * both survive recreation through onSaveInstanceState so the result handlers can still find
	 * them.
	 */
	private String imagePathByCamera, tempPath, oldavatorPath, role;
	/**
	 * Set by addHeadPic once a cropped image exists; when true, saving uploads tempPath before the
	 * update request.
	 */
	private boolean imgFlag = false;
	private String teamimg_big_path;
	/**
	 * Raised by any OK result in onActivityResult, so leaving the screen after an edit saves
	 * instead of just finishing.
	 */
	private boolean isTeamInfoChange = false;  //数据是否有变化
	private boolean isTeamInfoEditable = true; //团队信息是否可以编辑
	private SimpleUser leaderInfo;
	/**
	 * avatar comes from the update response; avatar_large is the object key of the uploaded file
	 * and is only written into the group and result when avatar is non-empty.
	 */
	private String avatar;
	private String avatar_large;
	private DDPopupMenu mPopupMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editteaminfo);
		mGroupClient = GroupListDBClient.get(this);
		characterParser = CharacterParser.getInstance();
		// A non-null bundle means the activity was recreated, often while the camera or crop
		// screen was on top, so the pending image paths and the typed name are put back.
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState
					.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			oldavatorPath = savedInstanceState.getString("oldavatorPath");
			nickName = savedInstanceState.getString("nickName");
			imgFlag = savedInstanceState.getBoolean("imgFlag", false);
			if (!isNull(nickName)) {
				nickname.setText(nickName);
			}

			String sessionID = savedInstanceState.getString("sessionID");
			if (!isNull(sessionID)) {
				HttpUtil.cookie = sessionID;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (!isNull(imagePathByCamera)) {
			outState.putString("imagePathByCamera", imagePathByCamera);
		}

		if (!isNull(tempPath)) {
			outState.putString("tempPath", tempPath);
		}
		if (!isNull(oldavatorPath)) {
			outState.putString("oldavatorPath", oldavatorPath);
		}

		// The name is read from the view here, so an edited but unsaved name survives recreation.
		nickName = nickname.getText().toString();
		if (!isNull(nickName)) {
			outState.putString("nickName", nickName);
		}

		outState.putBoolean("imgFlag", imgFlag);

		// HttpUtil.cookie is a static field and is lost if the process is killed while the
		// camera or crop screen is in front, so it is saved here and restored in onCreate.
		outState.putString("sessionID", HttpUtil.cookie);
		super.onSaveInstanceState(outState);
	}

	private void nextbtn() {
		// The name is trimmed only for this check, so a name of spaces alone is rejected before
		// any upload starts.
		nickName = nickname.getText().toString().trim();

		if (isNull(nickName)) {
			ToastUtil.showToast(mappContext, R.string.nonickname);
			return;
		}

		// With a new image the upload runs first and its success callback calls saveteaminfo;
		// otherwise the update request is sent at once.
		if (imgFlag) {
			sendOssFile();
		} else {
			saveteaminfo();
		}
	}

	private void saveteaminfo() {
		String name = nickname.getText().toString();
		if (isNull(name)) {
			ToastUtil.showToast(mappContext, R.string.pls_input_teamname);
			return;
		}

		// Stored before the request so the success callback can write the same name into the
		// group, its pinyin and the result intent.
		teamnamestr = name;

		String url = addCompanyWebService("teams/update");
		// The request id tells the shared callbacks which endpoint replied: 125 for teams, 337 for
		// departments.
		int requestId = 125;
		if (type == 1) {
			url = addCompanyWebService("departments/update");
			requestId = 337;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", teamgroup.getGroup_id());
		map.put("name", name);
		map.put("lat", save_lat);
		map.put("lng", save_lng);
		map.put("location", save_address);
		getDataFromServer_OAuth(new HttpRequest(requestId, url, map) {
			@Override
			public Object parse(JSONObject jsonObject_root)
					throws DataParseException {
				// The reply is parsed as a GResult of Avatarpath; the success callback takes the
				// avatar from the first element when the list is non-empty.
				return new GResult<Avatarpath>(jsonObject_root) {
					@Override
					public Avatarpath parse(JSONObject jsonObject_root)
							throws DataParseException {
						return new Avatarpath(jsonObject_root);
					}
				};
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		// A first back press only closes an open photo menu; the next one goes through the same
		// exit path as the title-bar back button.
		if (null != mPopupMenu && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
			return true;
		} else {
			exitAndSaveInfo();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {

		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		headimg = (ImageView) findViewById(R.id.headimg);
		nickname = (TextView) findViewById(R.id.nickname);
		next = (Button) findViewById(R.id.nextstep);
		headlay = findViewById(R.id.headlay);
		namelay = findViewById(R.id.namelay);
		locationlay = findViewById(R.id.locationlay);
		qrcodelay = findViewById(R.id.qrcode_lay);
		locationtxt = (TextView) findViewById(R.id.locationtxt);
		editNameArrow = (ImageView) findViewById(R.id.temp2);
		editLocationArrow = (ImageView) findViewById(R.id.temp3);
		myQrCardView = (ImageView) findViewById(R.id.my_qr_image);
		erweimalay = findViewById(R.id.erweimalay);
		dingnumberTx = (TextView) findViewById(R.id.dingnumber);
	}

	@Override
	protected void getExras() {

		// Defaults to editable when the caller passes no flag.
		isTeamInfoEditable = mIntent.getBooleanExtra("iseditenable", true);

		teamgroup = (Group) mIntent.getParcelableExtra("groupinfo");
		// The team name and location fields start from the passed group, so a save with no edits
		// resends the current values.
		teamnamestr = teamgroup.getNickname();
		role = mIntent.getStringExtra("role");
		save_lat = teamgroup.getlat();
		save_lng = teamgroup.getlng();
		save_address = teamgroup.getlocation();
		type = mIntent.getIntExtra("type", 0);
	}

	@Override
	protected void setListener() {
		if(type == 1) {
			title.setText("部门资料");
		} else {
			title.setText(R.string.editteaminfo);
		}
		back.setOnClickListener(this);
		headlay.setOnClickListener(this);
		qrcodelay.setOnClickListener(this);
		myQrCardView.setOnClickListener(this);

		// Editable: name and location rows open their editors, and the confirm button shows for
		// teams only, since departments save through the back path.
		if (isTeamInfoEditable) {
			namelay.setOnClickListener(this);
			locationlay.setOnClickListener(this);
			next.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
			editLocationArrow.setVisibility(View.VISIBLE);
			editNameArrow.setVisibility(View.VISIBLE);
			qrcodelay.setVisibility(View.VISIBLE);
			erweimalay.setVisibility(View.GONE);
		} else {
			// Read-only department: the QR row and location row stay clickable, and onClick sends
			// that location tap to the viewer.
			if (type == 1) {
				qrcodelay.setVisibility(View.VISIBLE);
				locationlay.setOnClickListener(this);
				editLocationArrow.setVisibility(View.VISIBLE);
			} else {
				// Read-only team: the QR row is swapped for the inline QR card and the location
				// text is pinned to the right edge because its arrow is gone.
				qrcodelay.setVisibility(View.GONE);
				erweimalay.setVisibility(View.VISIBLE);
				editLocationArrow.setVisibility(View.GONE);
				RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) locationtxt.getLayoutParams();
				parmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				locationtxt.setLayoutParams(parmas);
			}
			next.setVisibility(View.INVISIBLE);
			editNameArrow.setVisibility(View.GONE);
			setGroupQrCardView();
		}

		// For departments the manager role decides name editing, overriding the arrow visibility
		// set above in either branch.
		if (type == 1) {
			boolean isMgr = BaseUtil.isManager(role);
			editNameArrow.setVisibility(isMgr ? View.VISIBLE : View.GONE);
			namelay.setEnabled(isMgr);
		}

		headimg.setOnClickListener(this);

		if (!isNull(teamnamestr)) {
			nickname.setText(teamnamestr);
		}

		next.setText(R.string.ensure);
		// nextbtn
		next.setOnClickListener(this);
		String teamimg_path = teamgroup.getgroup_avatar();
		setsmallavatar(teamimg_path, headimg);

		if (null != teamgroup) {
			// The large avatar URL is what showlargeimg previews until a newly cropped image
			// replaces it.
			teamimg_big_path = teamgroup.getgroup_avatar_large();
		}

		locationtxt.setText(teamgroup.getlocation());

		if (null != teamgroup) {
			dingnumberTx.setText(teamgroup.getGroup_usercode());
		}
	}

	private void setsmallavatar(String imgpath, ImageView head) {
		loadImageround(imgpath, R.drawable.team_image, head);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.namelay:
			gotoEditname();
			break;
		case R.id.locationlay:
			// Only a read-only department reaches looklocation, because a read-only team never
			// gets a location listener.
			if(isTeamInfoEditable || type != 1){
				setlocation();
			} else {
				looklocation();
			}
			break;
		case R.id.headlay:
		case R.id.headimg:
			showlargeimg();
			break;
		case R.id.nextstep:
			nextbtn();
			break;
		case R.id.button_title_left:
			exitAndSaveInfo();
			break;
		case R.id.qrcode_lay:
		case R.id.my_qr_image:
			Intent intent = new Intent(mContext, GroupCodeActivity.class);
			intent.putExtra("groupinfor",teamgroup);
			startActivity(intent);
			break;
		default:
			break;

		}

	}

	private void exitAndSaveInfo(){
		// Saving is chosen only when something changed and editing is allowed; the save path then
		// finishes from the success callback, so on failure the screen stays open.
		if(isTeamInfoChange && isTeamInfoEditable) {
			nextbtn();
		}else{
			finish();
		}
	}

	private void showlargeimg() {
		if (!isNull(teamimg_big_path)) {
			ArrayList<ImageInfos> datas = new ArrayList<ImageInfos>();
			ImageInfos info = getImageInfos(headimg, teamimg_big_path, "");
			datas.add(info);
			startToShowPicAnimationActivity(0, datas);
		}

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 125:
		case 133:
		case 337:
			showProgressDialog("请稍后");
			break;
		case 9:
			showProgressDialog(R.string.uploading);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 125:
		case 133:
		case 337:
			cancelProgressDialog();
			break;
		case 9:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult baseResult) {
		switch (request.getId()) {
		case 133:
			// Same branch as nextbtn: upload first when a new image is pending, else send the
			// update directly.
			if (imgFlag) {
				sendOssFile();
			} else {
				saveteaminfo();
			}
			break;
		case 125:
		case 337:
			GResult<Avatarpath> gAvatarResult = (GResult<Avatarpath>) baseResult;
			if (gAvatarResult != null && gAvatarResult.getObjects() != null
					&& gAvatarResult.getObjects().size() > 0) {
				this.avatar = gAvatarResult.getObjects().get(0).getAvatar();
			}

			// The pinyin spelling is recomputed from the saved name and stored with the group so
			// it matches the new name.
			String spell = characterParser.getSelling(teamnamestr);
			teamgroup.setPinyin(spell);
			teamgroup.setNickname(teamnamestr);
			if (!isNull(avatar)) {
				teamgroup.setgroup_avatar(avatar);
				teamgroup.setgroup_avatar_large(avatar_large);
			}

			// Writes the changed group to the local group table under the current user's id.
			mGroupClient.update_change(teamgroup, getCurrentUser().getId());
			LocalBroadcastManager lbm = LocalBroadcastManager
					.getInstance(mappContext);
			Intent intent = new Intent();
			// Local broadcast carrying the group id so other screens in the app can reload that
			// team.
			intent.setAction("org.lanvavo.dingwork.teamchanged");
			intent.putExtra("teamchanged", true);
			intent.putExtra("teamid", teamgroup.getGroup_id());
			lbm.sendBroadcast(intent);

			mIntent.putExtra("teamnamestr", teamnamestr);
			mIntent.putExtra("teamnamespell", spell);
			if (!isNull(avatar)) {
				mIntent.putExtra("avatar", avatar);
				mIntent.putExtra("avatar_large", avatar_large);
			}
 
			// Location extras are added only when an address exists; all three values go together.
			if (!isNull(save_address)) {
				mIntent.putExtra("save_lat", save_lat);
				mIntent.putExtra("save_lng", save_lng);
				mIntent.putExtra("save_address", save_address);
			}

			// A null URI is passed to RongIM when no new avatar came back, so the cache gets the
			// name with no picture.
			Uri uri = null;
			if (!isNull(avatar)) {
				uri = Uri.parse(avatar);
			}

			io.rong.imlib.model.Group groupinfo = new io.rong.imlib.model.Group(teamgroup.getGroup_id(),
					teamnamestr, uri);
			RongIM.getInstance().refreshGroupInfoCache(groupinfo);
			setResult(Activity.RESULT_OK, mIntent);
			finish();
			break;
		case 9:
			break;

		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult baseResult) {
		switch (request.getId()) {
		case 133:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		case 125:
		case 337:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		case 9:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		}

	}

	private void gotocamera() {
		// The camera writes into the app's files directory under a generated name; the full path
		// is kept in imagePathByCamera for camera() to crop once the result arrives.
		String fName = ParamUtil.getFileName() + ".jpg";
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		String tempDirPath = FileUtil.getFilesPath(mContext);
		imagePathByCamera = tempDirPath + fName;
		File tempDir = new File(tempDirPath);
		if(!tempDir.exists()) {
			tempDir.mkdir();
		}
		File file = new File(tempDir, fName);
		imageCaptureIntent.putExtra(
				MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		mContext.startActivityForResult(imageCaptureIntent, cameraRequestCode);

		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	/**
	 * Opens the system picker for external images through a chooser; the result arrives with
	 * request code 1 and is handled by album.
	 */
	private void gotoalbum() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		intentFromGallery.setAction(Intent.ACTION_PICK);
		intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent wrapperIntent = Intent.createChooser(intentFromGallery,
				getResources().getString(R.string.select_pic));
		mContext.startActivityForResult(wrapperIntent,
				albumRequestCode);

		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	private View.OnClickListener cameraListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			// Asks for the camera permission with request code 100; onRequestPermissionsResult
			// opens the camera once it is granted.
			if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 100);
			}else {
				gotocamera();
			}
		}
	};

	private View.OnClickListener albumListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoalbum();
			mPopupMenu.dimiss();
		}
	};

	private void showPopupMenu(){
		// The menu is built once and its two buttons map to camera and album; later calls only
		// show it again.
		if(mPopupMenu == null) {
			mPopupMenu = new DDPopupMenu(mContext);
			mPopupMenu.setbt1lisner(cameraListener);
			mPopupMenu.setbt2lisner(albumListener);
		}
		mPopupMenu.show();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 100){
            // An empty grant array counts as denied, and the user is told to enable camera access
            // in the system settings.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                gotocamera();
            }else{
				ToastUtil.showToast(mappContext,"您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return here, so they neither mark the info as changed nor
		// touch any field.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		isTeamInfoChange = true;
		switch (requestCode) {
		case 1:// 相册
			album(data);
			break;
		case 2:// 拍照
			camera();
			break;
		case 3:// 裁切
			// On API 30 and above the crop writes to CropImgFor11Util.crop_uri and the file is
			// resolved from it; below that the crop already wrote to tempPath set by getTempFile.
			if(Build.VERSION.SDK_INT >= 30){
				Uri photoUri = CropImgFor11Util.crop_uri;
				if(photoUri != null) {
					File cropFile = CropImgFor11Util.getCropFile(this, photoUri);
					tempPath = cropFile.getAbsolutePath();
					addHeadPic(tempPath);
				}
			}else {
				addHeadPic(tempPath);
			}
			break;
		case 10:
			// Code 10 is the name editor started by gotoEditname; only the view changes here, and
			// the name is sent on save.
			String newname = data.getStringExtra("newname");
			nickname.setText(newname);
			break;
		case 11:
			// Code 11 is the location picker started by setlocation; these values go into the next
			// update request.
			save_lat = data.getStringExtra("save_lat");
			save_lng = data.getStringExtra("save_lng");
			save_address = data.getStringExtra("save_address");
			locationtxt.setText(save_address);
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void camera() {
		// Width and height of 0 make the crop fall back to 640 by 640.
		editImage(imagePathByCamera, 3, 0,0);
	}

	private void editImage(String path, int requestCode, int width, int height) {
		Uri imageUri = Uri.fromFile(new File(path));
		startPhotoZoom(imageUri, requestCode, width, height);
	}

	// 裁切图片
	private void startPhotoZoom(Uri uri, int requestCode, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The output target is chosen before the intent is sent, and the crop result in
		// onActivityResult reads from that same target.
		if(Build.VERSION.SDK_INT >= 30){
			CropImgFor11Util.getCropUriFor11(mContext);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CropImgFor11Util.crop_uri);
		}else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		}
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY : 裁剪图片宽高
		if (width == 0 || height == 0) {
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		} else {
			if (width > height) {
				width = height;
			}
			if (width < 640) {
				intent.putExtra("outputX", width);
				intent.putExtra("outputY", width);
			} else {
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// No bitmap comes back in the result; the cropped image is read from the EXTRA_OUTPUT
		// file.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	private File getTempFile() {

		String local_temp_dir = FileUtil.getFilesPath(mContext);

		File tempDir = new File(local_temp_dir);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		// A new generated name is used each time and stored in tempPath, which both the crop
		// result and the OSS upload read.
		tempPath = local_temp_dir + ParamUtil.getFileName() + ".jpg";
		File file = new File(tempPath);
		try {
			// A failure to create the empty file is ignored, and the file object is returned
			// anyway.
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	// //////////////////////////////////////////////////
	// 相册获得图片
	// //////////////////////////////////////////////////
	private void album(Intent data) {
		if (data == null) {
			return;
		}

		Uri uri = data.getData();
		// A file URI goes straight to the crop with its decoded path. Any other scheme is resolved
		// to a file path through the content resolver.
		if (uri.getScheme().startsWith("file")) {
			String filePath = uri.getPath();
			// 文件类型，直接裁剪
			editImage(filePath, 3, 0, 0);
		} else {
			// On API 16 and above the stored width and height are read too, so the crop can use
			// the image's shorter side instead of the default 640.
			if (Build.VERSION.SDK_INT >= 16) {
				String[] projection = new String[] { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT };
				Cursor cursor = getContentResolver().query(uri, projection, null,
						null, null);
				int imgPathIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int imgWidthIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
				int imgHeightIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
				cursor.moveToFirst();
				String filePath = cursor.getString(imgPathIndex);
				int width = cursor.getInt(imgWidthIndex);
				int height = cursor.getInt(imgHeightIndex);
				cursor.close();
				editImage(filePath, 3, width, height);
			} else {
				String[] projection = new String[] { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, projection, null,
						null, null);
				int imgPathIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String filePath = cursor.getString(imgPathIndex);
				cursor.close();
				editImage(filePath, 3, 0, 0);
			}
		}
	}

	/**
	 * 修改编辑头像
	 */
	private void addHeadPic(String path) {
		if (null != path) {
			// The local file is shown at once; the server copy is replaced only after the upload
			// and the update succeed.
			loadImageround_all(ImageDownloader.Scheme.FILE.wrap(path), R.drawable.team_image,
					headimg);
			teamimg_big_path = "file://" + path;
			imgFlag = true;
		}
	}

	private void gotoEditname() {
		Intent intent = new Intent(this,EditNameActivity.class);
		intent.putExtra("name", nickname.getText().toString());
		// The flag tells the name editor whether it is naming a department or a group; the result
		// comes back as code 10.
		if(type == 1) {
			intent.putExtra("bdepartmentname", true);
		} else {
			intent.putExtra("bgroupname", true);
		}
		startActivityForResult(intent, 10);
	}

	private void looklocation() {
		// Nothing opens when the group has no location; coordinates are parsed to doubles only
		// when present.
		if (!isNull(teamgroup.getlocation())) {
			Intent intent = new Intent(mContext, LocationActivity.class);
			if (!isNull(teamgroup.getlat())) {
				intent.putExtra("lat", Double.parseDouble(teamgroup.getlat()));
			}

			if (!isNull(teamgroup.getlng())) {
				intent.putExtra("lng", Double.parseDouble(teamgroup.getlng()));
			}
			intent.putExtra("location", teamgroup.getlocation());
			intent.putExtra("type", type);
			startActivity(intent);

		}

	}

	private void setlocation() {
		// The picker receives the whole group and returns lat, lng and address under request code
		// 11.
		Intent intent = new Intent(mContext, CreatTeamMapActivity.class);
		intent.putExtra("groupinfo", teamgroup);
		startActivityForResult(intent, 11);
	}

	private void sendOssFile() {
		showProgressDialog(R.string.uploading);
		// The upload goes under a folder per group id; on success the request's object key becomes
		// avatar_large.
		String targetpath = "group_avatar/" + teamgroup.getGroup_id() + "/";
		sendFileToOss(targetpath, tempPath,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
							PutObjectResult result) {
						log_w("send file ok");
						cancelProgressDialog();
						String objectKey = request.getObjectKey();
						avatar_large = objectKey;
						saveteaminfo();
					}

					@Override
					public void onFailure(PutObjectRequest request,
							ClientException clientExcepion,
							ServiceException serviceException) {
						cancelProgressDialog();
						// The toast is posted through runOnUiThread; the failure path stops here
						// without sending the update.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");

							}
						});
						// 请求异常
						if (clientExcepion != null) {
							log_w("clientExcepion ="
									+ clientExcepion.getMessage());
						}
						if (serviceException != null) {
							// 服务异常
							log_w("serviceException ="
									+ serviceException.getMessage());
						}

					}
				});
	}

	private void setGroupQrCardView(){
		// The QR payload is the system website URL with the group's user code appended as a query
		// parameter.
		String groupCardUrl = getSysInitInfo().getsys_website_url() + "?usercode=" + teamgroup.getGroup_usercode();
		Bitmap bitmap = null;
		try {
			bitmap = QrCodeEncoder.createQrCode(new String(groupCardUrl.getBytes(),"utf-8"), 165, 37);
			myQrCardView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ImageView avatar = (ImageView) findViewById(R.id.avatar);
		// The avatar is drawn into the card's avatar view only when the group has one.
		if(!isNull(teamgroup.getgroup_avatar())) {
			loadImageround(
					teamgroup.getgroup_avatar(),
					R.drawable.small_launcher, avatar);
		}
	}

}
