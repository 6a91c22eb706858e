// Stand-in for the app's backend hosts (every name in stubs/hosts points at this machine): a JDK HttpServer on port 80
// and an HttpsServer on 443 (certificate made by stubs/server/start) answer <host>/app_user.php (form or multipart posts
// carrying act and the AES sign of ParameterTools/MCrypt), the act=html5 page, /txt.php?n=..., the pictures and voice
// clips served back by path on any host, and /sms.php?mobile=... (the stand-in SMS gateway: the last text it sent to
// that mobile, for tests that put it into the phone's inbox). The acts and the state are in Acts.java.
import com.sun.net.httpserver.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {
	// The key and iv of the app's security.MCrypt: the sign is a protocol encoding that the server shares.
	static final String KEY = "rensavelvip-k16b", IV = "rensavelvip-iv16";

	/** args: seed file, key store (PKCS12, password changeit). */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Acts acts = new Acts(Paths.get(args[0]));
		HttpHandler h = ex -> {
			try {
				handle(acts, ex);
			} catch (Throwable t) {
				t.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(UTF_8));
			}
		};
		char[] pw = "changeit".toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(args[1]), pw), pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 64);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { HttpServer.create(new InetSocketAddress(80), 64), https }) {
			s.createContext("/", h);
			s.setExecutor(Executors.newFixedThreadPool(8));
			s.start();
		}
		System.out.println("stub server listening on 80 and 443");
	}

	static void handle(Acts acts, HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> q = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		form(query == null ? "" : query.replace("+", "%2B"), q); // the html5 page's sign comes unescaped in the URL
		if (type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), q, files);
		else form(new String(body, ISO_8859_1), q);
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + q.getOrDefault("act", ""));
		if (path.endsWith("/app_user.php") && "html5".equals(q.get("act"))) send(ex, 200, "text/html; charset=utf-8", acts.html5(q).getBytes(UTF_8));
		else if (path.endsWith("/app_user.php")) send(ex, 200, "application/json; charset=utf-8", acts.call(q, files.get("file")).getBytes(UTF_8));
		else if (path.endsWith("/txt.php")) send(ex, 200, "text/html; charset=utf-8", acts.txt(q.get("n")).getBytes(UTF_8));
		else if (path.endsWith("/sms.php")) {
			String text = acts.sms(q.getOrDefault("mobile", ""));
			send(ex, text == null ? 404 : 200, "text/plain; charset=utf-8", text == null ? new byte[0] : text.getBytes(UTF_8));
		} else {
			byte[] f = acts.file(path);
			if (f == null && path.startsWith("/img/")) f = png(path);
			send(ex, f == null ? 404 : 200, "application/octet-stream", f == null ? new byte[0] : f);
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	static void form(String s, Map<String, String> q) {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(Acts.dec(kv.substring(0, i)), Acts.dec(kv.substring(i + 1)));
		}
	}

	/** Text parts go into q, file parts into files (by part name). */
	static void multipart(byte[] body, String boundary, Map<String, String> q, Map<String, byte[]> files) {
		byte[] d = ("\r\n--" + boundary).getBytes(ISO_8859_1), b = new byte[body.length + 2], eoh = "\r\n\r\n".getBytes(ISO_8859_1);
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		for (int i = find(b, d, 0); i >= 0;) {
			int s = i + d.length, he = find(b, eoh, s), n = he < 0 ? -1 : find(b, d, he + 4);
			if (n < 0) break;
			String head = new String(b, s, he - s, UTF_8), name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			byte[] v = Arrays.copyOfRange(b, he + 4, n);
			if (head.contains("filename=")) files.put(name, v);
			else q.put(name, new String(v, UTF_8));
			i = n;
		}
	}

	static int find(byte[] b, byte[] p, int from) {
		outer: for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Reverses ParameterTools.getSign: Base64 of the hex of AES/CBC/NoPadding("k=v&...&tmp=000000000000" + spaces); null if it does not decode. */
	static Map<String, String> unsign(String sign) {
		if (sign == null) return new HashMap<>();
		try {
			byte[] enc = HexFormat.of().parseHex(new String(Base64.getDecoder().decode(sign.replaceAll("\\s", "")), ISO_8859_1));
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(ISO_8859_1), "AES"), new IvParameterSpec(IV.getBytes(ISO_8859_1)));
			Map<String, String> m = new HashMap<>();
			for (String kv : new String(c.doFinal(enc), UTF_8).stripTrailing().split("&")) {
				int i = kv.indexOf('=');
				if (i > 0 && !kv.startsWith("tmp=")) m.put(kv.substring(0, i), kv.substring(i + 1));
			}
			return m;
		} catch (Exception e) {
			System.out.println("sign does not decode: " + e);
			return null;
		}
	}

	/** A plain one-colour picture for the seeded logos, photos and avatars (/img/...). */
	static byte[] png(String path) throws IOException {
		BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(0x404040 | (path.hashCode() & 0xbfbfbf)));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}
}
