/*
 * Gives screens access to the host's support action bar that does nothing when it is missing. Each
 * helper silently skips when the fragment is detached or the activity has no bar. canGoBack lets a
 * screen take over the back press and is off by default.
 */
package com.talvenix.weightlost.fragments;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the screens shown in MainActivity. planId holds the plan that a workout screen is
 * about; the action bar text is set through setTitle and setSubtitleRes. The
 * subtitle is cleared here before a screen sets its own, so none is left from the screen before.
 */
public class BaseFragment extends Fragment {
	protected String planId;

	protected ActionBar getActionBar() {
		// The cast throws ClassCastException unless the host is an AppCompatActivity; a detached
		// fragment yields null.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		return activity == null ? null : activity.getSupportActionBar();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs before onResume, where screens such as MainFragment set their own
		// text, so that text is not wiped out here.
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setSubtitle(null);
	}

	protected void setTitle(String text) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setTitle(text);
	}

	protected void setSubtitleRes(int resId) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setSubtitle(resId);
	}

	/**
	 * Return true to keep the activity from going back; the screen then handles back itself.
	 */
	public boolean canGoBack() {
		return false;
	}
}
