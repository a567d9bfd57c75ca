/*
 * Runs a real-name identity check for the current user through RPSDK and three server requests,
 * showing one of a start, success or error panel. Pressing start checks the camera and storage
 * permissions, then request 453 fetches a token and a ticket id. The token launches the SDK, and a
 * passing audit sends the ticket id back in request 454, whose result code picks the panel. When
 * the intent extra type is "1", the screen opens on the success panel and request 452 fills in the
 * name, masked ID number and avatar. callBackForServerData dispatches the raw responses by request
 * id.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.security.rp.RPSDK;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

/**
 * 实名认证
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private ImageView title_bottom_line;
	private FrameLayout title;

	private Button authenticationStartBt;
	private Button authenticationSuccessBackBt;
	private Button authenticationErrorAgainBt;

	private TextView authenticationSuccessNameTv;
	private TextView authenticationSuccessIdTv;
	private TextView authenticationErrorInfoTv;

	private ImageView authenticationSuccessAvatarIv;

	private LinearLayout authenticationStartLl;
	private LinearLayout authenticationSuccessLl;
	private LinearLayout authenticationErrorLl;

	private View color_avatar;
	private ImageView color_img;
	private TextView avatar_name;

	/**
	 * Holds the user code, or the mobile number when the code is empty. Its last character picks
	 * the fallback avatar colour in addHeadPic.
	 */
	private String ddcode;

	/**
	 * Filled from each 453 response and passed to RPSDK.start.
	 */
	private String token;
	/**
	 * Kept from the last 453 response that carried one, and sent with request 454 after the SDK
	 * reports a pass.
	 */
	private String ticket_id;

	/**
	 * Read from the intent in getExras. The value "1" makes onCreate skip the start panel and load
	 * the existing result instead.
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_authentication);
		super.onCreate(savedInstanceState);
		title_bottom_line.setVisibility(View.GONE);
		text_title.setText("实名认证");
		// Opens straight on the success panel; the 452 response then fills in its name, ID and
		// avatar.
		if("1".equals(type)) {
			text_title.setText("");
			checkAuthentication();
			authenticationStartLl.setVisibility(View.GONE);
			authenticationErrorLl.setVisibility(View.GONE);
			authenticationSuccessLl.setVisibility(View.VISIBLE);
		}
		// RPSDK is initialised here so it is ready before goAuthenticationOpeNext calls
		// RPSDK.start.
		RPSDK.initialize(getApplicationContext());
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
		title = (FrameLayout) findViewById(R.id.title);

		authenticationStartBt = (Button) findViewById(R.id.authenticationStartBt);
		authenticationStartLl = (LinearLayout) findViewById(R.id.authenticationStartLl);

		authenticationSuccessAvatarIv = (ImageView) findViewById(R.id.authenticationSuccessAvatarIv);
		authenticationSuccessNameTv = (TextView) findViewById(R.id.authenticationSuccessNameTv);
		authenticationSuccessIdTv = (TextView) findViewById(R.id.authenticationSuccessIdTv);
		authenticationSuccessBackBt = (Button) findViewById(R.id.authenticationSuccessBackBt);
		authenticationSuccessLl = (LinearLayout) findViewById(R.id.authenticationSuccessLl);

		authenticationErrorInfoTv = (TextView) findViewById(R.id.authenticationErrorInfoTv);
		authenticationErrorAgainBt = (Button) findViewById(R.id.authenticationErrorAgainBt);
		authenticationErrorLl = (LinearLayout) findViewById(R.id.authenticationErrorLl);

		color_avatar = findViewById(R.id.color_avatar);
		color_img = (ImageView) findViewById(R.id.color_img);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
	}

	@Override
	protected void getExras() {
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
		authenticationStartBt.setOnClickListener(this);
		authenticationSuccessBackBt.setOnClickListener(this);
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
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.authenticationStartBt:
				// Runtime permissions exist only from API 23. Below that, the token request starts
				// at once.
				if (Build.VERSION.SDK_INT >= 23) {
					String[] PERMISSIONS_STORAGE = {
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA
					};
					// If either permission is missing, both are requested and the click ends here.
					// The flow resumes in onRequestPermissionsResult.
					if (ContextCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[0]) != PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[1]) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CAMERA);
						return;
					}
				}
				goAuthenticationOpe();
				break;
			case R.id.authenticationSuccessBackBt:
				finish();
				break;
			case R.id.button_title_left:
				finish();
				break;
		}
	}
	/**
	 * Request code that ties the permission request in onClick to onRequestPermissionsResult.
	 */
	int REQUEST_PERMISSION_CAMERA = 9;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_CAMERA) {
			// Results follow the order of the requested array: index 0 is storage and index 1 is
			// camera. The token request starts directly only when both are granted. Otherwise a
			// dialog offers the app settings, and its cancel button still starts the token
			// request.
			if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if(grantResults.length>1 && grantResults[1] == PackageManager.PERMISSION_GRANTED){
					goAuthenticationOpe();
				}else{
					new AlertDialog.Builder(AuthenticationActivity.this)
							.setTitle("去设置")
							.setMessage("需要开启相机及存储权限才能使用此功能")
							.setPositiveButton("设置", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									// Opens this app's own details page in system settings,
									// addressed by a package URI built from getPackageName.
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goAuthenticationOpe();
						}
					}).create().show();
				}
			}else{
				new AlertDialog.Builder(AuthenticationActivity.this)
						.setTitle("去设置")
						.setMessage("需要开启相机及存储权限才能使用此功能")
						.setPositiveButton("设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goAuthenticationOpe();
					}
				}).create().show();
			}
		}
	}

	//================================网络模块============================
	private void checkAuthentication() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// uid is sent as null when there is no current user.
		paramsMap.put("uid", getCurrentUser() == null ? null : getCurrentUser().getId());

		// Id 452 is the key that callBackForServerData switches on; requests 453 and 454 below
		// work the same way.
		getDataFromServer(new HttpRequest(452, "https://server.example/aliauth/check.php", paramsMap){
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new BaseResult(jo);
			}
		});
	}
	private void goAuthenticationOpe() {
		// Called from the start button, the permission paths and every retry button, so each
		// attempt fetches a fresh token.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", getCurrentUser() == null ? null : getCurrentUser().getId());

		getDataFromServer(new HttpRequest(453, "https://server.example/aliauth/token.php", paramsMap){
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new BaseResult(jo);
			}
		});
	}
	private void goSaveAuthentication() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// ticket_id must already hold the value from a 453 response. It is sent as is, and is null
		// if none has arrived.
		paramsMap.put("uid", getCurrentUser() == null ? null : getCurrentUser().getId());
		paramsMap.put("ticket_id", ticket_id);

		getDataFromServer(new HttpRequest(454, "https://server.example/aliauth/notify.php", paramsMap){
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new BaseResult(jo);
			}
		});
	}


	//=====================回调============================
	@Override
	public void callBackForServerSucess(HttpRequest oldRequest, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest oldRequest, BaseResult result) {
	}

	@Override
	public void callBackForServerData(HttpRequest oldRequest, String result) {
		// code stays -1 and errmsg stays empty when the response omits them.
		int code = -1;
		String errmsg = "";
		switch(oldRequest.getId()){
			case 452:
				try {
					JSONObject jo = new JSONObject(result);
					if(!jo.isNull("code"))code = jo.getInt("code");
					if(!jo.isNull("errmsg"))errmsg = jo.getString("errmsg");
					if(!jo.isNull("data")){
						JSONObject dataJO = jo.getJSONObject("data");
						if(!dataJO.isNull("identification_number")){
							String identification_number = dataJO.getString("identification_number");
							// Masks the ID number down to its first and last character, with
							// exactly sixteen stars between whatever its length: "ABCDEFG" becomes
							// "A****************G".
							authenticationSuccessIdTv.setText(identification_number.substring(0,1) + "****************" + identification_number.substring(identification_number.length()-1,identification_number.length()));
						}
						if(!dataJO.isNull("name")){
							String name = dataJO.getString("name");
							authenticationSuccessNameTv.setText(name);
						}
						if(!dataJO.isNull("avatar")){
							String headimgurl = dataJO.getString("avatar");
							// A missing avatar calls addHeadPic with an empty string, which draws
							// the coloured-initials fallback instead.
							addHeadPic(headimgurl);
						}else{
							addHeadPic("");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 453:
				try {
					JSONObject jo = new JSONObject(result);
					if(!jo.isNull("code"))code = jo.getInt("code");
					if(!jo.isNull("errmsg"))errmsg = jo.getString("errmsg");
					boolean started = false;
					// The token is used only when code is absent or 0 and data is present.
					if((jo.isNull("code") || code == 0) && !jo.isNull("data")){
						JSONObject dataJO = jo.getJSONObject("data");
						// Reset to null when the field is absent, so a token from an earlier
						// attempt is never reused.
						token = dataJO.isNull("token") ? null : dataJO.getString("token");

						// ticket_id keeps its previous value if this response lacks it.
						if(!dataJO.isNull("ticket_id"))ticket_id = dataJO.getString("ticket_id");

						// The SDK starts only when the response has no error code and its data
						// carries a token. Otherwise the message is shown instead.
						if(!isNull(token)){
							log_i("-------------------------------token received");
							goAuthenticationOpeNext();
							started = true;
						}
					}
					if(!started){
						// An empty errmsg falls back to a generic failure message.
						Toast.makeText(this, isNull(errmsg) ? "获取认证信息失败" : errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 454:
				try {
					JSONObject jo = new JSONObject(result);
					// A missing code stays -1 and matches none of the codes handled below, so the
					// panels stay as they are.
					code = -1;
					if(!jo.isNull("code"))code = jo.getInt("code");
					// Code 0 means the check passed: show the success panel, notify other screens,
					// remember the user and fill in the details from data.
					if(code == 0){
						// 认证成功
						text_title.setText("");
						authenticationStartLl.setVisibility(View.GONE);
						authenticationErrorLl.setVisibility(View.GONE);
						authenticationSuccessLl.setVisibility(View.VISIBLE);

						LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mappContext);
						Intent localIntent = new Intent();
						// Sent through LocalBroadcastManager, so only receivers in this app
						// registered for this action are notified of the change.
						localIntent.setAction("org.lanvavo.dingwork.change.anthenticaiton");
						mLocalBroadcastManager.sendBroadcast(localIntent);
						// The set of verified user ids stored under "auth_user_ids" is created
						// when absent. Adding an id already present leaves the set unchanged.
						Set<String> stringSet = PreferenceUtil.getStringSet2(this, "auth_user_ids");
						if(stringSet == null) {
							stringSet = new HashSet<String>();
						}
						stringSet.add(getCurrentUser().getId());
						PreferenceUtil.putStringSet2(this, "auth_user_ids", stringSet);

						if(!jo.isNull("errmsg"))errmsg = jo.getString("errmsg");
						if(!jo.isNull("data")){
							JSONObject dataJO = jo.getJSONObject("data");
							if(!dataJO.isNull("name")){
								String name = dataJO.getString("name");
								authenticationSuccessNameTv.setText(name);
							}
							if(!dataJO.isNull("identification_number")){
								String identification_number = dataJO.getString("identification_number");
								authenticationSuccessIdTv.setText(identification_number.substring(0,1) + "****************" + identification_number.substring(identification_number.length()-1,identification_number.length()));
							}
							if(!dataJO.isNull("avatar")){
								String headimgurl = dataJO.getString("avatar");
								addHeadPic(headimgurl);
							}else{
								addHeadPic("");
							}
						}
					}else if(code == 1002){
//						该身份信息已在其他账号完成认证
						text_title.setText("");
						authenticationStartLl.setVisibility(View.GONE);
						authenticationSuccessLl.setVisibility(View.GONE);
						authenticationErrorLl.setVisibility(View.VISIBLE);
						authenticationErrorInfoTv.setVisibility(View.VISIBLE);

						text_title.setText("");
						authenticationErrorInfoTv.setText("该身份信息已在其他账号完成认证");
						authenticationErrorAgainBt.setText("重新认证");
						// The error panel's button is re-bound for each outcome; here it restarts
						// from the token request.
						authenticationErrorAgainBt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goAuthenticationOpe();
							}
						});
					}else if(code == 1003){
//						账号已经实名认证，无需重复认证
						text_title.setText("");
						authenticationStartLl.setVisibility(View.GONE);
						authenticationSuccessLl.setVisibility(View.GONE);
						authenticationErrorLl.setVisibility(View.VISIBLE);
						authenticationErrorInfoTv.setVisibility(View.VISIBLE);

						authenticationErrorInfoTv.setText("账号已经实名认证，无需重复认证");
						authenticationErrorAgainBt.setText("返回");
						// For this outcome the same button only closes the screen.
						authenticationErrorAgainBt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
					// Codes other than 0, 1002 and 1003 reach here without changing any panel.
					break;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Launches the SDK's verification with the token from request 453. Only a pass leads to
	 * request 454. A fail shows the error panel without an info line and with a retry that starts
	 * over from request 453. In-audit, not-started and exception results leave the screen
	 * unchanged.
	 */
	private void goAuthenticationOpeNext() {
		RPSDK.start(
				token, // 验证Token
				AuthenticationActivity.this, // APP的Activity实例对象
				new RPSDK.RPCompletedListener() {
					@Override
					public void onAuditResult(RPSDK.AUDIT audit, String msg, String outerOrderNo) {
						if (audit == RPSDK.AUDIT.AUDIT_PASS) {
							goSaveAuthentication();
						} else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
							// 认证失败
							text_title.setText("");
							authenticationStartLl.setVisibility(View.GONE);
							authenticationSuccessLl.setVisibility(View.GONE);
							authenticationErrorLl.setVisibility(View.VISIBLE);
							authenticationErrorInfoTv.setVisibility(View.GONE);
							authenticationErrorAgainBt.setText("重新认证");
							authenticationErrorAgainBt.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									goAuthenticationOpe();
								}
							});
						} else if (audit == RPSDK.AUDIT.AUDIT_IN_AUDIT) {
							// 审核中
						}else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
							// 认证发起失败
						} else if (audit == RPSDK.AUDIT.AUDIT_EXCEPTION) {
							// 系统异常
						}
					}
				});
	}
	/**
	 * With a non-empty URL, the round avatar image loads with a default drawable. Otherwise a
	 * coloured oval with the last two characters of the nickname stands in. The oval is bg_oval_N
	 * for the last digit N of the user code, or of the mobile number when the code is empty, so a
	 * code ending in 7 gets bg_oval_7.
	 */
	private void addHeadPic(String headimgurl) {
		if(!isNull(headimgurl)){
			loadImageround_all(headimgurl, R.drawable.authentication_avatar_def, authenticationSuccessAvatarIv);
			authenticationSuccessAvatarIv.setVisibility(View.VISIBLE);
			// The loaded image and the coloured fallback are exclusive: one is shown while the
			// other is hidden.
			color_avatar.setVisibility(View.GONE);
		}else{
			// INVISIBLE keeps the image's space in the layout while the fallback is shown.
			authenticationSuccessAvatarIv.setVisibility(View.INVISIBLE);
			color_avatar.setVisibility(View.VISIBLE);
			if(isNull(getCurrentUser().getusercode())){
				ddcode = getCurrentUser().getMobile();
			}else{
				ddcode = getCurrentUser().getusercode();
			}
			int length=ddcode.length();
			String last_numm=ddcode.substring(length-1);
			// For a digit character, parseInt yields 0 to 9, and each value has its own case.
			switch (Integer.parseInt(last_numm)) {
				case 0:
					color_img.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1:
					color_img.setImageResource(R.drawable.bg_oval_1);
					break;
				case 2:
					color_img.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3:
					color_img.setImageResource(R.drawable.bg_oval_3);
					break;
				case 4:
					color_img.setImageResource(R.drawable.bg_oval_4);
					break;
				case 5:
					color_img.setImageResource(R.drawable.bg_oval_5);
					break;
				case 6:
					color_img.setImageResource(R.drawable.bg_oval_6);
					break;
				case 7:
					color_img.setImageResource(R.drawable.bg_oval_7);
					break;
				case 8:
					color_img.setImageResource(R.drawable.bg_oval_8);
					break;
				case 9:
					color_img.setImageResource(R.drawable.bg_oval_9);
					break;
			}
			// Nicknames longer than two characters are cut to their last two, so "Alexander" shows
			// "er". Shorter nicknames are shown whole.
			int length2=getCurrentUser().getNickname().length();
			String nickname_2 = "";
			if (length2 > 2) {
				nickname_2 = getCurrentUser().getNickname().substring(length2-2);
			} else {
				nickname_2 = getCurrentUser().getNickname();
			}
			avatar_name.setText(nickname_2);
		}
	}

	/**
	 * Only request 453 shows a progress message, and callAfterDataBack cancels it for that same
	 * id.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest oldRequest) {
		switch(oldRequest.getId()){
			case 453:
				showProgressDialog("请稍后");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest oldRequest) {
		switch(oldRequest.getId()){
			case 453:
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}

}
