package com.peldelia.emp.client.core.nativeui;

/**
 * A view whose position can be animated to a target over a number of milliseconds; x and y are
 * pixels.
 */
public interface IMoveable {

	/**
	 * x and y are the target left and top; the move starts from the current position.
	 */
	void moveTo(int x, int y, int time);

	void moveToX(int x, int time);

	void moveToY(int y, int time);
}
