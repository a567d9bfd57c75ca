/*
 * Lists the current user's upload records, read from the local upload database, and keeps the rows
 * current through "event_upload_file" events that carry UploadFileData. Rows, the empty layout and
 * the title line are switched between two states, depending on whether any records exist. "清空列表"
 * deletes all local records, but only if no upload looks in progress and the user confirms in a
 * dialog. Server files are not touched. The database client is closed in onDestroy.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.UploadFileDBClient;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.ding_cloud_disk.adapter.SendRecordRvAdapter;
import org.lanvavo.dingwork.ding_cloud_disk.service.UploadFileData;

import rx.functions.Action1;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CloudDiskSendRecordActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton button_title_left;

	private Button button_title_right;

	private TextView text_title;

	private ImageView title_bottom_line;

	private FrameLayout title;

	private RecyclerView sendRecordRv;

	/**
	 * This placeholder is replaced in initData by the database result, which may be null.
	 */
	private List<UploadFileData> datas = new ArrayList<>();

	private SendRecordRvAdapter sendRecordRvAdapter;
	private LinearLayout empty_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views used right after super.onCreate are assigned only in findView, so the layout
		// must be set first.
		setContentView(R.layout.activity_cloud_disk_send_record);
		super.onCreate(savedInstanceState);
		text_title.setText("传输列表");
		button_title_right.setText("清空列表");
		title_bottom_line.setVisibility(View.GONE);

		initData();

	}

	private void initData() {
		// The subscription is registered before the adapter exists. Events that arrive while
		// sendRecordRvAdapter is null, including every event when there were no records, are
		// dropped.
		mRxManager.on("event_upload_file", new Action1<Object>() {
			@Override
			public void call(Object o) {
				if (o instanceof UploadFileData){
					UploadFileData uploadFileChange = (UploadFileData) o;
					if (sendRecordRvAdapter != null){
						sendRecordRvAdapter.update(uploadFileChange);
					}
				}
			}
		});
		// The client is obtained for the current user id, and select filters by the same id.
		UploadFileDBClient cacheFileUtils = UploadFileDBClient.get(mContext,getCurrentUser().getId());
		List<UploadFileData> selectData = cacheFileUtils.select(getCurrentUser().getId());
		// datas becomes the same list object the adapter is built with below, which lets the clear
		// handler empty the shown rows through datas.
		datas = selectData;
		// With a null or empty result no adapter is created, so the clear button does nothing and
		// the empty layout stays shown.
		if (datas != null && datas.size() != 0){
			title_bottom_line.setVisibility(View.GONE);
			empty_layout.setVisibility(View.GONE);
			sendRecordRv.setVisibility(View.VISIBLE);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			sendRecordRv.setLayoutManager(layoutManager);
			sendRecordRvAdapter = new SendRecordRvAdapter(this, datas);
			sendRecordRv.setAdapter(sendRecordRvAdapter);
		} else {
			title_bottom_line.setVisibility(View.VISIBLE);
			empty_layout.setVisibility(View.VISIBLE);
			sendRecordRv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton)findViewById(R.id.button_title_left);
		button_title_right = (Button)findViewById(R.id.button_title_right);
		text_title = (TextView)findViewById(R.id.text_title);
		title_bottom_line = (ImageView)findViewById(R.id.title_bottom_line);
		title = (FrameLayout)findViewById(R.id.title);
		sendRecordRv = (RecyclerView)findViewById(R.id.sendRecordRv);
		empty_layout = (LinearLayout)findViewById(R.id.empty_layout);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
		button_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.button_title_left:
				finish();
				break;
			case R.id.button_title_right:
				//清空列表(只是清空本地的数据库，未删除服务器的上传文件)
				if (sendRecordRvAdapter != null){
					//判断是否有正在上传中的，如果有，则不允许删除
					List<UploadFileData> allDatas = sendRecordRvAdapter.getmDatas();
					// The adapter's current list is checked rather than datas, so the check sees
					// the rows as the adapter holds them.
					if (allDatas == null || allDatas.size() <=0 ){
						ToastUtil.showToast(this,"没有数据可清空");
						return;
					}
					for (int i = 0; i < allDatas.size(); i++) {
						UploadFileData uploadFileData = allDatas.get(i);
						// A record blocks clearing when it has neither failed nor succeeded and
						// its progress is nonzero. For example, isFailure 0, isSuccess 0 and
						// progress 40 blocks, while an unfinished record with progress 0 does not.
						if (uploadFileData.isFailure == 0 && uploadFileData.isSuccess == 0 && 0 != uploadFileData.progress){
							ToastUtil.showToast(this,"当前暂不可清空列表");
							return;//当前暂不可清空列表
						}
					}
					CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(this, null);
					cloudDiskWarnDialog.setContent("清空列表并不会删除文件，是否清空");
					cloudDiskWarnDialog.setConfirmText("清空");
					cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
						@Override
						public void dialogClickConfirmListener() {
							// deleteAll removes every record in this user's client; the on-screen
							// list is cleared only when it reports success.
							boolean del = UploadFileDBClient.get(mContext,getCurrentUser().getId()).deleteAll();
							if (del){
								ToastUtil.showToast(CloudDiskSendRecordActivity.this.mContext,"清空成功");
								// datas is the list the adapter was built with, so clearing it and
								// notifying empties the rows without a new adapter.
								if (datas != null){
									datas.clear();
									sendRecordRvAdapter.notifyDataSetChanged();
								}
								// These three lines repeat the empty state from initData.
								title_bottom_line.setVisibility(View.VISIBLE);
								empty_layout.setVisibility(View.VISIBLE);
								sendRecordRv.setVisibility(View.GONE);

							} else {
								ToastUtil.showToast(CloudDiskSendRecordActivity.this.mContext,"清空失败");
							}
						}

						@Override
						public void dialogClickCloseListener() {

						}
					});

				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The database client is closed before super.onDestroy, while the current user is still
		// read the same way as when it was opened.
		UploadFileDBClient.get(mContext,getCurrentUser().getId()).closeDB();
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult data) {

	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
