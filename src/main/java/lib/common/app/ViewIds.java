package lib.common.app;

import com.talvenix.weightlost.R;

/** The app's id resource ids under the names the shared code uses. */
public final class ViewIds {
	public static final int ad_label = R.id.ad_label;
	public static final int banner = R.id.banner;
	public static final int checked = R.id.checked;
	public static final int desc = R.id.desc;
	public static final int icon = R.id.icon;
	public static final int list = R.id.list;
	public static final int name = R.id.name;
	public static final int picker1 = R.id.picker1;
	public static final int picker2 = R.id.picker2;
	public static final int privacy = R.id.privacy;
	public static final int text = R.id.text;
	public static final int title = R.id.title;
	public static final int toolbar = R.id.toolbar;
	public static final int units = R.id.units;
	public static final int units1 = R.id.units1;
	public static final int units2 = R.id.units2;
	public static final int unitsLabel = R.id.unitsLabel;
}
