/*
 * Parses the college index response into two lists. Banner entries become BannerBean objects, and
 * recommend entries become RecommendBean objects that in turn parse their content arrays into
 * CollegeContentBean items. Both lists are filled once in the constructor. A JSONException at any
 * depth surfaces as DataParseException and aborts the whole parse. A separate data list is never
 * read from JSON; it starts empty and grows only through adddata.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class CollegeIndex extends BaseRequest{

	/**
	 * data holds BaseRequest objects appended by adddata. Both constructors create it, and
	 * toString leaves it out.
	 */
	private ArrayList<BaseRequest> data;
	private ArrayList<BannerBean> banner=new ArrayList<BannerBean>();
	private ArrayList<RecommendBean> recommend=new ArrayList<RecommendBean>();

	public CollegeIndex() {
		data=new ArrayList<>();
	}

	public CollegeIndex(JSONObject json) throws DataParseException {
		data=new ArrayList<>();
		if(json!=null){
			try {
				// The key must be present, not JSON null, and pass the inherited isNull check on
				// its string form before getJSONArray runs. getJSONArray throws JSONException if
				// the value is not an array.
				if(!json.isNull("banner")&&!isNull(json.getString("banner"))){
					JSONArray array=json.getJSONArray("banner");
					// getJSONObject throws JSONException for any element that is not an object.
					// One such element stops the whole constructor.
					int length=array.length();
					for(int i=0; i<length;i++){
						banner.add(new BannerBean(array.getJSONObject(i)));
					}
				}
				if(!json.isNull("recommend")&&!isNull(json.getString("recommend"))){
					JSONArray array=json.getJSONArray("recommend");
					int length=array.length();
					for(int i=0; i<length;i++){
						recommend.add(new RecommendBean(array.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public ArrayList<BaseRequest> getData() {
		return data;
	}

	/**
	 * Appends with no check for null or duplicates.
	 */
	public  void adddata(BaseRequest br) {
		data.add(br);
	}

	public ArrayList<BannerBean> getBanner() {
		return banner;
	}

	public void setBanner(ArrayList<BannerBean> banner) {
		this.banner = banner;
	}

	public ArrayList<RecommendBean> getRecommend() {
		return recommend;
	}

	public void setRecommend(ArrayList<RecommendBean> recommend) {
		this.recommend = recommend;
	}

    @Override
    public String toString() {
        return "CollegeIndex{" +
                "banner=" + banner +
                ", recommend=" + recommend +
                '}';
    }

    /**
     * One recommended section: title, type and style strings plus a content list of
     * CollegeContentBean items, which is empty unless the JSON supplies a content array.
     */
    public static class RecommendBean extends BaseRequest{
		private String title;
		private String type;
		private String style;
		private ArrayList<CollegeContentBean> content=new ArrayList<CollegeContentBean>();

		public RecommendBean() {

		}

		public RecommendBean(JSONObject json) throws DataParseException {
			if(json!=null){
				try {
					title=get(json, "title");
					type=get(json, "type");
					style=get(json, "style");
					// Uses the same presence guard as the top-level lists. Each element is parsed
					// by CollegeContentBean, and its DataParseException propagates unchanged.
					if(!json.isNull("content")&&!isNull(json.getString("content"))){
						JSONArray array=json.getJSONArray("content");
						int length=array.length();
						for(int i=0; i<length;i++){
							content.add(new CollegeContentBean(array.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
					throw new DataParseException(e);
				}
			}
		}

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

		@Override
		public String toString() {
			return "RecommendBeanNew{" +
					"title='" + title + '\'' +
					", type='" + type + '\'' +
					", style='" + style + '\'' +
					", content=" + content +
					'}';
		}
	}

	/**
	 * One banner entry, created only from JSON. A null json leaves all four fields null. getType
	 * and getInfo_type then return "", while getPic and getUrl return null.
	 */
	public static class BannerBean extends BaseRequest{
		private String pic;
		private String url;
		private String type;
		private String info_type;

		public BannerBean(JSONObject json) throws DataParseException {
			if(json!=null){
				try {
					pic=get(json, "pic");
					url=get(json, "url");
					type=get(json, "type");
					info_type=get(json, "info_type");
				} catch (JSONException e) {
					throw new DataParseException(e);
				}
			}
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getType() {
			return type==null?"":type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getInfo_type() {
			return info_type==null?"":info_type;
		}

		public void setInfo_type(String info_type) {
			this.info_type = info_type;
		}

		@Override
		public String toString() {
			return "BannerBean{" +
					"pic='" + pic + '\'' +
					", url='" + url + '\'' +
					", type='" + type + '\'' +
					", info_type='" + info_type + '\'' +
					'}';
		}
	}
}
