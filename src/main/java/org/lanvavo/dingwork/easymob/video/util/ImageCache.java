package org.lanvavo.dingwork.easymob.video.util;

/**
 * Declares no fields or methods of its own.
 */
public class ImageCache {
}
