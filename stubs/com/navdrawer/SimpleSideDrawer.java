package com.navdrawer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small working replacement for the third-party SimpleSideDrawer, which no registry serves. The
 * drawer layout joins the activity's window behind its content, so the activity's own
 * findViewById finds its views; toggling slides the content aside to show it, or back to hide it.
 */
public class SimpleSideDrawer {

	private final Activity mActivity;
	private View mAbove;
	private View mLeftBehind;

	public SimpleSideDrawer(Activity activity) {
		mActivity = activity;
	}

	public View setLeftBehindContentView(int layoutId) {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		mAbove = content.getChildAt(0);
		mLeftBehind = mActivity.getLayoutInflater().inflate(layoutId, content, false);
		mLeftBehind.setVisibility(View.GONE);
		content.addView(mLeftBehind, 0);
		return mLeftBehind;
	}

	public void toggleLeftDrawer() {
		boolean open = mLeftBehind.getVisibility() != View.VISIBLE;
		mLeftBehind.setVisibility(open ? View.VISIBLE : View.GONE);
		mAbove.setTranslationX(open ? mLeftBehind.getLayoutParams().width : 0);
	}

}
