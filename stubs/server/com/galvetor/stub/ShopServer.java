// Stands in for the shop server at http://shop.example/ (API under /index.php, pictures beside it); reached through the HTTP proxy settings.
package com.galvetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** In memory: users, verify codes, addresses, works (goods with pictures), orders, and a seed catalogue. */
public class ShopServer {
	/** Page size of the works and orders lists; pages count from 1. */
	public static final int PAGE_SIZE = 5;
	/** Region tree: id, parent id, name; "1" is the root. A city may have no districts (东莞市). */
	static final String[][] REGIONS = { { "2", "1", "广东省" }, { "3", "2", "深圳市" }, { "4", "3", "南山区" },
			{ "5", "3", "福田区" }, { "6", "2", "广州市" }, { "7", "6", "天河区" }, { "8", "1", "北京市" },
			{ "9", "8", "北京市" }, { "10", "9", "朝阳区" }, { "11", "9", "海淀区" }, { "12", "2", "东莞市" } };

	private final HttpServer server;
	private final Random random = new Random();
	private int seq = 100;
	private final List<Map<String, Object>> products = new ArrayList<>(), styles = new ArrayList<>(),
			carousel = new ArrayList<>(), users = new ArrayList<>(), addresses = new ArrayList<>(),
			goods = new ArrayList<>(), orders = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Set<String> seedPics = new HashSet<>();

	public ShopServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		String[][] seed = { { "1", "台历", "68.00" }, { "2", "相册", "98.00" }, { "3", "相框", "48.00" } };
		for (String[] s : seed) {
			products.add(m("id", s[0], "name", s[1], "goods_price", s[2], "time", "1420041600", "path",
					pic("Uploads/type/" + s[0] + ".png"), "url", pic("Uploads/intro/" + s[0] + ".jpg"), "pid", "0"));
			carousel.add(m("id", Integer.valueOf(s[0]), "type", "1", "url", "Uploads/intro/" + s[0] + ".jpg", "path",
					pic("Uploads/ad/" + s[0] + ".jpg"), "sort", s[0]));
			for (String st : new String[] { "经典", "时尚" }) {
				String id = next();
				styles.add(m("id", id, "goods_price", s[2], "time", "1420041600", "name", s[1] + st, "path",
						pic("Uploads/style/" + id + ".jpg"), "url", "", "pid", s[0]));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		s.start();
		System.out.println("ShopServer on 127.0.0.1:" + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!path.startsWith("/index.php/")) {
				byte[] img = image(path.substring(1));
				if (img == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
					ex.sendResponseHeaders(200, img.length);
					ex.getResponseBody().write(img);
				}
				return;
			}
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes(), file = null;
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/"))
				file = multipart(body, ct.substring(ct.indexOf("boundary=") + 9), p);
			else
				form(new String(body, UTF_8), p);
			byte[] out = json(api(path.substring(10), p, file)).getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Computes the reply of one API call from the request and the state. */
	private synchronized Map<String, Object> api(String path, Map<String, String> p, byte[] file) {
		String tel = p.getOrDefault("tel", ""), uid = p.getOrDefault("user_id", "");
		Map<String, Object> u = find(users, "phone", tel), user = find(users, "id", uid);
		switch (path) {
		case "/User/sendCode":
			if (tel.isEmpty())
				return no("手机号不能为空");
			codes.put(tel, String.format("%06d", random.nextInt(1000000)));
			return ok(codes.get(tel));
		case "/User/register":
		case "/User/changePwd":
			boolean reg = path.equals("/User/register");
			if (reg && u != null)
				return no("该手机号已注册");
			if (!reg && u == null)
				return no("该手机号未注册");
			if (!p.getOrDefault("code", "").equals(codes.get(tel)))
				return no("验证码错误");
			if (p.getOrDefault("password", "").isEmpty())
				return no("密码不能为空");
			codes.remove(tel);
			if (reg)
				users.add(u = m("id", next(), "phone", tel));
			u.put("password", p.get("password"));
			return ok(reg ? "注册成功" : "密码修改成功");
		case "/User/login":
			if (u == null)
				return no("该手机号未注册");
			if (!u.get("password").equals(p.get("password")))
				return no("密码错误");
			return ok("登录成功", "user_id", u.get("id"));
		case "/Index/home":
			return ok("", "list", carousel, "type_list", products);
		case "/Goods/styles":
			return ok("", "list", filter(styles, "pid", p.get("img_type")));
		case "/Region/version":
			return ok(Integer.toHexString(Arrays.deepHashCode(REGIONS)));
		case "/Region/list":
			return ok("", "list", regions(p.getOrDefault("region_id", "1"), 0, "1".equals(p.get("all"))));
		}
		if (user == null)
			return no("用户不存在，请重新登录");
		List<Map<String, Object>> mine = filter(goods, "user_id", uid), myAddr = filter(addresses, "user_id", uid),
				myOrders = filter(orders, "user_id", uid);
		Map<String, Object> g = find(mine, "id", p.get("goods_id")), a = find(myAddr, "id", p.get("address_id")),
				o = find(myOrders, "id", p.get("order_id"));
		String now = System.currentTimeMillis() / 1000 + "";
		switch (path) {
		case "/Goods/add":
			Map<String, Object> type = find(products, "id", p.get("img_type"));
			if (type == null)
				return no("商品类型不存在");
			String t = p.getOrDefault("time", "").isEmpty() ? now : p.get("time");
			goods.add(g = m("id", next(), "name", p.get("name"), "end_time", "", "set_time", t, "user_id", uid,
					"goods_price", type.get("goods_price"), "img_type", type.get("id"), "time", t, "imgList", new ArrayList<>()));
			return ok("作品已添加", "goods_id", g.get("id"));
		case "/Goods/upload":
			if (g == null || file == null)
				return no("作品不存在");
			String sort = p.getOrDefault("sort", "0"), id = next(), pic = "Uploads/works/" + g.get("id") + "/" + id + ".jpg";
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> imgs = (List<Map<String, Object>>) g.get("imgList");
			imgs.removeIf(i -> i.get("sort").equals(sort));
			imgs.add(m("id", id, "goods_id", g.get("id"), "sort", sort, "path", pic, "time", now));
			imgs.sort(Comparator.comparing(i -> Integer.valueOf((String) i.get("sort"))));
			files.put(pic, file);
			return ok("上传成功", "path", pic);
		case "/Goods/list":
			return ok("", "list", page(mine, p.get("page")));
		case "/Goods/delete":
			return g != null && goods.remove(g) ? ok("作品已删除") : no("作品不存在");
		case "/Address/list":
			return ok("", "list", myAddr);
		case "/Address/getDefault":
			return ok("", "list", filter(myAddr, "is_default", "1"));
		case "/Address/add":
		case "/Address/edit":
			boolean add = path.equals("/Address/add");
			if (!add && a == null)
				return no("地址不存在");
			String area = areaName(p.get("area_id"));
			if (area == null)
				return no("请选择所在地区");
			Map<String, Object> ad = add ? m("id", next(), "user_id", uid, "time", now, "is_default", myAddr.isEmpty() ? "1" : "0") : a;
			if (add)
				addresses.add(ad);
			ad.putAll(m("name", p.get("name"), "phone", p.get("phone"), "address", p.get("address"), "area_id",
					p.get("area_id"), "area_name", area));
			return ok(add ? "地址已添加" : "地址已修改");
		case "/Address/setDefault":
			if (a == null)
				return no("地址不存在");
			myAddr.forEach(x -> x.put("is_default", x == a ? "1" : "0"));
			return ok("已设为默认地址");
		case "/Address/delete":
			if (a == null || !addresses.remove(a))
				return no("地址不存在");
			myAddr.remove(a);
			if ("1".equals(a.get("is_default")) && !myAddr.isEmpty())
				myAddr.get(0).put("is_default", "1");
			return ok("地址已删除");
		case "/Order/add":
			if (a == null)
				return no("请选择收货地址");
			String[] ids = p.getOrDefault("goods_id", "").split(","), nums = p.getOrDefault("num", "").split(",");
			List<Object> detail = new ArrayList<>();
			String oid = next();
			int count = 0;
			double total = 0;
			for (int i = 0; i < ids.length; i++) {
				Map<String, Object> w = find(mine, "id", ids[i]);
				int n = i < nums.length && nums[i].matches("\\d+") ? Integer.parseInt(nums[i]) : 1;
				if (w == null)
					return no("作品不存在");
				Map<String, Object> kind = find(products, "id", w.get("img_type"));
				List<Object> pics = new ArrayList<>((List<?>) w.get("imgList"));
				detail.add(m("orderid", oid, "freight_price", "0.00", "num", n + "", "price", w.get("goods_price"),
						"Goods", m("name", w.get("name"), "img_type", w.get("img_type"), "ImgType",
								m("name", kind.get("name"), "goods_price", kind.get("goods_price"))), "ImgList", pics));
				count += n;
				total += n * Double.parseDouble((String) w.get("goods_price"));
			}
			orders.add(m("id", oid, "order_sn", now + oid, "Goods_num", count, "price", String.format("%.2f", total),
					"pay_id", p.get("pay_id"), "status", p.getOrDefault("status", "0"), "time", now, "user_id", uid,
					"address_id", a.get("id"), "detail", detail, "User", m("phone", user.get("phone")),
					"Address", new LinkedHashMap<>(a)));
			return ok("订单已提交", "order_id", oid);
		case "/Order/list":
			return ok("", "list", page(myOrders, p.get("page")));
		case "/Order/pay":
			if (o == null)
				return no("订单不存在");
			o.put("status", "1");
			return ok("支付成功");
		case "/Order/delete":
			if (o == null)
				return no("订单不存在");
			if (!"0".equals(o.get("status")))
				return no("已支付的订单不能取消");
			orders.remove(o);
			return ok("订单已取消");
		}
		return no("未知接口");
	}

	private List<Object> regions(String parent, int depth, boolean all) {
		List<Object> list = new ArrayList<>();
		for (String[] r : REGIONS)
			if (r[1].equals(parent)) {
				Map<String, Object> n = m("region_id", r[0], "region_name", r[2]);
				if (all)
					n.put(depth == 0 ? "province" : "city", regions(r[0], depth + 1, true));
				list.add(n);
			}
		return list;
	}

	/** The names from the top region down to this one, or null for an unknown id. */
	private static String areaName(String id) {
		for (String[] r : REGIONS)
			if (r[0].equals(id)) {
				String up = areaName(r[1]);
				return (up == null ? "" : up) + r[2];
			}
		return null;
	}

	/** Newest first, PAGE_SIZE a page. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> all, String page) {
		int n = page != null && page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
		List<Map<String, Object>> l = new ArrayList<>(all);
		Collections.reverse(l);
		return l.subList(Math.min(l.size(), (n - 1) * PAGE_SIZE), Math.min(l.size(), n * PAGE_SIZE));
	}

	private byte[] image(String path) throws IOException {
		if (files.containsKey(path))
			return files.get(path);
		if (!seedPics.contains(path))
			return null;
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D gr = img.createGraphics();
		gr.setColor(new Color(path.hashCode() & 0xffffff));
		gr.fillRect(0, 0, 320, 240);
		gr.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	private String pic(String path) {
		seedPics.add(path);
		return path;
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
		List<Map<String, Object>> l = filter(list, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<Map<String, Object>> filter(List<Map<String, Object>> list, String key, Object value) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> x : list)
			if (value != null && value.equals(x.get(key)))
				l.add(x);
		return l;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	private static Map<String, Object> ok(String msg, Object... more) {
		Map<String, Object> r = m("code", "200", "msg", msg);
		r.putAll(m(more));
		return r;
	}

	private static Map<String, Object> no(String msg) {
		return m("code", "400", "msg", msg);
	}

	static String json(Object v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof Map<?, ?> map) {
			for (Map.Entry<?, ?> e : map.entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (v instanceof List<?> list) {
			for (Object o : list)
				b.append(b.length() == 0 ? "[" : ",").append(json(o));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (v instanceof Number)
			return v.toString();
		for (char c : String.valueOf(v == null ? "" : v).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return "\"" + b + "\"";
	}

	private static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
	}

	/** Puts the text fields into p and returns the bytes of the file part, if any. */
	private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
		byte[] file = null;
		Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher mt = name.matcher(h < 0 ? "" : part.substring(0, h));
			if (!mt.find())
				continue;
			byte[] data = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
			if (part.substring(0, h).contains("filename="))
				file = data;
			else
				p.put(mt.group(1), new String(data, UTF_8));
		}
		return file;
	}
}
