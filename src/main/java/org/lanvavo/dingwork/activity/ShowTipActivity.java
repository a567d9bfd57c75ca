/*
 * Loads a guide web page chosen by the integer "type" extra. When the page reports
 * "h5GuideFinished", it covers the screen with a full-size dialog whose image and tap action
 * depend on the result's "type" field. type is read in getExras and is then used by onCreate to
 * pick the URL and by findView and setListener to set the title. A tap on the dialog image while
 * it shows always finishes the activity; for "16" it first opens MyApplicationListActivity.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.H5UrlFactory;

/**
 * 显示带标签的网页界面
 */
public class ShowTipActivity extends CommonWebActivity{
	private ImageButton left;
	private TextView title;
	private int type;
	private ImageView close;
	private AlertDialog dlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Types 4 and 5 have their own pages; all others go through getH5FulHttpUrlFromtype. type
		// must already be set by getExras.
		if(type == 4) {
			loadUrl(H5UrlFactory.getH5AttendanceFullHttpUrl("attendance/guidance/index2.html"));
		} else if (type == 5) {
			String url = H5UrlFactory.getH5FulHttpUrl("workreport/adjunctIntro/adjunctIntro.html");
			loadUrl(url);
		}else{
			loadUrl(getH5FulHttpUrlFromtype(type));
		}
	}
	   /**
	    * Shows the dialog first, then sizes its window to the display's width and height with an
	    * empty background.
	    */
	   public void ShowTipDialog(Activity context,JSONObject result)
	   {
		   dlg = new AlertDialog.Builder(context).create();
		   dlg.setCanceledOnTouchOutside(true);
		   // Called after setCanceledOnTouchOutside, which in Android's Dialog also turns
		   // cancelable on, so the final state is not cancelable and the dialog closes only
		   // through the image tap.
		   dlg.setCancelable(false);
		   dlg.show();
		   Display display = context.getWindowManager().getDefaultDisplay();
		   WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		   params.height = display.getHeight();
		   params.width = display.getWidth();
		   dlg.getWindow().setAttributes(params);
		   Window window = dlg.getWindow();
		   window.setWindowAnimations(R.style.dialog_style); //设置窗口弹出动画
		   //设置空背景
		   window.setBackgroundDrawable(new BitmapDrawable());
		   //设置显示视图layout xml
		   window.setContentView(R.layout.dialog_showtip);
		   // equals is called on this value, so the result must carry a non-null "type".
		   final String typeGuide=getJsonString(result, "type");
		   close = (ImageView)window.findViewById(R.id.close); 
		   // "crm" and "16" get their own guide images; any other value gets the approval image.
		   if(typeGuide.equals("crm")){
			   close.setImageResource(R.drawable.guide_crmv2_get);
		   }else if (typeGuide.equals("16")) {
			   close.setImageResource(R.drawable.guide_kq_get);
		}else{
			close.setImageResource(R.drawable.tip_approve2);
		}
		   
		   close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // Acts only while the dialog is still showing.
					 if(dlg.isShowing())
					   { 
						   //判断类型来处理
						 if(typeGuide.equals("16")){
							 Intent intent=new Intent(mappContext,MyApplicationListActivity.class);
							 startActivity(intent);
							 ShowTipActivity.this.overridePendingTransition(R.anim.right_top_in, R.anim.none);
							 
						 }
						 if(typeGuide.equals("crm")){}
						 // Finishes the activity, then cancels the dialog.
						 ShowTipActivity.this.finish();
						   dlg.cancel();
					   }
				}
			});
		   
	   }
		/**
		 * Types 0 and any unlisted value, such as 2, use "guidance/index.html"; 1 uses index1, 3
		 * uses video, and 6 uses the CRM person guide.
		 */
		private String getH5FulHttpUrlFromtype(int type) {
			String url="guidance/index.html";
			switch (type) {
			
			case 0:
				url=H5UrlFactory.getH5ApproveGuideFullHttpUrl(url);
				break;
				
			case 1:
				 
				  url="guidance/index1.html";
				url=H5UrlFactory.getH5ApproveGuideFullHttpUrl(url);
				break;

			case 3:
				url="guidance/video.html" ;
				url=H5UrlFactory.getH5ApproveGuideFullHttpUrl(url);
				break;
				
			case 6:
				url = H5UrlFactory.getH5CRMFullHttpUrl("person","guide");
				break;

			default:
				url=H5UrlFactory.getH5ApproveGuideFullHttpUrl(url);
				break;
			
          }
			return url;
		
		}
		
		@Override
		protected void getExras() {
			// Defaults to 0, which gives the approval guide page.
			type = getIntent().getIntExtra("type", 0);
		}
	@Override
	protected void findView() {
		super.findView();
		title = (TextView) findViewById(R.id.text_title);
		// setListener later overrides this title for types 3, 4 and 5.
		if(type == 6) {
			title.setText("客户管理功能介绍");
		}else{
			title.setText("如何使用审批");
		}
		left = (ImageButton) findViewById(R.id.button_title_left);
	}
	@Override
	public void otherMothdForH5(String mothd,JSONObject result) {
         // Only this method name is handled; other names are ignored.
         if("h5GuideFinished".equals(mothd))
		 {
			 ShowTipDialog(ShowTipActivity.this,result);
		 }
	}
	@Override
	protected void h5openWebView(JSONObject obj) {

	}
	@Override
	protected void onH5StartGiveParams() {

	}

	@Override
	protected void reloadUrl() {}

	@Override
	protected void loadUrlFailed() {
		super.loadUrlFailed();
	}

	@Override
	protected void setTitleFromH5(String title) {
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs after findView has set a title, so these types replace it.
		if(type == 3) {
			title.setText("今天办公室发生了一个\"精彩的故事\"");
		} else  if(type == 4) {
			title.setText("考勤功能介绍");
		}else  if(type == 5) {
			title.setText("");
		}
		
	}
	
	@Override
	protected boolean onKeyBack() {
		return false;
	}
}
