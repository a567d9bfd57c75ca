/*
 * Shows a card for one work group, with its name, code, location, a QR code and an avatar, and
 * lets the user share that card. The fields read in onCreate are filled by getExras and findView,
 * so onCreate relies on super.onCreate having run them first. The share button opens
 * ShareGroupFragment. When the dialog's share option is clicked, ddshreonClickListener packs the
 * group, plus its company when one was found locally, into a JSON card and passes it to
 * DdShareManager.
 */
package org.lanvavo.dingwork.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.share.DdShareManager;
import com.google.zxing.WriterException;
import com.zxing.encoding.QrCodeEncoder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.ShareGroupFragment;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;

public class GroupShareActivity extends BaseFragmentActivity
		implements
			View.OnClickListener {
	private ImageButton imageButton;

	private ImageView group_qrcode, group_avatar;

	private TextView group_name, group_id, avatar_name, group_address;

	private String qrtext, avapath;

	private Group groupinfo, companyinfo;

	private boolean isIdentify;

	private Bitmap qrCodeBitmap;

	private LinearLayout content_layout;
	private Button shareButton;
	private View color_avatar;
	private ImageView color_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that findView can find the views when the
		// base setup runs.
		setContentView(R.layout.activity_share_group);
		super.onCreate(savedInstanceState);
		// The company record is looked up in the local group database by the group's company id
		// and the current user id. It is used later only to add the company fields to the shared
		// card.
		if (groupinfo != null) {
			companyinfo = GroupListDBClient
					.get(this)
					.select(groupinfo.getCompany_id(), getCurrentUser().getId());
		}

		String group_usercode = groupinfo.getGroup_usercode();
		// The QR text is the system website URL with the group code as a query parameter. For
		// example, code 123456 gives "<site url>?group_code=123456".
		qrtext = getSysInitInfo().getsys_website_url() + "?group_code="
				+ group_usercode;
		avapath = groupinfo.getgroup_avatar();

		group_name.setText(groupinfo.getShort_nameOrNick_name());
		group_id.setText(groupinfo.getGroup_usercode());
		String address = groupinfo.getlocation();
		// The address row and its separator line are hidden when the location is empty, the
		// literal text "null", or either of two placeholder texts. Otherwise the location is
		// shown.
		if (isNull(address) || "null".equals(address)
				|| "暂无位置".equals(address) || "无法显示位置".equals(address)) {
			group_address.setVisibility(View.GONE);
			findViewById(R.id.layout_line).setVisibility(View.GONE);
		} else {
			group_address.setText(groupinfo.getlocation());
		}

		if (isIdentify) {
			BaseUtil.setTextViewRightDrawable(mContext, group_name,
					R.drawable.ico_company);
		}

		// The text is re-decoded as UTF-8 before encoding. If either exception is thrown, the
		// stack trace is printed and the QR image view stays empty.
		try {
			qrCodeBitmap = QrCodeEncoder.createQrCode(
					new String(qrtext.getBytes(), "utf-8"), 240, 0);
			group_qrcode.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Groups of type 2 always show the default company avatar, whatever avatar path they have.
		if (groupinfo.getGroup_type() == 2) {
			group_avatar.setImageResource(R.drawable.default_company_avatar);
		} else {
			if (!isNull(avapath)) {
				loadImageround(avapath, R.drawable.team_image, group_avatar);
			} else {
				color_avatar = findViewById(R.id.color_avatar);
				color_img = (ImageView) findViewById(R.id.color_img);
				avatar_name = (TextView) findViewById(R.id.avatar_name);
				// The last digit of the group id picks one of the coloured oval backgrounds
				int lastNum = 0;
				if (groupinfo != null) {
					String groupId = groupinfo.getGroup_id();
					// For example, group id "10457" gives 7, so the resource bg_oval_7 is looked
					// up.
					lastNum = Integer.parseInt(groupId.substring(groupId
							.length() - 1));
				}
				int bg_Drawable = R.drawable.bg_oval_0;
				try {
					// The drawable is found by reflection on the generated R.drawable class. If no
					// field has that name or reading it fails, bg_Drawable keeps bg_oval_0.
					Field field = R.drawable.class.getDeclaredField("bg_oval_"
							+ lastNum);
					bg_Drawable = Integer.parseInt(field.get(null).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				color_img.setImageResource(bg_Drawable);
				String name = groupinfo.getNickname();
				// Only the first two characters of the nickname are shown in the placeholder; for
				// example, "Marketing" becomes "Ma".
				if (name.length() > 2) {
					name = name.substring(0, 2);
				}
				avatar_name.setText(name);
				// The image view is made INVISIBLE rather than GONE, so it keeps its space while
				// the coloured placeholder is shown.
				group_avatar.setVisibility(View.INVISIBLE);
				color_avatar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void setStatusBar() {
		// On API 23 and above, the status bar is made transparent and the layout is drawn behind
		// it. The flags are passed through setStatusBarDarkFont before they are applied.
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);

			int option = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, false);
			getWindow().getDecorView().setSystemUiVisibility(option);
		}
	}

	@Override
	protected void findView() {
		imageButton = (ImageButton) findViewById(R.id.imageButton);
		group_qrcode = (ImageView) findViewById(R.id.group_qrcode);
		group_avatar = (ImageView) findViewById(R.id.group_avatar);
		group_name = (TextView) findViewById(R.id.group_name);
		group_id = (TextView) findViewById(R.id.group_id);
		group_address = (TextView) findViewById(R.id.group_address);
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		shareButton = (Button) findViewById(R.id.shareButton);

	}

	@Override
	protected void getExras() {
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		isIdentify = mIntent.getBooleanExtra("isIdentify", false);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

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
	protected void setListener() {
		imageButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageButton :
				finish();
				break;
			case R.id.shareButton :
				shareGroupFragment();
				break;
			default :
				break;
		}
	}

	private void shareGroupFragment() {
		ShareGroupFragment groupFragment = new ShareGroupFragment();

		Bundle args = new Bundle();
		// The current user's nickname and id are each passed twice, under "myname"/"userName" and
		// "myuid"/"userCode".
		args.putString("myname", getCurrentUser().getNickname());
		args.putString("myuid", getCurrentUser().getId());
		args.putParcelable("groupinfo", groupinfo);
		args.putString("userCode", getCurrentUser().getId());
        args.putString("userName", getCurrentUser().getNickname());
        args.putString("rootUrl", getSysInitInfo().getSys_web_root());
		args.putBoolean("isCreateShareBtnClick", false);
		groupFragment.setArguments(args);
		groupFragment.setDdonClickListener(ddshreonClickListener);
		groupFragment.show(getSupportFragmentManager(), "ShareGroupFragment");
	}

	/**
	 * Builds the card for sharing. Company name, company id and parent_id are added only when
	 * companyinfo was found. Avatar and location are added only when they are not empty. On a
	 * JSONException the stack trace is printed, and the share still goes ahead with the keys put
	 * so far.
	 */
	private View.OnClickListener ddshreonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			JSONObject map = new JSONObject();
			try {
				map.put("category", "4");
				map.put("workgroup_id", groupinfo.getGroup_id());
				map.put("workgroup_name", groupinfo.getShort_nameOrNick_name());
				map.put("group_type", String.valueOf(groupinfo.getGroup_type()));
				if (companyinfo != null) {
					map.put("company_name", companyinfo.getNickname());
					map.put("company_id", companyinfo.getGroup_id());
					map.put("parent_id", groupinfo.getParent_id());
				}
				String avatar_url = groupinfo.getgroup_avatar();
				if (!isNull(avatar_url)) {
					map.put("workgroup_avatar",
							avatar_url);
				}
				map.put("workgroup_code", groupinfo.getGroup_usercode());
				String address = groupinfo.getlocation();
				if (!isNull(address)) {
					map.put("workgroup_location", address);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The JSON string is wrapped in an ExMessageContent whose display text is the fixed
			// card label. It is sent through DdShareManager as the current user.
			ExMessageContent content = ExMessageContent.obtain("[名片]",
					map.toString());
			DdShareManager.startShare(
					mContext,
					content,
					getCurrentUser().getId(),
					39, "分享", "分享");
		};
	};

}
