/*
 * Filters a `QianDao` list handed over through `TempDataUtil`, keeping records whose location or
 * remark contains the typed text. `getExras` takes the list and empties the shared slot.
 * `searchContent` builds a new `qiandaolist`, `searchpersion_done` passes it to the adapter, and
 * `clearSearchContent` empties it.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.QiandaoListAdapter;
import org.lanvavo.dingwork.entity.QianDao;
import org.lanvavo.dingwork.util.TempDataUtil;

public class SearchQiandaoActivity extends SearchContentActivity  {
  
 	
	private QiandaoListAdapter adapter;
	
 
	private ArrayList<QianDao> qiandaolist = new ArrayList<QianDao>();
	/**
	 * Remains null when nothing was handed over; `searchContent` then leaves `qiandaolist`
	 * unchanged.
	 */
	private ArrayList<QianDao> allQiandaoLists;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findView() {
		super.findView();
		needTextWatch = true;
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		exittxt.setHint(String.format(getResources().getString(R.string.hint_search_content), "签到地址"));
	}
	
	@Override
	protected void searchContent(String keywords,String dbkey){
		if(allQiandaoLists!=null){
			ArrayList<QianDao> results = new ArrayList<QianDao>();
			for (QianDao note : allQiandaoLists) {
				// Plain case-sensitive substring match: the keyword "路" keeps every record whose
				// location or remark contains it.
				if(note.location.contains(keywords)||note.remark.contains(keywords))
					results.add(note);
			}
			// A new list object is assigned, so `searchpersion_done` must pass it to the adapter
			// with `setList` rather than only notifying.
			qiandaolist = results;
		}

		
	}

	
	@Override
	protected void getExras(){
		super.getExras();
		allQiandaoLists = TempDataUtil.getInstance().getAllQiandaoLists();
		// Clearing the shared slot right after reading it means the list is handed over once, to
		// this screen only.
		TempDataUtil.getInstance().setAllQiandaoLists(null);
	}
	
	@Override
	protected void searchpersion_done() {
		
		if (adapter == null) {
			adapter = new QiandaoListAdapter(this,qiandaolist,mListView);
			mListView.setAdapter(this.adapter);
		} else {
			adapter.setList(qiandaolist);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected  void  clearSearchContent(){
		if(adapter!=null){
			if(qiandaolist!=null)
				qiandaolist.clear();
			adapter.setList(qiandaolist);
			adapter.notifyDataSetChanged();
		}
	}
  
  
}
