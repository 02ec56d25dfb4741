package com.tutk.IOTC;

import java.io.IOException;
import java.net.Socket;

/**
 * Stands in for the P2P SDK's IOTC session API. A session is a plain TCP connection to the
 * host:port that P2PHosts gives for the UID; the SDK's server addresses are never dialled.
 */
public class IOTCAPIs
{
	static final Socket[] sessions = new Socket[16];

	public static int IOTC_Initialize(int port, String host1, String host2, String host3, String host4)
	{
		return 0;
	}

	public static int IOTC_DeInitialize()
	{
		return 0;
	}

	public static int IOTC_Connect_ByUID(String uid)
	{
		String host = P2PHosts.resolve(uid);
		if (host == null)
		{
			return -1;
		}
		int colon = host.lastIndexOf(':');
		try
		{
			Socket socket = new Socket(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
			synchronized (sessions)
			{
				for (int i = 0; i < sessions.length; i++)
				{
					if (sessions[i] == null)
					{
						sessions[i] = socket;
						return i;
					}
				}
			}
			socket.close();
		}
		catch (IOException | NumberFormatException e)
		{
		}
		return -1;
	}

	public static void IOTC_Session_Close(int sid)
	{
		synchronized (sessions)
		{
			if (sid < 0 || sessions[sid] == null)
			{
				return;
			}
			try
			{
				sessions[sid].close();
			}
			catch (IOException e)
			{
			}
			sessions[sid] = null;
		}
	}

	static Socket session(int sid)
	{
		synchronized (sessions)
		{
			return sid >= 0 && sid < sessions.length ? sessions[sid] : null;
		}
	}
}
