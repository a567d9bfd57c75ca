/*
 * Holds one content item for the college screens, filled either from a JSON object by the
 * constructor or field by field through setters. String fields come from the inherited get helper.
 * Integer fields are read with getInt only when the key is present and not JSON null, so absent
 * ones stay 0. The shop fields are read with getString under the same check. A non-empty tags
 * value is parsed as JSON array text into the tags list. Any JSONException is rethrown as
 * DataParseException, so one bad item aborts the caller's whole parse.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class CollegeContentBean extends BaseRequest{

	private int bought_area;
	private String img;
	private String id;
	private String title;
	private String sname;
	private String price;
	private String original_price;
	private  String type;
	private String keytype;
	private String item_title;
	private int count;

	private int is_bought;
	private String sid;
	private String titledesc;
	private String isvideo;
	private String is_ebook;
	private int play_num;

	/**
	 * tagsString keeps the raw tags text as received. tags is the parsed list and starts empty, so
	 * getTags returns a list rather than null unless setTags was given null.
	 */
	private String tagsString;
	private ArrayList<String> tags=new ArrayList<>();

	//商城字段
	private String goods_id;
	/**
	 * These shop fields are read with getString, which turns non-string JSON values such as
	 * numbers into their text form.
	 */
	private String goods_name;
	private String logo_img;
	private String shop_price;
	private String goods_remark;
	private String market_price;

	public CollegeContentBean(){

	}

	/**
	 * A null json leaves every field at its default: null strings, 0 ints and an empty tags list.
	 */
	public CollegeContentBean(JSONObject json) throws DataParseException {
		if(json!=null){
			try {
				img=get(json, "img");
				id=get(json, "id");
				title=get(json, "title");
				sname=get(json, "sname");
				price=get(json, "price");
				original_price=get(json, "original_price");
				type=get(json, "type");
				keytype=get(json, "keytype");
				sid=get(json, "sid");
				titledesc=get(json, "titledesc");
				isvideo=get(json, "isvideo");
				// The JSON key read here is isebook, without the underscore the field name has.
				is_ebook=get(json, "isebook");
				item_title=get(json, "item_title");

				// isNull is true for both a missing key and an explicit JSON null, so getInt runs
				// only on a real value. A value that cannot become an int, such as "abc", throws
				// JSONException and ends up as DataParseException.
				if(!json.isNull("bought_area")){
					bought_area=json.getInt("bought_area");
				}
				if(!json.isNull("count")){
					count=json.getInt("count");
				}
				if(!json.isNull("is_bought")){
					is_bought=json.getInt("is_bought");
				}
				if(!json.isNull("play_num")){
					play_num=json.getInt("play_num");
				}

				if(!json.isNull("goods_id")){
					goods_id=json.getString("goods_id");
				}
				if(!json.isNull("goods_name")){
					goods_name=json.getString("goods_name");
				}
				if(!json.isNull("logo_img")){
					logo_img=json.getString("logo_img");
				}
				if(!json.isNull("shop_price")){
					shop_price=json.getString("shop_price");
				}
				if(!json.isNull("market_price")){
					market_price=json.getString("market_price");
				}
				if(!json.isNull("goods_remark")){
					goods_remark=json.getString("goods_remark");
				}

				tagsString=get(json, "tags");
				// The tags value is expected to be text holding a JSON array. For example,
				// ["a","b"] yields tags [a, b]. Empty or null text skips parsing, and malformed
				// text throws JSONException.
				if(!TextUtils.isEmpty(tagsString)) {
					JSONArray arrays = new JSONArray(tagsString);
					// Elements are appended to the list created with the field, which is fresh for
					// each constructed bean, so no earlier entries mix in.
					for(int i=0;i<arrays.length();i++){
						tags.add(arrays.getString(i));
					}
				}
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public int getBought_area() {
		return bought_area;
	}

	public void setBought_area(int bought_area) {
		this.bought_area = bought_area;
	}

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getIs_bought() {
		return is_bought;
	}
	public void setIs_bought(int is_bought) {
		this.is_bought = is_bought;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getTitledesc() {
		return titledesc;
	}
	public void setTitledesc(String titledesc) {
		this.titledesc = titledesc;
	}
	public String getIsvideo() {
		return isvideo;
	}
	public void setIsvideo(String isvideo) {
		this.isvideo = isvideo;
	}
	public int getPlay_num() {
		return play_num;
	}
	public void setPlay_num(int play_num) {
		this.play_num = play_num;
	}
	/**
	 * Returns the stored list itself, so callers that change it change this bean.
	 */
	public ArrayList<String> getTags() {
		return tags;
	}
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	/**
	 * Sets the type on the bean that is passed in and returns that same instance, creating a new
	 * empty bean only when ccb is null. For example, ("x", null) gives a fresh bean whose
	 * getType() is "x".
	 */
	public static CollegeContentBean getCollegeContentBean(String type, CollegeContentBean ccb) {
		CollegeContentBean cc=ccb;
		if(cc==null)
			cc=new CollegeContentBean();
		cc.setType(type);
		return cc;
	}

	/**
	 * Returns "" for null, as getType, getIs_ebook, getOriginal_price and getItem_title also do.
	 * The other String getters can return null.
	 */
	public String getKeytype() {
		return keytype==null?"":keytype;
	}

	public void setKeytype(String keytype) {
		this.keytype = keytype;
	}

	public String getType() {
		return type==null?"":type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getLogo_img() {
		return logo_img;
	}

	public void setLogo_img(String logo_img) {
		this.logo_img = logo_img;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getGoods_remark() {
		return goods_remark;
	}

	public void setGoods_remark(String goods_remark) {
		this.goods_remark = goods_remark;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}


	public String getIs_ebook() {
		return is_ebook == null ? "" : is_ebook;
	}

	public void setIs_ebook(String is_ebook) {
		this.is_ebook = is_ebook;
	}


	public String getOriginal_price() {
		return original_price == null ? "" : original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}


	public String getItem_title() {
		return item_title == null ? "" : item_title;
	}

	public void setItem_title(String item_title) {
		this.item_title = item_title;
	}

	/**
	 * Prints the raw fields, so a null value shows as null here even where its getter returns "".
	 */
	@Override
	public String toString() {
		return "CollegeContentBean{" +
				"bought_area=" + bought_area +
				", type='" + type + '\'' +
				", img='" + img + '\'' +
				", id='" + id + '\'' +
				", title='" + title + '\'' +
				", sname='" + sname + '\'' +
				", price='" + price + '\'' +
				", original_price='" + original_price + '\'' +
				", keytype='" + keytype + '\'' +
				", item_title='" + item_title + '\'' +
				", count=" + count +
				", is_bought=" + is_bought +
				", sid='" + sid + '\'' +
				", titledesc='" + titledesc + '\'' +
				", isvideo='" + isvideo + '\'' +
				", is_ebook='" + is_ebook + '\'' +
				", play_num=" + play_num +
				", tagsString='" + tagsString + '\'' +
				", tags=" + tags +
				", goods_id='" + goods_id + '\'' +
				", goods_name='" + goods_name + '\'' +
				", logo_img='" + logo_img + '\'' +
				", shop_price='" + shop_price + '\'' +
				", goods_remark='" + goods_remark + '\'' +
				", market_price='" + market_price + '\'' +
				'}';
	}
}
