/*
 * Strips the contents of style tags while HTML is turned into styled text: each opening style tag
 * pushes the current length of the Editable onto a stack, and the matching closing tag pops that
 * offset and deletes everything appended since. The stack pairs nested style tags innermost first;
 * other tags pass through untouched, and the tag name match ignores case.
 */
package org.lanvavo.dingwork.qyxy;

import android.text.Editable;
import android.text.Html;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class SchoolCourseIntroHtmlTag implements Html.TagHandler {
    /**
     * Created lazily on the first opening style tag, so it stays null if no style tag is ever
     * seen.
     */
    private Stack<Integer> startIndex;
    private final String DELETTAG = "style";

    @Override
    public void handleTag(boolean opening, String tag, Editable editable, XMLReader reader) {
        if (opening) {
            handlerStartTAG(tag, editable, reader);
        } else {
            handlerEndTAG(tag, editable);
        }
    }

    /**
     * 处理XML解析遇到的开始标签
     * @param tag
     * @param editable
     * @param reader
     */
    private void handlerStartTAG(String tag, Editable editable, XMLReader reader) {
        if (tag.equalsIgnoreCase(DELETTAG)) {
            handlerStartDEL(editable);
        }
    }

    /**
     * 处理XML解析遇到的结束标签
     * @param tag
     * @param editable
     */
    private void handlerEndTAG(String tag, Editable editable) {
        if (tag.equalsIgnoreCase(DELETTAG)) {
            handlerEndDEL(editable);
        }
    }

    /**
     * 记录开始标签的位置
     * @param editable
     */
    private void handlerStartDEL(Editable editable) {
        if (startIndex == null) {
            startIndex = new Stack<>();
        }
        startIndex.push(editable.length());
    }

    /**
     * 用空字符串替换掉从开始标签的位置到结束标签位置内的内容
     * @param editable
     */
    private void handlerEndDEL(Editable editable) {
        try {
            // A closing tag with no pushed offset throws here, from the null or empty stack, and
            // the catch leaves the text unchanged.
            editable.replace(startIndex.pop(), editable.length(), "");
        } catch (Exception e) {
        }
    }
}
