/*
 * Shows a 3-column grid of channel tabs so the user can choose which ones to follow, then saves
 * the choice. getDatas reads the user's stored tabs and splits them into three groups: eleven
 * listed names go into datas with a fixed order, four other names go into mHeadChannelList, and
 * one name only gives noticeid. sortDatas then orders datas before the adapter is built on it.
 * When the complete button is pressed, onClick writes the fixed head tabs plus the adapter's
 * selected tabs back to the database. It then stores a comma-joined channel id string on the
 * application and sends a local channel-change broadcast.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.InfoTabDbClient;
import org.lanvavo.dingwork.entity.InfoTab;
import org.lanvavo.dingwork.infostream.adapter.FirstSetChannelAdapter;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

public class FirstSetChannelActivity extends BaseCompatActivity implements View.OnClickListener {

    private LinearLayout closeSetLl;
    private RecyclerView recyclerView;
    private TextView completeBt;
    /**
     * Grid contents: only the tabs whose names match the eleven listed in getDatas, each given an
     * order from 1 to 11 there.
     */
    ArrayList<InfoTab> datas = new ArrayList<>();
    FirstSetChannelAdapter firstSetChannelAdapter;
    /**
     * Channel id of the one named tab that is kept out of both lists; onClick appends it to the
     * saved id string if it is non-empty.
     */
    String noticeid;

    /**
     * Tabs that are always saved ahead of the user's picks, whatever the grid selection.
     */
    ArrayList<InfoTab> mHeadChannelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_set_channel);
        // getDatas must run before sortDatas, and both before the adapter is created, because the
        // adapter receives this same datas list.
        getDatas();
        sortDatas(datas);
       // Three columns, with vertical scrolling turned off so the grid does not scroll by itself;
       // recyclerView must already be set by findView at this point.
       GridLayoutManager layoutManager=new GridLayoutManager(mContext,3){
           @Override
           public boolean canScrollVertically() {
               return false;
           }
       };
        recyclerView.setLayoutManager(layoutManager);
        firstSetChannelAdapter = new FirstSetChannelAdapter(mContext, datas);
        recyclerView.setAdapter(firstSetChannelAdapter);

    }

    /**
     * Reads the stored tabs with flag false and sorts each one into a group by exact name match;
     * names matching no branch are dropped. datas is cleared first, but mHeadChannelList is not,
     * so this relies on being called once from onCreate.
     */
    private void getDatas() {
        String id = getCurrentUser().getId();
        InfoTabDbClient infoTabDbClient = InfoTabDbClient.get(mappContext, id);
        List<InfoTab> selects = infoTabDbClient.select(id, false);
        datas.clear();
        for (int i = 0; i < selects.size(); i++) {
            InfoTab infoTab = selects.get(i);
            // The order values set below decide grid position after sortDatas; for example, the
            // tab set to 3 appears third, in the first column of the first row.
            if("职场".equals(infoTab.getName()) || "绩效".equals(infoTab.getName()) || "面试".equals(infoTab.getName())
                    || "管理".equals(infoTab.getName()) || "销售".equals(infoTab.getName())|| "资讯".equals(infoTab.getName())||
                    "招聘".equals(infoTab.getName())|| "运营".equals(infoTab.getName())|| "财富".equals(infoTab.getName())
                    || "规划".equals(infoTab.getName())|| "营销".equals(infoTab.getName())){
                if("职场".equals(infoTab.getName())){
                    infoTab.setOrder(1);
                }else if ("绩效".equals(infoTab.getName())){
                    infoTab.setOrder(2);
                }else if ("面试".equals(infoTab.getName())){
                    infoTab.setOrder(3);
                }else if ("管理".equals(infoTab.getName())){
                    infoTab.setOrder(4);
                }else if ("销售".equals(infoTab.getName())){
                    infoTab.setOrder(5);
                }else if ("资讯".equals(infoTab.getName())){
                    infoTab.setOrder(6);
                }else if ("招聘".equals(infoTab.getName())){
                    infoTab.setOrder(7);
                }else if ("运营".equals(infoTab.getName())){
                    infoTab.setOrder(8);
                }else if ("财富".equals(infoTab.getName())){
                    infoTab.setOrder(9);
                }else if ("规划".equals(infoTab.getName())){
                    infoTab.setOrder(10);
                }else if ("营销".equals(infoTab.getName())){
                    infoTab.setOrder(11);
                }

                datas.add(infoTab);
            }else if("推荐".equals(infoTab.getName())){
                mHeadChannelList.add(infoTab);
            } else if ("学院".equals(infoTab.getName()) || "精品课".equals(infoTab.getName()) || "大学".equals(infoTab.getName())){
                mHeadChannelList.add(infoTab);
            } else if("关注".equals(infoTab.getName())){
                noticeid=infoTab.getChannelid();
            }
        }
    }

    private void sortDatas(ArrayList<InfoTab> infoTabs){
        // Sorts in ascending order of getOrder, so the grid follows the 1 to 11 numbering assigned
        // in getDatas.
        Collections.sort(infoTabs, new Comparator<InfoTab>() {
            @Override
            public int compare(InfoTab s, InfoTab t1) {
                if (s.getOrder() > t1.getOrder())
                    return 1;
                return -1;
            }
        });
    }

    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 23) {//6.0以上透明状态栏、深色字体
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            int vis = setStatusBarDarkFont(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true // 通过设置该参数值改变statusBar字体的深浅色
            );
            getWindow().getDecorView().setSystemUiVisibility(vis);
        } else {
            super.setStatusBar();
        }
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected boolean onKeyBack() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        closeSetLl = findViewById(R.id.closeSetLl);
        recyclerView = findViewById(R.id.recyclerView);
        completeBt = findViewById(R.id.completeBt);
    }

    @Override
    protected void setListener() {
        closeSetLl.setOnClickListener(this);
        completeBt.setOnClickListener(this);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeSetLl:
                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
                break;
            case R.id.completeBt:
                // Saving is skipped if the adapter was never built, but the screen still closes
                // below.
                if (firstSetChannelAdapter != null) {
                    ArrayList<InfoTab> headChannelList = new ArrayList<>();
                    headChannelList.addAll(mHeadChannelList);
                    // Head tabs go first, so they always lead the saved list ahead of whatever the
                    // adapter reports as selected.
                    headChannelList.addAll(firstSetChannelAdapter.getSeletctTab());
                    String usrId = PreferenceUtil.getString2(mContext, "userId");
                    InfoTabDbClient infoTabDbClient = InfoTabDbClient.get(mappContext, usrId);
                    // Clears the user's stored tabs with flag true, then inserts the combined list
                    // with the same flag, so the stored set is replaced rather than merged. The
                    // user id here comes from preferences, not from getCurrentUser as in getDatas.
                    infoTabDbClient.clear(usrId, true);
                    infoTabDbClient.insert(headChannelList, usrId, true);
                    String channelID = "";
                    // Builds "id1,id2," and then trims the last comma; for example, ids a and b
                    // give "a,b,", trimmed to "a,b". With noticeid n this becomes "a,b,n", and an
                    // empty list gives just "n".
                    for (InfoTab infoTab : headChannelList) {
                        channelID = channelID + infoTab.getChannelid() + ",";
                    }
                    if (channelID.length() > 0) {
                        channelID = channelID.substring(0, channelID.length() - 1);
                    }
                    if(!isNull(noticeid)){
                        channelID = channelID.length() == 0 ? noticeid : channelID + "," + noticeid;
                    }
                    getApplicationContext().setMyInfoChannel(channelID);
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mappContext);
                    // The extra selindex 1 goes to whichever receiver handles the channel change.
                    Intent intent = new Intent("org.lanvavo.dingwork.infostream.channel.change");
                    intent.putExtra("selindex", 1);
                    localBroadcastManager.sendBroadcast(intent);
                }

                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
                break;
            default:
                break;
        }
    }
}
