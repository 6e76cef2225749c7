// Stand-in for the client's back-end server: the app's own ajax actions. An action with a file at
// ajax/<action path> in the folder is answered with that file; any other action echoes what was posted:
// an XML post is answered with the XML document as parsed, any other post with
// {"action","method","params","files":[{name,fileName,size,content}],"body","headers","wire"} ("body": a JSON
// post or eos-ext value as parsed; "wire": the channel text of a secured request). A body that does not
// parse as its content type says is a server error (500). A "delay" param (ms) makes the answer wait,
// as a slow back end would.
package server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Ajax {

	private final File folder;

	Ajax(File folder) {
		this.folder = folder;
	}

	String answer(BackEnd.Request req) throws Exception {
		String delay = req.params.get("delay");
		if (delay != null) {
			Thread.sleep(Math.min(Long.parseLong(delay), 60000));
		}
		File file = new File(folder, "ajax" + req.path);
		if (file.getCanonicalPath().startsWith(new File(folder, "ajax").getCanonicalPath() + File.separator) && file.isFile()) {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		if (req.contentType.contains("xml")) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(req.body));
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		}
		JSONObject echo = new JSONObject(true);
		echo.put("action", req.path);
		echo.put("method", req.method);
		echo.put("params", new JSONObject(new java.util.LinkedHashMap<String, Object>(req.params)));
		JSONArray files = new JSONArray();
		files.addAll(req.files);
		echo.put("files", files);
		if (req.contentType.startsWith("application/json")) {
			echo.put("body", JSON.parse(req.text()));
		} else if (req.params.containsKey("eos-ext")) {
			echo.put("body", JSON.parse(req.params.get("eos-ext")));
		}
		JSONObject headers = new JSONObject(true);
		for (Map.Entry<String, List<String>> h : req.ex.getRequestHeaders().entrySet()) {
			headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		echo.put("headers", headers);
		if (req.wire != null) {
			echo.put("wire", req.wire);
		}
		return echo.toJSONString();
	}
}
