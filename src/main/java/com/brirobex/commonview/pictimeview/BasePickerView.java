/*
 * Shows a bottom sheet by adding a full-screen overlay to the activity's content frame and
 * animating it in and out, instead of opening a separate window. The constructor reads the display
 * metrics and builds the overlay once. show() gets a fresh content view from the subclass through
 * createContentView, marks the sheet attached, adds the overlay and starts a slide animation for
 * the content and a fade for the backdrop. dismiss() starts the out animations; when the content
 * animation ends it posts onDismissFinished, which removes the overlay and clears the attached and
 * dismissing flags. The back key on the focused overlay and a touch-down on the backdrop both call
 * dismiss.
 */
package com.brirobex.commonview.pictimeview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import xtom.frame.R;

/**
 * 从底部弹出的选择器基类，子类实现 createContentView 提供内容
 */
public abstract class BasePickerView<V extends View> implements DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {
    /**
     * Full-screen backdrop that fades in and out; with cancel-on-outside enabled it also carries
     * the touch listener that dismisses the sheet.
     */
    protected ViewGroup outmostContainer;
    /**
     * Holds the subclass's content view; contentLayoutParams pin it to the bottom of the overlay.
     */
    protected ViewGroup contentContainer;

    private ViewGroup rootView;
    /**
     * The activity's android.R.id.content frame; rootView is added to it and removed from it on
     * each show and dismiss.
     */
    private ViewGroup contentHost;
    /**
     * Set before the overlay is added and cleared only in onDismissFinished, so isShowing reports
     * true for the whole time, including the out animation.
     */
    private boolean attached;
    /**
     * Blocks repeated dismiss calls (for example a back press and a backdrop touch) from
     * restarting the out animation; only onDismissFinished clears it.
     */
    private boolean dismissing;
    private Animation outmostInAnimation;
    private Animation outmostOutAnimation;
    private Animation contentInAnimation;
    private Animation contentOutAnimation;
    private boolean enabled = false;

    /**
     * Full width, height wrapped to the content, gravity bottom: inside the full-screen frame this
     * places the sheet at the bottom edge.
     */
    private final FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    protected Activity activity;
    protected int screenWidth;
    protected int screenHeight;
    protected float density;

    /**
     * Only fires while rootView has focus, which show requests. It acts on ACTION_DOWN only so the
     * matching ACTION_UP does not trigger a second dismiss, and it returns true so the back press
     * is consumed here and not passed on to the activity.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isShowing()) {
                dismiss();
                return true;
            }
            return false;
        }
    };

    /**
     * Dismisses on the first touch-down on the backdrop. It returns false, so the event is not
     * consumed by this listener.
     */
    private final View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            return false;
        }
    };

    /**
     * Screen size and density are read once here and kept in the protected fields for subclasses.
     */
    public BasePickerView(Activity activity) {
        this.activity = activity;

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;

        initView();
    }

    /**
     * The animations are created here; animateIn and dismiss recreate them only if they are null.
     * The overlay is inflated with contentHost as parent for its layout params but is not attached
     * until show.
     */
    private void initView() {
        contentInAnimation = createShowAnimation();
        contentOutAnimation = createDismissAnimation();
        outmostInAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_in3);
        outmostOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_out3);

        LayoutInflater inflater = LayoutInflater.from(activity);
        contentHost = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = (ViewGroup) inflater.inflate(org.lanvavo.dingwork.R.layout.layout_basepickerview, contentHost, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) rootView.findViewById(org.lanvavo.dingwork.R.id.content_container);
        contentContainer.setLayoutParams(contentLayoutParams);
        outmostContainer = (ViewGroup) rootView.findViewById(org.lanvavo.dingwork.R.id.outmost_container);

        // Must come after rootView is assigned, because setCanceledOnTouchOutside does nothing
        // while rootView is null.
        setCanceledOnTouchOutside(true);

        // Focusable in touch mode is needed so that requestFocus in show succeeds and key events
        // reach keyListener.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);

        rootView.setOnKeyListener(keyListener);
    }

    /**
     * Clears any previous content first, so each show leaves exactly the new view in the
     * container.
     */
    public void setContent(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    public boolean onBackPressed() {
        dismiss();
        return false;
    }

    /**
     * 监听BACK按钮
     */
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Forwards to dismiss; the dismissing flag makes a second call while the animation runs
     * harmless.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        dismiss();
    }

    public Context getContext() {
        return activity;
    }

    private void animateIn(View view) {
        contentHost.addView(view);
        if (contentInAnimation == null) {
            contentInAnimation = createShowAnimation();
        }
        if (outmostInAnimation == null) {
            outmostInAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_in3);
        }

        contentContainer.startAnimation(contentInAnimation);
        outmostContainer.startAnimation(outmostInAnimation);
    }

    /**
     * Returns early while showing, because adding rootView to contentHost a second time would
     * throw for a view that already has a parent.
     */
    public void show() {
        if (isShowing())
            return;

        setContent(createContentView());
        attached = true;
        animateIn(rootView);
        rootView.requestFocus();
    }

    /**
     * True from show until onDismissFinished; a show call during the out animation therefore does
     * nothing.
     */
    public boolean isShowing() {
        return rootView.getParent() != null || attached;
    }

    /**
     * Only the content animation's end drives removal of the overlay; the end of the backdrop
     * animation is not observed.
     */
    public void dismiss() {
        if (dismissing)
            return;
        dismissing = true;

        if (contentOutAnimation == null) {
            contentOutAnimation = createDismissAnimation();
        }
        if (outmostOutAnimation == null) {
            outmostOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_out3);
        }
        contentOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is deferred to a later message-loop pass instead of being done inside
                // the animation callback.
                contentHost.post(new Runnable() {

                    @Override
                    public void run() {
                        onDismissFinished();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentContainer.startAnimation(contentOutAnimation);
        outmostContainer.startAnimation(outmostOutAnimation);
    }

    // Called after the dismissing animation has finished to remove the
    // rootView from the content view
    public void onDismissFinished() {
        contentHost.removeView(rootView);
        // Clearing both flags here is what allows the next show and the next dismiss to run.
        attached = false;
        dismissing = false;
    }

    /**
     * Called on every show, so the content view is built again each time the sheet opens.
     */
    protected abstract V createContentView();

    /**
     * Overridable; the default slides the content in from the bottom. It is also called from
     * initView during construction.
     */
    public Animation createShowAnimation() {
        return AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
    }

    /**
     * 默认的动画
     */
    public Animation createDismissAnimation() {
        return AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
    }

    /**
     * Returns this for chaining. With false the listener is removed, so backdrop touches no longer
     * close the sheet and only the back key or code can.
     */
    protected BasePickerView setCanceledOnTouchOutside(boolean cancelable) {
        if (rootView != null) {
            View keyBackOnlyView = rootView.findViewById(org.lanvavo.dingwork.R.id.outmost_container);
            if (cancelable)
                keyBackOnlyView.setOnTouchListener(outsideTouchListener);
            else
                keyBackOnlyView.setOnTouchListener(null);
        }
        return this;
    }
}
