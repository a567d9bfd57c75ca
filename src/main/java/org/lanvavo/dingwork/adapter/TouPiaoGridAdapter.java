/*
 * Shows a grid of SimpleUser cells. Each cell shows either a round avatar image or, when there is
 * no avatar URL, a colored oval with the last two nickname characters. The label under each cell
 * is the nickname, replaced by a matching note name when note_names holds one for the user's
 * client id. Tapping a cell opens HomePageActivity with the user's profile details. The context
 * must be a BaseActivity, which loads the images and starts the activity.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.XtomAdapter;

public class TouPiaoGridAdapter extends XtomAdapter
{

    private Context mContext;
    private List<SimpleUser> users;
    private LayoutInflater mInflater;
    private BaseActivity mActivity;
    private ArrayList<NoteName> note_names;
    private OnClickListener imglistener;

    public TouPiaoGridAdapter(Context mContext, List<SimpleUser> users)
    {
        super();
        this.mContext = mContext;
        this.users = users;
        // The cast throws ClassCastException unless the context is a BaseActivity.
        mActivity = (BaseActivity) mContext;
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Replaces the list reference only; nothing here redraws the grid.
     */
    public void setUsers(List<SimpleUser> users){
    	this.users = users;
    }
    public void setImgListener(OnClickListener imgListener){
        this.imglistener = imgListener;
    }
    /**
     * Optional; while null or empty, cells show plain nicknames.
     */
    public void setnote_names(ArrayList<NoteName> note_names){
        this.note_names = note_names;
    }

    @Override
    public int getCount()
    {
    	// A null user list gives an empty grid.
    	return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int mViewTyp = getItemViewType(position);
        View view = convertView;
        if (view == null)
        {
            view = get(mViewTyp);
        }
        SimpleUser user = users.get(position);
        setData(position, mViewTyp, view, user);
        return view;
    }

    private View get(int mVisibleTyp)
    {
    	
            View view = mInflater.inflate(
                    R.layout.listitem_vote_grid, null);
            ViewHolder mHolder = new ViewHolder();
            
            mHolder.mImage = (ImageView) view
                    .findViewById(R.id.imageview);
            mHolder.name = (TextView) view.findViewById(R.id.name);
            
            mHolder.color_avatar = view.findViewById(R.id.color_avatar);
            mHolder.color_img = (ImageView) view.findViewById(R.id.color_img);
    		mHolder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
            
            // The holder goes in the plain tag, while setData puts the user under R.id.TAG, so the
            // two do not collide.
            view.setTag(mHolder);
            return view;
    }

    private void setData(int position, int mViewTyp, View view,
            SimpleUser simpleUser)
    {
    	ViewHolder mHolder = (ViewHolder) view.getTag();
    	String url = simpleUser.getAvatar();
    	if(!isNull(url)){
    		mHolder.mImage.setVisibility(View.VISIBLE);
    		mHolder.color_avatar.setVisibility(View.GONE);
    		mActivity.loadImageround(simpleUser.getAvatar(),R.drawable.headtest,mHolder.mImage);
    	}else{
    		mHolder.mImage.setVisibility(View.INVISIBLE);
    		mHolder.color_avatar.setVisibility(View.VISIBLE);
    		// Users with is_activated 0 are seeded by mobile number, and the others by usercode.
    		int is_activated = simpleUser.getis_activated();
    		String seed = null;
        	if(is_activated == 0){
        		seed = simpleUser.getmobile();
        	}else{
        		seed = simpleUser.getusercode();
        	}
        	// A null seed leaves the oval image as it was, and an empty seed falls through with
        	// code 0 to bg_oval_0. For example, mobile "13800001234" ends in 4, which gives
        	// bg_oval_4. A seed ending in a non-digit makes parseInt throw.
        	if(seed != null){
        		int len = seed.length();
    	    	int code = 0;
    	    	if (len > 0) {
    	    		code = Integer.parseInt(seed.substring(len - 1));
    			}
        		switch (code) {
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
				case 0:
					mHolder.color_img.setImageResource(R.drawable.bg_oval_0);
					break;
				default:
					break;
				}
        	}
        	String nickName = simpleUser.getNickname();
        	// Cuts to the last two characters, so "王小明" shows "小明"; a missing nickname clears the
        	// text so a recycled cell keeps no stale initials.
        	if(!isNull(nickName)){
    			String nickName_ = nickName;
    			int length = nickName.length();
    			if (length > 2) {
    				nickName_ = nickName.substring(length - 2);
    			}
    			mHolder.avatar_name.setText(nickName_);
        	}else{
        		mHolder.avatar_name.setText("");
        	}
    		
    	}
    	String original_name = simpleUser.getNickname();
        // The first note name whose uid equals the user's client id wins. For example, a note
        // entry with uid "42" renames the cell of the user with client id "42".
        if(note_names != null && note_names.size() > 0){
        	for(NoteName note_name : note_names){
        		if(note_name.getuid().equals(simpleUser.getClient_id())){
        			original_name = note_name.getnote_name();
        			break;
        		}
        	}
        }
        
        mHolder.name.setText(original_name);
        view.setTag(R.id.TAG,simpleUser);
        // The listener reads the user from the view's tag at click time, so a recycled cell opens
        // the user it was last bound to.
        view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SimpleUser tag = (SimpleUser) v.getTag(R.id.TAG);
				Intent openpeopleintent = new Intent(mContext,
						HomePageActivity.class);
				openpeopleintent.putExtra("useravatorstr", tag.getAvatar());
				openpeopleintent.putExtra("useravatar_large", tag.getAvatar_large());
				openpeopleintent.putExtra("usernamestr", tag.getNickname());
				openpeopleintent.putExtra("useridstr", tag.getClient_id());
				openpeopleintent.putExtra("usercode", tag.getusercode());
				openpeopleintent.putExtra("userjob", tag.getjob());
				openpeopleintent.putExtra("usercompany", tag.getcompany());
				// Passes the integer resource id R.id.index as the extra, not the cell position.
				openpeopleintent.putExtra("index", R.id.index);
				mActivity.startActivity(openpeopleintent);
			}
		});
    }

    private static class ViewHolder
    {
        private ImageView mImage;
        private TextView name;
        
        View color_avatar;
		ImageView color_img;
		TextView avatar_name;

    }
}
