package com.telvonia.encoder;

import android.util.Log;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.IOException;
import java.nio.ByteBuffer;

import kr.co.telviren.lib.source.VideoPacket;

/**
 * H.264 (JCodec) encoder of NV21 frames of one size. Each frame gives one Annex-B access unit,
 * an intra frame reported with frameType FRAME_INTRA. Usable alone (muxer and listener null).
 */
public class fshVideoEncoder extends fshEncoder {
	private static final String TAG = "fshVideoEncoder";
	public static final int FRAME_INTRA = 16;

	private final int mWidth;
	private final int mHeight;
	private final H264Encoder mEncoder = H264Encoder.createH264Encoder();
	private final Picture mPicture;
	private ByteBuffer mBuffer = null;
	private int mSqNum = 0;

	public fshVideoEncoder(fshMuxer muxer, fshEncoderListener listener, int width, int height) {
		super(muxer, listener);
		mWidth = width;
		mHeight = height;
		mPicture = Picture.create(width, height, ColorSpace.YUV420J);
	}

	/**
	 * nv21 holds width x height luma then interleaved V/U. While recording the unit also goes to
	 * the muxer; the listener gets it in onVFrame.
	 */
	public synchronized VideoPacket encodeFrame(byte[] nv21) {
		int n = mWidth * mHeight;
		byte[] y = mPicture.getPlaneData(0);
		byte[] u = mPicture.getPlaneData(1);
		byte[] v = mPicture.getPlaneData(2);
		for (int i = 0; i < n; i++)
			y[i] = (byte) (nv21[i] ^ 0x80);		//JCodec keeps samples as value - 128
		for (int i = 0; i < n / 4; i++) {
			v[i] = (byte) (nv21[n + 2 * i] ^ 0x80);
			u[i] = (byte) (nv21[n + 2 * i + 1] ^ 0x80);
		}
		if (mBuffer == null)
			mBuffer = ByteBuffer.allocate(mEncoder.estimateBufferSize(mPicture));
		mBuffer.clear();
		VideoEncoder.EncodedFrame ef = mEncoder.encodeFrame(mPicture, mBuffer);
		ByteBuffer out = ef.getData();

		VideoPacket pkt = new VideoPacket();
		pkt.data = new byte[out.remaining()];
		out.get(pkt.data);
		pkt.len = pkt.data.length;
		pkt.width = mWidth;
		pkt.height = mHeight;
		pkt.frameType = ef.isKeyFrame() ? FRAME_INTRA : 0;
		pkt.sqNum = mSqNum++;

		if (mIsCapturing && mMuxer != null) {
			try {
				mMuxer.writeVideo(pkt.data.clone(), ef.isKeyFrame(), mWidth, mHeight);
			} catch (IOException e) {
				Log.e(TAG, "writeVideo:", e);
			}
		}
		if (mListener != null)
			mListener.onVFrame(pkt);
		return pkt;
	}
}
