package stubs.dvr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

/**
 * Stands in for a DVR's video: a channel's picture is one H.264 IDR access unit of its colour (JCodec),
 * packed into the stream packets that mFocusRecv_Packet.parsePacket reads (little-endian items:
 * GHO, FPO, VSPO; data units), Blowfish-encrypted as the FPO's mode says.
 */
final class DvrStream
{
	static final int W = 352, H = 240, FPS = 5;
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	/** One IDR access unit (Annex-B) of a W x H picture of colour rgb (RRGGBB). */
	static byte[] picture(int rgb)
	{
		Picture pic = Picture.create(W, H, ColorSpace.RGB);
		byte[] p = pic.getPlaneData(0);
		for (int i = 0; i < W * H * 3; i++)
			p[i] = (byte) (((rgb >> (16 - 8 * (i % 3))) & 0xFF) - 128);
		Picture yuv = Picture.create(W, H, ColorSpace.YUV420J);
		ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(pic, yuv);
		H264Encoder enc = H264Encoder.createH264Encoder();
		ByteBuffer out = enc.encodeIDRFrame(yuv, ByteBuffer.allocate(enc.estimateBufferSize(yuv)));
		byte[] au = new byte[out.remaining()];
		out.get(au);
		return au;
	}

	/** The RGB of the centre pixel of the picture that dec gives for an access unit; -1 if none. */
	static int centre(H264Decoder dec, byte[] au, int w, int h)
	{
		Picture pic = dec.decodeFrame(ByteBuffer.wrap(au), Picture.create(w, h, ColorSpace.YUV420J).getData());
		if (pic == null)
			return -1;
		Picture yuv = Picture.createPicture(pic.getWidth(), pic.getHeight(), pic.getData(), ColorSpace.YUV420J);
		Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(ColorSpace.YUV420J, ColorSpace.RGB).transform(yuv, rgb);
		int i = 3 * ((pic.getHeight() / 2) * pic.getWidth() + pic.getWidth() / 2);
		byte[] p = rgb.getPlaneData(0);
		return ((p[i] + 128) << 16) | ((p[i + 1] + 128) << 8) | (p[i + 2] + 128);
	}

	/** Header packet body: GHO, FPO with the stream date/time t, encryption mode and key, VSPO. */
	static byte[] header(int ch, String title, LocalDateTime t, int mode, byte[] key)
	{
		byte[] tb = title.getBytes(EUC_KR);
		int fpo = 48 + tb.length;
		ByteBuffer b = ByteBuffer.allocate(2 + 8 + fpo + 37).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) ch).put((byte) 0);
		b.putInt(0xFFFF0000).putInt(b.capacity() - 2);
		b.putInt(0xFFF10000).putInt(fpo).put((byte) 1).putLong(0);
		b.putShort((short) (ZoneId.systemDefault().getRules().getOffset(t).getTotalSeconds() / 60));
		b.putShort((short) t.getYear()).put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth());
		b.put((byte) t.getHour()).put((byte) t.getMinute()).put((byte) t.getSecond()).put((byte) 0).putShort((short) 0);
		b.put((byte) mode).put(key).putInt(0).putInt(0).put((byte) 1).put((byte) 0).putShort((short) 0);
		b.put((byte) ch).put((byte) tb.length).put(tb);
		b.putInt(0xFFF20000).putInt(37).put(new byte[16]).put((byte) 0).put((byte) 0);
		b.putShort((short) W).putShort((short) H).put((byte) FPS).put((byte) 0).put((byte) 0).putShort((short) 0).put((byte) 0).put((byte) 0);
		return b.array();
	}

	/** Data unit body: one intra video access unit (stream 0), encrypted as mode says. */
	static byte[] unit(int ch, int timeStamp, byte[] au, int mode, byte[] key) throws Exception
	{
		ByteBuffer b = ByteBuffer.allocate(13 + au.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) ch).put((byte) 1).putInt(b.capacity() - 2).put((byte) 0x80).putInt(timeStamp).put((byte) 0).put((byte) 0);
		int n = mode == 16 ? Math.min(au.length, 80) / 8 * 8 : mode == 17 ? 8 : mode == 18 ? 16 : mode == 19 ? 32 : mode == 20 ? 160 : 0;
		if (n > au.length)
			n = 0;
		if (n > 0)
		{
			au = au.clone();
			Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
			c.doFinal(au, 0, n, au, 0);
		}
		b.put(au);
		return b.array();
	}
}
