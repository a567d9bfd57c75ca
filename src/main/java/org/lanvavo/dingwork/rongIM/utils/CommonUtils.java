/*
 * Converts RongIM search results into the app's own result type, keeping only conversations whose
 * target id passes the isInteger check.
 */
package org.lanvavo.dingwork.rongIM.utils;

import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.lanvavo.dingwork.entity.SealSearchConversationResult;

public class CommonUtils {


    public static List<SealSearchConversationResult> convertSearchResult(List<SearchConversationResult> data) {
        List<SealSearchConversationResult> conversationList = new ArrayList<>();
        // Each entry copies its conversation and match count. Any target id that does not pass
        // isInteger is dropped, so the output list can be shorter than the input.
        for (SearchConversationResult conversation : data) {
            SealSearchConversationResult sealSearchConversationResult = new SealSearchConversationResult();
            sealSearchConversationResult.setConversation(conversation.getConversation());
            sealSearchConversationResult.setMatchCount(conversation.getMatchCount());
            if (isInteger(conversation.getConversation().getTargetId())) {
                conversationList.add(sealSearchConversationResult);
            }
        }
        return conversationList;
    }

    /**
     * Matches an optional leading + or - followed by any number of digits. For example, "-42" and
     * "+7" pass, while "12a" fails.
     */
    public static boolean isInteger(String str) {
        // The pattern is compiled again on every call, and a null str would throw in matcher.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }
}
