package com.peldelia.emp.client.baseauth;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.peldelia.emp.client.core.BaseActivity;

/**
 * Clipboard access for the capacity bridge: copy puts plain text on the system clipboard, paste
 * reads it back as text.
 */
public class BaseAuth {

	public static void copy(String text, BaseActivity context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// This replaces whatever the clipboard held. The clip's label is always "text".
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * Gives the text of the clipboard's first item, or "" when the clipboard holds nothing.
	 */
	public static String paste(BaseActivity context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return "";
		}
		// Only the first item is read. coerceToText also gives text for an item that holds a URI
		// or an intent rather than text.
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? "" : text.toString();
	}

}
