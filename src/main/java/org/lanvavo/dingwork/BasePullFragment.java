/*
 * Base for fragments with a PullRefreshView. It maps how far the header is pulled to one of eight
 * background shades on gradientTopView, computes a white mask colour, and forwards up, down and
 * top moves to the pull view. Subclasses assign the protected views and pullDownDistance. After
 * setBasePullDisable(true), the moving, hiding and shading methods all return early.
 */
package org.lanvavo.dingwork;

import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import org.lanvavo.dingwork.view.PullRefreshView;

public abstract class BasePullFragment extends BaseFragment {
	/**
	 * 关闭
	 * @param disable
	 */
	public void setBasePullDisable(boolean disable){
		this.disable = disable;
	}
	protected PullRefreshView pullRefreshView;
	protected int pullDownDistance;
	protected View gradientTopView;
	protected View contentView;
	protected View titleFront;
	/**
	 * ratio = offsetY / pullDownDistance, capped at 1, picks a drawable: the first step ends at
	 * 0.1, then steps of 0.125 follow. For example, an offset of 90 over a distance of 200 gives
	 * 0.45 and pull_3. Negative offsets give pull_0, and a zero distance produces infinity or NaN,
	 * both of which end on pull_7.
	 */
	protected void setGradientTopView(int offsetY) {
		if(disable)return;
		
		float ratio = (float) offsetY / pullDownDistance;
		if (ratio > 1) {
			ratio = 1;
		} 
		if(ratio < 0.1f){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_0);
			log_w("setGradientTopView   jbshape_frag_pull_0");
		} else if(ratio < 0.25f){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_1);
			log_w("setGradientTopView   jbshape_frag_pull_1");
		} else if(ratio < 0.375f){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_2);
			log_w("setGradientTopView   jbshape_frag_pull_2");
		} else if(ratio < 0.5f){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_3);
			log_w("setGradientTopView   jbshape_frag_pull_3");
		} else if(ratio < 0.625f){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_4);
			log_w("setGradientTopView   jbshape_frag_pull_4");
		} else if(ratio < 0.75f){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_5);
			log_w("setGradientTopView   jbshape_frag_pull_5");
		} else if(ratio < 0.875f){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_6);
			log_w("setGradientTopView   jbshape_frag_pull_6");
		} else if(ratio < 1f){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_7);
			log_w("setGradientTopView   jbshape_frag_pull_7");
		} else {
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_7);
			log_w("setGradientTopView   jbshape_frag_pull_7");
		}
	}
	
	
	/**
	 * Alpha rises linearly from 112 at ratio 0 to 255 at ratio 1 while the colour stays white;
	 * ratio 0.5 gives 112 + 71 = 183.
	 */
	protected int getMaskColor(float ratio){
		int a = (int)(143 * ratio) + 112;
		int r = 255;
		int g = 255;
		int b = 255;

        return Color.argb(a, r, g, b);
	}

	private boolean disable = false;
	public void animateUp(){
		if(disable){
			return;
		}
		
		// The pull view is null until the subclass assigns it, and moves are ignored until then.
		if(pullRefreshView==null)return;
		
		pullRefreshView.animateToPositionForUp();
	}
	public void animateDown(){
		if(disable){
			return;
		}
		
		if(pullRefreshView==null)return;
		
		pullRefreshView.animateToPositionForDown();
	}
	public void goTop(){
		if(disable){
			return;
		}
		
		if(pullRefreshView==null)return;
		
		pullRefreshView.goTop();
	}
	//使回到顶部后可以上拉
	public void goDown(){
		if(disable){
			return;
		}
		
		if(pullRefreshView==null)return;
		
		pullRefreshView.goDowm();
	}

	public void animateUpFromCreat(){
		if(disable){
			return;
		}
		// contentView must already be set here. If the arguments mark the tab as expanded, the up
		// animation is posted to run after the current layout pass, and the flag is cleared so a
		// later call does not collapse the tab again. Otherwise the content is simply shown.
		if(this.getArguments() != null){
			boolean isExpended = this.getArguments().getBoolean("info_tab_expended",false);
			if(isExpended){
				//表示收起来
				contentView.post(new Runnable() {
					@Override
					public void run() {
						animateUp();
					}
				});
				getArguments().putBoolean("info_tab_expended",false);
			}
			else{
				contentView.setVisibility(View.VISIBLE);
			}
			
			this.log_w("animateUpFromCreat  info_tab_expended.="+isExpended);
		}
		else{
			contentView.setVisibility(View.VISIBLE);
			this.log_w("animateUpFromCreat  contentView.setVisibility(View.VISIBLE)");
		}
	}

	public void hideContentView() {
		if(disable){
			return;
		}
		if(contentView!=null)
			contentView.setVisibility(View.INVISIBLE);
	}

	protected void hideMe(){
		if(disable){
			return;
		}
		FragmentTransaction fragM = getActivity().getSupportFragmentManager().beginTransaction();
		fragM.hide(this);
		// Commits while allowing state loss, so hiding does not throw after the activity has saved
		// its state.
		fragM.commitAllowingStateLoss();
	}
}
