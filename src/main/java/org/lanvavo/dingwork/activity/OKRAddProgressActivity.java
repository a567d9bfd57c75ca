/*
 * Lets the user write a progress note for the OKR whose id arrives in the "okr_id" extra, choose a
 * smooth or unsmooth status and attach up to four pictures. Picked pictures come back in
 * onActivityResult and are turned into file paths, scaled unless the original was requested, and
 * appended to mPics, the same list the grid adapter displays. On the done button each attached
 * picture is uploaded to OSS. Each successful upload records its object key in mBigPics, and the
 * one that completes the set calls pushToService, which posts the text, status and keys as request
 * 298. A success reply shows a dialog that closes itself and finishes with RESULT_OK.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photo.PhotosActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PictureAdapter;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 添加进度
 *
 *
 */
public class OKRAddProgressActivity extends BaseActivity {

	private static final String IMAGE_TYPE = ".jpg";

	//相册请求
	private int albumRequestCode = 1;
	/**
	 * The values 1 and 2 are also written as literal case labels in onActivityResult, so changing
	 * these fields alone does not reroute results.
	 */
	private int cameraRequestCode = 2;

	/**
	 * Request code for PhotosActivity, matched in onActivityResult to read back the chosen image
	 * URIs.
	 */
	private final int PIC_SEL_REQUEST_CODE = 100;

	/** album"选择照片"的popupwindow */
	private DDPopupMenu mPopupMenu;

	/**
	 * Local paths of attached pictures in display order; this list object is handed to
	 * PictureAdapter, so it is changed in place and each change is followed by a notify call in
	 * fill_list.
	 */
	private ArrayList<String> mPics;	//添加

	private RecyclerView mRecyclerView;
	private PictureAdapter mAdapter;
	private ArrayList<UpImages> mUpPics;

	//提交
	private ImageButton back;
	private ImageButton right;
	private ImageButton picbtn;
	private TextView title;

	private String imagePathByCamera;
	private String tempPath;

	/**
	 * OSS object keys collected by the upload callbacks, cleared before each upload round and sent
	 * as images[i] parameters.
	 */
	private ArrayList<String> mBigPics;//上传服务器后的图片路径

	private EditText messageInputEdt;
	private RadioGroup progressStatusCheck;

	private String okr_id;
	/**
	 * Sent as schedule_status: "1" for smooth, "2" for unsmooth; it stays "0" until a radio button
	 * is picked, and the done button stays disabled until then.
	 */
	private String status = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_okr_add_progress);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void callBackForServerFailed(HttpRequest r, BaseResult result) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest r, BaseResult result) {
		// 298 is the id given to the request built in pushToService.
		if (r.getId() == 298) {
			success_dialog("添加成功");
		}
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
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		// 图片
		picbtn = (ImageButton) findViewById(R.id.picbtn);
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);

		messageInputEdt = (EditText) findViewById(R.id.contentedit);
		progressStatusCheck = (RadioGroup) findViewById(R.id.progress_status_group);
	}

	@Override
	protected void getExras() {
		okr_id = mIntent.getStringExtra("okr_id");
	}

	@Override
	protected void setListener() {
		title.setText("添加进度");

		right.setImageResource(R.drawable.write_ok);
		// Enabled only when there is text and a status is chosen; the radio listener checks the
		// text and the text watcher checks the radios, so either change re-evaluates both.
		right.setEnabled(false);

		progressStatusCheck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				right.setEnabled(messageInputEdt.length() > 0);
				switch (checkedId) {
					case R.id.add_smooth:
						status = "1";
						break;
					case R.id.add_unsmooth:
						status = "2";
						break;
				}
			}
		});

		messageInputEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				right.setEnabled(s.length() > 0 && (((RadioButton)progressStatusCheck.findViewById(R.id.add_unsmooth)).isChecked()
						|| (((RadioButton)progressStatusCheck.findViewById(R.id.add_smooth)).isChecked())));
			}
		});

		picbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenSelectPicBtnClick();
			}
		});

		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doWhenDoneBtnClick();
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// /////////////// 网络访问START////////////////////////
	@Override
	protected void callBeforeDataBack(HttpRequest r) {
		showProgressDialog("请稍后");
	}

	@Override
	protected void callAfterDataBack(HttpRequest r) {
		cancelProgressDialog();
	}
	// /////////////// 网络访问END//////////////////////////

	// ///////////////点击事件START///////////////////////////

	private void doWhenDoneBtnClick() {
		View view = getWindow().peekDecorView();
		if(view != null){
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);//隐藏键盘
		}
		// With pictures attached, submission waits for the uploads and pushToService is called
		// from the last successful upload callback instead.
		if(mPics != null && !mPics.isEmpty()){
			uploadPicToCloud();
		}else{
			pushToService();
		}
	}

	private void pushToService() {
		// Whitespace-only text is rejected here even though the done button enables on any
		// non-empty text.
		if(messageInputEdt.getText().toString().trim().isEmpty()){
			ToastUtil.showToast(mappContext, "请输入进度内容");
			return;
		}
		String gettaoke = addSysWebService("system_service.php?action=add_okr_schedule");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("id", okr_id);
		param.put("content", messageInputEdt.getText().toString());
		param.put("schedule_status", status);
		// mBigPics is null when no upload ran, so no image keys are sent; otherwise keys go as
		// images[0], images[1], and so on, in the order the uploads finished.
		if (mBigPics != null) {
			for (int i = 0; i < mBigPics.size(); i++) {
				param.put("images[" + i + "]", mBigPics.get(i));
			}
		}
		getDataFromServer(new HttpRequest(298, gettaoke, param) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});

	}

	private void uploadPicToCloud() {
		// Clearing stops keys from an earlier attempt from counting toward the completion check
		// below.
		if (mBigPics == null)
			mBigPics = new ArrayList<String>();
		else
			mBigPics.clear();
		for (String path : mPics) {
			sendOssFile_reply_img(path);
		}
	}
	private void sendOssFile_reply_img(String path) {
		showProgressDialog(R.string.uploading);
		sendFileToOss("okr/", path,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
										  PutObjectResult result) {
						log_w("send file ok");
						cancelProgressDialog();
						String key = request.getObjectKey(); // 文件名字
						mBigPics.add(key);
						// Counts are compared to spot the last finished upload, e.g. with three
						// pictures the third success submits the form.
						if (mBigPics.size() == mPics.size()) {
							pushToService();
						}
					}

					@Override
					public void onFailure(final PutObjectRequest request,
										  ClientException clientExcepion,
										  ServiceException serviceException) {
						cancelProgressDialog();
						// The toast is posted through runOnUiThread so it is created on the main
						// thread.
						OKRAddProgressActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil
												.showToast(mContext,
														"网络好像出问题了，请检查网络设置");
									}
								});
						if (clientExcepion != null) {
							log_w("clientExcepion =" + clientExcepion.getMessage());
						}
						if (serviceException != null) {
							log_w("serviceException =" + serviceException.getMessage());
						}
					}
				});
	}

	private void doWhenSelectPicBtnClick() {
		// 隐藏软键盘
		View view = this.getWindow().peekDecorView();
		if (view != null)
			mInputMethodManager
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// 添加图片
		if (mPics != null && mPics.size() >= 4) { // 只能添加4张
			ToastUtil.showToast(mappContext, "只能添加4张图片!");
			return;
		}
		showPopupMenu();

	}

	private void showPopupMenu() {
		Intent intent = new Intent(mappContext, PhotosActivity.class);
		// The picker may return only the remaining slots, e.g. with one picture attached it allows
		// three more.
		intent.putExtra("maxselnum", 4 - (mPics != null ? mPics.size() : 0));
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	/** 去相册 */
	private void gotoalbum() {
		Intent intent = new Intent(mappContext, ImageSelActivity.class);
		intent.putExtra("maxnum", 4 - (mPics != null ? mPics.size() : 0));
		startActivityForResult(intent, albumRequestCode);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 1:		//相册
				album(data);
				break;
			case 2:		//相机
				camera();
				break;
			case PIC_SEL_REQUEST_CODE: {
				boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
				ArrayList<Uri> selectedImages = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
				dealImages(selectedImages, sendOrigin);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 从相机得到照片 */
	private void camera() {
		tempPath = BaseUtil.compressImg(mappContext, imagePathByCamera);
		addPic(tempPath);
	}

	/** 从相册得到照片 */
	private void album(Intent data) {
		if (data == null)
			return;

		ArrayList<String> datas = data.getStringArrayListExtra("selimgs");
		if (datas != null && datas.size() > 0) {
			for (String img : datas) {
				tempPath = BaseUtil.compressImg(mappContext, img);
				addPic(tempPath);
			}
		}
	}

	private void dealImages(List<Uri> imageUris, boolean sendOrigin){
		if(imageUris != null && imageUris.size() != 0){
			for (Uri uri : imageUris) {
				// file URIs carry the path directly; other URIs are resolved by reading the
				// MediaStore DATA column from the first row of the query.
				if(uri.getScheme().startsWith("file")){
					editImage(uri.getEncodedPath(), sendOrigin);
				}else{
					String[] filePathColumns = {MediaStore.Images.Media.DATA};
					Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
					int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					c.moveToFirst();
					String picturePath = c.getString(columnIndex);
					c.close();
					editImage(picturePath, sendOrigin);
				}
			}
		}
	}

	/** 修改图片地址 */
	private void editImage(String path, boolean sendOrigin) {
		// sendOrigin keeps the picked file; otherwise the path of a scaled copy from ImageUtils is
		// used.
		if (sendOrigin) {
			tempPath = path;
		} else {
			tempPath = ImageUtils.getScaledImage(mappContext, path);
		}
		addPic(tempPath);
	}

	/** 添加图片 */
	private void addPic(String tempPath) {
		if (mPics == null)
			mPics = new ArrayList<String>();

		mPics.add(tempPath);
		// Notifies an insertion at the new last index, e.g. index 2 after the third picture.
		fill_list(true, mPics.size() -1);
	}

	/** 动画添加 */
	private void fill_list(boolean isAdd, int position) {
		if (mPics == null || mPics.size() == 0)
			mRecyclerView.setVisibility(View.GONE);
		else
			mRecyclerView.setVisibility(View.VISIBLE);

		// The first call builds the adapter over mPics with a four-column grid; later calls only
		// notify it about the one changed position.
		if (mAdapter == null) {
			mAdapter = new PictureAdapter(this, mPics);
			mAdapter.setOnItemDelLitener(dellistener);
			mAdapter.setOnItemDelLitener2(showpiclistener);
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			if (isAdd) {
				mAdapter.notifyItemInserted(position);
				mRecyclerView.smoothScrollToPosition(position);
			} else {
				mAdapter.notifyItemRemoved(position);
			}
		}
	}

	/** 去相册并关闭菜单 */
	private OnClickListener albumListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoalbum();
			mPopupMenu.dimiss();
		}
	};

	/** 删除图片 **/
	private OnClickListener dellistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the picture path; the first entry with an equal path is removed, so
			// with duplicate paths only the earliest one goes.
			String pos = (String) v.getTag();
			boolean isString = false;
			int count=0;
			for(String path:mPics)
			{
				if(path.equals(pos))
				{
					isString = true;
					break;
				}
				count++;
			}
			if (isString) {
				mPics.remove(count);
				fill_list(false, count);
			}
		}
	};
	/** 显示图片 */
	private OnClickListener showpiclistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mPics==null||mPics.size()==0)
				return;
			String temp =(String)v.getTag();
			boolean isString = false;
			int i=0;
			int position=0;
			for(String path:mPics)
			{
				if(path.equals(temp))
				{
					position=i;
					isString = true;
					break;
				}
				i++;
			}
			if (isString) {
				ArrayList<String> dataList=new ArrayList<String>();
				ArrayList dataList_t=new ArrayList();
				i=0;
				// The adapter's image views are paired with the paths by index to build one
				// image-info entry per picture.
				ArrayList<ImageView> allpics=mAdapter.getAllPics();
				for(String path:mPics)
				{
					dataList.add("file://"+ path);
					dataList_t.add(getImageInfos(allpics.get(i),"file://"+ path,""));
					i++;
				}
				// Opens the viewer at the tapped picture's index.
				startToShowPicAnimationActivity(position,dataList_t);

			}
		}
	};

	// ///////////////点击事件END//////////////////////////////

	private AlertDialog dlg;

	private void success_dialog(String msg) {
		// The dialog cannot be dismissed by touching outside; runnable2 closes it after 2500 ms.
		dlg = new AlertDialog.Builder(OKRAddProgressActivity.this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window dialogWindow = dlg.getWindow();// 得到dialog对应的窗体
		dialogWindow.setWindowAnimations(R.style.dialog_style);
		dialogWindow.setContentView(R.layout.dialog_delete_success);
		TextView title = (TextView) dialogWindow.findViewById(R.id.title);
		title.setText(msg);
		new Handler().postDelayed(runnable2, 2500);
	}

	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
				dlg = null;
			}
			// RESULT_OK with the incoming intent tells the caller that a progress entry was added.
			setResult(Activity.RESULT_OK, mIntent);
			finish();
		}
	};
}
