/*
 * Binds a list of SimpleUser records into RecyclerView rows. Each row shows a display name, which
 * is a note name when one matches, plus an avatar picture or a coloured circle with initials, and
 * a selection marker. The list_type value picks which shared click listener every row gets: open a
 * profile screen, toggle multi-selection, start a private chat, or a single-pick listener supplied
 * by the caller. Selection state lives in lists handed in by the caller: selected users, ids
 * already present and blocked ids. The adapter reads these while binding and changes the selected
 * list on click, reporting each toggle through MyChangeSelListener. Setter changes only appear on
 * the next bind, since the adapter never calls any notify method itself.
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

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.interface2.MyChangeSelListener;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class CompanyJobUserAdapter  extends RecyclerView.Adapter<CompanyJobUserAdapter.ViewHolder1> {
    protected Context mContext;

    private LayoutInflater mInflater;

    /**
     * Read on every bind by setData_2. Any value other than 0, 2, 3 or 4 attaches no listener, so
     * a recycled row keeps whichever listener it had before.
     */
    private int list_type = 0;//0查看详情,2选择联系人,3私聊,4单选
    /**
     * Only shows the marker. setDataText can still hide it again for an unselected row when
     * list_type is not 2.
     */
    private int choiceType;//选择类型,为2时显示选择图标

    private MyChangeSelListener mylistener;
    /**
     * When true together with myuserid, taps on the row whose client id equals myuserid are
     * ignored in multi-select.
     */
    private boolean creat_team = false;
    private String myuserid;

    DisplayImageOptions options;
    DisplayImageOptions options2;

    /**
     * Toast text shown when a blocked user other than the current user is tapped; a null or empty
     * value shows nothing.
     */
    private String filter_sel_str;
    /**
     * Upper bound on selected users plus ids already present; see the check in mulsellistener.
     */
    private int maxnum;

    public CompanyJobUserAdapter(Context context,ArrayList<SimpleUser> data,int list_type,int choiceType) {
        mContext = context;
        mInflater =LayoutInflater.from(context);
        this.userList=data;
        this.list_type=list_type;
        this.choiceType=choiceType;

        // Current user's id from preferences. It is used only to pick the "cannot select yourself"
        // toast for a blocked row.
        myuid = PreferenceUtil.getString2(mContext, "userId");

        // Avatar options: headtest is shown while loading, for an empty URI and on failure.
        // RGB_565 uses 2 bytes per pixel instead of 4. The corners are rounded with a radius of 6
        // pixels.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
        // Same settings as options, with team_image as the placeholder.
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image)
                .showImageForEmptyUri(R.drawable.team_image)
                .showImageOnFail(R.drawable.team_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();

        // Default cap; setMaxNum can only replace it with a positive value.
        maxnum=100;
    }
    /**
     * Used only to decide whether to show the real nickname next to a note name.
     */
    private String searchStr;
    public void setSearchStr(String str) {
        searchStr=str;
    }
    private ArrayList<SimpleUser> userList;

    public void setList_type(int list_type) {
        this.list_type = list_type;
    }

    private boolean showbottomview = true;

    public boolean isShowbottomview() {
        return showbottomview;
    }

    public void setShowbottomview(boolean showbottomview) {
        this.showbottomview = showbottomview;
    }

    public void setChoiceType(int choiceType) {
        this.choiceType = choiceType;
    }

    private ArrayList<String> filterUidList;//不允许选择的用户ID
    public void setfilterUserid(ArrayList<String> filterUidList) {
        this.filterUidList=filterUidList;
    }

    public void setfilter_sel_str(String filter_sel_str) {
        this.filter_sel_str = filter_sel_str;
    }

    /**
     * Ids already in the target group. Such rows get the sel_have_new marker, cannot be toggled,
     * and count toward maxnum.
     */
    private ArrayList<String> haved_ids;
    public void setHavedUserId(ArrayList<String> ids){
        haved_ids=ids;
    }

    /**
     * When true, multi-select taps on users whose is_activated is 0 are ignored. The rows are
     * still listed.
     */
    private boolean hide_noactive = false;
    public void sethide_noactive(boolean hide_noactive){
        this.hide_noactive = hide_noactive;
    }

    public void setList(ArrayList<SimpleUser> data) {
        this.userList=data;
    }

    /**
     * Shared with the caller and edited in place by mulsellistener, so the caller's list always
     * holds the current selection. The add branch uses it without a null check.
     */
    private ArrayList<SimpleUser> userselList;
    public void setSeledList(ArrayList<SimpleUser> data) {
        userselList=data;
    }

    public void setSeledListener(MyChangeSelListener listener){
        mylistener = listener;
    }

    public void setmyuserid(String uid){
        myuserid = uid;
    }
    public void setcreat_team(boolean creat_team){
        this.creat_team = creat_team;
    }

    /**
     * Per-user alternative names, matched to rows by uid in setDataText.
     */
    private ArrayList<NoteName> note_names;
    public void setnote_names(ArrayList<NoteName> list){
        note_names = list;
    }

    protected boolean isNull(String s){
        return s == null || "".equals(s);
    }

    /**
     * Row listener for list_type 4. The row view carries the user under R.id.TAG and the position
     * under R.id.index.
     */
    private View.OnClickListener seloneclicklistener;
    public void setseloneclicklistener(View.OnClickListener listener){
        seloneclicklistener = listener;
    }

    public void setMaxNum(int num){
        if (num>0) {
            maxnum = num;
        }
    }

    private View.OnClickListener chatclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The user object was stored on the row by onBindViewHolder.
            SimpleUser temp = (SimpleUser) v.getTag(R.id.TAG);
            DingdingApplication.startPrivateChat(mContext,temp.getClient_id(),temp.getNickname());
        }
    };

    /**
     * Opens HomePageActivity with the tapped user's profile fields and the row position as extras.
     */
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser temp = (SimpleUser) v.getTag(R.id.TAG);
            // The index tag holds an Integer set in setData_2; this only unboxes it.
            int index = Integer.valueOf((Integer) v.getTag(R.id.index));
            Intent intent = new Intent(mContext,HomePageActivity.class);
            intent.putExtra("useravatorstr", temp.getAvatar());
            intent.putExtra("useravatar_large", temp.getAvatar_large());
            intent.putExtra("usernamestr", temp.getNickname());
            intent.putExtra("useridstr", temp.getClient_id());
            intent.putExtra("usercode", temp.getusercode());
            intent.putExtra("usermobile", temp.getmobile());
            intent.putExtra("userjob", temp.getjob());
            intent.putExtra("usercompany", temp.getcompany());
            intent.putExtra("index", index);
            mContext.startActivity(intent);
        }
    };

    private String myuid;
    /**
     * The checks run in a fixed order, and each failing one ends the tap with no callback: blocked
     * id, id already present, hidden inactive user, own id while creating a team. Only then is the
     * selection toggled.
     */
    private View.OnClickListener mulsellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser temp = (SimpleUser) v.getTag(R.id.TAG);
            String uidtemp = temp.getClient_id();

            boolean filter = false;
            if (filterUidList!=null&&filterUidList.size()>0)
                for (String filter_uid : filterUidList) {
                    if (uidtemp.equals(filter_uid)) {
                        filter = true;
                        break;
                    }
                }
            if (filter) {
                // The self toast only appears when the current user's id is in filterUidList;
                // otherwise this branch is never reached for them.
                if (uidtemp.equals(myuid)) {
                    ToastUtil.showToast(mContext, "不能选择自己!");
                } else {
                    if (!isNull(filter_sel_str)) {
                        ToastUtil.showToast(mContext, filter_sel_str);
                    }
                }
                return;
            }
            boolean alreadysel = false;
            if (haved_ids!=null&&haved_ids.size()>0)
                for (String uid : haved_ids) {
                    if (uidtemp.equals(uid)) {
                        alreadysel = true;
                        break;
                    }
                }
            if (alreadysel) {
                return;
            }
            if (hide_noactive && temp.getis_activated()==0) {
                return;
            }
            if (creat_team && uidtemp.equals(myuserid)) {
                return;
            }

            // pos ends as the index of the matching entry. With no match it equals the list size,
            // but the add branch then overwrites it.
            boolean sel = false;
            int pos = 0;
            if (userselList !=null && userselList.size()>0)
                for (SimpleUser temp2: userselList) {
                    if (uidtemp.equals(temp2.getClient_id())) {
                        sel = true;
                        break;
                    }
                    pos++;
                }
            // v is the row's itemView, so the marker is updated directly without rebinding the
            // row.
            ImageView im = (ImageView) v.findViewById(R.id.sel_img);
            if (sel) {
                im.setImageResource(R.drawable.sel_no_new);
                userselList.remove(pos);
            } else {
                int temp3 = 0;
                if (haved_ids!=null) temp3 += haved_ids.size();
                // Example: with maxnum 100 and 3 ids already present, a tap at 96 selected adds
                // one (99 < 100). At 97 selected, 100 is not below 100, so the tap returns
                // silently without notifying the listener.
                if (userselList.size() + temp3 < maxnum) {
                    im.setImageResource(R.drawable.sel_yes_new);
                    userselList.add(temp);
                    pos = userselList.size()-1;
                } else {
                    return;
                }
            }
            if (mylistener!=null) {
                // Passes true with the index of the added entry (the last one), or false with the
                // index it was removed from.
                mylistener.oneUserSel(!sel, pos);
            }
        }
    };

    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder1(mInflater.inflate(R.layout.company_job_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder1 holder, int position) {
        // The TAG is set after setData_2, but before any click can happen, so all listeners find
        // the user on the row.
        SimpleUser infoObject = userList.get(position);
        setData_2(holder, infoObject, position);
        holder.itemView.setTag(R.id.TAG, infoObject);
    }

    private void setData_2(final ViewHolder1 holder, SimpleUser bo1, int position) {
            setDataText(holder, bo1, position);
            holder.itemView.setTag(R.id.index, position);
            if (list_type==0){
                holder.itemView.setOnClickListener(homeclicklistener);
            }
            else if (list_type==2){
                holder.itemView.setOnClickListener(mulsellistener);
            }
            else if (list_type==3) {
                holder.itemView.setOnClickListener(chatclicklistener);
            }
            else if (list_type==4) {
                holder.itemView.setOnClickListener(seloneclicklistener);
            }
    }

    /**
     * 文字
     */
    private void setDataText(ViewHolder1 holder,final SimpleUser bo1,final int index){
        // A matching note name replaces the nickname for display. It is also stored on the user
        // object and written back into userList at the same position.
        String name = bo1.getNickname();
        if (note_names!=null&&note_names.size()>0)
            for (NoteName temp: note_names) {
                if (temp.getuid().equals(bo1.getClient_id())) {
                    name = temp.getnote_name();
                    bo1.setnote_nickname(name);
                    userList.set(index, bo1);
                    break;
                }
            }
        holder.name.setText(name);

        int highlight =0;
        //1 工号
        String str1=bo1.getusercode();
        //2 手机号
        String str2=bo1.getmobile();
        //4 昵称
        String str4=bo1.getNickname();
        //5 备注
        String str5=bo1.getnote_nickname();
        int act = bo1.getis_activated();

        // The hint shows only when a note name exists and the search matched the nickname but not
        // the note name. The row then also shows the nickname that actually matched.
        if (!isNull(str5)&&BaseUtil.containsStr(str4, searchStr)&&!BaseUtil.containsStr(str5, searchStr)) {
            highlight = 1;
        }
        if (highlight==1) {
            holder.user_id.setText("(姓名: "+bo1.getNickname()+")");
            holder.user_id.setVisibility(View.VISIBLE);
        } else {
            holder.user_id.setVisibility(View.GONE);
        }

        //设置头像
        holder.avator.setTag(bo1.getAvatar());
        // Lets code holding the avatar view reach the bound user.
        holder.avator.setTag(R.id.TAG, bo1);
        if (!isNull(bo1.getAvatar())) {
            String murl = bo1.getAvatar();
            ImageLoader.getInstance().displayImage(murl, holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // The colour key falls back from user code to mobile to client id. Its last character
            // picks one of ten oval backgrounds, for example a mobile number ending in 7 gives
            // bg_oval_7.
            String str6 = str1;
            if (isNull(str6)) str6 = str2;
            if (isNull(str6)) str6 = bo1.getClient_id();
            int code = Integer.parseInt(str6.substring(str6.length() - 1));
            switch (code) {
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
            // At most the last two characters of the nickname are shown. For example "ABC" becomes
            // "BC", while names of two or fewer characters stay unchanged.
            str6 = bo1.getNickname();
            int temp2 = str6.length();
            if (temp2 > 2) str6 = str6.substring(temp2 - 2);
            holder.avatar_name.setText(str6);
        }


        if (choiceType==2) {
            holder.sel_img.setVisibility(View.VISIBLE);
        } else {
            holder.sel_img.setVisibility(View.GONE);
        }

        // Selection and presence are both matched by client id equality, not by object identity.
        boolean sel = false;
        String client_id = bo1.getClient_id();
        if (userselList !=null && userselList.size()>0)
            for (SimpleUser temp2: userselList) {
                if (client_id.equals(temp2.getClient_id())) {
                    sel = true;
                    break;
                }
            }
        boolean have = false;
        if (haved_ids!=null&&haved_ids.size()>0)
            for (String temp3: haved_ids) {
                if (client_id.equals(temp3)) {
                    have = true;
                    break;
                }
            }
        // Precedence is already present, then selected, then unselected. An unselected row outside
        // list_type 2 hides the marker even when choiceType is 2.
        if (have) {
            holder.sel_img.setImageResource(R.drawable.sel_have_new);
        } else {
            if (sel) {
                holder.sel_img.setImageResource(R.drawable.sel_yes_new);
            } else {
                if (list_type==2) holder.sel_img.setImageResource(R.drawable.sel_no_new);
                else holder.sel_img.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return userList == null ? 0 : userList.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does no view searches.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {

        ImageView avator;// 头像
        ImageView sel_img;
        TextView name;
        TextView user_id;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder1(View convertView) {
            super(convertView);
            name=(TextView) convertView.findViewById(R.id.list_member_name);
            avator=(ImageView) convertView.findViewById(R.id.list_member_img);
            sel_img=(ImageView) convertView.findViewById(R.id.sel_img);
            user_id= (TextView) convertView.findViewById(R.id.list_member_id);
            color_avatar = convertView.findViewById(R.id.color_avatar);
            color_img = (ImageView) convertView.findViewById(R.id.color_img);
            avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
        }
    }

}
