/*
 * Holds one coin package (id, coin count as a string and a double price) built directly or from
 * JSON.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;

/*
商品
 */

public class CoinGood extends BaseRequest{
    private String coin_num;
    private String id;
    private double price;

    public CoinGood(String id, String coin_num, double price) {
        this.id = id;
        this.coin_num = coin_num;
        this.price = price;
    }

    /**
     * Unlike most entities here, a JSONException is logged and not thrown. The object may then be
     * only partly filled, with the fields set before the failure kept and price left at 0.0.
     */
    public CoinGood(JSONObject jo){
        if(jo !=null){
            try {
                setCoin_num(get(jo,"coin_num"));
                setId(get(jo,"id"));
                setPrice(getdouble(jo,"price"));
            }catch (JSONException e){
                e.printStackTrace();
                log_e("parse CoinGood json error");
            }
        }
    }

    public String getCoin_num() {
        return coin_num;
    }

    public void setCoin_num(String coin_num) {
        this.coin_num = coin_num;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
