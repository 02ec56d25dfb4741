package stubs.dvr;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kr.co.telviren.lib.network.NetHdr_Packet;
import kr.co.telviren.lib.network.mFocusPacketID;
import kr.co.telviren.lib.util.NetworkUtil;

/**
 * Stands in for one client connection of a DVR: decodes NetCore's requests (12-byte header, big-endian
 * body) and answers them from the data file's state; streams the open channels' pictures, sound and POS data.
 */
final class DvrSession implements Runnable
{
	static final int OK = 1, UNKNOWN = 0xF00F0001, NO_USER = 0xF0010001, BAD_PW = 0xF0010003, NO_MORE = 0xF00A0006,
			CH_BUSY = 0xF0020003, NOT_PORTABLE = 0xF0030001, NOT_AVAILABLE = 0xF00F0004;
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	/** An open channel: live, or playback at pos moving by step ms per frame in direction dir. */
	private static final class Chan
	{
		LocalDateTime pos;
		int dir = 1, step = 1000 / DvrStream.FPS, time;
		boolean paused, ended;
	}

	private final DvrServer server;
	private final DvrData d;
	private final Socket sock;
	private final OutputStream out;
	private final Chan[] chans;
	private final byte[] key = new byte[4];
	private final String phoneKey = UUID.randomUUID().toString();
	private Thread streamer;

	DvrSession(DvrServer server, Socket sock) throws IOException
	{
		this.server = server;
		this.d = server.data;
		this.sock = sock;
		this.out = sock.getOutputStream();
		this.chans = new Chan[d.channels];
		new SecureRandom().nextBytes(key);
	}

	/** Body of an answer: big-endian numbers, strings as a 2-byte length and their bytes. */
	private static final class Body extends DataOutputStream
	{
		Body()
		{
			super(new ByteArrayOutputStream());
		}

		Body str(String s, Charset cs) throws IOException
		{
			byte[] b = s.getBytes(cs);
			writeShort(b.length);
			write(b);
			return this;
		}

		byte[] bytes()
		{
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	private static String str(ByteBuffer b)
	{
		byte[] s = new byte[b.getShort()];
		b.get(s);
		return new String(s);
	}

	public void run()
	{
		try
		{
			DataInputStream in = new DataInputStream(sock.getInputStream());
			byte[] h = new byte[NetHdr_Packet.HDR_LEN];
			NetHdr_Packet hdr = new NetHdr_Packet();
			while (true)
			{
				in.readFully(h);
				hdr.parseData(h);
				byte[] body = new byte[hdr.mAppedDataLen];
				in.readFully(body);
				try
				{
					handle(hdr.mPacketID, ByteBuffer.wrap(body));
				}
				catch (RuntimeException e)
				{
					System.out.println("dvr: bad request " + Integer.toHexString(hdr.mPacketID) + ": " + e);
				}
			}
		}
		catch (IOException e)
		{
			close();
		}
	}

	void close()
	{
		server.release(this);
		try
		{
			sock.close();
		}
		catch (IOException e)
		{
		}
	}

	private void send(int id, int result, byte[] body) throws IOException
	{
		NetHdr_Packet h = new NetHdr_Packet();
		h.mPacketID = id;
		h.mResult = result;
		h.mAppedDataLen = body.length;
		byte[] buf = new byte[NetHdr_Packet.HDR_LEN + body.length];
		h.setPacket(buf, buf.length);
		System.arraycopy(body, 0, buf, NetHdr_Packet.HDR_LEN, body.length);
		synchronized (out)
		{
			out.write(buf);
			out.flush();
		}
	}

	private void log(String s)
	{
		System.out.println("dvr <- " + s);
	}

	private static String sha256(String s)
	{
		try
		{
			return NetworkUtil.bytArrayToHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes("US-ASCII")));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private synchronized void handle(int id, ByteBuffer b) throws IOException
	{
		Body a = new Body();
		int r = OK, ch;
		switch (id)
		{
			case mFocusPacketID.id_request_bypass:
				log("bypass " + str(b).trim());
				a.write(("[DEVICE_INFO]\nCAM_MAX=" + d.channels + "\n").getBytes());
				break;
			case mFocusPacketID.id_request_pub_info:
				log("public info");
				for (String x : d.p.getProperty("mac").split(":"))
					a.writeByte(Integer.parseInt(x, 16));
				break;
			case mFocusPacketID.id_request_login:
			case mFocusPacketID.id_request_login_enc:
			case mFocusPacketID.id_request_ext_login:
			case mFocusPacketID.id_request_ext_login_enc:
			{
				// NetRequest_Login hashes the credentials only in the 16-channel encrypted login
				boolean enc = id == mFocusPacketID.id_request_login_enc;
				boolean ext = id == mFocusPacketID.id_request_ext_login || id == mFocusPacketID.id_request_ext_login_enc;
				String user = str(b), pw = str(b), known = null;
				for (String u : d.p.stringPropertyNames())
					if (u.startsWith("user.") && (enc ? sha256(u.substring(5)) : u.substring(5)).equals(user))
					{
						known = d.p.getProperty(u);
						user = u.substring(5);
					}
				r = known == null ? NO_USER : !(enc ? sha256(known) : known).equals(pw) ? BAD_PW : OK;
				log((ext ? "ext " : "") + (enc ? "SHA-256 " : "") + "login " + Integer.toHexString(id) + " " + user + (r == OK ? " ok" : r == NO_USER ? " unknown user" : " wrong password"));
				// NetCore reads a refused login on the 16-channel login answers alone
				if (r == OK)
					login(a, ext);
				else if (ext)
					id = id == mFocusPacketID.id_request_ext_login ? mFocusPacketID.id_request_login : mFocusPacketID.id_request_login_enc;
				break;
			}
			case mFocusPacketID.id_request_device_info:
				log("device info");
				a.writeByte(1);
				// Reports the host machine's CPU architecture, processor count and JVM heap in MB,
				// not the hardware of a DVR.
				a.str(System.getProperty("os.arch"), EUC_KR).writeInt(Runtime.getRuntime().availableProcessors());
				a.writeInt((int) (Runtime.getRuntime().maxMemory() >> 20));
				a.str(d.p.getProperty("model"), EUC_KR).str(d.p.getProperty("mac"), EUC_KR);
				a.write(new byte[] { 0, (byte) d.channels, 0, 0, (byte) d.relays.length, 4, 0, 1, 0 });
				a.writeInt(8000);
				a.write(new byte[] { 1, 0, 0, 1, 0, 0, 0, 0 });
				byte[] ip = sock.getLocalAddress().getAddress();
				a.write(ip.length == 4 ? ip : new byte[4]);
				a.write(new byte[] { (byte) 255, (byte) 255, (byte) 255, 0 });
				a.write(new byte[12]);
				for (int i = 0; i < d.channels; i++)
				{
					a.str(d.titles[i], EUC_KR);
					a.write(new byte[] { 0, DvrStream.FPS, 0, (byte) (d.presets[i].length > 0 ? 1 : 0) });
				}
				break;
			case mFocusPacketID.id_request_dyn_info:
				log("dynamic info");
				a.writeInt(d.rec.isEmpty() ? 0 : d.rec.firstKey());
				break;
			case mFocusPacketID.id_request_rec_date:
			{
				// callers send a date yyyyMMdd and 0: the answer is that date's month
				int ym = b.getInt() / 100, mask = 0;
				for (Map.Entry<Integer, boolean[]> e : d.rec.subMap(ym * 100, ym * 100 + 100).entrySet())
					for (boolean m : e.getValue())
						if (m)
							mask |= 1 << (e.getKey() % 100 - 1);
				log("record dates of " + ym + ": " + Integer.toBinaryString(mask));
				a.writeInt(mask);
				break;
			}
			case mFocusPacketID.id_request_rec_time:
			{
				int date = b.getInt(), mask = b.getInt(), chs = Math.min(d.channels, 32);
				log("record minutes of " + date + " mask " + Integer.toHexString(mask));
				boolean[] min = d.rec.getOrDefault(date, new boolean[1440]);
				a.writeByte(Integer.bitCount(mask & (int) ((1L << chs) - 1)));
				for (int i = 0; i < chs; i++)
				{
					if ((mask >> i & 1) == 0)
						continue;
					a.writeByte(i);
					for (boolean m : min)
						a.writeByte(m && d.colours[i] >= 0 ? 1 : 0);
				}
				break;
			}
			case mFocusPacketID.id_request_last_rec_datetime:
			{
				log("last record date/time");
				LocalDateTime last = d.rec.isEmpty() ? null : d.next(DvrData.at(d.rec.lastKey(), 235959), -1);
				a.writeInt(last == null ? 0 : DvrData.ymd(last));
				a.writeInt(last == null ? 0 : DvrData.hms(last));
				break;
			}
			case mFocusPacketID.id_request_log_file_Ex:
				r = eventLogEx(a, b);
				break;
			case mFocusPacketID.id_request_log_file:
			{
				int date = b.getInt(), n = 0;
				log("event log (old) of " + date);
				Body recs = new Body();
				for (String[] e : d.events.values())
				{
					LocalDateTime t = LocalDateTime.parse(e[0], DvrData.YMDHMS);
					if (DvrData.ymd(t) != date)
						continue;
					int minor = Integer.parseInt(e[2]), c = Integer.parseInt(e[3]);
					// the old log's types: the new event minors 1.. are 33.. (nEventType.eMF_EVNT_*)
					recs.writeByte(Integer.parseInt(e[1]));
					recs.writeByte(32 + minor);
					recs.writeInt(Integer.reverseBytes(minor == 3 ? 1 << c : c));
					recs.write(new byte[32 + 16]);
					byte[] m = e[4].getBytes(EUC_KR);
					recs.write(m, 0, Math.min(32, m.length));
					recs.write(new byte[32 - Math.min(32, m.length)]);
					for (int v : new int[] { t.getSecond(), t.getMinute(), t.getHour(), t.getDayOfMonth(), t.getMonthValue() - 1, t.getYear() - 1900 })
						recs.writeInt(Integer.reverseBytes(v));
					recs.write(new byte[20]);
					n++;
				}
				a.writeInt(date);
				a.writeInt(n * 130);
				a.write(recs.bytes());
				break;
			}
			case mFocusPacketID.id_request_chopen:
			{
				byte mode = b.get();
				ch = b.get();
				String site = str(b);
				int date = b.getInt(), time = b.getInt();
				log("channel open " + (ch + 1) + " mode " + mode + " from " + site + (date > 0 ? " playback " + date + " " + time : " live"));
				Chan c = new Chan();
				if (date > 0)
					c.pos = d.next(DvrData.at(date, time), 1);
				if (ch < 0 || ch >= d.channels || d.colours[ch] < 0 || date > 0 && c.pos == null)
					r = NOT_AVAILABLE;
				else
					chans[ch] = c;
				a.writeByte(ch);
				if (streamer == null && r == OK)
				{
					streamer = new Thread(this::stream, "dvr-stream");
					streamer.setDaemon(true);
					streamer.start();
				}
				break;
			}
			case mFocusPacketID.id_request_chclose:
				ch = b.get();
				log("channel close " + (ch + 1));
				if (ch >= 0 && ch < d.channels)
					chans[ch] = null;
				a.writeByte(ch);
				break;
			case mFocusPacketID.id_request_stream_pause:
			{
				ch = b.get();
				boolean go = b.get() == 1;
				log((go ? "continue " : "pause ") + (ch + 1));
				r = play(ch, false) ? OK : NOT_AVAILABLE;
				if (r == OK)
					chans[ch].paused = !go;
				a.writeByte(ch);
				break;
			}
			case mFocusPacketID.id_request_normalplay:
			case mFocusPacketID.id_request_fastplay:
			{
				boolean fast = id == mFocusPacketID.id_request_fastplay;
				ch = b.get();
				int dir = b.get() == 1 ? 1 : -1, speed = Math.max(1, b.getInt());
				log((fast ? "fast play " : "normal play ") + (ch + 1) + (dir > 0 ? " forward " : " backward ") + speed);
				r = play(ch, true) ? OK : NOT_AVAILABLE;
				if (r == OK)
				{
					chans[ch].dir = dir;
					chans[ch].step = fast ? speed * 1000 : speed * 1000 / DvrStream.FPS;
					chans[ch].paused = false;
				}
				a.writeByte(ch);
				break;
			}
			case mFocusPacketID.id_request_random_search:
			{
				ch = b.get();
				int date = b.getInt(), time = b.getInt();
				log("seek " + (ch + 1) + " to " + date + " " + time);
				r = seek(ch, DvrData.at(date, time), 1);
				a.writeByte(ch);
				break;
			}
			case mFocusPacketID.id_request_vodtrans_control:
			{
				ch = b.get();
				b.get();
				int date = b.getInt(), time = b.getInt(), dir = b.get() == 0 ? 1 : -1;
				log("VOD transfer control " + (ch + 1) + " at " + date + " " + time + (dir > 0 ? " forward" : " backward"));
				r = seek(ch, DvrData.at(date, time), dir);
				a.writeByte(ch);
				break;
			}
			case mFocusPacketID.id_request_next_data:
			{
				ch = b.get();
				log("next data " + (ch + 1));
				r = play(ch, true) ? seek(ch, chans[ch].pos, chans[ch].dir) : NOT_AVAILABLE;
				a.writeByte(ch);
				break;
			}
			case mFocusPacketID.id_request_relay_info:
				log("relay info");
				a.writeByte(d.relays.length);
				a.write(d.relays);
				break;
			case mFocusPacketID.id_request_relay_set:
			{
				// Only the in-memory relay state changes; nothing is switched, and a new DvrData
				// reads the data file's values again.
				int n = b.get(), on = b.getInt();
				log("relay " + n + (on == 1 ? " on" : " off"));
				if (n >= 0 && n < d.relays.length)
					d.relays[n] = (byte) on;
				else
					r = NOT_AVAILABLE;
				break;
			}
			case mFocusPacketID.id_request_ptz_ctrl:
			{
				// Only checks that the channel has presets; no camera moves, whatever the command
				// code.
				ch = b.getInt();
				int code = b.getInt();
				log("PTZ " + (ch + 1) + " command " + code);
				r = ch >= 0 && ch < d.channels && d.presets[ch].length > 0 ? OK : NOT_AVAILABLE;
				break;
			}
			case mFocusPacketID.id_request_preset_go:
			{
				// Only checks the preset number; no camera is moved to the preset.
				ch = b.getInt();
				int n = b.getInt();
				r = ch >= 0 && ch < d.channels && n >= 0 && n < d.presets[ch].length ? OK : NOT_AVAILABLE;
				log("preset " + (ch + 1) + " #" + n + (r == OK ? " " + d.presets[ch][n] : " unknown"));
				break;
			}
			case mFocusPacketID.id_request_2way_startstop:
				// The answer is a fixed body with an 8000 Hz rate, whatever the request holds.
				log("talkback " + (b.getInt() == 1 ? "on" : "off"));
				a.write(new byte[34]);
				a.writeShort(8000);
				a.write(new byte[] { 16, 1 });
				a.writeInt(0);
				break;
			case mFocusPacketID.id_request_2way_trans:
				// The talkback audio is logged by size and dropped, never played.
				log("talkback audio " + b.getInt() + " bytes");
				break;
			case mFocusPacketID.id_request_chk_reg_device:
			{
				String phone = str(b);
				r = server.phones.containsKey(phone) ? OK : NOT_AVAILABLE;
				log("phone check " + phone + (r == OK ? " registered" : " not registered"));
				break;
			}
			case mFocusPacketID.id_request_attach_device:
			{
				String name = str(b), phone = str(b);
				log("phone attach " + phone + " as " + name);
				server.phones.put(phone, name);
				break;
			}
			case mFocusPacketID.id_request_detach_device:
			{
				String phone = str(b);
				r = server.phones.remove(phone) != null ? OK : NOT_AVAILABLE;
				log("phone detach " + phone);
				break;
			}
			case mFocusPacketID.id_request_portable_chmsk:
			{
				log("portable channel mask");
				List<Integer> free = new ArrayList<>();
				for (int i = 0; i < d.channels; i++)
					if (d.portable[i] && server.owner(i, this, null))
						free.add(i);
				a.writeInt(free.size());
				for (int i : free)
					a.writeInt(i);
				a.writeInt(free.isEmpty() ? -1 : free.get(0));
				a.str(phoneKey, EUC_KR);
				break;
			}
			case mFocusPacketID.id_request_portable_recsetup:
			{
				ch = b.get();
				boolean on = b.get() == 1;
				String k = str(b), devKey = str(b);
				r = ch < 0 || ch >= d.channels || !d.portable[ch] ? NOT_PORTABLE : !server.owner(ch, this, on) ? CH_BUSY : OK;
				log("portable record " + (on ? "setup " : "release ") + (ch + 1) + " key " + k + " device " + devKey + (r == OK ? "" : r == CH_BUSY ? " busy" : " not portable"));
				if (r == OK)
				{
					server.witness(ch).key(k, null);
					a.writeByte(ch);
					a.writeByte(on ? 1 : 0);
				}
				break;
			}
			case mFocusPacketID.id_send_metadata:
				ch = b.get();
				server.witness(ch).key(str(b), str(b));
				return;
			case mFocusPacketID.id_send_video_stream:
			{
				b.getInt();
				ch = b.get();
				b.get();
				b.getShort();
				int w = b.getInt(), h = b.getInt();
				b.getInt();
				b.getInt();
				byte[] au = new byte[b.getInt()];
				b.get(au);
				server.witness(ch).video(w, h, au);
				return;
			}
			case mFocusPacketID.id_send_audio_stream:
				b.getInt();
				server.witness(b.get()).audio();
				return;
			default:
				log("unknown request " + Integer.toHexString(id));
				r = UNKNOWN;
		}
		send(id == mFocusPacketID.id_request_ptz_ctrl ? mFocusPacketID.id_answer_ptz_ctrl : id | 0xA0000000, r, a.bytes());
	}

	private void login(Body a, boolean ext) throws IOException
	{
		int n = ext ? d.channels : Math.min(d.channels, 32), mask = 0;
		for (int i = 0; i < n; i++)
			if (d.colours[i] >= 0)
				mask |= 1 << (31 - i);
		if (ext)
		{
			a.writeInt(n);
			a.writeByte(1);
			for (int rec = 0; rec < 2; rec++)
				for (int i = 0; i < n; i++)
					a.writeByte(d.colours[i] >= 0 && (rec == 0 || !d.rec.isEmpty()) ? 1 : 0);
			a.write(new byte[n]);
		}
		else
		{
			a.writeShort(n);
			a.writeByte(1);
			a.writeInt(mask);
			a.writeInt(d.rec.isEmpty() ? 0 : mask);
			a.writeInt(0);
		}
		a.writeInt(0xFFE00000);
		for (int i = 0; i < (ext ? n : 32); i++)
		{
			a.writeInt(i < n && d.presets[i].length > 0 ? -1 : 0);
			a.writeInt(0);
			a.writeShort(0);
		}
		for (int i = 0; i < n; i++)
		{
			a.writeByte(d.presets[i].length);
			for (String s : d.presets[i])
				a.str(s, EUC_KR);
		}
		if (!ext)
			a.write(new byte[32 - n]);
		a.writeByte(1);
	}

	private int eventLogEx(Body a, ByteBuffer b) throws IOException
	{
		long serial = b.getLong();
		int flag = b.getInt();
		long from = b.getLong(), to = b.getLong();
		byte[] majors = new byte[b.getInt()];
		b.get(majors);
		byte[] minors = new byte[b.getInt()];
		b.get(minors);
		b.position(b.position() + 4 + 4 + 8 + 4 + 2 + 4);
		int count = Math.min(b.getInt(), d.logPage), n = 0;
		log("event log from " + from + " to " + to + " after serial " + serial + " types " + java.util.Arrays.toString(minors) + (d.eventLogEx ? "" : ": unknown"));
		if (!d.eventLogEx)
			return UNKNOWN;
		Body items = new Body();
		boolean more = false;
		for (Map.Entry<Long, String[]> e : d.events.entrySet())
		{
			String[] v = e.getValue();
			long t = Long.parseLong(v[0]) * 1000;
			int major = Integer.parseInt(v[1]), minor = Integer.parseInt(v[2]);
			if ((flag & 1) != 0 && e.getKey() <= serial || t < from || t > to || !has(majors, major) || minors.length > 0 && !has(minors, minor))
				continue;
			if (n == count)
			{
				more = true;
				break;
			}
			LocalDateTime dt = LocalDateTime.parse(v[0], DvrData.YMDHMS);
			items.writeLong(e.getKey());
			items.str(v[4], EUC_KR);
			items.writeInt(major);
			items.writeInt(minor);
			items.write(new byte[4 + 4 + 8 + 4]);
			items.writeInt(Integer.parseInt(v[3]));
			items.write(new byte[4 + 16 + 4]);
			items.str("", EUC_KR);
			items.writeInt(DvrData.ymd(dt));
			items.writeInt(DvrData.hms(dt));
			items.writeByte(0);
			n++;
		}
		a.writeInt(OK);
		a.writeInt(more ? 0 : 0x80000000);
		a.writeInt(n);
		a.write(items.bytes());
		return OK;
	}

	private static boolean has(byte[] list, int v)
	{
		for (byte x : list)
			if (x == v)
				return true;
		return false;
	}

	/** True when ch is open (in playback, when vod). */
	private boolean play(int ch, boolean vod)
	{
		return ch >= 0 && ch < chans.length && chans[ch] != null && (!vod || chans[ch].pos != null);
	}

	/** Moves a playback channel to the first recording from t in direction dir. */
	private int seek(int ch, LocalDateTime t, int dir)
	{
		if (!play(ch, true))
			return NOT_AVAILABLE;
		LocalDateTime pos = d.next(t, dir);
		if (pos == null)
			return NO_MORE;
		chans[ch].pos = pos;
		chans[ch].dir = dir;
		chans[ch].ended = false;
		return OK;
	}

	/** Sends every open channel's picture FPS times a second: live now, playback at its position. */
	private void stream()
	{
		try
		{
			while (!sock.isClosed())
			{
				Thread.sleep(1000 / DvrStream.FPS);
				synchronized (this)
				{
					for (int ch = 0; ch < chans.length; ch++)
					{
						Chan c = chans[ch];
						if (c == null || c.paused || c.ended)
							continue;
						LocalDateTime t = c.pos == null ? LocalDateTime.now() : c.pos;
						if (c.pos != null && !d.recorded(t))
						{
							c.ended = true;
							send(mFocusPacketID.id_transported_video, NO_MORE, new byte[] { (byte) ch });
							continue;
						}
						send(mFocusPacketID.id_transported_video, OK, DvrStream.header(ch, d.titles[ch], t, d.encrypt, key, d.sounds[ch] > 0, d.alaw[ch]));
						send(mFocusPacketID.id_transported_video, OK, DvrStream.unit(ch, c.time, server.picture(ch), d.encrypt, key));
						if (d.sounds[ch] > 0)
							send(mFocusPacketID.id_transported_video, OK, DvrStream.sound(ch, c.time, d.sounds[ch], d.alaw[ch], c.time * DvrStream.RATE / 1000));
						if (d.pos[ch].length > 0 && c.time % 1000 == 0)
							send(mFocusPacketID.id_transported_video, OK, DvrStream.pos(ch, c.time, d.pos[ch][c.time / 1000 % d.pos[ch].length]));
						c.time += 1000 / DvrStream.FPS;
						if (c.pos != null)
							c.pos = c.pos.plusNanos(c.dir * c.step * 1000000L);
					}
				}
			}
		}
		catch (Exception e)
		{
			close();
		}
	}
}
