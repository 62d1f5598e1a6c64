package com.evvozo.server;

/*
 * Replaces the app's server (the WeClass HTTP API at WENetConfig.HOST_NAME), which cannot be had.
 * This file is the HTTP side: it listens on the loopback address at port weclass.port (or env
 * WECLASS_PORT, default 9000), decodes the app's requests (form field "data" holding JSON, or
 * multipart/form-data for uploads) and hands them to Api, serves stored files and QR codes, and
 * shows the SMS gateway's last code to tests on the same machine (GET /debug/sms?phone=...).
 */

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class Server {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = Integer.parseInt(setting("weclass.port", "WECLASS_PORT", "9000"));
		String seedFile = setting("weclass.seed", "WECLASS_SEED", null);
		String seed;
		if (seedFile != null) {
			seed = Files.readString(Path.of(seedFile));
		} else {
			try (InputStream in = Server.class.getResourceAsStream("/seed.json")) {
				seed = in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		Api api = new Api(new JSONObject(seed));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", ex -> {
			try {
				handle(api, ex);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ex.close();
			}
		});
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		System.out.println("weclass server on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
	}

	/** A system property, else an environment variable, else the default. */
	static String setting(String property, String env, String def) {
		String v = System.getProperty(property);
		if (v == null || v.isEmpty()) v = System.getenv(env);
		return v == null || v.isEmpty() ? def : v;
	}

	static void handle(Api api, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		if (method.equals("POST")) {
			Api.Handler h = api.route(path);
			if (h == null) {
				sendJson(ex, 404, new JSONObject().put("code", Api.NOT_IMPLEMENT));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			JSONObject data;
			Map<String, byte[]> files = new HashMap<>();
			try {
				if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
					files = multipart(body, boundary(type));
					byte[] d = files.remove("data");
					data = new JSONObject(d == null ? "{}" : new String(d, StandardCharsets.UTF_8));
				} else {
					String d = form(new String(body, StandardCharsets.UTF_8)).get("data");
					data = new JSONObject(d == null ? "{}" : d);
				}
			} catch (JSONException e) {
				sendJson(ex, 200, new JSONObject().put("code", Api.ARGS));
				return;
			}
			sendJson(ex, 200, api.call(h, data, files));
		} else if (method.equals("GET")) {
			if (path.equals("/weclass/tools/qrcode")) {
				qrcode(ex);
			} else if (path.equals("/debug/sms")) {
				sendJson(ex, 200, api.debugSms(form(ex.getRequestURI().getRawQuery()).get("phone")));
			} else {
				byte[] file = api.file(path.substring(1));
				if (file == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					send(ex, 200, sniff(file), file);
				}
			}
		} else {
			ex.sendResponseHeaders(405, -1);
		}
	}

	/**
	 * PNG of a QR code for "data", "size" pixels square (default 400). The app appends its data
	 * without URL encoding and it may hold '?' and '&', so data runs up to the last "&size=".
	 */
	static void qrcode(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String data, size;
		if (q != null && q.startsWith("data=")) {
			int s = q.lastIndexOf("&size=");
			data = decode(s < 0 ? q.substring(5) : q.substring(5, s));
			size = s < 0 ? null : decode(q.substring(s + 6));
		} else {
			Map<String, String> f = form(q);
			data = f.get("data");
			size = f.get("size");
		}
		if (data == null || data.isEmpty()) {
			sendJson(ex, 400, new JSONObject().put("code", Api.ARGS));
			return;
		}
		int px = 400;
		try {
			if (size != null) px = Math.max(21, Math.min(2000, Integer.parseInt(size.trim())));
		} catch (NumberFormatException e) {
			sendJson(ex, 400, new JSONObject().put("code", Api.ARGS));
			return;
		}
		BitMatrix m;
		try {
			m = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, px, px,
					Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 1));
		} catch (Exception e) {
			sendJson(ex, 400, new JSONObject().put("code", Api.ARGS));
			return;
		}
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	static void sendJson(HttpExchange ex, int status, JSONObject o) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	static String sniff(byte[] b) {
		if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
		if (b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) return "image/jpeg";
		if (b.length > 11 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') return "image/webp";
		return "application/octet-stream";
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Fields of an x-www-form-urlencoded text (a body or a query); null gives none. */
	static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<>();
		if (text == null) return m;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return m;
	}

	static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary=")) {
				String b = p.substring(9);
				return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
			}
		}
		throw new JSONException("no multipart boundary");
	}

	/** Parts of a multipart/form-data body by their form name, as raw bytes. */
	static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2 >= headEnd + 4 ? next - 2 : next; // drop the CRLF before the delimiter
			String name = null;
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					int i = line.indexOf("name=\"");
					while (i > 0 && Character.isLetter(line.charAt(i - 1))) i = line.indexOf("name=\"", i + 1); // skip filename=
					if (i >= 0) name = line.substring(i + 6, line.indexOf('"', i + 6));
				}
			}
			if (name != null) parts.put(name, java.util.Arrays.copyOfRange(body, headEnd + 4, end));
			pos = next;
		}
		return parts;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
