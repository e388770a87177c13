/*
 * Stand-in for Twitter's server (OAuth 1.0a sign-in and statuses/update_with_media.json, as twitter4j 3.0.6
 * calls them) on 127.0.0.1. Tests point twitter4j at it through the twitter4j.* system properties that main prints.
 * The authorize page signs the user in at once: a 302 to the request token's callback with oauth_verifier.
 */
package twitterserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
	public static final String SCREEN_NAME = "sense_player";
	public static final long USER_ID = 1234567L;
	
	private HttpServer server;
	private Map<String, String> callbacks = new ConcurrentHashMap<>();
	private Map<String, String> verifiers = new ConcurrentHashMap<>();
	private Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	private volatile String lastStatus;
	private volatile int lastMediaSize = -1;
	private long nextId = 1000;
	
	public static TwitterServer start(int port) throws IOException {
		TwitterServer s = new TwitterServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}
	
	public static void main(String[] args) throws IOException {
		TwitterServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		String base = "http://127.0.0.1:" + s.getPort();
		System.out.println("-Dtwitter4j.restBaseURL=" + base + "/1.1/ -Dtwitter4j.oauth.requestTokenURL=" + base
			+ "/oauth/request_token -Dtwitter4j.oauth.authorizationURL=" + base
			+ "/oauth/authorize -Dtwitter4j.oauth.accessTokenURL=" + base + "/oauth/access_token");
	}
	
	public int getPort() {
		return server.getAddress().getPort();
	}
	
	public void stop() {
		server.stop(0);
	}
	
	/** Status text of the last accepted upload (null before any). */
	public String getLastStatus() {
		return lastStatus;
	}
	
	/** Byte size of the last uploaded media[] part (-1 before any). */
	public int getLastMediaSize() {
		return lastMediaSize;
	}
	
	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			// OAuth parameters: the Authorization header's, then a form body's (twitter4j sends oauth_callback and
			// oauth_verifier there), then the query's
			Map<String, String> oauth = oauthParams(ex.getRequestHeaders().getFirst("Authorization"));
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				addParams(new String(body, StandardCharsets.UTF_8), oauth);
			}
			addParams(ex.getRequestURI().getRawQuery(), oauth);
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			// The consumer key and oauth_signature are never checked, so any request that carries
			// an oauth_callback gets a token, whereas Twitter rejects requests whose HMAC-SHA1
			// signature does not verify.
			if (path.equals("/oauth/request_token") && method.equals("POST") && oauth.containsKey("oauth_callback")) {
				String token = newToken();
				callbacks.put(token, oauth.get("oauth_callback"));
				reply(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newToken()
					+ "&oauth_callback_confirmed=true");
			} else if (path.equals("/oauth/authorize") && method.equals("GET")) {
				String token = oauth.get("oauth_token");
				String callback = token == null ? null : callbacks.get(token);
				if (callback == null) {
					reply(ex, 401, "text/plain", "unknown oauth_token");
					return;
				}
				String verifier = newToken();
				verifiers.put(token, verifier);
				ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + token + "&oauth_verifier=" + verifier);
				reply(ex, 302, "text/plain", "");
			} else if (path.equals("/oauth/access_token") && method.equals("POST")) {
				String token = oauth.get("oauth_token");
				String verifier = token == null ? null : verifiers.get(token);
				if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
					reply(ex, 401, "text/plain", "invalid oauth_token or oauth_verifier");
					return;
				}
				callbacks.remove(token);
				verifiers.remove(token);
				String access = USER_ID + "-" + newToken();
				accessTokens.add(access);
				reply(ex, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + newToken()
					+ "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
			} else if (path.equals("/1.1/statuses/update_with_media.json") && method.equals("POST")) {
				String token = oauth.get("oauth_token");
				// Only the presence of a known access token is tested; the request's signature and
				// token secret are ignored, unlike Twitter, which verifies them.
				if (token == null || !accessTokens.contains(token)) {
					reply(ex, 401, "application/json", "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}");
					return;
				}
				Map<String, String> parts = multipart(type, body);
				String status = parts.get("status");
				String media = parts.get("media[]");
				// Neither the status length nor the media's format or byte size is checked, where
				// Twitter rejects over-long statuses and images it cannot accept.
				if (status == null || media == null) {
					reply(ex, 400, "application/json", "{\"errors\":[{\"message\":\"Missing or invalid url parameter\",\"code\":195}]}");
					return;
				}
				status = new String(status.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				lastMediaSize = media.length();
				lastStatus = status;
				SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
				String now = f.format(new Date());
				// The reply carries only id, text, created_at and user, far fewer fields than a
				// real Twitter status, and ids simply count up from 1000.
				reply(ex, 200, "application/json", "{\"id\":" + (nextId++) + ",\"text\":\"" + json(status)
					+ "\",\"created_at\":\"" + now + "\",\"user\":{\"id\":" + USER_ID + ",\"name\":\"" + SCREEN_NAME
					+ "\",\"screen_name\":\"" + SCREEN_NAME + "\",\"created_at\":\"" + now + "\"}}");
			} else {
				reply(ex, 404, "text/plain", "not found");
			}
		} finally {
			ex.close();
		}
	}
	
	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	/** The key="value" pairs of an "OAuth ..." Authorization header, decoded. */
	private static Map<String, String> oauthParams(String header) {
		Map<String, String> m = new HashMap<>();
		if (header != null) {
			Matcher mt = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (mt.find()) {
				m.put(mt.group(1), URLDecoder.decode(mt.group(2), StandardCharsets.UTF_8));
			}
		}
		return m;
	}
	
	private static void addParams(String query, Map<String, String> m) {
		if (query != null) {
			for (String p : query.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0) {
					m.putIfAbsent(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
	}
	
	/** multipart/form-data parts by name; values are the raw bytes as ISO-8859-1 strings. */
	private static Map<String, String> multipart(String contentType, byte[] body) {
		Map<String, String> parts = new HashMap<>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = "--" + contentType.substring(b + 9).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (h < 0 || !n.find() || n.start() > h || !part.endsWith("\r\n")) {
				continue;
			}
			parts.put(n.group(1), part.substring(h + 4, part.length() - 2));
		}
		return parts;
	}
	
	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
