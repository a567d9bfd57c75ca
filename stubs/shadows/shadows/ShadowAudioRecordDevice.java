// Stand-in for the microphone (a device): it answers the minimum buffer size in whole frames of the
// asked channels and sample size, as a device does; reading goes on through Robolectric's own
// AudioRecord shadow and the source a test gives it.
package shadows;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(AudioRecord.class)
public class ShadowAudioRecordDevice {
	@RealObject
	private AudioRecord real;
	private ShadowAudioRecord reader;

	/** A quarter second of frames. */
	@Implementation
	protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
		if (audioFormat != AudioFormat.ENCODING_PCM_8BIT && audioFormat != AudioFormat.ENCODING_PCM_16BIT
				&& audioFormat != AudioFormat.ENCODING_PCM_FLOAT) return AudioRecord.ERROR_BAD_VALUE;
		// Example: 44100 Hz, 2 channels and 16-bit give 11025 * 2 * 2 = 44100 bytes, a fixed
		// quarter second, whereas a device's answer depends on its hardware.
		return sampleRateInHz / 4 * channelCount * AudioFormat.getBytesPerSample(audioFormat);
	}

	@Implementation
	protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
		return read("native_read_in_byte_array", from(byte[].class, audioData), from(int.class, offsetInBytes),
				from(int.class, sizeInBytes), from(boolean.class, isBlocking));
	}

	@Implementation
	protected int native_read_in_short_array(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
		return read("native_read_in_short_array", from(short[].class, audioData), from(int.class, offsetInShorts),
				from(int.class, sizeInShorts), from(boolean.class, isBlocking));
	}

	@Implementation
	protected int native_read_in_float_array(float[] audioData, int offsetInFloats, int sizeInFloats, boolean isBlocking) {
		return read("native_read_in_float_array", from(float[].class, audioData), from(int.class, offsetInFloats),
				from(int.class, sizeInFloats), from(boolean.class, isBlocking));
	}

	@Implementation
	protected int native_read_in_direct_buffer(Object jBuffer, int sizeInBytes, boolean isBlocking) {
		return read("native_read_in_direct_buffer", from(Object.class, jBuffer), from(int.class, sizeInBytes),
				from(boolean.class, isBlocking));
	}

	private int read(String method, ClassParameter<?>... args) {
		if (reader == null) {
			reader = new ShadowAudioRecord();
			ReflectionHelpers.setField(reader, "audioRecord", real);
		}
		return ReflectionHelpers.callInstanceMethod(reader, method, args);
	}
}
