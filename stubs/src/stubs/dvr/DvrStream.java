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

import com.lib.core.protocol.mFocusRecv_Packet;
import com.telvonia.encoder.fshAudioEncoder;

/**
 * Stands in for a DVR's video, sound and POS data: a channel's picture is one H.264 IDR access unit of
 * its colour (JCodec), its sound a G.711 tone, its POS data text lines, packed into the stream packets
 * that mFocusRecv_Packet.parsePacket reads (little-endian items: GHO, FPO, VSPO, ASPO; data units),
 * the pictures Blowfish-encrypted as the FPO's mode says.
 */
final class DvrStream
{
	static final int W = 352, H = 240, FPS = 5, RATE = 8000;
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

	/**
	 * Header packet body: GHO, FPO with the stream date/time t, encryption mode and key, VSPO, and with
	 * a sound an ASPO (stream 1, 8 kHz G.711, a-law or u-law).
	 */
	static byte[] header(int ch, String title, LocalDateTime t, int mode, byte[] key, boolean sound, boolean alaw)
	{
		byte[] tb = title.getBytes(EUC_KR);
		int fpo = 48 + tb.length;
		ByteBuffer b = ByteBuffer.allocate(2 + 8 + fpo + 37 + (sound ? 32 : 0)).order(ByteOrder.LITTLE_ENDIAN);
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
		if (sound)
			b.putInt(0xFFF30000).putInt(32).put(alaw ? mFocusRecv_Packet.gCLSID_G711_aLAW : mFocusRecv_Packet.gCLSID_G711_uLAW)
					.put((byte) 1).putShort((short) RATE).put((byte) 8).put((byte) 1).putShort((short) 0).put((byte) 0);
		return b.array();
	}

	/** Data unit body: one intra video access unit (stream 0), encrypted as mode says. */
	static byte[] unit(int ch, int timeStamp, byte[] au, int mode, byte[] key) throws Exception
	{
		int n = mode == mFocusRecv_Packet.E_BlowFish1 ? Math.min(au.length, 80) / 8 * 8 : mode == mFocusRecv_Packet.E_STDBF8 ? 8
				: mode == mFocusRecv_Packet.E_STDBF16 ? 16 : mode == mFocusRecv_Packet.E_STDBF32 ? 32 : mode == mFocusRecv_Packet.E_STDBF160 ? 160 : 0;
		if (n > au.length)
			n = 0;
		if (n > 0)
		{
			au = au.clone();
			Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
			c.doFinal(au, 0, n, au, 0);
		}
		return data(ch, 0x80, timeStamp, au);
	}

	/** Data unit body: a tone of hz, the 1000 / FPS ms from sample from on, in G.711 (stream 1). */
	static byte[] sound(int ch, int timeStamp, int hz, boolean alaw, int from)
	{
		byte[] g711 = new byte[RATE / FPS];
		for (int i = 0; i < g711.length; i++)
		{
			short pcm = (short) (8000 * Math.sin(2 * Math.PI * hz * (from + i) / RATE));
			g711[i] = alaw ? linearToAlaw(pcm) : fshAudioEncoder.linearToUlaw(pcm);
		}
		return data(ch, 0x01, timeStamp, g711);
	}

	/** Data unit body: one POS text line (stream 2), as one text item of the POS data. */
	static byte[] pos(int ch, int timeStamp, String line)
	{
		byte[] text = line.getBytes(EUC_KR);
		ByteBuffer b = ByteBuffer.allocate(38 + text.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(b.capacity()).putInt(b.capacity()).putInt(timeStamp).putInt(0);
		b.putInt(1).putInt(4).put("TEXT".getBytes()).put(new byte[2]).putInt(text.length).put(text);
		return data(ch, 0x02, timeStamp, b.array());
	}

	/** A data unit of stream flags & 0x0F (0x80: intra), without dynamic parameters or extension. */
	private static byte[] data(int ch, int flags, int timeStamp, byte[] payload)
	{
		ByteBuffer b = ByteBuffer.allocate(13 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) ch).put((byte) 1).putInt(b.capacity() - 2).put((byte) flags).putInt(timeStamp).put((byte) 0).put((byte) 0);
		return b.put(payload).array();
	}

	/** G.711 a-law of one 16-bit sample. */
	private static byte linearToAlaw(short sample)
	{
		int pcm = sample, mask = 0xD5;
		if (pcm < 0)
		{
			pcm = -pcm - 1;
			mask = 0x55;
		}
		pcm >>= 3;
		int seg = 0;
		while (seg < 8 && pcm >= (0x20 << seg))
			seg++;
		if (seg == 8)
			return (byte) (0x7F ^ mask);
		return (byte) (((seg << 4) | ((pcm >> (seg < 2 ? 1 : seg)) & 0x0F)) ^ mask);
	}
}
