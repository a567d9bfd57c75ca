/*
 * Shows a summary screen of the current user's stored work, grouped by category. onCreate fills
 * most category rows with a count and a latest-item preview read from per-user local database
 * clients. The sign row is filled from a network request that callBackForServerData handles.
 * setListener puts placeholder sign values in place until that answer arrives. One shared click
 * listener sends each row to its own store activity, plus search and export screens.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.ApproveDBClient;
import org.lanvavo.dingwork.db.GongGaoDBClient;
import org.lanvavo.dingwork.db.NoteDBClient;
import org.lanvavo.dingwork.db.OKRDBClient;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.db.VoteDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.NoteInfo;
import org.lanvavo.dingwork.entity.OKRInfo;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.NoteAttachmentUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

public class WorkLibraryActivity extends BaseActivity {

	private ImageButton left;
	private ImageButton right;
	
	private View search_lay;
	
	private View note_store_lay;
	private View task_store_lay;
	private View approve_store_lay;
	private View sign_store_lay;
	private View report_store_lay;
	private View okr_store_lay;
	private View store_export_lay;
	private View gonggao_store_lay;
	private View vote_store_lay;
	
	private TextView note_store_content;
	private TextView task_store_content;
	private TextView approve_store_content;
	private TextView sign_store_content;
	private TextView report_store_content;
	private TextView okr_store_content;
	private TextView gonggao_store_content;
	private TextView vote_store_content;
	
	private TextView notenum;
	private TextView tasknum;
	private TextView signnum;
	private TextView approvenum;
	private TextView reportnum;
	private TextView okrnum;
	private TextView gonggaonum;
	private TextView votenum;
	
	/**
	 * Element 0 of this list is the note previewed on the screen, so the order returned by
	 * select_sorttime decides which note is shown.
	 */
	private ArrayList<NoteInfo> mynoteslist;
	private ArrayList<OKRInfo> myokrlist;
	private NoteDBClient mnoteClient;
	private OKRDBClient mokrClient;
	private WorkDBClient mworklistClient;
	private GongGaoDBClient mggClient;
	
	/**
	 * These counts are loaded once in onCreate, and nothing else in this class reloads them, so
	 * they stay as read when the screen was created.
	 */
	private int mtask_num;
	private int mapprove_num;
	private int mreport_num;
	private int mgg_num;
	private int mnote_num;
	private int mokr_num;
	private int mvote_num;
	
	private View note_devide_img;
	private View task_devide_img;
	private View approve_devide_img;
	
	private ApproveDBClient mapproveClient;
	private ReportDBClient mreportClient;
	
	private VoteDBClient mvoteClient;
	
	private String mlast_task_str;
	private String mlast_approve_str; 
	private String mlast_report_str;
	private String mlast_gg_str;
	private String mlast_note_str;
	private String mlast_okr_str;
	private String mlast_vote_str;
	
	/**
	 * No extras are read; everything on this screen is keyed only by the current user's id.
	 */
	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		// The right header button is hidden, leaving back and search as the only header actions.
		right.setVisibility(View.INVISIBLE);
		
		search_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Search is opened with from_firstpage set to true, the only extra this screen
				// passes besides the export type.
				Intent intent = new Intent(mContext, SearchWorkActivity.class);
				intent.putExtra("from_firstpage", true);
				startActivity(intent);
			}
		});
		
		note_store_lay.setOnClickListener(storeClickListener);
		task_store_lay.setOnClickListener(storeClickListener);
		approve_store_lay.setOnClickListener(storeClickListener);
		sign_store_lay.setOnClickListener(storeClickListener);
		report_store_lay.setOnClickListener(storeClickListener);
		okr_store_lay.setOnClickListener(storeClickListener);
		store_export_lay.setOnClickListener(storeClickListener);
		gonggao_store_lay.setOnClickListener(storeClickListener);
		vote_store_lay.setOnClickListener(storeClickListener);
		
		// These placeholders remain unless request 372 succeeds and callBackForServerData
		// overwrites them, so a failed or malformed response still shows a zero count.
		signnum.setText("0条");
		sign_store_content.setText("");
		
	}

	@Override
	protected void findView() {
		// setListener and onCreate dereference every field assigned here, so these lookups must
		// have run before either of them.
		left = (ImageButton) findViewById(R.id.button_back);
		right = (ImageButton) findViewById(R.id.button_today);
		
		search_lay = (View) findViewById(R.id.search_lay);
		
		note_store_lay = (View) findViewById(R.id.note_store_lay);
		task_store_lay = (View) findViewById(R.id.task_store_lay);
		approve_store_lay = (View) findViewById(R.id.approve_store_lay);
		sign_store_lay = (View) findViewById(R.id.sign_store_lay);
		report_store_lay = (View) findViewById(R.id.report_store_lay);
		okr_store_lay = (View) findViewById(R.id.okr_store_lay);
		vote_store_lay = (View) findViewById(R.id.vote_store_lay);
		gonggao_store_lay = (View) findViewById(R.id.gonggao_store_lay);
		store_export_lay = (View) findViewById(R.id.store_export_lay);
		
		note_store_content = (TextView) findViewById(R.id.notecontent);
		task_store_content = (TextView) findViewById(R.id.taskcontent);
		approve_store_content = (TextView) findViewById(R.id.approvecontent);
		sign_store_content = (TextView) findViewById(R.id.signcontent);
		report_store_content = (TextView) findViewById(R.id.reportcontent);
		okr_store_content = (TextView) findViewById(R.id.okrcontent);
		gonggao_store_content = (TextView) findViewById(R.id.gonggaocontent);
		vote_store_content =(TextView) findViewById(R.id.votecontent);
		
		notenum = (TextView) findViewById(R.id.notenum);
		tasknum = (TextView) findViewById(R.id.tasknum);
		signnum = (TextView) findViewById(R.id.signnum);
		approvenum = (TextView) findViewById(R.id.approvenum);
		reportnum = (TextView) findViewById(R.id.reportnum);
		okrnum = (TextView) findViewById(R.id.okrnum);
		gonggaonum = (TextView) findViewById(R.id.gonggaonum);
		votenum = (TextView) findViewById(R.id.votenum);
		
		note_devide_img = (View) findViewById(R.id.note_devide_img);
		task_devide_img = (View) findViewById(R.id.task_devide_img);
		approve_devide_img = (View) findViewById(R.id.approve_devide_img);
	}

	/**
	 * The request lifecycle and server success/failure hooks are empty; only the raw-data callback
	 * below changes what the screen shows.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the code after it reads view fields that
		// findView assigns, so those fields must be filled by the time super.onCreate returns.
		setContentView(R.layout.activity_worklibrary);
		super.onCreate(savedInstanceState);
		
		String userid = getCurrentUser().getId();
		
		mnoteClient = NoteDBClient.get(mappContext, userid);
		mynoteslist = mnoteClient.select_sorttime(userid);
  	  
		// A null list and an empty list both fall back to the placeholder label and "0条".
		// Otherwise the count is the list size: for example, three notes show "3条" and the first
		// note's content formatted by NoteAttachmentUtils.
		if(mynoteslist != null && mynoteslist.size() != 0){
			note_store_content.setText(NoteAttachmentUtils.getFormateNoteContent(mynoteslist.get(0).getContent()));
			notenum.setText(mynoteslist.size() + "条");
		}else{
			note_store_content.setText("记事");
			notenum.setText("0条");
		}
		
		// Tasks take their count and latest text from two separate calls instead of a list, and
		// the text is shown as returned with no placeholder fallback.
		mworklistClient = WorkDBClient.get(mappContext, userid);
  	  	mtask_num = mworklistClient.getnum(userid);
  	  	mlast_task_str = mworklistClient.getlast_content(userid);
		tasknum.setText(mtask_num + "条");
		task_store_content.setText(mlast_task_str);
		
		mapproveClient = ApproveDBClient.get(mappContext, userid);
  	  	// Approvals, reports and votes are counted with getnum_nodel, while tasks and gonggao use
  	  	// getnum; each category keeps its own counting call.
  	  	mapprove_num = mapproveClient.getnum_nodel(userid);
  	  	mlast_approve_str = mapproveClient.getlast_content(userid);
		approvenum.setText(mapprove_num + "条");
		approve_store_content.setText(mlast_approve_str);
		
		mreportClient = ReportDBClient.get(mappContext, userid);
		mreport_num = mreportClient.getnum_nodel(userid);
		mlast_report_str = mreportClient.getlast_content(userid);
		reportnum.setText(mreport_num + "条");
		report_store_content.setText(mlast_report_str);
		
		mggClient = GongGaoDBClient.get(mappContext, userid);
		mgg_num = mggClient.getnum(userid);
		mlast_gg_str = mggClient.getlast_content(userid);
		gonggaonum.setText(mgg_num + "条");
		gonggao_store_content.setText(mlast_gg_str);
		
		
		mokrClient = OKRDBClient.get(mappContext, userid);
		// OKR rows count only what select_sorttime_notfiled returns and preview the objective of
		// its first entry, with "OKR" and "0条" when there is none.
		myokrlist = mokrClient.select_sorttime_notfiled(userid);
		if(null != myokrlist && myokrlist.size() != 0){
			okr_store_content.setText(myokrlist.get(0).getObjective());
			okrnum.setText(myokrlist.size() + "条");
		}else{
			okr_store_content.setText("OKR");
			okrnum.setText("0条");
		}
		
		mvoteClient = VoteDBClient.get(mappContext, userid);
		mvote_num = mvoteClient.getnum_nodel(userid);
		mlast_vote_str = mvoteClient.getlast_content(userid);
		votenum.setText(mvote_num + "条");
		vote_store_content.setText(mlast_vote_str);
		
		// The sign figures are requested last, after every local row is filled, so they arrive
		// later than the rest of the screen.
		getWorkGroupSignNum();
	}
	
	/**
	 * Builds the request from the datakey through addWebSignService and setSignCommonData, then
	 * adds user_id. The id 372 given to the request is what callBackForServerData matches to route
	 * the answer.
	 */
	private void getWorkGroupSignNum(){
		String datakey = "statistics/team/gzk";
		String url = addWebSignService(datakey);
		HashMap<String, String> params = setSignCommonData(new HashMap<String, String>(), datakey);
		params.put("user_id", getCurrentUser().getId());
		
		// The parsed MResult is built here, but the sign values shown are read from the raw
		// responseInfo in callBackForServerData.
		HttpRequest request = new HttpRequest(372, url, params) {
			
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				MResult<BaseResult> mResult = new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
				return mResult;
			}
		};
		getDataFromServer(request);
	}

	@Override
	public void callBackForServerData(HttpRequest request, String responseInfo) {
		// Only request 372 is handled; responses with any other id fall through the switch and
		// change nothing.
		switch (request.getId()) {
		case 372:
			try {
				// getJSONObject throws JSONException when "data" is absent or not an object. The
				// catch below then leaves the sign row as setListener set it.
				JSONObject object = new JSONObject(responseInfo).getJSONObject("data");
				// A missing "nums" shows "0条". For example, data {"nums":5,"name":"x"} shows "5条"
				// with the preview "x".
				if(object.has("nums")){
					int toatlnum = object.getInt("nums");
					signnum.setText(toatlnum + "条");
				}else{
					signnum.setText("0条");
				}
				
				// An absent or JSON-null name clears the preview. A name that isNull rejects
				// leaves whatever text the row already had.
				if(!object.isNull("name")){
					String content = object.getString("name");
					if(!isNull(content)){
						sign_store_content.setText(content);
					}
				}else{
					sign_store_content.setText("");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	
	/**
	 * A single listener serves every category row. It picks the target activity by the clicked
	 * view's id, so a new row needs both a case here and registration in setListener.
	 */
	private View.OnClickListener storeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.note_store_lay:
				Intent intent = new Intent(mappContext, MyNoteWorkActivity.class);
                startActivity(intent);
                rightInLeftOut();
				break;
			case R.id.task_store_lay:
                intent = new Intent(mappContext, StoreTaskActivity.class);
                startActivity(intent);
                rightInLeftOut();
				break;
			case R.id.sign_store_lay:
				// The sign row is the only one that records a Umeng event before opening its
				// screen.
				BaseUtil.setUmengEvent(mappContext, "480_kaoqin_history", "entry", "1");
				intent = new Intent(mappContext, StoreSignActivity.class);
                startActivity(intent);
                rightInLeftOut();
				break;
			case R.id.approve_store_lay:
				intent = new Intent(mappContext, StoreApproveActivity.class);
                startActivity(intent);
                rightInLeftOut();
				break;
			case R.id.report_store_lay:
				intent = new Intent(mappContext, StoreReportActivity.class);
                startActivity(intent);
                rightInLeftOut();
				break;
			case R.id.gonggao_store_lay:
				intent = new Intent(mappContext, StoreGongGaoActivity.class);
                startActivity(intent);
                rightInLeftOut();
				break;
			case R.id.okr_store_lay:
				intent = new Intent(mappContext, StoreOKRActivity.class);
                startActivity(intent);
                rightInLeftOut();
				break;
			case R.id.vote_store_lay:
				intent = new Intent(mappContext, StoreVoteActivity.class);
                startActivity(intent);
                rightInLeftOut();
				break;
			// Export passes export_item_type 8 and, unlike the other rows, starts without calling
			// rightInLeftOut.
			case R.id.store_export_lay:
				intent = new Intent(mappContext, ExportActivity.class);
				intent.putExtra("export_item_type", 8);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}
}
