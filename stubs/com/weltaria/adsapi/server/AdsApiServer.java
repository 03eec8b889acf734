package com.weltaria.adsapi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad API server (not the real service): a small HTTP server on 127.0.0.1.
 * api.do answers with ads computed from the request's parameters; /img/WxH/name.png serves a plain
 * picture of that size; /track/... counts the tracking hits; anything else is 404.
 */
public class AdsApiServer {

	private static final List<String> AD_TYPES = Arrays.asList("img", "img_txt", "txt", "html");
	private static final Pattern IMAGE = Pattern.compile("/img/(\\d{1,4})x(\\d{1,4})/[\\w.]+\\.png");
	/** How long a served ad may be kept in the local cache (ms). */
	public static final long TIME_RANGE = 10 * 60 * 1000;

	private final HttpServer server;
	private final String base;
	private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();

	/** Starts on a free port of 127.0.0.1. */
	public AdsApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String getBase() {
		return base;
	}

	/** The address DBTRequestUtil.APIURL is pointed at. */
	public String getApiUrl() {
		return base + "/AdsApiServer/api.do";
	}

	/** Hits on the tracking or api path that starts with prefix, e.g. "/track/Track_Click". */
	public int hits(String prefix) {
		int n = 0;
		for (Map.Entry<String, AtomicInteger> e : hits.entrySet()) {
			if (e.getKey().startsWith(prefix)) {
				n += e.getValue().get();
			}
		}
		return n;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher image = IMAGE.matcher(path);
		try {
			if (path.equals("/AdsApiServer/api.do")) {
				count(path);
				String json = api(query(exchange.getRequestURI().getRawQuery())).toString();
				reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			} else if (image.matches()) {
				reply(exchange, 200, "image/png", png(Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2)), path));
			} else if (path.startsWith("/track/")) {
				count(path);
				reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void count(String path) {
		hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private JSONObject api(Map<String, String> p) throws JSONException {
		String pid = p.getOrDefault("pid", "");
		String adtype = p.get("adtype");
		if (pid.isEmpty()) {
			return new JSONObject().put("status", "error").put("msg", "pid is empty");
		}
		if (!AD_TYPES.contains(adtype)) {
			return new JSONObject().put("status", "error").put("msg", "unknown adtype: " + adtype);
		}
		String type = p.get("rqtype");
		int count = Math.max(1, toInt(p.get("rqcount"), 1));
		JSONArray ads = new JSONArray();
		for (int i = 0; i < count; i++) {
			String tag = "?pid=" + pid + "&n=" + i;
			JSONArray tracking = new JSONArray();
			for (String tkt : new String[] { "Track_Show", "Track_Click", "Track_Colse" }) {
				tracking.put(new JSONObject().put("tkt", tkt).put("trackTime", "0")
						.put("tku", new JSONArray().put(base + "/track/" + tkt + tag)));
			}
			String atu = base + "/landing/" + pid + "/" + i;
			String title = "Ad " + (i + 1) + " of " + count + " for " + pid;
			JSONObject ad = new JSONObject().put("adtype", adtype).put("title", title)
					.put("text", type + " ad at " + p.getOrDefault("lid", "")).put("bgcolor", "#FFF8E1")
					.put("url", base + "/img/" + toInt(p.get("w"), 600) + "x" + toInt(p.get("h"), 100) + "/pic" + i + ".png")
					.put("Iconurl", base + "/img/100x100/icon" + i + ".png").put("LogoUrl", base + "/img/40x20/logo.png")
					.put("w", p.get("w")).put("h", p.get("h")).put("isCst", true)
					.put("dbug", Boolean.parseBoolean(p.get("debug"))).put("tracking", tracking)
					.put("action", new JSONObject().put("att", "web").put("atu", atu));
			if ("html".equals(adtype)) {
				ad.put("h5data", "<html><body><a href=\"" + atu + "\">" + title + "</a></body></html>");
			}
			ads.put(ad);
		}
		return new JSONObject().put("status", "success").put("msg", "").put("type", type).put("count", count)
				.put("adid", toInt(p.get("AdapterID"), 0)).put("adsReleaseTiem", System.currentTimeMillis())
				.put("adsTimeRange", TIME_RANGE).put("adsinfo", ads);
	}

	/** A plain picture of that size, its colour taken from its name. */
	private static byte[] png(int w, int h, String name) throws IOException {
		BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
