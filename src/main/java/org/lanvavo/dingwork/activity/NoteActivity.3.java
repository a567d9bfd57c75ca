package org.lanvavo.dingwork.activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioRecorderView;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.ClickableMovementMethod;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.activity.ApprovalTypeFlowPathListActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.entity.ApproveFlowPath;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.RichNoteEdit;
import org.lanvavo.dingwork.view.SpannableTextView;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class NoteActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton leftFinishBtn;
	private Button sendVoiceBtn;
	private ImageButton deleteVoiceBtn;
	private RelativeLayout actionLayout;
	private TextView recordTx;
	private ImageButton mChangebutton;
	private String entry;
	private String noteID;
	private String startType;
	private String showTime;
	private ImageView recode_ani;
	private LinearLayout messageLayout;
	private String voiceLength;
	private TextView timedurationTx;
	private ScrollView allLayout;
	private TextView text_title;
	private TextView noteDateTx;
	private AudioRecorderView recordLayout;
	private boolean needFinish;
	private boolean needDialog;
	private boolean needAudio;
	private boolean iskeyboardUp;
	private TextView completeBt;
	private String enterTime;
	private boolean saveneedDialog;
	private RichNoteEdit tempEdit;
	private boolean from_widget;
	private boolean fromgroupchat;
	private boolean needdelete;
	private TextView meetingmode;
	private ImageView sendBtn;
	private TextView tv_time;
	private int selectionStart;
	private TextView saveToNote;
	private View topView;
	private boolean isDetialStart;
	private SpannableTextView tempText;
	private boolean isEventMove;
	private long work_creattime ;
	private int scrollStartTouchX;
	private int scrollStartTouchY;
	private TextWatcher editTextChangeWatcher;
	private boolean isRecordEnable;
	private Context mContext;


	/**
	 * The finish is delayed 500 ms through the editor's message queue.
	 */
	private void delayedToFinish(){
		tempEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				NoteActivity.this.finish();
			}
		}, 500);
	}
	/**
	 * checkfinish has to run before super.finish so that, when the activity was opened from the
	 * widget with no FirstPageActivity alive, a home page is still started.
	 */
	@Override
	public void finish(){
		checkfinish();
		super.finish();
	}
	private void checkfinish(){
		if(from_widget && ActivityRegistry.findActivity(FirstPageActivity.class)==null){
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			intent.putExtra("needdelete", needdelete);
			intent.putExtra("noteid", noteID);
			startActivity(intent);
		}
	}

	@Override
	protected void findView() {
		
		text_title = (TextView) findViewById(R.id.text_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		messageLayout = (LinearLayout) findViewById(R.id.recordContent);

		leftFinishBtn = (ImageButton) findViewById(R.id.button_title_left);
		sendBtn = (ImageView) findViewById(R.id.donebtn);
		leftFinishBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		
		mChangebutton = (ImageButton) findViewById(R.id.to_task_btn);
		mChangebutton.setOnClickListener(this);
		saveToNote = (TextView) findViewById(R.id.saveToNote);
		saveToNote.setOnClickListener(this);
		completeBt = (TextView) findViewById(R.id.complete_btn);
		completeBt.setOnClickListener(this);
		// Send stays disabled until it is enabled elsewhere.
		sendBtn.setEnabled(false);
		topView = findViewById(R.id.topview);
		recode_ani = (ImageView) findViewById(R.id.record_voice);
		ImageButton changeSoftInputBtn = (ImageButton) findViewById(R.id.change_to_softinput);
		ImageButton hideVoiceRecordBtn = (ImageButton) findViewById(R.id.hide_voice_record);
		
		recode_ani.setOnClickListener(this);
		changeSoftInputBtn.setOnClickListener(this);
		hideVoiceRecordBtn.setOnClickListener(this);
		
		noteDateTx = (TextView) findViewById(R.id.note_update_time);
		timedurationTx = (TextView) findViewById(R.id.time_duration);
		recordLayout = (AudioRecorderView) findViewById(R.id.record_layout);
		actionLayout = (RelativeLayout) findViewById(R.id.action_layout);
		recordTx = (TextView) findViewById(R.id.record_tips);
		recordTx.setText("点击开始录音");
		sendVoiceBtn = (Button) findViewById(R.id.record_ok);
		sendVoiceBtn.setOnClickListener(this);
		deleteVoiceBtn = (ImageButton) findViewById(R.id.del_vocie_btn);
		deleteVoiceBtn.setOnClickListener(this);
		meetingmode = (TextView) findViewById(R.id.meetingmode);
		meetingmode.setOnClickListener(this);
		meetingmode.setVisibility(View.VISIBLE);
		tempText = (SpannableTextView) findViewById(R.id.textView1);
		tempEdit = (RichNoteEdit) findViewById(R.id.editText1);
		tempEdit.addTextChangedListener(editTextChangeWatcher);
		ClickableMovementMethod method = ClickableMovementMethod.getInstance();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The content width is the screen width minus the margin on both sides, and the span width
		// is 20 dp narrower still. Example: 1080 px wide, a 45 px margin and density 3 give
		// contentWidth 990 and spanableWidth 930.
		int dimen = (int) (0.5f + getResources().getDimension(R.dimen.margin_30));
		int contentWidth = dm.widthPixels - dimen - dimen;
		int spanableWidth = contentWidth - (int)(20 * dm.density);
		method.setMax_x(contentWidth, spanableWidth);
		tempEdit.setMovementMethod(method);
		tempText.setTextIsSelectable(true);
		tempText.setMovementMethod(method);
		tempText.sethas_setMovementMethod(true);
		setEditHint("新建一个工作/记录一件事情…");
		allLayout = (ScrollView) findViewById(R.id.scrollViewLayout);
		allLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				{
					isEventMove = false;
					scrollStartTouchX = (int)event.getRawX();
					scrollStartTouchY = (int)event.getRawY();
				}break;
				case MotionEvent.ACTION_UP:
				{
					if(!isEventMove){
						doWithScrollViewClick();
					}
				}break;
				case MotionEvent.ACTION_MOVE:{
					int x = (int)event.getRawX();
					int y = (int)event.getRawY();
					int xdistance = Math.abs(x - scrollStartTouchX);
					int ydistance = Math.abs(y - scrollStartTouchY);
					// A finger that travels more than 10 raw pixels on either axis counts as a
					// drag, and ACTION_UP is then not treated as a click. Returning false leaves
					// the scrolling itself to the ScrollView.
					if(xdistance > 10 || ydistance > 10){
						isEventMove = true;
					}
				}break;
				default:break;
				}
				return false;
			}
		});
		final LinearLayout rootLayout = (LinearLayout)findViewById(R.id.write_lay);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Keyboard detection compares the root view height with this layout's height. A
				// gap above a quarter of the screen counts as the keyboard being up. Example: on a
				// 1920 px screen the threshold is 480; content 1200 tall gives a gap of 720, so
				// the keyboard is up. This runs on every layout pass, so
				// onKeyboardUp/onKeyboardDown can be called many times in a row.
				int screenHeight = rootLayout.getRootView().getHeight();
				int content_height = rootLayout.getHeight();
				int diff = (int) (screenHeight * 0.25f );
				int diff_height = screenHeight - content_height;
				iskeyboardUp = (diff_height > diff);
				if (diff_height > diff) { // key up
					onKeyboardUp();
				} else {
					onKeyboardDown();
				}
			}
		});
		redMeetingMode = findViewById(R.id.meetingmodered);
		titleEdit = (EditText)findViewById(R.id.titleedit);
		titleEditLayout = findViewById(R.id.title_layout);
		audioplayerview = (AudioPlayerView)findViewById(R.id.play_layout);
	}

	private void setEditHint(String hint) {
		tempEdit.setHint(hint);
	}

	@Override
	protected void getExras() {
		// A missing string extra leaves the field unchanged. A missing creation time becomes 0,
		// which the detail lookup treats as absent.
		if (mIntent.getStringExtra("nId") != null)
			noteID = mIntent.getStringExtra("nId");
		if(mIntent.getStringExtra("entry")!=null)
            entry =mIntent.getStringExtra("entry");
		if(mIntent.getStringExtra("type")!=null)
            startType =mIntent.getStringExtra("type");
        fromgroupchat = mIntent.getBooleanExtra("fromgroupchat", false);
		work_creattime = mIntent.getLongExtra("work_creattime", 0);
		from_widget = mIntent.getBooleanExtra("from_widget", false);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.work_order).setOnClickListener(this);
		findViewById(R.id.work_pic).setOnClickListener(this);
		findViewById(R.id.work_voice).setOnClickListener(this);
		tempText.setmSpannableListener(new SpannableTextView.MySpannableListener() {
			@Override
			public void onSpannableClick(CharSequence spanable) {
				String text = spanable.toString();
				handlerSpanable(text);
			}
		});
		tempEdit.setmSpannableListener(new RichNoteEdit.MySpannableListener() {
			@Override
			public void onSpannableClick(CharSequence spanable) {
				// The keyboard is disabled before handling a span tapped inside the editor.
				disableTempEditSoftInput();
				String text = spanable.toString();
				handlerSpanable(text);
			}
		});
		tempEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    {
                        isEventMove = false;
                        scrollStartTouchX = (int)event.getRawX();
                        scrollStartTouchY = (int)event.getRawY();
                        // The cursor is hidden on touch down and shown again after 2 s, or earlier
                        // on a tap.
                        tempEdit.setCursorVisible(false);
                        tempEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tempEdit.setCursorVisible(true);
                            }
                        }, 2000);
                    }break;
                    case MotionEvent.ACTION_UP:
                    {
                        if(!isEventMove){
                            // startType must be non-null here, and it is only set from the "type"
                            // extra. In mode "4" a tap does not bring up the editor or the
                            // keyboard.
                            if(!startType.equals("4")){
                                tempEdit.setVisibility(View.VISIBLE);
                                showSoftInput();
                            }
                            selectionX = event.getY();
                            selectionY = event.getRawY();
                            selectionStart = tempEdit.getSelectionStart();
                            tempEdit.setCursorVisible(true);
                            // Consuming ACTION_UP on an empty editor keeps the default handling
                            // from acting on it.
                            if(tempEdit.getText().length()==0){
                                return true;
                            }
                        }
                    }break;
                    case MotionEvent.ACTION_MOVE:{
                        int x = (int)event.getRawX();
                        int y = (int)event.getRawY();
                        int xdistance = Math.abs(x - scrollStartTouchX);
                        int ydistance = Math.abs(y - scrollStartTouchY);
                        if(xdistance > 10 || ydistance > 10){
                            isEventMove = true;
                        }
                    }break;
                    default:break;
                }
				return false;
			}
		});
		titleEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectChangeModel();
				// A note counts as deletable only when both the title and the body are empty. Send
				// and convert are hidden then, and the flag is passed on by checkfinish.
				needdelete = (TextUtils.isEmpty(s.toString()) && tempEdit.getText().toString().isEmpty());
				if(needdelete){
					sendBtn.setVisibility(View.GONE);
					mChangebutton.setVisibility(View.GONE);
				}else{
					sendBtn.setVisibility(View.VISIBLE);
					mChangebutton.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}
    private void handlerSpanable(String text) {
        if(text.matches("[1-9][0-9]{4,}")){
            showSpanPopupMenu(text, 1);
        }else if(text.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")){
            showSpanPopupMenu(text, 2);
        }else {
            Intent intent = new Intent("android.intent.action.VIEW");
            // NEW_TASK is needed because the link can open an activity outside this app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(text.startsWith("http:")){
                intent.setData(Uri.parse(text));
            }else {
                intent.setData(Uri.parse("http://" + text));
            }

            startActivity(intent);
        }
    }

    @Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 580:
			showProgressDialog("请稍后");
			break;
		case 247:break;//分享
		// Requests other than the listed ids show a blank progress dialog, unless the activity is
		// about to finish.
		default:
			if(!needFinish)
				showProgressDialog("");
			break;
		}
		
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// The dialog is cancelled for every request before per-id handling.
		cancelProgressDialog();
		isFinish();
		switch (request.getId()) {
		case 9:
			Log.d("upload", "上传图片成功"+request.getParams().toString());
			cancelProgressDialog();
			break;
		case 247:
			cancelProgressDialog();
			// Clears the share flag once the share request completes.
			isShareNote = false;
			break;
		case 96:
			cancelProgressDialog();
			break;
		case 580:
			cancelProgressDialog();
			break;
		default:
			break;
		}

	}
	
	protected void turnRecordToPaly() {

		// voiceLength must be non-null. "0" means nothing usable was recorded, and the too-short
		// toast is suppressed when bnopermission is set.
		if (!voiceLength.equals("0")) {// 如果录音时长不为0
			recode_ani.setBackgroundResource(R.drawable.recode_new_play);
			recordTx.setText(voiceLength + " ''");
			sendVoiceBtn.setVisibility(View.VISIBLE);
			deleteVoiceBtn.setVisibility(View.VISIBLE);
		} else {
			recode_ani.setBackgroundResource(R.drawable.recode_idle);
			recordTx.setText("点击开始录音");
			if(bnopermission == false){
                ToastUtil.showShortToast(mContext, "录音时间太短!");
            }
		}
	}

	/**
	 * Formats seconds as minutes'seconds without zero padding. "75" gives "1'15" and "45" gives
	 * "45". When isNull(length) holds, the result is "". Non-numeric input throws
	 * NumberFormatException.
	 */
	private String getDuration(String length){
		String duration = "";
		
		if(!isNull(length)){
			int len = Integer.parseInt(length);
			int min = len/60;
			if(min>0){
				duration+=min+"'";
			}
			duration+=len%60;
			
		}
		return duration;
	}
	
	private AudioPlayerView audioplayerview;
	private EditText titleEdit;
	private boolean bnopermission;
	private View titleEditLayout;
	private View redMeetingMode;
	private float selectionX;
	private float selectionY;
	private boolean isShareNote;
	private ShareInfo tempShareInfo;

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 9:
			String localKey = (String) request.getParams().get("keytype");
			UpImages upimage = (UpImages) ((MResult) result).getObjects()
					.get(0);
			if(localKey.equals("4")){
				inSertVoiceLayout();
				initVoiceLayout();
			}else if(localKey.equals("9")){
				freshLayoutImage((String)request.getFiles().get("temp_file"),upimage);
			}
			
			break;
		case 580:
			MResult applyResult = (MResult)result;
			// The flow path list opens when the result has data or the group has bought the
			// feature. Otherwise the intro page is shown.
			if(applyResult.getObjects().size() > 0){
				ApproveFlowPath object = (ApproveFlowPath) applyResult.getObjects().get(0);
				if(object.getData().size() > 0){
					ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(mContext, 2, "", "", object.getIs_admin(), "", "审批", object.getData(), getOfficeContent());
				} else {
					if(object.getIsbuy()==1){
						ApprovalTypeFlowPathListActivity.startApproveTypeFlowPathList(mContext, 2, "", "", object.getIs_admin(), "", "审批", object.getData(), getOfficeContent());
					}else {
						gotoIntroducePage(object.getWorkgroupid()+"");
					}
				}
			}
			break;
		case 238:
			if(!isShareNote){
				// Each congratulation dialog is shown only while its preference key is false.
				if (needDialog && !PreferenceUtil.getBoolean(this, "action.crate_new_note")) {
					showTextDialog("恭喜您！“记事”添加成功啦可以在【工作】页中查看哦！！！","action.crate_new_note");
				}
				if (saveneedDialog && !PreferenceUtil.getBoolean(this, "action.save_note")) {
					showTextDialog("恭喜您！“记事”保存成功啦可以在【工作】页中查看哦！！！","action.save_note");
				}
			}else{
				showProgressDialog("正在生成链接");
			}
			
			// After a successful save the screen switches to detail mode "3".
			startType = "3";
			leftBackBtn();
			break;
		case 239:
			NoteInfo info = (NoteInfo) ((MResult)result).getObjects().get(0);
			viewParseDate(info);
			// The save button appears only when someone other than the current user posted the
			// note.
			if(!info.getPostUID().equals(getUser_2().getId())){
				showSaveButton();
			}
			break;
		case 247:
            tempShareInfo = (ShareInfo)((MResult)result).getObjects().get(0);
            sentTextShare(tempShareInfo);
            break;
        case 246:
        	if(isShareNote){
        		showProgressDialog("正在生成链接");
        	}
        	break;
		case 248:
			NoteInfo sInfo = (NoteInfo) ((MResult)result).getObjects().get(0);
			viewParseDate(sInfo);
			showDealTime(sInfo);
			if(!sInfo.getPostUID().equals(getUser_2().getId())){
				showSaveButton();
			}
			break;
		default:
			break;
		}
		
		isFinish();
	}

	private void gotoIntroducePage(String groupid) {
		Intent intent = new Intent(mContext, CommonWebActivity.class);
		intent.putExtra("weburl", H5UrlFactory.getH5ApproveFullHttpUrl("applyintro") + "?from=market");
		// A group id of "-1" means no group info is attached.
		if(!"-1".equals(groupid)){
			intent.putExtra("groupinfo",GroupListDBClient.get(mContext).select(groupid,DingdingApplication.getInstance().getUser_2().getId()));
		}
		mContext.startActivity(intent);
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

		// Every failure shows the server message. A failed send also shows a dialog and skips the
		// switch.
		ToastUtil.showShortToast(getApplication(),result.getMsg());
		isFinish();
		switch (request.getId()) {
		case 238:
			success_dialog("发送失败");
			return;

		default:
			break;
		}

	}
	
	/**
	 * Sets up the screen for startType "0"–"4". Any other value only refreshes the share button
	 * and the red point, and startType must be non-null.
	 */
	private void refreshDate() {
		// 转到对应界面
		if (startType.equals("1")) {
			leftBackBtn();
			initVoiceLayout();
			gotocamera_M();
			showSoftInput();
		}else if(startType.equals("0")){
			sendBtn.setVisibility(View.GONE);
			mChangebutton.setVisibility(View.GONE);
			saveToNote.setVisibility(View.GONE);
			completeBt.setTextColor(ContextCompat.getColor(mContext,R.color.grayCC));
			completeBt.setVisibility(View.VISIBLE);
			showTime = enterTime;
			showTime();
			leftBackBtn();
		}else if (startType.equals("2")) {
			leftBackBtn();
			// Without the permission, the recorder is not opened now; the request uses code 101.
			// isRecordEnable caches a positive BaseUtil check so it runs only until it succeeds.
			if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        101);
            } else {
				if(!isRecordEnable){
					isRecordEnable = BaseUtil.isHasRecordPermission(this);
				}
				if(isRecordEnable){
					needAudio = true;
					showRecordVoicePopwindow();
				}else{
					ToastUtil.showLongToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
				}
            }

		}else if (startType.equals("3")) {
			completeBt.setTextColor(ContextCompat.getColor(mContext,R.color.appcolor));
			completeBt.setVisibility(View.GONE);
			mChangebutton.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.VISIBLE);
			saveToNote.setVisibility(View.GONE);
			leftBackBtn();
			isDetialStart = true;
			tempEdit.setVisibility(View.GONE);
			tempText.setVisibility(View.GONE);
			// The keyboard starts hidden in detail mode. Adjust-resize makes the content shrink
			// when it opens, which the layout listener uses to detect it.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// A real id ("-1" or null excluded) is read from the local database first and fetched
			// from the server only when missing. The id must parse as an int. Without an id, a
			// positive creation time selects the note instead.
			if(!isNull(noteID) && !"-1".equals(noteID)){
				int noteID_ = Integer.parseInt(noteID);
				String userId = getUser_2().getId();
				NoteInfo item = NoteDBClient.get(mappContext, userId).selectone(noteID_, userId);
				if(item == null){
					GetNoteDetail(noteID);
				} else {
					showDealTime(item);
					viewParseDate(item);
					// Keeps the creation time in step with the note loaded by id.
					work_creattime = item.local_create_time;
				}
				
			}else if(work_creattime>0){
			    String userId = getUser_2().getId();
				NoteInfo item = NoteDBClient.get(mappContext, userId).select_bytime(userId, work_creattime);
				showDealTime(item);
				viewParseDate(item);
			}

		}else if(startType.equals("4")){
			leftBackBtn();
			isDetialStart = true;
			tempEdit.setVisibility(View.GONE);
			tempText.setVisibility(View.GONE);
			sendBtn.setVisibility(View.GONE);
			mChangebutton.setVisibility(View.GONE);
			saveToNote.setVisibility(View.GONE);
			if(!isNull(noteID)){
				// Share mode builds its share info from the note id and the "share_content" extra
				// before fetching the shared note.
				tempShareInfo = new ShareInfo(noteID, mIntent.getStringExtra("share_content"));
				GetShareNoteDetail(noteID);
			}
		}
		freshShareButton();
		freshtipsredpoint();
	}

}
