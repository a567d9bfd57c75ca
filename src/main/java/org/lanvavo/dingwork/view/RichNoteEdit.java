/*
 * Provides a note editor that underlines web-address and phone-number runs as clickable spans,
 * continues numbered lists when Enter is pressed, and treats img, audio and attach tags in the
 * text as units. Two static patterns are built once in the static block. setText and
 * setallMyClcikSpan apply them to attach MyClickableSpan instances, and a click hands the span's
 * text to the listener set through setmSpannableListener. getcurselection finds the tag ranges in
 * the plain text. The Enter handler and onTextContextMenuItem both call it, and it leaves in
 * enterSelection the offset where the Enter handler puts its newline.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichNoteEdit extends EditText {
    View.OnKeyListener onKey;
    /**
     * Offset where Enter inserts its newline when the selection touches a tag. Only
     * getcurselection writes it, and the Enter handler reads it straight after that call returns
     * true.
     */
    private int enterSelection = 0;
    /**
     * Compiled once in the static block below and shared by every instance.
     */
    static Pattern WEB_URL, PHONE_URL;
    private MySpannableListener mSpannableListener;
    /**
     * Top-level domains that WEB_URL accepts as the last host label; the static block joins them
     * into one alternation group.
     */
    private static final String ext[] = {"top", "com", "net", "org", "edu", "gov",
            "cn", "cc", "me"};
    /**
     * Digits at the very start of the text followed by exactly one separator: dot, comma, colon,
     * slash, whitespace or a full-width form of these. Example: "12.milk" matches "12.", whose
     * last character is the separator.
     */
    private final String STARTINFO = "^(\\d+)[\\.,、。:：，/\\s]";

    static {
        StringBuilder extStr = new StringBuilder();
        extStr.append("(");
        int i = 0;
        for (i = 0; i < ext.length; ++i) {
            extStr.append(ext[i]).append("|");
        }
        // Removes the "|" left after the last entry, giving "(top|com|...|me)". With an empty
        // array this would remove the opening "(" instead.
        extStr.deleteCharAt(extStr.length() - 1);
        extStr.append(")");

        // An optional http or https scheme, then either a dotted-quad host or a host name ending
        // in a listed domain with an optional port. Then comes either a "/" path or a run of
        // characters that are not CJK ideographs, whitespace, ASCII letters, digits or path
        // punctuation.
        WEB_URL = Pattern.compile("((https?)://)?"
                + "((\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})|((www\\.|[a-zA-Z\\.]+\\.)?[a-zA-Z0-9\\-]+\\."
                + extStr + "(:[0-9]{1,5})?))"
                + "((/[a-zA-Z0-9\\./,;\\?'\\+&%\\$#=~_\\-]*)|([^\\u4e00-\\u9fa5\\s0-9a-zA-Z\\./,;\\?'\\+&%\\$#=~_\\-]*))");
        // Either five or more digits with no leading 0 (e.g. "12345"), or a 0, a nonzero digit,
        // one or two more digits, a hyphen and at least three digits (e.g. "010-12345").
        PHONE_URL = Pattern
                .compile("(?:[1-9][0-9]{4,})|(?:0[1-9][0-9]{1,2}-[0-9]{3,})");
    }

    public RichNoteEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnKeyListener(onKey = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter key-down is handled. Key-up, other keys and any case that is not
                // consumed return false, so the default handling runs.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {//判断是否是Enter键按下
                        int selectionInt = getSelectionStart();
                        String content = getText().toString();

                        // The line starts after the last newline before the cursor, or at 0 on the
                        // first line. Only the text before the cursor is tested, so the numbering
                        // continues even when Enter is pressed mid-line.
                        int lastEnterIndex = content.substring(0, selectionInt).lastIndexOf("\n");
                        int startInt = lastEnterIndex >= 0 ? lastEnterIndex + 1 : 0;
                        String line = getText().toString().substring(startInt, selectionInt);
                        Pattern pattern = Pattern.compile(STARTINFO);
                        Matcher matcher = pattern.matcher(line);
                        if(matcher.find()){
                            String tempStr = matcher.group();
                            // Worked example: the line "3. buy milk" gives the group "3.", the
                            // separator "." and num 3. The code then inserts "\n4." at the cursor
                            // and returns true, so the default newline is not added as well.
                            String nextSerial = tempStr.substring(tempStr.length()-1);
                            try {
                                // A digit run too long for int throws here. The catch then falls
                                // through to the media check and the normal Enter.
                                int num = Integer.parseInt(tempStr.substring(0, tempStr.length()-1));
                                getText().insert(selectionInt, "\n" + (num + 1) + nextSerial);
                                return true;
                            } catch (NumberFormatException e) {
                                // 序号超出int范围时按普通换行处理
                            }
                        }
                        // When either end of the selection lies inside a tag, the newline goes at
                        // the tag boundary that getcurselection chose, not at the cursor.
                        if (getcurselection()) {
                            getText().insert(enterSelection, "\n");
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Cut and paste are reported as handled and do nothing when either selection end lies
        // inside a tag. This call also overwrites enterSelection.
        if ((id == android.R.id.cut || id == android.R.id.paste) && getcurselection()) {
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * 判断所选文字内容是否包含多媒体，并记录需要插入换行的位置
     */
    private boolean getcurselection() {
        // Tags are searched in the plain text, so every offset below is a character index into the
        // editor content.
        String html = getText().toString();
        int end = getText().length();
        int start = 0;

        // Without focus the range is the whole text. With focus the two selection ends are ordered
        // and clamped at 0, because getSelectionStart returns -1 when there is no selection.
        if (isFocused()) {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            start = Math.max(0, Math.min(selectionStart, selectionEnd));
            end = Math.max(0, Math.max(selectionStart, selectionEnd));
        }
        List<Point> mediaList = new ArrayList<Point>();// 储存多媒体在html文本中的开始及结束坐标值
        Pattern p_video;
        Matcher m_video;
        // 找出所有图片及音频及附件
        String regEx_video = "<img src.*?/>";
        p_video = Pattern.compile(regEx_video);
        m_video = p_video.matcher(html);
        // Each match adds a Point used as an int pair: x is the start offset and y is the
        // exclusive end offset.
        while (m_video.find()) {
            String strTemp1 = m_video.group();
            Point tempPoint = new Point();
            tempPoint.x = m_video.start();
            tempPoint.y = m_video.end();
            mediaList.add(tempPoint);

        }
        // The lazy .*? makes each audio match, and the attach match below, end at the first
        // closing tag after it.
        String regEx_video1 = "<audio src.*?</audio>";
        p_video = Pattern.compile(regEx_video1);
        m_video = p_video.matcher(html);
        while (m_video.find()) {
            String strTemp1 = m_video.group();
            Point tempPoint = new Point();
            tempPoint.x = m_video.start();
            tempPoint.y = m_video.end();
            mediaList.add(tempPoint);

        }
        String regEx_video2 = "<attach src.*?</attach>";
        p_video = Pattern.compile(regEx_video2);
        m_video = p_video.matcher(html);
        while (m_video.find()) {
            String strTemp1 = m_video.group();
            Point tempPoint = new Point();
            tempPoint.x = m_video.start();
            tempPoint.y = m_video.end();
            mediaList.add(tempPoint);

        }
        // 將多媒體開始位置按由小到大排序以便后面处理
        Collections.sort(mediaList, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                Point p1 = (Point) o1;
                Point p2 = (Point) o2;
                return p1.x - p2.x;
            }
        });

        // This turns true only when start or end lies in [x, y) of some tag. A selection that
        // wholly encloses a tag with both ends outside it leaves the value false.
        boolean ishaveMedia = false;
        for (int i = 0; i < mediaList.size(); i++) {
            Point tempPoint = mediaList.get(i);
            if ((start >= tempPoint.x && start < tempPoint.y) || (end >= tempPoint.x && end < tempPoint.y)) {
                // 判断开始及结束位置是否包含多媒体
                ishaveMedia = true;
            }

            // These cases set enterSelection whether or not ishaveMedia is set, and later tags in
            // the sorted list overwrite earlier ones. Example: for the tag [10, 30) and a cursor
            // at 15, the second case gives 10, so Enter puts the newline before the tag.
            if (start <= tempPoint.x && end >= tempPoint.x && end <= tempPoint.y) {
                // 选择这样的文字 多媒体 文字 只会在多媒体前加换行
                enterSelection = tempPoint.x;
            } else if (start >= tempPoint.x && end <= tempPoint.y) {
                // 选择范围在多媒体内部则在多媒体前加换行
                enterSelection = tempPoint.x;
            } else if (start >= tempPoint.x && start <= tempPoint.y && end >= tempPoint.y) {
                //选择多媒体文字 多媒体 这样的则在后加换行
                enterSelection=tempPoint.y;
            }
        }
        return ishaveMedia;
    }

    public void setmSpannableListener(MySpannableListener mSpannableListener) {
        this.mSpannableListener = mSpannableListener;
    }

    public void clearallMyClcikSpan() {
        CharSequence text = getText();
        Spannable ss;
        // EditText.getText returns an Editable, which is Spannable, so the removal acts on the
        // editor's own text.
        if (text instanceof Spannable) {
            ss = (Spannable) text;
        } else {
            ss = new SpannableString(text);
        }
        MyClickableSpan[] mySpans = ss.getSpans(0, ss.length(), MyClickableSpan.class);
        for (int i = 0; i < mySpans.length; i++) {
            MyClickableSpan mClickableSpan = mySpans[i];
            ss.removeSpan(mySpans[i]);
        }

    }

    /**
     * Adds new span objects over the current text on top of any existing ones; clearallMyClcikSpan
     * removes the old ones first.
     */
    public void setallMyClcikSpan() {
        CharSequence text = getText();
        Spannable ss;
        if (text instanceof Spannable) {
            ss = (Spannable) text;
        } else {
            ss = new SpannableString(text);
        }
        // 网络连接正则
        Matcher matcher = WEB_URL.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ss.setSpan(new MyClickableSpan(start, end), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 电话号码正则
        Matcher mp = PHONE_URL.matcher(text);
        while (mp.find()) {
            int start = mp.start();
            int end = mp.end();
            ss.setSpan(new MyClickableSpan(start, end), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The one-argument setText overload also comes through here. The spans are computed only at
     * this point, not as the user types; setallMyClcikSpan refreshes them on demand.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        SpannableString ss = new SpannableString(text);
        // 网络连接正则
        Matcher matcher = WEB_URL.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ss.setSpan(new MyClickableSpan(start, end), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 电话号码正则
        Matcher mp = PHONE_URL.matcher(text);
        while (mp.find()) {
            int start = mp.start();
            int end = mp.end();
            ss.setSpan(new MyClickableSpan(start, end), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(ss, type);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * start and end are fixed when the span is created and do not follow later edits. onClick
     * reads the span's current bounds instead.
     */
    private class MyClickableSpan extends ClickableSpan {
        int start, end;

        public MyClickableSpan(int mstart, int mend) {
            start = mstart;
            end = mend;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true); // 设置下划线
        }

        @Override
        public void onClick(View widget) {
            // With no listener set, a click does nothing.
            if (mSpannableListener != null) {
                Spanned text = getText();
                // The span's current bounds are read, so they follow later edits. If the span is
                // no longer attached, subSequence throws. The exception is swallowed and the click
                // does nothing.
                try {
                    mSpannableListener.onSpannableClick(text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)));
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Receives the clicked span's text as it now stands in the editor.
     */
    public static interface MySpannableListener {
        public void onSpannableClick(CharSequence text);
    }
}
