/*
 * Shows a radio home list in a RecyclerView: one header row, then one row per RadioItemlistBean,
 * with the row layout picked from each item's audio_type. The header shows the date strings and a
 * word-of-the-day block with a background image. That block comes from a stored RadioStationWord,
 * or else from the constructor's fallback strings. onBindViewHolder keeps references to the bound
 * header's views, so setRadioStationWord can update them in place without a rebind. Every click
 * goes through the single OnItemClickSomeThingListener, which receives data-list indexes (adapter
 * position minus one) rather than adapter positions.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.RadioItemlistBean;
import org.lanvavo.dingwork.entity.RadioStationWord;

/**
 * Description: 电台首页列表的RecycleView的适配器
 */
public class RadioStationRvAdapter extends RecyclerView.Adapter {


    /**
     * Used to inflate every row layout and to load fonts and colors while binding.
     */
    Context context;

    /**
     * Fallback header values from the constructor. img, content and name are read only while no
     * RadioStationWord is stored; year, month and day are always shown as given.
     */
    String img;
    String content;
    String name;
    String year;
    String month;
    String day;

    /**
     * Item at index i appears at adapter position i+1, because position 0 is always the header.
     * The constructor replaces this initial empty list with whatever it is passed, which may be
     * null.
     */
    ArrayList<RadioItemlistBean> datas = new ArrayList<>();

    /**
     * Stays null until setRadioStationWord gets a non-null word. Once set, a later null argument
     * does not clear it.
     */
    RadioStationWord radioStationWord;

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder has one branch for each of
     * these five values.
     */
    static final int TYPE_HEADER = 1;
    static final int TYPE_NORMAL = 2;
    static final int TYPE_HISTORY_TITLE = 3;
    static final int TYPE_HISTORY_NORMAL = 4;
    static final int TYPE_HOT = 5;

    //记录主播声音 初始化更新主播声音
    TextView everyDayWordContentTv;
    /**
     * These view fields stay null until the header row is first bound. Until then,
     * setRadioStationWord can only store the word for that first bind to display.
     */
    TextView everyDayWordAuthorTv;
    ImageView todayRadioTopBgIv;

    /**
     * Only stores the arguments; nothing is shown until the RecyclerView binds rows.
     */
    public RadioStationRvAdapter(Context context
            , String img
            , String content
            , String name
            , String year
            , String month
            , String day
            ,ArrayList<RadioItemlistBean> datas){
        this.context=context;

        this.img=img;
        this.content=content;
        this.name=name;

        this.year=year;
        this.month=month;
        this.day=day;

        this.datas=datas;
    }

    /**
     * Stores the given list itself, not a copy, and redraws every row. Later changes to that same
     * list are not shown until the adapter is notified again.
     */
    public void setDatas(ArrayList<RadioItemlistBean> datas){
        this.datas=datas;
        notifyDataSetChanged();
    }

    /**
     * Updates the header views directly if they have been bound; the stored word is also what any
     * later header bind reads.
     */
    public void setRadioStationWord(RadioStationWord radioStationWord){
        if(radioStationWord!=null){//有数据时更新显示
            this.radioStationWord=radioStationWord;
            if(everyDayWordContentTv!=null&&everyDayWordAuthorTv!=null){
                // An empty content falls back to both default texts, even when the word has a
                // username, so the default text is never paired with another author.
                if(TextUtils.isEmpty(radioStationWord.getContent())){
                    everyDayWordContentTv.setText("美好终究会发生，坚持就是胜利!");
                    everyDayWordAuthorTv.setText("盯盯");
                }else{
                    everyDayWordContentTv.setText(radioStationWord.getContent());
                    everyDayWordAuthorTv.setText(radioStationWord.getUsername());
                }
            }
            // Checked apart from the text views, so the background still updates when only this
            // view reference has been set.
            if (todayRadioTopBgIv!=null){
                if(TextUtils.isEmpty(radioStationWord.getImg())){
                    todayRadioTopBgIv.setImageResource(R.drawable.everyday_radio_top_bg);
                }else{
                    // Uses the application context, so the load does not depend on any one screen.
                    // If the load fails, the error option shows the default background.
                    Glide.with(DingdingApplication.getmAppContext())
                            .load(radioStationWord.getImg())
                            .apply(new RequestOptions().error(R.drawable.everyday_radio_top_bg))
                            .into(todayRadioTopBgIv);
                }
            }
        }else{//无数据时显示默认内容
            // With no word, the fixed default text and image are forced, whatever the
            // constructor's fallback strings were.
            if(everyDayWordContentTv!=null&&everyDayWordAuthorTv!=null){
                everyDayWordContentTv.setText("美好终究会发生，坚持就是胜利!");
                everyDayWordAuthorTv.setText("盯盯");
            }
            if (todayRadioTopBgIv!=null){
                todayRadioTopBgIv.setImageResource(R.drawable.everyday_radio_top_bg);
            }
        }


    }


    /**
     * Position 0 is always the header. Any other position reads datas at position-1, so with three
     * items position 2 reads datas.get(1) and returns a type from its audio_type.
     */
    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return TYPE_HEADER;
        }else{
            RadioItemlistBean radioItemlistBean=datas.get(position-1);
            // audio_type "4" maps to the history title row, "3" to a history row and "1" to a hot
            // row. Any other value, including null, gives a normal row, since "x".equals(null) is
            // false.
            if("4".equals(radioItemlistBean.getAudio_type())){
                return TYPE_HISTORY_TITLE;
            }else if("3".equals(radioItemlistBean.getAudio_type())){
                return TYPE_HISTORY_NORMAL;
            }else if("1".equals(radioItemlistBean.getAudio_type())){
                return TYPE_HOT;
            }else{
                return TYPE_NORMAL;
            }
        }
    }

    @Override
    public int getItemCount() {

        // One more than the data size for the header; a null list still yields the header alone.
        // Three items give a count of 4.
        return datas!=null?datas.size()+1:1;
    }

    /**
     * May be null; every click handler checks it before calling, so clicks before it is set do
     * nothing.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each layout is inflated with attachToRoot false, because the RecyclerView attaches row
        // views itself.
        RecyclerView.ViewHolder viewHolder=null;
        if (viewType == TYPE_HEADER) {
            View rootView = LayoutInflater.from(
                    context).inflate(
                    R.layout.item_everyday_radio_title_rv, parent, false);
            viewHolder = new ViewHolderHeader(rootView);
        }else if(viewType==TYPE_NORMAL){
            View rootView = LayoutInflater.from(
                    context).inflate(
                    R.layout.item_radio_normal_rv, parent, false);
            viewHolder = new ViewHolderNormal(rootView);
        }else if(viewType==TYPE_HOT){

            View rootView = LayoutInflater.from(
                    context).inflate(
                    R.layout.item_radio_hot_rv, parent, false);
            viewHolder = new ViewHolderHot(rootView);
        }else if(viewType==TYPE_HISTORY_TITLE){
            View rootView = LayoutInflater.from(
                    context).inflate(
                    R.layout.item_radio_history_title_rv, parent, false);
            viewHolder = new ViewHolderHistoryTitle(rootView);
        }else if(viewType==TYPE_HISTORY_NORMAL){
            View rootView = LayoutInflater.from(
                    context).inflate(
                    R.layout.item_radio_history_normal_rv, parent, false);
            viewHolder = new ViewHolderHistoryNormal(rootView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderViewHolder, int position) {

        // Header bind. It also records the header's views in the adapter's fields, which
        // setRadioStationWord relies on.
        if(holderViewHolder instanceof RadioStationRvAdapter.ViewHolderHeader){

            RadioStationRvAdapter.ViewHolderHeader holder = (RadioStationRvAdapter.ViewHolderHeader) holderViewHolder;

            // All three fonts are loaded again on each header bind.
            final Typeface chivoRegular = ResourcesCompat.getFont(context, R.font.chivo_regular);
            holder.todayYearTv.setText(year);
            holder.todayMonthTv.setText(month);
            holder.todayMonthTv.setTypeface(chivoRegular);
            holder.todayYearTv.setTypeface(chivoRegular);

            final Typeface dinalternatebold = ResourcesCompat.getFont(context, R.font.din_alternate_bold);
            holder.todayDataTv.setText(day);
            holder.todayDataTv.setTypeface(dinalternatebold);

            final Typeface kaiti = ResourcesCompat.getFont(context, R.font.kaiti);

            // A stored word wins over the constructor's content and name. Its empty content
            // replaces both texts, as in setRadioStationWord.
            if(radioStationWord!=null){
                if(TextUtils.isEmpty(radioStationWord.getContent())){
                    holder.everyDayWordContentTv.setText("美好终究会发生，坚持就是胜利!");
                    holder.everyDayWordAuthorTv.setText("盯盯");
                }else{
                    holder.everyDayWordContentTv.setText(radioStationWord.getContent());
                    holder.everyDayWordAuthorTv.setText(radioStationWord.getUsername());
                }
            }else{
                // Without a word, content and name fall back independently: an empty name with a
                // non-empty content shows that content with the default author.
                if(TextUtils.isEmpty(content)){
                    holder.everyDayWordContentTv.setText("美好终究会发生，坚持就是胜利!");
                }else{
                    holder.everyDayWordContentTv.setText(content);
                }
                if (TextUtils.isEmpty(name)){
                    holder.everyDayWordAuthorTv.setText("盯盯");
                }else{
                    holder.everyDayWordAuthorTv.setText(name);
                }
            }
            holder.everyDayWordContentTv.setTypeface(kaiti);
            holder.everyDayWordAuthorTv.setTypeface(kaiti);
            // A stored word's image takes priority, and an empty one shows the default background.
            // Without a word, an empty img leaves the background view untouched, so it keeps
            // whatever image it already shows.
            String headerImg=radioStationWord!=null?radioStationWord.getImg():img;
            if(radioStationWord!=null&&TextUtils.isEmpty(headerImg)){
                holder.todayRadioTopBgIv.setImageResource(R.drawable.everyday_radio_top_bg);
            }else if(!TextUtils.isEmpty(headerImg)){
                Glide.with(DingdingApplication.getmAppContext())
                        .load(headerImg)
                        .apply(new RequestOptions().error(R.drawable.everyday_radio_top_bg))
                        .into(holder.todayRadioTopBgIv);
            }
            // Kept so setRadioStationWord can change the visible header without a rebind. If the
            // header holder is recycled, the fields still point at the last bound views.
            everyDayWordContentTv=holder.everyDayWordContentTv;
            everyDayWordAuthorTv=holder.everyDayWordAuthorTv;
            todayRadioTopBgIv=holder.todayRadioTopBgIv;

            // The apply button in the header reports to the listener without a position, since the
            // header has no data item.
            holder.iWantApplyIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickSomeThingListener!=null){
                        onItemClickSomeThingListener.clickTitleApplyListener();
                    }
                }
            });

        }else if(holderViewHolder instanceof RadioStationRvAdapter.ViewHolderHot){
            RadioStationRvAdapter.ViewHolderHot holder = (RadioStationRvAdapter.ViewHolderHot) holderViewHolder;

            // Hot row: title plus play state; this layout has no description or details click.
            final RadioItemlistBean radioItemlistBean=datas.get(position-1);
            holder.itemTitleTv.setText(radioItemlistBean.getTitle());

            //播放显示
            if("1".equals(radioItemlistBean.getIsPlaying())){
                // isPlaying "1" highlights the row and shows the pause icon.
                holder.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                holder.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                holder.itemPlayIv.setImageResource(R.drawable.radio_pause_icon);
            }else if ("2".equals(radioItemlistBean.getIsPlaying())){
                // isPlaying "2" keeps the highlight but shows the play icon.
                holder.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                holder.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                holder.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }else{
                // Any other value, including null, resets the background, text color and icon.
                // Recycled rows need this reset, or a stale highlight would carry over.
                holder.itemLl.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.itemTitleTv.setTextColor(context.getResources().getColor(R.color.gray55));
                holder.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }

            // Reports the data index and the isPlaying value captured at bind time; a later change
            // to the item only reaches here after a rebind.
            holder.itemPlayIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickSomeThingListener!=null){
                        onItemClickSomeThingListener.clickItemPlayListener(position-1,radioItemlistBean.getIsPlaying());
                    }
                }
            });

        }else if(holderViewHolder instanceof RadioStationRvAdapter.ViewHolderNormal){
            RadioStationRvAdapter.ViewHolderNormal holder = (RadioStationRvAdapter.ViewHolderNormal) holderViewHolder;

            // Normal row: same three play states as the hot row, plus a description and a details
            // click on the whole row.
            final RadioItemlistBean radioItemlistBean=datas.get(position-1);
            holder.itemTitleTv.setText(radioItemlistBean.getTitle());

            if("1".equals(radioItemlistBean.getIsPlaying())){
                holder.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                holder.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                holder.itemPlayIv.setImageResource(R.drawable.radio_pause_icon);
            }else if ("2".equals(radioItemlistBean.getIsPlaying())){
                holder.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                holder.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                holder.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }else{
                holder.itemLl.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.itemTitleTv.setTextColor(context.getResources().getColor(R.color.gray55));
                holder.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }
            // Description text, set after the play-state styling; neither step depends on the
            // other.
            holder.itemBrifeTv.setText(radioItemlistBean.getTitledesc());

            // A tap anywhere on the row opens details. It passes the data index, the item's ids,
            // title, audio_type and isPlaying as they were at bind time.
            holder.itemLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickSomeThingListener!=null){
                        onItemClickSomeThingListener.clickItemIntoDetailsListener(
                                position-1
                                ,radioItemlistBean.getCid()
                                ,radioItemlistBean.getSid()
                                ,radioItemlistBean.getTitle()
                                ,radioItemlistBean.getAudio_type()
                                ,radioItemlistBean.getIsPlaying()
                        );
                    }
                }
            });

            // The play icon has its own listener, so a tap on it reports play and does not open
            // details.
            holder.itemPlayIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickSomeThingListener!=null){
                        onItemClickSomeThingListener.clickItemPlayListener(position-1,radioItemlistBean.getIsPlaying());
                    }

                }
            });

        }else if(holderViewHolder instanceof RadioStationRvAdapter.ViewHolderHistoryTitle){
            // The history title row binds no data; its layout is shown as inflated.
            RadioStationRvAdapter.ViewHolderHistoryTitle holder = (RadioStationRvAdapter.ViewHolderHistoryTitle) holderViewHolder;

        }else if(holderViewHolder instanceof RadioStationRvAdapter.ViewHolderHistoryNormal){
            RadioStationRvAdapter.ViewHolderHistoryNormal holder = (RadioStationRvAdapter.ViewHolderHistoryNormal) holderViewHolder;

            // History row: title and date text with the same three play states. It has only a play
            // click, with no details action.
            final RadioItemlistBean radioItemlistBean=datas.get(position-1);
            holder.itemTitleTv.setText(radioItemlistBean.getTitle());
            holder.itemTimeTv.setText(radioItemlistBean.getDate());
            if("1".equals(radioItemlistBean.getIsPlaying())){
                holder.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                holder.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                holder.itemPlayIv.setImageResource(R.drawable.radio_pause_icon);
            }else if ("2".equals(radioItemlistBean.getIsPlaying())){
                holder.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                holder.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                holder.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }else{
                holder.itemLl.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.itemTitleTv.setTextColor(context.getResources().getColor(R.color.gray55));
                holder.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }

            // Same play callback as the other item rows; the index passed is position-1.
            holder.itemPlayIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickSomeThingListener!=null){
                        onItemClickSomeThingListener.clickItemPlayListener(position-1,radioItemlistBean.getIsPlaying());
                    }

                }
            });
        }

    }

    /**
     * Can be set at any time: each click handler reads the field when the click happens, not when
     * the row was bound.
     */
    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * 电台点击条目,播放按钮,立即申请点击监听
     */
    public interface OnItemClickSomeThingListener{
        /**
         * position is the data-list index, not the adapter position; isPlaying is the item's value
         * at bind time.
         */
        void clickItemPlayListener(int position,String isPlaying);
        /**
         * Fired only by normal rows, when the whole row is tapped.
         */
        void clickItemIntoDetailsListener(int position,String cid,String sid,String title,String audioType,String isPlaying);
        /**
         * Fired only by the header's apply button.
         */
        void clickTitleApplyListener();
    }

    /**
     * Holds the header's date, word and image views, looked up once per inflated header.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView todayDataTv;
        public TextView todayMonthTv;
        public TextView todayYearTv;
        public TextView everyDayWordContentTv;
        public TextView everyDayWordAuthorTv;
        public ImageView iWantApplyIv;
        public ImageView todayRadioTopBgIv;

        public ViewHolderHeader(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.todayDataTv = (TextView) rootView.findViewById(R.id.todayDataTv);
            this.todayMonthTv = (TextView) rootView.findViewById(R.id.todayMonthTv);
            this.todayYearTv = (TextView) rootView.findViewById(R.id.todayYearTv);
            this.everyDayWordContentTv = (TextView) rootView.findViewById(R.id.everyDayWordContentTv);
            this.everyDayWordAuthorTv = (TextView) rootView.findViewById(R.id.everyDayWordAuthorTv);
            this.iWantApplyIv = (ImageView) rootView.findViewById(R.id.iWantApplyIv);
            this.todayRadioTopBgIv = (ImageView) rootView.findViewById(R.id.todayRadioTopBgIv);
        }
    }

    /**
     * Views of a normal row. itemTypeTv is looked up but not set by this adapter.
     */
    public static class ViewHolderNormal extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView itemTypeTv;
        public TextView itemTitleTv;
        public TextView itemBrifeTv;
        public ImageView itemPlayIv;
        public LinearLayout itemLl;
        public ViewHolderNormal(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.itemTypeTv = (TextView) rootView.findViewById(R.id.itemTypeTv);
            this.itemTitleTv = (TextView) rootView.findViewById(R.id.itemTitleTv);
            this.itemBrifeTv = (TextView) rootView.findViewById(R.id.itemBrifeTv);
            this.itemPlayIv = (ImageView) rootView.findViewById(R.id.itemPlayIv);
            this.itemLl = (LinearLayout) rootView.findViewById(R.id.itemLl);
        }
    }
    /**
     * Holds the title view of a history title row; onBindViewHolder does not set it.
     */
    public static class ViewHolderHistoryTitle extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView historyTitle;
        public ViewHolderHistoryTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.historyTitle = (TextView) rootView.findViewById(R.id.historyTitle);
        }
    }
    /**
     * Views of a history row, including the date text set from getDate.
     */
    public static class ViewHolderHistoryNormal extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView itemTitleTv;
        public TextView itemTimeTv;
        public ImageView itemPlayIv;
        public LinearLayout itemLl;
        public ViewHolderHistoryNormal(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.itemTitleTv = (TextView) rootView.findViewById(R.id.itemTitleTv);
            this.itemTimeTv = (TextView) rootView.findViewById(R.id.itemTimeTv);
            this.itemPlayIv = (ImageView) rootView.findViewById(R.id.itemPlayIv);
            this.itemLl = (LinearLayout) rootView.findViewById(R.id.itemLl);
        }
    }
    /**
     * Views of a hot row; like the normal row, its itemTypeTv is looked up but never set here.
     */
    public static class ViewHolderHot extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView itemTypeTv;
        public TextView itemTitleTv;
        public ImageView itemPlayIv;
        public LinearLayout itemLl;
        public ViewHolderHot(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.itemTypeTv = (TextView) rootView.findViewById(R.id.itemTypeTv);
            this.itemTitleTv = (TextView) rootView.findViewById(R.id.itemTitleTv);
            this.itemPlayIv = (ImageView) rootView.findViewById(R.id.itemPlayIv);
            this.itemLl = (LinearLayout) rootView.findViewById(R.id.itemLl);
        }
    }

}
