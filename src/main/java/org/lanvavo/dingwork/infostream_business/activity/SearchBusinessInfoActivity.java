/*
 * Drives a search screen with three modes chosen by tab: enterprises, legal persons, and products
 * or services. A keyword comes from the text box, a history entry or a hot word and goes through
 * submit, which records it in per-user history and fetches page one through getBusiness or
 * getProduct. One drop-down panel of three cascading lists is reused for region and for industry
 * or product category, alongside a sort list, and selectType records which one is open. Committed
 * choices live in string fields that each request turns back into parameters. The shared page
 * field drives refresh and load-more paging.
 */
package org.lanvavo.dingwork.infostream_business.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.commonview.pictimeview.AreaItem;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.activity.ExportBusinessActivity;
import org.lanvavo.dingwork.infostream.activity.InfoStreamBusinessActivity;
import org.lanvavo.dingwork.infostream.adapter.BusinessInfoAdapter;
import org.lanvavo.dingwork.infostream.adapter.SelectCityAdapter;
import org.lanvavo.dingwork.infostream.adapter.SelectDistrictAdapter;
import org.lanvavo.dingwork.infostream.adapter.SelectProvinceAdapter;
import org.lanvavo.dingwork.infostream.adapter.SelectSortAdapter;
import org.lanvavo.dingwork.infostream.entity.BusinessInfo;
import org.lanvavo.dingwork.infostream.entity.BusinessInfoNew;
import org.lanvavo.dingwork.infostream.entity.HistorySearchEntity;
import org.lanvavo.dingwork.infostream.view.ClassicsHeader;
import org.lanvavo.dingwork.infostream.view.CustomFooter;
import org.lanvavo.dingwork.infostream_business.adapter.SearchBusinessHotWordAdapter;
import org.lanvavo.dingwork.infostream_business.entity.SearchBusinessEntity;
import org.lanvavo.dingwork.mediaaccount.view.TabEntity;
import org.lanvavo.dingwork.util.HistoryUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * The activity is its own click listener for the header buttons, delete, cancel and export, and
 * onClick dispatches on view id. Lists and adapters are created once and then refilled, so the
 * same cascading columns can show whichever data set the open panel needs.
 */
public class SearchBusinessInfoActivity extends BaseCompatActivity implements View.OnClickListener {

    private View statusbar;
    private TextView cancel_search;
    private ImageView temp7;
    private ImageView del_search;
    private EditText edit_txt;
    private RelativeLayout search_lay;
    private RecyclerView hotWordRv;
    private CommonTabLayout tablayout;
    private TextView searchSelectCityTv;
    private RelativeLayout searchSelectCityRl;
    private TextView searchSelectHangyeTv;
    private RelativeLayout searchSelectHangyeRl;
    private TextView searchSelectSortTv;
    private RelativeLayout searchSelectSortRl;
    private TextView searchSelectShaixuanTv;
    private RelativeLayout searchSelectShaixuanRl;
    private TextView searchNumTv;
    private TextView searchExportDataTv;
    private LinearLayout searchNumLl;
    private View searchProductLine;
    private RecyclerView searchResultRcv;
    private SmartRefreshLayout smartRefreshLayout;
    private ImageView noResultIv;
    private TextView noResultTv;
    private TextView reGetBusinessTv;
    private LinearLayout noResultLl;
    private LinearLayout searchResultLl;
    private RecyclerView provinceRcv;
    private LinearLayout searchSelectCityLl;
    private RecyclerView cityRcv;
    private RecyclerView districtRcv;
    private RecyclerView sortRcv;
    private RelativeLayout searchSelectRl;
    private View progressbar;

    SearchBusinessHotWordAdapter searchBusinessHotWordAdapter;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    /**
     * Hot words from the server. getBusinessHotWords replaces the whole list on success, and
     * computeData reads it, skipping it when it is null or empty.
     */
    List<String> hotWords = new ArrayList<>();
    /**
     * Per-user search history loaded through HistoryUtil. submit moves a repeated keyword to the
     * front instead of adding a second copy, and the grid's delete action empties the list and
     * saves it.
     */
    private ArrayList<HistorySearchEntity> historySearchEntityList = new ArrayList<>();
    /**
     * Flat rows for the hot-word grid, rebuilt by computeData: an optional history label and its
     * entries, then an optional hot-search label and its words. The same list object is handed to
     * the adapter in initHotRv, so it is cleared and refilled rather than reassigned.
     */
    ArrayList<SearchBusinessEntity> datas = new ArrayList<>();
    SelectSortAdapter selectSortAdapter;
    /**
     * Rows shown in the result list. Page one replaces this reference with the server's list and
     * later pages append to it. Each success hands the current reference to searchResultAdapter.
     */
    List<BusinessInfo> businessInfos = new ArrayList<>();
    BusinessInfoAdapter searchResultAdapter;
    SelectProvinceAdapter selectProvinceAdapter;
    SelectCityAdapter selectCityAdapter;
    SelectDistrictAdapter selectDistrictAdapter;
    /**
     * Region tree parsed from the zone asset. Index 0 is the unrestricted-region entry with id -1.
     * Each province whose name ends in the province or autonomous-region suffix gets a
     * whole-province child with id -1 at the front of its children.
     */
    protected List<AreaItem> provinces;
    /**
     * Committed city and district lists for the region panel. They are rebuilt only when a choice
     * is committed, while taps that just drill down show fresh copies. Because of this, reopening
     * the panel restores the last committed columns.
     */
    protected List<AreaItem> citys = new ArrayList<>();
    protected List<AreaItem> districts = new ArrayList<>();

    /**
     * Industry tree for the enterprise and legal-person tabs. firstIndustry gets an all-industries
     * entry at index 0, and every other first-level item gets that same label as its first child,
     * so a second-level pick can mean the whole first-level industry.
     */
    protected List<AreaItem> firstIndustry;
    protected List<AreaItem> secondIndustry;
    /**
     * Product category tree for the product tab. It is prepared in getServiceTypeDatas with an
     * all-categories entry at index 0 and an 'all' child at the front of each other category.
     */
    protected List<AreaItem> firstTypes;

    /**
     * Sort labels for the sort panel. onTabSelect swaps between the four business labels and the
     * three product labels in place, keeping the same list object that initProvinceRcv gave to the
     * sort adapter.
     */
    ArrayList<String> sortDatas = new ArrayList<>();

    String searchContent;
    String currentCity;
    /**
     * Which panel is open: -1 none, 0 region, 1 industry or category, 2 sort, 3 advanced filter.
     * The column click handlers branch on it, and clickSelectTab compares against it so that a
     * second tap on the same header closes the panel.
     */
    int selectType = -1;

    /**
     * Committed region names. getBusiness, getProduct and export turn them into province, city and
     * county values. An empty district means the choice stopped at city or province level.
     */
    String selectProvince = "";
    String selectCity = "";
    String selectDistrict = "";
    /**
     * Row positions last tapped in the province and city columns. Committing a deeper level uses
     * them to look up the parent names and to rebuild citys and districts. clickSelectTab(0)
     * resets them from the committed names.
     */
    int tempProvincePos = -1;
    int tempCityPos = -1;

    /**
     * Committed industry pair. getBusiness sends the second level unless it is the all-industries
     * label, in which case it sends the first level; all industries at the first level sends
     * nothing.
     */
    String selectFirstIndustry = "";
    String selectSecondIndustry = "";
    /**
     * First-column position last tapped in industry mode. A second-level pick reads the
     * first-level name back from firstIndustry at this index.
     */
    int selectFirstIndustryPos = -1;

    /**
     * The business tabs and the product tab each keep their own sort label, so switching tabs does
     * not carry a business sort into a product search. Both start at the composite-sort label,
     * which maps to is_realname.
     */
    String selectSort = "综合排序";
    String selectSortProduct = "综合排序";

    /**
     * Page shared by refresh, load-more and filter changes. Every new query resets it to 1,
     * load-more increments it before requesting, and a failed load-more steps it back.
     */
    int page = 1;

    /**
     * Request code used when starting the advanced filter screen and checked again in
     * onActivityResult.
     */
    int REQUEST_CODE_SHAIXUAN = 999;

    /**
     * Advanced filter values returned by the filter screen. Business searches send them as status,
     * type, mobile, zhishichanquan, fengxian, staryear and endyear, and export receives them too;
     * an empty string means no restriction.
     */
    private String selectCompanyState = "";
    private String selectCompanyType = "";
    private String selectCompanyTel = "";
    private String selectCompanyIPR = "";
    private String selectCompanyRisk = "";
    private String selectCompanyStartYear = "";
    private String selectCompanyEndYear = "";

    /**
     * Tab titles in searchType order: 0 enterprises, 1 legal persons, 2 products or services.
     */
    private String[] titles = {"找企业", "找法人", "找产品/服务"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();

    /**
     * Selected tab index. Tabs 0 and 1 query the business endpoint with mold 1 or 2, and tab 2
     * queries the service endpoint.
     */
    int searchType = 0;

    /**
     * Committed second- and third-level category lists and names. They are handled like the region
     * lists: rebuilt only when a category is committed.
     */
    protected List<AreaItem> secondTypes = new ArrayList<>();
    protected List<AreaItem> threeTypes = new ArrayList<>();
    String selectFirstType = "";
    String selectSecondType = "";
    String selectThreeType = "";

    /**
     * Positions last tapped in the first and second category columns, used to recover the parent
     * names when a deeper level is committed.
     */
    int tempFirstTypePos = -1;
    int tempSecondTypePos = -1;
    /**
     * Rows requested per page. A page-one result with at least this many rows is what enables
     * load-more.
     */
    int page_size = 10;

    /**
     * Starts the screen with an optional initial keyword and a city. A non-empty keyword is
     * searched immediately in onCreate.
     */
    public static void startAction(Context context, String searchContent, String currentCity) {
        Intent intent = new Intent(context, SearchBusinessInfoActivity.class);
        intent.putExtra("searchContent", searchContent);
        intent.putExtra("currentCity", currentCity);
        context.startActivity(intent);
    }

    @Override
    protected void setStatusBar() {
        // On API 23 and later, makes the status bar transparent and lets content draw under it,
        // passing false to the base class's font-colour helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            flag = setStatusBarDarkFont(flag, false);
            getWindow().getDecorView().setSystemUiVisibility(flag); // 设置状态栏字体颜色
        }
    }

    @Override
    protected void findView() {
        statusbar = findViewById(R.id.statusbar);
        cancel_search = (TextView) findViewById(R.id.cancel_search);
        temp7 = (ImageView) findViewById(R.id.temp7);
        del_search = (ImageView) findViewById(R.id.del_search);
        edit_txt = (EditText) findViewById(R.id.edit_txt);
        search_lay = (RelativeLayout) findViewById(R.id.search_lay);
        hotWordRv = (RecyclerView) findViewById(R.id.hotWordRv);
        tablayout = (CommonTabLayout) findViewById(R.id.tablayout);
        searchSelectCityTv = (TextView) findViewById(R.id.searchSelectCityTv);
        searchSelectCityRl = (RelativeLayout) findViewById(R.id.searchSelectCityRl);
        searchSelectHangyeTv = (TextView) findViewById(R.id.searchSelectHangyeTv);
        searchSelectHangyeRl = (RelativeLayout) findViewById(R.id.searchSelectHangyeRl);
        searchSelectSortTv = (TextView) findViewById(R.id.searchSelectSortTv);
        searchSelectSortRl = (RelativeLayout) findViewById(R.id.searchSelectSortRl);
        searchSelectShaixuanTv = (TextView) findViewById(R.id.searchSelectShaixuanTv);
        searchSelectShaixuanRl = (RelativeLayout) findViewById(R.id.searchSelectShaixuanRl);
        searchNumTv = (TextView) findViewById(R.id.searchNumTv);
        searchExportDataTv = (TextView) findViewById(R.id.searchExportDataTv);
        searchNumLl = (LinearLayout) findViewById(R.id.searchNumLl);
        searchProductLine = findViewById(R.id.searchProductLine);
        searchResultRcv = (RecyclerView) findViewById(R.id.searchResultRcv);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        noResultIv = (ImageView) findViewById(R.id.noResultIv);
        noResultTv = (TextView) findViewById(R.id.noResultTv);
        reGetBusinessTv = (TextView) findViewById(R.id.reGetBusinessTv);
        noResultLl = (LinearLayout) findViewById(R.id.noResultLl);
        searchResultLl = (LinearLayout) findViewById(R.id.searchResultLl);
        // The header carries pull, refreshing and release labels; the footer is the custom one
        // used for load-more.
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this, "下拉刷新", "正在刷新", "释放刷新"));
        smartRefreshLayout.setRefreshFooter(new CustomFooter(this));
        provinceRcv = (RecyclerView) findViewById(R.id.provinceRcv);
        cityRcv = (RecyclerView) findViewById(R.id.cityRcv);
        districtRcv = (RecyclerView) findViewById(R.id.districtRcv);
        searchSelectCityLl = (LinearLayout) findViewById(R.id.searchSelectCityLl);
        sortRcv = (RecyclerView) findViewById(R.id.sortRcv);
        searchSelectRl = (RelativeLayout) findViewById(R.id.searchSelectRl);
        progressbar = findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
        // Reads the two extras written by startAction. searchContent must be set before onCreate
        // checks it for an immediate search.
        searchContent = mIntent.getStringExtra("searchContent");
        currentCity = mIntent.getStringExtra("currentCity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_business_info);
        // Setup order matters here. The tab bar and region data write to views bound in findView,
        // and the three asset trees must exist before initProvinceRcv builds adapters over
        // provinces. History must be loaded before computeData builds the grid; hot words arrive
        // later and trigger a second computeData.
        initTabLayout();
        getDistrictList();
        getHangyeData();
        getServiceTypeDatas();
        historySearchEntityList = HistoryUtil.getSearchData(this, getCurrentUser().getId());
        computeData();
        getBusinessHotWords();
        sortDatas.add("综合排序");
        sortDatas.add("企业热度");
        sortDatas.add("企业评分");
        sortDatas.add("浏览量");
        initProvinceRcv();

        // An initial keyword is placed in the box with the cursor at its end and searched straight
        // away, so the result area replaces the hot-word grid.
        if (!TextUtils.isEmpty(searchContent)) {
            edit_txt.setText(searchContent);
            edit_txt.setSelection(searchContent.length());
            mInputMethodManager.hideSoftInputFromWindow(edit_txt.getWindowToken(), 0);
            submit();
        }

        // Listens on the in-app local broadcast bus for the filter-reset action. The receiver is
        // unregistered in onDestroy, and handleEvent ignores any other action.
        mFilter = new IntentFilter("org.lanvavo.dingwork.shaixuan.reset");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    /**
     * 初始化TabLayout
     */
    private void initTabLayout() {
        // TabEntity order follows titles, so a tab's position equals the searchType it selects.
        for (int i = 0; i < titles.length; i++) {
            mTabEntities.add(new TabEntity(titles[i]));
        }
        tablayout.setTabData(mTabEntities);
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                // Each tab resets paging to page one, restarts the search in its mode, and then
                // closes any open panel. Tabs 0 and 1 share the business sort labels, the industry
                // header, the advanced filter and the result count. They differ only in
                // searchType, which becomes mold in getBusiness.
                searchType = position;
                if (position == 0) {
                    sortDatas.clear();
                    sortDatas.add("综合排序");
                    sortDatas.add("企业热度");
                    sortDatas.add("企业评分");
                    sortDatas.add("浏览量");
                    searchSelectHangyeTv.setText("行业");
                    searchSelectShaixuanRl.setVisibility(View.VISIBLE);
                    searchProductLine.setVisibility(View.GONE);
                    searchNumLl.setVisibility(View.VISIBLE);
                    searchNumTv.setText("0");
                    page = 1;
                    getBusiness(page);
                } else if (position == 1) {
                    sortDatas.clear();
                    sortDatas.add("综合排序");
                    sortDatas.add("企业热度");
                    sortDatas.add("企业评分");
                    sortDatas.add("浏览量");
                    searchSelectHangyeTv.setText("行业");
                    searchSelectShaixuanRl.setVisibility(View.VISIBLE);
                    searchProductLine.setVisibility(View.GONE);
                    searchNumLl.setVisibility(View.VISIBLE);
                    searchNumTv.setText("0");
                    page = 1;
                    getBusiness(page);
                } else if (position == 2) {
                    sortDatas.clear();
                    sortDatas.add("综合排序");
                    sortDatas.add("评价星级");
                    sortDatas.add("最新上线");
                    searchSelectHangyeTv.setText("分类");
                    searchSelectShaixuanRl.setVisibility(View.GONE);
                    searchNumLl.setVisibility(View.GONE);
                    searchProductLine.setVisibility(View.VISIBLE);
                    page = 1;
                    getProduct(page);
                }
                clickSelectTab(-1);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * After the reset action, all seven advanced filter values are empty. No request is made here,
     * so the next getBusiness call sends them blank.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.shaixuan.reset".equals(action)) {
            if (TextUtils.isEmpty(selectCompanyState) && TextUtils.isEmpty(selectCompanyType) && TextUtils.isEmpty(selectCompanyTel)
                    && TextUtils.isEmpty(selectCompanyIPR) && TextUtils.isEmpty(selectCompanyRisk) && TextUtils.isEmpty(selectCompanyStartYear) &&
                    TextUtils.isEmpty(selectCompanyEndYear)) {
                selectCompanyState = "";
                selectCompanyType = "";
                selectCompanyTel = "";
                selectCompanyIPR = "";
                selectCompanyRisk = "";
                selectCompanyStartYear = "";
                selectCompanyEndYear = "";
            } else {
                selectCompanyState = "";
                selectCompanyType = "";
                selectCompanyTel = "";
                selectCompanyIPR = "";
                selectCompanyRisk = "";
                selectCompanyStartYear = "";
                selectCompanyEndYear = "";
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        broadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * Builds the four panel lists. The province, city and district columns serve both the region
     * panel and the industry or category panel. Each click handler branches on selectType and
     * searchType to decide which data the tap refers to.
     */
    private void initProvinceRcv() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        provinceRcv.setLayoutManager(llm);
        selectProvinceAdapter = new SelectProvinceAdapter(this, provinces, selectProvince);
        selectProvinceAdapter.setOnClickItemListener(new SelectProvinceAdapter.OnClickItemListener() {
            @Override
            public void clickItem(int pos, final AreaItem entity) {
                // Province column in region mode. An entry with id -1 commits the choice. Any
                // other entry only drills down: it shows its children in a fresh list in the city
                // column and empties the district column, without touching the committed fields.
                if (selectType == 0) {//选择地点
                    tempProvincePos = pos;
                    String selectContent = entity.getName();
                    selectProvinceAdapter.setSelectPrivince(selectContent);
                    // Id -1 in this column is the unrestricted entry at index 0. It commits:
                    // clears the city and district choices and lists, relabels the header, and
                    // restarts the active mode's search on page one.
                    if (entity.getId() == -1) {
                        selectProvince = selectContent;
                        searchSelectCityTv.setText("全部区域");
                        // The panel closes 100 ms after the tap, once the adapter has been given
                        // the new selection.
                        provinceRcv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickSelectTab(-1);
                            }
                        }, 100);
                        selectCity = "";
                        if (citys != null) {
                            if (citys.size() > 0) {
                                citys.clear();
                            }
                        } else {
                            citys = new ArrayList<>();
                        }
                        selectCityAdapter.setDatas(citys);

                        selectDistrict = "";

                        if (districts != null) {
                            if (districts.size() > 0) {
                                districts.clear();
                            }
                        } else {
                            districts = new ArrayList<>();
                        }

                        selectDistrictAdapter.setDatas(districts);
                        if (searchType == 0 || searchType == 1) {
                            page = 1;
                            getBusiness(page);
                        } else if (searchType == 2) {
                            page = 1;
                            getProduct(page);
                        }
                        return;
                    }
                    // Copies the children so the column shows a separate list. citys stays the
                    // committed list until a commit happens.
                    List<AreaItem> selects = new ArrayList<>();
                    selects.addAll(entity.getChildren());
                    selectCityAdapter.setDatasAndSelect(selects, "");
                    List<AreaItem> selects2 = new ArrayList<>();
                    selectDistrictAdapter.setDatasAndSelect(selects2, "");

                } else if (selectType == 1) {//行业
                    if (searchType == 0 || searchType == 1) {

                        // Industry mode on the business tabs, where the first column holds
                        // firstIndustry. Only the all-industries entry has id -1; it commits with
                        // an empty second level, and getBusiness then sends no industry.
                        selectFirstIndustryPos = pos;
                        String selectContent = entity.getName();
                        selectProvinceAdapter.setSelectPrivince(selectContent);
                        if (entity.getId() == -1) {
                            selectFirstIndustry = selectContent;
                            provinceRcv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickSelectTab(-1);
                                }
                            }, 100);
                            selectSecondIndustry = "";
                            if (secondIndustry != null) {
                                if (secondIndustry.size() > 0) {
                                    secondIndustry.clear();
                                }
                            } else {
                                secondIndustry = new ArrayList<>();
                            }
                            selectCityAdapter.setDatas(secondIndustry);
                            page = 1;
                            getBusiness(page);
                            return;
                        }
                        // Any other first-level industry shows its children, led by the
                        // all-industries child, for a second-column choice.
                        List<AreaItem> selects = new ArrayList<>();
                        selects.addAll(entity.getChildren());
                        selectCityAdapter.setDatasAndSelect(selects, "");
                    } else if (searchType == 2) {

                        // Category mode on the product tab. Picking all categories commits and
                        // clears both lower levels. Any other first-level category shows its
                        // children, with 'all' first, and empties the third column.
                        tempFirstTypePos = pos;
                        String selectContent = entity.getName();
                        selectProvinceAdapter.setSelectPrivince(selectContent);
                        if (entity.getId() == -1) {
                            selectFirstType = selectContent;
                            provinceRcv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickSelectTab(-1);
                                }
                            }, 100);
                            selectSecondType = "";
                            if (secondTypes != null) {
                                if (secondTypes.size() > 0) {
                                    secondTypes.clear();
                                }
                            } else {
                                secondTypes = new ArrayList<>();
                            }
                            selectCityAdapter.setDatas(secondTypes);
                            selectThreeType = "";
                            if (threeTypes != null) {
                                if (threeTypes.size() > 0) {
                                    threeTypes.clear();
                                }
                            } else {
                                threeTypes = new ArrayList<>();
                            }
                            selectDistrictAdapter.setDatas(threeTypes);
                            page = 1;
                            getProduct(page);
                            return;
                        }
                        List<AreaItem> selects = new ArrayList<>();
                        selects.addAll(entity.getChildren());
                        selectCityAdapter.setDatasAndSelect(selects, "");
                        List<AreaItem> selects2 = new ArrayList<>();
                        selectDistrictAdapter.setDatasAndSelect(selects2, "");
                    }
                }
            }
        });
        provinceRcv.setAdapter(selectProvinceAdapter);

        LinearLayoutManager llm2 = new LinearLayoutManager(this);
        llm2.setOrientation(LinearLayoutManager.VERTICAL);
        cityRcv.setLayoutManager(llm2);
        selectCityAdapter = new SelectCityAdapter(this, citys, selectCity);
        selectCityAdapter.setOnClickItemListener(new SelectCityAdapter.OnClickItemListener() {
            @Override
            public void clickItem(int pos, final AreaItem entity) {
                // City column in region mode. Id -1 entries are the whole-province items added in
                // getDistrictList; picking one commits at province level, with selectCity equal to
                // the province name. Other cities drill into the district column.
                if (selectType == 0) {//选择地点
                    tempCityPos = pos;
                    String selectContent = entity.getName();
                    selectCityAdapter.setSelectCity(selectContent);
                    if (entity.getId() == -1) {
                        selectCity = selectContent;
                        // Trims the administrative suffix for the header label: one character for
                        // the city or province suffix, and three for the autonomous-region suffix.
                        // Other names are shown whole.
                        if (selectContent.endsWith("市")) {
                            searchSelectCityTv.setText(entity.getName().substring(0, selectContent.length() - 1));
                        } else if (selectContent.endsWith("省")) {
                            searchSelectCityTv.setText(entity.getName().substring(0, selectContent.length() - 1));
                        } else if (selectContent.endsWith("自治区")) {
                            searchSelectCityTv.setText(entity.getName().substring(0, selectContent.length() - 3));
                        } else {
                            searchSelectCityTv.setText(entity.getName());
                        }
                        cityRcv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickSelectTab(-1);
                            }
                        }, 100);
                        // On commit, the committed province name and city list are rebuilt from
                        // the tapped province, because the city column had been showing a copy.
                        if (tempProvincePos != -1) {
                            selectProvince = provinces.get(tempProvincePos).getName();
                            if (citys == null) {
                                citys = new ArrayList<>();
                            } else {
                                citys.clear();
                            }
                            citys.addAll(provinces.get(tempProvincePos).getChildren());
                        }

                        selectDistrict = "";

                        if (districts != null) {
                            if (districts.size() > 0) {
                                districts.clear();
                            }
                        } else {
                            districts = new ArrayList<>();
                        }

                        selectDistrictAdapter.setDatas(districts);
                        if (searchType == 0 || searchType == 1) {
                            page = 1;
                            getBusiness(page);
                        } else if (searchType == 2) {
                            page = 1;
                            getProduct(page);
                        }
                        return;
                    }
                    // Shows this city's districts with a whole-city entry (the city name, id -1)
                    // at the front, except under the one province name excluded here.
                    // tempProvincePos must point at the tapped province, which the province click
                    // or clickSelectTab(0) ensures.
                    List<AreaItem> selects = new ArrayList<>();
                    selects.addAll(entity.getChildren());
                    if (!provinces.get(tempProvincePos).getName().equals("台湾省")) {
                        selects.add(0, new AreaItem(entity.getName(), -1));
                    }
                    selectDistrictAdapter.setDatasAndSelect(selects, "");
                } else if (selectType == 1) {//行业
                    // Industry second level. Every pick commits, including the all-industries
                    // child, because industries have only two levels and the district column stays
                    // hidden.
                    if (searchType == 0 || searchType == 1) {
                        selectSecondIndustry = entity.getName();
                        selectCityAdapter.setSelectCity(selectSecondIndustry);
                        if (selectSecondIndustry.equals("全部行业")) {

                        }
                        // Reads the first-level name from firstIndustry at the last tapped
                        // position. secondIndustry is rebuilt from that item, so reopening the
                        // panel shows the same column.
                        if (selectFirstIndustryPos != -1) {
                            selectFirstIndustry = firstIndustry.get(selectFirstIndustryPos).getName();
                            if (selectSecondIndustry.equals("全部行业")) {

                            }
                            if (secondIndustry != null) {
                                secondIndustry.clear();
                            } else {
                                secondIndustry = new ArrayList<>();
                            }
                            secondIndustry.addAll(firstIndustry.get(selectFirstIndustryPos).getChildren());
                        }
                        cityRcv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickSelectTab(-1);
                            }
                        }, 100);
                        page = 1;
                        getBusiness(page);
                    } else if (searchType == 2) {
                        // Category second level. The 'all' entry (id -1) commits at first-category
                        // level, and any other category opens a third column with 'all' prepended.
                        tempSecondTypePos = pos;
                        String selectContent = entity.getName();
                        selectCityAdapter.setSelectCity(selectContent);
                        if (entity.getId() == -1) {
                            selectSecondType = selectContent;
                            cityRcv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickSelectTab(-1);
                                }
                            }, 100);

                            if (tempFirstTypePos != -1) {
                                selectFirstType = firstTypes.get(tempFirstTypePos).getName();
                                if (secondTypes == null) {
                                    secondTypes = new ArrayList<>();
                                } else {
                                    secondTypes.clear();
                                }
                                secondTypes.addAll(firstTypes.get(tempFirstTypePos).getChildren());
                            }
                            selectThreeType = "";
                            if (threeTypes != null) {
                                if (threeTypes.size() > 0) {
                                    threeTypes.clear();
                                }
                            } else {
                                threeTypes = new ArrayList<>();
                            }
                            selectDistrictAdapter.setDatas(threeTypes);
                            page = 1;
                            getProduct(page);
                            return;
                        }
                        List<AreaItem> selects = new ArrayList<>();
                        selects.addAll(entity.getChildren());
                        selects.add(0, new AreaItem("全部", -1));
                        selectDistrictAdapter.setDatasAndSelect(selects, "");
                    }

                }
            }
        });
        cityRcv.setAdapter(selectCityAdapter);

        LinearLayoutManager llm3 = new LinearLayoutManager(this);
        llm3.setOrientation(LinearLayoutManager.VERTICAL);
        districtRcv.setLayoutManager(llm3);
        selectDistrictAdapter = new SelectDistrictAdapter(this, districts, selectDistrict);
        selectDistrictAdapter.setOnClickItemListener(new SelectDistrictAdapter.OnClickItemListener() {
            @Override
            public void clickItem(int pos, AreaItem entity) {
                // District column in region mode, where every pick commits. Parents are rebuilt in
                // order: citys from tempProvincePos first, because tempCityPos indexes that
                // province's city list. districts is rebuilt the same way the city click built it,
                // including the whole-city entry.
                if (selectType == 0) {
                    String selectContent = entity.getName();
                    selectDistrict = entity.getName();

                    if (tempProvincePos != -1) {
                        selectProvince = provinces.get(tempProvincePos).getName();
                        if (citys == null) {
                            citys = new ArrayList<>();
                        } else {
                            citys.clear();
                        }
                        citys.addAll(provinces.get(tempProvincePos).getChildren());
                    }
                    if (tempCityPos != -1) {
                        selectCity = citys.get(tempCityPos).getName();
                        if (districts != null) {
                            districts.clear();
                        } else {
                            districts = new ArrayList<>();
                        }
                        districts.addAll(citys.get(tempCityPos).getChildren());
                        if (!provinces.get(tempProvincePos).getName().equals("台湾省")) {
                            districts.add(0, new AreaItem(citys.get(tempCityPos).getName(), -1));
                        }
                    }
                    // Only the city suffix is trimmed here before the district-level name becomes
                    // the header label.
                    if (selectContent.endsWith("市")) {
                        searchSelectCityTv.setText(selectContent.substring(0, selectContent.length() - 1));
                    } else {
                        searchSelectCityTv.setText(selectContent);
                    }

                    selectDistrictAdapter.setSelectDistrict(selectDistrict);
                    districtRcv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickSelectTab(-1);
                        }
                    }, 100);
                    // Restarts the active mode's search on page one with the new region.
                    if (searchType == 0 || searchType == 1) {
                        page = 1;
                        getBusiness(page);
                    } else if (searchType == 2) {
                        page = 1;
                        getProduct(page);
                    }
                } else if (selectType == 1) {
                    // Category third level commits. secondTypes and threeTypes are rebuilt in the
                    // same parent-first order as the region case, and threeTypes gets its 'all'
                    // entry back at the front.
                    if (searchType == 2) {
                        String selectContent = entity.getName();

                        selectThreeType = selectContent;
                        if (tempFirstTypePos != -1) {
                            selectFirstType = firstTypes.get(tempFirstTypePos).getName();
                            if (secondTypes == null) {
                                secondTypes = new ArrayList<>();
                            } else {
                                secondTypes.clear();
                            }
                            secondTypes.addAll(firstTypes.get(tempFirstTypePos).getChildren());
                        }
                        if (tempSecondTypePos != -1) {
                            selectSecondType = secondTypes.get(tempSecondTypePos).getName();
                            if (threeTypes == null) {
                                threeTypes = new ArrayList<>();
                            } else {
                                threeTypes.clear();
                            }
                            threeTypes.addAll(secondTypes.get(tempSecondTypePos).getChildren());
                            threeTypes.add(0, new AreaItem("全部", -1));
                        }
                        selectDistrictAdapter.setSelectDistrict(selectThreeType);
                        districtRcv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickSelectTab(-1);
                            }
                        }, 100);
                        page = 1;
                        getProduct(page);
                    }
                }
            }
        });
        districtRcv.setAdapter(selectDistrictAdapter);

        // Sort list. Each mode stores and highlights its own label, closes the panel after 100 ms,
        // and restarts from page one.
        LinearLayoutManager llm4 = new LinearLayoutManager(this);
        llm4.setOrientation(LinearLayoutManager.VERTICAL);
        sortRcv.setLayoutManager(llm4);
        selectSortAdapter = new SelectSortAdapter(this, sortDatas, selectSort);
        selectSortAdapter.setOnClickItemListener(new SelectSortAdapter.OnClickItemListener() {
            @Override
            public void clickItem(int pos, String entity) {
                if (searchType == 0 || searchType == 1) {
                    selectSort = entity;
                    selectSortAdapter.setSelectSort(selectSort);
                    sortRcv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickSelectTab(-1);
                        }
                    }, 100);
                    page = 1;
                    getBusiness(page);
                } else if (searchType == 2) {
                    selectSortProduct = entity;
                    selectSortAdapter.setSelectSort(selectSortProduct);
                    sortRcv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickSelectTab(-1);
                        }
                    }, 100);
                    page = 1;
                    getProduct(page);
                }
            }
        });
        sortRcv.setAdapter(selectSortAdapter);
    }

    /**
     * Rebuilds the hot-word grid rows from history and hot words; when both are empty, the grid is
     * empty. The first call creates the adapter through initHotRv, and later calls only notify it.
     */
    private void computeData() {
        datas.clear();
        if (historySearchEntityList != null && historySearchEntityList.size() > 0) {
            // The history and hot-search label rows are built with the first flag true. The
            // history label is the only row with the second flag also true.
            datas.add(new SearchBusinessEntity(true, true, "历史记录"));
            for (int i = 0; i < historySearchEntityList.size(); i++) {
                datas.add(new SearchBusinessEntity(false, false, historySearchEntityList.get(i).getContent()));
            }
        }
        if (hotWords != null && hotWords.size() > 0) {
            datas.add(new SearchBusinessEntity(true, false, "热门搜索"));
            for (int i = 0; i < hotWords.size(); i++) {
                datas.add(new SearchBusinessEntity(false, false, hotWords.get(i)));
            }
        }
        if (searchBusinessHotWordAdapter != null) {
            searchBusinessHotWordAdapter.notifyDataSetChanged();
        } else {
            initHotRv();
        }
    }

    /**
     * 初始化热门搜索
     */
    private void initHotRv() {

        // Two-column grid. Rows whose view type is 1 take both columns and any other row takes
        // one, so words sit two to a row under full-width rows.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        hotWordRv.setLayoutManager(gridLayoutManager);

        searchBusinessHotWordAdapter = new SearchBusinessHotWordAdapter(this, datas);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return searchBusinessHotWordAdapter.getItemViewType(position) == 1 ? 2 : 1;
            }
        });
        // Delete clears history in memory and in storage for the current user, then rebuilds the
        // grid so only hot words remain.
        searchBusinessHotWordAdapter.setOnClickDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historySearchEntityList.clear();
                HistoryUtil.saveSearchData(mContext, getCurrentUser().getId(), historySearchEntityList);
                computeData();
            }
        });
        // A word row carries its text as the view tag. An empty tag is ignored; otherwise the word
        // fills the box and is searched as if it had been typed.
        searchBusinessHotWordAdapter.setOnClickHotWordListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchContent = (String) v.getTag();
                if (TextUtils.isEmpty(searchContent)) {
                    return;
                }
                edit_txt.setText(searchContent);
                edit_txt.setSelection(searchContent.length());
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                submit();
            }
        });
        hotWordRv.setAdapter(searchBusinessHotWordAdapter);
    }

    /**
     * Created by the first submit. The adapter starts on businessInfos, and later results reach it
     * through setBusinessInfos.
     */
    private void initResultRv() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SearchBusinessInfoActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchResultRcv.setLayoutManager(linearLayoutManager);
        searchResultAdapter = new BusinessInfoAdapter(this, businessInfos, false);
        searchResultAdapter.setOnClickItemListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessInfo businessInfo = (BusinessInfo) v.getTag();
                // Rows from the business endpoint are marked company 1 in getBusiness and open an
                // enterprise detail page keyed by credit code. Other rows open a service detail
                // page keyed by company id and row id. Both go to InfoStreamBusinessActivity with
                // a weburl extra.
                if (1 == businessInfo.getIsCompany()) {
                    Intent mIntent = new Intent(mContext, InfoStreamBusinessActivity.class);
                    mIntent.putExtra("weburl", "https://web.app.example/enterprise/v3/#/detail?creditcode=" + businessInfo.getCreditCode());
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(mContext, InfoStreamBusinessActivity.class);
                    mIntent.putExtra("weburl", "https://web.app.example/enterprise/v3/#/servicedetail?credit_code=" + businessInfo.getCompanyId() + "&service_id=" + businessInfo.getId());
                    startActivity(mIntent);
                }
            }
        });
        searchResultRcv.setAdapter(searchResultAdapter);
    }

    @Override
    protected void setListener() {
        del_search.setOnClickListener(this);
        cancel_search.setOnClickListener(this);
        searchExportDataTv.setOnClickListener(this);
        searchSelectCityRl.setOnClickListener(this);
        searchSelectHangyeRl.setOnClickListener(this);
        searchSelectSortRl.setOnClickListener(this);
        searchSelectShaixuanRl.setOnClickListener(this);
        searchSelectRl.setOnClickListener(this);
        // Pull-to-refresh requests page one of the active mode again.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                if (searchType == 0 || searchType == 1) {
                    getBusiness(page);
                } else if (searchType == 2) {
                    getProduct(page);
                }
            }
        });
        // Load-more advances page before requesting; the failure handlers step it back.
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                if (searchType == 0 || searchType == 1) {
                    getBusiness(page);
                } else if (searchType == 2) {
                    getProduct(page);
                }
            }
        });
        smartRefreshLayout.setEnableLoadMore(false);
        // The keyboard's search action hides the keyboard, submits, and consumes the event; other
        // actions fall through.
        edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    submit();
                    return true;
                }
                return false;
            }
        });
        edit_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing shows the clear button. Emptying the box while results are visible
                // switches back to the hot-word grid with freshly loaded history, so searches made
                // in this session appear.
                if (s.length() > 0) {
                    del_search.setVisibility(View.VISIBLE);
                } else {
                    del_search.setVisibility(View.GONE);
                    if (View.GONE != searchResultLl.getVisibility()) {
                        searchResultLl.setVisibility(View.GONE);
                        hotWordRv.setVisibility(View.VISIBLE);
                        historySearchEntityList = HistoryUtil.getSearchData(mContext, getCurrentUser().getId());
                        computeData();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Parses the region tree from the zone asset and sets the unrestricted region as the committed
     * starting choice. It writes to searchSelectCityTv, so it must run after findView.
     */
    private void getDistrictList() {
        String json = getJson(this, "zone.json");//获取assets目录下的json文件数据
        Type type = new TypeToken<List<AreaItem>>() {
        }.getType();
        provinces = (List<AreaItem>) new Gson().fromJson(json, type);
        // Index 0 is the unrestricted entry with id -1. Each province ending in the province or
        // autonomous-region suffix then gets a copy of its own name, with id -1, as its first
        // child; the city column treats that child as choosing the whole province. Other top-level
        // names get none.
        provinces.add(0, new AreaItem("不限区域", -1));
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).getName().endsWith("省")) {
                provinces.get(i).getChildren().add(0, new AreaItem(provinces.get(i).getName(), -1));
            } else if (provinces.get(i).getName().endsWith("自治区")) {
                provinces.get(i).getChildren().add(0, new AreaItem(provinces.get(i).getName(), -1));
            }
        }
        // Initial state: the first row is highlighted, the header shows all regions, and
        // getBusiness sends empty region parameters because selectProvince is the unrestricted
        // label.
        tempProvincePos = 0;
        searchSelectCityTv.setText("全部区域");
        selectProvince = "不限区域";

    }

    /**
     * Parses the industry tree and starts with all industries committed.
     */
    private void getHangyeData() {
        String json = getJson(this, "hangye.json");//获取assets目录下的json文件数据
        Type type = new TypeToken<List<AreaItem>>() {
        }.getType();
        firstIndustry = (List<AreaItem>) new Gson().fromJson(json, type);
        firstIndustry.add(0, new AreaItem("全部行业", -1));
        // The name check skips the all-industries row just inserted at index 0.
        for (int i = 0; i < firstIndustry.size(); i++) {
            if (!"全部行业".equals(firstIndustry.get(i).getName())) {
                firstIndustry.get(i).getChildren().add(0, new AreaItem("全部行业", -1));
            }
        }
        selectFirstIndustry = "全部行业";

    }

    /**
     * Parses the product category tree. The child added under each category is labelled 'all', not
     * 'all categories', and getProduct compares the second and third levels against that shorter
     * label.
     */
    private void getServiceTypeDatas() {
        String json = getJson(this, "service_type.json");//获取assets目录下的json文件数据
        Type type = new TypeToken<List<AreaItem>>() {
        }.getType();
        firstTypes = (List<AreaItem>) new Gson().fromJson(json, type);
        firstTypes.add(0, new AreaItem("全部分类", -1));
        for (int i = 0; i < firstTypes.size(); i++) {
            if (!"全部分类".equals(firstTypes.get(i).getName())) {
                firstTypes.get(i).getChildren().add(0, new AreaItem("全部", -1));
            }
        }
        selectFirstType = "全部分类";
    }

    /**
     * Reads an asset as UTF-8 and joins its lines without separators, which works for JSON. An
     * IOException is printed and whatever was read so far is returned, an empty string if the file
     * could not be opened. The reader is closed in finally.
     */
    public static String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            //通过管理器打开文件并读取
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_search://返回功能
                finish();
                break;
            // Clears the keyword. The visibility check stops history from being reloaded a second
            // time when the text watcher has already switched back to the grid.
            case R.id.del_search://删除
                edit_txt.setText("");
                if (View.GONE != searchResultLl.getVisibility()) {
                    searchResultLl.setVisibility(View.GONE);
                    hotWordRv.setVisibility(View.VISIBLE);
                    historySearchEntityList = HistoryUtil.getSearchData(this, getCurrentUser().getId());
                    computeData();
                }
                break;
            // Export repeats getBusiness's mapping of region, industry and sort, and passes those
            // values with the last submitted keyword and the advanced filters. type is 1 or 2 for
            // the enterprise and legal-person tabs and empty otherwise. getBusiness removes this
            // listener whenever page one returns nothing.
            case R.id.searchExportDataTv://导出数据
                String sp = selectProvince;
                String sc = selectCity;
                String sd = selectDistrict;
                if (!sp.equals("不限区域")) {
                    if (TextUtils.isEmpty(selectDistrict)) {
                        if (selectProvince.equals(selectCity)) {
                            sc = "";
                            sd = "";
                        }
                    } else {
                        if (selectCity.equals(selectDistrict)) {
                            if (!selectProvince.equals(selectCity)) {
                                sd = "";
                            } else {
                                sc = "";
                                sd = "";
                            }
                        }
                    }
                } else {
                    sp = "";
                    sc = "";
                    sd = "";
                }
                String sindustry = "";
                if (!selectFirstIndustry.equals("全部行业")) {
                    if (!selectSecondIndustry.equals("全部行业")) {
                        sindustry = selectSecondIndustry;
                    } else {
                        sindustry = selectFirstIndustry;
                    }
                }
                String ssort = "";
                if (selectSort.equals("综合排序")) {
                    ssort = "is_realname";
                } else if (selectSort.equals("企业热度")) {
                    ssort = "hot";
                } else if (selectSort.equals("企业评分")) {
                    ssort = "score";
                } else if (selectSort.equals("浏览量")) {
                    ssort = "page_views";
                }
                String type = "";
                if (searchType == 0) {
                    type = "1";
                } else if (searchType == 1) {
                    type = "2";
                }
                ExportBusinessActivity.startAction(this, sp, sc, sd, sindustry, ssort, searchContent
                        , selectCompanyState, selectCompanyType, selectCompanyStartYear, selectCompanyEndYear
                        , selectCompanyTel, selectCompanyIPR, selectCompanyRisk, type);
                break;
            case R.id.searchSelectCityRl://地点
                clickSelectTab(0);
                break;
            case R.id.searchSelectHangyeRl://行业
                clickSelectTab(1);
                break;
            // Tapping the panel area outside the lists closes it.
            case R.id.searchSelectRl://分类弹出框区域消失
                clickSelectTab(-1);
                break;
            case R.id.searchSelectShaixuanRl://筛选
                clickSelectTab(3);
                break;
            case R.id.searchSelectSortRl://综合排序
                clickSelectTab(2);
                break;
        }
    }

    /**
     * @param tab 地点0 行业1 综合排序2 筛选3
     */
    private void clickSelectTab(int tab) {
        // Opens, switches or closes the panel. For headers 0 to 2, tapping the header of the panel
        // already open closes it and resets selectType to -1. Tapping another header highlights it
        // alone and refills the columns from committed state.
        switch (tab) {
            case -1:
                hideSelectRl();
                selectType = tab;
                break;
            case 0:
                if (selectType != tab) {
                    searchSelectHangyeRl.setSelected(false);
                    searchSelectSortRl.setSelected(false);
                    searchSelectShaixuanRl.setSelected(false);
                    searchSelectCityRl.setSelected(true);
                    selectType = tab;
                    // Positions are recomputed from the committed names, so a later commit finds
                    // the right parents even after drilling that was abandoned. Example: a
                    // committed province at index 3 gives tempProvincePos 3.
                    tempProvincePos = indexOfName(provinces, selectProvince);
                    tempCityPos = indexOfName(citys, selectCity);
                    selectProvinceAdapter.setDatasAndSelect(provinces, selectProvince);
                    selectCityAdapter.setDatasAndSelect(citys, selectCity);
                    selectDistrictAdapter.setDatasAndSelect(districts, selectDistrict);
                    searchSelectCityLl.setVisibility(View.VISIBLE);
                    sortRcv.setVisibility(View.GONE);
                    districtRcv.setVisibility(View.VISIBLE);
                    showSelectRl();
                } else {
                    hideSelectRl();
                    selectType = -1;
                }

                break;
            case 1:
                if (selectType != tab) {
                    searchSelectCityRl.setSelected(false);
                    searchSelectSortRl.setSelected(false);
                    searchSelectShaixuanRl.setSelected(false);
                    searchSelectHangyeRl.setSelected(true);
                    selectType = tab;
                    // The business tabs show two industry columns, while the product tab shows
                    // three category columns.
                    if (searchType == 0 || searchType == 1) {
                        selectProvinceAdapter.setDatasAndSelect(firstIndustry, selectFirstIndustry);
                        selectCityAdapter.setDatasAndSelect(secondIndustry, selectSecondIndustry);
                        districtRcv.setVisibility(View.GONE);
                    } else if (searchType == 2) {
                        selectProvinceAdapter.setDatasAndSelect(firstTypes, selectFirstType);
                        selectCityAdapter.setDatasAndSelect(secondTypes, selectSecondType);
                        selectDistrictAdapter.setDatasAndSelect(threeTypes, selectThreeType);

                        districtRcv.setVisibility(View.VISIBLE);
                    }
                    searchSelectCityLl.setVisibility(View.VISIBLE);
                    sortRcv.setVisibility(View.GONE);
                    showSelectRl();
                } else {
                    hideSelectRl();
                    selectType = -1;
                }

                break;
            // The sort panel hides the cascading columns and highlights the current mode's sort
            // label.
            case 2:
                if (selectType != tab) {
                    searchSelectCityRl.setSelected(false);
                    searchSelectHangyeRl.setSelected(false);
                    searchSelectShaixuanRl.setSelected(false);
                    searchSelectSortRl.setSelected(true);
                    searchSelectCityLl.setVisibility(View.GONE);
                    sortRcv.setVisibility(View.VISIBLE);
                    if (searchType == 0 || searchType == 1) {
                        selectSortAdapter.setSelectSort(selectSort);
                    } else if (searchType == 2) {
                        selectSortAdapter.setSelectSort(selectSortProduct);
                    }
                    showSelectRl();
                    selectType = tab;

                } else {
                    hideSelectRl();
                    selectType = -1;
                }
                break;
            // The advanced filter is a separate screen. The panel closes and the seven current
            // values are passed so the screen opens with them; results come back through
            // onActivityResult with REQUEST_CODE_SHAIXUAN. selectType stays 3 until the next
            // clickSelectTab call.
            case 3:
                hideSelectRl();
                selectType = tab;
                SearchBusinessShaixuanActivity.startAction(this, REQUEST_CODE_SHAIXUAN, selectCompanyState, selectCompanyType
                        , selectCompanyTel, selectCompanyIPR, selectCompanyRisk, selectCompanyStartYear, selectCompanyEndYear);
                overridePendingTransition(R.anim.right_in, R.anim.none);
                break;
        }

    }

    /**
     * Returns the first index whose name equals name exactly, or -1 for a null list or no match.
     */
    private int indexOfName(List<AreaItem> items, String name) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getName().equals(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Makes the panel visible, then fades it in over 300 ms.
     */
    private void showSelectRl() {
        searchSelectRl.setVisibility(View.VISIBLE);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(searchSelectRl, "alpha", 0f, 1f);
        animator3.setDuration(300).start();
        animator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchSelectRl.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clears the header highlights and fades the panel out over 300 ms, setting it to GONE only
     * when the fade ends.
     */
    private void hideSelectRl() {
        searchSelectCityRl.setSelected(false);
        searchSelectHangyeRl.setSelected(false);
        searchSelectSortRl.setSelected(false);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(searchSelectRl, "alpha", 1f, 0f);
        animator3.setDuration(300).start();
        animator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                searchSelectRl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Left empty. This screen's requests handle their results in the HttpCallback passed to
     * getDataFromServer.
     */
    @Override
    public void callBackForServerData(HttpRequest request, String result) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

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
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    /**
     * Searches the box text; trimmed empty text only shows a prompt. Otherwise the keyword is
     * moved to or added at the front of history and saved, the result area replaces the hot-word
     * grid, and page one is requested for the active tab.
     */
    private void submit() {
        searchContent = edit_txt.getText().toString().trim();
        if (TextUtils.isEmpty(searchContent)) {
            ToastUtil.showToast(this, "请输入您要搜索的内容");
            return;
        }

        // Removes only the first matching entry, then reinserts the keyword at index 0. Example:
        // history [a, b, c] with keyword b becomes [b, a, c].
        for (int i = 0; i < historySearchEntityList.size(); i++) {
            if (searchContent.equals(historySearchEntityList.get(i).getContent())) {
                historySearchEntityList.remove(i);
                break;
            }
        }
        HistorySearchEntity historySearchEntity = new HistorySearchEntity();
        historySearchEntity.setContent(searchContent);
        historySearchEntityList.add(0, historySearchEntity);
        HistoryUtil.saveSearchData(this, getCurrentUser().getId(), historySearchEntityList);


        if (searchResultLl.getVisibility() != View.VISIBLE) {
            searchResultLl.setVisibility(View.VISIBLE);
            hotWordRv.setVisibility(View.GONE);
        }

        // The result list is set up on the first search. getBusiness and getProduct write into
        // searchResultAdapter on success, so it has to exist before their responses arrive.
        if (searchResultAdapter == null) {
            initResultRv();
        } else {
            searchResultAdapter.notifyDataSetChanged();
        }
        page = 1;
        if (searchType == 0 || searchType == 1) {
            getBusiness(page);
        } else if (searchType == 2) {
            getProduct(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the filter screen replaces all seven advanced values and restarts the
        // business search on page one. Any other result goes to the base class.
        if (requestCode == REQUEST_CODE_SHAIXUAN && resultCode == RESULT_OK) {
            selectCompanyState = data.getStringExtra(SearchBusinessShaixuanActivity.COMPANY_STATE);
            selectCompanyType = data.getStringExtra(SearchBusinessShaixuanActivity.COMPANY_TYPE);
            selectCompanyTel = data.getStringExtra(SearchBusinessShaixuanActivity.COMPANY_TEL);
            selectCompanyIPR = data.getStringExtra(SearchBusinessShaixuanActivity.COMPANY_IPR);
            selectCompanyRisk = data.getStringExtra(SearchBusinessShaixuanActivity.COMPANY_RISK);
            selectCompanyStartYear = data.getStringExtra(SearchBusinessShaixuanActivity.COMPANY_START_YEAR);
            selectCompanyEndYear = data.getStringExtra(SearchBusinessShaixuanActivity.COMPANY_END_YEAR);
            page = 1;
            getBusiness(page);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Normal entry point. The reload flag is true only for the retry button shown on an empty
     * result.
     */
    private void getBusiness(final int page) {
        getBusiness(page, false);
    }

    /**
     * Builds parameters from committed state and requests one page from the business endpoint. The
     * parameter page is the page being requested; the callbacks reach the field of the same name
     * through SearchBusinessInfoActivity.this.
     */
    private void getBusiness(final int page, final boolean isReloadData) {
        String sp = selectProvince;
        String sc = selectCity;
        String sd = selectDistrict;
        // Region mapping. Unrestricted sends nothing. With no district, a city equal to the
        // province name is the whole-province entry, so only the province is sent. With a district
        // equal to the city, the county is dropped, and if the city also equals the province, city
        // is dropped as well. Example: province P, city C, district C sends P, C and an empty
        // county.
        if (sp.equals("不限区域")) {
            sp = "";
            sc = "";
            sd = "";
        } else {
            if (TextUtils.isEmpty(selectDistrict)) {
                if (selectProvince.equals(selectCity)) {
                    sc = "";
                    sd = "";
                }
            } else {
                if (selectCity.equals(selectDistrict)) {
                    if (!selectProvince.equals(selectCity)) {
                        sd = "";
                    } else {
                        sc = "";
                        sd = "";
                    }
                }
            }
        }
        // Industry mapping: all industries sends empty, an all-industries second level sends the
        // first level, and otherwise the second level is sent alone.
        String sindustry = "";
        if (!selectFirstIndustry.equals("全部行业")) {
            if (!selectSecondIndustry.equals("全部行业")) {
                sindustry = selectSecondIndustry;
            } else {
                sindustry = selectFirstIndustry;
            }
        }
        // Business sort labels map to server keys: composite to is_realname, popularity to hot,
        // rating to score, views to page_views. Any other label sends empty.
        String ssort = "";
        if (selectSort.equals("综合排序")) {
            ssort = "is_realname";
        } else if (selectSort.equals("企业热度")) {
            ssort = "hot";
        } else if (selectSort.equals("企业评分")) {
            ssort = "score";
        } else if (selectSort.equals("浏览量")) {
            ssort = "page_views";
        }

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", getCurrentUser().getId());
        paramsMap.put("page", page + "");
        paramsMap.put("page_size", page_size + "");
        paramsMap.put("province", sp);
        paramsMap.put("city", sc);
        paramsMap.put("county", sd);
        paramsMap.put("industry", sindustry);
        paramsMap.put("sort", ssort);
        paramsMap.put("keyword", searchContent);
        paramsMap.put("status", selectCompanyState);
        paramsMap.put("type", selectCompanyType);
        paramsMap.put("staryear", selectCompanyStartYear);
        paramsMap.put("endyear", selectCompanyEndYear);
        paramsMap.put("mobile", selectCompanyTel);
        paramsMap.put("zhishichanquan", selectCompanyIPR);
        paramsMap.put("fengxian", selectCompanyRisk);

        // mold tells the endpoint which business tab is searching: 1 for enterprises and 2 for
        // legal persons.
        if (searchType == 0) {
            paramsMap.put("mold", "1");
        } else if (1 == searchType) {
            paramsMap.put("mold", "2");
        }

        getDataFromServer("https://api.app.example/app/index/indexSearch", paramsMap, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult<>(jsonObject, BusinessInfoNew.class);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                mInputMethodManager.hideSoftInputFromWindow(edit_txt.getWindowToken(), 0);
                BusinessInfoNew businessInfoNew = ((NewResult<BusinessInfoNew>) netResponse).getData();
                // Page one replaces the list and shows either results or the no-result area; later
                // pages append.
                if (page == 1) {
                    if (businessInfoNew != null && businessInfoNew.getList() != null && businessInfoNew.getList().size() > 0) {
                        // Counts above 10000 are shown in ten-thousand steps with a plus sign,
                        // using strict comparisons. Example: 45300 is above 40000 but not above
                        // 50000, so it shows 4万+. Exactly 10000 is not above 10000 and shows
                        // 10000.
                        if (businessInfoNew.getCount() > 100000) {
                            searchNumTv.setText("10万+");
                        } else if (businessInfoNew.getCount() > 90000) {
                            searchNumTv.setText("9万+");
                        } else if (businessInfoNew.getCount() > 80000) {
                            searchNumTv.setText("8万+");
                        } else if (businessInfoNew.getCount() > 70000) {
                            searchNumTv.setText("7万+");
                        } else if (businessInfoNew.getCount() > 60000) {
                            searchNumTv.setText("6万+");
                        } else if (businessInfoNew.getCount() > 50000) {
                            searchNumTv.setText("5万+");
                        } else if (businessInfoNew.getCount() > 40000) {
                            searchNumTv.setText("4万+");
                        } else if (businessInfoNew.getCount() > 30000) {
                            searchNumTv.setText("3万+");
                        } else if (businessInfoNew.getCount() > 20000) {
                            searchNumTv.setText("2万+");
                        } else if (businessInfoNew.getCount() > 10000) {
                            searchNumTv.setText("1万+");
                        } else {
                            searchNumTv.setText(businessInfoNew.getCount() + "");
                        }
                        // Marks every row as a company so the item click opens the enterprise
                        // detail page.
                        for (int i = 0; i < businessInfoNew.getList().size(); i++) {
                            businessInfoNew.getList().get(i).setIsCompany(1);
                        }
                        businessInfos = businessInfoNew.getList();
                        noResultLl.setVisibility(View.GONE);
                        smartRefreshLayout.setVisibility(View.VISIBLE);
                        // Export is enabled only while page one has results; the empty and failure
                        // branches grey it out and remove its listener.
                        searchExportDataTv.setTextColor(ContextCompat.getColor(mContext, R.color.appcolor));
                        searchExportDataTv.setOnClickListener(SearchBusinessInfoActivity.this);
                    } else {
                        searchNumTv.setText("0");
                        businessInfos = new ArrayList<>();
                        smartRefreshLayout.setVisibility(View.GONE);
                        searchExportDataTv.setTextColor(ContextCompat.getColor(mContext, R.color.grayAE));
                        searchExportDataTv.setOnClickListener(null);
                        noResultLl.setVisibility(View.VISIBLE);
                        // The empty-result message is chosen from the parameters of the request
                        // that produced this response, not from the current fields, which may have
                        // changed while it was in flight.
                        String province = httpRequest.getParams().get("province");
                        String industry = httpRequest.getParams().get("industry");
                        String status = httpRequest.getParams().get("status");
                        String type = httpRequest.getParams().get("type");
                        String staryear = httpRequest.getParams().get("staryear");
                        String endyear = httpRequest.getParams().get("endyear");
                        String mobile = httpRequest.getParams().get("mobile");
                        String zhishichanquan = httpRequest.getParams().get("zhishichanquan");
                        String fengxian = httpRequest.getParams().get("fengxian");
                        // With no region, industry or advanced filter sent, the message depends on
                        // the keyword. A keyword of six or more characters on a first attempt
                        // shows a network-style message with a retry button. Retry calls
                        // getBusiness with isReloadData true, and an empty result then shows the
                        // plain no-result text. Shorter or empty keywords show that text directly,
                        // and any filter set asks the user to change filters.
                        if (TextUtils.isEmpty(province) &&
                                TextUtils.isEmpty(industry) &&
                                TextUtils.isEmpty(status) &&
                                TextUtils.isEmpty(type) &&
                                TextUtils.isEmpty(staryear) &&
                                TextUtils.isEmpty(endyear) &&
                                TextUtils.isEmpty(mobile) &&
                                TextUtils.isEmpty(zhishichanquan) &&
                                TextUtils.isEmpty(fengxian)) {
                            String keyword = httpRequest.getParams().get("keyword");
                            if (!TextUtils.isEmpty(keyword)) {
                                if (keyword.length() >= 6) {
                                    if (!isReloadData) {
                                        noResultIv.setImageResource(R.drawable.no_network_icon);
                                        noResultTv.setText("网络君被堵在路上了~\n点击重新加载");
                                        reGetBusinessTv.setVisibility(View.VISIBLE);
                                        reGetBusinessTv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                SearchBusinessInfoActivity.this.page = 1;
                                                getBusiness(SearchBusinessInfoActivity.this.page, true);
                                            }
                                        });
                                    } else {
                                        noResultIv.setImageResource(R.drawable.icon_no_result);
                                        noResultTv.setText("搜索内容为空\n请输入精确关键词重新搜索");
                                        reGetBusinessTv.setVisibility(View.GONE);
                                    }
                                } else {
                                    noResultIv.setImageResource(R.drawable.icon_no_result);
                                    noResultTv.setText("搜索内容为空\n请输入精确关键词重新搜索");
                                    reGetBusinessTv.setVisibility(View.GONE);
                                }
                            } else {
                                noResultIv.setImageResource(R.drawable.icon_no_result);
                                noResultTv.setText("搜索内容为空\n请输入精确关键词重新搜索");
                                reGetBusinessTv.setVisibility(View.GONE);
                            }
                        } else {
                            noResultIv.setImageResource(R.drawable.icon_no_result);
                            noResultTv.setText("搜索内容为空\n请更换筛选条件，重新搜索");
                            reGetBusinessTv.setVisibility(View.GONE);
                        }
                    }

                    // Load-more is enabled only when page one was full. Example: with page_size
                    // 10, ten rows enable it and seven rows disable it.
                    smartRefreshLayout.finishRefresh();
                    if (businessInfos.size() >= page_size) {
                        smartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // A later page enables load-more again if it brought any rows and disables it
                    // when it is empty.
                    if (businessInfoNew != null && businessInfoNew.getList() != null && businessInfoNew.getList().size() > 0) {
                        for (int i = 0; i < businessInfoNew.getList().size(); i++) {
                            businessInfoNew.getList().get(i).setIsCompany(1);
                        }
                        businessInfos.addAll(businessInfoNew.getList());
                        smartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                    smartRefreshLayout.finishLoadMore();
                }
                // Pushes the current list, tab and keyword to the adapter after every success,
                // whether or not rows came back.
                searchResultAdapter.setBusinessInfos(businessInfos, searchType, searchContent);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                // A server-side failure on page one hides the list, shows the no-result area with
                // whatever text it last held, and disables export. On a later page, page steps
                // back so the next load-more asks for the same page. The server message is shown
                // as a toast.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false);
                    noResultLl.setVisibility(View.VISIBLE);
                    smartRefreshLayout.setVisibility(View.GONE);
                    searchExportDataTv.setTextColor(ContextCompat.getColor(mContext, R.color.grayAE));
                    searchExportDataTv.setOnClickListener(null);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                    // Steps back only if the field still equals the failed page, so a refresh or
                    // new search that reset it to 1 in the meantime is left alone. Example:
                    // load-more asks for page 3 and fails; page becomes 2 and the next load-more
                    // retries 3.
                    if (SearchBusinessInfoActivity.this.page == page) {
                        SearchBusinessInfoActivity.this.page--;
                    }
                }
                ToastUtil.showToast(mContext, netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
                // A network failure ends the refresh or load-more without changing what is
                // visible, and steps page back the same way.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                    if (SearchBusinessInfoActivity.this.page == page) {
                        SearchBusinessInfoActivity.this.page--;
                    }
                }
            }

            @Override
            public void onBefore() {
                // The progress bar is shown for the duration of the request.
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter() {
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as getBusiness but against the service endpoint. It uses category levels instead
     * of industry and advanced filters, and has no result count or export handling.
     */
    private void getProduct(int page) {
        String sp = selectProvince;
        String sc = selectCity;
        String sd = selectDistrict;
        if (sp.equals("不限区域")) {
            sp = "";
            sc = "";
            sd = "";
        } else {
            if (TextUtils.isEmpty(selectDistrict)) {
                if (selectProvince.equals(selectCity)) {
                    sc = "";
                    sd = "";
                }
            } else {
                if (selectCity.equals(selectDistrict)) {
                    if (!selectProvince.equals(selectCity)) {
                        sd = "";
                    } else {
                        sc = "";
                        sd = "";
                    }
                }
            }
        }
        // Category mapping. All categories sends nothing. With no third level, a second level of
        // 'all' sends only the first. With a third level of 'all', the third parameter is blanked.
        // Example: first A, second B, third 'all' sends A, B and an empty third.
        String sf = selectFirstType;
        String sse = selectSecondType;
        String st = selectThreeType;
        if (sf.equals("全部分类")) {
            sf = "";
            sse = "";
            st = "";
        } else {
            if (TextUtils.isEmpty(selectThreeType)) {
                if (selectSecondType.equals("全部")) {
                    sf = selectFirstType;
                    sse = "";
                }
            } else {
                if (selectSecondType.equals(selectThreeType)) {
                    if (selectSecondType.equals("全部")) {
                        sf = selectFirstType;
                        sse = selectSecondType;
                        st = "";
                    }
                } else if (selectThreeType.equals("全部")) {
                    st = "";
                }
            }
        }
        // Product sort labels map to is_realname, score and create_time. Any other label sends
        // empty.
        String ssort = "";
        if (selectSortProduct.equals("综合排序")) {
            ssort = "is_realname";
        } else if (selectSortProduct.equals("评价星级")) {
            ssort = "score";
        } else if (selectSortProduct.equals("最新上线")) {
            ssort = "create_time";
        }

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", getCurrentUser().getId());
        paramsMap.put("page", page + "");
        paramsMap.put("page_size", page_size + "");
        paramsMap.put("province", sp);
        paramsMap.put("city", sc);
        paramsMap.put("county", sd);
        paramsMap.put("sort", ssort);
        paramsMap.put("keyword", searchContent);
        paramsMap.put("service_one", sf);
        paramsMap.put("service_two", sse);
        paramsMap.put("service_three", st);

        getDataFromServer("https://api.app.example/app/index/serviceSearch", paramsMap, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult<>(jsonObject, BusinessInfo.class);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                mInputMethodManager.hideSoftInputFromWindow(edit_txt.getWindowToken(), 0);
                NewResult<BusinessInfo> businessInfoNew = ((NewResult<BusinessInfo>) netResponse);
                // The service endpoint's rows are read as a list directly with getDatas, rather
                // than from a wrapper carrying a count.
                List<BusinessInfo> businessInfoList = businessInfoNew.getDatas();
                if (page == 1) {
                    if (businessInfoList != null && businessInfoList != null && businessInfoList.size() > 0) {
                        businessInfos = businessInfoList;
                        noResultLl.setVisibility(View.GONE);
                        smartRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        businessInfos = new ArrayList<>();
                        smartRefreshLayout.setVisibility(View.GONE);
                        noResultLl.setVisibility(View.VISIBLE);
                        String province = httpRequest.getParams().get("province");
                        String serviceOne = httpRequest.getParams().get("service_one");
                        String sort = httpRequest.getParams().get("sort");
                        // With no region, no category and the default is_realname sort, the
                        // keyword is blamed. Any other combination, such as a rating sort alone,
                        // asks the user to change filters.
                        if (TextUtils.isEmpty(province) &&
                                TextUtils.isEmpty(serviceOne) &&
                                "is_realname".equals(sort)) {

                            noResultIv.setImageResource(R.drawable.icon_no_result);
                            noResultTv.setText("搜索内容为空\n请输入精确关键词重新搜索");
                            reGetBusinessTv.setVisibility(View.GONE);

                        } else {
                            noResultIv.setImageResource(R.drawable.icon_no_result);
                            noResultTv.setText("搜索内容为空\n请更换筛选条件，重新搜索");
                            reGetBusinessTv.setVisibility(View.GONE);
                        }
                    }

                    smartRefreshLayout.finishRefresh();
                    if (businessInfos.size() >= page_size) {
                        smartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    if (businessInfoList != null && businessInfoList.size() > 0) {
                        businessInfos.addAll(businessInfoList);
                        smartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                    smartRefreshLayout.finishLoadMore();
                }
                searchResultAdapter.setBusinessInfos(businessInfos, searchType, searchContent);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                // On page one this failure path also sets the no-result image and text explicitly
                // before showing the area.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false);
                    noResultLl.setVisibility(View.VISIBLE);
                    noResultIv.setImageResource(R.drawable.icon_no_result);
                    noResultTv.setText("搜索内容为空\n请输入精确关键词重新搜索");
                    smartRefreshLayout.setVisibility(View.GONE);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                    if (SearchBusinessInfoActivity.this.page == page) {
                        SearchBusinessInfoActivity.this.page--;
                    }
                }
                ToastUtil.showToast(mContext, netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                    if (SearchBusinessInfoActivity.this.page == page) {
                        SearchBusinessInfoActivity.this.page--;
                    }
                }
            }

            @Override
            public void onBefore() {
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter() {
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads hot words for the current user and rebuilds the grid on success. A failure only shows
     * the server message, and the grid keeps showing history.
     */
    private void getBusinessHotWords() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", getCurrentUser().getId());
        getDataFromServer("https://api.app.example/app/index/hotWord", paramsMap, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult<>(jsonObject, String.class);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, NetResponse netResponse) {
                // Replaces hotWords outright; computeData treats a null list as no hot words.
                hotWords = ((NewResult<String>) netResponse).getDatas();
                computeData();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, NetResponse netResponse) {
                ToastUtil.showToast(mContext, netResponse.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest httpRequest) {
                super.onNetFailure(httpRequest);
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        });
    }
}
