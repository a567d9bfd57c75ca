/*
 * Backs a RecyclerView for picking people from a company directory, shown as one flat list:
 * departments first, then positions, then members, with a single placeholder row when all three
 * are empty. Each adapter index maps into a section by subtracting the sizes of the sections
 * before it. getItemViewType, getItemCount and the setData methods all rely on that ordering.
 * Selection state lives outside the adapter: the caller supplies the set of selected user ids and
 * the click listeners. Each clickable view carries its adapter index under R.id.index and the
 * bound department, position or uid as its plain tag, so a listener can tell which row was tapped.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.lanvavo.dingwork.approve.data.CUser;
import org.lanvavo.dingwork.approve.data.CompanyUsers;
import org.lanvavo.dingwork.approve.data.Department;
import org.lanvavo.dingwork.approve.data.Position;
import org.lanvavo.dingwork.entity.NoteName;

public class ApproveSelUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; each
     * section of the flat list has one.
     */
    private static final int VIEWTYPE_DEPARTMENT = 0,VIEWTYPE_POSITION=1,VIEWTYPE_USER=2,VIEWTYPE_EMPTY=3;
    protected Context mContext;

    /**
     * The current department and position, together with the group, feed only setData_0, which
     * shows the breadcrumb line.
     */
    private ApproveGroup approveGroup;
    private Department nowdepartment;
    private Position nowposition;
    private LayoutInflater mInflater;
    private boolean inSearch;
    private ArrayList<NoteName> note_names;
    /**
     * Holds the uids of selected members, owned and changed by the caller; it is read without a
     * null check, so it must be set before any member row binds.
     */
    private HashSet<Integer> seledIds;
    private DisplayImageOptions options;

    /**
     * Source of all three sections; every size and index calculation reads it anew, so replacing
     * it through setCompanyUsers changes the list without further bookkeeping here.
     */
    private CompanyUsers companyUsers;
    // 0 shows company roles, 1 shows department roles
    private int sel_type =0 ;

    /**
     * Listeners stay null until set; a null listener simply leaves the tapped view without a click
     * handler.
     */
    private View.OnClickListener selDeplistener = null;
    private View.OnClickListener selPoslistener = null;
    private View.OnClickListener selItemlistener = null;

    /**
     * Image options cache avatars in memory and on disk and draw them through RoundCenterDisplayer
     * with the argument 10.
     */
    public ApproveSelUserAdapter(Context context,CompanyUsers companyUsers,ApproveGroup approveGroup,Department nowdepartment,Position nowposition) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.companyUsers = companyUsers;
        this.approveGroup = approveGroup;
        this.nowdepartment = nowdepartment;
        this.nowposition = nowposition;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();
    }

    /**
     * The adapter does not notify itself here; the caller must trigger a refresh after swapping
     * the data.
     */
    public void setCompanyUsers(CompanyUsers companyUsers) {
        this.companyUsers = companyUsers;
    }

    public void setInSearch(boolean inSearch) {
        this.inSearch = inSearch;
    }

    public void setSeledIds(HashSet<Integer> seledIds) {
        this.seledIds = seledIds;
    }

    public void setSelDeplistener(View.OnClickListener selDeplistener) {
        this.selDeplistener = selDeplistener;
    }

    /**
     * Chooses which role field drives the badges in setData_User: company role for 0, department
     * role for 1.
     */
    public void setSel_type(int sel_type) {
        this.sel_type = sel_type;
    }

    public void setSelPoslistener(View.OnClickListener selPoslistener) {
        this.selPoslistener = selPoslistener;
    }

    public void setSelItemlistener(View.OnClickListener selItemlistener) {
        this.selItemlistener = selItemlistener;
    }

    /**
     * Optional list of uid-to-alias pairs; when present, an alias replaces a member's nickname in
     * member rows.
     */
    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * Departments and positions share one row layout but get different holders, so
     * onBindViewHolder can tell them apart by holder class; any unknown type code yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEWTYPE_DEPARTMENT ? new ViewHolder_Department(mInflater.inflate(R.layout.approve_seluser_department, parent, false)) :
                viewType == VIEWTYPE_POSITION ? new ViewHolder_Position(mInflater.inflate(R.layout.approve_seluser_department, parent, false)) :
                viewType == VIEWTYPE_USER ? new ViewHolder_User(mInflater.inflate(R.layout.approve_seluser_user, parent, false)) :
                viewType == VIEWTYPE_EMPTY ? new ViewHolder_Empty(mInflater.inflate(R.layout.approve_seluser_empty, parent, false)):null;
    }

    /**
     * Sections are checked in list order: with 2 departments, 3 positions and 4 members, indexes 0
     * to 1 are departments, 2 to 4 positions and 5 to 8 members. The empty type is returned only
     * when every section is empty, which leaves index 0 as the single row.
     */
    @Override
    public int getItemViewType(int position) {
        int i0 = getListSize(companyUsers.getDepartments());
        if(position<i0){
            return VIEWTYPE_DEPARTMENT;
        }
        int i1 = getListSize(companyUsers.getPositions());
        if(i1>0 && position<i0+i1){
            return VIEWTYPE_POSITION;
        }
        int i2 = getListSize(companyUsers.getMembers());
        if(i0==0 && i1==0 && i2==0) {
            return VIEWTYPE_EMPTY;
        }
        return VIEWTYPE_USER;
    }
    /**
     * Section sizes exposed for callers that need to convert a tagged index back into a section
     * offset.
     */
    public int getDepSize(){
        return getListSize(companyUsers.getDepartments());
    }
    public int getPosSize(){
        return getListSize(companyUsers.getPositions());
    }
    public int getUserSize(){
        return getListSize(companyUsers.getMembers());
    }

    /**
     * Dispatches on the holder's class rather than the view type, so each branch casts safely to
     * the holder it checks.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder_Info) {
            setData_0((ViewHolder_Info) holder, position);
        }else if(holder instanceof ViewHolder_Department) {
            setData_Dep((ViewHolder_Department) holder, position);
        }else if(holder instanceof ViewHolder_Position) {
            setData_Pos((ViewHolder_Position) holder, position);
        }else if(holder instanceof ViewHolder_User) {
            setData_User((ViewHolder_User) holder, position);
        }else if(holder instanceof ViewHolder_Empty) {
            ViewHolder_Empty holder1=((ViewHolder_Empty) holder);
            // The placeholder's text and image depend on whether a search is active, so an empty
            // search result reads differently from an empty directory.
            if(inSearch){
                holder1.empty_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.emptyimg1, 0, 0);
                holder1.empty_tv.setText("未找到结果，换个姿势再来~");
            }else {
                holder1.empty_tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_company_member, 0, 0);
                holder1.empty_tv.setText("暂无成员");
            }
        }
    }
    /**
     * A non-empty payload means only the selection changed, so a member row just swaps its tick
     * image and skips rebinding name and avatar; other holder types ignore payloads.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        } else if(holder instanceof ViewHolder_User) {
            ViewHolder_User holder1=((ViewHolder_User) holder);
            // Same offset as in setData_User; for example, with 2 departments and 3 positions,
            // adapter index 6 is member 1.
            int i = position - getListSize(companyUsers.getDepartments())- getListSize(companyUsers.getPositions());
            CUser cUser = companyUsers.getMembers().get(i);
            if(seledIds.contains(cUser.getUid())){
                holder1.selimg.setImageResource(R.drawable.sel_yes_v2);
            }else{
                holder1.selimg.setImageResource(R.drawable.sel_no_v2);
            }
        }

    }
    /**
     * Fills the header holder: a child tag shown when the group's child value is 2, and a
     * breadcrumb of group name, arrow and current department or position title.
     */
    private void setData_0(ViewHolder_Info holder, int position) {
        if(approveGroup.getChild()==2){
            holder.childtag.setVisibility(View.VISIBLE);
        }else {
            holder.childtag.setVisibility(View.GONE);
        }
        // When a department or position is open, the group name becomes a short, tinted first
        // crumb; a name of 6 characters shows as its first 4 followed by "...".
        if(nowdepartment!=null||nowposition!=null){
            String groupname = approveGroup.getFullname();
            if(groupname.length()>4){
                groupname = groupname.substring(0,4)+"...";
            }
            holder.groupname.setText(groupname);
            holder.groupname.setTextColor(0xFF2DC4B9);
        }else {
            holder.groupname.setText(approveGroup.getFullname());
            holder.groupname.setTextColor(0xFF6F6F6F);
        }
        // A department takes precedence over a position when both are set; with neither, the arrow
        // and second crumb are hidden.
        if(nowdepartment!=null){
            holder.devidearrow.setVisibility(View.VISIBLE);
            holder.departname.setText(nowdepartment.getFullname());
            holder.departname.setVisibility(View.VISIBLE);
        }else if(nowposition!=null){
            holder.devidearrow.setVisibility(View.VISIBLE);
            holder.departname.setText(nowposition.getTitle());
            holder.departname.setVisibility(View.VISIBLE);
        }else {
            holder.devidearrow.setVisibility(View.GONE);
            holder.departname.setVisibility(View.GONE);
        }
    }
    /**
     * Department rows start at adapter index 0, so the adapter index is also the index into the
     * department list.
     */
    private void setData_Dep(ViewHolder_Department holder, int position) {
        // The top spacer shows only on the first row of each section, marking where that section
        // starts.
        if(position==0){
            holder.topview.setVisibility(View.VISIBLE);
        }else {
            holder.topview.setVisibility(View.GONE);
        }
        Department department = companyUsers.getDepartments().get(position);
        holder.name.setText(department.getFullname());
        // The colour circle is picked from the last decimal digit of the id, so id 1237 uses
        // bg_oval_7; a negative id still ends in a digit, because the minus sign sits at the
        // front.
        String substring = String.valueOf(department.getId());
        int i = Integer.parseInt(substring.substring(substring.length() - 1));
        switch (i) {
            case 0:holder.color_img.setImageResource(R.drawable.bg_oval_0);break;
            case 1:holder.color_img.setImageResource(R.drawable.bg_oval_1);break;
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

        // Id 0 marks a special entry with a fixed label; every other department shows the first
        // two characters of its name in the circle.
        if(department.getId() == 0){
            holder.avatar_name.setText("领导");
        }else {
            String a_name = department.getFullname();
            if (a_name.length() > 2) {
                a_name = a_name.substring(0, 2);
            }
            holder.avatar_name.setText(a_name);
        }
        // The count reads "(selected/total)" in accent colour once any member is picked, otherwise
        // "(total 人)" in grey; the id 0 entry shows no count and no arrow.
        if(department.getId() == 0){
            holder.number.setText("");
            holder.next.setVisibility(View.GONE);
        }else {
            if(department.getSeled_count()>0) {
                holder.number.setText("(" + department.getSeled_count() + "/" + department.getMember_count() + ")");
                holder.number.setTextColor(0xFF2DC4B9);
            }else {
                holder.number.setText("(" + department.getMember_count() + "人)");
                holder.number.setTextColor(0xFFA0A0A0);
            }
            holder.next.setVisibility(View.VISIBLE);
        }
        // The id 0 entry is exempt from the cannot-select image, so it shows selected or
        // unselected even when it lists no members.
        if(department.getId() != 0 && getListSize(department.getMembers())==0) {
            holder.selimg.setImageResource(R.drawable.sel_cannot_new);
        }else if(department.isAllseled()){
            holder.selimg.setImageResource(R.drawable.sel_yes_v2);
        }else{
            holder.selimg.setImageResource(R.drawable.sel_no_v2);
        }
        // Only ids above 0 get the select listener; otherwise the listener is cleared and the view
        // made unclickable, so a recycled view loses any handler it kept from an earlier row.
        if(department.getId()>0) {
            holder.selimg.setTag(R.id.index, position);
            holder.selimg.setTag(department);
            holder.selimg.setOnClickListener(selDeplistener);
        }else {
            holder.selimg.setOnClickListener(null);
            holder.selimg.setClickable(false);
        }
        // The whole row is always clickable, even for id 0, and reports its adapter index and the
        // department through its tags.
        holder.item_layout.setTag(R.id.index, position);
        holder.item_layout.setTag(department);
        holder.item_layout.setOnClickListener(selItemlistener);
    }
    /**
     * Binds a position row from its offset inside the position section, and tags views with the
     * original adapter index so listeners see one index space.
     */
    private void setData_Pos(ViewHolder_Position holder, int position) {
        int i0 = getListSize(companyUsers.getDepartments());
        // Removes the department count, so with 2 departments adapter index 2 becomes position 0.
        position = position-i0;
        if(position==0){
            holder.topview.setVisibility(View.VISIBLE);
        }else {
            holder.topview.setVisibility(View.GONE);
        }
        Position mposition = companyUsers.getPositions().get(position);
        holder.name.setText(mposition.getTitle());
        String substring = String.valueOf(mposition.getId());
        int i = Integer.parseInt(substring.substring(substring.length() - 1));
        switch (i) {
            case 0:holder.color_img.setImageResource(R.drawable.bg_oval_0);break;
            case 1:holder.color_img.setImageResource(R.drawable.bg_oval_1);break;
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
        // Unlike departments, positions have no special id, so every row shows the first two
        // characters of its title, its count and the select control.
        String a_name = mposition.getTitle();
        if(a_name.length()>2){
            a_name = a_name.substring(0,2);
        }
        holder.avatar_name.setText(a_name);
        if(mposition.getSeled_count()>0) {
            holder.number.setText("(" + mposition.getSeled_count() + "/" + mposition.getMember_count() + ")");
            holder.number.setTextColor(0xFF2DC4B9);
        }else {
            holder.number.setText("(" + mposition.getMember_count() + "人)");
            holder.number.setTextColor(0xFFA0A0A0);
        }


        // A position with no members gets the cannot-select image, but its listener is still
        // attached below.
        if(getListSize(mposition.getMembers())==0) {
            holder.selimg.setImageResource(R.drawable.sel_cannot_new);
        }else if(mposition.isAllseled()){
            holder.selimg.setImageResource(R.drawable.sel_yes_v2);
        }else{
            holder.selimg.setImageResource(R.drawable.sel_no_v2);
        }

        // Adds the department count back, so the tag holds the adapter index rather than the
        // section offset.
        holder.selimg.setTag(R.id.index, position+i0);
        holder.selimg.setTag(mposition);
        holder.selimg.setOnClickListener(selPoslistener);
        holder.item_layout.setTag(R.id.index, position+i0);
        holder.item_layout.setTag(mposition);
        holder.item_layout.setOnClickListener(selItemlistener);
    }
    /**
     * Binds a member row: role badges, alias or nickname, an avatar image or a coloured initials
     * circle, and the tick from the shared selected-id set.
     */
    private void setData_User(ViewHolder_User holder, int position) {
        int i0 = getListSize(companyUsers.getDepartments());
        int i1 = getListSize(companyUsers.getPositions());
        // Removes both earlier sections to get the member offset; with 2 departments and 3
        // positions, adapter index 5 is member 0.
        position = position-i0-i1;
        if(position==0){
            holder.topview.setVisibility(View.VISIBLE);
        }else {
            holder.topview.setVisibility(View.GONE);
        }
        CUser cUser = companyUsers.getMembers().get(position);
        // Any sel_type other than 0 or 1 leaves both badges as a recycled view last had them.
        if(sel_type == 0) {
            if ("admin".equals(cUser.getRole())) {
                holder.manager.setVisibility(View.VISIBLE);
                holder.leader.setVisibility(View.GONE);
            } else if ("leader".equals(cUser.getRole())) {
                holder.manager.setVisibility(View.GONE);
                holder.leader.setVisibility(View.VISIBLE);
            } else {
                holder.manager.setVisibility(View.GONE);
                holder.leader.setVisibility(View.GONE);
            }
        }else if(sel_type == 1) {
            if ("leader".equals(cUser.getDep_role())) {
                holder.manager.setVisibility(View.GONE);
                holder.leader.setVisibility(View.VISIBLE);
            } else {
                holder.manager.setVisibility(View.GONE);
                holder.leader.setVisibility(View.GONE);
            }
        }
        // The first alias whose uid matches replaces the nickname; without aliases the nickname is
        // shown as is.
        String a_name = cUser.getNickname();
        if(note_names!=null && note_names.size()>0){
            for (NoteName note_name : note_names) {
                if (note_name.getuid().equals(cUser.getUid())){
                    a_name = note_name.getnote_name();
                    break;
                }
            }
        }
        holder.name.setText(a_name);

        // isNull treats both null and an empty string as no avatar.
        if(!isNull(cUser.getAvatar())) {
            String tag = (String) holder.user_avatar.getTag();
            // The avatar URL is stored in the view's tag, so rebinding the same member does not
            // ask the image loader for the same image again.
            if (!cUser.getAvatar().equals(tag)) {
                ImageLoader.getInstance().displayImage(cUser.getAvatar(), holder.user_avatar, options, null);
                holder.user_avatar.setTag(cUser.getAvatar());
            }
            holder.user_avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        }else {
            // INVISIBLE rather than GONE keeps the avatar's space, so the coloured circle takes
            // its place without shifting the row.
            holder.user_avatar.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // Uses the same last-digit rule as department and position rows, applied to the uid.
            String substring = String.valueOf(cUser.getUid());
            int i = Integer.parseInt(substring.substring(substring.length() - 1));
            switch (i) {
                case 0:holder.color_img.setImageResource(R.drawable.bg_oval_0);break;
                case 1:holder.color_img.setImageResource(R.drawable.bg_oval_1);break;
                case 2:holder.color_img.setImageResource(R.drawable.bg_oval_2);break;
                case 3:holder.color_img.setImageResource(R.drawable.bg_oval_3);break;
                case 4:holder.color_img.setImageResource(R.drawable.bg_oval_4);break;
                case 5:holder.color_img.setImageResource(R.drawable.bg_oval_5);break;
                case 6:holder.color_img.setImageResource(R.drawable.bg_oval_6);break;
                case 7:holder.color_img.setImageResource(R.drawable.bg_oval_7);break;
                case 8:holder.color_img.setImageResource(R.drawable.bg_oval_8);break;
                case 9:holder.color_img.setImageResource(R.drawable.bg_oval_9);break;
            }
            // Member circles take the last two characters of the nickname, where department and
            // position circles take the first two: "abcd" shows "cd".
            String avatar_name = cUser.getNickname();
            int l = avatar_name.length();
            if(l>2){
                avatar_name = avatar_name.substring(l-2);
            }
            holder.avatar_name.setText(avatar_name);
        }
        // The tick comes from membership in the caller's set, so changing that set and rebinding,
        // or using the payload path, updates it.
        if(seledIds.contains(cUser.getUid())){
            holder.selimg.setImageResource(R.drawable.sel_yes_v2);
        }else{
            holder.selimg.setImageResource(R.drawable.sel_no_v2);
        }
        // Member rows tag the uid rather than the member object, and only the row layout is
        // clickable; the tick image gets no listener of its own.
        holder.item_layout.setTag(R.id.index, position+i0+i1);
        holder.item_layout.setTag(cUser.getUid());
        holder.item_layout.setOnClickListener(selItemlistener);
    }

    /**
     * Adds up the three sections; when all are empty it reports one row, which getItemViewType
     * turns into the placeholder.
     */
    @Override
    public int getItemCount() {
        int i0 = getListSize(companyUsers.getDepartments());
        int i1 = getListSize(companyUsers.getPositions());
        int i2 = getListSize(companyUsers.getMembers());
        int size = i0+i1+i2;
        return size==0?1:size;
    }
    /**
     * Treats a null list as empty, so a missing section takes up no rows and shifts no indexes.
     */
    public <T> int getListSize(List<T> list) {
        return list == null ? 0 : list.size();
    }
    /**
     * Holds the breadcrumb header views that setData_0 fills.
     */
    class ViewHolder_Info extends RecyclerView.ViewHolder {
        TextView childtag;
        TextView groupname;
        ImageView devidearrow;
        TextView departname;
        public ViewHolder_Info(View itemView) {
            super(itemView);
            childtag = (TextView) itemView.findViewById(R.id.childtag);
            groupname = (TextView) itemView.findViewById(R.id.groupname);
            devidearrow = (ImageView) itemView.findViewById(R.id.devidearrow);
            departname = (TextView) itemView.findViewById(R.id.departname);
        }
    }

    /**
     * Looks up the department row views once per inflated row, so binding does not search the view
     * tree again.
     */
    class ViewHolder_Department extends RecyclerView.ViewHolder {
        View topview;
        View item_layout;
        ImageView color_img;
        TextView avatar_name;
        TextView name;
        TextView number;
        View next;
        ImageView selimg;
        public ViewHolder_Department(View itemView) {
            super(itemView);
            topview = itemView.findViewById(R.id.topview);
            item_layout = itemView.findViewById(R.id.item_layout);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            name = (TextView) itemView.findViewById(R.id.name);
            number = (TextView) itemView.findViewById(R.id.number);
            next = itemView.findViewById(R.id.next);
            selimg = (ImageView) itemView.findViewById(R.id.selimg);
        }
    }
    /**
     * Same layout as a department row but without the next arrow, since positions show no drill-in
     * marker.
     */
    class ViewHolder_Position extends RecyclerView.ViewHolder {
        View topview;
        View item_layout;
        ImageView color_img;
        TextView avatar_name;
        TextView name;
        TextView number;
        ImageView selimg;
        public ViewHolder_Position(View itemView) {
            super(itemView);
            topview = itemView.findViewById(R.id.topview);
            item_layout = itemView.findViewById(R.id.item_layout);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            name = (TextView) itemView.findViewById(R.id.name);
            number = (TextView) itemView.findViewById(R.id.number);
            selimg = (ImageView) itemView.findViewById(R.id.selimg);
        }
    }

    /**
     * user_avatar and color_avatar take turns being visible, depending on whether the member has
     * an avatar URL.
     */
    class ViewHolder_User extends RecyclerView.ViewHolder {
        View topview;
        View item_layout;
        ImageView user_avatar,color_img;
        TextView avatar_name;
        View color_avatar;
        TextView name;
        View manager,leader;
        ImageView selimg;
        public ViewHolder_User(View itemView) {
            super(itemView);
            topview = itemView.findViewById(R.id.topview);
            item_layout = itemView.findViewById(R.id.item_layout);

            user_avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            name = (TextView) itemView.findViewById(R.id.name);
            manager = itemView.findViewById(R.id.manager);
            leader = itemView.findViewById(R.id.leader);
            selimg = (ImageView) itemView.findViewById(R.id.selimg);
        }
    }
    /**
     * The empty holder's text view carries both the message and the image drawn above it.
     */
    class ViewHolder_Empty extends RecyclerView.ViewHolder {
        TextView empty_tv;
        public ViewHolder_Empty(View itemView) {
            super(itemView);
            empty_tv = (TextView) itemView.findViewById(R.id.empty_tv);
        }
    }

    /**
     * Counts an empty string the same as null; the member avatar check in setData_User relies on
     * this.
     */
    protected boolean isNull(String str)
    {
        return str == null || "".equals(str);
    }
}
