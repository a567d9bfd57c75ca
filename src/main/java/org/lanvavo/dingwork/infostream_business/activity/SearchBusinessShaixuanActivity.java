/*
 * A filter screen for a business search, opened for a result with the caller's current filters.
 * The caller's values become selected positions in five option grids (company state, type, phone,
 * IP rights and risk) and a start–end year range shown on two wheels. The year lists and the
 * end-wheel contents are rebuilt whenever the start year changes. The year labels double as state:
 * their placeholder text means "no year chosen". Confirm packs every selection back into an Intent
 * as plain strings, using "" for anything left unselected, and finishes with RESULT_OK.
 */
package org.lanvavo.dingwork.infostream_business.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.adapter.SearchBusinessShaiXuanAdapter;
import org.lanvavo.dingwork.util.CalendarUtil;
import org.lanvavo.dingwork.view.pictimeview.WheelView;
import org.lanvavo.dingwork.widget.NoScrollGridView;

import xtom.frame.http.HttpRequest;

/**
 * Shared click handler for the back area, the year row, reset, confirm and the picker's cancel,
 * confirm and backdrop views.
 */
public class SearchBusinessShaixuanActivity extends BaseActivity implements View.OnClickListener {
    View left_lay;

    private NoScrollGridView companyStateGv;
    private NoScrollGridView companyTypeGv;
    private TextView shaixuanStartYearTv;
    private TextView shaixuanEndYearTv;
    private LinearLayout shaixuanSelectYearLl;
    private NoScrollGridView companyTelGv;
    private NoScrollGridView companyIPRGv;
    private NoScrollGridView companyRiskGv;
    private TextView shaixuanResetTv;
    private TextView shaixuanConfirmTv;

    private TextView timerPickCancelTv;
    private TextView timerPickConfirmTv;
    private WheelView timerStartPickView;
    private WheelView timerEndPickView;
    private View timerPickViewBg;
    private LinearLayout timerPickViewLl;

    /**
     * One adapter per grid, each fed with the matching option list and starting position. They are
     * created in initGridViewAdapter, so reset checks them for null before use.
     */
    SearchBusinessShaiXuanAdapter companyStateAdapter;
    SearchBusinessShaiXuanAdapter companyTypeAdapter;
    SearchBusinessShaiXuanAdapter companyTelAdapter;
    SearchBusinessShaiXuanAdapter companyIPRAdapter;
    SearchBusinessShaiXuanAdapter companyRiskAdapter;
    ArrayList<String> companyStateDatas = new ArrayList<>();
    ArrayList<String> companyTypeDatas = new ArrayList<>();
    ArrayList<String> companyTelDatas = new ArrayList<>();
    ArrayList<String> companyIPRDatas = new ArrayList<>();
    ArrayList<String> companyRiskDatas = new ArrayList<>();
    /**
     * startYears holds every year from START_YEAR to the current year, in order. endYears holds
     * the years from the chosen start year up to the current year and is rebuilt each time the
     * start wheel moves.
     */
    ArrayList<String> startYears = new ArrayList<>();
    ArrayList<String> endYears = new ArrayList<>();

    /**
     * Extra keys shared by the outgoing request in startAction and the result built in commit, so
     * the caller reads results under the same names it sent.
     */
    public static String COMPANY_STATE = "companyState";
    public static String COMPANY_TYPE = "companyType";
    public static String COMPANY_TEL = "companyTel";
    public static String COMPANY_IPR = "companyIPR";
    public static String COMPANY_RISK = "companyRisk";
    public static String COMPANY_START_YEAR = "companyStartYear";
    public static String COMPANY_END_YEAR = "companyEndYear";

    /**
     * Raw filter values from the launching Intent. They are null when an extra was not supplied,
     * and a null never equals any option, so the matching position stays -1.
     */
    String selectCompanyState;
    String selectCompanyType;
    String selectCompanyTel;
    String selectCompanyIPR;
    String selectCompanyRisk;
    String selectCompanyStartYear;
    String selectCompanyEndYear;

    /**
     * Index into each option list, with -1 meaning nothing is selected. commit turns -1 into an
     * empty string rather than indexing the list.
     */
    private int selectStatePos = -1;
    private int selectTypePos = -1;
    private int selectTelPos = -1;
    private int selectIPRPos = -1;
    private int selectRiskPos = -1;
    /**
     * Earliest year on the start wheel. Because startYears steps by one from here, a wheel index
     * converts back to a year as index + START_YEAR; for example, index 5 is 1925.
     */
    private static int START_YEAR = 1920;

    /**
     * Each filter argument may be null or empty for "unset". The caller receives the edited values
     * in onActivityResult under reqCode, with the same extra keys.
     */
    public static void startAction(Activity context,
                                   int reqCode,
                                   String companyState,
                                   String companyType,
                                   String companyTel,
                                   String companyIPR,
                                   String companyRisk,
                                   String startYear,
                                   String endYear) {
        Intent intent = new Intent(context, SearchBusinessShaixuanActivity.class);
        intent.putExtra(COMPANY_STATE, companyState);
        intent.putExtra(COMPANY_TYPE, companyType);
        intent.putExtra(COMPANY_TEL, companyTel);
        intent.putExtra(COMPANY_IPR, companyIPR);
        intent.putExtra(COMPANY_RISK, companyRisk);
        intent.putExtra(COMPANY_START_YEAR, startYear);
        intent.putExtra(COMPANY_END_YEAR, endYear);
        context.startActivityForResult(intent, reqCode);
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so views exist for lookup. initDatas needs the
        // extras from getExras, and initGridViewAdapter needs the views from findView. Both must
        // already have run when these two calls are made, so their order after super.onCreate
        // matters.
        setContentView(R.layout.activity_search_business_shaixuan);
        super.onCreate(savedInstanceState);
        initDatas();
        initGridViewAdapter();
    }

    /**
     * Fills the fixed option lists and maps each incoming selection to its index by exact string
     * match, stopping at the first hit. An unmatched or null value leaves the index at -1. The
     * year lists are built last, so the end list can depend on the incoming start year.
     */
    private void initDatas() {
        companyStateDatas.add("在业");
        companyStateDatas.add("注销");
        for (int i = 0; i < companyStateDatas.size(); i++) {
            if (companyStateDatas.get(i).equals(selectCompanyState)) {
                selectStatePos = i;
                break;
            }
        }

        companyTypeDatas.add("有限责任");
        companyTypeDatas.add("股份有限");
        companyTypeDatas.add("国企");
        companyTypeDatas.add("外企");
        companyTypeDatas.add("独资企业");
        companyTypeDatas.add("合伙制企业");
        companyTypeDatas.add("个体工商户");
        companyTypeDatas.add("其他");
        for (int i = 0; i < companyTypeDatas.size(); i++) {
            if (companyTypeDatas.get(i).equals(selectCompanyType)) {
                selectTypePos = i;
                break;
            }
        }

        companyTelDatas.add("有电话");
        for (int i = 0; i < companyTelDatas.size(); i++) {
            if (companyTelDatas.get(i).equals(selectCompanyTel)) {
                selectTelPos = i;
                break;
            }
        }

        companyIPRDatas.add("有专利");
        companyIPRDatas.add("有商标");
        companyIPRDatas.add("有作品著作权");
        companyIPRDatas.add("有软件著作权");
        companyIPRDatas.add("有域名备案");
        for (int i = 0; i < companyIPRDatas.size(); i++) {
            if (companyIPRDatas.get(i).equals(selectCompanyIPR)) {
                selectIPRPos = i;
                break;
            }
        }

        companyRiskDatas.add("有经营异常");
        companyRiskDatas.add("有涉诉");
        companyRiskDatas.add("有处罚");
        for (int i = 0; i < companyRiskDatas.size(); i++) {
            if (companyRiskDatas.get(i).equals(selectCompanyRisk)) {
                selectRiskPos = i;
                break;
            }
        }

        // clear() keeps the list from doubling if this method runs again.
        startYears.clear();
        for (int i = START_YEAR; i <= CalendarUtil.getCurrentDayYear(); i++) {
            startYears.add(i + "");
        }

        endYears.clear();
        // With no start year, the end list holds only the current year, since the loop runs from
        // the current year to itself.
        if (TextUtils.isEmpty(selectCompanyStartYear)) {
            for (int i = CalendarUtil.getCurrentDayYear(); i <= CalendarUtil.getCurrentDayYear(); i++) {
                endYears.add(i + "");
            }
        } else {
            // The current year is the fallback when the incoming start year is not a number. With
            // a start year of 1990, the end list becomes 1990 through the current year.
            int endYearStart = CalendarUtil.getCurrentDayYear();
            try {
                endYearStart = Integer.parseInt(selectCompanyStartYear);
            } catch (Exception e) {
            }
            for (int i = endYearStart; i <= CalendarUtil.getCurrentDayYear(); i++) {
                endYears.add(i + "");
            }
        }
    }

    /**
     * Binds each grid to its adapter, then configures both year wheels. The wheels are preselected
     * from the incoming years, falling back to the last entry, which is the current year.
     */
    private void initGridViewAdapter() {
        // 公司状态
        companyStateAdapter = new SearchBusinessShaiXuanAdapter(SearchBusinessShaixuanActivity.this,
                companyStateDatas, selectStatePos);
        companyStateGv.setAdapter(companyStateAdapter);
        companyStateGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The stored position is whatever setSelectPos returns, so the adapter decides the
                // resulting selection for a tap, and this field follows it.
                selectStatePos = companyStateAdapter.setSelectPos(pos);
            }
        });

        // 企业类型
        companyTypeAdapter = new SearchBusinessShaiXuanAdapter(SearchBusinessShaixuanActivity.this,
                companyTypeDatas, selectTypePos);
        companyTypeGv.setAdapter(companyTypeAdapter);
        companyTypeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                selectTypePos = companyTypeAdapter.setSelectPos(pos);
            }
        });

        // 联系方式
        companyTelAdapter = new SearchBusinessShaiXuanAdapter(SearchBusinessShaixuanActivity.this,
                companyTelDatas, selectTelPos);
        companyTelGv.setAdapter(companyTelAdapter);
        companyTelGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                selectTelPos = companyTelAdapter.setSelectPos(pos);
            }
        });

        // 知识产权
        companyIPRAdapter = new SearchBusinessShaiXuanAdapter(SearchBusinessShaixuanActivity.this,
                companyIPRDatas, selectIPRPos);
        companyIPRGv.setAdapter(companyIPRAdapter);
        companyIPRGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                selectIPRPos = companyIPRAdapter.setSelectPos(pos);
            }
        });

        // 企业风险
        companyRiskAdapter = new SearchBusinessShaiXuanAdapter(SearchBusinessShaixuanActivity.this,
                companyRiskDatas, selectRiskPos);
        companyRiskGv.setAdapter(companyRiskAdapter);
        companyRiskGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                selectRiskPos = companyRiskAdapter.setSelectPos(pos);
            }
        });

        // Cycling is disabled, so the wheel stops at the first and last years instead of wrapping
        // around.
        timerStartPickView.setUseWeight(true);
        timerStartPickView.setCycleDisable(true);
        timerStartPickView.setOffset(4);
        timerStartPickView.setTextSize(16);
        timerStartPickView.setItems(startYears);
        // With an incoming start year, the label shows it in dark text, as if already confirmed.
        // The wheel is moved to that year if it appears in startYears, or to the current year
        // otherwise.
        if (!TextUtils.isEmpty(selectCompanyStartYear)) {
            shaixuanStartYearTv.setText(selectCompanyStartYear);
            shaixuanStartYearTv.setTextColor(0xFF333333);
            int startPos = -1;
            for (int i = 0; i < startYears.size(); i++) {
                if (startYears.get(i).equals(selectCompanyStartYear)) {
                    startPos = i;
                    break;
                }
            }
            if (startPos > -1) {
                timerStartPickView.setSelectedIndex(startPos);
            } else {
                timerStartPickView.setSelectedIndex(startYears.size() - 1);
            }
        } else {
            timerStartPickView.setSelectedIndex(startYears.size() - 1);
        }
        // Changing the start year rebuilds the end list so it never offers a year before the
        // start. For example, index 80 gives 2000, and the end wheel then lists 2000 up to the
        // current year and jumps to its last entry.
        timerStartPickView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int selectedIndex) {
                int endYear = selectedIndex + START_YEAR;
                endYears.clear();
                for (int i = endYear; i <= CalendarUtil.getCurrentDayYear(); i++) {
                    endYears.add(i + "");
                }
                timerEndPickView.setItems(endYears);
                timerEndPickView.setSelectedIndex(endYears.size() - 1);
            }
        });

        timerEndPickView.setUseWeight(true);
        timerEndPickView.setCycleDisable(true);
        timerEndPickView.setOffset(4);
        timerEndPickView.setTextSize(16);
        // The end wheel's items come from initDatas. When a start year was passed in, they already
        // begin at that year, so the incoming end year is searched within that narrower range.
        timerEndPickView.setItems(endYears);

        // An incoming end year missing from endYears, such as one before the start year, falls
        // back to the last entry, the current year.
        if (!TextUtils.isEmpty(selectCompanyEndYear)) {
            shaixuanEndYearTv.setText(selectCompanyEndYear);
            shaixuanEndYearTv.setTextColor(0xFF333333);
            int endPos = -1;
            for (int i = 0; i < endYears.size(); i++) {
                if (endYears.get(i).equals(selectCompanyEndYear)) {
                    endPos = i;
                    break;
                }
            }
            if (endPos > -1) {
                timerEndPickView.setSelectedIndex(endPos);
            } else {
                timerEndPickView.setSelectedIndex(endYears.size() - 1);
            }
        } else {
            timerEndPickView.setSelectedIndex(endYears.size() - 1);
        }
    }

    /**
     * On API 23 and later, the status bar becomes transparent with content laid out beneath it,
     * and it gets dark icons for a light background. Older versions use the base behaviour.
     */
    @Override
    protected void setStatusBar() {
        //在这里做一下适配，如果是M以上，就把状态栏变成透明
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= 23) {
                option = setStatusBarDarkFont(option, true);
            }
            getWindow().getDecorView().setSystemUiVisibility(option);
        } else {
            super.setStatusBar();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the screen slides out to the right while the previous
        // screen stays still. This applies to back, commit and any other path that calls finish.
        overridePendingTransition(R.anim.none, R.anim.right_out);
    }

    @Override
    protected void findView() {
        // Every view used by the listeners and initGridViewAdapter is looked up here, so a missing
        // id in the layout would surface later as a null view.
        left_lay = findViewById(R.id.left_lay);

        companyStateGv = (NoScrollGridView) findViewById(R.id.companyStateGv);
        companyTypeGv = (NoScrollGridView) findViewById(R.id.companyTypeGv);
        shaixuanStartYearTv = (TextView) findViewById(R.id.shaixuanStartYearTv);
        shaixuanEndYearTv = (TextView) findViewById(R.id.shaixuanEndYearTv);
        shaixuanSelectYearLl = (LinearLayout) findViewById(R.id.shaixuanSelectYearLl);
        companyTelGv = (NoScrollGridView) findViewById(R.id.companyTelGv);
        companyIPRGv = (NoScrollGridView) findViewById(R.id.companyIPRGv);
        companyRiskGv = (NoScrollGridView) findViewById(R.id.companyRiskGv);

        shaixuanResetTv = (TextView) findViewById(R.id.shaixuanResetTv);
        shaixuanConfirmTv = (TextView) findViewById(R.id.shaixuanConfirmTv);

        timerPickCancelTv = (TextView) findViewById(R.id.timerPickCancelTv);
        timerPickConfirmTv = (TextView) findViewById(R.id.timerPickConfirmTv);
        timerStartPickView = (WheelView) findViewById(R.id.timerStartPickView);
        timerEndPickView = (WheelView) findViewById(R.id.timerEndPickView);
        timerPickViewBg = findViewById(R.id.timerPickViewBg);
        timerPickViewLl = (LinearLayout) findViewById(R.id.timerPickViewLl);
    }

    @Override
    protected void getExras() {
        // mIntent is read here, and initDatas depends on these fields being filled before it runs
        // its matching loops.
        selectCompanyState = mIntent.getStringExtra(COMPANY_STATE);
        selectCompanyType = mIntent.getStringExtra(COMPANY_TYPE);
        selectCompanyTel = mIntent.getStringExtra(COMPANY_TEL);
        selectCompanyIPR = mIntent.getStringExtra(COMPANY_IPR);
        selectCompanyRisk = mIntent.getStringExtra(COMPANY_RISK);
        selectCompanyStartYear = mIntent.getStringExtra(COMPANY_START_YEAR);
        selectCompanyEndYear = mIntent.getStringExtra(COMPANY_END_YEAR);
    }

    @Override
    protected void setListener() {
        left_lay.setOnClickListener(this);
        shaixuanSelectYearLl.setOnClickListener(this);
        shaixuanResetTv.setOnClickListener(this);
        shaixuanConfirmTv.setOnClickListener(this);
        timerPickCancelTv.setOnClickListener(this);
        timerPickConfirmTv.setOnClickListener(this);
        timerPickViewBg.setOnClickListener(this);
    }

    /**
     * Network hooks required by the base class. Nothing in this screen sends a request, so they
     * are empty.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest response, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest response, BaseResult result) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_lay:
                // While the year picker is still visible, including during its fade-out, the back
                // area is ignored, so the picker must be dismissed first.
                if (timerPickViewLl.getVisibility() == View.VISIBLE) {
                    return;
                } else {
                    finish();
                }
                break;

            case R.id.shaixuanSelectYearLl:
                showTimerPickView();
                break;

            case R.id.shaixuanResetTv:
                reset();
                break;

            case R.id.shaixuanConfirmTv:
                commit();
                break;

            // Cancel clears the year range, not just the dialog. Both labels return to the grey
            // placeholder, which commit later reads as "no year". The start wheel goes back to the
            // current year.
            case R.id.timerPickCancelTv: {
                hideTimerPickView();

                shaixuanStartYearTv.setTextColor(0xFFCCCCCC);
                shaixuanEndYearTv.setTextColor(0xFFCCCCCC);

                shaixuanStartYearTv.setText("选择年份");
                shaixuanEndYearTv.setText("选择年份");
                timerStartPickView.setSelectedIndex(startYears.size() - 1);

                // startYears.size() - 1 + START_YEAR is the current year, because the last start
                // index holds it. The rebuilt end list therefore has exactly one entry, the
                // current year.
                int endYear = startYears.size() - 1 + START_YEAR;
                endYears.clear();
                for (int i = endYear; i <= CalendarUtil.getCurrentDayYear(); i++) {
                    endYears.add(i + "");
                }
                timerEndPickView.setItems(endYears);
                timerEndPickView.setSelectedIndex(endYears.size() - 1);
                break;
            }

            case R.id.timerPickConfirmTv: {
                // The selected indexes are read straight from each wheel into its own list. This
                // relies on endYears matching what the end wheel currently shows, which the start
                // wheel's listener keeps true.
                String startYear = startYears.get(timerStartPickView.getSelectedIndex());
                shaixuanStartYearTv.setText(startYear);
                shaixuanStartYearTv.setTextColor(0xFF333333);

                String endYear = endYears.get(timerEndPickView.getSelectedIndex());
                shaixuanEndYearTv.setText(endYear);
                shaixuanEndYearTv.setTextColor(0xFF333333);

                hideTimerPickView();
                break;
            }

            // Tapping the backdrop only hides the picker. The labels keep their previous values,
            // unlike with cancel.
            case R.id.timerPickViewBg:
                hideTimerPickView();
                break;
        }
    }

    /**
     * The visibility check stops a second tap from restarting the fade-in while the picker is
     * already shown.
     */
    private void showTimerPickView() {
        if (timerPickViewLl.getVisibility() != View.VISIBLE) {
            timerPickViewLl.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(timerPickViewLl, "alpha", 0.0F, 1.0F).setDuration(300).start();
        }
    }

    /**
     * Fades out over 300 ms and only sets GONE once the animation ends. Until then, the picker
     * still counts as visible for the back-area check.
     */
    private void hideTimerPickView() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(timerPickViewLl, "alpha", 1.0F, 0.0F);
        anim.setDuration(300).start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                timerPickViewLl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears every grid selection and puts both year labels back to the placeholder. The year
     * wheels keep their positions and the screen stays open, so the user must still confirm to
     * return the empty filters.
     */
    private void reset() {
        selectStatePos = -1;
        selectTypePos = -1;
        selectTelPos = -1;
        selectIPRPos = -1;
        selectRiskPos = -1;
        if (null != companyStateAdapter) {
            companyStateAdapter.setSelectPos(-1);
        }
        if (null != companyTypeAdapter) {
            companyTypeAdapter.setSelectPos(-1);
        }
        if (null != companyTelAdapter) {
            companyTelAdapter.setSelectPos(-1);
        }
        if (null != companyIPRAdapter) {
            companyIPRAdapter.setSelectPos(-1);
        }
        if (null != companyRiskAdapter) {
            companyRiskAdapter.setSelectPos(-1);
        }

        shaixuanStartYearTv.setText("选择年份");
        shaixuanEndYearTv.setText("选择年份");
        shaixuanStartYearTv.setTextColor(0xFFCCCCCC);
        shaixuanEndYearTv.setTextColor(0xFFCCCCCC);

        //发送一个筛选重置的广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mappContext);
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.shaixuan.reset");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Converts the current state into the result Intent. Each -1 position becomes "", otherwise
     * the option text at that index is used. Each year label becomes "" if it still shows the
     * placeholder, otherwise its trimmed text. For example, selecting "注销" and leaving years unset
     * returns COMPANY_STATE="注销" and both year extras as "".
     */
    private void commit() {
        Intent intent = new Intent();
        intent.putExtra(COMPANY_STATE, selectStatePos == -1 ? "" : companyStateDatas.get(selectStatePos));
        intent.putExtra(COMPANY_TYPE, selectTypePos == -1 ? "" : companyTypeDatas.get(selectTypePos));
        intent.putExtra(COMPANY_TEL, selectTelPos == -1 ? "" : companyTelDatas.get(selectTelPos));
        intent.putExtra(COMPANY_IPR, selectIPRPos == -1 ? "" : companyIPRDatas.get(selectIPRPos));
        intent.putExtra(COMPANY_RISK, selectRiskPos == -1 ? "" : companyRiskDatas.get(selectRiskPos));
        String startYearStr = shaixuanStartYearTv.getText().toString().trim();
        String endYearStr = shaixuanEndYearTv.getText().toString().trim();
        intent.putExtra(COMPANY_START_YEAR, "选择年份".equals(startYearStr) ? "" : startYearStr);
        intent.putExtra(COMPANY_END_YEAR, "选择年份".equals(endYearStr) ? "" : endYearStr);
        setResult(RESULT_OK, intent);
        finish();
    }
}
