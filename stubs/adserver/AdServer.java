/*
 * Stand-in for the ad server, which cannot be had here. It answers the ad library's requests on
 * this machine:
 *   POST /delivery/adapi.php  unzips the gzipped form body, reads zoneid and showat, and answers
 *                             with the page kept for that zone in zones/<zoneid>.html, or with an
 *                             empty body for a zone that has none;
 *   GET /getUserId.php        answers a new user id each time;
 *   any other GET             (the click and impression addresses) answers 200.
 * Each request is printed and kept in requests.
 * Run from the project folder: java stubs/adserver/AdServer.java [port]   (port 80 by default)
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class AdServer
{
	public final List<String>	requests	= Collections.synchronizedList(new ArrayList<String>());
	private final File			zones;
	private final HttpServer	server;

	public AdServer(int port, File zones) throws IOException
	{
		this.zones = zones;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body = new byte[0];
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
		if (path.equals("/delivery/adapi.php") && exchange.getRequestMethod().equals("POST"))
		{
			Map<String, String> form = parseForm(new String(readAll(new GZIPInputStream(exchange.getRequestBody())), StandardCharsets.UTF_8));
			String zone = form.get("zoneid");
			request = "POST " + path + " zoneid=" + zone + " showat=" + form.get("showat");
			File page = new File(zones, zone + ".html");
			if (zone != null && zone.matches("[A-Za-z0-9_-]+") && page.isFile())
			{
				body = Files.readAllBytes(page.toPath());
			}
		}
		else if (path.equals("/getUserId.php"))
		{
			body = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
		}
		requests.add(request);
		System.out.println(request);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		return buffer.toByteArray();
	}

	private static Map<String, String> parseForm(String form)
	{
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new AdServer(port, new File("stubs/adserver/zones"));
		System.out.println("Stand-in ad server listening on port " + port);
	}
}
