package lib.common.app;

import com.talvenix.weightlost.R;

/** The app's layout resource ids under the names the shared code uses. */
public final class LayoutIds {
	public static final int fragment_languages = R.layout.fragment_languages;
	public static final int fragment_privacy = R.layout.fragment_privacy;
	public static final int fragment_translate = R.layout.fragment_translate;
	public static final int item_app = R.layout.item_app;
	public static final int item_lang = R.layout.item_lang;
	public static final int pref_fragment_user_height = R.layout.pref_fragment_user_height;
	public static final int pref_fragment_user_weight = R.layout.pref_fragment_user_weight;
}
