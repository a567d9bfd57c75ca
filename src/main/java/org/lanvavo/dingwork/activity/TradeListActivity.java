package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.TradeListRecyclerAdapter;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.Trade;
import org.lanvavo.dingwork.qyxy.QyxyWebActivity;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.exception.DataParseException;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Shows the user's trade records in a pull-to-refresh XRecyclerView. Both the first load and each
 * pull issue request 381 tagged "刷新" (refresh). A successful response with that tag replaces the
 * contents of tradelist in place, and doneWithGetTradeList then either shows the empty view or
 * creates or notifies the one adapter that wraps that same list. Tapping a row opens a web order
 * page, an approval detail or a school order page, chosen from the trade's source and type. The
 * back key finishes the screen and first starts FirstPageActivity when ActivityRegistry does not
 * find it.
 */
public class TradeListActivity extends BaseCompatActivity {

	private ImageButton back;
	private Button right;
	private TextView title, emptyview;

	protected ProgressBar progressbar;
	protected XRecyclerView mRecyclerView;

	/**
	 * The adapter holds this very list instance, so updates go through clear and addAll; assigning
	 * a new list would leave the adapter showing stale data.
	 */
	protected ArrayList<Trade> tradelist = new ArrayList<Trade>();
	/**
	 * Set to true once any response to request 381 succeeds.
	 */
	protected boolean doneDing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_recyclerview);
        // The first load uses the same refresh tag as a pull, so its result fills tradelist in the
        // same way.
        getTradeList("刷新");
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	protected void getTradeList(String requestDesc) {
		String url = addSysWebService("system_service.php?action=get_trade_list");

		HashMap<String, String> params = new HashMap<>();
		params.put("token", getToken());
		params.put("v", getVersionString());
		// The description given as the fourth argument is read back through getDescription to tell
		// refresh responses apart.
		HttpRequest r2load = new HttpRequest(381, url, params, requestDesc) {
			@Override
			public Object parse(JSONObject o) throws DataParseException {
				MResult<Trade> res = new MResult<Trade>(o) {
					@Override
					public Trade parse(JSONObject o)
							throws DataParseException {
						return new Trade(o);
					}
				};
				return res;
			}
		};
		getDataFromServer(r2load);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		int requestId = request.getId();
		if (requestId == 381) {
			MResult<Trade> mResult = (MResult<Trade>) result;
			ArrayList<Trade> list = mResult.getObjects();
			// Only refresh-tagged responses change tradelist and end the pull indicator; a
			// response with any other description leaves the shown list as it was.
			if ("刷新".equals(request.getDescription())) {
                mRecyclerView.refreshSuccess();
				tradelist.clear();
				tradelist.addAll(list);
			}
			doneDing = true;
			// The parsed list is passed in, but the method decides by the field: a refresh
			// returning 0 trades clears tradelist, its size is 0, and the empty view is shown.
			doneWithGetTradeList(list);
		}
	}

	protected void doneWithGetTradeList(ArrayList<Trade> tradelist) {
        // The parameter shadows the field, so this.tradelist, not the response list, decides
        // between the empty view and the list.
        if (this.tradelist == null || this.tradelist.size() == 0) {
            emptyview.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            emptyview.setVisibility(View.GONE);
            // The adapter is made once, on the first non-empty result; after that, data changes
            // only trigger notifyDataSetChanged.
            if(adapter == null) {
                adapter = new TradeListRecyclerAdapter(mContext, this.tradelist);
                adapter.setItemOnClickListener(itemonClickListener);
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
	}

	/**
	 * Stays null until a non-empty list has been shown; the empty branch notifies it only if it
	 * already exists.
	 */
	private TradeListRecyclerAdapter adapter;

	private OnClickListener itemonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked row's tag is cast to Trade, so the adapter must tag each row view with
			// its Trade.
			Trade trade = (Trade) v.getTag();
			// The source is checked first; type "2" is tested only when the source is neither
			// "buybook" nor "approval", and other trades do nothing on click.
			if (trade.getSource().equals("buybook")) {
                // The order page URL takes the stored "userId" preference and uses the trade id as
                // the order number.
                String url = "https://web.shop.example/appmall/v1/page/orderDetail.html?userId="
                        + PreferenceUtil.getString2(mContext, "userId") + "&orderSn=" + trade.getId();
                Intent intent = new Intent(mContext, CommonWebActivity.class);
                intent.putExtra("weburl", url);
                mContext.startActivity(intent);
			} else if (trade.getSource().equals("approval")) {
				// Looks up the trade's business group for the current user; the result may be
				// null.
				Group group = GroupListDBClient.get(mContext).select(
						trade.business_id, getCurrentUser().getId());
				String urlString = H5UrlFactory
						.getH5ApproveFullHttpUrl("trade?tradeid=" + trade.id);
				Intent intent = new Intent();
				intent.setClass(mContext, ApproveDetailNewActivity.class);
				if (group != null) {
					// When the group is known, its id and the user id are appended to the URL and
					// the group itself is passed along.
					intent.putExtra("weburl", urlString + "&tid="
							+ group.getGroup_id() + "&user_id="
							+ getCurrentUser().getId());
					intent.putExtra("groupinfo", group);
				} else {
					intent.putExtra("weburl", urlString);
				}
				mContext.startActivity(intent);
			} else if (trade.getType().equals("2")) {
				// Type "2" trades open a school order page, with the trade id appended as the
				// order number.
				String id = trade.getId();

				Intent intent = new Intent(mContext, QyxyWebActivity.class);
				intent.putExtra(
						"weburl",
						H5UrlFactory.getH5SchoolFullHttpUrl("orderDetail/orderDetail.html?order_number=")
								+ id);
				startActivity(intent);
			}

		}
	};

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		int reqtag = request.getId();
		if (reqtag == 381) {
			// On failure the pull indicator is reset and the server's message is shown.
			mRecyclerView.refreshFail();
			ToastUtil.showToast(mappContext, result.getMsg());
		}
	}

	@Override
	protected boolean onKeyBack() {
		// If ActivityRegistry does not find FirstPageActivity, it is started first, so a first
		// page remains after this screen finishes.
		Object c = ActivityRegistry.findActivity(FirstPageActivity.class);
		if (c == null) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		emptyview = (TextView) findViewById(R.id.emptyview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		title.setText("交易记录");
		// The same empty text view serves as the recycler's empty view and is also toggled by
		// doneWithGetTradeList.
		mRecyclerView.setEmptyView(emptyview);
		right.setVisibility(View.GONE);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Load-more is off and onLoadMore does nothing, so every load fetches the whole list
        // again.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getTradeList("刷新");
            }

            @Override
            public void onLoadMore() {

            }
        });
	}


	@Override
	protected void callBeforeDataBack(HttpRequest request) {
        int id = request.getId();
    }

	@Override
	protected void callAfterDataBack(HttpRequest request) {
        int id = request.getId();
        // The progress bar is hidden once request 381 has completed.
        if(id == 381) progressbar.setVisibility(View.GONE);
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
        // With no network the pull indicator is reset as well, so it does not keep spinning.
        mRecyclerView.refreshFail();
	}
}
