/*
 * Hosts the academy screens as fragments in a single container, showing SchoolFragment on create
 * and logging a page-view event. Fragments are found and added under a tag equal to their class
 * name, so each class is created once and then only shown or hidden. toogleFragment and
 * toogleFragment_Label show one fragment and hide every other tagged one. The two switch methods
 * call them, then remove a passed-in search fragment in a separate transaction. Every transaction
 * is committed with commitAllowingStateLoss.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.fragment.SchoolFragment;
import org.lanvavo.dingwork.fragment.SchoolLabelFragment;
import org.lanvavo.dingwork.util.H5UrlFactory;

import xtom.frame.http.HttpRequest;

public class SchoolHomePageActivity extends BaseCompatActivity {

    @Override protected boolean onKeyBack() {
        return false;
    }

    @Override protected void findView() {

    }

    @Override protected void getExras() {

    }

    @Override protected void setListener() {

    }

    /**
     * Unlike the other pages, super.onCreate runs before the layout is set.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_schoolhome);
        swithSchool();
        // Records an analytics event each time this page is created.
        MobclickAgent.onEvent(mappContext, "472_view_academy_homepage");
    }

    @Override public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    private void swithSchool(){
        toogleFragment(SchoolFragment.class);
    }

    @Override protected void callAfterDataBack(HttpRequest request) {

    }

    @Override protected boolean onKeyMenu() {
        return false;
    }

    @Override protected void callBeforeDataBack(HttpRequest request) {

    }

    /**
     * Shows the fragment of the given class, creating it with empty arguments on first use, and
     * hides every other tagged fragment, all in one transaction.
     */
    public void toogleFragment(Class<? extends Fragment> clazz) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = clazz.getName();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Found by tag, so a fragment already added is reused together with its state.
        Fragment toggled = fragmentManager.findFragmentByTag(tag);
        if (toggled == null) {
            try {
                toggled = clazz.newInstance();
                toggled.setArguments(new Bundle());
                fragmentTransaction.add(R.id.fragment_container, toggled, tag);
            } catch (Exception e) {
            }
        }
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null && !fragmentList.isEmpty()) {
            for (Fragment fragment : fragmentList) {
                // Only tagged fragments are hidden. Skipping toggled keeps a reused fragment from
                // being hidden and shown in the same transaction.
                if (fragment != null && fragment.getTag() != null && !fragment.equals(toggled)) {
                    fragmentTransaction.hide(fragment);
                }
            }
        }
        fragmentTransaction.show(toggled);
        // This commit does not throw after the activity has saved its state; the change may then
        // be missing when the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Works like toogleFragment, but a new fragment gets web-page arguments. A reused fragment
     * keeps the arguments from its first creation.
     */
    public void toogleFragment_Label(Class<? extends Fragment> clazz) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = clazz.getName();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment toggled = fragmentManager.findFragmentByTag(tag);
        if (toggled == null) {
            try {
                toggled = clazz.newInstance();
                Bundle bundle = new Bundle();
                // The page address is built by H5UrlFactory from the relative path given here.
                bundle.putString("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("newfirst/newfirst.html"));
                bundle.putString("title", "\u6211\u7684\u8bfe\u5802");
                bundle.putBoolean("has_close", false);
                bundle.putBoolean("has_bottom_line", false);
                bundle.putBoolean("has_statuslay", true);
                toggled.setArguments(bundle);
                fragmentTransaction.add(R.id.fragment_container, toggled, tag);
            } catch (Exception e) {
            }
        }
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null && !fragmentList.isEmpty()) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null && fragment.getTag() != null && !fragment.equals(toggled)) {
                    fragmentTransaction.hide(fragment);
                }
            }
        }
        fragmentTransaction.show(toggled);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * When showsearchbutton is false, no fragment is toggled and the search fragment is only
     * removed.
     */
    public void switchSchoolFragment_label(Fragment schoolSearchFragment, boolean showschool, boolean showsearchbutton) {
        if (showsearchbutton) {
            if (showschool) {
                this.toogleFragment(SchoolFragment.class);
            } else {
                this.toogleFragment_Label(SchoolLabelFragment.class);
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The removal is its own transaction, committed after any toggle's commit.
        fragmentTransaction.remove(schoolSearchFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Always goes back to SchoolFragment before removing the given search fragment.
     */
    public void switchSchoolFragment(Fragment schoolSearchFragment) {
        this.toogleFragment(SchoolFragment.class);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(schoolSearchFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
