/*
 * Shows a filter sheet with four groups of tag chips, one each for type, status, date range and
 * category. Each group has a fixed list of labels and a selection list seeded from the launching
 * Intent. Each chip stores its group number (1–4) and its label as view tags. A tap toggles that
 * label in the matching selection list through checksel, then refreshes the group's adapter. Reset
 * clears all four selections, and OK returns them in a result Intent under the same extra keys
 * used for input. The adapters hold the selection lists by reference, so changing a list and
 * calling notifyDataChanged redraws the highlighting.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;

public class HistoryFilterActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Tapping view2 or close_img dismisses the screen without setting a result.
     */
    private View view2;
    private View close_img;
    private TextView resetbtn,okbtn;
    private TagFlowLayout typetaglay;
    private TagFlowLayout statustaglay;
    private TagFlowLayout datetaglay;
    private TagFlowLayout fenleitaglay;
    /**
     * Fixed label lists, filled in initdata; a chip is identified only by its label string.
     */
    private ArrayList<String> typeTags;
    private ArrayList<String> statusTags;
    private ArrayList<String> dateTags;
    private ArrayList<String> fenleiTags;
    /**
     * Current selections per group; each adapter holds these same list objects, so they must be
     * changed in place, never reassigned.
     */
    private ArrayList<String> typeTags_sel;
    private ArrayList<String> statusTags_sel;
    private ArrayList<String> dateTags_sel;
    private ArrayList<String> fenleiTags_sel;
    /**
     * Margin in pixels applied to all four sides of every chip; the same 5 input is used for both
     * axes.
     */
    private int tag_margin_lr;
    private int tag_margin_tb;
    /**
     * Adapters are created on the first setTagAdapter_* call and only refreshed on later calls.
     */
    private TagFlowAdapter tagFlowAdapter_type;
    private TagFlowAdapter tagFlowAdapter_status;
    private TagFlowAdapter tagFlowAdapter_date;
    private TagFlowAdapter tagFlowAdapter_fenlei;

    @Override
    protected void getExras() {

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historyfilter);

        // initdata attaches adapters to the TagFlowLayout fields, so findView must already have
        // set them by this point.
        initdata();
    }

    @Override
    protected void findView() {
        view2 = findViewById(R.id.view2);
        close_img = findViewById(R.id.close_img);
        typetaglay = (TagFlowLayout) findViewById(R.id.typetaglay);
        statustaglay = (TagFlowLayout) findViewById(R.id.statustaglay);
        datetaglay = (TagFlowLayout) findViewById(R.id.datetaglay);
        fenleitaglay = (TagFlowLayout) findViewById(R.id.fenleitaglay);
        resetbtn = (TextView) findViewById(R.id.resetbtn);
        okbtn = (TextView) findViewById(R.id.okbtn);
    }

    @Override
    protected void setListener() {
        view2.setOnClickListener(this);
        close_img.setOnClickListener(this);
        resetbtn.setOnClickListener(this);
        okbtn.setOnClickListener(this);
    }

    private void initdata() {

        // Absent extras yield null, which is replaced by an empty list so checksel, clear and
        // hassel never see null.
        typeTags_sel = getIntent().getStringArrayListExtra("typeTags_sel");
        statusTags_sel = getIntent().getStringArrayListExtra("statusTags_sel");
        dateTags_sel = getIntent().getStringArrayListExtra("dateTags_sel");
        fenleiTags_sel = getIntent().getStringArrayListExtra("fenleiTags_sel");
        if (typeTags_sel==null){
            typeTags_sel = new ArrayList<>();
        }
        if (statusTags_sel==null){
            statusTags_sel = new ArrayList<>();
        }
        if (dateTags_sel==null){
            dateTags_sel= new ArrayList<>();
        }
        if (fenleiTags_sel==null){
            fenleiTags_sel= new ArrayList<>();
        }

        // A label passed in through the Intent that is not in these lists stays selected and is
        // returned on OK, but no chip shows it.
        typeTags = new ArrayList<>();
        statusTags = new ArrayList<>();
        dateTags = new ArrayList<>();
        fenleiTags = new ArrayList<>();

        typeTags.add("请假");
        typeTags.add("加班");
        typeTags.add("换班");
        typeTags.add("出差");
        typeTags.add("采购");
        typeTags.add("请款");
        typeTags.add("报销");
        typeTags.add("办公用品申请");
        typeTags.add("用章申请");
        typeTags.add("自由类型");

        statusTags.add("审批中");
        statusTags.add("已通过");
        statusTags.add("已拒绝");
        statusTags.add("已撤回");

        dateTags.add("最近7天");
        dateTags.add("最近30天");
        dateTags.add("最近1年");

        fenleiTags.add("我发起的");
        fenleiTags.add("由我审批");
        fenleiTags.add("抄送给我");

        tag_margin_lr = BaseUtil.dip2px(mappContext,5);
        tag_margin_tb =BaseUtil.dip2px(mappContext,5);

        setTagAdapter_type();
        setTagAdapter_status();
        setTagAdapter_date();
        setTagAdapter_fenlei();

    }

    /**
     * The first call binds the adapter to typeTags_sel and group index 1, which must match the
     * index==1 branch in onClick; later calls just redraw the chips with the current selection.
     */
    private void setTagAdapter_type() {
        if (tagFlowAdapter_type==null){
            tagFlowAdapter_type = new TagFlowAdapter(typeTags);
            tagFlowAdapter_type.setDatas_sel(typeTags_sel);
            tagFlowAdapter_type.setAdapter_index(1);
            tagFlowAdapter_type.setClickListener(this);
            typetaglay.setAdapter(tagFlowAdapter_type);
        }else {
            tagFlowAdapter_type.notifyDataChanged();
        }
    }

    /**
     * Same pattern as the type group, with statusTags_sel and index 2.
     */
    private void setTagAdapter_status() {
        if (tagFlowAdapter_status==null){
            tagFlowAdapter_status = new TagFlowAdapter(statusTags);
            tagFlowAdapter_status.setDatas_sel(statusTags_sel);
            tagFlowAdapter_status.setAdapter_index(2);
            tagFlowAdapter_status.setClickListener(this);
            statustaglay.setAdapter(tagFlowAdapter_status);
        }else {
            tagFlowAdapter_status.notifyDataChanged();
        }
    }

    /**
     * Same pattern, with dateTags_sel and index 3.
     */
    private void setTagAdapter_date() {
        if (tagFlowAdapter_date==null){
            tagFlowAdapter_date = new TagFlowAdapter(dateTags);
            tagFlowAdapter_date.setDatas_sel(dateTags_sel);
            tagFlowAdapter_date.setAdapter_index(3);
            tagFlowAdapter_date.setClickListener(this);
            datetaglay.setAdapter(tagFlowAdapter_date);
        }else {
            tagFlowAdapter_date.notifyDataChanged();
        }
    }

    /**
     * Same pattern, with fenleiTags_sel and index 4.
     */
    private void setTagAdapter_fenlei() {
        if (tagFlowAdapter_fenlei==null){
            tagFlowAdapter_fenlei = new TagFlowAdapter(fenleiTags);
            tagFlowAdapter_fenlei.setDatas_sel(fenleiTags_sel);
            tagFlowAdapter_fenlei.setAdapter_index(4);
            tagFlowAdapter_fenlei.setClickListener(this);
            fenleitaglay.setAdapter(tagFlowAdapter_fenlei);
        }else {
            tagFlowAdapter_fenlei.notifyDataChanged();
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    /* 实现状态栏图标和文字颜色变黑 */
    @Override
    protected void setStatusBar() {
        // On API 23 and above the status bar becomes transparent and asks for dark icons through
        // setStatusBarDarkFont; older versions keep the base behaviour.
        if(Build.VERSION.SDK_INT>=23){
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            flag = setStatusBarDarkFont(flag, true);
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }else {
            super.setStatusBar();
        }
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        // Runs right after finish so the closing screen uses the bottom-out exit animation.
        overridePendingTransition(R.anim.none,R.anim.bottom_out);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view2:
            case R.id.close_img:
                onKeyBack();
                break;
            case R.id.tagname:
                // The label comes from the default tag and the group from the R.id.index tag, both
                // set in getView. For example, tapping a status chip gives index 2, toggles that
                // label in statusTags_sel and redraws only the status group.
                String name = (String) v.getTag();
                int index = (int) v.getTag(R.id.index);
                if (index==1){
                    checksel(typeTags_sel,name);
                    setTagAdapter_type();
                }else if (index==2){
                    checksel(statusTags_sel,name);
                    setTagAdapter_status();
                }else if (index==3){
                    checksel(dateTags_sel,name);
                    setTagAdapter_date();
                }else if (index==4){
                    checksel(fenleiTags_sel,name);
                    setTagAdapter_fenlei();
                }
                break;
            case R.id.resetbtn:
                // Clears in place rather than creating new lists, because each adapter still
                // refers to these exact objects; new lists would leave the chips showing the old
                // selection.
                typeTags_sel.clear();
                statusTags_sel.clear();
                dateTags_sel.clear();
                fenleiTags_sel.clear();

                setTagAdapter_type();
                setTagAdapter_status();
                setTagAdapter_date();
                setTagAdapter_fenlei();

                break;
            case R.id.okbtn:
                // The keys match those read in initdata, so the caller can pass this result back
                // in later to restore the same selection.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("typeTags_sel",typeTags_sel);
                intent.putStringArrayListExtra("statusTags_sel",statusTags_sel);
                intent.putStringArrayListExtra("dateTags_sel",dateTags_sel);
                intent.putStringArrayListExtra("fenleiTags_sel",fenleiTags_sel);
                setResult(RESULT_OK,intent);
                // setResult is called before onKeyBack, because the result has to be set before
                // finish closes the activity.
                onKeyBack();
                break;
        }
    }

    /**
     * Toggles name in dataList: it removes the first equal entry if there is one, otherwise it
     * appends. With ["a"], toggling "a" gives [] and toggling "b" gives ["a","b"]. Only one
     * occurrence is removed per call, so a duplicated label from the Intent needs more than one
     * tap to clear.
     */
    private void checksel(List<String> dataList, String name) {
        boolean has = false;
        Iterator<String> iterator = dataList.iterator();
        while (iterator.hasNext()){
            String s = iterator.next();
            if (s.equals(name)){
                iterator.remove();
                has = true;
                break;
            }
        }
        if (!has){
            dataList.add(name);
        }
    }

    /**
     * Builds one chip per label and highlights a chip when its label is in the selection list it
     * was given.
     */
    private class TagFlowAdapter extends TagAdapter<String> {

        private List<String> datas_sel;
        private List<String> datas;
        private View.OnClickListener clickListener;
        /**
         * Group number stamped on each chip so the shared onClick knows which selection list to
         * toggle.
         */
        private int adapter_index;

        public TagFlowAdapter(List<String> datas) {
            super(datas);
            // Keeps its own reference to the label list so getView can look labels up by position.
            this.datas=datas;
        }

        public void setDatas_sel(List<String> datas_sel) {
            this.datas_sel = datas_sel;
        }

        /**
         * Linear scan comparing with equals; a null or empty selection list means nothing is
         * selected.
         */
        private boolean hassel(String name) {
            if (datas_sel !=null && datas_sel.size()>0){
                for (String s_sel: datas_sel){
                    if (s_sel.equals(name)){
                        return true;
                    }
                }
            }
            return false;
        }

        public void setClickListener(View.OnClickListener clickListener){
            this.clickListener=clickListener;
        }

        public void setAdapter_index(int adapter_index){
            this.adapter_index=adapter_index;
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            // Inflated with no parent, so the chip gets its margins from the MarginLayoutParams
            // built below.
            View view = LayoutInflater.from(mContext).inflate(R.layout.approve_filter_tag, null);
            TextView tagname = view.findViewById(R.id.tagname);

            String tag = datas.get(position);
            tagname.setText(tag);
            // Selected chips get the _s background and one text colour; unselected chips get the
            // _n background and another colour.
            if (hassel(tag)){
                tagname.setBackgroundResource(R.drawable.backgroud_approve_tag_s);
                tagname.setTextColor(0xff2dc4b9);
            }else {
                tagname.setBackgroundResource(R.drawable.backgroud_approve_tag_n);
                tagname.setTextColor(0xff555555);
            }
            // Two tags on the same view: the keyed tag holds the group number and the default tag
            // holds the label, and onClick reads both back.
            tagname.setTag(R.id.index,adapter_index);
            tagname.setTag(tag);
            tagname.setOnClickListener(clickListener);

            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            margin.setMargins(tag_margin_lr,tag_margin_tb,tag_margin_lr,tag_margin_tb);
            view.setLayoutParams(margin);
            return view;
        }
    }
}
