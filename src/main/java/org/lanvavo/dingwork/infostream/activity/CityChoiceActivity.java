/*
 * Lets the user pick a city from a list read from the bundled city.json asset and returns the
 * choice to the caller. The JSON is flattened into one list of letter rows (type 1), each followed
 * by its city rows (type 2), and the position of each letter row is kept in a map for the side
 * letter bar to scroll to. Unless the current city is 本地, a header row showing it is added above
 * the list and the title shows it. Tapping an item finishes with RESULTCODE_CITYCHOICE and the
 * city name in the "city" extra.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.adapter.CityAdapter;
import org.lanvavo.dingwork.infostream.entity.City;
import org.lanvavo.dingwork.infostream.entity.CityEntity;
import org.lanvavo.dingwork.infostream.view.SideLetterBar;
import org.lanvavo.dingwork.util.ReadAssetsFileUtil;

import xtom.frame.http.HttpRequest;

public class CityChoiceActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mButtonTitleLeft;
    private Button mButtonTitleRight;
    private TextView mTvTitleRight;
    private ImageView mIvRight;
    private TextView mTextTitle;
    private ImageView mTitleBottomLine;
    private FrameLayout mTitle;
    private RecyclerView mRvCity;
    private SideLetterBar mLetterbar;
    private CityAdapter mAdapter;
    /**
     * Result code the caller receives with the chosen city.
     */
    public static final int RESULTCODE_CITYCHOICE = 1000;
    private List<CityEntity> cityEntities = new ArrayList<>();
    /**
     * Maps each initial to the list position of its letter row.
     */
    private Map<String, Integer> map = new HashMap<>();
    private String currentCity ="";
    int selectPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.citychoice);
        super.onCreate(savedInstanceState);
        // Needs mAdapter, which is created in initView through findView, so findView must already
        // have run.
        initData();
    }

    private void initData() {
        //解析json
        String json = ReadAssetsFileUtil.getJson(mContext, "city.json");
        Gson gson = new Gson();
        // The whole asset is parsed into City; a missing or malformed file leaves nothing to
        // iterate.
        City city = gson.fromJson(json, City.class);
        int j = 0;
        for (int i = 0; i < city.getCity().size(); i++) {
            CityEntity cityEntity = new CityEntity();
            City.CityBean cityBean = city.getCity().get(i);
            String initial = cityBean.getInitial();
            cityEntity.setInitial(initial);
            cityEntity.setItemType(1);
            // j counts rows added so far, so e.g. A with two cities and then B gives A at 0, its
            // cities at 1 and 2, and B at 3.
            map.put(initial, j);

            j++;
            cityEntities.add(cityEntity);

            for (int k = 0; k < cityBean.getList().size(); k++) {
                CityEntity cityEntity2 = new CityEntity();
                cityEntity2.setItemType(2);
                String name = cityBean.getList().get(k).getName();
                cityEntity2.setName(name);
                j++;
                cityEntities.add(cityEntity2);
            }

        }

        // Rows were appended to the list the adapter was built on, so a full refresh shows them.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    protected void findView() {
        initView();
    }

    @Override
    protected void getExras() {
        // currentCity is used with endsWith and substring in initView, so the "city" extra is
        // required; getStringExtra returns null when it is missing.
        currentCity = getIntent().getStringExtra("city");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }
    @Override
    protected void setListener() {
        mLetterbar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String l) {

                // The "#" letter never scrolls.
                if( "#".equals(l)) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) mRvCity.getLayoutManager();

                if ((map.get(l)) != null) {
                    // Without the header view (本地) map positions match list positions; with it
                    // every row is one further down, hence the +1.
                    if(currentCity.equals("本地")){
                        layoutManager.scrollToPositionWithOffset(map.get(l), 0);
                    }else {
                        try {
                            // If scrolling to the shifted position throws, the unshifted one is
                            // used.
                            layoutManager.scrollToPositionWithOffset(map.get(l) + 1, 0);
                        } catch (Exception e) {
                            layoutManager.scrollToPositionWithOffset(map.get(l), 0);
                        }
                    }
                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The name is read from cityEntities at the clicked position.
                intent.putExtra("city",cityEntities.get(position).getName());
                setResult(RESULTCODE_CITYCHOICE,intent);
                finish();
            }
        });
    }

    private void initView() {
        mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = (Button) findViewById(R.id.button_title_right);
        mButtonTitleRight.setOnClickListener(this);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        // A trailing 市 is trimmed for display, e.g. 杭州市 shows as 当前城市-杭州.
        if("本地".equals(currentCity)){
            mTextTitle.setText("选择城市");
        }else if(currentCity.endsWith("市")){
            mTextTitle.setText("当前城市-"+currentCity.substring(0,currentCity.length()-1));
        }else {
            mTextTitle.setText("当前城市-"+currentCity);
        }

        mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
        mTitle = (FrameLayout) findViewById(R.id.title);
        mRvCity = (RecyclerView) findViewById(R.id.rv_city);
        mLetterbar = (SideLetterBar)findViewById(R.id.letterbar);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvCity.setLayoutManager(manager);
        mAdapter = new CityAdapter(cityEntities);

        // The header view is added only for a real city name; the letter listener's +1 offset
        // depends on it.
        if (!"本地".equals(currentCity)) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.current_city_head, null);
            TextView cityTv = (TextView) inflate.findViewById(R.id.currentCityTv);
            if (currentCity.endsWith("市")) {
                String a = currentCity.substring(0, currentCity.length() - 1);
                cityTv.setText(a);
            } else {
                cityTv.setText(currentCity);
            }

            mAdapter.addHeaderView(inflate);
        }
        mRvCity.setAdapter(mAdapter);
    }





    @Override
    public void onClick(View v) {
        // Only the left title button is handled; the right one is registered but has no case.
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

}
