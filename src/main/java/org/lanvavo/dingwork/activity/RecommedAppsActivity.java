/*
 * Shows a paged list of recommended apps fetched from the server and offers to open the chosen
 * app's Android download link. Each request goes through getlistdata() with request id 134; the
 * mode string ("refresh" or "loadmore") rides along as the request description. The BaseActivity
 * callbacks use that description to pick a path: a refresh replaces the list, and a load-more
 * appends to it. current_page and applist are the shared state: a refresh resets the page to 0,
 * each load-more adds one, and a failed load-more takes one back. Tapping a row stores it in
 * selapp and opens a confirm dialog whose OK button launches a VIEW intent on the app's URL.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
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
import org.lanvavo.dingwork.adapter.RecommedAppAdapter;
import org.lanvavo.dingwork.entity.Apps;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class RecommedAppsActivity extends BaseActivity {
	/**
	 * Zero-based page index sent with every request; it is only changed by the refresh and
	 * load-more listeners and by loadmoreFailed.
	 */
	private int current_page=0;
	private ImageButton back;
	private Button right;
	private TextView title,emptyview;
	private RecommedAppAdapter mAdapter;
	private XtomListView mListView;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	/**
	 * Set on each row tap and read later by the dialog's OK button, so it always refers to the
	 * most recently tapped row.
	 */
	private Apps selapp;
	/**
	 * The same list instance is handed to the adapter, so changes here show once the adapter is
	 * notified.
	 */
	private ArrayList<Apps> applist=new ArrayList<Apps>();
	private AlertDialog dlg;
	@Override
	protected boolean onKeyMenu() 
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_apps);
		super.onCreate(savedInstanceState);
		// The first load goes out as a refresh, so the progress bar covers the list until the
		// answer comes back.
		getlistdata("refresh");
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		dlg=null;
		super.onDestroy();
	}

	@Override
	protected void getExras() 
	{
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void findView() 
	{
		back=(ImageButton)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
		title=(TextView)findViewById(R.id.text_title);
		mListView=(XtomListView)findViewById(R.id.listview);
		layout=(RefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
		progressBar=(ProgressBar)findViewById(R.id.progressbar);
		emptyview=(TextView)findViewById(R.id.emptyview);
	}

	@Override
	protected void setListener() 
	{
		title.setText("应用推荐");
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onKeyBack();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() 
		{
    		@Override
    		public void onStartRefresh(XtomRefreshLoadmoreLayout layout) 
    		{
    			current_page=0;
    			getlistdata("refresh");
    		}

    		@Override
    		public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) 
    		{
    			// Load-more can start from this layout or from the list's own listener further
    			// down; both bump the page before asking.
    			current_page=current_page+1;
    			getlistdata("loadmore");
    		}
	    });
		layout.setLoadmoreable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Relies on the adapter having set each row view's tag to its Apps; any other tag
				// would fail this cast.
				selapp=(Apps)view.getTag();
				listdialog();
			}
		});
		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
			@Override
			public void onStartLoadmore() 
			{
				current_page++;
				getlistdata("loadmore");
			}
		});
		emptyview.setText("暂无推荐应用");
	}
	
	private void getlistdata(String mode)
	{
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("token", getToken());
		map.put("device_type", "2");
		// The page number is sent as text, for example "0" for the first request.
		map.put("page",String.valueOf(current_page));
		// Id 134 is what every callback below checks to recognise this request, and mode becomes
		// its description.
		HttpRequest mRequest=new HttpRequest(134,addSysWebService("system_service.php?action=get_app_list"),map,mode) {
			
			@Override
			public Object parse(JSONObject json) throws DataParseException 
			{
				// Each element of the server's list is turned into an Apps by the inner parse.
				return new MResult<Apps>(json){
					@Override
					public Apps parse(JSONObject jsonobject)throws DataParseException 
					{
						return new Apps(jsonobject);
					}};
			}
		};
		getDataFromServer(mRequest);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) 
	{
		if(request.getId()==134)
		{
			// Only a refresh hides the list behind the progress bar; a load-more keeps the current
			// rows visible while it waits.
			if("refresh".equals(request.getDescription()))
			{
				progressBar.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
				emptyview.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) 
	{
		if(request.getId()==134)
		{
			// For either mode, the list area comes back into view once the answer has arrived.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) 
	{
		if(request.getId()==134)
		{
			MResult<Apps> mResult=(MResult<Apps>)result;
			ArrayList<Apps> objlist=(ArrayList<Apps>)mResult.getObjects();
			
			if("refresh".equals(request.getDescription()))
			{
				layout.refreshSuccess();
				// Clearing and refilling, rather than replacing the list, keeps the adapter
				// pointing at the same list.
				applist.clear();
				applist.addAll(objlist);
				if(mAdapter==null)
				{
					mAdapter=new RecommedAppAdapter(mContext, applist, mListView);
					mListView.setAdapter(mAdapter);
				}else
				{
					mAdapter.setListData(applist);
					mAdapter.notifyDataSetChanged();
				}
			}else
			{
				layout.loadmoreSuccess();
				mListView.loadmoreSuccess();
				// An empty page adds nothing, but the adapter is still notified below.
				if(objlist.size()>0)
					applist.addAll(objlist);
				if(mAdapter==null)
				{
					mAdapter=new RecommedAppAdapter(mContext, applist, mListView);
					mListView.setAdapter(mAdapter);
				}else
				{
					mAdapter.setListData(applist);
					mAdapter.notifyDataSetChanged();
				}
			}
			// A full page means more may follow. For example, with a page size of 10, ten rows
			// keep load-more on, and seven rows switch it off.
			if(objlist.size()>=getSysInitInfo().getSys_pagesize())
			{
				mListView.loadmoreSuccess();
				mListView.setLoadmoreable(true);
			}else
			{
				mListView.loadmoreFinished();
				mListView.setLoadmoreable(false);
			}
			// The empty view is chosen from the whole list, so a load-more that returns nothing
			// keeps the rows already shown.
			if(applist.size()==0)
			{
				emptyview.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}else
			{
				emptyview.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) 
	{
		if(request.getId()==134)
		{
			ToastUtil.showToast(mappContext, result.getMsg());
			// After the message is shown, a failed load-more still gives its page back.
			loadmoreFailed(request);
		}
	}

	@Override
	protected void callBackForGetDataFailed(int reason, HttpRequest request)
	{
		super.callBackForGetDataFailed(reason, request);
		// When the data can't be fetched at all, only the load-more rollback applies here beyond
		// what the base class does.
		if(request.getId()==134)
			loadmoreFailed(request);
	}

	// A failed load-more gives its page back, so the next load-more asks for it again.
	private void loadmoreFailed(HttpRequest request)
	{
		if("loadmore".equals(request.getDescription()))
		{
			current_page--;
			// The load-more indicators are reset so that another pull can be made.
			layout.loadmoreSuccess();
			mListView.loadmoreSuccess();
		}
	}
	
	//自定义下载地址的下载对话框
	protected void listdialog()
	{
		dlg=new AlertDialog.Builder(this).create();
		// show() comes before the window content is replaced, because the dialog sets up its own
		// layout when it is first shown.
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView msgtext=(TextView)window.findViewById(R.id.msg);
		msgtext.setText("确定要下载应用 ？");
		TextView cancel=(TextView)window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dlg.dismiss();
			}
		});
		TextView ok=(TextView)window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dlg.dismiss();
				try
				{
					Intent intent=new Intent();    
					intent.setAction("android.intent.action.VIEW");
					// The URL comes from the app picked most recently in the list.
					Uri uri=Uri.parse(selapp.getandroid_url());
					intent.setData(uri);
					// If no installed app can handle the URL, the exception is caught and the tap
					// simply does nothing.
					mContext.startActivity(intent);
			    }catch (ActivityNotFoundException e){}
			}
		});

	}
}
