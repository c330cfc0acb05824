// Part of the stand-in web server for tests and the start command: push registrations (Online) and the notice logs (GetLogs).
package cn.zalradex.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class HomeCommands {

	/** One push registration reported by c=Online. */
	public static final class Online {
		public String alias, uid, channelId, tag, type, online;
	}

	/** user id -> the last registration that user's app reported */
	public static final Map<Integer, Online> online = new ConcurrentHashMap<Integer, Online>();
	/** Notice logs, in log id order. receiveId 0 is a log for every user (official notices). */
	static final List<JSONObject> logs = new CopyOnWriteArrayList<JSONObject>();

	private HomeCommands() {
	}

	public static void reset() {
		online.clear();
		logs.clear();
	}

	/**
	 * Keeps one notice log for the receiver, as the server writes one when the partner or the
	 * community acts. msgType is the push code (311 diary, 314 diary comment, 313 album, 101
	 * official...). Returns its log id.
	 */
	public static int log(int receiveId, int userId, int msgType, int firstId, int secondId, int thirdId,
			int operate, String content, String title) {
		JSONObject l = new JSONObject(true);
		int id = Db.nextId();
		l.put("LogId", String.valueOf(id));
		l.put("UserId", String.valueOf(userId));
		l.put("ReceiveId", String.valueOf(receiveId));
		l.put("FirstId", String.valueOf(firstId));
		l.put("SecondId", String.valueOf(secondId));
		l.put("ThirdId", String.valueOf(thirdId));
		l.put("MsgType", String.valueOf(msgType));
		l.put("Operate", String.valueOf(operate));
		l.put("Content", content);
		l.put("Title", title);
		l.put("CreateTime", Db.now());
		l.put("Status", "1");
		logs.add(l);
		return id;
	}

	public static void register() {
		StubServer.on("Online", r -> {
			Db.User u = r.user();
			if (u == null)
				return StubServer.ret(118);
			Online o = new Online();
			o.alias = r.param("Alias");
			o.uid = r.param("UID");
			o.channelId = r.param("ChannelId");
			o.tag = r.param("Tag");
			o.type = r.param("Type");
			o.online = r.param("Online");
			online.put(u.id, o);
			return StubServer.ret(0);
		});
		// The logs for this user (and for everyone) above the log id the app already has.
		StubServer.on("GetLogs", r -> {
			Db.User u = r.user();
			if (u == null)
				return StubServer.ret(118);
			int after = r.intParam("LogId", 0);
			JSONArray out = new JSONArray();
			for (JSONObject l : logs) {
				int receiver = l.getIntValue("ReceiveId");
				if (l.getIntValue("LogId") > after && (receiver == u.id || receiver == 0))
					out.add(l);
			}
			JSONObject o = StubServer.ret(0);
			o.put("Logs", out);
			return o;
		});
	}
}
