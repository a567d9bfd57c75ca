package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;

public class DingCoin extends BaseRequest {
    private String coin_num; //币数量
    private String ma_num;
    private String vouchers_num; //代金券数量


    /**
     * Unlike the other entities here, a parse error is logged, not thrown. Keys read before the
     * failure keep their values and the later ones stay null.
     */
    public DingCoin(JSONObject json) {


        if (json != null) {
            try {
                setCoin_num(get(json, "coin_num"));
                setMa_num(get(json, "ma_num"));
                setVouchers_num(get(json, "vouchers_num"));

            } catch (JSONException e) {
                e.printStackTrace();
                log_e("parse DingCoin json error");
            }

        }
    }

    public String getVouchers_num() {
        return vouchers_num;
    }

    public void setVouchers_num(String vouchers_num) {
        this.vouchers_num = vouchers_num;
    }

    public String getCoin_num() {
        return coin_num;
    }

    public void setCoin_num(String coin_num) {
        this.coin_num = coin_num;
    }

    public String getMa_num() {
        return ma_num;
    }

    public void setMa_num(String ma_num) {
        this.ma_num = ma_num;
    }
}
