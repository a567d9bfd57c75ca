/*
 * Searches places through AMap input tips and returns the chosen `Tip` to the caller.
 * `searchContent` sends an asynchronous request for the typed text within `citycode`, and its
 * callback refills `placeinfos` in place for the adapter. `isClear` and a comparison with the
 * field's current text stop late callbacks from refilling a cleared list. Tapping a row returns
 * that tip as the "search_tip" extra with `RESULT_OK` and finishes.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PoiplaceSearchAdapter;

/**
 * 打卡位置搜索
 */
public class SearchPlaceActivity extends SearchContentActivity implements AdapterView.OnItemClickListener {
 	
	/**
	 * Shared with `PoiplaceSearchAdapter` and always cleared and refilled in place, so one
	 * `notifyDataSetChanged` is enough after each update.
	 */
	private ArrayList<Tip> placeinfos = new ArrayList<Tip>();
	private PoiplaceSearchAdapter poiplaceAdapter; 
 	/**
 	 * The literal is only a starting value; `setListener` overwrites it with the "citycode" intent
 	 * extra, which is null when the extra is absent.
 	 */
 	private String citycode = "济南";
 	private boolean isClear = false;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findView() {
		super.findView(); 
		needTextWatch = true;
		mListView.setPadding(30, 0, 0, 0);
		mListView.setBackgroundColor(getResources().getColor(R.color.white));
		mListView.setDividerHeight(1);
		
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		mListView.setOnItemClickListener(this);
		citycode = mIntent.getStringExtra("citycode");
		exittxt.setHint(String.format(getResources().getString(R.string.hint_search_content), "地点/公司名称"));
	}
	 

 	@Override
	protected void searchContent(String keywords,String dbuser){
  		// Clears the flag set by `clearSearchContent` so results for this new query are accepted
  		// again.
  		isClear = false;
		final String query = keywords;
		Inputtips inputTips = new Inputtips(SearchPlaceActivity.this,new Inputtips.InputtipsListener() {

			@Override
			public void onGetInputtips(List<Tip> tipList, int rCode) {
				// Results that arrive after clearSearchContent, or for a keyword other than the
				// current text, are dropped so a cleared list is not refilled with stale tips.
				if(isClear || query == null || !query.equals(exittxt.getText().toString()))
					return;
				// Only `rCode` 1000 is handled; any other code leaves the current list untouched.
				if(rCode == 1000){
					if(placeinfos != null)
						placeinfos.clear();
					for(int i=0;i<tipList.size();i++){
						placeinfos.add(tipList.get(i));
						Log.e("ttag", citycode+"place_info=>"+tipList.get(i).getName()+"|code|"+tipList.get(i).getAdcode()+"|distric|"+tipList.get(i).getDistrict());
					}
					if(poiplaceAdapter==null){
						
						poiplaceAdapter = new PoiplaceSearchAdapter(SearchPlaceActivity.this,placeinfos);
						mListView.setAdapter(poiplaceAdapter);
					}else{
						
						poiplaceAdapter.notifyDataSetChanged();;
					}
				}
			}
		});
	
		// If `requestInputtips` throws `AMapException`, the trace is printed and the list is left
		// unchanged.
		try {
			inputTips.requestInputtips(keywords, citycode);
		} catch (AMapException e) {
			e.printStackTrace();
		}
  	}
 	
 	@Override
 	protected void searchpersion_done(){
 		// Results arrive later in the Inputtips callback, so finishing the search only needs to
 		// dismiss the progress dialog.
 		cancelProgressDialog();
 	}
 	
 	@Override
 	protected void clearSearchContent(){
 		isClear = true;
 		if(poiplaceAdapter!=null){
 			if(placeinfos!=null)
 				placeinfos.clear();
 			poiplaceAdapter.notifyDataSetChanged();
 		}
 	}
 	
	/**
	 * 列表项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(placeinfos!=null){
			Intent intent = new Intent();
			intent.putExtra("search_tip", placeinfos.get(position));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
