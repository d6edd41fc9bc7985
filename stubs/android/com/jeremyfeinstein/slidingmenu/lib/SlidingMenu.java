/*
 * Replacement (own code) for jfeinstein10's SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
 * which is not served by any package registry. It is a small working right-side menu with only the members the app
 * calls: it wraps the activity's content view, inflates the menu layout into a panel on the right that is hidden until
 * shown, and opens/closes it without animation, telling the open/closed listeners. The shadow is drawn as a strip on
 * the panel's left edge; mode, touch mode and fade degree are only kept.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	/** Holds the activity's former content views. */
	private final FrameLayout content;
	/** The right-side panel: the shadow strip, then the menu. */
	private final LinearLayout panel;
	private final View shadow;
	private final FrameLayout menu;
	private int mode;
	private int touchModeAbove;
	private float fadeDegree;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Activity activity) {
		super(activity);
		content = new FrameLayout(activity);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setClickable(true);
		panel.setVisibility(GONE);
		shadow = new View(activity);
		panel.addView(shadow, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
		menu = new FrameLayout(activity);
		panel.addView(menu, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/** The width of content left visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		((LayoutParams) panel.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(resId);
		panel.requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** Moves the children of android.R.id.content into this view and puts this view there instead. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			root.removeViewAt(0);
			content.addView(child);
		}
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
	}

	public boolean isMenuShowing() {
		return panel.getVisibility() == VISIBLE;
	}

	/** Shows the menu; there is no animation, so {@code animate} is ignored. */
	public void showMenu(boolean animate) {
		if (isMenuShowing())
			return;
		panel.setVisibility(VISIBLE);
		if (openedListener != null)
			openedListener.onOpened();
	}

	private void showContent() {
		if (!isMenuShowing())
			return;
		panel.setVisibility(GONE);
		if (closedListener != null)
			closedListener.onClosed();
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu(true);
	}

	/** A touch on the content left visible beside the open menu closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isMenuShowing() && event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() < panel.getLeft()) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}
}
