package com.fnsys.mprms.lib;

import com.tutk.IOTC.P2PHosts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stands in for the P2P relay library: startService opens a local TCP port and relays each connection
 * to it to the host:port that P2PHosts gives for the device UID. Only the members the app calls.
 */
public class FNRelayServer
{
	private ServerSocket local;

	public static void InitP2PAgent(int agents)
	{
	}

	public static void DeinitP2PAgent()
	{
	}

	/** Returns the local port to connect to instead of the device, or -1 when the UID is unknown. */
	public int startService(String uid, int timeout)
	{
		String host = P2PHosts.resolve(uid);
		if (host == null)
			return -1;
		int colon = host.lastIndexOf(':');
		InetSocketAddress target = new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
		try
		{
			stopService();
			final ServerSocket server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
			local = server;
			Thread t = new Thread(() -> {
				try
				{
					while (true)
					{
						Socket a = server.accept(), b = new Socket();
						b.connect(target, timeout);
						pump(a, b);
						pump(b, a);
					}
				}
				catch (IOException e)
				{
				}
			}, "p2p-relay");
			t.setDaemon(true);
			t.start();
			return server.getLocalPort();
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	public int startService2(String uid, int timeout, boolean tcpOnly, int mode)
	{
		return startService(uid, timeout);
	}

	public void stopService()
	{
		try
		{
			if (local != null)
				local.close();
		}
		catch (IOException e)
		{
		}
		local = null;
	}

	private static void pump(Socket from, Socket to)
	{
		Thread t = new Thread(() -> {
			byte[] buf = new byte[16384];
			try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream())
			{
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			}
			catch (IOException e)
			{
			}
			try
			{
				from.close();
				to.close();
			}
			catch (IOException e)
			{
			}
		}, "p2p-relay-pump");
		t.setDaemon(true);
		t.start();
	}
}
