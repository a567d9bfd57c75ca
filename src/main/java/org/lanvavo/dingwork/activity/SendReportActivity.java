/*
 * Screen for composing a work report from text, up to four pictures and a non-empty list of
 * recipients. The text can be typed, restored from a draft or dictated. Recipients are edited in
 * member screens that return the whole list under CC_RESULT, and picked pictures are turned into
 * file paths, compressed unless the original was chosen, and appended to mPics. send() does not
 * wait for the server: it stores a NewWorkParam and a WorkSendingInfo under one timestamp, inserts
 * a sending row into the local work database, broadcasts it and finishes. A direct path also
 * exists, where callbacks for request 9 collect uploaded image info and sendreport() posts request
 * 227, whose success broadcasts the Report and finishes after a dialog.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirobex.photo.PhotosActivity;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.AvatarAddAdapter;
import org.lanvavo.dingwork.adapter.PictureAdapter2;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.dialog.DxTextDialog;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.speechutil.JsonParser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * One onClick switch handles every view click routed here, dispatching on the view id.
 */
public class SendReportActivity extends BaseActivity implements OnClickListener {

	public SendReportActivity() {
		super();
	}

	private Button back;
	private Button right;
	private TextView title;

	// cc
	private Group groupinfo;
	/**
	 * Sent with the report and to NewWorkParam; getExras defaults it to "3", and dealWithFinish
	 * returns RESULT_OK only for "4" or "5".
	 */
	private String entry;
	private TextView report_num;
	private AvatarAddAdapter mccadapter;
	/**
	 * Report recipients shown by mccadapter; in send(), entries with is_added equal to 100 are
	 * handled as phone contacts, the rest by client id.
	 */
	private ArrayList<SimpleUser> ccuserList;
	private RecyclerView report_users;

	private EditText contentedit;
	private ImageView helpimg;
	private String reportuid;
	private String workgroup_id;
	/**
	 * Together with fromgroup, on a first launch this makes onCreate pre-fill the recipients with
	 * the group's admins.
	 */
	private boolean fromchat = false;
	private boolean fromgroup = false;

	private ImageView addpicimg;
	private PictureAdapter2 mAdapter;
	public RecyclerView picRecyclerView;
	public View picRecyclerViewLayout;
	private final static String IMAGE_TYPE = ".jpg";
	private DDPopupMenu mPopupMenu;
	/**
	 * Path of the most recently added picture after optional compression; it is kept across
	 * recreation through the saved state.
	 */
	private String tempPath;
	/**
	 * Request codes matched in onActivityResult; CC_RESULT is shared by the member picker and the
	 * recipient editor.
	 */
	final int albumRequestCode = 1;
	final int cameraRequestCode = 2;
	final int CC_RESULT = 10;

	private String imagePathByCamera;// 相机拍照后图片的地址
	/**
	 * Local paths of attached pictures, at most four through the add button; mAdapter is built on
	 * this same list object, so every change is followed by a notifyItem call in fill_piclist.
	 */
	private ArrayList<String> mPics;
	/**
	 * Image info returned by request 9, one entry per uploaded picture, later sent by sendreport
	 * as images[i].
	 */
	private ArrayList<UpImages> mUpPics;

	private int reportId;
	/**
	 * Success dialog; while it is non-null, the back key closes it and finishes with RESULT_OK
	 * without waiting for runnable2.
	 */
	private AlertDialog dlg;
	private String contentstr;
	/**
	 * Index of the picture being uploaded; reset to 0 by the send button and advanced in the
	 * request 9 callback.
	 */
	private int sendindex;

	// 聊天部分
	private int chat_type;
	private String chat_targetId;

	private Handler mHandler;

	/**
	 * Set by the "from_widget" extra; checkfinish uses it to open FirstPageActivity when this
	 * screen closes.
	 */
	private boolean from_widget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; contentedit and the other views are used right
		// after super returns, so they must already be bound by then.
		setContentView(R.layout.activity_report);
		super.onCreate(savedInstanceState);

		// Setup stops when checkLoginStatus returns true; the code below needs a current user.
		if (checkLoginStatus())
			return;

		initRecognizer();

		// getExras leaves the list null when no "ccuserList" extra was passed.
		if (ccuserList == null) {
			ccuserList = new ArrayList<SimpleUser>();
		}

		// Reads back what onSaveInstanceState wrote, so a recreation keeps the text, the pictures,
		// the recipients and the HTTP session cookie.
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState
					.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			contentstr = savedInstanceState.getString("contentstr");
			log_w("onCreate  imagePathByCamera = " + imagePathByCamera);

			if (!isNull(contentstr)) {
				contentedit.setText(contentstr);
			}

			mPics = savedInstanceState.getStringArrayList("mPics");
			if (mPics != null && mPics.size() > 0) {
				// mAdapter is still null here, so this call creates the adapter over the restored
				// list rather than notifying an insert.
				fill_piclist(true, mPics.size() - 1);
			}

			String sessionID = savedInstanceState.getString("sessionID");
			if (!isNull(sessionID)) {
				HttpUtil.cookie = sessionID;
			}

			ccuserList = savedInstanceState
					.getParcelableArrayList("ccuserList");
			// 空列表不会被保存，恢复时补一个空列表
			if (ccuserList == null) {
				ccuserList = new ArrayList<SimpleUser>();
			}
		}

		// Only on a first launch, so restored recipients do not get the admins added a second
		// time.
		if (fromchat && fromgroup && savedInstanceState == null) {
			// 查找群组里面的管理员
			String myselfuid = getCurrentUser().getId();
			AllUserDBClient dbc = AllUserDBClient.get(mappContext, myselfuid);
			ArrayList<SimpleUser> userlist = dbc.getGroupUers_s(myselfuid,
					workgroup_id);
			if (userlist != null && userlist.size() > 0) {
				for (SimpleUser suser : userlist) {

					// Keeps users whose admin flag is positive, skipping the current user.
					if (suser.getadmin_flag() > 0
							&& !myselfuid.equals(suser.getClient_id())) {
						ccuserList.add(suser);
					}
				}
			}
		}
		setccgridview();

		// 取上次输入没有发送出去的历史
		String lastedit = PreferenceUtil.getString2(getApplicationContext(),
				"lastsendreport_txt");
		// A saved draft overwrites any text restored from the bundle, and the cursor is placed at
		// its end.
		if (!isNull(lastedit)) {
			contentedit.setText(lastedit);
			contentedit.requestFocus();
			contentedit.setSelection(lastedit.length());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log_w("onSaveInstanceState  imagePathByCamera = " + imagePathByCamera);
		if (!isNull(imagePathByCamera)) {
			outState.putString("imagePathByCamera", imagePathByCamera);
		}

		if (!isNull(tempPath)) {
			outState.putString("tempPath", tempPath);
		}

		// The text is read from the editor at save time. Empty picture and recipient lists are not
		// written, which is why onCreate turns a missing ccuserList back into an empty list.
		contentstr = contentedit.getText().toString();
		outState.putString("contentstr", contentstr);

		if (mPics != null && mPics.size() > 0) {
			outState.putStringArrayList("mPics", mPics);
		}

		if (ccuserList != null && ccuserList.size() > 0) {
			outState.putParcelableArrayList("ccuserList", ccuserList);
		}

		// The session cookie is saved so onCreate can put it back into HttpUtil.cookie after
		// recreation.
		outState.putString("sessionID", HttpUtil.cookie);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {

		// An open popup takes the back key first and only closes.
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
			return true;
		}

		// When started from the widget with no FirstPageActivity in the registry, this finishes
		// the screen and opens FirstPageActivity.
		checkfinish();
		// Back pressed while the success dialog is up finishes at once with RESULT_OK, whatever
		// the entry code; the still-pending runnable2 is removed in onDestroy.
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
			setResult(Activity.RESULT_OK, mIntent);
			finish();
			return true;
		}
		// The key is not consumed here.
		return false;
	}

	/**
	 * Only acts when launched from the widget; if FirstPageActivity is already in
	 * ActivityRegistry, nothing happens.
	 */
	private void checkfinish() {
		if (from_widget) {
			if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
				finish();
				startActivity(new Intent(this, FirstPageActivity.class));
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Removes the delayed finish so runnable2 cannot call dealWithFinish after this activity
		// is destroyed.
		try {
			if (mHandler != null) {
				if (runnable2 != null) {
					mHandler.removeCallbacks(runnable2);
				}
			}
		} catch (Exception e) {

		}

		// The draft is kept only when no send happened; blank text stores an empty draft so
		// onCreate loads nothing.
		if (!bhas_send) {
			String addlastedit = contentedit.getText().toString();
			if (addlastedit != null && !addlastedit.trim().isEmpty()) {
				// 保存这次的历史输入
				PreferenceUtil.putString2(getApplicationContext(),
						"lastsendreport_txt", addlastedit);
			} else {
				PreferenceUtil.putString2(getApplicationContext(),
						"lastsendreport_txt", "");
			}
		}

		// Cleared so a late runnable2 or back key sees no dialog.
		dlg = null;
		super.onDestroy();
	}

	@Override
	protected void findView() {
		back = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		report_users = (RecyclerView) findViewById(R.id.user_recyclerview);
		report_num = (TextView) findViewById(R.id.right_arrow);
		contentedit = (EditText) findViewById(R.id.contentedit);

		addpicimg = (ImageView) findViewById(R.id.addpicimg);
		picRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		picRecyclerViewLayout = (View) findViewById(R.id.id_recyclerview_layout);

		helpimg = (ImageView) findViewById(R.id.helpimg);
	}

	@Override
	protected void getExras() {

		fromchat = mIntent.getBooleanExtra("fromchat", false);
		fromgroup = mIntent.getBooleanExtra("fromgroup", false);
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		// May be null; onCreate replaces null with an empty list.
		ccuserList = mIntent.getParcelableArrayListExtra("ccuserList");
		entry = mIntent.getStringExtra("entry");
		if (isNull(entry))
			entry = "3";

		if (groupinfo != null) {
			// Without groupinfo, workgroup_id stays null and "0" is sent as the group.
			workgroup_id = groupinfo.getGroup_id();
		}

		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");

		from_widget = mIntent.getBooleanExtra("from_widget", false);

	}

	@Override
	protected void setListener() {

		// 固定标题
		title.setText("新建汇报");
		back.setOnClickListener(this);
		right.setOnClickListener(this);

		report_num.setOnClickListener(this);
		addpicimg.setOnClickListener(this);
		helpimg.setOnClickListener(this);

		// scrollViewLayout
		ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollViewLayout);
		// Tap detection on the scroll area: a gesture is a tap when the finger stays within 10 px
		// of the down point on both axes. For example, down at (100,200) and up at (105,208) is a
		// tap, while moving to (100,215) is a drag.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isEventMove = false;
					scrollStartTouchX = (int) ev.getRawX();
					scrollStartTouchY = (int) ev.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (Math.abs((int) ev.getRawX() - scrollStartTouchX) > 10
							|| Math.abs((int) ev.getRawY()
									- scrollStartTouchY) > 10) {
						isEventMove = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!isEventMove) {
						doWithScrollViewClick();
					}
					break;
				}
				// Returning false lets the ScrollView keep handling scrolling.
				return false;
			}
		});
	}

	/**** 处理cc和参数选择操作视图 ****/
	private void setccgridview() {

		// Shows the recipient count as "N人". The adapter is created on the first call, and later
		// calls pass it the current list, because CC_RESULT may have replaced the list object.
		int dsnum = 0;
		if (ccuserList != null) {
			dsnum = ccuserList.size();
		}
		report_num.setText(dsnum + "人");

		ArrayList<SimpleUser> nolistdata = new ArrayList<SimpleUser>();
		nolistdata.clear();

		if (mccadapter == null) {
			mccadapter = new AvatarAddAdapter(this, ccuserList);
			mccadapter.setavatar_size(30);
			mccadapter.setOnItemClickLitener(userItemListener);
			// With the add tile on, the position just after the last avatar is the add button,
			// which userItemListener relies on.
			mccadapter.sethasaddimg(true);
			report_users.setLayoutManager(new LinearLayoutManager(this, 0,
					false));
			report_users.setAdapter(mccadapter);
			report_users.setItemAnimator(new DefaultItemAnimator());
		} else {
			mccadapter.setuserList(ccuserList);
			mccadapter.notifyDataSetChanged();
			// Scrolls to the position after the last avatar, where the add tile sits.
			report_users.scrollToPosition(ccuserList.size());
		}
	}

	/**
	 * Turns picker URIs into file paths: file URIs give their path directly, and other URIs are
	 * looked up through the MediaStore DATA column. Each path then goes to editImage, which
	 * compresses it unless sendOrigin is set.
	 */
	private void dealImages(List<Uri> data, boolean sendOrigin) {
		if (data == null || data.size() == 0)
			return;
		for (Uri uri : data) {
			if (uri.getScheme().startsWith("file")) {
				String tempPath = uri.getEncodedPath();
				editImage(tempPath, sendOrigin);
			} else {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(
						uri,
						filePathColumn,
						null,
						null,
						null);
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Only the first row of the query result is used for each URI.
				cursor.moveToFirst();
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				editImage(picturePath, sendOrigin);
			}
		}
	}

	private int scrollStartTouchX = 0;
	private int scrollStartTouchY = 0;
	private boolean isEventMove = false;

	/**
	 * isadd and index describe the single change just made to mPics, so the adapter animates only
	 * that item; the first call creates the adapter instead.
	 */
	private void fill_piclist(boolean isadd, int index) {
		// 附件
		if (mPics == null || mPics.size() == 0) {
			picRecyclerView.setVisibility(View.GONE);
			picRecyclerViewLayout.setVisibility(View.GONE);
			// The add icon is shown again when no picture is left; this method never hides it.
			addpicimg.setVisibility(View.VISIBLE);
		} else {
			picRecyclerView.setVisibility(View.VISIBLE);
			picRecyclerViewLayout.setVisibility(View.VISIBLE);
		}

		if (mAdapter == null) {
			mAdapter = new PictureAdapter2(this, mPics);
			mAdapter.setOnItemDelLitener(delpiclistener);
			mAdapter.setOnItemDelLitener2(showpiclistener);
			picRecyclerView.setLayoutManager(new LinearLayoutManager(this, 0,
					false));
			picRecyclerView.setAdapter(mAdapter);
			picRecyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			if (isadd) {
				// The new item is always the last one, as addPic passes size - 1.
				mAdapter.notifyItemInserted(index);
				picRecyclerView.smoothScrollToPosition(index);
			} else {
				mAdapter.notifyItemRemoved(index);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_arrow:
			delpersionorchoose();
			break;
		case R.id.addpicimg:
			View view = getWindow().peekDecorView();// 下面的方法用于隐藏输入法
			if (view != null) {
				mInputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
			// 当发送图片数量达到4张提示并不再添加
			if (mPics != null && mPics.size() >= 4) {
				ToastUtil.showToast(mappContext, "只能添加4张图片!");
			} else {
				showPopupMenu();
			}
			break;
		case R.id.button_title_left:
			checkfinish();
			finish();
			break;
		case R.id.helpimg:
			Intent shouceintent = new Intent(mappContext, ShouceActivity.class);
			shouceintent.putExtra("type", 4);
			startActivity(shouceintent);
			break;
		case R.id.button_title_right:
			View view1 = getWindow().peekDecorView();// 下面的方法用于隐藏输入法
			if (view1 != null) {
				mInputMethodManager.hideSoftInputFromWindow(
						view1.getWindowToken(), 0);
			}
			// Starts image counting from the first picture for this send.
			sendindex = 0;
			send();
			break;
		case R.id.voicebtn:
			// 动态获取录音权限
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				// 没有授权，申请权限
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.RECORD_AUDIO }, 101);
			} else {
				if (iatDialog != null) {
					// 设置参数
					iatDialog.setListener(recognizerDialogListener);
					// 显示听写对话框
					iatDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 101) {
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				if (iatDialog != null) {
					// 设置参数
					iatDialog.setListener(recognizerDialogListener);
					// 显示听写对话框
					iatDialog.show();
				}
			} else {
				// Permission Denied
				ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case albumRequestCode:
			album(data);
			break;

		case cameraRequestCode:
			camera();
			break;

		case CC_RESULT:
			// Both the member picker and DelPersionActivity return the complete new recipient list
			// under "add_users", and it replaces the old list.
			ccuserList = data.getParcelableArrayListExtra("add_users");
			setccgridview();
			break;

		case PIC_SEL_REQUEST_CODE:

			boolean sendOrigin = data.getBooleanExtra(// 用户选择的是原图
					"sendOrigin", false);
			List<Uri> datas = data
					.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");

			dealImages(datas, sendOrigin);
			break;

		default:
			break;
		}
	}

	/**
	 * Request code for the PhotosActivity picker started by showPopupMenu.
	 */
	private final int PIC_SEL_REQUEST_CODE = 100;

	/****** UI数据逻辑 ******/
	private void send() {
		// Checks the input, then queues the report locally rather than posting it. It saves a
		// NewWorkParam and its WorkSendingInfo under one timestamp, adds a sending row to the work
		// database, broadcasts it, clears the draft and finishes.
		String content = contentedit.getText().toString();
		if (ccuserList == null || ccuserList.size() == 0) {
			ToastUtil.showToast(mappContext, "请选择汇报对象");
			return;
		}

		if (content == null || content.trim().isEmpty()) {
			ToastUtil.showToast(mappContext, "请输入汇报内容");
			return;
		}
		// A missing user id leaves myuid at 0, and the send stops without a message.
		String myselfuid = getCurrentUser().getId();
		int myuid = 0;
		if (!isNull(myselfuid)) {
			myuid = Integer.parseInt(myselfuid);
		}
		if (myuid == 0)
			return;

		NewWorkParam mparam = new NewWorkParam();
		mparam.setMyuid(myuid);
		mparam.setCategory(7);

		if (chat_type > 0) {
			mparam.setChat_type(chat_type);
			mparam.setChat_targetId(chat_targetId);
		}

		// getExras already defaults entry to "3", so the "1" fallback applies only if entry is
		// null here.
		if (isNull(entry)) {
			mparam.setEntry("1");
		} else {
			mparam.setEntry(entry);
		}

		if (!isNull(workgroup_id)) {
			mparam.setWorkgroup_id(workgroup_id);
		} else {
			mparam.setWorkgroup_id("0");
		}

		mparam.setContent(content);

		// 多张图片路径以a12b@分隔
		String image_str = "";
		// Paths are joined by "a12b@" with no separator after the last one; for example, "/a.jpg"
		// and "/b.jpg" give "/a.jpga12b@/b.jpg".
		if (mPics != null && mPics.size() > 0) {
			int len = mPics.size();
			int ii = 0;
			for (String picur : mPics) {
				image_str += picur;
				if (ii < len - 1)
					image_str += "a12b@";
				ii++;
			}

			mparam.setImages(image_str);
		}

		mparam.setContent(content);

		reportuid = "";
		String ccjsonstr = "";
		String do_phones = "";
		// The JSON snapshot of all recipients is stored in WorkSendingInfo.
		ccjsonstr = changeArrayDateToJson(ccuserList);
		for (SimpleUser u : ccuserList) {
			// Entries with is_added 100 go into do_phones as "name|mobile|charindex", with the
			// mobile used as the name when the nickname is empty; everyone else goes into touids
			// by client id.
			if (u.getis_added() == 100) {
				String name = u.getuser_nickname();
				if (isNull(name)) {
					name = u.getmobile();
				}
				do_phones += name + "|" + u.getmobile() + "|"
						+ u.getCharindex()
						+ ",";
			} else {
				reportuid += u.getClient_id() + ",";
			}
		}
		// Drops the trailing comma, so "5,8," becomes "5,8".
		if (reportuid.endsWith(",")) {
			int i = reportuid.length();
			reportuid = reportuid.substring(0, i - 1);
		}

		mparam.setTouids(reportuid);

		if (do_phones.endsWith(",")) {
			do_phones = do_phones.substring(0, do_phones.length() - 1);
		}

		if (do_phones.length() == 0) {
			mparam.setDo_phones("");
		} else {
			mparam.setDo_phones(do_phones);
		}

		// The same millisecond value goes to NewWorkParam, WorkSendingInfo and the WorkList row,
		// linking the three records.
		long allsend_longtime = System.currentTimeMillis();
		mparam.setLocal_create_time(allsend_longtime);
		mparam.setStopped(0);
		mparam.save();

		// 还是把抄送数据给保存一份本地
		WorkSendingInfo sendingdata = new WorkSendingInfo();
		sendingdata.setLocal_create_time(allsend_longtime);

		// The sending info is saved only when it holds pictures or recipient JSON.
		boolean bhasdbdata = false;
		if (!isNull(image_str)) {
			bhasdbdata = true;
			sendingdata.setLocalpath(image_str);
		}
		if (!isNull(ccjsonstr)) {
			bhasdbdata = true;
			sendingdata.setCcUsers(ccjsonstr);
		}

		if (bhasdbdata) {
			sendingdata.save();
		}

		DingBackgroundNetter.getInstance().addNetRequest();

		// 构造可以用于动态加入显示的列表数据
		String showcreate_longtime = BaseUtil
				.TransLongTimeAndDate(allsend_longtime);
		ArrayList<WorkList> sends = new ArrayList<WorkList>(1);
		// The row shows the first recipient and the recipient count; the earlier check guarantees
		// the list is non-empty.
		WorkList twork = new WorkList(mparam, getCurrentUser(),
				ccuserList.get(0), ccuserList.size(),
				showcreate_longtime, allsend_longtime, 0, "");

		sends.add(twork);

		// 以这个worklist数据为本地加入一份发送中的数据
		WorkDBClient.get(mappContext, myselfuid).insert_sending(sends, myselfuid);

		// 以广播的机制发出这份数据
		sendnewwork_broadcast(sends);

		// Marks the send so onDestroy does not store the text as a draft again.
		bhas_send = true;

		PreferenceUtil.putString2(getApplicationContext(), "lastsendreport_txt",
				"");

		// Passes the comma-joined client ids of the non-phone recipients.
		getApplicationContext().save_work_chang_db(reportuid);
		finish();
	}

	// 以广播的机制发出这份发送中数据
	private void sendnewwork_broadcast(ArrayList<WorkList> sends) {
		Intent refreshIntent = new Intent();
		// Carries the queued WorkList rows to local receivers under "sendwork".
		refreshIntent.setAction("org.lanvavo.dingwork.newworksend");
		refreshIntent.putExtra("sendwork", sends);
		LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
	}

	/**
	 * Posts the report directly as request 227. Unlike send(), every recipient's client id goes
	 * into workreport_uids, and pictures from mUpPics go as images[0], images[1] and so on.
	 */
	private void sendreport() {

		String content = contentedit.getText().toString();

		String url = addSysWebService("system_service.php?action=add_workreport");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());

		if (!isNull(workgroup_id)) {
			map.put("workgroup_id", workgroup_id);
		} else {
			map.put("workgroup_id", "0");
		}

		if (isNull(content)) {
			map.put("content", "");
		} else {
			map.put("content", content);
		}

		// 处理cc信息
		map.put("entry", entry);

		reportuid = "";
		for (SimpleUser u : ccuserList) {
			reportuid += u.getClient_id() + ",";
		}
		if (reportuid.endsWith(",")) {
			int i = reportuid.length();
			reportuid = reportuid.substring(0, i - 1);
		}

		map.put("workreport_uids", reportuid);

		if (mUpPics != null && mUpPics.size() > 0) {
			int index = 0;
			for (UpImages tmp : mUpPics) {
				String valued = tmp.getimgurl() + "|" + tmp.getimgurlbig()
						+ "|"
						+ tmp.getwidth() + "|"
						+ tmp.getheight();
				// Each value is "url|bigurl|width|height"; for example, the second upload becomes
				// key "images[1]".
				map.put("images[" + index + "]", valued);
				index++;
			}
		}

		HttpRequest request = new HttpRequest(227, url, map) {

			@Override
			public Object parse(JSONObject obj) throws DataParseException {
				return new MResult<Report>(obj) {

					@Override
					public Report parse(JSONObject o) throws DataParseException {
						return new Report(o);
					}

				};
			}
		};

		// 尝试次数设小些
		request.setTryTimes(2);

		// Responses arrive in callBeforeDataBack, then callBackForServerSucess or
		// callBackForServerFailed, then callAfterDataBack, all matched by request id.
		getDataFromServer(request);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

		switch (request.getId()) {
		case 227:
			MResult<Report> mresult = (MResult<Report>) result;
			// Only the first returned Report is used; its id and recipient data are passed on to
			// the application context.
			Report report = mresult.getObjects().get(0);
			sendbroadcast(report);
			sendReportToChatBroadCast(report);
			// Stored in mIntent, so it goes back to the caller whenever RESULT_OK is set with
			// mIntent.
			mIntent.putExtra("retReport", report);
			reportId = report.getId();

			getApplicationContext().add_report_after(report.id,
					report.getAdd_workmate_uids(),
					report.getWorkreport_phone_usernames());

			// New users see a one-time text dialog, tracked by the preference
			// "action.create_report", and the screen finishes when it is cancelled; everyone else
			// gets the self-closing success dialog.
			if (getCurrentUser().isNewUser()
					&& !PreferenceUtil.getBoolean2(this, "action.create_report")) {
				String content = "恭喜您！“汇报”新建成功啦可以在【工作】页中的“关注”里查看哦！！！";
				showTextDialog(content, "action.create_report");
				setTextLister(new DxTextDialog.OnCancelBtnClickListener() {
					@Override
					public void onCancel() {
						dealWithFinish();
					}
				});
			} else {
				success_dialog("发送成功");
			}
			break;
		case 9:
			// 得到新的发送图片地址
			MResult<UpImages> mresult1 = (MResult<UpImages>) result;
			// Appends the uploaded picture's server info to mUpPics, creating the list on first
			// use.
			UpImages uinfo = mresult1.getObjects().get(0);
			if (mUpPics == null) {
				mUpPics = new ArrayList<UpImages>();
			}
			mUpPics.add(uinfo);

			// While mPics has more entries than sendindex, send() runs again; otherwise
			// sendreport() posts the report. For example, with two pictures the first callback
			// gives 1, which is less than 2, and the second gives 2, which leads to sendreport.
			sendindex = sendindex + 1;
			if (mPics.size() > sendindex) {
				send();
			} else {
				sendreport();
			}

			break;
		default:
			break;
		}
	}

	protected void dealWithFinish() {

		// Only entries "4" and "5" receive RESULT_OK together with mIntent; other entries finish
		// without setting a result here.
		if (entry.equals("4") || entry.equals("5")) {
			setResult(Activity.RESULT_OK, mIntent);
		}
		finish();
		rightInLeftOut();
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 227:
			// Both requests only show the server's message, and the screen stays open so the user
			// can retry.
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		case 9:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 227:
			// A progress dialog is shown from request start until callAfterDataBack cancels it.
			showProgressDialog("请稍后");
			break;
		case 9:
			showProgressDialog("正在上传...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 227:
			cancelProgressDialog();
			break;
		case 9:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	private void sendbroadcast(Report report) {
		Intent refreshIntent = new Intent();
		// Two broadcasts carry the same Report under "sendreport" with different actions, so
		// separate local receivers can react.
		refreshIntent.setAction("org.lanvavo.dingwork.SendReport");
		refreshIntent.putExtra("sendreport", report);
		LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
	}

	private void sendReportToChatBroadCast(Report report) {
		Intent refreshIntent = new Intent();
		refreshIntent.setAction("org.lanvavo.dingwork.newreportsend");
		refreshIntent.putExtra("sendreport", report);
		LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
	}

	private void success_dialog(String msg) {

		// The dialog cannot be closed by touching outside it; it closes through runnable2 after
		// 2000 ms or through the back key.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);

		TextView btnTitle = (TextView) window.findViewById(R.id.title);
		btnTitle.setText(msg);

		// Kept in a field so onDestroy can remove runnable2.
		mHandler = new Handler();
		mHandler.postDelayed(runnable2, 2000);
	}

	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			// The dialog may already be gone if the back key was pressed first.
			if (dlg != null) {
				dlg.dismiss();
				dlg = null;
			}
			dealWithFinish();
		}
	};

	private boolean bhas_send;
	private AvatarAddAdapter.OnItemClickLitener userItemListener = new AvatarAddAdapter.OnItemClickLitener() {
		@Override
		public void onItemClick(View view, final int position) {
			int nowdnum = 0;
			if (ccuserList != null) {
				nowdnum = ccuserList.size();
			}
			// With 3 recipients the avatars sit at positions 0 to 2 and position 3 is the add
			// tile, which opens the member picker; tapping any avatar opens the recipient editor.
			if (position == nowdnum) {
				// 选择汇报对象
				Intent userIntent = new Intent(mappContext,
						SelMemberFragmentActivity.class);

				// Passes the current selection and list type 2, and filters out the current user.
				userIntent.putExtra("list_type", 2);
				userIntent.putExtra("groupinfo", groupinfo);
				userIntent.putExtra("userselList", ccuserList);
				ArrayList<String> filterUidList = new ArrayList<String>(1);
				filterUidList.add(getCurrentUser().getId());// 去掉自己，不能选择自己
				userIntent.putStringArrayListExtra("filterUidList",
						filterUidList);
				startActivityForResult(userIntent, CC_RESULT);
				return;
			}

			delpersionorchoose();
		}

		@Override
		public void onItemLongClick(View view, final int position) {

		}

	};

	/**
	 * Does nothing when there are no recipients; otherwise it opens the editor, whose result also
	 * arrives as CC_RESULT.
	 */
	private void delpersionorchoose() {
		if (ccuserList != null && ccuserList.size() != 0) {
			Intent ddIntent = new Intent(mappContext, DelPersionActivity.class);
			ddIntent.putExtra("userselList", ccuserList);
			ddIntent.putExtra("canedit_persion", true);
			ddIntent.putExtra("titlestr", "汇报对象");
			startActivityForResult(ddIntent, CC_RESULT);
		}
	}

	private View.OnClickListener delpiclistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each item's tag is its file path; the first equal entry is removed, so with
			// duplicate paths the earliest one goes.
			String portrait = (String) v.getTag();
			boolean find = false;
			// 先判断是那个item的
			int index = 0;
			for (final String tmp_path : mPics) {
				if (tmp_path.equals(portrait)) {
					find = true;
					break;
				}
				index++;
			}
			if (find) {
				mPics.remove(index);
				fill_piclist(false, index);
			}
		}
	};

	private View.OnClickListener showpiclistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPics == null || mPics.size() == 0) {
				return;
			}

			String purl = (String) v.getTag();
			int index = 0;
			boolean find = false;
			for (String tmpurl : mPics) {
				if (tmpurl.equals(purl)) {
					find = true;
					break;
				}
				index++;
			}
			if (find) {
				ArrayList lists = new ArrayList();
				lists = new ArrayList();

				ArrayList<ImageView> zViews = mAdapter.getAllView();
				int i = 0;
				for (String zi : mPics) {
					ImageView iView = zViews.get(i);
					lists.add(getImageInfos(iView, "file://" + zi, ""));
					i++;
				}
				startToShowPicAnimationActivity(index, lists, false);
			}
		}
	};

	private void showPopupMenu() {
		// 调用我的图片选择器
		Intent picIntent = new Intent(mappContext, PhotosActivity.class);
		// Allows only the remaining slots; for example, one attached picture gives maxselnum 3.
		picIntent.putExtra(
				"maxselnum",
				4 - (mPics != null ? mPics.size() : 0));
		startActivityForResult(picIntent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	private void gotoalbum() {
		Intent imagebucket = new Intent(mappContext, ImageSelActivity.class);
		// Same remaining-slot limit, with the result arriving under albumRequestCode.
		imagebucket.putExtra("maxnum", 4 - (mPics != null ? mPics.size() : 0));
		startActivityForResult(imagebucket, albumRequestCode);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	/**
	 * 相机拍摄
	 */
	private void camera() {
		log_w("camera  imagePathByCamera = " + imagePathByCamera);
		// Uses imagePathByCamera and falls back to the path stored under "approve_camear_path".
		if (!isNull(imagePathByCamera)) {
			editImage(imagePathByCamera, 3);
		} else {
			// 取保存的拍照路径
			String cameraPath = PreferenceUtil.getString2(mappContext, "approve_camear_path");
			if (!isNull(cameraPath)) {
				editImage(cameraPath, 3);
			}
		}
	}

	// 相册选取
	private void album(Intent data) {
		if (data == null)
			return;
		// Each path in "selimgs" is added in turn, compressed.
		ArrayList<String> selimgs = data.getStringArrayListExtra("selimgs");
		if (selimgs != null && selimgs.size() > 0) {
			for (String sel_path : selimgs) {
				editImage(sel_path, 3);
			}
		}
	}

	/**
	 * The int argument is ignored; these paths always go through compression.
	 */
	private void editImage(String path, int i) {
		editImage(path, false);
	}

	/**
	 * Stores the final path in the tempPath field, which is written to the saved state, and then
	 * appends it.
	 */
	private void editImage(String tempPath, boolean mSendOrigin) {
		if (mSendOrigin) {
			// 用户选择了发送原图，直接把路径设置成原图路径
			this.tempPath = tempPath;
		} else {
			// 否则压缩图片
			this.tempPath = BaseUtil.compressImg(mappContext, tempPath);
		}

		addPic(this.tempPath);
	}

	private void addPic(String path) {
		// The list is created lazily; the first picture makes fill_piclist build the adapter.
		if (mPics == null) {
			mPics = new ArrayList<String>();
		}
		log_w("addPic  imagePath=" + path);
		mPics.add(path);
		fill_piclist(true, mPics.size() - 1);
	}

	/**
	 * Builds {"ccUsers":[{uid, usercode, avatar, avatar_large, nickname, is_activated, mobile},
	 * ...]} in list order. An empty list gives {"ccUsers":[]}, and a JSONException makes it return
	 * null.
	 */
	private static String changeArrayDateToJson(ArrayList<SimpleUser> payItemList) {
		String jsonarydata = null;

		try {
			JSONArray jsonary = new JSONArray();
			JSONObject jsonobj = null;
			JSONObject bodyobj = new JSONObject();
			int size = payItemList.size();
			for (int i = 0; i < size; i++) {
				jsonobj = new JSONObject();
				SimpleUser item = payItemList.get(i);
				jsonobj.put("uid", item.getClient_id());
				jsonobj.put("usercode", item.getusercode());
				jsonobj.put("avatar", item.getAvatar());
				jsonobj.put("avatar_large", item.getAvatar_large());
				jsonobj.put("nickname", item.getNickname());
				jsonobj.put("is_activated", item.getis_activated());
				jsonobj.put("mobile", item.getmobile());
				jsonary.put(jsonobj);
			}

			bodyobj.put("ccUsers", jsonary);
			jsonarydata = bodyobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonarydata;
	}
	/****** 语音部分 ******/

	private void doWithScrollViewClick() {
		// Reached from a tap on the scroll area; puts the cursor at the end of the text and opens
		// the keyboard.
		contentedit.requestFocus();
		contentedit.setSelection(contentedit.getText().length());
		mInputMethodManager.showSoftInput(contentedit, 0);
	}

	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			// Text is appended only while the editor has focus, and is dropped otherwise; isLast
			// is not checked, so every result is appended as it arrives.
			String text = JsonParser.parseIatResult(result.getResultString());
			if (contentedit.isFocused()) {
				contentedit.append(text);
				contentedit.setSelection(contentedit.length());
			}
		}

		@Override
		public void onError(SpeechError error) {

			// Closes the dialog first. Code 20006 reuses the recording-permission toast, 20001
			// shows a network toast, and any other error shows the library's description.
			iatDialog.dismiss();
			if (error.getErrorCode() == 20006) {
				ToastUtil.showToast(mappContext,
						"您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
			} else if (error.getErrorCode() == 20001) {
				ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
			} else {
				ToastUtil.showToast(mappContext, error.getPlainDescription(true));
			}

		}

	};
}
