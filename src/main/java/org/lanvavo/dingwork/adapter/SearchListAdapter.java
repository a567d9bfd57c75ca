/*
 * Backs a search result list that shows matching groups first and matching contacts after them in
 * one ListView. getCount adds the cached sizes groupsize and lianxisize, getItemViewType splits
 * positions at groupsize, and getView inflates a row for each type and fills it through setData_0
 * or setDataText. Each row keeps its ViewHolder under the keyed tag R.id.TAG and its bound Group
 * or OneUser as the plain tag, which the click listeners read back. The cached sizes are only
 * refreshed by the constructor, setList, setgroupList and setgroupinfo, so the lists should be
 * changed through these methods.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.MyContactsActivity;
import org.lanvavo.dingwork.activity.ShowLargePicActivity;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class SearchListAdapter extends XtomAdapter {

    private Activity mActivity;
    /**
     * Contacts shown after the groups; a row at list position p reads index p - groupsize.
     */
    private ArrayList<OneUser> userList;
    private ArrayList<Group> groupList;
    private XtomListView mListView;
    /**
     * Cached size of userList, 0 when it is null; with groupsize it decides getCount and where the
     * type split falls.
     */
    private int lianxisize = 0;
    /**
     * Cached size of groupList; every position below it is a group row.
     */
    private int groupsize = 0;
    private BaseFragment fragment;
    /**
     * When set, it replaces the default click handlers on both group and contact rows.
     */
    private View.OnClickListener mclickListener;
    /**
     * Query text that setDataText uses to decide whether to show the real name under a note name.
     */
    private String searchStr=null;

    /**
     * VIEWTYPE_0 group item
     * VIEWTYPE_1 contact item
     * VIEWTYPE_2 remaining positions
     **/
    private static final int VIEWTYPE_0 = 0, VIEWTYPE_1 = 1, VIEWTYPE_2 = 2;

    /**
     * The context is cast to Activity and later used for the window manager and
     * startActivityForResult, so any other Context throws ClassCastException here.
     */
    public SearchListAdapter(Context context, ArrayList<OneUser> userList,ArrayList<Group> group,
                             XtomListView mListView) {
        super(context);
        this.userList = userList;
        mActivity = (Activity) context;
        this.mListView = mListView;

        if (userList==null){
            lianxisize = 0;
        }else{
            lianxisize = userList.size();
        }
        setgroupList(group);

        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The three option sets differ only in placeholder drawable: options for contact avatars,
        // options2 for ordinary group avatars and options_company for type 2 groups; all decode as
        // RGB_565, cache in memory and on disk, and round corners with radius 6.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.headtest)
        .showImageForEmptyUri(R.drawable.headtest)
        .showImageOnFail(R.drawable.headtest)
        .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new RoundedBitmapDisplayer(6))
        .build();
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.team_image)
		.showImageForEmptyUri(R.drawable.team_image)
		.showImageOnFail(R.drawable.team_image)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6)).build();
        options_company = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.creat_company)
                .showImageForEmptyUri(R.drawable.creat_company)
                .showImageOnFail(R.drawable.creat_company)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }


    /**
     * When a fragment is set, homeclicklistener and grouphomeclicklistener start activities
     * through it instead of through the Activity for a result.
     */
    public void setuseFragment(BaseFragment fm) {
        fragment = fm;
    }

    public void setClickListener(View.OnClickListener listener) {
        mclickListener = listener;
    }

    /**
     * A null list counts as empty, so getCount still works before groups arrive.
     */
    public void setgroupList(ArrayList<Group> group) {
        this.groupList = group;
        if(group!=null){
            groupsize=group.size();
        }else{
            groupsize =0;
        }
    }

    /**
     * Finds the group with id g_id by a linear scan, then removes it when group is null or
     * replaces it in place; if no id matches, i ends equal to the list size and remove or set
     * throws IndexOutOfBoundsException, so g_id must be present.
     */
    public void setgroupinfo(Group group,String g_id) {
        int i=0;
        for (Group grou:groupList){
            if (grou.getGroup_id().equals(g_id)){
                break;
            }
            i++;
        }
        if (group==null){
            groupList.remove(i);
        }else {
            groupList.set(i,group);
        }

        // Recomputed so getCount and the type split follow a removal.
        groupsize=groupList.size();
    }



    /**
     * Replaces the contact section; a null list shows no contacts.
     */
    public void setList(ArrayList<OneUser> list) {

        userList = list;
        if(list==null)
            lianxisize=0;
        else
            lianxisize = userList.size();
    }
    

    public void setSearchStr(String str) {
        this.searchStr=str;
    }

    /**
     * For example 3 groups and 5 contacts give 8 rows.
     */
    @Override
    public int getCount() {
        return lianxisize +groupsize;
    }

    /**
     * Rows carry their data in view tags rather than through getItem or getItemId.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Must cover every value getItemViewType returns so that ListView keeps a separate recycle
     * pool per row layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * With groupsize 3 and lianxisize 5, positions 0-2 are groups, 3-7 are contacts, and 8 or more
     * would be type 2, which getCount never reaches.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < groupsize) {
            return VIEWTYPE_0;
        } else if (position < groupsize +lianxisize){
            return VIEWTYPE_1;
        }
        return VIEWTYPE_2;
    }

    @Override
    public View getView(int position, View mView, ViewGroup parent) {
        int viewType = getItemViewType(position);
       // ListView only passes back a recycled view of the same type, so a reused row already holds
       // the right ViewHolder.
       if(mView==null){
           mView = get(viewType);
       }
        if(viewType==VIEWTYPE_1){
            // Shifts past the group rows: position 4 with groupsize 3 reads userList index 1.
            OneUser one = userList.get(position-groupsize);
            setData_1(viewType, mView, one, position);
            // Set after setData_1 so chatclicklistener finds the user; the holder survives because
            // it lives under the keyed tag R.id.TAG.
            mView.setTag(one);

        }else if(viewType==VIEWTYPE_0) {
            Group group=groupList.get(position);
            // The holder comes from the keyed tag, so replacing the plain tag with the group below
            // does not lose it.
            setData_0( (ViewHolder0)mView.getTag(R.id.TAG),group, viewType, position);
            mView.setTag(group);
            // Group rows store their absolute position, while contact rows store their index
            // within userList.
            mView.setTag(R.id.index,position);
            // Listeners are set again on every bind because a recycled row may have served another
            // entry.
            if (mclickListener != null) {
                mView.setOnClickListener(mclickListener);
            } else {

                mView.setOnClickListener(groupchatclicklistener);

            }
        }

        return mView;
    }

    /**
     * Inflates without a parent and attaches a ViewHolder under R.id.TAG; only types 0 and 1 get a
     * view.
     */
    private View get(int viewType) {
       View mView=null;
        if (viewType == VIEWTYPE_0) {
            mView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_sea_team, null);
            ViewHolder0 holder = new ViewHolder0();
            findViewText0(holder, mView);
            mView.setTag(R.id.TAG, holder);

        }else if (viewType == VIEWTYPE_1) {
            mView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_sea_lianxi, null);
            ViewHolder1 holder = new ViewHolder1();
            findViewText1(holder, mView);
            mView.setTag(R.id.TAG, holder);

        }
        return mView;
    }



    private void setData_1(int type, View mView,
                         OneUser a, int position) {

        ViewHolder1 holder = (ViewHolder1) mView.getTag(R.id.TAG);
        setDataText(holder, a, type, position);
        // Stores the contact's index within userList, which homeclicklistener forwards as the
        // "index" extra.
        mView.setTag(R.id.index,position-groupsize);
        if (mclickListener != null) {
            mView.setOnClickListener(mclickListener);
        } else {
            mView.setOnClickListener(chatclicklistener);
        }

    }


    /**
     * Caches the child views of a group row so findViewById runs once per inflated row.
     */
    private static  class ViewHolder0 {
        TextView name;
        ImageView group_avatar;
        ImageView lineimg;
        ImageView lastimg;
        View view_top;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;
    }

    /**
     * Caches the child views of a contact row, including the generated colour avatar parts used
     * when no avatar URL exists.
     */
    private static  class ViewHolder1 {
        TextView name, user_id;
        ImageView avator;
        ImageView lineimg;
        ImageView lastimg;
        View view_top;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;


    }

    DisplayImageOptions options;
    DisplayImageOptions options2;
    private DisplayImageOptions options_company;


    /**
     * Type 2 groups show their short name when it is not empty; all others show the nickname.
     */
    private void setData_0(
                           ViewHolder0 holder,
                           Group group, int type, int position) {

        String str=group.getNickname();

        if (group.getGroup_type() == 2 ) {
            String cshort = group.getShort_name();
            if (!isNull(cshort)) {
                str = cshort;
            }
        }
        holder.name.setText(str);

        // Position 0 is always the first group, so only that row shows the top spacer.
        if (position == 0) {
            holder.view_top.setVisibility(View.VISIBLE);
        } else {
            holder.view_top.setVisibility(View.GONE);
        }

        // The last group row shows lastimg instead of the divider line, closing the group section
        // before the contacts.
        if (position ==groupsize - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }
        
        // Type 1 groups get a generated avatar keyed by group id and labelled with the short name
        // or nickname; other types load their image URL, with the company placeholder for type 2.
        if (group.getGroup_type()==1){
            holder.group_avatar.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            String g_id = group.getGroup_id();
            String g_name = group.getShort_name();
            if (isNull(g_name)) {
                g_name = group.getNickname();
            }
            // The instance is fetched, but the avatar call below is static.
            ShowUserAvatarUtil.getInstance();
            ShowUserAvatarUtil.setAutoAvatarFromUid(g_id, holder.color_img, holder.avatar_name, g_name, true);

        }else {
            holder.group_avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.group_avatar,

                    group.getGroup_type() == 2 ? options_company
                            : options2,

                    null);

        }

    }

    /**
     * A note nickname, when present, is shown in place of the nickname.
     */
    private void setDataText(ViewHolder1 holder,
                             OneUser a, int type, int position) {
        String name = a.getNickname();
        if (!isNull(a.getnote_nickname())) {
            name = a.getnote_nickname();
        }
        holder.name.setText(name);

        // Position groupsize is the first contact row, so it alone gets the top spacer.
        if (position == groupsize) {
            holder.view_top.setVisibility(View.VISIBLE);
        } else {
            holder.view_top.setVisibility(View.GONE);
        }

        // The last row of the whole list closes with lastimg instead of a divider.
        if (position == getCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }
        String account = a.getusercode();
        String is_install=a.getis_activated();
         // True when the user has a note name and containsStr reports that the query is in the
         // real nickname but not in the note name; the real name is then shown in brackets so the
         // visible note name still explains the match.
         boolean isSearchNote= (!isNull(a.getnote_nickname()) && BaseUtil.containsStr(a.getNickname(),searchStr)
        && !BaseUtil.containsStr(a.getnote_nickname(),searchStr));
        if(isSearchNote){
            holder.user_id.setText("(姓名: "+a.getNickname()+")");
            holder.user_id.setVisibility(View.VISIBLE);
        }else if ("0".equals(is_install)){
            holder.user_id.setText("该用户还未下载注册盯盯");
            holder.user_id.setVisibility(View.VISIBLE);
        }else {
            holder.user_id.setVisibility(View.GONE);
        }


            // The plain avatar tag holds the URL and the keyed tag holds the user, which
            // imgclicklistener reads.
            holder.avator.setTag(a.getAvatar());
        holder.avator.setTag(R.id.TAG,a);
            // With an avatar URL the image loads; without one a coloured circle with initials is
            // shown instead.
            if (!isNull(a.getAvatar())){
                ImageLoader.getInstance().displayImage(a.getAvatar(), holder.avator, options, null);

                holder.avator.setVisibility(View.VISIBLE);
                holder.color_avatar.setVisibility(View.GONE);
            }else {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // The colour key falls back from usercode to mobile to uid, taking the first one that
            // is not empty.
            if (isNull(account)) {
                account = a.getmobile();
            }
            if(isNull(account)){
                account=a.getUid();
            }
            // the last digit of the account picks the colour of the placeholder avatar
            String s1 = account.substring(account.length() - 1);
            // A last character that is not a digit is mapped onto 0-9 by its char value.
            // Each digit 0-9 has its own case.
            int ss = Character.isDigit(s1.charAt(0)) ? Integer.parseInt(s1) : (s1.charAt(0) % 10);

            // For example an account ending in "7" picks bg_oval_7, and one ending in 'A' (char
            // value 65) picks bg_oval_5.
            switch (ss) {
                case 0:
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            // The circle shows the last two characters of the nickname, so "Zhang Wei" shows "ei",
            // while names of two characters or fewer are shown whole.
            String s = a.getNickname();
            int index = s.length();
            String ss2 = "";
            if (index > 2) {
                ss2 = s.substring(index - 2);
            } else {
                ss2 = s;
            }
            holder.avatar_name.setText(ss2);
        }

    }

    /**
     * Binds the group row's child views once, right after inflation.
     */
    private void findViewText0(ViewHolder0 holder, View mView) {


        holder.name = (TextView) mView.findViewById(R.id.list_member_name);
        holder.group_avatar = (ImageView) mView.findViewById(R.id.group_avatar);
        holder.lineimg = (ImageView) mView.findViewById(R.id.lineimg);
        holder.lastimg = (ImageView) mView.findViewById(R.id.lastimg);
        holder.view_top = mView.findViewById(R.id.view_top);
        holder.color_avatar = mView.findViewById(R.id.color_avatar);
        holder.color_img = (ImageView) mView.findViewById(R.id.color_img);
        holder.avatar_name = (TextView) mView.findViewById(R.id.avatar_name);


    }

    private void findViewText1(ViewHolder1 holder, View mView) {
        holder.name = (TextView) mView.findViewById(R.id.list_member_name);
        holder.user_id = (TextView) mView.findViewById(R.id.list_member_id);
        holder.avator = (ImageView) mView.findViewById(R.id.list_member_img);
        holder.view_top=mView.findViewById(R.id.view_top);

        holder.lineimg = (ImageView) mView.findViewById(R.id.lineimg);
        holder.lastimg = (ImageView) mView.findViewById(R.id.lastimg);
        holder.color_avatar = mView.findViewById(R.id.color_avatar);
        holder.color_img = (ImageView) mView.findViewById(R.id.color_img);
        holder.avatar_name = (TextView) mView.findViewById(R.id.avatar_name);

        // The row layout has a selection image that search results keep hidden.
        ImageView sel_img = (ImageView) mView.findViewById(R.id.sel_img);
        sel_img.setVisibility(View.GONE);

    }


    /**
     * Reads the user from the plain tag and opens the dialer with the mobile number filled in;
     * ACTION_DIAL does not place the call itself.
     */
    private View.OnClickListener callclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OneUser oo = (OneUser) v.getTag();
        String str = oo.getmobile();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + str));
            mContext.startActivity(intent);

        }
    };

    /**
     * Default contact click: opens the profile page with only the uid.
     */
    private View.OnClickListener chatclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OneUser oo = (OneUser) v.getTag();

            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useridstr", oo.getUid());
            mContext.startActivity(intent);

        }
    };
    /**
     * Default group click: opens the group page with id, nickname and group type.
     */
    private View.OnClickListener groupchatclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Group oo = (Group) v.getTag();
            Intent intent = new Intent(mContext, GroupHomePageActivity.class);
            intent.putExtra("groupidstr", oo.getGroup_id());
            intent.putExtra("groupnamestr", oo.getNickname());
            intent.putExtra("type",oo.getGroup_type());
            mContext.startActivity(intent);

        }
    };

    public void setaddlisener(View.OnClickListener addlistener) {

    }

    public void setdellisener(View.OnClickListener dellistener) {

    }

    public void setzhuanlisener(View.OnClickListener zhuanlistener) {

    }

    /**
     * Sends the user's fields and the userList index from R.id.index to the profile page, with
     * request code 1 when no fragment is set.
     */
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OneUser oo = (OneUser) v.getTag();
            int index =Integer.valueOf((Integer) v.getTag(R.id.index));
            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", oo.getAvatar());
            intent.putExtra("useravatar_large", oo.getAvatar_large());
            intent.putExtra("usernamestr", oo.getNickname());
            intent.putExtra("useridstr", oo.getUid());
            intent.putExtra("usercode", oo.getusercode());
            intent.putExtra("userjob", oo.getjob());
            intent.putExtra("usercompany", oo.getcompany());
            intent.putExtra("index",index);
            if(fragment!=null)
            fragment.startActivity(intent);
            else
                mActivity.startActivityForResult(intent,1);

        }
    };

    /**
     * Passes the whole Group as the "groupinfo" extra, so Group must be Serializable or
     * Parcelable; request code 3 is used when no fragment is set.
     */
    private View.OnClickListener grouphomeclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Group group = (Group) v.getTag();

            Intent intent = new Intent(mContext, GroupHomePageActivity.class);
            intent.putExtra("groupinfo",group);
            if(fragment!=null)
            fragment.startActivity(intent);
            else
                mActivity.startActivityForResult(intent, 3);

        }
    };

    /**
     * Starts an RongIM group chat titled with the group nickname, only when the RongIM instance is
     * available.
     */
    private View.OnClickListener groupchatlistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Group group = (Group) v.getTag();
            if (RongIM.getInstance() != null)
                RongIM.getInstance().startGroupChat(mContext, group.getGroup_id(),
                        group.getNickname());

        }
    };


    /**
     * Opens the large-picture viewer on a one-item list holding the large avatar URL, starting at
     * position 0.
     */
    private View.OnClickListener imgclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OneUser oo= (OneUser) v.getTag(R.id.TAG);
            Intent intent = new Intent(mContext, ShowLargePicActivity.class);
            ArrayList<String> strr = new ArrayList<String>();
            strr.add(oo.getAvatar_large());
            intent.putStringArrayListExtra("imagelist", strr);
            intent.putExtra("position", 0);
            mContext.startActivity(intent);
        }
    };


    /**
     * Opens the contacts screen without extras.
     */
    private View.OnClickListener mycontactconclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, MyContactsActivity.class);

            mContext.startActivity(intent);
        }
    };
}
