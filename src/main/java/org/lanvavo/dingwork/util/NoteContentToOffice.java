/*
 * Passes a note's text on to task, announcement, approval or report screens, and shows one-time
 * guide popups on the note screen. The turnTo methods keep the activity and text in static fields
 * and reject text that is empty once blanks and newlines are removed. For the group-based targets
 * they show a create-or-join dialog when the user has no group. The announcement flow opens a
 * group picker for a result, so the host activity must pass that result to handleActivityResult,
 * which reads the same static fields. The guide methods share one static popup reference, which is
 * cleared when the popup closes.
 */
package org.lanvavo.dingwork.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AddTeamActivity;
import org.lanvavo.dingwork.activity.CreatTeamNameActivity;
import org.lanvavo.dingwork.activity.ReportTypeActivity;
import org.lanvavo.dingwork.activity.SelGroupActivity;
import org.lanvavo.dingwork.activity.SendGonggaoActivity;
import org.lanvavo.dingwork.activity.SendTaskActivityNew;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.MyNewDialog;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.view.CustomPopWindow;

import xtom.frame.util.PreferenceUtil;

public class NoteContentToOffice {
	/**
	 * Set by turnToGonggao, turnToApprove and turnToReport, and read later by noGroup, the dialog
	 * listener and handleActivityResult; turnToTask does not set it.
	 */
	public static Activity context;
	public static String contentStr;
	public static String titleStr;
	
	public static final int TOTASK=20;
	public static final int TOGONGGAO=21;
	public static final int TOAPPROVE=22;
	public static final int TOREPORT=23;
	
	private static CustomPopWindow mCustomPopWindow;
	
	/**
	 * In-memory flags limit each guide to one attempt per process run, on top of the stored
	 * preferences that persist across runs.
	 */
	private static boolean showGuideNote=false;
	private static boolean showGuideToday=false;
	
	public static void turnToTask (Activity _context,String _contentstr,User loginuser) {
		// The task path has no group check, so the static context is not needed; the task is
		// preaddressed to the logged-in user.
		if(!noContent(_context,_contentstr)) return;
		
		Intent intent = new Intent(_context, SendTaskActivityNew.class);
		intent.putExtra("entry", "11");
		intent.putExtra("contentstr", _contentstr);
		intent.putExtra("sendtota", true);
		intent.putExtra("sendtouserid", loginuser.getId());
		intent.putExtra("sendtousername", loginuser.getNickname());
		intent.putExtra("sendtouseravatar", loginuser.getAvatar());
		_context.startActivity(intent);
		return;
	}
	
	public static void turnToGonggao (Activity _context,String _contentstr,String _titlestr,User loginuser) {
		context=_context;
		contentStr=_contentstr;
		titleStr=_titlestr;
		if(!noContent(context,contentStr)) return;
		// noGroup reads the static context, so the context must be assigned before this check.
		if(noGroup(loginuser.getId())) return;
		Intent intent = new Intent(context,
				SelGroupActivity.class);
		intent.putExtra("contentstr", contentStr);
		context.startActivityForResult(intent, TOGONGGAO);
	}
	
	public static void turnToApprove (BaseActivity _context,String _contentstr,User loginuser) {
		context=_context;
		contentStr=_contentstr;
		if(!noContent(context,contentStr)) return;
		if(noGroup(loginuser.getId())) return;

		// Approval group selection goes to AppUtil with request code 100 and the text.
		AppUtil.chooseApproveGroup(_context, loginuser.getId(), 100,contentStr);
	}
	public static void turnToReport (BaseActivity _context,String _contentstr,User loginuser) {
		context=_context;
		contentStr=_contentstr;
		if(!noContent(context,contentStr)) return;
		// The group check uses _context.getCurrentUser() rather than the loginuser argument.
		if(noGroup(_context.getCurrentUser().getId())) return;
		Intent intent = new Intent(context,
				ReportTypeActivity.class);
		intent.putExtra("title", "汇报类型");
		intent.putExtra("entry", "10");
		intent.putExtra("contentstr", contentStr);
		intent.putExtra("fromgroup", false);
		intent.putExtra("fromnote", true);
		context.startActivity(intent);
	}
	
	public static void handleActivityResult(int requestcode, int resultcode, Intent data) {
		// Only a successful announcement pick is handled, and data must then be non-null.
		if (resultcode != Activity.RESULT_OK) {
			return;
		}
		
		if (requestcode == TOGONGGAO) {
			Group sel_group = data
					.getParcelableExtra("selgroup");
			if (sel_group != null) {
				// Saves the text as the last announcement draft and clears the saved title before
				// opening the editor for the chosen group.
				PreferenceUtil.putString2(context.getApplicationContext(),
						"lastsendgonggao_txt", contentStr);
				PreferenceUtil.putString2(context.getApplicationContext(),
						"lastsendgonggao_title", "");
				Intent it = new Intent(context, SendGonggaoActivity.class);
				it.putExtra("workgroup_id", sel_group.getGroup_id());
				it.putExtra("easemob_groupid",
						sel_group.geteasemob_groupid());
				it.putExtra("groupname", sel_group.getNickname());
				it.putExtra("groupavatar", sel_group.getgroup_avatar());

				context.startActivity(it);
				context.overridePendingTransition(R.anim.right_in,
						R.anim.left_out);
			}
		}
		
	}
	
	
	/**
	 * Listener for noGroup's dialog: confirm starts team creation with cancreatnum 3, cancel opens
	 * the join-team screen; both use the static context.
	 */
	private static MyNewDialog.MySelListener oklistener = new MyNewDialog.MySelListener() {

		@Override
		public void confirmmydialog() {

			MobclickAgent.onEvent(context, "743_createteam");
			Intent it = new Intent(context,
					CreatTeamNameActivity.class);
			it.putExtra("cancreatnum", 3);
			context.startActivity(it);
		}

		@Override
		public void cancelmydialog() {
			Intent it = new Intent(context,
					AddTeamActivity.class);
			context.startActivity(it);
		}

	};
	
	/**
	 * 没加入群组
	 * @param loginuid
	 * @return
	 */
	public static boolean noGroup(String loginuid) {
		// When the local group table has no entry for the user, shows the create-or-join dialog
		// and returns true, and callers stop there.
		GroupListDBClient dal_group = GroupListDBClient.get(context);

		if (dal_group.isEmpty(loginuid)) {
			
			MyNewDialog tisiDialog = new MyNewDialog(context,"",context.getResources().getString(R.string.tips_no_group),
					"创建","加入",oklistener);
			tisiDialog.show();
			return true;

		} else {
			return false;

		}
	}
	
	
	/**
	 * 没内容
	 * @param contentStr
	 * @return
	 */
	public static boolean noContent(Activity _context,String contentStr) {
		// Returns true when there is text left after removing all spaces and newlines; otherwise
		// it shows a toast saying only text can be converted and returns false. A null string
		// throws.
		boolean hasnull=TextUtils.isEmpty(contentStr.replace(" ", "").replace("\n", "").trim());
		if(hasnull)
		{
			Toast.makeText(_context, "只支持文字转换，不支持图片、语音或附件，请重新选择", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	   
	}
	
	
	/**
	 * 随手记首行指导 
	 * @param context
	 * @param anchor
	 */
	public static void showNoteTodayGuide(Context context,View anchor){
		// The flag is set before the preference check, so later calls in the same run return at
		// once even if the guide was already marked as shown.
		if(showGuideToday) return;
		showGuideToday=true;
		
		if(PreferenceUtil.getBoolean2(context, "note_guide_today_tips")){
			return;
		}
		// The preference is written before the popup appears, so the guide shows at most once per
		// install even if the popup is never seen.
		PreferenceUtil.putBoolean2(context, "note_guide_today_tips", true);
		showNoteGuide(context, anchor,R.drawable.note_guide_today,0);
		new GestureDetector(context,new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				if (mCustomPopWindow != null)
					mCustomPopWindow.dissmiss();
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		
	}
	
	/**
	 * 随手记操作指导 
	 * @param context
	 * @param anchor
	 */
	public static void showNoteGuide(BaseActivity context,View anchor,int showIcon){
		// Uses the same two-level once-only check as showNoteTodayGuide, with its own flag and
		// preference key.
		if(showGuideNote) return;
		showGuideNote=true;
		
		if(PreferenceUtil.getBoolean2(context, "note_guide_send_tips")){
			return;
		}
		PreferenceUtil.putBoolean2(context, "note_guide_send_tips", true);
		
		// showIcon is passed on as the right padding, and the image shown is always
		// note_guide_send.
		showNoteGuide(context, anchor,R.drawable.note_guide_send,showIcon);
		
	}
	
	
	
	private static void showNoteGuide(Context context,View anchor,int showIcon,int right) {
			WindowManager windowManager = (WindowManager)context.getSystemService(
					Context.WINDOW_SERVICE);
			int width = windowManager.getDefaultDisplay().getWidth();
			int height = windowManager.getDefaultDisplay().getHeight();
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.guide_mode_layout, null);
			ImageView img=(ImageView) contentView.findViewById(R.id.img);
			img.setImageResource(showIcon);
			// The today guide gets 15 px of left padding. The others get right padding of right
			// minus 15, or 15 when right is not positive; for example, right 60 gives 45.
			if(showIcon==R.drawable.note_guide_today){
				img.setPadding(15, 0, 0, 0);
			}else{
				img.setPadding(0, 0, right>0?right-15:15, 0);
			}
			
			mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(
					context).setView(contentView)
					.enableBackgroundDark(true) // 弹出popWindow时背景是否变暗
					.setFocusable(true)
			.setOutsideTouchable(true)
			.setBgDarkAlpha(0.99f)
			.setOnDissmissListener(new PopupWindow.OnDismissListener() {
						@Override
					public void onDismiss() {
							// Clearing the reference lets the touch handler and the fling callback
							// skip a popup that is already dismissed.
							mCustomPopWindow = null;
						}
					}).setTouchIntercepter(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Any drag over the popup dismisses it; returning false still passes
							// the event on.
							if ((event.getAction() == MotionEvent.ACTION_MOVE) && mCustomPopWindow != null) {
								mCustomPopWindow.dissmiss();
							}
							return false;
						}
					}).create();

			// Shown below the anchor, raised by 20 px.
			mCustomPopWindow.showAsDropDown(anchor, 0, -20);
		
	}
	
	
}
