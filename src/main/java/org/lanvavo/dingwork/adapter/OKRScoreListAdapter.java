/*
 * Binds OKRScoreInfo records to rows of a single layout. Each row shows the score, the comment or
 * a default message, an anonymous label with a shortened creation time, and a role flag. The first
 * row also shows the final score passed to the constructor, along with a top view, and tapping the
 * score tips label on any row opens OKRScoreTipsActivity. getView reuses convertView or inflates a
 * row through get, which stores the ViewHolder that setDate reads back.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.OKRScoreTipsActivity;
import org.lanvavo.dingwork.entity.OKRScoreInfo;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class OKRScoreListAdapter extends XtomAdapter {
    private static final int VIEWTYPE_1 = 1;
    private ArrayList<OKRScoreInfo> orkList = new ArrayList<OKRScoreInfo>();
    /**
     * setDate reads this on every row, so rows can be bound only after the four-argument
     * constructor has set it from a BaseActivity Context.
     */
    private BaseActivity mActivity;
    private XtomListView mListView;

    /**
     * Shown only in the first row's finalScoreTxt.
     */
    private String finalScore;

    public OKRScoreListAdapter(Context context) {
        super(context);
    }


    public OKRScoreListAdapter(Context context, ArrayList<OKRScoreInfo> orkList, XtomListView mListView, String finalScore) {
        super(context);
        this.orkList = orkList;
        mActivity = (BaseActivity) context;
        this.mListView = mListView;
        this.finalScore = finalScore;
    }

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows.
        return orkList == null || orkList.isEmpty() ? 0 : orkList.size();
    }

    @Override
    public OKRScoreInfo getItem(int position) {
        return orkList == null || orkList.isEmpty() ? null : orkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View view;
        if (convertView == null) {
            view = get(type);
        } else {
            view = convertView;
        }
        setDate(view, position, type);
        return view;
    }

    private View get(int type) {
        ViewHolder holder = new ViewHolder();
        View view = null;
        switch (type) {


            case VIEWTYPE_1: {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_okr_score_list, null);
                findView(holder, view);
                view.setTag(holder);
            }
            break;
            default:
                break;
        }
        return view;
    }

    private void findView(ViewHolder holder, View view) {
        holder.finalScoreTxt = (TextView) view.findViewById(R.id.final_score_text);
        holder.score_tips = (TextView) view.findViewById(R.id.score_tips);
        holder.score = (TextView) view.findViewById(R.id.score);
        holder.adminFlag = (TextView) view.findViewById(R.id.nickname);
        holder.contentTitle = (TextView) view.findViewById(R.id.content_title);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.topview = view.findViewById(R.id.top);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same type and layout.
        return VIEWTYPE_1;
    }

    static class ViewHolder {

        TextView score_tips;
        TextView score;
        TextView adminFlag;
        TextView contentTitle;
        TextView content;
        TextView finalScoreTxt;
        View topview;
    }

    private void setDate(View view, int position, int type) {
        switch (type) {


            case VIEWTYPE_1: {
                final ViewHolder holder = (ViewHolder) view.getTag();
                final OKRScoreInfo okr = orkList.get(position);
                holder.score.setText(okr.getScore());
                // A comment for which isNull is true shows the okr_score_no_message string
                // resource instead.
                holder.content.setText(isNull(okr.getContent())?mActivity.getResources().getString(R.string.okr_score_no_message):okr.getContent());
                holder.contentTitle.setText("匿名 "+freshTime(okr.getCreate_time()));
                holder.adminFlag.setText(getFlag(okr.getAdmin_flag()));
                // When the record's uid equals the logged-in user's id, the self marker replaces
                // the role flag set on the line above. The login user's id must be non-null.
                if(mActivity.getLoginUser().getId().equals(okr.getUid())) holder.adminFlag.setText("(我)");
                holder.topview.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                // Only position 0 sets finalScoreTxt.
                if (position == 0) {
                    holder.finalScoreTxt.setText(finalScore);
                }

                holder.score_tips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.startActivity(new Intent(mActivity, OKRScoreTipsActivity.class));
                    }
                });
            }
            break;
            default:
                break;

        }
    }

    /**
     * Replaces '-' with '.' and keeps the first 16 characters, so "YYYY-MM-DD hh:mm:ss" becomes
     * "YYYY.MM.DD hh:mm". Shorter strings are returned unchanged, dashes included, and create_time
     * must not be null.
     */
    private String freshTime(String create_time) {
        return create_time.length() >= 16 ? create_time.replace('-', '.').substring(0, 16) : create_time;
    }

    /**
     * "0" gets one label, while "1" and "2" share another. Any other value gives an empty string,
     * and a null admin_flag throws NullPointerException in the String switch.
     */
    private String getFlag(String admin_flag) {
        switch (admin_flag) {
            case "0": return "(队员)";

            case "1": return "(管理员)";

            case "2": return "(管理员)";
        }
        return "";
    }

    /**
     * Replaces only the reference; the list is not refreshed here.
     */
    public void setScoresList(ArrayList<OKRScoreInfo> orkList) {
        this.orkList = orkList;
    }
}
