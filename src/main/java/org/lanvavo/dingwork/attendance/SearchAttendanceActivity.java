/*
 * Searches team attendance history by keyword and loads results page by page into a shared list.
 * An IME search action resets the page to 0 and sends a request tagged "refresh", while
 * XRecyclerView's load-more and the self-check in isNeedGetMore raise current_page and send
 * requests tagged "loadmore". Responses with id 371 go to parseHistoryData, which clears the list
 * only for "refresh", appends the parsed items and records in isDataAdd whether any came back.
 * filllistdate then creates or refreshes the adapter and, after layout, checks whether the list
 * has reached its end so it can pull the next page on its own. current_page, keyword, isDataAdd
 * and allAttendacesList are the state these steps share.
 */
package org.lanvavo.dingwork.attendance;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.StoreSignRecyclerAdapter;
import org.lanvavo.dingwork.entity.AttendanceInfo;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class SearchAttendanceActivity extends BaseActivity implements TextView.OnEditorActionListener
{
    private EditText exittxt;
    private ImageButton cancel_btn;
    private XRecyclerView mRecyclerView;
    private ProgressBar progressbar;
    /**
     * Set only on an IME submit, so every later load-more page reuses the last submitted keyword.
     */
    protected String keyword;
    private TextView emptyview;
    /**
     * Zero-based page index sent as "pages"; it rises before each loadmore request and drops back
     * after a failed one.
     */
    private int current_page = 0;
    private StoreSignRecyclerAdapter mAdapter;
    /**
     * True when the last successful response held at least one element; it gates both automatic
     * fetching and XRecyclerView's load-more.
     */
    private boolean isDataAdd;
    /**
     * Read from the "entry" extra; the value "2" adds team_id to each request.
     */
    private String entrance ;
    private String workgroup_id ;
    private View emptyLayoutView ;
    /**
     * The same list instance is handed to the adapter, so clearing or appending here changes what
     * the adapter shows.
     */
    private ArrayList<AttendanceInfo> allAttendacesList = new ArrayList<>() ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, and mRecyclerView is dereferenced right after
        // it, so the view must be bound by that point.
        setContentView(R.layout.activity_searchattendance);
        super.onCreate(savedInstanceState);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(llm);
    }


    @Override
    public boolean onEditorAction(TextView itemView, int actionId, KeyEvent arg2)
    {
        // Search and Go actions are consumed with true; any other action returns false and keeps
        // its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO)
        {
            keyword = itemView.getText().toString();
            // When isNull rejects the keyword, the keyboard is hidden and no request is sent.
            if (isNull(keyword))
            {
                mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
                return true;
            }
            current_page = 0;
            progressbar.setVisibility(View.VISIBLE);
            getClientList(current_page,"refresh");
            mInputMethodManager.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * type becomes the request's description, which parseHistoryData reads to decide whether to
     * clear the list; id 371 routes the response back through callBackForServerData.
     */
    public void getClientList(int pageno, String type) {
        String url = addWebSignService("statistics/team/history");
        HashMap<String, String> params = setSignCommonData(new HashMap<String, String>(), "statistics/team/history");
        params.put("user_id", getLoginUser().getId());
        if (entrance.equals("2")) {
            params.put("team_id", workgroup_id);
        }
        params.put("pages", String.valueOf(pageno));
        params.put("keyword", keyword);
        // parse wraps the JSON in a BaseResult, but this screen reads results only from the raw
        // string handed to callBackForServerData.
        HttpRequest httpRequest = new HttpRequest(371, url, params, type) {
            @Override
            public Object parse(JSONObject jobj) throws DataParseException {
                return new BaseResult(jobj);
            }
        };
        getDataFromServer(httpRequest);
    }

    @Override
    public void callBackForServerData(HttpRequest req, String result) {
        if (req.getId() == 371){
            parseHistoryData(result, req);
        }
    }


    private void parseHistoryData(String result, HttpRequest req) {
        progressbar.setVisibility(View.GONE);
        try {
            JSONObject jobj = new JSONObject(result);
            int errcode = jobj.getInt("errcode");
            if (errcode == 0) {
                // Reset before the loop, so an empty data array leaves it false and turns off
                // load-more.
                isDataAdd = false;
                if (jobj.has("data") && jobj.get("data") instanceof JSONArray) {
                    // Only "refresh" clears the list; for example, a refresh returning 3 items
                    // leaves 3, and a later loadmore returning 0 keeps those 3 and disables
                    // load-more.
                    if (!req.getDescription().equals("loadmore")) {
                        if (req.getDescription().equals("refresh")) {
                            allAttendacesList.clear();
                        }
                    }
                    JSONArray jarr = jobj.getJSONArray("data");
                    for (int i = 0; i < jarr.length(); i++) {
                        try {
                            // Set before parsing, so an element that throws DataParseException
                            // still counts as returned data even though nothing is added for it.
                            isDataAdd = true;
                            AttendanceInfo attendaceItem = new AttendanceInfo(jarr.getJSONObject(i));
                            allAttendacesList.add(attendaceItem);
                        } catch (DataParseException e) {
                            e.printStackTrace();
                        }
                    }
                    mRecyclerView.setLoadingMoreEnabled(isDataAdd);
                }
            } else {
                // Shows the server's data text when present, otherwise a fixed failure message.
                ToastUtil.showToast(this, jobj.has("data") ? jobj.getString("data") : "请求失败");
                isDataAdd = false;
                // Undoes the increment made before the request, so the next loadmore asks for the
                // same page again; page 2 failing goes back to 1, and the next attempt sends 2.
                if (req.getDescription().equals("loadmore") && current_page > 0) {
                    current_page--;
                }
            }
            // Runs after both success and error responses; a JSONException skips it and only stops
            // the load-more indicator.
            filllistdate();
        } catch (JSONException e) {
            e.printStackTrace();
            mRecyclerView.loadmoreComplete();
        }
    }

    /**
     * Fetches the next page when the list does not reach past the screen: with 5 items and last
     * visible position 4, 4 >= 4 holds, so page current_page + 1 is requested if the last page
     * returned data. A last visible position of 0 or -1 never triggers.
     */
    private void isNeedGetMore() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager)layoutManager;
            int lastVisibleItem = manager.findLastVisibleItemPosition();
            //判断是否滚动到底部
            if (lastVisibleItem > 0 && lastVisibleItem >= allAttendacesList.size() - 1 && isDataAdd) {
                //加载更多功能的代码
                current_page++ ;
                getClientList(current_page,"loadmore");
            }
        }
    }

    /**
     * The first call creates the adapter around the shared list; later calls just point it at that
     * list again and notify.
     */
    private void filllistdate() {
        if (mAdapter == null) {
            mAdapter = new StoreSignRecyclerAdapter(mContext, allAttendacesList, getLoginUser().getId());
            mAdapter.setEntrance(entrance);

            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setEmptyView(emptyLayoutView);
        } else {
            mAdapter.setListData(allAttendacesList);
            mAdapter.notifyDataSetChanged();
        }
        mRecyclerView.loadmoreComplete();
        // Posted so the check runs after the new items are laid out and
        // findLastVisibleItemPosition reflects them.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                isNeedGetMore();
            }
        });
    }

    /**
     * Results for this screen arrive through callBackForServerData instead.
     */
    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult obj)
    {

    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult obj)
    {

    }

    @Override
    protected void findView()
    {
        exittxt = (EditText) findViewById(R.id.exittxt);
        cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);
    }

    @Override
    protected void getExras()
    {
        entrance = mIntent.getStringExtra("entry");
        workgroup_id = mIntent.getStringExtra("workgroup_id"); //部门id
    }

    @Override
    protected void setListener()
    {
        exittxt.setOnEditorActionListener(this);
        exittxt.setHint("输入工作内容搜索");
        emptyview.setText(R.string.nosearch_content);
        cancel_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
                finish();
            }
        });

        // Pull-to-refresh only ends the refresh animation and does not reload data.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mRecyclerView.refreshSuccess();
            }

            @Override
            public void onLoadMore() {
                // Raises the page without checking isDataAdd; load-more is turned off through
                // setLoadingMoreEnabled once a page comes back empty.
                current_page++;
                getClientList(current_page,"loadmore");
            }
        });
        // The progress bar stays hidden until a search is submitted.
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest task)
    {

    }

    @Override
    protected void callAfterDataBack(HttpRequest task)
    {
        // Hides the progress bar after any request completes.
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected boolean onKeyBack()
    {
        return false;
    }

    @Override
    protected boolean onKeyMenu()
    {
        return false;
    }
}
