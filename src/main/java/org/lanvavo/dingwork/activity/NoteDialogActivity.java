/*
 * Quick-note dialog that first checks the stored auto-login setting, then lets the user type a
 * title and content and saves them as a new note. Pressing Enter on a line that starts with a
 * number and a separator begins the next line with the following number. Saving stores a work
 * entry and queues background network work, then inserts a local note marked as sending. When that
 * insert succeeds, it refreshes the home-screen widget, announces the note by local broadcast and
 * closes.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.UICheckMethod;
import org.lanvavo.dingwork.widget.WorksRemoteViews;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 记点点弹窗页面
 */
public class NoteDialogActivity extends Activity {

    /**
     * Matches leading digits followed by exactly one separator: period, comma, 、, 。, ASCII or
     * full-width colon, full-width comma, slash or whitespace.
     */
    private final String STARTINFO = "^(\\d+)[\\.,、。:：，/\\s]";
	
	private EditText tempEdit;
    private EditText titleEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        // The theme is chosen before setContentView, so the layout is inflated with it.
        if (UICheckMethod.isFlyme() || UICheckMethod.isMeizuFlymeOS()) {
            setTheme(R.style.alarm_alert);
        }else{
            setTheme(R.style.NoteDialogStyle);
        }
		setContentView(R.layout.activity_dialog_note);
		// 登录检查
		if (checkLoginStatus())
			return;
		// Reached only when logged in; after a redirect, the edit fields stay unassigned.
		tempEdit = (EditText) findViewById(R.id.tempedit);
        titleEdit = (EditText) findViewById(R.id.titleedit);
		setEditHint("记录这一刻的想法...");

        MobclickAgent.onEvent(this, "note_shortcut_icon");

		// 回车时自动续写行首编号
		tempEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down event of Enter is handled, so one press inserts once.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// The current line runs from just after the last newline before the cursor up
					// to the cursor; with no newline it starts at 0.
					int i = tempEdit.getSelectionStart();
					String content = tempEdit.getText().toString().substring(0,i);
					int jumpIndex = content.lastIndexOf("\n");
					if(jumpIndex < 0){
						jumpIndex = 0;
					}else{
						jumpIndex = jumpIndex + 1;
					}
					String lastLineStr = tempEdit.getText().toString().substring(jumpIndex, i);
					Pattern p = Pattern.compile(STARTINFO);
					Matcher matcher = p.matcher(lastLineStr);
					// Example: with "3、buy milk" before the cursor, the match is "3、", the
					// separator "、" is kept, and "\n4、" is inserted at the cursor.
					if(matcher.find()){
						String start = matcher.group();
						String newStart = start.substring(start.length()-1);
						int nextStart;
						try {
							// Digits too long for an int throw here, and Enter then falls through
							// to its normal handling.
							nextStart = Integer.parseInt(start.substring(0, start.length()-1)) + 1;
						} catch (NumberFormatException e) {
							return false;
						}
						tempEdit.getText().insert(i, "\n" + nextStart + newStart);
						// Consuming the key stops the editor from adding its own newline on top of
						// the inserted one.
						return true;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * @Description: 设置编辑提示信息
	 * @param info
	 */
	private void setEditHint(String info){
		SpannableString ss = new SpannableString(info);
		// The true flag makes 14 a dip size, and the span is applied to the hint only, not to
		// typed text.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
		ss.setSpan(ass, 0, ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tempEdit.setHint(new SpannedString(ss));
	}

	/**
	 * 取消按钮
	 * @param view
	 */
	public void onCancelBtnClick(View view) {
		finish();
		overridePendingTransition(R.anim.none, R.anim.dialog_bottom_out);
	}

	/**
	 * @Description: 保存按钮
	 * @param view
	 */
	public void onSaveBtnClick(View view) {
		String user_content = tempEdit.getText().toString();
        String user_title = titleEdit.getText().toString();

		if (isNull(user_content)) {
			ToastUtil.showToast(this, "内容不能为空");
		} else {
			// uid stays 0 when the user id is empty, and the save is then dropped without any
			// message.
			int uid = 0;
			String userid = getCurrentUser().getId();
			if (!isNull(userid))
				uid = Integer.parseInt(userid);

			if (uid == 0)
				return;
			
			//// 插入新工作
			// 创建NewWorkParam
			NewWorkParam newWorkParam = new NewWorkParam();
			newWorkParam.setMyuid(uid);
			newWorkParam.setCategory(8);
			newWorkParam.setEntry("1");
			newWorkParam.setContent(user_content);
			newWorkParam.setSecond_line(getSummery(user_content));// 生成摘要
			newWorkParam.setTitle(user_title);
			newWorkParam.setRepeat_name("0");
			newWorkParam.setRepeat_custom_name("0");
			newWorkParam.setStart_time("0");
			long ctime = System.currentTimeMillis();
			newWorkParam.setLocal_create_time(ctime);
			newWorkParam.setStopped(0);
			// The work entry is saved before the note insert and remains saved even if that insert
			// fails.
			newWorkParam.save();
			
			DingBackgroundNetter.getInstance().addNetRequest();
			String add_time = BaseUtil.TransLongTimeAndDate(ctime);
			NoteDBClient notedb = NoteDBClient.get(this, getCurrentUser().getId());
			// The local note carries id -1 and status "sending"; the same object is broadcast
			// below.
			NoteInfo newnote = new NoteInfo(-1,getCurrentUser().getId(), 0, 0, tempEdit.getText().toString(), "", 
					"",getCurrentUser().getNickname(), add_time, "", "0", 0, getSummery(tempEdit.getText().toString()),
					"",ctime,"sending", "", "", "", user_title);
			// The dialog closes only when the insert succeeds; otherwise it stays open with the
			// text intact.
			if (notedb.insert(newnote, getCurrentUser().getId())) {
				PreferenceUtil.putBoolean2(NoteDialogActivity.this, "memory_first", false);
				// 更新小部件
				WorksRemoteViews workRV = new WorksRemoteViews(NoteDialogActivity.this);
				workRV.notifyAppWidgetViewDataChanged();
				// 广播新建的记录
				Intent intent = new Intent();
				intent.setAction("org.lanvavo.dingwork.SendNote");
				intent.putExtra("sendnote", newnote);
				
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(NoteDialogActivity.this);
				lbm.sendBroadcast(intent);
				
				finish();
				overridePendingTransition(R.anim.none, R.anim.bottom_out);
			}
		}
		
	}
	
	/**
	 * 从记录内容中获取摘要
	 * @param user_content
	 * @return
	 */
	private String getSummery(String user_content) {
		// "\n.*" matches a newline plus the rest of that line, because "." stops at line breaks,
		// so the summary is the second line: "Title\nsecond line\nthird" gives "second line". Text
		// without a newline gives an empty summary, and a second line longer than 50 characters is
		// cut to 50.
		String rrr = "\n.*";
		Pattern rp = Pattern.compile(rrr);
		Matcher rm = rp.matcher(user_content);
		String summery = "";
		if (rm.find()) {
			summery = rm.group().replace("\n", "");
			if (summery.length() > 50) {
				summery = summery.substring(0, 50);
			}
		}
		return summery;
	}

	private User getCurrentUser() {
		return ((DingdingApplication) getApplication()).getCurrentUser();
	}

	/**
	 * @Description: 判断字符串是否为空
	 * @param value
	 * @return
	 */
	public boolean isNull(String value) {
		boolean isNull = false;
		if (value == null || "".equals(value)) {
			isNull = true;
		}
		return isNull;
	}

	
	/**
	 * @Description: 登录检查
	 * @return
	 */
	protected boolean checkLoginStatus() {
    	// A missing, empty or "off" automaticlogin preference counts as logged out.
    	boolean itoat = isNull(PreferenceUtil.getString2(
                NoteDialogActivity.this, "automaticlogin"))
                || "off".equals(PreferenceUtil.getString2(
                        NoteDialogActivity.this, "automaticlogin"));
        if (itoat) {
            finish();
            // Finishes this dialog and opens StartActivity in a fresh task that clears the
            // existing one; returning true tells onCreate to stop.
            startActivity(new Intent(this,
                    StartActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            overridePendingTransition(R.anim.top_out, R.anim.bottom_in);
        }
        return itoat;
    }


}
