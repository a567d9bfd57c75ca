/*
 * Builds a company directory as one flat RecyclerView sequence: an optional home header, an
 * optional row counting ungrouped members, one row per department from groupList, then one row per
 * member from bottomuserList. getItemCount, getItemViewType and onBindViewHolder all use the same
 * offsets, getHomesize() and a 0-or-1 flag from nosortnum, to turn an adapter position into an
 * index in the right list. Binding stores the Group or SimpleUser, and sometimes its list index,
 * as view tags, and the click listeners read them back. The setters only change fields and nothing
 * here calls a notify method, so changes appear on the caller's next notify.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CompanyJobListActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

/**
 * All display switches are plain fields read during binding, so a setter affects only rows bound
 * after it is called.
 */
public class CompanyMemberRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private View.OnClickListener grouphomeclicklistener;
    private View.OnClickListener myhomeclicklistener;
    private View.OnClickListener ungroupedListener;
    private ArrayList<SimpleUser> bottomuserList;
    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    /**
     * Number of members outside any department. When it is above zero, one extra row that prints
     * this value is inserted after the header.
     */
    private int nosortnum = 0;
    private View.OnClickListener itemClickListener;
    private ArrayList<Group> groupList;
    /**
     * Cached size of groupList, kept in step only by setgroupList. Changing the list in place
     * without calling setgroupList again leaves the row offsets counted from the old size.
     */
    private int groupsize = 0;
    private SimpleUser userme;
    private boolean hideArrow = false;
    private boolean itemCanClick = false;
    private boolean inGroup = false;
    private Group groupinfo;
    private boolean showDepMemberNum;
    private ArrayList<NoteName> note_names;
    private String searchStr = null;
    private boolean inSearch;
    private BaseFragment fragment;
    private boolean fromCrm;
    /**
     * Value 0 enables the header row (unless searching or opened from CRM) and the index tag on
     * department rows. Values 0 and 1 make member rows open the profile page, and 1 also makes
     * department rows clickable.
     */
    private int list_type;

    private static final int LEADER_CHILD = 1;
    private static final int LEADER_DEP = 2;
    private static final int LEADER_COM = 4;

    private static final int VIEWTYPE_HOME = 0;
    private static final int VIEWTYPE_NODEP = 1;
    private static final int VIEWTYPE_DEP = 2;
    private static final int VIEWTYPE_MEMBER = 3;

    public CompanyMemberRecyclerAdapter(Context context, ArrayList<Group> groupList, ArrayList<SimpleUser> bottomuserList, int nosortnum, int list_type) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        setgroupList(groupList);
        this.bottomuserList = bottomuserList;
        this.nosortnum = nosortnum;
        this.list_type = list_type;

        // Avatars show the head drawable while loading, for an empty URI and on failure. They are
        // cached in memory and on disk, decoded as RGB_565 and drawn with corners rounded by 6
        // pixels.
        options = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
    }

    /**
     * The search text is used only to decide whether a member row shows the real nickname under a
     * note name.
     */
    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    public void setInGroup(boolean inGroup) {
        this.inGroup = inGroup;
    }

    public void setuseFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setgroupclicklistener(View.OnClickListener grouphomeclicklistener) {
        this.grouphomeclicklistener = grouphomeclicklistener;
    }

    /**
     * Search mode removes the header row, so every other row moves up by one.
     */
    public void setInSearch(boolean inSearch) {
        this.inSearch = inSearch;
    }

    public void setnote_names(ArrayList<NoteName> names) {
        this.note_names = names;
    }

    /**
     * Keeps groupsize in step with the list. A null list counts as zero departments, leaving only
     * the header, ungrouped and member rows.
     */
    public void setgroupList(ArrayList<Group> groupList) {
        this.groupList = groupList;
        if (groupList != null) {
            groupsize = groupList.size();
        } else {
            groupsize = 0;
        }
    }

    public void setShowDepMemberNum(boolean b) {
        showDepMemberNum = b;
    }

    public void setGroupinfo(Group group_info) {
        groupinfo = group_info;
    }

    public void setNosortnum(int newsize) {
        this.nosortnum = newsize;
    }

    public void setMyhomeclicklistener(View.OnClickListener listener) {
        myhomeclicklistener = listener;
    }

    public void setUngroupedListener(View.OnClickListener listener) {
        ungroupedListener = listener;
    }

    public void setList(ArrayList<SimpleUser> list) {
        this.bottomuserList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only these four values, so every position gets a matching holder.
        if (viewType == VIEWTYPE_HOME) {
            View view = mInflater.inflate(R.layout.company_item_dep_home, parent, false);
            return new ViewHolder_Home(view);
        } else if (viewType == VIEWTYPE_NODEP) {
            View view = mInflater.inflate(R.layout.listitem_nodepartment, parent, false);
            return new ViewHolder_Nodep(view);
        } else if (viewType == VIEWTYPE_DEP) {
            View view = mInflater.inflate(R.layout.listitem_department, parent, false);
            return new ViewHolder_Dep(view);
        } else if (viewType == VIEWTYPE_MEMBER) {
            View view = mInflater.inflate(R.layout.listitem_departuser, parent, false);
            return new ViewHolder_Member(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int home = 0;
        // Position 0 is the header only under the same conditions that make getHomesize count it,
        // so the type and the offset agree. With list_type 0, no search, no CRM, nosortnum 3, two
        // groups and four users, position 0 is home, 1 is ungrouped, 2 and 3 are departments, and
        // 4 to 7 are members.
        if (list_type == 0 && position == 0 && !fromCrm && !inSearch) {
            return VIEWTYPE_HOME;
        } else {
            home = getHomesize();
        }

        // The ungrouped row sits right after the header, or at 0 when there is no header, and
        // exists only while nosortnum is positive.
        if (position == home && nosortnum > 0) {
            return VIEWTYPE_NODEP;
        }
        boolean b = selectViewTypeDep(home, position);
        if (b) {
            return VIEWTYPE_DEP;
        }
        return VIEWTYPE_MEMBER;
    }

    private int getHomesize() {
        return list_type == 0 && !fromCrm && !inSearch ? 1 : 0;
    }

    /**
     * The caller has already handled the header and ungrouped positions, so only the upper bound
     * matters here. In the example above the bound is 2 + 1 + 1 = 4, so positions 2 and 3 are
     * departments.
     */
    private boolean selectViewTypeDep(int home, int position) {
        if (position < groupsize + (nosortnum > 0 ? 1 : 0) + home) {
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int posi) {
        if (holder instanceof ViewHolder_Home) {
            ViewHolder_Home home = (ViewHolder_Home) holder;
            // The name is written only when groupinfo is present; otherwise the header keeps the
            // text it already has.
            if (groupinfo != null) {
                home.group_name.setText(groupinfo.getNickname());
            }
            // The home link and its divider are shown together, and only inside a group.
            if (inGroup) {
                home.hometxt.setVisibility(View.VISIBLE);
                home.devide.setVisibility(View.VISIBLE);
            } else {
                home.hometxt.setVisibility(View.GONE);
                home.devide.setVisibility(View.GONE);
            }
            home.jobtxt.setOnClickListener(jobclicklistener);
            home.hometxt.setOnClickListener(myhomeclicklistener);
        } else if (holder instanceof ViewHolder_Nodep) {
            ViewHolder_Nodep nodep = (ViewHolder_Nodep) holder;
            // Shows the ungrouped count in brackets, so nosortnum 3 gives "(3)".
            nodep.nodepnumber.setText("(" + nosortnum + ")");
            nodep.itemView.setOnClickListener(ungroupedListener);
        } else if (holder instanceof ViewHolder_Dep) {
            ViewHolder_Dep dep = (ViewHolder_Dep) holder;
            int nodep_num = nosortnum > 0 ? 1 : 0;
            int home = getHomesize();
            // Removes the header and ungrouped offsets. In the example, position 3 maps to
            // groupList index 3 - 1 - 1 = 1.
            Group group = groupList.get(posi - nodep_num - home);
            setData_1(dep, group, posi);

            // The tag carries the Group to whichever listener is attached below.
            dep.itemView.setTag(R.id.TAG, group);

            // With list_type 0 and the arrow shown, the row also stores its department index as a
            // tag. With list_type 1 the row is always clickable, and with any other type only when
            // itemCanClick is set.
            if (list_type == 0 && !hideArrow) {
                dep.itemView.setTag(R.id.index, posi - nodep_num - home);
                dep.itemView.setOnClickListener(grouphomeclicklistener);
            } else if (list_type == 1) {
                dep.itemView.setOnClickListener(grouphomeclicklistener);
            } else if (itemCanClick) {
                dep.itemView.setOnClickListener(grouphomeclicklistener);
            }
        } else if (holder instanceof ViewHolder_Member) {
            ViewHolder_Member member = (ViewHolder_Member) holder;
            int nodep_num = nosortnum > 0 ? 1 : 0;
            int home = getHomesize();
            // Removes all three offsets. In the example, position 5 maps to bottomuserList index 5
            // - 1 - 2 - 1 = 1.
            SimpleUser user = bottomuserList.get(posi - nodep_num - groupsize - home);
            setData_2(member, user, posi);

            member.itemView.setTag(R.id.TAG, user);

            // setData_2 runs first, so when itemCanClick is set this replaces the profile listener
            // it attached.
            if (itemCanClick) {
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            }
        }
    }

    /**
     * Opens the job list for the current group and passes its id as "groupid". It reads groupinfo
     * when clicked, not when the row is bound.
     */
    private View.OnClickListener jobclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, CompanyJobListActivity.class);
            intent.putExtra("groupid", groupinfo.getGroup_id());
            mContext.startActivity(intent);
        }
    };

    /**
     * Fills a department row with its name and an optional member count, the end-of-block divider,
     * a colour disc and a two-character label.
     */
    private void setData_1(ViewHolder_Dep holder, Group group, int position) {
        int nodep_num = nosortnum > 0 ? 1 : 0;
        int home = getHomesize();
        holder.topline.setVisibility(View.GONE);
        holder.arrow_next.setVisibility(hideArrow ? View.GONE : View.VISIBLE);
        if (showDepMemberNum) {
            // With showDepMemberNum set, a group "Sales" with 12 members reads "Sales (12)".
            holder.name.setText(group.getNickname() + " (" + group.getMember_num() + ")");
        } else {
            holder.name.setText(group.getNickname());
        }
        // Only the last department row, at position groupsize + nodep + home - 1, shows lastimg
        // instead of lineimg. In the example that is position 3.
        if (position == groupsize + nodep_num + home - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }
        // background colour is chosen by the last digit of the id
        String group_id = group.getGroup_id();
        // For example, id "1037" gives "7" and bg_oval_7.
        String group_id1 = group_id.substring(group_id.length() - 1);
        switch (Integer.parseInt(group_id1)) {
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
            default:
                break;

        }
        // The disc shows the last two characters of the name, so "Sales Team" shows "am". A name
        // of two characters or fewer is shown whole.
        String str2 = group.getNickname();
        int length = str2.length();
        if (length > 2) {
            str2 = str2.substring(length - 2);
        }
        holder.avatar_name.setText(str2);
    }

    /**
     * Fills the texts and avatar, then the badges. It tags the view with the user and the user's
     * index in bottomuserList for homeclicklistener.
     */
    private void setData_2(ViewHolder_Member member, SimpleUser user, int position) {
        setDataText(member, user, position);
        int noDepPos = nosortnum > 0 ? 1 : 0;
        int home = getHomesize();
        int pos = position - noDepPos - groupsize - home;
        // This is the same index computed in onBindViewHolder; the profile listener sends it as
        // the "index" extra.
        member.itemView.setTag(R.id.index, pos);
        member.itemView.setTag(R.id.TAG, user);

        String role = user.getRole();

        // Only the exact role string "admin" shows the creator badge.
        if ("admin".equals(role)) {
            member.manager_layout.setVisibility(View.VISIBLE);
            member.manager_layout.setImageResource(R.drawable.company_creater);
        } else {
            member.manager_layout.setVisibility(View.GONE);
        }


        int leader_flag = user.getLeader_flag();
        // The net effect is that the leader badge is visible only when leader_flag is above zero.
        member.leader_layout.setVisibility(View.VISIBLE);
        if (leader_flag > 0) {
            member.leader_layout.setImageResource(R.drawable.company_lead);
        } else {
            member.leader_layout.setVisibility(View.GONE);
        }

        // Member rows of other list types get no listener here and become clickable only through
        // itemCanClick.
        if (list_type == 0 || list_type == 1) {
            member.itemView.setOnClickListener(homeclicklistener);
        }
    }

    private void setDataText(ViewHolder_Member member, SimpleUser user, int position) {
        int noDepPos = nosortnum > 0 ? 1 : 0;
        int home = getHomesize();
        // The top line appears only above the first member row, and only when department rows come
        // before it, separating the two blocks.
        if (position - noDepPos - groupsize - home == 0 && groupsize > 0) {
            member.topline.setVisibility(View.VISIBLE);
        } else {
            member.topline.setVisibility(View.GONE);
        }
        String name = user.getNickname();
        String str2 = user.getNickname();

        String uid = user.getClient_id();

        // A linear search over note names: the first entry whose uid equals the client id supplies
        // the shown name. name keeps the nickname and is still used for the avatar label below.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName n : note_names) {
                if (n.getuid().equals(uid)) {
                    str2 = n.getnote_name();
                    break;
                }
            }
        }

        member.name.setText(str2);

        // The last row of the whole list shows lastimg instead of the divider.
        if (position == getItemCount() - 1) {
            member.lastimg.setVisibility(View.VISIBLE);
            member.lineimg.setVisibility(View.GONE);
        } else {
            member.lastimg.setVisibility(View.GONE);
            member.lineimg.setVisibility(View.VISIBLE);
        }
        String str = user.getusercode();

        int getis_activated = user.getis_activated();

        // This is true when the user has a note nickname and the search text matched the real
        // nickname but not the note, as BaseUtil.containsStr decides. The second line then shows
        // the real nickname in grey to explain the hit.
        boolean b = !isNull(user.getnote_nickname()) && BaseUtil.containsStr(user.getNickname(), searchStr) && !BaseUtil.containsStr(user.getnote_nickname(), searchStr);

        if (b) {
            member.user_id.setText("(姓名: " + user.getNickname() + ")");
            member.user_id.setTextColor(0xff7d7d7d);
            member.user_id.setVisibility(View.VISIBLE);
        } else {
            // Otherwise, is_activated 0 gets a red notice on the second line, and any other value
            // hides that line.
            if (getis_activated == 0) {
                member.user_id.setText("该用户还未下载注册盯盯 ");
                member.user_id.setTextColor(0xfffc686a);
                member.user_id.setVisibility(View.VISIBLE);
            } else
                member.user_id.setVisibility(View.GONE);
        }
        ImageView ivView = member.avator;
        // The avatar URL becomes the view's plain tag, and the user is stored under R.id.TAG.
        ivView.setTag(user.getAvatar());
        ivView.setTag(R.id.TAG, user);
        // With a URL, the image loader shows the photo using the constructor's options. Without
        // one, a coloured disc with a text label takes its place.
        if (!isNull(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), ivView, options, null);
            ivView.setVisibility(View.VISIBLE);
            member.color_avatar.setVisibility(View.GONE);
        } else {
            ivView.setVisibility(View.GONE);
            member.color_avatar.setVisibility(View.VISIBLE);
            // The colour digit comes from the user code, or else the mobile number, or else the
            // client id. For example, a mobile number ending in 5 gives bg_oval_5.
            String tempstr = str;
            if (isNull(tempstr)) {
                tempstr = user.getmobile();
            }
            if (isNull(tempstr)) {
                tempstr = user.getClient_id();
            }
            String str4 = tempstr.substring(tempstr.length() - 1);
            switch (Integer.parseInt(str4)) {
                case 0:
                    member.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    member.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    member.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    member.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    member.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    member.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    member.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    member.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    member.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    member.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;

            }
            // The two-character label uses the nickname, not the note name.
            int length = name.length();
            String str3 = name;
            if (length > 2) {
                str3 = str3.substring(length - 2, length);
            }
            member.avatar_name.setText(str3);
        }
    }

    /**
     * Opens the member's profile page. It copies the user's fields from the R.id.TAG tag into
     * extras, adds "index" from R.id.index and fixes "from" at 1.
     */
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            SimpleUser info = (SimpleUser) v.getTag(R.id.TAG);
            // setData_2 sets both tags before attaching this listener, so member rows reaching
            // here carry them.
            int index = Integer.valueOf((Integer) v.getTag(R.id.index));

            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", info.getAvatar());
            intent.putExtra("useravatar_large", info.getAvatar_large());
            intent.putExtra("usernamestr", info.getNickname());
            intent.putExtra("useridstr", info.getClient_id());
            intent.putExtra("usercode", info.getusercode());
            intent.putExtra("usermobile", info.getmobile());
            intent.putExtra("userjob", info.getjob());
            intent.putExtra("usercompany", info.getcompany());
            intent.putExtra("index", index);
            intent.putExtra("from", 1);
            // Appending "" makes the group id a String extra whatever its type.
            intent.putExtra("group_id", info.getworkgroup_id() + "");
            // When a fragment is set, the activity is launched through that fragment instead of
            // the bare context.
            if (fragment != null)
                fragment.startActivity(intent);
            else
                mContext.startActivity(intent);
        }
    };

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The total is 0 or 1 ungrouped row, one row per department, one per member, and 0 or 1
        // header row. A null member list adds nothing. In the example that is 1 + 2 + 4 + 1 = 8.
        int no_sort = nosortnum > 0 ? 1 : 0;
        int home = getHomesize();
        int size = 0;
        if (bottomuserList != null) {
            size = bottomuserList.size();
        }
        return no_sort + groupsize + size + home;
    }

    /**
     * Null and the empty string are treated alike.
     */
    protected boolean isNull(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Hides the arrow on department rows. For list_type 0 it also drops their index tag and click
     * listener.
     */
    public void setHideArrow(boolean b) {
        hideArrow = b;
    }

    /**
     * Makes member rows, and department rows whose list type sets no other rule, use
     * grouphomeclicklistener.
     */
    public void setItemCanClick(boolean b) {
        itemCanClick = b;
    }

    /**
     * Opening from CRM removes the header row, so every other row moves up by one.
     */
    public void setfromcrm(boolean fromcrm) {
        fromCrm = fromcrm;
    }

    /**
     * Holds a member row's views, looked up once per inflated layout so that rebinding reuses
     * them.
     */
    class ViewHolder_Member extends RecyclerView.ViewHolder {
        ImageView topline;
        TextView name;
        TextView user_id;
        ImageView avator;
        View color_avatar;
        ImageView color_img;
        ImageView sel_img;
        ImageView manager_layout;
        TextView avatar_name;
        ImageView leader_layout;
        ImageView lineimg;
        ImageView lastimg;

        public ViewHolder_Member(View itemView) {
            super(itemView);
            topline = (ImageView) itemView.findViewById(R.id.topline);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
            manager_layout = (ImageView) itemView.findViewById(R.id.manager_layout);
            leader_layout = (ImageView) itemView.findViewById(R.id.leader_layout);
            user_id = (TextView) itemView.findViewById(R.id.list_member_id);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
            color_avatar = (View) itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
        }
    }

    /**
     * Holds a department row's views, filled by setData_1.
     */
    private static class ViewHolder_Dep extends RecyclerView.ViewHolder {
        ImageView topline;
        ImageView color_img;
        TextView avatar_name;
        TextView name;
        ImageView sel_img;
        ImageView lineimg;
        ImageView lastimg;
        ImageView arrow_next;
        View bottomview;

        public ViewHolder_Dep(View itemView) {
            super(itemView);
            topline = (ImageView) itemView.findViewById(R.id.topline);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            arrow_next = (ImageView) itemView.findViewById(R.id.arrow_next);
            sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
            bottomview = itemView.findViewById(R.id.bottomview);
        }
    }

    /**
     * Holds the header views. The divider is looked up by the id temp0 and shown or hidden
     * together with hometxt.
     */
    private static class ViewHolder_Home extends RecyclerView.ViewHolder {
        TextView hometxt;
        TextView jobtxt;
        View devide;
        TextView group_name;

        public ViewHolder_Home(View itemView) {
            super(itemView);
            jobtxt = (TextView) itemView.findViewById(R.id.jobtxt);
            hometxt = (TextView) itemView.findViewById(R.id.hometxt);
            group_name = (TextView) itemView.findViewById(R.id.group_name);
            devide = itemView.findViewById(R.id.temp0);
        }
    }

    /**
     * The ungrouped row binds only its count text; the whole row takes ungroupedListener.
     */
    private static class ViewHolder_Nodep extends RecyclerView.ViewHolder {
        TextView nodepnumber;

        public ViewHolder_Nodep(View itemView) {
            super(itemView);
            nodepnumber = (TextView) itemView.findViewById(R.id.nodepnumber);
        }
    }

}
