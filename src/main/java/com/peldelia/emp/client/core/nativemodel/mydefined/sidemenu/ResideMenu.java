package com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrora.xth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu that lies under its content: opening it slides the content aside (and, with isScale,
 * shrinks it to the scale value) to show the left menu, with a shadow behind the content.
 * Horizontal swipes open and close it unless scrolling or their direction is disabled; a tap on
 * the content of an open menu closes it. The listener hears when opening or closing has ended.
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	/**
	 * Touch states: DOWN until a move passes a threshold, then HORIZANTAL (the menu follows the
	 * finger) or VERTICAL (left to the content); DONE ignores the rest of the gesture.
	 */
	private static final int PRESSED_MOVE_HORIZANTAL = 2;
	private static final int PRESSED_DOWN = 3;
	private static final int PRESSED_DONE = 4;
	private static final int PRESSED_MOVE_VERTICAL = 5;

	private static final int ANIMATION_DURATION = 250;
	/** Part of the screen width the content moves aside when the menu is open. */
	private static final float OPEN_OFFSET = 0.6f;
	/** How much larger than the content the shadow is drawn. */
	private static final float SHADOW_SCALE_ADD = 0.05f;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	/** Holds the page shown when the menu is closed. */
	public ViewGroup contentView;
	/** Holds the left menu's views, one under another. */
	public ViewGroup leftView;
	/** Whether the content shrinks as the menu opens. */
	public boolean isScale = true;

	private ImageView ivShadow;
	private Activity activity;
	private OnMenuListener menuListener;
	/**
	 * With 0.8, the open content is drawn at 80% and its shadow at 85%.
	 */
	private float mScaleValue = 0.8f;
	private boolean isOpened = false;
	private boolean enableScroll = true;
	private List<Integer> disabledSwipeDirection = new ArrayList<Integer>();
	private List<View> ignoredViews = new ArrayList<View>();

	private int scaleDirection = DIRECTION_LEFT;
	private int pressedState = PRESSED_DOWN;
	private float lastActionDownX;
	private float lastActionDownY;
	private float progressAtDown;
	private float progress = 0f;
	private boolean isInIgnoredView = false;
	/**
	 * Set on down; while true, the whole gesture is kept from the content.
	 */
	private boolean touchOnOpenContent = false;

	public ResideMenu(Context context) {
		super(context);
		// The inflated layout supplies iv_background and iv_shadow, which the views below are
		// placed around.
		LayoutInflater.from(context).inflate(R.layout.residemenu, this);
		ImageView ivBackground = (ImageView) findViewById(R.id.iv_background);
		ivShadow = (ImageView) findViewById(R.id.iv_shadow);
		ivShadow.setVisibility(View.INVISIBLE);

		LinearLayout left = new LinearLayout(context);
		left.setOrientation(LinearLayout.VERTICAL);
		left.setVisibility(View.INVISIBLE);
		leftView = left;
		contentView = new FrameLayout(context);

		// Back to front: background, left menu, shadow, content.
		ViewGroup holder = (ViewGroup) ivShadow.getParent();
		holder.addView(leftView, holder.indexOfChild(ivBackground) + 1, new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		holder.addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The menu measures how far the content moves aside against this activity's screen.
	 */
	public void attachToActivity(Activity activity) {
		// getOpenTranslation reads this activity's window, so it has to be set before the menu
		// opens or is dragged.
		this.activity = activity;
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void setScaleValue(float scaleValue) {
		this.mScaleValue = scaleValue;
	}

	/**
	 * Swipes in this direction (DIRECTION_LEFT opens the left menu) no longer open a menu.
	 */
	public void setDirectionDisable(int direction) {
		// Adding a direction twice changes nothing more.
		disabledSwipeDirection.add(direction);
	}

	/**
	 * Touches starting on the ignored views are not taken as swipes; this empties that list.
	 */
	public void clearIgnoredViewList() {
		ignoredViews.clear();
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	public void openMenu(int direction) {
		isOpened = true;
		prepareDirection(direction);
		animateTo(1f, new Runnable() {
			@Override
			public void run() {
				if (menuListener != null) {
					menuListener.openMenu();
				}
			}
		});
	}

	public void closeMenu() {
		isOpened = false;
		// The last direction's pivots and side are kept, so the content closes the way it opened.
		animateTo(0f, new Runnable() {
			@Override
			public void run() {
				// The menu and shadow are hidden only after the slide ends, so they stay in sight
				// while it runs.
				leftView.setVisibility(View.INVISIBLE);
				ivShadow.setVisibility(View.INVISIBLE);
				if (menuListener != null) {
					menuListener.closeMenu();
				}
			}
		});
	}

	private void prepareDirection(int direction) {
		scaleDirection = direction;
		if (direction == DIRECTION_LEFT) {
			leftView.setVisibility(View.VISIBLE);
		}
		ivShadow.setVisibility(View.VISIBLE);
		// The content shrinks towards the edge that stays in sight.
		float pivotX = direction == DIRECTION_LEFT ? 0 : contentView.getWidth();
		float pivotY = contentView.getHeight() / 2f;
		contentView.setPivotX(pivotX);
		contentView.setPivotY(pivotY);
		ivShadow.setPivotX(pivotX);
		ivShadow.setPivotY(pivotY);
	}

	private float getOpenTranslation() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// E.g. a screen 1080 px wide moves the open content 648 px aside.
		float translation = metrics.widthPixels * OPEN_OFFSET;
		return scaleDirection == DIRECTION_LEFT ? translation : -translation;
	}

	private float scaleAt(float p) {
		float scale = isScale ? mScaleValue : 1f;
		// E.g. scale 0.8 at p 0.5 gives 1 - 0.2 * 0.5 = 0.9.
		return 1f - (1f - scale) * p;
	}

	private float shadowScaleAt(float p) {
		// At p 1 with scale 0.8 the shadow is 0.85.
		return isScale ? scaleAt(p) + SHADOW_SCALE_ADD * p : 1f;
	}

	/**
	 * Puts the content where it is at p, 0 closed and 1 open.
	 */
	private void applyProgress(float p) {
		progress = p;
		float translation = getOpenTranslation() * p;
		contentView.setScaleX(scaleAt(p));
		contentView.setScaleY(scaleAt(p));
		contentView.setTranslationX(translation);
		ivShadow.setScaleX(shadowScaleAt(p));
		ivShadow.setScaleY(shadowScaleAt(p));
		ivShadow.setTranslationX(translation);
	}

	private void animateTo(float p, Runnable endAction) {
		// progress takes the target value at once, not as the animation runs.
		progress = p;
		float translation = getOpenTranslation() * p;
		ivShadow.animate().scaleX(shadowScaleAt(p)).scaleY(shadowScaleAt(p)).translationX(translation)
				.setDuration(ANIMATION_DURATION);
		contentView.animate().scaleX(scaleAt(p)).scaleY(scaleAt(p)).translationX(translation)
				.setDuration(ANIMATION_DURATION).withEndAction(endAction);
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : ignoredViews) {
			v.getGlobalVisibleRect(rect);
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	private boolean isOnContent(MotionEvent ev) {
		Rect rect = new Rect();
		// The hit rect follows the content's scale and translation.
		contentView.getHitRect(rect);
		// getX and getY are in this layout's coordinates, the same ones the hit rect uses.
		return rect.contains((int) ev.getX(), (int) ev.getY());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastActionDownX = ev.getX();
			lastActionDownY = ev.getY();
			// A drag starts from fully open or fully closed, not from a value still animating.
			progressAtDown = isOpened ? 1f : 0f;
			isInIgnoredView = isInIgnoredView(ev);
			// The content of an open menu gets no touches: a tap there closes the menu.
			touchOnOpenContent = isOpened && isOnContent(ev);
			pressedState = PRESSED_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isInIgnoredView || !enableScroll) {
				break;
			}
			if (pressedState != PRESSED_DOWN && pressedState != PRESSED_MOVE_HORIZANTAL) {
				break;
			}
			int xOffset = (int) (ev.getX() - lastActionDownX);
			int yOffset = (int) (ev.getY() - lastActionDownY);
			if (pressedState == PRESSED_DOWN) {
				// Thresholds are raw pixels; the vertical one is checked first, so a diagonal move
				// past 25 px in y counts as vertical.
				if (yOffset > 25 || yOffset < -25) {
					pressedState = PRESSED_MOVE_VERTICAL;
					break;
				}
				if (xOffset < -50 || xOffset > 50) {
					// An open menu keeps its direction, and the drag can move it either way.
					if (!isOpened) {
						// Swiping right brings the left menu in.
						int direction = xOffset > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
						if (disabledSwipeDirection.contains(direction)) {
							pressedState = PRESSED_DONE;
							break;
						}
						prepareDirection(direction);
					}
					pressedState = PRESSED_MOVE_HORIZANTAL;
					// The views under the finger lose the gesture to the menu.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (pressedState == PRESSED_MOVE_HORIZANTAL) {
				float distance = Math.abs(getOpenTranslation());
				float moved = scaleDirection == DIRECTION_LEFT ? xOffset : -xOffset;
				// E.g. distance 648 on an open left menu: a 324 px move to the left gives p = 1 -
				// 0.5 = 0.5.
				float p = progressAtDown + moved / distance;
				applyProgress(Math.max(0f, Math.min(1f, p)));
				// The move is consumed, so the children see nothing of it.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedState == PRESSED_MOVE_HORIZANTAL) {
				pressedState = PRESSED_DONE;
				// A release past halfway opens the menu; one at or below it closes the menu.
				if (progress > 0.5f) {
					openMenu(scaleDirection);
				} else {
					closeMenu();
				}
				return true;
			}
			// PRESSED_DOWN here means the finger never passed a threshold, so this was a tap.
			if (touchOnOpenContent && pressedState == PRESSED_DOWN) {
				pressedState = PRESSED_DONE;
				closeMenu();
				return true;
			}
			break;
		default:
			break;
		}
		if (touchOnOpenContent) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
