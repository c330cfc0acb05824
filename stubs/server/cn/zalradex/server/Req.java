// Part of the stand-in web server for tests and the start command: one request, its parameters, uploaded files and log-in cookie.
package cn.zalradex.server;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Req {
	public final String path;
	public final String c;
	public final String cookie;
	public final byte[] body;
	public final Map<String, String> params = new HashMap<String, String>();
	/** multipart parts that carry a file name: field name -> bytes */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final Map<String, String> fileNames = new HashMap<String, String>();
	final List<String> setCookies = new ArrayList<String>();

	/** headers: names in lower case */
	Req(URI uri, Map<String, String> headers, byte[] body) throws Exception {
		path = uri.getPath();
		String cookieHeader = headers.get("cookie");
		cookie = cookieHeader == null ? "" : cookieHeader;
		this.body = body;
		parseForm(uri.getRawQuery());
		String type = headers.get("content-type");
		if (type != null && type.startsWith("multipart/form-data"))
			parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		else if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded")))
			parseForm(new String(body, StandardCharsets.UTF_8));
		c = params.get("c");
	}

	private void parseForm(String s) throws Exception {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void parseMultipart(String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String data = part.substring(head + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find())
				continue;
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				files.put(name.group(1), bytes);
				fileNames.put(name.group(1), file.group(1));
			} else
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The user whose __auth cookie this request carries, or null. */
	public Db.User user() {
		for (String part : cookie.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("__auth")) {
				Integer id = Db.sessions.get(kv[1]);
				if (id != null)
					return Db.users.get(id);
			}
		}
		return null;
	}

	/** Logs the user in: the reply carries the __auth cookie that later requests send back. */
	public void logIn(Db.User u) {
		setCookies.add("__auth=" + Db.login(u) + "; path=/");
	}
}
