// Stand-in for the client's back-end server: apps and files. /mobile/appList compares the apps the client
// lists with the app zips in apps/ and patches/ (read from each zip's config/appConfig.xml) and names the
// ones to update; /mobile/clientUpdate names the newest client/<type>-<version>.* package; /files/** serves
// the folder's files, a "Range: bytes=n-" request from byte n (206); /docHtml turns docs/<fileId> into an
// HTML page under html/ and names its url.
package server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Apps {

	private final File folder;
	/** Download speed in bytes a second (0: as fast as it goes), as a slow link would give. */
	public volatile int rate = 0;

	Apps(File folder) {
		this.folder = folder;
	}

	/** An app zip's config/appConfig.xml. */
	static class Pack {
		File file;
		String appId, version, patch, lowest;
	}

	static Pack pack(File zip) {
		try (ZipFile z = new ZipFile(zip)) {
			ZipEntry entry = z.getEntry("config/appConfig.xml");
			if (entry == null) {
				return null;
			}
			Document doc;
			try (InputStream in = z.getInputStream(entry)) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			Pack p = new Pack();
			p.file = zip;
			p.appId = text(doc, "appId");
			p.version = text(doc, "appVersion");
			p.patch = text(doc, "patchVersion");
			p.lowest = text(doc, "clientLowestVersion");
			return p;
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	/** Versions compare as the client compares them (part by part as numbers, 1.10 above 1.9); "" is lowest. */
	static int compare(String a, String b) {
		String[] x = a == null || a.isEmpty() ? new String[] { "-1" } : a.split("\\.");
		String[] y = b == null || b.isEmpty() ? new String[] { "-1" } : b.split("\\.");
		int c = 0;
		for (int i = 0; c == 0 && i < Math.max(x.length, y.length); i++) {
			c = Long.compare(i < x.length ? Long.parseLong(x[i].trim()) : 0, i < y.length ? Long.parseLong(y[i].trim()) : 0);
		}
		return c;
	}

	/** The newest zip of appId in dir (for patches: of that version). */
	private Pack newest(String dir, String appId, String ofVersion) {
		Pack best = null;
		File[] zips = new File(folder, dir).listFiles((d, n) -> n.endsWith(".zip"));
		for (File zip : zips == null ? new File[0] : zips) {
			Pack p = pack(zip);
			if (p == null || !appId.equals(p.appId) || (ofVersion != null && compare(p.version, ofVersion) != 0)) {
				continue;
			}
			if (best == null || compare(ofVersion == null ? p.version : p.patch, ofVersion == null ? best.version : best.patch) > 0) {
				best = p;
			}
		}
		return best;
	}

	/** data={"funcId":"getUpdateAppList","clientApps":[{appId,version,patch,updateTime,patchUpdateTime}]} */
	String appList(JSONObject in, String base) {
		JSONObject answer = new JSONObject();
		if (!"getUpdateAppList".equals(in.getString("funcId"))) {
			answer.put("success", false);
			answer.put("errCode", "LIST01");
			answer.put("errMsg", "unknown funcId " + in.getString("funcId"));
			return answer.toJSONString();
		}
		JSONArray list = new JSONArray();
		JSONArray clientApps = in.getJSONArray("clientApps");
		for (int i = 0; clientApps != null && i < clientApps.size(); i++) {
			JSONObject app = clientApps.getJSONObject(i);
			Pack version = newest("apps", app.getString("appId"), null);
			if (version == null) {
				continue;
			}
			Pack patch = newest("patches", version.appId, version.version);
			boolean newer = compare(version.version, app.getString("version")) > 0;
			// a patch counts as installed once the client installed a patch after the patch was published
			boolean patchDue = patch != null && (newer || compare(version.version, app.getString("version")) == 0
					&& compare(patch.patch, app.getString("patch")) > 0
					&& before(app.getString("patchUpdateTime"), patch.file.lastModified()));
			if (!newer && !patchDue) {
				continue;
			}
			JSONObject update = new JSONObject();
			update.put("appId", version.appId);
			update.put("version", version.version);
			update.put("patch", patchDue ? patch.patch : version.patch);
			update.put("versionUrl", newer ? url(base, version.file) : "");
			update.put("patchUrl", patchDue ? url(base, patch.file) : "");
			update.put("clientLowestVersion", version.lowest.isEmpty() ? "0" : version.lowest);
			list.add(update);
		}
		answer.put("success", true);
		answer.put("clientApps", list);
		return answer.toJSONString();
	}

	private static boolean before(String time, long millis) {
		try {
			return time == null || time.isEmpty()
					|| new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() < millis;
		} catch (Exception e) {
			return true;
		}
	}

	private String url(String base, File file) {
		return base + "/files/" + folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
	}

	/** data={"type":"android"} → {"clientApps":[{"version","type","url"}]} with the newest client/<type>-<version>.* */
	String clientUpdate(JSONObject in, String base) {
		String type = in.getString("type");
		File best = null;
		String bestVersion = null;
		File[] files = new File(folder, "client").listFiles();
		for (File f : files == null ? new File[0] : files) {
			String n = f.getName();
			if (type != null && n.startsWith(type + "-") && n.lastIndexOf('.') > type.length()) {
				String v = n.substring(type.length() + 1, n.lastIndexOf('.'));
				if (bestVersion == null || compare(v, bestVersion) > 0) {
					best = f;
					bestVersion = v;
				}
			}
		}
		JSONArray list = new JSONArray();
		if (best != null) {
			JSONObject client = new JSONObject();
			client.put("version", bestVersion);
			client.put("type", type);
			client.put("url", url(base, best));
			list.add(client);
		}
		JSONObject answer = new JSONObject();
		answer.put("success", true);
		answer.put("clientApps", list);
		return answer.toJSONString();
	}

	/** GET /files/<path>: the file, from byte n on with "Range: bytes=n-" (206). */
	void download(BackEnd.Request req, String path) throws IOException {
		File file = new File(folder, path);
		if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
			req.reply(404, BackEnd.utf8("no file " + path), "text/plain; charset=utf-8");
			return;
		}
		long length = file.length();
		long from = 0;
		String range = req.header("Range");
		if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
			from = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
		}
		if (from > 0 && from >= length) {
			req.ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
			req.reply(416, new byte[0], null);
			return;
		}
		req.ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		req.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (from > 0) {
			req.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		req.ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = req.ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[rate > 0 ? Math.max(1, rate / 10) : 8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				out.flush();
				if (rate > 0) {
					Thread.sleep(100);
				}
			}
		} catch (InterruptedException | IOException e) {
			// the client stopped reading
		} finally {
			req.ex.close();
		}
	}

	/** data={"funcId":"getDocUrl","fileId"} → {success, url} of docs/<fileId> turned into html/<fileId>.html */
	String docHtml(JSONObject in, String base) throws IOException {
		JSONObject answer = new JSONObject();
		String fileId = in.getString("fileId");
		File doc = null;
		File[] docs = new File(folder, "docs").listFiles();
		for (File f : docs == null ? new File[0] : docs) {
			if (fileId != null && (f.getName().equals(fileId) || f.getName().startsWith(fileId + "."))) {
				doc = f;
			}
		}
		if (!"getDocUrl".equals(in.getString("funcId")) || doc == null) {
			answer.put("success", false);
			answer.put("errCode", doc == null ? "DOC404" : "DOC400");
			answer.put("errMsg", doc == null ? "no document " + fileId : "unknown funcId");
			return answer.toJSONString();
		}
		String text = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
		String name = doc.getName().toLowerCase();
		String html = text;
		if (name.endsWith(".html") || name.endsWith(".htm")) {
			// already a page
		} else if (name.endsWith(".csv")) {
			StringBuilder sb = new StringBuilder("<table>");
			for (String line : text.split("\r?\n")) {
				sb.append("<tr>");
				for (String cell : line.split(",", -1)) {
					sb.append("<td>").append(escape(cell)).append("</td>");
				}
				sb.append("</tr>");
			}
			html = sb.append("</table>").toString();
		} else {
			html = "<pre>" + escape(text) + "</pre>";
		}
		if (html != text) {
			html = "<html><head><meta charset=\"utf-8\"><title>" + escape(doc.getName()) + "</title></head><body>"
					+ html + "</body></html>";
		}
		File out = new File(folder, "html/" + fileId + ".html");
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), html.getBytes(StandardCharsets.UTF_8));
		answer.put("success", true);
		answer.put("url", url(base, out));
		return answer.toJSONString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
