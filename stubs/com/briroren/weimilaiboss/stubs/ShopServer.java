/*
 * Stand-in for the shop's API server, which can't be had here; used by the start and the tests.
 * It is an HTTPS server on 127.0.0.1, with a certificate for shop-api.example made by the JDK's
 * keytool and trusted by the JVM's HTTPS connections, behind a proxy that it makes the JVM's HTTPS
 * proxy: the proxy tunnels every connection to it, so the app's own addresses
 * (HttpAddress.BASEADDR) reach it unchanged; it answers by the request's path.
 * Its state (one shop: store id, balance, withdrawable amount, withdrawal password, orders, bound cards and
 * withdrawals) is read from a seed file such as stubs/shop-seed.txt, and every answer is computed
 * from that state, which the actions change. It also serves stubs/update.xml at /update.xml.
 */
package com.briroren.weimilaiboss.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ShopServer {
	private static final int PAGE_SIZE = 20;
	private static final char[] KEY_PASSWORD = "shop-api".toCharArray();
	private static SSLContext tls;
	private final HttpsServer server;
	private final ServerSocket proxy;
	/** Actions that answer HTTP 500 for now, as a failing server does; see fail. */
	private final Set<String> failing = ConcurrentHashMap.newKeySet();
	private BigDecimal allPay = BigDecimal.ZERO, tixianPay = BigDecimal.ZERO;
	private String store = "", password = "";
	/** orderid|paystatus|paytime|paytype|price */
	private final List<String[]> orders = new ArrayList<>();
	/** id|kahao|katype|truename */
	private final List<String[]> cards = new ArrayList<>();
	/** id|price|status|tixiantime|kahao|katype|truename */
	private final List<String[]> tixians = new ArrayList<>();

	public ShopServer(String seedPath) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String key = line.substring(0, line.indexOf('=')), value = line.substring(line.indexOf('=') + 1);
			switch (key) {
			case "store": store = value; break;
			case "allPay": allPay = new BigDecimal(value); break;
			case "tixianPay": tixianPay = new BigDecimal(value); break;
			case "password": password = value; break;
			case "order": orders.add(value.split("\\|", -1)); break;
			case "card": cards.add(value.split("\\|", -1)); break;
			case "tixian": tixians.add(value.split("\\|", -1)); break;
			default: throw new IOException("unknown seed line: " + line);
			}
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", this::handle);
		server.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accepting = new Thread(this::accept);
		accepting.setDaemon(true);
		accepting.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
	}

	public void stop() {
		server.stop(0);
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** Makes an action (such as "Tixian/actionTixian") answer HTTP 500 while failing is true. */
	public void fail(String action, boolean failing) {
		if (failing) {
			this.failing.add(action);
		} else {
			this.failing.remove(action);
		}
	}

	/**
	 * TLS for both ends: the key and certificate for shop-api.example, made once by keytool, and
	 * trust in that certificate.
	 */
	private static synchronized SSLContext tls() throws IOException {
		if (tls != null) {
			return tls;
		}
		try {
			File file = File.createTempFile("shop-api", ".p12");
			file.delete();
			file.deleteOnExit();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "shop-api", "-keyalg", "EC", "-dname", "CN=shop-api.example",
					"-ext", "SAN=dns:shop-api.example", "-validity", "2", "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", new String(KEY_PASSWORD))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(file.toPath())) {
				keys.load(in, KEY_PASSWORD);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, KEY_PASSWORD);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			tls = context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
		return tls;
	}

	/** The proxy: answers each CONNECT and tunnels the connection to the HTTPS server. */
	private void accept() {
		while (true) {
			Socket client;
			try {
				client = proxy.accept();
			} catch (IOException e) {
				return; // stopped
			}
			Thread tunnel = new Thread(() -> tunnel(client));
			tunnel.setDaemon(true);
			tunnel.start();
		}
	}

	private void tunnel(Socket client) {
		try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			// the CONNECT request's head ends with an empty line
			for (int matched = 0; matched < 4;) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread upstream = new Thread(() -> {
				try {
					in.transferTo(target.getOutputStream());
					target.shutdownOutput();
				} catch (IOException e) {
					// either side closed
				}
			});
			upstream.setDaemon(true);
			upstream.start();
			target.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// either side closed
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		byte[] body;
		if (path.equals("/update.xml")) {
			type = "text/xml; charset=utf-8";
			body = Files.readAllBytes(Paths.get("stubs", "update.xml"));
		} else {
			Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
			params.putAll(decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String action = path.substring(path.indexOf("/Api/") + 5), answer;
			if (failing.contains(action)) {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			try {
				answer = answer(action, params);
			} catch (NumberFormatException e) {
				answer = error("参数格式错误");
			}
			body = answer.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String action, Map<String, String> p) {
		if (!store.equals(p.getOrDefault("storeid", store))) {
			return error("店铺不存在");
		}
		switch (action) {
		case "Order/orderlist": {
			long start = Long.parseLong(p.getOrDefault("starttime", "0"));
			long end = Long.parseLong(p.getOrDefault("endtime", "0"));
			List<String[]> found = orders.stream()
					.filter(o -> (start == 0 || time(o[2]) >= start) && (end == 0 || time(o[2]) <= end))
					.sorted(Comparator.comparingLong((String[] o) -> time(o[2])).reversed())
					.collect(Collectors.toList());
			int from = Math.min(found.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * PAGE_SIZE);
			List<Object> page = new ArrayList<>();
			for (String[] o : found.subList(from, Math.min(found.size(), from + PAGE_SIZE))) {
				page.add(Map.of("orderid", o[0], "paystatus", o[1], "paytime", o[2], "paytype", o[3], "price", o[4]));
			}
			BigDecimal today = BigDecimal.ZERO;
			for (String[] o : orders) {
				if (Instant.ofEpochSecond(time(o[2])).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now())) {
					today = today.add(new BigDecimal(o[4]));
				}
			}
			return ok(Map.of("sumprice", money(today), "orderlist", page));
		}
		case "Order/bangdingmess": {
			List<Object> list = new ArrayList<>();
			for (String[] c : cards) {
				list.add(Map.of("id", c[0], "kahao", c[1], "katype", c[2], "truename", c[3]));
			}
			return ok(list);
		}
		case "Order/bangdingdelete":
			return cards.removeIf(c -> c[0].equals(p.get("id"))) ? ok(Map.of()) : error("银行卡不存在");
		case "Tixian/tixianmess": {
			List<Object> list = new ArrayList<>();
			tixians.stream().sorted(Comparator.comparingLong((String[] t) -> time(t[3])).reversed()).forEach(t -> list.add(
					Map.of("id", t[0], "price", t[1], "status", t[2], "tixiantime", t[3], "storeid", store)));
			return ok(Map.of("allPay", money(allPay), "tixianPay", money(tixianPay), "txlist", list));
		}
		case "Tixian/checktixianpwd":
			return password.isEmpty() ? error("未设置提现密码") : ok(Map.of());
		case "Tixian/checkpassword":
			return !password.isEmpty() && password.equals(p.get("password")) ? ok(Map.of()) : error("提现密码错误");
		case "Tixian/actionTixian": {
			String kahao = p.getOrDefault("kahao", ""), truename = p.getOrDefault("truename", "");
			BigDecimal price = new BigDecimal(p.getOrDefault("price", "0"));
			if (kahao.isEmpty() || truename.isEmpty()) {
				return error("请填写银行卡号和姓名");
			}
			if (price.compareTo(allPay) > 0 || price.compareTo(tixianPay) > 0) {
				return error("提现金额超出可提现金额");
			}
			allPay = allPay.subtract(price);
			tixianPay = tixianPay.subtract(price);
			int id = tixians.stream().mapToInt(t -> Integer.parseInt(t[0])).max().orElse(0) + 1;
			tixians.add(new String[] { String.valueOf(id), money(price), "1", String.valueOf(System.currentTimeMillis() / 1000),
					kahao, p.getOrDefault("katype", ""), truename });
			return ok(Map.of());
		}
		case "Tixian/tixianinfo":
			for (String[] t : tixians) {
				if (t[0].equals(p.get("id"))) {
					return ok(Map.of("price", t[1], "status", t[2], "tixiantime", t[3], "kahao", t[4], "katype", t[5], "truename", t[6]));
				}
			}
			return error("提现记录不存在");
		default:
			return error("未知接口：" + action);
		}
	}

	private static long time(String seconds) {
		return Long.parseLong(seconds);
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static Map<String, String> decode(String form) {
		Map<String, String> params = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String ok(Object data) {
		return json(Map.of("mess", "ok", "data", data));
	}

	/** Errors carry an empty data object too: some screens read data before mess. */
	private static String error(String mess) {
		return json(Map.of("mess", mess, "data", Map.of()));
	}

	private static String json(Object value) {
		if (value instanceof Map) {
			return ((Map<?, ?>) value).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
					.collect(Collectors.joining(",", "{", "}"));
		}
		if (value instanceof List) {
			return ((List<?>) value).stream().map(ShopServer::json).collect(Collectors.joining(",", "[", "]"));
		}
		return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
