/*
 * Shows a bottom share dialog for a course, with its name, cover image and one of two explanation
 * texts chosen by the bought flag, and shares it through OnekeyShare. onCreateView reads string
 * arguments into fields, binds views and styles the window. onClick sends the three platform
 * buttons to showShare and passes "dingding" to a caller-supplied listener. showShare picks the
 * URL by lesson_type and the title by type and bought flag, shows the share and always logs an
 * analytics event.
 */
package org.lanvavo.dingwork.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SelOneActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.ParamUtil;

public class ShareDialogFragment extends DialogFragment implements
		OnClickListener {

	private View wechat, wechat_moment, qq, dingding;
	private TextView bookname, shuoming;
	private ImageView bookimg;
	private PlatformActionListener mplatformActionListener;
	/**
	 * Filled from getArguments() in onCreateView, which must therefore be non-null. A missing key
	 * leaves the field null.
	 */
	private String lesson_name, lesson_subtitle, lesson_img, lesson_id, myname,
			lesson_buyed, myuid, lesson_type;
	private ImageView close_img;

	private OnClickListener ddonClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		lesson_name = getArguments().getString("lesson_name");
		lesson_subtitle = getArguments().getString("lesson_subtitle");
		lesson_img = getArguments().getString("lesson_img");
		lesson_id = getArguments().getString("lesson_id");
		myname = getArguments().getString("myname");
		lesson_buyed = getArguments().getString("lesson_buyed");
		myuid = getArguments().getString("myuid");
		lesson_type =  getArguments().getString("lesson_type");

		View view = inflater.inflate(R.layout.share_dialogfragment, null);

		bookimg = (ImageView) view.findViewById(R.id.bookimg);
		close_img = (ImageView) view.findViewById(R.id.close_img);
		bookname = (TextView) view.findViewById(R.id.temp0);
		shuoming = (TextView) view.findViewById(R.id.temp2);
		bookname.setText(lesson_name);
		ImageLoader.getInstance().displayImage(lesson_img, bookimg);
		// Only the exact string "1" selects the bought text. Null or any other value shows the
		// text for a course that has not been bought.
		if ("1".equals(lesson_buyed)) {
			shuoming.setText("1、您可将此课程免费分享给5个微信/QQ好友来听。\n2、采取抢课程的方式，先到先得。");
		} else {
			shuoming.setText("1、好友领取后，好友和您均可免费获得此课程。\n2、最多可免费领取1本您分享的课程。");
		}
		wechat = view.findViewById(R.id.wechat);
		wechat_moment = view.findViewById(R.id.wechat_moment);
		qq = view.findViewById(R.id.qq);
		dingding = view.findViewById(R.id.dingding);

		close_img.setOnClickListener(this);
		wechat.setOnClickListener(this);
		wechat_moment.setOnClickListener(this);
		qq.setOnClickListener(this);
		dingding.setOnClickListener(this);
		// Zero decor padding, full width and bottom gravity with a transparent ColorDrawable make
		// a bottom sheet that spans the screen edge to edge.
		Window window = getDialog().getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		lp.windowAnimations = R.style.BottomDialogAnimation;
		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable());

		return view;

	}

	public void setDdonClickListener(
			OnClickListener ddonClickListener) {
		this.ddonClickListener = ddonClickListener;
	}

	@Override
	public void onClick(View v) {
		// Each share button runs showShare before dismiss, so the activity is still attached while
		// the share is shown.
		switch (v.getId()) {
		case R.id.wechat:
			showShare("Wechat");
			dismiss();
			break;
		case R.id.wechat_moment:
			showShare("WechatMoments");
			dismiss();
			break;
		case R.id.qq:
			showShare("QQ");
			dismiss();
			break;
		// No share is made here. The view goes to the caller's listener, if one was set, and the
		// dialog then closes.
		case R.id.dingding:
			if(ddonClickListener != null){
				ddonClickListener.onClick(v);
			}
			dismiss();
			break;
		case R.id.close_img:
			dismiss();
			break;
		}
	}

	public void setMplatformActionListener(
			PlatformActionListener mplatformActionListener) {
		this.mplatformActionListener = mplatformActionListener;
	}

	private void selonemember() {
		Intent intent = new Intent(getActivity().getApplicationContext(),
				SelOneActivity.class);
		getActivity().startActivityForResult(intent,
				10001);
	}

	/**
	 * Platform names map to sharetype "1", "2" or "3". Any other name returns before a share or
	 * event happens.
	 */
	private void showShare(String platform) {
		OnekeyShare oks = new OnekeyShare();
		String sharetype = "0";
		if ("Wechat".equals(platform)) {
			sharetype = "1";
		} else if ("WechatMoments".equals(platform)) {
			sharetype = "2";
		} else if ("QQ".equals(platform)) {
			sharetype = "3";
		} else {
			return;
		}
		String androidversion = getVersionString();
		String surl = "";
		// Only "课程" uses getH5SchoolShareUrl. Every other type, including null or "电台", goes to
		// getH5SchoolZtShareUrl, with myuid passed for both uid parameters.
		if("课程".equals(lesson_type)){
			surl = BaseUtil.getH5SchoolShareUrl(sharetype, lesson_id, androidversion, myuid, lesson_buyed);
		}else{
			surl = BaseUtil.getH5SchoolZtShareUrl(false, lesson_id, lesson_name, myuid, myuid);
		}
		oks.setTitleUrl(surl);
		String wchttitString = "";
		// For types other than "专题" and "频道", lesson_buyed "1" picks the first-come sentence, and
		// any other value picks the recommendation sentence.
		if("专题".equals(lesson_type) || "频道".equals(lesson_type)){
			wchttitString = myname + "觉得《" + lesson_name + "》不错，你也来听听？";
		}else{
			if ("1".equals(lesson_buyed)) {
				wchttitString = myname + "在锦囊里塞进了《" + lesson_name + "》，先到先得哦~";
			} else {
				wchttitString = myname + "觉得《" + lesson_name + "》不错，你也来听听？";
			}
		}
		oks.setTitle(wchttitString);
		oks.setText(wchttitString);
		// "Wechat" and "QQ" replace the text with the subtitle, so only "WechatMoments" keeps the
		// title as its text.
		if ("Wechat".equals(platform)) {
			oks.setText(lesson_subtitle);
		} else if ("QQ".equals(platform)) {
			oks.setText(lesson_subtitle);
		}
		oks.setImageUrl(lesson_img);
		oks.setUrl(surl);

		oks.setSilent(true);
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.addHiddenPlatform("QQ");
		oks.addHiddenPlatform("WechatFavorite");

		// The callback is attached only if setMplatformActionListener was called before the tap.
		if (null != mplatformActionListener) {
			oks.setCallback(mplatformActionListener);
		}

		oks.show(getActivity());

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cid", lesson_id);
		// Unlike the topic dialog, this event is logged for every lesson type once a share has
		// been shown.
		MobclickAgent.onEvent(getActivity(), "472_share_course", map);
	}

	/**
	 * Uses "1.0.0" when the version name lookup throws NameNotFoundException.
	 */
	protected String getVersionString() {
		String androidversion;
		// 版本号
		try {
			androidversion = ParamUtil.getVersionName(getActivity());
		} catch (PackageManager.NameNotFoundException e) {
			androidversion = "1.0.0";
		}
		return androidversion;
	}
}
