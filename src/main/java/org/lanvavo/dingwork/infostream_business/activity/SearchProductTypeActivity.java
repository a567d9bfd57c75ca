/*
 * Lets the user pick a product or service category by typing part of its name. On creation it
 * reads a category tree from a bundled JSON asset, flattens the third-level node names into datas,
 * and binds searchDatas to a flexbox-laid-out RecyclerView. Each text change reruns a substring
 * match over datas into searchDatas and switches between the result list and the empty-state view.
 * Tapping a result moves it to the front of the user's saved recent list, returns it to the caller
 * with RESULT_OK, and closes the page.
 */
package org.lanvavo.dingwork.infostream_business.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.commonview.pictimeview.TreeNode;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.adapter.RecentlyUsedTypeAdapter;
import org.lanvavo.dingwork.infostream_business.entity.ProductTypeEntity;
import org.lanvavo.dingwork.schoolCollege.listener.TextWatcherImp;
import org.lanvavo.dingwork.util.HistoryUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 搜索品类页面
 */
public class SearchProductTypeActivity extends BaseCompatActivity implements View.OnClickListener {
    private EditText searchEt;
    private ImageView searchDeleteIv;
    private TextView searchCancelTv;
    private RecyclerView recyclerView;

    private RecentlyUsedTypeAdapter recentlyUsedTypeAdapter;  //搜索数据Adapter

    private String keyword = "";
    private LinearLayout empty_layout;  //搜索为空，提示VIew

    /**
     * Top level of the category tree parsed from the asset; only the names of its grandchildren
     * become searchable.
     */
    protected List<TreeNode> firstList; //所有类别结构

    ArrayList<String> datas = new ArrayList<>();//所有品类名称集合
    ArrayList<ProductTypeEntity> searchDatas = new ArrayList<>();//搜索数据集合

    /**
     * Recent picks for the logged-in user, newest first; loaded in initData and rewritten on each
     * selection.
     */
    private ArrayList<String> historyList = new ArrayList<>();


    @Override
    protected void getExras() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product_type);
        initData();
        // Needs recyclerView already assigned by findView; the adapter is built around
        // searchDatas, which goSearch later refills in place.
        initRecyclerView();
    }

    /**
     * 初始化数据，将所有品类数据解析出来
     */
    private void initData() {
        //拿到历史搜索数据
        historyList = HistoryUtil.getRecentlyData(this, getLoginUser().getId());

        String json = getJson(this, "service_type.json");
        Type type = new TypeToken<List<TreeNode>>() {
        }.getType();
        // The anonymous TypeToken subclass keeps the List<TreeNode> element type that erasure
        // would otherwise drop, so Gson builds TreeNode objects.
        firstList = new Gson().fromJson(json, type);
        datas.clear();

        // Collects only third-level names: a top or second-level node with null children is
        // skipped, and first- and second-level names are never added. Example: one top node whose
        // two children hold 2 and 3 leaves yields five entries.
        for (int i = 0; i < firstList.size(); i++) {
            if (firstList.get(i).getChildren() != null) {
                List<TreeNode> secondList = firstList.get(i).getChildren();

                for (int j = 0; j < secondList.size(); j++) {
                    if (secondList.get(j).getChildren() != null) {
                        List<TreeNode> thirdList = secondList.get(j).getChildren();
                        for (int k = 0; k < thirdList.size(); k++) {
                            datas.add(thirdList.get(k).getName());
                        }
                    }
                }
            }
        }


    }

    /**
     * Reads a text asset as UTF-8 and joins its lines with the breaks dropped, since readLine
     * strips them, which JSON tolerates. On an IOException the stack trace is printed and the text
     * appended before the failure is returned.
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }


    @Override
    protected void findView() {
        searchEt = (EditText) findViewById(R.id.searchEt);
        searchDeleteIv = (ImageView) findViewById(R.id.searchDeleteIv);
        searchCancelTv = (TextView) findViewById(R.id.searchCancelTv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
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
    protected void setListener() {
        searchDeleteIv.setOnClickListener(this);
        searchCancelTv.setOnClickListener(this);
        //搜索按钮的监听-点击键盘上的搜索按钮
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 3 is consumed so default editor handling does not run; no search
                // starts here because the text watcher already searches on every change. Other ids
                // return false.
                if (actionId == 3) {
                    return true;
                }
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcherImp() {

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the untrimmed text: clearing the field hides the delete icon and both
                // result views. Text of only spaces takes the else branch, and goSearch then shows
                // the toast because the trimmed keyword is empty.
                if (TextUtils.isEmpty(searchEt.getText().toString())) {
                    searchDeleteIv.setVisibility(View.GONE);
                    empty_layout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    searchDeleteIv.setVisibility(View.VISIBLE);
                    goSearch();
                }

            }
        });
    }

    private void goSearch() {
        keyword = searchEt.getText().toString().trim();

        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast(SearchProductTypeActivity.this, "请输入产品/服务类型!");
            return;
        }
        // Cleared and refilled in place, not replaced, so the list given to the adapter stays the
        // one that changes. Matching is a case-sensitive substring test: with datas [A1, B1, C2]
        // and keyword 1 the results are A1 and B1.
        searchDatas.clear();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).contains(keyword)) {
                searchDatas.add(new ProductTypeEntity(false, false, datas.get(i)));
            }
        }
        // With no match the empty-state view is shown and the adapter is not notified, since the
        // list is hidden.
        if (searchDatas.size() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty_layout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recentlyUsedTypeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchDeleteIv:
                // Setting empty text fires afterTextChanged, which hides the delete icon and both
                // result views.
                searchEt.setText("");
                break;
            case R.id.searchCancelTv:
                finish();
                break;
        }
    }

    private void initRecyclerView() {
        FlexboxLayoutManager flexboxlayoutManager = new FlexboxLayoutManager(mContext);

        recyclerView.setLayoutManager(flexboxlayoutManager);
        recentlyUsedTypeAdapter = new RecentlyUsedTypeAdapter(mContext, searchDatas);

        recyclerView.setAdapter(recentlyUsedTypeAdapter);
        recentlyUsedTypeAdapter.setOnClickItemSomeListener(new RecentlyUsedTypeAdapter.OnClickItemSomeListener() {
            @Override
            public void clickTypeItemListener(boolean isDelete, String type) {
                // Only non-delete clicks select a type. An existing entry is removed before
                // inserting at index 0, so each type appears once with the newest first: history
                // [x, y] plus a click on y gives [y, x].
                if (!isDelete) {
                    if (historyList.contains(type)) {
                        historyList.remove(type);
                    }
                    historyList.add(0, type);
                    // Stored under the logged-in user's id, then the chosen name goes back to the
                    // caller under the key selectType.
                    HistoryUtil.saveRecentlyData(mContext,getLoginUser().getId(), historyList);

                    Intent intent = new Intent();
                    intent.putExtra("selectType", type);
                    setResult(RESULT_OK, intent);
                    finish();

                }

            }

            @Override
            public void clickDeleteRecentlyUsedListener() {

            }
        });
    }


}
