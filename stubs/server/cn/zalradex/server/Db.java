// Part of the stand-in web server for tests and the start command: the state shared by all commands (accounts, blogs, log-in cookies).
package cn.zalradex.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Db {

	public static final class User {
		public int id;
		public String email = "";
		public String tel = "";
		public String password = "";
		public String name = "";
		public int gender = 1;
		public String head = "";
		public int blogId;
		public int taId;
		public int status = 1;
		public int oil;
		public int deposit;
		public int level = 1;
		public int marry;
		public int vip;
		public String realName = "";
		public String regTime = now();
		public String lastLoginTime = now();
		public String openId = "";
	}

	public static final class Blog {
		public int id;
		public int boyId;
		public int girlId;
		public String name = "";
		public String domain = "";
		public String logo = "";
		public String loveWords = "";
		public String createTime = now();
		public String theme = "";
		public int status = 1;
		public int total;
		public int openComment = 1;
		public int openView = 1;
		public int openAlbum = 1;
	}

	public static final Map<Integer, User> users = new ConcurrentHashMap<Integer, User>();
	public static final Map<Integer, Blog> blogs = new ConcurrentHashMap<Integer, Blog>();
	/** __auth cookie value -> user id */
	public static final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
	private static final AtomicInteger ids = new AtomicInteger(1000);

	private Db() {
	}

	public static int nextId() {
		return ids.incrementAndGet();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static void reset() {
		users.clear();
		blogs.clear();
		sessions.clear();
	}

	public static User newUser(String email, String tel, String password, String name, int gender) {
		User u = new User();
		u.id = nextId();
		u.email = email == null ? "" : email;
		u.tel = tel == null ? "" : tel;
		u.password = password;
		u.name = name == null ? "" : name;
		u.gender = gender;
		users.put(u.id, u);
		return u;
	}

	/** Puts the two users in one blog, as an accepted invitation does. */
	public static Blog join(User a, User b) {
		Blog blog = new Blog();
		blog.id = nextId();
		blog.boyId = a.gender == 1 ? a.id : b.id;
		blog.girlId = a.gender == 1 ? b.id : a.id;
		blog.name = a.name + "&" + b.name;
		blogs.put(blog.id, blog);
		a.blogId = blog.id;
		b.blogId = blog.id;
		a.taId = b.id;
		b.taId = a.id;
		return blog;
	}

	public static User partner(User u) {
		return u == null ? null : users.get(u.taId);
	}

	public static User byLogin(String emailOrTel) {
		for (User u : users.values())
			if (emailOrTel != null && (emailOrTel.equalsIgnoreCase(u.email) || emailOrTel.equals(u.tel)))
				return u;
		return null;
	}

	/** Opens a session for the user and returns the __auth value that the reply's cookie carries. */
	public static String login(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.id);
		u.lastLoginTime = now();
		return token;
	}

	public static List<User> all() {
		return new ArrayList<User>(users.values());
	}
}
