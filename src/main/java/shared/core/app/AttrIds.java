package shared.core.app;

import com.talvenix.weightlost.R;

/** The theme attribute ids under the names the shared code uses. */
public final class AttrIds {
	public static final int colorAccent = R.attr.colorAccent;
}
