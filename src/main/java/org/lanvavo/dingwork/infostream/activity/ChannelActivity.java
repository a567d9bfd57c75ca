/*
 * Shows the user's channels in a draggable four-column grid above the channels they have not
 * added, and saves the new order when the screen closes. init takes both lists from the local
 * InfoTabDbClient cache, or else requests both from the server; each response replaces its cache
 * and calls doNext, which builds the grid once both lists are present. doNext strips 关注 from the
 * shown list, records the starting id order in initIds and hooks up the adapter. finish compares
 * the current order with initIds and, only when it changed, rewrites the cache, stores the id list
 * in the application context and broadcasts the selected tab.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.InfoTabDbClient;
import org.lanvavo.dingwork.entity.InfoTab;
import org.lanvavo.dingwork.infostream.adapter.ChannelAdapter;
import org.lanvavo.dingwork.infostream.helper.ItemDragHelperCallback;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

public class ChannelActivity extends BaseActivity {
	/**
	 * items is the list handed to ChannelAdapter and read back in finish, so comparing its ids
	 * with initIds there detects a reorder; allItems is the full catalogue; myItems is the server
	 * copy of the user's channels that parseInfoChannelData_All passes to doNext.
	 */
	private List<InfoTab> items, allItems,myItems;//所有数据频道
	
	private RecyclerView mRecy;
	private View close_img;
	private String seltabName;//当前选中的tab
	
	/**
	 * Comma-joined channel ids, each followed by a comma, as first shown (without 关注, with 10020);
	 * finish treats it still being empty as "grid never built".
	 */
	private String initIds = "";
	private int selindex = -1;//当前章tab的index
	/**
	 * Number of shown channels whose editable flag is 0, counted afresh in each doNext.
	 */
	private int cannot_drag_num = 0;
	/**
	 * The 关注 entry removed from items in doNext; finish puts it back at the head of the saved list
	 * and appends its id last.
	 */
	private String guzhu_id ;
	private InfoTab guzhu;
	
	@Override
	protected void findView() {

	}
	
	@Override
	protected void setListener() {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.infostream_activity_channel);
        super.onCreate(savedInstanceState);

		mRecy = (RecyclerView) findViewById(R.id.recy);
		
		close_img = findViewById(R.id.close_img);
		close_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChannelActivity.this.finish();
			}
		});
		
		init();
	}
	/** 设置沉浸式状态栏 **/
	@Override
	protected void setStatusBar() {
		// From API 23 the status bar is made fully transparent (color 0) and the flags from
		// setStatusBarDarkFont are applied to the decor view; older versions keep the default bar.
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().setStatusBarColor(0);
			int f = setStatusBarDarkFont(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
			getWindow().getDecorView().setSystemUiVisibility(f);

		}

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
	protected void getExras() {
		// Index of the tab selected on the calling screen, 0 when the extra is missing; doNext
		// clears it to -1 if it falls outside the shown list.
		selindex = mIntent.getIntExtra("selTabIndex", 0);
	}

	/**
	 * Both cached lists must be non-null to build from the database; if either is null, both lists
	 * are requested again.
	 */
	private void init(){
		String userid = PreferenceUtil.getString2(mContext, "userId");
		
		InfoTabDbClient infoTabDbClient = InfoTabDbClient.get(mappContext, userid);
		items = infoTabDbClient.select(userid,true);
		ArrayList<InfoTab> allinfoTabList = infoTabDbClient.select(userid,false);

		if(items != null && allinfoTabList != null)
		{
			doNext(items,allinfoTabList);
		}
		else
		{
			// The two requests run independently; the grid is built by whichever response is
			// parsed second.
			getMychannel();
			getAllchannel();
		}
	}

	private void getAllchannel(){
		String userid = PreferenceUtil.getString2(mContext, "userId");
	    // Without a stored user id no request is sent and the screen stays empty.
	    if (isNull(userid)) return;

	    String url = addWebInfoService("flow/index/channelLists");
	    HashMap<String, String> map = new HashMap<String, String>();
	    map.put("user_id", userid);
	    
	    // Id 414 is what callBackForServerData uses to send this response to
	    // parseInfoChannelData_All.
	    getDataFromServer(new HttpRequest(414, url, map) {
	      
	      @Override
	      public Object parse(JSONObject jb) throws DataParseException {
	        return new BaseResult(jb);
	      }
	    });
		
	}
	private void getMychannel(){
		String userid = PreferenceUtil.getString2(mContext, "userId");
	    if (isNull(userid)) return;

	    String url = addWebInfoService("app/userchannel/get");
	    HashMap<String, String> map = new HashMap<String, String>();
	    map.put("user_id", userid);
	    // Id 475 routes this response to parseInfoChannelData_My.
	    getDataFromServer(new HttpRequest(475, url, map) {

			@Override
			public Object parse(JSONObject jb) throws DataParseException {
				return new BaseResult(jb);
			}
		});
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {
		
	}

	@Override
	public void callBackForServerData(HttpRequest request, String data) {
		// Responses with any other id are ignored.
		switch(request.getId()){
		case 414://" 所有
			 parseInfoChannelData_All(data, request);
			break;
		case 475://我的
			 parseInfoChannelData_My(data, request);
			break;
		}
	}
	
	private void parseInfoChannelData_All(String data, HttpRequest request) {
	    try {
	    	
	      JSONObject jobj = new JSONObject(data);
	      // A non-zero errcode or a non-array data field leaves caches and lists untouched, so the
	      // grid is not built.
	      if (jobj.getInt("errcode") == 0) {
	        if (jobj.has("data") && (jobj.get("data") instanceof JSONArray)) {
	          JSONArray array = jobj.getJSONArray("data");
	          ArrayList<InfoTab> newInfoTabs = new ArrayList<InfoTab>();
	          // Entries whose InfoTab constructor throws DataParseException are skipped; the rest
	          // keep their server order.
	          for (int i = 0; i < array.length(); i++) {
	            try {
	              newInfoTabs.add(new InfoTab(array.getJSONObject(i)));
	            } catch (DataParseException e) {
	              e.printStackTrace();
	            }
	          }
	          
	          String userId = PreferenceUtil.getString2(mContext, "userId");
	          InfoTabDbClient infoTabDbClient = InfoTabDbClient.get(mappContext, userId);
	          // The cached catalogue (flag false) is cleared before the new one is inserted, so it
	          // is replaced rather than merged.
	          infoTabDbClient.clear(userId,false);
	          infoTabDbClient.insert(newInfoTabs, userId,false);
	          allItems = newInfoTabs;
	          
	          // doNext returns at once while myItems is still null, that is, until the my-channel
	          // response has also been parsed.
	          doNext(myItems, allItems);
	        }
	      }
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
	  }
	private void parseInfoChannelData_My(String data, HttpRequest request) {
		try {
			JSONObject jobj = new JSONObject(data);
			if (jobj.getInt("errcode") == 0) {
				if (jobj.has("data") && (jobj.get("data") instanceof JSONArray)) {
					JSONArray array = jobj.getJSONArray("data");
					ArrayList<InfoTab> newInfoTabs = new ArrayList<InfoTab>();
					for (int i = 0; i < array.length(); i++) {
						try {
							newInfoTabs.add(new InfoTab(array.getJSONObject(i)));
						} catch (DataParseException e) {
							e.printStackTrace();
						}
					}

					String userId = PreferenceUtil.getString2(mContext, "userId");
					InfoTabDbClient infoTabDbClient = InfoTabDbClient.get(
							mappContext, userId);
					// Same clear-then-insert as the catalogue, but for the user's own channels
					// (flag true).
					infoTabDbClient.clear(userId, true);
					infoTabDbClient.insert(newInfoTabs, userId, true);
					items = newInfoTabs;
					myItems = newInfoTabs;
					
					// allItems is still null if the catalogue response has not been parsed yet, in
					// which case doNext does nothing.
					doNext(items, allItems);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//执行后续的代码
	private void doNext(List<InfoTab> items,List<InfoTab> allItems){
		// Both lists are required; a null one means the other request is still outstanding.
		if(items == null || allItems == null) return;
		String currentcity = PreferenceUtil.getString2(mContext, "currentcity");
		// Inserting at index 2 needs at least two entries already, or add throws
		// IndexOutOfBoundsException; the entry goes into the caller's list object itself.
		items.add(2, new InfoTab("10020", "商讯", 0));
		
		log_d("mlp init  size=" + items.size());
		
		// Only the first 关注 is removed; guzhu_id and guzhu keep it for finish.
		for(Iterator<InfoTab> iterator = items.iterator();iterator.hasNext();){
			InfoTab current = iterator.next();
			if(current.getName().equals("关注")){
				guzhu_id = current.getChannelid();
				guzhu = current;
				iterator.remove();
				break;
			}
		}
		
		// 初始化频道的顺序，用于判断是否有位置上的交换
		cannot_drag_num = 0;
		// One pass counts the fixed channels, renames 学院 to 大学 and records the starting order, for
		// example ids 3, 7, 10020 give initIds "3,7,10020,".
		for (int i = 0; i < items.size(); i++) {
			InfoTab infoTab = items.get(i);
			if(infoTab.getEditable() == 0)
				cannot_drag_num++;
			if("学院".equals(infoTab.getName()))
			{
				infoTab.setName("大学");
			}
			initIds += infoTab.getChannelid() + ",";
		}
		// 过滤到所有频道中已经是我的频道的频道
		for (Iterator<InfoTab> iterator = allItems.iterator(); iterator
				.hasNext();) {
			// A catalogue entry is dropped when any shown channel has the same id, so the lower
			// section lists only channels not yet added.
			InfoTab other = iterator.next();
			for (InfoTab mine : items) {
				if (mine.getChannelid().equals(other.getChannelid())) {
					iterator.remove();
					break;
				}
			}
		}
		// 过滤掉关注
		for (Iterator<InfoTab> iterator = allItems.iterator(); iterator
				.hasNext();) {
			InfoTab other = iterator.next();
			// 关注 never appears in the lower section either; only its first occurrence is removed.
			if(other.getName().equals("关注")){
				iterator.remove();
				break;
			}
		}

		// The adapter receives a copy of the filtered catalogue rather than allItems itself.
		List<InfoTab> myitems = new ArrayList<InfoTab>();
		if (allItems != null && allItems.size() > 0) {
			for (InfoTab info : allItems)
				myitems.add(info);
		}
		

		// 设置recyclerview布局样式
		GridLayoutManager manager = new GridLayoutManager(this, 4);
		mRecy.setLayoutManager(manager);

		// 设置item的点击和拖拽
		ItemDragHelperCallback callback = new ItemDragHelperCallback();
		// The limit passed is one more than the number of fixed channels.
		callback.setCanNotDropNumber(1 + cannot_drag_num);
		
		final ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(mRecy);

		final ChannelAdapter adapter = new ChannelAdapter(this, helper, items, myitems, mRecy);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// View types 1 and 3 take one of the four columns; every other type spans the full
				// row.
				int viewType = adapter.getItemViewType(position);
				return (viewType == 1
						|| viewType == 3) ? 1
						: 4;
			}
		});
		// A negative index (关注 open) or one past the end clears the selection to -1.
		if(selindex >= 0 && selindex < items.size())
			seltabName = items.get(selindex).getName();
		else
		{
			seltabName = "";
			selindex = -1;
		}
		adapter.setSelTabName(seltabName);
		adapter.setCannot_drag_num(cannot_drag_num);
		mRecy.setAdapter(adapter);
		
		adapter.setOnMyChannelItemClickListener(new ChannelAdapter.OnMyChannelItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				// 判断是否改变了频道
                String userchannelids = "";
                
                for (Iterator iterator = items.iterator(); iterator
						.hasNext();) {
					InfoTab infoTab = (InfoTab) iterator.next();
					userchannelids += infoTab.getChannelid() + ",";
				}
                
                // An unchanged order means only the selection moved, so a broadcast flagged
                // onlysel is sent here; finish will then find the order unchanged and just close.
                if(userchannelids.equals(initIds))
                {
                	LocalBroadcastManager localbm = LocalBroadcastManager.getInstance(mappContext);
					Intent intent = new Intent(
							"org.lanvavo.dingwork.infostream.channel.change");
					// The index is shifted by one, as finish also does for selindex.
					intent.putExtra("selindex", position + 1);
					intent.putExtra("selname", items.get(position).getName());
					intent.putExtra("onlysel", true);
					localbm.sendBroadcast(intent);
                }
                
				selindex = position;
				seltabName = items.get(position).getName();

				// When the order has changed, finish saves it and broadcasts this new selection.
				ChannelActivity.this.finish();
			}
		});
		
	}
	
	@Override
	public void finish() {
		// Nothing to save if the grid was never built.
		if(items == null || "".equals(initIds)) {
			super.finish();
			return;
		}
		
		 // 判断是否改变了频道 (before 10010 and 10020 are stripped: initIds counts them)
        String userchannelids = "";
        
        for (Iterator iterator = items.iterator(); iterator
				.hasNext();) {
			InfoTab infoTab = (InfoTab) iterator.next();
			userchannelids += infoTab.getChannelid() + ",";
		}
        
        // Same comparison as in the click handler; an unchanged order closes with the slide-out
        // animation and no broadcast.
        if(userchannelids.equals(initIds))
        {
        	super.finish();
			ChannelActivity.this.overridePendingTransition(R.anim.none,
      				R.anim.bottom_out);
        	return;
        }
        
        String userId = PreferenceUtil.getString2(mContext, "userId");
		InfoTabDbClient infoTabDbClient = InfoTabDbClient.get(mappContext, userId);
		// The cached my-channel list is cleared, then rewritten below as homeItems.
		infoTabDbClient.clear(userId,true);
		// The home screen's list, as it reads it from the local db: 关注 first, the local channel
		// 10010 where it stands; the home screen puts 商讯 (10020) in again.
		ArrayList<InfoTab> homeItems = new ArrayList<InfoTab>();
		// The saved list puts 关注 first and leaves out 10020, keeping every other channel in its
		// new order.
		if(guzhu != null)
			homeItems.add(guzhu);
		for (InfoTab infoTab : items) {
			if(!"10020".equals(infoTab.getChannelid()))
				homeItems.add(infoTab);
		}
		infoTabDbClient.insert(homeItems, userId,true);
		// Snapshot taken before 10010 and 10020 are stripped, so the selected index below is
		// counted over the list as shown.
		List<InfoTab> shownItems = new ArrayList<InfoTab>(items);
		
		for(Iterator<InfoTab> iterator = items.iterator();iterator.hasNext();){
			InfoTab current = iterator.next();
			// Channels 10010 and 10020 are left out of setMyInfoChannel's list; 10020 is the one
			// inserted in doNext.
			if("10010".equals(current.getChannelid()))
			{
				iterator.remove();
				continue;
			}
			if("10020".equals(current.getChannelid()))
			{
				iterator.remove();
				continue;
			}
		}
			
		String infotabids="";
		for (Iterator iterator = items.iterator(); iterator
				.hasNext();) {
			InfoTab infoTab = (InfoTab) iterator.next();
			infotabids += infoTab.getChannelid() + ",";

		}

		// Drops the trailing comma; at least one id must remain after stripping, as substring(0,
		// -1) on an empty string throws.
		infotabids = infotabids.substring(0, infotabids.length() - 1);
		
		if(!isNull(guzhu_id))
		{
			// 关注 goes last here, e.g. "3,7" plus id 9 gives "3,7,9".
			infotabids += ","+guzhu_id;
		}
        
		// 把改变的结果记录起来
		getApplicationContext().setMyInfoChannel( infotabids);

		// 设置选中的tab
		
		int tmp_selindex = 0;
		boolean ishavesel = false;
		int ii = 0;
		// The selected tab is found again by name in its possibly new position; the first match
		// wins.
		for(Iterator<InfoTab> iterator = shownItems.iterator();iterator.hasNext();ii++){
			InfoTab current = iterator.next();
			if(current.getName().equals(seltabName)){
				tmp_selindex = ii;
				ishavesel = true;
				break;
			}
		}
		// If the name is not found (for example seltabName is ""), the previous selindex is kept.
		selindex = ishavesel == true ? tmp_selindex : selindex;

		LocalBroadcastManager localbm = LocalBroadcastManager.getInstance(mappContext);
		Intent intent = new Intent("org.lanvavo.dingwork.infostream.channel.change");
		// The broadcast index is shifted by one; selname carries the name itself.
		intent.putExtra("selindex", selindex + 1);
		intent.putExtra("selname", seltabName);
		localbm.sendBroadcast(intent);
		super.finish();
		ChannelActivity.this.overridePendingTransition(R.anim.none,
      				R.anim.bottom_out);
	}
	
}
