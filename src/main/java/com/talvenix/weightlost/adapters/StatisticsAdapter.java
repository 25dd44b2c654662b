/*
 * Shows workout history: position 0 is a summary card with totals and a calendar, and positions 1
 * to n show one WorkoutDay each. setData copies and reverses the given list, computes the totals
 * that bindSummary shows, and refreshes. An adapter position p maps to items index p - 1. The
 * adapter also listens to the summary calendar, and onDayClick opens the matching day through
 * Navigator.
 */
package com.talvenix.weightlost.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.utils.DrawableCache;
import com.talvenix.sportsprofile.utils.LocaleUtils;
import com.talvenix.sportsprofile.utils.StackBlur.RoundedCorners;
import com.talvenix.sportsprofile.utils.ThemeColors;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.Workout;
import com.talvenix.weightlost.WorkoutDay;
import com.talvenix.weightlost.data.WorkoutPlans;
import com.talvenix.weightlost.data.WorkoutUtils;
import com.talvenix.weightlost.helpers.Navigator;
import com.talvenix.weightlost.helpers.ResourceUtils;
import com.talvenix.weightlost.ui.CalendarView;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CalendarView.OnDayClickListener {
	/**
	 * The summary type is used only for position 0, and every other position is a day row.
	 */
	public static int viewTypeSummary = 0;
	public static int viewTypeDay = 1;

	/**
	 * The locale is taken once at construction, so a later change of language does not affect
	 * dates from this adapter.
	 */
	private SimpleDateFormat dateFormat;
	private List<WorkoutDay> items;
	/**
	 * These totals are written only by setData and read by bindSummary.
	 */
	private int totalDuration = 0;
	private float totalCalories = 0;
	private int workoutCount = 0;
	private int exerciseCount = 0;

	public StatisticsAdapter() {
		this.dateFormat = new SimpleDateFormat("EEE, dd MMMM", LocaleUtils.getLocale());
	}

	static class SummaryHolder extends RecyclerView.ViewHolder {
		final TextView caloriesView;
		final TextView workoutsView;
		final TextView exercisesView;
		final TextView durationView;
		final CalendarView calendarView;

		SummaryHolder(View itemView) {
			super(itemView);
			caloriesView = itemView.findViewById(R.id.calories);
			workoutsView = itemView.findViewById(R.id.workouts);
			exercisesView = itemView.findViewById(R.id.exercises);
			durationView = itemView.findViewById(R.id.duration);
			calendarView = itemView.findViewById(R.id.calendar);
		}
	}

	static class DayHolder extends RecyclerView.ViewHolder {
		final ImageView iconView;
		final TextView titleView;
		final TextView subtitleView;
		final TextView subtitle2View;
		final TextView caloriesView;
		final TextView durationView;

		DayHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.icon);
			titleView = itemView.findViewById(R.id.title);
			subtitleView = itemView.findViewById(R.id.subtitle);
			subtitle2View = itemView.findViewById(R.id.subtitle2);
			caloriesView = itemView.findViewById(R.id.calories);
			durationView = itemView.findViewById(R.id.duration);
		}
	}

	@Override
	public int getItemCount() {
		// An empty or null list gives no rows at all, so the summary card is hidden too. Otherwise
		// there is one extra row for the summary, for example 4 days give 5 rows.
		return items == null || items.isEmpty() ? 0 : 1 + items.size();
	}

	@Override
	public int getItemViewType(int position) {
		if(position == 0)
			return viewTypeSummary;
		return viewTypeDay;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(viewType == viewTypeSummary) {
			View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_statistics_summary, parent, false);
			return new SummaryHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_statistics, parent, false);
			return new DayHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if(viewHolder.getItemViewType() == viewTypeSummary) {
			bindSummary((SummaryHolder)viewHolder);
		} else {
			// The index is shifted by one because the summary takes position 0.
			WorkoutDay day = items.get(position - 1);
			bindDay((DayHolder)viewHolder, day);
		}
	}

	private void bindDay(DayHolder hi, WorkoutDay day) {
		// The plan is found by the day's planId, and its image is loaded through Glide with
		// corners rounded by the m_size_8 dimension.
		Workout plan = WorkoutPlans.findPlan(day.planId);
		Glide.with(Program.getContext())
			.load(ResourceUtils.getDrawableIdOrDefault(plan.image))
			.transform(new RoundedCorners(Program.getContext(), Program.getContext().getResources().getDimensionPixelSize(R.dimen.m_size_8)))
			.into(hi.iconView);
		hi.titleView.setText(plan.name);
		hi.subtitleView.setText(dateFormat.format(new Date(day.date)));
		// A day number of 0 hides the second subtitle, and any other value is shown with the day_n
		// string.
		if(day.day == 0) {
			hi.subtitle2View.setVisibility(View.GONE);
		} else {
			hi.subtitle2View.setVisibility(View.VISIBLE);
			hi.subtitle2View.setText(Program.getContext().getString(R.string.day_n, day.day));
		}
		// Zero calories hides the field. Otherwise the value is cut to an int before formatting,
		// so 152.7 shows as 152.
		if(day.calories == 0) {
			hi.caloriesView.setVisibility(View.GONE);
		} else {
			hi.caloriesView.setVisibility(View.VISIBLE);
			hi.caloriesView.setText(LocaleUtils.formatNumber((int)day.calories));
			// Иконка, цвет, позиция
			Drawable icon = DrawableCache.getTintedDrawable(R.drawable.burn_18, ThemeColors.getAccentColor());
			hi.caloriesView.setCompoundDrawablesRelative(icon, null, null, null);
		}
		// Zero duration hides the field, the same way as calories.
		if(day.duration == 0) {
			hi.durationView.setVisibility(View.GONE);
		} else {
			hi.durationView.setVisibility(View.VISIBLE);
			hi.durationView.setText(WorkoutUtils.formatTime(day.duration));
			// Иконка, цвет, позиция
			Drawable icon = DrawableCache.getTintedDrawable(R.drawable.timer_18, ThemeColors.getCachedColor(R.attr.theme_color_200));
			hi.durationView.setCompoundDrawablesRelative(icon, null, null, null);
		}
	}

	private void bindSummary(SummaryHolder hi) {
		hi.caloriesView.setText(LocaleUtils.formatNumber((int)totalCalories));
		// Иконка, цвет, позиция
		Drawable icon = DrawableCache.getTintedDrawable(R.drawable.burn_18, ThemeColors.getCachedColor(R.attr.theme_color_200));
		// In the summary the icon sits above the text (the top slot), while day rows put it at the
		// start.
		hi.caloriesView.setCompoundDrawablesRelative(null, icon, null, null);

		hi.workoutsView.setText(Program.getPlural(R.plurals.workouts, workoutCount));
		hi.exercisesView.setText(Program.getPlural(R.plurals.exercises, exerciseCount));
		hi.durationView.setText(WorkoutUtils.formatTime(totalDuration));
		// Иконка, цвет, позиция
		icon = DrawableCache.getTintedDrawable(R.drawable.timer_18, ThemeColors.getCachedColor(R.attr.theme_color_200));
		hi.durationView.setCompoundDrawablesRelative(null, icon, null, null);

		// Every workout date is marked on the calendar, using the millisecond time stored in the
		// day.
		for(WorkoutDay day : items) {
			hi.calendarView.addSelectedDay(day.date);
		}
		// The adapter registers itself, so taps on calendar days reach onDayClick.
		hi.calendarView.setOnEventClickedListener(this);
	}

	/**
	 * Returns null for the summary row and otherwise uses the same index shift as binding. A
	 * position past the end throws from List.get.
	 */
	public WorkoutDay getDayStats(int position) {
		if(position == 0)
			return null;
		return items.get(position - 1);
	}

	public void setData(List<WorkoutDay> list) {
		// The list is copied so that reversing it does not reorder the caller's list. The sums
		// below run over the original list, where order does not matter.
		items = new ArrayList<>(list);
		Collections.reverse(items);

		totalDuration = 0;
		totalCalories = 0;
		// Each WorkoutDay counts as one workout, and the exercise count adds up each day's
		// exercises.length().
		workoutCount = list.size();
		exerciseCount = 0;

		for(WorkoutDay day : list) {
			totalDuration += day.duration;
			totalCalories += day.calories;
			exerciseCount += day.exercises.length();
		}

		notifyDataSetChanged();
	}

	@Override
	public void onDayClick(Calendar day) {
		// Walks items from the last index back, which is the order setData received. It opens the
		// first day whose date is at or after the tapped time. For example, [10, 20, 30] reversed
		// is [30, 20, 10]; a tap at 15 checks 10, then opens 20. If no day matches, nothing opens.
		for(int i = items.size() - 1; i >= 0; i--) {
			WorkoutDay wDay = items.get(i);
			if(wDay.date >= day.getTimeInMillis()) {
				Navigator.openStatistic(wDay);
				break;
			}
		}
	}
}
