/*
 * Holds one approval record and builds it in three ways: from a server JSON object, from a locally
 * composed NewWorkParam plus the posting User, or from a WorkList entry plus a User. The JSON path
 * reads the flat string fields first, then the approver and copy-recipient arrays, then a "detail"
 * array whose element type is chosen by approve_type. The NewWorkParam path picks fields by
 * approve_type. For types 2 and 4 it splits up to five delimited item strings through phaseBaoxiao
 * or phaseCaigou and sums their amounts into total_money. The item lists baoXiao_list and
 * caiGou_list start null and are created only when an item of that kind is added.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class ApproveDetail extends BaseRequest{

	public String id;
	
	public String post_uid;
	
	public String is_image;
	
	public String approve_status;
	
	public String title;

	public String content;
	
	public String post_nickname;
	
	public String create_time;
	
	public String approve_number;
	
	public String post_usercode;
	
	public String post_avatar;
	
	public String post_corporation;
	
	public String post_job;

	public int approve_type;

	public String leave_type;
	public String start_time;
	public String end_time;
	public String day_num;

	public String place;
	public String money;
	public String entourage;
	public long file_size;
	public String file_name;
	public String file_url;

	public String total_money;
	public String image_str;
	public String image_thumb;
	
	/**
	 * Created empty at construction, so the JSON constructor can append to it directly, and a
	 * record with no approvers still has an empty list rather than null.
	 */
	public ArrayList<ApproveUser> user_list = new ArrayList<ApproveUser>();

	public ArrayList<Ccpersion> cc_user_list = new ArrayList<Ccpersion>();

	/**
	 * Unlike the two lists above, the constructors leave these null unless the JSON "detail" array
	 * is read for approve_type 2 or 4, or a delimited item string parses, so readers must
	 * null-check them.
	 */
	public ArrayList<BaoXiao >baoXiao_list;
	public ArrayList<CaiGou>caiGou_list;

	/**
	 * A null obj leaves every field at its default. Any JSONException raised while reading is
	 * rethrown as DataParseException, so a failed parse yields no object.
	 */
	public ApproveDetail(JSONObject obj) throws DataParseException{
		if(obj!=null)
		{
			try{
				this.id = get(obj, "id");
				this.post_uid = get(obj, "post_uid");
				this.is_image = get(obj, "is_image");
				this.approve_status = get(obj, "approve_status");
				this.title = get(obj, "title");
				this.content = get(obj, "content");
				this.post_nickname = get(obj, "post_nickname");
				this.create_time = get(obj, "create_time");
				this.approve_number = get(obj, "approve_number");
				this.post_usercode = get(obj, "post_usercode");
				this.post_avatar = get(obj, "post_avatar");
				this.post_corporation = get(obj, "post_corporation");
				this.post_job = get(obj, "post_job");
				approve_type = getInt(obj, "approve_type");
				leave_type = get(obj, "leave_type");
				start_time = get(obj, "start_time");
				end_time = get(obj, "end_time");
				day_num = get(obj, "day_num");
				place = get(obj, "place");
				money = get(obj, "money");
				entourage = get(obj, "entourage");
				file_size = getlong(obj, "file_size");
				file_name = get(obj, "file_name");
				file_url = get(obj, "file_url");
				total_money = get(obj, "total_money");
				image_str = get(obj, "image_str");
				image_thumb = get(obj, "image_thumb");
				
				// The array is read only when the key is present and its value, fetched as text
				// through get, is non-empty. Each element is cast to JSONObject before it is
				// wrapped in an ApproveUser.
				if(!obj.isNull("approve_user_list")&& get(obj, "approve_user_list").length()>0)
				{
					JSONArray ja=obj.getJSONArray("approve_user_list");
					if(ja!=null)
					{
						for(int i=0;i<ja.length();i++)
						{
							JSONObject json=(JSONObject) ja.get(i);
							ApproveUser au=new ApproveUser(json);
							this.user_list.add(au);
						}
					}
				}
				
				// Uses the same guard and element handling as the approver list, building
				// Ccpersion entries for cc_user_list.
				if(!obj.isNull("approve_copy_user_list")&& get(obj, "approve_copy_user_list").length()>0)
				{
					JSONArray ja=obj.getJSONArray("approve_copy_user_list");
					if(ja!=null)
					{
						for(int i=0;i<ja.length();i++)
						{
							JSONObject json=(JSONObject) ja.get(i);
							Ccpersion cc=new Ccpersion(json);
							this.cc_user_list.add(cc);
						}
					}
				}
				
				// approve_type was already read above, so it decides here how "detail" elements
				// are parsed. Type 2 builds BaoXiao entries and type 4 builds CaiGou entries; any
				// other type leaves both lists null even when "detail" is present.
				if (!obj.isNull("detail")&& get(obj, "detail").length()>0) {
					JSONArray ja=obj.getJSONArray("detail");
					if(ja!=null){
						if (approve_type==2) {
							baoXiao_list = new ArrayList<BaoXiao>();
							for(int i=0;i<ja.length();i++)
							{
								JSONObject json=(JSONObject) ja.get(i);
								BaoXiao baoxiao=new BaoXiao(json);
								this.baoXiao_list.add(baoxiao);
							}
						}else if(approve_type==4){
							caiGou_list = new ArrayList<CaiGou>();
							for(int i=0;i<ja.length();i++)
							{
								JSONObject json=(JSONObject) ja.get(i);
								CaiGou caiGou = new CaiGou(json);
								this.caiGou_list.add(caiGou);
							}
						}
					}
				}
			} catch(JSONException e){
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Builds a pending record (approve_status "0", empty approve_number, no id) for a locally
	 * created request. The submitter fields come from user. Which NewWorkParam getters feed which
	 * fields depends on approve_type, and types outside 0 to 5 set only the common fields.
	 */
	public ApproveDetail(NewWorkParam data, User user) {
		this.post_uid=user.getId();
		this.approve_status="0";
		this.post_nickname=user.getNickname();
		// The stored local creation time is passed through TransLongTimeAndDate and kept as the
		// resulting text.
		this.create_time= BaseUtil.TransLongTimeAndDate(data.getLocal_create_time());
		approve_number="";
		
		this.post_usercode=user.getusercode();
		this.post_avatar=user.getAvatar();
		this.post_corporation=user.getcompany();
		this.post_job=user.getUserjob();
		approve_type = data.getType();
		if(approve_type==0){
			title=data.getTitle();
			content=data.getContent();
			file_url = data.getFile_path();
			file_name = data.getFile_name();
			file_size = data.getFile_size();
		}else if(approve_type==1){
			leave_type = data.getTitle();
			start_time = data.getStart_time();
			end_time = data.getEnd_time();
			// For type 1 the title getter supplies leave_type rather than title, and the repeat
			// name getter supplies day_num.
			day_num = data.getRepeat_name();
			content=data.getContent();
			file_url = data.getFile_path();
			file_name = data.getFile_name();
			file_size = data.getFile_size();
		}else if(approve_type==3){
			place = data.getRepeat_name();
			start_time = data.getStart_time();
			end_time = data.getEnd_time();
			content=data.getContent();
			file_url = data.getFile_path();
			file_name = data.getFile_name();
			file_size = data.getFile_size();
		}else if(approve_type==5){
			place = data.getRepeat_name();
			start_time = data.getStart_time();
			end_time = data.getEnd_time();
			// Type 5 reuses the repeat custom name and value getters for money and entourage.
			money = data.getRepeat_custom_name();
			entourage = data.getRepeat_custom_val();
			content=data.getContent();
			file_url = data.getFile_path();
			file_name = data.getFile_name();
			file_size = data.getFile_size();
		}else if(approve_type==2){
			String data1=data.getApprove_items_1();
			String data2=data.getApprove_items_2();
			String data3=data.getApprove_items_3();
			String data4=data.getApprove_items_4();
			String data5=data.getApprove_items_5();
			
			// Each of the five slots is parsed independently. Empty slots, or slots with the wrong
			// part count, add nothing, so the list keeps the slot order of the ones that parsed.
			phaseBaoxiao(data1);
			phaseBaoxiao(data2);
			phaseBaoxiao(data3);
			phaseBaoxiao(data4);
			phaseBaoxiao(data5);
			
			// Sums every parsed money string; for example "10" and "5.5" give total_money "15.5".
			// If any amount fails to parse, the catch skips the assignment and total_money stays
			// null. With no parsed items the list is null and total_money is also left unset.
			double totalMoney = 0;
			if (baoXiao_list != null) {
				try {
					for (BaoXiao baoXiao : baoXiao_list) {
						totalMoney = totalMoney + Double.parseDouble(baoXiao.money);
					}
					total_money = String.valueOf(totalMoney);
				} catch (NumberFormatException e) {
				}
			}
		}else if(approve_type==4){
			String data1=data.getApprove_items_1();
			String data2=data.getApprove_items_2();
			String data3=data.getApprove_items_3();
			String data4=data.getApprove_items_4();
			String data5=data.getApprove_items_5();
			
			phaseCaigou(data1);
			phaseCaigou(data2);
			phaseCaigou(data3);
			phaseCaigou(data4);
			phaseCaigou(data5);
			
			double totalMoney = 0;
			if (caiGou_list != null) {
				try {
					for (CaiGou caiGou : caiGou_list) {
						// phaseCaigou leaves total_price null when price or quantity did not
						// parse. Double.parseDouble(null) would throw NullPointerException, which
						// this catch does not handle, so the null is turned into
						// NumberFormatException and total_money is left unset.
						if (caiGou.total_price == null) {
							throw new NumberFormatException();
						}
						totalMoney = totalMoney + Double.parseDouble(caiGou.total_price);
					}
					total_money = String.valueOf(totalMoney);
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	/**
	 * Wraps a WorkList entry as a pending record. The id, poster, title (from
	 * period_summary_name), content and create time come from data; the remaining submitter
	 * details come from user.
	 */
	public ApproveDetail(WorkList data, User user) {
		this.id=String.valueOf(data.id);
		this.post_uid=data.post_uid;
		this.approve_status="0";
		title=data.period_summary_name;
		content=data.content;
		post_nickname=data.post_nickname;
		create_time=data.create_time;
		approve_number="";
		
		this.post_usercode=user.getusercode();
		this.post_avatar=user.getAvatar();
		this.post_corporation=user.getcompany();
		this.post_job=user.getUserjob();
		// Overwrites the empty approve_number set above, so the final value is data.repeat_name.
		approve_number = data.repeat_name;
	}

	// Parses one "a#_@"-separated reimbursement item (7 fields)
	private void phaseBaoxiao(String data){
		// A string that isNull rejects adds nothing to the list.
		if(!isNull(data)){
			// The separator contains no regex metacharacters, so split treats it literally. split
			// also drops trailing empty parts, so the length check counts the parts left after
			// that trimming.
			String[] chars = data.split("a#_@");
			// Any count other than 7 discards the whole item without notice. The list is created
			// lazily on the first accepted item.
			if (chars!=null && chars.length == 7) {
				if (this.baoXiao_list == null) {
					this.baoXiao_list =new ArrayList<BaoXiao>();
				}
				BaoXiao baoXiao = new BaoXiao();
				baoXiao.type = chars[0];
				baoXiao.money = chars[1];
				baoXiao.content = chars[2];
				baoXiao.imgstr = chars[3];
				baoXiao.image_str = chars[3];
				// The fourth part feeds all three image fields.
				baoXiao.image_thumb_str = chars[3];
				baoXiao.file_path = chars[4];
				baoXiao.file_name = chars[5];
				final String strFileSize = chars[6];
				// An empty size part leaves file_size at its default. A non-empty size part is
				// parsed with Long.parseLong here, with no catch.
				if (!isNull(strFileSize)) {
					baoXiao.file_size = Long.parseLong(strFileSize);
				}
				this.baoXiao_list.add(baoXiao);
			}
		}
	}
	
	// Parses one "a#_@"-separated purchase item (10 fields)
	private void phaseCaigou(String data){
		if(!isNull(data)){
			String[] charts = data.split("a#_@");
			// Requires exactly 10 parts, in this order: name, norms, unit, price, num, content,
			// image (copied to three fields), file path, file name and file size.
			if (charts != null && charts.length == 10) {
				if (this.caiGou_list == null) {
					caiGou_list = new ArrayList<CaiGou>();
				}
				CaiGou caiGou = new CaiGou();
				caiGou.name = charts[0];
				caiGou.norms = charts[1];
				caiGou.unit = charts[2];
				caiGou.price = charts[3];
				caiGou.num = charts[4];
				caiGou.content = charts[5];
				caiGou.imgstr = charts[6];
				caiGou.image_str = charts[6];
				caiGou.image_thumb_str = charts[6];
				caiGou.file_path = charts[7];
				caiGou.file_name = charts[8];
				final String strFileSize = charts[9];
				if (!isNull(strFileSize)) {
					caiGou.file_size = Long.parseLong(strFileSize);
				}
				// The item is added before its total is computed, so an item whose price or num
				// fails to parse stays in the list with total_price null.
				this.caiGou_list.add(caiGou);
				try {
					double dPrice = Double.parseDouble(caiGou.price);
					double dNum = Double.parseDouble(caiGou.num);
					double dDoubleSizeNum = 0;
					dDoubleSizeNum = dPrice * dNum;
					// Truncates the product to two decimals through an int cast rather than
					// rounding. For example, price "1.999" times num "1" gives 199.9 after
					// scaling, which casts to 199, so total_price is "1.99". Price "2.5" times num
					// "3" gives "7.5".
					dDoubleSizeNum = ((int)(dDoubleSizeNum * 100.0)) / 100.0;
					caiGou.total_price = String.valueOf(dDoubleSizeNum);
				} catch (NumberFormatException e) {
				}
			}
		}
			
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPost_uid() {
		return post_uid;
	}

	public void setPost_uid(String post_uid) {
		this.post_uid = post_uid;
	}

	public String getIs_image() {
		return is_image;
	}

	public void setIs_image(String is_image) {
		this.is_image = is_image;
	}

	public String getApprove_status() {
		return approve_status;
	}

	public void setApprove_status(String approve_status) {
		this.approve_status = approve_status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPost_nickname() {
		return post_nickname;
	}

	public void setPost_nickname(String post_nickname) {
		this.post_nickname = post_nickname;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getApprove_number() {
		return approve_number;
	}

	public void setApprove_number(String approve_number) {
		this.approve_number = approve_number;
	}

	public String getPost_usercode() {
		return post_usercode;
	}

	public void setPost_usercode(String post_usercode) {
		this.post_usercode = post_usercode;
	}

	public String getPost_avatar() {
		return post_avatar;
	}

	public void setPost_avatar(String post_avatar) {
		this.post_avatar = post_avatar;
	}

	public String getPost_corporation() {
		return post_corporation;
	}

	public void setPost_corporation(String post_corporation) {
		this.post_corporation = post_corporation;
	}

	public String getPost_job() {
		return post_job;
	}

	public void setPost_job(String post_job) {
		this.post_job = post_job;
	}

	public ArrayList<ApproveUser> getUser_list() {
		return user_list;
	}

	public void setUser_list(ArrayList<ApproveUser> user_list) {
		this.user_list = user_list;
	}
	
	public ArrayList<Ccpersion> getCcUser_list() {
		return cc_user_list;
	}

	public void setCcUser_list(ArrayList<Ccpersion> cc_user_list) {
		this.cc_user_list = cc_user_list;
	}
}
