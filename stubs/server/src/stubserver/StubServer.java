// Stand-in for the app's remote servers (news lists, articles, ads, version, app list, push, device
// registration, images, APK), for tests and the start command: answers every request from a data folder.
package stubserver;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class StubServer {
	// 回复里的链接都指向应用已在用的示例主机，经代理回到本服务
	static final String HOST = "http://api3.news.example";
	static final String NO_PIC = "http://www.magazine.example"; // 应用视为"无图"的地址
	static final int PAGE_SIZE = 10;

	private final File dataDir;
	private final HttpServer server;

	private StubServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	public static StubServer start(File dataDir, int port) throws IOException {
		return new StubServer(dataDir, port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18808;
		start(dir, port);
		System.out.println("StubServer on 127.0.0.1:" + port + " serving " + dir.getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String rawPath = uri.getRawPath() == null ? "/" : uri.getRawPath();
		String path = rawPath.toLowerCase(Locale.ROOT);
		Map<String, String> p = new HashMap<>();
		parseForm(uri.getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		}
		String cmd = p.getOrDefault("command-request-type", "").toLowerCase(Locale.ROOT);
		if (path.endsWith("/getlist.aspx") && cmd.equals("getcolumnlist")) {
			xml(ex, columns());
		} else if (path.endsWith("/getlist.aspx") && cmd.equals("getzxlist")) {
			xml(ex, page(p.get("columnid"), num(p.get("pageindex"), 1)));
		} else if (path.endsWith("/getcontent.aspx")) {
			xml(ex, article(p.get("id")));
		} else if (path.startsWith("/content/")) {
			send(ex, 200, "text/html; charset=utf-8", webPage(name(rawPath).replace(".html", "")).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/api.ashx")) {
			String code = p.getOrDefault("requestcode", "");
			if (code.equals("10431")) xml(ex, ads());
			else if (code.equals("50001")) json(ex, version(ex));
			else if (code.equals("5001")) json(ex, apps());
			else send(ex, 404, "text/plain; charset=utf-8", ("unknown RequestCode " + code).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/adddevice")) {
			addDevice(p.getOrDefault("token", ""), p.getOrDefault("appname", ""));
			xml(ex, "<Result><ErrorCode>0</ErrorCode></Result>");
		} else if (path.endsWith("/getonepushmessage")) {
			json(ex, push(p.getOrDefault("id", "")));
		} else if (path.startsWith("/files/") && new File(dataDir, "files/" + name(rawPath)).isFile()) {
			String n = name(rawPath);
			String type = URLConnection.guessContentTypeFromName(n);
			send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(new File(dataDir, "files/" + n).toPath()));
		} else {
			send(ex, 404, "text/plain; charset=utf-8", ("not found: " + uri).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- 回复内容 ----

	private String columns() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] c : rows("columns.tsv"))
			sb.append("<Item>").append(el("nodeid", c[0])).append(el("nodename", c[1])).append(el("taxis", c[2])).append("</Item>");
		return "<Items>" + sb + "</Items>";
	}

	private String page(String columnId, int pageIndex) throws IOException {
		List<String[]> items = new ArrayList<>();
		for (String[] r : rows("items.tsv"))
			if (r[0].equals(columnId)) items.add(r);
		StringBuilder sb = new StringBuilder();
		int from = (pageIndex - 1) * PAGE_SIZE;
		for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, items.size()) && pageIndex >= 1; i++) {
			String[] r = items.get(i);
			sb.append("<Item>").append(el("tableId", r[1])).append(el("tableTitle", r[2])).append(el("tableText", r[3]))
					.append(el("tablePic", r[4].isEmpty() ? NO_PIC : fileUrl(r[4])))
					.append(el("tableUrl", HOST + "/GetContent.aspx?id=" + r[1]))
					.append(el("commentsUrl", HOST + "/content/" + r[1] + ".html"))
					.append(el("time", r[5])).append("</Item>");
		}
		return "<Items>" + sb + "</Items>";
	}

	private String[] articleRow(String id) throws IOException {
		for (String[] a : rows("articles.tsv"))
			if (a[0].equals(id)) return a;
		return null;
	}

	private String title(String id) throws IOException {
		for (String[] r : rows("items.tsv"))
			if (r[1].equals(id)) return r[2];
		return "";
	}

	// articles.tsv: tableId, lasthitsdate, source, bianji, zebian, image, content
	private String article(String id) throws IOException {
		String[] a = articleRow(id);
		if (a == null) return "<Items></Items>";
		return "<Items><Item>" + el("zid", a[0]) + el("ztitle", title(id)) + el("lasthitsdate", a[1]) + el("source", a[2])
				+ el("bianji", a[3]) + el("zebian", a[4]) + el("zcontent", a[6])
				+ el("contenturl", HOST + "/content/" + a[0] + ".html")
				+ el("imageurl", a[5].isEmpty() ? "" : fileUrl(a[5])) + "</Item></Items>";
	}

	// 分享链接打开的网页：标题加正文
	private String webPage(String id) throws IOException {
		String[] a = articleRow(id);
		if (a == null) return "<html><body></body></html>";
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(title(id)) + "</title></head><body><h1>"
				+ esc(title(id)) + "</h1>" + a[6] + "</body></html>";
	}

	private String ads() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] a : rows("ads.tsv"))
			sb.append("<Advertising>").append(el("Img", fileUrl(a[0]))).append(el("Tarurl", a[1]))
					.append(el("Des", a[2])).append(el("Type", a[3])).append("</Advertising>");
		return "<Ads>" + sb + "</Ads>";
	}

	private Map<String, Object> version(HttpExchange ex) throws IOException {
		File f = new File(dataDir, "version.properties");
		if (!f.isFile()) return reply(1, null);
		Properties v = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			v.load(r);
		}
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("UpdateOpera", num(v.getProperty("UpdateOpera"), 0));
		body.put("NewVersion", v.getProperty("NewVersion", ""));
		body.put("DownUrl", fileUrl(v.getProperty("DownFile", "")));
		body.put("UserIP", ex.getRemoteAddress().getAddress().getHostAddress());
		body.put("UpdateText", v.getProperty("UpdateText", ""));
		return reply(0, body);
	}

	private Map<String, Object> apps() throws IOException {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] a : rows("apps.tsv")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ID", num(a[0], 0));
			m.put("AppName", a[1]);
			m.put("Des", a[2]);
			m.put("Type", a[3]);
			m.put("AddTime", a[4]);
			m.put("Icon", fileUrl(a[5]));
			m.put("DownLoadPath", a[6]);
			m.put("Version", a[7]);
			list.add(m);
		}
		return reply(0, list);
	}

	private Map<String, Object> push(String id) throws IOException {
		for (String[] m : rows("push.tsv")) {
			if (!m[0].equals(id)) continue;
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("ID", m[0]);
			body.put("Title", m[1]);
			body.put("DataType", m[2]);
			body.put("Content", m[3]);
			body.put("SendTime", m[4]);
			return reply("0", body);
		}
		return reply("1", null);
	}

	private synchronized void addDevice(String token, String appname) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(dataDir, "devices.tsv"), true)) {
			out.write((token + "\t" + appname + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- 工具 ----

	private static Map<String, Object> reply(Object errorCode, Object body) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ErrorCode", errorCode);
		if (body != null) m.put("MsgBody", body);
		return m;
	}

	private static String fileUrl(String name) {
		return name.isEmpty() || name.startsWith("http") ? name : HOST + "/files/" + name;
	}

	private static String name(String rawPath) {
		return URLDecoder.decode(rawPath.substring(rawPath.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
	}

	// 读取一个制表符分隔的文件，空行跳过，缺的列补空串；文件不存在时为空列表
	private List<String[]> rows(String file) throws IOException {
		List<String[]> out = new ArrayList<>();
		File f = new File(dataDir, file);
		if (!f.isFile()) return out;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) continue;
			String[] cols = Arrays.copyOf(line.split("\t", -1), 8);
			for (int i = 0; i < cols.length; i++)
				if (cols[i] == null) cols[i] = "";
			out.add(cols);
		}
		return out;
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static String el(String tag, String text) {
		return "<" + tag + ">" + esc(text) + "</" + tag + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void xml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
	}

	private static void json(HttpExchange ex, Object body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}
}
