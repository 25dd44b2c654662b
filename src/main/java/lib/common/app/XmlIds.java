package lib.common.app;

import com.talvenix.weightlost.R;

/** The app's xml resource ids under the names the shared code uses. */
public final class XmlIds {
	public static final int settings_user = R.xml.settings_user;
}
