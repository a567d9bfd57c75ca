/*
 * Shows a share-invite screen with QQ and WeChat entries; a tap on either builds a OnekeyShare
 * invitation and shows it. The invite title is formatted from a string resource with the logged-in
 * user's nickname. showShare has two branches, but every shown call passes shareByAppClient as
 * true, so the full app-client branch is the one taken.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

public class ThirdInviteActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private TextView title;
	private Button right;
	private View qqlay, wechatlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_third);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		qqlay = findViewById(R.id.qqlay);
		wechatlay = findViewById(R.id.wechatlay);
	}

	@Override
	protected void getExras() {

	}
	@Override
	protected void setListener() {
		title.setText("第三方");
		// INVISIBLE keeps the right button's space in the layout while hiding it.
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		qqlay.setOnClickListener(this);
		wechatlay.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.qqlay:
			// Only the QQ entry names a platform; the WeChat entries pass null, so no platform is
			// set for them.
			showShare(true, "QQ", false, true, true);

			break;
		case R.id.wechatlay:	
			showShare(true, null, false, true, true);

			break;
		case R.id.wechatmolay:
			showShare(true, null, false, true, true);

			break;
		default:
			break;
		}

	}
	/**
	 * silent, platform and customize map onto OnekeyShare settings. autoTrans is not read in the
	 * body.
	 */
	private void showShare(boolean silent, String platform,
			 boolean autoTrans, boolean shareByAppClient,
			boolean customize) {

		if (shareByAppClient) {
			OnekeyShare oks = new OnekeyShare();

			String subtitle=getResources().getString(R.string.share_invite_content);
			// share_invite_tile is a format string, and the current user's nickname fills its
			// placeholder.
			String title=String.format(getResources().getString(R.string.share_invite_tile), getLoginUser().getNickname());


			oks.setTitle(title);

			oks.setTitleUrl("http://www.share.example/");

			oks.setText(subtitle);

			if (customize) {
				// The image is attached only when customize is true; every shown call passes true.
				oks.setImageUrl("http://images.share.example/images/logo.png");// 添加网络图片
			}
			oks.setUrl("http://www.share.example/");

			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");

			oks.setSilent(silent);

			oks.setTheme(OnekeyShareTheme.CLASSIC);
			// Without a platform, setPlatform is skipped and OnekeyShare is left to offer its own
			// choice.
			if (platform != null) {
				oks.setPlatform(platform);
			}

			oks.setDialogMode(true);
			
			// These platforms are hidden from the share list; the QQ entry still sets QQ directly
			// through setPlatform above.
			oks.addHiddenPlatform("QQ");
			oks.addHiddenPlatform("WechatFavorite");
			oks.setInstallUrl("http://www.mob.com");
			oks.setExecuteUrl("kakaoTalkTest://starActivity");

			oks.show(this);
		} else {
			OnekeyShare oks = new OnekeyShare();

			// This branch shares only the system-configured share text, with no title, links or
			// image.
			String subtitle=getSysInitInfo().getsys_share_content();
			oks.setText(subtitle);
			oks.setSilent(silent);
			if (platform != null) {
				oks.setPlatform(platform);
			}

			oks.setDialogMode(true);
	

			oks.show(this);
		}
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		

	}
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult bean) {
		
	}
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult bean) {
		
	}
}
