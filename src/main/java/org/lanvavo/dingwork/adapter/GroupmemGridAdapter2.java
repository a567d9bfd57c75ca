/*
 * Fills grid cells for a list of SimpleUser members, each showing either a round photo or a
 * coloured circle holding the end of the nickname, with a name label below. getView reuses a
 * recycled cell or builds one through get, which caches its child views in a ViewHolder tag.
 * setData then binds the user to that holder. The label takes a matching NoteName when one exists.
 * Each cell keeps its user under R.id.TAG and uses the shared imglistener as its click handler.
 * setUsers, setImgListener and setnote_names only swap fields, so the grid must be refreshed
 * before changes show.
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
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;

public class GroupmemGridAdapter2 extends XtomAdapter {
    private BaseActivity mActivity;
    private List<SimpleUser> users;
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener imglistener;
	/**
	 * Optional display-name overrides, matched by uid against each user's client id; null or empty
	 * leaves nicknames as they are.
	 */
	private ArrayList<NoteName> note_names;
    private static class ViewHolder {
        private ImageView mImage;
        private TextView name;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
    }

    public GroupmemGridAdapter2(Context context, List<SimpleUser> users) {
        mContext = context;
        this.users = users;
        mActivity = (BaseActivity) context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setUsers(List<SimpleUser> users){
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
    	// A null list yields zero cells, so setUsers(null) empties the grid.
    	if(users == null) return 0;
    	return users.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Rows expose no item or id; the bound user is read back from the cell's R.id.TAG tag
        // instead.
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
        // Binding also runs on recycled cells, so each value setData writes replaces the one left
        // by the row shown there before.
        setData(position, type, convertView,users.get(position));

        return convertView;
    }

    @SuppressLint("InflateParams")
    private View get(int type) {
        View view = null;
            // Every cell uses the same layout, whatever the view type.
            view = mInflater.inflate(R.layout.listitem_gallery_team3, null);
        ViewHolder mHolder = new ViewHolder();
        mHolder.mImage = (ImageView) view.findViewById(R.id.imageview);
        mHolder.name = (TextView) view.findViewById(R.id.name);
        mHolder.color_avatar=(View) view.findViewById(R.id.color_avatar);
        mHolder.color_img=(ImageView) view.findViewById(R.id.color_img);
        mHolder.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
        // The holder sits in the plain tag so setData skips findViewById; the user goes under the
        // separate key R.id.TAG.
        view.setTag(mHolder);
        return view;
    }

    @SuppressLint("NewApi") private void setData(int position, int type, View view,SimpleUser user) {
        final ViewHolder mHolder = (ViewHolder) view.getTag();
        
        if (!isNull(user.getAvatar())){
        	mHolder.mImage.setVisibility(View.VISIBLE);
        	mHolder.color_avatar.setVisibility(View.GONE);
        	mActivity.loadImageround( user.getAvatar(),R.drawable.headtest, mHolder.mImage);
        	}
        else{
        	// INVISIBLE rather than GONE keeps the photo view's layout space while the coloured
        	// placeholder is shown.
        	mHolder.mImage.setVisibility(View.INVISIBLE);
        	mHolder.color_avatar.setVisibility(View.VISIBLE);
            // The colour key is usercode, else mobile, else client id, each tried only when isNull
            // rejects the one before.
            String string_id=user.getusercode();
            if(isNull(string_id))
            	string_id=user.getmobile();
            if(isNull(string_id))
            	string_id=user.getClient_id();
            int avatar_backcolor_index=0;
            // An empty key leaves the index at 0 and gives bg_oval_0; otherwise the last character
            // must be a digit for parseInt, e.g. key 13572 gives 2 and bg_oval_2.
            if(string_id != null){
              int tmp_id_len=string_id.length();
              // the last digit of the id picks the background colour
              if(tmp_id_len >0)
              	avatar_backcolor_index=Integer.parseInt(string_id.substring(tmp_id_len-1));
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
            }
            String nick_name=user.getNickname();
            if(!isNull(nick_name)){
            	int tmp_nickname_len=nick_name.length();
            	// Names longer than two characters keep only their last two, e.g. abcde shows de;
            	// shorter names show whole.
            	if(tmp_nickname_len >2)
            		nick_name=nick_name.substring(tmp_nickname_len-2);
            	mHolder.avatar_name.setText(nick_name);
            }
            else mHolder.avatar_name.setText("");
        }
        
        // The label uses the first NoteName whose uid equals the client id, found by a linear
        // scan, and otherwise the nickname.
        String user_nickname=user.getNickname();
        if(note_names != null){
    		if(note_names.size() > 0){
    			for(NoteName name : note_names){
    				if(name.getuid().equals(user.getClient_id())){
    					user_nickname=name.getnote_name();
    					break;
    				}
    			}
    		}
    	}
        
        mHolder.name.setText(user_nickname);
        // Storing the user on the cell lets the one shared imglistener tell which member was
        // tapped.
        view.setTag(R.id.TAG, user);
        view.setOnClickListener(imglistener);
    }

 
}
