/*
 * Shows a paged, pull-to-refresh list of sign records for one member of a workgroup, loaded from
 * the server. onCreate fills in defaults for the query fields and asks for the first page tagged
 * "refresh". The XRecyclerView listener then moves the shared page counter and requests "refresh"
 * or "loadermore" pages. The server callbacks, keyed by request id 174, either replace or extend
 * qianList, undo the page step on failure and rebind the adapter through filllist. Extras arrive
 * through getExras, and setListener builds the title, empty text and click handlers from them.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.QiandaoListRecyclerAdapter;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.QianDao;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.SearchLayoutController;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class QianDaoHisActivity extends BaseCompatUIContorlActivity {
	private QiandaoListRecyclerAdapter adapter;
	private ArrayList<QianDao> qianList;
	private ProgressBar progressbar;
	private TextView title,guiji,emptyview;
	private ImageButton back;
	private int page = 0;

	private String workgroup_id, sign_date, member_id;
	private String nickname;

	/**
	 * Chooses between the generic title and empty text and the texts built from the member's
	 * nickname.
	 */
	private boolean myhistory = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiandaohis);

		// Fields still empty here fall back: the date becomes the literal placeholder and the
		// member becomes the logged-in user.
		if (isNull(sign_date)) {
			sign_date = "0000-00-00";
		}
		if (isNull(member_id)) {
			member_id = getCurrentUser().getId();
		}
		getSignList("refresh");
	}

	@Override
	public void onResume() {
		super.onResume();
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
	protected void onDestroy() {
		progressbar = null;
		super.onDestroy();
	}

	@Override
	protected void getExras() {
		this.workgroup_id = mIntent.getStringExtra("workgroup_id");
		this.sign_date = mIntent.getStringExtra("sign_date");
		this.member_id = mIntent.getStringExtra("member_id");
		this.nickname = mIntent.getStringExtra("nickname");
		this.myhistory = mIntent.getBooleanExtra("myhistory", false);
	}

	/**
	 * Every request sends the current page, so the caller must set page before calling. The
	 * description string is echoed back by the callbacks to tell a refresh from a load-more.
	 */
	public void getSignList(String what) {
		String url = addSysWebService("system_service.php?action=get_user_sign_list");
		HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("token", getCurrentUser().getToken());
		formData.put("workgroup_id", workgroup_id);
		formData.put("sign_date", sign_date);
		formData.put("member_id", member_id);
		formData.put("page", String.valueOf(page));
		getDataFromServer(new HttpRequest(174, url, formData, what) {
			@Override
			public Object parse(JSONObject data) throws DataParseException {
				// The reply is parsed into an MResult whose items are each built as a QianDao from
				// their JSON object.
				return new MResult<QianDao>(data) {
					@Override
					public QianDao parse(JSONObject data) throws DataParseException {
						return new QianDao(data);
					}
				};
			}
		});
	}

	/**
	 * Builds the adapter on the first call only and later swaps in the new list and notifies it.
	 * The search bar is shown only while the list has items.
	 */
	private void filllist() {
		log_w("filllist  --");
		progressbar.setVisibility(View.GONE);
		SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(), qianList != null && !qianList.isEmpty());
		if(null == adapter) {
			adapter = new QiandaoListRecyclerAdapter(this, qianList);
			mRecyclerView.setAdapter(adapter);
			setListEmptyView();
		} else {
			adapter.setList(qianList);
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
		int what = request.getId();
		if (what == 174) {
			ArrayList<QianDao> mlist = ((MResult<QianDao>) baseResult).getObjects();
			// A null list leaves qianList unchanged but still runs the paging check and refill
			// below.
			if (mlist != null) {
				if ( "refresh".equals(request.getDescription()) ) {
					qianList = mlist;
					mRecyclerView.refreshSuccess();
				} else {
					qianList.addAll(mlist);
					mRecyclerView.loadmoreComplete();
				}
			}
			// A full page suggests more rows may follow. With a page size of 20, a reply of 20
			// items enables load-more, and a reply of 7 disables it.
			if (mlist != null && mlist.size() >= getSysInitInfo().getSys_pagesize()) {
				mRecyclerView.setLoadingMoreEnabled(true);
			} else {
				mRecyclerView.setLoadingMoreEnabled(false);
			}
			filllist();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
		int what = request.getId();
		if (what == 174) {
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			progressbar.setVisibility(View.GONE);
			if ("refresh".equals(request.getDescription())) {
				mRecyclerView.refreshSuccess();
			} else {
				// Undoes the increment from onLoadMore, so the next load-more asks for the same
				// page again. For example, a failure at page 2 drops it to 1, and the retry raises
				// it back to 2.
				page--;
				mRecyclerView.loadmoreComplete();
			}
		}
	}

	@Override
	protected void callBackForGetDataFailed(int exceptionType, int resultType) {
		super.callBackForGetDataFailed(exceptionType, resultType);
		if (resultType == 174) {
			ToastUtil.showToast(mappContext, "网络异常");
			progressbar.setVisibility(View.GONE);
			// A refresh always runs at page 0, so a higher page means a load-more failed.
			if (page > 0) {
				page--;
				mRecyclerView.loadmoreComplete();
			} else {
				mRecyclerView.refreshSuccess();
			}
		}
	}

	@Override
	protected void findView() {
		super.findView();
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);

		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		guiji = (TextView) findViewById(R.id.button_title_guiji);
		emptyview = (TextView) findViewById(R.id.emptyview);
	}

	@Override
	protected void setListener() {
		if (myhistory) {
			title.setText(R.string.sigin_history);
		} else {
			// A note name stored for member_id replaces the nickname passed in. The loop stops at
			// the first matching uid, and the result also feeds the empty-view text below.
			if (!isNull(nickname)) {
				ArrayList<NoteName> noteNames = getApplicationContext().getnote_names();
				if (noteNames != null && noteNames.size() > 0) {
					for (NoteName note : noteNames) {
						if (note.getuid().equals(member_id)) {
							nickname = note.getnote_name();
							break;
						}
					}

				}
				title.setText(nickname + "的" + getResources().getString(R.string.sigin_history));
			} else {
				title.setText(R.string.sigin_history);
			}
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		guiji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoTraceActivity();
			}
		});

		search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSeach();
			}
		});
		if (myhistory) {
			emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.sigin_history)));
		} else {
			emptyview.setText(nickname + "还没有签到记录哟~");
		}

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts at page 0, so later load-more requests count up from the
				// first page.
				progressbar.setVisibility(View.VISIBLE);
				page = 0;
				getSignList("refresh");
			}

			@Override
			public void onLoadMore() {
				page++;
				getSignList("loadermore");
			}
		});
		// Load-more stays off until a server reply returns a full page.
		mRecyclerView.setLoadingMoreEnabled(false);
	}
	
	private void gotoTraceActivity() {
		Intent intent = new Intent(mContext, QianDaoTraceActivity.class);
		// Only the workgroup and the two flags are passed on; the member and date of this list are
		// not.
		intent.putExtra("bshowme", true);
		intent.putExtra("workgroup_id", workgroup_id);
		intent.putExtra("fromqiandao", true);
		startActivity(intent);
	}
	
	private void gotoSeach() {
		Intent intent = new Intent(this, SearchQiandaoActivity.class);
		// The current list goes to the search screen through the TempDataUtil singleton instead of
		// the intent. It reflects whatever has been loaded so far.
		TempDataUtil.getInstance().setAllQiandaoLists(qianList);
		startActivity(intent);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int what = request.getId();

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int what = request.getId();

	}
	
	/**
	 * Adds an 8dp red dot inside the top-right corner of target, inset by 10dp. The target's
	 * parent must be a RelativeLayout, or the cast fails.
	 */
	public void showRedPoint(View target) {
		final ImageView r = new ImageView(this);
		r.setImageResource(R.drawable.bg_oval_red);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BaseUtil.dip2px(this, 8), BaseUtil.dip2px(this, 8));
		params.addRule(RelativeLayout.ALIGN_RIGHT, target.getId());
		params.addRule(RelativeLayout.ALIGN_TOP, target.getId());
		params.setMargins(0, BaseUtil.dip2px(this, 10), BaseUtil.dip2px(this, 10), 0);
		r.setLayoutParams(params);
		
		RelativeLayout parent = (RelativeLayout) target.getParent();		
		parent.addView(r);
		
		// Replaces any click listener already on target. The first tap stores the preference flag,
		// removes the dot and opens the trace screen.
		target.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferenceUtil.putBoolean2(mContext, "guide_old_trace_value", true);
				hideRedPoint(r);
				
				// 用户点击可以查看轨迹
				gotoTraceActivity();
				}
		});
	}
	
	/**
	 * Safe to call with null or with a dot already detached, because removal happens only while a
	 * parent exists.
	 */
	public void hideRedPoint(View target) {
		if (target != null) {
			RelativeLayout parent = (RelativeLayout) target.getParent();
			if (parent != null) {
				parent.removeView(target);
			}
		}
	}
}
