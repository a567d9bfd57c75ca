/*
 * Holds one person's contact or customer record, filled from address-book fields through the
 * seven-argument constructor or from a server JSON object through the JSONObject constructor.
 * Extra details such as emails, all phone numbers, company, job, address, birthday and the
 * address-book contact id are set afterwards through setters and the add methods. isCustomer marks
 * a person already held as a customer, and isSelect holds a selection flag. The JSON constructor
 * reads keys with the get and getInt helpers inherited from BaseRequest and rethrows any
 * JSONException as DataParseException.
 */
package org.lanvavo.dingwork.crm;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Customer extends BaseRequest {
    private String phone_mobile;//电话号码
    private String phone_nickname;//昵称
    private String avatar;//头像地址
    private String avatar_small;//小图
    private String uid;//uid
    private String pinyin;
    private String pb_device_name;//通讯录昵称
    /**
     * Set from JSON when is_add equals 1, and by CustomerCollect when a server mobile list
     * contains this phone_mobile.
     */
    private boolean isCustomer;//是否是客户

    private String id;
    /**
     * Both lists start empty, so addPhone and addEmail work without a setter call; if a setter
     * stores null, the add methods silently do nothing.
     */
    private ArrayList<String> email=new ArrayList<>();
    private ArrayList<String> allphone=new ArrayList<>();
    private String company;
    private String job;
    private String address;
    private String birthday;
    private String etc;
    /**
     * Address-book contact id; CustomerCollect compares it with the last added entry to merge
     * several phone rows of one contact into one Customer.
     */
    private String contactid;
    private boolean isSelect;//是否选中状态

    public Customer(){

    }
    public Customer(String phone_mobile, String phone_nickname, String avatar, String uid,String pinyin,String pb_device_name,boolean isCustomer) {
        this.phone_mobile = phone_mobile;
        this.phone_nickname = phone_nickname;
        this.avatar = avatar;
        this.uid = uid;
        this.pinyin=pinyin;
        this.pb_device_name=pb_device_name;
        this.isCustomer=isCustomer;
    }
    /**
     * A null object leaves every field at its default; only mobile, name, avatar, avatar_thumb,
     * dingding_id and is_add are read, so id, emails, phones and the other details stay empty.
     */
    public Customer(JSONObject josn) throws DataParseException {
        if(josn!=null){
            try {
                phone_mobile = get(josn, "mobile");
                phone_nickname = get(josn, "name");
                avatar = get(josn, "avatar");
                avatar_small=get(josn,"avatar_thumb");
                uid=get(josn,"dingding_id");
                // Only the value 1 counts as a customer: is_add 1 gives true, while 0 or any other
                // number gives false.
                int flag=getInt(josn,"is_add");
                isCustomer=(flag==1);
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public String getPhone_mobile() {
        return phone_mobile;
    }

    public void setPhone_mobile(String phone_mobile) {
        this.phone_mobile = phone_mobile;
    }

    public String getPhone_nickname() {
        return phone_nickname;
    }

    public void setPhone_nickname(String phone_nickname) {
        this.phone_nickname = phone_nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPb_device_name() {
        return pb_device_name;
    }

    public void setPb_device_name(String pb_device_name) {
        this.pb_device_name = pb_device_name;
    }

    public boolean isCustomer() {
        return isCustomer;
    }

    public void setCustomer(boolean customer) {
        isCustomer = customer;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getEmail() {
        return email;
    }

    /**
     * Stores the given list itself, so later addEmail calls append into the caller's list.
     */
    public void setEmail(ArrayList<String> email) {
        this.email = email;
    }

    public ArrayList<String> getAllphone() {
        return allphone;
    }

    public void setAllphone(ArrayList<String> allphone) {
        this.allphone = allphone;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEtc() {
        return etc;
    }

    public void setEtc(String etc) {
        this.etc = etc;
    }

    public String getContactid() {
        return contactid;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }
    /**
     * Skips null or empty numbers; duplicates are not checked, so adding the same number twice
     * stores it twice.
     */
    public void addPhone(String phone){
        if(allphone!=null&&phone!=null&&!phone.isEmpty()){
            allphone.add(phone);
        }
    }
    /**
     * Same rule as addPhone: null or empty addresses are ignored and duplicates are kept.
     */
    public void addEmail(String email){
        if(this.email!=null&&email!=null&&!email.isEmpty()){
            this.email.add(email);
        }
    }


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
