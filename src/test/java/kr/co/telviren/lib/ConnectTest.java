package kr.co.telviren.lib;

import static kr.co.telviren.lib.ViewerHelper.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.dvr.DvrServer;
import stubs.http.HttpHosts;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private static final String UID = "ABCDEFGHJK1234567890";
	private HttpHosts http;
	private DvrServer dvr;

	@Before
	public void start() throws Exception {
		http = new HttpHosts(0, "stubs/hosts.txt");
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
	}

	@After
	public void stop() throws Exception {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("p2p." + UID);
		http.stop();
		if (dvr != null) dvr.stop();
	}

	// V12: a DDNS name, looked up through the HTTP hosts, reaches the DVR
	@Test
	public void ddnsSiteConnects() throws Exception {
		dvr = startDvr();
		addSite("Office", "office.dd1.example", dvr.getPort());
		assertEquals(20240615, searchFromList().getIntExtra("LATESTDAY", 0));
	}

	// V12: a P2P UID site's live view reaches the DVR through the relay, which back stops
	@Test
	public void p2pSiteConnects() throws Exception {
		dvr = startDvr();
		System.setProperty("p2p." + UID, "127.0.0.1:" + dvr.getPort());
		addSite("Cam", UID, 9010);
		Act_Monitor m = liveFromList();
		waitFor(() -> m.TimeTable.getText().length() > 0);
		assertNotNull(Act_Monitor.mRelay);
		m.onBackPressed();
		assertNull(Act_Monitor.mRelay);
	}

	// V15: the latest notice id and its title from the notice host
	@Test
	public void lastNotice() {
		AppMain app = AppMain.getInstance();
		assertEquals(12, app.checkLastNotice());
		assertEquals("DVR firmware 2.1 is available", app.getLastNotice());
	}
}
