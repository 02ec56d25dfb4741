package kr.co.telviren.lib;

import static kr.co.telviren.lib.ViewerHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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

	// a relay search, then a refused plain site in the same list: that site's record keeps its address
	@Test
	public void p2pSearchThenRefusedSite() throws Exception {
		dvr = startDvr();
		System.setProperty("p2p." + UID, "127.0.0.1:" + dvr.getPort());
		addSite("Cam", UID, 9010);
		int closed;
		try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
		int id = addSite("Shop", "127.0.0.1", closed);
		Act_DeviceList a = Robolectric.buildActivity(Act_DeviceList.class).setup().get();
		ListView lv = a.findViewById(R.id.device_list);
		clickRow(lv, 0);
		clickPopup(R.id.bt_vodsearch);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		next(a, Act_SearchCalendar.class);

		clickRow(lv, 1);
		clickPopup(R.id.bt_vodsearch);
		waitFor(() -> ShadowToast.shownToastCount() > 0 || shadowOf(a).peekNextStartedActivity() != null);
		assertNull(shadowOf(a).peekNextStartedActivity());
		AppMain.getInstance().db.readDB();
		assertEquals("127.0.0.1", AppMain.getInstance().db.DeviceList.getDVR(id).siteIP);
	}

	// leaving the list while a relay search still connects ends the relay
	@Test
	public void leaveWhileSearchConnects() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("p2p." + UID, "127.0.0.1:" + silent.getLocalPort());
			addSite("Cam", UID, 9010);
			ActivityController<Act_DeviceList> c = Robolectric.buildActivity(Act_DeviceList.class).setup();
			clickRow((ListView) c.get().findViewById(R.id.device_list), 0);
			clickPopup(R.id.bt_vodsearch);
			assertNotNull(Act_DeviceList.mRelay);
			c.pause().stop().destroy();
			assertNull(Act_DeviceList.mRelay);
		}
	}

	// record dates asked again while the first login is pending: the first connection is closed
	@Test
	public void recordDatesAgainClosesPending() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			AppMain app = AppMain.getInstance();
			int id = addSite("Shop", "127.0.0.1", silent.getLocalPort());
			app.getRecordDateInfo(app.db.DeviceList.getDVR(id), 20240601);
			Socket first = silent.accept();
			app.getRecordDateInfo(app.db.DeviceList.getDVR(id), 20240601);
			first.setSoTimeout(5000);
			InputStream in = first.getInputStream();
			int n;
			while ((n = in.read(new byte[256])) > 0) {}
			assertEquals(-1, n);
			first.close();
		}
	}

	// V15: the latest notice id and its title from the notice host
	@Test
	public void lastNotice() {
		AppMain app = AppMain.getInstance();
		assertEquals(12, app.checkLastNotice());
		assertEquals("DVR firmware 2.1 is available", app.getLastNotice());
	}
}
