/*
 * Shows a rating as five star images, each empty, half or full, inside a LinearLayout filled from
 * company_score_layout. setScore(String) parses the text and passes the number to setScore(float),
 * which maps it to stars in half-point steps.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.lanvavo.dingwork.R;

public class CompanyScoreView extends LinearLayout{

	private ImageView start1;
	private ImageView start2;
	private ImageView start3;
	private ImageView start4;
	private ImageView start5;

	
	public CompanyScoreView(Context context) {
		this(context, null);
	}

	public CompanyScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this view as parent, so the stars become its children and the findViewById
		// calls below find them directly.
		LayoutInflater.from(context).inflate(R.layout.company_score_layout, this);
		this.start1=(ImageView) findViewById(R.id.star_1);
		this.start2=(ImageView) findViewById(R.id.star_2);
		this.start3=(ImageView) findViewById(R.id.star_3);
		this.start4=(ImageView) findViewById(R.id.star_4);
		this.start5=(ImageView) findViewById(R.id.star_5);
	}
	
	public void setScore(String score){
		// Text that does not parse as a number is ignored, leaving the stars as they were.
		try {
			float sc = Float.parseFloat(score);
			setScore(sc);
		}catch (NumberFormatException e){

		}
	}

	/**
	 * 参数：score为0-5
	 */
	public void setScore(float score){
		// All stars are cleared first, so each branch sets only the stars it fills. Star k is full
		// when the score is at least k and half when it is at least k minus 0.5; for 3.7 the "< 4"
		// branch gives three full stars and a half fourth. Below 0.5 no star is filled, 5 or more
		// fills all five, and NaN fails every comparison and also lands on five full stars.
		this.start1.setImageResource(R.drawable.star_zero);
		this.start2.setImageResource(R.drawable.star_zero);
		this.start3.setImageResource(R.drawable.star_zero);
		this.start4.setImageResource(R.drawable.star_zero);
		this.start5.setImageResource(R.drawable.star_zero);
		if(score< 0.5f){
			this.start1.setImageResource(R.drawable.star_zero);
		}else if(score < 1f){
			this.start1.setImageResource(R.drawable.star_half);
		}else if(score < 1.5f){
			this.start1.setImageResource(R.drawable.star_one);
		}else if(score < 2f){
			this.start1.setImageResource(R.drawable.star_one);
			this.start2.setImageResource(R.drawable.star_half);
		}else if(score < 2.5f){
			this.start1.setImageResource(R.drawable.star_one);
			this.start2.setImageResource(R.drawable.star_one);
		}else if(score <3f){
			this.start1.setImageResource(R.drawable.star_one);
			this.start2.setImageResource(R.drawable.star_one);
			this.start3.setImageResource(R.drawable.star_half);
		}else if(score < 3.5f){
			this.start1.setImageResource(R.drawable.star_one);
			this.start2.setImageResource(R.drawable.star_one);
			this.start3.setImageResource(R.drawable.star_one);
		}else if(score < 4f){
			this.start1.setImageResource(R.drawable.star_one);
			this.start2.setImageResource(R.drawable.star_one);
			this.start3.setImageResource(R.drawable.star_one);
			this.start4.setImageResource(R.drawable.star_half);
		}else if(score < 4.5f){
			this.start1.setImageResource(R.drawable.star_one);
			this.start2.setImageResource(R.drawable.star_one);
			this.start3.setImageResource(R.drawable.star_one);
			this.start4.setImageResource(R.drawable.star_one);
		}else if(score < 5f){
			this.start1.setImageResource(R.drawable.star_one);
			this.start2.setImageResource(R.drawable.star_one);
			this.start3.setImageResource(R.drawable.star_one);
			this.start4.setImageResource(R.drawable.star_one);
			this.start5.setImageResource(R.drawable.star_half);
		}else{
			this.start1.setImageResource(R.drawable.star_one);
			this.start2.setImageResource(R.drawable.star_one);
			this.start3.setImageResource(R.drawable.star_one);
			this.start4.setImageResource(R.drawable.star_one);
			this.start5.setImageResource(R.drawable.star_one);
		}
	}



}
