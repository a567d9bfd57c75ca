/*
 * A horizontal selector of two or three labelled positions, with a face image in a frame that
 * slides between them. Tapping a label or dragging across the image starts a TranslateAnimation of
 * one or two steps. When it ends, its listener updates select_index, clears the animation and
 * moves the frame for real by setting its left margin through redraw_layout; it then recolours the
 * labels and swaps the image. in_animation blocks new input from the moment a slide is requested
 * until its listener runs. Before the first onLayout, set_select_id only stores the index, and
 * onLayout applies it later.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

public class ReplyAniView extends RelativeLayout{
	private Context mContext;
	private ViewGroup mViewGroup;
	/**
	 * Visible rectangle of this view on screen, filled in onLayout; its top offsets the vertical
	 * image bounds.
	 */
	private Rect mrect=null;
	/**
	 * Bounds of img_lay used for the touch hit test; redraw_layout shifts it horizontally whenever
	 * the margin changes, and it stays null until the first layout.
	 */
	private Rect mrect_imglay=null;

	private FrameLayout img_lay;
	private TextView txt_1;
	private TextView txt_2;
	private TextView txt_3;
	private ImageView face_img;

	/**
	 * True while a press that began on the image can still turn into a drag step.
	 */
	private boolean pressimg=false;
	/**
	 * Set as soon as a slide is requested and cleared by its end listener; while set, clicks and
	 * drags are ignored.
	 */
	private boolean in_animation;
	private int screen_w;
	private float scale;

	private TranslateAnimation rightanimation = null;
	private TranslateAnimation leftanimation = null;
	private TranslateAnimation rightanimation_2 = null;
	private TranslateAnimation leftanimation_2 = null;

	private int delta;//滑动阈值
	private int lastX;
	private int lastY;

	/**
	 * Pixel distance of one step; a two-step slide uses 2*move.
	 */
	private int move;
	/**
	 * Left margins of img_lay at the first, middle and last position.
	 */
	private int first_margin;
	private int second_margin;
	private int third_margin;
	private int face_bg_w;
	private int face_bg_h;
	
	/**
	 * Current position, from 0 to face_num-1.
	 */
	private int select_index=0;

	/**
	 * The code branches on 2 versus any other value, and treats the other case as three positions.
	 */
	private int face_num=3;
	/**
	 * ARGB colours for the chosen label and for the others.
	 */
	private int select_txt_color= 0xff1f242b;
	private int normal_txt_color= 0xff7399a8;
	
	private int mAnimationDuration=300;
	
	/**
	 * Becomes true in onLayout; until then set_select_id only records wait_sel_index.
	 */
	private boolean layouted=false;
	private int wait_sel_index=0;

	public ReplyAniView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}
	
	public ReplyAniView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}
	
	public ReplyAniView(Context context) {
		super(context);
		initWithContext(context);
	}

	/**
	 * face_num is assigned before initWithContext because it decides which layout is inflated and
	 * which margins are computed there.
	 */
	public ReplyAniView(Context context,int num) {
		super(context);
		face_num=num;
		initWithContext(context);
	}

	/**
	 * Order matters: the layout must be inflated before get_layout_id looks up its children. Any
	 * face_num other than 2 inflates the three-label layout.
	 */
	private void initWithContext(Context context){  
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
		if(face_num==2){
	        inflater.inflate(R.layout.reply_ani_2, this, true);	
		}else{
	        inflater.inflate(R.layout.reply_ani, this, true);
		}
        get_layout_id();
        CaculatePx();
	}
	
	public int get_select_id(){
		return select_index;
	}
	
	/**
	 * Jumps without animation: it places the frame at the index's margin, recolours the labels and
	 * sets the image. The last index is tested first, so with two positions index 1 takes the
	 * last-position look. An index matching no branch still sets select_index but changes nothing
	 * on screen.
	 */
	public void set_select_id(int index){
		// redraw_layout needs mrect_imglay, which exists only after onLayout, so the index is kept
		// for later.
		if(layouted==false){
			wait_sel_index=index;
			return;
		}
		select_index=index;
		if(index==face_num-1){			
			redraw_layout(third_margin);		
			if(face_num==3){
				txt_1.setTextColor(normal_txt_color);
				txt_2.setTextColor(normal_txt_color);
				txt_3.setTextColor(select_txt_color);
				face_img.setImageResource(R.drawable.face_finish);
			}else{
				txt_1.setTextColor(normal_txt_color);
				txt_3.setTextColor(select_txt_color);
				face_img.setImageResource(R.drawable.face_nook);
			}
		}else if(index==1){
			redraw_layout(second_margin);			
			txt_1.setTextColor(normal_txt_color);
			txt_2.setTextColor(select_txt_color);
			txt_3.setTextColor(normal_txt_color);
			face_img.setImageResource(R.drawable.face_nook);
		}else if(index==0){
			redraw_layout(first_margin);
			if(face_num==3){
				txt_1.setTextColor(select_txt_color);
				txt_2.setTextColor(normal_txt_color);
				txt_3.setTextColor(normal_txt_color);
			}else{
				txt_1.setTextColor(select_txt_color);
				txt_3.setTextColor(normal_txt_color);
			}
			face_img.setImageResource(R.drawable.face_ok);
		}		
	}
	
	/**
	 * Ends a one-step slide to the right. The TranslateAnimation moved only the drawing, so after
	 * clearAnimation the frame would jump back; setting the next position's margin keeps it where
	 * the slide ended.
	 */
	private Animation.AnimationListener animationListener_right = new Animation.AnimationListener()  
  {  
	    public void onAnimationStart(Animation animation) { 			     
	    }    
	    public void onAnimationEnd(Animation animation)   
	    { 
	    	in_animation=false;
	    	select_index++;
	    	
	    	img_lay.clearAnimation(); //这样就不会再动了
	    	
	    	// With two positions the index after the step is always 1, the last, so the first
	    	// branch runs.
	    	if(select_index==face_num-1){
	    		//第3张图

	    		redraw_layout(third_margin);		
				if(face_num==3){
					txt_1.setTextColor(normal_txt_color);
					txt_2.setTextColor(normal_txt_color);
					txt_3.setTextColor(select_txt_color);
					face_img.setImageResource(R.drawable.face_finish);
				}else{
					txt_1.setTextColor(normal_txt_color);
					txt_3.setTextColor(select_txt_color);
					face_img.setImageResource(R.drawable.face_nook);
				}
	    			    		
	    	}
	    	else if(select_index==1){
	    		//第2张图
				redraw_layout(second_margin);			
				txt_1.setTextColor(normal_txt_color);
				txt_2.setTextColor(select_txt_color);
				txt_3.setTextColor(normal_txt_color);
				face_img.setImageResource(R.drawable.face_nook);
	    	}	    	
	    }   
	    public void onAnimationRepeat(Animation animation) {   
	    }   
 } ;  
	
	/**
	 * Ends the two-step slide from first to last, which is only started with three positions, so
	 * it sets index 2 and the three-label look directly.
	 */
	private Animation.AnimationListener animationListener_right_2 = new Animation.AnimationListener()  
	  {  
		    public void onAnimationStart(Animation animation) { 	    	
		     
		    }    
		    public void onAnimationEnd(Animation animation)   
		    {    	
		    	in_animation=false;
	    		select_index=2;
	    		img_lay.clearAnimation(); //这样就不会再动了
	    		
	    		//第3张图
	    		redraw_layout(third_margin);	
				txt_1.setTextColor(normal_txt_color);
				txt_2.setTextColor(normal_txt_color);
				txt_3.setTextColor(select_txt_color);
				face_img.setImageResource(R.drawable.face_finish);    		
		    }   
		    public void onAnimationRepeat(Animation animation) {   
		    }   
	 } ; 
	 
	 /**
	  * Ends a one-step slide to the left: index 0 gets the first margin, index 1 the middle one.
	  */
	 private Animation.AnimationListener animationListener_left = new Animation.AnimationListener()  
	  {  
		    public void onAnimationStart(Animation animation) { 	    	
		     
		    }    
		    public void onAnimationEnd(Animation animation)   
		    {   
		    	in_animation=false;
		    	select_index--;
		    	img_lay.clearAnimation();
		    	if(select_index==0){
		    		//第1张图
		    		redraw_layout(first_margin);
		    		if(face_num==3){
						txt_1.setTextColor(select_txt_color);
				    	txt_2.setTextColor(normal_txt_color);
				    	txt_3.setTextColor(normal_txt_color);		    			
		    		}else{
		    			txt_1.setTextColor(select_txt_color);
				    	txt_3.setTextColor(normal_txt_color);
		    		}
		    		face_img.setImageResource(R.drawable.face_ok);
		    	
		    	}
		    	else if(select_index==1){
		    		//第2张图
					redraw_layout(second_margin);			
					txt_1.setTextColor(normal_txt_color);
					txt_2.setTextColor(select_txt_color);
					txt_3.setTextColor(normal_txt_color);
					face_img.setImageResource(R.drawable.face_nook);
		    	}		    	
		    }   
		    public void onAnimationRepeat(Animation animation) {   
		    }   
	 } ; 
	 
	 /**
	  * Ends the two-step slide back to the first position; the index is set to 0 outright, so the
	  * check below always passes.
	  */
	 private Animation.AnimationListener animationListener_left_2 = new Animation.AnimationListener()  
	  {  
		    public void onAnimationStart(Animation animation) { 	    	
		     
		    }    
		    public void onAnimationEnd(Animation animation)   
		    {    	
		    	in_animation=false;
		    	select_index=0;
		    	img_lay.clearAnimation(); //这样就不会再动了
		    	
		    	if(select_index==0){
		    		//第1张图
		    		redraw_layout(first_margin);
		    		if(face_num==3){
				    	txt_1.setTextColor(select_txt_color);
				    	txt_2.setTextColor(normal_txt_color);
				    	txt_3.setTextColor(normal_txt_color);		    			
		    		}else{
		    			txt_1.setTextColor(select_txt_color);
				    	txt_3.setTextColor(normal_txt_color);
		    		}
		    		face_img.setImageResource(R.drawable.face_ok);
		    	}		    	
		    }   
		    public void onAnimationRepeat(Animation animation) {   
		    }   
	 } ; 
	

	private void get_layout_id(){
		txt_1=(TextView)findViewById(R.id.txt_1);
		txt_2=(TextView)findViewById(R.id.txt_2);
		txt_3=(TextView)findViewById(R.id.txt_3);
		img_lay=(FrameLayout)findViewById(R.id.img_lay);
		face_img=(ImageView)findViewById(R.id.face_img);		
	}
	
	/**
	 * Converts dp to pixels with rounding. For example, at density 2.0, screen_w 1080 and three
	 * positions: face_bg_w = 234, first_margin = 36, second_margin = (1080-234)/2 = 423,
	 * third_margin = 1080-36-234 = 810, move = 423-36 = 387, and 2*move = 774 equals third minus
	 * first. Positions come from the display width, not this view's width.
	 */
	private void CaculatePx(){
		screen_w=getResources().getDisplayMetrics().widthPixels;
		scale=getResources().getDisplayMetrics().density;
		// 15dp drag threshold, 30 px at density 2.0.
		delta=(int) (15 * scale + 0.5f);
		
		face_bg_w=(int) (117 * scale + 0.5f);
		face_bg_h=(int) (117 * scale + 0.5f);
		
		if(face_num==2){
			first_margin=(int) (24 * scale + 0.5f);
		}else{
			first_margin=(int) (18 * scale + 0.5f);
		}		
		second_margin=(screen_w-face_bg_w)/2;
		third_margin=screen_w-first_margin-face_bg_w;
		// With two positions, one step covers the whole distance from first to last.
		if(face_num==2){
			move=third_margin-first_margin;
		}else{
			move=second_margin-first_margin;
		}
	}
	
	/**
	 * Moves img_lay for real by rewriting its left margin, then shifts the hit-test rectangle to
	 * the same left edge while keeping its top and bottom. It must run after onLayout, since
	 * mrect_imglay is null before that.
	 */
	private void redraw_layout(int marinleft){
		
		RelativeLayout.LayoutParams mlp=(RelativeLayout.LayoutParams)img_lay.getLayoutParams();
		mlp.setMargins(marinleft, 0, 0, 0);
		
		img_lay.setLayoutParams(mlp);
		Log.w("mlp","redraw_layout marinleft = "+marinleft);


		int l=mrect_imglay.left;
		int t=mrect_imglay.top;
		int r=mrect_imglay.right;
		int b=mrect_imglay.bottom;

		mrect_imglay.set(marinleft,t,marinleft+face_bg_w,b);
	}

	/**
	 * Marks the view as laid out, records the image bounds, applies any pending index and attaches
	 * the label click listeners, which are replaced on every layout pass.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	    layouted=true;
	    
		// The bounds are retried on later passes while mrect.bottom is 0, so a pass that gives an
		// empty global rect does not fix them.
		if(mrect==null || mrect.bottom==0){
		 
			 if(mrect==null)
				 mrect=new Rect(); 
		     this.getGlobalVisibleRect(mrect);    
		     
		     Log.w("mlp","onLayout mrect.bottom = "+mrect.bottom);
			 
			 left=img_lay.getLeft();
			 top=img_lay.getTop();
			 right=img_lay.getRight();
			 bottom=img_lay.getBottom();
			 
			 // Left and right are img_lay's position inside this view with no horizontal offset,
			 // while top and bottom are moved by mrect.top; onTouchEvent compares them with raw
			 // screen coordinates.
			 mrect_imglay=new Rect(left,mrect.top+top,right,mrect.top+bottom);
			 
			 Log.w("mlp","onLayout l = "+left+",t="+top+", r="+right+", b="+bottom);		 
		}
		
		// wait_sel_index is applied once on the next layout pass and then cleared.
		if(wait_sel_index!=0){
			set_select_id(wait_sel_index);
			wait_sel_index=0;
			
		}
        txt_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {   
				txt1click();
			}   
		});  
        txt_2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {   
        		txt2click();
        	}   
        });
        txt_3.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {   
        		txt3click();
        	}   
        });
	}
	
	/**
	 * Tap on the first label: one step left from the middle, or two steps left from the last; with
	 * two positions it is always one step.
	 */
	private void txt1click(){
		if(in_animation)
			return;
		if(select_index==0)
			return;
		if(face_num==2){
			doleftanimation();
		}else{
			if(select_index==1){
				doleftanimation();
			}else{
				doleftanimation_2();
			}			
		}			
	}
    
	/**
	 * Tap on the middle label: one step right from the first, or one step left from the last.
	 */
	private void txt2click(){
		if(in_animation)
			return;
		if(select_index==1)
			return;
		if(face_num==2){
			dorightanimation();
		}else{
			if(select_index==0){
				dorightanimation();
			}else{
				doleftanimation();
			}
		}		
	}
	/**
	 * Tap on the last label: one step right from the middle, or from the first when there are two
	 * positions; two steps right from the first of three.
	 */
	private void txt3click(){
		if(in_animation)
			return;
		if(select_index==face_num-1)
			return;
		if(face_num==2){
			dorightanimation();
		}else{
			if(select_index==0){
				dorightanimation_2();
			}else{			
				dorightanimation();
			}
		}		
	}
    
	/**
	 * The slide starts from a posted Runnable, but in_animation is set at once, so input arriving
	 * before it runs is already ignored. The animation is built on first use and reused; move is
	 * fixed after construction, so the cached distance stays valid.
	 */
	private void dorightanimation(){   

	    if(img_lay != null){   		    	
	    	post(new Runnable() {   
			    public void run() {   
			        if (rightanimation == null) {     	    
			   	      //动画是移动的图片x，y轴变化，0：没变  
			        	rightanimation = new TranslateAnimation(0,move,0,0);  
			        	rightanimation.setDuration(mAnimationDuration);   
			        	rightanimation.setAnimationListener(animationListener_right);  
			        }    
			        img_lay.startAnimation(rightanimation);    
			        rightanimation.startNow();
			    }   
			});  
	       
			in_animation=true; 
	    }
	}
	
	/**
	 * Two-step version sliding by 2*move, with its own cached animation and listener.
	 */
	private void dorightanimation_2(){    

	    if(img_lay != null){   		    	
	    	post(new Runnable() {   
			    public void run() {   
			        if (rightanimation_2 == null) {     	    
			   	      //动画是移动的图片x，y轴变化，0：没变  
			        	rightanimation_2 = new TranslateAnimation(0,2*move,0,0);  
			        	rightanimation_2.setDuration(mAnimationDuration);   
			        	rightanimation_2.setAnimationListener(animationListener_right_2);  
			        }    
			        img_lay.startAnimation(rightanimation_2);    
			        rightanimation_2.startNow();
			    }   
			});  
	       
			in_animation=true; 
	    }
	  	
	}
	
	/**
	 * One-step slide by -move; animationListener_left decrements the index when it ends.
	 */
	private void doleftanimation(){    

	    if(img_lay != null){   		    	
	    	post(new Runnable() {   
			    public void run() {   
			        if (leftanimation == null) {     	    
			   	      //动画是移动的图片x，y轴变化，0：没变  
			        	leftanimation = new TranslateAnimation(0,0-move,0,0);  
			        	leftanimation.setDuration(mAnimationDuration);   
			        	leftanimation.setAnimationListener(animationListener_left);  
			        }    
			        img_lay.startAnimation(leftanimation);    
			        leftanimation.startNow();
			    }   
			});  
	       
			in_animation=true; 
	    }
	  	
	}
	
	/**
	 * Two-step slide by -2*move, ending at index 0.
	 */
	private void doleftanimation_2(){    

	    if(img_lay != null){   		    	
	    	post(new Runnable() {   
			    public void run() {   
			        if (leftanimation_2 == null) {     	    
			   	      //动画是移动的图片x，y轴变化，0：没变  
			        	leftanimation_2 = new TranslateAnimation(0,0-2*move,0,0);  
			        	leftanimation_2.setDuration(mAnimationDuration);   
			        	leftanimation_2.setAnimationListener(animationListener_left_2);  
			        }    
			        img_lay.startAnimation(leftanimation_2);    
			        leftanimation_2.startNow();
			    }   
			});  
	       
			in_animation=true; 
	    }
	  	
	}
	
	
	/**
	 * Always returns true, so this view keeps receiving the MOVE and UP events of a gesture that
	 * began on it.
	 */
	public boolean onTouchEvent(MotionEvent event) {        
		
		switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN: { 
        	
        	// Raw screen coordinates, compared with mrect_imglay to decide whether a later drag
        	// may move the image.
        	lastX = (int) event.getRawX(); 
        	lastY = (int) event.getRawY();
        	
        	if ((lastX >= mrect_imglay.left && lastX <= mrect_imglay.right
					&& lastY >= mrect_imglay.top && lastY <= mrect_imglay.bottom)) {
        		pressimg=true;
			}else{
				pressimg=false;
			}
        	Log.w("mlp","ACTION_DOWN  lastX ="+lastX+",lastY = "+lastY+",pressimg="+pressimg);
            break;  
        }  
        case MotionEvent.ACTION_MOVE:{  
        	
    		// Distance is measured from the down point, so the drag adds up until it passes delta;
    		// with delta 30 px, a drag 31 px right from index 0 starts dorightanimation.
    		int dx = (int) event.getRawX() - lastX; 
    		int deltafabs = Math.abs(dx);	
    		// During a slide the move is skipped but pressimg stays set, so continuing the same
    		// drag after the slide ends can trigger another step.
    		if(in_animation)
    			break;
    		if(pressimg && deltafabs > delta){    	    	    	
    			
    	    	// A drag past either end clears pressimg, so the gesture does nothing more.
    	    	if(select_index==0 && dx<0){
    	    		pressimg=false;
    	    		break;
    	    	}else if(select_index==face_num-1 && dx>0){
    	    		pressimg=false;
    	    		break;
    	    	}    
    	    	
    	    	if(dx>0){
    	    		dorightanimation();
    	    	}else if(dx<0){
    	    		doleftanimation();
    	    	}	    	  
    	    
    			// Cleared so that one gesture triggers one slide of a single step.
    			pressimg=false;	
    		}
    		 		
        	break;
        }	
        case MotionEvent.ACTION_UP:{          	
        
        	// A release never changes the selection itself.
        	pressimg=false; 
        	Log.w("mlp","MotionEvent.ACTION_UP");
        	break;
        }
        }  
		return true; 
	}     
    
}
