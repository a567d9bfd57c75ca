/*
 * Shows and edits the signed-in user's profile: nickname, company, avatar, job positions and
 * identity-verification status. Child screens report edits back as local broadcasts. handleEvent
 * applies each one and sets isPersonInfoChange, and leaving by back or the title button saves only
 * when that flag is set. A save runs through nextBtnClick: a newly cropped avatar file is first
 * uploaded to OSS and its object key becomes avatar_large, then saveuserinfo posts the profile as
 * request 96. On success, the cached User, the local databases and the RongIM identity are
 * updated. Server calls are told apart by numeric id: 452 checks verification, 512 loads jobs and
 * 96 saves.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photo.PhotosActivity;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zxing.encoding.EncodingHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.Avatarpath;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.CropImgFor11Util;
import org.lanvavo.dingwork.util.FileUtils;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.ToastUtil;

public class MyInfoActivity extends BaseCompatActivity
{
	
	private ImageButton back;
	private TextView title;
	private ImageView headimg;
	private TextView name;
	private Button next;
	private RelativeLayout qrcodelay, headlay, namelay;
	private String avatar;
	/**
	 * File path handed to camera() for cropping. It is only read there and carried across
	 * recreation in the saved state.
	 */
	private String imagePathByCamera;
	/**
	 * tempPath is the local file of the cropped avatar; getTempFile assigns it as a side effect.
	 * ddcode seeds the placeholder colour and falls back to mobile in addHeadPic.
	 */
	private String tempPath, ddcode;
	private PersionDBClient mDdClient;
	private AlertDialog dlg;
	
	/**
	 * oldavatorPath is the avatar the user already had, loaded in getExras. avatar_large is the
	 * OSS object key of an avatar uploaded on this screen, and it is only set after a successful
	 * upload.
	 */
	private String oldavatorPath, avatar_large;
	// 当前PopupMenu
	private DDPopupMenu mPopupMenu;
	
	private BroadcastReceiver mReceiver;
	
	private LocalBroadcastManager broadcastManager;
	
	private IntentFilter mFilter;
	private String nickName;
	
	/**
	 * Set to true by addHeadPic whenever it shows a real image URL, including the old avatar. An
	 * upload additionally needs a non-empty tempPath.
	 */
	private boolean imgFlag = false;
	private View color_avatar;
	private ImageView color_img;
	private TextView avatar_name;
	
	private View companylay;
	private ImageView authenticationArrow;
	private ImageView authenticationIconIv;
	private LinearLayout joblay;
	private TextView authenticationNameTv;
	
	private String companystr;
	private TextView companytxt;
	
	private String jobstr;
	private ProgressBar progressbar;
	private TextView ddcodetxt;
	private String ddcodestr;
	
	private RelativeLayout authenticationLayRl;
	
	private String mobile;
	
	private ArrayList<CompanyJob> companyJobs;
	/**
	 * Comes from the launching intent. It decides whether a successful save finishes with a result
	 * or moves on to InviteMemberActivity.
	 */
	private boolean formset = false;
	private boolean isPersonInfoChange = false;//个人信息是否发生改变的标记
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		// After recreation the view state is rebuilt from onSaveInstanceState. The name and next
		// fields are dereferenced here, so findView must already have run.
		if (savedInstanceState != null)
		{
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			// 头像路径临时保存
			tempPath = savedInstanceState.getString("tempPath");
			oldavatorPath = savedInstanceState.getString("oldavatorPath");
			nickName = savedInstanceState.getString("nickName");
			imgFlag = savedInstanceState.getBoolean("imgFlag", false);
			formset = savedInstanceState.getBoolean("formset", false);
			if (!isNull(nickName))
			{

				name.setText(nickName);
			}
			String sid = savedInstanceState.getString("sessionID");
			if (!isNull(sid))
			{
				
				// Puts back the static HTTP cookie that onSaveInstanceState stored under
				// "sessionID".
				HttpUtil.cookie = sid;
			}
			log_w("savedInstanceState != null");
		}
		
		if (formset)
		{
			next.setText("完成");
		}
		// Verification status is requested on every create. Its reply comes back as raw JSON in
		// callBackForServerData under id 452.
		checkAuthentication();
		
		// 广播
		mFilter = new IntentFilter("org.lanvavo.dingwork.change.myname");
		mFilter.addAction("org.lanvavo.dingwork.change.company");
		mFilter.addAction("org.lanvavo.dingwork.change.job");
		mFilter.addAction("org.lanvavo.dingwork.change.anthenticaiton");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent)
			{
				handleEvent(intent);
			}
		};
		// Registered on the application context's manager, and removed again in onDestroy.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		// 注册广播
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		mDdClient = PersionDBClient.get(mappContext);
		// If the caller set setted_jobs, the job list is taken from TempDataUtil and no request
		// 512 is sent. The progress bar is therefore hidden here, because callAfterDataBack would
		// never do it.
		if (setted_jobs)
		{
			companyJobs = TempDataUtil.getInstance().getCompanyJobs();
			setJoblay();
			progressbar.setVisibility(View.GONE);
		} else
		{
			getUserJobs();//获取用户岗位信息
		}
		
	}
	
	/**
	 * Appends one inflated row per job, labelled 岗位1, 岗位2 and so on. The CompanyJob is stored as
	 * the row's tag so jobclickListener can read it back. A null or empty list hides the whole job
	 * section.
	 */
	private void setJoblay()
	{
		if (companyJobs != null && companyJobs.size() > 0)
		{
			int index = 1;
			for (CompanyJob job : companyJobs)
			{
				View parent = LayoutInflater.from(this).inflate(R.layout.company_job_inner, null);
				TextView jobid = (TextView) parent.findViewById(R.id.jobid);
				TextView jobname = (TextView) parent.findViewById(R.id.jobname);
				jobid.setText("岗位" + index);
				jobname.setText(job.getName());
				
				parent.setTag(job);
				parent.setOnClickListener(jobclickListener);
				joblay.addView(parent);
				index++;
			}
		} else
		{
			joblay.setVisibility(View.GONE);
		}
	}
	
	/** 点击岗位 */
	private View.OnClickListener jobclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view)
		{
			CompanyJob taguser = (CompanyJob) view.getTag();
			// Opens the job's template screen with the tagged job and a flag saying it came from
			// user info.
			Intent intent = new Intent(mContext, CompanyJobTemplatInfoActivity.class);
			intent.putExtra("selTemplate", taguser);
			intent.putExtra("fromuserInfo", true);
			startActivity(intent);
		}
	};
	
	/**
	 * Every one of the four actions marks the profile as changed, even a verification update, so
	 * leaving afterwards always saves.
	 */
	private void handleEvent(Intent intent)
	{
		String action = intent.getAction();
		isPersonInfoChange = true;
		if ("org.lanvavo.dingwork.change.myname".equals(action))
		{
			String nickname = intent.getStringExtra("newname");
			if (!isNull(nickname))
			{
				name.setText(nickname);
				nickName = nickname;
				// The placeholder is redrawn only when no avatar image exists, so its
				// two-character text follows the new name.
				if (isNull(tempPath) && isNull(oldavatorPath))
				{
					
					addHeadPic(null);
				}
			}
		} else if ("org.lanvavo.dingwork.change.company".equals(action))
		{
			String company = intent.getStringExtra("newname");
			companytxt.setText(company);
			companystr = company;
		} else if ("org.lanvavo.dingwork.change.job".equals(action))
		{
			// Only the field changes here. It is later written into the User and SimpleUser on a
			// successful save.
			String job = intent.getStringExtra("newname");
			jobstr = job;
		} else if ("org.lanvavo.dingwork.change.anthenticaiton".equals(action))
		{
			checkAuthentication();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		broadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
		// Clears the shared job list, so a later launch with setted_jobs gets null and setJoblay
		// hides the job section.
		TempDataUtil.getInstance().setCompanyJobs(null);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (!isNull(imagePathByCamera))
		{
			
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		//头像路径临时保存
		if (!isNull(tempPath))
		{
			
			outState.putString("tempPath", tempPath);
		}
		if (!isNull(oldavatorPath))
		{
			
			outState.putString("oldavatorPath", oldavatorPath);
		}
		// The nickname is re-read from the view so a name received by broadcast survives
		// recreation.
		nickName = name.getText()
				.toString();
		if (!isNull(nickName))
		{
			
			outState.putString("nickName", nickName);
		}
		outState.putBoolean("imgFlag", imgFlag);
		outState.putString("sessionID", HttpUtil.cookie);
		outState.putBoolean("formset", formset);
		log_w("onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	
	//查询身份认证
	private void checkAuthentication()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// The uid is sent as null when no user is signed in.
		params.put("uid", getCurrentUser() == null ? null : getCurrentUser()
				.getId());
		String uri = "https://api.example/aliauth/check.php";
		HttpRequest req = new HttpRequest(452, uri, params) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException
			{
				return new BaseResult(jsonObject);
			}
		};
		getDataFromServer(req);
	}
	
	//获取用户岗位信息
	private void getUserJobs()
	{
		String uri = addCompanyWebService("positions/user");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", getCurrentUser().getId());
		params.put("dx_get", "1");
		HttpRequest req = new HttpRequest(512, uri, params) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException
			{
				return new GResult<CompanyJob>(jsonObject) {
					
					@Override
					public CompanyJob parse(JSONObject jsonObject)
								throws DataParseException
					{
						return new CompanyJob(jsonObject);
					}
				};
			}
		};
		// The reply is parsed into a GResult of CompanyJob. Case 512 in callBackForServerSucess
		// renders it, and callAfterDataBack hides the progress bar.
		getDataFromServer_OAuth(req);
	}
	
	@Override
	public void callBackForServerData(HttpRequest hr, String hd)
	{
		if (hr.getId() == 452)
		{
			try
			{
				JSONObject res = new JSONObject(hd);
				// A missing "code" stays -1 and is treated as not verified, the same as any
				// non-zero code.
				int code = -1;
				if (!res.isNull("code"))
				{
					code = res.getInt("code");
				}
				log_i("--------------------------------------code:" + code);
				if (code == 0)//成功
				{
					authenticationIconIv.setImageResource(R.drawable.authentication_icon);
					if (!res.isNull("data"))
					{
						JSONObject data = res.getJSONObject("data");
						if (!data.isNull("name"))
						{
							String name = data.getString("name");
							authenticationNameTv.setText(name);
						}
					}
					
					authenticationLayRl.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							// The type passed to AuthenticationActivity is "1" when verified and
							// "0" otherwise.
							gotoAuthentication("1");
						}
					});
				} else
				{
					authenticationIconIv.setImageResource(R.drawable.authentication_icon_normal);
					authenticationLayRl.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							gotoAuthentication("0");
						}
					});
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult br)
	{
		switch (req.getId())
		{
			case 96:
				// The saved nickname is taken from the view, while job and company come from the
				// fields that handleEvent or getExras last set.
				String nickname = name.getText()
						.toString();
				User ud = getCurrentUser();
				ud.setNickname(nickname);
				ud.setUserjob(jobstr);
				ud.setcompany(companystr);
				// The avatar is replaced only when an upload happened on this screen, and the same
				// key is used for both the normal and large avatar.
				if (!isNull(avatar_large))
				{
					
					ud.setAvatar(avatar_large);
					ud.setAvatarbig(avatar_large);
				}
				
				String uid = getCurrentUser().getId();
				// Local rows are updated only when a SimpleUser already exists for this uid. Both
				// the per-person table and the all-users table then get the same object.
				if (mDdClient != null)
				{
					SimpleUser simpleu = mDdClient.getuserbyuid(uid);
					if (simpleu != null)
					{
						simpleu.setNickname(nickname);
						if (!isNull(avatar_large))
						{
							simpleu.setAvatar(avatar_large);
						}
						simpleu.setjob(jobstr);
						simpleu.setcompany(companystr);
						mDdClient.update(simpleu);
						
						AllUserDBClient.get(mappContext, uid).updataMyInfo(uid, simpleu);
					}
				}
				
				getApplicationContext().setUser(ud);
				
				// The RongIM identity uses the User's current avatar, which is the new key or the
				// unchanged old value. An empty avatar gives a null Uri.
				String photo = ud.getAvatar();
				Uri uriinfo = null;
				if (!isNull(photo))
				{
					
					uriinfo = Uri.parse(photo);
				}
				// 设置融云登陆信息
				UserInfo ui = new UserInfo(uid, nickname, uriinfo);
				RongIM.getInstance()
						.setCurrentUserInfo(ui);
				// Tells other screens that the profile changed.
				LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
				Intent intent = new Intent();
				intent.setAction("org.lanvavo.dingwork.changemyinfo");
				broadcastManager.sendBroadcast(intent);
				
				// In form mode the caller gets RESULT_OK with "changed" and this screen closes.
				// Otherwise InviteMemberActivity opens on top and this screen stays.
				if (formset)
				{
					
					mIntent.putExtra("changed", true);
					setResult(RESULT_OK, mIntent);
					finish();
				} else
				{
					
					Intent it = new Intent(mContext, InviteMemberActivity.class);
					it.putExtra("fromreg", true);
					startActivity(it);
				}
				break;
			case 512:
				companyJobs = ((GResult) br).getObjects();
				setJoblay();
				break;
		}
	}
	
	private boolean uping = false;
	
	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult br)
	{
		switch (req.getId())
		{
			case 9:
				ToastUtil.showToast(mappContext, br.getMsg());
				break;
			case 96:
				ToastUtil.showToast(mappContext, br.getMsg());
				break;
		}
	}
	
	private void saveuserinfo()
	{
		// Nickname and company are read from the on-screen text. The avatar parameter is only sent
		// once an upload has produced avatar_large.
		String uri = addLoginService("user/info");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("uid", getCurrentUser().getId());
		params.put("nickname", name.getText()
				.toString());
		params.put("corporation", companytxt.getText()
				.toString());
		if (!isNull(avatar_large))
		{
			
			params.put("avatar", avatar_large);
		}
		params.put("dx_encrypt_login", "1");
		
		HttpRequest hr = new HttpRequest(96, uri, params) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException
			{
				return new MResult<Avatarpath>(jsonObject) {
					
					@Override
					public Avatarpath parse(JSONObject jsonObject) throws DataParseException
					{
						return new Avatarpath(jsonObject);
					}
				};
			}
		};
		getDataFromServer(hr);
		
	}
	
	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}
	
	@Override
	protected boolean onKeyBack()
	{
		// An open popup menu takes the back key first. Otherwise the key goes to the save-or-exit
		// path, and it is consumed in both cases.
		if (mPopupMenu != null && mPopupMenu.isShowing())
		{
			mPopupMenu.dimiss();
			return true;
		}
		
		exitAndSaveInfo();
		
		return true;
	}
	
	@Override
	protected void findView()
	{
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		headimg = (ImageView) findViewById(R.id.headimg);
		name = (TextView) findViewById(R.id.nickname);
		next = (Button) findViewById(R.id.okbtn);
		qrcodelay = (RelativeLayout) findViewById(R.id.qrcodelay);
		headlay = (RelativeLayout) findViewById(R.id.headlay);
		namelay = (RelativeLayout) findViewById(R.id.namelay);
		color_avatar = findViewById(R.id.color_avatar);
		color_img = (ImageView) findViewById(R.id.color_img);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
		
		companylay = findViewById(R.id.companylay);
		
		joblay = (LinearLayout) findViewById(R.id.joblay);
		
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		companytxt = (TextView) findViewById(R.id.companytxt);
		
		ddcodetxt = (TextView) findViewById(R.id.ddcode);
		
		authenticationArrow = (ImageView) findViewById(R.id.authenticationArrow);
		authenticationIconIv = (ImageView) findViewById(R.id.authenticationIconIv);
		authenticationNameTv = (TextView) findViewById(R.id.authenticationNameTv);
		
		authenticationLayRl = (RelativeLayout) findViewById(R.id.authenticationLayRl);
		
	}
	
	@Override
	protected void getExras()
	{
		// setted_jobs is read here and then checked in onCreate. Outside form mode the profile
		// fields stay null unless restored from saved state.
		formset = mIntent.getBooleanExtra("formset", false);
		setted_jobs = mIntent.getBooleanExtra("setted_jobs", false);
		
		if (formset)
		{
			
			User ui = getCurrentUser();
			nickName = ui.getNickname();
			jobstr = ui.getUserjob();
			companystr = ui.getcompany();
			ddcodestr = ui.getusercode();
			oldavatorPath = ui.getAvatar();
			ddcode = ui.getusercode();
			mobile = ui.getMobile();
		}
	}
	
	/**
	 * Codes 1 and 2 match the album and camera cases in onActivityResult, crop results use the
	 * literal 3, and the photo picker uses 100.
	 */
	private int albumRequestCode = 1;
	private int cameraRequestCode = 2;
	private final int PIC_SEL_REQUEST_CODE = 100;
	private boolean setted_jobs = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// -1 is RESULT_OK, so any cancelled or failed result is ignored and the base class never
		// sees it.
		if (resultCode != -1)
		{
			return;
		}
		switch (requestCode)
		{
			case PIC_SEL_REQUEST_CODE:
				// The picker returns its selection as a list of Uris under this extra, and only
				// the first entry is used.
				ArrayList<Uri> paths = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
				dealImages(paths);
				break;
			case 3:
				// From API 30 the crop wrote to CropImgFor11Util.crop_uri, and the file behind it
				// becomes tempPath. Below 30 the crop wrote to the file that getTempFile created.
				if (Build.VERSION.SDK_INT >= 30)
				{
					Uri cropuri = CropImgFor11Util.crop_uri;
					if (cropuri != null)
					{
						isPersonInfoChange = true;
						File filec = CropImgFor11Util.getCropFile(this, cropuri);
						tempPath = filec.getAbsolutePath();
						addHeadPic(ImageDownloader.Scheme.FILE.wrap(tempPath));
					}
				} else
				{
					File fi = new File(tempPath);
					fi.setReadable(true);
					// When the crop left the file empty, the file is copied to a new temp file and
					// tempPath moves to the copy.
					if (fi.length() == 0)
					{
						File fi2 = getCopyTempFile();
						FileUtils.copyFile(fi, fi2, false);
						long fsize = fi2.length();
						tempPath = fi2.getAbsolutePath();
						log_w("send file 611 tempPath=" + tempPath + ",size=" + fsize);
					}
					isPersonInfoChange = true;
					addHeadPic(ImageDownloader.Scheme.FILE.wrap(tempPath));
				}
				
				break;
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
		
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//返回退出并保存信息
	private void exitAndSaveInfo()
	{
		// When something changed, this screen does not finish here. Instead the save success
		// handler finishes or navigates.
		if (isPersonInfoChange)//有更改
		{
			nextBtnClick();
		} else
		{
			finish();
		}
	}
	
	@Override
	protected void setListener()
	{
		title.setText("我的资料");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				exitAndSaveInfo();
			}
		});
		if (!isNull(nickName))
		{
			
			name.setText(nickName);
		}
		if (!isNull(companystr))
		{
			
			companytxt.setText(companystr);
		}
		ddcodetxt.setText(ddcodestr);
		
		// Draws the existing avatar, or the coloured placeholder when oldavatorPath is empty.
		addHeadPic(oldavatorPath);
		
		headlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Without a network connection the picker is not opened at all.
				if (!hasNetWork())
				{
					ToastUtil.showToast(mappContext, "无网络连接，不能编辑头像。");
					return;
				}
				
				showPopupMenu();
			}
		});
		qrcodelay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mappContext, PersonCodeActivity.class);
				startActivity(intent);
			}
		});
		namelay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				gotoEditname();
			}
		});
		companylay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				gotoEditCompany();
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				nextBtnClick();
			}
		});
	}
	
	private void nextBtnClick()
	{
		nickName = name.getText()
				.toString()
				.trim();
		
		if (isNull(nickName))
		{
			
			ToastUtil.showToast(mappContext, R.string.nonickname);
			return;
		}
		// uping blocks a second save while an upload is in flight. It is cleared by both upload
		// callbacks.
		if (uping)
			return;
		
		log_w("send file imgFlag=" + imgFlag + ", tempPath=" + tempPath);
		// Uploads only a new, existing, non-empty avatar file. Every other case saves the profile
		// straight away with the avatar left out.
		if (imgFlag && !isNull(tempPath))
		{
			
			File f_avator = new File(tempPath);
			boolean exis = f_avator.exists();
			long size = f_avator.length();
			log_w("send file isexists=" + exis + ",size=" + size);
			if (exis && size != 0)
			{
				uping = true;
				showProgressDialog(R.string.uploading);
				String destPath = "avatar/";
				log_w("send file sendFileToOss");
				sendFileToOss(destPath, tempPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result)
					{
						cancelProgressDialog();
						
						String objectKey = request.getObjectKey();
						// The OSS object key, not a full URL, becomes the avatar sent to the
						// server. imgFlag is then reset so a repeated save does not upload again.
						avatar_large = objectKey;
						saveuserinfo();
						imgFlag = false;
						uping = false;
						log_w("send file  objectKey=" + objectKey);
					}
					
					@Override
					public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
					{
						cancelProgressDialog();
						// The toast is posted through runOnUiThread. The other statements in this
						// callback run on whatever thread delivers it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
							}
						});
						uping = false;
						if (clientExcepion != null)
						{
							log_w("clientExcepion =" + clientExcepion.getMessage());
						}
						
						if (serviceException != null)
						{
							log_w("serviceException =" + serviceException.getMessage());
						}
						log_w("send file error");
					}
				});
			} else
			{
				
				saveuserinfo();
			}
		} else
		{
			
			saveuserinfo();
		}
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest hr)
	{
		switch (hr.getId())
		{
			case 9:
				showProgressDialog(R.string.uploading);
				break;
			case 96:
				// Request 96 shows a waiting dialog, which callAfterDataBack dismisses.
				showProgressDialog("请稍后");
				break;
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest hr)
	{
		switch (hr.getId())
		{
			case 4:
				cancelProgressDialog();
				break;
			case 9:
				cancelProgressDialog();
				break;
			case 96:
				cancelProgressDialog();
				break;
			case 512:
				// The inline progress bar covers only the job list request.
				progressbar.setVisibility(View.GONE);
				break;
		}
	}
	
	private void gotoalbum()
	{
		
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent il = Intent.createChooser(intent, getResources().getString(R.string.select_pic));
		
		// Result code 1 is handled by album().
		mContext.startActivityForResult(il, albumRequestCode);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}
	
	/**
	 * 显示PopupMenu
	 */
	private void showPopupMenu()
	{
		
		// Opens the app's photo picker for a single image. Its result returns as
		// PIC_SEL_REQUEST_CODE and goes to dealImages.
		Intent intent = new Intent(mappContext, PhotosActivity.class);
		intent.putExtra("maxselnum", 1);
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}
	
	private void camera()
	{
		editImage(imagePathByCamera, 3, 0, 0);
	}
	
	private void editImage(String path, int requstCode, int width, int height)
	{
		Uri imageUri = Uri.fromFile(new File(path));
		startPhotoZoom(imageUri, requstCode, width, height);
	}
	
	/**
	 * Starts the system crop action. Its result comes back as requestCode, which is always 3 in
	 * this file, and it is written to a file rather than returned in data. Below API 30,
	 * getTempUri also resets tempPath to a new empty file.
	 */
	private void startPhotoZoom(Uri uri, int requestCode, int width, int height)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= 30)
		{
			CropImgFor11Util.getCropUriFor11(mContext);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CropImgFor11Util.crop_uri);
		} else
		{
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		}
		
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		// 设置不进行脸部识别
		intent.putExtra("noFaceDetection", true);
		intent.setDataAndType(uri, "image/*");
		// 设置可裁剪
		intent.putExtra("crop", "true");
		// 裁剪框比例
		intent.putExtra("aspectX", 1001);
		// The crop frame ratio is 1001:1000.
		intent.putExtra("aspectY", 1000);
		// The square output side is the smaller dimension capped at 640. For example, 1080×720
		// gives 720 and then 640, and 480×600 gives 480. Unknown (zero) sizes also give 640.
		if (width != 0 && height != 0)
		{
			if (width > height)
			{
				width = height;
			}
			if (width < 640)
			{
				// 设置输出到文件尺寸
				intent.putExtra("outputX", width);
				intent.putExtra("outputY", width);
			} else
			{
				// 设置输出到文件尺寸
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		} else
		{
			// 设置输出到文件尺寸
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// 不设置返回到data字段
		intent.putExtra("return-data", false);
		
		
		startActivityForResult(intent, requestCode);
	}
	
	private Uri getTempUri()
	{
		return Uri.fromFile(getTempFile());
	}
	
	/**
	 * Makes sure the files directory exists and names the file with ParamUtil.getFileName() plus
	 * ".jpg". A failure of createNewFile is ignored and the File is still returned.
	 */
	private File getTempFile()
	{
		File file = null;
		String path = FileUtil.getFilesPath(mContext);
		
		File dirs = new File(path);
		if (!dirs.exists())
		{
			dirs.mkdirs();
		}
		
		tempPath = path + ParamUtil.getFileName() + ".jpg";
		file = new File(tempPath);
		try
		{
			file.createNewFile();
		} catch (IOException e)
		{
		}
		log_w("send file 973 tempPath=" + tempPath);
		return file;
	}
	
	/**
	 * Same as getTempFile, except that tempPath is left alone, so the caller decides whether to
	 * switch to the copy.
	 */
	private File getCopyTempFile()
	{
		File file = null;
		String path = FileUtil.getFilesPath(mContext);
		
		File dirs = new File(path);
		if (!dirs.exists())
		{
			dirs.mkdirs();
		}
		
		String tempPatha = path + ParamUtil.getFileName() + ".jpg";
		file = new File(tempPatha);
		try
		{
			file.createNewFile();
		} catch (IOException e)
		{
		}
		return file;
	}
	
	private void album(Intent data)
	{
		
		// Reached through result code 1. A null intent means nothing was chosen.
		if (data == null)
		{
			return;
		}
		Uri uri = data.getData();
		if (uri.getScheme()
				.startsWith("file"))
		{
			editImage(uri.getPath(), 3, 0, 0);
		} else
		{
			// On API 16 and up, the width and height are also queried so the crop size can be
			// capped. A null cursor leads to a second query for the path alone, with 0×0 meaning
			// the default 640.
			if (Build.VERSION.SDK_INT >= 16)
			{
				String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
				Cursor c = getContentResolver().query(uri, projection, null, null, null);
				if (c != null)
				{
					int dataColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					int widthColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
					int heightColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
					c.moveToFirst();
					
					editImage(c.getString(dataColumn), 3, c.getInt(widthColumn), c.getInt(heightColumn));
					c.close();
				} else
				{
					String[] projection2 = new String[]{MediaStore.Images.Media.DATA};
					Cursor c2 = getContentResolver().query(uri, projection2, null, null, null);
					
					int dataColumn = c2.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					c2.moveToFirst();
					
					editImage(c2.getString(dataColumn), 3, 0, 0);
					c2.close();
				}
			} else
			{
				String[] projection = new String[]{MediaStore.Images.Media.DATA};
				Cursor c = getContentResolver().query(uri, projection, null, null, null);
				int dataColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				c.moveToFirst();
				
				editImage(c.getString(dataColumn), 3, 0, 0);
				c.close();
			}
		}
		
	}
	
	private void dealImages(List<Uri> list)
	{
		// Only the first selected image is used. File URIs use their encoded path directly, and
		// content URIs are resolved to a file path through MediaStore.
		if (list == null || list.size() == 0)
		{
			
			return;
		}
		Uri uri = list.get(0);
		if (uri.getScheme()
				.startsWith("file"))
		{
			editImage(uri.getEncodedPath(), 3, 0, 0);
		} else
		{
			String[] projection = new String[]{MediaStore.Images.Media.DATA};
			Cursor c = getContentResolver().query(uri, projection, null, null, null);
			// A null cursor ends the flow without cropping. The cursor is closed in finally even
			// if the column lookup throws.
			if (c == null)
			{
				return;
			}
			String path;
			try
			{
				int dataColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				c.moveToFirst();
				path = c.getString(dataColumn);
			} finally
			{
				c.close();
			}
			
			editImage(path, 3, 0, 0);
		}
	}
	
	
	private void addHeadPic(String url)
	{
		// A non-empty URL is drawn as a rounded image and sets imgFlag. Otherwise the coloured
		// placeholder is shown. Falling back to mobile writes mobile into ddcode for later calls.
		if (!isNull(url))
		{
			loadImageround_all(url, R.drawable.avator_up_img, headimg);
			headimg.setVisibility(View.VISIBLE);
			color_avatar.setVisibility(View.GONE);
			imgFlag = true;
		} else
		{
			
			headimg.setVisibility(View.INVISIBLE);
			color_avatar.setVisibility(View.VISIBLE);
			if (isNull(ddcode))
			{
				ddcode = mobile;
			}
			// When there is no avatar, the placeholder colour comes from the last character of
			// ddcode, or of mobile if ddcode is empty. For example, "13800001238" ends in 8 and
			// gets bg_oval_8. That character must be a digit, or parseInt throws. If both fields
			// are empty, no colour is set.
			int icolorn = -1;
			if (!isNull(ddcode))
			{
				int size = ddcode.length();
				String colorn = ddcode.substring(size - 1);
				icolorn = Integer.parseInt(colorn);
			}
			switch (icolorn)
			{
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

			// The placeholder text is the last two characters of the nickname, so "张三丰" shows
			// "三丰". Shorter names are shown whole. An empty nickname shows no text.
			String str = isNull(nickName) ? "" : nickName;
			int nsize = str.length();
			if (nsize > 2)
			{
				str = str.substring(nsize - 2);
			}
			avatar_name.setText(str);
		}
	}
	
	private void gotoAuthentication(String type)
	{
		Intent it = new Intent(this, AuthenticationActivity.class);
		it.putExtra("type", type);
		startActivity(it);
	}
	
	/**
	 * Opens the QR code screen with type 0 and the current avatar.
	 */
	private void gotoqrcodeactivity()
	{
		Intent it = new Intent(this, MyErweimaActivity.class);
		it.putExtra("type", 0);
		it.putExtra("avapath", getCurrentUser().getAvatar());
		
		startActivity(it);
	}
	
	private void gotoEditname()
	{
		Intent it = new Intent(this, EditNameActivity.class);
		it.putExtra("name", nickName);
		startActivity(it);
	}
	
	/**
	 * Uses the same edit screen as the name, told apart by type 1 for company and type 2 for job.
	 */
	private void gotoEditCompany()
	{
		Intent it = new Intent(this, EditNameActivity.class);
		it.putExtra("company", companystr);
		it.putExtra("type", 1);
		startActivity(it);
	}
	
	@SuppressWarnings("unused")
	private void gotoEditJob()
	{
		Intent it = new Intent(this, EditNameActivity.class);
		it.putExtra("job", jobstr);
		it.putExtra("type", 2);
		startActivity(it);
	}
	
	/**
	 * Builds a dialog showing a QR code for friendddid, plus the avatar when avart is non-empty.
	 * The layout is set on the window after show(). An encoding failure only prints a stack trace,
	 * leaving the QR image empty.
	 */
	private void creatteamdialog(String friendddid, String avart)
	{
		
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_teamqrcode);
		ImageView ivimg = (ImageView) window.findViewById(R.id.iv_qr_image);
		ImageView avav = (ImageView) window.findViewById(R.id.avatar);
		TextView inittxt = (TextView) window.findViewById(R.id.temptxt);
		inittxt.setText("扫一扫，加我为盯友");
		
		try
		{
			
			// friendddid is encoded with the platform charset and then decoded as UTF-8 before
			// being drawn.
			String text = new String(friendddid.getBytes(), "utf-8");
			Bitmap bp = EncodingHandler.createQRCode(text, 165, 37);
			ivimg.setImageBitmap(bp);
		} catch (WriterException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			
			e.printStackTrace();
		}
		
		if (!isNull(avart))
		{
			
			loadImageround(avart, R.drawable.small_launcher, avav);
		}
	}
}
