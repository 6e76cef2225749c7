package com.peldelia.emp.client.start;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix: Robolectric's AssetManager.list(dir) names every file below dir with its relative path, where a device
 * names the dir's own entries (files and folders). This shadow lists as a device does.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class DeviceAssetList extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		if (all == null) {
			// A null list from the host is passed on as it is.
			return null;
		}
		Set<String> entries = new LinkedHashSet<String>();
		for (String name : all) {
			// "a/b/c.png" and "a/d.png" both give "a"; the LinkedHashSet keeps one "a" and the
			// order in which entries were first seen.
			entries.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
		}
		return entries.toArray(new String[0]);
	}
}
