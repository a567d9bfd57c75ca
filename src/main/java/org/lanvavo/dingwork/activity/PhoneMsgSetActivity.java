/*
 * Shows a guide listing the system settings to change so the app keeps getting messages in the
 * background, with per-vendor text and buttons that jump to the vendor's own settings screens.
 * onCreate runs one set_ method chosen by the vendor checks. That method fills rows 1 and 2, and
 * for some vendors row 3, and records phonetag. A fourth row about notifications appears only when
 * the app's notification op is not allowed. Each button handler reads phonetag to pick the screen
 * to launch. Any failed launch shows a dialog pointing to the manual help page, which shoudong
 * opens with phonetag mapped to a device name.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.UICheckMethod;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ParamUtil;

/**
 * 手机消息设置界面
 * 
 */
public class PhoneMsgSetActivity extends BaseActivity implements View.OnClickListener
{
	private ImageButton back;// 左侧按钮 返回按钮
	private Button right;// 右侧按钮
	private TextView title;// 标题
	
	/**
	 * Kept in a field so the OK button's listener can dismiss it; each show_dialog call replaces
	 * it with a new dialog.
	 */
	private AlertDialog dlg;
	
	/**
	 * Header text explaining the restriction, filled by whichever set_ method runs.
	 */
	private TextView phone_info;
	/**
	 * Row containers: set_lay_3 is made visible only by set_meizu and set_vivo, and set_lay_4 only
	 * by set_notification.
	 */
	private View set_lay_2;
	private View set_lay_3;
	private View set_lay_4;
	/** 上标题 */
	private TextView set_title_1;
	private TextView set_title_2;
	private TextView set_title_3;
	private TextView set_title_4;
	/** 上内容 */
	private TextView set_content_1;
	private TextView set_content_2;
	private TextView set_content_3;
	private TextView set_content_4;
	/** 上按钮 */
	private Button set_btn_1;
	private Button set_btn_2;
	private Button set_btn_3;
	private Button set_btn_4;
	
	/**
	 * Link to the manual help page, opened by shoudong.
	 */
	private View shoudong;	//手动开启
	/**
	 * Short tag such as "le" or "smartos", set by the matching set_ method. It stays null when no
	 * vendor check matches, and every button handler and shoudong branch on it.
	 */
	private String phonetag; //手机标识
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// The layout goes in before super.onCreate. The set_ calls below write to views that
		// findView stores, so those fields must be assigned by the time super.onCreate returns.
		setContentView( R.layout.activity_phoneset );
		super.onCreate( savedInstanceState );
		
		// Only the first matching check applies. When none match, the Build manufacturer string is
		// compared, and if that fails too, no set_ method runs and phonetag stays null.
		if( UICheckMethod.isMIUI() ) //小米
		{
			this.set_mi();
		}
		else if( UICheckMethod.isMeizuFlymeOS() ) //魅族
		{
			this.set_meizu();
		}
		else if( UICheckMethod.isEMUI() ) //华为
		{
			this.set_huawei();
		}
		else if( UICheckMethod.isSmartisan() ) // 锤子
		{
			this.set_smartos();
		}
		else
		{
			// The first manufacturer comparison is case-sensitive, while the other two ignore
			// case.
			String MANUFACTURER = Build.MANUFACTURER; 
			//乐视
			if( "LeMobile".equals( MANUFACTURER ) )
			{
				this.set_lemobile();
			}
			else if( "oppo".equalsIgnoreCase( MANUFACTURER ) )
			{
				this.set_oppo();
			}
			else if( "vivo".equalsIgnoreCase( MANUFACTURER ) )
			{
				this.set_vivo();
			}
		}
		// The notification check relies on AppOpsManager, available from API 19, so on older
		// systems set_notification is never called.
		if( Build.VERSION.SDK_INT >= 19 )
		{
			if( !isNotificationEnabled( this ) )
			{
				set_notification();
			}
		}	
	}

	/**
	 * 小米手机
	 */
	private void set_mi()
	{
		// Fills rows 1 and 2 and hides row 3, the same pattern the other two-row set_ methods
		// follow.
		phone_info.setText( "由于小米手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决" );
		set_title_1.setText( "开启盯盯自启动权限" );
		set_content_1.setText( "进入自启动管理，找到盯盯，点击开启" );
		set_btn_1.setText( "立即开启" );
		
		set_title_2.setText( "允许盯盯后台运行" );
		set_content_2.setText( "进入应用列表, 找到盯盯，配置为无限制" );
		set_btn_2.setText( "立即开启" );
		set_lay_3.setVisibility( View.GONE );
		phonetag = "mi";
	}
	
	/**
	 * 乐视手机
	 */
	private void set_lemobile()
	{
		phone_info.setText( "由于乐视手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决" );
		set_title_1.setText( "开启盯盯应用保护" );
		set_content_1.setText( "进入自启动管理，找到盯盯，点击开启" );
		set_btn_1.setText( "立即开启" );
		
		set_title_2.setText( "允许盯盯自启动运行" );
		set_content_2.setText( "进入应用列表, 找到盯盯，配置为允许自启动" );
		set_btn_2.setText( "立即设置" );
		set_lay_3.setVisibility( View.GONE );
		phonetag = "le";
	}
	
	/**
	 * 魅族手机
	 */
	private void set_meizu()
	{
		// One of the two set_ methods that also fill and show row 3, the only tags btn_3 has a
		// target for.
		phone_info.setText( "由于魅族手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决" );
		set_title_1.setText( "允许自启动及通知栏消息" );
		set_content_1.setText( "进入应用管理，找到 盯盯，设置允许自启动及通知栏消息" );
		set_btn_1.setText( "立即设置" );
		
		set_title_2.setText( "允许盯盯后台运行" );
		set_content_2.setText( "进入待机耗电管理, 找到盯盯，配置为允许" );
		set_btn_2.setText( "立即设置" );
		
		set_title_3.setText( "设置盯盯为加速白名单" );
		set_content_3.setText( "进入手机管家，手机加速，设置盯盯为加速白名单" );
		set_btn_3.setText( "立即设置" );
		set_lay_3.setVisibility( View.VISIBLE );
		phonetag = "meizu";
	}
	
	
	/**
	 * 华为手机
	 */
	private void set_huawei()
	{
		phone_info.setText( "由于华为手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决" );
		set_title_1.setText( "允许自启动" );
		set_content_1.setText( "进入自启动管理，找到 盯盯，设置允许" );
		set_btn_1.setText( "立即设置" );
		
		set_title_2.setText( "允许盯盯后台运行" );
		set_content_2.setText( "进入受保护应用列表, 找到盯盯，配置为允许" );
		set_btn_2.setText( "立即设置" );
		set_lay_3.setVisibility( View.GONE );
		phonetag = "huawei";
	}
	
	/**
	 * 锤子手机
	 */
	private void set_smartos()
	{
		phone_info.setText( "由于锤子手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决" );
		set_title_1.setText( "允许内存常驻" );
		set_content_1.setText( "进入内存清理列表，点击 盯盯，选择内存常驻" );
		set_btn_1.setText( "立即设置" );
		
		set_title_2.setText( "允许盯盯自启动" );
		set_content_2.setText( "进入应用耗电优化列表, 找到盯盯，关闭后台运行智能控制，设置允许被系统启动，允许被第三方应用启动" );
		set_btn_2.setText( "立即设置" );
		set_lay_3.setVisibility( View.GONE );
		phonetag = "smartos";
	}
	
	/**
	 * oppo手机
	 */
	private void set_oppo()
	{
		phone_info.setText( "由于OPPO手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决" );
		set_title_1.setText( "允许盯盯自启动" );
		set_content_1.setText( "进入自启动管理，找到 盯盯，设置允许自启动" );
		set_btn_1.setText( "立即设置" );
		
		set_title_2.setText( "允许盯盯后台运行" );
		set_content_2.setText( "进入纯净后台名单设置，找到 盯盯，设置允许" );
		set_btn_2.setText( "立即设置" );
		set_lay_3.setVisibility( View.GONE );
		phonetag = "oppo";
	}
	
	/**
	 * vivo手机
	 */
	private void set_vivo()
	{
		// Row 3 is used here as well, matching btn_3's second branch.
		phone_info.setText( "由于VIVO手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决" );
		set_title_1.setText( "设置盯盯为加速白名单" );
		set_content_1.setText( "进入加速白名单，找到 盯盯，设置开启" );
		set_btn_1.setText( "立即设置" );
		
		set_title_2.setText( "允许盯盯后台运行" );
		set_content_2.setText( "进入后台高耗电名单，找到 盯盯，设置允许" );
		set_btn_2.setText( "立即设置" );
		
		set_title_3.setText( "允许盯盯自启动" );
		set_content_3.setText( "进入自启动名单，找到 盯盯，设置允许" );
		set_btn_3.setText( "立即设置" );
		set_lay_3.setVisibility( View.VISIBLE );
		phonetag = "vivo";
	}
	
	/**
	 * 通知栏设置
	 */
	private void set_notification()
	{
		set_title_4.setText( "允许盯盯显示通知" );
		// From API 21, btn_4 normally opens the app notification page, so the text describes that
		// page; below 21 it describes the app details page.
		if( Build.VERSION.SDK_INT >= 21 )
		{
			set_content_4.setText( "进入应用通知界面，关闭屏蔽或阻止，以允许消息通知" );
		}
		else
		{
			set_content_4.setText( "进入应用详情界面，设置允许消息通知" );
		}
		set_btn_4.setText( "立即设置" );
		// The only place row 4 is made visible.
		set_lay_4.setVisibility( View.VISIBLE );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected boolean onKeyBack()
	{
		return false;
	}
	
	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}
	
	@Override
	protected void findView()
	{
		back = (ImageButton) findViewById( R.id.button_title_left );
		right = (Button) findViewById( R.id.button_title_right );
		title = (TextView) findViewById( R.id.text_title );
		phone_info = (TextView) findViewById( R.id.phone_info );
		set_lay_2 = findViewById( R.id.set_lay_2 );
		set_lay_3 = findViewById( R.id.set_lay_3 );
		set_lay_4 = findViewById( R.id.set_lay_4 );
		
		set_title_1 = (TextView) findViewById( R.id.set_title_1 );
		set_title_2 = (TextView) findViewById( R.id.set_title_2 );
		set_title_3 = (TextView) findViewById( R.id.set_title_3 );
		set_title_4 = (TextView) findViewById( R.id.set_title_4 );
		
		set_content_1 = (TextView) findViewById( R.id.set_content_1 );
		set_content_2 = (TextView) findViewById( R.id.set_content_2 );
		set_content_3 = (TextView) findViewById( R.id.set_content_3 );
		set_content_4 = (TextView) findViewById( R.id.set_content_4 );
		
		set_btn_1 = (Button) findViewById( R.id.set_btn_1 );
		set_btn_2 = (Button) findViewById( R.id.set_btn_2 );
		set_btn_3 = (Button) findViewById( R.id.set_btn_3 );
		set_btn_4 = (Button) findViewById( R.id.set_btn_4 );
		
		shoudong = findViewById( R.id.shoudong );
	}
	
	@Override
	protected void setListener()
	{
		// Besides wiring clicks, this sets the title and hides the right button; all six clickable
		// views route to onClick.
		title.setText( "开启通知权限" );
		right.setVisibility( View.INVISIBLE );
		back.setOnClickListener( this );
		set_btn_1.setOnClickListener( this );
		set_btn_2.setOnClickListener( this );
		set_btn_3.setOnClickListener( this );
		set_btn_4.setOnClickListener( this );
		
		shoudong.setOnClickListener( this );
	}
	
	@Override
	public void onClick( View v )
	{
		// Dispatches by view id; any other id does nothing.
		switch( v.getId() )
		{
		
			case R.id.button_title_left:
				// 左上角后退按钮
				finish();
				break;
			
			case R.id.shoudong://手动开启
				shoudong();
				break;
				
			case R.id.set_btn_1:
				btn_1();
				break;
			
			case R.id.set_btn_2:
				btn_2();
				break;
			
			case R.id.set_btn_3:
				btn_3();
				break;
			
			case R.id.set_btn_4:
				btn_4();
				break;
			
			default:
				break;
		}
	}
	
	/** 设置1 */
	private void btn_1()
	{
		// Starts as a bare Intent, and each tag branch adds an explicit component in a system
		// settings package. With phonetag null, nothing is added and the bare Intent is passed to
		// startActivity as is.
		Intent intent = new Intent();
		if( "mi".equals( phonetag ) )// 小米
		{
			//自启动
			intent.setComponent( new ComponentName( "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity" ) );
		}
		else if( "le".equals( phonetag ) )//乐视手机
		{
			intent.setComponent( new ComponentName( "com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity" ) );
		}
		else if( "meizu".equals( phonetag ) )//魅族手机
		{
			//自启动+通知栏
			intent.setComponent( new ComponentName( "com.meizu.safe", "com.meizu.safe.permission.ApplicationActivity" ) );
		}
		else if( "oppo".equals( phonetag ) )//oppo手机
		{
			intent.setComponent( new ComponentName( "com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity" ) );
		}
		else if( "vivo".equals( phonetag ) )//vivo手机
		{
			//加速白名单
			intent.setComponent( new ComponentName( "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity" ) );
		}
		else if( "huawei".equals( phonetag ) )//华为手机
		{
			//自启动
			intent.setComponent( new ComponentName( "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity" ) );
		}
		else if( "smartos".equals( phonetag ) )//锤子手机
		{
			//自启动管理
			intent.setComponent( new ComponentName( "com.android.settings", "com.android.settings.applications.ManagerApplicationsRunningActivity" ) );
		}
		// If the component is absent on this firmware or cannot be started, startActivity throws
		// and the user gets the manual help dialog instead of a crash.
		try
		{
			startActivity( intent );
		}
		catch( Exception e )
		{
			show_dialog();
		}
	}
	
	/** 设置2 */
	private void btn_2()
	{
		// Same pattern as btn_1 with the row 2 targets; for the "le" tag this opens the autostart
		// screen, matching row 2's text for that tag.
		Intent intent = new Intent();
		if( "mi".equals( phonetag ) )// 小米
		{
			//后台管理
			intent.setComponent( new ComponentName( "com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity" ) );
		}
		else if( "le".equals( phonetag ) )//乐视手机
		{
			//自启动管理
			intent.setComponent( new ComponentName( "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity" ) );
		}
		else if( "meizu".equals( phonetag ) )//魅族手机
		{
			//待机耗电管理
			intent.setComponent( new ComponentName( "com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity" ) );
		}
		else if( "oppo".equals( phonetag ) )//oppo手机
		{
			intent.setComponent( new ComponentName( "com.color.safecenter", "com.color.purebackground.PureBackgroundSettingActivity" ) );
		}
		else if( "vivo".equals( phonetag ) )//vivo手机
		{
			//后台高耗电
			intent.setComponent( new ComponentName( "com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity" ) );
		}
		else if( "huawei".equals( phonetag ) )//华为手机
		{
			//受保护的应用
			intent.setComponent( new ComponentName( "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity" ) );
		}
		else if( "smartos".equals( phonetag ) )//锤子手机
		{
			//应用耗电优化
			intent.setComponent( new ComponentName( "com.android.settings", "com.android.settings.fuelgauge.appBatteryUseOptimization.AppBatteryUseOptimizationActivity" ) );
		}
		
		try
		{
			startActivity( intent );
		}
		catch( Exception e )
		{
			show_dialog();
		}
	}
	
	/** 设置3 */
	private void btn_3()
	{
		Intent intent = new Intent();
		// Only the two tags whose set_ method shows row 3 have a target; for any other tag the
		// bare Intent is launched.
		if( "meizu".equals( phonetag ) )//魅族手机
		{
			//加速白名单
			intent.setComponent( new ComponentName( "com.meizu.safe", "com.meizu.safe.ramcleaner.RAMCleanerWhiteList" ) );
		}
		else if( "vivo".equals( phonetag ) )//vivo手机
		{
			//自启动名单
			intent.setComponent( new ComponentName( "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager" ) );
		}
		try
		{
			startActivity( intent );
		}
		catch( Exception e )
		{
			show_dialog();
		}
	}
	
	/** 设置4 */
	private void btn_4()
	{
		// appInfo supplies the uid sent with the notification settings action.
		ApplicationInfo appInfo = getApplicationInfo(); 
		Intent intent = new Intent();
		// Example: on API 23 with tag "le", this opens the notification page with app_package and
		// app_uid extras. On API 23 with "smartos", or on any API below 21, it opens this
		// package's details page through a package: URI.
		if( Build.VERSION.SDK_INT >= 21 && !"smartos".equals( phonetag )) 
		{ 
		   intent.setAction( "android.settings.APP_NOTIFICATION_SETTINGS"); 
		   intent.putExtra( "app_package", getPackageName() ); 
		   intent.putExtra( "app_uid", appInfo.uid ); 
		} 
		else
		{
			intent.setAction( "android.settings.APPLICATION_DETAILS_SETTINGS" ); 
			intent.setData( Uri.fromParts( "package", getPackageName(), null )); 
		}
		try
		{
			startActivity( intent );
		}
		catch( Exception e )
		{
			show_dialog();
		}
	}
	
	/**
	 * 无法打开设置页时的提示框
	 */
	private void show_dialog()
	{
		// Created fresh on each call, so a second failure shows a second dialog and dlg then
		// refers to the newer one.
		dlg = new AlertDialog.Builder( mContext ).create();
		dlg.setCanceledOnTouchOutside( true );
		// The custom layout is set through the window after show(), since an AlertDialog installs
		// its own content when first shown and would replace anything set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations( R.style.dialog_style );
		window.setContentView( R.layout.dialog_ok );
		TextView msg = (TextView) window.findViewById( R.id.msg );
		msg.setText( "因手机系统原因，无法直接进入到设置页面，请点击屏幕下方的 ‘手动开启’，按照操作指引手动开启。" );
		TextView ok = (TextView) window.findViewById( R.id.ok );
		ok.setText( "知道了" );
		// Only this button or a touch outside the dialog closes it.
		ok.setOnClickListener( new View.OnClickListener()
		{
			
			@Override
			public void onClick( View v )
			{
				dlg.dismiss();
			}
		} );
	}
	
	/**
	 * 手动开启
	 */
	private void shoudong()
	{
		// Targets ShouceActivity through mappContext; the extras below carry the help page
		// address.
		Intent it1 = new Intent( mappContext, ShouceActivity.class );
		// Stays empty when phonetag is null, so the URL then ends the device parameter with no
		// value. Most tags pass through unchanged, while "mi" and "smartos" map to different
		// names.
		String device ="";
		if( "mi".equals( phonetag ) )//小米手机
		{
			device = "xiaomi";
		}
		else if( "le".equals( phonetag ) )//乐视手机
		{
			device = "le";
		}
		else if( "meizu".equals( phonetag ) )//魅族手机
		{
			device = "meizu";
		}
		else if( "oppo".equals( phonetag ) )//oppo手机
		{
			device = "oppo";
		}
		else if( "vivo".equals( phonetag ) )//vivo手机
		{
			device = "vivo";
		}
		else if( "huawei".equals( phonetag ) )//华为手机
		{
			device = "huawei";
		}
		else if( "smartos".equals( phonetag ) )//锤子手机
		{
			device = "smartisan";
		}
		// If reading the version name throws NameNotFoundException, nothing is started and the
		// user sees no message.
		try
		{
			String version = ParamUtil.getVersionName( mContext );
			// Example: tag "le" and version 2.1 give the web root followed by
			// taste.php?m=Mobilesetting&a=help&device=le&v=2.1. The root from getSysInitInfo is
			// joined with no separator.
			it1.putExtra( "urlpath", getSysInitInfo().getSys_web_root() + "taste.php?m=Mobilesetting&a=help&device="+device+"&v="+version );
			it1.putExtra( "type", 18 );
			startActivity( it1 );
		}
		catch( PackageManager.NameNotFoundException e )
		{
		}
	}
	
	@Override
	protected void getExras()
	{
		
	}
	
	/**
	 * Nothing in this class sends a request, so these server callbacks are left empty.
	 */
	@Override
	public void callBackForServerSucess( HttpRequest request, BaseResult result )
	{
		
	}

	@Override
	public void callBackForServerFailed( HttpRequest request, BaseResult result )
	{
		
	}
	
	@Override
	protected void callBeforeDataBack( HttpRequest request )
	{
		
	}
	
	@Override
	protected void callAfterDataBack( HttpRequest request )
	{
		
	}
	
	/**
	 * Names looked up by reflection on AppOpsManager: the checkOpNoThrow method and the
	 * OP_POST_NOTIFICATION constant.
	 */
	private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";  
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"; 

	/**
	 * 通过反射调用 AppOpsManager.checkOpNoThrow 判断通知是否被允许
	 */
	private boolean isNotificationEnabled( Context context )
	{
		// The op code and checkOpNoThrow are reached by reflection below rather than by direct
		// calls.
		AppOpsManager mAppOps = (AppOpsManager) context.getSystemService( Context.APP_OPS_SERVICE );
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;

		Class appOpsClass = null;
		try
		{
			appOpsClass = Class.forName( AppOpsManager.class.getName() );
			Method checkOpNoThrowMethod = appOpsClass.getMethod( CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class );
			// The constant is read with get, which ignores its argument for a static field such as
			// this one.
			Field opPostNotificationValue = appOpsClass.getDeclaredField( OP_POST_NOTIFICATION );

			int value = (Integer) opPostNotificationValue.get( Integer.class );
			// checkOpNoThrow(op, uid, package) returns a mode. Only MODE_ALLOWED counts as
			// enabled, so ignored, errored or default modes all give false.
			return ( (Integer) checkOpNoThrowMethod.invoke( mAppOps, value, uid, pkg ) == AppOpsManager.MODE_ALLOWED );

		}
		catch( ClassNotFoundException e )
		{
			e.printStackTrace();
		}
		catch( NoSuchMethodException e )
		{
			e.printStackTrace();
		}
		catch( NoSuchFieldException e )
		{
			e.printStackTrace();
		}
		catch( InvocationTargetException e )
		{
			e.printStackTrace();
		}
		catch( IllegalAccessException e )
		{
			e.printStackTrace();
		}

		// Reached only after a caught reflection failure. Returning false makes onCreate call
		// set_notification, so the notification row is shown whenever the state cannot be read.
		return false;
	}


}
