/*
 * Lists job templates fetched page by page from "positions/vacancies" under request id 513, with a
 * search box on top. Two lists and two page counters are kept: joblist and page for the unfiltered
 * list, joblist_search and page_search for a keyword search; keyWord, the current box text, picks
 * which pair is active, while jobName decides whether a "term" is sent. Each request carries
 * "refresh" or "loadmore" as its description, which the reply handler uses to replace or append.
 * The caller gets a template back as "selTemplate" either by a direct tap or via the detail
 * screen; "新增模版" opens the add screen and prepends the template it returns.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyJobTemplateAdapter;
import org.lanvavo.dingwork.entity.CompanyJob;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 岗位模版列表
 *
 */
public class CompanyJobTemplateActivity extends BaseCompatUIContorlActivity {
	/**
	 * Request codes matched in onActivityResult: one for adding a template, one for viewing a
	 * template's details.
	 */
	public static final int RESULT_ADD_JOBTEMPLATE = 10;
	public static final int RESULT_VIEW_JOBTEMPLATE = 11;
	private ArrayList<CompanyJob> joblist;
	private CompanyJobTemplateAdapter adapter;
	/**
	 * groupidstr is only forwarded to the add screen; jobName is the search term sent as "term";
	 * keyWord mirrors the box text and selects the active list and page counter.
	 */
	private String groupidstr,jobName,keyWord;
	private ProgressBar progressbar;
	private TextView emptyView;
	private View emptyLayout;
	private ImageButton back,rightbtn;
	private TextView title,rightadd;
	private boolean right_add=false;
	/**
	 * Each counter resets to 1 on refresh, rises before a load-more request and is stepped back if
	 * that request fails.
	 */
	private int page = 1, page_search = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_joblist);
		hideTopTextShowEdit();
		// A jobName passed in pre-fills the box and sets keyWord, so the first request is already
		// a search paged by page_search.
		if(!isNull(jobName)){
			exittxt.setText(jobName);
			exittxt.setSelection(jobName.length());
			keyWord=jobName;
		}
		getTemplateList("refresh");
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void getExras() {
		groupidstr = getIntent().getStringExtra("groupidstr");
		jobName=getIntent().getStringExtra("jobName");
	}
	
	/**
	 * Kept apart from joblist so clearing the search can show the unfiltered list again from
	 * memory.
	 */
	private ArrayList<CompanyJob> joblist_search;
	/**
	 * Hides the spinner, ends the refresh indicator, then points the single adapter at joblist or
	 * joblist_search according to keyWord; the adapter is created once and afterwards only given
	 * the other list and notified.
	 */
	private void filllist() {
		log_w("filllist  --");
		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshSuccess();
		if(isNull(keyWord)){
			if (adapter == null) {
				adapter = new CompanyJobTemplateAdapter(this, joblist);
				adapter.setUserClickListener(userClickListener);
				adapter.setItemClickListener(itemClickListener);
				mRecyclerView.setAdapter(adapter);
			}else{
				adapter.setJoblist(joblist);
				adapter.notifyDataSetChanged();
			}
		}else{
			if (adapter == null) {
				adapter = new CompanyJobTemplateAdapter(this, joblist_search);
				adapter.setUserClickListener(userClickListener);
				adapter.setItemClickListener(itemClickListener);
				mRecyclerView.setAdapter(adapter);
			}else{
				adapter.setJoblist(joblist_search);
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Returns the tapped template straight to the caller; the view's tag must hold a CompanyJob or
	 * the cast fails.
	 */
	private View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CompanyJob job = (CompanyJob) v.getTag();
			Intent ret = new Intent();
			ret.putExtra("selTemplate", job);
			setResult(RESULT_OK, ret);
			finish();
		}
	};
	/**
	 * Opens the detail screen; its "useTemplate" reply is relayed to this screen's caller in
	 * onActivityResult.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CompanyJob job = (CompanyJob) v.getTag();
			Intent in=new Intent(mContext,CompanyJobTemplatInfoActivity.class);
			in.putExtra("selTemplate", job);
			startActivityForResult(in, RESULT_VIEW_JOBTEMPLATE);
		}
	};
	
	@Override
    protected void callBackForGetDataFailed(int id, int status) {
		super.callBackForGetDataFailed(id, status);
	}

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {
    	// 513 is the id getTemplateList gives every template-list request.
    	if (req.getId() == 513) {
                GResult<CompanyJob> ret = (GResult<CompanyJob>) result;
                HashMap<String, String> params = req.getParams();
                ArrayList<CompanyJob> i_joblist = ret.getObjects();
                String currentKeyword=null;
                // The target list follows the term actually sent with this request, not the
                // current box text, so a reply lands in the list it was fetched for.
                if(params!=null&&params.containsKey("term"))currentKeyword=params.get("term");
                if(!isNull(currentKeyword)){
                	if(joblist_search==null)joblist_search=new ArrayList<CompanyJob>();
                	// A refresh replaces the list's contents; a loadmore reply is appended after
                	// them.
                	if("refresh".equals(req.getDescription())){
                		joblist_search.clear();
                	}
                	if(i_joblist!=null&&i_joblist.size()>0)joblist_search.addAll(i_joblist);
                }else{
                	if (joblist == null)joblist = new ArrayList<CompanyJob>();
        			if("refresh".equals(req.getDescription())){
                		joblist.clear();
                	}
        			if (i_joblist != null && i_joblist.size() > 0)joblist.addAll(i_joblist);
                }
    			// A page of fewer than 15 items is taken as the last one: 15 results keep
    			// load-more on, 9 turn it off, and a null list also turns it off.
    			if(i_joblist == null || i_joblist.size() < 15) {
    				mRecyclerView.setLoadingMoreEnabled(false);
    			}else{
    				mRecyclerView.setLoadingMoreEnabled(true);
    			}
                filllist();
            
		}
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {
        if(req.getId() == 513){
        	ToastUtil.showToast(mContext, result.getMsg());
        	progressbar.setVisibility(View.GONE);
        	mRecyclerView.refreshFail();
        	// Undoes the increment from onLoadMore so the next load-more asks for the same page
        	// again; the counter is chosen by the current keyWord, as it was when incrementing.
        	if("loadmore".equals(req.getDescription())){
        		mRecyclerView.loadMoreComplete();
        		if(isNull(keyWord))page--;
        		else page_search--;
        	}
        }else{
        	if(!isNull(result.getMsg()))
        	ToastUtil.showToast(mContext, result.getMsg());
        }
    }

    
	@Override
	protected void findView() {
		super.findView();
		progressbar=(ProgressBar) findViewById(R.id.progressbar);
		emptyView=(TextView)findViewById(R.id.emptyview);
		emptyLayout=findViewById(R.id.empty_layout);
		// The empty layout replaces the list whenever the adapter holds no items.
		mRecyclerView.setEmptyView(emptyLayout);
		title=(TextView) findViewById(R.id.title);
		back=(ImageButton) findViewById(R.id.button_title_left);
		rightbtn=(ImageButton) findViewById(R.id.button_title_right);
		rightadd=(TextView) findViewById(R.id.text_right);
	}

	
	@Override
	protected void setListener() {
		hideTopTextShowEdit();
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			title.setText("岗位模版");
			emptyView.setText(R.string.nosearch_content);
			rightbtn.setVisibility(View.GONE);
			rightadd.setText("新增模版");
			rightadd.setVisibility(View.VISIBLE);
			rightadd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in=new Intent(mContext,CompanyJobInfoActivity.class);
					in.putExtra("status",0);
					in.putExtra("add_template", true);
					in.putExtra("groupidstr",groupidstr);
					// The reply comes back under RESULT_ADD_JOBTEMPLATE with the new template in
					// an "addTemplate" extra.
					startActivityForResult(in, RESULT_ADD_JOBTEMPLATE);
				}
			});
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
		
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            	progressbar.setVisibility(View.VISIBLE);
            	// Only the active counter restarts at 1, so the other list's paging position is
            	// kept.
            	if(isNull(keyWord))page = 1;
            	else page_search=1;
                getTemplateList("refresh");
            }

            @Override
            public void onLoadMore() {
            	// The counter rises before the request; the failure handler lowers it again for a
            	// failed loadmore.
            	if(isNull(keyWord))page++;
            	else page_search++;
                getTemplateList("loadmore");
            }
        });
		
		mRecyclerView.setLoadingMoreEnabled(true);
		exittxt.addTextChangedListener(watcher);
		exittxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search and Go start a new search: the box text becomes jobName, page_search
				// restarts at 1 and the list is refreshed. An empty query clears the box, which
				// runs the watcher's empty branch, and the request then carries no term.
				if (actionId == EditorInfo.IME_ACTION_SEARCH|| actionId == EditorInfo.IME_ACTION_GO) {
        			String keyword=v.getText().toString();
        			if(isNull(keyword))exittxt.setText("");
        			jobName=keyword;
        			page_search=1;
    				progressbar.setVisibility(View.VISIBLE);
                    getTemplateList("refresh");
        			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        			return true;
        		}
        		return false;
			}
		});
	}
	private TextWatcher watcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Typing only records keyWord; the request waits for the search key. Clearing the box
			// drops jobName and shows the cached unfiltered list, fetching it only when none is
			// held yet.
			keyWord=s.toString();
			if(isNull(keyWord)){
				jobName=null;
				if(joblist!=null&&joblist.size()!=0){
					filllist();
				}else{
					getTemplateList("refresh");
				}
				mRecyclerView.setLoadingMoreEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
  
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch(request.getId()){
		case 513:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()){
            case 513:
                // The progress dialog is closed after each template-list reply, whether it
                // succeeded or failed.
                cancelProgressDialog();
                break;
        }
	}

	private void getTemplateList(String description) {
        String url = addCompanyWebService("positions/vacancies");
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("dx_get", "1");
        // "term" is sent only for a non-empty jobName; "page" comes from whichever counter keyWord
        // selects.
        if(!isNull(jobName)){
        	hashmap.put("term", jobName);
        }
        if(isNull(keyWord))
        	hashmap.put("page", String.valueOf(page));
        else hashmap.put("page", String.valueOf(page_search));
        log_w("mlp  getTemplateList");
    	// Each returned object becomes a CompanyJob through GResult; the description travels with
    	// the request back to the callbacks, where it tells refresh from loadmore.
    	getDataFromServer_OAuth(new HttpRequest(513, url, hashmap, description) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<CompanyJob>(json) {
					@Override
					public CompanyJob parse(JSONObject json) throws DataParseException {
						return new CompanyJob(json);
					}
				};
			}
		});
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Ends the pull-to-refresh indicator, which would otherwise keep spinning with no reply
		// coming.
		mRecyclerView.refreshFail();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are acted on; a cancelled child screen leaves the list as it was.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case RESULT_ADD_JOBTEMPLATE:
				// The new template goes to the front of whichever list keyWord selects, without
				// refetching; when no adapter exists yet, filllist creates one over that list.
				CompanyJob companyJob=(CompanyJob) data.getParcelableExtra("addTemplate");
				if(isNull(keyWord)){
					if(joblist==null)joblist=new ArrayList<CompanyJob>();
					joblist.add(0, companyJob);
					if(adapter!=null)adapter.setJoblist(joblist);
				}else{
					if(joblist_search==null)joblist_search=new ArrayList<CompanyJob>();
					joblist_search.add(0, companyJob);
					if(adapter!=null)adapter.setJoblist(joblist_search);
				}
				if(adapter==null)filllist();
				else adapter.notifyDataSetChanged();
				break;
			case RESULT_VIEW_JOBTEMPLATE:
				// The template chosen on the detail screen is passed on under "selTemplate", the
				// same key a direct tap returns, so the caller handles both paths alike.
				CompanyJob useTemplate=(CompanyJob) data.getParcelableExtra("useTemplate");
				Intent ret = new Intent();
				ret.putExtra("selTemplate", useTemplate);
				setResult(RESULT_OK, ret);
				finish();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}
}
