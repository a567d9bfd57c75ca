/*
 * Shows three dot images that fill in one after another in a loop as a busy indicator. The
 * constructor inflates the dot layout into this LinearLayout, builds an integer animator over 0..3
 * that repeats every second, and starts it at once. Each animation frame marks one, two or three
 * dots as selected. Ending the animator when the view leaves the window stops the updates.
 */
package org.lanvavo.dingwork.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.lanvavo.dingwork.R;

public class LoadingView extends LinearLayout {
    private ImageView view1;
    private ImageView view2;
    private ImageView view3;
    private ValueAnimator valueAnimator;
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.nearby_loading_layout, this);
        view1=findViewById(R.id.point_1);
        view2=findViewById(R.id.point_2);
        view3=findViewById(R.id.point_3);

        // The field is still null in a fresh instance, so this block runs once per constructed
        // view.
        if (valueAnimator==null){
            valueAnimator = ValueAnimator.ofInt(0,3).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt(0,3) yields 0, 1 or 2 for most of each second and reaches 3 only at
                    // the end of a cycle. Value 3 matches no case, so the last selection, with all
                    // three dots selected, stays until the next cycle starts at 0.
                    int n = (int) animation.getAnimatedValue();
                    switch (n) {
                        case 0:
                            view1.setSelected(true);
                            view2.setSelected(false);
                            view3.setSelected(false);
                            break;
                        case 1:
                            view1.setSelected(true);
                            view2.setSelected(true);
                            view3.setSelected(false);
                            break;
                        case 2:
                            view1.setSelected(true);
                            view2.setSelected(true);
                            view3.setSelected(true);
                            break;
                    }
                }
            });
        }
            valueAnimator.start();

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() stops the infinite repeat and jumps to the final value 3, which selects nothing
        // new, so no further updates touch the detached dots.
        if (valueAnimator!=null)
            valueAnimator.end();
    }


}
