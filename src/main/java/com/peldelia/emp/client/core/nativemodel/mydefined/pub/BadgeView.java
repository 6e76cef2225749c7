package com.peldelia.emp.client.core.nativemodel.mydefined.pub;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldelia.emp.client.uitl.Tools;

/**
 * A small round badge (white text on red, for example an unread count) shown over the top right
 * corner of a target view. The target is put into a FrameLayout that takes its place and its
 * layout parameters in the parent, and the badge is laid over it; show makes the badge visible.
 */
public class BadgeView extends TextView {

	private static final int BADGE_COLOR = Color.parseColor("#CCFF0000");

	public BadgeView(Context context, View target) {
		super(context);

		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int paddingH = Tools.dip2px(context, 5f);
		int paddingV = Tools.dip2px(context, 1f);
		setPadding(paddingH, paddingV, paddingH, paddingV);
		int minSize = Tools.dip2px(context, 16f);
		setMinWidth(minSize);
		setMinHeight(minSize);

		// The radius is half the 16dp minimum height, so the ends come out round.
		float r = Tools.dip2px(context, 8f);
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[] { r, r, r, r, r, r, r, r },
				null, null));
		background.getPaint().setColor(BADGE_COLOR);
		setBackgroundDrawable(background);

		// Hidden until show is called.
		setVisibility(View.GONE);
		applyTo(target);
	}

	private void applyTo(View target) {
		// The params are taken before removal, so the container gets the target's exact place and
		// size.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		// A target with no parent is only wrapped; the container is then left for the caller to
		// place.
		if (parent != null) {
			int index = parent.indexOfChild(target);
			// The index keeps the container in the target's place among its siblings.
			parent.removeView(target);
			parent.addView(container, index, lp);
		}
		container.addView(target);
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		// Added after the target, so the badge is drawn over it.
		container.addView(this, badgeParams);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
