package com.telvonia.encoder;

import android.app.ActivityThread;
import android.os.SystemClock;
import android.util.Log;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One recording: prepares, starts and stops its encoders and writes the video to a file named by
 * the start time (ext, e.g. ".mp4") in the app's files directory, with JCodec's MP4 muxer.
 */
public class fshMuxer {
	private static final String TAG = "fshMuxer";

	private final File mFile;
	private final SeekableByteChannel mChannel;
	private MP4Muxer mMuxer;
	private MuxerTrack mTrack = null;
	private fshVideoEncoder mVideoEncoder = null;
	private fshAudioEncoder mAudioEncoder = null;
	private long mLastMs = 0;
	private long mPts = 0;
	private int mFrameNo = 0;

	public fshMuxer(String ext) throws IOException {
		File dir = ActivityThread.currentApplication().getFilesDir();
		mFile = new File(dir, new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ext);
		mChannel = NIOUtils.writableChannel(mFile);
		mMuxer = MP4Muxer.createMP4MuxerToChannel(mChannel);
	}

	void addEncoder(fshEncoder encoder) {
		if (encoder instanceof fshVideoEncoder)
			mVideoEncoder = (fshVideoEncoder) encoder;
		else if (encoder instanceof fshAudioEncoder)
			mAudioEncoder = (fshAudioEncoder) encoder;
	}

	/** Each encoder reports onPrepared. */
	public void prepare() {
		if (mVideoEncoder != null)
			mVideoEncoder.prepare();
		if (mAudioEncoder != null)
			mAudioEncoder.prepare();
	}

	public void startRecording() {
		if (mVideoEncoder != null)
			mVideoEncoder.startRecording();
		if (mAudioEncoder != null)
			mAudioEncoder.startRecording();
	}

	/** Each encoder reports onStopped; then the file is finished (removed if it got no frame). */
	public synchronized void stopRecording() {
		if (mVideoEncoder != null)
			mVideoEncoder.stopRecording();
		if (mAudioEncoder != null)
			mAudioEncoder.stopRecording();
		if (mMuxer == null)
			return;
		try {
			if (mTrack != null)
				mMuxer.finish();
			mChannel.close();
		} catch (IOException e) {
			Log.e(TAG, "stopRecording:", e);
		}
		mMuxer = null;
		if (mTrack == null)
			mFile.delete();
		Log.v(TAG, "stopRecording:" + mFile + " frames:" + mFrameNo);
	}

	/** One Annex-B access unit; its duration is the time since the previous one (ms). */
	synchronized void writeVideo(byte[] unit, boolean bKey, int width, int height) throws IOException {
		if (mMuxer == null)
			return;
		if (mTrack == null)
			mTrack = mMuxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
		long now = SystemClock.elapsedRealtime();
		long duration = (mFrameNo == 0) ? 1 : Math.max(1, now - mLastMs);
		mLastMs = now;
		mTrack.addFrame(MP4Packet.createMP4Packet(ByteBuffer.wrap(unit), mPts, 1000, duration, mFrameNo,
				bKey ? Packet.FrameType.KEY : Packet.FrameType.INTER, null, mFrameNo, mPts, 0));
		mPts += duration;
		mFrameNo++;
	}
}
