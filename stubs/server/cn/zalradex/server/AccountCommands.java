// Part of the stand-in web server for tests and the start command: accounts and settings (log in, register, invitations, password reset, profile, blog settings, app backgrounds, phone binding).
package cn.zalradex.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Keeps accounts, invitations, codes and backgrounds in static in-memory maps and lists, which the
 * handlers share with Db. register runs reset first, so the ten solid-colour 64x64 PNG backgrounds
 * exist before any handler is bound to its command name through StubServer.on. Signed requests are
 * checked by comparing the MD5 hex of a fixed prefix, the request fields and a key against a field
 * of the request. Reset codes and bind codes come from Random and are held in maps, not delivered
 * anywhere. blogOf creates a waiting blog the first time a user needs one, and merge moves an
 * invited user into the inviter's blog, links the two as partners and drops the inviter's
 * invitations. Every reply is built on StubServer.ret with a numeric result code, and account adds
 * the user and blog fields the log-in replies carry.
 */
public final class AccountCommands {

	/** The app's signing keys, as its threads build them. */
	static final String REG_KEY = "YOUR_REGISTER_KEY";
	static final String RESET_KEY = "MKEY_PLACEHOLDER";
	public static final int BG_PAGE_SIZE = 8;

	/** An official application background. */
	public static final class AppBg {
		public int id;
		public String rUrl;
		public String mUrl;
		public String createTime = Db.now();
	}

	/** invited e-mail or phone (lower case) -> id of the inviting user */
	public static final Map<String, Integer> invites = new ConcurrentHashMap<String, Integer>();
	/** phone -> password reset code (the server sends no SMS: the code stays here) */
	public static final Map<String, String> resetCodes = new ConcurrentHashMap<String, String>();
	/** e-mail addresses a reset mail was "sent" to */
	public static final List<String> resetMails = new ArrayList<String>();
	/** phone -> bind code handed out by CheckCode; identifier -> phone */
	public static final Map<String, Integer> bindCodes = new ConcurrentHashMap<String, Integer>();
	public static final Map<String, String> identifiers = new ConcurrentHashMap<String, String>();
	public static final List<AppBg> appBgs = new ArrayList<AppBg>();
	private static final Random random = new Random();

	private AccountCommands() {
	}

	public static synchronized void reset() {
		invites.clear();
		resetCodes.clear();
		resetMails.clear();
		bindCodes.clear();
		identifiers.clear();
		appBgs.clear();
		Color[] colors = { Color.PINK, Color.ORANGE, Color.CYAN, Color.LIGHT_GRAY, Color.YELLOW, Color.GREEN,
				Color.MAGENTA, Color.WHITE, new Color(200, 180, 240), new Color(250, 220, 200) };
		for (int i = 0; i < colors.length; i++)
			addBg(png(colors[i]), "bg" + i + ".png");
	}

	public static void register() {
		reset();
		StubServer.on("LoginByTel", AccountCommands::loginByTel);
		StubServer.on("LoginByQQOrSina", AccountCommands::loginByOther);
		StubServer.on("Reg", AccountCommands::reg);
		StubServer.on("CheckInvite", AccountCommands::checkInvite);
		StubServer.on("Activate", AccountCommands::activate);
		StubServer.on("GetPassword", AccountCommands::getPassword);
		StubServer.on("Set", AccountCommands::set);
		StubServer.on("ChangePassword", AccountCommands::changePassword);
		StubServer.on("AppBg", AccountCommands::appBg);
		StubServer.on("CheckCode", AccountCommands::checkCode);
		StubServer.on("invite", AccountCommands::invite);
		StubServer.on("BlogMerge", AccountCommands::blogMerge);
	}

	// ---- log in and register ----

	static Object loginByTel(Req r) {
		Db.User u = Db.byLogin(r.param("Tel"));
		if (u == null || !u.password.equals(r.param("Password")))
			return StubServer.ret(101);
		r.logIn(u);
		return account(u, 0);
	}

	static Object loginByOther(Req r) {
		String openId = r.param("OpenId");
		for (Db.User u : Db.all())
			if (openId != null && openId.length() > 0 && openId.equals(u.openId)) {
				r.logIn(u);
				return account(u, 0);
			}
		return StubServer.ret(162);
	}

	static Object reg(Req r) {
		String email = r.param("Email");
		if (!md5("service.example" + email + r.param("Code") + REG_KEY).equalsIgnoreCase(r.param("Key")))
			return StubServer.ret(148);
		if (email == null || Db.byLogin(email) != null)
			return StubServer.ret(102);
		String nickname = r.param("Nickname");
		Db.User u = Db.newUser(email, "", r.param("Password"), nickname, r.intParam("Gender", 1));
		if (r.param("OpenId") != null) {
			u.openId = r.param("OpenId");
			u.head = r.param("Headimgurl") == null ? "" : r.param("Headimgurl");
		}
		blogOf(u);
		return registered(r, u);
	}

	/** The invitation (if any) for an e-mail: who invited it and to which blog. */
	static Object checkInvite(Req r) {
		String email = r.param("Email");
		Db.User inviter = email == null ? null : Db.users.get(invites.getOrDefault(email.toLowerCase(), 0));
		if (inviter == null)
			return StubServer.ret(11);
		JSONObject o = StubServer.ret(0);
		o.put("Tel", inviter.email.length() > 0 ? inviter.email : inviter.tel);
		o.put("BlogId", String.valueOf(blogOf(inviter).id));
		return o;
	}

	/** Registers an invited e-mail straight into the inviter's blog. */
	static Object activate(Req r) {
		String email = r.param("Email");
		Db.User inviter = Db.byLogin(r.param("InviteEmail"));
		if (email == null || Db.byLogin(email) != null)
			return StubServer.ret(102);
		if (inviter == null || !Integer.valueOf(inviter.id).equals(invites.get(email.toLowerCase())))
			return StubServer.ret(11);
		Db.User u = Db.newUser(email, "", r.param("Password"), "", inviter.gender == 1 ? 2 : 1);
		merge(u, inviter);
		return registered(r, u);
	}

	private static JSONObject registered(Req r, Db.User u) {
		String token = Db.login(u);
		r.setCookies.add("__auth=" + token + "; path=/");
		JSONObject o = account(u, 0);
		o.put("auth", token);
		return o;
	}

	// ---- password reset ----

	static Object getPassword(Req r) {
		String tel = r.param("Tel"), code = r.param("Code"), email = r.param("Email"), time = r.param("Time");
		if (email != null) {
			if (!md5("lovelog.example" + email + RESET_KEY).equals(time))
				return StubServer.ret(166);
			Db.User u = Db.byLogin(email);
			if (u == null || !email.equalsIgnoreCase(u.email))
				return StubServer.ret(169);
			resetMails.add(email);
			return StubServer.ret(0);
		}
		Db.User u = Db.byLogin(tel);
		if (u == null || !tel.equals(u.tel))
			return StubServer.ret(169);
		if (code == null) {
			if (!md5("lovelog.example" + tel + RESET_KEY).equals(time))
				return StubServer.ret(166);
			resetCodes.put(tel, String.valueOf(100000 + random.nextInt(900000)));
			return StubServer.ret(0);
		}
		if (!md5("lovelog.example" + tel + code + RESET_KEY).equals(time))
			return StubServer.ret(166);
		if (!code.equals(resetCodes.get(tel)))
			return StubServer.ret(168);
		resetCodes.remove(tel);
		u.password = r.param("Password");
		return StubServer.ret(1);
	}

	// ---- settings of a logged-in user ----

	static Object set(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		String type = r.param("Type");
		if ("User".equals(type)) {
			u.name = r.param("Name");
			return StubServer.ret(0);
		}
		if ("ActiveTel".equals(type)) {
			String tel = r.param("Tel");
			if (tel == null || !bindCodes.containsKey(tel))
				return StubServer.ret(166);
			Db.User other = Db.byLogin(tel);
			if (other != null && other != u)
				return StubServer.ret(161);
			u.tel = tel;
			bindCodes.remove(tel);
			return StubServer.ret(0);
		}
		if ("Blog".equals(type)) {
			Db.Blog b = blogOf(u);
			String domain = r.param("SubDomain");
			if (domain != null) {
				if (!domain.matches("[A-Za-z0-9]{4,20}"))
					return StubServer.ret(127);
				for (Db.Blog other : Db.blogs.values())
					if (other != b && domain.equalsIgnoreCase(other.domain))
						return StubServer.ret(103);
				if (b.domain.length() > 0)
					return StubServer.ret(106);
				b.domain = domain.toLowerCase();
			}
			if (r.param("OpenView") != null)
				b.openView = r.intParam("OpenView", b.openView);
			if (r.param("OpenAlbum") != null)
				b.openAlbum = r.intParam("OpenAlbum", b.openAlbum);
			if (r.param("OpenComment") != null)
				b.openComment = r.intParam("OpenComment", b.openComment);
			return StubServer.ret(0);
		}
		return StubServer.ret(110);
	}

	static Object changePassword(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		if (!u.password.equals(r.param("OldPassword")))
			return StubServer.ret(101);
		u.password = r.param("NewPassword");
		return StubServer.ret(0);
	}

	/** Official backgrounds by page (1-based), or the ones a user uploaded (ChangeAppBg) when UserId is given. */
	static synchronized Object appBg(Req r) {
		int userId = r.intParam("UserId", 0);
		JSONArray photos = new JSONArray();
		int totalPage = 1;
		if (userId > 0) {
			for (JSONObject bg : PhotoCommands.appBgs)
				if (bg.getIntValue("UserId") == userId)
					photos.add(bg);
		} else {
			totalPage = Math.max(1, (appBgs.size() + BG_PAGE_SIZE - 1) / BG_PAGE_SIZE);
			int page = Math.min(Math.max(r.intParam("Page", 1), 1), totalPage);
			for (AppBg bg : appBgs.subList((page - 1) * BG_PAGE_SIZE, Math.min(appBgs.size(), page * BG_PAGE_SIZE))) {
				JSONObject p = new JSONObject();
				p.put("PhotoId", bg.id);
				p.put("rUrl", bg.rUrl);
				p.put("mUrl", bg.mUrl);
				p.put("CreateTime", bg.createTime);
				p.put("UserId", 0);
				photos.add(p);
			}
		}
		JSONObject o = StubServer.ret(0);
		o.put("TotalPage", totalPage);
		o.put("Photos", photos);
		return o;
	}

	private static void addBg(byte[] data, String name) {
		AppBg bg = new AppBg();
		bg.id = Db.nextId();
		bg.rUrl = StubServer.saveFile(data, name);
		bg.mUrl = bg.rUrl;
		appBgs.add(bg);
	}

	/** Hands out a bind code for a phone (no SMS is sent: the reply and the state carry it). */
	static Object checkCode(Req r) {
		String tel = r.param("Tel");
		String identifier = r.param("Identifier");
		if (identifier != null)
			tel = identifiers.get(identifier);
		else if (tel != null && tel.matches("1\\d{10}")) {
			bindCodes.put(tel, 1000 + random.nextInt(9000));
			identifier = UUID.randomUUID().toString();
			identifiers.put(identifier, tel);
		}
		if (tel == null || !bindCodes.containsKey(tel))
			return StubServer.ret(166);
		JSONObject o = StubServer.ret(0);
		o.put("Code", bindCodes.get(tel));
		o.put("Identifier", identifier);
		return o;
	}

	static Object invite(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		String to = r.param("InviteEmail");
		if (to == null || to.length() == 0)
			return StubServer.ret(110);
		invites.put(to.toLowerCase(), u.id);
		return StubServer.ret(0);
	}

	/** The invited, logged-in user joins the inviter's blog. */
	static Object blogMerge(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		Db.Blog blog = Db.blogs.get(r.intParam("BlogId", 0));
		Integer inviterId = invites.get(u.email.toLowerCase());
		if (inviterId == null && u.tel.length() > 0)
			inviterId = invites.get(u.tel);
		Db.User inviter = inviterId == null ? null : Db.users.get(inviterId);
		if (blog == null || inviter == null || inviter.blogId != blog.id)
			return StubServer.ret(11);
		merge(u, inviter);
		JSONObject o = StubServer.ret(0);
		o.put("BlogInfo", blogInfo(blog));
		return o;
	}

	// ---- helpers ----

	/** Moves the user into the inviter's blog as the partner; the invitation is used up. */
	private static void merge(Db.User u, Db.User inviter) {
		Db.Blog blog = blogOf(inviter);
		if (u.blogId != 0 && u.blogId != blog.id)
			Db.blogs.remove(u.blogId);
		u.blogId = blog.id;
		u.taId = inviter.id;
		inviter.taId = u.id;
		if (u.gender == 1)
			blog.boyId = u.id;
		else
			blog.girlId = u.id;
		blog.status = 1;
		invites.values().removeIf(id -> id == inviter.id);
	}

	/** Every account has a blog; a user without a partner has one waiting for the partner (status -99). */
	static Db.Blog blogOf(Db.User u) {
		Db.Blog b = Db.blogs.get(u.blogId);
		if (b == null) {
			b = new Db.Blog();
			b.id = Db.nextId();
			if (u.gender == 1)
				b.boyId = u.id;
			else
				b.girlId = u.id;
			b.name = u.name;
			b.status = -99;
			Db.blogs.put(b.id, b);
			u.blogId = b.id;
		}
		return b;
	}

	/** ret plus UserInfo and BlogInfo, as the log-in and register threads read them. */
	static JSONObject account(Db.User u, int ret) {
		Db.User ta = Db.partner(u);
		JSONObject info = new JSONObject();
		info.put("UserId", u.id);
		info.put("Gender", u.gender);
		info.put("Name", u.name);
		info.put("Email", u.email);
		info.put("Head", u.head);
		info.put("Status", u.status);
		info.put("Oil", u.oil);
		info.put("Deposit", u.deposit);
		info.put("LastLoginTime", u.lastLoginTime);
		info.put("Grade", u.level);
		info.put("RealName", u.realName);
		info.put("RegTime", u.regTime);
		info.put("Marry", u.marry);
		info.put("VIP", u.vip);
		info.put("ta_id", ta == null ? 0 : ta.id);
		info.put("ta_name", ta == null ? "" : ta.name);
		info.put("ta_head", ta == null ? "" : ta.head);
		info.put("ta_tel", ta == null ? "" : ta.tel);
		info.put("ta_email", ta == null ? "" : ta.email);
		JSONObject o = StubServer.ret(ret);
		o.put("UserInfo", info);
		o.put("BlogInfo", blogInfo(blogOf(u)));
		return o;
	}

	static JSONObject blogInfo(Db.Blog b) {
		JSONObject o = new JSONObject();
		o.put("BlogId", b.id);
		o.put("BoyUserId", b.boyId);
		o.put("GirlUserId", b.girlId);
		o.put("Name", b.name);
		o.put("LoveWords", b.loveWords);
		o.put("Logo", b.logo);
		o.put("CreateTime", b.createTime);
		o.put("Theme", b.theme);
		o.put("ShowLogo", 1);
		o.put("ShowAlbumentry", 1);
		o.put("ShowAchieve", 1);
		o.put("ShowGuestbookentry", 1);
		o.put("Status", b.status);
		o.put("Total", b.total);
		o.put("SubDomain", b.domain);
		o.put("VIP", 0);
		o.put("PageSize", 10);
		o.put("OpenComment", b.openComment);
		o.put("OpenView", b.openView);
		o.put("OpenAlbum", b.openAlbum);
		o.put("GuestbookDescription", "");
		return o;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] png(Color c) {
		try {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++)
					img.setRGB(x, y, c.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
