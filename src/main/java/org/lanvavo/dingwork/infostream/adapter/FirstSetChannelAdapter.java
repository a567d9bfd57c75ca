/*
 * Presents a grid of channels for an initial channel choice, each with an icon picked by channel
 * name and a selection overlay. The constructor preselects six channels by name, and tapping a
 * channel toggles it. Each toggle adds or removes the tab and its channel id together, which keeps
 * the two lists selectInfoTabs and selectId in step. getSeletctTab hands the live selection list
 * to the caller, so what it holds reflects every tap made up to the moment it is read.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.InfoTab;

public class FirstSetChannelAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<InfoTab> datas;
    OnClickItemListener onClickItemListener;
    /**
     * Selection state for the whole list. onBindViewHolder reads it to show the overlay, so a
     * recycled and rebound row keeps its selected look.
     */
    ArrayList<InfoTab> selectInfoTabs = new ArrayList<>();
    /**
     * Channel ids of the selected tabs, in the same order the tabs were added to selectInfoTabs.
     */
    ArrayList<String> selectId = new ArrayList<>();


    public FirstSetChannelAdapter(Context context, ArrayList<InfoTab> datas) {
        this.context = context;
        this.datas = datas;
        selectInfoTabs.clear();
        selectId.clear();
        // These channels start out selected
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                InfoTab infoTab = datas.get(i);
                if ("职场".equals(infoTab.getName()) || "绩效".equals(infoTab.getName()) || "面试".equals(infoTab.getName()) ||
                        "管理".equals(infoTab.getName()) || "销售".equals(infoTab.getName()) || "资讯".equals(infoTab.getName())) {
                    selectInfoTabs.add(infoTab);
                    selectId.add(infoTab.getChannelid());
                }
            }
        }
    }

    public ArrayList<InfoTab> getSeletctTab() {
        // Returns the field itself rather than a copy. Later taps change the list the caller
        // holds, and the caller's edits change the adapter's selection.
        return selectInfoTabs;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_first_set_channel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, int position) {
        final ViewHolder viewHolder = (ViewHolder) baseHolder;
        final InfoTab infoTab = datas.get(position);
        setChannelPic(viewHolder, infoTab);

        // Membership uses contains and therefore InfoTab's equals; the tabs stored in the
        // selection are the same objects taken from datas.
        if (selectInfoTabs.contains(infoTab)) {
            viewHolder.channelPicShadeIv.setVisibility(View.VISIBLE);
            viewHolder.channelPicSelectIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.channelPicShadeIv.setVisibility(View.GONE);
            viewHolder.channelPicSelectIv.setVisibility(View.GONE);
        }

        viewHolder.channelTitle.setText(infoTab.getName());

        viewHolder.channelPicRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is decided from the check icon's visibility, which the bind above set
                // from selectInfoTabs. View and lists stay in agreement as long as the selection
                // is only changed through this handler.
                if (viewHolder.channelPicSelectIv.getVisibility() == View.VISIBLE) {
                    selectInfoTabs.remove(infoTab);
                    // selectId.remove receives a String, so it removes the first matching id by
                    // value rather than by index.
                    selectId.remove(infoTab.getChannelid());
                    viewHolder.channelPicShadeIv.setVisibility(View.GONE);
                    viewHolder.channelPicSelectIv.setVisibility(View.GONE);
                } else {
                    // No duplicate check is made here; the visibility test above is what keeps a
                    // tab from being added twice.
                    selectInfoTabs.add(infoTab);
                    selectId.add(infoTab.getChannelid());
                    viewHolder.channelPicShadeIv.setVisibility(View.VISIBLE);
                    viewHolder.channelPicSelectIv.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void setChannelPic(ViewHolder viewHolder, InfoTab infoTab) {
        // Maps each of eleven channel names to its icon. A name matching none of them sets no
        // image, so the view keeps whatever it showed before.
        if ("职场".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_zhichang);
        } else if ("绩效".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_jixiao);
        } else if ("面试".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_mianshi);
        } else if ("管理".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_guanli);
        } else if ("销售".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_xiaoshou);
        } else if ("资讯".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_zixun);
        } else if ("招聘".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_zhaopin);
        } else if ("运营".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_yunying);
        } else if ("财富".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_caifu);
        } else if ("规划".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_guihua);
        } else if ("营销".equals(infoTab.getName())) {
            viewHolder.channelPicIv.setImageResource(R.drawable.icon_channel_yingxiao);
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never reads from a null datas.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView channelPicIv;
        public ImageView channelPicShadeIv;
        public ImageView channelPicSelectIv;
        public RelativeLayout channelPicRl;
        public TextView channelTitle;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            channelPicIv = rootView.findViewById(R.id.channelPicIv);
            channelPicShadeIv = rootView.findViewById(R.id.channelPicShadeIv);
            channelPicSelectIv = rootView.findViewById(R.id.channelPicSelectIv);
            channelPicRl = rootView.findViewById(R.id.channelPicRl);
            channelTitle = rootView.findViewById(R.id.channelTitle);
        }
    }

    public interface OnClickItemListener {
        void clickItem(int position, String id);
    }

}
