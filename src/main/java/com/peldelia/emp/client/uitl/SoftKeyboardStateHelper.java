package com.peldelia.emp.client.uitl;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听软键盘的打开和关闭
 */
public class SoftKeyboardStateHelper {

	/**
	 * keyboardHeightInPx is the whole height difference, so it includes the status and navigation
	 * bars.
	 */
	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();

	private final View activityRootView;

	/**
	 * Listeners hear only transitions. Repeated layout passes with the same state send nothing.
	 */
	private boolean isSoftKeyboardOpened = false;

	public SoftKeyboardStateHelper(View activityRootView) {
		this.activityRootView = activityRootView;
		// A view not yet attached keeps its listeners until it joins the window's tree.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						checkKeyboardState();
					}
				});
	}

	private void checkKeyboardState() {
		Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		// The root is read at each layout: the view passed in may have been attached since.
		int rootHeight = activityRootView.getRootView().getHeight();
		int heightDiff = rootHeight - (r.bottom - r.top);
		// Status and navigation bars make a small difference; a keyboard takes over a quarter.
		boolean opened = rootHeight > 0 && heightDiff > rootHeight / 4;
		if (!isSoftKeyboardOpened && opened) {
			isSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardOpened(heightDiff);
			}
		} else if (isSoftKeyboardOpened && !opened) {
			isSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardClosed();
			}
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		// A listener added while the keyboard is open hears nothing until the next transition.
		listeners.add(listener);
	}
}
