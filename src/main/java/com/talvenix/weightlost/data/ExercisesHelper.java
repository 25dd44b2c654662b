/*
 * Loads the exercise catalogue from the exercises XML resource into a static map keyed by exercise
 * id. The map is built lazily on the first lookup and kept until clearCache drops it. Each
 * exercise tag opens a WorkoutInfo that gathers the image names of the image tags nested in it,
 * and the closing tag stores that WorkoutInfo in the map. Display names come from string resources
 * named after the id.
 */
package com.talvenix.weightlost.data;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.WorkoutInfo;
import com.talvenix.weightlost.helpers.ResourceUtils;
import com.talvenix.weightlost.helpers.XmlAttributes;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ExercisesHelper {
    /**
     * Null means the catalogue is not loaded yet or the last load failed; a later exercise with
     * the same id replaces the earlier entry.
     */
    private static HashMap<String, WorkoutInfo> exercises;

    /**
     * The next getExercise call parses the XML again.
     */
    public static void clearCache() {
        exercises = null;
    }

    /**
     * Returns null, and logs an error, for an id the catalogue lacks.
     */
    public static WorkoutInfo getExercise(String key) {
        if (exercises == null)
            loadExercises();
        WorkoutInfo info = exercises.get(key);
        if (info == null) {
            Log.e("ExercisesHelper", "Can not find exercise = " + key);
            return null;
        }
        return info;
    }

    private static int getResourceId(Context ctx, String name, String type) {
        String packageName = ctx.getPackageName();
        return ctx.getResources().getIdentifier(name, type, packageName);
    }

    private static String getStringResource(Context ctx, String key) {
        try {
            // getIdentifier yields 0 for a missing name and getString then throws, so the catch
            // returns the id itself as the display name.
            return ctx.getString(getResourceId(ctx, key, "string"));
        } catch (Exception e) {
            Log.e("ExercisesHelper", "Cannot find string resource: " + key);
            return key;
        }
    }

    private static void loadExercises() {
        XmlResourceParser xrp = null;
        try {
            Context ctx = Program.getContext();
            xrp = ctx.getResources().getXml(R.xml.exercises);
            exercises = new HashMap<>();

            int event = xrp.getEventType();
            WorkoutInfo currentExercise = null;
            while (XmlPullParser.END_DOCUMENT != event) {
                String tagName = xrp.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("exercise".equals(tagName)) {
                        currentExercise = new WorkoutInfo();
                        currentExercise.key = xrp.getAttributeValue(null, "id");
                        // "double" marks moves done on each side; it defaults to false.
                        currentExercise.eachSide = XmlAttributes.getBooleanAttribute(xrp, "double", false);
                        currentExercise.name = getStringResource(ctx, currentExercise.key);
                    } else if ("image".equals(tagName)) {
                        // The list is created on the first image, so an exercise with no image
                        // tags keeps images null.
                        if (currentExercise.images == null)
                            currentExercise.images = new ArrayList<>();
                        String image = xrp.getAttributeValue(null, "name");
                        // The looked-up id only feeds the log below; the image name is added even
                        // when no drawable matches it.
                        int id = ResourceUtils.getDrawableIdOrDefault(image);
                        if (id == android.R.color.darker_gray) {
                            Log.e("# IMG", image + " not found");
                        }
                        currentExercise.images.add(image);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("exercise".equals(tagName) && (currentExercise != null)) {
                        exercises.put(currentExercise.key, currentExercise);
                        currentExercise = null;
                    }
                }
                event = xrp.next();
            }
        } catch (Exception e) {
            // A parse failure discards the partly filled map, so the next lookup tries the whole
            // load again.
            exercises = null;
            e.printStackTrace();
        } finally {
            if (xrp != null)
                xrp.close();
        }
    }
}
