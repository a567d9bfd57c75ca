/*
 * Shows a phone contact list, taken from the host MyContactsActivity, sorted by the pinyin of each
 * nickname, with a letter side bar that jumps to the first contact under each letter. onCreate
 * uses contact_listview and dataindex right after super.onCreate, so findView and setListener must
 * already have run by then. fill_list gives pinyin to contacts that lack it, sorts the list and
 * records where each letter starts in firstNumberMap. The side bar listener reads that map to
 * scroll the list. Tapping a row opens HomePageActivity2 with that contact's details.
 */
package org.lanvavo.dingwork.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.CharacterParser;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity2;
import org.lanvavo.dingwork.activity.MyContactsActivity;
import org.lanvavo.dingwork.adapter.MyContactListRecyclerAdapter;
import org.lanvavo.dingwork.entity.PbUser;
import org.lanvavo.dingwork.view.ContactsSideBar;

import xtom.frame.http.HttpRequest;

/**
 * 手机通讯录Fragment
 * 排序方式按照昵称拼音首字母
 */
public class MyPbFragment extends BaseFragment
{
    private RecyclerView contact_listview;
    private MyContactListRecyclerAdapter adapter;
    private CharacterParser characterParser;//负责汉字转成拼音
    /**
     * Orders contacts by their pinyin string, so getPinyin must be non-null for every item;
     * fill_list ensures this before sorting. Names not starting with A-Z carry a "~" prefix, and
     * '~' comes after 'Z' in char order, so they sort after all letters.
     */
    private Comparator<PbUser> comparator = new Comparator<PbUser>() {
        @Override
        public int compare(PbUser o1, PbUser o2) {
            return o1.getPinyin().compareTo(o2.getPinyin());
        }
    };
    private MyContactsActivity activity;
    /**
     * Stays 0 when the fragment has no arguments; it picks which contact list the activity
     * returns.
     */
    private int dataindex;
    private ArrayList<PbUser> userList;
    private ContactsSideBar sideBar;
    private String pbtitle;//联系人标题
    private View emptyview;

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        request.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        request.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The host must be a MyContactsActivity, or this cast throws ClassCastException.
        activity = (MyContactsActivity)getActivity();
        setContentView(R.layout.frag_mypb);
        super.onCreate(savedInstanceState);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contact_listview.setLayoutManager(mLayoutManager);
        // fill_list sorts this list in place and rewrites the pinyin of its items.
        userList = activity.getDevicePbuses(dataindex);
        // Must exist before fill_list, which clears and refills it.
        firstNumberMap = new HashMap<>();
        characterParser = CharacterParser.getInstance();
        fill_list();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult data) {
    }
    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult data) {
    }
    @Override
    public void onHiddenChanged(boolean flag)
    {
        super.onHiddenChanged(flag);
    }
    @Override
    protected void findView()
    {
        contact_listview = (RecyclerView)rootView.findViewById(R.id.contact_listview);
        sideBar = (ContactsSideBar)rootView.findViewById(R.id.sliderbar);
        emptyview = rootView.findViewById(R.id.emptyview);
    }


    @Override
    protected void setListener()
    {
        sideBar.setOnTouchingLetterChangedListener(new SideBarListerner());
        if(getArguments() != null)
        {
            dataindex = getArguments().getInt("index",0);
            pbtitle = getArguments().getString("pbtitle");
        }

    }
    @Override
    public void onSaveInstanceState(Bundle outstate)
    {
        super.onSaveInstanceState(outstate);
    }

    /**
     * 利用分类的首字母查找列表中的位置
     * 记录首字母相同的第一个元素所在的位置
     */
    private HashMap<String,Integer> firstNumberMap;
    /**
     * 填充联系人RecyclerView
     */
    private void fill_list()
    {
        // With no contacts, only the empty view is shown, and the method returns before any
        // sorting or map building.
        if(userList != null && userList.size() != 0)
        {
            emptyview.setVisibility(View.GONE);
            contact_listview.setVisibility(View.VISIBLE);
            // The side bar stays hidden until firstNumberMap is built; it is shown again at the
            // end.
            sideBar.setVisibility(View.GONE);
        }
        else
        {
            emptyview.setVisibility(View.VISIBLE);
            contact_listview.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
            return;
        }
        //为还没有拼音的联系人生成拼音
        for(PbUser mpb:userList)
        {
            if (mpb.getPinyin() == null)
            {
                // The uppercase pinyin of the nickname is stored whole; only its first char
                // decides the letter group.
                String pinyin = characterParser.getSelling(mpb.getPhone_nickname()).toUpperCase();//这里先将姓名转化为拼音，然后截取第一个字母为分类字母
                // An empty pinyin takes '~', which is outside A-Z, so the name is stored as "~".
                // For example, "123" becomes "~123", while "ZHANG" stays as it is.
                char firstChar = pinyin.isEmpty() ? '~' : pinyin.charAt(0);
                if (firstChar < 'A' || firstChar > 'Z') {
                    mpb.setPinyin("~" + pinyin);//不是字母开头，排在字母之后
                } else {
                    mpb.setPinyin(pinyin);//首字母为A-Z
                }
            }
        }
        // Sorting runs before the "#" prefix is added, so non-letter names still sort on '~' and
        // end up at the tail.
        Collections.sort(userList, comparator);
        //记录每个字母对应的第一个联系人的位置
        firstNumberMap.clear();
        for (int j = 0; j < userList.size(); j++)
        {
            PbUser mpb = userList.get(j);
            //以~开头的(非字母)统一归入#
            if( mpb.getPinyin().charAt(0) == '~')
                mpb.setPinyin("#" + mpb.getPinyin());
            // Because the list is sorted, only the first index of each run of equal first chars is
            // stored. For example, pinyins AN, BAI, BO, #~1 give A→0, B→1, #→3.
            if(j == 0)
            {
                firstNumberMap.put(mpb.getPinyin().substring(0,1),j);
            }else
            {
                PbUser pbuser = userList.get(j-1);
                //更新字母分类首第一个字母的ID
                if(!mpb.getPinyin().substring(0,1).equals(pbuser.getPinyin().substring(0,1)))
                {
                    firstNumberMap.put(mpb.getPinyin().substring(0,1),j);
                }
            }
        }
        // The adapter is built once; later calls hand it the list again and refresh it.
        if(adapter == null)
        {
            adapter = new MyContactListRecyclerAdapter(mappContext,userList);
            contact_listview.setAdapter(adapter);
            adapter.setItemLisener(item_lay_listener);
        }
        else
        {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
        sideBar.setHashMap(firstNumberMap);
        sideBar.setVisibility(View.VISIBLE);
    }



    /**
     * SideBar回调接口实现类
     */
    public class SideBarListerner implements ContactsSideBar.OnTouchingLetterChangedListener
    {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters with no contacts have no map entry, so touching them does nothing.
            if (firstNumberMap.get(s) != null) {
                int position = firstNumberMap.get(s);
                contact_listview.scrollToPosition(position);
            }
        }
    }

    /**
     * 点击好友条目
     */
    private View.OnClickListener item_lay_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // This relies on the adapter setting each row view's tag to its PbUser.
            final PbUser musers = (PbUser)v.getTag();
            Intent intent = new Intent(mappContext,HomePageActivity2.class);
            intent.putExtra("useravatorstr",musers.getAvatar());
            intent.putExtra("usernamestr",musers.getPhone_nickname());
            intent.putExtra("useridstr",musers.getUid());
            intent.putExtra("usermobile",musers.getPhone_mobile());
            // The source label joins a fixed prefix with pbtitle from the arguments.
            intent.putExtra("fromstr","手机通讯录--"+pbtitle);
            intent.putExtra("fromtype",1);
            startActivity(intent);
        }
    };
}
