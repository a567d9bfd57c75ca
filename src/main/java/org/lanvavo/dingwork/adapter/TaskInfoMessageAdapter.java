/*
 * Binds a list of work replies to rows for a task message screen, choosing one of four row layouts
 * from each reply's face type: plain replies with text, image, audio or location, a warning
 * summary, a status-change link and a task-set link. getView picks or recycles a row, and setData
 * fills its ViewHolder and attaches click listeners that open other activities or call back into
 * the owning activity. One field, recodeplay_view, tracks the single row whose audio is loading or
 * playing. recodeimgListener sets that field and asks the activity for the audio. The activity
 * then calls recode_play with a local path. The activity also calls onpause_recode_stop when it
 * pauses.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.LocationActivity;
import org.lanvavo.dingwork.activity.MultiworkListActivity2;
import org.lanvavo.dingwork.activity.TaskInfoMessageListsActivity;
import org.lanvavo.dingwork.activity.WorkChangeActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Warning;
import org.lanvavo.dingwork.entity.WorkReply;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.RecodePlayView2;
import org.lanvavo.dingwork.view.RecodePlayView2.OnCompletePlayListener;
import org.lanvavo.dingwork.view.WarnsDialog;

import xtom.frame.XtomAdapter;

public class TaskInfoMessageAdapter extends XtomAdapter{
	/**
	 * Row type ids run 0 to 4 so they can be returned by getItemViewType and counted by
	 * getViewTypeCount; getItemViewType never returns VIEWTYPE_EMPTY.
	 */
	private static final int VIEWTYPE_WORK_NORMAL = 0;
	private static final int VIEWTYPE_EMPTY = 1;
	private static final int VIEWTYPE_WARN_MORE = 2;
	private static final int VIEWTYPE_CHANGE = 3;
	private static final int VIEWTYPE_MULTIWORKS = 4;
	
	private List<WorkReply> workreplys ;
	private TaskInfoMessageListsActivity mactivity;
	/**
	 * options is for avatars, options2 for reply images and options3 for the static map snapshot.
	 */
	DisplayImageOptions options,options2,options3;
	private int replynum = 0;
	/**
	 * The pixel sizes below are filled from screen density in the constructor and drive the image
	 * box sizing in setData.
	 */
	private int avator_size = 0;
	private int img_max = 0;
	private int pading_w = 0;
	private int pading_h = 0;
	
	private int default_img_h = 0;
	/**
	 * When set, a matching uid replaces a reply author's nickname with this note name.
	 */
	private ArrayList<NoteName> note_names;
	private String do_nickname = ""; // 执行人

	/**
	 * Only the row at this index shows top_view, as a spacer above the first item.
	 */
	private static final int First_item_index = 0;
	private boolean hideall = false;
	
	private boolean from_message_list;
	/*---多任务id. */
	private String multi_task_id;
	/*---任务标题 */
	private String workcontent;
	
	/**
	 * Dimensions convert dp to pixels with +0.5f so the cast rounds to nearest; at density 2.0
	 * this gives avator_size 72, pading_w 48, pading_h 30, default_img_h 278, and img_max is the
	 * screen width minus 76. If reading the metrics throws, only avator_size gets a fallback of 72
	 * and the other sizes stay 0.
	 */
	public TaskInfoMessageAdapter(TaskInfoMessageListsActivity context,List<WorkReply> list) {
		super(context);
		workreplys = list;
		mactivity = context;
		
		try {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			avator_size = (int)(36 * dm.density + 0.5f);
			img_max = dm.widthPixels - (int)(38 * dm.density + 0.5f);
			pading_w = (int) (24 * dm.density + 0.5f);
			pading_h = (int) (15 * dm.density +0.5f);
			
			default_img_h = (int) (139 * dm.density + 0.5f);
		} catch (Exception e) {
			avator_size = 72;
		}
		// Avatar options show the head placeholder while loading, for an empty URI and on failure,
		// draw rounded corners of radius 6, and cache in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest) // resource or drawable
		.showImageForEmptyUri(R.drawable.headtest) // resource or drawable
		.showImageOnFail(R.drawable.headtest) // resource or drawable
		.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
		// Reply images are cached on disk only, with no placeholder.
		options2 = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(false).cacheOnDisk(true)
		.build();
		
		// The map snapshot shows the location placeholder drawable until the image arrives.
		options3 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ease_location_msg) // resource or drawable
		.showImageForEmptyUri(R.drawable.ease_location_msg) // resource or drawable
		.showImageOnFail(R.drawable.ease_location_msg) // resource or drawable
		.displayer(new RoundedBitmapDisplayer(6))
		.cacheInMemory(false).cacheOnDisk(true)
		.build();
	}

	public void setreplynums(int replynums){
		replynum = replynums;
	}
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}
	
	public void setmulti_task_id(String multi_task_id){
		this.multi_task_id = multi_task_id;
	}
	
	public void setworkcontent(String workcontent){
		this.workcontent = workcontent;
	}
	
	public void setListData(List<WorkReply> list) {
		workreplys = list;
	}
	public void setdo_nickname(String str){
		do_nickname = str;
	}
	public void setHideall(boolean hideall) {
		this.hideall = hideall;
	}
	
	@Override
	public int getCount() {
		// With hideall set the list reports no rows, even though workreplys still holds data.
		return hideall ? 0 : workreplys.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Face type "5" maps to the warning row, "6" to the status-change row and "7" to the
		// task-set row; any other value, null included, gives a plain reply row.
		WorkReply reply = workreplys.get(position-0);
		if("5".equals(reply.getFace_type())){
			return VIEWTYPE_WARN_MORE;
		}else if("6".equals(reply.getFace_type())){
			return VIEWTYPE_CHANGE;
		}else if("7".equals(reply.getFace_type())){
			return VIEWTYPE_MULTIWORKS;
		}else{
			return VIEWTYPE_WORK_NORMAL;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewtype = getItemViewType(position);
		// Each row carries its type under R.id.type, set in newView; a recycled row of another
		// type is dropped and a new one inflated, because the holders differ per layout.
		if(convertView != null){
			int containtype = (Integer) convertView.getTag(R.id.type);
			if(containtype != viewtype){
				convertView = newView(viewtype);
			}
		}
		if (convertView == null) {
			log_w("getView new position="+position);
			convertView = newView(viewtype);
		} else {
			// convertView.getTag() and recodeplay_view.getTag() hold the WorkReply that setData
			// last stored, so reply ids decide whether a row is the one with active audio.
			if(viewtype == VIEWTYPE_WORK_NORMAL){
				WorkReply reply = workreplys.get(position-0);
				if(recodeplay_view != null){
					String play_tag = ((WorkReply)recodeplay_view.getTag()).getId();
					// Returning the playing row as-is keeps its player state and skips setData, so
					// scrolling it back into view does not reset playback.
					if(play_tag.equals(reply.getId())){
						log_w("get recodeplay_view newposition= "+ position);
						return recodeplay_view;//播放中是同一个view
					}else if(((WorkReply)convertView.getTag()).getId().equals(play_tag)){
						convertView = newView(viewtype);
						log_w("creat  newposition= "+ position);//重新分配 
					}
				}
			}
		}
		setData(convertView,position,viewtype);
		return convertView;
	}

	private void setData(View convertView, int newposition,int viewtype) {
		// VIEWTYPE_EMPTY rows have no holder, so they are the only type left untouched.
		if((VIEWTYPE_WORK_NORMAL == viewtype) || (VIEWTYPE_WARN_MORE == viewtype) || (VIEWTYPE_CHANGE == viewtype) || (VIEWTYPE_MULTIWORKS == viewtype)){
			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
			WorkReply reply = workreplys.get(newposition-0);
			holder.mreply = reply;
			String name = reply.getNickname();
			// The first note whose uid equals the reply's client id wins; without a match the
			// nickname stays.
			if(note_names != null && note_names.size() > 0){
				for(NoteName nn:note_names){
					if(nn.getuid().equals(reply.getClient_id())){
						name  = nn.getnote_name();
						break;
					}
				}
			}
			holder.owener_name.setText(name);//设置名字
			String send_time  = BaseUtil.TransTime(reply.getRegdate());
			holder.send_time.setText(send_time);//发表时间
			String avator_url = reply.getAvatar();//头像url
			// With no avatar URL a coloured circle stands in, and its text comes from the raw
			// nickname, not the note name.
			if(isNull(avator_url)){
				//设置占位头像
				holder.avator.setVisibility(View.INVISIBLE);
				holder.color_avatar.setVisibility(View.VISIBLE);
				String original_text = reply.getUsercode();
				// The colour comes from the last character of the usercode: "10237" gives 7 and
				// bg_oval_7. A non-digit last character throws NumberFormatException, and an empty
				// usercode makes substring throw.
				int code = Integer.parseInt(original_text.substring(original_text.length()-1));
				switch (code) {
				case 0:
					holder.color_img.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1:
					holder.color_img.setImageResource(R.drawable.bg_oval_1);
					break;
				case 2:
					holder.color_img.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3:
					holder.color_img.setImageResource(R.drawable.bg_oval_3);
					break;
				case 4:
					holder.color_img.setImageResource(R.drawable.bg_oval_4);
					break;
				case 5:
					holder.color_img.setImageResource(R.drawable.bg_oval_5);
					break;
				case 6:
					holder.color_img.setImageResource(R.drawable.bg_oval_6);
					break;
				case 7:
					holder.color_img.setImageResource(R.drawable.bg_oval_7);
					break;
				case 8:
					holder.color_img.setImageResource(R.drawable.bg_oval_8);
					break;
				case 9:
					holder.color_img.setImageResource(R.drawable.bg_oval_9);
					break;
				default:
					break;
				}
				String name_last = reply.getNickname();
				int nik_length = name_last.length();
				// Only the last two characters are shown: "abcd" becomes "cd", and names of one or
				// two characters show whole.
				String show_name = nik_length > 2?name_last.substring(nik_length - 2):name_last;
				holder.avatar_name.setText(show_name);
				
				//end   占位头像
			}else{
				ImageLoader.getInstance().displayImage(avator_url,holder.avator,options,null);
				holder.avator.setVisibility(View.VISIBLE);
				holder.color_avatar.setVisibility(View.GONE);
			}
			String face_type = reply.getFace_type();
			// text_type is raised by each kind of content present; a later kind overwrites an
			// earlier one, and only a value of 0 lets the location block show.
			int text_type = 0;     //0为无内容 1为文本 2为大图 3为录音 
			if(holder.reply_loc != null){
				holder.reply_loc.setVisibility(View.GONE);
			}
			String content = reply.getContent();
			if(isNull(content)){
				holder.content_txt.setVisibility(View.GONE);//没有内容隐藏
			}else{
				// For a warning row the content is a day count placed between fixed text; the span
				// starts at the end of str1 and is exactly as long as the content, so only the
				// number turns red.
				if("5".equals(face_type)){
					holder.content_txt.setVisibility(View.VISIBLE);
					String str1 = "执行人"+ do_nickname +"已累计";
					String str2 = reply.getContent()+"天没有写工作日志了~";
					int start = str1.length();
					int lenght2 = reply.getContent().length();
					SpannableString span = new SpannableString(str1+str2);
					span.setSpan(new ForegroundColorSpan(0xFFFF7B7B), start, start+lenght2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content_txt.setText(span);
				}else if("6".equals(face_type)){
					holder.content_txt.setVisibility(View.VISIBLE);
					int len = reply.getContent().length();
					SpannableString span = new SpannableString(reply.getContent());
					span.setSpan(new ForegroundColorSpan(0xFF1CB49D), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new UnderlineSpan(), 0, len,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content_txt.setText(span);
					holder.content_txt.setTag(reply.getWork_id());
					holder.content_txt.setOnClickListener(changelistlistener);
				}else if("7".equals(face_type)){
					holder.content_txt.setVisibility(View.VISIBLE);
					String workname = reply.getContent();
					workcontent = workname;
					holder.content_txt.setText("");
					SpannableString span = new SpannableString("点击查看任务集");
					span.setSpan(new ForegroundColorSpan(0xFF1CB49D), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new UnderlineSpan(), 0, 7,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content_txt.append(span);
					holder.content_txt.setOnClickListener(multilistlistener);
					holder.bottom_line.setVisibility(View.INVISIBLE);
				}else{
					holder.content_txt.setVisibility(View.VISIBLE);
					holder.content_txt.setText(reply.getContent());
				}
				text_type = 1;
			}
			// Image, audio, spacers and sizing apply only to plain reply rows; the other layouts
			// are filled with name, time, avatar and text only.
			if(VIEWTYPE_WORK_NORMAL == viewtype ){
				holder.top_view.setVisibility(newposition == First_item_index ? View.VISIBLE :View.GONE);
				holder.bottom_view.setVisibility(newposition == getCount()-1?View.VISIBLE :View.GONE);
				String imgurlbig = reply.getImgurlbig();
				// Clearing the img_url tag and bitmap stops a recycled row from keeping the
				// previous reply's image.
				if(isNull(imgurlbig)){
					holder.image_frame.setVisibility(View.GONE);
					holder.viewbigimg.setVisibility(View.GONE);
					holder.viewbigimg.setTag(R.id.img_url,null);
					holder.viewbigimg.setImageBitmap(null);
				}else{
					text_type = 2;
					int image_w = reply.getimage_w();
					int image_h = reply.getimage_h();
					int weight = 1;
					int height_layout = 1;
					// Sizing scales the longer side to img_max and the other side in proportion,
					// multiplying before the integer divide. With img_max 644, 800x600 gives fix_h
					// 600*644/800 = 483, weight 692 and height 513; 600x800 gives fix_w 483,
					// weight 531 and height 674. A missing dimension falls back to weight 692 and
					// height default_img_h.
					if(image_w == 0 || image_h == 0){
						weight = img_max + pading_w;
						height_layout = default_img_h;
					}else{
						if(image_w >= image_h){
							int fix_h = image_h * img_max / image_w;
							weight = img_max + pading_w;
							height_layout = fix_h + pading_h;
						}else{
							int fix_w = image_w * img_max / image_h;
							weight = fix_w + pading_w;
							height_layout = img_max + pading_h;
						}
					}
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image_frame.getLayoutParams();
					// The computed width goes into the layout weight, not the width, of
					// image_frame inside its LinearLayout parent.
					params.weight = weight;
					params.height = height_layout;
					holder.image_frame.setLayoutParams(params);
				
					holder.image_frame.setVisibility(View.VISIBLE);
					holder.viewbigimg.setVisibility(View.VISIBLE);
					holder.viewbigimg.setTag(R.id.img_url,reply.getImgurl());
					// The row loads getImgurl, while a click passes both URLs to the activity's
					// viewer.
					ImageLoader.getInstance().displayImage(reply.getImgurl(), holder.viewbigimg,options2,null);
					holder.viewbigimg.setTag(R.id.TAG,reply);
					holder.viewbigimg.setOnClickListener(imgclicklistener);
				}
				String audiourl = reply.getAudiourl();
				if(isNull(audiourl)){
					holder.recodeplayrel.setVisibility(View.GONE);
				}else{
					holder.recodeplayrel.setVisibility(View.VISIBLE);
					// The player is reset to the waiting state with the duration label on every
					// bind. Its tags hold the holder and the row view, which recodeimgListener
					// uses to find and track the row.
					text_type = 3;
					holder.recodeplayview.initview(reply.getDuration()+"''");
					holder.recodeplayview.setstate(RecodePlayView2.STATE_WAIT);
					holder.recodeplayview.setOnClickListener(recodeimgListener);
					holder.recodeplayview.setTag(holder);
					holder.recodeplayview.setTag(R.id.TAG,convertView);
				}
			}
			if(text_type ==0){
				String district_name = reply.getDistrict_name();
				String lat_str =reply.getLat();
				// Location is hidden when the district or latitude is empty or the latitude starts
				// with "0", such as "0.0".
				if(isNull(district_name) || isNull(lat_str)  || lat_str.startsWith("0")){
					holder.location_layout.setVisibility(View.GONE);
				}else{
					holder.tv_location.setText(district_name);
					holder.location_layout.setVisibility(View.VISIBLE);
					// The static map URL puts longitude before latitude in the marker parameter.
					String httpurl = "http://restapi.amap.com/v3/staticmap?zoom=13&size=480*150&markers=-1,http://app.example/images/pin.png,0:"
							+reply.getLng() +","+reply.getLat()+"&key=YOUR_AMAP_KEY";
					ImageLoader.getInstance().displayImage(httpurl,holder. location_img, options3,null);
					holder.location_layout.setTag(reply);
					holder.location_layout.setOnClickListener(locclicklistener);
				}
			} else {
				// location_layout can be null for layouts that lack it, hence the check.
				if(holder.location_layout != null){
					holder.location_layout.setVisibility(View.GONE);
				}
			}
			if(VIEWTYPE_WARN_MORE == viewtype){
				holder.view_allrecode.setOnClickListener(warnclicklistener);
			}
			
			// The reply is stored under R.id.TAG for topclicklistener and as the row's plain tag
			// for getView's reply-id comparisons.
			holder.userinfolay.setOnClickListener(topclicklistener);
			holder.userinfolay.setTag(R.id.TAG, reply);//点击头像名字打开个人详情--所有数据bean类
			convertView.setTag(reply);//保存该工作项对象
		}
	}
	private View newView(int viewtype) {
		View v = null;
		// Views are inflated with no parent, so the holder is created once per row and found later
		// under R.id.TAG.
		switch (viewtype) {
		case VIEWTYPE_WORK_NORMAL:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_replyinfo3, null);
			ViewHolder holder = new ViewHolder();
			findView(holder,v);
			v.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_WARN_MORE:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_replywarn, null);
			holder = new ViewHolder();
			findView(holder,v);
			v.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_EMPTY:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_reply_empty, null);
			break;
		case VIEWTYPE_CHANGE:
		// Status-change and task-set rows share one layout but keep separate type ids, so getView
		// never reuses one for the other.
		case VIEWTYPE_MULTIWORKS:
			v = LayoutInflater.from(mContext).inflate(R.layout.listitem_replyinfo_change, null);
			holder = new ViewHolder();
			findView(holder,v);
			v.setTag(R.id.TAG, holder);
		default:
			break;
		}
		// Every row records its type here, which getView reads before reuse.
		v.setTag(R.id.type, viewtype);
		return v;
	}

	private void findView(ViewHolder holder, View convertView) {
		// findViewById returns null for ids a layout lacks, so holder fields vary by row type and
		// setData null-checks reply_loc and location_layout.
		holder.avator = (ImageView) convertView.findViewById(R.id.avator);
		holder.owener_name = (TextView) convertView.findViewById(R.id.owener_name);
		holder.send_time = (TextView) convertView.findViewById(R.id.send_time);
		holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
		holder.reply_loc = (TextView) convertView.findViewById(R.id.reply_loc);
		
		holder.image_frame = (FrameLayout) convertView.findViewById(R.id.image_frame);
		holder.viewbigimg = (ImageView) convertView.findViewById(R.id.viewbigimg);
		
		holder.recodeplayrel = (RelativeLayout) convertView.findViewById(R.id.recodeplayrel);
		holder.recodeplayview = (RecodePlayView2) convertView.findViewById(R.id.recodeplayview);
		
		holder.userinfolay = (RelativeLayout) convertView.findViewById(R.id.userinfolay);
		holder.linearview = (LinearLayout) convertView.findViewById(R.id.linearview);
		holder.view_allrecode = (Button) convertView.findViewById(R.id.view_allrecode);
		holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
		holder.color_avatar = convertView.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView)convertView.findViewById(R.id.color_img);
		holder.avatar_name = (TextView)convertView.findViewById(R.id.avatar_name);
		holder.location_img = (ImageView) convertView.findViewById(R.id.tv_location_image);
		holder.location_layout = (FrameLayout) convertView.findViewById(R.id.tv_location_layout);
		holder.top_view = convertView.findViewById(R.id.top_view);
		holder.bottom_view = convertView.findViewById(R.id.bottom_view);
		holder.bottom_line = convertView.findViewById(R.id.bottom_line_1);
		
		holder.mreply = null;
		
	}
	
	/*---图片 点击*/
	private OnClickListener imgclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped view's tag is the reply bound in setData; the viewer opens at index 0 of
			// a single-entry list built from this view and both image URLs.
			WorkReply reply = (WorkReply) v.getTag(R.id.TAG);
			ArrayList imageinfolist = new ArrayList();
			ImageView ani_img_view = (ImageView) v;
			imageinfolist.add(mactivity.getImageInfos(ani_img_view,reply.getImgurlbig(),reply.getImgurl()));
			mactivity.startToShowPicAnimationActivity(0, imageinfolist);
		}
	}; 
	
	/*---头部 和用户头像信息 点击*/
	private OnClickListener topclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			WorkReply reply = (WorkReply) v.getTag(R.id.TAG);
			// A client id of "1" opens no profile; any other author opens HomePageActivity with
			// avatar, nickname, id and usercode.
			if("1".equals(reply.getClient_id())){
				return;
			}
			Intent intent = new Intent(mactivity,HomePageActivity.class);
			intent.putExtra("useravatorstr",reply.getAvatar());
			intent.putExtra("usernamestr",reply.getNickname());
			intent.putExtra("useridstr",reply.getClient_id());
			intent.putExtra("usercode",reply.getUsercode());
			mactivity.startActivity(intent);
		}
	};
	/*---警告列表  点击 */
	private OnClickListener warnclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//显示警告列表
			mactivity.getwarnlist();
		}
	};
	/*---地理位置  点击 */
	private OnClickListener locclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			WorkReply reply = (WorkReply) v.getTag();
			if(reply != null){
				// Latitude and longitude are parsed from strings; if either fails to parse, the
				// exception is swallowed and no screen opens.
				try {
					Intent intent = new Intent(mactivity, LocationActivity.class);
					double lat  = Double.parseDouble(reply.getLat());
					double lot  = Double.parseDouble(reply.getLng());
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lot);
					intent.putExtra("location", reply.getDistrict_name());
					intent.putExtra("getloc", false);
					mactivity.startActivity(intent);
				} catch (NumberFormatException e) {
				}
			}
		}
	};
	//任务状态改变布局点击
	private OnClickListener changelistlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String work_id = (String) v.getTag();
			// The tag is the work id stored when a status-change row was bound; an empty id does
			// nothing.
			if(!isNull(work_id)){
				Intent intent = new Intent(mactivity,WorkChangeActivity.class);
				intent.putExtra("work_id", work_id);
				mactivity.startActivity(intent);
			}
		}
	};
	
	//任务集布局点击~
	private OnClickListener multilistlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the task set only when multi_task_id is set and not "0"; the title sent is
			// whatever workcontent last held.
			if(!isNull(multi_task_id) && !"0".equals(multi_task_id)){
				Intent intent = new Intent(mactivity,MultiworkListActivity2.class);
				intent.putExtra("multi_work_id", multi_task_id);
				intent.putExtra("workcontent", workcontent);
				intent.putExtra("from_message_list", true);
				mactivity.startActivity(intent);
			}
		}
	};
	/*---正在播放录音的列表项*/
	private View recodeplay_view;
	//---录音播放完成
	private OnCompletePlayListener recodecompltelisener = new OnCompletePlayListener() {
		@Override
		public void onComplete() {
			// Clearing the field on completion lets the next tap on that row start a new request
			// instead of toggling.
			recodeplay_view = null;
		}
	};
	//--录音 按钮 点击
	private OnClickListener recodeimgListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on the tracked row toggles it: while waiting it is ignored, while playing it
			// stops and releases the row, and when stopped it resumes.
			if(recodeplay_view != null && recodeplay_view == (View)v.getTag(R.id.TAG)){
				ViewHolder holder = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
				int  state = holder.recodeplayview.getstate();
				if(state == RecodePlayView2.STATE_WAIT){
					log_w("state == RecodePlayView2.STATE_WAIT");
					return;
				}else if(state == RecodePlayView2.STATE_PLAY){
					log_w("state == RecodePlayView2.STATE_PLAY");
					holder.recodeplayview.stopplay();
					recodeplay_view = null;
					return;
				}else if(state == RecodePlayView2.STATE_PLAY_STOP){
					log_w("state == RecodePlayView2.STATE_PLAY_STOP");
					holder.recodeplayview.startplay();
					return;
				}
			}
			// Any other row's playback is stopped first, so at most one row plays at a time.
			if(recodeplay_view != null){
				ViewHolder holder = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
				holder.recodeplayview.stopplay();
			}
			ViewHolder holder = (ViewHolder) v.getTag();
			recodeplay_view = (View) v.getTag(R.id.TAG);
			holder.recodeplayview.setstate(RecodePlayView2.STATE_WAIT);
			// The row is tracked and set to waiting before the activity is handed the reply, and
			// recode_play later plays into whichever row is tracked then.
			mactivity.recode_down(holder.mreply);
			return;
		}
	};
	

	/**
	 * Requires recodeplay_view to be set by recodeimgListener beforehand; it plays the given local
	 * path in that row and registers the completion listener that clears the field.
	 */
	public void recode_play(String recode_path){
		ViewHolder holder = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
		holder.recodeplayrel.setVisibility(View.VISIBLE);
		holder.recodeplayview.setpath(recode_path);
		holder.recodeplayview.startplay();
		holder.recodeplayview.setcompltelisener(recodecompltelisener);
	}
	
	
	/**
	 * Safe to call when nothing is tracked; it stops playback of the tracked row through the
	 * player's pause-stop call.
	 */
	public void onpause_recode_stop(){
		if(recodeplay_view == null){
			return;
		}
		ViewHolder holder = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
		if(holder == null){
			return;
		}
		holder.recodeplayview.onpause_stop();
	}
	public void showwarndialog(ArrayList<Warning> warnings) {
		new WarnsDialog(mactivity,warnings).show();
	}
	/**
	 * Caches one row's child views and the reply last bound to it; fields stay null where a layout
	 * lacks the view.
	 */
	private static class ViewHolder{
		ImageView avator;
		
		TextView owener_name; 
		TextView send_time;
		TextView content_txt;
		TextView reply_loc; //地址
		
		FrameLayout image_frame;
		ImageView viewbigimg;
		
		RelativeLayout recodeplayrel;
		RecodePlayView2 recodeplayview;
		
		RelativeLayout userinfolay;
		LinearLayout linearview;
		
		Button view_allrecode;
		
		boolean mavatorloaded;
		boolean mbigimgloaded;
		View bottom_view;
		View top_view;
		View bottom_line;
		
		TextView tv_location;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		ImageView location_img;
		FrameLayout location_layout;
		
		/**
		 * setData sets this to the bound reply, and recodeimgListener passes it to the activity to
		 * fetch audio.
		 */
		WorkReply mreply;
	}
	public void setFromMessageList(boolean from_message_list) {
		this.from_message_list = from_message_list;
	}
}
