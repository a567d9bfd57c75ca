/*
 * Shows search suggestions as tags in a two-column grid. Hot words come first, then up to six
 * recent history tags from the local database, then system-recommended words, with header rows
 * between groups. Hot words come from the arguments or from server request 419 and recommended
 * words from request 523. Each successful response rebuilds the whole list through getTagData.
 * Tapping a non-header tag passes its text to the host's search listener, and the adapter's delete
 * callback clears this user's history and rebuilds.
 */
package org.lanvavo.dingwork.infostream.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.HotWords;
import org.lanvavo.dingwork.entity.InfoSearchTag;
import org.lanvavo.dingwork.infostream.adapter.TagAdapter;
import org.lanvavo.dingwork.infostream.entity.InfoTag;
import org.lanvavo.dingwork.infostream.interface2.IHotwordListener;
import org.lanvavo.dingwork.interface2.IInfoSearchListener;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

/**
 * 搜索标签页
 */

public class SearchInfoFragment extends BaseFragment {

    private FlexboxLayout mFblTag;

    /**
     * Backing list of tagAdapter; getTagData clears and refills this same list so the adapter
     * keeps its reference.
     */
    private List<InfoTag> mTagList = new ArrayList<>();
    private List<String> mHotWordsList = new ArrayList<>();
    private List<String> taglistforFive = new ArrayList<>();
    private List<String> hotwords;
    private RecyclerView mRv;
    private TagAdapter tagAdapter;
    private IInfoSearchListener iInfoSearchListener;

    /**
     * Recent search tags, capped at six by getTagData.
     */
    private List<InfoTag> historyList = new ArrayList<>();//历史标签
    private List<String> systemhotwords;

    /**
     * A null list stores no argument, which makes onActivityCreated fetch hot words from the
     * server.
     */
    public static SearchInfoFragment getInstance(List<String> hotwords){
        SearchInfoFragment searchInfoFragment = new SearchInfoFragment();
        Bundle bundle = new Bundle();
        if (hotwords!=null){
            bundle.putSerializable("hotwords", (Serializable) hotwords);
        }
        searchInfoFragment.setArguments(bundle);
        return searchInfoFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both listener interfaces; otherwise these casts throw
        // ClassCastException.
        iInfoSearchListener = (IInfoSearchListener) context;
        iHotWordsListener = (IHotwordListener) context;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void findView() {

    }

    private String channelid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info,container,false);
        //流布局
        mFblTag = (FlexboxLayout) rootView.findViewById(R.id.fbl_tag);
        mFblTag.setFlexWrap(FlexWrap.WRAP);
        //分组布局
        mRv = (RecyclerView)rootView.findViewById(R.id.rv_tag);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        mRv.setLayoutManager(manager);
        tagAdapter = new TagAdapter(mTagList);
        tagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                InfoTag tag = (InfoTag) adapter.getData().get(position);
                // Header rows ignore clicks; other tags start a search with their text.
                if (!tag.isHeader){
                    iInfoSearchListener.doSearch(tag.t.getText(),1,true);
                }
            }
        });
        mRv.setAdapter(tagAdapter);
        tagAdapter.setiDelListener(new TagAdapter.IDelListener() {
            @Override
            public void delData() {
                delTagData();
            }
        });
        return rootView;
    }

    private void delTagData() {
        // Deletes the current user's stored InfoSearchTag rows, then rebuilds the list.
        DataSupport.deleteAll(InfoSearchTag.class, "userId = ?", String.valueOf(getUser().getId()));
        getTagData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null when getInstance was given null.
        hotwords  = (List<String>) getArguments().getSerializable("hotwords");//可能为null
        if (hotwords==null){
            getHotWords();
        }
        // Both requests are asynchronous, so getTagData below first shows what is already known
        // and runs again as each response arrives.
        getRecommandWords();//获取系统推荐词
        getTagData();
    }

    public void getTagData() { //以标签分组及标题
        mTagList.clear();
        historyList.clear();
        if (hotwords!=null && hotwords.size()>0){
            for (int i = 0; i < hotwords.size(); i++) {

                InfoTag tag = new InfoTag(new InfoTag.TagContent(hotwords.get(i)));
                mTagList.add(tag);
            }
        }
        //从数据库从取回历史标签
        Cursor cursor = LitePal.findBySQL("select distinct tagstring from infoSearchTag where userId = ? order by id desc", String.valueOf(getUser().getId()));
        if (cursor!=null && cursor.moveToFirst()){
            do {
                // Only the first six rows are kept, though the cursor is still walked to the end.
                if (historyList.size() < 6){
                    String tagname = cursor.getString(cursor.getColumnIndex("tagstring"));
                    InfoTag tag = new InfoTag(new InfoTag.TagContent(tagname));
                    historyList.add(tag);
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        if (historyList.size()>0){
            // A blank header row separates groups only when something is already above, so the
            // list never starts with a spacer.
            if (mTagList.size()>0){
                mTagList.add(new InfoTag(true,"",false));
            }
            mTagList.add(new InfoTag(true,"历史记录",true));
            mTagList.addAll(historyList);
        }

        if (systemhotwords != null && systemhotwords.size() > 0){
            if (mTagList.size() > 0){
                mTagList.add(new InfoTag(true,"",false));
            }
            mTagList.add(new InfoTag(true,"热门搜索",false));
            for (int i = 0; i < systemhotwords.size(); i++) {

                InfoTag tag = new InfoTag(new InfoTag.TagContent(systemhotwords.get(i)));
                mTagList.add(tag);
            }
        }

        tagAdapter.notifyDataSetChanged();
    }

    private void getRecommandWords(){
        String url = "http://api.example/" + "flow/index/machineWords";
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id",getUser().getId());
        // Id 523 routes this response to the recommended-words branch of callBackForServerData.
        HttpRequest request = new HttpRequest(523, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<BaseResult>(jsonObject) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    private IHotwordListener iHotWordsListener;
    //获取热门搜索词
    public void getHotWords(){
        String url = "http://api.example/" + "flow/index/hotWords";
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", "2");
        params.put("user_id",getUser().getId());
        // Id 419 routes this response to the hot-words branch of callBackForServerData.
        HttpRequest request = new HttpRequest(419, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<BaseResult>(jsonObject) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerData(HttpRequest request, String response) {
        // Each response is parsed from the raw string; only errcode 0 with non-empty data is used,
        // anything else is ignored.
        if (request.getId() == 419){
            HotWords words = HotWords.objectFromData(response);
            if (words.getErrcode()==0) {
                if (words.getData() != null && words.getData().size() > 0) {
                    this.hotwords = words.getData();
                    // The first hot word goes to the host before the tag list is rebuilt.
                    iHotWordsListener.onGetHotWords(this.hotwords.get(0));
                    getTagData();
                }
            }
        }else if (request.getId() == 523){
            HotWords words = HotWords.objectFromData(response);
            if (words.getErrcode()==0) {
                if (words.getData()!=null && words.getData().size()>0){
                    this.systemhotwords = words.getData();
                    getTagData();
                }
            }
        }

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

}
