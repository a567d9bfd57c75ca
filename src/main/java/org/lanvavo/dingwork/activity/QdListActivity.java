/*
 * Shows the check-in records passed in as the "qianList" parcelable list, under a header that
 * summarises them. onCreate counts distinct uids and picks a place from the first record. With
 * more than one user the header gives the number of people, the place and the number of check-ins,
 * and a GroupQiandaoListAdapter lists the records. With one user the header shows the avatar or a
 * coloured badge, the display name and the count, and a QdUserAdapter lists the records.
 */
package org.lanvavo.dingwork.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.GroupQiandaoListAdapter;
import org.lanvavo.dingwork.adapter.QdUserAdapter;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.QianDao;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

public class QdListActivity extends BaseActivity{

	/**
	 * Filled from the intent extra; it must hold at least one record, since onCreate and the
	 * header both read element 0.
	 */
	private ArrayList<QianDao> qianList;
	private ImageButton back;
	private Button right;
	private TextView title;
	private XtomListView mListView;
	private GroupQiandaoListAdapter adapter;
	private QdUserAdapter adapter_oneuser;
	private View mheadview;
	/**
	 * Number of distinct uids in qianList, not the number of records; it chooses between the group
	 * and single-user layouts.
	 */
	private int usernum;
	private String address;
	private int titleTextSize; // 多人头部签到次数文字大小
	private int subTextSize; // 单人头部签到次数文字大小
	private ArrayList<NoteName> note_names;
	
	@Override
	protected void getExras() {
		qianList = mIntent.getParcelableArrayListExtra("qianList");
	
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (XtomListView) findViewById(R.id.teammember_listview);

	}

	@Override
	protected void setListener() {
		mListView.init();
		// Load-more is off because the whole record list arrives through the intent.
		mListView.setLoadmoreable(false);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("签到详情");
		right.setVisibility(View.GONE);
	}



	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qdlist);
		// qianList and mListView are used below but assigned only in getExras and findView, so
		// those must have run inside super.onCreate.
		super.onCreate(savedInstanceState);
	
		note_names = getApplicationContext().getnote_names();
		titleTextSize = (int) BaseUtil.dp2px(this.getResources(), 18); 
		subTextSize = (int) BaseUtil.dp2px(this.getResources(), 14); 
		
		// The set collapses repeated uids: 5 records from uids A, B, A, B, C give usernum 3.
		Set<String> uids = new HashSet<String>();
		for (QianDao qiandao : qianList) {
			uids.add(qiandao.uid);
		}

		// 第一次签到的人的位置
		QianDao qiandao = qianList.get(0);
		// Prefers location, falling back to address when location is empty or holds the
		// placeholder text for no location.
		if(isNull(qiandao.location) || "暂无位置".equals(qiandao.location)){
			address = qiandao.address;
		}else{
			address = qiandao.location;
		}
		usernum = uids.size();
		fill_list();
	}
		
	private void fill_list() {
			addHeadView();
			if (usernum > 1) {
				// The group adapter is created only once, while the single-user branch builds a
				// new QdUserAdapter on each call.
				if (adapter == null) {
					adapter = new GroupQiandaoListAdapter(this, qianList, mListView);
					adapter.setnote_names(note_names);
					adapter.setNo_top(true); 
					mListView.setAdapter(adapter);
				}
			} else { 
				adapter_oneuser = new QdUserAdapter(this, qianList);
				mListView.setAdapter(adapter_oneuser);
			}
			
	}
		
	private void addHeadView() {
		
		// The null check keeps the header from being inflated and added more than once.
		if (mheadview == null) {
			if(usernum > 1){
				mheadview = LayoutInflater.from(mContext).inflate(R.layout.qd_users_head, null);
				TextView tv_numtxt = (TextView) mheadview.findViewById(R.id.numtxt);
				// Spaces pad the count so the coloured, enlarged number stands apart from the
				// surrounding text.
				String subStr = " " + qianList.size() + " ";
				String numhead = usernum+"位小伙伴在"+address+"签到";
				String numfoot = "次";
				String str = numhead+subStr+numfoot;
				SpannableString textSpan = new SpannableString(str);
				// The span starts right after numhead and covers subStr; for 2 users and 3 records
				// only the " 3 " in front of the final character is styled.
				textSpan.setSpan(new ForegroundColorSpan(0xFFFE7A7A), numhead.length(), numhead.length() +  subStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textSpan.setSpan(new AbsoluteSizeSpan(titleTextSize), numhead.length(), numhead.length() + subStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				tv_numtxt.setText(textSpan);
				mListView.addHeaderView(mheadview);
				
			}else{
				//第一次的一个人
				mheadview = LayoutInflater.from(mContext).inflate(R.layout.qd_users_head2, null);
				ImageView avatar =  (ImageView) mheadview.findViewById(R.id.avatar);
				View color_avatar = mheadview.findViewById(R.id.color_avatar);
				ImageView color_bg = (ImageView) mheadview.findViewById(R.id.color_img);
				TextView color_name = (TextView) mheadview.findViewById(R.id.avatar_name);
				TextView nametxt = (TextView) mheadview.findViewById(R.id.nametxt);
				TextView infotxt = (TextView) mheadview.findViewById(R.id.infotxt);
				
				//名字
				String name = qianList.get(0).nickname;
				String uid = qianList.get(0).uid;
				// The first note name whose uid matches replaces the nickname; with no match, or
				// no note names, the nickname stays.
				if(null != note_names && note_names.size() > 0){
					for (NoteName note_name : note_names) {
						if(note_name.getuid().equals(uid)){
							name = note_name.getnote_name();
							break;
						}
					}
				}
				nametxt.setText(name);
				
				
				//头像
				String headface = qianList.get(0).avatar;
				// With an avatar URL the image loader shows it rounded, using headtest while
				// loading, for an empty URI and on failure; without one, a coloured badge takes
				// its place.
				if(!isNull(headface)){
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.headtest)
					.showImageForEmptyUri(R.drawable.headtest)
					.showImageOnFail(R.drawable.headtest)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(6))
					.build();
					
					ImageLoader.getInstance().displayImage(headface, avatar, options, null);
					
					avatar.setVisibility(View.VISIBLE);
					color_avatar.setVisibility(View.GONE);
				}else{
					avatar.setVisibility(View.INVISIBLE);
					color_avatar.setVisibility(View.VISIBLE);
					
					String id = qianList.get(0).uid; 
					// The last character of the uid, read as a digit, picks one of ten oval
					// backgrounds, e.g. uid "1027" gives bg_oval_7; a uid not ending in a digit
					// makes parseInt throw.
					int num = Integer.parseInt(id.substring(id.length()-1));
					switch (num) {
					case 0:
						color_bg.setImageResource(R.drawable.bg_oval_0);
						break;
					case 1:
						color_bg.setImageResource(R.drawable.bg_oval_1);
						break;
					case 2:
						color_bg.setImageResource(R.drawable.bg_oval_2);
						break;
					case 3:
						color_bg.setImageResource(R.drawable.bg_oval_3);
						break;
					case 4:
						color_bg.setImageResource(R.drawable.bg_oval_4);
						break;
					case 5:
						color_bg.setImageResource(R.drawable.bg_oval_5);
						break;
					case 6:
						color_bg.setImageResource(R.drawable.bg_oval_6);
						break;
					case 7:
						color_bg.setImageResource(R.drawable.bg_oval_7);
						break;
					case 8:
						color_bg.setImageResource(R.drawable.bg_oval_8);
						break;
					case 9:
						color_bg.setImageResource(R.drawable.bg_oval_9);
						break;
					}
					String nick_str = qianList.get(0).nickname;
					int len = nick_str.length();
					// The badge shows at most the last two characters of the nickname; a one- or
					// two-character name is shown whole.
					String make_str = len > 2 ? nick_str.substring(len - 2) : nick_str;
					color_name.setText(make_str);
				}
				
				String subStr = " " + qianList.size() + " ";
				String numfoot = "次";
				String str = "在本日签到"+subStr+numfoot;
				SpannableString textSpan = new SpannableString(str);
				// Offset 5 is the length of the five-character prefix "在本日签到", so the span covers
				// subStr exactly: with 12 records subStr is " 12 " and the span runs from 5 to 9.
				textSpan.setSpan(new ForegroundColorSpan(0xFFFE7A7A), 5, subStr.length()+5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textSpan.setSpan(new AbsoluteSizeSpan(subTextSize), 5, subStr.length()+5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				infotxt.setText(textSpan);
				mListView.addHeaderView(mheadview);
			}
		}
		
	}
	
}
