/*
 * Lets the user fill one exe slot and up to three cc slots, each cc slot holding a person or a
 * group, and returns the choices to the caller. readIntentExtras loads the current picks from the
 * incoming intent, findViews binds the widgets, and setupViews draws each filled slot and attaches
 * the click handlers. Tapping an avatar goes through avatarClickListener, and the pick comes back
 * in onActivityResult keyed by that avatar's view id. Remove buttons clear a slot and shift later
 * cc slots up so filled slots stay packed from cc1. Back and the title's right button both end in
 * submitResult.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.ApiResponse;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.User;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class PersionSetActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton cc3RemoveButton;
	/**
	 * The exe slot has no group flag, so it is always treated as a person and drawn with the
	 * person placeholder.
	 */
	private String exeUserId;
	private String exeAvatarUrl;
	private String exeUserName;
	/**
	 * Each cc slot keeps an id, avatar url, name and group flag; an empty id string marks the slot
	 * as free, which is what the isEmpty checks test.
	 */
	private String cc1UserId;
	private String cc1AvatarUrl;
	private String cc1UserName;
	boolean cc1IsGroup;
	private String cc2UserId;
	private String cc2AvatarUrl;
	private String cc2UserName;
	boolean cc2IsGroup;
	private String cc3UserId;
	private String cc3AvatarUrl;
	private String cc3UserName;
	boolean cc3IsGroup;
	/**
	 * Read from the "sendtogroup" extra. When true, cc1 is locked: it is seeded from group, its
	 * avatar is not clickable, and its remove button is disabled.
	 */
	private boolean sendToGroup;
	private Group group;
	
	
	
	private ImageButton titleLeftButton;
	private Button titleRightButton;
	private TextView titleText;
	private ImageView excuseAvatarView;
	private TextView excuseNameView;
	private ImageButton excuseRemoveButton;
	private FrameLayout cc1Layout;
	private FrameLayout cc2Layout;
	private FrameLayout cc3Layout;
	
	private ImageView cc1AvatarView;
	private ImageView cc2AvatarView;
	private ImageView cc3AvatarView;
	private TextView cc1NameView;
	private TextView cc2NameView;
	private TextView cc3NameView;
	private ImageButton cc1RemoveButton;
	private ImageButton cc2RemoveButton;
	
	/**
	 * Shared by the exe avatar and the cc avatars; its results are matched in onActivityResult by
	 * the clicked avatar's view id.
	 */
	private View.OnClickListener avatarClickListener = new AvatarClickListener(this);
	
	/**
	 * The exe avatar keeps its click listener, so after clearing, the add_persion image invites a
	 * new pick.
	 */
	private void clearExcuse(){
		exeUserId = "";
		exeUserName = "";
		exeAvatarUrl = "";
		excuseRemoveButton.setVisibility(View.GONE);
		excuseAvatarView.setImageResource(R.drawable.add_persion);
		excuseNameView.setText("");
	}
	
	/**
	 * Pulls later slots up by one instead of leaving a hole in cc1. The count of filled cc2/cc3
	 * slots chooses the case, which relies on slots being filled in order. For example, with cc2=B
	 * and cc3=C the count is 2, so the result is cc1=B, cc2=C and cc3 empty.
	 */
	private void removeCc1(){
		int cc2cc3 = 0;
		if (!isEmpty(cc2UserId)) {
			cc2cc3 += 1;
		}
		if (!isEmpty(cc3UserId)) {
			cc2cc3 += 1;
		}

		if (cc2cc3 == 2) {
			cc1UserId = cc2UserId;
			cc1AvatarUrl = cc2AvatarUrl;
			cc1UserName = cc2UserName;
			cc1IsGroup = cc2IsGroup;
			if (cc1IsGroup) {
				loadAvatar(cc1AvatarUrl, R.drawable.team_image, cc1AvatarView);
			} else {
				loadAvatar(cc1AvatarUrl, R.drawable.headtest, cc1AvatarView);
			}
			cc1NameView.setText(cc1UserName);
			cc1RemoveButton.setVisibility(View.VISIBLE);
			// A non-empty cc1 is what makes cc2 reachable, so its layout stays visible after the
			// shift.
			cc2Layout.setVisibility(View.VISIBLE);

			cc2UserId = cc3UserId;
			cc2AvatarUrl = cc3AvatarUrl;
			cc2UserName = cc3UserName;
			cc2IsGroup = cc3IsGroup;
			if (cc2IsGroup) {
				loadAvatar(cc2AvatarUrl, R.drawable.team_image, cc2AvatarView);
			} else {
				loadAvatar(cc2AvatarUrl, R.drawable.headtest, cc2AvatarView);
			}
			cc2NameView.setText(cc2UserName);
			cc2RemoveButton.setVisibility(View.VISIBLE);
			// cc3 stays visible but reset to the add image, so a third pick is still possible.
			cc3Layout.setVisibility(View.VISIBLE);

			cc3UserId = "";
			cc3AvatarUrl = "";
			cc3UserName = "";
			cc3IsGroup = false;
			cc3RemoveButton.setVisibility(View.GONE);
			cc3AvatarView.setImageResource(R.drawable.add_persion);
			cc3NameView.setText("");

		} else if (cc2cc3 == 1) {
			cc1UserId = cc2UserId;
			cc1AvatarUrl = cc2AvatarUrl;
			cc1UserName = cc2UserName;
			cc1IsGroup = cc2IsGroup;
			if (cc1IsGroup) {
				loadAvatar(cc1AvatarUrl, R.drawable.team_image, cc1AvatarView);
			} else {
				loadAvatar(cc1AvatarUrl, R.drawable.headtest, cc1AvatarView);
			}
			cc1NameView.setText(cc1UserName);
			cc1RemoveButton.setVisibility(View.VISIBLE);
			cc2Layout.setVisibility(View.VISIBLE);

			cc2UserId = "";
			cc2AvatarUrl = "";
			cc2UserName = "";
			cc2IsGroup = false;
			cc2RemoveButton.setVisibility(View.GONE);
			cc2AvatarView.setImageResource(R.drawable.add_persion);
			cc2NameView.setText("");
	
			cc3Layout.setVisibility(View.GONE);

		} else {
			cc1UserId = "";
			cc1AvatarUrl = "";
			cc1UserName = "";
			cc1IsGroup = false;
			cc1RemoveButton.setVisibility(View.GONE);
			cc1AvatarView.setImageResource(R.drawable.add_persion);
			cc1NameView.setText("");

			cc2Layout.setVisibility(View.GONE);
			cc3Layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same compaction as removeCc1, but only cc3 can move up.
	 */
	private void removeCc2(){
		int cc3cc2 = 0;

		if (!isEmpty(cc3UserId)) {
			cc3cc2 += 1;
		}

		if (cc3cc2 == 1) {
			cc2UserId = cc3UserId;
			cc2AvatarUrl = cc3AvatarUrl;
			cc2UserName = cc3UserName;
			cc2IsGroup = cc3IsGroup;
			if (cc2IsGroup) {
				loadAvatar(cc2AvatarUrl, R.drawable.team_image, cc2AvatarView);
			} else {
				loadAvatar(cc2AvatarUrl, R.drawable.headtest, cc2AvatarView);
			}
			cc2NameView.setText(cc2UserName);
			cc2RemoveButton.setVisibility(View.VISIBLE);
			cc3Layout.setVisibility(View.VISIBLE);

			cc3UserId = "";
			cc3AvatarUrl = "";
			cc3UserName = "";
			cc3IsGroup = false;
			cc3RemoveButton.setVisibility(View.GONE);
			cc3AvatarView.setImageResource(R.drawable.add_persion);
			cc3NameView.setText("");

		} else {
			cc2UserId = "";
			cc2AvatarUrl = "";
			cc2UserName = "";
			cc2IsGroup = false;
			cc2RemoveButton.setVisibility(View.GONE);
			cc2AvatarView.setImageResource(R.drawable.add_persion);
			cc2NameView.setText("");

			cc3Layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * cc3 is the last slot, so nothing shifts and its layout stays visible for a new pick.
	 */
	private void removeCc3(){
		cc3UserId = "";
		cc3AvatarUrl = "";
		cc3UserName = "";
		cc3IsGroup = false;
		cc3RemoveButton.setVisibility(View.GONE);
		cc3AvatarView.setImageResource(R.drawable.add_persion);
		cc3NameView.setText("");
	}
	
	/**
	 * Writes every slot back into the intent held by the activity under the same keys
	 * readIntentExtras reads. A caller can therefore pass the result straight back in to reopen
	 * the screen with the same picks. Empty slots go out as empty strings with the flag false.
	 */
	private void submitResult(){
		intent.putExtra("exe_userid", exeUserId);
		intent.putExtra("exe_useravator", exeAvatarUrl);
		intent.putExtra("exe_username", exeUserName);
		intent.putExtra("cc1_userid", cc1UserId);
		intent.putExtra("cc1_useravator", cc1AvatarUrl);
		intent.putExtra("cc1_username", cc1UserName);
		intent.putExtra("cc1_bgroup", cc1IsGroup);
		intent.putExtra("cc2_userid", cc2UserId);
		intent.putExtra("cc2_useravator", cc2AvatarUrl);
		intent.putExtra("cc2_username", cc2UserName);
		intent.putExtra("cc2_bgroup", cc2IsGroup);
		intent.putExtra("cc3_userid", cc3UserId);
		intent.putExtra("cc3_useravator", cc3AvatarUrl);
		intent.putExtra("cc3_username", cc3UserName);
		intent.putExtra("cc3_bgroup", cc3IsGroup);
		// RESULT_OK is sent even when nothing changed, so the caller always receives the current
		// selection.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected boolean shouldShowTitle() {
		return false;
	}

	/**
	 * No request is started in this activity, so the request lifecycle and response callbacks have
	 * nothing to handle.
	 */
	@Override
	protected void onTaskStart(HttpRequest task) {

	}

	@Override
	protected void onTaskEnd(HttpRequest task) {

	}

	@Override
	public void onDataSuccess(HttpRequest task, ApiResponse resp) {

	}

	@Override
	public void onDataError(HttpRequest task, ApiResponse resp) {

	}

	@Override
	protected void findViews() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeftButton = (ImageButton) findViewById(R.id.button_title_left);
		titleRightButton = (Button) findViewById(R.id.button_title_right);
		excuseAvatarView = (ImageView) findViewById(R.id.excuse_avator);
		excuseNameView = (TextView) findViewById(R.id.excuse_name);
		excuseRemoveButton = (ImageButton) findViewById(R.id.excuse_remove);
		cc1Layout = (FrameLayout) findViewById(R.id.cc1_p_lay);
		cc2Layout = (FrameLayout) findViewById(R.id.cc2_p_lay);
		cc3Layout = (FrameLayout) findViewById(R.id.cc3_p_lay);
		
		cc1AvatarView = (ImageView) findViewById(R.id.cc1_avator);
		cc2AvatarView = (ImageView) findViewById(R.id.cc2_avator);
		cc3AvatarView = (ImageView) findViewById(R.id.cc3_avator);
		cc1NameView = (TextView) findViewById(R.id.cc1_name);
		cc2NameView = (TextView) findViewById(R.id.cc2_name);
		cc3NameView = (TextView) findViewById(R.id.cc3_name);
		cc1RemoveButton = (ImageButton) findViewById(R.id.cc1_remove);
		cc2RemoveButton = (ImageButton) findViewById(R.id.cc2_remove);
		cc3RemoveButton = (ImageButton) findViewById(R.id.cc3_remove);
		
	}

	@Override
	protected void readIntentExtras() {
		// A missing extra leaves the field null rather than empty; the later isEmpty checks treat
		// that as an unfilled slot.
		exeUserId = intent.getStringExtra("exe_userid");
		exeAvatarUrl = intent.getStringExtra("exe_useravator");
		exeUserName = intent.getStringExtra("exe_username");
		
		cc1UserId = intent.getStringExtra("cc1_userid");
		cc1AvatarUrl = intent.getStringExtra("cc1_useravator");
		cc1UserName = intent.getStringExtra("cc1_username");
		cc1IsGroup = intent.getBooleanExtra("cc1_bgroup", false);
		
		cc2UserId = intent.getStringExtra("cc2_userid");
		cc2AvatarUrl = intent.getStringExtra("cc2_useravator");
		cc2UserName = intent.getStringExtra("cc2_username");
		cc2IsGroup = intent.getBooleanExtra("cc2_bgroup", false);
		
		cc3UserId = intent.getStringExtra("cc3_userid");
		cc3AvatarUrl = intent.getStringExtra("cc3_useravator");
		cc3UserName = intent.getStringExtra("cc3_username");
		cc3IsGroup = intent.getBooleanExtra("cc3_bgroup", false);
		
		// Only used in setupViews, to seed cc1 when sendToGroup is set and no cc1 was passed in.
		group = (Group) intent.getParcelableExtra("group_info");
		sendToGroup = intent.getBooleanExtra("sendtogroup", false);
		
	}

	/**
	 * Back does not cancel. It returns the current picks through submitResult and reports the
	 * action as handled.
	 */
	@Override
	protected boolean onBackAction() {
		submitResult();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks change nothing, and super is skipped for them.
		if (resultCode == RESULT_OK) {
			getCurrentUser();
			switch (requestCode) {
			case R.id.excuse_avator:
				exeUserId = data.getStringExtra("uid");
				exeUserName = data.getStringExtra("uname");
				exeAvatarUrl = data.getStringExtra("uavator");
				loadAvatar(exeAvatarUrl, R.drawable.headtest, excuseAvatarView);
				excuseNameView.setText(exeUserName);
				excuseRemoveButton.setVisibility(View.VISIBLE);
				break;
			case R.id.cc1_avator:	
				cc1UserId = data.getStringExtra("uid");
				cc1UserName = data.getStringExtra("uname");
				cc1AvatarUrl = data.getStringExtra("uavator");
				cc1IsGroup = data.getBooleanExtra("bgroup", false);
				boolean selected = false;
				// A cc1 pick is rejected if it names the same person as exe. A group with the same
				// id is still allowed, because exe is never a group.
				if (cc1UserId.equals(exeUserId) && !cc1IsGroup) {
					selected = true;
				} 
				if (selected) {
					if(cc1IsGroup){
						ToastUtil.showToast(context, "已选择此团队!");
					}else {
						ToastUtil.showToast(context, "已选择此人!");
					}
					// On rejection, the fields are reset and the method returns before the views
					// update and before super.onActivityResult runs.
					cc1UserId = "";
					cc1UserName = "";
					cc1AvatarUrl = "";
					cc1IsGroup = false;
					return;
				}
				
				if(cc1IsGroup){
					loadAvatar(cc1AvatarUrl, R.drawable.team_image, cc1AvatarView);
				}else {
					loadAvatar(cc1AvatarUrl, R.drawable.headtest, cc1AvatarView);
				}
				cc1NameView.setText(cc1UserName);
				cc1RemoveButton.setVisibility(View.VISIBLE);
				
				// Filling cc1 reveals cc2, so slots unlock one at a time.
				cc2Layout.setVisibility(View.VISIBLE);
				break;
			case R.id.cc2_avator:
				cc2UserId = data.getStringExtra("uid");
				cc2UserName = data.getStringExtra("uname");
				cc2AvatarUrl = data.getStringExtra("uavator");
				cc2IsGroup = data.getBooleanExtra("bgroup", false);
				boolean selected2 = false;
				// cc2 is a duplicate if it matches cc1 on both id and group flag, or if it is the
				// same person as exe. A person and a group sharing an id count as different.
				if (cc1UserId.equals(cc2UserId) && cc1IsGroup == cc2IsGroup) {
					selected2 = true;
				}
				if (cc2UserId.equals(exeUserId) && !cc2IsGroup) {
					selected2 = true;
				}
				if (selected2) {
					if(cc2IsGroup){
						ToastUtil.showToast(context, "已选择此团队!");
					}else {
						ToastUtil.showToast(context, "已选择此人!");
					}
					cc2UserId = "";
					cc2UserName = "";
					cc2AvatarUrl = "";
					cc2IsGroup = false;
					return;
				}
				if(cc2IsGroup){
					loadAvatar(cc2AvatarUrl, R.drawable.team_image, cc2AvatarView);
				}else {
					loadAvatar(cc2AvatarUrl, R.drawable.headtest, cc2AvatarView);
				}
				cc2NameView.setText(cc2UserName);
				cc2RemoveButton.setVisibility(View.VISIBLE);
				cc3Layout.setVisibility(View.VISIBLE);
				break;
			case R.id.cc3_avator:
				cc3UserId = data.getStringExtra("uid");
				cc3UserName = data.getStringExtra("uname");
				cc3AvatarUrl = data.getStringExtra("uavator");
				cc3IsGroup = data.getBooleanExtra("bgroup", false);
				boolean selected3 = false;

				// cc3 is checked against cc1, cc2 and exe with the same rules. Checks are only
				// made against earlier slots, since later ones are still empty when a slot is
				// filled in order.
				if (cc3UserId.equals(cc1UserId) && cc3IsGroup == cc1IsGroup) {
					selected3 = true;
				}
				if (cc3UserId.equals(cc2UserId) && cc3IsGroup == cc2IsGroup) {
					selected3 = true;
				}
				if (cc3UserId.equals(exeUserId) && !cc3IsGroup) {
					selected3 = true;
				}
				if (selected3) {
					if(cc3IsGroup){
						ToastUtil.showToast(context, "已选择此团队!");
					}else {
						ToastUtil.showToast(context, "已选择此人!");
					}
					cc3UserId = "";
					cc3UserName = "";
					cc3AvatarUrl = "";
					cc3IsGroup = false;
					return;
				}
				if(cc3IsGroup){
					loadAvatar(cc3AvatarUrl, R.drawable.team_image, cc3AvatarView);
				}else {
					loadAvatar(cc3AvatarUrl, R.drawable.headtest, cc3AvatarView);
				}
				cc3NameView.setText(cc3UserName);
				cc3RemoveButton.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			// Reached only for an accepted pick or a request code not listed here; a rejected
			// duplicate returns before this line.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Title back reuses onBackAction, so the two exits behave the same.
		switch (v.getId()) {
		case R.id.button_title_left:
			onBackAction();
			break;
		case R.id.button_title_right:
			submitResult();
			break;
		case R.id.excuse_remove:
			clearExcuse();
			break;
		case R.id.cc1_remove:
			removeCc1();
			break;
		case R.id.cc2_remove:
			removeCc2();
			break;
		case R.id.cc3_remove:
			removeCc3();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the view ids exist by the time the base
		// class's creation steps run.
		setContentView(R.layout.activity_setpersion);
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int pixels = (int) (43 * dm.density + 0.5f);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	protected void setupViews() {
		// The right button is hidden, but it still gets a listener; back is the visible way to
		// confirm.
		titleText.setText(R.string.renyuanol);
		titleRightButton.setVisibility(View.INVISIBLE);
	
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		excuseRemoveButton.setOnClickListener(this);
		
		excuseAvatarView.setOnClickListener(avatarClickListener);
		// In sendToGroup mode cc1 gets no avatar listener, so the group placed there by default
		// cannot be replaced.
		if (!sendToGroup) {
			cc1AvatarView.setOnClickListener(avatarClickListener);
		}
		cc2AvatarView.setOnClickListener(avatarClickListener);
		cc3AvatarView.setOnClickListener(avatarClickListener);
		
		if (!isEmpty(exeUserId) && !isEmpty(exeUserName)) {
			loadAvatar(exeAvatarUrl, R.drawable.headtest, excuseAvatarView);
			excuseNameView.setText(exeUserName);
			excuseRemoveButton.setVisibility(View.VISIBLE);
		} else if(sendToGroup){
			User user = getCurrentUser();
			loadAvatar(user.getAvatarUrl(), R.drawable.headtest, excuseAvatarView);
			excuseNameView.setText(user.getName());
			excuseRemoveButton.setVisibility(View.VISIBLE);
		}

		if (!isEmpty(cc1UserId)) {
			if(cc1IsGroup){
				loadAvatar(cc1AvatarUrl, R.drawable.team_image, cc1AvatarView);
			}else {
				loadAvatar(cc1AvatarUrl, R.drawable.headtest, cc1AvatarView);
			}
			cc1NameView.setText(cc1UserName);
			cc1RemoveButton.setVisibility(View.VISIBLE);
			cc2Layout.setVisibility(View.VISIBLE);
		} else if (sendToGroup) {
			if (group != null) {
				cc1UserId = group.getId();
				cc1AvatarUrl = group.getAvatarUrl();
				cc1UserName = group.getName();
				cc1IsGroup = true;
				loadAvatar(cc1AvatarUrl, R.drawable.team_image, cc1AvatarView);
				cc1NameView.setText(cc1UserName);
			}
			cc1RemoveButton.setVisibility(View.VISIBLE);
			cc2Layout.setVisibility(View.VISIBLE);
		}
		// cc2 and cc3 are drawn only when their ids are non-empty. cc3's layout is revealed only
		// via cc2, which keeps the in-order filling.
		if (!isEmpty(cc2UserId)) {
			if(cc2IsGroup){
				loadAvatar(cc2AvatarUrl, R.drawable.team_image, cc2AvatarView);
			}else {
				loadAvatar(cc2AvatarUrl, R.drawable.headtest, cc2AvatarView);
			}
			cc2NameView.setText(cc2UserName);
			cc2RemoveButton.setVisibility(View.VISIBLE);
			cc3Layout.setVisibility(View.VISIBLE);
		}
		if (!isEmpty(cc3UserId)) {
			if(cc3IsGroup){
				loadAvatar(cc3AvatarUrl, R.drawable.team_image, cc3AvatarView);
			}else {
				loadAvatar(cc3AvatarUrl, R.drawable.headtest, cc3AvatarView);
			}
			cc3NameView.setText(cc3UserName);
			cc3RemoveButton.setVisibility(View.VISIBLE);
		}
		// The lock image replaces the remove icon. With the button disabled and no listener
		// attached, removeCc1 cannot run in this mode.
		if(sendToGroup){
			cc1RemoveButton.setImageResource(R.drawable.worksuo);
			cc1RemoveButton.setEnabled(false);
		}else {
			cc1RemoveButton.setOnClickListener(this);
		}
		cc2RemoveButton.setOnClickListener(this);
		cc3RemoveButton.setOnClickListener(this);
	}
}
