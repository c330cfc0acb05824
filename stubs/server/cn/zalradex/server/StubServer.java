// Stand-in for the app's web server (not reachable here), for tests and the start command.
// It answers the app's commands (?c=<Command> on mbweb_a.php and news.php) with real state kept in memory,
// and serves back the files sent to it. It listens on port 80 (and 443 for the one https address) of the first
// free loopback address from 127.0.0.2 on, and writes the JVM's hosts file (-Djdk.net.hosts.file) from the
// list beside this folder (-Dstub.hosts), so that every host name of the app leads there.
package cn.zalradex.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSONObject;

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
	private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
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
		ServerSocket http = null;
		for (int n = 2; http == null; n++) {
			try {
				address = "127.0.0." + n;
				http = new ServerSocket(80, 50, InetAddress.getByName(address));
			} catch (java.net.BindException e) {
				if (n == 250)
					throw e;
			}
		}
		String hosts = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.hosts"))), StandardCharsets.UTF_8);
		Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")),
				hosts.replace("127.0.0.2 ", address + " ").getBytes(StandardCharsets.UTF_8));
		listen(http);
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
			listen(ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName(address)));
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

	private static void listen(ServerSocket socket) {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = socket.accept();
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					return;
				}
			}
		}, "stub-server");
		t.setDaemon(true);
		t.start();
	}

	/** One HTTP/1.1 exchange per connection, answered with Connection: close. */
	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h; !(h = line(in)).isEmpty();)
				headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
				for (int size; (size = Integer.parseInt(line(in).trim(), 16)) > 0; line(in))
					copy(in, body, size);
				line(in);
			} else
				copy(in, body, Integer.parseInt(headers.getOrDefault("content-length", "0")));
			byte[] out;
			int status = 200;
			String type = "application/json; charset=utf-8";
			Req r = new Req(URI.create(request[1]), headers, body.toByteArray());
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
			StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n");
			head.append("Content-Type: ").append(type).append("\r\nContent-Length: ").append(out.length).append("\r\nConnection: close\r\n");
			for (String cookie : r.setCookies)
				head.append("Set-Cookie: ").append(cookie).append("\r\n");
			OutputStream os = s.getOutputStream();
			os.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0)
				throw new IOException("connection closed");
			if (c != '\r')
				b.write(c);
		}
		return b.toString("UTF-8");
	}

	private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; size > 0 && (n = in.read(buf, 0, Math.min(buf.length, size))) > 0; size -= n)
			out.write(buf, 0, n);
	}
}
