/*
 * Binds a list of SimpleUser members to RecyclerView rows, showing each member's display name,
 * role badges, a status or search hint line, and either a loaded avatar or a colored circle with
 * name characters. Tapping a row opens HomePageActivity, passing the user's profile fields as
 * extras along with the row index, the type given to the constructor, and the group id from
 * setgroupId. The setters only replace fields and do not notify the adapter, so the caller must
 * trigger a refresh for new data, search text or note names to appear.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;

public class CompanyMemberAdapter extends RecyclerView.Adapter<CompanyMemberAdapter.ViewHolder>{
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SimpleUser> userList;
	private final int LEADER_COM = 0x4;
	private final int LEADER_DEP = 0x2;
	private final int LEADER_CHILD = 0x1;
	/**
	 * Overwritten by the constructor, then forwarded to HomePageActivity as the "from" extra.
	 */
	int type = 2;
	private DisplayImageOptions options;
	private String searchStr = null;
	private ArrayList<NoteName> note_names;
	private View.OnClickListener homeclicklistener;
	private View.OnClickListener chatclicklistener;
	/**
	 * Sent as the "group_id" extra on row tap; stays null until setgroupId is called.
	 */
	String groupid;  
	/**
	 * Both click listeners are built once here and shared by every row; they read the user and
	 * index back from view tags instead of capturing a position.
	 */
	public CompanyMemberAdapter(Context context,ArrayList<SimpleUser> list,int type){
		homeclicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// These tags are set in setData_2 before the listener is attached, so a bound row
				// always carries them.
				SimpleUser user = (SimpleUser) view.getTag(R.id.TAG);
				// The index is the adapter position at bind time, not at click time.
				int index = Integer.valueOf((Integer)view.getTag(R.id.index));
				Intent intent = new Intent(mContext, HomePageActivity.class);
				intent.putExtra("useravatorstr", user.getAvatar());
				intent.putExtra("useravatar_large", user.getAvatar_large());
				intent.putExtra("usernamestr", user.getNickname());
				intent.putExtra("useridstr", user.getClient_id());
				intent.putExtra("usercode", user.getusercode());
				intent.putExtra("usermobile", user.getmobile());
				intent.putExtra("userjob",user.getjob());
				intent.putExtra("usercompany", user.getcompany());
				intent.putExtra("index",index);
				intent.putExtra("from", CompanyMemberAdapter.this.type);
				intent.putExtra("group_id", groupid);
				mContext.startActivity(intent);
			}
		};
		chatclicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final SimpleUser user = (SimpleUser) view.getTag(R.id.TAG);
				// Opens a one-to-one chat through the application helper, then records an
				// analytics event for the chat action.
				DingdingApplication.startPrivateChat(mContext, user.getClient_id(), user.getNickname());
				MobclickAgent.onEvent(mContext, "linkman_user_chat");
			}
		};
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.userList = list;
		this.type = type;

		// Each failure path shows the same placeholder head image; RGB_565 uses 2 bytes per pixel
		// instead of 4 for ARGB_8888, and images are cached in memory and on disk with corners
		// rounded by 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	public void setList(ArrayList<SimpleUser> list){
		this.userList = list;
	}

	public void setSearchStr(String str){
		searchStr = str;
	}
	public void setnote_names(ArrayList<NoteName> names){
		note_names = names;
	}
	public void setgroupId(String group_id){
		this.groupid = group_id;
	}
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(mInflater.inflate(R.layout.listitem_companymember, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Only reached for positions below getItemCount, which returns 0 for a null list, so no
		// row binds without a list.
		SimpleUser user = userList.get(position);
		setData_2(holder, user, position);
		holder.itemView.setTag(R.id.TAG, user);
	}

	@Override
	public int getItemCount() {
		return userList == null ? 0 : userList.size();
	}

	private void setData_2(ViewHolder holder, SimpleUser user, int position) {
		setDataText(holder, user,position);
		holder.itemView.setTag(R.id.index,position);
		holder.itemView.setTag(R.id.TAG, user);
		holder.itemView.setOnClickListener(homeclicklistener);
	}
	private void setDataText(ViewHolder holder, SimpleUser user, int position) {
		if(position == 0){
			holder.view_emp.setVisibility(View.GONE);
		}else{
			holder.view_emp.setVisibility(View.GONE);
		}
		// The last row shows the end image in place of the separator line.
		if(position == getItemCount()-1){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}
		final String uid = user.getClient_id();
		String nickName = user.getNickname();
		String nickName_tmp = user.getNickname();
		// A note name replaces the nickname; the first NoteName whose uid equals the client id
		// wins, found by a linear scan on every bind.
		if(note_names != null && note_names.size() > 0){
			for(NoteName name : note_names){
				if(name.getuid().equals(uid)){
					nickName_tmp = name.getnote_name();
					break;
				}
			}
		}
		holder.name.setText(nickName_tmp);

		// An admin_flag of 2 shows the creator badge; any other value hides it.
		if(user.getadmin_flag() == 2){
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
		}else{
			holder.guanli_img.setVisibility(View.GONE);
		}

		// Any positive leader_flag shows the leader badge; zero or less hides it.
		int leader_flag = user.getLeader_flag();
		holder.leader_img.setVisibility(View.VISIBLE);
		holder.sel_img.setVisibility(View.GONE);
		if(type == 1){
			if(leader_flag > 0){
				holder.leader_img.setImageResource(R.drawable.company_lead);
			}else{
				holder.leader_img.setVisibility(View.GONE);
			}
		}else{
			if(leader_flag > 0){
				holder.leader_img.setImageResource(R.drawable.company_lead);
			}else{
				holder.leader_img.setVisibility(View.GONE);
			}
		}
		String usercode = user.getusercode();
		int is_act = user.getis_activated();
		// The avatar view holds the avatar URL as its plain tag and the user under R.id.TAG.
		holder.avator.setTag(user.getAvatar());
		holder.avator.setTag(R.id.TAG, user);
		// True only when the user has a note nickname, the real nickname contains searchStr, and
		// the note nickname does not; e.g. a search matching the real name but not the note name
		// shows the real name in grey, so the user sees why the row matched.
		boolean search_flag = false;
		if(!isNull(user.getnote_nickname()) && BaseUtil.containsStr(user.getNickname(), searchStr)){
			if(!BaseUtil.containsStr(user.getnote_nickname(), searchStr))
				search_flag = true;
		}
		if(search_flag){
			holder.user_id.setText("(姓名: "+user.getNickname()+")");
			holder.user_id.setTextColor(0xff7d7d7d);
			holder.user_id.setVisibility(View.VISIBLE);
		}else{
			// Outside that search case, activated users (is_act > 0) hide the line; others get a
			// red notice that they have not yet downloaded and registered the app.
			if(is_act > 0){
				holder.user_id.setVisibility(View.GONE);
			}else{
				holder.user_id.setVisibility(View.VISIBLE);
				holder.user_id.setTextColor(0xfffc686a);
				holder.user_id.setText("该用户还未下载注册盯盯");
			}
		}
		if(!isNull(user.getAvatar())){
			ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator,options,null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else{//没有头像就显示姓名
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The color key falls back from usercode to mobile to client id; its last character,
			// parsed as a digit, picks one of ten oval backgrounds, so a key ending in 7 selects
			// bg_oval_7.
			String end_code = (usercode != null && !"".equals(usercode)) ? usercode : user.getmobile();
			if(isNull(end_code)) end_code = user.getClient_id();
			switch(Integer.parseInt(end_code.substring(end_code.length() - 1))){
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
			}
			// The circle shows the last two characters of the raw nickname, not the note name:
			// "ABCD" becomes "CD", and names of two or fewer characters are shown whole.
			int len = nickName.length();
			String str = "";
			if(len > 2)
				str = nickName.substring(len-2);
			else
				str = nickName;
			holder.avatar_name.setText(str);
		}
		// An auth_flag of exactly 1 shows the verified badge.
		if(user.getAuth_flag() == 1)
			holder.auth_img.setVisibility(View.VISIBLE);
		else
			holder.auth_img.setVisibility(View.GONE);
	}
	/**
	 * Treats null and the empty string alike.
	 */
	protected boolean isNull(String str){
		return str == null || "".equals(str) ? true : false;
	}

	/**
	 * Caches the child views of listitem_companymember once per inflated row, so binding does not
	 * repeat findViewById.
	 */
	class ViewHolder extends RecyclerView.ViewHolder{
		TextView name,user_id;
		ImageView avator;
		ImageView sel_img,lastimg;
		View view_emp;
		LinearLayout callandmsglay;
		ImageButton chat_btn,call_btn;
		View bottomview;
		View color_avatar,auth_img;
		TextView avatar_name;
		ImageView color_img;
		ImageView lineimg,leader_img,guanli_img;
		public ViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.list_member_name);
			user_id = (TextView) view.findViewById(R.id.list_member_id);
			avator = (ImageView) view.findViewById(R.id.list_member_img);
			call_btn = (ImageButton) view.findViewById(R.id.call_btn);
			sel_img = (ImageView) view.findViewById(R.id.sel_img);
			view_emp = view.findViewById(R.id.view_emp);
			callandmsglay = (LinearLayout) view.findViewById(R.id.callandmsglay);
			chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
			lineimg = (ImageView) view.findViewById(R.id.lineimg);
			lastimg = (ImageView) view.findViewById(R.id.lastimg);
			leader_img = (ImageView) view.findViewById(R.id.laeder_img);
			guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
			bottomview = view.findViewById(R.id.bottomview);
			color_avatar = view.findViewById(R.id.color_avatar);
			color_img = (ImageView) view.findViewById(R.id.color_img);
			avatar_name = (TextView) view.findViewById(R.id.avatar_name);
			auth_img = view.findViewById(R.id.auth_img);
		}
	}
	
}
