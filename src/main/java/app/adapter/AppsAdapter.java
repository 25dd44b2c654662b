/*
 * Shows a static array of package names as list rows, one row per entry, in array order. Each row
 * gets white title and body text. It also gets an ad label, shown only when that package is not
 * installed on the device. Its icon, banner, title and description are picked by matching the
 * package name. The array is set from outside the adapter, and getItemCount treats a null array as
 * an empty list.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.utils.AppUtils;
import com.talvenix.weightlost.R;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Shared by every instance of the adapter; row i shows packages[i], and a null value gives
	 * zero rows.
	 */
	public static String[] packages;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		AppViewHolder holder = (AppViewHolder) viewHolder;
		holder.title.setTextColor(Color.WHITE);
		holder.text.setTextColor(Color.WHITE);
		// INVISIBLE rather than GONE keeps the label's space in the layout, so installed and
		// not-installed rows stay the same size.
		holder.adLabel.setVisibility(AppUtils.isInstalled(holder.itemView.getContext(), packages[i]) ? View.INVISIBLE : View.VISIBLE);

		// A package string that matches no case leaves a recycled row showing the icon, banner and
		// texts from whatever it last displayed.
		switch (packages[i]) {
			case "com.talvenix.abdominal":
				holder.icon.setImageResource(R.drawable.abdominal);
				holder.banner.setImageResource(R.drawable.app_abdominal);
				holder.title.setText(R.string.apps_abdominal_title);
				holder.text.setText(R.string.apps_abdominal_text);
				break;
			case "com.talvenix.barbell":
				holder.icon.setImageResource(R.drawable.barbell);
				holder.banner.setImageResource(R.drawable.app_barbell);
				holder.title.setText(R.string.apps_barbell_title);
				holder.text.setText(R.string.apps_barbell_text);
				break;
			case "com.talvenix.bodybuilding":
				holder.icon.setImageResource(R.drawable.bodybuilding);
				holder.banner.setImageResource(R.drawable.app_bodybuilding);
				holder.title.setText(R.string.apps_bodybuilding_title);
				holder.text.setText(R.string.apps_bodybuilding_text);
				break;
			case "com.talvenix.dumbbells":
				holder.icon.setImageResource(R.drawable.dumbbells);
				holder.banner.setImageResource(R.drawable.app_dumbbells);
				holder.title.setText(R.string.apps_dumbbells_title);
				holder.text.setText(R.string.apps_dumbbells_text);
				break;
			case "com.talvenix.running":
				holder.icon.setImageResource(R.drawable.running);
				holder.banner.setImageResource(R.drawable.app_running);
				holder.title.setText(R.string.apps_running_title);
				holder.text.setText(R.string.apps_running_text);
				break;
			case "com.talvenix.sportsman":
				holder.icon.setImageResource(R.drawable.sportsman);
				holder.banner.setImageResource(R.drawable.app_sportsman);
				holder.title.setText(R.string.apps_sportsman_title);
				holder.text.setText(R.string.apps_sportsman_text);
				break;
			case "com.talvenix.tabatatraining":
				holder.icon.setImageResource(R.drawable.tabata);
				holder.banner.setImageResource(R.drawable.app_tabata);
				holder.title.setText(R.string.apps_tabata_title);
				holder.text.setText(R.string.apps_tabata_text);
				break;
			case "com.talvenix.weightlost":
				holder.icon.setImageResource(R.drawable.weightloss);
				holder.banner.setImageResource(R.drawable.app_weightloss);
				holder.title.setText(R.string.apps_weightloss_title);
				holder.text.setText(R.string.apps_weightloss_text);
				break;
		}
	}

	@Override
	public int getItemCount() {
		// The null check lets the list render empty before packages has been assigned.
		return (packages == null) ? 0 : packages.length;
	}

	/**
	 * Looks up the five child views once per inflated row, so binding does not repeat
	 * findViewById.
	 */
	static class AppViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView title;
		final TextView text;
		final ImageView banner;
		final TextView adLabel;

		AppViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.icon);
			title = itemView.findViewById(R.id.title);
			text = itemView.findViewById(R.id.text);
			banner = itemView.findViewById(R.id.banner);
			adLabel = itemView.findViewById(R.id.ad_label);
		}
	}
}
