/*
 * Lets the user pick a product or service type from a two-level category list. The list is read
 * from a bundled JSON asset on a background task and shown by MultiTypeAdapter together with the
 * user's recently used types. Picking a second-level item, or getting a result back from the
 * search screen, ends the activity with RESULT_OK and the chosen type under the "selectType"
 * extra. The recent list is kept per user through HistoryUtil: a pick moves the item to the front
 * and saves it, and the clear action empties it and saves it.
 */
package org.lanvavo.dingwork.infostream_business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.commonview.pictimeview.CategoryTitle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream_business.adapter.MultiTypeAdapter;
import org.lanvavo.dingwork.infostream_business.entity.CategoryBean;
import org.lanvavo.dingwork.infostream_business.view.ParentRecyclerView;
import org.lanvavo.dingwork.util.HistoryUtil;

import xtom.frame.http.HttpRequest;

//选择类型-二级选择
public class ProductSelectTypeActivity extends BaseCompatActivity implements View.OnClickListener{

    /**
     * Request code for the search screen; onActivityResult forwards a result only when it carries
     * this code.
     */
    static final int TYPE_SEARCH_REQUEST_CODE=111;
    /**
     * Filled by InitDataTask in the background and read in onPostExecute; it stays null until the
     * task finishes, and Gson also leaves it null if the asset text is empty.
     */
    protected List<CategoryTitle> firstList;
    MultiTypeAdapter adapter;
    ArrayList<Object> mDataList = new ArrayList<>();
    /**
     * The same list instance is given to the adapter, so edits here followed by
     * notifyDataSetChanged show up without passing the list again.
     */
    private ArrayList<String> historyList=new ArrayList<>();
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private ParentRecyclerView parentRecyclerView;
    private TextView exittxt;
    private RelativeLayout search_rootlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_select_type);
        text_title.setText("选择类型");
        exittxt.setText("搜索产品/服务类型");
        title_bottom_line.setVisibility(View.GONE);
        // Recent types are loaded for the current user id before the adapter is built, so the
        // first draw already includes them.
        historyList= HistoryUtil.getRecentlyData(mContext,getCurrentUser().getId());
        adapter = new MultiTypeAdapter(this, mDataList,historyList);
        parentRecyclerView.setAdapter(adapter);
        parentRecyclerView.initLayoutManager(this);
        adapter.setOnClickItemSomeListener(new MultiTypeAdapter.OnClickItemSomeListener() {
            @Override
            public void clickDeleteRecentlyUsedListener() {
                historyList.clear();
                HistoryUtil.saveRecentlyData(mContext,getCurrentUser().getId(),historyList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickTypeItemListener(boolean isFirstLink, String item) {
                // First-level taps do nothing here; only a second-level item counts as a final
                // choice.
                if (!isFirstLink){
                    // Moves the item to the front without duplicates: history [A, B, C] with a tap
                    // on B gives [B, A, C], while a new item D gives [D, A, B, C].
                    if (historyList.contains(item)){
                        historyList.remove(item);
                    }
                    historyList.add(0,item);
                    HistoryUtil.saveRecentlyData(mContext,getCurrentUser().getId(),historyList);
                    Intent intent=new Intent();
                    intent.putExtra("selectType",item);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        });
        initData();
    }

    /**
     * Parses the asset off the UI thread and rebuilds mDataList only in onPostExecute on the UI
     * thread, so the adapter is notified once the data is complete.
     */
    private class InitDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String dataStr = getJson(mContext, "service_type.json");
            Type carAllBean = new TypeToken<List<CategoryTitle>>(){}.getType();
            firstList = new Gson().fromJson(dataStr, carAllBean);
            return null;
        }
        @Override
        protected void onPostExecute(Void s) {
            // Runs on the UI thread once the background parse is done.
            // mDataList is rebuilt as exactly two entries: an empty string first, then one
            // CategoryBean holding every top-level type.
            mDataList.clear();
            mDataList.add("");
            CategoryBean itemEntity = new CategoryBean();
            itemEntity.setTabTitleList(firstList);
            mDataList.add(itemEntity);
            adapter.notifyDataSetChanged();
        }

    }

    private void initData() {
        new InitDataTask().execute();
    }

    /**
     * Reads an asset as UTF-8 and joins its lines without line breaks, which is harmless for JSON.
     * If opening or reading fails, the error is printed and whatever was read so far is returned,
     * possibly an empty string.
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is created in onCreate, so it is non-null here whenever onCreate completed.
        adapter.destroy();
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton)findViewById(R.id.button_title_left);
        text_title = (TextView)findViewById(R.id.text_title);
        title_bottom_line = (ImageView)findViewById(R.id.title_bottom_line);
        title = (FrameLayout)findViewById(R.id.title);
        exittxt=(TextView)findViewById(R.id.exittxt);
        search_rootlay=(RelativeLayout)findViewById(R.id.search_rootlay);
        parentRecyclerView=(ParentRecyclerView)findViewById(R.id.parentRecyclerView);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        search_rootlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.search_rootlay:
                // The search screen's choice comes back through onActivityResult with this request
                // code.
                startActivityForResult(new Intent(mContext,SearchProductTypeActivity.class),TYPE_SEARCH_REQUEST_CODE);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled search, leaves this screen open so the user can
        // still choose from the list.
        if (requestCode==TYPE_SEARCH_REQUEST_CODE&&resultCode==Activity.RESULT_OK){
            // The chosen type is passed through unchanged under the same extra name that
            // clickTypeItemListener uses, so the caller handles both paths alike.
            String selectType=data.getStringExtra("selectType");
            Intent intent=new Intent();
            intent.putExtra("selectType",selectType);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
