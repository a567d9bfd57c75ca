/*
 * Builds and sends an approval request of one of six kinds, chosen by the "approve_type" extra.
 * Every kind collects approvers and cc users. Each kind then adds its own fields: a title and free
 * text for NORMAL, a time range and extra fields for QINGJIA, GONGCHU and CHUCHAI, or up to five
 * detail blocks for BAOXIAO and CAIGOU, plus pictures and one attached file. On send, the input is
 * checked, packed into a NewWorkParam and a WorkSendingInfo, saved locally, queued with
 * DingBackgroundNetter and announced through a local broadcast, and then the screen closes. An
 * unsent draft is written to preferences in onDestroy and read back in onCreate, under keys that
 * embed the kind and the block index. For the detail kinds, bx_deal_index is shared state: it
 * names the block that the next picture, file or voice result goes to, and it must be set before
 * those results arrive.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirobex.photo.PhotosActivity;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import io.rong.imkit.model.FileInfo;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ApproveAvatarAdapter;
import org.lanvavo.dingwork.adapter.AvatarAddAdapter;
import org.lanvavo.dingwork.adapter.PictureAdapter2;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.db.ChangUserDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.dialog.DxTextDialog;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.BaoXiao;
import org.lanvavo.dingwork.entity.CaiGou;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.rongIM.utils.FileUtils;
import org.lanvavo.dingwork.speechutil.JsonParser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.view.DDPopupMenu;
import org.lanvavo.dingwork.view.DateTimePickDialogUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * A single onClick handles every click by view id, including controls inside detail blocks
 * inflated at run time. Those controls carry their block index, or their block view, in the view
 * tag, so the handler can find which block was touched.
 */
public class SendApproveActivity extends BaseActivity implements OnClickListener{

	private Button back, right;
	private ImageButton voicebtn, filebtn;
	private TextView title;
	private View bottomview;
	private RecyclerView picRecyclerView, userrecyclerview, cc_recyclerview;
	/**
	 * mAdapter serves the single picture grid of the non-detail kinds. mAdapter_1 to mAdapter_5
	 * serve detail blocks 0 to 4. Each is created lazily on the first picture of its block and is
	 * moved to a lower slot by shiftDetails when an earlier block is deleted.
	 */
	private PictureAdapter2 mAdapter, mAdapter_1, mAdapter_2, mAdapter_3, mAdapter_4, mAdapter_5;
	private ArrayList<SimpleUser>  userList = null;
	/**
	 * Local paths of pictures for the non-detail kinds, in the order they were added. It stays
	 * null until the first picture and is handed by reference to mAdapter, so adds and removes
	 * here are what the grid shows.
	 */
	private ArrayList<String> mPics;
	/**
	 * Picture lists for detail blocks 0 to 4. The slot number must equal the block's index in
	 * bx_views, because saving, sending and the picture listeners all pick the list by that index.
	 */
	private ArrayList<String> mPics_1, mPics_2, mPics_3, mPics_4, mPics_5;
	private ApproveAvatarAdapter muserAdapter;
	
	private static final String IMAGE_TYPE = ".jpg";

	/**
	 * Kept across onSaveInstanceState so that a camera result arriving after the activity is
	 * recreated still finds the photo. camera() falls back to a stored preference when this is
	 * empty.
	 */
	private String imagePathByCamera;
	/**
	 * Path of the last picture added: the original path when the user chose to send originals,
	 * otherwise the scaled copy from ImageUtils.
	 */
	private String tempPath;

	/**
	 * entry and workgroup_id come from the intent. send() replaces an empty entry with "3" and an
	 * empty workgroup_id with "0".
	 */
	private String workgroup_id, workgroup_name, entry,contentstr,titlestr;
	/**
	 * When fromuser or fromgroup is set, onCreate does not load the stored approvers and cc users.
	 * A "user" extra has already seeded userList in that case.
	 */
	private boolean fromgroup = false, fromuser = false, isEventMove = false;
	private DDPopupMenu mPopupMenu;
	private Group groupinfo;
	private TextView report_num, title_num, content_num;
	private ImageView addpicimg, helpimg, add_mx;
	private LinearLayout allinfolay;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. That method also
	 * handles the literal codes 1 and 2 for album and camera results.
	 */
	private final int PIC_SEL_REQUEST_CODE = 100;
	private final int GROUP_USER_RESULT = 10;
	private final int APPROVE_USER_RESULT = 11;
	private final int CC_RESULT = 12;
	private final int GROUP_CC_RESULT = 13;
	private final int FILE_ADD_RESULT = 20;
	private int scrollStartTouchX = 0;
	private int scrollStartTouchY = 0;

	private EditText titleedit, contentedit;
	/**
	 * The approver row shows its add image only while fewer than this many approvers are chosen.
	 * For example, with 3 approvers the add image is shown and with 4 it is hidden.
	 */
	private int maxshownum = 4;
	/**
	 * Set per kind in setListener: 8 for the single grid, 4 for the detail kinds. For the detail
	 * kinds it caps each block separately, not the whole form.
	 */
	private int imgmaxnum = 8;
	
	/**
	 * Forwarded into the request only when chat_type is greater than 0.
	 */
	private String chat_targetId;
	private int chat_type;
	
	
    private ScrollView scrollView;
	
	private ImageView file_type_img;
	private TextView file_name_tx, file_size_tx;
	private ImageView file_delete;
	private View file_lay;
	private String file_path;
	
	/**
	 * File path per detail block, keyed by block index, with at most one file per block.
	 * shiftDetails renumbers the keys when a block is deleted, so key k always belongs to bx_views
	 * index k.
	 */
	private HashMap<Integer, String> bx_file_paths;
	/**
	 * Detail block views in display order; the list index is the block number used in tags,
	 * preference keys and the picture slots. It never holds more than five blocks, because add_mx
	 * is hidden once five exist.
	 */
	private List<View> bx_views;
	/**
	 * Amount fields of the BAOXIAO blocks, kept parallel to bx_views. The totals, the draft saving
	 * and the restore all reach the amount through this list rather than through the block view.
	 */
	private List<EditText> bx_money_editviews;
	/**
	 * Reset to 0 by the send button and advanced by each upload result (request id 9). It is
	 * compared with mPics.size() to decide whether more uploads remain.
	 */
	private int sendindex;
	/**
	 * Results of the picture uploads, collected in order. sendapprove turns each one into an
	 * images[n] form field.
	 */
	private ArrayList<UpImages> mUpPics;
	private AvatarAddAdapter mccadapter;
	private ArrayList<SimpleUser> ccuserList;
	private TextView zjtxt;
	private View devideview,total_lay;
	
	private EditText qj_day_edit, gongchu_pos_edit, chuchai_pos_edit, chuchai_ys_edit, chuchai_ry_edit;
	private TextView qj_type_txt, qj_time_txt, gongchu_time_txt, chuchai_time_txt;
	private Calendar startcalendar, endcalendar;
	private View qj_type_lay, qj_time_lay, qj_day_lay, gongchu_time_lay, gongchu_pos_lay,
			chuchai_time_lay, chuchai_pos_lay, chuchai_ys_lay, chuchai_ry_lay;
	/**
	 * Comma-joined approver ids, or descriptors for users with no account, built in send() and
	 * passed to save_work_chang_db. ccapproveuid is the same for cc users.
	 */
	private String approveuid, ccapproveuid;
	private int approveId;
	
	private View titleinputlay, normal_input_lay;
	
	/**
	 * Values of the "approve_type" extra. They are also written into NewWorkParam and into the
	 * ChangUserDBClient keys, so approvers and cc users are stored separately for each kind.
	 */
	public static final int NORMAL_APPROVE_TYPE = 0;
	public static final int QINGJIA_APPROVE_TYPE = 1;
	public static final int BAOXIAO_APPROVE_TYPE = 2;
	public static final int GONGCHU_APPROVE_TYPE = 3;
	public static final int CAIGOU_APPROVE_TYPE = 4;
	public static final int CHUCHAI_APPROVE_TYPE = 5;
	private int approve_type;
	
    private AlertDialog dlg;
    /**
     * Set only after send() has queued the request. onDestroy uses it to choose between saving the
     * draft and deleting it.
     */
    private boolean bhas_send;
    /**
     * One picker instance serves both the start and the end time; each show reconfigures it with
     * setInittime.
     */
    private DateTimePickDialogUtil mdatetimePickDialog;
	
	

	/**
	 * Relies on super.onCreate having filled approve_type and the view fields, because the
	 * branches below read them right away. It builds the form for the kind, then restores state
	 * from the saved Bundle after recreation, or from the preference draft on a fresh start. The
	 * text watchers and the two user rows are wired last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, since the view fields read just below must
		// resolve against it.
		setContentView(R.layout.activity_approve);
		super.onCreate(savedInstanceState);
		// When checkLoginStatus returns true nothing else is set up, and the activity keeps only
		// its layout.
		if (checkLoginStatus()) {
			return;
		}
		// QINGJIA inserts its own form at child position 6 of allinfolay and hides the title
		// input; send() uses the chosen type as the title.
		if(approve_type == QINGJIA_APPROVE_TYPE){
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			View view = layoutInflater.inflate(R.layout.approve_qingjia,null);
			
			qj_type_lay = view.findViewById(R.id.qj_type_lay);
			qj_time_lay = view.findViewById(R.id.qj_time_lay);
			qj_day_lay = view.findViewById(R.id.qj_day_lay);
			qj_type_txt = (TextView) view.findViewById(R.id.qj_type_txt);
			qj_time_txt = (TextView) view.findViewById(R.id.qj_time_txt);
			qj_day_edit = (EditText)view.findViewById(R.id.qj_day_edit);
			
			allinfolay.addView(view, 6);
			
			// The day count shares the two-decimal limit of ccys_watcher. For example, typing
			// "1.255" is trimmed back to "1.25".
			qj_day_edit.addTextChangedListener(ccys_watcher);
			
			qj_type_lay.setOnClickListener(this);
			qj_time_lay.setOnClickListener(this);
			qj_day_lay.setOnClickListener(this);
			
			titleinputlay.setVisibility(View.GONE);
		}else if(approve_type == CHUCHAI_APPROVE_TYPE){
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			View view = layoutInflater.inflate(R.layout.approve_chuchai,null);
			
			chuchai_time_lay = view.findViewById(R.id.chuchai_time_lay);
			chuchai_pos_lay = view.findViewById(R.id.chuchai_pos_lay);
			chuchai_ys_lay = view.findViewById(R.id.chuchai_ys_lay);
			chuchai_ry_lay = view.findViewById(R.id.chuchai_ry_lay);
			
			chuchai_time_txt = (TextView) view.findViewById(R.id.chuchai_time_txt);
			chuchai_pos_edit = (EditText)view.findViewById(R.id.chuchai_pos_edit);
			chuchai_ys_edit = (EditText)view.findViewById(R.id.chuchai_ys_edit);
			chuchai_ry_edit = (EditText)view.findViewById(R.id.chuchai_ry_edit);
			
			allinfolay.addView(view, 6);
			
			chuchai_time_lay.setOnClickListener(this);
			chuchai_pos_lay.setOnClickListener(this);
			chuchai_ys_lay.setOnClickListener(this);
			chuchai_ry_lay.setOnClickListener(this);
			
			chuchai_ys_edit.addTextChangedListener(ccys_watcher);
			
			titleinputlay.setVisibility(View.GONE);
		}else if(approve_type == GONGCHU_APPROVE_TYPE){
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			View view = layoutInflater.inflate(R.layout.approve_gongchu,null);
			
			gongchu_time_lay = view.findViewById(R.id.gongchu_time_lay);
			gongchu_pos_lay = view.findViewById(R.id.gongchu_pos_lay);
		
			gongchu_time_txt = (TextView) view.findViewById(R.id.gongchu_time_txt);
			gongchu_pos_edit = (EditText)view.findViewById(R.id.gongchu_pos_edit);
			
			allinfolay.addView(view, 6);
			
			gongchu_time_lay.setOnClickListener(this);
			gongchu_pos_lay.setOnClickListener(this);
			
			titleinputlay.setVisibility(View.GONE);
		}else if(approve_type == BAOXIAO_APPROVE_TYPE){
			addBaoxiaoView();
			
			normal_input_lay.setVisibility(View.GONE);
			bottomview.setVisibility(View.GONE);
			total_lay.setVisibility(View.VISIBLE);
			
			scrollView.setBackgroundColor(0xffebebeb);
		}else if(approve_type == CAIGOU_APPROVE_TYPE){
			addCaiGouView();
			
			normal_input_lay.setVisibility(View.GONE);
			bottomview.setVisibility(View.GONE);
			total_lay.setVisibility(View.VISIBLE);
			
			add_mx.setImageResource(R.drawable.add_caigou_btn);
			
			scrollView.setBackgroundColor(0xffebebeb);
		}
		
		// Prepares iatDialog, which the voice buttons and the permission callback show.
		initRecognizer();
		
		// After recreation, state comes from the Bundle only; the preference draft is not read, so
		// it cannot override what the user typed since.
		if(savedInstanceState != null){
			imagePathByCamera =  savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			titlestr = savedInstanceState.getString("titlestr");
			contentstr = savedInstanceState.getString("contentstr");
			
			log_w("onCreate  imagePathByCamera = " + imagePathByCamera);
			
			if(!isNull(titlestr)){
				titleedit.setText(titlestr);
				titleedit.requestFocus();
	            titleedit.setSelection(titleedit.length());
			}
			
			// Content focus is requested last when present, so it wins over the title focus above.
			if(!isNull(contentstr)){
				contentedit.setText(contentstr);
				contentedit.requestFocus();
				contentedit.setSelection(contentedit.length());
			}else{
				titleedit.requestFocus();
			}
			
			mPics = savedInstanceState.getStringArrayList("mPics");
			if (mPics != null && mPics.size() > 0) {
				// With mAdapter still null, fill_piclist builds the adapter around mPics; the
				// index argument matters only once an adapter exists.
				fill_piclist(true, mPics.size() - 1);
			}
			
			// These may come back null, because onSaveInstanceState stores a list only when it is
			// non-empty.
			userList = savedInstanceState.getParcelableArrayList("userList");
			ccuserList = savedInstanceState.getParcelableArrayList("ccuserList");
			
			String sessionId = savedInstanceState.getString("sessionID");
			if(!isNull(sessionId)){
				// Restores the HTTP session cookie saved with the state, so requests after
				// recreation keep the same session.
				HttpUtil.cookie = sessionId;
			}
		}else{
			// On a fresh start the approvers and cc users are loaded under keys built from the
			// kind. For example, type 2 reads "approve_user_2_u" and "approve_user_2_c".
			String uid = getCurrentUser().getId();
			ChangUserDBClient userdb = ChangUserDBClient.get(mappContext, uid);
			if(!fromuser && !fromgroup){
				userList = userdb.select_some_user(uid,
						"approve_user_" + approve_type + "_u");
				ccuserList = userdb.select_some_user(uid,
						"approve_user_" + approve_type + "_c");
			}
			// NORMAL restores its title, content, file and pictures from the "lastsendapprove_"
			// keys that onDestroy wrote.
			if(approve_type == NORMAL_APPROVE_TYPE){
				String lastsendapprove_txt = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_txt");
				if(!isNull(lastsendapprove_txt)){
					contentedit.setText(lastsendapprove_txt);
					contentedit.setSelection(lastsendapprove_txt.length());
				}
				
				String lastsendapprove_title = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_title");
				if(!isNull(lastsendapprove_title)){
					titleedit.setText(lastsendapprove_title);
					titleedit.setSelection(lastsendapprove_title.length());
				}
				
				String lastsendapprove_file_path = PreferenceUtil.getString2(getApplicationContext(), "lastsendapprove_file_path");
				if(!isNull(lastsendapprove_file_path)){
					file_path = lastsendapprove_file_path;
					setFileInfo(file_path,file_lay,file_type_img,file_name_tx, file_size_tx);
				}
				
				// Pictures are stored as a Set, which keeps no order, so restored pictures can
				// appear in a different order from when they were added.
				Set<String> lastsendapprove_pics = PreferenceUtil.getStringSet2(mappContext, "lastsendapprove_pics");
				if(lastsendapprove_pics != null && lastsendapprove_pics.size() > 0){
					if(mPics == null){
						mPics = new ArrayList<String>();
					}
					mPics.addAll(lastsendapprove_pics);
					fill_piclist(true, mPics.size() - 1);
				}
			}else if(approve_type == QINGJIA_APPROVE_TYPE){
				String cont = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_qj_txt");
				if(!isNull(cont)){
					contentedit.setText(cont);
					contentedit.setSelection(cont.length());
				}
				
				String type = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_qj_type");
				if(!isNull(type)){
					qj_type_txt.setText(type);
				}
				
				String day = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_qj_day");
				if(!isNull(day)){
					qj_day_edit.setText(day);
					qj_day_edit.setSelection(day.length());
				}
				
				// Both times must be positive to be restored. Otherwise the calendars stay null
				// and send() asks for the time again.
				long start = PreferenceUtil.getLong2(getApplicationContext(),"lastsendapprove_qj_start");
				long end = PreferenceUtil.getLong2(getApplicationContext(),"lastsendapprove_qj_end");
				if(start > 0 && end > 0){
					startcalendar = Calendar.getInstance();
					startcalendar.setTimeInMillis(start);
					
					endcalendar = Calendar.getInstance();
					endcalendar.setTimeInMillis(end);
					
					setTimeInfo();
				}
				
				String lastsendapprove_file_path = PreferenceUtil.getString2(getApplicationContext(), "lastsendapprove_qj_file_path");
				if(!isNull(lastsendapprove_file_path)){
					file_path = lastsendapprove_file_path;
					setFileInfo(file_path,file_lay,file_type_img,file_name_tx, file_size_tx);
				}
				
				Set<String> lastsendapprove_pics = PreferenceUtil.getStringSet2(mappContext, "lastsendapprove_qj_pics");
				if(lastsendapprove_pics != null && lastsendapprove_pics.size() > 0){
					if(mPics == null){
						mPics = new ArrayList<String>();
					}
					mPics.addAll(lastsendapprove_pics);
					fill_piclist(true, mPics.size() - 1);
				}
				
			}else if(approve_type == GONGCHU_APPROVE_TYPE){
				String cont = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_gc_txt");
				if(!isNull(cont)){
					contentedit.setText(cont);
					contentedit.setSelection(cont.length());
				}
				
				String type = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_gc_pos");
				if(!isNull(type)){
					gongchu_pos_edit.setText(type);
					gongchu_pos_edit.setSelection(type.length());
				}
				
				long start = PreferenceUtil.getLong2(getApplicationContext(),"lastsendapprove_gc_start");
				long end = PreferenceUtil.getLong2(getApplicationContext(),"lastsendapprove_gc_end");
				if(start > 0 && end > 0){
					startcalendar = Calendar.getInstance();
					startcalendar.setTimeInMillis(start);
					
					endcalendar = Calendar.getInstance();
					endcalendar.setTimeInMillis(end);
					
					setTimeInfo();
				}
				
				String lastsendapprove_file_path = PreferenceUtil.getString2(getApplicationContext(), "lastsendapprove_gc_file_path");
				if(!isNull(lastsendapprove_file_path)){
					file_path = lastsendapprove_file_path;
					setFileInfo(file_path,file_lay,file_type_img,file_name_tx, file_size_tx);
				}
				
				Set<String> lastsendapprove_pics = PreferenceUtil.getStringSet2(mappContext, "lastsendapprove_gc_pics");
				if(lastsendapprove_pics != null && lastsendapprove_pics.size() > 0){
					if(mPics == null){
						mPics = new ArrayList<String>();
					}
					mPics.addAll(lastsendapprove_pics);
					fill_piclist(true, mPics.size() - 1);
				}
				
			}else if(approve_type == CHUCHAI_APPROVE_TYPE){
				String cont = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_cc_txt");
				if(!isNull(cont)){
					contentedit.setText(cont);
					contentedit.setSelection(cont.length());
				}
				
				String pos = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_cc_pos");
				if(!isNull(pos)){
					chuchai_pos_edit.setText(pos);
					chuchai_pos_edit.setSelection(pos.length());
				}
				
				String ys = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_cc_ys");
				if(!isNull(ys)){
					// A stored budget longer than 8 characters is dropped rather than restored.
					if(ys.length() <= 8){
						chuchai_ys_edit.setText(ys);
						chuchai_ys_edit.setSelection(ys.length());
					}
				}
				
				String ry = PreferenceUtil.getString2(getApplicationContext(),"lastsendapprove_cc_ry");
				if(!isNull(ry)){
					chuchai_ry_edit.setText(ry);
					chuchai_ry_edit.setSelection(ry.length());
				}
				
				long start = PreferenceUtil.getLong2(getApplicationContext(),"lastsendapprove_cc_start");
				long end = PreferenceUtil.getLong2(getApplicationContext(),"lastsendapprove_cc_end");
				if(start > 0 && end > 0){
					startcalendar = Calendar.getInstance();
					startcalendar.setTimeInMillis(start);
					
					endcalendar = Calendar.getInstance();
					endcalendar.setTimeInMillis(end);
					
					setTimeInfo();
				}
				
				String lastsendapprove_file_path = PreferenceUtil.getString2(getApplicationContext(), "lastsendapprove_cc_file_path");
				if(!isNull(lastsendapprove_file_path)){
					file_path = lastsendapprove_file_path;
					setFileInfo(file_path,file_lay,file_type_img,file_name_tx, file_size_tx);
				}
				
				Set<String> lastsendapprove_pics = PreferenceUtil.getStringSet2(mappContext, "lastsendapprove_cc_pics");
				if(lastsendapprove_pics != null && lastsendapprove_pics.size() > 0){
					if(mPics == null){
						mPics = new ArrayList<String>();
					}
					mPics.addAll(lastsendapprove_pics);
					fill_piclist(true, mPics.size() - 1);
				}
			}else if(approve_type == BAOXIAO_APPROVE_TYPE){
				// Block 0 was created above, so its data goes straight in. Blocks 1 to 4 are
				// recreated only when their saved view flag is true. onDestroy writes those flags
				// for indexes 0 to n-1 without gaps, so each new block's index equals i.
				setBaoxiaoView(0);
				for(int i = 1; i < 5; i++){
					String key = "lastsendapprove_bx_view_" + i;
					boolean bshow = PreferenceUtil.getBoolean2(mappContext, key);
					if(bshow){
						addBaoxiaoView();
						setBaoxiaoView(i);
					}
				}
				// Recomputes zjtxt from the restored amounts, so the total matches even if no
				// watcher has run yet.
				cal_bx_total_money();
			}else if(approve_type == CAIGOU_APPROVE_TYPE){
				setCaiGouView(0);
				for(int i = 1; i < 5; i++){
					String key = "lastsendapprove_cg_view_" + i;
					boolean bshow = PreferenceUtil.getBoolean2(mappContext, key);
					if(bshow){
						addCaiGouView();
						setCaiGouView(i);
					}
				}
				// CAIGOU restores each block's line money text as saved, and the total is summed
				// from those texts.
				cal_cg_zj_money();
			}
		}
		
		// The watchers are added after the text is restored, so the character counters start
		// updating on the first edit.
		titleedit.addTextChangedListener(title_watcher);
		contentedit.addTextChangedListener(content_watcher);
		
		setUserRecyclerView();
		setccgridview();
	}
	
	/**
	 * Saves what recreation needs: camera and temp paths, the current title and content, the
	 * non-empty approver, cc and picture lists, and the session cookie. Detail blocks and typed
	 * per-kind fields are not stored here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log_w("onSaveInstanceState  imagePathByCamera = " + imagePathByCamera);
		if(!isNull(imagePathByCamera)) {
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if(!isNull(tempPath)) {
			outState.putString("tempPath", tempPath);
		}
		
		titlestr = titleedit.getText().toString();
		contentstr = contentedit.getText().toString();
		
		outState.putString("titlestr", titlestr);
		outState.putString("contentstr", contentstr);
		
		if(userList != null && userList.size() > 0){
			outState.putParcelableArrayList("userList",userList);
		}
		if(ccuserList != null && ccuserList.size() > 0){
			outState.putParcelableArrayList("ccuserList",ccuserList);
		}
		if(mPics != null && mPics.size() > 0){
			outState.putStringArrayList("mPics", mPics);
		}
		String sessionId = HttpUtil.cookie;
		outState.putString("sessionID", sessionId);
		
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Inflates one BAOXIAO block, registers it in both parallel lists and numbers it. The title
	 * shows the 1-based count; the picture, file and voice controls are tagged with the 0-based
	 * index; the delete control is tagged with the block view itself.
	 */
	private void addBaoxiaoView() {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.approve_baoxiao,null);
		 
		EditText bx_money_edit = (EditText)view.findViewById(R.id.bx_money_edit);
		bx_money_edit.addTextChangedListener(bx_watcher);
		
		if(bx_views == null){
			bx_views = new ArrayList<View>();
		}
		
		if(bx_money_editviews == null){
			bx_money_editviews = new ArrayList<EditText>();
		}
		
		bx_views.add(view);
		bx_money_editviews.add(bx_money_edit);
		
		TextView bx_title = (TextView)view.findViewById(R.id.bx_title);
		int size = bx_views.size();
		
		// The title number equals the new list size, so the third block added reads as block 3.
		bx_title.setText("报销明细- " + size);
		ImageView bx_addpicimg = (ImageView)view.findViewById(R.id.bx_addpicimg);
		ImageButton bx_addFile = (ImageButton)view.findViewById(R.id.bx_addFile);
		ImageButton bx_voicebtn = (ImageButton)view.findViewById(R.id.bx_voicebtn);
		View bx_delete = view.findViewById(R.id.bx_delete);
		bx_delete.setTag(view);
		// The delete control appears only from the second block on, so the first block can never
		// be removed.
		if(bx_views.size() > 1){
			bx_delete.setVisibility(View.VISIBLE);
		}
		
		bx_addpicimg.setOnClickListener(this);
		bx_addFile.setOnClickListener(this);
		bx_voicebtn.setOnClickListener(this);
		bx_delete.setOnClickListener(this);
		
		// This 0-based tag is read by onClick to set bx_deal_index. For example, the second
		// block's controls carry 1.
		bx_addpicimg.setTag(size - 1);
		bx_addFile.setTag(size - 1);
		bx_voicebtn.setTag(size - 1);
		
		// Blocks go after the fixed rows: the first block (size 1) lands at child 6, the second at
		// child 7, and so on.
		int index = bx_views.size() + 5;
		allinfolay.addView(view, index);
		
		// Hides the add button once five blocks exist, which caps bx_views and the five picture
		// slots.
		if(bx_views.size() >= 5){
			add_mx.setVisibility(View.GONE);
		}else{
			add_mx.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Removes a BAOXIAO block from the screen and renumbers the blocks after it. It then moves
	 * their tags, pictures, adapters and files down one slot, drops the block from both lists and
	 * refreshes the total.
	 */
	private void deleteBaoxiaoView(View view) {
		allinfolay.removeView(view);
		
		boolean bfind = false;
		int index = 0;
		// index counts positions including the removed block, so a later block at old position k
		// gets title number k, which is its new 1-based number. For example, deleting block 2 of 3
		// retitles the old third block as "- 2".
		for(View v : bx_views){
			if(v.equals(view)){
				bfind = true;
			}else{
				if(bfind){
					TextView bx_title = (TextView)v.findViewById(R.id.bx_title);
					bx_title.setText("报销明细- " + index);
				}
			}
			index++;
		}
		// Must run before the block leaves bx_views: shiftDetails needs its old index and the old
		// list size.
		shiftDetails(bx_views.indexOf(view));
		
		// The amount field is looked up on the removed view so that the same object can be taken
		// out of the parallel list.
		EditText bx_money_edit = (EditText)view.findViewById(R.id.bx_money_edit);
		bx_views.remove(view);
		
		bx_money_editviews.remove(bx_money_edit);
		
		cal_bx_total_money();
		
		if(bx_views.size() >= 5){
			add_mx.setVisibility(View.GONE);
		}else{
			add_mx.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes a CAIGOU block the same way as deleteBaoxiaoView. There is no amount list to update;
	 * the total is recomputed from the remaining line money texts.
	 */
	private void deleteCaogouView(View view) {
		allinfolay.removeView(view);
		
		boolean bfind = false;
		int index = 0;
		for(View v : bx_views){
			if(v.equals(view)){
				bfind = true;
			}else{
				if(bfind){
					TextView bx_title = (TextView)v.findViewById(R.id.bx_title);
					bx_title.setText("采购明细- " + index);
				}
			}
			index++;
		}
		// Called while the view is still in bx_views, as shiftDetails requires.
		shiftDetails(bx_views.indexOf(view));
		
		bx_views.remove(view);
		
		cal_cg_zj_money();
		
		if(bx_views.size() >= 5){
			add_mx.setVisibility(View.GONE);
		}else{
			add_mx.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Called while the removed block is still in bx_views. Moves the tags, pictures, adapters and
	 * files of the blocks after it down by one position.
	 */
	private void shiftDetails(int removed) {
		// These are the ids whose tag holds a block index. A block type that lacks an id returns
		// null and is skipped; for example, BAOXIAO blocks have no cg_dj_edit.
		int[] ids = {R.id.bx_addpicimg, R.id.bx_addFile, R.id.bx_voicebtn, R.id.cg_dj_edit, R.id.cg_num_edit, R.id.file_delete};
		// Only blocks after the removed one move: block k is retagged as k-1.
		for (int k = removed + 1; k < bx_views.size(); k++) {
			for (int id : ids) {
				View t = bx_views.get(k).findViewById(id);
				if (t != null) {
					t.setTag(k - 1);
				}
			}
		}
		// The five slots are copied into resizable lists, the removed slot is dropped and null is
		// appended to keep five. For example, removing slot 1 turns [p1,p2,p3,p4,p5] into
		// [p1,p3,p4,p5,null].
		List<ArrayList<String>> pics = new ArrayList<ArrayList<String>>(Arrays.asList(mPics_1, mPics_2, mPics_3, mPics_4, mPics_5));
		List<PictureAdapter2> adapters = new ArrayList<PictureAdapter2>(Arrays.asList(mAdapter_1, mAdapter_2, mAdapter_3, mAdapter_4, mAdapter_5));
		pics.remove(removed);
		pics.add(null);
		adapters.remove(removed);
		adapters.add(null);
		mPics_1 = pics.get(0); mPics_2 = pics.get(1); mPics_3 = pics.get(2); mPics_4 = pics.get(3); mPics_5 = pics.get(4);
		mAdapter_1 = adapters.get(0); mAdapter_2 = adapters.get(1); mAdapter_3 = adapters.get(2); mAdapter_4 = adapters.get(3); mAdapter_5 = adapters.get(4);
		// Each surviving adapter is given its new slot index and rebound, so its rows report the
		// block they now belong to.
		for (int k = 0; k < adapters.size(); k++) {
			if (adapters.get(k) != null) {
				adapters.get(k).setDeal_item_index(k);
				adapters.get(k).notifyDataSetChanged();
			}
		}
		// Files are re-keyed: keys below the removed index stay, keys above move down one, and the
		// removed key is dropped. For example, {0:a,1:b,2:c} with block 1 removed becomes
		// {0:a,1:c}.
		if (bx_file_paths != null) {
			HashMap<Integer, String> paths = new HashMap<Integer, String>();
			for (Integer key : bx_file_paths.keySet()) {
				if (key < removed) {
					paths.put(key, bx_file_paths.get(key));
				} else if (key > removed) {
					paths.put(key - 1, bx_file_paths.get(key));
				}
			}
			bx_file_paths = paths;
		}
	}

	/**
	 * Fills an existing BAOXIAO block from its "lastsendapprove_bx_*_<index>" draft keys, and does
	 * nothing when no block has that index.
	 */
	private void setBaoxiaoView(int index) {
		if(index >= bx_views.size()){
			return;
		}
		View view = bx_views.get(index);
		if(view != null){
			String key = "lastsendapprove_bx_type_" + index;
			String bx_type = PreferenceUtil.getString2(mappContext, key);
			if(!isNull(bx_type)){
				EditText bx_type_edit = (EditText)view.findViewById(R.id.bx_type_edit);
				bx_type_edit.setText(bx_type);
			}
			
			String key_3 = "lastsendapprove_bx_money_" + index;
			String bx_money_edit = PreferenceUtil.getString2(mappContext, key_3);
			if(!isNull(bx_money_edit)){
				// The amount goes through bx_money_editviews, which is parallel to bx_views, so
				// index selects the same block.
				bx_money_editviews.get(index).setText(bx_money_edit);
			}
			
			String key_2 = "lastsendapprove_bx_content_" + index;
			String bx_content = PreferenceUtil.getString2(mappContext, key_2);
			if(!isNull(bx_content)){
				EditText bx_edit = (EditText)view.findViewById(R.id.bx_edit);
				bx_edit.setText(bx_content);
			}
			
			
			String key_4 = "lastsendapprove_bx_file_" + index;
			String lastsendapprove_file_path = PreferenceUtil.getString2(mappContext, key_4);
			if(!isNull(lastsendapprove_file_path)){
				// setFileInfo and fill_piclist_bx both pick their target block by bx_deal_index,
				// so it is set to this block first.
				bx_deal_index = index;
				setFileInfo(lastsendapprove_file_path);
			}
			
			String key_5 = "lastsendapprove_bx_pics_" + index;
			Set<String> lastsendapprove_pics = PreferenceUtil.getStringSet2(mappContext, key_5);
			if(lastsendapprove_pics != null && lastsendapprove_pics.size() > 0){
				ArrayList<String> mlist = null;
				bx_deal_index = index;
				// Picks, and creates when needed, the picture slot whose number equals the block
				// index.
				if(bx_deal_index == 0){
					if(mPics_1 == null){
						mPics_1 = new ArrayList<String>();
					}
					
					mlist = mPics_1;
					
				}else if(bx_deal_index == 1){
					if(mPics_2 == null){
						mPics_2 = new ArrayList<String>();
					}
					mlist = mPics_2;
					
				}else if(bx_deal_index == 2){
					if(mPics_3 == null){
						mPics_3 = new ArrayList<String>();
					}
					mlist = mPics_3;
					
				}else if(bx_deal_index == 3){
					if(mPics_4 == null){
						mPics_4 = new ArrayList<String>();
					}
					mlist = mPics_4;
					
				}else if(bx_deal_index == 4){
					if(mPics_5 == null){
						mPics_5 = new ArrayList<String>();
					}
					mlist = mPics_5;
				}
				
				// Appends the restored paths and shows them. The first call for a slot creates its
				// adapter; later calls announce only the last position.
				mlist.addAll(lastsendapprove_pics);
				fill_piclist_bx(mlist, true, mlist.size() - 1);
			}
			
		}
	}
	
	/**
	 * Inflates one CAIGOU block. Price and quantity get cg_watcher and are tagged with the block
	 * index, because cal_cg_total_money reads the focused field's tag to find which block to
	 * recompute.
	 */
	private void addCaiGouView() {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.approve_caigou,null);
		
		EditText cg_dj_edit = (EditText)view.findViewById(R.id.cg_dj_edit);
		cg_dj_edit.addTextChangedListener(cg_watcher);
		
		EditText cg_num_edit = (EditText)view.findViewById(R.id.cg_num_edit);
		cg_num_edit.addTextChangedListener(cg_watcher);
		
		if(bx_views == null){
			bx_views = new ArrayList<View>();
		}
		
		bx_views.add(view);
		
		
		TextView bx_title = (TextView)view.findViewById(R.id.bx_title);
		int size = bx_views.size();
		
		bx_title.setText("采购明细- " + size);
		ImageView bx_addpicimg = (ImageView)view.findViewById(R.id.bx_addpicimg);
		ImageButton bx_addFile = (ImageButton)view.findViewById(R.id.bx_addFile);
		ImageButton bx_voicebtn = (ImageButton)view.findViewById(R.id.bx_voicebtn);
		// CAIGOU blocks use cg_delete, which onClick routes to deleteCaogouView.
		View bx_delete = view.findViewById(R.id.cg_delete);
		bx_delete.setTag(view);
		if(bx_views.size() > 1){
			bx_delete.setVisibility(View.VISIBLE);
		}
		
		bx_delete.setOnClickListener(this);
		bx_addpicimg.setOnClickListener(this);
		bx_addFile.setOnClickListener(this);
		bx_voicebtn.setOnClickListener(this);
		
		bx_addpicimg.setTag(size - 1);
		bx_addFile.setTag(size - 1);
		bx_voicebtn.setTag(size - 1);
		cg_dj_edit.setTag(size - 1);
		cg_num_edit.setTag(size - 1);
		
		// Same placement rule as BAOXIAO: block n (1-based) goes to child n+5.
		int index = bx_views.size() + 5;
		allinfolay.addView(view, index);
		
		if(bx_views.size() >= 5){
			add_mx.setVisibility(View.GONE);
		}else{
			add_mx.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Fills an existing CAIGOU block from its "lastsendapprove_cg_*_<index>" draft keys. This
	 * includes the computed line money text, so the total can be summed without multiplying again.
	 */
	private void setCaiGouView(int index) {
		if(index >= bx_views.size()){
			return;
		}
		View view = bx_views.get(index);
		if(view != null){
			String key = "lastsendapprove_cg_type_" + index;
			String bx_type = PreferenceUtil.getString2(mappContext, key);
			if(!isNull(bx_type)){
				EditText caigou_type_edit = (EditText)view.findViewById(R.id.cg_type_edit);
				caigou_type_edit.setText(bx_type);
			}
			
			String key_4 = "lastsendapprove_cg_gg_" + index;
			String bx_money_edit = PreferenceUtil.getString2(mappContext, key_4);
			if(!isNull(bx_money_edit)){
				EditText caigou_gg_edit = (EditText)view.findViewById(R.id.cg_gg_edit);
				caigou_gg_edit.setText(bx_money_edit);
			}
			
			String key_5 = "lastsendapprove_cg_dw_" + index;
			String bx_money_edit_2 = PreferenceUtil.getString2(mappContext, key_5);
			if(!isNull(bx_money_edit_2)){
				
				EditText caigou_dw_edit = (EditText)view.findViewById(R.id.cg_dw_edit);
				caigou_dw_edit.setText(bx_money_edit_2);
			}
			
			String key_6 = "lastsendapprove_cg_dj_" + index;
			String bx_money_edit_3 = PreferenceUtil.getString2(mappContext, key_6);
			if(!isNull(bx_money_edit_3)){
				EditText caigou_dj_edit = (EditText)view.findViewById(R.id.cg_dj_edit);
				caigou_dj_edit.setText(bx_money_edit_3);
			}
			
			String key_7 = "lastsendapprove_cg_num_" + index;
			String bx_money_edit_4 = PreferenceUtil.getString2(mappContext, key_7);
			if(!isNull(bx_money_edit_4)){
				EditText caigou_num_edit = (EditText)view.findViewById(R.id.cg_num_edit);
				caigou_num_edit.setText(bx_money_edit_4);
			}
			
			String key_8 = "lastsendapprove_cg_money_" + index;
			String bx_money_edit_5 = PreferenceUtil.getString2(mappContext, key_8);
			if(!isNull(bx_money_edit_5)){
				TextView caigou_money_edit = (TextView)view.findViewById(R.id.cg_money_txt);
				caigou_money_edit.setText(bx_money_edit_5);
			}
			
			String key_2 = "lastsendapprove_cg_content_" + index;
			String bx_content = PreferenceUtil.getString2(mappContext, key_2);
			if(!isNull(bx_content)){
				EditText bx_edit = (EditText)view.findViewById(R.id.bx_edit);
				bx_edit.setText(bx_content);
			}
			
			
			String key_9 = "lastsendapprove_cg_file_" + index;
			String lastsendapprove_file_path = PreferenceUtil.getString2(mappContext, key_9);
			if(!isNull(lastsendapprove_file_path)){
				// bx_deal_index is set before setFileInfo and fill_piclist_bx because both use it
				// to find the block.
				bx_deal_index = index;
				setFileInfo(lastsendapprove_file_path);
			}
			
			String key_10 = "lastsendapprove_cg_pics_" + index;
			Set<String> lastsendapprove_pics = PreferenceUtil.getStringSet2(mappContext, key_10);
			if(lastsendapprove_pics != null && lastsendapprove_pics.size() > 0){
				ArrayList<String> mlist = null;
				bx_deal_index = index;
				if(bx_deal_index == 0){
					if(mPics_1 == null){
						mPics_1 = new ArrayList<String>();
					}
					
					mlist = mPics_1;
					
				}else if(bx_deal_index == 1){
					if(mPics_2 == null){
						mPics_2 = new ArrayList<String>();
					}
					mlist = mPics_2;
					
				}else if(bx_deal_index == 2){
					if(mPics_3 == null){
						mPics_3 = new ArrayList<String>();
					}
					mlist = mPics_3;
					
				}else if(bx_deal_index == 3){
					if(mPics_4 == null){
						mPics_4 = new ArrayList<String>();
					}
					mlist = mPics_4;
					
				}else if(bx_deal_index == 4){
					if(mPics_5 == null){
						mPics_5 = new ArrayList<String>();
					}
					mlist = mPics_5;
				}
				
				mlist.addAll(lastsendapprove_pics);
				fill_piclist_bx(mlist, true, mlist.size() - 1);
			}
			
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * The menu key is not consumed.
	 */
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	/**
	 * Back first closes the popup menu when it is showing. If a dialog is held in dlg, back
	 * dismisses it, returns RESULT_OK with mIntent and finishes. Otherwise it returns false.
	 */
	@Override
	protected boolean onKeyBack() {
		if(mPopupMenu != null && mPopupMenu.isShowing()){
			mPopupMenu.dimiss();
			return true;
		}else
		if(dlg != null){
			dlg.dismiss();
			dlg = null;
			setResult(RESULT_OK, mIntent);
	    	finish();
	    	return true;
		}
		return false;
	}

	/**
	 * Created only in success_dialog; it stays null when no success dialog has been shown.
	 */
	private Handler mHandler;
	/**
	 * Cancels any pending auto-dismiss, then stores the approver and cc lists under the kind's
	 * keys. A list that is empty or null clears its key instead.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (mHandler != null && runnable2 != null) {
				mHandler.removeCallbacks(runnable2);
			}
		} catch (Exception e) {}
		String uid = getCurrentUser().getId();
		ChangUserDBClient userdb = ChangUserDBClient.get(mappContext, uid);
		if(userList != null && userList.size() > 0){
			userdb.insert_clear_some_user(userList, uid,
				"approve_user_" + approve_type + "_u");
		}else{
			userdb.clear_some_user(uid, "approve_user_" + approve_type + "_u");
		}
		if(ccuserList != null && ccuserList.size() > 0){
			userdb.insert_clear_some_user(ccuserList,uid,"approve_user_" + approve_type + "_c");
		}else{
			userdb.clear_some_user(uid,"approve_user_" + approve_type + "_c");
		}
		
		// Unsent: each field of this kind is written to its draft key, or the key is removed when
		// blank. The key names match what onCreate reads back.
		if(!bhas_send){
			if(approve_type == NORMAL_APPROVE_TYPE){
				String txt = contentedit.getText().toString();
				// NORMAL stores blank text as an empty string, while the other kinds remove the
				// key.
				if(txt != null && !txt.trim().isEmpty()){
					PreferenceUtil.putString2(getApplicationContext(), "lastsendapprove_txt", txt);
				}else{
					PreferenceUtil.putString2(getApplicationContext(), "lastsendapprove_txt", "");
				}
				String title = titleedit.getText().toString();
				if(title != null && !title.trim().isEmpty())
					PreferenceUtil.putString2(getApplicationContext(), "lastsendapprove_title",title);
				else
					PreferenceUtil.putString2(getApplicationContext(), "lastsendapprove_title","");
				
				if(isNull(file_path)){
					PreferenceUtil.removePreference(mappContext,"lastsendapprove_file_path");
				}else{
					PreferenceUtil.putString2(getApplicationContext(), "lastsendapprove_file_path",file_path);
				}
				if(mPics != null && mPics.size() > 0){
					Set<String> stringSet = new HashSet<String>();
					for(String path : mPics)
						stringSet.add(path);
					PreferenceUtil.putStringSet2(mappContext, "lastsendapprove_pics", stringSet);
				}else{
					PreferenceUtil.removePreference(mappContext,"lastsendapprove_pics");
				}
			}else if(approve_type == QINGJIA_APPROVE_TYPE){
				String type = qj_type_txt.getText().toString();
				if(type != null && !type.trim().isEmpty())
					PreferenceUtil.putString2(getApplicationContext(), "lastsendapprove_qj_type", type);
				else
					PreferenceUtil.removePreference(getApplicationContext(), "lastsendapprove_qj_type");
				
				// If either calendar is null, the stored times are left as they were.
				if(startcalendar == null || endcalendar == null){
					
				}else{
					long start = startcalendar.getTimeInMillis();
					long end = endcalendar.getTimeInMillis();
					if(start > 0 && end > 0){
						PreferenceUtil.putLong2(getApplicationContext(), "lastsendapprove_qj_start",start);
						PreferenceUtil.putLong2(getApplicationContext(), "lastsendapprove_qj_end", end);
					}else{
						PreferenceUtil.removePreference(getApplicationContext(), "lastsendapprove_qj_start");
						PreferenceUtil.removePreference(getApplicationContext(), "lastsendapprove_qj_end");
					}
				}
				
				String day = qj_day_edit.getText().toString();
				if(day != null && !day.trim().isEmpty())	
					PreferenceUtil.putString2(getApplicationContext(), "lastsendapprove_qj_day", day);
				else
					PreferenceUtil.removePreference(getApplicationContext(), "lastsendapprove_qj_day");
				
				String txt = contentedit.getText().toString();
				if(txt != null && !txt.trim().isEmpty()){
					PreferenceUtil.putString2(getApplicationContext(), "lastsendapprove_qj_txt", txt);
				}else{
					PreferenceUtil.removePreference(getApplicationContext(), "lastsendapprove_qj_txt");
				}
				
				
				if(isNull(file_path)){
					PreferenceUtil.removePreference(mappContext,"lastsendapprove_qj_file_path");
				}else{
					PreferenceUtil.putString2(getApplicationContext(), "lastsendapprove_qj_file_path",file_path);
				}
				if(mPics != null && mPics.size() > 0){
					Set<String> stringSet = new HashSet<String>();
					for(String path : mPics)
						stringSet.add(path);
					PreferenceUtil.putStringSet2(mappContext, "lastsendapprove_qj_pics", stringSet);
				}else{
					PreferenceUtil.removePreference(mappContext,"lastsendapprove_qj_pics");
				}
				
			}else if(approve_type == GONGCHU_APPROVE_TYPE){
				String type = gongchu_pos_edit.getText().toString();
				if(type != null && !type.trim().isEmpty())
					PreferenceUtil.putString2(mappContext, "lastsendapprove_gc_pos", type);
				else
					PreferenceUtil.removePreference(mappContext, "lastsendapprove_gc_pos");
				
				if(startcalendar == null || endcalendar == null){
					
				}else{
					long start = startcalendar.getTimeInMillis();
					long end = endcalendar.getTimeInMillis();
					if(start > 0 && end > 0){
						PreferenceUtil.putLong2(mappContext, "lastsendapprove_gc_start",start);
						PreferenceUtil.putLong2(mappContext, "lastsendapprove_gc_end", end);
					}else{
						PreferenceUtil.removePreference(mappContext, "lastsendapprove_gc_start");
						PreferenceUtil.removePreference(mappContext, "lastsendapprove_gc_end");
					}
				}
				
				String txt = contentedit.getText().toString();
				if(txt != null&& !txt.trim().isEmpty())
					PreferenceUtil.putString2(mappContext, "lastsendapprove_gc_txt", txt);
				else
					PreferenceUtil.removePreference(mappContext, "lastsendapprove_gc_txt");
				
				if(isNull(file_path)){
					PreferenceUtil.removePreference(mappContext,"lastsendapprove_gc_file_path");
				}else{
					PreferenceUtil.putString2(mappContext, "lastsendapprove_gc_file_path",file_path);
				}
				if(mPics != null && mPics.size() > 0){
					Set<String> stringSet = new HashSet<String>();
					for(String path : mPics)
						stringSet.add(path);
					PreferenceUtil.putStringSet2(mappContext, "lastsendapprove_gc_pics", stringSet);
				}else{
					PreferenceUtil.removePreference(mappContext,"lastsendapprove_gc_pics");
				}
				
			}else if(approve_type == CHUCHAI_APPROVE_TYPE){
				String type = chuchai_pos_edit.getText().toString();
				if(type != null && !type.trim().isEmpty())
					PreferenceUtil.putString2(mappContext, "lastsendapprove_cc_pos", type);
				else
					PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_pos");
				
				String ys = chuchai_ys_edit.getText().toString();
				if(ys != null && !ys.trim().isEmpty())
					PreferenceUtil.putString2(mappContext, "lastsendapprove_cc_ys", ys);
				else
					PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_ys");
				
				String ry = chuchai_ry_edit.getText().toString();
				if(ry != null && !ry.trim().isEmpty())
					PreferenceUtil.putString2(mappContext, "lastsendapprove_cc_ry", ry);
				else
					PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_ry");
				
				if(startcalendar == null || endcalendar == null){
					
				}else{
					long start = startcalendar.getTimeInMillis();
					long end = endcalendar.getTimeInMillis();
					if(start > 0 && end > 0){
						PreferenceUtil.putLong2(mappContext, "lastsendapprove_cc_start",start);
						PreferenceUtil.putLong2(mappContext, "lastsendapprove_cc_end", end);
					}else{
						PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_start");
						PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_end");
					}
				}
				
				String txt = contentedit.getText().toString();
				if(txt != null&& !txt.trim().isEmpty())
					PreferenceUtil.putString2(mappContext, "lastsendapprove_cc_txt", txt);
				else
					PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_txt");
				
				if(isNull(file_path)){
					PreferenceUtil.removePreference(mappContext,"lastsendapprove_cc_file_path");
				}else{
					PreferenceUtil.putString2(mappContext, "lastsendapprove_cc_file_path",file_path);
				}
				if(mPics != null && mPics.size() > 0){
					Set<String> stringSet = new HashSet<String>();
					for(String path : mPics)
						stringSet.add(path);
					PreferenceUtil.putStringSet2(mappContext, "lastsendapprove_cc_pics", stringSet);
				}else{
					PreferenceUtil.removePreference(mappContext,"lastsendapprove_cc_pics");
				}
				
			}else if(approve_type == BAOXIAO_APPROVE_TYPE){
				// Writes one set of keys per existing block, using the block index, and marks the
				// block present with a view flag. Amounts are written in the second loop from the
				// parallel amount list.
				int index = 0;
				for(View view : bx_views){
					
					EditText bx_type_edit = (EditText)view.findViewById(R.id.bx_type_edit);
					String bx_type = bx_type_edit.getText().toString();
					String key = "lastsendapprove_bx_type_" + index;
					if(bx_type != null && !bx_type.trim().isEmpty()){
						PreferenceUtil.putString2(mappContext,key, bx_type);
					}else{
						PreferenceUtil.removePreference(mappContext,key);
					}
					

					EditText bx_edit = (EditText)view.findViewById(R.id.bx_edit);
					String bx_content = bx_edit.getText().toString();
					String key_2 = "lastsendapprove_bx_content_" + index;
					if(bx_content != null && !bx_content.trim().isEmpty()){
						PreferenceUtil.putString2(mappContext,key_2, bx_content);
					}else{
						PreferenceUtil.removePreference(mappContext,key_2);
					}
					
					String mpath = null;
					if(bx_file_paths != null){
						// bx_file_paths is keyed by block index, so index reads this block's file.
						mpath = bx_file_paths.get(index);
					}
					String key_4 = "lastsendapprove_bx_file_" + index;
					if(isNull(mpath)){
						PreferenceUtil.removePreference(mappContext,key_4);
					}else{
						PreferenceUtil.putString2(mappContext, key_4,mpath);
					}
					
					ArrayList<String> info_pics = null;
					if(index == 0){
						info_pics = mPics_1;
					}else if(index == 1){
						info_pics = mPics_2;
					}else if(index == 2){
						info_pics = mPics_3;
					}else if(index == 3){
						info_pics = mPics_4;
					}else if(index == 4){
						info_pics = mPics_5;
					}
					String key_5 = "lastsendapprove_bx_pics_" + index;
					if(info_pics != null && info_pics.size() > 0){
						Set<String> stringSet = new HashSet<String>();
						for(String val : info_pics)
							stringSet.add(val);
						PreferenceUtil.putStringSet2(mappContext, key_5, stringSet);
					}else{
						PreferenceUtil.removePreference(mappContext,key_5);
					}
					
					String key_7 = "lastsendapprove_bx_view_" + index;
					PreferenceUtil.putBoolean2(mappContext, key_7, true);
					
					index++;
				}
				
				index = 0;
				for(EditText view : bx_money_editviews){
					String bx_money = view.getText().toString();
					String key_3 = "lastsendapprove_bx_money_" + index;
					if(bx_money != null && !bx_money.trim().isEmpty()){
						PreferenceUtil.putString2(mappContext,key_3, bx_money);
					}else{
						PreferenceUtil.removePreference(mappContext,key_3);
					}
				
					index++;
				}
				
				// Keys for indexes from the current block count up to 4 are removed, so a draft
				// with fewer blocks leaves no stale ones. For example, with 2 blocks, indexes 2, 3
				// and 4 are cleared.
				index = bx_views.size();
				while(index < 5){
					String key = "lastsendapprove_bx_type_" + index;
					PreferenceUtil.removePreference(mappContext,key);
					
					String key_2 = "lastsendapprove_bx_content_" + index;
					PreferenceUtil.removePreference(mappContext,key_2);
					
					String key_4 = "lastsendapprove_bx_file_" + index;
					PreferenceUtil.removePreference(mappContext,key_4);
					
					String key_5 = "lastsendapprove_bx_pics_" + index;
					PreferenceUtil.removePreference(mappContext,key_5);
					
					String key_7 = "lastsendapprove_bx_view_" + index;
					PreferenceUtil.removePreference(mappContext,key_7);
					
					index++;
				}
				
				index = bx_views.size();
				while(index < 5){
					
					String key_3 = "lastsendapprove_bx_money_" + index;
					PreferenceUtil.removePreference(mappContext,key_3);
					
					index++;
				}
			}else if(approve_type == CAIGOU_APPROVE_TYPE){
				// CAIGOU saves name, spec, unit, price, quantity, line money, reason, file and
				// pictures per block, plus the view flag used on restore.
				int index = 0;
				for(View view : bx_views){
					
					EditText caigou_type_edit = (EditText)view.findViewById(R.id.cg_type_edit);
					String bx_type = caigou_type_edit.getText().toString();
					String key = "lastsendapprove_cg_type_" + index;
					if(bx_type != null && !bx_type.trim().isEmpty()){
						PreferenceUtil.putString2(mappContext,key, bx_type);
					}else{
						PreferenceUtil.removePreference(mappContext,key);
					}
					

					EditText caigou_gg_edit = (EditText)view.findViewById(R.id.cg_gg_edit);
					String bx_money = caigou_gg_edit.getText().toString();
					String key_4 = "lastsendapprove_cg_gg_" + index;
					if(bx_money != null && !bx_money.trim().isEmpty()){
						PreferenceUtil.putString2(mappContext,key_4, bx_money);
					}else{
						PreferenceUtil.removePreference(mappContext,key_4);
					}
					
					
					EditText caigou_dw_edit = (EditText)view.findViewById(R.id.cg_dw_edit);
					String bx_money_2 = caigou_dw_edit.getText().toString();
					String key_5 = "lastsendapprove_cg_dw_" + index;
					if(bx_money_2 != null && !bx_money_2.trim().isEmpty()){
						PreferenceUtil.putString2(mappContext,key_5, bx_money_2);
					}else{
						PreferenceUtil.removePreference(mappContext,key_5);
					}
					
					
					EditText caigou_dj_edit = (EditText)view.findViewById(R.id.cg_dj_edit);
					String bx_money_3 = caigou_dj_edit.getText().toString();
					String key_6 = "lastsendapprove_cg_dj_" + index;
					if(bx_money_3 != null && !bx_money_3.trim().isEmpty()){
						PreferenceUtil.putString2(mappContext,key_6, bx_money_3);
					}else{
						PreferenceUtil.removePreference(mappContext,key_6);
					}
					
					EditText caigou_num_edit = (EditText)view.findViewById(R.id.cg_num_edit);
					String bx_money_4 = caigou_num_edit.getText().toString();
					String key_7 = "lastsendapprove_cg_num_" + index;
					if(bx_money_4 != null && !bx_money_4.trim().isEmpty()){
						PreferenceUtil.putString2(mappContext,key_7, bx_money_4);
					}else{
						PreferenceUtil.removePreference(mappContext,key_7);
					}
					
					TextView caigou_money_edit = (TextView)view.findViewById(R.id.cg_money_txt);
					String bx_money_5 = caigou_money_edit.getText().toString();
					String key_8 = "lastsendapprove_cg_money_" + index;
					if(bx_money_5 != null && !bx_money_5.trim().isEmpty()){
						PreferenceUtil.putString2(mappContext,key_8, bx_money_5);
					}else{
						PreferenceUtil.removePreference(mappContext,key_8);
					}
					
					EditText bx_edit = (EditText)view.findViewById(R.id.bx_edit);
					String bx_content = bx_edit.getText().toString();
					String key_2 = "lastsendapprove_cg_content_" + index;
					if(bx_content != null && !bx_content.trim().isEmpty()){
						PreferenceUtil.putString2(mappContext,key_2, bx_content);
					}else{
						PreferenceUtil.removePreference(mappContext,key_2);
					}
					
					
					String mpath = null;
					if(bx_file_paths != null){
						mpath = bx_file_paths.get(index);
					}
					String key_9 = "lastsendapprove_cg_file_" + index;
					if(isNull(mpath)){
						PreferenceUtil.removePreference(mappContext,key_9);
					}else{
						PreferenceUtil.putString2(mappContext, key_9,mpath);
					}
					
					ArrayList<String> info_pics = null;
					if(index == 0){
						info_pics = mPics_1;
					}else if(index == 1){
						info_pics = mPics_2;
					}else if(index == 2){
						info_pics = mPics_3;
					}else if(index == 3){
						info_pics = mPics_4;
					}else if(index == 4){
						info_pics = mPics_5;
					}
					String key_10 = "lastsendapprove_cg_pics_" + index;
					if(info_pics != null && info_pics.size() > 0){
						Set<String> stringSet = new HashSet<String>();
						for(String val : info_pics)
							stringSet.add(val);
						PreferenceUtil.putStringSet2(mappContext, key_10, stringSet);
					}else{
						PreferenceUtil.removePreference(mappContext,key_10);
					}
					
					String key_11 = "lastsendapprove_cg_view_" + index;
					PreferenceUtil.putBoolean2(mappContext, key_11, true);
					
					index++;
				}
				
				
				// Clears the unused indexes up to 4, just as BAOXIAO does.
				index = bx_views.size();
				while(index < 5){
					String key = "lastsendapprove_cg_type_" + index;
					PreferenceUtil.removePreference(mappContext,key);
					
					String key_4 = "lastsendapprove_cg_gg_" + index;
					PreferenceUtil.removePreference(mappContext,key_4);
					
					String key_5 = "lastsendapprove_cg_dw_" + index;
					PreferenceUtil.removePreference(mappContext,key_5);
					
					String key_6 = "lastsendapprove_cg_dj_" + index;
					PreferenceUtil.removePreference(mappContext,key_6);
					
					String key_7 = "lastsendapprove_cg_num_" + index;
					PreferenceUtil.removePreference(mappContext,key_7);
					
					String key_8 = "lastsendapprove_cg_money_" + index;
					PreferenceUtil.removePreference(mappContext,key_8);
					
					String key_2 = "lastsendapprove_cg_content_" + index;
					PreferenceUtil.removePreference(mappContext,key_2);
					
					String key_9 = "lastsendapprove_cg_file_" + index;
					PreferenceUtil.removePreference(mappContext,key_9);
					
					String key_10 = "lastsendapprove_cg_pics_" + index;
					PreferenceUtil.removePreference(mappContext,key_10);
					
					String key_11 = "lastsendapprove_cg_view_" + index;
					PreferenceUtil.removePreference(mappContext,key_11);
					
					index++;
				}
				
			}
		}else{
			// After a send, every draft key of this kind is removed; the detail kinds clear all
			// five indexes.
			if(approve_type == NORMAL_APPROVE_TYPE){
				String txt = contentedit.getText().toString();
				PreferenceUtil.removePreference(getApplicationContext(),"lastsendapprove_txt");
				
				PreferenceUtil.removePreference(getApplicationContext(),"lastsendapprove_title");
				PreferenceUtil.removePreference(mappContext,"lastsendapprove_file_path");
				PreferenceUtil.removePreference(mappContext,"lastsendapprove_pics");
			}else if(approve_type == QINGJIA_APPROVE_TYPE){
				PreferenceUtil.removePreference(getApplicationContext(), "lastsendapprove_qj_type");
				PreferenceUtil.removePreference(getApplicationContext(), "lastsendapprove_qj_start");
				PreferenceUtil.removePreference(getApplicationContext(), "lastsendapprove_qj_end");
				PreferenceUtil.removePreference(getApplicationContext(), "lastsendapprove_qj_day");
				PreferenceUtil.removePreference(getApplicationContext(), "lastsendapprove_qj_txt");
				PreferenceUtil.removePreference(mappContext,"lastsendapprove_qj_file_path");
				PreferenceUtil.removePreference(mappContext,"lastsendapprove_qj_pics");
			}else if(approve_type == GONGCHU_APPROVE_TYPE){
				PreferenceUtil.removePreference(mappContext, "lastsendapprove_gc_pos");
				PreferenceUtil.removePreference(mappContext, "lastsendapprove_gc_start");
				PreferenceUtil.removePreference(mappContext, "lastsendapprove_gc_end");
				PreferenceUtil.removePreference(mappContext, "lastsendapprove_gc_txt");
				PreferenceUtil.removePreference(mappContext,"lastsendapprove_gc_file_path");
				PreferenceUtil.removePreference(mappContext,"lastsendapprove_gc_pics");
			}else if(approve_type == CHUCHAI_APPROVE_TYPE){
				PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_pos");
				PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_ys");
				PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_ry");
				PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_start");
				PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_end");
				PreferenceUtil.removePreference(mappContext, "lastsendapprove_cc_txt");
				PreferenceUtil.removePreference(mappContext,"lastsendapprove_cc_file_path");
				PreferenceUtil.removePreference(mappContext,"lastsendapprove_cc_pics");
			}else if(approve_type == BAOXIAO_APPROVE_TYPE){
				
				int index = 0;
				
				while(index < 5){
					String key = "lastsendapprove_bx_type_" + index;
					PreferenceUtil.removePreference(mappContext,key);
					
					String key_2 = "lastsendapprove_bx_content_" + index;
					PreferenceUtil.removePreference(mappContext,key_2);
					
					String key_4 = "lastsendapprove_bx_file_" + index;
					PreferenceUtil.removePreference(mappContext,key_4);
					
					String key_5 = "lastsendapprove_bx_pics_" + index;
					PreferenceUtil.removePreference(mappContext,key_5);
					
					String key_7 = "lastsendapprove_bx_view_" + index;
					PreferenceUtil.removePreference(mappContext,key_7);
					
					index++;
				}
				
				index = 0;
				while(index < 5){
					String key_3 = "lastsendapprove_bx_money_" + index;
					PreferenceUtil.removePreference(mappContext,key_3);
					
					index++;
				}
				
			}else if(approve_type == CAIGOU_APPROVE_TYPE){
				
				int index = 0;
			
				while(index < 5){
					String key = "lastsendapprove_cg_type_" + index;
					PreferenceUtil.removePreference(mappContext,key);
					
					String key_4 = "lastsendapprove_cg_gg_" + index;
					PreferenceUtil.removePreference(mappContext,key_4);
					
					String key_5 = "lastsendapprove_cg_dw_" + index;
					PreferenceUtil.removePreference(mappContext,key_5);
					
					String key_6 = "lastsendapprove_cg_dj_" + index;
					PreferenceUtil.removePreference(mappContext,key_6);
					
					String key_7 = "lastsendapprove_cg_num_" + index;
					PreferenceUtil.removePreference(mappContext,key_7);
					
					String key_8 = "lastsendapprove_cg_money_" + index;
					PreferenceUtil.removePreference(mappContext,key_8);
					
					String key_2 = "lastsendapprove_cg_content_" + index;
					PreferenceUtil.removePreference(mappContext,key_2);
					
					String key_9 = "lastsendapprove_cg_file_" + index;
					PreferenceUtil.removePreference(mappContext,key_9);
					
					String key_10 = "lastsendapprove_cg_pics_" + index;
					PreferenceUtil.removePreference(mappContext,key_10);
					
					String key_11 = "lastsendapprove_cg_view_" + index;
					PreferenceUtil.removePreference(mappContext,key_11);
					
					index++;
				}
				
			}
		}
		
		
		// Drops the block lists after the draft has been written.
		if(bx_views != null){
			bx_views.clear();
			bx_views = null;
		}
		
		if(bx_money_editviews != null){
			bx_money_editviews.clear();
			bx_money_editviews = null;
		}
		
		dlg = null;
		
		super.onDestroy();
	}

	/**
	 * Looks up the views of activity_approve. The view with id right_arrow holds the cc count and
	 * opens the cc deletion screen when clicked.
	 */
	@Override
	protected void findView() {
		back = (Button) this.findViewById(R.id.button_title_left);
		right = (Button) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
		voicebtn = (ImageButton) findViewById(R.id.voicebtn);
		filebtn = (ImageButton) findViewById(R.id.btnFile);

		bottomview = (View) findViewById(R.id.bottomview);
		userrecyclerview = (RecyclerView) findViewById(R.id.user_recyclerview);
		cc_recyclerview = (RecyclerView) findViewById(R.id.cc_recyclerview);
		report_num = (TextView) findViewById(R.id.right_arrow);
			
		addpicimg = (ImageView) findViewById(R.id.addpicimg);
		helpimg = (ImageView) findViewById(R.id.helpimg);
		allinfolay = (LinearLayout)findViewById(R.id.lay1);
		devideview = (View) findViewById(R.id.temp0);

		titleedit = (EditText) findViewById(R.id.titleedit);
		contentedit = (EditText) findViewById(R.id.contentedit);
		title_num = (TextView) this.findViewById(R.id.title_num);
		content_num = (TextView) this.findViewById(R.id.content_num);

		picRecyclerView = (RecyclerView) this.findViewById(R.id.id_recyclerview);
		
		titleinputlay = (View) findViewById(R.id.titleinputlay);
		normal_input_lay = (View) findViewById(R.id.normal_input_lay);
		
		total_lay = (View) findViewById(R.id.total_lay); 
		add_mx = (ImageView)findViewById(R.id.add_mx);
		zjtxt = (TextView)findViewById(R.id.zjtxt);
		
		file_lay = findViewById(R.id.file_lay);
		file_type_img = (ImageView)findViewById(R.id.file_type_img);
		file_name_tx = (TextView)findViewById(R.id.file_name_tx);
		file_size_tx = (TextView)findViewById(R.id.file_size_tx);
		file_delete = (ImageView)findViewById(R.id.file_delete);
		
		scrollView = (ScrollView)findViewById(R.id.scrollViewLayout);
	}

	/**
	 * Reads the intent extras. A "user" extra becomes the first approver and sets fromuser, so
	 * onCreate keeps it instead of loading stored approvers. A missing approve_type means NORMAL.
	 */
	@Override
	protected void getExras() {
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		workgroup_name = mIntent.getStringExtra("workgroup_name");
		entry = mIntent.getStringExtra("entry");
		fromgroup = mIntent.getBooleanExtra("fromgroup", false);
		groupinfo = (Group) mIntent.getParcelableExtra("groupinfo");
		SimpleUser u = (SimpleUser)mIntent.getParcelableExtra("user");
		if(u!=null){
			if(userList == null)
				userList = new ArrayList<SimpleUser>();
	    	userList.add(u);
	    	fromuser = true;
		}
		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		
		approve_type = mIntent.getIntExtra("approve_type", NORMAL_APPROVE_TYPE);
	}

	/**
	 * Sets the title, the content hint and imgmaxnum for the kind, then registers the click
	 * listeners on the fixed controls.
	 */
	@Override
	protected void setListener() {
		if(approve_type == QINGJIA_APPROVE_TYPE){
			title.setText("请假");
			contentedit.setHint("请输入请假事由 （必填）");
			imgmaxnum = 8;
		}else if(approve_type == CHUCHAI_APPROVE_TYPE){
			title.setText("出差");
			contentedit.setHint("请输入出差事由 （必填）");
			imgmaxnum = 8;
		}else if(approve_type == GONGCHU_APPROVE_TYPE){
			title.setText("公出");
			contentedit.setHint("请输入公出事由 （必填）");
			imgmaxnum = 8;
		}else if(approve_type == BAOXIAO_APPROVE_TYPE){
			title.setText("报销");
			imgmaxnum = 4;
		}else if(approve_type == CAIGOU_APPROVE_TYPE){
			title.setText("采购");
			imgmaxnum = 4;
		}else{
			title.setText("审批");
			imgmaxnum = 8;
		}
		
		back.setOnClickListener(this);
		voicebtn.setOnClickListener(this);
		filebtn.setOnClickListener(this);
		right.setOnClickListener(this);
			
		addpicimg.setOnClickListener(this);
		helpimg.setOnClickListener(this);
		add_mx.setOnClickListener(this);
		
		report_num.setOnClickListener(this);
		file_delete.setOnClickListener(this);
		
	}
	

	/**
	 * The first call creates the horizontal approver row, with the add image shown while the count
	 * is below maxshownum. Later calls hand the adapter the current list and rebind it.
	 */
	private void setUserRecyclerView(){
		if(muserAdapter == null){
			muserAdapter = new ApproveAvatarAdapter(this,userList);
			muserAdapter.setOnItemClickLitener(userItemListener);
			userrecyclerview.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
			userrecyclerview.setAdapter(muserAdapter);
			
			int total = userList == null ? 0:userList.size();
			muserAdapter.sethasaddimg(total < maxshownum);
			userrecyclerview.setItemAnimator(new DefaultItemAnimator());
		}else{
			muserAdapter.setuserList(userList);
			muserAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Updates the cc count label, then creates or refreshes the cc row. The add tile is always
	 * shown in this row.
	 */
	private void setccgridview(){
		int ccsize = ccuserList != null ? ccuserList.size() : 0;
		report_num.setText(ccsize + "人");
		
		ArrayList<SimpleUser> friendList = new ArrayList<SimpleUser>();
		friendList.clear();
		ArrayList<SimpleUser> lookfor_u = ccuserList;
		
		if(mccadapter == null){
			mccadapter = new AvatarAddAdapter(this,lookfor_u);
			mccadapter.setavatar_size(30);
			mccadapter.setOnItemClickLitener(ccuserItemListener);
			mccadapter.sethasaddimg(true);
			cc_recyclerview.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
			cc_recyclerview.setAdapter(mccadapter);
			cc_recyclerview.setItemAnimator(new DefaultItemAnimator());
		}else{
			mccadapter.setuserList(lookfor_u);
			mccadapter.notifyDataSetChanged();
			// Scrolls to the position equal to the list size, which is the add tile, because
			// ccuserItemListener treats position == size as "add".
			cc_recyclerview.scrollToPosition(lookfor_u.size());
		}
	
	}

	/**
	 * Shows the single picture grid and sizes it: more than 4 pictures take two rows of
	 * approve_pic_h, otherwise one row. For example, 5 pictures give twice the height. With
	 * bnofify true the new position is announced and scrolled to; with false, index is announced
	 * as removed.
	 */
	private void fill_piclist(boolean bnofify, int index) {
		// The add image is made visible when the list is empty but is not hidden here otherwise.
		if (mPics == null || mPics.size() == 0) {
			picRecyclerView.setVisibility(View.GONE);
			addpicimg.setVisibility(View.VISIBLE);
		} else {
			picRecyclerView.setVisibility(View.VISIBLE);
		}
		
		int dimen_2 = Math.round(mContext.getResources().getDimension(R.dimen.approve_pic_h));
		ViewGroup.LayoutParams params = picRecyclerView.getLayoutParams();
		int size = mPics != null ? mPics.size() : 0;
		if(size > 4){
			params.height = dimen_2 * 2;
		}else{
			params.height = dimen_2;
		}
		picRecyclerView.setLayoutParams(params);

		if (mAdapter == null) {
			mAdapter = new PictureAdapter2(this, mPics);
			mAdapter.setOnItemDelLitener(dellistener);
			mAdapter.setOnItemDelLitener2(showpiclistener);
			// Four columns, which is why more than four pictures need a second row.
			picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			picRecyclerView.setAdapter(mAdapter);
			picRecyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			if (bnofify) {
				mAdapter.notifyItemInserted(index);
				picRecyclerView.smoothScrollToPosition(index);
			} else {
				mAdapter.notifyItemRemoved(index);
			}
		}
	}
	
	/**
	 * Same job as fill_piclist, but for the block named by bx_deal_index. The grid and add image
	 * are looked up inside that block, and mlist must be that block's slot list. The grid height
	 * is not adjusted here.
	 */
	private void fill_piclist_bx(ArrayList<String> mlist, boolean bnofify, int index) {
		
		View view = bx_views.get(bx_deal_index);
		RecyclerView picRecyclerView = (RecyclerView) view.findViewById(R.id.pic_recyclerview);
		ImageView bx_addpicimg = (ImageView)view.findViewById(R.id.bx_addpicimg);
		
		if (mlist == null || mlist.size() == 0) {
			picRecyclerView.setVisibility(View.GONE);
			bx_addpicimg.setVisibility(View.VISIBLE);
		} else {
			picRecyclerView.setVisibility(View.VISIBLE);
		}
		if(bx_deal_index == 0){
			// A new adapter stores its slot index; the delete and preview listeners later read it
			// back to find the slot.
			if (mAdapter_1 == null) {
				mAdapter_1 = new PictureAdapter2(this, mlist);
				mAdapter_1.setDeal_item_index(0);
				mAdapter_1.setOnItemDelLitener(dellistener_bx);
				mAdapter_1.setOnItemDelLitener2(showpiclistener_bx);
				picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
				picRecyclerView.setAdapter(mAdapter_1);
				picRecyclerView.setItemAnimator(new DefaultItemAnimator());
			} else {
				if (bnofify) {
					mAdapter_1.notifyItemInserted(index);
					picRecyclerView.smoothScrollToPosition(index);
				} else {
					mAdapter_1.notifyItemRemoved(index);
				}
			}		
		}else if(bx_deal_index == 1){
			if (mAdapter_2 == null) {
				mAdapter_2 = new PictureAdapter2(this, mlist);
				mAdapter_2.setDeal_item_index(1);
				mAdapter_2.setOnItemDelLitener(dellistener_bx);
				mAdapter_2.setOnItemDelLitener2(showpiclistener_bx);
				picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
				picRecyclerView.setAdapter(mAdapter_2);
				picRecyclerView.setItemAnimator(new DefaultItemAnimator());
			} else {
				if (bnofify) {
					mAdapter_2.notifyItemInserted(index);
					picRecyclerView.smoothScrollToPosition(index);
				} else {
					mAdapter_2.notifyItemRemoved(index);
				}
			}
		}else if(bx_deal_index == 2){
			if (mAdapter_3 == null) {
				mAdapter_3 = new PictureAdapter2(this, mlist);
				mAdapter_3.setDeal_item_index(2);
				mAdapter_3.setOnItemDelLitener(dellistener_bx);
				mAdapter_3.setOnItemDelLitener2(showpiclistener_bx);
				picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
				picRecyclerView.setAdapter(mAdapter_3);
				picRecyclerView.setItemAnimator(new DefaultItemAnimator());
			} else {
				if (bnofify) {
					mAdapter_3.notifyItemInserted(index);
					picRecyclerView.smoothScrollToPosition(index);
				} else {
					mAdapter_3.notifyItemRemoved(index);
				}
			}
		}else if(bx_deal_index == 3){
			if (mAdapter_4 == null) {
				mAdapter_4 = new PictureAdapter2(this, mlist);
				mAdapter_4.setDeal_item_index(3);
				mAdapter_4.setOnItemDelLitener(dellistener_bx);
				mAdapter_4.setOnItemDelLitener2(showpiclistener_bx);
				picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
				picRecyclerView.setAdapter(mAdapter_4);
				picRecyclerView.setItemAnimator(new DefaultItemAnimator());
			} else {
				if (bnofify) {
					mAdapter_4.notifyItemInserted(index);
					picRecyclerView.smoothScrollToPosition(index);
				} else {
					mAdapter_4.notifyItemRemoved(index);
				}
			}
		}else if(bx_deal_index == 4){
			if (mAdapter_5 == null) {
				mAdapter_5 = new PictureAdapter2(this, mlist);
				mAdapter_5.setDeal_item_index(4);
				mAdapter_5.setOnItemDelLitener(dellistener_bx);
				mAdapter_5.setOnItemDelLitener2(showpiclistener_bx);
				picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
				picRecyclerView.setAdapter(mAdapter_5);
				picRecyclerView.setItemAnimator(new DefaultItemAnimator());
			} else {
				if (bnofify) {
					mAdapter_5.notifyItemInserted(index);
					picRecyclerView.smoothScrollToPosition(index);
				} else {
					mAdapter_5.notifyItemRemoved(index);
				}
			}
		}
	}
	
	

	/**
	 * Routes clicks by view id. Controls inside detail blocks first copy their tag into
	 * bx_deal_index, so the result that follows lands in the right block.
	 */
	@Override
	public void onClick(View view) {
		Intent mIntent;
		switch (view.getId()) {
		// All three time rows open the same start picker; setTimeInfo later writes to whichever
		// time text exists.
		case R.id.qj_type_lay:
			qingjia_type_dialog();
			break;
		case R.id.qj_time_lay:
			showStartTimeDialog();
			break;
		case R.id.chuchai_time_lay:
			showStartTimeDialog();
			break;
		case R.id.gongchu_time_lay:
			showStartTimeDialog();
			break;
		case R.id.button_title_left:
			finish();
			break;
		// In the detail kinds the delete icon's tag is the block index set by setFileInfo.
		// remove(i) removes by key from the HashMap, not by position.
		case R.id.file_delete:
			if(approve_type == CAIGOU_APPROVE_TYPE || approve_type == BAOXIAO_APPROVE_TYPE){
				Integer i = (Integer)view.getTag();
				bx_deal_index = i;
				View viewss = bx_views.get(bx_deal_index);
				
				View file_lay_ = viewss.findViewById(R.id.file_lay);
				file_lay_.setVisibility(View.GONE);
				bx_file_paths.remove(i);
			}else{
				file_path = null;
				file_lay.setVisibility(View.GONE);
			}
			break;
		case R.id.button_title_right:
			hideInputMethod();
			// Upload counting starts again from the first picture on each press.
			sendindex = 0;
			send();
			break;
		case R.id.right_arrow:
			delpersionorchoose();
			break; 
		// Shows a one-file message when a file is already attached.
		case R.id.btnFile:
			if(file_lay.getVisibility() == View.VISIBLE){
				ToastUtil.showToast(mappContext,
						"只能添加一个文件!");
			}
			break;	
		case R.id.add_mx:
			if(approve_type == BAOXIAO_APPROVE_TYPE){
				addBaoxiaoView();
			}else if(approve_type == CAIGOU_APPROVE_TYPE){
				addCaiGouView();
			}
			break;
		// The tag is the block view itself, set in addCaiGouView.
		case R.id.cg_delete:
			View viewp = (View)view.getTag();
			deleteCaogouView(viewp);
			break;
		case R.id.bx_delete:
			View view8 = (View)view.getTag();
			deleteBaoxiaoView(view8);
			break;
		case R.id.helpimg:
			mIntent = new Intent(mappContext, ShouceActivity.class);
			mIntent.putExtra("type",2);
			startActivity(mIntent);
			break;
		// Sets bx_deal_index so that a later file result lands in this block, and shows a
		// one-file-per-block message when the block already has a file.
		case R.id.bx_addFile:
			Integer i = (Integer)view.getTag();
			bx_deal_index = i;
			View view3 = bx_views.get(i);
			View view2 = view3.findViewById(R.id.file_lay);
			if(view2.getVisibility() == View.VISIBLE){
				ToastUtil.showToast(mappContext,
						"每个明细只能添加一个文件!");
			}
			break;
		// Hides the keyboard, targets this block and checks its own cap. For example, with
		// imgmaxnum 4 and 3 pictures the picker may return 1 more; with 4 pictures a message is
		// shown instead.
		case R.id.bx_addpicimg:
		{
			View focus_view_1 = getWindow().peekDecorView();
			if (focus_view_1 != null) {
				mInputMethodManager.hideSoftInputFromWindow(focus_view_1.getWindowToken(),0);
			}
			
			Integer index = (Integer)view.getTag();
			bx_deal_index = index.intValue();
			ArrayList<String> mlist = null;
			if(bx_deal_index == 0){
				if(mPics_1 == null){
					mPics_1 = new ArrayList<String>();
				}
				
				mlist = mPics_1;
				
			}else if(bx_deal_index == 1){
				if(mPics_2 == null){
					mPics_2 = new ArrayList<String>();
				}
				mlist = mPics_2;
				
			}else if(bx_deal_index == 2){
				if(mPics_3 == null){
					mPics_3 = new ArrayList<String>();
				}
				mlist = mPics_3;
				
			}else if(bx_deal_index == 3){
				if(mPics_4 == null){
					mPics_4 = new ArrayList<String>();
				}
				mlist = mPics_4;
				
			}else if(bx_deal_index == 4){
				if(mPics_5 == null){
					mPics_5 = new ArrayList<String>();
				}
				mlist = mPics_5;
			}
			// mlist stays null only for a tag outside 0 to 4.
			if(mlist == null){
				return;
			}
			if(mlist.size() >= imgmaxnum){
				ToastUtil.showToast(mappContext,
						"每个明细只能添加" + imgmaxnum + "张图片!");
			}else{
				Intent intent = new Intent(mappContext, PhotosActivity.class);
				int size = mlist != null ? mlist.size() : 0;
				intent.putExtra("maxselnum", imgmaxnum - size);
				startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
				overridePendingTransition(R.anim.bottom_in,R.anim.none);
			}
		}
			break;
		case R.id.addpicimg:
			View focus_view = getWindow().peekDecorView();
			if (focus_view != null) {
				mInputMethodManager.hideSoftInputFromWindow(focus_view.getWindowToken(),0);
			}
			
			// The single grid is capped at imgmaxnum (8); below the cap the picker opens through
			// showPopupMenu.
			if(mPics != null && mPics.size() >= imgmaxnum){
				ToastUtil.showToast(mappContext,
						"只能添加" + imgmaxnum + "张图片!");
			}else{
				showPopupMenu();
			}
			break;
		// Without RECORD_AUDIO permission it asks with code 101, and onRequestPermissionsResult
		// shows the dialog once the permission is granted.
		case R.id.voicebtn:
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},101);
			}else{
				if (null != iatDialog) {
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();
				}
			}
			break;
			
		// For the detail kinds this targets the block, so recognized text with no focused field
		// goes to that block's reason field.
		case R.id.bx_voicebtn:
			if(approve_type == CAIGOU_APPROVE_TYPE
					|| approve_type == BAOXIAO_APPROVE_TYPE){
				Integer tagIndex = (Integer)view.getTag();
				bx_deal_index = tagIndex.intValue();
			}
			
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},101);
			}else{
				if (null != iatDialog) {
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * On code 101 the recognizer dialog opens only if the first result is a grant; a denial shows
	 * a message. Other codes go to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 101: {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	if (null != iatDialog) {
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();
				}
            } else {
            	ToastUtil.showToast(mappContext,
						"您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
            }
            break;
		}
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
		}	
	}
	
	private void hideInputMethod() {
		View focus_view = getWindow().peekDecorView();
		if (focus_view != null) {
			mInputMethodManager.hideSoftInputFromWindow(focus_view.getWindowToken(),0);
		}
	}

	/**
	 * Opens the picture picker directly and lets it return only the remaining room. For example, 8
	 * − 3 = 5.
	 */
	private void showPopupMenu() {
		Intent intent = new Intent(mappContext, PhotosActivity.class);
		int size = mPics != null ? mPics.size() : 0;
		intent.putExtra("maxselnum", imgmaxnum - size);
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in,R.anim.none);
	}

	/**
	 * Results that are not RESULT_OK are dropped before anything else, and super.onActivityResult
	 * is then not called.
	 */
	@Override
	protected
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Activity.RESULT_OK != resultCode) { 
			return;
		}
		
		switch (requestCode) {
		// Codes 2 and 1 hand camera and album results to camera() and album().
		case 2:
			camera();
			break;
		case 1:
			album(data);
			break;
		// The picker returns Uris plus a send-original flag. For the non-detail kinds, the scroll
		// to the bottom is posted so that it runs after the grid has been laid out.
		case PIC_SEL_REQUEST_CODE:
			boolean bori = data.getBooleanExtra("sendOrigin", false);
			ArrayList<Uri> result = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
			dealImages(result,bori);
			
			if(approve_type == CAIGOU_APPROVE_TYPE || approve_type == BAOXIAO_APPROVE_TYPE){
				
			}else{
				picRecyclerView.post(new Runnable() {
					
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);		
					}
				});				
			}
			break;
		// The group picker returns one "seluser"; the member picker returns "add_users", of which
		// only the first is used. Choosing yourself and choosing a duplicate (by client id) are
		// both refused with a message.
		case GROUP_USER_RESULT:
		case APPROVE_USER_RESULT:
		{
			SimpleUser add_u = null;
				
			if(requestCode == GROUP_USER_RESULT){
				add_u = data.getParcelableExtra("seluser");
			}else if(requestCode == APPROVE_USER_RESULT){
				ArrayList<SimpleUser> alistuser = data.getParcelableArrayListExtra("add_users");
				if(alistuser != null && alistuser.size() > 0){
					add_u = alistuser.get(0);
				}
			}
			String uid = getCurrentUser().getId();
			
			if(add_u.getClient_id().equals(uid)){
				Toast toast = Toast.makeText(mappContext, "您不能选择自己为审批人", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			boolean bfind = false;
			String th_client_id = add_u.getClient_id();
			if(userList != null && userList.size() > 0){
				for(SimpleUser u : userList){
					if(u.getClient_id().equals(th_client_id)){
						bfind = true;
						break;
					}
				}
			}
						
			if(bfind){
				ToastUtil.showToast(mappContext, "您已经选择此审批人");		
				return;
			}else{
				// When the list was null the adapter holds no list yet, so it is given the new
				// one; otherwise only the appended position is announced.
				boolean bfirstadd = false;
				if(userList == null){
					bfirstadd = true;
					userList = new ArrayList<SimpleUser>();
				}
				userList.add(add_u);
				if(bfirstadd){
					muserAdapter.setuserList(userList);
					muserAdapter.notifyDataSetChanged();
				}else{
					int pos = userList.size() - 1;
					muserAdapter.notifyItemInserted(pos);
				}
			}
			
			freshUserAdapter();
		}
			break;
		// A cc result replaces ccuserList wholesale, whether it comes from the picker or from the
		// deletion screen.
		case GROUP_CC_RESULT:
		case CC_RESULT:
			ccuserList = data.getParcelableArrayListExtra("add_users");
			setccgridview();
			break;
		// Only the first FileInfo in the returned set is used, because of the break.
		case FILE_ADD_RESULT:
			if(data != null){
				HashSet<FileInfo> set = (HashSet<FileInfo>) data.getSerializableExtra("sendSelectedFiles");
				for(FileInfo info : set){
					String path = info.getFilePath();
					setFileInfo(path);
					if(approve_type == CAIGOU_APPROVE_TYPE || approve_type == BAOXIAO_APPROVE_TYPE){
						
					}else{
						file_lay.post(new Runnable() {
							
							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);		
							}
						});
					}
					break;
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Recomputes whether the add image shows. For example, going from 4 approvers to 3 brings it
	 * back.
	 */
	private void freshUserAdapter(){
		if(userList != null && muserAdapter != null){
			int total = userList.size();
			boolean baddimg = total < maxshownum;
			muserAdapter.sethasaddimg(baddimg);
			muserAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uses the path saved in the field, or falls back to the "approve_camear_path" preference when
	 * the field is empty.
	 */
	private void camera() {
		log_w("camera  imagePathByCamera = " + imagePathByCamera);
		if (!isNull(imagePathByCamera)) {
			editImage(imagePathByCamera, 3);
		} else {
			String path = PreferenceUtil.getString2(mappContext, "approve_camear_path");
			if(!isNull(path)){
				editImage( path, 3);
			}
		}
	}

	private void album(Intent data) {
		if (data == null) {
			return;
		}
		
		ArrayList<String> result = data.getStringArrayListExtra("selimgs");
		
		if(result != null && result.size() > 0){
			for(String path : result)
				editImage(path, 3);
		}
	}

	/**
	 * A file Uri gives its path directly; any other Uri is resolved through the MediaStore DATA
	 * column of its first row.
	 */
	private void dealImages(List<Uri> data, boolean bori) {
		if (data == null || data.size() == 0) {
			return;
		}

		for (Uri uri : data) {
			if (uri.getScheme().startsWith("file")) {
				editImage(uri.getEncodedPath(), bori);
				continue;
			}
			String[] columns = new String[] { MediaStore.Images.Media.DATA };
			final Cursor cursor =
				this.getContentResolver().query(uri, columns, null, null, null);

			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			editImage(cursor.getString(columnIndex),bori);
			cursor.close();
		}
	}

	/**
	 * Delegates with bori false, so camera and album images always go through scaling.
	 */
	private void editImage(String path, int sourceType) {
		editImage(path, false);
	}

	/**
	 * Originals are used as they are; otherwise ImageUtils.getScaledImage supplies the path. The
	 * result goes to the block named by bx_deal_index for the detail kinds, or to the single grid
	 * otherwise.
	 */
	private void editImage(String path, boolean bori) {
		if (bori) {
			tempPath = path;
		} else {
			tempPath = ImageUtils.getScaledImage(mappContext, path);
		}
	
		if(approve_type == CAIGOU_APPROVE_TYPE || approve_type == BAOXIAO_APPROVE_TYPE){
			addPic_bx(tempPath);
		}else{
			addPic(tempPath);
		}
	}

	private void addPic(String path) {
		if (mPics == null) {
			mPics = new ArrayList<String>();
		}
		mPics.add(path);
		fill_piclist(true, mPics.size() - 1);
	}
	
	/**
	 * Appends to the picture slot of bx_deal_index, creating the list on first use, then announces
	 * the new last position.
	 */
	private void addPic_bx(String path) {
		ArrayList<String> mlist = null;
		if(bx_deal_index == 0){
			if(mPics_1 == null){
				mPics_1 = new ArrayList<String>();
			}
			mlist = mPics_1;
		}else if(bx_deal_index == 1){
			if(mPics_2 == null){
				mPics_2 = new ArrayList<String>();
			}
			mlist = mPics_2;
		}else if(bx_deal_index == 2){
			if(mPics_3 == null){
				mPics_3 = new ArrayList<String>();
			}
			mlist = mPics_3;
		}else if(bx_deal_index == 3){
			if(mPics_4 == null){
				mPics_4 = new ArrayList<String>();
			}
			mlist = mPics_4;
		}else if(bx_deal_index == 4){
			if(mPics_5 == null){
				mPics_5 = new ArrayList<String>();
			}
			mlist = mPics_5;
		}
		
		mlist.add(path);
		fill_piclist_bx(mlist, true, mlist.size() - 1);
	}
	
	/**
	 * Checks the input for the kind, stopping with a message at the first problem. It then fills a
	 * NewWorkParam, saves it and a WorkSendingInfo under the same local_create_time, and queues
	 * them with DingBackgroundNetter. Finally it broadcasts and stores a WorkList row, marks the
	 * form as sent and finishes.
	 */
	private void send() {
		// At least one approver is required for every kind, so this check runs before any per-kind
		// check.
		if(userList == null || userList.size() == 0){
			ToastUtil.showToast(mappContext,"请选择审批人");
			return;
		}
		
		String title = null;
		String content = contentedit.getText().toString();
		String start_time_str = null;
		String end_time_str = null;
		String day = null;
		String type_str = null;
		ArrayList<CaiGou> caigouList = null;
		ArrayList<BaoXiao> baoxiaoList = null;
		if(approve_type == QINGJIA_APPROVE_TYPE){
			
			if(startcalendar == null || endcalendar == null){
				ToastUtil.showToast(mappContext,"请输入请假时间!");
				return;
			}
			
			// A time range is needed before the leave type and content are checked, so the
			// messages appear in that order.
			start_time_str = BaseUtil.TransTimeAndDate(startcalendar);
			end_time_str = BaseUtil.TransTimeAndDate(endcalendar);
			if(isNull(start_time_str) || isNull(end_time_str)){
				ToastUtil.showToast(mappContext,"请输入请假时间!");
				return;
			}
			
			type_str = qj_type_txt.getText().toString();
			if(isNull(type_str)){
				ToastUtil.showToast(mappContext,"请输入请假类型!");
				return;
			}
			
			if(isNull(content)){
				ToastUtil.showToast(mappContext,"请输入请假事由");
				return;
			}
		}else if(approve_type == GONGCHU_APPROVE_TYPE){
			if(startcalendar == null || endcalendar == null){
				ToastUtil.showToast(mappContext,"请输入公出时间!");
				return;
			}
			
			start_time_str = BaseUtil.TransTimeAndDate(startcalendar);
			end_time_str = BaseUtil.TransTimeAndDate(endcalendar);
			if(isNull(start_time_str) || isNull(end_time_str)){
				ToastUtil.showToast(mappContext,"请输入公出时间!");
				return;
			}
			
			type_str = gongchu_pos_edit.getText().toString();
			if(isNull(type_str)){
				ToastUtil.showToast(mappContext,"请输入公出地点!");
				return;
			}
			
			if(isNull(content)){
				ToastUtil.showToast(mappContext,"请输入公出事由");
				return;
			}
		}else if(approve_type == CAIGOU_APPROVE_TYPE){
			caigouList = new ArrayList<CaiGou>();		
			
			// caigou_index moves once per block, so it matches the picture slot and file key even
			// when blocks are skipped.
			int caigou_index = 0;
			for(View view : bx_views ){
				EditText caigou_type_edit = (EditText)view.findViewById(R.id.cg_type_edit);
				String caigou_type = caigou_type_edit.getText().toString();
				boolean type_empty = isNull(caigou_type);
				EditText caigou_gg_edit = (EditText)view.findViewById(R.id.cg_gg_edit);
				String caigou_gg = caigou_gg_edit.getText().toString();
				boolean gg_empty = isNull(caigou_gg);
				EditText caigou_dw_edit = (EditText)view.findViewById(R.id.cg_dw_edit);
				String caigou_dw = caigou_dw_edit.getText().toString();
				boolean dw_empty = isNull(caigou_dw);
				EditText caigou_dj_edit = (EditText)view.findViewById(R.id.cg_dj_edit);
				String caigou_dj = caigou_dj_edit.getText().toString();
				boolean dj_empty = isNull(caigou_dj);
				EditText caigou_num_edit = (EditText)view.findViewById(R.id.cg_num_edit);
				String caigou_num = caigou_num_edit.getText().toString();
				boolean num_empty = isNull(caigou_num);
				EditText bx_edit = (EditText)view.findViewById(R.id.bx_edit);
				String content_ = bx_edit.getText().toString();
				boolean content_empty = isNull(content_);
				
				String mpath = null;
				
				if(bx_file_paths != null){
					mpath = bx_file_paths.get(caigou_index);
				}
				boolean file_empty = isNull(mpath);
				
				ArrayList<String> info_pics = null;
				if(caigou_index == 0){
					info_pics = mPics_1;
				}else if(caigou_index == 1){
					info_pics = mPics_2;
				}else if(caigou_index == 2){
					info_pics = mPics_3;
				}else if(caigou_index == 3){
					info_pics = mPics_4;
				}else if(caigou_index == 4){
					info_pics = mPics_5;
				}
				
				Set<String> stringSet = null;
				boolean pic_empty = true;
				if(info_pics != null && info_pics.size() > 0){
					pic_empty = false;
					stringSet = new HashSet<String>();
					for(String val : info_pics)
						stringSet.add(val);
				}
				
				caigou_index++;
				
				// a detail left completely blank is skipped
				if(type_empty && gg_empty && dw_empty && dj_empty && num_empty && content_empty && file_empty && pic_empty){
					continue;
				}
				
				// A partly filled block stops the send, with a message about the first empty field
				// in the order name, spec, unit, price, quantity, reason.
				if(type_empty || gg_empty || dw_empty || dj_empty || num_empty || content_empty){
					if(type_empty){
						ToastUtil.showToast(mappContext,"请输入采购名称!");
						return;
					}else if(gg_empty){
						ToastUtil.showToast(mappContext,"请输入采购规格!");
						return;
					}else if(dw_empty){
						ToastUtil.showToast(mappContext,"请输入采购单位!");
						return;
					}else if(dj_empty){
						ToastUtil.showToast(mappContext,"请输入采购单价!");
						return;
					}else if(num_empty){
						ToastUtil.showToast(mappContext,"请输入采购数量!");
						return;
					}else if(content_empty){
						ToastUtil.showToast(mappContext,"请输入采购事由!");
						return;
					}
					
					continue;
				}
				
				CaiGou caigou = new CaiGou();
				caigou.name = caigou_type;
				caigou.norms = caigou_gg;
				caigou.unit = caigou_dw;
				caigou.price = caigou_dj;
				caigou.num = caigou_num;
				caigou.content = content_;
				caigou.file_path = mpath;
				// Paths are joined with "|" and the trailing one is cut. For example, "a|b|"
				// becomes "a|b".
				String imgstr = "";
				if(stringSet != null && stringSet.size() > 0){
					for(String val : stringSet)
						imgstr += val + "|";
				}
				if(!isNull(imgstr))
					caigou.imgstr = imgstr.substring(0, imgstr.length() - 1);
				
				if(!isNull(mpath)){
					File file = new File(mpath);
					if(file.exists()){
						caigou.file_name = file.getName();
						caigou.file_size = file.length();
					}
				}
				caigouList.add(caigou);
			}
			
			// At least one non-blank block is required.
			if(caigouList.size() == 0){
				ToastUtil.showToast(mappContext,"请输入采购类型!");
				return;
			}
			
			// Rejects a total whose displayed text is longer than 11 characters. For example,
			// "99999999.00" passes and "100000000.00" fails.
			String zj = zjtxt.getText().toString();
			if(zj.length() > 11){
				ToastUtil.showToast(mappContext,"总价不能超过99999999.00元!");
				return;
			}
			
		}else if(approve_type == CHUCHAI_APPROVE_TYPE){
			
			if(startcalendar == null || endcalendar == null){
				ToastUtil.showToast(mappContext,"请输入出差时间!");
				return;
			}
			
			start_time_str = BaseUtil.TransTimeAndDate(startcalendar);
			end_time_str = BaseUtil.TransTimeAndDate(endcalendar);
			if(isNull(start_time_str) || isNull(end_time_str)){
				ToastUtil.showToast(mappContext,"请输入出差时间!");
				return;
			}
			
			type_str = chuchai_pos_edit.getText().toString();
			if(isNull(type_str)){
				ToastUtil.showToast(mappContext,"请输入出差地点!");
				return;
			}
			
			// The budget is required, while the people field is optional.
			String ys = chuchai_ys_edit.getText().toString();
			if(isNull(ys)){
				ToastUtil.showToast(mappContext,"请输入出差预算!");
				return;
			}
			
			if(isNull(content)){
				ToastUtil.showToast(mappContext,"请输入出差事由");
				return;
			}
			
			
		}else if(approve_type == BAOXIAO_APPROVE_TYPE){
			baoxiaoList = new ArrayList<BaoXiao>();		
			
			int bx_index = 0;
			for(View view : bx_views ){
				EditText bx_type_edit = (EditText)view.findViewById(R.id.bx_type_edit);
				String bx_type = bx_type_edit.getText().toString();
				boolean type_empty = isNull(bx_type);
				EditText bx_edit = (EditText)view.findViewById(R.id.bx_edit);
				String bx_content = bx_edit.getText().toString();
				boolean content_empty = isNull(bx_content);
				EditText bx_money_edit = (EditText)view.findViewById(R.id.bx_money_edit);
				String bx_money = bx_money_edit.getText().toString();
				boolean money_empty = isNull(bx_money);
				
				String mpath = null;
				
				if(bx_file_paths != null){
					mpath = bx_file_paths.get(bx_index);
				}
				boolean file_empty = isNull(mpath);
				
				ArrayList<String> info_pics = null;
				if(bx_index == 0){
					info_pics = mPics_1;
				}else if(bx_index == 1){
					info_pics = mPics_2;
				}else if(bx_index == 2){
					info_pics = mPics_3;
				}else if(bx_index == 3){
					info_pics = mPics_4;
				}else if(bx_index == 4){
					info_pics = mPics_5;
				}
				
				Set<String> stringSet = null;
				boolean pic_empty = true;
				if(info_pics != null && info_pics.size() > 0){
					pic_empty = false;
					stringSet = new HashSet<String>();
					for(String val : info_pics)
						stringSet.add(val);
				}
				
				bx_index++;
				
				// a detail left completely blank is skipped
				if(type_empty && money_empty && content_empty && file_empty && pic_empty){
					continue;
				}
				
				// A partly filled block stops the send, with a message about the first empty field
				// in the order type, amount, reason.
				if(type_empty || money_empty || content_empty){
					if(type_empty){
						ToastUtil.showToast(mappContext,"请输入报销类型!");
						return;
					}else if(money_empty){
						ToastUtil.showToast(mappContext,"请输入报销金额!");
						return;
					}else if(content_empty){
						ToastUtil.showToast(mappContext,"请输入报销事由!");
						return;
					}
					continue;
				}
				
				BaoXiao baoxiao = new BaoXiao();
				baoxiao.type = bx_type;
				baoxiao.money = bx_money;
				baoxiao.content = bx_content;
				baoxiao.file_path = mpath;
				String imgstr = "";
				if(stringSet != null && stringSet.size() > 0){
					for(String val : stringSet)
						imgstr += val + "|";
				}
				if(!isNull(imgstr))
					baoxiao.imgstr = imgstr.substring(0, imgstr.length() - 1);
				
				if(!isNull(mpath)){
					File file = new File(mpath);
					if(file.exists()){
						baoxiao.file_name = file.getName();
						baoxiao.file_size = file.length();
					}
				}
				baoxiaoList.add(baoxiao);
			}
			
			if(baoxiaoList.size() == 0){
				ToastUtil.showToast(mappContext,"请输入报销类型!");
				return;
			}
			
			String zj = zjtxt.getText().toString();
			if(zj.length() > 11){
				ToastUtil.showToast(mappContext,"总价不能超过99999999.00元!");
				return;
			}
			
		}else if(approve_type == NORMAL_APPROVE_TYPE){
			title = titleedit.getText().toString();
			if(isNull(title) ){
				ToastUtil.showToast(mappContext,"请输入审批标题");
				return;
			}
		}
		
		String uid_str = getCurrentUser().getId();
		// An empty or zero user id ends send() without a message.
		int uid = 0;
		if(!isNull(uid_str)){
			uid = Integer.parseInt(uid_str);
		}
		if(uid == 0){
			return;
		}
		
		NewWorkParam p = new NewWorkParam();
		p.setMyuid(uid);
		// Category 6 marks the request; the kind travels in setType.
		p.setCategory(6);
		p.setType(approve_type);
		if(chat_type > 0){
			p.setChat_type(chat_type);
			p.setChat_targetId(chat_targetId);
		}
		// The defaults "3" for entry and "0" for workgroup apply when the intent gave none.
		if(isNull(entry)){
			p.setEntry("3");
		}else{
			p.setEntry(entry);
		}
		if(!isNull(workgroup_id)){
			p.setWorkgroup_id(workgroup_id);
		}else{
			p.setWorkgroup_id("0");
		}
		
		if(approve_type == NORMAL_APPROVE_TYPE){
			p.setTitle(title);
		}else if(approve_type == QINGJIA_APPROVE_TYPE){
			p.setTitle(type_str);
			p.setStart_time(start_time_str);
			p.setEnd_time(end_time_str);
			day = qj_day_edit.getText().toString();
			if(!isNull(day)){
				p.setRepeat_name(day);
			}
		}else if(approve_type == CHUCHAI_APPROVE_TYPE){
			p.setStart_time(start_time_str);
			p.setEnd_time(end_time_str);
			p.setRepeat_name(chuchai_pos_edit.getText().toString());
			p.setRepeat_custom_name(chuchai_ys_edit.getText().toString());
			String ry = chuchai_ry_edit.getText().toString();
			if(!isNull(ry)){
				p.setRepeat_custom_val(ry);
			}
		}else if(approve_type == GONGCHU_APPROVE_TYPE){
			p.setStart_time(start_time_str);
			p.setEnd_time(end_time_str);
			p.setRepeat_name(gongchu_pos_edit.getText().toString());
		}else if(approve_type == BAOXIAO_APPROVE_TYPE){
			// Items are numbered by non-blank block, not by block index. For example, if only
			// blocks 0 and 2 are filled, they become items 1 and 2.
			int bx_index = 0;
			for(BaoXiao baoxiao : baoxiaoList){
				if (bx_index == 0) {
					p.setApprove_items_1(baoxiao.getOneStr());
				} else if (bx_index == 1) {
					p.setApprove_items_2(baoxiao.getOneStr());
				} else if (bx_index == 2) {
					p.setApprove_items_3(baoxiao.getOneStr());
				} else if (bx_index == 3) {
					p.setApprove_items_4(baoxiao.getOneStr());
				} else if (bx_index == 4) {
					p.setApprove_items_5(baoxiao.getOneStr());
				}
				bx_index++;
			}
		}else if(approve_type == CAIGOU_APPROVE_TYPE){
			int bx_index = 0;
			for(CaiGou caigou : caigouList){
				if (bx_index == 0) {
					p.setApprove_items_1(caigou.getOneStr());
				} else if (bx_index == 1) {
					p.setApprove_items_2(caigou.getOneStr());
				} else if (bx_index == 2) {
					p.setApprove_items_3(caigou.getOneStr());
				} else if (bx_index == 3) {
					p.setApprove_items_4(caigou.getOneStr());
				} else if (bx_index == 4) {
					p.setApprove_items_5(caigou.getOneStr());
				}
				bx_index++;
			}
		}
		
		if(!isNull(content)){
			p.setContent(content);
		}
		
		// Picture paths are joined with "a12b@" and no trailing separator. For example, "x" and
		// "y" give "xa12b@y".
		String sb = "";
		if(mPics != null && mPics.size() > 0){
			int index = 0;
			int size = mPics.size();
			for(String path : mPics){
				sb = sb + path;
				if(index < size -1){
					sb = sb + "a12b@";
				}
				index++;
			}
			p.setImages(sb);
		}
		
		// A user with is_added 100 is sent as "nick|mobile|charindex", with the mobile used when
		// there is no nickname; others are sent by client id. Entries are comma-joined and the
		// trailing comma is cut, so ids 5 and 9 give "5,9".
		approveuid = "";
		for(SimpleUser u : userList){
			
			if(u.getis_added() == 100){
				String usernick = u.getuser_nickname();
				if(isNull(usernick)){
					usernick = u.getmobile();
				}
				approveuid = approveuid + usernick + "|" + u.getmobile() + "|" + u.getCharindex() + ",";
			}else{
				approveuid = approveuid + u.getClient_id() + ",";
			}
		}
		if(approveuid.endsWith(",")){
			int len = approveuid.length();
			approveuid = approveuid.substring(0, len - 1);
		}
		p.setTouids(approveuid);
		
		// Cc users are encoded the same way and may produce an empty string.
		ccapproveuid = "";
		if(ccuserList != null && ccuserList.size() > 0){
			for(SimpleUser u : ccuserList){
				if(u.getis_added() == 100){
					String usernick = u.getuser_nickname();
					if(isNull(usernick)){
						usernick = u.getmobile();
					}
					ccapproveuid = ccapproveuid + usernick + "|" + u.getmobile() + "|" + u.getCharindex() + ",";
				}else{
					ccapproveuid = ccapproveuid + u.getClient_id() + ",";
				}
			}
		}
		if(ccapproveuid.endsWith(",")){
			int len = ccapproveuid.length();
			ccapproveuid = ccapproveuid.substring(0, len - 1);
		}
		p.setHear_uids(ccapproveuid);
		
		// The single file is attached only when the path still exists on disk.
		if(!isNull(file_path)){
			File file = new File(file_path);
			if(file.exists()){
				p.setFile_name(file.getName());
				p.setFile_size(file.length());
				p.setFile_path(file_path);
			}
		}

		String approve_string = changeArrayDateToJson(userList);
		String cc_string = null;
		if(ccuserList != null && ccuserList.size() > 0){
			cc_string = changeArrayDateToJson(ccuserList);
		}
		
		
		// The same timestamp goes into NewWorkParam and WorkSendingInfo, linking the two saved
		// records.
		long local_create_time = System.currentTimeMillis();
		p.setLocal_create_time(local_create_time);
		p.setStopped(0);
		p.save();
		
		WorkSendingInfo info = new WorkSendingInfo();
		info.setLocal_create_time(local_create_time);
		
		// WorkSendingInfo is saved only when it carries pictures or user JSON.
		boolean bneedsave = false;
		if(!isNull(sb)){
			info.setLocalpath(sb);
			bneedsave = true;
		}
		if(!isNull(approve_string)){
			info.setApproveUsers(approve_string);
			bneedsave = true;
		}
		if(!isNull(cc_string)){
			info.setCcUsers(cc_string);
			bneedsave = true;
		}
		
		if(bneedsave)
			info.save();
		
		DingBackgroundNetter.getInstance().addNetRequest();
		
		String show_time = BaseUtil.TransLongTimeAndDate(local_create_time);
		
		ArrayList<WorkList> worklist = new ArrayList<WorkList>(1);
		
		// The list row shows the first approver and the approver count.
		worklist.add(new WorkList(p, getCurrentUser(), userList.get(0), userList.size(), show_time,
				local_create_time, 0, ""));
		
		sendnewwork_broadcast(worklist);
		
		WorkDBClient.get(mappContext, uid_str).insert_sending(worklist, uid_str);
		
		// Marked before finish(), so onDestroy deletes the draft instead of saving it.
		bhas_send = true;
		
		PreferenceUtil.putString2(getApplicationContext(),"lastsendapprove_txt","");
		PreferenceUtil.putString2(getApplicationContext(),"lastsendapprove_title","");
		
		SendApproveActivity.this.getApplicationContext().save_work_chang_db(approveuid);
		
		finish();
	}
	
	
	/**
	 * Posts the request straight to the server as request 215, with the title required and an
	 * empty string for missing content. It is reached from the upload callback once all pictures
	 * are uploaded; each upload becomes images[n] = "url|big|width|height".
	 */
	private void sendapprove(){
		String title = titleedit.getText().toString();
		String content = contentedit.getText().toString();
		
		if(isNull(title) ){
			ToastUtil.showToast(mappContext,"请输入审批标题");
			return;
		}
		
		String url = addSysWebService("system_service.php?action=add_approve");
	    
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("token", getToken());
		if(!isNull(workgroup_id)){
			paras.put("workgroup_id", workgroup_id);
		}else{
			paras.put("workgroup_id", "0");
		}
		paras.put("title", title);
		if(isNull(content)){
			paras.put("content", "");
		}else{
			paras.put("content", content);
		}
		paras.put("entry", entry);
		
		approveuid = "";
		for(SimpleUser u : userList){
			approveuid = approveuid + u.getClient_id() + ",";
		}
		if(approveuid.endsWith(",")){
			int len = approveuid.length();
			approveuid = approveuid.substring(0, len - 1);
		}
		paras.put("approve_uids", approveuid);
		
		int num = 0;
		if (mUpPics != null && mUpPics.size() > 0) {
			for (UpImages oneimage : mUpPics) {
				String tmp_url = oneimage.getimgurl() + "|" + oneimage.getimgurlbig()
						+ "|" + oneimage.getwidth() + "|" + oneimage.getheight();
				paras.put("images[" + num + "]", tmp_url);
				num++;
			}
		}
		
		getDataFromServer(new HttpRequest(215, url, paras){
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<Approve>(json) {

					@Override
					public Approve parse(JSONObject json)
							throws DataParseException {
						return new Approve(json);
					}
				};
			}
					
		});
	}
	
	/**
	 * On 215, the first Approve gets the current content text, is broadcast twice and stored with
	 * ApproveDBClient, is put into mIntent as "retApprove", and a dialog follows. On 9, the upload
	 * is recorded and send() runs again while pictures remain, otherwise sendapprove().
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		int request_id = request.getId();
		switch (request_id) {
		case 215:
			Approve approve = (Approve) ((MResult<?>) result).getObjects().get(0);
			
			approve.setContent(contentedit.getText().toString());
			
			sendbroadcast(approve);
			sendApproveToChat(approve);
			
			String uid = getCurrentUser().getId();
			ApproveDBClient.get(mappContext, uid).insert(approve,
					uid, 2); 
			mIntent.putExtra("retApprove", approve);
			approveId = approve.getId();
			
			SendApproveActivity.this.getApplicationContext().add_approve_after(approve.id, approve.getdo_uid(), approve.getAdd_workmate_uids(), approve.getApprove_phone_usernames(),approve.getCopy_phone_usernames());
			// New users see a one-time text dialog guarded by the "action.create_approve" flag;
			// everyone else sees the success dialog.
			if(getCurrentUser().isNewUser()){
				if(!PreferenceUtil.getBoolean2(this, "action.create_approve")){
					String context = "恭喜您！“审批”新建成功啦可以在【工作】页中的“关注”里查看哦！！！";
					String key = "action.create_approve";
					showTextDialog(context, key);
					setTextLister(new DxTextDialog.OnCancelBtnClickListener() {
						
						@Override
						public void onCancel() {
						}
					});
				}else{
					success_dialog("发布成功");
				}		
			}else{
				success_dialog("发布成功");
			}		
			
			break;
		case 9:
			UpImages mImages = (UpImages) ((MResult<?>) result).getObjects().get(0);
			if (mUpPics == null) 
				mUpPics = new ArrayList<UpImages>();
			mUpPics.add(mImages);
			sendindex++;
			// Example: with 3 pictures, sendindex goes 1 and 2 (more remain), then 3
			// (sendapprove).
			if (mPics.size() > sendindex) 
				send();
			else
				sendapprove();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,BaseResult result) {
		int request_id = request.getId();
		switch (request_id) {
		case 215:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		case 9:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int request_id = request.getId();
		switch (request_id) {
		case 215:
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
		int request_id = request.getId();
		switch (request_id) {
		case 215:
			cancelProgressDialog();
			break;
		case 9:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Two local broadcasts with different actions carry the same Approve under "sendapprove".
	 */
	private void sendbroadcast(Approve approve){
		Intent broadcastintent = new Intent();
	    broadcastintent.setAction("org.lanvavo.dingwork.SendApprove");
	    broadcastintent.putExtra("sendapprove", approve);
	    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastintent);		
	}

	private void sendApproveToChat(Approve approve) {
		Intent broadcastintent = new Intent();
		broadcastintent.setAction("org.lanvavo.dingwork.newapprovesend");
		broadcastintent.putExtra("sendapprove", approve);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastintent);
	}
	
	
	/**
	 * Dismisses and forgets dlg. After that, back no longer finishes through onKeyBack.
	 */
	private Runnable runnable2 = new Runnable(){
		public void run(){
		  	if (dlg != null){
		      dlg.dismiss();
		      dlg = null;
		    }
		}
	};
	
	/**
	 * Shows a text dialog that the user cannot close by touching outside. The layout is set on the
	 * window after show(), and the dialog is dismissed after 2000 ms. Until then dlg is non-null,
	 * so back closes it and finishes with RESULT_OK.
	 */
	private void success_dialog(String text) {
		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		
		window.setContentView(R.layout.dialog_delete_success);
		
		TextView tips = (TextView) window.findViewById(R.id.title);
		tips.setText(text);

		mHandler = new Handler();
		mHandler.postDelayed(runnable2, 2000);
	}
	
	/**
	 * Does nothing at 10 approvers. The picker filters out you, every cc user and every approver;
	 * a user with an empty or "0" client id is filtered by mobile instead.
	 */
	private void addMember(){
		if(userList != null && userList.size() >= 10)
			return;

		Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);

		intent.putExtra("list_type", 1);
		intent.putExtra("choiceType", 1);
		intent.putExtra("groupinfo", groupinfo);
		
		String uid = getCurrentUser().getId();
		ArrayList<String> fuid_list = new ArrayList<String>(1);
		fuid_list.add(uid);
		
		
		if(ccuserList != null && ccuserList.size() > 0){
			for(SimpleUser u : ccuserList){
				String client_id = u.getClient_id();
				if(isNull(client_id) || "0".equals(client_id)){
					client_id = u.getmobile();
				}
				fuid_list.add(client_id);
			}
		}
		
		if(userList != null && userList.size() > 0){
			for(SimpleUser u : userList){
				String client_id = u.getClient_id();
				if(isNull(client_id) || "0".equals(client_id)){
					client_id = u.getmobile();
				}
				fuid_list.add(client_id);
			}
		}
		
		intent.putStringArrayListExtra("filterUidList", fuid_list);
		
		intent.putExtra("filter_sel_str", "已被选为审批人或抄送人，不能重复选择");
		
		startActivityForResult(intent, APPROVE_USER_RESULT);
	}
	
	/**
	 * Removes the approver at the clicked position, then re-checks whether the add image should
	 * show.
	 */
	private void deluser(int selpos){
		userList.remove(selpos);
		muserAdapter.notifyItemRemoved(selpos);
		muserAdapter.notifyItemChanged(selpos);
		
		freshUserAdapter();
	}
	
	/**
	 * Builds {"ccUsers":[...]} for either list. Users with is_added 100 get uid "-1", their mobile
	 * as usercode and a masked nickname; others copy their profile fields. A JSONException yields
	 * null, and send() then leaves that field unset.
	 */
	private static String changeArrayDateToJson(ArrayList<SimpleUser> mObjects){
		try {
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			int msize = mObjects.size();	
			for(int i = 0; i < msize;i++){
				SimpleUser u = mObjects.get(i);
				JSONObject jsonObject = new JSONObject();
				if(u.getis_added() == 100){
					jsonObject.put("uid", "-1");
					jsonObject.put("usercode", u.getmobile());
					jsonObject.put("avatar", "");
					jsonObject.put("avatar_large", "");
					String myphone = u.getmobile();
					// mask the middle digits of an 11-digit mobile number
					if(myphone != null && myphone.length() == 11){
						myphone = myphone.subSequence(0, 3) + "****" + myphone.substring(7);
					}			
					jsonObject.put("nickname", myphone);
					jsonObject.put("is_activated", u.getis_activated());
				}else{
					jsonObject.put("uid", u.getClient_id());
					jsonObject.put("usercode", u.getusercode());
					jsonObject.put("avatar", u.getAvatar());
					jsonObject.put("avatar_large", u.getAvatar_large());
					jsonObject.put("nickname", u.getNickname());
					jsonObject.put("is_activated", u.getis_activated());
				}
				
				array.put(jsonObject);
			}
			
			json.put("ccUsers", array);
			
			return json.toString();
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return null;
	}
	
	 /**
	  * Announces the new row to listeners of the "newworksend" action.
	  */
	 private void sendnewwork_broadcast(ArrayList<WorkList> worklist){
		    Intent broadcastintent = new Intent();
		    broadcastintent.setAction("org.lanvavo.dingwork.newworksend");
		    broadcastintent.putExtra("sendwork", worklist);
		    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastintent);
	}
	 
	 /**
	  * Rows for the QINGJIA type dialog. Each row gets the shared click listener and keeps its
	  * text under R.id.TAG, which qjitemclicklistener reads.
	  */
	 private class TypeAdapter extends XtomAdapter{

			private LayoutInflater inflater;
			private ArrayList<String> typeList;
			private View.OnClickListener seloneclicklistener;

			public TypeAdapter(Context mContext, ArrayList<String> typeList) {
				this.mContext = mContext;
				this.inflater = LayoutInflater.from(this.mContext);
				this.typeList = typeList;
			}
			
			public void setseloneclicklistener(android.view.View.OnClickListener listener){
				this.seloneclicklistener = listener;
			}

			@Override
			public int getCount() {
				return (typeList == null) ? 0 : typeList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder0 holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listitem_text, null);
					holder = new ViewHolder0();
					holder.name = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(holder);
				}

				// The holder is read back from the tag for both new and recycled rows.
				holder = (ViewHolder0) convertView.getTag();
				String name = typeList.get(position);
				holder.name.setText(name);
				convertView.setOnClickListener(seloneclicklistener);
				convertView.setTag(R.id.TAG, name);
				return convertView;
			}

			private class ViewHolder0 {
				TextView name;
			}
	 }
	 
	 /**
	  * For the detail kinds, the file goes to the block named by bx_deal_index: its delete icon is
	  * tagged with that index and the path is put into bx_file_paths. Otherwise it becomes
	  * file_path.
	  */
	 private void setFileInfo(String path){
		 if(approve_type == CAIGOU_APPROVE_TYPE || approve_type == BAOXIAO_APPROVE_TYPE){
				View vieww = bx_views.get(bx_deal_index);
				View view2 = vieww.findViewById(R.id.file_lay);
				ImageView file_type_img = (ImageView)view2.findViewById(R.id.file_type_img);
				TextView file_name_tx = (TextView)view2.findViewById(R.id.file_name_tx);
				TextView file_size_tx = (TextView)view2.findViewById(R.id.file_size_tx);
				ImageView file_delete = (ImageView)view2.findViewById(R.id.file_delete);
				file_delete.setOnClickListener(this);
				file_delete.setTag(bx_deal_index);
				if(bx_file_paths == null){
					bx_file_paths = new HashMap<Integer, String>();
				}
				
				bx_file_paths.put(bx_deal_index, path);
				setFileInfo(path,view2,file_type_img,file_name_tx, file_size_tx);
			}else{
				file_path = path;
				setFileInfo(path,file_lay,file_type_img,file_name_tx, file_size_tx);
			}
	 }
	 
	 private void setFileInfo(String path, View lay,ImageView file_type_img_2,
				TextView file_name_tx_2,TextView file_size_tx_2){
			FileMessage fileMessage=FileMessage.obtain(Uri.parse("file://"+path));
			String filename = fileMessage.getName();
			file_name_tx_2.setText(filename);
			long size = fileMessage.getSize();
			
			FileTypeUtils mFileTypeUtils = new FileTypeUtils();
			String fileSizeString = FileTypeUtils.formatFileSize(size);
			file_size_tx_2.setText(fileSizeString);
			
			int typeid = FileUtils.fileTypeImageId_round(filename);
			if(typeid == R.drawable.rc_file_icon_picture){
				// picture files show a thumbnail instead of a type icon
				DisplayImageOptions options = new DisplayImageOptions.Builder()
			        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8))
			        .showImageOnLoading(R.drawable.file_round_pic)
			        .showImageForEmptyUri(R.drawable.file_round_pic)
			        .showImageOnFail(R.drawable.file_round_pic)
			        .cacheInMemory(false)
			        .cacheOnDisk(true)
			        .build();
				String localpath = fileMessage.getLocalPath()==null?null:fileMessage.getLocalPath().toString();
				if(localpath!=null){
				 // Rounded corners of 8 and a 50 by 50 target keep the decoded thumbnail small.
				 ImageLoader.getInstance().displayImage(localpath, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(file_type_img_2), options, new ImageSize(50, 50), null, null);
				}else{
				 ImageLoader.getInstance().displayImage(fileMessage.getFileUrl()+"?x-oss-process=style/workgroup_file", file_type_img_2,options);
				}
			}else{
				file_type_img_2.setImageResource(typeid);
			}
			lay.setVisibility(View.VISIBLE);
	 }
	 
	 /**
	  * The block that picture, file and voice results go to. Block controls, restore code and
	  * delete listeners set it; fill_piclist_bx, addPic_bx, setFileInfo and the recognizer read
	  * it.
	  */
	 private int bx_deal_index = 0;
	 /**
	  * The clicked row's tag is its path; the first matching entry is removed and its position is
	  * announced as removed.
	  */
	 private OnClickListener dellistener = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 
			String path =(String)v.getTag();  
			int i=0; 
	        boolean bfind = false;
	        for(String val : mPics){
	        	if(val.equals(path)){
	        		bfind = true;
	        		break;
	        	}
	        	
	        	i++;
	        }
	        
	        if(bfind){
	        	mPics.remove(i);
	        	fill_piclist(false,i);
	        }
		 }
	 };
	 
	 /**
	  * R.id.TAG holds the slot index and the plain tag holds the path. bx_deal_index is updated so
	  * fill_piclist_bx refreshes the same block.
	  */
	 private OnClickListener dellistener_bx = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			String path =(String)v.getTag();  
			Integer bx_index = (Integer)v.getTag(R.id.TAG);
			
			ArrayList<String> info_pics = null;
			if(bx_index == 0){
				info_pics = mPics_1;
			}else if(bx_index == 1){
				info_pics = mPics_2;
			}else if(bx_index == 2){
				info_pics = mPics_3;
			}else if(bx_index == 3){
				info_pics = mPics_4;
			}else if(bx_index == 4){
				info_pics = mPics_5;
			}
			if(info_pics == null )
				return;
			
			int i=0; 
	        boolean bfind = false;
	        for(String val : info_pics){
	        	if(val.equals(path)){
	        		bfind = true;
	        		break;
	        	}
	        	
	        	i++;
	        }
	        
	        if(bfind){
	        	info_pics.remove(i);
	        	bx_deal_index = bx_index;
	        	fill_piclist_bx(info_pics, false,i);
	        }
		 }
	 };
	 
	 /**
	  * Opens the preview at the clicked picture, pairing the kth path with the kth view from
	  * mAdapter.getAllView for the opening animation.
	  */
	 private OnClickListener showpiclistener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(mPics == null || mPics.size() == 0)
				return;
			String path = (String)v.getTag();
			int i=0; 
	        boolean bfind = false;
	        for(String val : mPics){
	        	if(val.equals(path)){
	        		bfind = true;
	        		break;
	        	}
	        	
	        	i++;
	        }
	        
	        if(bfind){
				ArrayList<String> imagesonline=new ArrayList<String>();
				ArrayList imageviews=mAdapter.getAllView();
				int k = 0;
				ArrayList totalinfo = new ArrayList();
				for(String url:mPics){
					imagesonline.add("file://"+url);
					totalinfo.add(getImageInfos( (ImageView)imageviews.get(k),"file://"+url,""));
					k++;
				}
				
				startToShowPicAnimationActivity(i,totalinfo,false);
	        }
		}
	 };
	 
	 /**
	  * Finds the slot and adapter from R.id.TAG and previews that block's pictures the same way as
	  * showpiclistener.
	  */
	 private OnClickListener showpiclistener_bx = new OnClickListener(){

			@Override
			public void onClick(View v) {
				Integer bx_index = (Integer)v.getTag(R.id.TAG);
				ArrayList<String> info_pics = null;
				PictureAdapter2 pAdapter = null;
				if(bx_index == 0){
					info_pics = mPics_1;
					pAdapter = mAdapter_1;
				}else if(bx_index == 1){
					info_pics = mPics_2;
					pAdapter = mAdapter_2;
				}else if(bx_index == 2){
					info_pics = mPics_3;
					pAdapter = mAdapter_3;
				}else if(bx_index == 3){
					info_pics = mPics_4;
					pAdapter = mAdapter_4;
				}else if(bx_index == 4){
					info_pics = mPics_5;
					pAdapter = mAdapter_5;
				}
				
				if(info_pics == null){
					return;
				}
				if(pAdapter == null){
					return;
				}
				String path = (String)v.getTag();
				int i=0; 
		        boolean bfind = false;
		        for(String val : info_pics){
		        	if(val.equals(path)){
		        		bfind = true;
		        		break;
		        	}
		        	
		        	i++;
		        }
		        
		        if(bfind){
					ArrayList<String> imagesonline=new ArrayList<String>();
					ArrayList imageviews=pAdapter.getAllView();
					int k = 0;
					ArrayList totalinfo = new ArrayList();
					for(String url:info_pics){
						imagesonline.add("file://"+url);
						totalinfo.add(getImageInfos( (ImageView)imageviews.get(k),"file://"+url,""));
						k++;
					}
					
					startToShowPicAnimationActivity(i,totalinfo,false);
		        }
			}
		 };
	 
	 /**
	  * Sums every amount that parses, skipping blank or bad text. For example, "12.5", "abc" and
	  * "7" give 19.5.
	  */
	 private void cal_bx_total_money(){
			Double val = 0.0d;
			if(bx_money_editviews != null && bx_money_editviews.size() > 0){
				for(EditText view : bx_money_editviews){
					String moneystr = view.getText().toString();
					if(!isNull(moneystr)){
						try {
							Double money = Double.parseDouble(moneystr);
							val += money.doubleValue();
						} catch (NumberFormatException e) {
						}
					}
				}
			}
			
			String zj = BaseUtil.formatDouble3(val);
			zjtxt.setText(zj);
		}
	 
	 /**
	  * Uses the focused field's tag to find its block and sets that block's line money to price ×
	  * quantity. For example, 2.5 × 4 gives 10. The grand total is summed afterwards.
	  */
	 private void cal_cg_total_money(){
		 View focus_view = getCurrentFocus();
		 if(focus_view instanceof EditText){
			Integer i = (Integer)focus_view.getTag();
			if(i < bx_views.size()){
				View view = bx_views.get(i);
				 
				EditText caigou_dj_edit = (EditText)view.findViewById(R.id.cg_dj_edit);
				String djstr = caigou_dj_edit.getText().toString();
				EditText caigou_num_edit = (EditText)view.findViewById(R.id.cg_num_edit);
				String numstr = caigou_num_edit.getText().toString();
				
				if (!isNull(djstr) && !isNull(numstr)) {
					try {
					Double val = Double.parseDouble(djstr);
					Double num = Double.parseDouble(numstr);

					String singlezj = BaseUtil.formatDouble3(val * num);
					TextView caigou_money_txt = (TextView)view.findViewById(R.id.cg_money_txt);
					caigou_money_txt.setText(singlezj);
					} catch (NumberFormatException e) {
					}
				
				}
			}
		 }	
		
		cal_cg_zj_money();
	}
	 
	  /**
	   * Sums the line money text of every block into zjtxt; blocks with empty text add nothing.
	   */
	  private void cal_cg_zj_money(){
		Double val = 0.0d;
		for(View view : bx_views){
			TextView caigou_money_txt = (TextView)view.findViewById(R.id.cg_money_txt);
			String tempzjstr = caigou_money_txt.getText().toString();
			if(!isNull(tempzjstr)){
				Double t_val = Double.parseDouble(tempzjstr);
				val += t_val.doubleValue();
			}
		}
		
		String zj = BaseUtil.formatDouble3(val);
		zjtxt.setText(zj);
	}
	  
	 /**
	  * Shows the title length against 100, e.g. "12/100".
	  */
	 private TextWatcher title_watcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable arg0) {}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
				int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			if(title_num!=null){
				title_num.setText(String.valueOf(s.length())
						+"/100");
			}
		}
		 
	 };
	 
	 /**
	  * Shows the content length against 200.
	  */
	 private TextWatcher content_watcher = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				content_num.setText(String.valueOf(s.length())+"/200");
			}
			 
	 };
	 
	 
	 /**
	  * Appends recognized text to the focused EditText when there is one. Otherwise it goes to
	  * contentedit, or for the detail kinds to the reason field of block bx_deal_index, which is
	  * focused first.
	  */
	 private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String str = results.getResultString();

			String text = JsonParser.parseIatResult(str);

			View view = getCurrentFocus();
			if(view instanceof EditText){
				EditText editText_4 = (EditText)view;
				editText_4.append(text);
				editText_4.setSelection(editText_4.length());
			}else {
				EditText editText_3 = null;
				if (approve_type == NORMAL_APPROVE_TYPE) {
					editText_3 = contentedit;
				} else if (approve_type == QINGJIA_APPROVE_TYPE) {
					editText_3 = contentedit;
				} else if (approve_type == GONGCHU_APPROVE_TYPE) {
					editText_3 = contentedit;
				} else if (approve_type == CHUCHAI_APPROVE_TYPE) {
					editText_3 = contentedit;
				} else if (approve_type == BAOXIAO_APPROVE_TYPE) {
					View v = bx_views.get(bx_deal_index);
					editText_3 = (EditText) v.findViewById(R.id.bx_edit);
				} else if (approve_type == CAIGOU_APPROVE_TYPE) {
					View v = bx_views.get(bx_deal_index);
					editText_3 = (EditText) v.findViewById(R.id.bx_edit);
				}
				if (editText_3 != null) {
					editText_3.requestFocus();
					editText_3.append(text);
					editText_3.setSelection(editText_3.length());
				}
			}
		}

		// Closes the dialog. Two specific error codes get fixed messages; any other error shows
		// the SDK's plain description.
		@Override
		public void onError(SpeechError error) {
			iatDialog.dismiss();
			if (error.getErrorCode() == 20006) {
				ToastUtil.showToast(mappContext,
						"您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
			} else if (error.getErrorCode() == 20001) {
				ToastUtil.showToast(mappContext,
						"网络好像出问题了，请检查网络设置");
			} else {
				ToastUtil.showToast(mappContext,
						error.getPlainDescription(true));
			}
		}

	};
	
	
	/**
	 * The last position is the add tile: the list size, or 0 when the list is null. For example,
	 * with 2 approvers position 2 adds and 0 or 1 deletes.
	 */
	private ApproveAvatarAdapter.OnItemClickLitener userItemListener = new ApproveAvatarAdapter.OnItemClickLitener() {
		
		@Override
		public void onItemClick(View view, int position) {
			int total = userList == null ? 1:userList.size()+1;
			if(position == total-1){
				addMember();
			}else{
				deluser(position);
			}
		}
	};
	
	
	// keeps at most two digits after the decimal point
	private TextWatcher ccys_watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			String temp = editable.toString();
			int posDot = temp.indexOf(".");
			// posDot > 0 means a leading dot is never trimmed. One character is deleted per pass,
			// and the change calls afterTextChanged again. For example, pasting "1.2345" drops the
			// '4', then the '5', leaving "1.23".
			if (posDot > 0) {
				if (temp.length() - posDot - 1 > 2) {
					editable.delete(posDot + 3, posDot + 4);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};
	
	/**
	 * Same two-decimal trim as ccys_watcher, followed by a new BAOXIAO total.
	 */
	private TextWatcher bx_watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			String temp = editable.toString();
			int posDot = temp.indexOf(".");
			if (posDot > 0) {
				if (temp.length() - posDot - 1 > 2) {
					editable.delete(posDot + 3, posDot + 4);
				}
			}
			
			cal_bx_total_money();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};
	
	/**
	 * Same two-decimal trim, then the focused block's line money and the total are recomputed.
	 */
	private TextWatcher cg_watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			String temp = editable.toString();
			int posDot = temp.indexOf(".");
			if (posDot > 0) {
				if (temp.length() - posDot - 1 > 2) {
					editable.delete(posDot + 3, posDot + 4);
				}
			}
			
			cal_cg_total_money();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};
	
	
	
	
	/**
	 * Position == size is the add tile. It opens the picker with the current cc list, filtering
	 * out you and every approver (by mobile when the client id is empty or "0"). Other positions
	 * open the deletion screen.
	 */
	private AvatarAddAdapter.OnItemClickLitener ccuserItemListener = new AvatarAddAdapter.OnItemClickLitener() {
		
		@Override
		public void onItemLongClick(View view, int position) {
		}
		
		@Override
		public void onItemClick(View view, int position) {
			int total = ccuserList != null ? ccuserList.size() : 0;
			
			if (position == total) {
				Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);

				intent.putExtra("list_type", 2);
				intent.putExtra("userselList", ccuserList);
				intent.putExtra("groupinfo", groupinfo);
				
				String uid = getCurrentUser().getId();
				ArrayList<String> fuid_list = new ArrayList<String>(1);
				fuid_list.add(uid);
				
				if(userList != null && userList.size() > 0){
					for(SimpleUser u : userList){
						String client_id = u.getClient_id();
						if(isNull(client_id) || "0".equals(client_id)){
							client_id = u.getmobile();
						}
						fuid_list.add(client_id);
					}
				}
				
				intent.putStringArrayListExtra("filterUidList", fuid_list);
				
				intent.putExtra("filter_sel_str", "已被选为审批人或抄送人，不能重复选择");
				
				startActivityForResult(intent, CC_RESULT);
			}else{
				delpersionorchoose();
			}
		
		}
	};
	
	/**
	 * Does nothing with no cc users. Otherwise it opens DelPersionActivity, whose result comes
	 * back as CC_RESULT and replaces ccuserList.
	 */
	private void delpersionorchoose(){
		if(ccuserList == null || ccuserList.size() == 0)
			return;
		
		Intent intent = new Intent(mappContext,
				DelPersionActivity.class);
		intent.putExtra("userselList",
				ccuserList);
		intent.putExtra("canedit_persion", true);
		intent.putExtra("titlestr", "抄送人");
		startActivityForResult(intent, CC_RESULT);
	}
	
	
	/**
	 * Zeroes the seconds, copies the pick into startcalendar and opens the end picker after 200 ms
	 * on the title view's queue.
	 */
	DateTimePickDialogUtil.OnDateCompleteListener start_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
		
		@Override
		public void onComplete(Calendar calendar) {
			calendar.set(Calendar.SECOND, 0);
			startcalendar.setTimeInMillis(calendar.getTimeInMillis());
			
			title.postDelayed(new Runnable() {
				@Override
				public void run() {
					showEndTimeDialog();
				}
			}, 200);
			
		}
	};
	
	/**
	 * startcalendar is reset to now on each open, so a new range always starts fresh.
	 */
	private void showStartTimeDialog(){
		startcalendar = Calendar.getInstance();
		
		if(mdatetimePickDialog == null)
			mdatetimePickDialog = new DateTimePickDialogUtil(this, startcalendar, 0L, 1);
		else
			mdatetimePickDialog.setInittime(startcalendar, 0L, 1);
		
		mdatetimePickDialog.dateTimePicKDialog(start_compltelisener);
	}
	
	/**
	 * The end must be strictly after the start; otherwise both calendars are cleared and send()
	 * asks for a time again. For example, start 9:00 with end 9:00 is rejected.
	 */
	DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
		
		@Override
		public void onComplete(Calendar calendar) {
			calendar.set(Calendar.SECOND, 0);
			endcalendar.setTimeInMillis(calendar.getTimeInMillis());
			
			if(endcalendar.compareTo(startcalendar) > 0){
				setTimeInfo();
			}else{
				startcalendar = null;
				endcalendar = null;
				ToastUtil.showToast(mappContext,
						"结束时间必须大于开始时间!");
			}
		}
	};
	
	/**
	 * The end picker starts at the chosen start time. A reused picker allows ends from midnight of
	 * the start day; a new one gets the start time itself as its bound.
	 */
	private void showEndTimeDialog(){
		if(endcalendar == null)
			endcalendar = Calendar.getInstance();
		
		if(startcalendar != null){
			endcalendar.setTimeInMillis(startcalendar.getTimeInMillis());
		}else{
			endcalendar = Calendar.getInstance();
		}
		
		// start of the chosen start day
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startcalendar.getTimeInMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		if(mdatetimePickDialog == null)
			mdatetimePickDialog = new DateTimePickDialogUtil(this, endcalendar,startcalendar.getTimeInMillis(),2);
		else
			mdatetimePickDialog.setInittime(endcalendar, calendar.getTimeInMillis(),2);
		
		mdatetimePickDialog.dateTimePicKDialog(end_compltelisener);
	}
	
	/**
	 * Only one of the three time texts exists, because only one form is inflated, and it gets
	 * "start - end".
	 */
	private void setTimeInfo(){
		String starttime_txt = BaseUtil.TransDataForApprove(startcalendar);
		String endtime_txt = BaseUtil.TransDataForApprove(endcalendar);
		
		if(chuchai_time_txt != null){
			chuchai_time_txt.setText(starttime_txt + " - " + endtime_txt);
		}else if(qj_time_txt != null)
			qj_time_txt.setText(starttime_txt + " - " + endtime_txt);
		else if(gongchu_time_txt != null)
			gongchu_time_txt.setText(starttime_txt + " - " + endtime_txt);
	}
	
	/**
	 * Stores the list dialog in dlg, so back and a row click can close it. The first entry is a
	 * placeholder that the click listener ignores.
	 */
	private void qingjia_type_dialog(){
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style_top);
		window.setContentView(R.layout.dialog_grouplist);
		
		ArrayList<String> typeList = new ArrayList<String>();
		typeList.add("请选择");
		typeList.add("事假");
		typeList.add("病假");
		typeList.add("年假");
		typeList.add("调休");
		typeList.add("婚假");
		typeList.add("产假");
		typeList.add("陪产假");
		typeList.add("路途假");
		typeList.add("其他");
		
		ListView mListView = (ListView)window.findViewById(R.id.list);
		TypeAdapter adapter = new TypeAdapter(mContext,typeList);
		adapter.setseloneclicklistener(qjitemclicklistener);
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Clicking the placeholder row keeps the dialog open; any other row sets the type and closes
	 * it.
	 */
	private OnClickListener qjitemclicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String text = (String)v.getTag(R.id.TAG);
			if("请选择".equals(text)){
				return;
			}
		
			if(text!=null){
				qj_type_txt.setText(text);
			}
			dlg.dismiss();
		}
	};
	
}
