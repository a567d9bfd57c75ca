/*
 * Extends the trade list screen so it merges two sources: the base class's trade request (id 381)
 * and a recharge-log request (id 467). getTradeList resets both completion flags and a buffer,
 * then starts both requests. Each batch of trades passed to doneWithGetTradeList is added to the
 * buffer, and only when both flags are set is tradelist replaced by the buffer sorted with the
 * largest create time first. callAfterDataBack hides the progress bar when the later of the two
 * requests finishes.
 */
package org.lanvavo.dingwork.messagearrive;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.activity.TradeListActivity;
import org.lanvavo.dingwork.entity.Trade;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class TradeLogsActivity extends TradeListActivity {

    /**
     * Becomes true once the response to request 467 has been handled.
     */
    private boolean doneArrive = false;

    /**
     * Collects batches from both requests until both are done.
     */
    private ArrayList<Trade> tempList = new ArrayList<Trade>();

    @Override
    protected void getTradeList(String token) {
        // Resetting before either request starts keeps a refresh from mixing old and new results.
        tempList.clear();
        doneArrive = false;
        doneDing = false;
        super.getTradeList(token);
        getArriveTradeList(token);
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // Each branch hides the progress bar only if the other request has already finished, so it
        // hides when the later of the two ends.
        switch (request.getId()) {
            case 381:
                doneDing = true;
                if (doneArrive) {
                    progressbar.setVisibility(View.GONE);
                }
                break;
            case 467:
                doneArrive = true;
                if (doneDing) {
                    progressbar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void doneWithGetTradeList(ArrayList<Trade> list) {
        tempList.addAll(list);
        // The merge happens only on the call that sees both flags set; batches that arrive earlier
        // just wait in tempList.
        if (doneArrive && doneDing) {
            tradelist.clear();
            tradelist.addAll(tempList);
            Collections.sort(tradelist, comparator_trade_order);
            // tradelist already holds the merged, sorted entries when the base method runs, while
            // list is only the last batch.
            super.doneWithGetTradeList(list);
        }
    }

    private void getArriveTradeList(String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", getCurrentUser().getId());
        params.put("v", this.getVersionString());
        getDataFromServer(new HttpRequest(467, "https://api.example/mustarriveorder/recharge", params, token) {
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<Trade>(json) {
                    @Override
                    public Trade parse(JSONObject json) throws DataParseException {
                        return new Trade(json);
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerData(HttpRequest request, String s) {
        try {
            switch (request.getId()) {
                case 467:
                    // The flag is set before parsing, so the doneWithGetTradeList call below can
                    // see it.
                    doneArrive = true;
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("errcode") == 0) {
                        ArrayList<Trade> trades = new ArrayList<Trade>();
                        if (json.has("data") && json.get("data") instanceof JSONArray) {

                            // An entry missing a field throws here, which ends the loop and keeps
                            // only the entries parsed before it.
                            try {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject tradejson = jsonArray.getJSONObject(i);
                                    Trade trade = new Trade(tradejson.getInt("status"), tradejson.getString("money"), "必达充值",
                                            tradejson.getString("regdate"), tradejson.getString("keytype"), "3",
                                            tradejson.getString("id"));
                                    trades.add(trade);
                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        doneWithGetTradeList(trades);
                    } else {
                        String data;
                        if (json.has("data")) {
                            data = json.getString("data");

                        } else {
                            data = "请求失败";
                        }
                        ToastUtil.showToast(this, data);
                        // The error path still passes an empty batch so the merge can complete.
                        doneWithGetTradeList(new ArrayList<Trade>());
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders by create time as strings, largest first: with lhs "09:30" and rhs "10:05", rhs
     * compares greater, so it returns 1 and rhs comes first. This is chronological only when the
     * strings sort the way their times do.
     */
    private Comparator<Trade> comparator_trade_order = new Comparator<Trade>() {
        @Override
        public int compare(Trade lhs, Trade rhs) {
            String create_time_lhs = lhs.getCreate_time();
            String create_time_rhs = rhs.getCreate_time();

            if (create_time_rhs.compareTo(create_time_lhs) > 0) {
                return 1;
            }
            if (create_time_rhs.compareTo(create_time_lhs) == 0) {
                return 0;
            }
            return -1;
        }
    };
}
