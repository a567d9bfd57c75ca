/*
 * Lets the user search college courses. On open it requests the hot tags (request 460) and shows
 * them as tappable chips; pressing the keyboard's search action or tapping a chip sends a keyword
 * search (459). Every reply reaches callBackForServerSucess, which branches on the request id and
 * switches between three panels: hot tags, result list and no-result notice. A tag search reply
 * (461) is handled the same way, with its items wrapped in a result object. Emptying the field
 * brings the hot tags back, and tapping a result opens a subject page, an ebook page, a video page
 * or the native course player.
 */
package org.lanvavo.dingwork.schoolCollege.activity;

import android.content.Context;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.BaseResultObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingwork.schoolCollege.adapter.CollegeSearchResultAdapter;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.dingwork.schoolCollege.entity.CollegeSearchResult;
import org.lanvavo.dingwork.schoolCollege.listener.TextWatcherImp;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 搜索课程
 */
public class CollegeSearchCourseActivity extends BaseActivity implements View.OnClickListener {
    private EditText collegeSearchEt;
    private TagFlowLayout collegeSearchHotFl;
    private TextView collegeSearchCancelTv;
    private ImageView collegeSearchdeleteIcon;
    private LinearLayout collegeSearchHotLl;
    private LinearLayout collegeSearchNoResultLl;
    private RecyclerView collegeSearchResultRv;

    /**
     * Created on the first result display and then kept, since later results only swap the
     * adapter.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Latest search result, replaced on each successful 459 or 461 reply and handed to a new
     * adapter by searchResultRefreshUi.
     */
    CollegeSearchResult collegeSearchResult;
    CollegeSearchResultAdapter collegeSearchResultAdapter;

    /**
     * Hot tag texts. This same list instance is given to HotSearchAdapter, whose chips read it by
     * position, so each 460 reply clears and refills it in place.
     */
    ArrayList<String> hotSearch;
    HotSearchAdapter hotSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_college_search);
        super.onCreate(savedInstanceState);
        // The list must exist before the hot tags reply arrives, because the 460 branch clears and
        // fills it.
        hotSearch=new ArrayList<>();
        getCollegeCourse();
    }

    @Override
    protected void findView() {
        collegeSearchEt= (EditText) findViewById(R.id.collegeSearchEt);
        collegeSearchdeleteIcon= (ImageView) findViewById(R.id.collegeSearchdeleteIcon);
        collegeSearchCancelTv= (TextView) findViewById(R.id.collegeSearchCancelTv);
        collegeSearchHotFl= (TagFlowLayout) findViewById(R.id.collegeSearchHotFl);
        collegeSearchHotLl= (LinearLayout) findViewById(R.id.collegeSearchHotLl);
        collegeSearchNoResultLl= (LinearLayout) findViewById(R.id.collegeSearchNoResultLl);
        collegeSearchResultRv= (RecyclerView) findViewById(R.id.collegeSearchResultRv);
    }

    @Override
    protected void setListener() {
        collegeSearchCancelTv.setOnClickListener(this);
        collegeSearchdeleteIcon.setOnClickListener(this);
        collegeSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search and consumes the event; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goSearch();
                    return true;
                }
                return false;
            }
        });
        collegeSearchEt.addTextChangedListener(new TextWatcherImp() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field, including after the delete icon clears it, hides the result and
                // no-result panels and shows the hot tags again. Any text only reveals the delete
                // icon and starts no search.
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

    @Override
    public void onClick(View v) {
        if (v ==collegeSearchCancelTv) {
            finish();
        }else if (v==collegeSearchdeleteIcon){
            // Clearing the text fires the watcher above, which restores the hot tags panel.
            collegeSearchEt.setText("");
        }
    }

    /**
     * 搜索
     */
    private void goSearch() {
        // Input is trimmed, so "  java " is sent as "java", and blank input such as "   " only
        // shows the prompt toast.
        String search = collegeSearchEt.getText().toString().trim();
        if (TextUtils.isEmpty(search)) {
            ToastUtil.showToast(this, "请输入搜索内容");
            return;
        }

        getSearchResult(search);
    }

    /**
     * 获取热门搜索标签
     */
    private void getCollegeCourse() {
        String service = "system_service.php?action=college_tags";
        String addurl = addSysWebService(service);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token",getToken());
        // The reply's data object is returned unparsed; the 460 branch reads the raw JSON string
        // from MResult instead.
        getDataFromServer(new HttpRequest(460,addurl,params) {
            @Override
            public MResult parse(JSONObject obj) throws DataParseException {
                return new MResult(obj) {
                    @Override
                    public Object parse(JSONObject data) throws DataParseException {
                        return data;
                    }
                };
            }
        });
    }

    /**
     * 搜索关键词
     */
    private void getSearchResult(String key) {
        String service = "system_service.php?action=college_search";
        String addurl = addSysWebService(service);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("key",key);
        // Id 459 ties this request to its branches in the success and failure callbacks, and the
        // reply is wrapped as a single CollegeSearchResult.
        getDataFromServer(new HttpRequest(459,addurl,params) {
            @Override
            public BaseResultObject parse(JSONObject obj) throws DataParseException {
                return new BaseResultObject<CollegeSearchResult>(obj) {
                    @Override
                    public CollegeSearchResult parse(JSONObject data) throws DataParseException {
                        return new CollegeSearchResult(data);
                    }
                };
            }
        });
    }

    /**
     * 点击标签 搜索
     */
    private void getSearchTagResult(String tag) {
        String service = "system_service.php?action=college_search_tag";
        String addurl = addSysWebService(service);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token",getToken());
        params.put("tag",tag);
        // Id 461; each item of the reply becomes a CollegeContentBean, later set as the item list
        // of a new CollegeSearchResult.
        getDataFromServer(new HttpRequest(461,addurl,params) {
            @Override
            public MResult<CollegeContentBean> parse(JSONObject obj) throws DataParseException {
                return new MResult<CollegeContentBean>(obj) {
                    @Override
                    public CollegeContentBean parse(JSONObject item) throws DataParseException {
                        return new CollegeContentBean(item);
                    }
                };
            }
        });
    }



    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        request.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        request.getId();
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
        switch (request.getId()){
            //热门搜索标签
            case 460:
                // The tags arrive as a JSON array of strings; for example, a two-element array
                // yields two chips. If the string is not a valid array, the exception is swallowed
                // before the list is cleared, so the old chips stay.
                String json= ((MResult)baseResult).getJsonInfoString();
                if (!TextUtils.isEmpty(json)){
                    try {
                        JSONArray arr=new JSONArray(json);
                        hotSearch.clear();
                        for (int i=0;i<arr.length();i++){
                            hotSearch.add(arr.getString(i));
                        }

                        // A new adapter is set on each reply so the flow layout redraws from the
                        // refilled list.
                        hotSearchAdapter=new HotSearchAdapter(hotSearch);
                        collegeSearchHotFl.setAdapter(hotSearchAdapter);
                    } catch (JSONException e) {
                    }
                }
                break;
            //搜索
            case 459:
                BaseResultObject resultObject= (BaseResultObject) baseResult;
                // Results show when the first object has a non-empty sp list or a non-empty item
                // list. For example, an empty sp with three items still shows the list. Otherwise,
                // or when there are no objects at all, the no-result panel replaces the hot tags
                // and the list.
                if (resultObject.getObjects().size()>0){
                    collegeSearchResult= (CollegeSearchResult) resultObject.getObjects().get(0);
                    if (collegeSearchResult.getSp().size()>0||collegeSearchResult.getItem().size()>0){
                        searchResultRefreshUi();
                        //收起键盘
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden only when results show, so it stays up for a new
                        // query after an empty result.
                        imm.hideSoftInputFromWindow(collegeSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }else{
                        collegeSearchHotLl.setVisibility(View.GONE);
                        collegeSearchResultRv.setVisibility(View.GONE);
                        collegeSearchNoResultLl.setVisibility(View.VISIBLE);
                    }
                }else{
                    collegeSearchHotLl.setVisibility(View.GONE);
                    collegeSearchResultRv.setVisibility(View.GONE);
                    collegeSearchNoResultLl.setVisibility(View.VISIBLE);
                }
                break;
            //点击标签完毕
            case 461:
                // The raw list becomes the item list of a new result, so the adapter sees the tag
                // matches with no sp entries.
                ArrayList listObject= ((MResult) baseResult).getObjects();
                if (listObject.size()>0){
                    collegeSearchResult=new CollegeSearchResult();
                    collegeSearchResult.setItem(listObject);
                    searchResultRefreshUi();

                    //收起键盘
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(collegeSearchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }else{
                    collegeSearchHotLl.setVisibility(View.GONE);
                    collegeSearchResultRv.setVisibility(View.GONE);
                    collegeSearchNoResultLl.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void searchResultRefreshUi() {
        collegeSearchHotLl.setVisibility(View.GONE);
        collegeSearchNoResultLl.setVisibility(View.GONE);
        collegeSearchResultRv.setVisibility(View.VISIBLE);

        // The layout manager is attached only once; repeated searches reuse it.
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            collegeSearchResultRv.setLayoutManager(linearLayoutManager);
        }
        // A new adapter for each result both replaces the data and binds the click routing below
        // again.
        collegeSearchResultAdapter = new CollegeSearchResultAdapter(this,collegeSearchResult);
        collegeSearchResultAdapter.setOnItemClickSubjectOrCourseListener(new CollegeSearchResultAdapter.OnItemClickSubjectOrCourseListener() {
            @Override
            public void clickSubjectListener(String sid, String title) {
                // The title is URI-encoded so spaces and non-ASCII characters survive the query
                // string. Every route from this screen passes order=sousuo.
                String stringUrl="ztjj/ztjj.html?sid="+sid+"&title="+Uri.encode(title)+"&order=sousuo";
                String h5Url = H5UrlFactory.getH5SchoolFullHttpUrl(stringUrl);
                SchoolWebActivity.openSubjectDetails(mContext, h5Url, false, 0);
            }

            @Override
            public void clickCourseListener(String id, String sid, String title, String is_video,String isEbook) {
                // isEbook is checked before is_video, so an item flagged as both opens the ebook
                // cover page. Only the exact string "1" counts as set, and a null flag counts as
                // not set.
                if ("1".equals(isEbook)) {
                    Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                    intent.putExtra("weburl", "http://web.ebook.example/ebook/v1/cover.html?id="+id+"&order=sousuo");
                    startActivity(intent);
                }else if ("1".equals(is_video)){
                    Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                    String stringUrl = "playAudio/playVideo2.html?id="+ id +"&sid="+sid+"&title="+Uri.encode(title)+"&order=sousuo";
                    String h5Url = H5UrlFactory.getH5SchoolFullHttpUrl(stringUrl);
                    intent.putExtra("weburl", h5Url);
                    startActivity(intent);
                }else {
                    // Items that are neither ebook nor video open the native player with the same
                    // id, sid and title.
                    SchoolCoursePlayerActivity.startAction(mContext, id, sid, title, "sousuo");
                }
            }
        });
        collegeSearchResultRv.setAdapter(collegeSearchResultAdapter);
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
        // Only keyword search failures show the server message; failures of the hot tag and tag
        // requests pass silently.
        switch (request.getId()) {
            case 459:
                ToastUtil.showToast(this, baseResult.getMsgStr());
                break;
        }
    }

    //标签适配器
    private class HotSearchAdapter extends TagAdapter {

        public HotSearchAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            // Each chip view is inflated anew and reads its text from hotSearch at the given
            // position.
            View item = LayoutInflater.from(CollegeSearchCourseActivity.this).inflate(R.layout.item_search_hot_fl, null);
            TextView hotName = (TextView) item.findViewById(R.id.hotName);
            hotName.setText(hotSearch.get(position));
            hotName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a chip copies its text into the field, puts the cursor at the end
                    // and runs a keyword search (459), not a tag search. Setting the text also
                    // fires the watcher, which shows the delete icon.
                    collegeSearchEt.setText(hotSearch.get(position));
                    collegeSearchEt.setSelection(hotSearch.get(position).length());
                    getSearchResult(hotSearch.get(position));
                }
            });
            return item;
        }
    }
}
