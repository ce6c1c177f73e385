// Stand-in for the app's chat server: a small in-memory HTTP server on 127.0.0.1 that speaks NetTask's wire format.
// It cannot send SMS, so verify codes are logged and read by tests through lastCode(mobile).
package chatserver;

import com.chat.chattools.utils.cipher.Base64;
import com.chat.chattools.utils.cipher.RC4Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatServer {
	private static final String KEY = "lthjwlyxgs";
	private static final String PATH = "/TXServiceWebApp/tx/";
	// 这几种请求的应答整体加密
	private static final Set<String> CIPHER = Set.of("getFriends", "sendFriends", "getAllMsg", "getReplyMsg");
	// 面具名，不暴露发送者
	private static final String[] MASKS = { "神秘人", "蒙面侠", "路人甲", "无名氏", "隐身侠", "过客" };

	static class User {
		String id, mobile, password;
		JSONArray friends = new JSONArray();
	}

	static class Session {
		String id, a, b, readonly, nick;// id = 首条消息ID，a 发起者，b 好友
	}

	static class Msg {
		String id, sid, from, to, content, time;
		boolean delivered;
	}

	private final int wantPort;
	private HttpServer server;
	private final Random random = new Random();
	private final Map<String, User> users = new LinkedHashMap<String, User>();// mobile -> user
	private final Map<String, String> codes = new HashMap<String, String>();// mobile -> 验证码
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private int lastId = 1000;
	private String version = "1.0", url = "", verCode = "0000";

	/** port 0 = 任一空闲端口 */
	public ChatServer(int port) {
		this.wantPort = port;
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantPort), 0);
		context("forwardCheckVer.jhtml", "checkVer");
		context("forwardUser.jhtml", "regVerifyCode", "pwdVerifyCode", "register", "setPwd", "login");
		context("forwardFriendsList.jhtml", "getFriends", "sendFriends");
		context("forwardMessage.jhtml", "sendMsg", "getAllMsg", "getReplyMsg");
		server.start();
	}

	public synchronized void stop() {
		server.stop(0);
	}

	public synchronized int getPort() {
		return server.getAddress().getPort();
	}

	/** 最近一次发给该手机号的验证码，没有则 null */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** checkVer 的应答：code "0000" 无更新，"0001" 可选升级，"0002" 强制升级 */
	public synchronized void setVersion(String version, String url, String code) {
		this.version = version;
		this.url = url;
		this.verCode = code;
	}

	private void context(String name, String... types) {
		final List<String> allowed = Arrays.asList(types);
		server.createContext(PATH + name, ex -> {
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String type = form.get("type");
			JSONObject reply;
			synchronized (this) {
				try {
					reply = allowed.contains(type) ? answer(type, form) : fail(new JSONObject(), "9998", "未知的请求类型");
				} catch (Exception e) {
					e.printStackTrace();
					reply = fail(new JSONObject(), "9999", "服务器繁忙，请稍后再试");
				}
			}
			String text = reply.toString();
			if (CIPHER.contains(type)) {
				text = RC4Utils.encry_RC4_string(Base64.encode(text.getBytes(StandardCharsets.UTF_8)), KEY);
			}
			byte[] out = text.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
	}

	private JSONObject answer(String type, Map<String, String> form) throws Exception {
		JSONObject r = new JSONObject().put("receiveTime", now());
		switch (type) {
		case "checkVer":
			return r.put("version", version).put("url", url).put("responseCode", verCode)
					.put("responseDes", "0000".equals(verCode) ? "已是最新版本" : "发现新版本");
		case "regVerifyCode":
		case "pwdVerifyCode": {
			String mobile = form.get("mobile");
			boolean known = users.containsKey(mobile);
			if ("regVerifyCode".equals(type) && known) {
				return fail(r, "0001", "该手机号已注册");
			}
			if ("pwdVerifyCode".equals(type) && !known) {
				return fail(r, "0001", "该手机号尚未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("ChatServer: 手机号 " + mobile + " 的验证码 " + code);
			return ok(r);
		}
		case "register":
		case "setPwd":
		case "login": {
			JSONObject info = decode(form.get("userInfo"));
			String mobile = str(info, "mobile"), password = str(info, "password");
			User u = users.get(mobile);
			if ("login".equals(type)) {
				if (u == null || !u.password.equals(password)) {
					return fail(r, "0001", "手机号或密码错误");
				}
			} else {
				String code = codes.get(mobile);
				if (code == null || !code.equals(str(info, "verifyCode"))) {
					return fail(r, "0001", "验证码错误");
				}
				if ("register".equals(type) && u != null) {
					return fail(r, "0002", "该手机号已注册");
				}
				if ("setPwd".equals(type) && u == null) {
					return fail(r, "0002", "该手机号尚未注册");
				}
				codes.remove(mobile);
				if (u == null) {
					u = new User();
					u.id = nextId();
					u.mobile = mobile;
					users.put(mobile, u);
				}
				u.password = password;
			}
			return ok(r.put("userId", u.id).put("sendTime", now()));
		}
		case "sendFriends": {
			User u = byId(form.get("userId"));
			if (u == null) {
				return fail(r, "0001", "用户不存在");
			}
			// 通讯录里已注册的号码成为好友
			JSONArray list = new JSONArray();
			Set<String> seen = new HashSet<String>();
			JSONArray contacts = decode(form.get("friends")).optJSONArray("friendList");
			for (int i = 0; contacts != null && i < contacts.length(); i++) {
				JSONObject c = contacts.getJSONObject(i);
				JSONArray mobiles = c.optJSONArray("mobileList");
				for (int j = 0; mobiles != null && j < mobiles.length(); j++) {
					User f = users.get(digits(str(mobiles.getJSONObject(j), "mobile")));
					if (f == null || f == u || !seen.add(f.id)) {
						continue;
					}
					String name = c.isNull("name") ? f.mobile : c.getString("name");
					list.put(new JSONObject().put("id", f.id).put("name", name).put("mobile", f.mobile)
							.put("pinyin", pinyin(name))
							.put("mobileTail", f.mobile.substring(Math.max(0, f.mobile.length() - 4))));
				}
			}
			u.friends = list;
			return ok(r.put("friendList", list));
		}
		case "getFriends": {
			User u = byId(form.get("userId"));
			if (u == null) {
				return fail(r, "0001", "用户不存在");
			}
			return ok(r.put("friendList", u.friends));
		}
		case "sendMsg": {
			User u = byId(form.get("userId"));
			if (u == null) {
				return fail(r, "0002", "用户不存在");
			}
			JSONObject m = decode(form.get("sendMessage"));
			Msg msg = new Msg();
			Session s;
			if ("0".equals(str(m, "pid"))) {// 新会话
				User f = byId(str(m, "friendId"));
				if (f == null) {
					return fail(r, "0001", "未找到这位好友");
				}
				s = new Session();
				s.id = msg.id = nextId();// 会话ID即首条消息ID
				s.a = u.id;
				s.b = f.id;
				s.readonly = str(m, "isReadonly");
				s.nick = MASKS[sessions.size() % MASKS.length];
				sessions.put(s.id, s);
			} else {
				s = sessions.get(str(m, "pid"));
				if (s == null || !u.id.equals(s.a) && !u.id.equals(s.b)) {
					return fail(r, "0003", "会话不存在");
				}
				msg.id = nextId();
			}
			msg.sid = s.id;
			msg.from = u.id;
			msg.to = u.id.equals(s.a) ? s.b : s.a;
			msg.content = str(m, "content");
			msg.time = now();
			msgs.add(msg);
			return ok(r.put("messageId", msg.id).put("sendTime", msg.time));
		}
		case "getAllMsg": {
			JSONObject info = decode(form.get("userInfo"));
			User u = byId(str(info, "userId"));
			if (u == null) {
				return fail(r, "0001", "用户不存在");
			}
			// "0"：不接收好友以外的消息，先留在服务器
			boolean strange = !"0".equals(str(info, "isRecStrange"));
			Map<String, List<Msg>> bySession = new LinkedHashMap<String, List<Msg>>();
			for (Msg m : msgs) {
				if (!m.delivered && m.to.equals(u.id) && (strange || isFriend(u, m.from))) {
					bySession.computeIfAbsent(m.sid, k -> new ArrayList<Msg>()).add(m);
				}
			}
			JSONArray list = new JSONArray();
			for (List<Msg> ms : bySession.values()) {
				Session s = sessions.get(ms.get(0).sid);
				// 首条消息未送达：新会话 pid "0" 只带首条，其余按会话ID
				int first = ms.get(0).id.equals(s.id) ? 1 : 0;
				if (first == 1) {
					list.put(group("0", s, ms.subList(0, 1)));
				}
				if (ms.size() > first) {
					list.put(group(s.id, s, ms.subList(first, ms.size())));
				}
			}
			return ok(r.put("messageList", list));
		}
		case "getReplyMsg": {
			JSONObject info = decode(form.get("userInfo"));
			User u = byId(str(info, "userId"));
			if (u == null) {
				return fail(r, "0001", "用户不存在");
			}
			String pid = str(info, "pid");
			List<Msg> ms = new ArrayList<Msg>();
			for (Msg m : msgs) {
				if (!m.delivered && m.to.equals(u.id) && m.sid.equals(pid)) {
					ms.add(m);
				}
			}
			if (sessions.containsKey(pid)) {
				r.put("nickName", sessions.get(pid).nick);
			}
			return ok(r.put("contentList", contents(ms)));
		}
		default:
			return fail(r, "9998", "未知的请求类型");
		}
	}

	private JSONObject group(String pid, Session s, List<Msg> ms) throws Exception {
		return new JSONObject().put("pid", pid).put("nickName", s.nick).put("isReadonly", s.readonly)
				.put("contentList", contents(ms));
	}

	/** 消息列表，同时标记为已送达 */
	private static JSONArray contents(List<Msg> ms) throws Exception {
		JSONArray list = new JSONArray();
		for (Msg m : ms) {
			m.delivered = true;
			list.put(new JSONObject().put("messageId", m.id).put("sendTime", m.time).put("content", m.content));
		}
		return list;
	}

	private User byId(String id) {
		for (User u : users.values()) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	private static boolean isFriend(User u, String id) {
		for (int i = 0; i < u.friends.length(); i++) {
			if (id.equals(u.friends.optJSONObject(i).optString("id"))) {
				return true;
			}
		}
		return false;
	}

	private String nextId() {
		return String.valueOf(++lastId);
	}

	private static JSONObject ok(JSONObject r) throws Exception {
		return r.put("responseCode", "0000").put("responseDes", "成功");
	}

	private static JSONObject fail(JSONObject r, String code, String des) {
		try {
			return r.put("responseCode", code).put("responseDes", des);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 字符串值明文，其余为 hex(RC4(Base64(JSON))) */
	private static JSONObject decode(String hex) throws Exception {
		return new JSONObject(new String(Base64.decode(RC4Utils.decry_RC4(hex, KEY)), StandardCharsets.UTF_8));
	}

	private static String str(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	/** 通讯录号码只留数字，去掉国家码 86 */
	private static String digits(String mobile) {
		String s = mobile.replaceAll("\\D", "");
		return s.length() == 13 && s.startsWith("86") ? s.substring(2) : s;
	}

	private static String pinyin(String name) throws Exception {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char ch : name.toCharArray()) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(ch).toUpperCase());
		}
		return sb.toString().trim();
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}
}
