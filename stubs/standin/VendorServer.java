/*
 * Stand-in for the vendor's servers, which can't be had here: the ad-flags service
 * (channel.example), the update service, the registration service and the book files of
 * www.vendor.example, and the pay channel server (pay.vendor.example). stubs/hosts points those
 * names at 127.0.0.1, where this server listens on port 80. The app's URLs stay as written.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public final class VendorServer {
	private static HttpServer server;
	private static final Set<String> paidDevices = ConcurrentHashMap.newKeySet();
	private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
	private static final Set<String> users = ConcurrentHashMap.newKeySet();
	private static final Map<String, JSONObject> versions = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private static final AtomicLong orders = new AtomicLong(System.currentTimeMillis());

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", VendorServer::handle);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The pay channel server learns that this device has paid. */
	public static void markDevicePaid(String deviceId) {
		paidDevices.add(deviceId);
	}

	/** The pay channel server learns that this order is paid. */
	public static void markOrderPaid(String orderId) {
		paidOrders.add(orderId);
	}

	/** The update service holds a new version of an app. */
	public static void publishVersion(String packageName, int versionCode, String versionName,
			String downloadUrl) throws JSONException {
		versions.put(packageName, new JSONObject().put("versionCode", versionCode)
				.put("versionName", versionName).put("downloadUrl", downloadUrl));
	}

	/** The file host serves a file at this path. */
	public static void publishFile(String path, byte[] body) {
		files.put(path, body);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		byte[] answer = null;
		try {
			String text = null;
			switch (exchange.getRequestURI().getPath()) {
			case "/app/queryDistrFlag.action":
				text = "{\"adBookFlag\":\"0\",\"baiduFlag\":\"0\"}";
				break;
			case "/ace/appVersion.action":
				JSONObject newest = versions.get(String.valueOf(form(body).get("packageName")));
				status = newest == null ? 404 : 200;
				text = newest == null ? "" : newest.toString();
				break;
			case "/ace/appResult.action":
				text = orderStatus(paidDevices.contains(new JSONObject(body).optString("deviceId")));
				break;
			case "/ace/order.action":
				String appId = new JSONObject(body).getString("appId");
				text = new JSONObject().put("orderId", appId + orders.incrementAndGet()).toString();
				break;
			case "/ace/result.action":
				text = orderStatus(paidOrders.contains(new JSONObject(body).optString("orderId")));
				break;
			case "/ace/singleEbkUserRegister.action":
				String userName = form(body).get("userName");
				status = userName != null && users.add(userName) ? 200 : 409;
				text = new JSONObject().put("userName", userName).put("registered", status == 200).toString();
				break;
			default:
				answer = files.get(exchange.getRequestURI().getPath());
				status = answer == null ? 404 : 200;
			}
			if (text != null) {
				answer = text.getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			status = 400;
		}
		if (answer == null) {
			answer = new byte[0];
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static String orderStatus(boolean paid) throws JSONException {
		// "0" paid, "2" not paid, as the pay channel server answers
		return new JSONObject().put("orderStatus", paid ? "0" : "2").toString();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}
}
