/*
 * STAND-IN for the real app server, which cannot be had here. A small JDK-only HTTP server on the
 * loopback address that answers the requests AppServerDao makes (account, profiles, pgroups,
 * sources, sourcelogo, retrievenew, facsimile, setupdelivery, stopdelivery, newstacktrace) with
 * the XML the app's SAX handlers read. Every answer is computed from a data directory, read anew
 * on each request; its format is described in the project README.
 *
 * Run: java stubs/com/tornetor/stub/AppServerStub.java <port> <dataDir>
 * and start the app with -Dtornetor.appserver.url=http://127.0.0.1:<port>/
 * Tests start it in-process: AppServerStub.start(0, dataDir), getUrl(), stop().
 */
package com.tornetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;

public class AppServerStub {

	private static final String[] DOCUMENT_TYPES = { "new_unique", "new_similar", "updated_unique", "updated_similar" };

	private final HttpServer server;
	private final File dataDir;

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/com/tornetor/stub/AppServerStub.java <port> <dataDir>");
			System.exit(2);
		}
		AppServerStub stub = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("App server stub serving " + args[1] + " at " + stub.getUrl()
				+ " (start the app with -Dtornetor.appserver.url=" + stub.getUrl() + ")");
	}

	/**
	 * Starts serving dataDir on the loopback address; port 0 picks a free port.
	 */
	public static AppServerStub start(int port, File dataDir) throws IOException {
		return new AppServerStub(port, dataDir);
	}

	private AppServerStub(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The value for the tornetor.appserver.url property, e.g. "http://127.0.0.1:8099/".
	 */
	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** An answer other than 200. */
	private static class Status extends RuntimeException {
		final int code;

		Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One data file: its id (file name without .properties), its values, an optional body text and a checksum of both. */
	private static class Item {
		String id;
		Properties p = new Properties();
		String body;
		long crc;

		String get(String key) {
			return p.getProperty(key, "").trim();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		int code = 200;
		byte[] body;
		String type = "text/xml; charset=UTF-8";
		try {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			if (path.equals("newstacktrace")) {
				if (!ex.getRequestMethod().equals("POST")) {
					throw new Status(405, "POST only");
				}
				// The app posts a form, ISO-8859-1 unless the Content-Type says otherwise.
				String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				int cs = contentType.toLowerCase().indexOf("charset=");
				Charset charset = cs < 0 ? StandardCharsets.ISO_8859_1 : Charset.forName(contentType.substring(cs + 8).trim());
				q = params(new String(ex.getRequestBody().readAllBytes(), charset), charset);
			}
			checkCredentials(q);
			switch (path) {
			case "account":
				body = xml("<account><role>" + esc(load(new File(dataDir, "account.properties")).getProperty("role", "")) + "</role></account>");
				break;
			case "profiles":
				body = xml(list("profiles", "profile", read("profiles"), ids(q.get("pids")), "name", "query", "group", "sortkey"));
				break;
			case "pgroups":
				body = xml(list("pgroups", "pgroup", read("groups"), ids(q.get("gids")), "name", "sortkey"));
				break;
			case "sources":
				body = xml(list("sources", "source", read("sources"), ids(q.get("sids")), "name", "language", "country", "mediatype", "logo", "copyright"));
				break;
			case "sourcelogo":
				String logo = q.get("logo");
				body = file(read("sources").values().stream().anyMatch(s -> s.get("logo").equals(logo)), "sources/" + logo);
				type = contentType(body, logo);
				break;
			case "facsimile":
				String ref = q.get("ref");
				String kind = q.get("type");
				if (!Arrays.asList("thumbnail", "preview", "pdf").contains(kind)) {
					throw new Status(400, "type must be thumbnail, preview or pdf");
				}
				body = file(read("documents").values().stream().anyMatch(d -> d.get("facsimile").equals(ref)), "facsimile/" + ref + "." + kind);
				type = contentType(body, ref + "." + kind);
				break;
			case "retrievenew":
				body = xml(retrieveNew(q));
				break;
			case "setupdelivery":
				body = xml(setupDelivery(q));
				break;
			case "stopdelivery":
				File delivery = deliveryFile(q.get("id"));
				Properties d = load(delivery);
				d.setProperty("active", "false");
				store(d, delivery);
				body = xml("<delivery id=\"" + q.get("id") + "\"/>");
				break;
			case "newstacktrace":
				File dir = new File(dataDir, "stacktraces");
				dir.mkdirs();
				Files.writeString(new File(dir, System.currentTimeMillis() + ".txt").toPath(),
						"unit: " + q.get("u") + "\n\n" + q.get("stacktrace"), StandardCharsets.UTF_8);
				body = new byte[0];
				break;
			default:
				throw new Status(404, "unknown request");
			}
		} catch (Status s) {
			code = s.code;
			body = (s.getMessage() + "\n").getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		} catch (NumberFormatException e) {
			code = 400;
			body = ("not a number: " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = (e + "\n").getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		}
		System.out.println(ex.getRequestMethod() + " /" + path + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private void checkCredentials(Map<String, String> q) throws IOException {
		Properties account = load(new File(dataDir, "account.properties"));
		if (!account.getProperty("username").equals(q.get("uname")) || !account.getProperty("password").equals(q.get("passwd"))) {
			throw new Status(401, "wrong username or password");
		}
		if (!"1".equals(q.get("v"))) {
			throw new Status(400, "unsupported request version " + q.get("v"));
		}
	}

	/**
	 * <root totalhits='n'><element id='..'><field>..</field>...</element>...</root> of the items
	 * listed in ids (all when null), leaving out profiles with active=false and empty fields.
	 */
	private static String list(String root, String element, Map<String, Item> items, Set<String> ids, String... fields) {
		StringBuilder xml = new StringBuilder();
		int hits = 0;
		for (Item item : items.values()) {
			if ((ids != null && !ids.contains(item.id)) || item.get("active").equals("false")) {
				continue;
			}
			hits++;
			xml.append("<").append(element).append(" id=\"").append(esc(item.id)).append("\">");
			for (String field : fields) {
				xml.append(opt(field, field.equals("sortkey") && item.get(field).isEmpty() ? "0" : item.get(field)));
			}
			xml.append("</").append(element).append(">");
		}
		return "<" + root + " totalhits=\"" + hits + "\">" + xml + "</" + root + ">";
	}

	/**
	 * Documents of the requested profiles that changed since the snapshot the given ref names (or
	 * the newest limit ones without a known ref), newest first, and a new ref whose snapshot holds
	 * a checksum of every document and profile as they are now.
	 */
	private String retrieveNew(Map<String, String> q) throws IOException {
		TreeMap<String, Item> profiles = read("profiles");
		TreeMap<String, Item> documents = read("documents");
		TreeMap<String, Item> sources = read("sources");
		String ref = q.getOrDefault("ref", "");
		File refs = new File(dataDir, "refs");
		Properties before = ref.matches("ref-\\d+") && new File(refs, ref + ".properties").isFile()
				? load(new File(refs, ref + ".properties")) : null;
		Set<String> pids = ids(q.get("pids"));

		List<Item> changed = new ArrayList<Item>();
		Map<String, List<String>> docProfiles = new HashMap<String, List<String>>();
		for (Item d : documents.values()) {
			List<String> hit = new ArrayList<String>();
			for (String pid : d.get("profiles").split("\\s*,\\s*")) {
				if (profiles.containsKey(pid) && !profiles.get(pid).get("active").equals("false") && (pids == null || pids.contains(pid))) {
					hit.add(pid);
				}
			}
			if (!hit.isEmpty() && (before == null || !String.valueOf(d.crc).equals(before.getProperty("doc." + d.id)))) {
				changed.add(d);
				docProfiles.put(d.id, hit);
			}
		}
		changed.sort(Comparator.comparing((Item d) -> d.get("date")).reversed());
		if (before == null) {
			changed = changed.subList(0, Math.min(changed.size(), Integer.parseInt(q.getOrDefault("limit", "100"))));
		}

		// Profile changes are only reported against a known ref.
		List<String> newProfiles = new ArrayList<String>();
		List<String> updatedProfiles = new ArrayList<String>();
		List<String> deactivatedProfiles = new ArrayList<String>();
		Properties now = new Properties();
		for (Item p : profiles.values()) {
			now.setProperty("profile." + p.id, String.valueOf(p.crc));
			String old = before == null ? null : before.getProperty("profile." + p.id);
			if (before == null || String.valueOf(p.crc).equals(old)) {
				continue;
			}
			(p.get("active").equals("false") ? deactivatedProfiles : old == null ? newProfiles : updatedProfiles).add(p.id);
		}
		if (before != null) {
			for (String key : before.stringPropertyNames()) {
				if (key.startsWith("profile.") && !profiles.containsKey(key.substring(8))) {
					deactivatedProfiles.add(key.substring(8));
				}
			}
		}
		for (Item d : documents.values()) {
			now.setProperty("doc." + d.id, String.valueOf(d.crc));
		}
		refs.mkdirs();
		long time = System.currentTimeMillis();
		while (new File(refs, "ref-" + time + ".properties").exists()) {
			time++;
		}
		String newRef = "ref-" + time;
		store(now, new File(refs, newRef + ".properties"));

		int[] counts = new int[4];
		StringBuilder xml = new StringBuilder();
		for (Item d : changed) {
			int kind = (before != null && before.containsKey("doc." + d.id) ? 2 : 0) + (d.get("mother").isEmpty() ? 0 : 1);
			counts[kind]++;
			appendDocument(xml, d, DOCUMENT_TYPES[kind], docProfiles.get(d.id), sources, documents, q);
		}
		return "<documents ref=\"" + newRef + "\" new_unique=\"" + counts[0] + "\" new_similar=\"" + counts[1]
				+ "\" updated_unique=\"" + counts[2] + "\" updated_similar=\"" + counts[3]
				+ "\" updated_profiles=\"" + String.join(",", updatedProfiles)
				+ "\" deactivated_profiles=\"" + String.join(",", deactivatedProfiles)
				+ "\" new_profiles=\"" + String.join(",", newProfiles) + "\">" + xml + "</documents>";
	}

	private void appendDocument(StringBuilder xml, Item d, String type, List<String> profiles, Map<String, Item> sources,
			Map<String, Item> documents, Map<String, String> q) throws IOException {
		Item source = sources.get(d.get("source"));
		if (source == null) {
			throw new IOException("document " + d.id + ": unknown source " + d.get("source"));
		}
		String story = d.body == null ? "" : d.body.trim();
		String words = (d.get("intro") + " " + story).trim();
		int children = 0;
		for (Item other : documents.values()) {
			children += other.get("mother").equals(d.id) ? 1 : 0;
		}
		// docid comes first: the app names inlined facsimile files after it.
		xml.append("<document type=\"").append(type).append("\">").append(el("docid", d.id))
				.append(el("profiles", String.join(",", profiles))).append(el("mediatype", source.get("mediatype")))
				.append(el("source_id", source.id)).append(el("source_name", source.get("name")))
				.append(el("date", d.get("date"))).append(el("updated", d.get("updated")));
		for (String field : new String[] { "edition", "page", "title", "subtitle", "byline", "preintro", "intro" }) {
			xml.append(opt(field, d.get(field)));
		}
		xml.append(opt("story", story)).append(opt("image_text", d.get("image_text"))).append(opt("url", d.get("url")))
				.append(el("wc", String.valueOf(words.isEmpty() ? 0 : words.split("\\s+").length)))
				.append(el("number_of_children", String.valueOf(children))).append(el("mother", d.get("mother")));
		String ref = d.get("facsimile");
		if (!ref.isEmpty()) {
			File pdf = new File(dataDir, "facsimile/" + ref + ".pdf");
			File thumbnail = new File(dataDir, "facsimile/" + ref + ".thumbnail");
			xml.append("<facsimile_ref");
			if ("true".equals(q.get("incpdfsize")) && pdf.isFile()) {
				xml.append(" pdf_kb=\"").append((pdf.length() + 1023) / 1024).append("\"");
			}
			xml.append(">").append(esc(ref)).append("</facsimile_ref>");
			if ("true".equals(q.get("incthumb")) && thumbnail.isFile()) {
				xml.append(el("facsimile_thumbnail", Base64.getEncoder().encodeToString(Files.readAllBytes(thumbnail.toPath()))));
			}
		}
		xml.append(el("purepdf", d.get("purepdf").isEmpty() ? "false" : d.get("purepdf"))).append("</document>");
	}

	/**
	 * Without an id a new delivery (the highest id in deliveries/ plus one), with one that
	 * delivery updated; the request's values are kept in deliveries/<id>.properties.
	 */
	private String setupDelivery(Map<String, String> q) throws IOException {
		String id = q.get("id");
		File dir = new File(dataDir, "deliveries");
		if (id == null) {
			long max = 0;
			String[] names = dir.list();
			for (String name : names == null ? new String[0] : names) {
				max = Math.max(max, Long.parseLong(name.replace(".properties", "")));
			}
			id = String.valueOf(max + 1);
		}
		File file = q.containsKey("id") ? deliveryFile(id) : new File(dir, id + ".properties");
		Properties d = new Properties();
		for (String key : new String[] { "os", "pids", "hrfrom", "hrto", "regdevice", "ref" }) {
			if (q.containsKey(key)) {
				d.setProperty(key, q.get(key));
			}
		}
		d.setProperty("active", "true");
		dir.mkdirs();
		store(d, file);
		return "<delivery id=\"" + id + "\"/>";
	}

	private File deliveryFile(String id) {
		File file = new File(dataDir, "deliveries/" + Long.parseLong(String.valueOf(id)) + ".properties");
		if (!file.isFile()) {
			throw new Status(404, "unknown delivery " + id);
		}
		return file;
	}

	/** The bytes of a data file, 404 when it is unknown (not named in the data) or missing. */
	private byte[] file(boolean known, String name) throws IOException {
		File file = new File(dataDir, name);
		if (!known || !file.isFile()) {
			throw new Status(404, "not found: " + name);
		}
		return Files.readAllBytes(file.toPath());
	}

	private static String contentType(byte[] bytes, String name) throws IOException {
		String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
		if (type == null) {
			type = URLConnection.guessContentTypeFromName(name);
		}
		return type == null ? "application/octet-stream" : type;
	}

	/** Every <id>.properties in a data folder, with <id>.txt as body when there is one. */
	private TreeMap<String, Item> read(String folder) throws IOException {
		TreeMap<String, Item> items = new TreeMap<String, Item>();
		File[] files = new File(dataDir, folder).listFiles((dir, name) -> name.endsWith(".properties"));
		for (File f : files == null ? new File[0] : files) {
			Item item = new Item();
			item.id = f.getName().substring(0, f.getName().length() - ".properties".length());
			CRC32 crc = new CRC32();
			byte[] bytes = Files.readAllBytes(f.toPath());
			crc.update(bytes);
			item.p.load(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
			File body = new File(f.getParentFile(), item.id + ".txt");
			if (body.isFile()) {
				bytes = Files.readAllBytes(body.toPath());
				crc.update(bytes);
				item.body = new String(bytes, StandardCharsets.UTF_8);
			}
			item.crc = crc.getValue();
			items.put(item.id, item);
		}
		return items;
	}

	private static Properties load(File file) throws IOException {
		Properties p = new Properties();
		try (FileReader in = new FileReader(file, StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return p;
	}

	private static void store(Properties p, File file) throws IOException {
		try (FileWriter out = new FileWriter(file, StandardCharsets.UTF_8)) {
			p.store(out, null);
		}
	}

	private static Map<String, String> params(String raw, Charset charset) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return params;
	}

	/** The comma-separated ids, or null (no filter) when there are none. */
	private static Set<String> ids(String list) {
		return list == null || list.isEmpty() ? null : new HashSet<String>(Arrays.asList(list.split(",")));
	}

	private static byte[] xml(String root) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + root).getBytes(StandardCharsets.UTF_8);
	}

	/** No whitespace between elements: the app's handlers keep the text after the latest start tag. */
	private static String el(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String opt(String name, String value) {
		return value.isEmpty() ? "" : el(name, value);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
