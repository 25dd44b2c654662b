/*
 * Records a finished workout with Google Fit as a high-intensity interval training session that
 * carries one calories data point. Without a signed-in Google account it returns quietly. The
 * insert runs asynchronously and its outcome is only logged. Any exception while building the
 * request is caught and printed, so the caller gets neither a result nor an error.
 */
package com.talvenix.weightlost.data;

import android.util.Log;

import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.Workout;
import com.talvenix.weightlost.WorkoutDay;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.SessionsClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

public class GoogleFitHelper {

    public static void insertSession(WorkoutDay session) {
        try {
            GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(Program.getContext());
            // GoogleSignIn.getLastSignedInAccount gives null when no account has signed in, and
            // then nothing is sent.
            if (gsa == null)
                return;
            SessionsClient gfc = Fitness.getSessionsClient(Program.getContext(), gsa);

            long startTime = session.date;
            // duration is multiplied by 1000 to reach milliseconds, so it is read as seconds. For
            // example, date 1000000 and duration 90.5 give an end of 1090500.
            long endTime = startTime + (int) (session.duration * 1000);
            // An unknown planId makes findPlan return null; reading workout.name below then throws
            // into the outer catch, so no session is sent.
            Workout workout = WorkoutPlans.findPlan(session.planId);

            DataSource.Builder dsb = new DataSource.Builder();
            dsb.setAppPackageName(Program.getContext());
            dsb.setDataType(DataType.TYPE_CALORIES_EXPENDED);
            dsb.setType(DataSource.TYPE_RAW);
            DataSource dataSource = dsb.build();

            DataPoint dataPoint = DataPoint.create(dataSource);
            dataPoint.getValue(Field.FIELD_CALORIES).setFloat(session.calories);
            // The single point spans the whole session, is stamped at its end and holds the
            // session's calories as one total.
            dataPoint.setTimestamp(endTime, TimeUnit.MILLISECONDS);
            dataPoint.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);

            DataSet dataSet = DataSet.create(dataSource);
            dataSet.add(dataPoint);

            Session.Builder sb = new Session.Builder();
            sb.setName(workout.name);
            // The identifier joins the plan id and the start time, so two sessions of one plan
            // differ by their start.
            sb.setIdentifier(workout.workoutId + "-" + session.date);
            sb.setActivity("interval_training.high_intensity");
            sb.setStartTime(startTime, TimeUnit.MILLISECONDS);
            sb.setEndTime(endTime, TimeUnit.MILLISECONDS);
            Session fitSession = sb.build();

            SessionInsertRequest.Builder b = new SessionInsertRequest.Builder();
            b.setSession(fitSession);
            b.addDataSet(dataSet);

            // continueWith only observes the outcome, and then may run after insertSession has
            // returned.
            gfc.insertSession(b.build()).continueWith(new Continuation<Void, Object>() {
                @Override
                public Object then(Task<Void> task) {
                    try {
                        if (task.isSuccessful())
                            Log.i("GoogleFitHelper", "Successfully inserted session.");
                        else
                            Log.e("GoogleFitHelper", "Failed to insert session. " + task.getException().getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
