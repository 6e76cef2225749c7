/*
 * A stack of view names held in a LinkedList whose head is the top. push adds at the front, and
 * pop and top work on the front. An empty stack pops nothing and top returns null.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

import com.peldelia.emp.client.debug.Log;

import java.util.LinkedList;

public class TabStack {
	private LinkedList<String> views = new LinkedList<String>();

	public void clear() {
		views.clear();
	}

	// 返回viewsName在堆栈里面的位置。例如：A->B->C->D ,查询的viewsName是C ，那么返回的位置是1；
	public int getIndexByViewsName(String viewsName) {
		int index = -1;
		// Scans every entry and keeps the last match, so with duplicates the deepest index is
		// returned; -1 means not found.
		for (int i = 0; i < size(); i++) {
			if (viewsName.equals(views.get(i))) {
				index = i;
			}
		}
		Log.d("返回值：", index+"");
		return index;
	}

	/**
	 * 返回viewsName在堆栈里面的位置加1，未找到时返回0
	 */
	public int getTheSumToPop(String viewsName) {
		// indexOf finds the topmost match; in D,C,B,A, C is at index 1 and the result is 2.
		int ithIndex = views.indexOf(viewsName);
		return ithIndex + 1;
	}

	public boolean isEmpty() {
		return views.isEmpty();
	}

	public void pop() {
		if (!views.isEmpty()) {
			views.removeFirst();
		}
	}

	public void popSome(int sum) {
		// Runs sum+1 times, so popSome(0) pops one entry; a pop on an empty stack does nothing.
		for (int i = 0; i <= sum; i++) {
			pop();
		}
	}

	public void popSome(String cyclingView) {
		int pos = getTheSumToPop(cyclingView);
		// Pops cyclingView and the entries above it, pos in all; none when it is not in the stack.
		popSome(pos - 1);
	}

	public void push(String aView) {
		views.addFirst(aView);
		for (int i = 0; i < size(); i++) {
			if (Log.isDebug()) {
				Log.d("stack内容： " + i, views.get(i));
			}
		}

	}

	public int size() {
		return views.size();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String str : views) {
			sb.append(str).append("--->");
		}
		return sb.toString();
	}

	public String top() {

		if (!views.isEmpty()) {
			return views.getFirst();
		}
		return null;

	}

	public void traverse() {
		// Empties the stack one pop at a time, with the same result as clear.
		while (!isEmpty()) {
			pop();
		}
	}
}
