package com.lib.core.video.decoder;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * H.264 decoder (JCodec) for the channels of one screen. Each id keeps its own decoder and the
 * last decoded picture, which getdecodeVideoImage renders into the caller's bitmap.
 */
public class VideoDecoder
{
	private final HashMap<Long, H264Decoder> mDecoders = new HashMap<Long, H264Decoder>();
	private final HashMap<Long, byte[][]> mBuffers = new HashMap<Long, byte[][]>();
	private final HashMap<Long, Picture> mPictures = new HashMap<Long, Picture>();

	/** Decodes one Annex-B access unit of the id's stream; returns 0 when it gave a picture, -1 otherwise. */
	public synchronized int decode(long id, byte[] data, int len)
	{
		H264Decoder dec = mDecoders.get(id);
		if (dec == null)
		{
			dec = new H264Decoder();
			mDecoders.put(id, dec);
		}
		try
		{
			ByteBuffer unit = ByteBuffer.wrap(data, 0, len);
			// A unit with a sequence parameter set gives the picture size; units before the first one are skipped.
			List<ByteBuffer> sps = H264Utils.getRawSPS(unit.duplicate());
			byte[][] buf = mBuffers.get(id);
			if (!sps.isEmpty())
			{
				// Whole macroblocks: the decoder writes them before it crops.
				SeqParameterSet s = H264Utils.readSPS(sps.get(0));
				int w = (s.picWidthInMbsMinus1 + 1) * 16, h = SeqParameterSet.getPicHeightInMbs(s) * 16;
				if (buf == null || buf[0].length < w * h)
				{
					buf = Picture.create(w, h, ColorSpace.YUV420J).getData();
					mBuffers.put(id, buf);
				}
			}
			if (buf == null)
				return -1;
			Picture pic = dec.decodeFrame(unit, buf);
			if (pic == null)
				return -1;
			// The decoder labels its output YUV420, but the samples are full range (YUV420J).
			mPictures.put(id, new Picture(pic.getWidth(), pic.getHeight(), pic.getData(), null, ColorSpace.YUV420J, 0, pic.getCrop()));
			return 0;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Renders the id's last picture into bmp (w x h); returns -1 when there is none yet. ScrView draws a
	 * bitmap of its own size where a 16:9 or 4:3 picture fits in it (getDrawXY), so the picture fills that
	 * size at the top left and the rest stays black.
	 */
	public synchronized int getdecodeVideoImage(long id, int w, int h, Bitmap bmp, int flag)
	{
		Picture yuv = mPictures.get(id);
		if (yuv == null || bmp == null || w <= 0 || h <= 0)
			return -1;
		int dw = w, dh = h;
		if (w > h)
			dw = Math.min(w, (float) w / h > 1.45 ? h * 16 / 9 : h * 4 / 3);
		else
			dh = Math.min(h, (float) h / w > 0.6 ? w * 3 / 4 : w * 9 / 16);
		Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(ColorSpace.YUV420J, ColorSpace.RGB).transform(yuv, rgb);
		byte[] p = rgb.getPlaneData(0);
		int sw = yuv.getCroppedWidth(), sh = yuv.getCroppedHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < dh; y++)
		{
			int row = (yuv.getStartY() + y * sh / dh) * yuv.getWidth() + yuv.getStartX();
			for (int x = 0; x < dw; x++)
			{
				// Samples are signed: value - 128.
				int i = 3 * (row + x * sw / dw);
				pixels[y * w + x] = ((p[i] + 128) << 16) | ((p[i + 1] + 128) << 8) | (p[i + 2] + 128);
			}
		}
		for (int i = 0; i < pixels.length; i++)
			pixels[i] |= 0xFF000000;
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		return 0;
	}
}
