package kr.co.telviren.lib.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fnsys.mprms.lib.FNRelayServer;
import com.lib.core.video.decoder.VideoDecoder;
import com.telvonia.encoder.fshVideoEncoder;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.telviren.lib.DeviceInfo;
import kr.co.telviren.lib.EventItem_Ex;
import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.dvr.DvrServer;
import stubs.dvr.Witness;
import stubs.http.HttpHosts;

/** NetCore against the DVR stand-in, joined as the screens join it: a listener that asks bypass (viewer) or the witness login on connect. */
@RunWith(RobolectricTestRunner.class)
public class NetCoreDvrTest
{
	private static final String DATA = "src/test/resources/stubs/dvr-test.txt";
	private final ByteArrayOutputStream said = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private final ArrayList<NetCore> cores = new ArrayList<>();
	private DvrServer dvr;
	private LinkedBlockingQueue<Object[]> calls;

	@Before
	public void setUp() throws Exception
	{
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

	/** A NetCore connected to host:port whose listener records every call in a new queue. */
	private NetCore connect(String host, int port, String user, String pw, boolean witness)
	{
		NetCore core = new NetCore();
		LinkedBlockingQueue<Object[]> q = calls = new LinkedBlockingQueue<>();
		core.setListener((PacketSource_Listener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PacketSource_Listener.class }, (p, m, a) -> {
			q.add(new Object[] { m.getName(), a });
			if (m.getName().equals("recvConnect") && (Boolean) a[0])
			{
				if (witness)
					core.requestWitnessLogin(false, 16);
				else
					core.requestBypass();
			}
			return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
		}));
		DeviceInfo info = new DeviceInfo();
		info.siteIP = host;
		info.sitePort = port;
		info.siteName = "test";
		info.userID = user;
		info.userPW = pw;
		cores.add(core);
		core.connect(info);
		return core;
	}

	private NetCore login() throws Exception
	{
		NetCore core = connect("127.0.0.1", dvr.getPort(), "admin", "1234", false);
		await("recvLogin");
		return core;
	}

	/** The arguments of the next call of that name (earlier other calls are dropped). */
	private Object[] await(String name) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		for (Object[] c; (c = calls.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (c[0].equals(name))
				return (Object[]) c[1];
		throw new AssertionError("no " + name);
	}

	private void dvrSaid(String line) throws Exception
	{
		for (int i = 0; i < 100 && !said.toString().contains(line); i++)
			Thread.sleep(100);
		assertTrue("DVR did not print: " + line, said.toString().contains(line));
	}

	private static int[] mask(int ch)
	{
		int[] m = new int[16];
		m[ch] = 1;
		return m;
	}

	@Test
	public void encryptedLoginGivesCameraMasks() throws Exception
	{
		connect("127.0.0.1", dvr.getPort(), "admin", "1234", false);
		DeviceInfo info = (DeviceInfo) await("recvLogin")[0];
		assertEquals(3, info.chMax);
		assertArrayEquals(new boolean[] { true, true, false }, info.cameraExist);
		assertArrayEquals(new boolean[] { true, true, false }, info.recording);
		dvrSaid("dvr <- public info");
		dvrSaid("dvr <- SHA-256 login aa00004 admin ok");

		Path big = Files.createTempFile("dvr", ".txt");
		Files.writeString(big, Files.readString(Path.of(DATA)) + "channels=20\n");
		DvrServer bigDvr = start(big.toString());
		try
		{
			connect("127.0.0.1", bigDvr.getPort(), "admin", "1234", false);
			info = (DeviceInfo) await("recvLogin")[0];
			assertEquals(20, info.chMax);
			assertTrue(info.cameraExist[1] && !info.cameraExist[19]);
			dvrSaid("dvr <- ext login ca00004 admin ok");
		}
		finally
		{
			bigDvr.stop();
		}
	}

	@Test
	public void wrongPasswordAndUnknownUserFail() throws Exception
	{
		connect("127.0.0.1", dvr.getPort(), "admin", "4321", false);
		assertEquals(5, ((mFocusError) await("recvError")[0]).code);
		connect("127.0.0.1", dvr.getPort(), "nobody", "1234", false);
		assertEquals(4, ((mFocusError) await("recvError")[0]).code);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void eventLogPagesUntilNoMoreDataThenOldLogFallback() throws Exception
	{
		NetCore core = login();
		long day = 20240614L * 1000000000L;
		core.requestEventLog_Ex(day, 0, 0);
		Object[] page = await("recvEventLog_Ex");
		assertEquals(2, ((ArrayList<EventItem_Ex>) page[0]).size());
		assertEquals(2L, page[1]);
		core.requestEventLog_Ex(day, 2, 0);
		page = await("recvEventLog_Ex");
		assertEquals(3L, ((ArrayList<EventItem_Ex>) page[0]).get(0).dSerial);
		assertEquals(0L, page[1]);
		core.requestEventLog_Ex(day, 0, 2);
		page = await("recvEventLog_Ex");
		assertEquals(2, ((ArrayList<EventItem_Ex>) page[0]).size());
		assertEquals(120500, ((ArrayList<EventItem_Ex>) page[0]).get(1).nTime);

		Path old = Files.createTempFile("dvr", ".txt");
		Files.writeString(old, Files.readString(Path.of(DATA)) + "eventlog_ex=false\n");
		DvrServer oldDvr = start(old.toString());
		try
		{
			core = connect("127.0.0.1", oldDvr.getPort(), "admin", "1234", false);
			await("recvLogin");
			core.requestEventLog_Ex(day, 0, 0);
			Object[] log = await("recvEventLog");
			assertEquals(3 * 130, log[1]);
			byte[] rec = (byte[]) log[0];
			assertEquals(33, rec[1]);
			assertEquals(3, rec[130 + 1 + 1 + 4 + 32 + 16 + 32 + 4 * 2]);
		}
		finally
		{
			oldDvr.stop();
		}
	}

	@Test
	public void searchInfoGivesRecordTimesAndDates() throws Exception
	{
		NetCore core = login();
		core.requestSearchInfo();
		Object[] first = await("recvRecTime");
		assertEquals(115, first[0]);
		assertEquals(true, first[1]);
		assertEquals(20240614, core.requestOldestRecDate());
		core.requestLastRecDateTime();
		assertArrayEquals(new Object[] { 20240615, 123059 }, await("recvLastRecDateTime"));
		core.requestRecordDate(20240615, 0);
		boolean[] days = (boolean[]) await("recvRecDate")[0];
		assertTrue(days[13] && days[14] && !days[12] && !days[15]);
	}

	@Test
	public void liveChannelDecodesToItsColour() throws Exception
	{
		NetCore core = login();
		core.requestCHOpen(mask(2), 0, 0, 0, 0);
		assertArrayEquals(new Object[] { 2, false }, await("recvRespOpenCH"));
		core.requestCHOpen(mask(1), 0, 0, 0, 0);
		assertArrayEquals(new Object[] { 1, true }, await("recvRespOpenCH"));
		VideoPacket vp = (VideoPacket) await("recvVPacket")[0];
		assertEquals(352, vp.width);
		VideoDecoder dec = new VideoDecoder();
		assertEquals(0, dec.decode(vp.ch, vp.data, vp.len));
		Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		assertEquals(0, dec.getdecodeVideoImage(vp.ch, 16, 16, bmp, 0));
		int c = bmp.getPixel(8, 8);
		assertTrue(Integer.toHexString(c), (c >> 16 & 0xFF) < 20 && (c >> 8 & 0xFF) > 235 && (c & 0xFF) < 20);
	}

	@Test
	public void witnessTakesAFreeChannelAndStreamsToIt() throws Exception
	{
		NetCore w1 = connect("127.0.0.1", dvr.getPort(), "admin", "1234", true);
		await("recvLogin");
		w1.requestPortableChMsk();
		Object[] msk = await("recvPortableChMsk");
		assertArrayEquals(new int[] { 2 }, (int[]) msk[1]);
		assertEquals(2, msk[2]);
		String key = (String) msk[3];
		w1.requestPortableRecSetup(2, true, key, "phone-1");
		assertArrayEquals(new Object[] { (byte) 2, (byte) 1 }, await("recvPortableRecSetup"));
		w1.requestSendMetadata(2, key, "37.56,126.97");
		fshVideoEncoder enc = new fshVideoEncoder(null, null, 64, 48);
		byte[] nv21 = new byte[64 * 48 * 3 / 2];
		Arrays.fill(nv21, 0, 64 * 48, (byte) 29);
		for (int i = 64 * 48; i < nv21.length; i += 2)
		{
			nv21[i] = (byte) 107;
			nv21[i + 1] = (byte) 255;
		}
		for (int i = 0; i < 3; i++)
		{
			VideoPacket vp = enc.encodeFrame(nv21);
			vp.ch = 2;
			w1.requestSendVideoStream(vp);
		}
		AudioPacket ap = new AudioPacket();
		ap.ch = 2;
		ap.data = new byte[160];
		ap.size = 160;
		w1.requestSendAudioStream(ap);

		NetCore w2 = connect("127.0.0.1", dvr.getPort(), "admin", "1234", true);
		await("recvLogin");
		w2.requestPortableChMsk();
		assertArrayEquals(new int[0], (int[]) await("recvPortableChMsk")[1]);
		w2.requestPortableRecSetup(2, true, key, "phone-2");
		assertArrayEquals(new Object[] { (byte) 0, (byte) 2 }, await("recvPortableRecSetup"));

		Witness w = dvr.getWitness(2);
		for (int i = 0; i < 100 && w.getAudio() < 1; i++)
			Thread.sleep(100);
		assertEquals(3, w.getVideo());
		assertEquals(1, w.getAudio());
		assertEquals(key, w.getKey());
		assertEquals("37.56,126.97", w.getMetadata());
		assertEquals(64, w.getWidth());
		int c = w.getColour();
		assertTrue(Integer.toHexString(c), (c >> 16 & 0xFF) < 20 && (c >> 8 & 0xFF) < 20 && (c & 0xFF) > 235);
	}

	@Test
	public void ddnsNameAndP2PUidReachTheDvr() throws Exception
	{
		HttpHosts hosts = new HttpHosts(0, "stubs/hosts.txt");
		hosts.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(hosts.getPort()));
		String uid = "TESTUID0123456789ABC";
		System.setProperty("p2p." + uid, "127.0.0.1:" + dvr.getPort());
		FNRelayServer relay = new FNRelayServer();
		try
		{
			connect("office.dd1.example", dvr.getPort(), "admin", "1234", false);
			await("recvLogin");
			connect("127.0.0.1", relay.startService2(uid, 10000, false, 0), "admin", "1234", false);
			await("recvLogin");
			connect(uid, 0, "admin", "1234", false);
			await("recvLogin");
		}
		finally
		{
			relay.stopService();
			hosts.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("p2p." + uid);
		}
	}

	@Test
	public void callsNoScreenMakesAreAnswered() throws Exception
	{
		NetCore core = login();
		core.requestRelayInfo();
		assertArrayEquals(new byte[] { 0, 1 }, (byte[]) await("recvRespRelayInfo")[1]);
		core.requestRelayOnOff(1, false);
		assertEquals(true, await("recvRespRelaySet")[0]);
		core.requestRelayInfo();
		assertArrayEquals(new byte[] { 0, 0 }, (byte[]) await("recvRespRelayInfo")[1]);
		core.requestPTZ(mFocusPacketID.ctrl_ptz_zoom_in, 0);
		core.requestPrezet(1, 0);
		core.requestTalkbackOnOff(true);
		core.requestTalkbackTrans(4, new byte[4]);
		dvrSaid("dvr <- PTZ 1 command 109");
		dvrSaid("dvr <- preset 1 #1 Door");
		dvrSaid("dvr <- talkback audio 4 bytes");

		core.CheckReg_MyPhone("phone-1");
		assertEquals(false, await("recvRespDeviceRegCheck")[0]);
		core.Attach_MyPhone("me", "phone-1");
		assertEquals(true, await("recvRespDeviceAttach")[0]);
		core.CheckReg_MyPhone("phone-1");
		assertEquals(true, await("recvRespDeviceRegCheck")[0]);
		core.Detach_MyPhone("phone-1");
		assertEquals(true, await("recvRespDeviceDetach")[0]);

		// playback: the end of a recording gives no-more-data, NetCore asks the next data, the DVR goes on at the next one
		core.requestCHOpen(mask(0), 1, 20240614, 63058, 0);
		assertArrayEquals(new Object[] { 0, true }, await("recvRespOpenCH"));
		VideoPacket vp = (VideoPacket) await("recvVPacket")[0];
		assertEquals(20240614, vp.date);
		assertEquals(63058, vp.time);
		while (vp.time < 120000)
			vp = (VideoPacket) await("recvVPacket")[0];
		dvrSaid("dvr <- next data 1");
		core.requestPlayFast(mask(0), true, 10);
		assertEquals(0, await("recvRespPlayFast")[0]);
		core.requestPlayNormal(mask(0), false, 1);
		assertEquals(0, await("recvRespPlayNormal")[0]);
		core.requestRandomSeek(mask(0), 20240615, 80000);
		assertEquals(0, await("recvRespRandomSearch")[0]);
		while (vp.date != 20240615)
			vp = (VideoPacket) await("recvVPacket")[0];
		core.requestVODTransControl(1, 0, 20240614, 130000, 0, 1, 1);
		core.requestPauseContinue(mask(0), false);
		dvrSaid("dvr <- VOD transfer control 1 at 20240614 130000 forward");
		dvrSaid("dvr <- pause 1");
	}
}
