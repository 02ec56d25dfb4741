package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stands in for the HTTP hosts the app asks: the DDNS lookup of NetCore.checkDDNS (answers
 * [[DDNS_REQIP<ip>]] for the name in mac_addr) and the notice id and title of AppMain.checkLastNotice.
 * The code's URLs stay; the JVM's http.proxyHost/http.proxyPort point them at this proxy.
 * main(args): [port, default 8080] [data file, default stubs/hosts.txt].
 */
public class HttpHosts
{
	private final Properties data = new Properties();
	private final HttpServer server;

	public HttpHosts(int port, String dataFile) throws IOException
	{
		try (Reader in = new InputStreamReader(new java.io.FileInputStream(dataFile), StandardCharsets.UTF_8))
		{
			data.load(in);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
	}

	public static void main(String[] args) throws IOException
	{
		HttpHosts h = new HttpHosts(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/hosts.txt");
		h.start();
		System.out.println("HTTP hosts stand-in on port " + h.getPort() + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + h.getPort() + ")");
	}

	public void start()
	{
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void answer(HttpExchange x) throws IOException
	{
		String path = x.getRequestURI().getPath(), query = x.getRequestURI().getQuery(), body = "";
		String arg = query == null ? "" : query.substring(query.indexOf('=') + 1);
		if (path.contains("req_ip"))
			body = data.containsKey("ddns." + arg) ? "[[DDNS_REQIP" + data.getProperty("ddns." + arg) + "]]" : "";
		else if (path.contains("notice_max"))
			body = data.getProperty("notice.id", "0");
		else if (path.contains("notice_title") && arg.equals(data.getProperty("notice.id")))
			body = data.getProperty("notice.title", "");
		System.out.println("http <- " + x.getRequestURI() + " -> " + body);
		byte[] b = body.getBytes(path.contains("notice_title") ? "EUC-KR" : "US-ASCII");
		x.getResponseHeaders().set("Content-Type", "text/plain");
		x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
		try (OutputStream out = x.getResponseBody())
		{
			out.write(b);
		}
	}
}
