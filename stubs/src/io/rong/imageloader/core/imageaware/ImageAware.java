// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imageloader.core.imageaware;

/** A view a picture is shown in (Universal Image Loader's ImageAware). */
public interface ImageAware extends com.nostra13.universalimageloader.core.imageaware.ImageAware {
}
