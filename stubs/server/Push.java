// Stand-in for the client's back-end server: push. /mobile/pushRegister keeps the registered tokens, the
// topics each token subscribed to and the messages sent to each token (register, subscribe, unSubscribe,
// unSubscribeAll, getNewMessageList after a seqId). publish() stores a message for a token (or for every
// token on a topic) and sends it through an embedded MQTT broker (moquette) on the token's own topic, as
// {"emp-type":type,"emp":{alert,body,seqId,msgTime,type},"aps":{"alert":{"body":alert}}}. Usable on its own:
// new Push().start(0) (0 = a free port), publish(...), stop().
package server;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Push {

	public final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
	/** Topics by token. */
	public final Map<String, Set<String>> topics = Collections.synchronizedMap(new LinkedHashMap<String, Set<String>>());
	/** Messages by token, in seqId order. */
	public final Map<String, List<JSONObject>> messages = Collections.synchronizedMap(new LinkedHashMap<String, List<JSONObject>>());
	/** "clientId topicFilter" of each subscription made on the broker. */
	public final Set<String> subscriptions = Collections.synchronizedSet(new HashSet<String>());
	private long seq = 0;
	private Server broker;
	private int mqttPort;

	/** Starts the MQTT broker on 127.0.0.1:port (0 = a free port). */
	public synchronized Push start(int port) throws IOException {
		if (port == 0) {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
		}
		Properties props = new Properties();
		props.setProperty("host", "127.0.0.1");
		props.setProperty("port", String.valueOf(port));
		props.setProperty("websocket_port", "disabled");
		props.setProperty("allow_anonymous", "true");
		props.setProperty("persistence_enabled", "false");
		props.setProperty("telemetry_enabled", "false");
		props.setProperty("netty.epoll", "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
			@Override
			public String getID() {
				return "push";
			}

			@Override
			public void onSubscribe(InterceptSubscribeMessage msg) {
				subscriptions.add(msg.getClientID() + " " + msg.getTopicFilter());
			}

			@Override
			public void onSessionLoopError(Throwable error) {
			}
		}));
		mqttPort = port;
		return this;
	}

	public synchronized void stop() {
		if (broker != null) {
			broker.stopServer();
			broker = null;
		}
	}

	public int mqttPort() {
		return mqttPort;
	}

	/** Ids of the clients connected to the broker now. */
	public List<String> clients() {
		List<String> ids = new ArrayList<String>();
		Server b = broker;
		if (b != null) {
			for (ClientDescriptor c : b.listConnectedClients()) {
				ids.add(c.getClientID());
			}
		}
		return ids;
	}

	/**
	 * Sends a message to a token, or to every token subscribed to a topic of that name; each gets the next
	 * seqId in its message list and the message over MQTT. Returns the tokens reached.
	 */
	public List<String> publish(String target, String type, String alert, String body) {
		List<String> to = new ArrayList<String>();
		synchronized (topics) {
			for (Map.Entry<String, Set<String>> e : topics.entrySet()) {
				if (e.getValue().contains(target)) {
					to.add(e.getKey());
				}
			}
		}
		if (to.isEmpty()) {
			to.add(target);
		}
		for (String token : to) {
			JSONObject record = new JSONObject(true);
			synchronized (this) {
				record.put("seqId", ++seq);
			}
			record.put("type", type);
			record.put("alert", alert);
			record.put("body", body);
			record.put("msgTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			messages.computeIfAbsent(token, k -> Collections.synchronizedList(new ArrayList<JSONObject>())).add(record);
			JSONObject payload = new JSONObject(true);
			payload.put("emp-type", type);
			payload.put("emp", record);
			JSONObject aps = new JSONObject();
			aps.put("alert", new JSONObject().fluentPut("body", alert));
			payload.put("aps", aps);
			Server b = broker;
			if (b != null) {
				b.internalPublish(MqttMessageBuilders.publish().topicName(token).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
						.payload(Unpooled.copiedBuffer(payload.toJSONString().getBytes(StandardCharsets.UTF_8))).build(),
						"backend");
			}
		}
		return to;
	}

	/** data={"funcId","platform","tokenId",["seqId"],["topic"]} */
	public String answer(JSONObject in) {
		String funcId = in.getString("funcId");
		String token = in.getString("tokenId");
		String topic = in.getString("topic");
		JSONObject answer = new JSONObject(true);
		String error = null;
		if (token == null || token.isEmpty()) {
			error = "no tokenId";
		} else if ("register".equals(funcId)) {
			tokens.add(token);
		} else if ("subscribe".equals(funcId) || "unSubscribe".equals(funcId)) {
			if (topic == null || topic.isEmpty()) {
				error = "no topic";
			} else if ("subscribe".equals(funcId)) {
				topics.computeIfAbsent(token, k -> Collections.synchronizedSet(new HashSet<String>())).add(topic);
			} else if (topics.containsKey(token)) {
				topics.get(token).remove(topic);
			}
		} else if ("unSubscribeAll".equals(funcId)) {
			topics.remove(token);
		} else if ("getNewMessageList".equals(funcId)) {
			String after = in.getString("seqId");
			long from = after == null || after.isEmpty() ? 0 : Long.parseLong(after);
			long max = from;
			JSONArray record = new JSONArray();
			List<JSONObject> list = messages.get(token);
			for (JSONObject m : list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list)) {
				if (m.getLongValue("seqId") > from) {
					record.add(m);
					max = Math.max(max, m.getLongValue("seqId"));
				}
			}
			answer.put("total", record.size());
			answer.put("maxSeqId", String.valueOf(max));
			answer.put("record", record);
		} else {
			error = "unknown funcId " + funcId;
		}
		answer.put("success", error == null);
		answer.put("errCode", error == null ? "" : "PUSH01");
		answer.put("errMsg", error == null ? "" : error);
		return answer.toJSONString();
	}
}
