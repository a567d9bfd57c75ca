/*
 * Callback that receives a list of NewsAdapter tags and the related news id.
 */
package org.lanvavo.dingwork.interface2;

import java.util.List;

import org.lanvavo.dingwork.infostream.adapter.NewsAdapter;

public interface InoInterestListener {
    void onNoInterest(List<NewsAdapter.Tag> tags, String newsId);
}
