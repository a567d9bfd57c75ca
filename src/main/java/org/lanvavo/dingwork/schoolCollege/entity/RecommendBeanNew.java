/*
 * Represents one list entry that is either a titled group holding CollegeContentBean items or a
 * single item copied from one CollegeContentBean. The JSON constructor and the two
 * CollegeIndex.RecommendBean constructors fill the group fields title, type, style and content.
 * The CollegeContentBean constructor fills the item fields and display flags, and a further
 * constructor makes an entry marked as a bottom course title. Each constructor first creates an
 * empty content list, so getContent is non-null unless a constructor or setter puts null there.
 * The remaining methods read and overwrite fields.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class RecommendBeanNew extends BaseRequest {

    private String title;
    private String type;
    private String style;
    /**
     * Items of a group entry; empty for entries built from a single CollegeContentBean or as a
     * bottom title.
     */
    private ArrayList<CollegeContentBean> content;
    private String id;
    private String sname;
    private String price,original_price;
    private String img;
    private String sid;
    private String titledesc;
    private String isvideo;
    private String is_ebook;
    private String keytype;
    private String item_title;
    private int play_num;
    private int count;
    private int is_bought;
    /**
     * Starts as an empty list; the item constructor replaces it with the bean's tags.
     */
    private ArrayList<String> tags =new ArrayList<>();

    public int getIs_bought() {
        return is_bought;
    }

    public void setIs_bought(int is_bought) {
        this.is_bought = is_bought;
    }


    /**
     * Set only by the bottom-title constructor or its setter; false for every other entry.
     */
    boolean isBottomCourseTitle=false;
    public boolean isBottomCourseTitle() {
        return isBottomCourseTitle;
    }

    public void setBottomCourseTitle(boolean bottomCourseTitle) {
        isBottomCourseTitle = bottomCourseTitle;
    }

    /**
     * This line flag and the competitive flag below are set only by the item constructor or their
     * setters, and default to false.
     */
    boolean isShowLine;

    boolean isCompetitive;

    public RecommendBeanNew(JSONObject jsonObject)throws DataParseException{
        // Created before the null check, so a null JSON object still yields an empty, non-null
        // list.
        content =new ArrayList<>();
        if(jsonObject != null)
        {
            try {
                title = get(jsonObject, "title");
                type = get(jsonObject, "type");
                style = get(jsonObject, "style");
                // Items are parsed only when the key exists, is not JSON null and its string form
                // passes the inherited isNull check; otherwise content stays empty.
                if(!jsonObject.isNull("content")&& !isNull(jsonObject.getString("content")))
                {
                    // getJSONArray throws if the value is not an array, and that JSONException
                    // becomes DataParseException below, aborting the whole entry.
                    JSONArray jsonArray = jsonObject.getJSONArray("content");
                    int len = jsonArray.length();
                    for(int i=0;i<len;i++){
                        // Each array element becomes one CollegeContentBean, in array order; a
                        // non-object element throws and aborts the parse.
                        content.add(new CollegeContentBean(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    /**
     * Copies item fields from the bean and takes style and both display flags from the arguments.
     * Type and content are not set here, so type stays null and content stays empty.
     */
    public RecommendBeanNew(CollegeContentBean contentBean, String style, boolean showLine, boolean isCompetitive) {
        content =new ArrayList<>();
        this.id = contentBean.getId();
        this.is_bought = contentBean.getIs_bought();
        this.sname = contentBean.getSname();
        this.price = contentBean.getPrice();
        this.original_price = contentBean.getOriginal_price();
        this.img = contentBean.getImg();
        this.sid = contentBean.getSid();
        this.title = contentBean.getTitle();
        this.titledesc = contentBean.getTitledesc();
        this.isvideo = contentBean.getIsvideo();
        this.is_ebook = contentBean.getIs_ebook();
        this.play_num = contentBean.getPlay_num();
        this.count = contentBean.getCount();
        this.style = style;
        this.tags = contentBean.getTags();
        this.isShowLine = showLine;
        this.isCompetitive = isCompetitive;
        this.keytype = contentBean.getKeytype();
        this.item_title = contentBean.getItem_title();
    }

    /**
     * Copies title, type and style from the given bean, then replaces the freshly created list
     * with the bean's content list.
     */
    public RecommendBeanNew(CollegeIndex.RecommendBean recommendBean){
        content =new ArrayList<>();
        this.title= recommendBean.getTitle();
        this.type= recommendBean.getType();
        this.style= recommendBean.getStyle();
        this.content= recommendBean.getContent();
    }

    /**
     * Same as the one-argument form, but uses the style argument in place of the bean's style.
     */
    public RecommendBeanNew(CollegeIndex.RecommendBean recommendBean ,String style){
        content =new ArrayList<>();
        this.title= recommendBean.getTitle();
        this.type= recommendBean.getType();
        this.content= recommendBean.getContent();
        this.style= style;
    }

    /**
     * Builds an entry with a fixed title, the given style and the bottom-title flag; all other
     * fields keep their defaults.
     */
    public RecommendBeanNew(boolean bottomCourseTitle ,String style){
        content =new ArrayList<>();
        this.isBottomCourseTitle= bottomCourseTitle;
        this.style= style;
        this.title="精品课程";
    }

    /**
     * Unlike most getters below, title, type and style are returned as stored and can be null.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }


    public ArrayList<CollegeContentBean> getContent() {
        return content;
    }

    public void setContent(ArrayList<CollegeContentBean> content) {
        this.content = content;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSname() {
        return sname == null ? "" : sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getPrice() {
        return price == null ? "" : price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImg() {
        return img == null ? "" : img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSid() {
        return sid == null ? "" : sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTitledesc() {
        return titledesc == null ? "" : titledesc;
    }

    public void setTitledesc(String titledesc) {
        this.titledesc = titledesc;
    }

    public String getIsvideo() {
        return isvideo == null ? "" : isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    /**
     * When tags is null, a new empty list is returned, and items added to it are not kept in this
     * entry.
     */
    public ArrayList<String> getTags() {
        return tags ==null?  new ArrayList<String>() :tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isShowLine() {
        return isShowLine;
    }

    public void setShowLine(boolean showLine) {
        isShowLine = showLine;
    }

    public String getKeytype() {
        return keytype == null ? "" :keytype;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }

    public boolean isCompetitive() {
        return isCompetitive;
    }

    public void setCompetitive(boolean competitive) {
        isCompetitive = competitive;
    }

    public String getIs_ebook() {
        return is_ebook == null ? "" : is_ebook;
    }

    public void setIs_ebook(String is_ebook) {
        this.is_ebook = is_ebook;
    }

    public String getOriginal_price() {
        return original_price == null ?"" : original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getItem_title() {
        return item_title == null ?"" : item_title;
    }

    public void setItem_title(String item_title) {
        this.item_title = item_title;
    }

    /**
     * Includes the content list, whose elements are printed with their own toString.
     */
    @Override
    public String toString() {
        return "RecommendBeanNew{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", style='" + style + '\'' +
                ", id='" + id + '\'' +
                ", sname='" + sname + '\'' +
                ", price='" + price + '\'' +
                ", original_price='" + original_price + '\'' +
                ", img='" + img + '\'' +
                ", sid='" + sid + '\'' +
                ", titledesc='" + titledesc + '\'' +
                ", isvideo='" + isvideo + '\'' +
                ", is_ebook='" + is_ebook + '\'' +
                ", keytype='" + keytype + '\'' +
                ", item_title='" + item_title + '\'' +
                ", play_num=" + play_num +
                ", count=" + count +
                ", isBottomCourseTitle=" + isBottomCourseTitle +
                ", isShowLine=" + isShowLine +
                ", isCompetitive=" + isCompetitive +
                ", is_bought=" + is_bought +
                ", tags=" + tags +
                ", content=" + content +
                '}';
    }
}
