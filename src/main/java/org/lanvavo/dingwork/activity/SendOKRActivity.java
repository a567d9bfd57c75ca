/*
 * Runs the screen where a user composes an OKR: an objective, a list of key results, and a period
 * picked from a grid. Every key-result line starts with the spChar marker, which is drawn as a
 * bullet image. The key listener and text watcher keep that marker layout intact. The done button
 * checks the input and writes the OKR to the OKR and work databases. It then queues a background
 * send, opens the detail screen and finishes. finish() saves an unsent draft to preferences, and
 * freshCacheData restores it when the screen is next created.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.OKRTimeSelectorGridAdapter;
import org.lanvavo.dingwork.db.OKRDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.DrawableRightClickTextView;
import org.lanvavo.dingwork.view.DrawableRightClickTextView.OnRightDrawableClickListener;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/***
 * 设置OKR的界面
 * */
public class SendOKRActivity extends BaseActivity {

	private Button back, right;
	private TextView title;
	private ScrollView mScrollView;
	private EditText titleEdit,contentEdit;
	private ImageView helpimg;
	private GridView timeSelectorView;
	private AlertDialog tipsDlg;
	private DrawableRightClickTextView titleTipsTxt,contentTipsTxt,timeTipsTxt;
	private OKRTimeSelectorGridAdapter mAdapter;
	/**
	 * entry and workgroup_id come from the launching intent; startTime and endTime are read from
	 * the adapter only when the user submits.
	 */
	private String workgroup_id,entry,startTime,endTime;
	/**
	 * Marker character placed at the start of each key-result line; insertImgSpan covers every
	 * occurrence with the okr_point image.
	 */
	private int spChar = 30;
	/**
	 * isOKRpush becomes true once the OKR has been stored, so finish() clears the draft instead of
	 * saving it; isKeyBackClick records whether the last key was DEL.
	 */
	private boolean isOKRpush = false,isKeyBackClick = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_okr_send);
		// freshCacheData runs after super.onCreate because it needs titleEdit, contentEdit and the
		// adapter to exist; the adapter null checks cover the case where it does not.
		super.onCreate(savedInstanceState);
		freshCacheData();
	}
	
	@Override
	protected void findView() {
		timeSelectorView = (GridView) findViewById(R.id.time_set);
		timeTipsTxt = (DrawableRightClickTextView) findViewById(R.id.time_tips_tx);
		titleTipsTxt = (DrawableRightClickTextView) findViewById(R.id.setting_object_tips);
		contentTipsTxt = (DrawableRightClickTextView) findViewById(R.id.key_result_tips);
		back = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		contentEdit = (EditText) findViewById(R.id.key_result_edit);
		titleEdit = (EditText) findViewById(R.id.object_edit);
		helpimg = (ImageView) findViewById(R.id.helpimg);
		mScrollView = (ScrollView) findViewById(R.id.scrollViewLayout);
	}

	@Override
	protected void getExras() {
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		entry = mIntent.getStringExtra("entry");
	}
	
	@Override
	protected void setListener() {
		title.setText("设置OKR");
 		mAdapter = new OKRTimeSelectorGridAdapter(this);
		timeSelectorView.setAdapter(mAdapter);
		timeSelectorView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.setClickPosition(position);
				mAdapter.notifyDataSetChanged();
			}
		});
		contentTipsTxt.setOnRightDrawbelClickListener(new OnRightDrawableClickListener() {
			@Override
			public void onClick(View v) {
				doWhenContentTipsClick();
			}
		});
		titleTipsTxt.setOnRightDrawbelClickListener(new OnRightDrawableClickListener() {
			@Override
			public void onClick(View v) {
				doWhenTitleTipsClick();
			}
		});

		timeTipsTxt.setOnRightDrawbelClickListener(new OnRightDrawableClickListener() {
			@Override
			public void onClick(View v) {
				doWhenTimeTipsClick();
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenDoneBtnClick();
			}
		});
		helpimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenHelpClickListener();
			}
		});		
		contentEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed (returns true), so the default newline never goes in; the
				// handler adds "\n" plus a marker itself. When the char before the cursor is
				// already a marker or a space, nothing is inserted, so empty bullets cannot pile
				// up.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
		            int keyindex = contentEdit.getSelectionStart();
		            Editable mEditable = contentEdit.getText();
		            // With the cursor at 0, a marker and newline are put in front of the text.
		            // freshContentSpan then redraws all the bullets, because every index has
		            // shifted.
		            if(keyindex == 0) {
		            	mEditable.insert(keyindex, String.valueOf((char) spChar) + "\n");
		            	freshContentSpan();
		            }else {
			            if(mEditable.charAt(keyindex - 1) != spChar && mEditable.charAt(keyindex - 1) != ' ') {
			            	// If "\n" plus a marker already follows the cursor, nothing is
			            	// inserted and only the cursor moves. Example: "<m>AB" with the cursor
			            	// at 3 becomes "<m>AB\n<m>", with the span at 4.
			            	if((keyindex + 2) > mEditable.length() || 
			            	  !mEditable.subSequence(keyindex, keyindex + 2).toString().equals("\n" + String.valueOf((char) spChar))) {
			            		mEditable.insert(keyindex, "\n" + String.valueOf((char) spChar));
			            		insertImgSpan(keyindex + 1);
			            	}
				            // This overrides the selection that insertImgSpan set, placing the
				            // cursor just after the new marker (5 in the example).
				            contentEdit.setSelection(keyindex + 2);
			            }
		            }
	                return true;
	            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
	            	isKeyBackClick = true;
	            } else isKeyBackClick = false;
	            return false;  
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
		    public void onTextChanged(CharSequence s, int start, int before, int count){}

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// Keeps the invariant that the content always begins with a marker. If the field
		    	// is emptied, one marker is appended; if the first char is no longer a marker, one
		    	// is put back at 0. The setText inside insertImgSpan fires this watcher again, but
		    	// by then the first char is a marker, so it does nothing.
		    	if(s.length() == 0) {
		    		s.append((char) spChar);
		    		insertImgSpan(0);
		    		contentEdit.setSelection(contentEdit.length());
		    	} else {
		    		if(s.charAt(0) != spChar) {
		    			s.insert(0,String.valueOf((char) spChar));
		    			insertImgSpan(0);
		    			contentEdit.setSelection(isKeyBackClick ? 1 : contentEdit.length());
		    		}
		    	}
		    }       
		});
	}
	
	/**
	 * Walks a snapshot of the text and adds an image span at each marker. Each insertImgSpan call
	 * copies the current text, which keeps the spans added before it. The characters never change,
	 * so the indexes stay valid, and the cursor ends just after the last marker.
	 */
	private synchronized void freshContentSpan() {
		SpannableStringBuilder mSpan = new SpannableStringBuilder(contentEdit.getText());
		for(int i = 0;i < mSpan.length();i++) {
			if(mSpan.charAt(i) == (char) spChar) {
    			insertImgSpan(i);
			}
		}
	}
	
	/**
	 * keyindex must point at an existing char, because the span covers exactly [keyindex,
	 * keyindex+1). The bounds are set to the intrinsic size because ImageSpan draws within the
	 * drawable's bounds.
	 */
	private synchronized void insertImgSpan(int keyindex) {
		SpannableStringBuilder mSpan = new SpannableStringBuilder(contentEdit.getText());
		Drawable drawable = getResources().getDrawable(R.drawable.okr_point);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        VerticalImageSpan mImageSpan = new VerticalImageSpan(drawable);
    	mSpan.setSpan(mImageSpan, keyindex, keyindex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    	contentEdit.setText(mSpan);
    	contentEdit.setSelection(keyindex + 1);
	}
	
	/**
	 * An ImageSpan that centres its drawable on the text line instead of placing it on the
	 * baseline.
	 */
	public class VerticalImageSpan extends ImageSpan {
		VerticalImageSpan(Drawable drb) {
	        super(drb);
	    }
		
	    @Override
	    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
	        Drawable d = getDrawable();
	        Rect rect = d.getBounds();
	        // Sizes the line box so the drawable is centred. Example: font top -40 and bottom 10
	        // give fontHeight 50 and centerY/2 of 12. A drawable 30 high gives half 15, so ascent
	        // is -27 and descent is 3, which adds up to the drawable height.
	        if (fm != null) {
	            FontMetricsInt fmPaint = paint.getFontMetricsInt();
	            int fontHeight = fmPaint.bottom - fmPaint.top;
	            int drHeight = rect.bottom - rect.top;
	            int centerY = fontHeight / 2;
	            int halfdrHeight = drHeight / 2;
	            fm.ascent = -(halfdrHeight + centerY / 2);
	            fm.top = fm.ascent;
	            fm.bottom = halfdrHeight - centerY / 2;
	            fm.descent = halfdrHeight - centerY / 2;
	        }
	        // The bounds start at 0, so right equals the drawable width, which becomes the span's
	        // advance.
	        return rect.right;
	    }
	    @Override
	    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
	        Drawable d = getDrawable();
	        // Centres the drawable vertically within the line. Example: top 0, bottom 50 and a
	        // drawable bottom of 30 give (50-30)/2+0 = 10. save and restore keep the translation
	        // from affecting later drawing.
	        int tranY = ((bottom - top) - d.getBounds().bottom) / 2 + top;
	        canvas.save();
	        canvas.translate(x, tranY);
	        d.draw(canvas);
	        canvas.restore();
	    }
	}

	private void doWhenDoneBtnClick() {
		startTime = mAdapter.getStartDate();
		endTime = mAdapter.getEndDate();
		// Checks run in order: period, then objective, then key results, and the first failure
		// shows a toast and stops.
		if(isNull(startTime) || isNull(endTime))  {
			ToastUtil.showToast(mappContext, "请选择OKR周期");
			return;
		}
		String okrTitle = titleEdit.getText().toString();
		if(okrTitle == null || okrTitle.trim().isEmpty()) {
			ToastUtil.showToast(mappContext, "请输入目标");
			return;
		}
		String okrContent = contentEdit.getText().toString();
		// String.trim strips every char at or below a space, spChar (30) included, so content made
		// only of bullets and newlines counts as empty.
		if(okrContent.trim().isEmpty()) {
			ToastUtil.showToast(mappContext, "请输入关键成果");
			return;
		}
		okrContent = freshKeyContent(okrContent);
		User my_user = getCurrentUser();
        String myuid_s = getCurrentUser().getId();
        // A missing or zero user id stops the submit without a toast.
        final int myuid = !isNull(myuid_s) ? Integer.parseInt(myuid_s) : 0;
        if (myuid == 0) {
            return;
        }
        // Set before finish() below, so the saved draft is cleared rather than kept.
        isOKRpush = true;
		long creattime = System.currentTimeMillis();
		NewWorkParam newWork = new NewWorkParam();
		newWork.setMyuid(myuid);
		newWork.setCategory(11);
		newWork.setChat_type(Conversation.ConversationType.GROUP.getValue());
		newWork.setChat_targetId(workgroup_id);
		if(isNull(entry)) newWork.setEntry("1");
		else newWork.setEntry(entry);
		if(!isNull(workgroup_id)) newWork.setWorkgroup_id(workgroup_id);
		else newWork.setWorkgroup_id("0");
		newWork.setContent(okrContent);
		newWork.setTitle(okrTitle);
		newWork.setStart_time(startTime);
		newWork.setEnd_time(endTime);
		newWork.setLocal_create_time(creattime);
		newWork.setStopped(0);
		String create_time = BaseUtil.TransLongTimeAndDate(creattime);
		OKRInfo okrInfo = new OKRInfo(newWork, my_user, create_time, creattime);
		final OKRDBClient okrDb =	OKRDBClient.get(mappContext , myuid_s);
		// The same OKRInfo, keyed by creattime, goes to the OKR table, to the local broadcast,
		// and, wrapped in a WorkList, to the work table's sending list. The param is saved before
		// the background netter is asked to process it.
		okrDb.insert(okrInfo , myuid_s);
		sendnewwork_broadcast(okrInfo);
		newWork.save();
		DingBackgroundNetter.getInstance().addNetRequest();
		
		final WorkDBClient workdb = WorkDBClient.get(mappContext, myuid_s);
		ArrayList<WorkList> listemp = new ArrayList<WorkList>();
        listemp.add(new WorkList(okrInfo));
        workdb.insert_sending(listemp, myuid_s);
		//跳到新建的页面
        Intent intent = new Intent(mContext,OKRInfoActivity.class);
		intent.putExtra("work_creattime", creattime);
		log_w("sendtask work_creattime = " + creattime);
		// OKRInfoActivity gets creattime as work_creattime, the same value stored on the records
		// above.
		startActivity(intent);
		PreferenceUtil.putString2(getApplicationContext(), "lastsendokr_txt", "");
		finish();
		// 关闭上一个界面
		Intent broadcast_intent = new Intent("org.lanvavo.dingwork.closelastpage");
		// Broadcasts the close request for the previous page after this screen has been finished.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast_intent);	
	}
	
	/**
	 * Drops a trailing empty key-result item. Example: "<m>A\n<m>" has its last marker at index 3,
	 * which is length-1, so it becomes "<m>A\n". Because trim also strips the marker, "<m>  " at
	 * the end is cut as well. The content always starts with a marker, so lastIndexOf finds one.
	 */
	private String freshKeyContent(String mString) {
    	int keyLastindex = mString.lastIndexOf(String.valueOf((char) spChar));
    	String endString = mString;
    	// 去掉末尾空的关键成果项
    	if(keyLastindex == mString.length() - 1 || mString.substring(keyLastindex).trim().isEmpty()) {
    		endString = mString.substring(0, keyLastindex);
    	}
    	return endString.toString();
	}
	
    private void sendnewwork_broadcast(OKRInfo sendissue) {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.newokr.sending");
        intent.putExtra("sendokr", sendissue);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
	
	private void doWhenContentTipsClick() {
		createTipsDialog(R.drawable.tips_okr_key_result);
	}
	
	private void doWhenTitleTipsClick() {
		createTipsDialog(R.drawable.tips_okr_object);
	}
	
	private void doWhenTimeTipsClick() {
		createTipsDialog(R.drawable.tips_okr_time);
	}
	
	/**
	 * Builds a new dialog on each call and stores it in tipsDlg, and the OK button dismisses that
	 * field. setContentView is called on the window after show(), because AlertDialog sets up its
	 * own content when it is first shown.
	 */
	private void createTipsDialog(int resId) {
		tipsDlg = new AlertDialog.Builder(this).create();
		tipsDlg.show();
		tipsDlg.setCanceledOnTouchOutside(true);
		Window window = tipsDlg.getWindow();
		if (window != null) {
			window.setWindowAnimations(R.style.dialog_style);
			window.setContentView(R.layout.dialog_tips_okr);
			ImageView view = (ImageView) window.findViewById(R.id.msg);
			view.setImageResource(resId);
			
			TextView ok = (TextView) window.findViewById(R.id.ok);
			ok.setText("知道了");
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tipsDlg.dismiss();
				}
			});
		}
	}
	
	private void doWhenHelpClickListener() {
		Intent intent = new Intent(mappContext, ShouceActivity.class);
        intent.putExtra("type", 17);
        startActivity(intent);
	}
	
	/**
	 * Restores the draft that finish() saved. The key-result text is stored as plain characters,
	 * so freshContentSpan has to draw the bullets again.
	 */
	private void freshCacheData() {
		String object_txt = PreferenceUtil.getString2(this, "create_okr_object");
        if(!isNull(object_txt)) {
        	titleEdit.setText(object_txt);
        }
        String keyresults_txt = PreferenceUtil.getString2(this, "create_okr_keyresults");
        if(!isNull(keyresults_txt)) {
        	contentEdit.setText(keyresults_txt);
        	freshContentSpan();
        }
        String startdate = PreferenceUtil.getString2(this, "create_okr_startdate");
        if(!isNull(startdate) && mAdapter != null) {
            mAdapter.setStartTime(startdate);
        }
        String enddate = PreferenceUtil.getString2(this, "create_okr_enddate");
        if(!isNull(enddate) && mAdapter != null) {
            mAdapter.setEndTime(enddate);
        }
	}
	
	@Override
	public void finish() {
		// The back button also ends here, so leaving without submitting keeps the objective, key
		// results and chosen dates for next time.
		if(isOKRpush) {
			PreferenceUtil.putString2(this, "create_okr_object", "");
			PreferenceUtil.putString2(this, "create_okr_keyresults", "");
			PreferenceUtil.putString2(this, "create_okr_startdate", "");
			PreferenceUtil.putString2(this, "create_okr_enddate", "");
		} else {
			PreferenceUtil.putString2(this, "create_okr_object", titleEdit.getText().toString());
			PreferenceUtil.putString2(this, "create_okr_keyresults", getKeyResultsString(contentEdit.getText().toString()));
			PreferenceUtil.putString2(this, "create_okr_startdate", isNull(mAdapter.getStartDate()) ? "" :  mAdapter.getStartDate());
			PreferenceUtil.putString2(this, "create_okr_enddate", isNull(mAdapter.getEndDate()) ? "" :  mAdapter.getEndDate());
		}
		super.finish();
	}
	
	private String getKeyResultsString(String mString) {
		// The key results count as empty when only spaces, newlines and markers remain; such
		// content is stored as "" rather than as bare bullets.
		if(mString.replace(" ", "").replace("\n", "").replace(String.valueOf((char) spChar), "").isEmpty()) return "";
		else return mString;
	}
	
    public char byteToChar(byte[] b) {
        // Joins two bytes big-endian into one char: b[0] becomes the high byte and b[1] the low
        // byte, so {0x01, 0x02} gives 0x0102. The array needs at least two elements.
        return (char) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }
	
	/**
	 * This screen makes no HttpRequest itself; submission goes through the databases and
	 * DingBackgroundNetter, so the request callbacks are empty.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest req) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
	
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
	public void callBackForServerFailed(HttpRequest req, BaseResult baseResult) {
	
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult baseResult) {
	
	}

}
