/*
 * An EditText that watches its own text. Typing a single '@' calls the mention listener. After
 * every change, each user whose '@' plus nickname no longer appears anywhere in the text is
 * dropped from ddUserList. The list is filled from outside, through setList or by adding to the
 * live list that getDdUserList returns. This class never edits the text itself.
 */
package org.lanvavo.dingwork.mediaaccount.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以 @ 人的输入框：输入 "@" 时通知 OnMentionInputListener（由它去选人），选中的人保存在
 * ddUserList 里。文字里某人的 "@昵称" 被删掉后，这个人也从列表中去掉。
 */
public class MentionEditText extends EditText {

    public interface OnMentionInputListener {
        void onMentionCharacterInput(String mentionText);
    }

    private OnMentionInputListener mentionInputListener;
    private List<DdUser> ddUserList = new ArrayList<DdUser>();

    public MentionEditText(Context context) {
        this(context, null);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 limits the callback to a one-character insert, so pasting text that
                // contains '@' does not call it.
                if (count == 1 && s.charAt(start) == '@' && mentionInputListener != null) {
                    mentionInputListener.onMentionCharacterInput("@");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Iterating from the end means removing index i never shifts an entry that is
                // still to be checked.
                for (int i = ddUserList.size() - 1; i >= 0; i--) {
                    // This is a plain substring test, so "@Ann" inside "@Anna" keeps a user named
                    // Ann in the list.
                    if (!text.contains("@" + ddUserList.get(i).getNickname())) {
                        ddUserList.remove(i);
                    }
                }
            }
        });
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        this.mentionInputListener = listener;
    }

    /** 当前 @ 到的人 */
    public List<DdUser> getDdUserList() {
        return ddUserList;
    }

    public void setList(List<DdUser> list) {
        // Replaces the list object itself; later text changes prune the new list in place.
        this.ddUserList = list;
    }
}
