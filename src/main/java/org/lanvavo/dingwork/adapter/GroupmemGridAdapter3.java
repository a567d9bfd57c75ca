/*
 * Binds CallUser members into grid cells, each showing either an oval photo or a coloured circle
 * with the end of the nickname, plus a name label. getView inflates through get only when no
 * recycled cell is offered, and get caches the child views in a ViewHolder on the view's tag.
 * setData fills that holder. In both the colour choice and the note-name match, the user's uid is
 * the only key. Each cell carries its CallUser under R.id.TAG and the shared imglistener. The
 * setters only replace fields, so the grid must be refreshed afterwards.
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
import org.lanvavo.dingwork.entity.CallUser;
import org.lanvavo.dingwork.entity.NoteName;

import xtom.frame.XtomAdapter;

public class GroupmemGridAdapter3 extends XtomAdapter {
    private BaseActivity mActivity;
    private List<CallUser> users;
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener imglistener;
	/**
	 * Display-name overrides matched against each user's uid; null or empty keeps the nicknames.
	 */
	private ArrayList<NoteName> note_names;
	
    private static class ViewHolder {
        private ImageView mImage;
        private TextView name;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
    }

    public GroupmemGridAdapter3(Context context, List<CallUser> users) {
        mContext = context;
        this.users = users;
        mActivity = (BaseActivity) context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setUsers(List<CallUser> users){
    	this.users = users;
    }
    
    public void setImgListener(View.OnClickListener listener){
    	this.imglistener= listener;
    }
    
  	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}

    @Override
    public int getCount() {
    	// A null list gives an empty grid.
    	if(users == null) return 0;
    	return users.size();
    }

    @Override
    public Object getItem(int arg0) {
        // No item or id is exposed; listeners find the user through the cell's R.id.TAG tag.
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
        // Runs for fresh and recycled cells alike, so every bound value overwrites the previous
        // row's.
        setData(position, type, convertView,users.get(position));

        return convertView;
    }

    @SuppressLint("InflateParams")
    private View get(int type) {
        View view = null;
            view = mInflater.inflate(R.layout.listitem_gallery_team3, null);
        ViewHolder mHolder = new ViewHolder();
        mHolder.mImage = (ImageView) view.findViewById(R.id.imageview);
        mHolder.name = (TextView) view.findViewById(R.id.name);
        mHolder.color_avatar=(View) view.findViewById(R.id.color_avatar);
        mHolder.color_img=(ImageView) view.findViewById(R.id.color_img);
        mHolder.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
        // The holder goes in the plain tag, leaving R.id.TAG free for the bound user.
        view.setTag(mHolder);
        return view;
    }

    private void setData(int position, int type, View view,CallUser user) {
        final ViewHolder mHolder = (ViewHolder) view.getTag();
        // A non-empty avatar URL shows the oval photo and hides the coloured placeholder.
        if (!isNull(user.getavatar())) {
        	mHolder.mImage.setVisibility(View.VISIBLE);
        	mHolder.color_avatar.setVisibility(View.GONE);
        	mActivity.loadImageOval(user.getavatar(),R.drawable.headtest,  mHolder.mImage);
        	}
        else{
        	// The photo stays INVISIBLE, not GONE, so it keeps its space while the placeholder
        	// shows.
        	mHolder.mImage.setVisibility(View.INVISIBLE);
        	mHolder.color_avatar.setVisibility(View.VISIBLE);
            // Only the uid picks the colour here, so it must be non-empty and end in a digit for
            // substring and parseInt, e.g. uid 2048 gives 8 and bg_oval_8.
            String string_id=user.getuid();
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
              
              // The nickname is read without a null check; over two characters it is cut to the
              // last two, e.g. abcd becomes cd.
              String nick_name=user.getnickname();
              int tmp_nickname_len=nick_name.length();
              if(tmp_nickname_len >2)
            	  nick_name=nick_name.substring(tmp_nickname_len-2);
            	mHolder.avatar_name.setText(nick_name);
        }
        
        // The first NoteName with an equal uid supplies the label, otherwise the nickname is used.
        String user_nickname=user.getnickname();
        if(note_names != null){
    		if(note_names.size() > 0){
    			for(NoteName name : note_names){
    				if(name.getuid().equals(user.getuid())){
    					user_nickname=name.getnote_name();
    					break;
    				}
    			}
    		}
    	}
        
        mHolder.name.setText(user_nickname);
        // The tagged user lets the shared imglistener tell which cell was tapped.
        view.setTag(R.id.TAG, user);
        view.setOnClickListener(imglistener);
    }
}
