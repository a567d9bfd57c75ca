/*
 * Binds users into listitem_lianxi_groupchat rows for picking group members. In single-select mode
 * (list_type 0) a row tap goes to a listener supplied by the caller, and in multi-select mode
 * (list_type 1) a tap toggles the user in a shared selected list. Unlike the member list, a row
 * keeps its ViewHolder2 in the plain tag and the user under R.id.TAG. setDataText draws the name,
 * badge, activation line, avatar and check mark, with ticks taken from the list given to
 * setSeledList. mulsellistener edits that same list in place, and filterUserid, hide_noactive and
 * maxnum limit which taps take effect.
 */
package org.lanvavo.dingwork.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * 群会话成员
 */
public class GroupMemselAdapter2 extends XtomAdapter {

    private ArrayList<SimpleUser> userList;

    /**
     * Selected users, shared with the caller. Users are compared by client id both when ticks are
     * drawn and when a tap toggles a user.
     */
    private ArrayList<SimpleUser> userselList;
    private Activity mActivity;
    private XtomListView mListView;
    /**
     * Kept equal to the list size by the constructor and setList. getCount reads the list
     * directly.
     */
    private int size;
    private String myuserid;
    DisplayImageOptions options;
    /**
     * A tap on the user with this client id neither selects nor deselects them.
     */
    private String filterUserid;
    /**
     * When true, taps on users whose is_activated is 0 are ignored.
     */
    private boolean hide_noactive ;
    private ArrayList<NoteName> note_names;

    public GroupMemselAdapter2(Context context, ArrayList<SimpleUser> mList,
                               XtomListView mListView,int list_type) {
        super(context);
        this.userList = mList;
        this.mActivity = (Activity) context;
        this.mListView = mListView;
        // Field initializers run before this body, so the mode set here replaces the declared
        // default of 0.
        this.list_type = list_type;
        if (mList == null) {
            this.size = 0;
        } else {
            this.size = mList.size();
        }
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        // Default cap on selections. setMaxNum can raise or lower it.
        maxnum = 100;
    }

    public void setfilterUserid(String filterUserid){
        this.filterUserid = filterUserid;
    }
    public void sethide_noactive(boolean hide){
        this.hide_noactive = hide;
    }

    public void setList(ArrayList<SimpleUser> mList) {
        this.userList = mList;
        if (mList == null) {
            this.size = 0;
        } else {
            this.size = mList.size();
        }
    }

    public void setSeledList(ArrayList<SimpleUser> mList) {
        this.userselList = mList;
    }

    public void setmyuserid(String myuserid) {
        this.myuserid = myuserid;
    }
    public void setnote_names(ArrayList<NoteName> note_names){
        this.note_names = note_names;
    }


    /**
     * Read at bind time, so rows bound before this call keep the listener they had then.
     */
    public void setoneclickListener(OnClickListener oneOnClickListener) {
        this.oneOnClickListener = oneOnClickListener;
    }

    @Override
    public int getCount() {
        if (userList == null) {
            return 0;
        }
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The switch has only a default branch, so every view type takes this path. The user is stored
     * under R.id.TAG, where mulsellistener reads it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            default:
                View output = convertView;
                if (output == null) {
                    output = get(type);
                }
                SimpleUser user = userList.get(position);
                setData_2(type, output, user, position);
                output.setTag(R.id.TAG, user);
                return output;
        }
    }

    /**
     * Inflates without a parent and caches the child views in the plain tag, which setData_2 reads
     * back.
     */
    private View get(int type) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_lianxi_groupchat, null);
        ViewHolder2 holder = new ViewHolder2();
        findViewText2(holder, convertView);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Stores the position under R.id.index and attaches the click handler for list_type. If
     * list_type is neither 0 nor 1, no listener is set on this bind.
     */
    private void setData_2(int type, View output, SimpleUser object,
                           int position) {
        final ViewHolder2 holder = (ViewHolder2) output.getTag();
        setDataText(holder, object, type, position);
        output.setTag(R.id.index, position);
        // 0: 单选  1: 多选
        if (list_type == 0) {
            output.setOnClickListener(oneOnClickListener);
        } else if (list_type == 1) {
            output.setOnClickListener(mulsellistener);
        }
    }

    private void setDataText(ViewHolder2 holder, SimpleUser object,
                             int type, int position) {
        // The note name changes only the displayed title here. It is not written back to the user
        // or the list.
        String str = object.getNickname();
        if(note_names != null && note_names.size() > 0){
            for(NoteName name : note_names){
                if(name.getuid().equals(object.getClient_id())){
                    str = name.getnote_name();
                    break;
                }
            }

        }
        holder.name.setText(str);
        // Only admin_flag chooses the badge here, with no role check. A flag of 1 shows
        // company_gunali, 2 shows company_creater, and any other value hides the badge.
        int getadmin_flag = object.getadmin_flag();
        if (getadmin_flag == 1) {
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img
                    .setImageResource(R.drawable.company_gunali);
        } else if (getadmin_flag == 2) {
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img
                    .setImageResource(R.drawable.company_creater);
        } else {
            holder.guanli_img.setVisibility(View.GONE);
        }
        // Only row 0 shows view_emp, and only the last row swaps lineimg for lastimg and
        // bottomview. For example, with 3 users row 0 gets view_emp and row 2 gets the closing
        // style.
        if (position == 0) {
            holder.view_emp.setVisibility(View.VISIBLE);
        } else {
            holder.view_emp.setVisibility(View.GONE);
        }
        if (position == getCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
            holder.bottomview.setVisibility(View.GONE);
        }

        String numberStr = object.getusercode();
        int getis_activated=object.getis_activated();//0表示未激活
        // Inactive users get the notice and lose the chat button and mid_line. For active users
        // the code text is set but hidden, and the chat button and mid_line are shown.
        if (getis_activated == 0) {
            holder.user_id.setText("该用户还未下载注册盯盯 ");
            holder.user_id.setVisibility(View.VISIBLE);
            holder.chat_btn.setVisibility(View.GONE);
            holder.mid_line.setVisibility(View.GONE);
        } else {
            String codeStr = "盯盯号: " + numberStr;
            holder.user_id.setText(codeStr);
            holder.user_id.setVisibility(View.GONE);
            holder.chat_btn.setVisibility(View.VISIBLE);
            holder.mid_line.setVisibility(View.VISIBLE);
        }

        holder.avator.setTag(object.getAvatar());
        holder.avator.setTag(R.id.TAG, object);
        // Same placeholder logic as the member list: the image is made invisible and the colored
        // circle is shown, keyed by user code, then mobile, then client id.
        if (isNull(object.getAvatar())) {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            if(isNull(numberStr)){
                numberStr = object.getmobile();
            }
            if(isNull(numberStr)){
                numberStr = object.getClient_id();
            }
            // 按号码末位数字选择头像底色
            int lastnum = Integer.parseInt(numberStr.substring(numberStr.length()-1));
            // The final digit of the key picks the oval. For example, a user code ending in 3
            // gives bg_oval_3.
            switch (lastnum){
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
            // The last two characters of the raw nickname fill the circle, and shorter names are
            // shown whole.
            String nameStr = object.getNickname();
            int lengs = nameStr.length();
            if(lengs>2){
                nameStr =  nameStr.substring(lengs-2);
            }
            holder.avatar_name.setText(nameStr);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(object.getAvatar(),
                    holder.avator, options,
                    null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        }
        // The call and message group is hidden in every row. The tick is cleared before the lookup
        // so a recycled row does not carry a stale one.
        holder.callandmsglay.setVisibility(View.GONE);
        holder.sel_img.setVisibility(View.VISIBLE);
        holder.sel_img.setImageBitmap(null);
        String userid = object.getClient_id();
        if (userselList != null && userselList.size() > 0) {
            for (SimpleUser mod : userselList) {
                String id = mod.getClient_id();
                if (userid.equals(id)) {
                    holder.sel_img.setImageResource(R.drawable.sel_yes);
                    break;
                }
            }
        }
        // The selected list is still scanned in single-select mode, but the check mark is then
        // hidden.
        if (list_type != 1) {
            holder.sel_img.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the tapped user in userselList. An existing entry is removed at the index where it
     * was found; otherwise the user is appended unless the list already holds maxnum. For example,
     * with maxnum 100 and 100 users selected, a new tap does nothing. The tick on the tapped row
     * is changed directly, without rebinding.
     */
    private OnClickListener mulsellistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
            String userid = user.getClient_id();
            if (userid.equals(filterUserid)) {
                return;
            }
            if(hide_noactive && user.getis_activated() == 0){
                return;
            }
            // index counts the entries passed before the match, so when isexit is true it is
            // exactly the position to remove.
            boolean isexit = false;
            int index = 0;
            for (SimpleUser mod : userselList) {
                String id = mod.getClient_id();
                if (userid.equals(id)) {
                    isexit = true;
                    break;
                }
                index++;
            }
            ImageView sel_img = (ImageView) v.findViewById(R.id.sel_img);
            if (isexit) {
                sel_img.setImageBitmap(null);
                userselList.remove(index);
            } else {
                if(userselList.size() >= maxnum){
                    return;
                }
                sel_img.setImageResource(R.drawable.sel_yes);
                userselList.add(user);
                int ssize = userselList.size();
            }
        }
    };
    /**
     * Supplied through setoneclickListener and attached to rows only when list_type is 0.
     */
    private OnClickListener oneOnClickListener;

    /**
     * Looks up the children of listitem_lianxi_groupchat once per inflated row. Unlike the member
     * list it binds mid_line and has no call button.
     */
    private void findViewText2(ViewHolder2 holder, View convertView) {
        holder.name = (TextView) convertView
                .findViewById(R.id.list_member_name);
        holder.user_id = (TextView) convertView
                .findViewById(R.id.list_member_id);
        holder.avator = (ImageView) convertView
                .findViewById(R.id.list_member_img);
        holder.sel_img = (ImageView) convertView.findViewById(R.id.sel_img);
        holder.view_emp = (View) convertView.findViewById(R.id.view_emp);
        holder.guanli_img = (ImageView) convertView
                .findViewById(R.id.guanli_img);
        holder.callandmsglay = (LinearLayout) convertView
                .findViewById(R.id.callandmsglay);
        holder.chat_btn = (ImageButton) convertView.findViewById(R.id.chat_btn);
        holder.mid_line = (ImageView) convertView.findViewById(R.id.mid_line);
        holder.lineimg = (ImageView) convertView.findViewById(R.id.lineimg);
        holder.lastimg = (ImageView) convertView.findViewById(R.id.lastimg);
        holder.bottomview = (View) convertView.findViewById(R.id.bottomview);
        holder.color_avatar = (View) convertView.findViewById(R.id.color_avatar);
        holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
        holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
    }

    /**
     * Set only through the constructor and read on every bind.
     */
    private int list_type = 0;
    private int maxnum;

    /**
     * Zero or negative values are ignored, so the previous cap stays (100 unless changed).
     */
    public void setMaxNum(int maxnum){
        if(maxnum > 0){
            this.maxnum = maxnum;
        }
    }

    /**
     * Holds a row's child views. It lives in the plain tag because R.id.TAG holds the user.
     */
    private static class ViewHolder2 {
        TextView name;
        TextView user_id;
        ImageView avator;
        ImageView sel_img;
        ImageButton chat_btn;
        View view_emp;
        LinearLayout callandmsglay;
        ImageView lineimg;
        ImageView lastimg;
        ImageView guanli_img;
        View bottomview;
        ImageView mid_line;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;
    }
}
