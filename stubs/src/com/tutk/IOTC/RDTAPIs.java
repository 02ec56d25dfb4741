package com.tutk.IOTC;

import java.io.IOException;
import java.net.Socket;

/**
 * Stands in for the P2P SDK's RDT channel API: channel n carries the bytes of IOTC session n over
 * its TCP socket.
 */
public class RDTAPIs
{
	public static int RDT_Initialize()
	{
		return 0;
	}

	public static int RDT_DeInitialize()
	{
		return 0;
	}

	public static int RDT_Create(int sid, int timeoutMs, int channel)
	{
		return IOTCAPIs.session(sid) != null ? sid : -1;
	}

	/**
	 * Frees nothing here, unlike the SDK, which releases the channel; the socket stays open until
	 * IOTC_Session_Close.
	 */
	public static int RDT_Destroy(int rdt)
	{
		return 0;
	}

	public static int RDT_Write(int rdt, byte[] buf, int size)
	{
		Socket socket = IOTCAPIs.session(rdt);
		if (socket == null)
		{
			return -1;
		}
		try
		{
			socket.getOutputStream().write(buf, 0, size);
			return size;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	public static int RDT_Read(int rdt, byte[] buf, int size, int timeoutMs)
	{
		Socket socket = IOTCAPIs.session(rdt);
		if (socket == null)
		{
			return -1;
		}
		try
		{
			socket.setSoTimeout(timeoutMs);
			int n = socket.getInputStream().read(buf, 0, size);
			return n < 0 ? -1 : n;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	public static int RDT_Status_Check(int rdt, St_RDT_Status status)
	{
		Socket socket = IOTCAPIs.session(rdt);
		if (socket == null)
		{
			return -1;
		}
		try
		{
			status.BufSizeInRecvQueue = socket.getInputStream().available();
			return 0;
		}
		catch (IOException e)
		{
			return -1;
		}
	}
}
