/*
 * Stand-in, for this machine, for the servers the app talks to and can't have: the app's own back end
 * (api.php selected by act/op, and the wall.php credit POST: users, 集分宝 log, withdraws, tasks, invites,
 * orders, promotion catalogues, walls, top-up, version), the Talrozo offer-wall server
 * (api.php/Second_1/...), the Solretix score server (adreq/a/h/*.action) and the Juzi offers page, plus
 * the pictures and the APK file the data names. Plain JDK HTTP server + org.json; state lives in memory,
 * loaded at start from stubs/server/seed.json (path relative to the working directory = project root).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class StubServer {

	private final HttpServer http;
	private final AppApi app;
	private final AdServers ads;
	private final byte[] png, apk;

	private StubServer(int port) throws IOException {
		System.setProperty("sun.net.httpserver.nodelay", "true"); // no 40 ms Nagle wait between headers and body
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
			app = new AppApi(seed, base);
			ads = new AdServers(seed, base);
		} catch (Exception e) {
			http.stop(0);
			throw new IOException("stubs/server/seed.json: " + e.getMessage(), e);
		}
		png = picture();
		apk = apkFile();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void setVersion(int v) {
		app.setVersion(v);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + s.baseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			if (!body.trim().startsWith("{")) {
				parse(body, p);
			}
			if (path.equals("/api.php")) {
				send(ex, 200, "application/json; charset=utf-8", app.act(p));
			} else if (path.equals("/wall.php")) {
				send(ex, 200, "application/json; charset=utf-8", app.wall(p));
			} else if (path.equals("/api.php/Second_1/applist")) {
				send(ex, 200, "text/html; charset=utf-8", ads.applist(p));
			} else if (path.startsWith("/api.php/Second_1/")) {
				send(ex, 200, "application/json; charset=utf-8", ads.talrozo(path.substring(18), p));
			} else if (path.startsWith("/adreq/a/h/") && path.endsWith(".action")) {
				send(ex, 200, "application/json; charset=utf-8", ads.solretix(path.substring(11, path.length() - 7), body, p));
			} else if (path.equals("/juzi/offers")) {
				send(ex, 200, "text/html; charset=utf-8", ads.juzi());
			} else if (path.startsWith("/pic/")) {
				send(ex, 200, "image/png", png);
			} else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found");
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, String s) throws IOException {
		send(ex, code, type, s.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			ex.getResponseBody().write(b);
		}
	}

	/** Query string or form body: UTF-8, URL-decoded; a later value replaces an earlier one. */
	static void parse(String q, Map<String, String> m) {
		if (q == null) {
			return;
		}
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty() || i == 0) {
				continue;
			}
			m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The one placeholder picture: 80x80 grey PNG with a darker frame. */
	private static byte[] picture() throws IOException {
		BufferedImage img = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 80; x++) {
			for (int y = 0; y < 80; y++) {
				img.setRGB(x, y, x < 2 || y < 2 || x > 77 || y > 77 ? 0x9E9E9E : 0xE0E0E0);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The one APK served for the update and offer downloads: a small zip with the usual entry names. */
	private static byte[] apkFile() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			String[][] entries = {{"META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\nCreated-By: stub server\r\n"},
					{"AndroidManifest.xml", "<manifest package=\"com.stub.download\"/>"}, {"classes.dex", "dex\n035\0"}};
			for (String[] e : entries) {
				zip.putNextEntry(new ZipEntry(e[0]));
				zip.write(e[1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}
}
