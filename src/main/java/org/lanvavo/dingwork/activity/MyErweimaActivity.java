/*
 * Shows a QR code whose encoded text depends on the launch type (a personal invite link, a group
 * join link built from the system website URL, or an app download page), with the matching avatar
 * loaded on top, and lets the user share it. getExras reads the type and group from the intent,
 * findView binds the views, and onCreate builds the text, encodes the bitmap and fills the title
 * and hint. The title-bar share button opens ShareGroupFragment. showshareMenu builds an animated
 * popup whose entries send the framed QR view to one platform through OnekeyShare. The
 * isShareMenuDissing flag blocks input while the popup fades out, and share starts and completions
 * are both logged to MobclickAgent under the single event id "share_dingding".
 */
package org.lanvavo.dingwork.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;
import com.zxing.encoding.QrCodeEncoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.dialog.ShareGroupFragment;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.http.HttpRequest;

public class MyErweimaActivity extends BaseFragmentActivity {
	
	private ImageButton back;
	private ImageButton share;
	private TextView title,hinttxt;
	/**
	 * Encoded in onCreate and recycled in onDestroy; it stays null if encoding throws.
	 */
	private Bitmap qrCodeBitmap;
	private ImageView qrImgImageView;
	
	private int type = 0; // 0 = me, 1 = group, 2 = app download
	
	/**
	 * Frame holding the QR image and avatar; OnekeyShare captures this view as the shared image.
	 */
	private FrameLayout erweimalay;
	private ImageView avatar;
	
	private ViewGroup mViewGroup;
	/**
	 * Built on the first showshareMenu call and reused on later calls, so the views it holds stay
	 * bound to the same listeners.
	 */
	private PopupWindow sharepopmenmnu;
	private View upview;
	
	private LinearLayout bgContainerLayout;
	private LinearLayout shareContentLayout;
	/**
	 * True from the start of the fade-out animation until its end; while it is set, menu taps and
	 * the back key are ignored so a second dismiss cannot start.
	 */
	private boolean isShareMenuDissing=false;
	
	 private Group groupinfo;
	/**
	 * Passed both to OnekeyShare and to ShareGroupFragment, so any finished share reports a
	 * "success" label; platform names other than the three matched ones are not logged, and cancel
	 * and error do nothing.
	 */
	private PlatformActionListener mplatformActionListener = new PlatformActionListener(){

		@Override
		public void onCancel(Platform platform, int action) {
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			
			String name = platform.getName();
			
			if ("QQ".equals(name)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "qq");
				MobclickAgent.onEvent(mappContext, "share_dingding", map);
			}else if ("Wechat".equals(name)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "weixin");
				MobclickAgent.onEvent(mappContext, "share_dingding", map);
			}else if ("WechatMoments".equals(name)) {
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "share_dingding", map);
				
			}
			
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			
		}};
	
	/**
	 * Each entry closes the popup if one exists, shares silently to one platform, and logs an
	 * "entry" label; the "success" label is logged later by mplatformActionListener.
	 */
	private OnClickListener shareviewListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (isShareMenuDissing) {
				return;
			}
			
			switch (v.getId()) {
			// 朋友圈分享
			case R.id.temp1:

				if (sharepopmenmnu != null) {
					popmenuAnimationDissmiss();
				}
				showShare(true,
						"WechatMoments", true,true);

				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("entry", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "share_dingding", map2);

				break;

			// 微信分享
			case R.id.temp2:

				if (sharepopmenmnu != null) {
					popmenuAnimationDissmiss();
				}
				showShare(true,
						"Wechat", true,true);
				
				HashMap<String, String> map3 = new HashMap<String, String>();
				map3.put("entry", "weixin");
				MobclickAgent.onEvent(mappContext, "share_dingding", map3);

				break;
				
				// qq分享
			case R.id.temp3:

				if (sharepopmenmnu != null) {
					popmenuAnimationDissmiss();
				}

				showShare(true, "QQ",
						true,true);
				
				HashMap<String, String> map4 = new HashMap<String, String>();
				map4.put("entry", "qq");
				MobclickAgent.onEvent(mappContext, "share_dingding", map4);

				break;

			
			}

		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that the views exist when findView looks them
		// up.
		setContentView(R.layout.activity_qrcode);
		super.onCreate(savedInstanceState);
		// Everything below reads type, groupinfo, title and hinttxt, which are assigned only in
		// getExras and findView, so both must have run by the time super.onCreate returns.
		String qrText = "";
		String imageurl1 = "";
		// A type outside 0 to 2 sets no text or avatar URL, and the QR is encoded from the initial
		// value.
		if (type == 0) {

			qrText = "http://web.invite.example/perinvite/v1/#/join?user_code="
					+ getCurrentUser().getusercode();

			imageurl1 = getCurrentUser().getAvatar();
			hinttxt.setText("扫一扫上面的二维码, 加我盯盯");
			title.setText("我的二维码");

		} else if (type == 1) {

			// Type 1 needs the "groupinfo" parcelable in the intent, since it is dereferenced here
			// without a check.
			String groupcode = groupinfo.getGroup_usercode();
			qrText = getSysInitInfo().getsys_website_url()
					+ "?group_code=" +groupcode;

			imageurl1 = groupinfo.getgroup_avatar();
			hinttxt.setText("扫一扫上面的二维码, 加入"+groupinfo.getNickname());
			title.setText(groupinfo.getNickname()+"二维码");

		} else if (type == 2) {
			
			hinttxt.setText("扫一扫上面的二维码图案, 下载盯盯");
			title.setText("盯盯二维码");
			qrText = "http://a.app.qq.com/o/simple.jsp?pkgname=org.lanvavo.dingwork&g_f=991653";

		}
		
		log_w("qrtext =" + qrText);

		// If either exception is thrown, the trace is printed and the image view keeps whatever
		// the layout gave it.
		try {
			qrCodeBitmap = QrCodeEncoder.createQrCode(new String(qrText
					.getBytes(), "utf-8"), 240, 54);
			qrImgImageView.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Type 2 never sets an avatar URL, so no avatar is loaded for the download code.
		if (!isNull(imageurl1)) {
			this.loadImageround(imageurl1, R.drawable.small_launcher, avatar);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	protected void onDestroy() {
		qrCodeBitmap.recycle();
		qrCodeBitmap = null;
		super.onDestroy();
	}
	
	@Override
	protected boolean onKeyBack() {
		
		// Back closes the open popup with the animation and consumes the key; when nothing is
		// showing or a dismiss is already running, false is returned so the key is handled
		// elsewhere.
		if (sharepopmenmnu != null && sharepopmenmnu.isShowing() &&!isShareMenuDissing) {
			popmenuAnimationDissmiss();
			return true;
		}
		
		
		return false;
	}
	
	@Override
	protected void findView() {
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		share = (ImageButton) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
		hinttxt = (TextView) this.findViewById(R.id.hinttxt);
		qrImgImageView = (ImageView) this.findViewById(R.id.iv_qr_image);
		
		erweimalay = (FrameLayout) this.findViewById(R.id.erweimalay);
		avatar = (ImageView) this.findViewById(R.id.avatar);
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		
		
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
		// Defaults to 0, the personal code, when the extra is missing.
		type = this.mIntent.getIntExtra("type", 0);
		groupinfo = this.mIntent.getParcelableExtra("groupinfo");
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// The fragment opens for every type, but the "button" entry event is logged only
				// for the app download code.
				shareShareFragment();
				if(type == 2){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("entry", "button");
					MobclickAgent.onEvent(mappContext, "share_dingding", map);
				}
			}
		});
	}

	private void shareShareFragment(){
		ShareGroupFragment shareshareFragment= new ShareGroupFragment();
		Bundle desArgs = new Bundle();
		desArgs.putString("myname",
				getCurrentUser().getNickname());
		desArgs.putString("myuid", getCurrentUser().getId());
		desArgs.putString("type", "share");
		// userCode receives the user id, the same value as myuid.
		desArgs.putString("userCode", getCurrentUser().getId());
		desArgs.putString("userName",
				 getCurrentUser().getNickname());
		desArgs.putString("rootUrl", getSysInitInfo().getSys_web_root());
		
		shareshareFragment.setArguments(desArgs);
		// Attaching the activity listener lets shares made from the fragment log the same success
		// events as direct shares.
		shareshareFragment.setmCustomActionListener(mplatformActionListener);
		
		shareshareFragment.show(this.getSupportFragmentManager(),
				"ShareShareFragment");
		
	}
	
	/**
	 * With showviewTOShare true, the title comes from a string resource formatted with the
	 * nickname; with false, it is a group invite sentence when type is 1 and a group is present,
	 * and the system share content otherwise. Both branches share the erweimalay view, and a null
	 * platform leaves the choice to OnekeyShare.
	 */
	private void showShare(boolean silent, String platform, boolean showContentEdit,boolean showviewTOShare) {
		if (showviewTOShare) {
			OnekeyShare oks = new OnekeyShare();
			
			
			String string = getSysInitInfo().getsys_share_content();
			oks.setTitle(String.format(getResources().getString(R.string.share_invite_tile), this.getCurrentUser().getNickname()));
			oks.setTitleUrl("http://www.share.example/");
			oks.setText(getResources().getString(R.string.share_invite_content));
			oks.setUrl("http://www.share.example/");
			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setSilent(silent);
			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			
			if (platform != null) {
				oks.setPlatform(platform);
			}
			
			oks.setDialogMode(true);
			// Hides the WeChat favorites target from the platform list.
			oks.addHiddenPlatform("WechatFavorite");
			
			oks.setInstallUrl("http://www.mob.com");
			oks.setExecuteUrl("kakaoTalkTest://starActivity");
			
			oks.setCallback(mplatformActionListener);
			
			oks.show(this);
			
		}else {
			OnekeyShare oks = new OnekeyShare();
			
			
			String string;
			
			if (type == 1 && groupinfo!=null) {
				
				string = "盯盯小伙伴 \""+this.getCurrentUser().getNickname()+"\"邀请你加入团队 \""+groupinfo.getNickname()+"\"，抓紧扫描加入吧~";
			} else {
				string = getSysInitInfo().getsys_share_content();
			}
			
			oks.setTitle(string);
			
			oks.setTitleUrl("http://www.share.example/");
			oks.setText(string);
			oks.setUrl("http://www.share.example/");
			
			oks.setSilent(silent);
			
			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			
			oks.addHiddenPlatform("WechatFavorite");
			
			oks.setCallback(mplatformActionListener);
			
			if (platform != null) {
				oks.setPlatform(platform);
			}
			
			
			oks.setDialogMode(true);
			
			oks.show(this);
		}
}
	
	private void showshareMenu (View v) {
		// The window, inflated content and listeners are created once; later calls only replay the
		// show animations.
		if (sharepopmenmnu == null) {
			sharepopmenmnu =new PopupWindow(this);
			sharepopmenmnu.setWidth(LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set so the PopupWindow can draw and animate its content.
			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			sharepopmenmnu.setFocusable(false);
			
			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext)
					.inflate(R.layout.popupshare2, null);
			mViewGroup.setFocusable(true);
			
			
			View temp1 = mViewGroup.findViewById(R.id.temp1);
			View temp2 = mViewGroup.findViewById(R.id.temp2);
			View temp3 = mViewGroup.findViewById(R.id.temp3);
			temp1.setOnClickListener(shareviewListener);
			temp2.setOnClickListener(shareviewListener);
			temp3.setOnClickListener(shareviewListener);
			bgContainerLayout = (LinearLayout) mViewGroup
					.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout) mViewGroup
					.findViewById(R.id.share_content_layout);

			upview = mViewGroup.findViewById(R.id.upview);

			upview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabling the shade until showshareMenu re-enables it stops repeated taps
					// from starting more dismiss animations.
					v.setClickable(false);
					popmenuAnimationDissmiss();
				}
			});

			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
			

			sharepopmenmnu.setOnDismissListener(mDismissListener);

			sharepopmenmnu.setContentView(mViewGroup);
			
		}
		
		float vt = v.getTranslationY();
		int[] location = new int[2];  
        v.getLocationOnScreen(location); 
        int y= location[1];
		//设置显示在某view下面,,,为了显示在整个背景下,,故设置负的高度,
		bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transhalf));
		// A y offset of minus the anchor height moves the drop-down up so its top lines up with
		// the anchor's top, letting the full-screen popup cover the background; for a 48 px anchor
		// the offset is -48.
		sharepopmenmnu.showAsDropDown(v,0,0- v.getHeight());
		bgContainerLayout.setVisibility(View.VISIBLE);

		bgContainerLayout.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.alpha_in));

		shareContentLayout.setVisibility(View.VISIBLE);

		upview.setClickable(true);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.top_in2);
		
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// After the slide-in ends, the content moves 5 px back to its resting place over
				// 500 ms as a small settle.
				ObjectAnimator.ofFloat(shareContentLayout, "translationY", 5, 0)
				.setDuration(500).start();
			}
		});
		shareContentLayout.setAnimation(animation);
		
	}
	

	private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {

	    }
	};
	
	
	/**
	 * The content is hidden at once with a slide-out, while the background fades; the window
	 * itself is dismissed only when the fade ends, so the animations play inside it.
	 */
	private void popmenuAnimationDissmiss() {
		Animation animation = AnimationUtils.loadAnimation(
				mContext, R.anim.alpha_out);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Set when the fade starts rather than when this method is called, so input
				// arriving before the animation begins is still handled.
				isShareMenuDissing = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isShareMenuDissing = false;
				
				// The half-transparent tint from showshareMenu is cleared before dismissing, so
				// the next show starts from a transparent background and sets the tint again.
				bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				
				
				sharepopmenmnu.dismiss();
			}
		});
		
		shareContentLayout.setVisibility(View.INVISIBLE);

		shareContentLayout.setAnimation(AnimationUtils.loadAnimation(
				mContext, R.anim.top_out2));
		
		
		bgContainerLayout.setVisibility(View.INVISIBLE);
		bgContainerLayout.setAnimation(animation);
		
		
	}
	
	
}
