// Part of the stand-in web server for tests and the start command: the community (questions, BBS posts, answers, best answers, encyclopedia, events, VIP) and the props shop (news.php).
package cn.zalradex.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Keeps the community's questions, answers, events, encyclopedia articles, props and gift packages
 * in static in-memory collections. register runs reset, which seeds eight priced props and two
 * packages, before it binds the handlers. Most handlers reply with StubServer.ret objects. The
 * shop handlers instead reply in an ordered {ret, msg, data} shape, or with a fixed string when no
 * user is logged in. Lists are filtered, sorted newest first and cut to pages of ten. Event
 * entries, votes and answer comments are read from DiaryCommands' posts, agrees and comments, and
 * photo lists come from PhotoCommands. The public add and count helpers let callers build and
 * inspect the same state directly. Asking, choosing a best answer, buying packages and using props
 * change users' oil and deposit balances and per-user prop counts, and the two shop handlers that
 * do this are synchronized.
 */
public final class CommunityCommands {

	/** A question (CateId 2), VIP question (5), BBS post (1) or feedback (0). */
	public static final class Question {
		public int id, userId, cateId, oil, deposit, cryptonym, isHot, isTop, bestAnswerId, status = 0;
		public String title = "", details = "", tag = "", addTime = Db.now(), lastTime = addTime;
		public List<Integer> photoIds = new ArrayList<Integer>();
	}

	public static final class Answer {
		public int id, questionId, userId, from;
		public String answer = "", replyTime = Db.now();
	}

	public static final class Event {
		public String title = "", details = "", tag = "", startTime = "", endTime = "", url = "", link = "", review = "";
		public int isPassed;
	}

	public static final class Baike {
		public int id, agree, level = 1, pid, pv;
		public String name = "", content = "", tags = "", createTime = Db.now();
		public List<Integer> photoIds = new ArrayList<Integer>();
	}

	/** A prop (ids 1..8, the app's card pictures) and its price in the community list. */
	static final class Prop {
		final int id, oil, deposit;
		final String name;
		int usecnt, buycnt, weekuse, monthuse;

		Prop(int id, String name, int oil, int deposit) {
			this.id = id;
			this.name = name;
			this.oil = oil;
			this.deposit = deposit;
		}
	}

	/** A gift package: its price and the props it holds (prop id -> count). */
	static final class GiftPackage {
		final int id, oil, deposit;
		final String name;
		final Map<Integer, Integer> props = new LinkedHashMap<Integer, Integer>();

		GiftPackage(int id, String name, int oil, int deposit) {
			this.id = id;
			this.name = name;
			this.oil = oil;
			this.deposit = deposit;
		}
	}

	/** The shop's reply to a request without a log-in, exactly as the app compares it. */
	static final String NOT_LOGGED_IN = "{\"ret\":-1,\"msg\":\"\\u60a8\\u8fd8\\u6ca1\\u6709\\u767b\\u5f55\\uff0c\\u8bf7\\u767b\\u5f55\\u4e4b\\u540e\\u518d\\u4f7f\\u7528\\uff01\"}";

	public static final Map<Integer, Question> questions = new ConcurrentHashMap<Integer, Question>();
	public static final Map<Integer, Answer> answers = new ConcurrentHashMap<Integer, Answer>();
	public static final List<Event> events = new java.util.concurrent.CopyOnWriteArrayList<Event>();
	public static final Map<Integer, Baike> baike = new ConcurrentHashMap<Integer, Baike>();
	static final Map<Integer, Prop> props = new LinkedHashMap<Integer, Prop>();
	static final Map<Integer, GiftPackage> packages = new LinkedHashMap<Integer, GiftPackage>();
	/** user id -> (prop id -> count) */
	public static final Map<Integer, Map<Integer, Integer>> userProps = new ConcurrentHashMap<Integer, Map<Integer, Integer>>();

	private CommunityCommands() {
	}

	public static synchronized void reset() {
		questions.clear();
		answers.clear();
		events.clear();
		baike.clear();
		userProps.clear();
		props.clear();
		String[] names = { "变色卡", "沉帖卡", "删除卡", "置顶卡", "专家卡", "英雄卡", "时光机", "换肤卡" };
		for (int i = 0; i < names.length; i++)
			props.put(i + 1, new Prop(i + 1, names[i], 5 * (i + 1), 2 * (i + 1)));
		packages.clear();
		GiftPackage p = new GiftPackage(1, "新手大礼包", 10, 5);
		p.props.put(1, 1);
		p.props.put(4, 1);
		packages.put(p.id, p);
		p = new GiftPackage(3, "超值礼包", 30, 15);
		p.props.put(2, 1);
		p.props.put(3, 1);
		p.props.put(5, 1);
		packages.put(p.id, p);
	}

	/** A question, VIP question or BBS post (cateId 2, 5, 1) asked minutesAgo before now (tests set the scene with it). */
	public static Question addQuestion(Db.User u, int cateId, String title, String details, String tag, int minutesAgo) {
		Question q = new Question();
		q.id = Db.nextId();
		q.userId = u.id;
		q.cateId = cateId;
		q.title = title;
		q.details = details;
		q.tag = tag;
		q.addTime = q.lastTime = ago(minutesAgo);
		questions.put(q.id, q);
		return q;
	}

	/** An answer from u, as c=Answer stores it. */
	public static Answer addAnswer(Db.User u, Question q, String text) {
		Answer a = new Answer();
		a.id = Db.nextId();
		a.questionId = q.id;
		a.userId = u.id;
		a.answer = text;
		answers.put(a.id, a);
		return a;
	}

	public static Event addEvent(String title, String details, String tag, String bannerUrl) {
		Event e = new Event();
		e.title = title;
		e.details = details;
		e.tag = tag;
		e.startTime = ago(60 * 24);
		e.endTime = ago(-60 * 24 * 7);
		e.url = bannerUrl;
		e.link = StubServer.FILE_HOST + "/event/now";
		e.review = StubServer.FILE_HOST + "/event/review";
		events.add(e);
		return e;
	}

	public static Baike addBaike(String name, String content, String tags, int minutesAgo, Integer... photoIds) {
		Baike b = new Baike();
		b.id = Db.nextId();
		b.name = name;
		b.content = content;
		b.tags = tags;
		b.createTime = ago(minutesAgo);
		for (Integer id : photoIds)
			b.photoIds.add(id);
		baike.put(b.id, b);
		return b;
	}

	/** A diary written for an event (its tag in Tags), as JoinHuodong posts it with c=Post. */
	public static int addEntry(Db.User u, String tag, String title, String content) {
		int id = DiaryCommands.addPost(u, title, content);
		DiaryCommands.posts.get(id).tags = tag;
		return id;
	}

	/** A vote for an event entry, as ReadEventPost gives it with c=AddAgree (Type 1). */
	public static void vote(Db.User u, int postId) {
		DiaryCommands.agrees.put(u.id + "/1/" + postId, Boolean.TRUE);
	}

	/** How many diaries an event has. */
	public static int entryCount(String tag) {
		return entries(tag).size();
	}

	/** How many of a prop the user holds. */
	public static int propCount(Db.User u, int propId) {
		Map<Integer, Integer> m = userProps.get(u.id);
		return m == null || m.get(propId) == null ? 0 : m.get(propId);
	}

	public static void register() {
		reset();
		StubServer.on("GetQuestions", CommunityCommands::getQuestions);
		StubServer.on("Detail", CommunityCommands::detail);
		StubServer.on("Ask", r -> ask(r, false));
		StubServer.on("BBS", r -> ask(r, true));
		StubServer.on("Answer", CommunityCommands::answer);
		StubServer.on("AnswerDetail", r -> {
			if (r.user() == null)
				return StubServer.ret(118);
			Answer a = answers.get(r.intParam("AnswerId", 0));
			if (a == null)
				return StubServer.ret(110);
			JSONObject o = StubServer.ret(0);
			o.put("Answer", json(a, r.user()));
			return o;
		});
		StubServer.on("SetBest", CommunityCommands::setBest);
		StubServer.on("GetBaike", CommunityCommands::getBaike);
		StubServer.on("isvip", r -> {
			Db.User u = r.user();
			JSONObject o = new JSONObject();
			o.put("ret", u == null ? "-1" : "0");
			o.put("vip", u == null ? "0" : String.valueOf(u.vip));
			return o;
		});
		StubServer.on("loveletter", CommunityCommands::loveletter);
		// the props shop (news.php)
		StubServer.on("proplist", CommunityCommands::propList);
		StubServer.on("userdetail", r -> {
			Db.User u = r.user();
			if (u == null)
				return NOT_LOGGED_IN;
			JSONObject d = new JSONObject();
			d.put("oil", u.oil);
			d.put("deposit", u.deposit);
			return shop(0, null, d);
		});
		StubServer.on("proppackagelist", r -> {
			JSONArray a = new JSONArray();
			for (GiftPackage p : packages.values()) {
				JSONObject j = new JSONObject();
				j.put("id", String.valueOf(p.id));
				j.put("name", p.name);
				j.put("oil", String.valueOf(p.oil));
				j.put("deposit", String.valueOf(p.deposit));
				a.add(j);
			}
			return shop(0, null, a);
		});
		StubServer.on("propconvert", CommunityCommands::propConvert);
		StubServer.on("propuse", CommunityCommands::propUse);
	}

	private static String ago(int minutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	private static long seconds(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Without CateId: the events. Otherwise the questions of the category and tag, newest first,
	 * ten at a time; Order DESC with LastTime (seconds) gives those older than it.
	 */
	private static Object getQuestions(Req r) {
		Db.User u = r.user();
		if (r.param("CateId") == null) {
			JSONArray a = new JSONArray();
			for (Event e : events)
				a.add(json(e, u));
			JSONObject o = StubServer.ret(0);
			o.put("Event", a);
			return o;
		}
		if (u == null)
			return StubServer.ret(118);
		int cate = r.intParam("CateId", 0);
		String tag = r.param("Cate") == null ? "" : r.param("Cate");
		boolean older = "DESC".equals(r.param("Order"));
		long last = r.intParam("LastTime", 0);
		List<Question> found = new ArrayList<Question>();
		for (Question q : questions.values())
			if ((q.cateId == cate || (cate == 2 && q.cateId == 0 && tag.equals("system_my"))) && matches(q, tag, u)
					&& (!older || seconds(q.lastTime) < last))
				found.add(q);
		if (found.isEmpty())
			return StubServer.ret(110);
		Collections.sort(found, Comparator.comparing((Question q) -> q.lastTime).thenComparingInt(q -> q.id).reversed());
		JSONArray a = new JSONArray();
		for (Question q : found.subList(0, Math.min(10, found.size())))
			a.add(json(q, u));
		JSONObject o = StubServer.ret(0);
		o.put("Questions", a);
		return o;
	}

	/** The list filters of the question and BBS tabs; any other tag is a BBS post's own tag. */
	private static boolean matches(Question q, String tag, Db.User u) {
		switch (tag) {
		case "":
		case "wenwen_all":
		case "promise":
			return true;
		case "is_hot":
		case "热门":
			return q.isHot == 1;
		case "wenwen_solve":
			return q.status == 1;
		case "wenwen_ijoin":
			for (Answer a : answers.values())
				if (a.questionId == q.id && a.userId == u.id)
					return true;
			return false;
		case "wenwen_isubmit":
		case "我的":
			return q.userId == u.id;
		case "system_my":
			return q.userId == u.id && q.cateId == 0;
		default:
			return tag.equals(q.tag);
		}
	}

	private static List<Answer> answersOf(Question q) {
		List<Answer> l = new ArrayList<Answer>();
		for (Answer a : answers.values())
			if (a.questionId == q.id)
				l.add(a);
		Collections.sort(l, Comparator.comparingInt(a -> a.id));
		return l;
	}

	private static JSONObject json(Question q, Db.User viewer) {
		Db.User w = Db.users.get(q.userId);
		boolean hidden = q.cryptonym == 1 || w == null;
		JSONObject o = new JSONObject();
		o.put("QuestionId", q.id);
		o.put("UserId", q.userId);
		o.put("Title", q.title);
		o.put("Details", q.details);
		o.put("Tag", q.tag);
		o.put("Type", q.cateId == 1 ? 2 : q.cateId == 5 ? 5 : q.cateId == 0 ? 0 : 1);
		o.put("CateId", q.cateId);
		o.put("Status", q.status);
		o.put("IsHot", q.isHot);
		o.put("IsTop", q.isTop);
		o.put("IsWonderful", 0);
		o.put("IsRecommend", 0);
		o.put("IsOffical", 0);
		o.put("IsClosed", 0);
		o.put("IsPassed", 0);
		o.put("From", 4);
		o.put("AddTime", q.addTime);
		o.put("LastTime", q.lastTime);
		o.put("Cryptonym", q.cryptonym);
		o.put("Name", hidden ? "" : w.name);
		o.put("Head", hidden ? "" : w.head);
		o.put("Sex", w == null ? 0 : w.gender);
		o.put("VIP", w == null ? 0 : w.vip);
		List<Answer> l = answersOf(q);
		o.put("count", l.size());
		o.put("AnswerUsername", l.isEmpty() || Db.users.get(l.get(l.size() - 1).userId) == null ? ""
				: Db.users.get(l.get(l.size() - 1).userId).name);
		o.put("AppointUserId", 0);
		o.put("Oil", q.oil);
		o.put("Deposit", q.deposit);
		// the asker may pick a best answer until one is picked
		o.put("IsShowSetBest", q.bestAnswerId == 0 ? 1 : 0);
		o.put("IsExpertAnswer", 0);
		o.put("IsDarrenAnswer", 0);
		o.put("MoreQuestion", "");
		o.put("Agree", DiaryCommands.agreeCount(1, q.id));
		o.put("Photos", photos(q.photoIds));
		return o;
	}

	/** Photos as the app reads them: a JSON string of {min, real, PhotoId}, or "" for none. */
	private static String photos(List<Integer> ids) {
		JSONArray a = new JSONArray();
		for (int id : ids) {
			PhotoCommands.Photo ph = PhotoCommands.photo(id);
			if (ph != null && ph.status == 1) {
				JSONObject j = new JSONObject();
				j.put("PhotoId", ph.id);
				j.put("min", ph.mUrl);
				j.put("real", ph.rUrl);
				a.add(j);
			}
		}
		return a.isEmpty() ? "" : a.toJSONString();
	}

	private static JSONObject json(Answer a, Db.User viewer) {
		Db.User w = Db.users.get(a.userId);
		Question q = questions.get(a.questionId);
		JSONObject o = new JSONObject();
		o.put("AnswerId", a.id);
		o.put("QuestionId", a.questionId);
		o.put("UserId", a.userId);
		o.put("IsExpert", 0);
		o.put("IsDarren", 0);
		o.put("IsBest", q != null && q.bestAnswerId == a.id ? 1 : 0);
		o.put("Agree", DiaryCommands.agreeCount(1, a.id));
		o.put("Against", 0);
		o.put("Status", 1);
		o.put("Gender", w == null ? 0 : w.gender);
		o.put("VIP", w == null ? 0 : w.vip);
		o.put("IsMyanswer", viewer != null && viewer.id == a.userId ? 1 : 0);
		o.put("Answer", a.answer);
		o.put("ReplyTime", a.replyTime);
		o.put("Name", w == null ? "" : w.name);
		o.put("Head", w == null ? "" : w.head);
		// the comments on the answer are kept by DiaryCommands (c=Comment, Type 3 to 5)
		JSONArray cl = new JSONArray();
		List<DiaryCommands.Comment> cs = new ArrayList<DiaryCommands.Comment>();
		for (DiaryCommands.Comment c : DiaryCommands.comments.values())
			if (c.status == 1 && "ANSWER".equals(c.kind) && c.targetId == a.id)
				cs.add(c);
		Collections.sort(cs, Comparator.comparingInt(c -> c.id));
		for (DiaryCommands.Comment c : cs) {
			Db.User cw = Db.users.get(c.userId);
			JSONObject j = new JSONObject();
			j.put("QCommentId", c.id);
			j.put("Details", c.content);
			j.put("QuestionId", a.questionId);
			j.put("AnswerId", a.id);
			j.put("UserId", c.userId);
			j.put("ParentId", 0);
			j.put("Status", c.status);
			j.put("AddTime", c.createTime);
			j.put("Head", cw == null ? "" : cw.head);
			j.put("Name", cw == null ? "" : cw.name);
			j.put("From", 4);
			cl.add(j);
		}
		o.put("ReplyCount", cl.size());
		if (!cl.isEmpty())
			o.put("CommentList", cl.toJSONString());
		return o;
	}

	/**
	 * Detail: the question (or encyclopedia article) and one page of ten answers, oldest first
	 * (Order DESC: newest first).
	 */
	private static Object detail(Req r) {
		Db.User u = r.user();
		int id = r.intParam("QuestionId", 0);
		JSONObject question;
		List<Answer> l = new ArrayList<Answer>();
		if (questions.containsKey(id)) {
			question = json(questions.get(id), u);
			l = answersOf(questions.get(id));
		} else if (baike.containsKey(id)) {
			Baike b = baike.get(id);
			b.pv++;
			question = json(b);
		} else
			return StubServer.ret(110);
		if ("DESC".equals(r.param("Order")))
			Collections.reverse(l);
		int page = Math.max(1, r.intParam("Page", 1));
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * 10; i < Math.min(l.size(), page * 10); i++)
			a.add(json(l.get(i), u));
		JSONObject o = StubServer.ret(0);
		o.put("Question", question);
		o.put("Answers", a);
		return o;
	}

	/** Ask (a question or feedback) and BBS (a post with a tag and photos). */
	private static Object ask(Req r, boolean bbs) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		String title = r.param("Title") == null ? "" : r.param("Title").trim();
		String detail = r.param("Detail") == null ? "" : r.param("Detail").trim();
		if (title.isEmpty())
			return StubServer.ret(153);
		if (detail.isEmpty())
			return StubServer.ret(154);
		int oil = r.intParam("Oil", 0);
		int deposit = r.intParam("Deposit", 0);
		if (oil > u.oil) {
			JSONObject o = StubServer.ret(155);
			o.put("Oil", u.oil);
			return o;
		}
		if (deposit > u.deposit) {
			JSONObject o = StubServer.ret(156);
			o.put("Deposit", u.deposit);
			return o;
		}
		for (Question q : questions.values())
			if (q.userId == u.id && q.title.equals(title) && q.details.equals(detail))
				return StubServer.ret(172);
		Question q = new Question();
		q.id = Db.nextId();
		q.userId = u.id;
		q.cateId = bbs ? 1 : "0".equals(r.param("Type")) ? 0 : r.intParam("CateId", 2);
		q.title = title;
		q.details = detail;
		q.tag = r.param("Tag") == null ? "" : r.param("Tag");
		q.oil = oil;
		q.deposit = deposit;
		q.cryptonym = r.intParam("Cryptonym", 0);
		if (r.param("PhotoId") != null)
			for (String id : r.param("PhotoId").split(","))
				if (id.trim().length() > 0)
					q.photoIds.add(Integer.valueOf(id.trim()));
		u.oil -= oil;
		u.deposit -= deposit;
		questions.put(q.id, q);
		JSONObject o = StubServer.ret(0);
		o.put("Question", json(q, u));
		return o;
	}

	private static Object answer(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		Question q = questions.get(r.intParam("QuestionId", 0));
		String text = r.param("Answer") == null ? "" : r.param("Answer").trim();
		if (q == null || text.isEmpty())
			return StubServer.ret(132);
		for (Answer a : answers.values())
			if (a.questionId == q.id && a.userId == u.id && a.answer.equals(text))
				return StubServer.ret(171);
		Answer a = addAnswer(u, q, text);
		a.from = r.intParam("From", 4);
		q.lastTime = a.replyTime;
		JSONObject o = StubServer.ret(0);
		o.put("Answer", json(a, u));
		return o;
	}

	/** Only the asker picks, once, an answer from someone else; the reward goes to its writer. */
	private static Object setBest(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		Answer a = answers.get(r.intParam("AnswerId", 0));
		Question q = a == null ? null : questions.get(a.questionId);
		if (q == null || q.userId != u.id || a.userId == u.id || q.bestAnswerId != 0)
			return StubServer.ret(101);
		q.bestAnswerId = a.id;
		q.status = 1;
		Db.User w = Db.users.get(a.userId);
		if (w != null) {
			w.oil += q.oil;
			w.deposit += q.deposit;
		}
		return StubServer.ret(0);
	}

	private static JSONObject json(Baike b) {
		JSONObject o = new JSONObject();
		o.put("Id", b.id);
		o.put("Name", b.name);
		o.put("Content", b.content);
		o.put("Tags", b.tags);
		o.put("Agree", b.agree);
		o.put("CreateTime", b.createTime);
		o.put("Level", b.level);
		o.put("Pid", b.pid);
		o.put("Photos", photos(b.photoIds));
		o.put("PV", b.pv);
		// the same article as a question, for c=Detail
		o.put("QuestionId", b.id);
		o.put("UserId", 0);
		o.put("Title", b.name);
		o.put("Details", b.content);
		o.put("Tag", b.tags);
		o.put("Status", 0);
		o.put("IsHot", 0);
		o.put("IsTop", 0);
		o.put("IsWonderful", 0);
		o.put("IsRecommend", 0);
		o.put("AddTime", b.createTime);
		o.put("LastTime", b.createTime);
		o.put("Cryptonym", 0);
		o.put("VIP", 0);
		o.put("count", 0);
		o.put("From", 0);
		o.put("IsOffical", 1);
		o.put("Head", "");
		return o;
	}

	/** Order ASC: the newest ten articles; DESC: the ten just older than Id. */
	private static Object getBaike(Req r) {
		boolean older = "DESC".equals(r.param("Order"));
		Baike from = baike.get(r.intParam("Id", 0));
		List<Baike> found = new ArrayList<Baike>();
		Comparator<Baike> newest = Comparator.comparing((Baike b) -> b.createTime).thenComparingInt(b -> b.id).reversed();
		for (Baike b : baike.values())
			if (!older || (from != null && newest.compare(b, from) > 0))
				found.add(b);
		if (found.isEmpty())
			return StubServer.ret(110);
		Collections.sort(found, newest);
		JSONArray a = new JSONArray();
		for (Baike b : found.subList(0, Math.min(10, found.size())))
			a.add(json(b));
		JSONObject o = StubServer.ret(0);
		o.put("Baike", a);
		return o;
	}

	/** The diaries written for an event (Tags holding its tag), ten a page, by votes or by time. */
	private static List<DiaryCommands.Post> entries(String tag) {
		List<DiaryCommands.Post> l = new ArrayList<DiaryCommands.Post>();
		for (DiaryCommands.Post p : DiaryCommands.posts.values())
			if (p.status == 1 && tag != null && !tag.isEmpty() && java.util.Arrays.asList(p.tags.split(",")).contains(tag))
				l.add(p);
		return l;
	}

	private static JSONObject json(Event e, Db.User u) {
		List<DiaryCommands.Post> l = entries(e.tag);
		boolean joined = false;
		for (DiaryCommands.Post p : l)
			joined |= u != null && p.userId == u.id;
		JSONObject o = new JSONObject();
		o.put("Title", e.title);
		o.put("Details", e.details);
		o.put("StartTime", e.startTime);
		o.put("EndTime", e.endTime);
		o.put("IsPassed", e.isPassed);
		o.put("Tag", e.tag);
		o.put("Review", e.review);
		o.put("Url", e.url);
		o.put("Url2", e.url);
		o.put("Link", e.link);
		o.put("DetailLink", e.link);
		o.put("Total", l.size());
		o.put("IsJoin", joined ? 1 : 0);
		return o;
	}

	private static Object loveletter(Req r) {
		if (r.user() == null)
			return StubServer.ret(118);
		List<DiaryCommands.Post> l = entries(r.param("Tag"));
		if (l.isEmpty())
			return StubServer.ret(110);
		Comparator<DiaryCommands.Post> byVotes = Comparator.comparingInt((DiaryCommands.Post p) -> DiaryCommands.agreeCount(1, p.id))
				.thenComparingInt(p -> p.id).reversed();
		Collections.sort(l, byVotes);
		List<DiaryCommands.Post> ranked = new ArrayList<DiaryCommands.Post>(l);
		if ("time".equals(r.param("Order")))
			Collections.sort(l, Comparator.comparingInt((DiaryCommands.Post p) -> p.id).reversed());
		int page = Math.max(1, r.intParam("Page", 1));
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * 10; i < Math.min(l.size(), page * 10); i++) {
			DiaryCommands.Post p = l.get(i);
			Db.User w = Db.users.get(p.userId);
			JSONObject j = new JSONObject();
			j.put("PostId", p.id);
			j.put("CommentCnt", DiaryCommands.commentCount("POST", p.id));
			j.put("ShortContent", p.content.length() > 50 ? p.content.substring(0, 50) : p.content);
			j.put("Content", p.content);
			j.put("CreateTime", p.createTime);
			j.put("UserId", p.userId);
			j.put("Photos", photos(p.photoIds));
			j.put("Title", p.title);
			j.put("VoteCount", DiaryCommands.agreeCount(1, p.id));
			j.put("rankings", ranked.indexOf(p) + 1);
			j.put("Head", w == null ? "" : w.head);
			a.add(j);
		}
		JSONObject o = StubServer.ret(0);
		o.put("Posts", a);
		return o;
	}

	private static JSONObject shop(int ret, String msg, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("ret", ret);
		if (msg != null)
			o.put("msg", msg);
		if (data != null)
			o.put("data", data);
		return o;
	}

	/** proplist type hot, rank, qwen (the community list with prices) and my (the user's props). */
	private static Object propList(Req r) {
		String type = r.param("type") == null ? "" : r.param("type");
		JSONArray a = new JSONArray();
		if (type.equals("my")) {
			Db.User u = r.user();
			if (u == null)
				return NOT_LOGGED_IN;
			Map<Integer, Integer> mine = userProps.get(u.id);
			if (mine != null)
				for (Map.Entry<Integer, Integer> e : mine.entrySet())
					if (e.getValue() > 0) {
						JSONObject j = new JSONObject();
						j.put("propid", String.valueOf(e.getKey()));
						j.put("propname", props.get(e.getKey()).name);
						j.put("count", String.valueOf(e.getValue()));
						a.add(j);
					}
			if (a.isEmpty())
				return "{\"ret\":0,\"data\":[]}";
			return shop(0, null, a);
		}
		List<Prop> l = new ArrayList<Prop>(props.values());
		if (type.equals("hot"))
			Collections.sort(l, Comparator.comparingInt((Prop p) -> p.usecnt).reversed());
		if (type.equals("rank"))
			Collections.sort(l, Comparator.comparingInt((Prop p) -> p.weekuse).reversed());
		for (Prop p : l) {
			JSONObject j = new JSONObject();
			j.put("id", String.valueOf(p.id));
			j.put("name", p.name);
			j.put("usecnt", String.valueOf(p.usecnt));
			j.put("buycnt", String.valueOf(p.buycnt));
			j.put("weekuse", String.valueOf(p.weekuse));
			j.put("monthuse", String.valueOf(p.monthuse));
			j.put("oil", String.valueOf(p.oil));
			j.put("deposit", String.valueOf(p.deposit));
			a.add(j);
		}
		return shop(0, null, a);
	}

	/** Buys propnum gift packages with oil (type 1) or deposit (type 2). */
	private static synchronized Object propConvert(Req r) {
		Db.User u = r.user();
		if (u == null)
			return NOT_LOGGED_IN;
		GiftPackage p = packages.get(r.intParam("giftid", 0));
		int num = r.intParam("propnum", 0);
		int type = r.intParam("type", 0);
		if (p == null || num <= 0 || (type != 1 && type != 2))
			return shop(1, "参数错误", null);
		int cost = num * (type == 1 ? p.oil : p.deposit);
		if (cost > (type == 1 ? u.oil : u.deposit))
			return shop(1, type == 1 ? "油不够了" : "存款不够了", null);
		if (type == 1)
			u.oil -= cost;
		else
			u.deposit -= cost;
		Map<Integer, Integer> mine = userProps.computeIfAbsent(u.id, k -> new ConcurrentHashMap<Integer, Integer>());
		for (Map.Entry<Integer, Integer> e : p.props.entrySet()) {
			mine.merge(e.getKey(), e.getValue() * num, Integer::sum);
			props.get(e.getKey()).buycnt += e.getValue() * num;
		}
		return shop(0, "兑换成功", null);
	}

	/** Uses one of the user's props on a question (type 1), share (2) or article (3) with id idvalue. */
	private static synchronized Object propUse(Req r) {
		Db.User u = r.user();
		if (u == null)
			return NOT_LOGGED_IN;
		int propId = r.intParam("propid", 0);
		int left = propCount(u, propId);
		if (left <= 0)
			return shop(1, "你没有这个道具", null);
		if (r.intParam("type", 0) < 1 || r.intParam("type", 0) > 3 || r.intParam("idvalue", 0) <= 0)
			return shop(1, "参数错误", null);
		userProps.get(u.id).put(propId, left - 1);
		Prop p = props.get(propId);
		p.usecnt++;
		p.weekuse++;
		p.monthuse++;
		JSONObject d = new JSONObject();
		d.put("propnum", left - 1);
		return shop(0, "使用成功", d);
	}
}
