/*
 * Searches courses and pages the results into a list. On creation it fetches hot keywords, shows
 * them as tappable tags and puts the first one in the search box as its hint. A search starts from
 * the keyboard's search key, from a tag tap, or from the hint when the box is empty.
 * getSearchResult fills courseList, which the adapter also holds, and moves mCurrentPage on after
 * a full page so the load-more footer asks for the next one. searchSerial tags each new search so
 * that late replies from an earlier search are dropped. Tapping a result opens an ebook page, a
 * video web page or the native player, chosen by the course's flags.
 */
package org.lanvavo.dingwork.schoolCollege.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingwork.schoolCollege.adapter.CollegeSearchAdapter;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeCourse;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeCourseSearchTag;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeSearchResult;
import org.lanvavo.dingwork.schoolCollege.listener.TextWatcherImp;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.CustomLoadMoreView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CollegeSearchJPCourseActivity extends BaseActivity implements View.OnClickListener {

    private EditText collegeSearchEt;
    private ImageView collegeSearchdeleteIcon;
    private TextView collegeSearchCancelTv;
    private TagFlowLayout collegeSearchHotFl;
    private LinearLayout collegeSearchHotLl;
    private String firstTag;
    private LinearLayout collegeSearchNoResultLl;
    /**
     * Keywords shared by the tag adapter and its click handlers; the hot-keyword reply replaces
     * its contents in place.
     */
    ArrayList<String> hotSearch;
    private RecyclerView collegeSearchResultRv;
    LinearLayoutManager linearLayoutManager;
    private boolean isLoadMoreEnd = false;
     CollegeSearchResult collegeSearchResult;

    /**
     * The same list instance is handed to the adapter in findView and is never reassigned, so
     * changes made here appear once the adapter is notified.
     */
    private List<CollegeCourse> courseList = new ArrayList<>();
    CollegeSearchAdapter collegeSearchResultAdapter;
    /**
     * Next page to request: set by getSearchResult and advanced in onSuccess after a full page,
     * then read by the load-more listener.
     */
    private int mCurrentPage = 1;
    /**
     * Used both as the request size and as the full-page test that decides whether more pages may
     * exist.
     */
    private int pageSize = 10;
    /**
     * Keyword of the current search; load-more reuses it, so later pages keep the first keyword
     * even if the box text has changed since.
     */
    private String collegeSearchEtString;
    /**
     * Raised on every page-1 search; each request remembers the value it started with and ignores
     * its reply if the value has moved on.
     */
    private int searchSerial = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_college_search);
        super.onCreate(savedInstanceState);
        // Opens with the soft keyboard shown, ready for typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

          // Created before getCollegeCourse because its reply handler clears and refills this
          // list.
          hotSearch = new ArrayList<>();

        // Starts the hot-keyword request; its reply fills the tags and sets the hint.
        getCollegeCourse();


    }



    @Override
    protected void findView() {
        collegeSearchEt = (EditText) findViewById(R.id.collegeSearchEt);
        collegeSearchdeleteIcon = (ImageView) findViewById(R.id.collegeSearchdeleteIcon);
        collegeSearchCancelTv = (TextView) findViewById(R.id.collegeSearchCancelTv);
        collegeSearchHotFl = (TagFlowLayout) findViewById(R.id.collegeSearchHotFl);
        collegeSearchHotLl = (LinearLayout) findViewById(R.id.collegeSearchHotLl);
        collegeSearchNoResultLl = (LinearLayout) findViewById(R.id.collegeSearchNoResultLl);
        collegeSearchResultRv = (RecyclerView) findViewById(R.id.collegeSearchResultRv);

        // The guard means the layout manager is created and attached only once, even if findView
        // runs again. The adapter is rebuilt each time, always around the same courseList.
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            collegeSearchResultRv.setLayoutManager(linearLayoutManager);
        }
        collegeSearchResultAdapter = new CollegeSearchAdapter(courseList);
        collegeSearchResultRv.setAdapter(collegeSearchResultAdapter);

        collegeSearchResultAdapter.setLoadMoreView(new CustomLoadMoreView());
        collegeSearchResultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The ebook flag is checked first, so a course flagged both as ebook and as video
                // opens as an ebook. With neither flag set it goes to the native player. Every
                // branch passes the same "jingpinke" order value.
                if("1".equals(courseList.get(position).getIsebook())){
                    Intent intent = new Intent(mContext, SchoolWebActivity.class);
                    intent.putExtra("weburl","http://web.college.example/ebook/v1/cover.html?id="+courseList.get(position).getId()+"&order=jingpinke");
                    startActivity(intent);
                } else if ("1".equals(courseList.get(position).getIsvideo())) {

                    Intent intent = new Intent(mContext, SchoolWebActivity.class);
                    // The title is URI-encoded so characters such as spaces or '&' cannot break
                    // the query string. Id and sid are appended as they are.
                    intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html"+
                            "?id=" + courseList.get(position).getId() + "&sid=" + courseList.get(position).getSid()
                            +"&title="+Uri.encode(courseList.get(position).getTitle())+"&order=jingpinke"));
                    startActivity(intent);
                } else {
                    SchoolCoursePlayerActivity.startAction(mContext, courseList.get(position).getId(),
                            courseList.get(position).getSid(),
                            courseList.get(position).getTitle(),"jingpinke");
                }
            }
        });




        collegeSearchResultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
              // mCurrentPage was already advanced by the previous full page. After a first page of
              // 10 results, this asks for page 2 with the same keyword.
              getSearchResult(collegeSearchEtString,mCurrentPage);
            }
        });

    }
    @Override
    protected void setListener() {
        collegeSearchCancelTv.setOnClickListener(this);
        collegeSearchdeleteIcon.setOnClickListener(this);
        collegeSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME search action is handled, and returning true consumes it. Other
                // editor actions return false and keep their default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    goSearch();

                    return true;
                }
                return false;
            }
        });


        collegeSearchEt.addTextChangedListener(new TextWatcherImp(){
            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied box returns to the hot-keyword view and hides both the results and
                // the no-result panel. Any non-empty text just shows the delete icon.
                if (TextUtils.isEmpty(collegeSearchEt.getText().toString().toString())) {
                    collegeSearchdeleteIcon.setVisibility(View.GONE);
                    collegeSearchNoResultLl.setVisibility(View.GONE);
                    collegeSearchResultRv.setVisibility(View.GONE);
                    collegeSearchHotLl.setVisibility(View.VISIBLE);
                } else {
                    collegeSearchdeleteIcon.setVisibility(View.VISIBLE);
                }

            }
        });


    }


    @Override
    public void onClick(View v) {
        // Cancel closes the screen. Delete empties the box, and the text watcher then restores the
        // hot-keyword view.
        if (v == collegeSearchCancelTv) {
            finish();
        } else if (v == collegeSearchdeleteIcon) {
            collegeSearchEt.setText("");
        }
    }


    /** Searches for the typed text, or for the hint (first hot keyword) when nothing was typed. */
    private void goSearch() {
        // Trimmed, so text made only of spaces counts as empty and falls back to the hint.
        collegeSearchEtString = collegeSearchEt.getText().toString().trim();
        if (TextUtils.isEmpty(collegeSearchEtString)) {
            // With no text and no hint, a toast is shown and no request is made.
            if (TextUtils.isEmpty(collegeSearchEt.getHint())) {
                ToastUtil.showToast(this, "请输入搜索内容");
                return;
            } else {
                // The hint is the first hot keyword once getCollegeCourse has succeeded, so an
                // empty search runs that keyword.
                collegeSearchEtString = (String) collegeSearchEt.getHint();
            }
        }
        // Always a fresh search from page 1, which clears the previous results.
        getSearchResult(collegeSearchEtString, 1);
    }


    @Override
    protected void getExras() {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    private void getCollegeCourse() {


        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        // Request id 0. parse hands back the raw JSON string, and the real decoding happens in
        // onResultData.
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(0, "https://academy.college.example/mobile/search/hotRecommend", params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {



                return json.toString();
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest request, Object returnData) {

            }

            @Override
            public void onResultData(HttpRequest request, String jsonStr) {
                Gson gson = new Gson();
                CollegeCourseSearchTag courseSearchTag = gson.fromJson(jsonStr, CollegeCourseSearchTag.class);
                // Only code 0 updates the tags and hint; any other code leaves the previous
                // keywords in place.
                if (courseSearchTag.getCode() == 0) {
                    hotSearch.clear();
                    hotSearch.addAll(courseSearchTag.getData());
                    // A new adapter is built and set on every successful reply, instead of
                    // notifying the old one.
                    hotSearchAdapter = new HotSearchAdapter(hotSearch);
                    collegeSearchHotFl.setAdapter(hotSearchAdapter);
                    if (!hotSearch.isEmpty()) {
                        collegeSearchEt.setHint(hotSearch.get(0));
                    }
                }

            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New baseResult) {

            }
        });
    }


    HotSearchAdapter hotSearchAdapter;

    /**
     * Builds one tag view per hot keyword. Labels are read from the hotSearch field, which is the
     * same list passed to the constructor.
     */
    private class HotSearchAdapter extends com.zhy.view.flowlayout.TagAdapter {

        public HotSearchAdapter(List list) {
            super(list);
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            // A fresh view is inflated for each tag, with no parent given.
            View item = LayoutInflater.from(CollegeSearchJPCourseActivity.this).inflate(R.layout.item_search_hot_fl, null);
            TextView editText = (TextView) item.findViewById(R.id.hotName);
            editText.setText(hotSearch.get(position));
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    // Fills the box and puts the cursor at its end, then starts a page-1 search
                    // directly. This skips goSearch and its hint fallback.
                    collegeSearchEt.setText(hotSearch.get(position));
                    collegeSearchEt.setSelection(hotSearch.get(position).length());
                    collegeSearchEtString = hotSearch.get(position);
                    getSearchResult(collegeSearchEtString, 1);

                }
            });


            return item;
        }
    }

    /**
     * Shows the result list alone and hides both the hot-keyword view and the no-result panel.
     */
    private void searchResultRefreshUi() {
        collegeSearchHotLl.setVisibility(View.GONE);
        collegeSearchNoResultLl.setVisibility(View.GONE);
        collegeSearchResultRv.setVisibility(View.VISIBLE);
    }

    /** Loads one page of results; page 1 starts a new search and clears the old list. */
    private void getSearchResult(String keyword, int page) {
        // A new search bumps the serial, empties the list and notifies the adapter, so old results
        // vanish before the new reply arrives.
        if (page == 1) {
            searchSerial++;
            courseList.clear();
            collegeSearchResultAdapter.notifyDataSetChanged();
        }
        // Load-more calls reach here with the stored page, so mCurrentPage stays the same until a
        // full page comes back.
        mCurrentPage = page;
        // A reply to an earlier search is dropped, so it is never appended to this one's results.
        final int serial = searchSerial;

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("keyword", keyword);
        params.put("page", mCurrentPage + "");
        params.put("size", pageSize + "");
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(0, "https://academy.college.example/mobile/search/index", params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                // Decodes the response body as a result that wraps a list of CollegeCourse.
                BaseResult_New<List<CollegeCourse>> baseResult = BaseResult_New.fromJsonArray(json.toString(), CollegeCourse.class);


                return baseResult;
            }
        }, new AbsNetWorkCallBack<List<CollegeCourse>>() {
            @Override
            public void onSuccess(HttpRequest request, List<CollegeCourse> returnData) {
                if (serial != searchSerial) {
                    return;
                }
                // A non-empty page is added to the list, the results are shown and the keyboard is
                // hidden.
                if (returnData != null && returnData.size() > 0) {
                    collegeSearchResultAdapter.notifyDataSetChanged();
                    courseList.addAll(returnData);
                    searchResultRefreshUi();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(collegeSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // A full page means there may be more to load
                    if (returnData.size() >= pageSize) {
                        // With pageSize 10, a page of 10 raises mCurrentPage from 1 to 2 and keeps
                        // load-more on. A page of 7 turns load-more off.
                        mCurrentPage++;
                        collegeSearchResultAdapter.setEnableLoadMore(true);
                    } else {
                        collegeSearchResultAdapter.setEnableLoadMore(false);
                    }
                } else if (courseList.size() <= 0) {
                    collegeSearchHotLl.setVisibility(View.GONE);
                    collegeSearchResultRv.setVisibility(View.GONE);
                    collegeSearchNoResultLl.setVisibility(View.VISIBLE);
                } else {
                    // An empty later page means the list is complete, so further loading stops.
                    collegeSearchResultAdapter.setEnableLoadMore(false);
                }
                // Runs after every branch of a current reply and ends the footer's loading state.
                collegeSearchResultAdapter.loadMoreComplete();
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New baseResult) {
                // A failure of the current search switches the footer to its retry state and shows
                // the server's message. Failures of stale requests are ignored.
                if (serial == searchSerial) {
                    collegeSearchResultAdapter.loadMoreFail();
                    ToastUtil.showToast(mContext, baseResult.getMsg());
                }
            }

            @Override
            public void onNetWorkFailure(int errorCode, HttpRequest request) {
                // The builder has already told the user; the footer offers the page again.
                if (serial == searchSerial) {
                    collegeSearchResultAdapter.loadMoreFail();
                }
            }
        });
    }




    @Override
    protected void callBeforeDataBack(HttpRequest request) {

        switch (request.getId()) {

        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

        switch (request.getId()) {

        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

        switch (request.getId()) {

        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

        switch (request.getId()) {

            // For request id 459 the server's message is toasted; failures of other ids are
            // ignored here.
            case 459:

                ToastUtil.showToast(this, baseResult.getMsgStr());
                break;
        }
    }

}
