/*
 * Shows an enterprise's profile and, for the "admin" or "leader" role, lets it be edited and then
 * saved when the user leaves the screen. Edits come back through onActivityResult from sub-screens
 * and set one of two change flags: isTeamInfoChange for the core group record (name, short name,
 * location, industry, avatar) and isTeamOtherInfoChange for contact details. On exit, nextbtn
 * first uploads a newly cropped avatar to OSS when imgFlag is set, then saveteaminfo fires one
 * request per changed flag. Each request's completion sets save_1_ok or save_2_ok and calls
 * checktofinish, which finishes only once every changed part is marked done.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photo.PhotosActivity;
import com.brirobex.photopicker.entity.ImageInfos;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.authentication.activity.AuthenticationResultActivity;
import org.lanvavo.dingwork.authentication.activity.AuthenticationTipsActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Avatarpath;
import org.lanvavo.dingwork.entity.CompanyOtherInfo;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.CropImgFor11Util;
import org.lanvavo.dingwork.util.FileUtils;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.http.NetResponse;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.ToastUtil;

public class EditCompanyInfoActivity extends BaseCompatActivity implements
		OnClickListener {
	private TextView title;
	private ImageButton back;
	private ImageView headimg, auth_line, authedimg, editNameArrow,
			editLocationArrow, shorp2, shortp2, shorttemp2;
	private TextView nickname, shortnickname, locationtxt, dingnumberTx,
			comapnytypetv, scaleNumber;
	private View headlay, namelay, locationlay, companyscalelayout,
			comapnyinfolayout, qrcodelay, shortnamelay;
	private DDPopupMenu mPopupMenu;
	/**
	 * Path the camera capture is written to; set in gotocamera and carried across recreation by
	 * onSaveInstanceState.
	 */
	private String imagePathByCamera;
	/**
	 * Request codes passed with the album chooser in gotoalbum and the camera intent in
	 * gotocamera.
	 */
	private int albumRequestCode = 1;
	private int cameraRequestCode = 2;
	/**
	 * Path of the cropped avatar file and the source sendOssFile uploads; set by getTempFile
	 * before cropping below API 30, or from the crop URI on API 30 and above.
	 */
	private String tempPath;
	private String oldavatorPath, nickName, teamimg_big_path;
	/**
	 * imgFlag turns true once a new avatar is cropped and shown, making the save upload it first;
	 * isTeamInfoEditable comes from the "iseditenable" extra and, when false, makes
	 * exitAndSaveInfo finish without saving.
	 */
	private boolean imgFlag = false, isTeamInfoChange = false,
			isTeamInfoEditable = true;
	private Group teamgroup;
	private GroupListDBClient mGroupClient;
	private ProgressBar progressbar;
	String role;
	private View otherinfo, companytypelayout, phonelay, adresslayout,
			emaillayout, weblayout, introducelayout;
	private TextView phonetxt, adresstv, emailtv, webtv, introducetv, notauthtv;
	private CompanyOtherInfo companyOtherInfo;
	/**
	 * The two industry levels, kept apart and joined as "one,two" for the group record; empty
	 * until filled from industry_name or from the extra-info response.
	 */
	private String indutryone = "", indutrytwo = "";
	/**
	 * Set when a contact field (request codes 200 to 204) changes, or the industry changes while
	 * the otherinfo section is visible; makes saveteaminfo call saveOtherteaminfo.
	 */
	private boolean isTeamOtherInfoChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editcompanyinfo);
		mGroupClient = GroupListDBClient.get(this);
		// Reads teamgroup before assigning it, so it must already hold the group from the
		// "groupinfo" extra (getExras sets it); the database row for that id and the current user
		// then replaces it.
		teamgroup = mGroupClient.select(teamgroup.getGroup_id(), getCurrentUser()
				.getId());
		industry_name = teamgroup.getIndustry_name();
		characterParser = CharacterParser.getInstance();
		// After recreation, restores the edit state written by onSaveInstanceState; a restored
		// name overrides both the view and teamnamestr so an unsaved rename survives.
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState
					.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			oldavatorPath = savedInstanceState.getString("oldavatorPath");
			nickName = savedInstanceState.getString("nickName");
			imgFlag = savedInstanceState.getBoolean("imgFlag", false);
			if (!isNull(nickName)) {
				nickname.setText(nickName);
				teamnamestr = nickName;
			}
			// Puts the saved session cookie back into HttpUtil so later requests continue the same
			// session.
			String sessionIDStr = savedInstanceState.getString("sessionID");
			if (!isNull(sessionIDStr)) {
				HttpUtil.cookie = sessionIDStr;
			}
		}
		// setInfo fills the views from teamgroup first; getCompanyOtherInfo then loads contact
		// details asynchronously, and its success may overwrite the industries setInfo parsed.
		setInfo();
		getCompanyOtherInfo();
		auth_line.setVisibility(View.GONE);
		comapnyinfolayout.setVisibility(View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Values that fail the isNull check are not stored, and onCreate reads them back as
		// absent.
		if (!isNull(imagePathByCamera)) {
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if (!isNull(tempPath)) {
			outState.putString("tempPath", tempPath);
		}
		if (!isNull(oldavatorPath)) {
			outState.putString("oldavatorPath", oldavatorPath);
		}
		// The name is read from the view at save time, so a rename already shown but not yet sent
		// is kept.
		nickName = nickname.getText().toString();
		if (!isNull(nickName)) {
			outState.putString("nickName", nickName);
		}
		outState.putBoolean("imgFlag", imgFlag);
		outState.putString("sessionID", HttpUtil.cookie);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Starts the save: an empty trimmed name is refused with a toast; otherwise a pending avatar
	 * goes through sendOssFile, whose success calls saveteaminfo, and without one saveteaminfo is
	 * called directly.
	 */
	private void nextbtn() {
		nickName = nickname.getText().toString().trim();
		if (isNull(nickName)) {
			ToastUtil.showToast(mContext, R.string.nonickname);
		} else {
			if (imgFlag) {
				sendOssFile();
			} else {
				saveteaminfo();
			}
		}

	}

	/**
	 * Loads contact details and industries for the company identified by its credit code; the
	 * progress bar shows between onBefore and onAfter, and on success the data is stored and
	 * pushed into the views.
	 */
	private void getCompanyOtherInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getCurrentUser().getId());
		params.put("credit_code", teamgroup.getCompany_code());
		getDataFromServer("https://api.example/app/company/extra",
				params, new HttpCallback() {
					@Override
					public Object parse(JSONObject json)
							throws DataParseException {
						return new NewResult<CompanyOtherInfo>(json,
								CompanyOtherInfo.class);
					}

					@Override
					public void onFailure(HttpRequest request,
							NetResponse msg) {
						ToastUtil.showToast(mContext, msg.getMsg());
					}

					@Override
					public void onSuccess(HttpRequest request,
							NetResponse netResponse) {
						NewResult<CompanyOtherInfo> result = (NewResult<CompanyOtherInfo>) netResponse;
						// companyOtherInfo is assigned only here, and setOtherInfo is only called
						// from here, so it never runs before data arrives.
						companyOtherInfo = result.getData();
						setOtherInfo();
					}

					@Override
					public void onNetFailure(HttpRequest request) {
						super.onNetFailure(request);
					}

					@Override
					public void onBefore() {
						progressbar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAfter() {
						progressbar.setVisibility(View.GONE);
					}

				});
	}

	private void setOtherInfo() {
		phonetxt.setText(companyOtherInfo.getMobile());
		adresstv.setText(companyOtherInfo.getAddress());
		emailtv.setText(companyOtherInfo.getEmail());
		webtv.setText(companyOtherInfo.getUrl());
		introducetv.setText(companyOtherInfo.getDes());
		// Response industries replace the ones parsed from industry_name only when present; the
		// level-two name is what the company type row shows.
		if (!isNull(companyOtherInfo.getOne_industry())) {
			indutryone = companyOtherInfo.getOne_industry();
		}
		if (!isNull(companyOtherInfo.getTwo_industry())) {
			indutrytwo = companyOtherInfo.getTwo_industry();
			comapnytypetv.setText(indutrytwo);
		}
	}

	/**
	 * Sends the core group record as request 319 using the name views, the saved location and the
	 * avatar key; its outcome arrives in the overridden callBack methods under that id.
	 */
	private void saveTeaminfo_1() {
		String fullname = nickname.getText().toString();
		if (isNull(fullname)) {
			ToastUtil.showToast(mappContext, "请输入企业名称！");
			return;
		}
		// teamnamestr is updated before sending so the success handler writes the new name into
		// the group and the result intent.
		teamnamestr = fullname;
		String cmdUrl = addCompanyWebService("companies/update");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", teamgroup.getGroup_id());
		params.put("fullname", fullname);
		params.put("shortname", shortnickname.getText().toString());
		params.put("lat", save_lat);
		params.put("lng", save_lng);
		params.put("location", save_address);
		// avatar_large holds an OSS object key only after sendOssFile succeeded; with no new
		// upload an empty avatar is sent.
		if (isNull(avatar_large)) {
			params.put("avatar", "");
		} else {
			params.put("avatar", avatar_large);
		}
		// Example: indutryone "A" and indutrytwo "B" are sent as "A,B"; with neither set the value
		// is just ",".
		params.put("industry", indutryone + "," + indutrytwo);
		// Id 319 ties this request to the 319 cases in callBeforeDataBack, callAfterDataBack and
		// the result callbacks; the reply is parsed into a GResult of Avatarpath.
		HttpRequest request = new HttpRequest(319, cmdUrl, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<Avatarpath>(json) {
					@Override
					public Avatarpath parse(JSONObject json)
							throws DataParseException {
						return new Avatarpath(json);
					}

				};
			}

		};
		getDataFromServer_OAuth(request);
	}

	/**
	 * Sends the contact fields and industries keyed by credit code and group id; empty views are
	 * sent as empty strings rather than left out, while empty industries are omitted.
	 */
	private void saveOtherteaminfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getCurrentUser().getId());
		params.put("credit_code", teamgroup.getCompany_code());
		params.put("tid", teamgroup.getGroup_id());

		String phoneStr = phonetxt.getText().toString();
		if (!isNull(phoneStr)) {
			params.put("tel", phoneStr);
		} else {
			params.put("tel", "");
		}

		String adressStr = adresstv.getText().toString();
		if (!isNull(adressStr)) {
			params.put("address", adressStr);
		} else {
			params.put("address", "");
		}
		String emailStr = emailtv.getText().toString();
		if (!isNull(emailStr)) {
			params.put("email", emailStr);
		} else {
			params.put("email", "");
		}
		String webedStr = webtv.getText().toString();
		if (!isNull(webedStr)) {
			params.put("url", webedStr);
		} else {
			params.put("url", "");
		}
		String desStr = introducetv.getText().toString();
		if (!isNull(desStr)) {
			params.put("des", desStr);
		} else {
			params.put("des", "");
		}
		if (!isNull(indutryone)) {
			params.put("one_industry", indutryone);
		}
		if (!isNull(indutrytwo)) {
			params.put("two_industry", indutrytwo);
		}
		// Failure, network failure and success each end in checktofinish so the exit condition is
		// re-evaluated however this request ends.
		getDataFromServer("https://api.example/app/company/update",
				params, new HttpCallback() {
					@Override
					public Object parse(JSONObject json)
							throws DataParseException {
						return new NewBaseResult(json);
					}

					@Override
					public void onFailure(HttpRequest request,
							NetResponse msg) {
						ToastUtil.showToast(mContext, msg.getMsg());
						checktofinish();
					}

					@Override
					public void onSuccess(HttpRequest request,
							NetResponse netResponse) {
						save_2_ok = true;
						checktofinish();
					}

					@Override
					public void onNetFailure(HttpRequest request) {
						super.onNetFailure(request);
						checktofinish();
					}

					// When the core record is saved too, the dialog shown for request 319 in
					// callBeforeDataBack covers both requests, so no second one is opened.
					@Override
					public void onBefore() {
						if (!isTeamInfoChange) {
							showProgressDialog("请稍后");
						}
					}

					@Override
					public void onAfter() {
						// save_2_ok is set here as well as in onSuccess, so this request counts as
						// done for checktofinish whatever its outcome.
						save_2_ok = true;
					}

				});
	}

	/**
	 * Completion flags for the core-record request (319) and the contact-info request; read only
	 * by checktofinish.
	 */
	private boolean save_1_ok, save_2_ok;

	/**
	 * Example: with only contacts changed, flag_save_1 defaults to true and the screen closes once
	 * save_2_ok is set; with both changed, the first callback finds the other flag false and
	 * returns, and the second callback closes the screen.
	 */
	private void checktofinish() {
		//判断是否修改了企业信息/组织信息，如果都修改了，需要两个请求都成功了才可以退出该界面
		boolean flag_save_1, flag_save_2;
		if (isTeamInfoChange) {
			flag_save_1 = save_1_ok;
		} else {
			flag_save_1 = true;
		}
		if (isTeamOtherInfoChange) {
			flag_save_2 = save_2_ok;
		} else {
			flag_save_2 = true;
		}
		if (flag_save_1 && flag_save_2) {
			cancelProgressDialog();
			// mIntent, filled with the new name, spelling, short name, avatar and location in
			// callBackForServerSucess, is returned as RESULT_OK only when the core record was part
			// of the save.
			if (isTeamInfoChange) {
				setResult(Activity.RESULT_OK, mIntent);
			}
			finish();
		}
	}

	/**
	 * Both requests can be in flight together; neither waits for the other, and checktofinish
	 * reconciles their flags.
	 */
	private void saveteaminfo() {
		if (isTeamOtherInfoChange) {
			saveOtherteaminfo();
		}
		if (isTeamInfoChange) {
			saveTeaminfo_1();
		}

	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * Back first closes an open popup menu; otherwise it takes the same save-or-finish path as the
	 * title back button, and the key is consumed either way.
	 */
	@Override
	protected boolean onKeyBack() {
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
			return true;
		}
		exitAndSaveInfo();
		return true;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		headimg = (ImageView) findViewById(R.id.headimg);
		nickname = (TextView) findViewById(R.id.nickname);
		headlay = findViewById(R.id.headlay);
		namelay = findViewById(R.id.namelay);
		shortnamelay = findViewById(R.id.shortnamelay);
		shortnickname = (TextView) findViewById(R.id.shortnickname);
		scaleNumber = (TextView) findViewById(R.id.companyscaletv);
		locationlay = findViewById(R.id.locationlay);
		companyscalelayout = findViewById(R.id.companyscalelayout);
		comapnyinfolayout = findViewById(R.id.comapnyinfolayout);
		auth_line = (ImageView) findViewById(R.id.auth_line);
		qrcodelay = findViewById(R.id.qrcode_lay);
		locationtxt = (TextView) findViewById(R.id.locationtxt);
		editNameArrow = (ImageView) findViewById(R.id.temp2);
		shorttemp2 = (ImageView) findViewById(R.id.shorttemp2);
		shorp2 = (ImageView) findViewById(R.id.shorp2);
		shortp2 = (ImageView) findViewById(R.id.shortp2);
		editLocationArrow = (ImageView) findViewById(R.id.temp3);
		dingnumberTx = (TextView) findViewById(R.id.dingnumber);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		companytypelayout = findViewById(R.id.companytypelayout);
		comapnytypetv = (TextView) findViewById(R.id.comapnytypetv);
		phonelay = findViewById(R.id.phonelay);
		adresslayout = findViewById(R.id.adresslayout);
		emaillayout = findViewById(R.id.emaillayout);
		weblayout = findViewById(R.id.weblayout);
		introducelayout = findViewById(R.id.introducelayout);
		phonetxt = (TextView) findViewById(R.id.phonetxt);
		adresstv = (TextView) findViewById(R.id.adresstv);
		emailtv = (TextView) findViewById(R.id.emailtv);
		webtv = (TextView) findViewById(R.id.webtv);
		introducetv = (TextView) findViewById(R.id.introducetv);
		notauthtv = (TextView) findViewById(R.id.notauthtv);
		authedimg = (ImageView) findViewById(R.id.authedimg);
		otherinfo = findViewById(R.id.otherinfo);
	}

	@Override
	protected void getExras() {
		// Defaults to editable when the extra is absent.
		isTeamInfoEditable = mIntent.getBooleanExtra("iseditenable", true);
		// The passed group is read immediately, so it must be non-null; its location seeds
		// save_lat, save_lng and save_address so an untouched location is resent unchanged.
		teamgroup = mIntent.getParcelableExtra("groupinfo");
		teamnamestr = teamgroup.getNickname();
		save_lat = teamgroup.getlat();
		save_lng = teamgroup.getlng();
		save_address = teamgroup.getlocation();
		role = mIntent.getStringExtra("role");
	}

	@Override
	protected void setListener() {
		title.setText("企业资料");
		back.setOnClickListener(this);

	}

	private String avatar, avatar_large, save_lat, save_lng, save_address,
			teamnamestr, industry_name;
	private CharacterParser characterParser;

	/**
	 * For role "admin" or "leader", rows open the avatar picker, the map and the edit screens and
	 * the edit arrows show; any other role gets view-only handlers for the large avatar and the
	 * location.
	 */
	private void setInfo() {
		if ("admin".equals(role) || "leader".equals(role)) {
			headlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断是否没连接网络
					if (!hasNetWork()) {
						ToastUtil.showToast(mappContext, "无网络连接，不能编辑头像。");
						return;
					}
					showPopupMenu();
				}
			});
			locationlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CreatTeamMapActivity.class);
					intent.putExtra("groupinfo", teamgroup);
					startActivityForResult(intent, 11);
				}
			});
			namelay.setOnClickListener(this);
			shortnamelay.setOnClickListener(this);
			companytypelayout.setOnClickListener(this);
			editNameArrow.setVisibility(View.VISIBLE);
			shorttemp2.setVisibility(View.VISIBLE);
			shorp2.setVisibility(View.INVISIBLE);
			shortp2.setVisibility(View.VISIBLE);
			phonelay.setOnClickListener(this);
			adresslayout.setOnClickListener(this);
			emaillayout.setOnClickListener(this);
			weblayout.setOnClickListener(this);
			introducelayout.setOnClickListener(this);
		} else {
			headlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点开大图
					showlargeimg();
				}
			});
			locationlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					looklocation();
				}
			});
			editNameArrow.setVisibility(View.INVISIBLE);
			shorttemp2.setVisibility(View.INVISIBLE);
			shorp2.setVisibility(View.INVISIBLE);
			shortp2.setVisibility(View.INVISIBLE);
		}
		// The authentication and QR code handlers are installed for every role.
		notauthtv.setOnClickListener(this);
		authedimg.setOnClickListener(this);
		qrcodelay.setOnClickListener(this);
		setsmallavatar(teamgroup.getgroup_avatar(), headimg);
		if (!isNull(teamnamestr)) {
			nickname.setText(teamnamestr);
			// Authentication state 3 hides the name edit arrows, and gotoEditname likewise refuses
			// to open the editor in that state.
			if (teamgroup.getAuthentication_state() == 3) {
				editNameArrow.setVisibility(View.INVISIBLE);
				findViewById(R.id.shotemp2).setVisibility(View.INVISIBLE);
			}
		}

		shortnickname.setText(teamgroup.getShort_name());
		if (teamgroup != null) {
			teamimg_big_path = teamgroup.getgroup_avatar_large();
		}

		if (isNull(teamgroup.getlocation())) {
			locationtxt.setText("无法显示位置");
		} else {
			locationtxt.setText(teamgroup.getlocation());
		}
		if (teamgroup != null) {
			dingnumberTx.setText(teamgroup.getGroup_usercode());
		}

		// Example: "A,B" splits into indutryone "A" and indutrytwo "B"; a value with no comma or
		// with two commas yields a length other than 2 and both fields stay as they were.
		if (industry_name != null) {
			String[] str = industry_name.split(",");
			if (str.length == 2) {
				indutryone = str[0];
				indutrytwo = str[1];
				comapnytypetv.setText(str[1]);
			}
		}

		if (teamgroup != null && !isNull(teamgroup.getGroup_scale())) {
			scaleNumber.setText(teamgroup.getGroup_scale());
		}
	}

	private void setsmallavatar(final String imageurl, ImageView imageview) {
		loadImageround(imageurl, R.drawable.creat_company, imageview);
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		// Dispatches taps on views that use this activity as listener; the name, short name, type
		// and contact rows are registered only for editable roles in setInfo.
		switch (v.getId()) {
		case R.id.button_title_left:
			exitAndSaveInfo();
			break;
		case R.id.namelay:
			gotoEditname();
			break;
		case R.id.shortnamelay:
			// Short-name editing reuses EditNameActivity with type 4; the result returns as
			// request 13 under "shortname".
			intent = new Intent(EditCompanyInfoActivity.this,
					EditNameActivity.class);
			intent.putExtra("name", shortnickname.getText().toString());
			intent.putExtra("type", 4);
			startActivityForResult(intent, 13);
			break;
		case R.id.headimg:
		case R.id.headlay:
			// 点开大图
			showlargeimg();
			break;
		case R.id.authedimg:
			// The authentication result screen opens only for states 1 and 2; other states ignore
			// the tap.
			if (teamgroup.getAuthentication_state() == 1
					|| teamgroup.getAuthentication_state() == 2) {
				// 查看认证信息
				Intent intent1 = new Intent(mContext,
						AuthenticationResultActivity.class);
				intent1.putExtra("group", teamgroup);
				intent1.putExtra("state", teamgroup.getAuthentication_state());
				intent1.putExtra("entry", 2);
				startActivity(intent1);
			}
			break;
		case R.id.nextstep:
			nextbtn();
			break;
		case R.id.companytypelayout:
			// Passes the current industries so the chooser starts from them; the choice returns as
			// request 12.
			Intent typeintent = new Intent(this, CompanyTypeActivity.class);
			typeintent.putExtra("indutryone", indutryone);
			typeintent.putExtra("indutrytwo", indutrytwo);
			startActivityForResult(typeintent, 12);
			break;
		case R.id.locationlay:
			if (isTeamInfoEditable) {
				setlocation();
			} else {
				looklocation();
			}
			break;
		case R.id.companyscalelayout:
			ToastUtil.showToast(mContext, "马上就能增加企业人数了，再等几天吧~");
			break;
		case R.id.qrcode_lay:
			Intent intentCode = new Intent(mContext, GroupCodeActivity.class);
			intentCode.putExtra("groupinfor", teamgroup);
			startActivity(intentCode);
			break;
		case R.id.notauthtv:
			intent = new Intent(mContext, AuthenticationTipsActivity.class);
			intent.putExtra("group", teamgroup);
			intent.putExtra("entry", 2);
			startActivity(intent);
			break;
		case R.id.phonelay:
			gotoEditphone();
			break;
		case R.id.adresslayout:
			gotoEditadress();
			break;
		case R.id.emaillayout:
			gotoEditemail();
			break;
		case R.id.weblayout:
			gotoEditweb();
			break;
		case R.id.introducelayout:
			gotoEditintroduce();
			break;
		default:
			break;
		}
	}

	/**
	 * The && binds before the ||, so isTeamInfoEditable false finishes at once even with pending
	 * changes; otherwise saving runs only when at least one change flag is set.
	 */
	private void exitAndSaveInfo() {
		if (!isTeamInfoChange && !isTeamOtherInfoChange
				|| !isTeamInfoEditable) {
			finish();
		} else {
			nextbtn();
		}
	}

	/**
	 * Opens the picture viewer for the large avatar, animated from headimg; does nothing while no
	 * large path is known.
	 */
	private void showlargeimg() {
		if (!isNull(teamimg_big_path)) {
			ArrayList<ImageInfos> images = new ArrayList<>();
			images.add(getImageInfos(headimg, teamimg_big_path, ""));
			startToShowPicAnimationActivity(0, images);
		}
	}

	/**
	 * Picks the progress dialog text by request id: upload text for 9, a wait message for 319 and
	 * 133.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 9:
			showProgressDialog(R.string.uploading);
			break;
		case 319:
			showProgressDialog("请稍后");
			break;
		case 133:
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
		case 319:
			// Marks request 319 done for checktofinish whatever its outcome, and leaves the
			// progress dialog for checktofinish to cancel.
			save_1_ok = true;
			break;
		case 133:
			cancelProgressDialog();
			break;
		}
	}

	/**
	 * On success of 319, takes the first returned Avatarpath; when it carries an avatar, both the
	 * small avatar and the uploaded large key are written into teamgroup.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult netresult) {
		switch (request.getId()) {
		case 319:
			GResult<Avatarpath> showresult_1 = (GResult<Avatarpath>) netresult;
			avatar = showresult_1.getObjects().get(0).getAvatar();
			String spellstr;
			String nickstr = shortnickname.getText().toString();
			if (!isNull(nickstr)) {
				// The spelling comes from the short name when there is one, otherwise from the
				// full name; the same string is stored in the group and returned as
				// "teamnamespell".
				spellstr = characterParser.getSelling(nickstr);
			} else {
				spellstr = characterParser.getSelling(teamnamestr);
			}
			teamgroup.setPinyin(spellstr);
			teamgroup.setNickname(teamnamestr);
			teamgroup.setShort_name(shortnickname.getText().toString());
			teamgroup.setGroup_type(2);
			if (!isNull(avatar)) {
				teamgroup.setgroup_avatar(avatar);
				teamgroup.setgroup_avatar_large(avatar_large);
			}

			teamgroup.setlat(save_lat);
			teamgroup.setlng(save_lng);
			teamgroup.setlocation(save_address);
			// Stores the joined industries with the other edited fields, then saves the updated
			// group to the local database for the current user.
			teamgroup.setIndustry_name(indutryone + "," + indutrytwo);
			mGroupClient.update(teamgroup, getCurrentUser().getId());

			// Announces the change in-process through LocalBroadcastManager with action
			// companychanged, teamchanged true and the group id.
			LocalBroadcastManager mbroad = LocalBroadcastManager
					.getInstance(mappContext);
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.companychanged");
			intent.putExtra("teamchanged", true);
			intent.putExtra("teamid", teamgroup.getGroup_id());
			mbroad.sendBroadcast(intent);

			// Location extras are added only when an address exists, and avatar extras only when
			// the server returned an avatar.
			mIntent.putExtra("teamnamestr", teamnamestr);
			mIntent.putExtra("teamnamespell", spellstr);
			mIntent.putExtra("short_name", shortnickname.getText().toString());
			if (!isNull(avatar)) {
				mIntent.putExtra("avatar", avatar);
				mIntent.putExtra("avatar_large", avatar_large);
			}
			if (!isNull(save_address)) {
				mIntent.putExtra("save_lat", save_lat);
				mIntent.putExtra("save_lng", save_lng);
				mIntent.putExtra("save_address", save_address);
			}
			Uri icon = null;
			if (!isNull(avatar)) {
				icon = Uri.parse(avatar);
			}
			// Refreshes the RongIM group info cache with the new name and, when one came back, the
			// avatar URI; otherwise a null icon is passed.
			io.rong.imlib.model.Group groupbeans = new io.rong.imlib.model.Group(
					teamgroup.getGroup_id(), teamnamestr, icon);
			RongIM.getInstance().refreshGroupInfoCache(groupbeans);
			save_1_ok = true;
			checktofinish();
			break;
		// Success of request 133 continues into the same upload-or-save branch as nextbtn.
		case 133:
			if (imgFlag) {
				sendOssFile();
			} else {
				saveteaminfo();
			}
			break;
		}
	}

	/**
	 * Failures show the server message; only 319 also calls checktofinish, since it is one of the
	 * two saves the exit waits on.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult netresult) {
		switch (request.getId()) {
		case 9:
			ToastUtil.showToast(mappContext, netresult.getMsg());
			break;
		case 319:
			ToastUtil.showToast(mappContext, netresult.getMsg());
			checktofinish();
			break;
		case 133:
			ToastUtil.showToast(mappContext, netresult.getMsg());
			break;
		}
	}

	/**
	 * Lower-level failures of request 319 also re-check the exit condition, after the base class
	 * handling.
	 */
	@Override
	protected void callBackForGetDataFailed(int code, HttpRequest request) {
		super.callBackForGetDataFailed(code, request);
		switch (request.getId()) {
		case 319:
			checktofinish();
			break;
		}
	}

	private final int PIC_SEL_REQUEST_CODE = 100;

	/**
	 * 选择图片拍照或者从相册选择的适配器的监听
	 */
	private OnClickListener cameraListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			gotocamera();
		}
	};
	/**
	 * 选择图片拍照或者从相册选择的适配器的监听
	 */
	private OnClickListener albumListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			gotoalbum();
			mPopupMenu.dimiss();
		}
	};

	/**
	 * Asks the camera app to write its photo to a uniquely named .jpg in the app files path,
	 * creating that directory if it is missing.
	 */
	private void gotocamera() {
		String uniquefilename;
		uniquefilename = ParamUtil.getFileName() + ".jpg";
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		String sdpath = FileUtil.getFilesPath(mContext);
		imagePathByCamera = sdpath + uniquefilename;
		File file = new File(sdpath);
		if (!file.exists()) {
			file.mkdir();
		}
		File f = new File(file, uniquefilename);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		mContext.startActivityForResult(intent, cameraRequestCode);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	/**
	 * Opens a chooser for picking one image from external media.
	 */
	private void gotoalbum() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent wrapperIntent = Intent
				.createChooser(intent,
						getResources().getString(R.string.select_pic));
		mContext.startActivityForResult(wrapperIntent, albumRequestCode);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	/**
	 * 选择图片拍照或者从相册选择
	 */
	private void showPopupMenu() {

		// The avatar picker is PhotosActivity limited to one selection; its result comes back as
		// request 100.
		Intent intent = new Intent(mappContext, PhotosActivity.class);
		intent.putExtra("maxselnum", 1);
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	private final int ADRESS_REQUEST_CODE = 201;
	private final int EMAIL_REQUEST_CODE = 202;
	private final int PHONE_REQUEST_CODE = 200;
	private final int WEB_REQUEST_CODE = 203;
	private final int INTRODUCE_REQUEST_CODE = 204;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results return before any change flag is set.
		if (resultCode != RESULT_OK)
			return;
		// 企业信息或者组织信息发生变换，都记录，退出时需要再去请求相应的数据
		if (requestCode >= PHONE_REQUEST_CODE
				&& requestCode <= INTRODUCE_REQUEST_CODE) {
			// Example: request 202 (email) lies in 200 to 204 and sets isTeamOtherInfoChange; 10,
			// 11, 12, 13, 100 and 3 set isTeamInfoChange, so picking or cropping an avatar counts
			// as a core-record change.
			isTeamOtherInfoChange = true;
		} else {
			isTeamInfoChange = true;
		}
		// 企业分类信息需要同时当成组织信息来处理
		if (requestCode == 12 && otherinfo.getVisibility() == View.VISIBLE) {
			// When the otherinfo section is hidden, an industry change travels only with the core
			// record.
			isTeamOtherInfoChange = true;
		}
		switch (requestCode) {
		case 10:
			String newname_str = data.getStringExtra("newname");
			nickname.setText(newname_str);
			break;
		case 11:
			save_lat = data.getStringExtra("save_lat");
			save_lng = data.getStringExtra("save_lng");
			save_address = data.getStringExtra("save_address");
			locationtxt.setText(save_address);
			break;
		case PHONE_REQUEST_CODE:
			String phonestr = data.getStringExtra("newcontent");
			phonetxt.setText(phonestr);
			break;
		case ADRESS_REQUEST_CODE:
			String adressstr = data.getStringExtra("newcontent");
			adresstv.setText(adressstr);
			break;
		case EMAIL_REQUEST_CODE:
			String emailstr = data.getStringExtra("newcontent");
			emailtv.setText(emailstr);
			break;
		case WEB_REQUEST_CODE:
			String webstr = data.getStringExtra("newcontent");
			webtv.setText(webstr);
			break;
		case INTRODUCE_REQUEST_CODE:
			String introducestr = data.getStringExtra("newcontent");
			introducetv.setText(introducestr);
			break;
		case 12:
			indutryone = data.getStringExtra("indutryone");
			indutrytwo = data.getStringExtra("indutrytwo");
			comapnytypetv.setText(indutrytwo);
			break;
		case 13:
			String shortnamestr = data.getStringExtra("shortname");
			shortnickname.setText(shortnamestr);
			break;
		case PIC_SEL_REQUEST_CODE:// 图片选择
			// The picker returns URIs under the standard RETURN_RESULT key; dealImages uses only
			// the first.
			ArrayList<Uri> arrayListExtra = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
			dealImages(arrayListExtra);
			break;
		case 3:
			// On API 30 and above the crop wrote to CropImgFor11Util.crop_uri, which is resolved
			// to a file; below 30, tempPath already names the file getTempFile created for the
			// crop.
			if (Build.VERSION.SDK_INT >= 30) {
				if (CropImgFor11Util.crop_uri != null) {
					tempPath = CropImgFor11Util.getCropFile(this, CropImgFor11Util.crop_uri).getAbsolutePath();
					addHeadPic(tempPath);
				}
			} else {
				File file = new File(tempPath);
				file.setReadable(true);//设置可读权限
				// An empty crop output is copied to a fresh temp file and tempPath is moved to the
				// copy before it is shown.
				if (file.length() == 0) {
					File copyfile = getCopyTempFile();
					FileUtils.copyFile(file, copyfile, false);
					tempPath = copyfile.getAbsolutePath();
				}
				addHeadPic(tempPath);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves the first picked URI to a file path and starts a crop as request 3; file URIs use
	 * their path directly, others are looked up through the MediaStore DATA column.
	 */
	private void dealImages(List<Uri> edit_imageUris) {
		if (edit_imageUris == null || edit_imageUris.size() == 0) {
			return;
		}
		Uri uri = edit_imageUris.get(0);
		if (uri.getScheme().startsWith("file")) {
			editImage(uri.getEncodedPath(), 3, 0, 0);
		} else {
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			editImage(picturePath, 3, 0, 0);
		}
	}

	private void editImage(String picturePath, int request, int outX, int outY) {
		File file = new File(picturePath);
		Uri fromFile = Uri.fromFile(file);
		startPhotoZoom(fromFile, request, outX, outY);
	}

	/**
	 * Builds a square crop intent: 1:1 aspect, JPEG output written to a URI instead of returned as
	 * data.
	 */
	private void startPhotoZoom(Uri uri, int request, int outX, int outY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= 30) {
			CropImgFor11Util.getCropUriFor11(mContext);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CropImgFor11Util.crop_uri);
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		}

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// crop=true是设置在开启的intent中设置显示的view可以剪裁
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY是剪裁图片的宽高
		if (outX == 0 || outY == 0) {
			// Example: outX 0 gives 640x640; 800 and 500 take the smaller side 500, under 640, so
			// 500x500; 900 and 700 take 700, capped to 640x640.
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		} else {
			if (outX > outY) {
				outX = outY;
			}
			if (outX < 640) {
				intent.putExtra("outputX", outX);
				intent.putExtra("outputY", outX);
			} else {
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		}
		intent.putExtra("scale",true);
		intent.putExtra("scaleUpIfNeeded",true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, request);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Creates an empty uniquely named .jpg in the app files path and, as a side effect, records it
	 * in tempPath; an IOException from createNewFile is swallowed and the File returned anyway.
	 */
	private File getTempFile() {
		String sdpath = FileUtil.getFilesPath(mContext);
		File file = new File(sdpath);
		if (!file.exists()) {
			file.mkdirs();
		}
		String timeStampName = ParamUtil.getFileName();
		tempPath = sdpath + timeStampName + ".jpg";// 照片命名
		File filename = new File(tempPath);
		try {
			filename.createNewFile();
		} catch (IOException e) {
		}
		return filename;
	}

	private void addHeadPic(final String picpath) {
		if (picpath == null) {
			return;
		}
		// Wraps the path in Universal Image Loader's file scheme for loading.
		String uri = com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(picpath);
		loadImageround_all(uri, R.drawable.team_image, headimg);
		teamimg_big_path = "file://" + picpath;
		imgFlag = true;
	}

	// 重命名
	private void gotoEditname() {
		// Authentication state 3 blocks renaming; the new name returns as request 10 under
		// "newname".
		if (teamgroup.getAuthentication_state() != 3) {
			Intent intent = new Intent(EditCompanyInfoActivity.this,
					EditNameActivity.class);
			intent.putExtra("name", nickname.getText().toString());
			intent.putExtra("type", 6);
			startActivityForResult(intent, 10);
		}
	}

	// 设置群地址
	private void setlocation() {
		// The map screen returns as request 11 with save_lat, save_lng and save_address.
		Intent intent = new Intent(mContext, CreatTeamMapActivity.class);
		intent.putExtra("groupinfo", teamgroup);
		startActivityForResult(intent, 11);
	}

	private void looklocation() {
		// 看位置
		if (!isNull(teamgroup.getlocation())) {
			// Coordinates are parsed to doubles and passed only when present; the screen opens
			// only when the group has a location.
			Intent intent = new Intent(mContext, LocationActivity.class);
			if (!isNull(teamgroup.getlat())) {
				intent.putExtra("lat", Double.parseDouble(teamgroup.getlat()));
			}
			if (!isNull(teamgroup.getlng())) {
				intent.putExtra("lng", Double.parseDouble(teamgroup.getlng()));
			}
			intent.putExtra("location", teamgroup.getlocation());
			intent.putExtra("type", 2);
			startActivity(intent);
		}
	}

	/**
	 * Uploads tempPath under the "group_avatar/<group id>/" prefix; work on views and on the save
	 * flow is posted from the OSS callbacks with runOnUiThread.
	 */
	private void sendOssFile() {
		showProgressDialog(R.string.uploading);
		String ossTop = "group_avatar/" + teamgroup.getGroup_id() + "/";
		sendFileToOss(ossTop, tempPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
				log_w("send file ok");
				// The uploaded object key becomes avatar_large, which saveTeaminfo_1 sends as the
				// avatar.
				final String ossKey = putObjectRequest.getObjectKey();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						avatar_large = ossKey;
						saveteaminfo();
					}
				});
			}

			@Override
			public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
				// On failure imgFlag stays true and nothing is saved, so the next exit attempt
				// runs the upload again.
				cancelProgressDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
					}
				});
				if (e != null)
					log_w("clientExcepion =" + e.getMessage());
				if (e1 != null)
					log_w("serviceException =" + e1.getMessage());
			}
		});
	}

	/**
	 * Same as getTempFile but leaves tempPath untouched; the caller assigns it after copying.
	 */
	private File getCopyTempFile() {
		String sdpath = FileUtil.getFilesPath(mContext);
		File file = new File(sdpath);
		if (!file.exists()) {
			file.mkdirs();
		}
		String timestampname = ParamUtil.getFileName();
		String copypath = sdpath + timestampname + ".jpg";// 照片命名
		File filename = new File(copypath);
		try {
			filename.createNewFile();
		} catch (IOException e) {
		}
		return filename;
	}

	// 修改手机
	private void gotoEditphone() {
		// Each contact editor reuses EditNameActivity with its own type (7 to 11) and request code
		// (200 to 204); the new value returns as "newcontent".
		Intent intent = new Intent(EditCompanyInfoActivity.this,
				EditNameActivity.class);
		intent.putExtra("name", phonetxt.getText().toString());
		intent.putExtra("type", 7);
		startActivityForResult(intent, PHONE_REQUEST_CODE);
	}

	// 修改地址
	private void gotoEditadress() {
		Intent intent = new Intent(EditCompanyInfoActivity.this,
				EditNameActivity.class);
		intent.putExtra("name", adresstv.getText().toString());
		intent.putExtra("type", 8);
		startActivityForResult(intent, ADRESS_REQUEST_CODE);
	}

	// 修改邮箱
	private void gotoEditemail() {
		Intent intent = new Intent(EditCompanyInfoActivity.this,
				EditNameActivity.class);
		intent.putExtra("name", emailtv.getText().toString());
		intent.putExtra("type", 9);
		startActivityForResult(intent, EMAIL_REQUEST_CODE);
	}

	// 修改网址
	private void gotoEditweb() {
		Intent intent = new Intent(EditCompanyInfoActivity.this,
				EditNameActivity.class);
		intent.putExtra("name", webtv.getText().toString());
		intent.putExtra("type", 10);
		startActivityForResult(intent, WEB_REQUEST_CODE);
	}

	// 修改企业简介
	private void gotoEditintroduce() {
		Intent intent = new Intent(EditCompanyInfoActivity.this,
				EditNameActivity.class);
		intent.putExtra("name", introducetv.getText().toString());
		intent.putExtra("type", 11);
		startActivityForResult(intent, INTRODUCE_REQUEST_CODE);
	}
}
