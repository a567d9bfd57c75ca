/*
 * Composes a new group notice with a title, body text, up to four pictures and optional voice
 * dictation, then hands it off for sending. Pictures arrive from a picker activity, are optionally
 * downscaled and appended to mPics, which the four-column grid adapter displays and deletes from.
 * send() stores the notice locally with a "sending" status, broadcasts it, opens the notice detail
 * page and closes this screen. The request callbacks handle id 176, which posts the notice and
 * then messages the group and shows a timed success dialog, and id 9, which records uploaded
 * images. Unsent title and body text are kept in preferences on destroy and restored on the next
 * open.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirobex.photo.PhotosActivity;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PictureAdapter;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.speechutil.JsonParser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class SendGonggaoActivity extends BaseActivity implements View.OnClickListener
{
	private final static String IMAGE_TYPE = ".jpg";

	private TextView title;

	private Button back;
	private Button sendbtn;

	private ImageButton voicebtn;

	/**
	 * Codes 1 and 2 are matched as literals in onActivityResult, so changing these fields alone
	 * does not change which branch runs.
	 */
	private int albumRequestCode = 1;
	private int cameraRequestCode = 2;

	/**
	 * Path read by camera() when the camera result returns; it is put into and read back from the
	 * saved state so it survives activity recreation.
	 */
	private String imagePathByCamera;

	/**
	 * Only consulted in onKeyBack: while it is showing, back dismisses it instead of leaving.
	 */
	private DDPopupMenu mPopupMenu;// 图片

	private ImageButton picbtn;
	private RecyclerView mRecyclerView;


	private EditText titleedit;
	private EditText contentedit;

	private String workgroup_id ;
	private String add_auth_id ;
	private String easemob_groupid ;
	private String groupname ;
	private String groupavatar ;
	
	/**
	 * Non-null only while the success dialog from success_dialog is up; onKeyBack and runnable2
	 * both test it to decide whether to dismiss and finish.
	 */
	private AlertDialog dlg;

	/**
	 * Set from the request 176 response before success_dialog starts the timer, because runnable2
	 * reads its id and group id.
	 */
	private GongGao repliesinfo;
	private int from;
	private ImageView helpimg;
	/**
	 * Last image path produced by editImage, either the original or the scaled copy; kept in the
	 * saved state.
	 */
	private String tempPath;

	private String titlestr;
	private String contentstr;
	
	/**
	 * Set by send() so that onDestroy does not write the just-sent text back as a draft.
	 */
	private boolean bhas_send;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before the base onCreate, and titleedit and contentedit are
		// dereferenced right after it, so the views must already be bound by then.
		setContentView(R.layout.activity_sendgonggao);

		super.onCreate(savedInstanceState);

		initRecognizer();

		// Restores the draft after recreation: text, picked picture paths, the camera path and the
		// HTTP session cookie.
		if (savedInstanceState != null)
		{

			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			titlestr = savedInstanceState.getString("titlestr");
			contentstr = savedInstanceState.getString("contentstr");

			if (!isNull(titlestr))
			{
				titleedit.setText(titlestr);
			}

			if (!isNull(contentstr))
			{
				contentedit.setText(contentstr);
			}

			// The adapter is still null here, so fill_list builds it from the restored list rather
			// than sending an insert notification.
			mPics = savedInstanceState.getStringArrayList("mPics");

			if (mPics != null && mPics.size() > 0)
			{
				fill_list(true, mPics.size() - 1);
			}

			// Putting the saved cookie back keeps the HTTP session usable if the static cookie was
			// lost along with the process.
			String mSession = savedInstanceState.getString("sessionID");
			if (!isNull(mSession))
			{
				HttpUtil.cookie = mSession;
			}

		}
		


		// The preference draft is read after the restored state, so a non-empty stored draft
		// replaces the restored text, and the cursor is moved to its end.
		String strtxt = PreferenceUtil.getString2(getApplicationContext(), "lastsendgonggao_txt");
		if( !isNull(strtxt) )
		{
	        contentedit.setText(strtxt);
	        contentedit.setSelection(contentedit.getText().length());
		}
		
		String strtitle = PreferenceUtil.getString2(getApplicationContext(), "lastsendgonggao_title");
		if(  !isNull(strtitle) )
		{
	        titleedit.setText(strtitle);
	        titleedit.setSelection(titleedit.getText().length());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Paths and the picture list are written only when present; title and body are always
		// written, possibly as empty strings.
		if (!isNull(imagePathByCamera))
		{
			outState.putString("imagePathByCamera", imagePathByCamera);
		}

		if (!isNull(tempPath))
		{
			outState.putString("tempPath", tempPath);
		}

		titlestr = titleedit.getText().toString();
		contentstr = contentedit.getText().toString();
		
		outState.putString("titlestr", titlestr);
		outState.putString("contentstr", contentstr);

		if (mPics != null && mPics.size() > 0)
		{
			outState.putStringArrayList("mPics", mPics);
		}

		// Saves the static session cookie so onCreate can put it back.
		outState.putString("sessionID", HttpUtil.cookie);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	
	}

	@Override
	protected boolean onKeyBack()
	{
		// Returning true consumes the back key; the open picker menu takes priority over the
		// success dialog.
		if (mPopupMenu != null && mPopupMenu.isShowing())
		{
			mPopupMenu.dimiss();
			return true;
		}

		// Back while the success dialog shows finishes with RESULT_OK and mIntent, which by then
		// holds the "retGongGao" extra, without waiting for runnable2's timer.
		if( dlg != null )
		{
			dlg.dismiss();
			dlg = null;

			setResult(RESULT_OK, mIntent);
			finish();

			return true;
		}
		
		// False leaves back handling to the base class.
		return false;
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}

	/**
	 * Created only in success_dialog, so it stays null unless a notice was posted through request
	 * 176.
	 */
	private Handler mHandler;
	
	@Override
    protected void onDestroy()
    {
		try
		{
			// Removes the pending success-dialog runnable so it cannot open the detail page or
			// call finish after this activity is destroyed.
			if( mHandler != null && runnable2 != null )
			{
				mHandler.removeCallbacks(runnable2);
			}		
		}catch(Exception e){}
		
		// Writing an empty string for blank fields clears any earlier draft; for example,
		// whitespace-only body text stores "" rather than the spaces.
		if( !bhas_send )
		{
			String tmp = contentedit.getText().toString();
	        if( tmp != null && !tmp.trim().isEmpty() )
	        {
				PreferenceUtil.putString2(this.getApplicationContext(), "lastsendgonggao_txt", tmp);
	        }
	        else
	        {
				PreferenceUtil.putString2(this.getApplicationContext(), "lastsendgonggao_txt", "");
	        }
	        
	        tmp = titleedit.getText().toString();
	        if( tmp != null && !tmp.trim().isEmpty() )
	        {
				PreferenceUtil.putString2(this.getApplicationContext(), "lastsendgonggao_title", tmp);
	        }
	        else
	        {
				PreferenceUtil.putString2(this.getApplicationContext(), "lastsendgonggao_title", "");
	        }
		}
    	
    	// Drops the dialog reference; the dialog itself is not dismissed here.
    	dlg = null;
    	
        super.onDestroy();
    }
	
	@Override
	protected void findView()
	{
		back = (Button) findViewById(R.id.button_title_left);
		sendbtn = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		picbtn = (ImageButton) findViewById(R.id.picbtn);
	
		titleedit = (EditText)findViewById(R.id.titleedit);
		contentedit = (EditText)findViewById(R.id.contentedit);

		voicebtn = (ImageButton) findViewById(R.id.voicebtn);

		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
	
		helpimg = (ImageView)findViewById(R.id.helpimg);
	}

	@Override
	protected void getExras()
	{

		// All of these are read from the launching intent; workgroup_id is used as the notice's
		// group and as the group conversation id when messaging.
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		add_auth_id = mIntent.getStringExtra("add_auth_id");
		easemob_groupid = mIntent.getStringExtra("easemob_groupid");
		groupname = mIntent.getStringExtra("groupname");
		groupavatar = mIntent.getStringExtra("groupavatar");

		from = mIntent.getIntExtra("from", 0);
	}

	
	@Override
	protected void setListener()
	{
		title.setText("新建公告");

		back.setOnClickListener(this);
		voicebtn.setOnClickListener(this);
		
		sendbtn.setOnClickListener(this);
		picbtn.setOnClickListener(this);
	
		helpimg.setVisibility(View.GONE);
		
		
		ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollViewLayout);
		// Separates a tap from a drag on the scroll area: a tap focuses the body field and opens
		// the keyboard.
		mScrollView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{  
				int curX = 0;
			    int curY = 0;
			    	
			    switch (event.getAction())
			    {  
			        case MotionEvent.ACTION_DOWN:
			        	
			        	isEventMove = false;
			        	
			            scrollStartTouchX = (int) event.getRawX();
			            scrollStartTouchY = (int) event.getRawY();
			            
			            break;  
			            
			        case MotionEvent.ACTION_MOVE:
			        	curX = (int) event.getRawX();
			            curY = (int) event.getRawY();
			            
			            
			            // Uses raw screen coordinates with a 10 px slop; for example, down at
			            // (100,200) and a move to (105,212) counts as a drag because 12 > 10, so
			            // the later up is not treated as a tap.
			            if( Math.abs(curX - scrollStartTouchX) > 10 ||
			            	Math.abs(curY - scrollStartTouchY) > 10 )
			            {
			            	isEventMove = true;
			            }
			            
			            break;  
			 
			        case MotionEvent.ACTION_UP:
			        	
			        	if( !isEventMove )
			        	{
			        		doWithScrollViewClick();
			        	}
			            break;  
			    }
			    
			    // Returning false lets the ScrollView still receive the events and scroll
			    // normally.
			    return false ;
			}  
		} );
		
		titleedit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable editable)
			{
				// Only warns; the text is not trimmed here, and the toast repeats on every edit
				// while the length stays at 100 or more (200 for the body).
				if (editable.length() >= 100)
				{
					ToastUtil.showToast(mContext, "最多输入100字,超过最大字数不能输入了");

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}
		});
		
		contentedit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable editable)
			{
				if (editable.length() >= 200)
				{
					ToastUtil.showToast(mContext, "最多输入200字,超过最大字数不能输入了");
					
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right:
		{
			// Hides the soft keyboard before send() opens the next screen.
			View view = getWindow().peekDecorView();// 一个窗口的顶层的View
			if (view != null)
			{
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			send();	
		}
			break;

		case R.id.picbtn:
		{
			View view = getWindow().peekDecorView();// 一个窗口的顶层的View
			if (view != null)
			{
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// Four is the picture limit, matching the 4-column grid and the maxselnum sent to the
			// picker.
			if( mPics != null && mPics.size() >= 4 )
			{
				ToastUtil.showToast(mappContext, "只能添加4张图片!");
				return;
			}
			
			showPopupMenu();
		}
			break;

		case R.id.voicebtn:

			// Request code 101 is matched in onRequestPermissionsResult, which opens the dictation
			// dialog once permission is granted.
			if (ContextCompat.checkSelfPermission(SendGonggaoActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(SendGonggaoActivity.this, new String[] { Manifest.permission.RECORD_AUDIO }, 101);
				return;
			}

			// The listener is reattached before each show so results go to
			// recognizerDialogListener.
			if (iatDialog != null)
			{
				iatDialog.setListener(recognizerDialogListener);
				iatDialog.show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case 101:

			// Only the first result is checked, since exactly one permission was requested.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				if( iatDialog != null )
				{
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();
				}
			}
			else
			{
				ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
			}

			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

	}

	// 调用三方语音识别
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener()
	{
		// isLast is ignored, so each result chunk is parsed and appended as it arrives.
		public void onResult(RecognizerResult results, boolean isLast)
		{
			String text = JsonParser.parseIatResult(results.getResultString());

			// Text goes to whichever field has focus; if neither is focused, the recognized text
			// is dropped.
			if (titleedit.isFocused())
			{
				titleedit.append(text);

				// 定位光标位置
				titleedit.setSelection(titleedit.length());

			}
			else if (contentedit.isFocused())
			{
				contentedit.append(text);

				// 定位光标位置
				contentedit.setSelection(contentedit.length());
			}

		}

		public void onError(SpeechError error)
		{
			iatDialog.dismiss();

			// Error code 20006 maps to the recording-permission toast, 20001 to the network toast,
			// and any other code shows the SDK's own description.
			if (error.getErrorCode() == 20006)
			{
				ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
			}
			else if (error.getErrorCode() == 20001)
			{
				ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
			}
			else
			{
				ToastUtil.showToast(mappContext, error.getPlainDescription(true));
			}

		}

	};

	/**
	 * Opens the photo picker activity, not a popup menu; results return under
	 * PIC_SEL_REQUEST_CODE.
	 */
	private void showPopupMenu() {
		Intent intent = new Intent(mappContext, PhotosActivity.class);
		int s = 0;
		if( mPics != null )
			s = mPics.size();
		// Remaining slots; for example, with one picture already added the picker allows 3 more.
		intent.putExtra("maxselnum",(4-s));
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results return before super.onActivityResult is called.
		if (resultCode != RESULT_OK) 
		{
			return;
		}

		switch (requestCode)
		{
			// 1 and 2 match albumRequestCode and cameraRequestCode.
			case PIC_SEL_REQUEST_CODE:
			{
			    // "sendOrigin" chooses between keeping the original file and making a scaled copy
			    // in editImage.
			    boolean bopyimg = data.getBooleanExtra("sendOrigin", false);
			    dealImages(data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT),bopyimg);
			    break;
		    }
			case 1:
				album(data);
				break;
	
			case 2:
				camera();
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private final int PIC_SEL_REQUEST_CODE = 100;
	
	private void camera()
	{
		// The int argument is ignored; this overload always scales the image.
		editImage(imagePathByCamera,3);
	}

	private void album(Intent data)
	{
		if (data == null)
		{
			return;
		}

		// Album results come as a "selimgs" string list, and each path is scaled and added in
		// order.
		ArrayList<String> imgs = data.getStringArrayListExtra("selimgs");

		if (imgs != null && imgs.size() > 0)
		{
			for (String imgpath : imgs)
			{
				editImage(imgpath,3);
			}
		}

	}

	private void dealImages(List<Uri> imglist, boolean bOrigin)
	{
    	// Empty or null selections add nothing.
    	if( imglist == null || imglist.size() == 0 )
    		return;
    	
    	 for (Uri uri : imglist)
    	 {
    		 // File URIs carry the path directly; other URIs are resolved through the MediaStore
    		 // DATA column, reading the first row.
    		 if(uri.getScheme().startsWith("file"))
    		 {
    			editImage(uri.getEncodedPath(),bOrigin);
    		 }
    		 else
    		 {
    			 String[] proj = {MediaStore.Images.Media.DATA };
		         Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
		         int actual_image_column_index =
		        actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		         actualimagecursor.moveToFirst();
		         String img_path = actualimagecursor.getString(actual_image_column_index);
		         actualimagecursor.close();
		        
		         editImage(img_path,bOrigin);
    		 }
    	}
	}
	
	/**
	 * Delegates with bOrigin false, so every caller of this overload gets the scaled copy.
	 */
	private void editImage(String srcPath, int requestCode)
	 {
		editImage(srcPath,false);
	 }
	 
	 private void editImage(String srcPath, boolean bOrigin)
	 {
		 // Original: the picked path is used as is; otherwise ImageUtils writes a scaled copy and
		 // its path is used.
		 if(bOrigin)
		 {
			 tempPath = srcPath;
		 }
		 else
		 {
			 tempPath = ImageUtils.getScaledImage(mappContext, srcPath);
		 }
		 
		 addPic(tempPath);
	 }

	 
	 
	 /**
	  * Filled with upload results from request 9 in arrival order; sendgonggao turns each into an
	  * images[k] parameter.
	  */
	 private ArrayList<UpImages> mUpPics;
	 
	 private void addPic(String path)
	 {
		 // Created on first add; after the adapter exists, changes to the list are reported to it
		 // through fill_list notifications.
		 if( mPics == null )
		 {
			 mPics = new ArrayList<String>();
		 }
		 
		 mPics.add(path);

		 // The new item is always at the last index, so that index is both the insert notification
		 // and the scroll target.
		 fill_list(true,mPics.size()-1);
	 }

	 
	 private PictureAdapter mAdapter;
	 /**
	  * Local file paths of the picked pictures, in display order; the adapter, the delete and
	  * preview listeners and send() all read this one list.
	  */
	 private ArrayList<String> mPics;
	
	 private void fill_list(boolean bInsert, int insert_end_position)
	 {
		 // Hides the grid when no pictures remain, including after the last one is deleted.
		 if( mPics == null || mPics.size() == 0 )
		 {
			 mRecyclerView.setVisibility(View.GONE);
		 }
		 else
		 {
			 mRecyclerView.setVisibility(View.VISIBLE);
		 }
		 
		 // First call builds the adapter over mPics with its delete and preview listeners; later
		 // calls only report the single change.
		 if( mAdapter == null )
		 {
			 mAdapter = new PictureAdapter(this, mPics);
			 
			 mAdapter.setOnItemDelLitener(dellistener);
			 mAdapter.setOnItemDelLitener2(showpiclistener);

			 // Four columns, so the four allowed pictures fit in one row.
			 mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			 mRecyclerView.setAdapter(mAdapter);
	
			 mRecyclerView.setItemAnimator(new DefaultItemAnimator());
	
		 }
		 else
		 {
			 // bInsert false means insert_end_position is the index that was just removed.
			 if( bInsert )
			 {
				 mAdapter.notifyItemInserted(insert_end_position);
				 mRecyclerView.smoothScrollToPosition(insert_end_position);
			 }
			 else
			 {
				 mAdapter.notifyItemRemoved(insert_end_position);
			 }
		 }
	 }

	 
	 private View.OnClickListener dellistener = new View.OnClickListener()
	 {
		@Override
		public void onClick(View v) 
		{
			// The view tag holds the picture path; the first matching entry is removed, so with
			// duplicate paths the earliest copy goes.
			String strf = (String)v.getTag();
			
			boolean bfound = false;
			int i = 0;
			for( String key : mPics )
			{
				if( key.equals(strf))
				{
					bfound = true;
					break;
				}
				
				i++;
			}
			
			// An unknown tag changes nothing.
			if( bfound )
			{
				mPics.remove(i);
				fill_list(false,i);
			}
		}
	 };
	 
	 private View.OnClickListener showpiclistener = new View.OnClickListener()
	 {
		@Override
		public void onClick(View v) 
		{
			// Opens a picture viewer starting at the tapped picture's index.
			if( mPics == null || mPics.size() == 0 )
				return ;
			
			String strf = (String)v.getTag();
			
			boolean bfound = false;
			int i = 0;
			for( String key : mPics )
			{
				if( key.equals(strf))
				{
					bfound = true;
					break;
				}
				
				i++;
			}
			
			if( bfound )
			{
				List<String> paths = new ArrayList<>();
				ArrayList imageInfoList = new ArrayList();

				// Pairs each path with the adapter's ImageView at the same index, which relies on
				// getAllPics returning views in mPics order.
				ArrayList arrayimg = mAdapter.getAllPics();
				int k = 0;
				for(String  pic: mPics)
				{
					paths.add("file://"+pic);
					imageInfoList.add(getImageInfos((ImageView) arrayimg.get(k), "file://"+pic, ""));
					k++;
				}

				startToShowPicAnimationActivity(i,imageInfoList,false);
			}
		}
	 };

	/**
	 * Requires non-empty title and body and a non-zero numeric user id; otherwise it returns
	 * without sending, silently when the id is missing.
	 */
	private void send()
	{
		String localtitle = titleedit.getText().toString();
		String localcontent = contentedit.getText().toString();
		if( isNull(localtitle) )
		{
			ToastUtil.showToast(mappContext,"请输入公告标题");
			return ;
		}
		
		if( isNull(localcontent) )
		{
			ToastUtil.showToast(mappContext,"请输入公告内容");
			return ;
		}
		
		String strmyuid = getCurrentUser().getId();
		String strmyname = getCurrentUser().getNickname();
		
		int myuid = 0;
		
		if( !isNull(strmyuid))
		{
			myuid = Integer.parseInt(strmyuid);
		}

		if( myuid == 0 )
		{
			return ;
		}
		
		//开始发送
		NewWorkParam job = new NewWorkParam();
		job.setMyuid(myuid);
		// Category 9 is the fixed category value set on every notice sent from here.
		job.setCategory(9);
		job.setWorkgroup_id(workgroup_id);
		job.setContent(localcontent);
		job.setTitle(localtitle);
		
		String strpiclist = "";
		
		// 多张图片路径用分隔符连接
		if( mPics != null && mPics.size() > 0 )
		{
			int k = 0;
			int picnum = mPics.size();
			for( String t : mPics )
			{
				strpiclist += t;
				
				// The separator goes only between paths; for three paths p1, p2, p3 the result is
				// p1, separator, p2, separator, p3.
				if( k < picnum-1 )
				{
					String sp = "a12b" + "@";
					strpiclist += sp;
				}
				
				k++;
			}
			
			job.setImages(strpiclist);
		}
		
		long local_create_time = System.currentTimeMillis();
		job.setLocal_create_time(local_create_time);
		
		job.setStopped(0);
		
		// The local create time set above also keys the WorkSendingInfo row and the detail page's
		// "work_creattime" extra.
		job.save();
		
	    WorkSendingInfo mmpsend = new WorkSendingInfo();
	    mmpsend.setLocal_create_time(local_create_time);
	    
	    
	    boolean bhasimg = false;
		// A sending-info record with the joined local paths is saved only when pictures exist.
		if( strpiclist != null && !isNull(strpiclist))
		{
			mmpsend.setLocalpath(strpiclist);
			bhasimg = true;
		}
	    
	    if( bhasimg )
	    {
	    	mmpsend.save();
	    }
		
	    DingBackgroundNetter.getInstance().addNetRequest();
		
		String gonggao_createtime = BaseUtil.TransLongTimeAndDate(local_create_time);
		// The timestamp is cut to 32 bits and forced non-positive; for example, if the cut value
		// is 123456 the id is -123456, and a value already at or below 0 is kept as is.
		int work_id = 0;
		if( (int)local_create_time > 0 )
			work_id = 0 - (int)local_create_time;
		else
			work_id = (int)local_create_time;
		
		GongGaoDBClient mMpDbClient = GongGaoDBClient.get(mappContext, strmyuid);
		GongGao gonggao = new GongGao( work_id,
				 workgroup_id,
				 strmyuid,
				 localtitle,
				 localcontent,
				 strmyname,
				 gonggao_createtime,
				 "1",
				 "sending",
				 local_create_time);

		 // Inserts the notice with status "sending", broadcasts it, then adds a matching row to
		 // the sent work list for the same user.
		 mMpDbClient.insert(gonggao,strmyuid);
		 sendnewwork_broadcast(gonggao);

		 WorkList tmp_work = new WorkList(gonggao,strmyuid);
		 WorkDBClient mSentDbClient = WorkDBClient.get(mappContext, strmyuid);
		 mSentDbClient.insert_sent(tmp_work,strmyuid);
		 
		 Intent intent = new Intent(mContext, GongGaoInfoActivity.class);	
		 intent.putExtra("work_creattime", local_create_time);
		 intent.putExtra("groupid", workgroup_id);
		 
		 log_w("sendgg work_creattime = " + local_create_time);
		 
		 startActivity(intent);

		 // Marks the notice as sent before finish, so onDestroy skips the draft save; the stored
		 // draft is then cleared explicitly.
		 bhas_send = true;
		 
		 PreferenceUtil.putString2(this.getApplicationContext(), "lastsendgonggao_txt", "");
		 PreferenceUtil.putString2(this.getApplicationContext(), "lastsendgonggao_title", "");
		 
		 //发送 刷新消息广播
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("org.lanvavo.dingwork.closelastpage"));
		 
		 // The close broadcast goes out before finish.
		 finish();
	}
	
	/**
	 * Broadcasts the new notice locally under the "gonggao.send" action, with the GongGao object
	 * as the "gonggao" extra.
	 */
	private void sendnewwork_broadcast( GongGao gonggao )
	{
		//发送 刷新消息广播
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("org.lanvavo.dingwork.gonggao.send");
		broadcastIntent.putExtra("gonggao",gonggao);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}
	
	private void sendgonggao()
	{
		String localtitle = titleedit.getText().toString();
		String localcontent = contentedit.getText().toString();
		if( isNull(localtitle) )
		{
			ToastUtil.showToast(mappContext,"请输入公告标题");
			return ;
		}
		
		if( isNull(localcontent) )
		{
			ToastUtil.showToast(mappContext,"请输入公告内容");
			return ;
		}
		
		// Posts the notice to the server as request 176; the response is handled in
		// callBackForServerSucess.
		String path = addSysWebService("system_service.php?action=add_workgroup_notice");
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getToken());
		params.put("workgroup_id", workgroup_id);
		params.put("title", localtitle);
		params.put("content", localcontent);
		params.put("create_nickname", getCurrentUser().getNickname());
	
		// Each uploaded image becomes images[k] = "small|big|width|height"; for example, the first
		// becomes images[0].
		if( mUpPics != null && mUpPics.size() > 0 )
		{
			int k = 0;
			for( UpImages t : mUpPics )
			{
				String temp = t.getimgurl() + "|" + t.getimgurlbig() + "|" + t.getwidth() + "|" + t.getheight();
				params.put("images["+k+"]", temp);

				k++;
			}
		}
		
		// The response is parsed as a list of GongGao; the success callback uses only the first
		// item.
		getDataFromServer(new HttpRequest(176, path, params) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {

				return new MResult<GongGao>(jo) {
					@Override
					public GongGao parse(JSONObject jo) throws DataParseException {
						return new GongGao(jo);
					}
				};
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		switch (request.getId())
		{
			case 176:
			{
				// After the post succeeds, the notice is announced in the group chat, attached to
				// the result intent and confirmed with the timed dialog.
				MResult<GongGao> _result = (MResult<GongGao>) result;
				repliesinfo = _result.getObjects().get(0);
				
				sendText_GongGao(repliesinfo);
				
				mIntent.putExtra("retGongGao", repliesinfo);
				
				success_dialog("发布成功");
				
				break;
			}
			
			case 9:
			{
				// Each upload result is appended to mUpPics; while more than one path remains the
				// first path is dropped and send() runs again, and with one left sendgonggao posts
				// the notice.
				MResult<UpImages> _result = (MResult<UpImages>) result;
				UpImages up = _result.getObjects().get(0);
				
				if( mUpPics == null )
				{
					mUpPics = new ArrayList<UpImages>();
				}
				
				
				mUpPics.add(up);
				
				if( mPics.size() > 1 )
				{
					mPics.remove(0);
					send();
				}
				else
				{
					sendgonggao();
				}
				
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{
		switch (request.getId())
		{
			case 176:
			{
				// Failures for both request ids only toast the server message; no state is rolled
				// back.
				ToastUtil.showToast(mappContext, result.getMsg());
				break;
			}
			
			case 9:
			{
				ToastUtil.showToast(mappContext, result.getMsg());
				break;
			}
			
			default:
				break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {

			// Both request ids show a progress dialog before the response and close it afterwards
			// in callAfterDataBack.
			case 176:
				showProgressDialog("请稍后");
				
				break;
			case 9:
				showProgressDialog("正在上传...");

				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {

			case 176:
				cancelProgressDialog();
				break;
			case 9:
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}
	
	private String getExtraGongGao( GongGao gonggao )
	{
		// Builds the JSON extra for the group message; category is "1" and notice_id is the server
		// id as a string.
		JSONObject mres = new JSONObject();
		try
		{
			mres.put("category", "1");

			mres.put("notice_id", String.valueOf(gonggao.getid()));

			mres.put("workgroup_id", workgroup_id);
			
			mres.put("create_uid", gonggao.getcreate_uid());
			mres.put("title", gonggao.gettitle());
			mres.put("content", gonggao.getcontent());
			mres.put("create_nickname", gonggao.getcreate_nickname());
			mres.put("create_time", gonggao.getcreate_time());
		}
		catch (JSONException e)
		{
			// A JSONException is only logged, so the message may carry a partly filled object.
			e.printStackTrace();
		}
		
		return mres.toString();
	}
	
	private void sendText_GongGao( GongGao gonggao )
	{
		final String EXTRA =  getExtraGongGao( gonggao );
		// The visible message text is the notice label resource wrapped in square brackets; the
		// details travel in the JSON extra.
		final String QmessageC = "[" + mContext.getResources().getString(R.string.string_gonggao)+ "]";
	
		String content = QmessageC;
	
		ExMessageContent textMessage = ExMessageContent.obtain(content,EXTRA);

	    // Sent as a group message whose target id is workgroup_id.
	    RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, workgroup_id, textMessage, null, null, null, null);
	}

	private void success_dialog(String info)
	{
		// Outside touches cannot close it; it closes through back or after the 2.5 s timer.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);

		// show() comes before setContentView on the window, because AlertDialog installs its own
		// content when it is first shown.
		dlg.show();

		Window window = dlg.getWindow();

		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);

		TextView title = (TextView)window.findViewById(R.id.title);
		title.setText(info);
		
		// After 2500 ms runnable2 closes the dialog and moves on; onDestroy removes it if the
		// activity goes away first.
		mHandler = new Handler();
		mHandler.postDelayed(runnable2, 2500);

	}

	private Runnable runnable2 = new Runnable()
	{
		public void run()
		{
			// dlg may already be null if back closed it first.
			if( dlg != null )
			{
				dlg.dismiss();
				dlg = null;
			}
			
			// Returns mIntent with "retGongGao", then opens the detail page by the server id
			// before finishing.
			setResult(RESULT_OK, mIntent);
			
			Intent intent = new Intent(mContext, GongGaoInfoActivity.class);
			intent.putExtra("id", repliesinfo.getid());
			intent.putExtra("groupid", repliesinfo.getworkgroup_id());
			startActivity(intent);

			finish();
			
			rightInLeftOut();
		}
	};
	
	private int scrollStartTouchX = 0;
	private int scrollStartTouchY = 0;
	private boolean isEventMove = false;
	
	/**
	 * Focuses the body field, puts the cursor at its end and opens the keyboard; called for taps
	 * on the scroll area.
	 */
	private void doWithScrollViewClick()
	{
		contentedit.requestFocus();
		contentedit.setSelection(contentedit.getText().length());
		mInputMethodManager.showSoftInput(contentedit, 0);
	}
}
