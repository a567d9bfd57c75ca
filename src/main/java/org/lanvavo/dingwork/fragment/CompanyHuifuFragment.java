/*
 * Shows the current user's replies in a paged list that loads more on scroll, and deletes a reply
 * after the user confirms in a dialog. onCreate sets the layout, runs the base onCreate and
 * requests page 1. The callback in getinfolist replaces or extends huifuList and hands it to
 * setAdapter, which builds the adapter once and refreshes it afterwards. For deletion, a row's
 * click stores the reply in companyHuifu_del and opens del_dialog; the dialog's second button runs
 * deleteone, which removes the reply from the list once the server confirms.
 */
package org.lanvavo.dingwork.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyHuifuAdapter;
import org.lanvavo.dingwork.entity.CompanyHuifu;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class CompanyHuifuFragment extends BaseFragment
{
	/**
	 * Sent to the server as page_size and also used as the end-of-data test: a returned page
	 * shorter than 20 items turns load-more off.
	 */
	private static int PAGE_SIZE = 20;
	/**
	 * 1-based page number; it is advanced before each load-more request and stepped back when a
	 * later page fails.
	 */
	private int page = 1;
	
	private XRecyclerView recyclerView;
	private TextView empty_tv;
	private ProgressBar progressbar;

	private CompanyHuifuAdapter adapter;
	private List<CompanyHuifu> huifuList;
	/**
	 * Reply chosen for deletion; a newer tap overwrites it before or during a pending delete.
	 */
	private CompanyHuifu companyHuifu_del;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.frag_xrecyclerview);
		super.onCreate(savedInstanceState);
		getinfolist();
	}

	@Override
	protected void findView() 
	{
		recyclerView = (XRecyclerView)rootView. findViewById(R.id.listview);
		empty_tv = (TextView)rootView. findViewById(R.id.empty_tv);
		progressbar= (ProgressBar)rootView.findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() 
	{
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		empty_tv.setText("你还没有回复任何评论");
		// Pull refresh is off, so only load-more triggers further requests and onRefresh is left
		// empty.
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() 
		{
			@Override
			public void onRefresh()
			{
			}

			@Override
			public void onLoadMore()
			{
				// The page is incremented before the request so getinfolist sends the next number;
				// the failure handlers undo this.
				++page;
				getinfolist();
			}
		});
	}


    private void getinfolist() 
    {
		HashMap<String,String> postMap = new HashMap<String,String>();
		postMap.put("user_id", getUser().getId());
		// reqPage pins the page this request asked for, so the rollback below restores page to
		// reqPage-1 even if page has moved since.
		final int reqPage = page;
		postMap.put("page",""+reqPage);
		postMap.put("page_size",""+PAGE_SIZE);
		getDataFromServer("https://api.example/app/user/replyIndex", postMap, new HttpCallback()
		{

			@Override
			public void onBefore() 
			{
			}

			@Override
			public Object parse(JSONObject json) throws DataParseException 
			{
				return new NewResult<CompanyHuifu>(json,CompanyHuifu.class);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse response) 
			{
				// parse returned a NewResult, so the response is cast back to read its list, which
				// may be null.
				List<CompanyHuifu> lis = ((NewResult<CompanyHuifu>)response).getDatas();
				if(page==1)
				{
					// Page 1 replaces the list object outright, so a null result leaves huifuList
					// null.
					huifuList = lis;
				}
				else if(lis!=null)
				{
					huifuList.addAll(lis);
				}
				setAdapter();			
				if(page>1)
				{
					recyclerView.loadmoreComplete();
				}
				// A full page, e.g. 20 of 20, keeps load-more on; 19 items or a null list mark the
				// end and disable it.
				if(lis!=null && lis.size()>=PAGE_SIZE)
				{
					recyclerView.setLoadingMoreEnabled(true);
				}
				else
				{
					recyclerView.setLoadingMoreEnabled(false);
				}
			}

			@Override
			public void onFailure(HttpRequest request, NetResponse response) 
			{
				// A failure on the first page ends the refresh state, and a failure on a later
				// page stops the load-more footer and steps the page number back.
				if(page==1)
				{
					recyclerView.refreshFail();
				}
				else
				{
					recyclerView.loadmoreComplete();
				}
				// For example, a failed request for page 3 sets page to 2, so the next load-more
				// asks for page 3 again.
				if(reqPage>1)
				{
					page = reqPage-1;
				}
				ToastUtil.showToast(getContext(), response.getMsg());
			}

			@Override
			public void onNetFailure(HttpRequest request) 
			{
				// Here page 1 gets no refresh reset; only later pages roll back and stop the
				// load-more footer before the base handling runs.
				if(reqPage>1)
				{
					page = reqPage-1;
					recyclerView.loadmoreComplete();
				}
				super.onNetFailure(request);
			}

			@Override
			public void onAfter() 
			{
				// The progress bar is hidden after the first response, whether it succeeded or
				// failed, and stays hidden for later pages.
				progressbar.setVisibility(View.GONE);
			}
		});
    }

    
	private View.OnClickListener delClickListener = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			// The clicked view's tag must hold a CompanyHuifu, or this cast throws.
			companyHuifu_del = (CompanyHuifu)v.getTag();
			del_dialog();
		}
	};


    private void setAdapter() 
    {
		if(adapter==null)
		{
			// On first use the adapter receives the current list and the delete listener, and
			// empty_tv becomes the empty view only here.
			adapter = new CompanyHuifuAdapter(getActivity(), huifuList);
			adapter.setDelclicklistener(delClickListener);
			recyclerView.setAdapter(adapter);
			recyclerView.setEmptyView(empty_tv);
		}
		else
		{
			// Later loads pass the list reference again because page 1 assigns a new list object.
			adapter.setHuifuList(huifuList);
			adapter.notifyDataSetChanged();
		}
	}



	private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() 
	{
		@Override
		public void sel_button_2() 
		{
			// The second button, 删除, starts the delete request; the first button, 取消, only closes
			// the dialog.
			deleteone();
		}

		@Override
		public void sel_button_1() 
		{
		}
	};

	private void del_dialog()
	{
		ConfirmDialog dialog = new ConfirmDialog(getActivity(),
													"删除后将不再显示", null, 
													"取消","删除", 
													-7697782, -13777735, false, commonDialogInterface);
		dialog.show();
	}

	private void deleteone() 
	{
		HashMap<String,String> postMap = new HashMap<String,String>();
		postMap.put("user_id", getUser().getId());
		// The server identifies the reply by its company id, sent as credit_code, together with
		// the reply id.
		postMap.put("credit_code", companyHuifu_del.getCompany_id());
		postMap.put("reply_id", companyHuifu_del.getId());
		getDataFromServer("https://api.example/app/user/delReply", postMap, new HttpCallback()
		{

			@Override
			public void onBefore() 
			{
				showProgressDialog("请稍侯");
			}

			@Override
			public Object parse(JSONObject json) throws DataParseException 
			{
				return new NewBaseResult(json);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse response) 
			{
				// The list changes only after the server reports success, so a failed delete
				// leaves the row on screen.
				huifuList.remove(companyHuifu_del);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpRequest request, NetResponse response) 
			{
				ToastUtil.showToast(getContext(), response.getMsg());
			}

			@Override
			public void onNetFailure(HttpRequest request) 
			{
				super.onNetFailure(request);
			}

			@Override
			public void onAfter() 
			{
				cancelProgressDialog();
			}
		});
	}

	

	/**
	 * The base class's generic server callbacks do nothing here, because each request handles its
	 * results in its own HttpCallback.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) 
	{
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) 
	{
	}



	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{
	}

}
