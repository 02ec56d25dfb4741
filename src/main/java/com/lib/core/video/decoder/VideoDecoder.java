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

	/** Renders the id's last picture scaled to w x h into bmp; returns -1 when there is none yet. */
	public synchronized int getdecodeVideoImage(long id, int w, int h, Bitmap bmp, int flag)
	{
		Picture yuv = mPictures.get(id);
		if (yuv == null || bmp == null || w <= 0 || h <= 0)
			return -1;
		Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(ColorSpace.YUV420J, ColorSpace.RGB).transform(yuv, rgb);
		byte[] p = rgb.getPlaneData(0);
		int sw = yuv.getCroppedWidth(), sh = yuv.getCroppedHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
		{
			int row = (yuv.getStartY() + y * sh / h) * yuv.getWidth() + yuv.getStartX();
			for (int x = 0; x < w; x++)
			{
				// Samples are signed: value - 128.
				int i = 3 * (row + x * sw / w);
				pixels[y * w + x] = 0xFF000000 | ((p[i] + 128) << 16) | ((p[i + 1] + 128) << 8) | (p[i + 2] + 128);
			}
		}
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		return 0;
	}
}
