// Stand-in for the app's web server (not reachable here), for tests and the start command.
// It answers the app's commands (?c=<Command> on mbweb_a.php and news.php) with real state kept in memory,
// and serves back the files sent to it. It listens on port 80 (and 443 for the one https address) of the first
// free loopback address from 127.0.0.2 on, and writes the JVM's hosts file (-Djdk.net.hosts.file) from the
// list beside this folder (-Dstub.hosts), so that every host name of the app leads there.
package cn.zalradex.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StubServer {

	public interface Command {
		/** Returns a fastjson JSONObject, a String or a byte[] as the reply body. */
		Object handle(Req r) throws Exception;
	}

	public static String address = "127.0.0.2";
	/** The host under which saved files are served back. */
	public static final String FILE_HOST = "http://img.example:80";
	private static final String[] AREAS = { "AccountCommands", "HomeCommands", "ChatCommands", "DiaryCommands",
			"PhotoCommands", "CommunityCommands" };
	private static final Map<String, Command> commands = new ConcurrentHashMap<String, Command>();
	private static final Map<String, byte[]> saved = new ConcurrentHashMap<String, byte[]>();
	private static final AtomicInteger fileIds = new AtomicInteger();
	private static boolean started;

	private StubServer() {
	}

	public static void on(String command, Command handler) {
		commands.put(command, handler);
	}

	public static JSONObject ret(int code) {
		JSONObject o = new JSONObject();
		o.put("ret", code);
		return o;
	}

	/** Keeps the bytes and returns the URL at which they are served back. */
	public static String saveFile(byte[] data, String name) {
		String path = "/files/" + fileIds.incrementAndGet() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		saved.put(path, data);
		return FILE_HOST + path;
	}

	/** Serves the bytes at a fixed path, for files the app asks for under names of its own (e.g. /e/...). */
	public static void saveFileAt(String path, byte[] data) {
		saved.put(path, data);
	}

	/** The bytes kept under a URL that saveFile returned, or null. */
	public static byte[] file(String url) {
		return saved.get(url.replaceFirst("^https?://[^/]+", ""));
	}

	public static synchronized void start() throws Exception {
		if (started)
			return;
		for (String area : AREAS) {
			try {
				Class<?> c = Class.forName("cn.zalradex.server." + area);
				c.getMethod("register").invoke(null);
			} catch (ClassNotFoundException e) {
				// that area has no commands yet
			}
		}
		HttpServer http = null;
		for (int n = 2; http == null; n++) {
			try {
				address = "127.0.0." + n;
				http = HttpServer.create(new InetSocketAddress(address, 80), 50);
			} catch (java.net.BindException e) {
				if (n == 250)
					throw e;
			}
		}
		String hosts = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("stub.hosts"))), StandardCharsets.UTF_8);
		java.nio.file.Files.write(java.nio.file.Paths.get(System.getProperty("jdk.net.hosts.file")),
				hosts.replace("127.0.0.2 ", address + " ").getBytes(StandardCharsets.UTF_8));
		http.createContext("/", StubServer::serve);
		http.setExecutor(Executors.newCachedThreadPool(daemons()));
		http.start();
		String keystore = System.getProperty("stub.keystore");
		if (keystore != null && new File(keystore).exists()) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(keystore)) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StubServer::serve);
			https.setExecutor(Executors.newCachedThreadPool(daemons()));
			https.start();
		}
		started = true;
	}

	/** Forgets all state: accounts, blogs, files and each area's own state. */
	public static synchronized void reset() {
		Db.reset();
		saved.clear();
		for (String area : AREAS) {
			try {
				Class.forName("cn.zalradex.server." + area).getMethod("reset").invoke(null);
			} catch (ClassNotFoundException | NoSuchMethodException e) {
				// nothing kept there
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static java.util.concurrent.ThreadFactory daemons() {
		return r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		};
	}

	private static void serve(HttpExchange ex) {
		try {
			byte[] out;
			int status = 200;
			String type = "application/json; charset=utf-8";
			Req r = new Req(ex);
			if (saved.containsKey(r.path)) {
				out = saved.get(r.path);
				type = "application/octet-stream";
			} else if (r.c != null && commands.containsKey(r.c)) {
				Object reply = commands.get(r.c).handle(r);
				out = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				out = ret(404).toJSONString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().add("Content-Type", type);
			for (String cookie : r.setCookies)
				ex.getResponseHeaders().add("Set-Cookie", cookie);
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** The start command's server: runs until the process ends. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on " + address + ":80");
		Thread.currentThread().join();
	}
}
