package com.game.host;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the WB ID profile server (JSON over HTTPS), which is not rebuilt here: a server on
 * loopback holding profiles in memory. Its certificate is the key store that the build makes and
 * the test JVM trusts (javax.net.ssl.trustStore). A create or update must carry an
 * x-hydra-metadata header that decodes, with the platform's Blowfish key, to the body's WB ID.
 */
public class ProfileServer {

	public static class Profile {
		public String guid = UUID.randomUUID().toString();
		public String wbId;
		public JSONObject members = new JSONObject();
	}

	public static class Request {
		public String path;
		public String body;
		/** the wb_id that the x-hydra-metadata header decodes to, or null */
		public String metadataWbId;
	}

	/** profiles by guid */
	public final Map<String, Profile> profiles = new ConcurrentHashMap<String, Profile>();
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final String blowfishKey;
	private final HttpsServer server;

	public ProfileServer(String blowfishKey) throws Exception {
		this.blowfishKey = blowfishKey;
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this::handle);
		server.start();
	}

	/** ends with a slash, as the Agora classes append the platform to it */
	public String url() {
		return "https://localhost:" + server.getAddress().getPort() + "/";
	}

	public Profile profileOf(String wbId) {
		for (Profile p : profiles.values()) {
			if (p.wbId.equals(wbId)) {
				return p;
			}
		}
		return null;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.path = exchange.getRequestURI().getPath();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		request.body = body.toString("UTF-8");
		request.metadataWbId = decode(exchange.getRequestHeaders().getFirst("x-hydra-metadata"));
		requests.add(request);
		int status = 200;
		String answer;
		try {
			answer = answer(request);
		} catch (Exception e) {
			status = 400;
			answer = new JSONArray().put(String.valueOf(e)).toString();
		}
		if (answer == null) {
			status = 404;
			answer = "[]";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The answer's JSON text, or null for an unknown WB ID or profile. */
	private String answer(Request request) throws Exception {
		JSONArray body = new JSONArray(request.body);
		String operation = request.path.substring(request.path.lastIndexOf('/') + 1);
		switch (operation) {
		case "get_by_wb_id": {
			Profile p = profileOf(body.getString(0));
			return p == null ? null : new JSONArray().put(new JSONObject().put("guid", p.guid)).toString();
		}
		case "create": {
			String wbId = body.getJSONObject(0).getString("wb_id");
			checkMetadata(request, wbId);
			Profile p = profileOf(wbId);
			if (p == null) {
				p = new Profile();
				p.wbId = wbId;
				profiles.put(p.guid, p);
			}
			return new JSONArray().put(p.guid).toString();
		}
		case "update": {
			Profile p = profiles.get(body.getString(0));
			JSONObject update = body.getJSONObject(1);
			if (p == null || !p.wbId.equals(update.getString("wb_id"))) {
				return null;
			}
			checkMetadata(request, p.wbId);
			for (java.util.Iterator<String> it = update.keys(); it.hasNext();) {
				String member = it.next();
				if (!member.equals("wb_id")) {
					p.members.put(member, update.getJSONObject(member));
				}
			}
			return "[]";
		}
		case "get": {
			Profile p = profiles.get(body.getString(0));
			if (p == null) {
				return null;
			}
			JSONObject found = new JSONObject();
			JSONArray names = body.optJSONArray(1);
			for (int i = 0; names != null && i < names.length(); i++) {
				found.put(names.getString(i), p.members.opt(names.getString(i)));
			}
			return new JSONArray().put(found).toString();
		}
		default:
			throw new IllegalArgumentException("unknown request " + request.path);
		}
	}

	private void checkMetadata(Request request, String wbId) {
		if (!wbId.equals(request.metadataWbId)) {
			throw new SecurityException("x-hydra-metadata does not match " + wbId);
		}
	}

	private String decode(String header) {
		if (header == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(blowfishKey.getBytes("UTF-8"), "Blowfish"));
			return new JSONObject(new String(cipher.doFinal(Base64.decode(header, Base64.NO_WRAP)), "UTF-8")).getString("wb_id");
		} catch (Exception e) {
			return null;
		}
	}
}
