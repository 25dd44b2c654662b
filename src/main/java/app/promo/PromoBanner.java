/*
 * Fills a promo view with the icon, title and description of one listed package that is neither
 * the running app nor already installed. Tapping the view then opens that package. The package is
 * chosen by taking a number from RandomHelper modulo the number of candidates, and the view is
 * hidden when no candidate is left.
 */
package app.promo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvenix.sportsprofile.utils.AppUtils;
import com.talvenix.weightlost.R;

import app.sports.core.RandomHelper;

import java.util.ArrayList;
import java.util.List;

public class PromoBanner {
	private static String pickPromoPackage(Context context, int seedSalt) {
		String[] all = {"com.talvenix.abdominal", "com.talvenix.weightlost", "com.talvenix.dumbbells",
				"com.talvenix.running", "com.talvenix.tabatatraining", "com.talvenix.sportsman",
				"com.talvenix.barbell", "com.talvenix.bodybuilding"};

		// Candidates keep the order of the fixed list, minus the current app and any package
		// already installed.
		List<String> available = new ArrayList<>();

		for (String pkg : all) {
			if (pkg.equals(context.getPackageName()))
				continue;

			if (!AppUtils.isInstalled(context, pkg))
				available.add(pkg);
		}

		if (available.isEmpty())
			return null;

		// Example: with three candidates left and a seed of 7, 7 % 3 = 1 picks the second
		// candidate.
		int index = seedSalt % available.size();
		return available.get(index);
	}

	public static void bindPromo(final Context context, View container) {
		final String pkg = pickPromoPackage(context, RandomHelper.nextInt());
		// Hiding covers the case where every other listed package is already installed.
		if (pkg == null) {
			container.setVisibility(View.GONE);
			return;
		}

		ImageView icon = container.findViewById(R.id.icon);
		TextView titleView = container.findViewById(R.id.title);
		TextView descView = container.findViewById(R.id.desc);

		switch (pkg) {
			case "com.talvenix.abdominal":
				icon.setImageResource(R.drawable.abdominal);
				titleView.setText(R.string.apps_abdominal_title);
				descView.setText(R.string.apps_abdominal_text);
				break;
			case "com.talvenix.weightlost":
				icon.setImageResource(R.drawable.weightloss);
				titleView.setText(R.string.apps_weightloss_title);
				descView.setText(R.string.apps_weightloss_text);
				break;
			case "com.talvenix.dumbbells":
				icon.setImageResource(R.drawable.dumbbells);
				titleView.setText(R.string.apps_dumbbells_title);
				descView.setText(R.string.apps_dumbbells_text);
				break;
			case "com.talvenix.running":
				icon.setImageResource(R.drawable.running);
				titleView.setText(R.string.apps_running_title);
				descView.setText(R.string.apps_running_text);
				break;
			case "com.talvenix.tabatatraining":
				icon.setImageResource(R.drawable.tabata);
				titleView.setText(R.string.apps_tabata_title);
				descView.setText(R.string.apps_tabata_text);
				break;
			case "com.talvenix.sportsman":
				icon.setImageResource(R.drawable.sportsman);
				titleView.setText(R.string.apps_sportsman_title);
				descView.setText(R.string.apps_sportsman_text);
				break;
			case "com.talvenix.barbell":
				icon.setImageResource(R.drawable.barbell);
				titleView.setText(R.string.apps_barbell_title);
				descView.setText(R.string.apps_barbell_text);
				break;
			case "com.talvenix.bodybuilding":
				icon.setImageResource(R.drawable.bodybuilding);
				titleView.setText(R.string.apps_bodybuilding_title);
				descView.setText(R.string.apps_bodybuilding_text);
				break;
			// A name with no case hides the banner instead of leaving old content on screen.
			default:
				container.setVisibility(View.GONE);
				return;
		}

		// Visibility is set explicitly because an earlier call may have hidden this same
		// container.
		container.setVisibility(View.VISIBLE);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openApp(context, pkg, "ad");
			}
		});
	}
}
