/*
 * Feeds a ListView with OKR score messages, showing each entry as "我" when its uid matches the
 * logged-in user and as "匿名" otherwise. Rows get a coloured oval badge chosen from the last digit
 * of the uid, a time with dashes turned into dots, and optional text and image. Tapping an image
 * hands its large and small URLs to the hosting BaseActivity's picture viewer. The context passed
 * in must be a BaseActivity, because the user id and the viewer both come from it.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.OKRScoreInfo;

import xtom.frame.XtomAdapter;

/**
 * OKR 留言列表适配器
 */
public class OKRMessageListAdapter  extends XtomAdapter {
	/**
	 * 数据源
	 */
	private ArrayList<OKRScoreInfo> dataList;

	private BaseActivity mActivity;
	/**
	 * Recomputed for each row in setData_View; it is a field only by placement and carries nothing
	 * between rows.
	 */
	private boolean isMe=false;
	private String myId="";

	/**
	 * 图片显示选项
	 */
	private DisplayImageOptions options;
	public OKRMessageListAdapter(Context context,ArrayList<OKRScoreInfo> resumeDataList) {
		super(context);
		this.dataList=resumeDataList;
		// The cast throws ClassCastException unless context is a BaseActivity, and the user id is
		// read once here.
		this.mActivity = (BaseActivity) context;
		myId= mActivity.getCurrentUser().getId();
		this.options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码方式
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(3))
				.build();
	}
	
	
	/**
	 * Replaces the reference without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void setDataList(ArrayList<OKRScoreInfo> talkList ) {
		this.dataList = talkList;
	}

	@Override
	public int getCount() {
		return dataList==null?0:dataList.size();
	}

	@Override
	public OKRScoreInfo getItem(int position) {
		// A null list yields null, but an out-of-range position on a non-null list still throws.
		return dataList==null?null:dataList.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,  View reuseView, ViewGroup parent) {
		// The holder is stored under the R.id.TAG key, so setData_View can fetch it from any
		// recycled row.
		if (reuseView == null) {// 页面无需在进行赋值数据，留待下面的内容进行赋值
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			reuseView = mInflater.inflate(R.layout.listitem_okr_message_layout, null);
			ViewHolder holder = new ViewHolder();
			findView(holder, reuseView);
			reuseView.setTag(R.id.TAG, holder);
		}
		setData_View(reuseView, position);
		return reuseView;
	}

	private void setData_View(View itemView, int position) {
		ViewHolder holder=(ViewHolder) itemView.getTag(R.id.TAG);
		OKRScoreInfo talk=getItem(position);
		String uid="";
		// A null uid is replaced by an empty string, so the match against myId becomes plain
		// false.
		if(!isNull(talk.getUid())) uid=talk.getUid();

		isMe=uid!=null && uid.equals(myId);

		holder.top.setVisibility(position==0?View.VISIBLE:View.GONE);
		// The bottom layout shows on every row but the last, and the spacer bottomview shows only
		// on the last.
		holder.bottom.setVisibility(position==getCount()-1?View.GONE:View.VISIBLE);
		holder.bottomview.setVisibility(position==getCount()-1?View.VISIBLE:View.GONE);
		holder.name.setText(isMe?"我":"匿名");

		holder.nickname.setText(isMe?"我":"匿名");

		holder.nickname.setBackgroundResource(getBackResId(talk));
		holder.time.setText(talk.getCreate_time().replace("-","."));
		holder.content.setText(talk.getContent());
		if(talk.getContent()!=null && !talk.getContent().isEmpty()){
			holder.content.setVisibility(View.VISIBLE);
		}else{
			holder.content.setVisibility(View.GONE);
		}

		if(talk.getImage()!=null && !talk.getImage().isEmpty()) {
			holder.img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(talk.getImage(), holder.img, options, null);
			holder.img.setTag(talk);
			// A new listener is set on each bind; it reads the OKRScoreInfo from the image's tag,
			// set just above.
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doWhenImgClick(v);
				}
			});
		}else{
			holder.img.setVisibility(View.GONE);
		}
	}

	private void doWhenImgClick(View v) {
		OKRScoreInfo info=(OKRScoreInfo)v.getTag();

		ArrayList<ImageInfos> mImgInfosList = new ArrayList<>();

		ImageView img= (ImageView) v;

		// One-item list, so index 0 passed to the viewer points at this image.
		mImgInfosList.add(getImageInfos(img,info.getImage_large(),info.getImage()) );

		mActivity.startToShowPicAnimationActivity(0, mImgInfosList);
	}

	private void findView(ViewHolder holder, View view) {
		holder.name=(TextView)view.findViewById(R.id.name);
		holder.time=(TextView)view.findViewById(R.id.time);
		holder.content=(TextView)view.findViewById(R.id.content);

		holder.nickname= (TextView) view.findViewById(R.id.nickname);

		holder.img= (ImageView) view.findViewById(R.id.image);

		holder.top= view.findViewById(R.id.top);
		holder.bottom= view.findViewById(R.id.bottom_lay);
		holder.bottomview= view.findViewById(R.id.bottom_view);
	}

	private int getBackResId(OKRScoreInfo info){
		int i = 0;
		if(info!=null && info.getUid()!=null && info.getUid().length()>0){
			// The uid's last character is parsed as a digit, so a uid ending in 7 selects
			// bg_oval_7; a non-digit ending throws NumberFormatException outside the try.
			i=Integer.parseInt(info.getUid().substring(info.getUid().length()-1));

		}

		int backrs= R.drawable.bg_oval_0;
		Field field;
		try {
			// Looks up the drawable by name through reflection; a missing field is caught and the
			// default bg_oval_0 is kept.
			field = R.drawable.class.getDeclaredField("bg_oval_"+i);
			backrs = Integer.parseInt(field.get(null).toString());  //返回资源ID值 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backrs;
	}

	static class ViewHolder {
		TextView name,time,content,nickname;
		ImageView img;
		View top,bottom,bottomview;
	}
	
	
	//获取图片显示详细信息
	public ImageInfos getImageInfos(ImageView start_view,String bigurl,String smallurl) {
		// Both branches build the result from the two URLs alone, so a null view still yields an
		// ImageInfos.
		ImageInfos imageInfos = null;

		if (start_view!=null) {
			Rect frame = new Rect();

			start_view.invalidate();
			start_view.getGlobalVisibleRect(frame);    //图片在屏幕上的绝对坐标

			imageInfos = new ImageInfos(bigurl, smallurl);

		} else {
			return new ImageInfos(bigurl, smallurl);
		}
		return imageInfos;
	}
}
