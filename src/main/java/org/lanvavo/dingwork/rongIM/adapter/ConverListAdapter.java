/*
 * Adjusts rows of the SDK conversation list using two lists supplied by setters. Note names
 * replace private-chat titles before the superclass binds the row, and unread group notices prefix
 * the summary after it. Both lookups are linear scans and treat a null list as no match.
 */
package org.lanvavo.dingwork.rongIM.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.lanvavo.dingwork.entity.GongGao;
import org.lanvavo.dingwork.entity.NoteName;

/**
 * 会话列表：单聊的标题用备注名（有备注时），群聊有未读公告时在摘要前标出“[公告]”。
 * 自己发的公告不算未读。
 */
public class ConverListAdapter extends ConversationListAdapter {
    private final String myUid;
    /**
     * Either list may be null until its setter runs, and lookups then find nothing.
     */
    private ArrayList<GongGao> ggs;
    private ArrayList<NoteName> noteNames;

    public ConverListAdapter(Context context, String myUid) {
        super(context);
        this.myUid = myUid;
    }

    public void setggs(ArrayList<GongGao> ggs) {
        this.ggs = ggs;
    }

    public void setnote_names(ArrayList<NoteName> noteNames) {
        this.noteNames = noteNames;
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        if (data.getConversationType() == Conversation.ConversationType.PRIVATE) {
            String noteName = findNoteName(data.getConversationTargetId());
            if (noteName != null) {
                // Set before super.bindView so that the superclass renders the replaced title.
                data.setUIConversationTitle(noteName);
            }
        }
        super.bindView(v, position, data);
        if (data.getConversationType() == Conversation.ConversationType.GROUP
                && hasUnreadGongGao(data.getConversationTargetId())) {
            // Relies on the row being a LinearLayout whose second child is the summary TextView,
            // already filled by super.bindView just above.
            TextView summary = (TextView) ((LinearLayout) v).getChildAt(1);
            summary.setText("[公告] " + summary.getText());
        }
    }

    private String findNoteName(String uid) {
        if (noteNames == null || uid == null) {
            return null;
        }
        for (NoteName noteName : noteNames) {
            // Null or empty note names are skipped, and the first usable match for the uid wins.
            if (uid.equals(noteName.getuid()) && noteName.getnote_name() != null
                    && noteName.getnote_name().length() > 0) {
                return noteName.getnote_name();
            }
        }
        return null;
    }

    private boolean hasUnreadGongGao(String groupId) {
        if (ggs == null || groupId == null) {
            return false;
        }
        for (GongGao gg : ggs) {
            // Unread means read_flag is anything but "1", including null. Notices created by myUid
            // never count.
            if (gg != null && groupId.equals(gg.getworkgroup_id()) && !"1".equals(gg.getread_flag())
                    && !(myUid != null && myUid.equals(gg.getcreate_uid()))) {
                return true;
            }
        }
        return false;
    }
}
