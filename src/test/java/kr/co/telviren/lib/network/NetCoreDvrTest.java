/*
 * Tests NetCore against a DvrServer run from a data file. Each NetCore gets a dynamic-proxy
 * listener that queues every callback and asks bypass once connect succeeds, and await() pulls the
 * next callback of a given name. Everything printed to System.out is copied into a buffer, so
 * dvrSaid() can check the DVR's lines for requests whose effect is read from its output. Setup
 * starts the DVR and tees System.out; teardown disconnects every core, stops the DVR and restores
 * System.out.
 */
package kr.co.telviren.lib.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.telviren.lib.DeviceInfo;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.dvr.DvrServer;

/**
 * NetCore against the DVR stand-in, joined as the viewer's screens join it: a listener that asks bypass on connect.
 * The screens' tests cover what they ask; these cover the extended login, NetCore's own P2P branch and the requests
 * no screen makes.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCoreDvrTest
{
	private static final String DATA = "src/test/resources/stubs/dvr-test.txt";
	/**
	 * A copy of everything printed to System.out during the test, searched by dvrSaid for the
	 * DVR's "dvr <-" lines.
	 */
	private final ByteArrayOutputStream said = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	/**
	 * Every NetCore made by connect; each one is disconnected in tearDown.
	 */
	private final ArrayList<NetCore> cores = new ArrayList<>();
	private DvrServer dvr;
	/**
	 * The queue of the most recent connect; await reads only this queue.
	 */
	private LinkedBlockingQueue<Object[]> calls;

	@Before
	public void setUp() throws Exception
	{
		// Each byte goes to the real stdout and to said; write is synchronized, so both receive
		// bytes from concurrent printers in the same order.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public synchronized void write(int b)
			{
				stdout.write(b);
				said.write(b);
			}
		}, true));
		dvr = start(DATA);
	}

	@After
	public void tearDown() throws Exception
	{
		for (NetCore c : cores)
			c.disconnect();
		dvr.stop();
		System.setOut(stdout);
	}

	private static DvrServer start(String data) throws Exception
	{
		DvrServer s = new DvrServer(0, data);
		s.start();
		return s;
	}

	/** A NetCore connected to host:port as admin, whose listener records every call in a new queue and asks bypass on connect. */
	private NetCore connect(String host, int port)
	{
		NetCore core = new NetCore();
		// Each call replaces calls, so after a second connect, await no longer sees the first
		// core's callbacks.
		LinkedBlockingQueue<Object[]> q = calls = new LinkedBlockingQueue<>();
		core.setListener((PacketSource_Listener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PacketSource_Listener.class }, (p, m, a) -> {
			q.add(new Object[] { m.getName(), a });
			// A successful recvConnect asks bypass, which moves the session on to login.
			if (m.getName().equals("recvConnect") && (Boolean) a[0])
				core.requestBypass();
			// Listener methods that return boolean get true; all others get null.
			return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
		}));
		DeviceInfo info = new DeviceInfo();
		info.siteIP = host;
		info.sitePort = port;
		info.siteName = "test";
		info.userID = "admin";
		info.userPW = "1234";
		cores.add(core);
		core.connect(info);
		return core;
	}

	private NetCore login() throws Exception
	{
		NetCore core = connect("127.0.0.1", dvr.getPort());
		await("recvLogin");
		return core;
	}

	/** The arguments of the next call of that name (earlier other calls are dropped). */
	private Object[] await(String name) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		// The deadline is shared across polls, so skipped calls use up the 15 s instead of
		// restarting it; when poll times out it returns null and the loop ends.
		for (Object[] c; (c = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (c[0].equals(name))
				return (Object[]) c[1];
		throw new AssertionError("no " + name);
	}

	private void dvrSaid(String line) throws Exception
	{
		// Checks said every 100 ms, for about 15 s in all, before the final assertion.
		for (int i = 0; i < 150 && !said.toString().contains(line); i++)
			Thread.sleep(100);
		assertTrue("DVR did not print: " + line, said.toString().contains(line));
	}

	private static int[] mask(int ch)
	{
		// A 16-entry channel mask with only channel ch set.
		int[] m = new int[16];
		m[ch] = 1;
		return m;
	}

	@Test
	public void loginGivesCameraMasksFrom16AndExtendedAnswers() throws Exception
	{
		connect("127.0.0.1", dvr.getPort());
		DeviceInfo info = (DeviceInfo) await("recvLogin")[0];
		// The data file's DVR has three channels; the third has no camera and is not recording.
		assertEquals(3, info.chMax);
		assertArrayEquals(new boolean[] { true, true, false }, info.cameraExist);
		assertArrayEquals(new boolean[] { true, true, false }, info.recording);

		// A second DVR from the same data plus channels=20 shows that camera masks past 16
		// channels are read.
		Path big = Files.createTempFile("dvr", ".txt");
		Files.writeString(big, Files.readString(Path.of(DATA)) + "channels=20\n");
		DvrServer bigDvr = start(big.toString());
		try
		{
			connect("127.0.0.1", bigDvr.getPort());
			info = (DeviceInfo) await("recvLogin")[0];
			assertEquals(20, info.chMax);
			assertTrue(info.cameraExist[1] && !info.cameraExist[2] && !info.cameraExist[19]);
		}
		finally
		{
			bigDvr.stop();
		}
	}

	/** A 20-character UID as the address takes NetCore's own P2P branch (IOTC/RDT). */
	@Test
	public void p2pUidReachesTheDvr() throws Exception
	{
		String uid = "TESTUID0123456789ABC";
		// The system property maps the UID to the local DVR's address for the P2P connection.
		System.setProperty("p2p." + uid, "127.0.0.1:" + dvr.getPort());
		try
		{
			// Port 0 is given because the property carries the route for the UID.
			connect(uid, 0);
			await("recvLogin");
			// a second session gets RDT channel 1, and its reads follow each other in order
			NetCore core = connect(uid, 0);
			await("recvLogin");
			// Opens channel 0 live on the second session and waits for three video packets in
			// turn.
			core.requestCHOpen(mask(0), 0, 0, 0, 0);
			for (int i = 0; i < 3; i++)
				await("recvVPacket");
		}
		finally
		{
			System.clearProperty("p2p." + uid);
		}
	}

	@Test
	public void callsNoScreenMakesAreAnswered() throws Exception
	{
		NetCore core = login();
		core.requestRelayInfo();
		// The second argument holds one state byte per relay; switching relay 1 off turns its byte
		// from 1 to 0.
		assertArrayEquals(new byte[] { 0, 1 }, (byte[]) await("recvRespRelayInfo")[1]);
		core.requestRelayOnOff(1, false);
		assertEquals(true, await("recvRespRelaySet")[0]);
		core.requestRelayInfo();
		assertArrayEquals(new byte[] { 0, 0 }, (byte[]) await("recvRespRelayInfo")[1]);
		core.requestPTZ(mFocusPacketID.ctrl_ptz_zoom_in, 0);
		core.requestPrezet(1, 0);
		core.requestTalkbackOnOff(true);
		core.requestTalkbackTrans(4, new byte[4]);
		// PTZ, preset and talkback are checked through the lines the DVR prints on receiving them.
		dvrSaid("dvr <- PTZ 1 command 109");
		dvrSaid("dvr <- preset 1 #1 Door");
		dvrSaid("dvr <- talkback audio 4 bytes");

		core.CheckReg_MyPhone("phone-1");
		// The phone is unregistered until attached and registered afterwards, and the detach
		// succeeds.
		assertEquals(false, await("recvRespDeviceRegCheck")[0]);
		core.Attach_MyPhone("me", "phone-1");
		assertEquals(true, await("recvRespDeviceAttach")[0]);
		core.CheckReg_MyPhone("phone-1");
		assertEquals(true, await("recvRespDeviceRegCheck")[0]);
		core.Detach_MyPhone("phone-1");
		assertEquals(true, await("recvRespDeviceDetach")[0]);

		core.requestCHOpen(mask(2), 0, 0, 0, 0);
		// Channel 2 opens with false; it is the channel reported without a camera in the login
		// check.
		assertArrayEquals(new Object[] { 2, false }, await("recvRespOpenCH"));
		// playback: the end of a recording gives no-more-data, NetCore asks the next data, the DVR goes on at the next one
		core.requestCHOpen(mask(0), 1, 20240614, 63058, 0);
		assertArrayEquals(new Object[] { 0, true }, await("recvRespOpenCH"));
		VideoPacket vp = (VideoPacket) await("recvVPacket")[0];
		assertEquals(20240614, vp.date);
		assertEquals(63058, vp.time);
		// Reading past 120000 runs through the end of the first recording, which makes NetCore ask
		// for the next data.
		while (vp.time < 120000)
			vp = (VideoPacket) await("recvVPacket")[0];
		dvrSaid("dvr <- next data 1");
		core.requestPlayFast(mask(0), true, 10);
		// The fast, normal and seek answers each give 0 as their first argument.
		assertEquals(0, await("recvRespPlayFast")[0]);
		core.requestPlayNormal(mask(0), false, 1);
		assertEquals(0, await("recvRespPlayNormal")[0]);
		core.requestRandomSeek(mask(0), 20240615, 80000);
		assertEquals(0, await("recvRespRandomSearch")[0]);
		// After the seek, packets move on to the sought day.
		while (vp.date != 20240615)
			vp = (VideoPacket) await("recvVPacket")[0];
		// These two controls are checked only through the lines the DVR prints.
		core.requestVODTransControl(1, 0, 20240614, 130000, 0, 1, 1);
		core.requestPauseContinue(mask(0), false);
		dvrSaid("dvr <- VOD transfer control 1 at 20240614 130000 forward");
		dvrSaid("dvr <- pause 1");
	}
}
