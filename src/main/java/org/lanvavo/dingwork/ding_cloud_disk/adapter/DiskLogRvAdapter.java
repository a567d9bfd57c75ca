/*
 * Shows DiskLog entries in a RecyclerView, one row each with the nickname, the content and a
 * formatted time. While binding, create_time is turned from seconds into milliseconds before
 * TimeUtil formats it, and the time stays blank when the value is missing.
 */
package org.lanvavo.dingwork.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.ding_cloud_disk.entity.DiskLog;
import org.lanvavo.dingwork.util.TimeUtil;

/**
 * 盯盘日志列表：每行是操作人、操作内容和时间（create_time 为秒）
 */
public class DiskLogRvAdapter extends RecyclerView.Adapter<DiskLogRvAdapter.ViewHolder> {
    private Context context;
    private List<DiskLog> mDatas;

    public DiskLogRvAdapter(Context context, List<DiskLog> list) {
        this.context = context;
        this.mDatas = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_disk_log_rv, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row reads the list passed to the constructor directly, not a copy.
        DiskLog log = mDatas.get(position);
        holder.logUser.setText(log.getNickname());
        holder.logContent.setText(log.getContent());
        // Seconds become milliseconds: "1500000000" gives 1500000000000. Null or empty text gives
        // 0, and so does "0", and any of them leaves the time blank; text that is not a number
        // makes parseLong throw NumberFormatException.
        long time = isNull(log.getCreate_time()) ? 0 : Long.parseLong(log.getCreate_time()) * 1000;
        holder.logTime.setText(time == 0 ? "" : TimeUtil.TransLongTimeAndDateToMin(time));
    }

    /**
     * Only null and the zero-length string count here; text made only of spaces goes on to
     * parseLong.
     */
    private static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView logUser, logContent, logTime;

        public ViewHolder(View rootView) {
            super(rootView);
            logUser = (TextView) rootView.findViewById(R.id.logUser);
            logContent = (TextView) rootView.findViewById(R.id.logContent);
            logTime = (TextView) rootView.findViewById(R.id.logTime);
        }
    }
}
