/*
 * Shows the privacy policy by reading a raw HTML resource into a WebView. The WebView is found in
 * onCreateView and filled in onActivityCreated, so the view must already exist when the text is
 * loaded.
 */
package com.talvenix.sportsprofile.fragments.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.talvenix.weightlost.R;

import java.io.InputStream;

public class SettingsPrivacyFragment extends Fragment {
	private WebView webView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
		if (toolbar!=null) toolbar.setSubtitle(R.string.privacy_policy);

		try (InputStream is = getResources().openRawResource(R.raw.privacy)) {
			// The buffer is sized from available(), and one read call fills it.
			byte[] buffer=new byte[is.available()];
			is.read(buffer);
			String data=new String(buffer, "utf-8");
			webView.loadData(data, "text/html", "UTF-8");
		}catch(Exception e){
			// On any failure the error is only printed, and the WebView stays empty.
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_privacy, container, false);

		webView=view.findViewById(R.id.privacy);

		return view;
	}
}
