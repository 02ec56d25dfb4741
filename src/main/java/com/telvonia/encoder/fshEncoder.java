package com.telvonia.encoder;

import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.VideoPacket;

/**
 * Base of the Witness encoders. An encoder registers with its muxer (if any), which prepares,
 * starts and stops it; the listener hears of that and gets every encoded packet.
 */
public abstract class fshEncoder {

	public interface fshEncoderListener {
		public void onPrepared(fshEncoder encoder);
		public void onStopped(fshEncoder encoder);
		public void onVFrame(VideoPacket pkt);
		public void onAFrame(AudioPacket pkt);
	}

	protected final fshMuxer mMuxer;
	protected final fshEncoderListener mListener;
	protected volatile boolean mIsCapturing = false;

	public fshEncoder(fshMuxer muxer, fshEncoderListener listener) {
		mMuxer = muxer;
		mListener = listener;
		if (muxer != null)
			muxer.addEncoder(this);
	}

	void prepare() {
		if (mListener != null)
			mListener.onPrepared(this);
	}

	void startRecording() {
		mIsCapturing = true;
	}

	void stopRecording() {
		mIsCapturing = false;
		if (mListener != null)
			mListener.onStopped(this);
	}
}
