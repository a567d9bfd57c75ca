/*
 * Lists candidate approver members in a RecyclerView, optionally preceded by a header that shows
 * an approval-duty text with an expand/collapse toggle, and tracks one selected member by uid.
 * Whether content is empty drives the layout: getItemViewType, getItemCount and onBindViewHolder
 * all check it, and non-empty content adds a header row at position 0 and shifts member indices by
 * one. Tapping a member row toggles selectUserId and refreshes the whole list so the check marks
 * follow, and callers read the choice through getSelectUserId. Avatars are loaded from a URL with
 * Glide or, when absent, drawn as a coloured circle with the last two characters of the name.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.parent_son_company.entity.MembersBean;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.RoundImageView;

public class SelectApproverFromPromoterAdapter extends RecyclerView.Adapter {
    Context context;
    List<MembersBean> datas = new ArrayList<>();
    /**
     * Approval-duty text, where empty means no header row; row counts and the member index shift
     * are both derived from it.
     */
    String content = "";
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_NORMAL = 0;
    /**
     * Uid of the single selected member, or empty for none; it is seeded by the constructor and
     * changed only by row taps.
     */
    String selectUserId = "";
    private DisplayImageOptions options2;

    /**
     * Expanded state of the header text, kept on the adapter so it survives the header row being
     * rebound.
     */
    boolean isOpen;
    /**
     * Line count above which the header shows the expand toggle.
     */
    private int maxLine = 2;
    /**
     * Null content and selectUserId fall back to "", so later isEmpty/equals checks read as no
     * header and no selection; the datas list is kept by reference.
     */
    public SelectApproverFromPromoterAdapter(Context context, List<MembersBean> datas,String content,String selectUserId) {
        this.context = context;
        this.datas = datas;
        if(content!=null){
            this.content = content;
        }
        if(selectUserId!=null){
            this.selectUserId = selectUserId;
        }
        options2 = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
    }

    /**
     * Changing content can add or remove the header row and shift every member position, so the
     * whole list is refreshed rather than single items.
     */
    public void setContent(String content) {
        this.content = content;
        notifyDataSetChanged();
    }

    public void setDatas(List<MembersBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Maps the two view types returned by getItemViewType to their layouts and holders.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_NORMAL:
                View v = LayoutInflater.from(context).inflate(R.layout.item_select_approver_from_promoter, parent, false);
                return new ViewHolderMember(v);
            case TYPE_HEADER:
                v = LayoutInflater.from(context).inflate(R.layout.item_select_approver_from_promoter_header, parent, false);
                return new ViewHolderHeader(v);
        }

        return null;
    }

    /**
     * Binds member rows (role badge, avatar, name, selection mark, tap handling) and the header
     * row (duty text and the expand toggle).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolderMember) {
            final ViewHolderMember viewHolderMember = (ViewHolderMember) viewHolder;
            final MembersBean membersBean;
            // with a header row, member rows are shifted by one
            if(TextUtils.isEmpty(content)){
                membersBean = datas.get(position);
            }else {
                // Example: with a header, adapter position 1 reads datas[0], and the last
                // position, datas.size(), reads the last member.
                membersBean = datas.get(position - 1);
            }

            // Role "admin" shows the creator badge, "leader" shows the yellow label, and any other
            // role hides both; each branch sets both views because recycled holders keep their
            // earlier visibility.
            if ("admin".equals(membersBean.getRole())) {
                viewHolderMember.managerIv.setVisibility(View.VISIBLE);
                viewHolderMember.managerIv.setImageResource(R.drawable.company_creater);
                viewHolderMember.isLeader.setVisibility(View.GONE);
            }else if("leader".equals(membersBean.getRole())){
                viewHolderMember.managerIv.setVisibility(View.GONE);
                viewHolderMember.isLeader.setVisibility(View.VISIBLE);
                viewHolderMember.isLeader.setBackgroundResource(R.drawable.shape_yellow_bg_2);
                viewHolderMember.isLeader.setTextColor(0xffffae00);
            }else {
                viewHolderMember.managerIv.setVisibility(View.GONE);
                viewHolderMember.isLeader.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(membersBean.getAvatar())) {
                noLogoImg(viewHolderMember, membersBean.getUserName(), membersBean.getUid());
            } else {
                viewHolderMember.color_avatar_fl.setVisibility(View.GONE);
                viewHolderMember.avatarIv.setVisibility(View.VISIBLE);
                // Values starting with "http" load as given; anything else is treated as a path
                // relative to a fixed file host and prefixed before loading. The application
                // context is passed to Glide.
                if (membersBean.getAvatar().startsWith("http")) {
                    GlideApp.with(DingdingApplication.getmAppContext())
                            .load(membersBean.getAvatar())
                            .into(viewHolderMember.avatarIv);
                } else {
                    GlideApp.with(DingdingApplication.getmAppContext())
                            .load("https://files.example/" + membersBean.getAvatar())
                            .into(viewHolderMember.avatarIv);
                }
            }
            // Falls back to the nickname when the user name is empty.
            if(TextUtils.isEmpty(membersBean.getUserName())){
                viewHolderMember.departmentNameTv.setText(membersBean.getNickname());
            }else {
                viewHolderMember.departmentNameTv.setText(membersBean.getUserName());
            }
            // The check mark is on only for the row whose uid equals selectUserId.
            if(TextUtils.equals(selectUserId, membersBean.getUid())){
                viewHolderMember.selimg.setSelected(true);
            }else {
                viewHolderMember.selimg.setSelected(false);
            }
            // The listener captures this bind's membersBean. Tapping the selected member clears
            // the selection and tapping any other replaces it, so at most one member is selected;
            // the full refresh also clears the previous row's mark.
            viewHolderMember.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TextUtils.equals(selectUserId, membersBean.getUid())){
                        selectUserId = "";
                    }else {
                        selectUserId = membersBean.getUid();
                    }
                    notifyDataSetChanged();
                }
            });
        }else if(viewHolder instanceof ViewHolderHeader){
            final ViewHolderHeader viewHolderHeader = (ViewHolderHeader) viewHolder;
            viewHolderHeader.content.setText("审批职责:"+content);
            TextPaint paint = viewHolderHeader.content.getPaint();
            // Approximates the text width as screen width minus 30dp, then lays the content out
            // with the TextView's paint to learn how many lines it will wrap to before the view
            // itself is measured.
            int width = UIUtils.getResources().getDisplayMetrics().widthPixels - UIUtils.dip2Px(30);
            StaticLayout myStaticLayout = new StaticLayout(content, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
            final int lineCount = myStaticLayout.getLineCount();
            // show the expand/collapse toggle only when the text exceeds the collapsed height
            if(lineCount > maxLine){
                viewHolderHeader.openIv.setVisibility(View.VISIBLE);
                // The collapsed or expanded state is restored from isOpen on every bind; expanded
                // allows lineCount + 1 lines.
                if(isOpen) {
                    viewHolderHeader.content.setMaxLines(lineCount + 1);
                    viewHolderHeader.openIv.setImageResource(R.drawable.icon_close_text);
                }else {
                    viewHolderHeader.content.setMaxLines(2);
                    viewHolderHeader.openIv.setImageResource(R.drawable.icon_open_text);
                }
                // The click changes the views directly and flips isOpen without notifying, so the
                // header is not rebound; a later bind reapplies the same state from isOpen.
                viewHolderHeader.openIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isOpen) {
                            viewHolderHeader.content.setMaxLines(2);
                            viewHolderHeader.openIv.setImageResource(R.drawable.icon_open_text);
                            isOpen = false;
                        } else {
                            viewHolderHeader.content.setMaxLines(lineCount + 1);
                            viewHolderHeader.openIv.setImageResource(R.drawable.icon_close_text);
                            isOpen = true;
                        }
                    }
                });
            }else {
                // Short text hides the toggle and leaves maxLines as set by the layout or an
                // earlier bind.
                viewHolderHeader.openIv.setVisibility(View.GONE);
            }
                }
    }

    /**
     * Hides the photo (INVISIBLE keeps its space) and shows a coloured circle whose colour comes
     * from the uid and whose text comes from the name.
     */
    private void noLogoImg(ViewHolderMember viewHolderMember, String userName, String uid) {
        viewHolderMember.avatarIv.setVisibility(View.INVISIBLE);
        viewHolderMember.color_avatar_fl.setVisibility(View.VISIBLE);
        int lastNum = 0;
        // Parses the last character of the uid as a digit: "u1027" gives 7, while a non-digit such
        // as "ab" or an empty uid leaves 0.
        if (!TextUtils.isEmpty(uid)) {
            String lastString = uid.substring(uid.length() - 1);
            try {
                lastNum = Integer.parseInt(lastString);
            } catch (NumberFormatException e) {
            }
        }
        // background drawable picked by the last digit of the uid (bg_oval_0 .. bg_oval_9)
        int colorRes = R.drawable.bg_oval_0;
        try {
            // Looks up the R.drawable field named bg_oval_<digit> by reflection; if the lookup
            // fails, the colour stays bg_oval_0.
            colorRes = Integer.parseInt(R.drawable.class.getDeclaredField("bg_oval_" + lastNum).get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolderMember.color_img_iv.setBackgroundResource(colorRes);
        // Keeps the last two characters: "abcd" becomes "cd". Names of one or two characters stay
        // whole, and null or empty names become "".
        if (!TextUtils.isEmpty(userName)) {
            int len = userName.length();
            if (len > 2) {
                userName = userName.substring(len - 2);
            }
        } else {
            userName = "";
        }
        viewHolderMember.avatar_name_tv.setText(userName);
    }
    /**
     * With a header, only position 0 is TYPE_HEADER; without one, every position is a member.
     */
    @Override
    public int getItemViewType(int position) {
        if(TextUtils.isEmpty(content))
        return TYPE_NORMAL;
        else {
            if (position == 0)
                return TYPE_HEADER;
            else {
                return TYPE_NORMAL;
            }
        }
    }

    /**
     * Example: 5 members give 5 rows, or 6 with a header. With a header and null datas, the count
     * is 1, so only the header shows.
     */
    @Override
    public int getItemCount() {
        if(TextUtils.isEmpty(content)){
            return datas == null ? 0 : datas.size();
        }else {
            return datas == null ? 1 : datas.size()+1;
        }
    }

    /**
     * Caches the member row's child views once so that binding avoids repeated findViewById calls.
     */
    public static class ViewHolderMember extends RecyclerView.ViewHolder {

        public View    rootView;
        public View line;
        public View line2;
        public ImageView selimg;
        public View selectShadeView;
        public RelativeLayout selectIvRl;
        public RoundImageView avatarIv;
        public FrameLayout color_avatar_fl;
        public ImageView color_img_iv;
        public TextView avatar_name_tv;
        public ImageView managerIv;
        public TextView departmentNameTv;
        public TextView isLeader;


        public ViewHolderMember(View parent) {
            super(parent);
            rootView = parent;
            line = parent.findViewById(R.id.line);
            line2 = parent.findViewById(R.id.line2);
            selimg = (ImageView) parent.findViewById(R.id.selimg);
            selectShadeView = parent.findViewById(R.id.selectShadeView);
            selectIvRl = (RelativeLayout) parent.findViewById(R.id.selectIvRl);
            avatarIv = (RoundImageView) parent.findViewById(R.id.avatarIv);
            color_avatar_fl = (FrameLayout) parent.findViewById(R.id.color_avatar_fl);
            color_img_iv = (ImageView) parent.findViewById(R.id.color_img_iv);
            avatar_name_tv = (TextView) parent.findViewById(R.id.avatar_name_tv);
            managerIv = (ImageView) parent.findViewById(R.id.managerIv);
            departmentNameTv = (TextView) parent.findViewById(R.id.departmentNameTv);
            isLeader = (TextView) parent.findViewById(R.id.isLeader);
        }
    }

    /**
     * Holds the header's duty text and the expand/collapse icon.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView content;
        public ImageView openIv;

        public ViewHolderHeader(View parent) {
            super(parent);
            rootView = parent;
            content = (TextView) parent.findViewById(R.id.content);
            openIv = (ImageView) parent.findViewById(R.id.openIv);
        }
    }

    /**
     * Never returns null: an empty string means no member is selected.
     */
    public String getSelectUserId(){
        return selectUserId==null?"":selectUserId;
    }

}
