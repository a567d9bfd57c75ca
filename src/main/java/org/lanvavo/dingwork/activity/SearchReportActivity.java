/*
 * Searches reports by substring of content or title. The source list comes from `TempDataUtil`,
 * falls back to a database search when that list is null, and is replaced by a per-user database
 * search when a "reportuserid" extra is present. Matches go into `reportlist`,
 * `searchpersion_done` shows them through a new adapter, and `onDestroy` empties the shared report
 * slot.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ReportjlAdapter;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.util.TempDataUtil;

public class SearchReportActivity extends SearchContentActivity{
	private ReportjlAdapter mAdapter;
	
	private ArrayList<Report> reportlist = new ArrayList<Report>();
	private  ArrayList<Report> allReportsList = new ArrayList<Report>();
	
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findView(){
		super.findView();
		needTextWatch = true;
	}
	
	@Override
	protected void setListener(){
		super.setListener();
		exittxt.setHint(String.format(getResources().getString(R.string.hint_search_content), "汇报内容"));
	}
	
	@Override
	protected void getExras(){
		super.getExras();
		allReportsList = TempDataUtil.getInstance().getReportlist();
		userid = mIntent.getStringExtra("reportuserid");
	}
	
	@Override 
	protected void searchContent(String keywords,String dbkey){
		 
		// The user id check comes last, so for a given user the database query wins even when a
		// list was handed over.
		ArrayList<Report> searchList = allReportsList;
		if(searchList==null){
			searchList =  ReportDBClient.get(mappContext, dbkey).select_search(dbkey, keywords);
		}
		if(userid!=null){
			searchList =  ReportDBClient.get(mappContext, dbkey).select_search_other(dbkey, keywords,userid);
		}
		
		
		// Database results are filtered again by the same test; for example, the keyword "周报"
		// keeps a report only if its content or title contains it.
		if(searchList!=null){
			ArrayList<Report> results = new ArrayList<Report>();
			for (Report b : searchList) {
				if(b.getcontent().contains(keywords)||
						b.getTitle().contains(keywords))
					results.add(b);
			}
			reportlist = results;
		}
		
	}
	/**
 	 * 搜索完成顯示結果
 	 */
 	@Override
 	protected void searchpersion_done(){
 		// A fresh adapter is built for every search around the current `reportlist`, so
 		// `clearSearchContent` empties the list this adapter shows.
 		mAdapter = new ReportjlAdapter(mContext, reportlist);
		mListView.setAdapter(mAdapter);
 	}
 	
 	@Override
 	protected  void  clearSearchContent(){
 		if(mAdapter!=null){
 			reportlist.clear();
 			mAdapter.notifyDataSetChanged();
		}
 	}
 	
 	@Override
 	protected void onDestroy(){
 		// Empties the shared report list once this screen is destroyed.
 		TempDataUtil.getInstance().setReportlist(null);
 		super.onDestroy();
 	}
}
