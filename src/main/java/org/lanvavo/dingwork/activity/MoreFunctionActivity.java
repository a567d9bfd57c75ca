/*
 * A "more" screen that lists optional functions from the system service and accepts a free-text
 * suggestion. onCreate sends request 204 to fetch the list. Its success stores the list and calls
 * filllist to show it in the grid. A server failure or transport error also calls filllist, so the
 * inline progress bar is always replaced. Tapping a grid cell raises its shown count, marks it
 * selected and tells the application object through sel_more_func. The send button posts the typed
 * text as request 206 behind a progress dialog, and the screen closes on success. The entry value
 * from the intent travels with both the suggestion and each selection.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.FuncGridViewAdapter;
import org.lanvavo.dingwork.entity.MoreFunction;
import org.lanvavo.dingwork.view.LineGridView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class MoreFunctionActivity extends BaseActivity{
	private ImageButton back;
	private Button right; 
 
	private TextView title;
	/**
	 * Comes from the "entry" extra and falls back to "1" when the extra is missing or isNull
	 * treats it as empty.
	 */
	private String entry;
	private ArrayList<MoreFunction> moreList;
 private LineGridView gridview; 
 
 private FuncGridViewAdapter mAdapter; 
 private EditText edittext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_morefunction);

		super.onCreate(savedInstanceState);
		// The list is fetched once per creation; onResume does not reload it.
		getmoreList(); 
		
		// The parsed number is discarded. A non-numeric entry is caught and ignored, and entry is
		// still sent as the original string.
		try{
			Integer.parseInt(entry);
		}catch(NumberFormatException e){
			
		}
		 
	}
	 
	
	@Override
	protected void onResume() {
		super.onResume();
	} 
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);        
		right = (Button) findViewById(R.id.button_title_right);  
		title = (TextView) findViewById(R.id.text_title);
		gridview=(LineGridView) findViewById(R.id.gridview);  
	     sendbtn=(Button) findViewById(R.id.sendbtn);
	     edittext=(EditText) findViewById(R.id.edittext); 
	     progress=(ProgressBar) findViewById(R.id.progress);
	     scrollview=findViewById(R.id.scrollview); 
		 
	}
	private Button sendbtn;
	private View scrollview;
	private ProgressBar progress;
	@Override
	protected void getExras() {
		entry=mIntent.getStringExtra("entry");
		if(isNull(entry))
			entry="1";
		
	}

	@Override
	protected void setListener() {
		title.setText("更多");  
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}); 
		
		sendbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editdone();
			}
		});
		
	}
	private void editdone(){
		String value=edittext.getText().toString();
		// An empty suggestion stops here with a toast, and no request is sent.
		if(isNull(value)){
			ToastUtil.showToast(mappContext, "输入不能为空!");
			return;
		}
		// Request 206 carries the token, the user's nickname, the text and entry. Its success
		// shows thanks and closes the screen.
		String s = addSysWebService("system_service.php?action=add_function_suggestion");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getToken());
		params.put("nickname",getCurrentUser().getNickname());
		params.put("content",value);
		params.put("entry",entry);
		getDataFromServer(new HttpRequest(206,s,params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				MResult<BaseResult> response = new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
				return response;
			}
		});
		
	}
 
	
	
	/**
	 * Reads the MoreFunction from the clicked view's tag and adds one to its count. Counts above
	 * 10000 show in units of ten thousand using integer division, so 25000 becomes "(2w人)" while
	 * exactly 10000 shows as "(10000人)". A non-numeric count leaves the text unchanged, but the
	 * cell is still marked and reported.
	 */
	private View.OnClickListener effect_onclickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MoreFunction more=(MoreFunction) v.getTag(); 
			 View li=v.findViewById(R.id.needtxt);
			 View seltxt=v.findViewById(R.id.seledimg);
			 
			TextView numtxt=(TextView) v.findViewById(R.id.number); 
			Integer count=0;
			try{ 
				count=Integer.parseInt(more.getnumberhas());
				count++;
				if(count>10000){
			    numtxt.setText("("+count/10000+"w人)"); 
				}else{
				numtxt.setText("("+count+"人)"); 
				}
			}catch(NumberFormatException e){
			}
		 li.setVisibility(View.GONE);
		 seltxt.setVisibility(View.VISIBLE);
	   // Only the on-screen text changes. The MoreFunction's own count stays as the server sent
	   // it.
	   getApplicationContext().sel_more_func(more.getid(),entry);
			
		}
	}; 
	/**
	 * Always hides the progress bar and shows the scroll view first. A null or empty list hides
	 * the grid. Otherwise the first call creates the adapter, and later calls refresh it with the
	 * new list.
	 */
	private void filllist(){
 
		scrollview.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		if(moreList==null||moreList.size()==0){
			gridview.setVisibility(View.GONE);
			return;
		}
		gridview.setVisibility(View.VISIBLE);
		if(mAdapter==null)
		{
			mAdapter = new FuncGridViewAdapter(this,moreList,effect_onclickListener);   
			gridview.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.setList(moreList);
			mAdapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Request 204 sends only the current user's token. Its parser wraps each returned object in
	 * MoreFunction, which the success callback relies on when it casts.
	 */
	public void getmoreList(){
		String s = addSysWebService("system_service.php?action=get_function_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		getDataFromServer(new HttpRequest(204,s, params) {
			 
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				MResult<MoreFunction> response = new MResult<MoreFunction>(json) {
					@Override
					public MoreFunction parse(JSONObject json) throws DataParseException {
						return new MoreFunction(json);
					}
				};
				return response;
			}
		});
		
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
	public void callBackForServerSucess(HttpRequest request, BaseResult response) {
		int id=request.getId();
		switch (id) {
		case 204:
			MResult<MoreFunction> mrel=(MResult<MoreFunction>) response;
			moreList=mrel.getObjects();
			filllist();
			break;
			case 206:  
			 
			ToastUtil.showToast(mappContext, "感谢您的宝贵意见!");
				finish();
			break;
		default:
			break;
		}
		
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult response) {
		int id=request.getId();
		switch (id) {
		case 204:
			filllist();
			ToastUtil.showToast(mappContext, response.getMsg());
			break;
		case 206:  
			ToastUtil.showToast(mappContext, response.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errCode, int request_code) {
		super.callBackForGetDataFailed(errCode, request_code);
		// A transport error for request 204 also calls filllist, so the progress bar does not stay
		// on screen forever.
		if (request_code == 204) {
			filllist();
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Only the suggestion upload shows a dialog. The list request relies on the inline
		// progress bar that filllist hides.
		int id=request.getId();
		switch (id) {
		case 206:  
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int id=request.getId();
		switch (id) {
		case 206:  
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	 
 


}
