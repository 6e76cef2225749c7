// Stand-in for the client's back-end server: the debug server (clientConfig debugServerUrl, its own port).
// GET /log answers 200 (the client then takes the JS debug server as reachable); POST /log takes one
// URL-encoded JSON log line {"level","categroy","time","info"} and keeps it in logs. POST /hotdeployment
// (data=<json>) serves the working copy of apps in debug/<appId>/: getUpdateFileList names the files
// changed since each app's lastUpdateTime (ms), getModifyFileList waits until a file changes (or
// pollMillis pass) and names the changed files of one app, downloadFile sends a file's bytes.
// POST /jsdebug.debug takes a JSON command (URL-encoded or not), keeps the breakpoints set with
// SETBREAKPOINT / REMOVEBREAKPOINT {FILE, LINE} and answers {"STATUS":"OK","COMMAND","BREAKPOINTS"}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Debug {

	private final File folder;
	private HttpServer http;
	private ExecutorService pool;
	private volatile boolean running;
	/** Log lines the client posted. */
	public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** JS debugger commands the client sent. */
	public final List<JSONObject> commands = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final Map<String, TreeSet<Integer>> breakpoints = new TreeMap<String, TreeSet<Integer>>();
	/** How long getModifyFileList waits for a change before answering with none. */
	public volatile long pollMillis = 25000;
	/** The files of debug/ as last named to the client: path → "mtime:length". */
	private final Map<String, String> seen = new ConcurrentHashMap<String, String>();

	Debug(File folder) {
		this.folder = folder;
	}

	public Debug start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 20);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/log", ex -> serve(ex, () -> log(ex)));
		http.createContext("/hotdeployment", ex -> serve(ex, () -> hot(form(ex))));
		http.createContext("/jsdebug.debug", ex -> serve(ex, () -> BackEnd.utf8(jsdebug(ex))));
		running = true;
		seen.putAll(scan(null));
		http.start();
		return this;
	}

	public void stop() {
		running = false;
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Answers 200 with what the handler made, 404 for null, 500 when it failed. */
	private static void serve(HttpExchange ex, Callable<byte[]> handler) throws IOException {
		byte[] answer;
		int status;
		try {
			answer = handler.call();
			status = answer == null ? 404 : 200;
		} catch (Exception e) {
			answer = BackEnd.utf8("debug server error: " + e);
			status = 500;
		}
		ex.sendResponseHeaders(status, answer == null || answer.length == 0 ? -1 : answer.length);
		if (answer != null && answer.length > 0) {
			ex.getResponseBody().write(answer);
		}
		ex.close();
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(BackEnd.read(ex.getRequestBody()), StandardCharsets.UTF_8);
	}

	/** A JSON posted as data=<json> (as it is) or URL-encoded. */
	private static JSONObject form(HttpExchange ex) throws IOException {
		String body = body(ex);
		if (body.startsWith("data=")) {
			body = body.substring(5);
		}
		return JSONObject.parseObject(body.startsWith("{") ? body : URLDecoder.decode(body, "UTF-8"));
	}

	private byte[] log(HttpExchange ex) throws IOException {
		if ("POST".equals(ex.getRequestMethod())) {
			logs.add(JSONObject.parseObject(URLDecoder.decode(body(ex).trim(), "UTF-8")));
		}
		return BackEnd.utf8("ok");
	}

	/** The files below debug/ (of one app, or all): path relative to debug/ → "mtime:length". */
	private Map<String, String> scan(String appId) {
		Map<String, String> files = new TreeMap<String, String>();
		File root = new File(folder, "debug");
		List<File> todo = new ArrayList<File>();
		todo.add(appId == null ? root : new File(root, appId));
		while (!todo.isEmpty()) {
			File f = todo.remove(todo.size() - 1);
			File[] children = f.listFiles();
			if (children != null) {
				Collections.addAll(todo, children);
			} else if (f.isFile()) {
				files.put(root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'),
						f.lastModified() + ":" + f.length());
			}
		}
		return files;
	}

	private byte[] hot(JSONObject in) throws IOException {
		String funcId = in.getString("funcId");
		JSONObject answer = new JSONObject(true);
		answer.put("status", "success");
		if ("getUpdateFileList".equals(funcId)) {
			JSONArray updates = new JSONArray();
			JSONArray apps = in.getJSONArray("postData");
			for (int i = 0; apps != null && i < apps.size(); i++) {
				String appId = apps.getJSONObject(i).getString("appId");
				String last = apps.getJSONObject(i).getString("lastUpdateTime");
				long since = last == null || last.isEmpty() ? -1 : Long.parseLong(last);
				long newest = since;
				JSONArray paths = new JSONArray();
				for (Map.Entry<String, String> f : scan(appId).entrySet()) {
					long time = Long.parseLong(f.getValue().split(":")[0]);
					seen.put(f.getKey(), f.getValue());
					if (time > since) {
						paths.add(f.getKey().substring(appId.length()));
						newest = Math.max(newest, time);
					}
				}
				JSONObject update = new JSONObject(true);
				update.put("appId", appId);
				update.put("updateFilesPath", paths);
				update.put("lastUpdateTime", String.valueOf(newest));
				updates.add(update);
			}
			answer.put("updateFiles", updates);
		} else if ("getModifyFileList".equals(funcId)) {
			long end = System.currentTimeMillis() + pollMillis;
			String appId = "";
			JSONArray paths = new JSONArray();
			long newest = 0;
			while (paths.isEmpty() && running && System.currentTimeMillis() < end) {
				for (Map.Entry<String, String> f : scan(null).entrySet()) {
					String app = f.getKey().substring(0, f.getKey().indexOf('/'));
					if (!f.getValue().equals(seen.get(f.getKey())) && (paths.isEmpty() || app.equals(appId))) {
						appId = app;
						seen.put(f.getKey(), f.getValue());
						paths.add(f.getKey().substring(app.length()));
						newest = Math.max(newest, Long.parseLong(f.getValue().split(":")[0]));
					}
				}
				if (paths.isEmpty()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			answer.put("appId", appId);
			answer.put("modifyFilesPath", paths);
			answer.put("lastUpdateTime", paths.isEmpty() ? "" : String.valueOf(newest));
		} else if ("downloadFile".equals(funcId)) {
			File debug = new File(folder, "debug");
			File file = new File(debug, in.getString("appId") + in.getString("filePath"));
			if (!file.getCanonicalPath().startsWith(debug.getCanonicalPath() + File.separator) || !file.isFile()) {
				return null;
			}
			return Files.readAllBytes(file.toPath());
		} else {
			answer.put("status", "fail");
			answer.put("errMsg", "unknown funcId " + funcId);
		}
		return BackEnd.utf8(answer.toJSONString());
	}

	private String jsdebug(HttpExchange ex) throws IOException {
		String body = body(ex).trim();
		JSONObject command = JSONObject.parseObject(body.startsWith("{") ? body : URLDecoder.decode(body, "UTF-8"));
		commands.add(command);
		String name = command.getString("COMMAND");
		String file = command.getString("FILE");
		synchronized (breakpoints) {
			if ("SETBREAKPOINT".equals(name) && file != null) {
				breakpoints.computeIfAbsent(file, k -> new TreeSet<Integer>()).add(command.getInteger("LINE"));
			} else if ("REMOVEBREAKPOINT".equals(name) && breakpoints.containsKey(file)) {
				breakpoints.get(file).remove(command.getInteger("LINE"));
			}
			JSONObject answer = new JSONObject(true);
			answer.put("STATUS", "OK");
			answer.put("COMMAND", name);
			answer.put("BREAKPOINTS", new JSONObject(new TreeMap<String, Object>(breakpoints)));
			return answer.toJSONString();
		}
	}
}
