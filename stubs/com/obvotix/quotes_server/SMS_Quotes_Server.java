package com.obvotix.quotes_server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small working replacement for the quotes server behind SMS_QBQueries.HOST, listening on
 * 127.0.0.1. Its categories and quotes come from a data file: a line "[Name]" starts a category,
 * each following non-empty line is one of its quotes, and lines starting with "#" are skipped;
 * ids count from 1 in file order. Likes, dislikes and favourites are kept per device while it runs.
 * Start: SMS_Quotes_Server DATA_FILE PORT
 */
public class SMS_Quotes_Server implements HttpHandler {

	static final int PAGE_SIZE = 10;

	final List<String> categories = new ArrayList<String>();
	/** Each quote as {category index, text}. */
	final List<String[]> quotes = new ArrayList<String[]>();
	/** Device ids per quote index. */
	final Map<Integer, Set<String>> likes = new HashMap<Integer, Set<String>>();
	final Map<Integer, Set<String>> dislikes = new HashMap<Integer, Set<String>>();
	final Map<Integer, Set<String>> favourites = new HashMap<Integer, Set<String>>();
	/** Quote indexes in the order each device added them to its favourites. */
	final Map<String, List<Integer>> favouriteLists = new HashMap<String, List<Integer>>();

	public SMS_Quotes_Server(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				categories.add(line.substring(1, line.length() - 1).trim());
			} else if (!categories.isEmpty()) {
				quotes.add(new String[] { String.valueOf(categories.size() - 1), line });
			}
		}
	}

	/** Listens on 127.0.0.1 at port (0 takes a free one) and returns the port. */
	public int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = new SMS_Quotes_Server(args[0]).start(Integer.parseInt(args[1]));
		System.out.println("Quotes server on http://127.0.0.1:" + port + "/");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		readParams(exchange.getRequestURI().getRawQuery(), params);
		readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), params);
		String path = exchange.getRequestURI().getPath();
		String reply;
		try {
			reply = answer(path.substring(path.lastIndexOf('/') + 1), params).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static void readParams(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	synchronized JSONObject answer(String script, Map<String, String> p) throws JSONException {
		String device = p.containsKey("quote_device_id") ? p.get("quote_device_id") : p.get("device_ID");
		int start = number(p.get("start"));
		switch (script) {
		case "sms_category_list.php": {
			JSONArray rows = new JSONArray();
			for (int c = Math.max(start, 0); c < categories.size() && rows.length() < PAGE_SIZE; c++) {
				JSONObject row = new JSONObject();
				row.put("categoryID", String.valueOf(c + 1));
				row.put("categoryName", categories.get(c));
				row.put("no_of_sms", String.valueOf(quotesOf(c).size()));
				rows.put(row);
			}
			return page("array_category_list", rows, categories.size());
		}
		case "sms_list.php": {
			int category = number(p.get("categoryID")) - 1;
			if (category < 0 || category >= categories.size()) {
				return new JSONObject().put("success", 0);
			}
			return quotePage(quotesOf(category), start, device);
		}
		case "sms_fav_list.php": {
			List<Integer> favs = favouriteLists.get(device);
			return quotePage(favs == null ? new ArrayList<Integer>() : favs, start, device);
		}
		}
		int quote = number(p.get("quoteID")) - 1;
		if (quote < 0 || quote >= quotes.size() || (p.containsKey("categoryID")
				&& number(p.get("categoryID")) != Integer.parseInt(quotes.get(quote)[0]) + 1)) {
			return new JSONObject().put("success", 0);
		}
		JSONObject reply = new JSONObject();
		switch (script) {
		case "sms_like.php":
		case "sms_dislike.php":
			boolean like = script.equals("sms_like.php");
			voters(like ? likes : dislikes, quote).add(device);
			voters(like ? dislikes : likes, quote).remove(device);
			reply.put("success", 2);
			putVotes(reply, "sms_like", likes, quote, device);
			putVotes(reply, "sms_dislike", dislikes, quote, device);
			return reply;
		case "sms_favourite.php":
			if (voters(favourites, quote).add(device)) {
				favouriteListOf(device).add(quote);
			}
			reply.put("success", 1);
			putVotes(reply, "sms_fav", favourites, quote, device);
			return reply;
		case "sms_fav_delete.php":
			boolean removed = voters(favourites, quote).remove(device);
			favouriteListOf(device).remove(Integer.valueOf(quote));
			return reply.put("success", removed ? 1 : 0);
		}
		return reply.put("success", 0);
	}

	JSONObject quotePage(List<Integer> ids, int start, String device) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = Math.max(start, 0); i < ids.size() && rows.length() < PAGE_SIZE; i++) {
			int quote = ids.get(i);
			int category = Integer.parseInt(quotes.get(quote)[0]);
			JSONObject row = new JSONObject();
			row.put("smsID", String.valueOf(quote + 1));
			row.put("sms", quotes.get(quote)[1]);
			row.put("categoryID", String.valueOf(category + 1));
			row.put("categoryName", categories.get(category));
			putVotes(row, "sms_like", likes, quote, device);
			putVotes(row, "sms_fav", favourites, quote, device);
			putVotes(row, "sms_dislike", dislikes, quote, device);
			rows.put(row);
		}
		return page("array_sms_list", rows, ids.size());
	}

	static JSONObject page(String name, JSONArray rows, int total) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("success", rows.length() > 0 ? 1 : 0);
		reply.put("no_of_record", total);
		return reply.put(name, rows);
	}

	void putVotes(JSONObject row, String prefix, Map<Integer, Set<String>> votes, int quote, String device)
			throws JSONException {
		Set<String> voters = voters(votes, quote);
		row.put(prefix + "_count", String.valueOf(voters.size()));
		row.put(prefix + "_flag", voters.contains(device) ? "1" : "0");
	}

	List<Integer> quotesOf(int category) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int q = 0; q < quotes.size(); q++) {
			if (Integer.parseInt(quotes.get(q)[0]) == category) {
				ids.add(q);
			}
		}
		return ids;
	}

	static Set<String> voters(Map<Integer, Set<String>> votes, int quote) {
		if (!votes.containsKey(quote)) {
			votes.put(quote, new HashSet<String>());
		}
		return votes.get(quote);
	}

	List<Integer> favouriteListOf(String device) {
		if (!favouriteLists.containsKey(device)) {
			favouriteLists.put(device, new ArrayList<Integer>());
		}
		return favouriteLists.get(device);
	}

	static int number(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

}
