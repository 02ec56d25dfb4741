/*
 * Tests NetCore's wire format against a ServerSocket on loopback that the test drives as the DVR.
 * read() takes one request packet, answer() writes a reply, and a proxy listener queues every
 * callback for expect(). Packets are a big-endian 12-byte header of id, result and body length,
 * followed by the body. Each test starts from a connected NetCore. The tests cover login, the
 * connect timeout, P2P partial reads, record date and time answers, and paged event logs.
 */
package kr.co.telviren.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.telviren.lib.DeviceInfo;
import kr.co.telviren.lib.EventItem_Ex;
import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.util.NetworkUtil;

/**
 * NetCore against a local socket that plays the DVR: the requests' bytes on the wire and what
 * NetCore reports for the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCoreTest
{
	/**
	 * A result code sent in answers where the test checks what NetCore does next.
	 */
	private static final int UNKNOWN = 0xF00F0001;

	/**
	 * Every listener callback as {method name, args}, drained by expect.
	 */
	private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
	private ServerSocket server;
	private Socket dvr;
	private DataInputStream in;
	private DataOutputStream out;
	private NetCore core;

	@Before
	public void connect() throws Exception
	{
		// Loopback with a backlog of 1 on a free port; accept() gives up after 15 s instead of
		// blocking forever.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(15000);
		open("127.0.0.1");
	}

	/** A NetCore that joins site (this socket's address, or a P2P UID mapped to it) as admin. */
	private void open(String site) throws Exception
	{
		core = new NetCore();
		core.setListener((PacketSource_Listener) Proxy.newProxyInstance(PacketSource_Listener.class.getClassLoader(),
				new Class<?>[] { PacketSource_Listener.class }, (proxy, method, args) -> {
					calls.add(new Object[] { method.getName(), args });
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}));
		DeviceInfo info = new DeviceInfo();
		info.siteIP = site;
		info.sitePort = server.getLocalPort();
		info.userID = "admin";
		info.userPW = "1234";
		core.connect(info);
		// NetCore has already begun connecting; accept waits up to 15 s for it.
		dvr = server.accept();
		dvr.setSoTimeout(15000);
		in = new DataInputStream(dvr.getInputStream());
		out = new DataOutputStream(dvr.getOutputStream());
		// Skips callbacks up to recvConnect, so each test starts from a connected NetCore.
		expect("recvConnect");
	}

	@After
	public void close() throws Exception
	{
		core.disconnect();
		dvr.close();
		server.close();
	}

	@Test
	public void loginIsSentPlainOrHashedAndItsErrorResultsReachRecvError() throws Exception
	{
		core.requestBypass();
		// Bypass is the first request; even an UNKNOWN result leads NetCore to ask for pub info.
		assertEquals(mFocusPacketID.id_request_bypass, ByteBuffer.wrap(read()).getInt());
		answer(mFocusPacketID.id_answer_bypass, UNKNOWN, new byte[0]);
		assertEquals(mFocusPacketID.id_request_pub_info, ByteBuffer.wrap(read()).getInt());
		// A pub info result of 1 makes NetCore send the hashed login, followed by a second
		// request.
		answer(mFocusPacketID.id_answer_pub_info, 1, new byte[6]);

		// Each field is a 2-byte length of 0x0040 = 64, then 64 bytes of hex digest text; a final
		// 01 byte ends the body.
		String hashed = "0040" + hex("8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918")
				+ "0040" + hex("03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4") + "01";
		// Header id 0aa00004, result 1, length 0x85 = 133 = 2 + 64 + 2 + 64 + 1.
		assertEquals("0aa00004" + "00000001" + "00000085" + hashed, hex(read()));
		// The follow-up request has an empty body.
		assertEquals("0a070002" + "00000001" + "00000000", hex(read()));
		answer(mFocusPacketID.id_answer_login_enc, 0xF0010003, new byte[0]);
		// The login_enc error result reaches recvError as ERROR_LOGIN_FAIL_INCORRECT_PW.
		assertEquals(mFocusError.ERROR_LOGIN_FAIL_INCORRECT_PW, ((mFocusError) expect("recvError")[0]).code);

		core.requestPublic();
		read();
		// An UNKNOWN pub info result makes NetCore send the plain login, of length 0x0e = 14 = 2 +
		// 5 + 2 + 4 + 1.
		answer(mFocusPacketID.id_answer_pub_info, UNKNOWN, new byte[0]);
		assertEquals("0a000001" + "00000001" + "0000000e" + "0005" + hex("admin") + "0004" + hex("1234") + "01", hex(read()));
		read();
		answer(mFocusPacketID.id_answer_login, 0xF0010001, new byte[0]);
		assertEquals(mFocusError.ERROR_LOGIN_FAIL_UNREGISTERED_USER, ((mFocusError) expect("recvError")[0]).code);
		// A result outside the login codes maps to the generic ERROR_LOGIN_FAIL.
		answer(mFocusPacketID.id_answer_login, 0xF00F0004, new byte[0]);
		assertEquals(mFocusError.ERROR_LOGIN_FAIL, ((mFocusError) expect("recvError")[0]).code);

		core.requestBypass();
		read();
		// The bypass answer body is text with a DEVICE_INFO section; its two stream flags set
		// CanDualStream and CanVODDualStream.
		answer(mFocusPacketID.id_answer_bypass, 1, "[DEVICE_INFO]\nCAM_MAX=4\nDUAL_STREAM=TRUE\nVOD_DUAL_STREAM=FALSE\n".getBytes());
		assertEquals(mFocusPacketID.id_request_pub_info, ByteBuffer.wrap(read()).getInt());
		assertTrue(core.CanDualStream());
		assertFalse(core.CanVODDualStream());
	}

	/** A DVR that takes the connection and never answers: the connect timeout is reported after WAIT_CONNETC_TIME seconds. */
	@Test
	public void connectWithoutAnswerReportsTheTimeout() throws Exception
	{
		// The 3 s sleep plus up to 15 s in expect give the timeout time to pass; the socket is
		// accepted but never answered.
		Thread.sleep(3000); // and expect() waits up to 15 s more
		assertEquals(mFocusError.ERROR_SOCKET_CREATION_FAIL, ((mFocusError) expect("recvError")[0]).code);
	}

	/** P2P: an error answer and the first bytes of the next header come in one read, the rest in the next. */
	@Test
	public void p2pKeepsAPartialHeaderAfterAnErrorAnswer() throws Exception
	{
		// Closes setUp's connection; open() then connects again by UID, and the server accepts the
		// new socket.
		core.disconnect();
		dvr.close();
		String uid = "TESTUID0123456789XYZ";
		System.setProperty("p2p." + uid, "127.0.0.1:" + server.getLocalPort());
		try
		{
			open(uid);
		}
		finally
		{
			System.clearProperty("p2p." + uid);
		}
		// Two answers back to back: a 12-byte last-rec-datetime header with an empty body, then a
		// rec-date header with a 4-byte body, 28 bytes in all.
		byte[] bytes = ByteBuffer.allocate(28).putInt(mFocusPacketID.id_answer_last_rec_datetime).putInt(UNKNOWN).putInt(0)
				.putInt(mFocusPacketID.id_answer_rec_date).putInt(1).putInt(4).putInt(1 << 2).array();
		// The first 17 bytes hold the whole first answer and 5 bytes of the next header; the
		// remaining 11 bytes complete it.
		out.write(bytes, 0, 17);
		out.flush();
		// The error answer gives 0 as recvLastRecDateTime's first argument.
		assertEquals(0, expect("recvLastRecDateTime")[0]);
		out.write(bytes, 17, 11);
		out.flush();
		// Bit 2 of the mask marks day index 2 as recorded.
		assertTrue(((boolean[]) expect("recvRecDate")[0])[2]);
	}

	@Test
	public void recordDateAndTimeAnswersGiveTheRecordedDaysAndTheFirstAndLastMinute() throws Exception
	{
		core.requestRecordDate(20240315, 0);
		ByteBuffer req = ByteBuffer.wrap(read());
		assertEquals(mFocusPacketID.id_request_rec_date, req.getInt(0));
		// The date int sits at byte 12, just after the header.
		assertEquals(20240315, req.getInt(12));
		// Bit n marks day index n, so 1 | 1 << 14 | 1 << 30 marks indices 0, 14 and 30.
		answer(mFocusPacketID.id_answer_rec_date, 1, ByteBuffer.allocate(4).putInt(1 | 1 << 14 | 1 << 30).array());
		boolean[] days = (boolean[]) expect("recvRecDate")[0];
		assertTrue(days[0] && days[14] && days[30]);
		assertFalse(days[1] || days[13] || days[29]);

		// A count byte of 2, then two channel blocks, each a leading byte plus 1440 minute flags;
		// the flagged minutes are 545, 600 and 700, so the first is 545 = 9 h 5 min, reported as
		// 905, and the last is 700 = 11 h 40 min, reported as 1140.
		byte[] minutes = new byte[2 * (1 + 1440) + 1];
		minutes[0] = 2;
		// Offset 1 + 1 + m is minute m of the first channel, after the count byte and that
		// channel's leading byte.
		minutes[1 + 1 + 600] = 1;
		minutes[1 + 1 + 700] = 1;
		// 1 + 1441 is the second channel's leading byte; its minute m is at 1 + 1441 + 1 + m.
		minutes[1 + 1441] = 1;
		minutes[1 + 1441 + 1 + 545] = 1;
		for (boolean first : new boolean[] { true, false })
		{
			core.requestRecordTime(20240315, 3, first);
			req = ByteBuffer.wrap(read());
			assertEquals(mFocusPacketID.id_request_rec_time, req.getInt(0));
			assertEquals(20240315, req.getInt(12));
			// The int at byte 16 is the channel value passed in.
			assertEquals(3, req.getInt(16));
			answer(mFocusPacketID.id_answer_rec_time, 1, minutes);
			Object[] time = expect("recvRecTime");
			assertEquals(first ? 905 : 1140, time[0]);
			assertEquals(first, time[1]);
		}
		// the first channel has no recording that day
		minutes[1 + 1 + 600] = 0;
		minutes[1 + 1 + 700] = 0;
		core.requestRecordTime(20240315, 3, true);
		read();
		answer(mFocusPacketID.id_answer_rec_time, 1, minutes);
		assertEquals(905, expect("recvRecTime")[0]);
	}

	@Test
	public void eventLogRequestAndPagesUntilTheNoMoreDataFlag() throws Exception
	{
		// from is yyyymmdd followed by nine digits of time, here all zero; the end of the day adds
		// 235959000, which is 23:59:59 followed by three zero digits.
		long from = 20240315L * 1000000000L;
		core.requestEventLog_Ex(from, 0, 2);
		ByteBuffer req = ByteBuffer.wrap(read());
		assertEquals(mFocusPacketID.id_request_log_file_Ex, req.getInt(0));
		// The length field equals the body size after the 12-byte header.
		assertEquals(req.capacity() - 12, req.getInt(8));
		// Bytes 12 to 19 hold the serial to continue from, 0 on the first page.
		assertEquals(0, req.getLong(12));
		// On the first page the mask at byte 20 has bits 5, 6, 8, 9 and 10 set; on the next page
		// its bit 0 is set.
		assertEquals(1 << 5 | 1 << 6 | 1 << 8 | 1 << 9 | 1 << 10, req.getInt(20));
		assertEquals(from, req.getLong(24));
		assertEquals(from + 235959000L, req.getLong(32));
		assertEquals(1, req.getInt(40));
		assertEquals(2, req.get(44));
		assertEquals(1, req.getInt(45));
		assertEquals(2, req.get(49));
		assertEquals(50, req.getInt(req.capacity() - 4));

		// A page of two items with serials 7 and 9 and flag 0; page[1] is the serial to continue
		// from, here 9.
		answer(mFocusPacketID.id_answer_log_file_Ex, 1, logs(0, 7, 9));
		Object[] page = expect("recvEventLog_Ex");
		@SuppressWarnings("unchecked")
		ArrayList<EventItem_Ex> items = (ArrayList<EventItem_Ex>) page[0];
		assertEquals(2, items.size());
		assertEquals("admin", items.get(1).szManager);
		assertEquals(2, items.get(1).nMinor);
		assertEquals(20240315, items.get(1).nDate);
		assertEquals(101500, items.get(1).nTime);
		assertEquals(9L, page[1]);

		core.requestEventLog_Ex(from, 9, 2);
		req = ByteBuffer.wrap(read());
		assertEquals(9, req.getLong(12));
		assertEquals(1, req.getInt(20) & 1);
		// Flag 0x80000000 ends the paging, and the continue serial comes back as 0.
		answer(mFocusPacketID.id_answer_log_file_Ex, 1, logs(0x80000000, 11));
		assertEquals(0L, expect("recvEventLog_Ex")[1]);
	}

	/** An extended event log answer with one item per serial. */
	private static byte[] logs(int flag, long... serials) throws IOException
	{
		// The answer is an int 1, the flag and the item count. Each item is a serial, a
		// length-prefixed manager name, two ints of 2, 48 zero bytes, a zero short, yyyymmdd,
		// hhmmss and a zero byte.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeInt(1);
		d.writeInt(flag);
		d.writeInt(serials.length);
		for (long serial : serials)
		{
			d.writeLong(serial);
			d.writeShort(5);
			d.writeBytes("admin");
			d.writeInt(2);
			d.writeInt(2);
			d.write(new byte[4 + 4 + 8 + 4 + 4 + 6 * 4]);
			d.writeShort(0);
			d.writeInt(20240315);
			d.writeInt(101500);
			d.writeByte(0);
		}
		return bytes.toByteArray();
	}

	private byte[] read() throws IOException
	{
		// Reads the 12-byte header, takes the body length from its third int, then reads exactly
		// that many more bytes; the packet returned includes the header.
		byte[] hdr = new byte[12];
		in.readFully(hdr);
		byte[] packet = new byte[12 + ByteBuffer.wrap(hdr).getInt(8)];
		System.arraycopy(hdr, 0, packet, 0, 12);
		in.readFully(packet, 12, packet.length - 12);
		return packet;
	}

	private void answer(int id, int result, byte[] body) throws IOException
	{
		// Writes the same big-endian 12-byte header that NetCore reads, then the body.
		out.writeInt(id);
		out.writeInt(result);
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	/** The arguments of the next listener call of that name; other calls are skipped. */
	private Object[] expect(String name) throws InterruptedException
	{
		// Each poll waits a fresh 15 s, and calls of other names are dropped along the way.
		for (Object[] call; (call = calls.poll(15, TimeUnit.SECONDS)) != null;)
		{
			if (call[0].equals(name))
			{
				return (Object[]) call[1];
			}
		}
		// fail throws, so this return is never reached.
		fail("no " + name);
		return null;
	}

	private static String hex(String text)
	{
		return hex(text.getBytes());
	}

	private static String hex(byte[] bytes)
	{
		return NetworkUtil.bytArrayToHex(bytes);
	}
}
