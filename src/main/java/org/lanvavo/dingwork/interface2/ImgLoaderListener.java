/*
 * Callback that receives a path string once a load completes.
 */
package org.lanvavo.dingwork.interface2;

public interface ImgLoaderListener {
    void onLoadComplete(String path);
}
