package lib.common.app;

import com.talvenix.weightlost.R;

/** The app's raw resource ids under the names the shared code uses. */
public final class RawIds {
	public static final int privacy = R.raw.privacy;
}
