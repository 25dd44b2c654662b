/*
 * Shows the app's supported languages as a list and switches the app locale when a row is tapped.
 * onCreateView inflates the layout and keeps the RecyclerView. onActivityCreated runs later and
 * fills that view: it sets the toolbar subtitle, builds the adapter from
 * LocaleUtils.getSupportedLanguages() and registers this fragment for row taps. A tap arrives as a
 * position, which the adapter maps back to a Locale for LocaleUtils.changeLocale. Each row is
 * checked when its language code matches the one LocaleUtils.getLocale() reports.
 */
package com.talvenix.sportsprofile.fragments.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.utils.LocaleUtils;
import com.talvenix.weightlost.R;

import app.promo.RecyclerTouchHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsLanguagesFragment extends Fragment implements RecyclerTouchHelper.OnItemClickListener {
	private RecyclerView recyclerView;
	private LanguageAdapter adapter;

	@Override
	public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
		// The position indexes the adapter's deduplicated list, which is in the same order as the
		// displayed rows.
		LocaleUtils.changeLocale(getActivity(), adapter.getLocale(position));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
		if (toolbar!=null) toolbar.setSubtitle(R.string.title_language);

		// The adapter is created here, not in onCreateView, so onItemClick depends on this method
		// having run first.
		adapter=new LanguageAdapter(LocaleUtils.getSupportedLanguages());
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);

		new RecyclerTouchHelper(recyclerView, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_languages, container, false);

		recyclerView=view.findViewById(R.id.list);

		return view;
	}

	private static class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		List<Locale> locales;

		LanguageAdapter(String[] supportedLocales) {
			locales=new ArrayList<>();
			for (String item : supportedLocales) {
				Locale l=Locale.forLanguageTag(item);
				// Tags that parse to equal Locale objects appear only once, and the first
				// occurrence keeps its place, so a language listed twice gives one row.
				if (!locales.contains(l)) locales.add(l);
			}
		}

		@Override
		public int getItemCount() {
			return locales.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			LanguageViewHolder h=(LanguageViewHolder) holder;
			Locale locale=locales.get(position);
			// The name is given in its own language, and the first character is uppercased because
			// some languages write it in lowercase, for example "français" becomes "Français".
			StringBuilder sb=new StringBuilder(locale.getDisplayName(locale));
			sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
			h.name.setText(sb.toString());
			// Only language codes are compared, so every regional variant of the current language,
			// such as pt-BR and pt-PT, shows the check. INVISIBLE keeps the icon's space so all
			// the names stay aligned.
			h.checkedIcon.setVisibility(TextUtils.equals(locale.getLanguage(),
			                            LocaleUtils.getLocale().getLanguage()) ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new LanguageViewHolder(LayoutInflater
			                              .from(parent.getContext())
			                              .inflate(R.layout.item_lang, parent, false));
		}

		Locale getLocale(int index) {
			return locales.get(index);
		}

		private static class LanguageViewHolder extends RecyclerView.ViewHolder {
			final TextView name;
			final View checkedIcon;

			LanguageViewHolder(View itemView) {
				super(itemView);
				name=itemView.findViewById(R.id.name);
				checkedIcon=itemView.findViewById(R.id.checked);
			}
		}
	}
}
