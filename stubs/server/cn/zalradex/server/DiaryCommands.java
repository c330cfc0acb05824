// Part of the stand-in web server for tests and the start command: diaries, comments, likes, notes and special days.
package cn.zalradex.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class DiaryCommands {

	static final class Post {
		int id, blogId, userId, weather, status = 1;
		String title = "", content = "", tags = "", createTime = Db.now();
		List<Integer> photoIds = new ArrayList<Integer>();
	}

	static final class Comment {
		int id, targetId, questionId, userId, type, status = 1;
		/** POST, PHOTO or ANSWER: what the comment is on */
		String kind;
		String content = "", createTime = Db.now();
	}

	static final class Note {
		int id, userId, blogId, type, status = 1;
		String content = "", description = "", promptTime = "", promptPeriod = "", createTime = Db.now();
	}

	static final Map<Integer, Post> posts = new ConcurrentHashMap<Integer, Post>();
	static final Map<Integer, Comment> comments = new ConcurrentHashMap<Integer, Comment>();
	static final Map<Integer, Note> notes = new ConcurrentHashMap<Integer, Note>();
	/** "userId/type/answerId" of every like given */
	static final Map<String, Boolean> agrees = new ConcurrentHashMap<String, Boolean>();

	private DiaryCommands() {
	}

	public static void reset() {
		posts.clear();
		comments.clear();
		notes.clear();
		agrees.clear();
	}

	/** A diary the user has written, as c=Post stores it (tests set the scene with it). */
	public static int addPost(Db.User u, String title, String content) {
		Post p = new Post();
		p.id = Db.nextId();
		p.userId = u.id;
		p.blogId = u.blogId;
		p.title = title;
		p.content = content;
		posts.put(p.id, p);
		return p.id;
	}

	/** A note (type 1) or special day (type 2) the user has added, as c=Note stores it. */
	public static int addNote(Db.User u, int type, String content, String promptTime) {
		Note n = new Note();
		n.id = Db.nextId();
		n.userId = u.id;
		n.blogId = u.blogId;
		n.type = type;
		n.content = content;
		n.promptTime = promptTime;
		n.promptPeriod = type == 2 ? "Y" : "D";
		notes.put(n.id, n);
		return n.id;
	}

	/** A comment the user has written on a diary, as c=Comment stores it. */
	public static int addComment(Db.User u, int postId, String content) {
		Comment c = new Comment();
		c.id = Db.nextId();
		c.userId = u.id;
		c.type = 1;
		c.kind = "POST";
		c.targetId = postId;
		c.content = content;
		comments.put(c.id, c);
		return c.id;
	}

	/** The text of a diary (title|content), note or comment kept here and not deleted, or null. */
	public static String text(int id) {
		if (posts.containsKey(id))
			return posts.get(id).status == 1 ? posts.get(id).title + "|" + posts.get(id).content : null;
		if (notes.containsKey(id))
			return notes.get(id).status == 1 ? notes.get(id).content : null;
		if (comments.containsKey(id))
			return comments.get(id).status == 1 ? comments.get(id).content : null;
		return null;
	}

	/** The photos a diary has, by id. */
	public static List<Integer> photosOf(int postId) {
		return posts.get(postId).photoIds;
	}

	public static int weatherOf(int postId) {
		return posts.get(postId).weather;
	}

	/** The comments kept on a diary, oldest first. */
	public static List<String> commentsOn(int postId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments.values())
			if (c.status == 1 && c.kind.equals("POST") && c.targetId == postId)
				list.add(c);
		list.sort(Comparator.comparingInt(c -> c.id));
		List<String> texts = new ArrayList<String>();
		for (Comment c : list)
			texts.add(c.content);
		return texts;
	}

	/** The live diaries the user wrote, newest first. */
	public static List<Integer> postsBy(Db.User u) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Post p : posts.values())
			if (p.status == 1 && p.userId == u.id)
				ids.add(p.id);
		ids.sort(Comparator.reverseOrder());
		return ids;
	}

	/** Comments on one diary (POST), photo (PHOTO) or answer (ANSWER), for the counts other areas show. */
	public static int commentCount(String kind, int targetId) {
		int n = 0;
		for (Comment c : comments.values())
			if (c.status == 1 && c.kind.equals(kind) && c.targetId == targetId)
				n++;
		return n;
	}

	/** How many likes of a type an answer has. */
	public static int agreeCount(int type, int answerId) {
		int n = 0;
		for (String k : agrees.keySet())
			if (k.endsWith("/" + type + "/" + answerId))
				n++;
		return n;
	}

	public static void register() {
		StubServer.on("GetNewPosts", r -> listPosts(r, true));
		StubServer.on("GetPosts", r -> listPosts(r, false));
		StubServer.on("Post", r -> savePost(r, null));
		StubServer.on("EditPost", r -> {
			Db.User u = r.user();
			if (u == null)
				return StubServer.ret(118);
			Post p = posts.get(r.intParam("PostId", 0));
			if (p == null || p.status != 1 || p.userId != u.id)
				return StubServer.ret(111);
			return savePost(r, p);
		});
		StubServer.on("PostDetail", r -> {
			Db.User u = r.user();
			if (u == null)
				return StubServer.ret(118);
			Post p = posts.get(r.intParam("PostId", 0));
			if (p == null || p.status != 1 || !sees(u, p))
				return StubServer.ret(110);
			JSONObject o = StubServer.ret(0);
			o.put("Post", json(p));
			return o;
		});
		StubServer.on("Comment", DiaryCommands::comment);
		StubServer.on("GetComment", DiaryCommands::getComments);
		StubServer.on("AddAgree", r -> {
			Db.User u = r.user();
			if (u == null)
				return StubServer.ret(118);
			String key = u.id + "/" + r.intParam("Type", 0) + "/" + r.intParam("AnswerId", 0);
			return StubServer.ret(agrees.putIfAbsent(key, Boolean.TRUE) == null ? 0 : 160);
		});
		StubServer.on("myblog", r -> {
			Db.User u = r.user();
			if (u == null)
				return StubServer.ret(118);
			Db.Blog b = Db.blogs.get(u.blogId);
			JSONObject o = StubServer.ret(0);
			o.put("Status", b == null ? -99 : b.status);
			return o;
		});
		StubServer.on("Note", DiaryCommands::addNote);
		StubServer.on("GetNotes", DiaryCommands::getNotes);
		// c=Delete is answered by PhotoCommands, which hands each Type to its area
		PhotoCommands.onDelete("Post", r -> {
			Post p = posts.get(r.intParam("Id", 0));
			if (p == null || p.status != 1 || p.userId != r.user().id)
				return StubServer.ret(127);
			p.status = -1;
			return StubServer.ret(0);
		});
		PhotoCommands.onDelete("Note", r -> {
			Db.User u = r.user();
			Note n = notes.get(r.intParam("Id", 0));
			// a special day belongs to the blog, a note to its writer
			if (n == null || n.status != 1 || (n.type == 2 ? n.blogId != u.blogId : n.userId != u.id))
				return StubServer.ret(127);
			n.status = -1;
			return StubServer.ret(0);
		});
	}

	/** Both partners of a blog see its diaries. */
	private static boolean sees(Db.User u, Post p) {
		return p.userId == u.id || (u.blogId > 0 && p.blogId == u.blogId);
	}

	/**
	 * GetNewPosts: the ten diaries just newer than LastPostId (the newest ten when it is 0).
	 * GetPosts: the ten just older than LastPostId.
	 */
	private static Object listPosts(Req r, boolean newer) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		int last = r.intParam("LastPostId", 0);
		List<Post> found = new ArrayList<Post>();
		for (Post p : posts.values())
			if (p.status == 1 && sees(u, p) && (last == 0 || (newer ? p.id > last : p.id < last)))
				found.add(p);
		Comparator<Post> byId = Comparator.comparingInt(p -> p.id);
		Collections.sort(found, newer && last > 0 ? byId : byId.reversed());
		if (found.isEmpty())
			return StubServer.ret(110);
		JSONArray a = new JSONArray();
		for (Post p : found.subList(0, Math.min(10, found.size())))
			a.add(json(p));
		JSONObject o = StubServer.ret(0);
		o.put("Posts", a);
		return o;
	}

	private static Object savePost(Req r, Post edit) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		String title = r.param("Title") == null ? "" : r.param("Title");
		String content = r.param("Content") == null ? "" : r.param("Content");
		if (edit == null) {
			for (Post p : posts.values())
				if (p.status == 1 && p.userId == u.id && p.title.equals(title) && p.content.equals(content))
					return StubServer.ret(109);
		}
		Post p = edit;
		if (p == null) {
			p = new Post();
			p.id = Db.nextId();
			p.userId = u.id;
			p.blogId = u.blogId;
		}
		p.title = title;
		p.content = content;
		if (r.param("Weather") != null)
			p.weather = r.intParam("Weather", 0);
		if (r.param("Tags") != null)
			p.tags = r.param("Tags");
		// an edit adds the photos it sends to those the diary has
		if (r.param("PhotoId") != null)
			for (String id : r.param("PhotoId").split(","))
				if (id.trim().length() > 0 && !p.photoIds.contains(Integer.valueOf(id.trim())))
					p.photoIds.add(Integer.valueOf(id.trim()));
		posts.put(p.id, p);
		JSONObject o = StubServer.ret(0);
		o.put("Posts", json(p));
		return o;
	}

	private static JSONObject json(Post p) {
		JSONObject o = new JSONObject();
		o.put("PostId", p.id);
		o.put("CommentCnt", commentCount("POST", p.id));
		o.put("ShortContent", p.content.length() > 50 ? p.content.substring(0, 50) : p.content);
		o.put("Content", p.content);
		o.put("CreateTime", p.createTime);
		o.put("From", 1);
		o.put("OpenComment", 1);
		o.put("OpenView", 1);
		o.put("Tags", p.tags);
		o.put("Type", 1);
		o.put("Weather", p.weather);
		o.put("Status", p.status);
		o.put("UserId", p.userId);
		o.put("Title", p.title);
		JSONArray photos = new JSONArray();
		for (int id : p.photoIds) {
			PhotoCommands.Photo ph = PhotoCommands.photo(id);
			if (ph != null && ph.status == 1) {
				JSONObject j = new JSONObject();
				j.put("PhotoId", ph.id);
				j.put("min", ph.mUrl);
				j.put("real", ph.rUrl);
				photos.add(j);
			}
		}
		o.put("Photos", photos.isEmpty() ? "" : photos.toJSONString());
		return o;
	}

	private static String kind(Req r) {
		String t = r.param("Type");
		return t == null ? "POST" : t;
	}

	/**
	 * Type 1 comments a diary (PostId), 2 a photo (PhotoId), 3 to 5 an answer (QuestionId,
	 * AnswerId).
	 */
	private static Object comment(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		int type = r.intParam("Type", 1);
		String content = r.param("Content");
		if (content == null || content.trim().length() == 0)
			return StubServer.ret(132);
		Comment c = new Comment();
		c.id = Db.nextId();
		c.userId = u.id;
		c.type = type;
		c.content = content;
		if (type == 1) {
			Post p = posts.get(r.intParam("PostId", 0));
			if (p == null || p.status != 1)
				return StubServer.ret(110);
			c.kind = "POST";
			c.targetId = p.id;
		} else if (type == 2) {
			c.kind = "PHOTO";
			c.targetId = r.intParam("PhotoId", 0);
		} else {
			c.kind = "ANSWER";
			c.targetId = r.intParam("AnswerId", 0);
			c.questionId = r.intParam("QuestionId", 0);
		}
		comments.put(c.id, c);
		JSONObject o = StubServer.ret(0);
		o.put("Comment", json(c));
		return o;
	}

	/** Order ASC: the comments after CurrCmtId, oldest first; DESC: those before it, newest first. */
	private static Object getComments(Req r) {
		if (r.user() == null)
			return StubServer.ret(118);
		String kind = kind(r);
		int target = r.intParam("PostId", 0);
		int curr = r.intParam("CurrCmtId", 0);
		boolean asc = !"DESC".equals(r.param("Order"));
		List<Comment> found = new ArrayList<Comment>();
		for (Comment c : comments.values())
			if (c.status == 1 && c.kind.equals(kind) && c.targetId == target
					&& (curr == 0 || (asc ? c.id > curr : c.id < curr)))
				found.add(c);
		if (found.isEmpty())
			return StubServer.ret(110);
		Comparator<Comment> byId = Comparator.comparingInt(c -> c.id);
		Collections.sort(found, asc ? byId : byId.reversed());
		JSONArray a = new JSONArray();
		for (Comment c : found.subList(0, Math.min(10, found.size())))
			a.add(json(c));
		JSONObject o = StubServer.ret(0);
		// the count the lists show for the diary or photo: all its comments
		o.put("Count", commentCount(kind, target));
		o.put("Comments", a);
		return o;
	}

	private static JSONObject json(Comment c) {
		Db.User w = Db.users.get(c.userId);
		JSONObject o = new JSONObject();
		if (c.kind.equals("ANSWER")) {
			o.put("QCommentId", c.id);
			o.put("QuestionId", c.questionId);
			o.put("AnswerId", c.targetId);
			o.put("Details", c.content);
			o.put("AddTime", c.createTime);
		} else {
			o.put("CommentId", c.id);
			o.put("PostId", c.targetId);
			o.put("Content", c.content);
			o.put("CreateTime", c.createTime);
		}
		o.put("From", 1);
		o.put("ParentId", 0);
		o.put("Type", c.type);
		o.put("Status", c.status);
		o.put("UserId", c.userId);
		o.put("Head", w == null ? "" : w.head);
		o.put("Name", w == null ? "" : w.name);
		return o;
	}

	/** Type Note is the writer's own reminder; SpecailDays is a day the blog shares. */
	private static Object addNote(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		String content = r.param("Content");
		String prompt = r.param("PromptTime");
		if (content == null || content.trim().length() == 0)
			return StubServer.ret(153);
		if (prompt == null || prompt.trim().length() == 0)
			return StubServer.ret(154);
		Note n = new Note();
		n.id = Db.nextId();
		n.userId = u.id;
		n.blogId = u.blogId;
		n.type = "SpecailDays".equals(r.param("Type")) ? 2 : 1;
		n.content = content;
		n.description = r.param("Description") == null ? "" : r.param("Description");
		n.promptTime = prompt;
		n.promptPeriod = r.param("PromptPeriod") == null ? "" : r.param("PromptPeriod");
		notes.put(n.id, n);
		JSONObject o = StubServer.ret(0);
		o.put("Note", json(n));
		return o;
	}

	/**
	 * Order ASC: the ten just after NoteId (the newest ten when it is 0); DESC: the ten just before
	 * it.
	 */
	private static Object getNotes(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		int type = "SpecailDays".equals(r.param("Type")) ? 2 : 1;
		int from = r.intParam("NoteId", 0);
		boolean asc = !"DESC".equals(r.param("Order"));
		List<Note> found = new ArrayList<Note>();
		for (Note n : notes.values())
			if (n.status == 1 && n.type == type && (type == 2 ? n.blogId == u.blogId : n.userId == u.id)
					&& (from == 0 || (asc ? n.id > from : n.id < from)))
				found.add(n);
		if (found.isEmpty())
			return StubServer.ret(110);
		Comparator<Note> byId = Comparator.comparingInt(n -> n.id);
		Collections.sort(found, asc && from > 0 ? byId : byId.reversed());
		JSONArray a = new JSONArray();
		for (Note n : found.subList(0, Math.min(10, found.size())))
			a.add(json(n));
		JSONObject o = StubServer.ret(0);
		o.put("Notes", a);
		return o;
	}

	private static JSONObject json(Note n) {
		JSONObject o = new JSONObject();
		o.put("NoteId", n.id);
		o.put("UserId", n.userId);
		o.put("Status", n.status);
		o.put("CreateTime", n.createTime);
		o.put("Content", n.content);
		o.put("Description", n.description);
		o.put("PromptTime", n.promptTime);
		o.put("Type", n.type);
		o.put("PromptPeriod", n.promptPeriod);
		o.put("PromptType", "");
		return o;
	}
}
