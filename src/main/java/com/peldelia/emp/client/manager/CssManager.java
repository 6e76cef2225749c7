/*
 * Builds and caches one CssSheet per app, skin and dpi folder, filling each from that skin's
 * component stylesheet and then its custom stylesheet. A stylesheet missing from the install
 * folder is read from the matching assets path instead. The short getCssRule takes the current app
 * id and its adapted skin and dpi from AppManager, so adapte must have run for that app.
 * methodToCss separately maps attribute names to CSS property names.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.css.CssRule;
import com.peldelia.emp.client.manager.css.CssSheet;
import com.peldelia.emp.client.uitl.CssUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 样式管理类
 * 
 * 
 */
public class CssManager {
	/**
	 * Keyed as appId|skinId|dpiDir, e.g. app1|blue|drawable-hdpi; entries stay until clear is
	 * called.
	 */
	private static Map<String, CssSheet> cssCache = new HashMap<String, CssSheet>();
	/**
	 * Several attributes share a property: textAlign and hAlign both give text-align, and fontBold
	 * gives font-weight; names not listed give null.
	 */
	private static HashMap<String, String> methodToCss = new HashMap<String, String>();
	static {
		methodToCss.put("fontSize", "font-size");
		methodToCss.put("textAlign", "text-align");
		methodToCss.put("backgroundColor", "background-color");
		methodToCss.put("backgroundImage", "background-image");
		methodToCss.put("backgroundImagePress", "background-image-press");
		methodToCss.put("focusBackgroundImage", "background-image-focus");
		methodToCss.put("fontFamily", "font-family");
		methodToCss.put("fontBold", "font-weight");
		methodToCss.put("verticalAlign", "vertical-align");

		methodToCss.put("marginTop", "margin-top");
		methodToCss.put("marginRight", "margin-right");
		methodToCss.put("marginLeft", "margin-left");
		methodToCss.put("marginBottom", "margin-bottom");
		methodToCss.put("paddingRight", "padding-right");
		methodToCss.put("paddingTop", "padding-top");
		methodToCss.put("paddingRight", "padding-right");
		methodToCss.put("paddingBottom", "padding-bottom");
		methodToCss.put("paddingLeft", "padding-left");
		methodToCss.put("hAlign", "text-align");
		methodToCss.put("vAlign", "vertical-align");

		methodToCss.put("stretchLeft", "stretch-left");
		methodToCss.put("stretchRight", "stretch-right");
		methodToCss.put("stretchTop", "stretch-top");
		methodToCss.put("stretchBottom", "stretch-bottom");
		methodToCss.put("titleImage", "title-image");
		methodToCss.put("infoImage", "info-image");
		methodToCss.put("btnImage", "btn-image");
		methodToCss.put("btnPressImage", "btn-press-image");
		methodToCss.put("closeImage", "close-image");

	}

	/**
	 * Sheets are rebuilt on their next request; the name mapping is kept.
	 */
	public static void clear() {
		cssCache.clear();
	}

	/**
	 * 新建css表达式，依次加载组件样式和自定义样式
	 * 
	 * @param appId
	 * @return
	 */
	private static CssSheet createSheet(String appId, String skinId,
			String dpiDir) {
		CssSheet sheet = new CssSheet();
		String resPath = null;
		try {
			resPath = ResourceManager.getResourceAbsPathFormRes(appId, skinId,
					dpiDir, "/css/_emp__component.css");
			if (!FileUtil.isFileExist(resPath)) {
				resPath = ResourceManager.convertToAssetPath(resPath);
			}

			CssUtil.buildSheet(sheet, resPath);
		} catch (Throwable t) {
			// A failure is only logged, so the custom stylesheet is still tried, and a partly or
			// wholly empty sheet can be returned and cached.
			Log.e(CssManager.class.getSimpleName(), "加载资源" + resPath + "出错."
					+ t);
		}
		try {
			// The custom stylesheet is built into the same sheet after the component one.
			resPath = ResourceManager.getResourceAbsPathFormRes(appId, skinId,
					dpiDir, "/css/_emp__custom.css");
			if (!FileUtil.isFileExist(resPath)) {
				resPath = ResourceManager.convertToAssetPath(resPath);
			}
			CssUtil.buildSheet(sheet, resPath);
		} catch (Throwable t) {
			Log.e(CssManager.class.getSimpleName(), "加载资源" + resPath + "出错."
					+ t);
		}
		return sheet;
	}

	public static String convertCssName(String attrName) {
		return methodToCss.get(attrName);
	}

	/**
	 * 获取组件创建的时候的默认css样式
	 * 
	 * @param componentName
	 * @return
	 */
	public static CssRule getCssRule(String componentName, String attrName) {
		String appId = AppManager.getCurrentAppId();
		String dpidir = AppManager.getAdapteDpi(appId);
		// If adapte never ran for the app, both values are null and the sheet is cached under
		// app1|null|null.
		String skinId = AppManager.getAdapteSkin(appId);
		return getCssRule(appId, skinId, dpidir, componentName, attrName);
	}

	/**
	 * 获取组件创建的时候的默认css样式
	 * 
	 * @param componentName
	 * @return
	 */
	public static CssRule getCssRule(String appId, String skinId, String dpiDir,
			String componentName, String attrName) {
		CssSheet sheet = getCssSheet(appId, skinId, dpiDir);
		return sheet.getCssRule(componentName, attrName);
	}

	/**
	 * 获取css，首次使用才读取文件
	 * 
	 * @param appId
	 * @param skinId
	 * @param dpiDir
	 * @return
	 */
	public static CssSheet getCssSheet(String appId, String skinId,
			String dpiDir) {
		CssSheet sheet = CssManager.cssCache.get(appId + "|" + skinId + "|"
				+ dpiDir);
		// The first request for a key reads the files; later ones reuse the cached sheet even if
		// the files change.
		if (sheet == null) {
			sheet = createSheet(appId, skinId, dpiDir);
			CssManager.cssCache.put(appId + "|" + skinId + "|" + dpiDir, sheet);
		}
		return sheet;
	}

}
