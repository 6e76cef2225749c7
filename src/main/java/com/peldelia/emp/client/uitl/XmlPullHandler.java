/*
 * Walks an XML resource parser from its current event to the end of the document and collects each
 * element's trimmed text into a map keyed by element name, closing the parser whether parsing
 * finishes or throws.
 */
package com.peldelia.emp.client.uitl;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用Pull方式解析Res中定义的XML
 */
public class XmlPullHandler {

	/**
	 * 解析整个文档，返回各元素名与其文本的对应关系（同名元素取最后一个）
	 * 
	 * @param parser
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static Map<String, String> doParse(XmlResourceParser parser)
			throws XmlPullParserException, IOException {
		Map<String, String> values = new HashMap<String, String>();
		try {
			String name = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					break;
				case XmlPullParser.TEXT:
					// Only text directly inside an element counts; whitespace between tags is
					// skipped.
					String text = parser.getText();
					if (name != null && text != null && text.trim().length() > 0) {
						values.put(name, text.trim());
					}
					break;
				case XmlPullParser.END_TAG:
					// Clearing the name here means text after a child's end tag is ignored: for
					// <a>x<b>y</b>z</a> the map gets a=x and b=y, and z is dropped.
					name = null;
					break;
				}
				eventType = parser.next();
			}
		} finally {
			parser.close();
		}
		return values;
	}
}
