/*
 * Base for list screens: inflates a coordinator layout holding an app bar, toolbar, search area
 * and an XRecyclerView, and gives the recycler a vertical linear layout manager in findView.
 * Subclasses work with the protected views and can collapse the app bar.
 */
package org.lanvavo.dingwork.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.R;

abstract public class RecyclerViewFragment extends BaseFragment
{
    protected  XRecyclerView mRecyclerView;
    protected  View search_lay;
    protected  Toolbar toolbar;
    protected  AppBarLayout barLayout;
    protected  ProgressBar progressbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, the same order the other fragments use before
        // their views are found.
        setContentView(R.layout.frag_recyclerview_coordinatorlayout);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void findView()
    {
        barLayout = (AppBarLayout)rootView .findViewById(R.id.app_bar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        search_lay = rootView.findViewById(R.id.search_lay);
        mRecyclerView = (XRecyclerView)rootView. findViewById(R.id.list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mappContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    protected void hideSearchLayout()
    {
        // Zero-size layout params collapse the app bar, and the toolbar and search area inside it
        // go with it.
        barLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(0,0));
    }

}
