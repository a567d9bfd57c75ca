/*
 * Lets the user pick previously transferred files and hands them back to the caller as the
 * activity result. On create it binds views, reads the single_choose extra, wires the adapter and
 * listeners, then requests external-storage read permission and loads the list from stored
 * OSSFileMap records, newest first. Row taps and checkbox changes both go through
 * checkStatusChangeItem, which keeps each FileInfoEx's checked flag and the mSelectedFiles set in
 * step and refreshes the count/size footer. The local tab instead embeds RongFileManagerActivityEx
 * through the ActivityGroup. From either tab, the selection leaves as the "sendSelectedFiles"
 * extra with RESULT_OK.
 */
package org.lanvavo.dingwork.rongIM.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.utils.FileTypeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.OSSFileMap;
import org.lanvavo.dingwork.rongIM.adapter.FileManagerAdapter;
import org.lanvavo.dingwork.rongIM.utils.FileInfoEx;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.ToastUtil;

public class FileManagerDingActivity extends ActivityGroup {
	private Button localFiles, lastFiles;
	private ListView fileList;
	private FileManagerAdapter filesAdapter;
	private Button mSendFileBtn;
	private TextView emptyText, selFilesSizeTx;
	private RelativeLayout bottomLayout;
	private boolean single_choose;
	private LinearLayout contentLayout;
	private ImageButton backBtn;
	private ArrayList<File> lastFilesList = new ArrayList<File>();
	private ArrayList<FileInfoEx> lastFilesInfoList = new ArrayList<FileInfoEx>();
	/**
	 * Selection returned to the caller. It is kept alongside the checked flags in
	 * lastFilesInfoList, and onActivityResult replaces it wholesale with the embedded picker's
	 * result.
	 */
	private HashSet<FileInfoEx> mSelectedFiles = new HashSet<FileInfoEx>();
	private int LOCAL_FILE = 31;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filemanagerding);

		// Order matters here. Views must exist before setListener uses them, and getExras must set
		// single_choose before setListener passes it to the adapter.
		findView();
		getExras();
		setListener();

		// Request code 100 ties this request to onRequestPermissionsResult. Both branches of that
		// callback load the list, so it appears whether or not read permission is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},100);
		} else {
			getFileList();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 100) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission was granted

				getFileList();
			} else {
				// A denial still loads the records, because they come from the local OSSFileMap
				// store. A toast then asks the user to enable file-read permission in the security
				// settings.
				getFileList();
				ToastUtil.showToast(this,"您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		setStatusBar();
	}

	private void setStatusBar() {
		// Styling applies only on API 23 and above: the status bar turns white, and the
		// LAYOUT_STABLE flag passes through BaseUtil.setStatusBarDarkFont with true before the
		// returned flags go to the decor view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(Color.WHITE);
			int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			uiFlags = BaseUtil.setStatusBarDarkFont(this, uiFlags, true);
			getWindow().getDecorView().setSystemUiVisibility(uiFlags);
		}
		
	}

	@SuppressWarnings("unchecked")
	private void getFileList(){
		// The list is rebuilt from scratch on each call, so repeated loads do not duplicate
		// entries.
		lastFilesInfoList.clear();
		List<OSSFileMap> fileMaps = OSSFileMap.findAll(OSSFileMap.class);
		Collections.sort(fileMaps,descOrder);
		for (OSSFileMap map : fileMaps) {
			// Records with a size of zero or less are left out.
			if(map.getFile_size()>0){
				FileInfoEx info = new FileInfoEx();
				info.setNickname(map.getSender_name());
				info.setFilePath(map.getLocal_path());
				info.setWebPath(map.getOss_path());
				info.setSendtype(map.getType());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd " + "HH:mm:ss");
				// upload_time is read as epoch milliseconds and formatted with the pattern above
				// in the device's default time zone.
				info.setUpload_time(sdf.format(new Date(map.getUpload_time())));
				info.setFileName(map.getFile_name());
				info.setFileSize(map.getFile_size());
				lastFilesInfoList.add(info);
			}
		}
		// setListener creates the adapter, and onCreate runs it before any load, so the adapter
		// normally exists here. The null check only skips the refresh.
		if(filesAdapter!=null){
			filesAdapter.setFilesList(lastFilesInfoList);
			filesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Recursively collects regular files under rootFolder into fileList. A subdirectory whose
	 * absolute path contains ".thumnail" is not entered, so nothing beneath it is collected.
	 */
	private void getFiles(ArrayList<File> fileList, String rootFolder) {
		File[] files = new File(rootFolder).listFiles();
		File file;
		for (int index = 0; index < files.length; index++) {
			file = files[index];
			if ((file.isFile()))
				fileList.add(file);
			else if (!file.getAbsolutePath().contains(".thumnail"))
				getFiles(fileList, file.getAbsolutePath());
		}
	}

	protected void findView() {
		localFiles = (Button) findViewById(R.id.files_local);
		lastFiles = (Button) findViewById(R.id.files_last);
		backBtn = (ImageButton) findViewById(R.id.button_title_left);
		fileList = (ListView) findViewById(R.id.list_files_last);
		mSendFileBtn = (Button) findViewById(R.id.send_btn);
		selFilesSizeTx = (TextView) findViewById(R.id.file_tips);
		contentLayout = (LinearLayout) findViewById(R.id.file_content_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_lay);
		emptyText = (TextView) findViewById(R.id.emptytxt);
	}

	protected void getExras() {
		single_choose = getIntent().getBooleanExtra("single_choose", false);
	}

	protected void setListener() {
		localFiles.setSelected(false);
		lastFiles.setSelected(true);
		fileList.setEmptyView(emptyText);
		// A zero count keeps the send button disabled until something is checked.
		setFileInfo(0, 0l);
		if (filesAdapter == null) {
			filesAdapter = new FileManagerAdapter(this);
			filesAdapter.setCheckChangeListener(selImgListener);
			filesAdapter.setOnListItemClickListener(itemClick);
			filesAdapter.setsingle_choose(single_choose);
		}
		fileList.setAdapter(filesAdapter);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		localFiles.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The selected state guards each tab, so tapping the tab already showing does
				// nothing instead of rebuilding the content.
				if (!view.isSelected()) {
					view.setSelected(true);
					lastFiles.setSelected(false);
					chooseLocalFiles();
				}
			}
		});
		lastFiles.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!view.isSelected()) {
					view.setSelected(true);
					localFiles.setSelected(false);
					chooseLastFiles();
				}
			}
		});
		mSendFileBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenSendFileBtnClick();
			}
		});
	}

	private void doWhenSendFileBtnClick() {
		Intent intent = new Intent();
		// HashSet is Serializable, so the whole set travels as one extra.
		intent.putExtra("sendSelectedFiles", this.mSelectedFiles);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * A row tap toggles the item at the position stored in the view's R.id.index tag. In
	 * single-choice mode this is the only way the selection changes.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tagObj = v.getTag(R.id.index);
			if(tagObj!=null){
				int position = (Integer) tagObj;
				FileInfoEx fileInfoEx = lastFilesInfoList.get(position);
				checkStatusChangeItem(position,!fileInfoEx.isChecked());
			}
		}
	};
	private OnCheckedChangeListener selImgListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checkbox changes are ignored in single-choice mode. Otherwise the position comes
			// from the R.id.TAG tag.
			if(!single_choose) {
				int position = (Integer) buttonView.getTag(R.id.TAG);
				checkStatusChangeItem(position,isChecked);
			}
		}

	};

	/**
	 * In single-choice mode all flags are cleared first, so at most one item stays checked.
	 * Tapping the checked item again passes false, which leaves it unchecked and removes it from
	 * the set. Otherwise the set is emptied before the add, so it holds just the new item.
	 */
	private void checkStatusChangeItem(int position, boolean isChecked) {
		// 单选逻辑：当前选中，之前选中的变成未选
		if (this.single_choose) {
			// 1.将之前选中的变成未选
			for (FileInfoEx infoEx : this.lastFilesInfoList) {
				infoEx.setChecked(false);
			}
		}
		FileInfoEx checkedInfo = this.lastFilesInfoList.get(position);
		checkedInfo.setChecked(isChecked);
		filesAdapter.notifyDataSetChanged();
		// Membership and removal rely on FileInfoEx equality and hashing.
		if (isChecked == false && this.mSelectedFiles.contains(checkedInfo)) {
			this.mSelectedFiles.remove(checkedInfo);
		} else {
			if (this.single_choose) {
				this.mSelectedFiles.clear();
			}
			this.mSelectedFiles.add(checkedInfo);
		}
		// 显示文件个数和大小提示
		showFileInfo();
	}

	/**
	 * Totals come from the checked flags in lastFilesInfoList, not from mSelectedFiles. For
	 * example, two checked files of 1024 and 2048 bytes give count 2 and size 3072.
	 */
	private void showFileInfo() {
		long fileSize = 0;
		int count = 0;
		for (FileInfoEx temp : lastFilesInfoList) {
			if (temp.isChecked()) {
				fileSize += temp.getFileSize();
				count++;
			}
		}
		setFileInfo(count, fileSize);
	}

	private void setFileInfo(int count, long fileSize) {
		// 设置发送按钮和标签名称
		mSendFileBtn.setEnabled((count > 0));
		if (single_choose) {
			mSendFileBtn.setText("确定");
		} else {
			// The multi-choice label puts the count into the R.string.file_send format.
			// Single-choice mode uses a fixed confirm label.
			mSendFileBtn.setText(String.format(getResources().getString(R.string.file_send), String.valueOf(count)));
		}
		// 设置文件总大小
		selFilesSizeTx.setText(String.format(getResources().getString(R.string.file_choose_size), new FileTypeUtils().formatFileSize(fileSize)));
	}

	private void chooseLocalFiles() {
		// The content area is replaced by the decor view of the embedded picker, which is started
		// under the id "one" with the same single_choose flag. This activity's bottom bar stays
		// hidden while the picker shows.
		contentLayout.removeAllViews();
		Intent intent = new Intent(this, RongFileManagerActivityEx.class);
		intent.putExtra("single_choose", single_choose);
		Window w = getLocalActivityManager().startActivity("one", intent);
		View v = w.getDecorView();
		contentLayout.addView(v);
		bottomLayout.setVisibility(View.GONE);
	}

	private void chooseLastFiles() {

		// Puts the list and its empty view back into the content area and shows the bottom bar
		// again.
		contentLayout.removeAllViews();
		contentLayout.addView(fileList);
		contentLayout.addView(emptyText);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying data replaces the selection with its "selectedFiles" set. The
		// activity then finishes at once with that set as its result, without checking requestCode
		// or resultCode.
		if (data != null) {
			this.mSelectedFiles = (HashSet<FileInfoEx>) data.getSerializableExtra("selectedFiles");
			doWhenSendFileBtnClick();
		}
	}

	/**
	 * Reverses the natural order by upload_time. For lhs 100 and rhs 200, lh is 200 and rh is 100,
	 * which returns 1, so the 200 record sorts first.
	 */
	private Comparator<OSSFileMap> descOrder = new Comparator<OSSFileMap>() {
		@Override
		public int compare(OSSFileMap lhs, OSSFileMap rhs) {
			long lh = rhs.getUpload_time();
			long rh = lhs.getUpload_time();
			if (lh > rh) return 1;
			if (lh == rh) return 0;
			return -1;
		}
	};
}
