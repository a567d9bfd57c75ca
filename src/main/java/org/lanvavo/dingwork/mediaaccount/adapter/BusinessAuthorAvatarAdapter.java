/*
 * Shows author avatars from BusinessMediaAuthor entries, each in item_business_author_avatar with
 * a leading divider line. setAuthors swaps in a new list and redraws every row; a null list
 * renders as empty.
 */
package org.lanvavo.dingwork.mediaaccount.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.entity.BusinessMediaAuthor;
import org.lanvavo.dingwork.view.DingAvatarView;

public class BusinessAuthorAvatarAdapter extends RecyclerView.Adapter {
    List<BusinessMediaAuthor> authors = new ArrayList<>();
    Context context;


    public BusinessAuthorAvatarAdapter(Context context, List<BusinessMediaAuthor> datas) {
        this.context = context;
        this.authors = datas;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * after the next notify.
     */
    public void setAuthors(List<BusinessMediaAuthor> datas) {
        this.authors = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_business_author_avatar, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        MyViewHolder holder = (MyViewHolder) holder_;
        BusinessMediaAuthor businessMediaAuthor = authors.get(position);
        // The divider to the left of each avatar is hidden on the first item, so lines appear only
        // between avatars.
        if (position == 0) {
            holder.leftLine.setVisibility(View.GONE);
        } else {
            holder.leftLine.setVisibility(View.VISIBLE);
        }
        // Avatar values starting with "http" are used as full URLs. Any other value is treated as
        // a path and prefixed with the fixed avatar host, so "u/1.png" becomes that host followed
        // by "u/1.png". Both branches draw at 38 by 38.
        if (businessMediaAuthor.getAvatar().startsWith("http")) {
            holder.avatar.setAvatarInfoNoDef(businessMediaAuthor.getAvatar(), businessMediaAuthor.getUserName(), businessMediaAuthor.getUserId(), 38, 38);
        } else {
            holder.avatar.setAvatarInfoNoDef("https://avatar-bucket.example/" + businessMediaAuthor.getAvatar(), businessMediaAuthor.getUserName(), businessMediaAuthor.getUserId(), 38, 38);
        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if (authors == null) {
            return 0;
        }
        return authors.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public DingAvatarView avatar;
        public View leftLine;


        public MyViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.leftLine = rootView.findViewById(R.id.leftLine);
            this.avatar = (DingAvatarView) rootView.findViewById(R.id.avatar);
        }
    }


}
