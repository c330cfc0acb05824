// Part of the stand-in web server for tests and the start command: albums, photos, uploaded images (album, diary, chat, head, logo, app background) and the shared Delete command.
package cn.zalradex.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class PhotoCommands {

	/** Album 1 of every blog holds the pictures of its diaries; users can't upload into it or delete it. */
	public static final int DIARY_ALBUM = 1;

	public static final class Album {
		public int id;
		public int blogId;
		public int userId;
		public String name = "";
		public String description = "";
		public String tags = "";
		public String createTime = Db.now();
		public int openView = 1;
		public int openComment = 1;
		public int status = 1;
	}

	public static final class Photo {
		public int id;
		public int blogId;
		public int userId;
		public int albumId;
		public int type;
		public String rUrl = "";
		public String mUrl = "";
		public String content = "";
		public String createTime = Db.now();
		public int commentCnt;
		public int status = 1;
	}

	/** Answers a chat photo: stores a photo message from the user with the given content and returns its ChatLogId. */
	public interface ChatPhotoLog {
		int add(Db.User from, String content) throws Exception;
	}

	public static final Map<Integer, Album> albums = new ConcurrentHashMap<Integer, Album>();
	public static final Map<Integer, Photo> photos = new ConcurrentHashMap<Integer, Photo>();
	/** app backgrounds that users uploaded (ChangeAppBg), as AppBg lists them */
	public static final List<JSONObject> appBgs = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
	/** Set by the chat commands, so that a chat photo becomes a message. */
	public static volatile ChatPhotoLog chatPhotoLog;
	/** Delete handlers by the request's Type (Message, Post, Photo, Note, Question, Album). */
	private static final Map<String, StubServer.Command> deletes = new ConcurrentHashMap<String, StubServer.Command>();

	private PhotoCommands() {
	}

	/** Lets an area answer Delete for its own Type. */
	public static void onDelete(String type, StubServer.Command handler) {
		deletes.put(type, handler);
	}

	public static Photo photo(int id) {
		return photos.get(id);
	}

	public static void reset() {
		albums.clear();
		photos.clear();
		appBgs.clear();
	}

	public static void register() {
		StubServer.on("GetAlbums", PhotoCommands::getAlbums);
		StubServer.on("NewAlbum", PhotoCommands::newAlbum);
		StubServer.on("Photos", PhotoCommands::photoList);
		StubServer.on("PhotoDetail", PhotoCommands::photoDetail);
		StubServer.on("Image", PhotoCommands::image);
		StubServer.on("UploadImg", PhotoCommands::uploadImg);
		StubServer.on("UploadImgMsg", PhotoCommands::uploadImgMsg);
		StubServer.on("ChangeIcon", PhotoCommands::changeIcon);
		StubServer.on("ChangeLogo", PhotoCommands::changeLogo);
		StubServer.on("ChangeAppBg", PhotoCommands::changeAppBg);
		StubServer.on("Delete", PhotoCommands::delete);
		onDelete("Photo", PhotoCommands::deletePhoto);
		onDelete("Album", PhotoCommands::deleteAlbum);
	}

	private static Object getAlbums(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		Db.Blog blog = Db.blogs.get(u.blogId);
		if (blog == null)
			return StubServer.ret(110);
		Album diary = new Album();
		diary.id = DIARY_ALBUM;
		diary.blogId = blog.id;
		diary.userId = blog.boyId;
		diary.name = "日记相册";
		diary.description = "日记里的图片";
		diary.createTime = blog.createTime;
		JSONArray list = new JSONArray();
		list.add(json(diary));
		List<Album> own = new ArrayList<Album>();
		for (Album a : albums.values())
			if (a.blogId == blog.id && a.status == 1)
				own.add(a);
		own.sort(Comparator.comparingInt((Album a) -> a.id).reversed());
		for (Album a : own)
			list.add(json(a));
		JSONObject o = StubServer.ret(0);
		o.put("UserId", u.id);
		o.put("Album", list);
		return o;
	}

	private static Object newAlbum(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		if (r.param("AlbumName") == null || r.param("AlbumName").trim().isEmpty())
			return StubServer.ret(154);
		Album a = new Album();
		a.id = Db.nextId();
		a.blogId = u.blogId;
		a.userId = u.id;
		a.name = r.param("AlbumName");
		a.description = r.param("Description") == null ? "" : r.param("Description");
		a.tags = r.param("Tags") == null ? "" : r.param("Tags");
		a.openView = r.intParam("OpenView", 1);
		a.openComment = r.intParam("OpenComment", 1);
		albums.put(a.id, a);
		JSONObject o = StubServer.ret(0);
		o.put("Album", json(a));
		return o;
	}

	private static Object photoList(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		int albumId = r.intParam("AlbumId", 0);
		int last = r.intParam("LastPhotoId", 0);
		JSONArray list = new JSONArray();
		for (Photo p : sorted())
			if (p.blogId == u.blogId && p.albumId == albumId && p.status == 1 && p.id > last)
				list.add(json(p));
		if (list.isEmpty())
			return StubServer.ret(110);
		JSONObject o = StubServer.ret(0);
		o.put("Photos", list);
		return o;
	}

	private static Object photoDetail(Req r) {
		if (r.user() == null)
			return StubServer.ret(118);
		Photo p = photos.get(r.intParam("PhotoId", 0));
		if (p == null || p.status != 1)
			return StubServer.ret(110);
		JSONObject o = StubServer.ret(0);
		o.put("Photo", json(p));
		return o;
	}

	private static Object image(Req r) {
		if (r.user() == null)
			return StubServer.ret(118);
		Photo p = photos.get(r.intParam("PhotoId", 0));
		if (p == null || p.status != 1)
			return StubServer.ret(110);
		JSONObject o = StubServer.ret(0);
		o.put("URL", "real".equals(r.param("Type")) ? p.rUrl : p.mUrl);
		return o;
	}

	private static Object uploadImg(Req r) throws Exception {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		byte[] data = r.files.get("upload_image");
		if (data == null || data.length == 0)
			return StubServer.ret(119);
		int type = r.intParam("Type", 1);
		// Pictures of community posts belong to no album; any other upload without an album is a diary picture.
		int albumId = r.intParam("AlbumId", type == 5 ? 0 : DIARY_ALBUM);
		if (albumId > DIARY_ALBUM) {
			Album a = albums.get(albumId);
			if (a == null || a.blogId != u.blogId || a.status != 1)
				return StubServer.ret(127);
		}
		Photo p = newPhoto(u, albumId, type, data, r.fileNames.get("upload_image"));
		JSONObject o = StubServer.ret(0);
		o.put("Photos", json(p));
		return o;
	}

	private static Object uploadImgMsg(Req r) throws Exception {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		byte[] data = r.files.get("upload_image");
		if (data == null || data.length == 0)
			return StubServer.ret(119);
		Photo p = newPhoto(u, 0, 2, data, r.fileNames.get("upload_image"));
		JSONObject content = new JSONObject();
		content.put("rUrl", p.rUrl);
		content.put("mUrl", p.mUrl);
		p.content = content.toJSONString();
		ChatPhotoLog log = chatPhotoLog;
		JSONObject photo = new JSONObject();
		photo.put("ChatLogId", log != null ? log.add(u, p.content) : Db.nextId());
		photo.put("UserId", u.id);
		photo.put("PhotoId", p.id);
		photo.put("Content", p.content);
		photo.put("CreateTime", p.createTime);
		JSONObject o = StubServer.ret(0);
		o.put("Photos", photo);
		return o;
	}

	private static Object changeIcon(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		byte[] data = r.files.get("upload_image");
		if (data == null || data.length == 0)
			return StubServer.ret(119);
		u.head = StubServer.saveFile(data, "head.jpg");
		JSONObject o = StubServer.ret(0);
		o.put("UserId", u.id);
		o.put("Head", u.head);
		return o;
	}

	private static Object changeLogo(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		Db.Blog blog = Db.blogs.get(u.blogId);
		byte[] data = r.files.get("upload_image");
		if (blog == null)
			return StubServer.ret(110);
		if (data == null || data.length == 0)
			return StubServer.ret(119);
		blog.logo = StubServer.saveFile(data, "logo.jpg");
		JSONObject o = StubServer.ret(0);
		o.put("BlogId", blog.id);
		o.put("Logo", blog.logo);
		return o;
	}

	private static Object changeAppBg(Req r) throws Exception {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		byte[] data = r.files.get("upload_image");
		if (data == null || data.length == 0)
			return StubServer.ret(119);
		JSONObject bg = new JSONObject();
		bg.put("PhotoId", Db.nextId());
		bg.put("UserId", u.id);
		bg.put("rUrl", StubServer.saveFile(data, "appbg.jpg"));
		bg.put("mUrl", StubServer.saveFile(thumbnail(data), "appbg_m.jpg"));
		bg.put("CreateTime", Db.now());
		bg.put("Type", 6);
		appBgs.add(bg);
		JSONObject o = StubServer.ret(0);
		o.put("Photos", bg);
		return o;
	}

	private static Object delete(Req r) throws Exception {
		if (r.user() == null)
			return StubServer.ret(118);
		StubServer.Command handler = r.param("Type") == null ? null : deletes.get(r.param("Type"));
		return handler == null ? StubServer.ret(127) : handler.handle(r);
	}

	private static Object deletePhoto(Req r) {
		for (JSONObject bg : appBgs)
			if (bg.getIntValue("PhotoId") == r.intParam("Id", 0) && bg.getIntValue("UserId") == r.user().id) {
				appBgs.remove(bg);
				return StubServer.ret(0);
			}
		Photo p = photos.get(r.intParam("Id", 0));
		if (p == null || p.status != 1 || p.blogId != r.user().blogId)
			return StubServer.ret(127);
		p.status = -1;
		return StubServer.ret(0);
	}

	private static Object deleteAlbum(Req r) {
		Album a = albums.get(r.intParam("Id", 0));
		if (a == null || a.status != 1 || a.blogId != r.user().blogId)
			return StubServer.ret(127);
		if (count(a.blogId, a.id) > 0)
			return StubServer.ret(159);
		a.status = -1;
		return StubServer.ret(0);
	}

	private static Photo newPhoto(Db.User u, int albumId, int type, byte[] data, String name) throws Exception {
		Photo p = new Photo();
		p.id = Db.nextId();
		p.blogId = u.blogId;
		p.userId = u.id;
		p.albumId = albumId;
		p.type = type;
		p.rUrl = StubServer.saveFile(data, name == null ? "photo.jpg" : name);
		p.mUrl = StubServer.saveFile(thumbnail(data), "m_" + (name == null ? "photo.jpg" : name));
		photos.put(p.id, p);
		return p;
	}

	/** A copy at most 150 pixels wide, or the bytes themselves when they are no image that Java reads. */
	private static byte[] thumbnail(byte[] data) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		if (img == null || img.getWidth() <= 150)
			return data;
		int h = Math.max(1, img.getHeight() * 150 / img.getWidth());
		BufferedImage small = new BufferedImage(150, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.drawImage(img, 0, 0, 150, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", out);
		return out.toByteArray();
	}

	private static List<Photo> sorted() {
		List<Photo> list = new ArrayList<Photo>(photos.values());
		list.sort(Comparator.comparingInt((Photo p) -> p.id).reversed());
		return list;
	}

	private static int count(int blogId, int albumId) {
		int n = 0;
		for (Photo p : photos.values())
			if (p.blogId == blogId && p.albumId == albumId && p.status == 1)
				n++;
		return n;
	}

	private static JSONObject json(Album a) {
		String cover = "";
		for (Photo p : sorted())
			if (p.blogId == a.blogId && p.albumId == a.id && p.status == 1) {
				cover = p.mUrl;
				break;
			}
		JSONObject o = new JSONObject();
		o.put("AlbumId", a.id);
		o.put("AlbumName", a.name);
		o.put("Description", a.description);
		o.put("Tags", a.tags);
		o.put("CreateTime", a.createTime);
		o.put("Count", count(a.blogId, a.id));
		o.put("BlogId", a.blogId);
		o.put("CoverUrl", cover);
		o.put("Type", a.id <= 5 ? 1 : 2);
		o.put("Status", a.status);
		o.put("UserId", a.userId);
		o.put("OpenView", a.openView);
		o.put("OpenComment", a.openComment);
		return o;
	}

	private static JSONObject json(Photo p) {
		Album a = albums.get(p.albumId);
		JSONObject o = new JSONObject();
		o.put("PhotoId", p.id);
		o.put("rUrl", p.rUrl);
		o.put("mUrl", p.mUrl);
		o.put("CreateTime", p.createTime);
		o.put("UserId", p.userId);
		o.put("Content", p.content);
		o.put("CommentCnt", p.commentCnt);
		o.put("Type", p.type);
		o.put("AlbumId", p.albumId);
		o.put("From", 0);
		o.put("OpenView", a == null ? 1 : a.openView);
		o.put("OpenComment", a == null ? 1 : a.openComment);
		o.put("Status", p.status);
		return o;
	}
}
