package lib.common.app;

import com.talvenix.weightlost.R;

/** The app's string resource ids under the names the shared code uses. */
public final class StringIds {
	public static final int apps_abdominal_text = R.string.apps_abdominal_text;
	public static final int apps_abdominal_title = R.string.apps_abdominal_title;
	public static final int apps_barbell_text = R.string.apps_barbell_text;
	public static final int apps_barbell_title = R.string.apps_barbell_title;
	public static final int apps_bodybuilding_text = R.string.apps_bodybuilding_text;
	public static final int apps_bodybuilding_title = R.string.apps_bodybuilding_title;
	public static final int apps_dumbbells_text = R.string.apps_dumbbells_text;
	public static final int apps_dumbbells_title = R.string.apps_dumbbells_title;
	public static final int apps_running_text = R.string.apps_running_text;
	public static final int apps_running_title = R.string.apps_running_title;
	public static final int apps_sportsman_text = R.string.apps_sportsman_text;
	public static final int apps_sportsman_title = R.string.apps_sportsman_title;
	public static final int apps_tabata_text = R.string.apps_tabata_text;
	public static final int apps_tabata_title = R.string.apps_tabata_title;
	public static final int apps_weightloss_text = R.string.apps_weightloss_text;
	public static final int apps_weightloss_title = R.string.apps_weightloss_title;
	public static final int install = R.string.install;
	public static final int pref_cat_me = R.string.pref_cat_me;
	public static final int pref_height_units_centimeters = R.string.pref_height_units_centimeters;
	public static final int pref_height_units_feet = R.string.pref_height_units_feet;
	public static final int pref_title_height = R.string.pref_title_height;
	public static final int pref_title_weight = R.string.pref_title_weight;
	public static final int pref_undefined = R.string.pref_undefined;
	public static final int pref_weight_units_kilograms = R.string.pref_weight_units_kilograms;
	public static final int pref_weight_units_pounds = R.string.pref_weight_units_pounds;
	public static final int privacy_policy = R.string.privacy_policy;
	public static final int share = R.string.share;
	public static final int title_language = R.string.title_language;
	public static final int tts_not_supported_text = R.string.tts_not_supported_text;
	public static final int tts_not_supported_title = R.string.tts_not_supported_title;
	public static final int units_cm = R.string.units_cm;
	public static final int units_ft = R.string.units_ft;
	public static final int units_in = R.string.units_in;
	public static final int units_kg = R.string.units_kg;
	public static final int units_lb = R.string.units_lb;
}
