/*
 * Shows a list of community pages in a RecyclerView, each row with an avatar, the name with an
 * optional description, and the latest content; tapping a row opens a web activity for that page's
 * newest content. Data arrives either as entity objects through setData or as database rows
 * through setDBData, which copies each row into an entity first. Both replace the whole list and
 * refresh every row. currentUid is fixed at construction and is only used to build the URL opened
 * on a tap.
 */
package org.lanvavo.dingwork.master_community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.master_community.activity.MasterCommunityWebActivity;
import org.lanvavo.dingwork.master_community.db.MasterCommunityPageDB;
import org.lanvavo.dingwork.master_community.entity.MasterCommunityPage;
import org.lanvavo.dingwork.view.DingAvatarView;

public class MasterCommunityAdapter extends RecyclerView.Adapter<MasterCommunityAdapter.ViewHolder> {

    private Context mContext;

    private String currentUid;

    /**
     * Starts empty so getItemCount is 0 before any data arrives; setData may replace it with null,
     * which getItemCount also treats as 0.
     */
    private List<MasterCommunityPage> mData = new ArrayList<>();

    public MasterCommunityAdapter(Context context, String currentUid) {
        mContext = context;
        this.currentUid = currentUid;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * on the next bind.
     */
    public void setData(List<MasterCommunityPage> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setDBData(List<MasterCommunityPageDB> data) {
        // Null or empty input is ignored and the rows already shown stay in place, so an empty
        // cache never clears data loaded earlier.
        if (data != null && !data.isEmpty()) {

            List<MasterCommunityPage> temps = new ArrayList<>();
            for (MasterCommunityPageDB db : data) {
                MasterCommunityPage page = new MasterCommunityPage();
                page.author_uuid = db.getAuthor_uuid();
                page.name = db.getName();
                page.brand_name = db.getBrand_name();
                page.description = db.getDescription();
                page.industry = db.getIndustry();
                page.introduction = db.getIntroduction();
                page.head_image_url = db.getHead_image_url();
                page.new_content_id = db.getNew_content_id();
                page.new_content_time = db.getNew_content_time();
                page.content = db.getContent();
                page.type = db.getType();
                temps.add(page);
            }
            mData = temps;
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_circle, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MasterCommunityPage page = mData.get(position);
        // The divider is shown for positions 0 to 3 and hidden from position 4 on; both states are
        // set because holders are recycled.
        holder.line.setVisibility(position < 4 ? View.VISIBLE : View.GONE);
        // Name alone when the description is null or empty, otherwise joined by a middle dot, e.g.
        // name "Alpha" and description "Chef" give "Alpha · Chef".
        holder.nameTv.setText(page.getName() + (TextUtils.isEmpty(page.getDescription()) ? "" : " · " + page.getDescription()));
        holder.contentTv.setText(page.getContent());
        holder.iconIv.setAvatarInfoNoDef(page.getHead_image_url(), page.getName(), null, 34, 34);
        holder.rootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built at click time from the current user id and this page's newest
                // content id.
                String url = "https://web.community.example/moments/v2/detail.html?userId=" + currentUid + "&id=" + page.getNew_content_id();
                MasterCommunityWebActivity.start(mContext, url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up each child view once per inflated row so binds reuse the references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootRl;
        private DingAvatarView iconIv;
        private TextView nameTv;
        private TextView contentTv;
        private View line;

        public ViewHolder(View itemView) {
            super(itemView);

            rootRl = itemView.findViewById(R.id.root_rl);
            iconIv = itemView.findViewById(R.id.icon_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
            contentTv = itemView.findViewById(R.id.content_tv);
            line = itemView.findViewById(R.id.line_view);
        }
    }
}
