/*
 * Shows workout plans as a list of cards and, while AppSettings.isLiked() is false, adds one more
 * card at the end that asks the user to rate the app. setItems stores the list and redraws
 * everything. For each plan row, onBindViewHolder looks up the full plan with
 * WorkoutPlans.findPlan and reads the days finished so far from AppSettings.getTotalDays.
 * Positions below items.size() are plan cards, and the one position past that is the rate card.
 */
package com.talvenix.weightlost.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.weightlost.AppSettings;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.Workout;
import com.talvenix.weightlost.data.WorkoutPlans;
import com.talvenix.weightlost.helpers.ResourceUtils;

import java.util.List;
import java.util.Locale;

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<Workout> items;

	@Override
	public int getItemCount() {
		if(items == null)
			return 0;
		// The extra row appears only when the app is not liked. For example, 3 items and not liked
		// gives 4 rows, and position 3 is bound as the rate card.
		return AppSettings.isLiked() ? items.size() : items.size() + 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
		return new GroupHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		GroupHolder h = (GroupHolder)holder;
		// Both markers are hidden first because holders are recycled. Without this, a reused view
		// would keep the progress text or done mark of an earlier row.
		h.progressView.setVisibility(View.INVISIBLE);
		h.doneView.setVisibility(View.INVISIBLE);

		if(position < items.size()) {
			// The card's image, name and day plan come from the looked-up Workout, not from the
			// list element, which is only used for its workoutId.
			Workout workout = WorkoutPlans.findPlan(items.get(position).workoutId);
			h.iconView.setImageResource(ResourceUtils.getDrawableIdOrDefault(workout.image));
			h.titleView.setText(workout.name);
			h.titleView.setVisibility(View.VISIBLE);

			int totalDays = AppSettings.getTotalDays(workout.workoutId);
			// A marker shows only after at least one day is done and the plan is known, with
			// plan.length() as the total. For example, 5 of 30 days shows "5 / 30", while 30 or
			// more shows the done mark.
			if(totalDays > 0 && workout.plan != null) {
				if(totalDays < workout.plan.length()) {
					h.progressView.setVisibility(View.VISIBLE);
					h.progressView.setText(String.format(Locale.ENGLISH, "%d / %d",
						totalDays, workout.plan.length()));
				} else {
					h.doneView.setVisibility(View.VISIBLE);
				}
			}

			// All three bolts are reset each time because of recycling, then dimmed by position.
			// Position 0 leaves only bolt3 bright, position 1 leaves bolt2 and bolt3 bright, and
			// position 2 or higher leaves all three bright.
			h.bolt1View.setAlpha(1.00f);
			h.bolt2View.setAlpha(1.00f);
			h.bolt3View.setAlpha(1.00f);
			if(position < 1) {
				h.bolt2View.setAlpha(0.30f);
			}
			if(position < 2) {
				h.bolt1View.setAlpha(0.30f);
			}
		} else {
			h.iconView.setImageResource(R.drawable.w_like);
			h.titleView.setVisibility(View.VISIBLE);
			h.titleView.setText(R.string.rate_text);
			// The rate card hides the bolts with alpha 0, so they still take up their space in the
			// layout.
			h.bolt1View.setAlpha(0.00f);
			h.bolt2View.setAlpha(0.00f);
			h.bolt3View.setAlpha(0.00f);
		}
	}

	/**
	 * The list is kept by reference, so the caller should pass a new list and call this again
	 * rather than change the old one.
	 */
	public void setItems(List<Workout> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private static class GroupHolder extends RecyclerView.ViewHolder {
		final ImageView iconView;
		final TextView titleView;
		final TextView progressView;
		final ImageView doneView;
		final ImageView bolt1View;
		final ImageView bolt2View;
		final ImageView bolt3View;

		GroupHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.icon);
			titleView = itemView.findViewById(R.id.title);
			progressView = itemView.findViewById(R.id.progress);
			doneView = itemView.findViewById(R.id.done);
			bolt1View = itemView.findViewById(R.id.bolt1);
			bolt2View = itemView.findViewById(R.id.bolt2);
			bolt3View = itemView.findViewById(R.id.bolt3);
		}
	}
}
