/*
 * Shows a horizontal strip of member avatars, optionally followed by one extra cell at the end
 * that acts as an add-member button. Each member cell shows either the avatar URL loaded through
 * ImageLoader with rounded corners, or a colored oval with the last two characters of a nickname.
 * The oval's color comes from the last digit of a fallback key. Clicks on either kind of cell go
 * to the registered OnItemClickLitener with the holder's current layout position. The extra cell
 * exists only while hasaddimg is true, and getItemCount and onBindViewHolder both depend on it.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SimpleUser;

public class ApproveAvatarAdapter extends RecyclerView.Adapter<ApproveAvatarAdapter.MyViewHolder> {

	/**
	 * True for null or "", and decides both when an avatar falls back to the color oval and when
	 * the color key falls back to the next field.
	 */
	protected boolean isNull(String value) {
		return (value == null) || ("".equals(value));
	}

	/**
	 * Shared by every avatar load: the same placeholder for loading, empty URI and failure, memory
	 * and disk caching, and corners rounded with radius 6.
	 */
	DisplayImageOptions options;

	private LayoutInflater mInflater;

	private ArrayList<SimpleUser> userList;

	/**
	 * Starts true, so by default the count includes one trailing add cell beyond the members.
	 */
	private boolean hasaddimg = true;

	public ApproveAvatarAdapter(Context context,ArrayList<SimpleUser> userList) {
		this.mInflater = LayoutInflater.from(context);
		this.userList = userList;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)

				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
	}

	public static interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
	/**
	 * Only swaps the reference, so the caller has to notify the adapter before the new list shows.
	 */
	public void setuserList( ArrayList<SimpleUser> userList ){
		this.userList = userList;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int i) {

		final MyViewHolder holder = new MyViewHolder(mInflater.inflate(
				R.layout.item_approve_avatar, viewGroup, false));

		return holder;

	}
	/**
	 * Changes getItemCount by one, so the adapter must be notified afterwards.
	 */
	public void sethasaddimg(  boolean addimg ){
		hasaddimg = addimg;
	}
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {

		// the last cell is the "add member" button when hasaddimg is set
		final int bottomPos = getItemCount() - 1;

		// On the add cell the arrow shows only when members precede it. Cancelling the pending
		// load stops an earlier avatar request on this recycled view from overwriting the add
		// icon.
		if(hasaddimg&&position == bottomPos){
			holder.arrowimg.setVisibility( userList !=null && !userList.isEmpty()?View.VISIBLE:View.GONE );
			ImageLoader.getInstance().cancelDisplayTask(holder.mem_avatar);
			holder.mem_avatar.setImageResource(R.drawable.add_persion);

			holder.mem_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			if (mOnItemClickLitener != null) {
				holder.mem_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time, not captured at bind, so it stays
						// right after items move.
						int pos = holder.getLayoutPosition();

						mOnItemClickLitener.onItemClick(holder.itemView, pos);
					}
				});
			}
			return;
		}
		// The first cell has no arrow before it, and every later member cell shows one.
		if( position == 0 ){
			holder.arrowimg.setVisibility(View.GONE);
		}else{
			holder.arrowimg.setVisibility(View.VISIBLE);
		}

		SimpleUser mem = userList.get(position);
		holder.mem_avatar.setTag(R.id.TAG,mem );

		// A member with no avatar, or with is_added equal to 100, gets the color oval and initials
		// instead of a loaded image.
		if(isNull(mem.getAvatar() )||mem.getis_added() == 100){

			holder.mem_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);

			// The key falls back from usercode to mobile to client id; if all three are empty, no
			// color case matches.
			String key =  mem.getusercode();//成员code

			if( isNull(key)){

				key = mem.getmobile();
			}
			if( isNull(key)){

				key = mem.getClient_id();
			}

			// background color picked by the last digit of the key
			int tp = isNull(key) ? -1 : Character.digit( key.charAt( key.length() - 1 ), 10 );
			// For a key "u207", the last character '7' gives bg_oval_7. A non-digit last character
			// makes Character.digit return -1, so no case matches and color_img is not set here.
			switch (tp){
				case 0 :holder.color_img.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1 :holder.color_img.setImageResource(R.drawable.bg_oval_1);
					break;
				case 2 :holder.color_img.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3 :holder.color_img.setImageResource(R.drawable.bg_oval_3);
					break;
				case 4 :holder.color_img.setImageResource(R.drawable.bg_oval_4);
					break;
				case 5 :holder.color_img.setImageResource(R.drawable.bg_oval_5);
					break;
				case 6 :holder.color_img.setImageResource(R.drawable.bg_oval_6);
					break;
				case 7 :holder.color_img.setImageResource(R.drawable.bg_oval_7);
					break;
				case 8 :holder.color_img.setImageResource(R.drawable.bg_oval_8);
					break;
				case 9:holder.color_img.setImageResource(R.drawable.bg_oval_9);
				default:
					break;
			}
			String nickname = mem.getNickname();
			// When is_added is 100, user_nickname replaces nickname as the source text.
			if( mem.getis_added() == 100){
				nickname = mem.getuser_nickname();
			}

			// Only the last two characters are kept, so "abcde" becomes "de", while names of two
			// or fewer characters pass through unchanged.
			int g_count = nickname.length();
			if( g_count > 2){
				nickname =  nickname.substring( g_count - 2,g_count );

			}
			holder.avatar_name.setText(nickname);

		}else{

			ImageLoader.getInstance().displayImage(mem.getAvatar(), holder.mem_avatar,options, null);

			holder.mem_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}

		// Member cells take clicks on avatarlay, while the add cell binds mem_avatar instead.
		if (mOnItemClickLitener != null) {
			holder.avatarlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = holder.getLayoutPosition();

					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// With three members and the add cell on, the count is 4 and index 3 is the add cell. A
		// null list gives 1, just the add cell.
		if(hasaddimg) {
			return userList == null ? 1 : userList.size() + 1;
		}else{
			return userList == null ? 0 : userList.size();
		}
	}

	/**
	 * Caches each view lookup once per inflated item_approve_avatar layout.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		ImageView mem_avatar;
		View color_avatar;
		ImageView color_img;
		TextView  avatar_name;
		ImageView  arrowimg;
		View  avatarlay;


		public MyViewHolder(View view) {
			super(view);

			mem_avatar = (ImageView)view.findViewById(R.id.mem_avatar);
			color_avatar = view.findViewById(R.id.color_avatar);
			color_img = (ImageView)view.findViewById(R.id.color_img);
			avatar_name = (TextView)view.findViewById(R.id.avatar_name);
			arrowimg = (ImageView)view.findViewById(R.id.arrowimg);
			avatarlay =  view.findViewById(R.id.avatarlay);
		}
	}
}
