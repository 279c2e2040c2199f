/*
 * Keeps a static list of activities: push appends one, recreating the list if it was set to null,
 * and pop removes a non-null activity if present.
 */
package com.prisavan.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static List<Activity> activities = new ArrayList<>();
    public static void push(Activity activity){
        if(activities == null) activities = new ArrayList<>();
        activities.add(activity);

    }

    public static void pop(Activity activity){
        if(activity != null) {
            activities.remove(activity);
        }
    }
}
