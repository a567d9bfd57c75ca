/*
 * Lets the user pick phone contacts or DingWork friends and add them as CRM customers, either one
 * at a time as a returned result or several at once through a confirm button. The static
 * startAction helpers put the type, group, category, multi-select flag and prior count into the
 * Intent, and getExras reads them back. onCreate wires two list adapters, one for the full list
 * and one for search results, then calls getListData; results come back through
 * doWhenDataCompelet, and search results through doWhenSearchCompelete. Selection state lives in
 * avatarDataList together with each Customer's select flag. oneUserSel keeps the two in step and
 * refreshes all three adapters and the confirm button.
 */
package org.lanvavo.dingwork.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.view.DingAvatarView;
import org.lanvavo.dingwork.view.MyEditWithRightClear;

import xtom.frame.util.ToastUtil;

public class AddPhoneToCustomerActivity extends CustomerCollect {
    /**
     * Value of the "type" extra; getExras falls back to it when the extra is missing.
     */
    public static final int TYPE_DINGWORK = 1;
    public static final int TYPE_PHONE = 0;
    private ImageButton back;
    private TextView title;

    private ProgressBar progressbar;
    private MyEditWithRightClear searchEdit;
    /**
     * contentlistview shows the full list and searchlistview shows the matches for the current
     * search text, each inside its own overlay area.
     */
    private XRecyclerView contentlistview, searchlistview;
    private View emtpyTxt, emtpyPhoneTxt;
    /**
     * Both adapters share addBtnClickListener and the multi-select flag, so a row behaves the same
     * in either list.
     */
    private PhoneOrFriendsAdapter adapter;

    private PhoneOrFriendsAdapter searchadapter;
    private View.OnClickListener addBtnClickListener;

    private AppBarLayout barLayout;
    private LinearLayout searchContainer;
    private TextView cancelText;
    private int type;
    /**
     * When false, tapping a row returns that contact as an activity result and finishes. When
     * true, taps toggle the row into avatarDataList.
     */
    private boolean canShooseMulti; //是否可以多选

    private String titleStr;

    /* 底部已选好头像控件 */
    private RecyclerView mRecyclerView;
    private BottomAvatarAdapter mAdapter;

    /**
     * Bottom bar holding the selected-avatar strip and confirm button; it is only made visible in
     * multi-select mode once the list has data.
     */
    private View bottom_lay;

    private Button confirm_btn;

    private View empty_search_txt;

    /**
     * Target group passed to doWhenAddBtnClick. isInMultiDepartment may overwrite it with the
     * user's single direct department, or null.
     */
    private Group groupinfo;

    /**
     * App bar height captured when search opens, so showSearchBar can restore it after
     * hideSearchBar collapses the bar to 0x0.
     */
    private int height;
    /**
     * 已选择的avatar队列
     */
    private List<Customer> avatarDataList = new ArrayList<Customer>();

    //用于记录直接部门，如果是一个则直接允许添加，否则弹窗选择部门
    private ArrayList<Group> directDepartments = new ArrayList<Group>();

    /**
     * Single-select start with count_before 0; type is chosen by the caller.
     */
    public static void startAction(Activity context, int type, Group groupinfo, String category) {
        startAction(context, type, groupinfo, category, false, 0);
    }

    /**
     * Phone-contact start where the caller chooses multi-select and the prior count.
     */
    public static void startAction(Activity context, Group groupinfo, String category, boolean canChooseMulti, int count_before) {
        startAction(context, TYPE_PHONE, groupinfo, category, canChooseMulti, count_before);
    }

    /**
     * count_before is later read with a default of 1 and passed on plus one to the department
     * chooser. For example, 0 here becomes 1 there.
     */
    public static void startAction(Activity context, int type, Group groupinfo, String category, boolean canChooseMulti, int count_before) {
        Intent intent = new Intent(context, AddPhoneToCustomerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("category", category);
        intent.putExtra("multi", canChooseMulti);
        intent.putExtra("count_before", count_before);
        context.startActivity(intent);
    }

    /**
     * Forces single-select, so tapping a row ends the screen through setResult with the contact's
     * details. count_before is not set here.
     */
    public static void startActionForResult(Activity context, int type, Group groupinfo, String category, int requestcode) {
        Intent intent = new Intent(context, AddPhoneToCustomerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("category", category);
        intent.putExtra("multi", false);
        context.startActivityForResult(intent, requestcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The fields used below, such as contentlistview
        // and addBtnClickListener, are assigned only in findView and setListener, so this code
        // relies on super.onCreate having run those hooks.
        setContentView(R.layout.activity_phone_customer);
        super.onCreate(savedInstanceState);
        //手机联系人或好友列表
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        contentlistview.setLayoutManager(manager);
        adapter = new PhoneOrFriendsAdapter(this, type);
        // addBtnClickListener must already exist here; an adapter built before setListener ran
        // would get null.
        adapter.setAddButtonClickListener(addBtnClickListener);
        adapter.setCanchooseMulti(canShooseMulti);
        contentlistview.setAdapter(adapter);
        LinearLayoutManager managersearch = new LinearLayoutManager(this);
        managersearch.setOrientation(LinearLayoutManager.VERTICAL);
        searchlistview.setLayoutManager(managersearch);
        searchadapter = new PhoneOrFriendsAdapter(this, type);
        searchadapter.setAddButtonClickListener(addBtnClickListener);
        searchadapter.setCanchooseMulti(canShooseMulti);
        searchlistview.setAdapter(searchadapter);

        // Loads the phone or friend list for the chosen type; the data arrives in
        // doWhenDataCompelet.
        getListData(type, groupinfo);

    }

    @Override
    protected boolean onKeyMenu() {

        return false;
    }

    /**
     * Consumes the back key while the search overlay is open, closing it instead of leaving the
     * screen.
     */
    @Override
    protected boolean onKeyBack() {
        if (searchContainer.getVisibility() == View.VISIBLE) {
            hideSearchLayout();
            return true;
        }
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        contentlistview = (XRecyclerView) findViewById(R.id.content_list);
        emtpyTxt = findViewById(R.id.emptytxt);
        emtpyPhoneTxt = findViewById(R.id.emptyview);
        empty_search_txt = findViewById(R.id.empty_search_txt);

        barLayout = (AppBarLayout) findViewById(R.id.app_bar);
        searchContainer = (LinearLayout) findViewById(R.id.search_container_layout);
        searchlistview = (XRecyclerView) findViewById(R.id.search_list);
        searchEdit = (MyEditWithRightClear) findViewById(R.id.edit_txt);
        cancelText = (TextView) findViewById(R.id.cancel_search);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        bottom_lay = findViewById(R.id.bottom_lay);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
    }

    @Override
    protected void getExras() {
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        category = getIntent().getStringExtra("category");
        // The title starts as the optional "title" extra or the add-customer string. It is then
        // replaced whenever type is 0 or 1, so the extra only survives for other type values.
        titleStr = mIntent != null && mIntent.hasExtra("title") ? mIntent.getStringExtra("title") : getResources().getString(R.string.add_customer);
        // A missing type defaults to 1, the DingWork friends list.
        type = mIntent.getIntExtra("type", 1);
        if (type == 0) {
            titleStr = getResources().getString(R.string.contact);
        }
        if (type == 1) {
            titleStr = getResources().getString(R.string.ddhy);
        }
        canShooseMulti = getIntent().getBooleanExtra("multi", false);
    }

    @Override
    protected void setListener() {
        title.setText(titleStr);
        // Both lists stay hidden until data or search results arrive and set them visible.
        contentlistview.setPullRefreshEnabled(false);
        contentlistview.setVisibility(View.GONE);

        searchlistview.setPullRefreshEnabled(false);
        searchlistview.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.search_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchLayout();
            }
        });
        // Each row's view carries its Customer as the tag. Entries already marked as customers are
        // rejected with a toast before any selection or result happens.
        addBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((Customer) view.getTag()).isCustomer()) {
                    ToastUtil.showToast(mContext, "不可重复添加哦~");
                    return;
                }
                resultForItemClick((Customer) view.getTag());
            }
        };
        // 搜索框
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchLayout();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only these two editor action ids trigger a search and consume the event. Because
                // afterTextChanged already searches on every edit, this usually re-runs the same
                // query.
                if ((actionId == 3 || actionId == 2)) {
                    doWhenTextSearch(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                doWhenTextSearch(s.toString());
            }
        });

        // Any touch on the overlay background closes search. Returning true keeps the touch from
        // reaching the views underneath.
        searchContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSearchLayout();
                return true;
            }
        });

        contentlistview.setLoadingMoreEnabled(true);
        contentlistview.setPullRefreshEnabled(false);
        contentlistview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                contentlistview.refreshComplete();
            }

            @Override
            public void onLoadMore() {
            }

        });

        searchlistview.setLoadingMoreEnabled(true);
        searchlistview.setPullRefreshEnabled(false);
        // Paging only applies to search results; onLoadMore asks for the next page through
        // loadMoreData.
        searchlistview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                searchlistview.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }

        });

        // The confirm button starts disabled; setconfirm_btn enables it once something is
        // selected.
        confirm_btn.setClickable(false);
        confirm_btn.setText("确定");
        confirm_btn.setBackgroundResource(R.drawable.file_bg_btn_disable);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the "company" category the && calls isInMultiDepartment, which also updates
                // groupinfo. So when the else branch runs for a company, it adds to the single
                // direct department found there. For other categories groupinfo stays as passed
                // in.
                if (avatarDataList != null && avatarDataList.size() > 0) {
                    //如果是企业，但是所在部门数超过一个，则弹出部门选择界面
                    if ("company".equals(category) && isInMultiDepartment()) {
                        // Each selected contact becomes a {name, mobile} object. The whole array
                        // is sent as a string in the "customers" parameter to the department
                        // chooser.
                        JSONArray array = new JSONArray();
                        for (Customer customer : avatarDataList) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("name", customer.getPhone_nickname());
                                object.put("mobile", customer.getPhone_mobile());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            array.put(object);
                        }
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_id", getCurrentUser().getId());
                        // The company id comes from the local group database for the current user,
                        // not from groupinfo.
                        String company_id = GroupListDBClient.get(mContext).getCompany(getCurrentUser().getId()).getGroup_id();
                        params.put("company_id", company_id);
                        params.put("customers", array.toString());
                        params.put("httptype", "crm");
                        AddCustomerChooseDepartmentActivity.startAction(mContext, "import_phones", params, directDepartments, getIntent().getIntExtra("count_before", 1) + 1);
                    } else {
                        doWhenAddBtnClick(avatarDataList, groupinfo);
                    }
                }
            }
        });
    }

    //判断是否在多个部门
    private boolean isInMultiDepartment() {
        // Collects the user's joined departments in groupinfo's company and drops any department
        // that is the parent of another joined one. It returns whether more than one direct
        // department remains. Example: joined A and B, where B's parent is A, leaves [B], returns
        // false and sets groupinfo to B.
        if (groupinfo == null) return false;
        String company_id = groupinfo.getRealCompany_id();
        String tmp = getCurrentUser().getId();
        //获取所在的部门，去除其中含有已加入下级部门的上级部门
        ArrayList<Group> departmentList = GroupListDBClient.get(mContext).selectDepartments(company_id, tmp);
        ArrayList<Group> myDepartmentList = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getJoinedGroups(getCurrentUser().getId(), departmentList);
        boolean has_yipin = false;
        directDepartments.clear();
        directDepartments.addAll(myDepartmentList);
        for (Group mygroup : myDepartmentList) {
            for (Group splitgroup : directDepartments) {
                // The break is needed because the list is modified inside its own for-each.
                // Continuing the loop after remove would throw ConcurrentModificationException.
                if (mygroup.getParent_id().equals(splitgroup.getGroup_id())) {
                    directDepartments.remove(splitgroup);
                    break;
                }
            }
            // Recomputed after every group, so only the size after the last removal counts. With
            // no joined groups the loop never runs and the result stays false.
            has_yipin = directDepartments.size() > 1;
        }
        // With zero or one direct department, groupinfo becomes that department, or null when none
        // remain.
        if (!has_yipin) {
            groupinfo = null;
            for (Group row : directDepartments) {
                groupinfo = row;
            }
        }
        return has_yipin;
    }

    /**
     * Empty text hides the results list and the no-match hint and gives the overlay a
     * half-transparent background. Non-empty text shows the list on white. The text is passed to
     * startSearchContent in both cases.
     */
    private void doWhenTextSearch(String searchtxt) {
        searchlistview.setVisibility(searchtxt.length() == 0 ? View.GONE : View.VISIBLE);
        searchContainer.setBackgroundColor(getResources().getColor(searchtxt.length() == 0 ? R.color.transhalf : R.color.white));
        if (searchtxt.length() == 0) {
            empty_search_txt.setVisibility(View.GONE);
            searchlistview.setVisibility(View.GONE);
            searchContainer.setBackgroundColor(getResources().getColor(R.color.transhalf));
        }
        startSearchContent(searchtxt);
    }

    private void showSearchLayout() {
        searchContainer.setBackgroundColor(getResources().getColor(R.color.transhalf));
        searchContainer.setVisibility(View.VISIBLE);
        searchlistview.setVisibility(View.GONE);
        empty_search_txt.setVisibility(View.GONE);
        // The height is read before hideSearchBar collapses the bar, while it still holds its real
        // size.
        height = barLayout.getHeight();
        // Clearing the text fires afterTextChanged, which resets the overlay through
        // doWhenTextSearch("").
        searchEdit.setText("");
        searchEdit.requestFocus();
        mInputMethodManager.showSoftInput(searchEdit, 0);
        hideSearchBar();
    }

    private void hideSearchLayout() {
        // Runs an empty search first, so results from a previous query are not reused when the
        // overlay next opens.
        startSearchContent("");
        searchContainer.setVisibility(View.GONE);
        mInputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        showSearchBar();
    }

    @Override
    public void doWhenDataCompelet(ArrayList<Customer> capCustomers, boolean isEnd) {
        // At the end of the data, load-more is turned off so the footer stops asking for pages.
        if (isEnd) {
            contentlistview.setNoMore(true);
            contentlistview.loadmoreComplete();
            contentlistview.setLoadingMoreEnabled(false);
        }
        contentlistview.setVisibility(View.VISIBLE);
        // The phone list and the friends list each have their own empty-state view.
        contentlistview.setEmptyView(type == TYPE_PHONE ? emtpyPhoneTxt : emtpyTxt);
        adapter.setUserList(capCustomers);
        adapter.notifyDataSetChanged();
        progressbar.setVisibility(View.GONE);

        if (null != capCustomers && capCustomers.size() > 0) {
            if (canShooseMulti) {
                bottom_lay.setVisibility(View.VISIBLE);
            }

            // The avatar strip is rebuilt on each data delivery. It adapts avatarDataList itself,
            // so adds and removes there appear after notifyDataSetChanged.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mAdapter = new BottomAvatarAdapter(R.layout.item_bottom_avatar_adapter_crmv3, avatarDataList);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // A tap on a bottom avatar deselects it by removing it from avatarDataList at
                    // that position.
                    if (position >= 0) {
                        Customer tmpDingUser = avatarDataList.get(position);
                        oneUserSel(false, position, tmpDingUser);
                    }
                }
            });


        } else {
            // With no entries at all, the bottom bar is hidden and the search bar collapses, since
            // there is nothing to search.
            bottom_lay.setVisibility(View.GONE);
            hideSearchBar();
        }

    }

    @Override
    public void doWhenSearchCompelete(ArrayList<Customer> capCustomers) {
        searchlistview.loadmoreComplete();
        // An empty result hides the list and shows the no-match hint.
        searchlistview.setVisibility(capCustomers.isEmpty() ? View.GONE : View.VISIBLE);
        empty_search_txt.setVisibility(capCustomers.isEmpty() ? View.VISIBLE : View.GONE);
        searchadapter.setUserList(capCustomers);
        searchadapter.notifyDataSetChanged();
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected void addCustomerSuccess() {
        success_dialog(getString(R.string.success_add));
        sendReloadUrlBroadcast("customerlist");
        // Select flags are cleared before the list is emptied, so rows in both lists redraw
        // unselected after the notifies below. setconfirm_btn then disables the button again.
        for (Customer customer : avatarDataList) {
            customer.setSelect(false);
        }
        avatarDataList.clear();
        mAdapter.notifyDataSetChanged();
        searchadapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        setconfirm_btn();
    }

    protected void sendReloadUrlBroadcast(String url) {
        // Sent through LocalBroadcastManager, so only receivers in this app process get it. The
        // "reloadurl" extra names the page to reload.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingwork.approve.h5.reload").putExtra("reloadurl", url));
    }

    /**
     * 隐藏顶部搜索栏
     */
    protected void hideSearchBar() {
        // Replacing the params with 0x0 collapses the app bar without changing its visibility.
        barLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(0, 0));
    }

    protected void showSearchBar() {
        // Restores full width and the saved height. If search was never opened, height is 0 and
        // the dimension resource is used instead.
        barLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                height != 0 ? height : (int) getResources().getDimension(R.dimen.search_lay_h)));
    }

    /**
     * In single-select mode every field goes into the result Intent. Phone numbers and emails are
     * JSON array strings, and "[]" when the customer has none.
     */
    private void resultForItemClick(Customer customer) {
        if (!canShooseMulti) {
            Intent intent = new Intent();
            intent.putExtra("type", "phone");
            intent.putExtra("name", customer.getPhone_nickname());
            JSONArray phone = new JSONArray();
            if (customer.getAllphone() != null) {
                for (String one : customer.getAllphone()) {
                    phone.put(one);
                }
            }
            intent.putExtra("phone", phone.toString());
            JSONArray email = new JSONArray();
            if (customer.getEmail() != null) {
                for (String s : customer.getEmail()) {
                    email.put(s);
                }
            }
            intent.putExtra("e_mail", email.toString());
            intent.putExtra("company", customer.getCompany());
            intent.putExtra("job", customer.getJob());
            intent.putExtra("address", customer.getAddress());
            intent.putExtra("birthday", customer.getBirthday());
            intent.putExtra("etc", customer.getEtc());
            setResult(Activity.RESULT_OK, intent);
            AddPhoneToCustomerActivity.this.finish();
        } else {
            final Customer tmpDingUser = customer;
            // indexOf returns -1 for an item not yet selected. oneUserSel only uses the index when
            // removing.
            boolean selected = !customer.isSelect();
            oneUserSel(selected, avatarDataList.indexOf(tmpDingUser), tmpDingUser);
        }
    }

    private void setconfirm_btn() {
        // For example, 3 selected shows the label with "(3)", a green background and a clickable
        // button; 0 shows the plain label and the disabled style.
        int selectedTotal = avatarDataList != null ? avatarDataList.size() : 0;
        if (selectedTotal > 0) {
            confirm_btn.setText("确定(" + selectedTotal + ")");
            confirm_btn.setBackgroundResource(R.drawable.bg_green_sel);
        } else {
            confirm_btn.setText("确定");
            confirm_btn.setBackgroundResource(R.drawable.file_bg_btn_disable);
        }
        confirm_btn.setClickable(selectedTotal > 0 ? true : false);
    }

    /**
     * Updates both the shared list and the Customer's select flag, then refreshes the avatar strip
     * and both row lists so all three agree.
     */
    public void oneUserSel(final boolean add, final int index, final Customer tmpDingUser) {
        log_w("sel num =" + avatarDataList.size() + ", add=" + add);
        if (add) {
            avatarDataList.add(tmpDingUser);
        } else {
            avatarDataList.remove(tmpDingUser);
        }
        tmpDingUser.setSelect(add);

        mAdapter.notifyDataSetChanged();
        searchadapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        // Posted so the scroll runs after the adapter change is laid out. Adding scrolls to the
        // last avatar; removing index 3 scrolls to 2, and removing index 0 scrolls to 0.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollToPosition(add?(avatarDataList.size()-1) : (index > 0 ? index - 1 : 0));
            }
        });
        setconfirm_btn();
    }

    // 底部流动的头像列表
    class BottomAvatarAdapter extends BaseQuickAdapter<Customer, BaseViewHolder> {
        public BottomAvatarAdapter(int layoutResId, List<Customer> data) {
            super(layoutResId, data);
        }

        /**
         * Each avatar shows the contact's small picture together with their nickname and mobile
         * number.
         */
        @Override
        protected void convert(BaseViewHolder helper, final Customer item) {
            ((DingAvatarView) helper.getView(R.id.avatar)).setAvatarInfo(item.getAvatar_small(), item.getPhone_nickname(), item.getPhone_mobile());
        }
    }
}
