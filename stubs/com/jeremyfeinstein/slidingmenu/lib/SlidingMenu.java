package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry here serves: only the members that
 * MainActivity calls. The menu view lies behind the Activity's content; a left-to-right swipe over
 * the content slides the content aside and shows the menu, a right-to-left swipe slides it back.
 */
public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mMenu;
	private final int mTouchSlop;
	private View mContent;
	private float mDownX;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMenu = new FrameLayout(context);
		mMenu.setVisibility(View.GONE);
		addView(mMenu);
	}

	/** Puts this view in place of the Activity's content, with the content above the menu. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = parent.getChildAt(0);
		parent.removeView(mContent);
		addView(mContent);
		parent.addView(this);
	}

	public void setMenu(int layoutId) {
		LayoutInflater.from(getContext()).inflate(layoutId, mMenu);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			return false;
		}
		float dx = event.getX() - mDownX;
		boolean open = mMenu.getVisibility() == View.VISIBLE;
		if ((!open && dx > mTouchSlop) || (open && dx < -mTouchSlop)) {
			mMenu.setVisibility(open ? View.GONE : View.VISIBLE);
			mContent.setTranslationX(open ? 0 : getWidth() * 3 / 4);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		onInterceptTouchEvent(event);
		return true;
	}
}
