package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

/**
 * Conversation list rows: name, avatar, unread count and a digest of the latest message. Group and
 * private chats take their name and avatar from different sources.
 */
public class ChatAllHistoryAdapter extends XtomAdapter {
	private List<Conversation> conversationList;	
	private ArrayList<Group> groupList;
	private ArrayList<NoteName> note_names;
	private ArrayList<GongGao> ggs;
	private OneUser kefuUser;
	DisplayImageOptions options,options2;
	private Drawable ggdrawable;
	
	private int maxwidth=0;
	private float density=0;
	
	private String myuid="";
	
	public ChatAllHistoryAdapter(Context context,List<Conversation> conversationList,ArrayList<Group> groupList){
		super(context);
		this.conversationList=conversationList;
		this.groupList=groupList;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
		// Same as options except for team_image; used for group avatars, while options is used for
		// people.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.team_image)
		.showImageForEmptyUri(R.drawable.team_image)
		.showImageOnFail(R.drawable.team_image)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
		
		ggdrawable=context.getResources().getDrawable(R.drawable.new_gg);
		
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        density = metric.density;
        // Screen width minus 155dp, used as the name's maximum width. At 1080 pixels and density
        // 3: 1080 - 155*3 = 615 pixels.
        maxwidth = metric.widthPixels-(int) (155 * density);
	}
	public void setkefuUser(OneUser kefuUser){
		this.kefuUser=kefuUser;
	}
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names=note_names;
	}
	public void setggs(ArrayList<GongGao> ggs){
		this.ggs=ggs;
	}
	@Override
	public int getCount() {
		return conversationList==null?0:conversationList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
    public int getViewTypeCount() {
    	return 2;
    }

	@Override
	public int getItemViewType(int position) {
		// The last row has its own layout; getViewTypeCount must stay at 2 to match.
		if(position==conversationList.size()-1){
			return VIEWTYPE1;
		}else{
			return VIEWTYPE0;
		}
	}
	private static final int VIEWTYPE0=0;
	private static final int VIEWTYPE1=1;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewtype=getItemViewType(position);
		if(convertView==null){
			convertView=get(viewtype);
		}
		TextHolder tag=(TextHolder)convertView.getTag(R.id.TAG);
		// Only the first row shows topview. It is set both ways because views are recycled.
		if(position==0){
			tag.topview.setVisibility(View.VISIBLE);
		}else{
			tag.topview.setVisibility(View.GONE);
		}
		Conversation msg=conversationList.get(position);
		String groupid = msg.getTargetId();
		MessageContent content=msg.getLatestMessage();
		String extra = "";
		// Only these four types carry extra JSON. For any other type, extra stays empty and
		// jsonobj stays null.
		if(content instanceof TextMessage) {
			TextMessage textmsg = (TextMessage) content;
			extra = textmsg.getExtra();
		}else if(content instanceof VoiceMessage){
			VoiceMessage textmsg = (VoiceMessage) content;
			extra = textmsg.getExtra();
		}else if(content instanceof ImageMessage){
			ImageMessage textmsg = (ImageMessage) content;
			extra = textmsg.getExtra();
		}else if(content instanceof LocationMessage){
			LocationMessage textmsg = (LocationMessage) content;
			extra = textmsg.getExtra();
		}
		JSONObject jsonobj=null;
		try{
			if(!isNull(extra)){
				jsonobj=new JSONObject(extra);
			}
		}catch(Exception e){}
		boolean isGroup=msg.getConversationType()==Conversation.ConversationType.GROUP;
		if(isGroup){
			// For groups, the id comes from the extra JSON, not the conversation's target id.
			groupid = BaseUtil.jsonget_str(jsonobj,"groupid");
			String groupname=null,group_avatar=null;
			if(!isNull(groupid)){
				if(this.groupList!=null&&this.groupList.size()>0){
					for(Group group:this.groupList){
						if(group.getGroup_id().equals(groupid)){
							groupname=group.getNickname();
							group_avatar=group.getgroup_avatar();
							break;
						}
					}
				}
			}
			// Name and avatar from groupList win. The JSON values fill only what groupList did not
			// supply.
			if(groupname==null){
				groupname = BaseUtil.jsonget_str(jsonobj,"groupname");
			}
			if(group_avatar==null){
				group_avatar = BaseUtil.jsonget_str(jsonobj,"groupavatar");
			}
            tag.name.setText(groupname);
			
			boolean showgg=false;
			if(ggs!=null&&ggs.size()>0){
				for(int i=ggs.size()-1;i>=0;i--){
					GongGao gg=ggs.get(i);
					if(gg.getworkgroup_id().equals(groupid)){
						if("0".equals(gg.getis_read())){
							showgg=true;
						}
						break;
					}
				}
			}
			tag.avatar.setVisibility(View.VISIBLE);
			tag.color_avatar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(group_avatar, tag.avatar, options2, null);
		}else{
			String ninkname=null;
			boolean getnote=false;
			if(note_names!=null&&note_names.size()>0){
				for(NoteName note_name:note_names){
					if(note_name.getuid().equals(groupid)){
						getnote=true;
						ninkname=note_name.getnote_name();
						tag.name.setText(ninkname);
						break;
					}
				}
			}
			UserInfo senderUserInfo=content.getUserInfo();
			String senderUserId="";
			if(senderUserInfo!=null)
				senderUserId=senderUserInfo.getUserId();
			else 
				senderUserId=msg.getSenderUserId();
			String head_photo = null;
			// When myuid matches the sender, the row shows the "to" avatar and name; otherwise it
			// shows the "from" ones. A note name found above is never overwritten here.
			if(myuid.equals(senderUserId)){
				head_photo = BaseUtil.jsonget_str(jsonobj,"toavatar");
				if(!getnote){
					ninkname=BaseUtil.jsonget_str(jsonobj,"toninkname");
					if(ninkname!=null)
						tag.name.setText(ninkname);
				}
			}else{
				head_photo = BaseUtil.jsonget_str(jsonobj,"fromavatar");
				if(!getnote){
					ninkname=BaseUtil.jsonget_str(jsonobj,"fromninkname");
					if(ninkname!=null)
						tag.name.setText(ninkname);
				}
			}
			// kefuUser's avatar and nickname override everything else for that conversation.
			if(kefuUser!=null&&groupid.equals(kefuUser.getUid())){
				head_photo=kefuUser.getAvatar();
				tag.name.setText(kefuUser.getNickname());
			}
			if(!isNull(head_photo)){
				tag.avatar.setVisibility(View.VISIBLE);
				tag.color_avatar.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(head_photo, tag.avatar, options, null);
			}else{
				int usergroupidlen=groupid.length();
				int userhashcode=-1;
				try{
					// The last character of the target id picks the background, e.g. an id ending
					// in 3 gets bg_oval_3; an empty id uses 1. A single character parses only when
					// it is a digit, so every value reaching the switch has a case.
					userhashcode=Integer.parseInt(usergroupidlen>0?groupid.substring(usergroupidlen-1):"1");
				}catch(NumberFormatException e){}
				// A non-digit ending leaves -1 and takes the image-loader branch below.
				if(userhashcode>=0){
					// INVISIBLE keeps the avatar's layout space while color_avatar is shown.
					tag.avatar.setVisibility(View.INVISIBLE);
					tag.color_avatar.setVisibility(View.VISIBLE);
			        switch (userhashcode) {
			        case 0:
			        	tag.color_img.setImageResource(R.drawable.bg_oval_0);
			            break;
			        case 1:
			        	tag.color_img.setImageResource(R.drawable.bg_oval_1);
			            break;
			        case 2:
			        	tag.color_img.setImageResource(R.drawable.bg_oval_2);
			            break;
			        case 3:
			        	tag.color_img.setImageResource(R.drawable.bg_oval_3);
			            break;
			        case 4:
			        	tag.color_img.setImageResource(R.drawable.bg_oval_4);
			            break;
			        case 5:
			        	tag.color_img.setImageResource(R.drawable.bg_oval_5);
			            break;
			        case 6:
			        	tag.color_img.setImageResource(R.drawable.bg_oval_6);
			            break;
			        case 7:
			        	tag.color_img.setImageResource(R.drawable.bg_oval_7);
			            break;
			        case 8:
			        	tag.color_img.setImageResource(R.drawable.bg_oval_8);
			            break;
			        case 9:
			        	tag.color_img.setImageResource(R.drawable.bg_oval_9);
			            break;
			        }
			        if(ninkname!=null&&ninkname.length()>0){
				    	int namelen=ninkname.length();
				    	if(namelen>2){
				    		ninkname=ninkname.substring(namelen-2);
				    	}
			    		tag.avatar_name.setText(ninkname);
			        }
				}else{
					ImageLoader.getInstance().displayImage(head_photo, tag.avatar, options, null);
					tag.avatar.setVisibility(View.VISIBLE);
					tag.color_avatar.setVisibility(View.GONE);
				}
			}
		}
		// 未读消息
		if(msg.getUnreadMessageCount()>0){// 显示与此用户的消息未读数
			tag.unreadLabel.setText(String.valueOf(msg.getUnreadMessageCount()));
			tag.unreadLabel.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the label's space when there is no unread count.
			tag.unreadLabel.setVisibility(View.INVISIBLE);
		}
		if(isGroup){
			String fromnickname = BaseUtil.jsonget_str(jsonobj,"fromninkname");
	        // Group digests are prefixed with the sender's nickname from the extra JSON.
	        tag.message.setText(fromnickname+":"+getMessageDigest(content, mContext),BufferType.SPANNABLE);
		}else{
			tag.message.setText(getMessageDigest(content, mContext),BufferType.SPANNABLE);
		}
		tag.name.setMaxWidth(maxwidth);
		tag.ggimg.setVisibility(View.GONE);
		
		// The plain tag holds the row's Conversation, and the holder sits under R.id.TAG, so the
		// two do not collide.
		convertView.setTag(msg);
		return convertView;
	}
	private View get(int viewtype){
		View view=null;
		TextHolder holder=null;
		switch (viewtype) {
		case VIEWTYPE0:
			view=LayoutInflater.from(mContext).inflate(R.layout.listitem_chathistory_center, null);
			holder=new TextHolder();
			findViewText(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE1:
			view=LayoutInflater.from(mContext).inflate(R.layout.listitem_chathistory_last, null);
			holder=new TextHolder();
			findViewText(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		default:
			break;
		}
		return view;
	}
	/**
	 * Any other message type gives an empty digest.
	 */
	private String getMessageDigest(MessageContent message,Context context) {
		if(message instanceof TextMessage){
			TextMessage textmsg=(TextMessage)message;
			return textmsg.getContent();
		}else if(message instanceof ImageMessage){
			return getStrng(context, R.string.picture);
		}else if(message instanceof VoiceMessage){
			return getStrng(context, R.string.voice);
		}else if(message instanceof LocationMessage){
			return "位置";
		}
		return "";
	}
	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	private static class TextHolder{
        TextView name;
        TextView unreadLabel;
        TextView message;
        TextView time;
        ImageView avatar;
        ImageView ggimg;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
        View topview;
    }
	private void findViewText(TextHolder holder,View view){
		holder.name = (TextView) view.findViewById(R.id.name);
        holder.unreadLabel = (TextView) view.findViewById(R.id.unread_msg_number);
        holder.message = (TextView) view.findViewById(R.id.message);
        holder.time = (TextView) view.findViewById(R.id.time);
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        holder.ggimg = (ImageView) view.findViewById(R.id.ggimg);
        holder.topview = view.findViewById(R.id.topview);
	}
}
