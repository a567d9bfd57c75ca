/*
 * Models a news-feed response as plain data: an error code and message wrap a DataBeanX, which
 * carries two separate lists, TopBean entries and DataBean entries. Everything is filled through
 * setters or through DataBean's constructor and read back through getters; nothing here parses
 * JSON itself. DataBean implements MultiItemEntity, so a multi-type list adapter can ask each row
 * for its layout through getItemType. TopBean does not implement it. Some getters replace null
 * with an empty string or an empty list so callers can render without null checks, while the rest
 * return stored values unchanged.
 */
package org.lanvavo.dingwork.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class InfoNews {
    /**
     * errcode and msg are stored exactly as set; nothing in this class decides which errcode means
     * success, so callers check it before trusting data.
     */
    private int errcode;
    private String msg;
    /**
     * Stays null until setData is called, and getData returns it unchanged, so a caller must
     * null-check it before asking for the top or data lists.
     */
    private DataBeanX data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * Payload holder with two independent lists, top of TopBean and data of DataBean; nothing here
     * merges or orders them, and both getters return the stored reference, which is null if its
     * setter was never called.
     */
    public  static class DataBeanX {
        private List<TopBean> top;
        private List<DataBean> data;

        public List<TopBean> getTop() {
            return top;
        }

        public void setTop(List<TopBean> top) {
            this.top = top;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * Carries the same fields as DataBean except title_tags, itemtype and isTop, and does not
         * implement MultiItemEntity, so it cannot go into a multi-type adapter as is; a caller
         * would copy it into a DataBean, and DataBean's 23-argument constructor takes its
         * parameters in exactly this field order.
         */
        public static class TopBean {
            private String id;
            private String title;
            private String info_platform;
            private String author;
            private String info_type;
            private String type;
            private String article_time;
            private String source_id;
            private String out_id;
            private String source_type;
            private String author_id;
            /**
             * createtime is a numeric long while article_time is kept as a String; neither is
             * converted or formatted in this class.
             */
            private long createtime;
            private int view;
            /**
             * view, is_read, is_approve, attention and media_type are ints that read 0 when never
             * set, so an unset value cannot be told apart from a stored 0.
             */
            private int is_read;
            private List<String> pic;
            private List<String> tags;
            private String video_url;
            private int is_approve;
            private String approve_company_name;
            private String user_avtar;
            private String content;
            private int attention;
            private int media_type;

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

            public String getInfo_platform() {
                return info_platform;
            }

            public void setInfo_platform(String info_platform) {
                this.info_platform = info_platform;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getInfo_type() {
                return info_type;
            }

            public void setInfo_type(String info_type) {
                this.info_type = info_type;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getArticle_time() {
                return article_time;
            }

            public void setArticle_time(String article_time) {
                this.article_time = article_time;
            }

            public String getSource_id() {
                return source_id;
            }

            public void setSource_id(String source_id) {
                this.source_id = source_id;
            }

            public String getOut_id() {
                return out_id;
            }

            public void setOut_id(String out_id) {
                this.out_id = out_id;
            }

            public String getSource_type() {
                return source_type;
            }

            public void setSource_type(String source_type) {
                this.source_type = source_type;
            }

            public String getAuthor_id() {
                return author_id;
            }

            public void setAuthor_id(String author_id) {
                this.author_id = author_id;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public int getView() {
                return view;
            }

            public void setView(int view) {
                this.view = view;
            }

            public int getIs_read() {
                return is_read;
            }

            public void setIs_read(int is_read) {
                this.is_read = is_read;
            }

            public List<String> getPic() {
                // A null pic yields a new empty ArrayList on every call, so callers can loop or
                // check size without a null test; items added to that fallback list are not kept,
                // because the field itself stays null.
                return pic == null ? new ArrayList<>() : pic;
            }

            public void setPic(List<String> pic) {
                this.pic = pic;
            }

            public List<String> getTags() {
                // Unlike getPic there is no fallback here: this returns null when tags was never
                // set.
                return tags;
            }

            public void setTags(List<String> tags) {
                this.tags = tags;
            }

            public String getVideo_url() {
                // video_url, approve_company_name, user_avtar and content all turn null into an
                // empty string in their getters; id, title, author and the other String getters
                // return null unchanged.
                return video_url== null? "":video_url;
            }

            public void setVideo_url(String video_url) {
                this.video_url = video_url;
            }

            public int getIs_approve() {
                return is_approve;
            }

            public void setIs_approve(int is_approve) {
                this.is_approve = is_approve;
            }

            public String getApprove_company_name() {
                return approve_company_name == null? "":approve_company_name;
            }

            public void setApprove_company_name(String approve_company_name) {
                this.approve_company_name = approve_company_name;
            }

            public String getUser_avtar() {
                return user_avtar == null? "":user_avtar;
            }

            public void setUser_avtar(String user_avtar) {
                this.user_avtar = user_avtar;
            }

            public int getAttention() {
                return attention;
            }

            public void setAttention(int attention) {
                this.attention = attention;
            }

            public String getContent() {
                return content == null? "" : content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getMedia_type() {
                return media_type;
            }

            public void setMedia_type(int media_type) {
                this.media_type = media_type;
            }
        }

        /**
         * Row item for the feed list; through MultiItemEntity the adapter reads getItemType for
         * each row and picks the matching layout, so every DataBean needs its itemtype set before
         * display.
         */
        public static class DataBean implements MultiItemEntity{
            private String id;
            private String title;
            private String info_platform;
            private String author;
            private String info_type;
            private String type;
            private String article_time;
            private String source_id;
            private String out_id;
            private String source_type;
            private String author_id;
            private long createtime;
            private int view;
            private int is_read;
            private List<String> pic;
            private List<String> tags;
            /**
             * Not set by the 23-argument constructor and returned as the stored array itself, so
             * it is null unless setTitle_tags was called, and writing into the returned array
             * changes this item.
             */
            private String[] title_tags;//标签
            /**
             * Layout code handed to the adapter through getItemType; 0 by default and never set by
             * either constructor.
             */
            private int itemtype;//item类型

            private String video_url;
            private int is_approve;
            private String approve_company_name;
            private String user_avtar;
            private String content;
            private int attention;

            private int media_type;
            /**
             * Pinned flag; false unless setTop(true) is called, since neither constructor touches
             * it.
             */
            private boolean isTop;//置顶

            /**
             * Leaves every field at its Java default (null, 0, false) for filling through setters.
             */
            public DataBean() {
            }

            /**
             * Copies all 23 values in TopBean field order, keeping the pic and tags list
             * references rather than copying the lists. It leaves title_tags null, itemtype 0 and
             * isTop false, so a converted item still needs setItemtype, and setTop if it should be
             * flagged, before it is shown.
             */
            public DataBean(String id, String title, String info_platform, String author, String info_type, String type, String article_time, String source_id, String out_id, String source_type, String author_id, long createtime, int view, int is_read, List<String> pic, List<String> tags, String video_url, int is_approve, String approve_company_name, String user_avtar, String content, int attention, int media_type) {
                this.id = id;
                this.title = title;
                this.info_platform = info_platform;
                this.author = author;
                this.info_type = info_type;
                this.type = type;
                this.article_time = article_time;
                this.source_id = source_id;
                this.out_id = out_id;
                this.source_type = source_type;
                this.author_id = author_id;
                this.createtime = createtime;
                this.view = view;
                this.is_read = is_read;
                this.pic = pic;
                this.tags = tags;
                this.video_url = video_url;
                this.is_approve = is_approve;
                this.approve_company_name = approve_company_name;
                this.user_avtar = user_avtar;
                this.content = content;
                this.attention = attention;
                this.media_type = media_type;
            }

            public boolean isTop() {
                return isTop;
            }

            public void setTop(boolean top) {
                isTop = top;
            }

            public String[] getTitle_tags() {
                return title_tags;
            }

            public void setTitle_tags(String[] title_tags) {
                this.title_tags = title_tags;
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

            public String getInfo_platform() {
                return info_platform;
            }

            public void setInfo_platform(String info_platform) {
                this.info_platform = info_platform;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getInfo_type() {
                return info_type;
            }

            public void setInfo_type(String info_type) {
                this.info_type = info_type;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getArticle_time() {
                return article_time;
            }

            public void setArticle_time(String article_time) {
                this.article_time = article_time;
            }

            public String getSource_id() {
                return source_id;
            }

            public void setSource_id(String source_id) {
                this.source_id = source_id;
            }

            public String getOut_id() {
                return out_id;
            }

            public void setOut_id(String out_id) {
                this.out_id = out_id;
            }

            public String getSource_type() {
                return source_type;
            }

            public void setSource_type(String source_type) {
                this.source_type = source_type;
            }

            public String getAuthor_id() {
                return author_id;
            }

            public void setAuthor_id(String author_id) {
                this.author_id = author_id;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public int getView() {
                return view;
            }

            public void setView(int view) {
                this.view = view;
            }

            public int getIs_read() {
                return is_read;
            }

            public void setIs_read(int is_read) {
                this.is_read = is_read;
            }

            public List<String> getPic() {
                // Same fallback as TopBean.getPic: null becomes a fresh empty list that is not
                // stored back.
                return pic == null ? new ArrayList<>() : pic;
            }

            public void setPic(List<String> pic) {
                this.pic = pic;
            }

            public List<String> getTags() {
                return tags;
            }

            public void setTags(List<String> tags) {
                this.tags = tags;
            }

            /**
             * Set this before the item reaches the adapter; for example
             * setItemtype(InfoNews.BIGIMG) makes getItemType return 3.
             */
            public void setItemtype(int itemtype) {
                this.itemtype = itemtype;
            }

            /**
             * MultiItemEntity hook that BaseRecyclerViewAdapterHelper's multi-type adapters read
             * to choose a row layout; returns the same field as getItemtype.
             */
            @Override
            public int getItemType() {
                return itemtype;
            }

            /**
             * Second accessor for the same itemtype field, differing from getItemType only in
             * letter case.
             */
            public int getItemtype() {

                return itemtype;
            }

            public String getVideo_url() {
                return video_url == null? "":video_url;
            }

            public void setVideo_url(String video_url) {
                this.video_url = video_url;
            }

            public int getIs_approve() {
                return is_approve;
            }

            public void setIs_approve(int is_approve) {
                this.is_approve = is_approve;
            }

            public String getApprove_company_name() {
                return approve_company_name == null? "":approve_company_name;
            }

            public void setApprove_company_name(String approve_company_name) {
                this.approve_company_name = approve_company_name;
            }

            public String getUser_avtar() {
                return user_avtar == null? "":user_avtar;
            }

            public void setUser_avtar(String user_avtar) {
                this.user_avtar = user_avtar;
            }

            public int getAttention() {
                return attention;
            }

            public void setAttention(int attention) {
                this.attention = attention;
            }

            public String getContent() {
                return content == null? "" : content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getMedia_type() {
                return media_type;
            }

            public void setMedia_type(int media_type) {
                this.media_type = media_type;
            }
        }
    }

    /**
     *单图
     */
    public static final int SINGLEIMG = 1;
    /**
     *多图
     */
    public static final int MULTIIMG = 2;
    /**
     *大图
     */
    public static final int BIGIMG = 3;

    /**
     * 城市
     */
    public static final int CITY = 4;
    /**
     * 媒体号多图
     */
    public static final int MEDIA_MULIMG = 5;
    /**
     * 媒体号大图
     */
    public static final int MEDIA_BIGIMG = 6;
}
