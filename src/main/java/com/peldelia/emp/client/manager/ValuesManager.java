/*
 * Loads each app's localization properties once, in initValues, and answers lookups from them. For
 * every configured app, in sorted id order, it picks a file named after the device locale, falling
 * back to values-zh.prop. It looks for that file in the app's installed res/values folder and then
 * in the packaged assets. Apps with neither file get no entry. initValues sets the Context the
 * other methods use, and ConfigManager must already hold the app configs.
 */
package com.peldelia.emp.client.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

/**
 * 国际化一些参数
 * 
 * 
 */
public class ValuesManager {
	private static Context context;
	/**
	 * Keyed by app id; a value is null when the file was found but could not be loaded.
	 */
	public static HashMap<String, Properties> valuesList = new HashMap<String, Properties>();

	/**
	 * 处理resouces绝对路径
	 * 
	 * @param app
	 * @param result
	 * @param fileName
	 *            国际化文件名称
	 */
	private static void dealPropertiesPath(AppConfig app, JSONObject result,
			String fileName) {
		String valuesPath = null;
		// 处理国际化绝对路径
		valuesPath = ResourceManager.getValuesPathFormRes(app.getAppId(),
				fileName);

		// 文件不存在时再找assets中的资源
		if (ifFileExits(valuesPath)) {
			// The install folder wins over assets; when both are missing, valuesPath stays unset.
			result.put("valuesPath", valuesPath);
		} else {
			String tempPath = ResourceManager.convertToAssetPath(valuesPath);
			if (ifFileExits(tempPath)) {
				result.put("valuesPath", tempPath);
			}
		}

	}

	// 收集有国际化文件的应用及其文件路径
	private static JSONArray getAllApps() {

		HashMap<String, AppConfig> apps = ConfigManager.getAppConfigs();
		Object[] appsTemp = apps.keySet().toArray();
		Arrays.sort(appsTemp);

		// Computed once and used for every app.
		String fristString = getCurrentLanguageProperties();
		AppConfig app = null;
		JSONObject result = null;
		JSONArray results = new JSONArray();
		for (Object element : appsTemp) {
			result = new JSONObject();
			app = apps.get(element);
			result.put("appId", app.getAppId());

			// 针对第一次需要加载的国际化文件
			dealPropertiesPath(app, result, fristString);

			if (!result.containsKey("valuesPath")) {
				dealPropertiesPath(app, result, "values-zh.prop");
			}

			// 只有有国际化文件时加到Json，否则没有必要加入
			if (result.containsKey("valuesPath")) {
				results.add(result);
			}
		}
		return results;
	}

	private static String getCurrentLanguageProperties() {
		String mProStr = null;
		String language = context.getResources().getConfiguration().locale
				.getLanguage();
		String region = context.getResources().getConfiguration().locale
				.getCountry();

		// TW or HK regions take values-fan.prop whatever the language; otherwise an English locale
		// gives values-en.prop.
		if ("TW".equals(region) || "HK".equals(region)) {
			mProStr = "values-fan.prop";
		} else {
			mProStr = "values-" + language + ".prop";
		}
		return mProStr;
	}

	/**
	 * 获取国际化
	 * 
	 * @param appId
	 *            应用ID
	 * @param value
	 *            录入的变量的值
	 * @return 返回读取获得的值
	 */
	public static String getLanguageValue(String appId, String value) {
		String result = null;

		// Properties come from the current app; the appId argument is not read.
		Properties properties = getValuesByAppId(AppManager.getCurrentAppId());

		if (properties != null) {
			// The key is value without its first ten characters; a missing or empty entry returns
			// value unchanged, and so does an app with no properties.
			result = properties.getProperty(value.substring(10));
			if (!Tools.isStrEmpty(result)) {
				value = result;
			}
		}

		return value;
	}

	/**
	 * 根据应用ID获取已加载的应用国际化数据
	 * 
	 * @param app
	 * @return
	 */
	public static Properties getValuesByAppId(String app) {

		return valuesList.get(app);
	}

	// 判断文件是否存在 (an assets:// path is looked for in the packaged assets)
	private static boolean ifFileExits(String dir) {
		if (dir.startsWith("assets://")) {
			try {
				// An assets path counts as present when the asset opens; it is closed at once, and
				// a failure means absent.
				context.getAssets().open(dir.replace("assets://", "")).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return new File(dir).exists() ? true : false;
	}

	public static void initValues(Context context) {
		// 初始化的时候获取国际化文件
		ValuesManager.context = context;
		JSONArray results = getAllApps();
		JSONObject result = null;

		for (int i = 0; i < results.size(); i++) {
			result = results.getJSONObject(i);

			Properties pro = loadProperties(result.getString("valuesPath"));
			// loadProperties may return null, which is stored as it is.
			valuesList.put(result.getString("appId"), pro);

		}
	}

	// 通过文件路径获取资源文件
	private static Properties loadProperties(String dir) {

		Properties pro = null;
		try {
			pro = new Properties();
			Reader reader = null;
			if (ifFileExits(dir)) {
				InputStream inStream = FileUtil.getFileInputStream(dir);
				reader = new BufferedReader(new InputStreamReader(inStream));
				pro.load(reader);
			} else {
				pro = null;
			}

		} catch (Exception e) {
			// Any read or parse failure is logged and yields null.
			Log.d("values", "获取资源文件失败");
			pro = null;
		}
		return pro;
	}
}
