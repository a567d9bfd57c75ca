/*
 * Fills a fixed seven-cell grid with user avatars, an add cell and blank filler cells, laid out in
 * reverse so grid position 0 shows logical slot 6. Each getView call maps the position through
 * trans_position, picks one of three view types from the user count and the manager flag, inflates
 * a layout for that type when no view is recycled, then binds data in setData. When there are more
 * users than fit, only the last six are shown. Users must be set non-null before the grid asks for
 * views, and note names, if set, replace nicknames for individual users.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;

public class CcGridViewAdapter extends XtomAdapter{
	DisplayImageOptions options_oval;
	
	private boolean delimg;
	/**
	 * Number of grid cells; the constructor fixes it at 7, so slots run 0 to 6, and slot 6 is held
	 * for the add cell once users fill six or more.
	 */
	private int count=0;
	
	/**
	 * When true the grid offers an add cell; otherwise that slot and every slot past the users is
	 * blank.
	 */
	private boolean bmanager;
	private List<SimpleUser> users;
	private ArrayList<NoteName> note_names;
	
	private Context mContext;  
	private LayoutInflater mInflater;
	
	private OnClickListener imglistener;
	private OnClickListener deluserlistener;
	
	private OnClickListener addlistener;
	private OnClickListener dellistener;
	private OnClickListener emptylistener;
	
	private final static int VIEWTYPE_NORAML=0;
	private final static int VIEWTYPE_EMPTY=1;
	private final static int VIEWTYPE_ADD=2;
	
	public CcGridViewAdapter(Context mContext,List<SimpleUser> users,boolean bmanager) {
		super();
		this.mContext = mContext;
		this.users=users;
		this.bmanager=bmanager;
		
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Base avatar options: corners rounded by 6, RGB_565 for two bytes per pixel instead of
		// four, and disk caching only; loadImageOval clones these and swaps in its own
		// placeholder.
		options_oval = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(6))
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.build();
		count=7;
	}
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names=note_names;
	}
	public void setUsers(List<SimpleUser> users){
		this.users=users;
	}
	public void setDelimg(boolean delimg){
		this.delimg=delimg;
	}
	public void setImgListener(OnClickListener imglistener) {
		this.imglistener = imglistener;
	}
	public void setDelUserListener(OnClickListener deluserlistener) {
		this.deluserlistener = deluserlistener;
	}
	public void setAddListener(OnClickListener addlistener) {
		this.addlistener = addlistener;
	}
	public void setDelListener(OnClickListener dellistener) {
		this.dellistener = dellistener;
	}
	public void setEmptyListener(OnClickListener emptylistener) {
		this.emptylistener = emptylistener;
	}
	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the three VIEWTYPE constants, which run 0 to 2 as adapter view types require.
		return 3;
	}
	@Override
	public int getItemViewType(int position){
		return getItemViewType_My(trans_position(position));
	}
	/**
	 * Takes a logical slot, not a grid position. With 2 users and bmanager set, slots 0 and 1 are
	 * users, slot 2 is add and slots 3 to 6 are empty; with 8 users, slots 0 to 5 are users and
	 * slot 6 is add. Without bmanager the add slot is empty instead.
	 */
	private int getItemViewType_My(int position){
		int usersize=users.size();
		int countm1=count-1;
		if(bmanager){
			// Once there are six or more users, the last slot is the add cell, because user slots
			// stop at 5.
			if(position==countm1&&usersize>=countm1){
				return VIEWTYPE_ADD;
			}else{
				if(position>usersize){//占位
					return VIEWTYPE_EMPTY;
				}else if(position==usersize){//新增
					return VIEWTYPE_ADD;
				}else{
					return VIEWTYPE_NORAML;
				}
			}
		}else{
			if(position==countm1&&usersize>=countm1){
				return VIEWTYPE_EMPTY;
			}else{
				if(position>=usersize){//占位
					return VIEWTYPE_EMPTY;
				}else{
					return VIEWTYPE_NORAML;
				}
			}
		}
	}
	/**
	 * Reverses the order: with count 7, grid position 0 becomes slot 6 and position 6 becomes slot
	 * 0.
	 */
	private int trans_position(int position){
		int newpos=count-1-position;
		return newpos;
	}
	@Override
	public View getView(int position, View view, ViewGroup group) {
		int newpos=trans_position(position);
		log_w("getView  position="+position+", newpos="+newpos);
		int itemViewType=getItemViewType_My(newpos);
		// A recycled view already has this type, because getItemViewType reports the type for each
		// position, so only fresh views are inflated.
		if(view==null){
			view=get(itemViewType);
		}
		SimpleUser user=null;
		int countm1=count-1;
		if(itemViewType==VIEWTYPE_NORAML){
			int usersize=users.size();
			// Up to six users map slot to index directly; beyond that the last six are shown, e.g.
			// with 10 users slot 0 reads index 4 and slot 5 reads index 9.
			if(usersize<=countm1){
				user=users.get(newpos);
			}else{
				user=users.get(usersize+newpos-countm1);
			}
		}
		setData(newpos,itemViewType, view, user);
		return view;
	}
	private View get(int viewype){
		View view=null;
		switch (viewype) {
		case VIEWTYPE_NORAML:
			view = mInflater.inflate(R.layout.listitem_gallery_exe, null);
			ViewHolder holder=new ViewHolder();
			holder.mImage = view.findViewById(R.id.avator);
			holder.name=view.findViewById(R.id.name);
			holder.avatar_name=view.findViewById(R.id.avatar_name);
			// The holder is kept under a keyed tag so setData can reuse the child views without
			// looking them up again.
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_EMPTY:
			view = mInflater.inflate(R.layout.listitem_gallery_exeempty, null);
			break;
		case VIEWTYPE_ADD:
			view = mInflater.inflate(R.layout.listitem_gallery_exeadd, null);
			ImageView mImage = view.findViewById(R.id.imageview);
			// The add listener is attached only when the cell is inflated.
			mImage.setOnClickListener(addlistener);
			break;

		default:
			break;
		}
		return view;
	}
	private void setData(final int position,int itemViewType,final View view,final SimpleUser user){
		switch (itemViewType) {
		case VIEWTYPE_ADD:
			// INVISIBLE rather than GONE keeps the cell's space in the grid while delimg is set.
			if(delimg){
				view.setVisibility(View.INVISIBLE);
			}else{
				view.setVisibility(View.VISIBLE);
			}
			break;
		case VIEWTYPE_NORAML:
			ViewHolder holder_tag=(ViewHolder)view.getTag(R.id.TAG);
			// Groups and work groups load their avatar with the team placeholder and keep the
			// plain nickname, with no note-name lookup.
			if(user.getisgroup()||user.getworkgroup_id()>0){
				loadImageOval(user.getAvatar(), holder_tag.mImage, R.drawable.team_image);
				holder_tag.name.setText(user.getNickname());
				holder_tag.avatar_name.setVisibility(View.GONE);
			}else{
				if(!isNull(user.getAvatar())){
					loadImageOval(user.getAvatar(), holder_tag.mImage, R.drawable.headtest);
					holder_tag.avatar_name.setVisibility(View.GONE);
				}else{
					// Without an avatar URL, a coloured disc is picked from the last character of
					// usercode, falling back to mobile and then client id. That character must be
					// a digit for parseInt; 0 to 9 select bg_oval_0 to bg_oval_9, so a code ending
					// in 7 gets bg_oval_7.
					String usercode=user.getusercode();
					if(isNull(usercode)){
						usercode=user.getmobile();
					}
					if(isNull(usercode)){
						usercode=user.getClient_id();
					}
					int userhashcode=Integer.parseInt(usercode.substring(usercode.length()-1));
			        switch (userhashcode) {
			        case 0:
			            holder_tag.mImage.setImageResource(R.drawable.bg_oval_0);
			            break;
			        case 1:
			        	holder_tag.mImage.setImageResource(R.drawable.bg_oval_1);
			            break;
			        case 2:
			        	holder_tag.mImage.setImageResource(R.drawable.bg_oval_2);
			            break;
			        case 3:
			        	holder_tag.mImage.setImageResource(R.drawable.bg_oval_3);
			            break;
			        case 4:
			        	holder_tag.mImage.setImageResource(R.drawable.bg_oval_4);
			            break;
			        case 5:
			        	holder_tag.mImage.setImageResource(R.drawable.bg_oval_5);
			            break;
			        case 6:
			        	holder_tag.mImage.setImageResource(R.drawable.bg_oval_6);
			            break;
			        case 7:
			        	holder_tag.mImage.setImageResource(R.drawable.bg_oval_7);
			            break;
			        case 8:
			        	holder_tag.mImage.setImageResource(R.drawable.bg_oval_8);
			            break;
			        case 9:
			        	holder_tag.mImage.setImageResource(R.drawable.bg_oval_9);
			            break;
			        }
			        // The disc shows at most the last two characters of the nickname, e.g. a
			        // four-character name shows its final two.
			        String name=user.getNickname();
			        int namelen=name.length();
			        if(namelen>2){
			        	name=name.substring(namelen-2);
			        }
			        holder_tag.avatar_name.setText(name);
			        holder_tag.avatar_name.setVisibility(View.VISIBLE);
				}
				String showname=user.getNickname();
				// A note name whose uid equals the user's client id replaces the nickname; the
				// first match wins.
				if(note_names!=null&&note_names.size()>0){
					for(NoteName note_name:note_names){
						if(note_name.getuid().equals(user.getClient_id())){
							showname=note_name.getnote_name();
							break;
						}
					}
				}
				holder_tag.name.setText(showname);
			}
			break;
		default:
			break;
		}

	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds per-call options from options_oval so that loading, failure and empty-URI states all
	 * show resId, then passes display to the shared ImageLoader.
	 */
	private void loadImageOval(String uri,ImageView imageView,int resId){
		DisplayImageOptions options=new DisplayImageOptions.Builder().cloneFrom(options_oval)
		.showImageOnLoading(resId)
		.showImageOnFail(resId)
		.showImageForEmptyUri(resId)
		.build();
		ImageLoader.getInstance().displayImage(uri,imageView,options,null);
	}
	
	private static class ViewHolder{
        private ImageView mImage;
        private TextView name;
        private TextView avatar_name;
    }

}
