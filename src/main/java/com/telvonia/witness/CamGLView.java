/*
 * Shows the camera preview on this surface, opening the camera on onResume or reStartPreview and
 * releasing it on onPause. Each preview frame arrives in onPreviewFrame. When an encoder is
 * attached through setVideoEncoder and the capture interval has passed, the NV21 frame is scaled
 * from the delivered size to the video size and passed to the encoder's encodeFrame. The video
 * size, encoder and last capture time are shared between the setters and the preview callback
 * under the view's lock.
 */
package com.telvonia.witness;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvonia.encoder.fshVideoEncoder;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview of the Witness screen. While a video encoder is attached, one preview frame
 * (NV21) per capture interval is scaled to the video size and handed to it.
 */
public class CamGLView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CamGLView";

	private Camera mCamera = null;
	private int mCameraId = 0;
	private boolean mbFlashOn = false;
	private int mPrevWidth = 0;		//size asked for by reStartPreview
	private int mPrevHeight = 0;
	private int mFrameWidth = 0;	//size the camera delivers
	private int mFrameHeight = 0;
	private int mVideoWidth = 720;
	private int mVideoHeight = 480;
	/**
	 * 66 ms gives roughly 15 encoded frames a second.
	 */
	private int mCaptureInterval = 66;	//ms
	private long mLastCapture = 0;
	private fshVideoEncoder mEncoder = null;

	public CamGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setCameraId(int id) { mCameraId = id; }
	public int getCameraId() { return mCameraId; }
	/** Applied when the preview (re)starts. */
	public void setCameraFlashOnOff(boolean bOn) { mbFlashOn = bOn; }
	public boolean getCamFlashStatus() { return mbFlashOn; }
	public void setCaptureInterval(int msec) { mCaptureInterval = msec; }
	public int getVideoWidth() { return mVideoWidth; }
	public int getVideoHeight() { return mVideoHeight; }

	public synchronized void setVideoSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
	}

	/** null detaches the encoder. The first frame after attaching goes out at once. */
	public synchronized void setVideoEncoder(fshVideoEncoder encoder) {
		mEncoder = encoder;
		// Zero makes the interval test in onPreviewFrame pass on the next frame.
		mLastCapture = 0;
	}

	public void onResume() {
		startCamera();
	}

	public void onPause() {
		stopCamera();
	}

	/** Reopens the camera with the current id and flash, its preview size nearest to width x height. */
	public void reStartPreview(int width, int height, int captureInterval) {
		mPrevWidth = width;
		mPrevHeight = height;
		mCaptureInterval = captureInterval;
		// The old camera is released first, so startCamera can open the id again with the new
		// size.
		stopCamera();
		startCamera();
	}

	private void startCamera() {
		try {
			mCamera = Camera.open(mCameraId);
		} catch (RuntimeException e) {
			Log.e(TAG, "open:" + mCameraId, e);
			mCamera = null;
			return;
		}
		Camera.Parameters pm = mCamera.getParameters();
		List<Camera.Size> sizes = pm.getSupportedPreviewSizes();
		// The supported size nearest in area is chosen; asking 720x480 (345600) among 640x480 and
		// 1280x720 picks 640x480. With no size asked for, the camera's default stays.
		if (sizes != null && mPrevWidth > 0 && mPrevHeight > 0) {
			Camera.Size best = null;
			for (Camera.Size s : sizes) {
				if (best == null || Math.abs(s.width * s.height - mPrevWidth * mPrevHeight) < Math.abs(best.width * best.height - mPrevWidth * mPrevHeight))
					best = s;
			}
			pm.setPreviewSize(best.width, best.height);
		}
		List<String> flashModes = pm.getSupportedFlashModes();
		String mode = mbFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		// A flash mode is set only if the camera lists it; torch keeps the light on for the whole
		// preview.
		if (flashModes != null && flashModes.contains(mode))
			pm.setFlashMode(mode);
		mCamera.setParameters(pm);
		// The size is read back from the camera, because onPreviewFrame and scaleNV21 must use the
		// size actually delivered.
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mFrameWidth = size.width;
		mFrameHeight = size.height;
		mCamera.setPreviewCallback(this);
		try {
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay:", e);
		}
		mCamera.startPreview();
	}

	private void stopCamera() {
		if (mCamera == null)
			return;
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// When the camera opened before the surface existed, the preview is moved onto the new
		// surface.
		if (mCamera == null)
			return;
		mCamera.stopPreview();
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay:", e);
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		fshVideoEncoder encoder;
		byte[] frame;
		synchronized (this) {
			long now = SystemClock.elapsedRealtime();
			encoder = mEncoder;
			// A full NV21 frame is w*h luma bytes plus w*h/2 chroma bytes; shorter buffers are
			// dropped.
			if (encoder == null || data == null || data.length < mFrameWidth * mFrameHeight * 3 / 2)
				return;
			if (mLastCapture != 0 && now - mLastCapture < mCaptureInterval)
				return;
			mLastCapture = now;
			// Scaling inside the lock keeps the video size from changing halfway; encoding runs
			// outside it, so setVideoEncoder does not wait for an encode.
			frame = scaleNV21(data, mFrameWidth, mFrameHeight, mVideoWidth, mVideoHeight);
		}
		// The local copy still encodes this frame even if the encoder was detached meanwhile.
		encoder.encodeFrame(frame);
	}

	/** Nearest-neighbour scaling of an NV21 frame; the same size is passed through. */
	private static byte[] scaleNV21(byte[] src, int sw, int sh, int dw, int dh) {
		// With equal sizes the camera's own buffer goes to the encoder, not a copy.
		if (sw == dw && sh == dh)
			return src;
		byte[] dst = new byte[dw * dh * 3 / 2];
		for (int y = 0; y < dh; y++) {
			// Rows and columns map by integer ratio; scaling 1280x720 to 720x480, row 100 reads
			// source row 150 and column 100 reads column 177.
			int sy = y * sh / dh;
			for (int x = 0; x < dw; x++)
				dst[y * dw + x] = src[sy * sw + x * sw / dw];
		}
		// The chroma plane has half the rows and columns, each entry a V/U byte pair, so pairs are
		// copied together to keep V before U.
		for (int y = 0; y < dh / 2; y++) {
			int sy = y * (sh / 2) / (dh / 2);
			for (int x = 0; x < dw / 2; x++) {
				// Each chroma row of the source is sw bytes wide, starting after the sw*sh luma
				// bytes.
				int s = sw * sh + sy * sw + (x * (sw / 2) / (dw / 2)) * 2;
				int d = dw * dh + y * dw + x * 2;
				dst[d] = src[s];
				dst[d + 1] = src[s + 1];
			}
		}
		return dst;
	}
}
