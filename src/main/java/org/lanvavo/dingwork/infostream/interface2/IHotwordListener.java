/*
 * One callback that hands the host its hot words as a single string.
 */
package org.lanvavo.dingwork.infostream.interface2;

/**
 * 搜索页拿到热词后通知宿主
 */
public interface IHotwordListener {
    void onGetHotWords(String hotwords);
}
