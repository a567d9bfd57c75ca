/*
 * Creates a folder, either on the server or in the local file system. The "folderPath" extra picks
 * the mode: if it is empty or missing, submit sends request 488 under the "folderId" parent.
 * Otherwise it makes a directory named by the input under that path. The name is trimmed, must not
 * be empty, and the field takes at most 20 characters. Both modes report success with RESULT_OK
 * and close the screen. Request 488 also drives the "正在新建" progress dialog through
 * callBeforeDataBack and callAfterDataBack.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CreateNewFolderActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton button_title_left;

	private Button button_title_right;

	private TextView text_title;

	private ImageView title_bottom_line;

	private FrameLayout title;

	private EditText createNewFolderEt;
	/**
	 * These defaults are overwritten in getExras; getStringExtra yields null for any missing
	 * extra, so a missing "folderPath" selects server creation.
	 */
	String folderId = "0";
	String diskType = "0";
	String diskId = "";
	String folderPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_create_new_folder);
		super.onCreate(savedInstanceState);
		text_title.setText("新建文件夹");
		button_title_right.setText("保存");
		title_bottom_line.setVisibility(View.GONE);

		// LengthFilter caps the typed or pasted name at 20 characters before trimming.
		createNewFolderEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		// The keyboard is requested once after 500 ms, so that it opens after the screen is laid
		// out. Cancelling inside run ends the timer thread, and the call runs on that thread
		// rather than the UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				UIUtils.showInputMethod(mContext);
				timer.cancel();
			}
		}, 500);

	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton)findViewById(R.id.button_title_left);
		button_title_right = (Button)findViewById(R.id.button_title_right);
		text_title = (TextView)findViewById(R.id.text_title);
		title_bottom_line = (ImageView)findViewById(R.id.title_bottom_line);
		title = (FrameLayout)findViewById(R.id.title);
		createNewFolderEt = (EditText)findViewById(R.id.createNewFolderEt);
	}

	@Override
	protected void getExras() {
		folderId = mIntent.getStringExtra("folderId");
		diskType = mIntent.getStringExtra("diskType");
		diskId = mIntent.getStringExtra("diskId");
		folderPath = mIntent.getStringExtra("folderPath");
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
				//创建文件夹
				submit();
				break;
		}
	}

	/**
	 * 创建文件夹
	 */
	private void submit() {
		// Trimming rejects whitespace-only names, and it strips edges from the name sent to the
		// server or used as the directory name.
		String trim = createNewFolderEt.getText().toString().trim();
		if (TextUtils.isEmpty(trim)){
			ToastUtil.showToast(this,"文件夹名不得为空");
			return;
		}
		if (TextUtils.isEmpty(folderPath)){
			createNewFolder(trim);
		} else {
			createLocalNewFolder(trim);
		}
	}

	/**
	 * 本地路径创建文件夹
	 */
	private void createLocalNewFolder(String trim) {
		// The trimmed input is appended unchanged, so a name containing "/" makes a nested path,
		// and mkdirs then creates each missing level.
		String path = folderPath + "/" + trim;
		File file = new File(path);
		// An existing directory gives the duplicate-name message. An existing regular file with
		// that name makes mkdirs return false, which gives the retry message.
		if (file.exists() && file.isDirectory()){
			ToastUtil.showToast(mContext,"创建失败：已有相同名字文件夹");
		} else {
			boolean mkdirs = file.mkdirs();
			if (mkdirs){
				ToastUtil.showToast(mContext,"保存成功");
				// An empty result intent tells the caller that creation succeeded, without passing
				// data back.
				setResult(RESULT_OK,new Intent());
				finish();
			} else {
				ToastUtil.showToast(mContext,"保存失败，请重试");
			}
		}
	}

	/**
	 * 服务器创建新文件夹
	 */
	private void createNewFolder(String trim) {
		HashMap<String,String> map = new HashMap<>();
		map.put("user_id",getCurrentUser().getId());
		// The trimmed name is sent as both objectkey and name, with size "0" and type "1", under
		// parent_id folderId.
		map.put("objectkey",trim);
		map.put("size","0");
		map.put("type","1");
		map.put("parent_id",folderId);
		map.put("name",trim);
		map.put("disk_type",diskType);
		map.put("disk_id",diskId);
		map.put("content","新建文件夹：" + trim);
		getDataFromServer(new HttpRequest(488,"https://pan.example/app/dingpan/add",map) {

			@Override
			public BaseResult parse(JSONObject obj) throws DataParseException {
				return new BaseResult(obj);
			}
		});
	}

	@Override
	public void callBackForServerData(HttpRequest request, String data) {
		if (request.getId() == 488) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				int errcode = jsonObject.getInt("errcode");
				// Only errcode 0 counts as success. Otherwise the server's "msg" is shown, or the
				// generic message if "msg" is absent.
				if (errcode == 0 ){
					log_i("----------------------------新建文件夹成功");
					ToastUtil.showToast(this,"保存成功");
					setResult(RESULT_OK,new Intent());
					finish();
				} else {
					ToastUtil.showToast(this,jsonObject.isNull("msg") ? "保存失败，请重试" : jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A response that is not valid JSON, or that lacks errcode, shows the generic
				// failure and keeps the screen open for a retry.
				ToastUtil.showToast(this,"保存失败，请重试");
			}

		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		if (request.getId() == 488) {
			showProgressDialog("正在新建");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == 488) {
			cancelProgressDialog();
		}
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
