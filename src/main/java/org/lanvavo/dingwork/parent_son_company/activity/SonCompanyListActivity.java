/*
 * Shows the child companies of one company as a list, under a horizontal breadcrumb of the path of
 * companies opened so far. The company id, name and path arrive as intent extras read in getExras.
 * onCreate appends this company's name to the path, builds both lists, registers for close events
 * and asks the server for the children. Opening a child's sublist starts another instance of this
 * page with the longer path, so the pages stack up one per level. A breadcrumb tap posts an
 * EventBusCloseCompanyPage with a level number, and each open instance whose path is longer than
 * that number finishes, unwinding the stack back to that level.
 */
package org.lanvavo.dingwork.parent_son_company.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.parent_son_company.adapter.SonCompanyListAdapter;
import org.lanvavo.dingwork.parent_son_company.entity.EventBusCloseCompanyPage;
import org.lanvavo.dingwork.parent_son_company.entity.SonListBean;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class SonCompanyListActivity
		extends BaseCompatActivity
		implements View.OnClickListener
{
	private ImageButton button_title_left;
	private TextView    text_title;
	private ImageView title_bottom_line;
	private FrameLayout title;
	private RecyclerView catalogueRecyclerview;
	private RecyclerView companyRecyclerView;
	
	String companyId;
	String companyName;
	/**
	 * Rows of the child list. getSonList replaces this reference with the server result and hands
	 * the new list to the adapter.
	 */
	List<SonListBean>   datas           = new ArrayList<>();
	/**
	 * Breadcrumb path. Index 0 is the home entry, then one company name per level, ending with
	 * this page's company. Its size is this page's depth plus one, and closeCompanyPage compares
	 * against that size.
	 */
	ArrayList<String> catalogs = new ArrayList<>();
	
	SonCompanyListAdapter sonCompanyListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_son_company_list);
		// text_title is assigned only in findView, so this line relies on the base class having
		// run findView, and getExras for the fields used below, before this point.
		text_title.setText("\u5B50\u516C\u53F8");
		// catalogs can be null here because getExras overwrote it. In that case a new path is
		// started with the home entry, as the root list starts it.
		if (catalogs == null) {
			catalogs = new ArrayList<>();
			catalogs.add("");
		}
		// After this the last entry is this page, which the breadcrumb adapter draws as the
		// current item.
		catalogs.add(companyName);
		initRecyclerView();
		EventBus.getDefault().register(this);
		getSonList();
		
	}
	
	private void initRecyclerView() {
		LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
		layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
		catalogueRecyclerview.setLayoutManager(layoutManager1);
		// The catalog adapter reads the catalogs field directly rather than taking a list, so it
		// always binds the current path.
		catalogueRecyclerview.setAdapter(new SonCompanyCatalogAdapter());
		
		LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
		layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
		companyRecyclerView.setLayoutManager(layoutManager2);
		sonCompanyListAdapter = new SonCompanyListAdapter(this, datas);
		companyRecyclerView.setAdapter(sonCompanyListAdapter);
		sonCompanyListAdapter.setOnClickListener(new SonCompanyListAdapter.OnClickItemListener() {
			@Override
			public void clickItemListener(SonListBean sonListBean) {
				String id = sonListBean.getDescendantId();
				
				// Whether the current user has a local group record for this child decides which
				// page opens.
				Group group = GroupListDBClient
						.get(mappContext)
						.select(id, getCurrentUser().getId());
				
				// If a record is found, open that group's home page as type 2 under its local
				// nickname. Otherwise open the company view page with the child's full name and
				// id.
				if (group != null) {
					Intent intent = new Intent(mContext, GroupHomePageActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("groupnamestr", group.getNickname());
					intent.putExtra("groupidstr", id);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, LookParentCompanyHomeActivity.class);
					intent.putExtra("companyName", sonListBean.getFullname());
					intent.putExtra("companyId", sonListBean.getDescendantId());
					intent.putExtra("type", LookParentCompanyHomeActivity.TYPE_PARENT_LOOK_SON);// 母公司查看查看子公司
					startActivity(intent);
				}
			}
			
			@Override
			public void clickLookSonListListener(SonListBean bean) {
				Intent intent = new Intent(mContext, SonCompanyListActivity.class);
				// Passes this page's whole path. The new page appends the child's name in its
				// onCreate, so its path is one entry longer and closes on any breadcrumb event
				// with a smaller level.
				intent.putExtra("catalogs", catalogs);
				intent.putExtra("companyName", bean.getFullname());
				intent.putExtra("companyId", bean.getDescendantId());
				startActivity(intent);
			}
		});
		
	}
	
	// Closes this page when it lies deeper than the selected catalog level
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void closeCompanyPage(EventBusCloseCompanyPage eventBusCloseCompanyPage) {
		// Example: on page C with path [home, A, B, C] (size 4), tapping B at position 2 posts 3.
		// Page C finishes because 4 > 3, while pages B (size 3) and A (size 2) stay. Tapping home
		// posts 1, which closes every page of this kind because each path has at least two
		// entries.
		if (catalogs.size() > eventBusCloseCompanyPage.getNum()) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so a finished page stops receiving close
		// events.
		EventBus.getDefault().unregister(this);
	}
	
	private void getSonList() {
		HashMap<String, String> params = new HashMap<>();
		// The server is asked for the children of companyId as seen by the current user.
		params.put("user_id", getCurrentUser().getId());
		params.put("node_id", companyId);
		
		getDataFromServer("https://newcompany.example/app/index/child", params, new HttpCallback() {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new NewResult(jsonObject, SonListBean.class);
			}
			
			@Override
			public void onSuccess(HttpRequest httpRequest, NetResponse tdata) {
				NewResult newResult = (NewResult) tdata;
				// The field gets a new reference rather than being filled in place, so the adapter
				// must be handed the new list to show it.
				datas = newResult.getDatas();
				sonCompanyListAdapter.setDatas(datas);
			}
			
			@Override
			public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
				ToastUtil.showToast(mContext, netResponse.getMsg());
			}
			
			@Override
			public void onBefore() {
				
			}
			
			@Override
			public void onAfter() {
				cancelProgressDialog();
			}
			
			@Override
			public void onNetFailure(HttpRequest httpRequest) {
				super.onNetFailure(httpRequest);
			}
		});
	}
	
	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
		title = (FrameLayout) findViewById(R.id.title);
		catalogueRecyclerview = (RecyclerView) findViewById(R.id.catalogueRecyclerview);
		companyRecyclerView = (RecyclerView) findViewById(R.id.companyRecyclerView);
	}
	
	@Override
	protected void getExras() {
		companyId = mIntent.getStringExtra("companyId");
		companyName = mIntent.getStringExtra("companyName");
		// getStringArrayListExtra returns null when the extra is absent. That replaces the empty
		// list from the field initialiser.
		catalogs = mIntent.getStringArrayListExtra("catalogs");
		
	}
	
	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
		}
		
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult response) {
		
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
	public void callBackForServerFailed(HttpRequest request, BaseResult response) {
		
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}
	
	/**
	 * Binds one cell per entry of catalogs. The first cell shows only the home icon, and each
	 * later cell shows an arrow and a company name.
	 */
	private class SonCompanyCatalogAdapter
			extends RecyclerView.Adapter
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_son_company_catalogue, parent, false);
			return new ViewHolder(view);
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
			ViewHolder holder = (ViewHolder) holder1;
			holder.content.setText(catalogs.get(position));
			
			if (position == 0) {
				holder.arrowIv.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.homeIv.setVisibility(View.VISIBLE);
				holder.homeIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Level 1 closes every stacked page of this kind, because each of their
						// paths is longer than one.
						EventBus.getDefault().post(new EventBusCloseCompanyPage(1));
					}
				});
				
			} else {
				holder.homeIv.setVisibility(View.GONE);
				holder.arrowIv.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.VISIBLE);
			}
			
			// The last entry is the current page: grey text with no width limit (0x7FFFFFFF is
			// Integer.MAX_VALUE). Earlier entries use another colour and are capped at 80 dp, so
			// long names cannot crowd out the path.
			if (position == catalogs.size() - 1) {
				holder.content.setTextColor(0xFF737373);
				holder.content.setMaxWidth(0x7FFFFFFF);
			} else {
				holder.content.setTextColor(0xFF2DC4B9);
				holder.content.setMaxWidth(UIUtils.dip2Px(80));
			}
			
			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only middle entries navigate. Position 0 has its text hidden, and the last
					// entry is already this page. Posting position + 1 keeps exactly the page
					// whose path ends at the tapped entry.
					if (position != 0 && position != catalogs.size()-1) {
						EventBus.getDefault().post(new EventBusCloseCompanyPage(position + 1));
					}
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return catalogs.size();
		}
		
		public class ViewHolder
				extends RecyclerView.ViewHolder
		{
			public View      rootView;
			public ImageView arrowIv;
			public ImageView homeIv;
			public TextView  content;
			
			public ViewHolder(View view) {
				super(view);
				this.rootView = view;
				arrowIv = (ImageView) view.findViewById(R.id.arrowIv);
				homeIv = (ImageView) view.findViewById(R.id.homeIv);
				content = (TextView) view.findViewById(R.id.content);
			}
			
		}
	}
}
