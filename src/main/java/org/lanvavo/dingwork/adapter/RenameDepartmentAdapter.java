/*
 * Binds a list of Group objects to rows whose name is an editable field, so a department can be
 * renamed in place. getView inflates a row once and caches its views in a ViewHolder2 under
 * R.id.TAG, then setDataText rebinds that row for each position. Only one row at a time is the
 * touched row (mTouchItemPosition, -1 for none). Touching a name or calling setSelIndex marks that
 * row and redraws the whole list, so only that row keeps focus and the clear button. Each row's
 * MyTextWatcher writes edits straight into the Group at its position and copies the touched row's
 * text into tempName, which getSelGroup returns.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.RenameDeparmentActivity;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.GroupAuth;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.view.MyEditWithRightClear;

import xtom.frame.XtomAdapter;

public class RenameDepartmentAdapter extends XtomAdapter {
	ArrayList<Group> departlist;
	DisplayImageOptions options;
	private ArrayList<SimpleUser> selIndexList = new ArrayList<SimpleUser>();
	/**
	 * Index of the row being edited, or -1 until a row is touched or setSelIndex runs. getSelGroup
	 * reads departlist at this index.
	 */
	private int mTouchItemPosition = -1;
	private RenameDeparmentActivity mActivity;
	/**
	 * One-shot flag. setSelIndex sets it, and the next bind of the selected row opens the keyboard
	 * and clears it, so later redraws don't reopen the keyboard.
	 */
	private boolean needShowSoftInput = false;
	private Group selGroup;
	/**
	 * Latest text typed into the touched row. It stays null until that row's watcher fires, which
	 * makes getSelGroup return null.
	 */
	private String tempName;
	private GroupAuth myGroupAuth;

	public RenameDepartmentAdapter(Context context,ArrayList<Group> departlist) {
		super(context);
		this.departlist=departlist;
		// The context must be a RenameDeparmentActivity or this cast throws. The adapter uses it
		// to open the soft keyboard and to read colours.
		this.mActivity = (RenameDeparmentActivity) context;
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
		.build();
	}

	@Override
	public int getCount() {
		return departlist==null?0:departlist.size();
	}

	@Override
	public Group getItem(int position) {
		return departlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = get();
		
		Group isel = departlist.get(position);
		setData_2(convertView, isel, position);
		// The plain tag holds the bound Group, separately from the keyed R.id.TAG holder and the
		// R.id.index position tags.
		convertView.setTag(isel);
		return convertView;
	}

	private View get() {
		View convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_renameparment, null);
		ViewHolder2 holder2 = new ViewHolder2();
		findViewText2(holder2, convertView);
		convertView.setTag(R.id.TAG, holder2);
		return convertView;
	}

	private void setData_2(View convertView, Group isel,int position) {
		ViewHolder2 holder2 = (ViewHolder2) convertView.getTag(R.id.TAG);
		setDataText(holder2, isel,position);
		convertView.setTag(R.id.index, Integer.valueOf(position));
	}

	/**
	 * Views of one row plus that row's own text watcher, which updatePosition moves between
	 * positions instead of replacing it.
	 */
	private static class ViewHolder2 {
		MyEditWithRightClear editname;
		ImageView avator;  //部门标准头像
		View view_emp;
		ImageView lineimg;
		ImageView lastimg;
		View bottomview; 
		MyTextWatcher mTextWatcher;

		View color_avatar;  //自定义头像
		ImageView color_img;
		TextView avatar_name;

		public void updatePosition(int position) {
			mTextWatcher.updatePosition(position);
		}
	}
	
	private void setDataText(ViewHolder2 holder2, Group department,int position) {		
		// The watcher from the last binding must come off before setText. Otherwise setting this
		// department's name would fire the watcher with its old position and overwrite that other
		// Group's nickname.
		if(holder2.editname.getTag(R.id.TAG) instanceof TextWatcher){
			holder2.editname.removeTextChangedListener((TextWatcher)(holder2.editname.getTag(R.id.TAG)));
		}
		holder2.editname.setText(department.getNickname());
		
		
		if (position == 0) {
			holder2.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder2.view_emp.setVisibility(View.GONE);
		}
		if (position == this.getCount()-1) {
			holder2.lastimg.setVisibility(View.VISIBLE);
			holder2.lineimg.setVisibility(View.GONE);
		} else {
			holder2.lastimg.setVisibility(View.GONE);
			holder2.lineimg.setVisibility(View.VISIBLE);
			holder2.bottomview.setVisibility(View.GONE); 
		}
		
		String group_id = department.getGroup_id(); //部门组ID
		holder2.avator.setTag(department.getgroup_avatar()); //部门组头像
		holder2.avator.setVisibility(View.INVISIBLE);
		holder2.color_avatar.setVisibility(View.VISIBLE);
		
		if(isNull(group_id)) //id为空时使用usercode
			group_id = department.getGroup_usercode();
		// The colour comes from the last character of the id read as a digit, e.g. "1037" gives 7
		// and bg_oval_7. A non-digit last character makes parseInt throw, and an empty id makes
		// substring throw.
		int id = Integer.parseInt(group_id.substring(group_id.length() - 1));
		switch (id) {
			case 0:
				holder2.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				holder2.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				holder2.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				holder2.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				holder2.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				holder2.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				holder2.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				holder2.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				holder2.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				holder2.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			default:
				break;
		}	
		
		String departmentName = department.getNickname();
		
		//名字前两位作为头像文字
		String iconName = "";
		int length = departmentName.length(); 
		// Keeps the first two characters, e.g. "ABCD" gives "AB". Names of two characters or fewer
		// are shown whole.
		if(length > 2)
			iconName = departmentName.substring(0, 2);
		else
			iconName = departmentName;
		holder2.avatar_name.setText(iconName);
		
		holder2.avator.setTag(R.id.TAG, department);

		// The field's plain tag holds the position for the touch listener, while its R.id.TAG slot
		// holds the current watcher.
		holder2.editname.setTag(position);
		holder2.editname.setTextColor(mActivity.getResources().getColor(R.color.gray39));
		
		holder2.editname.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				// Acts only when a different row is touched: it records that row, opens the
				// keyboard on it and redraws every row so the old row loses focus. Returning false
				// lets the EditText still handle the touch itself.
				if((Integer) v.getTag() != mTouchItemPosition){
					mTouchItemPosition = (Integer) v.getTag();
					mActivity.showSoftInput((EditText)v);
					notifyDataSetChanged();
				}
				return false;
			}
		});
		
		// Focus, a cursor at the end and the clear button go only to the touched row; every other
		// row drops focus and hides the button.
		if(mTouchItemPosition == position){
			holder2.editname.requestFocus();
			if(needShowSoftInput){
				mActivity.showSoftInput(holder2.editname);
				needShowSoftInput = false;
			}
			holder2.editname.setSelection(holder2.editname.getText().length());
			holder2.editname.showRightClear();
		}else{
			holder2.editname.clearFocus();
			holder2.editname.hideRightClear();
		}
		
		// The watcher is reattached only after setText, then pointed at this position.
		holder2.editname.addTextChangedListener(holder2.mTextWatcher);
		holder2.editname.setTag(R.id.TAG,holder2.mTextWatcher);
		
		
		
		holder2.updatePosition(position);
	}

	private void findViewText2(ViewHolder2 holder2, View convertView) {
		holder2.editname = (MyEditWithRightClear) convertView.findViewById(R.id.editname);
		holder2.avator = (ImageView) convertView.findViewById(R.id.list_member_img);
		holder2.view_emp = convertView.findViewById(R.id.view_emp);
		holder2.lineimg=(ImageView) convertView.findViewById(R.id.lineimg);
		holder2.lastimg=(ImageView) convertView.findViewById(R.id.lastimg);
		holder2.bottomview=(View) convertView.findViewById(R.id.bottomview);
		holder2.color_avatar = (View) convertView.findViewById(R.id.color_avatar);
		holder2.color_img = (ImageView) convertView.findViewById(R.id.color_img);
		holder2.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
		holder2.mTextWatcher = new MyTextWatcher();
	}
	
	public int getSel_index() {
		return mTouchItemPosition;
	}
	
	/**
	 * Selects a row from code. Unlike a touch, this also asks the next bind of that row to open
	 * the keyboard.
	 */
	public void setSelIndex(int index) {
		mTouchItemPosition = index;
		needShowSoftInput = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the touched Group with tempName applied, or null when isNull reports no typed name.
	 * mTouchItemPosition must then be a valid index or get throws.
	 */
	public Group getSelGroup(){
		if(isNull(tempName))
			return null;
		
		selGroup = departlist.get(mTouchItemPosition);
		selGroup.setNickname(tempName);
		return selGroup;
	}

	
	class MyTextWatcher implements TextWatcher {
		private int mPosition;
		public void updatePosition(int position) {
			mPosition = position;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Every change goes into the Group at this watcher's position, but only the touched
			// row's text becomes tempName.
			Group currentDepartment = getItem(mPosition);
			currentDepartment.setNickname(s.toString());
			if (mPosition == mTouchItemPosition)
				tempName = s.toString();
		}
	}
}
