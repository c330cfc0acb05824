// Part of the stand-in web server for tests and the start command: the couple's chat (text, GIF, voice, photo, position and status messages, history, Delete of a message) and the emotion packs it serves.
package cn.zalradex.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public final class ChatCommands {

	/** Type: 1 text, 2 photo, 3 voice, 4 position, 5 status, 6 GIF emotion. */
	public static final class Msg {
		public int id;
		public int blogId;
		public int userId;
		public int type;
		public String content = "";
		public String sendTime = Db.now();
		public int s;
		public int photoId;
		public int status = 1;
	}

	/** How many messages one page of history holds. */
	static final int PAGE = 10;
	/** The downloadable pack: name, Chinese name, number of emotions. */
	static final String PACK = "momo";
	static final int PACK_NUM = 3;

	public static final Map<Integer, Msg> messages = new ConcurrentHashMap<Integer, Msg>();

	private ChatCommands() {
	}

	public static void register() {
		StubServer.on("Message", r -> send(r, 1, r.param("Content")));
		StubServer.on("Gif", r -> send(r, 6, r.param("Content")));
		StubServer.on("Position", r -> send(r, 4, r.param("Pos")));
		StubServer.on("Status", r -> send(r, 5, r.param("Status")));
		StubServer.on("UploadOGG", ChatCommands::uploadOgg);
		StubServer.on("GetNewMessages", r -> list(r, true));
		StubServer.on("GetMessages", r -> list(r, false));
		PhotoCommands.onDelete("Message", ChatCommands::delete);
		PhotoCommands.chatPhotoLog = (from, content) -> {
			Msg m = add(from, 2, content);
			for (PhotoCommands.Photo p : PhotoCommands.photos.values())
				if (p.userId == from.id && content.equals(p.content))
					m.photoId = p.id;
			return m.id;
		};
		servePacks();
	}

	public static void reset() {
		messages.clear();
		servePacks();
	}

	public static Msg add(Db.User from, int type, String content) {
		Msg m = new Msg();
		m.id = Db.nextId();
		m.blogId = from.blogId;
		m.userId = from.id;
		m.type = type;
		m.content = content;
		messages.put(m.id, m);
		return m;
	}

	private static Object send(Req r, int type, String content) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		if (content == null || content.isEmpty() || u.blogId == 0)
			return StubServer.ret(119);
		Msg m = add(u, type, content);
		JSONObject log = new JSONObject();
		log.put("Id", m.id);
		log.put("Content", m.content);
		log.put("SendTime", m.sendTime);
		log.put("Type", m.type);
		log.put("SendUserId", m.userId);
		JSONObject o = StubServer.ret(0);
		o.put("ChatLog", log);
		return o;
	}

	/** Voice: the Ogg file comes as multipart field "data", its length in seconds as query "s". */
	private static Object uploadOgg(Req r) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		byte[] data = r.files.get("data");
		if (data == null || data.length == 0 || u.blogId == 0)
			return StubServer.ret(119);
		Msg m = add(u, 3, StubServer.saveFile(data, "voice.ogg"));
		m.s = r.intParam("s", 0);
		JSONObject ogg = new JSONObject();
		ogg.put("URL", m.content);
		ogg.put("ChatLogId", m.id);
		ogg.put("CreateTime", m.sendTime);
		ogg.put("S", m.s);
		JSONObject o = StubServer.ret(0);
		o.put("OGG", ogg);
		return o;
	}

	/**
	 * The blog's messages newer (GetNewMessages) or older (GetMessages) than LastMsgId, newest first,
	 * at most one page. LastMsgId 0 asks for the newest page. ret 110 when there are none.
	 */
	private static Object list(Req r, boolean newer) {
		Db.User u = r.user();
		if (u == null)
			return StubServer.ret(118);
		int last = r.intParam("LastMsgId", 0);
		List<Msg> found = new ArrayList<Msg>();
		for (Msg m : messages.values())
			if (m.blogId == u.blogId && m.status == 1 && (last == 0 || (newer ? m.id > last : m.id < last)))
				found.add(m);
		if (found.isEmpty())
			return StubServer.ret(110);
		found.sort(Comparator.comparingInt((Msg m) -> m.id).reversed());
		JSONArray list = new JSONArray();
		for (Msg m : found.subList(0, Math.min(PAGE, found.size()))) {
			JSONObject j = new JSONObject();
			j.put("Id", m.id);
			j.put("Content", m.content);
			j.put("SendTime", m.sendTime);
			j.put("Type", m.type);
			j.put("SendUserId", m.userId);
			if (m.type == 2)
				j.put("PhotoId", m.photoId);
			if (m.type == 3)
				j.put("S", m.s);
			list.add(j);
		}
		JSONObject o = StubServer.ret(0);
		o.put("Messages", list);
		return o;
	}

	/** Delete with Type "Message": only the sender's own message of the blog. */
	private static Object delete(Req r) {
		Msg m = messages.get(r.intParam("Id", 0));
		if (m == null || m.status != 1 || m.userId != r.user().id)
			return StubServer.ret(127);
		m.status = -1;
		return StubServer.ret(0);
	}

	/**
	 * The pack list (/e/all_emotion.php), the pack zip (/e/momo.zip: momo_1..3.png, momo_1..3.gif,
	 * momo_cover.png), its single GIFs and its cover, at the paths the app builds.
	 */
	private static void servePacks() {
		try {
			String host = "http://img.example:80";
			JSONArray all = new JSONArray();
			all.add(pack(1, "tusiji", 1, host + "/e/tusiji/tusiji_cover.png", "兔斯基", "最受欢迎的兔斯基表情"));
			all.add(pack(2, PACK, PACK_NUM, host + "/e/" + PACK + "/" + PACK + "_cover.png", "默默", "默默的小表情"));
			// as PHP's json_encode writes it, non-ASCII escaped
			StubServer.saveFileAt("/e/all_emotion.php", JSON.toJSONString(all, SerializerFeature.BrowserCompatible).getBytes("UTF-8"));
			byte[] cover = image("png", Color.PINK);
			StubServer.saveFileAt("/e/" + PACK + "/" + PACK + "_cover.png", cover);
			StubServer.saveFileAt("/e/tusiji/tusiji_cover.png", cover);
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(zip);
			entry(out, PACK + "_cover.png", cover);
			for (int i = 1; i <= PACK_NUM; i++) {
				byte[] gif = image("gif", Color.ORANGE);
				StubServer.saveFileAt("/e/" + PACK + "/" + PACK + "_" + i + ".gif", gif);
				entry(out, PACK + "_" + i + ".gif", gif);
				entry(out, PACK + "_" + i + ".png", image("png", Color.ORANGE));
			}
			out.close();
			StubServer.saveFileAt("/e/" + PACK + ".zip", zip.toByteArray());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject pack(int id, String name, int num, String cover, String cname, String description) {
		JSONObject j = new JSONObject();
		j.put("id", id);
		j.put("order", id);
		j.put("name", name);
		j.put("num", num);
		j.put("cover", cover);
		j.put("cname", cname);
		j.put("description", description);
		return j;
	}

	private static void entry(ZipOutputStream out, String name, byte[] data) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	private static byte[] image(String format, Color color) throws Exception {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}
}
