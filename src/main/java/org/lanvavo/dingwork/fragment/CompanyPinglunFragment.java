/*
 * Shows the current user's comments in a paged list with load-more. Tapping an attachment plays it
 * as a video or opens it in an image viewer, and a comment can be deleted after confirmation.
 * onCreate sets the layout, runs the base onCreate and requests page 1. The callback in
 * getinfolist replaces or appends to pingjiaList and passes it to setAdapter, which wires the
 * picture and delete listeners. A delete tap stores the comment in companyPingjia_del and shows
 * the confirm dialog; its second button runs deleteone, which drops the comment from the list
 * after the server succeeds.
 */
package org.lanvavo.dingwork.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.brirobex.photopicker.entity.ImageInfos;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.VideoPlayerActivity;
import org.lanvavo.dingwork.adapter.CompanyPinglunAdapter;
import org.lanvavo.dingwork.entity.CompanyPingjia;
import org.lanvavo.dingwork.entity.ImageVideoAttach;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class CompanyPinglunFragment extends BaseFragment
{
	/**
	 * Sent as page_size and compared with each result's size; fewer than 20 returned items turns
	 * load-more off.
	 */
	private static int PAGE_SIZE = 20;
	/**
	 * 1-based page number; load-more increments it before the request, and the failure handlers
	 * for later pages decrement it.
	 */
	private int page = 1;
	
	private XRecyclerView recyclerView;
	private TextView empty_tv;
	private ProgressBar progressbar;

	private CompanyPinglunAdapter adapter;
	private List<CompanyPingjia> pingjiaList;
	/**
	 * Comment chosen for deletion, read by deleteone and by its success callback.
	 */
	private CompanyPingjia companyPingjia_del;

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
		// With pull refresh off, load-more is the only trigger for further requests.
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
				// Incremented first, so getinfolist sends the next page number.
				++page;
				getinfolist();
			}
		});
	}


    private void getinfolist() 
    {
		HashMap<String,String> postMap = new HashMap<String,String>();
		postMap.put("user_id", getUser().getId());
		// The request sends page as it is now, and the callbacks read page again when the response
		// arrives.
		postMap.put("page",""+page);
		postMap.put("page_size",""+PAGE_SIZE);
		getDataFromServer("https://api.example/app/user/commentIndex", postMap, new HttpCallback()
		{

			@Override
			public void onBefore() 
			{
			}

			@Override
			public Object parse(JSONObject json) throws DataParseException 
			{
				return new NewResult<CompanyPingjia>(json,CompanyPingjia.class);
			}

			@Override
			public void onSuccess(HttpRequest request, NetResponse response) 
			{
				List<CompanyPingjia> lis = ((NewResult<CompanyPingjia>)response).getDatas();
				if(page==1)
				{
					// Page 1 replaces the list object, so a null result leaves pingjiaList null.
					pingjiaList = lis;
				}
				else if(lis!=null)
				{
					pingjiaList.addAll(lis);
				}
				setAdapter();			
				if(page>1)
				{
					recyclerView.loadmoreComplete();
				}
				// For example, 20 returned items keep load-more on, while 12 or a null list
				// disable it as the last page.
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
					// For example, a failed page 4 returns page to 3, so the next scroll requests
					// page 4 again.
					page--;
				}
				ToastUtil.showToast(getContext(), response.getMsg());
			}

			@Override
			public void onNetFailure(HttpRequest request) 
			{
				// The base network-failure handling runs first; then a later page stops its footer
				// and steps back, while page 1 is not rolled back.
				super.onNetFailure(request);
				if(page>1)
				{
					recyclerView.loadmoreComplete();
					page--;
				}
			}

			@Override
			public void onAfter() 
			{
				// Hidden after the first response of either outcome, and it stays hidden for later
				// pages.
				progressbar.setVisibility(View.GONE);
			}
		});
    }

    
	private View.OnClickListener picClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			// The view's default tag holds the attachment, and its R.id.TAG tag holds the row's
			// index in pingjiaList, which is used below.
			ImageVideoAttach attach = (ImageVideoAttach)v.getTag();
			Integer tag = (Integer)v.getTag(R.id.TAG);
			
			// An attachment with a video url, that is when isNull is false, goes to
			// VideoPlayerActivity with that url; any other attachment is treated as an image.
			if(!isNull(attach.getVideoUrl()))
			{
				Intent intent = new Intent(getActivity(),VideoPlayerActivity.class);
				intent.putExtra("url", attach.getVideoUrl());
				startActivity(intent);
			}
			else
			{
				// 只收集图片，定位被点击图片在图片列表中的位置
				List<ImageVideoAttach>lis = pingjiaList.get(tag).getAttach_url();
				ArrayList<ImageInfos> picList = new ArrayList<ImageInfos>();
				// pos is the tapped image's position among images only, and index counts only
				// images, so videos don't shift positions; e.g. attachments [image A, video, image
				// B] with B tapped give picList [A, B] and pos 1.
				int pos = 0;
				int index = 0;
				for(ImageVideoAttach item:lis)
				{
					if(isNull(item.getVideoUrl()))
					{
						picList.add(new ImageInfos(item.getUrl(), item.getUrl_thumb()));
						// Matching is by url, so if two images share a url the later one sets pos.
						if(item.getUrl().equals(attach.getUrl()))
						{
							pos = index;
						}
						index++;
					}
				}
				startToShowPicAnimationActivity(pos, picList, true);
			}


		}
	};

	private View.OnClickListener delClickListener = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			// The delete view's tag must hold a CompanyPingjia, or this cast throws.
			companyPingjia_del = (CompanyPingjia)v.getTag();
			del_dialog();
		}
	};


    private void setAdapter() 
    {
		if(adapter==null)
		{
			// Created once with both listeners, and the empty view is attached only here.
			adapter = new CompanyPinglunAdapter(getActivity(), pingjiaList);
			adapter.setPicClickListener(picClickListener);
			adapter.setDelclicklistener(delClickListener);
			recyclerView.setAdapter(adapter);
			recyclerView.setEmptyView(empty_tv);
		}
		else
		{
			// Later loads hand over the current list reference, since page 1 replaces the list
			// object.
			adapter.setPingjiaList(pingjiaList);
			adapter.notifyDataSetChanged();
		}
	}



	private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener()
	{
		@Override
		public void sel_button_2() 
		{
			// Only the second button, 删除, deletes; 取消 leaves everything unchanged.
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
		// The comment is identified to the server by its company id, sent as credit_code, plus the
		// comment id.
		postMap.put("credit_code", companyPingjia_del.getCompany_id());
		postMap.put("comment_id", companyPingjia_del.getId());
		getDataFromServer("https://api.example/app/user/delComment", postMap, new HttpCallback()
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
				// The row is removed only after the server reports success; a failed delete just
				// shows the server message.
				pingjiaList.remove(companyPingjia_del);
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
	 * The base class's generic callbacks are empty here because each request supplies its own
	 * HttpCallback.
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
