/*
 * Binds group chat members from a SimpleUser list into listitem_groupmember rows. Each row shows a
 * display name, a role badge, an optional hint line, and either a loaded avatar or a colored
 * placeholder with text. getView reuses or inflates a row through get, and then setData_2 and
 * setDataText fill it from the ViewHolder2 stored under the R.id.TAG tag. The search text, note
 * names and group id are read at bind time, so they apply to rows drawn after they are set. A row
 * tap opens HomePageActivity for a result, while the call and chat buttons dial the member or
 * start a private chat, and each of these logs an analytics event.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.ShowLargePicActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * 群会话成员
 */
public class GroupMemberAdapter extends XtomAdapter {

    /**
     * Members being shown. setDataText writes matching note nicknames back into this list, so the
     * caller's list object is changed in place.
     */
    private ArrayList<SimpleUser> mList;
    /**
     * The context is cast to Activity, so the adapter must be built with an Activity.
     * homeclicklistener needs it to call startActivityForResult.
     */
    private Activity mActivity;
    private XtomListView mListView;
    /**
     * Avatar options: the headtest drawable is shown while loading, for an empty URI and on
     * failure. Bitmaps are RGB_565, cached in memory and on disk, and drawn with 6-pixel rounded
     * corners.
     */
    DisplayImageOptions options;
    /**
     * Remark names matched against each member's client id by uid. The first match replaces the
     * nickname as the row title.
     */
    private ArrayList<NoteName> note_names;
    /**
     * Stays null until setSearchStr is called. It is read only to decide whether the real-name
     * hint is shown.
     */
    private String searchStr = null;


    public GroupMemberAdapter(Context context, ArrayList<SimpleUser> mList,XtomListView mListView){
        super(context);
        this.mList = mList;
        this.mActivity = (Activity) context;
        this.mListView = mListView;

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }
    public void setSearchStr(String searchStr){
        this.searchStr = searchStr;
    }
    /**
     * Only the reference is replaced. getCount and getView read the new list the next time the
     * list view asks for rows.
     */
    public void setList(ArrayList<SimpleUser> mList) {
        this.mList = mList;
    }
    public void setnote_names(ArrayList<NoteName> note_names){
        this.note_names = note_names;
    }
    public void setaddlisener(OnClickListener addlisener) {

    }

    public void setzhuanlisener(OnClickListener zhuanlisener) {
    }

    public void setdellisener(OnClickListener dellisener) {

    }

    /**
     * Sent as the group_id extra when a row opens the home page.
     */
    private String groupid;
    public void setgroupId(String id){
        this.groupid = id;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a position.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    /**
     * No item is exposed through getItem. Callers reach the members through getUserList or the
     * member set as each row's plain tag.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View output = convertView;
        if (output == null) {
            output = get();
        }
        SimpleUser user = mList.get(position);
        setData_2(output, user, position);
        output.setTag(user);
        return output;
    }

    /**
     * Inflates without a parent and caches the child views once in a holder under R.id.TAG, so
     * later binds skip findViewById.
     */
    private View get() {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_groupmember, null);
        ViewHolder2 holder = new ViewHolder2();
        findViewText2(holder, convertView);
        convertView.setTag(R.id.TAG, holder);
        return convertView;
    }

    /**
     * Stores the position under R.id.index for the click handler. Every row shares the same
     * home-page listener.
     */
    private void setData_2(View output, SimpleUser object, int position) {
        final ViewHolder2 holder = (ViewHolder2) output
                .getTag(R.id.TAG);
        setDataText(holder, object, position);
        output.setTag(R.id.index, position);
        output.setOnClickListener(homeclicklistener);
    }

    private void setDataText(ViewHolder2 holder, SimpleUser object,
                             int position) {
        String str = object.getNickname();
        // A matching note name becomes the title and is also saved on the member at the same
        // position. getUserList and the search check below then see it.
        if(note_names != null && note_names.size() > 0){
            for(NoteName name : note_names){
                if(name.getuid().equals(object.getClient_id())){
                    str = name.getnote_name();
                    object.setnote_nickname(str);
                    mList.set(position,object);
                    break;
                }
            }

        }
        holder.name.setText(str);
        holder.view_emp.setVisibility(View.GONE);
        // Only the last row swaps the divider lineimg for lastimg and bottomview. For example,
        // with 5 members position 4 gets the closing style and positions 0 to 3 keep the divider.
        if (position == getCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
            holder.bottomview.setVisibility(View.GONE);
        }
        // admin_flag is tested before role in each branch. A member with flag 1 and role "admin"
        // therefore gets company_gunali, not company_creater.
        int getadmin_flag = object.getadmin_flag();
        if (getadmin_flag == 1 || "leader".equals(object.getRole())) {//普通管理员
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img.setImageResource(R.drawable.company_gunali);
        } else if (getadmin_flag == 2 || "admin".equals(object.getRole())) {//超级管理员
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img.setImageResource(R.drawable.company_creater);
        } else {
            holder.guanli_img.setVisibility(View.GONE);
        }
        String numberStr = object.getusercode();
        int getis_activated=object.getis_activated();//0表示未激活

        boolean showNote = false;//显示真实姓名
        // The real-name hint needs a non-empty note nickname, and containsStr must find the search
        // text in the nickname but not in the note nickname. This shows why a row matched when its
        // title does not contain the search text.
        if(!isNull(object.getnote_nickname()) && BaseUtil.containsStr(object.getNickname(),searchStr)
                && !BaseUtil.containsStr(object.getnote_nickname(),searchStr)){
            showNote = true;
        }
        // The real-name hint, in grey, takes precedence over the red notice for members whose
        // is_activated is 0. In every other case the line is hidden.
        if(showNote){
            holder.user_id.setText("(姓名: "+object.getNickname()+")");
            holder.user_id.setTextColor(0xff7d7d7d);
            holder.user_id.setVisibility(View.VISIBLE);
        }else if(getis_activated == 0){
            holder.user_id.setText("该用户还未下载注册盯盯 ");
            holder.user_id.setTextColor(0xfffc686a);
            holder.user_id.setVisibility(View.VISIBLE);
            holder.chat_btn.setVisibility(View.GONE);
        }else{
            holder.user_id.setVisibility(View.GONE);
            holder.chat_btn.setVisibility(View.GONE);
        }

        // The image view carries the avatar URL as its plain tag and the member under R.id.TAG.
        holder.avator.setTag(object.getAvatar());
        holder.avator.setTag(R.id.TAG, object);
        // With no avatar URL, the colored circle with text replaces the image. INVISIBLE keeps the
        // image's space in the layout, so the row does not shift.
        if (isNull(object.getAvatar())) {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // The key for the color falls back from user code to mobile, and then to client id.
            if(isNull(numberStr)){
                numberStr = object.getmobile();
            }
            if(isNull(numberStr)){
                numberStr = object.getClient_id();
            }
            // 按号码末位数字选择头像底色
            int lastnum = Integer.parseInt(numberStr.substring(numberStr.length()-1));
            // The last character is read as a digit. For example, a code ending in 7 gives lastnum
            // 7 and bg_oval_7, and each digit 0 to 9 selects one of ten oval backgrounds.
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
            // The circle shows the last two characters of the raw nickname, not the note name. A
            // four-character name keeps its final two, and a name of one or two characters is
            // shown whole.
            String nameStr = object.getNickname();
            int lengs = nameStr.length();
            if(lengs>2){
                nameStr =  nameStr.substring(lengs-2);
            }
            holder.avatar_name.setText(nameStr);
        } else {
            // The image is loaded into the view asynchronously through the singleton loader, using
            // the options built in the constructor.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(object.getAvatar(),
                    holder.avator, options,
                    null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        }
        // Each button carries its member as its plain tag, and the listeners below cast it back.
        holder.chat_btn.setTag(object);
        holder.chat_btn.setOnClickListener(chatclicklistener);
        holder.call_btn.setTag(object);
        holder.call_btn.setOnClickListener(callclicklistener);
    }

    /**
     * Returns the live list, including note nicknames written during binding.
     */
    public ArrayList<SimpleUser> getUserList() {
        return mList;
    }

    /**
     * ACTION_DIAL opens the dialer with the member's mobile prefilled but does not place the call.
     * After starting it, the member_list_phone event is logged.
     */
    private OnClickListener callclicklistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SimpleUser mod = (SimpleUser) v.getTag();
            String phone = mod.getmobile();
            Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + phone));
            mContext.startActivity(call);
            MobclickAgent.onEvent(mContext, "member_list_phone");
        }
    };
    /**
     * Starts a private chat with the member's client id and nickname, then logs member_list_chat.
     */
    private OnClickListener chatclicklistener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser modd = (SimpleUser) v.getTag();
            DingdingApplication.startPrivateChat(mContext,
                    modd.getClient_id(), modd.getNickname());
            MobclickAgent.onEvent(mContext, "member_list_chat");
        }
    };

    /**
     * Reads the member from the row's plain tag and the position from R.id.index, both set during
     * binding. It starts HomePageActivity with request code 1, so the hosting Activity receives
     * the result, and the from extra is fixed at 0.
     */
    private OnClickListener homeclicklistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SimpleUser modd = (SimpleUser) v.getTag();
            int index = Integer.valueOf((Integer) v.getTag(R.id.index));
            Intent homepage_intent = new Intent(mContext,
                    HomePageActivity.class);
            homepage_intent.putExtra("useravatorstr", modd.getAvatar());
            homepage_intent.putExtra("useravatar_large", modd.getAvatar_large());
            homepage_intent.putExtra("usernamestr",
                    modd.getNickname());
            homepage_intent.putExtra("useridstr",
                    modd.getClient_id());
            homepage_intent.putExtra("usercode",
                    modd.getusercode());
            homepage_intent.putExtra("userjob", modd.getjob());
            homepage_intent.putExtra("usercompany", modd.getcompany());
            homepage_intent.putExtra("index", index);
            homepage_intent.putExtra("from", 0);
            homepage_intent.putExtra("group_id",groupid);
            mActivity.startActivityForResult(homepage_intent,
                    1);
        }
    };

    // 点击头像，查看大图
    private OnClickListener imgclicklistener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The member comes from R.id.TAG on the clicked view. Its large avatar URL is sent as
            // a one-item image list that opens at position 0.
            SimpleUser mod = (SimpleUser) v
                    .getTag(R.id.TAG);
            Intent showimgIntent = new Intent(mContext,
                    ShowLargePicActivity.class);
            ArrayList<String> bigimglist = new ArrayList<String>();
            bigimglist.add(mod.getAvatar_large());
            showimgIntent.putStringArrayListExtra("imagelist", bigimglist);
            showimgIntent.putExtra("position", 0);
            mContext.startActivity(showimgIntent);
        }
    };

    /**
     * Looks up every child of listitem_groupmember once per inflated row. A field whose id is
     * absent from that layout stays null.
     */
    private void findViewText2(ViewHolder2 holder, View convertView) {
        holder.name = (TextView) convertView
                .findViewById(R.id.list_member_name);
        holder.user_id = (TextView) convertView
                .findViewById(R.id.list_member_id);
        holder.avator = (ImageView) convertView
                .findViewById(R.id.list_member_img);
        holder.call_btn = (ImageButton) convertView.findViewById(R.id.call_btn);
        holder.sel_img = (ImageView) convertView.findViewById(R.id.sel_img);
        holder.view_emp = (View) convertView.findViewById(R.id.view_emp);
        holder.callandmsglay = (LinearLayout) convertView
                .findViewById(R.id.callandmsglay);
        holder.chat_btn = (ImageButton) convertView.findViewById(R.id.chat_btn);
        holder.lineimg = (ImageView) convertView.findViewById(R.id.lineimg);
        holder.lastimg = (ImageView) convertView.findViewById(R.id.lastimg);
        holder.guanli_img = (ImageView) convertView
                .findViewById(R.id.guanli_img);
        holder.bottomview = (View) convertView.findViewById(R.id.bottomview);
        holder.color_avatar = (View) convertView.findViewById(R.id.color_avatar);
        holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
        holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
    }

    /**
     * Holds a row's child views. It lives under R.id.TAG because the plain tag holds the member.
     */
    private static class ViewHolder2 {
        TextView name;
        TextView user_id;
        ImageView avator;
        ImageButton call_btn;
        ImageButton chat_btn;
        ImageView sel_img;
        View view_emp;
        LinearLayout callandmsglay;
        ImageView lineimg;
        ImageView lastimg;
        ImageView guanli_img;
        View bottomview;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;
    }

}
