/*
 * Pairs an audio byte buffer with an int size.
 */
package org.lanvavo.dingwork.util;

import java.nio.ByteBuffer;

public class AudioData {
	public ByteBuffer buffer;
	public int size;
}
