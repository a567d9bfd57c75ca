/*
 * Shows a full-screen popup with a piece of text, a second line of text and five buttons, where
 * each button row can be hidden and each button given an action type. When a typed button is
 * tapped, the shown text is used as a phone number or as content: it opens AddActivity, opens the
 * dialer, starts a new contact or copies to the clipboard, and then closes the popup. The
 * constructor inflates the layout once and keeps its views. Callers set texts, visibility and
 * types, then call show(), which slides the panel in and fades in a dimmed background. dimiss()
 * plays the reverse animations and closes the window only when the fade-out ends.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AddActivity;

import xtom.frame.BaseRequest;
import xtom.frame.util.ToastUtil;

public class SpanablePopupMenu extends BaseRequest implements OnClickListener {
	private Context mContext;
	private View upview;
	private TextView spantext;
	private TextView maybetext;
	private PopupWindow mWindow;
	private Button bt1, bt2, bt3, bt4, bt5;
	/**
	 * True from the start of the fade-out until the window is dismissed, so a second dimiss()
	 * during that time does not start the animations again.
	 */
	private Boolean isDissmissing = false;
	private View menulay_1, menulay_2, menulay_3, menulay_4, menulay_5;
	private ViewGroup mViewGroup;

	/**
	 * These codes are stored as button tags by setbttext and read back in onClick; a tag outside 1
	 * to 5 falls to the default case and does nothing.
	 */
	public final static int ADD_DD = 1;// 加为盯友
	public final static int ADD_TEAM = 2;// 加入团队
	public final static int DAIL_PHONE = 3;// 拨打电话
	public final static int SAVE_PHONE = 4;// 保存到通讯录
	public final static int COPY_CONTENT = 5;// 复制

	private LinearLayout popview;
	private LinearLayout layoutcontainer;
	/**
	 * Each field keeps the type last given to the matching button; in this class they are only
	 * written.
	 */
	private int poptype_1, poptype_2, poptype_3, poptype_4, poptype_5;

	public SpanablePopupMenu(Context mContext) {
		this.mContext = mContext;
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		mWindow.setHeight(LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.spanablepopup, null);
		upview = mViewGroup.findViewById(R.id.upview);
		// The click is disabled at once so repeated taps during the fade-out are ignored; show()
		// turns it back on.
		upview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				dimiss();
			}
		});
		spantext = (TextView) mViewGroup.findViewById(R.id.spantext);
		maybetext = (TextView) mViewGroup.findViewById(R.id.maybetext);

		bt1 = (Button) mViewGroup.findViewById(R.id.popbt1);
		bt2 = (Button) mViewGroup.findViewById(R.id.popbt2);
		bt3 = (Button) mViewGroup.findViewById(R.id.popbt3);
		bt4 = (Button) mViewGroup.findViewById(R.id.popbt4);
		bt5 = (Button) mViewGroup.findViewById(R.id.popbt5);

		menulay_1 = mViewGroup.findViewById(R.id.menulay_1);
		menulay_2 = mViewGroup.findViewById(R.id.menulay_2);
		menulay_3 = mViewGroup.findViewById(R.id.menulay_3);
		menulay_4 = mViewGroup.findViewById(R.id.menulay_4);
		menulay_5 = mViewGroup.findViewById(R.id.menulay_5);

		layoutcontainer = (LinearLayout) mViewGroup
				.findViewById(R.id.pop_container);
		popview = (LinearLayout) mViewGroup.findViewById(R.id.pop_view);

		mWindow.setContentView(mViewGroup);
	}

	public void show() {
		upview.setClickable(true);
		bt3.setClickable(true);
		// The dim colour is set again on every show because the dismiss path sets this background
		// to transparent.
		layoutcontainer.setBackgroundColor(mContext.getResources().getColor(
				R.color.transhalf));
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
		popview.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(mContext,
				R.anim.bottom_in);
		popview.setAnimation(a);
		layoutcontainer.setVisibility(View.VISIBLE);
		layoutcontainer.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_in));
	}

	public void setSpantext(String spantexts) {
		this.spantext.setText(spantexts);
	}

	public void setMaybetext(String maybetexts) {
		this.maybetext.setText(maybetexts);
	}

	/**
	 * Whichever of setbtNlisner and setbtNtype runs last decides the listener, because setbttext
	 * also installs this class as the button's listener.
	 */
	public void setbt1lisner(OnClickListener l) {
		this.bt1.setOnClickListener(l);
	}

	public void setbt2lisner(OnClickListener l) {
		this.bt2.setOnClickListener(l);
	}

	public void setbt3lisner(OnClickListener l) {
		this.bt3.setOnClickListener(l);
	}

	public void setbt4lisner(OnClickListener l) {
		this.bt4.setOnClickListener(l);
	}

	public void setbt5lisner(OnClickListener l) {
		this.bt5.setOnClickListener(l);
	}

	/**
	 * The visibility is applied to the whole row around the button, not to the button alone.
	 */
	public void setbt1visable(int visable) {
		this.menulay_1.setVisibility(visable);
	}

	public void setbt2visable(int visable) {
		this.menulay_2.setVisibility(visable);
	}

	public void setbt3visable(int visable) {
		this.menulay_3.setVisibility(visable);
	}

	public void setbt4visable(int visable) {
		this.menulay_4.setVisibility(visable);
	}

	public void setbt5visable(int visable) {
		this.menulay_5.setVisibility(visable);
	}

	public void setbt1type(int type) {
		this.poptype_1 = type;
		setbttext(bt1, type);
	}

	public void setbt2type(int type) {
		this.poptype_2 = type;
		setbttext(bt2, type);
	}

	public void setbt3type(int type) {
		this.poptype_3 = type;
		setbttext(bt3, type);
	}

	public void setbt4type(int type) {
		this.poptype_4 = type;
		setbttext(bt4, type);
	}

	public void setbt5type(int type) {
		this.poptype_5 = type;
		setbttext(bt5, type);
	}

	/**
	 * An unknown type still stores the tag and the listener but leaves the button text as it was.
	 */
	private void setbttext(Button button, int type) {
		button.setTag(type);
		button.setOnClickListener(this);
		switch (type) {
		case ADD_DD:
			button.setText("加为盯友");
			break;
		case ADD_TEAM:
			button.setText("加入团队");
			break;
		case DAIL_PHONE:
			button.setText("拨打电话");
			break;
		case SAVE_PHONE:
			button.setText("保存到通讯录");
			break;
		case COPY_CONTENT:
			button.setText("复制");
			break;
		}
	}

	public void dimiss() {
		if (!isDissmissing)
			popdissmissanimation();
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	/**
	 * Both views become invisible at once while their out-animations play. The window is dismissed
	 * only in the fade-out's end callback. The background is cleared first, so the dim colour is
	 * not visible when the window closes.
	 */
	private void popdissmissanimation() {
		Animation out = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_out);
		out.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isDissmissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layoutcontainer.setBackgroundColor(mContext
						.getResources().getColor(R.color.transparent));
				mWindow.dismiss();
				isDissmissing = false;
			}
		});
		popview.setVisibility(View.INVISIBLE);
		popview.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.bottom_out));
		layoutcontainer.setVisibility(View.INVISIBLE);
		layoutcontainer.setAnimation(out);
	}

	@Override
	public void onClick(View view) {
		// This assumes the clicked view carries an Integer tag, which only the buttons passed
		// through setbttext have.
		int type = (Integer) view.getTag();
		// Every action uses the shown text as given, with no trimming or checking.
		String phonestr = spantext.getText().toString();
		switch (type) {
		case ADD_DD:
			Intent intent1 = new Intent(mContext, AddActivity.class);
			intent1.putExtra("phonestr", phonestr);
			// search_type tells AddActivity which case it was opened for: 1 for ADD_DD and 2 for
			// ADD_TEAM.
			intent1.putExtra("search_type", 1);
			mContext.startActivity(intent1);
			dimiss();
			break;
		case ADD_TEAM:
			Intent intent2 = new Intent(mContext, AddActivity.class);
			intent2.putExtra("phonestr", phonestr);
			intent2.putExtra("search_type", 2);
			mContext.startActivity(intent2);
			dimiss();
			break;
		case DAIL_PHONE:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent i = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phonestr));
			mContext.startActivity(i);
			dimiss();
			break;
		case SAVE_PHONE:
			Intent intent = new Intent(Intent.ACTION_INSERT,
					ContactsContract.Contacts.CONTENT_URI);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, phonestr);
			// A number is saved as mobile when it starts with 1 and has at least 11 characters.
			// For example, "13812345678" has 11 characters and is saved as mobile, while "12345"
			// or "02112345678" is saved as home.
			if (phonestr.startsWith("1") && phonestr.length() > 10)
				intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			else {
				intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
			}
			mContext.startActivity(intent);
			dimiss();
			break;
		case COPY_CONTENT:
			// This is the older android.text clipboard manager; setText replaces the clipboard
			// with the shown text.
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(spantext.getText());
			ToastUtil.showToast(mContext.getApplicationContext(), "已复制");
			dimiss();
			break;
		default:
			break;
		}
	}
}
