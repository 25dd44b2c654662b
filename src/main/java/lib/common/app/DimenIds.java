package lib.common.app;

import com.talvenix.weightlost.R;

/** The app's dimen resource ids under the names the shared code uses. */
public final class DimenIds {
	public static final int m_size_72 = R.dimen.m_size_72;
}
