/*
 * Month-grid date view: a header with the month title and prev/next arrows, a row of weekday
 * labels, and a 7-column RecyclerView of 42 day cells. The displayed month is a static Calendar
 * shared by all instances. updateMonth pushes it to DaysAdapter, which rebuilds the grid and sets
 * whether Next is shown. Days added through addSelectedDay are drawn as white circles and are the
 * only clickable cells. Only the month survives instance-state saving.
 */
package com.talvenix.weightlost.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.utils.DrawableCache;
import com.talvenix.sportsprofile.utils.LocaleUtils;
import com.talvenix.weightlost.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Date Selection View
 */
public class CalendarView extends LinearLayout {

  /**
   * Static, so every CalendarView shows and changes the same month, and the value outlives any
   * single view until resetCurrentMonth clears it.
   */
  private static Calendar currentMonth;
  private SimpleDateFormat monthFormat =
      new SimpleDateFormat("LLLL yyyy", LocaleUtils.getLocale());
  /**
   * TreeSet orders Calendars by compareTo, which compares instants, so lookups only match days
   * normalized to the same midnight.
   */
  private Set<Calendar> selectedDays = new TreeSet<>();

  private RecyclerView daysView;
  private RecyclerView weekDaysView;
  private TextView monthTitle;
  private ImageView prevButton;
  private ImageView nextButton;

  public CalendarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public static void resetCurrentMonth() {
    currentMonth = null;
  }

  /**
   * The layout must be inflated and the adapters set before updateMonth runs, because it reaches
   * daysView's adapter.
   */
  private void init(Context context) {
    setSaveEnabled(true);

    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.layout_calendar, this);

    prevButton = findViewById(R.id.prev);
    nextButton = findViewById(R.id.next);
    monthTitle = findViewById(R.id.month);
    weekDaysView = findViewById(R.id.weekDays);
    daysView = findViewById(R.id.days);

    // Seven columns, one per weekday, for both the label row and the day grid.
    weekDaysView.setLayoutManager(new GridLayoutManager(context, 7));
    weekDaysView.setAdapter(new WeekDaysAdapter());
    daysView.setLayoutManager(new GridLayoutManager(context, 7));
    daysView.setAdapter(new DaysAdapter());

    prevButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Changes the shared static calendar in place, so other instances show the new month after
        // their next updateMonth.
        currentMonth.add(Calendar.MONTH, -1);
        updateMonth();
      }
    });
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentMonth.add(Calendar.MONTH, 1);
        updateMonth();
      }
    });

    // Only the first view to initialize sets the month, to today at midnight; it keeps today's day
    // of month, not the 1st.
    if (currentMonth == null) {
      currentMonth = Calendar.getInstance();
      currentMonth.set(Calendar.HOUR_OF_DAY, 0);
      currentMonth.set(Calendar.MINUTE, 0);
      currentMonth.set(Calendar.SECOND, 0);
      currentMonth.set(Calendar.MILLISECOND, 0);
    }
    updateMonth();
  }

  private void updateMonth() {
    monthTitle.setText(monthFormat.format(currentMonth.getTime()));
    ((DaysAdapter) daysView.getAdapter()).setMonth(currentMonth);

    // cal becomes the first of the current month at midnight; a displayed month holding any day of
    // the current month compares greater or equal.
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    // Next is hidden once the displayed month is not before the first of this month, so
    // navigation cannot go past the current month.
    nextButton.setVisibility(currentMonth.compareTo(cal) != -1 ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * @param date Current date
   */
  public void addSelectedDay(long date) {
    // Normalized to midnight so it equals the grid cells built in setMonth, which are also at
    // midnight, and TreeSet lookups match.
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    // The adapter is handed this same set object, so both share one collection of selected days.
    selectedDays.add(cal);
    ((DaysAdapter) daysView.getAdapter()).setSelectedDays(selectedDays);
  }

  //region State

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // The cast expects the state built by onSaveInstanceState; restoring overwrites the shared
    // static month for all instances.
    CalendarState saved = (CalendarState) state;
    super.onRestoreInstanceState(saved.getSuperState());
    currentMonth.setTimeInMillis(saved.savedMonth);
    updateMonth();
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    CalendarState ss = new CalendarState(superState);
    // Only the month is saved; selected days and the listener must be set again by the caller.
    ss.savedMonth = currentMonth.getTimeInMillis();
    return ss;
  }

  //endregion

  //region Days

  public void setOnEventClickedListener(OnDayClickListener listener) {
    ((DaysAdapter) daysView.getAdapter()).setListener(listener);
  }

  public interface OnDayClickListener {
    void onDayClick(Calendar day);
  }

  private static class CalendarState extends BaseSavedState {

    public static final Creator<CalendarState> CREATOR = new Creator<CalendarState>() {
      @Override
      public CalendarState createFromParcel(Parcel in) {
        return new CalendarState(in);
      }

      @Override
      public CalendarState[] newArray(int size) {
        return new CalendarState[size];
      }
    };
    long savedMonth;

    CalendarState(Parcelable superState) {
      super(superState);
    }

    /**
     * Read order must match writeToParcel: superclass state first, then the month millis.
     */
    private CalendarState(Parcel in) {
      super(in);
      savedMonth = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeLong(savedMonth);
    }
  }

  private static class WeekDaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      WeekDayViewHolder dayView = (WeekDayViewHolder) holder;
      // The cell position, 0 to 6, is passed as the weekday index.
      dayView.dayLabel.setText(LocaleUtils.getShortWeekdayName(position));
      dayView.dayLabel.setAlpha(0.9f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.layout_calendar_week_day, parent, false);
      return new WeekDayViewHolder(view);
    }

    @Override
    public int getItemCount() {
      return 7;
    }

    private static class WeekDayViewHolder extends RecyclerView.ViewHolder {

      final TextView dayLabel;

      WeekDayViewHolder(View view) {
        super(view);
        dayLabel = view.findViewById(R.id.text);
      }
    }
  }

  private static class DaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Calendar> dayList;
    private Set<Calendar> selectedDays = new TreeSet<>();
    private Calendar displayedMonth;
    /**
     * Held weakly: if nothing else keeps the listener alive, clicks are silently ignored once it
     * is collected.
     */
    private WeakReference<OnDayClickListener> listenerRef = null;

    @Override
    public int getItemCount() {
      return dayList == null ? 0 : dayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      DayViewHolder dayView = (DayViewHolder) holder;

      final Calendar day = dayList.get(position);
      int dayNumber = day.get(Calendar.DAY_OF_MONTH);
      int cellMonth = day.get(Calendar.MONTH);

      // Holders are recycled, so both branches set color, background and clickability, and a
      // reused cell does not keep a previous day's look.
      if (selectedDays.contains(day)) {
        dayView.dayText.setTextColor(Color.BLACK);
        dayView.dayText.setBackground(
            DrawableCache.getTintedDrawable(R.drawable.circle, Color.WHITE));
        dayView.dayText.setClickable(true);
        dayView.dayText.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            if (listenerRef != null) {
              OnDayClickListener listener = listenerRef.get();
              if (listener != null) {
                listener.onDayClick(day);
              }
            }
          }
        });
      } else {
        dayView.dayText.setTextColor(Color.WHITE);
        dayView.dayText.setBackground(null);
        dayView.dayText.setClickable(false);
      }

      // Only the month field is compared, which dims the leading and trailing cells from
      // neighbouring months.
      if (cellMonth != displayedMonth.get(Calendar.MONTH)) {
        dayView.dayText.setAlpha(0.3f);
      } else {
        dayView.dayText.setAlpha(1f);
      }
      dayView.dayText.setText(LocaleUtils.formatNumber(dayNumber));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(
          R.layout.layout_calendar_day, parent, false);
      return new DayViewHolder(view);
    }

    void setSelectedDays(Set<Calendar> days) {
      selectedDays = days;
      notifyDataSetChanged();
    }

    void setListener(OnDayClickListener listener) {
      listenerRef = new WeakReference<>(listener);
    }

    void setMonth(Calendar month) {
      // Cloned so later changes to the shared static month do not alter the adapter's copy until
      // setMonth is called again.
      displayedMonth = (Calendar) month.clone();
      dayList = new ArrayList<>();

      Calendar clone = (Calendar) month.clone();
      clone.set(Calendar.HOUR_OF_DAY, 0);
      clone.set(Calendar.MINUTE, 0);
      clone.set(Calendar.SECOND, 0);
      clone.set(Calendar.MILLISECOND, 0);

      // Start from the Sunday on or before the first day of the month
      clone.set(Calendar.DAY_OF_MONTH, 1);
      // With Calendar.SUNDAY as 1, a month starting on a Wednesday (DAY_OF_WEEK 4) steps back 3
      // days, and one starting on a Sunday does not move.
      clone.add(Calendar.DAY_OF_MONTH, -(clone.get(Calendar.DAY_OF_WEEK) - 1));

      // Add 7 x 6 days
      while (dayList.size() < 7 * 6) {
        dayList.add((Calendar) clone.clone());
        clone.add(Calendar.DAY_OF_MONTH, 1);
      }

      notifyDataSetChanged();
    }

    private static class DayViewHolder extends RecyclerView.ViewHolder {

      final TextView dayText;

      DayViewHolder(View view) {
        super(view);
        dayText = view.findViewById(R.id.text);
      }
    }
  }
  //endregion
}
