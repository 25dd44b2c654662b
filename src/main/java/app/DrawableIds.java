package app;

import com.talvenix.weightlost.R;

/** The app's drawable resource ids under the names the shared code uses. */
public final class DrawableIds {
	public static final int abdominal = R.drawable.abdominal;
	public static final int app_abdominal = R.drawable.app_abdominal;
	public static final int app_barbell = R.drawable.app_barbell;
	public static final int app_bodybuilding = R.drawable.app_bodybuilding;
	public static final int app_dumbbells = R.drawable.app_dumbbells;
	public static final int app_running = R.drawable.app_running;
	public static final int app_sportsman = R.drawable.app_sportsman;
	public static final int app_tabata = R.drawable.app_tabata;
	public static final int app_weightloss = R.drawable.app_weightloss;
	public static final int barbell = R.drawable.barbell;
	public static final int bodybuilding = R.drawable.bodybuilding;
	public static final int dumbbells = R.drawable.dumbbells;
	public static final int running = R.drawable.running;
	public static final int sportsman = R.drawable.sportsman;
	public static final int tabata = R.drawable.tabata;
	public static final int weightloss = R.drawable.weightloss;
}
