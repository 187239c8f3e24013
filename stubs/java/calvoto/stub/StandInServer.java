/*
 * STAND-IN SERVER. It stands in for servers that can't be had here: the book mall's XML API
 * (c1..c5.reader-api.example, c1/c2.bookstore.example, d.bookstore.example, dl.readerhost.example),
 * the cover images and book files it hands out, and the microblog API (api.t.sina.com.cn, OAuth 1.0a,
 * signatures not checked). Every answer is computed from the request and the catalog file
 * (stubs/catalog.txt). It answers requests in proxy form (absolute URI in the request line): point
 * the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. JDK only.
 * Run: java stubs/java/calvoto/stub/StandInServer.java [port, 0 = free] [catalog file]
 * In-process: StandInServer.start(0, Paths.get("stubs/catalog.txt")) returns the port; stop() ends it.
 */
package calvoto.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public final class StandInServer {
	static final String STORE = "http://c2.bookstore.example", BOOKFILES = "http://d.bookstore.example",
			CHAPTERFILES = "http://dl.readerhost.example";
	static final String[] PERIODS = { "day", "week", "month", "all" };

	static final class Book {
		String id, name = "", author = "", sub = "", desc = "", comment = "", full = "yes", file = "";
		int words, dl;
		List<String> tags = new ArrayList<>();
		Map<String, int[]> ranks = new HashMap<>();
		List<String[]> chapters = new ArrayList<>(); // {title, text}

		String cat() { return subs.containsKey(sub) ? subs.get(sub)[0] : ""; }
		String progress() { return "no".equals(full) ? "1" : "2"; }
	}

	// catalog
	static Map<String, String> cats, tags, progress, tops;
	static Map<String, String[]> subs, albums; // sub id -> {parent, name}; album id -> {ids, title}
	static List<String[]> wordcounts, keywords, recommends, messages; // rows as in the file
	static String[] version;
	static Map<String, Book> books;
	// state
	static HttpServer server;
	static final Map<String, String> users = new ConcurrentHashMap<>(); // device uuid -> user id
	static final Map<String, String[]> tokens = new ConcurrentHashMap<>(); // request token -> {callback, verifier}
	static final AtomicInteger seq = new AtomicInteger(100000);
	static final Map<String, byte[]> images = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				Paths.get(args.length > 1 ? args[1] : "stubs/catalog.txt"));
		System.out.println("stand-in listening on 127.0.0.1:" + port);
	}

	/** Starts the server on 127.0.0.1 (port 0 = a free port) and returns the bound port; a running one is kept. */
	public static synchronized int start(int port, Path catalog) throws IOException {
		if (server == null) {
			load(catalog);
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", StandInServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static void load(Path file) throws IOException {
		cats = new LinkedHashMap<>(); tags = new LinkedHashMap<>(); progress = new LinkedHashMap<>();
		tops = new LinkedHashMap<>(); subs = new LinkedHashMap<>(); albums = new LinkedHashMap<>();
		wordcounts = new ArrayList<>(); keywords = new ArrayList<>(); recommends = new ArrayList<>();
		messages = new ArrayList<>(); books = new LinkedHashMap<>();
		Book b = null;
		Pattern heading = Pattern.compile("^第[0-9一二三四五六七八九十百]+章.*");
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			boolean head = heading.matcher(line).matches();
			if (b != null && (head || !b.chapters.isEmpty() && !line.startsWith("book "))) {
				if (head) b.chapters.add(new String[] { line.trim(), "" });
				else if (!line.trim().isEmpty()) b.chapters.get(b.chapters.size() - 1)[1] += line + "\n";
				continue;
			}
			String t = line.trim();
			if (t.isEmpty() || t.startsWith("#")) continue;
			String k = t.split(" ")[0];
			String[] f = t.split(" +", k.equals("sub") || k.equals("album") || k.equals("version") ? 4
					: k.equals("wordcount") ? 5 : k.equals("keyword") || k.equals("rank") ? 6 : 3);
			if (b != null) {
				switch (k) {
				case "name": b.name = f[1] + (f.length > 2 ? " " + f[2] : ""); break;
				case "author": b.author = f[1]; break;
				case "sub": b.sub = f[1]; break;
				case "tags": b.tags = Arrays.asList(f[1].split(",")); break;
				case "words": b.words = Integer.parseInt(f[1]); break;
				case "full": b.full = f[1]; break;
				case "dlcount": b.dl = Integer.parseInt(f[1]); break;
				case "rank": b.ranks.put(f[1], new int[] { num(f[2], 0), num(f[3], 0), num(f[4], 0), num(f[5], 0) }); break;
				case "desc": b.desc = t.substring(5); break;
				case "comment": b.comment = t.substring(8); break;
				case "file": b.file = f[1]; break;
				case "book": break;
				default: throw new IOException("catalog: unknown book line: " + line);
				}
			}
			switch (k) {
			case "category": cats.put(f[1], f[2]); break;
			case "tag": tags.put(f[1], f[2]); break;
			case "progress": progress.put(f[1], f[2]); break;
			case "top": tops.put(f[1], f[2]); break;
			case "sub": if (b == null) subs.put(f[1], new String[] { f[2], f[3] }); break;
			case "album": albums.put(f[1], new String[] { f[2], f[3] }); break;
			case "wordcount": wordcounts.add(new String[] { f[1], f[4], f[2], f[3] }); break;
			case "keyword": keywords.add(Arrays.copyOfRange(f, 1, 5)); break;
			case "recommend": recommends.add(t.split(" +")); break;
			case "version": version = Arrays.copyOfRange(f, 1, 4); break;
			case "message": messages.add(new String[] { f[1], f[2] }); break;
			case "book": b = new Book(); b.id = f[1]; books.put(b.id, b); break;
			}
		}
	}

	// ------------------------------------------------------------------ dispatch
	static final class Reply {
		int code = 200, pace; // pace: ms between 512-byte pieces of the body (a slow line)
		String type = "text/xml; charset=UTF-8";
		byte[] body;
		Map<String, String> headers = new HashMap<>();
		Reply(String s) { body = s.getBytes(StandardCharsets.UTF_8); }
		Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
	}

	static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			URI uri = ex.getRequestURI();
			byte[] body = ex.getRequestBody().readAllBytes();
			r = route(ex, uri.getPath(), uri.getRawQuery(), body);
		} catch (Exception e) {
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		if (r == null) r = new Reply(404, "text/plain", "not found".getBytes());
		ex.getResponseHeaders().set("Content-Type", r.type);
		r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		for (int i = 0; i < r.body.length; i += 512) {
			if (i > 0 && r.pace > 0) try { Thread.sleep(r.pace); } catch (InterruptedException e) { break; }
			ex.getResponseBody().write(r.body, i, Math.min(512, r.body.length - i));
			ex.getResponseBody().flush();
		}
		ex.close();
	}

	static Reply route(HttpExchange ex, String path, String query, byte[] body) throws Exception {
		Matcher m;
		if ((m = Pattern.compile("/clientapi/(\\w+)\\.php").matcher(path)).matches()) {
			String xml = api(m.group(1), parse(body));
			return xml == null ? null : new Reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
		}
		if ((m = Pattern.compile("/cover/(album)?(\\w+)\\.png").matcher(path)).matches())
			return (m.group(1) == null ? books : albums).containsKey(m.group(2))
					? new Reply(200, "image/png", images.computeIfAbsent(path, StandInServer::png)) : null;
		if ((m = Pattern.compile("/content/(\\w+)(?:/(\\d+))?\\.ks").matcher(path)).matches()) {
			Book b = books.get(m.group(1));
			if (b == null) return null;
			int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
			if (m.group(2) != null && (n < 1 || n > b.chapters.size()) || n == 0 && b.file.equals("missing")) return null;
			Reply r = file(ex, "application/octet-stream", ks(b, n));
			r.pace = b.file.equals("slow") ? 1500 : 0;
			return r;
		}
		if ((m = Pattern.compile("/update/calvoto-([\\w.]+)\\.apk").matcher(path)).matches())
			return version != null && version[0].equals(m.group(1)) ? file(ex, "application/vnd.android.package-archive",
					("stand-in update package " + version[0] + "\n").getBytes()) : null;
		return path.startsWith("/oauth/") || path.matches("/(users|account|statuses)/.*") ? blog(ex, path, query, body) : null;
	}

	/** A file, honouring "Range: bytes=N-" as DownloadTask sends it. */
	static Reply file(HttpExchange ex, String type, byte[] data) {
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
		if (!m.matches()) return new Reply(200, type, data);
		long from = Long.parseLong(m.group(1));
		if (from >= data.length) {
			Reply r = new Reply(416, "text/plain", new byte[0]);
			r.headers.put("Content-Range", "bytes */" + data.length);
			return r;
		}
		Reply r = new Reply(206, type, Arrays.copyOfRange(data, (int) from, data.length));
		r.headers.put("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		return r;
	}

	// ------------------------------------------------------------------ the mall's XML API
	static final class Req {
		Map<String, String> a = new HashMap<>(); // attributes of the request element (first wins)
		List<Map<String, String>> books = new ArrayList<>();
		String get(String k) { return a.getOrDefault(k, ""); }
		int num(String k, int def) { return StandInServer.num(a.get(k), def); }
	}

	static Req parse(byte[] body) throws Exception {
		Req q = new Req();
		if (body.length == 0) return q;
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
		NodeList all = d.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			Map<String, String> at = new HashMap<>();
			NamedNodeMap nm = e.getAttributes();
			for (int j = 0; j < nm.getLength(); j++) at.put(nm.item(j).getNodeName(), nm.item(j).getNodeValue());
			if (e.getTagName().equals("book")) q.books.add(at);
			else at.forEach(q.a::putIfAbsent);
		}
		return q;
	}

	static String api(String name, Req q) {
		switch (name) {
		case "register": {
			String uuid = q.get("uuid");
			boolean known = users.containsKey(uuid);
			String id = users.computeIfAbsent(uuid, u -> String.valueOf(seq.incrementAndGet()));
			return el("register_result", "err_code", known ? "0100" : "0000", "userid", id);
		}
		case "sendfeedback":
			return el("feedback", "err_code", "0000", "result", String.valueOf(!q.get("content").trim().isEmpty()));
		case "getmessage": {
			StringBuilder s = new StringBuilder("<responsemessages err_code=\"0000\">");
			for (String[] m : messages) s.append(el("message", "id", m[0], "content", m[1]));
			return s.append("</responsemessages>").toString();
		}
		case "clientdata":
			return el("clientdata_result", "err_code", "0000", "reqid", q.get("reqid"));
		case "getupdateinfo": {
			boolean newer = version != null && compareVersions(version[0], q.get("version")) > 0;
			StringBuilder s = new StringBuilder("<loginresponse err_code=\"0000\" logintime=\""
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\">");
			s.append(newer ? el("newversion", "versionid", version[0], "desc", version[2], "dlurl",
					CHAPTERFILES + "/update/calvoto-" + version[0] + ".apk", "enforce", enforce(version[1], q.get("userid")))
					: el("newversion", "desc", "当前已是最新版本", "enforce", "0"));
			for (Map<String, String> r : q.books) {
				Book b = books.get(r.get("id"));
				if (b != null) s.append(el("book", "id", b.id, "chapters", "" + b.chapters.size(), "newchapters",
						"" + Math.max(0, b.chapters.size() - num(r.get("chapters"), 0))));
			}
			return s.append("</loginresponse>").toString();
		}
		case "getchosenbook": {
			StringBuilder s = new StringBuilder("<getgoodbook><recommend>");
			for (String[] r : recommends) {
				boolean album = r[1].equals("album");
				if (album ? albums.containsKey(r[2]) : books.containsKey(r[2]))
					s.append(el("book", "type", r[1], "text", album ? albums.get(r[2])[1] : books.get(r[2]).name,
							"id", r[2], "icon", STORE + "/cover/" + (album ? "album" : "") + r[2] + ".png"));
			}
			s.append("</recommend><categorylist>");
			cats.forEach((id, n) -> s.append(el("category", "id", id, "name", n, "count",
					"" + books.values().stream().filter(b -> b.cat().equals(id)).count())));
			s.append("</categorylist><toplist>");
			tops.forEach((id, n) -> s.append(el("top", "id", id, "name", n)));
			s.append("</toplist><keywordlist>");
			for (String[] k : keywords) s.append(el("keyword", "name", k[0], "fontsize", k[1], "fontcolor", k[2], "strong", k[3]));
			s.append("</keywordlist>");
			return s.append(page("chosenbook", new ArrayList<>(books.values()), q, false)).append("</getgoodbook>").toString();
		}
		case "getbookalbum": {
			String[] al = albums.get(q.get("albumid"));
			if (al == null) return null;
			List<Book> list = new ArrayList<>();
			for (String id : al[0].split(",")) if (books.containsKey(id)) list.add(books.get(id));
			return page("booklist", list, q, false);
		}
		case "getbookbycategory": {
			String cat = q.get("categoryid");
			return "<getbookbycategory>" + page("booklist", filter(q), q, false) + filterInfo(cat) + "</getbookbycategory>";
		}
		case "getbookbytopid": {
			int p = Arrays.asList(PERIODS).indexOf(q.get("timecycle")), period = p < 0 ? 3 : p;
			String top = q.get("topid");
			List<Book> list = filter(q);
			list.removeIf(b -> !b.ranks.containsKey(top));
			list.sort(Comparator.comparingInt(b -> -b.ranks.get(top)[period]));
			return "<getbookbytopid>" + page("booklist", list, q, false) + filterInfo(null) + "</getbookbytopid>";
		}
		case "getbookbykeyword": {
			String kw = q.get("keyword").trim().toLowerCase();
			List<Book> list = filter(q);
			list.removeIf(b -> !(b.name + "|" + b.author + "|" + tagNames(b) + "|" + cats.getOrDefault(b.cat(), "") + "|"
					+ (subs.containsKey(b.sub) ? subs.get(b.sub)[1] : "")).toLowerCase().contains(kw));
			return "<getbookbykeyword>" + page("booklist", list, q, true) + filterInfo(null) + "</getbookbykeyword>";
		}
		case "getbookinfo": {
			Book b = books.get(q.get("bookid"));
			if (b == null) return null;
			String cat = cats.getOrDefault(b.cat(), "") + (subs.containsKey(b.sub) ? "·" + subs.get(b.sub)[1] : "");
			StringBuilder s = new StringBuilder("<bookinfo><booklist>");
			s.append(el("book", "id", b.id, "name", b.name, "author", b.author, "dlcount", "" + b.dl, "wordcount",
					(b.words >= 10000 ? b.words / 10000 + "万" : "" + b.words) + "字", "icon", cover(b), "lastchapter",
					b.chapters.isEmpty() ? "" : b.chapters.get(b.chapters.size() - 1)[0], "desc", b.desc, "comment",
					b.comment, "fullflag", b.full, "category", cat));
			s.append("</booklist><similarbook>");
			books.values().stream().filter(o -> o != b && score(b, o) > 0)
					.sorted(Comparator.comparingInt(o -> -score(b, o))).limit(4).forEach(o -> s.append(item(o)));
			return s.append("</similarbook></bookinfo>").toString();
		}
		case "getcontent": {
			Book b = books.get(q.get("bookid"));
			return b == null ? null : el("content", "err_code", "0000", "dlurl", BOOKFILES + "/content/" + b.id + ".ks");
		}
		case "getcontentonline": {
			// chapters: the chapter whose file dlurl names (0 = the first); also the offset of the
			// catalog page (<chapters> items from chapter offset+1 on, 50 at most).
			Book b = books.get(q.get("bookid"));
			if (b == null) return null;
			int n = q.num("chapters", 0), total = b.chapters.size();
			if (n > total || n < 0) return el("content", "err_code", "0002", "chapter_count", "" + total);
			StringBuilder s = new StringBuilder("<content err_code=\"0000\" dlurl=\"" + CHAPTERFILES + "/content/"
					+ b.id + "/" + Math.max(n, 1) + ".ks\" chapter_count=\"" + total + "\">");
			for (int i = n; i < total && i < n + 50; i++)
				s.append(el("chapters", "id", "" + (i + 1), "name", b.chapters.get(i)[0]));
			return s.append("</content>").toString();
		}
		}
		return null;
	}

	static int score(Book a, Book o) {
		int s = a.cat().equals(o.cat()) ? 2 : 0;
		for (String t : o.tags) if (a.tags.contains(t)) s++;
		return s;
	}

	/** Books of the catalog that pass the request's filters (0 or absent = any). */
	static List<Book> filter(Req q) {
		List<Book> out = new ArrayList<>();
		String cat = q.get("categoryid"), sub = q.get("subcategoryid"), tag = q.get("tagid"), wc = q.get("wordcount"),
				pr = q.get("progress");
		for (Book b : books.values()) {
			if (any(cat) || b.cat().equals(cat))
				if (any(sub) || b.sub.equals(sub))
					if (any(tag) || b.tags.contains(tag))
						if (any(pr) || b.progress().equals(pr))
							if (any(wc) || wordcounts.stream().anyMatch(w -> w[0].equals(wc)
									&& b.words >= num(w[2], 0) && b.words <= num(w[3], 0)))
								out.add(b);
		}
		return out;
	}

	static boolean any(String v) { return v.isEmpty() || v.equals("0"); }

	static String page(String tag, List<Book> list, Req q, boolean recordCount) {
		int per = Math.max(1, q.num("pagelist", 20)), page = Math.max(1, q.num("page", 1));
		int pages = (list.size() + per - 1) / per;
		StringBuilder s = new StringBuilder("<" + tag + " pagecount=\"" + pages + "\""
				+ (recordCount ? " recordcount=\"" + list.size() + "\"" : "") + ">");
		for (int i = (page - 1) * per; i < list.size() && i < page * per; i++) s.append(item(list.get(i)));
		return s.append("</" + tag + ">").toString();
	}

	static String item(Book b) {
		return el("book", "id", b.id, "name", b.name, "author", b.author, "dlcount", "" + b.dl, "tags", tagNames(b), "icon", cover(b));
	}

	static String cover(Book b) { return STORE + "/cover/" + b.id + ".png"; }

	static String tagNames(Book b) {
		List<String> n = new ArrayList<>();
		for (String t : b.tags) if (tags.containsKey(t)) n.add(tags.get(t));
		return String.join(" ", n);
	}

	static String filterInfo(String cat) {
		StringBuilder s = new StringBuilder("<filterinfo>");
		if (cat != null) {
			Map<String, String> m = new LinkedHashMap<>();
			subs.forEach((id, v) -> { if (v[0].equals(cat)) m.put(id, v[1]); });
			group(s, "categorys", "category", m);
		}
		group(s, "tags", "tag", tags);
		Map<String, String> w = new LinkedHashMap<>();
		for (String[] r : wordcounts) w.put(r[0], r[1]);
		group(s, "wordcounts", "wordcount", w);
		group(s, "progress", "option", progress);
		return s.append("</filterinfo>").toString();
	}

	static void group(StringBuilder s, String outer, String inner, Map<String, String> items) {
		s.append("<" + outer + ">").append(el(inner, "id", "0", "name", "全部"));
		items.forEach((id, n) -> s.append(el(inner, "id", id, "name", n)));
		s.append("</" + outer + ">");
	}

	static String el(String tag, String... kv) {
		StringBuilder s = new StringBuilder("<" + tag);
		for (int i = 0; i < kv.length; i += 2) s.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
		return s.append("/>").toString();
	}

	static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "&#10;");
	}

	static int num(String s, int def) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
	}

	/** "0" or "1" as given; "1:ID,ID" forces the update only for those user ids (a staged forced update). */
	static String enforce(String rule, String userId) {
		String[] r = rule.split(":", 2);
		return r.length == 1 || Arrays.asList(r[1].split(",")).contains(userId) ? r[0] : "0";
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0) return d;
		}
		return 0;
	}

	// ------------------------------------------------------------------ files
	/** The .ks package: the whole book (chapter 0) or the one chapter n. */
	static byte[] ks(Book b, int n) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			List<String[]> chs = n == 0 ? b.chapters : b.chapters.subList(n - 1, n);
			out.writeBytes("KS01");
			out.writeUTF(b.name);
			out.writeUTF(b.author);
			out.writeUTF(b.desc);
			out.writeInt(chs.size());
			for (String[] c : chs) {
				byte[] text = (c[0] + "\n" + c[1]).getBytes(StandardCharsets.UTF_8);
				out.writeUTF(c[0]);
				out.writeInt(text.length);
				out.write(text);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static final int[] COLOURS = { 0x8fb3d9, 0xd99f8f, 0x9fd98f, 0xd9c78f, 0xb38fd9, 0x8fd9c7 };

	/** A solid-colour 60x80 PNG, its colour taken from the path. */
	static byte[] png(String key) {
		int w = 60, h = 80, rgb = COLOURS[(key.hashCode() & 0x7fffffff) % COLOURS.length];
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				for (int c = 0; c < 3; c++) raw[y * (1 + w * 3) + 1 + x * 3 + c] = (byte) (rgb >> (16 - 8 * c));
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] z = new byte[raw.length + 64];
		int zn = d.deflate(z);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", Arrays.copyOf(z, zn));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] td = (type + new String(data, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(td);
		int n = data.length;
		long c = crc.getValue();
		out.writeBytes(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		out.writeBytes(td);
		out.writeBytes(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	// ------------------------------------------------------------------ microblog (OAuth 1.0a)
	static final String BLOG_USER_ID = "1750000001", BLOG_USER_NAME = "书城读者";

	static Reply blog(HttpExchange ex, String path, String query, byte[] body) {
		Map<String, String> p = new HashMap<>();
		form(p, query);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.contains("x-www-form-urlencoded")) form(p, new String(body, StandardCharsets.UTF_8));
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find()) p.put(m.group(1), dec(m.group(2)));
		}
		// The authorize step answers at once, with no sign-in and no consent screen, and issues
		// the stored verifier to anyone holding the request token. A real OAuth 1.0a provider
		// first checks who the user is and asks them to approve the client before it gives out a
		// verifier.
		if (path.equals("/oauth/authorize")) {
			String tok = p.get("oauth_token");
			String[] t = tok == null ? null : tokens.get(tok);
			if (t == null) return new Reply(400, "text/html; charset=UTF-8", "<html><body>无效的oauth_token</body></html>".getBytes(StandardCharsets.UTF_8));
			// A callback sent to the authorize step here overrides the one stored with the request
			// token. Under OAuth 1.0a the callback is fixed when the request token is issued, and
			// a callback given at authorization is not the one that is used.
			String cb = p.getOrDefault("oauth_callback", t[0]);
			String back = cb == null || cb.equals("oob") ? null
					: cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + tok + "&oauth_verifier=" + t[1];
			Reply r = new Reply(back == null ? 200 : 302, "text/html; charset=UTF-8",
					("<html><body><p>授权书城读者应用访问你的微博帐号（替身服务）</p>" + (back == null ? "<p>授权码：" + t[1] + "</p>"
							: "<a id=\"allow\" href=\"" + esc(back) + "\">授权</a>") + "</body></html>").getBytes(StandardCharsets.UTF_8));
			if (back != null) r.headers.put("Location", back);
			return r;
		}
		// Only the presence of oauth_consumer_key is checked, so any value passes. A real provider
		// rejects a consumer key that was never registered.
		if (!p.containsKey("oauth_consumer_key")) return new Reply(401, "text/plain", "oauth required".getBytes());
		String json = "{\"id\":" + BLOG_USER_ID + ",\"screen_name\":\"" + BLOG_USER_NAME + "\",\"name\":\"" + BLOG_USER_NAME + "\"}";
		String xml = "<user><id>" + BLOG_USER_ID + "</id><screen_name>" + BLOG_USER_NAME + "</screen_name><name>"
				+ BLOG_USER_NAME + "</name></user>";
		boolean asXml = path.endsWith(".xml");
		String ep = path.replaceAll("\\.(json|xml)$", "");
		switch (ep.startsWith("/users/show") ? "/users/show" : ep) {
		// A request token is issued even when oauth_callback is absent: null is stored, and the
		// authorize step then shows the verifier instead of redirecting. OAuth 1.0a requires the
		// client to send the callback on this call, either as a URI or as "oob". The token secret
		// returned here is never stored or checked again.
		case "/oauth/request_token": {
			String tok = "rt" + seq.incrementAndGet();
			tokens.put(tok, new String[] { p.get("oauth_callback"), String.valueOf(100000 + seq.incrementAndGet() % 900000) });
			return new Reply(200, "text/plain", ("oauth_token=" + tok + "&oauth_token_secret=rs" + seq.incrementAndGet()
					+ "&oauth_callback_confirmed=true").getBytes());
		}
		// The request token and its verifier must match, and the token can be used once. The
		// access token and secret issued below are not remembered anywhere, unlike a real
		// provider, which ties them to the user and checks them on every later call.
		case "/oauth/access_token": {
			String[] t = tokens.get(p.getOrDefault("oauth_token", ""));
			if (t == null || !t[1].equals(p.get("oauth_verifier"))) return new Reply(401, "text/plain", "bad token or verifier".getBytes());
			tokens.remove(p.get("oauth_token"));
			return new Reply(200, "text/plain", ("oauth_token=at" + seq.incrementAndGet() + "&oauth_token_secret=as" + seq.incrementAndGet()
					+ "&user_id=" + BLOG_USER_ID + "&screen_name=" + java.net.URLEncoder.encode(BLOG_USER_NAME, StandardCharsets.UTF_8)).getBytes());
		}
		// Every account lookup returns the same fixed user, whatever id or screen name the request
		// asks for. The real users/show returns the requested user, and verify_credentials returns
		// the user the access token belongs to.
		case "/users/show":
		case "/account/verify_credentials":
			// Only the presence of oauth_token is checked, so any string passes, including a
			// request token or an invented one. A real provider accepts only access tokens it has
			// issued and not revoked.
			if (!p.containsKey("oauth_token")) return new Reply(401, "text/plain", "token required".getBytes());
			return asXml ? new Reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml)
					: new Reply(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		// A post is accepted when the method is POST, a token is present and the text is not
		// blank. No length or duplicate-post check is made, and the reply always names the same
		// fixed user as its author.
		case "/statuses/update": {
			String text = p.getOrDefault("status", "");
			if (!p.containsKey("oauth_token")) return new Reply(401, "text/plain", "token required".getBytes());
			if (!ex.getRequestMethod().equals("POST") || text.trim().isEmpty())
				return new Reply(400, "text/plain", "status required".getBytes());
			String id = String.valueOf(seq.incrementAndGet());
			return asXml ? new Reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?><status><id>" + id + "</id><text>" + esc(text)
					+ "</text>" + xml + "</status>")
					: new Reply(200, "application/json; charset=UTF-8", ("{\"id\":" + id + ",\"text\":\"" + text.replace("\\", "\\\\")
							.replace("\"", "\\\"").replace("\n", "\\n") + "\",\"user\":" + json + "}").getBytes(StandardCharsets.UTF_8));
		}
		}
		return null;
	}

	static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (Exception e) { return s; }
	}
}
