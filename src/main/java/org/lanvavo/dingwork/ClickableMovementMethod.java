/*
 * Routes finger-up touches on a TextView to clickable spans, with image spans taking priority over
 * text links, and swallows taps that fall in a horizontal band set through setMax_x. onTouchEvent
 * turns the touch point into a text offset through the widget's Layout and looks up both span
 * kinds at that offset. It then either clicks one span and returns true, or clears the selection
 * and returns false. getInstance hands out one shared instance, so bounds set on it apply to every
 * TextView that uses it.
 */
package org.lanvavo.dingwork;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends LinkMovementMethod {
    private static ClickableMovementMethod sInstance;
    /**
     * Both bounds are compared against layout coordinates, after padding and scroll are applied,
     * and both stay zero until setMax_x runs.
     */
    private int max_x2,max_x;
    public static ClickableMovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new ClickableMovementMethod();
        return sInstance;
    }

    public void setMax_x(int max_x,int max_x2) {
        this.max_x = max_x;
        this.max_x2 = max_x2;
    }
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Only ACTION_UP is handled; every other action falls through to return false without
        // calling the superclass.
        if (action == MotionEvent.ACTION_UP) {

            int x = (int) event.getX();
            int y = (int) event.getY();
            // Turns view-relative coordinates into layout coordinates: a touch at x=120 with 20 px
            // left padding and no scroll becomes x=100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // a touch left of max_x2 that maps to the same offset as max_x ignores the text links
            boolean skipLinks = x<max_x2 && off == layout.getOffsetForHorizontal(line, max_x);
            ClickableSpan[] link = null;
            if (!skipLinks) {
                link = buffer.getSpans(off, off, ClickableSpan.class);
            }
            // Image spans are looked up even when skipLinks is set, so only the band test below
            // governs them.
            ClickableImageSpan[] imglink = buffer.getSpans(off, off, ClickableImageSpan.class);
            if (imglink.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // A touch strictly between max_x2 and max_x is consumed without any click.
                    if (x<max_x && x>max_x2) {
                        return true;
                    }
                    // When two image spans cover the offset, the one ending later in the buffer is
                    // clicked; spans past the first two are ignored.
                    if (imglink.length >1) {
                        if (buffer.getSpanEnd(imglink[1])>buffer.getSpanEnd(imglink[0])) {
                            imglink[1].onClick(widget);
                        }else {
                            imglink[0].onClick(widget);
                        }
                    }else {
                        imglink[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    if (imglink.length >1) {
                        if (buffer.getSpanEnd(imglink[1])>buffer.getSpanEnd(imglink[0])) {
                            Selection.setSelection(buffer, buffer.getSpanEnd(imglink[1]));
                        }else {
                            Selection.setSelection(buffer, buffer.getSpanEnd(imglink[0]));
                        }
                    }else {
                        Selection.setSelection(buffer, buffer.getSpanEnd(imglink[0]));
                    }
                }
                return true;
            }else if (link != null && link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (x<max_x && x>max_x2) {
                        return true;
                    }
                    Log.e("tag", "linkup==link.leag==>" + link.length+"<==>"+imglink.length);
                    // With several text links at the offset, the second one returned by getSpans
                    // is clicked.
                    if (link.length >1) {
                        link[1].onClick(widget);
                    }else {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }

                return true;
            } else {
                // No span matched, so any selection left in the buffer is cleared and the event is
                // reported as unhandled.
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }
}
