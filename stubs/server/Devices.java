// Stand-in for the client's back-end server: the device registry of /mobile/device.
// data={"operation":op,"param":{...}}: uploadDeviceInfo stores the device's fields under its imei;
// bindDevice / unbindDevice bind and unbind a user to a device (not a blacklisted one); isInBlacklist
// looks the imei up in blacklist.txt (one imei a line) and in the list kept here. Answers
// {"success":true,"data":"1"|"0"} ("1": done / yes).
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

public class Devices {

	private final File folder;
	/** Uploaded device info by imei, with "uploads": how many times it was uploaded. */
	public final Map<String, JSONObject> devices = new ConcurrentHashMap<String, JSONObject>();
	/** Users bound to each imei. */
	public final Map<String, Set<String>> bindings = new ConcurrentHashMap<String, Set<String>>();
	public final Set<String> blacklist = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	Devices(File folder) {
		this.folder = folder;
	}

	public boolean blacklisted(String imei) throws IOException {
		File file = new File(folder, "blacklist.txt");
		if (blacklist.contains(imei)) {
			return true;
		}
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().equals(imei)) {
					return true;
				}
			}
		}
		return false;
	}

	String answer(JSONObject in) throws IOException {
		String operation = in.getString("operation");
		JSONObject param = in.getJSONObject("param");
		String imei = param == null ? null : param.getString("imei");
		JSONObject answer = new JSONObject();
		if (imei == null || imei.isEmpty()) {
			answer.put("success", false);
			answer.put("errMsg", "no imei");
			return answer.toJSONString();
		}
		String user = param.getString("userid");
		boolean done;
		if ("uploadDeviceInfo".equals(operation)) {
			JSONObject old = devices.get(imei);
			param.put("uploads", old == null ? 1 : old.getIntValue("uploads") + 1);
			devices.put(imei, param);
			done = true;
		} else if ("bindDevice".equals(operation)) {
			done = user != null && !blacklisted(imei);
			if (done) {
				bindings.computeIfAbsent(imei, k -> Collections.synchronizedSet(new HashSet<String>())).add(user);
			}
		} else if ("unbindDevice".equals(operation)) {
			Set<String> users = bindings.get(imei);
			done = users != null && users.remove(user);
		} else if ("isInBlacklist".equals(operation)) {
			done = blacklisted(imei);
		} else {
			answer.put("success", false);
			answer.put("errMsg", "unknown operation " + operation);
			return answer.toJSONString();
		}
		answer.put("success", true);
		answer.put("data", done ? "1" : "0");
		return answer.toJSONString();
	}
}
