/*
 * Base for list screens that share a toolbar, an app bar holding a search area, and an
 * XRecyclerView list. findView binds the common widgets by fixed ids and installs the toolbar as
 * the action bar, so subclass layouts must contain a toolbar view; the other fields stay null if
 * their ids are absent. The helpers resize the app bar to hide or show the search area, swap the
 * search label for an edit box, and send a local broadcast when work groups change.
 */
package org.lanvavo.dingwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.lanvavo.dingwork.util.BaseUtil;

public abstract class BaseCompatUIContorlActivity extends BaseCompatActivity {
    protected AppBarLayout barLayout;
    protected EditText exittxt;
    protected TextView searchTextView;

    protected Toolbar toolbar;
    protected View search_lay;
    protected XRecyclerView mRecyclerView;
    protected ImageButton functionBtn;
    protected View emptyLayoutView;
    public BaseCompatUIContorlActivity() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void findView() {
        this.barLayout = findViewById(R.id.app_bar);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //去掉ActionBar的阴影
        getSupportActionBar().setElevation(0.0f);
        this.search_lay = findViewById(R.id.search_lay);
        this.mRecyclerView = findViewById(R.id.list);
        this.functionBtn = findViewById(R.id.function_btn);
        this.emptyLayoutView = findViewById(R.id.empty_layout);
        this.exittxt = findViewById(R.id.exittxt1);
        this.searchTextView = findViewById(R.id.search_text);
    }


    /**
     * Needs findView to have bound the list; with no empty layout in the screen, nothing is set.
     */
    protected void setListEmptyView() {
        if (this.emptyLayoutView != null) {
            mRecyclerView.setEmptyView(this.emptyLayoutView);
        }
    }

    protected void hideTopTextShowEdit(){
        // Needs both search_text and exittxt1 in the layout.
        this.searchTextView.setVisibility(View.GONE);
        this.exittxt.setVisibility(View.VISIBLE);
    }

    protected void hideSearchlayout() {
        // Collapses the app bar by giving it zero width and height rather than changing its
        // visibility.
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(0, 0);
        barLayout.setLayoutParams(lp);
    }

    protected void showSearchlayout() {
        // Restores full width and the search_lay_h height, converted from the dimension resource
        // to pixels.
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.search_lay_h));
        barLayout.setLayoutParams(lp);
    }
    protected void showSearchlayoutDepartment() {
        // A fixed 64dp height, converted to pixels for the screen density, is used in place of the
        // search_lay_h dimension.
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtil.dip2px(this,64));
        barLayout.setLayoutParams(lp);
    }
    /**
     *
     * 工作组列表变化时的广播
     */
    protected void workGroupChanged() {
        Intent intent = new Intent();
        // Receivers must register with LocalBroadcastManager for this action; the intent carries
        // no extras.
        intent.setAction("org.lanvavo.dingwork.workgroup.changed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
