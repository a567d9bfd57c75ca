/*
 * Shows a QR code card for a team, department or company (chosen by group_type) and lets the user
 * save it to the gallery or share it to WeChat as a PNG. onCreate starts request 413 for the
 * attestation status, then fills three parallel copies of the card (an on-screen card, a save
 * template and a share template) with the same name, ID, avatar and QR bitmap, and sizes them 100
 * ms later once views have heights. The verification badge depends on two shared flags, isGetCount
 * (name line count known) and isGetStutas (status 1 received), and whichever side completes second
 * calls showIcon. Save and share set flag, check storage permissions, and run SaveImgTask, which
 * renders the template chosen by flag into a file.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.google.zxing.WriterException;
import com.zxing.encoding.QrCodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

/**
 * 团队、部门、企业二维码
 */
public class GroupCodeActivity extends BaseCompatActivity implements View.OnClickListener{

	private ImageButton back;
	private TextView title;

	private ImageView img_shadow1;		//阴影
	private View code_view;				//二维码本地模板
	private ImageView code_all_bg;		//整个背景
	private ImageView code_top_bg;		//顶部背景（深色）
	private RelativeLayout layout_name; 	//群名称布局（深色+参差白色）
	private ImageView img_code;			//二维码图片
	private ImageView img_group_avatar; 	//群头像
	private TextView tv_group_name;		//群名
	private TextView tv_group_id;		//群ID
	private ImageView img_group_flag;	//标识1（两行群名称）
	private ImageView img_group_flag1;	//标识2（一行群名称）
	
	private View share_view;				//二维码分享模板
	private ImageView code_all_bg_share;	//整个背景
	private ImageView code_top_bg_share;	//顶部背景（深色）
	private RelativeLayout layout_name_share; 	//群名称布局（深色+参差白色）
	private ImageView img_code_share_share;			//二维码图片
	private ImageView img_group_avatar_share; 	//群头像
	private TextView tv_group_name_share;		//群名
	private TextView tv_group_id_share;		//群ID
	private ImageView img_group_flag_share;	//标识1（两行群名称）
	private ImageView img_group_flag1_share;	//标识2（一行群名称）
	
	private ImageView code_all_bg1;		//整个背景
	private ImageView code_top_bg1;		//顶部背景（深色）
	private RelativeLayout layout_name_show; 	//群名称布局（深色+参差白色）
	private FrameLayout fragment_code;	//二维码布局
	private ImageView img_code_show;			//二维码图片
	private ImageView img_group_avatar_show; 	//群头像
	private TextView tv_group_name_show;		//群名
	private TextView tv_group_id_show;		//群ID
	private ImageView img_group_flag_show;	//标识1（两行群名称）
	private ImageView img_group_flag1_show;	//标识2（一行群名称）

	private ImageView img_code_save;	//保存本地
	private ImageView img_code_share;	//分享
	
	private String usercode;			//用户编号
	private DisplayImageOptions options_team;		//圆角头像
	private DisplayImageOptions options_company;	//圆角头像
	
	private Group groupInfor;			//企业、部门实体类
	private Bitmap qrCodeBitmap;		//二维码Bitmap
	/**
	 * Also chooses the template that viewConversionBitmap draws: 1 renders code_view, any other
	 * value renders share_view. It must be set before checkRight, because both the direct path and
	 * the permission callback read it.
	 */
	private int flag=1; 				//1、保存，2、分享
	/**
	 * Read from tv_group_name after layout; it stays 0 until the TextView has been laid out, and
	 * showIcon treats every value other than 1 as multi-line.
	 */
	private int lineCount=0;			//群名称行数
	/**
	 * Together with isGetStutas this gates showIcon: the badge needs both a known line count and
	 * an attestation status of 1.
	 */
	private boolean isGetCount=false;	//是否获得名称行数
	private boolean isGetStutas=false;	//是否获得行政认证
	/**
	 * Created in onCreate and fed by the share listener with what 1 for success, 2 for error and 3
	 * for cancel; only 1 produces a toast.
	 */
	private Handler handler;

	@Override
	protected void getExras() {
		// Later methods dereference groupInfor without a null check, starting with
		// getCompanyIdentify in onCreate, so the extra must be present.
		groupInfor = mIntent.getParcelableExtra("groupinfor");
	}
	
	/**
	 * 根据id搜索控件
	 */
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		img_shadow1 = (ImageView) findViewById(R.id.shadow1);
		
		// Save template: the view rendered to the bitmap when flag is 1.
		code_view = findViewById(R.id.codeView);
		code_all_bg = (ImageView) findViewById(R.id.code_all_bg);		//整个背景
		code_top_bg = (ImageView) findViewById(R.id.code_top_bg);		//顶部背景（深色）
		layout_name = (RelativeLayout) findViewById(R.id.layout_name); 	//群名称布局（深色+参差白色）
		img_code = (ImageView) findViewById(R.id.group_qrcode);			//二维码图片
		img_group_avatar = (ImageView) findViewById(R.id.img_group_avatar); //群头像
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);	//群名
		tv_group_id = (TextView) findViewById(R.id.tv_group_id);		//群ID
		img_group_flag = (ImageView) findViewById(R.id.img_company_flag);	//标识1(两行群名称)
		img_group_flag1 = (ImageView) findViewById(R.id.img_company_flag1);	//标识2(一行群名称)
		
		// Share template: the view rendered to the bitmap when flag is 2.
		share_view = findViewById(R.id.shareView);
		code_all_bg_share = (ImageView) findViewById(R.id.code_all_bg_share);		//整个背景
		code_top_bg_share = (ImageView) findViewById(R.id.code_top_bg_share);		//顶部背景（深色）
		layout_name_share = (RelativeLayout) findViewById(R.id.layout_name_share); 	//群名称布局（深色+参差白色）
		img_code_share_share = (ImageView) findViewById(R.id.group_qrcode_share);			//二维码图片
		img_group_avatar_share = (ImageView) findViewById(R.id.img_group_avatar_share); //群头像
		tv_group_name_share = (TextView) findViewById(R.id.tv_group_name_share);	//群名
		tv_group_id_share = (TextView) findViewById(R.id.tv_group_id_share);		//群ID
		img_group_flag_share = (ImageView) findViewById(R.id.img_company_flag_share);	//标识1(两行群名称)
		img_group_flag1_share = (ImageView) findViewById(R.id.img_company_flag1_share);	//标识2(一行群名称)
		
		// On-screen card the user sees; viewConversionBitmap never draws it, so its sizes can
		// differ from the two templates.
		code_all_bg1 = (ImageView) findViewById(R.id.code_all_bg1);		//整个背景
		code_top_bg1 = (ImageView) findViewById(R.id.code_top_bg1);		//顶部背景（深色）
		layout_name_show = (RelativeLayout) findViewById(R.id.layout_name_show); 	//群名称布局（深色+参差白色）
		fragment_code = (FrameLayout) findViewById(R.id.group_qrcode_layout1);  	//二维码图片布局
		img_code_show = (ImageView) findViewById(R.id.group_qrcode1);  	//二维码图片
		img_group_avatar_show = (ImageView) findViewById(R.id.img_group_avatar1); //群头像
		tv_group_name_show = (TextView) findViewById(R.id.tv_group_name1);	//群名
		tv_group_id_show = (TextView) findViewById(R.id.tv_group_id1);		//群ID
		img_group_flag_show = (ImageView) findViewById(R.id.img_company_flag2);	//标识1（两行群名称）
		img_group_flag1_show = (ImageView) findViewById(R.id.img_company_flag11);	//标识2（一行群名称）
		
		img_code_save = (ImageView) findViewById(R.id.img_code_save);	//保存本地
		img_code_share = (ImageView) findViewById(R.id.img_code_share);	//分享
	}

	@Override
	protected void setListener() {
		// Only these three views are clickable; onClick routes them by view id.
		back.setOnClickListener(this);	//返回
		img_code_save.setOnClickListener(this); //保存
		img_code_share.setOnClickListener(this);  //分享
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupcode);
		// The reply to this request arrives in callBackForServerData, which can run before or
		// after the posted line-count check in initGroupInfor.
		getCompanyIdentify();
		// A Handler built on the UI thread delivers messages on that thread, so share callbacks
		// are turned into a toast there.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// 仅在分享成功时提示
				if (msg.what == 1) {
					toast();
				}
				// Returning false lets Handler.handleMessage run as well; nothing here depends on
				// consuming the message.
				return false;
			}
		});
		// 初始化
		initGroupInfor();
		// 初始化布局
		initLayout();
	}
	
	/**
	 * 账号是否通过行政认证
	 */
	private void getCompanyIdentify() {
		// The numeric group usercode is offset by 10000: usercode 10025 sends business_id 25. A
		// non-numeric usercode throws NumberFormatException while onCreate is still running.
		int business_id = Integer.parseInt(groupInfor.getGroup_usercode())-10000;
		final String url = "http://company.college.example/m/" + "service/v1/attestationResult";
		HashMap params = this.setAcademyCommData("service/v1/attestationResult");
		params.put("business_id", business_id+"");

		// 413 is the request id that callBeforeDataBack, callBackForServerData and
		// callAfterDataBack each match on.
		getDataFromServer(new HttpRequest(413, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				// Wraps the reply as an MResult of BaseResult; the badge logic does not use this
				// object and re-parses the raw string in callBackForServerData.
				class Result extends MResult<BaseResult> {
					public Result(JSONObject json) throws DataParseException {
						super(json);
					}
					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				}
				return new Result(json);
			}
		});
	}

	/**
	 * 二维码显示模块初始化
	 */
	private void initLayout(){
		// The three init methods read getHeight and getWidth, which are 0 until the first layout
		// pass. Delaying by 100 ms lets the views be measured first.
		title.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initShowView();
				initSaveLocalView();
				initShareView();
			}
		},100);
	}
	
	/**
	 * 二维码页面
	 */
	private void initShowView(){
		/*计算顶部背景(深)高度 + 加上母版设定高度*/
		int topBg = code_top_bg1.getHeight()+BaseUtil.dip2px(mappContext,90);
		
		/*代码设置布局高度*/
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) code_all_bg1.getLayoutParams();
		// The whole background spans the dark header plus 90dp. For example, a 400px header plus
		// 90dp converted to 270px gives 670px. The save template uses 130dp and the share template
		// uses 120dp instead.
		params.height = topBg;
		code_all_bg1.setLayoutParams(params);
		
		/*计算阴影层高度 + 加上母版设定高度*/
		FrameLayout.LayoutParams layout_shadow = (FrameLayout.LayoutParams) img_shadow1.getLayoutParams();
		// The shadow extends 42dp below the background it sits behind.
		layout_shadow.height = params.height + BaseUtil.dip2px(mappContext,42);
		img_shadow1.setLayoutParams(layout_shadow);
		
		/*计算二维码布局上边距*/
		RelativeLayout.LayoutParams params_q = (RelativeLayout.LayoutParams) fragment_code.getLayoutParams();
		int code_bg = BaseUtil.dip2px(mContext, 148);
		// Centres the 148dp QR frame vertically within the dark header: the top margin is half the
		// leftover height. For example, a 500px header and a 444px frame give (500-444)/2 = 28px.
		int ss = (code_top_bg1.getHeight()-code_bg)/2;
		params_q.setMargins(0, ss, 0, 0);
		fragment_code.setLayoutParams(params_q);
		
		/*群头像*/
		RelativeLayout.LayoutParams layout_avatar_p = (RelativeLayout.LayoutParams) img_group_avatar_show.getLayoutParams();
		// Avatar margins differ per copy: the on-screen card uses 42dp on the left and 20dp on
		// top, while the save and share templates use 20dp and 28dp.
		layout_avatar_p.setMargins(BaseUtil.dip2px(mappContext, 42), BaseUtil.dip2px(mappContext, 20), BaseUtil.dip2px(mappContext, 8), BaseUtil.dip2px(mappContext, 20));
		img_group_avatar_show.setLayoutParams(layout_avatar_p);
		/*设置群名称水平位置*/
		RelativeLayout.LayoutParams layout_name_p = (RelativeLayout.LayoutParams) layout_name_show.getLayoutParams();
		layout_name_p.setMargins(0, BaseUtil.dip2px(mappContext, 18), BaseUtil.dip2px(mappContext, 30), 0);
		layout_name_show.setLayoutParams(layout_name_p);
	}
	
	/**
	 * 获得本地二维码
	 */
	private void initSaveLocalView(){
		//获取屏幕的宽和高
		int bitmapWidth=0;
		int bitmapHeight=0;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The save template is forced to the full display size in pixels. viewConversionBitmap
		// later reads this size back, so the saved PNG matches the screen dimensions rather than
		// the card.
		bitmapWidth  = dm.widthPixels;
		bitmapHeight = dm.heightPixels;
		//设置静态模板的高度、宽度，达到白边的目的
		code_view.setLayoutParams(new FrameLayout.LayoutParams(bitmapWidth, bitmapHeight));
		/*计算顶部背景(深)高度 + 加上母版设定高度*/
		int topBg = code_top_bg.getHeight()+BaseUtil.dip2px(mappContext,130);
		/*代码设置布局高度*/
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) code_all_bg.getLayoutParams();
		// The height is the dark header plus 130dp, measured in this template's own header.
		params.height = topBg;
		code_all_bg.setLayoutParams(params);
		
		/*群头像*/
		RelativeLayout.LayoutParams layout_avatar = (RelativeLayout.LayoutParams) img_group_avatar.getLayoutParams();
		layout_avatar.setMargins(BaseUtil.dip2px(mappContext, 20), BaseUtil.dip2px(mappContext, 28), BaseUtil.dip2px(mappContext, 8), BaseUtil.dip2px(mappContext, 20));
		img_group_avatar.setLayoutParams(layout_avatar);
		/*设置群名称水平位置*/
		RelativeLayout.LayoutParams layout_name = (RelativeLayout.LayoutParams) this.layout_name.getLayoutParams();
		layout_name.setMargins(0, BaseUtil.dip2px(mappContext, 25), 0, 0);
		this.layout_name.setLayoutParams(layout_name);
	}
	
	/**
	 * 获得分享二维码
	 */
	private void initShareView(){
		/*计算顶部背景(深)高度 + 加上母版设定高度*/
		int topBg = code_top_bg_share.getHeight();
		// The share template's background takes the dark header's width and the header height plus
		// 120dp. share_view is then sized to the same box, so the shared image is cropped to the
		// card.
		int topBg_share = code_top_bg_share.getWidth();
		int topBg1 = BaseUtil.dip2px(mappContext,120);
		
		/*代码设置布局高度*/
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) code_all_bg_share.getLayoutParams();
		params.height = topBg+topBg1;
		params.width = topBg_share;
		code_all_bg_share.setLayoutParams(params);
		FrameLayout.LayoutParams fP=new FrameLayout.LayoutParams(params.width, params.height);
		share_view.setLayoutParams(fP);
		/*群头像*/
		RelativeLayout.LayoutParams layout_avatar = (RelativeLayout.LayoutParams) img_group_avatar_share.getLayoutParams();
		layout_avatar.setMargins(BaseUtil.dip2px(mappContext, 20), BaseUtil.dip2px(mappContext, 28), BaseUtil.dip2px(mappContext, 8), BaseUtil.dip2px(mappContext, 20));
		img_group_avatar_share.setLayoutParams(layout_avatar);
		/*设置群名称水平位置*/
		RelativeLayout.LayoutParams layout_name = (RelativeLayout.LayoutParams) this.layout_name_share.getLayoutParams();
		layout_name.setMargins(0, BaseUtil.dip2px(mappContext, 25), 0, 0);
		this.layout_name_share.setLayoutParams(layout_name);
	}
	
	/**
	 * 初始化企业、部门信息
	 */
	private void initGroupInfor() {
		//标题
		int group_type = groupInfor.getGroup_type();
		// 0 = team, 1 = department, 2 = company; any other value leaves the title as set in the
		// layout.
		switch (group_type) {
		case 0:
			title.setText("团队二维码");
			break;
		case 1:
			title.setText("部门二维码");
			break;
		case 2:
			title.setText("企业二维码");
			break;
		}
		
		//群名称
		String shotName = groupInfor.getShort_name();
		// The short name is preferred; when isNull reports it empty, the nickname is used on all
		// three copies.
		if (this.isNull(shotName)) {
			tv_group_name.setText(groupInfor.getNickname());
			tv_group_name_show.setText(groupInfor.getNickname());
			tv_group_name_share.setText(groupInfor.getNickname());
		} else {
			tv_group_name.setText(shotName);
			tv_group_name_show.setText(shotName);
			tv_group_name_share.setText(shotName);
		}
		
		//生成二维码
		usercode = this.getCurrentUser().getusercode();
		// Encodes the site URL with the group and current user codes. For example, group usercode
		// 10025 yields "...?group_code=10025&user_code=" followed by the user's code.
		String content = this.getSysInitInfo().getsys_website_url() + "?group_code="+ groupInfor.getGroup_usercode() 
				+ "&user_code=" + this.usercode;
		try {
			// Encoded once at size 240, and the same bitmap is set on all three images. If
			// encoding fails, the exception is only printed, qrCodeBitmap stays null, and no QR
			// image is set.
			qrCodeBitmap = QrCodeEncoder.createQrCode(new String(content.getBytes(), "utf-8"),240, 0);
			img_code.setImageBitmap(qrCodeBitmap);  //本地
			img_code_show.setImageBitmap(qrCodeBitmap); //显示
			img_code_share_share.setImageBitmap(qrCodeBitmap); //分享
		} catch (WriterException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The two option sets differ only in the placeholder drawable. Both use 6px rounded
		// corners, RGB_565, and memory plus disk caching.
		options_team = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
		
		options_company = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.creat_company)
				.showImageForEmptyUri(R.drawable.creat_company)
				.showImageOnFail(R.drawable.creat_company)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
		//头像
		if (groupInfor.getGroup_type() == 2) {//企业头像
			// Company groups (type 2) use the company placeholder while the avatar loads, is empty
			// or fails.
			ImageLoader.getInstance().displayImage(
					groupInfor.getgroup_avatar(), img_group_avatar,
					options_company, null);
			ImageLoader.getInstance().displayImage(
					groupInfor.getgroup_avatar(), img_group_avatar_show,
					options_company, null);
			ImageLoader.getInstance().displayImage(
					groupInfor.getgroup_avatar(), img_group_avatar_share,
					options_company, null);
		} else {//团队、部门头像
			// Types 0, 1 and any other value use the team placeholder.
			ImageLoader.getInstance().displayImage(
					groupInfor.getgroup_avatar(), img_group_avatar,
					options_team, null);
			ImageLoader.getInstance().displayImage(
					groupInfor.getgroup_avatar(), img_group_avatar_show,
					options_team, null);
			ImageLoader.getInstance().displayImage(
					groupInfor.getgroup_avatar(), img_group_avatar_share,
					options_team, null);
		}
		// The ID shown is the raw group usercode, not the business_id offset sent to the server.
		tv_group_id.setText("ID:"+groupInfor.getGroup_usercode());
		tv_group_id_show.setText("ID:"+groupInfor.getGroup_usercode());
		tv_group_id_share.setText("ID:"+groupInfor.getGroup_usercode());
		
		// Posted so it runs after tv_group_name has been laid out. If getLineCount still returns
		// 0, isGetCount stays false and the badge is not shown from here.
		title.post(new Runnable() {
			
			@Override
			public void run() {
				lineCount = tv_group_name.getLineCount();
				if (lineCount > 0) {
					isGetCount = true;
				}
				// If the status reply already arrived with status 1, this is the point that shows
				// the badge; otherwise callBackForServerData will.
				if (isGetCount && isGetStutas) {
					showIcon();
				}
			}
		});
	}
	
	/**
	 * 是否显示==>认证标识，关键在于多行和一行的区别
	 */
	private void showIcon() {
		// A one-line name shows the flag1 variant; two or more lines show the other variant. Every
		// copy gets the same choice, so saved and shared images match the screen.
		if (lineCount == 1) {
			img_group_flag.setVisibility(View.GONE);
			img_group_flag1.setVisibility(View.VISIBLE);
			
			img_group_flag_show.setVisibility(View.GONE);
			img_group_flag1_show.setVisibility(View.VISIBLE);
			
			img_group_flag_share.setVisibility(View.GONE);
			img_group_flag1_share.setVisibility(View.VISIBLE);
		} else {
			img_group_flag.setVisibility(View.VISIBLE);
			img_group_flag1.setVisibility(View.GONE);
			
			img_group_flag_show.setVisibility(View.VISIBLE);
			img_group_flag1_show.setVisibility(View.GONE);
			
			img_group_flag_share.setVisibility(View.VISIBLE);
			img_group_flag1_share.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 更新行政认证ui
	 */
	@Override
	public void callBackForServerData(HttpRequest request, String result) {
		super.callBackForServerData(request, result);
		// Only the attestation request is handled here; other ids fall through to the superclass
		// only.
		if(request.getId() == 413){
			try {
				JSONObject obj = new JSONObject(result);
				int errcode = obj.getInt("errcode");
				// If errcode is not 0 or data is not an object, the badges keep their layout
				// visibility.
				if(errcode == 0 && obj.has("data") && obj.get("data") instanceof JSONObject){
					JSONObject obj1 = obj.getJSONObject("data");
					String status = obj1.getString("status");
					// An empty status is treated as "0", meaning not attested.
					status = this.isNull(status)?"0":status;
					int statu = Integer.parseInt(status);
					// Only status 1 counts as attested; every other number hides all six badge
					// views.
					if(statu==1){
						isGetStutas = true;
						// If the line count is not known yet, all badges are hidden now, and the
						// posted runnable in initGroupInfor shows them once it sees isGetStutas
						// set.
						if (isGetCount && true) {
							showIcon();
						} else {
							img_group_flag.setVisibility(View.GONE);
							img_group_flag1.setVisibility(View.GONE);
							img_group_flag_show.setVisibility(View.GONE);
							img_group_flag1_show.setVisibility(View.GONE);
							img_group_flag_share.setVisibility(View.GONE);
							img_group_flag1_share.setVisibility(View.GONE);
						}
					} else {
						img_group_flag.setVisibility(View.GONE);
						img_group_flag1.setVisibility(View.GONE);
						img_group_flag_show.setVisibility(View.GONE);
						img_group_flag1_show.setVisibility(View.GONE);
						img_group_flag_share.setVisibility(View.GONE);
						img_group_flag1_share.setVisibility(View.GONE);
					}
				}
			} catch(JSONException e) {
				
			}
		}
	}

	/**
	 * The 413 reply is handled in callBackForServerData; these two hooks do nothing for it.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// The progress dialog is only shown for the attestation request.
		if(request.getId() == 413){
			showProgressDialog("请稍后");
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if(request.getId() == 413){
			// The dialog closes only when no other network task is still running, so overlapping
			// requests keep it visible.
			if (isNetTasksFinished()) {// 是否还有进行中的任务
				cancelProgressDialog();
			}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left://返回
			this.finish();
			break;
		case R.id.img_code_save://保存本地
			flag = 1;
			checkRight();
			// Records an analytics event for each press, whether or not the save then succeeds.
			BaseUtil.setUmengEvent(mappContext, "company_qrcode_save");
			break;
		case R.id.img_code_share://分享
			flag = 2;
			checkRight();
			BaseUtil.setUmengEvent(mappContext, "company_qrcode_share");
			break;	
		}
	}
	
	private void checkRight() {
		// Both permissions are requested when either one is missing. If both are granted,
		// the task starts directly. Request code 100 is matched in onRequestPermissionsResult.
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
		} else {
			if (flag == 1) {//保存
				new SaveImgTask().execute("save");
			} else {//分享(二维码分享)
				new SaveImgTask().execute("share");
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 100:
				// Indexes 0 and 1 follow the order requested in checkRight: read, then write. Both
				// must be granted, and a denial shows the save-failure toast even when the user
				// pressed share.
				if (grantResults.length > 0	&& grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					if (this.flag == 1) {//保存
						new SaveImgTask().execute("save");
					} else {//分享(二维码分享)
						new SaveImgTask().execute("share");
					}
				} else {
					ToastUtil.showToast(this.mappContext, "图片保存失败!");
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 截屏二维码
	 * @param view
	 * @return
	 */
	public Bitmap viewConversionBitmap(View view) {
		View vvv;
		// The template is picked by flag, not by the argument passed in.
		if(flag == 1){
			vvv = this.code_view;
		}else{
			vvv = this.share_view;
		}
		int w = vvv.getWidth();
		int h = vvv.getHeight();
		
		// The bitmap takes the template's current laid-out size, so the template must already have
		// been laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// Filled with white first, so transparent parts of the template come out white in the PNG.
		c.drawColor(Color.WHITE);
		
		if (this.flag == 1) {
			//设置模板布局宽、高，加上对应的白边
			vvv.layout(0, 0, w + BaseUtil.dip2px(mContext, 35), h + BaseUtil.dip2px(mContext, 85));
			vvv.draw(c);
		} else {
			vvv.layout(0, 0, w, h);//渐变色、文字周边白边全靠此处设置layout
			vvv.draw(c);
		}
		return bitmap;
	}
	
	/**
	 * A new instance is created for each click, since an AsyncTask can execute only once. bitmap
	 * is filled on the UI thread and type is filled in the background; onPostExecute reads both.
	 */
	private class SaveImgTask extends AsyncTask<String, Void, String> {
		Bitmap bitmap;
		String type;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the views are drawn here rather than in
			// doInBackground. viewConversionBitmap renders the template selected by flag onto a
			// white-filled bitmap.
			bitmap = viewConversionBitmap(code_view);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String path = null;
				String fileName = null;
				type = params[0];
				if ("save".equals(type)) {
					// Names are the current time in milliseconds plus a fixed suffix. Saves go to
					// the user images directory, while shares go to the app files directory.
					fileName = System.currentTimeMillis() + "namear.png";
					path = FileUtil.getUserImagesPath(mappContext) + fileName;
				} else {
					fileName = System.currentTimeMillis() + "namear.png";
					path = FileUtil.getFilesDirPath(mappContext) + fileName;
				}
				// Opened with append false, so an existing file of that name is overwritten.
				FileOutputStream out = new FileOutputStream(path, false);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
				// Any exception, including from opening or writing the file, returns null, which
				// onPostExecute treats as failure.
				return path;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			if ("save".equals(type)) {
				if (!isNull(path)) {
					ToastUtil.showToast(mappContext, "图片已保存");
					try {
						int p = path.lastIndexOf("/");
						String file = path.substring(p + 1);
						// Also copies the image into the system MediaStore. A failure there is
						// swallowed, and the scan broadcast below still runs.
						MediaStore.Images.Media.insertImage(mContext.getContentResolver(), path, file, null);
					} catch (Exception ex) {
					}
					// Asks the media scanner to index the file so it appears in the gallery.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
				} else {
					ToastUtil.showToast(mappContext, "保存失败!");
				}
			} else {
				// For share, a null path ends silently with no toast.
				if (!isNull(path)) {
					shareToDd(path);
				}
			}
		}
	}
	
	private void shareToDd(String path) {
		// Shares the PNG file as an image through ShareSDK's WeChat friends platform. The listener
		// forwards each outcome to handler instead of acting on it directly.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setImagePath(path);
		sp.setShareType(Platform.SHARE_IMAGE);
		Platform platDD = ShareSDK.getPlatform(Wechat.NAME);
		platDD.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onComplete(Platform platform, int i,HashMap<String, Object> hashMap) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		});
		platDD.share(sp);
	}
	
	private void toast() {
		// The success toast is delayed by one second after the share completes.
		title.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ToastUtil.showToast(mappContext, "已分享");
			}
		}, 1000);
	}
}
