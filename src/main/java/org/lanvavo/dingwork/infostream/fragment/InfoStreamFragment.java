/*
 * Shows a swipeable set of channel pages built from a list of InfoTab and records how long the
 * user stays on each channel. setInfoTabs stores the tabs and selected index, then initFragment
 * builds the page list. On a rebuild it reuses matching pages from the previous list. On the first
 * build it puts placeholder pages at early college and business positions, and then rebinds the
 * adapter and page listener. EventBus messages later swap a placeholder at the current page for
 * its real page. onShow, onMyHide and page selection drive addTime, which adds milliseconds per
 * channel per day to a JSON string kept in preferences.
 */
package org.lanvavo.dingwork.infostream.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.adapter.MyFragmentStatePagerAdapter;
import org.lanvavo.dingwork.entity.EventBusCommonData;
import org.lanvavo.dingwork.entity.InfoTab;
import org.lanvavo.dingwork.fragment.EmptyFragment;
import org.lanvavo.dingwork.util.CountInfoUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

/**
 * 信息流主父类
 */
public class InfoStreamFragment extends BaseFragment {

    private ViewPager viewPager;
    MyFragmentStatePagerAdapter mAdapetr;

    private List<InfoTab> infoTabs;
    /**
     * Pages in tab order, so index i here belongs to infoTabs index i; initFragment rebuilds it
     * and onMessageEvent replaces entries in place.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Page shown after each rebuild in initFragment.
     */
    private int selTabIndex = 0;
    private FirstPageActivity activity;

    @Override
    protected void setListener() {

    }

    @Override
    protected void findView() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.infostream_fragment);
        super.onCreate(savedInstanceState);
        activity = (FirstPageActivity) getActivity();
        // Lets onMessageEvent receive placeholder events; the registration is removed in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Can be called again, for example after the tabs are reordered; existing pages that match a
     * tab are then reused rather than recreated.
     */
    public void setInfoTabs(List<InfoTab> infoTabs, int selTabIndex){
        this.infoTabs = infoTabs;
        this.selTabIndex = selTabIndex;
        initFragment();
    }
    
    /**
     * 绑定频道
     * @param position
     */
    public void setCurrentItem(int position){
        // Choosing the channel already on screen scrolls an InfoListFragment to the top and
        // refreshes it. Any other position, or a null entry, just jumps to that page without
        // animation.
        if(fragments.get(position) != null && position == viewPager.getCurrentItem()){
            if(fragments.get(position) instanceof InfoListFragment){
                ((InfoListFragment)fragments.get(position)).setListToTop();
                ((InfoListFragment)fragments.get(position)).autoRefreshData();
            }
        }else {
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * 绑定频道，不走刷新接口
     * @param position
     */
    public void setCurrentItem_new(int position){
        // Only switches pages and never refreshes; a null entry leaves the pager where it is.
        if(fragments.get(position) != null){
            viewPager.setCurrentItem(position, false);
        }
    }

    //调整排序后使用
    private Fragment findFragment(InfoTab curTab, ArrayList<Fragment> oldFragments){
        // A null or empty old list, as on the first build, leaves nothing to reuse.
        if(oldFragments == null || oldFragments.size() == 0) return null;

        String infoTabName = curTab.getName();

        // Any of the three college names reuses the first SchoolInfoCollegeFragment found and "商讯"
        // the first BusinessInfoFragment. Other tabs need an InfoListFragment whose tab has the
        // same channel id and name.
        for(Fragment fragment : oldFragments){
            if("学院".equals(infoTabName) || "精品课".equals(infoTabName) || "大学".equals(infoTabName)){
                if(fragment instanceof SchoolInfoCollegeFragment){
                    return fragment;
                }
            }else if("商讯".equals(infoTabName)){
                if(fragment instanceof BusinessInfoFragment){
                    return fragment;
                }
            }else{
                if(fragment instanceof InfoListFragment){
                    InfoTab informTab = ((InfoListFragment)fragment).getInfoTab();
                    if(informTab != null && informTab.getChannelid() != null && informTab.getChannelid().equals(curTab.getChannelid())
                        && informTab.getName().equals(curTab.getName())) return fragment;
                }
            }
        }

        return null;
    }

    /**
     * Pager index whose viewing time is being counted; addTime charges elapsed time to infoTabs at
     * this index, and onShow resets it to the visible page.
     */
    private int lastIndex = 1;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private void initFragment(){
        // With no tabs, the existing pages and adapter are kept unchanged.
        if(infoTabs == null || infoTabs.size() == 0) return;
        boolean isFirstLoad = false;    //是否需要进行第一次预加载懒加载
        if(fragments.size() == 0) isFirstLoad = true;
        ArrayList<Fragment> oldFragments = null;
        // The old pages are copied before fragments is cleared, because the same list object is
        // refilled below.
        if(fragments.size() > 0) {
            oldFragments = new ArrayList<>();
            oldFragments.addAll(fragments);
        }
        fragments.clear();

        if (infoTabs != null) {
            int i = 0;
            for (InfoTab infoTab : infoTabs) {
                Fragment fmOld = findFragment(infoTab, oldFragments);
                if(fmOld != null){
                    fragments.add(fmOld);
                    // Reused pages still advance i, so the placeholder limits below compare true
                    // tab positions.
                    i++;
                    continue;
                }

                if ("学院".equals(infoTab.getName()) || "精品课".equals(infoTab.getName()) || "大学".equals(infoTab.getName())) {
                    // On the first build, a college tab at position 0, 1 or 2 gets an
                    // EmptyFragment placeholder, while one at position 4 is created directly;
                    // onMessageEvent replaces the placeholder later.
                    if(isFirstLoad && i < 3) {  //懒加载
                        EmptyFragment fragment = new EmptyFragment();
                        fragments.add(fragment);
                    }else{
                        SchoolInfoCollegeFragment fragment = new SchoolInfoCollegeFragment();
                        fragments.add(fragment);
                    }
                } else if ("商讯".equals(infoTab.getName())) {
                    // Same idea for the business tab, with positions 0 to 3 getting
                    // EmptyFragmentBusiness; for example "商讯" at index 3 is a placeholder, at
                    // index 4 the real page.
                    if(isFirstLoad && i < 4) {  //懒加载，从0开始（学院按照0开始算）
                        EmptyFragmentBusiness fragment = new EmptyFragmentBusiness();
                        fragments.add(fragment);
                    }else{
                        BusinessInfoFragment fragment = new BusinessInfoFragment();
                        fragments.add(fragment);
                    }
                }else {
                    // The tab goes in under "infoTab", which is what findFragment reads back
                    // through getInfoTab on the next rebuild.
                    InfoListFragment fragment = new InfoListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("infoTab", infoTab);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
                i++;
            }
        }

        if(oldFragments != null) oldFragments.clear();

        mAdapetr = new MyFragmentStatePagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(mAdapetr);
        // Must follow setAdapter, since the pager has no pages to select before an adapter is set.
        viewPager.setCurrentItem(selTabIndex, false);
        // Dropping the previous listener keeps exactly one after repeated rebuilds; otherwise each
        // rebuild would add another set of scroll callbacks and time records.
        if(pageChangeListener != null) viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(activity == null) activity = (FirstPageActivity)getActivity();
                activity.onInfoPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving a page charges the time so far to the old page, then counting moves to
                // the new one; reselecting the same index records nothing.
                if(position != lastIndex){
                    addTime();
                    lastIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Subscribe
    public void onMessageEvent(EventBusCommonData event){
        // For the college event, a placeholder on the current page is swapped for a real
        // SchoolInfoCollegeFragment, but only if the current tab has one of the three college
        // names. A real page already there is left alone.
        if("EmptyFragmentShowed".equals(event.getName())){
            //学院，大学，精品课
            int selectIndex = viewPager.getCurrentItem();
            // The current pager item indexes both infoTabs and fragments, which share positions.
            InfoTab infoTab = infoTabs.get(selectIndex);
            if("学院".equals(infoTab.getName()) || "精品课".equals(infoTab.getName()) || "大学".equals(infoTab.getName())){
                if(fragments != null && fragments.size() > 0) {
                    Fragment tempFragment = fragments.get(selectIndex);
                    if(tempFragment instanceof EmptyFragment){
                        SchoolInfoCollegeFragment fragment = new SchoolInfoCollegeFragment();
                        fragments.set(selectIndex, fragment);
                        mAdapetr.notifyDataSetChanged();
                    }
                }
            }
        }else if("EmptyFragmentShowedBusiness".equals(event.getName())){
            //商讯
            int selectIndex = viewPager.getCurrentItem();
            InfoTab infoTab = infoTabs.get(selectIndex);
            // Business variant of the same swap, checked against the "商讯" tab and
            // EmptyFragmentBusiness.
            if("商讯".equals(infoTab.getName())){
                if(fragments != null && fragments.size() > 0) {
                    Fragment tempFragment = fragments.get(selectIndex);
                    if(tempFragment instanceof EmptyFragmentBusiness){
                        BusinessInfoFragment fragment = new BusinessInfoFragment();
                        fragments.set(selectIndex, fragment);
                        mAdapetr.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 第一次显示
     */
    public void onInfoFragmentShowed(){
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    /**
     * Zero means no time is being counted, and addTime then does nothing.
     */
    private long startTime = 0;
    /**
     * 开始记录停留时间
     */
    public void onShow() {
        // Starts the clock and points lastIndex at the visible page so the first record goes to
        // the right channel.
        startTime = System.currentTimeMillis();
        if(viewPager != null)
            lastIndex = viewPager.getCurrentItem();
    }

    /**
     * 保存停留时间并停止记录
     */
    public void onMyHide() {
        // After this, page changes record nothing until onShow starts the clock again.
        addTime();
        startTime = 0;
    }

    /**
     * 记录这次停留时间
     */
    private void addTime(){
        if(startTime == 0) return;
        long endTime = System.currentTimeMillis();
        long disTime = endTime - startTime;
        // Stays under 100 ms, such as 40 ms, restart the clock and are dropped.
        if(disTime < 100) {   //100以内只修改startTime，不保存
            startTime = endTime;
            return;
        }
        if(infoTabs == null) return;
        // An index past the end of the tabs skips saving.
        if(infoTabs.size() <= lastIndex) return;
        String channelid = infoTabs.get(lastIndex).getChannelid();
        String today = CountInfoUtil.getTodayStr();
        // The stored value has the form {day: {channelid: totalMillis}}.
        String jsonStr = PreferenceUtil.getString2(mappContext, "infoTimeJsonStr");
        try {
            if (!isNull(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                if(json.has(today)){
                    //有today
                    JSONObject list = json.getJSONObject(today);
                    if(list.has(channelid)){
                        // An existing total is added to, e.g. a stored 5000 plus 1200 elapsed
                        // saves 6200.
                        long oldDis = list.getLong(channelid);
                        disTime = disTime + oldDis;
                        list.put(channelid, disTime);
                    }else{
                        list.put(channelid, disTime);
                    }
                    jsonStr = json.toString();
                    PreferenceUtil.putString2(mappContext, "infoTimeJsonStr", jsonStr);
                    // The clock restarts at the save time, so the same interval is never counted
                    // twice.
                    startTime = endTime;
                    return;
                }
            }
            //无today
            JSONObject json = new JSONObject();
            JSONObject list = new JSONObject();
            list.put(channelid, disTime);
            json.put(today, list);
            jsonStr = json.toString();
            PreferenceUtil.putString2(mappContext, "infoTimeJsonStr", jsonStr);
        } catch (JSONException e) {
            // On a JSON error nothing is saved, but the clock below still restarts.
            e.printStackTrace();
        }
        startTime = endTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
