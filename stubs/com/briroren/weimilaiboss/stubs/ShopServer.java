/*
 * Stand-in for the shop's API server, which can't be had here; used by the start and the tests.
 * It listens on 127.0.0.1 on a free port and becomes the JVM's HTTP proxy, so the app's own
 * addresses (HttpAddress.BASEADDR) reach it unchanged; it answers by the request's path.
 * Its state (one shop: balance, withdrawable amount, withdrawal password, orders, bound cards and
 * withdrawals) is read from a seed file such as stubs/shop-seed.txt, and every answer is computed
 * from that state, which the actions change. It also serves stubs/update.xml at /update.xml.
 */
package com.briroren.weimilaiboss.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ShopServer {
	private static final int PAGE_SIZE = 20;
	private final HttpServer server;
	private BigDecimal allPay = BigDecimal.ZERO, tixianPay = BigDecimal.ZERO;
	private String password = "";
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
			case "allPay": allPay = new BigDecimal(value); break;
			case "tixianPay": tixianPay = new BigDecimal(value); break;
			case "password": password = value; break;
			case "order": orders.add(value.split("\\|", -1)); break;
			case "card": cards.add(value.split("\\|", -1)); break;
			case "tixian": tixians.add(value.split("\\|", -1)); break;
			default: throw new IOException("unknown seed line: " + line);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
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
			String answer;
			try {
				answer = answer(path.substring(path.indexOf("/Api/") + 5), params);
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
					Map.of("id", t[0], "price", t[1], "status", t[2], "tixiantime", t[3], "storeid", p.getOrDefault("storeid", ""))));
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
