/*
 * Shows the summary of a finished workout day: the plan name and day, the exercise count,
 * calories, duration and date, with share actions and a Google Fit sync checkbox. The arguments
 * carry the plan id, a serialized WorkoutDay and a close_on_finish flag, and onActivityCreated
 * reads them into the views bound in onCreateView. updateSyncState runs from onActivityCreated,
 * from checkbox toggles and after the permission result, and it inserts the session at most once;
 * the syncedToGoogleFit flag survives recreation through the saved state. When close_on_finish is
 * set, canGoBack finishes the host activity instead of leaving normal back handling to the caller.
 */
package com.talvenix.weightlost.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvenix.sportsprofile.utils.DrawableCache;
import com.talvenix.sportsprofile.utils.LocaleUtils;
import com.talvenix.sportsprofile.utils.ShareUtils;
import com.talvenix.sportsprofile.utils.ThemeColors;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.Workout;
import com.talvenix.weightlost.WorkoutDay;
import com.talvenix.weightlost.data.GoogleFitHelper;
import com.talvenix.weightlost.data.WorkoutPlans;
import com.talvenix.weightlost.data.WorkoutUtils;
import com.talvenix.weightlost.helpers.ResourceUtils;
import app.promo.PromoBanner;
import app.sports.core.RandomHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WorkoutResultFragment extends BaseFragment {

    private WorkoutDay stat;

    private View shareView;
    private ImageView photo;
    private TextView titleText;
    private TextView descText;
    private TextView caloriesText;
    private TextView durationText;
    private TextView dateText;
    private TextView shareButtonText;
    private CheckBox syncCheckBox;
    private View adView;

    private boolean closeOnFinish;
    private boolean syncedToGoogleFit;

    @Override
    public boolean canGoBack() {
        if (closeOnFinish) {
            getActivity().finish();
            return true;
        }

        return false;
    }

    private void shareResult() {
        // Shares the content of the share view together with the share_link string.
        ShareUtils.share(shareView, getString(R.string.share_link));
    }

    // Sends the result to Google Fit once, asking for permissions first if needed
    private void updateSyncState() {
        // Runs on creation, on every checkbox toggle and after a permission grant. This flag, kept
        // in the saved state, keeps the session from being inserted more than once.
        if (syncedToGoogleFit)
            return;

        if (!RandomHelper.isGoogleFitSyncEnabled())
            return;

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Program.getContext());
        // With no signed-in account the box is unchecked, and that change fires the listener,
        // which saves the setting as false and calls this method again; that second call stops at
        // the enabled check.
        if (account == null) {
            syncCheckBox.setChecked(false);
            return;
        }

        FitnessOptions.Builder builder = FitnessOptions.builder();
        builder.addDataType(DataType.TYPE_CALORIES_EXPENDED, 1);
        // Permission is checked for the calories-expended data type only.
        FitnessOptions fitnessOptions = builder.build();
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            // The flag stays false here, so a granted result arriving in onActivityResult under
            // the same request code retries the insert.
            GoogleSignIn.requestPermissions(this, 5566, account, fitnessOptions);
        } else {
            GoogleFitHelper.insertSession(stat);
            syncedToGoogleFit = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 5566:
                switch (resultCode) {
                    // After a grant, the retry finds the permissions and inserts the session.
                    case Activity.RESULT_OK:
                        updateSyncState();
                        break;

                    case Activity.RESULT_CANCELED:
                        // Cancelling unchecks the box, and through its listener this also turns
                        // the saved sync setting off.
                        syncCheckBox.setChecked(false);
                        break;
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before super.onActivityCreated, and the plan found by id is used
        // below without a null check.
        this.planId = getArguments().getString("id");
        this.stat = WorkoutDay.fromJsonString(getArguments().getString("stat"));
        this.closeOnFinish = getArguments().getBoolean("close_on_finish", false);

        Workout workout = WorkoutPlans.findPlan(planId);

        super.onActivityCreated(savedInstanceState);

        setTitle(workout.name);

        int iconId = ResourceUtils.getDrawableIdOrDefault(workout.image);
        // A zero id hides the photo but keeps its space in the layout, because it is INVISIBLE
        // rather than GONE.
        if (iconId == 0)
            photo.setVisibility(View.INVISIBLE);
        else
            photo.setImageResource(iconId);

        titleText.setText(workout.name + "\n" + getString(R.string.day_n, stat.day));
        descText.setText(Program.getPlural(R.plurals.exercises, stat.exercises.length()));
        // Calories and duration are only filled in when non-zero; otherwise their visibility stays
        // as the layout sets it.
        if (stat.calories != 0) {
            caloriesText.setVisibility(View.VISIBLE);
            caloriesText.setText(LocaleUtils.formatString(getString(R.string.calories_number), stat.calories));
            caloriesText.setCompoundDrawablesRelative(DrawableCache.getTintedDrawable(R.drawable.burn_18, Color.WHITE), null, null, null);
        }
        if (stat.duration != 0) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(WorkoutUtils.formatTime(stat.duration));
            durationText.setCompoundDrawablesRelative(DrawableCache.getTintedDrawable(R.drawable.timer_18, Color.WHITE), null, null, null);
        }

        // Formats in the app locale, for example "Mon, 05 March"; stat.date is read as
        // milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMMM", LocaleUtils.getLocale());
        dateText.setText(sdf.format(new Date(stat.date)));

        shareButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });

        PromoBanner.bindPromo(getActivity(), adView);

        updateSyncState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores the flag so that recreating the fragment does not insert the session a second
        // time.
        if (savedInstanceState != null)
            syncedToGoogleFit = savedInstanceState.getBoolean("syncedToGoogleFit");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("syncedToGoogleFit", syncedToGoogleFit);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.workout_result, menu);
        menu.findItem(R.id.share).setIcon(DrawableCache.getTintedDrawable(R.drawable.share_24, Color.WHITE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_workout_result, container, false);
        shareView = rootView.findViewById(R.id.share);
        photo = rootView.findViewById(R.id.photo);
        titleText = rootView.findViewById(R.id.title);
        descText = rootView.findViewById(R.id.desc);
        caloriesText = rootView.findViewById(R.id.calories);
        durationText = rootView.findViewById(R.id.duration);
        dateText = rootView.findViewById(R.id.date);
        shareButtonText = rootView.findViewById(R.id.shareButton);

        shareButtonText.setCompoundDrawables(DrawableCache.getTintedDrawable(R.drawable.share_24, ThemeColors.getAccentColor()), null, null, null);

        syncCheckBox = rootView.findViewById(R.id.syncToGoogleFit);
        // The initial state is set before the listener is attached, so setting it here does not
        // trigger a sync attempt.
        syncCheckBox.setChecked(RandomHelper.isGoogleFitSyncEnabled());
        syncCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved first, so updateSyncState reads the new setting.
                RandomHelper.setGoogleFitSyncEnabled(isChecked);
                updateSyncState();
            }
        });
        adView = rootView.findViewById(R.id.adView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                shareResult();
                break;
        }
        // Returns true for every item, including ids this menu does not handle.
        return true;
    }
}
