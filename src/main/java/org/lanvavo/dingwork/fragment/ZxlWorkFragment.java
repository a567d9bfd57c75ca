/*
 * Shows a paged list of work tasks in one of three states (finished, in progress, overdue), for
 * either tasks the user arranged or tasks arranged for the user, chosen by the "type" and "index"
 * arguments. onCreate picks the matching summary counts from the PowerChart argument and requests
 * the first page. Refresh and load-more gestures set current_page and call getlistdata again. The
 * server callbacks, keyed on request ids 156–158 and on the "refresh"/"loadmore" description,
 * replace or append to workinfos, build the adapter and count header on the first refresh, and
 * enable load-more only after a full page arrives.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ZxlWorkAdapter;
import org.lanvavo.dingwork.entity.PowerChart;
import org.lanvavo.dingwork.entity.ZxlWork;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ZxlWorkFragment extends BaseFragment{

	private Activity activity;
	private XtomListView listview;
	private TextView emptyview;
	private ProgressBar progressbar;
	private RefreshLoadmoreLayout layout;
	private ZxlWorkAdapter mAdapter;
	private String useridstr;
	private int index;
	private PowerChart powerchartdata;
	private String warnednumstr;
	private String yuqinumstr;
	private String totalnumstr;
	private int type;
	private int current_page=0;
	private ArrayList<ZxlWork> workinfos=new ArrayList<ZxlWork>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity=getActivity();
		setContentView(R.layout.work_home_fragment);
		super.onCreate(savedInstanceState);
		useridstr=getArguments().getString("type1");
		powerchartdata=getArguments().getParcelable("powerchartdata");
		type=getArguments().getInt("type",0);// type,0，已结束，1，进行中，2，已逾期       index,0,我安排的，1，安排我的
		index=getArguments().getInt("index",0);
        // Only finished tasks set yuqinumstr, so for types 1 and 2 it stays null and AddHeadView
        // hides the overdue count. Any branch taken here dereferences powerchartdata, so the
        // "powerchartdata" argument must be present for types 0–2. A type or index outside these
        // values leaves totalnumstr null as well.
        if(type==0){
        	//已结束的任务
        	if(index==0){
        		totalnumstr=powerchartdata.finish_my_sum+"";
        		warnednumstr=powerchartdata.finish_my_warning_sum+"";
        		yuqinumstr=powerchartdata.finish_my_overdue_sum+"";
        	}else if(index==1){
        		totalnumstr=powerchartdata.finish_been_sum+"";
        		warnednumstr=powerchartdata.finish_been_warning_sum+"";
        		yuqinumstr=powerchartdata.finish_been_overdue_sum+"";
        	}
        }else if(type==1){
        	//已进行的任务
        	if(index==0){
        		totalnumstr=powerchartdata.doing_my_sum+"";
        		warnednumstr=powerchartdata.doing_my_warning_sum+"";
        	}else if(index==1){
        		totalnumstr=powerchartdata.doing_been_sum+"";
        		warnednumstr=powerchartdata.doing_been_warning_sum+"";
        	}
        }else if(type==2){
        	//已逾期的任务
        	if(index==0){
        		totalnumstr=powerchartdata.overdue_my_sum+"";
        		warnednumstr=powerchartdata.overdue_my_warning_sum+"";
        	}else if(index==1){
        		totalnumstr=powerchartdata.overdue_been_sum+"";
        		warnednumstr=powerchartdata.overdue_been_warning_sum+"";
        	}
        }
        // The first load goes out as "refresh" with current_page 0, so the success callback
        // replaces the list and adds the header.
        getlistdata("refresh");
	}
	
	/**
	 * Builds the token, is_myself and page parameters and picks the action and request id from
	 * type (0→156, 1→157, 2→158). index 0 sends is_myself=1 and any other index sends 0. The
	 * description string travels with the request, and the callbacks read it back to tell a
	 * refresh from a load-more.
	 */
	private void getlistdata(String description) {
		int id = 0;
		String url = null;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		if(index==0){
			map.put("is_myself", "1");
		} else {
			map.put("is_myself", "0");
		}
		map.put("page", String.valueOf(current_page));
		if(type==0){
		 url = "system_service.php?action=get_power_task_finish_list";
		 id = 156;
		}else if(type==1){
		 id = 157;
		 url = "system_service.php?action=get_power_task_doing_list";
		}else if(type==2){
		 id = 158;
		 url = "system_service.php?action=get_power_task_overdue_list";
		}
		// No request is sent for a type above 2.
		if(type<=2){
		 getDataFromServer(new HttpRequest(id, addSysWebService(url),
				map, description) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				// Wraps the response in an MResult whose per-item parse builds one ZxlWork for
				// each element, which callBackForServerSucess later casts back.
				return new MResult<ZxlWork>(jo) {

					@Override
					public ZxlWork parse(JSONObject jo)
							throws DataParseException {
						return new ZxlWork(jo);
					}
				};
			}
		});
		}
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}
	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void findView() {
		listview = (XtomListView) rootView.findViewById(R.id.listview);
        emptyview=(TextView) rootView.findViewById(R.id.emptyview);
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
      layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh always restarts from page 0.
				current_page = 0;
				getlistdata("refresh");
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The page is advanced before the request; callBackForServerFailed steps it back
				// if the load fails.
				current_page ++;
				getlistdata("loadmore");
			}
		});
      // Load-more from the layout is switched off; paging goes through the list view's listener,
      // whose loadmoreable flag is set after each response.
      layout.setLoadmoreable(false);
      listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

			@Override
			public void onStartLoadmore() {
				current_page++;
				getlistdata("loadmore");
				
			}
		});
      
      layout.setRefreshable(true);
      emptyview.setText(R.string.nowork_dymatic);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 156:
		case 157:
		case 158:
			progressbar.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 156:
		case 157:
		case 158:
			layout.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
		
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 156:
		case 157:
		case 158:
			// The cast holds because getlistdata's parse returned an MResult<ZxlWork>.
			ArrayList<ZxlWork> tempinfos = ((MResult<ZxlWork>) result).getObjects();
			if ("refresh".equals(request.getDescription())) {
				layout.refreshSuccess();
				workinfos.clear();
				workinfos.addAll(tempinfos);
				// The adapter and header are created only on the first refresh, so the header is
				// added once and before setAdapter. Later refreshes reuse the adapter over the
				// same workinfos list.
				if(mAdapter==null){
				mAdapter = new ZxlWorkAdapter(activity,workinfos);
				AddHeadView();
				listview.setAdapter(mAdapter);
				}else{
					mAdapter.setListData(workinfos);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// An empty load-more page appends nothing. An adapter first created on this path
				// gets no header.
				layout.loadmoreSuccess();
				listview.loadmoreFinished();
				if(tempinfos.size()>0){
					workinfos.addAll(tempinfos);
				}
				if(mAdapter==null){
					mAdapter = new ZxlWorkAdapter(activity, workinfos);
					listview.setAdapter(mAdapter);
				}else{
					mAdapter.setListData(workinfos);
					mAdapter.notifyDataSetChanged();
				}
			}
			// With a system page size of 20, a 20-item page enables load-more, while a 7-item page
			// disables it because no further page is expected.
			if (tempinfos.size() >= getSysInitInfo().getSys_pagesize()
					) {
				listview.loadmoreSuccess();
				listview.setLoadmoreable(true);
			} else {
				listview.loadmoreFinished();
				listview.setLoadmoreable(false);
			}
			
			break;
		default:
			break;
		}
		
	}
	
	 /**
	  * Inflates the count header from the strings set in onCreate. The warned and overdue
	  * label/number pairs are hidden when isNull reports their string empty, for example the
	  * overdue pair for types 1 and 2, where yuqinumstr stays null.
	  */
	 private void AddHeadView(){
			View headView=LayoutInflater.from(getActivity()).inflate(R.layout.zxlinfo_top, null);
			TextView totalnumtxt=(TextView)headView.findViewById(R.id.totalnum);
			TextView warntxt=(TextView)headView.findViewById(R.id.warntxt);
			TextView warnnum=(TextView)headView.findViewById(R.id.warnnum);
			TextView chaoqitxt=(TextView)headView.findViewById(R.id.chaoqitxt);
			TextView chaoqnum=(TextView)headView.findViewById(R.id.chaoqinum);
			totalnumtxt.setText(totalnumstr);
			if(!isNull(warnednumstr)){
				warnnum.setText(warnednumstr);
			}else{
				warntxt.setVisibility(View.GONE);
				warnnum.setVisibility(View.GONE);
			}
			if(!isNull(yuqinumstr)){
				chaoqnum.setText(yuqinumstr);
			}else{
				chaoqitxt.setVisibility(View.GONE);
				chaoqnum.setVisibility(View.GONE);
			}
		  listview.addHeaderView(headView);
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 156:
		case 157:
		case 158:
			// A failed refresh only marks the layout failed. A failed load-more stops loading and
			// undoes the page increment: if page 2 fails, current_page returns to 1, so the next
			// load-more asks for page 2 again.
			ToastUtil.showToast(mappContext, result.getMsg());
			if ("refresh".equals(request.getDescription())) {
				layout.refreshFailed();
			} else {
				layout.loadmoreSuccess();
				listview.stopLoadmore();
				current_page--;
			}
			
			break;
		default:
			break;
		}
		
	}

	
}
