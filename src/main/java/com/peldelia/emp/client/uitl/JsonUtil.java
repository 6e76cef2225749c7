/*
 * fastjson helpers: getters that turn missing or bad values into defaults, bean conversion, and
 * callback argument arrays. Also builds XML from name/value pairs with escaped values, and
 * converts XML text to JSON text with a recursive pull parser. xml2JSON positions the parser on
 * the root tag, and parseElement consumes one element down to its END_TAG, so each recursive call
 * hands control back at the parent's next event.
 */
package com.peldelia.emp.client.uitl;

import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.StringReader;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * JSON工具类
 */
public class JsonUtil {

	/**
	 * 取字符串值，对象或数组返回其JSON文本，没有时返回""
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public static String getJsonString(JSONObject json, String key) {
		// A missing key and a null value both give "".
		Object value = json.get(key);
		if (value == null) {
			return "";
		}
		// Nested objects and arrays come back as their JSON text.
		if (value instanceof JSON) {
			return ((JSON) value).toJSONString();
		}
		return value.toString();
	}

	/**
	 * 取字符串值，没有时返回null
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public static String getString(JSONObject json, String key) {
		return json.getString(key);
	}

	/**
	 * 取布尔值，没有或不能转换时返回false
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(JSONObject json, String key) {
		try {
			Boolean value = json.getBoolean(key);
			// Both a null Boolean and a conversion failure give false.
			return value != null && value.booleanValue();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 取整数值，没有或不能转换时返回0
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public static int getInt(JSONObject json, String key) {
		try {
			// Missing keys and conversion failures give 0.
			return json.getIntValue(key);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * JavaBean转为JSONObject
	 * 
	 * @param bean
	 * @return
	 */
	public static JSONObject toJSON(Object bean) {
		// Only beans that fastjson converts to an object fit this cast.
		return (JSONObject) JSON.toJSON(bean);
	}

	/**
	 * 回调参数数组：isObject时data按JSON解析后作为唯一参数，否则data字符串作为唯一参数
	 * 
	 * @param data
	 * @param isObject
	 * @return
	 */
	public static JSONArray dealCallBackData(String data, boolean isObject) {
		JSONArray array = new JSONArray();
		if (isObject) {
			// JSON.parse may yield an object, an array or a plain value, and its parse errors are
			// not caught.
			array.add(JSON.parse(data));
		} else {
			array.add(data);
		}
		return array;
	}

	/**
	 * JSON对象（fastjson或org.json）转为单行文本
	 * 
	 * @param json
	 * @return
	 */
	public static String toOneLineString(Object json) {
		String text;
		if (json instanceof JSON) {
			text = ((JSON) json).toJSONString();
		} else {
			// Values other than fastjson types, such as org.json objects, go through their
			// toString.
			text = String.valueOf(json);
		}
		// Line breaks inside string values are already escaped, so only layout breaks go.
		return text.replace("\r", "").replace("\n", "");
	}

	/**
	 * 参数列表转为XML：&lt;root&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/root&gt;
	 * 
	 * @param params
	 * @param root
	 *            根元素名，为空时不加根元素
	 * @return
	 */
	public static String listNameValuePairToXml(List<NameValuePair> params, String root) {
		StringBuilder xml = new StringBuilder();
		// With an empty root, the result is a run of sibling elements.
		boolean hasRoot = !Tools.isStrEmpty(root);
		if (hasRoot) {
			xml.append('<').append(root).append('>');
		}
		for (NameValuePair pair : params) {
			// Only values are escaped, not names: the pair (a, "x<y") becomes <a>x&lt;y</a>.
			xml.append('<').append(pair.getName()).append('>');
			xml.append(escapeXml(pair.getValue()));
			xml.append("</").append(pair.getName()).append('>');
		}
		if (hasRoot) {
			xml.append("</").append(root).append('>');
		}
		return xml.toString();
	}

	private static String escapeXml(String value) {
		// A null value produces an empty element, for example <a></a>.
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * XML文本转为JSON文本：{"根元素名": 值}。只有文本的元素值为字符串；
	 * 有属性或子元素的元素值为对象（属性和子元素为键，同名子元素合为数组，文本放在"content"）
	 * 
	 * @param xml
	 * @return
	 */
	public static String xml2JSON(String xml) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			// The prolog and comments are skipped; a document with no element gives "{}".
			while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();
			}
			// An ordered JSONObject keeps elements and attributes in document order.
			JSONObject result = new JSONObject(true);
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				result.put(name, parseElement(parser));
			}
			return result.toJSONString();
		} catch (Exception e) {
			// Any failure, including errors thrown by parseElement, is wrapped with an empty error
			// code.
			throw new EmpException("", "XML转JSON失败：" + e.getMessage(), e);
		}
	}

	/**
	 * 解析当前START_TAG所在的元素，返回后停在其END_TAG
	 */
	private static Object parseElement(XmlPullParser parser) throws Exception {
		JSONObject object = new JSONObject(true);
		// Attributes go in first, so a child element with the same name as an attribute is merged
		// with that attribute's value into an array.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_TAG) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				Object child = parseElement(parser);
				// A repeated name turns into an array: <r><i>1</i><i>2</i></r> gives
				// {"r":{"i":["1","2"]}}.
				Object old = object.get(name);
				if (old == null) {
					object.put(name, child);
				} else if (old instanceof JSONArray) {
					((JSONArray) old).add(child);
				} else {
					JSONArray array = new JSONArray();
					array.add(old);
					array.add(child);
					object.put(name, array);
				}
			} else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT) {
				// Text is gathered across mixed content and trimmed once at the end.
				text.append(parser.getText());
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				// A document that ends inside an element stops here rather than looping.
				throw new EmpException("", "XML元素未结束");
			}
			eventType = parser.next();
		}
		String content = text.toString().trim();
		// A plain element collapses to its text: <a> x </a> gives "x", and <a/> gives "".
		if (object.isEmpty()) {
			return content;
		}
		if (content.length() > 0) {
			object.put("content", content);
		}
		return object;
	}
}
