/*
 * Runs the screen after registration: the user can create a company, join one, skip to the first
 * page, or pick from a list of nearby groups sorted by distance. onCreate sets up the list, makes
 * two parts of the hint text clickable and resolves a location. Location comes either from a fresh
 * fix, reported by a broadcast the activity registers for, or from the stored position. With
 * coordinates, getlistdata sends paged request 571. Results are merged into nearusers, sorted by
 * distance in fill_list and shown through one adapter. When location or loading fails, locfailed
 * shows the empty view instead.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyNearListAdapter;
import org.lanvavo.dingwork.entity.NearGroup;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class CompanyCreateOrJoinActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageView img_create;
    private ImageView img_join;
    private XRecyclerView recyclerView;
    private View empty;
    private TextView tv_hint;
    private ProgressBar progressBar;
    private TextView tv_gonext;

    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    /**
     * Shared with the adapter: a refresh replaces its contents, a load-more appends to it, and
     * fill_list sorts it in place.
     */
    private ArrayList<NearGroup> nearusers = new ArrayList<NearGroup>();

    private CompanyNearListAdapter adapter;

    private String lng;
    private String lat;

    /**
     * Result of maybegetlocation; true means wait for a fresh fix by broadcast, false means use
     * the stored position at once.
     */
    private boolean regetloc;

    /**
     * One-based page number sent as "page"; reset to 1 on refresh and incremented before each
     * load-more.
     */
    private int current_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companycreateorjoin);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        initView();
        checkLocationRight();

        // The key joins a fixed prefix with the user id, so the flag is per user; entering this
        // screen sets it to false.
        String gfg = "first_get_group_" + getCurrentUser().getId();
        PreferenceUtil.putBoolean2(mappContext, gfg, false);
    }

    private void initView() {
        // The spans cover characters [2,6) and [7,11), so the hint text must be at least 11
        // characters long or setSpan throws IndexOutOfBoundsException.
        String hintText = tv_hint.getText().toString();
        SpannableString spannableString = new SpannableString(hintText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                createCompany();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Fully opaque ARGB color, underlined so the span reads as a link.
                ds.setColor(0xff2dc4b9);
                ds.setUnderlineText(true);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                joinCompany();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff2dc4b9);
                ds.setUnderlineText(true);
            }
        };

        spannableString.setSpan(clickableSpan, 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_hint.setText(spannableString);
        // Without LinkMovementMethod, taps on the spans would not reach their onClick.
        tv_hint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 判断定位权限
     */
    private void checkLocationRight() {
        regetloc = getApplicationContext().maybegetlocation();
        if (regetloc) {
            // If permission is missing, request code 100 is handled in onRequestPermissionsResult,
            // which either starts the fix or falls back to locfailed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            } else {
                getApplicationContext().nowgetlocation();
            }

            // Registered in both permission branches so the result broadcast is caught however the
            // fix was started; onDestroy unregisters it.
            mFilter = new IntentFilter("org.lanvavo.dingwork.location");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };
            registerReceiver(mReceiver, mFilter);
        } else {
            lng = getPosition().getLng();
            lat = getPosition().getLat();
            // A stored longitude starting with "0" counts as no location: "0.0" shows the empty
            // view, while "116.3" loads page data.
            if (lng.startsWith("0")) {
                progressBar.setVisibility(View.GONE);
                locfailed();
            } else {
                getlistdata("refresh");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // A single permission was requested, so only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getApplicationContext().nowgetlocation();
            } else {
                progressBar.setVisibility(View.GONE);
                locfailed();
            }
        } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void handleEvent(Intent intent) {
        if ("org.lanvavo.dingwork.location".equals(intent.getAction())) {
            // The "success" extra defaults to false, so a broadcast without it is treated as a
            // failed fix.
            boolean loc = intent.getBooleanExtra("success", false);
            if (loc) {
                lng = getPosition().getLng();
                lat = getPosition().getLat();
                getlistdata("refresh");
            } else {
                progressBar.setVisibility(View.GONE);
                locfailed();
            }
        }
    }

    /**
     * Refreshes the adapter with whatever the list holds, turns off load-more, then forces the
     * empty view over the list whatever its contents.
     */
    private void locfailed() {
        fill_list();
        recyclerView.setLoadingMoreEnabled(false);
        empty.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void getlistdata(String desc) {
        String url = addCompanyWebService("nearby/admin");
        HashMap<String, String> params = new HashMap<>();
        params.put("dx_get", "1");
        params.put("page", String.valueOf(current_page));
        params.put("lng", lng);
        params.put("lat", lat);
        // The description ("refresh" or "loadmore") travels with the request and is read back in
        // the callbacks to choose replace or append and whether to show the progress bar.
        HttpRequest request = new HttpRequest(571, url, params, desc) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new GResult<NearGroup>(jo) {
                    @Override
                    public NearGroup parse(JSONObject jo) throws DataParseException {
                        return new NearGroup(jo);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult br) {
        if (request.getId() == 571) {
            ArrayList<NearGroup> objs = ((GResult<NearGroup>) br).getObjects();
            // A refresh replaces the list; any other description appends non-empty pages after
            // ending the load-more footer.
            if ("refresh".equals(request.getDescription())) {
                nearusers.clear();
                nearusers.addAll(objs);
                recyclerView.refreshComplete();
            } else {
                recyclerView.loadMoreComplete();
                if (objs.size() > 0) {
                    nearusers.addAll(objs);
                }
            }
            fill_list();
            // Load-more stops once the total reaches 20. A first page of 12 leaves it enabled; 20
            // or more disables it.
            if (nearusers.size() >= 20) {
                recyclerView.setLoadingMoreEnabled(false);
            } else {
                recyclerView.setLoadingMoreEnabled(true);
            }
        }
    }

    /**
     * Sorts ascending by getDistance_d; equal distances compare as 0.
     */
    private Comparator<NearGroup> comparator_distance = new Comparator<NearGroup>() {
        @Override
        public int compare(NearGroup left, NearGroup right) {
            if (left.getDistance_d() > right.getDistance_d()) {
                return 1;
            } else if (left.getDistance_d() < right.getDistance_d()) {
                return -1;
            }
            return 0;
        }
    };

    private void fill_list() {
        // Lists of zero or one item are left as they are.
        if (nearusers != null && nearusers.size() > 1) {
            Collections.sort(nearusers, comparator_distance);
        }
        // The adapter is created once over nearusers; later calls hand it the same list and notify
        // it of changes.
        if (adapter == null) {
            adapter = new CompanyNearListAdapter(mappContext, nearusers);
            recyclerView.setAdapter(adapter);
            adapter.setAddclicklistener(addlistener);
            adapter.setItemClickListener(itemListener);

        } else {
            adapter.setUserList(nearusers);
            adapter.notifyDataSetChanged();
        }

        if (nearusers == null || nearusers.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener addlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the NearGroup stored under the R.id.TAG view tag.
            NearGroup userinfo = (NearGroup) view.getTag(R.id.TAG);
            InviteToTeam(userinfo);
            MobclickAgent.onEvent(mContext, "757_register_add_nearbygroup");
        }
    };

    private View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NearGroup group = (NearGroup) view.getTag(R.id.rv_tag);
            // Types 0 and 2 open the same group page, and type 2 adds its type and attestation
            // status; any other type does nothing.
            if (0 == group.getGroup_type()) {
                Intent intent = new Intent(mappContext, GroupPageActivity2.class);
                intent.putExtra("groupavatorstr", group.getgroup_avatar());
                intent.putExtra("groupnamestr", group.getgroup_name());
                intent.putExtra("groupidstr", group.getid());
                intent.putExtra("groupcode", group.getgroup_code());
                intent.putExtra("grouppositionstr", group.getlocation());
                intent.putExtra("groupavatar_large", group.getgroup_avatar_large());
                intent.putExtra("fromstr", getResources().getString(R.string.near_team));
                intent.putExtra("fromtype", 2);
                startActivity(intent);
            } else if (2 == group.getGroup_type()) {
                Intent intent = new Intent(mappContext, GroupPageActivity2.class);
                intent.putExtra("groupavatorstr", group.getgroup_avatar());
                intent.putExtra("groupnamestr", group.getgroup_name());
                intent.putExtra("groupidstr", group.getid());
                intent.putExtra("groupcode", group.getgroup_code());
                intent.putExtra("grouppositionstr", group.getlocation());
                intent.putExtra("groupavatar_large", group.getgroup_avatar_large());
                intent.putExtra("fromstr", getResources().getString(R.string.near_team));
                intent.putExtra("fromtype", 2);
                intent.putExtra("type", group.getGroup_type());
                intent.putExtra("groupAttestation_status", group.getAttestation_status());
                startActivity(intent);
            }
        }
    };

    /**
     * 申请加入公司
     */
    private void InviteToTeam(NearGroup userinfo) {
        // The group id goes in the "uid" extra, with "bgroup" true, origin 5 and the group's type.
        Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
        intent.putExtra("bgroup", true);
        intent.putExtra("uid", userinfo.getid());
        intent.putExtra("origin", 5);
        intent.putExtra("type", userinfo.getGroup_type());
        startActivity(intent);
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult br) {
        if (request.getId() == 571) {
            ToastUtil.showToast(mappContext, br.getMsg());
            // A failed request falls back to the empty view in the same way as a failed location.
            locfailed();
        }
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, int id) {
        if (id == 571) {
            ToastUtil.showToast(mappContext, "服务器返回数据失败");
            locfailed();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the regetloc branch registers a receiver; clearing the field keeps a second call
        // from unregistering it again.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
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
    protected void findView() {
        img_create = (ImageView) findViewById(R.id.img_create);
        img_join = (ImageView) findViewById(R.id.img_join);
        recyclerView = (XRecyclerView) findViewById(R.id.listview);
        empty = findViewById(R.id.emptyview);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        tv_gonext = (TextView) findViewById(R.id.tv_gonext);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        img_create.setOnClickListener(this);
        img_join.setOnClickListener(this);
        tv_gonext.setOnClickListener(this);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at page 1; a load-more advances the page before
                // requesting.
                current_page = 1;
                getlistdata("refresh");
            }

            @Override
            public void onLoadMore() {
                current_page += 1;
                getlistdata("loadmore");
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        if (request.getId() == 571) {
            // The progress bar shows only for refreshes; load-more relies on the list's own
            // footer.
            if ("refresh".equals(request.getDescription())) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        if (request.getId() == 571) {
            // After every 571 request, the list is shown and the empty view and progress bar are
            // hidden.
            recyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_create:
                createCompany();
                break;
            case R.id.img_join:
                joinCompany();
                break;
            case R.id.tv_gonext:
                MobclickAgent.onEvent(mContext, "757_register_to_firstpage_direct");
                startActivity(new Intent(mappContext, FirstPageActivity.class));
                // Finishing here keeps Back on the first page from returning to this screen.
                finish();
                break;
        }
    }

    /**
     * 创建公司流程
     */
    private void createCompany() {
        MobclickAgent.onEvent(mContext, "757_register_create_company_step1");
        Intent createIntent = new Intent(mappContext, CreateCompanyNewUserActivity.class);
        startActivity(createIntent);
    }

    /**
     * 加入公司
     */
    private void joinCompany() {
        MobclickAgent.onEvent(mContext, "757_register_join_company");
        Intent joinIntent = new Intent(mappContext, AddTeamActivity.class);
        startActivity(joinIntent);
    }
}
