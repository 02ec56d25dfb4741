package com.tutk.IOTC;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stands in for the P2P SDK's UID lookup: a device UID maps to host:port on this machine, from the
 * system property p2p.<UID>, else from the same key in the file stubs/p2p.properties.
 */
public class P2PHosts
{
	public static String resolve(String uid)
	{
		String key = "p2p." + uid;
		String host = System.getProperty(key);
		if (host != null)
		{
			return host;
		}
		Properties hosts = new Properties();
		try (FileInputStream in = new FileInputStream("stubs/p2p.properties"))
		{
			hosts.load(in);
		}
		catch (IOException e)
		{
			return null;
		}
		return hosts.getProperty(key);
	}
}
