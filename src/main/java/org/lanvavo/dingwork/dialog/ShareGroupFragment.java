/*
 * Bottom share sheet that reads its texts from the fragment arguments in onCreateView. A tap on
 * wechat, moments or QQ builds a share link and opens the share SDK for that platform. The in-app
 * item is handed to the listener set by setDdonClickListener. Any tap, including on close,
 * dismisses the sheet.
 */
package org.lanvavo.dingwork.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;

/**
 * Bottom share sheet for inviting people: to a team (argument "groupinfo"), to the app ("type"
 * invite / share / onlyShare), or sharing one's own card ("type" person). Wechat, moments and QQ
 * go through the share SDK; the in-app item is handed to the caller's listener.
 */
public class ShareGroupFragment extends DialogFragment implements OnClickListener {

	private PlatformActionListener mCustomActionListener;
	private OnClickListener ddonClickListener;
	private String myname, type, userCode, rootUrl, systemShare;
	private Group groupinfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Arguments must be set before the fragment is shown; a null bundle fails at the first
		// getString.
		Bundle args = getArguments();
		myname = args.getString("myname");
		type = args.getString("type");
		userCode = args.getString("userCode");
		rootUrl = args.getString("rootUrl");
		systemShare = args.getString("systemShare");
		groupinfo = args.getParcelable("groupinfo");

		View view = inflater.inflate(R.layout.share_dialogcommom, null);
		view.findViewById(R.id.shareZhuantiContentLl).setVisibility(View.GONE);
		view.findViewById(R.id.textViewshare).setVisibility(View.VISIBLE);
		view.findViewById(R.id.wechat).setOnClickListener(this);
		view.findViewById(R.id.wechat_moment).setOnClickListener(this);
		view.findViewById(R.id.qq).setOnClickListener(this);
		// setDdonClickListener has to come before the sheet is created, because visibility is
		// fixed here once.
		View dingding = view.findViewById(R.id.dingding);
		dingding.setOnClickListener(this);
		// Without an in-app listener there is nothing to send inside the app.
		dingding.setVisibility(ddonClickListener == null ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.close_img).setOnClickListener(this);

		Window window = getDialog().getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Full width, wrapped height and bottom gravity make the dialog sit at the foot of the
		// screen.
		lp.gravity = Gravity.BOTTOM;
		lp.windowAnimations = R.style.BottomDialogAnimation;
		window.setAttributes(lp);
		// An empty ColorDrawable is transparent, which removes the default dialog frame behind the
		// layout.
		window.setBackgroundDrawable(new ColorDrawable());
		return view;
	}

	public void setDdonClickListener(OnClickListener ddonClickListener) {
		this.ddonClickListener = ddonClickListener;
	}

	public void setmCustomActionListener(PlatformActionListener listener) {
		this.mCustomActionListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wechat:
				showShare("Wechat");
				break;
			case R.id.wechat_moment:
				showShare("WechatMoments");
				break;
			case R.id.qq:
				showShare("QQ");
				break;
			case R.id.dingding:
				if (ddonClickListener != null) {
					ddonClickListener.onClick(v);
				}
				break;
		}
		// Runs for every tapped view. close_img has no case and only reaches this dismiss.
		dismiss();
	}

	private void showShare(String platform) {
		String url;
		String title;
		// groupinfo takes precedence over type. Without it, "person" shares the card, and any
		// other type goes straight into the link; for example, type "invite" gives
		// a=invite&uid=<userCode>.
		if (groupinfo != null) {
			url = rootUrl + "taste.php?m=Share&a=group&code=" + groupinfo.getGroup_usercode() + "&uid=" + userCode;
			title = myname + "邀请你加入“" + groupinfo.getShort_nameOrNick_name() + "”";
		} else if ("person".equals(type)) {
			url = rootUrl + "taste.php?m=Share&a=person&uid=" + userCode;
			title = myname + "的名片";
		} else {
			url = rootUrl + "taste.php?m=Share&a=" + type + "&uid=" + userCode;
			title = myname + "邀请你一起使用";
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		// A non-empty systemShare replaces the title as the body text; the title itself is kept.
		oks.setText(TextUtils.isEmpty(systemShare) ? title : systemShare);
		oks.setUrl(url);
		oks.setSilent(true);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setPlatform(platform);
		// The share result goes to the caller only when a listener was set before the tap.
		if (mCustomActionListener != null) {
			oks.setCallback(mCustomActionListener);
		}
		oks.show(getActivity());
	}
}
