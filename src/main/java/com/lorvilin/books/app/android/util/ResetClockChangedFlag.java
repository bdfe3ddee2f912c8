/*
 * Job service that clears the "Time_Date_Changed" flag in the default shared preferences and
 * records the current day of the month under "Date".
 */
package com.lorvilin.books.app.android.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.Calendar;

public class ResetClockChangedFlag extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Each preference is written through its own editor and applied asynchronously.
        sharedPreferences.edit().putBoolean("Time_Date_Changed", false).apply();
        sharedPreferences.edit().putInt("Date", Calendar.getInstance().get(Calendar.DATE)).apply();
        Log.d("JobService", "onstartjob from ResetClockChangedFlag");
        // Returning false reports that all work finished inside this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks that the job not be retried if it is stopped.
        return false;
    }
}
