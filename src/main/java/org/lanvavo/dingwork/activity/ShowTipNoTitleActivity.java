/*
 * Runs a survey page full-screen in the inherited web view and turns several inherited web-page
 * hooks into no-ops. It answers bridge calls from the page: it saves answers, asks the server for
 * a result, and hands user data back to the page. When the server returns a result, the activity
 * reopens itself with that result's URLs. It can also share a snapshot of the page, either through
 * the share menu's platforms or as an image message to a chosen group or user. The field
 * answerimgurl carries state from the intent extras or the server result into the user-info reply.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.filemanager.OssManager;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.manager.SendImageManager;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.view.SharePopupMenu;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;

public class ShowTipNoTitleActivity extends CommonWebActivity{
	private SharePopupMenu mShareMenu;
	private AlertDialog dlg;
	/**
	 * Time of the last back press that showed the exit toast. It starts at zero, so the first
	 * press always shows the toast.
	 */
	private long time;
	private String answerimgurl = "";

	/**
	 * The no-title flag is put into the intent before super.onCreate, so it is already there when
	 * the base setup runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//需要无标题栏
		getIntent().putExtra("notitlelay", true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		// A second press within 3500 ms finishes the activity. Example: after a press at t, a
		// press at t+2000 finishes, while a press at t+4000 shows the toast again and resets the
		// timer. Both branches return true, so the key is always consumed here.
		if(System.currentTimeMillis() - time >= 3500) {
			time = System.currentTimeMillis();
			Toast.makeText(getApplication(), "再按一次返回键退出问卷", Toast.LENGTH_SHORT).show();
			return true;
		}else{
			finish();
			return true;
		}
	}

	@Override
	protected void getExras() {
		// The value is null when the extra is absent, which then drops the key from the user-info
		// JSON, since JSONObject.put with null removes it.
		answerimgurl = getIntent().getStringExtra("answerimgurl");
	}

	@Override
	protected void setTitleFromH5(String title) {
	}

	@Override
	protected void findView() {
		super.findView();
	}

	@Override
	protected void h5openWebView(JSONObject params) {
	}

	@Override
	protected void setListener() {
	}

	/**
	 * Request id 366 is the only id that callBackForServerSucess acts on. The survey id is fixed
	 * at "1".
	 */
	private void getSurveyResult(){
		String url = addSysWebService("system_service.php?action=get_survey_result");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("v", getVersionString());
		params.put("survey_id", "1");
		HttpRequest request = new HttpRequest(366, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject jsonObject) throws DataParseException {
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		this.getDataFromServer(request);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if (request.getId() == 366) {
            // Reads the JSON text of the first object in the parsed result list.
            String data = ((BaseResult)(((MResult) result).getObjects()).get(0)).getJsonString();
			try {
				JSONObject root = new JSONObject(data);
				// Navigation happens only when target_url exists. If answer_url is then missing,
				// getString throws and the exception is logged, but answerimgurl has already been
				// overwritten. On success a new instance replaces this one, loading answer_url and
				// carrying target_url.
				if (root.has("target_url")){
					answerimgurl = root.getString("target_url");
					String web_url = root.getString("answer_url");
					Intent it = new Intent(this, ShowTipNoTitleActivity.class);
					it.putExtra("weburl", web_url);
					it.putExtra("answerimgurl", answerimgurl);
					startActivity(it);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

	}

	@Override
	public void otherMothdForH5(String methodName, JSONObject params) {
		// The share menu is built and shown on the UI thread.
		if ("h5ClickToShare".equals(methodName)){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showInviteMenu();
				}
			});
		}else if ("getAnswerFromH5".equals(methodName)){
			// The first answer is always saved. The second is saved only when its question id is
			// non-empty. The result is fetched only when the page supplies a url.
			String q1 = getJsonString(params, "question_id1");
			String a1 = getJsonString(params, "answer1");
			String q2 = getJsonString(params, "question_id2");
			String a2 = getJsonString(params, "answer2");
			String fin = getJsonString(params, "url");
			//保存问卷答案到服务器
			saveSurveyAnswer(q1, a1);
			if (!isNull(q2)){
				saveSurveyAnswer(q2, a2);
			}
			if (!isNull(fin)){//有一份网路生成的分享图片
				getSurveyResult();
			}
		}else if ("h5GetUserInfo".equals(methodName)){
			// The reply goes through the completion handler kept by the bridge. With no handler,
			// nothing is sent back.
			CompletionHandler obj = jsApi.getCompleteHandler_h5GetUserInfo();
			if (obj != null){
				JSONObject obj1 = new JSONObject();
				User user = getCurrentUser();
				String userid = user.getId();
				String username = user.getNickname();
				String avatar = user.getAvatar();
				// A fixed default image is used when the user has no avatar. Otherwise the stored
				// avatar key is resolved to an object URL.
				String photo = isNull(avatar) ? "http://cdn.example/survey/default_avatar.png" : OssManager.getObjectUrl(avatar);
				try{
					obj1.put("userid", userid);
					obj1.put("username", username);
					obj1.put("useravatar", photo);
					obj1.put("answerimgurl", answerimgurl);
				}catch (JSONException e) {
					e.printStackTrace();
				}
				obj.complete(obj1.toString());
			}
		}else if ("h5CloseQuestionnaire".equals(methodName)){
			finish();
		}
	}

	@Override
	protected void loadUrlFailed() {
		super.loadUrlFailed();
	}

	@Override
	protected void onH5StartGiveParams() {
	}

	@Override
	protected void reloadUrl() {
	}

	/**
	 * The menu and its listeners are created on first use only. Later calls just show the same
	 * instance.
	 */
	private void showInviteMenu() {
		if (mShareMenu == null) {
			mShareMenu = new SharePopupMenu(ShowTipNoTitleActivity.this, webView);
			mShareMenu.setActionListener(mplatformActionListener);
			mShareMenu.setOnShareBtnClickListener(new SharePopupMenu.OnShareBtnClickListener() {

				@Override
				public void onShareBtnCLick(String name) {
					// Each share takes a fresh snapshot. If saving fails, the path passed on is
					// the empty string.
					mShareMenu.sharePicture("", "", "", saveImage(),webView);
				}

			});
			mShareMenu.setOnOtherBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareMenu.dissmiss();
					selonemember();
				}
			});
			mShareMenu.setOtherShareView("盯盯",R.drawable.share_dd_bg);
		}
		mShareMenu.show();
	}

	public boolean hideInviteMenu() {
		if (mShareMenu != null && mShareMenu.isShowing()) {
			mShareMenu.dissmiss();
			return true;
		}
		return false;
	}

	/**
	 * Request code 2 is the one matched in onActivityResult.
	 */
	private void selonemember() {
		Intent intent = new Intent(mContext, SelOneActivity.class);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked result may hold a group, a user, or both, and the image is sent to each one
		// present with its own analytics event. The success dialog is shown even when neither is
		// present.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			Group group = data.getParcelableExtra("selgroup");
			SimpleUser user = data.getParcelableExtra("seluser");
			ArrayList<Uri> images = new ArrayList<>();
			// A new snapshot is saved here, and its absolute path becomes a file URI.
			images.add(Uri.parse("file://" + saveImage()));
			if (group != null) {
				SendImageManager.getInstance().sendImages(Conversation.ConversationType.GROUP, group.getGroup_id(), images, true);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "dfriend_workgroup");
				MobclickAgent.onEvent(mappContext, "451_share_survey", map);

			}
			if (user != null) {
				SendImageManager.getInstance().sendImages(Conversation.ConversationType.PRIVATE, user.getClient_id(), images, true);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "dfriend_single");
				MobclickAgent.onEvent(mappContext, "451_share_survey", map);

			}
			success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
		}
	}

	@Override
	protected void success_dialog(String text) {
		// The dialog cannot be dismissed by outside touches. It closes itself 2500 ms later
		// through handler and runnable.
		dlg = new AlertDialog.Builder(ShowTipNoTitleActivity.this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView title = (TextView)window.findViewById(R.id.title);
		title.setText(text);
		handler.postDelayed(runnable, 2500);
	}

	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(dlg != null)
				dlg.dismiss();
		}
	};


	/**
	 * Renders the web view's full captured picture into an ARGB_8888 bitmap and writes it as JPEG
	 * at quality 90 to a per-user file, replacing any old one. It returns the file path, or "" if
	 * writing threw.
	 */
	public String saveImage() {
		boolean iscomplete;
		Picture snapShot = webView.capturePicture();
		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		iscomplete = false;
		File imgfile = FileUtil.getShareWebviewImageFile(getApplicationContext(), getCurrentUser().getId());
		if (imgfile.exists()) {
			imgfile.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(imgfile.getAbsoluteFile());
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			iscomplete = true;
		} catch (Exception e) {
			e.printStackTrace();		}
		return imgfile == null || !iscomplete ? "" : imgfile.getAbsolutePath();
	}

	/**
	 * Errors and cancels are ignored. On completion, three platform names map to analytics labels,
	 * and any other platform gets only the success dialog.
	 */
	private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {

		}

		@Override
		public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
			String plat = platform.getName();
			if ("QQ".equals(plat)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "qq");
				MobclickAgent.onEvent(mappContext, "451_share_survey", map);
			} else if ("Wechat".equals(plat)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "weixin");
				MobclickAgent.onEvent(mappContext, "451_share_survey", map);
			} else if ("WechatMoments".equals(plat)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "451_share_survey", map);
			}
			success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));

		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

		}
	};
}
