/*
 * Shows at most maxnum UidInfo members as grid cells, each with a rounded photo or a coloured
 * circle bearing the end of the nickname, plus a name label. getView builds a cell through get
 * only when none is recycled. get chooses the larger or the normal layout from bigger_avatar and
 * caches the child views in a ViewHolder tag. setData binds the user's public fields. The label
 * takes a NoteName override when one matches. Each cell carries its UidInfo under R.id.TAG and the
 * shared imglistener. The setters only swap fields, and bigger_avatar affects only cells inflated
 * after it is set.
 */
package org.lanvavo.dingwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.UidInfo;

import xtom.frame.XtomAdapter;

public class GroupmemGridAdapter4 extends XtomAdapter {
    private BaseActivity mActivity;
    private List<UidInfo> users;
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener imglistener;
	/**
	 * Display-name overrides matched against UidInfo.uid; null or empty leaves nicknames
	 * unchanged.
	 */
	private ArrayList<NoteName> note_names;
	/**
	 * Read only in get, so it must be set before the grid first asks for cells; cells already
	 * inflated keep their layout.
	 */
	private boolean bigger_avatar;
	/**
	 * Upper bound on visible cells, fixed at construction.
	 */
	private int maxnum;
    private static class ViewHolder {
        private ImageView mImage;
        private TextView name;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
    }

    public GroupmemGridAdapter4(Context context, List<UidInfo> users,int maxnum) {
        mContext = context;
        this.users = users;
        this.maxnum=maxnum;
        mActivity = (BaseActivity) context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setUsers(List<UidInfo> users){
    	this.users = users;
    }
    
    public void setImgListener(View.OnClickListener listener){
    	this.imglistener= listener;
    }
    
  	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}
  	
  	public void setbigger_avatar(boolean bigger_avatar){
		this.bigger_avatar = bigger_avatar;
	}

    @Override
    public int getCount() {
    	if(users == null) return 0;
        // Caps the cell count, e.g. 12 users with maxnum 8 show the first 8; a maxnum of 0 or less
        // would yield no cells, or a negative count.
        return users.size()>maxnum ? maxnum : users.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Nothing is exposed here; the bound UidInfo is read from the cell's R.id.TAG tag.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        if (convertView == null) {
            convertView = get(type);
        }
        // Binding runs on recycled cells too, replacing whatever the earlier row left.
        setData(position, type, convertView,users.get(position));

        return convertView;
    }

    @SuppressLint("InflateParams")
    private View get(int type) {
        View view = null;
        // listitem_gallery_team4 is used for the larger avatar and listitem_gallery_team3
        // otherwise; both must contain every id looked up below.
        if(bigger_avatar)
            view = mInflater.inflate(R.layout.listitem_gallery_team4, null);
        else
        	view = mInflater.inflate(R.layout.listitem_gallery_team3, null);
            
        ViewHolder mHolder = new ViewHolder();
        mHolder.mImage = (ImageView) view.findViewById(R.id.imageview);
        mHolder.name = (TextView) view.findViewById(R.id.name);
        mHolder.color_avatar=(View) view.findViewById(R.id.color_avatar);
        mHolder.color_img=(ImageView) view.findViewById(R.id.color_img);
        mHolder.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
        view.setTag(mHolder);
        return view;
    }

    @SuppressLint("NewApi") private void setData(int position, int type, View view,UidInfo user_info) {
        final ViewHolder mHolder = (ViewHolder) view.getTag();
        
        // A set avatar shows the rounded photo and hides the coloured placeholder.
        if (!isNull(user_info.avatar)){
        	mHolder.mImage.setVisibility(View.VISIBLE);
        	mHolder.color_avatar.setVisibility(View.GONE);
        	mActivity.loadImageround_all( user_info.avatar,R.drawable.headtest, mHolder.mImage);
        	}
        else{
        	// INVISIBLE keeps the photo's layout space while the placeholder is visible.
        	mHolder.mImage.setVisibility(View.INVISIBLE);
        	mHolder.color_avatar.setVisibility(View.VISIBLE);
            // uid is the only colour key here, so it must be non-empty and end in a digit, e.g.
            // uid 70315 gives 5 and bg_oval_5.
            String string_id=user_info.uid;
              int tmp_id_len=string_id.length();
              // the last digit of the uid picks the background colour
              int avatar_backcolor_index=Integer.parseInt(string_id.substring(tmp_id_len-1));
              switch(avatar_backcolor_index){
              case 0:
            	  mHolder.color_img.setImageResource(R.drawable.bg_oval_0);
            	  break;
              case 1:
            	  mHolder.color_img.setImageResource(R.drawable.bg_oval_1);
            	  break;
              case 2:
            	  mHolder.color_img.setImageResource(R.drawable.bg_oval_2);
            	  break;
              case 3:
            	  mHolder.color_img.setImageResource(R.drawable.bg_oval_3);
            	  break;
              case 4:
            	  mHolder.color_img.setImageResource(R.drawable.bg_oval_4);
            	  break;
              case 5:
            	  mHolder.color_img.setImageResource(R.drawable.bg_oval_5);
            	  break;
              case 6:
            	  mHolder.color_img.setImageResource(R.drawable.bg_oval_6);
            	  break;
              case 7:
            	  mHolder.color_img.setImageResource(R.drawable.bg_oval_7);
            	  break;
              case 8:
            	  mHolder.color_img.setImageResource(R.drawable.bg_oval_8);
            	  break;
              case 9:
            	  mHolder.color_img.setImageResource(R.drawable.bg_oval_9);
            	  break;
              }
              
              // nickname must be non-null here; more than two characters keep the last two, e.g.
              // abc shows bc.
              String nick_name=user_info.nickname;
              int tmp_nickname_len=nick_name.length();
              if(tmp_nickname_len >2)
            	  nick_name=nick_name.substring(tmp_nickname_len-2);
            	mHolder.avatar_name.setText(nick_name);
        }
        
        // A linear scan picks the first NoteName whose uid equals the user's, and the nickname is
        // used otherwise.
        String user_nickname=user_info.nickname;
        if(note_names != null){
    		if(note_names.size() > 0){
    			for(NoteName name : note_names){
    				if(name.getuid().equals(user_info.uid)){
    					user_nickname=name.getnote_name();
    					break;
    				}
    			}
    		}
    	}
        
        mHolder.name.setText(user_nickname);
        // The shared imglistener reads this tag to know which member was tapped.
        view.setTag(R.id.TAG, user_info);
        view.setOnClickListener(imglistener);
    }

 
}
