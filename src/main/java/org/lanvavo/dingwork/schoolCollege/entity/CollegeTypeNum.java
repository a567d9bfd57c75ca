/*
 * Parses a JSON object into six integer counts read from keys "1" through "6" and six boolean
 * flags derived from a comma-separated is_vip string, then logs the result through the inherited
 * log_i. Parsing happens once, in the constructor. After that the getters and setters only read or
 * overwrite fields, and setting is_vip does not recompute the flags. Any JSONException raised
 * while reading is rethrown as DataParseException. A null object leaves every count at zero and
 * every flag false.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class CollegeTypeNum extends BaseRequest implements Serializable{
	private static final long serialVersionUID = -8898716225378262210L;
	/**
	 * Counts from JSON keys "1" to "6", in that order; a missing or null key leaves the default of
	 * zero.
	 */
	private int one,two,three,four,five,six;
    private String is_vip;
    /**
     * Each flag mirrors one position of is_vip, first to sixth, and stays false unless that
     * position is switched on.
     */
    private boolean isVipOne =false;
    private boolean isVipTwo =false;
    private boolean isVipThree =false;
    private boolean isVipFour =false;
    private boolean isVipFive =false;
    private boolean isVipSix =false;
	public CollegeTypeNum(JSONObject jsonObject) throws DataParseException{
		if(jsonObject != null)
		{
			try {
				// isNull is true both for an absent key and for an explicit JSON null, so either
				// case skips getInt instead of throwing.
				if(!jsonObject.isNull("1"))
				{
					one = jsonObject.getInt("1");
				}
				if(!jsonObject.isNull("2"))
				{
					two = jsonObject.getInt("2");
				}
				if(!jsonObject.isNull("3"))
				{
					three = jsonObject.getInt("3");
				}
				if(!jsonObject.isNull("4"))
				{
					four = jsonObject.getInt("4");
				}
				if(!jsonObject.isNull("5"))
				{
					five = jsonObject.getInt("5");
				}
				if(!jsonObject.isNull("6"))
				{
					six = jsonObject.getInt("6");
				}
				is_vip = get(jsonObject,"is_vip");
				// A null, empty or exactly "0" is_vip skips the split, so all six flags keep their
				// false defaults.
				if(!TextUtils.isEmpty(is_vip)&&!"0".equals(is_vip)){
				    // Positions map in order to the six flags, and only an empty or "0" entry
				    // counts as off; for example "1,0,1,0,0,2" sets the first, third and sixth
				    // flags true and the rest false.
				    String[] isVipStr =is_vip.split(",");
                    if(!TextUtils.isEmpty(isVipStr[0])&&!"0".equals(isVipStr[0])){
                        isVipOne =true;
                    }else {
                        isVipOne =false;
                    }
                    if(!TextUtils.isEmpty(isVipStr[1])&&!"0".equals(isVipStr[1])){
                        isVipTwo =true;
                    }else {
                        isVipTwo =false;
                    }
                    if(!TextUtils.isEmpty(isVipStr[2])&&!"0".equals(isVipStr[2])){
                        isVipThree =true;
                    }else {
                        isVipThree =false;
                    }
                    if(!TextUtils.isEmpty(isVipStr[3])&&!"0".equals(isVipStr[3])){
                        isVipFour =true;
                    }else {
                        isVipFour =false;
                    }
                    if(!TextUtils.isEmpty(isVipStr[4])&&!"0".equals(isVipStr[4])){
                        isVipFive =true;
                    }else {
                        isVipFive =false;
                    }
                    if(!TextUtils.isEmpty(isVipStr[5])&&!"0".equals(isVipStr[5])){
                        isVipSix =true;
                    }else {
                        isVipSix =false;
                    }
                }
				// Logs only after every field is filled, so the output shows the final parsed
				// state.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

    /**
     * Returns the count parsed from key "1"; the following getters return keys "2" to "6" in the
     * same order.
     */
    public int getGuanli() {
        return one;
    }

    public void setOne(int one) {
        this.one = one;
    }

    public int getYingxiao() {
        return two;
    }

    public void setTwo(int two) {
        this.two = two;
    }

    public int getQinggan() {
        return three;
    }

    public void setThree(int three) {
        this.three = three;
    }

    public int getZhichang() {
        return four;
    }

    public void setFour(int four) {
        this.four = four;
    }

    public int getJinrong() {
        return five;
    }

    public void setFive(int five) {
        this.five = five;
    }

    public int getGuoxue() {
        return six;
    }

    public void setSix(int six) {
        this.six = six;
    }

    /**
     * Returns the raw is_vip text, or an empty string when none was parsed or set; the six flags
     * are not derived from it again.
     */
    public String getIs_vip() {
        return is_vip ==null?"" :is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public boolean isVipGuanli() {
        return isVipOne;
    }

    public void setVipOne(boolean vipOne) {
        isVipOne = vipOne;
    }

    public boolean isVipYingxiao() {
        return isVipTwo;
    }

    public void setVipTwo(boolean vipTwo) {
        isVipTwo = vipTwo;
    }

    public boolean isVipQinggan() {
        return isVipThree;
    }

    public void setVipThree(boolean vipThree) {
        isVipThree = vipThree;
    }

    public boolean isVipZhichang() {
        return isVipFour;
    }

    public void setVipFour(boolean vipFour) {
        isVipFour = vipFour;
    }

    public boolean isVipJinrong() {
        return isVipFive;
    }

    public void setVipFive(boolean vipFive) {
        isVipFive = vipFive;
    }

    public boolean isVipGuoxue() {
        return isVipSix;
    }

    public void setVipSix(boolean vipSix) {
        isVipSix = vipSix;
    }

    @Override
    public String toString() {
        return "CollegeTypeNum{" +
                "one=" + one +
                ", two=" + two +
                ", three=" + three +
                ", four=" + four +
                ", five=" + five +
                ", six=" + six +
                ", is_vip='" + is_vip + '\'' +
                ", isVipGuanli=" + isVipOne +
                ", isVipYingxiao=" + isVipTwo +
                ", isVipQinggan=" + isVipThree +
                ", isVipZhichang=" + isVipFour +
                ", isVipJinrong=" + isVipFive +
                ", isVipGuoxue=" + isVipSix +
                '}';
    }
}
