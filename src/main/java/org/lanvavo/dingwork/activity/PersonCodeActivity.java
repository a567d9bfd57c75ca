/*
 * Shows the current user's personal card: an avatar, the nickname and a QR code that encodes a
 * fixed invite address followed by the user code. The user can save the card as a PNG or share it
 * through ShareSDK's Wechat platform. onCreate fills the card from getCurrentUser. It loads the
 * avatar with ImageLoader, or, when there is none, picks placeholder drawables from the last digit
 * of the user code and shows the last two nickname characters. The save and share buttons set flag
 * and call checkPermission; once both storage permissions are granted, either at once or in
 * onRequestPermissionsResult, a SaveImgTask runs with "save" or "share". The task draws
 * contentView to a bitmap, writes it as a file, then either registers the file with the media
 * store or hands its path to shareToDd, whose listener reports back through handler.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.zxing.WriterException;
import com.zxing.encoding.QrCodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

public class PersonCodeActivity extends BaseCompatActivity implements
		View.OnClickListener {
	private TextView title;
	private ImageButton back;

	private ImageView show_img_avatar;// 名片头像
	private TextView show_tv_code;// 名片占位的code
	private ImageView show_img_code;// 二维码
	private TextView show_tv_name;// 名字
	/**
	 * Avatar and name shown inside the QR code area; each is set next to its card counterpart,
	 * show_img_avatar and show_tv_code.
	 */
	private ImageView qrcode_avatar;
	private TextView qrcode_name;
	private View img_save;
	private View img_share;
	/**
	 * The view that viewConversionBitmap draws into the saved or shared image.
	 */
	private View contentView;
	private LinearLayout layout_bottom;
	private TextView show_tv_hint;// 汉字

	private Bitmap qrCodeBitmap;// 生成二维码的bitmap
	private DisplayImageOptions options;// 图片
	private DisplayImageOptions options_1;
	/**
	 * 1 means save and 2 means share. It is read in checkPermission and
	 * onRequestPermissionsResult, because the permission result arrives later without saying which
	 * button asked. Any value other than 1 runs a share.
	 */
	private int flag = 1;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcode);
		// Needs the view fields bound by findView, since every branch below writes to them.
		initPersonInfor();
		// Runs initShowLayout 100 ms later on the main thread through title's message queue.
		title.postDelayed(new Runnable() {
			@Override
			public void run() {
				initShowLayout();
			}
		}, 100);

		// Created in onCreate, so it is bound to the main thread's looper; share callbacks go
		// through it whatever thread they arrive on. The callback shows the toast only for a
		// completed share (what 1).
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					toast();
				}
				return false;
			}
		});

	}

	/**
	 * Shows the "已分享" toast one second after a completed share is reported.
	 */
	private void toast() {
		title.postDelayed(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(mappContext, "已分享");
			}
		}, 1000);
	}

	/**
	 * Only displays taller than 1980 pixels change the hint's margins, to 16 dp above and 43 dp
	 * below with left and right set to 0. On a screen 1920 pixels high the layout's own margins
	 * stay.
	 */
	private void initShowLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.heightPixels > 1980) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) show_tv_hint
					.getLayoutParams();
			lp.setMargins(0, BaseUtil.dip2px(mappContext, 16), 0,
					BaseUtil.dip2px(mappContext, 43));
			show_tv_hint.setLayoutParams(lp);
		}
	}

	/**
	 * 初始化名片信息
	 */
	private void initPersonInfor() {
		// With no avatar the card gets placeholder drawables and initials instead of a loaded
		// image; show_img_avatar is made visible only in the image branch.
		if (isNull(getCurrentUser().getAvatar())) {
			setEmptyavatar();// 设置空白头像的颜色
		} else {
			show_img_avatar.setVisibility(View.VISIBLE);
			options = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.avator_up_img)
					.showImageForEmptyUri(R.drawable.avator_up_img)
					.showImageOnFail(R.drawable.avator_up_img)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(BaseUtil.dip2px(mappContext, 8)))
					.build();
			// ImageLoader loads asynchronously and shows avator_up_img while loading, for an empty
			// URI or on failure, then applies the 8 dp rounding.
			ImageLoader.getInstance().displayImage(getCurrentUser().getAvatar(), show_img_avatar,
					options, null);

			// Same options as above except that RoundedBitmapDisplayer gets 4dp instead of 8dp, for the smaller
			// avatar on the QR code.
			options_1 = (new DisplayImageOptions.Builder())
					.showImageOnLoading(R.drawable.avator_up_img)
					.showImageForEmptyUri(R.drawable.avator_up_img)
					.showImageOnFail(R.drawable.avator_up_img)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(BaseUtil.dip2px(mappContext, 4)))
					.build();
			ImageLoader.getInstance().displayImage(getCurrentUser().getAvatar(), qrcode_avatar,
					options_1, null);
		}

		show_tv_name.setText(getCurrentUser().getNickname());
		// The QR payload is the fixed invite address with the user code appended as the user_code
		// query value.
		String data = "http://web.example/perinvite/v1/#/join?user_code=" + getCurrentUser().getusercode();

		try {
			// On success the bitmap is kept in qrCodeBitmap and shown. If encoding throws, only
			// the stack trace is printed and show_img_code keeps what the layout gives it.
			qrCodeBitmap = QrCodeEncoder.createQrCode(
					new String(data.getBytes(), "utf-8"), 240, 0);
			show_img_code.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置空白头像
	 */
	private void setEmptyavatar() {
		// The last character of the user code selects one of ten drawable pairs; a code of length
		// 0 or 1 falls back to "0". For example, code "10087" gives "7", so bg_oval_3_7 and
		// bg_oval_2_7.
		String code = getCurrentUser().getusercode();
		String showCodeSecond = "0";
		int codelength = code.length();
		if (codelength > 1) {
			showCodeSecond = code.substring(codelength - 1);
		}
		// Integer.parseInt throws NumberFormatException unless that character is a decimal digit.
		int mapNumber_s = Integer.parseInt(showCodeSecond);
		switch (mapNumber_s) {
		case 0:
			show_img_avatar.setImageResource(R.drawable.bg_oval_3_0);
			qrcode_avatar.setImageResource(R.drawable.bg_oval_2_0);
			break;
		case 1:
			show_img_avatar.setImageResource(R.drawable.bg_oval_3_1);
			qrcode_avatar.setImageResource(R.drawable.bg_oval_2_1);
			break;
		case 2:
			show_img_avatar.setImageResource(R.drawable.bg_oval_3_2);
			qrcode_avatar.setImageResource(R.drawable.bg_oval_2_2);
			break;
		case 3:
			show_img_avatar.setImageResource(R.drawable.bg_oval_3_3);
			qrcode_avatar.setImageResource(R.drawable.bg_oval_2_3);
			break;
		case 4:
			show_img_avatar.setImageResource(R.drawable.bg_oval_3_4);
			qrcode_avatar.setImageResource(R.drawable.bg_oval_2_4);
			break;
		case 5:
			show_img_avatar.setImageResource(R.drawable.bg_oval_3_5);
			qrcode_avatar.setImageResource(R.drawable.bg_oval_2_5);
			break;
		case 6:
			show_img_avatar.setImageResource(R.drawable.bg_oval_3_6);
			qrcode_avatar.setImageResource(R.drawable.bg_oval_2_6);
			break;
		case 7:
			show_img_avatar.setImageResource(R.drawable.bg_oval_3_7);
			qrcode_avatar.setImageResource(R.drawable.bg_oval_2_7);
			break;
		case 8:
			show_img_avatar.setImageResource(R.drawable.bg_oval_3_8);
			qrcode_avatar.setImageResource(R.drawable.bg_oval_2_8);
			break;
		case 9:
			show_img_avatar.setImageResource(R.drawable.bg_oval_3_9);
			qrcode_avatar.setImageResource(R.drawable.bg_oval_2_9);
			break;
		}

		// Keeps at most the last two nickname characters. For example, "Lindsay" gives "ay", and a
		// one- or two-character nickname is shown whole, on both the card and the QR placeholder.
		String showCode = getCurrentUser().getNickname().length() > 2 ? getCurrentUser().getNickname()
				.substring(getCurrentUser().getNickname().length() - 2) : getCurrentUser().getNickname();
		show_tv_code.setText(showCode);
		show_tv_code.setVisibility(View.VISIBLE);
		qrcode_name.setText(showCode);
	}

	/**
	 * Binds every view field the other methods use; each id must exist in activity_personcode.
	 */
	@Override
	protected void findView() {
		// 绑定顶部栏
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		// 界面属性
		show_img_avatar = (ImageView) findViewById(R.id.img_avatar);
		show_tv_code = (TextView) findViewById(R.id.avatar_name);
		show_tv_name = (TextView) findViewById(R.id.tv_name);
		show_img_code = (ImageView) findViewById(R.id.img_code);
		qrcode_avatar = (ImageView) findViewById(R.id.qrcode_avatar);
		qrcode_name = (TextView) findViewById(R.id.qrcode_name);
		contentView = findViewById(R.id.contentView);
		show_tv_hint = (TextView) findViewById(R.id.tv_hint);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);

		img_save = findViewById(R.id.img_code_save);
		img_share = findViewById(R.id.img_code_share);
	}

	@Override
	protected void setListener() {
		// Besides listeners, this sets the title text, hides the title's bottom line and gives the
		// bar the same color that setStatusBar gives the status bar.
		title.setText("个人名片");
		back.setOnClickListener(this);
		img_save.setOnClickListener(this);
		img_share.setOnClickListener(this);

		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
		findViewById(R.id.title).setBackgroundColor(0xfff8f8f8);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setStatusBar() {
		// Only API 23 and above change the status bar; older versions keep the theme's bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(0xfff8f8f8);
			int vis = setStatusBarDarkFont(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
			getWindow().getDecorView().setSystemUiVisibility(vis);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.img_code_save:
			// flag must be set before checkPermission, which may start the task at once.
			flag = 1;
			checkPermission();
			// The button stays disabled for 1.5 seconds, so taps in that window start no second
			// task.
			v.setEnabled(false);
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					img_save.setEnabled(true);
				}
			}, 1500);
			break;
		case R.id.img_code_share:
			flag = 2;
			checkPermission();
			v.setEnabled(false);
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					img_share.setEnabled(true);
				}
			}, 1500);
			break;
		default: {

		}
		}
	}

	/**
	 * 校验权限
	 */
	private void checkPermission() {
		int hasReadPer = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		int hasWritePer = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The dialog is shown when either permission is missing; when both are granted, the
		// task starts at once.
		if (hasReadPer != PackageManager.PERMISSION_GRANTED
				|| hasWritePer != PackageManager.PERMISSION_GRANTED) {

			// Request code 100 is the one onRequestPermissionsResult checks; the save or share
			// resumes there.
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
		} else {
			if (flag == 1) {
				SaveImgTask task = new SaveImgTask();
				task.execute("save");
			} else {
				SaveImgTask task = new SaveImgTask();
				task.execute("share");
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			// Results are checked by index in the order requested, read then write. Both must be
			// granted, otherwise the save-failed toast is shown, even for a share.
			if (grantResults.length > 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				if (flag == 1) {
					SaveImgTask task = new SaveImgTask();
					task.execute("save");
				} else {
					SaveImgTask task = new SaveImgTask();
					task.execute("share");
				}
			} else {
				ToastUtil.showToast(mappContext, "图片保存失败!");
			}
		}
	}

	/**
	 * Each instance handles one save or share; an AsyncTask can be executed only once, so every
	 * caller creates a new one.
	 */
	private class SaveImgTask extends AsyncTask<String, Void, String> {
		Bitmap bitmap;
		String type;

		@Override
		protected void onPreExecute() {
			showProgressDialog("请稍候");
			try {
				// The view is drawn in onPreExecute, which runs on the main thread. Any failure
				// leaves bitmap null, which doInBackground turns into a null result.
				bitmap = viewConversionBitmap();
			} catch (Exception e) {
				bitmap = null;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String fileName;
			String savePathString = null;
			try {
				// type is stored before the null check so onPostExecute still knows which action
				// failed.
				type = params[0];
				if (bitmap == null) {
					return null;
				}
				// 保存图片
				if ("save".equals(type)) {
					// The name is the current time in milliseconds plus a fixed suffix. "save"
					// writes under the user images path, anything else under the app files path.
					fileName = System.currentTimeMillis() + "namear.png";
					savePathString = FileUtil
							.getUserImagesPath(mappContext) + fileName;
				} else {
					fileName = System.currentTimeMillis() + "namear.png";
					savePathString = FileUtil
							.getFilesDirPath(mappContext) + fileName;
				}
				// false opens the file for overwrite. PNG is lossless, so the quality value 100 is
				// ignored.
				FileOutputStream fileOutputStream = new FileOutputStream(
						savePathString, false);

				bitmap.compress(Bitmap.CompressFormat.PNG, 100,
						fileOutputStream);

				fileOutputStream.flush();
				fileOutputStream.close();

			} catch (Exception e) {
				// Any exception while writing yields null, which onPostExecute reports as a failed
				// save or treats as nothing to share.
				savePathString = null;
			}
			return savePathString;
		}

		@Override
		protected void onPostExecute(String result) {
			cancelProgressDialog();
			// type was assigned in doInBackground; AsyncTask makes that assignment visible here on
			// the main thread.
			if ("save".equals(type)) {
				if (!isNull(result)) {
					ToastUtil.showToast(mappContext, "图片已保存");
					try {
						// The display name is the part after the last slash; for example,
						// "/a/b/123namear.png" gives "123namear.png".
						String displayName = result
								.substring(result.lastIndexOf("/") + 1);
						// insertImage adds the file to the media store. Any exception there is
						// ignored and the scan broadcast still runs.
						MediaStore.Images.Media.insertImage(
								mContext.getContentResolver(), result,
								displayName, null);
					} catch (Exception e) {
					}
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(new File(result))));
				} else {
					ToastUtil.showToast(mappContext, "保存失败!");
				}
			} else {
				// A failed write before sharing shows nothing, unlike the save path.
				if (!isNull(result)) {
					shareToDd(result);
				}
			}
		}
	}

	/**
	 * 将contentView绘制为bitmap
	 */
	public Bitmap viewConversionBitmap() {
		contentView.setDrawingCacheEnabled(true);
		contentView.setDrawingCacheQuality(1024 * 1024);
		contentView.setDrawingCacheBackgroundColor(Color.WHITE);
		// Uses the view's current size; a zero width or height makes createBitmap throw, which
		// SaveImgTask turns into a null path.
		Bitmap mBitmap = Bitmap.createBitmap(contentView.getWidth(),
				contentView.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(mBitmap);
		// RGB_565 has no alpha channel, so the canvas is filled white first and transparent parts
		// of the view come out white.
		canvas.drawColor(Color.WHITE);
		contentView.draw(canvas);
		return mBitmap;
	}

	private void shareToDd(String path) {
		// Shares the file at path as an image through ShareSDK's Wechat platform. Each listener
		// outcome is posted to handler as what 1 for complete, 2 for error or 3 for cancel, and
		// only 1 leads to a toast.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setImagePath(path);
		sp.setShareType(2);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform platform, int i,
					HashMap<String, Object> hashMap) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		});
		wechat.share(sp);
	}

	@Override
	protected boolean onKeyBack() {
		// Both key hooks return false; BaseCompatActivity decides what that value means.
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {

	}
}
