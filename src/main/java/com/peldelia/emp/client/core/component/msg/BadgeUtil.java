package com.peldelia.emp.client.core.component.msg;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标(未读消息数)
 */
public class BadgeUtil {

	/**
	 * Keeps the count in the preferences "badge" (key "count") and sends it in the broadcasts the
	 * launchers listen for (Samsung/LG and others, Sony, HTC); a launcher without badges ignores
	 * them.
	 */
	public static void setBadgeCount(Context context, int count) {
		// commit() writes the count before the broadcasts go out.
		context.getSharedPreferences("badge", Context.MODE_PRIVATE).edit().putInt("count", count).commit();

		String packageName = context.getPackageName();
		// This stays null when the package has no launch activity. The broadcasts then carry a
		// null class name.
		String className = null;
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null && launch.getComponent() != null) {
			className = launch.getComponent().getClassName();
		}

		// The broadcast names no receiver, so every launcher registered for the action gets it.
		Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badge.putExtra("badge_count", count);
		badge.putExtra("badge_count_package_name", packageName);
		badge.putExtra("badge_count_class_name", className);
		context.sendBroadcast(badge);

		Intent sony = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
		sony.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
		// A count of 0 tells the launcher to hide the badge.
		sony.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
		sony.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
		sony.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", packageName);
		context.sendBroadcast(sony);

		Intent htc = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
		htc.putExtra("packagename", packageName);
		htc.putExtra("count", count);
		context.sendBroadcast(htc);
	}
}
