/*
 * Draws ruled notebook lines under the text of a TextView. onDraw strokes one horizontal line for
 * each text row, then adds filler lines for the empty rows that still fit in the view's height,
 * and only then lets the superclass paint the text. mLineColor holds the line colour. Both setters
 * change it and call invalidate() so the next draw uses it.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NoteText extends TextView {

	/**
	 * Pixel distance added below each computed baseline, so that a line sits under the glyphs
	 * rather than through them. Both constructors set it to 8.
	 */
	private int mlp;//线条基于行数基础上的偏移
	private int mLineColor;
	private Context mContext;
	/**画布对象*/
	private Bitmap mBitmap;

	public NoteText(Context context) {
		super(context);
		mlp = 8;
		this.mContext = context;
	}

	public NoteText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;		
		mlp = 8;
		mLineColor = 0xffd9d9d9;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		//将更新代码放在父类绘制代码之前，可以让笔记横线显示在文字下方
		Paint paint = this.getPaint();
		// Zero means no colour was chosen, and the one-argument constructor leaves it at zero. In
		// that case the text paint keeps its current colour.
		if (mLineColor != 0)
			paint.setColor(mLineColor);
		//取得文本行高
		int lineHeight = getLineHeight();
		//设置偏移量：x轴不允许偏移，y轴偏移量为此TextView对象的偏移量
		int paddingtop = this.getPaddingTop();
		int left = this.getPaddingLeft();
		//获得TextView的字体大小
		float size = this.getTextSize();
		this.setGravity(Gravity.LEFT|Gravity.TOP);
		// The first row's line position is approximated as top padding plus text size. This only
		// matches the text rows because gravity is forced to top-left on the line above.
		int baseline = (int)(paddingtop + size);
		// Rows that fit in the view. For example, a height of 400 with a line height of 40 gives
		// 10.
		int count = this.getHeight()/lineHeight;
		int linecount = this.getLineCount();
		if(count > linecount) {
			for(int x=0;x<linecount;x++) {
				//重写draw方法，画出相关的图像即可
				canvas.drawLine(left, baseline+mlp, getRight()-left, baseline+mlp, paint);
				baseline += lineHeight;
			}
			// Starts at linecount+1, so with 10 rows and 3 text lines this adds 6 filler lines, 9
			// in total.
			for(int x=linecount+1;x<count;x++){				
				canvas.drawLine(left, baseline+mlp, getRight()-left, baseline+mlp, paint);
				baseline += lineHeight;
			}
		}
		else
		{			
			for(int x=0;x<linecount;x++) {
				canvas.drawLine(left, baseline+mlp, getRight()-left, baseline+mlp, paint);
				baseline += lineHeight;
			}			
		}
		canvas.translate(0, 0);
		super.onDraw(canvas);
	}
	/**
	 * 公开方法，用于设置笔记横线颜色
	 * 支持传入颜色值 如 Color.Red
	 * @param color 颜色值
	 * return 无
	 * */
	public void setLineColor(int color){
		mLineColor = color;
		invalidate();
	}

	public void recycledBitmap() {     
	  //释放画布资源
		if (mBitmap != null && !mBitmap.isRecycled()) {
			if(!mBitmap.isRecycled())
				mBitmap=null;
		}
		System.gc();
	}
	/**
	 * 公开方法，用于设置笔记横线颜色
	 * 支持传入颜色资源ID 如 R.color_xxxxx
	 * @param colorId 颜色资源ID
	 * return 无
	 * */
	public void setLineColorId(int colorId){
		// Resolves the colour resource to an ARGB value before storing it, because onDraw passes
		// mLineColor straight to Paint.setColor.
		mLineColor = getResources().getColor(colorId);
		invalidate();
	}

}
