/*
 * Captures the microphone at 8 kHz mono 16-bit on a thread that startRecording launches, turns
 * each read of up to 320 samples into G.711 u-law bytes and hands each as an AudioPacket to the
 * listener's onAFrame. The loop runs while the inherited mIsCapturing flag is set; once
 * stopRecording clears it, the thread stops and releases the recorder. If the recorder cannot be
 * built or initialised, the thread ends at once.
 */
package com.telvonia.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.lib.core.protocol.mFocusRecv_Packet;

import kr.co.telviren.lib.source.AudioPacket;

/**
 * Microphone (AudioRecord, 8 kHz mono) to G.711 u-law packets, 40 ms each, read on its own
 * thread while recording. Without a usable microphone it sends nothing.
 */
public class fshAudioEncoder extends fshEncoder implements Runnable {
	private static final String TAG = "fshAudioEncoder";
	private static final int SAMPLE_RATE = 8000;
	/**
	 * 320 samples at 8000 Hz is 40 ms, one packet.
	 */
	private static final int FRAME_SAMPLES = 320;

	public fshAudioEncoder(fshMuxer muxer, fshEncoderListener listener) {
		super(muxer, listener);
	}

	@Override
	void startRecording() {
		super.startRecording();
		new Thread(this, TAG).start();
	}

	@Override
	public void run() {
		AudioRecord rec;
		try {
			int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// The buffer holds at least 1280 bytes, two frames of 16-bit samples.
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, FRAME_SAMPLES * 4));
		} catch (RuntimeException e) {
			Log.e(TAG, "AudioRecord:", e);
			return;
		}
		if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
			rec.release();
			return;
		}
		short[] pcm = new short[FRAME_SAMPLES];
		int sqNum = 0;
		rec.startRecording();
		while (mIsCapturing) {
			int n = rec.read(pcm, 0, FRAME_SAMPLES);
			// A read error or an empty read ends capture for good.
			if (n <= 0)
				break;
			AudioPacket pkt = new AudioPacket();
			pkt.data = new byte[n];
			for (int i = 0; i < n; i++)
				pkt.data[i] = linearToUlaw(pcm[i]);
			pkt.len = n;
			pkt.size = n;
			pkt.codecType = mFocusRecv_Packet.CODEC_TYPE_G_711;
			pkt.samplingrate = SAMPLE_RATE;
			pkt.audioChannel = 1;
			pkt.bitsPerChannel = 8;
			pkt.sqNum = sqNum++;
			// Checking the flag again drops a frame whose read finished after stopRecording
			// cleared it.
			if (mListener != null && mIsCapturing)
				mListener.onAFrame(pkt);
		}
		rec.stop();
		rec.release();
	}

	/** G.711 u-law of one 16-bit sample. */
	public static byte linearToUlaw(short sample) {
		int pcm = sample;
		// Bit 15 of the sample becomes the u-law sign bit 0x80.
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0)
			pcm = -pcm;
		// Clipping keeps the biased value within 15 bits: 32635 + 0x84 = 32767.
		if (pcm > 32635)
			pcm = 32635;
		pcm += 0x84;
		int exp = 7;
		// The exponent is the highest set bit among bits 14..7, minus 7; for sample 1000 the
		// biased value 1132 has bit 10 set, so exp = 3 and mant = (1132 >> 6) & 0x0F = 1.
		for (int mask = 0x4000; (pcm & mask) == 0 && exp > 0; mask >>= 1)
			exp--;
		int mant = (pcm >> (exp + 3)) & 0x0F;
		// All bits are inverted, so 1000 gives ~0x31 = 0xCE.
		return (byte) ~(sign | (exp << 4) | mant);
	}
}
