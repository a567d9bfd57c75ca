// Stand-in for the VoAACEncoder library (com.sinaapp.bashell, not served here): only the members this app calls.
// Its native encoder is not available; the platform's AAC encoder (MediaCodec) does the work.
package com.sinaapp.bashell;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes 16-bit PCM to AAC-LC, returning ADTS frames (with their 7-byte headers when adts is 1).
 */
public class VoAACEncoder {

	private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

	private MediaCodec codec;
	private int sampleRateIndex;
	private int channels;
	private boolean adts;
	private long presentationUs;
	private int sampleRate;

	public int Init(int sampleRate, int bitRate, short nChannels, short adtsUsed) {
		Uninit();
		this.sampleRate = sampleRate;
		this.channels = nChannels;
		this.adts = adtsUsed == 1;
		sampleRateIndex = 4;
		for (int i = 0; i < SAMPLE_RATES.length; i++) {
			if (SAMPLE_RATES[i] == sampleRate) {
				sampleRateIndex = i;
			}
		}
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, nChannels);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		try {
			codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
		} catch (IOException e) {
			throw new IllegalStateException("no AAC encoder", e);
		}
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		presentationUs = 0;
		return 0;
	}

	/** Encodes one buffer of PCM; returns the AAC frames ready so far (may be empty). */
	public byte[] Enc(byte[] pcm) {
		int inIndex = codec.dequeueInputBuffer(10000);
		if (inIndex >= 0) {
			ByteBuffer in = codec.getInputBuffer(inIndex);
			in.clear();
			int size = Math.min(pcm.length, in.remaining());
			in.put(pcm, 0, size);
			codec.queueInputBuffer(inIndex, 0, size, presentationUs, 0);
			presentationUs += 1000000L * size / (2L * channels * sampleRate);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		for (int outIndex = codec.dequeueOutputBuffer(info, 0); outIndex != MediaCodec.INFO_TRY_AGAIN_LATER;
				outIndex = codec.dequeueOutputBuffer(info, 0)) {
			if (outIndex < 0) {
				continue;
			}
			if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
				ByteBuffer encoded = codec.getOutputBuffer(outIndex);
				encoded.position(info.offset);
				byte[] frame = new byte[info.size];
				encoded.get(frame);
				if (adts) {
					out.write(adtsHeader(frame.length + 7), 0, 7);
				}
				out.write(frame, 0, frame.length);
			}
			codec.releaseOutputBuffer(outIndex, false);
		}
		return out.toByteArray();
	}

	private byte[] adtsHeader(int frameLength) {
		int profile = 2; // AAC LC
		return new byte[]{
				(byte) 0xFF,
				(byte) 0xF1,
				(byte) (((profile - 1) << 6) + (sampleRateIndex << 2) + (channels >> 2)),
				(byte) (((channels & 3) << 6) + (frameLength >> 11)),
				(byte) ((frameLength & 0x7FF) >> 3),
				(byte) (((frameLength & 7) << 5) + 0x1F),
				(byte) 0xFC};
	}

	public void Uninit() {
		if (codec != null) {
			codec.stop();
			codec.release();
			codec = null;
		}
	}
}
