/*
 * A screen whose whole root view is clickable. A tap opens the translation site in whatever app
 * handles an ACTION_VIEW intent for that URL.
 */
package com.talvenix.sportsprofile.fragments.settings;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.talvenix.weightlost.R;

public class TranslateFragment extends Fragment {
	private void openTranslateSite() {
		Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://translate.example"));
		// startActivity throws ActivityNotFoundException if no installed app can handle the
		// intent.
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
		if (toolbar!=null) toolbar.setSubtitle("Translate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_translate, container, false);

		// The listener is on the root view, so a tap anywhere on the screen opens the site.
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openTranslateSite();
			}
		});

		return view;
	}
}
