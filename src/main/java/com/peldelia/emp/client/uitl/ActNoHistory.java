/*
 * Builds and starts activity intents that carry FLAG_ACTIVITY_CLEAR_TOP. When the target activity
 * is already in the task, the activities above it are finished. The go methods just start what the
 * matching getIntent builds.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.Intent;

/**
 * Title: ActNoHistory
 * </p>
 * <p>
 * Description: 打开不带返回的页面 or 跳转效果
 * </p>
 *
 */
public class ActNoHistory {

	/**
	 * 跳转不带回退效果
	 *
	 */
	public static Intent getIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// setFlags replaces any flags already on the intent rather than adding to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * 跳转不带回退效果
	 *
	 */
	public static Intent getIntent(Context context, String className) {
		if (Tools.isStrEmpty(className)) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(context, className);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * 跳转不带回退效果
	 *
	 */
	public static void go(Context context, Class<?> cls) {
		context.startActivity(getIntent(context, cls));
	}

	/**
	 * 跳转不带回退效果
	 *
	 */
	public static void go(Context context, String className) {
		if (Tools.isStrEmpty(className)) {
			return;
		}
		context.startActivity(getIntent(context, className));
	}
}
