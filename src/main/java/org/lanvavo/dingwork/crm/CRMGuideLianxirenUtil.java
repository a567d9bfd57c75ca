/*
 * Shows guide overlays from the com.guideview library: the screen is dimmed, a rounded rectangle
 * around a target stays lit, and a hint image from a drawable is placed just below it. The button
 * entry points go through showGuideView, which builds a GuideViewHelper. Another variant targets
 * an area inside a DWebView, and the five-argument showCrmGuideApplication builds a GuideView by
 * hand inside a given layout. The current overlay is kept in viewHelper or guideView, so the next
 * helper guide can close it and onKeyBack can close either. Dismiss callbacks clear those fields,
 * and a tap inside the lit area is passed on to the button or to the page's script.
 */
package org.lanvavo.dingwork.crm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.guideview.GuideView;
import com.guideview.GuideViewHelper;
import com.guideview.LayoutStyle;
import com.guideview.LightType;
import com.guideview.ViewInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.User;

import wendu.dsbridge.DWebView;

public class CRMGuideLianxirenUtil {
    /**
     * Helper for the overlay shown through showGuideView, or null when there is none. Its dismiss
     * callback resets it to null.
     */
    private GuideViewHelper viewHelper = null;

    /**
     * Overlay built directly by the five-argument showCrmGuideApplication. Its dismiss callback
     * resets it to null.
     */
    private GuideView guideView;

    /**
     * Double-checked creation: the volatile field and the class lock make concurrent first calls
     * end with one shared instance.
     */
    public static CRMGuideLianxirenUtil getInstance() {
        if (singleton == null) {
            synchronized (CRMGuideLianxirenUtil.class) {
                if (singleton == null) {
                    singleton = new CRMGuideLianxirenUtil();
                }
            }
        }
        return singleton;
    }

    private static volatile CRMGuideLianxirenUtil singleton = null;


    public CRMGuideLianxirenUtil() {
        super();

    }


    /**
     * The three button variants differ only in the hint drawable they pass to showGuideView.
     */
    public GuideViewHelper showCrmGuideLianxiren(Activity activity, User user, View add_btn) {
        return showGuideView(activity, user, add_btn, R.drawable.crm_guid_add_customer_company);
    }

    public GuideViewHelper showCrmGuidePersonal(Activity activity, User user, View add_btn) {

        return showGuideView(activity, user, add_btn, R.drawable.crm_guid_add_customer_person);
    }

    public GuideViewHelper showCrmGuideDepartment(Activity activity, User user, View add_btn) {
        return showGuideView(activity, user, add_btn, R.drawable.crm_guid_add_customer_department);

    }

    /**
     * Web view variant. The target is given as a ViewInfo area, and a tap inside it calls the
     * page's handler instead of clicking a view.
     */
    public GuideViewHelper showCrmGuideDepartment(Activity activity, User user, ViewInfo info, DWebView webView) {
        return showGuideView(activity, user, info, R.drawable.crm_guid_add_customer_department, webView);

    }

    /**
     * Shows the same company guide over add_btn as showCrmGuideLianxiren does, through
     * showGuideView.
     */
    public GuideViewHelper showCrmGuideApplication(Activity activity, User user, View add_btn, ViewGroup layout, FrameLayout.LayoutParams parm, int state_bar_height) {
        return showGuideView(activity, user, add_btn, R.drawable.crm_guid_add_customer_company);
    }

    /**
     * Builds the overlay by hand and adds it to layout rather than to the window. Both views must
     * already be laid out, because positions and sizes read before layout are zero. This path does
     * not check isNewUser and does not close an earlier overlay. It returns nothing, and the
     * overlay is reached later through guideView.
     */
    public void showCrmGuideApplication(Activity activity, User user, final View add_btn, final ViewGroup layout, FrameLayout.LayoutParams parm) {

        int[] locationOf_add_btn = new int[2];
        add_btn.getLocationOnScreen(locationOf_add_btn); //获取在整个屏幕内的绝对坐标

        int[] locationOf_layout = new int[2];
        layout.getLocationOnScreen(locationOf_layout); //获取在整个屏幕内的绝对坐标

        //按钮相对于layout的尺寸和位置
        final ViewInfo info = new ViewInfo();
        info.height = add_btn.getHeight();
        info.width = add_btn.getWidth();
        // Gives the button position in layout coordinates. A button at screen (300, 500) inside a
        // layout at (0, 200) gives offsetX = 300 and offsetY = 300.
        info.offsetX = locationOf_add_btn[0] - locationOf_layout[0];
        info.offsetY = locationOf_add_btn[1] - locationOf_layout[1];
        info.paddingX = 5;
        info.paddingY = 5;

        guideView = new GuideView(activity);


        List<ViewInfo> viewInfos = new ArrayList<>();
        viewInfos.add(info);


        guideView.setViewInfos(viewInfos);

        // The decor view is passed only so the inflated root gets layout parameters. attachToRoot
        // is false, so the view is not added to the decor view.
        View customView = LayoutInflater.from(activity).inflate(R.layout.guide_mode_layout, (ViewGroup) activity.getWindow().getDecorView(), false);
        ((ImageView) customView.findViewById(R.id.img)).setImageResource(R.drawable.crm_guid_add_customer_company_app);
        // Places the image in two layout passes. It is added invisible, its margins are set after
        // the first pass, and it is shown after the second, so it never appears at the unadjusted
        // position.
        LayoutStyle decoration = new com.guideview.style.BottomStyle(customView) {
            @Override
            public void showDecorationOnScreen(final ViewInfo viewInfo, final ViewGroup parent) {
                // Inflates layoutRes only when no decoration view is set yet.
                if (decoView == null) {
                    decoView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                }
                parent.addView(decoView);
                decoView.setVisibility(View.INVISIBLE);
                decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Each listener removes itself so that it runs once. Below Jelly Bean the
                        // older removal method is needed, because removeOnGlobalLayoutListener
                        // does not exist there.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) decoView.getLayoutParams();
                        // The right margin is a third of the button width, so 90 px gives 30. The
                        // top margin puts the image below the button at offsetY + height + offset.
                        lp.rightMargin = viewInfo.width / 3;

                        lp.topMargin = viewInfo.offsetY + viewInfo.height + offset;
                        decoView.requestLayout();

                        // Waits for the layout pass that applies the new margins before making the
                        // view visible.
                        decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                decoView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        };
        List<LayoutStyle> layouts = new ArrayList<>();
        layouts.add(decoration);
        // The decoration is put into guideView here, before the style list is set on it.
        decoration.showDecorationOnScreen(info, guideView);

        guideView.setLayoutStyles(layouts);//添加提示信息

        guideView.setLightType(LightType.RoundRect);//形状

        guideView.setAlpha(128);//覆盖层的透明度

        // Passes the layout's screen origin, the same point that was subtracted from the button
        // position above.
        guideView.setPointCorrect(locationOf_layout);
        // The overlay handles its own taps.
        guideView.setOnClickListener(guideView);

        guideView.setOnDismissListener(new GuideView.OnDismissListener() {
            @Override
            public void dismiss() {
                // Clears the field so onKeyBack no longer finds a closed overlay.
                guideView = null;
            }

            @Override
            public void areaClick(boolean inviewClick) {
                if (inviewClick) {
                    // A tap inside the lit area acts as a tap on the real button.
                    add_btn.performClick();
                }
            }
        });

        // The parameters take the layout's current height, so the overlay covers the layout's full
        // height.
        parm.height = layout.getHeight();
        layout.addView(guideView, parm);
    }


    /**
     * Shared path for the button guides. A null user is replaced by the application's current
     * user. For a user marked new it shows nothing and returns the existing helper, which may be
     * null. Otherwise any helper that is showing is closed first, so only one helper guide is on
     * screen, and the new helper is stored and returned.
     */
    private GuideViewHelper showGuideView(Activity activity, User user, final View add_btn, int id) {
        if (user == null) {
            // The activity's application must be a DingdingApplication here, or the cast throws.
            DingdingApplication app = (DingdingApplication) activity.getApplication();
            user = app.getCurrentUser();
        }

        if (user.isNewUser()) {
            return viewHelper;
        }

        if (viewHelper != null && viewHelper.isShowing()) {
            //关闭引导图
            viewHelper.dismiss();
        }

        View customView = LayoutInflater.from(activity).inflate(R.layout.guide_mode_layout, (ViewGroup) activity.getWindow().getDecorView(), false);
        ((ImageView) customView.findViewById(R.id.img)).setImageResource(id);


        // Uses the same two-pass placement as showCrmGuideApplication, but changes only the top
        // margin.
        LayoutStyle decoration = new com.guideview.style.BottomStyle(customView) {
            @Override
            public void showDecorationOnScreen(final ViewInfo viewInfo, final ViewGroup parent) {
                if (decoView == null) {
                    decoView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                }
                parent.addView(decoView);
                decoView.setVisibility(View.INVISIBLE);
                decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) decoView.getLayoutParams();
                        // Places the hint below the target at offsetY + height + offset; for example,
                        // offsetY 300 and height 120 give 420 + offset.
                        lp.topMargin = viewInfo.offsetY + viewInfo.height + offset;
                        decoView.requestLayout();

                        decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                decoView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        };
        // The helper is stored in viewHelper before show, so onKeyBack and the next call can reach
        // it while it is displayed.
        viewHelper = new GuideViewHelper(activity).addView(add_btn,decoration)
                .type(LightType.RoundRect)
                .showAll()
                .onDismiss(new GuideView.OnDismissListener() {
                    @Override
                    public void dismiss() {
                        // After this reset, the next call and onKeyBack find no helper to close.
                        viewHelper = null;
                    }

                    @Override
                    public void areaClick(boolean inviewClick) {
                        if (inviewClick) {
                            // A tap inside the highlight is forwarded as a click on the button
                            // itself.
                            add_btn.performClick();
                        }
                    }
                });
        viewHelper.show();

        return viewHelper;
    }

    /**
     * Makes the same user check and closes a showing helper the same way as the button variant.
     * Only the target and the tap action differ.
     */
    private GuideViewHelper showGuideView(Activity activity, User user, ViewInfo info, int id, final DWebView webView) {
        if (user == null) {
            DingdingApplication app = (DingdingApplication) activity.getApplication();
            user = app.getCurrentUser();
        }

        if (user.isNewUser()) {
            return viewHelper;
        }

        if (viewHelper != null && viewHelper.isShowing()) {
            //关闭引导图
            viewHelper.dismiss();
        }

        View customView = LayoutInflater.from(activity).inflate(R.layout.guide_mode_layout, (ViewGroup) activity.getWindow().getDecorView(), false);
        ((ImageView) customView.findViewById(R.id.img)).setImageResource(id);


        LayoutStyle decoration = new com.guideview.style.BottomStyle(customView) {
            @Override
            public void showDecorationOnScreen(final ViewInfo viewInfo, final ViewGroup parent) {
                if (decoView == null) {
                    decoView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                }
                parent.addView(decoView);
                decoView.setVisibility(View.INVISIBLE);
                decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) decoView.getLayoutParams();
                        // The hint goes below the target area. For example, offsetY 200 and height
                        // 80 give a top margin of 280 plus offset.
                        lp.topMargin = viewInfo.offsetY + viewInfo.height + offset;
                        decoView.requestLayout();

                        decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                decoView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        };
        // The ViewInfo describes the target area directly, because the web content has no native
        // view to measure.
        viewHelper = new GuideViewHelper(activity).addView(info, decoration)
                .type(LightType.RoundRect)
                .showAll()
                .onDismiss(new GuideView.OnDismissListener() {
                    @Override
                    public void dismiss() {
                        viewHelper = null;
                    }

                    @Override
                    public void areaClick(boolean inviewClick) {
                        if (inviewClick) {
                            // Sends the page the JSON string {"type":"department"} through the
                            // bridge handler customerListGuideClicked.
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("type", "department");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String result = jo.toString();
                            webView.callHandler("customerListGuideClicked", new Object[]{result});
                        }

                    }
                });
        viewHelper.show();

        return viewHelper;
    }

    /**
     * Closes whichever overlays are showing and returns true if it closed any, so the caller can
     * consume the back key. When both are open, both close in one call.
     */
    public boolean onKeyBack() {
        boolean isHandleBackKey = false;
        if (viewHelper != null && viewHelper.isShowing()) {
            viewHelper.dismiss();
            isHandleBackKey = true;
        }

        if (guideView != null && guideView.isShown()) {
            guideView.dismiss();
            isHandleBackKey = true;
        }

        return isHandleBackKey;
    }

}
