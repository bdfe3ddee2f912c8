// Replacement for firebase-jobdispatcher's JobService (the library is served by no registry),
// written from the project's callers: a Service that runs onStartJob when it is started with the
// job library's action "com.firebase.jobdispatcher.ACTION_EXECUTE".
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    /**
     * Returns true if work goes on after the call, false if the job is done.
     */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            if (!onStartJob(new JobParameters())) {
                stopSelf(startId);
            }
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
