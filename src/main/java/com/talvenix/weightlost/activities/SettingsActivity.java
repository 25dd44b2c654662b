/*
 * Shows preference headers from pref_headers inside a PreferenceActivity, while adding AppCompat
 * behaviour through an AppCompatDelegate. Content, menu, title and action bar calls are forwarded
 * to the delegate, and the lifecycle callbacks are passed on to it as well. onCreate wraps the
 * view built by super.onCreate in a layout with a toolbar, then makes that toolbar the action bar.
 * isValidFragment accepts only fragment classes named in the same header resource.
 */
package com.talvenix.weightlost.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.talvenix.weightlost.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {
	
	private AppCompatDelegate delegate;

	private Toolbar toolbar;
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Fragment names are checked against the headers in pref_headers, so a fragment class name
		// that is not listed there is refused.
		if (fragmentName == null)
			return false;
		List<Header> headers = new ArrayList<>();
		loadHeadersFromResource(R.xml.pref_headers, headers);
		for (Header header : headers) {
			if (fragmentName.equals(header.fragment))
				return true;
		}
		return false;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	private AppCompatDelegate getDelegate() {
		// Created on first use and then reused, so every forwarding method talks to the same
		// delegate.
		if (delegate == null) {
			delegate = AppCompatDelegate.create(this, null);
		}
		return delegate;
	}

	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	public void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	@Override
	public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		// Applies the style with force set to true, so its attributes replace any values already
		// in the theme.
		theme.applyStyle(resid, true);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers, target);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view factory must be installed before super.onCreate inflates any views, so that
		// AppCompat can substitute its own widgets.
		getDelegate().installViewFactory();
		
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		
		ViewGroup root = findViewById(android.R.id.content);
		
		// The first child of the content root is the view that super.onCreate placed there through
		// the forwarded setContentView.
		View content = root.getChildAt(0);
		
		LinearLayout toolbarContainer = (LinearLayout) View.inflate(this, R.layout.activity_settings, null);

		// The content is detached from the root before it is added to the toolbar container,
		// because a view can have only one parent.
		root.removeAllViews();
		toolbarContainer.addView(content);
		root.addView(toolbarContainer);

		toolbar = toolbarContainer.findViewById(R.id.toolbar);

		toolbar.setTitle(R.string.title_settings);
		toolbar.setSubtitle(null);
		toolbar.setTitleTextColor(Color.WHITE);
		
		// The toolbar set here is the one getSupportActionBar returns on the next line.
		setSupportActionBar(toolbar);
		
		ActionBar ab = getSupportActionBar();
		if (null != ab) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Passes title changes to the delegate, which shows them in the toolbar acting as the
		// action bar.
		getDelegate().setTitle(title);
	}

	@Override
	public void setContentView(int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}
}
