/*
 * Lists, one per row, the strings that LogOffActivity received in the server's infor array when
 * the account could not yet be deactivated. getExras copies them from the datas extra into the
 * datas field, which LogOffNoFinishAdapter reads by position. The screen sends no requests, so its
 * server callbacks are empty. The title button just finishes it, returning to LogOffActivity,
 * which stayed open.
 */
package org.lanvavo.dingwork.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

public class LogOffNoFinishActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoff_no_finish);
        // Unlike LogOffActivity, the title divider is shown and the layout manager scrolls
        // normally, so a long list of reasons stays reachable.
        title_bottom_line.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        logOffNoFinishAdapter = new LogOffNoFinishAdapter(this);
        recyclerView.setAdapter(logOffNoFinishAdapter);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
        // getStringArrayListExtra yields null when the extra is absent, which replaces the empty
        // default list; getItemCount then reports zero rows.
        datas = mIntent.getStringArrayListExtra("datas");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    LogOffNoFinishAdapter logOffNoFinishAdapter;
    /**
     * Starts empty and is replaced in getExras; the adapter reads this field directly rather than
     * a copy.
     */
    ArrayList<String> datas = new ArrayList<>();

    public class LogOffNoFinishAdapter extends RecyclerView.Adapter {

        Context context;

        public LogOffNoFinishAdapter(Context context) {
            this.context = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView content;

            public ViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                this.content = (TextView) itemView.findViewById(R.id.content);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_log_off_no_finish, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;

            // Each reason appears as plain text, styled only by the item layout.
            holder.content.setText(datas.get(position));

        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

    }
}
