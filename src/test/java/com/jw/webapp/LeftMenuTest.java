/*
 * Checks the left menu of the main screen under Robolectric. The tests cover opening and closing
 * the menu with a swipe, the page each item opens, attaching the menu fragment to a container
 * given by the fragment manager, and how the comment and complaint items mark themselves as
 * selected.
 */
package com.jw.webapp;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.webapp.activity.MainActivity;
import com.jw.webapp.activity.WapWebActivity;
import com.jw.webapp.consts.AuthCenterConsts;
import com.jw.webapp.fragment.LeftMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

	/**
	 * Sends a down, a move to the midpoint and an up at y=300, 50 ms apart, to the window's decor
	 * view. For example, 20 to 300 moves through x=160.
	 */
	private static void swipe(MainActivity activity, float fromX, float toX) {
		View screen = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void swipeOpensAndClosesTheMenu() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View login = activity.findViewById(R.id.frag_leftmenu_layout_login);
		// The login item is not visible until the menu is open.
		assertFalse(login.isShown());
		// A swipe from the left edge to the right shows the menu, and the reverse swipe hides it
		// again.
		swipe(activity, 20, 300);
		assertTrue(login.isShown());
		swipe(activity, 300, 20);
		assertFalse(login.isShown());
	}

	@Test
	public void eachItemOpensItsPage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The about entry is clicked through its text view, while the other entries are clicked
		// through their layouts.
		int[] items = { R.id.frag_leftmenu_layout_login, R.id.frag_leftmenu_layout_comment,
				R.id.frag_leftmenu_layout_complaint, R.id.frag_leftmenu_txt_about };
		// Login and about open root-relative pages, while comment and complaint both open
		// EquipmentCheckIndexUrl.
		String[] pages = { AuthCenterConsts.WebRootUrlConfig + AuthCenterConsts.LoginUrl,
				AuthCenterConsts.EquipmentCheckIndexUrl, AuthCenterConsts.EquipmentCheckIndexUrl,
				AuthCenterConsts.WebRootUrlConfig + AuthCenterConsts.AboutUrl };
		for (int i = 0; i < items.length; i++) {
			activity.findViewById(items[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop reads
			// the intent from its own click.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(WapWebActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(pages[i], started.getStringExtra(WapWebActivity.KEY_URL));
		}
	}

	@Test
	public void menuFitsAContainerTheFragmentManagerGives() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		LeftMenuFragment menu = new LeftMenuFragment();
		// commitNow attaches the fragment immediately, so its view exists when the next line
		// checks it.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
		assertEquals(activity.findViewById(android.R.id.content), menu.getView().getParent());
	}

	/**
	 * Checks the selected or unselected look of one item. Selected means a green background and
	 * white text; unselected means a white background and color_black_59 text. The icon is checked
	 * against the drawable resource id passed in.
	 */
	private static void assertMarked(MainActivity activity, int layout, int img, int txt, int icon, boolean marked) {
		int background = activity.getColor(marked ? R.color.color_green : R.color.color_white);
		int text = activity.getColor(marked ? R.color.color_white : R.color.color_black_59);
		assertEquals(background, ((ColorDrawable) activity.findViewById(layout).getBackground()).getColor());
		assertEquals(icon, shadowOf(((ImageView) activity.findViewById(img)).getDrawable()).getCreatedFromResId());
		assertEquals(text, ((TextView) activity.findViewById(txt)).getCurrentTextColor());
	}

	@Test
	public void commentAndComplaintMarkOnlyThemselves() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Clicking comment selects it and leaves complaint with its default look.
		activity.findViewById(R.id.frag_leftmenu_layout_comment).performClick();
		assertMarked(activity, R.id.frag_leftmenu_layout_comment, R.id.frag_leftmenu_img_comment,
				R.id.frag_leftmenu_txt_comment, R.drawable.left_menu_comment_selected_icon, true);
		assertMarked(activity, R.id.frag_leftmenu_layout_complaint, R.id.frag_leftmenu_img_complaint,
				R.id.frag_leftmenu_txt_complaint, R.drawable.left_menu_complaint_default_icon, false);

		// Clicking complaint then moves the selection: comment goes back to its default icon and
		// colors.
		activity.findViewById(R.id.frag_leftmenu_layout_complaint).performClick();
		assertMarked(activity, R.id.frag_leftmenu_layout_comment, R.id.frag_leftmenu_img_comment,
				R.id.frag_leftmenu_txt_comment, R.drawable.left_menu_comment_default_icon, false);
		assertMarked(activity, R.id.frag_leftmenu_layout_complaint, R.id.frag_leftmenu_img_complaint,
				R.id.frag_leftmenu_txt_complaint, R.drawable.left_menu_complaint_selected_icon, true);
	}
}
