/*
 * Hosts the college screen: onCreate sets the layout and at once shows CollegeInActivityFragment
 * in R.id.fragment_container through toogleFragment. toogleFragment finds a fragment by its class
 * name used as tag, adds it if absent, hides every other tagged fragment and shows the chosen one,
 * all in one transaction. The key, menu and network callbacks are empty, so both key hooks return
 * false and server replies are ignored here.
 */
package org.lanvavo.dingwork.schoolCollege.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.schoolCollege.fragment.CollegeInActivityFragment;

import xtom.frame.http.HttpRequest;

/**
 * 学院
 */
public class CollegeActivity extends BaseCompatActivity {

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getExras() {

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college);
        swithCollege();
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }


    private void swithCollege() {
        toogleFragment(CollegeInActivityFragment.class);
    }


    /**
     * Fragments are keyed by the full class name, so calling again with the same class reuses the
     * existing instance instead of adding a duplicate. Each new instance gets an empty argument
     * Bundle.
     */
    public void toogleFragment(Class<? extends Fragment> fragmentClazz) {

        FragmentManager fManager = getSupportFragmentManager();
        String fname = fragmentClazz.getName();
        FragmentTransaction ft = fManager.beginTransaction();
        Fragment fragment = fManager.findFragmentByTag(fname);
        if (fragment == null) {
            try {
                fragment = fragmentClazz.newInstance();
                try {
                    Bundle args = new Bundle();
                    fragment.setArguments(args);
                    ft.add(R.id.fragment_container, fragment, fname);
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
        List<Fragment> fragments = fManager.getFragments();
        if (fragments != null) {
            for (Fragment fm : fragments) {
                // Untagged fragments are skipped, and the one being shown is left visible.
                if (fm != null && fm.getTag() != null) {
                    if (!fm.equals(fragment)) {
                        ft.hide(fm);
                    }
                }
            }
        }
        ft.show(fragment);
        // Allowing state loss lets the switch still commit if it runs after the activity state has
        // been saved.
        ft.commitAllowingStateLoss();
    }
}
