/*
 * Shows a page for acting on a shared web link: share it to a friend, forward it to a media
 * account, or save it to the user's personal cloud disk. The link URL and page title arrive as
 * intent extras, and a link preview crawl fills in the thumbnail and the image later passed on for
 * media forwarding. A server request for the user's media accounts decides whether the media row
 * is enabled at all. Saving posts the link to the disk service, shows a short success dialog, then
 * a delayed runnable opens the disk and closes this page. An EventBus event also closes the page
 * once a share elsewhere succeeds.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.share.activity.DdShareSelActivity;
import com.brirobex.share.linkpreview.LinkPreviewCallback;
import com.brirobex.share.linkpreview.SourceContent;
import com.brirobex.share.linkpreview.TextCrawler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.activity.DingCloudDiskDetailsActivity;
import org.lanvavo.dingwork.entity.EventBusShareLinkSuccess;
import org.lanvavo.dingwork.entity.ShareLinkToDingpanResult;
import org.lanvavo.dingwork.mediaaccount.activity.TransmitActivity;
import org.lanvavo.dingwork.mediaaccount.entity.CompanyInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaCompanyInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class DdShareLinkDealActivity extends BaseCompatActivity implements View.OnClickListener {

	private ImageView backIv;
	private ImageView linkImgIv;
	private TextView linkTitleTv;
	private TextView linkContentTv;
	private RelativeLayout linkShareToDdFriendRl;
	private RelativeLayout linkShareToMediaRl;
	private TextView mediaNoOpenTv;
	private ImageView mediaArrowIv;
	private RelativeLayout linkSaveToDingpanRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_link_deal);
		
		// When the login check returns true, onCreate stops here, so the preview crawl, the
		// media-account request and the EventBus registration are all skipped.
		if(checkLoginStatus()){  //检测登陆状态
			return;
		}
		
		// The extras and linkContentTv are read here, so getExras and findView must already have
		// run by this point; a missing title or URL shows the "fetch failed" text instead.
		if(TextUtils.isEmpty(mhtmlTitle)||TextUtils.isEmpty(sharedurl)){
			linkContentTv.setText("获取失败");
		}else{
			linkContentTv.setText(mhtmlTitle);
		}
		
		if(!TextUtils.isEmpty(sharedurl) && (sharedurl.toLowerCase().contains("http://") ||sharedurl.toLowerCase().contains("https://"))){
			TextCrawler textCrawler = new TextCrawler();
			textCrawler.makePreview(callback, sharedurl);
		}
		
		// The media row gets its click listener only from this request's response, not from
		// setListener.
		getMediaaccount(); //获取媒体账号信息
		
     	EventBus.getDefault().register(this);
		
	}
	
	/**
	 * Another screen posts this event after a share succeeds, and the page closes itself on the
	 * main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBusShareLinkSuccess(EventBusShareLinkSuccess e) {
		finish();
	}
     
     @Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending post-save runnable so it cannot start a new activity or touch the
		// dialog after this page is destroyed.
		handler.removeCallbacks(runnable);
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void findView() {
		backIv = (ImageView) findViewById(R.id.backIv);
		linkImgIv = (ImageView) findViewById(R.id.linkImgIv);
		linkTitleTv = (TextView) findViewById(R.id.linkTitleTv);
		linkContentTv = (TextView) findViewById(R.id.linkContentTv);
		linkShareToDdFriendRl = (RelativeLayout) findViewById(R.id.linkShareToDdFriendRl);
		mediaNoOpenTv = (TextView) findViewById(R.id.mediaNoOpenTv);
		mediaArrowIv = (ImageView) findViewById(R.id.mediaArrowIv);
		linkShareToMediaRl = (RelativeLayout) findViewById(R.id.linkShareToMediaRl);
		linkSaveToDingpanRl = (RelativeLayout) findViewById(R.id.linkSaveToDingpanRl);
	}

	String sharedurl;
	String mhtmlTitle;
	boolean fromShareLink;

	@Override
	protected void getExras() {
		sharedurl = mIntent.getStringExtra("sharedurl");
		mhtmlTitle = mIntent.getStringExtra("mhtmlTitle");
		fromShareLink = mIntent.getBooleanExtra("fromShareLink", false);
	}

	@Override
	protected void setListener() {
		backIv.setOnClickListener(this);
		linkShareToDdFriendRl.setOnClickListener(this);
		linkSaveToDingpanRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.linkShareToDdFriendRl:
			// All three actions need both the title and the URL; if either is empty, the user is
			// asked to share again instead.
			if(TextUtils.isEmpty(mhtmlTitle)||TextUtils.isEmpty(sharedurl)){
				ToastUtil.showToast(DdShareLinkDealActivity.this, "获取数据失败，请重新分享");
				return;
			}
			Intent intent = new Intent(DdShareLinkDealActivity.this, DdShareSelActivity.class);
			intent.putExtra("sharedurl", sharedurl);
			intent.putExtra("mhtmlTitle", mhtmlTitle);
			intent.putExtra("share_title", "分享给好友");
			// The extra marks the selection screen as opened from a shared link.
			intent.putExtra("fromShareLink", true);
			startActivity(intent);
			break;
		case R.id.linkShareToMediaRl:
			if(TextUtils.isEmpty(mhtmlTitle)||TextUtils.isEmpty(sharedurl)){
				ToastUtil.showToast(DdShareLinkDealActivity.this, "获取数据失败，请重新分享");
				return;
			}
			shareToMedia();
			break;
		case R.id.linkSaveToDingpanRl:
			if(TextUtils.isEmpty(mhtmlTitle)||TextUtils.isEmpty(sharedurl)){
				ToastUtil.showToast(DdShareLinkDealActivity.this, "获取数据失败，请重新分享");
				return;
			}
			slinkSaveToDingpan();
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the user's media-account info and turns the media row on or off depending on
	 * whether any usable account exists.
	 */
	public void getMediaaccount() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", getLoginUser().getId());
        getDataFromServer("http://flow.workapp.example/app/company/center", paramsMap, new HttpCallback() {

            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new NewResult<MediaAccountInfo>(object, MediaAccountInfo.class);
            }

            @Override public void onBefore() {

            }
            @Override public void onSuccess(HttpRequest what, NetResponse result) {

                NewResult<MediaAccountInfo> requestresult =  (NewResult<MediaAccountInfo>) result;

                 MediaAccountInfo mediaAccountInfo = requestresult.getData();
	             if(mediaAccountInfo!=null){
	            	 List<MediaCompanyInfo> companyList = mediaAccountInfo.getCompany();
	      			 List<CompanyInfo> allcompanys = mediaAccountInfo.getAllcompanys();
	      			 ArrayList<Integer> removeIndexList = new ArrayList<Integer>();
	      			    boolean  findpos=false;
	            	 // Each media company is matched by id against the full company list; on a
	            	 // match its group name is copied over, and if there is no match its index is
	            	 // recorded for removal. An empty allcompanys list marks every media company
	            	 // for removal.
	            	 if(!BaseUtil.isListEmpty(companyList)){
	            		  int index = 0;
	            		 for(MediaCompanyInfo companyMediaAccountInfo : companyList){
	            			  findpos=false;
	            			 if(!BaseUtil.isListEmpty(allcompanys)){
	            				 for(CompanyInfo allCompanyInfo:allcompanys){
	            					 if(companyMediaAccountInfo.getCompany_id().equals(allCompanyInfo.getId())){
	            						 companyMediaAccountInfo.setCompany_name_group(allCompanyInfo.getName());
	            						 findpos=true;
	            						 break;
	            					 } 
	            				 }
	            			 }
	            			 if(!findpos){
	            				 removeIndexList.add(index);
	            			 }
	            			 index++;
	            		 }
	 	      		}
	            	if(removeIndexList.size()>0){
	 	      			// Indices are collected in ascending order and removed from the highest
	 	      			// down, so earlier indices do not shift; for example, [1, 3] becomes [3,
	 	      			// 1], and items 3 and then 1 are removed.
	 	      			Collections.reverse(removeIndexList);
		 	      		for(int i:removeIndexList){
		 	      			// Because i is an unboxed int, this calls remove(int index), not
		 	      			// remove(Object).
		 	      			companyList.remove(i);
		 	      		}
	 	      		}
	            	 MediaPersonalInfo user = mediaAccountInfo.getUser();
		             // The row is enabled when the personal account has a user name or at least
		             // one company is left after the filtering above.
		             if((user!=null&&!isNull(user.getUserName())) || (mediaAccountInfo.getCompany()!=null&&mediaAccountInfo.getCompany().size()>0)){
		            	 mediaNoOpenTv.setVisibility(View.GONE);
		            	 mediaArrowIv.setVisibility(View.VISIBLE);
		            	 linkShareToMediaRl.setOnClickListener(DdShareLinkDealActivity.this);
		             }else{
		            	 mediaNoOpenTv.setVisibility(View.VISIBLE);
		            	 mediaArrowIv.setVisibility(View.GONE);
		            	 linkShareToMediaRl.setOnClickListener(null);
		             }
	             }else{
	            	 mediaNoOpenTv.setVisibility(View.VISIBLE);
	            	 mediaArrowIv.setVisibility(View.GONE);
	            	 linkShareToMediaRl.setOnClickListener(null);
	             }
            }

            @Override
            public void onFailure(HttpRequest optCode, NetResponse result) {
            }
            @Override public void onNetFailure(HttpRequest what) {
                super.onNetFailure(what);
            }

            @Override public void onAfter() {

            }
        });
    }
	
	
	/**
	 * Saves the link as a disk entry: type "2", parent folder "0", size 0, with the disk id set to
	 * the user's own id. The URL is sent as the object key, and the title is used both as the
	 * title and inside the content text.
	 */
	private void slinkSaveToDingpan() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", getLoginUser().getId());
		paramsMap.put("objectkey", sharedurl);
		paramsMap.put("size", 0+"");
		paramsMap.put("type", "2");
		paramsMap.put("parent_id", "0");
		paramsMap.put("name", "分享链接");
		paramsMap.put("disk_type", "0");
		paramsMap.put("disk_id", getLoginUser().getId());
		paramsMap.put("content", "分享链接："+mhtmlTitle);
		paramsMap.put("title", mhtmlTitle);
        getDataFromServer("https://pan.workapp.example/app/dingpan/addLink", paramsMap, new HttpCallback() {

            @Override
            public Object parse(JSONObject object) throws DataParseException {
                return new NewResult<ShareLinkToDingpanResult>(object, ShareLinkToDingpanResult.class);
            }

            @Override public void onBefore() {

            }
            @Override public void onSuccess(HttpRequest what, NetResponse result) {
            	// The success dialog also schedules the redirect to the disk and the closing of
            	// this page.
            	success_dialog("保存成功！");
            }

            @Override
            public void onFailure(HttpRequest optCode, NetResponse result) {
               // Any server-side failure shows the server's message, and the page stays open.
               ToastUtil.showToast(mContext, result.getMsg());
            }
            @Override public void onNetFailure(HttpRequest what) {
                super.onNetFailure(what);
            }

            @Override public void onAfter() {

            }
        });
	}
	
	/**
	 * Kept as a field so both onDestroy and the delayed runnable can dismiss the same dialog.
	 */
	private AlertDialog dlg;
	protected void success_dialog(String msg) {  // 成功后的dialog
		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		// The animation and layout are applied to the dialog's window after show.
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_add_success);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText(msg);
		
		// After 800 ms the runnable dismisses the dialog, opens the disk and finishes this
		// activity.
		handler.postDelayed(runnable, 800);
	}
	
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
			
			// Opens the user's own personal disk at root folder "0", flagged as coming from a
			// share.
			Intent intent2 = new Intent(DdShareLinkDealActivity.this, DingCloudDiskDetailsActivity.class);
            intent2.putExtra("diskName", "个人盯盘");
            intent2.putExtra("diskId",  getLoginUser().getId());
            intent2.putExtra("folderId", "0");
            intent2.putExtra("diskType", "0");
            intent2.putExtra("isMineDisk", true);
            intent2.putExtra("fromShare", true);
            startActivity(intent2);
			
			finish();
		}

	};
	
	
	protected void shareToMedia() {
		Intent intent = new Intent(this, TransmitActivity.class);
		intent.putExtra("shareLink", true);
		intent.putExtra("mhtmlTitle",  mhtmlTitle);
		intent.putExtra("shareUrl", sharedurl);
		// imageString starts as "" and stays that way until the preview callback finds an image,
		// so forwarding before the crawl finishes sends an empty image.
		intent.putExtra("imageString", imageString);
		startActivity(intent);
	}
	
	
	/**
	 * Every exit path here uses this override, including the back icon, the success event and the
	 * post-save runnable, so each one plays the bottom-out animation.
	 */
	public void finish(){
    	super.finish();
    	overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }
	
	private void checkfinish(){
		if(ActivityRegistry.findActivity(FirstPageActivity.class)==null){
			startActivity(new Intent(mContext ,FirstPageActivity.class));
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	public void callBackForServerSucess(HttpRequest what, BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest what, BaseResult result) {
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest what) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest what) {
		
	}


	/**
	 * Holds the first preview image found; it starts as "" and is reset to "" if the crawler
	 * returns null.
	 */
	private String imageString="";
	
	private String description;
	private String titleString;
	private String finalUri;
	private String fromString;
	private LinkPreviewCallback callback = new LinkPreviewCallback() {

		@Override
		public void onPre(){
		}

		
		@Override
		public void onPos(SourceContent sourceContent, boolean b){
			if(sourceContent!=null){
				if(sourceContent.getImages().size()>0){
					imageString = sourceContent.getImages().get(0);  //照片
					if(imageString==null){
						imageString="";
					}
					GlideApp.with(DingdingApplication.getmAppContext()).load(imageString).error(R.drawable.icon_share_link).into(linkImgIv);
				}
				
				// These preview fields are only stored here; the rest of the screen does not read
				// them.
				fromString = sourceContent.getCannonicalUrl();
				description = sourceContent.getDescription();  // 描述
				titleString = sourceContent.getTitle(); //标题
				finalUri = sourceContent.getFinalUrl(); //网址
			}
		}
		
	};
	
}
