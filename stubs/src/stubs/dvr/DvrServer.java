package stubs.dvr;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the DVR that NetCore talks to: a TCP server that answers every NetCore request from the
 * state in its data file (stubs/dvr.txt) and counts the witness streams it receives.
 * main(args): [port, default 9010] [data file, default stubs/dvr.txt].
 */
public class DvrServer
{
	final DvrData data;
	final Map<String, String> phones = new ConcurrentHashMap<>();
	private final ServerSocket server;
	private final List<DvrSession> sessions = new CopyOnWriteArrayList<>();
	private final Map<Integer, DvrSession> owners = new HashMap<>();
	private final Map<Integer, Witness> witness = new ConcurrentHashMap<>();
	private final Map<Integer, byte[]> pictures = new ConcurrentHashMap<>();

	public DvrServer(int port, String dataFile) throws IOException
	{
		data = new DvrData(dataFile);
		server = new ServerSocket(port);
	}

	public static void main(String[] args) throws Exception
	{
		DvrServer s = new DvrServer(args.length > 0 ? Integer.parseInt(args[0]) : 9010, args.length > 1 ? args[1] : "stubs/dvr.txt");
		s.start();
		System.out.println("DVR stand-in listening on port " + s.getPort());
		Thread.currentThread().join();
	}

	public void start()
	{
		Thread t = new Thread(() -> {
			try
			{
				while (true)
				{
					Socket sock = server.accept();
					System.out.println("dvr: connection from " + sock.getRemoteSocketAddress());
					DvrSession s = new DvrSession(this, sock);
					sessions.add(s);
					new Thread(s, "dvr-session").start();
				}
			}
			catch (IOException e)
			{
			}
		}, "dvr");
		t.setDaemon(true);
		t.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void stop() throws IOException
	{
		server.close();
		for (DvrSession s : sessions)
			s.close();
	}

	/** What the DVR counted of the witness stream on channel ch (0-based). */
	public Witness getWitness(int ch)
	{
		return witness(ch);
	}

	Witness witness(int ch)
	{
		return witness.computeIfAbsent(ch, Witness::new);
	}

	byte[] picture(int ch)
	{
		return pictures.computeIfAbsent(ch, c -> DvrStream.picture(data.colours[c]));
	}

	/** True when portable channel ch is free or held by s; take true claims it, false frees it, null only asks. */
	synchronized boolean owner(int ch, DvrSession s, Boolean take)
	{
		DvrSession o = owners.get(ch);
		if (o != null && o != s)
			return false;
		if (take == Boolean.TRUE)
			owners.put(ch, s);
		else if (take == Boolean.FALSE)
			owners.remove(ch);
		return true;
	}

	synchronized void release(DvrSession s)
	{
		owners.values().removeIf(o -> o == s);
		sessions.remove(s);
	}
}
