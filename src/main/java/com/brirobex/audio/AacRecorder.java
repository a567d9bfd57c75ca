/*
 * Records mono 16-bit audio from the microphone on a worker thread, encodes each block to AAC and
 * appends it to the file opened by the constructor. startRecording2 sets the running flag and
 * starts the thread, and stopRecording clears it. The loop then ends and run releases the recorder
 * and encoder and closes the file. If no listed sample rate can start, run frees the encoder,
 * closes the file and ends without writing.
 */
package com.brirobex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.sinaapp.bashell.VoAACEncoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AacRecorder implements Runnable {
    private AudioRecord audioRecord;
    /**
     * Written by the caller's thread and read by the worker loop; volatile makes the cleared value
     * visible so the loop exits.
     */
    private volatile boolean recording = false;
    private double volumeLevel = 0.0;
    private FileOutputStream outputStream;

    /**
     * Tried in this order; the first rate at which both the encoder and the AudioRecord start is
     * used for the whole recording.
     */
    private static int[] sampleRates = {16000, 44100, 22050, 11025, 8000, 4000};

    /**
     * Opens or truncates the file at once; failure becomes an IllegalArgumentException, so a
     * recorder never exists without a stream.
     */
    public AacRecorder(String path) {
        try {
            outputStream = new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    public void startRecording2() {
        recording = true;
        new Thread(this).start();
    }

    public void stopRecording() {
        recording = false;
    }

    @Override
    public void run() {
        VoAACEncoder voAacEncoder = new VoAACEncoder();
        int channelCount = 1;
        int bitRate = 32000;

        // try the sample rates in order until one can be recorded
        for (int i = 0; i < sampleRates.length; i++) {
            try {
                voAacEncoder.Init(sampleRates[i], bitRate, (short) channelCount, (short) 1);
                int bufferRead = 2048;
                int bufferSize = AudioRecord.getMinBufferSize(sampleRates[i], AudioFormat
                        .CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize can return a negative error code; the floor of 2048 keeps the
                // buffer at least one read block, so a minimum of 1280 becomes 2048.
                if (bufferSize < bufferRead) {
                    bufferSize = bufferRead;
                }
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRates[i], AudioFormat.CHANNEL_IN_MONO, AudioFormat
                        .ENCODING_PCM_16BIT, bufferSize);
                audioRecord.startRecording();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                // Release a partly built recorder and null it, so the next rate starts clean and
                // the check after the loop can detect total failure.
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
            }
        }

        if (audioRecord == null) {
            voAacEncoder.Uninit();
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        byte[] pcmBuffer = new byte[2048];
        while (recording) {
            // Reads up to 2048 bytes and returns the byte count, or a negative error code.
            int readSize = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
            byte[] aac = voAacEncoder.Enc(pcmBuffer);
            if (readSize > 0) {
                System.out.println("ret:" + aac.length);
                try {
                    outputStream.write(aac);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (readSize > 0) {
                long v = 0;
                for (int i = 0; i < pcmBuffer.length; i++) {
                    v += pcmBuffer[i] * pcmBuffer[i];
                }
                // Mean of squared bytes in decibels: 2048 bytes all equal to 10 give 204800 / 2048
                // = 100, and 10 * log10(100) = 20; an all-zero buffer gives negative infinity.
                volumeLevel = 10 * Math.log10(v / (double) readSize);
            }

        }
        // Stop and release the recorder before uninitialising the encoder and closing the file,
        // which the loop no longer touches.
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;

        voAacEncoder.Uninit();

        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
