/*
 * Stand-in for the vendor's catalogue web API (api.catalog.example and the other host names
 * the app uses), which can't be had here. A small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the requests the app makes from its own data file
 * (catalog.tsv: categories, facets, products) and serves the image and PDF files in files/.
 * Every answer is computed from that data: category trees, facet filters, paging with
 * next_uri, facet value counts, product resources, gzip when asked, and 304 when the client's
 * If-None-Match request header holds the current ETag.
 *
 * Run alone:  java stubs/catalog/server/CatalogServer.java [data folder] [port]
 * (defaults: stubs/catalog and 80; the app's host names reach it through stubs/hosts).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class CatalogServer {
	/** A category: id, label, comment and parent id ("" for the root). */
	record Category(String id, String label, String comment, String parent) {}

	/** A labelled product field. */
	record Field(String id, String label, String value) {}

	record Product(String id, String category, String name, String image, String description, List<Field> fields) {}

	private final File mDir;
	private final List<Category> mCategories = new ArrayList<>();
	private final Map<String, String> mFacets = new LinkedHashMap<>(); // field id -> facet name
	private final List<Product> mProducts = new ArrayList<>();
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
	private volatile boolean mMaintenance;
	private HttpServer mServer;

	public CatalogServer(File dir) throws IOException {
		mDir = dir;
		for (String line : Files.readAllLines(new File(dir, "catalog.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] c = line.split("\t", -1);
			switch (c[0]) {
			case "category":
				mCategories.add(new Category(c[1], c[2], c[3], c[4]));
				break;
			case "facet":
				mFacets.put(c[1], c[2]);
				break;
			case "product":
				List<Field> fields = new ArrayList<>();
				for (int i = 6; i < c.length; i++) {
					String[] f = c[i].split("=", 3);
					fields.add(new Field(f[0], f[1], f[2]));
				}
				mProducts.add(new Product(c[1], c[2], c[3], c[4], c[5], fields));
				break;
			default:
				throw new IOException("Unknown line in catalog.tsv: " + line);
			}
		}
	}

	/** Starts serving on 127.0.0.1:port. */
	public CatalogServer start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** While on, every API answer is the HTML page a site shows while it is down for maintenance. */
	public void setMaintenance(boolean on) {
		mMaintenance = on;
	}

	/** The paths with queries asked for so far, in order. */
	public List<String> requests() {
		synchronized (mRequests) {
			return new ArrayList<>(mRequests);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		mRequests.add(query == null ? path : path + "?" + query);
		byte[] body;
		String type = "application/json";
		if (path.startsWith("/f/")) {
			File file = new File(new File(mDir, "files"), path.substring(path.lastIndexOf('/') + 1));
			if (!file.isFile()) {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			body = Files.readAllBytes(file.toPath());
			type = file.getName().endsWith(".pdf") ? "application/pdf" : "image/png";
		} else {
			String json;
			Product resource = path.startsWith("/resources/") ? product(path.substring(11)) : null;
			if (path.matches("/companies/[^/]+/public_categories/?")) {
				json = categories();
			} else if (path.equals("/facet/browse")) {
				json = browse(params(query));
			} else if (resource != null) {
				json = productJson(resource, true);
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (mMaintenance) {
				json = "<html><body>Down for maintenance</body></html>";
				type = "text/html";
			}
			body = json.getBytes(StandardCharsets.UTF_8);
		}
		String etag = etag(body);
		ex.getResponseHeaders().set("ETag", etag);
		if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
			ex.sendResponseHeaders(304, -1);
			ex.close();
			return;
		}
		String encoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (encoding != null && encoding.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write(body);
			}
			body = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		send(ex, 200, type, body);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String categories() {
		StringBuilder sb = new StringBuilder("[");
		for (Category c : mCategories) {
			sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(q(c.id())).append(",\"label\":").append(q(c.label()))
					.append(",\"comment\":").append(q(c.comment()));
			if (!c.parent().isEmpty()) {
				sb.append(",\"parent\":").append(q(c.parent()));
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	/** /facet/browse: the facetId/valueId pairs all filter; Category takes a category and those below it. */
	private String browse(List<String[]> params) {
		List<String[]> filters = new ArrayList<>();
		String include = "";
		int limit = 20;
		int offset = 0;
		StringBuilder next = new StringBuilder("/facet/browse?");
		for (int i = 0; i < params.size(); i++) {
			String[] p = params.get(i);
			if (p[0].equals("facetId") && i + 1 < params.size() && params.get(i + 1)[0].equals("valueId")) {
				filters.add(new String[] { p[1], params.get(i + 1)[1] });
			} else if (p[0].equals("include_in_reply")) {
				include = p[1];
			} else if (p[0].equals("limit")) {
				limit = Integer.parseInt(p[1]);
			} else if (p[0].equals("offset")) {
				offset = Integer.parseInt(p[1]);
				continue;
			}
			next.append(next.charAt(next.length() - 1) == '?' ? "" : "&").append(p[2]);
		}
		List<Product> found = new ArrayList<>();
		for (Product p : mProducts) {
			boolean match = true;
			for (String[] f : filters) {
				match &= f[0].equals("Category") ? isIn(p.category(), f[1]) : f[1].equals(valueId(p, f[0]));
			}
			if (match) {
				found.add(p);
			}
		}
		StringBuilder sb = new StringBuilder("{\"nresults\":").append(found.size());
		if (offset + limit < found.size()) {
			sb.append(",\"next_uri\":").append(q(next + "&offset=" + (offset + limit)));
		}
		if (include.contains("facets")) {
			sb.append(",\"facets\":[");
			String sep = "";
			for (Map.Entry<String, String> facet : mFacets.entrySet()) {
				Map<String, Integer> counts = new LinkedHashMap<>();
				Map<String, String> labels = new LinkedHashMap<>();
				for (Product p : found) {
					String id = valueId(p, facet.getKey());
					if (id != null) {
						counts.merge(id, 1, Integer::sum);
						labels.put(id, field(p, facet.getKey()).value());
					}
				}
				if (counts.isEmpty()) {
					continue;
				}
				sb.append(sep).append("{\"id\":").append(q(facet.getKey())).append(",\"name\":").append(q(facet.getValue())).append(",\"values\":[");
				sep = ",";
				String vsep = "";
				for (Map.Entry<String, Integer> v : counts.entrySet()) {
					sb.append(vsep).append("{\"id\":").append(q(v.getKey())).append(",\"label\":").append(q(labels.get(v.getKey())))
							.append(",\"precue\":").append(q(" (" + v.getValue() + ")")).append('}');
					vsep = ",";
				}
				sb.append("]}");
			}
			sb.append(']');
		}
		sb.append(",\"results\":[");
		if (include.contains("products")) {
			for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
				sb.append(i > offset ? "," : "").append(productJson(found.get(i), false));
			}
		}
		return sb.append("]}").toString();
	}

	private boolean isIn(String categoryId, String ancestorId) {
		for (String id = categoryId; !id.isEmpty();) {
			if (id.equals(ancestorId)) {
				return true;
			}
			String parent = "";
			for (Category c : mCategories) {
				if (c.id().equals(id)) {
					parent = c.parent();
				}
			}
			id = parent;
		}
		return false;
	}

	private Product product(String id) {
		for (Product p : mProducts) {
			if (p.id().equals(id)) {
				return p;
			}
		}
		return null;
	}

	private static Field field(Product p, String fieldId) {
		for (Field f : p.fields()) {
			if (f.id().equals(fieldId)) {
				return f;
			}
		}
		return null;
	}

	/** A facet value's id: the value with only its letters and digits. */
	private static String valueId(Product p, String fieldId) {
		Field f = field(p, fieldId);
		return f == null ? null : f.value().replaceAll("[^A-Za-z0-9]", "");
	}

	/** A product as the API gives it; a resource also has its labelled field_dicts. */
	private static String productJson(Product p, boolean resource) {
		StringBuilder sb = new StringBuilder("{\"id\":").append(q(p.id())).append(",\"product_name\":").append(q(p.name()))
				.append(",\"thumbnail_uri\":").append(p.image().equals("-") ? "null" : q("/f/vendor/p.64/" + p.image()));
		if (resource) {
			sb.append(",\"field_dicts\":[");
			for (int i = 0; i < p.fields().size(); i++) {
				Field f = p.fields().get(i);
				sb.append(i > 0 ? "," : "").append("{\"id\":").append(q(f.id())).append(",\"label\":").append(q(f.label()))
						.append(",\"value\":").append(q(f.value())).append('}');
			}
			sb.append(']');
		}
		sb.append(",\"fields\":{\"aicoproducts_description\":").append(q(p.description()));
		for (Field f : p.fields()) {
			sb.append(',').append(q(f.id())).append(':').append(q(f.value()));
		}
		return sb.append("}}").toString();
	}

	/** The query's parameters in order: name, decoded value, and the raw pair. */
	private static List<String[]> params(String query) {
		List<String[]> params = new ArrayList<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.add(new String[] { kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "", pair });
			}
		}
		return params;
	}

	private static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	private static String etag(byte[] body) {
		try {
			StringBuilder sb = new StringBuilder("\"");
			for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
				sb.append(String.format("%02x", b));
			}
			return sb.append('"').toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/catalog");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		new CatalogServer(dir).start(port);
		System.out.println("Catalogue stand-in on 127.0.0.1:" + port + " serving " + dir);
	}
}
